package com.tencent.mtt.base.utils.permission2;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.tencent.common.utils.permission.PermissionItem;
import com.tencent.common.utils.permission.PermissionRequestInfo;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.xiafan.R;

import java.util.ArrayList;

/**
 * The app's permission requests, by request id bits: 1 phone, 2 location, 4 (and 8, 0x100,
 * 0x200) storage, 16 (and 32) camera, 1024 microphone. Requests go to the current activity's
 * PermissionManager.
 */
public class PermissionUtils {
    public static boolean hasPermission(String permission) {
        return PermissionChecker.hasPermission(ContextHolder.getAppContext(), permission);
    }

    /** Whether permissions are asked at run time on this system. */
    public static boolean isPermissionEnabled() {
        return Build.VERSION.SDK_INT >= 23;
    }

    public static boolean isNotificationEnabled(Context context) {
        NotificationManager nm = context != null ? (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE) : null;
        return nm == null || Build.VERSION.SDK_INT < 24 || nm.areNotificationsEnabled();
    }

    public static PermissionRequestInfo createRequestInfo(int requestId) {
        ArrayList<PermissionItem> items = new ArrayList<PermissionItem>();
        if ((requestId & 1) != 0) {
            items.add(new PermissionItem(Manifest.permission.READ_PHONE_STATE, R.string.permission_setting_phone, R.string.permission_setting_phone));
        }
        if ((requestId & 2) != 0) {
            items.add(new PermissionItem(Manifest.permission.ACCESS_FINE_LOCATION, R.string.permission_setting_location, R.string.permission_setting_location));
        }
        if ((requestId & 0x30c) != 0) {
            items.add(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.permission_setting_sd, R.string.permission_setting_sd));
        }
        if ((requestId & 0x30) != 0) {
            items.add(new PermissionItem(Manifest.permission.CAMERA, R.string.permission_template, R.string.permission_template));
        }
        if ((requestId & 0x400) != 0) {
            items.add(new PermissionItem(Manifest.permission.RECORD_AUDIO, R.string.permission_template, R.string.permission_template));
        }
        return new PermissionRequestInfo(requestId, items);
    }

    public static PermissionRequestInfo getPermissionRequestInfo(int requestId) {
        return createRequestInfo(requestId);
    }

    public static PermissionRequestInfo getPermissionRequest(int requestId) {
        return createRequestInfo(requestId);
    }

    public static PermissionRequestInfo getRequiredPermissions(int requestId) {
        return createRequestInfo(requestId);
    }

    public static PermissionRequestInfo buildRequest(int requestId) {
        return createRequestInfo(requestId);
    }

    private static QbActivityBase currentActivity() {
        Activity a = ActivityHandler.getInstance().getRecordActivity();
        return a instanceof QbActivityBase ? (QbActivityBase) a : null;
    }

    /** Asks the current activity for the permissions; without one the listener hears "not granted". */
    public static void requestPermission(PermissionRequestInfo request, PermissionRequestInfo.PermissionListener listener) {
        QbActivityBase a = currentActivity();
        if (a != null) {
            a.registerPermissionCheck(request, listener);
        } else if (listener != null) {
            listener.onPermissionRequestGranted(false);
        }
    }

    /** As requestPermission; prompt says the caller wants the system prompt, which the request always shows. */
    public static void requestPermission(PermissionRequestInfo request, PermissionRequestInfo.PermissionListener listener, boolean prompt) {
        requestPermission(request, listener);
    }

    /** Like requestPermission, showing why the permissions are needed first. */
    public static void requestPermissionWithTip(PermissionRequestInfo request, PermissionManager.SettingsLaunchListener listener) {
        QbActivityBase a = currentActivity();
        if (a != null) {
            a.registerPermissionCheck(request, listener, null);
        } else if (listener != null) {
            listener.onPermissionRequestGranted(false);
        }
    }

    /** As above; with showTip the message tells why before the system prompt. */
    public static void requestPermissionWithTip(PermissionRequestInfo request, PermissionManager.SettingsLaunchListener listener,
            boolean showTip, String message) {
        QbActivityBase a = currentActivity();
        if (a != null) {
            a.registerPermissionCheck(request, listener, showTip ? message : null);
        } else if (listener != null) {
            listener.onPermissionRequestGranted(false);
        }
    }
}
