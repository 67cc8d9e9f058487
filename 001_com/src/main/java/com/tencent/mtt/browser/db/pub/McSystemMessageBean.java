package com.tencent.mtt.browser.db.pub;

/** A row of the mc_system_message table. */
public class McSystemMessageBean {
    public Long id;
    public Integer type;
    public String content;
    public String url;
    public Long time;
    public Integer state;

    public McSystemMessageBean() {
    }

    @Override
    public String toString() {
        return "McSystemMessageBean{" + "id=" + id + ", " + "type=" + type + ", " + "content=" + content + ", " + "url=" + url + ", " + "time=" + time + ", " + "state=" + state + "}";
    }
}
