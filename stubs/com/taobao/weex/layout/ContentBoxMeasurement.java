// Stand-in for the Weex engine's measure function of a component: the component's layout pass calls
// layoutBefore, measure (-> measureInternal, which sets mMeasureWidth / mMeasureHeight) and layoutAfter.
package com.taobao.weex.layout;

import com.taobao.weex.dom.CSSConstants;

public abstract class ContentBoxMeasurement {
    protected float mMeasureWidth;
    protected float mMeasureHeight;
    protected boolean mMeasureExactly;

    /** Starts from the given size (0 where undefined) and lets the component change it. */
    public final void measure(float width, float height, int widthMeasureMode, int heightMeasureMode) {
        mMeasureWidth = CSSConstants.isUndefined(width) ? 0 : width;
        mMeasureHeight = CSSConstants.isUndefined(height) ? 0 : height;
        mMeasureExactly = false;
        measureInternal(width, height, widthMeasureMode, heightMeasureMode);
    }

    public float getWidth() {
        return mMeasureWidth;
    }

    public float getHeight() {
        return mMeasureHeight;
    }

    public abstract void measureInternal(float width, float height, int widthMeasureMode, int heightMeasureMode);

    public abstract void layoutBefore();

    public abstract void layoutAfter(float computedWidth, float computedHeight);
}
