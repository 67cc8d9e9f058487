package com.tencent.mtt.browser.weather;

/** The weather summary of the current city: today's weather, air quality and first warning. */
public class FastWeatherData {
    public String city;
    public String weatherName;
    public int iconIdx;
    public int value;
    public String quality;
    public int warningLevel;
    public String warningName;
    public long updateTime;
    public long saveTime;
    public String url;
}
