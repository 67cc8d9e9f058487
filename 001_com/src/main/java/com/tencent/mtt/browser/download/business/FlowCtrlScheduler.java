/*
 * Asks a server whether a deferred download of a given flow-control type may start now, then
 * either starts it or stores it for later. Public entry points only post messages to one
 * background HandlerThread, so request building, store access and task handling run one at a time
 * there. A request goes out only when no stored task of that type is still waiting. A refused
 * reply stores the task with a due time and a raised retry count and notifies listeners; any other
 * outcome ends in handleTask.
 */
package com.tencent.mtt.browser.download.business;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.tencent.common.utils.LogUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.common.wup.WUPTaskProxy;
import com.tencent.mtt.base.wup.RawWupRequest;
import com.tencent.mtt.browser.download.facade.IBussinessDownloadService;
import com.tencent.mtt.browser.update.facade.IUpgradeService;
import com.tencent.mtt.browser.update.model.DownFlowCtrlReq;
import com.tencent.mtt.browser.update.model.DownFlowCtrlRsp;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.PublicSettingManager2;

import java.util.HashSet;

public class FlowCtrlScheduler implements IWUPRequestCallBack {

    /**
     * Bound to the looper created in the constructor; every request and post method sends through
     * it.
     */
    private Handler handler;

    /**
     * Each message carries the flow-control type in its Bundle under "type"; returning true marks
     * every message as handled.
     */
    public class FlowCtrlMessageHandler implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_REQUEST_FLOWCTRL: {
                    Bundle data = msg.getData();
                    byte flowCtrlType = data.getByte("type");
                    String url = data.getString("url");
                    sendFlowCtrlRequest(flowCtrlType, url);
                }
                break;
                case MSG_WUP_SUCCESS: {
                    Bundle data = msg.getData();
                    byte flowCtrlType = data.getByte("type");
                    handleTask(flowCtrlType);
                }
                break;
                case MSG_POST_EXCUTE_FLOWCTRL_TASK: {
                    Bundle data = msg.getData();
                    byte flowCtrlType = data.getByte("type");
                    executeFlowCtrlTasks(flowCtrlType);
                }
                break;
                case MSG_POST_REMOVE_FLOWCTRL_TASK: {
                    Bundle data = msg.getData();
                    byte flowCtrlType = data.getByte("type");
                    FlowCtrlTaskStore.removeTasks(flowCtrlType);
                }
                break;
                case MSG_POST_DELAYED_EXCUTE: {
                    Bundle data = msg.getData();
                    byte flowCtrlType = data.getByte("type");
                    int delayReqTime = data.getInt("delayReqTime");
                    scheduleDelayedDownload(delayReqTime, flowCtrlType);
                }
                break;
                default:
                    break;
            }

            return true;
        }

    }

    /**
     * getLooper returns null for a thread that is not alive, so the thread must be started first.
     */
    private FlowCtrlScheduler() {
        //create handler thread for message processing.
        HandlerThread th = new HandlerThread("flow_ctrl_task_schedule_thread",
                android.os.Process.THREAD_PRIORITY_BACKGROUND);
        th.start();
        handler = new Handler(th.getLooper(), new FlowCtrlMessageHandler());
    }

    private static FlowCtrlScheduler instance;

    public static FlowCtrlScheduler getInstance() {
        if (null == instance)
            instance = new FlowCtrlScheduler();
        return instance;
    }

    /**
     * MSG_WUP_SUCCESS is also posted after a failed, skipped or unreadable request, because all
     * those paths go to handleTask.
     */
    private static final int MSG_REQUEST_FLOWCTRL = 0;
    private static final int MSG_WUP_SUCCESS = 1;
    private static final int MSG_POST_EXCUTE_FLOWCTRL_TASK = 3;
    private static final int MSG_POST_REMOVE_FLOWCTRL_TASK = 4;
    private static final int MSG_POST_DELAYED_EXCUTE = 2;

    /**
     * These are distinct bits, so both can share one mask: 1 | 4 = 5.
     */
    private static final byte FLOWCTRL_TYPE_UPGRADE = 1;
    private static final byte FLOWCTRL_TYPE_PUSH = 4;

    /**
     * Only posts a message; the package name travels under the key "url" and becomes the request's
     * referer.
     */
    public void requestFlowCtrl(byte flowCtrlType, String packageName) {
        Message msg = handler.obtainMessage(MSG_REQUEST_FLOWCTRL);
        Bundle data = new Bundle();
        data.putByte("type", flowCtrlType);
        data.putString("url", packageName);
        msg.setData(data);
        msg.sendToTarget();
    }

    /**
     * Filled by requestFlowCtrlWithCallback; being a set, a listener added twice is kept once.
     */
    HashSet<IBussinessDownloadService.FlowCtrlListener> listeners =
            new HashSet<IBussinessDownloadService.FlowCtrlListener>();

    public void requestFlowCtrlWithCallback(
            byte flowCtrlType, String packageName,
            IBussinessDownloadService.FlowCtrlListener listener) {
        listeners.add(listener);
        requestFlowCtrl(flowCtrlType, packageName);
    }

    /**
     * If a stored task of this type is still waiting, nothing is sent and nothing is posted, so
     * the stored delay stands.
     */
    public void sendFlowCtrlRequest(byte type, String packageName) {

        DownloadStatusInfo info = FlowCtrlTaskStore.findTask(type);

        if (info == null || (info.timeToExecute <= System.currentTimeMillis())) {//task not exists or time passed

            DownFlowCtrlReq req = new DownFlowCtrlReq();
            req.wifiOnly = true;

            if (null != info) {
                // Reports how many delays this type has had: after two refusals flowCtrlNum is 2,
                // so 2 is sent.
                req.flowLimit = info.flowCtrlNum;
            } else {
                req.flowLimit = 0;
            }

            req.url = "upgrade";
            req.referer = packageName;

            LogUtils.d("ZHUPGRADE", "sendFlowCtrl : " + req.flowLimit);
            RawWupRequest request = new RawWupRequest("downflowctrl", "getDownFlowCtrlInfo");
            request.setEncodeName("UTF-8");
            request.put("req", req);
            request.setNeedEncrypt(true);
            request.setRequestCallBack(this);
            // The type rides on the request so the callbacks know which task a reply belongs to.
            request.setType(type);

            boolean sendOk = false;
            // Sending depends on the preference key_flow_ctrl, default 0; while it is 0 nothing
            // goes out and sendOk stays false.
            int flowCtrl = PublicSettingManager2.getInstance().getPreferenceDownInt("key_flow_ctrl", 0);
            if (0 != flowCtrl) {
                sendOk = WUPTaskProxy.send(request);
            }

            // An unsent request is treated like permission, so the task proceeds at once.
            if (!sendOk) {
                postHandleTask(type);
            }
        }
    }

    public void postExecuteTasks(byte type) {
        Message msg = handler.obtainMessage(MSG_POST_EXCUTE_FLOWCTRL_TASK);
        Bundle data = new Bundle();
        data.putByte("type", type);
        msg.setData(data);
        msg.sendToTarget();
    }

    public void postRemoveTasks(byte type) {
        Message msg = handler.obtainMessage(MSG_POST_REMOVE_FLOWCTRL_TASK);
        Bundle data = new Bundle();
        data.putByte("type", type);
        msg.setData(data);
        msg.sendToTarget();
    }

    /**
     * Runs at most one type per call, upgrade first: a mask of 5 executes only the upgrade task.
     */
    public void executeFlowCtrlTasks(byte type) {

        if (type == 0) return;

        if ((type & FLOWCTRL_TYPE_UPGRADE) != 0)
            executeTask(FLOWCTRL_TYPE_UPGRADE);
        else if ((type & FLOWCTRL_TYPE_PUSH) != 0)
            executeTask(FLOWCTRL_TYPE_PUSH);
    }

    private void executeTask(byte flowCtrlType) {

        LogUtils.d("ZHUPGRADE", "excuteFlowCtrlTasks.");
        DownloadStatusInfo info = FlowCtrlTaskStore.findTask(flowCtrlType);
        // findTask returns a freshly parsed copy, so the flag sticks only through updateTask;
        // saving it before checkUpgrade lets later store scans skip the task.
        if (info != null && !info.hasBeenExecuted) {
            info.hasBeenExecuted = true;
            FlowCtrlTaskStore.updateTask(info);
            QBContext.getInstance().getService(IUpgradeService.class).checkUpgrade();
        }

    }

    /**
     * Only reads the reply and posts messages; store writes and task handling stay on the handler
     * thread.
     */
    @Override
    public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase ret) {

        Object responseObj = ret.get("rsp");

        LogUtils.d("ZHUPGRADE", "flowCtrl wup suc");
        if (responseObj != null && (responseObj instanceof DownFlowCtrlRsp)) {
            DownFlowCtrlRsp downflowctrlrsp = (DownFlowCtrlRsp) responseObj;

            LogUtils.d("ZHUPGRADE", "flowCtrl doSuc, iDelayReqTime : " + downflowctrlrsp.interval + ", bCanDown : " + downflowctrlrsp.allowed);

            // interval is in seconds; both scheduleDelayedDownload and notifyListenersDelay
            // multiply it by 1000.
            if (!downflowctrlrsp.allowed) {
                LogUtils.d("ZHUPGRADE", "flowCtrl doSuc delay.");
                postDelayRequest(downflowctrlrsp.interval, request.getType());
                notifyListenersDelay(request.getType(), downflowctrlrsp.interval);
            } else {
                LogUtils.d("ZHUPGRADE", "flowCtrl doSuc can download");
                postHandleTask(request.getType());
            }

        } else {
            // A missing or mistyped "rsp" is handled like permission.
            LogUtils.d("ZHUPGRADE", "flowCtrl wup object wrong");
            postHandleTask(request.getType());
        }
    }

    private void postDelayRequest(int delayTime, byte flowCtrlType) {

        Message msg = handler.obtainMessage(MSG_POST_DELAYED_EXCUTE);
        Bundle data = new Bundle();
        data.putByte("type", flowCtrlType);
        data.putInt("delayReqTime", delayTime);
        msg.setData(data);
        msg.sendToTarget();

    }

    /**
     * The first refusal creates the task with count 1; later ones raise the count. Both reset
     * hasBeenExecuted and set the due time, so interval 600 at time T gives T + 600,000 ms.
     */
    public void scheduleDelayedDownload(int delayReqTime, byte flowCtrlType) {

        DownloadStatusInfo info = FlowCtrlTaskStore.findTask(flowCtrlType);

        if (info == null) {
            LogUtils.d("ZHUPGRADE", "doFlowCtrlDownloadLater add.");
            info = new DownloadStatusInfo();
            info.flowCtrlNum = 1;
        } else {
            LogUtils.d("ZHUPGRADE", "doFlowCtrlDownloadLater update.");
            info.flowCtrlNum = info.flowCtrlNum + 1;
        }

        info.type = flowCtrlType;
        info.hasBeenExecuted = false;
        info.timeToExecute = (System.currentTimeMillis() + 1000 * delayReqTime);

        FlowCtrlTaskStore.updateTask(info);

    }

    private void postHandleTask(byte flowCtrlType) {

        Message msg = handler.obtainMessage(MSG_WUP_SUCCESS);
        Bundle data = new Bundle();
        data.putByte("type", flowCtrlType);
        msg.setData(data);
        msg.sendToTarget();

    }

    /**
     * Stored tasks sharing a bit with the type are cleared before acting, so a pending delayed
     * entry cannot fire later. Only 1 and 4 act beyond that.
     */
    public void handleTask(byte flowCtrlType) {

        if (flowCtrlType == 0) return;

        FlowCtrlTaskStore.removeTasks(flowCtrlType);
        switch (flowCtrlType) {
            case FLOWCTRL_TYPE_UPGRADE: {
                LogUtils.d("ZHUPGRADE", "excute task right now.");
                QBContext.getInstance().getService(IUpgradeService.class).startUpgrade();
            }
            break;
            case FLOWCTRL_TYPE_PUSH: {
                notifyAndRemoveListeners(flowCtrlType);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Iterating a snapshot lets the set be cleared and refilled in the loop; listeners returning
     * true are dropped, and the rest wait for a later call.
     */
    void notifyAndRemoveListeners(byte flowCtrlType) {
        IBussinessDownloadService.FlowCtrlListener[] copy =
                listeners.toArray(new IBussinessDownloadService.FlowCtrlListener[listeners.size()
                ]);
        listeners.clear();
        for (IBussinessDownloadService.FlowCtrlListener l : copy) {
            if (!l.onFlowCtrl(flowCtrlType))
                //keep the ones that did not handle it
                listeners.add(l);
        }
    }

    /**
     * Listeners stay registered after a delay notice; only notifyAndRemoveListeners removes them.
     */
    void notifyListenersDelay(byte flowCtrlType, int delay) {
        long delayMs = delay * 1000;
        IBussinessDownloadService.FlowCtrlListener[] copy =
                listeners.toArray(new IBussinessDownloadService.FlowCtrlListener[listeners.size()
                ]);
        for (IBussinessDownloadService.FlowCtrlListener l : copy) {
            l.onFlowCtrlDelay(flowCtrlType, delayMs);
        }
    }

    /**
     * A failed request lets the task proceed, as an allowed reply does.
     */
    @Override
    public void onWUPTaskFail(WUPRequestBase wuprequestbase) {
        LogUtils.d("ZHUPGRADE", "flowCtrl wup fail");
        postHandleTask(wuprequestbase.getType());
    }

}
