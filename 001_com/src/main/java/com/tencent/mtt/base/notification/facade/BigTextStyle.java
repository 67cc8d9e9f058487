package com.tencent.mtt.base.notification.facade;

/** A notification that expands to long text. */
public class BigTextStyle extends NotificationStyle {
    public CharSequence title;
    public CharSequence bigText;
    public CharSequence summary;
    public boolean hasSummary = false;

    public BigTextStyle setBigContentTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public BigTextStyle bigText(CharSequence text) {
        this.bigText = text;
        return this;
    }

    public BigTextStyle setSummaryText(CharSequence summary) {
        this.summary = summary;
        this.hasSummary = true;
        return this;
    }
}
