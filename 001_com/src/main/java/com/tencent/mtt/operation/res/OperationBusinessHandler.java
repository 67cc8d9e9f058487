package com.tencent.mtt.operation.res;

import android.util.SparseArray;

import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.base.wup.RawWupRequest;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The base of the operation businesses (splash, menu, web tips...). A business overrides the
 * hooks it needs: its id (getResType or getBussinessType), the request it sends and how it turns
 * replies and pushes into task changes. The defaults ask for nothing and change nothing.
 */
public abstract class OperationBusinessHandler implements IBussinessHandler {

    // Hooks of the businesses.

    /** Called once the stored tasks are loaded; registers the business by default. */
    public void onInit() {
        register();
    }

    public void register() {
    }

    public int getBussinessType() {
        return 0;
    }

    public int getResType() {
        return getBussinessType();
    }

    /** The QB actions (bits) that make the business send its request; 16 joins the boot batch. */
    public int getCacheMode() {
        return 0;
    }

    /** Bit 1: request again on QB events. */
    public int getDisplayMode() {
        return getSourceType();
    }

    public int getSourceType() {
        return 0;
    }

    /** Bit 1: drop expired tasks after each batch. */
    public int getResExpireType() {
        return 0;
    }

    public RawWupRequest buildWupRequest() {
        return null;
    }

    public RawWupRequest buildFlowCtrlRequest(String taskId) {
        return null;
    }

    public long getFlowCtrlDelay(WUPRequestBase request, WUPResponseBase response, String taskId) {
        return 0;
    }

    public HashMap<String, ResponseInfo> convertWupToResInfo(WUPRequestBase request, WUPResponseBase response) {
        return null;
    }

    public HashMap<String, ResponseInfo> convertPushMsg(Serializable raw) {
        return convertPushMsgToResInfo(raw);
    }

    public HashMap<String, ResponseInfo> convertPushMsgToResInfo(Serializable raw) {
        return null;
    }

    public void onWupTaskFail(WUPRequestBase request) {
    }

    public void afterHandleServerData() {
    }

    public void onTasksReady() {
    }

    public void onAllResTaskFinished(int resType, String taskId, int errorCode) {
    }

    // IBussinessHandler, answered from the hooks.

    @Override
    public int getBussinessId() {
        return getResType();
    }

    @Override
    public int getReqFlag() {
        return getDisplayMode();
    }

    @Override
    public int getQbActionFlag() {
        return getCacheMode();
    }

    @Override
    public SparseArray<Long> getActionIntervals() {
        return null;
    }

    @Override
    public boolean isNeedCheckVersion() {
        return false;
    }

    @Override
    public int getStatusFlags() {
        return getResExpireType();
    }

    @Override
    public RawWupRequest getRequest() {
        return buildWupRequest();
    }

    @Override
    public RawWupRequest createRequest(String funcName) {
        return buildFlowCtrlRequest(funcName);
    }

    @Override
    public long sendRequest(WUPRequestBase wupRequest, WUPResponseBase wupResponse, String user) {
        return getFlowCtrlDelay(wupRequest, wupResponse, user);
    }

    @Override
    public void onRequestSent(WUPRequestBase wupRequest) {
        onWupTaskFail(wupRequest);
    }

    @Override
    public HashMap<String, ResponseInfo> parseResponse(WUPRequestBase wupRequest, WUPResponseBase wupResponse) {
        return convertWupToResInfo(wupRequest, wupResponse);
    }

    @Override
    public HashMap<String, ResponseInfo> parsePushMsg(Serializable serializable) {
        return convertPushMsg(serializable);
    }

    /** After each applied batch. */
    @Override
    public void release() {
        afterHandleServerData();
        onTasksReady();
    }

    @Override
    public void reset() {
    }
}
