// Stand-in for the hybrid-app host's ad helper: the cached ad configuration (uniad.adpids), the
// app's ad keys from its manifest meta-data, show counts, splash order and the app's icon / name.
package io.dcloud.feature.gg;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.adapter.util.SP;
import io.dcloud.common.core.HostRuntime;
import io.dcloud.feature.gg.dcloud.ADHandler;
import io.dcloud.feature.gg.dcloud.mgr.InterstitialSplashAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdSplashUtil {

    /** Settings file of the show counts (key "<adpid>_<provider>"). */
    public static final String SHOW_COUNT_FILE = "ADShowCount";

    private AdSplashUtil() {
    }

    private static JSONObject cachedUniad() {
        String text = SP.getsBundleData(ADHandler.AD_FILE, "uniad");
        if (text == null || text.length() == 0) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    /** The cached configuration's "adpids" object, or null when nothing (usable) is cached. */
    public static JSONObject getUniad() {
        JSONObject uniad = cachedUniad();
        return uniad != null ? uniad.optJSONObject("adpids") : null;
    }

    /** The configuration of one adpid as JSON text, or null. */
    public static String getAdpId(IApp app, String adpid) {
        JSONObject adpids = getUniad();
        if (adpids == null || adpid == null) {
            return null;
        }
        JSONObject config = adpids.optJSONObject(adpid);
        return config != null ? config.toString() : null;
    }

    /** The order stays as given (weights and show counts are not applied here). */
    public static List<String> reorderList(List<String> order, String adpid, JSONObject weights,
                                           JSONObject maxCounts, boolean splash) {
        return order;
    }

    /** The app id of a provider: meta-data metaName, or "UNIAD_<PROVIDER>_APPID" when empty; "" if absent. */
    public static String getAppKey(String metaName, String provider) {
        String name = isEmpty(metaName) ? "UNIAD_" + upper(provider) + "_APPID" : metaName;
        String value = metaData(name);
        return value != null ? value : "";
    }

    /** The app key of a provider: meta-data metaName, or "UNIAD_<PROVIDER>_APPKEY" when empty; "" if absent. */
    public static String getAppKey2(String metaName, String provider) {
        String name = isEmpty(metaName) ? "UNIAD_" + upper(provider) + "_APPKEY" : metaName;
        String value = metaData(name);
        return value != null ? value : "";
    }

    /**
     * A splash setting: the manifest meta-data metaName, else the value of key in the cached
     * configuration's "splash" object; null when neither has it.
     */
    public static String getSplashAdpId(String key, String metaName) {
        String value = metaData(metaName);
        if (value != null) {
            return value;
        }
        JSONObject uniad = cachedUniad();
        JSONObject splash = uniad != null ? uniad.optJSONObject("splash") : null;
        if (splash != null && splash.has(key)) {
            return splash.optString(key);
        }
        return null;
    }

    /** Counts one show of the provider's ad for the adpid. */
    public static synchronized void saveADShowCount(String adpid, String provider) {
        String key = adpid + "_" + provider;
        int count = 0;
        try {
            count = Integer.parseInt(SP.getBundleData(SHOW_COUNT_FILE, key));
        } catch (Exception e) {
        }
        SP.setBundleData(SHOW_COUNT_FILE, key, String.valueOf(count + 1));
    }

    public static boolean isShowingInterstitialAd() {
        return InterstitialSplashAd.isShowing();
    }

    /** The default splash provider order (a new list each call). */
    public static List<String> getAdOrder() {
        return new ArrayList<>(Arrays.asList("gdt", "ks"));
    }

    public static Drawable getApplicationIcon(Context context) {
        return context.getApplicationInfo().loadIcon(context.getPackageManager());
    }

    public static String getApplicationName(Context context) {
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        return label != null ? label.toString() : context.getPackageName();
    }

    private static String metaData(String name) {
        Context context = HostRuntime.context();
        if (context == null || isEmpty(name)) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta == null || !meta.containsKey(name)) {
                return null;
            }
            Object value = meta.get(name);
            return value != null ? String.valueOf(value) : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    private static String upper(String s) {
        return s == null ? "" : s.toUpperCase(Locale.ENGLISH);
    }
}
