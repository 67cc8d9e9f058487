/*
 * Holds one video entry's id, cover URL, title, channel and publish-time text, and offers two
 * static formatters. One turns epoch milliseconds into a Chinese month-day date and adds the year
 * only when it differs from the current year. The other turns a millisecond duration into m:ss or
 * h:mm:ss text.
 */
package com.tencent.mtt.browser.video.mycenter.videolist;

import com.tencent.common.utils.LogUtils;

import java.util.Calendar;
import java.util.Locale;

public class MyCenterVideoItem {
    public String vid;
    public String coverUrl;
    public String title;
    public String channel;
    public String publishTime;

    public MyCenterVideoItem(){

    }

    public MyCenterVideoItem(String vid,String coverUrl,String title,String channel,String publishTime){
        this.vid = vid;
        this.coverUrl = coverUrl;
        this.title = title;
        this.channel = channel;
        this.publishTime = publishTime;
    }

    /**
     * @param date long 此处为毫秒
     */
    public static String formatDate(long date) {
        // One Calendar is reused: the date's fields are read first, then it is reset to now for
        // the year check, so this order must hold.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        int year = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, hence the +1.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);

        // 获取当前年份
        calendar.setTimeInMillis(System.currentTimeMillis());
        if(year == calendar.get(Calendar.YEAR)) {
            return month + "月" + day + "日";
        } else {
            return year + "年" + month + "月" + day + "日";
        }

    }


    /**
     * 格式化视频时长
     *
     * @param duration 毫秒
     */
    public static String formatRunningTime(int duration) {
        String time = null;
        // Zero or negative durations return "0:00" straight away.
        if (duration <= 0) {
            time = "0:00";
            LogUtils.d("VideoListInfo", "format2RunningTime|" + time + "|" + duration);
            return time;
        }
        // 秒
        int second = duration / 1000;
        int sec = second % 60;
        // 分
        int minute = second / 60;
        int min = minute % 60;
        // 小时
        int hour = minute / 60;
        if (hour > 0) {
            time = hour + ":" + String.format(Locale.ENGLISH, "%02d", min) + ":"
                    + String.format(Locale.ENGLISH, "%02d", sec);
        } else {
            time = String.format(Locale.ENGLISH, "%02d", min) + ":" + String.format(Locale.ENGLISH, "%02d", sec);
        }
        LogUtils.d("VideoListInfo", "format2RunningTime|" + time + "|" + duration);
        return time;
    }

}
