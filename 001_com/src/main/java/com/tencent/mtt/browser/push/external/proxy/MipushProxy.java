/*
 * Loads a push implementation lazily through reflection and forwards registration and message
 * handling to it. It does so only when ScreenUtils.isXiaomiRom holds and the com.xiaomi.xmsf
 * package is installed with version code 105 or higher. The support check runs once per instance,
 * and its result is cached in two flags. When no implementation is loaded, handleMipushMessage
 * still answers its callback with an empty message. Separately, markFirstBoot and isFirstBoot keep
 * a marker file in the push directory.
 */
package com.tencent.mtt.browser.push.external.proxy;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.browser.push.facade.MiPushImpl;
import com.tencent.mtt.browser.push.facade.MipushProcess;
import com.tencent.mtt.browser.push.ui.PushUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

public class MipushProxy {
    /**
     * The single instance, created on the first getInstance call.
     */
    private static MipushProxy instance = null;
    MiPushImpl miPushImpl;


    /**
     * xiaomiChecked marks that the support check has run; xiaomiAvailable holds its cached answer.
     */
    private boolean xiaomiAvailable = false;
    private boolean xiaomiChecked = false;

    private MipushProxy() {
    }

    /**
     * Explain: 标记第一次启动
     */
    public static void markFirstBoot() {
        final File folder = PushUtils.getPushDir();
        File ignore = new File(folder, "firstboot.data");
        // Creation is attempted only when the marker is absent. An IO failure is printed and
        // leaves the marker missing, so isFirstBoot then returns false.
        if (!ignore.exists()) {
            try {
                ignore.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Explain: 是否已标记第一次启动
     */
    public static boolean isFirstBoot() {
        final File folder = PushUtils.getPushDir();
        File ignore = new File(folder, "firstboot.data");
        // Returns true once markFirstBoot has created the marker file; it does not check for the
        // first start itself.
        return ignore.exists();
    }

    public static MipushProxy getInstance() {
        if (instance == null) {
            synchronized (MipushProxy.class) {
                if (instance == null) {
                    instance = new MipushProxy();
                }
            }
        }
        return instance;
    }

    /**
     * Explain: 小米是否开通
     */
    private boolean isXiaomiPushSupported() {
        // The flag is set before the checks run, so the first answer is kept, and later calls
        // never re-check, even if the package is installed afterwards.
        if (xiaomiChecked)
            return xiaomiAvailable;
        xiaomiChecked = true;

        xiaomiAvailable = ScreenUtils.isXiaomiRom();
        if (!xiaomiAvailable) {
            return xiaomiAvailable;
        }
        PackageManager packageManager = ContextHolder.getAppContext().getPackageManager();
        try {
            PackageInfo xmsf = packageManager.getPackageInfo("com.xiaomi.xmsf", PackageManager.GET_SERVICES);
            if (null == xmsf) {
                xiaomiAvailable = false;
                return xiaomiAvailable;
            } else {
                // A version code below 105 counts as unsupported: for example, 104 fails and 105
                // passes.
                if (xmsf.versionCode < 105) {
                    xiaomiAvailable = false;
                    return xiaomiAvailable;
                }
            }
        } catch (Exception e) {
            xiaomiAvailable = false;
            return xiaomiAvailable;
        }
        // Reaching this line means the package passed, and the ROM check is repeated to give the
        // final answer.
        xiaomiAvailable = ScreenUtils.isXiaomiRom();
        return xiaomiAvailable;
    }

    public void handleMipushMessage(Intent intent, MipushProcess mipushProcess) {
        loadImplIfNeeded();
        // If loading failed or the device is unsupported, the callback still gets an empty string,
        // so the caller is always answered.
        if (miPushImpl != null)
            miPushImpl.processMipushMessage(intent, mipushProcess);
        else {
            if (mipushProcess != null)
                mipushProcess.OnRevivedMessage("");

        }

    }

    /**
     * Explain: 注册小米push
     */
    public void register() {
        loadImplIfNeeded();
        if (miPushImpl != null) {
            LogUtils.d("MipushProxy", "rigist");
            // Registration always uses the application context.
            miPushImpl.regist(ContextHolder.getAppContext());

        }
    }

    //xiaomi push
    static List<String> xiaomiComponents = Arrays.asList(
            "com.xiaomi.mipush.sdk.MessageHandleService",
            "com.xiaomi.push.service.XMPushService",
            "com.tencent.mtt.browser.push.external.third.MiPushMessageReceiver",
            "com.xiaomi.push.service.receivers.NetworkStatusReceiver",
            "com.xiaomi.push.service.receivers.PingReceiver"
    );
    //other push
    static List<String> otherPushComponents = Arrays.asList(
            //jpush
            "cn.jpush.android.service.DaemonService",
            //個推
            "com.igexin.sdk.PushService",
            "com.igexin.download.DownloadProvider",
            //百度
            "com.baidu.android.pushservice.CommandService",
            "com.baidu.android.pushservice.RegistrationReceiver",
            //信鴿
            "com.tencent.android.tpush.rpc.XGRemoteService",
            "com.xiaomi.mipush.sdk.PushMessageHandler"
    );


    /**
     * Explain: 加载push
     */
    private void loadImplIfNeeded() {
        // While miPushImpl stays null on a supported device, loading is tried again on every call,
        // because a failure leaves the field null.
        if (miPushImpl == null && isXiaomiPushSupported()) {
            Class<?> clazz = null;
            try {
                // The class is found by the name in MiPushImpl.dexClassImple, and its static
                // getInstance is invoked. The receiver passed to invoke is ignored for a static
                // method.
                clazz = Class.forName(MiPushImpl.dexClassImple);
                Method getInstance = clazz.getMethod("getInstance");
                miPushImpl = (MiPushImpl) getInstance.invoke(miPushImpl);
            } catch (Exception e) {
                // A reflection or cast failure is printed and leaves miPushImpl null.
                e.printStackTrace();
            }

        }
    }
}
