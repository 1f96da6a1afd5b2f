/*
 * Decides whether to offer an app update and runs a dialog that moves between three states:
 * offering the download, showing a download in progress, and offering to install the downloaded
 * package. showIfNeeded compares the installed version with the version in the stored properties,
 * checks the status of any download id saved earlier, limits non-forced showings to one per day,
 * and shows the dialog with forceShow, the version and the url. Inside the dialog, the download id
 * lives both in fileId and in the default shared preferences under PREF_DOWNLOAD_FILE_ID, where -1
 * means no download. updateUi reads that id and whether the file is on disk to choose the state. A
 * completion receiver, registered from onResume to onPause, clears the id when the matching
 * download ends and refreshes the dialog.
 */
package com.lanvilor.music.fragments;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvilor.music.R;
import com.lanvilor.music.activities.Welcome;
import com.lanvilor.music.download.MusicDownloadManagerHelper;
import com.lanvilor.sdk.wrapper.Api;
import com.lanvilor.sdk.wrapper.Api_;
import com.lanvilor.sdk.wrapper.prefs.Properties_;
import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

import java.io.File;
import java.util.Arrays;

public class UpdateApplicationDialogFragment extends DialogFragment {

    /**
     * When true, the dialog cannot be cancelled, the cancel button is hidden, the note is shown,
     * and dismissing the dialog finishes the host activity.
     */
    boolean forceShow;

    /**
     * Used as the version shown to the user, as the name passed to executeDownload, and as the
     * file name looked up in the update folder.
     */
    String updateVersion;

    String url;

    /**
     * executeDownload returns the download id that becomes fileId.
     */
    MusicDownloadManagerHelper downloadManagerHelper;

    private static final String TAG = "UpdateApplicationDialog";
    /**
     * Preference key read both by showIfNeeded and by each dialog instance, so a download outlives
     * the dialog that started it.
     */
    private static final String PREF_DOWNLOAD_FILE_ID = "PREF_DOWNLOAD_FILE_ID";

    /**
     * Analytics labels that are joined for download events, for example "Download - Finish".
     */
    private static final String TAG_UPDATE = "Update";
    private static final String TAG_SHOW = "Show";
    private static final String TAG_DOWNLOAD = "Download";
    private static final String TAG_START = "Start";
    private static final String TAG_FINISH = "Finish";
    private static final String TAG_INSTALL = "Install";


    private ImageView cancelButton;
    private Button confirmButton;
    private TextView descriptionTextView, noteTextView;
    private ProgressBar progressBar;
    private TextView progressBarTextView;
    private DownloadCompletedReceiver receiver = new DownloadCompletedReceiver();
    /**
     * A value of -1 means no download is pending, and any value of 0 or more is treated as a
     * running download.
     */
    private long fileId;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Logs a show event each time the view is created, including when it is recreated.
        GoogleAnalyticsUtils.eventAction(getActivity().getClass().getName(), TAG_UPDATE, TAG_SHOW);

        // Has to run before the dialog's content is set, which happens after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        final View view = inflater.inflate(R.layout.dialog_update, container);

        cancelButton = (ImageView) view.findViewById(R.id.cancelButton);
        descriptionTextView = (TextView) view.findViewById(R.id.descriptionTextView);
        noteTextView = (TextView) view.findViewById(R.id.noteTextView);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBarTextView = (TextView) view.findViewById(R.id.progressBarTextView);
        confirmButton = (Button) view.findViewById(R.id.confirmButton);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Restores the id of a download started by an earlier instance, or -1 if none is stored.
        fileId = pref.getLong(PREF_DOWNLOAD_FILE_ID, -1);

        // Needs the views bound and fileId loaded first.
        updateUi();
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // When no download is running, back dismisses the dialog even in forced mode, and
                // onDismiss then finishes the activity. During a download it returns false, and
                // the non-cancelable dialog ignores the key.
                boolean handled = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (!isUpdateApkDownloading()) {
                        dismiss();
                        handled = true;
                    }
                }
                return handled;
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Locks portrait while the dialog is up; onDismiss sets the orientation back to
        // unspecified.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Activity activity = getActivity();
        // The fragment may already be detached, in which case there is no activity to restore.
        if (activity != null) {
            if (forceShow) {
                activity.finish();
            }
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        super.onDismiss(dialog);
    }

    /**
     * First resets the shared widget state, then picks one of three states: install if the file
     * exists, loading if a download id is stored, otherwise the download offer.
     */
    private void updateUi() {
        final Context context = getActivity().getApplicationContext();
        final String fileName = updateVersion;
        // Returns false whenever a download id is stored, so a partly written file never leads to
        // the install state.
        final boolean isFileExist = isUpdateApkDownloaded(context, fileName);

        confirmButton.setEnabled(true);
        progressBar.setVisibility(View.INVISIBLE);
        progressBarTextView.setVisibility(View.INVISIBLE);
        noteTextView.setVisibility(forceShow ? View.VISIBLE : View.GONE);
        setCancelable(!forceShow);

        if (isFileExist) {
            GoogleAnalyticsUtils.eventAction(getActivity().getClass().getName(), TAG_UPDATE, TAG_DOWNLOAD + " - " + TAG_FINISH);
            cancelButton.setVisibility(forceShow ? View.INVISIBLE : View.VISIBLE);
            descriptionTextView.setText(getString(R.string.new_version_downloaded));
            confirmButton.setText(R.string.install);
            confirmButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoogleAnalyticsUtils.eventAction(getActivity().getClass().getName(), TAG_UPDATE, TAG_INSTALL);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(getUpdateFilePath(context, fileName))), "application/vnd.android.package-archive");
                    // Starting from an application context requires a new task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });
        } else {
            if (isUpdateApkDownloading()) {
                updateLoadingUi();
            } else {
                cancelButton.setVisibility(forceShow ? View.INVISIBLE : View.VISIBLE);
                descriptionTextView.setText(getString(R.string.new_version_available_tip, fileName));
                confirmButton.setText(R.string.download);
                confirmButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GoogleAnalyticsUtils.eventAction(getActivity().getClass().getName(), TAG_UPDATE, TAG_DOWNLOAD + " - " + TAG_START);
                        // The loading state is shown before the download starts, so the confirm
                        // button is already disabled when startLoad runs.
                        updateLoadingUi();
                        startLoad(context);
                    }
                });
            }
        }
    }

    /**
     * Stores the new id in fileId and persists it, so the receiver, onResume and showIfNeeded can
     * all recognise this download.
     */
    void startLoad(Context context) {
        String path = getLocalUpdateApkFolderPath(context);
        try {
            fileId = downloadManagerHelper.executeDownload(url, updateVersion, path, new Intent(context, Welcome.class));
            saveFileId(context);
        } catch (Exception e) {
            showToast(context, e.getMessage());
            // Nothing downloads, so the dialog leaves its loading state and offers the download again.
            confirmButton.post(new Runnable() {
                @Override
                public void run() {
                    updateUi();
                }
            });
        }
    }

    protected void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    private void saveFileId(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously, so the id is stored before any later read of the
        // preference.
        pref.edit().putLong(PREF_DOWNLOAD_FILE_ID, fileId).commit();
    }

    /**
     * Blocks every way of closing the dialog: it is not cancelable, and the cancel button is
     * hidden.
     */
    private void updateLoadingUi() {
        setCancelable(false);
        confirmButton.setEnabled(false);
        cancelButton.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        progressBarTextView.setVisibility(View.VISIBLE);
        descriptionTextView.setText(getString(R.string.new_version_available_tip, updateVersion));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so the receiver only listens while the dialog is
        // resumed.
        receiver.register(getActivity());
        // A download that ended while the dialog was paused sent its broadcast to no receiver.
        if (isUpdateApkDownloading()) {
            final long status = Api_.getInstance_(getActivity()).downloads().getStatus(fileId);
            // A status of 0, failed or successful counts as ended, the same rule showIfNeeded
            // uses. Clearing the id lets updateUi check the disk for the file.
            if ((status == 0) || (status == DownloadManager.STATUS_FAILED) || (status == DownloadManager.STATUS_SUCCESSFUL)) {
                fileId = -1;
                saveFileId(getActivity());
            }
        }
        updateUi();
    }

    @Override
    public void onPause() {
        receiver.unregister(getActivity());
        super.onPause();
    }

    /**
     * Listens for every download completion and reacts only to the one whose id is stored in
     * fileId.
     */
    private class DownloadCompletedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "Received intent: " + intent);
            // The default of -2 means an intent without the extra never matches, even when fileId
            // is -1.
            long dmFileId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -2);
            if (dmFileId == fileId) {
                // Failed downloads also arrive here; the file is then missing, so updateUi offers
                // the download again.
                fileId = -1;
                saveFileId(context);
                Log.i(TAG, "File exists");
                updateUi();
            }
        }

        void register(Context context) {
            context.registerReceiver(this, new IntentFilter(
                    DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }

        void unregister(Context context) {
            context.unregisterReceiver(this);
        }
    }


    private boolean isUpdateApkDownloaded(Context context, String fileName) {
        final boolean isExist;
        if (isUpdateApkDownloading()) {
            isExist = false;
        } else {
            final String path = getUpdateFilePath(context, fileName);
            Log.i(TAG, "Looking at " + path);
            final String rootDir = getLocalUpdateApkFolderPath(getActivity());
            // If the folder does not exist, list() returns null and the log shows "null".
            Log.i(TAG, "Content: " + Arrays.toString(new File(rootDir).list()));
            isExist = new File(path).exists();
        }
        return isExist;
    }

    private boolean isUpdateApkDownloading() {
        return fileId >= 0;
    }

    /**
     * For a version "2.1" the path is the external storage root, then app_root_dir, ".updates",
     * app_name and finally "2.1".
     */
    private static String getUpdateFilePath(Context context, String fileName) {
        return getLocalUpdateApkFolderPath(context) + File.separator + fileName;
    }

    /**
     * Public because the same folder is the download target passed to executeDownload.
     */
    public static String getLocalUpdateApkFolderPath(Context context) {
        return Environment.getExternalStorageDirectory().getPath() + File.separator +
                context.getString(R.string.app_root_dir) + File.separator +
                ".updates" + File.separator + context.getString(R.string.app_name);
    }


    private static final String PREF_LAST_UPDATE_DIALOG_SHOW_TIMESTAMP = "PREF_LAST_UPDATE_DIALOG_SHOW_TIMESTAMP";
    /**
     * 86,400,000 milliseconds; the long literal makes the whole product a long.
     */
    private static final long ONE_DAY = 24 * 60 * 60 * 1000l;

    /**
     * Shows nothing if a dialog with this tag is already attached, if no version is stored, or if
     * the installed version is not older than the stored one.
     */
    public static void showIfNeeded(Context context, FragmentManager fragmentManager) {
        final Fragment dialog = fragmentManager.findFragmentByTag(TAG);
        if (dialog == null) {
            final Properties_ prefs = new Properties_(context);
            final String latestVersionNumber = prefs.updateFileVersion().getOr(null);
            final String updateUrl = prefs.updateFileUrl().getOr(null);
            final boolean isForceDownloading = prefs.updateForce().getOr(false);
            if (!TextUtils.isEmpty(latestVersionNumber)) {
                final String myVersionNumber = PackageUtils.getVersionNumber(context);
                // A negative result means the installed version is older than the stored one.
                final Integer comparisonResult = PackageUtils.versionCompare(myVersionNumber, latestVersionNumber);
                if (comparisonResult < 0) {
                    // A download was started earlier:
                    // 1. Still in progress - show the dialog again and return
                    // 2. Finished or failed - clear the stored id and go on
                    SharedPreferences prefsAndroid = PreferenceManager.getDefaultSharedPreferences(context);
                    // -1 means no download was ever started, or an earlier ended download was
                    // forgotten.
                    long updateFileId = prefsAndroid.getLong(PREF_DOWNLOAD_FILE_ID, -1);
                    if (updateFileId >= 0) {
                        final Api api = Api_.getInstance_(context);
                        final long status = api.downloads().getStatus(updateFileId);
                        // For example, a failed status makes this false, so the id is reset to -1
                        // below and the normal checks follow.
                        final boolean isDownloadInProgress = (status != 0) && (status != DownloadManager.STATUS_FAILED) && (status != DownloadManager.STATUS_SUCCESSFUL);
                        if (isDownloadInProgress) {
                            // The timestamp is updated on this path too, so the daily limit counts
                            // this showing.
                            prefsAndroid.edit().putLong(PREF_LAST_UPDATE_DIALOG_SHOW_TIMESTAMP, System.currentTimeMillis()).commit();

                            // A running download is shown again without the daily limit and
                            // without the url check below.
                            UpdateApplicationDialogFragment_.builder()
                                    .forceShow(isForceDownloading)
                                    .updateVersion(latestVersionNumber)
                                    .url(updateUrl)
                                    .build()
                                    .show(fragmentManager, TAG);
                            return;
                        } else {
                            // we forget about this file: delete Id
                            prefsAndroid.edit().putLong(PREF_DOWNLOAD_FILE_ID, -1).commit();
                        }
                    }

                    // if not pref.updateForce - show only once in 24 hours
                    if (!isForceDownloading) {
                        // The default of 0 always passes. For a dialog shown at time T, a call at
                        // T plus 23 hours finds the timestamp newer than now minus one day and
                        // returns.
                        long lastDialogShowTimestamp = prefsAndroid.getLong(PREF_LAST_UPDATE_DIALOG_SHOW_TIMESTAMP, 0);
                        if (lastDialogShowTimestamp > System.currentTimeMillis() - ONE_DAY) {
                            return;
                        }
                    }

                    if (updateUrl == null) {
                        // Nothing is shown, and the timestamp stays unchanged, so the next call
                        // checks again.
                        Log.e(TAG, "Wrong properties, url=null");
                    } else {
                        prefsAndroid.edit().putLong(PREF_LAST_UPDATE_DIALOG_SHOW_TIMESTAMP, System.currentTimeMillis()).commit();

                        UpdateApplicationDialogFragment_.builder()
                                .forceShow(isForceDownloading)
                                .updateVersion(latestVersionNumber)
                                .url(updateUrl)
                                .build()
                                .show(fragmentManager, TAG);
                    }
                }
            }
        }
    }
}
