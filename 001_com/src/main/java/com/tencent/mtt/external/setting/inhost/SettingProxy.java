/*
 * Acts as both the settings function-window extension and the settings service, and holds the
 * single shared ISettingFacade, created on first need by getFacade or provideFacade.
 * createController uses the facade if it already exists. Otherwise it creates the facade at once
 * for pages other than the main one, or returns a DeferredSettingWindow that obtains it later
 * through provideFacade. reportLoadError sends a stat event for a failed load.
 */
package com.tencent.mtt.external.setting.inhost;

import android.content.Context;
import android.os.Bundle;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ExtensionImpl;
import com.tencent.common.manifest.annotation.ServiceImpl;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.functionwindow.BusinessContext;
import com.tencent.mtt.base.functionwindow.BusinessController;
import com.tencent.mtt.base.functionwindow.IFuncwindowExtension;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.callback.ResultCallback;
import com.tencent.mtt.external.setting.base.SettingFacade;
import com.tencent.mtt.external.setting.facade.ISettingService;

import java.util.HashMap;

import app.resources.alias.ResourceAliasesD;

@ExtensionImpl(extension = IFuncwindowExtension.class, filters = {"function/setting"}, createMethod = CreateMethod.GET)
@ServiceImpl(service = ISettingService.class, createMethod = CreateMethod.GET)
public final class SettingProxy implements IFuncwindowExtension, ISettingService {

	// Created in getInstance with a second null check under the class lock.
	private static SettingProxy instance = null;
	static ISettingFacade facade = null;

	private SettingProxy() {
	}

	public static SettingProxy getInstance() {
		if(instance == null) {
			synchronized (SettingProxy.class) {
				if(instance == null)
					instance = new SettingProxy();
			}
		}
		return instance;
	}
	
	static ISettingFacade getFacade() {
		if(facade != null)
			return facade;
		facade = new SettingFacade();
		return facade;		
	}
	private static final int viewFlags = ResourceUtils.getDimension(ResourceAliasesD.resAliasD021);

	// Bundle.getInt reads missing keys as 0, so all four page fields are reported even when
	// absent; a null err or bundle just omits those entries.
	public static void reportLoadError(Throwable err, String action, Bundle bundle) {
		HashMap<String, String> equityMap = new HashMap<String, String>();

		if (err != null) {
			equityMap.put("error_stack", StringUtils.getExceptionTrace(err));
		}
		if (bundle != null) {
			equityMap.put("bundle_start_id1", String.valueOf(bundle.getInt("ViewID")));
			equityMap.put("bundle_start_id2", String.valueOf(bundle.getInt("showSecondView")));
			equityMap.put("bundle_start_id3", String.valueOf(bundle.getInt("showthirdview")));
			equityMap.put("bundle_start_btn", String.valueOf(bundle.getInt("button")));
		}
		equityMap.put("message", action);

		StatManager.getInstance().reportEvent("MTT_SETTING_LOAD_ERROR", equityMap);
	}

	// Calls back synchronously on the caller's thread; DeferredSettingWindow then moves controller
	// creation to the main thread.
	static void provideFacade(final ResultCallback<ISettingFacade> callback) {
		if(facade == null) {
			facade = new SettingFacade();
		}
		callback.onResult(facade);
	}
	
	
	
	@Override
	public BusinessController createController(Context ctx, String url, BusinessContext window) {
		BusinessController controller = null;
		if(facade != null) {
			controller = facade.getSettingController(ctx, window);

		}else{
			// A null bundle, or ViewID 0 or 1 with showSecondView 0, gets a DeferredSettingWindow.
			// Example: ViewID 3 loads the facade now; ViewID 1 with no second view defers it.
			Bundle bundle = window.getBundle();
			// only the main settings page may be shown before the facade is loaded
			if(bundle != null && (bundle.getInt("showSecondView") != 0 || (bundle.getInt("ViewID") != 0 && bundle.getInt("ViewID") != 1)))
			{

				getFacade();
				if(facade != null){
					controller = facade.getSettingController(ctx, window);
				}else{
					reportLoadError(null, "getSettingFuncWindow other", bundle);
				}
			} else{
				controller = new DeferredSettingWindow(ctx, window);
			}
		}

		return controller;
	}


}
