/*
 * Runs a sign-up screen. Five text fields feed a live check that enables the launch button. A
 * stricter check with toasts gates registration, started either by the button or by the keyboard's
 * done action on the last-name field. Registration runs in an AsyncTask that signs up, logs in and
 * stores the root folder id; when a top-folder name is configured, it also finds or creates that
 * folder and stores it as the music root. On success the account is saved and the activity
 * finishes with RESULT_OK, carrying the user and password. The mDestroyed flag, set in onDestroy,
 * keeps late dialogs and results from touching a torn-down activity.
 */
package com.lanvilor.music.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvilor.music.R;
import com.lanvilor.sdk.exceptions.ForsharedSdkException;
import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils;
import com.pribetro.Account;
import com.pribetro.AdsHandler;
import com.pribetro.EmailAddressValidator;
import com.pribetro.Preferences;
import com.pribetro.account.Utils;
import com.pribetro.client.Client;
import com.pribetro.client.Config;
import com.pribetro.remote.models.RemoteFile;

public class NewAccountActivity extends AdsHandler.AdsActivity implements View.OnClickListener
{
	/**
	 * Created when the activity is constructed, so it posts to the main thread; this lets
	 * showAlert be called from the background task.
	 */
	private Handler mMainThreadHandler = new Handler();
	/**
	 * Only the most recently started task is kept here, and that is the one onDestroy cancels.
	 */
	private AuthAsyncTask mAsyncTask;
	/**
	 * Set once in onDestroy. Posted alerts and onPostExecute read it so they skip UI work after
	 * teardown.
	 */
	private boolean mDestroyed;
	private Button mButtonLaunch;
	
	EditText mLoginView;
	EditText mPasswordView;
	EditText mConfirmPasswordView;
	EditText mFirstNameView;
	EditText mLastNameView;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_account);

		mLoginView = (EditText) findViewById(R.id.editTextLogin);
		mPasswordView = (EditText) findViewById(R.id.editTextPassword);
		mConfirmPasswordView = (EditText) findViewById(R.id.editTextPasswordConfirm);
		mFirstNameView = (EditText) findViewById(R.id.editTextFirstName);
		mLastNameView = (EditText) findViewById(R.id.editTextLastName);
		
		// One watcher is shared by all five fields. After every edit it recomputes validateFields,
		// so the button is enabled only while all five fields are non-empty.
		TextWatcher tw = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			
			@Override
			public void afterTextChanged(Editable s) {
				boolean valid = validateFields();
				mButtonLaunch.setEnabled(valid);
			}
		};
		mLoginView.addTextChangedListener(tw);
		mPasswordView.addTextChangedListener(tw);
		mConfirmPasswordView.addTextChangedListener(tw);
		mFirstNameView.addTextChangedListener(tw);
		mLastNameView.addTextChangedListener(tw);
		
		// The watcher reads mButtonLaunch, but it only fires on later edits, so assigning the
		// button after the listeners are added is enough.
		mButtonLaunch = (Button) findViewById(R.id.buttonAuth);
		mButtonLaunch.setVisibility(View.VISIBLE);
		// Starts disabled because every field is empty at creation; the watcher enables it.
		mButtonLaunch.setEnabled(false);
		mButtonLaunch.setOnClickListener(this);

		// The button label depends on the running package name; any other package keeps the
		// layout's label.
		if (getPackageName().equals("com.lanvilor")
				|| getPackageName().equals("com.lanvilor.pro")
				|| getPackageName().equals("com.lanvilor.music")) {
			mButtonLaunch.setText(R.string.account_sign_up);
		} else if (getApplication().getPackageName().equals("com.forsync")) {
			mButtonLaunch.setText(R.string.account_register);
		}
		
		if (getPackageName().equals("com.lanvilor.music")) {
			TextView textViewUrl = (TextView) findViewById(R.id.textViewPowered);
			if (textViewUrl != null) {
				textViewUrl.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(Intent.ACTION_VIEW);
						// The link opens in whatever app handles ACTION_VIEW. If no app can handle
						// it, the exception message goes to the error dialog.
						i.setData(Uri.parse("http://" + getString(R.string.app_url)));
						try {
							startActivity(i);
						} catch (ActivityNotFoundException e) {
							showAlert(e.getMessage());
						}
					}
				});
			}
		}
		
		mLoginView.setHint(R.string.account_email);

		mPasswordView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

		mConfirmPasswordView.setVisibility(View.VISIBLE);
		mFirstNameView.setVisibility(View.VISIBLE);
		mLastNameView.setVisibility(View.VISIBLE);
		// Pressing done from the last field acts like tapping the button.
		mLastNameView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if(actionId == EditorInfo.IME_ACTION_DONE) {
					if(inuptFieldsValid(mLoginView.getText().toString(),
							mPasswordView.getText().toString(),
							mConfirmPasswordView.getText().toString(),
							mFirstNameView.getText().toString(),
							mLastNameView.getText().toString())) {
						handled = true;
						runRegistrationTask();
					}
				}
				// Returns false when the action is not done or validation fails, so the default
				// editor handling still runs.
				return handled;
			}
		});

		if (getPackageName().equals("com.lanvilor")
				|| getPackageName().equals("com.lanvilor.pro")) {
			mButtonLaunch.setText(R.string.account_sign_up);
		} else if (getApplication().getPackageName().equals("com.forsync")) {
			mButtonLaunch.setText(R.string.account_register);
		}

		View shelfLayout = findViewById(R.id.layout_login_shelf);
		if (shelfLayout != null) {
			shelfLayout.setVisibility(View.GONE);
		}

		View choiceLayout = findViewById(R.id.layout_login_choice);
		if (choiceLayout != null) {
			choiceLayout.setVisibility(View.GONE);
		}
		
		WelcomeActivity.setupAppUrlLink(this);

		// Must run after mButtonLaunch is assigned, because adjustToScreen may resize it.
		adjustToScreen(mLoginView, mPasswordView, mConfirmPasswordView, mFirstNameView,
					mLastNameView);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		mDestroyed = true;
		if (mAsyncTask != null)
		{
			// cancel(true) stops the task. A cancelled AsyncTask gets onCancelled instead of
			// onPostExecute, so no account is saved and no result is set.
			mAsyncTask.cancel(true);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	public void onClick(View v)
	{
		if(v == mButtonLaunch) {
			if(inuptFieldsValid(mLoginView.getText().toString(),
					mPasswordView.getText().toString(),
					mConfirmPasswordView.getText().toString(),
					mFirstNameView.getText().toString(),
					mLastNameView.getText().toString())) {
				runRegistrationTask();
			}
		}
	}

	/**
	 * Checks run in a fixed order, and only the first failure is reported, with a toast and focus
	 * on that field. For example, an invalid email together with an empty password shows only the
	 * email warning. This is stricter than validateFields because it also checks the email format
	 * and that the passwords match.
	 */
	private boolean inuptFieldsValid(String user, String password, String confirmPassword,
			String firstName, String lastName) {
		boolean result = false;

		if(!EmailAddressValidator.isValidAddress(user)) {
			Toast.makeText(this, R.string.account_warning_email_not_valid, Toast.LENGTH_LONG).show();
			mLoginView.requestFocus();
		} else if(TextUtils.isEmpty(password)) {
			Toast.makeText(this, R.string.account_message_password_empty, Toast.LENGTH_LONG).show();
			mPasswordView.requestFocus();
		} else if(!password.equals(confirmPassword)){
			Toast.makeText(this, R.string.account_incorrect_password_confirmation, Toast.LENGTH_LONG).show();
			mConfirmPasswordView.requestFocus();
		} else if(TextUtils.isEmpty(firstName)){
			Toast.makeText(this, R.string.account_message_first_name_empty, Toast.LENGTH_LONG).show();
			mFirstNameView.requestFocus();
		} else if(TextUtils.isEmpty(lastName)){
			Toast.makeText(this, R.string.account_message_last_name_empty, Toast.LENGTH_LONG).show();
			mLastNameView.requestFocus();
		} else {
			result = true;
		}

		return result;
	}
	
	/**
	 * Reads the current field values and builds the task with the SOAP root URL from Config. The
	 * confirmation field is not passed because it was already checked equal to the password.
	 */
	private void runRegistrationTask(){
		String login = mLoginView.getText().toString();
		String password = mPasswordView.getText().toString();
		String firstName = mFirstNameView.getText().toString();
		String lastName = mLastNameView.getText().toString();
		
		PreferenceManager.getDefaultSharedPreferences(this);
		String host = Config.getSoapRootUrl(this.getBaseContext());
		
		mAsyncTask = new AuthAsyncTask(host, login, password, firstName, lastName);
		mAsyncTask.execute();
	}

	/**
	 * Posts to the main-thread handler so it can be called from doInBackground. The dialog is
	 * skipped if the activity was destroyed before the post runs.
	 */
	private void showAlert(String message)
	{
		final Context activity = this;

		mMainThreadHandler.post(new Runnable()
		{
			public void run()
			{
				if (!mDestroyed)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(activity)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle(R.string.account_error)
							.setMessage(message)
							.setCancelable(true)
							.setPositiveButton(R.string.button_close, null);
					builder.show();
				}
			}
		});
	}
	
	/**
	 * Runs on the background thread: signup, login, account lookup and folder setup. onPreExecute
	 * and onPostExecute manage the progress dialog and the result on the main thread.
	 */
	private class AuthAsyncTask extends AsyncTask<Object, Object, Boolean>
	{
		private String mAuthToken;
		private boolean mIsPremium;
		private ProgressDialog mProgress;
		private Context mContext = NewAccountActivity.this;
		private String mConnectionUrl;
		
		private String mUser;
		private String mPassword;
		private String mFirstName;
		private String mLastName;

		public AuthAsyncTask(String connectionUrl, String user,
								String password, String firstName, String lastName)
		{
			mConnectionUrl	= connectionUrl;
			mUser			= user;
			mPassword		= password;
			mFirstName		= firstName;
			mLastName		= lastName;
		}

		@Override
		protected void onPreExecute()
		{
			// This indeterminate, non-cancelable dialog covers the screen until onPostExecute
			// dismisses it.
			mProgress = ProgressDialog.show(mContext, "",
					getString(R.string.account_progress), true, false);
		}

		@Override
		protected Boolean doInBackground(Object... params)
		{
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			
			Client client = Client.getClient(mContext);
			try
			{
				// Both call sites require non-empty names through inuptFieldsValid, so tasks
				// started from this activity always take the signupWithName branch.
				if (TextUtils.isEmpty(mFirstName) && TextUtils.isEmpty(mLastName)) {
					client.signup(mUser, mPassword);
				} else {
					client.signupWithName(mUser, mPassword, mFirstName, mLastName);
				}
				// Logs in right after signup to get the token that onPostExecute stores in the
				// Account.
				mAuthToken = client.login(mUser, mPassword);

				GoogleAnalyticsUtils.eventAction(getClass().getName(), "Account", "Signup");

				// The root folder id is stored before the folder step, which uses it as the
				// parent.
				long rootFolderId = client.getAccountInfo().getRootFolderId();
				Preferences prefs = Preferences.getPreferences(getApplicationContext());
				prefs.setRoot(rootFolderId);

				mIsPremium = client.getAccountInfo().isAccountPremium();

				// An empty app_top_dir resource skips the folder step and leaves the music root
				// unchanged.
				String topDirName = getString(R.string.app_top_dir);
				if (!TextUtils.isEmpty(topDirName))
				{
					RemoteFile topDir = null;
					// get top dir
					RemoteFile[] rootDirContents = client.getItems(rootFolderId);
					// The first child whose name equals topDirName exactly is used.
					for (RemoteFile f : rootDirContents)
					{
						if (f.getName().equals(topDirName))
						{
							topDir = f;
							break;
						}
					}
					// When no child matches, the folder is created and then re-read so topDir has
					// the same shape as a listed item.
					if (topDir == null)
					{
						// create and get top dir
						long topDirId = client.createNewFolder(rootFolderId, topDirName);
						topDir = client.getItemInfo(topDirId, true);
					}

					Log.i("Configs", "Saving music root dir id: " + topDir.getId());

					prefs.setMusicRoot(
							topDir.getId());
				}
				
			}
			catch (final ForsharedSdkException e)
			{
				// An SDK exception at any step shows its message through the main-thread alert and
				// makes the task report failure.
				showAlert(e.getMessage());
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean success)
		{
			// After teardown nothing is dismissed or saved. On failure the dialog is dismissed and
			// the screen stays open for another try; the error alert was already posted from
			// doInBackground.
			if (!mDestroyed)
			{
				mProgress.dismiss();
				if (success) {
					Account account = new Account(mContext, mUser, mPassword, mAuthToken);
					account.setPremium(mIsPremium);
					account.save(Preferences.getPreferences(mContext));

					// The caller receives the new credentials as "user" and "password" extras.
					setResult(
							RESULT_OK,
							new Intent().putExtra("user", mUser)
								.putExtra("password", mPassword));
					finish();
				}
			}
		}
	}

	/**
	 * Large screens get the recommended fixed field width. Other screens fill the parent and are
	 * locked to portrait. The button is resized only for two package names.
	 */
	private void adjustToScreen(View loginView, View passwordView, View confirmPasswordView,
			View firstNameView, View lastNameView) {
		int width = ViewGroup.LayoutParams.FILL_PARENT;

		if (Utils.isScreenSizeLarge()) {
			width = WelcomeActivity.LARGE_SCREEN_RECOMMENDED_FIELD_WIDTH;
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// for forshared app only
		if(getPackageName().equals("com.lanvilor")
				|| getPackageName().equals("com.lanvilor.pro")) {
			mButtonLaunch.getLayoutParams().width = width;
		}

		loginView.getLayoutParams().width = width;
		passwordView.getLayoutParams().width = width;
		confirmPasswordView.getLayoutParams().width = width;
		firstNameView.getLayoutParams().width = width;
		lastNameView.getLayoutParams().width = width;
	}
        
    /**
     * Checks only that the fields are non-empty. For example, login "a" with all other fields
     * filled enables the button, but inuptFieldsValid later rejects it as not an email address.
     */
    private boolean validateFields() {
		boolean result = true;

		boolean mailPassValid = !TextUtils.isEmpty(mLoginView.getText()) 
				&& !TextUtils.isEmpty(mPasswordView.getText())
				&& !TextUtils.isEmpty(mConfirmPasswordView.getText());

		boolean namesValid = !TextUtils.isEmpty(mFirstNameView.getText()) 
				&& !TextUtils.isEmpty(mLastNameView.getText());
		
		if(!mailPassValid || !namesValid) {
			result = false;
		}

		return result;
	}
}
