/*
 * Implements the share channel with app type 3. share() checks that the target is supported and
 * records stats. Then, depending on the LOGINB4SHARE setting, it either shares at once or first
 * asks the account service for a quick login. The login callbacks set loginState to 1 on success
 * or 2 on failure and continue with performShare() in both cases. shareContent checks the local
 * image and, depending on ShareHelper.qzonePackage, either starts QQShareActivity with a bundle
 * from buildLinkBundle or buildImageBundle, or hands the share to ShareAppHelper. A listener
 * registered in the constructor reads loginState when a share finishes, may show a guide overlay,
 * resets the state and unregisters itself.
 */
package com.tencent.mtt.browser.share.export.socialshare;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.account.facade.AccountUIListener;
import com.tencent.mtt.base.account.facade.IAccountService;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.stat.facade.IUserActionStatServer;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.base.utils.PackageUtils2;
import com.tencent.mtt.browser.share.export.ShareImpl;
import com.tencent.mtt.browser.share.export.socialshare.guide.ShareGuideView;
import com.tencent.mtt.browser.share.export.socialshare.qqshare.QQShareActivity;
import com.tencent.mtt.browser.share.facade.ShareStateListener;
import com.tencent.mtt.browser.share.inhost.ShareHelper;
import com.tencent.mtt.browser.window.FloatViewManager;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.PublicSettingManager2;
import com.tencent.smtt.image.gif.GifDrawable;

import java.io.File;
import java.util.ArrayList;
import com.tencent.xiafan.R;


public class QzoneShareItem extends ShareItemBase implements AccountUIListener
{
  /**
   * Login outcome for the current share: 0 when none or reset, 1 after a successful login, 2 after
   * a failed one. The login callbacks write it, and the finish listener from the constructor reads
   * and clears it.
   */
  private int loginState;

  public QzoneShareItem()
  {
    this.loginState = 0;
    // Each instance registers its own listener, which removes itself in its first onShareFinished
    // call.
    ShareStateListener listener = new ShareStateListener()
    {
      @Override
      public void onShareInfoUpdated()
      {
      }

      @Override
      public void onShareFinished(int result, int appType)
      {
        Activity activity;
        // Only a successful result (0) leads to the guide and the stats; any other result goes
        // straight to the reset and unregister below.
        if (result == 0)
        {
          if (QzoneShareItem.this.loginState == 1)
          {
            // Prefers the activity carried on the message and falls back to the recorded activity.
            // If both are null, the method returns before loginState is reset and before the
            // listener is removed.
            if (QzoneShareItem.this.getShareMessage().activity == null)
              activity = ActivityHandler.getInstance().getRecordActivity();
            else
              activity = QzoneShareItem.this.getShareMessage().activity;
            if (activity == null)
              return;
            // The guide is added as a full-screen float view only when shouldShowGuide allows it
            // for this activity.
            if (QzoneShareItem.this.shouldShowGuide(activity))
            {
              ShareGuideView guideView = new ShareGuideView(activity);
              FloatViewManager.getInstance().showFloatView(guideView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            }
            // The suffix records the login outcome: CCSH02_0 after a successful login, CCSH02_2
            // after a failed one.
            StatManager.getInstance().statUserBehavior("CCSH02" + "_" + 0);
          }
          else if (QzoneShareItem.this.loginState == 2)
          {
            StatManager.getInstance().statUserBehavior("CCSH02" + "_" + 2);
          }
        }
        QzoneShareItem.this.loginState = 0;
        ShareManager.getInstance().removeListener(this);
      }
    };
    ShareManager.getInstance().addListener(listener);
  }

  @Override
  public String getName()
  {
    return ResourceUtils.getString(R.string.qzone_share_name);
  }

  @Override
  public Bitmap getIcon()
  {
    return ResourceUtils.getBitmap(R.drawable.qzone_share_icon);
  }

  /**
   * The type id 6 is a separate number from the app type 3; the app type is what finish
   * notifications and ShareItemFactory use for this item.
   */
  @Override
  public String getTypeId()
  {
    return String.valueOf(6);
  }

  @Override
  public int getAppType()
  {
    return 3;
  }

  @Override
  public boolean isLoggedIn()
  {
    // Starts as true, so when the account service or its user info is unavailable the item counts
    // as logged in and share() skips the login step.
    boolean logined = true;
    IAccountService service = QBContext.getInstance().getService(IAccountService.class);
    if ((service != null) && (service.getCurrentUserInfo() != null))
      logined = service.getCurrentUserInfo().isLogined();
    else
      LogUtils.d("QzoneClientItem", "get AccoutService Fail");
    return logined;
  }

  @Override
  public void login()
  {
    // Registers this object as a UI listener before the quick login starts, so onLoginSuccess or
    // onLoginFailed reach it; each of those callbacks unregisters it again.
    Bundle bundle = new Bundle();
    bundle.putInt("key_from_where", 30);
    bundle.putBoolean("LOGIN_CUSTOM_NEED_TOAST", false);
    QBContext.getInstance().getService(IAccountService.class).addUIListener(this);
    QBContext.getInstance().getService(IAccountService.class).doQuickLoginQQ(bundle);
  }

  @Override
  public void onLoginFailed(int errorCode, String message)
  {
    LogUtils.d("QzoneClientItem", "onLoginFailed : " + message);
    // A failed login still goes on with the share; loginState 2 makes the finish listener record
    // the failure stat and skip the guide.
    this.loginState = 2;
    performShare();
    QBContext.getInstance().getService(IAccountService.class).removeUIListener(this);
  }

  @Override
  public void onLoginSuccess()
  {
    this.loginState = 1;
    performShare();
    QBContext.getInstance().getService(IAccountService.class).removeUIListener(this);
  }

  @Override
  public void share()
  {
    // For an unsupported source, only the not-installed toast is shown; the method returns before
    // any stats, before super.share() and before the login check.
    if (!ShareImpl.getInstance().isSupportQZone(getShareMessage().fromWhere))
    {
      MttToaster.show(String.format(ResourceUtils.getString(R.string.app_not_installed_format), new Object[] { "QQ空间或QQ" }), 0);
      return;
    }
    QBContext.getInstance().getService(IUserActionStatServer.class).statUserAction(266);
    if (getShareMessage().fromWhere == 13)
      StatManager.getInstance().statUserBehavior("AWNJ106");
    // The base share() runs before the login decision, whichever branch follows.
    super.share();
    // Log in with QQ first unless the setting turns this off
    String str = PublicSettingManager2.getInstance().getString("LOGINB4SHARE", "1");
    // Only the exact value "1" enables login before sharing, and "1" is also the default when the
    // setting is absent; any other value shares directly.
    if (TextUtils.equals(str, "1"))
    {
      if (isLoggedIn())
        performShare();
      else
        login();
    }
    else
      performShare();
  }

  @Override
  protected void onPrepareShare()
  {
  }

  @Override
  protected void shareContent(int type, String title, String url, Bitmap image, String imagePath, Bitmap thumb, Bitmap icon, byte[] data)
  {
    try
    {
      // Support is checked again here; if the check fails, nothing is shown and no finish is
      // notified.
      if (ShareImpl.getInstance().isSupportQZone(getShareMessage().fromWhere))
      {
        // Both package branches need an image path. A missing path or a missing file only shows a
        // toast and does not notify listeners of a finish.
        if (TextUtils.isEmpty(imagePath))
        {
          MttToaster.show(R.string.share_image_missing, 0);
          return;
        }
        File imageFile = new File(imagePath);
        if (!imageFile.exists())
        {
          MttToaster.show(R.string.share_image_missing, 0);
        }
        else if ("com.tencent.mobileqq".equals(ShareHelper.qzonePackage))
        {
          Activity activity = ActivityHandler.getInstance().getRecordActivity();
          if (activity == null)
          {
            // With no activity to start from, failure (-1) is reported for app type 3 so the
            // listeners see the share end.
            ShareManager.getInstance().notifyShareFinished(-1, 3);
          }
          else
          {
            Bundle bundle = null;
            String validUrl = ShareImpl.getValidShareUrl(url);
            // A valid link whose image is not a GIF is shared as a link (req_type 1) with the
            // image as its picture. A GIF or an empty valid URL makes it share the local image
            // itself (req_type 5).
            if ((!TextUtils.isEmpty(validUrl)) && (!GifDrawable.isGif(imageFile)))
              bundle = buildLinkBundle(validUrl, imagePath);
            else
              bundle = buildImageBundle(imagePath);
            if (bundle == null)
            {
              ShareManager.getInstance().notifyShareFinished(-1, 3);
            }
            else
            {
              Intent intent = new Intent(activity, QQShareActivity.class);
              intent.putExtras(bundle);
              intent.putExtra("key_to_app", getAppType());
              // Tags the intent with this item's app type and the message's source, using -1 as
              // the source when there is no message.
              intent.putExtra("key_from_where", getShareMessage() == null ? -1 : getShareMessage().fromWhere);
              activity.startActivity(intent);
            }
          }
        }
        else if ("com.qzone".equals(ShareHelper.qzonePackage))
        {
          ShareAppHelper helper = new ShareAppHelper(ContextHolder.getAppContext());
          // This branch reports success (0) right after handing off the share, without waiting for
          // any result from the other app.
          helper.share(type, title, url, imagePath, "com.qzone", null);
          ShareManager.getInstance().notifyShareFinished(0, 3);
        }
      }
    }
    catch (Exception e)
    {
      // Any exception during the share becomes a generic failure toast; listeners are not
      // notified.
      MttToaster.show(ResourceUtils.getString(R.string.share_failed), 0);
    }
  }

  public static boolean checkQqInstalled()
  {
    // Starts as true, so the method returns false only when getApplicationInfo throws for the
    // second package.
    boolean installed = true;
    try
    {
      // Mobile QQ is only looked up when TIM is not installed
      if (PackageUtils2.getPackageInfo("com.tencent.tim", ContextHolder.getAppContext()) == null)
      {
        PackageManager packageManager = ContextHolder.getAppContext().getPackageManager();
        packageManager.getApplicationInfo("com.tencent.mobileqq", 8192);
      }
      // Reached whenever no exception is thrown, including when only the first package is
      // installed. It points qzonePackage at the package that shareContent routes through
      // QQShareActivity.
      ShareHelper.qzonePackage = "com.tencent.mobileqq";
    }
    catch (PackageManager.NameNotFoundException e)
    {
      e.printStackTrace();
      installed = false;
    }
    return installed;
  }

  private Bundle buildLinkBundle(String targetUrl, String imagePath)
  {
    String description = getShareMessage().description;
    String title = getShareMessage().title;
    String summary;
    // Drops the summary when it repeats the title. For example, title "News" with description
    // "News" gives no summary, while "News" with "Today" keeps "Today".
    if ((!TextUtils.isEmpty(title)) && (!TextUtils.isEmpty(description)) && (title.equals(description)))
      summary = null;
    else
      summary = description;
    Bundle bundle = new Bundle();
    bundle.putString("appName", "" + ResourceUtils.getString(R.string.app_name));
    bundle.putInt("req_type", 1);
    // The "" + prefix turns a null title into the text "null" instead of leaving the key unset.
    bundle.putString("title", "" + title);
    // The summary is stored only when both values are non-null and differ; a null title therefore
    // also drops the summary.
    if ((title != null) && (summary != null) && (!title.equals(summary)))
      bundle.putString("summary", "" + summary);
    bundle.putString("targetUrl", "" + targetUrl);
    ArrayList<String> imageUrls = new ArrayList<String>();
    // sharePicUrl takes priority over the local image path; when both are empty, no imageUrl key
    // is set.
    if (!TextUtils.isEmpty(getShareMessage().sharePicUrl))
    {
      imageUrls.add(getShareMessage().sharePicUrl);
      bundle.putStringArrayList("imageUrl", imageUrls);
    }
    else if (!StringUtils.isEmpty(imagePath))
    {
      imageUrls.add(imagePath);
      bundle.putStringArrayList("imageUrl", imageUrls);
    }
    return bundle;
  }

  private Bundle buildImageBundle(String imagePath)
  {
    String description = getShareMessage().description;
    String title = getShareMessage().title;
    String summary = null;
    // Uses the same rule as buildLinkBundle: the description is kept unless it equals a non-empty
    // title. Here null values are stored as they are rather than turned into text.
    if ((TextUtils.isEmpty(title)) || (TextUtils.isEmpty(description)) || (!title.equals(description)))
      summary = description;
    Bundle bundle = new Bundle();
    bundle.putString("appName", "" + ResourceUtils.getString(R.string.app_name));
    bundle.putInt("req_type", 5);
    bundle.putString("summary", summary);
    bundle.putString("title", title);
    bundle.putString("imageLocalUrl", imagePath);
    bundle.putInt("cflag", 1);
    return bundle;
  }
}
