package com.tencent.mtt.browser.window.share;

/**
 * What sharing a page hands out: its title and URL, the kind of share (0 a plain link) and the
 * kind of page it comes from. Setters can be chained.
 */
public class ShareBundle {
    private String title = null;
    private String url = null;
    private int shareType = 0;
    private int sourceType = 0;

    public ShareBundle setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public ShareBundle setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public ShareBundle setShareType(int shareType) {
        this.shareType = shareType;
        return this;
    }

    public int getShareType() {
        return shareType;
    }

    public ShareBundle setSourceType(int sourceType) {
        this.sourceType = sourceType;
        return this;
    }

    public int getSourceType() {
        return sourceType;
    }
}
