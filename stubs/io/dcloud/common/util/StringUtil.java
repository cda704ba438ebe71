// Stand-in for the hybrid-app host's string helper: format is String.format.
package io.dcloud.common.util;

public final class StringUtil {

    private StringUtil() {
    }

    public static String format(String format, Object... args) {
        return String.format(format, args);
    }
}
