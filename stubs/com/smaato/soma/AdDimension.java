// Stand-in for Smaato SOMA's com.smaato.soma.AdDimension: the banner formats.
package com.smaato.soma;

public enum AdDimension {
    DEFAULT, MEDIUMRECTANGLE, LEADERBOARD, SKYSCRAPER, NOT_SET
}
