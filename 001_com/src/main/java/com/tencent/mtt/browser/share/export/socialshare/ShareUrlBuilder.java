package com.tencent.mtt.browser.share.export.socialshare;

import com.tencent.mtt.browser.share.export.ShareImpl;
import com.tencent.mtt.browser.share.facade.ShareMessage;

/** Builds the link a share hands out: the page's own link when it can be shared (result 0), else nothing (-1). */
public class ShareUrlBuilder {
    public interface Callback {
        void onResult(int result, String url, String title, String description, String iconUrl, String imageUrl, String extra, int flags);
    }

    public void build(ShareMessage message, String appId, Callback callback) {
        String url = ShareImpl.getValidShareUrl(message.url);
        callback.onResult(url.length() > 0 ? 0 : -1, url, message.title, message.description, null, message.picUrl, appId, 0);
    }
}
