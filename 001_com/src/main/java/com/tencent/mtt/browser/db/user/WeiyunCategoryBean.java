package com.tencent.mtt.browser.db.user;

/** A row of the weiyun_category table. */
public class WeiyunCategoryBean {
    public Long id;
    public String key;
    public String value;

    public WeiyunCategoryBean() {
    }

    @Override
    public String toString() {
        return "WeiyunCategoryBean{" + "id=" + id + ", " + "key=" + key + ", " + "value=" + value + "}";
    }
}
