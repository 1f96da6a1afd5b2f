package com.google.android.gms.tagmanager;

/**
 * Stand-in for Google Tag Manager's ContainerHolder (Play Services, not served by Maven
 * Central): holds the loaded container.
 */
public class ContainerHolder {

    private final Container container;

    ContainerHolder(Container container) {
        this.container = container;
    }

    public Container getContainer() {
        return container;
    }

    /** Ends the holder's use of its container; the stand-in has nothing to free. */
    public void release() {
    }
}
