/*
 * Keeps one lazily created FrameLayout for ads and relays ad events. Subject 3 asks the registered
 * ITvkAdvContainer to show that layout, and subject 1 with a non-empty url forwards the bundle to
 * the host's "openAdvPlayer" function. onPrepared and onReset ask for it to be hidden, and reset
 * also removes its child views.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.tencent.mtt.video.internal.engine.VideoManager;

public class TVKAdvController {
	FrameLayout mTvkAdvContainer = null;
		public FrameLayout getTvkAdvViewContainer(Context context) {
		if (mTvkAdvContainer == null) {
			mTvkAdvContainer = new FrameLayout(context);
		}
		return mTvkAdvContainer;
	}

	private ITvkAdvContainer mAdvContainer;
	

	public void setAdvContainer(ITvkAdvContainer mAdvContainer) {
		this.mAdvContainer = mAdvContainer;

	}
	
	public void onTvkAdvEvent(int subject, Bundle args) {

		if(subject == 3){
			if (mAdvContainer != null) {
				// mTvkAdvContainer is still null here if getTvkAdvViewContainer has not been
				// called.
				mAdvContainer.reqShowTvkAdv(mTvkAdvContainer);
			} 
		} else if (subject == 1){
			String url = args.getString("url");
			if (!TextUtils.isEmpty(url)) {
				VideoManager.getInstance().getVideoHost().callHostFunction("openAdvPlayer", args);
			}
		}
	}

	public void onPrepared() {
		hideTvkAdv();

	}
	private  void hideTvkAdv() {
		if (mAdvContainer != null) {
			mAdvContainer.reqHideTvkAdv(mTvkAdvContainer);
		} 
	}
	public void onReset() {
		if (mTvkAdvContainer != null) {
			mTvkAdvContainer.removeAllViews();
		}
		hideTvkAdv();
	}
}
