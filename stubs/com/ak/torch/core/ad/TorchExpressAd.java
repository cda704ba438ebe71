// Stand-in for the 360 Torch ad SDK's express (template) ad: render() builds its view and answers on
// the main looper; the view reports the show when attached, a click when tapped, and a close from its
// close mark.
package com.ak.torch.core.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ak.torch.base.listener.TorchExpressInteractionListener;

public class TorchExpressAd {
    /** Height of the rendered template, in dp. */
    static final int HEIGHT_DP = 240;

    private final Context context;
    private final String slotId;
    private final int index;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TorchExpressInteractionListener<TorchExpressAd> listener;
    private ExpressView adView;
    private boolean destroyed;

    public TorchExpressAd(Context context, String slotId, int index) {
        this.context = context;
        this.slotId = slotId;
        this.index = index;
    }

    public void setAdInteractionListener(TorchExpressInteractionListener<TorchExpressAd> listener) {
        this.listener = listener;
    }

    /** The template view; its first child holds the ad content. */
    public View getAdView() {
        if (adView == null) {
            adView = new ExpressView(context);
        }
        return adView;
    }

    /**
     * This stub always answers with onAdRenderSuccess on the next main-loop turn and never calls
     * onAdRenderFailed, which the real SDK's listener can receive.
     */
    public void render() {
        final View view = getAdView();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                listener.onAdRenderSuccess(TorchExpressAd.this, view);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }

    /** Title and description, with a close mark (content description "close") on top. */
    private class ExpressView extends FrameLayout {
        private boolean shown;

        ExpressView(Context ctx) {
            super(ctx);
            float density = ctx.getResources().getDisplayMetrics().density;
            LinearLayout content = new LinearLayout(ctx);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setMinimumHeight((int) (HEIGHT_DP * density));
            TextView title = new TextView(ctx);
            title.setText("360 ad " + index + " of " + slotId);
            TextView desc = new TextView(ctx);
            desc.setText("Description of 360 ad " + index + " for " + slotId);
            content.addView(title);
            content.addView(desc);
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            TextView close = new TextView(ctx);
            close.setText("×");
            close.setContentDescription("close");
            close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!destroyed && listener != null) {
                        listener.onAdClose(TorchExpressAd.this);
                    }
                }
            });
            addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.END));

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!destroyed && listener != null) {
                        listener.onAdClick(TorchExpressAd.this);
                    }
                }
            });
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            if (!shown && !destroyed) {
                shown = true;
                if (listener != null) {
                    listener.onAdShow(TorchExpressAd.this);
                }
            }
        }
    }
}
