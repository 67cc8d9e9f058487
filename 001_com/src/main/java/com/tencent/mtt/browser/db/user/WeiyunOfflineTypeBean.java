package com.tencent.mtt.browser.db.user;

/** A row of the weiyun_offline_type table. */
public class WeiyunOfflineTypeBean {
    public Long id;
    public String key;
    public String value;

    public WeiyunOfflineTypeBean() {
    }

    @Override
    public String toString() {
        return "WeiyunOfflineTypeBean{" + "id=" + id + ", " + "key=" + key + ", " + "value=" + value + "}";
    }
}
