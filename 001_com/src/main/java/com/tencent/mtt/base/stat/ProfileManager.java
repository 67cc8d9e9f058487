package com.tencent.mtt.base.stat;

import MTT.ProfileInfoReq;

import android.Manifest;
import android.text.TextUtils;

import com.tencent.common.http.Apn;
import com.tencent.common.lifecycle.ShutdownListener;
import com.tencent.common.task.TaskRunner;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.ByteUtils;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.SerializeUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.ThreadUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.common.wup.WUPTaskProxy;
import com.tencent.mtt.AppInfoHolder;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.account.facade.IAccountService;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.geolocation.GeolocationManager;
import com.tencent.mtt.base.utils.DesHelper;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.base.utils.WifiUtils;
import com.tencent.mtt.base.utils.permission2.PermissionUtils;
import com.tencent.mtt.base.wup.RawWupRequest;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.qbcontext.interfaces.wup.IBrowserCmdService;
import com.tencent.mtt.settings.PublicSettingManager2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps device profile data in maps keyed by type byte and uploads only values that changed since
 * the last successful upload, unless forced. Only types 1 (base info) and 2 (location info) are
 * ever filled here, so the type 3 and 4 entries requested elsewhere always come back empty.
 */
class ProfileManager implements ShutdownListener, IWUPRequestCallBack, ActivityHandler.AppStateListener,Runnable {
    /**
     * Null means the file cache has not been loaded or the load failed; loadCachedProfile retries
     * the disk read on every diff pass while it stays null.
     */
    private HashMap<Byte, HashMap<String, String>> cachedProfile = null;
    private HashMap<Byte, HashMap<String, String>> currentProfile = new HashMap<Byte, HashMap<String, String>>();
    private HashMap<Byte, HashMap<String, String>> diffProfile = new HashMap<Byte, HashMap<String, String>>();
    private final Object profileLock = new Object();
    private final Object timerLock = new Object();

    private static ProfileManager sInstance = null;

    /**
     * Set by the WUP callbacks; saveCachedProfile writes nothing until an upload in this process
     * has succeeded.
     */
    boolean uploadSucceeded = false;
    boolean inBackground = false;

    /**
     * Zero means not yet read back from settings; onApplicationState loads the stored value
     * lazily.
     */
    long lastUpdateTime = 0;

    private ProfileManager() {
        ActivityHandler.getInstance().addAppStateListener(this);
    }

    protected static ProfileManager peekInstance() {
        return sInstance;
    }

    /**
     * Created lazily on first call; the constructor also registers the instance for app-state
     * callbacks.
     */
    protected static ProfileManager getInstance() {
        if (sInstance == null) {
            sInstance = new ProfileManager();
        }
        return sInstance;
    }

    /**
     * Timer body: skipped while in background. Rescheduling is done by the upload callbacks and by
     * the empty-request path, not here.
     */
    public void run() {
        try {
            LogUtils.d("ProfileManager", "mReportProfileTask run");
                if (!inBackground) {
                    RawWupRequest req = createAllProfileRequest(false);
                    if (req != null) {
                        WUPTaskProxy.send(req);
                    }
                }
        } catch (Throwable e) {
            LogUtils.e("ProfileManager",e);
        }
    }

     /**
      * Keys are matched by prefix ("report", "open", "close"). If several keys share a prefix, the
      * last one iterated wins. Closes are applied before opens, so an id named in both ends up
      * switched on.
      */
     protected void onBrowserCmd(Map<String, String> msg, Object bundle) {
        if (msg != null && msg.size() > 0) {
            LogUtils.d("ProfileManager","on browser cmd msg=" + msg);

            String strId = "";
            String strOpenId = "";
            String strCloseId = "";
            Iterator<HashMap.Entry<String, String>> iter = msg.entrySet().iterator();
            while (iter.hasNext()) {
                HashMap.Entry<String, String> entry = iter.next();
                if (entry != null && !TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                    if (entry.getKey().startsWith("report")) {
                        strId = entry.getValue();
                    }
                    else if (entry.getKey().startsWith("open")) {
                        strOpenId = entry.getValue();
                    }
                    else if (entry.getKey().startsWith("close")) {
                        strCloseId = entry.getValue();
                    }
                }
            }

            if (!TextUtils.isEmpty(strCloseId)) {
                setReportSwitch(strCloseId, false);
            }
            if (!TextUtils.isEmpty(strOpenId)) {
                setReportSwitch(strOpenId, true);
            }
            if (!TextUtils.isEmpty(strId)) {
                LogUtils.d("ProfileManager", "handleReport id=" + strId);
                // A report command is forced: switches and the wifi rule are ignored, and the full
                // current profile is sent rather than the diff. The command is answered from the
                // WUP callback through the bind object.
                RawWupRequest req = createRequest(parseTypeList(strId), true, bundle);
                WUPTaskProxy.send(req);
            }

            // A command that only changes switches sends no request, so it is answered here at
            // once.
            if (TextUtils.isEmpty(strId) && !TextUtils.isEmpty(strCloseId + strOpenId) && bundle != null) {
                IBrowserCmdService service = QBContext.getInstance().getService(IBrowserCmdService.class);
                if (service != null) service.postCmd(bundle, "");
            }

            LogUtils.d("ProfileManager","on browser cmd end");
        }
    }

    /**
     * 解析参数，设定定时上报参数是否有效
     */
    private void setReportSwitch(String id, boolean open) {
        LogUtils.d("ProfileManager", "handleOpen id=" + id);
        ArrayList<Byte> typeList = parseTypeList(id);
        if (typeList != null && typeList.size() > 0) {
            for (int i = 0; i < typeList.size(); i++) {
                if (typeList.get(i) != null) {
                    PublicSettingManager2.getInstance().putBoolean("key_profile_report_switch" + typeList.get(i).byteValue(), open);
                }
            }
        }
    }

    /**
     * 设置立即采集画像信息并上传服务器的定时器。
     */
     public void scheduleUploadTimer() {
        LogUtils.d("ProfileManager","setupPorfileUploadTimer");
        try {
            // Stored in seconds; the default 86400 s is one day, i.e. 86,400,000 ms.
            long nextTimeDiff = PublicSettingManager2.getInstance().getLong("key_profile_report_frequency", 86400L) * 1000L;
            synchronized (timerLock) {
                // Removing first keeps at most one pending run of this task.
                TaskRunner.getInstance().removeTask(this);
                TaskRunner.getInstance().postDelayed(this,  nextTimeDiff);
            }
        } catch (Exception e) {
            LogUtils.e("ProfileManager",e);
        }

    }

     /**
      * Non-forced: per-type switches, the wifi rule for type 3 and the diff against the cache all
      * apply.
      */
     protected RawWupRequest createAllProfileRequest(boolean force) {
        LogUtils.d("ProfileManager","getAllProfileRequest, force=" + force);
        ArrayList<Byte> typeList = new ArrayList<>();
        typeList.add((byte) 1);
        typeList.add((byte) 2);
        typeList.add((byte) 3);
        typeList.add((byte) 4);
        return createRequest(typeList, force, null);
    }


    private RawWupRequest createRequest(ArrayList<Byte> typeList, boolean force, Object bundle) {
        LogUtils.d("ProfileManager","getRequest");

        RawWupRequest newRequest = null;
        if (typeList != null && typeList.size() > 0) {
            // Current must be rebuilt before the diff, because the diff is computed from
            // currentProfile.
            synchronized (profileLock) {
                currentProfile.clear();
                diffProfile.clear();
            }
            generateCurrentProfile();
            generateDiffProfile();

            HashMap<String, String> keyValue = buildProfileMap(typeList, force);
            // Only null when the type list is empty, which is excluded above. Types with no data
            // give an empty map and reach the jsonIsEmpty branch instead.
            if (keyValue == null) {
                LogUtils.d("ProfileManager","getRequest, report profile empty, ignore");
                return null;
            }
            newRequest = new RawWupRequest("profileInfo","profileInfo", this);
            JSONObject jsonObj = new JSONObject();
            boolean jsonIsEmpty = true;

            Iterator<HashMap.Entry<String, String>> iter = keyValue.entrySet().iterator();
            while (iter.hasNext()) {
                HashMap.Entry<String, String> entry = iter.next();
                if (entry != null && !TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                    try {
                        jsonObj.put(entry.getKey(), entry.getValue());
                        jsonIsEmpty = false;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            LogUtils.d("ProfileManager", "getRequest, json=" + jsonObj.toString());

            // Nothing changed since the last upload, so no request is built. The timer is still
            // rearmed so periodic checks continue.
            if (jsonIsEmpty) {
                LogUtils.d("ProfileManager","getRequest, json empry, ignore");
                scheduleUploadTimer();
                newRequest = null;
            } else {
                try {
                    ProfileInfoReq req = new ProfileInfoReq();
                    req.profileJson = jsonObj.toString();
                    newRequest.put("stProfile", req);
                    newRequest.setBindObject(bundle);
                } catch (OutOfMemoryError oom) {
                    uploadSucceeded = false;
                    scheduleUploadTimer();
                    newRequest = null;
                }
            }
        } else {
            LogUtils.d("ProfileManager","getRequest, id empty, ignore");
        }

        return newRequest;
    }

    private HashMap<String, String> buildProfileMap(ArrayList<Byte> typeList, boolean force) {
        LogUtils.d("ProfileManager","getProfileKV");
        HashMap<String, String> ret = null;
        if (typeList != null && typeList.size() > 0) {
            ret = new HashMap<String, String>();
            for (int i = 0; i < typeList.size(); i++) {

                Byte type = typeList.get(i).byteValue();
                if (type != null) {
                    HashMap<String, String> subSet = getTypedProfile(type.byteValue(), force);
                    if (subSet != null) {
                        LogUtils.d("ProfileManager", "getProfileKV, type=" + type + ", profile=" + subSet);
                        ret.putAll(subSet);
                    }
                }
            }
            LogUtils.d("ProfileManager", "getProfileKV, profile=" + ret);
        }
        return ret;
    }

    /**
     * 获取某一类型的用户画像信息
     * @param type 类型标示
     * @param force 是否忽略开关项
     */
    private HashMap<String, String> getTypedProfile(byte type, boolean force) {
        HashMap<String, String> ret = null;

        LogUtils.d("ProfileManager", "getTypedProfile, type=" + type + ", force=" + force);
        if (force) {
            synchronized (profileLock) {
                if (currentProfile != null) {
                    ret = currentProfile.get(type);
                }
            }
        } else {
            if (!PublicSettingManager2.getInstance().getBoolean("key_profile_report_switch" + type, true)) {
                LogUtils.d("ProfileManager", "getTypedProfile, type=" + type + " switch off");
                return null;
            }

            // Type 3 is only reported on wifi unless forced.
            if (type == 3 && !Apn.isWifiMode()) {
                LogUtils.d("ProfileManager", "getTypedProfile, type=" + type + ", but it is not wifi mode, ignore");
                return null;
            }

            synchronized (profileLock) {
                if (diffProfile != null) {
                    ret = diffProfile.get(type);
                }
            }
        }

        return ret;
    }


     @Override
     public void onWUPTaskFail(WUPRequestBase request) {
         LogUtils.d("ProfileManager","on wup task fail");
         uploadSucceeded = false;
         IBrowserCmdService service = QBContext.getInstance().getService(IBrowserCmdService.class);
         if (service != null)
            service.postCmd(request.getBindObject());
         scheduleUploadTimer();
     }

    @Override
    public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response) {
        LogUtils.startTiming("getAllProfileReq");
        LogUtils.d("ProfileManager","on wup task success");
        uploadSucceeded = true;
        IBrowserCmdService service = QBContext.getInstance().getService(IBrowserCmdService.class);
        if (service != null)
            service.postCmd(request.getBindObject(), "");

        if (saveCachedProfile()) {
            synchronized (profileLock) {
                if (cachedProfile != null) {
                    cachedProfile.clear();
                    // Shallow copy. The inner maps are shared with currentProfile, which stays
                    // consistent because currentProfile is cleared and refilled with new maps, not
                    // edited in place.
                    cachedProfile.putAll(currentProfile);
                } else {
                    cachedProfile = new HashMap<Byte, HashMap<String, String>>(currentProfile);
                }
            }
        }

        // Persisted so the 50-minute foreground check in onApplicationState also holds after a
        // restart.
        lastUpdateTime = System.currentTimeMillis();
        PublicSettingManager2.getInstance().putLong("key_profile_last_update_time", lastUpdateTime);

        scheduleUploadTimer();
        LogUtils.printCostTime("MultiWUPRequestTimeCost", "getAllProfileReq", "getAllProfileReq");
    }

    /**
     * File layout matches saveCachedProfile: a 2-byte length from readShort, then that many bytes
     * of DES-encrypted serialized map. Any failure leaves cachedProfile null, so every field
     * counts as changed.
     */
    private void loadCachedProfile() {
        if (cachedProfile == null) {
            LogUtils.d("ProfileManager", "loadCachedProfile, begin");
            LogUtils.startTiming("loadCachedProfile");
            File file = new File(FileUtils.getDataDir(ContextHolder.getAppContext()), "pfl.inf");
            if (!file.exists()) {
                LogUtils.d("ProfileManager", "loadCachedProfile, file not exist");
                return;
            }

            DataInputStream in = null;
            try {
                in = new DataInputStream(FileUtils.openInputStream(file));
                int size = in.readShort();

                ByteBuffer buffer = FileUtils.read(in, size);
                byte[] xdata = DesHelper.decrypt(buffer.array(), buffer.position());

                FileUtils.getInstance().releaseByteBuffer(buffer);

                HashMap<Byte, HashMap<String, String>> obj = (HashMap<Byte, HashMap<String, String>>) SerializeUtils.deserialize(xdata);
                synchronized (profileLock) {
                    cachedProfile = obj;
                }
                LogUtils.d("ProfileManager", "loadCachedProfile, cached data=" + cachedProfile);
            } catch (Throwable e) {
                LogUtils.d("ProfileManager", "loadCachedProfile, exception");
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        LogUtils.e("ProfileManager",e);
                    }
                }
            }
            LogUtils.printCostTime("ProfileManager", "loadCachedProfile", "loadCachedProfile");
        }
    }

    /**
     * 采集本地的画像信息。本地可以采集的画像信息包括：IMEI IMSI MAC
     */
    private void generateCurrentProfile() {
        LogUtils.d("ProfileManager", "generateCurrentProfile");
        generateBaseInfo();
        generateLBSInfo();
    }

    private void generateBaseInfo() {
        LogUtils.d("ProfileManager","generateBaseInfo");
        HashMap<String, String> ret = new HashMap<String, String>();
        ret.put("IMEI", WifiUtils.getImei());
        ret.put("IMSI", WifiUtils.getImsi());
        // MAC bytes are sent as a hex string.
        ret.put("MAC", ByteUtils.byteToHexString(ScreenUtils.getMacAddressBytes()));
        ret.put("S_HEIGHT", "" + ScreenUtils.getScreenHeight());
        ret.put("S_WIDTH", "" + ScreenUtils.getScreenWidth());
        ret.put("LC", AppInfoHolder.getAppInfoByID(AppInfoHolder.AppInfoID.APP_INFO_LC));
        ret.put("CCHANNEL", AppInfoHolder.getAppInfoByID(AppInfoHolder.AppInfoID.APP_INFO_CURRENT_CHANNEL_ID));
        ret.put("UIN", QBContext.getInstance().getService(IAccountService.class).getCurrentUserName());
        ret.put("APN", Apn.getApnName(Apn.getApnTypeS()));
        ret.put("QIMEI", AppInfoHolder.getAppInfoByID(AppInfoHolder.AppInfoID.APP_INFO_QIMEI));
        ret.put("ANDROID_ID", ScreenUtils.getAndroidId(ContextHolder.getAppContext()));

        LogUtils.d("ProfileManager", "generateBaseInfo, base info=" + ret);

        synchronized (profileLock) {
            currentProfile.put((byte)1, ret);
            LogUtils.d("ProfileManager", "generateBaseInfo, current info=" + currentProfile);
        }
    }

    private void generateLBSInfo() {
        LogUtils.d("ProfileManager","generateLBSInfo");

        HashMap<String, String> ret = new HashMap<String, String>();
        try {
            // An empty location is left out rather than sent as an empty value.
            String strNetLocation = GeolocationManager.getInstance().getNetLocation(false, true);
            if (TextUtils.isEmpty(strNetLocation)) {
                LogUtils.d("ProfileManager", "generateLBSInfo, get net location failed");
            }
            else {
                ret.put("CELL_INFO", strNetLocation);
            }
            // Always recorded as "true" or "false", so this key is present in every type 2
            // profile.
            ret.put("PERMISSION_LOCATION", PermissionUtils.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) ? "true" : "false");

            ArrayList<Long> mAcMacList = GeolocationManager.getInstance().getWifiMacList();
            if (mAcMacList != null && mAcMacList.size() > 0) {
                // Sorted so the joined string stays stable when the scan order changes, e.g. [30,
                // 10, 20] becomes "10,20,30". Otherwise a reordering alone would count as a
                // change.
                Collections.sort(mAcMacList);
                StringBuilder builder = new StringBuilder();
                Long En = mAcMacList.get(0);
                if (En != null) {
                    builder.append(En);
                }
                for (int i = 1; i < mAcMacList.size(); i++) {
                    En = mAcMacList.get(i);
                    if (En != null) {
                        builder.append(",").append(En);
                    }
                }
                if (!TextUtils.isEmpty(builder.toString())) {
                    ret.put("WifiMAC", builder.toString());
                }
            }
        } catch (Exception e) {
            LogUtils.e("ProfileManager",e);
        }

        LogUtils.d("ProfileManager", "generateLBSInfo, lbs info=" + ret);

        synchronized (profileLock) {
            currentProfile.put((byte) 2, ret);
            LogUtils.d("ProfileManager", "generateLBSInfo, mcurrentinfo=" + currentProfile);
        }
    }

    private void generateDiffProfile() {
        LogUtils.d("ProfileManager", "generateDiffProfile");
        generateTypedDiffProfile((byte) 1);
        generateTypedDiffProfile((byte) 2);
        generateTypedDiffProfile((byte) 3);
        generateTypedDiffProfile((byte) 4);
    }

    private void generateTypedDiffProfile(byte type) {
        LogUtils.d("ProfileManager", "generteTypedDiffProfile, type=" + type);
        synchronized (profileLock) {
            // Types that were never generated (3 and 4) get no diff entry.
            HashMap<String, String> typedProfile = currentProfile.get(type);
            if (typedProfile == null) {
                LogUtils.d("ProfileManager", "generteTypedDiffProfile, currentProfile==null");
                return;
            }

            loadCachedProfile();
            // Without a baseline the whole type is treated as changed.
            if (cachedProfile == null) {
                diffProfile.put(type, typedProfile);
                LogUtils.d("ProfileManager", "generteTypedDiffProfile, cachedProfile==null");
                return;
            }
            HashMap<String, String> cachedProfileTmp = cachedProfile.get(type);
            if (cachedProfileTmp == null) {
                diffProfile.put(type, typedProfile);
                LogUtils.d("ProfileManager", "generteTypedDiffProfile, cachedProfile==null");
                return;
            }
            HashMap<String, String> diff = new HashMap<String, String>();
            Iterator<HashMap.Entry<String, String>> iter = typedProfile.entrySet().iterator();
            while (iter.hasNext()) {
                HashMap.Entry<String, String> entry = iter.next();
                // Empty values are never reported. A key that disappears is not sent as a removal.
                if (entry == null || TextUtils.isEmpty(entry.getKey()) || TextUtils.isEmpty(entry.getValue())) {
                    continue;
                }

                String cachedValue = cachedProfileTmp.get(entry.getKey());
                if (TextUtils.isEmpty(cachedValue)) {
                    diff.put(entry.getKey(), entry.getValue());
                }
                if (!StringUtils.isStringEqual(cachedValue, entry.getValue())) {
                    diff.put(entry.getKey(), entry.getValue());
                }
            }
            // Keeps the permission flag in every type 2 diff even when it is unchanged. As a
            // result, the request is never empty while type 2 is switched on.
            if (type == 2 && !diff.containsKey("PERMISSION_LOCATION")) {
                diff.put("PERMISSION_LOCATION", PermissionUtils.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) ? "true" : "false");
            }
            LogUtils.d("ProfileManager", "generteTypedDiffProfile, type=" + type + ", diffinfo=" + diff);
            diffProfile.put(type, diff);
        }
    }

    @Override
    public void onShutdown() {
        TaskRunner.getInstance().post(new Runnable() {
            public void run() {
                saveCachedProfile();
            }
        });
    }

    /**
     * 将本次上传的信息保存为缓存
     */
    boolean saveCachedProfile() {
        LogUtils.d("ProfileManager","saveCachedProfile");
        // Only the main browser process writes the file, and only after a successful upload in
        // this process.
        if (!uploadSucceeded || ThreadUtils.isQQBrowserProcess(ContextHolder.getAppContext()) == false) {
            LogUtils.d("ProfileManager", "saveCachedProfile, never report or not main process, ignore");
            return false;
        }

        byte[] tmp = null;
        synchronized (profileLock) {
            try {
                // Stores the full current profile, not the diff, so the next diff compares against
                // everything last sent.
                tmp = SerializeUtils.serialize(currentProfile);
            } catch (Throwable e) {
                e.printStackTrace();
                return false;
            }
        }

        byte[] data = DesHelper.encrypt(tmp);
        if (data == null || data.length <= 0) {
            return false;
        }

        File file = new File(FileUtils.getDataDir(ContextHolder.getAppContext()), "pfl.inf");
        if (file == null) {
           return false;
        }

        DataOutputStream out = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            out = new DataOutputStream(FileUtils.openOutputStream(file));
            // Length is written as a short to match readShort in loadCachedProfile.
            out.writeShort(data.length);
            out.write(data, 0, data.length);
        } catch (Exception e) {
            LogUtils.d("ProfileManager","saveCachedProfile, save exception");
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        LogUtils.d("ProfileManager", "saveCachedProfile, save ok");
        return true;
    }

    /**
     * "1|3" gives [1, 3]. Each token goes through Byte.valueOf, so it must be a decimal value in
     * -128..127; otherwise a NumberFormatException reaches the caller. An empty string or null
     * gives null.
     */
    private ArrayList<Byte> parseTypeList(String strId) {
        ArrayList<Byte> typeList = null;
        if (!TextUtils.isEmpty(strId)) {
            String []numList = strId.split("\\|");
            if (numList != null && numList.length > 0) {
                typeList = new ArrayList<Byte>();
                for (int i = 0; i < numList.length; i++) {
                    Byte num = Byte.valueOf(numList[i]);
                    if (num != null) {
                        typeList.add(num);
                    }
                }
            }
        }
        return typeList;
    }

    @Override
    public void onApplicationState(ActivityHandler.AppState state) {
        switch (state) {
            case background:
                inBackground = true;
                break;
            case foreground:
                if (inBackground) {
                    if (lastUpdateTime == 0) {
                        lastUpdateTime = PublicSettingManager2.getInstance().getLong("key_profile_last_update_time", 0L);
                    }
                    // 50 * 60 * 1000 = 3,000,000 ms, i.e. more than 50 minutes since the last
                    // successful upload.
                    if (System.currentTimeMillis() - lastUpdateTime > 50 * 60 * 1000) {

                        // Collection and sending run on a background executor, off the thread
                        // delivering the state change.
                        BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
                            @Override
                            public void doRun() {

                                try {
                                    LogUtils.d("ProfileManager", "onApplicationState run");
                                    RawWupRequest req = createAllProfileRequest(false);
                                    if (req != null) {
                                        WUPTaskProxy.send(req);
                                    }
                                } catch (Throwable e) {
                                    LogUtils.e("ProfileManager", e);
                                }
                            }
                        });

                    }
                }
                inBackground = false;
                break;
        }

    }
}
