/*
 * Decodes binary responses from the push connection and routes each push message to a display, a
 * cache, a server feedback or an in-process handler. onResponse parses a Jce Command, TEA-decodes
 * it when cmdId is 4, and hands the PushRsp to handlePushRsp. handlePushRsp updates the heartbeat
 * interval, cookie and data version on the shared pushService, drops duplicates and groups the
 * messages by push type. dispatchPushMsg runs type-specific handlers first, then offers the
 * message to pushService.dispatchPush; a refused message goes to handleUndispatched, which runs
 * commands or extend messages or caches the message. Tips, app messages and shortcut commands may
 * first fetch an image on a PictureTask and continue from its callback.
 */
package com.tencent.mtt.browser.push.service;

import MTT.AppMsg;
import MTT.CmdMsg;
import MTT.CommCmdParam;
import MTT.CommMsg;
import MTT.Command;
import MTT.DelNotifyMsgEvent;
import MTT.ExtendMsg;
import MTT.HotListRsp;
import MTT.HotWordInfo;
import MTT.PushData;
import MTT.PushRsp;
import MTT.StateSyncCmdParam;
import MTT.TipsMsg;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.taf.JceInputStream;
import com.taf.JceUtil;
import com.tencent.common.http.Apn;
import com.tencent.common.manifest.AppManifest;
import com.tencent.common.manifest.EventEmiter;
import com.tencent.common.manifest.EventMessage;
import com.tencent.common.task.TaskCallback;
import com.tencent.common.task.TaskScheduler;
import com.tencent.common.utils.ByteUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.TEACoding;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.facade.IAccountService;
import com.tencent.mtt.base.connection.ConnectionResponse;
import com.tencent.mtt.base.connection.IResponseHandler;
import com.tencent.mtt.base.notification.facade.INotify;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.stat.facade.IStatisticsModuleService;
import com.tencent.mtt.base.task.PictureTask;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.browser.download.facade.IBussinessDownloadService;
import com.tencent.mtt.browser.file.facade.IWeiyunOffLineNotifier;
import com.tencent.mtt.browser.homepage.appdata.facade.AppDataItem;
import com.tencent.mtt.browser.hotword.facade.IHotwordService;
import com.tencent.mtt.browser.intent.facade.IShortcutInstallerService;
import com.tencent.mtt.browser.memstat.facade.IMemoryUsageStatService;
import com.tencent.mtt.browser.push.PushMessageConverter;
import com.tencent.mtt.browser.push.RawPushData;
import com.tencent.mtt.browser.push.badge.BadgeUtils;
import com.tencent.mtt.browser.push.facade.IPushMsgReceiver;
import com.tencent.mtt.browser.push.ui.PushAuthorizeAppCache;
import com.tencent.mtt.browser.push.ui.PushUtils;
import com.tencent.mtt.browser.share.facade.IShare;
import com.tencent.mtt.base.geolocation.GeolocationManager;
import com.tencent.mtt.businesscenter.facade.IHostService;
import com.tencent.mtt.businesscenter.facade.IInternalDispatchServer;
import com.tencent.mtt.external.cooperate.facade.ICooperateService;
import com.tencent.mtt.log.access.Logs;
import com.tencent.mtt.log.framework.util.StringUtils2;
import com.tencent.mtt.logcontroller.facade.ILogService;
import com.tencent.mtt.operation.event.EventLogger;
import com.tencent.mtt.operation.res.OperationResHub;
import com.tencent.mtt.operation.stat.OperationStatManager;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.react.update.ReactUpdateManager;
import com.tencent.mtt.settings.MultiProcessSettingManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The connection layer calls handleRespCode with status codes and onResponse with payloads; every
 * path works through the service passed to the constructor.
 */
public class PushRespProcessor implements IResponseHandler {
	/**
	 * Owning service: it supplies the account id, heartbeat and cookie setters, feedback queues,
	 * and dispatchPush/dispatchTips, which hand messages to in-process handlers.
	 */
	PushRemoteServiceBase pushService;
	/**
	 * App-message notifier obtained for the same service; only handleAppMsg uses it.
	 */
	AppPushManager notifyHelper;

	public PushRespProcessor(PushRemoteServiceBase service) {
		pushService = service;
		notifyHelper = AppPushManager.getInstance(pushService);
	}

	/**
	 * Returns true only for a positive code below 0xff00, which is stored as the request state;
	 * zero and negative codes change nothing and return false.
	 */
	@Override
	public boolean handleRespCode(int resp) {
		boolean error = false;
		if (resp >= 0xff00) {
			LogUtils.d("PushRespProcessor", "recv 0x" + Integer.toHexString(resp));
			// A code at or above 0xff00 counts as a good response, so state 2 is recorded before
			// any interval is read.
			PushRequestState.setState(pushService.getAccountId(), 2);
			// Codes above 0xff05 carry an interval: 0xff00+32 gives (32-5)*10 = 270, the smallest
			// value applied, while 0xff00+20 gives 150 and leaves the heartbeat unchanged.
			if (resp > 0xff00 + 5) {
				int nextInterval = (resp - (0xff00 + 5)) * 10;
				LogUtils.d("PushRespProcessor", "receive nextInterval:" + nextInterval);
				if (nextInterval >= 270) {
					pushService.setHeartbeatInterval(nextInterval);
				}
			}
			// This runs for every code at or above 0xff00, including 0xff00 to 0xff05, which carry
			// no interval.
			pushService.onResponseReceived();
		} else if (resp > 0) {
			error = true;
			PushRequestState.setState(pushService.getAccountId(), resp);
		}
		return error;
	}

	/**
	 * Null data is ignored. Any exception from decoding or handling ends in the empty catch, and
	 * then onResponseReceived is not called.
	 */
	@Override
	public void onResponse(ConnectionResponse res) {
		byte[] result = res.getData();
		if (result != null) {
			try {
				decodeCommand(result);
				pushService.onResponseReceived();
			} catch (Exception localException) {
			}
		}
	}

	/**
	 * Only cmdId 2 (plain PushRsp bytes) and cmdId 4 (TEA-encoded with the shared
	 * PushRemoteService key) are handled; other ids and null bodies are dropped without a log.
	 */
	private void decodeCommand(byte[] result) {
		if (result != null) {
			Command cmd = new Command();
			try {
				JceInputStream jis = new JceInputStream(result);
				jis.setServerEncoding("utf8");
				// A Command that cannot be read is reported with a stack trace and abandoned.
				cmd.readFrom(jis);
			} catch (Exception ex) {
				ex.printStackTrace();
				return;
			}
			// The length is used only by the log line below.
			int len = (cmd.body == null) ? 0 : cmd.body.length;
			LogUtils.d("PushRespProcessor", "[decodeCommandRsp] recv cmd:" + cmd.cmdId + ",len:" + len);
			byte[] rawData = cmd.body;
			if (rawData != null) {
				if (cmd.cmdId == 2) {
					handlePushRsp(rawData);
				} else if (cmd.cmdId == 4) {
					byte[] uncompressData = new TEACoding(PushRemoteService.teaKey).decode(rawData);
					// decode yields null when the bytes cannot be decoded; the message is then
					// logged as an error with a hex dump, and nothing is dispatched.
					if (uncompressData != null) {
						handlePushRsp(uncompressData);
					} else {
						LogUtils.e("PushRespProcessor", new RuntimeException("TEA decode error"));
						LogUtils.d("PushRespProcessor", ByteUtils.toHexStr(rawData));
					}
				}
			}
		}
	}

	/**
	 * Reads a PushRsp and applies its connection settings before looking at rtnCode, so the
	 * interval and cookie are updated whatever the code is.
	 */
	private void handlePushRsp(byte[] rawData) {
		PushRsp pushRsp = new PushRsp();
		try {
			JceInputStream jis = new JceInputStream(rawData);
			jis.setServerEncoding("utf8");
			pushRsp.readFrom(jis);
		} catch (Exception e) {
			LogUtils.d("PushRespProcessor", "handlePushRsp ex:" + e.toString());
			e.printStackTrace();
			return;
		}
		int rtnCode = pushRsp.rtnCode;
		int nextInterval = pushRsp.nextInterval;
		boolean keepAlive = (pushRsp.keepAlive != 0);
		LogUtils.d("PushRespProcessor", "[decodePushRsp] PushRsp.eRtnCode:" + rtnCode + " iNextInterval:" + nextInterval + " cKeepAlive:" + keepAlive);

		if (pushService.isBrowserActive()) {
		}
		// Unlike handleRespCode, no 270 floor is applied here; the server value is used as
		// received.
		pushService.setHeartbeatInterval(nextInterval);
		pushService.setCookie(pushRsp.routeInfo);
		if (pushRsp.dataVer != null) {
			// dataVer is stored as a hex string in the multi-process settings under push_dataVer,
			// where other processes can read it.
			MultiProcessSettingManager.getInstance().setString("push_dataVer", ByteUtils.byteToHexString(pushRsp.dataVer));
		}

		// For rtnCode 0 with messages, they are dispatched and then feedback is sent for the whole
		// original list, duplicates included. An empty list with keepAlive 0 requests a stop, -3
		// requests a stop, 1 stops the service, and any other code only keeps the settings above.
		if (rtnCode == 0) {
			ArrayList<PushData> dataList = pushRsp.pushDatas;
			if (dataList != null && (!dataList.isEmpty())) {
				dispatchPushList(dataList);
				pushService.feedbackPushList(dataList, keepAlive);
			} else {
				if (!keepAlive)
					pushService.requestStop();
			}
		} else if (rtnCode == -3) {
			pushService.requestStop();
		} else if (rtnCode == 1) {
			pushService.stopSelf();
		}
	}

	/**
	 * A message is rejected when its data is null. With dedupFlag 1 it is also rejected if
	 * PushCacheManager already holds a matching key, and its key is added on first sight, so a
	 * second copy is dropped for as long as that key stays. Messages with any other dedupFlag are
	 * never checked or recorded.
	 */
	private boolean acceptPushData(PushData data) {
		boolean accept = true;
		if (data.data == null) {
			LogUtils.d("PushRespProcessor", "Empty push data, ignore");
			accept = false;
		} else {
			if (data.dedupFlag == 1) {
				if (PushCacheManager.getInstance().hasMatchingKey(data)) {
					LogUtils.d("PushRespProcessor", "Duplicate message, ignore appid:" + data.appId + "msgid:" + data.msgId);
					accept = false;
				} else {
					PushCacheManager.getInstance().addKey(data);
				}
			}
		}
		return accept;
	}

	private void dispatchPushList(ArrayList<PushData> list) {
		// A single message skips grouping and goes straight to dispatchPushMsg.
		if (list.size() == 1) {
			PushData data = list.get(0);
			if (acceptPushData(data)) {
				dispatchPushMsg(new RawPushData(data));
			}
			return;
		}
		// Accepted messages are grouped by pushType and keep their arrival order within each
		// group.
		SparseArray<ArrayList<RawPushData>> batches = new SparseArray<ArrayList<RawPushData>>();
		for (PushData data : list) {
			if (acceptPushData(data)) {
				ArrayList<RawPushData> batch = batches.get(data.pushType);
				if (batch == null) {
					batch = new ArrayList<RawPushData>();
					batches.put(data.pushType, batch);
				}
				batch.add(new RawPushData(data));
			}
		}
		int count = batches.size();
		// SparseArray keeps its keys sorted, so groups run in ascending type order: types [4,1,4]
		// dispatch the type 1 batch first, then both type 4 messages.
		for (int index = 0; index < count; index++) {
			dispatchPushBatch(batches.keyAt(index), batches.valueAt(index));
		}
	}

	/**
	 * Every message is first recorded for reporting and statistics. Types 1 and 2 are handled
	 * entirely by their own handlers and return early. Type 4 may be consumed by the account check
	 * or handleSpecialPush. Everything else goes to pushService.dispatchPush, with
	 * handleUndispatched as the fallback.
	 */
	protected void dispatchPushMsg(RawPushData rawPushData) {
		LogUtils.d("PushRespProcessor", ">>>>>>>>   [dispatchPushMsg] push type:" + rawPushData.type + " appId = " + rawPushData.appId + "m.mMsgId:" + rawPushData.msgId + " reportFlag:" + rawPushData.reportFlag + " mPriority:" + rawPushData.messagePriority);
		PushReportStrategy.getInstance().recordTips(rawPushData.appId, rawPushData.msgId, rawPushData.reportFlag);
		PushMsgStatStore.getInstance().addRecord(rawPushData.appId, rawPushData.msgId, rawPushData.statInfo, rawPushData.type);
		switch (rawPushData.type) {
		case 1:
			PushEventReporter2.getInstance().statShow(rawPushData.appId, rawPushData.msgId, -1);
			handleTips(rawPushData);
			return;
		case 2:
			PushEventReporter2.getInstance().statShow(rawPushData.appId, rawPushData.msgId, -1);
			handleAppMsgPush(rawPushData);
			return;
		case 4:
			// A message bound to another account ends here without dispatch, caching or feedback.
			if(!isShareAccountValid(rawPushData)){
				LogUtils.d("PushRespProcessor", "Share from others, ignore");
				return;
			}
			// App 217 is handed to the service first. handleSpecialPush also returns true for 217,
			// so it never reaches the general dispatch below.
			if (rawPushData.appId == 217){
				pushService.dispatchPush(rawPushData);
			}
			if (handleSpecialPush(rawPushData)) {
				return;
			}
			break;
		case 6:
			if (rawPushData.appId == 227) {
				PushEventReporter2.getInstance().statShow(rawPushData.appId, rawPushData.msgId, -1);
			}
			break;
		default:
			break;
		}
		// Reached by types 5, 6, other types, and type 4 messages that handleSpecialPush did not
		// consume.
		boolean result = pushService.dispatchPush(rawPushData);
		LogUtils.d("PushRespProcessor", "[dispatchPushMsg] result:" + result);
		if (!result) {
			handleUndispatched(rawPushData);
		}
		switch (rawPushData.type) {
		// Type 5 commands are also broadcast on the EventEmiter after dispatch or the fallback has
		// run. The event name ends with the command string, and the payload is the CmdMsg plus
		// whether the service accepted it.
		case 5:
			CmdMsg cmd = PushMessageConverter.toCmdMsg(rawPushData);
			if (cmd != null) {
				String eventType = ".browser.push.service.PushRespProcessor.CmdMsg." + cmd.command;
				EventEmiter.getDefault().emit(new EventMessage(eventType, new Object[] { cmd, result }));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Parses the tips and picks one path. opType 19 removes notifications. Badge type 1 only sets
	 * the desktop badge. Other tips may fetch an icon and then reach showTips, from the callback
	 * when a fetch is needed.
	 */
	public void handleTips(final RawPushData m) {
		final TipsMsg tips = PushMessageConverter.toTipsMsg(m);
		LogUtils.d("PushRespProcessor", "tips:" + tips);
		if (tips == null) {
			EventLogger.recordEventLegacy("PushTips", "aID[" + m.appId + "]/mID[" + m.msgId + "]", "收到PushTips", "解析Tips失败", "pushdev", -1, 1);
			return;
		} else {
			EventLogger.recordEventLegacy("PushTips", "aID[" + m.appId + "]/mID[" + m.msgId + "]", "收到PushTips", "tips : " + tips.getDescription(), "pushdev", 2, 1);
		}
		// Each stage of a tip's handling sends a stat with a different code pair, keyed by
		// appId_tipsId.
		OperationStatManager.sendStat(Integer.valueOf(2), m.appId + "_" + tips.tipsId, Integer.valueOf(-1), Integer.valueOf(0), Integer.valueOf(0));
		if (tips.clickEvent.opType == 19) {
			// 撤销通知栏
			OperationStatManager.sendStat(Integer.valueOf(2), m.appId + "_" + tips.tipsId, Integer.valueOf(-1), Integer.valueOf(0x41), Integer.valueOf(4));
			// The eventData holds a DelNotifyMsgEvent. Any Throwable while parsing or cancelling
			// is printed, skips the remaining ids, and still reaches the log and return below.
			NotificationManager manager = (NotificationManager) pushService.getSystemService("notification");
			try {
				DelNotifyMsgEvent delEvent = JceUtil.parseRawData(DelNotifyMsgEvent.class, tips.clickEvent.eventData);
				// delType 3 clears everything for the app: HeadsupManager for app 111, otherwise
				// the notification tagged with the appId string and id 91.
				if (delEvent.delType == 3) {
					LogUtils.d("PushRespProcessor", "clear ALL notification: appId: " + delEvent.appId);
					if(delEvent.appId == 111){
						HeadsupManager.getInstance().clearMatching(111, -1, true);
					}else {
						manager.cancel(delEvent.appId + "", 91);
					}
				} else {
					// delType 2 clears through HeadsupManager and always passes 111 as the app id.
					// delType 1 cancels the notification tagged with the msgId string, id 93 for
					// app 111 and 91 otherwise. Other delType values loop without clearing
					// anything.
					for (Integer msgId : delEvent.ids) {
						if (delEvent.delType == 2) {
							LogUtils.d("PushRespProcessor", "clear USE_MSG_ID notification: " + msgId + " appId: " + delEvent.appId);
							HeadsupManager.getInstance().clearNotification(111, msgId);
						} else if (delEvent.delType == 1) {
							LogUtils.d("PushRespProcessor", "clear USE_CHANNEL notification: " + msgId + " appId: " + delEvent.appId);
							if(delEvent.appId == 111){
								manager.cancel(msgId + "", 93);
							}else {
								manager.cancel(msgId + "", 91);
							}
						}
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
			EventLogger.recordEventLegacy("PushTips", "aID[" + m.appId + "]/mID[" + m.msgId + "]", "删除Notify", "", "pushdev");
			return;
		}
		// 显示桌面小红点
		if (tips.badgeType == 1 || tips.badgeType == 2) {
			// Badge types 1 and 2 both set the launcher badge to badgeNum.
			EventLogger.recordEventLegacy("PushTips", "aID[" + m.appId + "]/mID[" + m.msgId + "]", "桌面红点(bBadgeType == 1)", "", "pushdev", 2);
			// The count is saved to push_badge and counted only when setBadge reports success, so
			// the stored value matches what was applied.
			if(BadgeUtils.setBadge(pushService, tips.badgeNum)){
				LogUtils.d("PushRespProcessor", "BadgeUtils.setBadge: " + tips.badgeNum);
				MultiProcessSettingManager.getInstance().setInt("push_badge", tips.badgeNum);
				LogUtils.d("PushRespProcessor", "BadgeUtils.getBadge: " + MultiProcessSettingManager.getInstance().getInt("push_badge", 0));
				StatManager.getInstance().statCount("BKN1");
			}
			// Type 1 is badge-only and stops here; type 2 goes on to display the tips as well.
			if (tips.badgeType == 1) {
				EventLogger.recordEventLegacy("PushTips", "aID[" + m.appId + "]/mID[" + m.msgId + "]", "桌面红点(bBadgeType == 1)", "", "pushdev");
				OperationStatManager.sendStat(Integer.valueOf(2), m.appId + "_" + tips.tipsId, Integer.valueOf(-1), Integer.valueOf(0x43), Integer.valueOf(5));
				return;
			}

		}
		// Only iconType 1 with tipsType 0, 1, 2, 9, 10 or 11 fetches iconUrl; all other tips are
		// shown with whatever iconData they already carry.
		if (tips.iconType == 1 && (tips.tipsType == 0 || tips.tipsType == 2 || tips.tipsType == 9 || tips.tipsType == 10 || tips.tipsType == 11 || tips.tipsType == 1)) {
			// 图片不随结构体下发
			PictureTask pictureTask = new PictureTask(tips.iconUrl, new TaskCallback() {

				@Override
				public void onTaskFailed(Task task) {
					EventLogger.recordEventLegacy("PushTips", "aID[" + m.appId + "]/mID[" + m.msgId + "]", "加载图片失败！", "URL: " + task.getTaskUrl(), "pushdev", 0);
					showTips(m, tips);
				}

				@Override
				public void onTaskCompleted(Task task) {
					EventLogger.recordEventLegacy("PushTips", "aID[" + m.appId + "]/mID[" + m.msgId + "]", "加载图片成功。", "URL: " + task.getTaskUrl(), "pushdev");
					try {
						PictureTask pictureTask = (PictureTask) task;
						Bitmap bmp = BitmapUtils.getBitmaptemp(pictureTask.getResponseData());
						tips.iconData = BitmapUtils.Bitmap2Bytes(bmp);
						showTips(m, tips);
					} catch (Exception exc) {
						OperationStatManager.sendStat(Integer.valueOf(2), m.appId + "_" + tips.tipsId, Integer.valueOf(-1), Integer.valueOf(1), Integer.valueOf(5));
						ICooperateService service = QBContext.getInstance().getService(ICooperateService.class);
						if (service != null)
							service.reportException(Thread.currentThread(), new Exception("PushNotificationException1", exc), "", null);
					} catch (OutOfMemoryError e) {
						ICooperateService service = QBContext.getInstance().getService(ICooperateService.class);
						if (service != null)
							service.reportException(Thread.currentThread(), new Exception("PushNotificationException2", e), "", null);
						OperationStatManager.sendStat(Integer.valueOf(2), m.appId + "_" + tips.tipsId, Integer.valueOf(-1), Integer.valueOf(2), Integer.valueOf(5));
						QBContext.getInstance().getService(IMemoryUsageStatService.class).onOutOfMemory(0);
					}

				}
			}, false, null, (byte) 0);
			// The fetch runs asynchronously on the TaskScheduler, so handleTips returns before
			// showTips runs.
			pictureTask.setConnectionClose();
			TaskScheduler.getInstance().execute(pictureTask);
		} else {
			showTips(m, tips);
		}

	}

	/**
	 * Tries the display routes in order and stops at the first that takes the tips: the new
	 * operation framework, the in-browser UI for non-browser tips, the desktop for keep-alive
	 * tips, an outside notification for banner tips, and otherwise PushCacheManager.
	 */
	void showTips(RawPushData m, TipsMsg tips) {
		OperationStatManager.sendStat(Integer.valueOf(2), m.appId + "_" + tips.tipsId, Integer.valueOf(-1), Integer.valueOf(3), Integer.valueOf(0));

		// The extra is copied onto the message before any route, so a dispatched or cached message
		// carries it.
		m.tipsExtra = tips.extra;
		if (handleNewFrameworkTips(m, tips)) {
			EventLogger.recordEventLegacy("PushTips", "aID[" + m.appId + "]/mID[" + m.msgId + "]", "由新框架处理tips消息", "", "pushdev");
			return;
		}

		// Tips types 2, 9 and 11 skip the in-browser attempt and go straight to the notification
		// routes.
		if (!isBrowserTips(tips)) {
			EventLogger.recordEventLegacy("PushTips", "aID[" + m.appId + "]/mID[" + m.msgId + "]", "尝试浏览器界面内展示", "", "pushdev");
			// 尝试web界面内展示
			OperationStatManager.sendStat(Integer.valueOf(2), m.appId + "_" + tips.tipsId, Integer.valueOf(-1), Integer.valueOf(4), Integer.valueOf(0));
			if (pushService.dispatchTips(m, tips)) {
				EventLogger.recordEventLegacy("PushTips", "aID[" + m.appId + "]/mID[" + m.msgId + "]", "浏览器界面已展示tips内容", "", "pushdev");
				LogUtils.d("hfpush", "handleTipsMsg can dispatchPushMessage");
				return;
			} else {
				OperationStatManager.sendStat(Integer.valueOf(2), m.appId + "_" + tips.tipsId, Integer.valueOf(-1), Integer.valueOf(5), Integer.valueOf(0));
			}
		}
		// A keep-alive tip rejected by showDesktop does not try the banner branch; it falls
		// through to the cache at the end.
		if (PushTipsNotifier.isKeepAliveType(tips)) {
			OperationStatManager.sendStat(Integer.valueOf(2), m.appId + "_" + tips.tipsId, Integer.valueOf(-1), Integer.valueOf(6), Integer.valueOf(5));
			if (PushTipsNotifier.showDesktop(pushService, m, tips)) {
				EventLogger.recordEventLegacy("PushTips", "aID[" + m.appId + "]/mID[" + m.msgId + "]", "成功展示桌面广告", "", "pushdev");
				LogUtils.d("PushRespProcessor", "has showed on Desktop tips.bTipsType " + tips.tipsType + ",  iconType = " + tips.iconType + ", tips   = " + tips);
				return;
			} else {
				EventLogger.recordEventLegacy("PushTips", "aID[" + m.appId + "]/mID[" + m.msgId + "]", "桌面广告不符合展示条件", "", "pushdev", 0);
			}
		}
		else if (PushTipsNotifier.isBannerType(tips)) {
			// Receivers registered for the appId get the tips before the notification switch is
			// checked, so they are told even when notifications for the app are turned off.
			IPushMsgReceiver[] observers = AppManifest.getInstance().queryExtensions(IPushMsgReceiver.class, m.appId);
			if (observers != null && observers.length > 0) {
				for (IPushMsgReceiver observer : observers) {
					observer.onTipsMsg(m.appId, tips);
				}
			}
			EventLogger.recordEventLegacy("PushTips", "aID[" + m.appId + "]/mID[" + m.msgId + "]", "展示浏览器外部通知", "", "pushdev");
			OperationStatManager.sendStat(Integer.valueOf(2), m.appId + "_" + tips.tipsId, Integer.valueOf(-1), Integer.valueOf(7), Integer.valueOf(0));
			// With the app's notifications turned off, the tips is dropped, not cached, and
			// reported as not shown with code 5.
			if (!pushService.isAppNotificationEnabled(m.appId)) {
				EventLogger.recordEventLegacy("PushTips", "aID[" + m.appId + "]/mID[" + m.msgId + "]", "用户关闭了浏览器外部通知", "", "pushdev", -1);
				OperationStatManager.sendStat(Integer.valueOf(2), m.appId + "_" + tips.tipsId, Integer.valueOf(-1), Integer.valueOf(0x42), Integer.valueOf(4));
				PushEventReporter2.getInstance().statShow(m.appId, m.msgId, 5);
				return;
			}
			// Type 11 is shown only while the screen is off. With the screen on, or with no
			// PowerManager, it is cached.
			if (tips.tipsType == 11) {
				PowerManager pm = (PowerManager) ContextHolder.getAppContext().getSystemService("power");
				boolean isScreenOn = pm == null ? true : pm.isScreenOn();
				LogUtils.d("PushRespProcessor", "received _ETT_BROWSER_LOCKSCREEN message isScreenOn: " + isScreenOn);
				if (isScreenOn) {
					EventLogger.recordEventLegacy("PushTips", "aID[" + m.appId + "]/mID[" + m.msgId + "]", "锁屏通知不符合展示条件，入缓存", "屏幕未锁定！", "pushdev", 0);
					OperationStatManager.sendStat(Integer.valueOf(2), m.appId + "_" + tips.tipsId, Integer.valueOf(-1), Integer.valueOf(8), Integer.valueOf(2));
					PushCacheManager.getInstance().cacheMessage(m);
					return;
				}
			}
			PushTipsNotifier.showTipsNotify(m.appId, m.msgId, tips, m.getExtras(), m.notifyExtra);
			return;
		}
		// Reached by tips that are neither keep-alive nor banner, and by keep-alive tips that
		// showDesktop rejected.
		EventLogger.recordEventLegacy("PushTips", "aID[" + m.appId + "]/mID[" + m.msgId + "]", "不符合展示条件，入缓存", "", "pushdev", 2);
		OperationStatManager.sendStat(Integer.valueOf(2), m.appId + "_" + tips.tipsId, Integer.valueOf(-1), Integer.valueOf(9), Integer.valueOf(2));
		PushCacheManager.getInstance().cacheMessage(m);
	}

	/**
	 * Returns true when OperationResHub takes the message. tipsType 13 goes to channel 2 unless
	 * iconType is 0. Type 1 messages with tipsType 4, 5 or 6 and a click opType of 14 or 17 go to
	 * channel 3. Returning false lets showTips continue with its own routes.
	 */
	private boolean handleNewFrameworkTips(RawPushData m, TipsMsg tips) {
		if (tips.tipsType == 13) {
			StatManager.getInstance().statCount("AWNWF51_MENU-TIPS-" + m.appId + "-" + m.msgId);
			// A tipsType 13 message with iconType 0 is refused and counted, and showTips then
			// handles it like any other tips.
			if (tips.iconType == 0) {
				EventLogger.recordEventLegacy("PushTips", "aID[" + m.appId + "]/mID[" + m.msgId + "]", "菜单运营却带了图片数据？？？", "这种消息被终端强制屏蔽了，为什么？", "pushdev", -1);
				OperationStatManager.sendStat(Integer.valueOf(2), m.appId + "_" + m.msgId, Integer.valueOf(-1), Integer.valueOf(0x8c), Integer.valueOf(5));
				return false;
			}
			EventLogger.recordEventLegacy("PushTips", "aID[" + m.appId + "]/mID[" + m.msgId + "]", "收到菜单运营配置", "", "pushdev", 1);
			OperationResHub.getInstance().handlePush(2, m);
			OperationStatManager.sendStat(Integer.valueOf(2), m.appId + "_" + m.msgId, Integer.valueOf(-1), Integer.valueOf(0x8d), Integer.valueOf(4));
			return true;
		}
		if (m.type == 1 && (tips.tipsType == 6 || tips.tipsType == 5 || tips.tipsType == 4)) {
			if ((tips.clickEvent != null && (tips.clickEvent.opType == 14 || tips.clickEvent.opType == 17))) {

				if (tips.tipsType == 5 || tips.tipsType == 4) {
					tips.url = "qb://home";
					tips.urlType = 1;
					m.data = PushMessageConverter.toBytes(tips);
				}
				LogUtils.d("PushRespProcessor", "收到压屏配置");
				// beta环境下记录当次app的保活调度状态
				if (QBContext.getInstance().getService(IHostService.class).isBetaVersion()) {
					SharedPreferences.Editor sharedPreferencesEditor = ContextHolder.getAppContext().getSharedPreferences("LAST_HEARTBEAT", 4).edit();
					sharedPreferencesEditor.putInt("LAST_HEARTBEAT_STATE" + m.appId + m.msgId, PushRemoteService.lastHeartbeatState);
					sharedPreferencesEditor.putLong("LAST_HEARTBEAT_TIME" + m.appId + m.msgId, PushRemoteService.lastHeartbeatTime);
					sharedPreferencesEditor.putLong("GET_WEB_TIPS" + m.appId + m.msgId, System.currentTimeMillis());
					sharedPreferencesEditor.commit();
					LogUtils.d("WebTipsTrigger", "存储收到压屏的时间" + "  appid：" + m.appId + " msgId：" + m.msgId);
				}
				StatManager.getInstance().statCount("AWNWF51_FS-TIPS-GET");
				EventLogger.recordEventLegacy("PushTips", "aID[" + m.appId + "]/mID[" + m.msgId + "]", "收到压屏配置", "", "pushdev", 1);
				OperationResHub.getInstance().handlePush(3, m);
				OperationStatManager.sendStat(Integer.valueOf(2), m.appId + "_" + m.msgId, Integer.valueOf(-1), Integer.valueOf(0x8e), Integer.valueOf(0));
				return true;
			}
		}
		return false;
	}

	/**
	 * Browser tips (types 2, 9 and 11) are the ones showTips never offers to dispatchTips.
	 */
	private boolean isBrowserTips(TipsMsg tips) {
		return tips.tipsType == 2 || tips.tipsType == 9 || tips.tipsType == 11;
	}

	/**
	 * Messages with app id 217 or 211 in a type 4 batch go one by one first. What remains is
	 * dispatched singly when only one message is left or the type is 1, 2, 5 or 6. Any other type
	 * with two or more messages is offered to dispatchPushList as a whole, which skips
	 * dispatchPushMsg's recording, account check and special handling.
	 */
	private void dispatchPushBatch(int pushType, ArrayList<RawPushData> batch) {
		LogUtils.d("PushRespProcessor", "dispatch " + batch.size() + " push type:" + pushType);
		if (batch.isEmpty()) {
			return;
		}
		/* 系统优先分发微云和分享消息 */
		if (pushType == 4) {
			// Removal goes through the iterator so the loop can drop entries from the batch it
			// walks.
			Iterator<RawPushData> itr = batch.iterator();
			while (itr.hasNext()) {
				RawPushData m = itr.next();
				if (m.appId == 217 || m.appId == 211) {
					dispatchPushMsg(m);
					itr.remove();
				}
			}
		}
		if (!batch.isEmpty()) {
			if (batch.size() == 1) {
				dispatchPushMsg(batch.get(0));
			} else if (pushType == 1) {
				for (RawPushData msg : batch) {
					dispatchPushMsg(msg);
				}
			} else if (pushType == 5) {
				for (RawPushData msg : batch) {
					dispatchPushMsg(msg);
				}
			} else if (pushType == 2) {
				for (RawPushData msg : batch) {
					dispatchPushMsg(msg);
				}
			} else if (pushType == 6) {
				for (RawPushData msg : batch) {
					dispatchPushMsg(msg);
				}
			} else {
				// If the service refuses the batch, each message gets the per-type fallback:
				// commands run, extend messages are delivered, and the rest are cached.
				boolean result = pushService.dispatchPushList(pushType, batch);
				if (!result) {
					for (RawPushData msg : batch) {
						handleUndispatched(msg);
					}
				}
			}
		}
	}
	
	/**
	 * A message with an empty account or "0" is accepted. Otherwise the current multi-process user
	 * must exist and its qq must equal the account; with no signed-in user the message is
	 * rejected.
	 */
	private boolean isShareAccountValid(RawPushData m){
		if(TextUtils.isEmpty(m.account) || "0".equalsIgnoreCase(m.account))
			return true;
		IAccountService accountService = QBContext.getInstance().getService(IAccountService.class);
		AccountInfo currentUser = accountService.getCurrentUserInfoForMutiProcess();
		if (currentUser == null)
			return false;
		return StringUtils.isStringEqual(currentUser.qq, m.account);
	}

	/**
	 * Runs a shortcut command from its params map; an unparsable map does nothing and sends no
	 * feedback. The type is parsed with 1 as the fallback. Type 2 creates the browser shortcut and
	 * sends feedback 0. Type 1 installs a shortcut. Any other type sends feedback 1.
	 */
	public void handleCmdMsg(RawPushData rawMsg, CmdMsg cmd) {
		Map<String, String> cmdParams = parseCmdParams(cmd);
		if (cmdParams != null) {
			int type = StringUtils.parseInt(cmdParams.get("type"), 1);
			if (type == 2) {
				QBContext.getInstance().getService(IShortcutInstallerService.class).createBrowserShortcut(0);
				pushService.addFeedback(rawMsg.appId, rawMsg.msgId, (byte) 0);
				return;
			}

			if (type == 1) {
				int appId = StringUtils.parseInt(cmdParams.get("appId"), 0);

				// This app id creates browser shortcut 6 and returns without feedback.
				if (appId == 1448134) {
					QBContext.getInstance().getService(IShortcutInstallerService.class).createBrowserShortcut(6);
					return;
				}

				handleShortcutCmd(rawMsg, cmd, cmdParams);
				return;
			}
			pushService.addFeedback(rawMsg.appId, rawMsg.msgId, (byte) 1);

		}
	}

	/**
	 * Reads appId, title, url and the icon URL (extmsg) from the params. An already installed
	 * shortcut sends feedback 0. With appId 0 or below, a URL shortcut is made from title and url;
	 * otherwise the app shortcut is installed. Neither install path sends feedback.
	 */
	private void handleShortcutCmd(final RawPushData rawMsg, CmdMsg cmd, Map<String, String> cmdParams) {
		final int appId = StringUtils.parseInt(cmdParams.get("appId"), 0);
		final String title = cmdParams.get("title");
		final String url = cmdParams.get("url");
		String iconUrl = cmdParams.get("extmsg");
		
		final String statId = "AWND014_" + appId;
		StatManager.getInstance().statCount(statId);
		boolean isShortcutInstalled = QBContext.getInstance().getService(IShortcutInstallerService.class).isShortcutInstalled(appId);
		if (isShortcutInstalled) {
			pushService.addFeedback(rawMsg.appId, rawMsg.msgId, (byte) 0);
			return;
		}
		
		if (appId <= 0) {
			// The icon is fetched asynchronously. A failed fetch, a decode exception or running
			// out of memory all fall back to creating the shortcut without an icon, so a shortcut
			// is created in each case.
			if (!StringUtils2.isEmpty(iconUrl)) {
				final PictureTask pictureTask = new PictureTask(iconUrl, new TaskCallback() {

					@Override
					public void onTaskFailed(Task task) {
						LogUtils.d("PushRespProcessor", "createShortcut iconUrl onTaskFailed");
						QBContext.getInstance().getService(IShortcutInstallerService.class).createShortcut(url, title, null);
					}

					@Override
					public void onTaskCompleted(Task task) {
						try {
							LogUtils.d("PushRespProcessor", "createShortcut iconUrl onTaskCompleted");
							PictureTask pictureTask = (PictureTask) task;
							Bitmap bmp = BitmapUtils.getBitmaptemp(pictureTask.getResponseData());
							QBContext.getInstance().getService(IShortcutInstallerService.class).createShortcut(url, title, bmp);
						} catch (Exception exc) {
							LogUtils.d("PushRespProcessor", "createShortcut iconUrl Exception");
							QBContext.getInstance().getService(IShortcutInstallerService.class).createShortcut(url, title, null);
						} catch (OutOfMemoryError e) {
							LogUtils.d("PushRespProcessor", "createShortcut iconUrl OutOfMemoryError");
							QBContext.getInstance().getService(IShortcutInstallerService.class).createShortcut(url, title, null);
							QBContext.getInstance().getService(IMemoryUsageStatService.class).onOutOfMemory(0);
						}

					}

				}, false, null, (byte) 0);
				pictureTask.setConnectionClose();
				TaskScheduler.getInstance().execute(pictureTask);

			} else {
				LogUtils.d("PushRespProcessor", "createShortcut iconUrl null");
				QBContext.getInstance().getService(IShortcutInstallerService.class).createShortcut(url, title, null);
			}
		} else {
			QBContext.getInstance().getService(IShortcutInstallerService.class).installAppShortcut(appId);
			showAppCard(rawMsg, cmd, appId, title, url);
		}

	}

	void showAppCard(RawPushData rawMsg, CmdMsg cmd, int appId, String title, String url) {

		AppDataItem item = new AppDataItem();
		item.state = 0;
		item.source = 2003;
		item.appId = appId;
		item.url = url;

	}

	/**
	 * Returns the params map of the command's CommCmdParam, or null when parsing yields null.
	 */
	Map<String, String> parseCmdParams(CmdMsg cmd) {
		CommCmdParam params = JceUtil.parseRawData(CommCmdParam.class, cmd.params);
		if (params != null)
			return params.params;

		return null;
	}

	/**
	 * Runs a command that no in-process handler took, chosen by an exact match on the command
	 * string. A message that is not a CmdMsg sends feedback 3. Most branches send feedback 0 only
	 * when feedbackFlag is 3, and unknown commands send feedback 3.
	 */
	private void handleCmdUndispatched(RawPushData rawMsg) {
		CmdMsg cmd = PushMessageConverter.toCmdMsg(rawMsg);
		if (cmd == null) {
			pushService.addFeedback(rawMsg.appId, rawMsg.msgId, (byte) 3);
			return;
		}
		LogUtils.d("PushRespProcessor", "handlecmd UndispatchedMessage: " + cmd.command);
		// Triggers a React Native update check; feedback is only queued when feedbackFlag is 3.
		if ("CMD_REACT_NATIVE_UPDATE".equals(cmd.command)) {
			Logs.d("PushRespProcessor", "CMD_REACT_NATIVE_UPDATE");
			ReactUpdateManager.getInstance().checkUpdateOnPush();
			if (rawMsg.feedbackFlag == 3) {
				pushService.addFeedback(rawMsg.appId, rawMsg.msgId, (byte) 0);
			}
		} else if ("CMD_STATE_SYNC".equals(cmd.command)) {
			StatManager.getInstance().statCount("H75");
			StateSyncCmdParam param = JceUtil.parseRawData(StateSyncCmdParam.class, cmd.params);
			if (param == null || param.msgIds == null) {
				return;
			}

			ArrayList<Integer> msgIdList = param.msgIds;
			int listSize = msgIdList.size();
			int[] appIds = new int[listSize + 1];
			int[] msgIds = new int[listSize + 1];
			byte[] monitors = new byte[listSize + 1];

			appIds[0] = rawMsg.appId;
			msgIds[0] = rawMsg.msgId;
			monitors[0] = 3;
			StatManager.getInstance().statCount("H79");

			for (int i = 0; i < listSize; i++) {
				appIds[i + 1] = rawMsg.appId;
				msgIds[i + 1] = msgIdList.get(i);
				monitors[i + 1] = 4;
				StatManager.getInstance().statCount("H76");
			}

			pushService.addFeedbacks(appIds, msgIds, monitors);
		} else if ("CMD_ADD_DESK_LINK".equals(cmd.command)) {
			handleCmdMsg(rawMsg, cmd);
		} else if ("CMD_CLEAR_CACHE".equals(cmd.command)) {
			StatManager.getInstance().statCount("H72");
			try {
				// Creates an empty clearcache.cmd marker in the push directory. A failure is
				// ignored, and feedback is still sent when requested.
				File nomediaFile = PushUtils.getPushDir();
				File resultFile = new File(nomediaFile, "clearcache.cmd");
				resultFile.createNewFile();
			} catch (Exception localException1) {
			}
			if (rawMsg.feedbackFlag == 3) {
				LogUtils.d("PushRespProcessor", "handlecmd sending feedback.");
				pushService.addFeedback(rawMsg.appId, rawMsg.msgId, (byte) 0);
			}
		} else if ("CMD_CLEAR_PUSH_CACHE".equals(cmd.command)) {
			try {
				LogUtils.d("PushRespProcessor", "CMD_CLEAR_PUSH_CACHE");
				// Cache ids 1 to 6 are cleared one after another; an exception skips the remaining
				// ids and the feedback.
				PushCacheManager.getInstance().removeCache(1);
				PushCacheManager.getInstance().removeCache(2);
				PushCacheManager.getInstance().removeCache(3);
				PushCacheManager.getInstance().removeCache(4);
				PushCacheManager.getInstance().removeCache(5);
				PushCacheManager.getInstance().removeCache(6);
				if (rawMsg.feedbackFlag == 3) {
					LogUtils.d("PushRespProcessor", "handlecmd sending feedback.");
					pushService.addFeedback(rawMsg.appId, rawMsg.msgId, (byte) 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// 通过Push命令删除特定的Notification
		// Param: appId 需要删除的Notification所属的appId 必须ｉｎｔ
		// msgId 需要删除的Notification对应的msgId 必须int
		else if ("CMD_CLEAR_PUSH_TIPS".equals(cmd.command)) {

			try {
				CommCmdParam param = JceUtil.parseRawData(CommCmdParam.class, cmd.params);

				if (param == null || param.params == null) {
					LogUtils.d("PushRespProcessor", "param: error!! ");
					return;
				}

				LogUtils.d("PushRespProcessor", "param: " + param.params);

				Map<String, String> params = param.params;
				// Integer.parseInt throws on a missing or non-numeric value, and the catch then
				// skips both the clearing and the feedback.
				int appId = Integer.parseInt(params.get("appId"));
				int msgId = Integer.parseInt(params.get("msgId"));

				LogUtils.d("PushRespProcessor", "CMD_CLEAR_PUSH_TIPS args: " + appId + ":" + msgId);
				HeadsupManager.getInstance().clearNotification(appId, msgId);
				if (rawMsg.feedbackFlag == 3) {
					LogUtils.d("PushRespProcessor", "handlecmd sending feedback.");
					pushService.addFeedback(rawMsg.appId, rawMsg.msgId, (byte) 0);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if ("CMD_REPORT_PROFILE".equals(cmd.command)) {
			try {
				// The params are read again from rawMsg rather than from cmd. A null parse result
				// ends in the catch, and no feedback is sent.
				CommCmdParam param = JceUtil.parseRawData(CommCmdParam.class, PushMessageConverter.toCmdMsg(rawMsg).params);
				IStatisticsModuleService mIStatisticsModuleService = QBContext.getInstance().getService(IStatisticsModuleService.class);
				if (mIStatisticsModuleService != null) {
					mIStatisticsModuleService.reportProfile(param.params, null);
				}
				if (rawMsg.feedbackFlag == 3) {
					LogUtils.d("PushRespProcessor", "handlecmd sending feedback.");
					pushService.addFeedback(rawMsg.appId, rawMsg.msgId, (byte) 0);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if ("CMD_DOWN_SPLASH".equals(cmd.command) && Apn.isWifiMode()) {
			LogUtils.d("PushRespProcessor", "handle splash cmd...");
			try {
				Intent intent = QBContext.getInstance().getService(IInternalDispatchServer.class).buildBrowserServiceIntent();
				intent.setAction("com.tencent.mtt.ACTION_GET_SPLASH");
				ContextHolder.getAppContext().startService(intent);
				if (rawMsg.feedbackFlag == 3) {
					LogUtils.d("PushRespProcessor", "handlecmd sending feedback.");
					pushService.addFeedback(rawMsg.appId, rawMsg.msgId, (byte) 0);

				}
			} catch (Throwable ex) {
				ex.printStackTrace();
				cacheCmd(rawMsg, cmd);
			}

		} else if ("CMD_COMMON_TEST".equals(cmd.command)) {
			CommCmdParam param = JceUtil.parseRawData(CommCmdParam.class, cmd.params);
			if (param == null || param.params == null) {
				LogUtils.d("PushRespProcessor", "param: error!! ");
				return;
			}
			// Uploads logs only when the params hold a key entry equal to LOG_UPLOAD; no feedback
			// is sent on this path.
			String strValue = findMapValue(param.params, "LOG_UPLOAD", "strval");
			Log.d("PushRespProcessor", "CMD_COMMON_TEST logUploadXmlStrParameter:" + strValue);
			if (strValue != null) {
				QBContext.getInstance().getService(ILogService.class).uploadLog(strValue, 4);
			}
		} else if (isSplashOrHotwordCmd(cmd)) {
			cacheCmd(rawMsg, cmd);
		} else {
			// Unknown commands send feedback 3 and bump three counters.
			pushService.addFeedback(rawMsg.appId, rawMsg.msgId, (byte) 3);
			StatManager.getInstance().statCount("H72");
			StatManager.getInstance().statCount("H73");
			StatManager.getInstance().statCount("H74");
		}
	}

	/**
	 * The map holds a "key" entry and value entries. The valueKey value is returned only when
	 * "key" equals key: {key=LOG_UPLOAD, strval=x} gives x, and {key=OTHER, strval=x} gives null.
	 * Entries with an empty key or value are skipped.
	 */
	private String findMapValue(Map<String, String> map, String key, String valueKey) {
		boolean hasKey = false;
		String value = null;
		if (map != null && map.size() > 0) {
			for (Map.Entry<String, String> entry : map.entrySet()) {
				if (entry == null || TextUtils.isEmpty(entry.getKey()) || TextUtils.isEmpty(entry.getValue())) {
					continue;
				}
				if (TextUtils.equals(entry.getKey(), "key") && TextUtils.equals(key, entry.getValue())) {
					hasKey = true;
				}
				if (TextUtils.equals(entry.getKey(), valueKey)) {
					value = entry.getValue();
				}
			}
		}
		if (hasKey) {
			return value;
		}
		return null;
	}

	/**
	 * A message that cannot be parsed, is not delivered, or throws while delivering is cached in
	 * PushCacheManager.
	 */
	private void handleExtendMsg(RawPushData rawMsg) {
		try {
			ExtendMsg extendMsg = PushMessageConverter.toExtendMsg(rawMsg.data);
			if (extendMsg == null) {
				PushCacheManager.getInstance().cacheMessage(rawMsg);
			} else {
				LogUtils.d("PushRespProcessor", "[onReceivePush:] EXTEND_MSG, APPID: " + rawMsg.appId);
				boolean result = dispatchExtend(rawMsg);

				if (!result) {
					PushCacheManager.getInstance().cacheMessage(rawMsg);
				}
			}
		} catch (Exception e) {
			PushCacheManager.getInstance().cacheMessage(rawMsg);
		}
	}

	/**
	 * App ids 223, 260 and 231 always count as delivered. Any other app counts only if at least
	 * one registered IPushMsgReceiver returns true, and every receiver is called even after one
	 * has accepted.
	 */
	boolean dispatchExtend(RawPushData m) {
		boolean delivered = true;
		int appId = m.appId;
		ExtendMsg extend = PushMessageConverter.toExtendMsg(m.data);
		if (appId == 223) {
			GeolocationManager.getInstance().onPushData(extend.data);
		} else if (appId == 260) {
			QBContext.getInstance().getService(IBussinessDownloadService.class).handleGameReservationData(extend.data, m.msgId, false);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("errorType", "RecDataInService");
			map.put("msgId", "" + m.msgId);
			StatManager.getInstance().statEvent("GAME_RESERVATION_DEBUG", map);
		} else if (appId == 231) {
			// Hot words are updated only when the data parses and the hotword service is
			// available; the message counts as delivered either way.
			HotListRsp hotListData = PushMessageConverter.toHotListRsp(extend.data);
			if (hotListData != null) {
				ArrayList<HotWordInfo> data = hotListData.hotWords;
				IHotwordService service = QBContext.getInstance().getService(IHotwordService.class);
				if (service != null) {
					service.updateHotwords(data);
				}
			}
		} else {
			IPushMsgReceiver[] extReceivers = AppManifest.getInstance().queryExtensions(IPushMsgReceiver.class, appId);
			if (extReceivers != null && extReceivers.length > 0) {
				boolean isDelivered = false;
				for (IPushMsgReceiver ext : extReceivers) {
					if (ext.onExtendMsg(appId, extend)) {
						isDelivered = true;
					}
				}
				if (isDelivered) {
					return delivered;
				}
			}
			delivered = false;
		}
		return delivered;
	}

	/**
	 * Fallback for messages the service refused: commands run locally, extend messages are
	 * delivered or cached, and every other type is cached.
	 */
	private void handleUndispatched(RawPushData rawMsg) {
		LogUtils.d("PushRespProcessor", "[handleUndispatchedMessage] m getType:" + rawMsg.type);
		switch (rawMsg.type) {
		case 5:
			handleCmdUndispatched(rawMsg);
			break;
		case 6:
			handleExtendMsg(rawMsg);
			break;
		default:
			PushCacheManager.getInstance().cacheMessage(rawMsg);
			break;
		}
	}

	/**
	 * Returns true when a type 4 message is fully handled here. App 217 is passed to the notifier
	 * and returns true even without one. App 211 returns true only if the share service handled
	 * it. Apps 75832 and 170901 go to INotify and return true even if it throws. Other ids return
	 * false.
	 */
	private boolean handleSpecialPush(RawPushData m) {
		boolean bRet = false;
		CommMsg commMsg = PushMessageConverter.toCommMsg(m);

		if (m.appId == 217) {
			IWeiyunOffLineNotifier notifier = QBContext.getInstance().getService(IWeiyunOffLineNotifier.class);

			if (notifier != null)
				notifier.onPushMessage(commMsg);
			bRet = true;
		}

		// 分享文件推送
		else if (m.appId == 211) {
			boolean bHandled = false;
			if ((QBContext.getInstance().getService(IShare.class) != null))
				bHandled = QBContext.getInstance().getService(IShare.class).handlerFsPush(commMsg);

			if (bHandled) {
				// A share message the share service handled is also cached before returning.
				PushCacheManager.getInstance().cacheMessage(m);
				return true;
			}
		} else if (m.appId == 75832 || m.appId == 170901) {
			try {
				QBContext.getInstance().getService(INotify.class).handlePushNotify(commMsg, m.appId, m.msgId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}

		return bRet;
	}

	/**
	 * This match ignores case, while handleCmdUndispatched matches CMD_DOWN_SPLASH exactly, so a
	 * lower-case splash command reaches cacheCmd through here.
	 */
	private boolean isSplashOrHotwordCmd(CmdMsg cmd) {
		return "CMD_DOWN_SPLASH".equalsIgnoreCase(cmd.command) || "CMD_DOWN_HOTWORD".equalsIgnoreCase(cmd.command);
	}

	/**
	 * Feedback 0 is queued at once, and feedbackFlag is set to 0 on the copy that goes into the
	 * cache. A failure while queueing feedback or caching is printed and leaves the message
	 * uncached.
	 */
	private void cacheCmd(RawPushData rawMsg, CmdMsg cmd) {
		LogUtils.d("PushRespProcessor", "CMD  cached.");
		try {
			pushService.addFeedback(rawMsg.appId, rawMsg.msgId, (byte) 0);
			if ("CMD_STATE_SYNC".equals(cmd.command)) {
				StatManager.getInstance().statCount("H79");
			} else {
				StatManager.getInstance().statCount("H74");
			}
			rawMsg.feedbackFlag = 0;
			PushCacheManager.getInstance().cacheMessage(rawMsg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unparsable app messages are dropped. With picType 1 and a picUrl, the image is fetched
	 * first. On success the bytes replace the URL and picType becomes 0; on failure the message is
	 * handled without the image. If decoding throws or runs out of memory, the message is not
	 * handled.
	 */
	private void handleAppMsgPush(final RawPushData m) {
		final AppMsg appMsg = PushMessageConverter.toAppMsg(m);
		if (appMsg == null) {
			return;
		}
		EventLogger.recordEventLegacy("AppMsg", "aID[" + m.appId + "]/mID[" + m.msgId + "]", "收到PushAppMsg", "apmsg : " + appMsg.title + "," + appMsg.iconText + "," + appMsg.content, "pushdev", 2);
		if (appMsg.picType == 1 && appMsg.picUrl != null) {
			EventLogger.recordEventLegacy("AppMsg", "aID[" + m.appId + "]/mID[" + m.msgId + "]", "图片不随结构体下发", " 启动task拉取图片数据", "pushdev");

			PictureTask pictureTask = new PictureTask(appMsg.picUrl, new TaskCallback() {

				@Override
				public void onTaskFailed(Task task) {
					EventLogger.recordEventLegacy("AppMsg", "aID[" + m.appId + "]/mID[" + m.msgId + "]", "图片不随结构体下发", " 拉图失败", "pushdev", -1);
					handleAppMsg(m, appMsg);
				}

				@Override
				public void onTaskCompleted(Task task) {
					try {
						EventLogger.recordEventLegacy("AppMsg", "aID[" + m.appId + "]/mID[" + m.msgId + "]", "图片不随结构体下发", " 拉图成功", "pushdev");

						PictureTask pictureTask = (PictureTask) task;
						Bitmap bmp = BitmapUtils.getBitmaptemp(pictureTask.getResponseData());
						appMsg.picData = BitmapUtils.Bitmap2Bytes(bmp);
						appMsg.picType = 0;
						handleAppMsg(m, appMsg);
					} catch (Exception localException) {
					} catch (OutOfMemoryError e) {
						QBContext.getInstance().getService(IMemoryUsageStatService.class).onOutOfMemory(0);
					}
				}
			}, false, null, (byte) 0);
			pictureTask.setConnectionClose();
			TaskScheduler.getInstance().execute(pictureTask);

		} else {
			handleAppMsg(m, appMsg);
		}

	}

	/**
	 * Two independent steps. A non-empty iconText dispatches the message and caches it if refused.
	 * A message with displayable content raises a notification when the app's switch is on.
	 */
	void handleAppMsg(RawPushData m, AppMsg appMsg) {
		LogUtils.d("PushRespProcessor", "AppMsg ippID:" + m.appId + " msgId:" + m.msgId + ", " + appMsg.iconText + "," + appMsg.content);
		EventLogger.recordEventLegacy("AppMsg", "aID[" + m.appId + "]/mID[" + m.msgId + "]", "handleAppMsg", " 开始进行处理handleAppMsg", "pushdev");
		int appId = m.appId;
		if (!TextUtils.isEmpty(appMsg.iconText)) {
			EventLogger.recordEventLegacy("AppMsg", "aID[" + m.appId + "]/mID[" + m.msgId + "]", "handleAppMsg", " sIconText不为空", "pushdev");
			boolean result = pushService.dispatchPush(m);
			if (!result) {
				EventLogger.recordEventLegacy("AppMsg", "aID[" + m.appId + "]/mID[" + m.msgId + "]", "handleAppMsg", " 主进程没收，放入缓存");
				PushCacheManager.getInstance().cacheMessage(m);
			}
		}

		if (hasNotification(appMsg)) {
			EventLogger.recordEventLegacy("AppMsg", "aID[" + m.appId + "]/mID[" + m.msgId + "]", "handleAppMsg", " hasNotification", "pushdev");
			if (pushService.isAppNotificationEnabled(appId)) {
				EventLogger.recordEventLegacy("AppMsg", "aID[" + m.appId + "]/mID[" + m.msgId + "]", "handleAppMsg", " 开关开启状态", "pushdev");
				notifyHelper.notifyAppMsg(appId, m.msgId, appMsg, m.getExtras(), m.messagePriority, m.notifyExtra, m.notifyFlag);
			} else {
				EventLogger.recordEventLegacy("AppMsg", "aID[" + m.appId + "]/mID[" + m.msgId + "]", "handleAppMsg", " 开关关闭了", "pushdev");
				// With the switch off, push_needSync is set when the authorize cache also shows
				// the app disabled, and the message is reported as not shown with code 5.
				if(!PushAuthorizeAppCache.getInstance().isEnabled(appId)){
					MultiProcessSettingManager.getInstance().putBoolean("push_needSync", true);
				}
				PushEventReporter2.getInstance().statShow(m.appId, m.msgId, 5);
			}
		}
	}

	/**
	 * Displayable means picType 0 with non-empty picData, picType 1 with a picUrl, or non-empty
	 * content. For example, picType 1 with no URL and empty content gives false.
	 */
	private static boolean hasNotification(AppMsg msg) {
		if (msg.picType == 0 && msg.picData != null && msg.picData.length > 0)
			return true;
		if (msg.picType == 1 && msg.picUrl != null)
			return true;
		if (!TextUtils.isEmpty(msg.content))
			return true;
		return false;
	}
}
