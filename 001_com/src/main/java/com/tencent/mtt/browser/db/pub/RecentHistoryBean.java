package com.tencent.mtt.browser.db.pub;

/** A row of the recent table. */
public class RecentHistoryBean {
    public Long id;
    public String url;
    public String title;
    public Long time;

    public RecentHistoryBean() {
    }

    @Override
    public String toString() {
        return "RecentHistoryBean{" + "id=" + id + ", " + "url=" + url + ", " + "title=" + title + ", " + "time=" + time + "}";
    }
}
