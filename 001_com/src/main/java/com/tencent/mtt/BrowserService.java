/*
 * Android service in the main process that forwards start commands as app events and hands out a
 * binder chosen by the bind action. onCreate marks the process as main before super.onCreate.
 * onStart turns the foreground action into a startForeground call on SDK levels below 18 and emits
 * every other action as an event. onBind returns one of four binders, or null.
 */
package com.tencent.mtt;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tencent.common.manifest.EventEmiter;
import com.tencent.common.manifest.EventMessage;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.ThreadUtils;
import com.tencent.mtt.base.account.facade.IAccountService;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.browser.video.facade.VideoServiceBase;
import com.tencent.mtt.qbcontext.core.QBContext;

import java.text.SimpleDateFormat;

public class BrowserService extends Service {
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Binder returned for the video bind action; through getService it gives callers this service
     * instance.
     */
    public class ServiceBinder extends VideoServiceBase {

        @Override
        public Service getService() {
            return BrowserService.this;
        }
    }

    @Override
    public void onCreate() {
        LogUtils.d("BrowserService", "onCreate");
        ThreadUtils.setIsMainProcess(true);
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, startId);
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service to
        // deliver this start again.
        return START_NOT_STICKY;
    }

    @Override
    public void onStart(final Intent intent, int startId) {
        // A null intent is ignored.
        if (intent != null) {
            LogUtils.t("ZAYNOTIFY", "action :"+intent.getAction());
            String action = intent.getAction();
            LogUtils.d("BrowserService", "onStartCommand:" + action);
            if ("com.tencent.mtt.ACTION_FOREGROUND".equals(action)) {
                // The foreground request is acted on only below API 18, on a background thread,
                // with notification id 2222 and an empty Notification; from 18 up the action does
                // nothing.
                if (ScreenUtils.getSdkVersion() < 18)
                    BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
                        @Override
                        public void doRun() {
                            LogUtils.d("BrowserService", "BrowserService start foreground");
                            Notification notification = new Notification();
                            startForeground(2222, notification);
                        }
                    });
            } else {
                // The prefix is joined directly to the action, so a null action gives an event
                // name ending in "null".
                EventEmiter.getDefault().emit(new EventMessage("browser.browserservice.onstart" + action));
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        String action = intent.getAction();
        LogUtils.d("BrowserService", "onBind:" + action);
        if ("com.tencent.mtt.ACTION_GUID".equals(action)) {
            return new GuidBinder();
        } else if ("com.tencent.mtt.ACTION_VIDEO_BIND_SERVICE".equals(action)) {
            return new ServiceBinder();
        } else if ("com.tencent.mtt.ACTION_ACCOUNT".equals(action)) {
            return QBContext.getInstance().getService(IAccountService.class).getAccountServiceImpl();
        } else if ("com.tencent.mtt.ACTION_MESSAGE_CENTER".equals(action)) {
            return QBContext.getInstance().getService(IAccountService.class).getMsgCenterServiceImpl();
        }

        // Any other action returns null, which refuses the bind.
        return null;
    }

    @Override
    public void onDestroy() {
        LogUtils.d("BrowserService", "onDestroy");
        super.onDestroy();

        // Uses the same SDK check as onStart, so stopForeground runs only where foreground may
        // have been started.
        if (ScreenUtils.getSdkVersion() < 18)
            stopForeground(true);
    }
}
