package com.tencent.mtt.browser.homepage.facade;

import com.tencent.common.manifest.annotation.Service;

/**
 * The user centre's menu badges: a push message may put a tip (picture, request, extra) on a menu
 * entry.
 */
@Service
public interface IPointDataService {
    void handleMenuTips(String pictureUrl, String pendingRequest, String extraInfo, int appId, String msgId);
}
