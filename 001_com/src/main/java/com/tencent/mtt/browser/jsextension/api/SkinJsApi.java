/*
 * Lets page JavaScript download, list and switch browser skins. Each exposed method records a
 * "jsSkin" call statistic. All except closeSkinCurPage then check checkJsAPICanVisist before
 * calling a private helper, which works with the SkinManager singleton and the business download
 * service from QBContext. A download registers a SkinDownloadRecord with SkinManager before
 * queuing a DownloadInfo. Progress is later looked up by skin name, so the "skinname" sent to
 * downloadSkin and getSkinDownloadProgress must match. Lists come back as "&"-joined strings, and
 * refusals as sentinels such as "-1" or null.
 */
package com.tencent.mtt.browser.jsextension.api;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.tencent.common.http.Apn;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.SdCardInfo;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.browser.db.pub.SkinDownloadRecord;
import com.tencent.mtt.browser.download.engine.DownloadInfo;
import com.tencent.mtt.browser.download.engine.DownloadTask;
import com.tencent.mtt.browser.download.facade.IBussinessDownloadService;
import com.tencent.mtt.browser.jsextension.JsHelper;
import com.tencent.mtt.browser.setting.manager.SkinManager;
import com.tencent.mtt.qbcontext.core.QBContext;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import com.tencent.xiafan.R;

@Deprecated
public class SkinJsApi
  extends JsApiBase
{
  /**
   * Same value as the case 1 that handler acts on.
   */
  private final int MESSAGE_NIGHT_MODE = 1;
  /**
   * Runs on the main looper; a message with what == 1 applies the "night_mode" skin, but only when
   * the default skin isn't active.
   */
  private Handler handler = new Handler(Looper.getMainLooper())
  {
    @Override
    public void handleMessage(Message message)
    {
      switch (message.what)
      {
      case 1: 
        if (!SkinManager.getInstance().isDefaultSkin()) {
          SkinManager.getInstance().applySkin("night_mode");
        }
        break;
      default: 
        break;
      }
    }
  };
  protected JsHelper host;
  private String namePrefix;
  
  /**
   * Each put pairs a short method name with namePrefix + "." + that name, the key later looked up
   * for the domain check.
   */
  public SkinJsApi(JsHelper jsHelper, String prefix)
  {
    super(jsHelper);
    this.host = jsHelper;
    this.namePrefix = prefix;
    this.apiDomains.put("downloadSkin", this.namePrefix + ".downloadSkin");
    this.apiDomains.put("useSkin", this.namePrefix + ".useSkin");
    this.apiDomains.put("getSkinDownloadProgress", this.namePrefix + ".getSkinDownloadProgress");
    this.apiDomains.put("getDownloadedSkinList", this.namePrefix + ".getDownloadedSkinList");
    this.apiDomains.put("getDownloadingSkinList", this.namePrefix + ".getDownloadingSkinList");
    this.apiDomains.put("getUseingSkinName", this.namePrefix + ".getUseingSkinName");
    this.apiDomains.put("setNightMode", this.namePrefix + ".setNightMode");
    this.apiDomains.put("getIsNightMode", this.namePrefix + ".getIsNightMode");
  }
  
  @JavascriptInterface
  public void downloadSkin(String params)
  {
    JsHelper.statJsApiCall("jsSkin");
    if (!checkJsAPICanVisist("downloadSkin"))
    {
      JsHelper.statJsApiCheckDomainFail("jsSkin");
      return;
    }
    startSkinDownload(params);
  }
  
  @JavascriptInterface
  public void useSkin(String params)
  {
    JsHelper.statJsApiCall("jsSkin");
    if (!checkJsAPICanVisist("useSkin"))
    {
      JsHelper.statJsApiCheckDomainFail("jsSkin");
      return;
    }
    applySkin(params);
  }
  
  /**
   * Allowed calls return the helper's int as text, e.g. "42" for a task at 42 percent, or "-3",
   * "-2", "-1" or "100" for its other outcomes.
   */
  @JavascriptInterface
  public String getSkinDownloadProgress(String params)
  {
    JsHelper.statJsApiCall("jsSkin");
    if (!checkJsAPICanVisist("getSkinDownloadProgress"))
    {
      JsHelper.statJsApiCheckDomainFail("jsSkin");
      return "-1";
    }
    return String.valueOf(getSkinDownloadProgressValue(params));
  }
  
  @JavascriptInterface
  public String getDownloadedSkinList()
  {
    JsHelper.statJsApiCall("jsSkin");
    if (!checkJsAPICanVisist("getDownloadedSkinList"))
    {
      JsHelper.statJsApiCheckDomainFail("jsSkin");
      return null;
    }
    return buildDownloadedSkinList();
  }
  
  @JavascriptInterface
  public String getDownloadingSkinList()
  {
    JsHelper.statJsApiCall("jsSkin");
    if (!checkJsAPICanVisist("getDownloadingSkinList"))
    {
      JsHelper.statJsApiCheckDomainFail("jsSkin");
      return null;
    }
    return buildDownloadingSkinList();
  }
  
  @JavascriptInterface
  public String getUseingSkinName()
  {
    JsHelper.statJsApiCall("jsSkin");
    if (!checkJsAPICanVisist("getUseingSkinName"))
    {
      JsHelper.statJsApiCheckDomainFail("jsSkin");
      return null;
    }
    return getUsingSkinName();
  }
  
  /**
   * Runs no domain check, unlike the other entry points. It only passes 1 to
   * SkinManager.notifyProgress and logs, and both arguments are ignored.
   */
  @JavascriptInterface
  public void closeSkinCurPage(String first, String second)
  {
    JsHelper.statJsApiCall("jsSkin");
    SkinManager.getInstance().notifyProgress(1);
    LogUtils.d("DEBUG_SKIN", "closeSkinCurPage CALLED");
  }
  
  /**
   * Reads url, skinname, skinsize, skindes and skinpicurl, plus optional cardid and cardname, from
   * the JSON params. Empty params return silently and no network shows a toast. Each value goes
   * through json.get and a String cast, so a field that is missing or sent as a JSON number throws
   * and the catch ends the call.
   */
  private void startSkinDownload(String params)
  {
    if (TextUtils.isEmpty(params)) {
      return;
    }
    if (!Apn.isNetworkConnected())
    {
      MttToaster.show(ResourceUtils.getString(R.string.networkUnavailable), 0);
      return;
    }
    LogUtils.d("jsSkin", "params:" + params);
    try
    {
      JSONObject json = new JSONObject(params);
      String url = (String)json.get("url");
      String skinName = (String)json.get("skinname");
      String skinSize = (String)json.get("skinsize");
      String skinDesc = (String)json.get("skindes");
      String skinPicUrl = (String)json.get("skinpicurl");
      String extInfo = "";
      if ((json.has("cardid")) && (json.has("cardname")))
      {
        String cardId = (String)json.get("cardid");
        String cardName = (String)json.get("cardname");
        if ((!TextUtils.isEmpty(cardId)) && (!TextUtils.isEmpty(cardName))) {
          // With cardid "7" and cardname "gold", extInfo becomes "cardext&7&gold"; if either is
          // empty it stays "".
          extInfo = "cardext&" + cardId + "&" + cardName;
        }
      }
      SkinManager skinManager = SkinManager.getInstance();
      int skinCount = skinManager.getSkinCount();
      SkinDownloadRecord record = new SkinDownloadRecord(null, Integer.valueOf(skinCount), skinName, url, skinDesc, Integer.valueOf(5), Integer.valueOf(0), extInfo, skinManager.getSkinFileName(skinPicUrl), Integer.valueOf(4), Integer.valueOf(12), new Date(), new Date(), skinSize, "0", "", skinPicUrl, url, Integer.valueOf(1), Integer.valueOf(0));
      // Only a skin SkinManager doesn't already report as installed is recorded and downloaded;
      // for an installed one the call ends here.
      if (!skinManager.isSkinInstalled(record))
      {
        skinManager.addSkinInfo(record);
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.url = url;
        // skinsize must be a decimal string. Otherwise parseLong throws, and the catch takes it
        // after addSkinInfo has already recorded the skin but before any download starts.
        downloadInfo.fileSize = Long.parseLong(skinSize);
        downloadInfo.skinName = skinName;
        downloadInfo.needNotification = false;
        downloadInfo.flag = (0x20 | downloadInfo.flag);
        downloadInfo.hasChooserDlg = false;
        downloadInfo.isPluginTask = true;
        QBContext.getInstance().getService(IBussinessDownloadService.class).startDownloadTask(downloadInfo);
        // currentSkinName is set as soon as the download is queued, not when it finishes.
        SkinManager.getInstance().currentSkinName = skinName;
        StatManager.getInstance().statEvent("H137_" + skinName);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Returns, in order of the checks: -3 with no network or no SD card, -1 for empty params or no
   * skinname, -2 for a failed task, the live task's progress, 100 when the service reports the
   * task complete or SkinManager already has the skin, and -1 otherwise.
   */
  private int getSkinDownloadProgressValue(String params)
  {
    String skinName = null;
    if ((!Apn.isNetworkConnected()) || (!SdCardInfo.Utils.hasSdcard(ContextHolder.getAppContext()))) {
      return -3;
    }
    if (TextUtils.isEmpty(params)) {
      return -1;
    }
    try
    {
      skinName = (String)new JSONObject(params).get("skinname");
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    if (TextUtils.isEmpty(skinName)) {
      return -1;
    }
    DownloadTask skinTask = QBContext.getInstance().getService(IBussinessDownloadService.class).getSkinTask(skinName);
    if (skinTask != null)
    {
      // A live task with status 5 returns -2, the same code as a task the service reports as
      // failed.
      if (skinTask.getStatus() == 5) {
        return -2;
      }
      LogUtils.d("jsSkin", "skinName download progress:" + skinTask.getProgress());
      return skinTask.getProgress();
    }
    // Reached only when the service holds no live task for the name, so the remaining checks rely
    // on its records and on SkinManager.
    if (QBContext.getInstance().getService(IBussinessDownloadService.class).hasSkinTaskFailed(skinName)) {
      return -2;
    }
    if (QBContext.getInstance().getService(IBussinessDownloadService.class).hasTaskCompleted(skinName))
    {
      LogUtils.d("jsSkin", "skinName download complete");
      return 100;
    }
    if (SkinManager.getInstance().hasSkinNamed(skinName))
    {
      LogUtils.d("jsSkin", "has skin");
      return 100;
    }
    return -1;
  }
  
  /**
   * Switches to the skin named in the JSON "skinname" field. The name must exactly equal one in
   * getInstalledSkinNames, unless that list is null, in which case any name passes. A parse
   * failure blocks the switch.
   */
  private void applySkin(String params)
  {
    if (TextUtils.isEmpty(params)) {
      return;
    }
    LogUtils.d("jsSkin", "jsCallUseSkin params:" + params);
    String skinName = null;
    boolean canUse;
    try
    {
      skinName = (String)new JSONObject(params).get("skinname");
      LogUtils.d("jsSkin", "skinName:" + skinName);
      List<String> installedSkins = SkinManager.getInstance().getInstalledSkinNames();
      if (installedSkins != null)
      {
        canUse = false;
        Iterator<String> iterator = installedSkins.iterator();
        while (iterator.hasNext())
        {
          String installedSkin = iterator.next();
          if ((!TextUtils.isEmpty(installedSkin)) && (installedSkin.equals(skinName)))
          {
            canUse = true;
            break;
          }
        }
      }
      else
      {
        canUse = true;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      canUse = false;
    }
    if (canUse)
    {
      String currentSkin = SkinManager.getInstance().getCurrentSkinName();
      // This comparison ignores case, so a requested "Blue" while "blue" is current shows the
      // already-in-use toast instead of switching.
      if ((!TextUtils.isEmpty(currentSkin)) && (currentSkin.equalsIgnoreCase(skinName)))
      {
        MttToaster.show(ResourceUtils.getString(R.string.skinAlreadyInUse), 0);
        return;
      }
      SkinManager.getInstance().switchSkin(skinName);
    }
  }
  
  /**
   * Joins installed skin names with "&", e.g. [a, b, c] gives "a&b&c". Empty names are skipped,
   * and a null or empty list gives "". Whether "&" follows a name depends on its index against the
   * list size.
   */
  private String buildDownloadedSkinList()
  {
    String result = "";
    List<String> skinNames = SkinManager.getInstance().getInstalledSkinNames();
    if ((skinNames != null) && (skinNames.size() > 0))
    {
      int size = skinNames.size();
      for (int i = 0; i < size; i++) {
        if (!TextUtils.isEmpty(skinNames.get(i)))
        {
          StringBuilder builder = new StringBuilder();
          String prefix = result;
          if (TextUtils.isEmpty(result)) {
            prefix = "";
          }
          result = builder.append(prefix).append(skinNames.get(i)).append(i == size - 1 ? "" : "&").toString();
        }
      }
    }
    LogUtils.d("jsSkin", "list:" + result);
    return result;
  }
  
  /**
   * Joins preset skin names the same way as buildDownloadedSkinList, but keeps only names whose
   * download task exists with status 1 or 2.
   */
  private String buildDownloadingSkinList()
  {
    String result = "";
    List<String> skinNames = SkinManager.getInstance().getPresetSkinNames();
    if ((skinNames != null) && (skinNames.size() > 0))
    {
      int size = skinNames.size();
      for (int i = 0; i < size; i++)
      {
        String skinName = skinNames.get(i);
        if (!TextUtils.isEmpty(skinName))
        {
          DownloadTask skinTask = QBContext.getInstance().getService(IBussinessDownloadService.class).getSkinTask(skinName);
          if ((skinTask != null) && ((skinTask.getStatus() == 2) || (skinTask.getStatus() == 1)))
          {
            StringBuilder builder = new StringBuilder();
            String prefix = result;
            if (TextUtils.isEmpty(result)) {
              prefix = "";
            }
            result = builder.append(prefix).append(skinNames.get(i)).append(i == size - 1 ? "" : "&").toString();
          }
        }
      }
    }
    return result;
  }
  
  private String getUsingSkinName()
  {
    return SkinManager.getInstance().getCurrentSkinName();
  }
}
