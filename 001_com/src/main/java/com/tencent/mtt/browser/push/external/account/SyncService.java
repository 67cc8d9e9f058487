/*
 * Hosts a single process-wide SyncAdapter for the system sync framework and sets up the account
 * that makes the framework call it. setupSyncAccount adds the account once, records that in a
 * shared setting, and registers a 1200-second periodic sync on the authority. Later calls register
 * the periodic sync again only while an account of that type still exists. hasSyncAccount and
 * isMasterSyncEnabled report the account and device-wide auto-sync state, and both return false on
 * any exception.
 */
package com.tencent.mtt.browser.push.external.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.settings.MultiProcessSettingManager;
import com.tencent.xiafan.R;


public class SyncService extends Service {
    /**
     * lock guards the lazy creation of the static adapter, so concurrent service creations in one
     * process build it only once.
     */
    private static final Object lock = new Object();
    private static SyncAdapter syncAdapter = null;

    public SyncService() {
    }

    @Override
    public void onCreate() {
        synchronized (lock) {
            if (syncAdapter == null) {
                // The application context is passed, so the static adapter does not hold this
                // Service instance.
                syncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // onCreate always runs before onBind, so syncAdapter is non-null here.
        return syncAdapter.getSyncAdapterBinder();
    }

    public static void setupSyncAccount(Context context) {
        // If buildSyncAccount returns null, the account calls below throw, and the Throwable catch
        // only logs.
        Account newAccount = buildSyncAccount();
        AccountManager accountManager = (AccountManager) context.getSystemService(android.content.Context.ACCOUNT_SERVICE);
        try {
            //检查是否已经有账户
            if (!MultiProcessSettingManager.getInstance().getBoolean("key_push_account_add_flag", false)) {
                //添加账户
                if (accountManager.addAccountExplicitly(newAccount, null, null)) {
                    //存储配置信息已经添加过了
                    MultiProcessSettingManager.getInstance().setBoolean("key_push_account_add_flag", true);
                    // The same string serves as both account type and sync authority. Sync is made
                    // syncable and automatic before the periodic sync is added.
                    ContentResolver.setIsSyncable(newAccount, "com.tencent.mtt.account.sync", 1);
                    ContentResolver.setSyncAutomatically(newAccount, "com.tencent.mtt.account.sync", true);
                    long interval = 1200L;
                    // addPeriodicSync takes seconds, so 1200 means a sync every 20 minutes. The
                    // else branch computes the same value as 60 * 20.
                    ContentResolver.addPeriodicSync(newAccount, "com.tencent.mtt.account.sync", new Bundle(), interval);
                    LogUtils.d("SyncService", "add account successed");
                }
            } else {
                //检查是否有账户
                Account[] accounts = accountManager.getAccountsByType("com.tencent.mtt.account.sync");
                // When the flag says an account was added but none of that type remains, nothing
                // is registered again; only a log line is written.
                if (accounts == null || accounts.length < 1) {
                    LogUtils.d("SyncService", "delete account");
                } else {
                    long interval = 60 * 20;
                    LogUtils.d("SyncService", "do PeriodicSync 1200L");
                    //一个periodic轮询
                    ContentResolver.setIsSyncable(newAccount, "com.tencent.mtt.account.sync", 1);
                    ContentResolver.setSyncAutomatically(newAccount, "com.tencent.mtt.account.sync", true);
                    ContentResolver.addPeriodicSync(newAccount, "com.tencent.mtt.account.sync", new Bundle(), interval);
                }
            }
        } catch (Throwable t) {
            LogUtils.d("SyncService", "SyncService exception");
        }
    }

    // 同步账户是否已经建立
    public static boolean hasSyncAccount() {
        boolean result = false;
        try {
            Context context = ContextHolder.getAppContext();
            AccountManager accountManager = (AccountManager) context.getSystemService(android.content.Context.ACCOUNT_SERVICE);
            Account[] accountlist = accountManager.getAccountsByType("com.tencent.mtt.account.sync");
            // Any account of the type counts. A null array or an exception leaves the result
            // false.
            result = (null != accountlist && accountlist.length >= 1);
        } catch (Exception e) {
        }
        return result;
    }

    // 系统是否开启了自动同步
    public static boolean isMasterSyncEnabled() {
        boolean result = false;
        try {
            // Reads the device-wide auto-sync switch; an exception yields false.
            result = ContentResolver.getMasterSyncAutomatically();
        } catch (Exception e) {
        }
        return result;
    }

    public static Account buildSyncAccount() {
        Account account = null;
        try {
            // The name comes from a string resource, and the type matches the authority used in
            // setupSyncAccount. If the lookup throws, null is returned.
            account = new Account(ResourceUtils.getString(R.string.accountName), "com.tencent.mtt.account.sync");
        } catch (Exception e) {
        }
        return account;
    }


}
