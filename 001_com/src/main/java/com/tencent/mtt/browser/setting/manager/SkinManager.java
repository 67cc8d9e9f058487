/*
 * Keeps the app's current skin and a list of downloaded skin records, and installs, deletes and
 * switches skins. The single instance builds the current skin from the saved skin name when it is
 * created. The record list is read from the database asynchronously the first time any query needs
 * it, and queued pending actions run once that read succeeds. File copying and record deletion run
 * as messages on a background handler. Switch, install and delete results reach two listener sets:
 * skinListeners for install and selection events, and SkinChangeNotifier for actual skin changes.
 */
package com.tencent.mtt.browser.setting.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tencent.common.task.async.base.AsyncCallback;
import com.tencent.common.task.async.base.AsyncResult;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.downloadprovider.DownloadproviderHelper;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.resource.DefaultSkin;
import com.tencent.mtt.base.resource.FileSkin;
import com.tencent.mtt.base.resource.OomHandler;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.resource.Skin;
import com.tencent.mtt.base.resource.SkinFiles;
import com.tencent.mtt.base.resource.SkinMode;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.base.utils.AppFlags;
import com.tencent.mtt.base.utils.ListenerList;
import com.tencent.mtt.base.utils.PackageUtils2;
import com.tencent.mtt.browser.db.pub.SkinDownloadRecord;
import com.tencent.mtt.browser.download.engine.DownloadInfo;
import com.tencent.mtt.browser.download.engine.DownloadTask;
import com.tencent.mtt.browser.setting.skin.SkinChangeListener;
import com.tencent.mtt.browser.setting.skin.SkinDataManager;
import com.tencent.mtt.common.dao.async.AsyncOperation;
import com.tencent.mtt.settings.BaseSettings;
import com.tencent.mtt.settings.PublicSettingManager2;
import com.tencent.mtt.uifw2.QBUIAppEngine;
import com.tencent.tbs.common.download.BaseDownloadManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import com.tencent.xiafan.R;

/**
 * 皮肤管理：缓存皮肤数据，负责皮肤的安装、删除与切换。
 */
public final class SkinManager {
    /**
     * Callback queued by addPendingAction and run once by runPendingActions after the record list
     * has loaded successfully.
     */
    public interface PendingAction {
        void execute();
    }

    /**
     * Receiver for notifyProgress values; setProgressListener holds it only through a
     * WeakReference, so it can be collected while still registered.
     */
    public interface ProgressListener {
        void onProgress(int progress);
    }

    /**
     * One install job, carried from installSkin to SkinHandler message 0 and then reused as the
     * payload of the delayed message 2 that removes the source file.
     */
    private static class InstallRequest {
        public String skinName;
        public boolean silent;
        public String sourcePath;
        public String targetPath;

        public InstallRequest(String sourcePath, String targetPath, String skinName, boolean silent) {
            this.sourcePath = sourcePath;
            this.targetPath = targetPath;
            this.skinName = skinName;
            this.silent = silent;
        }
    }

    /**
     * Runs on the looper from getLooperForRunShortTime, so file copies, file deletes and database
     * deletes happen off the caller's thread, one message at a time in queue order.
     */
    private class SkinHandler extends Handler {
        public SkinHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Any exception from one message is logged here instead of leaving handleMessage, so
            // later queued messages are still handled.
            try {
                InstallRequest req = null;

                // Message codes: 0 installs a skin file, 1 deletes a skin record and its file, 2
                // deletes an install's source file.
                switch (msg.what) {
                    case 0:
                        req = (InstallRequest) msg.obj;
                        // The source must validate and the target must be prepared before copying;
                        // either failure, or a failed copy, goes through notifyInstallFailed,
                        // which also clears pendingSkinName.
                        if (!SkinFiles.isSourceValid(req.sourcePath)
                                || !SkinFiles.prepareTarget(req.targetPath)) {
                            notifyInstallFailed();
                            break;
                        }
                        if (!FileUtils.copyFile(req.sourcePath, req.targetPath)) {
                            notifyInstallFailed();
                            break;
                        }
                        // finishInstall gets the copied file's path and base name; clearing
                        // pendingSkinName afterwards lets installSkin accept the same file name
                        // again.
                        finishInstall(req.targetPath, req.skinName, req.silent);
                        pendingSkinName = null;
                        // Only non-silent installs remove the source .qbs file, 3000 ms later,
                        // through message 2 with the same request; silent installs leave it in
                        // place.
                        if (!req.silent)
                            sendMessageDelayed(obtainMessage(2, req), 3000);
                        break;
                    case 1: {
                        SkinDownloadRecord phoneSkinInfo = (SkinDownloadRecord) msg.obj;

                        // The id is read before the record leaves skinInfos, because getSkinId
                        // searches that list and would return -1 after the removal.
                        final int skinId = getSkinId(phoneSkinInfo.name);
                        getSkinDataManager().delete(phoneSkinInfo);
                        skinInfos.remove(phoneSkinInfo);
                        if (!TextUtils.isEmpty(phoneSkinInfo.name)) {
                            // The installed file is the record name plus ".apk" in the skin
                            // directory; records with an empty name skip file deletion.
                            File file = new File(SkinFiles.getSkinDir(context), phoneSkinInfo.name + ".apk");
                            if (file.exists()) {
                                file.delete();
                            }
                        }

                        final String name = phoneSkinInfo.name;
                        // Deletion listeners are called on the main thread with the id and name
                        // captured before removal.
                        BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
                            @Override
                            public void run() {
                                for (SkinChangeListener listener : skinListeners.getAll()) {
                                    listener.onDeleted(skinId, name);
                                }
                            }
                        });

                        // 取消相关下载
                        cancelDownloadsByAnnotation(name);
                        break;
                    }
                    case 2:
                        req = (InstallRequest) msg.obj;
                        // Deletes the original source file of a finished non-silent install if it
                        // is still there.
                        File file = new File(req.sourcePath);
                        if (file.exists())
                            file.delete();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                LogUtils.e(TAG, e);
            }
        }

    }

    static final String TAG = "NewSkinManager";
    /**
     * Compared case-insensitively with skin names in installSkin and finishInstall to decide
     * whether listeners get onInstallStart or the skin is reapplied; also reported by
     * notifyInstallFailed.
     */
    public String currentSkinName;
    /**
     * Mirror of isWallpaperSkin, refreshed by updateSkinState.
     */
    @Deprecated
    public boolean hasWallpaperSkin;
    /**
     * True when the current skin's type is 2; refreshed by updateSkinState.
     */
    @Deprecated
    public boolean isLightWallpaper;
    /**
     * File name of the install in progress; installSkin refuses a second request with the same
     * name until the handler clears it after success or failure.
     */
    public String pendingSkinName;
    /**
     * Mirror of getCurrentSkinName, refreshed by updateSkinState.
     */
    @Deprecated
    public String skinName;
    /**
     * Listeners for install, delete, update and selection events; skin change events go through
     * SkinChangeNotifier instead.
     */
    final ListenerList<SkinChangeListener> skinListeners = new ListenerList<>();
    /**
     * Actions waiting for the record list; emptied after each run of runPendingActions.
     */
    List<PendingAction> pendingActions = new ArrayList<>();
    Context context;
    Skin currentSkin = null;
    WeakReference<ProgressListener> progressListener = null;
    /**
     * Makes init run initSkin only once.
     */
    boolean initialized = false;
    /**
     * Held by finishInstall for its whole run, so file renames and database inserts for one
     * install do not interleave with another.
     */
    final Object lock = new Object();
    SkinDataManager skinDataManager;
    /**
     * Becomes true only inside the async load's success callback, unlike skinDatasLoaded.
     */
    boolean skinDataReady = false;

    /**
     * Null until the async load succeeds; afterwards holds non-null records with version 12 or
     * more, plus older "lsjd" and "night_mode" records.
     */
    List<SkinDownloadRecord> skinInfos;
    /**
     * Set true once the load has been started, not when it finishes, so readers still check
     * skinInfos for null.
     */
    boolean skinDatasLoaded;

    /**
     * Created lazily by initSkinHandler on the first install or delete.
     */
    Handler skinHandler;
    /**
     * When true, initSkin, generateSkin and createSkinByName produce DefaultSkin instead of the
     * named skin.
     */
    @Deprecated
    private boolean skinDisabled;

    /**
     * Reached only through InstanceHolder, so the first getInstance call builds the current skin
     * with the application context.
     */
    private SkinManager() {
        init(ContextHolder.getAppContext());
    }

    private void initSkinHandler() {
        if (skinHandler == null) {
            skinHandler = new SkinHandler(BrowserExecutorSupplier.getLooperForRunShortTime());
        }
    }

    /**
     * Every query method calls this first; because the flag is set at the end in all cases, only
     * the first call starts the database read and the result arrives later through the callback.
     */
    void loadSkinDatas() {
        if (!skinDatasLoaded) {
            try {
                LogUtils.d ("howl_performence", "initSkinDatas start");
                // 异步读取皮肤数据
                getSkinDataManager().loadAllAsync().setCallback(new AsyncCallback<List<SkinDownloadRecord>>() {
                    @Override
                    protected void onFailure(
                            final AsyncResult<List<SkinDownloadRecord>> arg0) {
                        LogUtils.d ("howl_performence", "initSkinDatas failed:"
                                                              + arg0.getError());
                    }

                    @Override
                    protected void onSuccess(AsyncResult<List<SkinDownloadRecord>> arg0) {
                        // Splits the records: null entries are dropped, version below 12 goes to
                        // deleteList unless the name is "lsjd" or "night_mode". Example: version
                        // 11 "ocean" is deleted, version 11 "night_mode" and version 12 "ocean"
                        // are kept.
                        List<SkinDownloadRecord> skinInfos = arg0.getResult();
                        LogUtils.d ("howl_performence", "initSkinDatas success, AsyncOperation Duration=" + ((AsyncOperation)arg0).getDuration()  );

                        ArrayList<SkinDownloadRecord> arrayList = new ArrayList<SkinDownloadRecord>();
                        ArrayList<SkinDownloadRecord> deleteList = new ArrayList<SkinDownloadRecord>();

                        for (SkinDownloadRecord record : skinInfos) {
                            if (record != null) {
                                // 版本号低于12的旧皮肤记录需删除（默认皮肤与夜间模式除外）
                                if (record.version < 12 && !TextUtils.equals(record.name, "lsjd") && !TextUtils.equals(record.name, "night_mode")) {
                                    deleteList.add(record);
                                } else {
                                    arrayList.add(record);
                                }
                            }

                        }

                        // The list is published before pending actions run, so those actions see
                        // loaded data.
                        SkinManager.this.skinInfos = arrayList;
                        skinDataReady = true;

                        runPendingActions();

                        // 删除旧皮肤记录
                        if (deleteList.size() > 0) {
                            for (SkinDownloadRecord record : deleteList) {
                                deleteSkin(record);
                                LogUtils.d (TAG, "initSkinDatas deleteOldSkin:" + record.name);
                            }
                        }
                    }

                });

            } catch (Exception e) {
                skinDatasLoaded = false;
                e.printStackTrace();
            }
        }
        skinDatasLoaded = true;
    }

    public boolean isSkinDataReady() {
        return skinDataReady;
    }

    /**
     * Returns names of records in state 4 with a non-empty name; an empty list while records are
     * not yet loaded.
     */
    public List<String> getInstalledSkinNames() {
        loadSkinDatas();
        List<String> result = new ArrayList<String>();
        if (skinInfos == null)
            return result;
        for (SkinDownloadRecord sdr : skinInfos) {
            if (sdr.state == 4 && !TextUtils.isEmpty(sdr.name)) {
                result.add(sdr.name);
            }
        }

        return result;
    }

    /**
     * Returns names of records in state 5, including null or empty names; an empty list while
     * records are not yet loaded.
     */
    public List<String> getPresetSkinNames() {
        loadSkinDatas();
        List<String> result = new ArrayList<String>();
        if (skinInfos == null)
            return result;
        for (SkinDownloadRecord sdr : skinInfos) {
            if (sdr.state == 5) {
                result.add(sdr.name);
            }
        }

        return result;
    }

    /**
     * Compares the stored "skin_dps_ver" with the installed app version; only a debug build with
     * an unchanged version returns early. Otherwise the three files are deleted and the current
     * version is stored.
     */
    private void deleteOldSkinFiles() {
        try {
            String lastVersionName = BaseSettings.getInstance().getString("skin_dps_ver", null);
            String currentVersionName = PackageUtils2.getPackageInfo(ContextHolder.getAppContext().getPackageName(), ContextHolder.getAppContext()).versionName;
            if(AppFlags.isDebug && TextUtils.equals(currentVersionName, lastVersionName))
                return;

            File file = new File(SkinFiles.getSkinDir(context), "wallpaper_dark.apk");
            if (file.exists()) {
                file.delete();
                LogUtils.d(TAG, "delete old skinDarkFile");
            }
            file = new File(SkinFiles.getSkinDir(context), "wallpaper_light.apk");
            if (file.exists()) {
                file.delete();
                LogUtils.d(TAG, "delete old skinLightFile");
            }
            file = new File(SkinFiles.getSkinDir(context), "night_mode.apk");
            if (file.exists()) {
                file.delete();
                LogUtils.d(TAG, "delete old skinNightFile");
            }
            BaseSettings.getInstance().setString("skin_dps_ver", currentVersionName);
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        }
    }

    /**
     * Builds currentSkin from the saved name at start-up; it falls back to DefaultSkin when skins
     * are disabled or the name is "lsjd", when the config fails to load, when the base skin cannot
     * be prepared, or when the skin is invalid.
     */
    private void initSkin() {
        // 删除旧版皮肤文件
        // {wallpaper_dark.apk, wallpaper_light.apk, night_mode.apk}
        deleteOldSkinFiles();

        Log.d("performance test", "skinmanager initskin 1");
        boolean needResetSkin = false;
        FileSkin skin = null;
        String skinName = getSavedSkinName();

        Log.d("performance test", "skinmanager initskin 2");
        // Local flag combining the "lsjd" name with the skinDisabled field.
        boolean skinDisabled = TextUtils.equals(skinName, "lsjd") || this.skinDisabled;

        Log.d("performance test", "skinmanager initskin 3");

        if (!skinDisabled) {
            // 夜间模式
            if (TextUtils.equals("night_mode", skinName)) {
                // Night mode uses type 1 and needs its base skin prepared; in debug builds
                // prepareSkin gets true as its last argument.
                skin = new FileSkin(context, SkinFiles.getSkinPath(context, skinName));
                skin.setName("night_mode");
                skin.setType(1);

                if (!SkinFiles.prepareSkin(context, "night_mode", AppFlags.isDebug)) {
                    needResetSkin = true;
                }
            } else {
                boolean shown = false;
                // A custom wallpaper has no file; its type comes from the stored
                // "key_skin_bg_type_6_8", and only 2 or 3 accept it. Any other value leaves shown
                // false, so the skin becomes null and DefaultSkin is used.
                if(TextUtils.equals("wallpaper_custom", skinName)) {      // 自定义壁纸
                    skin = new FileSkin(context, null);
                    skin.setName("wallpaper_custom");

                    int bgType = PublicSettingManager2.getInstance().getInt("key_skin_bg_type_6_8", 0);
                    if (bgType == 2 || bgType == 3) {
                        skin.setType(bgType);
                        shown = true;
                    }
                } else {
                    skin = new FileSkin(context, SkinFiles.getSkinPath(context, skinName));
                    shown = skin.loadConfig();
                }
                // Wallpaper types need their matching base skin prepared: type 3 "wallpaper_dark",
                // type 2 "wallpaper_light".
                if (shown) {
                    if (skin.getType() == 3) {
                        if (!SkinFiles.prepareSkin(context, "wallpaper_dark", false)) {
                            needResetSkin = true;
                        }
                    } else if (skin.getType() == 2) {
                        if (!SkinFiles.prepareSkin(context, "wallpaper_light", false)) {
                            needResetSkin = true;
                        }
                    }
                } else {
                    skin = null;
                }
            }
        }

        // An invalid skin is treated like a failed preparation, so both lead to DefaultSkin below.
        if (needResetSkin || (skin != null && !skin.isValid())) {
            needResetSkin = true;
        }

        Log.d("performance test", "skinmanager initskin 4");

        // After this currentSkin is never null, which updateSkinState depends on because it reads
        // the type without a check.
        if (needResetSkin || skin == null) {
            currentSkin = new DefaultSkin(context);
        } else {
            currentSkin = skin;
        }

        updateSkinState();
    }

    /**
     * Types 2 and 3 are wallpaper skins; returns false when there is no current skin.
     */
    public boolean isWallpaperSkin() {
        boolean result = false;
        if (currentSkin != null) {
            int type = currentSkin.getType();
            if (type == 2 || type == 3)
                result = true;
        }

        return result;
    }

    public boolean isDarkWallpaper() {
        return currentSkin != null && currentSkin.getType() == 3;
    }

    /**
     * Created on first use and reused by every database call in this class.
     */
    SkinDataManager getSkinDataManager() {
        if (skinDataManager == null)
            skinDataManager = new SkinDataManager();

        return skinDataManager;
    }

    /**
     * pendingSkinName is cleared at once on the calling thread; the listeners and the toast run
     * later on the main thread, with an empty string as the toast's format argument.
     */
    void notifyInstallFailed() {
        pendingSkinName = null;

        BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
            @Override
            public void run() {
                for (SkinChangeListener listener : skinListeners.getAll()) {
                    listener.onInstallFailed(getSkinId(currentSkinName), currentSkinName);
                }
                MttToaster.show(ResourceUtils.formatString(R.string.skin_install_failed, new Object[]{""}), Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Linear search by exact name through the loaded records; returns -1 while records are not
     * loaded and when no record matches.
     */
    public int getSkinId(String skinName) {
        loadSkinDatas();

        if (!skinDatasLoaded || null == skinInfos)
            return -1;

        for (int i = 0; i < skinInfos.size(); i++) {
            SkinDownloadRecord skinInfo = skinInfos.get(i);
            if (TextUtils.equals(skinInfo.name, skinName)) {
                return skinInfo.skinId;
            }
        }

        return -1;
    }

    /**
     * Requires more than 1024 * 1024 = 1,048,576 bytes of free data space.
     */
    static boolean hasEnoughStorage() {
        return FileUtils.getDataFreeSpace(ContextHolder.getAppContext()) > 1024 * 1024;
    }

    /**
     * Returns true when the install message is queued, not when the install succeeds; the outcome
     * reaches listeners later. Example: fileName "ocean.qbs" or "ocean" both give source
     * dir/ocean.qbs and the skin path for "ocean". Empty names and names equal to pendingSkinName
     * return false.
     */
    public boolean installSkin(String dir, String fileName, String skinName, boolean silent) {
        if (TextUtils.isEmpty(fileName) || fileName.equals(pendingSkinName))
            return false;

        boolean result = false;
        String skinNameWithoutExt = fileName;
        if (skinNameWithoutExt.endsWith(".qbs")) {
            skinNameWithoutExt = skinNameWithoutExt.substring(0,
                    skinNameWithoutExt.length() - ".qbs".length());
        }
        pendingSkinName = fileName;

        // notify installing
        if (!TextUtils.isEmpty(skinName) && skinName.equalsIgnoreCase(currentSkinName)) {
            for (SkinChangeListener listener : skinListeners.getAll()) {
                listener.onInstallStart(skinName);
            }
        }

        if (!hasEnoughStorage()) {
            MttToaster.show(
                    ResourceUtils.getString(R.string.skin_no_space),
                    Toast.LENGTH_SHORT);
            return result;
        }

        final String sourcePath = dir + File.separator + skinNameWithoutExt + ".qbs";
        final String targetPath = SkinFiles.getSkinPath(context, skinNameWithoutExt);
        String targetName = skinNameWithoutExt;

        initSkinHandler();
        if (null != skinHandler) {
            Message msg = Message.obtain(skinHandler, 0);
            msg.obj = new InstallRequest(sourcePath, targetPath, targetName, silent);
            msg.sendToTarget();
            result = true;
        } else {
            LogUtils.d(TAG, "installSkinFile mSkinHandler = null");
        }

        return result;
    }

    /**
     * finishInstall passes whether the record already existed as silent, so existing skins report
     * onUpdated and new ones report onInstalled.
     */
    void notifySkinSwitched(final int skinId, final String skinName, boolean silent) {
        for (SkinChangeListener listener : skinListeners.getAll()) {
            if (silent) {
                listener.onUpdated(skinId, skinName);
            } else
                listener.onInstalled(skinId, skinName);
        }
    }

    /**
     * Reapplies the named skin, then tells listeners it is selected; finishInstall uses this after
     * updating the current skin or after a silent new install.
     */
    void notifySkinRemoved(final int skinId, final String skinName) {
        applySkin(skinName);

        for (SkinChangeListener listener : skinListeners.getAll()) {
            listener.onSkinSelected(skinName);
        }
    }

    /**
     * Built-in skins and null records return false; otherwise true as soon as message 1 is queued,
     * and the actual removal happens later on the handler thread.
     */
    public boolean deleteSkin(SkinDownloadRecord skinInfo) {
        boolean result = false;
        if (skinInfo != null && !SkinFiles.isBuiltinSkin(skinInfo.name)) {
            result = true;

            initSkinHandler();
            if (null != skinHandler) {
                Message msg = Message.obtain(skinHandler, 1);
                msg.obj = skinInfo;
                msg.sendToTarget();
            } else {
                result = false;
                LogUtils.d(TAG, "deleteSkin mSkinHandler == null");
            }
        }

        return result;
    }

    /**
     * Returns true in SkinMode 1, otherwise only when the current skin's type is 1; that branch
     * needs currentSkin to be non-null.
     */
    public boolean isDefaultSkin() {
        boolean notDefault = true;
        switch (SkinMode.current) {
            case 1:
                notDefault = false;
                break;
            default:
                notDefault = currentSkin.getType() != 1;
                break;
        }

        return !notDefault;
    }

    /**
     * In SkinMode 1 returns false; otherwise the stored "isLightOpened_6_8" value, defaulting to
     * true.
     */
    @Deprecated
    public static boolean isLightOpened() {
        boolean ret = true;
        switch (SkinMode.current) {
            case 1:
                // 当前为夜间模式
                ret = false;
                break;
            default:
                ret = PublicSettingManager2.getInstance().getBoolean("isLightOpened_6_8", true);
                break;
        }

        return ret;
    }

    /**
     * Counts all loaded records of any state; 0 while records are not loaded.
     */
    public int getSkinCount() {
        loadSkinDatas();

        return skinDatasLoaded && skinInfos != null ? skinInfos.size() : 0;
    }

    /**
     * Rejects an empty name and, once records are loaded, a name already in the list; otherwise
     * inserts into the database and the list and starts a preview download cached under the skin
     * name.
     */
    public boolean addSkinInfo(SkinDownloadRecord si) {
        loadSkinDatas();

        if (TextUtils.isEmpty(si.name))
            return false;

        if (skinDatasLoaded && null != skinInfos) {
            for (SkinDownloadRecord skinInfo : skinInfos) {
                if (TextUtils.equals(si.name, skinInfo.name)) {
                    // 皮肤已经存在
                    return false;
                }
            }
        }

        // 皮肤不存在
        getSkinDataManager().insert(si);
        skinInfos.add(si);
        downloadCacheFile(si.name, si.previewUrl);
        return true;
    }

    /**
     * For user-made switches it stores whether the skin is not night mode and, for other skins
     * where isDefaultSkin is false, the name and type that resetSkin restores later.
     */
    void onSkinApplied(String skinName, boolean applyByUser) {
        boolean isNight = TextUtils.equals(skinName, "night_mode");
        LogUtils.d(TAG, "post handle is nightmode:" + isNight);
        if (applyByUser) {
            PublicSettingManager2.getInstance().setBoolean("isLightOpened_6_8", !isNight);
            if (!isNight && !isDefaultSkin()) {
                // remember last skin
                PublicSettingManager2.getInstance().setString("key_last_skin_name_6_8",
                        skinName);
                PublicSettingManager2.getInstance().setInt("key_last_skin_bg_type_6_8",
                        currentSkin.getType());
                LogUtils.d(TAG, "save last");
            }
        }
    }

    /**
     * Null listeners are ignored.
     */
    public void addSkinListener(SkinChangeListener listener) {
        if (listener != null) {
            skinListeners.add(listener);
        }
    }

    public void removeSkinListener(SkinChangeListener listener) {
        if (listener != null) {
            skinListeners.remove(listener);
        }
    }

    /**
     * These listeners receive the notifySkinListeners events sent by switchSkin, not the install
     * events of skinListeners.
     */
    public void addSkinChangeListener(SkinChangeListener listener) {
        SkinChangeNotifier.getInstance().addSkinChangeListener(listener);
    }

    public void removeSkinChangeListener(SkinChangeListener listener) {
        SkinChangeNotifier.getInstance().removeSkinChangeListener(listener);
    }

    /**
     * Wraps the notification in timing logs under the "skinchange" key.
     */
    void notifySkinListeners(int type, String skinName) {
        LogUtils.startTiming("skinchange");
        LogUtils.d(TAG, "skin notify listeners begin");
        SkinChangeNotifier.getInstance().notifySkinChanged(type, skinName);
        LogUtils.printCostTime(TAG, "skin name=" + skinName + " notify listener end", "skinchange");
    }

    /**
     * Returns null only for an empty name; every other failure gives DefaultSkin. Order: "lsjd" or
     * disabled, then "night_mode", then custom wallpaper, then a skin file whose config must load.
     */
    Skin generateSkin(String skinName, Bitmap bitmap) {
        Skin skin = null;
        if (TextUtils.isEmpty(skinName))
            return skin;

        if (TextUtils.equals("lsjd", skinName) || skinDisabled) {
            skin = new DefaultSkin(context);
        } else if (TextUtils.equals("night_mode", skinName)) {
            skin = new FileSkin(context, SkinFiles.getSkinPath(context, skinName));
            skin.setName("night_mode");
            skin.setLabel("");
            skin.setType(1);
            if (!SkinFiles.prepareSkin(context, "night_mode", true)) {
                skin = new DefaultSkin(context);
            }
        } else {
            FileSkin fileSkin;
            boolean shown = false;
            if(TextUtils.equals("wallpaper_custom", skinName)) {      // 自定义壁纸
                fileSkin = new FileSkin(context, null);
                fileSkin.setName("wallpaper_custom");
                if (bitmap != null) {
                    // 自动识别壁纸的深浅
                    int bgType = BitmapUtils.isHighlightWallPaper(bitmap) ? 2 : 3;
                    fileSkin.setType(bgType);
                    fileSkin.setWallpaper(bitmap, false);
                    shown = true;
                } else {// 启动时加载的为上次的壁纸类型
                    // Without a bitmap the type comes from "key_last_skin_bg_type_6_8", which
                    // onSkinApplied writes; values other than 2 or 3 leave shown false and the
                    // result becomes DefaultSkin.
                    int bgType = PublicSettingManager2.getInstance().getInt("key_last_skin_bg_type_6_8", 0);

                    if (bgType == 2 || bgType == 3) {
                        fileSkin.setType(bgType);
                        fileSkin.setWallpaper(null, false);
                        shown = true;
                    }
                }
            } else {
                fileSkin = new FileSkin(context, SkinFiles.getSkinPath(context, skinName));
                shown = fileSkin.loadConfig();
            }
            // Wallpaper skins also need their base skin prepared; a failed preparation makes shown
            // false, so the result is DefaultSkin.
            if (shown) {
                if (fileSkin.getType() == 3) {
                    shown = SkinFiles.prepareSkin(context, "wallpaper_dark", true);
                } else if (fileSkin.getType() == 2) {
                    shown = SkinFiles.prepareSkin(context, "wallpaper_light", true);
                }
            }
            skin = fileSkin;
            if (!shown || !fileSkin.isValid())
                skin = new DefaultSkin(context);
        }

        return skin;
    }

    /**
     * Returns null when the config cannot load, which finishInstall treats as a failed install;
     * type 0 or disabled skins give DefaultSkin, whose name finishInstall then uses.
     */
    Skin createSkinByName(String skinName) {
        Skin skin = null;

        if (!TextUtils.isEmpty(skinName)) {
            FileSkin fileSkin = new FileSkin(context, SkinFiles.getSkinPath(context, skinName));
            if (fileSkin.loadConfig()) {
                skin = fileSkin;
                if (fileSkin.getType() == 0 || skinDisabled)
                    skin = new DefaultSkin(context);
            }
        }

        return skin;
    }

    /**
     * Returns -1 when there is no current skin.
     */
    public int getCurrentSkinType() {
        return null == currentSkin ? -1 : currentSkin.getType();
    }

    public int getSkinType() {
        return getCurrentSkinType();
    }

    /**
     * Type 1 is the night skin that initSkin and generateSkin build for "night_mode".
     */
    public boolean isNightMode() {
        return getCurrentSkinType() == 1;
    }

    /**
     * SkinMode 1 always means "night_mode"; other modes read "skin_v12", defaulting to "lsjd".
     */
    public static String getSavedSkinName() {
        String skinName;

        switch (SkinMode.current) {
            case 1:
                skinName = "night_mode";
                break;
            case 0:
            default:
                skinName = BaseSettings.getInstance().getString("skin_v12", "lsjd");
                break;
        }

        return skinName;
    }

    /**
     * Returns an empty string when there is no current skin.
     */
    public String getCurrentSkinName() {
        return currentSkin == null ? "" : currentSkin.getName();
    }

    /**
     * User-made switch with no bitmap; listeners are notified later on the main thread.
     */
    public boolean applySkin(String skinName) {
        return switchSkin(skinName, null, true, false);
    }

    public boolean switchSkin(String skinName) {
        return applySkin(skinName);
    }

    /** Makes the picture the wallpaper skin (saveWallpaper). */
    public void applySkinBitmap(Bitmap bitmap) {
        saveWallpaper(bitmap);
    }

    /**
     * Returns false only when generateSkin returns null, which happens for an empty name. A
     * user-made switch also sets SkinMode.current to 0 and stores the name and type. With
     * forceUpdateSync true, listeners are notified on the calling thread; otherwise the
     * notification is posted to the main thread.
     */
    public boolean switchSkin(final String skinName, final Bitmap bkgImage, boolean applyByUser,
                              boolean forceUpdateSync) {
        boolean result = false;
        LogUtils.t(TAG, "switchSkin=" + skinName + ",changeSetting=" + applyByUser + ",needNotifySync=" + forceUpdateSync);

        final Skin skin = generateSkin(skinName, bkgImage);
        if (skin == null) {
            LogUtils.t(TAG, "generateSkinByName failed!");
        } else {
            currentSkin = skin;
            updateSkinState();

            if (applyByUser) {
                SkinMode.current = 0;
                BaseSettings.getInstance().setString("skin_v12", skinName);
                PublicSettingManager2.getInstance().setInt(
                        "key_skin_bg_type_6_8", currentSkin.getType());

            }

            final int type = skin.getType();
            onSkinApplied(skinName, applyByUser);

            if (!forceUpdateSync) {
                BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
                    @Override
                    public void run() {
                        notifySkinListeners(type, skinName);
                    }
                });
            } else {
                notifySkinListeners(type, skinName);
            }

            result = true;
        }

        return result;
    }

    /**
     * Does nothing for names with no record. Otherwise onSkinSelected goes to listeners on the
     * caller's thread, and applySkin is posted to the main thread.
     */
    public void removeSkin(final String skinName) {
        int id = getSkinId(skinName);
        if (id != -1) {
            // notify removing
            if (!TextUtils.isEmpty(skinName)) {
                for (SkinChangeListener listener : skinListeners.getAll()) {
                    listener.onSkinSelected(skinName);
                }
            }

            // 抛到主线程执行
            BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
                @Override
                public void run() {
                    applySkin(skinName);
                }
            });
        }
    }

    /**
     * Shows the failure toast with the skin name, then deletes the skin file; IO and argument
     * exceptions from the delete are ignored.
     */
    void deleteSkinFile(String skinName) {
        MttToaster.show(ResourceUtils.formatString(R.string.skin_install_failed, new Object[]{skinName}), Toast.LENGTH_SHORT);
        try {
            FileUtils.delete(new File(SkinFiles.getSkinPath(context, skinName)));
        } catch (IllegalArgumentException ex) {
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
    }

    /**
     * Runs under lock after the copy. When the skin's own name differs from the file's base name,
     * the file is renamed. Example: file "ocean" declaring name "sea" moves to the "sea" path,
     * replacing any file there, and a failed rename deletes the "ocean" file. The record is then
     * updated or inserted, and listeners are told on the main thread.
     */
    void finishInstall(String sourcePath, String targetName, boolean silent) {
        synchronized (lock) {
            Skin skin = null;
            boolean installed = true;

            skin = createSkinByName(targetName);

            if (skin != null)
                installed = true;
            else
                installed = false;

            if (installed) {
                final String skinName = skin.getName();
                if (!TextUtils.equals(targetName, skinName)) {
                    File sourceFile = new File(SkinFiles.getSkinPath(context, targetName));
                    File targetFile = new File(SkinFiles.getSkinPath(context, skinName));
                    if (targetFile.exists())
                        targetFile.delete();

                    installed = sourceFile.renameTo(targetFile);
                }
            }
            if (!installed) {
                deleteSkinFile(targetName);
            } else {

                String skinName = skin.getName();
                // A skin with an empty name leaves the method here, with no record saved and no
                // listeners notified.
                if (TextUtils.isEmpty(skinName))
                    return;

                boolean alreadyExists = false;
                // The database, not the in-memory list, decides whether this is an update; -1
                // means the skin is new.
                int skinId = getSkinDataManager().getIdByName(skinName);
                if (skinId != -1) {
                    alreadyExists = true;
                }

                if (alreadyExists) {
                    try {
                        // An existing record is only updated if it is also in the loaded list;
                        // findSkinInfo returns null while records are not loaded.
                        SkinDownloadRecord exists = findSkinInfo(skinName);
                        if (null != exists) {
                            exists.id = (long) skinId;
                            exists.state = 4;
                            exists.name = skin.getName();
                            exists.path = skin.getFilePath();
                            exists.downloadState = 1;
                            getSkinDataManager().update(exists);
                        }
                    } catch (IndexOutOfBoundsException ex) {
                        ex.printStackTrace();
                    }
                } else {
                    // The current record count, or 0 while records are not loaded, is passed as
                    // the new record's second constructor value.
                    int count = getSkinCount();
                    // add
                    final SkinDownloadRecord skinInfo = new SkinDownloadRecord(null, count, skinName, "/",
                            skin.getDisplayName(), 4, 0, "", "", 2, 12, new Date(), new Date(), "0",
                            "0", "", "", "", 0, 0);
                    getSkinDataManager().insert(skinInfo);

                    // Skipped while skinInfos is still null because the async load has not finished.
                    if (skinInfos != null)
                        skinInfos.add(skinInfo);
                }
                final String name = skinName;
                final boolean alreadyExistsFinal = alreadyExists;
                final boolean silentFinal = silent;
                BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Existing skins report onUpdated and new ones onInstalled, because
                        // alreadyExists is passed as the silent flag.
                        notifySkinSwitched(skinId, name, alreadyExistsFinal);

                        // An updated skin is reapplied only when it is the current one. A new
                        // non-silent skin gets onInstallComplete and a success toast; a new silent
                        // skin is applied at once through notifySkinRemoved.
                        if (alreadyExistsFinal) {
                            // update
                            if (!TextUtils.isEmpty(name) && name.equalsIgnoreCase(currentSkinName)) {
                                notifySkinRemoved(skinId, name);
                            }
                        } else {
                            if (!silentFinal) {
                                for (SkinChangeListener listener : skinListeners.getAll()) {
                                    listener.onInstallComplete(skinId, name);
                                }

                                MttToaster.show(ResourceUtils.getString(R.string.skin_install_success), Toast.LENGTH_SHORT);
                            } else {
                                notifySkinRemoved(skinId, name);
                            }
                        }
                    }
                });

                LogUtils.d(TAG, "insert skin to DB over...");
                LogUtils.d(TAG, "end installing the skin...");
            }
        }
    }

    /**
     * Empty input gives an empty string; otherwise FileUtils.getFileName's result.
     */
    public String getSkinFileName(String file) {
        if (TextUtils.isEmpty(file))
            return "";

        return FileUtils.getFileName(file);
    }

    /**
     * Keeps the text before the first underscore of the file name. Example: "ocean_v2.qbs" gives
     * "ocean"; a name with no underscore is returned whole.
     */
    public String getSkinBaseName(String fileShortName) {
        if (TextUtils.isEmpty(fileShortName))
            return "";

        String retStr = FileUtils.getFileName(fileShortName);
        if (!TextUtils.isEmpty(retStr)) {
            String[] ret = retStr.split("_");
            if (ret.length > 0)
                retStr = ret[0];
        }

        return retStr;
    }

    /**
     * Returns the file name part of the record's fileUrl, or an empty string for a null record or
     * empty URL.
     */
    public String getSkinInfoFileName(SkinDownloadRecord si) {
        if (si == null || TextUtils.isEmpty(si.fileUrl))
            return "";

        return FileUtils.getFileName(si.fileUrl);
    }

    /**
     * The argument is matched against record names by findSkinInfo; returns the display name's
     * hash, or -1 when no record matches.
     */
    public int getSkinInfoHash(String url) {
        SkinDownloadRecord si = findSkinInfo(url);
        if (si != null)
            return si.displayName.hashCode();
        else
            return -1;
    }

    /**
     * The holder class creates the instance on first access; JVM class initialization makes that
     * creation happen once.
     */
    public static SkinManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Sets the context before initSkin, which reads it; later calls with another context have no
     * effect.
     */
    public void init(Context ctx) {
        if (!initialized) {
            context = ctx;
            initSkin();
            initialized = true;
        }
    }

    public Skin getCurrentSkin() {
        return currentSkin;
    }

    /**
     * Wallpaper skins are replaced by a new DefaultSkin unless ignoreWallpaper is true; otherwise
     * the current skin is returned.
     */
    public Skin getSkinForDisplay(boolean ignoreWallpaper) {
        if (!ignoreWallpaper && isWallpaperSkin())
            return new DefaultSkin(context);

        return currentSkin;
    }

    /**
     * Matches the argument against record names exactly, skipping null records and empty names;
     * returns null while records are not loaded or when none match.
     */
    public SkinDownloadRecord findSkinInfo(String url) {
        loadSkinDatas();

        if (!skinDatasLoaded || null == skinInfos) {
            return null;
        }
        if (skinInfos.size() <= 0)
            return null;

        for (int i = 0; i < skinInfos.size(); i++) {
            SkinDownloadRecord skinInfo = skinInfos.get(i);
            if (skinInfo != null && !TextUtils.isEmpty(skinInfo.name) && skinInfo.name.equals(url)) {
                return skinInfo;
            }
        }

        return null;
    }

    /**
     * A null bitmap is ignored. Otherwise the image is written to the wallpaper directory on an IO
     * thread, onSkinSelected is sent from that thread, and the user-made switch to
     * "wallpaper_custom" runs on the main thread with the bitmap. Running out of memory goes to
     * OomHandler and skips the switch.
     */
    public void saveWallpaper(final Bitmap bitmap) {
        if (bitmap == null)
            return;

        BrowserExecutorSupplier.postForIoTasks(new BrowserExecutorSupplier.BackgroundRunable() {

            @Override
            public void doRun() {
                try {
                    FileUtils.saveImage(
                            new File(SkinFiles.getWallpaperDir(context), "theme_func_content_image_bkg_normal.png"),
                            bitmap);

                    for (SkinChangeListener listener : skinListeners.getAll()) {
                        listener.onSkinSelected("wallpaper_custom");
                    }

                    // 在主线程切换皮肤
                    BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {

                        @Override
                        public void run() {
                            switchSkin("wallpaper_custom", bitmap, true, false);
                        }
                    });
                } catch (OutOfMemoryError e) {
                    OomHandler.handle(e);
                }
            }

        });

    }

    /**
     * Requires a non-null currentSkin; it refreshes the mirror fields and passes QBUIAppEngine
     * three flags: type is not 1, type is 2, and wallpaper skin.
     */
    private void updateSkinState() {
        skinName = getCurrentSkinName();
        hasWallpaperSkin = isWallpaperSkin();
        isLightWallpaper = currentSkin.getType() == 2;
        QBUIAppEngine.getInstance().setSkinState(currentSkin.getType() != 1, isLightWallpaper,
                isWallpaperSkin());
    }

    public void onSkinsReady() {

    }

    public void onSkinUpdate(
            @SuppressWarnings("unused") String skinName,
            @SuppressWarnings("unused") String url) {

    }

    /**
     * True only when a loaded record in state 4 has the same name; false for a null argument or
     * unloaded records.
     */
    public boolean isSkinInstalled(SkinDownloadRecord skinInfo) {
        if (skinInfo != null) {
            loadSkinDatas();
            if (skinInfos == null)
                return false;

            for (SkinDownloadRecord skin : skinInfos) {
                if (skin == null)
                    continue;
                if (skin.state == 4 && TextUtils.equals(skin.name, skinInfo.name))
                    return true;
            }
        }

        return false;
    }

    /**
     * Matches names in any state; false for an empty name or while records are not loaded.
     */
    public boolean hasSkinNamed(String skinName) {
        loadSkinDatas();

        if (!TextUtils.isEmpty(skinName) && skinDatasLoaded && skinInfos != null) {
            for (SkinDownloadRecord sdr : skinInfos) {
                if (TextUtils.equals(sdr.name, skinName))
                    return true;
            }
        }

        return false;
    }

    /**
     * Returns the live list, not a copy, or null before the async load has succeeded.
     */
    public List<SkinDownloadRecord> getSkinInfos() {
        loadSkinDatas();
        return skinInfos;
    }

    /**
     * Builds a fresh skin through generateSkin without making it current or changing settings.
     */
    public Skin getSkinByName(String skinName) {
        Skin skin = null;
        if (!TextUtils.isEmpty(skinName))
            skin = generateSkin(skinName, null);

        return skin;
    }

    /**
     * Affects skins built after this call; the current skin stays as it is until the next switch.
     */
    public void setSkinDisabled(boolean disable) {
        skinDisabled = disable;
    }

    /**
     * Null only for an empty name, since generateSkin returns a skin for every other name.
     */
    public Drawable getSkinDrawable(String skinName) {
        Drawable result = null;
        Skin skin = getSkinByName(skinName);
        if (skin != null)
            result = skin.getPreview();

        return result;
    }

    /**
     * With applyDefault true the skin becomes "night_mode". Otherwise the last stored skin is
     * used, with "night_mode" replaced by "lsjd". Both paths force SkinMode 0 and notify listeners
     * synchronously.
     */
    public void resetSkin(boolean applyDefault) {
        String savedSkin = "";
        if (applyDefault) {
            savedSkin = "night_mode";
        } else {
            savedSkin = PublicSettingManager2.getInstance().getString(
                    "key_last_skin_name_6_8", "lsjd");

            // 当前需要退出夜间模式，就不能重新进入夜间模式
            if (TextUtils.equals(savedSkin, "night_mode"))
                savedSkin = "lsjd";
        }
        // 即使当前不考虑皮肤设置，也要重置
        SkinMode.current = 0;
        switchSkin(savedSkin, null, true, true);

    }

    /**
     * A cached file under one day old (24 * 60 * 60 * 1000 = 86,400,000 ms) is kept and nothing
     * downloads. Example: a 25-hour-old file is deleted and fetched again into the cache directory
     * without a notification or chooser.
     */
    public void downloadCacheFile(String fileName, String url) {
        if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(url))
            return;

        File cacheDir = FileUtils.getCacheDir();
        if (cacheDir != null) {

            File file = new File(cacheDir, fileName);

            if (file.exists()) {
                // 有效期为1天
                if (System.currentTimeMillis() - file.lastModified() > 24 * 60 * 60 * 1000) {
                    FileUtils.deleteQuietly(file);
                } else {
                    return;
                }
            }

            DownloadInfo fileInfo = new DownloadInfo();
            fileInfo.url = url;
            fileInfo.needNotification = false;
            fileInfo.flag |= 0x20;
            fileInfo.hasChooserDlg = false;
            fileInfo.isPluginTask = true;

            fileInfo.fileFolderPath = cacheDir.getAbsolutePath();
            fileInfo.fileName = fileName;

            BaseDownloadManager.getInstance().startDownload(fileInfo);
        }
    }

    /**
     * Removes every download task whose annotation equals the given text ignoring case; installs
     * and deletions pass the skin name here.
     */
    public void cancelDownloadsByAnnotation(String annotation) {
        if (!TextUtils.isEmpty(annotation)) {
            List<DownloadTask> tasks = DownloadproviderHelper.getAllDownloadList();
            if (tasks != null) {
                for (DownloadTask task : tasks) {
                    if (annotation.equalsIgnoreCase(task.getAnnotation())) {
                        BaseDownloadManager.getInstance().deleteTask(task.getDownloadTaskId(), true);
                    }
                }
            }
        }
    }

    /**
     * Returns null for an empty name, a missing cache directory or an out-of-memory error while
     * decoding.
     */
    public Bitmap loadCachedImage(String fileName) {
        Bitmap bitmap = null;
        if (TextUtils.isEmpty(fileName))
            return bitmap;

        File cacheDir = FileUtils.getCacheDir();
        if (cacheDir != null) {
            File file = new File(cacheDir, fileName);
            try {
                bitmap = FileUtils.getImage(file);
            } catch (OutOfMemoryError oom) {
                oom.printStackTrace();
            }
        }

        return bitmap;
    }

    /**
     * Duplicates by equals are not queued twice.
     */
    public void addPendingAction(PendingAction action) {
        if (!pendingActions.contains(action)) {
            pendingActions.add(action);
        }
    }

    public void removePendingAction(PendingAction action) {
        pendingActions.remove(action);
    }

    /**
     * Iterates over a copy so an action may add or remove actions without breaking the loop; the
     * clear afterwards also drops any actions added during the run, without running them.
     */
    void runPendingActions() {
        ArrayList<PendingAction> actions = new ArrayList<PendingAction>(pendingActions);
        for (PendingAction action : actions) {
            action.execute();
        }

        this.pendingActions.clear();
    }

    /**
     * Replaces any earlier listener; null just clears it.
     */
    public void setProgressListener(ProgressListener handler) {
        if (progressListener != null) {
            progressListener.clear();
            progressListener = null;
        }

        if (handler != null)
            progressListener = new WeakReference<ProgressListener>(handler);
    }

    /**
     * Does nothing when no listener is set or it has been collected.
     */
    public void notifyProgress(int progress) {
        if (progressListener != null) {
            ProgressListener listener = progressListener.get();
            if (listener != null)
                listener.onProgress(progress);
        }
    }

    private static class InstanceHolder {
        static final SkinManager INSTANCE = new SkinManager();
    }
}
