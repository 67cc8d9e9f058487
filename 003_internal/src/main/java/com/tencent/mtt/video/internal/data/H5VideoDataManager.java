/*
 * Keeps one shared access point to a video database helper that stores watch history, favorites
 * ("chase" entries), dramas and their episodes, plus per-URL playback caches. Most methods forward
 * straight to the helper, while the write paths build visit, drama and episode records, often
 * inside a named helper transaction. After a change they tell the one registered observer, passing
 * whether the change counts as user-initiated. The instance is created lazily and builds its
 * helper from VideoManager's application context, so that context must be available before the
 * first getInstance call.
 */
package com.tencent.mtt.video.internal.data;

import android.database.Cursor;
import android.text.TextUtils;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.video.browser.export.data.H5VideoDramaInfo;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.data.H5VideoHistoryInfo;
import com.tencent.mtt.video.browser.export.data.H5VideoVisitInfo;
import com.tencent.mtt.video.browser.export.data.IVideoDataManager;
import com.tencent.mtt.video.browser.export.data.IVideoUpdateObserver;
import com.tencent.mtt.video.browser.export.db.IVideoDbHelper;
import com.tencent.mtt.video.browser.export.db.VideoDbUtils;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.common.utils.Md5Utils;
import com.tencent.mtt.video.internal.db.VideoDBHelper;
import com.tencent.mtt.video.internal.engine.VideoManager;

import java.util.ArrayList;

public class H5VideoDataManager implements IVideoDataManager
{
	protected final static String TAG = "H5VideoDataManager";

	VideoDBHelper mDBHelper = null;
	/**
	 * Only one observer slot: setVideoUpdateObserver replaces any earlier one,
	 * removeVideoUpdateObserver clears it, and while it is null notifications are dropped.
	 */
	private IVideoUpdateObserver mVideoUpdateObserver =null;
	
	private static H5VideoDataManager sInstance = null;

	/**
	 * Synchronized so that concurrent first callers still end up sharing a single instance and a
	 * single helper.
	 */
	public synchronized static H5VideoDataManager getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new H5VideoDataManager();
		}
		return sInstance;
	}
	
	private H5VideoDataManager()
	{
		mDBHelper = new VideoDBHelper(VideoManager.getInstance().getApplicationContext());
	}
	
	public boolean insertDramaInfo(H5VideoDramaInfo dramaInfo)
	{
		return mDBHelper.insertDramInfo(dramaInfo);
	}
	
	public Cursor getHistoryVideosByTime()
	{
		return mDBHelper.getHistoryVideosByTime();
	}
	
	public H5VideoHistoryInfo getHistoryByVideoId(String videoId)
	{
		return mDBHelper.getSpecificHistoryVideo(videoId);
	}
	
	public Cursor getFavoriteVideos()
	{
		return mDBHelper.getFavoriteVideoes();
	}
	
	public H5VideoEpisodeInfo getEpisodeInfo(String webUrl)
	{
		// A null or empty URL returns null without touching the database.
		return TextUtils.isEmpty(webUrl) ? null : mDBHelper.getEpisodeInfo(webUrl);
	}
	
	public H5VideoEpisodeInfo getEpisodeInfo(int taskId)
	{
		return mDBHelper.getEpisodeInfo(taskId);
	}
	
	public H5VideoEpisodeInfo getEpisodeInfoByDramaId(String dramaId)
	{
		return mDBHelper.getEpisodeInfoByDramaId(dramaId);
	}
	
	public int getNewestSubId(String webUrl)
	{
		return mDBHelper.getNewestSubId(webUrl);
	}
	
	public H5VideoEpisodeInfo getNewestEpisode(String videoId,int subId)
	{
		return mDBHelper.getNewestEpisodeInfo(videoId,subId);
	}

	/**
	 * Picks the sub id to look up from the stored history: the episode's current sub id, or when
	 * that is 0, the drama's max sub id for show type 2 and 1 otherwise. Without history it uses
	 * 1. Example: current 0, show type 2, max 12 gives the newest episode for sub id 12.
	 */
	@Override
	public H5VideoEpisodeInfo getCurrentEpisodeInfo(String videoId)
	{
		H5VideoHistoryInfo info = getHistoryByVideoId(videoId);
		int subid = 1;
		if(info != null)
		{
			subid = info.mCurrentEpisodeInfo.mCurrentSubId;
			if(subid == 0)
			{
				if(info.mDramaInfo.mListItemShowType == 2)
				{
					subid = info.mDramaInfo.mMaxSubId;
				}
				else
				{
					subid = 1;
				}
				
			}
		}
		return getNewestEpisode(videoId, subid);
	}
	
	public Cursor getEpisodes(String dramId, int fromPageNo, int toPageNo, boolean isSubidAsc)
	{
		// The trailing false selects the normal listing; getEpisodesForDonwload passes true to the
		// same helper query for the download listing.
		return mDBHelper.getEpisodes(dramId, fromPageNo, toPageNo, isSubidAsc, false);
	}
	
	public Cursor getEpisodesForDonwload(String dramId, int fromPageNo, int toPageNo, boolean isSubidAsc)
	{
		return mDBHelper.getEpisodes(dramId, fromPageNo, toPageNo, isSubidAsc, true);
	}
	
	public Cursor getEpisodesForDonwload(String dramId, int subId, boolean isSubidAsc)
	{
		return mDBHelper.getEpisodesForDonwload(dramId, subId, isSubidAsc);
	}
	
	public Cursor getEpisodes(String dramId, int subId, boolean isSubidAsc)
	{
		return mDBHelper.getEpisodes(dramId, subId, isSubidAsc, false);
	}
	

	
	public H5VideoEpisodeInfo getEpisodeInfo(String dramId,int subId)
	{
		return mDBHelper.getEpisodeInfo(dramId, subId);
	}
	
	
	/**
	 * Writes a drama row carrying the new current sub id and a visit row for the video. A visit
	 * time is stamped only when the host is not incognito and isPlayed is true. Because the
	 * results are OR-ed, either write succeeding triggers a user-initiated notification. History
	 * is shrunk only when this call stamped a positive visit time and a write succeeded.
	 */
	public void updateEpisodeToCurrentInternal(String videoId,String dramId,int subId,boolean isPlayed)
	{
		H5VideoVisitInfo videoInfo = new H5VideoVisitInfo();
		videoInfo.mVideoId = videoId;
		videoInfo.mCurrentDramaId = dramId;

		H5VideoDramaInfo dramaInfo = new H5VideoDramaInfo();
		dramaInfo.mDramaId = dramId;
		dramaInfo.mCurrentSubId = subId;

		boolean ret = insertDramaInfo(dramaInfo);
		if(!VideoManager.getInstance().getVideoHost().isIncognito())
		{
			if(isPlayed)
			{
				videoInfo.mVisitTime = System.currentTimeMillis();
			}
		}
		ret |= mDBHelper.insertVideoVisitInfo(videoInfo);
		
		if(ret)
		{
			notifyVideoDataChanged(true);
		}
		
		if(videoInfo.mVisitTime>0 && ret)
		{
			mDBHelper.shrinkHistory();
		}
	}
	
	/**
	 * Converts each visit record into an episode record (id, max sub id, drama id and name) and
	 * removes them with operation 1. A null or empty input gives an empty list, so nothing is
	 * written or notified. Each entry needs a non-null mCurrentDramaInfo.
	 */
	public void deleteChasedVideoBatch(ArrayList<H5VideoVisitInfo> deleteChasedList,boolean isRemoveByGesture)
	{
		ArrayList<H5VideoEpisodeInfo> list = new ArrayList<H5VideoEpisodeInfo>();
		if(deleteChasedList != null && deleteChasedList.size()>0)
		{
			for(H5VideoVisitInfo info:deleteChasedList)
			{
				H5VideoEpisodeInfo episodeInfo = new H5VideoEpisodeInfo();
				episodeInfo.mVideoId = info.mVideoId;
				episodeInfo.mMaxVideoSubId = info.mMaxVideoSubId;
				episodeInfo.mDramaId = info.mCurrentDramaId;
				episodeInfo.mDramaName = info.mCurrentDramaInfo.mDramaName;
				list.add(episodeInfo);
			}
		}
		chaseVideoBatch(list,1,0,0,isRemoveByGesture);
	}
	
	
	/**
	 * ret keeps only the result of the last non-null entry, so the single notification at the end
	 * follows that entry. Gesture removals are reported as not user-initiated.
	 */
	public boolean chaseVideoBatch(ArrayList<H5VideoEpisodeInfo> list,int operation,int scene,int videoType,boolean isRemoveByGesture)
	{
		boolean ret = false;
		if(list != null && !list.isEmpty())
		{
			for(H5VideoEpisodeInfo info : list)
			{
				if(info != null)
				{
					ret = chaseVideo(info,operation,scene,videoType);
				}
			}
			if(ret)
			{
				notifyVideoDataChanged(!isRemoveByGesture);
			}
		}
		return ret;
	}
	
	/**
	 * Operation -1 is resolved against the stored state before anything is written: a current
	 * favorite becomes 1 (remove), anything else 0 (add). Visit and drama rows are created when
	 * missing, and the method returns whatever chaseVideoLocal returns.
	 */
	public boolean chaseVideo(H5VideoEpisodeInfo info,int operation,int scene,int videoType)
	{
		String videoId = info.mVideoId;
		int subId = info.mMaxVideoSubId;
		// The drama source is derived from the drama id and becomes the suffix of a newly created
		// drama id.
		int dramaSrc = VideoDbUtils.getSrcFromDramaId(info.mDramaId);
		String videoName = info.mDramaName;
		H5VideoVisitInfo videoInfo = mDBHelper.getVideoVisitInfo(videoId);
		// -1 toggles the current favorite state
		if(operation == -1 )
		{
			if(videoInfo != null && videoInfo.isFavorite())
			{
				operation = 1;
			}
			else
			{
				operation = 0;
			}
		}
		boolean ret =createVideoInfoByIdAndSrcIfNeed(videoId, subId,dramaSrc,videoName,videoType,false);
		if(ret)
		{
			ret = (StringUtils.parseLong(videoId,-1)<0);
		}
		
		return chaseVideoLocal(videoId,operation);
	}
	
	/**
	 * Operation 0 marks the row favorite (2) with the current time, creating the row if none
	 * exists. Operation 1 marks it -2 and clears the time. Any other value writes nothing and
	 * returns false.
	 */
	public boolean chaseVideoLocal(String videoId, int operation)
	{
		boolean optSucess = false;
		switch(operation)
		{
		case 0:
			H5VideoVisitInfo videoInfo = mDBHelper.getVideoVisitInfo(videoId);
			if(videoInfo == null)
			{
				videoInfo = new H5VideoVisitInfo();
				videoInfo.mVideoId = videoId;
			}
			videoInfo.mFavorite = 2;
			videoInfo.mAddToFavoriteTime = System.currentTimeMillis();
			optSucess = mDBHelper.insertVideoVisitInfo(videoInfo);
			break;
		case 1:
			videoInfo = mDBHelper.getVideoVisitInfo(videoId);
			if(videoInfo != null)
			{
				videoInfo.mFavorite = -2;
				videoInfo.mAddToFavoriteTime = 0;
			}
			optSucess =  mDBHelper.insertVideoVisitInfo(videoInfo);
			break;
		}
		return optSucess;
	}
	
	
	/**
	 * For show type 2, a sub id of 0 is replaced by the current one and then mapped to the stored
	 * episode's set number, falling back to the max set number if still 0. For other types only 0
	 * is replaced: a current sub id of 90 gives 91 (multiple of 45), 44 gives 44, and 0 gives 1.
	 * Without a visit or drama record the input comes back unchanged.
	 */
	public int getReqSubId(long videoId,int subId)
	{
		H5VideoVisitInfo info = mDBHelper.getVideoVisitInfo(videoId+"");
		if(info != null && info.mCurrentDramaInfo != null)
		{
			if(info.mCurrentDramaInfo.mListItemShowType == 2)
			{
				if(subId == 0)
				{
					subId = info.mCurrentDramaInfo.mCurrentSubId;
				}
				H5VideoEpisodeInfo episodeInfo = mDBHelper.getEpisodeInfo(info.mCurrentDramaInfo.mDramaId, subId);
				if(episodeInfo != null)
				{
					subId = episodeInfo.mSetNum;
				}
				if(subId == 0)
				{
					subId = info.mCurrentDramaInfo.mMaxSetNum;
				}

			}
			else
			{
				if(subId == 0)
				{
					if(info.mCurrentDramaInfo.mCurrentSubId%45 == 0)
					{
						subId = info.mCurrentDramaInfo.mCurrentSubId+1;
					}
					else
					{
						subId = info.mCurrentDramaInfo.mCurrentSubId;
					}
				}
			}
		}
		return subId;
	}
	
	public void createEpisodeManually(H5VideoInfo videoInfo,String newPageUrl,boolean isDownloadLiveStream)
	{
		if(videoInfo != null)
		{
			String videoname = videoInfo.mWebTitle;
			String epUrl = null;
			String videoFromUrl = null;
			// Type selection: from-where 1 gives 5 when downloading a live stream and 2 otherwise,
			// 3 gives 2, and anything else gives 3 for a local file or 4 for other URLs.
			int type;
			if(videoInfo.mFromWhere == 1)
			{
				if(isDownloadLiveStream)
				{
					type = 5;
				}
				else
				{
					type = 2;
				}
			}
			else if(videoInfo.mFromWhere == 3)
			{
				type = 2;
			}
			else
			{
				if(FileUtils.isLocalFile(videoInfo.mVideoUrl))
				{
					type = 3;
				}
				else
				{
					type = 4;
				}
			}


			// direct and local videos are keyed by the video url, the rest by the page url
			if(type == 4
					|| type == 3 || type == 7 || type == 6)
			{
				videoFromUrl = videoInfo.mVideoUrl;
				epUrl = VideoDbUtils.createEpisodeId(videoInfo.mVideoUrl);
			}
			else
			{
				epUrl = VideoDbUtils.createEpisodeId(videoInfo.mWebUrl);
			}

			// The MD5 of the new page URL serves as both drama id and video id. Calling again with
			// the same page URL reloads that drama row and overwrites its fields with a fresh
			// one-episode drama.
			String dramaId = Md5Utils.getMD5(newPageUrl);
			try 
			{
				// The named endTransaction runs only if both inserts return normally; any
				// exception skips it and goes to endTransactionOnly.
				mDBHelper.beginTransaction("writeEpisodesToDb");
				
				H5VideoEpisodeInfo epInfo = new H5VideoEpisodeInfo();

				epInfo.mDramaId = dramaId;
				epInfo.mSubId = 1;
				epInfo.mSetNum = 1;
				epInfo.mWebUrl = newPageUrl;
				epInfo.mEpisodePageNo = 1;
				epInfo.mEpisodeId = epUrl;
				epInfo.mVideoUrl = videoFromUrl;

				mDBHelper.insertEpisodeInfo(epInfo);	

				H5VideoDramaInfo dramaInfo = mDBHelper.getDramaInfo(dramaId);
				if(dramaInfo == null)
				{
					dramaInfo = new H5VideoDramaInfo();;
				}
				dramaInfo.mDramaId = dramaId;
				dramaInfo.mDramaName = videoname;
				dramaInfo.mVisitTime = System.currentTimeMillis();
				dramaInfo.mVideoFrom = null;
				dramaInfo.mTotalCount = 1;
				dramaInfo.mMaxSubId = 1;
				dramaInfo.mCurrentSubId = 1;
				dramaInfo.mDramaType = type;
				dramaInfo.mVideoId = dramaId;

				mDBHelper.insertDramInfo(dramaInfo);
				
				LogUtils.d("GetVideoInfoRsp", "mSubId = "+epInfo.mSubId+",mWebUrl = "+epInfo.mWebUrl);
				LogUtils.d(TAG, "writeEpisodesToDb" + ",endTransaction ,threadId = " + Thread.currentThread().getId());
				mDBHelper.endTransaction("writeEpisodesToDb");
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				mDBHelper.endTransactionOnly();
			}
		}
	}
	
	/**
	 * A single deletion notifies as not user-initiated, while the batch delete and clear below
	 * notify as user-initiated.
	 */
	public void deleteHistory(String videoId)
	{
		mDBHelper.deleteHistory(videoId);
		notifyVideoDataChanged(false);
	}
	
	public void deleteHistory(ArrayList<String> videoIds)
	{
		mDBHelper.deleteHistory(videoIds);
		notifyVideoDataChanged(true);
	}
	
	public void clearHistroy()
	{
		mDBHelper.clearAllHistroy();
		notifyVideoDataChanged(true);
	}
	
	/**
	 * The notify flag lets batch updates suppress per-row notifications and send one at the end.
	 */
	public void updateEpisodeInfo(H5VideoEpisodeInfo info,boolean notify)
	{
		mDBHelper.updateEpisodeInfo(info);
		
		if(notify)
		{
			notifyVideoDataChanged(true);
		}
	}
	
	/**
	 * The observer is called synchronously on the caller's thread.
	 */
	public void notifyVideoDataChanged(boolean isFromUser)
	{
		if(mVideoUpdateObserver != null)
	    	mVideoUpdateObserver.onVideoUpdate(isFromUser);
	}
	/**
	 * The record carries only the id and cover URL. Nothing is written when either is null.
	 */
	public void updateVieoCoverUrl(String videoId,String cover)
	{
		if(videoId != null && cover != null)
		{
			H5VideoVisitInfo videoInfo = new H5VideoVisitInfo();
			videoInfo.mVideoId = videoId;
			videoInfo.mDramaCoverUrl = cover;
			mDBHelper.insertVideoVisitInfo(videoInfo);
		}
	}
	
	/**
	 * Creates fresh visit and drama rows when there is no visit row or its max sub id is 0, and
	 * otherwise leaves the data alone and returns false. It returns true only when both inserts
	 * complete inside the transaction without an exception.
	 */
	public boolean createVideoInfoByIdAndSrcIfNeed(String videoId,int subId,int iSrc,String videoName,int videoType,boolean isFromHistory)
	{
		boolean ret = false;
		H5VideoVisitInfo videoInfo = mDBHelper.getVideoVisitInfo(videoId);
		if(videoInfo == null || videoInfo.mMaxVideoSubId == 0)
		{
			videoInfo = new H5VideoVisitInfo();
			videoInfo.mVideoId = videoId;
			// Drama ids combine the video id and source, e.g. id "123" with source 5 gives
			// "123-5".
			videoInfo.mCurrentDramaId = videoId + "-" + iSrc;
			H5VideoDramaInfo dramaInfo = new H5VideoDramaInfo();
			dramaInfo.mVideoId = videoId;
			dramaInfo.mDramaName = videoName;
			dramaInfo.mDramaId = videoInfo.mCurrentDramaId;
			// Video type 3 uses show type 2 and records subId as the max set number only when it
			// is positive. Other types use show type 1 and store subId as the max sub id.
			if(videoType == 3)
			{
				if(subId > 0)
				{
		    		dramaInfo.mMaxSetNum = subId;
				}
				dramaInfo.mListItemShowType = 2;
			}
			else
			{
				dramaInfo.mListItemShowType = 1;
				dramaInfo.mMaxSubId = subId;
			}
			if(isFromHistory)
			{
				dramaInfo.mCurrentSubId = subId;
			}
			try {
				mDBHelper.beginTransaction("createVideoInfoByIdAndSrcIfNeed");

				// Rows created from history get a visit time of 1 and the given sub id as current.
				if(isFromHistory)
				{
					videoInfo.mVisitTime = 1;
				}

				mDBHelper.insertVideoVisitInfo(videoInfo);
				mDBHelper.insertDramInfo(dramaInfo);
				mDBHelper.endTransaction("createVideoInfoByIdAndSrcIfNeed");
				ret = true;
			} catch (Exception e) {
				mDBHelper.endTransactionOnly();
			}
		}
		return ret;
	}
	
	public H5VideoVisitInfo getVideoVisitInfo(String videoId)
	{
		return mDBHelper.getVideoVisitInfo(videoId);
	}

	@Override
	public void syncDownloadTaskStatus(ArrayList<Integer> list)
	{
		mDBHelper.syncDonwloadTaskStatus(list);
	}

	@Override
	public void syncDownloadTaskStatus(int oldTaskId, int newTaskId)
	{
		mDBHelper.syncDonwloadTaskId(oldTaskId, newTaskId);
	}
	/**
	 * All updates share one transaction and run without per-row notifications. A single
	 * user-initiated notification follows even if the transaction ended through the exception
	 * path. A null or empty list does nothing.
	 */
	@Override
	public void updateEpisodeInfo(ArrayList<H5VideoEpisodeInfo> list)
	{
		if(list != null && !list.isEmpty())
		{
			LogUtils.d(TAG, "updateEpisodeInfo list begin");
			try 
			{
				mDBHelper.beginTransaction("updateEpisodeInfo");
			
				for(H5VideoEpisodeInfo episodeInfo:list)
				{
					updateEpisodeInfo(episodeInfo,false);
				}
				mDBHelper.endTransaction("updateEpisodeInfo");
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				mDBHelper.endTransactionOnly();
			}
			LogUtils.d(TAG, "updateEpisodeInfo list end");
			
			notifyVideoDataChanged(true);
		}
	}
	
	public H5VideoDramaInfo getDramaInfo(String dramaId)
	{
		return mDBHelper.getDramaInfo(dramaId);
	}
	
	public H5VideoEpisodeInfo getFirstItemInfo(Cursor c)
	{
		return mDBHelper.getFirstItemInfo(c);
	}
	
	public H5VideoEpisodeInfo cursorToEpisodeInfo(Cursor c)
	{
		return mDBHelper.cursorToEpisodeInfo(c);
	}
	
	/**
	 * Callers writing through the returned helper bypass this class's observer notifications.
	 */
	public IVideoDbHelper getVideoDbHelper()
	{
		return mDBHelper;
	}
	
	@Override
	public int getPlayedTimeFromCache(String url) 
	{
		return mDBHelper.getPlayedTimeFromCache(url);
	}
	
	/**
	 * Loads played times from the database into the cache that the getters below read by URL.
	 */
	public void cachePlayedTimesFromDb()
	{
		mDBHelper.cachePlayedTimesFromDb();
	}
	
	public int getAudioIndexFromCache(String url)
	{
		return mDBHelper.getAudioIndexFromCache(url);
	}
	
	public int getSubTitleIndexFromCache(String url)
	{
		return mDBHelper.getSubTitleIndexFromCache(url);
	}

	@Override
	public void setPlayedInfoToCache(H5VideoEpisodeInfo episodeInfo, String url) {
		mDBHelper.setPlayedInfoToCache(episodeInfo, url);
	}

	@Override
	public boolean hasVideoHistory() {
		return mDBHelper.hasVideoHistory();
	}
	
	@Override
	public void setVideoUpdateObserver(IVideoUpdateObserver observer)
	{
		mVideoUpdateObserver = observer;
	}
	
	@Override
	public void removeVideoUpdateObserver()
	{
		mVideoUpdateObserver = null;
	}
}
