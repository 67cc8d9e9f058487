/*
 * Measures how long the device stays on the Wi-Fi network last stored as a free Wi-Fi, and reports
 * the elapsed seconds as MTT_FREE_WIFI_USE_TIME. A timing session starts from load() or a
 * foreground transition when the current SSID matches the stored one. It ends on background or
 * finish, or when the handler sees Wi-Fi gone or a different SSID. The start-time and SSID fields
 * are the state these paths share. The singleton registers for connectivity broadcasts only in the
 * main browser process, and its onReceive only logs, so handler checks run only when message 2016
 * reaches the handler.
 */
package com.tencent.mtt.base.stat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.common.callback.BaseCallback;
import com.tencent.common.http.Apn;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.ThreadUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.functionwindow.ActivityHandler.AppState;
import com.tencent.mtt.settings.PublicSettingManager2;

import java.util.HashMap;

class FreeWifiTimeReporter extends BroadcastReceiver
        implements BaseCallback {

    /**
     * Application context captured in the constructor and used for receiver registration, process
     * checks and WifiManager lookups.
     */
    Context appContext = null;

    /**
     * SSID of the running session, or null when no session is being timed.
     */
    String lastFreeWifiSsid = null;

    /**
     * elapsedRealtime value at session start; -1 marks that no session is running.
     */
    long freeWifiStartTime = -1;

    /**
     * Holder idiom: the instance, and with it the receiver registration, is created on the first
     * getInstance call.
     */
    private static class SingletonHolder {
        static final FreeWifiTimeReporter instance = new FreeWifiTimeReporter();
    }

    public static FreeWifiTimeReporter getInstance() {
        return SingletonHolder.instance;
    }

    private FreeWifiTimeReporter() {

        appContext = ContextHolder.getAppContext();
        // Only the main browser process registers for CONNECTIVITY_ACTION.
        if (ThreadUtils.isQQBrowserProcess(appContext)){
            IntentFilter ints = new IntentFilter();
            ints.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            appContext.registerReceiver(this, ints);
        }
    }

    @Override
    public void load() {
        checkFreeWifiState();
    }

    /**
     * Runs on a looper supplied for short tasks, so network checks and reporting happen off the
     * caller's thread.
     */
    private Handler handler = new Handler(BrowserExecutorSupplier.getLooperForRunShortTime()) {

        @Override
        public void handleMessage(Message msg) {
             switch(msg.what) {
                 case 2016:
                     LogUtils.d("FreeWifiTimeReporter", "handle network change");
                    // Leaving Wi-Fi always ends the session.
                    if (!Apn.isWifiMode()) {
                        onFreeWifiStop();
                    }else {
                        String apnssid = getCurrentSsid();
                        LogUtils.d("FreeWifiTimeReporter", "handle network change,apnssid="+apnssid + ", mLastFreeWifiSSID=" + lastFreeWifiSsid);
                        if (!TextUtils.isEmpty(apnssid)) {
                            // A different non-empty SSID ends the session; the same SSID keeps the
                            // timer running.
                            if (!StringUtils.isStringEqual(apnssid, lastFreeWifiSsid)) {
                                onFreeWifiStop();
                            }
                        }else {
                            // An SSID that can't be read (null or empty) is treated as a network
                            // change.
                            onFreeWifiStop();
                        }
                    }
                 break;
            }
        }

    };

    /**
     * Only the main process reacts; background and finish end the session, while foreground may
     * start a new one.
     */
    protected void onApplicationStateChanged(AppState state) {

        if (ThreadUtils.isQQBrowserProcess(appContext)) {
            LogUtils.d("FreeWifiTimeReporter", "onApplicationStateChanged: "
                    + state);
            if (state == AppState.background || state == AppState.finish) {
                onFreeWifiStop();
            } else if (state == AppState.foreground) {
                checkFreeWifiState();
            }
        }
    }

    private void checkFreeWifiState() {

        if (Apn.isWifiMode()) {//判断是否wifi连接
            String ssid = PublicSettingManager2.getInstance().getPreferenceDownValue(
                    "key_wifi_last_connected_free_wifi", "");

            String apnssid = getCurrentSsid();
            LogUtils.d("FreeWifiTimeReporter", "checkNeedsStartFreeWifiTimer: ssid = "
                    + ssid + ", apnSSID = " + apnssid);

            // A match starts the session keyed by the stored SSID; a second match overwrites the
            // start time, restarting the count.
            if(isSameSsid(ssid,apnssid)){
                onFreeWifiStart(ssid);
            }
        }
    }

    /**
     * True only when both strings are non-empty and equal after trimming, e.g. " Cafe " and "Cafe"
     * match, while a null or empty side never matches.
     */
    boolean isSameSsid(String lastSsid,String currSsid){
      boolean ret = false;

        if(!TextUtils.isEmpty(lastSsid) && !TextUtils.isEmpty(currSsid)){

            ret = StringUtils.isStringEqual(lastSsid.trim(),currSsid.trim());
        }

        return  ret;
    }

    /**
     * Returns null when the WifiManager or connection info is unavailable or any error is thrown,
     * and an empty string when the SSID is empty. Otherwise it returns the SSID with one pair of
     * surrounding double quotes removed, so a quoted Cafe becomes Cafe.
     */
    String  getCurrentSsid(){

        String ssid = null;
        try {
            WifiManager wm = (WifiManager) appContext
                    .getSystemService(Context.WIFI_SERVICE);

            if (wm != null) {

                WifiInfo info = wm.getConnectionInfo();

                if (info != null) {

                    ssid = info.getSSID();
                    if(!TextUtils.isEmpty(ssid)){
                        int beginIndex  = ssid.indexOf("\"");//截取头位置
                        int endIndex  = ssid.lastIndexOf("\"");//截取尾位置

                        // Strips only when the first and last characters are both quotes; a name
                        // quoted on one side only is kept as is.
                        if(beginIndex == 0 && endIndex == (ssid.length() -1 )){
                            //剥离引号
                            ssid = ssid.substring(1,endIndex);
                        }
                    }else{
                        ssid = "";
                    }
                }
            }

        }catch (Throwable e){
            e.printStackTrace();
        }

        return  ssid;

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        LogUtils.d("FreeWifiTimeReporter", "onReceive Broadcast");

    }

    private void onFreeWifiStart(String ssid) {

        LogUtils.d("FreeWifiTimeReporter",
                "onFreeWifiStart: mLastFreeWifiSSID = " + lastFreeWifiSsid
                        + ", ssid = " + ssid);

        lastFreeWifiSsid = ssid;
        freeWifiStartTime = SystemClock.elapsedRealtime();
    }

    void onFreeWifiStop() {

        LogUtils.d("FreeWifiTimeReporter", "onFreeWifiStop:  mLastFreeWifiSSID = " + lastFreeWifiSsid);

        // Ends a session only when both an SSID and a positive start time are recorded; otherwise
        // nothing is reported or reset.
        if (!TextUtils.isEmpty(lastFreeWifiSsid)
                && freeWifiStartTime > 0) {
            long duration = SystemClock.elapsedRealtime() - freeWifiStartTime;
            if (duration > 0) {
                // Reports truncated whole seconds, so 2500 ms gives time=2; sessions under 1000 ms
                // are not reported but are still reset below.
                if (duration / 1000 > 0) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("time", duration / 1000 + "");
                    LogUtils.d("FreeWifiTimeReporter", "report to beacon, map = " + map);
                    StatManager.getInstance().reportEvent("MTT_FREE_WIFI_USE_TIME", map);
                }
            }

            // reset
            lastFreeWifiSsid = null;
            freeWifiStartTime = -1;

        } else {
            LogUtils.d("FreeWifiTimeReporter", "last wifi info not valid, ignore");
        }
    }
}
