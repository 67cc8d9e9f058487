/*
 * Keeps push messages that could not be handled at once, grouped by an integer cache type, in
 * memory and in one file per type under the push directory. It also keeps a list of dedup keys in
 * keys.dat. The constructor runs on the first getInstance call and loads both from disk. Most
 * later changes to a message list rewrite that type's file through saveCacheList, and key changes
 * go through saveKeys. handleCachedMessages tries to hand each type's messages to
 * PushRemoteServiceBase or show them as tips, dropping the ones that were delivered or expired;
 * the other public methods take messages out by type, app id or tips type.
 */
package com.tencent.mtt.browser.push.service;

import MTT.PushData;
import MTT.TipsMsg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.SparseArray;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.browser.push.PushMessageConverter;
import com.tencent.mtt.browser.push.RawPushData;
import com.tencent.mtt.browser.push.ui.PushUtils;
import com.tencent.mtt.operation.event.EventLogger;
import com.tencent.mtt.operation.stat.OperationStatManager;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PushCacheManager {

    private static PushCacheManager instance;

    /**
     * Target of dispatchPush and dispatchPushList, fetched once in the constructor.
     */
    private PushRemoteServiceBase remoteService;
    /**
     * Dedup keys in the order they were added, mirrored to keys.dat by saveKeys and read back by
     * loadKeys.
     */
    private ArrayList<PushKey> pushKeys;
    /**
     * Each list keeps arrival order. A type can map to an empty list after handleCachedMessages
     * clears it, so readers check isEmpty as well as null.
     */
    private SparseArray<ArrayList<RawPushData>> cachedMessages; // cache_type -> messages

    public static PushCacheManager getInstance() {
        if (instance == null) {
            synchronized (PushCacheManager.class) {
                if (instance == null) {
                    instance = new PushCacheManager();
                }
            }
        }

        return instance;
    }

    /**
     * Loads from disk on the calling thread, so the first getInstance call does file I/O; keys are
     * read before messages.
     */
    private PushCacheManager() {
        this.remoteService = PushRemoteServiceBase.getInstance();
        this.pushKeys = new ArrayList<PushKey>();
        this.cachedMessages = new SparseArray<ArrayList<RawPushData>>();

        loadKeys();
        loadCachedMessages();
    }

    /**
     * Appends to the end of the list for data.cacheType, creating the list if needed, then
     * replaces that type's file with the full list.
     */
    public synchronized void cacheMessage(RawPushData data) {
        int cacheType = data.cacheType;

        ArrayList<RawPushData> dataList = getOrCreateCacheList(cacheType);
        dataList.add(data);
        saveCacheList(cacheType, dataList);
    }

    /**
     * Looks only in cache type 2 and removes just the first message whose appId matches, so later
     * messages of the same app stay. The file is rewritten only when something was removed, and
     * saveCacheList deletes it once the list is empty.
     */
    public synchronized void removeCachedMessage(int appId) {
        int cacheType = 2;
        ArrayList<RawPushData> dataList = cachedMessages.get(cacheType);
        if (dataList != null) {
            boolean changed = false;
            Iterator<RawPushData> iter = dataList.iterator();
            while (iter.hasNext()) {
                if (iter.next().appId == appId) {
                    iter.remove();
                    changed = true;
                    break;
                }
            }

            if (changed) {
                saveCacheList(cacheType, dataList);
            }
        }
    }

    /**
     * Walks every cache type in the SparseArray and decides per type what counts as handled;
     * handled messages leave memory and disk, the rest stay for a later call. Type 1 messages are
     * judged one by one, each type 5 message is offered to dispatchPush, and any other type is
     * offered as a whole list and dropped only all together.
     */
    public synchronized void handleCachedMessages() {
        for (int i = 0, size = cachedMessages.size(); i < size; i++) {
            int cacheType = cachedMessages.keyAt(i);
            ArrayList<RawPushData> dataList = cachedMessages.valueAt(i);

            // For each type 1 message the checks run in this order: expiry, then dispatch of
            // regular tips types, then keep-alive desktop display, then type 11 shown only while
            // the screen is off. A message that passes none of them stays cached.
            if (cacheType == 1) {
                boolean changed = false;

                Iterator<RawPushData> iter = dataList.iterator();
                while (iter.hasNext()) {
                    RawPushData data = iter.next();
                    TipsMsg tips = PushMessageConverter.toTipsMsg(data);
                    EventLogger.recordEventLegacy("PushTips", "aID[" + data.appId + "]/mID[" + data.msgId + "]", "\u4ece\u7f13\u5b58\u4e2d\u83b7\u53d6push msg", tips.getDescription(),
                            "earlli", 2, 2);

                    // Expired messages are dropped without being shown, after an event log and a
                    // stat.
                    if (data.isExpired()) {
                        EventLogger.recordEventResult("PushTips", "aID[" + data.appId + "]/mID[" + data.msgId + "]",
                                "\u5df2\u8d85\u65f6\uff0c\u5220\u9664 over", "", "earlli", -1);
                        OperationStatManager.sendStat(2, data.appId + "_" + data.msgId, -1, 57, 5);
                        LogUtils.d("PushCache", "Remove expired message");
                        iter.remove();
                        changed = true;
                    } else if (isRegularTipsType(tips.tipsType) && remoteService.dispatchPush(data)) {
                        // 常规消息！
                        iter.remove();
                        changed = true;
                    } else {

                        // Keep-alive tips stay cached until showDesktop reports that they were
                        // shown.
                        if (PushTipsNotifier.isKeepAliveType(tips)) {
                            if (PushTipsNotifier.showDesktop(remoteService, data, tips)) {
                                OperationStatManager.sendStat(2, data.appId + "_" + data.msgId, -1, 58, 4);
                                LogUtils.d("PushCache",
                                        "cached message has showed on Desktop tips.tipsType " + (int) tips.tipsType
                                                + ",  iconType = " + tips.iconType + ", tips   = " + tips);
                                iter.remove();
                                changed = true;
                            }
                        } else if (tips.tipsType == 11) {
                            OperationStatManager.sendStat(2, data.appId + "_" + data.msgId,
                                    -1, 61, 1);
                            // Starts true, so if the PowerManager is missing or the lookup throws,
                            // the message is treated as screen-on and stays cached.
                            boolean isScreenOn = true;
                            // 锁屏状态下，才弹出push
                            try {
                                Context context = ContextHolder.getAppContext();
                                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                                isScreenOn = pm == null ? true : pm.isScreenOn();
                                LogUtils.d("PushCache", "cached message  _ETT_BROWSER_LOCKSCREEN , isScreenOn   = "
                                        + isScreenOn);
                            } catch (Exception e) {
                            }
                            if (!isScreenOn) {
                                OperationStatManager.sendStat(2, data.appId + "_" + data.msgId,
                                        -1, 59, 0);
                                PushTipsNotifier.showTipsNotify(data.appId, data.msgId, tips,
                                        data.getExtras(), data.notifyExtra);
                                iter.remove();
                                changed = true;
                            } else {
                                OperationStatManager.sendStat(2, data.appId + "_" + data.msgId,
                                        -1, 60, 2);
                            }
                        }
                    }
                }

                if (changed) {
                    saveCacheList(cacheType, dataList);
                }
            } else if (cacheType == 5) {
                LogUtils.d("PushCache", "handle cached cmd_msg");
                boolean changed = false;
                Iterator<RawPushData> iter = dataList.iterator();
                while (iter.hasNext()) {
                    RawPushData data = iter.next();
                    if (remoteService.dispatchPush(data)) {
                        LogUtils.d("PushCache", "main process handle cached cmd_msg succeed!");
                        iter.remove();
                        changed = true;
                    }
                }

                if (changed) {
                    saveCacheList(cacheType, dataList);
                }
            } else { // 其他缓存
                // Other types are all-or-nothing: a single message goes through dispatchPush, more
                // than one through dispatchPushList with the type, and only a true result removes
                // them.
                boolean removed = false;
                if (dataList.size() == 1) {
                    removed = remoteService.dispatchPush(dataList.get(0));
                } else {
                    removed = remoteService.dispatchPushList(cacheType, dataList);
                }

                if (removed) {
                    LogUtils.d("PushCache", "notified " + dataList.size() + " cached messags");
                    // The list is cleared rather than removed from the SparseArray, so the loop's
                    // precomputed size and indexes stay valid; its file is deleted directly.
                    dataList.clear();
                    getCacheFile(cacheType).delete();
                }
            }
        }
    }

    /**
     * Tips types 2, 9 and 11 skip the dispatchPush attempt in handleCachedMessages and go on to
     * the keep-alive and screen-off checks; for example type 5 is offered to dispatchPush first.
     */
    private boolean isRegularTipsType(int bTipsType) {
        return bTipsType != 2
                && bTipsType != 9
                && bTipsType != 11;
    }

    /**
     * Removes the oldest message (index 0) of the given cache type, or returns null when that type
     * has no list or an empty one. The file is rewritten, or deleted once the list is empty.
     */
    public synchronized RawPushData popCachedMessage(int setting) {
        RawPushData result = null;
        ArrayList<RawPushData> cachedList = cachedMessages.get(setting);

        if (cachedList != null && !cachedList.isEmpty()) {
            result = cachedList.remove(0);
            saveCacheList(setting, cachedList);
        }

        return result;
    }

    /**
     * Searches only cache type 1 for the first unexpired message whose tips type equals type.
     * Expired messages met before the match are purged on the way, and those after it stay because
     * the scan stops there. When nothing matches it returns null, but any expired messages it met
     * are still removed and saved.
     */
    public synchronized RawPushData takeCachedMessageByType(int type) {
        RawPushData result = null;
        boolean changed = false;

        int cacheType = 1;
        ArrayList<RawPushData> dataList = cachedMessages.get(cacheType);
        if (dataList != null && !dataList.isEmpty()) {
            Iterator<RawPushData> iter = dataList.iterator();
            while (iter.hasNext()) {
                RawPushData data = iter.next();
                if (data.isExpired()) {
                    iter.remove();
                    changed = true;
                } else {
                    TipsMsg tips = PushMessageConverter.toTipsMsg(data);
                    if (tips.tipsType == type) {
                        result = data;
                        iter.remove();
                        changed = true;
                        break;
                    }
                }
            }
        }

        if (changed) {
            saveCacheList(cacheType, dataList);
        }

        return result;
    }

    /** Removes and returns the first unexpired message of the app, whatever its cache type. */
    public synchronized RawPushData getCached(int appId) {
        // Uses data.cacheType to find the list peekCached took it from; list.remove drops the
        // first element equal to data.
        RawPushData data = peekCached(appId);
        if (data != null) {
            ArrayList<RawPushData> list = cachedMessages.get(data.cacheType);
            list.remove(data);
            saveCacheList(data.cacheType, list);
        }
        return data;
    }

    /** The first unexpired message of the app, left in the cache. */
    public synchronized RawPushData peekCached(int appId) {
        // SparseArray iterates its keys in ascending order, so when an app has messages under
        // several types the lowest type wins; within a type the oldest comes first. Expired
        // messages are skipped here but not removed.
        for (int i = 0; i < cachedMessages.size(); i++) {
            for (RawPushData data : cachedMessages.valueAt(i)) {
                if (data.appId == appId && !data.isExpired()) {
                    return data;
                }
            }
        }
        return null;
    }

    /**
     * Returns the live list, or null if the type has none. The in-memory entry goes at once, while
     * removeCache posts the file deletion to the main thread.
     */
    public synchronized List<RawPushData> removeAndGetCachedMessages(int type) {
        ArrayList<RawPushData> cachedMsgs = cachedMessages.get(type);
        removeCache(type);
        return cachedMsgs;
    }

    ////////////////////////////////////////////////////////////////

    public void addKey(PushData pushData) {
        // Only messages with a nonzero dedupFlag are remembered, and each added key rewrites
        // keys.dat.
        if (pushData.dedupFlag != 0) {
            PushKey key = new PushKey(pushData.appId, pushData.msgId);
            pushKeys.add(key);
            saveKeys();
        }
    }

    /**
     * Linear scan that returns true at the first stored key whose matches accepts pushData, and
     * false when there are no keys.
     */
    public boolean hasMatchingKey(PushData pushData) {
        boolean result = false;

        for (PushKey key : pushKeys) {
            if (key.matches(pushData)) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Drops keys whose isExpired is true and saves only if at least one went; with none left
     * saveKeys deletes the file.
     */
    public void removeExpiredKeys() {
        boolean changed = false;

        Iterator<PushKey> iter = pushKeys.iterator();
        while (iter.hasNext()) {
            PushKey key = iter.next();
            if (key.isExpired()) {
                iter.remove();
                changed = true;
            }
        }

        if (changed) {
            saveKeys();
        }
    }

    private void loadKeys() {
        File file = getKeysFile();
        if (file.exists()) {
            loadKeysFile(file);
        }
    }

    /**
     * An empty key list deletes keys.dat instead of writing a magic-only file, so loadKeys finds
     * no file next time.
     */
    private void saveKeys() {
        File file = getKeysFile();
        if (pushKeys.isEmpty()) {
            LogUtils.d("PushCache", "No Keys; remove the file");
            file.delete();
        } else {
            LogUtils.d("PushCache", "Save " + pushKeys.size() + " keys to file");
            saveKeysFile(file);
        }
    }

    /**
     * keys.dat holds the MAGIC int followed by PushKey objects with no count, so reading runs
     * until EOFException. A wrong magic or any IOException, including a file too short to hold the
     * magic, deletes the file. Other exceptions, such as a failed cast, are only printed: the file
     * is kept and the keys read so far stay in memory.
     */
    private void loadKeysFile(File file) {
        ObjectInputStream ois = null;

        try {
            ois = new ObjectInputStream(new FileInputStream(file));
            int magic = ois.readInt();
            if (MAGIC != magic) {
                LogUtils.d("PushCache", "check magic failed, delete");
                // The stream is closed and nulled before the delete, so the finally block does not
                // close it a second time.
                FileUtils.closeQuietly(ois);
                ois = null;
                file.delete();
                return;
            }

            while (true) {
                Object obj;
                try {
                    obj = ois.readObject();
                } catch (EOFException eof) {
                    break;
                }
                pushKeys.add((PushKey) obj);
            }
            LogUtils.d("PushCache", "Loaded " + pushKeys.size() + " keys");
        } catch (IOException ex) {
            ex.printStackTrace();
            file.delete();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (ois != null) {
                FileUtils.closeQuietly(ois);
            }
        }
    }

    /**
     * Opened with append off, so the whole file is replaced by MAGIC followed by every key in list
     * order.
     */
    private void saveKeysFile(File file) {
        ObjectOutputStream oos = null;

        try {
            oos = new ObjectOutputStream(new FileOutputStream(file, false));

            oos.writeInt(MAGIC);
            for (PushKey key : pushKeys) {
                oos.writeObject(key);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (oos != null) {
                FileUtils.closeQuietly(oos);
            }
        }
    }

    ////////////////////////////////////////////////////////////////

    private void loadCachedMessages() {
        // Each file in the push directory, other than keys.dat, whose name parses as hex is read
        // as one cache type: MAGIC, a count, then that many RawPushData objects. Names that don't
        // parse are skipped, such as msgStatExt.dat, which PushMsgStatStore writes into the same
        // directory.
        File dir = PushUtils.getPushDir();
        if (dir != null) {
            File[] fileArr = dir.listFiles();
            if (fileArr != null) {
                for (File f : fileArr) {
                    if ("keys.dat".equals(f.getName())) {
                        continue;
                    }

                    int cacheType = parseFileId(f.getName());
                    if (cacheType == Integer.MIN_VALUE) {
                        continue;
                    }

                    ObjectInputStream ois = null;
                    try {
                        ois = new ObjectInputStream(new FileInputStream(f));
                        int magic = ois.readInt();
                        if (MAGIC != magic) {
                            LogUtils.d("PushCache", "check magic failed, delete");
                            FileUtils.closeQuietly(ois);
                            ois = null;
                            f.delete();
                            continue;
                        }

                        int size = ois.readInt();
                        // A zero or negative count leaves the type unloaded without deleting the
                        // file; saveCacheList never writes an empty list.
                        if (size <= 0) {
                            continue;
                        }

                        ArrayList<RawPushData> dataList = new ArrayList<RawPushData>(size);
                        for (int i = 0; i < size; i++) {
                            RawPushData data = (RawPushData) ois.readObject();
                            dataList.add(data);
                        }
                        cachedMessages.put(cacheType, dataList);
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                        LogUtils.d("PushCache", "crashed file, delete");
                        FileUtils.closeQuietly(ois);
                        ois = null;
                        f.delete();
                    } finally {
                        if (ois != null) {
                            FileUtils.closeQuietly(ois);
                        }
                    }
                }
            }
        }
    }

    /**
     * Creates and registers the list on first use, so later calls and handleCachedMessages share
     * the same instance.
     */
    private ArrayList<RawPushData> getOrCreateCacheList(int cacheType) {
        ArrayList<RawPushData> dataList = cachedMessages.get(cacheType);
        if (dataList == null) {
            dataList = new ArrayList<RawPushData>();
            cachedMessages.put(cacheType, dataList);
        }

        return dataList;
    }

    /**
     * Rewrites the type's file from scratch, since FileOutputStream truncates; an empty list
     * deletes the file instead, so a type with no messages has no file.
     */
    private void saveCacheList(int cacheType, ArrayList<RawPushData> dataList) {
        File file = getCacheFile(cacheType);

        if (!dataList.isEmpty()) {
            ObjectOutputStream oos = null;
            try {
                oos = new ObjectOutputStream(new FileOutputStream(file));

                oos.writeInt(MAGIC);
                oos.writeInt(dataList.size());
                for (RawPushData data : dataList) {
                    oos.writeObject(data);
                }

                oos.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (oos != null) {
                    FileUtils.closeQuietly(oos);
                }
            }
        } else {
            file.delete();
        }
    }

    /**
     * The in-memory entry goes right away, but the file is deleted later in a Runnable posted to
     * the main looper, so until that runs the file is still on disk.
     */
    public void removeCache(final int cacheType) {
        cachedMessages.remove(cacheType);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                File file = getCacheFile(cacheType);
                file.delete();
            }
        });
    }

    ////////////////////////////////////////////////////////////////

    File getCacheFile(int cacheType) {
        // The file name is the type in upper-case hex: type 10 gives A.dat and type 26 gives
        // 1A.dat.
        File dir = PushUtils.getPushDir();
        String fileName = formatFileName(cacheType);
        return new File(dir, fileName);
    }

    private File getKeysFile() {
        File dir = PushUtils.getPushDir();
        return new File(dir, "keys.dat");
    }

    ////////////////////////////////////////////////////////////////

    private static String formatFileName(int cacheType) {
        return String.format("%X.dat", cacheType);
    }

    /**
     * Reverses formatFileName by stripping .dat and parsing the rest as hex, so 1A.dat gives 26.
     * Integer.MIN_VALUE marks a name that doesn't end in .dat or isn't hex, such as keys.dat.
     */
    private static int parseFileId(String fileName) {
        int result = Integer.MIN_VALUE;
        if (fileName != null && fileName.endsWith(".dat")) {
            fileName = fileName.substring(0, fileName.length() - 4);
            try {
                result = Integer.parseInt(fileName, 16);
            } catch (NumberFormatException ignored) {
            }
        }

        return result;
    }

    /**
     * Written first in keys.dat and in every cache file; the loaders delete any file whose first
     * int differs.
     */
    private static final int MAGIC = 0xCDCAFE04;

}
