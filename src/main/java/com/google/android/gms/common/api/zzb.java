/*
 * Holds a DataHolder that a subclass hands to each listener through zza, and closes that holder in
 * zzmw.
 */
package com.google.android.gms.common.api;

import com.google.android.gms.common.data.DataHolder;

public abstract class zzb<L> implements zzi.zzb<L> {
    private DataHolder zzWu;

    protected zzb(DataHolder dataHolder) {
        this.zzWu = dataHolder;
    }

    protected abstract void zza(L listener, DataHolder dataHolder);

    @Override
    public void zzmw() {
        // The holder may be null; zzn still passes it on, and only the close is skipped.
        if (this.zzWu != null) {
            this.zzWu.close();
        }
    }

    @Override
    public final void zzn(L listener) {
        zza(listener, this.zzWu);
    }
}
