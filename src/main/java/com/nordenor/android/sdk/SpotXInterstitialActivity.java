/*
 * Shows a SpotX interstitial in two steps that share static state. show builds a hidden SpotX view
 * inside the caller's ad view, attaches that ad view to the caller's window decor view, starts the
 * SpotX load and records an orientation. onCreate moves the ad view into this activity's content
 * and makes both views visible. close, a back press and onDestroy each call releaseAdViews, which
 * detaches the listener and drops the static references; only one instance is tracked at a time.
 */
package com.nordenor.android.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.nordenor.android.sdk.listeners.SpotXInterstitialListener;
import com.nordenor.android.sdk.util.DisplayUtils;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.spotxchange.sdk.android.SpotxAdSettings;
import com.spotxchange.sdk.android.SpotxAdView;

public class SpotXInterstitialActivity extends Activity {

	private static AbstractAdClientView adView;
	private static SpotxAdView spotxAdView = null;
	private static FrameLayout decorView;
	private static SpotXInterstitialActivity instance;
	
	private static int requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	
	/**
	 * Attaches a hidden SpotX ad view to the caller's decor view and starts loading it.
	 */
	@TargetApi(Build.VERSION_CODES.FROYO)
	public static void show(AbstractAdClientView adClientView, SpotXInterstitialListener spotxAdListener, 
			int channelId, String appDomain) {
		
		// These statics carry the views from show to onCreate. A later show call replaces them.
		adView = adClientView;
	
		SpotxAdSettings settings = new SpotxAdSettings(channelId, appDomain, "interstitial");
		settings.setAutoPlay(true);
		
		int bottomMargin = 0;
		DisplayUtils.DisplayInfo displayInformation = DisplayUtils.getDisplayInformation(adClientView.getContext());
		if (displayInformation.hasNavigationBar()) {
			bottomMargin = displayInformation.getNavigationBarHeight();
		}

		// The casts require that the ad view's context is an Activity and that its decor view is a
		// FrameLayout; otherwise a ClassCastException escapes.
		decorView = (FrameLayout)((Activity)adClientView.getContext()).getWindow().getDecorView();

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 
				RelativeLayout.LayoutParams.MATCH_PARENT);
		adView.setLayoutParams(layoutParams);
		// One LayoutParams object is shared by adView, spotxAdView and the decor attachment, so
		// the margin set here applies to all three. For example, a bar height of 48 leaves a strip
		// of 48 at the bottom.
		layoutParams.bottomMargin = bottomMargin;
		
		spotxAdView = new SpotxAdView(adClientView.getContext(), settings);
		spotxAdView.setLayoutParams(layoutParams);
		spotxAdView.setVisibility(View.INVISIBLE);
		
		spotxAdView.setAdListener(spotxAdListener);
		adView.setVisibility(View.INVISIBLE);

		adView.addView(spotxAdView, layoutParams);
		
		// A view that already has a parent cannot be added elsewhere, so it is detached first.
		ViewGroup parent = (ViewGroup) adView.getParent();
		if (parent != null) {
			parent.removeView(adView);
		}
		decorView.addView(adView, layoutParams);
		decorView.bringChildToFront(adClientView);
		
		// init runs only after both views are in the window. The listener is notified straight
		// away, without waiting for an ad to arrive.
		spotxAdView.init();
		spotxAdListener.onAdViewInitialized();

		// Rotation 0 or 180 gives sensor portrait and anything else sensor landscape. onCreate
		// applies the result.
		int rotation = ((android.app.Activity)adClientView.getContext()).getWindowManager().getDefaultDisplay().getRotation();
		if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
			requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
		} else {
			requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setRequestedOrientation(requestedOrientation);
		
		// Recorded so that the static close method can finish whichever activity is showing.
		instance = this;
		// If show has not run, or the views were already released, the activity stays empty.
		if (adView != null) {
			ViewGroup parent = (ViewGroup) adView.getParent();
			if (parent != null) {
				parent.removeView(adView);
			}
			setContentView(adView);
			adView.setVisibility(View.VISIBLE);
			spotxAdView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseAdViews();
		// Cleared only if it still points here, so a newer instance is kept.
		if (instance == this) {
			instance = null;
		}
	}	
	
    public static void close() {
    	releaseAdViews();
    	if (instance != null) {
    		instance.finish();
    		instance = null;
    	}
    }
    
    @Override
    public void onBackPressed() {
    	// super.onBackPressed finishes this activity; the views are then released and instance is
    	// cleared.
    	super.onBackPressed();
    	releaseAdViews();
    	if (instance != null) {
    		instance.finish();
    		instance = null;
    	}
    } 
    
    /**
     * Each reference is nulled after release, so later calls from close, a back press or onDestroy
     * find nothing left to release.
     */
    private static void releaseAdViews() {
    	if (spotxAdView != null) {
    		spotxAdView.unsetAdListener();
    		spotxAdView = null;
    	}
    	if (adView != null) {
    		decorView.removeView(adView);
    		adView = null;
    		decorView = null;
    	}
    }

}
