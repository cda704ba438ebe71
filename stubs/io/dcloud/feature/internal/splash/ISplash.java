// Stand-in for the hybrid-app host's splash view interface: the host may hand a splash view the
// app's image and name.
package io.dcloud.feature.internal.splash;

import android.graphics.Bitmap;

public interface ISplash {

    void setImageBitmap(Bitmap bitmap);

    void setNameText(String name);
}
