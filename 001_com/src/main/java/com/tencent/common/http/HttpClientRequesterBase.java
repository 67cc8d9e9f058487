package com.tencent.common.http;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A requester over Apache HttpClient (QBHttpClient), for callers that ask for requester type 1. */
public class HttpClientRequesterBase extends Requester {
    private QBHttpClient mClient;
    private HttpRequestBase mRequest;

    @Override
    public MttResponse execute(MttRequestBase request) throws Exception {
        if (request == null) {
            return null;
        }
        mMttRequest = request;
        request.mNetworkStatus = 1;
        setApn(Apn.getApnTypeS());
        BasicHttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, request.connectTimeout > 0 ? request.connectTimeout
                : mConnectTimeout > 0 ? mConnectTimeout : getConnectTimeoutByApnType());
        HttpConnectionParams.setSoTimeout(params, request.readTimeout > 0 ? request.readTimeout
                : mReadTimeout > 0 ? mReadTimeout : getReadTimeoutByApnType());
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        mClient = new QBHttpClient(new ThreadSafeClientConnManager(params, registry), params);

        URI uri = new URI(request.getExecuteUrl());
        if (request.getMethod() == MttRequestBase.REQUEST_METHOD_POST) {
            HttpPost post = new HttpPost(uri);
            if (request.getPostData() != null && request.getPostData().hasValidData()) {
                post.setEntity(new ByteArrayEntity(request.getPostData().toByteArray()));
            }
            mRequest = post;
        } else if (request.getMethod() == MttRequestBase.REQUEST_METHOD_HEAD) {
            mRequest = new HttpHead(uri);
        } else {
            mRequest = new HttpGet(uri);
        }
        if (request.getUserAgent() != null) {
            request.addHeader("User-Agent", request.getUserAgent());
        }
        request.addHeaders(mIsRemoveHeader, mCookieEnable, Q_DEBUG);
        for (Map.Entry<String, String> en : request.getHeaders().entrySet()) {
            mRequest.setHeader(en.getKey(), en.getValue());
        }
        request.mNetworkStatus = 2;
        if (!mIsCanceled) {
            HttpResponse rsp = mClient.executeQuest(new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme()), mRequest);
            request.mNetworkStatus = 3;
            mMttResponse = toResponse(rsp);
        }
        request.mNetworkStatus = 4;
        return mMttResponse;
    }

    private MttResponse toResponse(HttpResponse rsp) throws Exception {
        MttResponse response = new MttResponse();
        HashMap<String, List<String>> headers = new HashMap<String, List<String>>();
        for (Header h : rsp.getAllHeaders()) {
            List<String> values = headers.get(h.getName());
            if (values == null) {
                values = new ArrayList<String>();
                headers.put(h.getName(), values);
            }
            values.add(h.getValue());
        }
        response.setStatusCode(rsp.getStatusLine().getStatusCode());
        response.setFlow(headers);
        response.setRspHeaderMap(headers);
        response.setCookies(headers);
        response.setLocation(value(rsp, "Location"));
        response.setContentRange(value(rsp, "Content-Range"));
        response.setContentDisposition(value(rsp, "Content-Disposition"));
        response.setByteRanges(value(rsp, "Accept-Ranges"));
        response.setContentEncoding(value(rsp, "Content-Encoding"));
        HttpEntity entity = rsp.getEntity();
        if (entity != null) {
            response.setContentLength(entity.getContentLength());
            response.setContentType(parseContentType(entity.getContentType() == null ? null : entity.getContentType().getValue(),
                    mMttRequest.getUrl()));
            mInputStream = new MttInputStream(entity.getContent(), true);
            mInputStream.setFlowListener(this);
            mInputStream.setExceptionHandler(mExceptionHandler);
            response.setInputStream(mInputStream);
        }
        return response;
    }

    private static String value(HttpResponse rsp, String name) {
        Header h = rsp.getFirstHeader(name);
        return h == null ? null : h.getValue();
    }

    @Override
    public void close() {
        int flow = mInputStream != null ? mInputStream.getFlow() : 0;
        if (mInputStream != null) {
            try {
                mInputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mInputStream = null;
        }
        if (mClient != null) {
            mClient.getConnectionManager().shutdown();
            mClient = null;
        }
        if (mMttRequest != null) {
            mMttRequest.setDownFlow(flow);
            RequesterFactory.IRequestObsever observer = RequesterFactory.getRequestObsever();
            if (observer != null) {
                observer.onRequestComplete(mMttRequest);
            }
        }
    }

    @Override
    public void abort() {
        mIsCanceled = true;
        if (mRequest != null) {
            mRequest.abort();
        }
        close();
    }
}
