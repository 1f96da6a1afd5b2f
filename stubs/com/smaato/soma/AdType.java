// Stand-in for Smaato SOMA's com.smaato.soma.AdType: which kinds of creative may be served.
package com.smaato.soma;

public enum AdType {
    ALL
}
