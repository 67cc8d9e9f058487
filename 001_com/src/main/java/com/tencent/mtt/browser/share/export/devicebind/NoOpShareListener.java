/*
 * A ShareListenerBase whose start reports the share-start text through onStart and returns false.
 * Its progress, state, error, object and failure callbacks all do nothing, so those events are
 * dropped.
 */
package com.tencent.mtt.browser.share.export.devicebind;

import com.tencent.mtt.browser.share.export.lan.ShareListenerBase;
import com.tencent.mtt.browser.share.export.lan.ShareMessageSink;
import com.tencent.mtt.browser.share.export.lan.TransferInfo;
import com.tencent.xiafan.R;

public class NoOpShareListener extends ShareListenerBase {

	public NoOpShareListener(ShareMessageSink inSink) {
		super(inSink);
	}


	@Override
	public boolean start() {
		super.onStart(R.string.shareStartText);
		return false;
	}

	@Override
	public void onProgress(int inProgress, TransferInfo.TransferMessage inMsg, int inShared, int inSize) {

	}

	@Override
	public void onStateChanged(int inMode, TransferInfo.TransferMessage inMsg) {

	}

	@Override
	public void onError(int inMode, int inErrorCode, TransferInfo.TransferMessage inMsg) {

	}

	@Override
	public void handleObject(Object inObj) {

	}

	@Override
	public void onFailed(int inErrorCode) {

	}

}
