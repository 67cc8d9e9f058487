/*
 * Sync adapter whose sync pass moves no data. It only starts PushRemoteService with the
 * network-change action when no running instance exists, then records a behaviour statistic.
 */
package com.tencent.mtt.browser.push.external.account;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.browser.push.service.PushRemoteService;

public class SyncAdapter extends AbstractThreadedSyncAdapter {
    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
        Log.d("SyncAdapter", "onPerformSync: start remoteService");
        // onPerformSync runs on the adapter's own background thread. The null check skips the
        // start when the service already reports a running instance.
        if (PushRemoteService.getRunningInstance() == null) {
            try {
                Intent i = new Intent(getContext(), PushRemoteService.class);
                i.setAction("com.tencent.mtt.service.ACTION_NETWORKCHG");
                getContext().startService(i);
                StatManager.getInstance().statUserBehavior("BKN15");
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

}
