// Stand-in for the KS content-union page: an androidx Fragment with a plain view whose one video
// item reports start / pause / resume / complete (or an error) to the video listener as it is shown.
package com.kwad.sdk.api;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public abstract class KsContentPage {
    final long posId;
    final int failCode;
    final String failMessage;
    VideoListener videoListener;
    private ContentFragment fragment;

    KsContentPage(long posId, int failCode, String failMessage) {
        this.posId = posId;
        this.failCode = failCode;
        this.failMessage = failMessage;
    }

    /** The same fragment is answered on every call. */
    public Fragment getFragment() {
        if (fragment == null) {
            fragment = new ContentFragment();
            fragment.page = this;
        }
        return fragment;
    }

    public abstract void setVideoListener(VideoListener listener);

    public interface VideoListener {
        void onVideoPlayStart(ContentItem item);

        void onVideoPlayPaused(ContentItem item);

        void onVideoPlayResume(ContentItem item);

        void onVideoPlayCompleted(ContentItem item);

        void onVideoPlayError(ContentItem item, int code, String message);
    }

    /** The video item a callback is about. */
    public static class ContentItem {
        public String id;
        public int materialType;
        public long videoDuration;
    }

    /** The page the load manager answers; it keeps the video listener. */
    static class Page extends KsContentPage {
        Page(long posId, int failCode, String failMessage) {
            super(posId, failCode, failMessage);
        }

        @Override
        public void setVideoListener(VideoListener listener) {
            videoListener = listener;
        }
    }

    /**
     * Shows one video item: it starts when the fragment is first resumed (or reports the load
     * failure then), pauses on pause / hide, resumes on resume / show and completes after its length.
     */
    public static class ContentFragment extends Fragment {
        KsContentPage page;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private ContentItem item;
        private boolean started;
        private boolean playing;
        private boolean done;
        private long remaining;
        private long playingSince;

        private final Runnable complete = new Runnable() {
            @Override
            public void run() {
                playing = false;
                done = true;
                if (page != null && page.videoListener != null) {
                    page.videoListener.onVideoPlayCompleted(item);
                }
            }
        };

        public ContentFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FrameLayout root = new FrameLayout(inflater.getContext());
            root.setBackgroundColor(Color.BLACK);
            TextView label = new TextView(inflater.getContext());
            label.setTextColor(Color.WHITE);
            label.setText(page != null ? "KS content " + page.posId : "KS content");
            root.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            return root;
        }

        @Override
        public void onResume() {
            super.onResume();
            if (!isHidden()) {
                play();
            }
        }

        @Override
        public void onPause() {
            pause();
            super.onPause();
        }

        @Override
        public void onHiddenChanged(boolean hidden) {
            super.onHiddenChanged(hidden);
            if (hidden) {
                pause();
            } else if (isResumed()) {
                play();
            }
        }

        private void play() {
            if (page == null || playing || done) {
                return;
            }
            VideoListener listener = page.videoListener;
            if (!started) {
                started = true;
                // The page plays one made-up item with id posId + "_0" and a length of 15 to 24 s
                // taken from the slot id (slot 37 gives 22000 ms), while the real KS content page
                // plays a feed of videos from its server and reports each one.
                item = new ContentItem();
                item.id = page.posId + "_0";
                item.materialType = 1;
                item.videoDuration = 15000 + (page.posId % 10) * 1000;
                remaining = item.videoDuration;
                if (page.failCode != 0) {
                    done = true;
                    if (listener != null) {
                        listener.onVideoPlayError(item, page.failCode, page.failMessage);
                    }
                    return;
                }
                if (listener != null) {
                    listener.onVideoPlayStart(item);
                }
            } else if (listener != null) {
                listener.onVideoPlayResume(item);
            }
            playing = true;
            playingSince = SystemClock.uptimeMillis();
            handler.postDelayed(complete, remaining);
        }

        private void pause() {
            if (!playing) {
                return;
            }
            playing = false;
            handler.removeCallbacks(complete);
            remaining = Math.max(0, remaining - (SystemClock.uptimeMillis() - playingSince));
            if (page.videoListener != null) {
                page.videoListener.onVideoPlayPaused(item);
            }
        }
    }
}
