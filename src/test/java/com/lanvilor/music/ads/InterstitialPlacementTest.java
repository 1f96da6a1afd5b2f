/*
 * Checks that stored flow and placement-id strings override the built-in placement table once
 * updatePlacements reads them. The flows string mixes an upper-case TRUE, an unknown key and an
 * empty key. Login keeps its default id, while resume and download_search take the stored ids,
 * with the quotes around "abc" dropped.
 */
package com.lanvilor.music.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanvilor.sdk.wrapper.prefs.Properties_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InterstitialPlacementTest {

    @Test
    public void storedPropertiesOverrideFlowsAndIds() {
        Properties_ prop = new Properties_(RuntimeEnvironment.getApplication());
        prop.edit().interstitialsFlows().put("{login=false;resume=TRUE;bogus=true;=x}")
                .interstitialsPlacements().put("{resume=\"abc\";download_search=id2}").apply();

        InterstitialPlacement.updatePlacements(prop);

        // Login is disabled by the stored flow yet keeps its default placement id, since no stored
        // id names it.
        InterstitialPlacement.InterstitialInfo login = InterstitialPlacement.getInterstitialInfo(InterstitialPlacement.ON_LOGIN, prop);
        assertFalse(login.isEnabled());
        assertEquals("YOUR_LOGIN_PLACEMENT_ID", login.getPlacementId());
        InterstitialPlacement.InterstitialInfo resume = InterstitialPlacement.getInterstitialInfo(InterstitialPlacement.ON_APP_SHOW, prop);
        assertTrue(resume.isEnabled());
        assertEquals("abc", resume.getPlacementId());
        assertEquals("id2", InterstitialPlacement.getInterstitialInfo(InterstitialPlacement.ON_DOWNLOAD_SEARCH, prop).getPlacementId());
    }
}
