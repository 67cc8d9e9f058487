package com.tencent.mtt;

import com.tencent.common.manifest.AppManifest;
import com.tencent.common.manifest.annotation.Extension;

/**
 * The app's identity (channel, guid, QUA, version...), given by the IAppInfoProvider extension
 * the manifest binds; empty when none is bound or it knows nothing of the item.
 */
public class AppInfoHolder {

    public enum AppInfoID {
        APP_INFO_CURRENT_CHANNEL_ID,
        APP_INFO_ACTIVE_CHANNEL_ID,
        APP_INFO_FACTORY_CHANNEL_ID,
        APP_INFO_GUID,
        APP_INFO_LC,
        APP_INFO_QIMEI,
        APP_INFO_QUA,
        APP_INFO_QUA2_3,
        APP_INFO_USER_AGENT,
        APP_INFO_VERSION_FULLNAME
    }

    @Extension
    public interface IAppInfoProvider {
        String getAppInfoByID(AppInfoID id);
    }

    public static String getAppInfoByID(AppInfoID id) {
        IAppInfoProvider provider = AppManifest.getInstance().queryExtension(IAppInfoProvider.class, null);
        String info = provider != null ? provider.getAppInfoByID(id) : null;
        return info != null ? info : "";
    }
}
