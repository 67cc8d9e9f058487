/*
 * Extends Apache HttpClient's DefaultRequestDirector so that the CONNECT request it builds when
 * tunnelling through a proxy carries the Proxy-Authorization header of the request being executed.
 * QBHttpClient supplies that request through the constructor when it creates a director for each
 * execution.
 */
package com.tencent.common.http;

import org.apache.http.ConnectionReuseStrategy;
import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.client.AuthenticationHandler;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.UserTokenHandler;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.impl.client.DefaultRequestDirector;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpProcessor;
import org.apache.http.protocol.HttpRequestExecutor;

public class QBDefaultRequestDirector extends DefaultRequestDirector {
    HttpRequestBase proxyRequest;

    public QBDefaultRequestDirector(HttpRequestExecutor requestExecutor, ClientConnectionManager connectionManager, ConnectionReuseStrategy reuseStrategy, ConnectionKeepAliveStrategy keepAliveStrategy, HttpRoutePlanner routePlanner, HttpProcessor httpProcessor, HttpRequestRetryHandler retryHandler, RedirectHandler redirectHandler, AuthenticationHandler targetAuthHandler, AuthenticationHandler proxyAuthHandler, UserTokenHandler userTokenHandler, HttpParams params, HttpRequestBase proxyRequest) {
        super(requestExecutor, connectionManager, reuseStrategy, keepAliveStrategy, routePlanner, httpProcessor, retryHandler, redirectHandler, targetAuthHandler, proxyAuthHandler, userTokenHandler, params);
        this.proxyRequest = proxyRequest;
    }

    /**
     * The superclass builds the CONNECT request first. Only the first Proxy-Authorization header
     * of the stored request is copied, and setHeader replaces any value already present. With no
     * stored request, or no such header, the request is returned unchanged.
     */
    protected HttpRequest createConnectRequest(HttpRoute route, HttpContext context) {
        HttpRequest connectRequest = super.createConnectRequest(route, context);
        Header authorizationHeader = null;
        if(this.proxyRequest != null) {
            authorizationHeader = this.proxyRequest.getFirstHeader("Proxy-Authorization");
        }

        if(authorizationHeader != null) {
            connectRequest.setHeader("Proxy-Authorization", authorizationHeader.getValue());
        }

        return connectRequest;
    }
}
