/*
 * Hosts the first screen a signed-out user sees: a four-page swipeable feature tour with a row of
 * dots tracking the page, plus buttons that open the login or registration activity or start a
 * Google or Facebook sign-in. Results of the login and registration activities come back through
 * onActivityResult under request codes 0 and 1. Every other request code is handed to the social
 * sign-in manager, which reports back through onAuthSuccess or onAuthFailed. Each successful path
 * ends in launchMainScreen, which starts the app's MAIN action in this package and finishes this
 * activity. The registered flag, user and password survive recreation through the saved instance
 * state.
 */
package com.lanvilor.music.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.lanvilor.music.R;
import com.lanvilor.music.ads.AdsUtils;
import com.lanvilor.music.ads.InterstitialPlacement;
import com.lanvilor.music.sdk.SdkApi_;
import com.lanvilor.sdk.exceptions.NotAllowedConnectionException;
import com.lanvilor.sdk.exceptions.RestIOExceptionWrapper;
import com.lanvilor.sdk.models.Sdk4User;
import com.lanvilor.social.SocialSignInManager;
import com.pribetro.Account;
import com.pribetro.AdsHandler;
import com.pribetro.Preferences;
import com.pribetro.client.Client;
import com.pribetro.remote.models.AccountInfo;

public class WelcomeActivity extends SherlockFragmentActivity implements SocialSignInManager.ISocialAuthCallback {
    private static final int REQ_CODE_LOGIN = 0;
    private static final int REQ_CODE_REGISTER = 1;

    public static int LARGE_SCREEN_RECOMMENDED_FIELD_WIDTH = 400;
    private LinearLayout layoutLogin;
    /**
     * Set to true only when the registration screen returns RESULT_OK. launchLoginScreen then
     * prefills the login form from these three fields, and launchMainScreen marks the account as
     * new when the user matches mRegisteredUser.
     */
    private boolean mRegistered;
    private String mRegisteredUser = "";
    private String mRegisteredPassword = "";
    private MyPagerAdapter mPagerAdapter;
    private ViewPager mViewPager;

    private SocialSignInManager socialSignInManager;
    /**
     * Taken from the perform_login intent extra. While it is true, launchLoginScreen fills the
     * form from the stored account instead of the registration or previous-user data, then resets
     * the flag.
     */
    private boolean mPerformLogin;
    /**
     * Receives this activity's onCreate, onStart, onStop and onDestroy calls so the handler
     * follows the activity lifecycle.
     */
    private AdsHandler mAdsHandler = new AdsHandler();

    /**
     * Runs only when the show_app_url_as_link resource is true. The text is white when the package
     * is com.lanvilor.music and black in any other package.
     */
    static void setupAppUrlLink(final Activity activity) {
        if (activity.getResources().getBoolean(
                R.bool.show_app_url_as_link)) {

            SpannableString ssPowered = new SpannableString(activity
                    .getResources().getString(R.string.app_url));
            ssPowered.setSpan(
                    new URLSpan(activity.getString(R.string.app_url)), 0,
                    ssPowered.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (activity.getPackageName().equals(
                    "com.lanvilor.music")) {
                ssPowered.setSpan(
                        new ForegroundColorSpan(activity
                                .getResources().getColor(
                                        android.R.color.white)), 0,
                        ssPowered.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                ssPowered.setSpan(
                        new ForegroundColorSpan(activity
                                .getResources().getColor(
                                        android.R.color.black)), 0,
                        ssPowered.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            TextView textViewUrl = (TextView) activity
                    .findViewById(R.id.textViewPowered);
            if (textViewUrl != null) {
                textViewUrl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse("http://"
                                + activity.getString(R.string.app_url)));
                        try {
                            activity.startActivity(i);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(activity, e.getMessage(),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });
                textViewUrl.setText(ssPowered);
            }
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAdsHandler.onCreate(this);
        // This activity is passed both as the host and as the ISocialAuthCallback, so sign-in
        // results arrive in onAuthSuccess and onAuthFailed.
        socialSignInManager = new SocialSignInManager(this, this, SdkApi_.getInstance_(this));

        // Android requires requestWindowFeature to be called before setContentView, or it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_welcome);
        if (savedInstanceState != null) {
            mRegistered = savedInstanceState.getBoolean("registered");
            mRegisteredUser = savedInstanceState.getString("registered_user");
            mRegisteredPassword = savedInstanceState.getString("registered_password");
        }

        layoutLogin = (LinearLayout)findViewById(R.id.interstitial_layout);

        // The pager is built in code but given a resource id, because FragmentPagerAdapter tags
        // its fragments using the container view's id.
        mViewPager = new ViewPager(this);
        mViewPager.setId(R.id.welcome_view_pager);
        ViewGroup viewPagerContainer = (ViewGroup) findViewById(R.id.viewPagerContainer);
        if (viewPagerContainer != null) {
            viewPagerContainer.addView(mViewPager);
        }

        // The adapter's constructor attaches itself to the pager as both adapter and page
        // listener, so the field only keeps it reachable.
        mPagerAdapter = new MyPagerAdapter(this, mViewPager);

        // Four dots with dot 0 active, matching the adapter's getCount of 4. The id lets the
        // adapter find this view later with findViewById.
        WelcomeDotsLayout dotsLayout = new WelcomeDotsLayout(this, 4, 0);
        dotsLayout.setId(R.id.welcome_dots_layout);
        ViewGroup dotsFrame = (ViewGroup) findViewById(R.id.dotsLayout);
        if (dotsFrame != null) {
            dotsFrame.addView(dotsLayout);
        }

        final View buttonLaunch = findViewById(R.id.buttonAuth);
        buttonLaunch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchLoginScreen();
            }
        });

        final View buttonRegister = findViewById(R.id.buttonRegisterMode);
        buttonRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchRegistrationScreen();
            }
        });
        findViewById(R.id.btnLoginGp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                socialSignInManager.initSignIn(WelcomeActivity.this, SocialSignInManager.SignInProviderType.GOOGLE);

            }
        });
        findViewById(R.id.btnLoginFb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                socialSignInManager.initSignIn(WelcomeActivity.this, SocialSignInManager.SignInProviderType.FACEBOOK);
            }
        });

        setupAppUrlLink(this);
        Intent intent = getIntent();
        if (intent != null) {
            // When the caller passes perform_login=true, the login screen opens right away, using
            // the credentials stored in Preferences.
            mPerformLogin = intent.getBooleanExtra("perform_login", false);
            if (mPerformLogin) {
                Log.i("WelcomeActivity", "Launching login screen, because creds are available");
                launchLoginScreen();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        mAdsHandler.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Called on every resume, including the return from the login or registration screen, and
        // shows the ON_LOGIN interstitial inside layoutLogin.
        AdsUtils.showInterstitial(this, layoutLogin, InterstitialPlacement.ON_LOGIN, true);
    }

    @Override
    public void onStop() {
        super.onStop();

        mAdsHandler.onStop();
    }

    @Override
    public void onDestroy() {
        // The social sign-in manager is released before the superclass teardown. The ads handler
        // is notified after it.
        socialSignInManager.destroy();
        super.onDestroy();

        mAdsHandler.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("registered", mRegistered);
        outState.putString("registered_user", mRegisteredUser);
        outState.putString("registered_password", mRegisteredPassword);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 0 and 1 belong to this activity. Any other code, such as one from the Google or
        // Facebook flow, goes to the social sign-in manager.
        switch (requestCode) {
        case REQ_CODE_LOGIN:
            switch (resultCode) {
            case Activity.RESULT_OK:
                String user = data.getStringExtra("user");

                launchMainScreen(user);
                break;
            case Activity.RESULT_CANCELED:
                // Cancelling the login clears the registered flag, so the next login attempt falls
                // back to the previous username instead of the registration credentials.
                mRegistered = false;
                break;
            }
            break;
        case REQ_CODE_REGISTER:
            switch (resultCode) {
            case Activity.RESULT_OK:
                mRegistered = true;
                // For example, registering "ann" stores "ann" here, and launchMainScreen("ann")
                // then adds ACCOUNT_IS_NEW=true.
                mRegisteredUser = data.getStringExtra("user");
                mRegisteredPassword = data.getStringExtra("password");

                launchMainScreen(mRegisteredUser);
                break;
            case Activity.RESULT_CANCELED:
                mRegistered = false;
                break;
            }
            break;
        default:
            socialSignInManager.onActivityResult(requestCode, resultCode, data);
            break;
        }

    }

    private void launchRegistrationScreen() {
        Intent intent = new Intent(this, NewAccountActivity.class);
        startActivityForResult(intent, REQ_CODE_REGISTER);
    }

    /**
     * The user and password extras come from one of three sources, in priority order: the stored
     * account when mPerformLogin is set, then the fresh registration, then the last username from
     * default shared preferences (null if none).
     */
    private void launchLoginScreen() {
        Intent intent = new Intent(this, AccountActivity.class);
        if (mPerformLogin) {
            Account account = Preferences.getPreferences(this).getAccount();
            if (account == null) {
                // With no stored account, nothing is launched and mPerformLogin stays true.
                return;
            }
            intent.putExtra("user", account.getLogin())
                    .putExtra("password", account.getPassword());
            // The credentials are copied into the intent before the stored preferences are
            // cleared. The stored login is used once; a later tap opens the plain login screen.
            Preferences.getPreferences(this).clear();
            mPerformLogin = false;
        } else {
            if (mRegistered) {
                intent.putExtra("registered", mRegistered)
                        .putExtra("user", mRegisteredUser)
                        .putExtra("password", mRegisteredPassword);
            } else {
                String previuosUser = PreferenceManager.getDefaultSharedPreferences(this).getString("prev_username", null);
                intent.putExtra("user", previuosUser);
            }
        }
        startActivityForResult(intent, REQ_CODE_LOGIN);
    }

    private void launchMainScreen(String user) {
        Intent intent = new Intent("com.lanvilor.intent.action.MAIN");
        // setPackage limits the implicit MAIN action to this app's own components.
        intent.setPackage(getPackageName());
        // user must be non-null here. It is compared with mRegisteredUser, which starts as an
        // empty string, so only a user who just registered through this activity gets the
        // new-account extra.
        if (user.equals(mRegisteredUser)) {
            intent.putExtra("com.lanvilor.intent.extra.ACCOUNT_IS_NEW", true);
        }
        startActivity(intent);
        // Finishing removes the welcome screen from the back stack, so Back from the main screen
        // does not return here.
        finish();
    }

    public static class MyPagerFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            Bundle args = getArguments();
            View v = inflater.inflate(R.layout.welcome_page, container, false);
            if (args != null) {
                // The index is the pager position from getItem, 0 to 3. It selects the matching
                // entry in both resource arrays below.
                int pagerIndex = args.getInt("pager_index");
                ImageView imageView = (ImageView) v.findViewById(R.id.imageView1);

                // get drawable from array
                TypedArray drawables = getResources().obtainTypedArray(R.array.welcome_feature_drawables);
                // Returns -1 when the drawable array has no resource at this index.
                int welcomeFeatureDrawable = drawables.getResourceId(pagerIndex, -1);
                drawables.recycle();
                imageView.setImageResource(welcomeFeatureDrawable);

                // get description from array
                TextView textView = (TextView) v.findViewById(R.id.textView1);

                String welcomeFeature = getResources().getStringArray(R.array.welcome_features)[pagerIndex];
                // Each feature text is used as a format string, with the app name as the argument.
                welcomeFeature = String.format(welcomeFeature, getString(R.string.app_name));
                textView.setText(welcomeFeature);
            }

            return v;
        }
    }

    public static class MyPagerAdapter extends FragmentPagerAdapter implements
            ViewPager.OnPageChangeListener {

        private final FragmentActivity mActivity;
        private final ViewPager mViewPager;

        public MyPagerAdapter(FragmentActivity activity, ViewPager pager) {
            super(activity.getSupportFragmentManager());

            mActivity = activity;
            mViewPager = pager;
            mViewPager.setAdapter(this);
            mViewPager.setOnPageChangeListener(this);
        }

        @Override
        public Fragment getItem(int index) {
            Bundle args = new Bundle();
            args.putInt("pager_index", index);
            // FragmentPagerAdapter calls this only for pages it has not created yet. Later visits
            // reuse the fragment from the fragment manager.
            return Fragment.instantiate(mActivity, MyPagerFragment.class.getName(), args);
        }

        @Override
        public int getCount() {
            // Must match the dot count of 4 given in onCreate, and the lengths of both welcome
            // resource arrays.
            return 4;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            WelcomeDotsLayout dotsLayout = (WelcomeDotsLayout) mActivity
                    .findViewById(R.id.welcome_dots_layout);
            // position is the page at the left edge of the visible area, so the highlighted dot
            // moves during a drag. setActiveDot returns early when the index is unchanged, so the
            // many scroll callbacks do not redraw the dots each time.
            dotsLayout.setActiveDot(position);
        }

        @Override
        public void onPageSelected(int index) {
        }

    }

    @Override
    public void onAuthSuccess(String login,
            String authToken, Sdk4User user){

        // The root folder id and the premium and verified flags all come from the account info for
        // the signed-in user.
        final AccountInfo accountInfo = Client.getAccountInfo(user);
        long rootFolderId = accountInfo.getRootFolderId();
        Preferences prefs = Preferences.getPreferences(getApplicationContext());
        prefs.setRoot(rootFolderId);

        boolean isPremium = accountInfo.isAccountPremium();

        final String currentRootPath = getString(R.string.app_top_dir);

        // A social sign-in stores the email as the login, no password, and the auth token.
        Account account = new Account(this, user.getEmail(), null, authToken);
        account.setPremium(isPremium);
        account.setSyncUserSeparationSignaled();
        account.setVerified(accountInfo.isVerified());
        account.save(Preferences.getPreferences(this));
        // The email is compared with mRegisteredUser in launchMainScreen, so a social sign-in is
        // normally not marked as a new account.
        launchMainScreen(user.getEmail());


    }

    @Override
    public void onAuthFailed(
            Exception exception){
        String errorMessage;
        // Network failures show the app's generic network_error string. Any other exception shows
        // its own message, which may be null.
        if(exception instanceof RestIOExceptionWrapper
                || exception instanceof NotAllowedConnectionException ){
            errorMessage = getString(R.string.network_error);
        } else {
            errorMessage = exception.getMessage();
        }
        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
    }
}
