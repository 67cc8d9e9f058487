/*
 * Keeps the device's 16-byte guid and the validation bytes that prove it, and serves them to the
 * rest of the app. On first use loadGuid tries a fixed chain of stores: internal files, external
 * files, their backups, app settings, TbsGuidLoader, a system setting, then older guid-only files.
 * Once a guid verifies, an IO task rewrites every other store that disagrees. createGuidRequest
 * asks the server for a guid over WUP, and onWUPTaskSuccess verifies the reply, saves it through
 * acceptGuid and notifies listeners. Shared mutable state (guid, validation, guidHex, the loaded
 * and requesting flags) is read from several threads, and only some methods are synchronized.
 */
package com.tencent.mtt.base.wup;

import android.content.ContentResolver;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.ByteUtils;
import com.tencent.common.utils.DesUtils;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.ThreadUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.common.wup.WUPTaskProxy;
import com.tencent.mtt.AppInfoHolder;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.base.utils.WifiUtils;
import com.tencent.mtt.base.wup.MTT.GuidReq;
import com.tencent.mtt.base.wup.MTT.GuidRsp;
import com.tencent.mtt.settings.BaseSettings;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Process-wide singleton that also acts as the WUP callback for its own guid requests. A guid
 * counts as valid only when 3DES-decoding its validation bytes with validationKey reproduces the
 * guid in the first 16 bytes.
 */
public class GuidManager implements IWUPRequestCallBack {
    /**
     * A request whose bind object is an Integer equal to this value saves the server guid but
     * skips notifyPendingGuid. The field is public and mutable, so callers can change which bind
     * value is ignored.
     */
    public static int ignoreBindType = 1;

    /**
     * Store ids shared by getGuidFileByType, saveGuidByType, loadGuidByType and startValidation.
     * Ids 6 and 7 are not files: 6 is the hex string in BaseSettings and 7 is a pair of
     * Settings.System values, so getGuidFileByType returns null for both.
     */
    private static final int GUID_STORE_TYPE_FROM_LOCAL = 0;
    private static final int GUID_STORE_TYPE_FROM_LOCAL_BACKUP = 1;
    private static final int GUID_STORE_TYPE_FROM_SDCARD = 2;
    private static final int GUID_STORE_TYPE_FROM_SDCARD_BACKUP = 3;
    private static final int GUID_STORE_TYPE_FROM_OLD_LOCAL = 4;
    private static final int GUID_STORE_TYPE_FROM_OLD_SDCARD = 5;
    private static final int GUID_STORE_TYPE_FROM_SHARED_PREFS = 6;
    private static final int GUID_STORE_TYPE_FROM_TBS_ENHANCE = 7;

    // directory kinds for getStoreDir
    private static final int SDCARD_OR_LOCAL_FLAG = 0;
    /**
     * Directory kinds for getStoreDir: 1 is under the app's external directory, 2 is under the
     * internal files dir, and 3 is directly under the external storage root.
     */
    private static final int SDCARD_FLAG = 1;
    private static final int GUID_FLAG = 2;
    private static final int BACKUP_FLAG = 3;

    // triple-DES key for checking the guid validation (placeholder value)
    private static final byte[] validationKey = new byte[24];
    /**
     * Listeners told by notifyPendingGuid whether a server guid differs from the stored one.
     * Iterate over the list or add to it only while holding listenerLock.
     */
    public ArrayList<GuidChangeListener> guidListeners = new ArrayList<>();
    public Object listenerLock = new Object();
    /**
     * Current guid, or null until a store or the server supplies one. getGuid may set it to 16
     * zero bytes, which isAllZero and checkGuidValidation treat as having no guid.
     */
    byte[] guid = null;
    /**
     * Guid most recently decoded from storage, recorded even when its validation check failed.
     * notifyPendingGuid compares each server guid with it to decide guidChanged.
     */
    private byte[] savedGuid = null;
    /**
     * Cached hex form of guid. It is set wherever guid is set, and getGuidHex may store "" here so
     * that the next call computes it again.
     */
    private String guidHex = null;
    /**
     * Validation bytes paired with guid. They stay null when the guid came from an old guid-only
     * file.
     */
    byte[] validation = null;
    private WupCallback guidCallback = null;
    private GuidManager.PendingGuidListener pendingListener = null;
    /**
     * Number of consecutive server replies that failed checkGuidValidation. It caps retries at 3
     * and is reset to 0 by the first valid reply.
     */
    private int validateFailCount = 0;
    /**
     * Set once loadGuid has run so later calls return at once. acceptGuid and the no-permission
     * failure path clear it so the next loadGuid reads the stores again.
     */
    private volatile boolean loaded = false;
    /**
     * True from createGuidRequest until a success or failure callback. While set, every new
     * request is refused except validation retries (trigger type 2).
     */
    private volatile boolean requesting = false;
    private volatile boolean requestPending = false;
    /**
     * Caches a positive result of isGuidValid. A false result is recomputed on every call, so it
     * turns true once guid and validation become a matching pair.
     */
    boolean guidValid = false;
    boolean guidChanged = false;
    TbsGuidLoader tbsLoader = null;
    GuidRsp tbsGuidRsp = null;
    /**
     * -1 until loadGuid reaches the TbsGuidLoader step, then 0 if the loader had no response and 1
     * if it had one.
     */
    private byte tbsState = -1;
    /**
     * Caches only a granted READ_EXTERNAL_STORAGE check, so a denied permission is checked again
     * each time hasSdcardPermission runs.
     */
    private boolean sdcardPermission = false;

    /**
     * Step of loadGuid that produced the guid: 1 to 8 for the stores tried in order, or 10 plus
     * the loader's own source index for the TbsGuidLoader step.
     */
    private int guidSource = 0;
    /**
     * Guid as it stood when loadGuid finished, exposed through getLoadedGuid. It is only assigned
     * on the successful loadGuid paths.
     */
    private byte[] loadedGuid = null;
    /**
     * Cleared when loadGuid finds no verified guid in the local stores and falls back to
     * TbsGuidLoader.
     */
    private boolean selfGenerated = true;
    /**
     * Set by getGuidFileByType when it has to create the external guid file or the external backup
     * file. buildGuidReq uses these flags to choose iUserStatus.
     */
    private boolean sdcardFileCreated = false;
    private boolean sdcardBackupCreated = false;

    /**
     * The constructor loads the guid right away, so the first getInstance call does disk and
     * settings I/O on the calling thread.
     */
    private GuidManager() {
        loadGuid();
    }

    /**
     * Lazy holder idiom: the JVM class-loading rules create INSTANCE once, on the first call,
     * without explicit locking.
     */
    public static GuidManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public boolean isSelfGenerated() {
        return selfGenerated;
    }

    /**
     * Re-requests a guid after the server sent a pair that failed verification, with trigger type
     * 2 so that the requesting flag does not block it. After 3 consecutive failures it stops
     * silently until a valid reply resets the counter.
     */
    private void retryRequestGuid() {
        LogUtils.d("GUIDManager", "requestGuidByValidateFail");
        if (this.validateFailCount < 3) {
            this.validateFailCount++;
            sendGuidRequest(2, null);
        }
    }

    /**
     * Explicit request with trigger type 3. The callback is stored in a single field, so a later
     * call replaces an earlier one, and it receives the bind object when the request succeeds or
     * fails.
     */
    public void requestGuid(WupCallback callback, Object object) {
        LogUtils.d("GUIDManager", "requestGuidByCmd");
        this.guidCallback = callback;
        sendGuidRequest(3, object);
    }

    public void setPendingListener(GuidManager.PendingGuidListener pendingGuidListener) {
        this.pendingListener = pendingGuidListener;
    }

    /**
     * createGuidRequest returns null when a request is already running or when there is neither a
     * valid guid nor storage permission. In those cases nothing is sent and nothing is reported
     * back.
     */
    private void sendGuidRequest(int type, Object object) {
        WUPRequestBase base = createGuidRequest(type, object);
        if (base != null) {
            WUPTaskProxy.send(base);
        }
    }

    /**
     * Never returns null. If nothing can be loaded it returns 16 zero bytes, and with storage
     * permission it also stores that zero array in guid, so later calls skip loadGuid.
     */
    public byte[] getGuid() {
        LogUtils.d("GUIDManager", "getGuid");
        if (guid == null) {
            LogUtils.d("GUIDManager", "getGuid null and read local");
            loadGuid();
            if (guid == null) {
                // Without storage permission, guid stays null, so each later call retries
                // loadGuid; the retry works because loadGuid clears loaded on its no-permission
                // failure path.
                if (hasSdcardPermission()) {
                    this.guid = new byte[16];
                    LogUtils.d("GUIDManager", "getGuid null and read local is null set default");
                }
            }
        }
        byte[] bs;
        if (this.guid == null) {
            bs = new byte[16];
        } else {
            bs = this.guid;
        }
        LogUtils.d("GUIDManager", "get guid:" + ByteUtils.byteToHexString(bs));
        return bs;
    }

    public byte[] getGuidBytes() {
        return getGuid();
    }

    /**
     * Writes the pair to up to five stores: internal file, external file, internal backup,
     * external backup and app settings. The two external stores are skipped without storage
     * permission. Returns 0 if at least one write reported 0, otherwise -1. Synchronized, so
     * concurrent saves do not interleave.
     */
    private synchronized int saveGuid(byte[] guid, byte[] validation) {
        LogUtils.d("GUIDManager", "saveGuid");
        int finalResult = -1;
        boolean hasPermission = hasSdcardPermission();
        if (saveGuidByType(GUID_STORE_TYPE_FROM_LOCAL, guid, validation) == 0) {
            LogUtils.d("GUIDManager", "saveGuid to local succ");
            finalResult = 0;
        }
        if (hasPermission && saveGuidByType(GUID_STORE_TYPE_FROM_SDCARD, guid, validation) == 0) {
            LogUtils.d("GUIDManager", "saveGuid to sdcard succ");
            finalResult = 0;
        }
        if (saveGuidByType(GUID_STORE_TYPE_FROM_LOCAL_BACKUP, guid, validation) == 0) {
            LogUtils.d("GUIDManager", "saveGuid to local backup succ");
            finalResult = 0;
        }
        if (hasPermission && saveGuidByType(GUID_STORE_TYPE_FROM_SDCARD_BACKUP, guid, validation) == 0) {
            LogUtils.d("GUIDManager", "saveGuid to sdcard backup succ");
            finalResult = 0;
        }
        if (saveGuidByType(GUID_STORE_TYPE_FROM_SHARED_PREFS, guid, validation) == 0) {
            LogUtils.d("GUIDManager", "saveGuid to old shared prefs succ");
            finalResult = 0;
        }
        return finalResult;
    }

    /**
     * Schedules an IO task that makes every store other than validationSource match the current
     * guid. It returns early unless ThreadUtils reports the app's main process, so other processes
     * never rewrite the shared files.
     */
    private void startValidation(final int validationSource) {
        if (!ThreadUtils.isQQBrowserProcess(ContextHolder.getAppContext())) {
            LogUtils.d("GUIDManager", "startValidation: not MTT Proc, retunr");
            return;
        }
        BrowserExecutorSupplier.forIoTasks().execute(new Runnable() {

            @Override
            public void run() {
                // guid and validation are read when the task runs, not when it is scheduled, so a
                // guid accepted in between is the one written to the stores.
                if (!isGuidValid()) {
                    LogUtils.d("GUIDManager", "startValidation: current guid not valid, ignore");
                    return;
                }
                boolean hasPermission = hasSdcardPermission();
                // The store the guid was just loaded from is skipped because it already matches.
                // The id 7 matches none of these checks, so all five stores are validated for it.
                if (validationSource != GUID_STORE_TYPE_FROM_LOCAL) {
                    validateGuidFiles(GUID_STORE_TYPE_FROM_LOCAL, guid, validation);
                }
                if (validationSource != GUID_STORE_TYPE_FROM_LOCAL_BACKUP) {
                    validateGuidFiles(GUID_STORE_TYPE_FROM_LOCAL_BACKUP, guid, validation);
                }
                if (validationSource != GUID_STORE_TYPE_FROM_SDCARD && hasPermission) {
                    validateGuidFiles(GUID_STORE_TYPE_FROM_SDCARD, guid, validation);
                }
                if (validationSource != GUID_STORE_TYPE_FROM_SDCARD_BACKUP && hasPermission) {
                    validateGuidFiles(GUID_STORE_TYPE_FROM_SDCARD_BACKUP, guid, validation);
                }
                if (validationSource != GUID_STORE_TYPE_FROM_SHARED_PREFS) {
                    validateGuidFiles(GUID_STORE_TYPE_FROM_SHARED_PREFS, guid, validation);
                }
            }
        });
    }

    /**
     * Makes one store hold exactly this guid and validation, rewriting the store if its decoded
     * content is missing, fails verification or differs in either part. Returns false when the
     * inputs are empty or all zero, when no file is available, on any exception, or when the
     * rewrite returns non-zero.
     */
    private boolean validateGuidFiles(int validateType, byte[] guid, byte[] validation) {
        boolean validateRet = true;
        if (guid == null || guid.length < 16 || ByteUtils.isAllZeroBytes(guid)) {
            LogUtils.d("GUIDManager", "validateGuidFile: guid is null or empty");
            return false;
        }
        if (validation == null || validation.length <= 0 || ByteUtils.isAllZeroBytes(validation)) {
            LogUtils.d("GUIDManager", "validateGuidFile: validation is null or empty");
            return false;
        }
        LogUtils.d("GUIDManager", "validationGuidFiles: begins validation, type=" + validateType);

        File guidFile = null;
        byte[] deCryData = null;

        boolean shouldCheckByFile = validateType != GUID_STORE_TYPE_FROM_SHARED_PREFS;

        if (shouldCheckByFile) {
            LogUtils.d("GUIDManager", "validationGuidFiles: valid by file");
            // getGuidFileByType creates an empty file when it is missing. Reading that file gives
            // zero bytes, the decode step is skipped, deCryData stays null and the store is
            // rewritten.
            guidFile = getGuidFileByType(validateType);
            if (guidFile == null) {
                LogUtils.d("GUIDManager", "validationGuidFiles: guidFile == null, return false;");
                return false;
            }
        } else {
            LogUtils.d("GUIDManager", "validationGuidFiles: valid by shared prefs");
        }

        try {
            byte[] data = null;
            //read data
            if (shouldCheckByFile) {
                ByteBuffer buffer = FileUtils.read(guidFile);
                // The code takes buffer.position() after FileUtils.read as the number of bytes
                // read, then rewinds to 0 to copy them. The cast to Buffer selects the
                // Buffer.position(int) overload.
                data = new byte[buffer.position()];
                ((Buffer) buffer).position(0);
                buffer.get(data);
                FileUtils.getInstance().releaseByteBuffer(buffer);
            } else {
                String sharedPrefsStr = BaseSettings.getInstance().getString("user_guid_shared_preference_string", "");
                if (!TextUtils.isEmpty(sharedPrefsStr)) {
                    data = ByteUtils.hexStringToByte(sharedPrefsStr);
                }
            }
            //decrypt
            if (data != null && data.length > 0) {
                // Mode 0 reverses the mode-1 encoding that saveGuidToFile and
                // saveGuidToSharedPrefs apply to guid followed by validation.
                deCryData = DesUtils.DesEncrypt(DesUtils.MTT_KEY, data, 0);
            }
            boolean needRewrite = false;
            if (deCryData != null) {
                // Stored layout: bytes 0 to 15 are the guid and the rest is validation. For
                // example, 16 guid bytes followed by 32 validation bytes decode to 48 bytes and
                // split 16/32.
                byte[] cachedGuid = ByteUtils.subByte(deCryData, 0, 16);
                byte[] cacheValidation = ByteUtils.subByte(deCryData, 16, -1);
                LogUtils.d("GUIDManager", "validationGuidFiles: guid=" + ByteUtils.byteToHexString(cachedGuid));
                LogUtils.d("GUIDManager", "validationGuidFiles: validation=" + ByteUtils.byteToHexString(cacheValidation));

                if (checkGuidValidation(cachedGuid, cacheValidation)
                        && ByteUtils.EqualBytes(guid, cachedGuid) && ByteUtils.EqualBytes(validation, cacheValidation)) {
                    //guid matches
                    String validatePosition = shouldCheckByFile ? guidFile.getAbsolutePath() : "shared preference";
                    LogUtils.d("GUIDManager", "validationGuidFiles: guid file: " + validatePosition + " is valid!!!!");
                } else {
                    needRewrite = true;
                }
            } else {
                needRewrite = true;
                LogUtils.d("GUIDManager", "validationGuidFiles: readGuid decypt guid or validation is not validate");
            }
            LogUtils.d("GUIDManager", "validationGuidFiles: read guid complete, need rewrite = " + needRewrite);
            //rewrite if neccesary
            if (needRewrite) {
                int retCode = saveGuidByType(validateType, guid, validation);
                LogUtils.d("GUIDManager", "validationGuidFiles: saveGuidByType complete, retCode = " + retCode);
                if (retCode != 0) {
                    validateRet = false;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtils.d("GUIDManager", "validationGuidFiles, exceptions = " + e.getMessage());
            validateRet = false;
        }
        return validateRet;
    }

    /**
     * Return codes: -2 for a null, empty or all-zero guid, -3 for missing validation, -1 when no
     * file can be resolved, and 0 once a target file is obtained and written.
     */
    private synchronized int saveGuidToFile(byte[] guid, byte[] validation, int type) {
        if (guid == null || guid.length <= 0 || isAllZero(guid)) {
            return -2;
        }
        if (validation == null || validation.length <= 0) {
            return -3;
        }
        int result = -1;
        File f = getGuidFileByType(type);
        if (f != null) {
            LogUtils.d("GUIDManager", "save guid to file " + f);
            result = 0;
            // The file holds the guid followed by validation, encoded as one block, so the reader
            // can split at byte 16.
            byte[] mergedBytes = ByteUtils.comByte(guid, validation);
            byte[] encrypedBuffer = DesUtils.DesEncrypt(DesUtils.MTT_KEY, mergedBytes, 1);
            FileUtils.save(f, encrypedBuffer);
        }
        return result;
    }

    /**
     * Maps a store id to its file. Primary and old files are named after the package with the
     * suffix .idx or .id, under .Application in the internal files dir or the app's external dir.
     * Any missing file is created empty as a side effect. Ids without a file, 6 and 7, return
     * null.
     */
    private File getGuidFileByType(int type) {
        File ret = null;
        switch (type) {
            case GUID_STORE_TYPE_FROM_LOCAL:
                LogUtils.d("GUIDManager", "getGuidFileByType: GUID_STORE_TYPE_FROM_LOCAL");
                File appDir = getStoreDir(".Application", GUID_FLAG);
                if (appDir != null) {
                    ret = new File(appDir, ContextHolder.getAppContext().getPackageName() + ".idx");
                }
                break;
            case GUID_STORE_TYPE_FROM_LOCAL_BACKUP:
                LogUtils.d("GUIDManager", "getGuidFileByType: GUID_STORE_TYPE_FROM_LOCAL_BACKUP");
                File appDir2 = getStoreDir(".Application", GUID_FLAG);
                if (appDir2 != null) {
                    ret = new File(appDir2, ContextHolder.getAppContext().getPackageName() + ".idx.bk");
                }
                break;
            case GUID_STORE_TYPE_FROM_SDCARD:
                LogUtils.d("GUIDManager", "getGuidFileByType: GUID_STORE_TYPE_FROM_SDCARD");
                appDir = getStoreDir(".Application", SDCARD_FLAG);
                if (appDir != null) {
                    ret = new File(appDir, ContextHolder.getAppContext().getPackageName() + ".idx");
                }
                break;
            case GUID_STORE_TYPE_FROM_SDCARD_BACKUP:
                LogUtils.d("GUIDManager", "getGuidFileByType: GUID_STORE_TYPE_FROM_SDCARD_BACKUP");
                // The external backup lives in .Application directly under the storage root and
                // has a fixed name without the package name.
                appDir2 = getStoreDir(".Application", BACKUP_FLAG);
                if (appDir2 != null) {
                    ret = new File(appDir2, ".idx.bk");
                }
                break;
            case GUID_STORE_TYPE_FROM_OLD_LOCAL:
                LogUtils.d("GUIDManager", "getGuidFileByType: GUID_STORE_TYPE_FROM_OLD_LOCAL");
                appDir = getStoreDir(".Application", GUID_FLAG);
                if (appDir != null) {
                    ret = new File(appDir, ContextHolder.getAppContext().getPackageName() + ".id");
                }
                break;
            case GUID_STORE_TYPE_FROM_OLD_SDCARD:
                LogUtils.d("GUIDManager", "getGuidFileByType: GUID_STORE_TYPE_FROM_OLD_SDCARD");
                appDir = getStoreDir(".Application", SDCARD_FLAG);
                if (appDir != null) {
                    ret = new File(appDir, ContextHolder.getAppContext().getPackageName() + ".id");
                }
                break;
        }
        LogUtils.d("GUIDManager", "getGuidFileByType: file path = " + (ret == null ? "null" : ret.getAbsolutePath()));
        // The created flags record that an external copy did not exist before this call, which
        // buildGuidReq reads as a sign the external storage was cleared. A failed createNewFile is
        // only printed, and the File is still returned.
        if (ret != null && !ret.exists()) {
            if (type == GUID_STORE_TYPE_FROM_SDCARD) {
                this.sdcardFileCreated = true;
            } else if (type == GUID_STORE_TYPE_FROM_SDCARD_BACKUP) {
                this.sdcardBackupCreated = true;
            }
            try {
                ret.createNewFile();
                LogUtils.d("GUIDManager", "getGuidFileByType: file " + ret.getAbsolutePath() + " not exists, create new one");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Resolves the directory of the given kind and creates it with mkdirs if it is missing.
     * Returns null when the needed storage or the files dir is unavailable. A name starting with
     * "/" is appended as is; any other name gets a "/" inserted before it.
     */
    private File getStoreDir(String name, int flag) {
        File ret = null;
        switch (flag) {
            // Uses the app's external directory when an SD card is present, otherwise the internal
            // files dir. If the external directory does not exist, dirBase becomes null.
            case SDCARD_OR_LOCAL_FLAG:
                String dirBase;
                if (FileUtils.hasSDcard()) {
                    File dir = FileUtils.getQQBrowserDir();
                    if (dir == null || !dir.exists()) {
                        dirBase = null;
                    } else {
                        dirBase = dir.getAbsolutePath();
                    }
                } else {
                    File appDataDir = FileUtils.getFilesDir(ContextHolder.getAppContext());
                    if (appDataDir == null) {
                        return null;
                    }
                    dirBase = appDataDir.getAbsolutePath();
                }
                if (name == null) {
                    ret = new File(dirBase);
                    break;
                } else if (name.startsWith("/")) {
                    ret = new File(dirBase + name);
                    break;
                } else {
                    ret = new File(dirBase + "/" + name);
                    break;
                }
            case SDCARD_FLAG:
                if (FileUtils.hasSDcard()) {
                    File sdcardDir = FileUtils.getQQBrowserDir();
                    String sdcardDirPath;
                    if (sdcardDir != null && sdcardDir.exists()) {
                        sdcardDirPath = sdcardDir.getAbsolutePath();
                    } else {
                        sdcardDirPath = null;
                    }
                    if (name == null) {
                        ret = new File(sdcardDirPath);
                    } else if (name.startsWith("/")) {
                        ret = new File(sdcardDirPath + name);
                    } else {
                        ret = new File(sdcardDirPath + "/" + name);
                    }
                }
                break;
            // Returns null straight away, skipping the mkdirs step, when the files dir is
            // unavailable. Each branch breaks, so control never falls through into BACKUP_FLAG.
            case GUID_FLAG:
                File appDataDir2 = FileUtils.getFilesDir(ContextHolder.getAppContext());
                if (appDataDir2 != null) {
                    String appDataDirPath = appDataDir2.getAbsolutePath();
                    if (name == null) {
                        ret = new File(appDataDirPath);
                        break;
                    } else if (name.startsWith("/")) {
                        ret = new File(appDataDirPath + name);
                        break;
                    } else {
                        ret = new File(appDataDirPath + "/" + name);
                        break;
                    }
                } else {
                    return null;
                }
            // Prefers the external storage root plus name. If that throws or returns null, it uses
            // the parent of the app's external directory instead.
            case BACKUP_FLAG:
                if (FileUtils.hasSDcard()) {
                    File rootDir = null;
                    try {
                        File storageDirectory = Environment.getExternalStorageDirectory();
                        if (storageDirectory != null) {
                            rootDir = new File(storageDirectory, name);
                        }
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                    if (rootDir == null) {
                        File dir2 = FileUtils.getQQBrowserDir();
                        if (dir2 != null) {
                            File parentDir = dir2.getParentFile();
                            if (parentDir != null) {
                                rootDir = new File(parentDir, name);
                            }
                        }
                    }
                    if (rootDir != null) {
                        // A plain file with the directory's name is deleted so that mkdirs below
                        // can create the directory in its place.
                        if (rootDir.exists() && rootDir.isFile()) {
                            rootDir.delete();
                        }
                        ret = rootDir;
                        break;
                    }
                }
                break;
        }
        if (ret != null && !ret.exists()) {
            ret.mkdirs();
        }
        return ret;
    }

    /**
     * Id 6 goes to the BaseSettings string; every other id is written as a file through
     * saveGuidToFile.
     */
    private int saveGuidByType(int type, byte[] guid, byte[] validation) {
        if (type == GUID_STORE_TYPE_FROM_SHARED_PREFS) {
            return saveGuidToSharedPrefs(guid, validation);
        } else {
            return saveGuidToFile(guid, validation, type);
        }
    }

    /**
     * Builds the server request from device identifiers, the trigger type and the current
     * validation bytes. The validation is read before loadGuid runs, so a pair loaded by that call
     * is not part of this request.
     */
    private GuidReq buildGuidReq(int requestTriggerType) {
        GuidReq guidReq = new GuidReq();
        guidReq.sQua = AppInfoHolder.getAppInfoByID(AppInfoHolder.AppInfoID.APP_INFO_QUA);
        guidReq.sImei = WifiUtils.getImei();
        guidReq.sImsi = WifiUtils.getImsi();
        guidReq.eRequestTriggeredType = requestTriggerType;
        guidReq.vValidation = this.validation;
        guidReq.sMac = ByteUtils.byteToHexString(ScreenUtils.getMacAddressBytes());
        guidReq.sDeviceInfo = ScreenUtils.getDeviceInfo(ContextHolder.getAppContext());
        guidReq.sQimei = AppInfoHolder.getAppInfoByID(AppInfoHolder.AppInfoID.APP_INFO_QIMEI);
        // loadGuid also refreshes the created flags through getGuidFileByType, so iUserStatus
        // reflects whether the external files existed on this run.
        loadGuid();
        // iUserStatus is 2 when the guid is valid and at least one external copy already existed.
        // For example, a valid guid with only the external file newly created gives 2, while both
        // copies newly created gives 1.
        boolean hasGuid = isGuidValid() && (!this.sdcardFileCreated || !this.sdcardBackupCreated);
        guidReq.iUserStatus = hasGuid ? 2 : 1;
        LogUtils.d("GUIDManager", "guidReq.sQua  :" + guidReq.sQua);
        LogUtils.d("GUIDManager", "guidReq.sImei  :" + guidReq.sImei);
        LogUtils.d("GUIDManager", "guidReq.sImsi  :" + guidReq.sImsi);
        LogUtils.d("GUIDManager", "guidReq.eRequestTriggeredType  :" + guidReq.eRequestTriggeredType);
        LogUtils.d("GUIDManager", "guidReq.sMac  :" + guidReq.sMac);
        LogUtils.d("GUIDManager", "guidReq.iUserStatus  :" + guidReq.iUserStatus);
        return guidReq;
    }

    /**
     * Silently ignores an empty or all-zero guid and an empty validation. The in-memory pair is
     * replaced only when saveGuid reports at least one successful write.
     */
    void acceptGuid(byte[] guid, byte[] validation) {
        if (guid == null || guid.length <= 0 || isAllZero(guid) || validation == null || validation.length <= 0) {
            return;
        }
        LogUtils.d("GUIDManager", "guid validata pass");
        if (saveGuid(guid, validation) == 0) {
            // Clearing loaded makes the next loadGuid read the stores again, so loadedGuid and
            // guidSource follow the new guid.
            this.loaded = false;
            this.guid = guid;
            this.validation = validation;
            this.guidHex = ByteUtils.byteToHexString(this.guid);
        }
    }

    /**
     * Replaces only the guid and its hex form. validation and the cached guidValid flag are left
     * as they were.
     */
    public void setGuid(byte[] bs) {
        this.guid = bs;
        this.guidHex = ByteUtils.byteToHexString(this.guid);
    }

    /**
     * Returns the hex of getGuid, falling back to 16 zero bytes, when nothing is cached. An
     * invalid guid without storage permission is cached as "", so the next call tries again
     * instead of keeping the zero hex.
     */
    public String getGuidHex() {
        String guidHexLocal = this.guidHex;
        if (TextUtils.isEmpty(this.guidHex)) {
            guidHexLocal = ByteUtils.byteToHexString(getGuid());
            if (!isGuidValid() && !hasSdcardPermission()) {
                LogUtils.d("GUIDManager", "getStrGuid: GOT an invalid guid, as no sdcard permision");
                this.guidHex = "";
            } else {
                this.guidHex = guidHexLocal;
            }
        }
        return guidHexLocal;
    }

    public byte[] getValidation() {
        return this.validation;
    }

    /**
     * Runs once per loaded flag and tries stores in priority order, stopping at the first one
     * whose guid verifies. A successful primary or backup load starts background validation of the
     * other stores. Without storage permission and without a valid guid, it clears loaded so a
     * later call retries.
     */
    public synchronized void loadGuid() {
        LogUtils.d("GUIDManager", "loadGuid");
        if (this.loaded) {
            return;
        }
        this.loaded = true;
        boolean isSDCardPermissionGranted = hasSdcardPermission();
        LogUtils.d("GUIDManager", "loadGuid start, hasSDCardPermission = " + isSDCardPermissionGranted);
        // Steps 1 and 2 store loadedGuid at once and skip every later step. When they fail, the
        // else branch below runs the backup, TbsGuidLoader and legacy steps.
        if (loadGuidByType(GUID_STORE_TYPE_FROM_LOCAL)) {//1.优先从本地读取
            guidSource = 1;
            loadedGuid = guid;
            LogUtils.d("GUIDManager", "load guid from GUID_STORE_TYPE_FROM_LOCAL succ");
            startValidation(GUID_STORE_TYPE_FROM_LOCAL);
        } else if (isSDCardPermissionGranted && loadGuidByType(GUID_STORE_TYPE_FROM_SDCARD)) {//2.从SD卡中读取
            guidSource = 2;
            loadedGuid = guid;
            LogUtils.d("GUIDManager", "load guid from GUID_STORE_TYPE_FROM_SDCARD succ");
            startValidation(GUID_STORE_TYPE_FROM_SDCARD);
        } else {
            if (loadGuidByType(GUID_STORE_TYPE_FROM_LOCAL_BACKUP)) {//3.从备份中读取
                guidSource = 3;
                LogUtils.d("GUIDManager", "load guid from GUID_STORE_TYPE_FROM_LOCAL_BACKUP succ");
                startValidation(GUID_STORE_TYPE_FROM_LOCAL_BACKUP);
            } else if (isSDCardPermissionGranted && loadGuidByType(GUID_STORE_TYPE_FROM_SDCARD_BACKUP)) {//4.SD卡的备份
                guidSource = 4;
                LogUtils.d("GUIDManager", "load guid from GUID_STORE_TYPE_FROM_SDCARD_BACKUP guid sdcard");
                startValidation(GUID_STORE_TYPE_FROM_SDCARD_BACKUP);
            } else if (loadGuidByType(GUID_STORE_TYPE_FROM_SHARED_PREFS)) {//5.Shared Prefs中读取
                guidSource = 5;
                LogUtils.d("GUIDManager", "load guid from GUID_STORE_TYPE_FROM_SHARED_PREFS succ");
                startValidation(GUID_STORE_TYPE_FROM_SHARED_PREFS);
            }

            // Any valid guid from steps 3 to 5 skips this step. Otherwise the guid from
            // TbsGuidLoader is saved through acceptGuid, which writes it to every store and clears
            // loaded.
            if (!isGuidValid()) {//6. TBS Guid
                this.selfGenerated = false;
                LogUtils.d("GUIDManager", "load guid from tbs");
                if (tbsLoader == null) {
                    tbsLoader = new TbsGuidLoader();
                    tbsLoader.init();
                }
                tbsGuidRsp = tbsLoader.getGuidRsp();
                if (tbsGuidRsp == null) {
                    this.tbsState = 0;
                } else {
                    this.tbsState = 1;
                    int guidOffset = tbsLoader.getGuidSource();
                    // A negative loader source leaves guidSource unchanged. For example, a loader
                    // source of 2 gives guidSource 12.
                    if (guidOffset >= 0) {
                        this.guidSource = guidOffset + 10;
                    }
                    acceptGuid(tbsGuidRsp.vGuid, tbsGuidRsp.vValidation);
                }
            }

            if (!isGuidValid()) {//7. TBS增强设置，再回退到旧的文件
                if (loadGuidByType(GUID_STORE_TYPE_FROM_TBS_ENHANCE)) {
                    guidSource = 6;
                    LogUtils.d("GUIDManager", "load guid from GUID_STORE_TYPE_FROM_TBS_ENHANCE succ");
                    startValidation(GUID_STORE_TYPE_FROM_TBS_ENHANCE);
                } else if (loadGuidByType(GUID_STORE_TYPE_FROM_OLD_LOCAL)) {
                    guidSource = 7;
                    LogUtils.d("GUIDManager", "load guid from GUID_STORE_TYPE_FROM_OLD_LOCAL succ");
                } else if (isSDCardPermissionGranted && loadGuidByType(GUID_STORE_TYPE_FROM_OLD_SDCARD)) {
                    guidSource = 8;
                    LogUtils.d("GUIDManager", "load guid from GUID_STORE_TYPE_FROM_OLD_SDCARD succ");
                }
            }
            // An invalid guid without permission reports one event and returns without setting
            // loadedGuid; with permission it reports the other event, keeps loaded set and records
            // whatever guid is present.
            if (!isGuidValid()) {
                if (!isSDCardPermissionGranted) {
                    StatManager.getInstance().reportEvent("BONG007");
                    this.loaded = false;
                    LogUtils.d("GUIDManager", "load guid failed, as we do not has SDCard permission");
                    return;
                }
                StatManager.getInstance().reportEvent("BONG008");
            }
            loadedGuid = guid;
        }
    }

    public byte[] getLoadedGuid() {
        return loadedGuid;
    }

    /**
     * Returns false for a missing file and for any exception during reading or decoding. Old .id
     * files are parsed as guid-only, every other file as guid plus validation.
     */
    private boolean loadGuidFromFile(int type) {
        boolean loadRet;
        try {
            loadRet = false;
            File guidFile = getGuidFileByType(type);
            if (guidFile != null) {
                ByteBuffer buffer = FileUtils.read(guidFile);
                byte[] strBuffer = new byte[buffer.position()];
                ((Buffer) buffer).position(0);
                buffer.get(strBuffer);
                FileUtils.getInstance().releaseByteBuffer(buffer);
                loadRet = splitGuidBytes(strBuffer, type != GUID_STORE_TYPE_FROM_OLD_LOCAL && type != GUID_STORE_TYPE_FROM_OLD_SDCARD);
            }
        } catch (Throwable e) {
            loadRet = false;
        }
        return loadRet;
    }

    /**
     * Decodes sourceBytes and, on success, sets guid, validation and guidHex together. The
     * guid-only path is used only for old files whose decoded data is not all zero and requires
     * the fixed bytes checked by hasGuidMarker. Null or all-zero decoded data always goes through
     * the validated path.
     */
    private boolean splitGuidBytes(byte[] sourceBytes, boolean hasValidation) {
        byte[] deCryData = null;

        if (sourceBytes != null && sourceBytes.length > 0) {
            deCryData = DesUtils.DesEncrypt(DesUtils.MTT_KEY, sourceBytes, 0);
        }
        LogUtils.d("GUIDManager", "splitBytes: after decrypt: deCrypData = " + ByteUtils.byteToHexString(deCryData) + ", hasValidation=" + hasValidation);
        if (hasValidation || isAllZero(deCryData)) {
            if (deCryData != null) {
                byte[] cachedGuid = ByteUtils.subByte(deCryData, 0, 16);
                byte[] cacheValidation = ByteUtils.subByte(deCryData, 16, -1);
                LogUtils.d("GUIDManager", ByteUtils.byteToHexString(cachedGuid));
                LogUtils.d("GUIDManager", ByteUtils.byteToHexString(cacheValidation));
                // savedGuid is recorded before the check, so a stored guid that fails verification
                // is still what notifyPendingGuid compares against.
                this.savedGuid = cachedGuid;
                if (checkGuidValidation(cachedGuid, cacheValidation)) {
                    this.guid = cachedGuid;
                    this.validation = cacheValidation;
                    this.guidHex = ByteUtils.byteToHexString(this.guid);
                    return true;
                }
            } else {
                LogUtils.d("GUIDManager", "readGuid decypt guid or validation is not validate");
            }
        } else {
            byte[] cachedGuid = ByteUtils.subByte(deCryData, 0, 16);
            if (!hasGuidMarker(cachedGuid)) {
                LogUtils.d("GUIDManager", "splitBytes: read guid without validation, but guid is not ok");
                return false;
            }
            this.guid = cachedGuid;
            // validation is set to null, so checkGuidValidation rejects this guid. savedGuid is
            // filled only if no other load set it first.
            this.validation = null;
            if (this.savedGuid == null || this.savedGuid.length == 0) {
                this.savedGuid = this.guid;
            }
            this.guidHex = ByteUtils.byteToHexString(this.guid);
            return true;
        }
        return false;
    }

    /**
     * Id 6 reads BaseSettings, id 7 reads Settings.System, and every other id reads a file.
     */
    private boolean loadGuidByType(int type) {
        boolean ret;
        switch (type) {
            case GUID_STORE_TYPE_FROM_SHARED_PREFS:
                ret = loadGuidFromSharedPrefs();
                break;
            case GUID_STORE_TYPE_FROM_TBS_ENHANCE:
                ret = loadGuidFromTbsEnhancedSettings();
                break;
            default:
                ret = loadGuidFromFile(type);
                break;
        }
        return ret;
    }

    /**
     * Reads the guid and validation as two hex strings from Settings.System and accepts them only
     * if both are present and checkGuidValidation passes. Any exception, such as a settings read
     * failure, returns false.
     */
    private boolean loadGuidFromTbsEnhancedSettings() {
        LogUtils.d("GUIDManager", "loadGuidFromTbsEnhancedSettings: begins");
        try {
            ContentResolver resolver = ContextHolder.getAppContext().getContentResolver();
            String guid = Settings.System.getString(resolver, "tbs_enhance_qb_guid");
            String validation = Settings.System.getString(resolver, "tbs_enhance_qb_validation");
            if (!TextUtils.isEmpty(guid) && !TextUtils.isEmpty(validation)) {
                byte[] guidBytes = ByteUtils.hexStringToByte(guid);
                byte[] validationBytes = ByteUtils.hexStringToByte(validation);
                if (checkGuidValidation(guidBytes, validationBytes)) {
                    this.savedGuid = guidBytes;
                    this.guid = guidBytes;
                    this.validation = validationBytes;
                    this.guidHex = ByteUtils.byteToHexString(this.guid);
                    LogUtils.d("GUIDManager", "loadGuidFromTbsEnhancedSettings: load success: guid=" + guid + ", validation=" + validation);
                    return true;
                }
                LogUtils.d("GUIDManager", "loadGuidFromTbsEnhancedSettings: guid is not valid");
                return false;
            }
            LogUtils.d("GUIDManager", "loadGuidFromTbsEnhancedSettings: guid or validation is empty, ignore!!!");
            return false;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The setting holds the hex form of the same encoded guid plus validation block used in the
     * files. A decode error is caught and reported as false.
     */
    private boolean loadGuidFromSharedPrefs() {
        String authStr = BaseSettings.getInstance().getString("user_guid_shared_preference_string", "");
        boolean ret = false;
        if (!TextUtils.isEmpty(authStr)) {
            try {
                ret = splitGuidBytes(ByteUtils.hexStringToByte(authStr), true);
            } catch (Exception e) {
                ret = false;
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Returns -2 or -3 for invalid input like saveGuidToFile. The hex string is written only when
     * encoding produced a buffer.
     */
    private int saveGuidToSharedPrefs(byte[] guid, byte[] validation) {
        if (guid == null || guid.length <= 0 || isAllZero(guid)) {
            return -2;
        }
        if (validation == null || validation.length <= 0) {
            return -3;
        }
        LogUtils.d("GUIDManager", "save guid to sharedPrefs ");
        byte[] authStrBuffer;
        try {
            byte[] mergedBytes = ByteUtils.comByte(guid, validation);
            authStrBuffer = DesUtils.DesEncrypt(DesUtils.MTT_KEY, mergedBytes, 1);
        } catch (Exception e) {
            e.printStackTrace();
            authStrBuffer = null;
        }

        if (authStrBuffer != null) {
            BaseSettings.getInstance().setString("user_guid_shared_preference_string", ByteUtils.byteToHexString(authStrBuffer));
            LogUtils.d("GUIDManager", "save guid to sharedPrefs complete");
        }

        return 0;
    }

    /**
     * Rejects null, empty or all-zero input and any guid not exactly 16 bytes long. Otherwise it
     * 3DES-decodes the validation with validationKey and requires the first 16 result bytes to
     * equal the guid. An exception or an empty result counts as invalid.
     */
    private boolean checkGuidValidation(byte[] guid, byte[] validation) {
        if (isAllZero(guid) || isAllZero(validation) || guid.length != 16) {
            LogUtils.d("GUIDManager", "guid or validation is not validate");
            return false;
        }

        byte[] third = null;

        try {
            third = DesUtils.Des3Encrypt(validationKey, validation, 2);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (third != null && third.length != 0) {
            // Only the first 16 decoded bytes are compared; any further bytes of the result are
            // ignored.
            for (int i = 0; i < 16; i++) {
                if (guid[i] != third[i]) {
                    LogUtils.d("GUIDManager", "guid  validation is not ok. guid[i]=" + guid[i] + " validation[i]=" + third[i]);
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Only a true result is cached, so after setGuid or acceptGuid a previously valid state keeps
     * returning true without checking the new pair.
     */
    public boolean isGuidValid() {
        if (!this.guidValid) {
            this.guidValid = checkGuidValidation(this.guid, this.validation);
        }
        return guidValid;
    }

    /**
     * Treats null and empty arrays as all zero, which lets checkGuidValidation and the save
     * methods reject missing data without separate null checks.
     */
    public boolean isAllZero(byte[] buffer) {
        if (buffer == null || buffer.length <= 0) {
            return true;
        }
        for (byte b : buffer) {
            if (b != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * A pair that fails verification triggers a limited retry and is not saved. A valid pair is
     * saved through acceptGuid, and listeners are notified unless the bind object equals
     * ignoreBindType.
     */
    private void onGetGuidTaskCompleted(byte[] guid, byte[] validation, byte type, Object bindObj) {
        if (!checkGuidValidation(guid, validation)) {
            LogUtils.d("GUIDManager", "onGetGUIDTaskCompleted GUID is not Validate");
            retryRequestGuid();
            return;
        } else {
            this.validateFailCount = 0;
            acceptGuid(guid, validation);//guid、validation在这里有保存。此时已经保存成功，或者guid、validation保存失败。
            if (!(bindObj instanceof Integer) || ((Integer) bindObj).intValue() != ignoreBindType) {
                notifyPendingGuid(guid, type);
                return;
            }
        }
    }

    /**
     * Type -1 or a null guid notifies nobody. Type 1 reports only to pendingListener, using the
     * guidChanged value left from an earlier call. Any other type sets guidChanged by comparing
     * the guid with savedGuid, tells every listener, then pendingListener.
     */
    private void notifyPendingGuid(byte[] guid, byte type) {
        if (guid != null && type != (byte) -1) {
            if (type == (byte) 1) {
                LogUtils.d("GUIDManager", "get guid from service, ignore the op below");
                if (pendingListener != null) {
                    pendingListener.onGuidNotify(guidChanged, guid, type);
                }
                return;
            }
            // For example, a stored guid equal to the server guid gives guidChanged false; a first
            // install with no stored guid, where savedGuid is null, gives true, assuming
            // EqualBytes treats null as unequal.
            if (ByteUtils.EqualBytes(savedGuid, guid)) {
                this.guidChanged = false;
            } else {
                this.guidChanged = true;
            }
            // Iterating under listenerLock keeps addGuidListener from changing the list mid-loop.
            synchronized (this.listenerLock) {
                Iterator iterator = guidListeners.iterator();
                while (iterator.hasNext()) {
                    ((GuidChangeListener) iterator.next()).onGuidChanged(guidChanged);
                }
            }
            if (pendingListener != null) {
                this.pendingListener.onGuidNotify(guidChanged, guid, type);
            }
            LogUtils.d("GUIDManager", "notifyPendingGuid succ");
        } else {
            LogUtils.d("GUIDManager", "has no pending data");
            return;
        }
    }

    /**
     * Duplicates are rejected by the contains check, which runs outside the lock, so two
     * concurrent adds of the same listener can both pass it.
     */
    public void addGuidListener(GuidChangeListener listener) {
        if (listener != null && !guidListeners.contains(listener)) {
            synchronized (this.listenerLock) {
                guidListeners.add(listener);
            }
        }
    }

    /**
     * Returns null while a request is in flight, except for retry type 2, and also when there is
     * neither a valid guid nor storage permission. Otherwise it marks a request as running and
     * builds a CMD_GUID/getGuid request with this object as callback. Trigger type 1 is marked as
     * coming from the service.
     */
    public WUPRequestBase createGuidRequest(int requestTriggerType, Object bindObject) {
        WUPRequestBase ret;
        if (this.requesting && requestTriggerType != 2) {
            LogUtils.d("GUIDManager", "================ GUIDManager is getting guid, now wait ================");
            ret = null;
        } else if (isGuidValid() || hasSdcardPermission()) {
            this.requesting = true;
            this.requestPending = true;
            ret = new WUPRequestBase("CMD_GUID", "getGuid");
            ret.put("req", buildGuidReq(requestTriggerType));
            ret.setRequestCallBack(this);
            ret.setBindObject(bindObject);
            if (requestTriggerType == 1) {
                ret.setIsFromService(true);
            }
            ret.setType((byte) requestTriggerType);
        } else {
            LogUtils.d("GUIDManager", "================ GUID is invalid, as no SDCard permission, do not get ================");
            ret = null;
        }
        return ret;
    }

    /**
     * Callback from the WUP layer. A reply from the test environment is ignored when the current
     * guid is already valid, so it cannot replace a verified production guid.
     */
    @Override
    public void onWUPTaskSuccess(WUPRequestBase wupRequestBase, WUPResponseBase resp) {
        LogUtils.startTiming("getGuidRequest");
        LogUtils.d("GUIDManager", "========================GUIDManager is get guid finish========================");
        if (resp == null) {
            return;
        }
        if (isGuidValid() && resp.isRespFromTestEnvServer()) {
            LogUtils.d("GUIDManager", "==========My GUID is valid, current response is from Test Environment, Ignore!!!==========");
            return;
        }
        LogUtils.d("GUIDManager", "========================GUIDManager begin process server guid========================");
        GuidRsp data = (GuidRsp) resp.get("rsp");
        if (data != null) {
            onGetGuidTaskCompleted(data.vGuid, data.vValidation, wupRequestBase.getType(), wupRequestBase.getBindObject());
        } else {
            LogUtils.d("GUIDManager", "packet.get(rsp) failed");
        }
        // The stored callback is called whenever a response arrives, whether or not the reply
        // carried a guid.
        if (this.guidCallback != null) {
            this.guidCallback.onResultWithMessage(wupRequestBase.getBindObject(), resp.getContextFeature());
        }
        // The flags are cleared only after processing, so a retry sent from onGetGuidTaskCompleted
        // is allowed by its type-2 exemption, not by these flags.
        this.requesting = false;
        this.requestPending = false;
        LogUtils.printCostTime("MultiWUPRequestTimeCost", "getGuidRequest", "getGuidRequest");
    }

    /**
     * Clearing both flags lets the next createGuidRequest go ahead after a failed request.
     */
    @Override
    public void onWUPTaskFail(WUPRequestBase wupRequestBase) {
        LogUtils.d("GUIDManager", "========================GUIDManager is get guid fail========================");
        if (this.guidCallback != null) {
            this.guidCallback.onResult(wupRequestBase.getBindObject());
        }
        this.requesting = false;
        this.requestPending = false;
    }

    public boolean isRequestPending() {
        return this.requestPending;
    }


    public boolean isGuidChanged() {
        return guidChanged;
    }

    /**
     * Creates and initializes the loader on first use, then asks it for a response on every call.
     * Returns whether it has one.
     */
    public boolean loadTbsGuid() {
        if (tbsLoader == null) {
            tbsLoader = new TbsGuidLoader();
            tbsLoader.init();
        }

        tbsGuidRsp = tbsLoader.getGuidRsp();
        return (tbsGuidRsp != null);
    }

    /**
     * Returns null when the loader has no response, otherwise the guid from that response, without
     * verifying it.
     */
    public byte[] getTbsGuidBytes() {
        return !loadTbsGuid() ? null : tbsGuidRsp.vGuid;
    }

    /**
     * True only after loadGuid reached the TbsGuidLoader step and the loader returned a response;
     * loadTbsGuid does not change this state.
     */
    public boolean isTbsGuidAvailable() {
        return tbsState == 1;
    }

    /**
     * Accepts only 16-byte buffers whose bytes at indexes 14 and 15 equal the two fixed values
     * below.
     */
    private boolean hasGuidMarker(byte[] guidBuff) {//guid正确的话，其第14、15个字节应该为0x88 0xCB.
        if (guidBuff != null && guidBuff.length == 16) {
            return guidBuff[14] == (byte) 136 && guidBuff[15] == (byte) 203;
        }
        return false;
    }

    /**
     * Below API 23 storage permission is granted at install, so the method returns true. From API
     * 23 it asks checkSelfPermission, where 0 means granted, and caches only a grant.
     */
    private boolean hasSdcardPermission() {
        boolean ret = true;
        if (Build.VERSION.SDK_INT >= 23) {
            if (!sdcardPermission) {
                sdcardPermission = ContextHolder.getAppContext().checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") == 0;
            }
            ret = sdcardPermission;
        }
        LogUtils.d("GUIDManager", "checkHasSDCardPermission: return = " + ret);
        return ret;
    }

    /**
     * Called with true when a server guid differs from the one last read from storage.
     */
    public interface GuidChangeListener {
        void onGuidChanged(boolean z);
    }

    /**
     * Receives the server guid together with the request's trigger type, passed as bindType.
     */
    public interface PendingGuidListener {
        void onGuidNotify(boolean isChanged, byte[] guid, int bindType);
    }

    /**
     * The holder class is loaded only on the first getInstance call, which delays creating
     * INSTANCE, and running loadGuid, until then.
     */
    private static final class SingletonHolder {
        private static final GuidManager INSTANCE = new GuidManager();
    }
}
