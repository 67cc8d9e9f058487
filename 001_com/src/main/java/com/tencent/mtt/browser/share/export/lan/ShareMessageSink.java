/*
 * Receives share traffic: Android messages, transfer items and plain or keyed objects, plus start,
 * stop and cancel notices, and reports a status.
 */
package com.tencent.mtt.browser.share.export.lan;

import com.tencent.mtt.browser.share.export.lan.TransferInfo.TransferMessage;

import android.os.Message;

public interface ShareMessageSink {
	void clear();
	void handleMessage(Message msg);
	void handleItem(TransferMessage item);
	void handleObject(Object object);
	void handleNamedObject(String key, Object object);
	void onStart(Object item);
	void onStop(Object item);
	void onCancel(Object item);
	int getStatus();
}
