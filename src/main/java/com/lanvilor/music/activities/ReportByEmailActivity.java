/*
 * Lets a logged-in user write a problem description and send it by email, together with account,
 * plan, app version, device details and the log file when one exists. The send menu item runs
 * onButtonSendClicked, which rejects empty text, builds an ACTION_SEND intent, and either targets
 * a matching Gmail-like client directly or opens a chooser. Errors appear in a themed alert
 * dialog.
 */
package com.lanvilor.music.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.widget.EditText;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lanvilor.music.R;
import com.pribetro.Account;
import com.pribetro.BaseActivity;
import com.pribetro.CommonUtils;
import com.pribetro.Preferences;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.holoeverywhere.app.AlertDialog;

public class ReportByEmailActivity extends BaseActivity {

	private EditText mEditTextDescription;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so it applies to the window and the action bar.
		setTheme(R.style.Theme_actionbar);
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.report_problem_form_title, getString(R.string.app_name)));

		setContentView(R.layout.activity_report_by_email);
		mEditTextDescription = (EditText) findViewById(R.id.editText1);
		// Line counts are set only on API 14 and above; older versions keep the layout's values.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			mEditTextDescription.setLines(4);
			mEditTextDescription.setMaxLines(10);
		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 0 is what onOptionsItemSelected matches as the send action.
		menu.add(0, 0, 0, R.string.report_problem_form_button_send)
				.setIcon(R.drawable.menu_6_social_send_now)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean innerResult = true;
		int itemId = item.getItemId();
		
		switch (itemId) {
		case android.R.id.home:
			// CLEAR_TOP removes activities above the settings screen if it is already in the
			// stack.
			startActivity(new Intent(this, MusicSettingsActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			break;
			
		case 0:
			// send by email button is clicked
			onButtonSendClicked();
			break;

		default:
			// Returning false for unknown items lets other handlers process them.
			innerResult = false;
			break;
		}

		return innerResult;
	}

	private void onButtonSendClicked() {
		String report_text = mEditTextDescription.getText().toString();

		if (TextUtils.isEmpty(report_text)) {
			showAlert(getString(R.string.report_problem_form_error_empty_text));
		} else {

			Account account = Preferences.getPreferences(this).getAccount();
			// Without a saved account the screen closes and nothing is sent.
			if (account == null) {
				// not logged
				finish();
			} else {

				String accountPlan;

				SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
				// The plan comes from the "account_premium" key in the default shared preferences
				// and falls back to the simple plan when the key is absent.
				boolean isPremium = sharedPrefs.getBoolean("account_premium", false);
				if (isPremium) {
					accountPlan = getString(R.string.current_plan_premium);
				} else {
					accountPlan = getString(R.string.current_plan_simple);
				}

				String login = account.getLogin();
				String versionNumber = Account.getVersionNumber(this);
				String manufacturer = Build.MANUFACTURER;
				String model = Build.MODEL;
				String release = Build.VERSION.RELEASE;

				Intent i = new Intent(Intent.ACTION_SEND);
				// This MIME type narrows the matching apps to ones that handle email messages.
				i.setType("message/rfc822");
				i.putExtra(Intent.EXTRA_EMAIL, new String[] { getString(R.string.app_report_email) });
				i.putExtra(
						Intent.EXTRA_SUBJECT,
						getString(R.string.report_problem_email_subject,
								getString(R.string.report_problem_email_title_app_name), account.getLogin()));
				i.putExtra(Intent.EXTRA_TEXT, "User's info: " + login + "/" + accountPlan
						+ "\nUser's message: " + report_text + "\nInformation about app: "
						+ versionNumber + "\nInformation about device: " + manufacturer + ", "
						+ model + "\nOS version: " + release);
				try {
					File logFile = new File(CommonUtils.getLogFilePath(this));
					// The log is attached only if it exists and is non-empty. An IOException from
					// the path lookup means the report is sent without it.
					if (logFile.exists() && logFile.length() > 0) {
						i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(logFile));
					}
				} catch (IOException e) {
					// ignore
				}

				PackageManager pm = getPackageManager();
				List<ResolveInfo> resInfo = pm.queryIntentActivities(i, 0);
				ResolveInfo gmailResInfo = null;
				// The loop has no break, so when several entries match, the last one wins.
				for (ResolveInfo ri : resInfo) {
					if (ri.activityInfo.packageName.endsWith(".gm")
							|| ri.activityInfo.name.toLowerCase(Locale.ENGLISH).contains("gmail")) {
						gmailResInfo = ri;
					}
				}
				if (gmailResInfo != null) {
					i.setClassName(gmailResInfo.activityInfo.packageName,
							gmailResInfo.activityInfo.name);
					startActivity(i);
				} else {
					try {
						// Without a direct match, the user picks a client. If none exists, the
						// no-clients alert is shown.
						startActivity(Intent.createChooser(i,
								getString(R.string.report_problem_email_send_with)));
					} catch (ActivityNotFoundException ex) {
						showAlert(getString(R.string.report_problem_email_error_no_clients));
					}
				}
			}
		}
	}

	private void showAlert(CharSequence message) {
		// The ContextThemeWrapper gives this dialog the Holo dialog style regardless of the
		// activity theme.
		new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Holo_Theme_Dialog))
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.create().show();
	}

}
