/*
 * Activity that shows a light browser window and reports its lifecycle to the shared
 * ActivityHandler. Each lifecycle callback runs the superclass step first and then forwards the
 * same event, so the handler sees starts, resumes, pauses, stops, restarts, destruction, focus
 * changes and activity results. The activity registers as an app-state listener in onCreate and
 * unregisters in finish; when the app state becomes finish it closes itself through the superclass
 * finish.
 */
package com.tencent.mtt.lightwindow;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.ui.config.ScreenConfigManager;
import com.tencent.mtt.lightwindow.framwork.LightBrowserWindow;
import com.tencent.xiafan.R;

public class CooprativecallWindowContainer
  extends LightBrowserWindow
  implements ActivityHandler.AppStateListener
{
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    ActivityHandler.getInstance().addAppStateListener(this);
  }
  
  public void finish()
  {
    super.finish();
    // The transition is overridden right after finish, as Android requires for it to apply to this
    // closing animation.
    overridePendingTransition(R.anim.lightWindowFinishEnter, R.anim.lightWindowFinishExit);
    ActivityHandler.getInstance().removeAppStateListener(this);
  }
  
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    ScreenConfigManager.getInstance().onConfigurationChanged(this);
  }
  
  public void onApplicationState(ActivityHandler.AppState appState)
  {
    if (appState == ActivityHandler.AppState.finish) {
      // Calls super.finish directly, so this path skips the custom exit animation and does not
      // remove the listener here.
      super.finish();
    }
  }
  
  protected void onResume()
  {
    super.onResume();
    ActivityHandler.getInstance().onActivityResumed(this);
  }
  
  protected void onRestart()
  {
    super.onRestart();
    ActivityHandler.getInstance().onActivityRestarted(this);
  }
  
  protected void onPause()
  {
    super.onPause();
    ActivityHandler.getInstance().onActivityPaused(this);
  }
  
  protected void onStop()
  {
    super.onStop();
    ActivityHandler.getInstance().onActivityStopped(this);
  }
  
  protected void onStart()
  {
    super.onStart();
    ActivityHandler.getInstance().onActivityStarted(this);
  }
  
  protected void onDestroy()
  {
    super.onDestroy();
    ActivityHandler.getInstance().onActivityDestroyed(this);
  }
  
  public void onWindowFocusChanged(boolean hasFocus)
  {
    super.onWindowFocusChanged(hasFocus);
    ActivityHandler.getInstance().onActivityFocusChanged(this, hasFocus);
  }
  
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    ActivityHandler.getInstance().dispatchActivityResult(requestCode, resultCode, data);
  }
}
