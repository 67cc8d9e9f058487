package com.tencent.mtt.base.utils;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.ContextHolder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Process, intent and date helpers of the activities.
 */
public class ActivityUtils {
    /**
     * Reads the extras once so that a bad parcel from another app fails here, not later; extras
     * that can't be read are dropped.
     */
    public static boolean checkIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        try {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                extras.size();
            }
            return true;
        } catch (Throwable e) {
            intent.replaceExtras((Bundle) null);
            return false;
        }
    }

    public static void processIntent(Intent intent) {
        checkIntent(intent);
    }

    public static void preprocessIntent(Intent intent) {
        checkIntent(intent);
    }

    public static void sanitizeIntent(Intent intent) {
        if (!checkIntent(intent) && intent != null) {
            intent.setData(null);
        }
    }

    public static String getHost(String url) {
        return UrlUtils.getHost(url);
    }

    public static String formatDate(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
    }

    public static String getCurrentDate() {
        return formatDate(System.currentTimeMillis(), "yyyy-MM-dd");
    }

    public static String getTodayDate() {
        return getCurrentDate();
    }

    /** An expiry time as a cookie's GMT date, e.g. "Thu, 01 Jan 2015 00:00:00 GMT". */
    public static String formatGmtTime(long time) {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(time));
    }

    public static Calendar toCalendar(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c;
    }

    public static Calendar toCalendar(Long time) {
        return toCalendar(time != null ? time.longValue() : 0L);
    }

    /** Brightness 0..255 for this window; a negative value follows the system. */
    public static void setWindowBrightness(Window window, int brightness) {
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = brightness < 0 ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
                : Math.max(1, Math.min(255, brightness)) / 255f;
        window.setAttributes(lp);
    }

    public static void killProcess() {
        Process.killProcess(Process.myPid());
    }

    public static void exitProcess() {
        killProcess();
    }

    /** Ends every task of the app, then its process. */
    public static void exitApp() {
        Context c = ContextHolder.getAppContext();
        ActivityManager am = c != null ? (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE) : null;
        if (am != null) {
            for (ActivityManager.AppTask task : am.getAppTasks()) {
                task.finishAndRemoveTask();
            }
        }
        killProcess();
    }

    /** Schedules the launcher activity to start again in a second, then ends the process. */
    public static void killProcessAndRestart() {
        Context c = ContextHolder.getAppContext();
        if (c != null) {
            Intent launch = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
            AlarmManager alarm = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
            if (launch != null && alarm != null) {
                PendingIntent pi = PendingIntent.getActivity(c, 0, launch,
                        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                alarm.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pi);
            }
        }
        killProcess();
    }

    /** After a crash was reported: the process can't go on. */
    public static void onUncaughtException() {
        killProcess();
    }
}
