/*
 * Base layout for the content of a TMS function page; TmsFuncPage forwards show, hide and release
 * events to it.
 */
package com.tencent.mtt.browser.tmslite.inhost;

import android.content.Context;

import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;

public abstract class TmsContentView extends QBLinearLayout {

	public TmsContentView(Context context) {
		super(context);
	}
	
	public abstract void onHide();
	public abstract void onShow();
	public abstract void onRelease();
}
