package com.lanvilor.music.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvilor.music.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Rows of the upload file chooser: folders and mp3 files, each file selectable by a tap. The
 * selection survives a restart of the activity through onSaveInstanceState/loadState.
 */
public class UploadFilesListAdapter extends ArrayAdapter<File> {

    public interface Callback {
        void onAdapterSelectedChanged(View itemView, boolean newSelected, int selectedCount);

        boolean isChecked(int position);
    }

    private static final String STATE_SELECTED = "UploadFilesListAdapter.state.selected";
    private static final int SELECTED_COLOR = 0x4033b5e5;

    private final int mLayoutRes;
    private final Callback mCallback;
    private final Set<File> mSelected = new LinkedHashSet<File>();

    public UploadFilesListAdapter(Context context, int layoutRes, List<File> files, Callback callback) {
        super(context, layoutRes, files);
        mLayoutRes = layoutRes;
        mCallback = callback;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(mLayoutRes, parent, false);
        }
        File file = getItem(position);
        ImageView icon = (ImageView) convertView.findViewById(R.id.imageViewFileType);
        if (file.isDirectory()) {
            icon.setImageResource(R.drawable.fb_folder);
        } else {
            icon.setImageDrawable(null);
        }
        ((TextView) convertView.findViewById(R.id.textViewFileTitle)).setText(file.getName());
        showSelected(convertView, mSelected.contains(file));
        return convertView;
    }

    /**
     * Selects the file when it is not selected, and the other way round.
     */
    public void onFileClick(View itemView, File file) {
        boolean selected = mSelected.add(file);
        if (!selected) {
            mSelected.remove(file);
        }
        showSelected(itemView, selected);
        mCallback.onAdapterSelectedChanged(itemView, selected, mSelected.size());
    }

    public Set<File> getSelectedSet() {
        return mSelected;
    }

    public void clearSelection() {
        mSelected.clear();
        notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    public void loadState(Bundle state) {
        ArrayList<File> selected = (ArrayList<File>) state.getSerializable(STATE_SELECTED);
        mSelected.clear();
        if (selected != null) {
            mSelected.addAll(selected);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(STATE_SELECTED, new ArrayList<File>(mSelected));
    }

    private static void showSelected(View itemView, boolean selected) {
        itemView.setBackgroundColor(selected ? SELECTED_COLOR : Color.TRANSPARENT);
    }
}
