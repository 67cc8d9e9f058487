package com.tencent.mtt.browser.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.SplashActivity;
import com.tencent.mtt.browser.notification.facade.INotificationService;
import com.tencent.mtt.browser.push.service.PushTipsNotifier;
import com.tencent.mtt.businesscenter.intent.IntentDispatcherActivity;
import com.tencent.xiafan.R;

import java.util.ArrayList;

/**
 * The browser's own notices in the status bar: the resident notification (id 0x53) the
 * notification setting turns on, push messages shown on the lock screen, and plain notices.
 * clearNotifications takes back the notices posted here, the resident one excepted.
 */
public class NotificationService implements INotificationService {
    static final String CHANNEL = "browser";
    static final int RESIDENT_ID = 0x53;
    /** An app's push slot (tagged by its id), as PushTipsNotifier posts it. */
    static final int PUSH_ID = 91;

    private final ArrayList<Pair<String, Integer>> mShown = new ArrayList<Pair<String, Integer>>();

    private static NotificationManager manager(Context c) {
        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null && Build.VERSION.SDK_INT >= 26 && nm.getNotificationChannel(CHANNEL) == null) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, "Browser", NotificationManager.IMPORTANCE_DEFAULT));
        }
        return nm;
    }

    @SuppressWarnings("deprecation")
    private static Notification.Builder builder(Context c, int smallIcon) {
        Notification.Builder b = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(c, CHANNEL) : new Notification.Builder(c);
        return b.setSmallIcon(smallIcon).setWhen(System.currentTimeMillis());
    }

    private static PendingIntent activity(Context c, int requestCode, Intent intent) {
        return PendingIntent.getActivity(c, requestCode, intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private void post(Context c, String tag, int id, Notification n) {
        NotificationManager nm = manager(c);
        if (nm == null) {
            return;
        }
        nm.notify(tag, id, n);
        synchronized (mShown) {
            Pair<String, Integer> key = Pair.create(tag, id);
            if (!mShown.contains(key)) {
                mShown.add(key);
            }
        }
    }

    /** Shows (true) or removes (false) the resident notification, which opens the browser. */
    @Override
    public void setNotificationEnabled(Context context, boolean enabled) {
        NotificationManager nm = manager(context);
        if (nm == null) {
            return;
        }
        if (!enabled) {
            nm.cancel(RESIDENT_ID);
            return;
        }
        Intent open = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(context, SplashActivity.class);
        Notification n = builder(context, R.drawable.push_notification_icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setOngoing(true)
                .setContentIntent(activity(context, RESIDENT_ID, open))
                .build();
        nm.notify(RESIDENT_ID, n);
    }

    /** 1 when the user lets the browser post notifications, else 0. */
    @Override
    public int getNotificationStatus(Context context, int channel) {
        NotificationManager nm = manager(context);
        return nm != null && (Build.VERSION.SDK_INT < 24 || nm.areNotificationsEnabled()) ? 1 : 0;
    }

    /** A notice under id that opens url when tapped. */
    @Override
    public void showNotification(Context context, int id, int iconId, Bitmap iconBitMap, String title, String content,
                                 String url, byte type) {
        Notification.Builder b = builder(context, iconId != 0 ? iconId : R.drawable.push_notification_icon)
                .setContentTitle(title).setContentText(content).setTicker(title).setAutoCancel(true);
        if (iconBitMap != null) {
            b.setLargeIcon(iconBitMap);
        }
        if (!TextUtils.isEmpty(url)) {
            b.setContentIntent(activity(context, id,
                    new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setClass(context, IntentDispatcherActivity.class)));
        }
        post(context, null, id, b.build());
    }

    @Override
    public void clearNotifications() {
        ArrayList<Pair<String, Integer>> shown;
        synchronized (mShown) {
            shown = new ArrayList<Pair<String, Integer>>(mShown);
            mShown.clear();
        }
        NotificationManager nm = manager(ContextHolder.getAppContext());
        if (nm == null) {
            return;
        }
        for (Pair<String, Integer> key : shown) {
            nm.cancel(key.first, key.second);
        }
    }

    /**
     * A push shown while the screen is locked: visible in full on the lock screen, in the app's push
     * slot. Flag 0x80 says icon is the message's high-definition picture, shown large.
     */
    @Override
    public void showLockNotification(Context context, int appId, int msgId, Bitmap icon, String title, String content,
                                     String url, byte flags) {
        Notification.Builder b = builder(context, R.drawable.push_notification_icon)
                .setContentTitle(title).setContentText(content).setTicker(title).setAutoCancel(true)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setPriority(Notification.PRIORITY_HIGH);
        if (icon != null) {
            b.setLargeIcon(icon);
            if ((flags & 0x80) != 0) {
                b.setStyle(new Notification.BigPictureStyle().bigPicture(icon));
            }
        }
        Intent open = PushTipsNotifier.createPushIntent(appId, msgId, url, null);
        if (open != null) {
            b.setContentIntent(activity(context, msgId, open));
        }
        post(context, String.valueOf(appId), PUSH_ID, b.build());
    }

    /** The colour the system gives notification titles. */
    @Override
    public int getTitleColor(Context context, int type) {
        TypedArray a = context.obtainStyledAttributes(android.R.style.TextAppearance_Material_Notification_Title,
                new int[]{android.R.attr.textColor});
        try {
            return a.getColor(0, Color.BLACK);
        } finally {
            a.recycle();
        }
    }
}
