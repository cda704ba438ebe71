// Stand-in for the Baidu ad SDK's express (template) feed ad: render() builds its view and answers
// on the main looper; the view reports exposure when attached, a click when tapped, and a dislike
// when its close mark is tapped.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ExpressResponse {
    /** Size of the rendered template, in dp. */
    static final int WIDTH_DP = 360;
    static final int HEIGHT_DP = 240;

    private final Context context;
    private final String adPlaceId;
    private final int index;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ExpressDislikeListener dislikeListener;
    private ExpressInteractionListener interactionListener;
    private ExpressView expressView;

    public ExpressResponse(Context context, String adPlaceId, int index) {
        this.context = context;
        this.adPlaceId = adPlaceId;
        this.index = index;
    }

    public void setAdDislikeListener(ExpressDislikeListener listener) {
        dislikeListener = listener;
    }

    public void setInteractionListener(ExpressInteractionListener listener) {
        interactionListener = listener;
    }

    /**
     * Rendering always succeeds in this stub, so onAdRenderFail is never called, while the Baidu
     * SDK can report a render failure.
     */
    public void render() {
        if (expressView == null) {
            expressView = new ExpressView(context);
        }
        final float density = context.getResources().getDisplayMetrics().density;
        final int w = (int) (WIDTH_DP * density);
        final int h = (int) (HEIGHT_DP * density);
        expressView.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        expressView.layout(0, 0, w, h);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (interactionListener != null) {
                    interactionListener.onAdRenderSuccess(expressView, WIDTH_DP, HEIGHT_DP);
                }
            }
        });
    }

    public interface ExpressInteractionListener {
        void onAdClick();

        void onAdUnionClick();

        void onAdExposed();

        void onAdRenderSuccess(View view, float width, float height);

        void onAdRenderFail(View view, String message, int code);
    }

    public interface ExpressDislikeListener {
        void onDislikeWindowShow();

        void onDislikeWindowClose();

        void onDislikeItemClick();
    }

    /** The template view: title, description and a close mark (content description "dislike"). */
    private class ExpressView extends FrameLayout {
        private boolean exposed;

        ExpressView(Context ctx) {
            super(ctx);
            float density = ctx.getResources().getDisplayMetrics().density;
            setMinimumHeight((int) (HEIGHT_DP * density));
            LinearLayout content = new LinearLayout(ctx);
            content.setOrientation(LinearLayout.VERTICAL);
            TextView title = new TextView(ctx);
            title.setText("Baidu ad " + index + " of " + adPlaceId);
            TextView desc = new TextView(ctx);
            desc.setText("Description of Baidu ad " + index + " for " + adPlaceId);
            content.addView(title);
            content.addView(desc);
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            TextView close = new TextView(ctx);
            close.setText("×");
            close.setContentDescription("dislike");
            close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // All three dislike callbacks fire at once here with no window shown, unlike
                    // the SDK, which shows a window of reasons and waits for the user.
                    if (dislikeListener != null) {
                        dislikeListener.onDislikeWindowShow();
                        dislikeListener.onDislikeItemClick();
                        dislikeListener.onDislikeWindowClose();
                    }
                }
            });
            addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.END));

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (interactionListener != null) {
                        interactionListener.onAdClick();
                    }
                }
            });
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            if (!exposed) {
                exposed = true;
                if (interactionListener != null) {
                    interactionListener.onAdExposed();
                }
            }
        }
    }
}
