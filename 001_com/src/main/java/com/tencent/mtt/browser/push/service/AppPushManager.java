/*
 * Shows app push messages as system notifications and keeps a saved record of which apps currently
 * have one on screen. A message enters through notifyAppMsg, which drops it when an entry for the
 * same app already holds a higher priority. Otherwise showWebAppNotification may fetch a header
 * image on Wi-Fi, notifyWebAppMsg may fetch the sub-images of the multi-line style, and
 * showNotification cancels the app's old notification, builds the new one and posts it. Custom
 * RemoteViews are used for style types 1 and 2 and a plain notification otherwise, posted under
 * the app ID as tag with notification ID 91. The webApps and lightApps lists mirror the posted
 * notifications and are written to the "push_settings" preferences after changes, while
 * pinned-to-top messages are tracked separately under the "topapps" key.
 */
package com.tencent.mtt.browser.push.service;

import MTT.AppMsg;
import MTT.AppMultiStyle;
import MTT.AppSingleStyle;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.RemoteViews;

import app.resources.alias.ResourceAliasesC;
import app.resources.alias.ResourceAliasesE;

import com.taf.JceUtil;
import com.tencent.common.http.Apn;
import com.tencent.common.task.TaskCallback;
import com.tencent.common.task.TaskScheduler;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.task.PictureTask;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.browser.memstat.facade.IMemoryUsageStatService;
import com.tencent.mtt.browser.push.ui.PushAuthorizeAppCache;
import com.tencent.mtt.multiproc.QBSharedPreferences;
import com.tencent.mtt.operation.event.EventLogger;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.MultiProcessSettingManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import com.tencent.xiafan.R;

/**
 * 当前APP消息的通知机制，统一通过调用这个类处理
 * 
 */
public class AppPushManager {

	/**
	 * Created lazily by getInstance; later calls ignore their context argument and return this
	 * same instance.
	 */
	private static AppPushManager sInstance;
	private Context appContext;
	private NotificationManager notificationManager;
	/**
	 * Entries for apps whose notification is posted, oldest first: showNotification appends new
	 * entries at the end and evicts from index 0, and saveApps persists the list after changes.
	 */
	private List<AppNotifyEntry> webApps;
	/**
	 * Loaded, saved, searched by the priority check and cleared or cancelled alongside webApps,
	 * but no method here adds to it.
	 */
	private List<AppNotifyEntry> lightApps;// 轻应用

	/**
	 * 获得单例
	 * 
	 * @param context
	 * @return
	 */
	public static AppPushManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AppPushManager(context);
		}
		return sInstance;
	}

	/**
	 * Keeps the application context rather than the caller's context, then restores both entry
	 * lists from the saved preferences.
	 */
	private AppPushManager(Context appContext) {
		this.appContext = appContext.getApplicationContext();
		this.notificationManager = (NotificationManager) this.appContext.getSystemService(Context.NOTIFICATION_SERVICE);

		SharedPreferences settings = getPushPrefs();
		// Copy-on-write lists let cancelAppInList remove an entry while a for-each loop over the
		// same list is running, because each iterator walks a snapshot.
		webApps = new CopyOnWriteArrayList<AppNotifyEntry>(parseAppList(settings.getString("webapps", "")));
		lightApps = new CopyOnWriteArrayList<AppNotifyEntry>(parseAppList(settings.getString("lightapps", "")));
		LogUtils.d("AppPush", "load WebApps:" + webApps);
		LogUtils.d("AppPush", "load LightApps:" + lightApps);
	}

	private final SharedPreferences getPushPrefs() {
		return QBSharedPreferences.getDirectSharedPreferences(this.appContext, "push_settings", Context.MODE_PRIVATE);
	}

	/**
	 * Splits the ';'-joined string written by saveApps and keeps only the entries
	 * AppNotifyEntry.parse accepts, so an empty or corrupt string yields an empty list instead of
	 * an error.
	 */
	private ArrayList<AppNotifyEntry> parseAppList(String jsonString) {
		ArrayList<AppNotifyEntry> list = new ArrayList<AppNotifyEntry>();
		String[] objs = TextUtils.split(jsonString, ";");
		LogUtils.d("AppPush", Arrays.toString(objs));
		for (String obj : objs) {
			AppNotifyEntry entry = AppNotifyEntry.parse(obj);
			if (entry != null) {
				list.add(entry);
			}
		}
		return list;
	}

	/**
	 * Writes both lists back as ';'-joined AppNotifyEntry strings, e.g. entries 5/12/3 tagged
	 * "msg" and 7/2/0 tagged "x" become "5|12|3|msg;7|2|0|x"; commit() writes synchronously.
	 */
	private final void saveApps() {
		String webAppsStr = (webApps == null) ? "" : TextUtils.join(";", webApps);
		String lightAppsStr = (lightApps == null) ? "" : TextUtils.join(";", lightApps);
		getPushPrefs().edit().putString("webapps", webAppsStr).putString("lightapps", lightAppsStr).commit();
	}

	/**
	 * 传递消息到通知栏
	 * 
	 * @param appID
	 *            应用ID
	 * @param msgID
	 *            消息ID
	 * @param appMsg
	 *            应用消息正文
	 * @param isCommonMsg
	 *            公共消息
	 * @param priority
	 *            消息优先级
	 */
	public synchronized void notifyAppMsg(final int appID, final int msgID, final AppMsg appMsg,
			final boolean isCommonMsg, final int priority, String pushId, String from) {
		// 先判断优先级，如果当前已经展示的消息优先级更高则跳过
		if (isLowerPriority(appID, priority)) {
			// The message is only logged here; no notification is posted or cancelled.
			EventLogger.recordEventLegacy("AppMsg", "aID[" + appID + "]/mID[" + msgID + "]", "notify",
					" pri lower; ignore", "earlli");
			LogUtils.d("AppPush", "pri lower; ignore");
		} else {
			showWebAppNotification(appID, msgID, appMsg, isCommonMsg, priority, pushId, from);
		}
	}

	/**
	 * 先判断优先级，如果当前已经展示的消息优先级更高返回true，否则返回false
	 * 
	 * @param appID
	 * @param priority
	 * @return
	 */
	private boolean isLowerPriority(int appID, int priority) {
		// Only the first entry with a matching app ID is checked, webApps before lightApps; an
		// equal priority does not count as lower, so a new priority-3 message replaces a shown
		// priority-3 one but not a priority-4 one.
		for (AppNotifyEntry entry : webApps) {
			if (entry.appId == appID) {
				return (entry.priority > priority);
			}
		}
		for (AppNotifyEntry entry : lightApps) {
			if (entry.appId == appID) {
				return (entry.priority > priority);
			}
		}
		return false;
	}

	/**
	 * Cancels the posted notification of the first entry with this app ID and removes that entry;
	 * when isUpdate is set the replaced message is reported with position codes 7 and 6. Returns
	 * false and leaves the list unchanged when nothing matches.
	 */
	private boolean cancelAppInList(List<AppNotifyEntry> list, int appID, boolean isUpdate) {
		for (AppNotifyEntry entry : list) {
			if (entry.appId == appID) {
				notificationManager.cancel("" + appID, 91);
				list.remove(entry);

				if (isUpdate) {
					PushEventReporter2.getInstance().statClickPosition(appID, entry.msgId, 7, 6);
				}

				return true;
			}
		}
		return false;
	}

	/**
	 * Clears the app's pinned-top record first, then searches webApps and only if nothing is found
	 * there lightApps; the result tells showNotification whether an older notification for the app
	 * was replaced.
	 */
	private boolean cancelAppNotification(int appID, int msgID, boolean isUpdate) {
		cancelTopNotification(appID, msgID);

		if (cancelAppInList(webApps, appID, isUpdate)) {
			return true;
		} else if (cancelAppInList(lightApps, appID, isUpdate)) {
			return true;
		}
		return false;
	}

	/**
	 * 传递消息到通知栏
	 * 
	 * @param appID
	 *            应用ID
	 * @param msgID
	 *            消息ID
	 * @param appMsg
	 *            应用消息正文
	 * @param isCommonMsg
	 *            公共消息
	 * @param priority
	 *            消息优先级
	 * @param uxIcon
	 *            已拉取的图片，可为null
	 */
	void notifyWebAppMsg(final int appID, final int msgID, final AppMsg appMsg, final boolean isCommonMsg,
			final int priority, final Bitmap uxIcon, final String pushId, final String from) {
		EventLogger.recordEventLegacy("AppMsg", "aID[" + appID + "]/mID[" + msgID + "]", "notifyWebAppMsg", " ",
				"earlli");
		// Style type 1 and missing or unknown styles are shown at once; only type 2 first
		// downloads its sub-images and shows the notification from the download callback.
		if (appMsg.styleInfo != null) {
			if (appMsg.styleInfo.type == 1) {

				EventLogger.recordEventLegacy("AppMsg", "aID[" + appID + "]/mID[" + msgID + "]",
						"notifyWebAppMsg", " _EISI_SINGLE_TYPE", "earlli");
				// 展示单行的remoteViews
				showNotification(appID, msgID, appMsg, isCommonMsg, priority, uxIcon, pushId, from, null);

			} else if (appMsg.styleInfo.type == 2) {
				// 展示多行remoteViews
				EventLogger.recordEventLegacy("AppMsg", "aID[" + appID + "]/mID[" + msgID + "]",
						"notifyWebAppMsg", " _EISI_MULTI_TYPE", "earlli");
				// 多行类型
				final AppMultiStyle multiStyle = JceUtil.parseRawData(AppMultiStyle.class, appMsg.styleInfo.data);
				// The notification is shown once this many distinct task IDs have reported back,
				// whether their download succeeded or failed.
				final int count = multiStyle.subImgUrls.size();
				// Maps each sub-image index to its bitmap, or to null when download or decoding
				// failed, so showNotification can rebuild the images in URL order.
				final HashMap<Integer, Bitmap> bmps = new HashMap<Integer, Bitmap>();
				// 新建一个拉图callback
				TaskCallback taskcb = new TaskCallback() {
					@Override
					public void onTaskFailed(Task task) {
						EventLogger.recordEventLegacy("AppMsg", "aID[" + appID + "]/mID[" + msgID + "]",
								"notifyWebAppMsg", " onTaskFailed", "earlli");
						// Locks on the callback object shared by all sub-image tasks so each put
						// and the size check after it run together; with three images, the third
						// result to arrive sees size 3 and triggers showNotification.
						synchronized (this) {
							bmps.put(((PictureTask) task).mTaskId, null);
							// 全部拉取完成
							if (bmps.size() >= count) {
								showNotification(appID, msgID, appMsg, isCommonMsg, priority, uxIcon, pushId, from,
										bmps);
							}
						}
					}

					@Override
					public void onTaskCompleted(Task task) {
						EventLogger.recordEventLegacy("AppMsg", "aID[" + appID + "]/mID[" + msgID + "]",
								"notifyWebAppMsg", " onTaskCompleted", "earlli");
						// A decode exception or out-of-memory error still records null for this
						// index, so one bad image does not keep the notification from being shown.
						Bitmap temp = null;
						try {
							temp = BitmapUtils.getBitmaptemp(((PictureTask) task).getResponseData());
						} catch (Exception ex) {
							EventLogger.recordEventLegacy("AppMsg", "aID[" + appID + "]/mID[" + msgID + "]",
									"notifyWebAppMsg", " Exception", "earlli");
							temp = null;
						} catch (OutOfMemoryError e) {
							EventLogger.recordEventLegacy("AppMsg", "aID[" + appID + "]/mID[" + msgID + "]",
									"notifyWebAppMsg", " OutOfMemoryError", "earlli");
							QBContext.getInstance().getService(IMemoryUsageStatService.class).reportOutOfMemory(0);
							temp = null;
						}
						synchronized (this) {
							bmps.put(((PictureTask) task).mTaskId, temp);
							// 全部拉取完成
							if (bmps.size() >= count) {
								showNotification(appID, msgID, appMsg, isCommonMsg, priority, uxIcon, pushId, from,
										bmps);
							}
						}
					}

				};
				for (int i = 0; i < multiStyle.subImgUrls.size(); i++) {
					String url = multiStyle.subImgUrls.get(i);
					LogUtils.d("AppPush", "vsSubImgUrl i=" + i + ":" + url);
					Task task = new PictureTask(url, taskcb, false, null, (byte) 0);
					// The loop index becomes the task ID, which the callback uses as the map key;
					// e.g. the second URL's bitmap is stored under key 1.
					task.mTaskId = i;
					TaskScheduler.getInstance().addTask(task);
				}

			} else {
				// Style types other than 1 and 2 get a plain notification without custom views.
				showNotification(appID, msgID, appMsg, isCommonMsg, priority, uxIcon, pushId, from, null);
			}
		} else {
			showNotification(appID, msgID, appMsg, isCommonMsg, priority, uxIcon, pushId, from, null);
		}
	}

	/**
	 * 向通知栏传递消息内容
	 */
	public void notifyApp(int appID, int msgID, AppMsg appMsg, boolean isCommonMsg, int priority) {
		// Posts straight away, with no priority check, no image download, no big icon and no push
		// ID or source tag.
		showNotification(appID, msgID, appMsg, isCommonMsg, priority, null, null, null, null);
	}

	/**
	 * 向通知栏展示通知
	 * 
	 * @param map
	 *            多行样式拉取到的图片，以序号为键
	 */
	private void showNotification(int appID, int msgID, AppMsg appMsg, boolean isCommonMsg, int priority,
			Bitmap uxIcon, String pushId, String from, HashMap<Integer, Bitmap> map) {
		// 取消旧消息
		boolean existingApp = cancelAppNotification(appID, msgID, true);

		// 限制全部WebApp通知项总数，实际显示4条
		if (webApps.size() >= 4) {
			// With four or more entries kept, only the oldest one (index 0) is cancelled and
			// reported with codes 6 and 6, making room before the new entry is appended at the
			// end.
			AppNotifyEntry oldEntry = webApps.remove(0);
			notificationManager.cancel("" + oldEntry.appId, 91);

			// 挤掉旧消息统计
			PushEventReporter2.getInstance().statClickPosition(oldEntry.appId, oldEntry.msgId, 6, 6);
		}

		Notification notification = null;
		// 展示单行或多行的remoteViews
		if (appMsg.styleInfo != null) {

			Context context = ContextHolder.getAppContext();

			// 展示单行的remoteViews
			if (appMsg.styleInfo.type == 1) {

				// 加载icon图
				Bitmap uxIconRv = null;
				// The decoded icon comes back as the large bitmap only when the message has
				// content; with empty content it lands in the small slot and uxIconRv stays null.
				NotifyBitmaps notifyBitmaps = new NotifyBitmaps().loadBitmaps(appID, appMsg);
				uxIconRv = notifyBitmaps.getLargeBitmap();

				// 解析Jce封装的样式描述
				AppSingleStyle appStyle = JceUtil.parseRawData(AppSingleStyle.class, appMsg.styleInfo.data);
				SpannableStringBuilder title = new SpannableStringBuilder(appMsg.title);

				// Style offsets mark the highlighted part of the title; e.g. titleStart 2 and
				// titleLength 3 colour characters 2 to 4, and setColorSpan skips ranges that fall
				// outside the text.
				int indexA = appStyle.titleStart; // 标题开始位置
				int indexB = appStyle.titleStart + appStyle.titleLength; // 标题结束位置

				setColorSpan(title, indexA, indexB);

				SpannableStringBuilder info = new SpannableStringBuilder(appMsg.content);

				int indexC = appStyle.contentStart; // 摘要开始位置
				int indexD = appStyle.contentStart + appStyle.contentLength; // 摘要结束位置

				setColorSpan(info, indexC, indexD);

				// 获取单行remoteViews
				RemoteViews remoteViews = PushTipsNotifier.buildRemoteViews(context, uxIconRv, title, info,
						appStyle.style, null);
				// isNoView false makes buildNotification open appMsg.url rather than replaceUrl.
				notification = buildNotification(appID, msgID, appMsg, isCommonMsg, false, uxIcon, pushId, from,
						remoteViews);

			} else if (appMsg.styleInfo.type == 2) {
				// 展示多行的remoteViews
				AppMultiStyle appStyle = JceUtil.parseRawData(AppMultiStyle.class, appMsg.styleInfo.data);
				ArrayList<Bitmap> imgs = new ArrayList<Bitmap>();
				for (int i = 0; i < appStyle.subImgUrls.size(); i++) {
					// Indexes with no bitmap (failed downloads) are skipped, so the remaining
					// images keep their order but may be fewer than the URLs.
					Bitmap bp = map.get(i);
					if (bp != null) {
						imgs.add(bp);
					}
				}

				// 加载
				Bitmap uxIconRv = null;
				NotifyBitmaps notifyBitmaps = new NotifyBitmaps().loadBitmaps(appID, appMsg);
				uxIconRv = notifyBitmaps.getLargeBitmap();

				// 多行的remoteViews, 只设置标题色值
				SpannableStringBuilder title = new SpannableStringBuilder(appMsg.title);

				int indexA = appStyle.titleStart; // 标题开始位置
				int indexB = appStyle.titleStart + appStyle.titleLength; // 标题结束位置

				setColorSpan(title, indexA, indexB);

				// 获取多行remoteViews
				RemoteViews remoteViews = PushTipsNotifier.buildRemoteViews(context, uxIconRv, title, appMsg.content,
						appStyle.style, imgs);
				notification = buildNotification(appID, msgID, appMsg, isCommonMsg, false, uxIcon, pushId, from,
						remoteViews);
			}
		}

		// 没有获取到remoteViews
		if (notification == null) {
			// Reached when the style is missing or unknown, or when buildNotification returned
			// null for lack of an intent; existingApp is passed as isNoView, so a message that
			// replaces an earlier one for the same app opens replaceUrl instead of url.
			notification = buildNotificationNoViews(appID, msgID, appMsg, isCommonMsg, existingApp, uxIcon, pushId, from);
			EventLogger.recordEventLegacy("AppMsg", "aID[" + appID + "]/mID[" + msgID + "]", "notifyWebAppMsg",
					"notification == null", "earlli");
		}

		// 展示通知, 保存状态
		if (notification != null) {
			EventLogger.recordEventLegacy("AppMsg", "aID[" + appID + "]/mID[" + msgID + "]",
					"notifyWebAppMsg", "notification成功展示", "earlli");
			String tag = appID + "";

			// A non-zero topTime asks for the notification to be pinned before it is posted;
			// addTopNotification records only positive values under topapps.
			if (appMsg.topTime != 0) {
				addTopNotification(appID, msgID, 91, tag, notification, appMsg.topTime, 0);
			}

			// The app ID as tag plus the fixed ID 91 give one notification slot per app, which is
			// the slot every cancel call in this class targets.
			notificationManager.notify(tag, 91, notification);
			AppNotifyEntry entry = new AppNotifyEntry();
			entry.appId = appID;
			entry.msgId = msgID;
			entry.priority = priority;
			entry.tag = from;
			// Appending at the end keeps the oldest shown app at index 0 for the eviction above.
			webApps.add(entry);
		}
		//至此notification有可能为null
		saveApps();
	}

	/** Records a message shown outside AppMsg (a tips notification) in the list of shown apps. */
	public synchronized void addToAppList(int appID, int msgID) {
		// The entry gets priority 0 and no tag; no notification is posted or cancelled, and the
		// four-entry limit in showNotification is not applied.
		AppNotifyEntry entry = new AppNotifyEntry();
		entry.appId = appID;
		entry.msgId = msgID;
		webApps.add(entry);
		saveApps();
	}

	/**
	 * Leaves the text unstyled for a negative start, a reversed range or an end past the text;
	 * e.g. on a 10-character title, start 8 with length 5 gives end 13 and is skipped.
	 */
	private static void setColorSpan(SpannableStringBuilder text, int start, int end) {
		if (start < 0 || end < start || end > text.length()) {
			return;
		}
		text.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(ResourceAliasesC.resAliasC06)), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/**
	 * Holds one decoded icon in either the small or the large slot, never both; the slot depends
	 * on whether the message has content.
	 */
	private class NotifyBitmaps {
		private Bitmap largeBitmap = null;
		private Bitmap smallBitmap = null;

		public NotifyBitmaps() {

		}

		public Bitmap getLargeBitmap() {
			return largeBitmap;
		}

		public Bitmap getSmallBitmap() {
			return smallBitmap;
		}

		/**
		 * Decodes appMsg.iconData only when iconType is 0 and data is present; an out-of-memory
		 * error is reported and yields no bitmap.
		 */
		public NotifyBitmaps loadBitmaps(int appID, AppMsg appMsg) {
			// iconType为0时使用消息自带的icon数据
			Bitmap uxIconRv = null;
			if (appMsg.iconType == 0) {
				if (appMsg.iconData != null) {
					try {
						uxIconRv = BitmapUtils.getBitmaptemp(appMsg.iconData);
					} catch (OutOfMemoryError e) {
						uxIconRv = null;
						QBContext.getInstance().getService(IMemoryUsageStatService.class).reportOutOfMemory(0);
					}

				}
			}
			return load(uxIconRv, appMsg.content);
		}

		/**
		 * Empty content puts the bitmap in the small slot, otherwise in the large slot; a null
		 * bitmap leaves both getters returning null.
		 */
		private NotifyBitmaps load(Bitmap bitmap, String content) {
			if (TextUtils.isEmpty(content)) {
				smallBitmap = bitmap;
			} else {
				largeBitmap = bitmap;
			}

			return this;
		}
	}

	/**
	 * 向通知栏展示消息内容
	 * 
	 * @param appID
	 * @param msgID
	 * @param appMsg
	 * @param isCommonMsg
	 * @param priority
	 */
	private void showWebAppNotification(final int appID, final int msgID, final AppMsg appMsg,
			final boolean isCommonMsg, final int priority, final String pushId, final String from) {

		/* WiFi下先拉图，拿到bitmap后再展示 */
		LogUtils.d("AppPush", "AppMsg show notification. imageUrl:" + appMsg.imageUrl);
		EventLogger.recordEventLegacy("AppMsg", "aID[" + appID + "]/mID[" + msgID + "]",
				"showWebAppNotification", " showWebAppNotification", "earlli");
		// The header image is fetched only on Wi-Fi and when imageUrl is set; otherwise, or when
		// the download or decoding fails, notifyWebAppMsg runs with a null bitmap and the message
		// is still shown.
		if (!TextUtils.isEmpty(appMsg.imageUrl) && Apn.isWifiMode()) {
			EventLogger.recordEventLegacy("AppMsg", "aID[" + appID + "]/mID[" + msgID + "]",
					"showWebAppNotification", " 拉图", "earlli");
			Task task = new PictureTask(appMsg.imageUrl, new TaskCallback() {
				@Override
				public void onTaskFailed(Task task) {
					EventLogger.recordEventLegacy("AppMsg", "aID[" + appID + "]/mID[" + msgID + "]",
							"showWebAppNotification", " 拉图失败", "earlli");
					notifyWebAppMsg(appID, msgID, appMsg, isCommonMsg, priority, null, pushId, from);
				}

				@Override
				public void onTaskCompleted(Task task) {
					EventLogger.recordEventLegacy("AppMsg", "aID[" + appID + "]/mID[" + msgID + "]",
							"showWebAppNotification", " 拉图成功", "earlli");
					Bitmap temp = null;
					try {
						temp = BitmapUtils.getBitmaptemp(((PictureTask) task).getResponseData());
					} catch (Exception ex) {
						EventLogger.recordEventLegacy("AppMsg", "aID[" + appID + "]/mID[" + msgID + "]",
								"showWebAppNotification", " 拉图 Exception", "earlli");
						temp = null;
					} catch (OutOfMemoryError e) {
						EventLogger.recordEventLegacy("AppMsg", "aID[" + appID + "]/mID[" + msgID + "]",
								"showWebAppNotification", " 拉图 OutOfMemoryError", "earlli");
						QBContext.getInstance().getService(IMemoryUsageStatService.class).reportOutOfMemory(0);
						temp = null;
					}
					notifyWebAppMsg(appID, msgID, appMsg, isCommonMsg, priority, temp, pushId, from);
				}

			}, false, null, (byte) 0);

			TaskScheduler.getInstance().addTask(task);
		} else {
			notifyWebAppMsg(appID, msgID, appMsg, isCommonMsg, priority, null, pushId, from);
		}
	}

	/**
	 * appID为-1时取消全部通知，为-2时取消消息中心的tips，否则取消指定应用的通知
	 * 
	 * @param appID
	 */
	public synchronized void cancelMsg(int appID, int msgID) {
		// -1 cancels every posted app notification and clears both lists and the topapps record;
		// -2 only cancels the tagged entries; any other ID cancels that one app without an update
		// report.
		if (appID == -1) {
			for (AppNotifyEntry entry : webApps) {
				notificationManager.cancel("" + entry.appId, 91);
			}
			for (AppNotifyEntry entry : lightApps) {
				notificationManager.cancel("" + entry.appId, 91);
			}
			webApps.clear();
			lightApps.clear();
			cancelTopNotification(appID, msgID);
		} else if (appID == -2) {
			cancelMsgCenterTips();
		} else {
			cancelAppNotification(appID, msgID, false);
		}
		
		// Runs after all three cases, so the saved preferences match the in-memory lists after a
		// cancel.
		saveApps();
	}

	/**
	 * 清除消息中心的tips.
	 */
	public synchronized void cancelMsgCenterTips() {
		LogUtils.d("MsgBoxCenter", "cancelMsgCenterTips");

		// Cancels the notifications whose entry has a non-empty tag (the source string given at
		// show time) but keeps those entries in webApps, where they still count for priority
		// checks and the four-entry limit.
		for (AppNotifyEntry entry : webApps) {
			if (!TextUtils.isEmpty(entry.tag)) {
				LogUtils.d("MsgBoxCenter", "cancelMsgCenterTips:" + entry.appId);
				notificationManager.cancel("" + entry.appId, 91);
			}
		}

		saveApps();
	}

	/**
	 * Returns null when PushTipsNotifier gives no click intent; otherwise builds the click, delete
	 * and optional settings intents, reports the show and hands everything to
	 * PushTipsNotifier.buildNotification.
	 */
	private Notification buildNotification(int appID, int msgID, AppMsg appMsg, boolean isCommonMsg, boolean isNoView,
			Bitmap uxIcon, String pushId, String from, RemoteViews remoteViews) {
		byte reportType = 0;
		int iconRid = ResourceAliasesE.resAliasE03;

		// 加载icon图
		NotifyBitmaps notifyBitmaps = new NotifyBitmaps().loadBitmaps(appID, appMsg);
		Bitmap smallBitmap = notifyBitmaps.getSmallBitmap();
		Bitmap largeBitmap = notifyBitmaps.getLargeBitmap();

		String url;
		if (isNoView) {
			url = appMsg.replaceUrl;
		} else {
			url = appMsg.url;

		}
		// 获取通知Intent
		Intent msgIntent = PushTipsNotifier.createMsgBoxPushIntent(appID, msgID, StringUtils.isEmpty(url)
				? "qb://app/id/" + appID : url, pushId, from);

		if (msgIntent == null) {
			return null;
		}

		// 网页开关逻辑
		Intent settingIntent = null;
		// Flag bit 1 asks for a settings button, added only when the global switch allows it and
		// no other app has claimed it; the first app to get it is stored under settingWebApp, so
		// later messages from a different app get no button.
		if (((appMsg.flags & 1) > 0) && MultiProcessSettingManager.getInstance().getBoolean("push_webAppBtn", true)) {
			// 需要增加设置按钮
			int settingID = getPushPrefs().getInt("settingWebApp", 0);
			if (settingID == 0 || settingID == appID) {
				settingIntent = PushTipsNotifier.createSettingIntent(appID);

				// 记住已经设置过的应用ID
				getPushPrefs().edit().putInt("settingWebApp", appID).commit();
			}
		}

		String title = appMsg.title;
		// An empty title falls back to the cached app name plus the titleSuffix string; when no
		// name is cached the title stays empty.
		if (TextUtils.isEmpty(title)) {
			// 获取应用名称
			String appName = PushAuthorizeAppCache.getInstance().getAppName(appID);
			if (!TextUtils.isEmpty(appName)) {
				title = appName + appContext.getString(R.string.titleSuffix);
			}
		}

		// The report mask is 10, or 12 when a settings button is added.
		int rptMask = 10;
		if (settingIntent != null) {
			rptMask += 2; // 12
		}

		// 加入统计
		PushEventReporter2.getInstance().statShowWithType(appID, msgID, rptMask, reportType);

		// The click intent carries this extra only when the settings button is present, matching
		// the flag passed to the delete intent.
		if (settingIntent != null) {
			msgIntent.putExtra("dis_webapp_ps", true);
		}

		// 获取点击删除的Intent
		PendingIntent deleteIntent = PushTipsNotifier.createCancelPendingIntent(appID, msgID, from, false,
				settingIntent != null);
		PendingIntent pendIntent = PendingIntent.getActivity(ContextHolder.getAppContext(), 0, msgIntent, 0);
		return PushTipsNotifier.buildNotification(smallBitmap, iconRid, largeBitmap, title, title, appMsg.content,
				pendIntent, isCommonMsg, appMsg.notifyFlag != 0, uxIcon, deleteIntent, settingIntent, remoteViews);
	}

	/**
	 * Same as buildNotification with no custom views; the isNoView argument still chooses between
	 * replaceUrl and url.
	 */
	private Notification buildNotificationNoViews(int appID, int msgID, AppMsg appMsg, boolean isCommonMsg,
			boolean isNoView, Bitmap uxIcon, String pushId, String from) {
		return buildNotification(appID, msgID, appMsg, isCommonMsg, isNoView, uxIcon, pushId, from, null);
	}

	/**
	 * 申请一个顶部通知栏通知
	 * 
	 * @return 是否需要上top
	 */
	public boolean addTopNotification(int appID, int msgID, int notifyID, String tag, Notification notifi, int topTime,
			int topShow) {
		// Pinning is tried only for a non-zero topTime; a negative topTime pins without recording,
		// while a positive one appends (appID, msgID) to topapps and returns true. Returns false
		// when setOnTop refuses.
		if (topTime != 0 && PushTipsNotifier.setOnTop(notifi, true, topShow)) {
			if (topTime > 0) {
				SharedPreferences spf = getPushPrefs();

				ArrayList<TopAppEntry> topApps = parseTopApps(spf.getString("topapps", ""));
				topApps.add(new TopAppEntry(appID, msgID));

				spf.edit().putString("topapps", serializeTopApps(topApps)).commit();

				return true;
			}
		}
		return false;
	}

	/**
	 * 取消顶部通知栏通知
	 * 
	 * @param appID
	 * @param msgID
	 */
	public synchronized void cancelTopNotification(int appID, int msgID) {
		// An appID of -1 drops the whole topapps record, a msgID of -1 removes every pinned
		// message of the app, and otherwise only the exact pair is removed; nothing happens when
		// no pinned message is stored.
		SharedPreferences spf = getPushPrefs();
		ArrayList<TopAppEntry> tops = parseTopApps(spf.getString("topapps", ""));
		if (tops.isEmpty()) {
			LogUtils.d("AppPush", "No top show notification");
			return;
		}

		AlarmManager alarmMgr = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
		if (appID == -1) {
			spf.edit().remove("topapps").commit();
		} else if (msgID == -1) {
			for (TopAppEntry e : tops) {
				if (e.appId == appID) {
					removeTopEntry(e.appId, e.msgId);
				}
			}
		} else {
			if (tops.contains(new TopAppEntry(appID, msgID))) {
				removeTopEntry(appID, msgID);
			}
		}
	}

	// 当前的置顶消息是否为appID和msgID指定的消息
	public boolean isTopNotification(int appID, int msgID) {
		SharedPreferences spf = getPushPrefs();
		ArrayList<TopAppEntry> tops = parseTopApps(spf.getString("topapps", ""));
		return tops.contains(new TopAppEntry(appID, msgID));
	}

	/**
	 * Removes only the first matching pair and writes back only when something was removed.
	 */
	public void removeTopEntry(int appID, int msgID) {
		SharedPreferences spf = getPushPrefs();
		ArrayList<TopAppEntry> tops = parseTopApps(spf.getString("topapps", ""));
		if (tops.remove(new TopAppEntry(appID, msgID))) {
			spf.edit().putString("topapps", serializeTopApps(tops)).commit();
		}
	}

	/**
	 * Stores pairs as "app,msg" joined by ';', e.g. (5,12) and (7,3) become "5,12;7,3".
	 */
	private String serializeTopApps(ArrayList<TopAppEntry> topApps) {
		String[] strs = new String[topApps.size()];
		for (int i = 0; i < strs.length; i++) {
			strs[i] = topApps.get(i).toString();
		}
		return TextUtils.join(";", strs);
	}

	private ArrayList<TopAppEntry> parseTopApps(String topAppStr) {
		String[] apps = TextUtils.split(topAppStr, ";");
		ArrayList<TopAppEntry> result = new ArrayList<TopAppEntry>();
		for (String str : apps) {
			// Every piece becomes an entry, since TopAppEntry.parse turns malformed text into
			// (0,0) instead of failing; an empty string gives an empty list.
			result.add(TopAppEntry.parse(str));
		}
		return result;
	}

	/**
	 * One shown notification; toString gives the saved form "appId|msgId|priority|tag", which
	 * parse reads back.
	 */
	private static final class AppNotifyEntry {
		public int appId;
		public int msgId;
		public int priority;
		public String tag;

		@Override
		public String toString() {
			return TextUtils.join("|", new Object[] { appId, msgId, priority, tag });
		}

		public static AppNotifyEntry parse(String str) {
			if (TextUtils.isEmpty(str)) {
				return null;
			}
			// The separator is a regular expression, so '|' is escaped to split on the literal
			// bar.
			String[] items = TextUtils.split(str, "\\|");
			LogUtils.d("AppPush", Arrays.toString(items));
			// Fewer than three parts or a non-numeric field yields null, and parseAppList drops
			// that entry; a fourth part, when present, becomes the tag.
			if (items.length >= 3) {
				try {
					AppNotifyEntry result = new AppNotifyEntry();
					result.appId = Integer.parseInt(items[0]);
					result.msgId = Integer.parseInt(items[1]);
					result.priority = Integer.parseInt(items[2]);
					result.tag = (items.length > 3) ? items[3] : null;
					return result;
				} catch (NumberFormatException e) {
					LogUtils.e("AppPush", e);
				}
			}
			return null;
		}
	}

	/**
	 * equals compares both IDs, which the contains and remove calls on the top list rely on.
	 */
	private static class TopAppEntry {
		public int appId;
		public int msgId;

		public TopAppEntry(int appId, int msgId) {
			this.appId = appId;
			this.msgId = msgId;
		}

		@Override
		public String toString() {
			return TextUtils.join(",", new Object[] { appId, msgId });
		}

		@Override
		public boolean equals(Object another) {
			if (another == null || !(another instanceof TopAppEntry))
				return false;
			TopAppEntry other = (TopAppEntry) another;
			return (appId == other.appId && msgId == other.msgId);
		}

		/**
		 * Missing or non-numeric parts leave that ID at 0 instead of failing; e.g. "5" gives (5,0)
		 * because reading ss[1] throws and the exception is swallowed.
		 */
		public static TopAppEntry parse(String str) {
			String[] ss = TextUtils.split(str, ",");
			int appId = 0;
			int msgId = 0;
			try {
				appId = Integer.parseInt(ss[0]);
				msgId = Integer.parseInt(ss[1]);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (Exception e) {
			}
			return new TopAppEntry(appId, msgId);
		}
	}
}
