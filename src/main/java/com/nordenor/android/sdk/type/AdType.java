/*
 * Each constant carries a banner size in dp, and the px getters scale that size by the display
 * density of the view they are given.
 */
package com.nordenor.android.sdk.type;

import com.nordenor.android.sdk.view.AbstractAdClientView;

/**
 * Banner formats, sized in dp.
 */
public enum AdType {
    BANNER_320X50(320, 50),
    BANNER_300X250(300, 250),
    BANNER_468X60(468, 60),
    BANNER_728X90(728, 90),
    BANNER_120X600(120, 600);

    private final int width;
    private final int height;

    AdType(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getPxWidth(AbstractAdClientView view) {
        // Rounds to the nearest pixel. On a 2.75-density screen, 320 dp becomes 880 px, and 50 dp
        // becomes 137.5, which rounds to 138.
        return Math.round(width * view.getResources().getDisplayMetrics().density);
    }

    public int getPxHeight(AbstractAdClientView view) {
        return Math.round(height * view.getResources().getDisplayMetrics().density);
    }
}
