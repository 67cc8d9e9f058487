/*
 * Hosts a light browser page in its own Activity. onCreate takes the animations and orientation
 * from the intent, asks the registered ILightWindowExtension instances for a LightWindowClient by
 * frame name, and lets that client build its view through a TitleBarBuilder. Each lifecycle
 * callback is then forwarded to the client. Start, resume, pause and stop also pass the client's
 * current URL to a WindowExtension when one is registered. Through LightWindowHost the client can
 * close the window or report page events back.
 */
package com.tencent.mtt.lightwindow.framwork;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.common.manifest.AppManifest;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.WindowExtension;
import com.tencent.mtt.base.webview.WebViewProxy;
import com.tencent.mtt.lightwindow.ILightWindowExtension;
import com.tencent.mtt.lightwindow.LightWindowController;
import com.tencent.xiafan.R;

public class LightBrowserWindow extends QbActivityBase
  implements LightWindowHost
{
  private LightWindowClient windowContent;
  private int exitAnim = -1;
  private TitleBarBuilder titleBar;

  protected void onCreate(Bundle savedInstanceState)
  {
    LogUtils.d("LightBrowserWindow", "onCreate()");
    super.onCreate(savedInstanceState);
    com.tencent.mtt.base.utils.ActivityUtils.checkIntent(getIntent());
    // -3 is PixelFormat.TRANSLUCENT, which lets the window be drawn with transparency.
    getWindow().setFormat(-3);
    // Without an enter_anim extra the default light-window enter animation is used. Either choice
    // is paired with R.anim.HOLD for the outgoing screen.
    int enterAnim = getIntent().getIntExtra("enter_anim", -1);
    if (enterAnim == -1)
      overridePendingTransition(R.anim.LIGHT_WINDOW_ENTER, R.anim.HOLD);
    else
      overridePendingTransition(enterAnim, R.anim.HOLD);
    // -1 means no custom exit animation, and closeWindow overrides the transition only when this
    // is set.
    this.exitAnim = getIntent().getIntExtra("exit_anim", -1);
    boolean forcePortrait = getIntent().getBooleanExtra("force_portrait", false);
    if (forcePortrait)
      setRequestedOrientation(1);
    this.windowContent = createContent(getIntent().getStringExtra("frame_name"));
    // The createContent shown here always falls back to a default client, so this branch only
    // matters for overrides that return null. Finishing keeps a window without content from
    // staying open.
    if (this.windowContent == null)
    {
      LogUtils.e("LightBrowserWindow", "invalid windowclient");
      finish();
    }
    else
    {
      // The same extras bundle configures the title bar (fullscreen, skin) and is also handed to
      // the client when it builds its view.
      this.titleBar = new TitleBarBuilder(this, getIntent().getExtras());
      setContentView(this.windowContent.createView(this, this.titleBar, getIntent().getExtras()));
      initSystemBarColorManagerIfNeed(getContentView());
      if (getSystemBarColorManager() != null)
        getSystemBarColorManager().setBarColor(0);
    }
  }

  protected boolean shouldTintSystemBarColor()
  {
    return true;
  }

  protected void onStart()
  {
    LogUtils.d("LightBrowserWindow", "onStart()");
    super.onStart();
    if (this.windowContent != null)
      this.windowContent.onStart();
    WindowExtension windowExtension = AppManifest.getInstance().queryExtension(WindowExtension.class, null);
    if (windowExtension != null)
      windowExtension.onNamedEvent(getCurrentUrl());
  }

  protected void onResume()
  {
    super.onResume();
    if (this.windowContent != null)
      this.windowContent.onResume();
    WindowExtension windowExtension = AppManifest.getInstance().queryExtension(WindowExtension.class, null);
    if (windowExtension != null)
      windowExtension.removeNamedEvent(getCurrentUrl());
  }

  private String getCurrentUrl()
  {
    String url = null;
    // Returns null unless the client implements UrlProvider, so the WindowExtension calls can
    // receive null.
    if ((this.windowContent != null) && ((this.windowContent instanceof UrlProvider)))
      url = ((UrlProvider)this.windowContent).getUrl();
    return url;
  }

  protected void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);
    // Replacing the stored intent makes later getIntent calls see the new extras.
    setIntent(intent);
    if (this.windowContent != null)
      this.windowContent.onNewIntent(intent);
  }

  protected void onPause()
  {
    super.onPause();
    if (this.windowContent != null)
      this.windowContent.onPause();
    WindowExtension windowExtension = AppManifest.getInstance().queryExtension(WindowExtension.class, null);
    if (windowExtension != null)
      windowExtension.clearNamedEvent(getCurrentUrl());
  }

  protected void onStop()
  {
    LogUtils.d("LightBrowserWindow", "onStop()");
    super.onStop();
    if (this.windowContent != null)
      this.windowContent.onStop();
    WindowExtension windowExtension = AppManifest.getInstance().queryExtension(WindowExtension.class, null);
    if (windowExtension != null)
      windowExtension.hasNamedEvent(getCurrentUrl());
  }

  /**
   * super is never called, so the system back action is left wholly to the client. With no client,
   * back does nothing.
   */
  public void onBackPressed()
  {
    LogUtils.d("LightBrowserWindow", "onBackPressed()");
    if (this.windowContent != null)
      this.windowContent.onBackPressed();
  }

  protected void onDestroy()
  {
    LogUtils.d("LightBrowserWindow", "onDestroy()");
    super.onDestroy();
    if (this.windowContent != null)
      this.windowContent.onDestroy();
  }

  protected LightWindowClient createContent(String frameName)
  {
    LightWindowClient client = null;
    // Extensions registered under frameName are tried in order, and the first non-null client
    // wins.
    ILightWindowExtension[] extensions = AppManifest.getInstance().queryExtensions(ILightWindowExtension.class, frameName);
    for (ILightWindowExtension extension : extensions)
    {
      client = extension.createClient();
      if (client != null)
        break;
    }
    // no extension supplied a client, fall back to the default one
    if (client == null)
      client = new LightWindowController();
    return client;
  }

  public void closeWindow()
  {
    LogUtils.d("LightBrowserWindow", "closeWindow()");
    // The guard stops a second finish when the window is closed twice. The transition override
    // comes after finish so that it applies to this exit.
    if (!isFinishing())
    {
      finish();
      if (this.exitAnim != -1)
        overridePendingTransition(R.anim.CLOSE_ENTER, this.exitAnim);
    }
  }

  public void onOverScroll()
  {
    // Only the default LightWindowController receives over-scroll and page-finished reports; other
    // clients never see them.
    if ((this.windowContent instanceof LightWindowController))
      ((LightWindowController)this.windowContent).reportOverScroll();
  }

  public void onPageFinished(WebViewProxy webView, String url)
  {
    if ((this.windowContent instanceof LightWindowController))
      ((LightWindowController)this.windowContent).reportPageFinished(webView, url);
  }

  public Activity getContainer()
  {
    return this;
  }

  public void finish()
  {
    // The client is told before the Activity finishes, and the system bar colour manager is
    // released afterwards.
    if (this.windowContent != null)
      this.windowContent.onFinish();
    super.finish();
    LogUtils.d("LightBrowserWindow", "finish()");
    if (getSystemBarColorManager() != null)
      getSystemBarColorManager().release();
  }
}
