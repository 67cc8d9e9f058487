package com.tencent.mtt.browser.db.pub;

/** A row of the wxread_history table. */
public class WXReadHistoryData {
    public Long id;
    public String url;
    public String title;
    public String description;
    public String imageUrl;
    public String ext;

    public WXReadHistoryData() {
    }

    @Override
    public String toString() {
        return "WXReadHistoryData{" + "id=" + id + ", " + "url=" + url + ", " + "title=" + title + ", " + "description=" + description + ", " + "imageUrl=" + imageUrl + ", " + "ext=" + ext + "}";
    }
}
