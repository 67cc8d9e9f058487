/*
 * Exposes device features to web pages through a JavaScript bridge: exec takes a method name from
 * the page, checks the page's domain against that method's key in domainMap, and dispatches to a
 * handler. Several handlers both return a string at once and send a result through host's success
 * or fail callback under the page's callback id. Audio state lives in a lazily created recorder
 * and a recording flag, and uploadFile sends the current recording only while that flag is set.
 * Step counts are read from the local pedometer table by day-start timestamp, and recordings go
 * out as a multipart POST built by the nested FileUploadTask, whose outcome reaches the page
 * through onUploadCompleted.
 */
package com.tencent.mtt.browser.jsextension.jsapi;

import android.Manifest;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.widget.Toast;

import com.tencent.common.http.IPostDataBuf;
import com.tencent.common.http.MttRequestBase;
import com.tencent.common.http.MttResponse;
import com.tencent.common.task.TaskCallback;
import com.tencent.common.task.TaskScheduler;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.permission.PermissionRequester;
import com.tencent.mtt.AppInfoHolder;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.geolocation.GeolocationManager;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.task.NetworkTask;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.task.TaskObserver;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.base.utils.WifiUtils;
import com.tencent.mtt.base.utils.permission2.PermissionManager;
import com.tencent.mtt.base.utils.permission2.PermissionUtils;
import com.tencent.mtt.browser.db.DbMaster;
import com.tencent.mtt.browser.db.pedometer.PedometerDayBeanDao;
import com.tencent.mtt.browser.inputmethod.facade.IClipboardManager;
import com.tencent.mtt.browser.jsextension.JsHelper;
import com.tencent.mtt.browser.jsextension.bridge.JsVoiceRecorder;
import com.tencent.mtt.external.circle.facade.DayPedometerBean;
import com.tencent.mtt.external.circle.facade.ICircleService;
import com.tencent.mtt.external.reader.facade.IReaderSdkService;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.PublicSettingManager2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.tencent.xiafan.R;

public class DeviceJsApi extends JsApiBase
{

	/**
	 * Value the page passes as uploadType to send uploadFile down the feedback-file route instead
	 * of uploading the current recording.
	 */
	private static int feedbackUploadType = 1;
	
	/**
	 * Codes placed under errorcode in the getstep and getstephistory results; they reach the page
	 * through the success callback even when they report a failure.
	 */
	public static int GETSTEP_SUCCESS = 0;
	public static int ERR_GETSTEP_NO_STEPDATA = -1;
	public static int ERR_GETSTEP_EXCEPTION = -2;
	/**
	 * Sent by exec when the page's domain fails the check for either step method.
	 */
	public static int ERR_GETSTEP_NOPRIVAGE = -3;
	/**
	 * Prefix for the domain-check keys built in the constructor.
	 */
	String jsNamespace = "qb.device";
	/**
	 * Bridge used for domain checks, page callbacks and loading script into the page.
	 */
	JsHelper host;

	/**
	 * Maps each method name to the key that exec passes to the host's domain check; methods
	 * without an entry, such as version and platform, skip that check entirely.
	 */
	public DeviceJsApi( JsHelper host ) {
		this.host = host;
		domainMap = new HashMap<String, String>();
		domainMap.put( "geolocation", jsNamespace + ".getGeolocation" );
		domainMap.put( "startRecordAudio", jsNamespace + ".startRecordAudio" );
		domainMap.put( "stopRecordAudio", jsNamespace + ".stopRecordAudio" );
		domainMap.put( "playAudio", jsNamespace + ".playAudio" );
		domainMap.put( "uploadFile", jsNamespace + ".uploadFile" );
		domainMap.put( "getstep", jsNamespace + ".getstep" );
		domainMap.put( "getstephistory", jsNamespace + ".getstephistory" );
		
		domainMap.put( "copy", "x5mtt.settings().customCopy()");
		domainMap.put( "requestPermission", "browser.device.requestPermission");
		domainMap.put( "checkPermission", "browser.device.checkPermission");
		domainMap.put( "getAndroidID", jsNamespace + ".getAndroidID");
		domainMap.put( "getQIMEI", jsNamespace + ".getQIMEI");
		domainMap.put( "getMacAddress", jsNamespace + ".getMacAddress");
		domainMap.put( "model", "device.model");
		domainMap.put( "getWifiInfo", jsNamespace + ".getWifiInfo");		
	}
	
	/**
	 * Returns the immediate answer for the page. A method with a key in domainMap must pass
	 * host.checkCanJsApiVisit_QQDomain; on failure it returns "false", and the two step methods
	 * also send errorcode -3 through the success callback so the page's callback still fires.
	 * Methods from copy onward answer only through callbacks and fall through to return null, as
	 * does any unknown method name.
	 */
	@Override
	public String exec( String method, String param2Show, JSONObject param2Log ) {
		String url = domainMap.get( method );
		
		if (!TextUtils.isEmpty( url ) && !host.checkCanJsApiVisit_QQDomain(url)) {
			JsHelper.statJsApiCheckDomainFail("DeviceJsApi", method);
			if ("getstep".equals(method) || "getstephistory".equals(method)) {
				try {
					JSONObject result = new JSONObject();
					result.put("errorcode", ERR_GETSTEP_NOPRIVAGE);
					result.put("msg", "ERR_GETSTEP_NOPRIVAGE");
					host.sendSuccJsCallback(param2Show, result);
					return result.toString();
				}
				catch (JSONException e) {
				}
			}
			return "false";
		} else {
			JsHelper.statJsApiCall("DeviceJsApi", method);
		}
		
		if( "version".equals( method ) ) {
			return version();
		}
		else if( "model".equals( method ) ) {
			return model();
		}
		else if( "platform".equals( method ) ) {
			return "Android";
		}
		else if( "geolocation".equals( method ) ) {
			return getGeolocation( param2Show );
		}
		else if( "startRecordAudio".equals( method ) ) {
			return startRecordAudio( param2Show );
		}
		else if( "stopRecordAudio".equals( method ) ) {
			return stopRecordAudio( param2Show );
		}
		else if( "playAudio".equals( method ) ) {
			return playAudio( param2Show );
		}
		else if( "uploadFile".equals( method ) ) {
			return uploadFile( param2Show, param2Log );
		}	
		// 获取当天步数信息
		else if( "getstep".equals( method ) ) {
			return getstep( param2Show );
		}
		// 获取历史步数信息
		else if( "getstephistory".equals( method ) ) {
			return getstephistory( param2Show,param2Log );
		}
		else if( "copy".equals( method ) ) {
			// The log parameter carries the copy payload; copyText reparses its text form to read
			// the text key.
			copyText(param2Log.toString());
		}
		else if( "checkPermission".equals( method ) ) {
			checkPermission(param2Show, param2Log);
		}
		else if( "requestPermission".equals( method ) ) {
			requestPermission(param2Show, param2Log);
		}
		else if( "getAndroidID".equals( method ) ) {
			getAndroidID(param2Log, param2Show);
		}
		else if( "getQIMEI".equals( method ) ) {
			getQIMEI(param2Log, param2Show);
		}
		else if( "getMacAddress".equals( method ) ) {
			getMarcAddress(param2Log, param2Show);
		}
		else if( "getWifiInfo".equals( method ) ) {
			getWifiInfo(param2Log, param2Show);
		}		
				
		return null;
	}
	
	private void checkPermission(String callbackId, JSONObject params) {
		JsHelper.statJsApiCall("DeviceJsApi");
		try {
			// Only LOCATION is actually checked, against fine location; any other or missing name
			// leaves granted true, so the page gets enable true.
			String permission = params.optString("permission", "");
			boolean granted = true;
			if(TextUtils.equals(permission, "LOCATION"))granted = PermissionUtils.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION);

			JSONObject jsonobj = new JSONObject();
			jsonobj.put("enable", granted);
			host.sendSuccJsCallback(callbackId, jsonobj);
		} catch (Exception e) {
			com.tencent.common.utils.LogUtils.e("DeviceJsApi", e);
		}
	}
	
	private void requestPermission(final String callbackId, JSONObject params) {
		JsHelper.statJsApiCall("DeviceJsApi");
		try {
			String permission = params.optString("permission", "");
			// Tip shown when the page gives no message.
			final String message = params.optString("message", "开启定位以获得更好的位置服务，立刻开启?");
			
			// Permission names other than LOCATION send no callback at all.
			if(TextUtils.equals(permission, "LOCATION")) {
				StatManager.getInstance().statUserAction("CAHP04_2");
				// The permission tip is shown from the main thread, so the request is posted there
				// and this method returns before the user answers.
				BrowserExecutorSupplier.forMainThreadTasks().execute( new Runnable() {
					public void run() {
						// Each of the three outcomes sends one success callback with enable; after
						// a grant or a trip to system settings, enable is read back from the real
						// permission state rather than taken from the listener's argument.
						PermissionUtils.requestPermissionWithTip(PermissionUtils.buildRequest(2), new PermissionManager.SettingsLaunchListener() {
							@Override
							public void onPermissionRequestGranted(boolean allGranted) {
								try {					
									JSONObject jsonobj = new JSONObject();
									jsonobj.put("enable", PermissionUtils.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION));
									host.sendSuccJsCallback(callbackId, jsonobj);
									StatManager.getInstance().statUserAction("CAHP05_2");
								} catch (JSONException e) {
									com.tencent.common.utils.LogUtils.e("DeviceJsApi", e);
								}		
							}
							
							@Override
							public void onPermissionRevokeCanceled() {
								try {
									JSONObject jsonobj = new JSONObject();
									// Cancelling reports false without rechecking the permission.
									jsonobj.put("enable", false);
									host.sendSuccJsCallback(callbackId, jsonobj);
									StatManager.getInstance().statUserAction("CAHP06_2");
								} catch (JSONException e) {
									com.tencent.common.utils.LogUtils.e("DeviceJsApi", e);
								}									
								
							}
							
							@Override
							public void onLaunchPermissionSetting() {
								try {					
									JSONObject jsonobj = new JSONObject();
									jsonobj.put("enable", PermissionUtils.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION));
									host.sendSuccJsCallback(callbackId, jsonobj);
									StatManager.getInstance().statUserAction("CAHP09_2");
								} catch (JSONException e) {
									com.tencent.common.utils.LogUtils.e("DeviceJsApi", e);
								}								
							}						
						}, true, message);
					}
				});
			}
				
			
			
		} catch (Exception e) {
			com.tencent.common.utils.LogUtils.e("DeviceJsApi", e);
		}
	}
	
	private void copyText(String param) {
		JsHelper.statJsApiCall("DeviceJsApi");

		// Stays null if the payload is not JSON or lacks text, which skips the copy below.
		String copyText = null;
		
		try {
			JSONObject obj = new JSONObject(param);
			copyText = obj.getString("text");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Empty text is not copied and shows no toast.
		if(!TextUtils.isEmpty(copyText))
		{
			IClipboardManager mgr = QBContext.getInstance().getService(IClipboardManager.class);
			mgr.setText(copyText);
			MttToaster.show(ResourceUtils.getString(R.string.copy_success), Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Stops recording and playback and clears the recording flag, so after destroy uploadFile
	 * fails until a new recording is started.
	 */
	@Override
	public void destroy() {
		if (audioRecorder != null) {
			audioRecorder.stopRecord();
			audioRecorder.stopPlay();
		}
		recording = false;
	}

	/**
	 * Unlike destroy, keeps the recording flag set, so uploadFile still treats the last recording
	 * as available.
	 */
	@Override
	public void deActive() {
		if (audioRecorder != null) {
			audioRecorder.stopRecord();
			audioRecorder.stopPlay();
		}
	}

	/**
	 * Same stop as deActive; the recording flag is left as it is.
	 */
	@Override
	public void stop() {
		if (audioRecorder != null) {
			audioRecorder.stopRecord();
			audioRecorder.stopPlay();
		}
	}

	/**
	 * Serves the version method, which has no domainMap entry and so skips the domain check.
	 */
	@JavascriptInterface
	public String version() {
		JsHelper.statJsApiCall("DeviceJsApi");
		return Build.VERSION.RELEASE;
	}

	@JavascriptInterface
	public String model() {
		JsHelper.statJsApiCall("DeviceJsApi");
		return Build.MODEL;
	}

	/**
	 * Returns "true" at once; the position arrives later through one of the two callbacks. On
	 * success latitude and longitude are sent as decimal strings with ret as the string "true"; on
	 * failure the page gets ret "false" through the fail callback. If building the JSON throws,
	 * that callback is skipped and the page hears nothing.
	 */
	private String getGeolocation(final String callbackId) {
		JsHelper.statJsApiCall("DeviceJsApi");
		
		GeolocationManager.getInstance().requestLocation( new ValueCallback<Location>() {
			public void onReceiveValue( Location value ) {
				LogUtils.d("GeolocationClient", "value:" + value.toString());
				JSONObject json = new JSONObject();
				try {
					json.put( "latitude", Double.toString( value.getLatitude() ) );
					json.put( "longitude", Double.toString( value.getLongitude() ) );
					json.put( "ret", "true" );
				}
				catch( Exception e ) {
					return;
				}
				host.sendSuccJsCallback( callbackId, json );
			}
		}, new ValueCallback<Bundle>() {
			public void onReceiveValue( Bundle value ) {
				JSONObject json = new JSONObject();
				try {
					json.put( "ret", "false" );
				}
				catch( Exception e ) {
					return;
				}
				host.sendFailJsCallback( callbackId, json );
			}
		});
		
		return "true";
	}
	
	
	
	/**
	 * Created by the first startRecord and reused for every later recording, playback and upload.
	 */
	private JsVoiceRecorder audioRecorder;
	/**
	 * Set by startRecord and cleared only by destroy; stopRecordAudio leaves it true, which is
	 * what lets uploadFile send the file after recording stops.
	 */
	boolean recording = false;
	
	public boolean hasRecordVoice(){
		return recording;
	}
	
	/**
	 * Null before any recording has been started.
	 */
	public String getCurrentRecordFileName(){
		return audioRecorder!=null?audioRecorder.getCurrentFileName():null;
	}
	
	/**
	 * On Android M and later without RECORD_AUDIO, recording starts only after the user grants it
	 * in the permission callback; a refusal starts nothing. Either way "true" is returned at once,
	 * so the value does not tell the page whether recording began.
	 */
	@JavascriptInterface
	public String startRecordAudio(final String callbackId) {
		JsHelper.statJsApiCall("DeviceJsApi");
	      if(ScreenUtils.getSdkVersion() >= Build.VERSION_CODES.M){
              if(!PermissionUtils.hasPermission(Manifest.permission.RECORD_AUDIO)){
              	PermissionUtils.requestPermission(PermissionUtils.buildRequest(1024), new PermissionRequester.PermissionListener(){

						@Override
						public void onPermissionRequestGranted(boolean allGranted) {
							startRecord();
						}

						@Override
						public void onPermissionRevokeCanceled() {

						}
              	}, true);
              }else{
              	startRecord();
              }
	      }else{
	      	startRecord();
	      }
	      return "true";
	}
	
	/**
	 * Creates the recorder once per instance; later calls reuse the same recorder for a new
	 * startRecord.
	 */
	void startRecord(){
		if( audioRecorder == null ) {
			audioRecorder = new JsVoiceRecorder( host );
		}
		audioRecorder.startRecord();

		recording = true;
	}
	

	/**
	 * Stops the recorder if one exists, then calls the page's global onStopRecord function through
	 * a javascript: URL, even if nothing was recording.
	 */
	@JavascriptInterface
	public String stopRecordAudio(String callbackId) {
		JsHelper.statJsApiCall("DeviceJsApi");
		LogUtils.d("SOARYANG", "[stopRecordAudio] callbackId:" + callbackId);
		Log.d("SOARYANG", "[stopRecordAudio]");
		if( audioRecorder != null )
			audioRecorder.stopRecord();
		
		if( host != null ) {
			host.loadUrl( "javascript:onStopRecord()" );
		}
		
		return "true";
	}

	/**
	 * Plays back through the recorder; does nothing if no recording has ever been started.
	 */
	@JavascriptInterface
	public String playAudio(String callbackId) {
		JsHelper.statJsApiCall("DeviceJsApi");
		LogUtils.d("SOARYANG", "[playAudio] callbackId:" + callbackId);
		Log.d("SOARYANG", "[playAudio]");
		if( audioRecorder != null ) {
			audioRecorder.playAudio();
		}
		return "true";
	}

	/**
	 * Has two routes. With uploadType equal to feedbackUploadType the named file goes to the
	 * reader service and null is returned, with the result arriving through the task callbacks.
	 * Otherwise, including when uploadType is missing (its exception is caught and ignored), the
	 * current recording is uploaded, which needs the recording flag set and the url, filename and
	 * filetype keys present.
	 */
	@JavascriptInterface
	public String uploadFile(final String callbackId, JSONObject param) {
		JsHelper.statJsApiCall("DeviceJsApi");
		LogUtils.d("DeviceJsApi", "[uploadFile] callbackId:" + callbackId );
		Log.d("DeviceJsApi", "[uploadFile]" );

		if(param != null){
			try {
				int uploadType = param.getInt("uploadType");
				if(uploadType == feedbackUploadType){
					String pathURL = param.getString("url");
					String filename = param.getString("filename");
					// Reading filetype requires the key to exist; if it is missing the exception
					// drops to the recording route below.
					param.getString("filetype");
					IReaderSdkService mReaderSdkService = QBContext.getInstance().getService(IReaderSdkService.class);
					mReaderSdkService.uploadFeedbackFile(filename,pathURL,new TaskCallback() {
						
						@Override
						public void onTaskCompleted(Task task) {
							LogUtils.d("DeviceJsApi", "feedback file upload success.");
							DeviceJsApi.this.onUploadCompleted(task, callbackId);
						}
						
						@Override
						public void onTaskFailed(Task task) {
							LogUtils.d("DeviceJsApi", "feedback file upload fail.");
							DeviceJsApi.this.onUploadFailed(task, callbackId);
						}
					});

					// The page's answer comes only from onUploadCompleted or onUploadFailed.
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		String result = "true";
		if( recording ) {
			try { // 检查录音文件是否安全
				
				if(audioRecorder != null){
					// A file the recorder rejects gets a fail callback with an errormsg and is
					// never uploaded.
					if(!audioRecorder.isFileSafety()){
						JSONObject result_obj = new JSONObject();
						try {
							result_obj.put("ret", false);
							result_obj.put("errormsg", "file not safe!");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						host.sendFailJsCallback(callbackId, result_obj);
						result = "false";
						return result;
					}
				
					// The recorder's current file name is taken as relative to the app data
					// directory.
					String strPath = FileUtils.getDataDir().getAbsolutePath() + File.separator + audioRecorder.getCurrentFileName();

					LogUtils.d("DeviceJsApi", "[uploadFile] strPath:" + strPath );
					File file = new File(strPath); //check file
					// A missing file gets a fail callback with an empty object, without ret.
					if(!file.exists()){
						JSONObject result_obj = new JSONObject();
						host.sendFailJsCallback(callbackId, result_obj);
						return "false";
					}
					
					String pathURL = param.getString("url");
					String filename = param.getString("filename");
					// Read so that a missing filetype throws JSONException, which the catch below
					// turns into ret false.
					param.getString("filetype");
		
					// The upload runs on the task scheduler; this method has already returned
					// "true" by the time the observer reports back.
					FileUploadTask uplTask = new FileUploadTask(pathURL, file, filename);
					uplTask.addObserver(new TaskCallback() {
						@Override
						public void onTaskCompleted(Task task) {
							LogUtils.d("DeviceJsApi", "[onTaskCompleted] task id:" + task.getTaskType());
							DeviceJsApi.this.onUploadCompleted(task, callbackId);
						}

						@Override
						public void onTaskFailed(Task task) {
							LogUtils.d("DeviceJsApi", "[onTaskFailed] task id:" + task.getTaskType());
							DeviceJsApi.this.onUploadFailed(task, callbackId);
						}
					});
		
					TaskScheduler.getInstance().addTask(uplTask);
				}
			} catch( JSONException e ) {
				// Reached when url, filename or filetype is missing.
				JSONObject result_obj = new JSONObject();
				try {
					result_obj.put("ret", false);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				host.sendFailJsCallback( callbackId, result_obj );

				e.printStackTrace();
				result = "false";
			}
		} else {

			// No recording since creation or since destroy, so the page gets ret false.
			JSONObject result_obj = new JSONObject();
			try {
				result_obj.put("ret", false);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			host.sendFailJsCallback( callbackId, result_obj );

			result = "false";
		}
		
		return result;
	}
	
	/**
	 * Always sends ret false to the page; the status code, when a response exists, is only logged.
	 */
	private void onUploadFailed(Task task, String callbackId) {
		if (task != null) {
			MttResponse response = task.getMttResponse();
			if (response != null) {
				LogUtils.d("DeviceJsApi", "[onTaskFailed] statusCode:" + response.getStatusCode());
			}
		}
		JSONObject result_obj = new JSONObject();
		try {
			result_obj.put("ret", false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		host.sendFailJsCallback(callbackId, result_obj);
	}

	/**
	 * The task stores its outcome as a Bundle in mTag. On success the server's body, if it parses
	 * as JSON, becomes the callback object and ret true is added to it; a body that is not JSON
	 * leaves an object holding only ret true. Without a Bundle in mTag no callback is sent.
	 */
	private void onUploadCompleted(Task task, String callbackId) {

		MttResponse response = task.getMttResponse();
		if (response != null) {
			LogUtils.d("DeviceJsApi", "[onTaskCompleted] statusCode:" + response.getStatusCode());
		}
		
		JSONObject result_obj = new JSONObject();
		try {
			if (task.mTag != null && task.mTag instanceof Bundle) {
				Bundle bundle = (Bundle) task.mTag;
				boolean success = bundle.getBoolean("success", false);

				if (success) {
					String rspInfo = bundle.getString("rspInfo");
					if (!TextUtils.isEmpty(rspInfo)) {
						try {
							result_obj = new JSONObject(rspInfo);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					result_obj.put("ret", true);

					host.sendSuccJsCallback(callbackId, result_obj);
				} else {
					result_obj.put("ret", false);

					host.sendFailJsCallback(callbackId, result_obj);
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}
	
	// 获取当天步数信息
	@JavascriptInterface
	public String getstep(String callbackId) {
		// Stores true under the step counter setting key before reading. Looks up the row whose
		// day key equals the start of today as computed by the circle service and answers from the
		// first row only. Every outcome, errors included, goes through the success callback with
		// an errorcode: 0 with the step count, -1 when no row exists, -2 with the exception
		// message.
		PublicSettingManager2.getInstance().setBoolean("key_is_stepcounter_enabled", true);
		
		JsHelper.statJsApiCall("DeviceJsApi");
		JSONObject result = new JSONObject();
		ICircleService mService = QBContext.getInstance().getService(ICircleService.class);
		mService = mService.getImpl();
		
		// Rows are keyed by day start, so equality picks only today's row.
		long beginToday = mService.getDayBeginTime(System.currentTimeMillis());
		
		SQLiteQueryBuilder mQueryBuilder = new SQLiteQueryBuilder();
		Cursor cursor = null;
		try {
			SQLiteDatabase mDb = DbMaster.getPedometerDaoSession().getDatabase();
			mQueryBuilder.setTables("dayPedometer");
			String strSelection = PedometerDayBeanDao.Properties.KeyTimeStamp.columnName + "=" + beginToday;
			cursor = mQueryBuilder.query(mDb, null, strSelection, null,
					null, null, null);
			if(cursor == null){
				//未找到当天的
				result.put("errorcode", ERR_GETSTEP_NO_STEPDATA);
				result.put("msg", "ERR_GETSTEP_NO_STEPDATA");
				host.sendSuccJsCallback(callbackId, result);
				return result.toString();
			}
			
			while(cursor.moveToNext()) {
				DayPedometerBean bean = mService.readDayPedometer(cursor);
				if(bean != null) {
					result.put("errorcode", GETSTEP_SUCCESS);
					result.put("msg", "GETSTEP_SUCCESS");
					// Steps are the base plus the difference between end and start; e.g. base
					// 1000, start 200, end 500 gives 1000 + 300 = 1300.
					result.put("step", bean.stepBase+(bean.stepEnd-bean.stepStart));
					result.put("timestamp", bean.timestamp);
					result.put("date", bean.date);
					host.sendSuccJsCallback(callbackId, result);
					//只取第一条记录
					return result.toString();
				}
				else {
					// A row that cannot be read still reports success, with 0 steps, the current
					// time and today's start as date.
					result.put("errorcode", GETSTEP_SUCCESS);
					result.put("msg", "GETSTEP_SUCCESS");
					result.put("step", 0);
					result.put("timestamp", System.currentTimeMillis());
					result.put("date", beginToday);
					host.sendSuccJsCallback(callbackId, result);
					//只取第一条记录
					return result.toString();					
				}
			}
		}
		catch (Exception e) {
			try {
				result.put("errorcode", ERR_GETSTEP_EXCEPTION);
				result.put("msg", e.getMessage());
				host.sendSuccJsCallback(callbackId, result);
				return result.toString();
			}
			catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		finally {
			// The cursor is closed on every path, including the returns inside the try.
			if(cursor!=null)cursor.close();
		}
		// Reached when the query returns no rows, so the loop never runs.
		try {
			result.put("errorcode", ERR_GETSTEP_NO_STEPDATA);
			result.put("msg", "ERR_GETSTEP_NO_STEPDATA");
			host.sendSuccJsCallback(callbackId, result);
			return result.toString();
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	// 获取历史步数信息
	@JavascriptInterface
	public String getstephistory(String callbackId, JSONObject param) {
		// Returns the days between beginDay and endDay days ago, both counted back from now. The
		// defaults 30 and 1 cover the thirty day starts from thirty days ago through yesterday;
		// today is never included because endDay must be at least 1.
		PublicSettingManager2.getInstance().setBoolean("key_is_stepcounter_enabled", true);
		
		JsHelper.statJsApiCall("DeviceJsApi");
		JSONObject result = new JSONObject();
		long now = System.currentTimeMillis(); 
		// 86,400,000 ms; as a long it keeps endDay * PER_DAY_MS from overflowing int for large day
		// counts.
		final long PER_DAY_MS = 24*60*60*1000;
		int beginDay = 30;
		int endDay = 1;
		if( param != null ) {
			try {
				beginDay = param.getInt("beginDay");
				endDay = param.getInt("endDay");
				
				// Both must be positive and beginDay must be further back than endDay; e.g. 7 and
				// 7, or 3 and 5, fall back to 30 and 1. If endDay is missing, the exception skips
				// this check, so a beginDay already read is kept with endDay 1.
				if( beginDay<=0 || endDay<=0 || beginDay<=endDay ) {
					beginDay = 30;
					endDay = 1;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		SQLiteQueryBuilder mQueryBuilder = new SQLiteQueryBuilder();
		Cursor cursor = null;
		try {
			SQLiteDatabase mDb = DbMaster.getPedometerDaoSession().getDatabase();
			mQueryBuilder.setTables("dayPedometer");
			ICircleService mService = QBContext.getInstance().getService(ICircleService.class);
			mService = mService.getImpl();
			// bTimeStamp is the newer bound and eTimeStamp the older; e.g. beginDay 7 and endDay 1
			// select from the start of the day seven days ago through the start of yesterday,
			// inclusive.
			long bTimeStamp = mService.getDayBeginTime(now-endDay*PER_DAY_MS);
			long eTimeStamp = mService.getDayBeginTime(now-beginDay*PER_DAY_MS);
			
			// 注意当天的时间戳的时间，为当天的0点，所以需要带上等号，如start=4,end=0
			// where (timestamp <=start) and (timestamp >=end)
			String strSelection = PedometerDayBeanDao.Properties.KeyTimeStamp.columnName + "<=" + bTimeStamp+ " AND "+ PedometerDayBeanDao.Properties.KeyTimeStamp.columnName + ">=" + eTimeStamp;
			LogUtils.d("QBPedometer", "WHERE="+strSelection);
			
			cursor = mQueryBuilder.query(mDb, null, strSelection, null,
					null, null, null);
			if(cursor == null){
				//未找到数据
				result.put("errorcode", ERR_GETSTEP_NO_STEPDATA);
				result.put("msg", "ERR_GETSTEP_NO_STEPDATA");
				host.sendSuccJsCallback(callbackId, result);
				return result.toString();
			}
			// An empty range still succeeds, with an empty steps array.
			result.put("errorcode", GETSTEP_SUCCESS);
			result.put("msg", "GETSTEP_SUCCESS");
			JSONArray arySteps = new JSONArray();
			while(cursor.moveToNext()) {
				DayPedometerBean bean = mService.readDayPedometer(cursor);
				// Rows that cannot be read are skipped here rather than reported as zero as in
				// getstep.
				if(bean != null) {
					JSONObject objStep = new JSONObject();					
					objStep.put("step", bean.stepBase+(bean.stepEnd-bean.stepStart));
					objStep.put("timestamp", bean.timestamp);
					objStep.put("date", bean.date);
					arySteps.put(objStep);
				}
			}
			result.put("steps", arySteps);
			host.sendSuccJsCallback(callbackId, result);
			return result.toString();
		}
		catch (Exception e) {
			try {
				result.put("errorcode", ERR_GETSTEP_EXCEPTION);
				result.put("msg", e.getMessage());
				host.sendSuccJsCallback(callbackId, result);
				return result.toString();
			}
			catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		finally {
			if(cursor!=null)cursor.close();
		}
		try {		
			result.put("errorcode", ERR_GETSTEP_NO_STEPDATA);
			result.put("msg", "ERR_GETSTEP_NO_STEPDATA");
			host.sendSuccJsCallback(callbackId, result);
			return result.toString();
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Sends the Android ID to the page and returns the same JSON; returns an empty string only if
	 * building the JSON fails, and then no callback is sent.
	 */
	public String getAndroidID(JSONObject param, final String callbackId) {
		JsHelper.statJsApiCall("DeviceJsApi");
		String androidID = ScreenUtils.getAndroidId(ContextHolder.getAppContext());	
		JSONObject result = new JSONObject();
		try {			
			result.put("androidID", androidID);
			host.sendSuccJsCallback(callbackId, result);
			return result.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
		return "";
	}
	
	/**
	 * Same pattern for the value stored under APP_INFO_QIMEI, sent under the key QIMEI.
	 */
	public String getQIMEI(JSONObject param, final String callbackId){
		JsHelper.statJsApiCall("DeviceJsApi");
		String qimei = AppInfoHolder.getAppInfoByID(AppInfoHolder.AppInfoID.APP_INFO_QIMEI);	
		JSONObject result = new JSONObject();
		try {			
			result.put("QIMEI", qimei);
			host.sendSuccJsCallback(callbackId, result);
			return result.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Same pattern for the device MAC address under the key mac; catching Throwable covers any
	 * failure while building or sending the result.
	 */
	public String getMarcAddress(JSONObject param, final String callbackId){
		JsHelper.statJsApiCall("DeviceJsApi");
		String mac = ScreenUtils.getMacAddress();
		JSONObject result = new JSONObject();
		try {			
			result.put("mac", mac);
			host.sendSuccJsCallback(callbackId, result);
			return result.toString();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Reports the connected network's BSSID under mac and its SSID with quote characters removed,
	 * e.g. "Home" in quotes becomes Home.
	 */
	public String getWifiInfo(JSONObject param, final String callbackId){
		JsHelper.statJsApiCall("DeviceJsApi");
		// A null SSID makes the replace below throw; the catch then returns an empty string and
		// the page gets no callback.
		String  ssid = WifiUtils.getSsid(ContextHolder.getAppContext());
		String  bssid = WifiUtils.getBssid(ContextHolder.getAppContext());
		JSONObject result = new JSONObject();
		try {			
			result.put("mac", bssid);
			//兼容性优化。android的ssid带有引号
			result.put("ssid", ssid.replace("\"", ""));
			host.sendSuccJsCallback(callbackId, result);
			return result.toString();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Scheduler task that POSTs one file as a single multipart form part. Every outcome is stored
	 * as a Bundle in mTag (success, plus rspCode and rspInfo when a response arrives) and reported
	 * through onTaskCompleted of its one observer, so the observer must read success from the
	 * Bundle rather than rely on which callback fired.
	 */
	public static class FileUploadTask extends Task {
		String url;
		String fileName;
		File file;
		private TaskObserver observer;
		String logTag = "FileUploader";

		public FileUploadTask(String url, File file, String fileName) {
			this.url = url;
			this.file = file;
			this.fileName = fileName;
		}

		/**
		 * Keeps only the latest observer; a second call replaces the first.
		 */
		@Override
		public void addObserver(TaskObserver observer) {
			this.observer = observer;
		}

		@Override
		public void doRun() {
			uploadFile();
		}

		@Override
		public void cancel() {
		}

		/**
		 * Builds the request and hands it to NetworkTask.start; the outcome arrives later through
		 * the request callback, which fills mTag and notifies the observer.
		 */
		public void uploadFile() {

			final Bundle bundle = new Bundle();
			try {
				NetworkTask networkReq = new NetworkTask(this.url, (byte) 1,
						new NetworkTask.NetworkTaskCallback() {
							@Override
							public void onTaskSuccess(MttRequestBase request, MttResponse response) {
								int statusCode = response.getStatusCode();
								// Any status other than 200 counts as failure, with the code kept
								// as rspCode.
								if (statusCode != 200) {
									bundle.putString("rspCode", String.valueOf(statusCode));
									bundle.putBoolean("success", false);
									mTag = bundle;
									if (observer != null) {
										observer.onTaskCompleted(FileUploadTask.this);
									}
								} else {
									// The body is read line by line and joined without line
									// breaks, so a multi-line JSON reply is passed on as one
									// string.
									InputStream is = response.getInputStream();
									BufferedReader reader = new BufferedReader(new InputStreamReader(is));
									String line, ret = "";
									try {
										while ((line = reader.readLine()) != null) {
											ret += line;
										}
									} catch (IOException e) {
										// A read error keeps the lines read so far, and the upload
										// still counts as success.
										e.printStackTrace();
									}

									LogUtils.d(logTag, ret);

									bundle.putString("rspInfo", ret);
									bundle.putString("rspCode", String.valueOf(statusCode));
									bundle.putBoolean("success", true);

									mTag = bundle;
									if (observer != null) {
										observer.onTaskCompleted(FileUploadTask.this);
									}
								}
							}

							// A network error reports through onTaskCompleted with success=false,
							// so the page receives a fail callback.
							@Override
							public void onTaskFailed(MttRequestBase request, int errorcode) {
								bundle.putBoolean("success", false);
								mTag = bundle;
								if (observer != null) {
									observer.onTaskCompleted(FileUploadTask.this);
								}
							}
						});

				// Connect and read timeouts passed to the request.
				int TimeOut = 3000;
				int SocketTimeOut = 4000;

				networkReq.setConnectTimeout(TimeOut);
				networkReq.setReadTimeout(SocketTimeOut);

				networkReq.setRequestProperty("connection", "Keep-Alive");
				networkReq.setRequestProperty("Charset", "utf-8");

				StringBuffer header = new StringBuffer("");
				final String enter = "\r\n";
				final String k_AttachContent = "Content-Disposition: form-data;";

				// 开始头
				// 下面设置第一个表单域
				final String boundary = "Record";
				// The body is one part: boundary line, disposition with the page's file name,
				// length and type, then a blank line before the file bytes. Content-Type is always
				// audio/mp3 whatever filetype the page sent.
				header.append("--" + boundary + enter);
				header.append(k_AttachContent + " name=\"file\"; filename=\"" + this.fileName + "\"" + enter);
				header.append("Content-Length: " + file.length() + enter);
				header.append("Content-Type: audio/mp3" + enter);
				header.append(enter);

				// 结束的描述
				final String strEndLine = "--" + boundary + "--" + enter;
				final byte[] closeString = strEndLine.getBytes();

				// The body is streamed by sendTo rather than held in memory, so only getLen,
				// getBoundary and the two sendTo methods carry data.
				networkReq.setPostData(new IPostDataBuf() {
					@Override
					public void addFieldData(String arg0, String arg1, String arg2) {
					}

					@Override
					public void cancel() {
					}

					// 获取boundary
					@Override
					public String getBoundary() {
						return boundary;
					}

					// 获取长度信息
					@Override
					public int getLen() {
						// The declared body length is header + file + closing line + one CRLF. The
						// CRLF counts the line break written after the file bytes. For a 1000-byte
						// file and a 100-byte header it is 100 + 1000 + 10 + 2 = 1112. It must
						// match what sendTo writes, so the header is counted in encoded bytes.
						return (int) (header.toString().getBytes().length + file.length() + closeString.length + enter.getBytes().length);
					}

					@Override
					public void setPostData(byte[] arg0) {
					}

					// 获取所有的缓存数据，上传文件时不能这么做，
					@Override
					public byte[] toByteArray() {
						// 不做实现
						return new byte[0];
					}

					// Writes the same bytes as the other sendTo: header, the file in 8192-byte
					// chunks, CRLF, closing boundary, matching the total from getLen. The gzip
					// flag does not change the output.
					@Override
					public void sendTo(OutputStream netout, boolean bgzip) throws IOException, InterruptedException {
						netout.write(header.toString().getBytes());

						FileInputStream fileOut;
						fileOut = new FileInputStream(file);

						// 开始读取本地文件
						byte[] buffer = new byte[8192];
						for (;;) {
							// read returns -1 at end of file; a short read writes only the nread
							// bytes actually filled.
							int nread = fileOut.read(buffer);
							if (nread == -1) {
								break;
							}
							netout.write(buffer, 0, nread);
						}
						netout.write(enter.getBytes());
						fileOut.close();

						byte[] endByte = strEndLine.getBytes();
						netout.write(endByte);
					}

					@Override
					public void sendTo(OutputStream netout) throws IOException, InterruptedException {
						netout.write(header.toString().getBytes());

						FileInputStream fileOut;
						fileOut = new FileInputStream(file);

						// 开始读取本地文件
						byte[] buffer = new byte[8192];
						for (;;) {
							int nread = fileOut.read(buffer);
							if (nread == -1) {
								break;
							}
							netout.write(buffer, 0, nread);
						}

						netout.write(enter.getBytes());
						fileOut.close();

						netout.write(closeString);
					}

					// 是否上传文件
					@Override
					public boolean isUploadFile() {
						return true;
					}

					// 是否有效
					@Override
					public boolean hasValidData() {
						return true;
					}
				});

				// Once started, the callbacks above set mTag and notify the observer.
				networkReq.start();
			} catch (Exception e) {
				// Failures while building the request are reported like a network failure: success
				// false through onTaskCompleted.
				e.printStackTrace();
				LogUtils.d(logTag, e.getMessage());
				bundle.putBoolean("success", false);
				mTag = bundle;
				if (observer != null) {
					observer.onTaskCompleted(FileUploadTask.this);
				}
			}
		}

	}
}
