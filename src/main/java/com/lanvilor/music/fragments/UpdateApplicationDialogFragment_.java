/*
 * Dialog arguments travel in the fragment's Bundle under the three *_ARG keys. FragmentBuilder_
 * writes them and attaches the Bundle in build, and init_ reads them back in onCreate. startLoad
 * and showToast override the parent only to move its work onto a background task and onto the main
 * looper respectively. Fragment arguments survive recreation, so a restored dialog gets its fields
 * back the same way.
 */
package com.lanvilor.music.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.lanvilor.music.download.MusicDownloadManagerHelper_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;

/**
 * Builds the update dialog with its arguments and, before the views are made, fills the fields
 * from them and hands the dialog the app's download helper. The package download is started off
 * the UI thread (it resolves the URL over the network), and its toast is shown on the UI thread.
 */
public final class UpdateApplicationDialogFragment_
    extends UpdateApplicationDialogFragment
{
    public static final String FORCE_SHOW_ARG = "forceShow";
    public static final String UPDATE_VERSION_ARG = "updateVersion";
    public static final String URL_ARG = "url";
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ must run before super.onCreate, so that the parent's onCreate already sees the
        // fields and the helper.
        init_();
        super.onCreate(savedInstanceState);
    }

    private void init_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // A missing key leaves forceShow false and the strings null.
            forceShow = args_.getBoolean(FORCE_SHOW_ARG);
            updateVersion = args_.getString(UPDATE_VERSION_ARG);
            url = args_.getString(URL_ARG);
        }
        // The helper is the app-wide singleton and is set even when there are no arguments.
        downloadManagerHelper = MusicDownloadManagerHelper_.getInstance_(getActivity());
    }

    @Override
    void startLoad(final Context context) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    UpdateApplicationDialogFragment_.super.startLoad(context);
                } catch (Throwable e) {
                    // Errors are passed to the default uncaught handler rather than lost on the
                    // worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void showToast(final Context context, final String text) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                UpdateApplicationDialogFragment_.super.showToast(context, text);
            }
        });
    }

    public static UpdateApplicationDialogFragment_.FragmentBuilder_ builder() {
        // Typical use: builder().forceShow(true).updateVersion(v).url(u).build() gives a dialog
        // whose init_ restores those three values.
        return new UpdateApplicationDialogFragment_.FragmentBuilder_();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, UpdateApplicationDialogFragment>
    {

        @Override
        public UpdateApplicationDialogFragment build() {
            UpdateApplicationDialogFragment_ fragment_ = new UpdateApplicationDialogFragment_();
            // args is the builder's Bundle, filled by the setter methods below before build is
            // called.
            fragment_.setArguments(args);
            return fragment_;
        }

        public UpdateApplicationDialogFragment_.FragmentBuilder_ forceShow(boolean forceShow) {
            args.putBoolean(FORCE_SHOW_ARG, forceShow);
            return this;
        }

        public UpdateApplicationDialogFragment_.FragmentBuilder_ updateVersion(String updateVersion) {
            args.putString(UPDATE_VERSION_ARG, updateVersion);
            return this;
        }

        public UpdateApplicationDialogFragment_.FragmentBuilder_ url(String url) {
            args.putString(URL_ARG, url);
            return this;
        }
    }
}
