package com.tencent.mtt.external.circle.facade;

/**
 * One day of the step counter: the steps counted before the counter was read (stepBase) plus the
 * counter's start and end values, the day's start time and its date (yyyy-MM-dd).
 */
public class DayPedometerBean {
    public int stepBase;
    public int stepStart;
    public int stepEnd;
    public long timestamp;
    public String date;
}
