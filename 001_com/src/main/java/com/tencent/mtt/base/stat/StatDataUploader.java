/*
 * Turns pending statistics records into encrypted "stat" requests and sends them together as one
 * batch, then removes each record once its request succeeds. upload runs getStatRequests on a
 * TaskRunner thread; that takes a snapshot of the manager's pending list plus a copy of the live
 * record, and may archive the live one. Each record becomes an STStat holding user, device, screen
 * and time data, with all its entries flattened into STCommonAppInfo items, serialized as UTF-8
 * JCE and encrypted into the "crypt" field. The uploading flag, pendingCount and isExit are shared
 * between the upload task and the per-request callbacks, which report success to the registered
 * callbacks only when pendingCount drops to zero.
 */
package com.tencent.mtt.base.stat;

import MTT.CommContentPV;
import MTT.STCommonAppInfo;
import MTT.STStat;
import MTT.STTime;
import MTT.UserBase;

import android.text.TextUtils;

import com.tencent.common.http.Apn;
import com.tencent.common.task.TaskRunner;
import com.tencent.common.utils.DesUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.common.wup.WUPTaskProxy;
import com.tencent.mtt.AppInfoHolder;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.account.facade.IAccountService;
import com.tencent.mtt.base.stat.convert.CommContentConverter;
import com.tencent.mtt.base.stat.facade.StatUploadCallback;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.base.wup.DomainWhiteListBatch;
import com.tencent.mtt.base.wup.GuidManager;
import com.tencent.mtt.base.wup.RawWupRequest;
import com.tencent.mtt.qbcontext.core.QBContext;

import java.util.ArrayList;
import java.util.Map;

/**
 * 把统计数据打包成JCE提交给网络类
 */
class StatDataUploader implements IWUPRequestCallBack {

    /**
     * The live record's id captured while building requests; buildSTStat reduces it to a slot
     * index.
     */
    private int currentDataId;
    private static StatDataUploader instance = null;

    /**
     * The isExit value of the most recent upload call, passed on to every callback.
     */
    boolean isExit = false;

    /**
     * The number of requests built in the last getStatRequests call; each successful response
     * lowers it, and reaching zero triggers onUploadSuccess.
     */
    private int pendingCount = 0;
    /**
     * Set only when a batch is actually sent, and cleared by the first success or failure
     * callback.
     */
    private boolean uploading = false;

    ArrayList<StatUploadCallback> callbacks = null;

    public StatDataUploader() {
    }

    protected static StatDataUploader getInstance() {
        if (instance == null) {
            instance = new StatDataUploader();
        }
        return instance;
    }

    /**
     * The list is created on first use, and a callback already present is not added twice.
     */
    protected void addCallback(StatUploadCallback callback) {
        if (callback != null) {
            if (callbacks == null) {
                callbacks = new ArrayList<StatUploadCallback>();
            }
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }
    }

    protected void upload(boolean isExit, boolean needUpdateCurrentData) {

        LogUtils.d("StatDataUploader", "upload... isExit: " + isExit + ", needUpdateCurrentData: " + needUpdateCurrentData);

        this.isExit = isExit;

        // The flag is read on the calling thread but set on the task thread, so it blocks a new
        // upload only once a batch has really been sent.
        if (true != uploading) {
            TaskRunner.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    LogUtils.d("StatDataUploader", "uploading");

                    DomainWhiteListBatch batchWUPTask = new DomainWhiteListBatch();

                    // Without a valid GUID no requests are added, so the batch is empty and every
                    // callback gets onUploadFail.
                    if (GuidManager.getInstance().isGuidValid()) {
                        ArrayList<RawWupRequest> requestList = getStatRequests(true, needUpdateCurrentData);

                        if (requestList != null) {
                            for (RawWupRequest item : requestList) {
                                if (item != null)
                                    batchWUPTask.addRequest(item);
                            }
                        }
                    }
                    ArrayList<WUPRequestBase> requests = batchWUPTask.getRequests();
                    if (requests != null && requests.size() > 0) {
                        batchWUPTask.setRequestName("multi_task_stat");
                        uploading = true;
                        WUPTaskProxy.send(batchWUPTask);
                    } else {
                        if (callbacks != null) {
                            for (StatUploadCallback callback : callbacks) {
                                callback.onUploadFail(StatDataUploader.this.isExit);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * 获取统计的Request
     */
    protected ArrayList<RawWupRequest> getStatRequests(boolean includeCurrent, boolean updateCurrent) {
        LogUtils.d("StatDataUploader", "getStatRequests beging");
        ArrayList<RawWupRequest> requestList = new ArrayList<RawWupRequest>();
        // Copies the manager's list, so appending the current record below does not change the
        // manager's own list.
        ArrayList<StatRecord> previouStatDatalist = new ArrayList<StatRecord>(StatDataManager.getInstance().getStatDataList());
        // 将当前数据添加至upload数据队列中
        currentDataId = StatDataManager.getInstance().getCurrentStatData().id;
        // getCurrentStatData() on the line above creates a record when none exists, so this check
        // passes whenever includeCurrent is true.
        if (includeCurrent && !StatDataManager.getInstance().hasNoCurrentData()) {
            previouStatDatalist.add(StatDataManager.getInstance().getCurrentStatData().copy());
            LogUtils.d("StatDataUploader", "upload current data, id="
                    + StatDataManager.getInstance().getCurrentStatData().id);
            if (updateCurrent) {
                // The live record goes into the manager's pending list with the same id as the
                // copy just queued, so a successful response removes it through
                // removeStatDataFile.
                StatDataManager.getInstance().archiveCurrentData();
                LogUtils.d("StatDataUploader", "upload current data after update curr data, id="
                        + StatDataManager.getInstance().getCurrentStatData().id);
            }
        }
        if (null != previouStatDatalist && 0 != previouStatDatalist.size()) {
            pendingCount = 0;
            for (StatRecord statData : previouStatDatalist) {
                if (null != statData) {
                    LogUtils.d("StatDataUploader", "getting requests id: " + statData.id);
                    boolean isOK = true;
                    RawWupRequest request = buildRequest(statData);
                    if (null != request) {
                        // The record id is bound to the request so onWUPTaskSuccess knows which
                        // record and file slot to remove.
                        request.setBindObject(statData.id);
                        requestList.add(request);
                    } else {
                        isOK = false;
                    }
                    if (isOK) {
                        pendingCount++;
                    }
                }
            }
            LogUtils.d("StatDataUploader", "getStatRequests end");
        } else {
            LogUtils.d("StatDataUploader", "PreviouStatData empty");
            // null means there were no records at all, whereas an empty list means records existed
            // but no request could be built.
            requestList = null;
        }
        return requestList;
    }

    private RawWupRequest buildRequest(StatRecord statData) {
        // Returns null when the GUID is invalid, when buildSTStat fails, or when serializing or
        // encrypting throws; getStatRequests then leaves that record out of pendingCount.
        if (GuidManager.getInstance().isGuidValid()) {
            RawWupRequest request = new RawWupRequest("stat", "stat");
            STStat stStat = buildSTStat(statData);
            if (null != stStat) {
                try {
                    // The STStat is serialized as UTF-8 JCE bytes and encrypted with DesUtils
                    // using its report key constant, and the result is the request's only
                    // parameter.
                    request.put("crypt", DesUtils.DesEncrypt(DesUtils.REPORT_KEY_TEA, stStat.toByteArray("UTF-8"), 1));
                } catch (Throwable e) {
                    e.printStackTrace();
                    return null;
                }
                request.setRequestCallBack(this);
                request.setType((byte) 0);
                return request;
            }
        }
        return null;
    }


    private UserBase buildUserBase() {
        UserBase userBase = new UserBase();
        // Each group of fields has its own try, so an exception in one group leaves the fields
        // from the other groups filled.
        try {

            userBase.guid = GuidManager.getInstance().getGuidBytes();

            String cUsrName = QBContext.getInstance().getService(IAccountService.class).getCurrentUserName();
            // An empty name or "default_user", in any letter case, is sent as an empty string.
            userBase.userName = TextUtils.isEmpty(cUsrName) || "default_user".equalsIgnoreCase(cUsrName) ? ""
                    : cUsrName;
        } catch (Exception e) {
            LogUtils.e("StatDataUploader", e);
        }

        try {
            userBase.lc = AppInfoHolder.getAppInfoByID(AppInfoHolder.AppInfoID.APP_INFO_LC).trim();
            userBase.qua = AppInfoHolder.getAppInfoByID(AppInfoHolder.AppInfoID.APP_INFO_QUA);
            userBase.platformType = 2;
            userBase.channelId = AppInfoHolder.getAppInfoByID(AppInfoHolder.AppInfoID.APP_INFO_CURRENT_CHANNEL_ID);
            userBase.activeChannelId = AppInfoHolder.getAppInfoByID(AppInfoHolder.AppInfoID.APP_INFO_ACTIVE_CHANNEL_ID);
        } catch (Exception e) {
            LogUtils.e("StatDataUploader", e);
        }

        try {
            byte[] imsi = ScreenUtils.getImsiBytes();
            if (imsi != null) {
                // The IMSI bytes are decoded with the platform default charset.
                userBase.imsi = new String(imsi);
            }

            userBase.apnName = Apn.getApnName(Apn.getApnTypeS());
        } catch (Exception e) {
            LogUtils.e("StatDataUploader", e);
        }

        try {
            userBase.deviceId = ScreenUtils.getDeviceId();
            userBase.hardwareId = ScreenUtils.getHardwareId();
        } catch (Exception e) {
            LogUtils.e("StatDataUploader", e);
        }

        return userBase;

    }

    public STStat buildSTStat(StatRecord statData) {
        STStat stStat = null;
        try {
            LogUtils.d("StatDataUploader", "getSTStat");
            stStat = new STStat();
            stStat.userBase = buildUserBase();
            stStat.time = new STTime();
            stStat.screenInfo = ScreenUtils.getScreenInfo(ContextHolder.getAppContext());
            stStat.qimei = AppInfoHolder.getAppInfoByID(AppInfoHolder.AppInfoID.APP_INFO_QIMEI);

            int saveFileIndex = currentDataId % 5;
            int statDataId = statData.id;
            // Starts from a copy of the record's raw app infos, then appends the converted content
            // PVs and then the stat-data entries in map order; null entries and failed conversions
            // are skipped.
            stStat.appInfos = new ArrayList<STCommonAppInfo>(statData.appInfos);

            for (Map.Entry<String, CommContentPV> entry : statData.contentPvs.entrySet()) {
                CommContentPV pvData = entry.getValue();
                if (null != pvData) {
                    STCommonAppInfo appInfo = CommContentConverter.toAppInfo(pvData);
                    if (null != appInfo) {
                        stStat.appInfos.add(appInfo);
                    }
                }

            }

            for (Map.Entry<String, CommStatData> entry : statData.statDatas.entrySet()) {
                CommStatData manualStatData = entry.getValue();
                if (null != manualStatData) {
                    STCommonAppInfo appInfo = manualStatData.toAppInfo();
                    if (null != appInfo) {
                        stStat.appInfos.add(appInfo);
                    }
                }
            }

            for (STCommonAppInfo tmpInfo : stStat.appInfos) {
                if (tmpInfo != null) {
                    LogUtils.d("StatDataUploader", tmpInfo.toString());
                }
            }

            LogUtils.d("StatDataUploader", stStat.toString());
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception yields null, which makes buildRequest skip this record.
            stStat = null;
        }
        return stStat;
    }

    @Override
    public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response) {
        // Cleared before the argument checks, so even a response with null arguments frees the
        // uploader for the next upload call.
        uploading = false;
        if (request == null || response == null) {
            return;
        }
        LogUtils.d("StatDataUploader", "===onWUPTaskSuccess===" + request.getType());

        // Every request in the batch has this object as its callback, so this runs once per
        // successful request with that request's bound record id.
        Integer dataId = (Integer) request.getBindObject();
        if (dataId != null) {
            StatDataManager.getInstance().removeStatDataFile(dataId.intValue());
            LogUtils.d("StatDataUploader", "stat data id" + dataId);
            pendingCount--;
        } else {
            return;
        }

        // Callbacks fire only when the last outstanding request succeeds.
        if (pendingCount == 0 && callbacks != null) {
            for (StatUploadCallback callback : callbacks) {
                callback.onUploadSuccess(isExit);
            }
        }
    }

    @Override
    public void onWUPTaskFail(WUPRequestBase request) {
        // Each failed request notifies every callback separately, and pendingCount is left
        // unchanged, so later successes in the same batch cannot bring it to zero.
        uploading = false;
        LogUtils.d("StatDataUploader", "stat data upload failed");
        if (callbacks != null) {
            for (StatUploadCallback callback : callbacks) {
                callback.onUploadFail(isExit);
            }
        }
    }

}
