/*
 * Runs H5 video playback as an Android service that in-process code and SDK clients bind to.
 * onBind returns a LocalBinder for local callers, or for SDK clients an SdkServiceBinder keyed by
 * the token in the intent data; that binder forwards registration, activation and playback to
 * SdkClientRegistry. The registry reports its client count back through onClientCountChanged, and
 * the service stops itself once no client is registered and no player is active. Start intents
 * carrying a video go through handleVideoInfo, and onDestroy ends the whole process.
 */
package com.tencent.mtt.browser.video.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.Process;
import android.os.RemoteException;
import android.text.TextUtils;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.utils.ActivityUtils;
import com.tencent.mtt.browser.engine.AppBroadcastReceiver;
import com.tencent.mtt.browser.video.VideoHistoryManager;
import com.tencent.mtt.browser.video.engine.H5VideoPlayerManager;
import com.tencent.mtt.browser.video.engine.VideoNotificationController;
import com.tencent.mtt.external.cooperate.facade.ICooperateService;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.ISdkVideoClient;
import com.tencent.mtt.video.export.ISdkVideoService;

public class H5VideoService
        extends Service
        implements ClientCountListener
{
    Handler handler = new Handler();
    AppBroadcastReceiver receiver;
    /**
     * Holds the last count reported by the registry; handleVideoInfo reads it to decide whether to
     * stop when no video manager exists.
     */
    private int clientCount;
    private boolean initialized = false;

    public void onCreate()
    {
        super.onCreate();
        H5VideoPlayerManager.useSecondaryEngine = true;
        // From here on, each registry add or remove reaches onClientCountChanged, which may stop
        // this service.
        SdkClientRegistry.getInstance().setListener(this);
    }

    public void initIfNeeded()
    {
        if (this.initialized) {
            return;
        }
        this.initialized = true;
        LogUtils.d("H5VideoService", "initIfNeed");
        QBContext.getInstance().getService(ICooperateService.class).init();
    }

    public void onDestroy()
    {
        LogUtils.d("H5VideoService", "onDestroy");
        super.onDestroy();
        stopForeground(true);
        if (this.receiver != null) {
            unregisterReceiver(this.receiver.getSystemReceiver());
        }
        // The service ends its own process, so any other state held in that process goes with it.
        Process.killProcess(Process.myPid());
    }

    public IBinder onBind(Intent intent)
    {
        String action = null;
        ActivityUtils.checkIntent(intent);
        if (intent != null)
        {
            action = intent.getAction();
            LogUtils.d("H5VideoService", "onBind. action:" + action);
        }
        // An SDK bind needs a non-empty token in the intent data; without one it falls through
        // and, since the action cannot also match below, gets a null binder.
        if (TextUtils.equals(action, "com.tencent.mtt.video.ACTION_REGIST_SDK_CLIENT"))
        {
            String tokenId = getIntentDataString(intent);
            if (!TextUtils.isEmpty(tokenId))
            {
                LogUtils.d("H5VideoService", "construct SdkServiceBinder");
                return new SdkServiceBinder(tokenId);
            }
        }
        IBinder binder = null;
        if ("com.tencent.mtt.ACTION_VIDEO_BIND_SERVICE".equals(action)) {
            binder = new LocalBinder();
        }
        return binder;
    }

    /**
     * Builds the text by string concatenation, so an intent without data gives the text "null",
     * which onBind accepts as a non-empty token; only a null intent returns null.
     */
    String getIntentDataString(Intent intent)
    {
        if (intent != null) {
            return "" + intent.getData();
        }
        return null;
    }

    public boolean onUnbind(Intent intent)
    {
        ActivityUtils.checkIntent(intent);
        LogUtils.d("H5VideoService", "onUnbind:");
        // The token comes from the unbinding intent, so it must equal the one the binder was built
        // with for the client to be removed.
        String tokenId = getIntentDataString(intent);
        SdkClientRegistry.getInstance().unregisterClient(tokenId);
        return super.onUnbind(intent);
    }

    public int onStartCommand(Intent intent, int flags, int startId)
    {
        ActivityUtils.checkIntent(intent);
        onStart(intent, startId);
        // 2 is Service.START_NOT_STICKY, so the system does not restart the service on its own
        // after killing it.
        return 2;
    }

    public void onStart(Intent intent, int startId)
    {
        if (intent == null) {
            return;
        }
        LogUtils.d("H5VideoService", "onStartCommand intent = " + intent.getAction());
        if ("com.tencent.mtt.ACTION_CLICK_VIDEO_NOTIFICATION".equals(intent.getAction())) {
            VideoNotificationController.getInstance().onNotificationClicked();
        }
        handleVideoInfo(intent);
    }

    protected void handleVideoInfo(Intent intent)
    {
        H5VideoInfo videoInfo = null;
        Bundle extras = intent.getExtras();
        // Only a video_info extra that unparcels as an H5VideoInfo counts; anything else leaves
        // videoInfo null, and nothing happens.
        if ((intent.hasExtra("video_info")) && (extras != null))
        {
            Parcelable parcelable = extras.getParcelable("video_info");
            if ((parcelable instanceof H5VideoInfo)) {
                videoInfo = (H5VideoInfo) parcelable;
            }
        }
        if (videoInfo != null) {
            // With a video manager present, the video plays after one-time init. Without one, the
            // service stops only when no SDK client is registered: clientCount 0 stops it, while
            // clientCount 2 keeps it alive.
            if (H5VideoPlayerManager.getInstance().getVideoManager() != null)
            {
                initIfNeeded();
                VideoHistoryManager.getInstance().playVideo(videoInfo);
            }
            else if (this.clientCount <= 0)
            {
                stopSelf();
            }
        }
    }

    @Override
    public void onClientCountChanged(int count)
    {
        // If no manager instance exists yet, this counts as having no player rather than creating
        // one.
        boolean hasManager = H5VideoPlayerManager.hasInstance();
        boolean hasPlayer;
        if (hasManager)
        {
            int activeCount = H5VideoPlayerManager.getInstance().getActivePlayerCount();
            if (activeCount > 0) {
                hasPlayer = true;
            } else {
                hasPlayer = false;
            }
        }
        else
        {
            hasPlayer = false;
        }
        LogUtils.d("H5VideoService", "hasPlayer = " + hasPlayer + ", clientCount = " + count);
        // The count is stored before the stop check so handleVideoInfo sees the latest value. With
        // count 0, an active player count of 1 keeps the service running, while having no manager
        // stops it.
        this.clientCount = count;
        if ((count <= 0) && (!hasPlayer)) {
            stopSelf();
        }
    }

    public class LocalBinder
            extends Binder
    {
        public H5VideoService getService()
        {
            return H5VideoService.this;
        }
    }

    /**
     * One binder exists per SDK bind, fixed to that bind's token; each call posts work to
     * SdkClientRegistry, which applies it on the main looper.
     */
    public class SdkServiceBinder
            extends ISdkVideoService.Stub
    {
        SdkClientRegistry manager = null;
        String tokenId;

        public SdkServiceBinder(String tokenId)
        {
            this.manager = SdkClientRegistry.getInstance();
            this.tokenId = tokenId;
        }

        public void registClient(ISdkVideoClient client, int version)
                throws RemoteException
        {
            LogUtils.d("H5VideoService", "registClient : " + this.tokenId);
            // Registration is keyed by this binder's token, and the registry ignores a second
            // registration for the same token.
            this.manager.registerClient(client, this.tokenId);
        }

        public void requestActive()
                throws RemoteException
        {
            this.manager.deactivateOtherClients(this.tokenId);
        }

        public void switchServicePlay(H5VideoInfo videoInfo)
                throws RemoteException
        {
            if (H5VideoPlayerManager.getInstance().getVideoManager() != null)
            {
                H5VideoService.this.initIfNeeded();
                this.manager.dispatchVideoInfo(videoInfo);
            }
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            boolean handled = false;
            try
            {
                // Any exception while dispatching a call is printed and swallowed, and the
                // transaction then reports false.
                handled = super.onTransact(code, data, reply, flags);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return handled;
        }

        public void unRegistClient()
                throws RemoteException
        {
            LogUtils.d("H5VideoService", "unRegistClient " + this.tokenId);
            this.manager.unregisterClient(this.tokenId);
        }
    }
}
