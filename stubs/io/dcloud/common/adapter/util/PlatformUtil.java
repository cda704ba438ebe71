// Stand-in for the hybrid-app host's platform helper: reflection calls by class name (null when
// the class or method is absent) and streams of app files (assets or absolute paths).
package io.dcloud.common.adapter.util;

import android.content.Context;

import io.dcloud.common.core.HostRuntime;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

public final class PlatformUtil {

    private PlatformUtil() {
    }

    /**
     * Calls className.methodName(paramTypes) on instance (null for a static method). Returns the
     * method's result, or null when the class or method is missing or the call throws.
     */
    public static Object invokeMethod(String className, String methodName, Object instance,
                                      Class[] paramTypes, Object[] args) {
        try {
            Class<?> clazz = Class.forName(className);
            Class<?>[] types = paramTypes != null ? paramTypes : new Class<?>[0];
            Method method;
            try {
                method = clazz.getMethod(methodName, types);
            } catch (NoSuchMethodException e) {
                method = clazz.getDeclaredMethod(methodName, types);
                method.setAccessible(true);
            }
            return method.invoke(instance, args != null ? args : new Object[0]);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Opens a file of the app: an existing absolute path from the file system, anything else
     * (optionally prefixed "file:///android_asset/" or "assets/") from the app's assets.
     * type is the host's resource kind (0: app resources). Returns null when it cannot be opened.
     */
    public static InputStream getInputStream(String path, int type) {
        if (path == null || path.length() == 0) {
            return null;
        }
        try {
            if (path.startsWith("/") && new File(path).isFile()) {
                return new FileInputStream(path);
            }
            Context context = HostRuntime.context();
            if (context == null) {
                return null;
            }
            String asset = path;
            if (asset.startsWith("file:///android_asset/")) {
                asset = asset.substring("file:///android_asset/".length());
            } else if (asset.startsWith("assets/")) {
                asset = asset.substring("assets/".length());
            }
            while (asset.startsWith("/")) {
                asset = asset.substring(1);
            }
            return context.getAssets().open(asset);
        } catch (IOException e) {
            return null;
        }
    }
}
