package com.nordenor.android.sdk.synchronization;

import android.view.MotionEvent;
import android.view.View;

import com.nordenor.android.sdk.view.AbstractAdClientView;

/**
 * Reports a tap on a network's view as a click of the ad view; the touch itself goes on to the view.
 */
public class ViewTouchListener implements View.OnTouchListener {

    private final AbstractAdClientView adClientView;

    public ViewTouchListener(AbstractAdClientView adClientView) {
        this.adClientView = adClientView;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            adClientView.onNetworkAdClicked();
        }
        return false;
    }
}
