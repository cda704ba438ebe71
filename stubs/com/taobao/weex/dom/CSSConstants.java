// Stand-in for the Weex engine's CSS constants: an undefined layout size is NaN.
package com.taobao.weex.dom;

public class CSSConstants {
    public static final float UNDEFINED = Float.NaN;

    public static boolean isUndefined(float value) {
        return Float.isNaN(value);
    }
}
