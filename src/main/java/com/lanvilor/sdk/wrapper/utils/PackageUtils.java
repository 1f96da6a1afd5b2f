package com.lanvilor.sdk.wrapper.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class PackageUtils {

    public static boolean isDebug(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * The running application, taken from the process's ActivityThread.
     */
    public static Context getAppContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("No application context", e);
        }
    }

    public static String getString(int resId) {
        return getAppContext().getString(resId);
    }

    /**
     * The app's versionName, trimmed, or "" when it cannot be read.
     */
    public static String getVersionNumber(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name.trim();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Compares dotted version numbers part by part, numerically; missing parts count as 0, and a
     * part's trailing non-digits are ignored. Negative when mine is older than latest.
     */
    public static Integer versionCompare(String mine, String latest) {
        String[] mineParts = mine.trim().split("\\.");
        String[] latestParts = latest.trim().split("\\.");
        for (int i = 0; i < Math.max(mineParts.length, latestParts.length); i++) {
            int diff = Long.compare(versionPart(mineParts, i), versionPart(latestParts, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static long versionPart(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }
}
