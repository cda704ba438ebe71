// Stand-in for the 360 Torch ad SDK's self-rendered ("semi native") ad; the SDK hands out
// ApiSemiNativeActAdapter instances, which its listeners receive.
package com.ak.torch.core.ad;

import android.view.View;

import com.ak.torch.comm.semi.ApiSemiNativeActAdapter;
import com.ak.torch.common.presenter.TorchDownloadListener;
import com.ak.torch.common.presenter.TorchEventListener;
import com.ak.torch.common.presenter.TorchVideoListener;
import com.ak.torch.core.loader.TorchVideoOption;
import com.ak.torch.core.view.TorchNativeMediaView;
import com.ak.torch.core.view.TorchNativeRootView;

import java.util.List;

public interface TorchSemiNativeAd {
    /** 10: large image, 13: video. */
    int getShowMode();

    String getTitle();

    String getDescription();

    /** 2: download ad, 1: landing page. */
    int getActionType();

    String getButtonText();

    String getContentImg();

    /** 0 not downloaded, 1 downloading, 2 paused, 3 downloaded, 4 failed, 5 canceled, 6 installed. */
    int getAPPStatus();

    void setEventListener(TorchEventListener<ApiSemiNativeActAdapter> listener);

    void setDownloadListener(TorchDownloadListener<ApiSemiNativeActAdapter> listener);

    void setVideoListener(TorchVideoListener<ApiSemiNativeActAdapter> listener);

    void setVideoOption(TorchVideoOption option);

    void bindAdToView(TorchNativeRootView rootView, List<View> clickableViews);

    void bindMediaView(TorchNativeMediaView mediaView);

    void onAdClosed();
}
