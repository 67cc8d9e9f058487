package com.tencent.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.mtt.ContextHolder;

import java.util.List;

/** Intents into this browser app, and process look-ups. */
public class IntentUtils {
    /** Opens the browser at its start screen. */
    public static void startQQBrowser(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /** Opens the URL in this browser; from names the caller (extra "fromwhere"). */
    public static void openUrlInQQBrowser(Context context, String url, String from) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setPackage(context.getPackageName());
        intent.putExtra("fromwhere", from);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Keeps the intent inside this app. */
    public static void fillPackageName(Intent intent) {
        intent.setPackage(ContextHolder.getAppContext().getPackageName());
    }

    public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am != null ? am.getRunningAppProcesses() : null;
    }

    public static String getCurProcessName(Context context) {
        return ThreadUtils.getCurrentProcessName(context);
    }
}
