package com.tencent.mtt.businesscenter.config;

import android.content.pm.PackageManager;

import com.tencent.mtt.AppInfoHolder;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.wup.GuidManager;
import com.tencent.mtt.businesscenter.HostService;

/** The app's identity items for AppInfoHolder, from the config classes and the host service. */
public class QBAppInfoProvider implements AppInfoHolder.IAppInfoProvider {
    @Override
    public String getAppInfoByID(AppInfoHolder.AppInfoID id) {
        switch (id) {
            case APP_INFO_CURRENT_CHANNEL_ID:
                return ChannelIdManager.getCurrentChannelId();
            case APP_INFO_ACTIVE_CHANNEL_ID:
                return ChannelIdManager.getInstance().getLocalChannelId();
            case APP_INFO_FACTORY_CHANNEL_ID:
                return ChannelIdManager.getInstance().getChnConfChannelId();
            case APP_INFO_GUID:
                return GuidManager.getInstance().getGuidHex();
            case APP_INFO_LC:
                return LcConfig.getLC();
            case APP_INFO_QIMEI:
                return HostService.getInstance().getQIMEI();
            case APP_INFO_QUA:
                return QuaUtils.getQua();
            case APP_INFO_USER_AGENT:
                return HostService.getInstance().getUAString();
            case APP_INFO_VERSION_FULLNAME:
                try {
                    return ContextHolder.getAppContext().getPackageManager()
                            .getPackageInfo(ContextHolder.getAppContext().getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    return null;
                }
            default:
                return null;
        }
    }
}
