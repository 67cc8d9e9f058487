/*
 * Builds a share message from a title, URL, view count and cached image and passes it to the share
 * service found through the app context; formatCount turns the count into short text.
 */
package com.tencent.mtt.browser.video.feedsvideo.utils;

import android.app.Activity;
import android.content.Context;

import com.tencent.common.imagecache.ImageCacheManager;
import com.tencent.common.imagecache.QImage;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.browser.share.facade.IShare;
import com.tencent.mtt.browser.share.facade.ShareMessage;
import com.tencent.mtt.qbcontext.core.QBContext;

import java.text.DecimalFormat;

public class ShareUtils
{
    // Counts of 1000 and above are shown in units of ten thousand
    public static String formatCount(int count, String suffix)
    {
        // A null suffix becomes empty; the suffix is appended only below 1000, e.g. (999, "x")
        // gives 999x, while 25000 gives 2.5 plus the unit character and no suffix.
        if (suffix == null)
            suffix = "";
        DecimalFormat format = new DecimalFormat("0.0");
        if (count >= 1000)
            return format.format(count / 10000.0F) + "\u4e07";
        return count + suffix;
    }

    public static void shareContent(Context context, String title, String url, int shareType, int source, int count, String imageUrl, int channel)
    {
        ShareMessage message = new ShareMessage(0);
        message.shareType = shareType;
        message.title = title;
        message.source = source;
        message.url = url;
        message.sourceUrl = url;
        message.description = "\u89c6\u9891";
        message.channel = channel;
        // Only a positive count is appended after a separator, so zero or negative counts leave
        // the fixed description alone.
        if (count > 0)
            message.description = (message.description + " | " + formatCount(count, ""));
        LogUtils.d("jdoe-ShareUtils", "share|title:" + title + "|url:" + url + "|desc:" + message.description);
        // The bitmap comes only from what is already cached for imageUrl; nothing is fetched, so
        // an uncached image is shared without one.
        QImage image = ImageCacheManager.getInstance().get(imageUrl);
        if (image != null)
            message.bitmap = image.getBitmap();
        if ((context instanceof Activity))
            message.activity = ((Activity)context);
        QBContext.getInstance().getService(IShare.class).doShare(message);
    }

    public static void shareContentDefault(Context context, String title, String url, int shareType, int source, int count, String imageUrl)
    {
        shareContent(context, title, url, shareType, source, count, imageUrl, -1);
    }
}
