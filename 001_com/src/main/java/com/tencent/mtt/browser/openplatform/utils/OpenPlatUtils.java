/*
 * Shared open-platform settings and helpers: host-name pairs for the two environments, mutable
 * environment and sandbox flags, a recharge-URL lookup from a domain whitelist, version-string
 * formatting, a stored offer id and error toasts. The version helpers chain together:
 * formatVersionCode splits an integer, toVersionString stringifies the two parts, and joinVersion
 * appends the minor part only when it parses to a positive number.
 */
package com.tencent.mtt.browser.openplatform.utils;

import android.text.TextUtils;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.base.wup.DomainWhiteListManager;
import com.tencent.mtt.settings.PublicSettingManager2;
import com.tencent.xiafan.R;

import java.util.ArrayList;

public class OpenPlatUtils {

    // 0:正式环境，1:沙盒环境
    public static final String[] proxyHosts = {"h5gamecenterproxy", "h5gamecenterproxysandbox"};
    public static int environment = 0;

    public static final String[] qbHosts = {"qbopenwebserver", "qbopenwebsandboxserver"};
    public static final String[] paymentHosts = {"payment", "qbgamecenterproxysandbox"};
    public static final String[] paymentSandboxHosts = {"payment", "PaymentSandBox"};
    /**
     * Read through getSandboxFlag; MonthH5View sends sandbox=1 only when this is 1.
     */
    public static int sandboxFlag = 0;

    public static String findRechargeUrl(String subHost){
        ArrayList<String> whiteList = DomainWhiteListManager.getInstance().getDomainList(226);
        LogUtils.d("OpenPlatUtils", "get Recharge Panel list" + whiteList);

        if (null != whiteList && whiteList.size() > 0) {
            for (int idx = 0, count = whiteList.size(); idx < count; idx++) {
                String domain = whiteList.get(idx);
                if (!TextUtils.isEmpty(domain))
                {
                    // split takes a regex, so the bar is escaped; "a|b|c" yields three parts and
                    // is logged and skipped.
                    String urlarr[] = domain.split("\\|");
                    if (urlarr.length != 2) {
                        LogUtils.d("OpenPlatUtils", "findAccountValidHost whiteUrl config error!");
                    } else {
                        if (TextUtils.equals(subHost, urlarr[0]))
                        {
                            LogUtils.d("OpenPlatUtils", "find the recharge url:" + urlarr[1]);
                            return urlarr[1];
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * majorVer,minorVer 转换为 majorVer.minorVer 格式的版本号
     *
     * @return 转换后的版本号, 如果异常返回-1
     */
    public static String toVersionString(long majorVer, long minorVer) {
        // "-1" comes back only if formatting throws.
        String version = "-1";
        try {
            String strMajorVer = String.valueOf(majorVer);
            String strMinorVer = String.valueOf(minorVer);
            // 拼接version
            version = joinVersion(strMajorVer, strMinorVer);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return version;
    }

    /**
     * majorVer,minorVer 转换为 xxx.minorVer
     */
    public static String joinVersion(String value1, String value2) {
        // ("1","2") gives "1.2"; ("1","0"), ("1","") or a non-numeric minor such as ("1","x") give
        // just "1".
        String strVersion = "";
        int minorVer = 0;

        if (!TextUtils.isEmpty(value2)) {
            try {
                minorVer = Integer.valueOf(value2);
                if (minorVer > 0) {
                    strVersion = value2;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(strVersion)) {
            value1 = value1 + '.' + value2;
        }

        return value1;
    }

    // 将整数版本号拆为 major.minor，例如 12 转换为 1.2
    public static String formatVersionCode(int version) {
        // For 12: 12/10 = 1 and 12%10 = 2, giving "1.2"; for 10 the zero minor is dropped, giving
        // "1".
        int majorVer = version / 10;
        int minorVer = version % 10;
        return toVersionString(majorVer, minorVer);
    }

    public static String getOfferId(){
       return PublicSettingManager2.getInstance().getString("key_openplatform_offer_id", "OFFER_ID_PLACEHOLDER");
    }

    public static int getSandboxFlag(){
        return sandboxFlag;
    }

    /**
     * 40000/41000 share one message and 40001/41001 share another, and any other flag shows
     * nothing. The toast goes through the main-thread executor, so callers may be on any thread.
     */
    public static void showErrorToast(int flag){
        if (flag == 40000 || flag == 41000){
            BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
                @Override
                public void run() {
                    MttToaster.show(ResourceUtils.getString(R.string.openplat_error_code_40000), 0);
                }
            });
        } else if (flag == 40001 || flag == 41001){
            BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
                @Override
                public void run() {
                    MttToaster.show(ResourceUtils.getString(R.string.openplat_error_code_40001), 0);
                }
            });
        }
    }

}
