/*
 * Subclass of Apache's DefaultHttpClient that makes every execution use QBDefaultRequestDirector
 * and hands it the request passed to executeQuest. This lets the proxy credentials on that request
 * reach the CONNECT request used for tunnelling.
 */
package com.tencent.common.http;

import java.io.IOException;

import org.apache.http.ConnectionReuseStrategy;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.AuthenticationHandler;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.RequestDirector;
import org.apache.http.client.UserTokenHandler;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpProcessor;
import org.apache.http.protocol.HttpRequestExecutor;

public class QBHttpClient extends DefaultHttpClient {
    /**
     * Holds the request that executeQuest stored last and is read when the next director is
     * created. A plain execute call therefore passes whatever was stored before, or null.
     */
    HttpRequestBase currentRequest = null;

    public QBHttpClient(ThreadSafeClientConnManager connectionManager, BasicHttpParams params) {
        super(connectionManager, params);
    }

    public HttpResponse executeQuest(HttpHost host, HttpRequestBase request) throws IOException {
        // The request must be stored before execute, because execute calls
        // createClientRequestDirector during the call and the director takes the field's value at
        // that moment.
        this.currentRequest = request;
        return execute(host, request);
    }

    protected RequestDirector createClientRequestDirector(HttpRequestExecutor requestExecutor, ClientConnectionManager connectionManager, ConnectionReuseStrategy reuseStrategy, ConnectionKeepAliveStrategy keepAliveStrategy, HttpRoutePlanner routePlanner, HttpProcessor httpProcessor, HttpRequestRetryHandler retryHandler, RedirectHandler redirectHandler, AuthenticationHandler targetAuthHandler, AuthenticationHandler proxyAuthHandler, UserTokenHandler userTokenHandler, HttpParams params) {
        return new QBDefaultRequestDirector(requestExecutor, connectionManager, reuseStrategy, keepAliveStrategy, routePlanner, httpProcessor, retryHandler, redirectHandler, targetAuthHandler, proxyAuthHandler, userTokenHandler, params, this.currentRequest);
    }
}
