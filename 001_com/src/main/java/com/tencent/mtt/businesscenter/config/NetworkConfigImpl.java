package com.tencent.mtt.businesscenter.config;

import com.tencent.common.http.NetworkConfig;
import com.tencent.mtt.settings.PublicSettingManager2;

/**
 * The network mode given by the server settings ("key_network_mode": 1 OkHttp for pages, 2 also
 * for downloads, 0 none) and whether URL handlers are replaced.
 */
public class NetworkConfigImpl implements NetworkConfig.INetworkConfig {
    @Override
    public int getNetworkConfig() {
        return PublicSettingManager2.getInstance().getInt("key_network_mode", 1);
    }

    @Override
    public boolean isReplaceURLHandlerEnable() {
        return PublicSettingManager2.getInstance().getBoolean("key_replace_url_handler", false);
    }
}
