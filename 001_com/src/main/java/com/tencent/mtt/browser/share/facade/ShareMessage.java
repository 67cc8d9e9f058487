package com.tencent.mtt.browser.share.facade;

import android.app.Activity;
import android.graphics.Bitmap;

import com.tencent.mtt.browser.window.share.ShareBundle;

/**
 * What to share and where to: its kind (type: 0 page, 1 image, 4 local file; -1 nothing), its
 * text, links and images, the target app (toApp, -1 lets the user choose), the share channel
 * and app for statistics (-1 unset), and where the share was started from.
 */
public class ShareMessage {
    /** All channels: the supportedChannels default. */
    public static final int ALL_CHANNELS = 0xFFFF;

    public int type;
    public String title;
    public String url;
    public String description;
    public String content;
    public String customText;
    public String imgUrl;
    public String imgTitle;
    public String imageUrl;
    public String picUrl;
    public String sharePicUrl;
    public String musicUrl;
    public String videoUrl;
    public String contentUrl;
    public String sourceUrl;
    public String filePath;
    public String srcPath;
    public String localImagePath;
    public Bitmap bitmap;
    public Bitmap thumbnail;
    public Bitmap icon;
    public byte[] customInfo;
    public byte[] extraData;
    public int messageType;
    public int fileType;
    public boolean isFileShare;
    public boolean imageOnly;
    public boolean validUrl;
    public int contentType;
    public int shareContentType;
    public int toApp = -1;
    public int fromWhere;
    public int shareFrom;
    public int shareApp = -1;
    public int shareChannel = -1;
    public int shareType;
    public int supportedChannels = ALL_CHANNELS;
    public int source;
    public int channel;
    public int sourceId;
    public int statValue;
    public Activity activity;

    public ShareMessage(int type) {
        this.type = type;
    }

    /** A plain page share of what a page hands out. */
    public ShareMessage(ShareBundle bundle) {
        this(0);
        if (bundle != null) {
            this.title = bundle.getTitle();
            this.url = bundle.getUrl();
            this.shareType = bundle.getShareType();
        }
    }
}
