// Stand-in for the hybrid-app host's running app: its id, its name and its reference sizes.
package io.dcloud.common.DHInterface;

public interface IApp {

    String obtainAppId();

    String obtainAppName();

    /**
     * Reference sizes in pixels: 0 the app width, 1 the app height, 2 the screen height.
     */
    int getInt(int which);
}
