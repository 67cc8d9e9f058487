package com.tencent.mtt.businesscenter.config;

import com.tencent.common.http.Apn;
import com.tencent.common.http.QueenConfig;
import com.tencent.mtt.businesscenter.wup.WUPManager;
import com.tencent.mtt.external.tencentsim.TencentSimService;
import com.tencent.mtt.external.tencentsim.auth.TencentSimTokenManager;
import com.tencent.mtt.settings.PublicSettingManager2;

/**
 * The carrier free-flow ("queen") state of this user: a user is on it only when the carrier's SIM
 * service reports an ordered plan; the proxies are switched on by the server settings
 * (HTTP_DOWN_PROXY, HTTP_TUNNEL_PROXY, MTT_LOCAL_PROXY) that WUPManager stores.
 */
public class QueenInfoProviderImpl implements QueenConfig.IQueenInfoProvider {
    private static QueenInfoProviderImpl instance;

    public static synchronized QueenInfoProviderImpl getInstance() {
        if (instance == null) {
            instance = new QueenInfoProviderImpl();
        }
        return instance;
    }

    private static boolean isOn(String key) {
        return "1".equals(PublicSettingManager2.getInstance().getString(key, "0"));
    }

    @Override
    public boolean isQueenUser() {
        return TencentSimService.getInstance().isSimAvailable();
    }

    /** The tunnel proxy for a plan user. */
    @Override
    public boolean isProxySwitchEnable() {
        return isTunnelProxyEnable() && isQueenUser();
    }

    @Override
    public boolean isDownProxyEnable() {
        return isOn("queen_down_proxy_switch");
    }

    public boolean isTunnelProxyEnable() {
        return isOn("queen_tunnel_proxy_switch");
    }

    public boolean isLocalProxyEnable() {
        return isOn("mtt_local_proxy");
    }

    /** Without a plan every request goes direct. */
    @Override
    public boolean isUrlDirect(String url) {
        return !isQueenUser();
    }

    @Override
    public boolean isInProxyList(String domain) {
        return isQueenUser();
    }

    @Override
    public boolean isInWhiteList(String domain) {
        return false;
    }

    @Override
    public QueenConfig.DnsData getIPAddress(String host) {
        return null;
    }

    @Override
    public String getToken() {
        return TencentSimTokenManager.getInstance().getToken();
    }

    /** Fetches the proxy server list again. */
    public void updateIPList() {
        WUPManager.getInstance().sendIpListRequest(Apn.getApnTypeS(), true);
    }
}
