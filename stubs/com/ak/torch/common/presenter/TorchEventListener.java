// Stand-in for the 360 Torch ad SDK's native-ad lifecycle callbacks (show, click, creative click).
package com.ak.torch.common.presenter;

public interface TorchEventListener<T> {
    void onAdShow(T ad);

    void onAdClick(T ad);

    void onAdCreativeClick(T ad);
}
