/*
 * Keeps a background Android service holding a long-lived push connection to a rotating list of
 * servers, sends periodic heartbeats armed through AlarmManager, and hands raw push data to a
 * dispatcher callback bound from another process. Almost all connection work runs on one
 * HandlerThread: onStart, the binder, screen broadcasts and connection errors post message codes
 * to ServiceHandler, which calls doHeartbeat, connect, doPush, sendFeedback and the other workers
 * one at a time. Each request is a JCE struct wrapped in a Command whose body is TEA-encoded with
 * teaKey and framed with a two-byte length by encodeStruct. When every server has been tried
 * without an open socket, the same bytes go out as an HTTP POST. Heartbeat times, cookie, QUA
 * strings and the "12" version marker persist in the shared "push_settings" preferences.
 */
package com.tencent.mtt.browser.push.service;

import MTT.AndroidDeviceToken;
import MTT.AppMsg;
import MTT.Command;
import MTT.FeedBackData;
import MTT.MsgFeedBackInfo;
import MTT.NotifyReportInfo;
import MTT.PushAckReq;
import MTT.PushData;
import MTT.PushReq;
import MTT.SocketReportReq;
import MTT.TipsMsg;
import MTT.UserInfoReportReq;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import com.taf.JceStruct;
import com.taf.JceUtil;
import com.tencent.common.http.Apn;
import com.tencent.common.http.MttRequestBase;
import com.tencent.common.http.MttResponse;
import com.tencent.common.task.TaskCallback;
import com.tencent.common.task.TaskScheduler;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.ByteUtils;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.TEACoding;
import com.tencent.common.utils.ThreadUtils;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.account.facade.IAccountService;
import com.tencent.mtt.base.connection.ConnectionConfig;
import com.tencent.mtt.base.connection.ConnectionResponse;
import com.tencent.mtt.base.connection.PushCallback;
import com.tencent.mtt.base.connection.PushConnection;
import com.tencent.mtt.base.connection.PushErrorListener;
import com.tencent.mtt.base.connection.PushPacket;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.task.NetworkTask;
import com.tencent.mtt.base.task.PictureTask;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.base.utils.UrlDataLoader;
import com.tencent.mtt.base.wup.GuidManager;
import com.tencent.mtt.browser.memstat.facade.IMemoryUsageStatService;
import com.tencent.mtt.browser.push.RawPushData;
import com.tencent.mtt.browser.push.external.core.ExternalPushManager;
import com.tencent.mtt.browser.push.ui.PushAuthorizeAppCache;
import com.tencent.mtt.browser.share.facade.IShare;
import com.tencent.mtt.businesscenter.facade.IConfigService;
import com.tencent.mtt.businesscenter.facade.IHostService;
import com.tencent.mtt.external.cooperate.facade.ICooperateService;
import com.tencent.mtt.log.access.Logs;
import com.tencent.mtt.multiproc.QBSharedPreferences;
import com.tencent.mtt.operation.stat.OperationStatManager;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.remoteexception.RemoteServiceExceptionHook;
import com.tencent.mtt.sdk.BrowserSdkService;
import com.tencent.mtt.settings.MultiProcessSettingManager;
import com.tencent.mtt.settings.PublicSettingManager2;
import com.tencent.mtt.settings.ServiceSettings;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Also implements ServiceLoginListener, so once GuidProvider has produced a GUID it calls
 * onServiceLoginEnd, which reloads the GUID and queues a heartbeat.
 */
public class PushRemoteServiceBase extends Service implements ServiceLoginListener {
    private static final String TAG = "PushRemoteService";

    /**
     * Intent actions that onStart switches on. ACTION_HEARTBEAT is the action of the alarm
     * PendingIntent; the three extras after it carry the alarm delay, the expected wall-clock
     * trigger time and whether the SDK armed the alarm.
     */
    private static final String ACTION_NETWORKCHG = "com.tencent.mtt.service.ACTION_NETWORKCHG";
    private static final String ACTION_PUSH_ACTIVATED_BY_SDK = "com.tencent.mtt.service.ACTION_PUSH_ACTIVATED_BY_SDK";
    private static final String ACTION_PUSH_ACTIVATED_BY_DAEMON = "com.tencent.mtt.service.ACTION_PUSH_ACTIVATED_BY_DAEMON";
    private static final String ACTION_EXIT_PUSH_SERVICE = "com.tencent.mtt.service.ACTION_EXIT_PUSH_SERVICE";
    private static final String ACTION_HEARTBEAT = "com.tencent.mtt.service.ACTION_HEARTBEAT";
    private static final String HEARTBEAT_DELAY = "com.tencent.mtt.hb_delay";
    private static final String HEARTBEAT_EXPECTTIME = "com.tencent.mtt.hb_expect_time";
    private static final String SP_HEARTBEAR_NEXT_BEATTIME = "pref_hb";
    private static final String HEARTBEAR_ACTIVATED_BY_SDK = "com.tencent.mtt.activatedBySDK";
    private static final String ACTION_DEFAULT = "com.tencent.mtt.service.ACTION_DEFAULT";

    /**
     * NOTIFY_RESPONSE_RECEIVED_DELAY and SHORT_HEARTBEAT_ACK_TIMEOUT are in milliseconds.
     * HEARTBEAT_DEFAULT_INTERVAL is in seconds and becomes 270000 ms in scheduleNextHeartbeat.
     * HEARTBEAT_TOO_QUICK_TIME is the minimum gap in ms between two heartbeats that go on to do
     * network work.
     */
    private static final long NOTIFY_RESPONSE_RECEIVED_DELAY = 10 * 1000;
    private static final long SHORT_HEARTBEAT_ACK_TIMEOUT = 45 * 1000;
    private static final long HEARTBEAT_DEFAULT_INTERVAL = 270;
    private static final long HEARTBEAT_TOO_QUICK_TIME = 30 * 1000;

    /**
     * Message codes handled by ServiceHandler. Codes without a case reach handleOtherMessage,
     * which a subclass may override.
     */
    private static final int MSG_PUSH = 1;
    private static final int MSG_HEARTBEAT = 2;
    private static final int MSG_PUSHDATA = 3;
    private static final int MSG_CHECKCONNECTION = 4;
    private static final int MSG_SEND_BACK = 5;
    private static final int MSG_STOP_SERVICE = 6;
    private static final int MSG_RECONNECT = 7;
    private static final int MSG_CHECK_CONN = 8;
    private static final int MSG_HANDLE_RESEND_NOTIFICATION = 10;
    private static final int MSG_HEARTBEAT_WITH_GUID = 11;
    private static final int MSG_SYNC_CONNTYPE = 12;
    private static final int MSG_HANDLE_CACHED_MSG = 13;
    private static final int MSG_DIRECT_URL_REPORT = 14;
    private static final int MSG_HEARTBEAT_WITH_GUID_ACTIVATED_BY_DAEMON = 15;
    private static final int MSG_FLUSH_HEADSUP = 16;
    private static final int MSG_EXIT_PUSH_SERVICE = 22;
    private static final int MSG_CHECK_CACHED_MSG = 23;
    private static final int MSG_REPORT_MI_REGID = 24;

    /**
     * Share the handler's message code space with the MSG_ constants. CMD_DOWN_SPLASH runs
     * handleCachedMsg. CMD_SCREEN_ON and CMD_SCREEN_OFF have no case here and fall through to
     * handleOtherMessage.
     */
    private static final int CMD_DOWN_SPLASH = 19;
    private static final int CMD_SCREEN_ON = 20;
    private static final int CMD_SCREEN_OFF = 21;


    // TEA key placeholder (16 bytes); the real key must be supplied
    static final byte[] teaKey = new byte[16];

    /**
     * Sequence stamped on each Command by createCommand. It is static and byte sized: after 127
     * the increment yields -128, which createCommand resets to 0.
     */
    private static byte requestSeq = 1;
    static final String PUSH_SP_NAME = "push_settings";
    /**
     * Opened once at class load on the application context. prefsEditor is a single editor shared
     * by every writer in this class, and each write ends in apply().
     */
    static SharedPreferences prefs = QBSharedPreferences.getDirectSharedPreferences(ContextHolder.getAppContext(), PUSH_SP_NAME, Context.MODE_PRIVATE);
    static SharedPreferences.Editor prefsEditor = prefs.edit();

    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null before the service is
     * created and after it is destroyed.
     */
    private static PushRemoteServiceBase instance;
    public static PushRemoteServiceBase getInstance(){
        return instance;
    }

    /**
     * Last browser state included in a request, with its time. Both are written only when
     * IHostService reports a beta build, by sendBrowserState and buildPushReq.
     */
    public  static long betaStateTime = 0;
    public  static int betaState = -1;

    public static void scheduleHeartbeat(Context context, long delay) {
        scheduleHeartbeat(context, delay, false);
    }

    /**
     * Arms the wake-up alarm that restarts this service with ACTION_HEARTBEAT. Request code 0 and
     * FLAG_CANCEL_CURRENT replace any earlier heartbeat PendingIntent, so at most one heartbeat
     * alarm stays pending. doExitService relies on this match to cancel it.
     */
    public static void scheduleHeartbeat(Context context, long delay, boolean isHeartbeatActivatedBySDK) {
        Intent intent = new Intent(context, PushRemoteService.class);
        intent.setAction(ACTION_HEARTBEAT);
        intent.putExtra(HEARTBEAR_ACTIVATED_BY_SDK, isHeartbeatActivatedBySDK);

        // The alarm runs on the wall clock. For example, delay 270000 at time T gives a trigger at
        // T+270000, and saveHeartbeatTime stores that value for startHeartbeat and checkAutoStart.
        long triggerAtTime = System.currentTimeMillis() + delay;
        intent.putExtra(HEARTBEAT_DELAY, delay);
        intent.putExtra(HEARTBEAT_EXPECTTIME, triggerAtTime);
        LogUtils.d(TAG, ">>>>>>>>>>>>triggerAtTime<<<<<<<<<<<<<<<<<" + triggerAtTime + "ms");
        LogUtils.d(TAG, "scheduleNextHeartBeat().activatedBySDK:" + isHeartbeatActivatedBySDK);
        PendingIntent operation = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        try{
            // API 23 and above use an exact alarm that may fire in Doze idle. API 19 to 22 use
            // setWindow with a zero-length window, because set() is inexact from 19 onward. Older
            // releases use plain set(). Errors are only printed, and the trigger time is saved
            // either way.
            if (ScreenUtils.getSdkVersion() >= 23) {
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtTime, operation);
            } else if(ScreenUtils.getSdkVersion() >= 19){
                am.setWindow(AlarmManager.RTC_WAKEUP, triggerAtTime, 0 , operation);
            } else {
                am.set(AlarmManager.RTC_WAKEUP, triggerAtTime, operation);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        LogUtils.d(TAG, "reschedule heartbeat in " + (delay / 1000) + "sec.");
        saveHeartbeatTime(context, triggerAtTime);
    }

    private static void saveHeartbeatTime(Context context, long triggerAtTime) {
        try{
            prefsEditor.putLong(SP_HEARTBEAR_NEXT_BEATTIME, triggerAtTime).apply();
        }catch(Throwable tr){
        }
    }

    /**
     * Returns 0 when no heartbeat was ever scheduled. checkAutoStart treats 0 as no earlier
     * schedule.
     */
    public static long getHeartbeatTime(Context context) {
        return prefs.getLong(SP_HEARTBEAR_NEXT_BEATTIME, 0);
    }

    /**
     * The first call stores the current time under pref_first_time and returns false. Later calls
     * return true once more than 14 days have passed, which is 1209600000 ms. The L suffix keeps
     * the product in long arithmetic.
     */
    public static boolean isFirstTimeExpired(Context context) {
        boolean ret = false;
        final String SP_KEY_SVC_CREATE_DATE = "pref_first_time";
        final int EXPIRE_TIME_DAY = 14;
        long saveDate = prefs.getLong(SP_KEY_SVC_CREATE_DATE, 0);
        long now = System.currentTimeMillis();
        if (saveDate == 0) {
            try{
                prefsEditor.putLong(SP_KEY_SVC_CREATE_DATE, now).apply();
            }catch(Throwable t){
            }
        } else if (now - saveDate > EXPIRE_TIME_DAY * 86400000L) {
            ret = true;
        }

        return ret;

    }


    /**
     * Null until loaded lazily by getGuid from GuidProvider. It is also replaced by the binder's
     * setGuid, by ACTION_DEFAULT and by onServiceLoginEnd. A null or all-zero value counts as
     * having no GUID, and connect does nothing while that holds.
     */
    byte[] guid = null;
    /**
     * Server-issued cookie cached in memory. It is persisted as an encoded string under
     * pref_cookie and reloaded on demand by getCookie.
     */
    private byte[] cookie = null;
    /**
     * Heartbeat period in seconds. setHeartbeatInterval changes it, and connect, onNetworkChanged
     * and doHeartbeat without a network put it back to 270.
     */
    private int heartbeatInterval = (int) HEARTBEAT_DEFAULT_INTERVAL;
    PushConnection connection = null;
    /**
     * True after a socket open succeeds in connect. resetServers clears it at each heartbeat. If
     * the server list runs out while it is still false, connect falls back to sending the push
     * request over HTTP.
     */
    private boolean connected;
    /**
     * Network type at the time the socket opened. connect and onNetworkChanged compare it with the
     * current type and reopen when it differs.
     */
    private int connectedNetworkType;
    private PushErrorListener errorListener = null;
    private Looper looper = null;
    ServiceHandler handler = null;
    /**
     * Request type of the last PushReq built by wrapPushReq. requestPush reuses it.
     */
    private byte lastReqType;
    /**
     * Set true when an HTTP response is processed and false when a socket opens. sendFeedback
     * picks its transport from it.
     */
    private boolean useHttp;

    /**
     * mIsFirstStartIntent stays true until the first onStart with an intent completes; an SDK
     * activation acts only on that first intent. mIsShortHeartBeatRspPending is set when a state
     * packet goes out and cleared by a response or a new open. mKilledTime holds seconds of
     * downtime, and mMinuteOfWakeTime holds minutes since midnight at wake.
     */
    private boolean mIsFirstStartIntent = true;
    private boolean mIsShortHeartBeatRspPending = false;
    private long mKilledTime = 0L;
    private int mMinuteOfWakeTime = 0;
    private boolean stat = false;

    /**
     * Registered on the application context by registerScreenEventReceiver, which runs one second
     * after onCreate.
     */
    ScreenStateReceiver screenReceiver = new ScreenStateReceiver();

    /**
     * 0 when idle. startHeartbeat(0), the SDK path, sets it to 1. The next onResponseReceived
     * moves it to 2 and schedules an exit 10 seconds later, so an SDK-started service handles one
     * response and then shuts down.
     */
    private int heartBenchReceiverNodeState = 0;



    /**
     * Binder calls arrive on binder threads. Calls that touch the connection only post handler
     * messages, so that work runs on the service thread; cache, notification and reporting calls
     * run directly on the binder thread.
     */
    class ServiceBinder extends PushRemoteStub.Stub {

        @Override
        public boolean setGuid(byte[] newGuid) throws RemoteException {
            // 新guid跟旧guid不一样的时候需要通知service
            if (!Arrays.equals(guid, newGuid)) {
                GuidManager.getInstance().setGuid(newGuid);
                guid = newGuid;
                handler.obtainMessage(MSG_RECONNECT, 99, 0).sendToTarget();
                return true;
            }
            return false;
        }

        /**
         * arg1 0 asks for the short QUA form, and arg2 4 becomes the request type.
         */
        @Override
        public void requestPushData() throws RemoteException {
            // Do a push
            handler.obtainMessage(MSG_PUSHDATA, 0,
                    4).sendToTarget();
        }

        @Override
        public void checkConnection() throws RemoteException {
            // doCheckConnection
            handler.sendEmptyMessage(MSG_CHECKCONNECTION);
        }

        @Override
        public void addFeedback(int appid, int msgid, byte result)
                throws RemoteException {
            PushRemoteServiceBase.this.addFeedback(appid, msgid, result);
        }

        @Override
        public void setServers(List<String> servers) throws RemoteException {
            serverList.setServers(servers);
        }

        @Override
        public void setBrowserState(int state, boolean isForcible)
                throws RemoteException {
            // The change test uses the caller's value before remapping. A non-forcible 0 becomes
            // 3, and a non-forcible 2 is replaced by the dispatcher's own state when one is set.
            // For example, a non-forcible 0 while the stored state is 2 stores 3, clears stopped
            // and queues a heartbeat. A resulting 2 queues MSG_CHECK_CONN instead.
            if (browserState != state) {
                if (!isForcible) {
                    if (state == 0) {
                        state = 3;
                    } else if (state == 2 &&
                            dispatcher != null) {
                        try {
                            state = dispatcher.getState();
                        } catch (Exception e) {
                        }
                    }
                }

                browserState = state;
                LogUtils.d(TAG, "setBrowserState => " + browserState);
                if (browserState == 3 ||
                        browserState == 0) {
                    stopped = false;
                    handler.obtainMessage(MSG_HEARTBEAT).sendToTarget();
                } else if (browserState == 2) {
                    handler.sendEmptyMessage(MSG_CHECK_CONN);
                }
            }
        }

        @Override
        public void setDispatcher(IPushMsgCallback pushDispatcher)
                throws RemoteException {
            PushRemoteServiceBase.this.setDispatcher(pushDispatcher);
        }

        @Override
        public RawPushData getCachedMsg(int appId) throws RemoteException {
            return PushCacheManager.getInstance().getCached(appId);
        }

        @Override
        public RawPushData peekCachedMsg(int appId) throws RemoteException {
            return PushCacheManager.getInstance().peekCached(appId);
        }


        @Override
        public List<RawPushData> getCachedMsgList(int appId)
                throws RemoteException {
            return PushCacheManager.getInstance().removeAndGetCachedMessages(appId);
        }

        /**
         * -1 is ignored. Any other id drops every cached message for app id 4 and passes the id to
         * IShare when that service is registered.
         */
        @Override
        public void clearCachePageNotifyMsg(int msgId) throws RemoteException {
            if (msgId != -1) {
                PushCacheManager.getInstance().removeAndGetCachedMessages(4);

                if (QBContext.getInstance().getService(IShare.class) != null) {
                    QBContext.getInstance().getService(IShare.class).clearCachePageNotifyMsg(msgId);
                }
            }
        }

        @Override
        public void reportEvent(int pushType, int pushID, int channel, int phoneType, int error, byte result, String isp) {
            PushEventReporter2.getInstance().statPushMsg(pushType,  pushID,  channel,  phoneType,  error,  result, isp);
        }

        @Override
        public void removeCachedMsg(int appId)
                throws RemoteException {
            // Removes the cached message and also cancels the app's shown notification, passing -1
            // as the message id.
            PushCacheManager.getInstance().removeCachedMessage(appId);
            AppPushManager.getInstance(PushRemoteServiceBase.this).cancelMsg(appId, -1);
        }

        @Override
        public void addFeedbacks(int[] appIds, int[] msgIds, byte[] results) throws RemoteException {
            PushRemoteServiceBase.this.addFeedbacks(appIds, msgIds, results);
        }

        /**
         * Returns true because it only queues the work. The URL travels in the message Bundle, and
         * the handler sends it only when the socket is already connected.
         */
        @Override
        public boolean reportDirectUrl(String directUrl) throws RemoteException {
            Message msg = handler.obtainMessage(MSG_DIRECT_URL_REPORT);
            msg.getData().putString("direct_url", directUrl);
            msg.sendToTarget();
            return true;
        }

        @Override
        public boolean flushLogs(String param) throws RemoteException {
            Logs.writeAllBufferedLog2File();
            return true;
        }

        @Override
        public void clearHeadsupNotification(int appid, int msgId) throws RemoteException {
            HeadsupManager.getInstance().clearNotification(appid, msgId);
        }

        @Override
        public void cancelForegroundNotification() throws RemoteException {//封装stopForeground方法在服务进程
            LogUtils.d(TAG, "doCancelNotificationUnbindWithPushRemoteService.");
            PushRemoteServiceBase.this.stopForeground(true);
        }

        @Override
        public Bundle getScreenStateBundle() throws RemoteException {
            // Returns the live bundle, holding ScreenOnTime and ScreenOffTime in wall-clock
            // milliseconds as written by ScreenStateReceiver and onCreate.
            return screenStateBundle;
        }



        @Override
        public void showNotificationWithIcon(int placeId, int notifyId, boolean localNotification, int pushType, String iconURL,
                                             String contentTitle, String contentText, String tickerText, String jumpurl) {
            PushRemoteServiceBase.this.showNotificationWithIcon(placeId, notifyId, localNotification, pushType, iconURL,
                    contentTitle, contentText, tickerText, jumpurl);
        }

        @Override
        public void cancelNotification(int placeId, int notifyId) {
            PushRemoteServiceBase.this.cancelNotification(placeId, notifyId);
        }

        @Override
        public boolean isBrowserActive(){
            return PushRemoteServiceBase.this.isBrowserActive();
        }

    }

    Bundle screenStateBundle = new Bundle();

    /**
     * Logs one PushEventReporter record for each finished packet tagged type 0 (state) or 1 (push
     * request). Feedback (2), URL report (3) and registration report (-1) packets are skipped by
     * isValidType. The subtype is the milliseconds since sendPacket stamped the tag.
     */
    class ConnectionCallback implements PushCallback {
        @Override
        public void onSuccess(final PushPacket packet) {
            if (packet == null || packet.getTag() == null) {
                return;
            }

            ConnectionTag tag = (ConnectionTag) packet.getTag();
            if (!isValidType(tag.type)) {
                return;
            }

            PushEventReporter.startNewRecord();
            PushEventReporter.setTime(tag.timeMillis);
            PushEventReporter.setPushId(PushEventReporter.resolveHostAddress(connection.getHost()));
            PushEventReporter.setToken(String.valueOf(connection.getPort()));
            PushEventReporter.setType(4);
            PushEventReporter.setChannel(Apn.getApnName(Apn.getApnTypeS()));
            PushEventReporter.setSuccess(connection.useIpList);
            PushEventReporter.setCount(connection.connType);
            PushEventReporter.setSubType((int) (System.currentTimeMillis() - tag.timeMillis));
            PushEventReporter.setErrorCode(0);
        }

        /**
         * Same record as onSuccess, plus an error code from classifyError and the exception
         * message.
         */
        @Override
        public void onFailure(final PushPacket packet, final Exception ex) {
            if (packet == null || packet.getTag() == null) {
                return;
            }

            ConnectionTag tag = (ConnectionTag) packet.getTag();
            if (!isValidType(tag.type)) {
                return;
            }

            PushEventReporter.startNewRecord();
            PushEventReporter.setTime(tag.timeMillis);
            PushEventReporter.setPushId(PushEventReporter.resolveHostAddress(connection.getHost()));
            PushEventReporter.setToken(String.valueOf(connection.getPort()));
            PushEventReporter.setType(4);
            PushEventReporter.setChannel(Apn.getApnName(Apn.getApnTypeS()));
            PushEventReporter.setSuccess(connection.useIpList);
            PushEventReporter.setCount(connection.connType);

            int errorCode = PushEventReporter.classifyError(ex);
            PushEventReporter.setMessage(ex);

            PushEventReporter.setSubType((int) (System.currentTimeMillis() - tag.timeMillis));
            PushEventReporter.setErrorCode(errorCode);
        }

        private boolean isValidType(int type) {
            return type == 1 || type == 0;
        }
    }

    /**
     * On a connection error, and only while a network is available, queues MSG_PUSH with request
     * type 3 one second later, which calls connect again. Without a network, recovery waits for a
     * network change or the next heartbeat alarm.
     */
    class ConnectionErrorListener implements PushErrorListener {

        @Override
        public void onError(Exception e) {
            LogUtils.d(TAG, "Connection closed on error, try to reconnect");
            if (Apn.isNetworkAvailable()) {
                Message message = handler.obtainMessage(MSG_PUSH,
                        3, 0);
                handler.sendMessageDelayed(message,
                        1000);
            }
        }
    }

    /**
     * Attached to each outgoing packet by sendPacket: the packet kind and its send time in
     * wall-clock milliseconds.
     */
    class ConnectionTag {
        int type;
        long timeMillis;
    }

    private ConnectionCallback connectionCallback;


    /**
     * True until the first heartbeat intent reaches onStart. Both onCreate and that first
     * heartbeat queue MSG_HANDLE_CACHED_MSG while it is still true.
     */
    private boolean firstStart = true;

    public void registerScreenEventReceiver() {
        try {
            LogUtils.d(TAG, "registerScreenEventReceiver");
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            intentFilter.addAction(Intent.ACTION_USER_PRESENT);
            ContextHolder.getAppContext().registerReceiver(screenReceiver, intentFilter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        ThreadUtils.setIsMainProcess(false);
        super.onCreate();
        LogUtils.d(TAG, "onCreate");

        initServices();

        instance = this;

        serverList = new ServerList(this);
        respProcessor = new PushRespProcessor(this);
        connectionCallback = new ConnectionCallback();
        // Check if version was changed, if yes, re-get qua info
        if (isVersionChanged()) {
            prefsEditor.putString("pref_qua", "");
            prefsEditor.putString("pref_qua2", "");
            try{
                prefsEditor.apply();
            }catch (Throwable t) {

            }
        }

        initHandlerThread();

        if (handler != null) {
            // Runs on the handler thread. It compares the installed versionName with the stored
            // one; on a change it stores the new name, blanks pref_location and removes topapps.
            // Package lookup errors are only printed.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        String currentVersion = PushRemoteServiceBase.this.getPackageManager().getPackageInfo(PushRemoteServiceBase.this.getPackageName(), 0).versionName;
                        final String VERSION_NAME_KEY = "pref_versionName";
                        if (!TextUtils.isEmpty(currentVersion) && !currentVersion.equalsIgnoreCase(prefs.getString(VERSION_NAME_KEY, "")))
                        {
                            prefsEditor.putString(VERSION_NAME_KEY, currentVersion);

                            prefsEditor.putString("pref_location", "");
                            prefsEditor.remove("topapps");

                            try{
                                prefsEditor.apply();
                            }catch (Throwable t) {

                            }
                            LogUtils.d(TAG, "first start, reset location info. versionName:" + currentVersion);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }

        // firstStart is still true at this point, so cached messages are queued for handling as
        // soon as the thread runs.
        if (firstStart) {
            handler.obtainMessage(MSG_HANDLE_CACHED_MSG).sendToTarget();
        }

        // Deferred one second: registers the screen receiver, checks for missed starts, notifies
        // ExternalPushManager and flushes heads-up notifications. If the screen is already off,
        // ScreenOffTime is set to one minute in the past, because the real off time is unknown.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                registerScreenEventReceiver();
                checkAutoStart();
                ExternalPushManager.getInstance().onPushServiceCreated();
                handler.obtainMessage(MSG_FLUSH_HEADSUP).sendToTarget();
                try {
                    PowerManager pm = (PowerManager)ContextHolder.getAppContext().getSystemService(Context.POWER_SERVICE);
                    boolean isScreenOn = pm.isScreenOn();
                    if (!isScreenOn) {
                        screenStateBundle.putLong("ScreenOffTime", System.currentTimeMillis() - 60 * 1000);
                        LogUtils.d(TAG, "LastTime ScreenOFF: " + new Date(System.currentTimeMillis()));
                    }
                } catch(Exception e){
                }
            }
        }, 1000);

    }


    /**
     * Runs on the main thread and only posts to the handler. Each removeMessages before a send
     * keeps at most one pending message per code, so repeated screen toggles restart the delays.
     * Screen on while unlocked schedules a heads-up check in 15 s and cached-message handling in 3
     * s; screen off schedules cached handling in 25 s. User present acts like an unlocked screen
     * on, but only if the screen is on.
     */
    class ScreenStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.d(TAG, "CMD_DOWN_SPLASH onReceive : " + intent.getAction());
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                handler.removeMessages(CMD_SCREEN_OFF);
                handler.sendEmptyMessage(CMD_SCREEN_ON);
                boolean isPhoneLocked = ((KeyguardManager) ContextHolder.getAppContext().getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode();
                if (!isPhoneLocked) {
                    handler.removeMessages(MSG_CHECK_CACHED_MSG);
                    Message msgCheckCachedMsg = handler.obtainMessage(MSG_CHECK_CACHED_MSG);
                    handler.sendMessageDelayed(msgCheckCachedMsg, 15 * 1000);

                    handler.removeMessages(CMD_DOWN_SPLASH);
                    Message msg = handler.obtainMessage(CMD_DOWN_SPLASH);
                    handler.sendMessageDelayed(msg, 3 * 1000);
                }
                //  记录亮屏时间
                screenStateBundle.putLong("ScreenOnTime", System.currentTimeMillis());
                LogUtils.d(TAG, "LastTime ScreenON: " + new Date(System.currentTimeMillis()));
            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                handler.removeMessages(CMD_SCREEN_ON);
                handler.sendEmptyMessage(CMD_SCREEN_OFF);
                handler.removeMessages(CMD_DOWN_SPLASH);
                Message msg = handler.obtainMessage(CMD_DOWN_SPLASH);
                handler.sendMessageDelayed(msg, 25 * 1000);
                // 记录灭屏时间
                screenStateBundle.putLong("ScreenOffTime", System.currentTimeMillis());
                LogUtils.d(TAG, "LastTime ScreenOFF: " + new Date(System.currentTimeMillis()));
            } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                    boolean isScreenOn = ((PowerManager)ContextHolder.getAppContext().getSystemService(Context.POWER_SERVICE)).isScreenOn();
                    if (isScreenOn) {
                        handler.removeMessages(MSG_CHECK_CACHED_MSG);
                        Message msgCheckCachedMsg = handler.obtainMessage(MSG_CHECK_CACHED_MSG);
                        handler.sendMessageDelayed(msgCheckCachedMsg, 15 * 1000);

                        handler.removeMessages(CMD_DOWN_SPLASH);
                        Message msg = handler.obtainMessage(CMD_DOWN_SPLASH);
                        handler.sendMessageDelayed(msg, 3 * 1000);

                    }
            }
        }
    }

    /**
     * Makes two checks. If the saved heartbeat time passed more than five minutes ago, the service
     * was not running: for example, saved T and now T+600000 stores mKilledTime 600 seconds, which
     * connect reports once. Boot time is now minus elapsedRealtime; if the last recorded start is
     * older than boot and the device has been up more than 270 s, the service did not start
     * promptly after boot, and recordAutoStartFailed is logged. Finally this start time is stored.
     */
    void checkAutoStart() {
        try {
            final long nextHBTime = getHeartbeatTime(PushRemoteServiceBase.this);
            final long now = System.currentTimeMillis();
            long delta = now - nextHBTime;
            LogUtils.d(TAG, "getNextHeartBeatTime: " + nextHBTime + "now:" + now);
            if (nextHBTime > 0 && delta > 300000L) { // 大于5min 还没调用,说明退出了
                // save_killed_data
                LogUtils.d(TAG, "save_killed_event. killedTime: " + delta);
                mKilledTime = delta / 1000;
            }
            Date date = new Date(System.currentTimeMillis());
            // Minutes since local midnight, for example 14:30 gives 870.
            mMinuteOfWakeTime = date.getHours() * 60 + date.getMinutes();

            final long startTime = System.currentTimeMillis();
            final long elapsedTime = SystemClock.elapsedRealtime();
            long bootTime = startTime - elapsedTime;
            final long lastCreateTime = ServiceSettings.getInstance(this).getLong("key_service_last_start_time", 0);
            LogUtils.d(TAG, "lastCreateTime: " + new Date(lastCreateTime).toLocaleString() +
                            " elapsedTime:" + (elapsedTime / 1000) +
                            " bootTime:" + new Date(bootTime).toLocaleString());
            if (lastCreateTime != 0 && bootTime > lastCreateTime
                    && elapsedTime > HEARTBEAT_DEFAULT_INTERVAL * 1000) {

                LogUtils.d(TAG, "reportAutoStartFailed.");
                PushEventReporter.recordAutoStartFailed();
            }
            ServiceSettings.getInstance(this).putLong("key_service_last_start_time", startTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prepares ICooperateService. It installs RemoteServiceExceptionHook unless the public setting
     * is false; the setting defaults to true.
     */
    private void initServices() {

        QBContext.getInstance().getService(ICooperateService.class).prepare();

        if(PublicSettingManager2.getInstance().getBoolean("ANDROID_CRASH_RMTSRVEX_CATCH_ENABLE", true)) {
            RemoteServiceExceptionHook.installHook();
        }
    }

    /**
     * Background-priority thread whose looper serves ServiceHandler. onDestroy quits this looper,
     * which drops any message still queued.
     */
    private void initHandlerThread() {
        HandlerThread thread = new HandlerThread("PushRemoteService",
                Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        looper = thread.getLooper();
        handler = new ServiceHandler(looper);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, startId);
        return START_NOT_STICKY;
    }

    @Override
    public void onStart(Intent intent, int startId) {

        LogUtils.d(TAG, "onStart " + intent);
        if (intent == null) {
            return;
        }

        stopped = false;
        String action = intent.getAction();
        // arg1 carries the SDK flag into doHeartbeat, where it selects request type 101 instead of
        // 0 when a connect is needed.
        if (ACTION_HEARTBEAT.equals(action)) {
            Message msg = handler.obtainMessage(MSG_HEARTBEAT);
            boolean isHeartbeatActivatedBySDK = intent.getBooleanExtra(HEARTBEAR_ACTIVATED_BY_SDK, false);
            msg.arg1 = isHeartbeatActivatedBySDK ? 1 : 0;
            LogUtils.d(TAG, "onStart(). action is heartBeat." +
                    "activatedBySdk:" + isHeartbeatActivatedBySDK);
            msg.sendToTarget();

            if (firstStart) {
                handler.obtainMessage(MSG_HANDLE_CACHED_MSG).sendToTarget();
            }
            firstStart = false;
        } else if (ACTION_NETWORKCHG.equals(action)) {
            // Without a GUID, registers this service with GuidProvider and starts it;
            // onServiceLoginEnd later queues the heartbeat. With a GUID, the heartbeat and
            // cached-message handling are queued at once.
            if (hasNoGuid() == true) {
                GuidProvider provider = GuidProvider.getInstance();
                provider.register(this);
                provider.start();
            } else {
                handler.obtainMessage(MSG_HEARTBEAT).sendToTarget();
                handler.obtainMessage(MSG_HANDLE_CACHED_MSG).sendToTarget();
            }

        } else if (ACTION_PUSH_ACTIVATED_BY_SDK.equals(action)) {
            LogUtils.d(TAG, "ACTION_PUSH_ACTIVATED_BY_SDK mIsFirstStartIntent: " + mIsFirstStartIntent);
            // Reports stat key BKN11 for the first start intent and BKN12 for later ones. Only the
            // first intent goes on: with a GUID, startHeartbeat(0) runs, which arms the exit after
            // the first response.
            if(mIsFirstStartIntent)
            {
                BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
                    @Override
                    public void doRun() {
                        StatManager.getInstance().reportKey("BKN11");
                    }
                });
            } else {
                BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
                    @Override
                    public void doRun() {
                        StatManager.getInstance().reportKey("BKN12");
                    }
                });
            }

            if (!mIsFirstStartIntent)
                return;

            if (hasNoGuid() == true) {
                GuidProvider provider = GuidProvider.getInstance();
                provider.register(this);
                provider.start();
            } else {
                handler.obtainMessage(MSG_HEARTBEAT_WITH_GUID).sendToTarget();
                handler.obtainMessage(MSG_HANDLE_CACHED_MSG).sendToTarget();
            }
        } else if (ACTION_PUSH_ACTIVATED_BY_DAEMON.equals(action)) {
            // Daemon activation goes through startHeartbeat(1), which does not arm the exit after
            // the first response.
            if (hasNoGuid() == true) {
                GuidProvider provider = GuidProvider.getInstance();
                provider.register(this);
                provider.start();
            } else {
                handler.obtainMessage(MSG_HEARTBEAT_WITH_GUID_ACTIVATED_BY_DAEMON).sendToTarget();
                handler.obtainMessage(MSG_HANDLE_CACHED_MSG).sendToTarget();
            }
        } else if (ACTION_DEFAULT.equals(action)) {
            // Save guid
            byte[] guid = intent.getByteArrayExtra("guid");
            // A missing or all-zero GUID extra leaves the current GUID in place. Empty QUA extras
            // likewise keep the stored values.
            if (!isAllZero(guid)) {
                this.guid = guid;
            }

            // Save QUA
            String qua = intent.getStringExtra("qua");
            if (!StringUtils.isEmpty(qua)) {
                try{
                    prefsEditor.putString("pref_qua", qua).apply();
                }catch(Throwable t) {

                }
            }
            String qua2 = intent.getStringExtra("qua2");
            if (!StringUtils.isEmpty(qua2)) {
                try{
                    prefsEditor.putString("pref_qua2", qua2).apply();
                }catch(Throwable t) {

                }
            }

            // A light start stores browser state 3 and request type 100, otherwise state 0 and
            // type 99. When the socket is already open, connect answers these two types by sending
            // the state packet instead of a new push request.
            boolean isLight = intent.getBooleanExtra("light", false);
            browserState = isLight ? 3 : 0;

            int reqType = isLight ? 100 : 99;
            handler.obtainMessage(MSG_PUSH, reqType, 0).sendToTarget();
            handler.obtainMessage(MSG_HANDLE_CACHED_MSG).sendToTarget();
        } else if (ACTION_EXIT_PUSH_SERVICE.equals(action)) {
            LogUtils.d(TAG, "ACTION_EXIT_PUSH_SERVICE");
            // The exit is delayed 10 seconds. Any earlier work still queued on the handler runs
            // before it.
            handler.sendEmptyMessageDelayed(MSG_EXIT_PUSH_SERVICE, 10 * 1000);
        }

        mIsFirstStartIntent = false;
    }

    /**
     * The data URI's host is the app id and its last path segment is the message id; either one
     * becomes -1 when it does not parse. The notification is re-posted only while it is still the
     * app's top notification and the extras hold a positive id and a Notification. The top flag is
     * cleared before posting, and the top entry is removed after.
     */
    void handleResendNotification(Intent intent) {
        Uri data = intent.getData();
        if (data != null) {
            int appId = StringUtils.parseInt(data.getHost(), -1);
            int msgId = StringUtils.parseInt(data.getLastPathSegment(), -1);

            if (!AppPushManager.getInstance(this).isTopNotification(appId, msgId)) {
                return;
            }

            int notificationId = intent.getIntExtra("nid", 0);
            String tag = intent.getStringExtra("ntag");
            Notification notification = (Notification) intent
                    .getParcelableExtra("notification");
            if (notificationId > 0 && notification != null) {
                PushTipsNotifier.setOnTop(notification, false, 0);
                LogUtils.d(TAG, "resend notification");
                NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                nm.notify(tag, notificationId, notification);
                AppPushManager.getInstance(this).removeTopEntry(appId, msgId);
            }
        }
    }

    /**
     * type 0 marks an SDK start and type 1 a daemon start. If the saved next-heartbeat time is
     * still ahead, the alarm is re-armed for the time left instead of beating now: saved T+60000
     * at time T gives an alarm in 60 s. Otherwise a heartbeat is queued with arg1 1 for the SDK.
     */
    void startHeartbeat(int type) {

        if (type == 0) {
            heartBenchReceiverNodeState = 1;
        }

        long expectTimeNextHeartbeat = prefs.getLong(SP_HEARTBEAR_NEXT_BEATTIME, 0) - System.currentTimeMillis();
        if (expectTimeNextHeartbeat > 0) {
            scheduleHeartbeat(this, expectTimeNextHeartbeat, type == 0);
        } else {
            Message msg = handler.obtainMessage(MSG_HEARTBEAT);
            msg.arg1 = type == 0 ? 1 : 0;
            msg.sendToTarget();
        }
    }

    /**
     * Copies the server list's connection type onto the open connection. ConnectionCallback logs
     * that value as the record count.
     */
    void syncConnectionType() {
        if (connection != null && serverList != null) {
            connection.connType = serverList.getConnType();
        }
    }

    public boolean isPushEnabled() {
        return MultiProcessSettingManager.getInstance().getBoolean("push_global", true);
    }

    /**
     * The global push_global switch is checked first. Ids 112 and 170906 are then always allowed,
     * id 111 follows push_111, which defaults to on, and every other id follows
     * PushAuthorizeAppCache.
     */
    public boolean isAppNotificationEnabled(int appId) {
        if (!isPushEnabled()) {
            LogUtils.d(TAG, "Notification AppId:" + appId + " blocked by overAllSwitch!");
            return false;
        }

        if (appId == 112 || appId == 170906) {
            return true;
        }

        if (appId == 111 ) {
            boolean isEnabled = MultiProcessSettingManager.getInstance().getBoolean("push_111", true);
            if (!isEnabled) {
                LogUtils.d(TAG, "Notification AppId:" + appId + " blocked by OPERATIONS_MSG Switch!");
            }
            return isEnabled;
        }

        boolean isEnabled = PushAuthorizeAppCache.getInstance().isEnabled(appId);
        if (!isEnabled) {
            LogUtils.d(TAG, "Notification AppId:" + appId + " blocked by app notification switch!");
        }
        return isEnabled;
    }

    public boolean isBrowserDisconnected() {
        return browserState == 2;
    }

    /**
     * The value is in seconds; anything below 30 is ignored. Only a real change re-arms the alarm
     * through scheduleNextHeartbeat, so 600 replaces a pending 270 s alarm with a 600000 ms one.
     */
    public void setHeartbeatInterval(int interval) {
        if (interval >= 30 &&
                interval <= 86400000L) {
            if (this.heartbeatInterval != interval) {
                this.heartbeatInterval = interval;
                scheduleNextHeartbeat();
            }
        }
    }

    /**
     * Keeps the cookie in memory and persists it, so getCookie finds it after a restart.
     */
    public void setCookie(byte[] cookie) {
        this.cookie = cookie;
        saveCookie(cookie);
    }

    private byte[] getCookie() {
        if (cookie == null) {
            cookie = loadCookie();
        }
        return cookie;
    }

    SharedPreferences getPrefs() {
        return prefs;
    }

    /**
     * A null cookie is stored as an empty string. Otherwise the cookie field, which setCookie
     * assigns before calling this, is encoded with UrlDataLoader.
     */
    private void saveCookie(byte[] val) {
        String cookieStr = val == null ? "" : UrlDataLoader.encodeData(
                cookie, 0);
        try{
            prefsEditor.putString("pref_cookie", cookieStr).apply();
        }catch(Throwable t) {

        }
    }

    /**
     * A missing or empty string yields null, so getCookie tries the preferences again on each call
     * until a cookie exists.
     */
    private byte[] loadCookie() {
        String cookieStr = prefs.getString("pref_cookie", null);
        byte[] cookie = null;
        if (!StringUtils.isEmpty(cookieStr)) {
            cookie = UrlDataLoader
                    .decodeData(cookieStr, 0);
        }
        return cookie;
    }

    public void requestSyncConnection() {
        handler.obtainMessage(MSG_SYNC_CONNTYPE).sendToTarget();
    }

    /**
     * Reason 0, unlike reason 1, does not record a server-no-response event in handleReconnect.
     */
    public void requestReconnect() {
        PushEventReporter.recordReconnForApnChanged();
        handler.obtainMessage(MSG_RECONNECT,
                0, 0).sendToTarget();
    }

    /**
     * "12" is the marker doPush writes after a first push. Any other stored value, including none,
     * counts as a version change.
     */
    private boolean isVersionChanged() {
        String versionRecord = prefs.getString("pref_version", "");
        if ("12".equals(versionRecord)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Starts the next connection attempt from the first server again. Clearing connected
     * re-enables the HTTP fallback in connect until a socket opens.
     */
    private void resetServers() {
        serverList.resetIndex();
        connected = false;
    }

    ServerList serverList;


    /**
     * pendingHeartbeat lets only one push-data request be queued per heartbeat cycle; doHeartbeat
     * clears it. arg1 1 asks for the full QUA form, and the type repeats the last request.
     */
    void requestPush() {
        if (pendingHeartbeat == false) {
            handler.obtainMessage(MSG_PUSHDATA, 1, lastReqType).sendToTarget();
            pendingHeartbeat = true;
        }
    }

    IPushMsgCallback dispatcher;
    protected PushRespProcessor respProcessor;
    /**
     * volatile because the binder and main threads write it while the handler thread reads it. It
     * is set by stopConnection, blocks connect while true, and is cleared by onStart and by an
     * active browser state.
     */
    volatile boolean stopped;

    @Override
    public void onDestroy() {
        LogUtils.d(TAG, "onDestroy ");
        super.onDestroy();

        if (connection != null) {
            connection.close();
        }

        resetServers();

        if (looper != null) {
            looper.quit();
        }

        GuidProvider.getInstance().unregister(this);
        instance = null;

    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.d(TAG, "onBind");
        return binder;
    }

    /**
     * State codes as used here: 0 and 3 mean the browser is active, 2 means disconnected or
     * unknown, and a dispatcher answer of -1 is stored as 1. volatile for the same cross-thread
     * reason as stopped.
     */
    volatile int browserState = 2;
    private IBinder binder = new ServiceBinder();

    /**
     * A non-null dispatcher makes the handler replay cached messages to it. Passing null only
     * detaches the dispatcher.
     */
    void setDispatcher(IPushMsgCallback dispatcher) {
        this.dispatcher = dispatcher;

        if (this.dispatcher != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    PushCacheManager.getInstance().handleCachedMessages();
                }
            });
        }
    }

    /**
     * Synchronized on the service, as are the other dispatch methods, so dispatcher calls run one
     * at a time. DeadObjectException means the receiving process died: the state becomes 2 and the
     * dispatcher is dropped, so later calls return false until a new one is set.
     */
    public synchronized boolean dispatchPush(RawPushData rawData) {
        boolean rs = false;
        try {
            if (dispatcher != null) {
                rs = dispatcher.dispatch(rawData);
            }

        } catch (DeadObjectException de) {
            LogUtils.d(TAG, "Main process has died");
            browserState = 2;
            dispatcher = null;
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
        return rs;
    }

    /**
     * Like dispatchPush, but also reports an operation stat keyed "appId_tipsId": 103 when no
     * dispatcher is set, 101 when the process died and 102 for other errors. In the two error
     * cases, a null argument reports a fixed key instead.
     */
    public synchronized boolean dispatchTips(RawPushData rawData, TipsMsg tipsMgr) {
        boolean rs = false;
        try {
            if (dispatcher != null) {
                rs = dispatcher.dispatch(rawData);
            } else {
                OperationStatManager.sendStat(2, rawData.appId + "_" + tipsMgr.tipsId, -1, 103, 0);
            }
        } catch (DeadObjectException de) {
            LogUtils.d(TAG, "Main process has died");
            if (rawData != null && tipsMgr != null) {
                OperationStatManager.sendStat(2, rawData.appId + "_" + tipsMgr.tipsId, -1, 101, 0);
            } else {
                StatManager.getInstance().reportKey("AWNWF51_PUSH_DISPATCH_NULL");
            }
            browserState = 2;
            dispatcher = null;

        } catch (Throwable e) {
            if (rawData != null && tipsMgr != null) {
                OperationStatManager.sendStat(2, rawData.appId + "_" + tipsMgr.tipsId, -1, 102, 0);
            } else {
                StatManager.getInstance().reportKey("AWNWF51_PUSH_DISPATCH_NULL");
            }
            LogUtils.e(TAG, e);
        }
        return rs;
    }

    public synchronized boolean dispatchPushList(int pushid,
                                                 List<RawPushData> rawData) {
        boolean rs = false;

        try {
            if (dispatcher != null) {
                rs = dispatcher.dispatchList(pushid, rawData);
            }

        } catch (DeadObjectException de) {
            LogUtils.d(TAG, "Main process has died");
            browserState = 2;
            dispatcher = null;
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
        }
        return rs;

    }

    public void requestStop() {
        handler.sendEmptyMessage(MSG_STOP_SERVICE);
    }

    /**
     * On any interface change the interval goes back to 270 s. A heartbeat is queued when there is
     * no socket, it is closed, or it was opened on another network type. Heads-up notifications
     * are flushed even when no network is available.
     */
    public void onNetworkChanged() {
        LogUtils.d(TAG, "onNetworkChanged");

        if (Apn.isNetworkAvailable()) {
            // 接口切换的时候掉用.
            heartbeatInterval = (int) HEARTBEAT_DEFAULT_INTERVAL;

            NetworkInfo ni = Apn.getActiveNetworkInfo(false);
            if (connection == null || !connection.isConnected() ||
                    (ni != null && connectedNetworkType != ni.getType())) {
                handler.sendEmptyMessage(MSG_HEARTBEAT);
            }

            handler.obtainMessage(MSG_HANDLE_CACHED_MSG).sendToTarget();
        }
        handler.obtainMessage(MSG_FLUSH_HEADSUP).sendToTarget();

    }

    /**
     * Requires a GUID, the service not stopped and an available active network; otherwise it
     * returns and waits for a later trigger. The PushConnection is created once, with
     * respProcessor and connectionCallback as callbacks, and is reused across opens.
     */
    void connect(byte reqType) {
        if (hasNoGuid()) {
            LogUtils.d(TAG, "Don't have GUID right now");
            return;
        }

        if (stopped) {
            LogUtils.d(TAG, "Already finished");
            return;
        }

        NetworkInfo ni = Apn.getActiveNetworkInfo(false);
        if (ni == null || !ni.isAvailable()) {
            LogUtils
                    .d(TAG,
                            "Network is not available; will reconnect when it comes to avaiable");
            return;
        }

        if (connection == null) {
            connection = new PushConnection();
            connection.addCallback(respProcessor);
            connection.addCallback(connectionCallback);
        }

        // An open socket on a different network type is closed, so the block below opens a new one
        // on the current interface.
        if (connection.isConnected()
                && connectedNetworkType != ni.getType()) {
            connection.close();

        }

        // Picks the request type. With no pref_version the type is 97, with a version other than
        // "12" it is 98, and both send the full QUA. Otherwise the caller's type is used with the
        // short QUA. doPush writes "12" after a first push, so only the first request after
        // install or upgrade uses 97 or 98.
        if (!connection.isConnected()) {
            boolean isFirstPush = true;
            byte connType;
            String prevVer = prefs.getString("pref_version", null);
            if (prevVer == null) { //first push
                isFirstPush = true;
                connType = 97;
            } else if (!"12".equals(prevVer)) {//previous version is lower than current build
                isFirstPush = true;
                connType = 98;
            } else {
                isFirstPush = false;
                connType = reqType;
            }
            // When the list is exhausted and no socket opened since the last reset, the push
            // request is POSTed over HTTP instead. Either way nothing more happens until the next
            // heartbeat.
            if (!serverList.hasMoreServers()) {
                LogUtils.d(TAG, "No more servers, wait next heartbeat.");
                if (!connected)
                    sendHttpRequest(buildPushCommandBytes(isFirstPush, connType));
                return;
            }
            ConnectionConfig config = serverList.nextConfig();
            if (config == null) {
                LogUtils.d(TAG, "No connection config");
                return;
            }

            // Starts a type-1 record for this connection attempt with the host, port, IP-list
            // flags and connection type.
            PushEventReporter.startNewRecord();
            long timeMillis = System.currentTimeMillis();
            PushEventReporter.setTime(timeMillis);
            PushEventReporter.setPushId(config.getHost());
            PushEventReporter.setToken(String.valueOf(config.getPort()));
            connection.useIpList = serverList.isIpListEnabled();
            PushEventReporter.setSuccess(connection.useIpList && serverList.isFallbackEnabled());
            connection.connType = serverList.getConnType();
            PushEventReporter.setCount(connection.connType);
            PushEventReporter.setType(1);
            PushEventReporter.setChannel(Apn.getApnName(Apn.getApnType()));

            // Downtime from checkAutoStart is attached to the first connection record only, marked
            // by count -1, and then cleared.
            if (mKilledTime != 0) {
                LogUtils.d(TAG, "reportKilledTime mKilledTime: " + mKilledTime);
                PushEventReporter.setDuration(mKilledTime);
                PushEventReporter.setCount(-1);
                mKilledTime = 0L;
            }

            // After a successful open, the network type and error listener are recorded and the
            // interval is reset to default, which re-arms the alarm only if the interval changed.
            // Clearing the short-heartbeat flag stops a reply owed on an older socket from forcing
            // a reconnect.
            try {
                connection.setConfig(config);
                connection.open();
                connectedNetworkType = ni.getType();

                if (errorListener == null) {
                    errorListener = new ConnectionErrorListener();
                }
                connection.setErrorListener(errorListener);
                // Set heartbeat interval to default value
                setHeartbeatInterval((int) HEARTBEAT_DEFAULT_INTERVAL);

                connected = true;
                useHttp = false;

                mIsShortHeartBeatRspPending = false;
                PushEventReporter.setErrorCode(0);

                LogUtils.d(TAG, "StreamConnection create succ");
            } catch (IOException e) {
                int code = PushEventReporter.classifyError(e);
                PushEventReporter.setMessage(e);
                PushEventReporter.setErrorCode(code);
                if (serverList.isIpListEnabled() && serverList.isFallbackEnabled()) {
                    pingServer();
                }

                Message message = handler.obtainMessage(MSG_PUSH,
                        3, 0);
                handler.sendMessageDelayed(message,
                        1000);

            } catch (Exception e) {
                int code = PushEventReporter.classifyError(e);
                PushEventReporter.setMessage(e);
                PushEventReporter.setErrorCode(code);

                if (serverList.isIpListEnabled() && serverList.isFallbackEnabled()) {
                    pingServer();
                }
                LogUtils.e(TAG, e);
            }
            // Subtype is the time spent opening, in milliseconds.
            PushEventReporter.setSubType((int) (System.currentTimeMillis() - timeMillis));

            // The push request is sent only on a socket that is actually open.
            if (connection.isConnected()) {
                doPush(isFirstPush, connType);
            }
        } else {
            // With the socket already open, only types 99 and 100, the browser start requests,
            // send anything: a state packet.
            if (reqType == 99 || reqType == 100) {
                sendBrowserState();
            }
        }

        // A connection attempt cancels any queued MSG_STOP_SERVICE.
        handler.removeMessages(MSG_STOP_SERVICE);
    }

    /**
     * Probes a fixed public host. On failure it overwrites the current record with error 7 and "No
     * Network", so the failed open is logged as a network problem rather than a server one.
     */
    private void pingServer() {
        new NetworkTask("www.qq.com", new NetworkTask.NetworkTaskCallback() {
            @Override
            public void onTaskSuccess(MttRequestBase request,
                                      MttResponse response) {
                LogUtils.d(TAG, "ping www.qq.com success!!");
            }

            @Override
            public void onTaskFailed(MttRequestBase request, int errCode) {
                LogUtils.d(TAG, "ping www.qq.com error!!" + errCode);
                PushEventReporter.setMessage("No Network");
                PushEventReporter.setErrorCode(7);
            }
        }).start();
    }

    ;


    /**
     * Null data is ignored, for example when no GUID exists. The POST goes to the server list's
     * HTTP address with 20 s connect and read timeouts. Callbacks run off the handler thread.
     */
    private void sendHttpRequest(byte[] postData) {
        LogUtils.d(TAG, "sendHttpRequest");
        if (postData != null) {
            String address = serverList.getHttpAddress();
            if (TextUtils.isEmpty(address)) {
                LogUtils.d(TAG, "NO HTTP ADDR!!");
                return;
            }
            try {
                NetworkTask httpTask = new NetworkTask(address,
                        new NetworkTask.NetworkTaskCallback() {
                            @Override
                            public void onTaskSuccess(
                                    MttRequestBase request,
                                    MttResponse response) {
                                LogUtils.d(TAG,
                                        "sendHttpRequest responseCode : " +
                                                response.getStatusCode());
                                if (200 == response
                                        .getStatusCode()) {
                                    InputStream in = null;
                                    OutputStream os = null;
                                    try {
                                        // The body starts with the two-byte length that
                                        // encodeStruct also writes; it is skipped and the rest is
                                        // read in full. For example, Content-Length 130 gives a
                                        // 128-byte body. The response then goes to respProcessor
                                        // as if it came from the socket, and useHttp makes
                                        // feedback use HTTP too.
                                        int recLen = (int) (response.getContentLength());
                                        LogUtils.d(TAG, "recv:" + recLen);
                                        in = response.getInputStream();
                                        // skip short length which not matters
                                        in.skip(2);
                                        recLen -= 2;
                                        byte[] resp = new byte[recLen];
                                        int rcount = 0;
                                        while (rcount < recLen) {
                                            int n = in.read(resp, rcount, recLen - rcount);
                                            if (n < 0) {
                                                throw new IOException("Unexpected end of stream");
                                            }
                                            rcount += n;
                                        }

                                        useHttp = true;
                                        respProcessor.onResponse(new ConnectionResponse(resp));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        FileUtils.closeQuietly(in);
                                        FileUtils.closeQuietly(os);
                                    }
                                } else {
                                    LogUtils
                                            .d(TAG,
                                                    "sendHttpRequest Server error:" +
                                                            response);
                                }
                            }

                            @Override
                            public void onTaskFailed(
                                    MttRequestBase request,
                                    int errCode) {
                                LogUtils.d(TAG, "sendHttpRequest onTaskFailed");
                            }
                        });
                httpTask.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                httpTask.setRequestProperty(
                        "Content-Length",
                        Integer.toString(postData.length));
                httpTask.setPostData(postData);
                httpTask.setConnectTimeout(20 * 1000);
                httpTask.setReadTimeout(20 * 1000);
                httpTask.start();
            } catch (Exception e) {
                LogUtils.d(TAG, "sendHttpRequest Exception");
                e.printStackTrace();
            }
        }
    }

    ;


    /**
     * stopped is set before closing, so nothing reconnects until onStart or an active browser
     * state clears it.
     */
    void stopConnection() {
        stopped = true;
        if (connection != null) {
            connection.close();
        }

    }

    /**
     * Cancelling needs a PendingIntent that matches the armed one. Same component, action and
     * request code are enough, because extras are not part of Intent matching. It then asks
     * BrowserSdkService to handle "kill_self" and stops this service.
     */
    void doExitService() {
        LogUtils.d(TAG, "doExitService");
        Intent intent = new Intent(this, PushRemoteService.class);
        intent.setAction(ACTION_HEARTBEAT);

        PendingIntent operation = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        am.cancel(operation);
        killSelf();
        stopSelf();
    }

    void killSelf() {
        try {
            Intent intent = new Intent(this, BrowserSdkService.class);
            intent.setAction("kill_self");
            startService(intent);
        } catch (Exception e) {

        }
    }

    /**
     * With an open socket, sends the state packet. Otherwise, and only while the browser is
     * disconnected, makes sure an alarm is armed; scheduleNextHeartbeat skips it if one is already
     * due within a second of the new target.
     */
    void checkConnection() {
        if (connection != null && connection.isConnected()) {
            sendBrowserState();
        } else {
            // Make sure next heartbeat was scheduled
            if (browserState == 2) {
                scheduleNextHeartbeat();
            }
        }
    }

    /**
     * Reason 1 comes from the state-packet timeout and is logged as no server response. The reason
     * is passed to connect as its request type.
     */
    void handleReconnect(byte reason) {
        if (reason == 1) {
            PushEventReporter.recordServerNoResponse();
            LogUtils
                    .d(TAG, "Did not receive response in time; try to reconnect...");
        }
        if (connection != null) {
            connection.close();
        }
        connect(reason);
    }

    /**
     * Elapsed-realtime values ignore wall-clock changes. lastHeartbeatElapsed starts at 0, so the
     * first heartbeat passes the 30 s guard unless the device booted less than 30 s ago.
     */
    boolean pendingHeartbeat = false;
    private long lastHeartbeatElapsed;
    private long nextHeartbeatElapsed;

    /**
     * Re-arms the next alarm first, so the chain continues even when this run returns early. It
     * then rewinds the server list, clears pendingHeartbeat and checks heads-up notifications.
     */
    void doHeartbeat(boolean isHeartbeatActivatedBySDK) {

        LogUtils.d(TAG, "doHeartbeat");
        scheduleNextHeartbeat();

        resetServers();
        pendingHeartbeat = false;

        long timeMillis = System.currentTimeMillis();
        try {
            HeadsupManager.getInstance().checkHeadsup(timeMillis);
        } catch (Throwable e) {
        }
        if (Apn.isNetworkAvailable()) {
            /**
             * make heartbeat request interval to 30s. When turn screen
             * on/off continually, ensure only one heartbeat request is sent
             * in 30s.
             */
            long elapsedRealTime = SystemClock.elapsedRealtime(); //设备启动时间
            // Screen toggles can queue many heartbeats. For example, last at 100000 and now 120000
            // is 20000, below 30000, so it is ignored. Only runs that pass the guard update the
            // timestamp.
            if ((elapsedRealTime - lastHeartbeatElapsed) < HEARTBEAT_TOO_QUICK_TIME) {
                LogUtils.d(TAG, "Heartbeat too quick, ignore");
                return;
            } else {
                lastHeartbeatElapsed = elapsedRealTime;
            }

            // Without a socket, connects with type 101 for SDK heartbeats and 0 otherwise. With a
            // socket, a state packet still unanswered since the last heartbeat forces an immediate
            // reconnect with reason 1; otherwise a new state packet is sent.
            if (!isConnected()) {
                byte reqType = (byte) (isHeartbeatActivatedBySDK ? 101 : 0);
                connect(reqType);
                LogUtils.d(TAG, "doConnect: requestType:" + reqType);
            } else {

                if (mIsShortHeartBeatRspPending) {
                    LogUtils.d(TAG,
                            "ShortHeartBeatNotConfirmed for long time send MSG_RECONNECT.");
                    final byte reqType = 1;
                    Message message = handler.obtainMessage(
                            MSG_RECONNECT, reqType, 0);
                    handler.sendMessage(message);
                    mIsShortHeartBeatRspPending = false;
                } else {
                    sendBrowserState();
                }

            }
            try {
                PushEventReporter2.getInstance().reportToServer();
            } catch (Throwable e) {
            }
        } else {
            // Without a network the interval goes back to default and the event is recorded. The
            // subclass hook still runs.
            setHeartbeatInterval((int) HEARTBEAT_DEFAULT_INTERVAL);
            PushEventReporter.recordApnUnavailable();
            LogUtils.d(TAG, "Network not available when heartbeat.");
        }
        try {
            onHeartbeat();
        } catch (Throwable e) {

        }
    }

    /**
     * Empty hook called at the end of each heartbeat; doHeartbeat swallows anything it throws.
     */
    void onHeartbeat() {

    }

    public boolean isBrowserActive() {
        return browserState == 3
                || browserState == 0;
    }

    /**
     * Null bytes, when there is no GUID or encoding failed, send nothing and leave the alarm
     * alone. After a first push the "12" marker is stored, so later connects use the short QUA and
     * the caller's request type.
     */
    void doPush(boolean isFirstPush, byte requestType) {
        LogUtils.d(TAG, "[doPush] needQua:" + isFirstPush + ", type:" + requestType);
        byte[] data = buildPushCommandBytes(isFirstPush, requestType);
        if (data != null) {
            sendPacket(data, 1);
            if (isFirstPush) {
                try{
                    prefsEditor.putString("pref_version", "12").apply();
                }catch(Throwable t) {

                }
            }
            scheduleNextHeartbeat();
        }
    }

    /**
     * Requires a non-null connection. Tag types are 0 for state, 1 for push request, 2 for
     * feedback, 3 for URL report and -1 for registration report, and ConnectionCallback logs only
     * 0 and 1.
     */
    private void sendPacket(byte[] data, int type) {
        PushPacket packet = new PushPacket(data);

        ConnectionTag tag = new ConnectionTag();
        tag.timeMillis = System.currentTimeMillis();
        tag.type = type;
        packet.setTag(tag);
        connection.send(packet);
        PushStatReporter.reportSent(isBrowserActive(), data.length);
    }

    void sendBrowserState() {
        int state = getBrowserState();
        LogUtils.d(TAG, "browser state:" + state);

        if(QBContext.getInstance().getService(IHostService.class).isBetaVersion()) {
            betaStateTime = System.currentTimeMillis();
            betaState = state;
        }

        // The packet is a single 16-bit word: high byte 0xFF and the state in the low byte. For
        // example, state 3 gives (short) 0xFF03.
        final int preclude = 0xFF << 8;

        // Change protocol
        byte[] state16 = new byte[2];
        ByteUtils.Word2Byte(state16, 0, (short) (preclude | state));
        sendPacket(state16, 0);

        // Arms a 45 s reconnect with reason 1 and marks the reply as pending. onResponseReceived
        // clears both; if no reply comes, the socket is reopened.
        handler.removeMessages(MSG_RECONNECT);
        Message msg = handler.obtainMessage(MSG_RECONNECT,
                1, 0);
        handler.sendMessageDelayed(msg, SHORT_HEARTBEAT_ACK_TIMEOUT);
        mIsShortHeartBeatRspPending = true;
    }

    /**
     * Null or empty lists send nothing. The transport is HTTP if the last response came over HTTP;
     * otherwise the socket, opened if needed. A failed socket send is queued again after 30 s with
     * one fewer attempt, so a start value of 3 allows two retries. In the socket branch, toStop
     * closes the connection after the attempt.
     */
    void sendFeedback(ArrayList<MsgFeedBackInfo> infos, boolean toStop, int retry) {
        if (infos == null) {
            return;
        }


        LogUtils.d(TAG, "doSendFeedback");
        byte[] data = buildFeedbackBytes(infos);
        if (data == null) {
            LogUtils.d(TAG, "Failed to build feedback");
            return;
        }

        if (useHttp) {
            sendHttpRequest(data);
        } else {
            try {
                if (!connection.isConnected()) {
                    connection.open();
                }

                sendPacket(data, 2);
                LogUtils.d(TAG, "Send feedback to server succ");

            } catch (Exception e) {
                int remain = retry - 1;
                if (remain > 0) {
                    Message msg = handler.obtainMessage(
                            MSG_SEND_BACK, toStop ? 1 : 0, remain, infos);
                    handler.sendMessageDelayed(msg,
                            30 * 1000);
                }
                LogUtils.e(TAG, e);
            }

            if (toStop) {
                try {
                    stopConnection();
                } catch (Exception e) {
                    // Ignore
                    LogUtils.e(TAG, e);
                }
            }
        }
    }

    /**
     * Command 11 carrying a SocketReportReq. Null framing skips the send, and the log line is
     * written either way.
     */
    void reportDirectUrl(String directUrl) {
        SocketReportReq socketReportReq = new SocketReportReq();
        socketReportReq.directUrl = directUrl;
        byte[] data = encodeStruct(createCommand(11,
                JceUtil.jce2Bytes(socketReportReq)));
        if (data != null) {
            sendPacket(data, 3);
            scheduleNextHeartbeat();
        }
        LogUtils.d(TAG, "success in report direct url:" + directUrl);
    }

    private long lastStatUploadTime = 0;

    /**
     * Uploads at most once per 24 hours. The timestamp lives only in memory, so the first call in
     * each process always uploads.
     */
    void uploadStatData() {
        long now = System.currentTimeMillis();
        if (lastStatUploadTime == 0 ||
                now - lastStatUploadTime > 24 * 60 * 60 * 1000) {
            LogUtils.d(TAG, "uploadStatDataNoneMainProcess. ");
            StatManager.getInstance().upload();
            PushEventReporter.uploadLogFile();
            lastStatUploadTime = now;
        }
    }

    /**
     * In SDK-started mode (state 1), the first response arms the exit 10 s later. Every response
     * clears the pending short-heartbeat flag and cancels the 45 s reconnect, and expired cache
     * keys are dropped.
     */
    public void onResponseReceived() {
        LogUtils.d(TAG, "responseReceived");

        if (heartBenchReceiverNodeState == 1) {
            heartBenchReceiverNodeState = 2;
            handler.sendEmptyMessageDelayed(MSG_EXIT_PUSH_SERVICE, NOTIFY_RESPONSE_RECEIVED_DELAY);
        }

        PushCacheManager.getInstance().removeExpiredKeys();
        mIsShortHeartBeatRspPending = false;
        handler.removeMessages(MSG_RECONNECT);
    }


    /**
     * Queued with toStop false and 3 attempts, so it runs on the handler thread.
     */
    public void addFeedback(int appid, int msgid, byte result) {
        ArrayList<MsgFeedBackInfo> list = new ArrayList<MsgFeedBackInfo>(
                1);
        MsgFeedBackInfo fbInfo = new MsgFeedBackInfo(appid, msgid, result);
        list.add(fbInfo);
        handler.obtainMessage(MSG_SEND_BACK, 0, 3, list)
                .sendToTarget();
    }

    /**
     * appids sets the count; msgids and results must be at least as long or indexing throws.
     */
    public void addFeedbacks(int[] appids, int[] msgids, byte[] results) {
        int size = appids.length;
        ArrayList<MsgFeedBackInfo> list = new ArrayList<MsgFeedBackInfo>(
                size);
        for (int i = 0; i < size; i++) {
            MsgFeedBackInfo fbInfo = new MsgFeedBackInfo(appids[i], msgids[i], results[i]);
            list.add(fbInfo);
        }
        handler.obtainMessage(MSG_SEND_BACK, 0, 3, list)
                .sendToTarget();
    }

    /**
     * Only items with feedbackFlag 1 are acknowledged, each with result 0. flush true keeps the
     * socket; flush false closes it after the ack is sent or, when nothing needs acking, stops the
     * connection at once.
     */
    public void feedbackPushList(ArrayList<PushData> list, boolean flush) {
        int size = list.size();
        ArrayList<MsgFeedBackInfo> feedbacks = new ArrayList<MsgFeedBackInfo>(
                size);
        for (int i = 0; i < size; i++) {
            PushData pushData = list.get(i);
            if (pushData.feedbackFlag != 1) {
                LogUtils.d(TAG, "Don't need feedback, ignore");
                continue;
            }
            byte result = 0;
            MsgFeedBackInfo fbInfo = new MsgFeedBackInfo(pushData.appId,
                    pushData.msgId, result);
            feedbacks.add(fbInfo);
        }

        if (!feedbacks.isEmpty()) {
            handler.obtainMessage(MSG_SEND_BACK, flush ? 0 : 1, 3, feedbacks).sendToTarget();
        } else {
            if (!flush) {
                handler.obtainMessage(MSG_STOP_SERVICE).sendToTarget();
            }
        }
    }

    public boolean isConnected() {
        return connection != null && connection.isConnected();
    }

    /**
     * Skips re-arming when the recorded next heartbeat is still ahead and within one second of the
     * new target. For example, interval 270 set at elapsed 1000000 gives 1270000; a call at
     * 1000500 computes 1270500, 500 ms away, so it is skipped. A change to 600 gives 1600500 and
     * re-arms the alarm.
     */
    private void scheduleNextHeartbeat() {
        long delay = ((long) heartbeatInterval) * 1000;
        long nowElapsed = SystemClock.elapsedRealtime();
        long nextElapsed = SystemClock.elapsedRealtime() + delay;
        if (nextHeartbeatElapsed > nowElapsed &&
                Math.abs(nextHeartbeatElapsed - nextElapsed) < 1000) {
            LogUtils.d(TAG, "Heartbeat already set; ignore");
        } else {
            scheduleHeartbeat(this, delay);
            nextHeartbeatElapsed = nextElapsed;
        }
    }

    /**
     * Returns null when there is no GUID or building or encoding throws; callers treat null as
     * nothing to send.
     */
    private byte[] buildPushCommandBytes(boolean needQua, byte requestType) {
        try {
            if (hasNoGuid() == true) {
                LogUtils.d(TAG, "NO GUID found");
                return null;
            }

            Command cmd = buildPushReq(needQua, requestType);
            if (cmd != null) {
                return encodeStruct(cmd);
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "getPushCommandReqByte ex:" + e.toString());
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Loads lazily from GuidProvider; while the provider returns null, each call asks again.
     */
    private byte[] getGuid() {
        if (guid == null) {
            guid = GuidProvider.getInstance().getGuid();
        }

        return guid;
    }

    private boolean hasNoGuid() {
        return isAllZero(getGuid());
    }

    /**
     * Null and empty arrays count as all zero, so hasNoGuid is true for them.
     */
    private static boolean isAllZero(byte[] data) {
        boolean isAllZero = true;
        if (data != null) {
            for (byte b : data) {
                if (b != 0) {
                    isAllZero = false;
                    break;
                }
            }
        }

        return isAllZero;
    }

    /**
     * Frame layout: a two-byte length that includes its own two bytes, then the JCE bytes. For
     * example, a 100-byte struct gives a 102-byte array whose header is 102. Anything whose framed
     * length would pass Short.MAX_VALUE (32767) returns null.
     */
    private byte[] encodeStruct(JceStruct jceStruct) {
        byte[] data = null;
        byte[] structData = JceUtil.jce2Bytes(jceStruct);
        if (structData.length + 2 <= Short.MAX_VALUE) {
            data = new byte[(short) (structData.length + 2)];
            ByteUtils.Word2Byte(data, 0, (short) data.length);
            System.arraycopy(structData, 0, data, 2, structData.length);
        }

        return data;
    }

    private Command buildPushReq(boolean needQua, byte type) {
        // A first push sends the full QUA and QUA2; later ones send the prefix and the short form.
        // The settings below can then null either one: qua2 stays on by default, and qua is off
        // unless key_enable_qua is true.
        String qua = needQua ? getQua() : getQuaPrefix();
        String qua2 = needQua ? getQua2() : getShortQua2();
        final int browserStateTemp = getBrowserState();

        if(QBContext.getInstance().getService(IHostService.class).isBetaVersion()) {
            betaStateTime = System.currentTimeMillis();
            betaState = browserStateTemp;
        }

        LogUtils.d(TAG, "Send PushReq:" + type + ", browser state:" + browserStateTemp
                + ", qua:" + qua + "qua2" + qua2);
        if (!PublicSettingManager2.getInstance().getBoolean("key_enable_qua_2", true)) {
            LogUtils.d(TAG, "isQua2Enabled false.");
            qua2 = null;
        }
        if (!PublicSettingManager2.getInstance().getBoolean("key_enable_qua", false)) {
            LogUtils.d(TAG, "isQuaEnabled false.");
            qua = null;
        }

        byte[] pushDataVersion = null;
        byte[] guidBytes = null;
        byte[] cookieBytes = null;
        long qq = 0;
        String extraInfo = null;
        // All lookups share one try, so a failure leaves the later values at their defaults. If
        // getCookie throws, extraInfo stays null and qq stays 0, and the request is still built.
        try {
            pushDataVersion = getPushDataVersion();
            guidBytes = getGuid();
            cookieBytes = getCookie();
            extraInfo = Apn.getExtraInfo();
            qq = getQQ();
        } catch (Throwable t) {
            LogUtils.d(TAG, "getPushDataVersion error");
        }
        return wrapPushReq(new PushReq(guidBytes, qua,
                qq, browserStateTemp, getNetType(),
                null, cookieBytes, type, pushDataVersion, null, extraInfo,
                qua2,
                getPlatformTag()));
    }

    public String getPlatformTag() {
        return "XFAN";
    }

    /**
     * push_dataVer is stored as hex and turned into bytes. Unset gives null.
     */
    private byte[] getPushDataVersion() {
        String version = MultiProcessSettingManager.getInstance().getString("push_dataVer", null);
        return version == null ? null : ByteUtils.hexStringToByte(version);
    }

    /**
     * Records the request type, which requestPush reuses, and wraps the request as command 3.
     */
    private Command wrapPushReq(PushReq pushReq) {
        lastReqType = pushReq.reqType;
        return createCommand(3,
                JceUtil.jce2Bytes(pushReq));
    }

    /**
     * The body is TEA-encoded with teaKey, and each command takes the next sequence number.
     */
    private Command createCommand(int cmdid, byte[] data) {
        Command request = new Command();
        request.cmdId = (short) cmdid;
        request.body = new TEACoding(teaKey).encode(data);
        request.seq = requestSeq++;
        if (requestSeq < 0) {
            requestSeq = 0;
        }

        return request;
    }

    /**
     * Empty lists give null. With a socket open, the list is sent as a PushAckReq in command 9.
     * Without one, each item is JCE-encoded as FeedBackData type 1 inside a request-type-5
     * PushReq, which also updates lastReqType.
     */
    private byte[] buildFeedbackBytes(ArrayList<MsgFeedBackInfo> infos) {
        Command cmd = null;

        if (infos.isEmpty()) {
            return null;
        }

        if (isConnected()) {
            PushAckReq ackReq = new PushAckReq(infos);
            cmd = createCommand(9,
                    JceUtil.jce2Bytes(ackReq));
        } else {
            ArrayList<FeedBackData> feedbacks = new ArrayList<FeedBackData>();
            for (MsgFeedBackInfo info : infos) {
                FeedBackData data = new FeedBackData((byte) 1,
                        JceUtil.jce2Bytes(info));
                feedbacks.add(data);
            }
            cmd = wrapPushReq(new PushReq(getGuid(), null, 0,
                    getBrowserState(), getNetType(), feedbacks, null,
                    (byte) 5, getPushDataVersion(), null, Apn
                    .getExtraInfo(), null, getPlatformTag()));
        }

        return cmd == null ? null : encodeStruct(cmd);
    }

    /**
     * Reads pref_qua from the same push_settings file through a separate QBSharedPreferences
     * handle, and falls back to IConfigService when it is empty.
     */
    private String getQua() {
        SharedPreferences sharedPref = QBSharedPreferences
                .getSharedPreferences(this,
                        PUSH_SP_NAME, MODE_PRIVATE);
        String ret = sharedPref.getString("pref_qua", "");
        if (StringUtils.isEmpty(ret)) {
            ret = QBContext.getInstance().getService(IConfigService.class).getQUA();
        }
        return ret;
    }

    /**
     * Returns the text before the first '_', so "AB_CD" gives "AB". An empty QUA or one without
     * '_' gives the fixed fallback string.
     */
    private String getQuaPrefix() {
        String qua = getQua();
        if (!StringUtils.isEmpty(qua)) {
            int index = qua.indexOf('_');
            if (index != -1) {
                return qua.substring(0, index);
            }
        }
        return "ADRQBX12";
    }

    private String getQua2() {
        String ret = prefs.getString("pref_qua2", "");
        if (StringUtils.isEmpty(ret)) {
            ret = QBContext.getInstance().getService(IConfigService.class).getQUA2_V3();
        }
        return ret;
    }

    /**
     * Keeps only the PR=, PL=, CO= and PPVN= parts, joined by '&' with the trailing '&' removed.
     * For example, "PR=a&XX=b&PL=c" gives "PR=a&PL=c". Returns "" when no part matches.
     */
    private String getShortQua2() {
        String full = getQua2();
        String shortQUA2 = new String("");

        if (!StringUtils.isEmpty(full)) {
            String[] qua2s = full.split("&");
            if (qua2s == null || qua2s.length == 0)
                return "";
            LogUtils.d(TAG, "QUA2 = " + full);
            for (String part : qua2s) {
                if (part.startsWith("PR=") || part.startsWith("PL=")
                        || part.startsWith("CO=") || part.startsWith("PPVN=")) {
                    shortQUA2 = shortQUA2 + part + "&";
                }
            }

            if (!StringUtils.isEmpty(shortQUA2)) {
                shortQUA2 = shortQUA2.substring(0, shortQUA2.length() - 1);
            }
        }

        LogUtils.d(TAG, "shortQUA2 = " + shortQUA2);

        return shortQUA2;

    }

    /**
     * "default_user" and values that do not parse both give 0.
     */
    private long getQQ() {
        String qqStr = QBContext.getInstance().getService(IAccountService.class).getCurrentUserInfoForMutiProcess().qq;
        long qq = 0;
        if (!"default_user".equals(qqStr)) {
            try {
                qq = Long.parseLong(qqStr);
            } catch (Exception e) {
            }
        }

        return qq;
    }

    /** The signed-in account the push requests are made for (0 when none). */
    long getAccountId() {
        return getQQ();
    }

    /**
     * The first matching mode wins: 1 for Wi-Fi, 2, 3 or 4 by mobile generation, and 0 otherwise.
     */
    private byte getNetType() {
        int nettype = 0;
        if (Apn.isWifiMode()) {
            nettype = 1;
        } else if (Apn.is2GMode()) {
            nettype = 2;
        } else if (Apn.is3GMode()) {
            nettype = 3;
        } else if (Apn.is4GMode()) {
            nettype = 4;
        }

        LogUtils.d(TAG, "nettype:" + nettype);
        return (byte) nettype;
    }

    /**
     * State 3 is sticky here and returned without asking the dispatcher. Any other value is
     * refreshed from queryBrowserState and stored.
     */
    public int getBrowserState() {

        if (browserState == 3) {
            return browserState;
        }

        browserState = queryBrowserState();
        return browserState;
    }

    /**
     * Asks the dispatcher, storing its -1 as 1. With no dispatcher the current value is kept. If
     * the call throws, the result is 2.
     */
    int queryBrowserState() {
        int state = 2;

        try{
            if (dispatcher != null) {
                state = dispatcher.getState();
                if (state == -1) {
                    state = 1;
                }
            } else {
                state = browserState;
            }
        }catch (Throwable t) {

        }
        return state;
    }

    /**
     * ret is only logged. The GUID is always reloaded from the provider and a heartbeat queued, so
     * connect can proceed once a GUID exists.
     */
    @Override
    public void onServiceLoginEnd(int ret) {
        LogUtils.d(TAG, "onServiceLoginEnd " + ret);
        guid = GuidProvider.getInstance().getGuid();
        LogUtils.d(TAG, "Get guid => "
                + ByteUtils.byteToHexString(guid));

        handler.obtainMessage(MSG_HEARTBEAT).sendToTarget();
    }

    /**
     * Runs each message on the service HandlerThread one at a time. The connection, server list
     * and heartbeat fields are changed here without locks.
     */
    class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HEARTBEAT:
                    doHeartbeat(msg.arg1 == 1);
                    break;
                case MSG_STOP_SERVICE:
                    stopConnection();
                    break;
                case MSG_PUSH: {
                    byte reqType = (byte) msg.arg1;
                    connect(reqType);
                    break;
                }
                // arg1 selects the full QUA and arg2 the request type. When not connected, connect
                // opens the socket and sends its own push request, and needQua is not used.
                case MSG_PUSHDATA: {
                    boolean needQua = msg.arg1 == 1;
                    byte reqType = (byte) msg.arg2;
                    if (!isConnected()) {
                        connect(reqType);
                    } else {
                        doPush(needQua, reqType);
                    }
                    break;
                }
                // obj is the feedback list, arg1 toStop and arg2 the attempts left.
                case MSG_SEND_BACK:
                    ArrayList<MsgFeedBackInfo> infos = (ArrayList<MsgFeedBackInfo>) msg.obj;
                    boolean toStop = msg.arg1 != 0;
                    int retry = msg.arg2;
                    sendFeedback(infos, toStop, retry);
                    break;
                case MSG_RECONNECT: {
                    byte reqType = (byte) msg.arg1;
                    handleReconnect(reqType);
                    break;
                }
                // Unlike MSG_CHECK_CONN, this connects with type 0 when there is no socket;
                // MSG_CHECK_CONN at most re-arms the alarm.
                case MSG_CHECKCONNECTION: {
                    if (!isConnected()) {
                        connect((byte) 0);
                    } else {
                        sendBrowserState();
                    }
                    break;
                }
                case MSG_CHECK_CONN:
                    checkConnection();
                    break;
                case MSG_HANDLE_RESEND_NOTIFICATION:
                    handleResendNotification((Intent) msg.obj);
                    break;
                case MSG_HEARTBEAT_WITH_GUID:
                    startHeartbeat(0);
                    break;
                case MSG_HEARTBEAT_WITH_GUID_ACTIVATED_BY_DAEMON:
                    startHeartbeat(1);
                    break;
                case MSG_SYNC_CONNTYPE:
                    syncConnectionType();
                    break;
                case MSG_EXIT_PUSH_SERVICE: {
                    doExitService();
                    break;
                }
                case CMD_DOWN_SPLASH: {
                    handleCachedMsg();
                    break;
                }
                case MSG_CHECK_CACHED_MSG: {
                    HeadsupManager.getInstance().checkHeadsup(System.currentTimeMillis());
                    break;
                }

                // When not connected, this message only starts a connection attempt with type 0.
                case MSG_DIRECT_URL_REPORT: {
                    if (!isConnected()) {
                        connect((byte) 0);
                    } else {
                        reportDirectUrl(msg.getData().getString("direct_url"));
                    }
                    break;
                }
                // reportMiRegId queues itself again every second until the socket is connected.
                case MSG_REPORT_MI_REGID: {
                    String regId = (String) msg.obj;
                    reportMiRegId(regId);
                    break;
                }
                default:
                    if (!handleOtherMessage(msg)) {
                        super.handleMessage(msg);
                    }
                    break;
            }
        }


    }

    /**
     * Subclass hook for codes without a case; returning false passes the message to Handler's
     * default handling.
     */
    boolean handleOtherMessage(Message msg) {
        return false;
    }

    /**
     * Exceptions are swallowed, so a bad cache entry cannot stop the handler thread.
     */
    public void handleCachedMsg() {
        LogUtils.d(TAG, "doHandleCachedMsg");
        try {
            PushCacheManager.getInstance().handleCachedMessages();
        } catch (Exception e) {
        }
    }

    /**
     * Downloads the icon with a PictureTask on TaskScheduler. On success the bitmap is re-encoded
     * into an AppMsg and shown through AppPushManager; if the download fails, no notification is
     * shown. Other errors are dropped, and OutOfMemoryError is reported to
     * IMemoryUsageStatService.
     */
    public void showNotificationWithIcon(final int placeId, final int notifyId,
                                         final boolean localNotification, final int pushType, String iconURL,
                                         final String contentTitle, final String contentText, final String tickerText,
                                         final String jumpurl) {

        PictureTask pictureTask = new PictureTask(iconURL, new TaskCallback() {
            @Override
            public void onTaskFailed(Task task) {
                LogUtils.d(TAG, "notification icon get TaskFailed");
            }

            @Override
            public void onTaskCompleted(Task task) {
                try {
                    // 通知栏图标
                    PictureTask realTask = (PictureTask) task;
                    byte[] data = realTask.getResponseData();

                    byte[] bitmapBytes = BitmapUtils.Bitmap2Bytes(BitmapUtils.getBitmaptemp(data));
                    // 构造AppMsg
                    AppMsg appMsg = new AppMsg();
                    appMsg.iconData = bitmapBytes;
                    appMsg.iconType = 0;
                    appMsg.msgType = 0;
                    appMsg.title = contentTitle;
                    appMsg.tickerText = tickerText;
                    appMsg.contentText = contentText;
                    appMsg.jumpUrl = jumpurl;
                    appMsg.displayFlag = (byte) 0;


                    Context context = ContextHolder.getAppContext();
                    AppPushManager.getInstance(context)
                            .notifyApp(placeId, notifyId, appMsg, localNotification, pushType);

                } catch (Exception e) {
                } catch (OutOfMemoryError e) {
                    QBContext.getInstance().getService(IMemoryUsageStatService.class).onOutOfMemory(0);
                }

            }
        }, false, null, (byte) 0);
        TaskScheduler.getInstance().execute(pictureTask);
    }

    public void cancelNotification(final int placeId, final int notifyId) {
        AppPushManager.getInstance(ContextHolder.getAppContext()).cancelMsg(placeId, notifyId);
    }

    /**
     * When connected, wraps the id bytes in the platform default charset as device token type 1,
     * inside NotifyReportInfo type 4 and a UserInfoReportReq with the GUID, sent as command 5.
     * Otherwise it retries one second later, with no limit.
     */
    private void reportMiRegId(String regId) {
        if (connection != null && connection.isConnected()) {
            AndroidDeviceToken androidDeviceToken = new AndroidDeviceToken(1, regId.getBytes());
            NotifyReportInfo notifyReportInfo = new NotifyReportInfo((short) 4, JceUtil.jce2Bytes(androidDeviceToken), false);
            ArrayList<NotifyReportInfo> list = new ArrayList<NotifyReportInfo>();
            list.add(notifyReportInfo);
            UserInfoReportReq userInfoReportReq = new UserInfoReportReq(getGuid(), list);
            Command cmd = createCommand(5,
                    JceUtil.jce2Bytes(userInfoReportReq));
            byte[] data = cmd == null ? null : encodeStruct(cmd);
            sendPacket(data, -1);

            LogUtils.d(TAG, "doReportMiRegId:" + regId);
        } else {
            Message msg = handler.obtainMessage(MSG_REPORT_MI_REGID, regId);
            handler.sendMessageDelayed(msg, 1000);
        }

    }
}
