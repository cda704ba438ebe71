/*
 * Stands up, under Robolectric, the objects the runtime builds around the ad feature and drives
 * them from a text script. The constructor first clears stored settings and the static per-app
 * manager map, so a host starts with nothing left by an earlier one. It then builds the activity,
 * app, webview, frame and feature manager in that order, since each takes the ones before it. run
 * expands ${cb.N} references against the webview's recorded callbacks, parses the line as JSON and
 * dispatches on its first item. waitFor advances the background threads and the main looper so
 * asynchronous answers appear.
 */
package io.dcloud.feature.ad;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.component.WXComponent;

import io.dcloud.WebAppActivity;
import io.dcloud.common.DHInterface.IMgr;
import io.dcloud.common.adapter.util.SP;
import io.dcloud.common.core.FeatureMgr;
import io.dcloud.common.core.HostApp;
import io.dcloud.common.core.ui.HostFrameView;
import io.dcloud.common.core.ui.HostWebview;
import io.dcloud.common.util.ThreadPool;
import io.dcloud.feature.gg.dcloud.ADBaseHandler;
import io.dcloud.feature.gg.dcloud.mgr.SplashAdManager;
import io.dcloud.feature.weex.WeexInstanceMgr;
import io.dcloud.feature.weex_ad.DCWXAdPlugin;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

/**
 * The host around the feature, as the runtime starts it: a WebAppActivity with its app, webview,
 * frame and feature manager, the "ad" feature made by the manager, and the Weex plug-in. run()
 * takes one script line (a JSON array) and prints what the feature answers.
 */
public class AdHost {
    /**
     * Every command passes this app id to the feature, and the tests expect it in printed reports.
     */
    public static final String APPID = "__UNI__A1";
    /** ${cb.N}: ad N of the last {ads:[...]} that callback cb answered, as JSON. */
    private static final Pattern AD_REF = Pattern.compile("\\$\\{([^.}]+)\\.(\\d+)\\}");

    public final WebAppActivity activity;
    public final HostWebview webview;
    public final HostFrameView frame;
    public final FeatureMgr featureMgr;
    public final AdFlowFeatureImpl feature;
    public final WXSDKInstance weex;
    /**
     * Components made by the "component" command, keyed by the ref the script gives, so "call" can
     * find them again.
     */
    public final Map<String, WXComponent> components = new HashMap<>();

    public AdHost() {
        SP.clearAll();
        AdFlowFeatureImpl.getmAdFlowMgrMapMs().clear();
        activity = Robolectric.buildActivity(WebAppActivity.class).setup().get();
        HostApp app = new HostApp(activity, APPID, "Song");
        webview = new HostWebview(activity, app);
        featureMgr = new FeatureMgr(activity);
        frame = new HostFrameView(app, webview, featureMgr);
        // The feature is made by the manager from its class name, not with new.
        feature = (AdFlowFeatureImpl) featureMgr.loadFeature("ad", AdFlowFeatureImpl.class.getName());
        DCWXAdPlugin.initPlugin(activity);
        weex = new WXSDKInstance(activity);
        WeexInstanceMgr.self().bindWebview(weex, webview);
    }

    /** One script line; blank and '#' lines are skipped. Returns what the line printed, if anything. */
    public Object run(String line) throws Exception {
        if (line.trim().isEmpty() || line.trim().startsWith("#")) {
            return null;
        }
        // References are replaced before the line is printed and parsed, so the echoed line shows
        // the ad JSON that is actually sent.
        line = expand(line);
        System.out.println("> " + line);
        JSONArray cmd = new JSONArray(line);
        String what = cmd.getString(0);
        Object result = null;
        switch (what) {
            case "execute":
                // Every item after the action is passed as a string: JSON objects as their text
                // and null as null, e.g. ["execute","showContentPage",{"adpid":"1"},"cb"] passes
                // {"adpid":"1"} and cb.
                result = feature.execute(webview, cmd.getString(1), strings(cmd, 2));
                break;
            case "feature":
                result = doForFeature(cmd.getString(1), cmd);
                break;
            case "dispose":
                // A JSON null disposes with a null app id; any other value is passed as the id.
                feature.dispose(cmd.isNull(1) ? null : cmd.getString(1));
                break;
            case "component":
                component(cmd);
                break;
            case "call":
                WXComponent c = components.get(cmd.getString(1));
                // destroy goes to the component directly; any other name is invoked through the
                // Weex engine with the rest of the line as string arguments.
                if ("destroy".equals(cmd.getString(2))) {
                    c.destroy();
                } else {
                    result = WXSDKEngine.invokeMethod(c, cmd.getString(2), (Object[]) strings(cmd, 3));
                }
                break;
            case "splash":
                // The handler class is named in the script and needs a public no-argument
                // constructor; the third item is the splash options object.
                ADBaseHandler handler = (ADBaseHandler) Class.forName(cmd.getString(1)).newInstance();
                SplashAdManager.getInstance().pullSplash("1", APPID, activity,
                        new LinkedList<>(Arrays.asList(handler)), 2, cmd.getJSONObject(2));
                SplashAdManager.getInstance().showSplash();
                break;
            case "setting":
                // Tests use this to swap system properties such as the configuration URL.
                System.setProperty(cmd.getString(1), cmd.getString(2));
                break;
            case "wait":
                waitFor(cmd.getLong(1));
                break;
            case "click":
                // The search covers the whole window from the decor view, and a name that matches
                // nothing fails the script.
                View view = find(activity.getWindow().getDecorView(), cmd.getString(1));
                if (view == null) {
                    throw new IllegalStateException("no view " + cmd.getString(1));
                }
                view.performClick();
                break;
            case "screenshot":
                screenshot(cmd.getString(1));
                break;
            default:
                throw new IllegalArgumentException("unknown command " + what);
        }
        // Only commands that answer something print a return line, tagged with the line's second
        // item.
        if (result != null) {
            System.out.println("return " + cmd.getString(1) + " " + result);
        }
        return result;
    }

    private Object doForFeature(String action, JSONArray cmd) throws Exception {
        switch (action) {
            case "getNativeBitmap":
                // getNativeBitmap takes the app id and the third item, both as strings.
                return feature.doForFeature(action, new String[]{APPID, cmd.getString(2)});
            case "showInters":
                // showInters gets a null third argument, the third item as a string and the fourth
                // as an int.
                return feature.doForFeature(action, new Object[]{APPID, activity, null, cmd.getString(2), cmd.getInt(3)});
            case "getDrawAd":
                // getDrawAd goes through the feature manager's event 10, not straight to the
                // feature, with the webview, the feature name, the action and the frame paired
                // with its argument.
                return featureMgr.processEvent(IMgr.MgrType.FeatureMgr, 10,
                        new Object[]{webview, "ad", action, new Object[]{frame, cmd.getString(2)}});
            default:
                // Any other action gets only the app id and the activity.
                return feature.doForFeature(action, new Object[]{APPID, activity});
        }
    }

    private void component(JSONArray cmd) {
        Map<String, Object> props = new HashMap<>();
        JSONObject json = cmd.optJSONObject(3);
        if (json != null) {
            // Nested objects and arrays are passed as their JSON text, and plain values are passed
            // as they are.
            for (String key : (Iterable<String>) json::keys) {
                Object value = json.opt(key);
                props.put(key, value instanceof JSONObject || value instanceof JSONArray ? value.toString() : value);
            }
        }
        List<String> events = new ArrayList<>();
        JSONArray names = cmd.optJSONArray(4);
        // A missing event list leaves the component with no events.
        for (int i = 0; names != null && i < names.length(); i++) {
            events.add(names.optString(i));
        }
        WXComponent c = WXSDKEngine.createComponent(cmd.optString(1), weex, cmd.optString(2), props, events);
        components.put(cmd.optString(2), c);
        // The host view is added at full width with wrapped height, so it is laid out and can be
        // found, clicked and drawn.
        activity.addContentView(c.getHostView(), new ViewGroup.LayoutParams(-1, -2));
    }

    private String expand(String line) throws Exception {
        Matcher m = AD_REF.matcher(line);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String ad = "null";
            // Every OK callback for that id is visited and the last one wins, e.g. ${cb.0} after
            // "callback cb OK ... {"ads":[a,b]}" gives a. With no OK callback the reference
            // becomes null.
            for (String cb : webview.callbacks) {
                if (cb.startsWith("callback " + m.group(1) + " OK")) {
                    ad = new JSONObject(cb.substring(cb.indexOf('{'))).getJSONArray("ads")
                            .getJSONObject(Integer.parseInt(m.group(2))).toString();
                }
            }
            // quoteReplacement keeps any $ or \ in the ad JSON from being read as a group
            // reference.
            m.appendReplacement(out, Matcher.quoteReplacement(ad));
        }
        return m.appendTail(out).toString();
    }

    /** Lets background tasks finish and the main looper run ms forward, in 50 ms steps. */
    public void waitFor(long ms) {
        // Each step first waits for the thread pool to go idle, then idles the looper for up to 50
        // ms, so work posted by a background task runs in the same step. For example, 120 gives
        // steps of 50, 50 and 20, and 100 gives 50, 50 and a 0 step.
        for (long t = 0; t <= ms; t += 50) {
            ThreadPool.self().awaitIdle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, ms - t)));
        }
        // A last pass runs whatever the final step left queued, without moving the clock.
        ThreadPool.self().awaitIdle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view whose resource id name or content description is the given name. */
    public View find(View view, String name) {
        // Ids without a resource name never match. A null content description is compared as the
        // text "null".
        if (view.getId() != View.NO_ID && name.equals(resourceName(view.getId()))
                || name.equals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // The search is depth first in child order, so the first match found wins.
                View found = find(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private String resourceName(int id) {
        try {
            return activity.getResources().getResourceEntryName(id);
        } catch (Exception e) {
            return null;
        }
    }

    private void screenshot(String path) throws Exception {
        View decor = activity.getWindow().getDecorView();
        int w = activity.getResources().getDisplayMetrics().widthPixels;
        int h = activity.getResources().getDisplayMetrics().heightPixels;
        // The decor is measured and laid out at exactly the screen size first, so it has a size to
        // draw at even if nothing has laid it out yet.
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static String[] strings(JSONArray cmd, int from) {
        List<String> args = new ArrayList<>();
        for (int i = from; i < cmd.length(); i++) {
            // Numbers and objects become their text through String.valueOf, and JSON null stays
            // null.
            args.add(cmd.isNull(i) ? null : String.valueOf(cmd.opt(i)));
        }
        return args.toArray(new String[0]);
    }
}
