package com.tencent.mtt.browser.db.user;

/** A row of the weiyun_upload table. */
public class WeiyunUploadBean {
    public Long id;
    public String key;
    public String value;

    public WeiyunUploadBean() {
    }

    @Override
    public String toString() {
        return "WeiyunUploadBean{" + "id=" + id + ", " + "key=" + key + ", " + "value=" + value + "}";
    }
}
