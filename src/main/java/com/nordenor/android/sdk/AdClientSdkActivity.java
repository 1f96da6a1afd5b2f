/*
 * Shows a full-screen interstitial ad in its own activity. A caller uses the static start method,
 * which stores the template, configuration, JSON response and network config in static fields and
 * then launches the activity. onCreate reads those fields and parses the response into a hidden
 * AdClientInterstitial, placed next to a loading spinner, with this activity registered as its
 * listener. When onLoadingAd reports a loaded ad, the view is revealed and given its template. A
 * load that does not succeed, or a close, finishes the activity, and onDestroy clears the static
 * fields.
 */
package com.nordenor.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.nordenor.android.sdk.config.AdResponseConfig;
import com.nordenor.android.sdk.listeners.ClientAdListener;
import com.nordenor.android.sdk.type.ParamsType;
import com.nordenor.android.sdk.util.AdLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdClientInterstitial;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdClientSdkActivity extends Activity implements ClientAdListener {

	/**
	 * These statics carry the data from start to onCreate, since the Intent holds no extras. They
	 * are shared by every instance and reset to null in onDestroy.
	 */
	private static String templateData;
	private static Map<ParamsType, Object> configuration; 
	private static String jsonResponse; 
	private static AdResponseConfig epomAppNetwork;

	private static final String TAG = AdClientSdkActivity.class.getSimpleName();

	/**
	 * Applied in onCreate. It stays portrait until a start call from an Activity context picks a
	 * sensor variant, and it keeps the last value between launches because nothing resets it.
	 */
	private static int requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	private FrameLayout rootLayout;
	private LinearLayout loadingContainer;
	private AdClientInterstitial interstitial;

	/**
	 * Stores the ad data in static fields and starts this activity.
	 * Returns false if starting failed.
	 */
	public static boolean start(final Context context, final String templateData, 
			final Map<ParamsType, Object> configuration, final String jsonResponse, final AdResponseConfig epomAppNetwork) {
		// Any exception thrown while storing or launching, such as one from startActivity, is
		// logged and reported as false instead of propagating.
		try {
			// Assigned before launching because onCreate reads them. A second start call replaces
			// whatever an earlier call stored.
			AdClientSdkActivity.templateData = templateData;
			AdClientSdkActivity.configuration = configuration;
			AdClientSdkActivity.jsonResponse = jsonResponse;
			AdClientSdkActivity.epomAppNetwork = epomAppNetwork;

			// just for modern devices. Only an Activity has a rotation to follow; any other
			// Context keeps the last orientation.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO && context instanceof Activity) {
				int rotation = ((android.app.Activity) context).getWindowManager().getDefaultDisplay().getRotation();
				// Rotation 0 or 180 maps to sensor portrait and any other value to sensor
				// landscape. For example, ROTATION_90 falls to the else branch and yields
				// SENSOR_LANDSCAPE, so the sensor can only flip within that axis.
				if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
					requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
				} else {
					requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
				}
			}

			Intent intent = new Intent(context, AdClientSdkActivity.class);
			// NEW_TASK is needed when context is not an Activity. CLEAR_TOP finishes activities
			// above an existing instance of this activity in its task instead of stacking another
			// one.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);

			return true; 
		} catch (Exception e) {
			AdLog.logError(TAG, e.getMessage(), e , true);
		}
		return false;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because requesting a window feature after content has
		// been added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setRequestedOrientation(requestedOrientation);

		setContentView(createRootLayout(AdClientSdkActivity.this));

		// A missing intent or missing static data reports a failure and closes at once. The data
		// is missing, for example, when an earlier instance's onDestroy has already cleared it.
		if (getIntent() != null) {
			if (templateData != null && configuration != null) {
				// The full-size spinner container goes in first and stays on screen while the
				// interstitial is added with zero size and GONE visibility.
				rootLayout.addView(createLoadingContainer(AdClientSdkActivity.this));
				// createInterstitial returns null, after already calling finish, for a null or
				// unparsable response. In that case only the spinner remains until the activity
				// closes.
				interstitial = createInterstitial(AdClientSdkActivity.this, configuration, jsonResponse, epomAppNetwork);
				if (interstitial != null) {
					rootLayout.addView(interstitial, new FrameLayout.LayoutParams(0, 0, Gravity.CENTER_HORIZONTAL));
					// Stored here and read back later by showInterstitialIfLoaded through
					// getTemplateData.
					interstitial.setTemplateData(templateData);
				}
			} else {
				// interstitial has not been assigned yet, so the listener call receives null.
				onFailedToReceiveAd(interstitial);
				finish();
			}
		} else {
			onFailedToReceiveAd(interstitial);
			finish();
		}

	}

	/**
	 * Each later block replaces the flags set by the earlier one rather than adding to them, so
	 * the highest matching API level wins. On KitKat and above this gives sticky immersive mode
	 * with the status and navigation bars hidden. It is re-applied on every resume.
	 */
	public void applyFullscreenFlags() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_IMMERSIVE
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Forwards the lifecycle to the ad view. The null check covers a create that never built
		// one.
		if (interstitial != null) {
			interstitial.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		applyFullscreenFlags();
		if (interstitial != null) {
			interstitial.resume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (interstitial != null) {
			interstitial.destroy();
			interstitial = null;
		}

		// Clearing the shared data means a later onCreate without a fresh start call fails instead
		// of reusing an old ad. This runs in every instance's onDestroy.
		templateData = null;
		configuration = null;
		jsonResponse = null; 
		epomAppNetwork = null; 
	}

	private FrameLayout createRootLayout(Context context) {
		// Kept in a field because onCreate adds children to it after setContentView.
		rootLayout = new FrameLayout(context);
		rootLayout.setBackgroundColor(Color.TRANSPARENT);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		rootLayout.setLayoutParams(layoutParams);
		return rootLayout;
	}

	/**
	 * Full-size, transparent and clickable, so it takes taps meant for the content beneath while
	 * the indeterminate bar spins in its center.
	 */
	private LinearLayout createLoadingContainer(Context context) {
		loadingContainer = new LinearLayout(context);
		loadingContainer.setPadding(0, 0, 0, 0);
		loadingContainer.setLayoutParams(new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		loadingContainer.setBackgroundColor(Color.TRANSPARENT);
		loadingContainer.setOrientation(LinearLayout.VERTICAL);
		loadingContainer.setGravity(Gravity.CENTER);
		loadingContainer.addView(createProgressBar(context));
		loadingContainer.setVisibility(View.VISIBLE);
		loadingContainer.setClickable(true);
		return loadingContainer;
	}

	private ProgressBar createProgressBar(Context context) {
		final ProgressBar pb = new ProgressBar(context);
		pb.setIndeterminate(true);
		LinearLayout.LayoutParams progressBarLayoutParams = new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		pb.setLayoutParams(progressBarLayoutParams);
		return pb;
	}

	/**
	 * Builds a hidden interstitial view configured from the JSON ad response.
	 */
	private AdClientInterstitial createInterstitial(Context context, Map<ParamsType, Object> configuration, 
			String jsonResponse, AdResponseConfig epomAppNetwork) {
		// Every path that returns null also calls finish, so a caller only ever gets null from an
		// activity that is already finishing.
		if (jsonResponse == null) {
			finish();
			return null;
		}
		JSONObject impressionsJson = null;
		try {
			impressionsJson =  new JSONObject(jsonResponse);
		} catch (JSONException e) {
			e.printStackTrace();
			finish();
		}
		if (impressionsJson == null) {
			finish();
			return null;
		}
		AdClientInterstitial adClientInterstitial = new AdClientInterstitial(context);
		adClientInterstitial.setJsonResponse(jsonResponse);
		adClientInterstitial.setConfiguration(configuration);
		adClientInterstitial.addClientAdListener(this);
		adClientInterstitial.prepareImpressionsBean(impressionsJson);

		// optString yields an empty string and optBoolean yields false for a missing key, so
		// absent settings fall back to defaults instead of throwing.
		String htmlTarget = impressionsJson.optString("HTML_TARGET");
		adClientInterstitial.setHtmlTarget(htmlTarget);

		boolean autoExpand = impressionsJson.optBoolean("AUTOEXPAND");
		adClientInterstitial.setAutoExpand(autoExpand);
		
		boolean directFileDownload = impressionsJson.optBoolean("DIRECT_FILE_DOWNLOAD");
		String installActionSubId  = impressionsJson.optString("INSTALL_ACTION_SUBID");
		adClientInterstitial.setDirectFileDownload(directFileDownload, installActionSubId);
		
		boolean inAppUrlLanding = impressionsJson.optBoolean("IN_APP_LANDING");
		adClientInterstitial.setInAppUrlLanding(inAppUrlLanding);
		
		adClientInterstitial.setDisplayType("activity");
		adClientInterstitial.setEpomAppNetwork(epomAppNetwork);
		adClientInterstitial.prepareResponseChain(impressionsJson);
		
		// Stays GONE until showInterstitialIfLoaded reveals it, so only the spinner shows while
		// loading.
		adClientInterstitial.setVisibility(View.GONE);
		return adClientInterstitial;
	}

	private void showInterstitialIfLoaded() {
		// Acts only once the view reports a loaded ad. It then makes the view visible, renders the
		// stored template and calls expandForAdApiNetworkOrLocalFile.
		if (interstitial != null && interstitial.isAdLoaded()) {
			interstitial.setVisibility(View.VISIBLE);
			interstitial.loadHtmlData(interstitial.getTemplateData());
			interstitial.expandForAdApiNetworkOrLocalFile();
		}
	}

	/**
	 * onReceivedAd, onFailedToReceiveAd and onShowAdScreen only log. onLoadingAd and onClosedAd
	 * are the callbacks that control the display.
	 */
	@Override
	public void onReceivedAd(AbstractAdClientView adClientView) {
		AdLog.log("AdClientSDK", "onReceivedAd", null);
		
	}

	@Override
	public void onFailedToReceiveAd(AbstractAdClientView adClientView) {
		AdLog.log("AdClientSDK", "onFailedToReceiveAd", null);
		
	}

	@Override
	public void onShowAdScreen(AbstractAdClientView adClientView) {
		AdLog.log("AdClientSDK", "onShowAdScreen", null);
		
	}

	@Override
	public void onLoadingAd(AbstractAdClientView adClientView, final String jsonResponse) {
		AdLog.log("AdClientSDK", "onLoadingAd", null);
		// The loaded flag is read from the view that raised the callback, and
		// showInterstitialIfLoaded checks the stored interstitial again. A result that is not
		// loaded closes the activity at once.
		if (adClientView.isAdLoaded()) {
			showInterstitialIfLoaded();
		} else {
			finish();
		}
	}

	@Override
	public void onClosedAd(AbstractAdClientView adClientView) {
		// onDestroy then destroys the view and clears the static data.
		finish();
	}

}
