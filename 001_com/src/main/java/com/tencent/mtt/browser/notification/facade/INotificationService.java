/*
 * Declares the notification service contract: enabling or disabling notifications, reading status
 * per channel, showing regular and lock-screen notifications, clearing them, and looking up a
 * title color for a type.
 */
package com.tencent.mtt.browser.notification.facade;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.common.manifest.annotation.Service;

@Service
public interface INotificationService {
	void setNotificationEnabled(Context paramContext, boolean paramBoolean);
	int getNotificationStatus(Context paramContext, int channel);
	void showNotification(Context paramContext, int id, int iconId,
			Bitmap iconBitMap, String title, String content, String url,
			byte type);
	void clearNotifications();
	void showLockNotification(Context context, int appId, int msgId, Bitmap icon, String title,
			String content, String url, byte flags);
	int getTitleColor(Context context, int type);
}
