// Stand-in for the CSJ (Pangle) ad SDK's express (template) ad, feed or draw: render() lays out its view
// and answers on the main looper; the view reports the show when attached, a click when tapped, a
// dislike from its close mark, and plays its video (with a video listener) while attached.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TTNativeExpressAd {
    /** Size of the rendered template, in dp, and the length of its video. */
    static final int WIDTH_DP = 360;
    static final int HEIGHT_DP = 240;
    static final long VIDEO_MILLIS = 15000;

    private final Context context;
    private final String codeId;
    private final int index;
    private final int interactionType;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ExpressAdInteractionListener interactionListener;
    private ExpressVideoAdListener videoListener;
    private TTAppDownloadListener downloadListener;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;
    private ExpressView expressView;

    public TTNativeExpressAd(Context context, String codeId, int index) {
        this.context = context;
        this.codeId = codeId;
        this.index = index;
        // Odd indexes are download ads (4), even ones open a landing page (3).
        this.interactionType = index % 2 != 0 ? 4 : 3;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        interactionListener = listener;
    }

    public void setVideoAdListener(ExpressVideoAdListener listener) {
        videoListener = listener;
    }

    /**
     * The activity is ignored in this stub, and the close mark picks the first reason at once; in
     * the Pangle SDK the activity hosts a dislike dialog where the user picks a reason.
     */
    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        dislikeCallback = callback;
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

    public View getExpressAdView() {
        if (expressView == null) {
            expressView = new ExpressView(context);
        }
        return expressView;
    }

    /**
     * Rendering always succeeds here, so onRenderFail is never called, while the SDK can report a
     * render failure.
     */
    public void render() {
        final View view = getExpressAdView();
        float density = context.getResources().getDisplayMetrics().density;
        int w = (int) (WIDTH_DP * density);
        int h = (int) (HEIGHT_DP * density);
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (interactionListener != null) {
                    interactionListener.onRenderSuccess(view, WIDTH_DP, HEIGHT_DP);
                }
            }
        });
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public interface ExpressVideoAdListener {
        void onVideoLoad();

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdStartPlay();

        void onVideoAdPaused();

        void onVideoAdContinuePlay();

        void onProgressUpdate(long current, long duration);

        void onVideoAdComplete();

        void onClickRetry();
    }

    /**
     * The template view: title, description and a close mark (content description "dislike"). Its
     * video starts when first attached, pauses when detached, continues when attached again and
     * completes after VIDEO_MILLIS of attached time.
     */
    private class ExpressView extends FrameLayout {
        private boolean shown;
        private boolean started;
        private boolean playing;
        private boolean completed;
        private long remaining = VIDEO_MILLIS;
        private long playingSince;
        private final Runnable complete = new Runnable() {
            @Override
            public void run() {
                playing = false;
                completed = true;
                remaining = 0;
                if (videoListener != null) {
                    videoListener.onProgressUpdate(VIDEO_MILLIS, VIDEO_MILLIS);
                    videoListener.onVideoAdComplete();
                }
            }
        };

        ExpressView(Context ctx) {
            super(ctx);
            float density = ctx.getResources().getDisplayMetrics().density;
            setMinimumHeight((int) (HEIGHT_DP * density));
            LinearLayout content = new LinearLayout(ctx);
            content.setOrientation(LinearLayout.VERTICAL);
            TextView title = new TextView(ctx);
            title.setText("CSJ ad " + index + " of " + codeId);
            TextView desc = new TextView(ctx);
            desc.setText("Description of CSJ ad " + index + " for " + codeId);
            content.addView(title);
            content.addView(desc);
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            TextView close = new TextView(ctx);
            close.setText("×");
            close.setContentDescription("dislike");
            close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dislikeCallback != null) {
                        dislikeCallback.onShow();
                        dislikeCallback.onSelected(0, "不感兴趣", false);
                    }
                }
            });
            addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.END));

            // A tap here only reports the click and replays the runDownload callbacks, whereas the
            // SDK opens a landing page or starts a real download.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (interactionListener != null) {
                        interactionListener.onAdClicked(v, interactionType);
                    }
                    if (interactionType == 4) {
                        TTNativeAd.runDownload(handler, downloadListener, codeId + "_" + index + ".apk",
                                "CSJ ad " + index + " of " + codeId, index);
                    }
                }
            });
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            if (!shown) {
                shown = true;
                if (interactionListener != null) {
                    interactionListener.onAdShow(this, interactionType);
                }
            }
            // Video callbacks here come from a timer on attached time, not from real playback, so
            // onVideoError and onClickRetry are never called.
            if (videoListener == null || completed) {
                return;
            }
            if (!started) {
                started = true;
                videoListener.onVideoLoad();
                videoListener.onVideoAdStartPlay();
            } else {
                videoListener.onVideoAdContinuePlay();
            }
            playing = true;
            playingSince = SystemClock.uptimeMillis();
            handler.postDelayed(complete, remaining);
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            if (playing) {
                playing = false;
                handler.removeCallbacks(complete);
                remaining = Math.max(0, remaining - (SystemClock.uptimeMillis() - playingSince));
                if (videoListener != null) {
                    videoListener.onVideoAdPaused();
                }
            }
        }
    }
}
