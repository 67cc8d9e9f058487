package com.tencent.mtt.base.notification.facade;

import android.app.Notification;
import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

/**
 * A notification under construction, as NotificationBuilder fills it: each apply call sets one
 * part and returns the builder; build() makes the notification.
 */
public interface ShareItemBase {
    ShareItemBase applyColor(int mColor);

    ShareItemBase applyProgress(int mProgressMax, int mProgress, boolean mProgressIndeterminate);

    ShareItemBase applyAction(int iconId, CharSequence title, PendingIntent pendingIntent);

    ShareItemBase applyWhen(long mWhen);

    ShareItemBase applyContentIntent(PendingIntent mContentIntent);

    ShareItemBase applyLargeIcon(Bitmap mLargeIcon);

    ShareItemBase applyContent(RemoteViews mContentView);

    ShareItemBase applyStyle(NotificationStyle style);

    ShareItemBase applyContentTitle(CharSequence mContentTitle);

    ShareItemBase applyShowWhen(boolean showWhen);

    ShareItemBase applySmallIcon(int mSmallIcon);

    ShareItemBase applyDeleteIntent(PendingIntent mDeleteIntent);

    ShareItemBase applyBigPicture(Bitmap bigPicture);

    ShareItemBase applyContentText(CharSequence mContentText);

    ShareItemBase applyUseDefaultSound(boolean bUseDefaultSound);

    ShareItemBase applyContentInfo(CharSequence mContentInfo);

    ShareItemBase applyOngoing(boolean mOngoing);

    ShareItemBase applyTicker(CharSequence mTicker);

    ShareItemBase applyAutoCancel(boolean mAutoCancel);

    Notification build();
}
