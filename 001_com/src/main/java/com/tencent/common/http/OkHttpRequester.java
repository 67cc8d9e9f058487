/*
 * Sends one HTTP or HTTPS request through OkHttp-backed HttpURLConnection handlers and wraps the
 * result in an MttResponse. execute drives performRequest, which configures TLS defaults, opens
 * the connection with proxy and timeout settings, copies headers and then request properties,
 * streams any POST body, and finally reads headers, body and cookies. The connection, streams,
 * request and response are kept in fields so that close() can release them later, record the
 * traffic on the request and notify the request observer; abort() marks the requester canceled and
 * then closes. The protocol handler cache and the default SSL socket factory are static, so every
 * instance shares them.
 */
package com.tencent.common.http;

import android.os.Build;
import android.text.TextUtils;

import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.common.utils.gzip.GZipInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Request;
import okhttp3.internal.http.HttpHandler;
import okhttp3.internal.huc.OkHttpsURLConnection;
import okhttp3.internal.huc.QBHttpURLConnection;

import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.util.ByteArrayBuffer;

public class OkHttpRequester extends Requester {
    /**
     * Header names that setCookie compares case-insensitively against each response header key.
     */
    static String setCookieHeader = "Set-Cookie";
    static String setCookie2Header = "Set-Cookie2";
    protected HttpURLConnection mHttpConnection;
    /**
     * Wrapped upload stream from fillPostBody; close() reads its flow count and then closes it.
     */
    private MttOutputStream postOutputStream;
    protected MttInputStream mErrorStream;
    /**
     * URL of the last connection opened, taken from the request's execute URL.
     */
    protected URL mUrl = null;
    /**
     * Protocol name to HttpHandler, filled lazily by getHandler and shared by all instances.
     */
    static Hashtable handlerCache = new Hashtable();

    protected String getTag() {
        return "OkHttpRequester";
    }

    /**
     * Returns null for a null request. mNetworkStatus goes to 1 at the start, 2 once the
     * connection exists, 3 after the body is sent and 4 at the end. When the requester is already
     * canceled, performRequest is skipped, the status still becomes 4 and whatever mMttResponse
     * already held is returned. An exception from performRequest propagates and leaves the status
     * at its last value.
     */
    public MttResponse execute(MttRequestBase mttRequest) throws Exception {
        MttResponse response;
        if(mttRequest == null) {
            response = null;
        } else {
            long startTime = System.currentTimeMillis();
            this.mMttRequest = mttRequest;
            mttRequest.setProxyDisable(this.mDisableProxy);
            mttRequest.mNetworkStatus = 1;
            if(!this.mIsCanceled) {
                this.performRequest(mttRequest);
            }

            mttRequest.mNetworkStatus = 4;
            LogUtils.d("OkHttpRequester", "execute cost: " + (System.currentTimeMillis() - startTime) + " [" + this.mMttRequest.getUrl() + "]");

            response = this.mMttResponse;
        }

        return response;
    }

    private void performRequest(MttRequestBase mttRequest) throws Exception {
        this.setApn(Apn.getApnInfo().getApnTypeS());
        LogUtils.d("OkHttpRequester", "performRequest... retryTimes:" + this.mRetryTimes + ", queen:" + (mttRequest.getQueenConfig() != null) + " [" + mttRequest.getExecuteUrl() + "]");

        // A retry reuses this requester, so the previous attempt's streams and connection are
        // released first. Each such close also cancels the post data, stores the flow and notifies
        // the observer.
        if(this.mRetryTimes > 0) {
            this.close();
        }

        this.mHttpConnection = this.createConnection(mttRequest);
        mttRequest.mNetworkStatus = 2;
        // Headers are set first and request properties second, so a property with the same name
        // replaces the header value.
        this.addRequestHeaders(this.mHttpConnection, mttRequest);
        this.addRequestProperties(this.mHttpConnection, mttRequest);
        // The body has to be written before readResponse asks for the status code, because
        // HttpURLConnection sends the request at that point.
        this.postOutputStream = this.fillPostBody(this.mHttpConnection, mttRequest);
        // Registering this requester routes upload byte counts into onFlow.
        if(this.postOutputStream != null) {
            this.postOutputStream.setFlowListener(this);
        }

        mttRequest.mNetworkStatus = 3;
        this.mMttResponse = this.readResponse(this.mHttpConnection);
    }

    /**
     * Headers and status are parsed first, then the body stream is opened. A failing
     * getInputStream is not fatal: the exception is printed and the error stream is fetched
     * instead. The error stream is also fetched for any status of 400 or higher. If both streams
     * are missing, the response carries neither a body nor an error stream.
     */
    private MttResponse readResponse(HttpURLConnection connection) throws Exception {
        boolean inputFailed = false;
        InputStream errorStream = null;
        MttResponse response = new MttResponse();
        this.parseResponseHeaders(connection, response);

        InputStream inputStream;
        try {
            inputStream = connection.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
            inputStream = null;
            inputFailed = true;
        }

        if(inputFailed || connection.getResponseCode() >= 400) {
            try {
                errorStream = connection.getErrorStream();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Without a regular input stream the error stream is read as the body
        if(inputFailed) {
            inputStream = errorStream;
        }

        // When the normal input stream is used, any error stream is wrapped undecoded. When the
        // input failed, the body and the error stream wrap the same decoded stream, so reading one
        // consumes the other.
        InputStream errorSource = errorStream;
        if(inputStream != null) {
            InputStream decodedStream = this.decodeStream(connection, inputStream);
            this.mInputStream = new MttInputStream(decodedStream, true);
            this.mInputStream.setFlowListener(this);
            this.mInputStream.setExceptionHandler(this.mExceptionHandler);
            response.setInputStream(this.mInputStream);
            if(inputFailed) {
                errorSource = decodedStream;
            }
        }

        if(errorSource != null) {
            this.mErrorStream = new MttInputStream(errorSource, true);
            response.setErrorStream(this.mErrorStream);
        }

        // Cookies are read from mHttpConnection, which must still be the connection this response
        // came from.
        this.setCookie();
        return response;
    }

    /**
     * The encoding check is a case-insensitive substring test, so "x-gzip" counts as gzip. Gzip is
     * checked before deflate, so a value naming both takes the gzip path. If the gzip header can't
     * be read, the exception is printed and the raw stream is returned. A missing or other
     * encoding returns the stream unchanged.
     */
    InputStream decodeStream(HttpURLConnection connection, InputStream stream) throws IOException {
        String contentEncoding = connection.getContentEncoding();
        if(contentEncoding != null && contentEncoding.toLowerCase().indexOf("gzip") != -1) {
            try {
                stream = new GZIPInputStream(stream);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if(contentEncoding != null && contentEncoding.toLowerCase().indexOf("deflate") != -1) {
            stream = new GZipInputStream(stream, 0, false);
        }

        return stream;
    }

    protected Proxy getProxy() {
        // NO_PROXY forces a direct connection, but only for a non-WUP request that has proxying
        // disabled. A null result makes createConnection call the openConnection overload that
        // takes no proxy.
        return !this.mMttRequest.getIsWupRequest() && this.mMttRequest.isProxyDisable()?Proxy.NO_PROXY:null;
    }

    protected HttpURLConnection createConnection(MttRequestBase mttRequestBase) throws Exception {
        String executeUrl = mttRequestBase.getExecuteUrl();
        // HTTPS defaults go into the static default socket factory, so they are installed before
        // the connection is opened.
        if(UrlUtils.isHttpsUrl(executeUrl)) {
            this.configHttpsDefaultSetting(mttRequestBase);
        }

        this.mUrl = UrlUtils.toURL(executeUrl);
        HttpURLConnection connection = null;
        Proxy proxy = this.getProxy();
        // getHandler returns null for any protocol other than "http" or "https".
        HttpHandler httpHandler = getHandler(this.mUrl.getProtocol());

        if(proxy != null) {
            connection = (HttpURLConnection)httpHandler.openConnection(mttRequestBase, proxy);
        } else {
            connection = (HttpURLConnection)httpHandler.openConnection(mttRequestBase);
        }

        // The interceptor sees the connection before method, caching, redirects and timeouts are
        // set, so the lines below override any of those it changes.
        if(this.mInterceptor != null) {
            this.mInterceptor.onIntercept(connection);
        }

        connection.setRequestMethod(mttRequestBase.getMethodName());
        connection.setUseCaches(mttRequestBase.isUseCaches());
        connection.setInstanceFollowRedirects(mttRequestBase.isInstanceFollowRedirects());
        // Each timeout is the first positive value among the request's own value, the requester's
        // value and the APN-based default. For example, a request connectTimeout of 0 with
        // mConnectTimeout 15000 gives 15000; when both are 0, getConnectTimeoutByApnType()
        // decides.
        connection.setConnectTimeout(mttRequestBase.connectTimeout > 0?mttRequestBase.connectTimeout:(this.mConnectTimeout > 0?this.mConnectTimeout:this.getConnectTimeoutByApnType()));
        connection.setReadTimeout(mttRequestBase.readTimeout > 0?mttRequestBase.readTimeout:(this.mReadTimeout > 0?this.mReadTimeout:this.getReadTimeoutByApnType()));
        connection.setDoInput(true);
        // Output is enabled only for the method name POST, in any case. fillPostBody separately
        // requires getMethod() to be 1.
        if(mttRequestBase.getMethodName().equalsIgnoreCase("POST")) {
            connection.setDoOutput(true);
        }

        if(connection instanceof OkHttpsURLConnection) {
            // A verifier supplied on the request takes precedence over the
            // BrowserCompatHostnameVerifier fallback.
            HostnameVerifier verifier = mttRequestBase.getHostVerifier() != null?mttRequestBase.getHostVerifier():new BrowserCompatHostnameVerifier();
            ((OkHttpsURLConnection)connection).setHostnameVerifier(verifier);
        }

        return connection;
    }

    /**
     * Handlers are created by reflection and cached per protocol. A failed load is printed and not
     * cached, so the next call tries again. The protocol is compared case-sensitively.
     */
    HttpHandler getHandler(String s) {
        HttpHandler handler = (HttpHandler)handlerCache.get(s);
        if(handler != null) {
            return handler;
        }

        if("http".equals(s)) {
            try {
                handler = (HttpHandler)Class.forName("okhttp3.internal.http.HttpHandler").newInstance();
                handlerCache.put(s, handler);
            } catch (Exception e) {
                e.printStackTrace();
                handler = null;
            }
        } else if("https".equals(s)) {
            try {
                handler = (HttpHandler)Class.forName("okhttp3.internal.http.HttpsHandler").newInstance();
                handlerCache.put(s, handler);
            } catch (Exception e) {
                e.printStackTrace();
                handler = null;
            }
        }else{
            handler = null;
        }

        return handler;
    }

    /**
     * A body is sent only when getMethod() is 1 and post data exists; otherwise nothing is written
     * and null is returned. Content-Type is filled only when the caller left it empty. It is
     * multipart when a file is uploaded or the boundary is non-empty, so boundary "abc" gives
     * "multipart/form-data; boundary=abc"; otherwise the form-urlencoded type is used.
     */
    protected MttOutputStream fillPostBody(HttpURLConnection connection, MttRequestBase request) throws IOException, InterruptedException {
        int originalLength = 0;
        MttOutputStream outputStream = null;
        if(request.getMethod() == 1 && request.getPostData() != null) {
            IPostDataBuf postData = request.getPostData();
            String boundary = postData.getBoundary();
            if(TextUtils.isEmpty(connection.getRequestProperty("Content-Type"))) {
                if(postData.isUploadFile() || !TextUtils.isEmpty(boundary)) {
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                }else {
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                }
            }

            connection.setRequestProperty("Content-Length", String.valueOf(postData.getLen()));
            // WUP requests follow their own getUseWapProxy flag; all other requests take the WAP
            // route when Apn.getApnType() returns 2.
            boolean isWapRequest = request.getIsWupRequest()?request.getUseWapProxy():Apn.getApnType() == 2;
            if(isWapRequest) {
                LogUtils.d("OkHttpRequester", "this is wap request");
                // On a WAP route the request line and headers are written into the body ahead of
                // the payload. originalLength records the payload size before the prefix is added.
                // Content-Length then reports the whole streamed body: for example, a 100-byte
                // payload with a 60-byte prefix gives getLen() 160, and Content-Length becomes 160.
                originalLength = postData.getLen();
                // Prepend the request line and headers to the post data
                Map<String, List<String>> requestProperties = connection.getRequestProperties();
                ByteArrayBuffer buffer = new ByteArrayBuffer(0);
                // The embedded request line always uses the path "/", whatever the URL.
                String requestLine = connection.getRequestMethod() + " / HTTP/1.1\r\n";
                buffer.append(requestLine.getBytes(), 0, requestLine.length());

                for(Map.Entry<String, List<String>> entry : requestProperties.entrySet()) {
                    String headerLine = entry.getKey() + ": ";
                    String values = entry.getValue().toString();
                    headerLine = headerLine + values.subSequence(1, values.length() - 1) + "\r\n";
                    byte[] headerBytes = headerLine.getBytes();
                    buffer.append(headerBytes, 0, headerBytes.length);
                }

                // The empty CRLF line ends the embedded header block, so the original payload
                // follows it as that request's body.
                buffer.append("\r\n".getBytes(), 0, "\r\n".length());
                if(buffer != null) {
                    byte[] body = postData.toByteArray();
                    if(body != null && body.length > 0) {
                        buffer.append(body, 0, body.length);
                    }

                    // From here on, the post data holds the prefix followed by the original
                    // payload.
                    postData.setPostData(buffer.toByteArray());
                }
            }

            // Content-Length matches the body that is streamed, including any WAP prefix; when the
            // request is not on a WAP route this just repeats the plain payload length.
            connection.setRequestProperty("Content-Length", String.valueOf(postData.getLen()));
            // Fixed-length streaming is used only for multipart bodies and takes getLen() after
            // any WAP prefix. Other bodies keep the connection's default output handling.
            if(postData.isUploadFile() || !TextUtils.isEmpty(boundary)) {
                connection.setFixedLengthStreamingMode(postData.getLen());
            }

            // connect() must come before getOutputStream. When hasValidData is false, the
            // connection is still opened but nothing is written and null is returned.
            connection.connect();
            if(postData.hasValidData()) {
                outputStream = new MttOutputStream(connection.getOutputStream());
                // Background requests pass true as the extra sendTo argument.
                if(request.getIsBackGroudRequest()) {
                    postData.sendTo(outputStream, true);
                } else {
                    postData.sendTo(outputStream);
                }
            }
        }

        return outputStream;
    }

    /**
     * This does nothing unless cookies are enabled. The null key that HttpURLConnection uses for
     * the status line is skipped. Every value of a Set-Cookie or Set-Cookie2 header is passed to
     * the request separately, in list order.
     */
    protected void setCookie() {
        if(this.mCookieEnable) {
            Map<String, List<String>> headerFields = this.mHttpConnection.getHeaderFields();
            if(headerFields != null) {
                for(String key : headerFields.keySet()) {
                    if(key != null && (key.equalsIgnoreCase(setCookieHeader) || key.equalsIgnoreCase(setCookie2Header))) {
                        for(String cookie : headerFields.get(key)) {
                            this.mMttRequest.setCookie(cookie);
                        }
                    }
                }
            }
        }

    }

    protected void fillUserAgent() {
        // The User-Agent goes into the request's header map, not onto the connection;
        // addRequestHeaders copies it across afterwards.
        this.mMttRequest.addHeader("User-Agent", this.mMttRequest.getUserAgent());
    }

    /**
     * Order matters: the User-Agent is added first, then Accept-Encoding for request type 104,
     * then addHeaders merges its own headers using the requester flags. Only after that is the
     * whole map copied to the connection. Apn-Type joins the network type and subtype with a
     * hyphen. The Queen header, "1" or "0", is sent only on a mobile network.
     */
    private void addRequestHeaders(HttpURLConnection connection, MttRequestBase request) {
        this.fillUserAgent();
        if(request.getRequestType() == 104) {
            request.addHeader("Accept-Encoding", "gzip,deflate");
        }

        request.addHeaders(this.mIsRemoveHeader, this.mCookieEnable, Q_DEBUG);
        for(Map.Entry<String, String> entry : request.getHeaders().entrySet()) {
            connection.setRequestProperty(entry.getKey(), entry.getValue());
        }

        Apn.ApnInfo apnInfo = Apn.getApnInfo(true);
        connection.setRequestProperty("Apn-Type", apnInfo.getNetworkType() + "-" + apnInfo.getSubNetworkType());
        if(Apn.isMobileNetwork(true)) {
            connection.setRequestProperty("Queen", QueenConfig.getInfoProvider().isQueenUser()?"1":"0");
        }

    }

    /**
     * Keys and values are cast to String, so a map holding other types throws ClassCastException
     * here. A null or empty map adds nothing.
     */
    private void addRequestProperties(HttpURLConnection connection, MttRequestBase request) {
        Map requestProperty = request.getRequestProperty();
        if(requestProperty != null && requestProperty.size() >= 1) {
            for(Map.Entry entry : (Set<Map.Entry>) requestProperty.entrySet()) {
                connection.setRequestProperty((String)entry.getKey(), (String)entry.getValue());
            }
        }

    }

    public MttResponse getResponse() {
        return this.mMttResponse;
    }

    /**
     * A null connection leaves the response untouched. getResponseCode here is the point at which
     * the request is sent if it has not been sent already.
     */
    protected void parseResponseHeaders(HttpURLConnection connection, MttResponse response) throws Exception {
        if(connection != null) {
            response.setFlow(connection.getHeaderFields());
            response.setStatusCode(connection.getResponseCode());
            String retryAfterHeader = connection.getHeaderField("Retry-After");
            // Retry-After is used only when it is 1 to 18 digits after trimming, which keeps
            // Long.valueOf within range. "120" gives 120, while an HTTP-date form or an empty
            // value gives 0.
            Long retryAfter = retryAfterHeader != null && retryAfterHeader.trim().matches("\\d{1,18}") ? Long.valueOf(retryAfterHeader.trim()) : null;
            response.setRetryAfter(retryAfter != null?retryAfter.longValue():0L);
            response.setLocation(connection.getHeaderField("Location"));
            response.setServer(connection.getHeaderField("Server"));
            if(connection.getHeaderField("Set-Cookie") != null || connection.getHeaderField("Set-Cookie2") != null) {
                response.setCookies(connection.getHeaderFields());
            }

            long contentLength = 0L;

            // A missing or non-numeric Content-Length makes parseLong throw, and the length stays
            // 0. A chunked response without the header therefore reports 0.
            try {
                contentLength = Long.parseLong(connection.getHeaderField("Content-Length"));
            } catch (Exception e) {
            }

            response.setContentLength(contentLength);
            response.setContentEncoding(connection.getHeaderField("Content-Encoding"));
            response.setCharset(connection.getHeaderField("Charset"));
            response.setTransferEncoding(connection.getHeaderField("Transfer-Encoding"));
            response.setLastModify(connection.getHeaderField("Last-Modified"));
            response.setByteRanges(connection.getHeaderField("Byte-Ranges"));
            response.setCacheControl(connection.getHeaderField("Cache-Control"));
            response.setConnection(connection.getHeaderField("Connection"));
            response.setContentRange(connection.getHeaderField("Content-Range"));
            response.setContentDisposition(connection.getHeaderField("Content-Disposition"));
            response.setETag(connection.getHeaderField("ETag"));
            response.setQSZip(connection.getHeaderField("QQ-S-ZIP"));
            response.setQEncrypt(connection.getHeaderField("QQ-S-Encrypt"));
            response.setQToken(connection.getHeaderField("tk"));
            response.setTokenExpireSpan(connection.getHeaderField("maxage"));
            response.setWupEnvironment(connection.getHeaderField("env"));
            response.setContentType(this.parseContentType(connection.getHeaderField("Content-Type"), connection.getURL().toString()));
            response.setRspHeaderMap(connection.getHeaderFields());
        }

    }

    /**
     * Replaces the process-wide default SSLSocketFactory for OkHttpsURLConnection. Request type
     * 104 gets a miTM trust manager; for other types the trust managers are null, so
     * SSLContext.init falls back to the platform default.
     */
    protected static void trustAllHttpsCertificates(MttRequestBase request) throws Exception {
        TrustManager[] trustManagers = null;
        if(request.getRequestType() == 104) {
            trustManagers = new TrustManager[]{new OkHttpRequester.miTM()};
        }

        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, trustManagers, null);
        OkHttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
    }

    /**
     * Each release is wrapped in its own catch of Throwable, so a failure in one does not stop the
     * rest. A second call finds the fields already null, records a flow of 0 and notifies the
     * observer again.
     */
    public void close() {
        // Flow counters are read before the streams are released
        int inputFlow = this.mInputStream != null?this.mInputStream.getFlow():0;
        int outputFlow = this.postOutputStream != null?this.postOutputStream.getFlow():0;

        if(this.mInputStream != null) {
            try {
                this.mInputStream.close();
            } catch (Throwable thr) {
                thr.printStackTrace();
            }

            this.mInputStream = null;
        }

        if(this.mErrorStream != null) {
            try {
                this.mErrorStream.close();
            } catch (Throwable thr) {
                thr.printStackTrace();
            }

            this.mErrorStream = null;
        }

        if(this.postOutputStream != null) {
            try {
                this.postOutputStream.close();
            } catch (Throwable thr) {
                thr.printStackTrace();
            }

            this.postOutputStream = null;
        }

        // For a request with getMethod() 1 and post data, the post data is cancelled whenever
        // close runs, including after a successful send.
        if(this.mMttRequest != null && this.mMttRequest.getMethod() == 1 && this.mMttRequest.getPostData() != null) {
            this.mMttRequest.getPostData().cancel();
        }

        if(this.mHttpConnection != null) {
            try {
                this.mHttpConnection.disconnect();
            } catch (Throwable thr) {
                thr.printStackTrace();
            }

            this.mHttpConnection = null;
        }

        if(this.mMttRequest != null) {
            // The down flow is the sum of bytes read and bytes uploaded. For example, 2048 read
            // and 512 sent gives 2560.
            this.mMttRequest.setDownFlow(inputFlow + outputFlow);
            RequesterFactory.IRequestObsever requestObsever = RequesterFactory.getRequestObsever();
            if(requestObsever != null) {
                requestObsever.onRequestComplete(this.mMttRequest);
            }
        }

    }

    public void abort() {
        // The flag is set before closing, so a later execute call skips performRequest.
        this.mIsCanceled = true;
        this.close();
    }

    /**
     * Strategy 0 uses a generic "TLS" context. Strategy 1 asks the AndroidOpenSSL provider for
     * TLSv1.2 from API 16 and TLSv1 below it; Build.VERSION.SDK is a string and is parsed for this
     * check. Any other strategy leaves the default socket factory as it was.
     */
    protected void configHttpsDefaultSetting(MttRequestBase request) throws Exception {
        SSLContext sslContext = null;
        if(request.getHttpsVerStrategy() == 0) {
            sslContext = SSLContext.getInstance("TLS");
        } else if(request.getHttpsVerStrategy() == 1) {
            if(Integer.parseInt(Build.VERSION.SDK) >= 16) {
                sslContext = SSLContext.getInstance("TLSv1.2", "AndroidOpenSSL");
            } else {
                sslContext = SSLContext.getInstance("TLSv1", "AndroidOpenSSL");
            }
        }

        int trustCertificatesType;
        if(sslContext != null) {
            trustCertificatesType = request.getTrustCertificatesType();
            TrustManager[] trustManagers = null;
            // miTM is used for trust type 1, or for trust type 0 when the request type is 104.
            // Every other combination passes null, which selects the platform default trust
            // managers.
            if(trustCertificatesType == 0 && request.getRequestType() == 104) {
                trustManagers = new TrustManager[]{new OkHttpRequester.miTM()};
            } else if(trustCertificatesType == 1) {
                trustManagers = new TrustManager[]{new OkHttpRequester.miTM()};
            }

            sslContext.init(null, trustManagers, null);
            // When SSLv3 is disabled, the context's factory is wrapped in NoSSLv3Factory before it
            // is installed as the default.
            SSLSocketFactory socketFactory = request.getIsDisableSSLV3()?new NoSSLv3Factory(sslContext.getSocketFactory()):sslContext.getSocketFactory();
            OkHttpsURLConnection.setDefaultSSLSocketFactory(socketFactory);
        }

    }

    /**
     * Before passing the flow on, copies the queen flag from the OkHttp Request behind a
     * QBHttpURLConnection onto the MttRequest. Other connection types go straight to the
     * superclass.
     */
    public void onFlow(int flowType, int flowValue) {
        HttpURLConnection connection = this.mHttpConnection;
        if(connection instanceof QBHttpURLConnection) {
            Request request = ((QBHttpURLConnection)connection).getRequest();
            if(request != null && this.mMttRequest != null) {
                this.mMttRequest.setIsQueenFlow(request.isQueenFlow());
            }
        }

        super.onFlow(flowType, flowValue);
    }

    /**
     * Delegates every trust check to the first X509TrustManager from the default
     * TrustManagerFactory. That factory is initialised with a null KeyStore, which selects the
     * platform's default trust store. If no such manager can be loaded, every check throws
     * CertificateException and the accepted issuer list is empty.
     */
    public static class miTM implements TrustManager, X509TrustManager {
        private final X509TrustManager mDefaultTrustManager;

        public miTM() {
            this.mDefaultTrustManager = loadDefaultTrustManager();
        }

        private static X509TrustManager loadDefaultTrustManager() {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                for(TrustManager trustManager : factory.getTrustManagers()) {
                    if(trustManager instanceof X509TrustManager) {
                        return (X509TrustManager)trustManager;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        public X509Certificate[] getAcceptedIssuers() {
            return this.mDefaultTrustManager != null?this.mDefaultTrustManager.getAcceptedIssuers():new X509Certificate[0];
        }

        /**
         * The auth type is the first certificate's key algorithm, for example "EC" for an EC key,
         * and "RSA" when the array is null or empty. Any exception from the check yields false
         * instead of being thrown.
         */
        public boolean isServerTrusted(X509Certificate[] certificates) {
            try {
                this.checkServerTrusted(certificates, certificates != null && certificates.length > 0?certificates[0].getPublicKey().getAlgorithm():"RSA");
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        public boolean isClientTrusted(X509Certificate[] certificates) {
            try {
                this.checkClientTrusted(certificates, certificates != null && certificates.length > 0?certificates[0].getPublicKey().getAlgorithm():"RSA");
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        public void checkServerTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
            if(this.mDefaultTrustManager == null) {
                throw new CertificateException("No default trust manager available");
            }

            this.mDefaultTrustManager.checkServerTrusted(certificates, authType);
        }

        public void checkClientTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
            if(this.mDefaultTrustManager == null) {
                throw new CertificateException("No default trust manager available");
            }

            this.mDefaultTrustManager.checkClientTrusted(certificates, authType);
        }
    }
}
