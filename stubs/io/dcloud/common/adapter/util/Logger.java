// Stand-in for the hybrid-app host's logger: prints each line to standard error.
package io.dcloud.common.adapter.util;

public final class Logger {

    private Logger() {
    }

    public static void d(String tag, String msg) {
        System.err.println("D/" + tag + ": " + msg);
    }

    public static void e(String tag, String msg) {
        System.err.println("E/" + tag + ": " + msg);
    }
}
