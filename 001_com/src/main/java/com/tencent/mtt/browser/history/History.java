package com.tencent.mtt.browser.history;

/** A visited page: its title, URL, the page's own URL, and whether it may become frequent. */
public class History {
    public String name;
    public String url;
    public String extStr;
    public boolean isFutureFrequent;
}
