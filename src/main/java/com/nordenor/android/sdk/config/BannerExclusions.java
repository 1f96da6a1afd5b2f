package com.nordenor.android.sdk.config;

import java.util.ArrayList;

/**
 * Simple class for managing excluded banners.
 *
 */
public class BannerExclusions {

    /** The network name. */
    public static String NETWORK_NAME = "EPOM_MOBILE_NETWORK";

    /** The excluded banner ids. */
    private ArrayList<Long> excludedBannerIds = new ArrayList<Long>();

    /** The force banner id. */
    private long forceBannerId;

    /**
     * Add excluded banner.
     *
     * @param bannerId the banner id
     */
    public void addExcludedBanner(Long bannerId) {
        // The contains check keeps each id listed once, so the request parameter never repeats an
        // id.
        if (!excludedBannerIds.contains(bannerId))
            excludedBannerIds.add(bannerId);
    }

    /**
     * Clear excluded banners.
     */
    public void clearExcludedBanners() {
        if (excludedBannerIds != null)
            excludedBannerIds.clear();
    }

    /**
     * Is epom mobile network.
     *
     * @param source the source
     *
     * @return true, if is epom mobile network
     */
    public static boolean isEpomMobileNetwork(String source) {
        return NETWORK_NAME.equals(source);
    }

    /**
     * Builds the excluded param.
     *
     * @param networkId the network id
     *
     * @return the excluded banners param, or null if there are none
     */
    public String buildExcludedParam(int networkId) {
        String url = "";

        // An empty list yields null, not an empty string, so callers must check for null before
        // appending.
        if (excludedBannerIds != null && excludedBannerIds.size() > 0) {
            // Example: networkId 5 with ids [10, 20, 30] gives "&passExcluded=5~10-20-30". The
            // first id follows the "~" and the rest follow "-".
            url += "&passExcluded=" + networkId + "~"
                    + String.valueOf(excludedBannerIds.get(0));

            if (excludedBannerIds.size() > 1) {
                for (int i = 1; i < excludedBannerIds.size(); i++) {
                    url += "-" + String.valueOf(excludedBannerIds.get(i));
                }
            }
        } else {
            url = null;
        }

        return url;
    }

    /**
     * Gets the force banner id.
     *
     * @return the force banner id
     */
    public long getForceBannerId() {
        return forceBannerId;
    }

    /**
     * Sets the force banner id.
     *
     * @param adForceBannerId the new force banner id
     */
    public void setForceBannerId(long adForceBannerId) {
        this.forceBannerId = adForceBannerId;
    }
}
