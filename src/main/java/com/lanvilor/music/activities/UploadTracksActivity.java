/*
 * Runs a file browser that lists directories and MP3 files, lets the user select entries, and
 * returns the MediaStore audio ids of the chosen tracks as the activity result. Navigation
 * restarts a single background loader (id 0) with a "startDir" argument, and onLoadFinished
 * refills the adapter. mCurrentDir is the shared state: it drives the loader path, the title, the
 * up menu item and back handling. When more than one external mount point is reported, "/" is a
 * virtual root that lists those mount points. The adapter reports selection changes, and
 * updateSelectionMode opens, refreshes or closes an action mode whose upload item collects the ids
 * and finishes the activity.
 */
package com.lanvilor.music.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.lanvilor.music.R;
import com.lanvilor.music.adapter.UploadFilesListAdapter;
import com.lanvilor.music.core.Utils;
import com.pribetro.BaseActivity;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.comparator.CompositeFileComparator;
import org.apache.commons.io.comparator.DirectoryFileComparator;
import org.apache.commons.io.comparator.NameFileComparator;
import org.holoeverywhere.app.AlertDialog;

public class UploadTracksActivity extends BaseActivity
        implements LoaderManager.LoaderCallbacks<List<File>>,
        AdapterView.OnItemClickListener,
        UploadFilesListAdapter.Callback {

    /**
     * Puts directories ahead of files, then sorts by name ignoring case; every FileSystemLoader
     * listing uses it.
     */
    private static CompositeFileComparator sComparator = new CompositeFileComparator(
            DirectoryFileComparator.DIRECTORY_COMPARATOR,
            NameFileComparator.NAME_INSENSITIVE_COMPARATOR);
    /**
     * Virtual root: with two or more mount points the loader lists the mount points here instead
     * of the real root contents, and the title uses the storage-list string.
     */
    private static File sSdCardRootDir = new File("/");

    private UploadFilesListAdapter mListAdapter;
    private TextView mCurrentDirView;
    private ListView mListView;

    /**
     * Directory on screen, set in onCreate and changed only by onItemClick and navigateUpwards.
     */
    private File mCurrentDir;
    /**
     * Scroll state applied once by the next onLoadFinished, then dropped.
     */
    private Parcelable mSavedListState;
    /**
     * Built lazily while collecting ids for upload and sent back as the result extra.
     */
    private ArrayList<Long> mSelectedFileIds = null;

    private ActionMode mSelectionMode;
    /**
     * Kept so finishSelectionMode can mark a close as programmatic rather than user-initiated.
     */
    private SelectionModeCallback mLastSelectionModeCallback;
    /**
     * Mount point snapshot, refreshed by atTopLevel and read by isSdCardTopDir.
     */
    private String[] mSdCardList = Utils.getExternalSdMountPoints();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_actionbar);
        super.onCreate(savedInstanceState);

        // setContentView triggers onContentChanged, which assigns mListView and mCurrentDirView,
        // so it must run before they are used below.
        setContentView(R.layout.activity_upload_filesystem);

        getSupportActionBar().setIcon(R.drawable.icon);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mListView.setHeaderDividersEnabled(true);
        mListView.setOnItemClickListener(this);

        mListAdapter = new UploadFilesListAdapter(this, R.layout.widget_upload_filesystem_list_item, new ArrayList<File>(), this);
        mListView.setAdapter(mListAdapter);

        // On recreation this restores the directory, the adapter's selection and the scroll state;
        // the scroll state only takes effect once onLoadFinished has rows.
        if (savedInstanceState != null) {
            mCurrentDir = (File) savedInstanceState.getSerializable("UploadFilesChooserActivity.state.currentDir");
            mListAdapter.loadState(savedInstanceState);
            mSavedListState = savedInstanceState.getParcelable("UploadFilesChooserActivity.state.listState");
        } else {
            // Two or more mount points start at the virtual root; otherwise browsing starts inside
            // primary external storage.
            if (mSdCardList.length > 1)
                mCurrentDir = sSdCardRootDir;
            else
                mCurrentDir = Environment.getExternalStorageDirectory();
        }

        updateActivityTitle();

        Bundle args = new Bundle();
        args.putString("startDir", mCurrentDir.getPath());
        // initLoader reuses an existing loader 0 across configuration changes, so these args only
        // matter when the loader is first created.
        getSupportLoaderManager().initLoader(0, args, this);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Close the screen if external media can't be read
        if (!Utils.mediaReadable(this)) {
            // The check runs on every onStart, so the dialog reappears each time the screen
            // returns while media stay unreadable; its only button closes the screen.
            AlertDialog dialog = new AlertDialog.Builder(
                    new ContextThemeWrapper(this, R.style.Holo_Theme_Dialog))
                    .setTitle(R.string.media_problem)
                    .setMessage(R.string.media_not_mounted)
                    .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .create();
            dialog.show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Captured so the reload after resuming can put the list back at the same scroll position.
        mSavedListState = mListView.onSaveInstanceState();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onCreate.
        outState.putSerializable("UploadFilesChooserActivity.state.currentDir", mCurrentDir);
        mListAdapter.onSaveInstanceState(outState);
        outState.putParcelable("UploadFilesChooserActivity.state.listState", mListView.onSaveInstanceState());
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Called from setContentView; the ListView shows the empty view when a directory has no
        // subdirectories or MP3 files.
        View emptyView = findViewById(android.R.id.empty);
        mListView = (ListView) findViewById(android.R.id.list);
        if (mListView == null)
            throw new RuntimeException("Your content must have a ListView whose id attribute is 'android.R.id.list'");
        if (emptyView != null)
            mListView.setEmptyView(emptyView);
        mCurrentDirView = (TextView) findViewById(R.id.textViewCurrentDir);
        mCurrentDirView.setSingleLine();
    }

    private void updateCurrentDirIndicator() {
        mCurrentDirView.setText(mCurrentDir.getPath());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Entries deleted since listing are ignored; a directory opens in place, while a file is
        // tagged on its row and handed to the adapter, which handles its selection.
        File file = mListAdapter.getItem(position);
        if (file.exists()) {
            if (file.isDirectory()) {
                Bundle args = new Bundle();
                args.putString("startDir", file.getPath());
                // restartLoader discards the old result so the new directory is read from scratch.
                getSupportLoaderManager().restartLoader(0, args, this);
                mCurrentDir = file;
                updateActivityTitle();
                supportInvalidateOptionsMenu();
            } else {
                view.setTag(file);
                mListAdapter.onFileClick(view, file);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        getSupportMenuInflater().inflate(R.menu.upload_files_chooser_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        MenuItem menuUp = menu.findItem(R.id.menu_up);
        // Up is hidden at the top level, so the menu only navigates upward from below it.
        menuUp.setVisible(!atTopLevel());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Finishing without setResult leaves the result as RESULT_CANCELED.
        if (itemId == android.R.id.home) {
            finish();
        } else if (itemId == R.id.menu_up) {
            if (navigateUpwards()) {
                supportInvalidateOptionsMenu();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back leaves the screen only at the top level; below it, back moves one directory up, and
        // nothing happens if no parent can be used.
        if (atTopLevel()) {
            super.onBackPressed();
        } else {
            if (navigateUpwards())
                supportInvalidateOptionsMenu();
        }
    }

    /**
     * Returns true only when it moved; callers refresh the options menu only in that case.
     * Example: from a mount point such as /storage/a it goes to the virtual root "/", and from
     * /storage/a/Music it goes to /storage/a.
     */
    private boolean navigateUpwards() {
        File parentDir;
        boolean done = false;
        if (isSdCardTopDir(mCurrentDir)) {
            parentDir = sSdCardRootDir;
        } else {
            parentDir = mCurrentDir.getParentFile();
        }
        // getParentFile is null at "/", and a parent that doesn't exist leaves mCurrentDir
        // unchanged.
        if (parentDir != null && parentDir.exists()) {
            Bundle args = new Bundle();
            args.putString("startDir", parentDir.getPath());
            getSupportLoaderManager().restartLoader(0, args, this);
            mCurrentDir = parentDir;
            updateActivityTitle();

            done = true;
        }
        return done;
    }

    private boolean atTopLevel() {
        // Re-reads the mount points on each call, so inserting or removing a card changes which
        // directory counts as the top.
        mSdCardList = Utils.getExternalSdMountPoints();
        boolean atTopLevel;
        if (mSdCardList.length > 1)
            atTopLevel = mCurrentDir.equals(sSdCardRootDir);
        else
            atTopLevel = mCurrentDir.equals(Environment.getExternalStorageDirectory());
        return atTopLevel;
    }

    private boolean isSdCardTopDir(File dir) {
        boolean dirIsSdCardTopDir = false;
        for (String sdCard : mSdCardList) {
            // Exact string match; a path spelled differently from the mount point entry falls back
            // to getParentFile.
            if (dir.getPath().equals(sdCard)) {
                dirIsSdCardTopDir = true;
                break;
            }
        }
        return dirIsSdCardTopDir;
    }

    @Override
    public Loader<List<File>> onCreateLoader(int loaderId, Bundle args) {
        String startDir = args.getString("startDir");
        return new FileSystemLoader(this, startDir);
    }

    @Override
    public void onLoadFinished(Loader<List<File>> loader, List<File> files) {
        // Notifications are off during the bulk refill, so the list redraws once at
        // notifyDataSetChanged.
        mListAdapter.setNotifyOnChange(false);
        mListAdapter.clear();
        if (files != null) {
            // ArrayAdapter.addAll exists only from API 11, so older releases add items one at a
            // time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mListAdapter.addAll(files);
            } else {
                for (File file : files) {
                    mListAdapter.add(file);
                }
            }
        }
        mListAdapter.setNotifyOnChange(true);
        mListAdapter.notifyDataSetChanged();
        // Keeps the action mode in step with whatever selection the adapter still holds after the
        // reload.
        updateSelectionMode();
        if (mSavedListState != null) {
            mListView.onRestoreInstanceState(mSavedListState);
            // Cleared so later directory changes start at the top instead of reusing the old
            // position.
            mSavedListState = null;
        }
    }

    @Override
    public void onLoaderReset(Loader<List<File>> loader) {
        // Drops the adapter's references to the discarded result.
        mListAdapter.clear();
    }

    @Override
    public void onAdapterSelectedChanged(View itemView, boolean newSelected, int selectedCount) {
        updateSelectionMode();
    }

    @Override
    public boolean isChecked(int position) {
        // Matches the ListView's single checked position; when nothing is checked that is -1, so
        // no row matches.
        int pos = mListView.getCheckedItemPosition();
        return (pos == position);
    }

    private void updateActivityTitle() {
        // Picks the storage-list title, the internal-storage title or the directory's own name,
        // and always refreshes the path label.
        if (mCurrentDir.equals(sSdCardRootDir)) {
            setTitle(R.string.upload_path_storage_list_title);
        } else if (mCurrentDir.equals(Environment.getExternalStorageDirectory())) {
            setTitle(R.string.upload_path_internal_storage_title);
        } else {
            setTitle(mCurrentDir.getName());
        }
        updateCurrentDirIndicator();
    }

    public static class FileSystemLoader extends AsyncTaskLoader<List<File>> {
        private String mStartDir;

        public FileSystemLoader(Context context, String startDir) {
            super(context);
            mStartDir = startDir;
        }

        @Override
        protected void onStartLoading() {
            // forceLoad on every start means no result is cached; each start rereads the
            // directory.
            forceLoad();
            super.onStartLoading();
        }

        @Override
        protected void onReset() {
            // Stops any pending load before the base reset clears the loader.
            onStopLoading();
            super.onReset();
        }

        @Override
        public List<File> loadInBackground() {
            String[] sdCardList = Utils.getExternalSdMountPoints();
            List<File> list;
            // The virtual root applies only when the path is "/" and two or more mount points
            // exist; with one, "/" is listed as a real directory.
            if (mStartDir.equals(sSdCardRootDir.getPath()) && sdCardList.length > 1) {
                list = new ArrayList<File>(sdCardList.length);
                for (String sdCard : sdCardList) {
                    list.add(new File(sdCard));
                }
            } else {
                // Skips names starting with ".", keeps directories, and keeps files whose
                // extension equals "mp3". Example: ".cache", "b.mp3", "Album", "c.ogg" become
                // Album, b.mp3.
                list = Utils.directoryContents(mStartDir, sComparator, new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        if (!filename.startsWith(".")) {
                            String path = dir.getAbsolutePath();
                            File file = new File(path + "/" + filename);
                            if (file.isDirectory())
                                return true;
                            if (Utils.fileGetExtension(filename).equals("mp3"))
                                return true;
                        }
                        return false;
                    }
                });
            }
            return list;
        }

        @Override
        public void deliverResult(List<File> data) {
            super.deliverResult(data);
        }
    }

    /**
     * Looks up the MediaStore external audio row whose DATA column equals the file's absolute path
     * and returns its _ID. It returns -1 for a null file, an empty path, a null cursor or no
     * matching row, for instance for a file the media scanner hasn't indexed.
     */
    public static long getAudioContentId(Context context, File audioFile) {
        if (audioFile == null) {
            return -1L;
        }

        String filePath = audioFile.getAbsolutePath();
        if (TextUtils.isEmpty(filePath)) {
            return -1L;
        }

        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA + "=? ",
                new String[]{filePath}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                }
            } finally {
                // The finally block closes the cursor on both the early return and the
                // fall-through.
                cursor.close();
            }
        }
        return -1L;
    }

    private int getSelectedCount() {
        return mListAdapter.getSelectedSet().size();
    }

    private boolean isInSelectionMode() {
        return mSelectionMode != null;
    }

    private void onDeselectAll() {
        // Selection is cleared before the mode is closed, so any later count read during teardown
        // sees zero.
        mListAdapter.clearSelection();
        if (isInSelectionMode())
            finishSelectionMode();
    }

    /**
     * Runs after every selection change and reload: zero selected closes the mode, otherwise the
     * title is refreshed or a new mode is started.
     */
    private void updateSelectionMode() {
        int numSelected = getSelectedCount();
        if (numSelected == 0) {
            finishSelectionMode();
        } else {
            if (isInSelectionMode()) {
                updateSelectionModeView();
            } else {
                mLastSelectionModeCallback = new SelectionModeCallback();
                // onCreateActionMode stores the created mode in mSelectionMode.
                startActionMode(mLastSelectionModeCallback);
            }
        }
    }

    private void finishSelectionMode() {
        if (isInSelectionMode()) {
            // Marked as programmatic so onDestroyActionMode skips its own deselect; onDeselectAll
            // below clears the selection instead.
            mLastSelectionModeCallback.mClosedByUser = false;
            mSelectionMode.finish();
            onDeselectAll();
        }
    }

    private void updateSelectionModeView() {
        mSelectionMode.invalidate();
    }

    private class SelectionModeCallback implements ActionMode.Callback {

        /**
         * Stays true when the user dismisses the mode, in which case onDestroyActionMode clears
         * the selection.
         */
        boolean mClosedByUser = true;

        @Override
        public boolean onCreateActionMode(ActionMode mode, com.actionbarsherlock.view.Menu menu) {
            mSelectionMode = mode;
            MenuInflater inflater = getSupportMenuInflater();
            inflater.inflate(R.menu.upload_files_chooser_selection_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, com.actionbarsherlock.view.Menu menu) {
            int num = getSelectedCount();
            // Example: with 3 selected, the plural form for 3 is chosen and 3 fills its
            // placeholder.
            mSelectionMode.setTitle(getResources().getQuantityString(R.plurals.upload_files_chooser_view_selected_files_count, num, num));
            return true;
        }

        /**
         * A file adds its own id; a directory is walked through every nesting level. Inside
         * directories there is no hidden-name or MP3 filter, so any file with a MediaStore audio
         * row counts. Files without a row and unreadable directories (listFiles null) are skipped.
         */
        private void getFilesFromDir(File dir) {
            if (dir.isFile()) {
                if (mSelectedFileIds == null) {
                    mSelectedFileIds = new ArrayList<Long>();
                }
                Long id = getAudioContentId(getApplicationContext(), dir);
                if (id != -1L) {
                    mSelectedFileIds.add(id);
                }
            } else {
                File[] files = dir.listFiles();
                if (files != null) {
                    for (File f : files) {
                        if (f.isDirectory()) {
                            getFilesFromDir(f);
                        } else {
                            if (mSelectedFileIds == null) {
                                mSelectedFileIds = new ArrayList<Long>();
                            }
                            Long id = getAudioContentId(getApplicationContext(), f);
                            if (id != -1L) {
                                mSelectedFileIds.add(id);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            final Collection<File> files = mListAdapter.getSelectedSet();
            if (!files.isEmpty()) {
                int nId = item.getItemId();
                if (nId == R.id.menu_upload) {
                    CompositeFileComparator comparator = new CompositeFileComparator(
                            DirectoryFileComparator.DIRECTORY_COMPARATOR,
                            NameFileComparator.NAME_COMPARATOR);
                    // Directories first, then case-sensitive names, so the ids follow that order.
                    // Example: "b.mp3", "Alpha/", "a.mp3" yield Alpha's tracks, then a.mp3, then
                    // b.mp3; "B.mp3" would sort before "a.mp3".
                    ArrayList<File> selectedList = new ArrayList<File>(mListAdapter.getSelectedSet());
                    Collections.sort(selectedList, comparator);
                    // Reset so each upload starts from an empty id list.
                    if (mSelectedFileIds != null) {
                        mSelectedFileIds.clear();
                    }
                    for (File f : selectedList) {
                        getFilesFromDir(f);
                    }

                    // The extra carries the ArrayList<Long>; it is null if the selection contained
                    // no files at all, for example only empty directories, since the list is
                    // created lazily.
                    setResult(RESULT_OK, new Intent()
                            .putExtra("com.lanvilor.music.intent.extra.FILE_LIST", mSelectedFileIds));
                    finish();
                }
            }
            // The click counts as handled even when the selection is empty or the item isn't
            // upload.
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Cleared first so isInSelectionMode is false while onDeselectAll runs, which keeps it
            // from finishing the mode again.
            mSelectionMode = null;
            if (mClosedByUser)
                onDeselectAll();
        }
    }
}
