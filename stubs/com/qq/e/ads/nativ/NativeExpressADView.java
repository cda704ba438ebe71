// Stand-in for the GDT ad SDK's express (template) ad view: render() builds and lays out its content,
// then reports onRenderSuccess; attach reports exposure, a tap a click, the close mark onADClosed.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NativeExpressADView extends FrameLayout {
    /** Pattern types cycle within one load: 2 video, 1 large image, 3 three images, 4 small image. */
    private static final int[] PATTERNS = {2, 1, 3, 4};

    /** The ad's data as the express view shows it. */
    public static class BoundData {
        private final String title;
        private final String desc;
        private final int adPatternType;

        BoundData(String title, String desc, int adPatternType) {
            this.title = title;
            this.desc = desc;
            this.adPatternType = adPatternType;
        }

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }

        public int getAdPatternType() {
            return adPatternType;
        }
    }

    private final String slotId;
    private final int index;
    private final ADSize adSize;
    private final NativeExpressAD.NativeExpressADListener listener;
    private final BoundData boundData;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean exposed;

    NativeExpressADView(Context context, String slotId, int index, ADSize adSize,
                        NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.slotId = slotId == null ? "" : slotId;
        this.index = index;
        this.adSize = adSize;
        this.listener = listener;
        int pattern = PATTERNS[index % PATTERNS.length];
        boundData = new BoundData("GDT " + this.slotId + " #" + (index + 1),
                "Express ad " + (index + 1) + " of slot " + this.slotId, pattern);
        // A tap reports onADClicked but never onADLeftApplication, which the SDK calls when a
        // click takes the user out of the app.
        setOnClickListener(v -> {
            if (this.listener != null) {
                this.listener.onADClicked(this);
            }
        });
    }

    public BoundData getBoundData() {
        return boundData;
    }

    /**
     * Builds the content once (wrapper, whose first child is the content column), lays it out at the
     * ad width so it has a real height even before a parent lays it out, and posts onRenderSuccess.
     */
    public void render() {
        // The ad size's height is never read here, so a fixed height lays out like AUTO_HEIGHT,
        // unlike the SDK, which sizes the view to a given height; a width of 0 or less falls back
        // to the screen width.
        int width = widthPx();
        if (getChildCount() == 0) {
            addView(buildContent(width), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        View wrapper = getChildAt(0);
        if (wrapper.getWidth() == 0) {
            wrapper.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            wrapper.layout(0, 0, wrapper.getMeasuredWidth(), wrapper.getMeasuredHeight());
        }
        requestLayout();
        // Rendering here is built locally and always succeeds, so onRenderFail is never called,
        // unlike the SDK, whose template rendering can fail.
        handler.post(() -> {
            if (listener != null) {
                listener.onRenderSuccess(this);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Exposure here follows attachment alone, with no check of how much of the view is on
        // screen; the SDK judges exposure by the view actually being shown.
        handler.post(() -> {
            if (!exposed && isAttachedToWindow() && listener != null) {
                exposed = true;
                listener.onADExposure(this);
            }
        });
    }

    private int widthPx() {
        float density = getResources().getDisplayMetrics().density;
        if (adSize != null && adSize.width > 0) {
            return Math.round(adSize.width * density);
        }
        return getResources().getDisplayMetrics().widthPixels;
    }

    private View buildContent(int width) {
        Context context = getContext();
        float density = getResources().getDisplayMetrics().density;
        int pad = Math.round(8 * density);
        int inner = Math.max(width - 2 * pad, Math.round(90 * density));

        FrameLayout wrapper = new FrameLayout(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad, pad, pad, pad);
        content.setBackgroundColor(Color.WHITE);
        wrapper.addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView title = text(context, boundData.getTitle(), 16, Color.BLACK);
        content.addView(title);
        switch (boundData.getAdPatternType()) {
            case 2: {
                MediaView media = new MediaView(context);
                content.addView(media, new LinearLayout.LayoutParams(inner, inner * 9 / 16));
                content.addView(text(context, boundData.getDesc(), 13, Color.GRAY));
                break;
            }
            case 1:
                content.addView(picture(context, 0), new LinearLayout.LayoutParams(inner, inner * 9 / 16));
                content.addView(text(context, boundData.getDesc(), 13, Color.GRAY));
                break;
            case 3: {
                LinearLayout row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                int each = inner / 3;
                for (int i = 0; i < 3; i++) {
                    row.addView(picture(context, i), new LinearLayout.LayoutParams(each, each * 2 / 3));
                }
                content.addView(row);
                content.addView(text(context, boundData.getDesc(), 13, Color.GRAY));
                break;
            }
            default: {
                LinearLayout row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                int side = inner / 3;
                row.addView(picture(context, 0), new LinearLayout.LayoutParams(side, side * 2 / 3));
                TextView desc = text(context, boundData.getDesc(), 13, Color.GRAY);
                row.addView(desc, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                content.addView(row);
                break;
            }
        }

        TextView close = text(context, "×", 18, Color.DKGRAY);
        close.setPadding(pad, 0, pad, 0);
        close.setContentDescription("dislike");
        close.setOnClickListener(v -> {
            if (listener != null) {
                listener.onADClosed(this);
            }
        });
        wrapper.addView(close, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return wrapper;
    }

    private static TextView text(Context context, String value, int sp, int color) {
        TextView view = new TextView(context);
        view.setText(value);
        view.setTextSize(sp);
        view.setTextColor(color);
        return view;
    }

    /** A picture placeholder whose colour comes from the slot id, the ad's index and the image number. */
    private View picture(Context context, int image) {
        View view = new View(context);
        float hue = Math.abs((slotId.hashCode() + index * 97 + image * 41) % 360);
        view.setBackgroundColor(Color.HSVToColor(new float[]{hue, 0.45f, 0.85f}));
        return view;
    }
}
