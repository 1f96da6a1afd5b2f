/*
 * Shows a confirmation dialog, then queues uploads for a list of media-store audio ids, using
 * extras from the launching intent. The extras are "remoteId" (Long), "files" (a list of Long) and
 * an optional "playlistName" for the message. Yes marks playlists as changed, starts one async
 * upload per id and closes the activity. Cancel just closes it.
 */
package com.lanvilor.music.activities;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;

import com.lanvilor.music.R;
import com.lanvilor.music.sdk.SdkApi;
import com.lanvilor.music.sdk.SdkApi_;
import com.lanvilor.provider.MediaStore;

import java.util.ArrayList;

import org.holoeverywhere.app.AlertDialog;

public class ServiceDialogActivity extends Activity {
	private SdkApi api;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// The theme is set before super.onCreate so that the window is built with the dialog
		// style.
		this.setTheme(R.style.Holo_Theme_Dialog);
		super.onCreate(savedInstanceState);
		
		api = SdkApi_.getInstance_(getApplicationContext());
		
		Intent i  = getIntent();
		Long remoteId = null;
		ArrayList<Long> files = null;
		String playlistName = "";
		ContentResolver resolver = getContentResolver();
		
		if (i.hasExtra("remoteId")) {
			remoteId = ((Long) i.getSerializableExtra("remoteId"));
		}
		if (i.hasExtra("files")) {
			files = ((ArrayList<Long>) i.getSerializableExtra("files"));
		}
		if (i.hasExtra("playlistName")) {
			playlistName = i.getStringExtra("playlistName");
		}
		
		// Both "remoteId" and "files" are required. If either is missing, no dialog is shown and the
		// activity closes.
		if (remoteId == null || files == null) {
			finish();
			return;
		}
		
		// These are final copies, so the anonymous click listener below can capture them.
		final Long uploadRemoteId = remoteId;
		final ArrayList<Long> uploadFiles = files;
		
		AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Holo_Theme_Dialog));
		alert.setTitle(getString(R.string.app_name));
		// The dialog can't be cancelled, so it can only be left through the two buttons, and both
		// of them finish the activity.
		alert.setCancelable(false);
		String message = String.format(getString(R.string.playlist_exists_continue), playlistName);
		alert.setMessage(message);
		final Context activity = this;
		
		alert.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) 
			{
				// Watchers of the playlists URI are notified before any upload is queued.
				resolver.notifyChange(MediaStore.Audio.Playlists.CONTENT_URI, null);
				// Each id is appended to the external audio URI. For example, id 42 becomes that
				// URI with "/42" added. The result goes to the SDK together with an intent naming
				// PlaylistBrowserActivity.
				for (long id: uploadFiles) {
					String serviceName = activity.getString(R.string.app_name);
					boolean wifiOnly = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("file_transfer_wifi", false);
					Uri uri = ContentUris.withAppendedId(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
					Intent intent = new Intent(getApplicationContext(), PlaylistBrowserActivity.class);
					api.uploadMediaStoreContentAsync(uri, uploadRemoteId, intent);
				}
				// The uploads run asynchronously, so the activity closes without waiting for them.
				finish();
			}
		});
		
		alert.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)  
			{
				finish();
			}
		});
		
		alert.show();
	}
}
