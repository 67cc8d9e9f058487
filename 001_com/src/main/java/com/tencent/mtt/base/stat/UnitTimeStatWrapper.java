/*
 * Measures how long each unit of the app is in use and reports each finished span to Beacon as
 * "MTT_STAT_UNIT_TIME_NEW" events. Records are keyed by unit plus "_" plus entry type, and each
 * can hold a path of scenes. startUnit and startScene open records, and stopUnit or an app finish
 * closes them. A closed record is checked with isValid and split into one event per scene. The map
 * of open records is guarded by mapLock and the paused list by pauseLock. Login type, login time
 * and entry type are copied into each record when it starts. Starting "videoplayer" uploads and
 * parks all other open units, and stopping it restarts them. The public on* callbacks run on
 * StatExecutor.
 */
package com.tencent.mtt.base.stat;

import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.stat.executor.StatExecutor;
import com.tencent.mtt.base.stat.interfaces.StatEventSink;
import com.tencent.mtt.external.beacon.BeaconUploader;
import com.tencent.mtt.external.tencentsim.facade.ITencentSimService;
import com.tencent.mtt.qbcontext.core.QBContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class UnitTimeStatWrapper implements StatEventSink {
    /**
     * Format is type&channel&clientVer. setLoginType overwrites this value, and moving to the
     * background restores the default.
     */
    private String loginType = "0&qb&0";
    /**
     * Empty until setLoginTime runs. When both this and a record's own copy are empty, the record
     * falls back to the current time at upload.
     */
    private String loginTime = "";
    /**
     * Last value from setEntryType. It is used only for the "wifi" unit, replacing whatever entry
     * type the caller passed.
     */
    private String entryType = "";
    /**
     * Open records keyed by unit plus "_" plus entry type. Created lazily and read or changed
     * under mapLock, except in pauseTimeUnits.
     */
    private HashMap<String, UnitTimeRecord> unitTimes;
    private Object mapLock = new Object();
    private Object pauseLock = new Object();
    /**
     * Records flushed when video started, kept under pauseLock as templates for restarting once
     * video stops.
     */
    private List<UnitTimeRecord> pausedUnits = new ArrayList<>();

    public UnitTimeStatWrapper() {
    }

    /**
     * One usage span, timed twice. Wall-clock times go into the reported start and end values, and
     * elapsedRealtime is used to check the span and to place scenes.
     */
    public static class UnitTimeRecord {
        public String unit = "";
        public String entryType = "";
        public String loginType = "";
        public String loginTime = "";
        public HashMap<String, String> extras = null;
        /**
         * A value of -1 means the time is not set yet, and isValid rejects any record with a time
         * that is not positive.
         */
        private long startTime = -1;
        private long endTime = -1;

        private long startElapsed = -1;
        private long endElapsed = -1;

        private Object lock = new Object();
        private List<ScenePoint> scenePath = new ArrayList<>();

        public static String joinKey(String unit, String entryType) {
            return unit + "_" + entryType;
        }

        /**
         * Only a scene that differs from the last one is added, so A, A, B is stored as A, B,
         * while A, B, A keeps all three. Each entry is stamped with elapsedRealtime.
         */
        public void addScene(String scene) {
            synchronized (lock) {
                boolean shouldAppend = true;
                if (!scenePath.isEmpty()) {
                    ScenePoint last = scenePath.get(scenePath.size() - 1);
                    if (last != null) {
                        shouldAppend = !StringUtils.isStringEqual(scene, last.getScene());
                    }
                }
                LogUtils.d("UnitTimeStatWrapper", "addUnitScenePath: scene = " + scene + ", shouldAppend = " + shouldAppend);
                if (shouldAppend) {
                    ScenePoint p = new ScenePoint(scene, SystemClock.elapsedRealtime());
                    scenePath.add(p);
                }
            }
        }

        /**
         * Returns the last scene recorded, or null when there are none. resumeTimeUnits uses this
         * to pick between startUnit and startScene.
         */
        public String getCurrentScene() {
            ScenePoint scene;
            synchronized (lock) {
                if (scenePath == null || scenePath.isEmpty()) {
                    scene = null;
                } else {
                    scene = scenePath.get(scenePath.size() - 1);
                }
            }
            return scene == null ? null : scene.scene;
        }

        public void markStart() {
            startTime = System.currentTimeMillis();
            startElapsed = SystemClock.elapsedRealtime();
        }

        public void markEnd() {
            endTime = System.currentTimeMillis();
            endElapsed = SystemClock.elapsedRealtime();
        }

        public String getKey() {
            return unit + "_" + entryType;
        }

        private boolean isTencentSimActive() {
            ITencentSimService service = QBContext.getInstance().getService(ITencentSimService.class);
            if (service != null) {
                return service.isSimAvailable();
            }
            return false;
        }

        /**
         * Example: wall span 10,000 ms and elapsed span 9,800 ms give a difference of 200 and 10 s
         * of use, so the record is valid. A wall span of 120,000 ms against 5,000 ms elapsed means
         * the clock jumped, so the record is rejected. A 400 ms span is rejected as too short.
         */
        public boolean isValid() {
            if (TextUtils.isEmpty(unit) || startTime <= 0 || endTime <= 0 || startElapsed <= 0 || endElapsed <= 0) return false;

            long elapsed = endTime - startTime;
            long elapsedRT = endElapsed - startElapsed;
            if (elapsed <= 0 || elapsedRT <= 0) return false;

            //wall time与running time的差值必须小于60s
            long wallAndRunningDiff = 60 * 1000;
            if (Math.abs(elapsed - elapsedRT) >= wallAndRunningDiff) {
                return false;
            }

            float t = (float) elapsed / 1000;
            //只记录使用时长不小于500ms的记录
            return t >= 0.5f;
        }

        /**
         * use_time is rounded to whole seconds, so 2,600 ms gives 3. Extras are added last, so an
         * extra with a key such as "scene" replaces the built value.
         */
        private HashMap<String, String> buildRecord(String scene, long start, long end) {
            HashMap<String, String> map = new HashMap<>();
            map.put("login_type", loginType);
            map.put("login_time", loginTime);
            map.put("entry_type", entryType);
            map.put("unit", StatUtils.normalizeFileName(unit));
            map.put("scene", scene);
            map.put("start_time", Long.toString(start));
            map.put("end_time", Long.toString(end));
            long t = Math.round((float) (end - start) / (float) 1000);
            map.put("use_time", Long.toString(t));
            map.put("wk", isTencentSimActive() ? "1" : "0");

            if (extras != null && !extras.isEmpty()) {
                map.putAll(extras);
            }
            return map;
        }

        /**
         * The loginTime argument is used only when this record's own copy is empty. The scene list
         * is copied under the lock, and the times are worked out outside it.
         */
        public List<HashMap<String, String>> buildUploadRecords(String loginTime) {
            List<HashMap<String, String>> maps = new ArrayList<>();
            if (TextUtils.isEmpty(this.loginTime)) {
                this.loginTime = new String(TextUtils.isEmpty(loginTime) ? "" + System.currentTimeMillis() : loginTime);
            }
            List<ScenePoint> scenes = new ArrayList<>();
            synchronized (lock) {
                if (scenePath == null || scenePath.isEmpty()) {
                    // With no scenes, a single record with an empty scene covers the whole span.
                    maps.add(buildRecord("", startTime, endTime));
                } else {
                    scenes.addAll(scenePath);
                }
            }

            if (!scenes.isEmpty()) {
                ScenePoint curr, next;
                for (int i = 0, j = 1; i < scenes.size(); i++, j++) {
                    curr = scenes.get(i);
                    next = j >= scenes.size() ? null : scenes.get(j);
                    // Each scene's elapsedRealtime offset from the start is added to the wall
                    // start time. Example: startTime 1,000,000, startElapsed 50,000, scene A at
                    // 50,000, scene B at 53,000, endTime 1,010,000. A runs from 1,000,000 to
                    // 1,003,000 and B from 1,003,000 to 1,010,000.
                    long start = startTime + curr.getTimestamp() - startElapsed;
                    long end;
                    if (i == scenes.size() - 1) {
                        end = endTime;
                    } else {
                        end = startTime + next.getTimestamp() - startElapsed;
                    }

                    String scene = curr.getScene();
                    // Integer division, so any scene segment shorter than 1,000 ms gives 0 and is
                    // left out.
                    long durr = (end - start) / 1000;
                    if (start > 0 && end > 0 && durr > 0) {
                        maps.add(buildRecord(scene, start, end));
                    }
                }
            }

            return maps;
        }

        @Override
        public String toString() {
            return "unit=" + unit + ", scene=" + scenePath.toString() + ", entry_type=" + entryType + ", start=" + startTime + ", end=" + endTime;
        }
    }

    private static class ScenePoint {
        String scene = "";
        Long timestamp = -1L;

        public ScenePoint(String scene, long timestamp) {
            this.scene = scene;
            this.timestamp = timestamp;
        }

        public String getScene() {
            return TextUtils.isEmpty(scene) ? "" : scene;
        }

        public long getTimestamp() {
            return timestamp;
        }
    }


    /**
     * Opens a record with a copy of the extras. The current login strings are copied in, so later
     * changes to them do not alter a running record.
     */
    void startUnit(String unit, String entryType, HashMap<String, String> extra){
        LogUtils.d("UnitTimeStatWrapper", "onUnitTimeStart: unit=" + unit +
                ", entry=" + entryType + ", extras = " + extra);

        // An empty unit or "file_music" is never tracked.
        if (TextUtils.isEmpty(unit) || "file_music".equals(unit)) return;

        if (StringUtils.isStringEqual(unit, "wifi")) {
            entryType = this.entryType;
        }

        UnitTimeRecord record = new UnitTimeRecord();
        record.unit = unit;
        record.entryType = entryType;
        if(extra != null) {
        	try{
        	   record.extras = new HashMap<String, String>(extra);
        	}catch(Exception e){
        		e.printStackTrace();
        	}
        }
        record.loginType = new String(this.loginType);
        record.loginTime = new String(this.loginTime);
        record.markStart();

        synchronized (mapLock) {
            if (unitTimes == null) {
                unitTimes = new HashMap<>();
            }
            // When the key is already open, the new record is dropped and the earlier start time
            // stays. For "videoplayer", the other units are paused before the put, so the video
            // record is not among those flushed.
            if (!containsUnit(record)) {
                pauseOnVideo(record.unit);
                unitTimes.put(record.getKey(), record);
            } else {
                LogUtils.d("UnitTimeStatWrapper", "onUnitTimeStart: equals current, ignore");
            }
        }
    }

    private boolean containsUnit(UnitTimeRecord record) {
        if (unitTimes == null) {
            return false;
        }
        return unitTimes.containsKey(record.getKey());
    }

    /**
     * Adds a scene to the open record for this key. When no record is open, one is created first
     * without extras, starting now.
     */
    void startScene(String unit, String entryType, String scene) {
        if (scene == null) {
            return;
        }
        LogUtils.d("UnitTimeStatWrapper", "onUnitTimeStart: unit=" + unit +
                ", entry=" + entryType + ", scene=" + scene);

        String key = UnitTimeRecord.joinKey(unit, entryType);
        UnitTimeRecord record = null;
        synchronized (mapLock) {
            if (unitTimes != null) {
                record = unitTimes.get(key);
            } else {
                unitTimes = new HashMap<>();
            }
            if (record == null) {
                record = new UnitTimeRecord();
                record.unit = unit;
                record.entryType = entryType;
                record.loginType = new String(this.loginType);
                record.loginTime = new String(this.loginTime);
                record.markStart();

                unitTimes.put(record.getKey(), record);
            }
        }

        // addScene takes the record's own lock, so it runs after mapLock is released.
        if (record != null) {
            record.addScene(scene);
        }
    }

    /**
     * Closes and uploads the record for this key. A stop with no matching open record uploads
     * nothing.
     */
    void stopUnit(String unit, String entryType) {
        LogUtils.d("UnitTimeStatWrapper", "onUnitTimeStop: unit=" + unit + ", entry = " + entryType);

        if (TextUtils.isEmpty(unit)) return;

        if (StringUtils.isStringEqual(unit, "wifi")) {
            entryType = this.entryType;
        }

        String key = UnitTimeRecord.joinKey(unit, entryType);
        UnitTimeRecord record;
        synchronized (mapLock) {
            if (unitTimes == null) {
                return;
            }
            record = unitTimes.remove(key);
        }

        // Paused copies with the same key are removed too, so a unit stopped during video is not
        // restarted by resumeTimeUnits. The loop runs backwards so removals do not shift entries
        // not yet visited.
        synchronized (pauseLock) {
            for (int i = pausedUnits.size() - 1; i >= 0; i--) {
                UnitTimeRecord paused = pausedUnits.get(i);
                if (paused != null && key.equals(paused.getKey())) {
                    pausedUnits.remove(i);
                }
            }
        }

        // Stopping "videoplayer" restarts the paused units, and then the video record itself is
        // uploaded.
        if (record != null) {
            resumeOnVideo(record.unit);
            uploadUnitTime(record);
        }
    }

    private void resumeOnVideo(String unit) {
        if ("videoplayer".equals(unit)) {
            resumeTimeUnits();
        }
    }

    private void pauseOnVideo(String unit) {
        if ("videoplayer".equals(unit)) {
            pauseTimeUnits();
        }
    }

    /**
     * The end time is set here, so a record's span always ends at upload time. Each scene map
     * becomes one Beacon event, and an invalid record sends nothing.
     */
    private void uploadUnitTime(UnitTimeRecord record) {
        if (record != null) {
            record.markEnd();
            if (record.isValid()) {
                List<HashMap<String, String>> maps = record.buildUploadRecords(loginTime);
                for (HashMap<String, String> map : maps) {
                    LogUtils.d("UnitTimeStatWrapper", "UPLOAD DATA TO BEACON: " + map.toString());
                    BeaconUploader.getInstance().reportEvent("MTT_STAT_UNIT_TIME_NEW", map);
                }
            } else {
                LogUtils.d("UnitTimeStatWrapper", "unit time not valid");
            }
        }
    }

    /**
     * Example: type 2, channel "abc", version 5 gives "2&abc&5". A negative type or version
     * becomes 0, and an empty channel becomes "qb". The channel "com.tencent.mtt" leaves the
     * current value unchanged.
     */
    @Override
    public void setLoginType(int type, String sChannel, int clientVer) {
        if (type < 0){
            type = 0;
        }
        if (TextUtils.isEmpty(sChannel)) {
            sChannel = "qb";
        } else if (StringUtils.isStringEqual(sChannel, "com.tencent.mtt")) {
            return;
        }
        if (clientVer < 0){
            clientVer = 0;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(type).append("&");
        builder.append(sChannel).append("&");
        builder.append(clientVer);

        loginType = builder.toString();
        LogUtils.d("UnitTimeStatWrapper", "onGetLoginType: " + loginType);
    }

    @Override
    public void setLoginTime(long loginTime) {
        this.loginTime = "" + loginTime;
        LogUtils.d("UnitTimeStatWrapper", "setLoginTime: " + loginTime);
    }

    @Override
    public void setEntryType(int type) {
        entryType = "" + type;
        LogUtils.d("UnitTimeStatWrapper", "onStatEntry: " + entryType);
    }

    /**
     * Finishing the app uploads every open record, and going to the background only resets the
     * login type.
     */
    @Override
    public void onAppStateChanged(BeaconUploader.AppState state) {
        LogUtils.d("UnitTimeStatWrapper", "onApplicationState: " + state);
        if (state == BeaconUploader.AppState.finish) {
            uploadAllUnitTimes();
        } else if (state == BeaconUploader.AppState.background) {
            loginType = "0&qb&0";
        }
    }

    private void uploadAllUnitTimes() {
        List<UnitTimeRecord> leftUnits = new ArrayList<>();
        // The map is copied and cleared under the lock, so each record is uploaded once. A later
        // stopUnit for the same key then finds nothing to upload.
        synchronized (mapLock) {
            if (unitTimes == null || unitTimes.isEmpty()) {
                LogUtils.d("UnitTimeStatWrapper", "uploadAllUnitTimes: map is empty, ignore");
                return;
            }
            leftUnits.addAll(unitTimes.values());
            unitTimes.clear();
        }

        LogUtils.d("UnitTimeStatWrapper", "uploadAllUnitTimes: there are " + leftUnits.size() + " items left");

        for (UnitTimeRecord item : leftUnits) {
            LogUtils.d("UnitTimeStatWrapper", "uploadAllUnitTimes: upload target [ " + item.toString() + "]");
            uploadUnitTime(item);
        }
    }

    /**
     * Ends and uploads all open units, then keeps the same records in pausedUnits to restart
     * later. When nothing is open, pausedUnits is left unchanged.
     */
    public void pauseTimeUnits() {
        LogUtils.d("UnitTimeStatWrapper", "pauseTimeUnits: begins");
        List<UnitTimeRecord> items = new ArrayList<>();
        if (unitTimes == null || unitTimes.isEmpty()) {
            LogUtils.d("UnitTimeStatWrapper", "pauseTimeUnits: map is empty, ignore");
            return;
        }
        // The snapshot is taken before uploadAllUnitTimes clears the map, which is the only reason
        // the records are still available to park.
        items.addAll(unitTimes.values());
        if (!items.isEmpty()) {
            uploadAllUnitTimes();
        }
        synchronized (pauseLock) {
            pausedUnits.clear();
            pausedUnits.addAll(items);
        }
    }

    /**
     * Each paused unit other than "videoplayer" starts again as a new record with a fresh start
     * time. A unit with a scene restarts with only its last scene and without extras. A unit
     * without a scene restarts with its original extras. The list is emptied afterwards.
     */
    public void resumeTimeUnits() {
        LogUtils.d("UnitTimeStatWrapper", "resumeTimeUnits: begins");
        synchronized (pauseLock) {
            if (!pausedUnits.isEmpty()) {
                for (UnitTimeRecord record : pausedUnits) {
                    if (record == null) continue;
                    String scene = record.getCurrentScene();
                    String unit = record.unit;
                    String entryType = record.entryType;
                    if (!TextUtils.isEmpty(unit) && !"videoplayer".equals(unit)) {
                        if (TextUtils.isEmpty(scene)) {
                            startUnit(unit, entryType, record.extras);
                        } else {
                            startScene(unit, entryType, scene);
                        }
                    }
                }
                pausedUnits.clear();
            }
        }
    }

    /**
     * The byte entry type is turned into a stat-code key with StatUtils.toEntryKey inside the
     * task, so the lookups run on StatExecutor together with the start, stop or scene work.
     */
    @Override
    public void onUnitStart(final String unit, final byte entryType, final String scene) {
        StatExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                startScene(unit, StatUtils.toEntryKey(entryType), scene);
            }
        });
    }

    @Override
    public void onUnitStop(final String unit, final byte entryType) {
        StatExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                stopUnit(unit, StatUtils.toEntryKey(entryType));
            }
        });
    }

    @Override
    public void onUnitStartWithExtras(final String unit, final byte entryType, final HashMap<String, String> extra) {
        StatExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                startUnit(unit, StatUtils.toEntryKey(entryType), extra);
            }
        });
    }
}
