package com.tencent.mtt.browser.db.user;

/** A row of the weiyun_cache table. */
public class WeiyunCacheBean {
    public Long id;
    public String key;
    public String value;

    public WeiyunCacheBean() {
    }

    @Override
    public String toString() {
        return "WeiyunCacheBean{" + "id=" + id + ", " + "key=" + key + ", " + "value=" + value + "}";
    }
}
