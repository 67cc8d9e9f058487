package com.tencent.common.http;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** An HTTP response as a Requester read it: status, the headers the app uses, and the body stream. */
public class MttResponse {
    private int statusCode = 0;
    private long retryAfter;
    private String location;
    private String server;
    private List<String> cookies;
    private ContentType contentType;
    private long contentLength;
    private String contentEncoding;
    private String charset;
    private String transferEncoding;
    private String lastModify;
    private String byteRanges;
    private String cacheControl;
    private String connection;
    private String contentRange;
    private String contentDisposition;
    private String eTag;
    private String qSZip;
    private String qEncrypt;
    private String qToken;
    private String tokenExpireSpan;
    private String wupEnvironment;
    private Map<String, List<String>> rspHeaderMap;
    private MttInputStream inputStream;
    private MttInputStream errorStream;
    private int flow;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public long getRetryAfter() {
        return retryAfter;
    }

    public void setRetryAfter(long retryAfter) {
        this.retryAfter = retryAfter;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    /** The Set-Cookie and Set-Cookie2 values among the headers. */
    public void setCookies(Map<String, List<String>> headers) {
        ArrayList<String> list = new ArrayList<String>();
        if (headers != null) {
            for (Map.Entry<String, List<String>> en : headers.entrySet()) {
                if (en.getKey() != null && (en.getKey().equalsIgnoreCase("Set-Cookie") || en.getKey().equalsIgnoreCase("Set-Cookie2"))) {
                    list.addAll(en.getValue());
                }
            }
        }
        cookies = list;
    }

    public List<String> getCookies() {
        return cookies;
    }

    public ContentType getContentType() {
        return contentType;
    }

    public void setContentType(ContentType contentType) {
        this.contentType = contentType;
    }

    public void setContentType(String header) {
        this.contentType = ContentType.parse(header);
    }

    public long getContentLength() {
        return contentLength;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public String getContentEncoding() {
        return contentEncoding;
    }

    public void setContentEncoding(String contentEncoding) {
        this.contentEncoding = contentEncoding;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public void setTransferEncoding(String transferEncoding) {
        this.transferEncoding = transferEncoding;
    }

    public String getTransferEncoding() {
        return transferEncoding;
    }

    public void setLastModify(String lastModify) {
        this.lastModify = lastModify;
    }

    public String getLastModify() {
        return lastModify;
    }

    public void setByteRanges(String byteRanges) {
        this.byteRanges = byteRanges;
    }

    /** The server's Accept-Ranges answer as read from the Byte-Ranges header. */
    public String getAcceptRanges() {
        return byteRanges;
    }

    public void setCacheControl(String cacheControl) {
        this.cacheControl = cacheControl;
    }

    public String getCacheControl() {
        return cacheControl;
    }

    public void setConnection(String connection) {
        this.connection = connection;
    }

    public String getConnection() {
        return connection;
    }

    public String getContentRange() {
        return contentRange;
    }

    public void setContentRange(String contentRange) {
        this.contentRange = contentRange;
    }

    public String getContentDisposition() {
        return contentDisposition;
    }

    public void setContentDisposition(String contentDisposition) {
        this.contentDisposition = contentDisposition;
    }

    public void setETag(String eTag) {
        this.eTag = eTag;
    }

    public String getETag() {
        return eTag;
    }

    public void setQSZip(String qSZip) {
        this.qSZip = qSZip;
    }

    public void setQEncrypt(String qEncrypt) {
        this.qEncrypt = qEncrypt;
    }

    public void setQToken(String qToken) {
        this.qToken = qToken;
    }

    public String getQToken() {
        return qToken;
    }

    public void setTokenExpireSpan(String span) {
        this.tokenExpireSpan = span;
    }

    public void setWupEnvironment(String env) {
        this.wupEnvironment = env;
    }

    public String getWupEnvironment() {
        return wupEnvironment;
    }

    public void setRspHeaderMap(Map<String, List<String>> map) {
        this.rspHeaderMap = map;
    }

    public Map<String, List<String>> getRspHeaderMap() {
        return rspHeaderMap;
    }

    public MttInputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(MttInputStream in) {
        this.inputStream = in;
    }

    public MttInputStream getErrorStream() {
        return errorStream;
    }

    public void setErrorStream(MttInputStream in) {
        this.errorStream = in;
    }

    /** Header bytes of the response (name and values of each header line). */
    public void setFlow(Map<String, List<String>> headers) {
        int n = 0;
        if (headers != null) {
            for (Map.Entry<String, List<String>> en : headers.entrySet()) {
                n += en.getKey() == null ? 0 : en.getKey().length() + 4;
                for (String v : en.getValue()) {
                    n += v == null ? 0 : v.length();
                }
            }
        }
        flow = n;
    }

    public int getFlow() {
        return flow;
    }
}
