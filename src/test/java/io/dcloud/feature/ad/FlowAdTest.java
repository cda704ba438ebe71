/*
 * Exercises the flow-ad feature through an AdHost. getAds loads ads for a configured adpid, then
 * createAdView and renderingBind show one in a native view, against which the listener callbacks,
 * measureAdHeight, releaseAdData and teardown are checked. Answers are read from the host
 * webview's callback lines, whose JSON starts at the first brace, and statistics reports from the
 * output HostCase captures. Loaded ads sit in the static mAdList fields of the provider modules,
 * read here by reflection.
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

import com.kwad.sdk.api.KsAdSDK;
import com.qq.e.comm.util.AdError;
import com.sun.net.httpserver.HttpServer;

import io.dcloud.feature.ad.gdt.ADGdtModule;
import io.dcloud.feature.ad.gdt.SemiNativeAdEntry;
import io.dcloud.feature.ad.ks.ADKsModule;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Flow ads: getAds, the ad views and their listeners, measureAdHeight, releaseAdData, teardown. */
@RunWith(RobolectricTestRunner.class)
public class FlowAdTest extends HostCase {
    /**
     * The JSON is single-quoted, which the org.json parser accepts. Adpid 1 is custom gdt with
     * reporting, 2 template gdt, and 3 ks before gdt with reporting. 4 has an empty gdt slot, 5
     * the ks slot x, 6 no provider list and 7 only csj.
     */
    private static final String CONFIG = "{'data':{'appid':'A1','adid':'D1','uniad':{'adpids':{"
            + "'1':{'_psp_':'gdt,ks','gdt':'g1','ks':'2001','_type_':'custom','_sr_':'1'},"
            + "'2':{'_psp_':'gdt,ks','gdt':'g2','ks':'2002','_type_':'template'},"
            + "'3':{'_psp_':'ks,gdt','gdt':'g3','ks':'2003','_sr_':'1'},"
            + "'4':{'_psp_':'gdt,ks','gdt':'','ks':'2004'},'5':{'_psp_':'ks,gdt','gdt':'g5','ks':'x'},"
            + "'6':{'gdt':'g6'},'7':{'_psp_':'csj','csj':'c7'}}}}}";

    @Override
    protected String config() {
        return CONFIG;
    }

    /**
     * Waits 300 ms, then returns the first callback for this id, so a second answer under the same
     * id is never read; it returns null when none arrived.
     */
    private JSONObject answer(String id) throws Exception {
        host.waitFor(300);
        for (String line : host.webview.callbacks) {
            if (line.startsWith("callback " + id + " ")) {
                return new JSONObject(line.substring(line.indexOf('{')));
            }
        }
        return null;
    }

    private JSONArray getAds(String id, String adpid, int count) throws Exception {
        // Each test passes its own callback id, because answer matches only the first line for an
        // id.
        host.run("[\"execute\",\"getAds\",\"" + id + "\",{\"adpid\":\"" + adpid + "\",\"count\":" + count + ",\"width\":\"300\"}]");
        JSONObject answer = answer(id);
        return answer == null ? null : answer.optJSONArray("ads");
    }

    private String error(String id, String adpid) throws Exception {
        // An error answer has code and message at its top level, so reading the same callback
        // again through answer yields them; the null ads result of getAds is ignored.
        getAds(id, adpid, 1);
        JSONObject e = answer(id);
        return e.getInt("code") + " " + e.getString("message");
    }

    /** createAdView + the listeners + renderingBind of ad; answers the flow view. */
    private ViewGroup show(String uuid, JSONObject ad) throws Exception {
        // The view is placed at the top left, 300 px wide. Each listener is registered under the
        // callback id uuid plus its name, such as vDownload, which is what calls filters on.
        host.run("[\"execute\",\"createAdView\",\"1\",\"" + uuid + "\",{\"left\":\"0px\",\"top\":\"0px\",\"width\":\"300px\"},\"UniAdView\"]");
        for (String listener : new String[]{"Rendering", "AdClicked", "Dislike", "Download"}) {
            host.run("[\"execute\",\"set" + listener + "Listener\",\"1\",\"" + uuid + "\",\"" + uuid + listener + "\"]");
        }
        host.run("[\"execute\",\"renderingBind\",\"1\",\"" + uuid + "\"," + ad + "]");
        host.waitFor(500);
        // The shown view is fetched back from the static registry by app id and uuid.
        return (ViewGroup) AdFlowFeatureImpl.getNativeBitmap(AdHost.APPID, uuid);
    }

    private String text(View view, String name) {
        return ((TextView) host.find(view, name)).getText().toString();
    }

    private List<String> calls(String id) {
        List<String> found = new java.util.ArrayList<>();
        for (String line : host.webview.callbacks) {
            if (line.startsWith("callback " + id + " ")) {
                // Lines read callback, id, rest. The search for a space starts at 10, past
                // "callback " and the first id character, so it finds the space after the id and
                // keeps the rest, e.g. OK keep=true {"status":1}.
                found.add(line.substring(line.indexOf(' ', 10) + 1));
            }
        }
        return found;
    }

    private static View byText(View view, String text) {
        // Depth-first: a node is checked before its children, and the first TextView whose text
        // equals the given text is returned.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = byText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void getAdsAnswersTheLoadedAdsAndCachesTheConfig() throws Exception {
        // The four gdt custom ads come back in a fixed order of show modes; the second is a
        // download ad and the third carries three images.
        JSONArray custom = getAds("c", "1", 4);
        String modes = "";
        for (int i = 0; i < custom.length(); i++) {
            modes += custom.getJSONObject(i).getString("showMode") + " ";
        }
        assertEquals("video large multiple small ", modes);
        assertEquals("GDT g1 #1", custom.getJSONObject(0).getString("title"));
        assertEquals("download", custom.getJSONObject(1).getString("actionType"));
        assertEquals(3, custom.getJSONObject(2).getJSONArray("imgs").length());

        // The configuration is not fetched again after the first load, so a broken URL still lets
        // adpids 2 and 3 load.
        System.setProperty("uniad.config.url", "file:/nonexistent/uniad.json");
        JSONObject template = getAds("t", "2", 1).getJSONObject(0);
        assertEquals("gdt", template.getString("provider"));
        assertEquals("Express ad 1 of slot g2", template.getString("description"));
        assertEquals("ks", getAds("k", "3", 1).getJSONObject(0).getString("provider"));
    }

    @Test
    public void getAdsErrorCodesAndMessages() throws Exception {
        // An HTTP server on a free local port answers 404 with no body, so the configuration fetch
        // fails with -5007 and the status in the message.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        try {
            System.setProperty("uniad.config.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/uniad");
            assertEquals("-5007 http:404", error("h", "1"));
        } finally {
            server.stop(0);
        }
        // A file URL to an absent file also gives -5007, with the path at the start of the
        // message. Neither failure is cached, since the later codes need the real configuration.
        System.setProperty("uniad.config.url", "file:/nonexistent/uniad.json");
        assertTrue(error("f", "1").startsWith("-5007 /nonexistent/uniad.json"));

        System.setProperty("uniad.config.url", configUrl);
        // Then each request rule in turn: an empty adpid gives -5001, an unknown one -5002, no
        // provider list -5003, and a list of only csj -5004.
        assertEquals("-5001 The ad unit id (adpid) is missing", error("a", ""));
        assertEquals("-5002 No ad configuration was found for adpid 9", error("b", "9"));
        assertTrue(error("c", "6").startsWith("-5003 "));
        assertTrue(error("d", "7").startsWith("-5004 "));
        AdError.failCode = 5004;
        AdError.failMessage = "no gdt";
        KsAdSDK.failCode = 40003;
        KsAdSDK.failMessage = "no ks";
        // Adpid 3 tries ks then gdt, so -5005 lists ks first. ks shows only its code even though a
        // message is set; gdt shows its code and message.
        assertTrue(error("e", "3").matches("-5005 .* ks:40003,gdt:5004\\(no gdt\\),"));
    }

    @Test
    public void failOverOrderAndTheStatisticsReport() throws Exception {
        // The empty gdt slot of 4 passes the request to ks, and the ks slot x of 5 passes it to
        // gdt. Neither adpid has _sr_, so no report is printed for them.
        assertEquals("ks", getAds("a", "4", 1).getJSONObject(0).getString("provider"));
        assertEquals("gdt", getAds("b", "5", 1).getJSONObject(0).getString("provider"));
        KsAdSDK.failCode = 40003;
        KsAdSDK.failMessage = "no ks";
        // With ks forced to fail, adpid 3 falls over to gdt, and its report lists both attempts in
        // order.
        assertEquals("gdt", getAds("c", "3", 1).getJSONObject(0).getString("provider"));
        host.waitFor(100);
        String out = printed.toString();
        assertFalse(out.contains("report commitRatio __UNI__A1 D1 60 4 "));
        assertFalse(out.contains("report commitRatio __UNI__A1 D1 60 5 "));
        String report = out.substring(out.indexOf("report commitRatio __UNI__A1 D1 60 3 "));
        // JSONTokener reads only the array after rsp=, stopping at its closing bracket, so the
        // rest of the line is ignored.
        JSONArray rsp = (JSONArray) new JSONTokener(report.substring(report.indexOf("rsp=") + 4)).nextValue();
        assertEquals(2, rsp.length());
        assertEquals("ks 0 40003 no ks", rsp.getJSONObject(0).getString("provider") + " " + rsp.getJSONObject(0).getInt("ret")
                + " " + rsp.getJSONObject(0).getJSONObject("errMsg").getInt("code") + " " + rsp.getJSONObject(0).getJSONObject("errMsg").getString("msg"));
        assertEquals("gdt 1 g3", rsp.getJSONObject(1).getString("provider") + " " + rsp.getJSONObject(1).getInt("ret")
                + " " + rsp.getJSONObject(1).getString("slotId"));
    }

    @Test
    public void customAdsShowInTheLayoutOfTheirPattern() throws Exception {
        // Five ads are loaded: the first four cover the four show modes, and the fifth goes to the
        // content-sized view below.
        JSONArray ads = getAds("c", "1", 5);
        String[] titles = {"GDT g1 #1", "GDT g1 #2", null, "GDT g1 #4"};
        for (int i = 0; i < 4; i++) {
            ViewGroup flow = show("v" + i, ads.getJSONObject(i));
            // titles[2] is null, which skips the title lookup for the third pattern.
            assertEquals(titles[i], titles[i] == null ? null : text(flow, "tv_listitem_ad_title"));
            // Odd indexes are download ads, so the description ends with (app) and the button
            // shows the other label.
            assertEquals("Ad " + (i + 1) + " of slot g1" + (i % 2 == 1 ? " (app)" : ""), text(flow, "tv_listitem_ad_desc"));
            assertEquals(i % 2 == 1 ? "下载" : "浏览", text(flow, "btn_listitem_creative"));
            View button = host.find(flow, "btn_listitem_creative");
            // The button's bottom must lie within the height of the ad's root wrapper, so the
            // layout does not push it out.
            assertTrue("button inside the ad, pattern " + i, button.getBottom() <= host.find(flow, "gdt_rootWrapper").getHeight());
        }
        // a view whose height follows its content
        host.run("[\"execute\",\"createAdView\",\"1\",\"a\",{},\"UniAdView\"]");
        ((AdFlowView) AdFlowFeatureImpl.getNativeBitmap(AdHost.APPID, "a")).isLayoutAdapt = true;
        // isLayoutAdapt is set before renderingBind, so the view, created with no size, takes its
        // height from the ad: over 200 px here.
        host.run("[\"execute\",\"renderingBind\",\"1\",\"a\"," + ads.getJSONObject(4) + "]");
        host.waitFor(500);
        assertTrue(host.find((View) AdFlowFeatureImpl.getNativeBitmap(AdHost.APPID, "a"), "gdt_rootWrapper").getHeight() > 200);
    }

    @Test
    public void customAdListenersAndDownloadStatus() throws Exception {
        ViewGroup flow = show("v", getAds("c", "1", 2).getJSONObject(1));
        // Two clicks on the wrapper 2.5 s apart, then a status change, give two AdClicked calls
        // and the Download statuses 0, 1, 1, 1, 1, 3, 6; the regex reduces each callback to its
        // status digit.
        host.run("[\"click\",\"gdt_rootWrapper\"]");
        host.waitFor(2500);
        host.run("[\"click\",\"gdt_rootWrapper\"]");
        host.run("[\"execute\",\"changeDownloadStatus\",\"1\",\"v\"]");
        host.waitFor(100);
        assertEquals("[OK keep=true \"\", OK keep=true \"\"]", calls("vAdClicked").toString());
        assertEquals("[0, 1, 1, 1, 1, 3, 6]", calls("vDownload").toString().replaceAll("OK keep=true \\{\"status\":(\\d)\\}", "$1"));

        flow = show("w", getAds("d", "1", 2).getJSONObject(1));
        host.find(flow, "gdt_rootWrapper").performClick();
        // Setting AdError.failCode after the click makes the started download end with statuses 0,
        // 1, 4, and the button text changes.
        AdError.failCode = 1;
        host.waitFor(600);
        assertEquals("[0, 1, 4]", calls("wDownload").toString().replaceAll("OK keep=true \\{\"status\":(\\d)\\}", "$1"));
        assertEquals("下载失败，重新下载", text(flow, "btn_listitem_creative"));
    }

    @Test
    public void templateAndKsAdsShowAndReportTheirSize() throws Exception {
        ViewGroup express = show("t", getAds("t", "2", 1).getJSONObject(0));
        ViewGroup ks = show("k", getAds("k", "3", 1).getJSONObject(0));
        // Express and ks ads are found by their text anywhere in the tree.
        assertEquals("Express ad 1 of slot g2", ((TextView) byText(express, "Express ad 1 of slot g2")).getText());
        assertNotNull(byText(ks, "KS feed ad 2003 #1"));
        for (String uuid : new String[]{"t", "k"}) {
            ViewGroup flow = uuid.equals("t") ? express : ks;
            // For each ad, a click on the ad and a tap on the × view give one AdClicked and one
            // Dislike call.
            flow.getChildAt(0).performClick();
            byText(flow, "×").performClick();
            // Rendering answers with keep=false, so skipping 14 characters drops the "OK
            // keep=false " prefix and leaves the JSON with result, width and height.
            JSONObject rendered = new JSONObject(calls(uuid + "Rendering").get(0).substring(14));
            assertEquals(uuid, "0 300", rendered.getInt("result") + " " + rendered.getInt("width"));
            assertTrue(rendered.getInt("height") > 150);
            assertEquals("[OK keep=true \"\"]", calls(uuid + "AdClicked").toString());
            assertEquals("[OK keep=false {\"value\":\"\"}]", calls(uuid + "Dislike").toString());
        }
    }

    @Test
    public void measureAdHeightFollowsTheProviderRules() throws Exception {
        JSONArray gdt = getAds("c", "1", 4);
        String heights = "";
        for (Object ad : new Object[]{gdt.get(0), gdt.get(2), gdt.get(3), getAds("t", "2", 1).get(0), getAds("k", "3", 1).get(0)}) {
            heights += host.run("[\"execute\",\"measureAdHeight\",\"300\"," + ad + "]") + " ";
        }
        // mdpi 320 px: video 43 + 320 * 720 / 1280 + 45, three images 43 + 110 + 45, small 0 + 100 + 45
        assertEquals("\"268\" \"198\" \"145\" \"0\" \"0\" ", heights);
    }

    @Test
    public void releaseAdDataAndNativeViewTeardown() throws Exception {
        JSONArray gdt = getAds("c", "1", 3);
        JSONObject ks = getAds("k", "3", 1).getJSONObject(0);
        // The static mAdList of each module holds the loaded ads; the sizes before release are the
        // baseline.
        List<?> gdtAds = loaded(ADGdtModule.class);
        List<?> ksAds = loaded(ADKsModule.class);
        int gdtCount = gdtAds.size();
        int ksCount = ksAds.size();
        host.run("[\"execute\",\"releaseAdData\"," + gdt.get(1) + "]");
        host.run("[\"execute\",\"releaseAdData\"," + ks + "]");
        assertEquals(gdtCount - 1, loaded(ADGdtModule.class).size());
        // The ks list obtained before the release shrinks too, so releaseAdData removes from that
        // same list object.
        assertEquals(ksCount - 1, ksAds.size());
        // a released ad is no longer found, so binding it shows nothing
        assertNull(((AdFlowView) show("r", gdt.getJSONObject(1))).getChildView());
        assertNull(((AdFlowView) show("s", ks)).getChildView());

        // Three kinds of view are torn down: one showing a gdt ad, one showing a ks ad from a new
        // load, and one created without any ad.
        ViewGroup[] views = {show("g", gdt.getJSONObject(0)), show("k", getAds("k2", "3", 1).getJSONObject(0)), null};
        host.run("[\"execute\",\"createAdView\",\"1\",\"u\",{},\"UniAdView\"]");
        // The feature call getNativeBitmap answers the same registered view object.
        views[2] = (ViewGroup) host.run("[\"feature\",\"getNativeBitmap\",\"u\"]");
        for (ViewGroup view : views) {
            assertNotNull(view.getParent());
            // destroyNativeView takes each view out of its parent.
            AdFlowFeatureImpl.destroyNativeView(AdHost.APPID, (io.dcloud.feature.nativeObj.NativeView) view);
            assertNull(view.getParent());
        }
        // Afterwards the destroyed view is no longer registered, and the gdt ad it showed can no
        // longer be measured.
        assertNull(host.run("[\"feature\",\"getNativeBitmap\",\"g\"]"));
        assertNull(host.run("[\"execute\",\"measureAdHeight\",\"300\"," + gdt.get(0) + "]"));

        ViewGroup left = show("x", gdt.getJSONObject(2));
        // Disposing the app id detaches its views that are still shown and drops the app's entry
        // from the manager map.
        host.run("[\"dispose\",\"" + AdHost.APPID + "\"]");
        assertNull(left.getParent());
        assertFalse(AdFlowFeatureImpl.getmAdFlowMgrMapMs().containsKey(AdHost.APPID));
        assertNull(host.run("[\"feature\",\"getNativeBitmap\",\"x\"]"));
    }

    private static List<?> loaded(Class<?> module) throws Exception {
        // mAdList is static, hence field.get(null); setAccessible opens the field whatever its
        // access.
        Field field = module.getDeclaredField("mAdList");
        field.setAccessible(true);
        return (List<?>) field.get(null);
    }

    @Test
    public void semiNativeEntryShowModeAndActionType() {
        String out = "";
        for (int mode = 0; mode <= 5; mode++) {
            // Each number serves as both show mode and action type: modes 1 to 4 map to large,
            // video, multiple and small, the rest to other, and only action type 1 maps to
            // download.
            JSONObject json = new SemiNativeAdEntry.Builder().showMode(mode).actionType(mode).build().getJSONObject();
            out += json.optString("showMode") + "/" + json.optString("actionType") + " ";
        }
        assertEquals("other/other large/download video/other multiple/other small/other other/other ", out);
    }
}
