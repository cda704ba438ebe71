// Stand-in for the GDT ad SDK's unified native ad: fields made from the slot id and the ad's index,
// click views, exposure when its container is attached, video for pattern 2, download state for app ads.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * This stub offers only the fields, binding, exposure, video and download calls shown; the SDK's
 * ad data also has destroy(), resume() and public video controls, which are absent here.
 */
public class NativeUnifiedADData {
    /** Pattern types cycle within one load: 2 video, 1 large image, 3 three images, 4 small image. */
    private static final int[] PATTERNS = {2, 1, 3, 4};
    /** Download step: progress grows by 25 every 500 ms. */
    private static final int DOWNLOAD_STEP = 25;
    private static final long DOWNLOAD_STEP_MS = 500;
    /** Which ad a container currently shows, so binding a container to a new ad unbinds the old one. */
    private static final Map<NativeAdContainer, NativeUnifiedADData> BOUND = new WeakHashMap<>();

    private static final int VIDEO_IDLE = 0;
    private static final int VIDEO_LOADING = 1;
    private static final int VIDEO_READY = 2;
    private static final int VIDEO_PLAYING = 3;
    private static final int VIDEO_PAUSED = 4;
    private static final int VIDEO_COMPLETED = 5;

    private final String slotId;
    private final int index;
    private final int patternType;
    private final int videoDuration;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private NativeADEventListener eventListener;
    private NativeAdContainer container;
    private View logoView;
    private boolean exposed;

    // App download state: 0 not installed, 4 downloading, 8 downloaded, 1 installed, 16 failed.
    private int appStatus;
    private int progress;

    private MediaView mediaView;
    private NativeADMediaListener mediaListener;
    private int videoState = VIDEO_IDLE;
    private int videoSession;
    private long remainingMs;
    private long playStartedAt;

    private final View.OnAttachStateChangeListener containerWatcher = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            postExposure();
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
        }
    };

    private final View.OnAttachStateChangeListener mediaWatcher = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            if (videoState == VIDEO_READY) {
                startVideo();
            } else if (videoState == VIDEO_PAUSED) {
                resumeVideo();
            }
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            if (videoState == VIDEO_PLAYING) {
                pauseVideo();
            }
        }
    };

    private final Runnable videoEnd = () -> {
        videoState = VIDEO_COMPLETED;
        remainingMs = 0;
        if (mediaListener != null) {
            mediaListener.onVideoCompleted();
        }
    };

    private final Runnable downloadStep = new Runnable() {
        @Override
        public void run() {
            if (appStatus != 4) {
                return;
            }
            // The failure switch also breaks a running download, so tests can reach status 16.
            if (AdError.failCode != 0) {
                appStatus = 16;
                notifyStatusChanged();
                return;
            }
            progress = Math.min(100, progress + DOWNLOAD_STEP);
            if (progress >= 100) {
                appStatus = 8;
            } else {
                handler.postDelayed(this, DOWNLOAD_STEP_MS);
            }
            notifyStatusChanged();
        }
    };

    public NativeUnifiedADData(String slotId, int index, int minVideoDurationSeconds) {
        this.slotId = slotId == null ? "" : slotId;
        this.index = index;
        this.patternType = PATTERNS[index % PATTERNS.length];
        // 10 s, 15 s or 20 s by index, never shorter than the loader's minimum.
        this.videoDuration = Math.max(10000 + (index % 3) * 5000, minVideoDurationSeconds * 1000);
    }

    public int getAdPatternType() {
        return patternType;
    }

    /** Odd-indexed ads of a load are app (download) ads. */
    public boolean isAppAd() {
        return index % 2 == 1;
    }

    public String getTitle() {
        return "GDT " + slotId + " #" + (index + 1);
    }

    public String getDesc() {
        return "Ad " + (index + 1) + " of slot " + slotId + (isAppAd() ? " (app)" : "");
    }

    public String getCTAText() {
        return isAppAd() ? "立即下载" : "查看详情";
    }

    public String getImgUrl() {
        if (patternType == 3) {
            return getImgList().get(0);
        }
        return baseUrl() + "image.jpg";
    }

    public String getIconUrl() {
        return baseUrl() + "icon.png";
    }

    /** Three images for pattern 3, none for the others. */
    public List<String> getImgList() {
        List<String> list = new ArrayList<>();
        if (patternType == 3) {
            for (int i = 1; i <= 3; i++) {
                list.add(baseUrl() + "image" + i + ".jpg");
            }
        }
        return list;
    }

    /** 16:9 pictures for video and large image ads, 3:2 for small and group images. */
    public int getPictureWidth() {
        return patternType == 1 || patternType == 2 ? 1280 : 240;
    }

    public int getPictureHeight() {
        return patternType == 1 || patternType == 2 ? 720 : 160;
    }

    public int getAppStatus() {
        return appStatus;
    }

    public int getProgress() {
        return progress;
    }

    public void setNativeAdEventListener(NativeADEventListener listener) {
        eventListener = listener;
        // A container attached before the listener was set still owes its exposure.
        if (container != null && container.isAttachedToWindow()) {
            postExposure();
        }
    }

    public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams logoParams,
                             List<View> clickViews) {
        bindAdToView(context, container, logoParams, clickViews, null);
    }

    public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams logoParams,
                             List<View> clickViews, List<View> customClickViews) {
        if (container == null) {
            return;
        }
        unbindContainer();
        NativeUnifiedADData previous = BOUND.put(container, this);
        if (previous != null && previous != this) {
            previous.unbindContainer();
        }
        this.container = container;
        addLogo(context != null ? context : container.getContext(), logoParams);
        container.addOnAttachStateChangeListener(containerWatcher);
        registerClicks(clickViews);
        registerClicks(customClickViews);
        if (container.isAttachedToWindow()) {
            postExposure();
        }
    }

    /**
     * Plays the video of a pattern 2 ad in the view: loads at once, plays while the view is attached
     * (pauses when detached, resumes when attached again). The options are not needed by the stand-in.
     */
    public void bindMediaView(MediaView view, VideoOption option, NativeADMediaListener listener) {
        // The option is ignored, so the video starts whenever the view is attached, even where the
        // SDK would wait for a tap under a no-auto-play policy or play muted.
        if (patternType != 2 || view == null) {
            return;
        }
        releaseMediaView();
        final int session = ++videoSession;
        mediaView = view;
        mediaListener = listener;
        videoState = VIDEO_LOADING;
        remainingMs = videoDuration;
        view.addOnAttachStateChangeListener(mediaWatcher);
        view.setOnClickListener(v -> {
            if (mediaListener != null) {
                mediaListener.onVideoClicked();
            }
        });
        handler.post(() -> {
            if (session != videoSession) {
                return;
            }
            if (mediaListener != null) {
                mediaListener.onVideoInit();
                mediaListener.onVideoLoading();
                mediaListener.onVideoLoaded(videoDuration);
                mediaListener.onVideoReady();
            }
            videoState = VIDEO_READY;
            if (mediaView.isAttachedToWindow()) {
                startVideo();
            }
        });
    }

    private String baseUrl() {
        // Asset URLs here are built from the slot id and index under a fixed placeholder host; the
        // SDK returns the ad's real image and icon addresses.
        return "https://gdt.example.com/ads/" + Uri.encode(slotId) + "/" + index + "/";
    }

    private void registerClicks(List<View> views) {
        if (views == null) {
            return;
        }
        for (View v : views) {
            if (v != null) {
                v.setOnClickListener(clicked -> onClicked());
            }
        }
    }

    private void onClicked() {
        if (eventListener != null) {
            eventListener.onADClicked();
        }
        if (isAppAd()) {
            advanceDownload();
        }
    }

    /** A click on an app ad downloads it, installs a downloaded one, and retries a failed one. */
    private void advanceDownload() {
        // Only statuses 0, 4, 8, 16 and 1 are reached, and 8 moves straight to 1 on a click; the
        // SDK also has paused and installing states and installs through the system installer.
        switch (appStatus) {
            case 0:
            case 16:
                appStatus = 4;
                progress = 0;
                notifyStatusChanged();
                handler.postDelayed(downloadStep, DOWNLOAD_STEP_MS);
                break;
            case 8:
                appStatus = 1;
                notifyStatusChanged();
                break;
            default:
                // Downloading already, or installed (a click opens the app).
                break;
        }
    }

    private void notifyStatusChanged() {
        handler.post(() -> {
            if (eventListener != null) {
                eventListener.onADStatusChanged();
            }
        });
    }

    private void postExposure() {
        // Exposure here needs only an attached container and a set listener, with no visibility
        // check such as the SDK makes before reporting it.
        handler.post(() -> {
            if (!exposed && eventListener != null && container != null && container.isAttachedToWindow()) {
                exposed = true;
                eventListener.onADExposed();
            }
        });
    }

    /** The small "广告" mark the SDK puts in the container, top right unless placed by logoParams. */
    private void addLogo(Context context, FrameLayout.LayoutParams logoParams) {
        TextView logo = new TextView(context);
        logo.setText("广告");
        logo.setTextSize(10);
        logo.setTextColor(Color.WHITE);
        logo.setBackgroundColor(0x66000000);
        logo.setPadding(4, 1, 4, 1);
        FrameLayout.LayoutParams params = logoParams;
        if (params == null) {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        }
        container.addView(logo, params);
        logoView = logo;
    }

    private void unbindContainer() {
        if (container == null) {
            return;
        }
        container.removeOnAttachStateChangeListener(containerWatcher);
        if (logoView != null) {
            container.removeView(logoView);
            logoView = null;
        }
        if (BOUND.get(container) == this) {
            BOUND.remove(container);
        }
        container = null;
    }

    private void releaseMediaView() {
        if (mediaView == null) {
            return;
        }
        handler.removeCallbacks(videoEnd);
        mediaView.removeOnAttachStateChangeListener(mediaWatcher);
        mediaView.setOnClickListener(null);
        if ((videoState == VIDEO_PLAYING || videoState == VIDEO_PAUSED) && mediaListener != null) {
            mediaListener.onVideoStop();
        }
        mediaView = null;
        mediaListener = null;
        videoState = VIDEO_IDLE;
    }

    /**
     * Playback is only a timer: nothing is drawn in the MediaView, and completion is posted after
     * the remaining time, whereas the SDK decodes and shows real video.
     */
    private void startVideo() {
        videoState = VIDEO_PLAYING;
        playStartedAt = SystemClock.uptimeMillis();
        if (mediaListener != null) {
            mediaListener.onVideoStart();
        }
        handler.postDelayed(videoEnd, remainingMs);
    }

    private void pauseVideo() {
        handler.removeCallbacks(videoEnd);
        remainingMs = Math.max(0, remainingMs - (SystemClock.uptimeMillis() - playStartedAt));
        videoState = VIDEO_PAUSED;
        if (mediaListener != null) {
            mediaListener.onVideoPause();
        }
    }

    private void resumeVideo() {
        videoState = VIDEO_PLAYING;
        playStartedAt = SystemClock.uptimeMillis();
        if (mediaListener != null) {
            mediaListener.onVideoResume();
        }
        handler.postDelayed(videoEnd, remainingMs);
    }
}
