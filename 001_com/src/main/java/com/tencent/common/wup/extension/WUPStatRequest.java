package com.tencent.common.wup.extension;

import com.tencent.common.wup.WUPRequestBase;

/** A stat report sent by WUPStatClient; kept for a later retry when it fails. */
public class WUPStatRequest extends WUPRequestBase {
    public WUPStatRequest(String serverName, String funcName) {
        super(serverName, funcName);
    }
}
