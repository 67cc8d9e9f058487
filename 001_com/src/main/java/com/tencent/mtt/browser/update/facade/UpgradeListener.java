/*
 * Receives upgrade query outcomes: the UpgradeRsp on success, a failure call with no arguments,
 * and a finish call with no arguments.
 */
package com.tencent.mtt.browser.update.facade;

import MTT.UpgradeRsp;

public interface UpgradeListener {

    /**
     * 查询更新响应
     * @param rsp 查询响应
     */
    void onUpgradeResponse(UpgradeRsp rsp);

    /**
     * 查询更新失败
     */
    void onUpgradeFailed();

    void onUpgradeFinished();

}
