// Stand-in for the 360 Torch ad SDK's semi-native ad object: fields made from the slot id and the ad's
// index; the bound root reports the show when attached, clickable views report clicks, download ads
// play a download to its end when clicked, and a bound media view plays its video while attached.
package com.ak.torch.comm.semi;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ak.torch.common.presenter.TorchDownloadListener;
import com.ak.torch.common.presenter.TorchEventListener;
import com.ak.torch.common.presenter.TorchVideoListener;
import com.ak.torch.core.ad.TorchSemiNativeAd;
import com.ak.torch.core.loader.TorchVideoOption;
import com.ak.torch.core.view.TorchNativeMediaView;
import com.ak.torch.core.view.TorchNativeRootView;

import java.util.List;

public class ApiSemiNativeActAdapter implements TorchSemiNativeAd {
    /**
     * Every video in this stub lasts a fixed 15000 ms of attached time, and a plain TextView takes
     * the player's place; the real SDK plays the ad's own video.
     */
    static final long VIDEO_MILLIS = 15000;

    private final String slotId;
    private final int index;
    private final int showMode;
    private final int actionType;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int appStatus;
    private boolean closed;
    private boolean shown;
    private TorchEventListener<ApiSemiNativeActAdapter> eventListener;
    private TorchDownloadListener<ApiSemiNativeActAdapter> downloadListener;
    private TorchVideoListener<ApiSemiNativeActAdapter> videoListener;
    private TorchVideoOption videoOption;
    private boolean videoLoaded;
    private boolean videoStarted;
    private boolean videoPlaying;
    private boolean videoCompleted;
    private long videoRemaining = VIDEO_MILLIS;
    private long videoPlayingSince;
    private final Runnable videoComplete = new Runnable() {
        @Override
        public void run() {
            videoPlaying = false;
            videoCompleted = true;
            if (!closed && videoListener != null) {
                videoListener.onVideoCompleted(ApiSemiNativeActAdapter.this);
            }
        }
    };

    public ApiSemiNativeActAdapter(String slotId, int index) {
        this.slotId = slotId;
        this.index = index;
        // Even indexes are large-image ads (10), odd ones video ads (13); indexes 2 and 3 of every
        // four are download ads (2), the others open a landing page (1).
        showMode = index % 2 == 0 ? 10 : 13;
        // Unlike the real SDK, where the mode and action type come with each served ad, this stub
        // derives both from the index alone.
        actionType = (Math.abs(index) / 2) % 2 == 1 ? 2 : 1;
    }

    @Override
    public int getShowMode() {
        return showMode;
    }

    @Override
    public String getTitle() {
        return "360 ad " + index + " of " + slotId;
    }

    @Override
    public String getDescription() {
        return "Description of 360 ad " + index + " for " + slotId;
    }

    @Override
    public int getActionType() {
        return actionType;
    }

    @Override
    public String getButtonText() {
        return actionType == 2 ? "立即下载" : "查看详情";
    }

    @Override
    public String getContentImg() {
        return "https://torch.example.com/" + slotId + "/" + index + "/image.jpg";
    }

    @Override
    public int getAPPStatus() {
        return appStatus;
    }

    @Override
    public void setEventListener(TorchEventListener<ApiSemiNativeActAdapter> listener) {
        eventListener = listener;
    }

    @Override
    public void setDownloadListener(TorchDownloadListener<ApiSemiNativeActAdapter> listener) {
        downloadListener = listener;
    }

    @Override
    public void setVideoListener(TorchVideoListener<ApiSemiNativeActAdapter> listener) {
        videoListener = listener;
    }

    @Override
    public void setVideoOption(TorchVideoOption option) {
        videoOption = option;
    }

    @Override
    public void bindAdToView(TorchNativeRootView rootView, List<View> clickableViews) {
        if (rootView != null) {
            if (rootView.isAttachedToWindow()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        reportShow();
                    }
                });
            } else {
                rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        reportShow();
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                    }
                });
            }
        }
        if (clickableViews == null) {
            return;
        }
        for (View view : clickableViews) {
            if (view == null) {
                continue;
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (closed) {
                        return;
                    }
                    if (eventListener != null) {
                        eventListener.onAdClick(ApiSemiNativeActAdapter.this);
                        eventListener.onAdCreativeClick(ApiSemiNativeActAdapter.this);
                    }
                    if (actionType == 2 && appStatus == 0) {
                        startDownload();
                    }
                }
            });
        }
    }

    private void reportShow() {
        if (!shown && !closed) {
            shown = true;
            if (eventListener != null) {
                eventListener.onAdShow(this);
            }
        }
    }

    /** Downloading (1) at 50 % and 100 %, then downloaded (3), each step posted on the main looper. */
    private void startDownload() {
        // No file is fetched: the status becomes 1 at once, then progress is fixed at 50 and 100,
        // and completion with status 3 comes on the next main-loop message.
        appStatus = 1;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (closed || downloadListener == null) {
                    return;
                }
                downloadListener.onDownloadStart(ApiSemiNativeActAdapter.this);
                downloadListener.onDownloadProgress(ApiSemiNativeActAdapter.this, 50);
                downloadListener.onDownloadProgress(ApiSemiNativeActAdapter.this, 100);
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                appStatus = 3;
                if (!closed && downloadListener != null) {
                    downloadListener.onDownloadCompleted(ApiSemiNativeActAdapter.this);
                }
            }
        });
    }

    /**
     * Puts the video view into the media view. While the media view is attached the video loads,
     * starts (with autoplay), pauses when detached, continues when attached again, and completes
     * after VIDEO_MILLIS of playing time.
     */
    @Override
    public void bindMediaView(TorchNativeMediaView mediaView) {
        if (mediaView == null) {
            return;
        }
        TextView video = new TextView(mediaView.getContext());
        String label = videoOption != null ? videoOption.getLabelText() : null;
        video.setText(label != null ? label : "360 video " + index + " of " + slotId);
        video.setGravity(Gravity.CENTER);
        video.setBackgroundColor(Color.BLACK);
        video.setTextColor(Color.WHITE);
        mediaView.removeAllViews();
        mediaView.addView(video, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        View.OnAttachStateChangeListener player = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                videoAttached();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                videoDetached();
            }
        };
        mediaView.addOnAttachStateChangeListener(player);
        if (mediaView.isAttachedToWindow()) {
            videoAttached();
        }
    }

    private void videoAttached() {
        if (closed || videoCompleted || videoPlaying) {
            return;
        }
        boolean autoPlay = videoOption == null || videoOption.isAutoPlay();
        if (!videoStarted) {
            if (!videoLoaded) {
                videoLoaded = true;
                if (videoListener != null) {
                    videoListener.onVideoLoad(this);
                }
            }
            if (!autoPlay) {
                return;
            }
            videoStarted = true;
            if (videoListener != null) {
                videoListener.onVideoStart(this);
            }
        } else if (videoListener != null) {
            videoListener.onVideoContinue(this);
        }
        videoPlaying = true;
        videoPlayingSince = SystemClock.uptimeMillis();
        handler.postDelayed(videoComplete, videoRemaining);
    }

    private void videoDetached() {
        if (!videoPlaying) {
            return;
        }
        videoPlaying = false;
        handler.removeCallbacks(videoComplete);
        videoRemaining = Math.max(0, videoRemaining - (SystemClock.uptimeMillis() - videoPlayingSince));
        if (!closed && videoListener != null) {
            videoListener.onVideoPaused(this);
        }
    }

    /** The ad is released: its video stops and no more callbacks are made. */
    @Override
    public void onAdClosed() {
        closed = true;
        videoPlaying = false;
        handler.removeCallbacks(videoComplete);
    }
}
