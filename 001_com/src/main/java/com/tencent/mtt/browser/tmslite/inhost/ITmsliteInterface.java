/*
 * Module interface through which the host gets a function page's view, given a context, a byte
 * mode and the page's window.
 */
package com.tencent.mtt.browser.tmslite.inhost;

import android.content.Context;
import android.view.View;

import com.tencent.mtt.base.functionwindow.BusinessContext;
import com.tencent.mtt.module.IModule;

/**
 * FW、TMSLite宿主之间的界面接口
 * 
 */
public interface ITmsliteInterface extends IModule{
	public View getFuncView(Context context, byte mode, BusinessContext funcWindow);
}
