/*
 * Shows a guide splash whose actions are wired through onClick. The logo and play button each
 * record a one-time click stat and ask SplashViewManager to remove the splash with animation, and
 * the play button also dispatches a new window request. The license and privacy buttons slide a
 * SoftwareLicenseView over the splash, and its close button removes it again. The checkbox
 * controls whether the logo is visible and whether the play button is enabled. Because
 * isSpecialMode returns true, SplashViewManager fades this view out instead of timing its removal
 * and routes window focus changes to onSplashFocusChanged, which pauses or restarts the
 * FullTextureView.
 */
package com.tencent.mtt.boot.browser.splash;

import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.stat.CommStatData;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.QBUrlUtils;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.businesscenter.facade.IConfigService;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.uifw2.base.ui.widget.QBCheckBox;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;

import java.util.ArrayList;
import com.tencent.xiafan.R;

public class SplashGuideView extends BaseSplashView implements View.OnClickListener, FullTextureView.SurfaceCallback {
   private QBImageView logoImage;
   private QBTextView privacyButton;
   private QBTextView licenseButton;
   private QBTextView playButton;
   private SoftwareLicenseView licenseView;
   private FullTextureView fullTextureView;
   /**
    * Makes reportClick send its stat at most once for the life of this view, so a second tap on
    * the logo or play button is not counted again.
    */
   private boolean statReported;
   private long shownTime;
   /**
    * Time of the last handled license-page close, used to ignore close clicks that come within 500
    * ms of the previous one.
    */
   private long lastClickTime;
   private QBCheckBox checkBox;

   @Override
   public void fadeOutAndRemove() {
      super.fadeOutAndRemove();
      if(this.fullTextureView != null) {
         this.fullTextureView.start();
      }

   }

   @Override
   protected void onDetachedFromWindow() {
      // Releases the texture view once the view leaves the window; a null check covers the case
      // where no texture view was set.
      super.onDetachedFromWindow();
      if(this.fullTextureView != null) {
         this.fullTextureView.destroy();
      }

   }

   @Override
   public boolean isSpecialMode() {
      return true;
   }

   @Override
   public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
      // Drops any focusables already collected from other views, so focus navigation offers only
      // this view's own subtree while the guide is up.
      views.clear();
      super.addFocusables(views, direction, focusableMode);
   }

   @Override
   public void onClick(View v) {
      // The logo branch does not return, so execution falls through to the else-if chain below.
      // None of those branches match the logo, so only the close-button check at the end can still
      // run.
      if(v == this.logoImage) {
         this.reportClick(1);
         SplashManager.getInstance().getSplashViewManager().removeSplashWithAnimation();
         StatManager.getInstance().statUserAction("BH531_1");
         LogUtils.d("splashguide", "BH531_1");
      }

      String url;
      if(v == this.playButton) {
         this.reportClick(1);
         SplashManager.getInstance().getSplashViewManager().removeSplashWithAnimation();
         (new WindowRequest(QBUrlUtils.resolveUrl("xf://home/playExplorerAni"))).setOpenType(1).dispatch();
         StatManager.getInstance().statUserAction("BH531_0");
         LogUtils.d("splashguide", "BH531_0");
      } else if(v == this.licenseButton) {
         url = "file:///android_asset/license.html";
         // The title string is passed unchanged to SoftwareLicenseView as the page heading, and
         // the page is a bundled asset.
         this.showLicensePage("软件许可协议", url);
      } else if(v == this.privacyButton) {
         url = "file:///android_asset/privacy.html";
         this.showLicensePage("隐私政策", url);
      } else if(v == this.checkBox) {
         // Below SDK 16 the drawable is set with 0 as the second argument, and from SDK 16 up with
         // the fixed value used in both branches.
         boolean changeDrawable = ScreenUtils.getSdkVersion() < 16;
         // The checked state gates both entry paths: checked shows the logo and enables play,
         // while unchecked hides the logo (GONE) and disables play, so the guide cannot be left
         // until the box is ticked.
         if(this.checkBox.isChecked()) {
            if(changeDrawable) {
               this.checkBox.setCheckDrawable(R.drawable.splash_checkbox_on, 0);
            } else {
               this.checkBox.setCheckDrawable(R.drawable.splash_checkbox_on, -637534209);
            }

            if(this.logoImage != null) {
               this.logoImage.setVisibility(0);
            }

            if(this.playButton != null) {
               this.playButton.setEnabled(true);
            }
         } else {
            if(changeDrawable) {
               this.checkBox.setCheckDrawable(R.drawable.splash_checkbox_off, 0);
            } else {
               this.checkBox.setCheckDrawable(R.drawable.splash_checkbox_off, -637534209);
            }

            if(this.logoImage != null) {
               this.logoImage.setVisibility(8);
            }

            if(this.playButton != null) {
               this.playButton.setEnabled(false);
            }
         }
      }

      // close button of the license page, debounced
      if(v.getId() == 4353 && System.currentTimeMillis() - this.lastClickTime >= 500L) {
         // A close click with no page open only updates the debounce time.
         if(this.licenseView != null) {
            this.removeView(this.licenseView);
            this.licenseView = null;
         }

         // The timestamp moves only when a close is handled, so rapid repeated close clicks within
         // 500 ms of it are ignored.
         this.lastClickTime = System.currentTimeMillis();
      }

   }

   /**
    * Each call creates a new SoftwareLicenseView and overwrites licenseView. The view fills the
    * parent, uses this view as its close listener so the close click arrives back in onClick, and
    * is made clickable so touches do not reach the guide underneath.
    */
   private void showLicensePage(String title, String url) {
      this.licenseView = new SoftwareLicenseView(this.getContext(), title, url);
      FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -1);
      this.licenseView.setLayoutParams(lp);
      this.licenseView.setCloseListener(this);
      this.licenseView.setBackgroundColor(-1);
      this.licenseView.setClickable(true);
      this.addView(this.licenseView);
      // Relative-to-self Y from 1.0 to 0.0 slides the page up from one full height below its final
      // place into position over 300 ms.
      TranslateAnimation animation = new TranslateAnimation(1, 0.0F, 1, 0.0F, 1, 1.0F, 1, 0.0F);
      animation.setDuration(300L);
      this.licenseView.startAnimation(animation);
   }

   /**
    * Builds a single MTT_FLASH stat carrying the LC config value, a fixed flash id, the click flag
    * and the elapsed display time. Both callers pass 1.
    */
   private void reportClick(int flag) {
      if(!this.statReported) {
         this.statReported = true;
         CommStatData statData = new CommStatData();
         statData.eventName = "MTT_FLASH";
         statData.put("lc", QBContext.getInstance().getService(IConfigService.class).getLC());
         statData.put("flash", "77");
         statData.put("click", "" + flag);
         // The elapsed time is the current time minus shownTime, in milliseconds, sent as a
         // decimal string.
         statData.put("time", "" + (System.currentTimeMillis() - this.shownTime));
         StatManager.getInstance().statCommData(statData);
      }

   }

   /**
    * SplashViewManager.onWindowFocusChanged reaches this only for guide views, because
    * isSpecialMode is true. Gaining focus restarts the texture view and losing it pauses it, and
    * nothing happens while there is no texture view.
    */
   public void onSplashFocusChanged(boolean hasFocus) {
      if(hasFocus) {
         if(this.fullTextureView != null) {
            this.fullTextureView.restart();
         }
      } else if(this.fullTextureView != null) {
         this.fullTextureView.pause();
      }

   }

   protected SplashGuideView() {
      super(null);
   }
}
