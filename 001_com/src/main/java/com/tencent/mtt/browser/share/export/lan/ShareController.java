package com.tencent.mtt.browser.share.export.lan;

/**
 * A LAN transfer: sends messages and files to the bound peers, stops sending or receiving, and
 * unbinds or rebinds a peer.
 */
public interface ShareController {
	void send(TransferInfo.TransferMessage message);
	void stopSend();
	void stopReceive();
	void unbind(boolean isSniffer);
	void rebind(ShareItem item);
	boolean isConnected();
}
