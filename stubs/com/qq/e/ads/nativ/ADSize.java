// Stand-in for the GDT ad SDK's express ad size: width and height in dp, AUTO_HEIGHT for content height.
package com.qq.e.ads.nativ;

public class ADSize {
    public static final int AUTO_HEIGHT = -2;

    final int width;
    final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
