// Stand-in for the hybrid-app host's event interface: the host hands a feature its own events
// (splash, interstitial, native bitmaps ...) through doForFeature.
package io.dcloud.common.DHInterface;

public interface IWaiter {

    Object doForFeature(String action, Object args);
}
