// Stand-in for the Huawei ads SDK's ad image: its address.
package com.huawei.hms.ads;

import android.net.Uri;

public class Image {
    private final String url;

    public Image(String url) {
        this.url = url;
    }

    public Uri getUri() {
        return Uri.parse(url);
    }
}
