package com.tencent.mtt.browser.video.feedsvideo.util;

import android.content.Context;

import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.browser.share.facade.IShare;
import com.tencent.mtt.browser.share.facade.ShareMessage;
import com.tencent.mtt.qbcontext.core.QBContext;

import java.util.Locale;

/**
 * Count texts and sharing for the feeds video views.
 */
public class VideoHelper {
    static final int TEN_THOUSAND = 10000;

    /** count as shown on a card: up to 9999 as is, then in units of ten thousand ("1.2万"), then suffix. */
    public static String formatCount(int count, String suffix) {
        String text;
        if (count < TEN_THOUSAND) {
            text = String.valueOf(Math.max(count, 0));
        } else {
            text = String.format(Locale.ENGLISH, "%.1f", count / (float) TEN_THOUSAND) + "\u4e07";
        }
        return suffix == null ? text : text + suffix;
    }

    /** Shares a feeds video found by its session (channelId says which channel it came from). */
    public static void share(Context context, String title, String url, int shareType, int shareFrom, int channelId,
            String picUrl) {
        doShare(title, url, "", shareType, shareFrom, picUrl);
    }

    /** Shares a video with a description, to the given channel. */
    public static void share(Context context, String title, String url, int shareType, int shareFrom,
            String description, String picUrl, int channel) {
        doShare(title, url, description, shareType, shareFrom, picUrl, channel);
    }

    /** Shares a video page with its text. */
    public static void share(Context context, String url, String text, int shareType, int shareFrom, String title,
            String picUrl) {
        doShare(title, url, text, shareType, shareFrom, picUrl);
    }

    private static void doShare(String title, String url, String description, int shareType, int shareFrom,
            String picUrl) {
        doShare(title, url, description, shareType, shareFrom, picUrl, -1);
    }

    /** channel -1 leaves the channel to the user. */
    private static void doShare(String title, String url, String description, int shareType, int shareFrom,
            String picUrl, int channel) {
        IShare share = QBContext.getInstance().getService(IShare.class);
        if (share == null) {
            return;
        }
        ShareMessage message = new ShareMessage(0);
        message.shareType = shareType;
        message.shareFrom = shareFrom;
        message.title = title;
        message.url = url;
        message.description = description;
        message.picUrl = picUrl;
        message.shareChannel = channel;
        message.activity = ActivityHandler.getInstance().getRecordActivity();
        share.doShare(message);
    }
}
