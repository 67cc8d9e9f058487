/*
 * Lets the settings window open before the settings facade exists. While controller is null,
 * lifecycle calls are recorded in the pending fields. The first onPause asks
 * SettingProxy.provideFacade for the facade, which calls back onResult; onResult builds the real
 * controller on the main thread, and later calls go straight to it.
 */
package com.tencent.mtt.external.setting.inhost;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.mtt.base.functionwindow.BusinessContext;
import com.tencent.mtt.base.functionwindow.BusinessController;
import com.tencent.mtt.base.functionwindow.FunctionWindowView;
import com.tencent.mtt.callback.ResultCallback;
import com.tencent.mtt.debug.BootReporter;

// Stands in for the settings controller until the facade is available; calls made meanwhile are replayed.
class DeferredSettingWindow implements BusinessController, ResultCallback<ISettingFacade>
{
	boolean pendingEnable = false;
	boolean pendingStart = false;
	final Context context;
	final BusinessContext window;
	public DeferredSettingWindow(Context ctx, BusinessContext window2) {
		this.context = ctx;
		this.window = window2;
		// The menu button is hidden on the hosting window as soon as the wrapper is built, before
		// any real controller exists.
		FunctionWindowView.PageStyle pageStyle=new FunctionWindowView.PageStyle();
		pageStyle.showMenuButton=false;
		window2.setPageStyle(pageStyle);
	}
	
	BusinessController controller;

	@Override
	public void onResult(final ISettingFacade facade) {
		// A null facade is ignored, so controller stays null and calls keep being recorded.
		if(facade != null)
			BrowserExecutorSupplier.forMainThreadTasks().execute(new BrowserExecutorSupplier.BackgroundRunable() {		
				@Override
				public void doRun() {
					// This runs as a queued main-thread task, so calls keep being recorded until
					// it runs. Replay order is fixed: onPause, then onActive(true) if it was
					// recorded, then the saved bundle, and release last so nothing is replayed
					// onto a released controller.
					controller = facade.getSettingController(context, window);
					controller.onPause();
					if(pendingEnable)
						controller.onActive(true);
					if(pendingBundle != null)
						controller.restoreState(pendingBundle);
					if(pendingStart)
						controller.release();
				}
			});

	}

	@Override
	public void setFocused(boolean focused) {
		// Before the controller exists, a focus change clears a recorded onActive, so onResult
		// skips that replay.
		if(controller != null)
			controller.setFocused(focused);
		else
			pendingEnable = false;
	}

	@Override
	public void onActive(boolean bEnable) {
		if (controller != null)
			controller.onActive(bEnable);
		else
			pendingEnable = true;
	}

	@Override
	public boolean canHandleMenu() {
		return false;
	}

	@Override
	public void onPause() {
		BootReporter.mark("setting", "window");
		BootReporter.finish("setting");
		if (controller != null)
			controller.onPause();
		else {
			// provideFacade calls onResult straight away, and onResult queues controller creation,
			// so repeated pauses before that task runs reach this branch again.
			SettingProxy.provideFacade(this);

		}
	}

	@Override
	public void release() {
		if (controller != null)
			controller.release();
		else
			pendingStart = true;

	}


	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public int getTitleColor() {
		return 0;
	}

	@Override
	public String getFunctionName() {
		return "function/setting";
	}

	@Override
	public boolean isFullScreen() {
		return true;
	}

	@Override
	public boolean handleBackPressed(int flags) {
		if (controller != null)
			return controller.handleBackPressed(flags);
		else
			return false;
	}

	Bundle pendingBundle;
	@Override
	public void restoreState(Bundle state) {
		// Only the latest bundle is kept; an earlier one is overwritten.
		if (controller != null)
			controller.restoreState(state);
		else
			pendingBundle = state;

	}
}
