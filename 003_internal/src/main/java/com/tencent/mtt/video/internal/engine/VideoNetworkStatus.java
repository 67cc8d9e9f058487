/*
 * Keeps one code for the device's network state, and that code also records the last change, such
 * as mobile to Wi-Fi. The code is filled in lazily: each public query calls initIfNeed. While the
 * code is NETTYPE_RESET, initIfNeed samples the platform through getRealNetEnvType, and
 * updateNetWorkType maps that sample against the previous code. The singleton registers with
 * VideoReceiverManager. Connectivity broadcasts then run onNetworkChanged, which recomputes on a
 * worker thread. A stopped receiver puts the code back to NETTYPE_RESET, so the next query samples
 * again.
 */
package com.tencent.mtt.video.internal.engine;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.tencent.common.http.Apn;
import com.tencent.common.utils.LogUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class VideoNetworkStatus implements VideoReceiverObserver {

    /**
     * Sentinel meaning not yet sampled; initIfNeed recomputes whenever mNetType holds this value.
     */
    public static final int NETTYPE_RESET = -100;

    public static final int NETTYPE_NO_CONNECT = 0;

    public static final int NETTYPE_WIFI_TO_MOBILE = 1;

    public static final int NETTYPE_MOBILE_TO_WIFI = 2;

    public static final int NETTYPE_2G = 3;

    public static final int NETTYPE_3G = 4;

    public static final int NETTYPE_4G = 5;

    public static final int NETTYPE_WIFI = 6;

    public static final int NETTYPE_WIFI_TO_NO_CONNECT = 7;

    public static final int NETTYPE_MOBILE_TO_NO_CONNECT = 8;

    public static final int NETTYPE_MOBILE = 9;

    private static VideoNetworkStatus sInstance = null;

    /**
     * Current state code, one of the NETTYPE constants; the queries read it, and initIfNeed,
     * onNetworkChanged and onBroadcastReceiverStopped write it.
     */
    int mNetType = NETTYPE_RESET;

    /**
     * Last non-Wi-Fi sample from getRealNetEnvType, or -1 before any. It is left as is while on
     * Wi-Fi, so is2GMode, is3GMode and is4GMode report the last mobile generation even when Wi-Fi
     * is active.
     */
    private int mMobileType = -1;

    /**
     * Registering here means the first getInstance call also creates VideoReceiverManager, which
     * registers its broadcast receiver.
     */
    private VideoNetworkStatus() {
        super();
        VideoReceiverManager.getInstance().addObserver(this);
    }

    public static synchronized VideoNetworkStatus getInstance() {
        if (sInstance == null)
            sInstance = new VideoNetworkStatus();
        return sInstance;
    }

    public boolean checkMainThread() {
        boolean fromMainThread = false;
        try {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                // On main thread
                fromMainThread = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fromMainThread;
    }

    /**
     * On the main thread the sample runs on the async executor, with a 2 second limit. If it fails
     * or times out, the old value NETTYPE_RESET is returned, so the next query tries again. Off
     * the main thread it samples directly.
     */
    private void initIfNeed() {
        if (mNetType == NETTYPE_RESET) {
            if (checkMainThread()) {
                mNetType = getNetWorkTypeFuture(mNetType);
            } else {
                mNetType = updateNetWorkType(mNetType);
            }

        }
    }

    @Override
    public void onBroadcastReceiverStopped() {
        // With the receiver stopped, no change broadcasts arrive and the cached code could go
        // stale; resetting forces a fresh sample on the next query.
        mNetType = NETTYPE_RESET;

    }

    void onNetworkChanged() {
        // Sampling runs on the executor, not on the broadcast thread. VideoManager is told on the
        // main looper, while the cache manager is told on the worker thread. Neither is told when
        // the new code equals the old one.
        VideoAsyncExecutor.getIntance().postRunnale(new Runnable() {
            @Override
            public void run() {
                int netType = updateNetWorkType(mNetType);
                if ((netType != mNetType)) {
                    mNetType = netType;
                    LogUtils.d("updateNetWorkType", "netTypeChanged  mNetType = " + mNetType);
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            VideoManager.getInstance().doNetWorkChanged();

                        }
                    });
                    if (VideoManager.getInstance().isWonderCacheMgrExists()) {
                        VideoManager.getInstance().getWonderCacheManager().networkChanged();
                    }
                }

            }

        });
    }

    public boolean isMobileNetWork() {
        // Logged before initIfNeed, so the first call can print -100.
        LogUtils.d("updateNetWorkType", "isMobileNetWork = " + mNetType);

        initIfNeed();
        // Only these two codes count as mobile; NETTYPE_MOBILE_TO_NO_CONNECT does not.
        return mNetType == NETTYPE_WIFI_TO_MOBILE || mNetType == NETTYPE_MOBILE;

    }

    private boolean is234G(int type) {
        return (type == NETTYPE_2G | type == NETTYPE_3G | type == NETTYPE_4G);
    }

    public int getNetWorkType() {
        initIfNeed();
        return mNetType;
    }

    /**
     * Combines a raw sample with the previous code. Example: old NETTYPE_MOBILE (9) with raw
     * NETTYPE_WIFI (6) gives NETTYPE_MOBILE_TO_WIFI (2). Old NETTYPE_WIFI with raw NETTYPE_3G
     * gives NETTYPE_WIFI_TO_MOBILE. Old NETTYPE_RESET with raw NETTYPE_NO_CONNECT gives plain
     * NETTYPE_NO_CONNECT.
     */
    private int updateNetWorkType(int oldNetType) {
        LogUtils.d("updateNetWorkType", "updateNetWorkType");
        int oldType = oldNetType;
        int envType = getRealNetEnvType();
        if (envType == NETTYPE_WIFI) {
            if (oldType == NETTYPE_MOBILE || oldType == NETTYPE_MOBILE_TO_NO_CONNECT
                    || oldType == NETTYPE_WIFI_TO_MOBILE) {
                envType = NETTYPE_MOBILE_TO_WIFI;
            }

        } else {
            // Stored even when the sample is NETTYPE_NO_CONNECT or -1, so after a disconnect all
            // three generation queries return false. A raw -1 (connected but no type matched)
            // falls to the last branch, and the old code is returned unchanged.
            mMobileType = envType;
            if (is234G(envType)) {
                // previously on wifi: switched from wifi to mobile
                if (oldType == NETTYPE_WIFI || oldType == NETTYPE_WIFI_TO_NO_CONNECT
                        || oldType == NETTYPE_MOBILE_TO_WIFI || oldType == NETTYPE_WIFI_TO_MOBILE) {
                    // NETTYPE_WIFI_TO_MOBILE is in this list, so repeated mobile samples keep that
                    // code until a Wi-Fi or no-connection sample arrives.
                    envType = NETTYPE_WIFI_TO_MOBILE;
                } else {// otherwise plain mobile network
                    envType = NETTYPE_MOBILE;
                }

            } else if (envType == NETTYPE_NO_CONNECT) {
                if (oldType == NETTYPE_WIFI || oldType == NETTYPE_MOBILE_TO_WIFI
                        || oldType == NETTYPE_WIFI_TO_NO_CONNECT) {
                    envType = NETTYPE_WIFI_TO_NO_CONNECT;
                } else if (oldType == NETTYPE_MOBILE || oldType == NETTYPE_WIFI_TO_MOBILE) {
                    envType = NETTYPE_MOBILE_TO_NO_CONNECT;
                } else {
                    envType = NETTYPE_NO_CONNECT;
                }

            } else {
                // unknown environment: keep the previous state
                envType = oldType;
            }
        }
        LogUtils.d("updateNetWorkType", "updateNetWorkType mNetType = " + envType);

        return envType;
    }

    public boolean isWifiMode() {
        initIfNeed();
        // NETTYPE_MOBILE_TO_WIFI counts as Wi-Fi, since Wi-Fi is the active network after that
        // change.
        return mNetType == NETTYPE_WIFI || mNetType == NETTYPE_MOBILE_TO_WIFI;
    }

    /**
     * The task keeps the oldNetType it was given, while the fallback reads mNetType on its own;
     * initIfNeed passes that same field, so both start from one value.
     */
    private int getNetWorkTypeFuture(final int oldNetType) {
        FutureTask<Integer> future = new FutureTask<Integer>(new Callable<Integer>() {

            @Override
            public Integer call() throws Exception {
                return updateNetWorkType(oldNetType);

            }

        });

        int oldType = mNetType;
        return getIntegerRet(future, oldType);

    }

    private static Integer getIntegerRet(FutureTask<Integer> future, int oldNetType) {
        Integer ret = null;
        VideoAsyncExecutor.getIntance().excuteFutureTask(future);

        try {
            // Waits at most 2000 ms. A timeout, interrupt or exception from the task ends in the
            // catch with ret still null. The task is not cancelled here.
            ret = future.get(2000, TimeUnit.MILLISECONDS);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (null == ret) {
            ret = oldNetType;
        }
        return ret;
    }

    /**
     * Checks run in a fixed order, Wi-Fi, 3G, 4G, 2G, then disconnected, and the first match wins.
     * The result is -1 when the device is connected but no check matches.
     */
    private static Integer getRealNetEnvType() {
        int type = -1;
        if (Apn.isWifiMode(false)) {
            type = NETTYPE_WIFI;
            LogUtils.d("updateNetWorkType", "updateNetWorkType getMobileEnvType =NETTYPE_WIFI ");

        } else if (Apn.is3GMode(false)) {
            type = NETTYPE_3G;
            LogUtils.d("updateNetWorkType", "updateNetWorkType getMobileEnvType =NETTYPE_3G ");

        } else if (Apn.is4GMode(false)) {
            type = NETTYPE_4G;
            LogUtils.d("updateNetWorkType", "updateNetWorkType getMobileEnvType =NETTYPE_4G ");

        } else if (Apn.is2GMode(false)) {
            type = NETTYPE_2G;
            LogUtils.d("updateNetWorkType", "updateNetWorkType getMobileEnvType =NETTYPE_2G ");

        } else if (!Apn.isNetworkConnected()) {

            type = NETTYPE_NO_CONNECT;
            LogUtils.d("updateNetWorkType", "updateNetWorkType getMobileEnvType =NETTYPE_NO_CONNECT ");

        }

        return type;
    }

    public boolean isNetworkConnected() {
        initIfNeed();
        // Any code except the three no-connection codes counts as connected, including
        // NETTYPE_RESET left over after a timed-out sample.
        return (mNetType != NETTYPE_MOBILE_TO_NO_CONNECT && mNetType != NETTYPE_NO_CONNECT && mNetType != NETTYPE_WIFI_TO_NO_CONNECT);
    }

    @Override
    public void onBroadcastReceived(Intent intent) {
        // Only connectivity broadcasts matter here; the screen, battery and phone-state intents
        // the manager also forwards are ignored.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            onNetworkChanged();
        }
    }

    public boolean is4GMode() {
        initIfNeed();
        return mMobileType == NETTYPE_4G;
    }

    public boolean is2GMode() {
        initIfNeed();
        return mMobileType == NETTYPE_2G;
    }

    public boolean is3GMode() {
        initIfNeed();
        return mMobileType == NETTYPE_3G;
    }

}
