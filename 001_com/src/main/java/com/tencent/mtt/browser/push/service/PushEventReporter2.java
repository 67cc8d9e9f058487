/*
 * Collects push-message show and click statistics and merges them into one PushReportMsg per app
 * and message id, held in msgMap. After each addStat or updateStat the whole msgMap is rewritten
 * to a data file, and the constructor reloads that file, so pending records survive a restart.
 * reportToServer sends every pending record in one encrypted WUP request. While that request is in
 * flight, new events go to tempMsgMap. onFinishReport is reached through the WUP callbacks; on
 * success it clears msgMap and deletes the file, and in either case it merges tempMsgMap back.
 */
package com.tencent.mtt.browser.push.service;

import MTT.PushReportMsg;
import MTT.ReportPushMsgReq;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceSynchronizedPool;
import com.tencent.common.utils.DesUtils;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.QBKeyStore;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.common.wup.WUPTaskProxy;
import com.tencent.mtt.base.wup.GuidManager;
import com.tencent.mtt.base.wup.RawWupRequest;
import com.tencent.mtt.browser.push.ui.PushAppInfoManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PushEventReporter2 implements IWUPRequestCallBack {

	private static PushEventReporter2 instance = null;
	/**
	 * Pending records keyed as appId + "key" + msgId, so appId 3 and msgId 17 give "3key17"; only
	 * this map is written to the file and sent.
	 */
	private HashMap<String, PushReportMsg> msgMap = new HashMap<String, PushReportMsg>();
	/**
	 * Receives events while isReporting is true, so the record objects already handed to the
	 * request are not changed; emptied in onFinishReport.
	 */
	private HashMap<String, PushReportMsg> tempMsgMap = new HashMap<String, PushReportMsg>();
	/**
	 * Set by startReport and cleared by onFinishReport; addStat and updateStat use it to pick
	 * their destination map.
	 */
	private boolean isReporting = false;

	private PushEventReporter2() {
		// Loads records persisted by an earlier run so they are reported too.
		loadFromFile();
	}

	public static PushEventReporter2 getInstance() {
		// Lazy singleton; the first call reads the stat file.
		if (instance == null) {
			instance = new PushEventReporter2();
		}
		return instance;
	}

	public void statShow(int appId, int msgId, int showStatus) {
		// A show event with open type 0; clickPosition and clickStatus stay -1, so addStat treats
		// it as a show.
		statShowWithType(appId, msgId, showStatus, (byte) 0);
	}

	public void statShowWithType(int appId, int msgId, int showStatus, byte openType) {
		statPushMsg(appId, msgId, showStatus, -1, -1, openType, null);
	}

	public void statClick(int appId, int msgId) {
		// A plain click is recorded with position 4 and status 1; showStatus -1 marks it as a
		// click for addStat.
		statPushMsg(appId, msgId, -1, 4, 1, (byte) -1, null);
	}

	public void statClickPosition(int appId, int msgId, int clickPosition, int clickStatus) {
		statPushMsg(appId, msgId, -1, clickPosition, clickStatus, (byte) -1, null);
	}

	/**
	 * -1 means "not set" for every status argument; exactly one of showStatus and clickStatus may
	 * be set, or addStat throws.
	 */
	public void statPushMsg(int appId, int msgId, int showStatus, int clickPosition, int clickStatus, byte openType,
			String realOpenUrl) {

		PushReportStrategy strategy = PushReportStrategy.getInstance();
		// When PushReportStrategy refuses the event it is only logged and dropped.
		boolean bCanReport = strategy.shouldReport(appId, msgId, showStatus, clickStatus);

		if (!bCanReport) {
			LogUtils.d( "PushStat", String.format(
					"statPushMsg  appId:%d, msgId:%d, showStatus:%d,clickPosition:%d,clickStatus:%d", appId, msgId,
					showStatus, clickPosition, clickStatus));
			return;
		}
		LogUtils.d( "PushStat", "statPushMsg. appId:" + appId + ", msgid:" + msgId + ",showStatus:" + showStatus + ",clickPosition:"
				+ clickPosition + ",clickStatus:" + clickStatus + ",openType:" + openType);
		LogUtils.d( "testUsePushStatManager", "statPushMsg. appId:" + appId + ", msgid:" + msgId + ",showStatus:" + showStatus + ",clickPosition:"
				+ clickPosition + ",clickStatus:" + clickStatus + ",openType:" + openType);
		
		PushReportMsg report = new PushReportMsg();
		report.appId = appId;
		report.msgId = msgId;
		report.showStatus = showStatus;
		report.clickPosition = clickPosition;
		report.clickStatus = clickStatus;
		report.openType = openType;
		report.realOpenUrl = realOpenUrl;

		// Any click removes the heads-up notification for this message.
		if (report.clickStatus != -1)
			HeadsupManager.getInstance().removeNotification(appId, msgId);

		addStat(report);
		return;
	}

	/**
	 * Unlike addStat, this overwrites the status fields with the given values, including -1, and
	 * replaces statFlags instead of OR-ing; openType is copied only when the key is new.
	 */
	public synchronized void updateStat(PushReportMsg stat) {
		if (stat == null || stat.appId < 0 || stat.msgId < 0) {
			return;
		}
		
		HashMap<String, PushReportMsg> destMap = msgMap;
		if(isReporting) {
			destMap = tempMsgMap;
		}
		
		String key = stat.appId + "key" + stat.msgId;
		PushReportMsg report = destMap.get(key);
		if (report == null) {
			// A new key stores a new record built from stat rather than stat itself.
			PushReportMsg copy  = new PushReportMsg();
			copy.appId = stat.appId;
			copy.msgId= stat.msgId;
			copy.showStatus = stat.showStatus;
			copy.statFlags = stat.statFlags;
			copy.clickStatus = stat.clickStatus;
			copy.clickPosition = stat.clickPosition;
			copy.clickData = stat.clickData;
			copy.clickExtra = stat.clickExtra;
			copy.openType = stat.openType;
			
			destMap.put(key, copy);
		} else {
			report.showStatus = stat.showStatus;
			report.clickStatus = stat.clickStatus;
			report.clickPosition = stat.clickPosition;
			report.clickData = stat.clickData;
			report.clickExtra = stat.clickExtra;
			report.statFlags = stat.statFlags;
		}

		saveToFile();
	}

	public synchronized void addStat(PushReportMsg stat) {
		if (stat == null || stat.appId < 0 || stat.msgId < 0)
			return;
		
		// One event is either a show or a click; both set throws IllegalArgumentException.
		if(stat.showStatus != -1 && stat.clickStatus != -1)
			throw new IllegalArgumentException("");

		HashMap<String, PushReportMsg> destMap = msgMap;

		if (isReporting) {
			destMap = tempMsgMap;
		}

		String key = stat.appId + "key" + stat.msgId;
		PushReportMsg report = destMap.get(key);
		if (report == null) {
			report = new PushReportMsg();
			report.appId = stat.appId;
			report.msgId = stat.msgId;
			
			// Only the first event for a key copies statisticType and msgType from
			// PushMsgStatStore, when it has a record.
			PushMsgStatStore.MsgStatRecord record  = PushMsgStatStore.getInstance().getRecord(stat.appId, stat.msgId);
			if(record != null) {
				LogUtils.d( "PushStat", "statPushMsg : " + record.toString());
				report.statisticType = record.statisticType;
				report.msgType = record.msgType;
			}
			
			destMap.put(key, report);
			// A new record gets flag 2 for a show, 4 for a click, or 1 when neither status is set.
			if(stat.showStatus != -1) {
				report.showStatus = stat.showStatus;
				report.statFlags = 2;
			} else if(stat.clickStatus != -1) {
				report.clickStatus = stat.clickStatus;
				report.clickPosition = stat.clickPosition;
				report.clickData = stat.clickData;
				report.clickExtra = stat.clickExtra;
				report.statFlags = 4;
			} else {
				report.statFlags = 1;
			}
		}else {
			// An existing record ORs in the bit, so a show then a click gives 2 | 4 = 6; an event
			// with both statuses -1 changes only openType here.
			if(stat.showStatus != -1) {
				report.showStatus = stat.showStatus;
				report.statFlags |= 2;
			} else if(stat.clickStatus != -1) {
				report.clickStatus = stat.clickStatus;
				report.clickPosition = stat.clickPosition;
				report.clickData = stat.clickData;
				report.clickExtra = stat.clickExtra;
				report.statFlags |= 4;
			}
		}
		
		// Clicks pass -1, so they keep the open type stored by the show.
		if(stat.openType != -1) {
			report.openType = stat.openType;
		}
		
		saveToFile();
	}

	/**
	 * 写到文件
	 * 
	 * */
	private void saveToFile() {
		// An empty msgMap returns without touching the file.
		if (msgMap == null || msgMap.size() <= 0) {
			return;
		}

		File file = getStatFile();
		if (file == null)
			return;

		DataOutputStream dos = null;
		try {
			if (!file.exists())
				file.createNewFile();
			
			// Layout read back by loadFromFile: UTF version "12", a short record count, then per
			// record a short byte length and its JCE bytes.
			dos = new DataOutputStream(FileUtils.openOutputStream(file));
			dos.writeUTF("12");
			dos.writeShort(msgMap.size());
			for(PushReportMsg pushMsg : msgMap.values()) {
				// Each pooled stream goes back to the pool once its bytes are copied out.
				final JceOutputStream osBody = JceSynchronizedPool.getInstance().acquireout();
				pushMsg.writeTo(osBody);
				byte[] data = osBody.toByteArray();
				dos.writeShort(data.length);
				dos.write(data, 0, data.length);
				JceSynchronizedPool.getInstance().releaseOut(osBody);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {

		} finally {
			FileUtils.closeQuietly(dos);
		}
	}

	/**
	 * 从文件读取
	 * 
	 * */
	private void loadFromFile() {
		// A missing file leaves msgMap empty.
		if (msgMap == null) {
			msgMap = new HashMap<String, PushReportMsg>();
		}
		File file = getStatFile();
		if (file == null) {
			return;
		}

		if (!file.exists()) {
			return;
		}

		DataInputStream dis = null;
		try {
			dis = new DataInputStream(FileUtils.openInputStream(file));
			String version = dis.readUTF();
			// A missing version or one below 12 skips every record in the file.
			if (StringUtils.isEmpty(version) || Integer.parseInt(version) < 12) {
				return;
			}
			short read = dis.readShort();
			for (int i = 0; i < read; ++i) {
				// Each record is read by its length prefix, decoded and keyed the same way as in
				// addStat; the buffer is returned to FileUtils afterwards.
				ByteBuffer data = FileUtils.read(dis, dis.readShort());
				final JceInputStream osBody = new JceInputStream(data);

				PushReportMsg report = new PushReportMsg();
				report.readFrom(osBody);

				String key = report.appId + "key" + report.msgId;
				msgMap.put(key, report);

				FileUtils.getInstance().releaseByteBuffer(data);
			}
		} catch (Exception e) {
			// A truncated or corrupt file stops loading at the bad record; records decoded before
			// it stay in msgMap.
			e.printStackTrace();
		} finally {
			FileUtils.closeQuietly(dis);
		}
	}

	private synchronized void startReport() {
		this.isReporting = true;
		LogUtils.d("PushStat", "onStartReportStat");
	}

	/**
	 * On failure msgMap and the file are kept, so the same records go out on the next
	 * reportToServer.
	 */
	synchronized void onFinishReport(boolean bSuccess) {
		LogUtils.d("PushStat", "onFinishReportStat:" + bSuccess);
		if(bSuccess) {
			deleteStatFile();
		}
		
		isReporting = false;
		// 上报期间产生的统计合并回主表
		if(tempMsgMap != null && !tempMsgMap.isEmpty()) {
			LogUtils.d("PushStat", "import temp list stat data");
			// After a successful report msgMap is empty, so the temp records are copied as they
			// are.
			if(msgMap.isEmpty()) {
				msgMap.putAll(tempMsgMap);
			} else {
				for (Map.Entry<String, PushReportMsg> next : tempMsgMap.entrySet()) {
					String key = next.getKey();
					PushReportMsg value = next.getValue();
					PushReportMsg report = msgMap.get(key);
					if(report == null) {
						msgMap.put(key, value);
					} else {
						// For a key present in both maps, only temp fields that are not -1
						// overwrite; flags are OR-ed, so stored 2 and temp 4 give 6. clickData,
						// clickExtra and openType from temp are not copied.
						if(value.clickStatus != -1)
							report.clickStatus = value.clickStatus;
						
						if(value.clickPosition != -1)
							report.clickPosition = value.clickPosition;
						
						if(value.showStatus != -1)
							report.showStatus = value.showStatus;
						
						report.statFlags |= value.statFlags;
					}
				}
			}
			// The merged msgMap reaches the file with the next saveToFile, called from addStat or
			// updateStat.
			tempMsgMap.clear();
		}
	}

	private void deleteStatFile() {
		LogUtils.d("PushStat", "deleteFile");
		if (msgMap != null) {
			// Clears the in-memory records together with the file.
			msgMap.clear();
		}
		
		File file = getStatFile();
		if (file != null && file.exists()) {
			file.delete();
		}
	}

	static File getStatFile() {
		// Fixed file name in the FileUtils data directory, shared by saveToFile, loadFromFile and
		// deleteStatFile.
		return new File(FileUtils.getDataDir(), "statservice.dat");
	}

	public void reportToServer() {
		// Returns before startReport when nothing is pending or the GUID is all zero, so
		// isReporting stays false.
		if (msgMap == null || msgMap.isEmpty()) {
			LogUtils.d("PushStat", "No push report; ignore");
			return;
		}
		
		GuidManager guidManager = GuidManager.getInstance();
		byte[] guid = guidManager.getGuid();
		if(guidManager.isAllZero(guid)) {
			LogUtils.d("PushStat", "GUID invalid, how could this happen?");
			return;
		}
		
		startReport();
		
		ReportPushMsgReq req = new ReportPushMsgReq();
		req.guid = guid;
		req.pushSource = PushAppInfoManager.getPushSource();
		// Snapshots the record objects into the request list.
		req.reportMsgs = new ArrayList<PushReportMsg>(msgMap.values());
		byte[] key = null;
		try {
			// The key is fetched by id from QBKeyStore; on failure the method returns without
			// sending.
			key = QBKeyStore.getKeyBytesById(13);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		byte[] data = req.toByteArray();
		// The JCE-encoded request is DES-encrypted and sent as the "vtData" field.
		data = DesUtils.DesEncrypt(key, data, 1);

		// Passing this as the callback routes the result to onFinishReport.
		RawWupRequest in = new RawWupRequest("pushreport", "reportMsgStatus", this);
		in.setUrl("http://stats.example");
		in.setIsFromService(true);
		in.put("vtData", data);
		WUPTaskProxy.send(in);
	}

	@Override
	public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase ret) {
		// A delivered response that is not successful counts as a failed report.
		onFinishReport(ret.isSuccess());		
	}

	@Override
	public void onWUPTaskFail(WUPRequestBase request) {
		onFinishReport(false);
	}
}
