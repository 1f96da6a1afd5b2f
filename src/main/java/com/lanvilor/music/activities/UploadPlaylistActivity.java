/*
 * Lists the device folders that hold MP3 files and returns the one the user picks as the activity
 * result. The result holds the folder URI, its name as "title" and the media-store ids of its
 * files as "files". createMediaDirsAdapter queries the media store, groups the ids by parent
 * folder into mMediaDirs and writes one row per folder into mMatrixCur, which backs the list. The
 * click handler reads both at the clicked position, so they must come from the same build. On
 * Honeycomb and later a retained ScanFragment drives rescans and reports through the callbacks
 * here. On older versions a broadcast starts the system media scanner and a receiver rebuilds the
 * list when it finishes.
 */
package com.lanvilor.music.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Audio.Media;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lanvilor.music.R;
import com.pribetro.BaseActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class UploadPlaylistActivity extends BaseActivity implements ScanFragment.ScanProgressCallbacks{
    /**
     * Maps each folder to the ids of its MP3s. Because it is a TreeMap, the folders come out in
     * File order, and the list rows follow that order.
     */
    private Map<File, ArrayList<Long>> mMediaDirs;
    ProgressDialog mProgressDialog;
    ScanFragment mScanFragment;
    int mProgressNum;
    int mTotalProgress;

    boolean showPercent = false;
    private BroadcastReceiver mMediaScannerReceiver;
    private ListAdapter mAdapter;
    ListView mListView;
    /**
     * Holds one row per folder: a running index as _id, the folder name, its parent path with the
     * storage root removed, and the file count.
     */
    private MatrixCursor mMatrixCur;
    
    @Override
    public void updateProgressNum(int progressNum) {
        mProgressNum = progressNum;
        if (mProgressDialog != null) {
            if (showPercent) {
                mProgressDialog.setMessage(getString(R.string.scan_media_progress_with_percens, String.valueOf(progressNum)+"%"));
            } else {
                mProgressDialog.setMessage(getString(R.string.scan_media_progress));
            }

            if (progressNum > 0) {
                mProgressDialog.show();
                mProgressDialog.setCancelable(true);
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (mScanFragment != null)
                            mScanFragment.stopScan();
                        mProgressDialog.hide();
                    }
                });
            }
        }
    }

    @Override
    public void updateProgressText(String progressText) {
    }

    @Override
    public void updateDebugMessages(String debugMessages) {
    }

    public void updatePath(String path) {
    }

    @Override
    public void updateTotalProgress(int totalProgress) {
        mTotalProgress = totalProgress;
        // Only large totals switch the message to a percentage. For example, 20000 shows "n%",
        // while 15000 shows the plain message.
        if (mTotalProgress > 15000)
            showPercent = true;
        else
            showPercent = false;
    }

    @Override
    public void updateStartButtonEnabled(boolean startButtonEnabled) {
        // When the start button is enabled, the scan has finished. The dialog is hidden and the
        // list is rebuilt from the media store. While the scan runs, the dialog stays up. This
        // method needs mProgressDialog to exist already.
        if (startButtonEnabled) {
            mProgressDialog.hide();
            mAdapter = createMediaDirsAdapter();
            if (mAdapter != null) {
                mListView.setAdapter(mAdapter);
            }
        } else {
            mProgressDialog.show();
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.setTheme(R.style.Theme_actionbar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_playlists);
        setTitle(getString(R.string.upload_file_to_folder,getString(R.string.app_name)));
        mListView = (ListView) findViewById(R.id.playlist_listview);
        mListView.setBackgroundResource(R.layout.background_tile);
        // view shown while the list is empty
        TextView tv = new TextView(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        tv.setBackgroundResource(R.layout.background_tile);
        tv.setLayoutParams(layoutParams);
        tv.setText(R.string.no_media_found);
        tv.setTextSize(18f);
        tv.setGravity(Gravity.CENTER);
        // The empty view is added to the list's parent so it can take the list's place when there
        // are no rows.
        ViewGroup vg = (ViewGroup) mListView.getParent();
        vg.addView(tv);
        mListView.setEmptyView(tv);
        // The first list uses whatever the media store already holds, before any scan.
        mAdapter = createMediaDirsAdapter();
        if (mAdapter != null) {
            mListView.setAdapter(mAdapter);
        }

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The adapter wraps mMatrixCur directly, so the list position is also the cursor
				// row.
				mMatrixCur.moveToPosition(position);
				String path = mMatrixCur.getString(mMatrixCur.getColumnIndexOrThrow("path"));
				// Stored paths under the storage root have the root stripped, so it is put back here.
				// Example: root /mnt/sdcard, path "/Music", name "Rock" gives "/mnt/sdcard/Music/Rock".
				// A folder elsewhere kept its whole path.
				if (mMediaDirs.containsKey(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + path,
						mMatrixCur.getString(mMatrixCur.getColumnIndexOrThrow("name"))))) {
					path = Environment.getExternalStorageDirectory().getAbsolutePath() + path;
				}
				// The URI string is the folder's absolute path. A File built from that string
				// matches the map key that was used when grouping.
				Uri uri = Uri.parse(path + File.separator + mMatrixCur.getString(mMatrixCur.getColumnIndexOrThrow("name")));
				ArrayList<Long> fileInfos = mMediaDirs.get(new File(uri.toString()));
				// If the map has no such folder, "files" is null.
				Intent result = new Intent().setData(uri)
						.putExtra("title", mMatrixCur.getString(mMatrixCur.getColumnIndexOrThrow("name")))
						.putExtra("files", fileInfos);
				setResult(RESULT_OK,result);
				finish();
			}
		});
        
        // This is created before the fragment block, because updateStartButtonEnabled calls hide()
        // on it without a null check.
        mProgressDialog = new ProgressDialog(UploadPlaylistActivity.this);
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            FragmentManager fm = getSupportFragmentManager();

            // Check to see if we have retained the worker fragment.
            mScanFragment = (ScanFragment)fm.findFragmentByTag("scan");
            
            // If not retained (or first time running), we need to create it.
            if (mScanFragment == null) {
                mScanFragment = new ScanFragment();
                fm.beginTransaction().add(mScanFragment, "scan").commit();
            }
            
            // Replaying the fragment's current state lets a recreated activity show a scan that is
            // still running.
            updateProgressNum(mScanFragment.getProgressNum());
            updateProgressText(mScanFragment.getProgressText());
            updateDebugMessages(mScanFragment.getDebugMessages());
            updateStartButtonEnabled(mScanFragment.getStartButtonEnabled());
            try {
                updatePath(Environment.getExternalStorageDirectory().getCanonicalPath());
            } catch (IOException e) {
                updatePath("");
            }
        } else {
            registerMediaScannerListener();
        }
        
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }
    
    private void registerMediaScannerListener() {
        // The guard keeps the receiver from being registered twice.
        if (mMediaScannerReceiver == null) {
            mMediaScannerReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
                        ListAdapter adapter = createMediaDirsAdapter();
                        // No cursor from the media store means nothing can be listed, so the
                        // activity closes.
                        if (adapter == null) {
                            finish();
                        } else {
                            mListView.setAdapter(adapter);
                            ((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
                            if (mProgressDialog != null) {
                                mProgressDialog.hide();
                            }
                        }
                    }
                }
            };
            IntentFilter iF = new IntentFilter();
            // The scanner-finished broadcast carries a file URI, and an intent with data only
            // matches a filter that names its scheme.
            iF.addDataScheme("file");
            iF.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
            registerReceiver(mMediaScannerReceiver, iF);
        }
    }
    
    private void unregisterMediaScannerListener() {
        if (mMediaScannerReceiver != null) {
            unregisterReceiver(mMediaScannerReceiver);
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        // Restores whether the progress message shows a percentage.
        showPercent = state.getBoolean("showPercent");
        super.onRestoreInstanceState(state);
    }
    
    @Override
    public void onSaveInstanceState(Bundle saveInstanceState) {
        saveInstanceState.putBoolean("showPercent", showPercent);
        super.onSaveInstanceState(saveInstanceState);
    }
    
	@Override
	protected void onDestroy() {
        // The receiver is only registered below Honeycomb, so only those versions unregister it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            unregisterMediaScannerListener();
        }
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.upload_playlist_option, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
            // CLEAR_TOP goes back to an existing playlist browser instead of stacking a new one on
            // top.
            Intent intent = new Intent(this, PlaylistBrowserActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
			return true;
		case R.id.scan_media:
			
		// On older versions, a mount broadcast for the storage root triggers a system rescan. The
		// dialog stays up until the receiver hides it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        mScanFragment.startScan(Environment.getExternalStorageDirectory());
  
        } else {
	        // scan storage to find music
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
                    + Environment.getExternalStorageDirectory())));
        mProgressDialog.show();
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage(getString(R.string.scan_media_progress));
        }
		
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
    private ListAdapter createMediaDirsAdapter() {
        SimpleCursorAdapter adapter;
		// Only audio/mpeg rows are selected, sorted by file path. Column 0 is the id and column 1
		// is the path.
		Cursor cursor = managedQuery(Media.EXTERNAL_CONTENT_URI, new String[] {Media._ID,
				Media.DATA}, Media.MIME_TYPE + " = ?", new String[] { "audio/mpeg" }, Media.DATA);

		if (cursor == null) {
			adapter = null;
		} else {
			// Each call replaces both the map and the cursor, so a rebuilt list and the click
			// handler stay consistent.
			mMediaDirs = new TreeMap<File, ArrayList<Long>>();
			String[] cols = new String[] { "_id", "name", "path", "count" };
			String[] from = new String[] { "name", "path" };
			int[] to = new int[] { android.R.id.text1, android.R.id.text2 };
			mMatrixCur = new MatrixCursor(cols, mMediaDirs.size());
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				File mediaFile = new File(cursor.getString(1));
				File mediaDir = mediaFile.getParentFile();
				// Files lying directly in the storage root are skipped. For example,
				// /mnt/sdcard/song.mp3 is not listed.
				if (isExcludedDir(mediaDir)) {
					cursor.moveToNext();
					continue;
				}
				ArrayList<Long> files = mMediaDirs.get(mediaDir);
				if (files == null) {
					files = new ArrayList<Long>(1);
					mMediaDirs.put(mediaDir, files);
				}
				files.add(cursor.getLong(0));
				cursor.moveToNext();
			}

			int i = 0;
			String regex = "^" + Environment.getExternalStorageDirectory().getAbsolutePath();
			Iterator<Map.Entry<File, ArrayList<Long>>> mapiter = mMediaDirs.entrySet().iterator();
			while (mapiter.hasNext()) {
				Map.Entry<File, ArrayList<Long>> entry = mapiter.next();
				File dir = entry.getKey();
				String name = dir.getName();
				// For /mnt/sdcard/Music/Rock with root /mnt/sdcard, the name is "Rock" and the
				// path is "/Music". A folder outside the root keeps its full parent path.
				String path = dir.getParentFile().getAbsolutePath().replaceAll(regex, "");
                // The count is stored in the row but not shown, since only name and path are
                // mapped to views.
                int count = entry.getValue().size();
				mMatrixCur.addRow(new Object[] { i++, name, path, count });
			}
			// Each row shows the folder name on the first line and its path on the second.
			adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, mMatrixCur,
					from, to);
		}
		return adapter;
	}
    
    private boolean isExcludedDir(File dir) {
        File storageRootDir = Environment.getExternalStorageDirectory();
        // This is an exact path match, so subfolders of the root are not excluded.
        return dir.getAbsolutePath().equals(storageRootDir.getAbsolutePath());
    }
}
