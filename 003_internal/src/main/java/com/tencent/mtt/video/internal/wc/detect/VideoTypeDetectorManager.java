/*
 * Keeps at most one VideoTypeDetector per URL, shares it among every owner asking for that URL,
 * and acts as the listener for all detectors. A detector counts as stopped once the map no longer
 * points its URL at it. Completion, errors and destruction all remove the entry, and the detector
 * checks this before processing further data. On completion, an unknown result that is not a live
 * stream drops download and preload owners, and any remaining owners get a cache task built from
 * the detector. mLockObj guards the map and the owner lists; nested locking works because Java
 * monitors are reentrant.
 */
package com.tencent.mtt.video.internal.wc.detect;

import android.os.Bundle;

import com.tencent.mtt.video.browser.export.wc.IWonderCacheTaskOwner;
import com.tencent.mtt.video.internal.engine.VideoManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class VideoTypeDetectorManager implements IVideoDetectorListener {
	private static VideoTypeDetectorManager sInstance;
	/**
	 * 以url为键的进行中的检测任务
	 * */
	private HashMap<String, VideoTypeDetector> mVideoTypeDetectors = new HashMap<String, VideoTypeDetector>();
	
	private Object mLockObj = new Object();
	
	public synchronized static VideoTypeDetectorManager getInstance() {
		if (sInstance == null) {
			sInstance = new VideoTypeDetectorManager();
		}
		return sInstance;
	}

	public VideoTypeDetector startDetectVideoType(String url,
			IVideoTypeDetectTaskOwner appSigData, Map<String, String> header,
			String fileName, String filePath) {
		synchronized (mLockObj) {
			// A later caller for the same URL only joins the running detector; its header, file
			// name and file path are ignored.
			VideoTypeDetector videoTypeDetector = mVideoTypeDetectors.get(url);
			if (videoTypeDetector != null) {
				videoTypeDetector.addVideoTypeDetectorListener(appSigData);
			} else {
				videoTypeDetector = new VideoTypeDetector(url, header, this,
						fileName, filePath);
				// The owner is added before start(), so callbacks from the new download already
				// reach it.
				videoTypeDetector.addVideoTypeDetectorListener(appSigData);
				mVideoTypeDetectors.put(url, videoTypeDetector);
				videoTypeDetector.start();
			}
			return videoTypeDetector;
		}
	}

	// 只有没有owner的时候才会退出
	public void reqDestroyVideoTypeDetector(VideoTypeDetector videoTypeDetector,
			IVideoTypeDetectTaskOwner appSigData) {
		if (videoTypeDetector != null) {
			synchronized (mLockObj) {
				// Being stopped means the detector is no longer mapped to its URL, so a detector that has
				// finished or failed is not torn down a second time.
				if (isVideoTypeDetectorStoped(videoTypeDetector) ) { // task已经成功创建,或者已经失败了
					return;
				}
				// 主动请求销毁没有owner的videoDetector,
				if (videoTypeDetector.reqStopDetect(appSigData)) {
					destroyVideoTypeDetector(videoTypeDetector, true);
				}
			}
		}
	}

	/**
	 * Passing false for isStopDownloader removes the detector from the map but leaves its
	 * downloader running, as onVideoDetectCompleted does before handing the detector to
	 * createCacheTask.
	 */
	void destroyVideoTypeDetector(VideoTypeDetector videoTypeDetector, boolean isStopDownloader) {
		synchronized (mLockObj) {
			if (isVideoTypeDetectorStoped(videoTypeDetector) ) { // task已经成功创建,或者已经失败了
				return;
			}
			mVideoTypeDetectors.remove(videoTypeDetector.getUrl());
			if (isStopDownloader) {
				videoTypeDetector.stopDownloader();
			}
		}
	}

	public ArrayList<IWonderCacheTaskOwner> getTaskOwners(VideoTypeDetector videoTypeDetector) {
		if (videoTypeDetector == null) {
			return null;
		}
		synchronized (mLockObj) {
			return videoTypeDetector.getTaskOwners();
		}
	}
	
	private void notifyUnknownTypeDownload(
			ArrayList<IVideoTypeDetectTaskOwner> mTaskOwners) {
		// Removing through the iterator lets the owner list shrink while it is being walked.
		Iterator<IVideoTypeDetectTaskOwner> iterator = mTaskOwners.iterator();
		while (iterator.hasNext()) {
			IVideoTypeDetectTaskOwner appSigData = iterator.next();
			if (appSigData.getOwnType() == IVideoTypeDetectTaskOwner.TYPE_DOWNLOAD
					|| appSigData.getOwnType() == IVideoTypeDetectTaskOwner.TYPE_PRELOAD) {
				appSigData
						.onDetectTypeError(-21056,
								null);
				iterator.remove();
			}
		}
	}
	
	/**
	 * True when no WDP owner is present, including when the list is empty.
	 */
	private boolean isPreloadOrDownloadReq(
			ArrayList<IVideoTypeDetectTaskOwner> mTaskOwners) {
		for (IVideoTypeDetectTaskOwner appSigData : mTaskOwners) {
			if (appSigData.getOwnType() == IVideoTypeDetectTaskOwner.TYPE_WDP) {
				return false;
			}
		}
		return true;
	}
	
	@Override
	public void onVideoDetectCompleted(VideoTypeDetector videoTypeDetector) {
		// A live FLV stream keeps type -1 but is not treated as unknown. Example: with DOWNLOAD
		// and WDP owners and an unknown result, the DOWNLOAD owner gets -21056 and is removed, and
		// the WDP owner continues to a cache task.
		boolean unknownAndNotFlvLiving = videoTypeDetector.getVideoType() == -1 && !videoTypeDetector.isFlvLiving();
		if (unknownAndNotFlvLiving) {
			synchronized (mLockObj) {
				ArrayList<IVideoTypeDetectTaskOwner> mTaskOwners = videoTypeDetector.getVideoDetectOwners();
				notifyUnknownTypeDownload(mTaskOwners);
				if (mTaskOwners.isEmpty()) {
					// 没有后续任务了, 且不需要再做尝试
					destroyVideoTypeDetector(videoTypeDetector, true);
					return;
				}
			}
		}
		// 剩余的owner继续创建缓存任务
		destroyVideoTypeDetector(videoTypeDetector, false);
		VideoManager.getInstance().getWonderCacheManager().createCacheTask(videoTypeDetector);
	}
	
	boolean isVideoTypeDetectorStoped(VideoTypeDetector videoTypeDetector) {
		synchronized (mLockObj) {
			// The comparison is by identity, so a newer detector registered under the same URL
			// also marks this one as stopped.
			return mVideoTypeDetectors.get(videoTypeDetector.getUrl()) != videoTypeDetector;
		}
	}


	@Override
	public void onVideoDetectError(VideoTypeDetector videoTypeDetector,
			int error, String msg) {
		synchronized (mLockObj) {
			if (isVideoTypeDetectorStoped(videoTypeDetector)) {
				return ;
			}

			// The detector is removed and stopped before owners are notified, so later errors from
			// it are dropped; the owner list itself is not cleared.
			destroyVideoTypeDetector(videoTypeDetector, true);
			videoTypeDetector.notifyOnError(error, msg);
		}

	}

	@Override
	public void onCacheStatusInfo(VideoTypeDetector videoTypeDetector, int error, String msg, Bundle extra) {
		synchronized (mLockObj) {
			// Forwards every status from the detector, including retry and text-content codes, to
			// all current owners.
			ArrayList<IVideoTypeDetectTaskOwner> mTaskOwners = videoTypeDetector.getVideoDetectOwners();
			for (IVideoTypeDetectTaskOwner appSigData : mTaskOwners) {
				appSigData.onCacheStatusInfo(error, msg, extra);
			}
		}
	}
}
