/*
 * Checks that LocalizedStrings falls back to its default strings when the default locale has none
 * of its own.
 */
package com.nordenor.android.sdk.install.localization;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalizedStringsTest {

    @Test
    public void aLocaleWithoutItsOwnStringsGetsTheDefaultOnes() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("xx", "YY"));
        // The default locale is shared by the whole process, so the finally block restores it even
        // when the assertion fails.
        try {
            assertEquals("App download", new LocalizedStrings().getString("install_download_title"));
        } finally {
            Locale.setDefault(locale);
        }
    }
}
