// Stand-in for the Huawei ads SDK's native ad: fields made from the slot id and the ad's index;
// impressions, clicks and dislikes are reported to the listeners set on it.
package com.huawei.hms.ads.nativead;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.Image;

import java.util.Collections;
import java.util.List;

public class NativeAd {
    /**
     * Creative types, cycled by index: 3 large image, 7 small image, 106 large video, 107 small
     * image with an app icon.
     */
    private static final int[] CREATIVE_TYPES = {3, 7, 106, 107};

    private final String slotId;
    private final int index;
    private final int creativeType;
    private DislikeAdListener dislikeAdListener;
    private AdListener adListener;
    private boolean impressed;
    private boolean disliked;

    public NativeAd(String slotId, int index) {
        this.slotId = slotId;
        this.index = index;
        creativeType = CREATIVE_TYPES[Math.abs(index) % CREATIVE_TYPES.length];
    }

    public int getCreativeType() {
        return creativeType;
    }

    public String getTitle() {
        return "Huawei ad " + index + " of " + slotId;
    }

    public String getDescription() {
        return "Description of Huawei ad " + index + " for " + slotId;
    }

    public String getCallToAction() {
        return creativeType == 107 ? "Install" : "Details";
    }

    public List<Image> getImages() {
        return Collections.singletonList(new Image("https://hw.example.com/" + slotId + "/" + index + "/image.jpg"));
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void setDislikeAdListener(DislikeAdListener listener) {
        dislikeAdListener = listener;
    }

    /** Tells the dislike listener once. */
    public void dislikeAd() {
        if (disliked) {
            return;
        }
        disliked = true;
        if (dislikeAdListener != null) {
            dislikeAdListener.onAdDisliked();
        }
    }

    /** Reports the impression to the ad listener, once. */
    public void recordImpressionEvent() {
        if (!impressed) {
            impressed = true;
            if (adListener != null) {
                adListener.onAdImpression();
            }
        }
    }

    public void recordClickEvent() {
        if (adListener != null) {
            adListener.onAdClicked();
        }
    }
}
