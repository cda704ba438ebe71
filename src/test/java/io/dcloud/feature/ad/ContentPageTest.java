/*
 * Runs showContentPage and the ad-content-page component through the host and the printed output
 * that HostCase provides, with the configuration given here. The success cases check the started
 * intent, then build that intent's activity and read the fragment text and the printed report. The
 * error cases check the code each bad adpid gets, first from the callback and then from the
 * component's error event. Some cases change process-wide state (a system property, the static
 * manager map, the KS manager singleton, app metadata), and the property and the metadata are put
 * back afterwards.
 */
package io.dcloud.feature.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.kwad.sdk.api.KsAdSDK;

import io.dcloud.common.DHInterface.IMgr;
import io.dcloud.common.core.FeatureMgr;
import io.dcloud.feature.ad.content.AdContentPageComponent;
import io.dcloud.feature.ad.ks.ContentPageAdsActivity;
import io.dcloud.feature.ad.ks.KSADInitManager;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** showContentPage and the ad-content-page component: the KS content page and their error codes. */
@RunWith(RobolectricTestRunner.class)
public class ContentPageTest extends HostCase {
    /**
     * Adpid 1 has gdt and ks with the numeric ks id 2001, 2 has only gdt, 3 lists ks without a ks
     * id, 4 has a ks id but no _psp_ list, and 5 has a non-numeric ks id. D1 is the adid the
     * report shows.
     */
    private static final String CONFIG = "{\"ret\":0,\"data\":{\"adid\":\"D1\",\"uniad\":{\"adpids\":{"
            + "\"1\":{\"_psp_\":\"gdt,ks\",\"gdt\":\"g1\",\"ks\":\"2001\"},\"2\":{\"_psp_\":\"gdt\",\"gdt\":\"g2\"},"
            + "\"3\":{\"_psp_\":\"ks\"},\"4\":{\"ks\":\"2004\"},\"5\":{\"_psp_\":\"ks\",\"ks\":\"abc\"}}}}}";

    @Override
    protected String config() {
        return CONFIG;
    }

    @Test
    public void showContentPageOpensTheKsContentPage() throws Exception {
        host.run("[\"execute\",\"showContentPage\",{\"adpid\":\"1\"},\"cb\"]");
        // The answer comes after a background load, so the test waits before reading the
        // callbacks.
        host.waitFor(100);
        assertEquals("callback cb OK keep=false \"\"", host.webview.callbacks.get(0));
        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(ContentPageAdsActivity.class.getName(), intent.getComponent().getClassName());
        // The ks id "2001" from the configuration arrives as a long extra.
        assertEquals(2001L, intent.getLongExtra("ADPID", 0));
        assertEquals("1", intent.getStringExtra("DCLOUDID"));
        assertEquals("{\"adpid\":\"1\"}", intent.getStringExtra("OPTIONS"));

        // Robolectric records the intent without starting it, so the test builds the activity from
        // it.
        ContentPageAdsActivity page = Robolectric.buildActivity(ContentPageAdsActivity.class, intent).setup().get();
        host.waitFor(100);
        Fragment fragment = page.getSupportFragmentManager().getFragments().get(0);
        assertTrue(fragment.isResumed());
        assertEquals("KS content 2001", text(fragment.getView()));
        // The report shows the app id, 112, the stored adid D1, 40, the KS app key, the ks id and
        // the DCloud adpid, in the order ContentPageAdsActivity passes them.
        assertTrue(printed.toString().contains("report commitTid __UNI__A1 112 D1 40 500000001 2001 1 null"));
    }

    @Test
    public void showContentPageErrors() throws Exception {
        // no configuration
        System.setProperty("uniad.config.url", "file:/nonexistent/uniad.json");
        host.run("[\"execute\",\"showContentPage\",{\"adpid\":\"1\"},\"c5007\"]");
        host.waitFor(100);
        assertError("c5007", "-5007");
        System.setProperty("uniad.config.url", configUrl);
        host.run("[\"execute\",\"showContentPage\",{\"adpid\":\"1\"},\"c0\"]"); // caches the configuration
        host.waitFor(100);
        // A missing or empty adpid gives -5001 and an unknown one -5002. No ks id or no _psp_ list
        // gives -5003, no ks in the list gives -5004, and a non-numeric ks id gives -5051.
        String[][] cases = {{"{}", "-5001"}, {"{\"adpid\":\"\"}", "-5001"}, {"{\"adpid\":\"9\"}", "-5002"},
                {"{\"adpid\":\"3\"}", "-5003"}, {"{\"adpid\":\"4\"}", "-5003"}, {"{\"adpid\":\"2\"}", "-5004"},
                {"{\"adpid\":\"5\"}", "-5051"}};
        for (int i = 0; i < cases.length; i++) {
            // No wait follows each call, so once the configuration is cached these errors must
            // arrive at once.
            host.run("[\"execute\",\"showContentPage\"," + cases[i][0] + ",\"e" + i + "\"]");
            assertError("e" + i, cases[i][1]);
        }
        // the adpid ends the -5002 message, inside the JSON
        String notConfigured = host.webview.callbacks.get(4);
        assertTrue(notConfigured, notConfigured.endsWith("adpid 9\"}"));

        // no ks module in the app
        FeatureMgr gdtOnly = new FeatureMgr(host.activity) {
            @Override
            public Object processEvent(IMgr.MgrType type, int event, Object args) {
                HashMap<String, String> modules = new HashMap<>();
                modules.put("gdt", "io.dcloud.feature.ad.gdt.ADGdtModule");
                return event == 4 ? modules : super.processEvent(type, event, args);
            }
        };
        // Putting this manager under the app id makes the next call use it.
        AdFlowFeatureImpl.getmAdFlowMgrMapMs().put(AdHost.APPID, new AdFlowMgr(gdtOnly, "ad"));
        host.run("[\"execute\",\"showContentPage\",{\"adpid\":\"1\"},\"nks\"]");
        assertError("nks", "-5004");

        // no KS app key in the app, and the KS SDK not started yet
        AdFlowFeatureImpl.getmAdFlowMgrMapMs().clear();
        // Nulling the singleton by reflection makes the next getInstance start fresh, so the app
        // key is read again without UNIAD_KS_APPID.
        java.lang.reflect.Field ks = KSADInitManager.class.getDeclaredField("instance");
        ks.setAccessible(true);
        ks.set(null, null);
        Bundle meta = shadowOf(host.activity.getPackageManager())
                .getInternalMutablePackageInfo(host.activity.getPackageName()).applicationInfo.metaData;
        Object key = meta.get("UNIAD_KS_APPID");
        meta.remove("UNIAD_KS_APPID");
        try {
            host.run("[\"execute\",\"showContentPage\",{\"adpid\":\"1\"},\"nokey\"]");
            assertError("nokey", "-5051");
            // With the metadata entry gone, the manager holds an empty key.
            assertEquals("", KSADInitManager.getInstance().getAppKey());
        } finally {
            // The key is put back as an Integer, the type the metadata held.
            meta.putInt("UNIAD_KS_APPID", (Integer) key);
        }
    }

    @Test
    public void contentPageComponentShowsTheKsPageAndReportsItsVideo() throws Exception {
        // The fifth item names the events the component listens for: load and the video states the
        // test waits for.
        host.run("[\"component\",\"ad-content-page\",\"cp1\",{\"adpid\":\"1\"},[\"load\",\"start\",\"pause\",\"resume\",\"complete\"]]");
        host.waitFor(100);
        View view = host.components.get("cp1").getHostView();
        assertEquals("KS content 2001", text(view));
        // Each video event carries this same detail: id 2001_0, 16000 ms and type 1.
        String detail = "{\"detail\":{\"duration\":16000,\"id\":\"2001_0\",\"type\":1}}";
        assertTrue(printed.toString(), printed.toString().contains("event cp1 load {}\nevent cp1 start " + detail));
        host.run("[\"call\",\"cp1\",\"hide\"]");
        host.waitFor(100);
        // hide and show act on the page view inside the host view, not on the host view itself.
        View page = ((ViewGroup) view).getChildAt(0);
        assertEquals(View.GONE, page.getVisibility());
        assertTrue(printed.toString().contains("event cp1 pause " + detail));
        host.run("[\"call\",\"cp1\",\"show\"]");
        host.waitFor(100);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertTrue(printed.toString().contains("event cp1 resume " + detail));
        // Advancing the clock by the video's 16000 ms lets it complete.
        host.waitFor(16000);
        assertTrue(printed.toString().contains("event cp1 complete " + detail));

        // the adpid set again replaces the page; destroy removes it
        ((AdContentPageComponent) host.components.get("cp1")).setId("1");
        host.waitFor(100);
        assertEquals(1, host.activity.getSupportFragmentManager().getFragments().size());
        host.run("[\"call\",\"cp1\",\"destroy\"]");
        host.waitFor(100);
        assertEquals(0, host.activity.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void contentPageComponentErrors() throws Exception {
        String[] adpids = {"9", "3", "2", "5"};
        String[] codes = {"-5002", "-5003", "-5004", "-5051"};
        // Components are created without waits, and their errors are checked after the single wait
        // below.
        for (int i = 0; i < adpids.length; i++) {
            host.run("[\"component\",\"ad-content-page\",\"e" + i + "\",{\"adpid\":\"" + adpids[i] + "\"},[\"error\"]]");
        }
        // These static fields make the next KS content load fail with code 40003 and the message
        // "no video".
        KsAdSDK.failCode = 40003;
        KsAdSDK.failMessage = "no video";
        host.run("[\"component\",\"ad-content-page\",\"f\",{\"adpid\":\"1\"},[\"error\"]]");
        host.waitFor(100);
        for (int i = 0; i < adpids.length; i++) {
            assertTrue(printed.toString(), printed.toString().contains("event e" + i + " error {\"detail\":{\"code\":" + codes[i] + ","));
        }
        // A KS failure keeps the SDK's code as a string and adds the video detail, unlike the
        // numeric codes from the feature's own checks.
        assertTrue(printed.toString(), printed.toString().contains(
                "event f error {\"detail\":{\"code\":\"40003\",\"duration\":16000,\"id\":\"2001_0\",\"message\":\"no video\",\"type\":1}}"));
    }

    private void assertError(String id, String code) {
        String last = host.webview.callbacks.get(host.webview.callbacks.size() - 1);
        // The key code may be quoted or bare, and more fields follow the code.
        assertTrue(last, last.matches("callback " + id + " ERROR keep=false \\{\"?code\"?:" + code + ",.*"));
    }

    private static String text(View view) {
        // Searches depth first and returns the first TextView's text, or null when there is none.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = text(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }
}
