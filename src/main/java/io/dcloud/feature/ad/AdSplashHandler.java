/*
 * Fetches the ad configuration that splash ads need, through a process-wide singleton. checkConfig
 * answers at once from the cached uniad when it is non-empty. Otherwise it queues the listener and
 * starts a network pull only if none is in flight. The pull ends in onReceiver or onError; either
 * clears the in-flight flag and notifies and removes every queued listener. A usable response is
 * also stored through SP.
 */
package io.dcloud.feature.ad;

import android.content.Context;

import io.dcloud.common.adapter.util.SP;
import io.dcloud.common.util.hostpicker.HostPicker;
import io.dcloud.feature.gg.AdSplashUtil;
import io.dcloud.feature.gg.dcloud.ADHandler;
import io.dcloud.feature.gg.dcloud.IADReceiver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class AdSplashHandler implements IADReceiver {
    private static AdSplashHandler handler;
    /**
     * True while a pull is in flight; both outcome callbacks reset it.
     */
    private AtomicBoolean isPullSplash = new AtomicBoolean(false);
    /**
     * A concurrent queue, because callers add listeners while the pull callbacks drain it.
     */
    private Queue<CheckConfigListener> listeners = new ConcurrentLinkedQueue<>();


    private AdSplashHandler() {

    }


    public static AdSplashHandler getInstance() {
        // Double-checked creation under the class lock, so concurrent first calls share one
        // instance.
        if (handler == null) {
            synchronized (AdSplashHandler.class) {
                if (handler == null) {
                    handler = new AdSplashHandler();
                    return handler;
                }
            }
        }
        return handler;
    }


    /**
     * Hosts handed to the pull, one for each priority: first, normal and backup. The host strings
     * are used exactly as given.
     */
    List<HostPicker.Host> mThirdConfigHosts = new ArrayList<HostPicker.Host>() {{
        HostPicker.Host firstHost = new HostPicker.Host("YHx8eHsyJydpazkmbGtkZ31sJmZtfCZrZidpbH5tenwnfGBhemxLZ2ZuYW8=", HostPicker.Host.PriorityEnum.FIRST);
        add(firstHost);
        HostPicker.Host normalHost = new HostPicker.Host("YHx8eHsyJydpazombGtkZ31sJmZtfCZrZidpbH5tenwnfGBhemxLZ2ZuYW8=", HostPicker.Host.PriorityEnum.NORMAL);
        add(normalHost);
        HostPicker.Host backupHost = new HostPicker.Host("YHx8eHsyJydpbjxqO24+PCUxbG45JTxqamwlMT45PSU9OmwxbGw7aztubGomant4aXh4JmtnZSdgfHx4J2lr", HostPicker.Host.PriorityEnum.BACKUP);
        add(backupHost);
    }};

    public void checkConfig(Context context, String appid, CheckConfigListener listener) {
        JSONObject uni = AdSplashUtil.getUniad();
        // A cached uniad with any key skips the network and returns the whole uniad object, while
        // onReceiver returns only its adpids object. A null or {} cache queues the listener.
        if (uni != null && uni.length() != 0) {
            listener.onSuccess(uni);
        } else {
            listeners.add(listener);
            // Set before the pull starts, in one step with the check, so a checkConfig arriving
            // meanwhile queues instead of starting a second request.
            if (isPullSplash.compareAndSet(false, true)) {
                pulls(context, appid);
            }
        }
    }

    private void pulls(Context context, String appid) {
        ADHandler.pull(context, appid, false, mThirdConfigHosts, new ADHandler.ADReceiver(context), this);
    }


    @Override
    public void onReceiver(JSONObject response) {
        // Cleared before any listener runs, so any checkConfig from this point on can start a new
        // pull.
        isPullSplash.set(false);
        JSONObject data = response.optJSONObject("data");
        // Succeeds only when data.uniad and its adpids are both non-empty objects. Any other shape
        // fails every queued listener with -5007 and error true.
        if (data != null && data.has("uniad")) {
            JSONObject uni = data.optJSONObject("uniad");
            if (uni != null && uni.length() > 0) {
                JSONObject adpid = uni.optJSONObject("adpids");
                if (adpid != null && adpid.length() > 0) {
                    Iterator<CheckConfigListener> iterator = listeners.iterator();
                    while (iterator.hasNext()) {
                        CheckConfigListener next = iterator.next();
                        next.onSuccess(adpid);
                        // Each listener is removed after it is notified, so it is served once per
                        // pull.
                        iterator.remove();
                    }
                    // After the listeners are notified, the uniad text is stored under both the
                    // "uniad" and "cgk" keys.
                    SP.setsBundleData("_adio.dcloud.feature.ad.dcloud.ADHandler", "uniad", data.optString("uniad"));
                    SP.setsBundleData("_adio.dcloud.feature.ad.dcloud.ADHandler", "cgk", data.optString("uniad"));
                } else {
                    Iterator<CheckConfigListener> iterator = listeners.iterator();
                    while (iterator.hasNext()) {
                        CheckConfigListener next = iterator.next();
                        next.onFail(-5007, "", true);
                        iterator.remove();
                    }
                }
            } else {
                Iterator<CheckConfigListener> iterator = listeners.iterator();
                while (iterator.hasNext()) {
                    CheckConfigListener next = iterator.next();
                    next.onFail(-5007, "", true);
                    iterator.remove();
                }
            }
        } else {
            Iterator<CheckConfigListener> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                CheckConfigListener next = iterator.next();
                next.onFail(-5007, "", true);
                iterator.remove();
            }
        }
    }

    @Override
    public void onError(String code, String message) {
        isPullSplash.set(false);
        // -1 means the message did not parse as a number.
        int responseCode = -1;
        try {
            responseCode = Integer.parseInt(message);
        } catch (Exception e) {
        }
        Iterator<CheckConfigListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            CheckConfigListener next = iterator.next();
            // A numeric message is prefixed: "404" becomes "http:404". Any other message is passed
            // through as is. error false marks this as a request failure, unlike the bad-response
            // path in onReceiver.
            next.onFail(-5007, (responseCode != -1 ? "http:" + message : message), false);
            iterator.remove();
        }

    }

    public interface CheckConfigListener {

        void onSuccess(JSONObject object);

        void onFail(int code, String message, boolean error);

    }
}
