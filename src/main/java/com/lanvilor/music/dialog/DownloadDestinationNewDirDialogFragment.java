package com.lanvilor.music.dialog;

/**
 * The new-folder dialog of the download destination picker. DownloadDestinationDirActivity builds
 * the dialog itself and takes the typed name through this listener.
 */
public class DownloadDestinationNewDirDialogFragment {

    public interface OnNewDirNameInputListener {
        void onNewDirNameInputed(String name);
    }
}
