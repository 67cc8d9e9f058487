/*
 * Records ordered chains of numbered actions per business and event, stores each chain in shared
 * preferences, and reports a finished chain as one stat event. Callers post messages through
 * sendStat, sendEvent and sendBussiness to a handler. In the main browser process, handleMessage
 * turns each message into a recordStat, saveRestartEvent or uploadRestartEventsInternal call; any
 * other process copies the message bundle into ContentValues and inserts it into
 * OperationDataContentProvider. recordStat keeps an in-memory PathRecord per business and event,
 * backed by a "key_pref_<business>_<event>" preference, and appends, truncates or rolls back its
 * actions by action type; on a terminal type it hands the record to uploadPath and drops both
 * copies. A JSON object under "key_restart_tag" lists, per business, events to force-report later,
 * and trimCache evicts idle records from memory and stale ones from storage.
 */
package com.tencent.mtt.operation.stat;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.ThreadUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.settings.PublicSettingManager2;
import com.tencent.mtt.multiproc.QBSharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the callback of its own handler, so each posted stat runs on the short-task looper, one
 * at a time. Synchronized methods guard the shared path and restart-tag state for the static entry
 * points that call in directly.
 */
public class OperationStatManager implements Handler.Callback {

    /**
     * Created eagerly in the static block; every static entry point goes through it.
     */
    private static OperationStatManager sInstance;
    /**
     * When true, ordering violations found in recordStat are thrown; the static block sets it
     * false, so by default the exception is built and then discarded.
     */
    private static boolean sThrowOnError;
    /**
     * Time of the last in-memory sweep in trimCache. It stays -1 until the first call sets it to
     * now, so the first sweep can only happen more than 30 seconds later.
     */
    private long lastTrimTime;
    /**
     * Lazily parsed copy of the "key_restart_tag" preference: a JSON object mapping the business
     * number, as a string, to an array of event names. Each writer stores the whole object back
     * after changing it.
     */
    private JSONObject restartTagJson;
    private OperationStatManager() {
        this.lastTrimTime = -1;
        this.restartTagJson = null;
        this.pathRecords = new HashMap();
        this.handler = null;
        this.prefs = null;
        this.isMainProcess = false;
        this.contentValues = new ContentValues();
        this.resolver = null;
        this.statUri = null;
        // Decided once at construction: either messages are handled locally or they are forwarded
        // to the main process.
        this.isMainProcess = ThreadUtils.isQQBrowserProcess(ContextHolder.getAppContext());
        // The handler runs handleMessage on a shared looper, so posted stats are processed one at
        // a time, off the caller's thread.
        this.handler = new Handler(BrowserExecutorSupplier.getLooperForRunShortTime(), ((Handler.Callback) this));
        // One preference file holds both the per-path records and the restart tag list.
        this.prefs = QBSharedPreferences.getSharedPreferences(ContextHolder.getAppContext(), "operation_stat_cache", 4);
    }

    static {
        OperationStatManager.sInstance = null;
        OperationStatManager.sThrowOnError = false;
        // The constructor reads ContextHolder.getAppContext(), so that context is read when this
        // class loads.
        OperationStatManager.sInstance = new OperationStatManager();
    }

    static OperationStatManager getInstance() {
        return sInstance;
    }

    /**
     * Maps business number to event name to the in-memory path. recordStat fills entries; upload
     * and the 30-second idle sweep remove them, and they are reloaded from preferences on demand.
     */
    HashMap<Integer, HashMap<String, PathRecord>> pathRecords;
    Handler handler;
    SharedPreferences prefs;
    boolean isMainProcess;
    /**
     * Reused buffer for forwarding in a sub-process; it is cleared before each message, and only
     * the handler's looper thread touches it.
     */
    ContentValues contentValues;
    /**
     * Created lazily on the first forwarded message and kept afterwards, like statUri.
     */
    ContentResolver resolver;
    Uri statUri;

    /**
     * Picks the message kind by action type: types 2 to 5 are results (what 2), all others are
     * path steps (what 1), and handleMainProcessMessage passes that kind on as recordStat's type
     * argument. The parameter order here puts step before action, unlike dispatchStat. The Integer
     * arguments are unboxed, so a null throws on the caller's thread.
     */
    public static void sendStat(Integer bussiness, String event, Integer step, Integer action, Integer actionType) {
        LogUtils.d("OperationStat", "statPath[" + bussiness + "][" + event + "][" + action + "][" + actionType + "]");
        switch(actionType.intValue()) {
            case 2:
            case 3:
            case 4:
            case 5: {
                Message message = OperationStatManager.sInstance.handler.obtainMessage(2);
                Bundle data = message.getData();
                data.putInt("key_bussiness", ((int)bussiness));
                data.putString("key_event", event);
                data.putInt("key_action", ((int)action));
                data.putInt("key_action_type", ((int)actionType));
                data.putInt("key_step", ((int)step));
                message.sendToTarget();
                break;
            }
            default: {
                Message message = OperationStatManager.sInstance.handler.obtainMessage(1);
                Bundle data = message.getData();
                data.putInt("key_bussiness", ((int)bussiness));
                data.putString("key_event", event);
                data.putInt("key_action", ((int)action));
                data.putInt("key_action_type", ((int)actionType));
                data.putInt("key_step", ((int)step));
                message.sendToTarget();
                break;
            }
        }
    }

    /**
     * Same routing as sendStat, but it calls recordStat directly on the caller's thread instead of
     * posting, and its parameters put step last. Example: actionType 4 gives type 2, and
     * actionType 1 gives type 1.
     */
    static void dispatchStat(Integer bussiness, String event, Integer action, Integer actionType, Integer step) {
        OperationStatManager.sInstance.recordStat(bussiness.intValue(), event, action.intValue(), actionType.intValue(), step.intValue(), (actionType.intValue() == 2 || (actionType.intValue() == 3) || (actionType.intValue() == 4) || actionType.intValue() == 5) ? 2 : 1);
    }

    /**
     * Direct counterpart of sendEvent: it skips the handler and the process check and writes the
     * restart list right away.
     */
    static void addRestartEvent(Integer bussiness, String event) {
        OperationStatManager.sInstance.saveRestartEvent(bussiness.intValue(), event);
    }

    /**
     * Direct counterpart of sendBussiness, likewise bypassing the handler and any forwarding to
     * the main process.
     */
    static void uploadRestartEvents(Integer bussiness) {
        OperationStatManager.sInstance.uploadRestartEventsInternal(bussiness.intValue());
    }

    /**
     * Only the main process touches the preferences and in-memory paths; other processes just
     * relay.
     */
    public boolean handleMessage(Message message) {
        return this.isMainProcess ? this.handleMainProcessMessage(message) : this.handleSubProcessMessage(message);
    }

    /**
     * Message kinds 1 to 4 are forwarded; any other kind is dropped but still reported as handled.
     */
    private boolean handleSubProcessMessage(Message message) {
        LogUtils.d("OperationStat", "handleSubProcessMsg[" + message.what + "]");
        switch(message.what) {
            case 1:
            case 2:
            case 3:
            case 4: {
                break;
            }
            default: {
                return true;
            }
        }

        // forward the message data to the main process through the content provider
        Bundle bundle = message.peekData();
        // Clearing first keeps keys from the previous message out of this insert.
        this.contentValues.clear();
        Iterator<String> keyIterator = bundle.keySet().iterator();
        while(keyIterator.hasNext()) {
            String key = keyIterator.next();
            Object value = bundle.get(key);
            // Only Integer, String and Boolean bundle values are copied; values of other types are
            // skipped silently.
            if((value instanceof Integer)) {
                this.contentValues.put(key, ((Integer)value));
                continue;
            }
            if((value instanceof String)) {
                this.contentValues.put(key, ((String)value));
                continue;
            }
            if(!(value instanceof Boolean)) {
                continue;
            }

            this.contentValues.put(key, ((Boolean)value));
        }

        // The message kind is not in the bundle, so it is added as its own column, key_msg_what.
        this.contentValues.put("key_msg_what", Integer.valueOf(message.what));
        if(this.resolver == null) {
            this.resolver = ContextHolder.getAppContext().getContentResolver();
        }

        if(this.statUri == null) {
            this.statUri = Uri.parse("content://" + OperationDataContentProvider.AUTHORITY + "/stat");
        }

        LogUtils.d("OperationStat", "mContentValues[" + this.contentValues + "]");
        // An insert failure is only printed; the stat is lost and the method still returns true.
        try {
            this.resolver.insert(this.statUri, this.contentValues);
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    private boolean handleMainProcessMessage(Message message) {
        LogUtils.d("OperationStat", "handleMainProcessMsg[" + message.what + "]");
        // Missing bundle keys read as 0 for ints and as null for the event string.
        Bundle bundle = message.peekData();
        int bussiness = bundle.getInt("key_bussiness");
        switch(message.what) {
            case 1: 
            case 2: {
                // message.what is passed as the type, so 1 records a path step and 2 a result.
                this.recordStat(bussiness, bundle.getString("key_event"), bundle.getInt("key_action"), bundle.getInt("key_action_type"), bundle.getInt("key_step"), message.what);
                break;
            }
            case 3: {
                this.saveRestartEvent(bussiness, bundle.getString("key_event"));
                break;
            }
            case 4: {
                this.uploadRestartEventsInternal(bussiness);
            }
        }

        // Unknown kinds match no case and are ignored; the message still counts as handled.
        return true;
    }

    /**
     * Force-reports each saved restart event of one business that still has a stored path. It then
     * rewrites the restart list with the events that could not be reported.
     */
    private synchronized void uploadRestartEventsInternal(int bussiness) {
        // An absent preference yields an empty string, which fails to parse and falls back to an
        // empty object.
        if(this.restartTagJson == null) {
            String tags = this.prefs.getString("key_restart_tag", "");
            try {
                this.restartTagJson = new JSONObject(tags);
            }
            catch(JSONException e) {
                this.restartTagJson = new JSONObject();
                e.printStackTrace();
            }
        }

        JSONArray remainEvents = new JSONArray();
        String bussinessKey = String.valueOf(bussiness);
        JSONArray events = this.restartTagJson.optJSONArray(bussinessKey);
        boolean changed = false;
        if(events != null) {
            for(int i = 0; i < events.length(); ++i) {
                String event = events.optString(i);
                boolean uploaded = false;
                PathRecord pathRecord;
                // An event is reported only if it is non-empty and its record, from memory or
                // preferences, holds at least one action; otherwise it stays in the list.
                if(!TextUtils.isEmpty(event) && (pathRecord = this.getPathRecord(bussiness, event)) != null && pathRecord.path.size() > 0) {
                    // the last action of an unfinished path is reported with type 6
                    pathRecord.path.get(pathRecord.path.size() - 1).actionType = 6;
                    // The last action is retyped to 6 before reporting. uploadPath emits its CE1
                    // code event only for types 2 to 5, so such uploads send the full-data event
                    // alone.
                    this.uploadPath(bussiness, event, pathRecord);
                    String prefKey = "key_pref_" + bussiness + "_" + event;
                    LogUtils.d("OperationStat", "uploaded!remove key[" + prefKey + "]");
                    // The stored copy and the memory copy are both dropped, so the event starts a
                    // fresh path next time.
                    this.prefs.edit().remove(prefKey).apply();
                    this.removePathRecord(bussiness, event);
                    uploaded = true;
                    changed = true;
                }

                if(!uploaded) {
                    remainEvents.put(event);
                }
            }
        }

        // If nothing was reported the list is unchanged, so no write is needed.
        if(!changed) {
            return;
        }

        // Example: events ["a","b"] where only "a" has a stored path leaves ["b"] under the
        // business key; if both were reported, the key is removed.
        if(remainEvents.length() > 0) {
            try {
                this.restartTagJson.put(bussinessKey, remainEvents);
            }
            catch(JSONException e) {
                e.printStackTrace();
            }
        }
        else {
            this.restartTagJson.remove(bussinessKey);
        }

        this.prefs.edit().putString("key_restart_tag", this.restartTagJson.toString()).apply();
    }

    /**
     * Type 1 handles path steps and type 2 handles results; any other type does nothing. Each
     * change is written to preferences with a fresh lastModify, or the record is removed once
     * uploaded, and every handled call ends with trimCache.
     */
    public synchronized void recordStat(int bussiness, String event, int action, int actionType, int step, int type) {
        switch(type) {
            case 1: {
                LogUtils.d("OperationStat", "MSG_STAT_PATH[" + bussiness + "][" + event + "][" + action + "][" + actionType + "]");
                // getPathRecord does not cache a record it loads, so the record is put into the
                // business map here. That map exists because getPathRecord created it.
                PathRecord pathRecord = this.getPathRecord(bussiness, event);
                this.pathRecords.get(bussiness).put(event, pathRecord);
                ActionRecord ac = new ActionRecord();
                ac.action = action;
                ac.actionType = actionType;
                ac.step = step;
                // A reentrant action (type 1) that matches an earlier node restarts the path from
                // that node.
                if(actionType == 1) {
                    LogUtils.d("OperationStat", "ACTION_TYPE_REENTRANT");
                    int find = -1;
                    int index = 0;
                    while(true) {
                        if(index < pathRecord.path.size()) {
                            // Finds the first earlier node with the same action and action type;
                            // step is not compared.
                            if(pathRecord.path.get(index).actionType != ac.actionType || pathRecord.path.get(index).action != ac.action) {
                                ++index;
                                continue;
                            }

                            find = index;
                        }

                        break;
                    }

                    // 找到了相同的路径
                    if(find != -1) {
                        // A repeated node is expected only right after a temporary failure (type
                        // 2). Otherwise the error is built and thrown only when sThrowOnError is
                        // set, and the rollback still goes ahead.
                        boolean isValid = false;
                        ActionRecord lastA = pathRecord.path.get(pathRecord.path.size() - 1);
                        if(lastA.actionType == 2) {
                            isValid = true;
                        }
                        // 前驱节点不是 ACTION_TYPE_TMP_FAIL
                        if(!isValid) {
                            StringBuilder error = new StringBuilder();
                            Iterator<ActionRecord> i = pathRecord.path.iterator();
                            while(i.hasNext()) {
                                error.append(i.next().action).append(",");
                            }
                            RuntimeException runtimeException = new RuntimeException("path中的第二个重入节点的前驱必须为 ACTION_TYPE_TMP_FAIL 类型!info[" +
                                    lastA + "] path[" + error.toString() + "]");
                            if(sThrowOnError) {
                                throw runtimeException;
                            }
                        }
                        // 清空即将重运行的action
                        pathRecord.updateLastPaths();
                        // The path, up to and including the last action, was just saved as
                        // lastPath, and also as firstPath if that was empty. The path is then cut
                        // before the matched node so the new action takes its place. Example:
                        // actions A, B, C with types 1, 0, 2 and a new A of type 1 give find 0,
                        // lastPath A,B,C and, after the add below, path A.
                        pathRecord.path = new ArrayList<>(pathRecord.path.subList(0, find));
                    }
                }

                pathRecord.path.add(ac);
                String prefKey = "key_pref_" + bussiness + "_" + event;
                try {
                    // lastModify is set before serializing because both the 30-second idle sweep
                    // and the 30-day storage check read it.
                    pathRecord.lastModify = System.currentTimeMillis();
                    this.prefs.edit().putString(prefKey, pathRecord.toJson().toString()).apply();
                    LogUtils.d("OperationStat", "statInfo[" + pathRecord.toJson().toString() + "]");
                }
                catch(JSONException e) {
                    e.printStackTrace();
                }

                // Runs after every change; the sweep itself acts only every 30 seconds, and the
                // storage check once a day.
                this.trimCache();
                break;
            }
            case 2: {
                LogUtils.d("OperationStat", "MSG_STAT_RESULT[" + bussiness + "][" + event + "][" + action + "][" + actionType + "]");
                PathRecord pathRecord = this.getPathRecord(bussiness, event);
                // As for path steps, the loaded record is cached before it is changed.
                this.pathRecords.get(bussiness).put(event, pathRecord);
                boolean uploaded = false;
                switch(actionType) {
                    // A temporary failure is appended but not reported, so the path stays stored
                    // for a later retry.
                    case 2: {
                        LogUtils.d("OperationStat", "ACTION_TYPE_TMP_FAIL[" + bussiness + "][" + event + "][" + action + "][" + actionType + "]");
                        ActionRecord ac = new ActionRecord();
                        ac.action = action;
                        ac.actionType = actionType;
                        ac.step = step;
                        pathRecord.path.add(ac);
                        // 路径中没有重入节点时记录当前路径
                        int reentrantIndex = -1;
                        // The snapshot is taken only while the path holds no reentrant node. Once
                        // a reentrant node exists, the type-1 branch takes the snapshot instead
                        // when that node repeats.
                        for(int index = 0; index < pathRecord.path.size(); ++index) {
                            if(pathRecord.path.get(index).actionType == 1) {
                                reentrantIndex = index;
                                break;
                            }
                        }
                        if(reentrantIndex == -1) {
                            pathRecord.updateLastPaths();
                        }
                        break;
                    }
                    case 3: {
                        LogUtils.d("OperationStat", "ACTION_TYPE_INEXPLICIT_FAIL[" + bussiness + "][" + event + "][" + action + "][" + actionType + "]");
                        // With a saved snapshot, the path is rolled back to it and reported, and
                        // the current type-3 action is not added. Example: lastPath A,B,C with
                        // types 1,0,2 and path A,D report A_B_C with types 1_0_2.
                        if(pathRecord.lastPath != null && !pathRecord.lastPath.isEmpty()) {
                            // The snapshot is expected to end with a temporary failure; otherwise
                            // the error is thrown only when sThrowOnError is set.
                            if(pathRecord.lastPath.get(pathRecord.lastPath.size() - 1).actionType != 2) {
                                StringBuilder pathError = new StringBuilder();
                                Iterator<ActionRecord> i = pathRecord.path.iterator();
                                while(i.hasNext()) {
                                    pathError.append(i.next().action).append(",");
                                }
                                StringBuilder lastPathError = new StringBuilder();
                                Iterator<ActionRecord> j = pathRecord.lastPath.iterator();
                                while(j.hasNext()) {
                                    lastPathError.append(j.next().action).append(",");
                                }
                                RuntimeException runtimeException = new RuntimeException("INEXPLICIT_FAIL之前没有TMP_FAIL! : path [" +
                                        pathError.toString() + "],last path[" + lastPathError.toString() + "]");
                                if(sThrowOnError) {
                                    throw runtimeException;
                                }
                            }
                            pathRecord.rollbackToLastPath();
                            this.uploadPath(bussiness, event, pathRecord);
                            uploaded = true;
                            break;
                        }

                        // Without a snapshot, a path that already ends in a temporary failure is
                        // reported as it is. Otherwise the type-3 action is appended and the path
                        // is reported with it.
                        if(pathRecord.path.size() > 0 && pathRecord.path.get(pathRecord.path.size() - 1).actionType == 2) {
                            this.uploadPath(bussiness, event, pathRecord);
                            uploaded = true;
                        }

                        if(!uploaded) {
                            ActionRecord ac = new ActionRecord();
                            ac.action = action;
                            ac.actionType = actionType;
                            ac.step = step;
                            pathRecord.path.add(ac);
                            this.uploadPath(bussiness, event, pathRecord);
                            uploaded = true;
                        }
                        break;
                    }
                    // Success and failure end the path: the action is appended and the whole path
                    // is reported.
                    case 4:
                    case 5: {
                        LogUtils.d("OperationStat", "ACTION_TYPE_SUCCESS/ACTION_TYPE_FAIL[" + bussiness + "][" + event + "][" + action + "][" + actionType + "]");
                        ActionRecord ac = new ActionRecord();
                        ac.action = action;
                        ac.actionType = actionType;
                        ac.step = step;
                        pathRecord.path.add(ac);
                        this.uploadPath(bussiness, event, pathRecord);
                        uploaded = true;
                        break;
                    }
                    // Other action types change nothing in the path, but the record is still saved
                    // again below.
                    default: {
                        break;
                    }
                }

                String prefKey = "key_pref_" + bussiness + "_" + event;
                // Once reported, the stored copy, the memory copy and any restart entry for this
                // event are dropped, so the next action starts a new path.
                if(uploaded) {
                    LogUtils.d("OperationStat", "uploaded!remove key[" + prefKey + "]");
                    this.prefs.edit().remove(prefKey).apply();
                    this.removePathRecord(bussiness, event);
                    this.removeRestartEvent(bussiness, event);
                }
                else {
                    // An unreported result keeps the path, so later actions continue it.
                    try {
                        LogUtils.d("OperationStat", "update value[" + prefKey + "][" + pathRecord.toJson() + "]");
                        pathRecord.lastModify = System.currentTimeMillis();
                        this.prefs.edit().putString(prefKey, pathRecord.toJson().toString()).apply();
                    }
                    catch(JSONException e) {
                        e.printStackTrace();
                    }
                }

                this.trimCache();
                break;
            }
            default: {
                break;
            }
        }
    }


    /**
     * Removes every occurrence of the event from the business's restart list and saves the list
     * only if something was removed; an emptied list removes the business key. It is not
     * synchronized itself; it is called from synchronized recordStat and from trimCache, which
     * recordStat calls.
     */
    private void removeRestartEvent(int bussiness, String event) {
        if(this.restartTagJson == null) {
            String tags = this.prefs.getString("key_restart_tag", "");
            try {
                this.restartTagJson = new JSONObject(tags);
            }
            catch(JSONException e) {
                this.restartTagJson = new JSONObject();
                e.printStackTrace();
            }
        }

        JSONArray events = this.restartTagJson.optJSONArray(String.valueOf(bussiness));
        if(events != null) {
            int removedIndex = -1;
            JSONArray remainEvents = new JSONArray();
            int length = events.length();
            int i;
            for(i = 0; i < length; ++i) {
                String savedEvent = events.optString(i);
                if(TextUtils.equals(event, savedEvent)) {
                    removedIndex = i;
                    continue;
                }

                remainEvents.put(savedEvent);
            }

            if(removedIndex >= 0) {
                try {
                    if(remainEvents.length() > 0) {
                        this.restartTagJson.put(String.valueOf(bussiness), remainEvents);
                    }
                    else {
                        this.restartTagJson.remove(String.valueOf(bussiness));
                    }

                    this.prefs.edit().putString("key_restart_tag", this.restartTagJson.toString()).apply();
                }
                catch(JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Adds an event to the business's restart list unless it is already there, so
     * uploadRestartEventsInternal can report its path later. The preference is written only when
     * the event is new.
     */
    public synchronized void saveRestartEvent(int bussiness, String event) {
        JSONArray events;
        if(this.restartTagJson == null) {
            String tags = this.prefs.getString("key_restart_tag", "");
            try {
                this.restartTagJson = new JSONObject(tags);
            }
            catch(JSONException e) {
                this.restartTagJson = new JSONObject();
                e.printStackTrace();
            }
        }

        events = this.restartTagJson.optJSONArray(String.valueOf(bussiness));
        // A new array is attached to the object before the event is added, so the put below lands
        // inside restartTagJson.
        if(events == null) {
            events = new JSONArray();
            try {
                this.restartTagJson.put(String.valueOf(bussiness), events);
            }
            catch(JSONException e) {
                e.printStackTrace();
            }
        }

        // Duplicates are skipped, which keeps each event at most once per business.
        boolean exists = false;
        int length = events.length();
        int i;
        for(i = 0; i < length; ++i) {
            if(TextUtils.equals(event, events.optString(i))) {
                exists = true;
                break;
            }
        }

        if(!exists) {
            events.put(event);
            this.prefs.edit().putString("key_restart_tag", this.restartTagJson.toString()).apply();
        }
    }

    /**
     * Runs two independent clean-ups: an in-memory sweep at most every 30 seconds, and a storage
     * sweep gated by a daily flag.
     */
    private void trimCache() {
        long now = System.currentTimeMillis();
        if(this.lastTrimTime == -1) {
            this.lastTrimTime = now;
        }

        // Records idle for more than 30 seconds leave memory only. Their preference copies stay,
        // and getPathRecord reloads them on next use.
        if(now - this.lastTrimTime > 30000L) {
            this.lastTrimTime = now;
            // Expired records are gathered first and removed afterwards, so the maps are not
            // changed while they are being iterated.
            ArrayList<PathRecord> expiredRecords = new ArrayList<>();
            Set<Map.Entry<Integer, HashMap<String, PathRecord>>> entries = this.pathRecords.entrySet();
            if(entries != null) {
                Iterator<Map.Entry<Integer, HashMap<String, PathRecord>>> entryIterator = entries.iterator();
                while(entryIterator.hasNext()) {
                    Map.Entry<Integer, HashMap<String, PathRecord>> entry = entryIterator.next();
                    Iterator<Map.Entry<String, PathRecord>> recordIterator = entry.getValue().entrySet().iterator();
                    while(recordIterator.hasNext()) {
                        Map.Entry<String, PathRecord> recordEntry = recordIterator.next();
                        PathRecord record = recordEntry.getValue();
                        if(now - record.lastModify > 30000L) {
                            // The business and event are copied into the record so the second loop
                            // can find it in the nested map.
                            record.bussiness = entry.getKey().intValue();
                            record.key = recordEntry.getKey();
                            expiredRecords.add(record);
                        }
                    }
                }
            }

            if(!expiredRecords.isEmpty()) {
                Iterator<PathRecord> expiredIterator = expiredRecords.iterator();
                while(expiredIterator.hasNext()) {
                    PathRecord record = expiredIterator.next();
                    this.removePathRecord(record.bussiness, record.key);
                }
            }
        }

        // once a day, drop cached paths older than 30 days
        if(!PublicSettingManager2.getInstance().isDailyFlagToday("key_opreration_stat_check")) {
            LogUtils.d("OperationStat", "checkCache");
            // The daily flag is marked before the scan starts.
            PublicSettingManager2.getInstance().markDailyFlag("key_opreration_stat_check");
            Iterator prefIterator = this.prefs.getAll().entrySet().iterator();
            while(prefIterator.hasNext()) {
                Object prefEntry = prefIterator.next();
                String key = ((String)((Map.Entry)prefEntry).getKey());
                // Only path records are checked; the restart list and other keys are left alone.
                if(key.startsWith("key_pref_")) {
                    String value = ((String)((Map.Entry)prefEntry).getValue());
                    PathRecord record = new PathRecord();
                    try {
                        record.fromJson(new JSONObject(value));
                        LogUtils.d("OperationStat", "interval[" + (System.currentTimeMillis() - record.lastModify) + "]");
                        // 2592000000 ms is 30 days; records modified more recently than that are
                        // kept.
                        if(System.currentTimeMillis() - record.lastModify <= 2592000000L) {
                            continue;
                        }

                        LogUtils.d("OperationStat", "remove key[" + key + "] value[" + value + "]");
                        this.prefs.edit().remove(key).apply();
                        // The key is split back into business and event: "key_pref_12_open" gives
                        // 12 and "open", which removes the matching restart entry. A key that does
                        // not split this way is caught and only printed.
                        String[] keyParts = key.replace("key_pref_", "").split("_");
                        try {
                            this.removeRestartEvent(Integer.parseInt(keyParts[0]), keyParts[1]);
                        }
                        catch(Throwable t) {
                            t.printStackTrace();
                        }

                        continue;
                    }
                    catch(JSONException e) {
                        // A record whose JSON cannot be parsed is removed the same way as an
                        // expired one.
                        LogUtils.d("OperationStat", "remove by Exception key[" + key + "] value[" + value + "]");
                        this.prefs.edit().remove(key).apply();
                        e.printStackTrace();
                        String[] keyParts = key.replace("key_pref_", "").split("_");
                        try {
                            this.removeRestartEvent(Integer.parseInt(keyParts[0]), keyParts[1]);
                        }
                        catch(Throwable t) {
                            t.printStackTrace();
                        }

                        continue;
                    }
                }
            }
        }
    }

    /**
     * Flattens the path into "_"-joined strings and reports them as one MTT_EVENT_FULL_DATA event,
     * plus a CE1 code event when the last action is a result with a positive step. It reads the
     * last action without checking, so callers pass a non-empty path, as each shown call does.
     */
    private void uploadPath(int bussiness, String event, PathRecord pathRecord) {
        LogUtils.d("OperationStat", "----====uploadInfo====----");
        LogUtils.d("OperationStat", "bussiness[" + bussiness + "]");
        LogUtils.d("OperationStat", "event[" + event + "]");
        String pathStr = "";
        String actionTypeStr = "";
        String k5 = "";
        int k6 = -1;
        int k7 = -1;

        // Example: actions 10, 20, 30 with types 0, 2, 5 give k3 "10_20_30", k4 "0_2_5", k5
        // "10_20,20_30", k6 30 and k7 5.
        int pathSize = pathRecord.path.size();
        for(int i = 0; i < pathSize; ++i) {
            ActionRecord ar = pathRecord.path.get(i);
            pathStr += ar.action + "_";
            actionTypeStr += ar.actionType + "_";

            if(i+1 < pathSize) {
                ActionRecord ar1 = pathRecord.path.get(i+1);
                k5 += ar.action + "_" + ar1.action + ",";
            }

            if(i == pathSize - 1) {
                k6 = ar.action;
                k7 = ar.actionType;
            }
        }
        // Each loop leaves one trailing separator, which is cut off here; an empty string is left
        // as it is.
        if(pathStr.length() > 0) {
            pathStr = pathStr.substring(0, pathStr.length() - 1);
        }
        if(actionTypeStr.length() > 0) {
            actionTypeStr = actionTypeStr.substring(0, actionTypeStr.length() - 1);
        }
        if(k5.length() > 0) {
            k5 = k5.substring(0, k5.length() - 1);
        }
        LogUtils.d("OperationStat", "path[" + pathStr + "]");

        ActionRecord resultAction = pathRecord.path.get(pathSize-1);
        // Example: business 3, event "open", step 2 and action 30 with type 5 report
        // "CE1_3-open-2-30". Type 6 from a restart upload, or a step of 0, skips this.
        if(resultAction.step > 0 && (resultAction.actionType == 4
                || resultAction.actionType == 5
                || resultAction.actionType == 3
                || resultAction.actionType == 2)) {
            String codeEvent = "CE1_" + bussiness+"-"+event+"-"+resultAction.step+"-"+resultAction.action;
            StatManager.getInstance().reportEvent(codeEvent);
        }
        // k1 业务号
        // k2 事件
        // k3 行为节点
        // k4 行为类型
        // k5 行为转移记录
        // k6 最后行为
        // k7 最后行为类型
        // k8 断点行为
        // k9 断点行为类型
        // k10 断点传递
        // k11 断点最后一条行为
        // k12 断点最后一条行为类型
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", "operation_path");
        map.put("k1", String.valueOf(bussiness));
        map.put("k2", String.valueOf(event));
        map.put("k3", pathStr);
        map.put("k4", actionTypeStr);
        map.put("k5", k5);
        map.put("k6", String.valueOf(k6));
        map.put("k7", String.valueOf(k7));
        // k8 to k10 describe the first snapshot the same way k3 to k5 describe the path. firstPath
        // is created with the record, so these keys are present even when empty.
        try {
            String k8 = "";
            String k9 = "";
            String k10 = "";
            // k11 and k12 fall back to the path's last action when the first snapshot is empty.
            int k11 = k6;
            int k12 = k7;
            if (pathRecord.firstPath != null) {
                int firstPathSize = pathRecord.firstPath.size();
                for (int i = 0; i < firstPathSize; ++i) {
                    ActionRecord ar = pathRecord.firstPath.get(i);
                    k8 += ar.action + "_";
                    k9 += ar.actionType + "_";

                    if (i + 1 < firstPathSize) {
                        ActionRecord ar1 = pathRecord.firstPath.get(i + 1);
                        k10 += ar.action + "_" + ar1.action + ",";
                    }

                    if (i == firstPathSize - 1) {
                        k11 = ar.action;
                        k12 = ar.actionType;
                    }
                }
                if (k8.length() > 0) {
                    k8 = k8.substring(0, k8.length() - 1);
                }
                if (k9.length() > 0) {
                    k9 = k9.substring(0, k9.length() - 1);
                }
                if (k10.length() > 0) {
                    k10 = k10.substring(0, k10.length() - 1);
                }

                map.put("k8", k8);
                map.put("k9", k9);
                map.put("k10", k10);
            }
            map.put("k11", String.valueOf(k11));
            map.put("k12", String.valueOf(k12));
        }
        catch(Exception e){
            e.printStackTrace();
        }

        StatManager.getInstance().reportEventData("MTT_EVENT_FULL_DATA", map);
    }

    /**
     * Assumes the business map exists. getPathRecord creates it, and each caller here has gone
     * through getPathRecord or the map itself for this business first.
     */
    private void removePathRecord(int bussiness, String event) {
        HashMap<String, PathRecord> upMap = this.pathRecords.get(bussiness);
        upMap.remove(event);
    }

    /**
     * Returns the cached record, or one built from the stored JSON, or an empty one if nothing is
     * stored. A loaded record is not put into the map; that is left to the caller. A parse failure
     * is printed and leaves whatever fromJson filled before failing.
     */
    private PathRecord getPathRecord(int bussiness, String event) {
        HashMap<String, PathRecord> upMap = this.pathRecords.get(bussiness);
        if(upMap == null) {
            upMap = new HashMap();
            this.pathRecords.put(bussiness, upMap);
        }

        PathRecord pathRecord = upMap.get(event);
        if(pathRecord == null) {
            pathRecord = new PathRecord();
            String prefKey = "key_pref_" + bussiness + "_" + event;
            String savedJson = this.prefs.getString(prefKey, "");
            if(!TextUtils.isEmpty(savedJson)) {
                try {
                    pathRecord.fromJson(new JSONObject(savedJson));
                }
                catch(JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return pathRecord;
    }

    /**
     * Posts a request (kind 3) to remember the event as a restart event for its business.
     */
    public static void sendEvent(Integer bussiness, String event) {
        Message msg = sInstance.handler.obtainMessage(3);
        Bundle bundle = msg.getData();
        bundle.putInt("key_bussiness", bussiness.intValue());
        bundle.putString("key_event", event);

        msg.sendToTarget();
    }

    /**
     * Posts a request (kind 4) to force-report all restart events of the business.
     */
    public static void sendBussiness(Integer bussiness) {
        Message msg = sInstance.handler.obtainMessage(4);
        Bundle bundle = msg.getData();
        bundle.putInt("key_bussiness", bussiness.intValue());

        msg.sendToTarget();
    }

    /**
     * One step of a path: its action number, action type and step, stored under key_action,
     * key_action_type and key_step.
     */
    private static final class ActionRecord {
        /**
         * Missing JSON fields read as 0 through optInt, not -1.
         */
        public ActionRecord(JSONObject jsonObj) {
            this.action = -1;
            this.actionType = -1;
            this.step = -1;
            this.action = jsonObj.optInt("key_action");
            this.actionType = jsonObj.optInt("key_action_type");
            this.step = jsonObj.optInt("key_step");
        }

        public ActionRecord() {
            this.action = -1;
            this.actionType = -1;
            this.step = -1;
        }

        public JSONObject toJson() throws JSONException {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("key_action", this.action);
            jsonObj.put("key_action_type", this.actionType);
            jsonObj.put("key_step", this.step);
            return jsonObj;
        }

        /**
         * Equality ignores step, matching the comparison recordStat uses to find reentrant nodes.
         */
        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof ActionRecord)) {
                return false;
            }

            ActionRecord another = (ActionRecord)obj;
            if(this.action != another.action || this.actionType != another.actionType) {
                return false;
            }

            return true;
        }

        public int action;
        public int actionType;
        public int step;
    }

    /**
     * A path being built: path is the current chain, lastPath the snapshot from the latest
     * temporary failure or reentrant restart, and firstPath the first snapshot taken, which is
     * kept. key and bussiness are filled in only by trimCache.
     */
    private static final class PathRecord {
        ArrayList<ActionRecord> path;
        ArrayList<ActionRecord> lastPath;
        ArrayList<ActionRecord> firstPath;
        long lastModify = -1;
        String key = "";
        int bussiness = -1;

        public PathRecord() {
            this.path = new ArrayList();
            this.lastPath = new ArrayList<>();
            this.firstPath = new ArrayList<>();
        }

        /**
         * Copies the current path into lastPath, and into firstPath only while that is empty, so
         * firstPath keeps the first snapshot for the life of the record.
         */
        public void updateLastPaths() {
            this.lastPath.clear();
            this.lastPath.addAll(this.path);

            if(this.firstPath.isEmpty()) {
                this.firstPath.addAll(this.path);
            }
        }

        /**
         * Restores the snapshot as the current path and clears it, so the next inexplicit failure
         * without a new snapshot takes the no-snapshot branch.
         */
        public void rollbackToLastPath() {
            this.path.clear();
            this.path.addAll(this.lastPath);
            this.lastPath.clear();
        }

        /**
         * Serializes lastModify and all three lists; an action that fails to serialize is skipped.
         */
        public JSONObject toJson() throws JSONException {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("key_js_last_modify", this.lastModify);
            JSONArray JsonArray = new JSONArray();
            JSONObject nodeJsonObj = null;
            for (ActionRecord ar : this.path) {
                try {
                    nodeJsonObj = ar.toJson();
                    JsonArray.put(nodeJsonObj);
                }
                catch (JSONException je) {
                    je.printStackTrace();
                }
            }
            jsonObj.put("key_js_path", JsonArray);


            JsonArray = new JSONArray();
            for (ActionRecord ar : this.lastPath) {
                try {
                    nodeJsonObj = ar.toJson();
                    JsonArray.put(nodeJsonObj);
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }
            jsonObj.put("key_js_last_path", JsonArray);

            JsonArray = new JSONArray();
            for (ActionRecord ar : this.firstPath) {
                try {
                    nodeJsonObj = ar.toJson();
                    JsonArray.put(nodeJsonObj);
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }
            jsonObj.put("key_js_first_path", JsonArray);
            return jsonObj;
        }

        /**
         * Appends to the existing lists, so it expects a fresh record. key_js_first_path may be
         * absent and is then skipped, while the path and last-path arrays are read without such a
         * check.
         */
        public void fromJson(JSONObject jsonObj) throws JSONException {
            JSONArray jsonArray = jsonObj.optJSONArray("key_js_path");
            this.lastModify = jsonObj.optLong("key_js_last_modify");

            JSONObject curObj = null;
            for (int i = 0; i< jsonArray.length(); i++) {
                curObj = (JSONObject) jsonArray.get(i);
                ActionRecord ar = new ActionRecord(curObj);
                this.path.add(ar);
            }

            jsonArray = jsonObj.optJSONArray("key_js_last_path");
            for (int i = 0; i < jsonArray.length(); i++) {
                curObj = (JSONObject) jsonArray.get(i);
                ActionRecord ar = new ActionRecord(curObj);
                this.lastPath.add(ar);
            }

            jsonArray = jsonObj.optJSONArray("key_js_first_path");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    curObj = (JSONObject) jsonArray.get(i);
                    ActionRecord ar = new ActionRecord(curObj);
                    this.firstPath.add(ar);
                }
            }
        }
    }

}
