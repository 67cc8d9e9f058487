/*
 * Shows a splash whose content depends on the web core and on a loaded resource, and coordinates
 * both through one Handler and message codes. Resource results arrive as messages 1 or 2, web-core
 * readiness as message 3, and page readiness as message 4. First drawing is deferred until the web
 * core is ready. Once the page and resource are both ready, the 10-second timeout is cancelled
 * through the listener. Message 4 then fades the view and restarts SplashViewManager's timing from
 * zero before calling finish. A failed resource load instead falls back to
 * SplashViewManager.scheduleRemoveDelay. After finish, released stops the resource, web-core and
 * page-ready paths from acting.
 */
package com.tencent.mtt.boot.browser.splash;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.browser.BrowserFeatureHolder;
import com.tencent.mtt.operation.res.Res;

public class WebSplashView extends SplashView implements Handler.Callback, BrowserFeatureHolder.WebCoreListener, Res.ResourceCallback {
   Handler handler;
   /**
    * Must be true together with pageLoaded before scheduleRemoveAfterLoad does anything.
    */
   boolean resourceReady;
   /**
    * Set only when message 4 is handled. SplashViewManager reads it through configureBounds to
    * decide whether timing may start, and it enables fadeOutAndRemove.
    */
   boolean loadSuccess;
   boolean pageLoaded;
   private boolean transparentBg;
   boolean released;
   private View backgroundView;

   void onResourcePrepared(boolean ok) {
      LogUtils.d("WebSplashView", "[onResourcePrepread] ok:" + ok);
      if(!this.released) {
         // A successful resource load does nothing more here. Only a failure triggers the error
         // path, which asks the manager for its normal timed removal.
         if(!ok) {
            this.onLoadContentError((String)null, 0, false);
         }

      }
   }

   @Override
   public void onFirstDraw() {
      // If the web core is not ready yet, drawing waits for onWebCorePrepared, which arrives as
      // message 3.
      if(BrowserFeatureHolder.getInstance().isWebCoreReady()) {
         super.onFirstDraw();
      } else {
         BrowserFeatureHolder.getInstance().addWebCoreListener(this);
      }

   }

   @Override
   protected void finish() {
      super.finish();
      // Marks the view released so the resource, web-core and page-ready paths stop acting after
      // this point.
      this.released = true;
      BrowserFeatureHolder.getInstance().removeWebCoreListener(this);
   }

   @Override
   public boolean isSpecialMode() {
      return false;
   }

   @Override
   public void onWebCorePrepared() {
      if(!this.released) {
         LogUtils.d("WebSplashView", "[onWebCorePrepared]...");
         // The work is moved onto the handler as message 3, so the listener is removed and drawing
         // happens in the handler's thread.
         this.handler.sendEmptyMessage(3);
      }

   }

   public boolean configureBounds() {
      return this.loadSuccess;
   }

   @Override
   public void fadeOutAndRemove() {
      // Fading is ignored until the page has loaded; message 4 calls the superclass fade directly.
      if(this.loadSuccess) {
         super.fadeOutAndRemove();
      }

   }

   void scheduleRemoveAfterLoad(long delay) {
      if(this.resourceReady && this.pageLoaded) {
         if(this.listener != null) {
            // Telling the listener the view is hidden makes SplashViewManager cancel its 10-second
            // forced removal before message 4 is sent.
            this.listener.onSplashHidden(this);
         }

         this.handler.sendEmptyMessageDelayed(4, delay);
      }

   }

   public void onLoadContentError(String url, int errorCode, boolean isMainFrame) {
      LogUtils.d("WebSplashView", "onLoadContentError: " + errorCode);
      // Every load error is treated the same way: the manager starts its normal timed removal with
      // whatever time remains.
      SplashManager.getInstance().getSplashViewManager().scheduleRemoveDelay();
   }

   public void setBackgroundTransparent(boolean transparent) {
      // The flag is kept even when there is no background view. When one exists, it gets color -1
      // for true and 0 for false.
      this.transparentBg = transparent;
      if(this.backgroundView != null) {
         int color = 0;
         if(transparent) {
            color = -1;
         }

         this.backgroundView.setBackgroundColor(color);
      }

   }

   public void shareImage() {
      LogUtils.d("WebSplashView", "onJsLoadSuccess...");
      // Runs only on the first call. It marks the page loaded, tries to schedule message 4 at
      // once, and shows the countdown in whole seconds; for example a leftShowMillis of 4500 shows
      // 4.
      if(!this.pageLoaded) {
         this.pageLoaded = true;
         this.scheduleRemoveAfterLoad(0L);
         if(this.countdownView != null) {
            this.countdownView.setText(this.leftShowMillis / 1000L + " " + SplashState.secondsUnit);
            this.countdownView.postInvalidate();
            // startTimer is posted to the handler rather than called directly, so it runs after
            // the countdown text has been set.
            this.handler.postDelayed(new Runnable() {
               @Override
               public void run() {
                  WebSplashView.this.startTimer();
               }
            }, 0L);
         }
      }

   }

   // 1/2: resource result, 3: web core ready, 4: page ready to show
   @Override
   public boolean handleMessage(Message msg) {
      boolean rt = true;
      switch(msg.what) {
      case 1:
         this.onResourcePrepared(false);
         break;
      case 2:
         this.onResourcePrepared(true);
         break;
      case 3:
         BrowserFeatureHolder.getInstance().removeWebCoreListener(this);
         super.onFirstDraw();
         break;
      case 4:
         // Message 4 does nothing once the view is released. Otherwise it cancels any pending
         // removal, restarts timing at zero and calls finish. finish then sees configureBounds
         // true and schedules removal for the full configured duration.
         if(!this.released) {
            this.loadSuccess = true;
            super.fadeOutAndRemove();
            SplashViewManager manager = SplashManager.getInstance().getSplashViewManager();
            manager.cancelPendingRemove();
            manager.setLastShowTime(System.currentTimeMillis());
            manager.resetHaveShownMillis();
            manager.finish();
         }
         break;
      default:
         rt = false;
      }

      return rt;
   }

   @Override
   public void onResLoaded(int result) {
      // Result 0 counts as success and posts message 2, and any other value posts message 1.
      if(result == 0) {
         this.handler.sendEmptyMessage(2);
      } else {
         this.handler.sendEmptyMessage(1);
      }

   }

   protected WebSplashView() {
      super(null);
   }
}
