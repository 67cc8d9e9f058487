/*
 * Takes JSON parameters from a page and turns them into episode playback or an episode download
 * page, deferring both to the main thread. parseEpisodeJson fills the fields and posts message 2.
 * That message either plays videoUrl directly with vrType or asks VideoHistoryManager to play the
 * episode by id, source and number. parseDownloadJson needs four keys and posts message 3, which
 * runs startDownload; that method checks storage and opens the episode download window with the
 * ids in a Bundle. The fields are read only when the message runs, so a later parse that arrives
 * first changes what is played or downloaded.
 */
package com.tencent.mtt.browser.video.engine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.SdCardInfo;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.browser.video.VideoHistoryManager;
import com.tencent.mtt.browser.video.report.VideoReportHelper;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.businesscenter.facade.IHostFileServer;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.video.export.H5VideoInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import com.tencent.xiafan.R;

public class VideoEpisodeLoader
{
	Handler handler = null;

	boolean started;
	boolean paused = false;

	String videoId;//Video id
	String episodeNumber;//Set number
	String sourceId;//Video source
	String webUrl;


	String videoUrl;//The direct link address of video
	int vrType;
	int definition;//Clarity Mode
	boolean playSetNumDirect = false;//When true, play the chosen episode directly

	/**
	 * Set only by parseDownloadJson and copied into the download window's Bundle.
	 */
	protected int maxSubId;
	protected int episodeType;

	String referrer;


	ArrayList<Object> pendingList = new ArrayList<Object>();

	public VideoEpisodeLoader()
	{
		videoUrl = null;
		vrType = 0;

		handler = new Handler(Looper.getMainLooper()) {// Main thread handler for play and download requests
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 2:// Request video playback
						// An empty videoUrl selects the episode path, with sourceId and
						// episodeNumber parsed using 1 as the second argument of
						// StringUtils.parseInt.
						if (TextUtils.isEmpty(videoUrl) == true) {
							VideoHistoryManager.getInstance().playEpisode(videoId, StringUtils.parseInt(sourceId, 1), StringUtils.parseInt(episodeNumber, 1), playSetNumDirect);
						} else {// play the direct video url
							H5VideoInfo videoInfo = new H5VideoInfo();
							videoInfo.mVideoUrl = videoUrl;
							videoInfo.mFromWhere = 2;
							videoInfo.mExtraData.putInt("vrType", vrType);

							VideoHistoryManager.getInstance().playVideo(videoInfo);
						}
						break;
					case 3:
						startDownload();
						break;
				}
			}
		};
	}

	/**
	 * Every key is optional, and an absent key keeps the value from an earlier call. A
	 * JSONException stops parsing and is swallowed, yet play is still requested. For example,
	 * "definition":"hd" makes getInt throw, so referrer, videoUrl and vrType are not updated.
	 */
	public void parseEpisodeJson(String paramStr, String referrer)
	{
		started = true;
		try {
			JSONObject json = new JSONObject(paramStr);

			if (json.has("videoId") == true)
				videoId = json.getString("videoId");

			if (json.has("src") == true)
				sourceId = json.getString("src");

			if (json.has("numb") == true)
				episodeNumber = json.getString("numb");

			if (json.has("webUrl") == true)
				webUrl = json.getString("webUrl");

			if (json.has("definition") == true)
				definition = json.getInt("definition");

			this.referrer = referrer;
			if (json.has("playSetNumDirect") == true)
				playSetNumDirect = json.getBoolean("playSetNumDirect");

			if (json.has("videoUrl") == true)
				videoUrl = json.getString("videoUrl");

			if (json.has("vrType") == true)
				vrType = json.getInt("vrType");
		}
		catch (JSONException e)
		{
		}

		LogUtils.d("playEpisode", "videoCenter mClarity = " + definition);

		int src = StringUtils.parseInt(sourceId, 0);

		requestPlay();
	}

	void requestPlay()
	{
		// Posting instead of calling directly makes playback run on the main looper, whichever
		// thread parsed the JSON.
		handler.sendEmptyMessage(2);
	}

	/**
	 * Parses the download parameters and schedules opening the episode download page.
	 * @param paramStr
	 * @return
	 */
	public boolean parseDownloadJson(String paramStr)
	{
		JSONObject json = null;;
		try {
			// Malformed JSON returns false before any field is touched.
			json = new JSONObject(paramStr);
		}
		catch(Exception e)
		{
			return false;
		}
		
		try
		{
			// Fields are assigned one by one, so a missing "maxId" returns false after videoId and
			// sourceId have already been overwritten.
			videoId = json.getString("videoId");
			sourceId = json.getString("src");
			maxSubId = json.getInt("maxId");
			episodeType = json.getInt("vType");
		}
		catch (Exception e)
		{
			return false;
		}
		int src = StringUtils.parseInt(sourceId, 0);

		// A missing or wrongly typed key returns false above, so nothing is scheduled with
		// previous values.
		handler.sendEmptyMessage(3);
		
		return true;
	}
	
	public void startDownload()
	{
		if (!SdCardInfo.Utils.hasSdcard(ContextHolder.getAppContext()))
		{
			MttToaster.show(ResourceUtils.getString(R.string.episodeDownloadNoSdcard), 1);
			return;
		}

		long free_space = QBContext.getInstance().getService(IHostFileServer.class).getDownloadSdcardFreeSpace(null, ContextHolder.getAppContext());
		// 100 * 1024 * 1024 = 104,857,600 bytes. Low space is reported through VideoReportHelper,
		// with no toast shown.
		if (free_space <= 100 * 1024 * 1024)
		{
			VideoReportHelper.reportLowSpace();
			return;
		}

		Bundle args = new Bundle();
		try
		{
			// videoId and sourceId must be decimal integers. Null or non-numeric values throw
			// NumberFormatException, and the method returns silently.
			args.putInt("key_videoid", Integer.parseInt(videoId));
			args.putInt("key_isrc", Integer.parseInt(sourceId));
		}
		catch (NumberFormatException e)
		{
			return;
		}
		args.putInt("key_episdoe_type", episodeType);
		args.putInt("key_max_sub_id", maxSubId);
		// Opens the episode download page in a new window, passing the ids and limits in the
		// extras.
		WindowRequest request = new WindowRequest("function/episodedownload").setLoadType(2).setExtras(args).setNewWindow(true);
		QBContext.getInstance().getService(IFrameworkDelegate.class).doLoad(request);
	}
}
