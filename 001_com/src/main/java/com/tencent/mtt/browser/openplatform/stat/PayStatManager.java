/*
 * Builds statistics events for game and payment flows and sends them as one beacon event of named
 * string fields. report wraps its arguments in a ReportEvent for submitEvent, which drops type-10
 * events that repeat the last outcome, then forwards to sendEvent. submitGameEvent instead takes
 * the game id, source and channel per call and fills missing fields from the stored game
 * authorization. Each stage runs on the game handler thread unless it is already there or the
 * event sets sendDirectly. sendEvent leaves out every field still at its -100 or empty default.
 */
package com.tencent.mtt.browser.openplatform.stat;

import android.text.TextUtils;

import com.tencent.common.http.Apn;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.browser.openplatform.account.OpenPlatformAccountManager;
import com.tencent.mtt.browser.openplatform.model.GameAccountRecord;
import com.tencent.mtt.browser.openplatform.model.ReportEvent;
import com.tencent.mtt.browser.openplatform.thread.GameHandlerThreadSingleton;

import java.util.HashMap;
import java.util.Map;

public class PayStatManager {
	private static PayStatManager instance;
	/**
	 * Empty by default; submitEvent and sendEvent use it only when it is non-empty.
	 */
	private String gameId = "";
	/**
	 * -100 marks an unset source, and sendEvent leaves out from while it holds this value.
	 */
	private int from = -100;
	private String channel = "";
	/**
	 * Created once per instance, and the lazy singleton makes that once per process.
	 */
	private final String traceId = java.util.UUID.randomUUID().toString();
	/**
	 * Last type-10 event seen; updateCurrentEvent compares each new type-10 event against it to
	 * decide whether the outcome changed.
	 */
	ReportEvent currentEvent = null;

	private PayStatManager() {

	}

	public static synchronized PayStatManager getInstance() {
		if (instance == null) {
			instance = new PayStatManager();
		}

		return instance;
	}

	public void report(int type, int result, int errCode, int innerCode, String extInfo) {
		ReportEvent event = new ReportEvent();
		event.eventResult = result;
		event.eventType = type;
		event.errorCode = errCode;
		event.extraErrorCode = innerCode;
		event.expand = extInfo;
		submitEvent(event);
	}

	/**
	 * Always stores the new event as current, even when the answer is not to report. It reports
	 * when there was no previous event, and otherwise unless both results are 2, or both are 1 and
	 * the new errorCode is 0. Example: last result 1 and new result 1 with errorCode 0 is skipped,
	 * but new result 1 with errorCode 5 is reported. A null event returns false and clears the
	 * stored one.
	 */
	private boolean updateCurrentEvent(ReportEvent event) {
		boolean needReport = false;
		ReportEvent lastEvent = currentEvent;
		currentEvent = event;
		if (event != null) {
			if (lastEvent == null) {//之前没有上报过
				needReport = true;
			} else {
				if (!(lastEvent.eventResult == 2 && event.eventResult == 2)
						&& !(lastEvent.eventResult == 1 && event.eventResult == 1 && event.errorCode == 0)) {
					needReport = true;
				}
			}
		}

		return needReport;
	}

	public void submitEvent(final ReportEvent event) {
		final Runnable report = new Runnable() {
			public void run() {
				// 类型为10的事件只在结果变化时上报
				if (event.eventType == 10 && !updateCurrentEvent(event)) {
					return;
				}
				if (!TextUtils.isEmpty(gameId)) {
					GameAccountRecord recond = null;
					if (recond != null) {
						if (TextUtils.isEmpty(event.qbOpenId)) {
							event.qbOpenId = recond.gameOpenId;
						}
						if (event.loginType == -100) {
							if (recond.loginType == 1) {
								event.loginType = 0;
							} else if (recond.loginType == 2) {
								event.loginType = 1;
							} else {
								event.loginType = 2;
							}
						}
					}
					event.gameId = gameId;
				}
				sendEvent(event, from, channel);
			}
		};

		// Runs inline when already on the game handler thread or when the event sets sendDirectly;
		// otherwise the work is queued to that thread.
		if (!GameHandlerThreadSingleton.getInstance().isCurrentThread() && !event.sendDirectly) {
			GameHandlerThreadSingleton.getInstance().post(report);
		} else {
			report.run();
		}
	}

	/**
	 * Skips the type-10 check. qbOpenId is filled from the stored authorization only when it is
	 * empty. The stored login types 1, 2 and any other become 0, 1 and 2, but only when the
	 * event's loginType is still -100.
	 */
	public void submitGameEvent(final ReportEvent event, final String gameId1, final int from1, final String channel1) {
		final Runnable report = new Runnable() {
			public void run() {
				if (!TextUtils.isEmpty(gameId1)) {
					GameAccountRecord recond = OpenPlatformAccountManager.getInstance().getGameAuthInfo(gameId1);
					if (recond != null) {
						if (TextUtils.isEmpty(event.qbOpenId)) {
							event.qbOpenId = recond.gameOpenId;
						}
						if (event.loginType == -100) {
							if (recond.loginType == 1) {
								event.loginType = 0;
							} else if (recond.loginType == 2) {
								event.loginType = 1;
							} else {
								event.loginType = 2;
							}
						}
					}

					event.gameId = gameId1;
				}

				sendEvent(event, from1, channel1);
			}
		};
		if (!GameHandlerThreadSingleton.getInstance().isCurrentThread() && !event.sendDirectly) {
			GameHandlerThreadSingleton.getInstance().post(report);
		} else {
			report.run();
		}
	}

	/**
	 * Static, yet it falls back to the singleton's game id when the event has none. Most numeric
	 * fields are left out at -100, extraErrorCode is left out only at 0, and net is always added.
	 */
	public static void sendEvent(final ReportEvent event, final int from, final String channel) {
		Runnable report = new Runnable() {

			public void run() {
				Map<String, String> data = new HashMap<String, String>();
				if (TextUtils.isEmpty(event.gameId) && PayStatManager.getInstance().gameId != null) {
					event.gameId = PayStatManager.getInstance().gameId;
				}
				if (!TextUtils.isEmpty(event.gameId)) {
					data.put("game_id", event.gameId);
				}
				if (!TextUtils.isEmpty(event.qbOpenId)) {
					data.put("qbopenid", event.qbOpenId);
				}
				if (event.loginType != -100) {
					data.put("login_type", String.valueOf(event.loginType));
				}
				if (event.shareItem != -100) {
					data.put("share_item", String.valueOf(event.shareItem));
				}
				if (event.eventType != -100) {
					data.put("event_type", String.valueOf(event.eventType));
				}
				if (event.eventResult != -100) {
					data.put("event_result", String.valueOf(event.eventResult));
				}
				if (event.errorCode != -100) {
					data.put("error_code", String.valueOf(event.errorCode));
				}
				if (event.extraErrorCode != 0) {
					data.put("extra_error_code", String.valueOf(event.extraErrorCode));
				}
				if (event.phase != -100) {
					data.put("phase", String.valueOf(event.phase));
				}
				if (event.cost != -100L) {
					data.put("cost", String.valueOf(event.cost));
				}
				if (!TextUtils.isEmpty(event.expand)) {
					data.put("expand", event.expand);
				}
				if (from != -100) {
					data.put("from", String.valueOf(from));
				}
				if (!TextUtils.isEmpty(channel)) {
					data.put("ch", channel);
				}
				if (!TextUtils.isEmpty(event.pluginVer)) {
					data.put("pluginVer", event.pluginVer);
				}
				if (!TextUtils.isEmpty(event.engineName)) {
					data.put("engineName", event.engineName);
				}
				data.put("net", networkType());

				postStatistics(data);
			}
		};

		if (!GameHandlerThreadSingleton.getInstance().isCurrentThread() && !event.sendDirectly) {
			GameHandlerThreadSingleton.getInstance().post(report);
		} else {
			report.run();
		}
	}

	/**
	 * Checks availability first, then Wi-Fi, then 2G, 3G and 4G in that order, and returns a
	 * fallback label when none matches.
	 */
	private static String networkType() {
		if (!Apn.isNetworkAvailable()) {
			return "none";
		}

		if (Apn.isWifiMode()) {
			return "wifi";
		} else if (Apn.is2GMode()) {
			return "2g";
		} else if (Apn.is3GMode()) {
			return "3g";
		} else if (Apn.is4GMode()) {
			return "4g";
		}
		return "unkown";
	}

	private static void postStatistics(Map<String, String> data) {
		LogUtils.d("GamePlayerStatistics", data.toString());
		StatManager.getInstance().statBeaconEvent("mtt_live_jsapi_event", data);
	}

	public int getFrom() {
		return from;
	}

	public String getChannel() {
		return channel;
	}

	/** Identifies this run of the app in requests to the game centre. */
	public String getTraceId() {
		return traceId;
	}
}
