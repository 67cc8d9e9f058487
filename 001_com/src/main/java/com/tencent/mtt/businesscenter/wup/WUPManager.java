/*
 * Runs the app's WUP side as a process-wide singleton. It builds login and identity-report
 * requests, receives their results through its request callbacks, schedules server-list fetches on
 * a main-looper Handler, and keeps a Timer that refreshes account tokens. Server-pushed preference
 * items arrive through onPreferenceItem and, when no extension claims the key, go to one long
 * dispatcher that writes them into the settings stores. State crosses calls: the date in
 * lastState, set at construction and after each login response, decides whether checkWupState
 * re-boots the WUP work. The bootRequested flag, set by load or onBootRequestsSent, stops the boot
 * requests from being sent twice.
 */
package com.tencent.mtt.businesscenter.wup;

import MTT.IDCenterIdStruct;
import MTT.IDCenterTokenStruct;
import MTT.LoginReq;
import MTT.LoginRsp;
import MTT.ReportInformation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.common.callback.BaseCallback;
import com.tencent.common.http.Apn;
import com.tencent.common.imagecache.imagepipeline.bitmaps.QBSharpPDecoder;
import com.tencent.common.manifest.AppManifest;
import com.tencent.common.manifest.EventMessage;
import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.EventReceiver;
import com.tencent.common.service.ServiceRegistry;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.DesUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.ThreadUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.common.wup.WUPTaskProxy;
import com.tencent.common.wup.security.MttTokenProvider;
import com.tencent.mtt.AppInfoHolder;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.account.AccountConst;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.facade.AccountTokenRefreshManager;
import com.tencent.mtt.base.account.facade.IAccountService;
import com.tencent.mtt.base.notification.facade.INotify;
import com.tencent.mtt.base.stat.BeaconStatManager;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.stat.facade.IStatisticsModuleService;
import com.tencent.mtt.base.utils.ActivityUtils;
import com.tencent.mtt.base.utils.DesCipher;
import com.tencent.mtt.base.utils.PackageUtils2;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.base.utils.WifiUtils;
import com.tencent.mtt.base.utils.permission2.PermissionUtils;
import com.tencent.mtt.base.wup.GuidManager;
import com.tencent.mtt.base.wup.MTT.PreferencesKeyValue;
import com.tencent.mtt.base.wup.PreferenceManager;
import com.tencent.mtt.base.wup.RawWupRequest;
import com.tencent.mtt.base.wup.WupCallback;
import com.tencent.mtt.base.wup.facade.IPreferenceReceiver;
import com.tencent.mtt.base.wup.facade.IWUPBusiness;
import com.tencent.mtt.base.wup.facade.PreferenceKeys;
import com.tencent.mtt.boot.browser.BootFlags;
import com.tencent.mtt.boot.browser.BootTask;
import com.tencent.mtt.boot.facade.IBootService;
import com.tencent.mtt.browser.BrowserFeatureHolder;
import com.tencent.mtt.browser.account.service.IAccountTokenRefreshListener;
import com.tencent.mtt.browser.tbs.TbsGuidSetter;
import com.tencent.mtt.browser.intent.facade.IShortcutInstallerService;
import com.tencent.mtt.browser.notification.facade.INotificationService;
import com.tencent.mtt.browser.share.facade.IShare;
import com.tencent.mtt.businesscenter.facade.IConfigService;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.businesscenter.facade.IHostService;
import com.tencent.mtt.external.beacon.BeaconUploader;
import com.tencent.mtt.multiproc.QBSharedPreferences;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.BaseSettings;
import com.tencent.mtt.settings.MultiProcessSettingManager;
import com.tencent.mtt.settings.PublicSettingManager2;
import com.tencent.mtt.settings.UserSettingManager;
import com.tencent.smtt.sdk.QbTbsWizard;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the Handler callback for the delayed server-list message, the WUP request callback for
 * login, report and bind results, the preference item listener, a boot task and the token refresh
 * listener. All of these roles share the same singleton state.
 */
public final class WUPManager implements Handler.Callback, BaseCallback,
		IWUPRequestCallBack, PreferenceManager.PreferenceItemListener,
		BootTask, IAccountTokenRefreshListener {
	/**
	 * Created lazily by getInstance under instanceLock. isReady reads it without the lock.
	 */
	private static WUPManager instance;
	private static Object instanceLock = new Object();
	private Context appContext;

	/**
	 * Static, so it outlives any instance. Only the first delayed server-list request waits the
	 * short delay; it is cleared as soon as one delayed message has been queued.
	 */
	private static boolean firstIpListRequest = true;
	/**
	 * Static and written only by the constructor. isFirstStart returns false until getInstance has
	 * run once.
	 */
	private static boolean firstStart = false;

	/**
	 * The date string from ActivityUtils.getCurrentDate when the manager was built or the last
	 * login response arrived. checkWupState compares it with the current date to notice a day
	 * change.
	 */
	private String lastState = null;

	/**
	 * Bound to the main looper with this class as callback, so delayed server-list messages (what
	 * == 1) are handled in handleMessage on the main thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper(), this);

	/**
	 * Guards load so the boot request batch goes out at most once per instance. onBootRequestsSent
	 * sets it too.
	 */
	private boolean bootRequested = false;
	/**
	 * The login type used by buildAppInitRequest and getLoginRequest, set through setBootType. It
	 * starts at 0.
	 */
	private byte bootType = 0;

	/**
	 * The single pending token refresh task. It is replaced, never stacked, under timerLock.
	 */
	private TimerTask refreshTask = null;
	private Object timerLock = new Object();
	/**
	 * Created on first use in setupTokenRefreshTimer and then reused for every later schedule.
	 */
	private Timer refreshTimer = null;
	/**
	 * Read by refreshAccountToken case 3: foreground refreshes proceed only while this is true.
	 * Set from outside this class.
	 */
	public boolean firstBoot = false;

	/**
	 * The network type of the last server-list attempt that passed the throttle in tryGetIpList.
	 * It starts at 0.
	 */
	private int currentApnType = 0;
	/**
	 * Starts at construction time, not 0. A tryGetIpList call within 15 s of creation with a
	 * network type of 0 is therefore dropped by the throttle.
	 */
	private long lastIpListTime = System.nanoTime();
	/**
	 * 15 s expressed in nanoseconds (15 × 10^9) to match System.nanoTime.
	 */
	private final long ipListTimeoutNanos = 15L * 1000 * 1000 * 1000;

	/**
	 * Private; getInstance is the only way to obtain the manager.
	 */
	private WUPManager() {
		appContext = ContextHolder.getAppContext();

		// firstStart is true only while BootFlags still has this bit unset, which means no earlier
		// construction in the browser process has set it.
		firstStart = BootFlags.isFlagUnset(2097152);

		LogUtils.d("debugTime", "start");
		lastState = ActivityUtils.getCurrentDate();
		LogUtils.d("debugTime", "end");

		LogUtils.d("WUPManager", "get is first start = " + firstStart);

		// The bit is set only in the browser process. Other processes read the flag but never
		// consume it, so they keep seeing a first start until the browser process has run once.
		if (ThreadUtils.isQQBrowserProcess(appContext)) {
			if (firstStart) {
				BootFlags.setFlag(2097152);
			}
			LogUtils.d("WUPManager", "set is first start false ");
		}

		// From here on every preference item parsed by PreferenceManager comes back through
		// onPreferenceItem on this instance.
		PreferenceManager.getInstance().setItemListener(this);

		// The WUP service implementation is registered only in the browser process. Other
		// processes get a manager without it.
		if (ThreadUtils.isQQBrowserProcess(appContext)) {
			ServiceRegistry.getInstance(appContext).register(new WupServiceImpl());
		}
	}

	public static boolean isFirstStart() {
		return firstStart;
	}

	/** Marked by the app's WUP business once the client is set up. */
	public boolean isInited = false;
	/**
	 * Stored by setEnvironment. Nothing else in this class reads or transforms it.
	 */
	private int environment = 0;
	private byte routeType = 0;
	/**
	 * Stored as given by setOptions, with no range check.
	 */
	private int dualChannelReportSampleRate = 0;
	private boolean forbidResponseCheckByTimeStamp = false;
	private boolean forbidResponseCheckByWid = false;

	/** The manager exists and the boot requests went out. */
	public static boolean isReady() {
		// Reads the field once into a local, so the null check and the bootRequested read both use
		// the same instance.
		WUPManager manager = instance;
		return manager != null && manager.bootRequested;
	}

	/** The boot requests of this start went out, so the boot load sends none again. */
	public void onBootRequestsSent(int loginType) {
		// The loginType argument is not used; only the flag changes, and that is enough to make a
		// later load return early.
		bootRequested = true;
	}

	/** The network came back: the server lists are fetched again at once. */
	public void reviveLongConnection() {
		// Forced, so any queued delayed request is removed and a request goes out at once. It is
		// still subject to the 15-second throttle when the network type has not changed.
		tryGetIpList(Apn.getApnTypeS(), true, false);
	}

	/** The route changed (another network): the server lists may differ, so they are fetched again. */
	public void onAppRouteChanged() {
		// Resetting the stored time lets the following forced call get past the 15-second throttle
		// even when the network type is unchanged.
		lastIpListTime = 0;
		tryGetIpList(Apn.getApnTypeS(), true, false);
	}

	/** The login request of an app start. */
	public RawWupRequest buildAppInitRequest() {
		// Same result as getLoginRequest: a fresh login request for the current bootType, built
		// anew on every call.
		return buildLoginRequest(bootType);
	}

	/** 0 the normal servers, other values the test ones (as the server lists name them). */
	public void setEnvironment(int env) {
		environment = env;
	}

	public void setOptions(int dualChannelReportSampleRate, boolean forbidResponseCheckByTimeStamp,
			boolean forbidResponseCheckByWid) {
		this.dualChannelReportSampleRate = dualChannelReportSampleRate;
		this.forbidResponseCheckByTimeStamp = forbidResponseCheckByTimeStamp;
		this.forbidResponseCheckByWid = forbidResponseCheckByWid;
	}

	public void setRouteType(byte routeType) {
		this.routeType = routeType;
	}

	/**
	 * Lazy creation under instanceLock. The return outside the block is fine because instance is
	 * only ever written once, inside the lock.
	 */
	public static WUPManager getInstance() {
		synchronized (instanceLock) {
			if (instance == null) {
				instance = new WUPManager();
			}
		}
		return instance;
	}

	/**
	 * Pure delegation to PreferenceManager. The result and what happens to extraData are decided
	 * there.
	 */
	public boolean sendRequest(WupCallback listener, Object extraData) {
		return PreferenceManager.getInstance().sendRequest(listener, extraData);
	}

	public WUPRequestBase createRequest(Object extraData, boolean requestToUI) {
		return PreferenceManager.getInstance().createRequest(extraData,
				requestToUI);
	}

	/**
	 * The boot task entry point. It starts the WupArranger boot with type 0 once per instance.
	 */
	@Override
	public void load() {
		if (bootRequested)
			return;

		// bootRequested is set only after bootWithType returns. If it throws, the Throwable is
		// printed and a later load call will try again.
		try {
			WupArranger arranger = WupArranger.getInstance();

			arranger.bootWithType((byte) 0);
			bootRequested = true;
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Starts a second boot pass when the calendar date has moved on since lastState was recorded.
	 * Example: built at 23:50 on one day and called at 00:10 the next, the two date strings
	 * differ, so the IO task runs. If either string is empty, or they match, nothing happens.
	 */
	public void checkWupState() {
		LogUtils.d("debugTime", "checkWUPState start");
		String state = ActivityUtils.getCurrentDate();
		LogUtils.d("debugTime", "checkWUPState middle 0");
		// This method does not update lastState. Repeated calls on the new day keep posting the
		// task until handleLoginResponse stores the new date.
		if (!TextUtils.isEmpty(lastState) && !TextUtils.isEmpty(state)
				&& !StringUtils.isStringEqual(state, lastState)) {
			LogUtils.d("debugTime", "checkWUPState middle");
			// The work runs on the IO executor, so this method returns at once. The steps inside
			// run in order: boot type 3, beacon upload and flush, web core stat notice, then the
			// patch agent with argument 3.
			BrowserExecutorSupplier
					.postForIoTasks(new BrowserExecutorSupplier.BackgroundRunable() {

						@Override
						public void doRun() {
							LogUtils.d("WUPManager", "checkWUPState");
							WupArranger
									.getInstance()
									.bootWithType((byte) 3);
							BeaconUploader.getInstance().onAppExit();
							BeaconStatManager.getInstance().flushAll();

							WUPManager.this.notifyWebCoreUploadStatData();

							QBContext
									.getInstance()
									.getService(IBootService.class)
									.startPatchAgent(3);
						}

					});

		}
		LogUtils.d("debugTime", "checkWUPState end");
	}

	/**
	 * Asks the web core wizard to upload its page-view statistics. It does nothing when no
	 * TbsGuidSetter or wizard exists, and any Throwable from the call is logged, not rethrown.
	 */
	public void notifyWebCoreUploadStatData() {
		LogUtils.d("WUPManager", "notifyWebCoreUploadStatData called");
		TbsGuidSetter tbsGuidSetter = TbsGuidSetter.current();
		if (tbsGuidSetter == null) {
			return;
		}
		QbTbsWizard qbTbsWizard = tbsGuidSetter.getWizard();
		if (qbTbsWizard != null) {
			try {
				qbTbsWizard.pvUploadNotifybyUI();
				LogUtils.d("WUPManager", "notifyWebCoreUploadStatData complete");
			} catch (Throwable t) {
				LogUtils.d("WUPManager",
						"error occurred in notify web core, error="
								+ t.getMessage());
			}
		}
	}

	/**
	 * Stores the type for later login requests. Type 25 is kept locally but not forwarded to
	 * StatManager; every other value is forwarded.
	 */
	public void setBootType(byte nBootType) {
		bootType = nBootType;
		if (nBootType != 25)
			StatManager.getInstance().setBootType(nBootType);
	}

	/**
	 * Fills a LoginReq from device, settings and service data. It also consumes the first-start
	 * installer record, so calling it on a first start changes stored settings.
	 */
	private LoginReq buildLoginReq(byte bootType, String channelID, int posID) {
		LoginReq loginReq = new LoginReq();

		byte[] guid_bytes = GuidManager.getInstance().getGuidBytes();

		// n is the GUID length, and the padded buffer below is exactly twice that.
		int n = guid_bytes.length;

		loginReq.userBase = QBContext.getInstance().getService(IConfigService.class)
				.buildUserBase(31);
		loginReq.guid = guid_bytes;

		// each guid byte is followed by a random padding byte before encryption
		byte[] pad_bytes = new byte[n << 1];
		// One random byte per GUID byte, from SecureRandom. The ciphertext therefore differs
		// between calls even for the same GUID.
		byte[] noise_bytes = new byte[n];
		new SecureRandom().nextBytes(noise_bytes);
		// Interleaves the two arrays. Example with a 16-byte GUID: pad_bytes has 32 bytes, GUID
		// byte i at index 2i and noise byte i at index 2i+1.
		for (int i = 0; i < n; ++i) {
			pad_bytes[i << 1] = guid_bytes[i];
			pad_bytes[(i << 1) + 1] = noise_bytes[i];
		}
		// The padded buffer, not the raw GUID, is what gets encrypted into vcrypt. The raw GUID is
		// sent separately in loginReq.guid.
		byte[] vcrypt = new DesCipher().encrypt(pad_bytes,
				DesUtils.KEY);

		LogUtils.d("WUPManager", "vcrypt:" + vcrypt.length);
		loginReq.vcrypt = vcrypt;

		loginReq.screenWidth = ScreenUtils.getScreenWidth();
		loginReq.screenHeight = ScreenUtils.getScreenHeight();

		loginReq.loginMode = 1;
		loginReq.loginFlag = 0;
		loginReq.osVersion = "";
		loginReq.factoryChannelId = AppInfoHolder
				.getAppInfoByID(AppInfoHolder.AppInfoID.APP_INFO_FACTORY_CHANNEL_ID);

		loginReq.loginType = bootType;

		loginReq.extraData = null;

		try {
			// The installer is read from InstallerRecorder only on a first start. Every later
			// start reads the copy saved in settings.
			if (WUPManager.isFirstStart()) {
				LogUtils.d("WUPManager",
						"this is first start, read installer from file");
				String installerFromFile = InstallerRecorder.getInstance().readInstaller();
				LogUtils.d("WUPManager", "installer from third app="
						+ loginReq.installer + ", put it into settings && update file");

				// The marker "INVALIDATE", in any letter case, becomes an empty installer. Any
				// other string, including null, is used as read.
				loginReq.installer = "INVALIDATE".equalsIgnoreCase(installerFromFile) ? ""
						: installerFromFile;

				PublicSettingManager2.getInstance()
						.setString("key_qb_installer", loginReq.installer);
				// The record file is overwritten with the marker right after the value is saved. A
				// later first-start read of the same file therefore yields an empty installer
				// instead of resending the old one.
				InstallerRecorder.getInstance().writeInstaller("INVALIDATE");
			} else {
				LogUtils.d("WUPManager",
						"this is not first start, read installer from setting");
				loginReq.installer = PublicSettingManager2.getInstance()
						.getString("key_qb_installer", "");
				LogUtils.d("WUPManager", "installer from third app="
						+ loginReq.installer);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		String pre_build = PublicSettingManager2.getInstance()
				.getString("key_login_req_pre_build", "");
		// An empty stored value or "1000" sends an empty preBuild. handleLoginResponse writes
		// "1000" after each login response, so only logins before the first response carry a real
		// value.
		if (TextUtils.isEmpty(pre_build)
				|| StringUtils.isStringEqualsIgnoreCase(pre_build, "1000")) {
			loginReq.preBuild = "";
		} else {
			loginReq.preBuild = pre_build;
		}

		LogUtils.d("WUPManager", "pre build=" + loginReq.preBuild);

		loginReq.qimei = QBContext.getInstance().getService(IHostService.class)
				.getQIMEI();

		loginReq.screenInfo = ScreenUtils.getScreenInfo(ContextHolder.getAppContext());
		// Example: with no statistics service, buildLoginRequest passes "qb" and 0, giving "qb_0".
		loginReq.channelPos = channelID + "_" + posID;

		loginReq.auth = buildAuthString();
		LogUtils.d("WUPManager", "loginReq.sAuth=" + loginReq.auth);

		return loginReq;
	}

	/**
	 * Builds a nine-character permission string, with '1' for a granted permission and '0'
	 * otherwise. Example: only location and both storage permissions granted gives "000" + "0" +
	 * "0" + "1" + "1" + "0" + "1" = "000001101".
	 */
	private String buildAuthString() {
		char flag_4 = '0';
		char flag_3 = '0';
		char flag_2 = '0';
		char flag_1 = '0';
		// flag_0 is never reassigned, so its position is always '0'.
		char flag_0 = '0';

		// 位置权限
		boolean hasLocation = hasPermission("android.permission.ACCESS_FINE_LOCATION");
		// 存储
		boolean hasStorage = hasPermission("android.permission.READ_EXTERNAL_STORAGE")
				&& hasPermission("android.permission.WRITE_EXTERNAL_STORAGE");
		// 相机
		boolean hasCamera = hasPermission("android.permission.CAMERA");
		// 录音
		boolean hasAudio = hasPermission("android.permission.RECORD_AUDIO");

		flag_4 = hasAudio ? '1' : '0';
		flag_3 = hasCamera ? '1' : '0';

		flag_2 = hasStorage ? '1' : '0';

		flag_1 = hasLocation ? '1' : '0';

		// the last character is always '1'
		return "000" + flag_4 + flag_3 + flag_2 + flag_1 + flag_0 + "1";
	}

	/**
	 * Any Throwable from PermissionUtils is swallowed and counted as not granted.
	 */
	private boolean hasPermission(String permission) {
		try {
			return PermissionUtils.hasPermission(permission);
		} catch (Throwable t) {
		}

		return false;
	}

	/**
	 * Builds a "login"/"login" request carrying the LoginReq under "stLReq". The type 1 set here
	 * routes its result to case 1 of onWUPTaskSuccess or onWUPTaskFail.
	 */
	public RawWupRequest buildLoginRequest(byte loginType) {
		RawWupRequest request = new RawWupRequest("login", "login");

		String channelId;
		int posId;
		IStatisticsModuleService sms = QBContext.getInstance().getService(
				IStatisticsModuleService.class);

		// Without the statistics service the channel falls back to "qb" and the position to 0.
		if (sms != null) {
			channelId = sms.getChannelId(true);
			posId = sms.getPosId(true);
		}

		else {
			channelId = "qb";
			posId = 0;
		}

		request.put("stLReq", buildLoginReq(loginType, channelId, posId));

		// Results come back to this instance. On success, handleLoginResponse stores the server
		// data and WupArranger is told the outcome.
		request.setRequestCallBack(this);
		request.setType((byte) 1);
		// The login type travels with the request as its bind object, boxed as a Byte.
		request.setBindObject(Byte.valueOf(loginType));

		// Two stat actions per built request: one shared counter and one suffixed with the login
		// type, such as "BONQL0_3" for type 3.
		StatManager.getInstance().statUserAction("BONQL0_ALL");
		StatManager.getInstance().statUserAction("BONQL0_" + loginType);

		LogUtils.d("WUPArranger", "Current DAU loginType=" + loginType
				+ ", ChannelID=" + channelId + ", PosID=" + posId);

		return request;
	}

	public RawWupRequest getLoginRequest() {
		return buildLoginRequest(bootType);
	}

	/**
	 * Maps one server preference item onto local settings. It is a long if/else chain, so the
	 * first matching branch wins and later branches with the same key are never reached. Most
	 * branches treat the string "1" as true and anything else, including null, as false. Keys that
	 * match no branch are ignored.
	 */
	private void handlePreference(PreferencesKeyValue keyValue,
			PublicSettingManager2 settings) {
		// matchesValue returns false for a null key, so a null key falls through every such
		// branch.
		if (matchesValue(keyValue.key,
				PreferenceKeys.GPU_ENABLE)) {
			BaseSettings.getInstance().setBoolean("gpu",
					StringUtils.isStringEqual(keyValue.value, "1"));

			StatManager.getInstance().statUserAction("N230");
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.INT_SETTING)) {
			// A value that does not parse as an int leaves the stored setting unchanged; the
			// exception is ignored.
			try {
				settings.setInt(
						PreferenceKeys.INT_SETTING,
						Integer.valueOf(keyValue.value).intValue());
			} catch (Exception ignored) {
			}
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.SEARCH_SUGGEST_REQUEST_FAILED)) {
			settings.setBoolean("key_search_suggest_request_failed", StringUtils
					.isStringEqual(keyValue.value, "1"));
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.CAN_USE_ADBLOCK_UNDER_DIRECT)) {
			settings.setBoolean("key_can_use_adblock_under_direct", StringUtils
					.isStringEqual(keyValue.value, "1"));
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.READER_EMAIL_TEL_CHECK_ENABLE)) {
			settings.setBoolean("key_reader_email_tel_check_enable",
					StringUtils.isStringEqual(keyValue.value, "1"));
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.PROMOTE_QMAIL_ENABLE)) {
			settings.setBoolean("key_promote_qmail_enable",
					StringUtils.isStringEqual(keyValue.value, "1"));
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.READER_CREATE_QQ_SHORTCUT_ENABLE)) {
			settings.setBoolean("key_reader_create_qq_shortcut_enable",
					StringUtils.isStringEqual(keyValue.value, "1"));
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.READER_CREATE_WX_SHORTCUT_ENABLE)) {
			settings.setBoolean("key_reader_create_wx_shortcut_enable",
					StringUtils.isStringEqual(keyValue.value, "1"));
		} else if (matchesValue(keyValue.key,
				"PREFERENCE_FILE_SHOW_WEIXIN_CACHE_VIDEO_ENABLE")) {
			settings.setBoolean("key_file_show_weixin_cache_video_enable",
					StringUtils.isStringEqual(keyValue.value, "1"));
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.FILE_XLSX_DISABLE_EDIT_WITH_BLOCK_BUTTON)) {
			settings.setBoolean("key_file_xlsx_disable_edit_with_block_button",
					StringUtils.isStringEqual(keyValue.value, "1"));
		} else if (matchesValue(keyValue.key,
				"PREFERENCE_FILE_CREATE_QQ_SHORTCUT_ENABLE")) {
			settings.setBoolean("key_file_create_qq_shortcut_enable",
					StringUtils.isStringEqual(keyValue.value, "1"));
		} else if (matchesValue(keyValue.key,
				"PREFERENCE_FILE_CREATE_WEIXIN_SHORTCUT_ENABLE")) {
			settings.setBoolean("key_file_create_weixin_shortcut_enable",
					StringUtils.isStringEqual(keyValue.value, "1"));
		} else if (matchesValue(keyValue.key,
				"PREFERENCE_ANDROID_STORY_ALBUM_SHARE_LINK_ENABLE")) {
			settings.setBoolean("key_story_album_share_link_enable",
					StringUtils.isStringEqual(keyValue.value, "1"));
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.STOP_OOM_REPORT)) {
			settings.setBoolean("key_stop_oom_report",
					StringUtils.isStringEqual(keyValue.value, "1"));
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.TBS_PUSH_RESTART_DELAYTIME)) {
			// An unparseable delay leaves the previous setting in place, because nothing is
			// written on failure.
			try {
				settings.setInt("key_tbs_push_restart_delaytime",
						Integer.parseInt(keyValue.value));
			} catch (Exception ignored) {
			}
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.WIFI_ONE_STEP_RULE)) {
			// The default is -1. An unparseable value is still written, as -1, which replaces
			// whatever was stored before.
			long time1 = -1L;
			try {
				time1 = Long.valueOf(keyValue.value).longValue();
			} catch (Exception ignored) {
			}
			settings.setLong("key_wifi_one_step_rule", time1);
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.WIFI_DOUBLE_STEP_RULE)) {
			long time2 = -1L;
			try {
				time2 = Long.valueOf(keyValue.value).longValue();
			} catch (Exception ignored) {
			}
			settings.setLong("key_wifi_double_step_rule", time2);
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.WEATHER_FORECAST)) {
			// Any value other than "0" enables the forecast, including null or garbage.
			boolean enable = !StringUtils.isStringEqual(keyValue.value, "0");
			// Writes straight to the shared "residentNotification" preferences and commits
			// synchronously. The QBSharedPreferences.getSharedPreferences arguments are used as
			// given.
			SharedPreferences actPref = QBSharedPreferences
					.getSharedPreferences(ContextHolder.getAppContext(),
							"residentNotification", 4, false, true);
			SharedPreferences.Editor actPrefEditor = actPref.edit();
			actPrefEditor.putBoolean("weatherforecast", enable);
			actPrefEditor.commit();
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.WIFI_USER_ACTION_CATCH)) {
			long time3 = -1L;
			try {
				time3 = Long.valueOf(keyValue.value).longValue();
			} catch (Exception ignored) {
			}
			settings.setLong("key_wifi_user_action_catch", time3);
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.WIFI_USER_ACTION_SOURCE_CATCH_FOR_FAIL)) {
			long time4 = -1L;
			try {
				time4 = Long.valueOf(keyValue.value).longValue();
			} catch (Exception ignored) {
			}
			settings.setLong("key_wifi_user_action_source_catch_for_fail",
					time4);
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.WIFI_SHORT_MSG_RECEIVE_TIMEOUT)) {
			// Unparseable values store 15 instead of -1 here.
			try {
				long time5 = Long.valueOf(keyValue.value).longValue();
				settings.setLong(
						"key_wifi0time_out_shourtmsg_recveie_time_out",
						time5);
			} catch (Exception e) {
				long time5 = 15;
				settings.setLong(
						"key_wifi0time_out_shourtmsg_recveie_time_out",
						time5);
			}
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.WIFI_HIKE_NET_CHECK_DELAY_TIME)) {
			// Unparseable values store 3 for this key.
			try {
				long time6 = Long.valueOf(keyValue.value).longValue();
				settings.setLong("key_wifi_hike_net_check_delay_time", time6);
			} catch (Exception e) {
				long time6 = 3;
				settings.setLong("key_wifi_hike_net_check_delay_time", time6);
			}
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.WIFI_ASK_SERVER_UPLOAD_ALL_SOURCE)) {
			long time7 = -1L;
			try {
				time7 = Long.valueOf(keyValue.value).longValue();
			} catch (Exception ignored) {
			}
			settings.setLong("key_wifi_is_ask_server_upload_all_source",
					time7);
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.NOTIFICATION_BACKGROUND_TYPE)) {
			// The type is written, and the notification service is then enabled. A bad number or
			// any failure skips both steps silently.
			try {
				int type = Integer.parseInt(keyValue.value);
				SharedPreferences actPref = QBSharedPreferences
						.getSharedPreferences(ContextHolder.getAppContext(),
								"residentNotification", 4, false, true);
				SharedPreferences.Editor actPrefEditor = actPref.edit();
				actPrefEditor.putInt("backgroundtype", type);
				actPrefEditor.commit();
				QBContext.getInstance().getService(
						INotificationService.class).setNotificationEnabled(
						ContextHolder.getAppContext(), true);
			} catch (Throwable ignored) {
			}
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.WIFI_OMIT_REPORT)) {
			long time8 = -1L;
			try {
				time8 = Long.valueOf(keyValue.value).longValue();
			} catch (Exception ignored) {
			}
			settings.setLong("key_wifi_omit_report", time8);

		} else if (matchesValue(keyValue.key,
				PreferenceKeys.NOTIFICATION_SHOW)) {
			// A positive id turns the notification on, but only once per id. A repeat of the last
			// stored id returns at once with no setting change. Zero or negative turns it off and
			// resets the stored id to -1. An unparseable value keeps enable true and continues.
			boolean enable = true;
			try {
				int promotionId = Integer.parseInt(keyValue.value);
				if (promotionId <= 0) {
					enable = false;
					SharedPreferences actPref = QBSharedPreferences
							.getSharedPreferences(
									ContextHolder.getAppContext(),
									"residentNotification", 4, false, true);
					SharedPreferences.Editor actPrefEditor = actPref.edit();
					actPrefEditor.putInt("cmdshowlast", -1);
					actPrefEditor.commit();
				} else {
					SharedPreferences actPref = QBSharedPreferences
							.getSharedPreferences(
									ContextHolder.getAppContext(),
									"residentNotification", 4, false, true);
					int commandshowlast = actPref.getInt("cmdshowlast", -1);
					// Same id as last time: the method returns here, so the enable flag and
					// notification service are left untouched.
					if (commandshowlast == promotionId) {
						return;
					}
					SharedPreferences.Editor actPrefEditor = actPref.edit();
					actPrefEditor.putInt("cmdshowlast", promotionId);
					actPrefEditor.commit();
					enable = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Written before the branches below act on it. It is reached for positive new ids,
			// non-positive ids and unparseable values.
			UserSettingManager.getInstance().setBoolean("key_notification_show",
					enable);

			if (enable) {
				if (UserSettingManager.getInstance().getInt(
						"key_notification_type", 0) == 2) {
					if (UserSettingManager.getInstance().getBoolean(
							"key_need_constellation_service_token_feature",
							true)) {
					}
				} else {
					if (UserSettingManager.getInstance().getInt(
							"key_notification_type", 0) == 4) {
						if (UserSettingManager.getInstance().getBoolean(
								"key_need_calendar_service_token_feature", true)) {
						}
					}
				}
				QBContext
						.getInstance()
						.getService(INotificationService.class)
						.setNotificationEnabled(ContextHolder.getAppContext(),
								true);

			} else {
				if (UserSettingManager.getInstance().getInt(
						"key_notification_type", 0) == 2) {
				}
				if (UserSettingManager.getInstance().getInt(
						"key_notification_type", 0) == 4) {
				}
				// Switching off clears the hotword registration flag only for notification types
				// 0, 2 and 4. Other types keep it.
				if (UserSettingManager.getInstance().getInt(
						"key_notification_type", 0) == 2
						|| UserSettingManager.getInstance().getInt(
								"key_notification_type", 0) == 0
						|| UserSettingManager.getInstance().getInt(
								"key_notification_type", 0) == 4) {
					UserSettingManager.getInstance().setBoolean(
							"key_notification_hotword_register", false);
				}
				// Clears all notifications and then cancels the notification with id 83
				// specifically.
				QBContext.getInstance()
						.getService(INotificationService.class)
						.clearNotifications();
				QBContext
						.getInstance()
						.getService(INotify.class)
						.cancelNotification(ContextHolder.getAppContext(), 83);
			}

		} else if (StringUtils.isStringEqual(keyValue.key,
				PreferenceKeys.PUSH_SDK_ACTIVE)) {
			// An empty value leaves the setting as it is. Otherwise the value is parsed with a
			// default of 1, so "0" gives false and a non-number gives true.
			if (!TextUtils.isEmpty(keyValue.value)) {
				int rs = StringUtils.parseInt(keyValue.value, 1);
				boolean bRs = rs > 0 ? true : false;
				MultiProcessSettingManager.getInstance().setBoolean(
						"key_push_sdk_active", bRs);
			}
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.VSEARCH_RN_ONOFF)) {
			boolean useVSearch = StringUtils.isStringEqual(keyValue.value, "1");
			PublicSettingManager2.getInstance().setBoolean("key_vsearch_rn_onff",
					useVSearch);

		} else if (matchesValue(keyValue.key,
				PreferenceKeys.FLOAT_WINDOW_OPEN)) {
			// "1" stores true and sends a SHOW broadcast to a fixed package, but only if the
			// operation flag is still false. Any other value stores false and always sends HIDE.
			boolean open = StringUtils.isStringEqual(keyValue.value, "1");
			MultiProcessSettingManager.getInstance().setBoolean(
					"key_float_window_open_flag", open);

			if (open) {
				boolean operation = MultiProcessSettingManager.getInstance()
						.getBoolean("key_float_window_open_operation", false);
				if (!operation) {
					if (UserSettingManager.getInstance().getBoolean(
							"key_need_float_window_notify_token_feature",
							true)) {
					}
					Intent intent = new Intent(
							"com.tencent.mtt.floatwindow.SHOW");
					intent.setPackage("com.tencent.xiafan");
					appContext.sendBroadcast(intent);

				}
			}

			else {
				Intent intent = new Intent("com.tencent.mtt.floatwindow.HIDE");
				intent.setPackage("com.tencent.xiafan");
				appContext.sendBroadcast(intent);
			}

		} else if (matchesValue(keyValue.key,
				PreferenceKeys.BAIDU_NEED_CREATE_DESKTOP_ICON)) {
			settings.setBoolean("key_baidu_need_create_desktop_icon",
					StringUtils.isStringEqual(keyValue.value, "1"));
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.BAIDU_CREATE_DESKTOP_ICON)) {
			// The shortcut is installed only when all four hold: the value is "0", the config
			// service reports no tip is needed, the local flag is still false and the named
			// package is installed. A non-null getPackageInfo result is taken as installed.
			if (StringUtils.isStringEqual(keyValue.value, "0")
					&& !(QBContext.getInstance()
							.getService(IConfigService.class)
							.isNeedTipCreateShortCut())
					&& !settings.getBoolean("key_baidu_create_desktop_icon",
							false)
					&& PackageUtils2.getPackageInfo("com.baidu.searchbox",
							ContextHolder.getAppContext()) != null) {
				Runnable shallcut = new Runnable() {
					@Override
					public void run() {
						QBContext
								.getInstance()
								.getService(IShortcutInstallerService.class)
								.installShortcut(8);
					}
				};
				// Installation is deferred 3000 ms on the app engine handler, so this method
				// returns before the shortcut is created.
				QBContext.getInstance()
						.getService(IFrameworkDelegate.class)
						.getAppEngineHandler().postDelayed(shallcut, 3000);

			}
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.PUSH_MESSAGE)) {
			// Hands the raw value to the framework as message 301 with zero for the numeric
			// arguments. Parsing happens there.
			QBContext
					.getInstance()
					.getService(IFrameworkDelegate.class)
					.handleMttMessage(301, 0, 0,
							keyValue.value, 0);
		} else if (matchesValue(keyValue.key,
				"PREFERENCE_PREF_URL_CANDIDATE_SWITCH")) {
			settings.setBoolean("key_candidate_type_switch_cover",
					"1".equalsIgnoreCase(keyValue.value));
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.ENABLE_QUA_2)) {
			settings.setBoolean("key_enable_qua_2",
					"1".equalsIgnoreCase(keyValue.value));
		} else if (matchesValue(keyValue.key,
				"ANDROID_ENABLE_REPORT_DIRECT_URL")) {
			settings.setBoolean("key_is_direct_url_report_enabled",
					StringUtils.isStringEqual(keyValue.value, "1"));
		} else if (StringUtils.isStringEqual(keyValue.key,
				"ANDROID_APP_MARKET_RECOMMEND_PROF")) {
			settings.setString("key_app_market_recomment_prof",
					keyValue.value);
		} else if (StringUtils.isStringEqual(keyValue.key,
				"ANDROID_APK_DETECT_SEGMENT_SIZE")) {

			// A missing or unparseable value stores 255 rather than leaving the old setting.
			settings.setInt(
					"key_apk_detect_segment_size",
					StringUtils.parseInt(keyValue.value, 255));
		} else if (StringUtils.isStringEqual(keyValue.key,
				"ANDROID_BETA_SDK_TTS_ENGINE")) {
			settings.setInt("key_beta_tts_sdk_engine",
					StringUtils.parseInt(keyValue.value, 100));
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.SHOW_USER_POINTS_ENTRANCE)) {
			// An empty value leaves the setting unchanged, unlike most boolean branches, which
			// store false.
			if (!TextUtils.isEmpty(keyValue.value)) {
				boolean enable = matchesValue(keyValue.value, "1");
				settings.setBoolean("key_show_user_points_entrance_release", enable);
			}
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.ENABLE_QUA)) {
			settings.setBoolean("key_enable_qua",
					"1".equalsIgnoreCase(keyValue.value));
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.DOWNLOAD_DLG_P3_TIMEOUT)) {
			// Only a non-empty value that parses to zero or more is stored. Negative or malformed
			// values keep the previous timeout.
			if (!TextUtils.isEmpty(keyValue.value)) {
				try {
					long time = Long.parseLong(keyValue.value);
					if (time >= 0) {
						settings.setLong("key_download_dlg_p3_timeout", time);
					}
				} catch (Exception e) {
				}
			}
		} else if (matchesValue(keyValue.key,
				"PREFERENCE_ANDROID_CAMERA_WEBVIEW_AUDIO_DISABLE")) {
			settings.setBoolean("PREFERENCE_ANDROID_CAMERA_WEBVIEW_AUDIO_DISABLE",
					StringUtils.isStringEqual(keyValue.value, "1"));
		} else if (matchesValue(keyValue.key,
				"ANDROID_LOGSDK_FPS_CHECK")) {
			settings.setBoolean("ANDROID_LOGSDK_FPS_CHECK", StringUtils
					.isStringEqual(keyValue.value, "1"));
		} else if (matchesValue(keyValue.key,
				"ANDROID_LOGSDK_FPS_CHECK_THRESHOLD")) {
			settings.setLong("ANDROID_LOGSDK_FPS_CHECK_THRESHOLD",
					StringUtils.parseLong(keyValue.value, 320));
		} else if (matchesValue(keyValue.key,
				"ANDROID_CRASH_RMTSRVEX_CATCH_ENABLE")) {
			settings.setBoolean("ANDROID_CRASH_RMTSRVEX_CATCH_ENABLE",
					StringUtils.isStringEqual(keyValue.value, "1"));
		} else if ((!TextUtils.isEmpty(keyValue.key))
				&& (keyValue.key.startsWith("ANDROID_WEAPP_"))) {
			settings.setString(keyValue.key, keyValue.value);

		} else if (matchesValue(keyValue.key,
				PreferenceKeys.SAFETY_TIP_DESC_TYPE)) {
			if (!TextUtils.isEmpty(keyValue.value)) {
				try {
					int typeId = Integer.parseInt(keyValue.value);
					PublicSettingManager2.getInstance().setInt(
							"key_safety_tip_desc_type", typeId);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.VIDEO_IS_DEFAULT_FULLSCREEN)) {
			if (!TextUtils.isEmpty(keyValue.value)) {
				boolean rs = matchesValue(keyValue.value, "1");
				LogUtils.d("VideoFullscreen", "setVideoIsDefaultFullscreen:"
						+ rs);
				settings.setBoolean("key_video_is_default_fullscreen", rs);
			}
		} else if (StringUtils.isStringEqual(keyValue.key,
				PreferenceKeys.SERVER_CONFIG)) {
			settings.setServerConfig(keyValue.value);
		} else if (StringUtils.isStringEqual(keyValue.key,
				PreferenceKeys.SERVER_CONFIG_EXTRA)) {
			settings.setServerConfigExtra(keyValue.value);
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.ENABLE_QUA)) {
			settings.setBoolean("key_enable_qua",
					"1".equalsIgnoreCase(keyValue.value));
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.SHORTCUT_BAIDU_NATIVE)) {
			UserSettingManager.getInstance().setBoolean(
					"key_shortcut_baidu_native",
					"1".equalsIgnoreCase(keyValue.value));
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.LOCAL_SERVER_ENABLE)) {
			boolean enable = "1".equalsIgnoreCase(keyValue.value);
			LogUtils.d("WUPManager", "setLocalServerEnable: " + enable);
			settings.setBoolean("key_is_local_server_enabled", enable);

		} else if (matchesValue(keyValue.key,
				PreferenceKeys.HOME_FEEDS_IMAGE_SUCCESS_REPORT)) {
			settings.setBoolean("key_home_feeds_image_success_report",
					StringUtils.isStringEqual(keyValue.value, "1"));
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.ENABLE_HOMEPAGE_PARTY_SITES)) {
			// The server value applies only while the local setting is -1, the default returned
			// when no value is stored. Values other than "1" or "0" change nothing.
			int userSetting = PublicSettingManager2.getInstance().getInt(
					"key_home_party_site_enable_local", -1);
			LogUtils.d("WUPManager",
					"[doHandlePreference] PREFERENCE_TYPE_ANDROID_ENABLE_HOMEPAGE_PARTY_SITES_SETTING:"
							+ keyValue.value);
			LogUtils.d("WUPManager",
					"[doHandlePreference] PREFERENCE_TYPE_ANDROID_ENABLE_HOMEPAGE_PARTY_SITES_SETTING localState:"
							+ userSetting);
			if (userSetting == -1) {
				if (StringUtils.isStringEqual(keyValue.value, "1")) {
					settings.setBoolean("key_home_party_site_show", true);
				} else if (StringUtils.isStringEqual(keyValue.value, "0"))
					settings.setBoolean("key_home_party_site_show", false);
			}

		} else if (matchesValue(keyValue.key,
				PreferenceKeys.ACCOUNT_SID_ENABLE)) {
			// The assignment updates the static AccountConst.sIsSidEnable and stores the same
			// value in one expression, so both always agree after this branch.
			settings.setBoolean("key_accountcenter_is_sid_enable",
					AccountConst.sIsSidEnable = StringUtils.isStringEqual(
							keyValue.value, "1"));
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.BAIDUYUN_ENABLE)) {
			boolean bEnable = StringUtils.isStringEqual(keyValue.value, "1");
			settings.setBoolean("key_baiduyun_enable", bEnable);
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.GAME_PORTAL_URL)) {
			settings.setString("key_game_portal_url", keyValue.value);
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.WIFI_INFO_AVAILABLE_TIME_FIX)) {
			settings.setLong("key_wifi_info_available_time_fix",
					StringUtils.parseLong(keyValue.value, 180));
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.WIFI_ENABLE_CONFIG_UPLOAD)) {
			settings.setBoolean("key_wifi_enable_config_upload",
					TextUtils.equals(keyValue.value, "1") ? true : false);
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.WIFI_WK_PHONE_NUM_ENABLE)) {
			// Any positive integer enables the flag. "0", a negative value or a non-number gives
			// false.
			settings.setBoolean("key_wifi_wk_phone_num_enable",
					StringUtils.parseInt(keyValue.value, 0) > 0 ? true : false);
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.OPEN_WIFI_CONFIG)) {
			settings.setString("key_open_wifi_config", keyValue.value);
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.WIFI_CP_SCAN_INTERVAL)) {
			settings.setLong("key_wifi_cp_scan_interval",
					StringUtils.parseLong(keyValue.value, -1));
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.WIFI_HEADSUP_SHOW_TOTAL_COUNT_LIMIT)) {
			// Only counts greater than zero are stored. Zero, negatives and malformed values are
			// ignored, and the last is also printed.
			try {
				int limitCount = Integer.parseInt(keyValue.value);
				if (limitCount > 0) {
					settings.setInt(
							"key_wifi_headsup_show_total_count_limit",
							limitCount);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.WIFI_SPEED_TEST_TYPE)) {
			// Non-negative types are stored. On SDK 14 to 23 any such type is kept; on other SDK
			// levels types 5 and 6 are replaced by 1. Example: value 5 on SDK 28 stores 1, on SDK
			// 23 stores 5; value 3 stores 3 everywhere.
			try {
				int speedTestType = Integer.parseInt(keyValue.value);
				if (speedTestType >= 0) {
					settings.setInt("key_wifi_speed_test_type",
							((Build.VERSION.SDK_INT >= 14) && (Build.VERSION.SDK_INT <= 23))
									|| (speedTestType != 5 && speedTestType != 6) ? speedTestType
									: 1);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.WIFI_LOGIN_ENABLE)) {
			// Only "0" disables. Any other value, including null, leaves login enabled.
			settings.setBoolean("key_wifi_login_enable_by_server",
					StringUtils.isStringEqual(keyValue.value, "0") ? false : true);
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.WIFI_SUPPORT_INPUT_ENABLE)) {
			boolean enable = StringUtils.isStringEqual(keyValue.value, "1");
			settings.setBoolean("key_wifi_support_input_enable_by_server", enable);
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.WIFI_LOGIN_FORCE_ENABLE)) {
			// The first "1" turns the user setting on and records that it was forced. Later "1"
			// values find the force flag set and leave any later user choice alone.
			if (StringUtils.isStringEqual(keyValue.value, "1")) {
				boolean forceEnable = settings.getBoolean(
						"key_wifi_login_force_enable_by_server", false);
				if (!forceEnable) {
					settings.setInt("key_wifi_login_enable_by_user", 1);
					settings.setBoolean("key_wifi_login_force_enable_by_server", true);
				}
			}
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.WIFI_LOGIN_PAGE_AUTO_SHOW_TIMES)) {
			// parseInt falls back to 0, so a malformed value stores 0 instead of being ignored;
			// only negatives are skipped.
			int days = StringUtils.parseInt(keyValue.value, 0);
			if (days >= 0) {
				settings.setInt("key_wifi_login_page_auto_show_times", days);
			}
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.OPEN_WIFI_AUTH_MODE)) {
			int authMode = StringUtils.parseInt(keyValue.value, 0);
			if (authMode >= 0) {
				settings.setInt("key_open_wifi_auth_mode", authMode);
			}
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.OPEN_WIFI_AUTH_HEADSUP_MODE)) {
			int authHeasUpMode = StringUtils.parseInt(keyValue.value, 0);
			if (authHeasUpMode >= 0) {
				settings.setInt("key_open_wifi_auth_headsup_mode",
						authHeasUpMode);
			}
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.WIFI_HEADS_UP_TIMES_SIGNAL)) {
			PublicSettingManager2.getInstance().setString(
					"key_wifi_heads_up_times_signal", keyValue.value);
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.WIFI_HEADS_UP_TIMES_LIMIT)) {
			PublicSettingManager2.getInstance().setString(
					"key_wifi_heads_up_times_limit", keyValue.value);
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.WIFI_HEADS_UP_TIMES_INTERVAL)) {
			PublicSettingManager2.getInstance().setString(
					"key_wifi_heads_up_times_interval", keyValue.value);
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.WIFI_HEADS_UP_JMP)) {
			try {
				int jmp = Integer.parseInt(keyValue.value);
				if (jmp >= 0) {
					PublicSettingManager2.getInstance().setInt(
							"key_wifi_heads_up_jmp", jmp);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.WIFI_OPEN_WIWIDI_PORTAL)) {
			settings.setBoolean("key_wifi_openwifi_open_wiwidi_portal",
					StringUtils.isStringEqual(keyValue.value, "1"));
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.WIFI_NETWORK_DETECTOR_PING)) {
			settings.setBoolean("key_wifi_network_detector_ping",
					StringUtils.isStringEqual(keyValue.value, "1"));
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.WIFI_NETWORK_DETECTOR_PING_ADDRESS)) {
			settings.setString("key_wifi_network_detector_ping_address",
					keyValue.value);
		} else if ((!TextUtils.isEmpty(keyValue.key))
				&& (keyValue.key
						.startsWith(PreferenceKeys.WIFI_HEADS_UP_EXT_TIP_BTN_PREFIX))) {
			// The key's remainder after the prefix becomes part of the stored key. Example: prefix
			// + "ok" is stored as "key_wifi_heads_up_ext_tip_btn_ok". A key equal to the bare
			// prefix is ignored.
			String suffix = keyValue.key
					.substring(PreferenceKeys.WIFI_HEADS_UP_EXT_TIP_BTN_PREFIX
							.length());
			if (!TextUtils.isEmpty(suffix)) {
				PublicSettingManager2.getInstance().setString(
						"key_wifi_heads_up_ext_tip_btn_" + suffix,
						keyValue.value);
			}
		} else if ((!TextUtils.isEmpty(keyValue.key))
				&& (keyValue.key
						.startsWith(PreferenceKeys.WIFI_4X_DEF_MGR_DEF_VALUE_PREFIX))) {
			// Every key with this prefix writes the same single setting, so when several arrive
			// the last processed one wins.
			try {
				int value = Integer.parseInt(keyValue.value);
				if (value >= 0) {
					PublicSettingManager2.getInstance()
							.setInt("key_wifi_4x_def_mgr_def_value", value);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if ((!TextUtils.isEmpty(keyValue.key))
				&& (keyValue.key
						.startsWith(PreferenceKeys.WIFI_FEEDS_PROMPT_GJ_COUNT_PER_DAY_PREFIX))) {
			try {
				int value = Integer.parseInt(keyValue.value);
				if (value >= 0) {
					PublicSettingManager2.getInstance().setInt(
							"key_wifi_feeds_prompt_gj_count_per_day", value);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if ((!TextUtils.isEmpty(keyValue.key))
				&& (keyValue.key
						.startsWith(PreferenceKeys.WIFI_FEEDS_PROMPT_GJ_VER_COUNT_PREFIX))) {
			try {
				int value = Integer.parseInt(keyValue.value);
				if (value >= 0) {
					PublicSettingManager2.getInstance().setInt(
							"key_wifi_feeds_prompt_gj_ver_count", value);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.WIFI_CONTROL_REPORT_FIT_RULE_WIFI)) {
			// Unparseable values store 0 here, replacing the previous value.
			long value = 0L;
			try {
				value = Long.valueOf(keyValue.value);
			} catch (Exception e) {
				e.printStackTrace();
			}
			settings.setLong("key_wifi_control_report_fit_rule_wifi",
					value);
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.WIFI_POPUP_PENDING_TIME)) {
			// Unparseable values store the default of 500.
			long value = 500L;
			try {
				value = Long.valueOf(keyValue.value);
			} catch (Exception e) {
				e.printStackTrace();
			}
			settings.setLong("key_wifi_popup_pending_time", value);
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.FLOW_CTRL)) {
			// Stored as an int: 0 only for "0", and 1 for anything else, including null.
			if (!StringUtils.isStringEqual(keyValue.value, "0")) {
				settings.setInt("key_flow_ctrl", 1);
			} else {
				settings.setInt("key_flow_ctrl", 0);
			}
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.ENABLE_WUP_204_DETECT)) {
			settings.setBoolean("key_enable_wup_204_detect",
					StringUtils.isStringEqual(keyValue.value, "1"));
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.ENABLE_WUP_FILE_TOKEN)) {
			boolean enable = StringUtils.isStringEqual(keyValue.value, "1");
			settings.setBoolean("key_enable_wup_file_token", enable);
			// Besides being stored, the new state is pushed to MttTokenProvider at once, so token
			// handling does not wait for a settings reload.
			MttTokenProvider.getInstance().onEnableFileTokenChanged(enable);
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.SAVE_MHT_SWITCH)) {
			boolean keySaveMhtSwitch = StringUtils.isStringEqual(keyValue.value,
					"1");
			settings.setBoolean("kay_save_mht_switch", keySaveMhtSwitch);
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.SKIN_WEB_URL)) {
			settings.setString("key_skin_web_url", keyValue.value);
		} else if (matchesValue(keyValue.key,
				"PREFERENCE_TYPE_ENABLE_SEARCH_SNIFF")) {
			settings.setBoolean("PREFERENCE_TYPE_ENABLE_SEARCH_SNIFF",
					StringUtils.isStringEqual(keyValue.value, "1"));
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.ENABLE_WUP_SELF_CHECK)) {
			boolean enableSelfCheck = StringUtils
					.isStringEqual(keyValue.value, "1");
			settings.setBoolean("key_enable_wup_self_check", enableSelfCheck);
		} else if (matchesValue(keyValue.key,
				"PREFERENCE_TYPE_SEARCH_SNIFF_CONFIG")) {
			settings.setString("PREFERENCE_TYPE_SEARCH_SNIFF_CONFIG",
					keyValue.value);
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.ACCOUNT_CONFIG)
				|| matchesValue(keyValue.key,
						PreferenceKeys.ACCOUNT_LOGIN_CONFIG)
				|| matchesValue(keyValue.key,
						PreferenceKeys.ACCOUNT_TOKEN_CONFIG)
				|| matchesValue(keyValue.key,
						PreferenceKeys.ACCOUNT_BIND_CONFIG)
				|| matchesValue(keyValue.key,
						PreferenceKeys.ACCOUNT_EXTRA_CONFIG)
				|| matchesValue(keyValue.key, "CP_LOGIN_INTERCEPT_SWITCH")) {
			// All account configuration keys are forwarded unchanged to the account service. If
			// the service is not available, they are dropped.
			IAccountService as = QBContext.getInstance().getService(
					IAccountService.class);
			if (as != null) {
				as.onReceivePreference(keyValue.key, keyValue.value);
			}
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.READER_FEEDBACK_MENU_ENABLE)) {
			settings.setBoolean("key_reader_feedback_menu_enable",
					StringUtils.isStringEqual(keyValue.value, "1"));
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.READER_RECENT_LIST_MENU_ENABLE)) {
			settings.setBoolean("key_reader_recent_list_menu_enable",
					StringUtils.isStringEqual(keyValue.value, "1"));
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.LIVE_VIDEO_DEFAULT_POSTER)) {
			settings.setString("key_live_video_default_poster", keyValue.value);
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.WIFI_SHARE_URL)) {
			settings.setString("key_wifi_share_url", keyValue.value);

		} else if (matchesValue(keyValue.key,
				PreferenceKeys.WIFI_INFO_REPORT)) {
			try {
				int method = Integer.parseInt(keyValue.value);
				if (method >= 0) {
					PublicSettingManager2.getInstance().setInt(
							"key_wifi_info_report", method);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.AR_STATE)) {
			BaseSettings.getInstance()
					.setBoolean("key_preference_ar_state",
							StringUtils.isStringEqual(keyValue.value, "1"));
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.EXPLOREX_MARKERBASE_OR_BASELESS)) {
			BaseSettings.getInstance().setBoolean(
					"key_preference_explorex_markerbase_or_baseless",
					StringUtils.isStringEqual(keyValue.value, "1"));
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.EXPLOREZ_STATE)) {
			BaseSettings.getInstance().setBoolean("key_preference_explorez_state",
					StringUtils.isStringEqual(keyValue.value, "1"));
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.EXPLOREZ_GOOD_IP_COUNT)) {
			BaseSettings.getInstance().setInt("key_preference_explorez_good_ip_count",
					StringUtils.parseInt(keyValue.value, 3));
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.EXPLOREZ_ENTITY_IP_COUNT)) {
			BaseSettings.getInstance().setInt("key_preference_explorez_entity_ip_count",
					StringUtils.parseInt(keyValue.value, 3));
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.EXPLOREZ_ENTITY_CLEAR_LINT_THRESHOLD)) {
			BaseSettings.getInstance().setInt(
					"key_preference_explorez_entity_clear_lint_threshold",
					StringUtils.parseInt(keyValue.value, 14));
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.VIDEO_AREA_LIVE_VIDEO_TAB_URL)) {
			settings.setString("key_video_area_live_video_tab_url",
					keyValue.value);
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.WIFI_GJ_SILENT_DOWNLOAD)) {
			try {
				int value = Integer.parseInt(keyValue.value);
				if (value >= 0) {
					PublicSettingManager2.getInstance().setInt(
							"key_wifi_gj_silent_download", value);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.WIFI_HEADS_UP_LOW_USE_CONTROL)) {
			settings.setString("key_wifi_heads_up_low_use_control",
					keyValue.value);
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.WIFI_HELPER_LOW_USE_CONTROL)) {
			settings.setString("key_wifi_helper_low_use_control",
					keyValue.value);
		} else if (matchesValue(keyValue.key,
				"ANDROID_FAV_NEW_ENABLE")) {
			settings.setBoolean("key_android_fav_new_enable",
					StringUtils.isStringEqual(keyValue.value, "1") ? true : false);
		} else if (matchesValue(keyValue.key,
				PreferenceKeys.WIFI_SHARE_CHECK_BOX)) {
			// The old entry is removed before the int is written. A malformed value stores -1.
			PublicSettingManager2.getInstance().removeKey("key_wifi_share_check_box");
			PublicSettingManager2.getInstance().setInt("key_wifi_share_check_box",
					StringUtils.parseInt(keyValue.value, -1));
		} else if (matchesValue(keyValue.key,
				"PREFERENCE_TYPE_SHOW_NOTIFICATION_GUIDE")) {
			settings.setString("key_show_notification_guide", keyValue.value);
		} else if (matchesValue(keyValue.key, "PERFORMANCE_MONITOR")) {
			settings.setString("key_performance_monitor", keyValue.value);
		} else if (matchesValue(keyValue.key, "FLOW_MONITOR")) {
			settings.setString("key_flow_monitor", keyValue.value);
		} else if ((!TextUtils.isEmpty(keyValue.key))
				&& (keyValue.key
						.startsWith("PREFERENCE_PREF_HOME_FEEDS_RN_TAB_ID_"))) {
			// The part after the prefix is the tab id. The stat action is recorded even when the
			// id is empty, but the setting is written only for a non-empty id.
			String preferKey = "PREFERENCE_PREF_HOME_FEEDS_RN_TAB_ID_";
			String id = keyValue.key.substring(preferKey.length());
			StatManager.getInstance().statUserAction(
					"BONFRN000_PUSH_" + keyValue.key + "_" + id);
			if (!TextUtils.isEmpty(id)) {
				BaseSettings.getInstance().setString(keyValue.key, keyValue.value);
			}
		} else if ((!TextUtils.isEmpty(keyValue.key))
				&& (TextUtils.equals(keyValue.key, "PREFERENCE_INFO_PORTAL_RN"))) {
			PublicSettingManager2.getInstance().setBoolean(
					"PREFERENCE_INFO_PORTAL_RN",
					StringUtils.isStringEqual(keyValue.value, "1"));
		} else if ((!TextUtils.isEmpty(keyValue.key))
				&& (TextUtils.equals(keyValue.key,
						"PREFERENCE_PREF_WIFI_GJ_ADV_STRATEGY"))) {
			PublicSettingManager2.getInstance().setInt(
					"key_wifi_cloud_wm_adv_strategy",
					StringUtils.parseInt(keyValue.value, 1));
		} else if (StringUtils.isStringEqual(keyValue.key,
				"PREFERENCE_TYPE_ENABLE_INJECT_JAVA_SCRIPT")) {
			PublicSettingManager2.getInstance().setBoolean(
					"PREFERENCE_TYPE_ENABLE_INJECT_JAVA_SCRIPT",
					StringUtils.isStringEqual(keyValue.value, "1"));
		} else if (StringUtils.isStringEqual(keyValue.key,
				"PREFERENCE_PREF_WIFI_HEADS_UP_WORDTING")) {
			PublicSettingManager2.getInstance().setString(
					"key_wifi_heads_up_wording", keyValue.value);
		} else if (StringUtils.isStringEqual(keyValue.key,
				"SPLASH_OMGSDK")) {
			BaseSettings.getInstance().setBoolean("SPLASH_OMGSDK",
					StringUtils.isStringEqual(keyValue.value, "1"));
			LogUtils.d("WUPManager",
					"[doHandlePreference] PREFERENCE_SPLASH_OMGSDK:"
							+ keyValue.value);
		} else if (StringUtils.isStringEqual(keyValue.key,
				"SPLASH_MECHANT_DAY_SHOWTIMES")) {
			BaseSettings.getInstance().setInt(
					"SPLASH_MECHANT_DAY_SHOWTIMES",
					StringUtils.parseInt(keyValue.value, 0));
			LogUtils.d("WUPManager",
					"[doHandlePreference] PREFERENCE_SPLASH_MECHANT_DAY_SHOWTIMES:"
							+ keyValue.value);
		} else if (StringUtils.isStringEqual(keyValue.key,
				"SPLASH_MECHANT_WEEK_SHOWTIMES")) {
			BaseSettings.getInstance().setInt(
					"SPLASH_MECHANT_WEEK_SHOWTIMES",
					StringUtils.parseInt(keyValue.value, 0));
			LogUtils.d("WUPManager",
					"[doHandlePreference] PREFERENCE_SPLASH_MECHANT_WEEK_SHOWTIMES:"
							+ keyValue.value);
		} else if (StringUtils.isStringEqual(keyValue.key,
				"SPLASH_MECHANT_MONTH_SHOWTIMES")) {
			BaseSettings.getInstance().setInt(
					"SPLASH_MECHANT_MONTH_SHOWTIMES",
					StringUtils.parseInt(keyValue.value, 0));
			LogUtils.d("WUPManager",
					"[doHandlePreference] PREFERENCE_SPLASH_MECHANT_MONTH_SHOWTIMES:"
							+ keyValue.value);
		} else if (StringUtils.isStringEqual(keyValue.key,
				"SPLASH_MECHANT_SKIPTIMES")) {
			BaseSettings.getInstance().setInt(
					"SPLASH_MECHANT_SKIPTIMES", StringUtils.parseInt(
							keyValue.value, 0));
			LogUtils.d("WUPManager",
					"[doHandlePreference] PREFERENCE_SPLASH_MECHANT_SKIPTIMES:"
							+ keyValue.value);
		} else if (StringUtils.isStringEqual(keyValue.key,
				"SPLASH_MECHANT_QUITTIME")) {
			BaseSettings.getInstance().setInt(
					"SPLASH_MECHANT_QUITTIME", StringUtils.parseInt(
							keyValue.value, 0));
			LogUtils.d("WUPManager",
					"[doHandlePreference] PREFERENCE_SPLASH_MECHANT_QUITTIME:"
							+ keyValue.value);
		} else if (StringUtils
				.isStringEqual(keyValue.key,
						"ANDROID_DOWNLOAD_BUSINESS_DOWNLOAD_DIALOG_STYLE")) {
			PublicSettingManager2.getInstance().putString(
					"ANDROID_DOWNLOAD_BUSINESS_DOWNLOAD_DIALOG_STYLE",
					keyValue.value);
			LogUtils.t("ZAYTAG",
					"ANDROID_DOWNLOAD_BUSINESS_DOWNLOAD_DIALOG_STYLE : "
							+ keyValue.value);
		} else if (StringUtils
				.isStringEqual(keyValue.key,
						"ANDROID_DOWNLOAD_BUSINESS_DOWNLOAD_TO_YYB_ACTIVE")) {
			PublicSettingManager2.getInstance().putString(
					"ANDROID_DOWNLOAD_BUSINESS_DOWNLOAD_TO_YYB_ACTIVE",
					keyValue.value);
			LogUtils.t("ZAYTAG",
					"ANDROID_DOWNLOAD_BUSINESS_DOWNLOAD_TO_YYB_ACTIVE : "
							+ keyValue.value);
		} else if (StringUtils
				.isStringEqual(keyValue.key,
						"ANDROID_DOWNLOAD_BUSINESS_DOWNLOAD_TO_YYB_NEW")) {
			PublicSettingManager2.getInstance().putString(
					"ANDROID_DOWNLOAD_BUSINESS_DOWNLOAD_TO_YYB_NEW",
					keyValue.value);
			LogUtils.t("ZAYTAG",
					"ANDROID_DOWNLOAD_BUSINESS_DOWNLOAD_TO_YYB_NEW : "
							+ keyValue.value);
		} else if (StringUtils
				.isStringEqual(keyValue.key,
						"ANDROID_DOWNLOAD_BUSINESS_DOWNLOAD")) {
			PublicSettingManager2.getInstance().putString(
					"ANDROID_DOWNLOAD_BUSINESS_DOWNLOAD", keyValue.value);
			LogUtils.t("ZAYTAG",
					"ANDROID_DOWNLOAD_BUSINESS_DOWNLOAD : " + keyValue.value);

		} else if (StringUtils.isStringEqual(keyValue.key,
				"ANDROID_MARKET_SNIFFER_SWITCH")) {
			PublicSettingManager2.getInstance().putString(
					"ANDROID_MARKET_SNIFFER_SWITCH", keyValue.value);

		} else if (StringUtils.isStringEqual(keyValue.key, "LOGINB4SHARE")) {
			PublicSettingManager2.getInstance().setString("LOGINB4SHARE",
					keyValue.value);
		} else if (StringUtils.isStringEqual(keyValue.key, "ANDROID_QB_SHARPP")) {
			// Handed to the SharpP decoder, which interprets the value itself; nothing is stored
			// here.
			QBSharpPDecoder.receivePreference(keyValue.value);
			LogUtils.d("WUPManager", "[doHandlePreference] " + keyValue.key
					+ ":" + keyValue.value);
		} else if (StringUtils.isStringEqual(keyValue.key,
				PreferenceKeys.BOOLEAN_SETTING)) {
			settings.setBoolean(
					PreferenceKeys.BOOLEAN_SETTING,
					StringUtils.isStringEqual(keyValue.value, "1"));
		}

		else if (StringUtils.isStringEqual(keyValue.key,
				"ANDROID_MARKET_PACKAGE_MD5_CHECK")) {
			PublicSettingManager2.getInstance().putString(
					"ANDROID_MARKET_PACKAGE_MD5_CHECK", keyValue.value);

		} else if (StringUtils.isStringEqual(keyValue.key,
				"ANDROID_DOWNLOAD_BUSINESS_RELATIVE_DIALOG")) {
			PublicSettingManager2.getInstance().putString(
					"ANDROID_DOWNLOAD_BUSINESS_RELATIVE_DIALOG",
					keyValue.value);

		} else if ("HTTP_DOWN_PROXY".equals(keyValue.key)) {

			settings.setString("queen_down_proxy_switch", keyValue.value);
		} else if ("HTTP_TUNNEL_PROXY".equals(keyValue.key)) {

			settings.setString("queen_tunnel_proxy_switch", keyValue.value);
		} else if ("MTT_LOCAL_PROXY".equals(keyValue.key)) {

			settings.setString("mtt_local_proxy", keyValue.value);
		} else if (StringUtils.isStringEqual(keyValue.key,
				"ANDROID_CHANGE_FACE_TAB")) {
			PublicSettingManager2.getInstance().setString(
					"ANDROID_CHANGE_FACE_TAB", keyValue.value);
		} else if (StringUtils.isStringEqual(keyValue.key,
				"ANDROID_CHANGE_FACE_LOCAL")) {
			PublicSettingManager2.getInstance().setString(
					"ANDROID_CHANGE_FACE_LOCAL", keyValue.value);

		} else if (StringUtils.isStringEqual(keyValue.key,
				"PREFERENCE_TENCENTSIM_AUTO_IDENTIFY")) {
			PublicSettingManager2.getInstance().setString(
					"PREFERENCE_TENCENTSIM_AUTO_IDENTIFY", keyValue.value);
		} else if (StringUtils.isStringEqual(keyValue.key,
				"PREFERENCE_TENCENTSIM_AUTO_IDENTIFY_CACHE_DAY")) {
			PublicSettingManager2.getInstance().setString(
					"PREFERENCE_TENCENTSIM_AUTO_IDENTIFY_CACHE_DAY",
					keyValue.value);
		} else if ("NETWORK_CONF_FLAG".equals(keyValue.key)) {
			settings.setString("network_conf_flag", keyValue.value);
		} else if ("NETWORK_CONF_REPLACE".equals(keyValue.key)) {
			settings.setString("network_conf_replace", keyValue.value);
		}
	}

	/**
	 * Applies a successful login response. The login date and lastState are updated even when the
	 * response carries no LoginRsp; the remaining fields are stored only when one is present.
	 */
	private void handleLoginResponse(WUPResponseBase response) {
		if (response == null)
			return;
		PublicSettingManager2.getInstance().setString("key_last_login_date",
				ActivityUtils.getCurrentDate());
		LogUtils.d("WUPManager", "onLogin");
		// Refreshing lastState here stops checkWupState from seeing the same date change again.
		lastState = ActivityUtils.getCurrentDate();
		LoginRsp rspData = (LoginRsp) response.get("stLRsp");

		if (rspData == null)
			return;

		byte[] mqauth_bytes = rspData.qAuth;
		// An absent or empty qAuth keeps the stored auth. Otherwise the bytes are decoded as UTF-8
		// and written only when they differ from the stored string.
		if ((mqauth_bytes != null) && (mqauth_bytes.length > 0)) {
			try {
				String mqauth = new String(mqauth_bytes, "UTF-8");

				String oldAuth = PublicSettingManager2.getInstance()
						.getString("key_userinfo_auth", "");
				if (!StringUtils.isStringEqual(oldAuth, mqauth)) {
					PublicSettingManager2.getInstance()
							.setString("key_userinfo_auth", mqauth);
				}
				LogUtils.d("WUPManager", "mQAuth length = " + mqauth.length());
			} catch (Throwable e) {
				e.printStackTrace();
			}

		}

		PublicSettingManager2.getInstance().setInt(
				"key_userinfo_stat_state", rspData.statState);
		// Marks the pre-build as sent. buildLoginReq maps "1000" to an empty preBuild on later
		// logins.
		PublicSettingManager2.getInstance().setString(
				"key_login_req_pre_build", "1000");
		PublicSettingManager2.getInstance().setChannelId(rspData.channelId);

		LogUtils.d("WUPManager", "server set chennelid = " + rspData.channelId);

	}

	/**
	 * @param apnType
	 *            网络类型
	 * @param isForceUpdate
	 *            是否立即请求，否则延迟发送请求。网络类型未变且距上次请求不足15秒时忽略本次调用。
	 * @param reRequestWhenFail
	 *            是否只请求QProxy列表
	 */

	public void tryGetIpList(int apnType, boolean isForceUpdate,
			boolean reRequestWhenFail) {
		// Throttle: with the same network type as the last attempt, calls less than 15 s apart are
		// dropped. Example: a call 10 s after the last one on the same type returns here; a call
		// on a new type goes through at once.
		long now_nanos = System.nanoTime();
		if ((apnType == currentApnType)
				&& (now_nanos - lastIpListTime) < ipListTimeoutNanos) {
			return;
		}

		// Both values are updated even when the request is only queued below, so the throttle
		// counts from scheduling, not from sending.
		currentApnType = apnType;
		lastIpListTime = now_nanos;
		LogUtils.d("ip-list-ui", "tryGetIPList, apnType=" + apnType
				+ ", synchronous=" + isForceUpdate + ", onlyQProxy="
				+ reRequestWhenFail);

		if (isForceUpdate) {
			// A queued delayed request is removed first so the forced send is not followed by a
			// duplicate from the queue.
			handler.removeMessages(1);

			sendIpListRequest(apnType, reRequestWhenFail);
		}

		else if (!handler.hasMessages(1)) {
			Message msg = Message.obtain(handler, 1, apnType,
					reRequestWhenFail ? 1 : 0);
			// The first queued request waits 60 000 ms (1 minute), every later one 300 000 ms (5
			// minutes). handleMessage sends it when the delay ends.
			handler.sendMessageDelayed(msg, firstIpListRequest ? 60000 : 300000);
			firstIpListRequest = false;
		}
	}

	/**
	 * Logs the attempt and hands the request to the IO executor, so the network call never runs on
	 * the caller's thread. The request comes from the config service's user info at run time.
	 */
	public void sendIpListRequest(int apnType, boolean onlyQProxyList) {
		LogUtils.d("ip-list-ui", "sending ip-list request, onlyQProxyList="
				+ onlyQProxyList);
		BrowserFeatureHolder
				.getInstance()
				.appendLog("[send-ip-list][apn=" + Apn.getApnName(apnType)
						+ "][only-proxy=" + onlyQProxyList + "]");
		BrowserExecutorSupplier
				.postForIoTasks(new BrowserExecutorSupplier.BackgroundRunable() {
					@Override
					public void doRun() {
						WUPTaskProxy
								.send(QBContext
										.getInstance()
										.getService(IConfigService.class)
										.getUserInfo()
										.getIpListRequest(onlyQProxyList));
					}
				});
	}

	/**
	 * Retries through the non-forced path, so the retry is delayed. It is also subject to the
	 * throttle: a failure within 15 s of the attempt on the same network type leaves no retry
	 * queued.
	 */
	public void ipListFailed(boolean onlyQProxyList, String reason) {
		BrowserFeatureHolder.getInstance().appendLog(
				"[ip-list-failed][only-qproxy=" + onlyQProxyList + "][reason="
						+ reason + "]");
		LogUtils.d("ip-list-ui", "ip-list fetching failed, try again, "
				+ "onlyQProxy=" + onlyQProxyList);
		tryGetIpList(Apn.getApnTypeS(), false, onlyQProxyList);
	}

	@Override
	public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response) {
		// Results are routed by the request type that the builders set. Types other than those
		// listed are ignored.
		if ((request == null) || (response == null))
			return;
		LogUtils.d("WUPManager", "===onWUPTaskSuccess==="
				+ request.getType());
		switch (request.getType()) {
		case 1:
			LogUtils.startTiming("getLoginReq");
			LogUtils.d("WUPRequestCallBack",
					"WUP_REQUEST_TYPE_LOGIN success");
			// The response is stored before WupArranger learns the login succeeded, so anything it
			// starts next sees the updated settings.
			handleLoginResponse(response);
			WupArranger.getInstance().onLoginResult(true);
			LogUtils.printCostTime("MultiWUPRequestTimeCost",
					"getLoginReq", "getLoginReq");

			break;

		case 73:
			LogUtils.d("WUPRequestCallBack",
					"WUP_REQUEST_TYPE_REPORT_LOGIN_INFO success");
			Integer rt_info = response.getReturnCode();
			// Only a return code of exactly 0 counts as success and records today's report date. A
			// missing code counts as a failure.
			if ((rt_info == null) || (rt_info.intValue() != 0)) {
				LogUtils.d("WUPManager",
						"WUP_REQUEST_TYPE_REPORT_LOGIN_INFO do fail");
			} else {
				LogUtils.d("WUPManager",
						"WUP_REQUEST_TYPE_REPORT_LOGIN_INFO do success");
				PublicSettingManager2.getInstance()
						.setString("key_last_report_login_info_date",
								ActivityUtils.getCurrentDate());

			}

			break;
		case 12:
			LogUtils.d("WUPRequestCallBack",
					"WUP_REQUEST_TYPE_ASSOCIATIONAL success");
			LogUtils.d("WUPManager",
					"WUP_REQUEST_TYPE_ASSOCIATIONAL success");
			break;

		case 9:
			LogUtils.d("WUPManager",
					"WUP_REQUEST_TYPE_BIND_VERIFY success");
			Integer rt = response.getReturnCode();

			// Return code 1013 opens the device logout dialog, but only when the share service is
			// available.
			if ((rt != null)
					&& (rt.intValue() == 1013)
					&& (QBContext.getInstance().getService(IShare.class) != null)) {
				LogUtils.d("WUPManager",
						"WUP_REQUEST_TYPE_BIND_VERIFY success, returnCode=" + rt);
				QBContext
						.getInstance()
						.getService(IShare.class)
						.deviceLogoutDialog(5);

			}

			break;

		}
	}

	@Override
	public void onWUPTaskFail(WUPRequestBase request) {
		// Only login failures are acted on; WupArranger is told the login failed. Other request
		// types are ignored.
		switch (request.getType()) {
		case 1:
			LogUtils.d("WUPRequestCallBack",
					"WUP_REQUEST_TYPE_LOGIN failed");
			WupArranger.getInstance().onLoginResult(false);
			break;
		}
	}

	/**
	 * Decides on a background thread whether the current account's token should be refreshed,
	 * based on where the call came from (0 boot, 1 business, 2 timer, 3 foreground, going by the
	 * log texts). It returns early when nobody is logged in, the network is down or no refresh
	 * manager exists.
	 */
	public void refreshAccountToken(final int fromWhere) {
		BrowserExecutorSupplier
				.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
					@Override
					public void doRun() {
						LogUtils.d("WUPManager",
								"refresh account center token, fromWhere="
										+ fromWhere);
						if (!QBContext.getInstance()
								.getService(IAccountService.class)
								.isUserLogined()) {
							LogUtils.d("WUPManager",
									"refresh account center token, account not logined");
							return;
						} else if (!WifiUtils.isNetworkAvailable()) {
							LogUtils.d("WUPManager",
									"refresh account center token, net work unavailable, igonre");
							return;
						}

						IAccountService accountService = QBContext
								.getInstance().getService(IAccountService.class);
						AccountInfo userInfo = accountService
								.getCurrentUserInfo();
						AccountTokenRefreshManager tokenRefreshManager = accountService
								.getAccountTokenRefreshManager();
						if (tokenRefreshManager == null) {
							return;
						}
						// For a WX account with an invalid refresh token, the session is reported
						// invalid and nothing else runs, whatever fromWhere is.
						if (userInfo.isWXAccount()) {
							LogUtils.d("WUPManager",
									"refresh account center token, is wx user");
							if (!userInfo.isRefreshTokenValidate()) {
								LogUtils.d("WUPManager",
										"refresh account center token, is wx user, refresh token not validate, re login");
								accountService.sidIsInvalid(true);
								return;
							} else {
								LogUtils.d(
										"WUPManager",
										"refresh account center token, is wx user, refresh token validate");
							}
						}
						LogUtils.d("WUPManager",
								"before token refreshed, userInfo=" + userInfo);
						switch (fromWhere) {
						case 0:
							if (userInfo.isQQAccount()) {
								LogUtils.d("WUPManager",
										"refresh from boot, is qq user, must refresh");
								tokenRefreshManager.refreshToken(userInfo,
										WUPManager.this, fromWhere);
							} else if (userInfo.isWXAccount()) {
								LogUtils.d("WUPManager",
										"refresh from boot, is wx user, check token state");
								// A WX access token still valid at boot is not refreshed now; the
								// timer is set for its remaining validity gap instead.
								if (userInfo.isAccessTokenValidate()) {
									LogUtils.d("WUPManager",
											"refresh from boot, is wx user, token ok, ignore");
									setupTokenRefreshTimer(userInfo
											.getATokenValidateTimeGap());
								} else {
									LogUtils.d("WUPManager",
											"refresh from boot, is wx user, token invalidate, refresh");
									tokenRefreshManager.refreshToken(userInfo,
											WUPManager.this, fromWhere);
								}
							}
							break;
						// Calls from business code only log. Those callers are expected to go
						// through the account token refresh manager directly.
						case 1:
							LogUtils.d("WUPManager",
									"refresh from businiss, this is forbidden!!!!!, USE accountTokenRefreshManager!!!");
							break;
						case 2:
							// Timer-driven refreshes act only for WX accounts. For any other
							// account type the tick is ignored.
							if (userInfo.isWXAccount()) {
								LogUtils.d("WUPManager",
										"refresh from timer && is wx user, must refresh");
								tokenRefreshManager.refreshToken(userInfo,
										WUPManager.this, fromWhere);
							} else {
								LogUtils.d("WUPManager",
										"refresh from timer && is qq user, ignore");
							}
							break;
						case 3:
							// Foreground refreshes proceed only while firstBoot is true. Otherwise
							// the call returns without any refresh.
							if (!firstBoot) {
								LogUtils.d("WUPManager",
										"refresh from forground, but this is the first time mtt boot, ignore this request");
								return;
							} else {
								if (userInfo.isWXAccount()) {
									LogUtils.d("WUPManager",
											"refresh from forground && is wx user, check token state");
									if (userInfo.isAccessTokenValidate()) {
										LogUtils.d("WUPManager",
												"refresh from forground, is wx user, token ok, ignore");
									} else {
										LogUtils.d("WUPManager",
												"refresh from forground, is wx user, token invalidate, refresh");
										tokenRefreshManager.refreshToken(userInfo,
												WUPManager.this, fromWhere);
									}
								} else {
									LogUtils.d("WUPManager",
											"refresh from forground && is qq user, ignore");
								}
							}
							break;
						}
					}
				});
	}

	/**
	 * The refresh manager calls this after each refresh attempt. Unless ret is -10002, a WX
	 * account gets a new two-hour timer, which keeps the timer, refresh and timer cycle going.
	 */
	@Override
	public void onRefreshToken(AccountInfo info, int ret) {
		LogUtils.d("WUPManager", "token refreshed, ret=" + ret + ", userinfo="
				+ info);
		if (ret != -10002) {
			if (info.isWXAccount()) {
				LogUtils.d("WUPManager",
						"after refresh token, is wx user, setup an timer");
				scheduleTokenRefresh();
			} else {
				LogUtils.d("WUPManager",
						"after refresh token, is qq user, do not need setup timer");
			}
		}
	}

	public void scheduleTokenRefresh() {
		// 7 200 000 ms is two hours.
		setupTokenRefreshTimer(7200000L);
	}

	/**
	 * Replaces any pending refresh with one that fires once after timeGap milliseconds on the
	 * Timer thread. The lock keeps at most one task pending.
	 */
	public void setupTokenRefreshTimer(long timeGap) {
		LogUtils.d("WUPManager", "set up token refresh timer, time gap="
				+ timeGap);
		synchronized (timerLock) {
			if (refreshTask != null) {
				// A cancelled TimerTask cannot be scheduled again, so a new task is always created
				// after cancelling the old one.
				refreshTask.cancel();
				refreshTask = null;
			}
			if (refreshTask == null) {
				refreshTask = new TimerTask() {
					@Override
					public void run() {
						LogUtils.d("WUPManager", "token refresh timer arrived");
						// When the timer fires, nothing happens unless the boot service reports
						// main state 0, a user is logged in and the account is WX. Then
						// refreshAccountToken(2) runs the timer branch.
						if (QBContext.getInstance()
								.getService(IBootService.class).getMainState() != 0) {
							LogUtils.d("WUPManager",
									"token refresh timer arrived, mtt in back stage, ignore");
							return;
						}
						IAccountService service = QBContext.getInstance()
								.getService(IAccountService.class);
						if (!service.isUserLogined()) {
							LogUtils.d("WUPManager",
									"token refresh timer arrived, user logout, igonre");
							return;
						} else {
							AccountInfo userInfo = service
									.getCurrentUserInfo();
							if (userInfo.isWXAccount()) {
								LogUtils.d("WUPManager",
										"token refresh timer arrived, must refresh");
								refreshAccountToken(2);
							} else {
								LogUtils.d("WUPManager",
										"token refresh timer arrived, is qq user, ignore");
							}
						}
					}
				};
			}
			if (refreshTimer == null) {
				refreshTimer = new Timer();
			}
			// Timer.schedule runs the task once, not repeatedly. Repetition comes only from
			// onRefreshToken scheduling again.
			refreshTimer.schedule(refreshTask, timeGap);
		}
	}

	/**
	 * Builds the identity-center report request. It returns null when no user is logged in, so
	 * callers must check before sending.
	 */
	public RawWupRequest buildReportLoginInfoRequest() {
		LogUtils.d("WUPManager",
				"get wuprequst = report  Login  Info To IDCenter");

		IAccountService accountService = QBContext.getInstance().getService(
				IAccountService.class);

		if (!accountService.isUserLogined()) {
			LogUtils.d("WUPManager", "current user not login, ignore");
			return null;
		}
		AccountInfo userinfo = accountService.getCurrentUserInfo();
		RawWupRequest request = new RawWupRequest(
				"idcenter4client",
				"report", this);
		ReportInformation info = new ReportInformation();
		IDCenterIdStruct idInfo = new IDCenterIdStruct();
		HashMap<Integer, IDCenterTokenStruct> tokenMap = new HashMap<Integer, IDCenterTokenStruct>();

		// QQ accounts send the qq id with id type 1 and the A2 token under map key 4, with the
		// fast-login app id. Every other account sends openid with id type 2 and its access token
		// under key 2.
		if (userinfo.isQQAccount()) {
			idInfo.id = userinfo.qq;
			idInfo.idType = 1;

			IDCenterTokenStruct token = new IDCenterTokenStruct();
			token.token = userinfo.A2;
			token.appId = String.valueOf((int) AccountConst.QQ_FAST_LOGIN_APPID);
			tokenMap.put(4, token);

		} else {
			idInfo.id = userinfo.openid;
			idInfo.idType = 2;

			IDCenterTokenStruct token = new IDCenterTokenStruct();
			token.token = userinfo.access_token;
			tokenMap.put(2, token);
		}

		info.idInfo = idInfo;
		info.tokenMap = tokenMap;

		// Type 73 routes the result to the report branch of onWUPTaskSuccess, which records the
		// report date when the return code is 0.
		request.setType((byte) 73);
		request.put("stRI", info);

		return request;
	}

	/**
	 * Exact string match that returns false for a null value. The length check only short-cuts
	 * unequal lengths; pattern must not be null.
	 */
	private boolean matchesValue(String value, String pattern) {
		if ((value != null) && (value.length() == pattern.length()))
			return value.equals(pattern);
		return false;
	}

	/**
	 * The boot task's background step, passed straight to WupArranger.
	 */
	@Override
	public void execute() {
		WupArranger.getInstance().doBackgroundRequest();
	}

	/**
	 * Runs the WUP business's background task on the background executor when the named event
	 * arrives. An OutOfMemoryError while posting is swallowed, and the task is then not run.
	 */
	@EventReceiver(createMethod = CreateMethod.GET, eventName = "browser.business.task.runbackgound")
	public void onBackgroundTaskInvoke(EventMessage msg) {
		try {
			BrowserExecutorSupplier.getInstance().postForBackgroundTasks(
					new BrowserExecutorSupplier.BackgroundRunable() {

						@Override
						public void doRun() {
							IWUPBusiness wup = QBContext
									.getInstance()
									.getService(
											com.tencent.mtt.base.wup.facade.IWUPBusiness.class);

							wup.getBackgroundTask().execute();

						}

					});
		} catch (OutOfMemoryError error) {
		}
	}

	/**
	 * Returns null, so no binder is available through this object.
	 */
	@Override
	public IBinder asBinder() {
		return null;
	}

	/**
	 * Dispatches one pushed preference item. When extensions are registered for the key, each
	 * non-null receiver gets the raw key and value and the built-in handler is skipped. Otherwise
	 * handlePreference runs against PublicSettingManager2, and any Throwable from it is printed so
	 * one bad item does not break the caller.
	 */
	@Override
	public void onPreferenceItem(PreferencesKeyValue keyValue) {

		String type = keyValue.key;

		IPreferenceReceiver[] exts = AppManifest.getInstance()
				.queryExtensions(IPreferenceReceiver.class, type);

		if ((exts == null) || (exts.length == 0)) {
			try {
				handlePreference(keyValue, PublicSettingManager2.getInstance());
			} catch (Throwable e) {
				e.printStackTrace();
			}
		} else {
			for (IPreferenceReceiver receiver : exts)
				if (receiver != null)
					receiver.receivePreference(keyValue.key, keyValue.value);
		}
	}

	/**
	 * Only what == 1, the delayed server-list request, is handled. arg1 carries the network type
	 * and arg2 == 1 means only the QProxy list. Returning false lets the Handler treat other
	 * messages normally.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		boolean rs = true;
		switch (msg.what) {
		case 1:
			sendIpListRequest(msg.arg1, msg.arg2 == 1);
			break;

		default:
			rs = false;
			break;
		}
		return rs;
	}

}
