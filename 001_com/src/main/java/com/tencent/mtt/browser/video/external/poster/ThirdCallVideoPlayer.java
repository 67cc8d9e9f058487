/*
 * Specialises the same-layer player for playback hosted in a dedicated activity reached through a
 * static accessor. On play it records the page URL and, until a persisted flag is set, fetches a
 * guide image, storing it through a handler on the thread that called play. When the user leaves
 * fullscreen or presses back, showGuideDialog either shows that image as a dialog or lets the
 * normal exit proceed and finishes the host activity. The player environment is built lazily with
 * an intent that reopens the host activity, and release dismisses the dialog and frees the image.
 */
package com.tencent.mtt.browser.video.external.poster;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.tencent.common.imagecache.ImageCacheManager;
import com.tencent.common.imagecache.QImageManagerBase;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.dialog.AlertDialog2;
import com.tencent.mtt.base.dialog.BaseDialog;
import com.tencent.mtt.base.dialog.DialogBuilder;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.functionwindow.ActivityHandler.ActivityEvent;
import com.tencent.mtt.browser.video.ThirdCallSameLayerVideoActivity;
import com.tencent.mtt.browser.window.PageFrame;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.PublicSettingManager2;
import com.tencent.mtt.video.export.FeatureSupport;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.PlayerEnv;
import com.tencent.xiafan.R;

public class ThirdCallVideoPlayer extends SameLayerVideoPlayer
{
  private AlertDialog2 guideDialog;
  private Bitmap guideBitmap = null;
  private Handler handler;
  private String webUrl;

  public ThirdCallVideoPlayer(Context context)
  {
    super(context);
  }

  @Override
  public void play(H5VideoInfo poster)
  {
    super.play(poster);
    webUrl = poster.mWebUrl;

    // Created on the calling thread so the fetch callback hands the bitmap back to that thread,
    // where showGuideDialog reads guideBitmap.
    handler = new Handler();
    if(!PublicSettingManager2.getInstance().getBoolean("key_video_live_video_guide_to_video_area",false))
      ImageCacheManager.getInstance().fetchPicture("http://images.example/guide_to_video_area.png",getContext(),new QImageManagerBase.RequestPicListener(){

        @Override
        public void onRequestSuccess(final Bitmap img, String url) {
          // Only a result for the guide image's URL is kept.
          if("http://images.example/guide_to_video_area.png".equals(url)){
            handler.post(new Runnable() {
              @Override
              public void run() {
                guideBitmap = img;
              }
            });
          }
        }

        // On failure guideBitmap stays null, so showGuideDialog returns false and exits are not
        // held up.
        @Override
        public void onRequestFail(Throwable t, String url) {

        }
      });
  }

  @Override
  public void onActivityState(QbActivityBase activity, ActivityEvent lifeCycle)
  {
    LogUtils.d("LiveVideoListPlayerThirdCall", "onActivityState() called with: activity = [" + activity + "], lifeCycle = [" + lifeCycle + "],mDestroyed = [" + destroyed + "]");

    // Only a pause of this player's own context, while not destroyed and not already in lite mode,
    // triggers lite mode, and the switch is skipped while the guide dialog exists.
    if(getContext() == activity && !destroyed && !inLiteMode)
    {
      if(lifeCycle == ActivityEvent.onPause)
      {
        if(guideDialog == null)
        {
          switchToLite();
        }
      }
    }
  }

  @Override
  public Activity getActivity()
  {
    return ThirdCallSameLayerVideoActivity.getInstance();
  }

  @Override
  public boolean isFullScreen()
  {
    // While the guide dialog is up this reports fullscreen and leaves the host activity open;
    // otherwise it takes the base result and then finishes the host activity.
    if (!showGuideDialog())
    {
      boolean result = super.isFullScreen();
      ThirdCallSameLayerVideoActivity.finishActivity();
      return result;
    }
    else
    {
      return true;
    }
  }

  @Override
  public void onBackPressed()
  {
    LogUtils.d("LiveVideoListPlayerThirdCall", "getPlayrEnv() called with: ");
    // Back is consumed when the guide dialog shows or is already showing; otherwise base back
    // handling runs and the host activity is finished.
    if (!showGuideDialog())
    {
      super.onBackPressed();
      ThirdCallSameLayerVideoActivity.finishActivity();
    }
  }

  @Override
  public void openUrl(String url,boolean allowHiJack)
  {
    // Opens the URL through an ACTION_VIEW intent limited to this app's own package.
    Intent data = new Intent(Intent.ACTION_VIEW);
    data.setPackage(ContextHolder.getAppContext().getPackageName());
    data.setData(Uri.parse(url));
    getActivity().startActivity(data);
  }

  private ThirdCallPlayerEnv playerEnv;

  @Override
  public PlayerEnv getPlayerEnv()
  {
    LogUtils.d("LiveVideoListPlayerThirdCall", "getPlayrEnv() called with: ");
    // Built once and cached; the provider calls getActivity() each time, so the environment
    // follows whichever host activity instance exists then.
    if (playerEnv == null)
    {
      playerEnv = new ThirdCallPlayerEnv(getActivity(), new ThirdCallPlayerEnv.ContextProvider()
      {
        @Override
        public Context getContext()
        {
          return getActivity();
        }
      });

      // webUrl is captured when the environment is first built, so a later play with another URL
      // does not change this intent.
      Intent intent = new Intent(ContextHolder.getAppContext(), ThirdCallSameLayerVideoActivity.class);
      intent.setAction("com.tencent.mtt.ACTION_SAME_LAYER_VIDEO_PLAY");
      intent.setData(Uri.parse(webUrl));
      // NEW_TASK is needed because ThirdCallPlayerEnv starts this intent from the application
      // context.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
      intent.putExtra("only_for_launch", true);

      playerEnv.setLaunchIntent(intent);
    }
    return playerEnv;
  }

  @Override
  public FeatureSupport getFeatureSupport()
  {
    FeatureSupport f = new FeatureSupport();
    f.addFeatureFlag(128L);
    return f;
  }

  @Override
  public void notifyVideoEvent(int from, int to)
  {
    LogUtils.d("LiveVideoListPlayerThirdCall", "onScreenModeChanged() called with: from = [" + from + "], to = [" + to + "]");
    boolean customHandled = false;

    // For target 103 the task is moved back and base handling is skipped; target 101 still goes to
    // the base and then finishes the host activity.
    if (to == 103)
    {
      playerEnv.reqMoveTaskBackground();
      customHandled = true;
    }
    if (!customHandled)
    {
      super.notifyVideoEvent(from, to);
    }

    if (to == 101)
    {
      ThirdCallSameLayerVideoActivity.finishActivity();
    }
  }

  @Override
  public void onPageActivated(PageFrame pageFrame)
  {
    LogUtils.d("LiveVideoListPlayerThirdCall", "onCurrentPageFrameChanged() called with: pageFrame = [" + pageFrame + "]");
  }


  @Override
  protected void switchToLite()
  {
    // Lite mode asks the live view to switch to screen 103, the same value notifyVideoEvent
    // answers by moving the task back.
    if (liveView != null)
      liveView.switchScreen(103);
  }

  @Override
  public void release()
  {
    if(guideDialog != null){
      // The field is cleared before dismiss so the dismiss listener, which checks guideDialog,
      // does not call destroyAndFinish and re-enter release.
      AlertDialog2 d = guideDialog;
      guideDialog = null;
      d.dismiss();
    }

    if(guideBitmap != null){
      ImageCacheManager.getInstance().onReleaseRequestPicture("http://images.example/guide_to_video_area.png",getContext());
      guideBitmap = null;
    }
    super.release();
  }

  // returns true while the guide dialog is showing or is shown now; the dialog appears once its image is loaded
  private boolean showGuideDialog()
  {
    if(!PublicSettingManager2.getInstance().getBoolean("key_video_live_video_guide_to_video_area",false))
    {
      // If the image has not loaded yet this returns false so close and exit proceed; if the
      // dialog is already showing it returns true.
      if(guideDialog == null && guideBitmap != null){

        guideDialog = new DialogBuilder().setImage(new BitmapDrawable(this.guideBitmap),true).setPositiveButton(ResourceUtils.getString( R.string.guideDialogPositiveText)).setNegativeButton(ResourceUtils.getString( R.string.guideDialogNegativeText)).create(getContext());

        guideDialog.setButtonClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            LogUtils.d("LiveVideoListPlayerThirdCall", "showGuideTovideoAreaDlg.onClick() called with: v = [" + v + "]");

            // A click on the view with id 100 releases the player, finishes the host activity and
            // loads the settings URL, or its built-in default, as a new page.
            if(v.getId() == 100)
            {
              destroyAndFinish();

              String str_url = PublicSettingManager2.getInstance().getString("key_video_area_live_video_tab_url", "https://videos.example/?ch=003112");
              QBContext.getInstance().getService(IFrameworkDelegate.class)
                      .doLoad(new WindowRequest(str_url).setLoadType(2).setFrom((byte) 0).setExtras((Bundle) null));
            }
          }
         });

        guideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
              @Override
              public void onDismiss(DialogInterface dialog) {
                // A null field means release already ran and cleared it, so only a dismiss from
                // elsewhere tears the player down here.
                if(guideDialog!=null){
                  destroyAndFinish();
                }
              }
            });
        guideDialog.setOnBackPressListener(new BaseDialog.OnBackPressListener(){
          @Override
          public void onBackPress() {

          }

        });
        guideDialog.show();
        PublicSettingManager2.getInstance().setBoolean("key_video_live_video_guide_to_video_area",true);
        return true;
      }
      return guideDialog != null;
    }
    return false;
  }

  private void destroyAndFinish(){
    LogUtils.d("LiveVideoListPlayerThirdCall", "destroyAndFinish");
    // release runs first, dismissing the dialog with its field already cleared, and then the host
    // activity is finished.
    release();
    ThirdCallSameLayerVideoActivity.finishActivity();
  }
}
