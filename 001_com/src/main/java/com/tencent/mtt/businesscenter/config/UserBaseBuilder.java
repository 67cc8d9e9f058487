/*
 * Builds a UserBase request header and fills only the sections selected by bits of dataMarker: 1
 * for account, 2 for config, 4 for network and 16 for device details. Sections that are not
 * selected keep whatever UserBase's constructor sets. Each fill method catches and logs its own
 * exceptions. A failing lookup stops the rest of that section, while the other selected sections
 * are still filled.
 */
package com.tencent.mtt.businesscenter.config;

import MTT.UserBase;

import android.text.TextUtils;

import com.tencent.common.http.Apn;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.account.facade.IAccountService;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.base.wup.GuidManager;
import com.tencent.mtt.businesscenter.facade.IConfigService;
import com.tencent.mtt.qbcontext.core.QBContext;

public final class UserBaseBuilder {

    /**
     * Builds a new instance of {@link UserBase} based on the provided flags.
     */
    public static UserBase build(int dataMarker) {
        UserBase userBase = new UserBase();

        // Bits are tested one by one, so 7 fills account, config and network, and 23 also fills
        // device details. Bit 8 is ignored.
        if ((dataMarker & 1) == 1) {
            fillAccount(userBase);
        }
        if ((dataMarker & 2) == 2) {
            fillConfig(userBase);
        }
        if ((dataMarker & 4) == 4) {
            fillNetwork(userBase);
        }
        if ((dataMarker & 0x10) == 16) {
            fillPermission(userBase);
        }

        return userBase;
    }

    private static void fillAccount(UserBase userBase) {
        try {
            // The GUID is set first, so it is kept even if the account lookup then throws.
            userBase.guid = GuidManager.getInstance().getGuidBytes();
            String account = QBContext.getInstance().getService(IAccountService.class).getCurrentUserName();
            // An empty name or "default_user" (ignoring case) is stored as an empty string.
            if (TextUtils.isEmpty(account) || "default_user".equalsIgnoreCase(account)) {
                userBase.userName = "";
            } else {
                userBase.userName = account;
            }
        } catch (Exception e) {
            LogUtils.e("UserBaseBuilder", e);
        }
    }

    private static void fillConfig(UserBase userBase) {
        try {
            // These assignments share one try, so an exception here leaves channelId and
            // activeChannel unset. clientType is always 2.
            userBase.lc = QBContext.getInstance().getService(IConfigService.class).getLC().trim();
            userBase.qua = QBContext.getInstance().getService(IConfigService.class).getQUA();
            userBase.clientType = 2;
            userBase.channelId = QBContext.getInstance().getService(IConfigService.class).getCurrentChannelID();
            userBase.activeChannel = QBContext.getInstance().getService(IConfigService.class).getActiveChannel();
        } catch (Exception e) {
            LogUtils.e("UserBaseBuilder", e);
        }
    }

    private static void fillNetwork(UserBase userBase) {
        try {
            byte[] ip = ScreenUtils.getIpAddress();
            // A null address leaves ipAddress at its existing value.
            if (ip != null) {
                userBase.ipAddress = ip;
            }
            int apnType = Apn.getApnTypeS();
            userBase.apnName = Apn.getApnName(apnType);
        } catch (Exception e) {
            LogUtils.e("UserBaseBuilder", e);
        }
    }
    
    private static void fillPermission(UserBase userBase){
        try {
            // If getDeviceId throws, deviceInfo is not set either.
            userBase.deviceId = ScreenUtils.getDeviceId();
            userBase.deviceInfo = ScreenUtils.getDeviceInfo();
        }catch (Exception e) {
                LogUtils.e("UserBaseBuilder", e);
        }
    }
}
