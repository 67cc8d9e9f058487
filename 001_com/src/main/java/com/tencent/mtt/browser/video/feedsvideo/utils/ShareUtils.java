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
    public static String formatCount(int paramInt, String paramString)
    {
        // A null suffix is treated as an empty string.
        if (paramString == null)
            paramString = "";
        DecimalFormat localDecimalFormat = new DecimalFormat("0.0");
        // From 1000 upward the suffix argument is ignored. For example, 12345 becomes "1.2"
        // followed by the fixed unit character. Below that, 999 with suffix "x" gives "999x".
        if (paramInt >= 1000)
            return localDecimalFormat.format(paramInt / 10000.0F) + "\u4e07";
        return paramInt + paramString;
    }

    /**
     * url is used as both the share url and sourceUrl. The description has the formatted count
     * appended only when count is positive.
     */
    public static void shareContent(Context paramContext, String title, String url, int shareType, int source, int count, String imageUrl, int channel)
    {
        ShareMessage localShareMessage = new ShareMessage(0);
        localShareMessage.shareType = shareType;
        localShareMessage.title = title;
        localShareMessage.source = source;
        localShareMessage.url = url;
        localShareMessage.sourceUrl = url;
        localShareMessage.description = "\u89c6\u9891";
        localShareMessage.channel = channel;
        if (count > 0)
            localShareMessage.description = (localShareMessage.description + " | " + formatCount(count, ""));
        LogUtils.d("jdoe-ShareUtils", "share|title:" + title + "|url:" + url + "|desc:" + localShareMessage.description);
        // The bitmap is attached only if the image is already in the cache. No download is started
        // here.
        QImage localQImage = ImageCacheManager.getInstance().get(imageUrl);
        if (localQImage != null)
            localShareMessage.bitmap = localQImage.getBitmap();
        // activity is set only when the context is an Activity. Otherwise it is left unset.
        if ((paramContext instanceof Activity))
            localShareMessage.activity = ((Activity)paramContext);
        QBContext.getInstance().getService(IShare.class).doShare(localShareMessage);
    }

    public static void shareContentDefault(Context paramContext, String title, String url, int shareType, int source, int count, String imageUrl)
    {
        // Passes -1 as the channel.
        shareContent(paramContext, title, url, shareType, source, count, imageUrl, -1);
    }
}
