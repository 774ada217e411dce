// Stand-in for Facebook Audience Network's AdSize: banner heights in dp.
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_90(90);

    public final int height;

    AdSize(int height) {
        this.height = height;
    }
}
