/*
 * getInstance_ builds the single instance on its first call, around the application context. init_
 * then copies that context into mContext and runs initFields, so the retry callback and the
 * database worker have a context. Later calls return the same instance and ignore their context
 * argument. The two overrides only move the parent's work onto another thread.
 */
package com.lanvilor.music.download;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Singleton of MusicDownloadManagerHelper in the form AndroidAnnotations generates
 * (@EBean(scope = Singleton)). Downloads start one at a time on a background thread (serial
 * "start_download"), since enqueueing asks the server for the file's address; alerts are shown on
 * the main thread.
 */
public final class MusicDownloadManagerHelper_
  extends MusicDownloadManagerHelper
{
  private static MusicDownloadManagerHelper_ instance_;
  private Context context_;
  private Handler handler_ = new Handler(Looper.getMainLooper());

  private MusicDownloadManagerHelper_(Context context)
  {
    context_ = context;
  }

  public static MusicDownloadManagerHelper_ getInstance_(Context context)
  {
    if (instance_ == null)
    {
      // The view-change notifier is set aside while the bean is built and put back afterwards.
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
      instance_ = new MusicDownloadManagerHelper_(context.getApplicationContext());
      instance_.init_();
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
    return instance_;
  }

  private void init_()
  {
    mContext = context_;
    initFields();
  }

  @Override
  protected void doStartDownloadFile(final String sourceId, final String url, final String fileName,
      final String destination, final String messStart, final Intent onClickIntent, final boolean hideNotification)
  {
    // Tasks that share the SERIAL_START_DOWNLOAD key run one after another, with no delay.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, SERIAL_START_DOWNLOAD)
    {
      @Override
      public void execute()
      {
        try
        {
          MusicDownloadManagerHelper_.super.doStartDownloadFile(sourceId, url, fileName, destination, messStart,
              onClickIntent, hideNotification);
        }
        catch (Throwable e)
        {
          // Errors go to the default uncaught handler instead of vanishing inside the executor.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  protected void showAlert(final String message)
  {
    handler_.post(new Runnable()
    {
      @Override
      public void run()
      {
        MusicDownloadManagerHelper_.super.showAlert(message);
      }
    });
  }
}
