package com.tencent.mtt.browser.db.user;

/** A row of the weiyun_offline_task table. */
public class WeiyunOfflineTaskBean {
    public Long id;
    public String key;
    public String value;

    public WeiyunOfflineTaskBean() {
    }

    @Override
    public String toString() {
        return "WeiyunOfflineTaskBean{" + "id=" + id + ", " + "key=" + key + ", " + "value=" + value + "}";
    }
}
