// Stand-in for the hybrid-app host's ad configuration handler: pulls the ad configuration from the
// URL in the system property "uniad.config.url" (file: or http:; the encoded hosts are ignored),
// and keeps the splash flags.
package io.dcloud.feature.gg.dcloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.dcloud.common.adapter.util.SP;
import io.dcloud.common.core.HostRuntime;
import io.dcloud.common.util.ThreadPool;
import io.dcloud.common.util.hostpicker.HostPicker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ADHandler {

    /** Settings file of the pulled configuration values (appid, adid, uniad ...). */
    public static final String AD_FILE = "_adio.dcloud.feature.ad.dcloud.ADHandler";
    /** The setting (Java system property) that names the configuration URL. */
    public static final String CONFIG_URL_PROPERTY = "uniad.config.url";
    /** Settings file of the splash flags. */
    public static final String FLAG_FILE = "AdConfig";

    /** Keeps the app id and ad id of a configuration answer (data.appid, data.adid). */
    public static class ADReceiver implements IADReceiver {
        private final Context mContext;

        public ADReceiver(Context context) {
            mContext = context;
            HostRuntime.init(context);
        }

        @Override
        public void onReceiver(JSONObject response) {
            JSONObject data = response != null ? response.optJSONObject("data") : null;
            if (data == null) {
                return;
            }
            if (data.has("appid")) {
                SP.setBundleData(mContext, AD_FILE, "appid", data.optString("appid"));
            }
            if (data.has("adid")) {
                SP.setBundleData(mContext, AD_FILE, "adid", data.optString("adid"));
            }
        }

        @Override
        public void onError(String code, String message) {
        }
    }

    /**
     * Reads the configuration on a background thread; answers on the main looper: adReceiver and
     * then receiver get the JSON; an HTTP status other than 200 gives onError(status, status); no
     * setting, an I/O error or a body that is not JSON gives onError("-1", message).
     */
    public static void pull(Context context, String appid, boolean isSplash, List<HostPicker.Host> hosts,
                            final ADReceiver adReceiver, final IADReceiver receiver) {
        HostRuntime.init(context);
        final String url = System.getProperty(CONFIG_URL_PROPERTY);
        ThreadPool.self().addThreadTask(new Runnable() {
            @Override
            public void run() {
                if (url == null || url.trim().length() == 0) {
                    postError(receiver, "-1", "no ad configuration url (setting " + CONFIG_URL_PROPERTY + ")");
                    return;
                }
                try {
                    URLConnection connection = new URL(url.trim()).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    if (connection instanceof HttpURLConnection) {
                        int status = ((HttpURLConnection) connection).getResponseCode();
                        if (status != 200) {
                            ((HttpURLConnection) connection).disconnect();
                            postError(receiver, String.valueOf(status), String.valueOf(status));
                            return;
                        }
                    }
                    String body;
                    try (InputStream in = connection.getInputStream()) {
                        body = readAll(in);
                    }
                    final JSONObject json = new JSONObject(body);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (adReceiver != null) {
                                adReceiver.onReceiver(json);
                            }
                            if (receiver != null) {
                                receiver.onReceiver(json);
                            }
                        }
                    });
                } catch (IOException | JSONException e) {
                    postError(receiver, "-1", e.getMessage() != null ? e.getMessage() : e.toString());
                }
            }
        });
    }

    private static void postError(final IADReceiver receiver, final String code, final String message) {
        if (receiver == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                receiver.onError(code, message);
            }
        });
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), "UTF-8");
    }

    /** A value of the pulled configuration (appid, adid ...). */
    public static String get(String key) {
        return SP.getBundleData(AD_FILE, key);
    }

    /** There is no ad server here: answers {"pap": 1} or {"pap": 0} from the value given. */
    public static void setSplashAd(Context context, final boolean enable, final IADReceiver receiver) {
        HostRuntime.init(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject response = new JSONObject();
                try {
                    response.put("pap", enable ? 1 : 0);
                } catch (JSONException e) {
                }
                receiver.onReceiver(response);
            }
        });
    }

    /** Stores the splash state "1" or "0" that papEnable returns. */
    public static void handleSplashAdEnable(Context context, boolean enable) {
        SP.setsBundleData(context, FLAG_FILE, "pap", enable ? "1" : "0");
    }

    /** The stored splash state; before any is stored "1" when SplashAdIsEnable, else "0". */
    public static String papEnable(Context context) {
        String pap = SP.getsBundleData(context, FLAG_FILE, "pap");
        if (pap == null) {
            return SplashAdIsEnable(context) ? "1" : "0";
        }
        return pap;
    }

    /** True unless the app turned splash ads off (SplashAdEnable stored as "false"). */
    public static boolean SplashAdIsEnable(Context context) {
        return !"false".equals(SP.getsBundleData(context, FLAG_FILE, "SplashAdEnable"));
    }
}
