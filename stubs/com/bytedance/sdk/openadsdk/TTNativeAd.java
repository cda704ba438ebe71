// Stand-in for the CSJ (Pangle) ad SDK's self-rendered native ad: fields made from the code id and the
// ad's index; registered views report the show when attached and clicks when tapped.
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TTNativeAd {
    /** Image modes, cycled by index: large image, small image, group of three, video. */
    private static final int[] IMAGE_MODES = {3, 2, 4, 5};

    protected final String codeId;
    protected final int index;
    protected final Handler handler = new Handler(Looper.getMainLooper());
    private final int imageMode;
    private final int interactionType;
    private final List<TTImage> imageList;
    private TTAppDownloadListener downloadListener;
    private boolean shown;

    public TTNativeAd(String codeId, int index) {
        this.codeId = codeId;
        this.index = index;
        imageMode = IMAGE_MODES[Math.abs(index) % IMAGE_MODES.length];
        // Odd indexes are download ads (4), even ones open a landing page (3).
        interactionType = index % 2 != 0 ? 4 : 3;
        List<TTImage> images = new ArrayList<>();
        int count = imageMode == 4 ? 3 : 1;
        for (int i = 0; i < count; i++) {
            String url = "https://csj.example.com/" + codeId + "/" + index + "/image" + i + ".jpg";
            if (imageMode == 3) {
                images.add(new TTImage(690, 388, url));
            } else if (imageMode == 5) {
                images.add(new TTImage(1280, 720, url));
            } else {
                images.add(new TTImage(228, 150, url));
            }
        }
        imageList = Collections.unmodifiableList(images);
    }

    public int getImageMode() {
        return imageMode;
    }

    public int getInteractionType() {
        return interactionType;
    }

    public String getTitle() {
        return "CSJ ad " + index + " of " + codeId;
    }

    public String getDescription() {
        return "Description of CSJ ad " + index + " for " + codeId;
    }

    public String getButtonText() {
        return interactionType == 4 ? "立即下载" : "查看详情";
    }

    public List<TTImage> getImageList() {
        return imageList;
    }

    /** A download ad tells a new listener that it is idle. */
    public void setDownloadListener(final TTAppDownloadListener listener) {
        downloadListener = listener;
        if (listener != null && interactionType == 4) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onIdle();
                }
            });
        }
    }

    /**
     * The show is reported once the container is attached to a window; a tap on a click view reports
     * onAdClicked, a tap on a creative view that is not a click view reports onAdCreativeClick.
     */
    public void registerViewForInteraction(final ViewGroup container, final List<View> clickViews,
                                           final List<View> creativeViews, final AdInteractionListener listener) {
        if (container.isAttachedToWindow()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    reportShow(listener);
                }
            });
        } else {
            container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    reportShow(listener);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
        if (creativeViews != null) {
            for (View view : creativeViews) {
                if (view != null && (clickViews == null || !clickViews.contains(view))) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onAdCreativeClick(v, TTNativeAd.this);
                            }
                            startDownload();
                        }
                    });
                }
            }
        }
        if (clickViews != null) {
            for (View view : clickViews) {
                if (view != null) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onAdClicked(v, TTNativeAd.this);
                            }
                            startDownload();
                        }
                    });
                }
            }
        }
    }

    private void reportShow(AdInteractionListener listener) {
        if (!shown) {
            shown = true;
            if (listener != null) {
                listener.onAdShow(this);
            }
        }
    }

    private void startDownload() {
        if (interactionType == 4) {
            runDownload(handler, downloadListener, codeId + "_" + index + ".apk", getTitle(), index);
        }
    }

    /** Plays a download of a download-type ad to its end: active at half, then finished. */
    static void runDownload(Handler handler, final TTAppDownloadListener listener, final String fileName,
                            final String appName, int index) {
        if (listener == null) {
            return;
        }
        final long total = 1024L * 1024L * (Math.abs(index) + 1);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDownloadActive(total, total / 2, fileName, appName);
                listener.onDownloadFinished(total, fileName, appName);
            }
        });
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }
}
