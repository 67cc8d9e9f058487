/*
 * Binds to the video service as an SDK client and forwards play-switch and activation requests to
 * it. Binding is posted to an executor, so requests made before onServiceConnected are stored (the
 * latest video info and an activation flag) and replayed once the connection arrives. The class is
 * itself the binder client stub registered with the service, and the service calls deActivePlayer
 * to have players deactivated on the main thread. mAbnormalUnbindServices allows one bind attempt
 * at a time and is reset whenever the connection is lost or released.
 */
package com.tencent.mtt.video.internal.engine;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.IntentUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.ISdkVideoClient;
import com.tencent.mtt.video.export.ISdkVideoService;

public class VideoConcurrentMgr extends ISdkVideoClient.Stub
{
  private static final String ACTION = "com.tencent.mtt.video.ACTION_REGIST_SDK_CLIENT";
  private static VideoConcurrentMgr instance = null;
  ISdkVideoService mSdkVideoService = null;
  /**
   * True when no bind is in progress or held. bindServiceIfNeed clears it after posting a bind, so
   * calls made before the connection arrives do not bind again.
   */
  private boolean mAbnormalUnbindServices = true;
  /**
   * Main-thread handler that runs deActivePlayer's work off the binder thread.
   */
  Handler mHandler = new Handler(Looper.getMainLooper());
  private H5VideoInfo mPendingPlayVideoInfo;
  private boolean mReqActivePending;
  private ServiceConnection mVideoServiceConnection = new ServiceConnection()
  {
    public void onServiceDisconnected(ComponentName name)
    {
      VideoConcurrentMgr.this.mSdkVideoService = null;
      // Clearing the reference and restoring the flag lets the next request bind again.
      VideoConcurrentMgr.this.mAbnormalUnbindServices = true;
    }

    public void onServiceConnected(ComponentName name, IBinder service)
    {
      LogUtils.d("VideoConcurrentMgr", "onServiceConnected");
      VideoConcurrentMgr.this.mSdkVideoService = ISdkVideoService.Stub.asInterface(service);
      if (VideoConcurrentMgr.this.mSdkVideoService != null)
      {
        final ISdkVideoService finalService = VideoConcurrentMgr.this.mSdkVideoService;
        // Registration is a remote call, so it is sent from a background thread with this object
        // as the callback.
        BrowserExecutorSupplier.forBackgroundTasks().execute(new Runnable()
        {
          public void run()
          {
            try
            {
              finalService.registClient(VideoConcurrentMgr.this, 57);
            }
            catch (Throwable e)
            {
              e.printStackTrace();
            }
          }
        });
      }
      if (VideoConcurrentMgr.this.mSdkVideoService != null)
      {
        // Only the latest pending video info is kept; earlier requests made while unbound are
        // replaced, not queued.
        if (VideoConcurrentMgr.this.mPendingPlayVideoInfo != null)
        {
          VideoConcurrentMgr.this.switchServicePlay(VideoConcurrentMgr.this.mPendingPlayVideoInfo);
          VideoConcurrentMgr.this.mPendingPlayVideoInfo = null;
        }
        if (VideoConcurrentMgr.this.mReqActivePending)
        {
          // The flag is cleared before the call. With the service now set, requestActive calls it
          // directly instead of setting the flag again.
          VideoConcurrentMgr.this.mReqActivePending = false;
          VideoConcurrentMgr.this.requestActive();
        }
      }
    }
  };

  private VideoConcurrentMgr()
  {
  }

  public static VideoConcurrentMgr getIntance()
  {
    if (instance == null)
      instance = new VideoConcurrentMgr();
    return instance;
  }

  public void switchServicePlay(H5VideoInfo info)
  {
    bindServiceIfNeed();
    // Right after the first bind the service is still null, because binding runs later on the
    // executor, so the info is kept for onServiceConnected.
    if (this.mSdkVideoService != null)
      try
      {
        this.mSdkVideoService.switchServicePlay(info);
      }
      catch (Throwable e)
      {
        e.printStackTrace();
      }
    else
      this.mPendingPlayVideoInfo = info;
  }

  void unbindService()
  {
    if (this.mSdkVideoService != null)
    {
      // The reference is copied before the field is cleared, because unregistering and unbinding
      // run later on a background thread; failures there are ignored.
      final ISdkVideoService service = this.mSdkVideoService;
      BrowserExecutorSupplier.forBackgroundTasks().execute(new Runnable()
      {
        public void run()
        {
          try
          {
            service.unRegistClient();
            VideoManager.getInstance().getApplicationContext().unbindService(VideoConcurrentMgr.this.mVideoServiceConnection);
          }
          catch (Throwable e)
          {
          }
        }
      });
      this.mSdkVideoService = null;
      this.mAbnormalUnbindServices = true;
    }
  }

  public void requestActive()
  {
    bindServiceIfNeed();
    if (this.mSdkVideoService != null)
      try
      {
        this.mSdkVideoService.requestActive();
      }
      catch (Throwable e)
      {
        e.printStackTrace();
      }
    else
      this.mReqActivePending = true;
  }

  private void bindServiceIfNeed()
  {
    if (this.mSdkVideoService == null)
      if (this.mAbnormalUnbindServices)
        try
        {
          // A TMS host binds to an action prefixed with its own package, inside its own package.
          // Otherwise the fixed action is used and IntentUtils fills in the target package.
          boolean isTms = VideoManager.getInstance().isTmsVideoHost();
          String packageName = VideoManager.getInstance().getApplicationContext().getPackageName();
          Intent intent;
          if (isTms)
          {
            intent = new Intent(packageName + ".action.video.ACTION_REGIST_SDK_CLIENT");
            intent.setPackage(packageName);
          }
          else
          {
            intent = new Intent("com.tencent.mtt.video.ACTION_REGIST_SDK_CLIENT");
            IntentUtils.fillPackageName(intent);
          }
          Uri uri = Uri.parse("x5sdkvideo://" + packageName + "/" + hashCode());
          intent.setData(uri);
          final Intent finalIntent = intent;
          VideoAsyncExecutor.getIntance().postRunnale(new Runnable()
          {
            public void run()
            {
              // Flag 1 is Context.BIND_AUTO_CREATE, so the service is created if it is not
              // running.
              VideoManager.getInstance().getApplicationContext().bindService(finalIntent, VideoConcurrentMgr.this.mVideoServiceConnection, 1);
            }
          });
          // Reached only if building and posting the bind did not throw. On a throw the flag stays
          // true and the next request tries again.
          this.mAbnormalUnbindServices = false;
        }
        catch (Throwable e)
        {
          e.printStackTrace();
        }
  }

  public void deActivePlayer()
    throws RemoteException
  {
    // Called by the service through the binder. The deactivation runs on the main thread and
    // passes null to deActivePlayers.
    this.mHandler.post(new Runnable()
    {
      public void run()
      {
        VideoManager.getInstance().deActivePlayers(null);
      }
    });
  }

  public void deActive()
  {
    // Unbinds only when a service reference is held; otherwise nothing happens.
    unbindService();
  }
}
