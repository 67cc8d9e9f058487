/*
 * Shows FastSpreadDeviceListView in the dialog built by FastSpreadDialogBase. It ties the view's
 * listener registration on the device-bind controller to the dialog's life. The constructor asks
 * the controller to refresh its items before the view loads them. show registers the view; dismiss
 * and onDialogStop unregister it.
 */
package com.tencent.mtt.browser.share.export.devicebind;

import android.content.Context;


import com.tencent.mtt.browser.share.facade.ShareMessage;
import com.tencent.xiafan.R;

public class FastSpreadDialog extends FastSpreadDialogBase
{
	private final String TAG2 = "FastSpreadDialog";
	private FastSpreadDeviceListView deviceView;
	private ShareMessage shareData;
	
	public FastSpreadDialog(Context context,ShareMessage shareData)
	{
		super(context, R.style.fastSpreadDialogTheme);
		getWindow().setWindowAnimations(R.style.fastSpreadWindowAnimation);
		this.shareData = shareData;
		ShareManager.getInstance().getDeviceBindController().refreshItems();
		initContentView();
	}
	
	private void initContentView()
	{
		ensureDeviceView();
		addContentView(deviceView);
	}
	
	/**
	 * Builds the view only once, and hands it this dialog so its rows, footer and cancel row can
	 * dismiss it.
	 */
	private void ensureDeviceView()
	{
		if(deviceView == null)
		{
			deviceView = new FastSpreadDeviceListView(getContext(),this.shareData);
			deviceView.setDialog(this);
		}
	}
	
	public void initWindow()
	{
		if(deviceView != null)	
			deviceView.onDevicesChanged(0);
	}

	@Override
	public void show() {
		super.show();
		ShareManager.getInstance().getDeviceBindController().addListener(deviceView);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		ShareManager.getInstance().getDeviceBindController().removeListener(deviceView);
	}

	@Override
	protected void onDialogStop() {
		// Back and outside taps dismiss the wrapped dialog without calling dismiss above.
		ShareManager.getInstance().getDeviceBindController().removeListener(deviceView);
	}
}
