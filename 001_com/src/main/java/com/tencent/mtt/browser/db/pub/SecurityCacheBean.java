package com.tencent.mtt.browser.db.pub;

/** A row of the security_cache table. */
public class SecurityCacheBean {
    public Long id;
    public String url;
    public int ctype;
    public int level;
    public int subLevel;
    public String type;
    public String description;
    public byte[] infoBytes;
    public String fileMd5;
    public int flag;
    public String infoUrl;
    public long time;

    public SecurityCacheBean() {
    }

    @Override
    public String toString() {
        return "SecurityCacheBean{" + "id=" + id + ", " + "url=" + url + ", " + "ctype=" + ctype + ", " + "level=" + level + ", " + "subLevel=" + subLevel + ", " + "type=" + type + ", " + "description=" + description + ", " + "fileMd5=" + fileMd5 + ", " + "flag=" + flag + ", " + "infoUrl=" + infoUrl + ", " + "time=" + time + "}";
    }
}
