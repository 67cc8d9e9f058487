/*
 * Builds and drives a confirmation dialog for one pending download: a header with file icon,
 * editable name, size, security tag, charge tip and an optional safe-URL checkbox, above a
 * vertical stack of action buttons. The constructor builds both layouts and registers a security
 * listener; the caller then supplies the DownloadInfo, name and size and calls show, and the
 * dismiss listener and the refresh paths read downloadInfo without null checks. MD5 and security
 * results arrive on background threads, fill fields of the shared DownloadInfo and call
 * refreshButtons, which may pick a new downloadType and then posts refreshStyle to the main thread
 * to change the buttons. Each action button marks actionTaken, runs one handler (handleDownload,
 * handleHighSpeedAction, startDownload, showOfflineDownload or saveToBaiduyun) and dismisses. The
 * dismiss listener unhooks the listeners and reports stats from downloadType and the md5Checked,
 * securityChecked and timedOut flags.
 */
package com.tencent.mtt.browser.download.bt;

import MTT.SoftAnalyseInfo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.taf.JceInputStream;
import com.tencent.common.data.filetype.DownloadFileTypeUtils;
import com.tencent.common.data.filetype.FileCategory;
import com.tencent.common.data.mime.MimeTypeValidator;
import com.tencent.common.http.Apn;
import com.tencent.common.http.QueenConfig;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.SdCardInfo;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.downloadprovider.DownloadproviderHelper;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.dialog.ContentDialog;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.PackageUtils2;
import com.tencent.mtt.base.utils.QBUrlUtils;
import com.tencent.mtt.base.wup.DomainWhiteListManager;
import com.tencent.mtt.browser.download.business.DownloadBusinessExecutor;
import com.tencent.mtt.browser.download.business.DownloadBusinessManager;
import com.tencent.mtt.browser.download.engine.DownloadInfo;
import com.tencent.mtt.browser.download.engine.DownloadTask;
import com.tencent.mtt.browser.download.facade.Md5CheckResult;
import com.tencent.mtt.browser.download.notification.DownloadTaskManager;
import com.tencent.mtt.browser.file.facade.IBaiduyunManager;
import com.tencent.mtt.browser.file.facade.IFileManagerinhost;
import com.tencent.mtt.browser.file.facade.IFileOpenManager;
import com.tencent.mtt.browser.file.facade.IWeiyunManager;
import com.tencent.mtt.browser.file.facade.IWeiyunofflineManager;
import com.tencent.mtt.browser.security.facade.ISecurityManager;
import com.tencent.mtt.browser.security.facade.SecurityCheckResult;
import com.tencent.mtt.browser.security.facade.SecurityListenerAdapter;
import com.tencent.mtt.browser.security.facade.SecurityResultListener;
import com.tencent.mtt.browser.setting.manager.UserSettingManager;
import com.tencent.mtt.browser.video.facade.IVideoService;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.businesscenter.facade.IHostFileServer;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.PublicSettingManager2;
import com.tencent.mtt.uifw2.base.ui.widget.QBCheckBox;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.uifw2.base.ui.widget.StyledTextView;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.smtt.export.internal.interfaces.SecurityLevelBase;
import com.tencent.tbs.common.download.BaseDownloadManager;

import java.net.MalformedURLException;
import java.net.URL;
import com.tencent.xiafan.R;

/**
 * Listens for four kinds of callback: activity results from the rename page, download task state,
 * file name and size updates for a pre-download task, and security check results.
 */
public class DownloadChooserDialog implements ActivityHandler.ActivityResultListener, DownloadTaskManager.DownloadStateListener, DownloadTask.IRefreshFileNameAndSizeForPreDownloadTask, SecurityResultListener
{

  /**
   * Wrapper dialog that holds rootLayout; its dismiss listener, set in the constructor, does all
   * the teardown.
   */
  ContentDialog dialog;
  QBLinearLayout rootLayout;

  Context context;
  StyledTextView topButton;
  StyledTextView primaryButton;
  StyledTextView secondaryButton;
  StyledTextView weiyunButton;
  StyledTextView baiduyunButton;
  StyledTextView offlineButton;

  QBTextView fileNameView;
  QBTextView sizeView;
  QBTextView tipView;
  QBTextView chargeTipView;
  StyledTextView securityView;
  QBCheckBox autoCheckBox;
  QBImageView renameIcon;
  QBLinearLayout buttonLayout;
  QBLinearLayout contentLayout;
  QBLinearLayout checkLayout;

  QBImageView topDivider;
  QBImageView primaryDivider;
  QBImageView secondaryDivider;
  QBImageView weiyunDivider;
  QBImageView baiduyunDivider;
  QBImageView offlineDivider;

  DownloadInfo downloadInfo;

  /**
   * Written under the instance monitor by every click handler except the weiyun one. The dismiss
   * listener reads it under the same monitor to decide whether the dialog closed without any
   * action.
   */
  public boolean actionTaken = false;
  BaseDownloadManager.OnDownloadFeedbackListener feedbackListener;
  /**
   * Name shown in the header; set by setFileName and used for the rename request and for the
   * baiduyun stat category, while downloads read the text view through getFileNameInput.
   */
  String fileName = "";
  /**
   * When true, getFileNameInput returns null whatever was typed, so every name-validating path
   * stops.
   */
  boolean fileNameLocked = false;
  /**
   * First security payload that decoded; once it is non-null, later security results skip decoding
   * and only refresh the tag.
   */
  SoftAnalyseInfo softAnalyseInfo = null;
  boolean showOffline = false;
  /**
   * True from registerSecurityListener until a download path takes ownership of the pre-download;
   * while true, unregisterSecurityListener also cancels the pre-download task for this URL.
   */
  boolean preDownloadPending = true;
  boolean forceChargeTip = false;
  boolean showSecondary = false;
  boolean showWeiyun = false;
  boolean showBaiduyun = false;
  boolean dismissed=false;

  boolean topButtonVisible = false;
  boolean noSafeUrlPrompt = false;
  boolean statReported = false;

  /**
   * Security tag state reported as the suffix of the dismiss stat, e.g. "ALNS1_4" when no result
   * arrived; onSecurityResult maps the server level onto 1 to 4.
   */
  int securityLevel = 4;

  /**
   * Business type in the range 0 to 7, clamped by the constructor; it picks the button labels, the
   * checkbox, the stats and the download branch, and refreshButtons recomputes it only while it is
   * still 0.
   */
  int downloadType = 0;
  /**
   * Mirrors the checkbox through its change listener; handleDownload reads it to choose between
   * the original and the safe URL.
   */
  boolean useSafeUrl = true;
  boolean buttonPressed = false;
  /**
   * The two check flags and timedOut are set from background threads; the timeout in
   * setDownloadInfo forces both flags true so refreshButtons stops waiting.
   */
  boolean md5Checked = false;
  boolean securityChecked = false;
  boolean timedOut = false;
  /**
   * Starts true and picks which branch of refreshSafeUrlOption, handleDownload and the stats runs
   * for types 1 and 2.
   */
  boolean safeUrlDefault = true;

  String statSafeUrlOffShown = "ATNX5_100";
  String statSafeUrlOffDownload = "ATNX5_101";
  String statSafeUrlOnDownload = "ATNX5_102";
  String statFallbackClick = "ATNX5_103";
  String statSecondaryOff = "ATNX5_104";
  String statSecondaryAlt = "ATNX5_110";
  String statSecondaryOn = "ATNX5_111";

  boolean isSafeApk = false;

  /**
   * Progress dialog built by showWaitingDialog; onCancelClicked dismisses it and clears this
   * field.
   */
  protected DownloadProgressDialog cancelDialog = null;
  SecurityListenerAdapter securityListener ;
  private Handler mainHandler = null;
  private long lastTime = 0;
  private boolean pendingFlag = false;


  /**
   * Example: a downLoadType of 9 is out of range and becomes 0, so the dialog starts with no top
   * button and may later switch type in refreshButtons. The file name passed here only chooses the
   * header icon; the shown name comes from setFileName.
   */
  public DownloadChooserDialog(Context context, String fileName, boolean showOffline, boolean showSecondary,boolean allowBaiduyun,boolean forceChargerTip, int downLoadType,boolean isStat,String showHead)
  {

    // When true, type 3 uses the quick-download labels and a primary click records "N439".
    noSafeUrlPrompt = isStat;
    forceChargeTip = forceChargerTip;
    this.context = context;
    mainHandler = new Handler(Looper.getMainLooper());
    if (downLoadType >= 0 && downLoadType <= 7)
      downloadType = downLoadType;
    else
      downloadType = 0;

    this.showSecondary = showSecondary;
    // The weiyun button and the secondary button are mutually exclusive; the baiduyun button also
    // needs showSecondary, the caller's permission and the "key_baiduyun_enable" preference, which
    // defaults to true.
    showWeiyun = !showSecondary;
    this.showBaiduyun = allowBaiduyun&&showSecondary&&PublicSettingManager2.getInstance().getPreferenceDownBool("key_baiduyun_enable",true);

    securityListener = new SecurityListenerAdapter()
    {
    };

    this.showOffline = showOffline;

    rootLayout = new QBLinearLayout(context);
    rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    rootLayout.setBackgroundNormalIds(0, R.color.dialog_background);
    // Re-applies the security tag padding on each focus change, the same padding that
    // onSecurityResult sets after changing the tag style.
    dialog = new ContentDialog(this.context)
    {
      @Override
      public void onWindowFocusChanged(boolean hasFocus)
      {
        super.onWindowFocusChanged(hasFocus);

        if(securityView!=null)
          securityView.setPadding(ResourceUtils.getDimensionPixelSize(R.dimen.security_tag_padding), 0, ResourceUtils.getDimensionPixelSize(R.dimen.security_tag_padding), 0);

      }
    };
    dialog.setContentMaxHeight(ResourceUtils.getDimension(R.dimen.dialog_content_max_height));

    // Runs on every dismissal, including back key and outside touch, so the teardown here does not
    // rely on any button handler having run.
    DialogInterface.OnDismissListener m_qDismissListener = new DialogInterface.OnDismissListener()
    {
      @Override
      public void onDismiss(DialogInterface dialog)
      {
        DownloadTaskManager.getInstance().removeListener(DownloadChooserDialog.this);
        // Type 6 dismissed without a button press (back key or outside touch) gets its own stat;
        // buttonPressed is set by the handlers just before they call dismiss.
        if(!buttonPressed&&downloadType==6)
        {
            StatManager.getInstance().statUserBehavior(DownloadDialogManager.statCode41);
        }
        ActivityHandler.getInstance().removeActivityResultListener(DownloadChooserDialog.this);
        DownloadBusinessManager.getInstance().onChooserDismissed(downloadInfo.url);
        boolean bActionTaken;
        // Read under the same lock the click handlers write it with; bActionTaken is true when the
        // dialog closed with no action.
        synchronized (DownloadChooserDialog.this)
        {
          bActionTaken = !actionTaken;
        }
        if (bActionTaken)
        {
          if (DownloadFileTypeUtils.isApkFile(getFileNameInput(false)))
          {
            StatManager.getInstance().statUserBehavior("ARNX4");
            LogUtils.d("DownloadChooserDialog","DialogDissmiss and return stat.");
          }

          // Closing with no action unregisters here, and because preDownloadPending is still true
          // this also cancels the pre-download task.
          unregisterSecurityListener();
        }

        StatManager.getInstance().statUserBehavior("ALNS1_" + securityLevel);
        // statReported makes the APK stats below fire at most once per instance. Example: the
        // timeout fired, so timedOut and both check flags are true; a type 0 APK then records
        // "ATNX15_nohighdownload_noresult" followed by "ATNX15_nohighdownload_failed_both".
        if (!statReported && DownloadFileTypeUtils.isApkFile(downloadInfo.fileName))
        {
          if (downloadType == 1)
          {
            if (safeUrlDefault)
            {
              StatManager.getInstance().statUserBehavior("ARNX5");
            } else
            {
              StatManager.getInstance().statUserBehavior(statSafeUrlOffShown);
            }
          } else if(downloadType == 2){
            StatManager.getInstance().statUserBehavior("ARNX9");
          }
          else if(downloadType==3){
            StatManager.getInstance().statUserBehavior("ARNX13");
          }
          else if(!timedOut && !md5Checked && !securityChecked ){
            StatManager.getInstance().statUserBehavior("ATNX15_nohighdownload_userclick_fast");
          }
          else {
           StatManager.getInstance().statUserBehavior("ATNX15_nohighdownload_noresult");

           if(!md5Checked && !securityChecked ){
             StatManager.getInstance().statUserBehavior("ATNX15_nohighdownload_timeout_both");
           }
           else if(!md5Checked && securityChecked ){
             StatManager.getInstance().statUserBehavior("ATNX15_nohighdownload_timeout_md5");
           }
           else if(md5Checked && !securityChecked ){
             StatManager.getInstance().statUserBehavior("ATNX15_nohighdownload_timeout_sec");
           }
           else if(md5Checked && securityChecked ){
             StatManager.getInstance().statUserBehavior("ATNX15_nohighdownload_failed_both");
           }
           else
           {
             if(timedOut){
               StatManager.getInstance().statUserBehavior("ATNX15_nohighdownload_timeout");
             }
           }
          }
          statReported = true;
        }
      }
    };
    dialog.setOnDismissListener(m_qDismissListener);
    dialog.addContent(rootLayout);
    this.context = context;

    // Orientation 1 is vertical. Each create method assigns its field before the following addView
    // reads it, so these calls must stay in this order.
    rootLayout.setOrientation(1);
    createHeaderLayout(fileName);
    rootLayout.addView(contentLayout);
    createButtonLayout();
    rootLayout.addView(buttonLayout);
    registerSecurityListener();

  }

      /**
       * Returns an empty string except for types 1 and 2; callers hide the checkbox row when the
       * hint is empty. Type 2 uses the alternate hint when the download's security level is 1 or
       * 2.
       */
      String getHintText()
  {
    String hintText = "";

    if (downloadType == 1)
      hintText = ResourceUtils.getString(R.string.download_chooser_hint_2);
    else if (downloadType == 2)
    {
      if (downloadInfo != null && (downloadInfo.mDownloadSecurityLevel == 1 || downloadInfo.mDownloadSecurityLevel == 2))
        hintText = ResourceUtils.getString(R.string.download_chooser_easybox_tips_2);
      else
        hintText = ResourceUtils.getString(R.string.download_chooser_easybox_tips);
    }

    return hintText;
  }

  /**
   * Builds the buttons top to bottom: the top button (hidden unless shown), the primary button,
   * then the optional weiyun, offline, secondary and baiduyun buttons, each followed by a 2-pixel
   * divider. Labels come from a string array at indexes 2 to 5.
   */
  QBLinearLayout createButtonLayout()
  {
    buttonLayout = new QBLinearLayout(context);

    buttonLayout.setOrientation(LinearLayout.VERTICAL);

    String[] strLabels = ResourceUtils.getStringArray(R.array.download_chooser_buttons);

    int buttonHeight = ResourceUtils.getDimensionPixelSize(R.dimen.button_height);

    LinearLayout.LayoutParams buttonParams;

    topButton = new StyledTextView(context, 1);

    buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, buttonHeight);
    topButton.setLayoutParams(buttonParams);
    topButton.setSingleLine(true);
    topButton.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
    topButton.setTextSize(ResourceUtils.getDimension(R.dimen.button_text_size));

    // Starts hidden; refreshStyle shows it later for types 3 and 6 and hides it for types 2 and 7.
    topButton.setVisibility(View.GONE);
    buttonLayout.addView(topButton);

    buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
    topDivider = new QBImageView(context);
    topDivider.setLayoutParams(buttonParams);
    topDivider.setBackgroundNormalIds(0, R.color.divider_line);
    buttonLayout.addView(topDivider);
    topDivider.setVisibility(View.GONE);

    // The top button hands off to the market flow; unregisterSecurityListener runs while
    // preDownloadPending is still true, so the pre-download for this URL is cancelled.
    topButton.setOnClickListener(new View.OnClickListener()
    {

      @Override
      public void onClick(View v)
      {
          if (downloadType == 6){
              StatManager.getInstance().statUserBehavior(DownloadDialogManager.statCode43);
          }
        synchronized (DownloadChooserDialog.this)
        {
          actionTaken = true;
        }
        handleHighSpeedAction();
        unregisterSecurityListener();
        buttonPressed = true;
        dismiss();
      }

    });

    // topButtonVisible is still false at this point, so only a type 3 dialog starts with the top
    // button showing.
    boolean shown = topButtonVisible || downloadType == 3;
    if (shown)
    {
      topButton.setFocusable(true);
      topButton.setVisibility(View.VISIBLE);
      topDivider.setVisibility(View.VISIBLE);

    }
    // Style 3 is used when a top button sits above the primary button and style 1 otherwise;
    // refreshStyle applies the same pairing when it toggles the top button.
    int primaryStyle = shown ? 3 : 1;

    primaryButton = new StyledTextView(context, primaryStyle);
    primaryButton.setSingleLine(true);
    primaryButton.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
    primaryButton.setFocusable(true);
    buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, buttonHeight);
    primaryButton.setLayoutParams(buttonParams);
    primaryButton.setTextSize(ResourceUtils.getDimension(R.dimen.button_text_size));
    // Starts the normal download through handleDownload, which clears preDownloadPending first so
    // a running pre-download is taken over rather than cancelled.
    primaryButton.setOnClickListener(new View.OnClickListener()
    {

      @Override
      public void onClick(View v)
      {
          if (downloadType == 6){
              StatManager.getInstance().statUserBehavior(DownloadDialogManager.statCode42);
          }
        synchronized (DownloadChooserDialog.this)
        {
          actionTaken = true;
        }

        if (noSafeUrlPrompt)
          StatManager.getInstance().statUserBehavior("N439");
        else
        {
          if(!TextUtils.isEmpty(downloadInfo.safeUrl)) {
          }

        }

        handleDownload(false);
        buttonPressed = true;

        dismiss();


      }

    });
    buttonLayout.addView(primaryButton);

    primaryDivider = new QBImageView(context);
    buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
    primaryDivider.setLayoutParams(buttonParams);
    primaryDivider.setBackgroundNormalIds(0, R.color.divider_line);
    buttonLayout.addView(primaryDivider);

    // The weiyun click sets neither actionTaken nor buttonPressed and dismisses only when the
    // share call returns true, so that dismissal counts as no action and cancels the pre-download.
    if (showWeiyun)
    {
      weiyunButton = new StyledTextView(context, 3);

      weiyunButton.setText(strLabels[3]);
      buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, buttonHeight);
      weiyunButton.setLayoutParams(buttonParams);
      weiyunButton.setTextSize(ResourceUtils.getDimension(R.dimen.button_text_size));
      weiyunButton.setOnClickListener(new View.OnClickListener()
      {

        @Override
        public void onClick(View v)
        {
          IFileManagerinhost fmInhost = QBContext.getInstance().getService(IFileManagerinhost.class);
          if (fmInhost != null)
          {
            IWeiyunManager weiyunManager = fmInhost.getWeiyunManager();
            if (weiyunManager != null)
            {
              if (weiyunManager.shareFileToWeiyun())
              {
                dismiss();
              }
            }

          }

        }

      });
      buttonLayout.addView(weiyunButton);

      weiyunDivider = new QBImageView(context);
      buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
      weiyunDivider.setLayoutParams(buttonParams);
      weiyunDivider.setBackgroundNormalIds(0, R.color.divider_line);
      buttonLayout.addView(weiyunDivider);
      weiyunButton.setFocusable(true);
    }

    // The offline button goes through startDownload, which opens the file directly or hands video
    // to the video service.
    if (showOffline)
    {
      offlineButton = new StyledTextView(context, 3);

      offlineButton.setText(strLabels[5]);
      buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, buttonHeight);
      offlineButton.setLayoutParams(buttonParams);
      offlineButton.setTextSize(ResourceUtils.getDimension(R.dimen.button_text_size));
      offlineButton.setOnClickListener(new View.OnClickListener()
      {

        @Override
        public void onClick(View v)
        {
          synchronized (DownloadChooserDialog.this)
          {
            actionTaken = true;
          }
          startDownload();
          buttonPressed = true;
          dismiss();
        }

      });
      buttonLayout.addView(offlineButton);

      offlineDivider = new QBImageView(context);
      buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
      offlineDivider.setLayoutParams(buttonParams);
      offlineDivider.setBackgroundNormalIds(0, R.color.divider_line);
      buttonLayout.addView(offlineDivider);
      offlineButton.setFocusable(true);
    }

    // The secondary button goes through showOfflineDownload; for type 1 its stat is picked by
    // safeUrlDefault after the dialog is dismissed.
    if (showSecondary)
    {
      secondaryButton = new StyledTextView(context, 3);

      secondaryButton.setText(strLabels[2]);
      buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, buttonHeight);
      secondaryButton.setLayoutParams(buttonParams);
      secondaryButton.setTextSize(ResourceUtils.getDimension(R.dimen.button_text_size));
      secondaryButton.setOnClickListener(new View.OnClickListener()
      {

        @Override
        public void onClick(View v)
        {
          synchronized (DownloadChooserDialog.this)
          {
            actionTaken = true;
          }
          showOfflineDownload();
          buttonPressed = true;
          dismiss();
          if (downloadType == 1)
          {
            if (safeUrlDefault)
              StatManager.getInstance().statUserBehavior(statSecondaryOn);
            else
              StatManager.getInstance().statUserBehavior(statSecondaryOff);
          }
        }

      });
      buttonLayout.addView(secondaryButton);

      secondaryDivider = new QBImageView(context);
      buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
      secondaryDivider.setLayoutParams(buttonParams);
      secondaryDivider.setBackgroundNormalIds(0, R.color.divider_line);
      buttonLayout.addView(secondaryDivider);
      secondaryButton.setFocusable(true);
    }

    // After handing the URL to baiduyun, records one category stat, and the first matching test
    // wins. Example: "a.apk" gives "BBNB6_1", while a name matching no test keeps "BBNB6_7".
    if(showBaiduyun){
      baiduyunButton = new StyledTextView(context, 3);

      baiduyunButton.setText(strLabels[4]);
      buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, buttonHeight);
      baiduyunButton.setLayoutParams(buttonParams);
      baiduyunButton.setTextSize(ResourceUtils.getDimension(R.dimen.button_text_size));
      baiduyunButton.setOnClickListener(new View.OnClickListener()
      {

        @Override
        public void onClick(View v)
        {
          synchronized (DownloadChooserDialog.this)
          {
            actionTaken = true;
          }
          saveToBaiduyun();
          buttonPressed = true;
          dismiss();

          StatManager.getInstance().statUserBehavior("BBNB1");

          String statCode = "BBNB6_7";
          String fileExt = FileUtils.getFileExt(fileName);
          if(DownloadFileTypeUtils.getFileCategory(fileName)== FileCategory.FILE_EXT_APK) {
              statCode = "BBNB6_1";
          }
          else if (DownloadFileTypeUtils.isAudioFile(fileName,null)) {
              statCode = "BBNB6_2";
          }
          else if (MimeTypeValidator.isVideoFile(fileName,null)) {
              statCode = "BBNB6_3";
          }
          else if(MimeTypeValidator.isImageFile(fileName))
          {
            statCode = "BBNB6_4";
          }
          else  if(MimeTypeValidator.isDocumentExt(fileExt)||MimeTypeValidator.isTextExt(fileExt))
          {
            statCode = "BBNB6_5";
          }
          else if(MimeTypeValidator.isArchiveFile(fileName))
          {
            statCode = "BBNB6_6";
          }

          StatManager.getInstance().statUserBehavior(statCode);
        }

      });
      buttonLayout.addView(baiduyunButton);

      baiduyunDivider = new QBImageView(context);
      buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
      baiduyunDivider.setLayoutParams(buttonParams);
      baiduyunDivider.setBackgroundNormalIds(0, R.color.divider_line);
      buttonLayout.addView(baiduyunDivider);
      baiduyunButton.setFocusable(true);
    }

    buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    buttonLayout.setLayoutParams(buttonParams);

    return buttonLayout;
  }

  /**
   * Builds the header: the file icon on the left and, to its right, a column with the name row
   * (name plus rename icon), the size row (size plus security tag), the charge tip and the
   * checkbox row, with a 2-pixel divider below.
   */
  QBLinearLayout createHeaderLayout(String suggestFileName)
  {

    contentLayout = new QBLinearLayout(context);
    contentLayout.setOrientation(LinearLayout.VERTICAL);

    QBRelativeLayout relativeLayout = new QBRelativeLayout(context);
    relativeLayout.setPadding(ResourceUtils.getDimension(R.dimen.header_padding_horizontal), ResourceUtils.getDimensionPixelSize(R.dimen.header_padding_vertical), ResourceUtils.getDimension(R.dimen.header_padding_horizontal), ResourceUtils.getDimensionPixelSize(R.dimen.header_padding_vertical));
    // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
    params.gravity = Gravity.CENTER;
    relativeLayout.setLayoutParams(params);
    contentLayout.addView(relativeLayout);

    LinearLayout.LayoutParams layoutParams = null;

    QBImageView fileIcon = new QBImageView(context);
    fileIcon.setUseMaskForNightMode(true);
    // The icon is picked once from the constructor's name; later name changes through setFileName
    // or rename do not update it.
    fileIcon.setImageNormalIds(DownloadFileTypeUtils.getFileIconId(suggestFileName));
    // The id 101 is the anchor for the title column's RIGHT_OF rule below, so the two must stay
    // equal.
    fileIcon.setId(101);
    RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(ResourceUtils.getDimensionPixelSize(R.dimen.file_icon_size), ResourceUtils.getDimensionPixelSize(R.dimen.file_icon_size));
    relativeLayoutParams.rightMargin = ResourceUtils.getDimensionPixelSize(R.dimen.file_icon_margin_right);
    relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    fileIcon.setLayoutParams(relativeLayoutParams);
    relativeLayout.addView(fileIcon);

    QBLinearLayout titleLayout = new QBLinearLayout(context);
    titleLayout.setOrientation(LinearLayout.VERTICAL);
    relativeLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    relativeLayoutParams.addRule(RelativeLayout.RIGHT_OF, 101);
    relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    titleLayout.setLayoutParams(relativeLayoutParams);

    QBLinearLayout fileLayout = new QBLinearLayout(context);
    fileLayout.setOrientation(LinearLayout.HORIZONTAL);
    layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    layoutParams.setMargins(0, 0, 0, ResourceUtils.getDimension(R.dimen.header_line_spacing));
    fileLayout.setLayoutParams(layoutParams);

    fileNameView = new QBTextView(context);
    layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
    layoutParams.setMargins(0, 0, 0, 0);
    fileNameView.setLayoutParams(layoutParams);
    fileNameView.setTextColor(ResourceUtils.getColor(R.color.file_name_text));
    fileNameView.setTextSize(ResourceUtils.getFontSize(R.dimen.file_name_text_size));
    fileNameView.setSingleLine(true);
    // Middle ellipsizing keeps both the start and the end of a long name visible, so the extension
    // stays readable.
    fileNameView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
    fileNameView.setGravity(Gravity.CENTER_VERTICAL);

    renameIcon = new QBImageView(context);
    renameIcon.setImageNormalIds(R.drawable.renameIcon);
    layoutParams = new LinearLayout.LayoutParams(-2, -2);
    layoutParams.setMargins(ResourceUtils.getDimensionPixelSize(R.dimen.rename_icon_margin_left), 0, 0, 0);
    layoutParams.gravity = Gravity.CENTER_VERTICAL;
    renameIcon.setLayoutParams(layoutParams);
    // Opens the rename page for the current name, in the download's folder when one is set or in
    // the host's default download path for that name otherwise.
    renameIcon.setOnClickListener(new View.OnClickListener()
    {

      @Override
      public void onClick(View v)
      {

        Bundle bundle = new Bundle();
        String fileParent;
        if (downloadInfo == null || TextUtils.isEmpty(downloadInfo.fileFolderPath))
          fileParent = QBContext.getInstance().getService(IHostFileServer.class).getDownloadFilePath(fileName);
        else
          fileParent = downloadInfo.fileFolderPath;

        bundle.putString("fileParentPath", fileParent);
        bundle.putString("fileName", fileName);
        // Request code 33 is the one onActivityResult checks to receive the renamed file.
        // Registering after doLoad makes this dialog the receiver of that result.
        WindowRequest request = new WindowRequest("function/filerename").setWindowType(2).setExtra(bundle).setRequestCode(33).setNeedResult(true);
        QBContext.getInstance().getService(IFrameworkDelegate.class).doLoad(request);
        ActivityHandler.getInstance().addActivityResultListener(DownloadChooserDialog.this);

      }

    });
    fileLayout.addView(fileNameView);
    fileLayout.addView(renameIcon);
    titleLayout.addView(fileLayout);

    QBLinearLayout sizeLayout = new QBLinearLayout(context);
    sizeLayout.setOrientation(LinearLayout.HORIZONTAL);
    sizeLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

    sizeView = new QBTextView(context);
    layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    layoutParams.setMargins(0, 0, 0, 0);
    layoutParams.gravity = Gravity.CENTER_VERTICAL;
    sizeView.setLayoutParams(layoutParams);
    sizeView.setTextColor(ResourceUtils.getColor(R.color.size_text));
    sizeView.setTextSize(ResourceUtils.getFontSize(R.dimen.info_text_size));
    sizeView.setSingleLine(true);
    sizeLayout.addView(sizeView);

    securityView = new StyledTextView(context);

    layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    layoutParams.setMargins(ResourceUtils.getDimensionPixelSize(R.dimen.info_margin_left), 0,ResourceUtils.getDimensionPixelSize(R.dimen.info_margin_right),0);
    layoutParams.gravity = Gravity.CENTER_VERTICAL;
    securityView.setLayoutParams(layoutParams);
    securityView.setTextSize(ResourceUtils.getFontSize(R.dimen.info_text_size));
    securityView.setUseMaskForNightMode(true);
    sizeLayout.addView(securityView);
    titleLayout.addView(sizeLayout);
    relativeLayout.addView(titleLayout);

    chargeTipView = new QBTextView(context);
    chargeTipView.setVisibility(View.GONE);
    chargeTipView.setUseMaskForNightMode(true);
    chargeTipView.setTextSize(ResourceUtils.getFontSize(R.dimen.info_text_size));
    chargeTipView.setTextColor(ResourceUtils.getColor(R.color.charge_tip_text));
    layoutParams = new LinearLayout.LayoutParams(-2, -2);
    layoutParams.setMargins(0, ResourceUtils.getDimensionPixelSize(R.dimen.header_line_spacing), 0, 0);
    chargeTipView.setLayoutParams(layoutParams);
    titleLayout.addView(chargeTipView);

    // Shown at build time on a charged network when QueenConfig reports disabled, or when the
    // caller forced it; setChargeTipVisible can change it later.
    if ((Apn.isCharge() && !QueenConfig.isQueenEnable())|| forceChargeTip)
    {
      StatManager.getInstance().statUserBehavior("AWNWF9_16");
      chargeTipView.setVisibility(View.VISIBLE);
    }

    checkLayout = new QBLinearLayout(context);
    checkLayout.setOrientation(LinearLayout.HORIZONTAL);
    LinearLayout.LayoutParams checkLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    checkLayout.setLayoutParams(checkLayoutParams);

    QBLinearLayout.LayoutParams qparams = new QBLinearLayout.LayoutParams(QBLinearLayout.LayoutParams.MATCH_PARENT, QBLinearLayout.LayoutParams.WRAP_CONTENT);
    // If building the checkbox throws, the row keeps only the tip text and autoCheckBox may stay
    // null, which is why later code null-checks it.
    try
    {
      autoCheckBox = new QBCheckBox(context);
      LinearLayout.LayoutParams checkParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      checkParams.gravity = Gravity.CENTER_VERTICAL;
      autoCheckBox.setLayoutParams(checkParams);
      autoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
      {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
          // The checkbox is the only writer of useSafeUrl apart from refreshSafeUrlOption's off
          // branch; setChecked calls from code also reach this listener.
          useSafeUrl = isChecked;
        }
      });
      checkLayout.addView(autoCheckBox);
    }
    catch (Exception e)
    {

    }

    tipView = new QBTextView(context);
    LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    textViewParams.setMargins(ResourceUtils.getDimensionPixelSize(R.dimen.info_margin_left), 0, 0, 0);
    textViewParams.gravity = Gravity.CENTER_VERTICAL;
    tipView.setLayoutParams(textViewParams);
    tipView.setTextColor(ResourceUtils.getColor(R.color.hint_text));
    tipView.setTextSize(ResourceUtils.getFontSize(R.dimen.hint_text_size));
    tipView.setSingleLine(false);
    checkLayout.addView(tipView);

    titleLayout.addView(checkLayout);
    contentLayout.setLayoutParams(qparams);
    layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
    QBImageView line = new QBImageView(context);
    line.setLayoutParams(layoutParams);
    line.setBackgroundNormalIds(0, R.color.divider_line);
    contentLayout.addView(line);
    return contentLayout;
  }


  /**
   * For types that offer the safe URL. With safeUrlDefault set it checks the box, which sets
   * useSafeUrl through the listener, and shows the hint or hides the row when the hint is empty.
   * Otherwise it unchecks, forces useSafeUrl off and shows a fixed label.
   */
  void refreshSafeUrlOption()
  {
    if (safeUrlDefault)
    {
      if(autoCheckBox!=null)
        autoCheckBox.setChecked(true);
      String hintText = getHintText();
      if(TextUtils.isEmpty(hintText))
        checkLayout.setVisibility(View.GONE);
      else
      tipView.setText(getHintText());
    }
    else
    {
      if(autoCheckBox!=null)
      autoCheckBox.setChecked(false);
      useSafeUrl = false;
      tipView.setText("使用原始链接");
    }

  }



  /**
   * Setting dismissed stops refreshButtons from recomputing the type for a dialog that is closing.
   */
  public void dismiss()
  {
    dialog.dismiss();
    dismissed  = true;
  }

  public void show()
  {
    // Paired with removeListener in the dismiss listener; a type 6 dialog records its shown stat
    // here.
    DownloadTaskManager.getInstance().addListener(this);
    if(downloadType==6){
      StatManager.getInstance().statUserBehavior(DownloadDialogManager.statCode40);
    }
    dialog.show();
    dismissed = false;
  }



  /**
   * Only acts once downloadInfo is set. The top button gets the market label for types 3 and 6 and
   * is hidden for 7. The primary button uses the quick-download label only for type 3 with
   * noSafeUrlPrompt.
   */
  void updateButtonTexts()
  {
    if (downloadInfo != null)
    {
      if (topButton != null)
      {
        if (downloadType == 3)
        {
          String downloadButton = "";
          if (!noSafeUrlPrompt)
          {
            downloadButton = ResourceUtils.getString(R.string.download_chooser_to_market);
          }
          else
            downloadButton = ResourceUtils.getString(R.string.download_chooser_withquickdownload);
          topButton.setText(downloadButton);
        }
        else if(downloadType == 6){
            String downloadButton = ResourceUtils.getString(R.string.download_to_qb_maket_common);
            topButton.setText(downloadButton);
        }else if(downloadType == 7){
            topButton.setVisibility(View.GONE);
            topDivider.setVisibility(View.GONE);
        }
      }

      if (primaryButton != null)
      {
        String primaryButtonName = "";

        if (downloadType == 3)
        {
          if (noSafeUrlPrompt && downloadType == 3)
            primaryButtonName = ResourceUtils.getString(R.string.download_chooser_quickdownload);
          else
            primaryButtonName = ResourceUtils.getString(R.string.download_chooser_download);
        }
        else
          primaryButtonName = ResourceUtils.getString(R.string.download_chooser_download);
        primaryButton.setText(primaryButtonName);
      }

    }
  }

  /**
   * Must be called before show, because dismissal and the refresh paths dereference downloadInfo.
   * For a type 0 APK it arms a timeout, read from preferences with a default of 1000 ms, after
   * which the buttons are refreshed even if a check never returned.
   */
  public void setDownloadInfo(DownloadInfo info)
  {
    downloadInfo = info;

    if(downloadType==0&&DownloadFileTypeUtils.isApkFile(downloadInfo.fileName)){

      // when the md5 or security check has not returned in time, refresh anyway
      Handler handler = new Handler(BrowserExecutorSupplier.getLooperForRunShortTime());
      handler.postDelayed(new Runnable(){
        @Override
        public void run(){

          LogUtils.t("ChooserTrace","setDownloadInfo. " + Thread.currentThread().getName());

          // Example: the MD5 result arrived at 400 ms and the security result is still missing at
          // 1000 ms; timedOut is set, both flags are forced true so the wait in refreshButtons
          // passes, and refreshButtons(4) runs.
          if(!securityChecked ||  !md5Checked){
            timedOut = true;
            md5Checked = securityChecked = true;
            refreshButtons(4);
          }
        }
      },PublicSettingManager2.getInstanceCompat(context).getPreferenceDownLong("key_download_dlg_p3_timeout",1000L));
    }
    updateButtonTexts();

    // Type 1 always shows the checkbox row; type 2 shows it only when getHintText is non-empty;
    // every other type hides it.
    if (downloadType == 1)
    {

      refreshSafeUrlOption();

      checkLayout.setVisibility(View.VISIBLE);
    }
    else if(downloadType == 2){
        if(autoCheckBox!=null)
      autoCheckBox.setChecked(useSafeUrl);
        checkLayout.setVisibility(View.VISIBLE);

        String hintText = getHintText();
        if(TextUtils.isEmpty(hintText))
            checkLayout.setVisibility(View.GONE);
        else
        tipView.setText(getHintText());
    }else {
      checkLayout.setVisibility(View.GONE);
    }


  }

  /**
   * Posts refreshButtons(6) to the short-task looper; type 6 skips the wait for both checks in
   * refreshButtons.
   */
  public void forceRefreshButtons(){

    Handler handler = new Handler(BrowserExecutorSupplier.getLooperForRunShortTime());
    handler.post(new Runnable(){
      @Override
      public void run() {
    LogUtils.t("ChooserTrace","forceRefeshButton. " + Thread.currentThread().getName());
    refreshButtons(6);
      }
    });
  }

  /**
   * Returns at once when a package name is already known, without setting md5Checked, so that
   * result neither marks the MD5 check done nor triggers a refresh.
   */
  public void onMd5Result(Md5CheckResult md5Result)
  {
	  LogUtils.d("DownloadBussiness", "MD5检测回调结果返回,返回结果前是否存在包名："+downloadInfo.mDownloadPkgName);
    if (!TextUtils.isEmpty(downloadInfo.mDownloadPkgName))
    {
      return;
    }
    md5Checked = true;
    // A missing result or state -1 still counts as checked. The buttons are refreshed only if
    // the security check has also returned.
    if (md5Result == null || md5Result.state == -1)
    {
      Handler handler = new Handler(BrowserExecutorSupplier.getLooperForRunShortTime());
      handler.post(new Runnable(){
        @Override
        public void run(){
          LogUtils.t("ChooserTrace", "md5 refresh. " + Thread.currentThread().getName());
          if(securityChecked && md5Checked) {
            refreshButtons(3);
          }
        }
      });
      return;
    }

    // Overwrites all seven fields from the MD5 result, empty values included, unlike
    // onSecurityResult, which fills some fields only when they are blank.
    downloadInfo.mDownloadPkgName = md5Result.detectResult.pkgName;
    downloadInfo.mMarketPkgName = md5Result.detectResult.marketPkgName;
    downloadInfo.safeUrl = md5Result.detectResult.safeUrl;
    downloadInfo.mBackupApkUrl = md5Result.detectResult.backupApkUrl;
    downloadInfo.mSafeUrlFileSize = md5Result.detectResult.safeUrlFileSize;
    downloadInfo.mApkType = md5Result.detectResult.apkType;
    downloadInfo.mPkgSwitch = md5Result.detectResult.pkgSwitch;
    Handler handler = new Handler(BrowserExecutorSupplier.getLooperForRunShortTime());
    handler.post(new Runnable(){
      @Override
      public void run(){
        // If the copied package name is empty, refreshButtons turns type 0 into type 2 and waits
        // for the security check to return too.
        refreshButtons(0);
      }
    });

  }

  /**
   * Does nothing unless the dialog is showing. With no package name and any type other than 6 it
   * waits until both checks returned, and then relabels 0 to 2 and 1 to 3, which only changes the
   * log line. A dialog whose type is already non-zero only gets its style refreshed; type 0 is
   * recomputed first.
   */
  public void refreshButtons(int refreshType)
  {
      LogUtils.d("ChooserTrace","refreshButtons 1");
    if(dialog.isShowing())
    {
        LogUtils.d("ChooserTrace","refreshButtons 2");
    	if(TextUtils.isEmpty(downloadInfo.mDownloadPkgName) && refreshType!=6)
    	{
    		// without a package name, wait until both checks have returned
    		if(!securityChecked || !md5Checked)
    			return;
    		if(refreshType == 0)
    			refreshType = 2;
    		else if(refreshType == 1)
    			refreshType = 3;
    	}
    	if(refreshType == 6)
    	{
	      LogUtils.d("DownloadBussiness", "---------------强制刷新按钮-----"+downloadInfo.mDownloadPkgName+"-------------mDownloadBussinessType="+this.downloadType);
    	}else if(refreshType==4){
          LogUtils.d("DownloadBussiness", "---------------MD5和安全检测超时，补的url检查------"+downloadInfo.mDownloadPkgName+"-------------mDownloadBussinessType="+this.downloadType);
      } else if(refreshType == 3)
    	{
        LogUtils.d("DownloadBussiness", "----------------安全检测url检查但是失败(MD5先返回)，补的url检查-----------"+downloadInfo.mDownloadPkgName+"--------mDownloadBussinessType="+this.downloadType);
    	}else if(refreshType == 2)
    	{
        LogUtils.d("DownloadBussiness", "----------------MD5检测返回但是参数异常(安全检测后返回)，补的url检查-------"+downloadInfo.mDownloadPkgName+"------------mDownloadBussinessType="+this.downloadType);
    	}else if (refreshType == 1)
    	{
        LogUtils.d("DownloadBussiness", "----------------安全检测url检查------------"+downloadInfo.mDownloadPkgName+"-------mDownloadBussinessType="+this.downloadType);
    	}else if(refreshType == 0)
    	{
        LogUtils.d("DownloadBussiness", "----------------MD5检测url检查-----------"+downloadInfo.mDownloadPkgName+"--------mDownloadBussinessType="+this.downloadType);
    	}


        LogUtils.t("ChooserTrace","refresh btn. " + Thread.currentThread().getName());

        // A type fixed by the caller or by an earlier refresh is never recomputed; only the style
        // is redrawn on the main thread.
        if(downloadType!=0){

      BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
        @Override
        public void run()
        {
          refreshStyle();
        }
      });
       return;
     }

    if(!dismissed && dialog!=null) {

      // getNoneType returns 0 for every input, so whenever the commercial check gives 0, the
      // choice below comes from preferences and the DownloadInfo.
      downloadType = getCommercialType(downloadInfo);
      if (downloadType == 0)
      {
        downloadType = getNoneType(downloadInfo);
        if (downloadType == 0)
        {
          PublicSettingManager2 settings =   PublicSettingManager2.getInstance();
          int dialogStyle = settings.getPreferenceDownInt("DIALOGSTYLE",1);
          int isQQMarketOpen = settings.getPreferenceDownInt("TOYYB",1);
          int isTimerExpire = settings.getPreferenceDownInt("TOYYBACTIVE",1);
          // Example: the version check holds, hasDetail is true and mPkgSwitch is 0x4, so 0x4 &
          // 0x8 is 0, and "DIALOGSTYLE" at its default 1 gives type 6. With mPkgSwitch 0x9 the 0x8
          // bit is set, and "TOYYBACTIVE" at its default 1 gives type 7.
          if(DownloadBusinessExecutor.isYybVersionAbove520()){
            if(downloadInfo.hasDetail && (downloadInfo.mPkgSwitch & 0x8) == 0) {
              switch(dialogStyle){
                case 1:
                case 2:
                  LogUtils.t("ChooserTrace","refresh dialog a");
                  downloadType=6;
                  break;
                case 3:
                  LogUtils.t("ChooserTrace","refresh dialog b");
                  downloadType=7;
                  break;
                default:
                  break;
              }
            }else if(isTimerExpire==0){
              LogUtils.t("ChooserTrace","refresh dialog c");
              // Type 3 only when checkAppDispatch accepts this download; otherwise the type stays
              // 0 and refreshStyle changes nothing.
              downloadType = !DownloadBusinessExecutor.checkAppDispatch(downloadInfo) ? 0 : 3;
            }else{
              LogUtils.t("ChooserTrace","refresh dialog d");
              downloadType=7;
            }
          }else if(isQQMarketOpen==0){
            LogUtils.t("ChooserTrace","refresh dialog e");
            downloadType = !DownloadBusinessExecutor.checkAppDispatch(downloadInfo) ? 0 : 3;
          }else if(downloadInfo.hasDetail){
            switch(dialogStyle){
              case 1:
              case 2:
                LogUtils.t("ChooserTrace","refresh dialog f");
                downloadType=6;
                break;
              case 3:
                LogUtils.t("ChooserTrace","refresh dialog g");
                downloadType=7;
                break;
              default:
                break;
            }
          }else{
            LogUtils.t("ChooserTrace","refresh dialog h");
            downloadType=7;
          }
        }
      }
    }
      // Posted even when the type was not recomputed, so the current type's style is applied
      // anyway; view changes must run on the main thread.
      BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable()
      {
        @Override
        public void run()
        {
      refreshStyle();
        }
      });
    }
  }

  /**
   * Applies downloadType to the views on the main thread. Types 6 and 3 act only while the top
   * button is hidden, so repeated refreshes do not re-record "ARNX14". Type 0 leaves the views as
   * they are. Each branch that acts calls dialog.show() again after invalidating the root.
   */
  void refreshStyle()
  {
    LogUtils.t("ChooserTrace","refresh style. " + Thread.currentThread().getName());
    LogUtils.d("DownloadBussiness", "----------------下载商业检测结果====" + downloadType);
    if (downloadType == 7 )
    {
      LogUtils.t("ChooserTrace", "refresh button  DOWNLOAD_TYPE_TO_QQMARKET_COMMON");
      updateButtonTexts();

      topButton.setVisibility(View.GONE);
      topDivider.setVisibility(View.GONE);
      if (primaryButton != null)
      {
        primaryButton.setStyle(1);
        primaryButton.setTextSize(ResourceUtils.getDimension(R.dimen.button_text_size));
      }
      rootLayout.invalidate();
      dialog.show();
    }else if(downloadType == 6 && topButton!=null&& topButton.getVisibility() == View.GONE){
        LogUtils.t("ChooserTrace","refresh button  DOWNLOAD_TYPE_TO_QQMARKET_SAFE");
        updateButtonTexts();
      topButton.setVisibility(View.VISIBLE);
      topDivider.setVisibility(View.VISIBLE);
      if (primaryButton != null)
      {
        primaryButton.setStyle(3);
        primaryButton.setTextSize(ResourceUtils.getDimension(R.dimen.button_text_size));
      }
      rootLayout.invalidate();
      dialog.show();

        StatManager.getInstance().statUserBehavior("ARNX14");

    }
   else if (downloadType == 3 && topButton!=null&& topButton.getVisibility() == View.GONE)
    {
      LogUtils.t("ChooserTrace", "refresh button  DOWNLOAD_TYPE_CAN_DISTRIBUTE");
      updateButtonTexts();

      topButton.setVisibility(View.VISIBLE);
      topDivider.setVisibility(View.VISIBLE);
      if (primaryButton != null)
      {
        primaryButton.setStyle(3);
        primaryButton.setTextSize(ResourceUtils.getDimension(R.dimen.button_text_size));
      }
      rootLayout.invalidate();
      dialog.show();

      StatManager.getInstance().statUserBehavior("ARNX14");
    }
    else if (downloadType == 1)
    {

      LogUtils.t("ChooserTrace", "refresh button  DOWNLOAD_TYPE_CAN_EARN_MONEY");
      refreshSafeUrlOption();
      checkLayout.setVisibility(View.VISIBLE);
      rootLayout.invalidate();
      dialog.show();

      if (downloadType == 1)
      {
        StatManager.getInstance().statUserBehavior("ARNX6");
      }

    }else if (downloadType == 2 )
    {

      LogUtils.t("ChooserTrace","refresh button  DOWNLOAD_TYPE_CAN_RECOMMOND");
      topButton.setVisibility(View.GONE);
      topDivider.setVisibility(View.GONE);
      if (primaryButton != null)
      {
        primaryButton.setStyle(1);
        primaryButton.setTextSize(ResourceUtils.getDimension(R.dimen.button_text_size));
      }

      if(autoCheckBox!=null)
        autoCheckBox.setChecked(useSafeUrl);
      String hintText = getHintText();
      if(TextUtils.isEmpty(hintText)){
        checkLayout.setVisibility(View.GONE);
      }
      else tipView.setText(getHintText());
      checkLayout.setVisibility(View.VISIBLE);
      rootLayout.invalidate();
      dialog.show();

      if (downloadType == 2)
      {
        StatManager.getInstance().statUserBehavior("ARNX10");
      }

    }
  }

  /**
   * An empty name falls back to one guessed from downloadInfo.url, so downloadInfo must already be
   * set in that case.
   */
  public void setFileName(String suggestFileName)
  {
    fileName = suggestFileName;
    if (TextUtils.isEmpty(fileName))
      fileName = UrlUtils.guessFileName(downloadInfo.url, null, null);
    fileNameView.setText(fileName);
  }

  public void setSizeText(String size)
  {
    sizeView.setText(size);
    sizeView.invalidate();
  }

  public void setFeedbackListener(BaseDownloadManager.OnDownloadFeedbackListener feedbackListener)
  {
    this.feedbackListener = feedbackListener;
  }

  /**
   * Decodes the payload only while softAnalyseInfo is null; an empty payload leaves it null, so a
   * later result is decoded again. A non-empty safe URL copies its fields into downloadInfo:
   * package name and versions only fill blanks, market package name and backup URL only replace
   * with non-empty values, and the rest are overwritten.
   */
  public void onSecurityResult(SecurityCheckResult result, boolean isReal)
  {

    if (!TextUtils.isEmpty(downloadInfo.url))
    {
      if ((softAnalyseInfo == null) && (result != null))
      {
        SoftAnalyseInfo softAnalyzeRet = null;
        if ((result.data == null) || (result.data.length <= 0))
          softAnalyzeRet = null;
        else
        {
          JceInputStream decodePack = new JceInputStream(result.data);
          decodePack.setServerEncoding("UTF-8");
          softAnalyzeRet = new SoftAnalyseInfo();
          softAnalyzeRet.readFrom(decodePack);
        }

        if (softAnalyzeRet != null)
          softAnalyseInfo = softAnalyzeRet;
        if (!TextUtils.isEmpty(result.safeUrl))
        {
          if(!isSafeApk && result.apkType ==1)
          {
              isSafeApk = true;
          }
          downloadInfo.safeUrl=result.safeUrl;
          if(TextUtils.isEmpty( downloadInfo.mDownloadPkgName ))
          {
          	if(!TextUtils.isEmpty(result.downloadPkgName))
          		downloadInfo.mDownloadPkgName = result.downloadPkgName;
          }
          if(TextUtils.isEmpty( downloadInfo.mOrgVersion ))
          {
          	if(!TextUtils.isEmpty(result.orgVersion))
          		downloadInfo.mOrgVersion = result.orgVersion;
          }
          if(TextUtils.isEmpty( downloadInfo.mNewVersion ))
          {
          	if(!TextUtils.isEmpty(result.newVersion))
          		downloadInfo.mNewVersion = result.newVersion;
          }
          downloadInfo.mApkType = result.apkType;
          downloadInfo.mPkgSwitch = result.pkgSwitch;
          if(!TextUtils.isEmpty(result.marketPkgName))
          {
        	  downloadInfo.mMarketPkgName = result.marketPkgName;
          }
          if(!TextUtils.isEmpty(result.backupApkUrl))
          {
        	  downloadInfo.mBackupApkUrl = result.backupApkUrl;
          }
          downloadInfo.mSafeUrlFileSize = result.safeUrlFileSize;
        }

        // Set even when the result had no safe URL; for an APK, refreshButtons(1) runs only when
        // isReal is true.
        securityChecked = true;
        if(DownloadFileTypeUtils.isApkFile(downloadInfo.fileName)) {

          LogUtils.t("ChooserTrace", "security refresh. " + Thread.currentThread().getName());
          if(isReal)
            refreshButtons(1);
        }

        LogUtils.d("DownloadChooserDialog", "mSoftAnalyInfo :" + softAnalyseInfo);
      }

      // The tag is updated on the main thread from the stored info, so a later result that skipped
      // decoding still redraws the tag from the first one.
      if (softAnalyseInfo != null)
      {
        // A negative level leaves both the tag and securityLevel at their previous values.
        if (softAnalyseInfo.securityLevel >= 0)
        {
          new Handler(Looper.getMainLooper()).post(new Runnable()
          {
            @Override
            public void run()
            {
              // Maps the server level onto securityLevel and the tag: 0 and any unknown value give
              // 4 with the unknown label, 1 and 2 both show the safe label but record 1 and 2, and
              // 3 shows the danger label. Example: level 2 leads to "ALNS1_2" at dismissal.
              switch (softAnalyseInfo.securityLevel)
              {
                case 0:
                  LogUtils.t("ChooserTrace", "SECURITY_FILE_UNKNOW");
                  securityLevel = 4;
                  securityView.setStyle(8);
                  securityView.setText(ResourceUtils.getString(R.string.download_security_unknown));
                  securityView.setPadding(ResourceUtils.getDimensionPixelSize(R.dimen.security_tag_padding), 0, ResourceUtils.getDimensionPixelSize(R.dimen.security_tag_padding), 0);
                  break;
                case 1:
                  LogUtils.t("ChooserTrace", "SECURITY_FILE_SAFE");
                  securityLevel = 1;
                  securityView.setStyle(10);
                  securityView.setText(ResourceUtils.getString(R.string.download_security_safe));
                  securityView.setPadding(ResourceUtils.getDimensionPixelSize(R.dimen.security_tag_padding), 0, ResourceUtils.getDimensionPixelSize(R.dimen.security_tag_padding), 0);
                  break;
                case 2:
                  LogUtils.t("ChooserTrace", "SECURITY_FILE_CAREFUL");
                  securityLevel = 2;
                  securityView.setStyle(10);
                  securityView.setText(ResourceUtils.getString(R.string.download_security_safe));
                  securityView.setPadding(ResourceUtils.getDimensionPixelSize(R.dimen.security_tag_padding), 0, ResourceUtils.getDimensionPixelSize(R.dimen.security_tag_padding), 0);
                  break;
                case 3:
                  LogUtils.t("ChooserTrace", "SECURITY_FILE_DANAGER");
                  securityLevel = 3;
                  securityView.setStyle(12);
                  securityView.setText(ResourceUtils.getString(R.string.download_security_danger));
                  securityView.setPadding(ResourceUtils.getDimensionPixelSize(R.dimen.security_tag_padding), 0, ResourceUtils.getDimensionPixelSize(R.dimen.security_tag_padding), 0);
                  break;
                default:
                  LogUtils.t("ChooserTrace", "default");
                  securityLevel = 4;
                  securityView.setStyle(8);
                  securityView.setText(ResourceUtils.getString(R.string.download_security_unknown));
                  securityView.setPadding(ResourceUtils.getDimensionPixelSize(R.dimen.security_tag_padding), 0, ResourceUtils.getDimensionPixelSize(R.dimen.security_tag_padding), 0);
                  break;
              }
            }
          });

        }
        if (!TextUtils.isEmpty(softAnalyseInfo.checkAdvise))
        {
          LogUtils.d("DownloadChooserDialog", "mSoftAnalyInfo.checkAdvise:" + softAnalyseInfo.checkAdvise);
        }
        if (!TextUtils.isEmpty(softAnalyseInfo.checkDesc))
        {
          LogUtils.d("DownloadChooserDialog", "mSoftAnalyInfo.checkDesc:" + softAnalyseInfo.checkDesc);
        }
      }
    }

  }

  /**
   * Arms preDownloadPending, so an unregister before any download path runs cancels the
   * pre-download.
   */
  public void registerSecurityListener()
  {
    preDownloadPending = true;
    QBContext.getInstance().getService(ISecurityManager.class).addListener(securityListener);
  }

  /**
   * Safe to reach several times on one path; the cancel repeats only while preDownloadPending is
   * still true.
   */
  public void unregisterSecurityListener()
  {
    QBContext.getInstance().getService(ISecurityManager.class).removeListener(securityListener);
    if (preDownloadPending)
      cancelPreDownload();
  }

  /**
   * Runs on the DB thread and looks the task up by URL; only a pre-download task for which
   * isXunleiTask is false is cancelled. Does nothing when downloadInfo was never set.
   */
  public void cancelPreDownload()
  {
    if (downloadInfo == null)
      return;
    BrowserExecutorSupplier.postForDbTasks(new BrowserExecutorSupplier.BackgroundRunable()
    {
      @Override
      public void doRun()
      {
        DownloadTaskManager dm;
        DownloadTask downloadTask;

        synchronized (ContextHolder.getAppContext())
        {
          dm = DownloadTaskManager.getInstance();
        }

        downloadTask = DownloadproviderHelper.getDownloadTask(downloadInfo.url);

        if (downloadTask != null)
        {
          if (downloadTask.isPreDownload() && (!downloadTask.isXunleiTask()))
          {
            dm.cancelPreDownloadTask(downloadTask.getDownloadTaskId(), true);
          }

        }

      }
    });
  }

  /**
   * Reads the trimmed text of the name view. Without warnings it returns the text as is, even if
   * empty. With warnings it shows a toast and returns null for an empty name, a leading dot or a
   * name FileUtils.checkFileName rejects; example: " .apk " trims to ".apk" and fails the dot
   * check.
   */
  String getFileNameInput(boolean showWarning)
  {
    String suggestFileName = fileNameView.getText().toString().trim();
    if (!fileNameLocked)
    {
      if (!showWarning)
        return suggestFileName;
      else if (suggestFileName.length() == 0)
      {
        MttToaster.show(R.string.download_file_name_empty, Toast.LENGTH_SHORT);
        return null;
      }
      else if ((suggestFileName.length() > 0) && (suggestFileName.startsWith(".")))
      {
        MttToaster.show(R.string.download_file_name_dot, Toast.LENGTH_SHORT);
        return null;
      }
      else if (!FileUtils.checkFileName(suggestFileName))
      {
        MttToaster.show(R.string.download_file_name_invalid, Toast.LENGTH_SHORT);
        return null;
      }
      else
        return suggestFileName;
    } else
      return null;
  }

  /**
   * Path of the offline button. Video skips name validation and is handed to the video service.
   * Other files are validated, may be redirected to the storage picker on multi-sdcard devices,
   * and are then added as hidden tasks and opened directly.
   */
  void startDownload()
  {
    String fileName = null;

    boolean isVideoType = MimeTypeValidator.isVideoFile(this.fileName, downloadInfo!=null?downloadInfo.mimeType:null);

    if (!isVideoType)
    {
      // On a failed check the pre-download is cancelled through unregisterSecurityListener and
      // nothing starts; the caller still dismisses the dialog.
      fileName = getFileNameInput(true);
      if (!isValidFileName(fileName))
      {
        unregisterSecurityListener();
        return;

      }
    }

    StatManager.getInstance().statUserBehavior("N106");

    if (isVideoType)
    {
      H5VideoInfo videoInfo = new H5VideoInfo();
      videoInfo.mVideoUrl = downloadInfo.url;
      videoInfo.mWebTitle = downloadInfo.mWebTitle;
      videoInfo.mWebUrl = downloadInfo.mWebUrl;
      if(TextUtils.isEmpty(videoInfo.mWebTitle))
    	  videoInfo.mWebTitle = downloadInfo.fileName;
      LogUtils.d("DownloadChooserDialog", "mDownloadInfo videoInfo.mWebUrl = "+videoInfo.mWebUrl);
  	  if(TextUtils.isEmpty(videoInfo.mWebUrl))
  	  {
  		  videoInfo.mWebUrl = downloadInfo.referer;
  	  }
  	  if(!TextUtils.isEmpty(downloadInfo.referer))
  	  {
  		videoInfo.mSnifferReffer = downloadInfo.referer;
  	  }
  	  LogUtils.d("DownloadChooserDialog", "mDownloadInfo.referer = "+downloadInfo.referer);

      IVideoService quickFun = QBContext.getInstance().getService(IVideoService.class);
      if (quickFun != null)
        quickFun.openVideo(videoInfo);
    }
    else
    {

      // On devices with two or more sdcards: too little space, or a pending sdcard-switch notice
      // on SDK 19 or later with switch type 1 or 2, cancels the pre-download and passes the info
      // to the fetcher instead. The notice flag is cleared so it is shown once.
      if (SdCardInfo.Utils.hasTwoOrMoreSdcards(context)
      		&& FileUtils.getExternalAvailableQQBrowserDir()!=null)
      {
        DownloadTaskManager dm;
        synchronized (ContextHolder.getAppContext())
        {
          dm = DownloadTaskManager.getInstance();
        }

        UserSettingManager manager = UserSettingManager.getInstance();
        if (!dm.hasEnoughSpace(downloadInfo.fileSize))
        {
          cancelPreDownload();
          synchronized (ContextHolder.getAppContext())
          {
            dm = DownloadTaskManager.getInstance();
          }
          dm.getFetcher().fetch(downloadInfo, false);
          unregisterSecurityListener();
          return;
        }

        if (DeviceUtils.getSdkVersion() >= 19 && UserSettingManager.getInstance().getBoolean("key_is_need_notify_sdcard_switch", false))
        {
          int sdSwitchType = manager.getSdcardSwitchType();
          if (sdSwitchType == 1 || sdSwitchType == 2)
          {
            cancelPreDownload();
            synchronized (ContextHolder.getAppContext())
            {
              dm = DownloadTaskManager.getInstance();
            }
            dm.getFetcher().fetch(downloadInfo, true);
            UserSettingManager.getInstance().setBoolean("key_is_need_notify_sdcard_switch", false);
            unregisterSecurityListener();
            return;
          }

        }

      }

      DownloadTaskManager dm;

      synchronized (ContextHolder.getAppContext())
      {
        dm = DownloadTaskManager.getInstance();
      }
      // A pre-download task already exists, so a new task is built only when this is not a
      // pre-download; flag 0x20 is added first, so the hidden branch below always runs for such a
      // task.
      if (!downloadInfo.isPreDownload)
      {
        downloadInfo.flag |= 0x20;
        DownloadTask newTask = new DownloadTask(ContextHolder.getAppContext(), downloadInfo.url, fileName, null, downloadInfo.fileSize, downloadInfo.referer);
        if (!TextUtils.isEmpty(downloadInfo.skinName))
          newTask.setAnnotation(downloadInfo.skinName, false);
        newTask.setOriginalUrl(downloadInfo.originalUrl, false);
        newTask.setFlag(newTask.getFlag() | downloadInfo.flag, false);
        if ((downloadInfo.flag & 0x20000) > 0)
        {
          newTask.setIsPostTask(true, false);
          newTask.setPostData(downloadInfo.postData, false);
        }
        if ((downloadInfo.flag & 0x20) > 0)
        {
          newTask.setHidden(true, false);
        }
        //设置显示toast
        newTask.setExtFlagShowToast(downloadInfo.hasToast);
        newTask.setExtFlagQBUpdateTask(downloadInfo.qbUpdate, true);
        newTask.setExtFlagAutoInstall(downloadInfo.autoInstall);
        newTask.setExtFlagFileSizeReal(downloadInfo.isFileSizeReal);
        newTask.setCookie(downloadInfo.mCookie, true);

        dm.addTask(newTask, true, true);
      }

      IFileOpenManager quickFun = QBContext.getInstance().getService(IFileOpenManager.class);
      if (quickFun != null)
        quickFun.openFile(downloadInfo.url, downloadInfo.postData, fileName);

      // The task found by URL, new or pre-download, is marked to open directly and hidden before
      // addDownloadInfo runs.
      if(!TextUtils.isEmpty(downloadInfo.url)){
        DownloadTask task = DownloadproviderHelper.getDownloadTask(downloadInfo.url);
        if(task!=null) {
          task.setOpenDirectyly(true, false);
          task.setHidden(true, true);
        }
      }

      dm.addDownloadInfo(downloadInfo, false, true);
      if (feedbackListener != null)
      {
        feedbackListener.notifyFeedbackEvent(3);
      }
      // Cleared before the final unregisterSecurityListener so that call does not cancel the
      // pre-download this path just took over.
      preDownloadPending = false;

    }
    unregisterSecurityListener();

  }

  /**
   * Null info or an empty name returns false without a toast, since getFileNameInput already
   * showed one; an empty or forbidden URL shows its own toast.
   */
  boolean isValidFileName(String suggestFileName)
  {
    if ((downloadInfo != null) && (!TextUtils.isEmpty(suggestFileName)))
    {
      if (TextUtils.isEmpty(downloadInfo.url))
      {
        MttToaster.show(ResourceUtils.getString(R.string.download_url_empty), Toast.LENGTH_SHORT);
          return false;
      }
      else
        if (QBUrlUtils.isForbiddenDownloadUrl(downloadInfo.url))
      {
          MttToaster.show(ResourceUtils.getString(R.string.download_url_blocked), Toast.LENGTH_SHORT);
        return false;
      }
      return true;
    }
    return false;
  }

  /**
   * Besides showing the progress dialog, stores downloadInfo on the DownloadTaskManager instance.
   * The back key, on its first press without repeat, and the dialog button both go to
   * onCancelClicked.
   */
  protected void showWaitingDialog(final int id, final String strMsg)
  {
    cancelDialog = new DownloadProgressDialog(context, this,id);
    cancelDialog.setMessage(strMsg);

    if (downloadInfo != null)
    {
      DownloadTaskManager dm;

      synchronized (ContextHolder.getAppContext())
      {
        dm = DownloadTaskManager.getInstance();
      }
      dm.downloadInfo = downloadInfo;
    }
    DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener()
    {
      @Override
      public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
      {
        if (event.getAction() == KeyEvent.ACTION_DOWN)
        {
          if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
          {
            onCancelClicked(false);
            return true;
          }
        }
        return false;
      }
    };
    cancelDialog.setOnKeyListener(onKeyListener);
    cancelDialog.setOnButtonClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        onCancelClicked(false);
      }
    });
   cancelDialog.show();
  }

  /**
   * Records the cancel stat and closes the progress dialog if one is open.
   */
  void onCancelClicked(boolean immediately)
  {

    LogUtils.d("DownloadChooserDialog", "ToCancel");
    StatManager.getInstance().statUserBehavior(DownloadTaskManager.getStatKey("ATNX18"));
    if (cancelDialog != null)
    {
      cancelDialog.dismiss();
      cancelDialog = null;
    }
  }

  /**
   * Type 6 opens an internal market page for the package, with the channel and channel package
   * added when known and the original URL appended unless it is empty or the text "null" in any
   * case. Other types dispatch to the configured market package, or show a waiting dialog when
   * that package is not installed.
   */
  void handleHighSpeedAction()
  {

    if (downloadType == 6){
        StatManager.getInstance().statUserBehavior(DownloadDialogManager.statCode44);
        StringBuilder builder = new StringBuilder();
        builder.append("qb://market/web?url=").append(UrlUtils.encode("http://gamecenter.example/detail?gameId="+downloadInfo.mDownloadPkgName+"&autoDownload=true" + (TextUtils.isEmpty(downloadInfo.mChannel) ? "&ch=004001" : "&ch=" + downloadInfo.mChannel)+ (TextUtils.isEmpty(downloadInfo.mChannelPkgName) ? "" : "&tbssource=" + downloadInfo.mChannelPkgName)));
        String url = builder.toString();
        if (!TextUtils.isEmpty(downloadInfo.url)&& !downloadInfo.url.toLowerCase().equals("null"))
        {
            url += "&markketToken=-1";
            url+="&originalUrl="+downloadInfo.url;
        }
        WindowRequest request = new WindowRequest(url);
        QBContext.getInstance().getService(IFrameworkDelegate.class).doLoad(request.setFromType(33).setSource((byte) -1).setExtra((Bundle) null));

    }else{

        String dispatchPackageName = DownloadBusinessExecutor.getDispatchMarketPackageName();
        if(TextUtils.isEmpty(dispatchPackageName)) {
            LogUtils.d("DownloadChooserDialog",
                       "handleHighSpeedDownload DownloadBusinessExcutor.makeSureTargetMarketPkgName() is Empty()");
        } else if (PackageUtils2.getPackageInfo(dispatchPackageName, ContextHolder.getAppContext()) == null) {
            showWaitingDialog(2,
                              ResourceUtils.getString(R.string.download_market_not_installed));
            StatManager.getInstance().statUserBehavior("ARNX16");
        } else {
            DownloadBusinessExecutor.dispatchToMarket(downloadInfo);
            StatManager.getInstance().statUserBehavior("ARNX15");
            StatManager.getInstance().statUserBehavior("ARNX18_" + DownloadBusinessExecutor.getDispatchMarketPackageName());
        }
    }

  }

  /**
   * Path of the primary button. It clears preDownloadPending first so the unregister below keeps
   * the pre-download, may swap to the safe URL for type 1, validates and stores the name, then
   * starts either the video downloader or a normal task. Every early return cancels the
   * pre-download explicitly, since the flag is already cleared.
   */
  void handleDownload(boolean isOk)
  {
    preDownloadPending = false;

    LogUtils.d("DownSpeed", "Time=" + System.currentTimeMillis()
            + ",DownloadChooserDialog.handleDownload:"
            + downloadInfo.url);

    if (downloadType == 1)
    {
      if (useSafeUrl)
        downloadInfo.isFileSizeReal = false;

      // Example: safeUrlDefault true with the box checked, or false with it unchecked, moves url
      // into originalUrl, uses safeUrl as url and adds flag 0x8000000; the other two combinations
      // keep the original URL.
      if (safeUrlDefault)
      {
        if (useSafeUrl)
        {
          downloadInfo.originalUrl = downloadInfo.url;
          downloadInfo.url = downloadInfo.safeUrl;
          downloadInfo.flag |= 0x8000000;
        }
      }
      else
      {
        if (!useSafeUrl)
        {
          downloadInfo.originalUrl = downloadInfo.url;
          downloadInfo.url = downloadInfo.safeUrl;
          downloadInfo.flag |= 0x8000000;
        }
      }

    }

    if (DownloadFileTypeUtils.isApkFile(getFileNameInput(false)))
    {
      if (downloadType == 0)
        StatManager.getInstance().statUserBehavior("ARNX1");
      else if (downloadType == 1)
      {
        if (safeUrlDefault)
        {
          if (useSafeUrl)
            StatManager.getInstance().statUserBehavior("ARNX8");
          else
            StatManager.getInstance().statUserBehavior("ARNX7");
        }
        else
        {
          if (useSafeUrl)
            StatManager.getInstance().statUserBehavior(statSafeUrlOnDownload);
          else
            StatManager.getInstance().statUserBehavior(statSafeUrlOffDownload);
        }
      }
      else if(downloadType==2)
      {
          if(useSafeUrl)
          {
            StatManager.getInstance().statUserBehavior("ARNX12");
          }else
          {
            StatManager.getInstance().statUserBehavior("ARNX11");
          }
      }
      else if(downloadType == 3)
      {
        StatManager.getInstance().statUserBehavior("ARNX17");
      }
    }

    DownloadTaskManager dm;

    synchronized (ContextHolder.getAppContext())
    {
      dm = DownloadTaskManager.getInstance();
    }
    String fileName = null;
    // Internal URLs skip validation and keep a null name; other URLs must pass
    // getFileNameInput(true) and isValidFileName, and the accepted name is also pushed to an
    // existing pre-download task.
    if (!QBUrlUtils.isInternalUrl(downloadInfo.url))
    {
      fileName = getFileNameInput(true);
      if (!isValidFileName(fileName))
      {
        cancelPreDownload();
        return;
      }
      if (!QBUrlUtils.isInternalUrl(downloadInfo.url))
      {
        downloadInfo.fileName = fileName;
        if (downloadInfo.isPreDownload)
          dm.refreshFileName(downloadInfo.url, fileName);
      }
    }


    unregisterSecurityListener();

    // Same storage redirect as in startDownload, but skipped for video files; the pre-download is
    // cancelled explicitly before the fetcher takes over.
    if (!MimeTypeValidator.isVideoFile(downloadInfo.fileName, downloadInfo.mimeType) && SdCardInfo.Utils.hasTwoOrMoreSdcards(context) && FileUtils.getExternalAvailableQQBrowserDir() != null)
    {

      UserSettingManager manager = UserSettingManager.getInstance();
      if (!dm.hasEnoughSpace(downloadInfo.fileSize))
      {
        cancelPreDownload();
        synchronized (ContextHolder.getAppContext())
        {
          dm = DownloadTaskManager.getInstance();
        }
        dm.getFetcher().fetch(downloadInfo, false);
        return;
      }
      if (DeviceUtils.getSdkVersion() >= 19 && UserSettingManager.getInstance().getBoolean("key_is_need_notify_sdcard_switch", false))
      {
        int sdSwitchType = manager.getSdcardSwitchType();
        if (sdSwitchType == 1 || sdSwitchType == 2)
        {
          cancelPreDownload();
          synchronized (ContextHolder.getAppContext())
          {
            dm = DownloadTaskManager.getInstance();
          }
          dm.getFetcher().fetch(downloadInfo, true);
          UserSettingManager.getInstance().setBoolean("key_is_need_notify_sdcard_switch", false);
          return;
        }

      }

    }


    // Any videoType other than 99 goes to the video downloader with the movie folder; 99 takes the
    // normal file path below.
    if (downloadInfo.videoType != 99)
    {
        downloadInfo.fileFolderPath = QBContext.getInstance().getService(IHostFileServer.class).getMovieDirPath();

        IVideoService quickFun = QBContext.getInstance().getService(IVideoService.class);
      if (quickFun != null)
        quickFun.getVideoDownloader().startDownload(downloadInfo, downloadInfo.listener, true);
      if (feedbackListener != null)
      {
        feedbackListener.notifyFeedbackEvent(2);
      }
    }
    else

    {


      if (!downloadInfo.isPreDownload)
      {
        DownloadTask newTask = new DownloadTask(ContextHolder.getAppContext(), downloadInfo.url, fileName, downloadInfo.fileFolderPath, downloadInfo.fileSize, downloadInfo.referer);
        newTask.setSaveFlowSize(downloadInfo.saveFlowSize, false);
        if (!TextUtils.isEmpty(downloadInfo.skinName))
          newTask.setAnnotation(downloadInfo.skinName, false);
        newTask.setOriginalUrl(downloadInfo.originalUrl, false);
        newTask.setFlag(newTask.getFlag() | downloadInfo.flag, false);
        newTask.setRetryUrls(downloadInfo.retryUrls);
        // Type 2 with the safe URL chosen marks the new task as a continue task.
        if(downloadType == 2 && useSafeUrl)
        {
          newTask.setExtFlagContinueTask(true);
        }
        if ((downloadInfo.flag & 0x20000) > 0)
        {
          newTask.setIsPostTask(true, false);
          newTask.setPostData(downloadInfo.postData, false);
        }
        //设置显示toast
        newTask.setExtFlagShowToast(downloadInfo.hasToast);
        newTask.setExtFlagQBUpdateTask(downloadInfo.qbUpdate, true);
      	newTask.setExtFlagAutoInstall(downloadInfo.autoInstall);
        newTask.setDownloadApkType(downloadInfo.mApkType);
        newTask.setExtFlagFileSizeReal(downloadInfo.isFileSizeReal);
        newTask.setFromWeb(true,true);
        newTask.setCookie(downloadInfo.mCookie, true);

        LogUtils.d("DownSpeed", "Time=" + System.currentTimeMillis()
                + ",DownloadChooserDialog.handleDownload:dm.addTaskWithCheckInDbThread"
                + newTask.getTaskUrl() + ","
                + newTask.getDownloadTaskId());
       dm.addTaskAsync(newTask);
      }

      if (feedbackListener != null)
      {
        feedbackListener.notifyFeedbackEvent(2);
      }

      StatManager.getInstance().statDownloadFile(fileName,false);

      dm.handleDownloadInfo(downloadInfo,true);

      // Without a market download entry, fetchSingle runs for a pre-download, or for a URL that is
      // not already downloading.
      if (!DownloadBusinessExecutor.hasMarketDownloadEntry())
         if(downloadInfo.isPreDownload || (!downloadInfo.isPreDownload && !dm.isDownloadingUrl(downloadInfo.url)))
          dm.getFetcher().fetchSingle(downloadInfo);
    }

  }

    /**
     * Returns true for an empty or malformed URL. It returns false only when the host, lowercased,
     * contains an entry of domain list 82 anywhere as a substring, so an entry can match in the
     * middle of a longer host.
     */
    public static boolean shouldShowHighSpeedCheck(String url)
    {
        boolean show=true;

        if(TextUtils.isEmpty(url)){
            return show;
        }

        URL downloadRef = null;
        try {
            downloadRef = new URL(url);

        } catch (MalformedURLException e) {
            e.printStackTrace();
            return show;
        }

        if(!TextUtils.isEmpty(downloadRef.getHost()))
       for(String whiteDomain:DomainWhiteListManager.getInstance().getDomainList(82)){
           if(downloadRef.getHost().toLowerCase().contains(whiteDomain.toLowerCase())){
            show=false;
               LogUtils.d("DownloadChooserDialog", "YYBDownload:showHighDownloadCheck downloadRef:"+downloadRef.getHost()+",whiteDomain="+whiteDomain.toLowerCase());
               break;
           }
           }

    return show;
  }

  /**
   * Path of the secondary button. The pre-download is dropped before validation, so it is gone
   * even when the name is rejected. The APK stat is also recorded before validation.
   */
  void showOfflineDownload()
  {
    unregisterSecurityListener();
    cancelPreDownload();
    String fileName = getFileNameInput(true);

    if (DownloadFileTypeUtils.isApkFile(fileName))
       StatManager.getInstance().statUserBehavior("ARNX2");

    if (!isValidFileName(fileName))
      return;

    IFileManagerinhost fmInhost = QBContext.getInstance().getService(IFileManagerinhost.class);
    if (fmInhost != null)
    {
      IWeiyunofflineManager manager = fmInhost.getWeiyunOfflineManager();
      if (manager != null)
      {
        manager.addDownloadTask(downloadInfo.url, downloadInfo.referer, fileName, downloadInfo.fileSize);
      }
    }

  }

  /**
   * Same order as showOfflineDownload, but only the URL is handed over; the validated name is used
   * just for the check.
   */
  void saveToBaiduyun()
  {
    unregisterSecurityListener();
    cancelPreDownload();
    String fileName = getFileNameInput(true);
    if (!isValidFileName(fileName))
      return;

    IFileManagerinhost fm = QBContext.getInstance().getService(IFileManagerinhost.class);
    if (fm != null)
    {
      IBaiduyunManager manager = fm.getBaiduyunManager();
      if (manager != null)
      {
        manager.addDownloadTask(downloadInfo.url);
      }
    }

  }

  /**
   * Casts the level object to SecurityCheckResult and forwards it as a real result, so an APK
   * reaches refreshButtons(1).
   */
  @Override
  public void onSecurityLevel(SecurityLevelBase arg0, boolean isReal)
  {
    onSecurityResult((SecurityCheckResult) arg0, true);

  }

  @Override
  public void onReset()
  {
  }

  /**
   * The task callback can arrive on any thread, so the name and size views are updated on the main
   * looper.
   */
  @Override
  public void refreshFileNameAndSizeForPreDownloadTask(final DownloadTask downloadTask)
  {
    new Handler(Looper.getMainLooper()).post(new Runnable()
    {
      @Override
      public void run()
      {
        setFileName(downloadTask.getFileName());
        setSizeText(StringUtils.getSizeString(downloadTask.getTotalSize()));
      }
    });

  }
  /**
   * Returns 0 when bit 1 of mPkgSwitch is set or mRetCode is 1. Otherwise it returns 1 for a
   * non-empty safe URL with apkType 1, 10001, 10002 or 10003. Example: switch 3 gives 0; switch 0,
   * a safe URL and apkType 10002 give 1.
   */
  public static int getCommercialType(DownloadInfo tempDownloadInfo)
  {

    int retCode  = 0;
    if ((tempDownloadInfo != null && (tempDownloadInfo.mPkgSwitch & 1) != 0) || (tempDownloadInfo != null && tempDownloadInfo.mRetCode == 1)) {
        retCode = 0;
    }
    else if(tempDownloadInfo!=null && !TextUtils.isEmpty(tempDownloadInfo.safeUrl)&&(tempDownloadInfo.mApkType == 1 || tempDownloadInfo.mApkType == 10001 || tempDownloadInfo.mApkType == 10002 || tempDownloadInfo.mApkType == 10003))
    {
    	retCode =  1;
    	LogUtils.d("DownloadBussiness", "检查下载是否有商业价值:有,商业价值URL:"+tempDownloadInfo.safeUrl+",原始地址："+tempDownloadInfo.url);
    }else{
    LogUtils.d("DownloadBussiness", "检查下载是否有商业价值:未知,safeUrl="+tempDownloadInfo.safeUrl+",apkType="+tempDownloadInfo.mApkType);
    }

    return retCode;

  }

  public static int getNoneType(DownloadInfo tempDownloadInfo)
  {
      return 0;
  }
  
/**
 * Only request code 33 from the rename page is handled; an empty new name keeps the current one.
 */
@Override
public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
	if (requestCode == 33)
	{
		if (data != null)
		{
			String newName = data.getStringExtra("newFileName");
			if (!TextUtils.isEmpty(newName))
				setFileName(newName);
			}
		}
	}

/**
 * Posted to the main thread; the charge-tip stat is recorded only when the tip is shown.
 */
@Override
public void setChargeTipVisible(boolean visible)
{
	if(!visible)
	{
		BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
			@Override
			public void run()
			{
				if(chargeTipView!=null)
				{
					chargeTipView.setVisibility(View.GONE);
				}
			}
		});
	}
	else
	{
		BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
			@Override
			public void run()
			{
				if(chargeTipView!=null)
				{
					StatManager.getInstance().statUserBehavior("AWNWF9_16");
					chargeTipView.setVisibility(View.VISIBLE);
				}
			}
		});
	}
}



}
