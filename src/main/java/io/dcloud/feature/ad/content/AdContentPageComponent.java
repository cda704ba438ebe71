/*
 * Hosts a content-page fragment from the com.kwad SDK inside a Weex component's RelativeLayout.
 * Setting the adpid prop checks that the SDK class is present, then fetches the ad config through
 * AdSplashHandler. If this adpid's entry has a _psp_ tag containing "ks", it initializes the SDK
 * and hands the ks slot id to execSuccess. execSuccess loads the content page by reflection,
 * attaches a proxy video listener and swaps the page's fragment into the host view; hide, show and
 * destroy then act on that stored fragment. Errors, the load event and video callbacks all reach
 * the page as Weex events posted through the main-thread handler.
 */
package io.dcloud.feature.ad.content;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.dom.CSSConstants;
import com.taobao.weex.layout.ContentBoxMeasurement;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.utils.WXViewUtils;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.adapter.util.SP;
import io.dcloud.common.util.PdrUtil;
import io.dcloud.common.util.TestUtil;
import io.dcloud.common.util.ThreadPool;
import io.dcloud.feature.ad.AdSplashHandler;
import io.dcloud.feature.ad.R;
import io.dcloud.feature.ad.ks.KSADInitManager;
import io.dcloud.feature.weex.WeexInstanceMgr;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AdContentPageComponent extends WXComponent<RelativeLayout> {
    /**
     * Holds the fragment from the last successful load; it stays null, or is reset to null, when
     * loading or attaching fails, which turns hide, show and destroy into no-ops.
     */
    private Fragment contentFragment;
    /**
     * Bound to the parent's main looper so events raised from the config callback, pool threads or
     * SDK callbacks are delivered on the UI thread.
     */
    private Handler mainHandler;

    public AdContentPageComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
        mainHandler = new Handler(parent.getContext().getMainLooper());
        // An undefined CSS width or height falls back to the screen width or full-screen height,
        // so the page fills the screen unless the style sizes it; defined dimensions are left as
        // measured.
        setContentBoxMeasurement(new ContentBoxMeasurement() {
            @Override
            public void measureInternal(float width, float height, int widthMeasureMode, int heightMeasureMode) {
                if (CSSConstants.isUndefined(width)) {
                    mMeasureWidth = WXViewUtils.getScreenWidth(getInstance().getContext());
                }
                if (CSSConstants.isUndefined(height)) {
                    mMeasureHeight = WXViewUtils.getFullScreenHeight(getInstance().getContext());
                }
            }

            @Override
            public void layoutBefore() {
            }

            @Override
            public void layoutAfter(float width, float height) {

            }
        });
    }


    @WXComponentProp(name = "adpid")
    public void setId(String adpid) {
        try {
            // Probing for the content-page class comes before everything else, so a build without
            // it fires -5050 even when adpid is empty.
            Class.forName("com.kwad.sdk.api.KsContentPage");
        } catch (ClassNotFoundException e) {
            fireEvent(-5050, "当前环境没有快手内容联盟SDK");
            return;
        }
        // An empty adpid stops here without firing any event.
        if (PdrUtil.isEmpty(adpid)) {
            return;
        }
        // With no context, nothing runs and no event fires.
        if (getContext() != null) {
            AdSplashHandler.getInstance().checkConfig(getContext(), "", new AdSplashHandler.CheckConfigListener() {

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    // The config result is keyed by the DCloud adpid; a missing or empty entry for
                    // it gives -5002.
                    JSONObject jsonObj = jsonObject.optJSONObject(adpid);

                    if (jsonObj != null && jsonObj.length() > 0) {
                        // An empty _psp_ tag gives -5003 before any provider is tried.
                        String tag = jsonObj.optString("_psp_");
                        if (TextUtils.isEmpty(tag)) {
                            fireEvent(-5003, getContext().getString(R.string.dcloud_ad_error_message_5003));
                            return;
                        }
                        // This is a substring test, so any tag containing "ks" takes this branch,
                        // while a tag such as "gdt" falls through to -5004.
                        if (tag.contains("ks")) {
                            // The ks slot id arrives as a string and is only parsed to a long
                            // inside execSuccess, so an empty value is rejected here with -5003.
                            String ksadpid = jsonObj.optString("ks");
                            if (PdrUtil.isEmpty(ksadpid)) {
                                fireEvent(-5003, getContext().getString(R.string.dcloud_ad_error_message_5003));
                                return;
                            }
                            // The SDK is initialized before execSuccess asks KsAdSDK for its load
                            // manager.
                            KSADInitManager.getInstance().init(getContext());
                            execSuccess(ksadpid, adpid);
                        } else {
                            fireEvent(-5004, getContext().getString(R.string.dcloud_ad_error_message_5004));
                        }
                    } else {
                        fireEvent(-5002, getContext().getString(R.string.dcloud_ad_error_message_5002));
                    }
                }

                @Override
                public void onFail(int code, String msg, boolean isTip) {
                    // The message is replaced by the localized string only when isTip is set and
                    // the code is -5007; every other failure forwards the code and message
                    // unchanged.
                    if (isTip && code == -5007) {
                        msg = getContext().getString(R.string.dcloud_ad_error_message_5007);
                    }
                    fireEvent(code, msg);
                }
            });
        }
    }

    private void execSuccess(String ksadpid, String dcloudAdpid) {
        // A component destroyed while the config request was pending stops here, before any SDK
        // call.
        if (isDestoryed()) {
            return;
        }
        long ksadpidLong;
        try {
            // A non-numeric slot id, for example "abc", fires -5051 before a scene is built.
            ksadpidLong = Long.parseLong(ksadpid);
        } catch (Exception e) {
            fireEvent(-5051, "广告加载异常，请联系商务解决");
            return;
        }

        KsScene scene = new KsScene.Builder(ksadpidLong).build();
        Fragment contentFragment = null;
        try {
            KsLoadManager manager = KsAdSDK.getLoadManager();
            // A null load manager leaves contentFragment null, and that is reported as -5051
            // below.
            if (manager != null) {
                // loadContentPage is called through reflection rather than directly on the
                // manager.
                Method method = KsLoadManager.class.getDeclaredMethod("loadContentPage", KsScene.class);
                Object ksObj = method.invoke(manager, scene);
                if (ksObj != null) {
                    Class ks = ksObj.getClass();

                    // The listener interface is resolved by name, and a dynamic proxy implementing
                    // it sends every callback to ContentListener.
                    Class cs = Class.forName("com.kwad.sdk.api.KsContentPage$VideoListener");
                    Object proxyObject = Proxy.newProxyInstance(ksObj.getClass().getClassLoader(), new Class[]{cs},
                            new ContentListener());

                    // setVideoListener is looked up on the runtime class of the loaded page and
                    // made accessible before it is invoked.
                    Method contentmethod = ks.getDeclaredMethod("setVideoListener", cs);
                    contentmethod.setAccessible(true);
                    contentmethod.invoke(ksObj, proxyObject);

                    // getFragment is looked up among the declared methods of the runtime class's
                    // superclass, not the class itself. Any missing method or failed cast lands in
                    // the catch and fires -5051.
                    Method getFragment = ks.getSuperclass().getDeclaredMethod("getFragment");
                    contentFragment = (Fragment) getFragment.invoke(ksObj);
                }
            }
        } catch (Exception e) {
            fireEvent(-5051, "广告加载异常，请稍后重试");
            return;
        }
        if (contentFragment == null) {
            fireEvent(-5051, "广告加载异常，请稍后重试");
            return;
        } else {
            // The fragment is stored before it is attached so that the catch below can clear it
            // again.
            this.contentFragment = contentFragment;
        }

        try {
            // The cast needs the Weex context to be a FragmentActivity; a ClassCastException here
            // falls into the catch.
            FragmentActivity fragmentActivity = ((FragmentActivity) getContext());
            FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();

            //动态创建fragment
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            //添加到fragment容器中，替换之前加载的页面
            transaction.replace(getHostView().getId(), contentFragment);
            // replace targets the host view's generated id, so the fragment lands in this
            // component's layout. commitAllowingStateLoss lets the commit go through even after
            // the activity has saved its state.
            transaction.commitAllowingStateLoss();

            // Statistics go to a pool thread. It reads the stored ad id and resolves the app id
            // through the webview, leaving it empty when there is no webview or app, then commits
            // with event code 40, the ks app key, the ks slot id and the DCloud adpid.
            ThreadPool.self().addThreadTask(new Runnable() {
                @Override
                public void run() {

                    String dcloudAppid = SP.getBundleData("_adio.dcloud.feature.ad.dcloud.ADHandler", "adid");
                    IApp iApp = null;
                    IWebview webView = WeexInstanceMgr.self().findWebview(getInstance());
                    String appid = "";
                    if(webView != null) {
                        iApp = webView.obtainApp();
                        if (iApp != null) {
                            appid = iApp.obtainAppId();
                        }
                    }
                    // 40 is the same event code that DrawCSJ sends from onAdShow.
                    TestUtil.PointTime.commitTid(getContext(), appid, "112", dcloudAppid,
                            40, KSADInitManager.getInstance().getAppKey(), ksadpid, dcloudAdpid, null);
                }
            });

            // "load" is posted once the transaction is committed, which can be before the fragment
            // is actually on screen.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    fireEvent("load");
                }
            });
        } catch (Exception e) {
            // Not attached: hide and show have nothing to act on.
            this.contentFragment = null;
            fireEvent(-5051, "广告加载异常，请稍后重试");
        }

    }

    @Override
    public void destroy() {
        // The fragment is removed from the activity before Weex tears down the host; this is
        // skipped when no fragment was attached.
        if (contentFragment != null) {
            ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction().remove(contentFragment).commitAllowingStateLoss();
        }
        super.destroy();
    }

    @Override
    protected RelativeLayout initComponentHostView(Context context) {
        RelativeLayout layout = new RelativeLayout(context);
        // A generated id gives the host view the container id that the fragment transaction in
        // execSuccess needs.
        layout.setId(View.generateViewId());
        return layout;
    }

    /**
     * Wraps the code and message as detail and posts an "error" event on the main thread; for
     * example, code -5051 arrives as detail.code -5051 with its message.
     */
    private void fireEvent(int code, String message) {
        final Map error = new HashMap();
        Map json = new HashMap();
        json.put("code", code);
        json.put("message", message);
        error.put("detail", json);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                fireEvent("error", error);
            }
        });
    }

    @JSMethod
    public void hide() {
        // Does nothing until a fragment is attached. It hides the fragment without removing it, so
        // show can bring it back.
        if (contentFragment != null) {
            FragmentActivity fragmentActivity = ((FragmentActivity) getContext());
            FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.hide(contentFragment);
            transaction.commitAllowingStateLoss();

        }
    }

    @JSMethod
    public void show() {
        if (contentFragment != null) {
            FragmentActivity fragmentActivity = ((FragmentActivity) getContext());
            FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.show(contentFragment);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * The proxy's invocation handler for the content page's video listener, turning each
     * recognized callback into a Weex event.
     */
    private class ContentListener implements InvocationHandler {

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String methodName = method.getName();
            final Map<String, Object> eventData = new HashMap<>();
            Map result = new HashMap();
            try {

                String id = "";
                int type = 0;
                long duration = 0L;

                // A call with no arguments passes a null args array to invoke, so
                // args.length throws before the switch is reached.
                if (args.length > 0) {
                    // Fields are read by name from the first argument's own declared fields only:
                    // materialType, id and videoDuration. Any that are absent keep the defaults
                    // "", 0 and 0.
                    Object photo = args[0];
                    Field[] filedArray = photo.getClass().getDeclaredFields();
                    if (filedArray != null) {
                        for (Field field : filedArray) {
                            field.setAccessible(true);
                            if (field.getName().equals("materialType")) {
                                type = field.getInt(photo);
                            } else if (field.getName().equals("id")) {
                                id = String.valueOf(field.get(photo));
                            } else if (field.getName().equals("videoDuration")) {
                                duration = field.getLong(photo);
                            }
                        }
                    }
                }

                result.put("id", id);
                result.put("type", type);
                result.put("duration", duration);
                eventData.put("detail", result);
            } catch (Exception e) {
            }
            // Five callbacks map to start, error, pause, resume and complete; any other method
            // name fires nothing.
            switch (methodName) {
                case "onVideoPlayStart":
                    event("start", eventData);
                    break;
                case "onVideoPlayError":
                    String code = "";
                    String message = "";
                    // The second and third arguments become the code and message, added to the
                    // same map that holds id, type and duration. For example, arguments (photo,
                    // 1001, "timeout") give code "1001" and message "timeout".
                    if (args.length > 1) {
                        code = String.valueOf(args[1]);
                    }
                    if (args.length > 2) {
                        message = String.valueOf(args[2]);
                    }

                    result.put("code", code);
                    result.put("message", message);
                    // detail is attached again here, so an error event carries it even when field
                    // reading failed.
                    eventData.put("detail", result);
                    event("error", eventData);
                    break;
                case "onVideoPlayPaused":
                    event("pause", eventData);
                    break;
                case "onVideoPlayResume":
                    event("resume", eventData);
                    break;
                case "onVideoPlayCompleted":
                    event("complete", eventData);
                    break;

            }
            return null;
        }

        private void event(final String event, final Map<String, Object> result) {
            // Posts through the main handler, because the SDK may invoke the listener off the UI
            // thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    fireEvent(event, result);
                }
            });
        }
    }
}
