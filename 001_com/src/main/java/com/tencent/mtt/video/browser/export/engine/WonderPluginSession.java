/*
 * Prepares the video decode plugin, loads its native library and works out which hardware decode
 * paths the device may use. A caller registers a listener through prepareSoSessionIfNeed, or
 * preloads once with prepareSoWithLoading. The plugin system, or loadLocal when the static local
 * flag is set, then calls onPrepareFinished, which passes the work to loadPublicSo. loadPublicSo
 * loads the per-CPU library on a background executor, and handleMessage gets the result back on
 * the main thread, records a bit in mSoLoadStatus and notifies listeners. supportHW derives decode
 * capability from the plugin's ext string and a few preference switches, and caches it in
 * mVideoDecodeValue against the last ext string it parsed.
 */
package com.tencent.mtt.video.browser.export.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.tencent.common.plugin.PluginStatBehavior;
import com.tencent.common.plugin.QBPluginItemInfo;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.Base64;
import com.tencent.common.utils.CpuInfoUtils;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.multiproc.QBSharedPreferences;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer.DecodeType;
import com.tencent.mtt.video.export.VideoEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WonderPluginSession extends PluginSeesionBase implements Handler.Callback {
    private static final int MSG_LOAD_PUBLIC_SO_COMPLETED = 1;
    public static final String PACKAGE_NAME_VIDEO = "com.tencent.qb.plugin.videodecode";
    private static final String TAG = "WonderPluginSession";
    public static final int SO_LOAD_PUBLIC_SUCCESS = 1;
    public static final int SO_LOAD_TYPE_CODEC_SO_SUCCESS = 4;
    public static final int SO_LOAD_TYPE_COMMON_SUCCESS = 2;
    public static final int SO_LOAD_TYPE_DEFAULT = 0;
    public static final int SO_LOAD_TYPE_HW_SO_SUCCESS = 3;
    /**
     * Keys in the plugin's ext JSON rules: each holds a comma-separated list which, if it contains
     * the device's value, excludes that rule.
     */
    private static final String VIDEO_DECODE_EXT_KEY_ANDROIDID = "ad";
    private static final String VIDEO_DECODE_EXT_KEY_CPULIMIT = "blimit";
    private static final String VIDEO_DECODE_EXT_KEY_ROM = "dis";
    /**
     * Single shared instance, created lazily by getInstance; all the state below belongs to it.
     */
    private static WonderPluginSession sInstance;
    /**
     * Static, so setLocalPlugin switches every caller to the local-folder path at once.
     */
    private static boolean LOAD_LOCAL_VIDEO_PLUGIN = false;
    /**
     * Guarded by mLocalSynObj so concurrent prepare calls start loadLocal only once.
     */
    private boolean mIsLoadingLocalSo;
    /**
     * True while a background library load is in flight; set in loadPublicSo and cleared in
     * handleMessage on the main thread.
     */
    private boolean mIsLoadingSo = false;
    /**
     * When true, onPrepareFinished only stores the plugin info and neither loads libraries nor
     * notifies listeners.
     */
    private boolean mPrepareWithoutLoading = false;
    /**
     * One-shot gate for prepareSoWithLoading; a real prepare request also clears it, so a later
     * preload call does nothing.
     */
    private boolean mCanCallPreloadPlugin = true;
    /**
     * Ext string parsed by the last full supportHW run; if the current ext equals it, the cached
     * mVideoDecodeValue is reused.
     */
    private String mLastExtString = "";
    Context mContext = null;
    /**
     * Per-codec decode flag bits: 4 from an "mc" rule or preference, 2 from "sf", and 1 (nalu)
     * only alongside bit 2.
     */
    private int mH264Value = 0;
    private int mH265Value = 0;
    /**
     * Packs the H.264 flags in the low byte and the H.265 flags shifted left by 8; stays UNKNOW
     * until supportHW runs.
     */
    private int mVideoDecodeValue = DecodeType.UNKNOW.value();
    /**
     * Makes the forced-software preference get read and cleared only on the first
     * getVideoDecodeTypeSetting call.
     */
    private boolean mNeedCheckFirstStart = true;
    private boolean mWDPForceDecodeSW = false;
    /**
     * Bit mask of the SO_LOAD_* success flags; isSoLoadSucceed tests it.
     */
    private int mSoLoadStatus = 0;
    private Handler mUIHandler = null;
    Object mLocalSynObj = new Object();
    private final SharedPreferences mPreference;

    static {
        sInstance = null;
    }

    private WonderPluginSession(Context ct) {
        super(ct);
        this.mContext = ct;
        // All decode test switches and the force-software flag are read from this
        // "qb_video_settings" file.
        this.mPreference = QBSharedPreferences.getSharedPreferences(ct, "qb_video_settings", 0);
        // Bound to the main looper with this object as callback, so handleMessage always runs on
        // the main thread, whichever thread posted.
        this.mUIHandler = new Handler(Looper.getMainLooper(), this);
    }

    public static void setLocalPlugin(boolean localPlugin) {
        LOAD_LOCAL_VIDEO_PLUGIN = localPlugin;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // arg1 carries the loadSoList result and arg2 the status snapshot taken when the load was
        // started.
        switch (msg.what) {
            case MSG_LOAD_PUBLIC_SO_COMPLETED:
                this.mIsLoadingSo = false;
                int loadRet = msg.arg1;
                int soStatus = msg.arg2;
                if (loadRet == 0) {
                    // The success bit is ORed into the snapshot from loadPublicSo, not into the
                    // current field, so changes made meanwhile are overwritten.
                    setSoLoadStatus(soStatus | SO_LOAD_PUBLIC_SUCCESS);
                }
                // Calls the base-class callback and not this class's override, so finishing does
                // not start loadPublicSo again; any failure code becomes status -1 and is passed
                // on as the error code.
                super.onPrepareFinished(getPluginName(), this.mPluginInfo, loadRet != 0 ? -1 : loadRet, loadRet);
                break;
        }
        // Returning false lets the handler carry on with its default message handling.
        return false;
    }

    /**
     * Synchronized so that threads racing on first use share a single instance; the context given
     * on the first call is the one kept.
     */
    public static synchronized WonderPluginSession getInstance(Context ct) {
        if (sInstance == null) {
            sInstance = new WonderPluginSession(ct);
        }
        return sInstance;
    }

    private QBPluginItemInfo getPluginInfo() {
        return this.mPluginSystem.getPluginInfo(PACKAGE_NAME_VIDEO, 2);
    }

    public boolean isPluginInstalled() {
        // Prefers the info cached by a successful prepare and queries the plugin system only when
        // none is cached yet.
        QBPluginItemInfo info = this.mPluginInfo != null ? this.mPluginInfo : getPluginInfo();
        return (info == null || info.mIsInstall == 0) ? false : true;
    }

    public int getPluginSize() {
        int pluginSize = 0;
        if (this.mPluginInfo != null) {
            try {
                // mPackageSize is a string; a missing cached info or a non-numeric value both give
                // 0.
                pluginSize = Integer.parseInt(this.mPluginInfo.mPackageSize);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return pluginSize;
    }

    public void stopDownloadPlugin(IPluginPrepareListener listener, boolean realStop) {
        removeListener(listener);
        // A real stop cancels the plugin task; otherwise this session just stops listening to the
        // plugin system, and only once no listener is left.
        if (realStop) {
            this.mPluginSystem.stopPluginTask(PACKAGE_NAME_VIDEO, 2);
        } else if (!this.mPluginListenerManager.hasListener()) {
            this.mPluginSystem.removePluginListner(PACKAGE_NAME_VIDEO, 2, this);
        }
    }

    public void prepareSoSessionIfNeed(IPluginPrepareListener listener, boolean loadsoLocal) {
        // The listener is registered first so the success reports below reach it.
        this.mPluginListenerManager.reqPreparePlugin(listener);
        // If the public library has already loaded, success is reported at once through the base
        // callback, with no further loading.
        if (isSoLoadSucceed(this.mSoLoadStatus, SO_LOAD_PUBLIC_SUCCESS)) {
            super.onPrepareFinished(getPluginName(), this.mPluginInfo, 0, 0);
        } else if (LOAD_LOCAL_VIDEO_PLUGIN) {
            synchronized (this.mLocalSynObj) {
                if (!this.mIsLoadingLocalSo) {
                    this.mIsLoadingLocalSo = true;
                    loadLocal();
                }
            }
        } else {
            // A real request uses up the preload gate and makes sure the later onPrepareFinished
            // loads the libraries instead of only recording info.
            this.mCanCallPreloadPlugin = false;
            this.mPrepareWithoutLoading = false;
            reqPreparePlugin(listener, loadsoLocal);
        }
    }

    /**
     * Builds plugin info by hand for the local mode: the unzip dir is <filesDir>/plugins/<package
     * name>, filled from the external-storage folder if it exists.
     */
    private void loadLocal() {
        FileUtils.getPublicFilesDir();
        QBPluginItemInfo pluginInfo = new QBPluginItemInfo();
        File dataDri = this.mContext.getFilesDir();
        pluginInfo.mUnzipDir = dataDri.getAbsolutePath() + "/plugins/" + getPluginName();
        File pluginDir = new File(pluginInfo.mUnzipDir);
        if (!pluginDir.exists()) {
            pluginDir.mkdir();
        }
        File sdcardDexDir = new File("/sdcard/qb_video_plugin/com.tencent.qb.plugin.videodecode/");
        if (sdcardDexDir.exists()) {
            FileUtils.copyFolder(sdcardDexDir.getAbsolutePath(), pluginDir.getAbsolutePath());
        }
        // Goes through this class's override with status 0, so the copied folder is used as the
        // unzip dir and the public library load starts.
        onPrepareFinished(getPluginName(), pluginInfo, 0, 0);
    }

    public void prepareSoWithLoading(boolean loadSo) {
        // Runs at most once per instance, and never in local mode; with loadSo false the plugin is
        // prepared but its libraries are left unloaded.
        if (!LOAD_LOCAL_VIDEO_PLUGIN && this.mCanCallPreloadPlugin) {
            this.mCanCallPreloadPlugin = false;
            this.mPrepareWithoutLoading = !loadSo;
            reqPreparePlugin(null, false);
        }
    }

    /** 3 when the plugin still has to be downloaded, else 0. */
    public int getPluginUpdateType() {
        return this.mPluginSystem.isPluginNeedDownload(PACKAGE_NAME_VIDEO, 1, 2) ? 3 : 0;
    }

    public String getPluginPath(int playType) {
        String path = "";
        // Yields the unzip dir with a trailing separator, or "" when there is no cached info or
        // dir; playType does not change the result.
        if (!(this.mPluginInfo == null || TextUtils.isEmpty(this.mPluginInfo.mUnzipDir))) {
            path = this.mPluginInfo.mUnzipDir + File.separator;
        }
        return path;
    }

    private DecodeType getDecodeType() {
        DecodeType dt = DecodeType.SW_SW;
        // CPU type 6 gets software decode with extra value 15 and skips supportHW, so
        // mVideoDecodeValue is not recomputed on that path.
        if (CpuInfoUtils.getCPUType() == 6) {
            dt.setExtravalue(15);
        } else {
            // supportHW must run before valueOf, because it refreshes mVideoDecodeValue.
            int extraValue = supportHW();
            dt = DecodeType.valueOf(this.mVideoDecodeValue);
            dt.setExtravalue(extraValue);
            LogUtils.d(TAG, "getDecodeType return " + dt + ", extraValue = " + extraValue);
        }
        return dt;
    }

    /**
     * Gives the cached decode type without recomputing it, only if the plugin's ext still equals
     * the one last parsed (both empty counts as equal) and a value is known; otherwise null, so
     * the caller falls back to getDecodeType.
     */
    private DecodeType getExistsDecodeType() {
        QBPluginItemInfo itemInfo = getPluginInfo();
        if (itemInfo != null) {
            if (TextUtils.isEmpty(itemInfo.mExt) && TextUtils.isEmpty(this.mLastExtString)) {
                if (this.mVideoDecodeValue != DecodeType.UNKNOW.value()) {
                    return DecodeType.valueOf(this.mVideoDecodeValue);
                }
            } else if (TextUtils.equals(itemInfo.mExt, this.mLastExtString) && this.mVideoDecodeValue != DecodeType.UNKNOW.value()) {
                return DecodeType.valueOf(this.mVideoDecodeValue);
            }
        }
        return null;
    }

    private static String getSysVersion() {
        String version;
        try {
            // Replaces every '&' and '=' in the build display string with '.', e.g. "AB&1=2"
            // becomes "AB.1.2"; the "dis" rule lists are matched against this form.
            version = Build.DISPLAY.replaceAll("[&=]", ".");
        } catch (Exception e) {
            version = Build.DISPLAY;
        } catch (NoSuchFieldError e2) {
            // A runtime missing the field gives "", which matches no non-empty "dis" entry.
            version = "";
        }
        return version;
    }

    /**
     * Recomputes mVideoDecodeValue and returns an extra value: 17 when there is no plugin info or
     * package name, 21 when the cached value is reused, otherwise the value from parseExtInfo. It
     * returns 20 when a preference switch turned on a decode bit.
     */
    private int supportHW() {
        int extraValue;
        // Per-codec flags are cleared on every run, so the preference ORs below add only their own
        // bits to mVideoDecodeValue.
        this.mH265Value = 0;
        this.mH264Value = 0;
        QBPluginItemInfo itemInfo = getPluginInfo();
        if (itemInfo == null || TextUtils.isEmpty(itemInfo.mPackageName)) {
            this.mVideoDecodeValue = 0;
            extraValue = 17;
        } else {
            // The ext has not changed since the last parse, so the cached value is kept and only
            // the usage stat is reported, with an "ext1:" prefix.
            if (TextUtils.equals(this.mLastExtString, itemInfo.mExt) && this.mVideoDecodeValue != DecodeType.UNKNOW.value()) {
                String base64String = "";
                if (!TextUtils.isEmpty(itemInfo.mExt)) {
                    base64String = Base64.encode(itemInfo.mExt.getBytes());
                }
                String decodeInfo = "ext1:" + base64String + "#dis:" + getSysVersion() + " #result:" + this.mVideoDecodeValue + "#pluginVers:" + itemInfo.mVersion + "#pluginmd5:" + itemInfo.mMd5;
                LogUtils.d("XXXXX", "supp  setPluginExtInfo decodeInfo:" + decodeInfo);
                PluginStatBehavior.setPluginExtInfo(PACKAGE_NAME_VIDEO, PluginStatBehavior.OP_TYPE_PLUGIN_USE, decodeInfo);
                extraValue = 21;
            } else {
                String extInfo = itemInfo.mExt;
                // Remembered before parsing, so that the next call with the same ext takes the
                // cached branch.
                this.mLastExtString = extInfo;
                LogUtils.d(TAG, "supportHW , extInfo:" + extInfo);
                extraValue = parseExtInfo(extInfo);
                // Example: an h264 "sf" rule with nalu "1" gives 3, and an h265 "mc" rule gives 4,
                // so the value is 3 | (4 << 8) = 1027.
                this.mVideoDecodeValue = this.mH264Value | (this.mH265Value << 8);
                String base64String = "";
                if (!TextUtils.isEmpty(extInfo)) {
                    base64String = Base64.encode(extInfo.getBytes());
                }
                String decodeInfo = "ext:" + base64String + "#dis:" + getSysVersion() + "#result:" + this.mVideoDecodeValue + "#pluginVers:" + itemInfo.mVersion + "#pluginmd5:" + itemInfo.mMd5;
                LogUtils.d("XXXXX", "supp  setPluginExtInfo decodeInfo:" + decodeInfo);
                PluginStatBehavior.setPluginExtInfo(PACKAGE_NAME_VIDEO, PluginStatBehavior.OP_TYPE_PLUGIN_USE, decodeInfo);
            }
            VideoEngine.getInstance();
            // The preference test switches apply only outside third-party call mode; each of the
            // two blocks swallows its own exceptions, so one failing still lets the other run.
            if (!VideoEngine.sTbsThirdcallMode) {
                try {
                    int videoHardDecodeCmd = getVideoSFDecodeCmd();
                    LogUtils.d(TAG, "videoHardDecodeCmd = " + videoHardDecodeCmd);
                    // Any value of 1 or more forces bit 2 on H.264, plus bit 1 if the nalu
                    // preference is set, whatever the ext rules said.
                    if (videoHardDecodeCmd >= 1) {
                        PluginStatBehavior.setPluginExtInfo(PACKAGE_NAME_VIDEO, PluginStatBehavior.OP_TYPE_PLUGIN_USE, "videoHardDecodeCmd:" + videoHardDecodeCmd);
                        this.mH264Value |= 2;
                        if (getVideoHWNalu()) {
                            this.mH264Value |= 1;
                        }
                        this.mVideoDecodeValue |= (this.mH265Value << 8) | this.mH264Value;
                        extraValue = 20;
                    }
                } catch (Exception e) {
                }
                try {
                    int videoMCDecodeCmd264 = getVideoMCDecodeCmd("video/avc");
                    int videoMCDecodeCmd265 = getVideoMCDecodeCmd("video/hevc");
                    LogUtils.d(TAG, "videoMCDecodeCmd264 = " + videoMCDecodeCmd264 + ", videoMCDecodeCmd265 = " + videoMCDecodeCmd265);
                    // Each codec whose MediaCodec test switch is positive gets bit 4, merged into
                    // the existing value.
                    if (videoMCDecodeCmd264 > 0 || videoMCDecodeCmd265 > 0) {
                        PluginStatBehavior.setPluginExtInfo(PACKAGE_NAME_VIDEO, PluginStatBehavior.OP_TYPE_PLUGIN_USE, "videoMCDecodeCmd264:" + videoMCDecodeCmd264 + ", videoMCDecodeCmd265:" + videoMCDecodeCmd265);
                        if (videoMCDecodeCmd264 > 0) {
                            this.mH264Value |= 4;
                        }
                        if (videoMCDecodeCmd265 > 0) {
                            this.mH265Value |= 4;
                        }
                        this.mVideoDecodeValue |= (this.mH265Value << 8) | this.mH264Value;
                        extraValue = 20;
                    }
                } catch (Exception e2) {
                }
            }
            LogUtils.d(TAG, "supportHW , mVideoDecodeValue = " + this.mVideoDecodeValue);
        }
        return extraValue;
    }

    /**
     * Splits the ext on '#' and parses each part as a JSON rule; codec flags build up across
     * parts, but the returned value is that of the last part parsed.
     */
    private int parseExtInfo(String extInfo) {
        LogUtils.d(TAG, "parseExtInfo");
        int extraValue = 0;
        if (!TextUtils.isEmpty(extInfo)) {
            String[] extinfos = extInfo.split("#");
            if (extinfos != null) {
                String androidId = Build.VERSION.RELEASE;
                String display = getSysVersion();
                int length = extinfos.length;
                int i = 0;
                while (i < length) {
                    extraValue = parseJsonExtInfo(extinfos[i], androidId, display);
                    // 22 means a part was not valid JSON; parsing stops there and later parts are
                    // ignored.
                    if (extraValue != 22) {
                        i += 1;
                    } else {
                        break;
                    }
                }
            }
            LogUtils.d(TAG, "TTTTTTTTTTT test , extraValue = " + extraValue);
        }
        // An empty ext returns 0 and sets no flags.
        return extraValue;
    }

    /**
     * Returns 23 for an empty part, 22 for invalid JSON and 19 when the rule's dis, ad or blimit
     * list excludes this device; otherwise it ORs the rule's decode bit into the matching codec
     * flags and returns 0.
     */
    private int parseJsonExtInfo(String ext, String androidId, String display) {
        int extraValue = 0;
        if (TextUtils.isEmpty(ext)) {
            extraValue = 23;
        } else {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(ext);
            } catch (JSONException e) {
                e.printStackTrace();
                return 22;
            }
            if (jsonObject != null) {
                String format = jsonObject.optString("format");
                String dctype = jsonObject.optString("dectype");
                String isNalu = jsonObject.optString("nalu");
                // A rule applies only if the device's display string, release version and CPU
                // class all stay out of its exclusion lists; the first match is enough to exclude
                // it.
                boolean canSetValue = (checkValueFromJson(jsonObject, "dis", display) || checkValueFromJson(jsonObject, VIDEO_DECODE_EXT_KEY_ANDROIDID, androidId) || checkCPUTypeLimited(jsonObject)) ? false : 
                true;
                if (canSetValue) {
                    int decValue;
                    if (dctype.equals("mc")) {
                        decValue = 4;
                    } else {
                        // Any dectype other than "mc" or "sf" gives bit 0, so the rule adds no
                        // flag.
                        decValue = dctype.equals("sf") ? 2 : 0;
                    }
                    // Format is matched case-insensitively, so "H264" and "h264" both count; any
                    // other format changes neither codec.
                    if (!(TextUtils.isEmpty(format) || !format.equalsIgnoreCase("h264"))) {
                        this.mH264Value |= decValue;
                    }
                    if (!(TextUtils.isEmpty(format) || !format.equalsIgnoreCase("h265") )) {
                        this.mH265Value |= decValue;
                    }
                    // The nalu bit is set only when bit 2 is already on, which may come from an
                    // earlier part, e.g. {"format":"h264","dectype":"sf","nalu":"1"} gives 2 | 1 =
                    // 3.
                    if ((this.mH264Value & 2) != 0 && isNalu.equals("1")) {
                        this.mH264Value |= 1;
                    }
                } else {
                    extraValue = 19;
                }
            }
        }
        return extraValue;
    }

    /**
     * Maps the CPU type to a class token, "64" for 18, "x86" for 2 and "32" otherwise, and reports
     * whether the rule's blimit list contains it.
     */
    private boolean checkCPUTypeLimited(JSONObject jsonObject) {
        int mask = CpuInfoUtils.getCPUType();
        String diffValue = "32";
        if (mask == 18) {
            LogUtils.d(TAG, "checkCPUTypeLimited 64bite");
            checkValueFromJson(jsonObject, "blimit", "64");
            diffValue = "64";
        }
        if (mask == 2) {
            LogUtils.d(TAG, "checkCPUTypeLimited x86__" + mask);
            diffValue = "x86";
        }
        LogUtils.d(TAG, "checkCPUTypeLimited 32bite__" + mask);
        return checkValueFromJson(jsonObject, "blimit", diffValue);
    }

    /**
     * True only when the key's value, split on commas, has an entry exactly equal to diffValue;
     * the match is case-sensitive with no trimming, so "32, 64" does not match "64". A missing key
     * or a read error gives false.
     */
    private boolean checkValueFromJson(JSONObject jsonObject, String key, String diffValue) {
        boolean ret = false;
        String value = "";
        try {
            if (jsonObject.has(key)) {
                value = jsonObject.getString(key);
            }
        } catch (Exception e) {
        }
        if (!TextUtils.isEmpty(value)) {
            try {
                String[] values = value.split(",");
                for (int i = 0; i < values.length; i++) {
                    if (diffValue.equals(values[i])) {
                        return true;
                    }
                }
            } catch (Throwable th) {
            }
        }
        return ret;
    }

    /**
     * The persisted force-software flag is read once and then cleared in the preferences, while
     * the field keeps it for as long as this instance lives. In that case software decode is
     * returned without running the hardware checks.
     */
    public DecodeType getVideoDecodeTypeSetting() {
        if (this.mContext != null) {
            if (this.mNeedCheckFirstStart) {
                this.mWDPForceDecodeSW = getVideoForceDecodeType();
                if (this.mWDPForceDecodeSW) {
                    setVideoForceDecodeType(false);
                }
            }
            this.mNeedCheckFirstStart = false;
        }
        return this.mWDPForceDecodeSW ? DecodeType.SW_SW : getDecodeType();
    }

    /**
     * True when the plugin's ext contains "SLSW" anywhere; playType is not used.
     */
    public boolean isSameLayerSW(int playType) {
        boolean ret = false;
        QBPluginItemInfo info = getPluginInfo();
        if (info != null) {
            String extStr = info.mExt;
            if (!(TextUtils.isEmpty(extStr) || !extStr.contains("SLSW"))) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Type 0 asks whether any bit is set; any other type needs all of its bits, e.g. status 5
     * passes type 4 (5 & 4 = 4) but fails type 3 (5 & 3 = 1).
     */
    public static boolean isSoLoadSucceed(int soLoadStatus, int loadType) {
        boolean ret;
        switch (loadType) {
            case SO_LOAD_TYPE_DEFAULT:
                if (soLoadStatus > 0) {
                    ret = true;
                    break;
                }
                ret = false;
                break;
            default:
                if ((soLoadStatus & loadType) == loadType) {
                    ret = true;
                    break;
                }
                ret = false;
                break;
        }
        return ret;
    }

    private void setSoLoadStatus(int soLoadStatus) {
        this.mSoLoadStatus = soLoadStatus;
    }

    @Override
    public void onPrepareFinished(String pkgName, QBPluginItemInfo pluginInfo, int status, int errorCode) {
        if (status == 0) {
            this.mPluginStatus = 0;
            this.mPluginInfo = pluginInfo;
        }
        if (status == 0) {
            if (!this.mPrepareWithoutLoading) {
                // 0 means the library was already loaded, so listeners are told now; -1 means a
                // background load is running and handleMessage will report.
                int loadRet = loadPublicSo(pkgName, pluginInfo, status);
                if (loadRet == 0) {
                    notifyFinished(pkgName, pluginInfo, loadRet != 0 ? -1 : loadRet, loadRet, null);
                }
            }
        } else if (!this.mPrepareWithoutLoading) {
            notifyFinished(pkgName, pluginInfo, status, errorCode, null);
        }
    }

    /**
     * path is joined to name directly, so it must end with a separator. Returns 0 on load, 20 if
     * the file is missing, and 31 if either string is empty or System.load throws.
     */
    private static int loadSo(String path, String name) {
        if (!(TextUtils.isEmpty(path) || TextUtils.isEmpty(name))) {
            String soPath = path + name;
            File soFile = new File(soPath);
            LogUtils.d(TAG, "will load " + soPath);
            if (soFile.exists()) {
                try {
                    System.load(soPath);
                    LogUtils.d(TAG, "success to load [ " + soPath + " ]");
                    return 0;
                } catch (Throwable e) {
                    LogUtils.e(TAG, e);
                }
            } else {
                LogUtils.d(TAG, "not found [ " + soPath + " ]");
                return 20;
            }
        }
        return 31;
    }

    /**
     * Loads in list order and stops at the first failure, returning its code; an empty list
     * returns 0.
     */
    public static int loadSoList(String basePath, ArrayList<String> pluginSOList) {
        int ret = 0;
        Iterator<String> it = pluginSOList.iterator();
        while (it.hasNext()) {
            String childInfo = it.next();
            ret = loadSo(basePath, childInfo);
            if (ret != 0) {
                break;
            }
        }
        return ret;
    }

    /**
     * Returns 29 without plugin info or unzip dir, 0 if the public bit is already set, and -1 once
     * a background load is running or still in flight.
     */
    private int loadPublicSo(String pkgName, QBPluginItemInfo pluginInfo, int loadStatus) {
        LogUtils.d(TAG, "WDP: WonderPluginSession loadPluginSO");
        int i;
        if (pluginInfo == null || TextUtils.isEmpty(pluginInfo.mUnzipDir)) {
            i = 29;
        } else {
            final String pluginPath = pluginInfo.mUnzipDir + File.separator;
            // The status is captured before the task runs; handleMessage ORs the success bit into
            // this copy.
            final int curStatus = this.mSoLoadStatus;
            if (isSoLoadSucceed(curStatus, SO_LOAD_PUBLIC_SUCCESS)) {
                i = 0;
            } else {
                // Only one load task runs at a time; a repeat call while it runs just returns -1
                // and waits for the pending message.
                if (!this.mIsLoadingSo) {
                    this.mIsLoadingSo = true;
                    // Load the shared libraries off the UI thread and report back through the UI handler
                    BrowserExecutorSupplier.coreTaskExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<String> mPluginSOList = new ArrayList<>();
                            WonderPluginSession.genPulbicSoList(mPluginSOList);
                            Message msg = WonderPluginSession.this.mUIHandler.obtainMessage(MSG_LOAD_PUBLIC_SO_COMPLETED);
                            msg.arg1 = WonderPluginSession.loadSoList(pluginPath, mPluginSOList);
                            msg.arg2 = curStatus;
                            WonderPluginSession.this.mUIHandler.sendMessage(msg);
                        }
                    });
                }
                i = -1;
            }
        }
        return i;
    }

    public boolean checkHWSupported() {
        // Prefers the cached type and recomputes through getDecodeType only when the ext changed
        // or no value is known yet.
        DecodeType dt = getExistsDecodeType();
        if (dt == null) {
            dt = getDecodeType();
        }
        return dt.hasStageFright();
    }

    /**
     * Fills the list only while it is empty, with one library chosen by CPU type; an unlisted type
     * leaves it empty, so loadSoList returns 0. The return value is always true.
     */
    private static boolean genPulbicSoList(List<String> soList) {
        if (soList.size() <= 0) {
            if (CpuInfoUtils.getCPUType() == 17) {
                soList.add("libffmpeg_neon.so");
            } else if (CpuInfoUtils.getCPUType() == 9) {
                soList.add("libffmpeg_v7vfp.so");
            } else if (CpuInfoUtils.getCPUType() == -2) {
                soList.add("libffmpeg_v6.so");
            } else if (CpuInfoUtils.getCPUType() == 6) {
                soList.add("libffmpeg_x86sse3.so");
            } else if (CpuInfoUtils.getCPUType() == 18) {
                soList.add("libffmpeg_v8.so");
            }
        }
        return true;
    }

    @Override
    protected String getPluginName() {
        return PACKAGE_NAME_VIDEO;
    }

    private int getVideoSFDecodeCmd() {
        // The sf test switch; 0 when not set.
        int value = this.mPreference.getInt("video_sfdecode_test", 0);
        LogUtils.d("VideoSettingManager", "getVideoSFDecodeCmd value = " + value);
        return value;
    }

    private int getVideoMCDecodeCmd(String sourceType) {
        // Any source type other than "video/avc" reads the H.265 key.
        int value = this.mPreference.getInt(sourceType.equals("video/avc") ? "video_mcdecode_test_h264" : "video_mcdecode_test_h265", 0);
        LogUtils.d("VideoSettingManager", "getVideoMCHardDecodeCmd sourceType = " + sourceType + ", value = " + value);
        return value;
    }

    private boolean getVideoHWNalu() {
        return this.mPreference.getBoolean("video_harddecode_nalu", false);
    }

    private boolean getVideoForceDecodeType() {
        return this.mPreference.getBoolean("video_force_sw_decodec", false);
    }

    private void setVideoForceDecodeType(boolean value) {
        // commit writes synchronously, so the cleared flag is stored before the decode type is
        // returned.
        this.mPreference.edit().putBoolean("video_force_sw_decodec", value).commit();
    }
}
