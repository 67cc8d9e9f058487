/*
 * Remembers a statistic type and message type for each push message, keyed by app id and message
 * id, and persists them to msgStatExt.dat in the push directory. The constructor loads the file
 * and drops records older than ten days. Each addRecord replaces any record for the same pair and
 * rewrites the whole file, while getRecord reads from memory only.
 */
package com.tencent.mtt.browser.push.service;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.browser.push.ui.PushUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.util.HashMap;

public class PushMsgStatStore {
    private static PushMsgStatStore instance;

    /**
     * One stored entry. timestamp is the creation time unless it is passed in, and loadRecords
     * uses it to age records out.
     */
    class MsgStatRecord {
        public int appId = -1;
        public int msgId = -1;
        public String statisticType = "";
        public int msgType = 0;
        public long timestamp;

        public MsgStatRecord(int appId, int msgId, String statisticType, int msgType) {
            this.appId = appId;
            this.msgId = msgId;
            this.statisticType = statisticType;
            this.msgType = msgType;
            this.timestamp = System.currentTimeMillis();
        }

        public MsgStatRecord(int appId, int msgId, String statisticType, int msgType, long time) {
            this.appId = appId;
            this.msgId = msgId;
            this.statisticType = statisticType;
            this.msgType = msgType;
            this.timestamp = time;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("mAppId:");
            sb.append(appId);
            sb.append(" mMsgId:");
            sb.append(msgId);
            sb.append(" mMsgType:");
            sb.append(msgType);
            sb.append(" mMsgStatstcType:");
            sb.append(statisticType);
            return sb.toString();
        }
    }

    /**
     * Keys are appId + "_" + msgId, so appId 3 with msgId 17 gives "3_17" and there is one record
     * per pair.
     */
    private HashMap<String, MsgStatRecord> statRecords = null;

    public static PushMsgStatStore getInstance() {
        if (instance == null) {
            instance = new PushMsgStatStore();
        }

        return instance;
    }

    public PushMsgStatStore() {
        statRecords = new HashMap<String, MsgStatRecord>();
        loadRecords();
    }

    /**
     * File layout: a UTF version string, a short count, then for each record appId, msgId and
     * msgType as ints, statisticType as UTF and timestamp as a long. loadRecords reads the fields
     * back in the same order. Exceptions and out-of-memory errors are swallowed, so a failed save
     * leaves the map unchanged.
     */
    private void saveRecords() {
        DataOutputStream dos = null;

        try {
            if (statRecords != null) {
                File file = new File(PushUtils.getPushDir(), "msgStatExt.dat");
                if (file != null) {
                    if (!file.exists()) {
                        file.createNewFile();
                    }

                    dos = new DataOutputStream(FileUtils.openOutputStream(file));
                    dos.writeUTF("12");//写入文件版本
                    dos.writeShort(statRecords.size());
                    for (MsgStatRecord v : statRecords.values()) {
                        dos.writeInt(v.appId);
                        dos.writeInt(v.msgId);
                        dos.writeInt(v.msgType);
                        dos.writeUTF(v.statisticType);
                        dos.writeLong(v.timestamp);
                    }

                    LogUtils.d("PushMsgStatInfos", "savePushRecordMsgs records size: " + statRecords.size());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (OutOfMemoryError err) {
        } finally {
            if (dos != null) {
                FileUtils.closeQuietly(dos);
            }
        }
    }

    /**
     * A failure anywhere while reading deletes the file; records read before it stay in the map
     * and the rest are lost.
     */
    private synchronized void loadRecords() {
        DataInputStream dis = null;
        short size = 0;
        if (statRecords == null) {
            statRecords = new HashMap<String, MsgStatRecord>();
        }

        File file = new File(PushUtils.getPushDir(), "msgStatExt.dat");

        try {
            if (file != null && file.exists()) {
                dis = new DataInputStream(FileUtils.openInputStream(file));
                String version = dis.readUTF(); //读取文件版本

                if (!StringUtils.isEmpty(version) || "12".equals(version)) {
                    size = dis.readShort();
                    for (int i = 0; i < size; ++i) {
                        final int appId = dis.readInt();
                        final int msgId = dis.readInt();
                        final int msgType = dis.readInt();
                        final String statisticType = dis.readUTF();
                        final long time = dis.readLong();
                        // 1000*60*60*24*10 is 864,000,000 ms, which fits in an int before it is
                        // widened to long.
                        final long MAX_TIME = 1000 * 60 * 60 * 24 * 10; // 10 天的时间差

                        // Old records are skipped rather than loaded, so the next saveRecords
                        // leaves them out of the file as well.
                        if ((System.currentTimeMillis() - time) > MAX_TIME) {

                            LogUtils.d("PushMsgStatInfos", "abunden PushMsgStatInfo more than 10 day : " + appId + " msgID:"
                                    + msgId);

                        } else {

                            MsgStatRecord msg = new MsgStatRecord(appId, msgId, statisticType, msgType, time);

                            statRecords.put(appId + "_" + msgId, msg);

                        }
                    }

                } else {
                    return;
                }
            }
        } catch (Throwable e) {
            try {
                file.delete();
                e.printStackTrace();
            } finally {
                if (dis != null) {
                    FileUtils.closeQuietly(dis);
                }
            }
        } finally {
            if (dis != null) {
                FileUtils.closeQuietly(dis);
            }
        }
        LogUtils.d("PushMsgStatInfos", "loadPushRecordMsgs  size = " + statRecords.size());

    }

    /**
     * A record for the same app and message is overwritten with a fresh timestamp, which restarts
     * its ten-day age.
     */
    public synchronized void addRecord(int appId, int msgId, String statisticType, int msgType) {
        LogUtils.d("PushMsgStatInfos", "addPushMsgRecord:current size: " + statRecords.size());
        MsgStatRecord msg = new MsgStatRecord(appId, msgId, statisticType, msgType);

        statRecords.put(appId + "_" + msgId, msg);
        saveRecords();
    }

    /**
     * Returns null when the pair has no record, including records dropped at load for being older
     * than ten days.
     */
    public synchronized MsgStatRecord getRecord(int appId, int msgId) {
        return statRecords.get(appId + "_" + msgId);
    }
}
