package com.tencent.mtt.browser.push.facade;

import com.tencent.common.manifest.annotation.Service;
import com.tencent.mtt.base.wup.RawWupRequest;

/**
 * Token service: check for a token, build its request, enable or disable a token type, refresh.
 */
@Service
public interface IPushTokenSerivce {
    public boolean hasToken();
    public RawWupRequest getTokenInfo();
    public void setTokenState(int tokenType, boolean isEnbaled);
    public void refreshToken();
}
