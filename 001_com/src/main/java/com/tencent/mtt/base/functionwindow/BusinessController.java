/*
 * Contract for a page hosted by FunctionWindow, which forwards focus, pause, activation, release,
 * activity results, saved state, back and menu keys to it, and reads its title colour, name and
 * full-screen flag.
 */
package com.tencent.mtt.base.functionwindow;

import android.content.Intent;
import android.os.Bundle;

public abstract interface BusinessController {
	public abstract void setFocused(boolean focused);
	
	public abstract void onPause();
	
	public abstract void onActive(boolean onlyMe);

	public abstract void release();
	
	public abstract void handleActivityResult(int requestCode, int resultCode,
			Intent data);
	
	public abstract void restoreState(Bundle state);

	public abstract boolean handleBackPressed(int keyCode);
	
	public abstract boolean canHandleMenu();
	
	int getTitleColor();
	
	public abstract String getFunctionName();
	
	public abstract boolean isFullScreen();
}
