/*
 * Static helpers for activities: reading the app's package name, checking whether the device
 * screen is large or extra large, and showing or hiding an ad area. updateAd looks up views by
 * resource id and, when both ad views exist, sets their visibility and wires a "hide ads" button
 * that opens a market details page.
 */
package com.pribetro.account;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.lanvilor.lib.account.R;

public class Utils {
	
	/**
	 * Returns an empty string instead of throwing when the package lookup fails.
	 */
	public static String getPackageName(Context ctx) {
    	String packageName = "";
    	try {
    	    PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
    	    packageName = pi.packageName;
    	} catch (PackageManager.NameNotFoundException e) {
    	}
    	return packageName; 
    }

    public static boolean isScreenSizeLarge() {
	    // Reads the system Resources configuration, not an app Context's, so app-level overrides
	    // play no part.
	    int screenLayout = Resources.getSystem().getConfiguration().screenLayout;                
	    // The size bits hold a value such as 3 for large or 4 for extra large; masking with each
	    // constant and comparing gives true for either of those sizes.
	    return (screenLayout & Configuration.SCREENLAYOUT_SIZE_LARGE) == Configuration.SCREENLAYOUT_SIZE_LARGE 
	        || (screenLayout & Configuration.SCREENLAYOUT_SIZE_XLARGE) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}
    
    /**
     * A NoSuchFieldError from the resource ids, and a missing store app, are both caught so ad
     * setup never stops the activity.
     */
    public static void updateAd(final Activity activity, Location location, boolean supported) {
	    try {
	    	View adView = activity.findViewById(R.id.adView);
	    	ViewGroup adViewFrame = (ViewGroup) activity.findViewById(R.id.adViewFrame);
		    // Visibility and the click handler are set only when both the ad view and its frame
		    // are present in the current layout.
		    if (adView != null && adViewFrame != null) {
			    if (supported) {
					adView.setVisibility(View.VISIBLE);
					adViewFrame.setVisibility(View.VISIBLE);
				} else {
				    adView.setVisibility(View.GONE);
				    adViewFrame.setVisibility(View.GONE);
				}
		    
				View hideAds = activity.findViewById(R.id.hideAds);
				hideAds.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lanvilor.pro"));
					    // NO_HISTORY keeps the opened page out of the back stack after the user
					    // leaves it.
					    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
					    try {
					      activity.startActivity(intent);
					    } catch (ActivityNotFoundException e) {
					    }
					}
				});
		    }
	    } catch (NoSuchFieldError nsfe) {
	    }
    }
}
