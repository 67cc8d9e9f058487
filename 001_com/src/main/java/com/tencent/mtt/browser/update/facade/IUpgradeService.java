/*
 * Service interface for app upgrades, marked with @Service. It builds a raw WUP query request from
 * a flag, can check, start, cancel and install an upgrade, and reports results to a listener.
 */
package com.tencent.mtt.browser.update.facade;

import com.tencent.common.manifest.annotation.Service;
import com.tencent.mtt.base.wup.RawWupRequest;

@Service
public interface IUpgradeService {

    /**
     * @param flag 查询更新接口flag
     */
    RawWupRequest queryUpgrade(int flag);

    /**
     * 检查更新
     */
    void checkUpgrade();

    /**
     * 关注升级结果
     */
    void setUpgradeListener(UpgradeListener listener);

    /**
     * 开始升级
     */
    void startUpgrade();

    /**
     * 取消升级
     */
    void cancelUpgrade();

    /**
     * 安装升级包
     */
    void installUpgrade();

    String getUpgradeUrl();

    boolean isUpgrading();

    void clearUpgradeCache();

}
