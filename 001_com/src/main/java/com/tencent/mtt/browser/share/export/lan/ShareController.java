package com.tencent.mtt.browser.share.export.lan;

/**
 * Collects share items and messages; start, setEnabled and isRunning control it.
 */
public interface ShareController {
	void reset();
	void addItem(ShareItem item);
	void addMessage(TransferMessage item);
	void setEnabled(boolean enabled);
	void start();
	boolean isRunning();
}
