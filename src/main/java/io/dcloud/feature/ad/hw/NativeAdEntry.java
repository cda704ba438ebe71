/*
 * Wraps a hw NativeAd with the ids it was loaded under and its load options, so code that takes
 * any IAdEntry can read them. The constructor puts an SDK listener on the ad at once, and that
 * listener forwards each click to whichever AdListener is set at click time. setOnClickListener
 * may therefore come after construction, and a click before any listener is set is dropped.
 */
package io.dcloud.feature.ad.hw;

import com.huawei.hms.ads.nativead.NativeAd;

import io.dcloud.feature.ad.IAdEntry;

import org.json.JSONObject;

/**
 * A loaded hw native ad. Clicks that the SDK reports on the ad go to the listener set here.
 */
public class NativeAdEntry implements IAdEntry {

    public interface AdListener {
        void onAdClicked();
    }

    private final NativeAd ad;
    private final String adpid;
    private final String dcloudAdpid;
    private final JSONObject options;
    private AdListener onClickListener;

    public NativeAdEntry(NativeAd ad, String adpid, String dcloudAdpid, JSONObject options) {
        this.ad = ad;
        this.adpid = adpid;
        this.dcloudAdpid = dcloudAdpid;
        this.options = options;
        ad.setAdListener(new com.huawei.hms.ads.AdListener() {
            @Override
            public void onAdClicked() {
                if (onClickListener != null) {
                    onClickListener.onAdClicked();
                }
            }
        });
    }

    public void setOnClickListener(AdListener listener) {
        onClickListener = listener;
    }

    @Override
    public int get__id() {
        // The id is the ad object's hash code, so it stays the same only while the same NativeAd
        // instance is held.
        return ad.hashCode();
    }

    @Override
    public Object getAd() {
        return ad;
    }

    @Override
    public String getAdpid() {
        return adpid;
    }

    @Override
    public String getDcloudAdpid() {
        return dcloudAdpid;
    }

    @Override
    public String getProvider() {
        return "hw";
    }

    @Override
    public String getExt() {
        // With no options the ext is empty, and optString also gives an empty string when the
        // "ext" key is absent.
        return options != null ? options.optString("ext") : "";
    }
}
