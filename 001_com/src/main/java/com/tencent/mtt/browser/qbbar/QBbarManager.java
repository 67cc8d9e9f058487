/*
 * Runs a deep-link flow for a web view: it downloads or waits for an app, then asks the user
 * whether to jump to it once that package is installed. startDownload and startThirdPartyApp only
 * post messages to a main-looper Handler. handleMessage then registers this object as a broadcast
 * observer, records the package name, and for downloads either opens an already finished APK or
 * starts a new download. A matching ACTION_PACKAGE_ADDED schedules JumpActivity, whose result
 * broadcasts come back as messages 4 and 5. The same observer feeds battery and network changes
 * into batteryView when one exists, and exit and reset tear the state down.
 */
package com.tencent.mtt.browser.qbbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.tencent.common.http.Apn;
import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ServiceImpl;
import com.tencent.common.task.TaskCallback;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.downloadprovider.DownloadproviderHelper;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.utils.PackageUtils2;
import com.tencent.mtt.browser.download.engine.DownloadInfo;
import com.tencent.mtt.browser.download.engine.DownloadTask;
import com.tencent.mtt.browser.download.facade.IBussinessDownloadService;
import com.tencent.mtt.browser.engine.AppBroadcastObserver;
import com.tencent.mtt.browser.engine.AppBroadcastReceiver;
import com.tencent.mtt.browser.file.facade.IFileOpenManager;
import com.tencent.mtt.browser.qbbar.facade.IQBBarService;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.smtt.export.internal.interfaces.IX5DeeplinkUIClient;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

import java.text.SimpleDateFormat;

import com.tencent.xiafan.R;

@ServiceImpl(service = IQBBarService.class, createMethod = CreateMethod.NEW)
public class QBbarManager implements Callback, AppBroadcastObserver, IQBBarService,
		IX5DeeplinkUIClient
{
	IX5WebView webView;
	LinearLayout barView;
	BatteryLevelView batteryView;
	/**
	 * The package whose install is awaited. Messages 1 and 2 set it, reset clears it, and each
	 * ACTION_PACKAGE_ADDED is compared with it.
	 */
	String pkgName;
	int counter = 0;
	
	@Override
	public void setWebView(IX5WebView view)
	{
		webView = view;
	}

	/**
	 * quick skips the animation. Otherwise, if the view's Animation is already running, the bar is
	 * reset at once. If not, it fades to half alpha and slides up by slideDistance over 400 ms,
	 * then resets when the animator ends.
	 */
	public void exit(boolean quick)
	{
		LogUtils.d("QBbarManager", "[exit] ");
		if (batteryView != null && !quick)
		{
			Animation amin = batteryView.getAnimation();
			if (amin != null && amin.hasStarted() && !amin.hasEnded())
				reset();
			else {
				ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(batteryView, "alpha",
						new float[] { 1f, 0.5f });
				ObjectAnimator transAnim = ObjectAnimator.ofFloat(batteryView, "translationY",
						new float[] { 0f, -slideDistance });
				AnimatorSet animSet = new AnimatorSet();
				animSet.playTogether(alphaAnim, transAnim);
				animSet.setDuration(400L);
				animSet.start();
				animSet.addListener(new AnimatorListenerAdapter()
				{
					@Override
					public void onAnimationEnd(Animator animation)
					{
						reset();
					}
				});

			}
		}
		else
		{
			reset();
		}
	}

	void reset()
	{
		// Stops all broadcast callbacks, including install and jump results, until a later message
		// 1 or 2 registers the observer again.
		AppBroadcastReceiver.getInstance().removeBroadcastObserver(this);

		WindowManager wm = (WindowManager) ContextHolder.getAppContext().getSystemService(
				Context.WINDOW_SERVICE);
		if (barView != null && wm != null) {
			// WindowManager.removeView throws when the view is not attached, so failures are
			// swallowed and the state below is still reset.
			try {
				wm.removeView(barView);
			}
			catch (Throwable e) {

			}
		}
		shown = false;
		// -1 matches no network code, so the next updateNetworkState always refreshes the icon.
		// Battery status and level go back to their initial values.
		networkType = -1;
		batteryStatus = 3;
		batteryLevel = 100;
		pkgName = null;
	}

	@Override
	public void onBroadcastReceiver(Intent intent)
	{
		if (null != intent)
		{
			String strAction = intent.getAction();
			LogUtils.d("QBbarManager", "[onBroadcastReceived] strAction:" + strAction);
			if (Intent.ACTION_BATTERY_CHANGED.equals(strAction))
				updateBattery(intent.getExtras());
			else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(strAction))
				updateNetworkState();
			else if (Intent.ACTION_SCREEN_OFF.equals(strAction))
				exit(true);
			else if (Intent.ACTION_PACKAGE_ADDED.equals(strAction))
			{
				try
				{
					String strDataString = intent.getDataString();
					if (!TextUtils.isEmpty(strDataString))
					{
						// The data string has the form "package:<name>", so dropping the prefix
						// leaves the name; for example "package:com.example.app" gives
						// "com.example.app".
						String strPkgName = strDataString.substring("package:".length());
						LogUtils.d("QBbarManager", "[onBroadcastReceiver] ACTION_PACKAGE_ADDED pkgName:"
								+ strPkgName);
						// Only the package recorded by message 1 or 2 triggers the prompt. Message
						// 3 carries the name and the current linkTips and is sent after one
						// second.
						if (!TextUtils.isEmpty(pkgName) && StringUtils.isStringEqual(pkgName, strPkgName))
						{
							Bundle extraData = new Bundle();
							extraData.putString("strPkgName", strPkgName);
							extraData.putString("strLinkTips", linkTips);
							Message msg = handler.obtainMessage(3);
							msg.setData(extraData);
							handler.sendMessageDelayed(msg, 1000L);
						}
					}
				}
				catch (Exception e)
				{
				}
			}
			else if (StringUtils.isStringEqual(strAction, "com.tencent.mtt.action.jump_result_ok"))
				handler.sendEmptyMessage(4);
			else if (StringUtils.isStringEqual(strAction, "com.tencent.mtt.action.jump_result_cancel"))
				handler.sendEmptyMessage(5);
		}
	}

	private void updateBattery(Bundle extra)
	{
		if (extra == null)
			LogUtils.d("QBbarManager", "extra null");
		else {
			int rawlevel = extra.getInt("level", -1);
			int scale = extra.getInt("scale", -1);
			int status = extra.getInt("status", 0);
			int level = -1;
			// Converts to a percentage with integer division; for example, level 45 with scale 50
			// gives 90. A missing level or scale leaves -1.
			if (rawlevel >= 0 && scale > 0)
				level = rawlevel * 100 / scale;
			LogUtils.d("QBbarManager", "rawlevel=" + rawlevel + ",scale=" + scale + ",level="
					+ level + ",status=" + status);
			updateBatteryState(status, level);
		}
	}

	private void updateBatteryState(int status, int level)
	{
		boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING;
		boolean doUpdate = false;
		if (batteryStatus != status)
		{
			batteryStatus = status;
			doUpdate = true;
		}
		// Changes of 3 points or less are ignored unless the status changed: from 100, a reading
		// of 97 is skipped but 96 updates. When only the status changed, batteryLevel keeps its
		// old value while the view still gets the new level.
		if (Math.abs(level - batteryLevel) > 3)
		{
			doUpdate = true;
			batteryLevel = level;
		}
		LogUtils.d("QBbarManager", "[updataBattaryLevel] level=" + level + ",status=" + status);
		if (doUpdate && batteryView != null)
			batteryView.setBatteryLevel(level, charging);
	}

	// network codes: 0 disconnected, 1 2G, 2 3G, 3 4G, 4 wifi, 5 other
	private void updateNetworkIcon(int network)
	{
		Drawable icon = null;
		switch (network)
		{
		// Codes 0 and 5 share the default icon. Any other code leaves icon null, which removes the
		// network icon from the view.
		case 0:
		case 5:
			icon = ResourceUtils.getDrawable(R.drawable.networkDefault);
			break;
		case 1:
			icon = ResourceUtils.getDrawable(R.drawable.network2g);
			break;
		case 2:
			icon = ResourceUtils.getDrawable(R.drawable.network3g);
			break;
		case 3:
			icon = ResourceUtils.getDrawable(R.drawable.network4g);
			break;
		case 4:
			icon = ResourceUtils.getDrawable(R.drawable.networkWifi);
			break;

		}
		if (batteryView != null)
			batteryView.setNetworkIcon(icon);
	}

	private void updateNetworkState()
	{
		int newnetwork = 5;
		// The checks run in this order, so wifi wins over any mobile type, and 3G is tested before
		// 2G and 4G. Code 5 remains when the network is connected but no type matched.
		if (Apn.isWifiMode())
			newnetwork = 4;
		else if (Apn.is3GMode())
			newnetwork = 2;
		else if (Apn.is2GMode())
			newnetwork = 1;
		else if (Apn.is4GMode())
			newnetwork = 3;
		else if (!Apn.isNetworkConnected())
			newnetwork = 0;
		if (networkType != newnetwork)
		{
			updateNetworkIcon(newnetwork);
			networkType = newnetwork;
		}
	}

	@Override
	public void startDownload(String strApkUrl, String strPkgName, String strLinkTips,
			Object callback)
	{
		// Both values are kept in fields, so a later call replaces them. linkTips is read when the
		// install broadcast arrives, and callback when message 4 runs.
		this.callback = callback;
		Bundle data = new Bundle();
		data.putString("strApkUrl", strApkUrl);
		data.putString("strPkgName", strPkgName);
		this.linkTips = strLinkTips;
		// Posting to the main-looper handler makes the download start on the main thread whatever
		// thread called this method.
		Message msg = handler.obtainMessage(2);
		msg.setData(data);
		msg.sendToTarget();
	}

	@Override
	public void startThirdPartyApp(String strPkgName)
	{
		LogUtils.d("QBbarManager", "[startThirdPartyApp] strPkgName:" + strPkgName);
		handler.obtainMessage(1, strPkgName).sendToTarget();
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		// Returning false lets the Handler also call its own handleMessage, which does nothing for
		// a plain Handler.
		switch (msg.what)
		{
		case 3: // app installed
		{
			Bundle data = msg.getData();
			LogUtils.d("QBbarManager", "[handleMessage MSG_APP_INSTALLED] extraData:" + data);
			if (null != data)
			{
				String strPkgName = data.getString("strPkgName");
				// The installed app's label replaces the package name when one is found.
				String strApplable = PackageUtils2.getAppLabel(ContextHolder.getAppContext(), strPkgName);
				if (!TextUtils.isEmpty(strApplable))
					strPkgName = strApplable;
				LogUtils.d("QBbarManager", "[handleMessage MSG_APP_INSTALLED] strApplable:"
						+ strPkgName);
				String strLinkTips = data.getString("strLinkTips");
				String substitute = null;
				// The tips read as the prefix, then the app name, then the link format filled with
				// the quoted link tips or a default string.
				if (TextUtils.isEmpty(strLinkTips))
					substitute = ResourceUtils
							.getString(R.string.jumpTipsDefaultLink);
				else
					substitute = "\u201c" + strLinkTips + "\u201d";
				String conector = String.format(ResourceUtils
						.getString(R.string.jumpTipsLinkFormat), substitute);
				StringBuilder jumpTips = new StringBuilder();
				jumpTips.append(ResourceUtils.getString(R.string.jumpTipsPrefix)).append(strPkgName).append(
						conector);
				Intent intent = new Intent(ContextHolder.getAppContext(), JumpActivity.class);
				// NEW_TASK is needed because the activity is started from the application context,
				// not from an activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("strJumpTips", jumpTips.toString());
				ContextHolder.getAppContext().startActivity(intent);
			}
			StatManager.getInstance().reportEvent("AWND209");
		}
			break;
		case 2: // download app
		{
			Bundle data = msg.getData();
			if (null != data)
			{
				String strApkUrl = data.getString("strApkUrl");
				String strPkgName = data.getString("strPkgName");
				if (!TextUtils.isEmpty(strApkUrl))
				{
					LogUtils.d("QBbarManager", "[handleMessage MSG_DOWNLOAD_APP] strPkgName:"
							+ strPkgName);
					LogUtils.d("QBbarManager", "[handleMessage MSG_DOWNLOAD_APP] strApkUrl:"
							+ strApkUrl);
					if (!TextUtils.isEmpty(strPkgName))
					{
						// Without a package name the observer is not added here, so this download
						// starts no install watch.
						AppBroadcastReceiver.getInstance().addBroadcastObserver(this);
						pkgName = strPkgName;
					}
					DownloadTask downLoadTask = DownloadproviderHelper.getDownloadedTask(strApkUrl);
					if (downLoadTask == null)
					{
						final DownloadInfo qqinfo = new DownloadInfo();
						qqinfo.url = strApkUrl;
						// The file name uses the pkgName field, which keeps its earlier value when
						// strPkgName is empty.
						qqinfo.fileName = pkgName + ".apk";

						qqinfo.hasChooserDlg = false; // 不弹出下载选择对话框
						qqinfo.hasToast = true;
						qqinfo.needNotification = false; // 不需要弹notification 推送
						qqinfo.forbidRename = true; // 禁止重命名
						qqinfo.fromWhere = 4;
						
						IBussinessDownloadService downLoadService = QBContext.getInstance()
								.getService(IBussinessDownloadService.class);
						
						final DownloadTask newTask = downLoadService.startDownloadTask(qqinfo);

						// status 3: download completed
						if (newTask != null && newTask.getStatus() == Task.STATUS_COMPLETED) {
                            if(newTask.isDownloadFileExist()){
                                IFileOpenManager fileOpenManager = QBContext.getInstance().getService(IFileOpenManager.class);
                                if (fileOpenManager != null) {
                                    fileOpenManager.openFile(newTask.getFileFolderPath(), newTask.getFileName(), 4);
                                }
                                StatManager.getInstance().reportEvent("AWND205");
                            }
                            break;
                        }
						
						if(newTask != null){
							// The observer matches by task id, so completions of other downloads
							// are ignored.
							QBContext.getInstance().getService(IBussinessDownloadService.class).addTaskObserver(new TaskCallback(){

								@Override
								public void onTaskCompleted(Task task) {
									if(task instanceof DownloadTask){
										DownloadTask dtask = (DownloadTask) task;
										if(dtask.getDownloadTaskId() == newTask.getDownloadTaskId()){
											LogUtils.d("QBbarManager", "[onTaskCompleted UserBehaviorPV.DEEPLINK_BAR_DOWNLOAD]");
											StatManager.getInstance().reportEvent("AWND205");
										}
									}
								}
								
							});
						}

					}
					else {
						// A finished earlier download is reused only when its file still exists;
						// otherwise it is downloaded again.
						if (downLoadTask.getStatus() == Task.STATUS_COMPLETED && downLoadTask.isDownloadFileExist())
						{
							if(downLoadTask.isDownloadFileExist()){
                                IFileOpenManager fileOpenManager = QBContext.getInstance().getService(IFileOpenManager.class);
                                if (fileOpenManager != null) {
                                    fileOpenManager.openFile(downLoadTask.getFileFolderPath(), downLoadTask.getFileName(), 4);
                                }
                                LogUtils.d("QBbarManager", "[downLoadTask.getStatus() == TaskStatus.TASK_STATUS_COMPLETED UserBehaviorPV.DEEPLINK_BAR_DOWNLOAD]");
								StatManager.getInstance().reportEvent("AWND205");
                            }
						}
						else {
							// An earlier task that is not complete, or whose file is gone, is
							// started again from a new DownloadInfo, not resumed.
							final DownloadInfo qqinfo = new DownloadInfo();
							qqinfo.url = strApkUrl;
							qqinfo.fileName = pkgName + ".apk";

							qqinfo.hasChooserDlg = false; // 不弹出下载选择对话框
							qqinfo.hasToast = true;
							qqinfo.needNotification = false; // 不需要弹notification 推送
							qqinfo.forbidRename = true; // 禁止重命名
							qqinfo.fromWhere = 4;
							
							final DownloadTask newTask = QBContext.getInstance().getService(IBussinessDownloadService.class).startDownloadTask(qqinfo);
 
							if (newTask != null)
							QBContext.getInstance().getService(IBussinessDownloadService.class).addTaskObserver(new TaskCallback(){

								@Override
								public void onTaskCompleted(Task task) {
									if(task instanceof DownloadTask){
										DownloadTask dtask = (DownloadTask) task;
										// newTask was checked for null before registering, as
										// in the first branch.
										if(dtask.getDownloadTaskId() == newTask.getDownloadTaskId()){
											LogUtils.d("QBbarManager", "[onTaskCompleted UserBehaviorPV.DEEPLINK_BAR_DOWNLOAD]");
											StatManager.getInstance().reportEvent("AWND205");
										}
									}
								}
								
							});

						}
					}

				}
			}
		}
			break;
		case 1: { // start app
			String strPkgName = (String) msg.obj;
			LogUtils.d("QBbarManager", "[handleMessage MSG_START_APP] strPkgName:" + strPkgName);
			if (!TextUtils.isEmpty(strPkgName))
			{
				// Starting a third-party app only arms the install watch. The prompt then follows
				// the same ACTION_PACKAGE_ADDED path as a download.
				AppBroadcastReceiver.getInstance().addBroadcastObserver(this);
				pkgName = strPkgName;
			}
		}
			break;
		case 4: // jump result ok
			if(webView != null){
				// Hands the callback stored by startDownload back to the web view after the user
				// confirmed the jump.
				webView.deeplinkDownloadFinished(callback);
			}
			break;
		case 5: // jump result cancel
			exit(false);
			break;
		case 6: // network changed
			updateNetworkState();
			break;

		}
		return false;
	}

	/**
	 * Field initialisers run at construction, so the Handler is bound to the main looper and
	 * slideDistance is read from resources when the service object is created.
	 */
	Handler handler = new Handler(Looper.getMainLooper(), this);
	boolean shown = false;
	private final int slideDistance = ResourceUtils.getDimension(R.dimen.barSlideDistance);
	Object callback;
	/**
	 * Cached states that suppress repeated view updates; reset restores these initial values.
	 */
	private int networkType = -1;
	private int batteryStatus = 3;
	private int batteryLevel = 100;
	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	String linkTips;
}
