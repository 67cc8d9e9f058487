package com.tencent.mtt.weixinhelp.db;

/**
 * A row of the WeChat browse history (table wxbrowsehistory), in column order: id, title, url,
 * description, image, read time, five int extras, five string extras.
 */
public class BrowseHistoryItem {
    public Integer a;
    public String b;
    public String c;
    public String d;
    public String e;
    public Long f;
    public Integer g;
    public Integer h;
    public Integer i;
    public Integer j;
    public Integer k;
    public String l;
    public String m;
    public String n;
    public String o;
    public String p;
}
