// Stand-in for Facebook Audience Network's com.facebook.ads.AdSettings: keeps the hashed ids of the
// devices that should get test ads.
package com.facebook.ads;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class AdSettings {

    static final Set<String> testDevices = new CopyOnWriteArraySet<>();

    public static void addTestDevices(Collection<String> deviceHashes) {
        testDevices.addAll(deviceHashes);
    }
}
