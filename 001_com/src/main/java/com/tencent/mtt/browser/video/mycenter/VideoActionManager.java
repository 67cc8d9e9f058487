/*
 * Builds and sends WUP requests to the videoAppPersonal service, either fetching a user's action
 * history or reporting video actions. Each request carries the device guid, version "1", the qbId
 * only for a logged-in account, and the QUA string when the config service is present.
 * reportAction trims the parallel input lists to a common length, skips unusable entries, converts
 * times to seconds and sorts items newest first with the shared ActionTimeComparator. The four
 * report wrappers only fix the action type. One instance, created on the first getInstance call,
 * holds that comparator.
 */
package com.tencent.mtt.browser.video.mycenter;

import MTT.GetActionHistoryReq;
import MTT.ReportActionItem;
import MTT.ReportActionReq;

import android.text.TextUtils;

import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPTaskProxy;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.facade.IAccountService;
import com.tencent.mtt.base.wup.GuidManager;
import com.tencent.mtt.base.wup.RawWupRequest;
import com.tencent.mtt.businesscenter.facade.IConfigService;
import com.tencent.mtt.qbcontext.core.QBContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 视频用户行为数据拉取及上报
 */
public class VideoActionManager
{

	private ActionTimeComparator comparator = new ActionTimeComparator();

	private static VideoActionManager instance;

	public static VideoActionManager getInstance()
	{
		if (instance == null)
		{
			instance = new VideoActionManager();
		}
		return instance;
	}

	private VideoActionManager()
	{

	}

	/**
	 * Differs from fetchActionHistoryAlt only in reqType 2 and request type 2; actionType is sent
	 * in the body and also set as the request's bind object.
	 */
	public void fetchActionHistory(int actionType, IWUPRequestCallBack callBack)
	{
		GetActionHistoryReq req = new GetActionHistoryReq();

		req.guid = GuidManager.getInstance().getGuidHex();

		IAccountService accountService = QBContext.getInstance().getService(IAccountService.class);

		if (accountService != null)
		{
			AccountInfo userinfo = accountService.getCurrentUserInfo();
			if (userinfo != null && userinfo.isLogined())
			{
				req.qbId = userinfo.qbId;
			}
		}

		req.version = "1";
		req.reqType = 2;
		req.actionType = actionType;

		IConfigService configService = QBContext.getInstance().getService(IConfigService.class);
		if (configService != null)
		{
			req.qua = configService.getQUA2_V3();
		}

		RawWupRequest wup = new RawWupRequest("videoAppPersonal", "getActionHistory", callBack);

		wup.put("req", req);

		wup.setType((byte) 2);
		wup.setBindObject(actionType);

		WUPTaskProxy.send(wup);
	}

	/**
	 * Same request as fetchActionHistory, but with reqType 0 and request type 1.
	 */
	public void fetchActionHistoryAlt(int actionType, IWUPRequestCallBack callBack)
	{
		GetActionHistoryReq req = new GetActionHistoryReq();

		req.guid = GuidManager.getInstance().getGuidHex();;

		IAccountService accountService = QBContext.getInstance().getService(IAccountService.class);

		if (accountService != null)
		{
			AccountInfo userinfo = accountService.getCurrentUserInfo();
			if (userinfo != null && userinfo.isLogined())
			{
				req.qbId = userinfo.qbId;
			}
		}

		req.version = "1";
		req.reqType = 0;
		req.actionType = actionType;

		IConfigService configService = QBContext.getInstance().getService(IConfigService.class);
		if (configService != null)
		{
			req.qua = configService.getQUA2_V3();
		}

		RawWupRequest wup = new RawWupRequest("videoAppPersonal", "getActionHistory", callBack);

		wup.put("req", req);

		wup.setType((byte) 1);
		wup.setBindObject(actionType);

		WUPTaskProxy.send(wup);
	}

	/**
	 * 上报视频行为，条数取各列表中最短者，上报项按时间倒序排列
	 */
	public void reportAction(int actionType, ArrayList<String> videoIds, ArrayList<Long> timeList,
		ArrayList<String> extInfo1, ArrayList<String> extInfo2, IWUPRequestCallBack callBack)
	{
		// Null or empty id lists, and action types outside 0 to 5, return without sending.
		if (videoIds == null || videoIds.isEmpty())
		{
			return;
		}

		if (actionType != 0 && actionType != 1 && actionType != 2 && actionType != 3 &&
			actionType != 4 && actionType != 5)
		{
			return;
		}

		ReportActionReq req = new ReportActionReq();

		req.guid = GuidManager.getInstance().getGuidHex();

		IAccountService accountService = QBContext.getInstance().getService(IAccountService.class);

		if (accountService != null)
		{
			AccountInfo userinfo = accountService.getCurrentUserInfo();
			if (userinfo != null && userinfo.isLogined())
			{
				req.qbId = userinfo.qbId;
			}
		}

		req.version = "1";
		req.actionType = actionType;

		// The item count is the shortest of the ids, the times and whichever extra-info lists are
		// non-null; 3 ids, 2 times and a null extInfo1 give at most 2 items. timeList must be
		// non-null, as its size is read unconditionally.
		int count = videoIds.size();

		if (count >= timeList.size())
		{
			count = timeList.size();
		}

		if (extInfo1 != null && count >= extInfo1.size())
		{
			count = extInfo1.size();
		}

		if (extInfo2 != null && count >= extInfo2.size())
		{
			count = extInfo2.size();
		}

		ArrayList<ReportActionItem> items = new ArrayList<ReportActionItem>(count);

		ReportActionItem item;

		// Entries with an empty id or a null time are skipped, so fewer than count items may be
		// sent; a null extra-info list gives every item an empty string.
		for (int i = 0; i < count; i++)
		{
			String videoId = videoIds.get(i);
			if (TextUtils.isEmpty(videoId))
			{
				continue;
			}

			Long time = timeList.get(i);

			if (time == null)
			{
				continue;
			}

			String ext1 = extInfo1 == null ? "" : extInfo1.get(i);
			String ext2 = extInfo2 == null ? "" : extInfo2.get(i);

			item = new ReportActionItem();

			// Ids must be decimal numbers: Long.parseLong throws NumberFormatException otherwise,
			// and nothing here catches it.
			item.videoId = Long.parseLong(videoId);
			// Milliseconds become whole seconds, so 1500 becomes 1.
			item.time = time / 1000;

			item.extInfo1 = ext1;
			item.extInfo2 = ext2;

			items.add(item);
		}

		// Newest times come first; equal times keep their input order because Collections.sort is
		// stable.
		Collections.sort(items, comparator);

		req.items = items;

		IConfigService configService = QBContext.getInstance().getService(IConfigService.class);
		if (configService != null)
		{
			req.qua = configService.getQUA2_V3();
		}

		RawWupRequest wup = new RawWupRequest("videoAppPersonal", "reportAction", callBack);

		// Action types 0 to 5 map in order to request types 11 to 16; the earlier check means one
		// case always matches.
		switch (actionType)
		{
			case 0:
				wup.setType((byte) 11);
				break;
			case 1:
				wup.setType((byte) 12);
				break;
			case 2:
				wup.setType((byte) 13);
				break;
			case 3:
				wup.setType((byte) 14);
				break;
			case 4:
				wup.setType((byte) 15);
				break;
			case 5:
				wup.setType((byte)16);
				break;
		}

		wup.put("req", req);
		// The bind object is the caller's full id list, not the filtered items.
		wup.setBindObject(videoIds);

		WUPTaskProxy.send(wup);
	}

	public void reportWatched(ArrayList<String> videoIds, ArrayList<Long> timeList,
		ArrayList<String> extInfo1, ArrayList<String> extInfo2, IWUPRequestCallBack callBack)
	{
		reportAction(0, videoIds, timeList, extInfo1, extInfo2, callBack);
	}

	public void reportWatchedDeleted(ArrayList<String> videoIds, ArrayList<Long> timeList,
		ArrayList<String> extInfo1, ArrayList<String> extInfo2, IWUPRequestCallBack callBack)
	{
		reportAction(1, videoIds, timeList, extInfo1, extInfo2, callBack);
	}

	public void reportPraised(ArrayList<String> videoIds, ArrayList<Long> timeList,
		ArrayList<String> extInfo1, ArrayList<String> extInfo2, IWUPRequestCallBack callBack)
	{
		reportAction(2, videoIds, timeList, extInfo1, extInfo2, callBack);
	}

	public void reportUnpraised(ArrayList<String> videoIds, ArrayList<Long> timeList,
		ArrayList<String> extInfo1, ArrayList<String> extInfo2, IWUPRequestCallBack callBack)
	{
		reportAction(3, videoIds, timeList, extInfo1, extInfo2, callBack);
	}

	public class ActionTimeComparator implements Comparator
	{
		@Override
		public int compare(Object o1, Object o2)
		{
			ReportActionItem lhs = (ReportActionItem) o1;
			ReportActionItem rhs = (ReportActionItem) o2;

			return compareByTime(lhs, rhs);
		}

		public int compareByTime(ReportActionItem lhs, ReportActionItem rhs)
		{
			// Non-null items compare by descending time. lhs.time 200 against rhs.time 100 gives
			// -1, so lhs sorts first; the swap gives 1, and equal times give 0. A null item sorts
			// after any non-null one.
			int ret = 1;

			if (lhs == rhs)
			{
				ret = 0;
			}
			else if (lhs == null)
			{
				ret = 1;
			}
			else if (rhs == null)
			{
				ret = -1;
			}
			else if (lhs.time == rhs.time)
			{
				ret = 0;
			}
			else if (lhs.time < rhs.time)
			{
				ret = 1;
			}
			else if (lhs.time >= rhs.time)
			{
				ret = -1;
			}

			return ret;
		}
	}
}
