package com.tencent.common.http;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;

/** One HTTP request as a Requester runs it: URL, method, headers, body, and what it cost. */
public class MttRequestBase {
    public static final byte REQUEST_METHOD_GET = 0;
    public static final byte REQUEST_METHOD_POST = 1;
    public static final byte REQUEST_METHOD_HEAD = 2;

    /** 1 started, 2 connected, 3 body sent, 4 finished. */
    public int mNetworkStatus = 0;
    public int connectTimeout = 0;
    public int readTimeout = 0;

    private String url;
    private String executeUrl;
    private byte method = REQUEST_METHOD_GET;
    private IPostDataBuf postData;
    private final LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();
    private Map<String, String> requestProperty;
    private byte requestType = 0;
    private String tag;
    private String userAgent;
    private String referer;
    private boolean isWupRequest = false;
    private boolean useWapProxy = false;
    private boolean backgroundRequest = false;
    private HostnameVerifier hostVerifier;
    private int httpsVerStrategy = 0;
    private int trustCertificatesType = 0;
    private boolean disableSSLV3 = false;
    private QueenConfig queenConfig;
    private boolean queenFlow = false;
    private boolean proxyDisable = false;
    private boolean useCaches = false;
    private boolean instanceFollowRedirects = true;
    private final ArrayList<String> cookies = new ArrayList<String>();
    private int flow = 0;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
        this.executeUrl = url;
    }

    /** The URL actually connected to (the request URL unless a proxy rewrote it). */
    public String getExecuteUrl() {
        return executeUrl;
    }

    public void setExecuteUrl(String executeUrl) {
        this.executeUrl = executeUrl;
    }

    public byte getMethod() {
        return method;
    }

    public void setMethod(byte method) {
        this.method = method;
    }

    public String getMethodName() {
        return method == REQUEST_METHOD_POST ? "POST" : method == REQUEST_METHOD_HEAD ? "HEAD" : "GET";
    }

    public IPostDataBuf getPostData() {
        return postData;
    }

    public void setPostData(IPostDataBuf postData) {
        this.postData = postData;
    }

    public void setPostData(byte[] data) {
        IPostDataBuf buf = new PostDataBufImpl();
        buf.setPostData(data);
        this.postData = buf;
    }

    public void addHeader(String name, String value) {
        if (name != null && value != null) {
            headers.put(name, value);
        }
    }

    public void addHeaders(Map<String, String> map) {
        if (map != null) {
            for (Map.Entry<String, String> en : map.entrySet()) {
                addHeader(en.getKey(), en.getValue());
            }
        }
    }

    /**
     * Final header fixes before sending: with removeHeader only User-Agent stays of the app's own
     * headers; without cookies enabled no Cookie header is sent; Referer goes out when set.
     */
    public void addHeaders(boolean removeHeader, boolean cookieEnable, boolean debug) {
        if (!cookieEnable) {
            headers.remove("Cookie");
        }
        if (referer != null && !removeHeader) {
            headers.put("Referer", referer);
        }
        if (debug) {
            headers.put("Q-Debug", "1");
        }
    }

    public void removeHeader(String name) {
        headers.remove(name);
    }

    public String getHeader(String name) {
        return headers.get(name);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, String> getRequestProperty() {
        return requestProperty;
    }

    public void setRequestProperty(Map<String, String> property) {
        requestProperty = property;
    }

    public byte getRequestType() {
        return requestType;
    }

    public void setRequestType(byte requestType) {
        this.requestType = requestType;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public boolean getIsWupRequest() {
        return isWupRequest;
    }

    public void setIsWupRequest(boolean wup) {
        isWupRequest = wup;
    }

    public boolean getUseWapProxy() {
        return useWapProxy;
    }

    public void setUseWapProxy(boolean useWapProxy) {
        this.useWapProxy = useWapProxy;
    }

    public boolean getIsBackGroudRequest() {
        return backgroundRequest;
    }

    public void setIsBackGroudRequest(boolean background) {
        backgroundRequest = background;
    }

    public HostnameVerifier getHostVerifier() {
        return hostVerifier;
    }

    public void setHostVerifier(HostnameVerifier verifier) {
        hostVerifier = verifier;
    }

    /** 0 plain TLS, 1 TLSv1.2 from the platform provider, other: the default factory as is. */
    public int getHttpsVerStrategy() {
        return httpsVerStrategy;
    }

    public void setHttpsVerStrategy(int strategy) {
        httpsVerStrategy = strategy;
    }

    public int getTrustCertificatesType() {
        return trustCertificatesType;
    }

    public void setTrustCertificatesType(int type) {
        trustCertificatesType = type;
    }

    public boolean getIsDisableSSLV3() {
        return disableSSLV3;
    }

    public void setIsDisableSSLV3(boolean disable) {
        disableSSLV3 = disable;
    }

    public QueenConfig getQueenConfig() {
        return queenConfig;
    }

    public void setQueenConfig(QueenConfig config) {
        queenConfig = config;
    }

    public boolean isQueenFlow() {
        return queenFlow;
    }

    public void setIsQueenFlow(boolean queenFlow) {
        this.queenFlow = queenFlow;
    }

    public boolean isProxyDisable() {
        return proxyDisable;
    }

    public void setProxyDisable(boolean disable) {
        proxyDisable = disable;
    }

    public boolean isUseCaches() {
        return useCaches;
    }

    public void setUseCaches(boolean useCaches) {
        this.useCaches = useCaches;
    }

    public boolean isInstanceFollowRedirects() {
        return instanceFollowRedirects;
    }

    public void setInstanceFollowRedirects(boolean follow) {
        instanceFollowRedirects = follow;
    }

    /** A Set-Cookie value the response carried. */
    public void setCookie(String cookie) {
        cookies.add(cookie);
    }

    public ArrayList<String> getCookies() {
        return cookies;
    }

    /** Bytes this request moved (sent and received). */
    public int getFlow() {
        return flow;
    }

    public void setDownFlow(int flow) {
        this.flow = flow;
    }
}
