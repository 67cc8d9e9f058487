package com.tencent.mtt.businesscenter.intent;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.common.utils.permission.PermissionRequestInfo;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.ActivityUtils;
import com.tencent.mtt.base.utils.permission2.PermissionUtils;
import com.tencent.mtt.boot.browser.splash.facade.ISplashManager;
import com.tencent.mtt.browser.file.facade.IFileManager;
import com.tencent.mtt.businesscenter.facade.IHostFileServer;
import com.tencent.mtt.businesscenter.facade.IInternalDispatchServer;
import com.tencent.mtt.qbcontext.core.QBContext;

/**
 * 外部的各种Intent传入，都会使用这个Activity状态进行跳转，需要甄别地址之后进行分发
 */
public class IntentDispatcherActivity extends QbActivityBase implements IFileManager.EntryCallback {
    /**
     * Stays null unless the filesystem branch ran, so onDestroy only unregisters a request that
     * was actually registered.
     */
    PermissionRequestInfo permissionCheck = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Runs before super.onCreate, so the base class gets the intent after preprocessing.
        ActivityUtils.preprocessIntent(getIntent());
        super.onCreate(savedInstanceState);
        final String dataUrl = getIntent().getDataString();
        if (null != dataUrl && dataUrl.startsWith("qb://filesystem")) {
            permissionCheck = PermissionUtils.getPermissionRequest(4);
            registerPermissionCheck(permissionCheck, new PermissionRequestInfo.PermissionListener() {

                @Override
                public void onPermissionRequestGranted(boolean isDurationAuthorize) {
                    // This is a plain substring test, so the parameter matches wherever it sits in
                    // the URL.
                    if (dataUrl.contains("fromwhere=18")) {
                        // The activity is passed both as the context and as the EntryCallback, and
                        // it is not finished in this branch.
                        QBContext.getInstance().getService(IFileManager.class).handleEntry(IntentDispatcherActivity.this, IntentDispatcherActivity.this);
                        return;
                    }
                    IntentDispatcherActivity.this.processAfterCancelSplash();
                }

                @Override
                public void onPermissionRevokeCanceled() {
                    // Cancelling closes the activity without dispatching the intent.
                    IntentDispatcherActivity.this.finish();
                }

            });
        } else if (QBContext.getInstance().getService(IHostFileServer.class).needBlockFileUrl(dataUrl)) {
            finish();
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (action != null && action.equals("android.intent.action.VIEW")) {
                    Uri uri = intent.getData();
                    if (uri != null) {
                        // The host is appended to the event name, so host "example.com" logs
                        // "AWNWF51_special_host_handle_example.com".
                        StatManager.getInstance().statEvent("AWNWF51_special_host_handle_" + uri.getHost());
                    }
                }
            }
            // The activity is not finished here; onWindowFocusChanged closes it once it gets
            // focus.
            QBContext.getInstance().getService(IInternalDispatchServer.class).dispathIntent(this, intent);
        }
    }

    public void processAfterCancelSplash() {
        QBContext.getInstance().getService(IInternalDispatchServer.class).dispathIntent(this, getIntent());
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        ActivityUtils.preprocessIntent(intent);
        super.onNewIntent(intent);
        // A new intent only removes a splash that is showing; the intent itself is not dispatched
        // again.
        if (QBContext.getInstance().getService(ISplashManager.class).isSplashShowing(2)) {
            QBContext.getInstance().getService(ISplashManager.class).removeSplash();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        String dataUrl = getIntent().getDataString();
        // Filesystem intents keep the activity open, because their permission callbacks decide
        // when it closes.
        if (hasFocus && (dataUrl == null || !dataUrl.startsWith("qb://filesystem"))) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (permissionCheck != null) {
            unRegisterPermissionCheck(permissionCheck);
        }
    }
}
