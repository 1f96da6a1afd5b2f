// Stand-in for Facebook Audience Network's com.facebook.ads.Ad: what a listener is told about.
package com.facebook.ads;

public interface Ad {
}
