/*
 * Loads the player's native libraries from a downloaded plugin and relays plugin preparation
 * events to many callers through one process-wide instance. Callers register a listener and ask
 * for preparation, and the request goes to WonderPluginSession with this object as its only
 * listener. When preparation succeeds but the library bits in mSoLoadStatus are not yet enough,
 * the common library is loaded on a background executor. Where hardware decoding is supported, the
 * hardware library is loaded too, and WonderPlayer is then given device details. The outcome is
 * posted back through a main-looper Handler, and the registered listeners are told the load
 * result.
 */
package com.tencent.mtt.video.internal.media;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.common.plugin.QBPluginItemInfo;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.CpuInfoUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.browser.export.engine.IPluginPrepareListener;
import com.tencent.mtt.video.browser.export.engine.PluginListenerManager;
import com.tencent.mtt.video.browser.export.engine.WonderPluginSession;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.internal.utils.CommonUtils;
import com.tencent.mtt.video.internal.utils.DeviceUtils;

import java.io.File;

public class WonderPlayerSoSession implements IPluginPrepareListener, Handler.Callback {
    static final String TAG = "WonderPlayerSoSession";
    static final int MSG_LOAD_PRIVATE_SO_COMPLETED = 1;
    static final int MSG_PREPARE_PLUGIN = 2;
    boolean mIsInited = false;
    /**
     * Bit set of loaded libraries: 2 is OR-ed in after the common library loads and 3 after the
     * hardware library, and checkSoLoadOK tests it through WonderPluginSession.isSoLoadSucceed.
     */
    int mSoLoadStatus = 0;
    /**
     * Set when a background load is queued and cleared when its completion message is handled, so
     * a second successful preparation does not start a parallel load.
     */
    boolean mIsLoadingSo;
    Context mContext;
    QBPluginItemInfo mPluginInfo;
    /**
     * Holds the callers' listeners; WonderPluginSession only sees this object, so its events are
     * fanned out from here.
     */
    PluginListenerManager mListenerManager;
    Handler mHandler = null;

    static final int ERROR_CODE_INIT_WDP = -1880;

    private WonderPlayerSoSession(Context context) {
        mContext = context;
        mListenerManager = new PluginListenerManager();

        // Bound to the main looper, so load results and forwarded prepare requests are handled on
        // the main thread whichever thread sent them.
        mHandler = new Handler(Looper.getMainLooper(), this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_LOAD_PRIVATE_SO_COMPLETED:
                int loadResult = msg.arg1;
                mSoLoadStatus = msg.arg2;

                mIsLoadingSo = false;
                mListenerManager.notifyFinish("com.tencent.qb.plugin.videodecode",
                        mPluginInfo, loadResult, loadResult, null);
                break;
            case MSG_PREPARE_PLUGIN:
                boolean loadSoLocal = msg.arg1 == 1 ? true : false;
                WonderPluginSession.getInstance(mContext).prepareSoSessionIfNeed(this, loadSoLocal);
                break;
        }
        return false;
    }

    static WonderPlayerSoSession sInstance = null;

    /**
     * The first caller's Context is kept for the life of the process; contexts passed later are
     * ignored.
     */
    public static synchronized WonderPlayerSoSession getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WonderPlayerSoSession(context);
        }

        return sInstance;
    }

    /**
     * Tests for bits 3 when the device supports hardware decoding and 2 otherwise, so such a
     * device is not ready until the hardware library has loaded as well.
     */
    public boolean checkSoLoadOK() {
        boolean isSupportHW = WonderPluginSession.getInstance(mContext).checkHWSupported();
        if (isSupportHW) {
            return WonderPluginSession.isSoLoadSucceed(mSoLoadStatus, 3);
        } else {
            return WonderPluginSession.isSoLoadSucceed(mSoLoadStatus, 2);
        }
    }

    public int getPluginSize() {
        return WonderPluginSession.getInstance(mContext).getPluginSize();
    }

    /**
     * The download is stopped only once the last listener has left; while other callers still wait
     * it keeps running.
     */
    public void stopDownloadPlugin(IPluginPrepareListener pluginListener, boolean isPauseDownload) {
        mListenerManager.removeListener(pluginListener);
        if (!mListenerManager.hasListener()) {
            WonderPluginSession.getInstance(mContext).stopDownloadPlugin(this, isPauseDownload);
        }
    }

    /**
     * The listener is registered first, so it gets the preparation events even when the request is
     * posted to the main thread and runs later.
     */
    public void prepareSoSessionIfNeed(IPluginPrepareListener pluginListener, boolean loadSoLocal) {
        mListenerManager.reqPreparePlugin(pluginListener);

        if (!CommonUtils.checkIsMainThread()) {
            Message msg = mHandler.obtainMessage(MSG_PREPARE_PLUGIN);
            msg.arg1 = loadSoLocal ? 1 : 0;
            mHandler.sendMessage(msg);
        } else {
            WonderPluginSession.getInstance(mContext).prepareSoSessionIfNeed(this, loadSoLocal);
        }
    }

    public void prepareSoWithLoading(boolean load) {
        WonderPluginSession.getInstance(mContext).prepareSoWithLoading(load);
    }

    public int getPluginUpdateType() {
        return WonderPluginSession.getInstance(mContext).getPluginUpdateType();
    }

    public String getPluginPath(int soBits) {
        return WonderPluginSession.getInstance(mContext).getPluginPath(soBits);
    }

    public IMediaPlayer.DecodeType getVideoDecodeTypeSetting() {
        return WonderPluginSession.getInstance(mContext).getVideoDecodeTypeSetting();
    }

    public boolean isPluginInstalled() {
        return WonderPluginSession.getInstance(mContext).isPluginInstalled();
    }

    public boolean isSameLayerSW(int type) {
        return WonderPluginSession.getInstance(mContext).isSameLayerSW(type);
    }

    /**
     * Passes the SDK level, a normalised model name and the CPU type to WonderPlayer; any
     * Throwable yields ERROR_CODE_INIT_WDP, which the background load turns into a zero status.
     */
    int onPluginReqInit() {
        if (!mIsInited) {
            int currentSDK = 0;

            try {
                currentSDK = DeviceUtils.getSdkVersion();
                WonderPlayer.setAndroidSDKVersion(currentSDK);

                // Strips spaces, '|', '/', '_' and '&' and lowercases, so a model such as "Nexus
                // 5X" becomes "nexus5x".
                String machineModel = android.os.Build.MODEL.replaceAll("[ |\\/|\\_|\\&|\\|]", "")
                        .toLowerCase();
                WonderPlayer.setMachineModel(machineModel);
                WonderPlayer.setCPUType(CpuInfoUtils.getCPUType());
            } catch (Throwable t) {
                LogUtils.d(TAG, "WDP: LoadLibs failed:  " + t.toString());
                mIsInited = false;

                return ERROR_CODE_INIT_WDP;
            }
        }

        return 0;
    }

    /**
     * Like stopDownloadPlugin, this forwards only when no listener remains, but it passes the
     * caller's listener on rather than this object.
     */
    public void removeListener(IPluginPrepareListener pluginListener) {
        mListenerManager.removeListener(pluginListener);
        if (!mListenerManager.hasListener()) {
            WonderPluginSession.getInstance(mContext).removeListener(pluginListener);
        }
    }

    /**
     * Unlike prepareSoSessionIfNeed, this forwards on the calling thread without switching to the
     * main thread.
     */
    public void reqPreparePlugin(IPluginPrepareListener pluginListener, boolean loadSoLocal) {
        mListenerManager.reqPreparePlugin(pluginListener);
        WonderPluginSession.getInstance(mContext).reqPreparePlugin(this, loadSoLocal);
    }

    @Override
    public void onPluginPrepareFinished(String pkgName, QBPluginItemInfo pluginInf, int status,
            int tag, Throwable t) {
        // Kept so the completion message handled later can give listeners the same plugin info.
        mPluginInfo = pluginInf;
        // A failure goes straight to listeners; a success is reported only once the needed
        // libraries are loaded, either already or by the background load whose completion message
        // notifies listeners.
        if (status == 0) {
            if (checkSoLoadOK()) {
                mListenerManager.notifyFinish(pkgName, mPluginInfo, 0, 0, null);
            } else {
                loadPrivateSoAsync(pluginInf, mSoLoadStatus);
            }
        } else {
            mListenerManager.notifyFinish(pkgName, mPluginInfo, status, tag, t);
        }
    }

    /**
     * Does nothing while a load is queued or running; listeners added meanwhile are notified by
     * that load's completion message.
     */
    private void loadPrivateSoAsync(QBPluginItemInfo pluginInf, final int curStatus) {
        // The trailing separator is needed because loadSo joins directory and file name by plain
        // concatenation.
        String pluginDir = pluginInf.mUnzipDir + File.separator;
        final String pluginPath = pluginDir;
        if (!mIsLoadingSo) {
            mIsLoadingSo = true;

            BrowserExecutorSupplier.coreTaskExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    int ret = 0;
                    int successStatus = curStatus;

                    // The common library is skipped if its bit is already set; if loading it
                    // fails, ret stays non-zero and the hardware and init steps are skipped.
                    if (!WonderPluginSession.isSoLoadSucceed(successStatus, 2))

                    {
                        ret = loadCommonSo(pluginPath);
                        if (ret == 0) {
                            successStatus |= 2;
                        }
                    }

                    if (ret == 0) {
                        if (WonderPluginSession.getInstance(mContext).checkHWSupported()) {
                            // load HW
                            ret = loadHWLibs(pluginPath);
                            if (ret == 0) {
                                // Starting from status 0, the common library makes it 2 and this
                                // OR makes 2 | 3 = 3, the value checkSoLoadOK asks for on
                                // hardware-capable devices.
                                successStatus |= 3;
                            }
                        }
                    }

                    if (ret == 0) {
                        // initialize the player once the libraries are loaded
                        ret = onPluginReqInit();
                        if (ret != 0) {
                            // init failed, so no library counts as loaded
                            successStatus = 0;
                        }
                    }

                    // The result goes back to the main thread, where mIsLoadingSo is cleared and
                    // listeners are told.
                    Message msg = mHandler.obtainMessage(MSG_LOAD_PRIVATE_SO_COMPLETED);
                    // arg1 load so result
                    msg.arg1 = ret;

                    // arg2 holds the loaded so status bits
                    msg.arg2 = successStatus;
                    mHandler.sendMessage(msg);
                }
            });
        }
    }

    /**
     * Maps an API level to the version suffix of the hardware library name; any level not listed,
     * such as 23, falls back to "4.4".
     */
    private static String parseSdkVersion2String(int sdk) {
        switch (sdk) {
            case Build.VERSION_CODES.KITKAT:
                return "4.4";
            case Build.VERSION_CODES.HONEYCOMB:
            case Build.VERSION_CODES.HONEYCOMB_MR1:
            case Build.VERSION_CODES.HONEYCOMB_MR2:
            case Build.VERSION_CODES.GINGERBREAD:
            case Build.VERSION_CODES.GINGERBREAD_MR1:
                return "2.3";
            case Build.VERSION_CODES.FROYO:
                return "2.2";
            case Build.VERSION_CODES.ICE_CREAM_SANDWICH:
            case Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1:
                return "4.0";
            case Build.VERSION_CODES.JELLY_BEAN:
                return "4.1";
            case Build.VERSION_CODES.JELLY_BEAN_MR1:
                return "4.2";
            case Build.VERSION_CODES.JELLY_BEAN_MR2:
                return "4.3";
            case Build.VERSION_CODES.LOLLIPOP:
                return "5.0";
            case Build.VERSION_CODES.LOLLIPOP_MR1:
                return "5.1";
        }
        return "4.4";
    }

    private int loadHWLibs(String pluginPath) {
        // For example, on API 22 the name is libwonderplayer_hw5.1.so, and on API 23 it is
        // libwonderplayer_hw4.4.so.
        String soName = "libwonderplayer_hw" + parseSdkVersion2String(Integer.parseInt(Build.VERSION.SDK))
                + ".so";
        return (loadSo(pluginPath, soName));
    }

    private int loadCommonSo(String pluginPath) {
        String soName = "libwonderplayer_common.so";
        return (loadSo(pluginPath, soName));
    }

    /**
     * Returns 0 when System.load succeeds, -2222 when the file is missing, and -1111 for an empty
     * path or name or when loading throws; path must end with a separator.
     */
    private static int loadSo(String path, String name) {
        if ((TextUtils.isEmpty(path)) || (TextUtils.isEmpty(name))) {
            return -1111;
        }

        String sFile = path + name;

        File f = new File(sFile);

        LogUtils.d(TAG, "will load " + sFile);

        if (!f.exists()) {
            LogUtils.d(TAG, "not found [ " + sFile + " ]");

            return -2222;
        }

        try {
            System.load(sFile);
            LogUtils.d(TAG, "success to load [ " + sFile + " ]");

            return 0;
        } catch (Throwable t) {
            LogUtils.e(TAG, t);
        }

        return -1111;
    }

    /**
     * This and the two download callbacks below are relayed unchanged to every registered
     * listener.
     */
    @Override
    public void onPluginPrepareStart(String pkgName) {
        mListenerManager.notifyPrepareStart(pkgName);
    }

    @Override
    public void onPluginDownloadStart(String pkgName, int totalSize) {
        mListenerManager.notifyStart(pkgName, totalSize);
    }

    @Override
    public void onPluginDownloadProgress(String pkgName, int totalSize, int curSize) {
        mListenerManager.notifyProgress(pkgName, totalSize, curSize);
    }
}
