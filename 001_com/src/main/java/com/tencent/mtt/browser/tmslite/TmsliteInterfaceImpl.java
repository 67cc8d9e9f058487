/*
 * Lazily created singleton that builds the content view for a given uiType and reports a fixed
 * version string. getFuncView returns a RubbishCleanView for 1, an AppCloseView for 2, and null
 * for any other value.
 */
package com.tencent.mtt.browser.tmslite;

import android.content.Context;
import android.view.View;

import com.tencent.mtt.base.functionwindow.BusinessContext;
import com.tencent.mtt.browser.tmslite.inhost.ITmsliteInterface;
import com.tencent.mtt.browser.tmslite.inhost.TmsContentView;
import com.tencent.mtt.browser.tmslite.view.AppCloseView;
import com.tencent.mtt.browser.tmslite.view.RubbishCleanView;

public class TmsliteInterfaceImpl implements ITmsliteInterface {

	private static TmsliteInterfaceImpl mInstance = null;

	private TmsliteInterfaceImpl() {
	}

	/**
	 * Synchronized so that concurrent first calls cannot create two instances.
	 */
	public synchronized static TmsliteInterfaceImpl getInstance() {
		if (mInstance == null) {
			mInstance = new TmsliteInterfaceImpl();
		}
		return mInstance;
	}

	@Override
	public View getFuncView(Context context, byte uiType, final BusinessContext functionWindow) {
		TmsContentView ret = null;
		switch (uiType) {
		case 1:
			ret = new RubbishCleanView(context, functionWindow);
			break;
		case 2:
			ret = new AppCloseView(context, functionWindow);
			break;

		// Any other uiType leaves ret null, so callers receive null and must handle it.
		default:
			break;
		}

		return ret;
	}

	@Override
	public String getVersion() {

		// A fixed string constant, returned unchanged on every call.
		return "20180629_092908";
	}

}
