/*
 * Common contract for draw ad renderers: loadAd shows the ad, and getTag names its provider.
 */
package io.dcloud.feature.ad.draw;

public interface IDrawAd {
	public void loadAd();
	public String getTag();
}
