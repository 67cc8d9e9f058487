/*
 * Shows a panel for one of two security APK variants, chosen by the type byte (0 or 1): a
 * ring-framed icon, an action button and a description label stacked vertically. The constructor
 * sizes the panel from the screen, then initViews builds the children and sets the button's first
 * state from download records: 1 to download, 2 while an unfinished task exists, 3 once a
 * downloaded file exists. While attached, the view observes the download service, and start or
 * completion callbacks for its own URL go through a main-looper handler that moves the button to
 * state 2 or 3. A click either asks the security manager to launch its app or, through the static
 * helpers, opens the downloaded APK or starts a download.
 */
package com.tencent.mtt.browser.tmslite.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.common.utils.GdiMeasureImpl;
import com.tencent.downloadprovider.DownloadproviderHelper;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.task.TaskObserver;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.browser.download.engine.DownloadInfo;
import com.tencent.mtt.browser.download.engine.DownloadTask;
import com.tencent.mtt.browser.download.facade.IBussinessDownloadService;
import com.tencent.mtt.browser.security.facade.ISecurityManager;
import com.tencent.mtt.browser.security.facade.state.InstallState;
import com.tencent.mtt.browser.setting.item.SettingItemConfig;
import com.tencent.mtt.browser.setting.item.SettingItemView;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.uifw2.base.ui.gfw.drawable.DrawableFactory;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ScrollNotifyFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ImageResIds;

import java.io.File;
import java.util.Locale;
import com.tencent.xiafan.R;


public class SecurityApkView extends ScrollNotifyFrameLayout implements TaskObserver
{
  /**
   * 0 or 1 selects the variant; view type 0 maps to file type 1 and view type 1 to file type 2 for
   * getApkFile, openOrDownload and isTaskOfType.
   */
  byte type;
  QBLinearLayout container;
  QBImageView icon;
  ApkActionButton actionButton;
  QBTextView label;
  /**
   * Pixel height of the panel container; scale is barHeight divided by the panel_height dimension,
   * and the icon size is multiplied by it.
   */
  private int barHeight;
  private float scale;
  /**
   * Stays -1 until initViews computes it from scale.
   */
  private int iconSize = -1;
  /**
   * Built once in initViews and reused if initViews runs again.
   */
  private LayerDrawable ringDrawable;

  /**
   * Bound to the main looper, so button changes asked for by task callbacks run on the UI thread:
   * message 0 moves the button to downloading (2) and message 1 to install (3). The null checks
   * cover callbacks that arrive before the button exists.
   */
  private Handler handler = new Handler(Looper.getMainLooper())
  {
    public void handleMessage(Message msg)
    {
      switch (msg.what)
      {
        case 0:
          if (SecurityApkView.this.actionButton != null)
          {

            SecurityApkView.this.actionButton.setState((byte) 2);
          }
          break;
        case 1:
          if (SecurityApkView.this.actionButton != null)
          {

            SecurityApkView.this.actionButton.setState((byte) 3);
          }
          break;
      }
    }
  };

  public SecurityApkView(Context context, byte type)
  {
    super(context);
    int w = GdiMeasureImpl.getScreenWidth(ContextHolder.getAppContext());
    int h = GdiMeasureImpl.getScreenHeight(ContextHolder.getAppContext());
    // Only screens whose short/long side ratio is not 0.5625 get a height scaled to the screen
    boolean isSpecialScreen = false;
    // If either dimension is zero or negative, the ratio check is skipped and the default panel
    // height is used.
    if ((w > 0) && (h > 0))
    {
      float ratio;
      if (w < h)
      {
        ratio = (float) w / h;
      }
      else
      {
        ratio = (float) h / w;
      }
      // The short/long ratio is scaled by 10000 and truncated. For example, 1080x1920 gives
      // exactly 0.5625, so 5625, and keeps the default height, while 1080x2340 gives about 0.4615,
      // so 4615.
      int intRatio = (int) (ratio * 10000.0F);
      if (intRatio == 5625) {
        isSpecialScreen = false;
      } else {
        isSpecialScreen = true;
      }
    }
    if (isSpecialScreen)
    {
      // Example: a 1080x2340 screen gives (int)(0.3875 * 2340) = 906 pixels, and scale becomes 906
      // divided by the panel_height dimension.
      this.barHeight = ((int) (0.3875F * Math.max(w, h)));
      this.scale = ((float) this.barHeight / ResourceUtils.getDimensionPixelSize(R.dimen.panel_height));
    }
    else
    {
      this.scale = 1.0F;
      this.barHeight = ResourceUtils.getDimensionPixelSize(R.dimen.panel_height);
    }
    this.type = type;
    // -1 is MATCH_PARENT for both width and height.
    setLayoutParams(new ViewGroup.LayoutParams(-1, -1));

    initViews();
  }

  private void initViews()
  {
    Context context = getContext();


    this.container = new QBLinearLayout(context);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, this.barHeight);

    this.container.setLayoutParams(params);
    this.container.setOrientation(LinearLayout.VERTICAL);
    this.container.setGravity(Gravity.CENTER);

    this.container.setBackgroundNormalIds(ImageResIds.BACKGROUND, R.color.panel_background);

    addView(this.container);

    this.icon = new QBImageView(context);
    // The icon dimension is scaled by the same factor as the panel height.
    this.iconSize = ((int) (this.scale * ResourceUtils.getDimensionPixelSize(R.dimen.icon_size)));
    LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(this.iconSize, this.iconSize);

    this.icon.setLayoutParams(params1);

    if (this.ringDrawable == null)
    {
      if (this.iconSize == -1) {
        return;
      }
      // Radius is half the icon size and innerRadius a quarter of that, rounded. For example,
      // iconSize 120 gives radius 60 and innerRadius 15.
      int radius = this.iconSize >> 1;
      int innerRadius = Math.round(radius * 0.25F);
      Drawable outerRingDrawable = DrawableFactory.getOvalRingDrawable(radius,
        ResourceUtils.getDimensionPixelSize(R.dimen.ring_width),
        ResourceUtils.getColor(R.color.ring_outer_color));

      Drawable innerRingDrawable = DrawableFactory.getOvalRingDrawable(radius, innerRadius, 0,
        ResourceUtils.getColor(R.color.ring_inner_color));

      LayerDrawable ringsDrawable = new LayerDrawable(new Drawable[] { outerRingDrawable, innerRingDrawable });

      Drawable originalIcon = ResourceUtils.getDrawable(R.drawable.security_icon);
      if (originalIcon == null)
      {
        this.ringDrawable = ringsDrawable;
      }
      else
      {
        // Center the icon inside the rings
        int mLeft = this.iconSize - originalIcon.getIntrinsicWidth() >> 1;
        int mTop = this.iconSize - originalIcon.getIntrinsicHeight() >> 1;

        this.ringDrawable = new LayerDrawable(new Drawable[] { ringsDrawable, originalIcon });
        this.ringDrawable.setLayerInset(1, mLeft, mTop, mLeft, mTop);
      }
    }
    this.icon.setImageDrawable(this.ringDrawable);
    this.icon.setUseMaskForNightMode(true);
    this.container.addView(this.icon);

    String downloadUrl = null;
    if (this.type == 0) {
      downloadUrl = "http://apk.example/s?aid=index&g_f=492";
    } else if (this.type == 1) {
      downloadUrl = "http://apk.example/s?aid=index&g_f=493";
    }
    byte state;
    // An unfinished task for this variant's URL starts the button as downloading; otherwise it
    // offers a download.
    if ((!TextUtils.isEmpty(downloadUrl)) && (DownloadproviderHelper.getNotCompletedDownloadTask(downloadUrl) != null)) {
      state = 2;
    } else {
      state = 1;
    }
    byte fileType;
    if (this.type == 0) {
      fileType = 1;
    } else if (this.type == 1) {
      fileType = 2;
    } else {
      fileType = -1;
    }
    // fileType -1 makes getApkFile search both variants. An existing downloaded file overrides the
    // earlier state with install (3).
    File apk = getApkFile(fileType);
    if (apk != null) {
      state = 3;
    }
    // On a repeat call the existing button is reused. It is reset, re-enabled and detached from
    // any previous parent before being added again, because a view can have only one parent.
    if (this.actionButton == null)
    {
      this.actionButton = new ApkActionButton(context, state);
      this.container.addView(this.actionButton);
    }
    else
    {
      this.actionButton.setState(state);
      this.actionButton.setEnabled(true);
      if ((this.actionButton.getParent() instanceof ViewGroup)) {
        ((ViewGroup)this.actionButton.getParent()).removeView(this.actionButton);
      }
      this.container.addView(this.actionButton);
    }

    this.label = new QBTextView(context);
    LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(-1, -2);
    params2.leftMargin = ResourceUtils.getDimensionPixelSize(R.dimen.label_margin_horizontal);
    params2.rightMargin = params2.leftMargin;
    params2.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.label_margin_top);
    this.label.setLayoutParams(params2);
    this.label.setGravity(Gravity.TOP | Gravity.LEFT);
    this.label.setTextColorNormalIds(R.color.label_text_color);
    this.label.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.label_text_size));
    this.label.setIncludeFontPadding(false);
    // Only types 0 and 1 get a description text; any other type leaves the label empty.
    if (this.type == 0) {
      this.label.setText(ResourceUtils.getString(R.string.prime_desc));
    } else {
      if (this.type == 1) {
        this.label.setText(ResourceUtils.getString(R.string.express_desc));
      }
    }
    this.container.addView(this.label);
  }

  /**
   * Recomputes the button state by the same rules as initViews, but only for types 0 and 1; other
   * types leave the button as it is. It calls setState on the actionButton created during
   * construction.
   */
  public void refresh()
  {
    String downloadUrl = null;
    if (this.type == 0) {
      downloadUrl = "http://apk.example/s?aid=index&g_f=492";
    } else if (this.type == 1) {
      downloadUrl = "http://apk.example/s?aid=index&g_f=493";
    }
    byte state;
    if (!TextUtils.isEmpty(downloadUrl))
    {
      if (DownloadproviderHelper.getNotCompletedDownloadTask(downloadUrl) != null) {
        state = 2;
      } else {
        state = 1;
      }
      byte fileType;
      if (this.type == 0) {
        fileType = 1;
      } else {
        fileType = 2;
      }
      File apk = getApkFile(fileType);
      if (apk != null) {
        state = 3;
      }
      this.actionButton.setState(state);
    }
  }

  /**
   * Returns the downloaded APK for file type 1 or 2 when a download record exists and its file is
   * on disk, otherwise null. Type -1 has no URL and falls to the else branch, which tries type 1
   * and then type 2 and returns the first file found. Any other type returns null at once.
   */
  public static File getApkFile(byte type)
  {
    DownloadTask task = null;
    String downloadUrl = null;
    switch (type)
    {
      case -1:
        downloadUrl = null;
        break;
      case 1:
        downloadUrl = "http://apk.example/s?aid=index&g_f=492";
        break;
      case 2:
        downloadUrl = "http://apk.example/s?aid=index&g_f=493";
        break;
      default:
        return null;
    }
    if (!TextUtils.isEmpty(downloadUrl))
    {
      // Only completed download records are looked up here, so a task still in progress yields no
      // file.
      task = DownloadproviderHelper.getDownloadedTask(downloadUrl);
      if (task != null)
      {
        File f = QBContext.getInstance().getService(IBussinessDownloadService.class)
                .getDownloadFileByTask(task);

        if ((f != null) && (f.exists())) {
          return f;
        }
      }
    }
    else
    {
      File f = getApkFile((byte) 1);
      if (f != null) {
        return f;
      }
      f = getApkFile((byte) 2);
      if (f != null) {
        return f;
      }
    }
    return null;
  }

  public static void openOrDownload(byte type)
  {
    // An existing downloaded file is opened for install; otherwise a download is started for types
    // 1 and 2.
    File f = getApkFile(type);
    if (f != null)
    {
      Intent result = new Intent("android.intent.action.VIEW");
      // The application context is not an Activity, so the new-task flag is required to start the
      // installer from it.
      result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      result.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
      // Failures to start the installer, such as no activity handling the intent, are only logged.
      try
      {
        ContextHolder.getAppContext().startActivity(result);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    else
    {
      // Types other than 1 and 2 leave the URL null, so nothing is downloaded.
      String downloadUrl = null;
      switch (type)
      {
        case 1:
          downloadUrl = "http://apk.example/s?aid=index&g_f=492";
          break;
        case 2:
          downloadUrl = "http://apk.example/s?aid=index&g_f=493";
          break;
      }
      if (!TextUtils.isEmpty(downloadUrl))
      {
        // Any unfinished task for the same URL is deleted first, so the download restarts as a
        // fresh task instead of sitting beside the old one.
        DownloadTask task = DownloadproviderHelper.getNotCompletedDownloadTask(downloadUrl);
        if (task != null) {
          QBContext.getInstance().getService(IBussinessDownloadService.class)
                  .deleteTask(task.getDownloadTaskId(), false);
        }
        DownloadInfo mDownloadInfo = new DownloadInfo();
        mDownloadInfo.url = downloadUrl;
        mDownloadInfo.fileName = "com.example.guard.apk";
        mDownloadInfo.hasChooserDlg = false;
        mDownloadInfo.deleteTaskIfCompleted = true;
        QBContext.getInstance().getService(IBussinessDownloadService.class)
                .startDownloadTask(mDownloadInfo);
      }
    }
  }

  /**
   * Registering here and removing in onDetachedFromWindow pair up, so the view gets task callbacks
   * only while it is attached.
   */
  protected void onAttachedToWindow()
  {
    super.onAttachedToWindow();
    QBContext.getInstance().getService(IBussinessDownloadService.class)
            .addTaskObserver(this);
  }

  protected void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();
    QBContext.getInstance().getService(IBussinessDownloadService.class)
            .removeTaskObserver(this);
  }

  public void onTaskCreated(Task task) {}

  /**
   * Acts only on a task whose URL is this view's own variant, and changes the button through the
   * handler rather than directly.
   */
  public void onTaskStarted(Task task)
  {
    if (((this.type == 0) && (isTaskOfType(task, (byte) 1))) || ((this.type == 1) && (isTaskOfType(task, (byte) 2)))) {
      this.handler.sendEmptyMessage(0);
    }
  }

  public void onTaskProgress(Task task) {}

  /**
   * Completion of this view's own variant switches the button to install through the handler.
   */
  public void onTaskCompleted(Task task)
  {
    if (((this.type == 0) && (isTaskOfType(task, (byte) 1))) || ((this.type == 1) && (isTaskOfType(task, (byte) 2)))) {
      this.handler.sendEmptyMessage(1);
    }
  }

  /**
   * True only for a DownloadTask whose URL, lowercased with Locale.ENGLISH so the result does not
   * depend on the device locale, equals the URL for file type 1 or 2. Null tasks, other task
   * kinds, empty URLs and other type values give false.
   */
  public static boolean isTaskOfType(Task task, byte type)
  {
    if ((task != null) && ((task instanceof DownloadTask)))
    {
      String lowerCaseUrl = ((DownloadTask) task).getTaskUrl();
      if (!TextUtils.isEmpty(lowerCaseUrl))
      {
        lowerCaseUrl = lowerCaseUrl.toLowerCase(Locale.ENGLISH);
        if (type == 1) {
          return "http://apk.example/s?aid=index&g_f=492".equals(lowerCaseUrl);
        }
        if (type == 2) {
          return "http://apk.example/s?aid=index&g_f=493".equals(lowerCaseUrl);
        }
      }
    }
    return false;
  }

  public void onTaskFailed(Task task) {}

  public void onTaskExtEvent(Task task) {}

  /**
   * A button whose state byte drives its text and clickability: 1 offers a download, 2 shows
   * downloading and is disabled, 3 offers install, and -1 means unset.
   */
  class ApkActionButton
          extends SettingItemView
          implements View.OnClickListener
  {
    byte state = -1;
    LinearLayout.LayoutParams layoutParams;

    public ApkActionButton(Context context, byte state)
    {
      super(context, 101, 103, SettingItemConfig.getInstance());
      setState(state);
      setOnClickListener(this);
    }

    public void setState(byte state)
    {
      // Setting the same state again does nothing. An unknown value leaves the text as it was and
      // records -1.
      if (this.state != state)
      {
        this.state = state;
        switch (state)
        {
          case 1:
            // Layout params are created on the first valid state only.
            if (this.layoutParams == null) {
              applyConfig();
            }
            if (SecurityApkView.this.type == 0) {
              setText(ResourceUtils.getString(R.string.prime_download));
            } else if (SecurityApkView.this.type == 1) {
              setText(ResourceUtils.getString(R.string.express_download));
            }
            setEnabled(true);
            setFocusable(true);
            setClickable(true);
            break;
          case 2:
            if (this.layoutParams == null) {
              applyConfig();
            }
            setText(ResourceUtils.getString(R.string.downloading));
            // The button is disabled while downloading, and onClick also ignores state 2.
            setEnabled(false);
            setFocusable(false);
            setClickable(false);
            break;
          case 3:
            if (this.layoutParams == null) {
              applyConfig();
            }
            setText(ResourceUtils.getString(R.string.install));
            setEnabled(true);
            setFocusable(true);
            setClickable(true);
            break;
          default:
            this.state = -1;
        }
      }
    }

    private void applyConfig()
    {
      this.layoutParams = new LinearLayout.LayoutParams(-1, ResourceUtils.getDimensionPixelSize(R.dimen.button_height));
      this.layoutParams.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.button_margin_top);
      this.layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
      setLayoutParams(this.layoutParams);
    }

    public void onClick(View v)
    {
      // States 1 and 3 record statistics and call performAction with true for type 0 and false for
      // type 1. State 3 for type 0 records two statistics.
      switch (this.state)
      {
        case 1:
          if (SecurityApkView.this.type == 0)
          {
            StatManager.getInstance().addStat("ALNLJ1");
            performAction(true);
          }
          else
          {
            if (SecurityApkView.this.type == 1)
            {
              StatManager.getInstance().addStat("ALNJS2");
              performAction(false);
            }
          }
          break;
        case 2:
          break;
        case 3:
          if (SecurityApkView.this.type == 0)
          {
            StatManager.getInstance().addStat("ALNLJ2");
            StatManager.getInstance().addStat("ALNLJ3");
            performAction(true);
          }
          else
          {
            if (SecurityApkView.this.type == 1)
            {
              StatManager.getInstance().addStat("ALNJS3");
              performAction(false);
            }
          }
          break;
        default:
          // An unexpected state is reset to -1, so a later setState with any valid value takes
          // effect.
          this.state = -1;
      }
    }

    public void performAction(boolean isPrime)
    {
      // Falls back to openOrDownload (file type 1 when isPrime is true, 2 otherwise) when the
      // install state is UNINSTALL or ScreenUtils.isSupported() is false. Only when both checks
      // pass does it launch the security app, with a task type chosen by isPrime.
      if (QBContext.getInstance().getService(ISecurityManager.class).getInstallState() ==
              InstallState.UNINSTALL)
      {
        SecurityApkView.openOrDownload(isPrime ? (byte) 1 : (byte) 2);
      }
      else if (ScreenUtils.isSupported())
      {
        int taskType = 9502721;
        if (!isPrime) {
          taskType = 9633793;
        }
        QBContext.getInstance().getService(ISecurityManager.class).launchSecurityApp(
                ContextHolder.getAppContext(), taskType);
      }
      else
      {
        SecurityApkView.openOrDownload(isPrime ? (byte) 1 : (byte) 2);
      }
    }
  }
}
