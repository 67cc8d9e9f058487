package com.tencent.common.http;

import java.net.URL;
import java.util.List;
import java.util.Map;

/** Stores the cookies a response sets. */
public interface IHttpCookieManager {
    void setCookie(URL url, Map<String, List<String>> headers);
}
