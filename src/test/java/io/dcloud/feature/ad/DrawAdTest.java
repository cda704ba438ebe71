/*
 * Drives the draw-ad paths through an AdHost set up by HostCase: getAds calls tagged _t_
 * draw_flow, the u-ad-draw component that renders a loaded ad, the error codes of the provider
 * chain, and getDrawAd. Each getAds answer is read as the first callback added after the call.
 * Component events and statistics reports are read back from the lines printed to System.out,
 * which HostCase keeps in printed. The failure switches on the SDK classes force load errors, and
 * HostCase resets them after each test.
 */
package io.dcloud.feature.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.kwad.sdk.api.KsAdSDK;
import com.qq.e.comm.util.AdError;

import io.dcloud.feature.ad.draw.AdDrawView;
import io.dcloud.feature.ad.gdt.SemiNativeAdEntry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** getAds with _t_ draw_flow, getDrawAd, and the u-ad-draw component with its renderers. */
@RunWith(RobolectricTestRunner.class)
public class DrawAdTest extends HostCase {
    /**
     * Adpid 1 tries gdt then ks with reporting on (_sr_ 1), and 2 tries ks first. 3 has an empty
     * provider list and 4 lists only csj and 360. 5 and 6 give ks the slots x and y, and 6 has no
     * gdt slot, so the chain cases below can reach each outcome.
     */
    private static final String CONFIG = "{\"ret\":0,\"data\":{\"appid\":\"__UNI__A1\",\"adid\":\"D1\",\"uniad\":{\"adpids\":{"
            + "\"1\":{\"_psp_\":\"gdt,ks\",\"gdt\":\"g1\",\"ks\":\"4001\",\"_sr_\":\"1\",\"_type_\":\"draw\"},"
            + "\"2\":{\"_psp_\":\"ks,gdt\",\"ks\":\"4002\",\"gdt\":\"g2\"},\"3\":{\"_psp_\":\"\"},\"4\":{\"_psp_\":\"csj,360\"},"
            + "\"5\":{\"_psp_\":\"ks,gdt\",\"ks\":\"x\",\"gdt\":\"g5\",\"_sr_\":\"1\"},\"6\":{\"_psp_\":\"gdt,ks\",\"ks\":\"y\",\"_sr_\":\"1\"}}}}}";

    @Override
    protected String config() {
        return CONFIG;
    }

    @Test
    public void getAdsDrawFlowAnswersGdtAndKsDrawAds() throws Exception {
        // Adpid 1 is served by gdt, first in its _psp_, and adpid 2 by ks, which fills both
        // requested slots.
        JSONArray gdt = load("1", 4), ks = load("2", 2);
        assertEquals(1, gdt.length()); // only the video ad of four
        assertEquals("gdt", gdt.getJSONObject(0).getString("provider"));
        assertEquals(2, ks.length());
        assertEquals("ks", ks.getJSONObject(1).getString("provider"));
    }

    @Test
    public void uAdDrawRendersGdtAndKsDrawAdsAndFiresTheirEvents() throws Exception {
        // The component binds to a loaded ad by its __id: here the single gdt ad and the second ks
        // ad, whose title ends in #2 below.
        String gdt = id(load("1", 4), 0), ks = id(load("2", 2), 1);
        host.run("[\"component\",\"u-ad-draw\",\"g\",{\"data\":{\"__id\":\"" + gdt + "\"}}]");
        host.run("[\"component\",\"u-ad-draw\",\"k\",{\"data\":{\"__id\":\"" + ks + "\"}}]");
        // Empty data, or an object without __id, binds nothing, so e and o stay without children.
        host.run("[\"component\",\"u-ad-draw\",\"e\",{\"data\":\"\"}]");
        host.run("[\"component\",\"u-ad-draw\",\"o\",{\"data\":\"{}\"}]");
        host.waitFor(100);

        View g = view("g"), k = view("k");
        assertEquals("GDT g1 #1", ((TextView) host.find(g, "dcloud_gdt_draw_ad_title")).getText().toString());
        assertEquals("Ad 1 of slot g1", ((TextView) host.find(g, "dcloud_gdt_draw_ad_message")).getText().toString());
        assertNotNull(host.find(g, "dcloud_gdt_draw_ad_icon"));
        assertNotNull(host.find(g, "dcloud_media_view"));
        // The ks draw view holds a container as its first child, and the title text is that
        // container's own first child.
        assertEquals("KS draw ad 4002 #2", ((TextView) ((ViewGroup) ((ViewGroup) k).getChildAt(0)).getChildAt(0)).getText().toString());
        assertEquals(0, ((ViewGroup) view("e")).getChildCount() + ((ViewGroup) view("o")).getChildCount());

        // A click, then removing and re-adding each view 50 ms apart, give the adclicked, pause
        // and resume events, and the 15 s wait lets the end event arrive.
        host.find(g, "dcloud_gdt_draw_ad_btn").performClick();
        ((ViewGroup) k).getChildAt(0).performClick();
        for (View v : new View[]{g, k}) {
            ViewGroup parent = (ViewGroup) v.getParent();
            parent.removeView(v);
            host.waitFor(50);
            parent.addView(v);
        }
        host.waitFor(15000);
        assertEquals("[start, adclicked, pause, resume, end]", events("g").toString());
        assertEquals("[start, adclicked, pause, resume, end]", events("k").toString());
    }

    @Test
    public void drawCsjRendersAnExpressDrawAd() throws Exception {
        // The component is created empty and handed a csj express entry built directly with
        // SemiNativeAdEntry.Builder, so the csj renderer runs without any getAds call.
        host.run("[\"component\",\"u-ad-draw\",\"c\",{}]");
        AdDrawView view = (AdDrawView) view("c");
        view.setData(new SemiNativeAdEntry.Builder().provider("csj").adpid("c1").dcloudAdpid("9")
                .setAd(new TTNativeExpressAd(host.activity, "c1", 0)).build());
        host.waitFor(100);
        assertEquals(1, view.getChildCount());
        view.getChildAt(0).performClick();
        assertEquals("[start, adclicked]", events("c").toString());
    }

    @Test
    public void drawChainCollectsErrorsAndReportsThem() throws Exception {
        // Pointing the config URL at an absent file makes the configuration load fail, answered as
        // -5007. The real URL is restored before the other cases.
        System.setProperty("uniad.config.url", configUrl + ".missing");
        assertTrue(error("1").startsWith("{\"code\":-5007,"));
        System.setProperty("uniad.config.url", configUrl);
        // -5002 ends its message with the unknown adpid. -5003 comes from the empty provider list
        // of 3, and -5004 from adpid 4, which lists only csj and 360.
        assertTrue(error("9").matches("\\{\"code\":-5002,\"message\":\".*9\"}"));
        assertTrue(error("3").startsWith("{\"code\":-5003,"));
        assertTrue(error("4").startsWith("{\"code\":-5004,"));

        // With both SDKs forced to fail, -5005 lists each failure in _psp_ order as provider:code.
        // gdt adds its message in parentheses, ks gives the code alone, and each entry ends with a
        // comma.
        AdError.failCode = 6000;
        AdError.failMessage = "no fill";
        KsAdSDK.failCode = 40003;
        assertTrue(error("1").matches("\\{\"code\":-5005,\"message\":\".* gdt:6000\\(no fill\\),ks:40003,\"}"));
        // Since adpid 1 has _sr_ 1, the failures are also printed as a commitRatio report whose
        // rsp array has one entry per provider, each with ret 0 and the SDK error code and
        // message.
        assertTrue(printed.toString().contains("report commitRatio __UNI__A1 D1 60 1 {ord=1, type=draw, adpid=1, rsp=[{\"mediaId\":\"gdt1110000001\","
                + "\"slotId\":\"g1\",\"provider\":\"gdt\",\"ret\":0,\"errMsg\":{\"code\":6000,\"msg\":\"no fill\"},\"tid\":\"103\""));
        assertTrue(printed.toString().contains("\"slotId\":\"4001\",\"provider\":\"ks\",\"ret\":0,\"errMsg\":{\"code\":40003"));
        AdError.failCode = 0;
        KsAdSDK.failCode = 0;

        assertTrue(error("6").endsWith("ad. \"}")); // both answered -9999: no message, no report
        assertFalse(printed.toString().contains("adpid=6"));
        // Adpid 5 tries ks with slot x first, but only the gdt success reaches its report, with
        // ret 1, and the ks attempt leaves no entry.
        assertEquals(1, load("5", 4).length());
        // The report is the rest of the line after its prefix for adpid 5.
        String report = printed.toString().split("report commitRatio __UNI__A1 D1 60 5 ")[1].split("\n")[0];
        assertTrue(report, report.contains("\"provider\":\"gdt\",\"ret\":1,") && !report.contains("\"ks\""));
    }

    @Test
    public void getDrawAdFindsALoadedDrawAdById() throws Exception {
        // Nothing is loaded yet, so the lookup answers null.
        assertNull(host.run("[\"feature\",\"getDrawAd\",\"1\"]"));
        String ks = id(load("2", 2), 1);
        load("1", 4);
        // getDrawAd still finds the ks ad by its __id after a later gdt load, and answers the
        // entry object itself.
        IAdEntry entry = (IAdEntry) host.run("[\"feature\",\"getDrawAd\",\"" + ks + "\"]");
        assertEquals(ks, String.valueOf(entry.get__id()));
        assertEquals("ks", entry.getProvider());
        // An adpid is not an ad id, so asking with "1" after the loads still answers null.
        assertNull(host.run("[\"feature\",\"getDrawAd\",\"1\"]"));
    }

    private JSONArray load(String adpid, int count) throws Exception {
        String cb = answer(adpid, count);
        // A callback line is a prefix followed by JSON, so parsing starts at the first brace and
        // the ads array is taken from it.
        return new JSONObject(cb.substring(cb.indexOf('{'))).getJSONArray("ads");
    }

    private String error(String adpid) throws Exception {
        String cb = answer(adpid, 1);
        // The answer must be an ERROR callback; passing cb to assertTrue shows the whole line if
        // it is not.
        assertTrue(cb, cb.contains(" ERROR "));
        return cb.substring(cb.indexOf('{'));
    }

    private String answer(String adpid, int count) throws Exception {
        // The callback count before the call is the index of the new answer, so answers to earlier
        // calls are skipped; the 300 ms wait gives the load time to answer.
        int before = host.webview.callbacks.size();
        host.run("[\"execute\",\"getAds\",\"cb\",{\"adpid\":\"" + adpid + "\",\"count\":" + count + ",\"_t_\":\"draw_flow\"}]");
        host.waitFor(300);
        return host.webview.callbacks.get(before);
    }

    private static String id(JSONArray ads, int i) {
        // The __id is turned to text so that it can be placed in component data and compared as a
        // string.
        return String.valueOf(ads.optJSONObject(i).opt("__id"));
    }

    private View view(String ref) {
        return host.components.get(ref).getHostView();
    }

    private List<String> events(String ref) {
        List<String> events = new ArrayList<>();
        // Component events are printed as lines starting with event, the ref and the event name;
        // the third token is kept, in printed order.
        for (String line : printed.toString().split("\n")) {
            if (line.startsWith("event " + ref + " ")) {
                events.add(line.split(" ")[2]);
            }
        }
        return events;
    }
}
