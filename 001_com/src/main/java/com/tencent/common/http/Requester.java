package com.tencent.common.http;

import java.net.HttpURLConnection;

/**
 * Runs MttRequestBase requests over HTTP and gives back MttResponse objects; counts the flow of
 * each request for the registered flow observer.
 */
public abstract class Requester implements IFlowListener {
    /** When set, every request carries a debug header. */
    public static boolean Q_DEBUG = false;

    /** Sees each connection before it is used. */
    public interface IConnectionInterceptor {
        void onIntercept(HttpURLConnection connection);
    }

    protected MttRequestBase mMttRequest;
    protected MttResponse mMttResponse;
    protected MttInputStream mInputStream;
    protected MttInputStream.IExceptionHandler mExceptionHandler;
    protected IConnectionInterceptor mInterceptor;
    protected IHttpCookieManager mCookieManager;
    protected boolean mDisableProxy = false;
    protected boolean mIsCanceled = false;
    protected boolean mCookieEnable = false;
    protected boolean mIsRemoveHeader = false;
    protected int mRetryTimes = 0;
    protected int mConnectTimeout = 0;
    protected int mReadTimeout = 0;
    protected int mApnType = Apn.APN_UNKNOWN;

    public abstract MttResponse execute(MttRequestBase request) throws Exception;

    public abstract void close();

    public abstract void abort();

    public MttResponse getResponse() {
        return mMttResponse;
    }

    public void setConnectTimeout(int timeout) {
        mConnectTimeout = timeout;
    }

    public void setReadTimeout(int timeout) {
        mReadTimeout = timeout;
    }

    public void setCookieEnable(boolean enable) {
        mCookieEnable = enable;
    }

    public void setDisableProxy(boolean disable) {
        mDisableProxy = disable;
    }

    public void setCookieManager(IHttpCookieManager manager) {
        mCookieManager = manager;
    }

    public void setIsRemoveHeader(boolean remove) {
        mIsRemoveHeader = remove;
    }

    public void setInterceptor(IConnectionInterceptor interceptor) {
        mInterceptor = interceptor;
    }

    public void setExceptionHandler(MttInputStream.IExceptionHandler handler) {
        mExceptionHandler = handler;
    }

    public void setRetryTimes(int times) {
        mRetryTimes = times;
    }

    protected void setApn(int apnTypeS) {
        mApnType = apnTypeS;
    }

    /** Slower networks get longer timeouts: 2G 30 s, 3G 20 s, otherwise 15 s. */
    protected int getConnectTimeoutByApnType() {
        return mApnType == Apn.APN_2G ? 30000 : mApnType == Apn.APN_3G ? 20000 : 15000;
    }

    protected int getReadTimeoutByApnType() {
        return mApnType == Apn.APN_2G ? 60000 : mApnType == Apn.APN_3G ? 40000 : 30000;
    }

    /** The Content-Type header, or a type guessed from the URL's extension when it has none. */
    protected ContentType parseContentType(String header, String url) {
        if (header != null) {
            return ContentType.parse(header);
        }
        String ext = url == null ? null : android.webkit.MimeTypeMap.getFileExtensionFromUrl(url);
        String mime = ext == null || ext.length() == 0 ? null : MttMimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return mime == null ? null : ContentType.parse(mime);
    }

    /** Counts the bytes on the request and tells the flow observer. */
    @Override
    public void onFlow(int flowType, int flowValue) {
        RequesterFactory.IFlowObsever observer = RequesterFactory.getFlowObsever();
        if (observer != null && mMttRequest != null) {
            observer.onRequestFlow(mMttRequest, flowValue, Apn.getApnInfo().getNetworkType());
        }
    }
}
