package com.tencent.mtt.browser.db.pedometer;

/** A row of the dayPedometer table. */
public class PedometerDayBean {
    public Long id;
    public Long keyTimeStamp;
    public Integer steps;

    public PedometerDayBean() {
    }

    @Override
    public String toString() {
        return "PedometerDayBean{" + "id=" + id + ", " + "keyTimeStamp=" + keyTimeStamp + ", " + "steps=" + steps + "}";
    }
}
