// Stand-in for Ogury's io.presage.utils.IADHandler: whether an ad was found (and so shown), and
// its closing.
package io.presage.utils;

public interface IADHandler {

    void onAdFound();

    void onAdNotFound();

    void onAdClosed();
}
