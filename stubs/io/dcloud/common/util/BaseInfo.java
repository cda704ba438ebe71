// Stand-in for the hybrid-app host's runtime information: the id of the app the host booted
// (set by HostApp).
package io.dcloud.common.util;

public final class BaseInfo {

    /** Id of the app the host started; "" until an app is created. */
    public static String sDefaultBootApp = "";

    private BaseInfo() {
    }
}
