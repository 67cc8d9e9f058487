/*
 * An HTTP request handler that also gets callbacks when a client connects, after each handled
 * request, and when a connection fails.
 */
package com.tencent.mtt.browser.share.export.lan;

import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

public interface ConnectionListener extends HttpRequestHandler{
	/**
	 * 有新的客户端连接
	 */
	void onClientConnected(String host);
	/**
	 * 收到处理过的请求
	 */
	void onRequestHandled(HttpContext context);
	/**
	 * 连接出现异常
	 */
	void onConnectionError(HttpContext context);
}
