/*
 * Robolectric tests of the video ad commands. An ad id is registered with RewardedVideoAd on an
 * adpid, then load, show, getProvider and destroy are sent as execute commands through the
 * HostCase host. Events for an id come back as keep=true callbacks named "ev-" plus the id, and
 * helpers cut them down to the event JSON checked here. CONFIG, returned by config(), sets which
 * providers each adpid tries and in what order. The static failCode fields on the SDK classes make
 * providers fail so loads fall over, and the printed commitRatio and pre lines are checked as the
 * reports of those loads.
 */
package io.dcloud.feature.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.kwad.sdk.api.KsAdSDK;
import com.qq.e.comm.util.AdError;

import io.dcloud.feature.ad.gdt.ADGdtModule;
import io.dcloud.feature.ad.ks.ADKSRewardModule;
import io.dcloud.feature.ad.ks.ADKsModule;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** RewardedVideoAd + load / show / getProvider / destroy for the three kinds of video ad. */
@RunWith(RobolectricTestRunner.class)
public class VideoAdTest extends HostCase {
    /**
     * Adpid 1 tries gdt then ks, and 2 tries ks then gdt, both with "_sr_":"1". Adpid 3 has no
     * _psp_, 4 names only csj, and 5 only gdt. The org.json parser accepts the single quotes.
     */
    private static final String CONFIG = "{'ret':0,'data':{'appid':'__UNI__A1','adid':'D1','uniad':{'adpids':{"
            + "'1':{'_psp_':'gdt,ks','gdt':'g1','ks':'21','_sr_':'1'},"
            + "'2':{'_psp_':'ks,gdt','gdt':'g2','ks':'22','_sr_':'1'},"
            + "'3':{'gdt':'g3'}, '4':{'_psp_':'csj','csj':'c4'}, '5':{'_psp_':'gdt','gdt':'g5'}}}}}";
    private static final String LOADED = "{'evt':'load','args':{}}";
    private static final String ENDED = "{'evt':'close','args':{'isEnded':true}}";
    /**
     * Message of the -5006 error that show gives when no loaded ad is waiting.
     */
    private static final String NOT_READY = "No ad is ready; load an ad successfully before showing it";

    @Override
    protected String config() {
        return CONFIG;
    }

    @Test
    public void rewardedAd() throws Exception {
        // Loads and shows a rewarded ad on adpid 1. gdt is first in its _psp_ and succeeds, so it
        // becomes the provider.
        List<String> gdt = play("g", "1", null);
        assertEquals("\"gdt\"", exec("getProvider", "g"));
        assertEquals(3, gdt.size());
        assertEquals(LOADED, gdt.get(0));
        // The verify event carries a transId of "gdt_" + slot + "_" + digits, e.g. gdt_g1_
        // followed by a number, plus the provider name.
        assertTrue(gdt.get(1), gdt.get(1).matches("\\{'evt':'verify','args':\\{'transId':'gdt_g1_\\d+','provider':'gdt'}}"));
        assertEquals(ENDED, gdt.get(2));
        // a reload walks _psp_ from its start again
        exec("load", "g");
        host.waitFor(500);
        assertEquals("\"gdt\"", exec("getProvider", "g"));
        // destroy drops the loaded ad and the provider. The show below then errors with -5006 and
        // getProvider returns the empty string.
        exec("destroy", "g");
        exec("show", "g");
        assertEquals(error(-5006, "No ad has been loaded; call load and wait for it to succeed before show"), last("g"));
        assertEquals("\"\"", exec("getProvider", "g"));
        int answered = host.webview.callbacks.size();
        // An id never registered gets no answer at all; the callback count stays the same.
        exec("show", "never-created");
        assertEquals(answered, host.webview.callbacks.size());

        register("k", "2", null);
        exec("load", "k");
        host.waitFor(500);
        // Adpid 2 lists ks first, so ks loads.
        assertEquals("\"ks\"", exec("getProvider", "k"));
        exec("show", "k");
        shadowOf(Looper.getMainLooper()).runOneTask(); // the play page opens
        ViewGroup content = host.activity.findViewById(android.R.id.content);
        // Clicking the ks play page, the last child of the content frame, sends adClicked. The
        // verify, carrying only the provider, and the close follow after the wait.
        content.getChildAt(content.getChildCount() - 1).performClick();
        host.waitFor(500);
        assertEquals(Arrays.asList(LOADED, "{'evt':'adClicked','args':{}}", "{'evt':'verify','args':{'provider':'ks'}}", ENDED), events("k"));
    }

    @Test
    public void providerModulesShownBeforeALoadAndKsVerifiedOnce() throws Exception {
        IADBaseModule gdt = new ADGdtModule(), ks = new ADKsModule();
        // Passes as long as none of the showReward calls throws for either module.
        for (IADBaseModule module : new IADBaseModule[]{gdt, ks}) {
            module.getReward("1", null, host.activity).showReward(); // no listener yet: nothing to tell
            module.getFullScreenVideoAd("1", null, host.activity).showReward();
            module.getInterstitialAd("1", null, host.activity).showReward();
        }
        // the video ends before the server verifies the reward
        List<String> verified = new ArrayList<>();
        // Slot "22" is adpid 2's ks slot in CONFIG.
        ADKSRewardModule reward = (ADKSRewardModule) ks.getReward("22", null, host.activity);
        reward.loadReward("22", "2", new JSONObject(), new IADBaseModule.RewardResultListener() {
            public void load() {
            }
            public void close(boolean isReward) {
            }
            public void verify(String info) {
                verified.add(info);
            }
            public void error(int code, String msg, boolean isFinal) {
            }
            public void click() {
            }
        });
        reward.onVideoPlayEnd();
        // The reward is verified after the play has ended, and the listener hears exactly one
        // verify for it.
        reward.onRewardVerify();
        assertEquals(1, verified.size());
    }

    @Test
    public void fullScreenVideoAd() throws Exception {
        // A full-screen video sends only load and close, without the verify event a rewarded ad
        // sends.
        assertEquals(Arrays.asList(LOADED, ENDED), play("g", "1", "fullScreenVideo"));
        assertEquals("\"gdt\"", exec("getProvider", "g"));
        assertEquals(Arrays.asList(LOADED, ENDED), play("k", "2", "fullScreenVideo"));
        assertEquals("\"ks\"", exec("getProvider", "k"));
    }

    @Test
    public void interstitialAdIsShownOnce() throws Exception {
        for (String[] ad : new String[][]{{"g", "1", "\"gdt\""}, {"k", "2", "\"ks\""}}) {
            assertEquals(Arrays.asList(LOADED, ENDED), play(ad[0], ad[1], "InterstitialAd"));
            assertEquals(ad[2], exec("getProvider", ad[0]));
            // An interstitial can be shown once: a second show without a new load gets -5006 with
            // the not-ready message.
            exec("show", ad[0]);
            assertEquals(error(-5006, NOT_READY), last(ad[0]));
        }
    }

    @Test
    public void gdtRewardShowGuards() throws Exception {
        // Adpid 5 has only gdt, so the played ad is a gdt reward ad.
        play("g", "5", null);
        exec("show", "g");
        assertEquals(error(-5006, "This ad has already been shown; load a new ad before showing it again"), last("g"));
        exec("load", "g");
        exec("show", "g"); // the video is not cached yet
        assertEquals(error(-5006, NOT_READY), last("g"));
        host.waitFor(500);
        assertEquals(LOADED, last("g"));
        // Advances the main looper clock 31 minutes. After that the loaded gdt ad counts as
        // expired and show answers -5008.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        exec("show", "g");
        assertEquals(error(-5008, "The ad has expired; load a new ad before showing it"), last("g"));
    }

    @Test
    public void loadErrors() throws Exception {
        // Saves the configuration address so it can be restored after the failed load.
        String url = System.getProperty("uniad.config.url");
        // Points the configuration to a file that does not exist, so the load cannot get a config.
        System.setProperty("uniad.config.url", "file:/nonexistent/uniad.json");
        register("a", "1", null);
        // A show before any load answers -5006.
        exec("show", "a");
        assertEquals(-5006, code("a"));
        exec("load", "a");
        host.waitFor(100);
        // A load without a readable config answers -5007.
        assertEquals(-5007, code("a"));
        System.setProperty("uniad.config.url", url);
        exec("load", "a");
        // This load completes. The next load starts a new one, and the load right after it, issued
        // while that one is running, answers -5009.
        host.waitFor(500);
        exec("load", "a");
        exec("load", "a");
        assertEquals(-5009, code("a"));
        // Each row is an adpid and the error its load gives. Empty gives -5001, 9 (absent from
        // CONFIG) gives -5002, 3 (no _psp_) gives -5003, and 4 (csj only) gives -5004. The codes
        // are read without waiting, so these errors come back synchronously.
        String[][] cases = {{"", "-5001"}, {"", "-5001"}, {"9", "-5002"}, {"3", "-5003"}, {"4", "-5004"}};
        for (int i = 0; i < cases.length; i++) {
            register("e" + i, cases[i][0], "InterstitialAd");
            exec("load", "e" + i);
            assertEquals(cases[i][1], String.valueOf(code("e" + i)));
        }
        // The -5002 message names the adpid at its end.
        assertTrue(last("e2"), last("e2").endsWith("adpid 9'}}"));
        host.waitFor(100);
        // reports() does not clear the buffer, so every pre report printed so far in this test
        // counts, seven in all.
        List<String> pre = reports("pre");
        assertEquals(pre.toString(), 7, pre.size());
        // The fourth pre report has an empty field where the adpid would be and code -5001, and it
        // ends with " i".
        assertTrue(pre.get(3), pre.get(3).matches("report pre  -5001 .* i"));
    }

    @Test
    public void failOverAndReport() throws Exception {
        String[] types = {null, "fullScreenVideo", "InterstitialAd"};
        // For each type, the tids of the gdt and ks entries in its commitRatio reports: rewarded
        // 83 and 85, full-screen 93 and 95, interstitial 123 and 125.
        int[][] tids = {{83, 85}, {93, 95}, {123, 125}};
        for (int i = 0; i < types.length; i++) {
            // gdt loads fail with 4001, so adpid 1 falls over to ks.
            AdError.failCode = 4001;
            AdError.failMessage = "gdt none";
            register("g" + i, "1", types[i]);
            exec("load", "g" + i);
            host.waitFor(500);
            assertEquals("\"ks\"", exec("getProvider", "g" + i));
            AdError.failCode = 0;
            // gdt works again and ks fails with 40001, so adpid 2, which starts with ks, falls
            // over to gdt.
            KsAdSDK.failCode = 40001;
            KsAdSDK.failMessage = "ks none";
            register("k" + i, "2", types[i]);
            exec("load", "k" + i);
            host.waitFor(500);
            assertEquals("\"gdt\"", exec("getProvider", "k" + i));
            KsAdSDK.failCode = 0;
        }
        AdError.failCode = 4001;
        KsAdSDK.failCode = 40001;
        register("f", "1", null);
        exec("load", "f");
        host.waitFor(500);
        // With both providers failing, the load gives -5005. The message lists each code as
        // "provider:code," in _psp_ order.
        assertEquals(error(-5005, "广告加载失败，请稍后重试 gdt:4001,ks:40001,"), last("f"));

        List<String> ratios = reports("commitRatio");
        // Two reports per type for the six fallback loads, plus one for the load where both
        // providers failed.
        assertEquals(7, ratios.size());
        String gdtFailed = " 0 %d {\"code\":4001,\"msg\":\"gdt none\"}";
        String ksFailed = " 0 %d {\"code\":40001,\"msg\":\"ks none\"}";
        for (int i = 0; i < types.length; i++) {
            // Only the first report of each type is checked for the "ext" value "x" that register
            // passes.
            assertTrue(ratios.get(2 * i), ratios.get(2 * i).contains("ext=x"));
            // The failed provider comes first with ret 0, its tid and an errMsg object. The
            // provider that took over follows with ret 1 and no errMsg.
            assertEquals(Arrays.asList(String.format("gdt" + gdtFailed, tids[i][0]), "ks 1 " + tids[i][1] + " null"), rsp(ratios.get(2 * i)));
            assertEquals(Arrays.asList(String.format("ks" + ksFailed, tids[i][1]), "gdt 1 " + tids[i][0] + " null"), rsp(ratios.get(2 * i + 1)));
        }
        // The last report, for adpid 1 with both providers failing, holds gdt then ks, both with
        // ret 0 and the rewarded tids 83 and 85.
        assertEquals(Arrays.asList(String.format("gdt" + gdtFailed, 83), String.format("ks" + ksFailed, 85)), rsp(ratios.get(6)));

        // a provider's final error other than -9999 / -9998 ends the load with -5100
        IRewardModule failing = new IRewardModule() {
            public void loadReward(String slot, String adpid, JSONObject options, IADBaseModule.RewardResultListener l) {
                l.error(4002, "final", true);
            }
            public void showReward() {
            }
            public void destroyReward() {
            }
        };
        // AD_TAG gives the provider name this module reports under.
        failing.AD_TAG = "gdt";
        // Builds a request with the single "gdt" module, adpid "1" and event callback "ev-v", so
        // its events are read with events("v").
        VideoAdRequest request = new VideoAdRequest(Collections.singletonMap("gdt", failing), "1", "ev-v", "", new JSONObject());
        // The order lists gdt twice, yet the events checked below hold a single -5100 error.
        request.setOrderList(Arrays.asList("gdt", "gdt"));
        request.request(new JSONObject("{'gdt':'g1'}"), host.webview, AdFlowFeatureImpl.getmAdFlowMgrMapMs().get(AdHost.APPID));
        assertEquals(Collections.singletonList(error(-5100, "其他错误，聚合广告商内部错误 gdt:4002")), events("v"));
        // The load is not marked finished after the final error.
        assertFalse(request.isLoadFinished());
    }

    /** Registers ad id (event callback "ev-" + id) on adpid, loads it and shows it; answers its events. */
    private List<String> play(String id, String adpid, String type) throws Exception {
        register(id, adpid, type);
        exec("load", id);
        // The waits let the asynchronous load and show complete before the events are collected.
        host.waitFor(500);
        exec("show", id);
        host.waitFor(500);
        return events(id);
    }

    private void register(String id, String adpid, String type) throws Exception {
        // org.json drops a key put with a null value, so a null type registers with no __type and
        // acts as a rewarded ad. "ext":"x" reappears in the commitRatio reports.
        exec("RewardedVideoAd", id, new JSONObject().put("adpid", adpid).put("__type", type).put("ext", "x"), "ev-" + id);
    }

    private Object exec(String action, Object... args) throws Exception {
        // Builds ["execute", action, args...]. The value host.run returns is the command's direct
        // answer, as getProvider uses it.
        JSONArray cmd = new JSONArray().put("execute").put(action);
        for (Object arg : args) {
            cmd.put(arg);
        }
        return host.run(cmd.toString());
    }

    private List<String> events(String id) {
        List<String> events = new ArrayList<>();
        // Only successful keep=true callbacks for "ev-" plus the id count. The prefix is cut off,
        // leaving the event JSON.
        String prefix = "callback ev-" + id + " OK keep=true ";
        for (String line : host.webview.callbacks) {
            if (line.startsWith(prefix)) {
                events.add(line.substring(prefix.length()));
            }
        }
        return events;
    }

    private String last(String id) {
        List<String> events = events(id);
        // Throws if the id has no events yet.
        return events.get(events.size() - 1);
    }

    private int code(String id) throws Exception {
        // Reads args.code from the last event, which must be an error event.
        return new JSONObject(last(id)).getJSONObject("args").getInt("code");
    }

    private static String error(int code, String message) {
        return "{'evt':'error','args':{'code':" + code + ",'message':'" + message + "'}}";
    }

    private List<String> reports(String method) {
        List<String> lines = new ArrayList<>();
        for (String line : printed.toString().split("\n")) {
            // Matches "report " + method + " " on untrimmed lines, and leaves the buffer intact.
            if (line.startsWith("report " + method + " ")) {
                lines.add(line);
            }
        }
        return lines;
    }

    /** The rsp entries of a commitRatio report as "provider ret tid errMsg". */
    private static List<String> rsp(String report) throws Exception {
        // JSONTokener reads one value starting right after "rsp=", ignoring any text after the
        // array.
        JSONArray rsp = (JSONArray) new JSONTokener(report.substring(report.indexOf("rsp=") + 4)).nextValue();
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < rsp.length(); i++) {
            JSONObject e = rsp.getJSONObject(i);
            // optJSONObject gives null when errMsg is absent or not an object, printed as "null",
            // e.g. "ks 1 85 null".
            entries.add(e.getString("provider") + " " + e.getInt("ret") + " " + e.getInt("tid") + " " + e.optJSONObject("errMsg"));
        }
        return entries;
    }
}
