package com.tencent.mtt.browser.db.user;

/** A row of the favnew table. */
public class FavNewBean {
    public Long id;
    public String favId;
    public Integer type;
    public String url;
    public String title;
    public String iconUrl;
    public String source;
    public Long time;
    public String extra;

    public FavNewBean() {
    }

    @Override
    public String toString() {
        return "FavNewBean{" + "id=" + id + ", " + "favId=" + favId + ", " + "type=" + type + ", " + "url=" + url + ", " + "title=" + title + ", " + "iconUrl=" + iconUrl + ", " + "source=" + source + ", " + "time=" + time + ", " + "extra=" + extra + "}";
    }
}
