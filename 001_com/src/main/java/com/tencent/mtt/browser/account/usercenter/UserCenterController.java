/*
 * Sends user-center requests to the WUP backend and caches some of their results as UTF-8 JCE
 * files under userCenterDataDir. Report limits fetched through createCreditsRequest are written by
 * saveReportFreq. reportUserBehaviour later reads them back through getReportFreq to cap how many
 * reports each behaviour type makes per day, using a day and a count kept in shared preferences.
 * The count advances only after the server answers ret 0. Life-address calls pass their result to
 * a caller callback, and a flag plus a 10 second timer make sure it is answered at most once.
 * User-center info is fetched, its region codes are turned into names, and it is cached per
 * account so loadUserCenterInfo can read it back.
 */
package com.tencent.mtt.browser.account.usercenter;

import MTT.UserBehaviourReq;
import MTT.UserBehaviourRsp;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceSynchronizedPool;
import com.tencent.common.task.TaskRunner;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.common.wup.WUPTaskProxy;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.account.AccountConst;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.QBAccountService;
import com.tencent.mtt.base.utils.QBUrlUtils;
import com.tencent.mtt.base.wup.GuidManager;
import com.tencent.mtt.base.wup.RawWupRequest;
import com.tencent.mtt.base.wup.facade.WupFacadeConstants;
import com.tencent.mtt.browser.account.MTT.EventFreq;
import com.tencent.mtt.browser.account.MTT.GetFreqReq;
import com.tencent.mtt.browser.account.MTT.GetFreqRsp;
import com.tencent.mtt.browser.account.MTT.GetLifeUserAddressReq;
import com.tencent.mtt.browser.account.MTT.GetLifeUserAddressRsp;
import com.tencent.mtt.browser.account.MTT.WriteLifeUserAddressReq;
import com.tencent.mtt.browser.account.MTT.WriteLifeUserAddressRsp;
import com.tencent.mtt.browser.account.user.UserManager;
import com.tencent.mtt.browser.account.usercenter.MTT.CommonUserInfo;
import com.tencent.mtt.browser.account.usercenter.MTT.ModifyInfoReq;
import com.tencent.mtt.browser.account.usercenter.MTT.ModifyInfoRsp;
import com.tencent.mtt.browser.account.usercenter.MTT.UserCenterInfoReq;
import com.tencent.mtt.browser.account.usercenter.MTT.UserCenterInfoRsp;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.businesscenter.facade.IConfigService;
import com.tencent.mtt.multiproc.QBSharedPreferences;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.region.Region;
import com.tencent.mtt.region.RegionDataLoader;
import com.tencent.mtt.region.SubRegion;
import com.tencent.mtt.settings.MultiProcessSettingManager;
import com.tencent.mtt.settings.PublicSettingManager2;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class UserCenterController {

    public static String cachedKey = null;
    /**
     * Computed once when the class loads. The folder holds usercenter_report.dat and one "<account
     * id>usercenter_info.dat" file per account.
     */
    final static String userCenterDataDir = FileUtils.getDataDir() + "/usercenter";

    /**
     * Stores the URL only when appid matches RECHARGE_APPID and the URL parses to a non-empty
     * host. A URL with no host is dropped without notice, and any value saved earlier stays in
     * place.
     */
    public static void saveRechargeUrl(String appid, String rechargeUrl) {
        if (isSameLengthAndEqual(appid, WupFacadeConstants.RECHARGE_APPID)) {
            if (!TextUtils.isEmpty(QBUrlUtils.getHost(rechargeUrl))) {
                PublicSettingManager2.getInstance().saveServerGivenClCut("key_openplatform_recharge_url",
                        rechargeUrl);
            }
        }
    }

    /**
     * Returns true only for a non-null first string that equals the second. The length test is a
     * shortcut before equals. The second argument must be non-null, because its length() is read
     * whenever the first is non-null.
     */
    private static boolean isSameLengthAndEqual(String firstString, String secondString) {
        if (firstString != null) {
            if (firstString.length() == secondString.length()) {
                return firstString.equals(secondString);
            }
        }
        return false;
    }

    /**
     * Builds the report-frequency request but does not send it, so the caller must send it. On
     * success, the reply overwrites the cached limits that reportUserBehaviour reads.
     */
    public static RawWupRequest createCreditsRequest() {
        LogUtils.d("UserCenterController", "sendCreditsRequest");
        GetFreqReq creditsReq = new GetFreqReq();
        creditsReq.eventTypes = new ArrayList<Integer>();
        // Asks for types 1 to 12 except 9, which is eleven types. These are exactly the codes
        // getBehaviourName maps to a name.
        for (int i = 1; i < 13; i++) {
            if (i != 9) {
                creditsReq.eventTypes.add(new Integer(i));
            }
        }

        RawWupRequest wrapperReq = new RawWupRequest("pointsystemserver", "getReportFreq",
                new IWUPRequestCallBack() {
                    @Override
                    public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase wupResponseBase) {
                        if (request != null && wupResponseBase != null) {
                            // Any reply object that is not a GetFreqRsp, or any null request or
                            // response, is ignored, and the old cache file stays in place.
                            Object object = wupResponseBase.get("rsp", this.getClass().getClassLoader());
                            if (object instanceof GetFreqRsp) {
                                GetFreqRsp rsp = (GetFreqRsp) object;
                                // Replaces the whole cache file with this reply. Limits from
                                // earlier replies are not merged in, so a type missing here loses
                                // its limit.
                                saveReportFreq(rsp);
                                LogUtils.d("UserCenterController", "rsp.iRet : " + rsp.ret);
                                for (int index = 0; index < rsp.eventFreqs.size(); index++) {
                                    EventFreq freq = rsp.eventFreqs.get(index);
                                }
                            }
                        }
                    }

                    @Override
                    public void onWUPTaskFail(WUPRequestBase request) {
                    }
                });

        wrapperReq.putRequestParam("req", creditsReq);
        wrapperReq.setClassLoader(QBAccountService.getInstance().getAccountClassLoader());

        return wrapperReq;
    }

    /**
     * Runs on a background thread, so it returns at once. A type with no name, or with no positive
     * limit in the cached file, is never reported.
     */
    public static void reportUserBehaviour(int type) {
        BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
            @Override
            public void doRun() {
                final SharedPreferences sharedPreferences = QBSharedPreferences.getSharedPreferences(
                        ContextHolder.getAppContext(), "userCenter", 4,
                        false, true);
                // Each behaviour uses two preference keys: the name holds the day of the month of
                // the last counted report, and name + "_time" holds how many reports were counted
                // on that day.
                final String behaviourName = getBehaviourName(type);
                if (!TextUtils.isEmpty(behaviourName)) {
                    int reportedTime = 0;
                    boolean shouldReport = false;
                    // getReportFreq gives -1 when the cache file or the type's entry is missing.
                    // Such types, and limits of 0 or less, skip the block below.
                    final int freq = getReportFreq(type);
                    if (freq > 0) {
                        // Only the day of the month (1 to 31) is stored and compared. Example with
                        // a limit of 3: stored day equals today and count is 2, so it reports with
                        // newTime 3. On the next call the count is 3, which is not below 3, so it
                        // is skipped. When the stored day differs, the count starts again at 0 and
                        // newTime is 1.
                        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                        final int lastReportedDay = sharedPreferences.getInt(behaviourName, -1);
                        reportedTime = sharedPreferences.getInt(behaviourName + "_time", 0);
                        if (lastReportedDay == today) {
                            if (reportedTime < freq) {
                                shouldReport = true;
                            }
                        } else {
                            // 不是同一天则重新计数
                            reportedTime = 0;
                            shouldReport = true;
                        }
                        if (shouldReport) {
                            // The day and the new count are fixed now, at send time. They are
                            // written only in the success callback when ret is 0, so a failed or
                            // rejected report does not use up the daily allowance.
                            final int newTime = reportedTime + 1;
                            final int todayDay = today;
                            UserBehaviourReq req = new UserBehaviourReq();
                            req.behaviourType = type;
                            req.accountId = UserManager.getInstance().getAccountId();
                            IWUPRequestCallBack requestCallBack = new IWUPRequestCallBack() {
                                @Override
                                public void onWUPTaskSuccess(WUPRequestBase request,
                                                             WUPResponseBase wupResponseBase) {
                                    if (request != null && wupResponseBase != null) {
                                        Object object = wupResponseBase.get("rsp",
                                                this.getClass().getClassLoader());
                                        if (object instanceof UserBehaviourRsp) {
                                            UserBehaviourRsp rsp = (UserBehaviourRsp) object;
                                            if (rsp.ret == 0) {
                                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                                // The stored day and count are overwritten together.
                                                // This is what lets the next call tell a new day
                                                // from a repeat on the same day.
                                                editor.putInt(behaviourName, todayDay).commit();
                                                editor.putInt(behaviourName + "_time", newTime).commit();
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onWUPTaskFail(WUPRequestBase wupRequestBase) {

                                }
                            };
                            RawWupRequest wrapperReq = new RawWupRequest("pointsystemserver", "reportUserBehaviour",
                                    requestCallBack);
                            wrapperReq.putRequestParam("req", req);
                            wrapperReq.setClassLoader(QBAccountService.getInstance().getAccountClassLoader());
                            WUPTaskProxy.send(wrapperReq);
                        }

                    }
                }
            }
        });

    }

    /**
     * Reads and parses the cache file on every call, then scans all entries. If a type appears
     * more than once, the last entry wins. Returns -1 when there is no file, no list or no match.
     */
    private static int getReportFreq(int type) {
        int freq = -1;
        GetFreqRsp rsp = loadReportFreq();
        if (rsp != null) {
            if (rsp.eventFreqs != null) {
                for (int index = 0; index < rsp.eventFreqs.size(); index++) {
                    EventFreq eventFreq = rsp.eventFreqs.get(index);
                    if (eventFreq.eventType == type) {
                        freq = eventFreq.freq;
                    }
                }
            }
        }
        return freq;
    }

    /**
     * Maps the report type codes to preference key names. Code 9 and any value not listed give
     * null, which reportUserBehaviour treats as "do not report". These names are used as stored
     * keys, so renaming one starts its daily count afresh.
     */
    private static String getBehaviourName(int type) {
        String name = null;
        switch (type) {
            case 1:
                name = "share";
                break;
            case 2:
                name = "comment";
                break;
            case 3:
                name = "zantu";
                break;
            case 4:
                name = "game";
                break;
            case 5:
                name = "novel";
                break;
            case 6:
                name = "video";
                break;
            case 7:
                name = "seach";
                break;
            case 8:
                name = "kanredian";
                break;
            case 10:
                name = "qufaxian";
                break;
            case 11:
                name = "huishenghuo";
                break;
            case 12:
                name = "liaohuati";
                break;
        }
        return name;
    }

    /**
     * Encodes the reply with a pooled JCE output stream in UTF-8 and overwrites
     * usercenter_report.dat. Any exception is printed and not passed on, so callers cannot tell
     * whether the save worked.
     */
    public static void saveReportFreq(GetFreqRsp rsp) {
        JceOutputStream so = null;

        try {
            so = JceSynchronizedPool.getInstance().acquireout();
            so.setServerEncoding("UTF-8");
            rsp.writeTo(so);

            FileUtils.save(new File(userCenterDataDir, "usercenter_report.dat"), so.toByteArray());

            JceSynchronizedPool.getInstance().releaseOut(so);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the file is missing or cannot be read. If parsing throws after rsp is
     * created, the partly filled object is returned instead of null. An OutOfMemoryError is
     * swallowed in the same way.
     */
    public static GetFreqRsp loadReportFreq() {
        GetFreqRsp rsp = null;
        File file = new File(userCenterDataDir, "usercenter_report.dat");
        if (file.exists()) {
            ByteBuffer buff = null;
            try {
                buff = FileUtils.read(file);
                JceInputStream input = new JceInputStream(buff);
                input.setServerEncoding("UTF-8");
                rsp = new GetFreqRsp();
                rsp.readFrom(input);
                FileUtils.getInstance().releaseByteBuffer(buff);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
            }
        }
        return rsp;
    }

    /**
     * Splits the stored "user_garde_info" string on File.separator. Example: "3/abc" gives ["3",
     * "abc"]. When nothing is stored the default is {"0", ""}. A stored value with no separator,
     * such as "3", gives a one-element array, so callers should not assume two elements.
     */
    public static String[] getUserGardeInfo() {
        String userGardeInfo = MultiProcessSettingManager.getInstance().getString("user_garde_info", "");
        String[] ids;
        if (!TextUtils.isEmpty(userGardeInfo)) {
            ids = userGardeInfo.split(File.separator);
        } else {
            ids = new String[] {"0", ""};
        }
        return ids;
    }

    /**
     * Sends the address id only when id is non-empty and a user is logged in; in every other case
     * it returns after at most a log line. The reply is only logged and nothing reaches the
     * caller.
     */
    public static void requestWriteLifeUserAddress(String id) {

        if (!TextUtils.isEmpty(id)) {
            if (!QBAccountService.getInstance().getCurrentUserInfo().isLogined()) {
                LogUtils.d("UserCenterUtil", "request writeLifeUserAddress failed cause unlogin!");
            } else {
                WriteLifeUserAddressReq req = new WriteLifeUserAddressReq();
                req.addressId = id;
                req.guid = GuidManager.getInstance().getGuidHex();
                req.qbId = QBAccountService.getInstance().getCurrentUserQBID();
                req.qua2 = QBContext.getInstance().getService(IConfigService.class).getQUA2_V3();

                RawWupRequest wup = new RawWupRequest("LifeService", "writeLifeUserAddress", new IWUPRequestCallBack() {

                    @Override
                    public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase wupResponseBase) {
                        if (wupResponseBase != null) {
                            Object object = wupResponseBase.get("rsp", this.getClass().getClassLoader());
                            if (object instanceof WriteLifeUserAddressRsp) {
                                WriteLifeUserAddressRsp rsp = (WriteLifeUserAddressRsp) object;
                                LogUtils.d("UserCenterUtil", "request writeLifeUserAddress wupResponseBase is :" + rsp.msg + "  " + rsp.ret);
                            }
                        } else {
                            LogUtils.d("UserCenterUtil", "request writeLifeUserAddress wupResponseBase is null!");
                        }
                    }

                    @Override
                    public void onWUPTaskFail(WUPRequestBase request) {
                        LogUtils.d("UserCenterUtil", "request writeLifeUserAddress onWUPTaskFail");
                    }
                });
                wup.putRequestParam("req", req);
                wup.setClassLoader(QBAccountService.getInstance().getAccountClassLoader());
                WUPTaskProxy.send(wup);
            }

        }
    }

    /**
     * The callback is answered at most once: with null when not logged in (at once, on the calling
     * thread), on failure, on an empty address id, or after the 10 second timer. When addressId is
     * non-empty, the result instead comes from the address page opened on the main thread.
     */
    public static void requestLifeUserAddress(final LifeAddressPage.AddressCallback callback) {
        if (!QBAccountService.getInstance().getCurrentUserInfo().isLogined()) {
            callback.onResult(null);
            LogUtils.d("UserCenterUtil", "request writeLifeUserAddress failed cause unlogin!");
        } else {
            // A one-element array lets the success, failure and timer callbacks share one flag
            // they can all change. Whichever callback sets it first is the only one that answers
            // the caller.
            final boolean[] isDeal = {false};

            final GetLifeUserAddressReq req = new GetLifeUserAddressReq();
            req.guid = GuidManager.getInstance().getGuidHex();
            req.qbId = QBAccountService.getInstance().getCurrentUserQBID();
            req.qua2 = QBContext.getInstance().getService(IConfigService.class).getQUA2_V3();


            RawWupRequest wup = new RawWupRequest("LifeService", "GetLifeUserAddress",
                    new IWUPRequestCallBack() {
                        @Override
                        public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase wupResponseBase) {
                            if (wupResponseBase != null) {
                                Object object = wupResponseBase.get("rsp", this.getClass().getClassLoader());
                                // A reply that is not a GetLifeUserAddressRsp does not set the
                                // flag. In that case the caller gets null from the timer after 10
                                // seconds.
                                if (object instanceof GetLifeUserAddressRsp) {
                                    GetLifeUserAddressRsp rsp = (GetLifeUserAddressRsp) object;
                                    // The flag is set before the page is opened, so the timer no
                                    // longer fires. From then on the page's own AddressCallback is
                                    // the only way a result reaches the caller.
                                    if (!isDeal[0]) {
                                        isDeal[0] = true;
                                        if (!TextUtils.isEmpty(rsp.addressId)) {
                                            BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The page URL carries the qbId taken from the
                                                    // request built above, so the page shows the same
                                                    // account's addresses.
                                                    String url = "https://life.example/addressSelectList?qbid=" + req.qbId;
                                                    LifeAddressPageGroup container = new LifeAddressPageGroup(ContextHolder.getAppContext(), BrowserWindowManager.getInstance().getCurrentPage());
                                                    LifeAddressPage entryPage = (LifeAddressPage) container.buildEntryPage(null);
                                                    entryPage.loadUrl(url);
                                                    entryPage.setAddressCallback(new LifeAddressPage.AddressCallback() {
                                                        @Override
                                                        public void onResult(Bundle id) {
                                                            callback.onResult(id);
                                                        }
                                                    });
                                                    container.addPage(entryPage);
                                                    container.forward(true);
                                                }
                                            });
                                        } else {
                                            callback.onResult(null);
                                        }
                                    }
                                    LogUtils.d("UserCenterUtil", "request GetLifeUserAddress wupResponseBase is :" + rsp.msg + "  " + rsp.ret);
                                }
                            } else {
                                if (!isDeal[0]) {
                                    isDeal[0] = true;
                                    callback.onResult(null);
                                }
                                LogUtils.d("UserCenterUtil", "request GetLifeUserAddress wupResponseBase is null!");
                            }
                        }

                        @Override
                        public void onWUPTaskFail(WUPRequestBase request) {
                            if (!isDeal[0]) {
                                isDeal[0] = true;
                                callback.onResult(null);
                            }
                            LogUtils.d("UserCenterUtil", "request GetLifeUserAddress onWUPTaskFail");
                        }
                    });

            wup.putRequestParam("req", req);
            wup.setClassLoader(QBAccountService.getInstance().getAccountClassLoader());
            WUPTaskProxy.send(wup);

            //如果10秒没返回结果,认为是超时
            TaskRunner.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isDeal[0]) {
                        isDeal[0] = true;
                        callback.onResult(null);
                    }
                }
            }, 10000);

        }
    }

    /**
     * Sends with the caller's own callback, so this method does not parse or store anything. A
     * current account must exist, because buildCommonUserInfo reads its fields.
     */
    public static void requestUserCenterInfo(IWUPRequestCallBack callBack) {
        RawWupRequest wupRequest = new RawWupRequest("QBUserInfo",
                "getUserCenterInfo", callBack);
        UserCenterInfoReq req = new UserCenterInfoReq();
        req.userInfo = buildCommonUserInfo();
        wupRequest.putRequestParam("req", req);
        wupRequest.setClassLoader(QBAccountService.getInstance().getAccountClassLoader());
        WUPTaskProxy.send(wupRequest);
    }

    /**
     * Builds the identity every QBUserInfo request carries. When isQQAccount() is true it uses
     * idType and tokenType 1, the A2 token and a fixed app id. Otherwise it uses 2, access_token
     * and AccountConst.WX_APPID. qbId and userId come from the same account in both cases.
     */
    private static CommonUserInfo buildCommonUserInfo() {
        CommonUserInfo commonUserInfo = new CommonUserInfo();
        AccountInfo accountInfo = QBAccountService.getInstance().getCurrentUserInfo();
        // QQ 账号带 A2 票据，微信账号带 access_token
        if (accountInfo.isQQAccount()) {
            commonUserInfo.idType = 1;
            commonUserInfo.tokenType = 1;
            commonUserInfo.token = accountInfo.A2;
            commonUserInfo.appId = String.valueOf(728024701);
        } else {
            commonUserInfo.idType = 2;
            commonUserInfo.tokenType = 2;
            commonUserInfo.token = accountInfo.access_token;
            commonUserInfo.appId = AccountConst.WX_APPID;
        }
        commonUserInfo.qbId = accountInfo.qbId;
        commonUserInfo.userId = accountInfo.getQQorWxId();
        return commonUserInfo;
    }

    /**
     * The map is sent exactly as given, so the keys must be the field codes the server expects.
     * The reply is only logged, so the caller gets no success or failure signal.
     */
    public static void requestModifyInfo(Map<Integer, String> mapParam) {
        RawWupRequest wrapperReq = new RawWupRequest("QBUserInfo", "ModifyUserCenterInfo",
                new IWUPRequestCallBack() {
                    @Override
                    public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase wupResponseBase) {
                        LogUtils.d("UserCenterUtils", "requestModifyInfo onWUPTaskSuccess wupResponseBase: "
                                + wupResponseBase);
                        if (request != null && wupResponseBase != null) {
                            Object object = wupResponseBase.get("rsp", this.getClass().getClassLoader());
                            if (object != null && object instanceof ModifyInfoRsp) {
                                ModifyInfoRsp rsp = (ModifyInfoRsp) object;
                                LogUtils.d("UserCenterUtils", "requestModifyInfo onWUPTaskSuccess result: " + rsp.ret);
                            }
                        }
                    }

                    @Override
                    public void onWUPTaskFail(WUPRequestBase request) {
                        LogUtils.d("UserCenterUtils", "requestModifyInfo onWUPTaskFail ");
                    }
                });
        ModifyInfoReq req = new ModifyInfoReq();
        req.modifyInfo = mapParam;
        req.userInfo = buildCommonUserInfo();
        wrapperReq.putRequestParam("req", req);
        wrapperReq.setClassLoader(QBAccountService.getInstance().getAccountClassLoader());
        WUPTaskProxy.send(wrapperReq);
    }

    /**
     * Fetches the user-center info, turns its region codes into names and caches it. If the region
     * data is already loaded, it saves at once on the reply thread. Otherwise it saves from
     * onLoaded once loading finishes.
     */
    public static void requestUserProfileInfo() {
        requestUserCenterInfo(new IWUPRequestCallBack() {
            @Override
            public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase wupResponseBase) {
                if (request != null && wupResponseBase != null) {
                    Object object = wupResponseBase.get("rsp", this.getClass().getClassLoader());
                    if (object != null && object instanceof UserCenterInfoRsp) {
                        final UserCenterInfoRsp rsp = (UserCenterInfoRsp) object;
                        final RegionDataLoader profileLoader = new RegionDataLoader(null, null);
                        if (profileLoader.isLoaded()) {
                            saveUserCenterInfo(rsp, profileLoader.loadRegions());
                        } else {
                            profileLoader.setCallback(new RegionDataLoader.Callback() {
                                @Override
                                public void onLoaded(List<Region> profiles) {
                                    saveUserCenterInfo(rsp, profiles);
                                }
                            }).loadRegions();
                        }
                        LogUtils.d("UserCenterUtils", "requestUserProfileInfo onWUPTaskSuccess : " + rsp.ret);
                    }
                }
            }

            @Override
            public void onWUPTaskFail(WUPRequestBase request) {
                LogUtils.d("UserCenterUtils", "requestUserProfileInfo onWUPTaskFail : ");
            }
        });
    }

    /**
     * Names are looked up only when profiles is non-null and the reply already has a non-empty
     * regionName. The outer loop does not stop at a match, so a later region with the same code
     * overrides earlier ones. An exception here, for example a null location, is printed and
     * nothing is saved.
     */
    public static void saveUserCenterInfo(UserCenterInfoRsp rsp, List<Region> profiles) {
        try {
            if (profiles != null && !TextUtils.isEmpty(rsp.regionName)) {
                for (Region profile : profiles) {
                    if (TextUtils.equals(profile.getCode(), rsp.location.regionCode)) {
                        rsp.regionName = profile.getName();
                        for (SubRegion option : profile.getSubRegions()) {
                            if (TextUtils.equals(option.getCode(), rsp.location.subRegionCode)) {
                                rsp.subRegionName = option.getName();
                                break;
                            }
                        }
                    }
                }
            }

            JceOutputStream so = JceSynchronizedPool.getInstance().acquireout();
            so.setServerEncoding("UTF-8");
            rsp.writeTo(so);

            AccountInfo accountInfo = QBAccountService.getInstance().getCurrentUserInfo();
            // The account id is put directly in front of the file name: id "123" gives
            // "123usercenter_info.dat". This way each account keeps its own cache, and
            // loadUserCenterInfo must run while the same account is current.
            FileUtils.save(new File(userCenterDataDir, accountInfo.getQQorWxId() + "usercenter_info.dat"), so.toByteArray());

            JceSynchronizedPool.getInstance().releaseOut(so);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the cache file of the account that is current now. It returns null or a partly filled
     * object in the same cases as loadReportFreq.
     */
    public static UserCenterInfoRsp loadUserCenterInfo() {
        UserCenterInfoRsp rsp = null;
        AccountInfo accountInfo = QBAccountService.getInstance().getCurrentUserInfo();
        File file = new File(userCenterDataDir, accountInfo.getQQorWxId() + "usercenter_info.dat");
        if (file.exists()) {
            ByteBuffer buff = null;
            try {
                buff = FileUtils.read(file);
                JceInputStream input = new JceInputStream(buff);
                input.setServerEncoding("UTF-8");
                rsp = new UserCenterInfoRsp();
                rsp.readFrom(input);
                FileUtils.getInstance().releaseByteBuffer(buff);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
            }
        }
        return rsp;
    }

}
