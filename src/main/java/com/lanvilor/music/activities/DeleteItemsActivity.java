/*
 * Shows a confirmation dialog for deleting items, taking its title and prompt from the launching
 * intent's extras. Pressing delete returns RESULT_OK to the caller. Cancel just finishes and
 * leaves the default canceled result.
 */
package com.lanvilor.music.activities;

import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.lanvilor.music.R;
import com.pribetro.BaseActivity;

public class DeleteItemsActivity extends BaseActivity {

	private TextView mPrompt;
	private Button mButton;
	
	private View.OnClickListener mButtonClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setResult(RESULT_OK);
			finish();
		}
	};

	@Override
	public void onCreate(Bundle icicle) {
		// The dialog theme is set before super.onCreate so that it applies when the window is
		// built.
		setTheme(R.style.Holo_Theme_Dialog);
		super.onCreate(icicle);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		Bundle b = getIntent().getExtras();
		String title = b.getString("title");
		// Only an empty title is replaced with the default one. The extras bundle must be present
		// for this line.
		if ("".equals(title)) {
			title = getString(R.string.delete_confirmation_dialog_title);
		}
		setTitle(title);
		setContentView(R.layout.confirm_delete);
		getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mPrompt = (TextView)findViewById(R.id.prompt);
		mButton = (Button)findViewById(R.id.delete);
		mButton.setOnClickListener(mButtonClicked);
		Button cancelButton = (Button)findViewById(R.id.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String desc = b.getString("description");
		mPrompt.setText(desc);
	}
}
