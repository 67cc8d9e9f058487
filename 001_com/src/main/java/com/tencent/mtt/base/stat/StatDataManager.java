/*
 * Keeps one live statistics record that addStatData, addContentPV and mergeStatData build up, plus
 * statDataList, a list of older records waiting for upload. Those older records are either read
 * back from up to five cache files or archived from the live record. Cache files are named by slot
 * 0–4, and a record maps to slot id % 5. saveCurrentStatData hands a copy of the live record to a
 * background writer, and loadStatDataFiles reads the slots back on a TaskRunner thread.
 * StatDataUploader reads the list and the live record, may archive the live one, and calls
 * removeStatDataFile once a record's upload succeeds.
 */
package com.tencent.mtt.base.stat;

import MTT.CommContentPV;
import MTT.STCommonAppInfo;

import android.text.TextUtils;

import com.taf.JceInputStream;
import com.tencent.common.task.TaskRunner;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.stat.interfaces.ExtraStatReporter;
import com.tencent.mtt.settings.BaseSettings;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 管理统计数据
 *
 */
class StatDataManager implements ExtraStatReporter {
    private final String TAG = "StatDataManager";
    private static StatDataManager instance = null;
    /**
     * Records waiting for upload, filled by loadStatDataFiles and archiveCurrentData and emptied
     * one record at a time by removeStatDataFile; StatDataUploader snapshots it before building
     * requests.
     */
    ArrayList<StatRecord> statDataList = null;
    /**
     * The live record that every add call writes into; it stays null until getCurrentStatData or
     * createCurrentStatData first runs.
     */
    private StatRecord currentStatData = null;
    /**
     * Set by every getCurrentStatData call, read-only callers included, and cleared only by
     * saveCurrentStatData, so saveIfChanged writes after any access since the last save.
     */
    private boolean dataChanged = false;
    private int saveCounter = 0;

    protected StatDataManager() {
        // The initial capacity of 5 matches the five cache-file slots that loadStatDataFiles
        // scans.
        statDataList = new ArrayList<StatRecord>(5);
    }

    protected static StatDataManager getInstance() {
        if (instance == null) {
            instance = new StatDataManager();
        }
        return instance;
    }

    /**
     * 获取统计文件
     */
    public static File getStatFile(int fileIndex) {
        // The index is put into the name as given, so getStatFile(3) is "wup_data_3.dat" in the
        // data directory; callers pass 0–4 or an id reduced with % 5.
        return new File(FileUtils.getDataDir(), "wup_data_"
                + fileIndex + ".dat");
    }

    /**
     * 判断当前是否还没有统计数据.
     *
     * @return 没有时返回true
     */
    public boolean hasNoCurrentData() {
        // Unlike getCurrentStatData, this neither creates a record nor sets dataChanged.
        return (null == currentStatData);
    }

    /**
     * 获取当前统计数据,如果没有则新创建一份
     */
    public StatRecord getCurrentStatData() {
        // Creates the record lazily, so callers never get null, but each call marks the data as
        // changed even when it only reads.
        if (null == currentStatData) {
            createCurrentStatData();
        }
        dataChanged = true;
        return currentStatData;
    }

    /**
     * 创建当前统计数据
     */
    public void createCurrentStatData() {
        // Replaces any existing live record without saving it; callers that need the old one must
        // archive or save it first, as archiveCurrentData does.
        currentStatData = new StatRecord();
        currentStatData.id = BaseSettings.getInstance().nextStatId();
        LogUtils.d(TAG, "mCurrentStatData.mId = " + currentStatData.id);
        // The creation time is kept with the record and written to and read from the cache file
        // together with its id.
        currentStatData.time = System.currentTimeMillis();
    }

    /**
     * 获取统计数据列表
     */
    public ArrayList<StatRecord> getStatDataList() {
        return statDataList;
    }

    /**
     * 保存当前统计数据
     */
    public void saveCurrentStatData() {
        LogUtils.d(TAG, "save");
        // With no live record there is nothing to persist, and dataChanged is left as it is.
        if (null == currentStatData) {
            LogUtils.d(TAG, "stat data empty, ignore");
        } else {
            // The flag is cleared before the write is queued, so changes made while the writer
            // runs mark the record dirty again.
            dataChanged = false;
            // The writer gets copy() and not the live record, which addStatData and addContentPV
            // keep changing on other calls.
            StatCacheWriter statWriter = new StatCacheWriter(currentStatData.copy());
            TaskRunner.getInstance().execute(statWriter);
        }
    }

    /**
     * 加载统计文件
     */
    public synchronized void loadStatDataFiles() {
        LogUtils.d(TAG, "load file");

        // The synchronized lock covers only queuing this task; the file reads and the
        // statDataList.add calls run later on a TaskRunner thread without it.
        TaskRunner.getInstance()
                .execute(new Runnable() {

                    @Override
                    public void run() {
                        ByteBuffer buffer = null;
                        STCommonAppInfo appInfo = null;
                        for (int i = 0; i < 5; i++) {

                            File queueCacheFile = getStatFile(i);
                            if (null == queueCacheFile || !queueCacheFile.exists()) {
                                LogUtils.d(TAG, "file " + i
                                        + " empty");
                                continue;
                            }
                            // Files are keyed by id % 5 (see removeStatDataFile), so the slot
                            // matching the live record's id is skipped; with current id 12, slot 2
                            // is not loaded. This call also creates a live record if none exists
                            // and sets dataChanged.
                            if (i == (getCurrentStatData().id % 5)) {
                                LogUtils.d(TAG, "file " + i
                                        + " has been uploaded 5 times, ignore");
                                continue;
                            }

                            DataInputStream dataInputStream = null;
                            try {
                                dataInputStream = new DataInputStream(
                                        new BufferedInputStream(FileUtils.openInputStream(queueCacheFile)));
                                StatRecord statData = new StatRecord();
                                statData.version = dataInputStream.readUTF();
                                // A file whose leading UTF string is not "000001" is deleted
                                // through removeStatDataFile(i); with i in 0–4, i % 5 is i, so the
                                // same slot is removed.
                                if (!"000001".equals(statData.version)) {
                                    LogUtils.d(TAG, "file " + i + " error statData.version is:" + statData.version);
                                    removeStatDataFile(i);
                                    continue;
                                }
                                statData.id = dataInputStream.readInt();
                                statData.time = dataInputStream.readLong();
                                // The layout after the version string is an int id, a long time,
                                // then sections that each start with a short count followed by
                                // entries, where every entry is a short byte length plus a JCE
                                // blob of that length.
                                short appInfoCount = dataInputStream.readShort();

                                for (int j = 0; j < appInfoCount; j++) {
                                    int dataSize = dataInputStream.readShort();
                                    buffer = FileUtils.read(dataInputStream, dataSize);
                                    JceInputStream jis = new JceInputStream(buffer);
                                    jis.setServerEncoding("UTF-8");
                                    appInfo = new STCommonAppInfo();
                                    appInfo.readFrom(jis);
                                    statData.appInfos.add(appInfo);
                                    FileUtils.getInstance().releaseByteBuffer(buffer);
                                }
                                // The content-PV and stat-data sections each sit in their own try,
                                // so a file that ends early or has a bad entry there still adds
                                // the record with whatever was read before the failure.
                                try {
                                    short contentPVCount = dataInputStream.readShort();
                                    for (int j = 0; j < contentPVCount; j++) {
                                        int dataSize = dataInputStream.readShort();
                                        buffer = FileUtils.read(dataInputStream, dataSize);
                                        JceInputStream jis = new JceInputStream(buffer);
                                        jis.setServerEncoding("UTF-8");
                                        CommContentPV pv = new CommContentPV();
                                        pv.readFrom(jis);
                                        // Content PVs are keyed with buildContentPVKey, the same
                                        // key addContentPV uses, so the loaded entries merge with
                                        // later additions in the same way.
                                        statData.contentPvs.put(buildContentPVKey(pv), pv);
                                        FileUtils.getInstance().releaseByteBuffer(buffer);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    short commStatDataCount = dataInputStream.readShort();
                                    for (int j = 0; j < commStatDataCount; j++) {
                                        int dataSize = dataInputStream.readShort();
                                        buffer = FileUtils.read(dataInputStream, dataSize);
                                        JceInputStream jis = new JceInputStream(buffer);
                                        jis.setServerEncoding("UTF-8");
                                        CommStatData data = new CommStatData();
                                        data.readFrom(jis);
                                        statData.statDatas.put(data.key, data);
                                        FileUtils.getInstance().releaseByteBuffer(buffer);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // The record is added only when the header and the app-info
                                // section were read without error; any failure before this line
                                // skips the file but does not delete it.
                                statDataList.add(statData);
                                LogUtils.d(TAG, "load file " + i + " OK");
                            } catch (Throwable ex) {
                                LogUtils.d(TAG, "load file " + i + " Exception");
                                ex.printStackTrace();
                            } finally {
                                if (null != dataInputStream) {
                                    try {
                                        dataInputStream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                });

    }

    /**
     * 删除统计文件
     */
    public synchronized void removeStatDataFile(int statId) {
        try {
            LogUtils.d(TAG, "remove file : " + statId);
            // Only the first record with a matching id is removed; the file for slot statId % 5 is
            // then deleted whether or not a record matched.
            Iterator<StatRecord> iterator = statDataList.iterator();
            while (iterator.hasNext()) {
                StatRecord statData = iterator.next();
                if (null != statData && statData.id == statId) {
                    iterator.remove();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        File queueCacheFile = getStatFile(statId % 5);
        if (null != queueCacheFile && queueCacheFile.exists()) {
            FileUtils.deleteQuietly(queueCacheFile);
        }
    }

    /**
     * 根据统计类型获取统计编码
     */
    protected String getStatCode(byte statType) {
        String stringKey = "";
        // Types 60–79 bypass the table; for example getStatCode((byte) 62) returns "000702".
        if (isCustomStatType(statType)) {
            stringKey = getCustomStatCode(statType);
            return stringKey;
        }
        // Several types share a code (0, 9 and 17; 22 and 27; 23 and 45), and any type not listed
        // returns the empty string.
        switch (statType) {
            case 0:
            case 9:
                stringKey = "030000";
                break;
            case 2:
                stringKey = "000300";
                break;
            case 3:
                stringKey = "000200";
                break;
            case 4:
                stringKey = "000600";
                break;
            case 5:
                stringKey = "000701";
                break;
            case 6:
                stringKey = "001203";
                break;
            case 7:
                stringKey = "000400";
                break;
            case 8:
                stringKey = "001402";
                break;
            case 12:
                stringKey = "020200";
                break;
            case 13:
                stringKey = "001901";
                break;
            case 14:
                stringKey = "001700";
                break;
            case 16:
                stringKey = "030011";
                break;
            case 17:
                stringKey = "030000";
                break;
            case 19:
                stringKey = "002000";
                break;
            case 21:
                stringKey = "001401";
                break;
            case 22:
            case 27:
                stringKey = "000900";
                break;
            case 23:
            case 45:
                stringKey = "000500";
                break;
            case 24:
                stringKey = "001404";
                break;
            case 26:
                stringKey = "001405";
                break;
            case 32:
                stringKey = "000901";
                break;
            case 35:
                stringKey = "001403";
                break;
            case 36:
                stringKey = "000902";
                break;
            case 37:
                stringKey = "002600";
                break;
            case 38:
                stringKey = "020100";
                break;
            case 41:
                stringKey = "030003";
                break;
            case 42:
                stringKey = "030004";
                break;
            case 46:
                stringKey = "000903";
                break;
            case 47:
                stringKey = "000201";
                break;
            case 49:
                stringKey = "030006";
                break;
            case 50:
                stringKey = "030007";
                break;
            case 51:
                stringKey = "030008";
                break;
            case 52:
                stringKey = "030009";
                break;
            case 53:
                stringKey = "030010";
                break;
            case 54:
                stringKey = "030012";
                break;
            case 55:
                stringKey = "030021";
                break;
            case 56:
                stringKey = "030022";
                break;
            case 57:
                stringKey = "030023";
                break;
            case 80:
                stringKey = "020300";
                break;
            case 91:
                stringKey = "030014";
                break;
            case 92:
                stringKey = "030015";
                break;
            case 93:
                stringKey = "030019";
                break;
            case 94:
                stringKey = "030016";
                break;
            case 95:
                stringKey = "030017";
                break;
            case 96:
                stringKey = "030018";
                break;
            case 111:
                stringKey = "010103";
                break;
            case 121:
                stringKey = "030001";
                break;
            case 122:
                stringKey = "030002";
                break;
            case 123:
                stringKey = "030005";
                break;
        }

        return stringKey;
    }

    /**
     * 自定义统计类型的编码为"0007"加两位序号
     */
    private String getCustomStatCode(int customStatType) {
        // The custom index is the type minus 60, padded to two digits: 65 gives "000705", and 79
        // gives "000719". Through getStatCode the index is always in 0–19, so the "000700"
        // fallback is reached only by a direct call with a value below 60.
        int currentIndex = customStatType - 60;
        if (currentIndex >= 0) {
            String strIndex = String.format("%02d", currentIndex);
            return ("0007" + strIndex);
        }
        return "000700";
    }

    @Override
    public void saveIfChanged(boolean increase) {
        if (!dataChanged) {
            LogUtils.d(TAG, "current stat data has not been changed " + "since last save , ignore");
        } else {
            LogUtils.d(TAG, "indeed, need save current stat data");
            // saveCounter is reset to zero when a save actually happens.
            saveCounter = 0;
            saveCurrentStatData();
        }
    }

    /**
     * 增加统计数据
     */
    @Override
    public void addStatData(CommStatData data) {
        if (null != data) {

            LogUtils.d(TAG, data.toString());

            // Type 1 replaces any entry under data.key, type 0 adds counts under data.statKey, and
            // any other type is turned into an app info and appended without deduplication.
            if (data.type == 1) {
                getCurrentStatData().statDatas.put(data.key, data);
            } else if (data.type == 0) {
                mergeStatData(data);
            } else {
                getCurrentStatData().appInfos.add(data.toAppInfo());
            }
        }
    }

    /**
     * 合并数据
     *
     * @param data 数据
     */
    private void mergeStatData(CommStatData data) {
        if (null == data || TextUtils.isEmpty(data.statKey)) {
            return;
        }

        // The first instance stored under a statKey is kept itself, so later merges change that
        // caller's object; for example counts of 3 and then 2 leave the stored entry at 5.
        CommStatData preData = getCurrentStatData().statDatas.get(data.statKey);
        if (null != preData) {
            preData.count += data.count;
        } else {
            getCurrentStatData().statDatas.put(data.statKey, data);
        }
    }

    /**
     * 增加ContentPV
     */
    @Override
    public void addContentPV(CommContentPV pv) {
        if (null != pv) {
            String key = buildContentPVKey(pv);
            CommContentPV prePV = getCurrentStatData().contentPvs.get(key);
            if (null == prePV) {
                getCurrentStatData().contentPvs.put(key, pv);
            } else {
                // updateType 0 adds and 1 overwrites: with a stored count of 3 and an incoming
                // count of 2, the result is 5 or 2. Any other updateType leaves the stored PV as
                // it is.
                if (pv.updateType == 0) {
                    prePV.count += pv.count;
                } else if (pv.updateType == 1) {
                    prePV.count = pv.count;
                }
            }
        }
    }

    /**
     * 建立ContentPV的Key
     */
    String buildContentPVKey(CommContentPV pv) {
        // Joins the six fields with underscores, so values 1, 2, 3, 4, 5 and "x" give
        // "1_2_3_4_5_x"; PVs that differ in any field are counted apart.
        return "" + pv.businessId + "_" + pv.moduleId + "_" + pv.pageId + "_" + pv.contentId + "_"
                + pv.actionId + "_" + pv.extra;
    }

    /**
     * 上传数据
     */
    @Override
    public void uploadStatData() {
        // Uploads with isExit false and asks the uploader to archive the live record after copying
        // it.
        StatDataUploader.getInstance().upload(false, true);
    }

    /**
     * 归档当前的统计数据, 等待上传
     */
    public void archiveCurrentData() {
        // Moves the live object itself into the pending list and starts a new record with the next
        // id, so later adds go to the new record and no longer to the archived one.
        statDataList.add(currentStatData);
        createCurrentStatData();
    }


    public static boolean isCustomStatType(byte statType) {
        // The range 60–79 inclusive is what getCustomStatCode maps to the codes "000700" to
        // "000719".
        if (statType >= 60
                && statType <= 79) {
            return true;
        }
        return false;
    }
}
