// Stand-in for the hybrid-app host's settings store: string values kept in memory per
// (file, key); every overload shares the one store.
package io.dcloud.common.adapter.util;

import android.content.Context;

import io.dcloud.common.core.HostRuntime;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SP {

    private static final Map<String, String> sStore = new ConcurrentHashMap<>();

    private SP() {
    }

    private static String key(String file, String key) {
        return file + "\u0000" + key;
    }

    private static String get(String file, String key) {
        if (file == null || key == null) {
            return null;
        }
        return sStore.get(key(file, key));
    }

    private static void set(String file, String key, String value) {
        if (file == null || key == null) {
            return;
        }
        if (value == null) {
            sStore.remove(key(file, key));
        } else {
            sStore.put(key(file, key), value);
        }
    }

    public static String getBundleData(String file, String key) {
        return get(file, key);
    }

    public static String getBundleData(Context context, String file, String key) {
        HostRuntime.init(context);
        return get(file, key);
    }

    public static void setBundleData(String file, String key, String value) {
        set(file, key, value);
    }

    public static void setBundleData(Context context, String file, String key, String value) {
        HostRuntime.init(context);
        set(file, key, value);
    }

    public static String getsBundleData(String file, String key) {
        return get(file, key);
    }

    public static String getsBundleData(Context context, String file, String key) {
        HostRuntime.init(context);
        return get(file, key);
    }

    public static void setsBundleData(String file, String key, String value) {
        set(file, key, value);
    }

    public static void setsBundleData(Context context, String file, String key, String value) {
        HostRuntime.init(context);
        set(file, key, value);
    }

    /** Forgets every value (for the host: a fresh app start). */
    public static void clearAll() {
        sStore.clear();
    }
}
