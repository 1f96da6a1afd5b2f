/*
 * Checks the excluded-banner parameter: null when nothing is excluded, each id named once after
 * adding 10, 20 and 10 again, and null again after clearing.
 */
package com.nordenor.android.sdk.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class BannerExclusionsTest {

    @Test
    public void theExcludedParameterNamesEachBannerOnceAndIsAbsentWhenNoneIsExcluded() {
        BannerExclusions exclusions = new BannerExclusions();
        assertNull(exclusions.buildExcludedParam(5));
        exclusions.addExcludedBanner(10L);
        exclusions.addExcludedBanner(20L);
        exclusions.addExcludedBanner(10L);
        // The number passed in comes first, then a tilde, then the ids in the order first added,
        // joined by a dash: 5~10-20.
        assertEquals("&passExcluded=5~10-20", exclusions.buildExcludedParam(5));
        exclusions.clearExcludedBanners();
        assertNull(exclusions.buildExcludedParam(5));
    }
}
