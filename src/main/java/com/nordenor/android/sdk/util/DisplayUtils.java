/*
 * Reads whether the navigation bar is shown and how tall it is from the platform's own resources,
 * looked up by name at run time. Returns both facts as one immutable pair, computed afresh on each
 * call.
 */
package com.nordenor.android.sdk.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * Facts about the device's display that full-screen ads lay themselves out by.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    public static DisplayInfo getDisplayInformation(Context context) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the system resource does not exist, so each lookup is
        // checked before it is read. A missing flag means no bar, and a missing height means 0 px.
        int shown = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        int height = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return new DisplayInfo(shown != 0 && resources.getBoolean(shown),
                height != 0 ? resources.getDimensionPixelSize(height) : 0);
    }

    public static class DisplayInfo {
        private final boolean navigationBar;
        private final int navigationBarHeight;

        DisplayInfo(boolean navigationBar, int navigationBarHeight) {
            this.navigationBar = navigationBar;
            this.navigationBarHeight = navigationBarHeight;
        }

        public boolean hasNavigationBar() {
            return navigationBar;
        }

        public int getNavigationBarHeight() {
            return navigationBarHeight;
        }
    }
}
