package com.tencent.mtt.base.notification.facade;

/** A message bubble to show. */
public class NotificationRequest {
    public String title;
    public String content;
    public String text;
    public String subText;
    public String buttonText;
    public boolean showButton = false;
    public boolean forceShow = false;
}
