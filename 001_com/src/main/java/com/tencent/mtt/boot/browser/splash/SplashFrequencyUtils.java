/*
 * Marks a key as seen in the current day, week or month and tests that mark later, storing it in
 * BaseSettings under the key plus a suffix. Each record method writes the current period value
 * only when it differs from the stored one. Each matching check compares the stored value with the
 * current one.
 */
package com.tencent.mtt.boot.browser.splash;

import android.text.TextUtils;

import com.tencent.mtt.settings.BaseSettings;

import java.util.Calendar;
import java.util.Date;

public class SplashFrequencyUtils {

    public static void recordDay(String key) {
        String tag = "_day";
        String keyDay = key + tag;
        String oldDay = BaseSettings.getInstance().getString(keyDay, "");
        Date date = new Date();
        // getYear counts years since 1900 and getMonth starts at 0. The joined string is still
        // distinct for each calendar day, and an unset key reads as "" and never matches.
        String currentDay = date.getYear() + "_" + date.getMonth() + "_" + date.getDate();
        if (!TextUtils.equals(oldDay, currentDay)) {
            BaseSettings.getInstance().setString(keyDay, currentDay);
        }
    }

    public static boolean isToday(String key) {
        String tag = "_day";
        String keyDay = key + tag;
        String oldDay = BaseSettings.getInstance().getString(keyDay, "");
        Date date = new Date();
        String currentDay = date.getYear() + "_" + date.getMonth() + "_" + date.getDate();
        if (TextUtils.equals(oldDay, currentDay)) {
            return true;
        } else {
            return false;
        }
    }


    public static void recordWeek(String key) {
        String tag = "_week";
        String keyWeek = key + tag;
        int oldWeek = BaseSettings.getInstance().getInt(keyWeek, 0);
        // Only the week number is stored, without the year, so week 10 of any year matches a
        // stored 10. The default 0 never matches because week numbers start at 1.
        int currentWeek = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);
        if (oldWeek != currentWeek) {
            BaseSettings.getInstance().setInt(keyWeek, currentWeek);
        }
    }

    public static boolean isThisWeek(String key) {
        String tag = "_week";
        String keyWeek = key + tag;
        int oldWeek = BaseSettings.getInstance().getInt(keyWeek, 0);
        int currentWeek = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);
        if (oldWeek == currentWeek) {
            return true;
        } else {
            return false;
        }
    }

    public static void recordMonth(String key) {
        String tag = "_month";
        String keyMonth = key + tag;
        // January is month 0, so a missing value must not default to 0
        int oldMonth = BaseSettings.getInstance().getInt(keyMonth, -1);
        int currentMonth = Calendar.getInstance().get(Calendar.MONTH);
        if (oldMonth != currentMonth) {
            BaseSettings.getInstance().setInt(keyMonth, currentMonth);
        }
    }

    public static boolean isThisMonth(String key) {
        String tag = "_month";
        String keyMonth = key + tag;
        // Uses the same -1 default as recordMonth, so a key never recorded is false even in
        // January. Only the month index is compared, not the year.
        int oldMonth = BaseSettings.getInstance().getInt(keyMonth, -1);
        int currentMonth = Calendar.getInstance().get(Calendar.MONTH);
        if (oldMonth == currentMonth) {
            return true;
        } else {
            return false;
        }
    }


}
