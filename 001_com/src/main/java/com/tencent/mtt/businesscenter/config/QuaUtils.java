/*
 * Builds the QUA string, a run of key=value pairs joined by "&" and starting with QV=3, describing
 * platform, package, TBS SDK and core versions, core type, build, device type, channel, LCID,
 * model, screen size and OS. getQua gathers the versions and config values and hands them to
 * buildQuaString. It caches the result only when both TBS versions are at least two characters
 * long. Otherwise it returns an uncached string built with a fallback core version, so the next
 * call tries again. appendRef adds the current REF to every returned string but not to the cache,
 * so a changed REF shows up on the next call.
 */
package com.tencent.mtt.businesscenter.config;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.WindowManager;

import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.QuaExtendInfo;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.browser.BrowserFeatureHolder;
import com.tencent.mtt.boot.browser.BootFlags;
import com.tencent.mtt.businesscenter.facade.IConfigService;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.BaseSettings;
import com.tencent.smtt.sdk.WebView;

public class QuaUtils {

  /**
   * Holds the QUA without REF, and stays null until a build with a usable core version succeeds.
   */
  private static String cachedQua = null;

  public static String getQua() {
    String result = null;
    if(!TextUtils.isEmpty(cachedQua))
    {
      return appendRef(cachedQua);
    }
    Context ctx = ContextHolder.getAppContext();
    String tbsVer = Integer.toString(WebView.getTbsSDKVersion(ctx));
    // Holds the result of isX5Enabled, and stays true if that check throws.
    boolean isSysCore = true;
    try {
      isSysCore = BrowserFeatureHolder.getInstance().isX5Enabled();
    } catch (Throwable e) {
      e.printStackTrace();
    }
    String tbsCoreVer = getTbsCoreVersion(ctx);

    // Pads a five-digit core version to six digits so that buildQuaString reads the right leading
    // pair, e.g. "43600" becomes "043600", whose prefix "04" gives CO=BK.
    if(tbsCoreVer.length() == 5){
      tbsCoreVer = "0" + tbsCoreVer;
    }

    String lcid = QBContext.getInstance().getService(IConfigService.class).getLCID();

    String chid = QBContext.getInstance().getService(IConfigService.class).getCurrentChannelID();
    // On this path the core version passed on is the fixed "038230" and cachedQua is left unset.
    if(TextUtils.isEmpty(tbsVer) || TextUtils.isEmpty(tbsCoreVer) || tbsVer.length() < 2 || tbsCoreVer.length() < 2){
      result = buildQuaString(ctx, tbsVer, "038230", "P", "GE", lcid, chid, "1.2.1.1000", isSysCore);
      LogUtils.d("QUAUtils", "temp_qua qua2_v3=" + result);
    }
    else{
      cachedQua = buildQuaString(ctx, tbsVer, tbsCoreVer, "P", "GE", lcid, chid, "1.2.1.1000", isSysCore);
      LogUtils.d("QUAUtils", appendRef(cachedQua));
      result = appendRef(cachedQua);
    }
    return result;
  }

  private static String getTbsCoreVersion(Context ctx) {
    // Returns an empty string while the given boot flag is unset, which sends getQua down the
    // uncached path.
    return BootFlags.isFlagUnset(8388608) ? "" : Integer.toString(WebView.getTbsCoreVersion(ctx));
  }

  private static String appendRef(String qua2V3) {
    String newRef = QuaExtendInfo.getREF();
    // REF is added only when both the QUA and REF are non-empty; otherwise the input comes back
    // unchanged.
    if(!TextUtils.isEmpty(qua2V3) && !TextUtils.isEmpty(newRef))
    {
      qua2V3 += "&REF=" + newRef;
    }
    return qua2V3;
  }
  
  private static String buildQuaString(Context ctx, String tbsVer, String tbsCoreVer, String buildType,
                                       String platformName, String lcid, String chid, String buildVersion, boolean isSysCore) {

    String deviceType = "PHONE";
    // Device type is PAD when BaseSettings reports a pad layout, else PHONE.
    if (BaseSettings.getInstance().isPadLayout()) {
      deviceType = "PAD";
    }
    if( BaseSettings.getInstance().isPadLayout()) {
      deviceType = "PAD";
    }
    
    StringBuilder sb = new StringBuilder();

    String screenWidth = "" + getScreenWidth(ctx);
    String screenHeight = "" + getScreenHeight(ctx);

    String screenSize = screenWidth + "*" + screenHeight;

    String packageName = ctx.getApplicationInfo().packageName;
    String rstr = getPlatformCode(packageName);
    String plat = "ADR";

    sb.append("QV").append("=").append("3");
    appendParam(sb, "PL", plat);
    appendParam(sb, "PR", rstr);
    appendParam(sb, "PP", packageName);
    appendParam(sb, "PPVN", buildVersion);

    if(!TextUtils.isEmpty(tbsVer)) {
      appendParam(sb, "TBSVC", tbsVer);
    }
    // A non-numeric core version is replaced with "030000", which then drives both CO and COVC.
    if(!TextUtils.isEmpty(tbsCoreVer))
    {
      if(!StringUtils.isNumeric(tbsCoreVer)){
        tbsCoreVer = "030000";
      }
    }
    // CO is SYS when the core version is empty or isSysCore is false. Otherwise the first two
    // digits decide: "02" gives WK, "03" or "04" gives BK, and anything else gives SYS. For
    // example "044000" with isSysCore true gives CO=BK and COVC=044000.
    if(!TextUtils.isEmpty(tbsCoreVer))
    {
      if(!isSysCore) {
        appendParam(sb, "CO", "SYS");
      }
      else {
        String coreType = tbsCoreVer.substring(0, 2);
        if(coreType.equals("02")){
          appendParam(sb, "CO", "WK");
        }
        else if(coreType.equals("03") || coreType.equals("04")){
          appendParam(sb, "CO", "BK");
        }
        else{
          appendParam(sb, "CO", "SYS");
        }
      }
    }
    else{
      appendParam(sb, "CO", "SYS");
    }
    if(!TextUtils.isEmpty(tbsCoreVer)) {
      appendParam(sb, "COVC", tbsCoreVer);
    }

    appendParam(sb, "PB", platformName);
    appendParam(sb, "VE", buildType);
    appendParam(sb, "DE", deviceType);
    // An empty channel becomes "0" so CHID always carries a value.
    if (TextUtils.isEmpty(chid)) {
      chid = "0";
    }
    appendParam(sb, "CHID", chid);
    appendParam(sb, "LCID", lcid);

    String model = getModelName();
    try {
      // Turns each UTF-8 byte into one ISO-8859-1 character. If encoding fails, the value is left
      // as it was.
      model = new String(model.getBytes("UTF-8"), "ISO8859-1");
    } catch (Exception e) {
    }
    if (!TextUtils.isEmpty(model)) {
      appendParam(sb, "MO", model);
    }
    appendParam(sb, "RL", screenSize);
    String version = Build.VERSION.RELEASE;
    try {
      version = new String(version.getBytes("UTF-8"), "ISO8859-1");
    } catch (Exception e) {
    }
    if (!TextUtils.isEmpty(version)) {
      appendParam(sb, "OS", version);
    }

    appendParam(sb, "API", "" + Build.VERSION.SDK_INT);
    return sb.toString();
  }

  private static void appendParam(StringBuilder sb, String key, String value) {
    sb.append("&").append(key).append("=").append(value);
  }

  /**
   * Maps known package names to short codes. Any other package gives "TRD".
   */
  private static String getPlatformCode(String packageName) {
    if (packageName.equals("com.tencent.mm"))
      return "WX";
    if (packageName.equals("com.tencent.mobileqq"))
      return "QQ";
    if (packageName.equals("com.qzone"))
      return "QZ";
    if (packageName.equals("com.tencent.mtt"))
      return "QB";
    if (packageName.equals("com.tencent.xiafan"))
      return "QB";
    return "TRD";
  }

  private static int getScreenWidth(Context ctx) {
    // Falls back to 0 if the display lookup throws, giving an RL value such as "0*1920".
    int winW = 0;
    try {
      WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
      winW = wm.getDefaultDisplay().getWidth();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return winW;
  }

  private static int getScreenHeight(Context ctx) {
    int winH = 0;
    try {
      WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
      winH = wm.getDefaultDisplay().getHeight();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return winH;
  }

  private static String getModelName() {
    // Strips spaces, slashes, underscores, ampersands and vertical bars, then wraps the result in
    // single spaces, e.g. "Pixel 7" becomes " Pixel7 ".
    String model = Build.MODEL.replaceAll("[ |\\/|\\_|\\&|\\|]", "");
    return " " + model + " ";
  }
}
