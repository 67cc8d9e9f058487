package com.tencent.mtt.weixinhelp.db;

/**
 * A row of the WeChat browse history (table wxbrowsehistory), in column order: id, title, url,
 * description, image, read time, five int extras, five string extras.
 */
public class BrowseHistoryItem {
    public Integer id;
    public String title;
    public String url;
    public String description;
    public String imageUrl;
    public Long readTime;
    public Integer intExt1;
    public Integer intExt2;
    public Integer intExt3;
    public Integer intExt4;
    public Integer intExt5;
    public String stringExt1;
    public String stringExt2;
    public String stringExt3;
    public String stringExt4;
    public String stringExt5;
}
