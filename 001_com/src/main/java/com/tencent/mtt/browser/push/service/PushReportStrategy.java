/*
 * Remembers, per app and message, a bit flag received with a tips message, and later answers
 * whether a given kind of report should be sent for that message. Records live only in an
 * in-memory map held by a lazily created singleton, since init and persist have empty bodies. Once
 * the map holds more than 10000 records, records older than two days are dropped.
 */
package com.tencent.mtt.browser.push.service;

import com.tencent.common.utils.LogUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

public class PushReportStrategy {

	/**
	 * Created on the first getInstance call; the public constructor can still make separate
	 * instances, each with its own map.
	 */
	private static PushReportStrategy sInstance = null;
	private HashMap<Long, ReportRecord> reportMap = null;

	public PushReportStrategy() {
		reportMap = new HashMap<Long, ReportRecord>();

		init();
	}

	public static PushReportStrategy getInstance() {
		if (sInstance == null) {
			sInstance = new PushReportStrategy();
		}

		return sInstance;
	}

	private void init() {
	}

	private void persist() {
	}

	/**
	 * 记录tips的上报标识，超过数量上限时清理过期记录。
	 * 
	 * @param appID
	 * @param msgID
	 * @param reportFlag
	 */
	public void recordTips(int appID, int msgID, byte reportFlag) {
		LogUtils.d("PushReportStrategy", "addTips appID:" + appID + " msgId" + msgID + " reportFlag:" + reportFlag);
		// A later record for the same app and message replaces the earlier one.
		reportMap.put(makeKey(appID, msgID), new ReportRecord(reportFlag, System.currentTimeMillis(), msgID, appID));

		// Only records older than two days are removed, so the map can stay above 10000 when every
		// record is recent.
		if (reportMap.size() > 10000) {
			shrink();
		}

		persist();
	}

	/**
	 * Packs both IDs into one long as msgID * 1000 + appID, e.g. app 7 with message 12 gives
	 * 12007.
	 */
	private long makeKey(int appID, int msgID) {
		return msgID * 1000L + appID;
	}

	private void shrink() {

		LogUtils.d("PushReportStrategy", "befor shrink size:" + reportMap.size());
		Iterator<ReportRecord> it = reportMap.values().iterator();
		while (it.hasNext()) {
			ReportRecord rr = it.next();
			LogUtils.d("PushReportStrategy", "in map appid:" + rr.appId + " msgID:" + rr.msgId);
			// 清理两天前的记录
			if ((System.currentTimeMillis() - rr.time) > 172800000L) {
				LogUtils.d("PushReportStrategy", "removeappid:" + rr.appId + " msgID:" + rr.msgId);
				it.remove();
			}
		}
		LogUtils.d("PushReportStrategy", "after shrink size:" + reportMap.size());

	}

	/**
	 * @param appID
	 *            用于查找记录的appID
	 * @param msgID
	 *            用于查找记录的msgID
	 * @param typeAppID
	 *            用于判断上报类型的appID
	 * @param typeMsgID
	 *            用于判断上报类型的msgID
	 * @return
	 */
	public boolean shouldReport(int appID, int msgID, int typeAppID, int typeMsgID) {
		// With no stored record the result stays true, so messages without a flag are reported.
		boolean result = true;

		ReportRecord rRecord = reportMap.get(makeKey(appID, msgID));

		int reportType = reportType(typeAppID, typeMsgID);

		if (rRecord == null) {
			// 找不到上报标识时默认上报
			LogUtils.d("PushReportStrategy", "lost flag appID:" + appID + " msgId:" + msgID + " type:"
					+ reportType);

		} else {
			LogUtils.d("PushReportStrategy", "shouldReport appID:" + appID + " msgId:" + msgID + " flag:"
					+ rRecord.reportFlag + " type:" + reportType);
			// Type 0 checks bit 4, type 1 bit 2 and type 2 bit 1; e.g. flag 5 allows types 0 and 2
			// but not 1, and any other type keeps the default true.
			switch (reportType) {
				case 0:
					// 公共tips
					result = ((rRecord.reportFlag & 4) != 0);
					break;
				case 1:
					// app
					result = ((rRecord.reportFlag & 2) != 0);
					break;
				case 2:
					// msg
					result = ((rRecord.reportFlag & 1) != 0);
					break;
				default:

					break;
			}
		}

		return result;
	}

	/**
	 * Any appID other than -1 gives 1; only when appID is -1 does msgID decide, with 2 for a real
	 * message and 0 when it is also -1.
	 */
	public int reportType(int appID, int msgID) {
		int reportType = 0;// 公共tips
		if (appID != -1) {
			reportType = 1;
		} else if (msgID != -1) {
			reportType = 2;
		}
		return reportType;
	}

	/**
	 * Time is the wall-clock millisecond at recording, which shrink compares against the two-day
	 * limit.
	 */
	static class ReportRecord implements Serializable {
		public byte reportFlag;// 需要上报的类型标志
		public long time;
		public int msgId;
		public int appId;

		public ReportRecord(byte reportFlag, long time, int msgId, int appId) {
			super();
			this.reportFlag = reportFlag;
			this.time = time;
			this.msgId = msgId;
			this.appId = appId;
		}

	}

}
