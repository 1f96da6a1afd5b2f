/*
 * Wraps the SDK facade in a lazily created, process-wide singleton that adds thread rules, timing
 * logs and background dispatch around each parent method. getInstance_ builds the one instance on
 * the application context, fills mediaStore and context, and runs init() before handing it out.
 * Most query and upload methods first call checkBgThread, so calling them from the main thread
 * fails. Methods such as asyncInit, clearRecently, skipUpload, updateItem and the uploadAsync
 * variants return at once and run the parent method later on the background executor. When the
 * "Api" tag allows INFO, a wrapped call logs an Entering line and an Exiting line with the elapsed
 * milliseconds, and tokens and passwords appear only as "***".
 */
package com.lanvilor.music.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.lanvilor.sdk.apis.FilesRequestBuilder;
import com.lanvilor.sdk.apis.FoldersRequestBuilder;
import com.lanvilor.sdk.apis.NotificationRequestBuilder;
import com.lanvilor.sdk.apis.SearchRequestBuilder;
import com.lanvilor.sdk.apis.SettingsRequestBuilder;
import com.lanvilor.sdk.apis.UserRequestBuilder;
import com.lanvilor.sdk.apis.UsersRequestBuilder;
import com.lanvilor.sdk.exceptions.ForsharedSdkException;
import com.lanvilor.sdk.upload.UploadInfo;
import com.lanvilor.sdk.wrapper.Api;

import java.util.Collection;
import java.util.EnumSet;
import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SdkApi_
  extends SdkApi
{
  /**
   * The one shared instance, created on the first getInstance_ call; the shown code never replaces
   * it.
   */
  private static SdkApi_ instance_;
  /**
   * Always the application context, never the caller's, so holding it for the life of the process
   * keeps no Activity alive.
   */
  private Context appContext;
  
  private SdkApi_(Context context)
  {
    this.appContext = context;
  }
  
  /**
   * Only the first call uses its context to build the instance; every later call ignores its
   * argument and returns the same object.
   */
  public static SdkApi_ getInstance_(Context context)
  {
    if (instance_ == null)
    {
      // Clears the current view notifier while the instance is built and restores it afterwards,
      // so any view-injection step already in progress on this thread keeps its own notifier.
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
      instance_ = new SdkApi_(context.getApplicationContext());
      // initFields runs before the notifier is restored, so init() and MediaStore_ setup happen
      // with no notifier active.
      instance_.initFields();
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
    return instance_;
  }
  
  private void initFields()
  {
    // mediaStore and context are set before init() runs, so the parent's init can rely on both.
    this.mediaStore = MediaStore_.getInstance_(this.appContext);
    this.context = this.appContext;
    // This dispatches to the logging override of init below, so initialisation is timed like the
    // other wrapped calls.
    init();
  }
  
  @Override
  public void asyncInit()
  {
    // The caller returns at once; the parent asyncInit runs later on a worker thread, and the
    // caller gets no completion signal.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "")
    {
      @Override
      public void execute()
      {
        try
        {
          SdkApi_.super.asyncInit();
        }
        catch (Throwable e)
        {
          // A failure inside the task goes to the default uncaught-exception handler rather than
          // back to the caller, who has already returned.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }
  
  @Override
  public String authToken(final String username, final String password)
    throws ForsharedSdkException
  {
    // Rejects calls made on the main thread, because the parent performs a blocking network login.
    BackgroundExecutor.checkBgThread();
    String token = null;
    // When Log.INFO is off, the plain call below runs with no formatting or timing.
    // Both paths must call the same parent method.
    if (Log.isLoggable("Api", Log.INFO))
    {
      // The username is logged as given, while the password is always written as "***".
      Log.i("Api", String.format("Entering [java.lang.String authToken(username = %s, password = %s)]", username, "***"));
      long start = System.currentTimeMillis();
      try
      {
        token = super.authToken(username, password);
        return token;
      }
      finally
      {
        // The Exiting line is written in finally, so it appears even when the parent throws; for
        // example, a login that fails after 120 ms logs "returning: null" with a duration of 120,
        // because token is still null.
        long duration = System.currentTimeMillis() - start;
        Log.i("Api", String.format("Exiting [java.lang.String authToken(String, String) returning: %s], duration in ms: %d", token == null ? null : "***", duration));
      }
    }
    return super.authToken(username, password);
  }
  
  @Override
  public String authTokenFacebook(final String tokenFb)
    throws ForsharedSdkException
  {
    BackgroundExecutor.checkBgThread();
    String token = null;
    if (Log.isLoggable("Api", Log.INFO))
    {
      // A null token is logged as null and any other value as "***", so the log shows whether a
      // token was supplied without revealing it.
      Log.i("Api", String.format("Entering [java.lang.String authTokenFacebook(tokenFb = %s)]", tokenFb == null ? null : "***"));
      long start = System.currentTimeMillis();
      try
      {
        token = super.authTokenFacebook(tokenFb);
        return token;
      }
      finally
      {
        long duration = System.currentTimeMillis() - start;
        Log.i("Api", String.format("Exiting [java.lang.String authTokenFacebook(String) returning: %s], duration in ms: %d", token == null ? null : "***", duration));
      }
    }
    return super.authTokenFacebook(tokenFb);
  }
  
  @Override
  public String authTokenGoogle(final String tokenGp)
    throws ForsharedSdkException
  {
    BackgroundExecutor.checkBgThread();
    String token = null;
    if (Log.isLoggable("Api", Log.INFO))
    {
      Log.i("Api", String.format("Entering [java.lang.String authTokenGoogle(tokenGp = %s)]", tokenGp == null ? null : "***"));
      long start = System.currentTimeMillis();
      try
      {
        token = super.authTokenGoogle(tokenGp);
        return token;
      }
      finally
      {
        long duration = System.currentTimeMillis() - start;
        Log.i("Api", String.format("Exiting [java.lang.String authTokenGoogle(String) returning: %s], duration in ms: %d", token == null ? null : "***", duration));
      }
    }
    return super.authTokenGoogle(tokenGp);
  }
  
  @Override
  public void cancelUpload(final long localId)
  {
    // Unlike the query methods, this has no background-thread check and may be called from any
    // thread, including the main thread.
    if (Log.isLoggable("Api", Log.INFO))
    {
      Log.i("Api", String.format("Entering [void cancelUpload(localId = %s)]", localId));
      long start = System.currentTimeMillis();
      try
      {
        super.cancelUpload(localId);
        return;
      }
      finally
      {
        long duration = System.currentTimeMillis() - start;
        Log.i("Api", String.format("Exiting [void cancelUpload(long)], duration in ms: %d", duration));
      }
    }
    super.cancelUpload(localId);
  }
  
  @Override
  public void clearCameraUpload()
  {
    if (Log.isLoggable("Api", Log.INFO))
    {
      Log.i("Api", "Entering [void clearCameraUpload()]");
      long start = System.currentTimeMillis();
      try
      {
        super.clearCameraUpload();
        return;
      }
      finally
      {
        long duration = System.currentTimeMillis() - start;
        Log.i("Api", String.format("Exiting [void clearCameraUpload()], duration in ms: %d", duration));
      }
    }
    super.clearCameraUpload();
  }
  
  @Override
  public void clearRecently()
  {
    // The whole call, logging included, runs inside the task, so the logged duration covers only
    // the parent's work and not the time the task waited in the queue.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "")
    {
      @Override
      public void execute()
      {
        try
        {
          // The INFO check is made when the task runs, not when clearRecently was called.
          if (Log.isLoggable("Api", Log.INFO))
          {
            Log.i("Api", "Entering [void clearRecently()]");
            long start = System.currentTimeMillis();
            try
            {
              SdkApi_.super.clearRecently();
              return;
            }
            finally
            {
              long duration = System.currentTimeMillis() - start;
              Log.i("Api", String.format("Exiting [void clearRecently()], duration in ms: %d", duration));
            }
          }
          SdkApi_.super.clearRecently();
          return;
        }
        catch (Throwable e)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }
  
  @Override
  public FilesRequestBuilder files()
  {
    // Only enforces the background thread; building the request is not logged or timed.
    BackgroundExecutor.checkBgThread();
    return super.files();
  }
  
  @Override
  public FoldersRequestBuilder folders()
  {
    BackgroundExecutor.checkBgThread();
    return super.folders();
  }
  
  @Override
  public boolean hasActiveCameraUploadAndNoSimpleUpload()
  {
    BackgroundExecutor.checkBgThread();
    // A boxed Boolean is used so the Exiting line can show null when the parent throws before a
    // result is assigned.
    Boolean result = null;
    if (Log.isLoggable("Api", Log.INFO))
    {
      Log.i("Api", "Entering [boolean hasActiveCameraUploadAndNoSimpleUpload()]");
      long start = System.currentTimeMillis();
      try
      {
        result = super.hasActiveCameraUploadAndNoSimpleUpload();
        return result;
      }
      finally
      {
        long duration = System.currentTimeMillis() - start;
        Log.i("Api", String.format("Exiting [boolean hasActiveCameraUploadAndNoSimpleUpload() returning: %s], duration in ms: %d", result, duration));
      }
    }
    return super.hasActiveCameraUploadAndNoSimpleUpload();
  }
  
  @Override
  public void init()
  {
    // No thread check here, because initFields calls this on whichever thread first asks for the
    // instance, which may be the main thread.
    if (Log.isLoggable("Api", Log.INFO))
    {
      Log.i("Api", "Entering [void init()]");
      long start = System.currentTimeMillis();
      try
      {
        super.init();
        return;
      }
      finally
      {
        long duration = System.currentTimeMillis() - start;
        Log.i("Api", String.format("Exiting [void init()], duration in ms: %d", duration));
      }
    }
    super.init();
  }
  
  @Override
  public NotificationRequestBuilder notifications()
  {
    BackgroundExecutor.checkBgThread();
    return super.notifications();
  }
  
  @Override
  public void pauseCameraUpload()
  {
    if (Log.isLoggable("Api", Log.INFO))
    {
      Log.i("Api", "Entering [void pauseCameraUpload()]");
      long start = System.currentTimeMillis();
      try
      {
        super.pauseCameraUpload();
        return;
      }
      finally
      {
        long duration = System.currentTimeMillis() - start;
        Log.i("Api", String.format("Exiting [void pauseCameraUpload()], duration in ms: %d", duration));
      }
    }
    super.pauseCameraUpload();
  }
  
  @Override
  public void refreshUpload(final long localId)
  {
    if (Log.isLoggable("Api", Log.INFO))
    {
      Log.i("Api", String.format("Entering [void refreshUpload(localId = %s)]", localId));
      long start = System.currentTimeMillis();
      try
      {
        super.refreshUpload(localId);
        return;
      }
      finally
      {
        long duration = System.currentTimeMillis() - start;
        Log.i("Api", String.format("Exiting [void refreshUpload(long)], duration in ms: %d", duration));
      }
    }
    super.refreshUpload(localId);
  }
  
  @Override
  public void resumeCameraUpload()
  {
    if (Log.isLoggable("Api", Log.INFO))
    {
      Log.i("Api", "Entering [void resumeCameraUpload()]");
      long start = System.currentTimeMillis();
      try
      {
        super.resumeCameraUpload();
        return;
      }
      finally
      {
        long duration = System.currentTimeMillis() - start;
        Log.i("Api", String.format("Exiting [void resumeCameraUpload()], duration in ms: %d", duration));
      }
    }
    super.resumeCameraUpload();
  }
  
  @Override
  public SearchRequestBuilder search()
  {
    BackgroundExecutor.checkBgThread();
    return super.search();
  }
  
  @Override
  public void setAuthenticationToken(final String authToken)
  {
    BackgroundExecutor.checkBgThread();
    if (Log.isLoggable("Api", Log.INFO))
    {
      // Only whether a token is present is logged; its value appears as "***".
      Log.i("Api", String.format("Entering [void setAuthenticationToken(authToken = %s)]", authToken == null ? null : "***"));
      long start = System.currentTimeMillis();
      try
      {
        super.setAuthenticationToken(authToken);
        return;
      }
      finally
      {
        long duration = System.currentTimeMillis() - start;
        Log.i("Api", String.format("Exiting [void setAuthenticationToken(String)], duration in ms: %d", duration));
      }
    }
    super.setAuthenticationToken(authToken);
  }
  
  @Override
  public SettingsRequestBuilder settings()
  {
    BackgroundExecutor.checkBgThread();
    return super.settings();
  }
  
  @Override
  public void skipUpload(final UploadInfo uploadInfo)
  {
    // The task keeps the same UploadInfo reference, so the parent sees the object as it stands
    // when the task runs, including any changes made after skipUpload returned.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "")
    {
      @Override
      public void execute()
      {
        try
        {
          if (Log.isLoggable("Api", Log.INFO))
          {
            Log.i("Api", String.format("Entering [void skipUpload(uploadInfo = %s)]", uploadInfo));
            long start = System.currentTimeMillis();
            try
            {
              SdkApi_.super.skipUpload(uploadInfo);
              return;
            }
            finally
            {
              long duration = System.currentTimeMillis() - start;
              Log.i("Api", String.format("Exiting [void skipUpload(UploadInfo)], duration in ms: %d", duration));
            }
          }
          SdkApi_.super.skipUpload(uploadInfo);
          return;
        }
        catch (Throwable e)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }
  
  @Override
  public void update(final UploadInfo uploadInfo)
  {
    // The synchronous form: it must run on a background thread and blocks the caller, whereas
    // updateItem below queues the same kind of work and returns at once.
    BackgroundExecutor.checkBgThread();
    if (Log.isLoggable("Api", Log.INFO))
    {
      Log.i("Api", String.format("Entering [void update(uploadInfo = %s)]", uploadInfo));
      long start = System.currentTimeMillis();
      try
      {
        super.update(uploadInfo);
        return;
      }
      finally
      {
        long duration = System.currentTimeMillis() - start;
        Log.i("Api", String.format("Exiting [void update(UploadInfo)], duration in ms: %d", duration));
      }
    }
    super.update(uploadInfo);
  }
  
  @Override
  public void updateItem(final UploadInfo uploadInfo)
  {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "")
    {
      @Override
      public void execute()
      {
        try
        {
          if (Log.isLoggable("Api", Log.INFO))
          {
            Log.i("Api", String.format("Entering [void updateItem(uploadInfo = %s)]", uploadInfo));
            long start = System.currentTimeMillis();
            try
            {
              SdkApi_.super.updateItem(uploadInfo);
              return;
            }
            finally
            {
              long duration = System.currentTimeMillis() - start;
              Log.i("Api", String.format("Exiting [void updateItem(UploadInfo)], duration in ms: %d", duration));
            }
          }
          SdkApi_.super.updateItem(uploadInfo);
          return;
        }
        catch (Throwable e)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }
  
  @Override
  public void upload(final String filePath, final long size, final String parentFolderId, final String name, final Api.UploadType uploadType, final long mediaFileId, final Intent onClickIntent)
  {
    BackgroundExecutor.checkBgThread();
    if (Log.isLoggable("Api", Log.INFO))
    {
      // All seven arguments go into the log through their string forms, including the click
      // Intent.
      Log.i("Api", String.format("Entering [void upload(filePath = %s, size = %s, parentFolderId = %s, name = %s, uploadType = %s, mediaFileId = %s, onClickIntent = %s)]", filePath, size, parentFolderId, name, uploadType, mediaFileId, onClickIntent));
      long start = System.currentTimeMillis();
      try
      {
        super.upload(filePath, size, parentFolderId, name, uploadType, mediaFileId, onClickIntent);
        return;
      }
      finally
      {
        long duration = System.currentTimeMillis() - start;
        Log.i("Api", String.format("Exiting [void upload(String, long, String, String, UploadType, long, Intent)], duration in ms: %d", duration));
      }
    }
    super.upload(filePath, size, parentFolderId, name, uploadType, mediaFileId, onClickIntent);
  }
  
  @Override
  public void upload(Collection<Api.MediaInfo> files, String parentFolderId, Api.UploadType uploadType, Intent onClickIntent)
  {
    // This batch overload only enforces the background thread and skips the logging wrapper that
    // the single-file overload has.
    BackgroundExecutor.checkBgThread();
    super.upload(files, parentFolderId, uploadType, onClickIntent);
  }
  
  @Override
  public void uploadAsync(final Api.MediaInfo mediaInfo, final String parentFolderId, final Api.UploadType uploadType, final Intent onClickIntent)
  {
    // Returns before any upload starts, and its work is not logged here; a failure reaches only
    // the default uncaught-exception handler.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "")
    {
      @Override
      public void execute()
      {
        try
        {
          SdkApi_.super.uploadAsync(mediaInfo, parentFolderId, uploadType, onClickIntent);
          return;
        }
        catch (Throwable e)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }
  
  @Override
  public void uploadAsync(final Collection<Api.MediaInfo> files, final String parentFolderId, final Api.UploadType uploadType, final Intent onClickIntent)
  {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "")
    {
      @Override
      public void execute()
      {
        try
        {
          // The files collection is read when the task runs, so changes made to it after this call
          // returns are seen by the parent.
          SdkApi_.super.uploadAsync(files, parentFolderId, uploadType, onClickIntent);
          return;
        }
        catch (Throwable e)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }
  
  @Override
  public void uploadCamera(Collection<Api.MediaInfo> files, String parentFolderId, Intent onClickIntent)
  {
    BackgroundExecutor.checkBgThread();
    super.uploadCamera(files, parentFolderId, onClickIntent);
  }
  
  @Override
  public void uploadMediaStoreContentAsync(final Uri contentUri, final long parentId, final Intent intent)
  {
    // The content Uri, parent id and Intent are captured as final and passed through unchanged to
    // the parent on the worker thread.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "")
    {
      @Override
      public void execute()
      {
        try
        {
          SdkApi_.super.uploadMediaStoreContentAsync(contentUri, parentId, intent);
          return;
        }
        catch (Throwable e)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }
  
  @Override
  public void uploadRecursive(Api.MediaInfo[] files, String parentFolderId, Api.UploadType uploadType, Intent onClickIntent)
  {
    // Runs on the caller's background thread with no logging.
    BackgroundExecutor.checkBgThread();
    super.uploadRecursive(files, parentFolderId, uploadType, onClickIntent);
  }
  
  @Override
  public List<UploadInfo> uploads(EnumSet<UploadInfo.UploadStatus> statuses, Api.UploadType uploadType)
  {
    // No background-thread check, so this listing may be called from any thread; when logged, the
    // returned list is printed through its string form and shows null if the parent throws.
    List<UploadInfo> result = null;
    if (Log.isLoggable("Api", Log.INFO))
    {
      Log.i("Api", String.format("Entering [java.util.List<com.lanvilor.sdk.upload.UploadInfo> uploads(arg0 = %s, arg1 = %s)]", statuses, uploadType));
      long start = System.currentTimeMillis();
      try
      {
        result = super.uploads(statuses, uploadType);
        return result;
      }
      finally
      {
        long duration = System.currentTimeMillis() - start;
        Log.i("Api", String.format("Exiting [java.util.List<com.lanvilor.sdk.upload.UploadInfo> uploads(EnumSet<UploadStatus>, UploadType) returning: %s], duration in ms: %d", result, duration));
      }
    }
    return super.uploads(statuses, uploadType);
  }
  
  @Override
  public List<UploadInfo> uploadsActive()
  {
    // This method and the two listings after it only enforce the background thread, unlike
    // uploads, and return the parent's list without logging it.
    BackgroundExecutor.checkBgThread();
    return super.uploadsActive();
  }
  
  @Override
  public List<UploadInfo> uploadsCameraActive()
  {
    BackgroundExecutor.checkBgThread();
    return super.uploadsCameraActive();
  }
  
  @Override
  public List<UploadInfo> uploadsRecently()
  {
    BackgroundExecutor.checkBgThread();
    return super.uploadsRecently();
  }
  
  @Override
  public UserRequestBuilder user()
  {
    BackgroundExecutor.checkBgThread();
    return super.user();
  }
  
  @Override
  public UsersRequestBuilder users()
  {
    BackgroundExecutor.checkBgThread();
    return super.users();
  }
}
