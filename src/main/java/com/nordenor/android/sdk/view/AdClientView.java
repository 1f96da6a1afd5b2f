/*
 * A banner ad view: every constructor passes straight to AbstractAdClientView, isInterstitial
 * always answers false, and one constructor also sets the base class's animated field.
 */
package com.nordenor.android.sdk.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A banner ad view. When animated, each new network banner fades in.
 */
public class AdClientView extends AbstractAdClientView {

    public AdClientView(Context context) {
        super(context);
    }

    public AdClientView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdClientView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * animated is assigned after super returns, so it replaces any value the base constructor gave
     * it.
     */
    public AdClientView(Context context, AttributeSet attrs, boolean animated) {
        super(context, attrs);
        this.animated = animated;
    }

    @Override
    public boolean isInterstitial() {
        return false;
    }
}
