/*
 * Names the app's interstitial ad points and keeps a lazily built, static map from each point to
 * its placement id and enabled flag. The map starts from hard-coded defaults for the three real
 * placements. parsePlacements then overlays values read from two stored property strings, one of
 * flags and one of ids, plus an optional test id that replaces the id of every placement it
 * overlays. Lookups go through getInterstitialInfo, which builds the map on first use. NONE never
 * gets an entry, so its lookups return null.
 */
package com.lanvilor.music.ads;

import android.text.TextUtils;

import com.lanvilor.sdk.wrapper.prefs.Properties_;

import java.util.ArrayList;
import java.util.HashMap;

public enum InterstitialPlacement {

    NONE,
    ON_LOGIN,
    ON_APP_SHOW,
    ON_DOWNLOAD_SEARCH,
    ;

    /**
     * These lowercase keys are used by toString and fromString and are expected in the property
     * strings; ON_APP_SHOW is written as resume.
     */
    private static final String ON_LOGIN_STR = "login";
    private static final String ON_APP_SHOW_STR = "resume";
    private static final String ON_DOWNLOAD_SEARCH_STR = "download_search";

    private static final String ON_LOGIN_PLACEMENT_ID = "YOUR_LOGIN_PLACEMENT_ID";
    private static final String ON_APP_SHOW_PLACEMENT_ID = "YOUR_APP_SHOW_PLACEMENT_ID";
    private static final String ON_DOWNLOAD_SEARCH_PLACEMENT_ID = "YOUR_DOWNLOAD_SEARCH_PLACEMENT_ID";

    /**
     * Default enabled flags, used when a placement is missing from the flows string.
     */
    private static final boolean ON_LOGIN_VALUE = true;
    private static final boolean ON_APP_SHOW_VALUE = true;
    private static final boolean ON_DOWNLOAD_SEARCH_VALUE = true;

    /**
     * A shared cache that stays null until the first updatePlacements or getInterstitialInfo call;
     * later updatePlacements calls replace its entries in place.
     */
    private static HashMap<InterstitialPlacement, InterstitialInfo> INTERSTITIAL_PLACEMENTS = null;

    @Override
    public String toString() {
        // NONE keeps the empty string, which fromString never matches because empty input returns
        // NONE before the loop.
        String str = "";
        switch (this) {
            case ON_LOGIN:
                str = ON_LOGIN_STR;
                break;
            case ON_APP_SHOW:
                str = ON_APP_SHOW_STR;
                break;
            case ON_DOWNLOAD_SEARCH:
                str = ON_DOWNLOAD_SEARCH_STR;
                break;
        }
        return str;
    }

    public static InterstitialPlacement fromString(final String strPlacement) {
        InterstitialPlacement result = NONE;
        if (!TextUtils.isEmpty(strPlacement)) {
            // Only the input is lowercased, so "Resume" becomes "resume" and yields ON_APP_SHOW,
            // while unknown text yields NONE.
            final String strPlacementLowerCase = strPlacement.toLowerCase();
            for (final InterstitialPlacement placement : InterstitialPlacement.values()) {
                if (placement.toString().equals(strPlacementLowerCase)) {
                    result = placement;
                    break;
                }
            }
        }
        return result;
    }

    public static void updatePlacements(final Properties_ prop) {
        // The defaults are created only once; later calls parse onto the existing map, so entries
        // not named in the new strings keep their earlier values.
        if (INTERSTITIAL_PLACEMENTS == null) {
            INTERSTITIAL_PLACEMENTS = getDefaults();
        }
        // Each property falls back to null, which parsePlacements treats the same as an empty
        // string.
        final String strInterstitialFlows = prop.interstitialsFlows().getOr(null);
        final String strInterstitialIds = prop.interstitialsPlacements().getOr(null);
        final String testPlacementId = prop.testInterstitialPlacementId().getOr(null);

        parsePlacements(INTERSTITIAL_PLACEMENTS, strInterstitialFlows, strInterstitialIds, testPlacementId);
    }

    /**
     * Parses two semicolon-separated key=value lists, each optionally wrapped in braces, and
     * writes an InterstitialInfo for every placement named in either list; placements named in
     * neither are left untouched. Example: flows "{login=false}" with ids resume="abc" gives
     * ON_LOGIN its default id with enabled false, and gives ON_APP_SHOW id abc with its default
     * flag true.
     */
    public static void parsePlacements(final HashMap<InterstitialPlacement, InterstitialInfo> destPlacementsMap,
                                       final String strFlows,
                                       final String strPlacementIds,
                                       final String testPlacementId) {
        if (destPlacementsMap == null) {
            return;
        }
        // Nothing changes when both strings are empty or null.
        if (!TextUtils.isEmpty(strPlacementIds) || !TextUtils.isEmpty(strFlows)) {
            final ArrayList<InterstitialPlacement> placementsList = new ArrayList<>();
            final HashMap<InterstitialPlacement, Boolean> mapFlows = new HashMap<>();

            if (!TextUtils.isEmpty(strFlows)) {
                // Braces are stripped only when they are present at both ends.
                String flows =
                                  strFlows.startsWith("{")
                                   && strFlows.endsWith("}")
                                  ? strFlows.substring(1, strFlows.length() - 1)
                                  : strFlows;
                for (final String strFlow : flows.split(";")) {
                    if (!TextUtils.isEmpty(strFlow)) {
                        final String[] values = strFlow.split("=");
                        // An entry needs exactly one '=' with non-empty text on both sides, so
                        // login, =true and login=a=b are all skipped.
                        if (values.length == 2
                            && !TextUtils.isEmpty(values[0])
                            && !TextUtils.isEmpty(values[1])) {
                            final InterstitialPlacement placement = fromString(values[0]);
                            if (placement != NONE) {
                                // parseBoolean gives true only for "true" in any letter case, so
                                // any other value, such as yes or 1, disables the placement.
                                final Boolean flowEnabled = Boolean.parseBoolean(values[1]);
                                mapFlows.put(placement, flowEnabled);
                                // placementsList keeps first-seen order with no duplicates, while
                                // a repeated key's later value overwrites the earlier one in
                                // mapFlows.
                                if (!placementsList.contains(placement)) {
                                    placementsList.add(placement);
                                }
                            }
                        }
                    }
                }
            }

            final HashMap<InterstitialPlacement, String> mapPlacementIds = new HashMap<>();
            if (!TextUtils.isEmpty(strPlacementIds)) {
                String placementIds = strPlacementIds.startsWith("{")
                                      && strPlacementIds.endsWith("}")
                                      ? strPlacementIds.substring(1, strPlacementIds.length() - 1)
                                      : strPlacementIds;
                for (final String strPlacement : placementIds.split(";")) {
                    if (!TextUtils.isEmpty(strPlacement)) {
                        final String[] values = strPlacement.split("=");
                        if (values.length == 2
                            && !TextUtils.isEmpty(values[0])
                            && !TextUtils.isEmpty(values[1])) {
                            String id = values[1];
                            // Surrounding double quotes are removed, so "abc" becomes abc.
                            if (id.startsWith("\"") && id.endsWith("\"")) {
                                id = id.substring(1, id.length()-1);
                            }
                            final InterstitialPlacement placement = fromString(values[0]);
                            if (placement != NONE) {
                                mapPlacementIds.put(placement, id);
                                if (!placementsList.contains(placement)) {
                                    placementsList.add(placement);
                                }
                            }
                        }
                    }
                }
            }

            String id;
            boolean enabled;

            // A value missing from one list is taken from the hard-coded defaults, not from what
            // the destination map held before.
            for (final InterstitialPlacement placement : placementsList) {
                final InterstitialInfo defInfo = InterstitialInfo.getDefaultInfo(placement);

                id = mapPlacementIds.containsKey(placement) ? mapPlacementIds.get(placement) : defInfo.getPlacementId();
                // A non-empty test id replaces the id of every placement processed in this loop.
                if (!TextUtils.isEmpty(testPlacementId)) {
                    id = testPlacementId;
                }
                enabled = mapFlows.containsKey(placement) ? mapFlows.get(placement) : defInfo.isEnabled();

                final InterstitialInfo newInfo = new InterstitialInfo(id, enabled);
                destPlacementsMap.put(placement, newInfo);
            }
        }
    }

    /**
     * Builds a fresh map holding the three real placements; NONE is left out.
     */
    public static HashMap<InterstitialPlacement, InterstitialInfo> getDefaults() {
        final HashMap<InterstitialPlacement, InterstitialInfo> mapDefaultPlacements = new HashMap<>();
        mapDefaultPlacements.clear();
        mapDefaultPlacements.put(InterstitialPlacement.ON_LOGIN,
                InterstitialInfo.getDefaultInfo(InterstitialPlacement.ON_LOGIN));
        mapDefaultPlacements.put(InterstitialPlacement.ON_APP_SHOW,
                InterstitialInfo.getDefaultInfo(InterstitialPlacement.ON_APP_SHOW));
        mapDefaultPlacements.put(InterstitialPlacement.ON_DOWNLOAD_SEARCH,
                InterstitialInfo.getDefaultInfo(InterstitialPlacement.ON_DOWNLOAD_SEARCH));
        return mapDefaultPlacements;
    }

    public static InterstitialInfo getInterstitialInfo(final InterstitialPlacement placement, final Properties_ prop) {
        // The cache is built only when it is null, so later property changes take effect only
        // through an explicit updatePlacements call.
        if (INTERSTITIAL_PLACEMENTS == null) {
            updatePlacements(prop);
        }
        // Returns null for NONE or for any placement absent from the map.
        return INTERSTITIAL_PLACEMENTS.containsKey(placement) ? INTERSTITIAL_PLACEMENTS.get(placement) : null;
    }

    public static String getInterstitialPlacementIdIfEnabled(final Properties_ prop, final InterstitialPlacement placement) {
        final InterstitialInfo info = getInterstitialInfo(placement, prop);
        // A null result means either that there is no entry or that the placement is disabled, and
        // callers cannot tell which.
        return (info != null && info.isEnabled()) ? info.getPlacementId() : null;
    }

    public static class InterstitialInfo {
        private String placementId;
        private boolean enabled;

        public InterstitialInfo(final String placementId, final boolean enabled) {
            this.placementId = placementId;
            this.enabled = enabled;
        }

        public String getPlacementId() {
            return placementId;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public static InterstitialInfo getDefaultInfo(final InterstitialPlacement placement) {
            InterstitialInfo info;

            switch (placement) {
                case ON_LOGIN:
                    info = new InterstitialInfo(ON_LOGIN_PLACEMENT_ID, ON_LOGIN_VALUE);
                    break;

                case ON_APP_SHOW:
                    info = new InterstitialInfo(ON_APP_SHOW_PLACEMENT_ID, ON_APP_SHOW_VALUE);
                    break;

                case ON_DOWNLOAD_SEARCH:
                    info = new InterstitialInfo(ON_DOWNLOAD_SEARCH_PLACEMENT_ID, ON_DOWNLOAD_SEARCH_VALUE);
                    break;

                // NONE gets an empty id and is disabled.
                default:
                    info = new InterstitialInfo("", false);
                    break;
            }
            return info;
        }

        @Override
        public String toString() {
            return "InterstitialInfo{" +
                    "placementId='" + placementId + '\'' +
                    ", enabled=" + enabled +
                    '}';
        }
    }
}
