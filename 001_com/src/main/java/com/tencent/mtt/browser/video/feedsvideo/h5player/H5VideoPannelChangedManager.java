/*
 * Single shared panel listener that H5FeedsVideoPlayer registers with the video service on each
 * onPlayed; panel show and hide events are forwarded to the held VideoPlayerWrapper when one is
 * set, and always logged.
 */
package com.tencent.mtt.browser.video.feedsvideo.h5player;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.browser.video.facade.VideoPannelListener;
import com.tencent.mtt.browser.video.facade.VideoPlayerWrapper;

public class H5VideoPannelChangedManager implements VideoPannelListener {

	private VideoPlayerWrapper player;
	static H5VideoPannelChangedManager instance = null;

	private H5VideoPannelChangedManager() {

	}

	/**
	 * Synchronized so concurrent first calls still create only one instance.
	 */
	public static synchronized H5VideoPannelChangedManager getInstance() {
		if (instance == null) {
			instance = new H5VideoPannelChangedManager();
		}
		return instance;
	}

	@Override
	public void onPannelShow() {
		if (player != null) {
			player.onPannelShow();
		}
		
		LogUtils.d("feedsdev", "H5VideoPannelChangedManager onPannelShow");
	}

	@Override
	public void onPannelHide() {
		if (player != null) {
			player.onPannelHide();
		}
		LogUtils.d("feedsdev", "H5VideoPannelChangedManager onPannelShow");
	}

}
