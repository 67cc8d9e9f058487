/*
 * Connects a splash-screen web page to the splash manager. setSplashOpaque acts only when the
 * host's current URL lies under the splash/web folder of the public files directory. It reads a
 * boolean "opaque" from JSON and posts it to the main thread. onload posts onSplashPageLoaded to
 * the main thread without any URL check. Neither method uses checkJsAPICanVisist, and the
 * constructor puts nothing into apiDomains.
 */
package com.tencent.mtt.browser.jsextension.api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.boot.browser.splash.facade.ISplashManager;
import com.tencent.mtt.browser.jsextension.JsHelper;
import com.tencent.mtt.qbcontext.core.QBContext;

import java.io.File;

import org.json.JSONObject;

public class SplashJsApi
  extends JsApiBase
{
  protected JsHelper host;
  private String namePrefix;
  
  public SplashJsApi(JsHelper jsHelper, String prefix)
  {
    super(jsHelper);
    this.namePrefix = prefix;
    this.host = jsHelper;
  }
  
  boolean isSplashWebPage()
  {
    boolean isSplashPage = false;
    String url = this.host.getUrl();
    if (!TextUtils.isEmpty(url))
    {
      File publicFilesDir = FileUtils.getPublicFilesDir();
      if (publicFilesDir != null) {
        isSplashPage = url.startsWith("file://" + publicFilesDir.getAbsolutePath() + File.separator + "splash" + File.separator + "web");
      }
    }
    return isSplashPage;
  }
  
  @JavascriptInterface
  public void setSplashOpaque(String params)
  {
    LogUtils.d("jsSplash", "setSplashOpaque: " + params);
    if (!isSplashWebPage()) {
      return;
    }
    try
    {
      // A missing "opaque" field or bad JSON throws into the catch, so nothing is posted.
      final boolean opaque = new JSONObject(params).getBoolean("opaque");
      // JavascriptInterface methods run off the main thread, so the splash manager call is posted
      // to the main looper.
      new Handler(Looper.getMainLooper()).post(new Runnable()
      {
        @Override
        @JavascriptInterface
        public void run()
        {
          QBContext.getInstance().getService(ISplashManager.class).setSplashOpaque(opaque);
        }
      });
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
  }
  
  @JavascriptInterface
  public void onload(String params)
  {
    // params is ignored; the page-loaded signal is always posted to the main thread.
    new Handler(Looper.getMainLooper()).post(new Runnable()
    {
      @Override
      @JavascriptInterface
      public void run()
      {
        QBContext.getInstance().getService(ISplashManager.class).onSplashPageLoaded();
      }
    });
  }
}
