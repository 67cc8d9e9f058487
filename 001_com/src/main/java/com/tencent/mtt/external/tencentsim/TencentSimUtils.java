/*
 * Decides on a worker thread whether to fetch the phone number through DualSimManager and check
 * its order status, keeping every result in PublicSettingManager2 keys that other callers also
 * read and write. autoIdentifyWithFlags passes a chain of gates: APN prefix, pending force flag,
 * time zone change, SIM country, cache age and daily quota. It then starts an asynchronous fetch
 * whose callback chains into checkOrder, saves the status, broadcasts a cache reset, toggles each
 * ITencentSimExtension and records fetch counts and times. Helpers normalise numbers, compare
 * calendar days and query an order service over HTTP for statistics events, and three methods test
 * strings against DomainWhiteListManager lists.
 */
package com.tencent.mtt.external.tencentsim;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.WorkerThread;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tencent.common.http.Apn;
import com.tencent.common.manifest.AppManifest;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.ByteUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.Md5Utils;
import com.tencent.common.utils.ValueHolder;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.wup.DomainWhiteListManager;
import com.tencent.mtt.boot.facade.IBootService;
import com.tencent.mtt.businesscenter.config.TencentSimExtensionImpl;
import com.tencent.mtt.external.tencentsim.facade.ITencentSimExtension;
import com.tencent.mtt.external.tencentsim.ui.KingCardDialogs;
import com.tencent.mtt.settings.PublicSettingManager2;
import com.tencent.mtt.qbcontext.core.QBContext;

import dualsim.common.CheckOrderCallback;
import dualsim.common.OrderCheckResult;
import dualsim.common.PhoneGetResult;
import dualsim.common.PhoneNumberCallback;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class TencentSimUtils {
    /**
     * Cache lifetime in days, parsed lazily; -1 means not yet read. Once set it keeps its value
     * for the life of the process, so a later change to
     * PREFERENCE_TENCENTSIM_AUTO_IDENTIFY_CACHE_DAY is not seen until restart.
     */
    private static int cachedIdentifyCacheDays = -1;
    /**
     * Daily cap used by canFetchPhone for ordinary fetches: with 2, a third ordinary fetch on the
     * same calendar day is refused.
     */
    private static int maxFetchCount = 2;
    private static ValueHolder sCallback = null;
    private static Object sLock = new Object();
    private static final String TAG = "TencentSimUtils";
    private static ValueHolder sCache = null;
    private static Object sCacheLock = new Object();

    /**
     * Runs the identification gates without forcing. A true result only means a fetch was handed
     * to DualSimManager, not that it found a number or a valid order.
     */
    @WorkerThread
    public static boolean autoIdentify(boolean needMobileNApnCheck) {
        return autoIdentifyWithFlags(needMobileNApnCheck, false);
    }

    //按网络、时区、SIM 国家和缓存时间决定是否重新获取手机号并检查王卡订单
    @WorkerThread
        public static boolean autoIdentifyWithFlags(final boolean needMobileNApnCheck, boolean forceFetch) {
        // Every early return below yields false and only the final return after starting the fetch
        // yields true. All decisions read PublicSettingManager2, so the outcome depends on what
        // earlier runs and other callers stored.
        LogUtils.d(TAG,"autoIdentify|needMobileNApnCheck:" + needMobileNApnCheck + "|forceFetch:" + forceFetch);
        // A pending force flag left by an earlier run or by another caller turns this call into a
        // forced one. It is cleared only on the cm/ct path or when a fetch or check completes, so
        // it survives failed attempts.
        if (!forceFetch && PublicSettingManager2.getInstance().getInt("key_sim_pending_force_fetch",0)==1) {
            forceFetch = true;
            LogUtils.d(TAG,"autoIdentify|reset forceFetch:true");
        }
        //获取手机的时区名称和当前系统时间
        final String currentTimezoneDisplayName = TimeZone.getDefault().getDisplayName();
        // now is captured once and reused inside the callbacks, so the stored fetch and order
        // times mark the start of the attempt rather than when the result arrived.
        final long now = System.currentTimeMillis();
        //是否是移动网络下
        boolean mobileNetWork = false;
        // apnType uses the codes stored in key_sim_last_apn: 1 by default, 2 for cm/ct APNs and 3
        // for 3g/uni/wo APNs. Only 3 is assigned here, and it is written back later as t.
        int apnType = 1;
        String extraInfoLowerCase = "";
        if (needMobileNApnCheck) {//第一个参数传入的true
            //获取当前的网络信息
            final NetworkInfo networkInfo = Apn.getActiveNetworkInfo(false);
            if (networkInfo != null) {
                //网络类型 wifi流量
                /*
                * TYPE_MOBILE 移动连接网络
                * TYPE_WIFI wifi 网络
                * */
                final int type = networkInfo.getType();
                //获取 APN 名称
                final String extraInfo = networkInfo.getExtraInfo();
                LogUtils.d(TAG,"autoIdentify|type:" + type + "|extraInfo:" + extraInfo);

                if (type == ConnectivityManager.TYPE_MOBILE) {//只要是是移动网络
                    mobileNetWork = true;
                    // With an empty APN name the connection still counts as mobile, but no APN
                    // class or stat is recorded and apnType stays 1.
                    if (!TextUtils.isEmpty(extraInfo)) {
                        //上次记录的 APN 类型
                        int publicApnType = PublicSettingManager2.getInstance().getInt("key_sim_last_apn", 1);
                        extraInfoLowerCase = extraInfo.toLowerCase(Locale.US);
                        //cm、ct 开头的 APN
                        if (extraInfoLowerCase.startsWith("cm") || extraInfoLowerCase.startsWith("ct")) {
                            //发送统计数据
                            if (publicApnType == 3) {
                                StatManager.getInstance().statAction("CANK35_1");
                            }
                            // The old status is read before saveOrderStatus overwrites it, so the
                            // stat and the change test below see the previous value. For example,
                            // a cached 2 sends CANK10_Y2N_3 and is then replaced by 0.
                            int publicOrderStatus = PublicSettingManager2.getInstance().getInt("key_sim_order_status", -1);
                            if (isValidOrderStatus(publicOrderStatus)) {

                                StatManager.getInstance().statAction("CANK10_Y2N_3");
                            }

                            // A cm/ct APN stores the non-valid status 0 with the current time,
                            // marks the check source as 2 and clears the checked number and the
                            // verify flag.
                            saveOrderStatus(0, now);
                            PublicSettingManager2.getInstance().setInt("key_sim_last_check_by",2);
                            PublicSettingManager2.getInstance().setString("key_sim_phone_check","");
                            PublicSettingManager2.getInstance().setInt("key_sim_last_check_by_verify",0);
                            // The cache reset, the broadcast and the disabling of extensions run
                            // only when the old status was not already 0, so a repeated visit on a
                            // cm/ct APN does not send them again. The value -2 goes both into
                            // TencentSimService's cache and into the intent extra.
                            if (publicOrderStatus != 0) {
                                TencentSimService.getInstance().setCachedOrderStatus(-2);
                                Intent intent = new Intent("com.tencent.mtt.tencentsim.UPDATE_CACHED_ORDER_STATUS");
                                intent.putExtra("cached_order_status", -2);
                                ContextHolder.getAppContext().sendBroadcast(intent);
                                ITencentSimExtension[] tencentSimExtensions = AppManifest.getInstance().queryExtensions(ITencentSimExtension.class);
                                if (tencentSimExtensions!=null) {
                                    for (ITencentSimExtension extension:tencentSimExtensions){
                                        extension.setSimEnabled(false);
                                    }
                                }
                            }
                            // This path returns without fetching, so it does the bookkeeping
                            // itself: it stores APN type 2, stores the current time zone and
                            // clears both force flags.
                            PublicSettingManager2.getInstance().setInt("key_sim_last_apn", 2);
                            PublicSettingManager2.getInstance().setInt("key_sim_need_fetch_4_timezone",0);
                            PublicSettingManager2.getInstance().setString("key_sim_last_timezone",currentTimezoneDisplayName);
                            PublicSettingManager2.getInstance().setInt("key_sim_pending_force_fetch",0);
                            //cm、ct 网络下直接返回
                            return false;
                        } else if (!extraInfoLowerCase.startsWith("3g") && !extraInfoLowerCase.startsWith("uni") && !extraInfoLowerCase.startsWith("wo")) {
                            if (publicApnType == 3) {
                                StatManager.getInstance().statAction("CANK35_1");
                            }
                        } else {
                            // Moving onto a 3g/uni/wo APN from another type forces a fetch, while
                            // staying on type 3 does not. For example, a last type of 1 followed
                            // by 'uniwap' sets forceFetch to true.
                            apnType = 3;
                            if (publicApnType != 3) {
                                StatManager.getInstance().statAction("CANK35_2");
                                mobileNetWork = true;
                                forceFetch = true;
                            }
                        }
                    }
                }
            }
        }

        // The stored need_fetch_4_timezone flag forces a fetch. Otherwise a change in the time
        // zone display name from the stored one does. An empty stored name, as on a first run,
        // does not force.
        if (!forceFetch && PublicSettingManager2.getInstance().getInt("key_sim_need_fetch_4_timezone",0)==1) {
            forceFetch = true;
            StatManager.getInstance().statAction("CANK37");
        } else if (!forceFetch) {

            String publicSettingStr = PublicSettingManager2.getInstance().getString("key_sim_last_timezone","");
            if (!TextUtils.isEmpty(publicSettingStr) && !TextUtils.equals(currentTimezoneDisplayName, publicSettingStr)) {
                forceFetch = true;
                StatManager.getInstance().statAction("CANK37");
            }
        }

        // Checked only while nothing has forced yet. A non-empty SIM country ISO other than 'cn'
        // forces a fetch, and an empty ISO or a missing TelephonyManager leaves forceFetch as it
        // is.
        if (!forceFetch) {
            //获取运营商的相关信息
            TelephonyManager telephonyManager = (TelephonyManager) ContextHolder.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                //获取sim国际代码
                String simCountryIso = telephonyManager.getSimCountryIso();
                LogUtils.d(TAG,"autoIdentify|countryIso:" + simCountryIso);
                if (!TextUtils.isEmpty(simCountryIso) && !"cn".equals(simCountryIso.toLowerCase(Locale.ENGLISH))) {//SIM 卡国家不是中国
                    forceFetch = true;
                    StatManager.getInstance().statAction("CANK38");
                }
            }
        }

        // Without a force, the cache age decides. No stored time (-1), or a stored time later than
        // now because the clock moved back, retries. A cache older than cachedIdentifyCacheDays
        // retries. A fresher cache does not retry whatever its status, which only chooses between
        // the CANK20 stats.
        boolean tryAutoIdentify = false;
        if (forceFetch) {
            tryAutoIdentify = true;
        } else {
            //上次缓存订单状态的时间，没有则为 -1
            long publicPreferenceLong = PublicSettingManager2.getInstance().getLong("key_sim_order_status_cache_update_time", -1L);
            if (publicPreferenceLong < 0) {
                StatManager.getInstance().statAction("CANK19_3");
                tryAutoIdentify = true;
            } else if (now >= publicPreferenceLong) {
                // Parsed on first need. A negative or non-numeric setting falls back to 30 days. A
                // value of 0 is accepted and makes any positive age count as expired.
                if (cachedIdentifyCacheDays < 0) {
                    //缓存天数，默认 30
                    final String autoIdentifyCacheDayString = PublicSettingManager2.getInstance().getString("PREFERENCE_TENCENTSIM_AUTO_IDENTIFY_CACHE_DAY", "30");
                    try {
                        int tempCachedIdentifyCacheDays = Integer.parseInt(autoIdentifyCacheDayString);
                        if (tempCachedIdentifyCacheDays >= 0) {
                            cachedIdentifyCacheDays = tempCachedIdentifyCacheDays;
                        } else {
                            cachedIdentifyCacheDays = 30;
                        }
                    } catch (Exception ex) {
                        cachedIdentifyCacheDays = 30;
                    }
                }
                //如果当前时间比 上次保存的时间大于PREFERENCE_TENCENTSIM_AUTO_IDENTIFY_CACHE_DAY（30）天，从新获取
                if (now - publicPreferenceLong > cachedIdentifyCacheDays * 24 * 3600 * 1000L) {
                    tryAutoIdentify = true;
                    StatManager.getInstance().statAction("CANK19_2");
                } else {
                    StatManager.getInstance().statAction("CANK19_1");
                    final int publicOrderStatus = PublicSettingManager2.getInstance().getInt("key_sim_order_status", -1);
                    if (isValidOrderStatus(publicOrderStatus)) {
                        tryAutoIdentify = false;
                        StatManager.getInstance().statAction("CANK20_1");
                    } else {
                        StatManager.getInstance().statAction("CANK20_2");
                    }
                }
            } else {
                StatManager.getInstance().statAction("CANK19_3");
                tryAutoIdentify = true;
            }
        }
        //如果值为false直接返回
        if (!tryAutoIdentify) {
            LogUtils.d(TAG,"autoIdentify|return|tryAutoIdentify:" + false);
            return false;
        }
        //需要移动网络但当前不是，直接返回
        if (needMobileNApnCheck && !mobileNetWork) {
            LogUtils.d(TAG,"autoIdentify|return|needMobileNApnCheck:" + true + "|isMobileNetwork:" + mobileNetWork);
            return false;
        }

        //检查是否还能获取
        if (forceFetch) {
            // Forced attempts skip the daily quota, because canForceFetch returns true. Ordinary
            // attempts go through canFetchPhone, which also resets the stored count on a new day.
            if (!canForceFetch()) {
                LogUtils.d(TAG,"autoIdentify|return|canForceFetch:false");
                return false;
            }
        } else if (!canFetchPhone()) {
            LogUtils.d(TAG,"autoIdentify|return|canFetch:false");
            return false;
        }
        //开始获取号码
        final boolean needForceFetch = forceFetch;
        final int t = apnType;
        final String extraInfoLC = extraInfoLowerCase;
        DualSimManager.getInstance().fetchPhoneNumber(new PhoneNumberCallback() {
            //获取到回调
            @Override
            public void onFinish(PhoneGetResult result) {
                // fetchSuccess only chooses the CANK21 stat. countFetch decides whether this
                // attempt is charged against the daily quota; it defaults to charged, including
                // for a null result or a number that fails validation.
                boolean fetchSuccess = false;
                boolean countFetch = true;
                if (result != null) {
                    final int errCode = result.getErrorCode();
                    LogUtils.d(TAG,"fetch done|" + errCode);
                    StatManager.getInstance().statAction("CANK10_SFRES_" + errCode);
                    //0 代表获取成功
                    if (errCode == 0) {
                        // A leading 86 or +86 is removed before validation, and this stripped form
                        // is what checkOrder receives and what updateOrderStatusAfterCheck stores
                        // as the checked number.
                        final String phoneNumber = stripCountryCode(result.getPhoneNumber());
                        if (isPhoneNumber(phoneNumber)) {
                            //号码有效，再检查订单
                            fetchSuccess = true;
                            DualSimManager.getInstance().checkOrder(phoneNumber, new CheckOrderCallback() {
                                @Override
                                public void onFinish(OrderCheckResult orderCheckResult) {
                                    if (orderCheckResult != null) {
                                        StatManager.getInstance().statAction("CANK10_SCRES_" + orderCheckResult.errCode);
                                        //成功获取到校验信息
                                        if (orderCheckResult.errCode == 0) {
                                            // Read before updateOrderStatusAfterCheck overwrites
                                            // it. This lets the code detect a change from valid to
                                            // not valid (the Y2N stat) and a newly valid status
                                            // (CANK24).
                                            final int oldOrderStatus = PublicSettingManager2.getInstance().getInt("key_sim_order_status", -1);
                                            if (isValidOrderStatus(oldOrderStatus) && !orderCheckResult.isKingCard) {
                                                StatManager.getInstance().statAction("CANK10_Y2N_1");
                                                // queryOrderInfo makes a blocking HTTP call, so it
                                                // runs on the IO pool and not inside this callback.
                                                // Its map is sent as the y2n_1 event; a null map,
                                                // returned for a number that isPhoneNumber rejects,
                                                // sends nothing.
                                                BrowserExecutorSupplier.forIoTasks().execute(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        final Map<String, String> queryOrderInfo = queryOrderInfo(phoneNumber);
                                                        if (queryOrderInfo != null) {
                                                            // The previous number attached depends on how the
                                                            // last check was made. A source of 0 with the verify
                                                            // flag at 1 adds the verified number as ver_num, and
                                                            // a source of 0 without it adds the checked number
                                                            // as check_num. Any other source adds neither.
                                                            if (PublicSettingManager2.getInstance().getInt("key_sim_last_check_by",-1)==0) {
                                                                if (PublicSettingManager2.getInstance().getInt("key_sim_last_check_by_verify",0)==1) {
                                                                    final String publicSettingStr = PublicSettingManager2.getInstance().getString("key_sim_phone_verified","");
                                                                    if (!TextUtils.isEmpty(publicSettingStr)) {
                                                                        queryOrderInfo.put("ver_num", publicSettingStr);
                                                                    }
                                                                } else {
                                                                    final String publicSettingStr = PublicSettingManager2.getInstance().getString("key_sim_phone_check","");
                                                                    if (!TextUtils.isEmpty(publicSettingStr)) {
                                                                        queryOrderInfo.put("check_num", publicSettingStr);
                                                                    }
                                                                }
                                                            }
                                                            StatManager.getInstance().statEvent("kingcard_y2n_1", queryOrderInfo);
                                                        }
                                                    }
                                                });
                                            }
                                            //按是否王卡保存订单状态
                                            updateOrderStatusAfterCheck(phoneNumber,orderCheckResult.isKingCard, now);
                                            // Clears the verify flag once the new status is
                                            // stored, so a later Y2N event attaches check_num
                                            // rather than ver_num.
                                            PublicSettingManager2.getInstance().setInt("key_sim_last_check_by_verify",0);
                                            //重新读取订单状态并通知扩展
                                            final boolean valid = isValidOrderStatus(PublicSettingManager2.getInstance().getInt("key_sim_order_status", -1));
                                            ITencentSimExtension[] queryExtensions = AppManifest.getInstance()
                                                    .queryExtensions(ITencentSimExtension.class);
                                            if (queryExtensions != null) {
                                                for (ITencentSimExtension ext : queryExtensions) {
                                                    ext.setSimEnabled(valid);
                                                }
                                            }

                                            //订单有效时在主线程显示弹窗
                                            if (valid) {
                                                StatManager.getInstance().statAction("CANK22_1");
                                                // CANK24 marks a move from a status that was not
                                                // valid to a valid one.
                                                if (!isValidOrderStatus(oldOrderStatus)) {
                                                    StatManager.getInstance().statAction("CANK24");
                                                }
                                                BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        KingCardDialogs.showAutoIdentifySuccessDialog();
                                                    }
                                                });
                                            } else {
                                                StatManager.getInstance().statAction("CANK22_2");
                                            }

                                            // The APN type is stored only when the APN was
                                            // inspected. The time zone and force flags are cleared
                                            // only on this successful check. If checkOrder returns
                                            // null or a nonzero code, they stay set and the next
                                            // call forces again.
                                            if (needMobileNApnCheck) {
                                                PublicSettingManager2.getInstance().setInt("key_sim_last_apn", t);
                                            }
                                            PublicSettingManager2.getInstance().setInt("key_sim_need_fetch_4_timezone", 0);
                                            PublicSettingManager2.getInstance().setString("key_sim_last_timezone", currentTimezoneDisplayName);
                                            PublicSettingManager2.getInstance().setInt("key_sim_pending_force_fetch", 0);
                                        }
                                    }
                                }
                            });
                        }
                    } else if (errCode == -20014) {
                        fetchSuccess = true;
                        final int oldOrderStatus2 = PublicSettingManager2.getInstance().getInt("key_sim_order_status", -1);
                        if (isValidOrderStatus(oldOrderStatus2)) {
                            // The free-flow dialog is offered only for the 3gwap or uniwap APNs,
                            // and only while IBootService reports that it is running.
                            if (!TextUtils.isEmpty(extraInfoLC) && (extraInfoLC.equals("3gwap") || extraInfoLC.equals("uniwap")) && QBContext.getInstance().getService(IBootService.class).isRunning()) {
                                TencentSimExtensionImpl.showFreeFlowDialogIfNeeded();
                            }
                            StatManager.getInstance().statAction("CANK10_Y2N_2");
                            Map<String, String> infoMap = new HashMap<>();
                            // The APN for the event comes from the captured name. When none was
                            // captured, because the APN check was off or the name was empty, it
                            // comes from the network active now, if that network is mobile.
                            if (!TextUtils.isEmpty(extraInfoLC)) {
                                infoMap.put("apn", extraInfoLC);
                            } else {
                                final NetworkInfo networkInfo = Apn.getActiveNetworkInfo(false);
                                if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                                    final String extraInfo3 = networkInfo.getExtraInfo();
                                    if (!TextUtils.isEmpty(extraInfo3)) {
                                        infoMap.put("apn", extraInfo3);
                                    }
                                }
                            }
                            if (PublicSettingManager2.getInstance().getInt("key_sim_last_check_by",-1)==0) {
                                if (PublicSettingManager2.getInstance().getInt("key_sim_last_check_by_verify",0)==1) {
                                    final String publicSettingStr = PublicSettingManager2.getInstance().getString("key_sim_phone_verified","");
                                    if (!TextUtils.isEmpty(publicSettingStr)) {
                                        infoMap.put("ver_num", publicSettingStr);
                                    }
                                } else {
                                    final String publicSettingStr = PublicSettingManager2.getInstance().getString("key_sim_phone_check","");
                                    if (!TextUtils.isEmpty(publicSettingStr)) {
                                        infoMap.put("check_num", publicSettingStr);
                                    }
                                }
                            }
                            // The event is skipped when no APN and no previous number were found.
                            if (!infoMap.isEmpty()) {
                                StatManager.getInstance().statEvent("kingcard_y2n_2", infoMap);
                            }
                        }
                        saveOrderStatus(0, now);
                        PublicSettingManager2.getInstance().setInt("key_sim_last_check_by",0);
                        PublicSettingManager2.getInstance().setString("key_sim_phone_check","");
                        StatManager.getInstance().statAction("CANK10_1");
                        // The cache reset and broadcast depend on the old status differing from 0,
                        // as on the cm/ct path. Extensions, however, are disabled here in every
                        // case.
                        if (oldOrderStatus2 != 0) {
                            TencentSimService.getInstance().setCachedOrderStatus(-2);
                            final Intent intent2 = new Intent("com.tencent.mtt.tencentsim.UPDATE_CACHED_ORDER_STATUS");
                            intent2.putExtra("cached_order_status", -2);
                            ContextHolder.getAppContext().sendBroadcast(intent2);
                        }
                        PublicSettingManager2.getInstance().setInt("key_sim_last_check_by_verify",0);
                        final ITencentSimExtension[] queryExtensions2 = AppManifest.getInstance().queryExtensions(ITencentSimExtension.class);
                        if (queryExtensions2 != null) {
                            for (final ITencentSimExtension ext : queryExtensions2) {
                                ext.setSimEnabled(false);
                            }
                        }
                        StatManager.getInstance().statAction("CANK22_2");
                        if (needMobileNApnCheck) {
                            PublicSettingManager2.getInstance().setInt("key_sim_last_apn", t);
                        }
                        PublicSettingManager2.getInstance().setInt("key_sim_need_fetch_4_timezone", 0);
                        PublicSettingManager2.getInstance().setString("key_sim_last_timezone", currentTimezoneDisplayName);
                        PublicSettingManager2.getInstance().setInt("key_sim_pending_force_fetch", 0);
                    } else if (errCode == -20013 || errCode == -20006 || errCode == -20009 || errCode == -20008 || errCode == -20012) {//这些错误码不计入获取次数
                        countFetch = false;
                    }
                } else {
                    LogUtils.d(TAG,"fetch done|null");
                }
                // Every result, including a null result and the uncounted error codes, sends
                // exactly one of CANK21_1 or CANK21_2.
                if (fetchSuccess) {
                    StatManager.getInstance().statAction("CANK21_1");
                } else {
                    StatManager.getInstance().statAction("CANK21_2");
                }
                if (countFetch) {
                    if (needForceFetch) {
                        StatManager.getInstance().statAction("CANK36");
                    }
                    // lastFetchCount restarts at 0 when the stored fetch time is not today. For
                    // example, a count of 2 left from yesterday becomes 1 now. The forced count is
                    // written from this same daily count, not from its own key.
                    final int lastFetchCount = isFetchedToday(now) ? PublicSettingManager2.getInstance().getInt("key_sim_fetch_phone_count", 0) : 0;
                    //今天获取次数 +1
                    PublicSettingManager2.getInstance().setInt("key_sim_fetch_phone_count", lastFetchCount + 1);
                    //强制获取记录
                    if (needForceFetch) {
                        PublicSettingManager2.getInstance().setInt("key_sim_force_fetch_phone_count", lastFetchCount + 1);
                    }
                    //记录本次获取时间
                    PublicSettingManager2.getInstance().setLong("key_sim_last_fetch_phone_time", now);
                    if (needForceFetch) {
                        PublicSettingManager2.getInstance().setLong("key_sim_last_force_fetch_phone_time", now);
                    }
                }
            }
        });
        return true;
    }

    /**
     * Allows an ordinary fetch while today's count is below maxFetchCount. On a new day it first
     * writes the stored count back to 0. With the cap of 2, counts 0 and 1 pass and 2 is refused.
     */
    private static boolean canFetchPhone() {
        final int maxFetchCount = TencentSimUtils.maxFetchCount;
        final boolean fetchedToday = isFetchedToday(System.currentTimeMillis());
        int lastFetchCount;
        if (!fetchedToday) {
            PublicSettingManager2.getInstance().setInt("key_sim_fetch_phone_count",0);
            lastFetchCount = 0;
        } else {//今天已获取的次数
            lastFetchCount = PublicSettingManager2.getInstance().getInt("key_sim_fetch_phone_count",0);
        }
        return  lastFetchCount < maxFetchCount;
    }

    /**
     * Returns true with no quota check, so forced fetches are limited only by the gates in
     * autoIdentifyWithFlags.
     */
    private static boolean canForceFetch() {
        return true;
    }

    /**
     * True only when a last fetch time is stored, is no later than n, and falls on the same
     * calendar day. A stored time in the future counts as not today, which lets canFetchPhone
     * reset the count.
     */
    private static boolean isFetchedToday(final long n) {
        final long publicSettingLong = PublicSettingManager2.getInstance().getLong("key_sim_last_fetch_phone_time",-1L);
        return publicSettingLong >= 0L && n >= publicSettingLong && isSameDay(n, publicSettingLong);
    }

    /**
     * Fields 1, 2 and 5 of Calendar are YEAR, MONTH and DAY_OF_MONTH, taken in the default time
     * zone. Two times a few milliseconds apart on either side of midnight count as different days.
     */
    public static boolean isSameDay(final long timeInMillis, final long timeInMillis2) {
        final Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(timeInMillis);
        final Calendar instance2 = Calendar.getInstance();
        instance2.setTimeInMillis(timeInMillis2);
        return instance.get(1) == instance2.get(1) && instance.get(2) == instance2.get(2) && instance.get(5) == instance2.get(5);
    }

    /**
     * Returns true with no checks, whatever the device or SIM.
     */
    public static boolean isSupported() {
        return true;
    }

    //1、2 为有效的订单状态
    public static boolean isValidOrderStatus(final int cachedStatus) {
        // True only for 1 or 2. The value -1 (nothing cached), 0 and every other value give false.
        return (cachedStatus == -1 || cachedStatus == 0 || cachedStatus == 2 || cachedStatus == 1) && (cachedStatus == 2 || cachedStatus == 1);
    }

    public static void onStateChanged(final boolean b) {
    }

    public static void resetState() {
        onStateChanged(false);
    }

    //校验完成 后
    public static void updateOrderStatusAfterCheck(String phone , final boolean isKingCard, final long now) {
        // A check result maps to 2 when the card flag is set and 0 otherwise. The old value is
        // read first so the reset broadcast fires only on a change: 2 over 2 sends nothing, while
        // 0 over 2 sends the -2 reset.
        final int orderStatus = isKingCard ? 2 : 0;
        final int publicOrderStatus = PublicSettingManager2.getInstance().getInt("key_sim_order_status", -1);
        LogUtils.d(TAG,"updateNNotifyOrderStatusAfterCheckOrderSucc|orderStatus:" + orderStatus + "|oldOrderStatus:" + publicOrderStatus);
        saveOrderStatus(orderStatus, now);
        // Marks the status as coming from a check (source 0) and stores the number that was
        // checked. Later Y2N events attach this number as check_num.
        PublicSettingManager2.getInstance().setInt("key_sim_last_check_by",0);
        PublicSettingManager2.getInstance().setString("key_sim_phone_check",phone);
        StatManager.getInstance().statAction("CANK10_1");
        if (orderStatus != publicOrderStatus) {
            TencentSimService.getInstance().setCachedOrderStatus(-2);
            final Intent intent = new Intent("com.tencent.mtt.tencentsim.UPDATE_CACHED_ORDER_STATUS");
            intent.putExtra("cached_order_status", -2);
            ContextHolder.getAppContext().sendBroadcast(intent);
        }
    }

    /**
     * Accepts an 11-digit string starting with 1 after one leading 86 or +86 is removed. '86'
     * followed by such a number passes, while '+8612' fails on length. Null or empty gives false.
     */
    public static boolean isPhoneNumber(String mobiles) {
        boolean result = false;
        if (TextUtils.isEmpty(mobiles)){
            return false;
        }else {
            if (mobiles.startsWith("86") && mobiles.length()>2) {
                mobiles = mobiles.substring(2);
            } else if (mobiles.startsWith("+86") && mobiles.length()>3) {
                mobiles = mobiles.substring(3);
            }
            // Compiled on every call. With the ^ and $ anchors, find matches only the whole
            // remaining string.
            final Pattern compile = Pattern.compile("^1[\\d]{10}$");
            result = compile.matcher(mobiles).find();
        }
        return result;
    }

    /**
     * Removes one leading 86 or +86, and only when more characters follow. Null and empty are
     * returned unchanged. A string starting with '+' never matches the first test, so '+86' is
     * handled by the second.
     */
    public static String stripCountryCode(String s) {
        if (!TextUtils.isEmpty(s)) {
            if (s.startsWith("86") && s.length() > 2) {
                s = s.substring(2);
            }
            else if (s.startsWith("+86") && s.length() > 3) {
                s = s.substring(3);
            }
        }
        return s;
    }

    /**
     * Ignores any status outside -1, 0, 1 and 2 and leaves both keys untouched. Otherwise it
     * stores the status and its time together, and autoIdentifyWithFlags reads that time as the
     * cache age.
     */
    public static void saveOrderStatus(final int i, final long n) {
        if (i != -1 && i != 0 && i != 2 && i != 1) {
            return;
        }
        PublicSettingManager2.getInstance().setInt("key_sim_order_status",i);
        PublicSettingManager2.getInstance().setLong("key_sim_order_status_cache_update_time",n);
    }

    /**
     * b selects an imsi-based query; otherwise the query is phone-based, with its fields in a
     * different order. An empty str gives an empty string, which queryOrderInfo treats as no
     * request.
     */
    private static String buildOrderUrl(final boolean b, final String str) {
        String string2;
        if (TextUtils.isEmpty(str)) {
            string2 = "";
        }
        else {
            final StringBuilder sb = new StringBuilder();
            if (b) {
                sb.append("code");
                sb.append("=");
                sb.append("YOUR_PARTNER_CODE");
                sb.append("&");
                sb.append("imsi");
                sb.append("=");
                sb.append(str);
                sb.append("&");
                sb.append("method");
                sb.append("=");
                sb.append("doOrderGet");
            }
            else {
                sb.append("code");
                sb.append("=");
                sb.append("YOUR_PARTNER_CODE");
                sb.append("&");
                sb.append("method");
                sb.append("=");
                sb.append("doOrderGet");
                sb.append("&");
                sb.append("phone");
                sb.append("=");
                sb.append(str);
            }
            // The query is captured before the key pair is appended, so the key takes part only in
            // the signature and never appears in the URL. sign is the upper-case hex MD5 of the
            // query followed by '&key=' and the key.
            final String string = sb.toString();
            sb.append("&");
            sb.append("key");
            sb.append("=");
            sb.append("YOUR_SIGN_KEY");
            string2 = "http://flow-api.example/flow/order.do?" + string + "&sign=" + md5Upper(sb.toString());
        }
        return string2;
    }

    /**
     * getBytes uses the platform default charset. If the digest is null or anything throws, it
     * returns an empty string, so the URL carries an empty sign.
     */
    private static String md5Upper(String source) {
        try {
            final byte[] md5 = Md5Utils.getMD5(source.getBytes());
            if (md5 != null) {
                return ByteUtils.byteToHexString(md5).toUpperCase(Locale.ENGLISH);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Copies through a 256-byte buffer until read returns 0 or -1, then flushes before taking the
     * bytes. On an exception it returns null instead of the bytes read so far. Closing the
     * buffered input also closes the stream passed in.
     */
    private static byte[] readAllBytes(final InputStream inputStream) {
        final BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(byteArrayOutputStream);
        final byte[] array = new byte[256];
        byte[] byteArray = null;
        try {
            int read;
            while ((read = bufferedInputStream.read(array)) > 0) {
                bufferedOutputStream.write(array, 0, read);
            }
            bufferedOutputStream.flush();
            byteArray = byteArrayOutputStream.toByteArray();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            try {
                bufferedOutputStream.close();
            }
            catch (Exception ex2) {
                ex2.printStackTrace();
            }
            try {
                bufferedInputStream.close();
            }
            catch (Exception ex3) {
                ex3.printStackTrace();
            }
        }
        return byteArray;
    }

    /**
     * Returns null for a string that isPhoneNumber rejects. Otherwise it returns a map that always
     * holds num and, when the service answers 200 with result 0, also holds prod, free, stat_t and
     * stat from info.order. Network or parse failures add their message as ex. The unstripped key
     * is what gets sent.
     */
    @WorkerThread
    public static Map<String, String> queryOrderInfo(final String key) {
        HashMap<String, String> hashMap;
        if (!isPhoneNumber(key)) {
            hashMap = null;
        }
        else {
            hashMap = new HashMap<String, String>();
            hashMap.put("num", key);
            final String orderUrl = buildOrderUrl(false, key);
            if (!TextUtils.isEmpty(orderUrl)) {
                HttpURLConnection httpURLConnection = null;
                InputStream inputStream = null;
                try {
                    // The connection and the stream are kept in the outer variables so the finally
                    // block can close the stream and disconnect on every path, including
                    // exceptions.
                    final HttpURLConnection httpURLConnection2 = httpURLConnection = (HttpURLConnection)new URL(orderUrl).openConnection();
                    httpURLConnection2.setRequestMethod("GET");
                    httpURLConnection2.setInstanceFollowRedirects(true);
                    // Connect and read are each capped at 10,000 ms, which bounds how long the
                    // IO-pool thread can block on one stage.
                    httpURLConnection2.setConnectTimeout(10000);
                    httpURLConnection2.setReadTimeout(10000);
                    httpURLConnection2.setUseCaches(false);
                    final int responseCode = httpURLConnection2.getResponseCode();
                    if (responseCode == 200) {
                        inputStream = httpURLConnection2.getInputStream();
                        final String s = new String(readAllBytes(inputStream), "utf-8");
                        if (!TextUtils.isEmpty(s)) {
                            LogUtils.d("TencentSimUtils", "buildHttpApiCheckResultMap|respContent:" + s);
                            try {
                                final JSONObject jsonObject = new JSONObject(s);
                                // A missing result key throws into the JSONException branch and
                                // records ex. A nonzero result only logs and leaves num as the
                                // only entry.
                                final int int1 = jsonObject.getInt("result");
                                if (int1 == 0) {
                                    // A key missing under info.order throws partway through, so
                                    // the entries already put stay in the map next to ex. For
                                    // example, a missing statetime keeps prod and free.
                                    final JSONObject jsonObject2 = jsonObject.getJSONObject("info").getJSONObject("order");
                                    final String string = jsonObject2.getString("product");
                                    hashMap.put("prod", string);
                                    final boolean boolean1 = jsonObject2.getBoolean("isFreeFlow");
                                    hashMap.put("free", String.valueOf(boolean1));
                                    final String string2 = jsonObject2.getString("statetime");
                                    hashMap.put("stat_t", string2);
                                    final String string3 = jsonObject2.getString("statetag");
                                    hashMap.put("stat", string3);
                                    final StringBuilder append = new StringBuilder().append("buildHttpApiCheckResultMap|result:").append(int1).append("|");
                                    final String string4 = string;
                                    final String s2 = "|";
                                    final String s3 = "|";
                                    final String s4 = "|";
                                    LogUtils.d("TencentSimUtils", append.append(string4).append(s2).append(boolean1).append(s3).append(string2).append(s4).append(string3).toString());
                                }
                                else {
                                    LogUtils.d("TencentSimUtils", "buildHttpApiCheckResultMap|result:" + int1);
                                }
                            }
                            catch (JSONException ex) {
                                ex.printStackTrace();
                                final String message = ex.getMessage();
                                if (!TextUtils.isEmpty(message)) {
                                    // Messages longer than 128 characters are cut to their first
                                    // 128 before being stored as ex; shorter ones are kept whole,
                                    // and empty or null messages add nothing.
                                    final String substring = message.length() > 128 ? message.substring(0, 128) : message;
                                    hashMap.put("ex", substring);
                                }
                            }
                        }
                    }
                    else {
                        LogUtils.d("TencentSimUtils", "buildHttpApiCheckResultMap|rspCode:" + responseCode);
                    }
                }
                catch (Exception ex2) {
                    ex2.printStackTrace();
                    final String message = ex2.getMessage();
                    if (!TextUtils.isEmpty(message)) {
                        final String substring = message.length() > 128 ? message.substring(0, 128) : message;
                        hashMap.put("ex", substring);
                    }
                }
                finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                }
            }
        }
        return hashMap;
    }

    /**
     * True for a non-empty string that DomainWhiteListManager allows under list 267. An empty or
     * null string gives false without a lookup.
     */
    public static boolean hasCapability267(final String s) {
        return !TextUtils.isEmpty(s) && DomainWhiteListManager.getInstance().isDomainAllowed(s, 267);
    }

    /**
     * Same check as hasCapability267 but against list 273; an empty or null string gives false
     * without a lookup.
     */
    public static boolean hasCapability273(final String s) {
        return !TextUtils.isEmpty(s) && DomainWhiteListManager.getInstance().isDomainAllowed(s, 273);
    }

    /**
     * Walks the entries of list 275 in order and returns true at the first one that s starts with.
     * An empty s, an empty list or no match gives false.
     */
    public static boolean startsWithAnyPrefix(final String s) {
        boolean b = false;
        if (!TextUtils.isEmpty(s)) {
            final List<String> domainList = DomainWhiteListManager.getInstance().getDomainList(275);
            int n = 0;
            while (true) {
                if (n >= domainList.size()) {
                    break;
                }
                if (s.startsWith(domainList.get(n))) {
                    return true;
                }
                ++n;
            }
        }
        return b;
    }
}
