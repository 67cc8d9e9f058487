/*
 * Lets page JavaScript check for, inspect and launch installed Android packages. The constructor
 * maps each exposed method's short name to a prefix-qualified key in the inherited apiDomains map.
 * Each JavaScript entry point records a "jsPackages" call statistic and passes its short name to
 * checkJsAPICanVisist. Only when that returns true does it hand off to a static or private helper.
 * Requests carry either a JSON string with a "packagename" field or a bare package name. Results
 * come back as an int, a version string or a JSON string, or, for the full list, through a
 * javascript: URL loaded on the host from a background task.
 */
package com.tencent.mtt.browser.jsextension.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.tencent.common.task.TaskRunner;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.utils.PackageUtils2;
import com.tencent.mtt.browser.jsextension.JsHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageJsApi
  extends JsApiBase
{
  /**
   * Same value as the -1 that isPackageInstalled and isApkInstalled return for an absent package,
   * a denied call or unreadable input.
   */
  public static final int PKG_CHECK_RSLT_UNINSTALLED = -1;
  protected JsHelper host;
  private String namePrefix;
  
  /**
   * The prefix is the name the page uses for this object, so with prefix "pkg" the key registered
   * for runApk is "pkg.runApk".
   */
  public PackageJsApi(JsHelper jsHelper, String prefix)
  {
    super(jsHelper);
    this.host = jsHelper;
    this.namePrefix = prefix;
    this.apiDomains.put("isApkInstalled", prefix + ".isApkInstalled");
    this.apiDomains.put("runApk", prefix + ".runApk");
    this.apiDomains.put("checkApplicationInstallStatus", prefix + ".checkApplicationInstallStatus");
    this.apiDomains.put("getSingleApp", prefix + ".getSingleApp");
    this.apiDomains.put("getAllInstalledApps", prefix + ".getAllInstalledApps");
  }
  
  /**
   * Returns 1 when the JSON "packagename" field names an installed package, and -1 otherwise.
   * Empty params, bad JSON and a missing field are caught and also give -1, so callers can't tell
   * them from an uninstalled package.
   */
  private static int isPackageInstalled(String params)
  {
    int result = -1;
    if (!TextUtils.isEmpty(params)) {
      try
      {
        String packageName = new JSONObject(params).getString("packagename");
        LogUtils.d("jsPackages", "pkgName:" + packageName);
        if (PackageUtils2.getInstalledPackageInfo(packageName, ContextHolder.getAppContext()) != null) {
          result = 1;
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    return result;
  }
  
  /**
   * Launches the package named in the JSON "packagename" field from the application context. Empty
   * params, bad JSON and exceptions from the launch are all printed or ignored, and nothing is
   * returned to the page.
   */
  public static void jsCallRunApk(String params)
  {
    if (TextUtils.isEmpty(params)) {
      return;
    }
    try
    {
      String packageName = new JSONObject(params).getString("packagename");
      Context context = ContextHolder.getAppContext();
      // getLaunchIntentForPackage returns null for a package with no launcher activity, so such
      // packages are silently not started.
      Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
      if (launchIntent != null) {
        context.startActivity(launchIntent);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Returns the installed versionName, or null both when the domain check fails and when the
   * package isn't installed.
   */
  @JavascriptInterface
  public String jsCallCheckApplicationInstallStatus(String packageName)
  {
    if (!checkJsAPICanVisist("checkApplicationInstallStatus")) {
      return null;
    }
    PackageInfo packageInfo = PackageUtils2.getInstalledPackageInfo(packageName, ContextHolder.getAppContext());
    if (packageInfo == null) {
      return null;
    }
    return packageInfo.versionName;
  }
  
  /**
   * Returns one package's packagename, versionname, versioncode and signature as a JSON string,
   * e.g. {"packagename":"a.b","versionname":"1.0","versioncode":3,"signature":...}. An empty name,
   * an unknown package or a JSON error all return "" rather than null.
   */
  public static String jsCallGetAppInfo(String packageName)
  {
    String result = "";
    if (!TextUtils.isEmpty(packageName))
    {
      // 64 is PackageManager.GET_SIGNATURES, needed for the signature field
      PackageInfo packageInfo = PackageUtils2.getPackageInfo(packageName, ContextHolder.getAppContext(), 64);
      if (packageInfo != null)
      {
        JSONObject appInfo = new JSONObject();
        try
        {
          appInfo.put("packagename", packageInfo.packageName);
          appInfo.put("versionname", packageInfo.versionName);
          appInfo.put("versioncode", packageInfo.versionCode);
          appInfo.put("signature", PackageUtils2.getSignature(packageInfo));
          result = appInfo.toString();
        }
        catch (JSONException e) {}
      }
    }
    return result;
  }
  
  /**
   * Gathers the same four fields as jsCallGetAppInfo for every installed package on a TaskRunner
   * thread, then delivers the array by loading a javascript: URL on the host. Without a callback
   * name nothing is scheduled, and a null package list sends "[]".
   */
  private void sendAllInstalledApps(final String callbackName)
  {
    if (TextUtils.isEmpty(callbackName)) {
      return;
    }
    TaskRunner.getInstance().execute(new Runnable()
    {
      @Override
      public void run()
      {
        List<PackageInfo> packages = PackageUtils2.getInstalledPackages(ContextHolder.getAppContext(), 64);
        JSONArray appList = new JSONArray();
        if (packages != null) {
          for (PackageInfo packageInfo : packages)
          {
            JSONObject appInfo = new JSONObject();
            try
            {
              appInfo.put("packagename", packageInfo.packageName);
              appInfo.put("versionname", packageInfo.versionName);
              appInfo.put("versioncode", packageInfo.versionCode);
              appInfo.put("signature", PackageUtils2.getSignature(packageInfo));
              // The entry is added only after all four puts succeed, so a package whose fields
              // fail to serialize is dropped from the array.
              appList.put(appInfo);
            }
            catch (JSONException e) {}
          }
        }
        // For callback "cb" this yields javascript:(cb.call(this,[{...},...])); and the callback
        // receives the array as its only argument.
        String url = "javascript:(" + callbackName + ".call(this," + appList.toString() + "));";
        PackageJsApi.this.host.loadUrl(url);
      }
    });
  }
  
  /**
   * A denied call returns -1, the same value as an uninstalled package. Unlike the other entry
   * points, it records no domain-fail statistic.
   */
  @JavascriptInterface
  public int isApkInstalled(String params)
  {
    int result = -1;
    JsHelper.statJsApiCall("jsPackages");
    boolean canVisit = checkJsAPICanVisist("isApkInstalled");
    if (canVisit) {
      result = isPackageInstalled(params);
    }
    return result;
  }
  
  /**
   * The early return keeps the domain-fail statistic for denied calls only.
   */
  @JavascriptInterface
  public void runApk(String params)
  {
    JsHelper.statJsApiCall("jsPackages");
    if (checkJsAPICanVisist("runApk"))
    {
      jsCallRunApk(params);
      return;
    }
    JsHelper.statJsApiCheckDomainFail("jsPackages");
  }
  
  @JavascriptInterface
  public String checkApplicationInstallStatus(String packageName)
  {
    JsHelper.statJsApiCall("jsPackages");
    if (!checkJsAPICanVisist("checkApplicationInstallStatus"))
    {
      JsHelper.statJsApiCheckDomainFail("jsPackages");
      return null;
    }
    return jsCallCheckApplicationInstallStatus(packageName);
  }
  
  /**
   * A denied call returns "", which matches jsCallGetAppInfo's result for an unknown package.
   */
  @JavascriptInterface
  public String getSingleApp(String packageName)
  {
    JsHelper.statJsApiCall("jsPackages");
    if (!checkJsAPICanVisist("getSingleApp"))
    {
      JsHelper.statJsApiCheckDomainFail("jsPackages");
      return "";
    }
    return jsCallGetAppInfo(packageName);
  }
  
  /**
   * Returns at once; the app list reaches the page later through the named callback.
   */
  @JavascriptInterface
  public void getAllInstalledApps(String callbackName)
  {
    JsHelper.statJsApiCall("jsPackages");
    if (!checkJsAPICanVisist("getAllInstalledApps"))
    {
      JsHelper.statJsApiCheckDomainFail("jsPackages");
      return;
    }
    sendAllInstalledApps(callbackName);
  }
}
