/*
 * Android service that routes client start and bind requests by intent action to other browser
 * services. Start intents either trigger an active push through SdkActivePush, with the type
 * chosen by the action, or hand TBS tips to the push service manager on a background thread. Bind
 * returns a binder picked by the action: a cached download binder, a cached WUP binder, the reader
 * client binder, or the plugin service singleton. Unbind and onDestroy clear the two cached
 * binders, so the next bind fetches them again.
 */
package com.tencent.mtt.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.tencent.common.plugin.QBPluginServiceImpl;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.ThreadUtils;
import com.tencent.common.wup.ipc.WupServiceBinder;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.utils.ActivityUtils;
import com.tencent.mtt.base.wup.facade.IWUPBusiness;
import com.tencent.mtt.browser.download.facade.IBussinessDownloadService;
import com.tencent.mtt.browser.plugin.facade.IPluginService;
import com.tencent.mtt.browser.push.facade.IServiceManager;
import com.tencent.mtt.browser.tbs.TbsEnvLoader;
import com.tencent.mtt.external.reader.facade.IReaderSdkService;
import com.tencent.mtt.qbcontext.core.QBContext;

public class BrowserSdkService extends Service {

	/**
	 * Cached WUP binder. It is filled on the first ACTION_WUP bind and reused until an ACTION_WUP
	 * unbind or onDestroy sets it back to null.
	 */
	private WupServiceBinder wupBinder = null;

	/**
	 * Cached download binder with the same lifecycle as wupBinder, keyed on ACTION_DOWNLOAD.
	 */
	private IBinder downloadBinder = null;

	/**
	 * Called each time a client starts the service.
	 */
	public int onStartCommand(final Intent intent, final int flags,
			final int startId) {

		ActivityUtils.checkIntent(intent);

		// Both start entry points share the dispatch in onStart.
		onStart(intent, startId);

		// START_NOT_STICKY stops the system from recreating the service after it is killed unless
		// start intents are still pending.
		return START_NOT_STICKY;
	}

	public void onStart(final Intent intent, int startId) {
		// A null intent is ignored, so no action runs.
		if (intent != null) {

			LogUtils.d("BrowserSdkService", "onStart. intent:" + intent.getAction());

			if ("com.tencent.mtt.ACTION_ACTIVE_PUSH".equals(intent.getAction())) {
				try {
					// Exceptions are printed and swallowed, so a failed push does not crash the
					// service.
					SdkActivePush.doActivePush(this,
							SdkActivePush.TYPE_ACTIVATED_BY_SDK);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if ("com.tencent.mtt.ACTION_DAEMON_ACTIVE_PUSH".equals(intent.getAction())) {
				try {
					SdkActivePush.doActivePush(this,
							SdkActivePush.TYPE_ACTIVATED_BY_DAEMON);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if ("com.tencent.mtt.ACTION_TBS_TIPS".equals(intent.getAction())) {
				LogUtils.d("BrowserSdkService", "BrowserSdkService: ACTION_TBS_TIPS");
				try {
                    // The TBS tips call runs on a new thread so the service's main thread is not
                    // blocked; the intent is captured as a final parameter.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            QBContext.getInstance().getService(IServiceManager.class).handleTbsTips(intent);
                        }
                    }).start();
				} catch (Exception e) {
				}

			} else if ("com.tencent.mtt.ACTION_TBS_CALL".equals(intent.getAction())) {

				LogUtils.d("BrowserSdkService", "BrowserSdkService: ACTION_CALL");

				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					bundle.getString("action");
				}
			}
		}
	}

	/**
	 * Returns the binder matching the intent's action, or null if the action
	 * is not supported.
	 */
	public IBinder onBind(Intent intent) {

		ActivityUtils.checkIntent(intent);

		LogUtils.d("BrowserSdkService", "onBind:" + intent.getAction() + ",intent=" + intent.hashCode());

		// Each action is checked in turn, and the first match returns its binder.
		if ("com.tencent.mtt.ACTION_DOWNLOAD".equals(intent.getAction())) {
			if (downloadBinder == null) {

				downloadBinder = QBContext.getInstance().getService(IBussinessDownloadService.class).getDownloadServieImpl();
			}
			return downloadBinder;
		}

		if ("com.tencent.mtt.ACTION_WUP".equals(intent.getAction())) {
			if (wupBinder == null) {

				wupBinder = QBContext.getInstance().getService(IWUPBusiness.class).getWupBinder();
			}
			return wupBinder;
		}

		// The reader binder is not cached and is fetched on every bind; the result is null when no
		// reader service is available.
		if ("com.tencent.mtt.reader.ACTION_SDK_CLIENT".equals(intent.getAction())) {
			IReaderSdkService service = QBContext.getInstance().getService(IReaderSdkService.class);
			
			if (service != null) {
				return service.getSdkClientBinder();
			} else {
				return null;
			}
		}

		if ("com.tencent.mtt.ACTION_PLUGIN_SERV".equals(intent.getAction())) {
			// The TBS plugin loader is installed and the plugin service initialised only in the
			// browser process; other processes get the singleton unchanged.
			if (ThreadUtils.isQQBrowserProcess(ContextHolder.getAppContext())) {
				QBPluginServiceImpl.setTbsPluginLoader(new QBPluginServiceImpl.IPluginLoader() {					
					@Override
					public boolean tbsPluginLoader() {
						// The loader reports success only when loadTbs(1) returns 0.
						return TbsEnvLoader.getInstance(ContextHolder.getAppContext()).loadTbs(1) == 0;
					}
				});
				
                QBContext.getInstance().getService(IPluginService.class).initPluginService();
            }
            return QBPluginServiceImpl.getInstance();
		}
		
		// Any unrecognised action returns null, so that bind gets no binder.
		return null;
	}

	public boolean onUnbind(Intent intent) {

		ActivityUtils.checkIntent(intent);

		LogUtils.d("BrowserSdkService", "onUnbind:" + intent.getAction());

		// Clearing the cache here makes the next bind for this action fetch a fresh binder.
		if ("com.tencent.mtt.ACTION_DOWNLOAD".equals(intent.getAction())) {
			downloadBinder = null;
		}
		
		if ("com.tencent.mtt.ACTION_WUP".equals(intent.getAction())) {
			wupBinder = null;
		}
		if ("com.tencent.mtt.reader.ACTION_SDK_CLIENT".equals(intent.getAction())) {
			IReaderSdkService service = QBContext.getInstance().getService(IReaderSdkService.class);
			
			if (service != null) {
				// The reader service is told about the unbind because its binder is never cached
				// here.
				service.onSdkClientUnbind();
			}
		}

		
		return super.onUnbind(intent);
	}

	public void onDestroy() {
		if (downloadBinder != null) {
			downloadBinder = null;
		}
		
		if (wupBinder != null) {
			wupBinder = null;
		}
		super.onDestroy();
	}
}
