/*
 * Robolectric tests of the splash and interstitial ad features, driven through the HostCase host.
 * Each step sends a JSON command with host.run, lets queued work and timers advance with
 * host.waitFor, then checks the printed lines, webview callbacks, stored bundle data and the
 * window's views. printed() both filters and clears the capture buffer, so each call sees only
 * output produced since the previous call, and the order of calls matters. Splash configuration is
 * written under ADHandler.AD_FILE before recreateSplash reads it. The static failCode and
 * failMessage fields on the SDK classes decide whether later provider loads succeed.
 */
package io.dcloud.feature.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mobads.sdk.api.SplashAd;
import com.kwad.sdk.api.KsAdSDK;
import com.qq.e.comm.util.AdError;

import io.dcloud.common.adapter.util.SP;
import io.dcloud.feature.ad.bd.ADBDSplashView;
import io.dcloud.feature.ad.bd.ADBdHandler;
import io.dcloud.feature.ad.gdt.AdGdtHandler;
import io.dcloud.feature.ad.gdt.AdGdtSplashView;
import io.dcloud.feature.ad.ks.ADKsSplashView;
import io.dcloud.feature.ad.ks.AdKsHandler;
import io.dcloud.feature.gg.dcloud.ADBaseHandler;
import io.dcloud.feature.gg.dcloud.ADHandler;
import io.dcloud.feature.gg.dcloud.mgr.SplashAdManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashTest extends HostCase {
    /** The cached configuration: "frsplash" (an "sp" provider, dcloud, gdt without a slot, ks) and "splash". */
    private static final String UNIAD = "{\"adpids\":{\"1\":{}},"
            + "\"splash\":{\"_psp_\":\"gdt\",\"_adpid_\":\"1000\",\"gdt\":\"gs1000\"},"
            + "\"frsplash\":{\"_psp_\":\"xx,dcloud,gdt,ks\",\"_adpid_\":\"1100\",\"gdt\":\"\",\"ks\":\"3100\"},"
            + "\"sp\":{\"xx\":{\"splash\":{}}}}";

    /** The printed lines starting with one of the prefixes since the last call. */
    private List<String> printed(String... prefixes) {
        // Splits the whole capture on newlines and trims each kept line, so it compares equal to
        // the expected strings.
        List<String> lines = new ArrayList<>();
        for (String line : printed.toString().split("\n")) {
            // Only the first and the last prefix are tested. The callers here pass either "splash"
            // alone, where both are the same, or "splash" and "report".
            if (line.startsWith(prefixes[0]) || line.startsWith(prefixes[prefixes.length - 1])) {
                lines.add(line.trim());
            }
        }
        // Echoes everything captured, matching or not, to stdout before the buffer is emptied, so
        // the output is not lost.
        stdout.print(printed);
        // Clearing here makes consecutive calls return disjoint sets of lines. A check for an
        // empty list relies on the previous call having drained older output.
        printed.reset();
        return lines;
    }

    private View find(String name) {
        // Searches by resource name from the decor view, so a splash added anywhere in the window
        // is found. The close checks expect null once the view is gone.
        return host.find(host.activity.getWindow().getDecorView(), name);
    }

    @Test
    public void setSplashAdStoresTheFlagAndGetSplashAdAnswersIt() throws Exception {
        // "FALSE" is accepted regardless of case and stored as lower-case "false". The callback
        // carries the same lower-case value.
        host.run("[\"execute\",\"setSplashAd\",\"FALSE\",\"cb1\"]");
        // The stored flag and its callback appear only after queued work runs, so the preference
        // is read after the wait.
        host.waitFor(50);
        assertEquals("false", SP.getsBundleData(host.activity, "AdConfig", "SplashAdEnable"));
        // getSplashAd answers through the return value of host.run, not through a callback, which
        // is why only cb1 and cb3 show up in the callback list below.
        assertEquals("false", host.run("[\"execute\",\"getSplashAd\",\"cb2\"]"));
        host.run("[\"execute\",\"setSplashAd\",\"True\",\"cb3\"]");
        host.waitFor(50);
        assertEquals(Arrays.asList("callback cb1 OK keep=false {'result':'false'}",
                "callback cb3 OK keep=false {'result':'true'}"), host.webview.callbacks);
        assertEquals("true", host.run("[\"execute\",\"getSplashAd\",\"cb4\"]"));
    }

    @Test
    public void setSplashAdTakesOnlyTrueOrFalseAndGetSplashAdOnlyStateOne() throws Exception {
        // Values other than true or false, and null, are dropped without a callback and without
        // touching the stored flag.
        host.run("[\"execute\",\"setSplashAd\",\"off\",\"cb1\"]");
        host.run("[\"execute\",\"setSplashAd\",null,\"cb2\"]");
        host.waitFor(50);
        assertTrue(host.webview.callbacks.isEmpty());
        assertNull(SP.getsBundleData(host.activity, "AdConfig", "SplashAdEnable"));
        // Writing the flag directly through ADHandler is enough for getSplashAd to read it back as
        // "false".
        ADHandler.handleSplashAdEnable(host.activity, false);
        assertEquals("false", host.run("[\"execute\",\"getSplashAd\",\"cb3\"]"));
    }

    @Test
    public void recreateSplashPullsTheHandlersAndShowSplashShowsTheLoadedOne() throws Exception {
        // Caches UNIAD as "uniad". Its "frsplash" section's _psp_ list "xx,dcloud,gdt,ks" sets the
        // order in which providers are tried.
        SP.setsBundleData(ADHandler.AD_FILE, "uniad", UNIAD);
        host.run("[\"feature\",\"recreateSplash\"]");
        host.run("[\"feature\",\"showSplash\"]");
        host.waitFor(100);
        // Trace of that order: xx fails, dcloud fails, gdt fails with its empty slot, and ks with
        // slot 3100 loads and is then shown by showSplash.
        assertEquals(Arrays.asList("splash xx failed", "splash dcloud failed", "splash gdt failed",
                "splash ks loaded", "splash ks shown"), printed("splash"));
        assertEquals(View.VISIBLE, find("ad_dcloud_splash_bottom_bar").getVisibility());
        assertEquals("Song", ((TextView) find("ad_dcloud_name")).getText().toString());
        assertEquals(1, ((ViewGroup) find("ad_dcloud_splash_container")).getChildCount());
        // The show counter key joins the frsplash adpid and the provider: "1100" + "_" + "ks"
        // gives "1100_ks", counted once.
        assertEquals("1", SP.getBundleData("ADShowCount", "1100_ks"));
        // Five seconds later the ks splash has closed by itself and its container is gone from the
        // window.
        host.waitFor(5000);
        assertEquals(Arrays.asList("splash ks closed"), printed("splash"));
        assertNull(find("ad_dcloud_splash_container"));
    }

    @Test
    public void recreateSplashNeedsConfigHostActivityAndSplashOn() throws Exception {
        // With nothing cached yet, this recreateSplash prints no splash line.
        host.run("[\"feature\",\"recreateSplash\"]");
        // Renames "frsplash" so the manager uses the "splash" section (gdt with slot gs1000), and
        // adds "_fs_":"1" to that section.
        SP.setsBundleData(ADHandler.AD_FILE, "uniad", UNIAD.replace("frsplash", "other").replace("gs1000\"", "gs1000\",\"_fs_\":\"1\""));
        Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
        // Passes an activity other than the host's. The empty list checked below shows no splash
        // was pulled for it.
        host.feature.doForFeature("recreateSplash", new Object[]{AdHost.APPID, plain});
        host.run("[\"execute\",\"setSplashAd\",\"false\",\"cb\"]");
        host.waitFor(50);
        // Splashes are switched off, so even with a usable config no provider is pulled.
        host.run("[\"feature\",\"recreateSplash\"]");
        host.waitFor(100);
        assertTrue(printed("splash").isEmpty());
        host.run("[\"execute\",\"setSplashAd\",\"true\",\"cb\"]");
        host.waitFor(50);
        // without "frsplash" the "splash" section is used; showSplash waits while splashes are off
        host.run("[\"feature\",\"recreateSplash\"]");
        host.waitFor(100);
        host.run("[\"execute\",\"setSplashAd\",\"false\",\"cb\"]");
        host.waitFor(50);
        host.run("[\"feature\",\"showSplash\"]");
        assertEquals(Arrays.asList("splash gdt loaded"), printed("splash"));
        host.run("[\"execute\",\"setSplashAd\",\"true\",\"cb\"]");
        host.waitFor(50);
        // With splashes on again, showSplash shows the gdt ad loaded earlier, with no second load
        // line.
        host.run("[\"feature\",\"showSplash\"]");
        assertEquals(Arrays.asList("splash gdt shown"), printed("splash"));
        // This gdt splash from the "splash" section leaves the bottom bar hidden, unlike the ks
        // splash in the test above.
        assertEquals(View.GONE, find("ad_dcloud_splash_bottom_bar").getVisibility());
        // Lets the shown splash run past its close time before the test ends.
        host.waitFor(5100);
    }

    @Test
    public void eachSplashHandlerLoadsShowsReportsAndCloses() throws Exception {
        // Each row holds a handler class, provider tag, slot, expected splash view class, and the
        // number that follows the appid in that provider's commitTid reports.
        Object[][] cases = {
                {AdGdtHandler.class, "gdt", "gs1", AdGdtSplashView.class, "67"},
                {AdKsHandler.class, "ks", "3001", ADKsSplashView.class, "75"},
                {ADBdHandler.class, "bd", "bs1", ADBDSplashView.class, "131"}};
        for (Object[] c : cases) {
            String tag = (String) c[1];
            // The "splash" command names the handler class and gives it adpid 1000 plus the tag's
            // slot, e.g. {"_adpid_":"1000","gdt":"gs1"}.
            host.run("[\"splash\",\"" + ((Class<?>) c[0]).getName() + "\",{\"_adpid_\":\"1000\",\"" + tag + "\":\"" + c[2] + "\"}]");
            host.waitFor(100);
            ViewGroup content = host.activity.findViewById(android.R.id.content);
            // The splash view is the last child added to the content frame.
            View view = content.getChildAt(content.getChildCount() - 1);
            assertEquals(c[3], view.getClass());
            assertEquals(View.VISIBLE, find("ad_dcloud_splash_bottom_bar").getVisibility());
            // After this click, printed() holds the loaded and shown lines followed by exactly two
            // commitTid report lines.
            tappable(find("ad_dcloud_splash_container")).performClick();
            host.waitFor(50);
            List<String> lines = printed("splash", "report");
            assertEquals(Arrays.asList("splash " + tag + " loaded", "splash " + tag + " shown"), lines.subList(0, 2));
            // For gdt the expected start is "report commitTid " + APPID + " 67 null ". The line
            // carrying 40 must end with slot and adpid, e.g. "gs1 1000 null".
            String report = "report commitTid " + AdHost.APPID + " " + c[4] + " null ";
            assertEquals(4, lines.size());
            assertTrue(lines.get(2), lines.get(2).startsWith(report + "40 ") && lines.get(2).endsWith(c[2] + " 1000 null"));
            assertTrue(lines.get(3), lines.get(3).startsWith(report + "41 "));
            // As in the recreate test, the splash closes after 5 s and its view is detached from
            // the window.
            host.waitFor(5000);
            assertEquals(Arrays.asList("splash " + tag + " closed"), printed("splash"));
            assertNull(view.getParent());
        }
    }

    @Test
    public void emptyOrUnusableSlotFailsAtOnceAndTheNextHandlerIsTried() throws Exception {
        // pullSplash tries the handlers in list order. The config gives gdt an empty slot, bd no
        // slot at all, and ks the non-numeric "abc".
        List<ADBaseHandler> handlers = Arrays.asList(new AdGdtHandler(), new ADBdHandler(), new AdKsHandler());
        SplashAdManager.getInstance().pullSplash("1", AdHost.APPID, host.activity, new LinkedList<>(handlers), 2,
                new JSONObject("{\"_adpid_\":\"1000\",\"gdt\":\"\",\"ks\":\"abc\"}"));
        // All three failures are printed with no wait, so each handler fails during pullSplash and
        // the next is tried at once.
        assertEquals(Arrays.asList("splash gdt failed", "splash bd failed", "splash ks failed"), printed("splash"));
        for (ADBaseHandler h : handlers) {
            // Each handler records -9999 for the slot it could not use.
            assertEquals(-9999, h.getResult().optInt("code"));
        }
    }

    @Test
    public void pullAdsWaitsWhileLoadingAndTellsTheListenerLater() throws Exception {
        // The same three handler objects are reused for both passes, success first and then
        // failure.
        ADBaseHandler[] handlers = {new AdGdtHandler(), new AdKsHandler(), new ADBdHandler()};
        for (boolean fail : new boolean[]{false, true}) {
            // Chained assignment sets one code on all three SDK classes. A code of 0 with a null
            // message means success, while 4001 with "no fill" makes each load fail.
            AdError.failCode = KsAdSDK.failCode = SplashAd.failCode = fail ? 4001 : 0;
            AdError.failMessage = KsAdSDK.failMessage = SplashAd.failMessage = fail ? "no fill" : null;
            for (ADBaseHandler h : handlers) {
                final List<String> told = new ArrayList<>();
                // The first argument is the adpid. The second becomes the result's slotId, checked
                // as "4000" below.
                h.setAdData("1000", "4000");
                h.pullAds(host.activity, "1000", new ADBaseHandler.OnAdsRequestListener() {
                    public void success(ADBaseHandler handler) {
                        told.add("success");
                    }

                    public void fail(ADBaseHandler handler) {
                        told.add("fail");
                    }
                });
                // pullAds returns while the request is still loading and before the listener hears
                // anything. The outcome arrives only after queued work runs.
                assertEquals(ADBaseHandler.STATUS_LOADING, h.getAdRequestStatus());
                assertTrue(told.isEmpty());
                host.waitFor(50);
                assertEquals(Arrays.asList(fail ? "fail" : "success"), told);
                JSONObject result = h.getResult();
                // AD_TAD only labels the assertion. ret is 1 on success and 0 on failure.
                assertEquals(h.AD_TAD, fail ? 0 : 1, result.optInt("ret"));
                assertEquals("4000", result.optString("slotId"));
                if (fail) {
                    assertEquals("no fill", result.optString("errMsg"));
                    // On failure the gdt and ks handlers keep the SDK's code 4001, while the bd
                    // handler records 0.
                    assertEquals(h.AD_TAD, h instanceof ADBdHandler ? 0 : 4001, result.optInt("code"));
                }
            }
        }
    }

    @Test
    public void splashViewsGiveUpAfterFourAndAHalfSecondsOnlyWithoutAnAd() throws Exception {
        // Collects callback codes; each splash that finishes adds one entry, 1 in every case here.
        final List<Integer> closed = new ArrayList<>();
        // GDT: the app's close waits for the ad unless 4.5 s passed without it showing
        AdGdtHandler gdt = new AdGdtHandler();
        gdt.setAdData("1000", "gs1");
        // Pulling and waiting gives the handler a loaded ad before its splash view is created.
        gdt.pullAds(host.activity);
        host.waitFor(50);
        View view = gdt.onCreateSplash(host.activity, AdHost.APPID, (code, data) -> closed.add(code));
        // Less than 4.5 s after the pull, with the ad not yet shown, onSplashClose returns true
        // without calling back.
        assertTrue(gdt.onSplashClose(view));
        assertTrue(closed.isEmpty());
        // Moves the pull start 4500 ms into the past so the elapsed time reaches the 4.5 s limit;
        // the next close then finishes with code 1.
        gdt.sPullBeginTime -= 4500;
        gdt.onSplashClose(view);
        assertEquals(Arrays.asList(1), closed);
        // GDT shown: the close waits; the skip control ends it
        gdt.pullAds(host.activity);
        host.waitFor(50);
        view = gdt.onCreateSplash(host.activity, AdHost.APPID, (code, data) -> closed.add(code));
        // Adding the view to the window and waiting lets the gdt ad show.
        host.activity.addContentView(view, new ViewGroup.LayoutParams(-1, -1));
        host.waitFor(100);
        gdt.sPullBeginTime -= 4500;
        // Once the ad is shown, a close after 4.5 s does not finish, so the count stays at one.
        gdt.onSplashClose(view);
        assertEquals(1, closed.size());
        ((ViewGroup) tappable(view)).getChildAt(1).performClick();
        assertEquals(Arrays.asList(1, 1), closed);
        // KS: an ad in the container keeps the splash after 4.5 s; skipping ends it
        AdKsHandler ks = new AdKsHandler();
        ks.setAdData("1000", "3001");
        ks.pullAds(host.activity);
        host.waitFor(50);
        view = ks.onCreateSplash(host.activity, AdHost.APPID, (code, data) -> closed.add(code));
        host.activity.addContentView(view, new ViewGroup.LayoutParams(-1, -1));
        ((ADKsSplashView) view).setPullTime(System.currentTimeMillis() - 4500);
        // With the ks ad in the container, the close after 4.5 s keeps the splash, so the count
        // stays at two.
        ks.onSplashClose(view);
        assertEquals(2, closed.size());
        // The ks ad view is the image container's first child; its second child is the skip
        // control clicked next.
        View ksAd = ((ADKsSplashView) view).getImgContainer().getChildAt(0);
        ((ViewGroup) ksAd).getChildAt(1).performClick();
        assertEquals(3, closed.size());
        // Skipping ends the splash and empties the container.
        assertEquals(0, ((ADKsSplashView) view).getImgContainer().getChildCount());
        // KS and BD views: an empty container after 4.5 s finishes, before it does not
        ADKsSplashView ksView = new ADKsSplashView(host.activity);
        ADBDSplashView bdView = new ADBDSplashView(host.activity);
        ksView.setCallBack((code, data) -> closed.add(code));
        bdView.setCallBack((code, data) -> closed.add(code));
        // A pull time of now means less than 4.5 s has passed, so neither empty view finishes.
        ksView.setPullTime(System.currentTimeMillis());
        bdView.setPullTime(System.currentTimeMillis());
        ksView.onWillCloseSplash();
        bdView.onWillCloseSplash();
        assertEquals(3, closed.size());
        ksView.setPullTime(System.currentTimeMillis() - 4500);
        bdView.setPullTime(System.currentTimeMillis() - 4500);
        // With the pull 4.5 s back, both empty views finish, adding two codes for five in all.
        ksView.onWillCloseSplash();
        bdView.onWillCloseSplash();
        assertEquals(5, closed.size());
    }

    @Test
    public void showIntersAsksTheHostOnceAtATime() throws Exception {
        // I2 arrives while I1 is still up and is dropped: no request line is printed for it.
        host.run("[\"feature\",\"showInters\",\"I1\",3000]");
        host.run("[\"feature\",\"showInters\",\"I2\",3000]");
        assertEquals(Arrays.asList("inters request I1 timeout=3000", "inters shown I1"), printed("inters"));
        // After 5 s I1 has closed, so I3 is requested with its own 2000 ms timeout and shown.
        host.waitFor(5000);
        host.run("[\"feature\",\"showInters\",\"I3\",2000]");
        assertEquals(Arrays.asList("inters closed I1", "inters request I3 timeout=2000", "inters shown I3"),
                printed("inters"));
        // Lets I3 close before the test ends.
        host.waitFor(5000);
    }
}
