/*
 * Runs one view's ad waterfall. init clears the chain and calls request, which downloads the
 * answer on a background thread and posts it to onAnswer; onAnswer merges the answer's CHAIN and
 * calls tryNext. tryNext takes the front entry and either requests again, loads HTML or builds an
 * adapter. The network's later report lands in received, which ends the load, or in failed, which
 * excludes the banner and calls tryNext again. The chain, the current entry and the adLoaded,
 * shown and destroyed flags are shared by all these steps. setConfiguration must come before init.
 */
package com.nordenor.android.sdk.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.nordenor.android.sdk.adapter.AdNetworkAdapter;
import com.nordenor.android.sdk.config.AdResponseConfig;
import com.nordenor.android.sdk.config.BannerExclusions;
import com.nordenor.android.sdk.listeners.ClientAdListener;
import com.nordenor.android.sdk.loader.ClassLoaderHelper;
import com.nordenor.android.sdk.location.LocationWatcher;
import com.nordenor.android.sdk.statistics.StatisticTracker;
import com.nordenor.android.sdk.statistics.StatisticType;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.type.ParamsType;
import com.nordenor.android.sdk.util.AdLog;
import com.nordenor.android.sdk.util.Util;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An ad view and the mediation engine behind it. init asks the ad server (AD_SERVER_URL) for the
 * placement KEY. The answer's CHAIN lists networks, tried in turn until one delivers an ad: the ad
 * server's own HTML ads (BannerExclusions.NETWORK_NAME), a second-level ad server
 * (AdResponseConfig.isEpomApp) asked again for its own placement key, or a network adapter built
 * from the entry's PARAMETERS. Networks report through the listeners to the onNetworkAd* methods,
 * from any thread; the view handles their reports on the main thread.
 */
public abstract class AbstractAdClientView extends RelativeLayout {

    private static final String TAG = "AdClientSDK";

    /** Network names in the ad server's answers and the adapters that serve them. */
    private static final String[] ADAPTERS = {
            "ADCOLONY", "AdColonyAdapter", "ADIQUITY", "AdiquityAdapter", "ADMARVEL", "AdMarvelAdapter",
            "ADMOB", "AdMobAdapter", "AER_SERV", "AerServAdapter", "AMAZON", "AmazonAdapter",
            "APPLOVIN", "AppLovinAdapter", "APPNEXT", "AppnextAdapter", "CHARTBOOST", "ChartboostAdapter",
            "FACEBOOK", "FacebookAdapter", "FLURRY", "FlurryAdapter", "INMOBI", "InMobiAdapter",
            "INNERACTIVE", "InneractiveAdapter", "MO_PUB", "MoPubAdapter", "MOBFOX", "MobfoxAdapter",
            "OGURY", "OguryAdapter", "REV_MOB", "RevMobAdapter", "SMAATO", "SmaatoAdapter",
            "SPOTX", "SpotXAdapter", "START_APP", "StartAppAdapter", "VMAX", "VmaxAdapter",
            "VUNGLE", "VungleAdNetwork"};

    /**
     * Static, so one setting holds for every ad view in the process.
     */
    private static boolean testMode;

    /**
     * Bound to the main looper, so posted reports and the refresh timer run on the UI thread
     * whatever thread posts them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<ClientAdListener> listeners = new ArrayList<>();
    /**
     * Holds at most one wrapper per class, for wrappers an adapter keeps between loads;
     * removeBanner spares pooled wrappers, and only destroy ends them.
     */
    private final Map<Class<? extends AdViewWrapper>, AdViewWrapper> pool = new HashMap<>();
    private final BannerExclusions exclusions = new BannerExclusions();
    private final StatisticTracker statistics = new StatisticTracker();
    /**
     * Entries not yet tried, in order. tryNext takes from the front and prepareResponseChain
     * inserts at the front, so a second-level answer's entries come before the rest of the outer
     * chain.
     */
    private final List<JSONObject> chain = new ArrayList<>();
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            // A persistent banner stays as it is; with no banner or any other banner, a fresh load
            // starts.
            if (viewWrapper == null || !viewWrapper.isPersistent()) {
                init();
            }
        }
    };
    /**
     * An empty map to begin with, so the getters work before setConfiguration; init needs the
     * server URL and key that setConfiguration supplies.
     */
    private ParamParser paramParser = new ParamParser(new HashMap<ParamsType, Object>());
    private AdType adType = AdType.BANNER_320X50;
    private LocationWatcher locationWatcher;
    /**
     * The raw text of the last answer that parsed as JSON, or what setJsonResponse set; listeners
     * receive it in onLoadingAd.
     */
    private String response;
    /**
     * NETWORK_ID of the last answer, 0 when absent; request passes it to the exclusions when it
     * builds the query.
     */
    private int networkId;
    /**
     * The chain entry being tried; failed ignores reports while this is null, that is, before the
     * first entry is taken.
     */
    private JSONObject entry;
    private AdResponseConfig appNetwork;
    private AdViewWrapper viewWrapper;
    private InterstitialWrapper interstitialWrapper;
    private WebView webView;
    /**
     * Set through loadingEnded once an entry delivers. While it is true, failed ignores late
     * failures and received ignores repeats from banners.
     */
    private boolean adLoaded;
    /** The app has been told that the current ad is on screen. */
    private boolean shown;
    private boolean paused;
    /**
     * Once set, answers, network reports and refresh scheduling are all ignored; nothing in this
     * class clears it.
     */
    private boolean destroyed;
    /**
     * When set, each network banner fades in as it is placed; HTML ads do not.
     */
    protected boolean animated;

    public AbstractAdClientView(Context context) {
        super(context);
    }

    public AbstractAdClientView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractAdClientView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Whether networks are to serve test ads. */
    public static boolean isTestMode() {
        return testMode;
    }

    public static void setTestMode(boolean enabled) {
        testMode = enabled;
    }

    /**
     * Decides most branches here: web view size, banner or interstitial wrapper, whether refresh
     * runs, and how received finishes.
     */
    public abstract boolean isInterstitial();

    /**
     * Replaces the whole configuration. ADTYPE is matched against the constant names without
     * regard to case, so banner_300x250 picks BANNER_300X250; a missing or unknown value falls
     * back to BANNER_320X50.
     */
    public void setConfiguration(Map<ParamsType, Object> params) {
        paramParser = new ParamParser(params);
        adType = AdType.BANNER_320X50;
        for (AdType type : AdType.values()) {
            if (type.name().equalsIgnoreCase(String.valueOf(params.get(ParamsType.ADTYPE)))) {
                adType = type;
            }
        }
    }

    /**
     * Duplicates are kept, so a listener added twice is notified twice.
     */
    public void addClientAdListener(ClientAdListener listener) {
        listeners.add(listener);
    }

    public AdType getAdType() {
        return adType;
    }

    public ParamParser getParamParser() {
        return paramParser;
    }

    public boolean isAdLoaded() {
        return adLoaded;
    }

    /**
     * Made on first use and then reused.
     */
    public LocationWatcher getLocationWatcher() {
        if (locationWatcher == null) {
            locationWatcher = new LocationWatcher(getContext());
        }
        return locationWatcher;
    }

    /** Runs the task on the main thread. */
    public void postRunnable(Runnable task) {
        handler.post(task);
    }

    /**
     * Returns null when no wrapper of that class has been pooled.
     */
    public <T extends AdViewWrapper> T getViewWrapperFromPool(Class<T> type) {
        return type.cast(pool.get(type));
    }

    /**
     * A later put for the same class replaces the earlier entry.
     */
    public void putViewWrapperToPool(Class<? extends AdViewWrapper> type, AdViewWrapper wrapper) {
        pool.put(type, wrapper);
    }

    public void setJsonResponse(String response) {
        this.response = response;
    }

    /** Asks the ad server for an ad for the configured placement. */
    public void init() {
        // Dropping the untried entries and the second-level server makes each init a fresh load
        // from the top-level ad server.
        chain.clear();
        appNetwork = null;
        request(String.valueOf(paramParser.getParams().get(ParamsType.AD_SERVER_URL)),
                String.valueOf(paramParser.getParams().get(ParamsType.KEY)));
    }

    /** Takes the answer's NETWORK_ID, the ad server's network whose banners are excluded on later requests. */
    public void prepareImpressionsBean(JSONObject answer) {
        networkId = answer.optInt("NETWORK_ID");
    }

    /** Puts the answer's CHAIN before the entries not yet tried. */
    public void prepareResponseChain(JSONObject answer) {
        JSONArray entries = answer.optJSONArray("CHAIN");
        // Inserting at index 0 from the last entry back to the first keeps the answer's order:
        // answer entries A, B ahead of untried C give A, B, C.
        for (int i = entries == null ? 0 : entries.length() - 1; i >= 0; i--) {
            chain.add(0, entries.optJSONObject(i));
        }
    }

    /** Shows ad HTML in a web view filling this view (an interstitial) or sized to the ad type. */
    public void loadHtmlData(String html) {
        // The web view is made once and reused for later HTML; making it first removes any network
        // banner.
        if (webView == null) {
            removeBanner();
            webView = new WebView(getContext());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Every link the ad follows goes through onAdLink, so clicks are counted and
                    // the close link is caught.
                    return onAdLink(url);
                }
            });
            addView(webView, isInterstitial() ? new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                    : bannerParams());
        }
        // A null base URL leaves the page with no origin of its own for relative links.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    public void pause() {
        // The refresh timer stops here, and resume arms a new one, because scheduleRefresh refuses
        // to arm while paused.
        paused = true;
        handler.removeCallbacks(refresh);
        if (viewWrapper != null) {
            viewWrapper.pause();
        }
        if (interstitialWrapper != null) {
            interstitialWrapper.pause();
        }
    }

    public void resume() {
        paused = false;
        if (viewWrapper != null) {
            viewWrapper.resume();
        }
        if (interstitialWrapper != null) {
            interstitialWrapper.resume();
        }
        scheduleRefresh();
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacks(refresh);
        removeBanner();
        // Pooled wrappers are destroyed here because removeBanner spares them.
        for (AdViewWrapper pooled : pool.values()) {
            pooled.destroy();
        }
        pool.clear();
        if (interstitialWrapper != null) {
            interstitialWrapper.destroy();
            interstitialWrapper = null;
        }
    }

    /** A network has an ad: a banner is on screen, an interstitial can be shown. */
    public void onNetworkAdReceived() {
        // Networks may call from any thread. Posting moves every state change onto the main
        // thread, where received, failed and shown run one at a time in post order.
        handler.post(new Runnable() {
            @Override
            public void run() {
                received();
            }
        });
    }

    public void onNetworkAdFailed(final String reason) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                failed(reason);
            }
        });
    }

    public void onNetworkAdShown() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                shown();
            }
        });
    }

    public void onNetworkAdClicked() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A click goes only to statistics; listeners are not told.
                statistics.sendStatistic(getContext(), StatisticType.STATISTIC_EVENT_AD_CLICK);
            }
        });
    }

    public void onNetworkAdClosed() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Looping over a copy lets a listener add listeners during the callback without
                // breaking the loop.
                for (ClientAdListener listener : new ArrayList<>(listeners)) {
                    listener.onClosedAd(AbstractAdClientView.this);
                }
            }
        });
    }

    /** Shows one of the ad server's own HTML ads. */
    protected void showHtmlAd(String html) {
        // An HTML ad counts as received as soon as the page is handed to the web view, without
        // waiting for it to finish loading.
        loadHtmlData(html);
        onNetworkAdReceived();
    }

    /** Opens a link the ad's HTML follows; false lets the web view load it itself. */
    protected boolean openLink(String url) {
        try {
            // NEW_TASK is set because the view's context need not be an activity.
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            AdLog.logError(TAG, "nothing opens " + url, e);
        }
        // Returns true even when no app can open the link, so the web view never loads the link
        // inside the ad.
        return true;
    }

    /** Ends a load: tells the app whether an ad came of it, with the ad server's answer. */
    protected void loadingEnded(boolean loaded) {
        // Each listener gets onLoadingAd with the answer text, preceded by onFailedToReceiveAd
        // when nothing loaded.
        adLoaded = loaded;
        for (ClientAdListener listener : new ArrayList<>(listeners)) {
            if (!loaded) {
                listener.onFailedToReceiveAd(this);
            }
            listener.onLoadingAd(this, response);
        }
    }

    protected AdResponseConfig getAppNetwork() {
        return appNetwork;
    }

    protected String getResponse() {
        return response;
    }

    private boolean onAdLink(String url) {
        if (url.startsWith("adclient://close")) {
            onNetworkAdClosed();
            return true;
        }
        onNetworkAdClicked();
        return openLink(url);
    }

    private void request(String serverUrl, String key) {
        // A pending refresh is cancelled so it cannot start a second request while this one runs.
        handler.removeCallbacks(refresh);
        String excluded = exclusions.buildExcludedParam(networkId);
        Object forcedBanner = paramParser.getParams().get(ParamsType.ADSERVING_FORCE_BANNER_ID);
        final String url = Util.getBaseUrl(serverUrl, false) + "/ads-api?key=" + encode(key)
                + (forcedBanner == null ? "" : "&forceBannerId=" + encode(forcedBanner.toString()))
                + (excluded == null ? "" : excluded);
        // Statistics now describe this placement, which for a second-level request is the
        // second-level key.
        statistics.setPlacementId(key);
        // The request names no banner yet: the entry that tryNext takes sets them.
        statistics.setBannerId("");
        statistics.setAlternateNetwork(false);
        statistics.sendStatistic(getContext(), StatisticType.STATISTIC_AD_REQUEST);
        // The download runs on its own thread; its body, or null after any IOException, is posted
        // back, so onAnswer always runs on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                try {
                    body = download(url);
                } catch (IOException e) {
                    AdLog.logError(TAG, "ad request failed: " + url, e);
                }
                final String answer = body;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onAnswer(answer);
                    }
                });
            }
        }).start();
    }

    private static String download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status other than 200 is treated as a failure, the same as an I/O error.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                return IOUtils.toString(in, "UTF-8");
            }
        } finally {
            // Releases the connection on success and failure alike.
            connection.disconnect();
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (IOException e) {
            // UTF-8 is a charset every Java platform supports, so this branch is not expected to
            // run.
            throw new IllegalStateException(e);
        }
    }

    private void onAnswer(String answer) {
        // An answer that arrives after destroy is dropped.
        if (destroyed) {
            return;
        }
        // No answer ends the load as failed and arms the next refresh, without going on to
        // tryNext.
        if (answer == null) {
            statistics.sendStatistic(getContext(), StatisticType.STATISTIC_ERROR_007);
            loadingEnded(false);
            scheduleRefresh();
            return;
        }
        try {
            JSONObject json = new JSONObject(answer);
            response = answer;
            prepareImpressionsBean(json);
            prepareResponseChain(json);
        } catch (JSONException e) {
            statistics.sendStatisticWithMessage(getContext(), StatisticType.STATISTIC_ERROR_004, e.getMessage());
        }
        tryNext();
    }

    private void tryNext() {
        // Both flags are cleared so that the new entry's reports start fresh.
        adLoaded = false;
        shown = false;
        // An empty chain ends the load as failed; for a banner, the refresh timer tries again
        // later.
        if (chain.isEmpty()) {
            loadingEnded(false);
            scheduleRefresh();
            return;
        }
        entry = chain.remove(0);
        String source = entry.optString("SOURCE");
        statistics.setBannerId(entry.optString("BANNER_ID"));
        statistics.setAlternateNetwork(!BannerExclusions.isEpomMobileNetwork(source));
        try {
            // A second-level entry sends a new request, whose answer's chain is placed ahead of
            // the remaining entries.
            if (AdResponseConfig.isEpomApp(source)) {
                appNetwork = new AdResponseConfig(entry);
                request(appNetwork.getBaseUrl(), appNetwork.getPlacementKey());
            } else if (BannerExclusions.isEpomMobileNetwork(source)) {
                showHtmlAd(entry.getString("HTML"));
            } else {
                showNetworkAd(createAdapter(source));
            }
        } catch (Exception | LinkageError e) {
            AdLog.logError(TAG, source + ": " + e, e, true);
            statistics.sendStatisticWithMessage(getContext(), e instanceof ClassNotFoundException
                    ? StatisticType.STATISTIC_ERROR_001 : StatisticType.STATISTIC_ERROR_005, e.toString());
            // failed excludes the entry's banner and calls tryNext, so one bad entry costs only
            // one try.
            failed(e.toString());
        }
    }

    private AdNetworkAdapter createAdapter(String source) throws Exception {
        // ADAPTERS holds name and class pairs, so the loop steps by two. For source VMAX, it loads
        // VmaxAdapter from AdNetworkAdapter's package.
        for (int i = 0; i < ADAPTERS.length; i += 2) {
            if (ADAPTERS[i].equals(source)) {
                Class<?> adapter = ClassLoaderHelper.getInstance().loadClass(getContext(),
                        AdNetworkAdapter.class.getPackage().getName() + "." + ADAPTERS[i + 1]);
                // Every adapter needs a public constructor that takes the entry's network
                // parameters as one JSONObject.
                return (AdNetworkAdapter) adapter.getConstructor(JSONObject.class)
                        .newInstance(AdResponseParser.parse(entry).getNetworkSettings().getParameters());
            }
        }
        // A source with no matching pair is reported as ClassNotFoundException, so tryNext counts
        // it like an adapter class that would not load.
        throw new ClassNotFoundException("no adapter for network " + source);
    }

    private void showNetworkAd(AdNetworkAdapter adapter) throws Exception {
        // An interstitial wrapper is only kept here; received shows it once the network reports
        // its ad.
        if (isInterstitial()) {
            interstitialWrapper = adapter.createInterstitial(getContext(), this);
            return;
        }
        AdViewWrapper wrapper = adapter.createBanner(getContext(), adType, this, false);
        // If the adapter hands back the wrapper already on screen, that wrapper is left in place
        // instead of being removed.
        if (wrapper != viewWrapper) {
            removeBanner();
        }
        viewWrapper = wrapper;
        View view = wrapper.getView();
        // addView would throw for a view that already has a parent, such as a reused banner.
        if (view != null && view.getParent() == null) {
            addView(view, bannerParams());
        }
        if (animated && view != null) {
            view.startAnimation(android.view.animation.AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
        }
    }

    private void received() {
        // Ignored after destroy; a second report for a banner that already loaded is ignored too.
        if (destroyed || (adLoaded && !isInterstitial())) {
            return;
        }
        // Here adLoaded can only be true for an interstitial.
        if (adLoaded) {
            // A network that reports "received" once its interstitial is up means it is on screen.
            shown();
            return;
        }
        // Counted once per delivered ad, since loadingEnded below sets adLoaded.
        statistics.sendStatistic(getContext(), StatisticType.STATISTIC_EVENT_AD_RECEIVED);
        // A banner counts as shown when received, so the app hears of it once.
        shown = !isInterstitial();
        // The app hears onReceivedAd, then onLoadingAd, then onShowAdScreen for an interstitial. A
        // banner's shown flag is already set, so a later network report of showing does not reach
        // onShowAdScreen.
        for (ClientAdListener listener : new ArrayList<>(listeners)) {
            listener.onReceivedAd(this);
        }
        loadingEnded(true);
        if (isInterstitial()) {
            if (interstitialWrapper != null) {
                // The interstitial is shown as soon as it is ready, and the app gets
                // onShowAdScreen right after, without waiting for the network to confirm.
                interstitialWrapper.show();
            }
            shown();
        } else {
            // Only banners refresh; scheduleRefresh also turns down interstitials.
            scheduleRefresh();
        }
    }

    private void shown() {
        // The flag keeps the app from hearing twice, whether the call comes from received or from
        // a network's report.
        if (destroyed || shown) {
            return;
        }
        shown = true;
        for (ClientAdListener listener : new ArrayList<>(listeners)) {
            listener.onShowAdScreen(this);
        }
    }

    private void failed(String reason) {
        // Ignored after destroy, after an ad was delivered, and before any entry was taken, so a
        // late failure cannot pull down an ad that has already loaded.
        if (destroyed || adLoaded || entry == null) {
            return;
        }
        statistics.sendStatisticWithMessage(getContext(), StatisticType.STATISTIC_EVENT_AD_ERROR, reason);
        // The failing banner is excluded from later requests by id; an entry without BANNER_ID
        // gives 0 and is not excluded.
        if (entry.optLong("BANNER_ID") != 0) {
            exclusions.addExcludedBanner(entry.optLong("BANNER_ID"));
        }
        // A failed interstitial is thrown away, and a failed banner's view, whether network or
        // HTML, is removed.
        if (isInterstitial() && interstitialWrapper != null) {
            interstitialWrapper.destroy();
            interstitialWrapper = null;
        } else if (!isInterstitial()) {
            removeBanner();
        }
        tryNext();
    }

    private void scheduleRefresh() {
        // Any pending refresh is replaced, so at most one is ever queued.
        handler.removeCallbacks(refresh);
        Object seconds = paramParser.getParams().get(ParamsType.REFRESH_INTERVAL);
        // Only a positive Integer counts: REFRESH_INTERVAL 30 schedules a request 30000 ms later,
        // while a Long, a String or 0 leaves refresh off.
        if (!isInterstitial() && !paused && !destroyed && seconds instanceof Integer && (Integer) seconds > 0) {
            handler.postDelayed(refresh, (Integer) seconds * 1000L);
        }
    }

    private void removeBanner() {
        if (viewWrapper != null) {
            removeView(viewWrapper.getView());
            // Pooled wrappers leave the screen but stay alive for reuse; only unpooled ones are
            // destroyed.
            if (!pool.containsValue(viewWrapper)) {
                viewWrapper.destroy();
            }
            viewWrapper = null;
        }
        if (webView != null) {
            removeView(webView);
            // Destroyed and cleared, so the next HTML ad makes a new web view.
            webView.destroy();
            webView = null;
        }
    }

    private LayoutParams bannerParams() {
        // Sized in px from the ad type: 320x50 dp on a density-2 screen gives 640x100 px.
        LayoutParams params = new LayoutParams(adType.getPxWidth(this), adType.getPxHeight(this));
        // Only the value center moves the banner; any other value leaves it at the layout's
        // default top-left position.
        if ("center".equals(paramParser.getParams().get(ParamsType.TEXT_ALIGN))) {
            params.addRule(CENTER_HORIZONTAL);
        }
        return params;
    }

    /** The view's configuration as the adapters read it. */
    public static class ParamParser {
        private final Map<ParamsType, Object> params;

        ParamParser(Map<ParamsType, Object> params) {
            this.params = params;
        }

        public Map<ParamsType, Object> getParams() {
            return params;
        }

        /** The app's custom targeting parameters (CUSTOM). */
        public Map<?, ?> getCustomParams() {
            Object custom = params.get(ParamsType.CUSTOM);
            // Anything other than a Map, including no value at all, gives an empty map rather than
            // null.
            return custom instanceof Map ? (Map<?, ?>) custom : Collections.emptyMap();
        }
    }
}
