package com.tencent.mtt.base.notification;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.tencent.common.manifest.EventMessage;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.dialog.AlertDialog2;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.notification.facade.DesktopTipCallback;
import com.tencent.mtt.base.notification.facade.HeadsupCallback;
import com.tencent.mtt.base.notification.facade.IHeadsUpCallback;
import com.tencent.mtt.base.notification.facade.INotify;
import com.tencent.mtt.base.notification.facade.NotificationBuilder;
import com.tencent.mtt.base.notification.facade.PermissionRequest;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.browser.engine.recover.facade.IRecover;
import com.tencent.mtt.browser.push.facade.TipsNotifyData;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.xiafan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import MTT.CommMsg;

/**
 * The registry's INotify: system notifications on the app's channel; tips, heads-up and desktop
 * tips are posted as notifications too. Views shown over the page are kept by event id and
 * hidden by it.
 */
public class NotifyHelper implements INotify {
    static final String CHANNEL = "browser";
    private static final int FIRST_ID = 1000;

    private static NotifyHelper sInstance;

    private int nextId = FIRST_ID;
    private final HashSet<Integer> ids = new HashSet<Integer>();
    private final HashMap<Integer, View> shownViews = new HashMap<Integer, View>();
    /** Tips posted and not yet cancelled: notification id to tips type. */
    private final HashMap<Integer, Integer> shownTips = new HashMap<Integer, Integer>();
    private boolean needHidden = false;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The restore tip made by prepareRecoverTip, until showRecoverTip shows it. */
    private AlertDialog2 recoverTip;
    private Activity recoverTipActivity;

    public static synchronized NotifyHelper getInstance() {
        if (sInstance == null) {
            sInstance = new NotifyHelper();
        }
        return sInstance;
    }

    private static Context ctx() {
        return ContextHolder.getAppContext();
    }

    private static NotificationManager manager() {
        NotificationManager nm = (NotificationManager) ctx().getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null && Build.VERSION.SDK_INT >= 26 && nm.getNotificationChannel(CHANNEL) == null) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, "Browser", NotificationManager.IMPORTANCE_DEFAULT));
        }
        return nm;
    }

    /** A page was opened; the operations hear of its load from the page (BusinessProxy.onPageLoadUrl). */
    public void onPageLoadUrl(EventMessage msg) {
    }

    @Override
    public NotificationBuilder createNotificationBuilder() {
        return new NotificationBuilder(ctx());
    }

    @Override
    public NotificationBuilder createBuilder() {
        return createNotificationBuilder();
    }

    @Override
    public Notification buildNotification(Context context, int smallIcon, Bitmap largeIcon, String ticker, String title, String text,
                                          PendingIntent contentIntent, boolean ongoing, boolean autoCancel, RemoteViews content,
                                          PendingIntent deleteIntent, Bitmap bigPicture, String subText) {
        NotificationBuilder b = createNotificationBuilder();
        b.setSmallIcon(smallIcon);
        if (largeIcon != null) {
            b.setLargeIcon(largeIcon);
        }
        b.setTicker(ticker).setContentTitle(title).setContentText(text).setOngoing(ongoing).setAutoCancel(autoCancel)
                .setWhen(System.currentTimeMillis());
        if (contentIntent != null) {
            b.setContentIntent(contentIntent);
        }
        if (content != null) {
            b.setContent(content);
        }
        if (deleteIntent != null) {
            b.setDeleteIntent(deleteIntent);
        }
        if (bigPicture != null) {
            b.setPicture(bigPicture);
        }
        if (subText != null) {
            b.setContentInfo(subText);
        }
        return b.build();
    }

    @Override
    public Notification createNotification(Context context, int smallIcon, Bitmap largeIcon, String ticker, String title, String text,
                                           PendingIntent contentIntent, boolean ongoing, boolean autoCancel, RemoteViews content,
                                           PendingIntent deleteIntent, Bitmap bigPicture, String subText) {
        return buildNotification(context, smallIcon, largeIcon, ticker, title, text, contentIntent, ongoing, autoCancel,
                content, deleteIntent, bigPicture, subText);
    }

    @Override
    public void prepareNotification(Notification notification, String key) {
        if (notification != null && Build.VERSION.SDK_INT >= 20) {
            notification.extras.putString("key", key);
        }
    }

    @Override
    public synchronized int nextNotificationId() {
        int id = nextId++;
        ids.add(id);
        return id;
    }

    @Override
    public int getNotifyId() {
        return nextNotificationId();
    }

    @Override
    public int getNotificationId() {
        return nextNotificationId();
    }

    @Override
    public synchronized void registerNotificationId(int id) {
        ids.add(id);
    }

    @Override
    public void addNotificationId(int id) {
        registerNotificationId(id);
    }

    @Override
    public synchronized void removeNotificationId(int id) {
        ids.remove(id);
    }

    public synchronized boolean hasNotificationId(int id) {
        return ids.contains(id);
    }

    @Override
    public void cancelNotification(Context context, int id) {
        NotificationManager nm = manager();
        if (nm != null) {
            nm.cancel(id);
        }
        removeNotificationId(id);
        synchronized (this) {
            shownTips.remove(id);
        }
    }

    @Override
    public Bitmap getAppIcon(Context context) {
        Context c = context != null ? context : ctx();
        ApplicationInfo ai = c.getApplicationInfo();
        Drawable d = ai.loadIcon(c.getPackageManager());
        return toBitmap(d);
    }

    static Bitmap toBitmap(Drawable d) {
        if (d == null) {
            return null;
        }
        if (d instanceof BitmapDrawable) {
            return ((BitmapDrawable) d).getBitmap();
        }
        int w = Math.max(1, d.getIntrinsicWidth());
        int h = Math.max(1, d.getIntrinsicHeight());
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, w, h);
        d.draw(new Canvas(b));
        return b;
    }

    @Override
    public Bitmap getNotificationLargeIcon(Context context) {
        return getAppIcon(context);
    }

    @Override
    public Bitmap getLargeIcon(Context context) {
        return getAppIcon(context);
    }

    @Override
    public Bitmap getDefaultLargeIcon(Context context) {
        return getAppIcon(context);
    }

    @Override
    public Bitmap getDefaultIcon(Context context) {
        return getAppIcon(context);
    }

    private boolean post(int id, String title, String text) {
        if (needHidden) {
            return false;
        }
        NotificationManager nm = manager();
        if (nm == null) {
            return false;
        }
        Notification n = buildNotification(ctx(), ctx().getApplicationInfo().icon, null, title, title, text,
                null, false, true, null, null, null, null);
        if (n != null) {
            nm.notify(id, n);
            registerNotificationId(id);
        }
        return n != null;
    }

    @Override
    public void showShareItems(List items) {
        showShareNotification(items);
    }

    @Override
    public void showShareNotification(List items) {
        if (items != null && !items.isEmpty()) {
            post(SHARE_CARD_NOTIFY_ID, String.valueOf(items.get(0)), items.size() + "");
        }
    }

    @Override
    public void hideShareItems() {
        cancelNotification(ctx(), SHARE_CARD_NOTIFY_ID);
    }

    /**
     * Makes, on the main thread, the tip that offers the pages of the last run: its Reopen button
     * restores them all (IRecover.recover), Cancel leaves them.
     */
    @Override
    public void prepareRecoverTip() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = ActivityHandler.getInstance().getRecordActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                AlertDialog2 tip = new AlertDialog2(activity, ResourceUtils.getString(R.string.recover_tip),
                        ResourceUtils.getString(R.string.recover_tip_restore), ResourceUtils.getString(R.string.cancel));
                tip.setOnButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == AlertDialog2.ID_POSITIVE) {
                            QBContext.getInstance().getService(IRecover.class).recover((byte) 1);
                        }
                    }
                });
                recoverTip = tip;
                recoverTipActivity = activity;
            }
        });
    }

    /** Shows the prepared tip after delay ms, while its activity is still there. */
    @Override
    public void showRecoverTip(long delay) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AlertDialog2 tip = recoverTip;
                recoverTip = null;
                Activity activity = recoverTipActivity;
                recoverTipActivity = null;
                if (tip != null && !activity.isFinishing()) {
                    tip.show();
                }
            }
        }, delay);
    }

    /** A tip counts while its notification is still in the status bar; type is a mask of tips types. */
    @Override
    public synchronized boolean isTipsShowing(int type) {
        NotificationManager nm = manager();
        if (nm != null && Build.VERSION.SDK_INT >= 23) {
            HashSet<Integer> active = new HashSet<Integer>();
            for (StatusBarNotification sbn : nm.getActiveNotifications()) {
                active.add(sbn.getId());
            }
            shownTips.keySet().retainAll(active);
        }
        for (int tipsType : shownTips.values()) {
            if (tipsType == type || (tipsType & type) != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void showTips(TipsNotifyData data) {
        if (data != null) {
            int id = nextNotificationId();
            if (post(id, data.title, data.content)) {
                synchronized (this) {
                    shownTips.put(id, data.tipsType);
                }
            }
        }
    }

    @Override
    public void handlePushNotify(CommMsg msg, int appId, int msgId) {
        if (msg != null) {
            post(msgId, String.valueOf(appId), String.valueOf(msg));
        }
    }

    @Override
    public void showDesktopTip(Drawable largeIcon, Drawable smallIcon, String title, DesktopTipCallback callback) {
        post(nextNotificationId(), title, null);
    }

    @Override
    public boolean isHeadsupAllowed() {
        return !needHidden && Build.VERSION.SDK_INT >= 21;
    }

    @Override
    public void showHeadsUp(String url, Drawable iconBg, Drawable icon, String title, String content, Object extra,
                            IHeadsUpCallback callback, HeadsUpType type, int priority) {
        post(nextNotificationId(), title, content);
    }

    @Override
    public void showHeadsup(String url, Drawable iconBg, Drawable icon, String title, String content, Object extra,
                            HeadsupCallback callback, HeadsupMode mode, int priority, int showMillis) {
        post(nextNotificationId(), title, content);
        if (callback != null) {
            callback.onShown(url);
        }
    }

    /** Page permission requests are refused unless the user grants them in a dialog; none is shown here. */
    @Override
    public void requestPermission(PermissionRequest request) {
        if (request != null && request.callback != null) {
            request.callback.onReceiveValue(false);
        }
    }

    @Override
    public void refreshNotifyBar(boolean force) {
    }

    @Override
    public void refreshPushSetting(Context context) {
    }

    @Override
    public void setNeedHidden(boolean hidden) {
        needHidden = hidden;
    }

    @Override
    public void showCopiedNotify(String url) {
        post(nextNotificationId(), url, null);
    }

    @Override
    public void showNotify(String message, String folder, String fileName, boolean longTime) {
        post(nextNotificationId(), message, fileName);
    }

    /** Posted in the status bar; a heads-up display is left to the system's own settings. */
    @Override
    public void showNotification(String title, String text, boolean headsUp) {
        post(nextNotificationId(), title, text);
    }

    @Override
    public void showFileNotification(String title, String folder, String fileName, boolean longTime) {
        showNotify(title, folder, fileName, longTime);
    }

    @Override
    public void showSavedNotify(String message, String folder, String fileName, boolean longTime) {
        showNotify(message, folder, fileName, longTime);
    }

    /** Keeps a view shown over the page under its event id (its tag, or 0). */
    @Override
    public synchronized void show(ViewGroup view) {
        if (view != null) {
            Object tag = view.getTag();
            shownViews.put(tag instanceof Integer ? (Integer) tag : 0, view);
        }
    }

    @Override
    public void cancel(int eventId) {
        hideByEvent(eventId);
    }

    /** Hides the views shown for any of the event bits. */
    @Override
    public void hideByEvent(int eventId) {
        ArrayList<View> hide = new ArrayList<View>();
        synchronized (this) {
            for (Integer key : new ArrayList<Integer>(shownViews.keySet())) {
                if (key == eventId || (key & eventId) != 0) {
                    hide.add(shownViews.remove(key));
                }
            }
        }
        for (View v : hide) {
            if (v.getParent() instanceof ViewGroup) {
                ((ViewGroup) v.getParent()).removeView(v);
            }
        }
    }
}
