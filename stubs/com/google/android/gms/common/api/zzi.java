// Stand-in for Google Play Services' internal com.google.android.gms.common.api.zzi: only the
// nested listener-notifier interface that com.google.android.gms.common.api.zzb implements.
package com.google.android.gms.common.api;

public class zzi {

    public interface zzb<L> {
        void zzn(L listener);

        void zzmw();
    }
}
