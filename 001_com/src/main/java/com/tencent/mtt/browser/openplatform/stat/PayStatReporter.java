/*
 * Static helpers that report pay, recharge and monthly-member events as beacon events. Each builds
 * the same map of QUA, network type, event result, error code and login type, plus an id and an
 * extra string. It then logs the map and sends it with the flag set to true. The month event
 * stores its id and extra string under different keys from the other two.
 */
package com.tencent.mtt.browser.openplatform.stat;

import com.tencent.common.http.Apn;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.facade.IAccountService;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.businesscenter.facade.IConfigService;
import com.tencent.mtt.qbcontext.core.QBContext;

import java.util.HashMap;
import java.util.Map;

public class PayStatReporter {

    /**
     * 支付事件统计
     *
     * @param eventResult  事件结果
     * @param appid        appId
     * @param errCode      错误码，用于判定某些事件背后的具体错误码信息
     * @param innerErrCode 错误码，扩展字段
     */
    public static void reportPayEvent(int eventResult, String appid, int errCode, String innerErrCode) {
        Map<String, String> data = new HashMap<String, String>();
        data.put("qua", QBContext.getInstance().getService(IConfigService.class).getQUA());
        data.put("apn", networkType());
        data.put("event_result", String.valueOf(eventResult));
        // appid and the extra string go in exactly as passed; HashMap accepts nulls, so a null
        // arrives in the map unchanged.
        data.put("appid", appid);
        data.put("error_code", String.valueOf(errCode));
        data.put("login_type", loginType());
        data.put("expand", innerErrCode);
        LogUtils.d("OpenPlatStatistics", "pay : " + data.toString());
        StatManager.getInstance().statBeaconEventWithFlag("mtt_open_platform_pay_event", data, true);
    }

    /**
     * 充值事件统计
     *
     * @param eventResult 事件结果
     * @param appid       appId
     * @param errCode     错误码，用于判定某些事件背后的具体错误码信息
     * @param innerCode   错误码，扩展字段
     */
    public static void reportRechargeEvent(int eventResult, String appid, int errCode, String innerCode) {
        // Builds the same map as reportPayEvent; only the log prefix and the event name differ.
        Map<String, String> data = new HashMap<String, String>();
        data.put("qua", QBContext.getInstance().getService(IConfigService.class).getQUA());
        data.put("apn", networkType());
        data.put("event_result", String.valueOf(eventResult));
        data.put("appid", appid);
        data.put("error_code", String.valueOf(errCode));
        data.put("login_type", loginType());
        data.put("expand", innerCode);
        LogUtils.d("OpenPlatStatistics", "recharge : " + data.toString());
        StatManager.getInstance().statBeaconEventWithFlag("mtt_open_platform_recharge_event", data, true);
    }

    /**
     * 持久会员事件
     *
     * @param eventResult  事件结果
     * @param offerId      offerId
     * @param errCode      错误码
     * @param innerErrCode 渠道
     */
    public static void reportMonthEvent(int eventResult, String offerId, int errCode, String innerErrCode) {
        Map<String, String> data = new HashMap<String, String>();
        data.put("qua", QBContext.getInstance().getService(IConfigService.class).getQUA());
        data.put("apn", networkType());
        data.put("event_result", String.valueOf(eventResult));
        // Unlike the other two methods, this one keys the id as offerid and the extra string as
        // channel instead of expand.
        data.put("offerid", offerId);
        data.put("error_code", String.valueOf(errCode));
        data.put("login_type", loginType());
        data.put("channel", innerErrCode);
        LogUtils.d("OpenPlatStatistics", "recharge : " + data.toString());
        StatManager.getInstance().statBeaconEventWithFlag("mtt_open_platform_month_event", data, true);
    }

    /**
     * Same checks as in PayStatManager: availability first, then Wi-Fi, 2G, 3G and 4G in that
     * order, otherwise a fallback label.
     */
    private static String networkType() {
        if (!Apn.isNetworkAvailable()) {
            return "none";
        }

        if (Apn.isWifiMode()) {
            return "wifi";
        } else if (Apn.is2GMode()) {
            return "2g";
        } else if (Apn.is3GMode()) {
            return "3g";
        } else if (Apn.is4GMode()) {
            return "4g";
        }
        return "unkown";
    }

    /**
     * Returns 1 for a QQ account, 2 when isWXAccount is true, and 3 otherwise, including a null
     * account. The QQ check runs first, so an account that reports both types counts as 1.
     */
    private static String loginType() {
        AccountInfo info = QBContext.getInstance().getService(IAccountService.class).getCurrentUserInfo();
        if (info == null) {
            return "3";//游客
        }

        if (info.isQQAccount()) {
            return "1";//qq登陆
        } else if (info.isWXAccount()) {
            return "2";//微信登陆
        }
        return "3";//游客
    }
}
