package com.tencent.mtt.businesscenter.facade;

import MTT.UserBase;

import com.tencent.mtt.base.wup.facade.WupFactory;

import java.util.ArrayList;

/** Identity and configuration of this build: QUA, LC, channel, user base, domain rules. */
public interface IConfigService {
    String getQUA();

    String getQUA2_V3();

    String getLC();

    String getLCID();

    String getCurrentChannelID();

    String getActiveChannel();

    UserBase buildUserBase(int dataMarker);

    UserBase getCommonUserBase();

    WupFactory getUserInfo();

    String getUAString();

    String getSwitchUA(String url, int[] typeId, ArrayList<String> uas);

    boolean isQQDomain(String url);

    boolean isQQDomain(String url, boolean isUrlHost);

    int isJsApiDomain(String url, String jsApiName);

    boolean isLoginJsValidDomain(String url);

    int getHostAccountTokenType(String url);

    boolean isNeedTipCreateShortCut();

    boolean notificationDefClose();
}
