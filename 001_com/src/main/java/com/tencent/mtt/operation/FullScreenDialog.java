/*
 * Dialog with the fullScreenDialogTheme style whose window is sized to the whole screen during
 * construction, with hardware acceleration turned on where the platform level allows it.
 */
package com.tencent.mtt.operation;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.xiafan.R;

public class FullScreenDialog extends Dialog {

	public FullScreenDialog(Context context) {
		super(context, R.style.fullScreenDialogTheme);
		setupWindow(context);
	}
	
	private void setupWindow(Context context){
		Window dialogWindow = this.getWindow();
		int screenWidth = ScreenUtils.getScreenWidth();
		int screenHeight = ScreenUtils.getScreenHeight();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = screenWidth;
		lp.height = screenHeight;
		dialogWindow.setAttributes(lp);
		// -1 is MATCH_PARENT for both sides, and setLayout writes the window's width and height
		// again, so this replaces the pixel sizes set just above.
		dialogWindow.setLayout(-1, -1);
		
		if(ScreenUtils.getSdkVersion() >= 11){
		    dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
	}
	
}
