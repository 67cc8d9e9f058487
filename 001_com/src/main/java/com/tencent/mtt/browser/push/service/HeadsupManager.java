/*
 * Keeps a small persistent store of push message records, keyed by notification id, and uses it to
 * show delayed heads-up banners and to cancel the matching system notifications. Records arrive
 * through addNotification and are written to headsup.dat in the push directory after every change.
 * The constructor reads them back and drops entries older than a day. checkHeadsup is polled with
 * the current time; it tries at most one due banner per call, and only while the device is
 * unlocked with the screen on. The public mutators are synchronized on the instance, and the click
 * callback of a shown banner calls back into clearNotification.
 */
package com.tencent.mtt.browser.push.service;

import MTT.TipsMsg;

import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;


import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceSynchronizedPool;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.notification.facade.HeadsupCallback;
import com.tencent.mtt.base.notification.facade.INotify;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.QBUrlUtils;
import com.tencent.mtt.browser.push.ui.PushUtils;
import com.tencent.mtt.qbcontext.core.QBContext;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import com.tencent.xiafan.R;

public class HeadsupManager {

    /**
     * One stored push message: the ids it was filed under, the time it was added, the decoded
     * message and an optional icon. The time is the base for both the one-day expiry and the
     * heads-up delay. Only the message is serialized; the bitmap is rebuilt from the message's
     * icon bytes on load.
     */
    class HeadsupRecord {
        public int appId;
        public int msgId;
        public int notifyId;
        public long timeMillis;
        TipsMsg msg;
        Bitmap bitmap;

        /**
         * Used for new arrivals, so the timestamp is the moment of the call.
         */
        public HeadsupRecord(int appId, int msgId, TipsMsg msg, Bitmap bitmap, int notifyId) {
            this.msg = msg;
            this.bitmap = bitmap;
            this.appId = appId;
            this.msgId = msgId;
            this.timeMillis = System.currentTimeMillis();
            this.notifyId = notifyId;
        }

        /**
         * Used when restoring from disk, so the original arrival time, and with it the expiry and
         * delay, survives a restart.
         */
        public HeadsupRecord(int appId, int msgId, TipsMsg msg, Bitmap bitmap, int notifyId,
                long timeMillis) {
            this.msg = msg;
            this.bitmap = bitmap;
            this.appId = appId;
            this.msgId = msgId;
            this.timeMillis = timeMillis;
            this.notifyId = notifyId;
        }
    }

    /**
     * Created by getInstance on its first call; the constructor is public too, and each new
     * instance loads its own copy of the file.
     */
    private static HeadsupManager instance = null;
    /**
     * Keyed by notifyId, so adding a message whose notifyId is already present replaces the older
     * record instead of adding a second one.
     */
    private HashMap<Integer, HeadsupRecord> records = null;
    /**
     * Bound to the main looper and used only to post the banner display, so handleMessage does
     * nothing beyond the default.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    public static HeadsupManager getInstance() {
        if (instance == null) {
            instance = new HeadsupManager();
        }
        return instance;
    }

    /**
     * Reads the saved records at once, so a fresh instance starts with whatever unexpired entries
     * the file holds.
     */
    public HeadsupManager() {
        records = new HashMap<Integer, HeadsupRecord>();
        loadRecords();
    }

    /**
     * Rewrites the whole file from the in-memory map; callers in this class call it while holding
     * the instance lock. Layout: a version string and a short record count. Each record then holds
     * appId, msgId and notifyId as ints, the time as a long, a short byte length and the
     * Jce-encoded message. Failures are printed, an OutOfMemoryError is dropped silently, and the
     * stream is closed in every case.
     */
    private void saveRecords() {
        if (records == null) {
            return;
        }

        File file = new File(PushUtils.getPushDir(), "headsup.dat");
        if (file == null) {
            return;
        }

        DataOutputStream dos = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }

            dos = new DataOutputStream(FileUtils.openOutputStream(file));
            // file format version
            dos.writeUTF("12");
            // loadRecords reads this count as a short and loops that many times, so the per-record
            // fields below must stay in exactly this order.
            dos.writeShort(records.size());

            JceOutputStream out = null;
            JceSynchronizedPool pool = null;

            for (HeadsupRecord record : records.values()) {
                dos.writeInt(record.appId);
                dos.writeInt(record.msgId);
                dos.writeInt(record.notifyId);
                dos.writeLong(record.timeMillis);

                // Each record borrows a pooled Jce stream and returns it after toByteArray has
                // copied its bytes out.
                pool = JceSynchronizedPool.getInstance();
                out = pool.acquireout();
                out.setServerEncoding("UTF-8");
                record.msg.writeTo(out);
                byte[] message = out.toByteArray();
                dos.writeShort(message.length);
                dos.write(message, 0, message.length);

                pool.releaseOut(out);
            }
            LogUtils.d("PushNotificationRecords", "savePushRecordMsgs records size: " + records.size());
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
        } finally {
            FileUtils.closeQuietly(dos);
        }
    }

    /**
     * Merges records from the file into the map. A missing file leaves the map as it is. A
     * different version string returns without reading or deleting anything. Any Throwable while
     * parsing deletes the file but keeps the records read before the failure.
     */
    private synchronized void loadRecords() {
        if (records == null) {
            records = new HashMap<Integer, HeadsupRecord>();
        }

        File file = new File(PushUtils.getPushDir(), "headsup.dat");
        if (file == null || !file.exists()) {
            LogUtils.d("PushNotificationRecords", "loadPushRecordMsgs  size = " + records.size());
            return;
        }

        DataInputStream dis = null;
        try {
            dis = new DataInputStream(FileUtils.openInputStream(file));
            String version = dis.readUTF();
            // Only files written in the same layout as saveRecords are accepted.
            if (TextUtils.isEmpty(version) || !"12".equals(version)) {
                return;
            }

            short size = dis.readShort();
            int appId = 0;
            int msgId = 0;
            int notifyId = 0;
            long timeMillis = 0;
            short msgLen = 0;
            for (int i = 0; i < size; i++) {
                appId = dis.readInt();
                msgId = dis.readInt();
                notifyId = dis.readInt();
                timeMillis = dis.readLong();
                msgLen = dis.readShort();
                // Records older than one day (86400000 ms) are skipped; their message bytes are
                // read and discarded so the next record is read from the right offset.
                if (System.currentTimeMillis() - timeMillis > 86400000) {
                    LogUtils.d("PushNotificationRecords", "abunden PushNotificationRecord more than one day : " + appId + " msgID:"
                            + msgId);
                    dis.readFully(new byte[msgLen]);
                    continue;
                }

                // The byte buffer comes from FileUtils and is handed back through
                // releaseByteBuffer once the message is decoded.
                ByteBuffer message = FileUtils.read(dis, msgLen);

                JceInputStream in = new JceInputStream(message);
                in.setServerEncoding("UTF-8");
                TipsMsg msg = new TipsMsg();
                msg.readFrom(in);
                LogUtils.d("PushNotificationRecords", "load tips: " + "title: " + msg.title + " content: " + msg.content + " id " + appId + " : " + msgId);

                Bitmap bitmap = null;
                // The icon is not stored separately; it is decoded from the message's own
                // iconData. It stays null when that is empty, and showHeadsup then picks a
                // default.
                byte[] bitmapByte = msg.iconData;
                if (bitmapByte != null && bitmapByte.length > 0) {
                    bitmap = BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length);
                }
                HeadsupRecord record = new HeadsupRecord(appId, msgId, msg, bitmap, notifyId, timeMillis);
                // Keyed by the stored notifyId, matching how addNotification files entries.
                records.put(notifyId, record);

                FileUtils.getInstance().releaseByteBuffer(message);

            }
        } catch (Throwable e) {
            file.delete();
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(dis);
        }

        if (records != null) {
            LogUtils.d("PushNotificationRecords", "loadPushRecordMsgs  size = " + records.size());
        }
    }

    /**
     * Stamps the record with the current time, which starts both the heads-up delay and the
     * one-day expiry, then saves the whole map. BKH1 is counted only for messages flagged for
     * heads-up (state 1), but every message is stored.
     */
    public synchronized void addNotification(int appId, int msgId, TipsMsg msg, Bitmap bitmap) {
        HeadsupRecord record = null;
        LogUtils.d("PushNotificationRecords", "addNotification" + " with headsup:" + (msg.headsup != null && msg.headsup.state == 1) + "current size: " + records.size());
      
        if (msg.headsup != null && msg.headsup.state == 1) {
            StatManager.getInstance().statAction("BKH1");
        }

        record = new HeadsupRecord(appId, msgId, msg, bitmap, msg.notifyId);
        records.put(msg.notifyId, record);
        saveRecords();
    }

    /**
     * Acts only for appId 111; any other appId returns with the map untouched. Removes the first
     * record matching both ids and saves only if one was found. Unlike clearMatching, it does not
     * cancel the system notification.
     */
    public synchronized void removeNotification(int appId, int msgId) {
        LogUtils.d("PushNotificationRecords", "removeNotification" + records.size());
        boolean find = false;
        if (appId == 111) {
            Iterator<HeadsupRecord> it = records.values().iterator();
            while (it.hasNext()) {
                HeadsupRecord record = it.next();
                if (record.appId == appId && record.msgId == msgId) {
                    LogUtils.d("PushNotificationRecords", "removed record appid:" + record.appId + " msgID:" + record.msgId);
                    it.remove();
                    find = true;
                    break;
                }
            }
            if (find) {
                saveRecords();
            }
        }
    }

    /**
     * Cancels system notifications for matching records, using the record's notifyId as tag and 93
     * as id, and drops them from the map. Not synchronized itself; clearNotification wraps it.
     * Without clearAll, only the first match is cancelled and removed. With clearAll, every
     * record's notification is cancelled and the map is emptied and saved, even if it was already
     * empty.
     */
    void clearMatching(int appId, int msgId, boolean clearAll) {
        LogUtils.d("PushNotificationRecords", "clearNotification" + records.size());
        boolean changed = false;
        Iterator<HeadsupRecord> it = records.values().iterator();
        while (it.hasNext()) {
            HeadsupRecord record = it.next();
           
            LogUtils.d("PushNotificationRecords", "in map appid:" + record.appId + " msgID:" + record.msgId);
            // msgId also matches as a decimal suffix: a stored msgId of 12345 matches a requested
            // 345 or 5, because "12345" ends with either string.
            if (clearAll || (record.appId == appId && (record.msgId == msgId || Integer.toString(record.msgId).endsWith(Integer.toString(msgId))))) {
               
                LogUtils.d("PushNotificationRecords", "cancelNotification.");
                Context context = ContextHolder.getAppContext();

                try {
                    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // A failure to cancel is printed and the record is still removed.
                    nm.cancel(Integer.toString(record.notifyId), 93);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!clearAll) {
                    it.remove();
                    changed = true;
                    break;
                }
            }
        }

        if (clearAll) {
            records.clear();
            changed = true;
        }

        if (changed) {
            saveRecords();
        }
    }

    public synchronized void clearNotification(int appId, int msgId) {
        clearMatching(appId, msgId, false);
    }

    /**
     * Polled with the current time, and does nothing unless the keyguard is not restricting input
     * and the screen is on. Among records flagged for heads-up, it expires those older than a day
     * and shows the first one whose delay has passed, then stops. Records not flagged are skipped.
     * Exceptions from the system services or the loop are logged and the call returns, and changes
     * made before the exception are not saved.
     */
    public synchronized void checkHeadsup(long currentTimeMillis) {
        LogUtils.d(
                "PushNotificationRecords",
                "onCheckHeadsup" + " size = " + records.size());

        try {
            KeyguardManager km = (KeyguardManager) ContextHolder.getAppContext().getSystemService(Context.KEYGUARD_SERVICE);
            PowerManager pm = (PowerManager) ContextHolder.getAppContext().getSystemService(Context.POWER_SERVICE);
            final boolean isUnlocked = !km.inKeyguardRestrictedInputMode();
            final boolean isScreenOn = pm.isScreenOn();

            if (isUnlocked && isScreenOn) {
                boolean changed = false;
                Iterator<HeadsupRecord> it = records.values().iterator();
                while (it.hasNext()) {
                    HeadsupRecord record = it.next();
                    
                    LogUtils.d("PushNotificationRecords", "in map appid:" + record.appId + " msgID:" + record.msgId);
                    if (record.msg.headsup != null && record.msg.headsup.state == 1) {

                        // An expired record (older than a day) is marked shown but not removed, and
                        // is never shown.
                        if (currentTimeMillis - record.timeMillis > 86400000) {
                            LogUtils.d("PushNotificationRecords", "delete headsupinfo" + " more than one day : " + record.appId + " msgID:" + record.msgId);
                            record.msg.headsup.state = 0;
                            changed = true;
                            continue;
                        }
                        // Due time is arrival plus delaySeconds. Example: a record added at T with
                        // delaySeconds 30 and checked at T+10000 ms is due at T+30000, which is
                        // still later, so it logs 20 seconds left and moves on.
                        if (record.timeMillis + record.msg.headsup.delaySeconds * 1000 > currentTimeMillis) {
                            LogUtils.d("PushNotificationRecords", "will show in: "
                                    + (record.timeMillis + record.msg.headsup.delaySeconds * 1000 - currentTimeMillis)
                                            / 1000);
                        } else {

                            try {
                                showHeadsup(record);
                            } catch (Exception e) {

                            }

                            // The flag is cleared even when showHeadsup skipped the banner or
                            // threw, so a suppressed banner is not retried on later checks.
                            record.msg.headsup.state = 0;
                            changed = true;
                            // Stopping here limits each check to one banner; later due records
                            // wait for the next call.
                            break;
                        }
                    }
                }

                if (changed) {
                    saveRecords();
                }
            } else {
                LogUtils.d("PushNotificationRecords", "onCheckHeadsup" + " return. " + "isUnlocked: " + isUnlocked + " isScreenOn: "
                        + isScreenOn);
             
            }
        } catch (Exception ex) {

            LogUtils.d("PushNotificationRecords", "onCheckHeadsup" + " error return.");
        }
    }

    /**
     * Shows nothing when the push service reports browser state 0 or when INotify disallows
     * heads-up; in both cases the caller still marks the record as shown. Otherwise it fills
     * nickname placeholders in the title and content, reports the show, and posts the banner to
     * the main thread.
     */
    private void showHeadsup(final HeadsupRecord record) {
        PushRemoteServiceBase service = PushRemoteService.getInstance();
        if (service != null && service.getBrowserState() == 0) {
            LogUtils.d("PushNotificationRecords", "showHeadsup" + " QB is Active, Don't show Headsup.");
        } else if (!QBContext.getInstance().getService(INotify.class).isHeadsupAllowed()) {
            LogUtils.d("PushNotificationRecords", "whitelist APP is Active, Don't show Headsup.");
        } else {
            final Context context = ContextHolder.getAppContext();
            final String title = PushTipsNotifier.replaceNickName(record.msg.title);
            final String content = PushTipsNotifier.replaceNickName(record.msg.content);
            if (record.bitmap == null) {
                // The default icon is stored on the record, so later uses of this record reuse it.
                record.bitmap = QBContext.getInstance().getService(INotify.class).getDefaultIcon(context);
            }

            // Copied into finals so the anonymous callback below can capture them.
            final int appId = record.appId;
            final int msgId = record.msgId;

            LogUtils.d("PushNotificationRecords", "showHeadsup" + " msgId: " + record.msgId + " iShowTime: " + record.msg.headsup.showSeconds * 1000 + "");
            PushEventReporter2.getInstance().statShowWithType(appId, msgId, 10, (byte) 2);
            StatManager.getInstance().statAction("BKH2");
            final BitmapDrawable icon = new BitmapDrawable(record.bitmap);
            this.handler.post(new Runnable() {
                @Override
                public void run() {

                    // Auto-dismissed banner: showSeconds is converted to milliseconds for the
                    // display time, and 5 is passed as given.
                    QBContext.getInstance().getService(INotify.class).showHeadsup(record.msg.url, icon, context.getResources().getDrawable(R.drawable.headsupIcon), title, content, null, new HeadsupCallback() {

                        @Override
                        public void onShown(String url) {
                        }

                        @Override
                        public void onDismissed(String url) {

                        }

                        // A click first cancels the matching system notification and drops its
                        // record through clearNotification. It then opens the resolved URL in
                        // ActivityHandler.cachedClass. If the URL does not resolve, nothing is
                        // opened and BKH3 is not counted. Errors from startActivity are ignored.
                        @Override
                        public void onClicked(String url) {
                            clearNotification(appId, msgId);

                            String finalUrl = QBUrlUtils.resolveUrl(url);
                            if (finalUrl != null) {
                                Context context = ContextHolder.getAppContext();
                                Intent intent = new Intent(context, ActivityHandler.cachedClass);
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(finalUrl));
                                intent.putExtra("internal_back", true);
                                intent.putExtra("fromWhere", (byte) 32);
                                intent.putExtra("appid", appId);
                                intent.putExtra("msgid", msgId);
                                intent.putExtra("ChannelID", "push");
                                intent.putExtra("PosID", "1");
                                try {
                                    context.startActivity(intent);
                                } catch (Throwable e) {

                                }
                                StatManager.getInstance().statAction("BKH3");
                            }
                        }
                    }, INotify.HeadsupMode.HEADSUP_DURING_AUTO_DISMISS, 5, record.msg.headsup.showSeconds * 1000);

                }
            });

        }
    }
}
