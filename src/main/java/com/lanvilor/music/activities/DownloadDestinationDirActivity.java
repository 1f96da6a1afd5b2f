/*
 * Lets the user browse folders under external storage, optionally create a new one, and return the
 * chosen folder's path as the activity result. The current folder lives in mCurrentDir. Every move
 * (tapping a row, Back, or creating a folder) restarts loader 0 with a "startDir" argument and
 * refreshes the path label. FileSystemLoader lists the folder off the main thread, and
 * onLoadFinished refills MyAdapter. The OK menu item returns mCurrentDir's path under the extra
 * "path".
 */
package com.lanvilor.music.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lanvilor.music.R;
import com.lanvilor.music.core.Utils;
import com.lanvilor.music.dialog.DownloadDestinationNewDirDialogFragment;
import com.pribetro.BaseActivity;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.comparator.CompositeFileComparator;
import org.apache.commons.io.comparator.DirectoryFileComparator;
import org.apache.commons.io.comparator.NameFileComparator;
import org.holoeverywhere.app.AlertDialog;

/**
 * Acts as the loader callbacks, the list-row and button click listener, and the new-folder-name
 * listener, so every path through the screen ends in the same loader and field updates.
 */
public class DownloadDestinationDirActivity extends BaseActivity implements
		LoaderManager.LoaderCallbacks<List<File>>, View.OnClickListener, AdapterView.OnItemClickListener,
		DownloadDestinationNewDirDialogFragment.OnNewDirNameInputListener {

	/**
	 * Listview
	 */
	private ListView mListView;
	
	/**
	 * List adapter
	 */
	private MyAdapter mListAdapter;
	
	/**
	 * Display current directory
	 */
	private TextView mCurrentDirView;
	
	/**
	 * Current directory File object
	 */
	private File mCurrentDir;
	
	/**
	 * Saved list state (to restore on UI)
	 */
	private Parcelable mSavedListState;
	
	/**
	 * Button to create a new folder
	 */
	private Button mButtonAddNewDir;
	
	/**
	 * EditText in dialog
	 */
	private EditText mEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that views created afterwards use it.
		setTheme(R.style.Theme_actionbar);
		super.onCreate(savedInstanceState);
		
		// When storage is unreadable, OK on the dialog finishes the activity. The screen is still
		// set up below, so leaving it finds the list and the current directory.
		if (!Utils.mediaReadable(this)) {
			AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(
									this, R.style.Holo_Theme_Dialog))
							 .setTitle(R.string.media_problem)
			 				 .setMessage(R.string.media_not_mounted)
			 				 .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			 					@Override
								public void onClick(DialogInterface dialog,
										int which) {
			 						DownloadDestinationDirActivity.this.finish();
								}
							})
			 				.create();			 
			 dialog.show();
		}

		// setContentView triggers onContentChanged, which assigns mListView; the calls just below
		// depend on that having happened.
		setContentView(R.layout.activity_download_destination);
		
		mListView.setHeaderDividersEnabled(true);
		mListView.setOnItemClickListener(this);
		
		mListAdapter = new MyAdapter(this, R.layout.widget_download_destination_list_item,
				R.id.textViewFileTitle, new ArrayList<File>());

		mListView.setAdapter(mListAdapter);
		
		mCurrentDirView = (TextView)findViewById(R.id.textViewCurrentDir);
		mCurrentDirView.setSingleLine();

		mButtonAddNewDir = (Button)findViewById(R.id.buttonAddNewDir);
		mButtonAddNewDir.setOnClickListener(this);
		
		// On recreation, the saved folder and scroll state come back; mSavedListState is applied
		// once, in onLoadFinished.
		if(savedInstanceState != null) {
			mCurrentDir = (File)savedInstanceState.getSerializable("currentDir");
			mSavedListState = savedInstanceState.getParcelable("listState");
		} else {
			mCurrentDir = Environment.getExternalStorageDirectory();
		}
		
		setTitle(null);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		updateCurrentDirIndicator();
		
		Bundle args = new Bundle();
		args.putString("startDir", mCurrentDir.getPath());
		// initLoader reuses an existing loader 0 after a configuration change instead of starting
		// a new one with these arguments.
		getSupportLoaderManager().initLoader(0, args, this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Captures the scroll position so the next finished load can put it back.
		mSavedListState = mListView.onSaveInstanceState();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    outState.putSerializable("currentDir", mCurrentDir);
	    // These keys must match the ones read in onCreate.
	    outState.putParcelable("listState", mListView.onSaveInstanceState());
	}
	
	@Override
	public void onContentChanged() {
		super.onContentChanged();

		View emptyView = findViewById(android.R.id.empty);
		mListView = (ListView)findViewById(android.R.id.list);
		// Fails fast when the layout has no list with the expected id, since every other method
		// uses mListView.
		if (mListView == null) {
			throw new RuntimeException(
					"Your content must have a ListView whose id attribute is " +
					"'android.R.id.list'");
		}
		if (emptyView != null) {
			mListView.setEmptyView(emptyView);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		File file = mListAdapter.getItem(position);
		
		// Only folder rows navigate; tapping any other row does nothing.
		if(file.isDirectory()) {
			navigateDown(file);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.download_destination_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            result = true;
        } else if(id == R.id.menu_ok) {
        	// The result is the folder currently shown, not a tapped row; for example, viewing
        	// /mnt/sdcard/Music returns that path.
        	setResult(RESULT_OK, new Intent().putExtra("path", mCurrentDir.getPath()));
        	finish();
        	result = true;
        } else if(id == R.id.menu_cancel) {
        	setResult(RESULT_CANCELED);
        	finish();
        	result = true;
        }
        return result;
    }
	
	@Override
	public void onBackPressed() {
		// At the storage root Back leaves the screen; deeper, it goes up one level. For example,
		// from /mnt/sdcard/Music one Back shows /mnt/sdcard, and a second Back closes the
		// activity.
		if(mCurrentDir.equals(Environment.getExternalStorageDirectory())) {
			super.onBackPressed();
		} else {
			navigateUpwards();
		}
	}
	
	private void navigateUpwards() {
		File parentDir = mCurrentDir.getParentFile();
		
		Bundle args = new Bundle();
		args.putString("startDir", parentDir.getPath());

		// restartLoader is needed because the arguments change; initLoader would keep the loader
		// for the old folder.
		getSupportLoaderManager().restartLoader(0, args, this);

		mCurrentDir = parentDir;
		updateCurrentDirIndicator();
	}

	@Override
	public Loader<List<File>> onCreateLoader(int loaderId, Bundle args) {
		String startDir = args.getString("startDir");
		return new FileSystemLoader(this, startDir);
	}

	@Override
	public void onLoadFinished(Loader<List<File>> loader, List<File> files) {	
		// Auto-notify is off while the list is refilled, so the view refreshes once at the end
		// instead of once per add. A null result leaves the list empty.
		mListAdapter.setNotifyOnChange(false);
		mListAdapter.clear();
		
		if (files != null) {
			// ArrayAdapter.addAll exists only from Honeycomb; older systems add items one at a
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
		
		if(mSavedListState != null) {
			// The saved state is cleared after its first use, so later moves don't jump to an old
			// scroll position.
			mListView.onRestoreInstanceState(mSavedListState);
			mSavedListState = null;
		}
	}

	@Override
	public void onLoaderReset(Loader<List<File>> loader) {
		// On reset the loader's data is no longer valid, so the rows are dropped.
		mListAdapter.clear();
	}

	private void updateCurrentDirIndicator() {
		mCurrentDirView.setText(mCurrentDir.getPath());
	}
	
	@Override
	public void onNewDirNameInputed(String name) {
		// The child path is built from the absolute path of the current folder. For example,
		// /mnt/sdcard plus "Songs" gives /mnt/sdcard/Songs.
		File dir = new File(mCurrentDir.getAbsolutePath() + File.separator + name);
		
		// If the name already exists, nothing is created and the view stays put; only the reload
		// below runs.
		if(!dir.exists()) {
			// A folder that could not be made is not entered.
			if(dir.mkdir()) {
				navigateDown(dir);
			}
		}
		
		// After a successful navigateDown, mCurrentDir already points to the new folder, so this
		// reloads that folder; otherwise it refreshes the current one.
		Bundle args = new Bundle();
		args.putString("startDir", mCurrentDir.getPath());
		
		getSupportLoaderManager().restartLoader(0, args, this);
	}
	
	@Override
	public void onClick(View v) {
		if(v == mButtonAddNewDir) {
			
				LayoutInflater factory = LayoutInflater.from(this);
				final View view = factory
						.inflate(R.layout.dialog_item_name, null);
				// Held in a field so that both the OK listener and the text watcher read the same
				// field.
				mEdit = (EditText) view.findViewById(R.id.item_label);
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
						new ContextThemeWrapper(this, R.style.Holo_Theme_Dialog))
						.setTitle(
								getString(R.string.download_destination_dialog_new_dir_title))
						.setView(view)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										// The name is trimmed, so "  Songs " creates "Songs".
										onNewDirNameInputed(mEdit.getText()
												.toString().trim());
									}
								})
						.setNegativeButton(android.R.string.cancel, null
						);
				final AlertDialog dialog = dialogBuilder.create();	
				mEdit.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						// The OK button's state is updated only after a text change; before the
						// first edit, the button keeps its default state.
						if (dialog != null) {
							updateOkButtonState(dialog);
						}
					}

					private void updateOkButtonState(AlertDialog dialog) {
						// getButton returns the button only once the dialog has been shown; edits
						// can happen only after show, so the button is there by then.
						Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
						okButton.setEnabled(!TextUtils.isEmpty(mEdit.getText()
								.toString().trim()));
					}

				});
				dialog.setIcon(null);
				dialog.show();
		}
	}
	
	private void navigateDown(File dir) {
		Bundle args = new Bundle();
		args.putString("startDir", dir.getPath());

		getSupportLoaderManager().restartLoader(0, args, this);

		mCurrentDir = dir;
		updateCurrentDirIndicator();
		// Rebuilds the options menu after moving into a folder.
		supportInvalidateOptionsMenu();
	}

	public static class FileSystemLoader extends AsyncTaskLoader<List<File>> {
		
		String mStartDir;
		
		public FileSystemLoader(Context context, String startDir) {
			super(context);
			mStartDir = startDir;
		}
		
		@Override
		protected void onStartLoading() {
			// There is no cached result, so every start reads the folder from disk again.
			forceLoad();
			super.onStartLoading();
		}
		
		@Override
		protected void onReset() {
			// Any running load is stopped before the base reset.
			onStopLoading();
			super.onReset();
			
		}
		
		@Override
		public List<File> loadInBackground() {
			// Directories sort ahead of files, then by name.
			CompositeFileComparator c = new CompositeFileComparator(
                    DirectoryFileComparator.DIRECTORY_COMPARATOR,
                    NameFileComparator.NAME_COMPARATOR);
            // Lists only non-hidden subdirectories
            return Utils.directoryContents(mStartDir, c, new FilenameFilter() {			
				@Override
				public boolean accept(File dir, String filename) {
					// Names starting with a dot count as hidden and are skipped. Other names are
					// kept only if the joined path is a directory.
					if(filename.startsWith(".")) {
						return false;
					}
					String path = dir.getAbsolutePath();
				    File file = new File(path + "/" + filename);
				    return file.isDirectory();
				}
			});
		}
		
		@Override
		public void deliverResult(List<File> data) {
			super.deliverResult(data);
		}
	}
	
	private static class MyAdapter extends ArrayAdapter<File> {

		public MyAdapter(Context context, int resource, int textViewResourceId,
				List<File> objects) {
			super(context, resource, textViewResourceId, objects);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated only when no recycled view is offered. The holder is kept under
			// the tag R.id.tag_viewholder so that reuse skips the view lookups.
			if(convertView == null) {
				convertView = ((LayoutInflater) getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.widget_download_destination_list_item, parent, false);

				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.imageViewFileType);
				holder.textView = (TextView) convertView.findViewById(R.id.textViewFileTitle);
				convertView.setTag(R.id.tag_viewholder, holder);
			} else {
				holder = (ViewHolder) convertView.getTag(R.id.tag_viewholder);
			}
			File file = getItem(position);
			if(file.isDirectory()) {
				// The folder icon is set only for directory rows.
				holder.icon.setImageResource(R.drawable.fb_folder);
			}
			holder.textView.setText(file.getName());
			return convertView;
		}
		
		/**
		 * Caches a row's icon and title views for reuse across bindings.
		 */
		static class ViewHolder{
			ImageView icon;
			TextView textView;
		}
	}
}
