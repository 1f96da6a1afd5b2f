package com.nordenor.android.sdk.adapter;

import android.view.View;

import com.nordenor.android.sdk.view.AdViewWrapper;

/**
 * View wrapper that always reports itself as persistent
 */
class PersistentViewWrapper extends AdViewWrapper {
    PersistentViewWrapper(View view) {
        super(view);
    }

    /**
     * Always true, whatever the state of the wrapped view.
     */
    @Override
    public boolean isPersistent() {
        return true;
    }
}
