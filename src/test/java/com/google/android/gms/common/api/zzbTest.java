/*
 * Checks that a zzb subclass built around a DataHolder hands that same holder to its zza override
 * when zzn is called with a listener list, and that zzmw then closes the holder.
 */
package com.google.android.gms.common.api;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.common.data.DataHolder;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class zzbTest {

    @Test
    public void listenerGetsTheDataAndReleaseClosesIt() {
        // A one-element array lets the anonymous DataHolder record close while the test reads the
        // flag afterwards.
        final boolean[] closed = {false};
        DataHolder data = new DataHolder() {
            @Override
            public void close() {
                closed[0] = true;
            }
        };
        zzb<List<DataHolder>> notifier = new zzb<List<DataHolder>>(data) {
            @Override
            protected void zza(List<DataHolder> listener, DataHolder dataHolder) {
                listener.add(dataHolder);
            }
        };
        List<DataHolder> received = new ArrayList<>();
        notifier.zzn(received);
        assertSame(data, received.get(0));
        notifier.zzmw();
        assertTrue(closed[0]);
    }
}
