package com.tencent.tbs.common.wup;

import com.tencent.common.wup.WUPRequestBase;

/** Stand-in for the engine SDK's WUP request: a request of the app's WUP client. */
public class WUPRequest extends WUPRequestBase {
    public WUPRequest(String serverName, String funcName) {
        super(serverName, funcName);
    }
}
