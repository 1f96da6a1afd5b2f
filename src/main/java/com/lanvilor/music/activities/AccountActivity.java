/*
 * Signs a user in with an email and password and stores the resulting account. Editing the fields
 * enables the login button. Either the button or the keyboard's Done action starts AuthAsyncTask.
 * The task logs in, saves the root folder, finds or creates the app's top folder and records it;
 * on success it saves the Account and finishes with the user name as the result. Intent extras can
 * prefill the credentials, and a prefilled password starts the login at once. The activity and the
 * task share mDestroyed and the progress dialog, so no UI work happens after onDestroy.
 */
package com.lanvilor.music.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvilor.music.R;
import com.lanvilor.sdk.exceptions.ForsharedSdkException;
import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils;
import com.pribetro.Account;
import com.pribetro.AdsHandler;
import com.pribetro.Preferences;
import com.pribetro.account.Utils;
import com.pribetro.client.Client;
import com.pribetro.client.Config;
import com.pribetro.remote.models.AccountInfo;
import com.pribetro.remote.models.RemoteFile;

public class AccountActivity extends AdsHandler.AdsActivity implements View.OnClickListener {

	private ProgressDialog mProgress;
	private AuthAsyncTask mAsyncTask;
	private Button mButtonLaunch;

	/**
	 * Created on the main thread, so showAlert can post to it while being called from the
	 * background task.
	 */
	private Handler mMainThreadHandler = new Handler();

	/**
	 * Registration flag and credentials handed over from a sign-up flow; they are kept across
	 * recreation through onSaveInstanceState.
	 */
	private boolean mRegistered;
	private boolean mDestroyed;
	private String mRegisteredUser = "";
	private String mRegisteredPassword = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("AccountActivity", "onCreate");
		setContentView(R.layout.activity_account);
		
		final EditText loginView = (EditText) findViewById(R.id.editTextLogin);
		final EditText passwordView = (EditText) findViewById(R.id.editTextPassword);
		
		// Tapping the password field's right drawable opens the forgot-password page. Returning
		// false lets the touch reach the field as well.
		passwordView.setOnTouchListener(new RightDrawableOnTouchListener(passwordView) {
			@Override
			public boolean onDrawableTouch(MotionEvent event) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(getString(R.string.app_forgot_password_url)));
				try {
					startActivity(i);
				} catch (ActivityNotFoundException e) {
					showAlert(e.getMessage());
				}
				return false;
			}
		});

		// Watch both fields for changes. If all fields are non-empty, enable the button.
		TextWatcher tw = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Re-checks both fields on every change, so the button is enabled only while both
				// are non-empty. mButtonLaunch is assigned below, before any text change can fire.
				boolean valid = validateFields(loginView.getText().toString(), passwordView.getText().toString());
				mButtonLaunch.setEnabled(valid);
			}
		};
		
		loginView.addTextChangedListener(tw);
		passwordView.addTextChangedListener(tw);

		mButtonLaunch = (Button) findViewById(R.id.buttonAuth);
		mButtonLaunch.setEnabled(false);
		mButtonLaunch.setOnClickListener(this);
		
		passwordView.setImeOptions(EditorInfo.IME_ACTION_DONE);
		passwordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done logs in directly when both fields are filled; otherwise it shows a toast
				// and hides the keyboard. Returning true consumes the action in both cases.
				if(actionId == EditorInfo.IME_ACTION_DONE) {
					String login = loginView.getText().toString();
					String password = passwordView.getText().toString();
					boolean valid = validateFields(login, password);
					if(valid) {
						startLogin(login, password);
					} else {
						Toast.makeText(getApplicationContext(), 
								getString(R.string.all_fields_are_required), Toast.LENGTH_LONG)
								.show();
						InputMethodManager imm = (InputMethodManager) getSystemService(
								Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
					return true;
				}
				return false;
			}
		});

		// Saved state is read first and the intent extras after it, so whenever an intent is
		// present its extras win. Missing extras give false and null.
		if(savedInstanceState != null) {
			mRegistered = savedInstanceState.getBoolean("registered");
			mRegisteredUser = savedInstanceState.getString("registered_user");
			mRegisteredPassword = savedInstanceState.getString("registered_password");
		}
		
		Intent intent = getIntent();
		if(intent != null) {
			mRegistered = intent.getBooleanExtra("registered", false);
			mRegisteredUser = intent.getStringExtra("user");
			mRegisteredPassword = intent.getStringExtra("password");
			Log.i("AccountActivity", "Intent contains user creds: " + mRegisteredUser);
		}

		WelcomeActivity.setupAppUrlLink(this);

		adjustToScreen(loginView, passwordView);

		if(mRegistered) {
			showEmailConfirmationAlert();
		}
		
		if(!TextUtils.isEmpty(mRegisteredUser)) {
			loginView.setText(mRegisteredUser);
			if(TextUtils.isEmpty(mRegisteredPassword)) {
				passwordView.requestFocus();
			}
		}
		
		// With a prefilled password the keyboard stays hidden and the login starts at once through
		// the button's click handler.
		if(!TextUtils.isEmpty(mRegisteredPassword)) {
			passwordView.setText(mRegisteredPassword);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			mButtonLaunch.requestFocus();
			mButtonLaunch.performClick();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A saved account means the user is already signed in, so the screen closes every time it
		// starts.
		Account account = Preferences.getPreferences(this).getAccount();
		if (account != null) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDestroyed  = true;
		// mDestroyed is set first, so showAlert and onPostExecute skip their UI work from this
		// point on.
		if(mAsyncTask != null) {
			mAsyncTask.cancel(true);
		}
		// onPostExecute no longer runs to close the progress dialog, so it goes with the window.
		if(mProgress != null) {
			mProgress.dismiss();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("registered", mRegistered);
		outState.putString("registered_user", mRegisteredUser);
		outState.putString("registered_password", mRegisteredPassword);
	}

	@Override
	public void onClick(View v) {
		if (v == mButtonLaunch) {
			EditText loginView = (EditText) findViewById(R.id.editTextLogin);
			EditText passwordView = (EditText) findViewById(R.id.editTextPassword);

			String login = loginView.getText().toString();
			String password = passwordView.getText().toString();

			startLogin(login, password);
		}
	}

	private void startLogin(String user, String password) {
		String host = Config.getSoapRootUrl(getApplication());
		runLoginTask(host, user, password);
	}

	private void runLoginTask(String connectionUrl, String user, String password) {
		// Each call creates a new task and replaces mAsyncTask, so onDestroy cancels only the
		// latest one.
		mAsyncTask = new AuthAsyncTask(user, password);
		mAsyncTask.execute();
	}

	/**
	 * Runs the login off the main thread. Its results are held in fields and then read by
	 * onPostExecute on the main thread.
	 */
	private class AuthAsyncTask extends AsyncTask<Object, Object, Boolean> {

		private String mAuthToken;
		private boolean mIsPremium;
		private String mUser;
		private String mPassword;
		private Context mContext = AccountActivity.this;
		private AccountInfo mAccountInfo;
		
		public AuthAsyncTask(String user, String password) {
			mUser = user;
			mPassword = password;
		}

		@Override
		protected void onPreExecute() {
			// A dialog is shown only when none is visible, so a second start does not stack
			// another. The dialog is indeterminate and cannot be cancelled.
			if(mProgress == null || !mProgress.isShowing()) {
				mProgress = ProgressDialog.show(mContext, "", getString(R.string.account_progress), true, false);
			}
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

			Client client = Client.getClient(mContext);
			try {
				mAuthToken = client.login(mUser, mPassword);

                GoogleAnalyticsUtils.eventAction(getClass().getName(), "Account", "Login - Email");

                // Account info is fetched once for the root folder id, which goes into preferences
                // right away. It is fetched again for the premium and verified flags.
                long rootFolderId = client.getAccountInfo().getRootFolderId();
				Preferences prefs = Preferences.getPreferences(getApplicationContext());
				prefs.setRoot(rootFolderId);

				mAccountInfo = client.getAccountInfo();

				mIsPremium = mAccountInfo.isAccountPremium();

				String topDirName = getString(R.string.app_top_dir);
				// The top-folder step runs only for a non-empty name. The first root item with
				// that exact name is used; otherwise the folder is created and read back, and its
				// id becomes the music root.
				if (!TextUtils.isEmpty(topDirName)) {
					RemoteFile topDir = null;
					// list contents of root dir, check if there is top-dir created
					final RemoteFile[] rootDirContents = client.getItems(rootFolderId);
					for (RemoteFile f : rootDirContents) {
						if (f.getName().equals(topDirName)) {
							topDir = f;
							break;
						}
					}

					if (topDir == null) {
						// top-dir not found, let's create it
						long topDirId = client.createNewFolder(rootFolderId, topDirName);
						topDir = client.getItemInfo(topDirId, true);
					}
					
					// remember whatever top-dir found or created
					prefs.setMusicRoot(topDir.getId());
				}
			} catch (ForsharedSdkException e) {
				// showAlert posts the dialog to the main thread because this code runs on the
				// worker. The false result leaves the screen open after the progress dialog
				// closes.
				showAlert(e.getMessage());
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			// After onDestroy the dialog has already been dismissed and the window is gone, so
			// nothing more is done.
			if(mDestroyed) {
				return;
			}
			mProgress.dismiss();
			if(success) {
				// The Account holds the typed credentials, the token, and the premium and verified
				// flags. It is saved to preferences, and the user name is returned as the result
				// before the screen closes.
				Account account = new Account(mContext, mUser, mPassword, mAuthToken);
				account.setPremium(mIsPremium);
				account.setSyncUserSeparationSignaled();
				account.setVerified(mAccountInfo.isVerified());
				account.save(Preferences.getPreferences(mContext));
				setResult(RESULT_OK, new Intent().putExtra("user", mUser));
				finish();
			}
		}	
	}

	private void showEmailConfirmationAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
		.setMessage(getString(R.string.account_warning_verify, getString(R.string.app_base_name)))
		.setPositiveButton(R.string.button_close, null);
		builder.show();
	}

	private void showAlert(final String message) {
		if(!mDestroyed) {
			mMainThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(AccountActivity.this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.account_error)
					.setMessage(message)
					.setCancelable(true)
					.setPositiveButton(R.string.button_close, null);
					builder.show();           
				}
			});
		}
	}

	/**
	 * Calls onDrawableTouch when a finger goes down on the right compound drawable, with fuzz
	 * pixels of slack on each side. Only the drawable present at construction is used.
	 */
	public abstract class RightDrawableOnTouchListener implements View.OnTouchListener {
		Drawable drawable;
		private int fuzz = 10;

		public RightDrawableOnTouchListener(TextView view) {
			super();
			final Drawable[] drawables = view.getCompoundDrawables();
			// getCompoundDrawables returns left, top, right and bottom in that order, so index 2
			// is the right one. Without it, drawable stays null and touches pass through.
			if (drawables != null && drawables.length == 4)
				this.drawable = drawables[2];
		}

		/* (non-Javadoc)
		 * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
		 */
		@Override
		public boolean onTouch(final View v, final MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN && drawable != null) {
                final int x = (int) event.getX();
                final int y = (int) event.getY();
				final Rect bounds = drawable.getBounds();
				// The hit box is in view coordinates. For example, width 400, right padding 20 and
				// a 40-pixel drawable give x from 330 to 390. y spans the padded height plus 10
				// pixels each way.
				if (x >= (v.getRight() - v.getLeft() - v.getPaddingRight() - bounds.width() - fuzz)
						&& x <= (v.getRight() - v.getLeft() - v.getPaddingRight() + fuzz)
						&& y >= v.getPaddingTop() - fuzz
						&& y <= ((v.getHeight() - v.getPaddingBottom()) + fuzz)) {
					return onDrawableTouch(event);
				}
			}
			return false;
		}

		public abstract boolean onDrawableTouch(final MotionEvent event);
	}

	/**
	 * Large screens use a fixed recommended field width; other screens fill the parent and are
	 * locked to portrait.
	 */
	private void adjustToScreen(final View loginView, final View passwordView) {
		// width
		int width = ViewGroup.LayoutParams.MATCH_PARENT;
		if (Utils.isScreenSizeLarge()) {
			width = WelcomeActivity.LARGE_SCREEN_RECOMMENDED_FIELD_WIDTH;
		}
		else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// log in button
		if (getPackageName().equals("com.lanvilor") || getPackageName().equals("com.lanvilor.pro")) {
			mButtonLaunch.getLayoutParams().width = width;
		}
		// text field
		loginView.getLayoutParams().width = width;
		passwordView.getLayoutParams().width = width;
	}
	
	/**
	 * Both fields must be non-empty; no format check is made.
	 */
	protected boolean validateFields(String login, String password) {
		if(TextUtils.isEmpty(login) || TextUtils.isEmpty(password)) {
			return false;
		}
		return true;
	}
}
