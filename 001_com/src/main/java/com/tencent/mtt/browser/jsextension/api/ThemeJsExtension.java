/*
 * Exposes desktop-theme operations to web pages as JavaScript APIs. exec checks the page's domain
 * for mapped names and dispatches: applyTheme starts the launcher with a theme,
 * notifyDeskInstallTheme copies a downloaded theme file and notifies the launcher, and two methods
 * query theme content providers. applyDeskTheme coordinates downloading a theme app and a theme
 * file. Results return asynchronously through host callbacks as JSON. applyDeskTheme stores a
 * ThemeTaskParams per theme URL in themeTasks; ThemeTaskObserver sets its status bits as downloads
 * finish and packages install, and once both bits are set the theme app's action is broadcast. The
 * constructor registers listeners and destroy removes them.
 */
package com.tencent.mtt.browser.jsextension.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.task.TaskRunner;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.downloadprovider.DownloadproviderHelper;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.task.TaskObserver;
import com.tencent.mtt.base.utils.PackageUtils2;
import com.tencent.mtt.browser.download.engine.DownloadInfo;
import com.tencent.mtt.browser.download.engine.DownloadTask;
import com.tencent.mtt.browser.download.facade.IBussinessDownloadService;
import com.tencent.mtt.browser.engine.AppBroadcastObserver;
import com.tencent.mtt.browser.engine.AppBroadcastReceiver;
import com.tencent.mtt.browser.file.facade.IFileOpenManager;
import com.tencent.mtt.browser.jsextension.JsHelper;
import com.tencent.mtt.browser.jsextension.facade.JsApiDispatcher;
import com.tencent.mtt.browser.jsextension.facade.JsApiWebCallback;
import com.tencent.mtt.browser.jsextension.jsapi.JsApiBase;
import com.tencent.mtt.qbcontext.core.QBContext;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeJsExtension extends JsApiBase {
	
	/**
	 * Launcher package. applyTheme checks that it is installed, and the MSG_APPLY_THEME intent is
	 * bound to it.
	 */
	public static final String mDesktop = "com.tencent.qlauncher.lite";

	// theme provider
	private final String themeProviderUri = "content://com.tencent.qlauncher.lite.theme.db.ThemeDBProvider" + "/guest_qqdownloader";
	private final String themeProviderPathPrefix = "/guest_themeprovider/";

	//provider中, 主题记录对应的列名
    private final String	themeIdKey 				= "theme_id";
    /**
     * These column names double as the JSON keys in results; getDeskThemeState reads columns by
     * these names, while getAllInstalledTheme reads most columns by position.
     */
    private final String 	themePackageNameKey		= "theme_package_name";
    private final String 	themeVersionKey			= "theme_version";
    private final String 	themeStateKey			= "theme_state";
    private final String 	themeReserve1Key 		= "theme_reserve1";
    private final String 	themeReserve2Key 		= "theme_reserve2";
    private final String 	themeUrlKey		= "theme_url";
    private final String 	themeActionFlagKey		= "theme_action_flag";
    private final String	isDefaultKey 			= "is_default";
    private final String 	themeUsedKey 			= "theme_used";
    private final String 	pathKey					= "path";
	
    // 下载的主题资源文件存放的路径
	private static String themeDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/tencent/qlauncher_themes/";

	/**
	 * The only message code the main-thread handler acts on; any other code falls to its default
	 * branch and is ignored.
	 */
	public static final int MSG_APPLY_THEME				= 0x1;

    // 错误回调字符串定义
    private final String jsonExceptionError		= "error_json_exception";
    /**
     * Outcome strings travel as the "ret" value; notifyDeskInstallTheme sends them through the
     * success callback and applyDeskTheme through the fail callback, so callers must inspect ret
     * itself.
     */
    private final String paramsExceptionError  	= "error_params_exception";
    private final String downloadTaskUnexistError = "error_downloadtask_unexist";
    private final String downloadPathExceptionError = "error_downloadpath_exception";
    private final String copyThemeExceptionError = "error_copy_theme_exception";
    private final String otherErrors = "error_others";
    private final String succCopyTheme = "succ_copy_theme";

	// 安装主题的回调
	public static  String mInstallThemeCb = null;
	/**
	 * Captured once at class initialization; if it is null then, the install receiver is neither
	 * registered in the constructor nor unregistered in destroy.
	 */
	private static Context appContext = ContextHolder.getAppContext();

    private ThemeInstallReceiver installReceiver = null;

	/**
	 * Each entry in jsApiUrls joins this prefix to a method name, and the host checks that
	 * qualified name against the page's domain.
	 */
	String jsApiPrefix = "qb" + "." + "qqmarket";

	/**
	 * Maps JS method names to qualified API names; a method missing from this map skips the domain
	 * check in exec entirely.
	 */
	private HashMap<String, String> jsApiUrls = null;

    /**
     * Receives every method exec does not handle itself; it is set through setFallbackExtension
     * and released in destroy.
     */
    protected JsApiDispatcher fallbackExtension = null;

    protected JsHelper host = null;

    JsApiWebCallback hostCallback = null;

    /**
     *  应用主题中有提供文件下载、主题下载功能，而且顺序比较复杂，自定义一个结构
     */
    public class ThemeTaskParams {
        // 主题应用的Package name
        public String appPackageName = null;
        // 主题应用的ActionName , 用于拉请桌面
        public String appActionName = null;
        // 主题应用的下载地址
        public String appDownloadUrl = null;
        // 主题的Package Name
        public String themePackageName = null;
        // 主题的下载地址
        public String themeDownloadUrl = null;
        // 主题的下载目录
        public String themeDownloadDir = null;
        // 主题的保存名字
        public String themeDownloadFileName = null;
        // 应用提供的Intent参数
        public JSONObject intentValue = null;
        // 是否限制在WiFi下载的标记
        public boolean downloadOnWifi = true;
        // 是否自动安装
        public boolean autoInstall = true;
        // 0x01: 主题应用已安装
        public static final int STATUS_APP_OK 	= 0x01;
        // 0x02: 主题已下载成功
        public static final int STATUS_THEME_OK 	= 0x02;
        //当前状态
        public int status = 0;
    }

    /** 缓存下载信息, key:主题的下载URL */
	HashMap<String, ThemeTaskParams> themeTasks = new HashMap<String, ThemeTaskParams>();
    /** 下载和应用安装对应的observer */
	ThemeTaskObserver taskObserver = new ThemeTaskObserver();

    /**
     * Registers the install-complete receiver, attaches one ThemeTaskObserver to both the download
     * service and app broadcasts, and fills jsApiUrls. The key "startDownloadAndInstall" maps to
     * ".startDownload", so its domain check uses a different name from the key.
     */
    public ThemeJsExtension(JsHelper host, JsApiWebCallback hostCallback)
	{
		this.host = host;
		this.hostCallback = hostCallback;

		installReceiver 	= new ThemeInstallReceiver();
	     IntentFilter filter = new IntentFilter();
	        // This receiver listens for a single action; onReceive matches the same string.
	        filter.addAction("com.android.qlauncher.lite.action.THEME_INSTALL_COMPLETE"); 
	        if(appContext != null)
		        appContext.registerReceiver(installReceiver, filter);
		
		// The same observer instance is registered twice, once as a TaskObserver and once as an
		// AppBroadcastObserver; destroy removes both.
		QBContext.getInstance().getService(IBussinessDownloadService.class).addTaskObserver(taskObserver);
		AppBroadcastReceiver.getInstance().addBroadcastObserver(taskObserver);
		jsApiUrls = new HashMap<String, String>();
		jsApiUrls.put("applyTheme", jsApiPrefix + ".applyTheme");
		jsApiUrls.put("applyDeskTheme", jsApiPrefix + ".applyDeskTheme");
		jsApiUrls.put("getDeskThemeState", jsApiPrefix + ".getDeskThemeState");
		jsApiUrls.put("getAllInstalledTheme", jsApiPrefix + ".getAllInstalledTheme");
		jsApiUrls.put("notifyDeskInstallTheme", jsApiPrefix + ".notifyDeskInstallTheme");
		jsApiUrls.put("historyBack", jsApiPrefix + ".historyBack");
		jsApiUrls.put("showQQMGuideDialog", jsApiPrefix + "." + "showQQMGuideDialog");
		
		jsApiUrls.put("startDownloadAndInstall", jsApiPrefix + "." + "startDownload");
		jsApiUrls.put("installApp", jsApiPrefix + "." + "installApp");
		jsApiUrls.put("pauseDownload", jsApiPrefix + "." + "pauseDownload");
		jsApiUrls.put("getDownloadInfo", jsApiPrefix + "." + "getDownloadInfo");
	}
	
	/**
	 * 校验域名后分发JS API调用, 未处理的交给fallbackExtension
	 */
    @Override
    @JavascriptInterface
    public String exec(String method, String callbackName, JSONObject args) {

		// Counted before the domain check, so rejected calls are counted too.
		JsHelper.statJsApiCall("jsQQMarket");

        String jsApiUrl = jsApiUrls.get(method);
        if (!TextUtils.isEmpty(jsApiUrl)) {
            // A rejected call returns null without invoking any callback, so the page gets no
            // answer.
            if (!host.checkCanJsApiVisit_QQDomain(jsApiUrl)) {
				JsHelper.statJsApiCheckDomainFail("jsQQMarket", method);
                return null;
            }
        }
        if ("applyTheme".equals(method)) {
            applyTheme(args, callbackName);
        } else if("applyDeskTheme".equals(method)) {
            applyDeskTheme(args, callbackName);
        } else if("getDeskThemeState".equals(method)) {
            getDeskThemeState(args, callbackName);
        } else if("getAllInstalledTheme".equals(method)) {
            getAllInstalledTheme(args, callbackName);
        } else if("notifyDeskInstallTheme".equals(method)) {
        	notifyDeskInstallTheme(args, callbackName);
        } else {
            // Everything else goes to the fallback under the "download" group, including mapped
            // names such as installApp and pauseDownload; with no fallback set, the call is
            // dropped without a callback.
            if (fallbackExtension != null)
                fallbackExtension.execJsApi("download", method,
                        args, callbackName, hostCallback);
        }
        return null;
    }

	/**
	 * Acts only when the launcher is installed and theme_package_name is non-empty; no callback is
	 * ever sent, and callbackId is unused.
	 */
	@JavascriptInterface
	public String applyTheme(JSONObject paramsStr, String callbackId) {
		
		Context context = ContextHolder.getAppContext();
		if (PackageUtils2.getInstalledPackageInfo(mDesktop, context)!=null)
		{
			String packageName = paramsStr.optString("theme_package_name");
            if (!TextUtils.isEmpty(packageName))
            {
    			String[] startHome = new String[1];
				startHome[0] = packageName;
				// The package name travels as a one-element array in msg.obj; handleMessage reads
				// index 0.
				Message msg = handler.obtainMessage(MSG_APPLY_THEME,startHome);  
				handler.sendMessage(msg); 
            	}
	        }
		return null;
	}
	
     /**
      * Bound to the main looper, so startActivity always runs on the UI thread whatever thread
      * posted the message.
      */
     private Handler handler = new Handler(Looper.getMainLooper()) {  

         @Override
         public void handleMessage(Message msg) {
             switch (msg.what) {  
             case MSG_APPLY_THEME:

            	 String[] startHome  = (String[]) msg.obj;
            	// 拉起桌面并应用指定主题
 				Intent mSndintent = new Intent();
 				// Pinning the package means only the launcher can resolve this MAIN/DEFAULT
 				// intent; NEW_TASK is required because the start comes from the application
 				// context, not an activity.
 				mSndintent.setPackage(mDesktop);
 				mSndintent.setAction(Intent.ACTION_MAIN);
 				mSndintent.addCategory(Intent.CATEGORY_DEFAULT);
 				mSndintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

 				mSndintent.putExtra("theme_packageName", startHome[0]);
 	            // Failures, such as no matching activity, are logged and swallowed; the page is
 	            // not told.
 	            try{
 					ContextHolder.getAppContext().startActivity(mSndintent);
 				}
 				catch(Exception e)
 				{
 		            e.printStackTrace();
 				}
        	 break;
             default:  
                 break;  
             }  
         }  
     };
     
    /**
     * Forwards the launcher's install-complete broadcast to the callback most recently stored by
     * notifyDeskInstallTheme.
     */
    class ThemeInstallReceiver extends BroadcastReceiver
    {

        public void onReceive(Context context, Intent intent)
        {
            if(intent == null || intent.getAction() == null)
                return;
            if(intent.getAction().equals("com.android.qlauncher.lite.action.THEME_INSTALL_COMPLETE"))
            {
            	String status = intent.getStringExtra("theme_installState");
            	String themeId = intent.getStringExtra("themeId");
            	// mInstallThemeCb is set only in notifyDeskInstallTheme's broadcast branch; before
            	// that, install results are dropped, and a later result reuses the same callback.
            	if(mInstallThemeCb != null)
            	{
                    StringBuilder sb = new StringBuilder();
            		// For status "ok" and themeId "7" this builds "status:ok,themeId:7"; a missing
            		// extra is appended as "null".
            		sb.append("status:").append(status).append(",").append("themeId:").append(themeId);
                    Log.d("jsQQMarket", "[jsapi] themeInstallReceiver: " +  mInstallThemeCb +", ret: " + status + ", " + themeId);
                    sendSuccessCallback(mInstallThemeCb,sb.toString());
            	}
            }
        }
    }

    /**
     * Looks up the finished download for theme_url, copies the file into themeDir, then either
     * replies at once for action flag "copy" or tells the launcher the download completed and
     * waits for its install broadcast.
     */
    @JavascriptInterface
	public String notifyDeskInstallTheme(JSONObject cmdJson, String callbackId) {
    	// 一些检查
        try {
        	String themeDownloadUrl = null;
        	String themePackageName = null;
        	String themeActionFlag = null;
        	try {
        		// optString returns "" for missing keys, so only a null cmdJson reaches this catch
        		// and yields jsonExceptionError.
        		themeDownloadUrl = cmdJson.optString("theme_url");
        		themePackageName = cmdJson.optString("theme_package_name");
        		themeActionFlag = cmdJson.optString("theme_action_flag");
        	} catch (Exception e) {
	            sendSuccessCallback(callbackId,jsonExceptionError);
	            return null;
        	}
        	if (TextUtils.isEmpty(themeDownloadUrl))
        	{
	            sendSuccessCallback(callbackId,paramsExceptionError);
        	}
        	else
        	{
        		// Only an already finished download is found here; a running or unknown URL
        		// answers downloadTaskUnexistError.
        		DownloadTask task = DownloadproviderHelper.getDownloadedTask(themeDownloadUrl);
        		if(task == null)
        			sendSuccessCallback(callbackId,downloadTaskUnexistError);
        		else
        		{
        			String themePath = task.getFileFolderPath() +"/"+ task.getFileName();
        			if(TextUtils.isEmpty(themePath))
            			sendSuccessCallback(callbackId,downloadPathExceptionError);
        			else
        			{
        				try
        				{
							// Creates the target directory first so the copy cannot fail on a
							// missing parent.
							FileUtils.forceMkdir(new File(themeDir));
							FileUtils.copyFile(task.getFileFolderPath() +"/"+ task.getFileName(),
									themeDir+"/" + task.getFileName());
							// The flag compares case-insensitively, so "COPY" also stops after
							// copying; any other value, including empty, falls through to the
							// broadcast.
							if(!TextUtils.isEmpty(themeActionFlag) && themeActionFlag.equalsIgnoreCase("copy"))
							{
		            			sendSuccessCallback(callbackId,succCopyTheme);
							}
							else
							{
	        				Intent intent = new Intent("com.android.qlauncher.lite.action.THEME_DOWNLOAD_COMPLETE");
	        				intent.putExtra("theme_packageName", themePackageName); 
	        				intent.putExtra("theme_downloadState", "success");
	        	            ContextHolder.getAppContext().sendBroadcast(intent);
	        	            // Stored in a static field, so a later call from any instance replaces
	        	            // it and only the newest callback hears the launcher's result.
	        	            mInstallThemeCb = callbackId;
							}
						}
        				catch (Exception e)
        				{
		        			sendSuccessCallback(callbackId,copyThemeExceptionError);
							e.printStackTrace();
						}
        			}
        		}
        	}
        } catch (Exception e) {
			// The outer catch covers anything the inner handlers miss, such as a failure from the
			// download lookup.
			sendSuccessCallback(callbackId,otherErrors);
			e.printStackTrace();
            return null;
        }
        return null;
	}
    
    /**
     * Wraps the string as {"ret": value} and sends it through the success channel; if building the
     * JSON fails, no callback is sent at all.
     */
    private void sendSuccessCallback (String callbackId,String errorStr)
    {
        JSONObject ret = new JSONObject();
    	try
        {
            ret.put("ret", errorStr);
        }
        catch(Exception exception)
        {
        	return;
        }
        this.host.sendSuccJsCallback(callbackId, ret);
    }
    
    /**
     * Same {"ret": value} shape as sendSuccessCallback, delivered through the host's fail channel
     * instead.
     */
    private void sendFailCallback (String callbackId,String errorStr)
    {
        JSONObject ret = new JSONObject();
    	try
        {
            ret.put("ret", errorStr);
        }
        catch(Exception exception)
        {
        	return;
        }
        this.host.sendFailJsCallback(callbackId, ret);
    }
    
    /**
     * Returns null at once; the provider query runs on TaskRunner and the result arrives later as
     * {"ret": [ ... ]}.
     */
    @JavascriptInterface
	public String getAllInstalledTheme(JSONObject paramsStr, final String callbackId) {
		
		TaskRunner.getInstance().execute(new Runnable()
		{
			// Runnable fields hold per-run state and are reset at the start of run.
			Context context = ContextHolder.getAppContext();
			Cursor cursor;
			int themeId;
			String themePackageName;
			int themeVersion;
			boolean isDefault;
			boolean themeUsed;
			JSONArray resultArray;
			

			public void run() {
				try
				{
					JSONObject temp = null;
					cursor = null;
					themeId = -1;
					themePackageName = null;
					themeVersion = -1;
					isDefault = false;
					themeUsed = false;
				 resultArray = new JSONArray();

					// A null projection returns every column; the loop then assumes id, package,
					// version and is_default sit at columns 0 to 3.
					cursor = context.getContentResolver().query(
							Uri.parse(themeProviderUri), null, null, null, null);
					if (cursor != null && cursor.moveToFirst())
					{
						int columnCount = cursor.getColumnCount();
						do {
							temp = new JSONObject();

							themeId = cursor.getInt(0);
							themePackageName = cursor.getString(1);
							themeVersion = cursor.getInt(2);
							// Boolean.valueOf yields true only for "true" in any case; null or
							// other text gives false.
							isDefault = Boolean.valueOf(cursor.getString(3));
							// theme_used is looked up by name only when the cursor has more than
							// four columns; otherwise every row reports false.
							if (columnCount > 4) {
								themeUsed = Boolean.valueOf(cursor.getString(cursor.getColumnIndex(themeUsedKey)));
							}

							// Id, version and flags are sent as strings, for example id 3 becomes
							// "3".
							temp.put(themeIdKey, Integer.toString(themeId));
							// An empty package name is left out of the row's object rather than
							// sent as "".
							if(!TextUtils.isEmpty(themePackageName))
								temp.put(themePackageNameKey, themePackageName);
							temp.put(themeVersionKey, Integer.toString(themeVersion));
							temp.put(isDefaultKey,Boolean.toString(isDefault));
							temp.put(themeUsedKey, Boolean.toString(themeUsed));

							resultArray.put(temp);

						} while (cursor.moveToNext());
					}
				} catch (Exception exception) {
				} finally {
					if (cursor != null)
						cursor.close();
				}

				if (resultArray != null)
				{
					JSONObject ret = new JSONObject();
					try
	                {
						// If the provider is absent the query returns null, and the page receives
						// an empty array.
						ret.put("ret", resultArray);
	                }
	                catch(Exception exception)
	                {
	                	return;
	                }
					host.sendSuccJsCallback(callbackId, ret);
				}
			}
		});
		return null;

	}

	public void setFallbackExtension(JsApiDispatcher fallback) {
		fallbackExtension = fallback;
	}

	/**
	 * Every step shares one try, so a throw at any step skips the steps after it.
	 */
	@Override
	public void destroy() {
		try {
			if(null != appContext && null != installReceiver)
				appContext.unregisterReceiver(installReceiver);
			QBContext.getInstance().getService(IBussinessDownloadService.class).removeTaskObserver(taskObserver);
			AppBroadcastReceiver.getInstance().removeBroadcastObserver(taskObserver);
			fallbackExtension.release();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 应用桌面主题: 按需下载安装主题应用和主题, 两者都就绪后通知主题应用
	 * 
	 * @param jsonStr:{"app_package_name":"前端主题应用包名",string,
	 *                    "app_action_name":"前端主题应用用于拉取应用", string,
	 *                    "app_download_url" :"主题应用的下载地址" ,string,
	 *                    "theme_package_name":"主题的包名",string,
	 *                    "theme_download_url":"主题的下载地址",string,
	 *                    "theme_download_dir":"主题下载目录",string,optional,
	 *                    "theme_download_filename":"主题下载保存的名称",string,optional,
	 *                    "intentValue" : "其他参数",JSONObject
	 *                }
	 * @param callback
	 *            ：回调函数
	 * @return null
	 */
	@JavascriptInterface
	public String applyDeskTheme(JSONObject jsonStr, String callback) {
		
		try {
			ThemeTaskParams themeTask = null;
			String retStr = "";
			String url = jsonStr.optString("theme_download_url");
			
			// Reuses the entry for the same theme URL so status bits already set by earlier calls
			// or observer events are kept; the fields below are overwritten.
			themeTask = themeTasks.get(url);
			if (themeTask == null){
				themeTask = new ThemeTaskParams();
			}
                    try {
                        // optString gives "" for absent keys, so each field is non-null, which the
                        // observer's equalsIgnoreCase on appPackageName relies on.
                        themeTask.appPackageName = jsonStr.optString("app_package_name");
                        themeTask.appActionName = jsonStr.optString("app_action_name");
                        themeTask.appDownloadUrl = jsonStr.optString("app_download_url");
                        themeTask.themePackageName = jsonStr.optString("theme_package_name");
                        themeTask.themeDownloadUrl = jsonStr.optString("theme_download_url");
                        
                        themeTask.themeDownloadDir = jsonStr.optString("theme_download_dir");
                        themeTask.themeDownloadFileName = jsonStr.optString("theme_download_filename");
                        
                        // optJSONObject returns null when the key is absent or not an object;
                        // later steps then add no extra intent values.
                        themeTask.intentValue = jsonStr.optJSONObject("intentValue");
                    } catch (Exception exception) {
						sendFailCallback(callback,jsonExceptionError);
						return null;
                    }

				try {
					// Only "true" or "false" in any case changes the flag; any other value keeps
					// the current setting, which is true for a new entry.
					retStr = jsonStr.optString("download_onwifi");
					if (TextUtils.isEmpty(retStr)==false) {
						if (retStr.toLowerCase().equalsIgnoreCase("false")) {
							themeTask.downloadOnWifi = false;
						}
						if (retStr.toLowerCase().equalsIgnoreCase("true")) {
							themeTask.downloadOnWifi = true;;
						}
					}
				} catch (Exception exception) {

				}
				try {
					retStr = jsonStr.optString("download_autoinstall");
					if (TextUtils.isEmpty(retStr)==false) {
						if (retStr.toLowerCase().equalsIgnoreCase("false")) {
							themeTask.autoInstall = false;
						}
						if (retStr.toLowerCase().equalsIgnoreCase("true")) {
							themeTask.autoInstall = true;;
						}
					}
				} catch (Exception exception) {

				}
				LogUtils.d("jsQQMarket", "JsAPI applyTheme: param=" + themeTask.toString());
				
				// Registered before any download starts, so ThemeTaskObserver can find the entry
				// by theme URL when that download completes.
				themeTasks.put(url, themeTask );
			// check if app install
			Context context = ContextHolder.getAppContext();
			// The app is missing: start its download if none has finished, or open the finished
			// file, and leave STATUS_APP_OK for the package-added broadcast.
			if (PackageUtils2.getInstalledPackageInfo(themeTask.appPackageName, context) == null) {
				LogUtils.d("jsQQMarket", "JsAPI applyTheme:" + themeTask.appPackageName + " not install");
				DownloadTask appTaskStatus = DownloadproviderHelper.getDownloadedTask(themeTask.appDownloadUrl);
				if (appTaskStatus == null) {
					// The app download uses the engine's default folder and file name and honours
					// the page's auto-install setting.
					if (startDownload(themeTask.appDownloadUrl,"","",themeTask.downloadOnWifi,themeTask.autoInstall) == false) {
						sendFailCallback(callback,"Download No Permit:" + themeTask.appDownloadUrl);
					}
					LogUtils.d("jsQQMarket", "JsAPI applyTheme:" + themeTask.appPackageName + " start download");
				}
				else {
					// The download task id is passed to openFile as a string.
					String delId = ""+appTaskStatus.getDownloadTaskId();
					
					IFileOpenManager fileService = QBContext.getInstance().getService(IFileOpenManager.class);
					if (fileService != null)
						fileService.openFile(appTaskStatus.getFileFolderPath(), appTaskStatus.getFileName(), delId, 15, null, null);
					
					LogUtils.d("jsQQMarket", "JsAPI applyTheme:" + themeTask.appPackageName + " start install");
				}
			}else {
				// Bits are ORed, so a repeat call keeps bits set earlier.
				themeTask.status |= ThemeTaskParams.STATUS_APP_OK;
				LogUtils.d("jsQQMarket", "JsAPI applyTheme:" + themeTask.appPackageName + " install ok");
			}

			DownloadTask themeTaskStatus = DownloadproviderHelper.getDownloadedTask(themeTask.themeDownloadUrl);
			if (themeTaskStatus == null) {
				LogUtils.d("jsQQMarket", "JsAPI applyTheme:" + themeTask.themePackageName
						+ " not download."
						+ ",URL=" +	themeTask.themeDownloadUrl);
				// The theme file is never auto-installed; its path is handed to the theme app once
				// both parts are ready.
				if (startDownload(themeTask.themeDownloadUrl,themeTask.themeDownloadDir,themeTask.themeDownloadFileName,themeTask.downloadOnWifi,false) == false) {
					sendFailCallback(callback,"Download No Permit:" + themeTask.themeDownloadUrl);
				}
			}
			else {
				themeTask.status |= ThemeTaskParams.STATUS_THEME_OK;
				LogUtils.d("jsQQMarket", "JsAPI applyTheme:" + themeTask.themePackageName
							+ " downloadOk, hemeTask.status=" + themeTask.status);

					// Reached only when the theme file is already downloaded; if the app is still
					// missing, the observer sends the broadcast later.
					if ((themeTask.status & ThemeTaskParams.STATUS_APP_OK) != 0 && (themeTask.status & ThemeTaskParams.STATUS_THEME_OK) != 0) {

	    				
						// Rechecked because STATUS_APP_OK may have been set by an earlier call and
						// the app could have been removed since.
						if (PackageUtils2.getInstalledPackageInfo(themeTask.appPackageName, ContextHolder.getAppContext()) == null) {
							sendFailCallback(callback,otherErrors);
							return null;
						}

						Intent mSndintent = new Intent();
						{
							mSndintent.setAction(themeTask.appActionName);
							mSndintent.addCategory("android.intent.category.DEFAULT");
							mSndintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							// The path comes from the finished download task, replacing any dir
							// and file name the page supplied.
							themeTask.themeDownloadDir = themeTaskStatus.mFileFolderPath;
							themeTask.themeDownloadFileName = themeTaskStatus.mFileName;
							mSndintent.putExtra("packageName", themeTask.themePackageName);
							mSndintent.putExtra("path", themeTask.themeDownloadDir +"/" + themeTask.themeDownloadFileName);
						}
						if (themeTask.intentValue != null) {
							// Every page-supplied key becomes a string extra; a getString failure
							// falls to the outer catch and yields otherErrors.
							Iterator<?> it = themeTask.intentValue.keys();
							while (it.hasNext()) {
								String key = (String)it.next();
								mSndintent.putExtra(key, themeTask.intentValue.getString(key));
							}
						}
    				try{
    					ContextHolder.getAppContext().sendBroadcast(mSndintent);
    					LogUtils.d("jsQQMarket", "Snd Intent:" + mSndintent.toString());
    				}
    				catch(Exception e)
    				{
    					sendFailCallback(callback,otherErrors);
    					return null;
    				}

					
				}

			}
			} catch (Exception exception) {
                sendFailCallback(callback,otherErrors);

                exception.printStackTrace();
                return null;
            }
            // Reached whenever no earlier branch returned; the result string is succCopyTheme.
            sendSuccessCallback(callback,succCopyTheme);
            return null;
		}

    /**
     * Returns false only when the host refuses the URL's domain; otherwise it hands the request to
     * the download service and returns true.
     */
    private boolean startDownload(String url, String dirPath, String fileName,boolean downloadOnWifi,boolean autoInstall) {
        DownloadInfo info = null;
		boolean canDownload = false;
        if (host.checkUrlCanDownloadDomain(url)) {

            info = new DownloadInfo();
            info.url = url;
            info.fileName = fileName;
            info.needNotification = false;
            info.hasChooserDlg = false;
            if (downloadOnWifi) {
                // The same downloadOnWifi value also selects startWifiReserveDownload below.
                info.flag |= 0x80000000;
            }
            info.hasToast = false;
            info.autoInstall = autoInstall;
            // An empty directory leaves the engine's default folder in place.
            if(!TextUtils.isEmpty(dirPath))
				info.fileFolderPath = dirPath;
            
            if(downloadOnWifi)
            {
            	QBContext.getInstance().getService(IBussinessDownloadService.class).
        		  startWifiReserveDownload(info);
            }
            else
            {
            	QBContext.getInstance().getService(IBussinessDownloadService.class).
	            startDownloadTask(info);
            }
            canDownload = true;
        }
		return canDownload;
    }

	/**
	 * Checks the theme app synchronously; a missing app fails at once with
	 * {"themeState":"AppNotInstall"}, otherwise its provider is queried on TaskRunner.
	 */
	@JavascriptInterface
	public String getDeskThemeState(JSONObject jsonStr, final String callback) {
		
		String appPackageName = jsonStr.optString("app_package_name");
		
		if (PackageUtils2.getInstalledPackageInfo(appPackageName, ContextHolder.getAppContext()) == null)
		{
			JSONObject ret = new JSONObject();
			try
            {
                ret.put("themeState", "AppNotInstall");
                this.host.sendFailJsCallback(callback, ret);
                return null;
            }
            catch(Exception exception)
            {
                return null;
            }
		}
		
		TaskRunner.getInstance().execute(new Runnable()
		{
			Context context = ContextHolder.getAppContext();
			Cursor cursor;
			int themeId;
			String packageName;
			String stateText;
			String versionText;
			boolean flagOne;
			boolean flagTwo;
			JSONArray themeStates;

			public void run() {
				try {

					JSONObject temp = null;
					themeId = -1;
					packageName = null;
					stateText = "";
					versionText = "";
					flagOne = false;
					flagTwo = false;
					
					themeStates = new JSONArray();
					String packageName = jsonStr.optString("theme_package_name");
					cursor = context.getContentResolver()
							.query(Uri.parse("content://" + appPackageName + themeProviderPathPrefix + packageName),
									null, null, null, null);
					if (cursor != null && cursor.moveToFirst()) {
						do {
							temp = new JSONObject();
							// Columns are read by name; a missing column makes getColumnIndex
							// return -1, the read throws, and only rows read before it are sent.
							temp.put(themeIdKey,cursor.getInt(cursor.getColumnIndex(themeIdKey)));
							temp.put(themePackageNameKey,cursor.getString(cursor.getColumnIndex(themePackageNameKey)));
							temp.put(themeVersionKey,cursor.getString(cursor.getColumnIndex(themeVersionKey)));
							temp.put(themeStateKey,cursor.getString(cursor.getColumnIndex(themeStateKey)));
							temp.put(themeReserve1Key,cursor.getString(cursor.getColumnIndex(themeReserve1Key)));
							temp.put(themeReserve2Key,cursor.getString(cursor.getColumnIndex(themeReserve2Key)));
							themeStates.put(temp);

						} while (cursor.moveToNext());
					}
				} catch (Exception exception) {

				} finally {
					if (cursor != null)
						cursor.close();
				}

				JSONObject ret = new JSONObject();
                try
                {
                    // themeStates is assigned before the query, so a missing provider or an empty
                    // cursor yields a success callback with an empty array.
                    if (themeStates != null)
                    {
                        ret.put("themeState", themeStates);
                        host.sendSuccJsCallback(callback, ret);
                    }
                    else
                    {
                        ret.put("themeState", "NotFound");
                        host.sendFailJsCallback(callback, ret);
                    }
                }
                catch(Exception exception)
                {
                    return;
                }
			}
		});
		return null;
	}
    
    /** 
     * 监听下载结果和应用安装广播
     *
     */
    public class ThemeTaskObserver implements TaskObserver, AppBroadcastObserver {

		/**
		 * Only completion and package-added events matter here; the other callbacks are empty.
		 */
		@Override
		public void onTaskCreated(Task arg0) {
		}

		@Override
		public void onTaskStarted(Task arg0) {
		}

		@Override
		public void onTaskProgress(Task arg0) {
		}

		@Override
		public void onTaskFailed(Task arg0) {
		}

		@Override
		public void onTaskCompleted(Task task) {
			// Every task reported by the download service is cast to DownloadTask.
			DownloadTask downloadTask = (DownloadTask)task;
			Intent mSndintent = new Intent();
			
			final String appDownloadUrl = downloadTask.getTaskUrl();
			LogUtils.d("jsQQMarket", "JsAPI onDownloadCompleted:" + appDownloadUrl);
			
			// themeTasks is keyed by theme download URL, so a completed app download finds an
			// entry only if its URL equals one of those.
			ThemeTaskParams themeTask = themeTasks.get(appDownloadUrl);
			if (themeTask != null) {
				
				themeTask.status |= ThemeTaskParams.STATUS_THEME_OK;
				// Records where the engine actually saved the file; this becomes the "path" extra.
				themeTask.themeDownloadDir = downloadTask.getFileFolderPath();
				themeTask.themeDownloadFileName = downloadTask.getFileName();
				LogUtils.d("jsQQMarket", "JsAPI onDownloadCompleted:" + appDownloadUrl + " ,themeTask.status=" + themeTask.status);
				if ((themeTask.status & ThemeTaskParams.STATUS_APP_OK) != 0 && (themeTask.status & ThemeTaskParams.STATUS_THEME_OK) != 0) {
					// Even with both bits set, the broadcast is sent only if the app is installed
					// right now.
					if (PackageUtils2.getInstalledPackageInfo(themeTask.appPackageName, ContextHolder.getAppContext()) != null) {
						mSndintent.setAction(themeTask.appActionName);
						mSndintent.addCategory("android.intent.category.DEFAULT");
						mSndintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// The extra key is theme_packageName here, while applyDeskTheme uses
						// packageName.
						mSndintent.putExtra("theme_packageName", themeTask.themePackageName);
						mSndintent.putExtra("path", themeTask.themeDownloadDir +"/" + themeTask.themeDownloadFileName);
						if (themeTask.intentValue != null) {
							Iterator<?> it = themeTask.intentValue.keys();
							while (it.hasNext()) {
								String key = (String)it.next();
								try {
									mSndintent.putExtra(key, themeTask.intentValue.getString(key));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						
						try{
	    					ContextHolder.getAppContext().sendBroadcast(mSndintent);
	    				}
	    				catch(Exception e)
	    				{
	    					e.printStackTrace();
	    				}
					}
				}
			}
		}

		@Override
		public void onTaskExtEvent(Task task) {
		}

		@Override
		public void onBroadcastReceiver(final Intent i) {
			// Only package-added broadcasts are handled; the scan of themeTasks runs on a
			// background executor.
			if (Intent.ACTION_PACKAGE_ADDED.equals(i.getAction())) {
				BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
					@Override
					@JavascriptInterface
					public void doRun() {
						// The download service extracts the installed package name from the
						// broadcast intent.
						String installPkgName = QBContext.getInstance().getService(IBussinessDownloadService.class).getPkgName(i);
						LogUtils.d("jsQQMarket", "JsAPI onBroadcastReceiver:" + installPkgName);
						for (Map.Entry<String, ThemeTaskParams> item : themeTasks.entrySet()) {
							ThemeTaskParams themeTask = item.getValue();
							// Every entry whose app package matches, ignoring case, gets
							// STATUS_APP_OK, so several waiting themes for one app can each
							// broadcast.
							if (themeTask.appPackageName.equalsIgnoreCase(installPkgName)) {
								themeTask.status |= ThemeTaskParams.STATUS_APP_OK;
								LogUtils.d("jsQQMarket", "JsAPI onBroadcastReceiver:" + installPkgName + " ,themeTask.status=" + themeTask.status);
								// The broadcast fires only if the theme file already completed;
								// otherwise onTaskCompleted sends it later.
								if ((themeTask.status & ThemeTaskParams.STATUS_APP_OK) != 0 && (themeTask.status & ThemeTaskParams.STATUS_THEME_OK) != 0) {
									Intent mSndintent = new Intent();
									mSndintent.setAction(themeTask.appActionName);
									mSndintent.addCategory("android.intent.category.DEFAULT");
									mSndintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									mSndintent.putExtra("theme_packageName", themeTask.themePackageName);
									mSndintent.putExtra("path", themeTask.themeDownloadDir +"/" + themeTask.themeDownloadFileName);
									if (themeTask.intentValue != null) {
										Iterator<?> it = themeTask.intentValue.keys();
										while (it.hasNext()) {
											String key = (String)it.next();
											try {
												mSndintent.putExtra(key, themeTask.intentValue.getString(key));
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									}

									try{
										ContextHolder.getAppContext().sendBroadcast(mSndintent);
									}
									catch(Exception e)
									{
										e.printStackTrace();
									}
								}
							}
						}
					}
					});
				}
		}
    }

}
