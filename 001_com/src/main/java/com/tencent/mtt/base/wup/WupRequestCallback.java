/*
 * Callbacks a caller receives for a request's start, its packet or error result, and its end.
 */
package com.tencent.mtt.base.wup;

import com.taf.UniPacket;

public interface WupRequestCallback
{
	void onRequestStart();

	void onResponse(UniPacket unipack);

	void onError(Throwable exception, int result);
	
	void onRequestEnd();
}
