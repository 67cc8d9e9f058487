/*
 * Acts as the splash-screen handler inside the operation resource framework. It builds a
 * "getMutiSplash" request carrying the device GUID, QUA, portrait-normalised screen size and the
 * version of every splash task already held, then turns the reply into one ResponseInfo per splash
 * that lists the image, click-button, video or zipped web resources to download. For video
 * splashes it builds per-task flow-control requests and turns their replies into a retry delay,
 * with a per-task counter sent back on the next request. After server data is applied, it disables
 * tasks that reached their show limit or expired and tells the boot service whether any usable
 * splash remains; as a ResTaskListener it also records per-resource download outcomes.
 */
package com.tencent.mtt.boot.browser.splash;

import MTT.SplashBaseRsp;
import MTT.SplashFlowCtrlReq;
import MTT.SplashFlowCtrlRsp;
import MTT.SplashMutiReq;
import MTT.SplashMutiRsp;

import android.text.TextUtils;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ExtensionImpl;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.Md5Utils;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.base.wup.GuidManager;
import com.tencent.mtt.base.wup.RawWupRequest;
import com.tencent.mtt.boot.facade.IBootService;
import com.tencent.mtt.businesscenter.facade.IConfigService;
import com.tencent.mtt.operation.res.IBussinessHandler;
import com.tencent.mtt.operation.res.OperationBusinessHandler;
import com.tencent.mtt.operation.res.OperationConfig;
import com.tencent.mtt.operation.res.OperationResHub;
import com.tencent.mtt.operation.res.OperationTask;
import com.tencent.mtt.operation.res.Res;
import com.tencent.mtt.operation.res.ResTaskListener;
import com.tencent.mtt.operation.res.ResponseInfo;
import com.tencent.mtt.operation.stat.OperationStatManager;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.BaseSettings;
import com.tencent.mtt.settings.PublicSettingManager2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@ExtensionImpl(createMethod = CreateMethod.NEW, extension = IBussinessHandler.class) public class SplashResHandler extends OperationBusinessHandler implements ResTaskListener
{
    @Override
    public void register() {
        // After the base registration, subscribes this handler to resource-task completion events
        // so that onAllResTaskFinished receives download results.
        super.register();

        OperationResHub.getInstance().addResTaskListener(this);
    }

    @Override
    public int getCacheMode() {
        return 16;
    }

    @Override
    public int getDisplayMode() {
        return 1;
    }

    @Override
    public int getResType() {
        // Several methods below query the resource hub with the literal type 1 (getTask, getTasks,
        // disableTasks, onAllResTaskFinished), so they only stay consistent while this value is
        // also 1.
        return 1;
    }

    @Override
    public RawWupRequest buildWupRequest() {
        LogUtils.d("SplashResHandler", "[getBussinessRequest] :");

        // The request goes out at low priority, and the SplashMutiReq payload travels under the
        // key "req".
        RawWupRequest req = new RawWupRequest("splash", "getMutiSplash");
        req.setPriority(Task.Priority.LOW);

        req.put("req", buildSplashReq());

        return req;
    }

    private Object buildSplashReq() {
        SplashMutiReq req = new SplashMutiReq();
        req.sGuid = GuidManager.getInstance().getGuidHex();
        req.sQua = QBContext.getInstance().getService(IConfigService.class).getQUA2_V3();

        int width = ScreenUtils.getScreenWidth();
        int height = ScreenUtils.getScreenHeight();
        // Orientation is normalised so the server always sees portrait sizes: a 1920x1080
        // landscape screen is reported as iWidth 1080 and iHeight 1920.
        int screenRuntimeWidth = Math.min(width, height);
        int screenRuntimeHeight = Math.max(width, height);
        req.iWidth = screenRuntimeWidth;
        req.iHeight = screenRuntimeHeight;

        // local task id -> version of the splash config already held
        req.mTaskVersion = new HashMap();
        HashMap largeLaunchTaskList = OperationResHub.getInstance().getTasks(getResType());
        if (largeLaunchTaskList != null) {
            Iterator iterator = largeLaunchTaskList.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();

                // Task ids are stored as decimal strings and parsed back to the integer splash id;
                // a non-numeric key would throw NumberFormatException and abort the request. The
                // version comes from the SplashBaseRsp saved in each task's config.
                req.mTaskVersion.put(Integer.valueOf(Integer.parseInt((String) entry.getKey())), ((OperationTask) entry.getValue()).config.getData(SplashBaseRsp.class).iVersion);
            }

        }

        SplashStatistics.record("协议请求", "最近一次发起请求时间", System.currentTimeMillis());

        return req;
    }

    @Override
    public RawWupRequest buildFlowCtrlRequest(String taskId) {
        LogUtils.d("SplashResHandler", "[getFlowCtrlRequest] taskId:" + taskId);
        RawWupRequest req = null;
        // Returns null when the task or its config is missing, so no flow-control request is sent
        // for unknown tasks.
        OperationTask task = OperationResHub.getInstance().getTask(getResType(), taskId);
        if ((task != null) && (task.config != null)) {
            req = new RawWupRequest("downflowctrl", "getSplashFlowCtrlInfo");
            SplashBaseRsp rsp = task.config.getData(SplashBaseRsp.class);
            // The last argument is how many flow-control replies this task has already received;
            // getFlowCtrlDelay increments that counter, and it starts at 0.
            req.put("req",
                    new SplashFlowCtrlReq("Video", taskId, rsp.sVideoId,
                            rsp.sVideoUrl, task.config.getInt("flow_ctrl_num", 0)));
        }
        return req;
    }

    @Override
    public HashMap<String, ResponseInfo> convertWupToResInfo(WUPRequestBase request, WUPResponseBase response) {
        LogUtils.d("SplashResHandler", "[covertWupToResInfo] ");

        HashMap resList = new HashMap();

        int mErrorCode = response.getErrorCode();
        SplashStatistics.record("协议请求", "最近一次收到后台响应时间", System.currentTimeMillis());
        SplashStatistics.record("协议请求", "最近一次收到后台响应结果", "onWUPTaskSuccess");
        SplashStatistics.record("协议请求", "最近一次收到后台响应返回码", "" + mErrorCode);

        // On a non-zero error code an empty map is returned, and need_request_splash is left
        // unchanged because the clearing below is skipped.
        if (mErrorCode != 0) {
            StatManager.getInstance().statUserAction("CE2_1-0-1001");
            return resList;
        }

        SplashReporter.reportLoad("wup_succ");

        // Cleared only after a reply with error code 0 arrives, even if the payload later proves
        // missing.
        BaseSettings.getInstance().setBoolean("need_request_splash", false);

        SplashMutiRsp rsp = null;
        try {
            // A missing or wrongly typed payload leaves rsp null, and control falls through to the
            // else branch that records a separate user-action stat.
            rsp = (SplashMutiRsp) response.get("rsp");
        } catch (Exception ex) {
            SplashReporter.reportLoad("rsp_null");
        }
        if (rsp != null) {
            Map iFlowCtrlReqResult = rsp.mFlowCtrlResult;
            ArrayList lRspList = rsp.vSplash;

            if ((lRspList != null) && (lRspList.size() > 0)) {
                Iterator iterator = lRspList.iterator();
                while (iterator.hasNext()) {
                    SplashBaseRsp lRsp = (SplashBaseRsp) iterator.next();

                    // Entries are removed as their splash is processed, so whatever remains
                    // afterwards belongs to ids that have no splash in vSplash; the block after
                    // the loop handles those.
                    Integer iFlowCtrlResult = (Integer) iFlowCtrlReqResult.remove(Integer.valueOf(lRsp.splashId));
                    int iFlowCtrlCode;

                    if (iFlowCtrlResult != null) {
                        // The server result is remapped: 0 becomes 0, 1 becomes 2, 3 becomes 1,
                        // and any other code or a missing entry becomes -1. Result 2 hits
                        // continue, which applies to the while loop, so that splash gets no
                        // ResponseInfo at all.
                        switch (iFlowCtrlResult.intValue()) {
                            case 0:
                                iFlowCtrlCode = 0;
                                break;

                            case 1:
                                iFlowCtrlCode = 2;
                                break;

                            case 2:
                                continue;
                            case 3:
                                iFlowCtrlCode = 1;
                                break;

                            default:
                                iFlowCtrlCode = -1;
                        }

                    } else {
                        iFlowCtrlCode = -1;
                    }

                    String taskId = String.valueOf(lRsp.splashId);
                    ResponseInfo info = new ResponseInfo();
                    info.taskId = taskId;
                    // Server times are in seconds and are converted to milliseconds; the 1000L
                    // literal makes the multiplication long, so a startTime of 100 becomes 100000
                    // without int overflow.
                    info.effectTime = (lRsp.startTime * 1000L);
                    info.invalidTime = (lRsp.endTime * 1000L);
                    info.jceStruct = lRsp;
                    info.resMap = new HashMap();
                    // Starts as the mapped flow-control code and may be overwritten later by the
                    // low-device case (2) or the expiry check (3).
                    info.bussinessId = iFlowCtrlCode;

                    LogUtils.d("SplashResHandler", "[covertWupToResInfo] taskId:" + taskId + ", iContentType:" + lRsp.mode);
                    switch (lRsp.mode)
                    {
                        case 2:
                            // On a low-end device the code is forced to 2 and the flow-control
                            // result is discarded. Execution still falls through, so the resources
                            // are listed anyway.
                            if (PublicSettingManager2.getInstance().isLowDevice()) {
                                info.bussinessId = 2;

                                SplashReporter.reportTaskStep(lRsp.splashId, SplashReporter.STEP_LOW_DEVICE);
                            }
                            // video splash also downloads the picture and button resources below

                        case 0:
                            LogUtils.d("SplashResHandler", "[covertWupToResInfo] sPicUrl:" + lRsp.imageUrl);
                            if (!TextUtils.isEmpty(lRsp.imageUrl)) {
                                Res res = new Res();
                                res.type = 1;
                                res.url = lRsp.imageUrl;
                                // The MD5 of the URL serves as both file name and map key, so an
                                // image and a button with the same URL collapse into a single
                                // entry.
                                res.fileName = Md5Utils.getMD5(lRsp.imageUrl);
                                info.resMap.put(res.fileName, res);
                                SplashStatistics.recordTask("资源拉取", "资源下载", "" + lRsp.splashId, "主资源下载地址", lRsp.imageUrl);

                            }

                            LogUtils.d("SplashResHandler", "[covertWupToResInfo] sClickButtonUrl:" + lRsp.sClickButtonUrl);

                            if (!TextUtils.isEmpty(lRsp.sClickButtonUrl)) {
                                Res res = new Res();
                                res.type = 1;
                                res.url = lRsp.sClickButtonUrl;
                                res.fileName = Md5Utils.getMD5(lRsp.sClickButtonUrl);
                                info.resMap.put(res.fileName, res);
                                SplashStatistics.recordTask("资源拉取", "资源下载", "" + lRsp.splashId, "CLICKBTN 资源下载地址", lRsp.sClickButtonUrl);

                            }

                            LogUtils.d("SplashResHandler", "[covertWupToResInfo] sVideoUrl:" + lRsp.sVideoUrl);

                            if (!TextUtils.isEmpty(lRsp.sVideoUrl)) {
                                Res res = new Res();
                                // The video resource gets type 4 and no file name. It is keyed by
                                // the MD5 of its URL like the others.
                                res.type = 4;
                                res.url = lRsp.sVideoUrl;
                                info.resMap.put(Md5Utils.getMD5(lRsp.sVideoUrl), res);

                                LogUtils.d("SplashResHandler", "[covertWupToResInfo] iNeedReqFlowControlServer:" + lRsp.iNeedReqFlowControlServer);

                                SplashStatistics.recordTask("资源拉取", "资源下载", "" + lRsp.splashId, "VIDEO 资源是否有流控", lRsp.iNeedReqFlowControlServer == 1 ? "是" : "否");

                                if (lRsp.iNeedReqFlowControlServer == 1) {
                                    // Flag 16 is set only when the server asks for flow control on
                                    // this video.
                                    info.flag = 16;
                                }

                                SplashStatistics.recordTask("资源拉取", "资源下载", "" + lRsp.splashId, "VIDEO 资源下载地址", lRsp.sVideoUrl);
                            }
                            break;

                        case 1:
                            // In mode 1 the image URL points to an archive that is saved as
                            // web.zip and unzipped into the "web" folder. Modes other than 0, 1
                            // and 2 list no resources but still produce a ResponseInfo.
                            if (!TextUtils.isEmpty(lRsp.imageUrl)) {
                                Res res = new Res();
                                res.unzipFlag = 1;
                                res.type = 2;
                                res.url = lRsp.imageUrl;
                                res.fileName = "web.zip";
                                res.folderName = "web";

                                info.resMap.put(Md5Utils.getMD5(lRsp.imageUrl), res);
                                SplashStatistics.recordTask("资源拉取", "资源下载", "" + lRsp.splashId, "主资源下载地址", lRsp.imageUrl);
                            }
                    }

                    // Expiry is checked last so it overrides every earlier code: any splash whose
                    // end time has passed is still returned, with code 3.
                    if (info.invalidTime < System.currentTimeMillis()) {
                        info.bussinessId = 3;
                    }

                    resList.put(info.taskId, info);
                    SplashReporter.reportTaskStep(lRsp.splashId, SplashReporter.STEP_CONFIG_PARSED);
                }

                SplashStatistics.record("历史记录(最多4条)", "数据详情", rsp);
            }

            // Leftover flow-control entries produce a resource-less ResponseInfo only when their
            // status is 3. It gets code 1, the same value the in-loop mapping gives status 3.
            if (iFlowCtrlReqResult.size() > 0) {
                Iterator iterator = iFlowCtrlReqResult.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    Integer id = (Integer) entry.getKey();
                    Integer status = (Integer) entry.getValue();

                    if ((id != null) && (status != null) && (status.intValue() == 3)) {
                        ResponseInfo info = new ResponseInfo();
                        info.bussinessId = 1;
                        info.taskId = String.valueOf(id);
                        resList.put(info.taskId, info);
                    }
                }
            }

            // Reported whenever a payload was parsed, even if vSplash was empty.
            SplashReporter.reportTaskStep(0, SplashReporter.STEP_CONFIG_RECEIVED);
            SplashReporter.reportLoad("get_conf");
        } else {
            StatManager.getInstance().statUserAction("CE2_1-0-1002");
        }

        // Recorded both when a payload was parsed and when it was missing, so the recorded details
        // may be null.
        SplashStatistics.record("协议请求", "最近一次收到后台数据时间", System.currentTimeMillis());
        SplashStatistics.record("协议请求", "数据详情", rsp);
        return resList;
    }

    @Override
    public void onWupTaskFail(WUPRequestBase request) {
        // The failure path only logs and reports; need_request_splash is not touched here.
        LogUtils.d("SplashResHandler", "[onWUPTaskFail] reqId:" + (int) request.getType() + ", errorCode:" + request.getErrorCode());
        SplashStatistics.record("协议请求", "最近一次收到后台响应时间", System.currentTimeMillis());
        SplashStatistics.record("协议请求", "最近一次收到后台响应结果", "onWUPTaskFail");

        SplashReporter.reportLoad("wup_fail");
    }

    @Override
    public long getFlowCtrlDelay(WUPRequestBase request, WUPResponseBase response, String taskId) {
        SplashFlowCtrlRsp rsp = null;

        LogUtils.d("SplashResHandler", "getFlowCtrlResult[" + taskId + "][" + request + "][" + response + "]");

        long iResult = 0L;

        // A null response means no delay.
        if (response == null) {
            return 0L;
        }

        OperationTask task = OperationResHub.getInstance().getTask(1, taskId);
        if ((task == null) || (task.config == null)) {
            // A missing task or config returns 2147483647 ms instead of 0.
            return 2147483647L;
        }

        int iFlowCtrlNum = task.config.getInt("flow_ctrl_num", 0);
        // The counter is incremented before the payload is parsed, so even an unparseable reply
        // counts. The next buildFlowCtrlRequest sends the new value.
        task.config.putInt("flow_ctrl_num", iFlowCtrlNum + 1);
        try {
            rsp = (SplashFlowCtrlRsp) response.get("rsp");
        } catch (Exception e) {
            rsp = null;
        }

        String text = "bCanDown:" + (rsp != null ? Boolean.valueOf(rsp.bCanDown) : Boolean.valueOf(false)) + ", iDelayReqTime:" + (rsp != null ? Integer.valueOf(rsp.iDelayReqTime) : Integer.valueOf(0));
        SplashBaseRsp resRsp = task.config.getData(SplashBaseRsp.class);
        if (resRsp != null) {
            SplashStatistics.recordTask("资源拉取", "资源下载", "" + resRsp.splashId, "VIDEO 资源流控返回结果", text);
        }

        if (rsp != null) {
            LogUtils.d("SplashResHandler", "bCanDown[" + rsp.bCanDown + "]" + "iDelayReqTime[" + rsp.iDelayReqTime + "]");
        }

        // A delay is returned only when the server refuses the download and supplies a positive
        // wait. For example, bCanDown false with iDelayReqTime 30 gives 30000 ms; every other case
        // returns 0.
        if ((rsp != null) && (!rsp.bCanDown) && (rsp.iDelayReqTime > 0)) {
            LogUtils.d("SplashResHandler", "videoSplash:" + resRsp.sVideoUrl + " flown control onWUPTaskSuccess" + " " + " canDown:" + rsp.bCanDown + ",delay:" + rsp.iDelayReqTime + "iFlowCtrlNum:" + iFlowCtrlNum + "1");

            iResult = rsp.iDelayReqTime * 1000;
        }

        return iResult;
    }

    @Override
    public void afterHandleServerData() {
        LogUtils.d("SplashResHandler", "[afterHandleServerData]");

        // Every stored splash task is re-evaluated, not only those from the latest reply.
        HashMap tasks = OperationResHub.getInstance().getTasks(1);
        if (tasks != null)
            checkSplashInfo(tasks.values());
    }

    void checkSplashInfo(Collection<OperationTask> newTasks) {
        LogUtils.d("SplashResHandler", "[checkInfo]");

        // With no task collection, the splash config is switched off at once.
        if (newTasks == null) {
            QBContext.getInstance().getService(IBootService.class).setSplashConfigEnable(false);

            return;
        }
        boolean bHaveUseableSplash = false;

        for (OperationTask task : newTasks) {
            OperationConfig config = task.config;

            SplashBaseRsp lRsp = config.getData(SplashBaseRsp.class);

            // Tasks with status 2 are skipped entirely: they are neither disabled nor counted as
            // usable.
            if (config.getStatus() != 2)
            {
                // A maxShowTimes of 0 or less means no limit. With maxShowTimes 3, a show_times
                // count of 3 disables the task.
                if ((lRsp.maxShowTimes > 0) && (config.getInt("show_times", 0) >= lRsp.maxShowTimes)) {
                    LogUtils.d("SplashResHandler", "[checkInfo] out of times, disable it:" + lRsp.splashId);
                    ArrayList taskIds = new ArrayList();
                    taskIds.add(task.getTaskId());
                    OperationResHub.getInstance().disableTasks(1, taskIds, true);
                } else

                {
                    long timeNow = System.currentTimeMillis();

                    if (timeNow > task.getExpireTime()) {
                        ArrayList taskIds2 = new ArrayList();
                        taskIds2.add(task.getTaskId());
                        OperationResHub.getInstance().disableTasks(1, taskIds2, true);
                        LogUtils.d("SplashResHandler", "[checkInfo] out of date, disable it:" + lRsp.splashId);

                        // A stat is sent only for expired tasks that were never shown. It uses the
                        // stored splash stat when that is neither 0 nor 2000 and then removes it;
                        // otherwise it sends code 1003.
                        if (config.getInt("show_times", 0) <= 0) {
                            String taskId = String.valueOf(lRsp.splashId);

                            int stat = SplashManagerImpl.getSplashStat(taskId);
                            if ((stat != 0) && (stat != 2000))
                            {
                                OperationStatManager.sendStat(Integer.valueOf(1), taskId, Integer.valueOf(1), Integer.valueOf(stat), Integer.valueOf(5));

                                SplashManagerImpl.removeSplashStat(taskId);
                            } else {
                                OperationStatManager.sendStat(Integer.valueOf(1), taskId, Integer.valueOf(1), Integer.valueOf(1003), Integer.valueOf(5));
                            }

                        }

                    } else {
                        SplashStatistics.recordTask("资源拉取", "资源下载", "" + lRsp.splashId, "资源类型(0->native 1->webview 2->视频(7.4))", "" + lRsp.mode);
                        // Only tasks that are not status 2, still under their show limit and not
                        // expired make the splash config usable.
                        bHaveUseableSplash = true;
                    }
                }
            }
        }

        LogUtils.d("SplashResHandler", "[checkInfo] haveUseableSplash:" + bHaveUseableSplash);
        SplashStatistics.record("资源拉取", "是否有可展示的闪屏", (bHaveUseableSplash) ? "true" : "false");

        // True when at least one task passed all checks.
        QBContext.getInstance().getService(IBootService.class).setSplashConfigEnable(bHaveUseableSplash);
    }

    @Override
    public void onAllResTaskFinished(int resType, String taskId, int nErrorCode) {
        // Completion events for other resource types are ignored.
        if (resType == 1) {
            LogUtils.d("SplashResHandler", "[onAllResTaskFinshed] taskId:" + taskId + ", result:" + nErrorCode);

            if (nErrorCode == 0) {
                SplashStatistics.recordTask("资源拉取", "资源下载", taskId, "所有资源拉取结果", "OK");
                OperationStatManager.sendStat(Integer.valueOf(1), taskId, Integer.valueOf(1), Integer.valueOf(1005), Integer.valueOf(4));
                // The task id must be a decimal string here, since Integer.valueOf throws on
                // anything else.
                SplashReporter.reportTaskStep(Integer.valueOf(taskId).intValue(), SplashReporter.STEP_RES_READY);
            } else {
                SplashStatistics.recordTask("资源拉取", "资源下载", taskId, "所有资源拉取结果", "fail error:" + nErrorCode);

                OperationTask task = OperationResHub.getInstance().getTask(1, taskId);
                // Without the task or its config, per-resource outcomes cannot be matched to URLs,
                // so nothing more is recorded.
                if ((task == null) || (task.config == null)) {
                    return;
                }

                SplashBaseRsp resRsp = task.config.getData(SplashBaseRsp.class);

                HashMap list = task.operationRes.getResMap();
                if ((list != null) && (!list.isEmpty()))
                    for (Iterator iterator = list.entrySet().iterator(); iterator.hasNext(); ) {
                        Map.Entry entry = (Map.Entry) iterator.next();

                        LogUtils.d("SplashResHandler", "[onAllResTaskFinshed] getKey:" + (String) entry.getKey() + ", getValue:" + entry.getValue());

                        Res res = (Res) entry.getValue();
                        if (res != null) {
                            LogUtils.d("SplashResHandler", "[onAllResTaskFinshed] res.mUrl:" + res.url);

                            String step = "";
                            // Each downloaded resource is labelled by comparing its URL with the
                            // splash's image, click-button and video URLs in that order, so the
                            // first match wins. Resources matching none are not recorded.
                            if (res.url.equals(resRsp.imageUrl))
                                step = "主资源拉取结果";
                            else if (res.url.equals(resRsp.sClickButtonUrl))
                                step = "CLICKBTN 拉取结果";
                            else if (res.url.equals(resRsp.sVideoUrl)) {
                                step = "VIDEO 拉取结果";
                            }

                            if (!step.equals("")) {
                                String state = (res.isSuccess()) ? "OK" : "FALSE";

                                SplashStatistics.recordTask("资源拉取", "资源下载", "" + resRsp.splashId, step, state);
                            }
                        }
                    }
            }
        }
    }
}
