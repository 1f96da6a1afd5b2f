/*
 * Runs numbered account procedures off the main thread and mirrors the remote folder tree into the
 * local media provider. Each start intent becomes one ClientTask, keyed by its start id, whose
 * doInBackground dispatches on the "proc" extra to a remote call followed by local playlist and
 * track writes. Remote folders map to local playlists and remote mp3 files to local audio rows
 * through their remote_id column. The "authorized" flag and "session" counter in the service's
 * private preferences gate both task creation and each task's local writes, and all tasks
 * serialize those writes by locking the service object. Results go back through an optional
 * callback PendingIntent, after which the service stops itself by start id.
 */
package com.lanvilor.music;

import android.app.PendingIntent;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lanvilor.music.activities.ServiceDialogActivity;
import com.lanvilor.music.activities.TrackBrowserActivity;
import com.lanvilor.music.ads.InterstitialPlacement;
import com.lanvilor.music.core.Controller;
import com.lanvilor.music.core.Utils;
import com.lanvilor.music.data.DatabaseHelper;
import com.lanvilor.music.download.MusicDownloadManagerHelper;
import com.lanvilor.music.download.MusicDownloadManagerHelper_;
import com.lanvilor.music.sdk.SdkApi;
import com.lanvilor.music.sdk.SdkApi_;
import com.lanvilor.provider.MediaStore;
import com.lanvilor.sdk.exceptions.AuthenticationException;
import com.lanvilor.sdk.exceptions.ForsharedSdkException;
import com.lanvilor.sdk.exceptions.ItemExistsException;
import com.lanvilor.sdk.exceptions.NotAllowedConnectionException;
import com.lanvilor.sdk.exceptions.NotAllowedRequestExecution;
import com.lanvilor.sdk.exceptions.RestStatusCodeExceptionWrapper;
import com.lanvilor.sdk.models.Sdk4Settings;
import com.lanvilor.sdk.wrapper.prefs.Properties_;
import com.lanvilor.sdk.wrapper.utils.PropertiesUtils;
import com.j256.ormlite.android.apptools.OrmLiteBaseService;
import com.pribetro.Account;
import com.pribetro.CommonUtils;
import com.pribetro.Preferences;
import com.pribetro.client.Client;
import com.pribetro.client.IdConverter;
import com.pribetro.remote.models.Mp3Info;
import com.pribetro.remote.models.RemoteFile;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.DirectoryFileFilter;
import org.apache.commons.io.filefilter.FileFilterUtils;

/**
 * Background service that runs playlist and track operations against the remote account
 * and keeps the local media database in sync.
 */
public class ClientService extends OrmLiteBaseService<DatabaseHelper> {

    /**
     * Counts tasks created for a non-silent procedure (anything but 0 and 1) while an account
     * exists. It is static, so it is shared by every task, and it is only written in the task
     * constructor.
     */
    private static int progressIndicatorCounter = 0;

    /**
     * Running tasks by the start id they were created for. onResult drops entries and onDestroy
     * cancels whatever remains.
     */
    private Map<Integer, ClientService.ClientTask> mTasks = new HashMap<>();
    private Handler mMainThreadHandler = new Handler();
    /**
     * Start ids in arrival order. Both the refusal path in onStartCommand and onResult take from
     * the front, so a finished task releases the oldest outstanding id rather than necessarily its
     * own.
     */
    private ArrayList<Integer> mStartIds = new ArrayList<>();
    /**
     * Token from binding to the playback service in onCreate, kept so onDestroy can release the
     * same binding.
     */
    private MusicUtils.ServiceToken mToken;
    /**
     * Private store named after the service, holding the "authorized" flag and the "session"
     * counter that tasks compare against in isAuthorized.
     */
    private SharedPreferences mPreferences;
    private MusicDownloadManagerHelper downloadManagerHelper;
    private LocalBroadcastManager localBroadcastManager;
    private SdkApi api;

    /**
     * Returns null when no account is stored; ClientTask turns that into an immediate -3 result
     * without touching the network.
     */
    public static Client getClient(Context context) {
        Client client = null;
        Account account = Preferences.getPreferences(context).getAccount();
        if (account != null) {
            client = Client.getClient(context);
        }
        return client;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mToken = MusicUtils.bindToService(this, null);
        mPreferences = getSharedPreferences("ClientService", MODE_PRIVATE);
        Context context = getApplicationContext();
        downloadManagerHelper = MusicDownloadManagerHelper_.getInstance_(context);
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        api = SdkApi_.getInstance_(context);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Authorization is read on every start. A login request (proc 16) that arrives while
        // unauthorized only sets the flag and bumps the session, so later starts run as tasks.
        boolean authorized = mPreferences.getBoolean("authorized", false);
        String action = intent.getAction();
        // The id is queued before branching so that both the refusal path below and onResult can
        // stop the service by the oldest pending id.
        mStartIds.add(startId);
        if (authorized) {
            // The current session number is captured into the task. isAuthorized later compares
            // against it, so a task whose session was superseded skips its local writes.
            int session = mPreferences.getInt("session", 0);
            if ("com.pribetro.syncclientservice.REMOTE_CONFIG".equals(action)) {
                // A remote-config request is forced onto procedure 24, the settings refresh,
                // whatever proc extra the intent carried. Both download actions match the prefix
                // test below and are forced onto 0.
                intent.putExtra("proc", 24);
            } else if (action != null && action.startsWith("com.pribetro.syncclientservice.DOWNLOAD")) {
                // Direct downloads (started below) run no procedure.
                intent.putExtra("proc", 0);
            }
            // execute() returns the task itself, which is what gets stored under this start id so
            // onDestroy can cancel it and onResult can drop it.
            ClientService.ClientTask task = new ClientService.ClientTask(intent, session);
            mTasks.put(startId, (ClientService.ClientTask) task.execute());
        } else {
            // When unauthorized, only proc 16 changes state. Any other request is refused with
            // result -3 through its callback, and no task is created.
            if (intent.getIntExtra("proc", -1) == 16) {
                // Login: mark as authorized and start a new session
                SharedPreferences.Editor ed = mPreferences.edit();
                ed.putBoolean("authorized", true);
                // Incrementing the session invalidates any task still running from an older
                // session, because isAuthorized requires an exact match.
                ed.putInt("session", mPreferences.getInt("session", 0) + 1);
                ed.commit();
            } else {
                PendingIntent pintent = intent.getParcelableExtra("callback");
                if (pintent != null) {
                    Intent mergeIntent = new Intent();
                    mergeIntent.putExtra("proc", intent.getIntExtra("proc", -1));
                    // -3 is the same code doInBackground returns when there is no client or the
                    // account was logged out, so callers get one not-signed-in result from both
                    // paths.
                    mergeIntent.putExtra("result", -3);
                    try {
                        // A cancelled callback is ignored, and the refusal still ends with
                        // stopSelf below.
                        pintent.send(this, 0, mergeIntent);
                    } catch (PendingIntent.CanceledException e) {
                        //
                    }
                }
            }

            // Without a task there is no onResult to release this start, so the oldest queued id
            // is removed and stopped here.
            stopSelf(mStartIds.remove(0));
        }

        // Direct downloads
        if ("com.pribetro.syncclientservice.DOWNLOAD".equals(action)) {
            String title = intent.getStringExtra("title");
            // -1 is the missing-extra default. A valid file id is converted to the source id form
            // that the download helper takes, and the destination folder must also be present.
            long file = intent.getLongExtra("file", -1);
            String destinationFolderLocalPath = intent.getStringExtra("folderLocalPath");

            if (file >= 0 && destinationFolderLocalPath != null) {
                String sourceId = IdConverter.toSourceId(file);
                downloadManagerHelper.startDownloadFile(sourceId, title, destinationFolderLocalPath, null, null);
            }
        }
        // URL downloads pass a null source id and the raw URL to the six-argument helper overload.
        // Both the URL and the destination folder must be present.
        if ("com.pribetro.syncclientservice.DOWNLOAD_FROM_URL".equals(action)) {
            String title = intent.getStringExtra("title");
            String destinationFolderLocalPath = intent.getStringExtra("folderLocalPath");
            String url = intent.getStringExtra("url");
            if (url != null && destinationFolderLocalPath != null) {
                downloadManagerHelper.startDownloadFile(null, url, title, destinationFolderLocalPath, null, null);
            }
        }
        // Not sticky: if the process is killed, pending requests are not redelivered and the
        // service is not recreated until the next explicit start.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        MusicUtils.unbindFromService(mToken);
        // cancel(false) does not interrupt a running doInBackground. Each procedure polls
        // isCancelled between remote calls, and onCancelled then reports -2 through the callback.
        for (ClientService.ClientTask task : mTasks.values()) {
            task.cancel(false);
        }
        mTasks.clear();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service, so there is no binding interface.
        return null;
    }

    private void showMessage(final String message) {
        // Toasts must be shown on the main looper. The handler was created with the service on the
        // main thread, while callers run on task worker threads.
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Asks the user what to do when uploadPlaylist finds the folder already existed. The track
     * ids, playlist name and remote folder id travel as extras to the dialog activity.
     */
    private void showQuestion(ArrayList<Long> files, ContentResolver mCr, long remoteId,
            String name) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClass(this, ServiceDialogActivity.class);
        // The new-task flag is needed because the activity is started from a service context
        // rather than from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("playlistName", name);
        intent.putExtra("remoteId", remoteId);
        intent.putExtra("files", files);
        startActivity(intent);
    }

    /**
     * Handles one request from construction to result. Remote work runs in doInBackground, the
     * service-wide lock is taken before local playlists and tracks are touched, and the integer
     * outcome goes to onResult on the main thread: 0 for success, -1 for a caught failure, -2 for
     * cancellation, -3 for unauthorized or logged out.
     */
    private class ClientTask extends AsyncTask<Long, Integer, Integer> {

        /**
         * Every task holds the same service instance here, so synchronized (mContext) serializes
         * local database writes across concurrently running tasks.
         */
        protected Context mContext = ClientService.this;
        private ContentResolver mCr = getContentResolver();
        private Intent mIntent;
        private int mProc;
        private int mSession;
        /**
         * Set for procedures 0 and 1, so REST status errors raised by them are not toasted.
         */
        private boolean mProcSilent;
        private Client mClient;

        public ClientTask(Intent intent, int session) {
            mIntent = intent;
            mSession = session;
            // Defaults to -1 when absent, which the dispatch switch rejects as an unknown
            // procedure.
            mProc = mIntent.getIntExtra("proc", -1);
            mClient = getClient(mContext);
            // With no client the procedure never runs, so neither the silent flag nor the counter
            // is touched.
            if (mClient != null) {
                switch (mProc) {
                    case 0:
                    case 1:
                        mProcSilent = true;
                        break;
                    default:
                        progressIndicatorCounter++;
                        Log.w("ClientService", "ProgressCounter incremented: " + progressIndicatorCounter
                                + " (proc N" + mProc + ")");
                        break;
                }
            }
        }

        /**
         * Runs at the start of every procedure and does nothing once the stored previous version
         * matches the running one.
         */
        protected void cleanNoMediaFilesAfterInstallOrUpdate() {
            boolean installedOrUpdated = isInstalledOrUpdated();
            if (installedOrUpdated) {
                cleanNoMediaFiles();
            }
        }

        @Override
        protected Integer doInBackground(Long... params) {

            // No stored account, so -3 is reported before any work.
            if (mClient == null) {
                return -3;
            }

            // -1 remains the result for every caught failure except the authentication ones, which
            // set -3.
            int result = -1;
            try {
                // Runs before the dispatch. prev_version is only written by postStat after an HTTP
                // 200, so until then each task repeats the delete-and-rescan.
                cleanNoMediaFilesAfterInstallOrUpdate();
                switch (mProc) {
                    // Cases 0, 16 and 22 do nothing beyond the cleanup above. 0 is what direct
                    // download starts are forced to, and 16 is the login request.
                    case 0:
                    case 16:
                    case 22:
                        break;
                    case 1:
                        postStat();
                        break;
                    case 2:
                        syncRootDir();
                        break;
                    case 3:
                        // Procedure 3 only refreshes metadata, while 4 also queues downloads for
                        // tracks not yet on disk. 21 behaves the same as 3.
                        syncPlaylist(mIntent.getLongExtra("id", -1), false);
                        break;
                    case 4:
                        syncPlaylist(mIntent.getLongExtra("id", -1), true);
                        break;
                    case 5:
                        syncTrack(mIntent.getLongExtra("id", -1));
                        break;
                    case 6:
                        removePlaylist(mIntent.getLongExtra("id", -1));
                        break;
                    case 7:
                        removeTrack(mIntent.getLongExtra("id", -1));
                        break;
                    case 8:
                        renamePlaylist(mIntent.getLongExtra("id", -1), mIntent.getStringExtra("name"));
                        break;
                    case 9:
                        renameTrack(mIntent.getLongExtra("id", -1), mIntent.getStringExtra("name"));
                        break;
                    case 10:
                        // Procedures 10 to 13 differ in whether the playlist and the track already
                        // exist locally. Existing ones are passed as local ids, new ones as a
                        // playlist name or a source id.
                        addTrackToPlaylist(mIntent.getLongExtra("playlist_id", -1),
                                mIntent.getLongExtra("track_id", -1));
                        break;
                    case 11:
                        addNewTrackToPlaylist(mIntent.getLongExtra("playlist_id", -1),
                                mIntent.getStringExtra("track_source_id"));
                        break;
                    case 12:
                        addTrackToNewPlaylist(mIntent.getStringExtra("playlist"),
                                mIntent.getLongExtra("track_id", -1));
                        break;
                    case 13:
                        addNewTrackToNewPlaylist(mIntent.getStringExtra("playlist"),
                                mIntent.getStringExtra("track_source_id"));
                        break;
                    case 15:
                        changePassword(mIntent.getStringExtra("old_password"), mIntent.getStringExtra("password"));
                        break;
                    case 17:
                        // Logout ends with result -3 below, the same code as a rejected session.
                        MusicUtils.performlogout(mContext);
                        break;
                    case 18:
                        uploadPlaylist(mIntent.getStringExtra("title"),
                                (ArrayList<Long>) mIntent.getSerializableExtra("files"));
                        break;
                    case 19:
                        getCurrentPlaylist();
                        break;
                    case 21:
                        syncPlaylist(mIntent.getLongExtra("id", -1), false);
                        break;
                    case 23:
                        // Here the title extra carries the local playlist id as text, and
                        // uploadTracks parses it.
                        uploadTracks(mIntent.getStringExtra("title"), (ArrayList<Long>) mIntent.getSerializableExtra("com.lanvilor.music.intent.extra.FILE_LIST"));
                        break;
                    case 24:
                        updateSettings();
                        break;
                    default:
                        // Reached for -1 and for codes such as 14 and 20. The generic catch below
                        // logs it and the result stays -1.
                        throw new RuntimeException("ClientService: unknown procedure: " + mProc);
                }
                if (mProc == 17) {
                    result = -3;
                } else {
                    result = 0;
                }
            } catch (AuthenticationException aex) {
                // An authentication failure logs the account out and reports -3, so the caller
                // treats it like a logout.
                result = -3;
                showMessage(aex.getMessage());
                MusicUtils.performlogout(mContext);
            } catch (NotAllowedRequestExecution authEx) {
                result = -3;
                showMessage(authEx.getMessage());
                MusicUtils.performlogout(mContext);
            } catch (RestStatusCodeExceptionWrapper ex) {
                // Status-code errors are shown only for non-silent procedures. Like the remaining
                // handlers, they leave the result at -1.
                if (!mProcSilent) {
                    showMessage(ex.getMessage());
                }
            } catch (NotAllowedConnectionException connectionException) {
                Log.e("ClientService", connectionException.getMessage(), connectionException);
                // Connectivity failures show a fixed message instead of the exception text.
                showMessage(getString(R.string.no_connection));
            } catch (ForsharedSdkException sdkExcpetion) {
                Log.e("ClientService", sdkExcpetion.getMessage(), sdkExcpetion);
                showMessage(sdkExcpetion.getMessage());
            } catch (ClientServiceException csEx) {
                // ignored
            } catch (Exception ex) {
                // Everything else is only logged, including the RuntimeExceptions wrapped around
                // batch failures and the IllegalArgumentException thrown for missing ids.
                Log.e("ClientService", ex.getMessage(), ex);
            }
            // ClientServiceException is raised here for a missing local row, a duplicate playlist
            // name or a rejected current password. It is swallowed above and ends the task with
            // -1, and only changePassword toasts its message first.
            return result;
        }

        @Override
        protected void onCancelled() {
            // Cancellation, whether from onDestroy or from an authorization check inside a
            // procedure, reports -2 instead of the computed result.
            onResult(-2);
        }

        @Override
        protected void onPostExecute(Integer result) {
            onResult(result);
        }

        /**
         * The callback is optional. When present, it receives the original proc, the intent's
         * action and the result as extras.
         */
        protected void sendPendingIntent(Integer result) {
            PendingIntent pintent = mIntent.getParcelableExtra("callback");
            if (pintent != null) {
                Intent mergeIntent = new Intent();
                mergeIntent.putExtra("proc", mIntent.getIntExtra("proc", -1));
                mergeIntent.putExtra("action", mIntent.getAction());
                mergeIntent.putExtra("result", result);
                try {
                    pintent.send(mContext, 0, mergeIntent);
                } catch (PendingIntent.CanceledException e) {
                    //
                }
            }
        }

        /**
         * Runs on the main thread for both completion and cancellation. onPostExecute and
         * onCancelled are mutually exclusive, so a task reports once.
         */
        private void onResult(Integer result) {
            sendPendingIntent(result);

            // The oldest queued start id is released rather than one stored in the task, and an
            // empty queue falls back to 0.
            int startId = 0;
            if (mStartIds.size() > 0) {
                startId = mStartIds.remove(0);
            }
            synchronized (mTasks) {
                mTasks.remove(startId);
            }
            // stopSelf(int) only stops the service when the id is the most recent start, so
            // earlier requests finishing leave it running for later ones.
            stopSelf(startId);
        }

        /**
         * True on first run (no stored version) and after any version change. The comparison is an
         * exact string match, so any difference in the version text counts as an update.
         */
        private boolean isInstalledOrUpdated() {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
            String prevVersion = settings.getString("prev_version", "");
            String curVersion = Account.getVersionNumber(mContext);

            boolean installed = false;
            boolean updated = false;

            if (TextUtils.isEmpty(prevVersion)) {
                installed = true;
            } else if (!curVersion.equals(prevVersion)) {
                updated = true;
            }
            return installed || updated;
        }

        /**
         * Deletes the .nomedia marker in the downloads dir and every .nomedia file under the local
         * root folder, then hands every file under that root to the media scanner so files the
         * markers kept out of scanning get indexed.
         */
        private void cleanNoMediaFiles() {
            File topDir = new File(Utils.getLocalRootFolderPath(mContext));
            File noMediaFileInDownloads = new File(Controller.getInstance(mContext).getDownloadsDir() +
                    File.separator + ".nomedia");
            // Deleted unconditionally. If the file does not exist, delete simply returns false.
            noMediaFileInDownloads.delete();

            if (topDir.exists() && topDir.isDirectory()) {
                // The directory filter makes the search recurse through all subfolders while
                // matching only files named .nomedia.
                Collection<File> noMediaFileList = FileUtils.listFiles(topDir,
                        FileFilterUtils.nameFileFilter(".nomedia"),
                        DirectoryFileFilter.DIRECTORY);

                for (File file : noMediaFileList) {
                    file.delete();
                }

                // Null extensions with recursion lists every remaining file under the root, and
                // all of their paths go to the scanner in a single call.
                Collection<File> paths = FileUtils.listFiles(topDir, null, true);
                String[] pathsArray = new String[paths.size()];
                int i = 0;
                for (File file : paths) {
                    pathsArray[i++] = file.getPath();
                }
                Controller.getInstance(mContext).scanFile(mContext, pathsArray, null, null);
            }
        }

        /**
         * Sends one install or update ping and records the running version only on HTTP 200, so a
         * failed ping is retried by the next procedure 1.
         */
        private void postStat() {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
            String prevVersion = settings.getString("prev_version", "");
            String curVersion = Account.getVersionNumber(mContext);

            boolean installed = false;
            boolean updated = false;

            if (TextUtils.isEmpty(prevVersion)) {
                installed = true;
            } else if (!curVersion.equals(prevVersion)) {
                updated = true;
            }

            if (installed || updated) {
                StringBuilder appStatUrl = new StringBuilder(getString(R.string.app_stat_url));
                // Example: locale en_US with version 2.1 appends ?install=true&build= followed by
                // the app id and 2.1, then &langdesk=en. An update also appends
                // &updated=true&prevtool=false.
                appStatUrl.append("?install=true").append("&build=").append(getString(R.string.app_id)).append
                        (curVersion).append("&langdesk=").append(Locale.getDefault().toString().split("_")[0]);

                if (updated) {
                    appStatUrl.append("&updated=true").append("&prevtool=false");
                }

                URL url;
                try {
                    url = new URL(appStatUrl.toString());
                } catch (MalformedURLException mue) {
                    // A malformed configured URL becomes a RuntimeException, which doInBackground
                    // logs, leaving the result at -1.
                    throw new RuntimeException(mue);
                }

                HttpURLConnection connection = null;

                try {
                    connection = (HttpURLConnection) url.openConnection();
                    // getResponseCode sends the request. Only 200 counts, and any other code
                    // leaves prev_version unchanged.
                    int rc = connection.getResponseCode();
                    if (rc == HttpURLConnection.HTTP_OK) {
                        settings.edit().putString("prev_version", curVersion).commit();
                    }
                } catch (IOException ie) {
                    // ignored
                } finally {
                    // Network errors are swallowed, so prev_version stays unset or stale, and both
                    // the ping and the nomedia cleanup repeat later.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }

        /**
         * Makes the local playlist table match the remote music root. Each subfolder is one
         * playlist, and loose mp3 files in the root share a single playlist whose remote_id is the
         * root's own id. Playlists whose remote ids disappeared are removed together with their
         * tracks.
         */
        private void syncRootDir() throws ClientServiceException, ForsharedSdkException {
            Preferences prefs = Preferences.getPreferences(getApplicationContext());
            long topPlaylistId = prefs.getMusicRoot();
            // 0 means no music root has been stored yet. The root is then found by name in the
            // account root, or created there, and persisted.
            if (topPlaylistId == 0) {
                String topDirName = getString(R.string.app_top_dir);
                // With an empty folder-name resource the lookup is skipped, and the root listing
                // below uses id 0.
                if (!TextUtils.isEmpty(topDirName)) {
                    RemoteFile topDir = null;
                    RemoteFile[] rootDirContents = mClient.getItems(prefs.getRoot());
                    for (RemoteFile f : rootDirContents) {
                        if (f.getName().equals(topDirName)) {
                            topDir = f;
                            break;
                        }
                    }

                    if (topDir == null) {
                        long topDirId = mClient.createNewFolder(prefs.getRoot(), topDirName);
                        // The new folder is read back so the stored id comes from the server's
                        // item info.
                        topDir = mClient.getItemInfo(topDirId, true);
                    }
                    prefs.setMusicRoot(topDir.getId());
                    topPlaylistId = topDir.getId();
                }
            }

            Log.i("ClientService", "Loading music root content, id = " + IdConverter.toSourceId(topPlaylistId));

            RemoteFile[] items = mClient.getItems(topPlaylistId);

            // Cancellation is checked only after the network call, before any local state has
            // changed.
            if (isCancelled()) {
                return;
            }

            if (items == null) {
                // A null listing is treated as a bad server response and ends the task with -1.
                throw new ClientServiceException(getString(R.string.incorrect_server_response));
            }

            ArrayList<RemoteFile> nodeList = new ArrayList<>();
            Collections.addAll(nodeList, items);
            // Sorting uses RemoteFile's own ordering. The shared root playlist gets the same
            // remote id and name whichever loose mp3 comes first.
            Collections.sort(nodeList);

            ArrayList<ContentValues> insertList = new ArrayList<>();
            synchronized (mContext) {

                // Checked after taking the lock, so a logout or a new login during the network
                // calls prevents any local write. cancel makes the task report -2.
                if (!isAuthorized()) {
                    cancel(false);
                    return;
                }
                boolean rootPlaylistAdded = false;
                for (RemoteFile playlist : nodeList) {
                    // Loose files map to the root's id and the app folder name, so all of them
                    // fall onto the same playlist row.
                    long playlistId = playlist.isDirectory() ? playlist.getId() : topPlaylistId;
                    String playlistName = playlist.isDirectory() ? playlist.getName() : getString(R.string.app_top_dir);
                    boolean isMp3 = false;

                    // Directories become playlists; loose mp3 files go to a single root playlist
                    if (!playlist.isDirectory() && (isMp3 = isMp3(playlist)) && !rootPlaylistAdded
                            || playlist.isDirectory()) {

                        // && binds tighter than ||, so the test reads as (file, mp3 and no root
                        // playlist yet) or directory. isMp3 is only assigned for files, and
                        // non-mp3 files are skipped.
                        String selection = "remote_id=" + playlistId;

                        Cursor cur = mCr.query(MediaStore.Audio.Playlists.CONTENT_URI, null, selection, null, null);

                        ContentValues values = new ContentValues();
                        values.put("remote_id", playlistId);
                        values.put("name", playlistName);

                        // Existing rows are renamed in place right away. New ones are collected
                        // and inserted in the batch below, after the delete.
                        if (cur.moveToFirst()) {
                            mCr.update(MediaStore.Audio.Playlists.CONTENT_URI, values, selection, null);
                        } else {
                            insertList.add(values);
                        }

                        cur.close();

                        if (isMp3) {
                            rootPlaylistAdded = true;
                        }
                    }
                }

                // Includes the ids of every listed item, files as well as folders, plus the root
                // id when a root playlist was made. Example: folders 11 and 12, an mp3 13 and root
                // 5 give "11, 12, 13, 5".
                String remoteIdsString = TextUtils.join(", ", remoteIds(nodeList))
                        + (rootPlaylistAdded ? ", " + topPlaylistId : "");

                // Selects local tracks belonging to any playlist whose remote id is not in that
                // list, that is, playlists whose folder is gone remotely.
                String selectWhere = "audio_meta._id IN (SELECT audio_id FROM audio_playlists_map"
                        + " WHERE playlist_id IN (select audio_playlists._id FROM audio_playlists"
                        + " WHERE remote_id NOT IN (" + remoteIdsString + ") ))";

                Cursor tracksToDeleteCursor = mCr.query(MediaStore.Audio.Media.CONTENT_URI, new String[]{"_id"}, selectWhere, null, null);


                // This query runs before the playlist delete below because it finds the tracks
                // through those playlist rows.
                int cursorCount = tracksToDeleteCursor.getCount();
                if (cursorCount > 0) {
                    long[] tracksToDelete = new long[cursorCount];
                    int i = 0;
                    while (tracksToDeleteCursor.moveToNext()) {
                        tracksToDelete[i] = tracksToDeleteCursor.getLong(0);
                        i++;
                    }
                    MusicUtils.deleteTracks(mContext, tracksToDelete);
                }
                tracksToDeleteCursor.close();

                // One batch deletes vanished playlists first and then inserts the new ones. Fresh
                // rows carry ids that are in the list, so the delete never removes them.
                ArrayList<ContentProviderOperation> ops = new ArrayList<>();
                // Remove local playlists
                ops.add(ContentProviderOperation.newDelete(MediaStore.Audio.Playlists.CONTENT_URI)
                        .withSelection("remote_id NOT IN ( " + remoteIdsString + " )", null)
                        .build()
                );
                // Save new playlists to the local
                for (ContentValues values : insertList) {
                    ops.add(ContentProviderOperation.newInsert(MediaStore.Audio.Playlists.CONTENT_URI)
                            .withValues(values)
                            .build()
                    );
                }

                try {
                    // Batch failures are rethrown unchecked and end the task with -1 through the
                    // generic catch.
                    mCr.applyBatch("com.lanvilor.provider.media", ops);
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } catch (OperationApplicationException e) {
                    throw new RuntimeException(e);
                }

                // Notified once, after all writes, so observers reload the playlist list.
                mCr.notifyChange(MediaStore.Audio.Playlists.CONTENT_URI, null);
            }
        }

        /**
         * The extension test accepts only the two shown spellings, so "a.Mp3" is not treated as a
         * track.
         */
        private boolean isMp3(RemoteFile item) {
            return item.getName().endsWith(".mp3") || item.getName().endsWith(".MP3");
        }

        public void getCurrentPlaylist() throws ForsharedSdkException, RemoteException {
            Preferences prefs = Preferences.getPreferences(getApplicationContext());
            long topPlaylistId = prefs.getMusicRoot();

            RemoteFile[] items = mClient.getItems(topPlaylistId);

            long id = MusicUtils.sService.getAudioId();

            for (RemoteFile item : items) {
                if (!item.isDirectory() && isMp3(item)) {
                    if (item.getId() == id) {

                    }
                }
                if (isCancelled()) {
                    return;
                }
            }
            if (isCancelled()) {

            }
        }

        /**
         * Refreshes one local playlist from its remote folder. It joins file listings with mp3 tag
         * data, diffs remote ids against the playlist's current members, deletes vanished tracks,
         * inserts new ones, updates the rest and links the inserted rows. With download set,
         * existing tracks not yet on disk are queued for download.
         */
        private void syncPlaylist(long id, boolean download) throws ClientServiceException, ForsharedSdkException {
            if (id < 0) {
                throw new IllegalArgumentException();
            }
            // A missing local row throws ClientServiceException, so the task ends quietly with -1.
            Playlist playlist = Playlist.restoreFromDatabase(mCr, id);

            RemoteFile[] items = mClient.getItems(playlist.remoteId);

            if (isCancelled()) {
                return;
            }
            // Tag data comes as one array for the whole folder and may contain null entries, which
            // the join below skips.
            Mp3Info[] infos = mClient.getMp3FileInfos(playlist.remoteId);

            if (isCancelled()) {
                return;
            }

            // join tracks info from SDK
            ArrayList<RemoteFileInfo> rfiList = new ArrayList<>();
            // Only non-directory mp3 entries become tracks. Each is matched to its tag record by
            // file id, and mp3tags stays null when none matches.
            for (RemoteFile item : items) {
                if (!item.isDirectory() && isMp3(item)) {
                    RemoteFileInfo rfi = new RemoteFileInfo();
                    rfi.file = item;
                    for (Mp3Info info : infos) {
                        if (info == null)
                            continue;
                        if (info.getFileId() == item.getId()) {
                            // The tags are attached to the file object as well as to the wrapper.
                            rfi.file.mp3Info = info;
                            rfi.mp3tags = info;
                            break;
                        }
                    }
                    rfiList.add(rfi);
                }
                if (isCancelled()) {
                    return;
                }
            }
            if (isCancelled()) {
                return;
            }

            // This order decides the order of the insert batch, and therefore the order in which
            // new rows are added to the playlist.
            Collections.sort(rfiList);

            synchronized (mContext) {
                if (!isAuthorized()) {
                    cancel(false);
                    return;
                }

                // get tracks from local library
                Map<Long, Long> playlistBefore = new HashMap<>();
                // playlistBefore maps local audio id to remote id for the current members.
                // playlistAfter holds the remote ids in sorted order.
                ArrayList<Long> playlistAfter = RemoteFileInfo.remoteIds(rfiList);
                ArrayList<Long> playlistItemsToAdd = new ArrayList<>();
                Map<Long, Long> playlistItemsToRemove = new HashMap<>();

                Cursor membersCursor = mCr.query(
                        MediaStore.Audio.Playlists.Members.getContentUri(id),
                        new String[] {
                                "audio_meta._id",
                                "remote_id"
                        }, null, null, null
                );

                while (membersCursor.moveToNext()) {
                    playlistBefore.put(membersCursor.getLong(0), membersCursor.getLong(1));
                }
                membersCursor.close();

                // calculate playlist changes
                playlistItemsToAdd.addAll(playlistAfter);

                // Example: members {101→7, 102→8} and remote [8, 9] give 9 to add and {101→7} to
                // remove, while 8 is updated in place.
                playlistItemsToAdd.removeAll(playlistBefore.values());
                for (Map.Entry<Long, Long> entry : playlistBefore.entrySet()) {
                    if (!playlistAfter.contains(entry.getValue())) {
                        playlistItemsToRemove.put(entry.getKey(), entry.getValue());
                    }
                }

                if (playlistItemsToRemove.size() != 0) {
                    // Vanished tracks are deleted as local audio rows, not just unlinked from this
                    // playlist.
                    MusicUtils.deleteTracks(mContext, CommonUtils.convertLongs(playlistItemsToRemove.keySet()));
                }

                ArrayList<ContentProviderOperation> ops = new ArrayList<>();

                // An empty folder clears the whole playlist. Otherwise only the removed audio ids
                // are unlinked, in the same batch as the inserts and updates.
                if (playlistAfter.size() == 0) {
                    MusicUtils.clearPlaylist(mContext, (int) id);
                } else {
                    // Delete non-existing items from the playlist
                    if (playlistItemsToRemove.size() != 0) {
                        ops.add(ContentProviderOperation.newDelete(MediaStore.Audio.Playlists.Members.getContentUri(id))
                                        .withSelection("audio_id IN ( "
                                        + TextUtils.join(",", playlistItemsToRemove.keySet()) + " )", null)
                                        .build()
                        );

                    }
                }

                // update items info in playlist
                for (RemoteFileInfo rfi : rfiList) {
                    ContentValues values = new ContentValues();
                    // remote_id, name and download link are always set. Tag columns are filled
                    // only when a tag record was joined.
                    values.put("remote_id", rfi.file.getId());
                    values.put("name", rfi.file.mInfo.name);
                    values.put("download_link", rfi.file.mInfo.downloadLink);
                    String expectedFileName = com.lanvilor.music.data.FileUtils.getFilePath(mContext, playlist.name, rfi.file.getName());
                    File expectedFile = new File(expectedFileName);
                    // A local path is recorded only when a file already sits at the expected place
                    // with exactly the remote size. A partial or different file leaves _data
                    // untouched.
                    if (expectedFile.exists() && expectedFile.length() == rfi.file.getSize()) {
                        values.put("_data", expectedFileName);
                    }

                    if (rfi.mp3tags != null) {
                        if (TextUtils.isEmpty(rfi.mp3tags.getTitle())) {
                            // Example: "song.mp3" becomes "song". The leading dot in the pattern
                            // matches any character.
                            values.put("title", rfi.file.getName().replaceAll(".(mp|MP)3$", ""));
                        } else {
                            values.put("title", rfi.mp3tags.getTitle());
                        }
                        values.put("album", rfi.mp3tags.getAlbum());
                        values.put("artist", rfi.mp3tags.getArtist());
                        values.put("genre", rfi.mp3tags.getGenre());
                        values.put("bit_rate", rfi.mp3tags.getBitrate());
                        values.put("duration", rfi.mp3tags.getLength());
                        values.put("duration_precise", rfi.mp3tags.getPreciseLength());
                        values.put("sample_rate", rfi.mp3tags.getSampleRate());
                        values.put("track", rfi.mp3tags.getTrack());
                        // A year of 0 is stored as null.
                        values.put("year", rfi.mp3tags.getYear() == 0 ? null : rfi.mp3tags.getYear());
                    } else {
                        values.put("title", rfi.file.getName().replaceAll(".(mp|MP)3$", ""));
                    }

                    if (download) {
                        // The download check queries by remote id, so it only finds tracks that
                        // already have a row. Tracks inserted by this pass are not downloaded
                        // until a later one.
                        Cursor cursor = mCr.query(MediaStore.Audio.Media.CONTENT_URI, new String[] {"_data", "_id", "name"},
                                "remote_id = ?",
                                new String[] {String.valueOf(rfi.file.getId())}, null);

                        if (cursor != null && cursor.moveToNext()) {
                            String filePath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                            long audioId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                            String filename = cursor.getString(cursor.getColumnIndexOrThrow("name"));

                            String sourceId = IdConverter.toSourceId(rfi.file.getId());

                            // The download is skipped when FileUtils reports the stored path as
                            // already downloaded for this source id.
                            if (com.lanvilor.music.data.FileUtils.fileDownloaded(filePath, sourceId)) {
                                Log.i("ClientService", "File " + sourceId + " already downloaded, skipping it for downlaod");
                            } else {
                                downloadTrackAndNotify(rfi.file.getId(), audioId, filename, id, playlist.name);
                            }
                        }

                        if (cursor != null)
                            cursor.close();
                    }

                    // New remote ids are inserted. All others update the existing row matched by
                    // remote_id, which also refreshes titles and tags.
                    if (playlistItemsToAdd.contains(rfi.file.getId())) {
                        ops.add(ContentProviderOperation.newInsert(MediaStore.Audio.Media.CONTENT_URI)
                                .withValues(values)
                                .build()
                        );
                    } else {
                        ops.add(ContentProviderOperation.newUpdate(MediaStore.Audio.Media.CONTENT_URI)
                                .withSelection("remote_id = ?",
                                        new String[]{String.valueOf(rfi.file.getId())})
                                .withValues(values)
                                .build()
                        );
                    }

                }
                // Update database
                ArrayList<Long> insertedItems = new ArrayList<>();
                try {
                    // Only insert results carry a URI, whose last segment is the new audio id.
                    // Update and delete results have no URI and are skipped.
                    ContentProviderResult[] results = mCr.applyBatch("com.lanvilor.provider.media", ops);
                    for (ContentProviderResult result : results) {
                        if (result.uri != null && result.uri.toString().contains(MediaStore.Audio.Media.CONTENT_URI.toString())) {
                            insertedItems.add(Long.valueOf(result.uri.getLastPathSegment()));
                        }
                    }

                    // Runs after each successful batch, not only after install, so newly recorded
                    // files get scanned.
                    cleanNoMediaFiles();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } catch (OperationApplicationException e) {
                    throw new RuntimeException(e);
                }

                // New rows are linked into the playlist after the batch, in sorted order.
                if (insertedItems.size() > 0) {
                    MusicUtils.addToPlaylist(mContext, CommonUtils.convertLongs(insertedItems), id);
                }

                mCr.notifyChange(MediaStore.Audio.Playlists.CONTENT_URI, null);
            }
        }

        /**
         * Downloads one local track. It reads the track's remote id and file name, then the
         * track's playlist row, and passes both to downloadTrackAndNotify.
         */
        private void syncTrack(long id) throws ClientServiceException {
            if (id == -1)
                throw new IllegalArgumentException();
            // track info
            Cursor cursor = mCr.query(
                    ContentUris.withAppendedId(MediaStore.Audio.Media.CONTENT_URI, id),
                    new String[]{"_id", "remote_id", "name"}, null, null, null
            );
            // A missing track row, or later a missing playlist row, throws ClientServiceException
            // and ends the task with -1.
            if (!cursor.moveToFirst()) {
                cursor.close();
                throw new ClientServiceException("No track with id " + id);
            }
            long audioId = cursor.getLong(0);
            long remoteId = cursor.getLong(1);
            String filename = cursor.getString(2);
            cursor.close();
            // playlist info
            Cursor cursorPlaylist = mCr.query(
                    MediaStore.Audio.Media.getContentUri(audioId), null, null, null, null
            );
            // The provider's getContentUri(audioId) result is read as the track's playlist row:
            // its name column gives the folder name and _id the playlist id.
            if (!cursorPlaylist.moveToFirst()) {
                cursorPlaylist.close();
                throw new ClientServiceException("No playlist for track with id " + id);
            }
            String playlist = cursorPlaylist.getString(cursorPlaylist
                    .getColumnIndexOrThrow("name"));
            long playlistId = cursorPlaylist.getLong(cursorPlaylist
                    .getColumnIndexOrThrow("_id"));
            cursorPlaylist.close();

            downloadTrackAndNotify(remoteId, audioId, filename, playlistId, playlist);
        }

        /**
         * Fetches remote settings, stores them as properties, updates ad placements from a
         * properties object created after that write, then informs in-process listeners through a
         * local broadcast.
         */
        private void updateSettings() throws ForsharedSdkException {
            Sdk4Settings settings = api.settings().get();
            PropertiesUtils.put(getApplicationContext(), settings);
            InterstitialPlacement.updatePlacements(new Properties_(mContext));
            localBroadcastManager.sendBroadcast(new Intent("ACTION_CONFIG_LOADED"));
        }

        /**
         * Points the audio row's _data at destination folder plus file name before the download
         * starts, notifies the playlist members URI so lists refresh, then queues the download by
         * source id.
         */
        private void downloadTrackAndNotify(long remoteId, long audioId, String filename, long playlistId, String playlist) {
            String sourceId = IdConverter.toSourceId(remoteId);
            String destinationPath = com.lanvilor.music.data.FileUtils.getDestinationPath(getApplicationContext(), playlist);
            String filePath = destinationPath + File.separator + filename;

            ContentValues contentValues = new ContentValues();
            contentValues.put("_data", filePath);
            Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.CONTENT_URI, audioId);
            mCr.update(uri, contentValues, null, null);
            mCr.notifyChange(MediaStore.Audio.Playlists.Members.getContentUri(playlistId), null);

            downloadManagerHelper.startDownloadFile(sourceId, filename, destinationPath,
                    null, null);
        }

        /**
         * Deletes the playlist's local folder first, then the remote folder, then the local rows.
         */
        private void removePlaylist(long id)
                throws ForsharedSdkException, ClientServiceException, IOException {
            if (id == -1) {
                throw new IllegalArgumentException();
            }
            Playlist playlist = Playlist.restoreFromDatabase(mCr, id);

            String directoryPathString = com.lanvilor.music.data.FileUtils.getDestinationPath(getApplicationContext(), playlist.name);
            File directoryPath = new File(directoryPathString);

            // deleteDirectory removes the folder recursively. The local files are gone even if the
            // remote delete then fails.
            if (directoryPath.isDirectory()) {
                FileUtils.deleteDirectory(directoryPath);
            }

            // If the task is cancelled after this remote delete, the local rows stay until a later
            // root sync drops playlists whose remote id has vanished.
            mClient.deleteFolder(playlist.remoteId);
            if (isCancelled()) {
                return;
            }
            // Under the lock, the members are cleared before the playlist row itself is deleted.
            synchronized (mContext) {
                if (!isAuthorized()) {
                    cancel(false);
                    return;
                }
                // clear content
                MusicUtils.clearPlaylist(mContext, (int) id);
                // delete playlist
                mCr.delete(ContentUris.withAppendedId(MediaStore.Audio.Playlists.CONTENT_URI, id), null, null);
            }
            showMessage(getString(R.string.playlist_deleted, playlist.name));
        }

        /**
         * Stops playback if this track is playing, deletes its local file as a best effort,
         * deletes the remote file, then deletes the local row.
         */
        private void removeTrack(long id) throws ForsharedSdkException, ClientServiceException {
            if (id == -1) {
                throw new IllegalArgumentException();
            }
            Track track = Track.restoreFromDatabase(mCr, id);
            // Pausing and clearing the queue first keeps the player off a file that is about to be
            // deleted.
            if (track.id == MusicUtils.getCurrentAudioId()) {
                MusicUtils.pause();
                MusicUtils.clearQueue();
            }

            try {
                Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.CONTENT_URI, id);
                Cursor cursor = getContentResolver().query(
                        uri, null, null, null, null);
                String filePath;
                // With no cursor, the URI path is used as the file path. Any failure here, such as
                // an empty cursor, is swallowed and the remote delete still runs.
                if (cursor == null) {
                    filePath = uri.getPath();
                } else {
                    cursor.moveToFirst();
                    int idx = cursor.getColumnIndex("_data");
                    filePath = cursor.getString(idx);
                    cursor.close();
                }

                File localFile = new File(filePath);
                localFile.delete();
            } catch (Exception ex) {
                // do nothing
            }

            mClient.deleteFile(track.remoteId);
            if (isCancelled()) {
                return;
            }
            synchronized (mContext) {
                if (!isAuthorized()) {
                    cancel(false);
                    return;
                }
                MusicUtils.deleteTracks(mContext, new long[] {id});
            }
            showMessage(getString(R.string.track_deleted, track.title));
        }

        private void renamePlaylist(long id, String newName)
                throws ForsharedSdkException, ClientServiceException {
            // The name is checked against every local playlist before the server is contacted, so
            // a duplicate ends with -1 and no remote change.
            if (id == -1 || TextUtils.isEmpty(newName)) {
                throw new IllegalArgumentException();
            }
            String selection = "name=?";
            // name=? uses a bound argument, so quotes in the name need no escaping.
            Cursor cur = mCr.query(MediaStore.Audio.Playlists.CONTENT_URI, null, selection, new String[] {newName}, null);
            if (cur.moveToFirst()) {
                cur.close();
                throw new ClientServiceException("Playlist with name '" + newName
                        + "' already exists");
            }
            cur.close();

            Playlist playlist = Playlist.restoreFromDatabase(mCr, id);

            // The remote rename happens first. The local row changes only if the server call
            // returned normally and the session is still valid.
            mClient.renameFolder(playlist.remoteId, newName);
            if (isCancelled()) {
                return;
            }
            ContentValues values = new ContentValues();
            values.put("name", newName);
            synchronized (mContext) {
                if (!isAuthorized()) {
                    cancel(false);
                    return;
                }
                mCr.update(ContentUris.withAppendedId(MediaStore.Audio.Playlists.CONTENT_URI, id), values, null, null);
            }
            // The message shows the old name, which was read before the rename.
            showMessage(getString(R.string.playlist_renamed, playlist.name, newName));
        }

        /**
         * Renames the file remotely, then the local row's name column. The title column is left as
         * it was.
         */
        private void renameTrack(long id, String newName)
                throws ForsharedSdkException, ClientServiceException {
            if (id == -1 || TextUtils.isEmpty(newName)) {
                throw new IllegalArgumentException();
            }
            Track track = Track.restoreFromDatabase(mCr, id);

            mClient.renameFile(track.remoteId, newName);
            if (isCancelled()) {
                return;
            }
            ContentValues values = new ContentValues();
            values.put("name", newName);
            synchronized (mContext) {
                if (!isAuthorized()) {
                    cancel(false);
                    return;
                }
                mCr.update(ContentUris.withAppendedId(MediaStore.Audio.Media.CONTENT_URI, id), values, null, null);
            }
            // Playlists are notified so member lists showing file names reload.
            mCr.notifyChange(MediaStore.Audio.Playlists.CONTENT_URI, null);
            showMessage(getString(R.string.track_renamed, track.title, newName));
        }

        /**
         * Creates a remote folder under the music root, adds the item with the given source id to
         * it, and mirrors both locally.
         */
        private void addNewTrackToNewPlaylist(String playlist, String sourceId)
                throws ClientServiceException, ForsharedSdkException {
            Log.d("ClientService", "addNewTrackToNewPlaylist");
            if (TextUtils.isEmpty(playlist) || TextUtils.isEmpty(sourceId)) {
                throw new IllegalArgumentException();
            }
            Preferences prefs = Preferences.getPreferences(getApplicationContext());

            // create playlist
            long remoteId = mClient.createNewFolder(prefs.getMusicRoot(), playlist);
            if (isCancelled()) {
                return;
            }

            // add track file(s)
            long track = mClient.addToMyAccount(remoteId, sourceId);

            // The new file's id comes from addToMyAccount, and its info is read back from the
            // server.
            RemoteFile item = mClient.getItemInfo(track, false);
            Mp3Info mp3Info = null;
            // Tag data is optional. Any failure leaves mp3Info null, and the title then falls back
            // to the file name.
            try {
                mp3Info = mClient.getMp3FileInfo(item.getId());
            } catch (Exception ex) {}

            if (isCancelled()) {
                return;
            }
            synchronized (mContext) {
                if (!isAuthorized()) {
                    cancel(false);
                    return;
                }
                // create local playlist
                Cursor c = mCr.query(MediaStore.Audio.Playlists.CONTENT_URI, new String[] {
                        "_id"
                }, "remote_id=" + remoteId, null, null);
                long playlistId;
                // A row for the new folder may already exist locally, so it is reused rather than
                // duplicated.
                if (c.moveToFirst()) {
                    playlistId = c.getLong(0);
                } else {
                    ContentValues values = new ContentValues();
                    values.put("name", playlist);
                    values.put("remote_id", remoteId);
                    Uri uri = mCr.insert(MediaStore.Audio.Playlists.CONTENT_URI, values);
                    // The inserted row's id is the last segment of the returned URI.
                    playlistId = Long.valueOf(uri.getLastPathSegment());
                }
                c.close();

                // create track
                ContentValues values = new ContentValues();
                values.put("remote_id", item.getId());
                String name = item.getName();
                values.put("name", name);
                values.put("download_link", item.mInfo.downloadLink);
                if (mp3Info != null) {
                    if (TextUtils.isEmpty(mp3Info.getTitle())) {
                        values.put("title", name.replaceAll(".(mp|MP)3$", ""));
                    } else {
                        values.put("title", mp3Info.getTitle());
                    }
                    values.put("album", mp3Info.getAlbum());

                    values.put("artist", mp3Info.getArtist());
                    values.put("genre", mp3Info.getGenre());
                    values.put("bit_rate", mp3Info.getBitrate());
                    values.put("duration", mp3Info.getLength());
                    values.put("duration_precise", mp3Info.getPreciseLength());
                    values.put("sample_rate", mp3Info.getSampleRate());
                    values.put("track", mp3Info.getTrack());
                    values.put("year", mp3Info.getYear() == 0 ? null : mp3Info.getYear());
                } else {
                    values.put("title", name.replaceAll(".(mp|MP)3$", ""));
                }
                // The track row is inserted directly rather than through syncPlaylist, then linked
                // to the playlist.
                Uri uri = mCr.insert(MediaStore.Audio.Media.CONTENT_URI, values);
                long trackId = Long.valueOf(uri.getLastPathSegment());

                MusicUtils.addToPlaylist(mContext, new long[] {
                        trackId
                }, playlistId);
                mCr.notifyChange(MediaStore.Audio.Playlists.CONTENT_URI, null);
                showMessage(getString(R.string.track_added, name, playlist));
            }
        }

        /**
         * Same as addNewTrackToNewPlaylist, but the item is added to the remote folder of an
         * existing local playlist.
         */
        private void addNewTrackToPlaylist(long playlistId, String sourceId)
                throws ClientServiceException, ForsharedSdkException {
            if (playlistId == -1 || TextUtils.isEmpty(sourceId)) {
                throw new IllegalArgumentException();
            }
            Playlist playlist = Playlist.restoreFromDatabase(mCr, playlistId);

            // add track file(s)
            long track = mClient.addToMyAccount(playlist.remoteId, sourceId);
            RemoteFile item = mClient.getItemInfo(track, false);
            if (isCancelled()) {
                return;
            }
            Mp3Info mp3Info = null;
            try {
                mp3Info = mClient.getMp3FileInfo(item.getId());
            } catch (Exception ex) {}

            if (isCancelled()) {
                return;
            }
            synchronized (mContext) {
                if (!isAuthorized()) {
                    cancel(false);
                    return;
                }
                // create track
                ContentValues values = new ContentValues();
                values.put("remote_id", item.getId());
                String name = item.getName();
                values.put("name", name);
                values.put("download_link", item.mInfo.downloadLink);
                if (mp3Info != null) {
                    if (TextUtils.isEmpty(mp3Info.getTitle())) {
                        values.put("title", name.replaceAll(".(mp|MP)3$", ""));
                    } else {
                        values.put("title", mp3Info.getTitle());
                    }
                    values.put("album", mp3Info.getAlbum());
                    values.put("artist", mp3Info.getArtist());
                    values.put("genre", mp3Info.getGenre());
                    values.put("bit_rate", mp3Info.getBitrate());
                    values.put("duration", mp3Info.getLength());
                    values.put("duration_precise", mp3Info.getPreciseLength());
                    values.put("sample_rate", mp3Info.getSampleRate());
                    values.put("track", mp3Info.getTrack());
                    values.put("year", mp3Info.getYear() == 0 ? null : mp3Info.getYear());
                } else {
                    values.put("title", name.replaceAll(".(mp|MP)3$", ""));
                }
                Uri uri = mCr.insert(MediaStore.Audio.Media.CONTENT_URI, values);
                long trackId = Long.valueOf(uri.getLastPathSegment());

                MusicUtils.addToPlaylist(mContext, new long[] {
                        trackId
                }, playlistId);
                mCr.notifyChange(MediaStore.Audio.Playlists.CONTENT_URI, null);
                showMessage(getString(R.string.track_added, name, playlist.name));
            }
        }

        /**
         * Creates a remote folder and pastes an existing track's remote file into it. It then
         * creates or reuses the local playlist row and lets syncPlaylist insert and link the track
         * row.
         */
        private void addTrackToNewPlaylist(String playlist, long trackId)
                throws ForsharedSdkException, ClientServiceException {
            Log.d("ClientService", "addTrackToNewPlaylist");
            if (TextUtils.isEmpty(playlist) || trackId == -1) {
                throw new IllegalArgumentException();
            }
            Track track = Track.restoreFromDatabase(mCr, trackId);
            long remoteId;
            Preferences prefs = Preferences.getPreferences(getApplicationContext());

            // create playlist
            remoteId = mClient.createNewFolder(prefs.getMusicRoot(), playlist);
            if (isCancelled()) {
                return;
            }

            // paste track
            mClient.pasteFilesDirs(remoteId, true, new long[] {
                    track.remoteId
            }, null);
            if (isCancelled()) {
                return;
            }

            long playlistId;

            // Only the playlist row is written under this lock. syncPlaylist takes the lock again
            // by itself.
            synchronized (mContext) {
                if (!isAuthorized()) {
                    cancel(false);
                    return;
                }

                // create local playlist
                Cursor c = mCr
                        .query(MediaStore.Audio.Playlists.CONTENT_URI, new String[] {
                                "_id"
                        }, "remote_id=" + remoteId, null, null);
                if (c.moveToFirst()) {
                    playlistId = c.getLong(0);
                } else {
                    ContentValues values = new ContentValues();
                    values.put("name", playlist);
                    values.put("remote_id", remoteId);
                    Uri uri = mCr.insert(MediaStore.Audio.Playlists.CONTENT_URI, values);
                    playlistId = Long.valueOf(uri.getLastPathSegment());
                }
                c.close();
            }

            // syncPlaylist picks up the pasted file as a new track row, and its own authorization
            // check can still cancel the task.
            syncPlaylist(playlistId, false);

            if (isCancelled()) {
                return;
            }

            showMessage(getString(R.string.track_added, track.title, playlist));
        }

        /**
         * Pastes an existing track's remote file into an existing playlist's folder and then
         * resyncs that playlist.
         */
        private void addTrackToPlaylist(long playlistId, long trackId)
                throws ForsharedSdkException, ClientServiceException {
            Log.d("ClientService", "addTrackToPlaylist");
            if (playlistId == -1 || trackId == -1) {
                throw new IllegalArgumentException();
            }
            Playlist playlist = Playlist.restoreFromDatabase(mCr, playlistId);
            Track track = Track.restoreFromDatabase(mCr, trackId);

            // paste track
            mClient.pasteFilesDirs(playlist.remoteId, true, new long[] {
                    track.remoteId
            }, null);
            if (isCancelled()) {
                return;
            }

            syncPlaylist(playlistId, false);

            if (isCancelled()) {
                return;
            }

            showMessage(getString(R.string.track_added, track.title, playlist.name));
        }

        /**
         * With no stored account nothing happens, and the task still reports 0.
         */
        private void changePassword(String oldPassword, String password) throws ForsharedSdkException, ClientServiceException {
            Preferences prefs = Preferences.getPreferences(mContext);
            Account account = prefs.getAccount();
            if (account != null) {
                // The current password has to sign in before it is replaced; a wrong one keeps the
                // session's token and changes nothing.
                try {
                    mClient.login(account.getLogin(), oldPassword);
                } catch (AuthenticationException e) {
                    api.setAuthenticationToken(account.getAuthToken());
                    showMessage(e.getMessage());
                    throw new ClientServiceException(e.getMessage());
                }
                // After the change, a fresh login with the new password yields the token that is
                // saved in the account.
                mClient.changePassword(password);
                String authToken = mClient.login(account.getLogin(), password);
                account.setAuthToken(authToken);
                account.save(prefs);
                showMessage(getString(R.string.settings_password_changed));
            }
        }

        /**
         * True only while the flag is set and no login has started a new session since this task
         * was created.
         */
        private boolean isAuthorized() {
            boolean authorized = mPreferences.getBoolean("authorized", false);
            int session = mPreferences.getInt("session", 0);
            return authorized && session == mSession;
        }

        /**
         * The id arrives as text. A non-numeric value throws NumberFormatException, which ends the
         * task with -1.
         */
        private void uploadTracks(final String playlistId, ArrayList<Long> files) throws ClientServiceException {
            if (TextUtils.isEmpty(playlistId) || files == null) {
                Log.e("ClientService", "playlistId=" + playlistId);
                Log.e("ClientService", "files=" + files);
                throw new IllegalArgumentException("Name or null is empty");
            }

            long remoteId = -1;

            Playlist playlist = Playlist.restoreFromDatabase(mCr, Long.valueOf(playlistId));
            remoteId = playlist.remoteId;

            if (isCancelled()) {
                return;
            }

            final Context context = mContext;
            String appName = context.getString(R.string.app_name);
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            boolean onlyOnWifi = preferences.getBoolean("file_transfer_wifi", false);

            List<Uri> mediaList = new ArrayList<>();

            for (Long id : files) {
                // The ids are rows of the platform media store's external audio table, not of the
                // app's own provider.
                Uri trackUri = ContentUris.withAppendedId(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
                mediaList.add(trackUri);
            }

            // All tracks go in one upload call, together with an intent that opens the target
            // playlist.
            if (mediaList.size() > 0) {
                api.uploadMediaStoreContent(mediaList, remoteId,
                        TrackBrowserActivity.getOpenPlaylistIntent(mContext, playlist.id));
            }
        }

        /**
         * Creates a remote folder, runs a root sync so a local playlist row exists, then uploads
         * each platform media track to it. If the folder already existed, the user is asked
         * instead.
         */
        private void uploadPlaylist(final String name, ArrayList<Long> files)
                throws ForsharedSdkException, ClientServiceException {
            Log.d("ClientService", "uploadPlaylist");
            if (TextUtils.isEmpty(name) || files == null) {
                throw new IllegalArgumentException();
            }
            Preferences prefs = Preferences.getPreferences(getApplicationContext());

            long playlistId = -1;
            long remoteId = -1;
            boolean playlistAlreadyExists = false;

            // create new playlist
            try {
                remoteId = mClient.createNewFolder(prefs.getMusicRoot(), name);
            } catch (ItemExistsException e) {
                // An existing folder is not an error here. It switches the method to asking the
                // user.
                playlistAlreadyExists = true;
                Log.i("ClientService", "Directory with name " + name + " already exists in root");

            }

            // The root sync adds the new folder as a local playlist, which the name lookup below
            // then finds.
            syncRootDir();

            Cursor c = mCr.query(MediaStore.Audio.Playlists.CONTENT_URI, new String[]{
                    "_id",
                    "remote_id"}, "name=?", new String[] {name}, null);

            if (c != null) {
                // The local row's remote id replaces the one returned by folder creation. With
                // duplicate names, the first row wins.
                if (c.moveToFirst()) {
                    playlistId = c.getLong(0);
                    remoteId = c.getLong(1);
                }
                c.close();
            }

            // Both ids must be found. Otherwise only an error is logged, and the task still
            // reports 0.
            if (remoteId >= 0 && playlistId >= 0) {
                if (!playlistAlreadyExists) {
                    mCr.notifyChange(MediaStore.Audio.Playlists.CONTENT_URI, null);

                    for (long fileId : files) {
                        if (isCancelled()) {
                            return;
                        }

                        final Context context = mContext;
                        String appName = context.getString(R.string.app_name);
                        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                        boolean onlyOnWifi = preferences.getBoolean("file_transfer_wifi", false);

                        Uri trackUri = ContentUris.withAppendedId(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, fileId);
                        // Uploads one track per call, checking for cancellation before each.
                        api.uploadMediaStoreContent(trackUri, remoteId, TrackBrowserActivity.getOpenPlaylistIntent(mContext, playlistId));
                    }
                } else {
                    showQuestion(files, mCr, remoteId, name);
                }
            } else {
                Log.e("ClientService", "Cannot initialize remoteId for folder with name=" + name);
            }
        }
    }

    /**
     * Pairs a remote file with its optional tag record so syncPlaylist can sort the files and
     * build rows from them.
     */
    private static class RemoteFileInfo implements Comparable<RemoteFileInfo> {
        RemoteFile file;
        Mp3Info mp3tags;

        /**
         * Returns remote ids in list order, which after sorting is playlist order.
         */
        static ArrayList<Long> remoteIds(ArrayList<RemoteFileInfo> rfiList) {
            ArrayList<Long> remoteIds = new ArrayList<>();
            for (RemoteFileInfo rfi : rfiList) {
                remoteIds.add(rfi.file.getId());
            }
            return remoteIds;
        }

        @Override
        public int compareTo(RemoteFileInfo another) {
            // Tracks tagged with an album come first, by album and then track number; the others
            // follow in file order. Any other mix of the two orders is not transitive.
            boolean album = mp3tags != null && mp3tags.getAlbum() != null;
            // First rule: an album-tagged entry sorts before an untagged one.
            if (album != (another.mp3tags != null && another.mp3tags.getAlbum() != null)) {
                return album ? -1 : 1;
            }
            // From here on both entries have an album or neither does. In the second case the
            // files' own ordering decides.
            if (mp3tags == null || another.mp3tags == null) {
                return file.compareTo(another.file);
            }
            if (mp3tags.getAlbum() == null || another.mp3tags.getAlbum() == null) {
                return file.compareTo(another.file);
            }
            if (!mp3tags.getAlbum().equals(another.mp3tags.getAlbum())) {
                return mp3tags.getAlbum().compareTo(another.mp3tags.getAlbum());
            }
            // The result equals this track number minus the other's. Tracks 3 and 5 give (5 - 3) *
            // -1 = -2, so 3 sorts first.
            return (another.mp3tags.getTrack() - mp3tags.getTrack()) * -1;
        }
    }

    /**
     * Local playlist row: local id, remote folder id and name.
     */
    private static class Playlist {
        public long id;
        public long remoteId;
        public String name;

        private Playlist(long id, long remoteId, String name) {
            this.id = id;
            this.remoteId = remoteId;
            this.name = name;
        }

        /**
         * Reads a playlist row by local id. If there is no row it throws ClientServiceException,
         * which the task swallows.
         */
        public static Playlist restoreFromDatabase(ContentResolver cr, long id)
                throws ClientServiceException {
            Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Playlists.CONTENT_URI, id);
            Cursor cur = cr.query(uri, new String[] {
                    "remote_id", "name"
            }, null, null, null);
            if (!cur.moveToFirst()) {
                cur.close();
                throw new ClientServiceException("No playlist with id " + id);
            }
            Playlist playlist = new Playlist(id, cur.getLong(0), cur.getString(1));
            cur.close();
            return playlist;
        }
    }

    /**
     * Local audio row with its local id, remote id and title. The title is used in messages.
     */
    private static class Track {
        public long id;
        public long remoteId;
        public String title;

        private Track(long id, long remoteId, String title) {
            this.id = id;
            this.remoteId = remoteId;
            this.title = title;
        }

        public static Track restoreFromDatabase(ContentResolver cr, long id)
                throws ClientServiceException {
            Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.CONTENT_URI, id);
            // All columns are read and the two needed are found by name. A missing column throws.
            Cursor cur = cr.query(uri, null, null, null, null);
            if (!cur.moveToFirst()) {
                cur.close();
                throw new ClientServiceException("No track with id " + id);
            }
            int remoteIdIdx = cur.getColumnIndexOrThrow("remote_id");
            int nameIdx = cur.getColumnIndexOrThrow("title");
            Track track = new Track(id, cur.getLong(remoteIdIdx), cur.getString(nameIdx));
            cur.close();
            return track;
        }
    }

    /**
     * Checked type used to end a procedure quietly. doInBackground catches it by name and leaves
     * the result at -1.
     */
    private static class ClientServiceException extends Throwable {

        public ClientServiceException(String message) {
            super(message);
        }
    }

    /**
     * Returns the ids of the given remote files in list order. syncRootDir joins them into its SQL
     * id lists.
     */
    static ArrayList<Long> remoteIds(ArrayList<RemoteFile> rfList) {
        ArrayList<Long> remoteIds = new ArrayList<>();
        for (RemoteFile rf : rfList) {
            remoteIds.add(rf.getId());
        }
        return remoteIds;
    }
}
