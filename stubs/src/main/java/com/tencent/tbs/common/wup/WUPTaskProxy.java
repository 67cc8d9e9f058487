package com.tencent.tbs.common.wup;

/** Stand-in for the engine SDK's WUP sender: hands the request to the app's WUP client. */
public class WUPTaskProxy {
    public static boolean send(WUPRequest request) {
        return com.tencent.common.wup.WUPTaskProxy.send(request);
    }
}
