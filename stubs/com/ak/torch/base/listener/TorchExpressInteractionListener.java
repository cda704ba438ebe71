// Stand-in for the 360 Torch ad SDK's express (template) ad callbacks.
package com.ak.torch.base.listener;

import android.view.View;

public interface TorchExpressInteractionListener<T> {
    void onAdRenderSuccess(T ad, View view);

    void onAdRenderFailed(int code, String message);

    void onAdShow(T ad);

    void onAdClose(T ad);

    void onAdClick(T ad);
}
