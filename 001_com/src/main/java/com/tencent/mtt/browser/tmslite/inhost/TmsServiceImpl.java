/*
 * Singleton registered as the function-window extension for the two TMS option strings and as the
 * TmsFacade service. An option string becomes a TmsFuncPage with mode 1 or 2, and the page's view
 * starts loading through TmsInterfaceHolder. The storage and animation calls are passed on
 * unchanged to TmsAnimUtils.
 */
package com.tencent.mtt.browser.tmslite.inhost;

import android.animation.AnimatorSet;
import android.content.Context;
import android.view.View;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ExtensionImpl;
import com.tencent.common.manifest.annotation.ServiceImpl;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.functionwindow.BusinessController;
import com.tencent.mtt.base.functionwindow.BusinessContext;
import com.tencent.mtt.base.functionwindow.IFuncwindowExtension;
import com.tencent.mtt.browser.tmslite.facade.ITmsService;
import com.tencent.mtt.browser.tmslite.facade.TmsFacade;

/**
 * TMSLite宿主接口接入实现
 * 
 */
@ExtensionImpl(createMethod = CreateMethod.GET, extension = IFuncwindowExtension.class, filters = { "function/tmsrubbishclean", "function/tmsappclose" })
@ServiceImpl(createMethod = CreateMethod.GET, service = TmsFacade.class)
public class TmsServiceImpl implements IFuncwindowExtension, ITmsService {
	private static TmsServiceImpl instance = null;

	private TmsServiceImpl () {
		
	}
	
	public static synchronized TmsServiceImpl getInstance() {
		if(instance == null) {
			instance = new TmsServiceImpl();
		}
		
		return instance;
	}
	
	// Matches the option exactly against the two filter strings registered in the annotation; any
	// other option, null included, gets no controller.
	@Override
	public BusinessController createController(Context context, String option,
			BusinessContext funcWindow) {
		// 1：垃圾清理页，2：程序关闭页
		if(StringUtils.isStringEqual("function/tmsrubbishclean", option)) {
			return createFuncWindow(context, funcWindow, (byte) 1);
		} else if(StringUtils.isStringEqual("function/tmsappclose", option)) {
			return createFuncWindow(context, funcWindow, (byte) 2);
		}
		return null;
	}

	// Returns the page at once; its content view is filled in later by the main-thread task that
	// loadFuncView posts.
	public BusinessController createFuncWindow(Context context, BusinessContext funcWindow, byte mode) {
		TmsFuncPage page = new TmsFuncPage(context, funcWindow, mode);
		TmsInterfaceHolder.getInstance().requestFuncView(page);
		
		return page;
	}

	// Returns true when the reported free space is under 1.5 GB and false when no SD card
	// directory is available.
	@Override
	public boolean isSdcardSpaceLow() {
		return TmsAnimUtils.isSdcardSpaceLow();
	}
	
	// Returns null for a null view; a duration of zero or less, or fewer than two keyframes, falls
	// back to the defaults.
	@Override
	public AnimatorSet createScaleAnimator(View view, long duration, float... scaleValue) {
		return TmsAnimUtils.createScaleAnimator(view, duration, scaleValue);
	}
}
