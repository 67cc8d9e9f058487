/*
 * Launch-screen activity that starts BootLogger timing for five boot stages and processes its
 * intent. The real work is left to AppWindowController.sSplashDelegate, which is called before and
 * after super.onCreate, after super.onPause, and before super.onDestroy.
 */
package com.tencent.mtt;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mtt.base.functionwindow.AppWindowController;
import com.tencent.mtt.base.utils.ActivityUtils;
import com.tencent.mtt.debug.BootLogger;

public class SplashActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // All five stages are opened before the intent is processed, so their timing includes that
        // work and the delegate's create hooks.
        BootLogger.reportBootStart("Splash.show");
        BootLogger.reportBootStart("BrowserWindow.show");
        BootLogger.reportBootStart("startMainActivity");
        BootLogger.reportBootStart("Feeds.show");
        BootLogger.reportBootStart("NativeFeeds.show");
		ActivityUtils.processIntent(this.getIntent());
		
        AppWindowController.sSplashDelegate.onSpashActivityCreatePre(this);
		super.onCreate(savedInstanceState);
		AppWindowController.sSplashDelegate.onSpashActivityCreateAft(this);
		
    }
    
    @Override
    protected void onDestroy() {
    	AppWindowController.sSplashDelegate.onSpashActivityDestroy(this);
    	super.onDestroy();
    }

    @Override
    protected void onPause() {
    	super.onPause();
    	AppWindowController.sSplashDelegate.onSpashActivityPause(this);
    }



}
