/*
 * Callbacks HttpsTaskManager uses to report a task's reply, ordinary failure or SSL handshake
 * failure.
 */
package com.tencent.mtt.browser.openplatform.request;

public interface HttpsTaskListener
{
	
	public void onResponse(HttpsTask httpsTask, HttpsTaskResponse httpsTaskResponse);
	
	
	public void onRequestError(HttpsTask httpsTask);
	
	public void onSslError(HttpsTask httpsTask);
}
