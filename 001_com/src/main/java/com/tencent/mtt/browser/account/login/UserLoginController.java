/*
 * Opens the user login UI, either from "account" or "personal" browser URLs or from direct
 * callUserLogin calls. Inside the browser process it shows one cached full-screen login dialog. In
 * any other process it starts MultiProcessBridgeActivity with the bundle instead. The cached
 * dialog stays until resetDialog clears it, and the next call then builds a new one.
 */
package com.tencent.mtt.browser.account.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ExtensionImpl;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.ThreadUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.account.facade.AccountUIListener;
import com.tencent.mtt.base.account.facade.UserLoginHandler;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.browser.account.inhost.MultiProcessBridgeActivity;
import com.tencent.mtt.browser.account.usercenter.UserCenterLoginFullScreenDialog;
import com.tencent.mtt.businesscenter.facade.IHostService;
import com.tencent.mtt.businesscenter.facade.IQBUrlProcessExtension;
import com.tencent.mtt.qbcontext.core.QBContext;

@ExtensionImpl(createMethod = CreateMethod.GET, extension = IQBUrlProcessExtension.class, filters = {"account*", "personal*"})
public class UserLoginController implements UserLoginHandler, IQBUrlProcessExtension {
    // Created on the first login call in the browser process and reused afterwards; later bundles
    // and listeners are ignored until resetDialog sets this back to null.
    private UserCenterLoginFullScreenDialog userCenterDialog = null;

    private UserLoginController() {
    }

    public final static UserLoginController getSharedInstance() {
        return InstanceHolder.instance;
    }

    // Both accessors return the same holder instance.
    public static UserLoginController getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public Boolean processUrl(String url, Intent bundle) {
        boolean bHandler = false;
        String host = UrlUtils.getHost(url);
        // The host must equal "account" or "personal" exactly; a URL whose host is "accounts"
        // returns false.
        if (TextUtils.equals(host, "account") || TextUtils.equals(host, "personal")) {
            LogUtils.d("ealay-UserLoginController", "doHandleQBUrl|host:" + host);
            Bundle b = new Bundle();
            // A login opened from a URL always gets key_from_where 100 and the current activity as
            // its context.
            b.putInt("key_from_where", 100);

            callUserLogin(ActivityHandler.getInstance().getCurrentActivity(), b);
            bHandler = true;
        }

        return bHandler;
    }

    @Override
    public void callUserLogin(Context context, Bundle bundle, AccountUIListener l) {
        doLogin(context, bundle, l);
    }

    @Override
    public void callUserLogin(Context context, Bundle bundle) {
        doLogin(context, bundle, null);
    }

    private void doLogin(Context context, Bundle bundle, AccountUIListener l) {
        boolean isMainThread = (Looper.myLooper() == Looper.getMainLooper());
        // Off the main thread, beta builds throw at once; other builds go on without any notice.
        if (!isMainThread) {
            // 子线程中不能调用
            boolean isBeta = QBContext.getInstance().getService(IHostService.class).isBetaVersion();
            if (isBeta) {
                throw new RuntimeException("Call Login from wrong thread!");
            }
        }

        // A null context makes the call do nothing, and the listener is never called.
        if (context != null) {
            Context ctx;

            // A non-Activity context is swapped for the recorded activity, since
            // startActivityForResult below exists only on Activity.
            if (!(context instanceof Activity))
                ctx = ActivityHandler.getInstance().getRecordActivity();
            else
                ctx = context;
            if (ThreadUtils.isQQBrowserProcess(ContextHolder.getAppContext())) {
                if (userCenterDialog == null) {

                    userCenterDialog = new UserCenterLoginFullScreenDialog(ctx, bundle, l);
                }

                // Showing it only when it is not already visible keeps repeated calls from showing
                // it twice.
                if (!userCenterDialog.isShowing()) {
                    userCenterDialog.show();
                }

            } else {
                // In other processes the listener is not passed on; only the bundle travels, as
                // the "object" extra with task_type 256.
                Intent intent = new Intent();
                intent.setClass(ctx, MultiProcessBridgeActivity.class);
                intent.putExtra("task_type", 256);
                intent.putExtra("object", bundle);
                // If ctx is not an Activity, no activity is started and the call has no effect.
                if (ctx instanceof Activity) {
                    ((Activity) ctx).startActivityForResult(intent, 0);
                }
            }
        }
    }

    // Clears the cached dialog so the next login call creates a fresh one with its own bundle and
    // listener.
    public void resetDialog() {
        this.userCenterDialog = null;
    }

    private static class InstanceHolder {
        public static UserLoginController instance = new UserLoginController();
    }
}
