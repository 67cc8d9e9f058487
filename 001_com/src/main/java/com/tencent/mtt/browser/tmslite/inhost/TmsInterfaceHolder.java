/*
 * Lazily created singleton holding the ITmsliteInterface. The interface is fetched from
 * TmsliteInterfaceImpl on the first request and reused for each later TmsFuncPage.
 */
package com.tencent.mtt.browser.tmslite.inhost;

import com.tencent.mtt.browser.tmslite.TmsliteInterfaceImpl;

public class TmsInterfaceHolder {
	private static TmsInterfaceHolder instance = null;
	
	ITmsliteInterface tmsInterface = null;

	private TmsInterfaceHolder() {
		
	}
 
	public static final synchronized TmsInterfaceHolder getInstance() {
		if (instance == null) {
			instance = new TmsInterfaceHolder();
		}
		return instance;
	}

	public void requestFuncView(TmsFuncPage funcPage) {
		if (tmsInterface != null) {
			funcPage.loadFuncView(tmsInterface);
		} else {
			tmsInterface = TmsliteInterfaceImpl
					.getInstance();
			funcPage.loadFuncView(tmsInterface);
		}
	}
}
