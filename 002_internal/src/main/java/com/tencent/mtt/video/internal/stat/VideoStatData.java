/*
 * Collects statistics for one video playback and sends them as a ReportVideoSrcInfo WUP request to
 * newLogProxy. Player callbacks fill the public fields and the three key/value log maps through
 * the stat* and put*Log methods. doRealTimeStat or preRealTimeStat then copies everything into an
 * stVideoSrcInfo and sends it. save and clearData reset the per-playback state for the next video.
 * Played time builds up over pairs of recordRealStartTime and recordRealPlayTime calls, with main
 * content and ads timed separately. Each log map is guarded by synchronizing on the map object
 * itself.
 */
package com.tencent.mtt.video.internal.stat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.common.http.Apn;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.export.IH5VideoPlayer;
import com.tencent.mtt.video.internal.engine.VideoAsyncExecutor;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.engine.VideoNetworkStatus;
import com.tencent.mtt.video.internal.media.IMediaPlayerInter;
import com.tencent.mtt.video.internal.stat.MTT.ReqNewVideoSrcReport;
import com.tencent.mtt.video.internal.stat.MTT.stVideoSrcInfo;
import com.tencent.mtt.video.internal.utils.CommonUtils;
import com.tencent.mtt.video.internal.utils.PackageUtils;
import com.tencent.tbs.common.baseinfo.QUAUtils;
import com.tencent.tbs.common.wup.WUPRequest;
import com.tencent.tbs.common.wup.WUPTaskProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class VideoStatData
{
	private String sTrackLog = "";
	
	public static final int ROTATE_ACTION_UNKNOWN   = 0;
	public static final int ROTATE_ACTION_NOTHING   = 1;
	public static final int ROTATE_ACTION_SETDEGREE = 2;
	public static final int ROTATE_ACTION_HASROTATE = 3;	
	
	/**
	 * Keys passed to IMediaPlayerInter.getData. statInfo queries only the bitrate,
	 * container-format and coding-format keys.
	 */
	public static final int DATA_TYPE_BITRATE   = 0;
	public static final int DATA_TYPE_CONTAINER_FORMAT = 1;
	public static final int DATA_TYPE_CODING_FORMAT = 2;
	public static final int DATA_TYPE_META_TITLE = 3;
	public static final int DATA_TYPE_FRAMERATE  = 4;
	public static final int DATA_TYPE_VIDEO_ROTATE = 5;
	
	public static final int DATA_TYPE_SUBTITLE = 6;
	
	public static final int DATA_TYPE_VIDEO_SAR = 7; 
	
	public static final int DATA_TYPE_DECODER_FRAMES = 8;
	public static final int DATA_TYPE_VIDEO_SEEKS = 9;
	public static final int DATA_TYPE_DECODER_NAME = 10;
	public static final int DATA_TYPE_CACHEFRAME_CNT = 11;
	public static final int DATA_TYPE_IS_FLV_LIVE_STREAM = 12;
	public static final int DATA_TYPE_ROTATE_ACTION = 13;
	
	public static final int DATA_TYPE_NOVIDEO_TIME = 21;
	public static final int DATA_TYPE_LAST_MINUTE_FPS = 22;
	public static final int DATA_TYPE_LAST_MINUTE_SPEED = 23;
	
	private Context mContext;
	private static String TAG = "VideoStatHelper";
	private boolean hasPrepared = false;
	
	/**
	 * doRealTimeStat and preRealTimeStat return without sending while this is false. clearData
	 * sets it back to false, so callers must set it again for each playback.
	 */
	public boolean					mIsActive				= false;
	/**
	 * Holds a SystemClock.elapsedRealtime value, or -1 when unset. resetPartialData sets it to 0,
	 * which statStartTime also treats as unset because it checks for <= 0.
	 */
	public long						mStartTime				= -1;
	/**
	 * Milliseconds from mStartTime to the first statConnectTime call, or -1 before that call.
	 */
	public long						mConnectTime 			= -1;
	public int 						mResolutionX 			= -1;
	public int 						mResolutionY 			= -1;
	public int 						mBitRate 				= -1;
	public String 					mSourcePageUrl			= "";
	
	public String 	mSourceUrl 		= "";
	public long 	mVideoId 		= -1;
	public long 	mPlayTime 		= -1;
	public long 	mTotalTime 		= -1;
	public String 	mContainerFormat= "";
	public String 	mCodingFormat 	= "";
	public byte 	mPlayerType		= -1;
	public int 		mErrorResult 	= 0;
	public long 	mPlayErrorTime 	= -1;
	public byte[] 	mTitle			= new byte[0];
	public String 	mErrorSrcJumpUrl= "";
	public long 	mDownloadSize 	= 0;
	public long 	mDownloadTime 	= 0;
	public String	mPlayIp			= "";
	public int		mHttpStatus		= 0;
	/**
	 * Starts at 3000000 and clearData restores that value. Any nonzero value sends doRealTimeStat
	 * down its asynchronous path, which adds a reachability probe.
	 */
	public int		mPlayerErrorCode= 3000000;
	public long		mDataFlowTime	= -1;
	public String  	mJavaLog		= "";
	
	public int 		mHasProxy 		= -1;
	public int 		mNetType 		= -1;		//	0:wifi 1:3g, 2:2g, 3:unknow 4:4G
	public String 	mIp 			= "";
	public int 		mFrom 			= -1;
	public int 		mSniff 			= 0;
	/**
	 * Set to the current elapsedRealtime each time doRealTimeStat runs and reported as lSaveTime.
	 */
	public long 	mSaveTime		= -1;
	/**
	 * Sum of the closed main-content play intervals, in milliseconds, added by
	 * recordRealPlayTime(false).
	 */
	public long		lPlayRealTime	= 0;
	
	/**
	 * Start of the open main-content interval, or 0 when none is open. A 0 here makes
	 * recordRealPlayTime add nothing.
	 */
	public long mRealStartTime		= 0;
	/**
	 * Set at the first main-content start after a reset and kept across later intervals. The
	 * reports measure lPlayTotalTime as elapsed time since this value.
	 */
	public long mRealTotalStartTime	= 0;
	
	/**
	 * mExtraLog and mTrakLog keep a list of values per key. mProfileLog keeps one value per key.
	 * Each map is read and written only while holding its own lock.
	 */
	public HashMap<String, ArrayList<String>> 	mExtraLog	= new HashMap<String, ArrayList<String>>();
	public HashMap<String, ArrayList<String>>  	mTrakLog = new HashMap<String, ArrayList<String>>();
	public HashMap<String, String> 		 	mProfileLog	= new HashMap<String, String>();
	
	/**
	 * The reports send lStattisticTime as the current elapsedRealtime minus this value.
	 */
	long mFirstPlayTime			= -1;
	/**
	 * Read here only for the debug logging in the report methods.
	 */
	int mPrevPartialId			= -1;
	public int mVideoIType 		= -1;
	public boolean mIsFeedsAutoplay = false;
	
	/**
	 * Bound to the main looper. The error path of doRealTimeStat uses it to build and send the
	 * request on the main thread after the reachability check on a worker.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper());
	
	/**
	 * Gates doRealTimeStat only; preRealTimeStat ignores it. recordRealStartTime turns it back on.
	 */
	private boolean mIsNeedReport = true;
	
	/**
	 * Ad timing mirrors the main-content timing: an interval start (0 when closed), a running
	 * total, and a status that setTvkPlayCompletion sets to 2.
	 */
	private long mTvkAdvStartPlayTime = 0;
	private long mTvkAdvPlayTotalTime = 0;
	private int mTvkAdvPlayStatus = 0;
	
	private String mAdvUserGroupId = "";
	
	public void recordRealStartTime(boolean isPlayingTvkAdv){
		// Opens a play interval. For an ad, only the ad start is set. For main content, the
		// interval start is set, and the total start is set only if none exists yet, so
		// lPlayTotalTime spans every interval since the last reset.
		if (isPlayingTvkAdv){
			mTvkAdvStartPlayTime = SystemClock.elapsedRealtime();
			LogUtils.d(TAG,"recordRealPlayTime,recordRealStartTime,mTvkAdvStartPlayTime = " + mTvkAdvStartPlayTime);
		}else{
			mRealStartTime = SystemClock.elapsedRealtime();
			if (mRealTotalStartTime <= 0){
				mRealTotalStartTime = SystemClock.elapsedRealtime();
			}
		}
		
		setNeedReport(true);
	}
	
	public void setTvkPlayCompletion(){
		// Completion counts only after some ad time has been added, so calling this before any
		// recordRealPlayTime(true) changes nothing.
		if (mTvkAdvPlayTotalTime > 0){
			mTvkAdvPlayStatus = 2;
		}
	}
	
	public void statAdvUserGroupId(String groupId){
		mAdvUserGroupId = groupId;
	}
	
	public void recordRealPlayTime(boolean isPlayingTvkAdv) {
		// Closes the open interval and adds its length to the matching total. For example, a start
		// of 10000 and a call at 13500 add 3500 and reset the start to 0. A second call with no
		// new start adds nothing.
		if (isPlayingTvkAdv){
			if (mTvkAdvStartPlayTime > 0){
				long advPlayDuration = SystemClock.elapsedRealtime() - mTvkAdvStartPlayTime;
				LogUtils.d(TAG,"recordRealPlayTime,mTvkAdvStartPlayTime = " + mTvkAdvStartPlayTime);
				LogUtils.d(TAG,"recordRealPlayTime,advPlayDuration = " + advPlayDuration);
				mTvkAdvStartPlayTime = 0;
				mTvkAdvPlayTotalTime += advPlayDuration;
			}
		}else{
			if (mRealStartTime > 0)
			{
				long playDuration = SystemClock.elapsedRealtime()
						- mRealStartTime;
				mRealStartTime = 0;

				lPlayRealTime += playDuration;
			}
		}
		LogUtils.d(TAG,"TvkAdvLog,mTvkAdvPlayTotalTime = " + mTvkAdvPlayTotalTime);
		LogUtils.d(TAG,"appendRealPlayTime,lPlayRealTime = " + lPlayRealTime);
	}
	
	public void setNeedReport(boolean needReport)
	{
		mIsNeedReport = needReport;
	}

	public VideoStatData(Context c)
	{
		mContext = c;
	}
	
	public void statStartTime(long timeNow)
	{
		// Only the first call records a start time until clearData or resetPartialData runs. The
		// clock value stored is elapsedRealtime, and the timeNow argument goes only into the
		// "startplaytime" java log.
		if (mStartTime <= 0)
		{
			mStartTime = SystemClock.elapsedRealtime();
			putJavaLog("startplaytime", "" + timeNow); 
			LogUtils.d(TAG, "mStartTime : " + mStartTime);
		}
	}
	
	public void statConnectTime()
	{			
		// Computed once. For example, mStartTime 5000 and a call at 5800 give 800. With no start
		// time recorded, the value is 0, and 0 still passes the <= 0 test, so a later call can
		// compute it again.
		if (mConnectTime <= 0)
		{
			if (mStartTime > 0)
			{
				mConnectTime = SystemClock.elapsedRealtime() - mStartTime;
			}
			
			if (mConnectTime <= 0)
				mConnectTime = 0;

			LogUtils.d(TAG, "important time VideoStatData:: mConnectTime : " + mConnectTime);
		}
	}
	
	public void statResolution(int x, int y)
	{
		LogUtils.d(TAG, "statResolution");
		mResolutionX = x;
		mResolutionY = y;
		LogUtils.d(TAG, "mResolutionX : " + mResolutionX);
		LogUtils.d(TAG, "mResolutionY : " + mResolutionY);
	}
	
	private String getCurProcessName()
	{
		return PackageUtils.getCurrentProcessName();
	}
	
	public void save()
	{
		LogUtils.d(TAG, "save");
		
		// Finishes by calling clearData, which resets this field and every other per-playback
		// field set here.
		if (mSourceUrl == null)
			mSourceUrl = "";
		
		mSaveTime = SystemClock.elapsedRealtime();
		
		mErrorSrcJumpUrl = getCurProcessName();	
		if (!TextUtils.isEmpty(mSourcePageUrl) && mSourcePageUrl.startsWith("qb://home"))
			mSourcePageUrl = mSourceUrl;
			
		LogUtils.d(TAG, "save finish");
		clearData();
	}
	
	public void clearData()
	{
		// Restores the initial values. mVideoIType, mIsFeedsAutoplay, mIsNeedReport,
		// mTvkAdvPlayStatus and mAdvUserGroupId are not touched and keep their values.
		mIsActive = false;
		hasPrepared = false;
		LogUtils.d(TAG, "clearData");
		mStartTime	= -1;
		mConnectTime = -1;
		mResolutionX = -1;
		mResolutionY = -1;
		mBitRate = -1;
		mSourcePageUrl = "";
		mVideoId 		= -1;
		mPlayTime 		= -1;
		mTotalTime 		= -1;
		mContainerFormat= "";
		mCodingFormat 	= "";
		mPlayerType		= -1;
		mErrorResult 	= 0;
		mTitle			= new byte[0];
		mHttpStatus		= 0;
		mDataFlowTime	= -1;
		mPlayerErrorCode = 3000000;
		mJavaLog		= "";
		
		mSourceUrl = "";
		mPlayErrorTime 	= -1;
		mErrorSrcJumpUrl= "";
		mHasProxy 		= -1;
		mNetType 		= -1;
		mIp 			= "";
		mFrom 			= -1;
		mSniff 			= 0;
		mDownloadSize 	= 0;
		mDownloadTime 	= 0;
		mPlayIp 		= "";
		mSaveTime		= -1;
		lPlayRealTime	= 0;
		mRealStartTime	= 0;
		sTrackLog = "";
		mRealTotalStartTime	= 0;
		
		// Each map is cleared under its own lock, the same lock the put and get methods take.
		synchronized (mExtraLog)
		{
			mExtraLog.clear();
		}	
		
		synchronized (mTrakLog)
		{
			mTrakLog.clear();
		}
		
		synchronized (mProfileLog)
		{
			mProfileLog.clear();
		}	
		mFirstPlayTime		= -1;
		mPrevPartialId		= -1;
		mTvkAdvStartPlayTime = 0;
		mTvkAdvPlayTotalTime = 0;
	}
	
	public void statOnPrepared(IH5VideoPlayer mediaControl, IMediaPlayerInter player, int vWidth, int vHeight, IMediaPlayer.DecodeType dt)
	{
		// hasPrepared makes this run once per playback. clearData clears the flag.
		if (!hasPrepared)
		{
			hasPrepared = true;
			statResolution(vWidth, vHeight);
			statInfo(player, dt);
		}
	}
	
	public void statInfo(IMediaPlayerInter player, IMediaPlayer.DecodeType dt)
	{
		// mPlayerType codes: a system player gives 3. A WONDER player with a known coding format
		// gives 1 by default. For video/avc it gives 5 when dt.h264IsMC() is true, otherwise 2 if
		// dt.isStageFright() is true, else 1. For video/hevc it gives 5 when dt.h265IsMC() is
		// true. Every other case, including a null player, stores 0.
		byte playertype = 0;
		
		if (player != null)
		{
			try
			{
				// A positive duration already recorded is kept. If getDuration throws, the
				// duration becomes 0.
				mTotalTime = mTotalTime > 0 ?  mTotalTime : player.getDuration();
			}
			catch (Exception e)
			{
				mTotalTime = 0;
				e.printStackTrace();
			}
			
			switch (player.getPlayerType())
			{
			case SYSTEM_PLAYER:
				playertype = 3;
				break;				
			case WONDER_PLAYER:
				if (mBitRate <=0)
				{
					try
					{					
						// A null or non-numeric result is swallowed, leaving mBitRate as it was.
						mBitRate = Integer.parseInt(player.getData(DATA_TYPE_BITRATE));
					}
					catch (Throwable e)
					{					
					}
				}
				
				// Each format is fetched only while still empty, so the first non-empty value
				// reported sticks for the playback.
				mContainerFormat = TextUtils.isEmpty(mContainerFormat) ? player.getData(DATA_TYPE_CONTAINER_FORMAT) : mContainerFormat;
				mCodingFormat = TextUtils.isEmpty(mCodingFormat) ? player.getData(DATA_TYPE_CODING_FORMAT) : mCodingFormat;
									
				if (!TextUtils.isEmpty(mCodingFormat))
				{
					playertype = 1;
					
					if (mCodingFormat.equals("video/avc"))
					{				
						if (dt.h264IsMC())
						{
							playertype = 5;
						}
						else
						{
							playertype = (byte)(dt.isStageFright() ? 2 : 1); 
						}						
					}
					else if(mCodingFormat.equals("video/hevc"))
					{
						if (dt.h265IsMC())
						{
							playertype = 5;
						}					
					}
				}
				break;
			}
		}
		
		mPlayerType = playertype;
	}
	
	public void statOnError(long progress, int errorCode, int httpStatusCode, String postUrl)
	{
		// Records the error code, the HTTP status and the playback position at the time of the
		// error.
		mPlayerErrorCode = errorCode;
    	mHttpStatus = httpStatusCode;
    	mPlayErrorTime = progress;
	}
	
	public void putJavaLog(String strKey, int iValue)
	{
		String strValue = String.valueOf(iValue);
		putJavaLog(strKey, strValue);
	}
	
	public boolean hasJavaLog(String strKey)
	{
		// Returns true only when the key maps to a list with at least one value. A null or empty
		// key always gives false.
		if (!TextUtils.isEmpty(strKey))
		{
			synchronized (mExtraLog)
			{
				ArrayList<String> arr = mExtraLog.get(strKey);
				if (arr != null && arr.size() > 0)
				{
					return true;
				}
			}
		}
		
		return false;
	}
	
	public void removeJavaLog(String strKey)
	{
		if (!TextUtils.isEmpty(strKey))
		{
			synchronized (mExtraLog)
			{
				mExtraLog.remove(strKey);
			}
		}
	}
	
	public void putJavaLog(String strKey, String strValue)
	{
		// Null or empty values are dropped. Repeated puts under one key append, so
		// putJavaLog("k","a") followed by putJavaLog("k","b") serialises as k=a-b.
		if (!TextUtils.isEmpty(strValue))
		{
			synchronized (mExtraLog)
			{
				putKeyToMap(mExtraLog, strKey, strValue);
			}
		}
	}
	
	public void putTrackLog(String strKey, String strValue)
	{
		if (!TextUtils.isEmpty(strValue))
		{
			synchronized (mTrakLog)
			{
				putKeyToMap(mTrakLog, strKey, strValue);
			}
		}
	}
	
	public void putProfileLog(String strKey, String strValue)
	{
		if (!TextUtils.isEmpty(strValue))
		{
			synchronized (mProfileLog)
			{
				putKeyToProfileMap(mProfileLog, strKey, strValue);
			}
		}
	}
	
	public void putKeyToMap(HashMap<String, ArrayList<String>> map, String strKey, String strValue)
	{
		// The caller must hold the map's lock. Values are appended in call order, and duplicates
		// are kept.
		ArrayList<String> arr = map.get(strKey);
		if (arr == null)
			arr = new ArrayList<String>();
		
		arr.add(strValue);
		
		map.put(strKey, arr);
	}
	
	public void putProfileLogAll(Map<String, String> map)
	{
		// Overwrites existing keys. Unlike putProfileLog, it does not filter out empty values.
		synchronized (mProfileLog)
		{
			mProfileLog.putAll(map);
		}
	}
	
	public void putKeyToProfileMap(HashMap<String, String> map, String strKey, String strValue)
	{
		String strArr = map.get(strKey);
		// Replaces any earlier value for the key.
		map.put(strKey, strValue);
	}
	
	public String getExtraLog()
	{
		String str = "";
		// The map is serialised while its lock is held, so the string is a consistent snapshot.
		synchronized (mExtraLog)
		{
			str = getStringFromMap(mExtraLog);
		}
		
		return str;
	}
	
	public String getTrakLog()
	{
		String str = "";
		synchronized (mTrakLog)
		{
			str = getStringFromMap(mTrakLog);
		}
		
		return str;
	}
	
	public String getProfileLog()
	{
		String str = "";
		synchronized (mProfileLog)
		{
			str = getStringFromProfileMap(mProfileLog);
		}
		
		return str;
	}
	
	String getStringFromMap(HashMap<String, ArrayList<String>> map)
	{
		// Produces key=v1-v2&key2=v3, with keys in HashMap iteration order and empty values
		// skipped. An empty map returns "".
		String str = "";
		
		if (map.isEmpty())
			return str;
		
		StringBuilder sb = new StringBuilder();
		try
		{
			Iterator it = map.entrySet().iterator(); 
			while (it.hasNext()) 
			{ 
				Map.Entry entry = (Map.Entry) it.next(); 
				String strKey = (String) entry.getKey(); 
				sb.append(strKey).append("=");
				
				ArrayList<String> valuArray = (ArrayList<String>) entry.getValue();
				if (valuArray != null && valuArray.size() > 0)
				{
					for (String strTemp : valuArray)
					{
						if (!TextUtils.isEmpty(strTemp))
							sb.append(strTemp).append("-");
					}
				}
				
				try 
				{
					// Removes the trailing '-' after the last value. If a key had no non-empty
					// values, this removes its '=' instead, so {"c":[]} yields just c.
					int index = sb.length()-1;
					if(index>=0)
					{
					sb.deleteCharAt(index);
					}
				} 
				catch (StringIndexOutOfBoundsException e)
				{
					VideoManager.getInstance().getVideoHost().reportCatchedException(Thread.currentThread(), CommonUtils.convertException(e, "getStringFromMap1"), null, null);
				}
								
				// The final '&' added in the loop is removed after it. Any exception is reported
				// to the video host, and whatever was built so far is returned.
				sb.append("&");
			}
		
			try 
			{
				int index = sb.length()-1;
				if(index>=0)
				{
				sb.deleteCharAt(index);
				}
			} 
			catch (StringIndexOutOfBoundsException e)
			{
				VideoManager.getInstance().getVideoHost().reportCatchedException(Thread.currentThread(), CommonUtils.convertException(e, "getStringFromMap2"), null, null);
			}
		}
		catch (Exception e)
		{
			VideoManager.getInstance().getVideoHost().reportCatchedException(Thread.currentThread(), CommonUtils.convertException(e, "getStringFromMap3"), null, null);
		}			
		
		str = sb.toString();
		
		return str;
	}
	
	String getStringFromProfileMap(HashMap<String, String> map)
	{
		// Produces key=value pairs joined by '&'. A null value is written as the text null.
		String str = "";
		
		if (map.isEmpty())
			return str;
		
		StringBuilder sb = new StringBuilder();
		
		try
		{
			Iterator it = map.entrySet().iterator(); 
			while (it.hasNext()) 
			{ 
				Map.Entry entry = (Map.Entry) it.next(); 
				String strKey = (String) entry.getKey(); 
				sb.append(strKey).append("=");
				
				String strValue = (String) entry.getValue();
				sb.append(strValue);
				sb.append("&");
			}
			
			sb.deleteCharAt(sb.length() - 1);
		}
		catch (Exception e)
		{
			// On failure, the exception message is appended to the partial string instead of being
			// thrown.
			sb.append(e.getMessage());
		}
		
		str = sb.toString();
		
		return str;
	}
	
	/**
	 * The title array is shared with the copy, not duplicated. The extra and track log maps are
	 * copied, so a later clearData on either object leaves the other's maps. The profile log, ad
	 * fields and the first-play time are not carried over.
	 */
	public VideoStatData copy()
	{
		VideoStatData statHelper = new VideoStatData(mContext);
		statHelper.mIsActive = mIsActive;
		statHelper.mStartTime = mStartTime;
		statHelper.mConnectTime = mConnectTime;
		statHelper.mResolutionX = mResolutionX;
		statHelper.mResolutionY = mResolutionY;
		statHelper.mBitRate = mBitRate;
		statHelper.mSourcePageUrl	= mSourcePageUrl;
		
    	statHelper.mVideoId = mVideoId;
		statHelper.mPlayTime = mPlayTime;
		statHelper.mTotalTime = mTotalTime;
		statHelper.mContainerFormat = mContainerFormat;
		statHelper.mCodingFormat = mCodingFormat;
		statHelper.mPlayerType	= mPlayerType;
		statHelper.mErrorResult = mErrorResult;
		statHelper.mTitle = mTitle;
		statHelper.mSourceUrl = mSourceUrl;
		statHelper.mPlayErrorTime = mPlayErrorTime;
		statHelper.mErrorSrcJumpUrl = mErrorSrcJumpUrl;
		statHelper.mHasProxy = mHasProxy;
		statHelper.mNetType = mNetType;
		statHelper.mIp = mIp;
		statHelper.mFrom = mFrom;
		statHelper.mSniff = mSniff;
		statHelper.mHttpStatus = mHttpStatus;
		statHelper.mDataFlowTime = mDataFlowTime;
		statHelper.mPlayerErrorCode = mPlayerErrorCode;
		statHelper.mJavaLog = mJavaLog;
		
		statHelper.mDownloadSize = mDownloadSize;
		statHelper.mDownloadTime = mDownloadTime;
		statHelper.mPlayIp = mPlayIp;
		statHelper.mSaveTime = mSaveTime;
		// The new maps still hold the same ArrayList objects. A value added under a key both maps
		// already have shows up in both objects.
		synchronized (mExtraLog)
		{
			statHelper.mExtraLog = new HashMap<String, ArrayList<String>>(mExtraLog);
		}
		synchronized (mTrakLog)
		{
			statHelper.mTrakLog = new HashMap<String, ArrayList<String>>(mTrakLog);
		}
		// mRealTotalStartTime is not copied, so the copy reports lPlayTotalTime 0 until
		// recordRealStartTime(false) runs on it. The open interval start is copied, so the copy
		// can close it.
		statHelper.lPlayRealTime = lPlayRealTime;
		
		statHelper.sTrackLog = sTrackLog;
		statHelper.mRealStartTime = mRealStartTime;
		
		return statHelper;
	}
	
	public void resetPartialData()
	{
		// Restarts the timers for a new segment. Setting mStartTime to 0 and removing
		// "startplaytime" lets the next statStartTime record a fresh start.
		mRealTotalStartTime = 0;
		mRealStartTime = 0;
		lPlayRealTime = 0;
		mStartTime = 0;
		removeJavaLog("startplaytime");	
	}
	
	public void doRealTimeStat(long iFirstPlayTime)
	{
		// Sends nothing unless the playback is active and reporting has not been turned off
		// through setNeedReport.
		if (!mIsActive || !mIsNeedReport)
			return;
		mFirstPlayTime =  iFirstPlayTime;
		mSaveTime = SystemClock.elapsedRealtime();
		
		final stVideoSrcInfo info = new stVideoSrcInfo();
		info.iErrorCode = mErrorResult;
		info.iPlayerType = mPlayerType;
		info.iRate = mBitRate;
		info.iResolutionX = mResolutionX;
		info.iResolutionY = mResolutionY;
		info.iSniff = mSniff;
		info.lConnectTime = mConnectTime;
		info.lTotalTime = mTotalTime;
		info.lVideoId = mVideoId;
		info.sCodingFormat = mCodingFormat;
		info.sContainerFormat = mContainerFormat;
		info.sPlayIP = mPlayIp;
		info.sSrcUrl = mSourceUrl;
		info.strVideoName = mTitle;
		info.sPackageName = getCurProcessName();
				
		// Unlike the other steps, this rewrite changes the field itself, not just the snapshot
		// being built.
		if (!TextUtils.isEmpty(mSourcePageUrl) && mSourcePageUrl.startsWith("qb://home"))
			mSourcePageUrl = mSourceUrl;
		
		info.sWebUrl = mSourcePageUrl != null ? mSourcePageUrl : "";
		
		info.sJavaLog = getExtraLog();
		info.iHttpStatus = mHttpStatus;
		info.iPlayerErrorCode = mPlayerErrorCode;
		info.lDataFlowTime = mDataFlowTime;
		
		info.lPlayRealTime = this.lPlayRealTime;			
		// Elapsed time since the first main-content start, including pauses. For example, a total
		// start of 20000 and a report at 80000 give 60000, while lPlayRealTime counts only the
		// closed intervals.
		info.lPlayTotalTime = mRealTotalStartTime > 0 ? SystemClock.elapsedRealtime() - mRealTotalStartTime : 0; 
		LogUtils.d(TAG,"RealPlayTime,lPlayRealTime = " + lPlayRealTime + ",lPlayTotalTime:" + info.lPlayTotalTime);
		// For example, a first-play time of 4000 and a report at 9000 give 5000.
		info.lStattisticTime = SystemClock.elapsedRealtime() - mFirstPlayTime;
		
		info.sTrackLog = getTrakLog();
		info.sErroInfo = getProfileLog();	
		info.iFrom = mFrom;
		info.iProxy = mHasProxy;
		info.iNetType = mNetType;
		info.lPlayErrorTime = mPlayErrorTime;
		info.lDownloadSize = mDownloadSize;
		info.lDownloadTime = mDownloadTime;
		info.lPlayStartTime = mStartTime;
		info.lSaveTime = mSaveTime;
		info.sUpgradeQua = QUAUtils.getQUA2_V3();
		info.iVideoType = this.mVideoIType;
		info.bAutoPlay = this.mIsFeedsAutoplay;
		info.iAdPlayStatus = getTvkAdvPlayStatus();
		LogUtils.d(TAG,"TvkAdvLog,doRealTimeStat info.iAdPlayStatus = " + info.iAdPlayStatus);
		LogUtils.d(TAG,"TvkAdvLog,doRealTimeStat mTvkAdvPlayTotalTime = " + mTvkAdvPlayTotalTime);
		info.lAdRunTime = mTvkAdvPlayTotalTime;
		final ReqNewVideoSrcReport req = new ReqNewVideoSrcReport();
		req.sIp = mIp;
		req.sGUID = new byte[1];
		// Captured in a local variable so that the deferred runnable logs the value as it was at
		// call time.
		final int id = mPrevPartialId;
		info.advAbtestGroupId = (mAdvUserGroupId != null ? mAdvUserGroupId : "");
		// With an error set, reachability is checked on the async executor and the result is
		// appended as &ntf=1 or &ntf=0. If sErroInfo was empty, the result starts with '&'.
		// Without an error, the request is sent at once on the calling thread.
		if (mPlayerErrorCode != 0) {
			// check reachability off the main thread, then send from the main thread
			VideoAsyncExecutor.getIntance().postRunnale(new Runnable() {

				@Override
				public void run() {
					final boolean isNetworkAvaiable = Apn.isNetReachable();
					LogUtils.d("statdebug", "step1:" + isNetworkAvaiable);
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							String value = null;
							// The flag is read inside the main-thread runnable, so the request is
							// sent only after the reachability check has finished.
							if (isNetworkAvaiable) {
								value = "1";
							} else {
								value = "0";
							}
							LogUtils.d("statdebug", "step2:" + isNetworkAvaiable);

							info.sErroInfo = info.sErroInfo + "&ntf="
									+ value;
							req.stVideoSrcInfo = info;
							LogUtils.d("statdebug", "doRealTimeStat ErroInfo:" + req.stVideoSrcInfo.sErroInfo);
							LogUtils.d("statdebug", "doRealTimeStat JavaLog:" + req.stVideoSrcInfo.sJavaLog);
							LogUtils.d("statdebug", "doRealTimeStat PlayerErrorCode:" + req.stVideoSrcInfo.iPlayerErrorCode);
							LogUtils.d("statdebug", "doRealTimeStat sWebUrl:" + req.stVideoSrcInfo.sWebUrl);
							LogUtils.d("statdebug", "doRealTimeStat sSrcUr:" + req.stVideoSrcInfo.sSrcUrl);
							LogUtils.d("statdebug", "doRealTimeStat iFrom:" + req.stVideoSrcInfo.iFrom);
							LogUtils.d("statdebug", "doRealTimeStat mPrevPartialId:" + id);
							LogUtils.d("statdebug", "doRealTimeStat SaveTime:" + req.stVideoSrcInfo.lSaveTime);
							LogUtils.d("statdebug", "doRealTimeStat iHttpStatus:" + req.stVideoSrcInfo.iHttpStatus);
							LogUtils.d("statdebug", "doRealTimeStat iSniff:" + req.stVideoSrcInfo.iSniff);
							LogUtils.d("statdebug", "doRealTimeStat lPlayRealTime:" + req.stVideoSrcInfo.lPlayRealTime);
							LogUtils.d("statdebug", "doRealTimeStat lPlayTotalTime:" + req.stVideoSrcInfo.lPlayTotalTime);
							LogUtils.d("statdebug", "doRealTimeStat mConnectTime:" + req.stVideoSrcInfo.lConnectTime);
							LogUtils.d("statdebug", "doRealTimeStat iVideoType:" + req.stVideoSrcInfo.iVideoType);
							LogUtils.d("statdebug", "doRealTimeStat bAutoPlay:" + req.stVideoSrcInfo.bAutoPlay);
							WUPRequest request = new WUPRequest("newLogProxy",
									"ReportVideoSrcInfo");
							request.put("req", req);
							WUPTaskProxy.send(request);
						}
					});
				}
			});

		} else {
			req.stVideoSrcInfo = info;
			LogUtils.d("statdebug", "doRealTimeStat ErroInfo:" + req.stVideoSrcInfo.sErroInfo);
			LogUtils.d("statdebug", "doRealTimeStat JavaLog:" + req.stVideoSrcInfo.sJavaLog);
			LogUtils.d("statdebug", "doRealTimeStat PlayerErrorCode:" + req.stVideoSrcInfo.iPlayerErrorCode);
			LogUtils.d("statdebug", "doRealTimeStat sWebUrl:" + req.stVideoSrcInfo.sWebUrl);
			LogUtils.d("statdebug", "doRealTimeStat sSrcUr:" + req.stVideoSrcInfo.sSrcUrl);
			LogUtils.d("statdebug", "doRealTimeStat iFrom:" + req.stVideoSrcInfo.iFrom);
			LogUtils.d("statdebug", "doRealTimeStat mPrevPartialId:" + id);
			LogUtils.d("statdebug", "doRealTimeStat SaveTime:" + req.stVideoSrcInfo.lSaveTime);
			LogUtils.d("statdebug", "doRealTimeStat iHttpStatus:" + req.stVideoSrcInfo.iHttpStatus);
			LogUtils.d("statdebug", "doRealTimeStat iSniff:" + req.stVideoSrcInfo.iSniff);
			LogUtils.d("statdebug", "doRealTimeStat lPlayRealTime:" + req.stVideoSrcInfo.lPlayRealTime);
			LogUtils.d("statdebug", "doRealTimeStat lPlayTotalTime:" + req.stVideoSrcInfo.lPlayTotalTime);
			LogUtils.d("statdebug", "doRealTimeStat mConnectTime:" + req.stVideoSrcInfo.lConnectTime);
			LogUtils.d("statdebug", "doRealTimeStat iVideoType:" + req.stVideoSrcInfo.iVideoType);
			LogUtils.d("statdebug", "doRealTimeStat bAutoPlay:" + req.stVideoSrcInfo.bAutoPlay);
			WUPRequest request = new WUPRequest("newLogProxy",
					"ReportVideoSrcInfo");
			request.put("req", req);
			WUPTaskProxy.send(request);
		}
	
	}
	
	public void preRealTimeStat(long iFirstPlayTime)
	{
		// Differs from doRealTimeStat: it ignores mIsNeedReport, leaves mSaveTime unchanged,
		// forces the error code to 0, adds no ad fields, and always sends synchronously.
		if (!mIsActive)
			return;
			
		mFirstPlayTime =  iFirstPlayTime;
		
		stVideoSrcInfo info = new stVideoSrcInfo();
		info.iErrorCode = mErrorResult;
		info.iPlayerType = mPlayerType;
		info.iRate = mBitRate;
		info.iResolutionX = mResolutionX;
		info.iResolutionY = mResolutionY;
		info.iSniff = mSniff;
		info.lConnectTime = mConnectTime;
		info.lTotalTime = mTotalTime;
		info.lVideoId = mVideoId;
		info.sCodingFormat = mCodingFormat;
		info.sContainerFormat = mContainerFormat;
		info.sPlayIP = mPlayIp;
		info.sSrcUrl = mSourceUrl;
		info.strVideoName = mTitle;
		info.sPackageName = getCurProcessName();
				
		if (!TextUtils.isEmpty(mSourcePageUrl) && mSourcePageUrl.startsWith("qb://home"))
			mSourcePageUrl = mSourceUrl;
		
		info.sWebUrl = mSourcePageUrl != null ? mSourcePageUrl : "";
		
		info.sJavaLog = getExtraLog();
		info.iHttpStatus = mHttpStatus;
		info.iPlayerErrorCode = 0;
		info.lDataFlowTime = mDataFlowTime;
		
		info.lPlayRealTime = this.lPlayRealTime;			
		info.lPlayTotalTime = mRealTotalStartTime > 0 ? SystemClock.elapsedRealtime() - mRealTotalStartTime : 0; 
		LogUtils.d(TAG,"RealPlayTime,lPlayRealTime = " + lPlayRealTime + ",lPlayTotalTime:" + info.lPlayTotalTime);
		info.lStattisticTime = SystemClock.elapsedRealtime() - mFirstPlayTime;
		
		info.sTrackLog = getTrakLog();
		info.sErroInfo = getProfileLog();
		// Marks the report as preliminary. An empty profile log gives prestat=0, and otherwise
		// &prestat=0 is appended, for example a=1 becomes a=1&prestat=0.
		if(TextUtils.isEmpty(info.sErroInfo))
		{
			info.sErroInfo = "prestat=" + 0;
		}
		else
		{
			info.sErroInfo = info.sErroInfo + "&prestat=" + 0;
		}
		info.iFrom = mFrom;
		info.iProxy = mHasProxy;
		info.iNetType = mNetType;
		info.lPlayErrorTime = mPlayErrorTime;
		info.lDownloadSize = mDownloadSize;
		info.lDownloadTime = mDownloadTime;
		info.lPlayStartTime = mStartTime;
		info.lSaveTime = mSaveTime;
		info.sUpgradeQua = QUAUtils.getQUA2_V3();
		info.iVideoType = this.mVideoIType;
		info.bAutoPlay = this.mIsFeedsAutoplay;

		ReqNewVideoSrcReport req = new ReqNewVideoSrcReport();
		req.sIp = mIp;
		req.sGUID = new byte[1];

		req.stVideoSrcInfo = info;
		
		LogUtils.d("statdebug", "preRealTimeStat ErroInfo:" + info.sErroInfo);
		LogUtils.d("statdebug", "preRealTimeStat PlayerErrorCode:" + info.iPlayerErrorCode);
		LogUtils.d("statdebug", "preRealTimeStat sWebUrl:" + info.sWebUrl);
		LogUtils.d("statdebug", "preRealTimeStat iFrom:" + info.iFrom);
		WUPRequest request = new WUPRequest("newLogProxy", "ReportVideoSrcInfo");
		request.put("req", req);
		WUPTaskProxy.send(request);

		LogUtils.d("statdebug", "preRealTimeStat mPrevPartialId:" + mPrevPartialId);
	}
	
	/**
	 * 
	 * 0:wifi 1:3g, 2:2g, 3:unknow, 4:4g
	 */
	public void statNetWorkType()
	{
		// The checks run in order: wifi, then 4G, then 3G. A connected network matching none of
		// them gives 2, and no connection gives 3.
		int netType = 3;
		if(VideoNetworkStatus.getInstance().isNetworkConnected()){
			if(VideoNetworkStatus.getInstance().isWifiMode()){
				netType = 0;
			}else if(VideoNetworkStatus.getInstance().is4GMode()){
				netType = 4;
			}else if(VideoNetworkStatus.getInstance().is3GMode()){
				netType = 1;
			}else{
				netType = 2;
			}
		}
		
		mNetType = netType;
	}

	//上报时调用
	public int getTvkAdvPlayStatus(){
		// Returns 2 once completion has been marked. Otherwise it returns 1 if any ad time has
		// been added, and 0 if none has.
		if (mTvkAdvPlayStatus == 2){
			return mTvkAdvPlayStatus;
		}else{
			return mTvkAdvPlayTotalTime > 0 ? 1 : 0;
		}
	}
}
