/*
 * Handles two browser commands for splash screens. One clears stored splashes using the command's
 * parameters. The other asks SplashManager to fetch new splash data when the device is on Wi-Fi,
 * or when the screen is on and unlocked. The result is true when work was started and null
 * otherwise.
 */
package com.tencent.mtt.boot.browser.splash;

import android.text.TextUtils;

import com.tencent.common.http.Apn;
import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ExtensionImpl;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.businesscenter.facade.IBrowserCmdExtension;

import java.util.HashMap;
import java.util.Map;

@ExtensionImpl(createMethod = CreateMethod.NEW, extension = IBrowserCmdExtension.class, filters = {
        "CMD_DOWN_SPLASH",
        "CMD_DEL_SPLASH"
})
public class SplashCmdReceiver implements IBrowserCmdExtension {

    // The callback is ignored; no reference to it is kept.
    @Override
    public void setCallback(Callback listener) {

    }

    @Override
    public Boolean receiveBrowserCmd(String action1, CmdData data, Object ext) {
        LogUtils.d("SplashCmdReceiver", "[receiveBrowserCmd] ...Action = " + action1);

        Boolean ret = null;
        if (TextUtils.equals(action1, "CMD_DEL_SPLASH")) {
            // Stays null when the command carries no data or no parameter map, and
            // clearSplashByCmd then receives null.
            Map<String, String> param = null;
            if (data != null) {
                param = data.getParams();
                if (param != null) {
                    for (String key : param.keySet()) {
                        LogUtils.d("SplashCmdReceiver",
                                "[receiveBrowserCmd] ...key:" + key + ", value:" + param.get(key));
                    }
                }
            }
            SplashStatistics.recordEvent("协议请求", "收到清理闪屏CMD",
                    System.currentTimeMillis());
            SplashManager.getInstance().clearSplashByCmd(param);
            ret = true;
        } else if (TextUtils.equals(action1, "CMD_DOWN_SPLASH")) {
            try {
                boolean allow = false;

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("action", "8");

                // On Wi-Fi the download always proceeds. Off Wi-Fi it needs the screen both on and
                // unlocked, so a screen that is on but locked gives false.
                if (Apn.isWifiMode()) {
                    allow = true;
                } else {
                    boolean isScreenON = ScreenUtils.isScreenOn();
                    boolean isUnlocked = !ScreenUtils.isScreenLocked();
                    LogUtils.d("SplashCmdReceiver", "CMD_DOWN_SPLASH is screen on: " + isScreenON + "isUnlocked: " + isUnlocked);
                    allow = isScreenON && isUnlocked;
                }

                // Statistics are sent whether or not the download is allowed.
                params.put("id", "0");
                StatManager.getInstance().statEvent("splash_screen", params);
                StatManager.getInstance().statAction("SPL0_0");

                if (allow) {
                    SplashManager.getInstance().requestSplashData();
                    ret = true;
                }

            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.d("SplashCmdReceiver", "DO CMD_DOWN_SPLASH...");
                SplashManager.getInstance().requestSplashData();
                ret = true;
            }
        }
        return ret;
    }

}
