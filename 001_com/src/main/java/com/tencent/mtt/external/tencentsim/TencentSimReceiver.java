/*
 * Reacts to three broadcasts to keep the SIM order status and the SIM extensions in step with the
 * network. After a mobile connection it waits two seconds and inspects the active network's APN
 * name. From that it may reset the stored order status and broadcast a cache update, and then, in
 * the main browser process, it re-runs identification or the proxy-APN check. The cache-update
 * broadcast resets TencentSimService's cached status to -2 so isSimAvailable reloads it, and
 * re-syncs each extension's enabled flag from preferences. A timezone change flags a refetch and,
 * in the main process, triggers identification.
 */
package com.tencent.mtt.external.tencentsim;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.tencent.common.http.Apn;
import com.tencent.common.manifest.AppManifest;
import com.tencent.common.task.TaskContinuation;
import com.tencent.common.task.TaskFuture;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.ThreadUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.ActivityUtils;
import com.tencent.mtt.external.tencentsim.facade.ITencentSimExtension;
import com.tencent.mtt.settings.PublicSettingManager2;

import java.util.Locale;
import java.util.TimeZone;

public class TencentSimReceiver extends BroadcastReceiver {

    private IntentFilter intentFilter;

    public TencentSimReceiver() {
        super();
        // The filter is built once per instance and TencentSimService registers with it, so any
        // action added here is delivered to onReceive.
        intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction("com.tencent.mtt.tencentsim.UPDATE_CACHED_ORDER_STATUS");
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
    }

    public IntentFilter getIntentFilter() {
        return this.intentFilter;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        ActivityUtils.sanitizeIntent(intent);

        String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            LogUtils.d("TencentSimReceiver", "onReceive|CONNECTIVITY_ACTION");
            // The check runs two seconds after the broadcast rather than inside onReceive, and
            // reads the network state fresh at that time.
            TaskFuture.delay(2000L).continueWith(new TaskContinuation<Void, Void>() {

                @Override
                public Void then(TaskFuture<Void> task) throws Exception {
                    NetworkInfo info = null;

                    boolean needRetry = false;
                    ConnectivityManager connectivityManager = Apn.getConnectivityManager();
                    if (connectivityManager != null) {
                        // Failures reading the network info are swallowed; a null info ends the
                        // check with no changes.
                        try {
                            info = connectivityManager.getActiveNetworkInfo();
                        } catch (Exception e) {
                        }
                    }

                    if (info == null) {
                        return null;
                    }

                    int type = info.getType();
                    String reason = info.getReason();
                    String extraInfo = info.getExtraInfo();
                    if (!TextUtils.isEmpty(extraInfo)) {
                        // Lowercased with Locale.US so the prefix and exact-name comparisons below
                        // ignore case and do not depend on the device locale.
                        extraInfo = extraInfo.toLowerCase(Locale.US);
                    }

                    LogUtils.d("TencentSimReceiver", "onReceive|CONNECTIVITY_ACTION|type:" + type + "|reason:" + reason + "|extraInfo:" + extraInfo);

                    // Only a mobile network whose reason is exactly connected or dataEnabled goes
                    // on; other network types or reasons, including a null reason, return early.
                    if (type != ConnectivityManager.TYPE_MOBILE) {
                        return null;
                    }

                    if (!"connected".equals(reason) && !"dataEnabled".equals(reason)) {
                        return null;
                    }

                    // An empty APN name skips the prefix branches and goes straight to
                    // identification with needRetry false.
                    if (!TextUtils.isEmpty(extraInfo)) {
                        // key_sim_last_apn defaults to 1; the stat events below fire only when it
                        // reads 3, or, for the second prefix group, when it does not.
                        int lastApn = PublicSettingManager2.getInstance().getInt("key_sim_last_apn", 1);
                        // For APN names starting with cm or ct, the stored order is cleared:
                        // status saved as 0 with the current time, check source set to 2, stored
                        // phone check emptied and verify flag reset.
                        if (extraInfo.startsWith("cm") || extraInfo.startsWith("ct")) {
                            if (lastApn == 3) {
                                StatManager.getInstance().statEvent("CANK35_1");
                            }
                            int oldOrderStatus = PublicSettingManager2.getInstance().getInt("key_sim_order_status", -1);
                            LogUtils.d("TencentSimReceiver", "onReceive|CONNECTIVITY_ACTION|oldOrderStatus:" + oldOrderStatus);
                            if (TencentSimUtils.isValidOrderStatus(oldOrderStatus)) {
                                StatManager.getInstance().statEvent("CANK10_Y2N_3");
                            }

                            TencentSimUtils.saveOrderStatus(0, System.currentTimeMillis());
                            PublicSettingManager2.getInstance().setInt("key_sim_last_check_by", 2);
                            PublicSettingManager2.getInstance().setString("key_sim_phone_check", "");
                            PublicSettingManager2.getInstance().setInt("key_sim_last_check_by_verify", 0);

                            // Only when the order was not already 0 is the change spread: the
                            // local cache is set to -2, a broadcast tells every registered
                            // receiver to do the same, and each extension is disabled off the
                            // receiver thread.
                            if (oldOrderStatus != 0) {
                                TencentSimService.getInstance().setCachedOrderStatus(-2);
                                Intent intent = new Intent("com.tencent.mtt.tencentsim.UPDATE_CACHED_ORDER_STATUS");
                                intent.putExtra("cached_order_status", -2);
                                ContextHolder.getAppContext().sendBroadcast(intent);

                                BrowserExecutorSupplier.forBackgroundTasks().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        ITencentSimExtension[] engineMasterList = AppManifest.getInstance().queryExtensions(ITencentSimExtension.class);
                                        // A null extension list ends the task without changes.
                                        if (engineMasterList == null) {
                                            return;
                                        }

                                        for (ITencentSimExtension master : engineMasterList) {
                                            master.setSimEnabled(false);
                                        }
                                    }
                                });
                            }

                            // This branch records 2 as the last APN and returns, so it never
                            // reaches the identification step below.
                            PublicSettingManager2.getInstance().setInt("key_sim_last_apn", 2);
                            return null;
                        } else if (extraInfo.startsWith("3g") || extraInfo.startsWith("uni") || extraInfo.startsWith("wo")) {

                            // For APN names starting with 3g, uni or wo, a last APN other than 3
                            // sets a pending forced fetch and asks identification to retry; for
                            // example lastApn 1 gives needRetry true, while lastApn 3 leaves it
                            // false.
                            if (lastApn != 3) {
                                StatManager.getInstance().statEvent("CANK35_2");
                                PublicSettingManager2.getInstance().setInt("key_sim_pending_force_fetch", 1);
                                needRetry = true;
                            }
                        } else {
                            if (lastApn == 3) {
                                StatManager.getInstance().statEvent("CANK35_1");
                            }
                        }
                    }

                    // Identification runs only in the main browser process; if TencentSimUtils
                    // reports no support, the exact proxy APN names are checked instead.
                    if (ThreadUtils.isQQBrowserProcess(ContextHolder.getAppContext())) {
                        if (TencentSimUtils.isSupported()) {
                            TencentSimUtils.autoIdentifyWithFlags(true, needRetry);
                        } else {
                            onProxyNetwork(extraInfo);
                        }
                    }
                    return null;
                }
            }, 0);
        } else if ("com.tencent.mtt.tencentsim.UPDATE_CACHED_ORDER_STATUS".equals(action)) {
            // A missing extra reads as -1 and is ignored; only -2 acts.
            final int newCachedOrderStatus = intent.getIntExtra("cached_order_status", -1);
            LogUtils.d("TencentSimReceiver", "onReceive|ACTION_UPDATE_CACHED_ORDER_STATUS|newCachedOrderStatus:" + newCachedOrderStatus);

            if (newCachedOrderStatus == -2) {
                int currCachedStatus = TencentSimService.getInstance().getCachedOrderStatus();
                // When this broadcast comes from the connectivity branch above, the sending
                // process already holds -2, so the write is skipped there.
                if (currCachedStatus != newCachedOrderStatus) {
                    LogUtils.d("TencentSimReceiver", "onReceive|ACTION_UPDATE_CACHED_ORDER_STATUS|currCachedStatus:" + currCachedStatus);
                    TencentSimService.getInstance().setCachedOrderStatus(newCachedOrderStatus);
                }

                // Reads the stored order status and queries the manifest on a background thread,
                // enabling every extension only when that status is valid and disabling them
                // otherwise.
                BrowserExecutorSupplier.forBackgroundTasks().execute(new Runnable() {
                    @Override
                    public void run() {
                        int orderStatus = PublicSettingManager2.getInstance().getInt("key_sim_order_status", -1);
                        boolean validOrderStatus = TencentSimUtils.isValidOrderStatus(orderStatus);

                        ITencentSimExtension[] engineMasterList = AppManifest.getInstance().queryExtensions(ITencentSimExtension.class);
                        if (engineMasterList == null) {
                            return;
                        }

                        for (ITencentSimExtension master : engineMasterList) {
                            master.setSimEnabled(validOrderStatus);
                        }
                    }
                });
            }
        } else if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
            TimeZone tz = TimeZone.getDefault();
            String displayName = tz.getDisplayName();
            LogUtils.d("TencentSimReceiver", "onReceive|Intent.ACTION_TIMEZONE_CHANGED|" + displayName + "|" + tz.getDisplayName(false, TimeZone.SHORT));

            // The flag and display name are stored in every process, though identification below
            // runs only in the main browser process.
            PublicSettingManager2.getInstance().setInt("key_sim_need_fetch_4_timezone", 1);
            PublicSettingManager2.getInstance().setString("key_sim_last_timezone", displayName);

            if (ThreadUtils.isQQBrowserProcess(ContextHolder.getAppContext())) {
                // 时区改变时，也需要重新请求运营商信息
                BrowserExecutorSupplier.forBackgroundTasks().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (TencentSimUtils.isSupported()) {
                            TencentSimUtils.autoIdentifyWithFlags(true, false);
                        }
                    }
                });
            }
        }
    }

    /**
     * Enables every SIM extension when the lowercased APN name is exactly 3gwap or uniwap and the
     * stored order status is valid; for example 3gnet returns at once, and an empty name does
     * nothing.
     */
    private void onProxyNetwork(String extraInfo) {
        if (!TextUtils.isEmpty(extraInfo)) {
            if (!extraInfo.equals("3gwap") && !extraInfo.equals("uniwap")) {
                return;
            }

            int orderStatus = PublicSettingManager2.getInstance().getInt("key_sim_order_status", -1);

            if (TencentSimUtils.isValidOrderStatus(orderStatus)) {
                BrowserExecutorSupplier.forBackgroundTasks().execute(new Runnable() {
                    @Override
                    public void run() {
                        ITencentSimExtension[] engineMasterList = AppManifest.getInstance().queryExtensions(ITencentSimExtension.class);
                        if (engineMasterList == null) {
                            return;
                        }

                        for (ITencentSimExtension master : engineMasterList) {
                            master.setSimEnabled(true);
                        }
                    }
                });
            }
        }
    }
}
