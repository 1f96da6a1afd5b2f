package com.lanvilor.utils;

import android.text.TextUtils;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConvertUtils {

    private static final Pattern DURATION = Pattern.compile("(\\d+)\\s*(ms|s|m|h|d)?");

    /**
     * A duration in milliseconds from a number with an optional unit: "ms" (the default), "s",
     * "m", "h" or "d", e.g. "90", "30s", "2h", "1d". Null, empty or unparsable text gives
     * defaultValue.
     */
    public static long parseTimeDuration(String value, long defaultValue) {
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        Matcher m = DURATION.matcher(value.trim().toLowerCase());
        if (!m.matches()) {
            return defaultValue;
        }
        try {
            long amount = Long.parseLong(m.group(1));
            String unit = m.group(2) == null ? "ms" : m.group(2);
            switch (unit) {
                case "s":
                    return TimeUnit.SECONDS.toMillis(amount);
                case "m":
                    return TimeUnit.MINUTES.toMillis(amount);
                case "h":
                    return TimeUnit.HOURS.toMillis(amount);
                case "d":
                    return TimeUnit.DAYS.toMillis(amount);
                default:
                    return amount;
            }
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
