package com.tencent.mtt.browser.db.pub;

/** A row of the metrics table. */
public class MetricsBean {
    public Long id;
    public String date;
    public Long sessionid;
    public String apn;
    public Long type;
    public Long flow;

    public MetricsBean() {
    }

    public MetricsBean(Long id, String date, Long sessionid, String apn, Long type, Long flow) {
        this.id = id;
        this.date = date;
        this.sessionid = sessionid;
        this.apn = apn;
        this.type = type;
        this.flow = flow;
    }

    @Override
    public String toString() {
        return "MetricsBean{" + "id=" + id + ", " + "date=" + date + ", " + "sessionid=" + sessionid + ", " + "apn=" + apn + ", " + "type=" + type + ", " + "flow=" + flow + "}";
    }
}
