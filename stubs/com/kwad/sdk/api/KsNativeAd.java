// Stand-in for the KS ad SDK's self-rendered (native) ad: material type, description, action text,
// app icon and images, all made from the slot id and the ad's index.
package com.kwad.sdk.api;

import java.util.ArrayList;
import java.util.List;

public class KsNativeAd {
    private final long posId;
    private final int index;

    KsNativeAd(long posId, int index) {
        this.posId = posId;
        this.index = index;
    }

    /** 1 video, 2 single image, 3 image group; cycles with the index. */
    public int getMaterialType() {
        return 1 + index % 3;
    }

    public String getAdDescription() {
        return "KS native ad " + posId + " #" + (index + 1);
    }

    public String getActionDescription() {
        return index % 2 == 0 ? "Download" : "Learn more";
    }

    /**
     * The icon and image urls are built from the slot id and index here; the real SDK answers
     * those of the loaded ad's material.
     */
    public String getAppIconUrl() {
        return "https://ks.example.com/" + posId + "/icon.png";
    }

    public List<KsImage> getImageList() {
        int count = getMaterialType() == 3 ? 3 : 1;
        List<KsImage> images = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            images.add(new KsImage("https://ks.example.com/" + posId + "/" + index + "_" + i + ".jpg"));
        }
        return images;
    }
}
