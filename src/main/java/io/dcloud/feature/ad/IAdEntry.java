package io.dcloud.feature.ad;

/**
 * One loaded ad as the modules, flow views and renderers share it: the SDK object and the ids it
 * was loaded under.
 */
public interface IAdEntry {

    int get__id();

    /**
     * Callers such as HeightUtil cast this to the SDK type of the provider.
     */
    Object getAd();

    String getAdpid();

    String getDcloudAdpid();

    String getProvider();

    String getExt();
}
