// Stand-in for the KS ad SDK's draw (full-screen vertical video) ad: its view reports show and video
// start when attached, pause / resume when detached / attached again, end when the video has run
// its length, and a click when tapped; all on the main looper.
package com.kwad.sdk.api;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class KsDrawAd {
    private final long posId;
    private final int index;
    private AdInteractionListener listener;
    private DrawView drawView;

    KsDrawAd(long posId, int index) {
        this.posId = posId;
        this.index = index;
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    /** The same view is answered on every call once it has been made. */
    public View getDrawView(Context context) {
        if (drawView == null && context != null) {
            drawView = new DrawView(context);
        }
        return drawView;
    }

    public interface AdInteractionListener {
        void onAdClicked();

        void onAdShow();

        void onVideoPlayStart();

        void onVideoPlayPause();

        void onVideoPlayResume();

        void onVideoPlayEnd();

        void onVideoPlayError();
    }

    private class DrawView extends FrameLayout {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private boolean started;
        private boolean playing;
        private boolean ended;
        /** Video time left to play, in ms; 10 to 14 s depending on slot and index. */
        private long remaining = 10000 + ((posId + index) % 5) * 1000;
        private long playingSince;

        private final Runnable end = new Runnable() {
            @Override
            public void run() {
                playing = false;
                ended = true;
                if (listener != null) {
                    listener.onVideoPlayEnd();
                }
            }
        };

        DrawView(Context context) {
            super(context);
            setBackgroundColor(Color.BLACK);
            TextView title = new TextView(context);
            title.setText("KS draw ad " + posId + " #" + (index + 1));
            title.setTextColor(Color.WHITE);
            addView(title, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAdClicked();
                    }
                }
            });
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            if (ended || playing) {
                return;
            }
            final boolean first = !started;
            started = true;
            playing = true;
            playingSince = SystemClock.uptimeMillis();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener == null) {
                        return;
                    }
                    if (first) {
                        listener.onAdShow();
                        listener.onVideoPlayStart();
                    } else {
                        listener.onVideoPlayResume();
                    }
                }
            });
            handler.postDelayed(end, remaining);
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            if (!playing) {
                return;
            }
            playing = false;
            handler.removeCallbacks(end);
            remaining = Math.max(0, remaining - (SystemClock.uptimeMillis() - playingSince));
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onVideoPlayPause();
                    }
                }
            });
        }
    }
}
