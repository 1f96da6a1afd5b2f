package com.lanvilor.sdk.wrapper.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PackageUtilsTest {

    @Test
    public void versionsCompareNumericallyPartByPart() {
        assertTrue(PackageUtils.versionCompare("1.9", "1.10") < 0);
        assertTrue(PackageUtils.versionCompare("2.0.1", "2.0") > 0);
        assertEquals(0, (int) PackageUtils.versionCompare("1.0", "1.0.0"));
        assertTrue(PackageUtils.versionCompare("1.2-beta", "1.3") < 0);
    }
}
