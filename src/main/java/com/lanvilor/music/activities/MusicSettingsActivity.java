/*
 * Builds the settings screen from an XML preference resource, fills in titles and summaries from
 * default shared preferences, the controller and string resources, and acts on clicks by
 * preference key. Account operations (removing the device, changing the password) go to
 * ClientService as intents that carry a numeric proc code and a PendingIntent callback. The
 * service's answer comes back as a broadcast on the same action, which mReceiver handles by
 * closing the wait dialog or finishing the activity. The receiver is registered in onCreate and
 * unregistered in onDestroy. Dialog id 2 is the wait dialog shown before each service request,
 * while ids 0 and 1 build a password dialog through the managed-dialog API.
 */
package com.lanvilor.music.activities;

import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.lanvilor.music.ClientService;
import com.lanvilor.music.MusicUtils;
import com.lanvilor.music.R;
import com.lanvilor.music.core.Controller;
import com.lanvilor.music.sdk.SdkApi_;
import com.lanvilor.sdk.wrapper.Api;
import com.pribetro.Account;
import com.pribetro.Preferences;

import org.holoeverywhere.app.AlertDialog;

public class MusicSettingsActivity extends SherlockPreferenceActivity {
    /**
     * Only decides whether BUILDNUM is appended to the version summary in onCreate.
     */
    private boolean DeveloperMode = false;
    /**
     * The leading space keeps it apart from the version, so "1.0" is shown as "1.0 build 7".
     */
    private String BUILDNUM = " build 7";
    /**
     * These three fields are reassigned each time a password dialog is built, and the click
     * handlers read them, so they always point at the fields of the most recently built dialog.
     */
    private EditText mOldPassword;
    private EditText mNewPassword;
    private EditText mNew2Password;
    /**
     * Created once in onCreate and passed to ClientService as the "callback" extra so that results
     * come back as the broadcast mReceiver listens for.
     */
    private PendingIntent mBroadcastIntent;
    private Controller mController;

    /**
     * Receives ClientService results while the activity is registered; the result and the proc are
     * checked in two independent switches, so one broadcast can both finish the activity and
     * dismiss the wait dialog.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals("com.pribetro.ACTION_CLIENT_RESULT")) {
                int proc = intent.getIntExtra("proc", -1);
                // A missing "proc" extra reads as the default -1 and makes onReceive throw.
                if (proc == -1)
                    throw new IllegalArgumentException("Unknown proc from client service");

                int result = intent.getIntExtra("result", -1);
                // A result of -3 finishes the activity whatever the proc was; every other result
                // value takes no action in this switch.
                switch (result) {
                    case -3: {
                        MusicSettingsActivity.this.finish();
                    }
                }
                // Proc 15 is the password change started from the password dialogs; its answer
                // closes wait dialog 2.
                switch (proc) {
                    case 15: // change password
                        dismissDialog(2);
                        break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate so that it applies to the window and views
        // created there.
        setTheme(R.style.AppSettings);
        super.onCreate(savedInstanceState);

        // The controller supplies the current downloads directory for its summary and stores a new
        // one in onActivityResult.
        mController = Controller.getInstance(this);

        setTitle(getString(R.string.settings_title, getString(R.string.app_name)));
        getListView().setBackgroundResource(R.layout.background_tile);

        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.settings);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        Preference preference = findPreference("login");
        // If no login has been saved yet, the summary reads "Unknown".
        preference.setSummary(prefs.getString("login", "Unknown"));
        preference = findPreference("account_premium");
        if (prefs.getBoolean("account_premium", false)) {
            preference.setSummary(R.string.current_plan_premium);
        } else {
            preference.setSummary(R.string.current_plan_simple);
        }

        preference = findPreference("remove_from_device");
        preference.setTitle(getString(R.string.settings_item_remove_device, getString(R.string.app_name)));

        preference = findPreference("application_version");
        preference.setTitle(getString(R.string.settings_item_about_application, getString(R.string.app_name)));
        preference = findPreference("application_version");
        // With DeveloperMode false, the summary is the bare version number from Account.
        if (DeveloperMode) {
            preference.setSummary(Account.getVersionNumber(this) + BUILDNUM);
        } else {
            preference.setSummary(Account.getVersionNumber(this));
        }
        preference = findPreference("application_help");
        // The help, seal and report-problem entries are null-checked, so the XML may omit them;
        // login, account_premium, remove_from_device, application_version and application_contacts
        // are used without a check and must exist in settings.xml.
        if (preference != null) {
            preference.setIntent(new Intent().setAction(Intent.ACTION_VIEW).setData(Uri.parse(getString(R.string.app_help_url))));
        }

        preference = findPreference("sealWpsEnMobile");
        if (preference != null) {
            preference.setIntent(new Intent().setAction(Intent.ACTION_VIEW).setData(Uri.parse(getString(R.string.app_truste_url))));
        }

        preference = findPreference("application_contacts");
        preference.setIntent(new Intent().setAction(Intent.ACTION_VIEW).setData(Uri.parse(getString(R.string.app_contact_url))));
        preference = findPreference("application_report_problem");
        if (preference != null) {
            preference.setIntent(new Intent(MusicSettingsActivity.this, ReportByEmailActivity.class));
        }

        preference = findPreference("download_dir_location");
        if (preference != null)
            preference.setSummary(mController.getDownloadsDir());

        // The PendingIntent carries the same action that the receiver's filter registers below, so
        // a service that sends it reaches mReceiver.
        mBroadcastIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent("com.pribetro.ACTION_CLIENT_RESULT"), 0);

        // for receiving bcast from client service
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.pribetro.ACTION_CLIENT_RESULT");
        // Pairs with unregisterReceiver in onDestroy, limiting result handling to this activity's
        // lifetime.
        registerReceiver(mReceiver, intentFilter);

        ActionBar ab = getSupportActionBar();
        // Makes the app icon send android.R.id.home, which onOptionsItemSelected turns into
        // navigation to the playlist browser.
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);

    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; goto parent activity.
                Intent parentActivityIntent = new Intent(this, PlaylistBrowserActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing
                // PlaylistBrowserActivity in the task, including this one, instead of stacking a
                // new copy on top.
                parentActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(parentActivityIntent);
                return true;
        }
        // Every item other than home is left to the base class.
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onDestroy() {
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // Dispatches on the preference key; every branch falls through to the super call at the
        // end.
        String key = preference.getKey();
        if ("remove_from_device".equals(key)) {
            // unbind
            AlertDialog.Builder dlgRemoveDevice;
            dlgRemoveDevice = new AlertDialog.Builder(new ContextThemeWrapper(
                    this, R.style.Holo_Theme_Dialog));
            dlgRemoveDevice.setTitle(getString(R.string.settings_item_remove_device, getString(R.string.app_base_name)));
            dlgRemoveDevice.setMessage(R.string.settings_item_remove_device_info);
            dlgRemoveDevice.setCancelable(false);
            dlgRemoveDevice.setPositiveButton(
                    R.string.settings_remove_device_confirm,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The flag is reset in the package-named preferences file, which is a
                            // different store from the default preferences read in onCreate.
                            SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            if (editor != null) {
                                editor.putBoolean("dontShowAgain", false);
                                editor.commit();
                            }
                            // Wait dialog 2 is shown before the service starts, so the user cannot
                            // act on the screen while the proc 17 request runs.
                            showDialog(2);
                            mController.resetRaitngCountDown();
                            startService(new Intent(
                                    getApplicationContext(), ClientService.class)
                                    .putExtra("callback", mBroadcastIntent)
                                    .putExtra("proc", 17));
                        }
                    });
            // The empty listener leaves the dialog to close on its own.
            dlgRemoveDevice.setNegativeButton(R.string.button_cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            dlgRemoveDevice.show();

        } else if ("account_password".equals(key)) {
            // Builds the password dialog directly rather than through showDialog, so
            // onPrepareDialog does not run for it; fresh empty fields replace the stored ones each
            // time.
            LinearLayout layout = new LinearLayout(this);
            layout.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
            layout.setOrientation(LinearLayout.VERTICAL);

            mOldPassword = createPasswordField(R.string.settings_password_current);
            mNewPassword = createPasswordField(R.string.settings_password_new);
            mNew2Password = createPasswordField(R.string.settings_password_new_confirm);

            layout.addView(mOldPassword);
            layout.addView(mNewPassword);
            layout.addView(mNew2Password);

            AlertDialog.Builder dlgChangePassword = new AlertDialog.Builder(
                    new ContextThemeWrapper(this, R.style.Holo_Theme_Dialog));
            dlgChangePassword
                    .setTitle(R.string.settings_item_password)
                    .setView(layout)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // ignore
                        }
                    }).setNegativeButton(R.string.button_cancel, null);

            final AlertDialog adlg;
            adlg = dlgChangePassword.create();
            adlg.show();
            // getButton only returns the button once the dialog is shown, so the listener swap
            // must come after show; with it, a failed check keeps the dialog open and only
            // adlg.dismiss closes it.
            Button positiveButton = adlg.getButton(Dialog.BUTTON_POSITIVE);

            positiveButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Preferences.getPreferences(getApplicationContext()).getAccount();

                    String oldPassword = mOldPassword.getText().toString();
                    String password = mNewPassword.getText().toString();

                    // The current password must not be empty. The service checks it by signing in
                    // with it before it sends the new one.
                    if (android.text.TextUtils.isEmpty(oldPassword)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.old_password_empty), Toast.LENGTH_SHORT).show();
                        mOldPassword.requestFocus();
                    } else if (android.text.TextUtils.isEmpty(password)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.new_password_empty), Toast.LENGTH_SHORT).show();
                        mNewPassword.requestFocus();
                    } else if (!password.equals(mNew2Password.getText().toString())) {
                        Toast.makeText(getApplicationContext(), getString(R.string.new_password_do_not_match), Toast.LENGTH_SHORT).show();
                        mNewPassword.requestFocus();
                    } else {
                        // The confirmation text is only compared and never sent; the service gets
                        // the old and new passwords with proc 15, and the receiver closes the wait
                        // dialog when the answer arrives.
                        showDialog(2);
                        startService(new Intent(getApplicationContext(),
                                ClientService.class)
                                .putExtra("callback", mBroadcastIntent)
                                .putExtra("proc", 15)
                                .putExtra("old_password", oldPassword)
                                .putExtra("password", password));
                        // Only the password dialog is closed here; the wait dialog stays until the
                        // broadcast comes back.
                        adlg.dismiss();
                    }
                }
            });
        } else if ("cancel_downloads".equals(key)) {
            MusicUtils.cancelDownloads(this);
        } else if ("clear_failed_downloads".equals(key) || "retry_failed_downloads".equals(key)) {
            // no action for failed downloads
        } else if ("cancel_uploads".equals(key)) {
            // Cancels only the SIMPLE_UPLOAD type, through the SDK singleton bound to the
            // application context.
            SdkApi_.getInstance_(this.getApplicationContext()).cancelUpload(Api.UploadType.SIMPLE_UPLOAD);
        } else if ("download_dir_location".equals(key)) {
            Intent intent = new Intent(this, DownloadDestinationDirActivity.class);
            // Request code 0 is the one onActivityResult treats as the result of choosing the
            // download directory.
            startActivityForResult(intent, 0);
        }
        // Calling super for every key lets the base class launch the intents that onCreate
        // attached to the help, contacts and report-problem entries.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 0 is handled; any other code goes straight to super.
        switch (requestCode) {
            case 0: // download dir location
                switch (resultCode) {
                    case RESULT_OK:
                        String path = data.getStringExtra("path");
                        // The chosen path is accepted only when it is non-null and begins with the
                        // external storage root; for example, with root /storage/emulated/0, the
                        // path /storage/emulated/0/Music is stored while /data/x is silently
                        // ignored.
                        if (path != null && path.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                            mController.setDownloadsDir(path);
                            Preference preference = findPreference("download_dir_location");
                            // The summary is read back from the controller rather than taken from
                            // the path, so it shows what the controller kept.
                            preference.setSummary(mController.getDownloadsDir());
                        }
                        break;
                    case RESULT_CANCELED:
                        break;
                }
        }
        // The base class is called for every request and result code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onPrepareDialog(int which, Dialog dialog) {
        // onCreateDialog builds a managed dialog only once per id, so before dialog 1 is shown
        // again its fields are cleared and focus returns to the current-password field; the null
        // checks cover fields that were never created.
        switch (which) {
            case 1: // change password dialog
                if (mOldPassword != null) {
                    mOldPassword.setText("");
                    mOldPassword.requestFocus();
                }
                if (mNewPassword != null) {
                    mNewPassword.setText("");
                }
                if (mNew2Password != null) {
                    mNew2Password.setText("");
                }
                break;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int which) {
        // Ids not handled below return null.
        Dialog dialog = null;
        switch (which) {
            case 2: { // wait dialog
                // The dialog is indeterminate and cannot be cancelled, so it stays up until
                // dismissDialog(2) runs for the service's answer.
                ProgressDialog dlg = new ProgressDialog(this);
                dialog = dlg;
                dlg.setIndeterminate(true);
                dlg.setMessage(getString(R.string.network_operation_in_progress));
                dlg.setCancelable(false);
            }
                break;

            // Ids 0 and 1 build the same password dialog.
            case 0:
            case 1: {
                LinearLayout layout = new LinearLayout(this);
                layout.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.FILL_PARENT));
                layout.setOrientation(LinearLayout.VERTICAL);

                mOldPassword = createPasswordField(R.string.settings_password_current);
                mNewPassword = createPasswordField(R.string.settings_password_new);
                mNew2Password = createPasswordField(R.string.settings_password_new_confirm);

                layout.addView(mOldPassword);
                layout.addView(mNewPassword);
                layout.addView(mNew2Password);

                AlertDialog.Builder builder = new AlertDialog.Builder(
                        new ContextThemeWrapper(this, R.style.Holo_Theme_Dialog));
                builder.setTitle(R.string.settings_item_password)
                        .setView(layout)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // To prevent dialog box from being dismissed when button is
                                // pressed
                                // ignore
                            }
                        })
                        .setNegativeButton(R.string.button_cancel, null);

                final AlertDialog adlg;
                // The dialog is both returned to the framework and shown here, because the
                // positive button is only available after show.
                dialog = adlg = builder.create();
                adlg.show();
                Button positiveButton = adlg.getButton(Dialog.BUTTON_POSITIVE);

                positiveButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Preferences.getPreferences(
                                // This is ugly - should we instead get the
                                // activity from the
                                // dialog and use that?
                                MusicSettingsActivity.this).getAccount();

                        String oldPassword = mOldPassword.getText().toString();
                        String password = mNewPassword.getText().toString();

                        // Same validation and request as the password dialog in
                        // onPreferenceTreeClick; a change to one should be made to the other.
                        if (android.text.TextUtils.isEmpty(oldPassword)) {
                            Toast.makeText(MusicSettingsActivity.this, getString(R.string.old_password_empty), Toast.LENGTH_SHORT).show();
                            mOldPassword.requestFocus();
                        } else if (android.text.TextUtils.isEmpty(password)) {
                            Toast.makeText(MusicSettingsActivity.this, getString(R.string.new_password_empty), Toast.LENGTH_SHORT).show();
                            mNewPassword.requestFocus();
                        } else if (!password.equals(mNew2Password.getText().toString())) {
                            Toast.makeText(MusicSettingsActivity.this, getString(R.string.new_password_do_not_match), Toast.LENGTH_SHORT).show();
                            mNewPassword.requestFocus();
                        } else {
                            // Wait dialog 2 is shown before the proc 15 request, and the receiver
                            // dismisses it when the answer arrives.
                            showDialog(2);
                            startService(new Intent(MusicSettingsActivity.this, ClientService.class).putExtra("callback", mBroadcastIntent)
                                    .putExtra("proc", 15).putExtra("old_password", oldPassword).putExtra("password", password));

                            // Only the password dialog is closed; the wait dialog stays until the
                            // broadcast comes back.
                            adlg.dismiss();
                        }
                    }
                });
            }
                break;
        }
        return dialog;
    }

    /**
     * Creates a new, unattached field on each call; hint is a string resource id, and the
     * text-class password variation masks what is typed.
     */
    private EditText createPasswordField(final int hint) {
        EditText passwordField = new EditText(this);
        passwordField.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordField.setHint(hint);
        return passwordField;
    }
}
