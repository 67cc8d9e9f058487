/*
 * Turns a past Date into a Chinese relative-time label, measured in whole seconds between that
 * date and now.
 */
package com.tencent.mtt.browser.video.search;

import java.util.Calendar;
import java.util.Date;

public class TimeFormatter {

    public static Calendar calendar = Calendar.getInstance();

    /**
     * 格式化时间
     */
    public static String formatTimeAgo(Date agoTime) {
        Calendar agoCal = Calendar.getInstance();
        agoCal.setTime(agoTime);
        long agoInMills = agoTime.getTime();
        agoInMills = agoInMills / 1000;
        long nowInMills = new Date().getTime();
        nowInMills = nowInMills / 1000;
        // The thresholds use fixed spans: 30-day months and 360-day years. Example: 125 s gives
        // "2分钟前", 5 hours gives "5小时前", 90 days gives 3 months and 400 days gives 1 year. Future
        // dates give a zero or negative minute count.
        long sub = nowInMills - agoInMills;
        if (sub <= 3600) {
            return sub / 60 + "分钟前";
        } else if (sub <= 3600 * 24) {
            return sub / 3600 + "小时前";
        } else if (sub <= 3600 * 24 * 2) {
            // From one to two days old the label is a fixed word, and from two to three days old
            // it is another.
            return "昨天";
        } else if (sub <= 3600 * 24 * 3) {
            return "前天";
        } else if (sub <= 3600 * 24 * 30) {
            return sub / (60 * 60 * 24) + "天前";
        } else if (sub <= 3600 * 24 * 30 * 12) {
            long month = sub / (3600 * 24 * 30);
            long day = sub % (3600 * 24 * 30) / (3600 * 24);
            return month + "个月前";
        } else {
            long year = sub / (3600 * 24 * 30 * 12);
            int month = agoCal.get(Calendar.MONTH) + 1;

            return year + "年前";
        }
    }


}
