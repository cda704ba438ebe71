/*
 * Robolectric tests of the u-ad weex component DCWXAd, the AdView it hosts, the per-provider
 * renderers and the height helpers. Ads are fetched with the getAds execute command, then bound
 * either by passing their __id in the component's data or by calling AdView.renderingBind with an
 * IAdEntry directly. Checks read views by resource name or text, the style heights sent to
 * WXBridgeManager, and the event and style lines in the printed output. They also count how many
 * AdTypeGdt.RenderStatusReceiver instances are registered with the application.
 */
package io.dcloud.feature.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ak.torch.comm.semi.ApiSemiNativeActAdapter;
import com.ak.torch.core.ad.TorchExpressAd;
import com.baidu.mobads.sdk.api.ExpressResponse;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.huawei.hms.ads.nativead.NativeAd;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.taobao.weex.bridge.WXBridgeManager;
import com.taobao.weex.dom.CSSConstants;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;

import io.dcloud.feature.ad.gdt.ADGdtModule;
import io.dcloud.feature.ad.gdt.HeightUtil;
import io.dcloud.feature.ad.gdt.SemiNativeAdEntry;
import io.dcloud.feature.ad.hw.NativeAdEntry;
import io.dcloud.feature.weex_ad.AdTypeBd;
import io.dcloud.feature.weex_ad.AdTypeGdt;
import io.dcloud.feature.weex_ad.AdTypeKs;
import io.dcloud.feature.weex_ad.AdView;
import io.dcloud.feature.weex_ad.DCWXAd;
import io.dcloud.feature.weex_ad.Height360Util;
import io.dcloud.feature.weex_ad.HeightCsjUtil;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The u-ad component (DCWXAd), AdView and its renderers; the height rules. The screen is 320 px at density 1. */
@RunWith(RobolectricTestRunner.class)
public class WeexAdTest extends HostCase {
    /**
     * Adpid 1 serves gdt ads of type custom, 2 gdt ads of type template, and 3 ks ads with slot
     * 2003.
     */
    private static final String CONFIG = "{\"ret\":0,\"data\":{\"appid\":\"__UNI__A1\",\"adid\":\"D1\",\"uniad\":{\"adpids\":{"
            + "\"1\":{\"_psp_\":\"gdt\",\"gdt\":\"g1\",\"_type_\":\"custom\"},\"2\":{\"_psp_\":\"gdt\",\"gdt\":\"g2\",\"_type_\":\"template\"},"
            + "\"3\":{\"_psp_\":\"ks\",\"ks\":\"2003\"}}}}}";

    @Override
    protected String config() {
        return CONFIG;
    }

    @Test
    public void uAdRendersGdtAndKsFlowAds() throws Exception {
        // Fetches four custom ads and binds the second (index 1), whose title reads "GDT g1 #2".
        // The template and ks ads are each the only ad of their fetch.
        String custom = id(load("1", 4), 1), template = id(load("2", 1), 0), ks = id(load("3", 1), 0);
        host.run("[\"component\",\"u-ad\",\"c\",{\"data\":{\"__id\":" + custom + ",\"provider\":\"gdt\"}}]");
        // The trailing ["dislike"] registers the dislike event for t and k, which the × clicks
        // below report.
        host.run("[\"component\",\"u-ad\",\"t\",{\"data\":{\"__id\":" + template + ",\"provider\":\"gdt\"}},[\"dislike\"]]");
        host.run("[\"component\",\"u-ad\",\"k\",{\"data\":{\"__id\":" + ks + ",\"provider\":\"ks\"}},[\"dislike\"]]");
        host.waitFor(500);

        AdView c = view("c");
        assertTrue(c.mIAdType instanceof AdTypeGdt);
        assertEquals("GDT g1 #2", ((TextView) host.find(c, "tv_listitem_ad_title")).getText().toString());
        // At 320 px width the custom ad's image is 180 px high.
        assertEquals(180, host.find(c, "iv_listitem_image").getLayoutParams().height);
        host.find(c, "gdt_rootWrapper").performClick();
        assertTrue(printed.toString().contains("event c adclicked {}"));

        for (String ref : new String[]{"t", "k"}) {
            // Once rendered, t and k each have a style height above 100.
            Float height = WXBridgeManager.getInstance().getStyleHeight(host.weex.getInstanceId(), ref);
            assertTrue(ref, height != null && height > 100);
            // Measuring the component at 320 px with undefined height gives that same height, so
            // layout agrees with the pushed style.
            host.components.get(ref).measure(320, CSSConstants.UNDEFINED);
            assertEquals(ref, height, host.components.get(ref).getLayoutHeight(), 0);
            withText(view(ref), "×").performClick();
            host.waitFor(50);
            // Clicking × first sets the style height to 0, then fires dislike with an empty detail
            // value; the two printed lines are adjacent.
            assertTrue(ref, printed.toString().contains("style " + ref + " height=0.0\nevent " + ref + " dislike {\"detail\":{\"value\":\"\"}}"));
        }
        assertNotNull(withText(view("t"), "GDT g2 #1"));
        assertTrue(view("k").mIAdType instanceof AdTypeKs);
        tappable(view("k")).performClick();
        assertTrue(printed.toString().contains("event k adclicked {}"));

        // Of the three views, only the gdt template holds a RenderStatusReceiver, and destroying t
        // unregisters it.
        assertEquals(1, renderReceivers());
        host.run("[\"call\",\"t\",\"destroy\"]");
        assertEquals(0, renderReceivers());
    }

    @Test
    public void dataSetBeforeTheViewIsMadeIsBoundWithIt() throws Exception {
        String ks = id(load("3", 1), 0);
        // Creates the component directly with no parent and sets its data before any host view
        // exists.
        DCWXAd ad = new DCWXAd(host.weex, null, new BasicComponentData("early", "u-ad"));
        ad.adData("{\"__id\":" + ks + ",\"provider\":\"ks\"}");
        ad.measure(320, CSSConstants.UNDEFINED);
        // createView binds the data stored earlier, so the ks renderer and the ad's text are there
        // at once.
        ad.createView();
        assertTrue(ad.getHostView().mIAdType instanceof AdTypeKs);
        assertNotNull(withText(ad.getHostView(), "KS feed ad 2003 #1"));
    }

    @Test
    public void otherProvidersRenderTheirEntries() throws Exception {
        // Binds csj, 360 and bd feed and express objects through entry(), plus an hw
        // NativeAdEntry, all at 320 px width.
        bind("cf", entry("csj", new TTFeedAd(host.activity, "c1", 0)));
        bind("ce", entry("csj", new TTNativeExpressAd(host.activity, "c2", 0)));
        bind("qf", entry("360", new ApiSemiNativeActAdapter("q1", 1)));
        bind("qe", entry("360", new TorchExpressAd(host.activity, "q2", 0)));
        bind("h", new NativeAdEntry(new NativeAd("h1", 0), "h1", "9", null));
        bind("b", entry("bd", new ExpressResponse(host.activity, "b1", 0)));
        host.waitFor(800);

        assertEquals("CSJ ad 0 of c1", ((TextView) host.find(view("cf"), "tv_listitem_ad_title")).getText().toString());
        // This csj feed image is 690x388: 320 × 388 / 690 = 179.9, truncated to 179.
        assertEquals(179, host.find(view("cf"), "iv_listitem_image").getLayoutParams().height);
        assertEquals("360 ad 1 of q1", ((TextView) host.find(view("qf"), "tv_listitem_ad_title")).getText().toString());
        // The 360 video is sized 16:9: 320 × 9 / 16 = 180.
        assertEquals(180, host.find(view("qf"), "iv_listitem_video").getLayoutParams().height);
        for (String ref : new String[]{"ce", "qe", "h", "b"}) {
            Float height = WXBridgeManager.getInstance().getStyleHeight(host.weex.getInstanceId(), ref);
            // Each express-style entry renders one child and has a style height above 100.
            assertTrue(ref, height != null && height > 100 && view(ref).getChildCount() == 1);
        }
        tappable(view("h")).performClick();
        withText(view("b"), "×").performClick();
        host.waitFor(50);
        assertTrue(printed.toString().contains("event h adclicked {}"));
        assertTrue(printed.toString().contains("style b height=0.0\nevent b dislike {\"detail\":{\"value\":\"\"}}"));
    }

    @Test
    public void adViewReusesItsRendererAndReleasesGdtForAnotherProvider() throws Exception {
        // A template and a custom gdt entry, each the only ad of its fetch.
        IAdEntry template = gdtEntry(load("2", 1), 0), custom = gdtEntry(load("1", 1), 0);
        // Data "" and "{}" both leave the view without a renderer or children.
        host.run("[\"component\",\"u-ad\",\"a\",{\"data\":\"\"}]");
        host.run("[\"component\",\"u-ad\",\"b\",{\"data\":\"{}\"}]");
        assertTrue(view("b").mIAdType == null && view("b").getChildCount() == 0);
        AdView view = view("a");
        WXComponent component = host.components.get("a");
        assertNull(view.mIAdType);

        // Binding the template entry creates the gdt renderer; the wait lets it render.
        view.renderingBind(template, 320, component);
        host.waitFor(400);
        Object gdt = view.mIAdType;
        View shown = view.getChildAt(0);
        // Binding the same entry again keeps the rendered child.
        view.renderingBind(template, 320, component);
        assertSame(shown, view.getChildAt(0));
        // A custom gdt entry keeps the same gdt renderer object but replaces the shown view.
        view.renderingBind(custom, 320, component);
        assertSame(gdt, view.mIAdType);
        assertNotSame(shown, view.getChildAt(0));
        // An entry with provider "ks" holding a csj TTFeedAd leaves the gdt renderer and its
        // receiver in place.
        view.renderingBind(entry("ks", new TTFeedAd(host.activity, "c1", 0)), 320, component);
        assertSame(gdt, view.mIAdType);
        assertEquals(1, renderReceivers());
        // A csj entry releases the gdt renderer and unregisters its receiver, so the next gdt bind
        // gets a new renderer.
        view.renderingBind(entry("csj", new TTFeedAd(host.activity, "c1", 0)), 320, component);
        assertEquals(0, renderReceivers());
        view.renderingBind(custom, 320, component);
        assertNotSame(gdt, view.mIAdType);
        view.renderingBind(entry("bd", new ExpressResponse(host.activity, "b1", 0)), 320, component);
        assertTrue(view.mIAdType instanceof AdTypeBd);

        // AdView ignores padding: all four sides stay zero.
        view.setPadding(10, 20, 30, 40);
        assertEquals(0, view.getPaddingLeft() + view.getPaddingTop() + view.getPaddingRight() + view.getPaddingBottom());
    }

    @Test
    public void gdtRendererIgnoresBroadcastsOnceUnifiedAndKeepsOneReceiver() throws Exception {
        JSONArray templates = load("2", 2);
        IAdEntry custom = gdtEntry(load("1", 1), 0);
        host.run("[\"component\",\"u-ad\",\"a\",{}]");
        AdView view = view("a");
        WXComponent component = host.components.get("a");
        // Binds the first template, whose render broadcast arrives later.
        view.renderingBind(gdtEntry(templates, 0), 320, component);
        // the express ad's render broadcast arrives after the unified ad took its place
        view.renderingBind(custom, 320, component);
        // After the wait the custom ad's layout is still in place, so the late template broadcast
        // was ignored.
        host.waitFor(400);
        assertNotNull(host.find(view, "gdt_rootWrapper"));
        // Switching back to a template leaves one registered receiver, not one per bind.
        view.renderingBind(gdtEntry(templates, 1), 320, component);
        assertEquals(1, renderReceivers());
    }

    @Test
    public void ksRendererPollsEachNewFeedView() throws Exception {
        JSONArray ks = load("3", 2);
        host.run("[\"component\",\"u-ad\",\"k\",{}]");
        DCWXAd component = (DCWXAd) host.components.get("k");
        // The view stays hidden while the first ks ad is bound and then replaced.
        view("k").setVisibility(View.GONE);
        component.adData("{\"__id\":" + id(ks, 0) + ",\"provider\":\"ks\"}");
        host.waitFor(800);
        component.adData("{\"__id\":" + id(ks, 1) + ",\"provider\":\"ks\"}");
        host.waitFor(100);
        // Once the view is visible, the second ad's feed view is picked up within 300 ms and a
        // height above 100 is pushed.
        view("k").setVisibility(View.VISIBLE);
        host.waitFor(300);
        Float height = WXBridgeManager.getInstance().getStyleHeight(host.weex.getInstanceId(), "k");
        assertTrue(height != null && height > 100);
    }

    @Test
    public void feedModesWithoutALayoutDrawNothing() throws Exception {
        // Show mode 11 for 360 and image mode 16 for csj have no layout, so neither view gets a
        // child.
        bind("q", entry("360", new ApiSemiNativeActAdapter("q", 0) {
            @Override
            public int getShowMode() {
                return 11;
            }
        }));
        bind("c", entry("csj", new TTFeedAd(host.activity, "c", 0) {
            @Override
            public int getImageMode() {
                return 16;
            }
        }));
        assertEquals(0, view("q").getChildCount() + view("c").getChildCount());
    }

    @Test
    public void groupImageAdsBindAShortImageList() throws Exception {
        // The gdt group ad's list is cut to two images and the csj group ad's to one. Binding
        // still fills the text fields.
        bind("g", entry("gdt", new NativeUnifiedADData("g", 2, 0) {
            @Override
            public List<String> getImgList() {
                return super.getImgList().subList(0, 2);
            }
        }));
        bind("c", entry("csj", new TTFeedAd(host.activity, "c", 2) {
            @Override
            public List<TTImage> getImageList() {
                return super.getImageList().subList(0, 1);
            }
        }));
        assertEquals("Ad 3 of slot g", ((TextView) host.find(view("g"), "tv_listitem_ad_desc")).getText().toString());
        assertEquals("CSJ ad 2 of c", ((TextView) host.find(view("c"), "tv_listitem_ad_title")).getText().toString());
    }

    @Test
    public void heightRules() throws Exception {
        JSONArray gdt = load("1", 4);
        android.content.Context ctx = host.activity;
        float[] content = new float[4], top = new float[4];
        for (int i = 0; i < 4; i++) {
            IAdEntry entry = gdtEntry(gdt, i);
            content[i] = HeightUtil.getContentHeight(ctx, entry.getAd(), 320);
            top[i] = HeightUtil.getTopHeight(ctx, entry);
        }
        // patterns 2 (video), 1 (large), 3 (three images), 4 (small)
        assertEquals("[180.0, 180.0, 110.0, 100.0]", java.util.Arrays.toString(content));
        // Small ads have no top bar; every other pattern has 43 px.
        assertEquals("[43.0, 43.0, 43.0, 0.0]", java.util.Arrays.toString(top));
        assertEquals(45, HeightUtil.getBottomHeight(ctx), 0);
        // Even at width 0 the video ad totals 43 + 180 + 45 = 268. An object that is no ad entry
        // gives 0.
        assertEquals(43 + 180 + 45, HeightUtil.getTotalHeight(ctx, gdtEntry(gdt, 0), 0), 0);
        assertEquals(0, HeightUtil.getTotalHeight(ctx, new Object(), 320), 0);

        for (int i = 0; i < 4; i++) {
            TTFeedAd ad = new TTFeedAd(ctx, "c", i);
            content[i] = HeightCsjUtil.getContentHeight(ctx, ad, 320);
            top[i] = HeightCsjUtil.getTopHeight(ctx, ad);
        }
        // modes 3 (690x388 image), 2 (small), 4 (group), 5 (1280x720 video)
        assertEquals("[179.0, 100.0, 110.0, 180.0]", java.util.Arrays.toString(content));
        // Only the small mode has no top bar.
        assertEquals("[43.0, 0.0, 43.0, 43.0]", java.util.Arrays.toString(top));
        assertEquals(45, HeightCsjUtil.getBottomHeight(ctx), 0);

        // 360 content is 16:9 of the width: 320 gives 180 and 400 gives 225.
        assertEquals(180, Height360Util.getContentHeight(ctx, new ApiSemiNativeActAdapter("q", 0), 320), 0);
        assertEquals(225, Height360Util.getContentHeight(ctx, new ApiSemiNativeActAdapter("q", 1), 400), 0);
        // The 360 top bar is 43 px even for a null ad. Each helper's bottom bar is 45 px.
        assertEquals(43, Height360Util.getTopHeight(ctx, null), 0);
        assertEquals(45, Height360Util.getBottomHeight(ctx), 0);
    }

    private JSONArray load(String adpid, int count) throws Exception {
        // Records the callback count so the answer to this getAds is the first callback added
        // after it.
        int before = host.webview.callbacks.size();
        host.run("[\"execute\",\"getAds\",\"cb\",{\"adpid\":\"" + adpid + "\",\"count\":" + count + "}]");
        host.waitFor(300);
        String cb = host.webview.callbacks.get(before);
        // The callback line's JSON starts at its first '{', and its "ads" array holds the ad
        // objects.
        return new org.json.JSONObject(cb.substring(cb.indexOf('{'))).getJSONArray("ads");
    }

    private static String id(JSONArray ads, int i) {
        // __id is the handle that component data and getNativeUnifiedADDataById use to find an ad.
        return String.valueOf(ads.optJSONObject(i).opt("__id"));
    }

    private static IAdEntry gdtEntry(JSONArray ads, int i) {
        // Only meaningful for ads fetched from a gdt adpid, 1 or 2 here.
        return ADGdtModule.getNativeUnifiedADDataById(Integer.valueOf(id(ads, i)));
    }

    private static IAdEntry entry(String provider, Object ad) {
        // Accepts any provider name with any SDK object; the two are not matched, as the ks entry
        // holding a csj ad shows.
        return new SemiNativeAdEntry.Builder().provider(provider).setAd(ad).adpid("s").dcloudAdpid("9").build();
    }

    private void bind(String ref, IAdEntry entry) throws Exception {
        // Creates the component with the dislike event registered, then binds the entry at 320 px
        // width.
        host.run("[\"component\",\"u-ad\",\"" + ref + "\",{},[\"dislike\"]]");
        view(ref).renderingBind(entry, 320, host.components.get(ref));
    }

    private AdView view(String ref) {
        return (AdView) host.components.get(ref).getHostView();
    }

    private static long renderReceivers() {
        // Counts the application's registered receivers that are AdTypeGdt.RenderStatusReceiver
        // instances.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .map(w -> (BroadcastReceiver) w.broadcastReceiver).filter(r -> r instanceof AdTypeGdt.RenderStatusReceiver).count();
    }

    private static TextView withText(View view, String text) {
        // Depth-first: returns the view itself when its text matches exactly, otherwise the first
        // match among its children in order, or null.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
