/*
 * Controls one splash view at a time, from creation through timed display to removal. showSplash
 * builds the view, attaches it either as a SplashDialog (for interactive show types) or as a float
 * view, and, for web splashes, arms a 10-second forced removal. Display time is tracked in
 * lastShowTime and haveShownMillis. When focus is lost after a touch, the time already shown is
 * banked and the pending removal is cancelled. On focus return or finish, scheduleRemoveDelay
 * sends message 1 after the remaining time, and handleMessage turns that into an animated removal.
 * removeSplashViewFromWindow tears down the dialog and float views, restores rotation and full
 * screen on the main looper, resets timing and notifies SplashListeners with the type and priority
 * captured before splashInfo is cleared.
 */
package com.tencent.mtt.boot.browser.splash;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;

import com.tencent.common.task.TaskExecutor;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.SystemBarColorManager;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.window.state.SplashShowState;
import com.tencent.mtt.base.window.state.TouchStateChecker;
import com.tencent.mtt.boot.browser.splash.facade.SplashListener;
import com.tencent.mtt.boot.facade.IBootService;
import com.tencent.mtt.browser.window.FloatViewManager;
import com.tencent.mtt.browser.window.FullScreenManager;
import com.tencent.mtt.debug.BootLogger;
import com.tencent.mtt.external.setting.facade.IRotateScreenManagerService;
import com.tencent.mtt.operation.stat.OperationStatManager;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.BaseSettings;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class SplashViewManager implements Handler.Callback, SplashDialog.WindowFocusListener, BaseSplashView.SplashViewListener {
   /**
    * Current splash. It is replaced on each showSplash call and set to null on removal or when
    * building or attaching fails.
    */
   BaseSplashView splashView = null;
   SplashData splashInfo = null;
   ArrayList<SplashListener> splashListeners = null;
   SplashDialog splashDialog = null;
   /**
    * Set while an animated removal is running, so removeSplashWithAnimation and removeSplashNow do
    * nothing until the delayed removal has run.
    */
   boolean isRemoving = false;
   /**
    * Start of the current timing span. It is set when the view is shown, when a removal is
    * scheduled and when a touch pauses display. Removal sets it to 0, or to the current time for
    * modes 2, 3 and 8.
    */
   long lastShowTime = 0L;
   /**
    * Display time already used, in milliseconds. It starts at -1, is reset to 0 on removal or when
    * the window is not ready, and grows in onTouchPendingRemove. scheduleRemoveDelay subtracts it
    * from the configured duration.
    */
   public long haveShownMillis = -1L;
   Handler splashHandler = null;
   int showType = 0;
   /**
    * Kept so onSplashHidden can cancel the forced removal that scheduleTimeoutRemove posted.
    */
   Runnable timeoutRunnable = null;
   /**
    * When true, scheduleRemoveDelay never posts the timed removal, so the splash stays until some
    * other path removes it.
    */
   public boolean removeDelayCancelled = false;

   public BaseSplashView getSplashView() {
      return this.splashView;
   }

   public int getShowType() {
      // Returns 0 when there is no splash data, which matches none of the show types checked
      // elsewhere.
      return this.splashInfo != null?(int)this.splashInfo.mode:0;
   }

   public int getSplashPriority() {
      // Returns the data's maxShowTimes as the priority, or -1 when there is no data.
      return this.splashInfo != null?this.splashInfo.maxShowTimes:-1;
   }

   /**
    * Passing null clears the data but leaves showType at its last value.
    */
   public void setSplashInfo(SplashData data) {
      this.splashInfo = data;
      if(this.splashInfo != null) {
         this.showType = data.mode;
      }

   }

   private BaseSplashView buildSplashView(Context context) {
      return null;
   }

   public boolean showSplash(Context context) {
      // Detaches and finishes any earlier splash before building a new one, so at most one splash
      // view is ever in a parent.
      if(this.splashView != null) {
         if(this.splashView.getParent() instanceof ViewGroup) {
            ((ViewGroup)this.splashView.getParent()).removeView(this.splashView);
         }

         this.splashView.finish();
      }

      boolean ok;
      try {
         BootLogger.reportBootStart("SplashViewManager.buildSplashView");
         LogUtils.startTiming("prepareSplashView");
         this.splashView = this.buildSplashView(context);
         LogUtils.printCostTime("SplashViewManager", "prepareSplashView", "prepareSplashView");
         BootLogger.reportBootEnd("SplashViewManager.buildSplashView");
      } catch (Throwable e) {
         e.printStackTrace();
         LogUtils.d("SplashViewManager", "buildSplashView exception");
         this.splashView = null;
         SplashStatistics.report("\u5c55\u793a\u903b\u8f91", "\u672a\u5c55\u793a\u539f\u56e0", "\u6784\u9020\u95ea\u5c4fUI\u6709\u5f02\u5e38");
         int usableOperationSplashId = SplashManager.getInstance().getUsableOperationSplashId();
         if(usableOperationSplashId != 0 && this.splashInfo != null && this.splashInfo.showType == usableOperationSplashId) {
            SplashManagerImpl.putSplashStat(String.valueOf(usableOperationSplashId), 2029);
         }
      }

      // Returns true only when a view was built and attached. A failed attach clears splashView
      // and reports the reason.
      if(this.splashView != null) {
         this.splashView.setListener(this);
         BootLogger.reportBootStart("SplashViewManager.attachSplashView");
         boolean attached = this.attachSplashView(context);
         BootLogger.reportBootEnd("SplashViewManager.attachSplashView");
         if(!attached) {
            this.splashView = null;
            SplashStatistics.report("\u5c55\u793a\u903b\u8f91", "\u672a\u5c55\u793a\u539f\u56e0", "\u95ea\u5c4fUI\u4e0a\u5c4f\u6709\u5f02\u5e38");
            ok = false;
         } else {
            this.scheduleTimeoutRemove();
            ok = true;
         }
      } else {
         ok = false;
      }

      return ok;
   }

   private void scheduleTimeoutRemove() {
      // Only web splashes get the forced timeout. If the browser window is not showing yet, it is
      // prepared before the splash is removed, so the screen is not left empty.
      if(this.splashView instanceof WebSplashView) {
         // force the web splash away if it is still showing after 10 seconds
         this.timeoutRunnable = new Runnable() {
            @Override
            public void run() {
               if(SplashViewManager.this.isSplashShowing()) {
                  LogUtils.d("SplashViewManager", ">>> timeout, froce remove...");
                  if(!QBContext.getInstance().getService(IBootService.class).isBrowserWindowShowing()) {
                     QBContext.getInstance().getService(IBootService.class).prepareBrowserWindow();
                  }

                  SplashViewManager.this.removeSplashWithAnimation();
               }

            }
         };
         // The runnable is posted through IBootService, so cancelling it in onSplashHidden also
         // goes through that service.
         QBContext.getInstance().getService(IBootService.class).postDelayed(this.timeoutRunnable, 10000L);
      }

   }

   @Override
   public void onSplashShown(View v) {
      LogUtils.d("SplashViewManager", "[onSplashViewDraw]...");
      // The show time is recorded first so that finish, which may be called just below, measures
      // elapsed time from this moment.
      this.setLastShowTime(System.currentTimeMillis());
      // If the boot service is already running, finish is called at once to start the timed
      // removal.
      if(QBContext.getInstance().getService(IBootService.class).isRunning()) {
         this.finish();
      }

      int showType = this.getShowType();
      if(this.splashListeners != null) {
         for(SplashListener l : this.splashListeners) {
            l.onSplashShow(showType, this.getSplashPriority());
         }
      }

      LogUtils.d("SplashViewManager", "[onSplashViewDraw] splashCurrentShowType:" + SplashManager.getInstance().launchType);
      int usableOperationSplashId = SplashManager.getInstance().getUsableOperationSplashId();
      LogUtils.d("SplashViewManager", "[onSplashViewDraw] usableOperationSplashId:" + usableOperationSplashId);
      // The operation stat is sent only while the stored stat for this splash id differs from
      // 2000. Storing 2000 right after sending means later shows of the same splash skip it.
      if(usableOperationSplashId != 0 && this.splashInfo != null && this.splashInfo.showType == usableOperationSplashId) {
         int tmpStat = SplashManagerImpl.getSplashStat(String.valueOf(this.splashInfo.showType));
         LogUtils.d("SplashViewManager", "[onSplashViewDraw] tmpStat:" + tmpStat);
         if(tmpStat != 2000) {
            OperationStatManager.sendStat(Integer.valueOf(1), String.valueOf(usableOperationSplashId), Integer.valueOf(2), Integer.valueOf(2000), Integer.valueOf(4));
            SplashManagerImpl.putSplashStat(String.valueOf(usableOperationSplashId), 2000);
            LogUtils.d("SplashViewManager", "[onSplashViewDraw] SplashStatConsts.CE1_2000:");
         }
      }

      // Only these show types report a type change to SplashManager, and only when splash data
      // exists.
      if(showType == 2 || showType == 9 || showType == 8 || showType == 3 || showType == 11) {
         if(this.splashInfo != null) {
            SplashManager.getInstance().onSplashTypeChanged(this.splashInfo.showType);
         }
      }

   }

   @Override
   public void onSplashHidden(View v) {
      // WebSplashView calls this through the listener once its page has loaded, so the 10-second
      // forced removal no longer fires.
      if(this.timeoutRunnable != null) {
         QBContext.getInstance().getService(IBootService.class).removeCallbacks(this.timeoutRunnable);
      }

   }

   public void addSplashListener(SplashListener l) {
      // Null listeners are ignored and duplicates are not added twice, so each listener gets at
      // most one call per event.
      if(l != null) {
         if(this.splashListeners == null) {
            this.splashListeners = new ArrayList();
         }

         if(!this.splashListeners.contains(l)) {
            this.splashListeners.add(l);
         }
      }

   }

   public void removeSplashListener(SplashListener l) {
      if(this.splashListeners != null && this.splashListeners.contains(l)) {
         this.splashListeners.remove(l);
      }

   }

   private boolean attachSplashView(Context context) {
      LogUtils.d("SplashViewManager", "attachSplashView...");
      // splashInfo must already be set; the mode picks between dialog and float-view display.
      boolean interactiveSplash = isInteractiveShowType(this.splashInfo.mode);
      FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -1);

      boolean ok;
      try {
         ok = true;
         // Rotation and full screen are requested before the view is added, so the window is in
         // splash state when the view first draws.
         this.prepareWindowForSplash();
         if(interactiveSplash) {
            Context activity = context;
            // The current activity is preferred as the dialog's host, and the passed context is
            // used only when no activity is current.
            if(ActivityHandler.getInstance().getCurrentActivity() != null) {
               activity = ActivityHandler.getInstance().getCurrentActivity();
            }

            this.splashDialog = new SplashDialog(activity);
            this.splashDialog.setContentView(this.splashView, lp);
            this.splashDialog.setFocusListener(this);
            this.splashDialog.show();
         } else {
            // Mode 7 first applies system bar colours taken from the splash bitmap to the
            // activity's content view.
            if(this.splashInfo.mode == 7) {
               ViewGroup contentView = (ViewGroup)ActivityHandler.getInstance().getCurrentActivity().getContentView();
               SystemBarColorManager.applySplashColor(ActivityHandler.getInstance().getCurrentActivity(), contentView, this.splashInfo.bitmap);
            }

            // The negative top margin shifts the float view up by the bottom offset.
            lp.topMargin = -SplashManager.getBottomOffset();
            FloatViewManager.getInstance().addFloatView(this.splashView, lp);
         }
      } catch (Throwable e) {
         e.printStackTrace();
         ok = false;
      }

      // Cleanup after a failed attach happens only when a dialog was created. It empties the
      // splash view, dismisses the dialog and undoes the window preparation, ignoring errors
      // during cleanup.
      if(!ok && this.splashDialog != null) {
         try {
            if(this.splashView != null) {
               this.splashView.removeAllViews();
            }

            this.splashDialog.dismiss();
            this.restoreWindowAfterSplash();
         } catch (Throwable e) {
            e.printStackTrace();
         }

         this.splashDialog = null;
      }

      return ok;
   }

   private void prepareWindowForSplash() {
      IRotateScreenManagerService rotateScreenManager = QBContext.getInstance().getService(IRotateScreenManagerService.class);
      if(rotateScreenManager != null) {
         // Both prepare and restore use the same 3, 2 arguments to requestRotate and cancelRotate.
         rotateScreenManager.requestRotate(ActivityHandler.getInstance().getCurrentActivity(), 3, 2);
      }

      // Interactive types request full-screen flag 128, other types request flag 16 only when the
      // bottom bar setting is hidden, and SplashShowState is told the splash is up in every case.
      if(isInteractiveShowType(this.splashInfo.mode)) {
         FullScreenManager.getInstance().requestFullScreen(null, 128);
      } else if(BaseSettings.getInstance().isBottomHidden()) {
         FullScreenManager.getInstance().requestFullScreen(null, 16);
      }

      SplashShowState.getInstance().onSplashShow();
   }

   private void restoreWindowAfterSplash() {
      IRotateScreenManagerService rotateScreenManager = QBContext.getInstance().getService(IRotateScreenManagerService.class);
      if(rotateScreenManager != null) {
         QbActivityBase currentActivity = ActivityHandler.getInstance().getCurrentActivity();
         // Rotation is forbidden before the splash rotation request is cancelled.
         rotateScreenManager.setForbidRotate(true);
         rotateScreenManager.cancelRotate(currentActivity, 3, 2);
      }

      // Only the 128 full-screen request is cancelled here.
      FullScreenManager.getInstance().cancelRequest(null, 128);
      SplashShowState.getInstance().onSplashHide();
   }

   public boolean isSplashAttached() {
      return this.splashView != null && this.splashView.getParent() != null;
   }

   public boolean isSplashShowingType(int splashType) {
      return this.splashView != null && this.splashView.getSplashType() == splashType && this.splashView.isDisplayed();
   }

   public boolean isSplashShowing() {
      return this.splashView != null && this.splashView.isDisplayed();
   }

   public boolean isDialogShowing() {
      return this.splashDialog != null && this.splashDialog.isShowing();
   }

   public void onTouchRemoveCheck() {
      // The view is stopped before finish starts the removal logic.
      if(this.splashView != null) {
         this.splashView.onStop();
      }

      this.finish();
   }

   public void finish() {
      LogUtils.d("SplashViewManager", "checkRemoveSplashView...");
      // The whole check is handed to TaskExecutor as a Callable that returns null.
      TaskExecutor.execute(new Callable() {
         @Override
         public Void call() throws Exception {
            // With no data, or in modes 7 and 1, the splash is removed right away. The checks
            // below still run afterwards on the fields that may now be cleared.
            if(SplashViewManager.this.splashInfo == null || SplashViewManager.this.splashInfo.mode == 7 || SplashViewManager.this.splashInfo.mode == 1) {
               SplashViewManager.this.removeSplashViewFromWindow();
            }

            // Special-mode views such as the guide are faded out rather than timed.
            if(SplashViewManager.this.splashView != null && SplashViewManager.this.splashView.isSpecialMode()) {
               SplashViewManager.this.splashView.fadeOutAndRemove();
            }

            Activity activity = ActivityHandler.getInstance().getCurrentActivity();
            if(SplashViewManager.this.splashDialog != null) {
               FullScreenManager.getInstance().cancelRequest(activity.getWindow(), 128);
            }

            // Timing is postponed, with haveShownMillis reset to 0, if any of three holds: a web
            // splash has not finished loading, the dialog lacks focus, or, when there is no
            // dialog, the activity lacks window focus. Otherwise the elapsed time since
            // lastShowTime is taken as already shown and removal is scheduled for the rest.
            if(SplashViewManager.this.splashView instanceof WebSplashView && !((WebSplashView)SplashViewManager.this.splashView).configureBounds() || SplashViewManager.this.splashDialog != null && !SplashViewManager.this.splashDialog.isFocused() || SplashViewManager.this.splashDialog == null && !activity.hasWindowFocus()) {
               LogUtils.d("SplashViewManager", "window is not has focus or websplashview is not prepare!");
               SplashViewManager.this.resetHaveShownMillis();
            } else {
               SplashViewManager.this.haveShownMillis = Math.abs(System.currentTimeMillis() - SplashViewManager.this.lastShowTime);
               SplashViewManager.this.scheduleRemoveDelay();
            }

            return null;
         }
      });
   }

   public void resetHaveShownMillis() {
      this.haveShownMillis = 0L;
   }

   public void setLastShowTime(long timestamp) {
      this.lastShowTime = timestamp;
   }

   public long getLastShowTime() {
      return this.lastShowTime;
   }

   public void onSplashViewResume() {
      if(this.splashView != null) {
         this.splashView.onResume();
      }

   }

   public void onActivityDestroy() {
      LogUtils.d("SplashViewManager", "[onActivityDestroy] :");
      OmgSplashView.configureBounds();
   }

   public void onSplashViewPause() {
      if(this.splashView != null) {
         this.splashView.onPause();
      }

   }

   public void removeSplashNow() {
      LogUtils.d("SplashViewManager", "removeSplashNow...");
      // An animated removal already in progress takes precedence, so this call does nothing in
      // that case.
      if(!this.isRemoving) {
         this.removeSplashViewFromWindow();
      }

   }

   public void removeSplashWithAnimation() {
      if(!this.isRemoving) {
         this.isRemoving = true;
         if(this.splashView != null) {
            // Fades alpha from 1 to 0 over 250 ms. The delayed removal below uses the same 250 ms,
            // so the view is taken out as the fade ends.
            AnimationSet set = new AnimationSet(false);
            AlphaAnimation alpha = new AlphaAnimation(1.0F, 0.0F);
            set.addAnimation(alpha);
            set.setDuration(250L);
            this.splashView.startAnimation(set);
         }

         (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
               SplashViewManager.this.removeSplashViewFromWindow();
               SplashViewManager.this.isRemoving = false;
            }
         }, 250L);
      }

   }

   void removeSplashViewFromWindow() {
      LogUtils.d("SplashViewManager", "removeSplashViewFromWindow...");
      // Type and priority are read before setSplashInfo(null) at the end, so listeners still
      // receive the removed splash's values.
      int splashType = this.getShowType();
      int splashPriority = this.getSplashPriority();
      boolean removed = false;
      if(this.splashDialog != null) {
         removed = true;
         if(this.splashDialog.isShowing()) {
            try {
               this.splashDialog.dismiss();
            } catch (Throwable e) {
               e.printStackTrace();
            }
         }

         this.splashDialog = null;
      }

      // Float views are removed on every call, even when there was no dialog or splash view to
      // remove.
      FloatViewManager.getInstance().removeFloatViews();
      if(this.splashView != null) {
         this.splashView.finish();
         this.splashView = null;
         removed = true;
      }

      // The resets and notifications below happen only when a dialog or splash view was actually
      // removed.
      if(removed) {
         this.resetHaveShownMillis();
         byte type = 0;
         if(this.splashInfo != null) {
            type = this.splashInfo.mode;
         }

         // Modes 2, 3 and 8 keep the removal time as the last show time, and all other modes reset
         // it to 0.
         if(type != 2 && type != 3 && type != 8) {
            this.setLastShowTime(0L);
         } else {
            this.setLastShowTime(System.currentTimeMillis());
         }

         SplashManager.getInstance().resetSplash(this.splashInfo);
         (new Handler(Looper.getMainLooper())).post(new Runnable() {
            @Override
            public void run() {
               try {
                  SplashViewManager.this.restoreWindowAfterSplash();
               } catch (Throwable e) {
                  e.printStackTrace();
               }

            }
         });
         QbActivityBase currentActivity = ActivityHandler.getInstance().getCurrentActivity();
         if(currentActivity != null) {
            SystemBarColorManager systemBarColorManager = currentActivity.getSystemBarColorManager();
            if(systemBarColorManager != null) {
               try {
                  systemBarColorManager.onSplashRemoved();
               } catch (Throwable e) {
                  LogUtils.d("SplashViewManager", "SystemBarColorManager.onSplashRemoved exception");
                  e.printStackTrace();
               }
            }
         }

         if(this.splashListeners != null) {
            for(SplashListener l : this.splashListeners) {
               // Each listener is called inside its own try, so one failing listener does not stop
               // the others.
               try {
                  l.onSplashRemove(splashType, splashPriority);
               } catch (Throwable e) {
                  e.printStackTrace();
               }
            }

            LogUtils.d("SplashViewManager", "notifySplashRemoved");
         }

         this.setSplashInfo((SplashData)null);
      }

   }

   void onTouchPendingRemove() {
      // Message 1 is the pending timed removal. If it is queued, the time shown since lastShowTime
      // is added to haveShownMillis and the message is cancelled. A later scheduleRemoveDelay then
      // waits only for the remainder, and the view is paused either way.
      if(this.splashHandler != null && this.splashHandler.hasMessages(1)) {
         this.haveShownMillis += Math.abs(System.currentTimeMillis() - this.lastShowTime);
         LogUtils.d("SplashViewManager", "onTouch do pendingRemoveSplash !!! mLastSplashShowTime " + this.lastShowTime + ",mHaveShownMillis=" + this.haveShownMillis);
         if(this.splashView != null) {
            this.setLastShowTime(System.currentTimeMillis());
            this.splashView.onPause();
         }

         this.cancelPendingRemove();
      } else {
         LogUtils.d("SplashViewManager", "onTouch pendingRemoveSplash mSplashHandler = null");
         if(this.splashView != null) {
            this.setLastShowTime(System.currentTimeMillis());
            this.splashView.onPause();
         }
      }

   }

   public void cancelPendingRemove() {
      if(this.splashHandler != null) {
         this.splashHandler.removeMessages(1);
      }

   }

   /**
    * Posts message 1 after the remaining display time and resumes the view. It skips when delay is
    * cancelled, when data or view is missing, for special-mode views, and when message 1 is
    * already queued, so only one removal is ever pending.
    */
   void scheduleRemoveDelay() {
      long delayMillis = 0L;
      if(this.removeDelayCancelled || this.splashInfo == null || this.splashView == null || this.splashView.isSpecialMode()) {
         LogUtils.d("SplashViewManager", "splashview is null, or is interactive splash, cancel remove delay");
      } else if(this.splashHandler != null && this.splashHandler.hasMessages(1)) {
         LogUtils.d("SplashViewManager", "removeSplashDelay... hase  MSG_REMOVE_SPLASH");
      } else {
         // remaining show time, never longer than the configured duration
         long showMillis = this.splashInfo.startTime;
         if(showMillis > 0L) {
            if(this.haveShownMillis < showMillis) {
               delayMillis = showMillis - this.haveShownMillis;
            }

            if(delayMillis > showMillis) {
               delayMillis = showMillis;
            }
         }

         if(this.splashHandler == null) {
            // The handler is created once on the main looper with this class as its callback, so
            // message 1 arrives in handleMessage.
            this.splashHandler = new Handler(Looper.getMainLooper(), this);
         }

         this.splashHandler.sendEmptyMessageDelayed(1, delayMillis);
         if(this.splashView != null) {
            this.splashView.onResume();
         }

         // The timing span restarts now, so a later touch counts only the time shown after this
         // point.
         this.setLastShowTime(System.currentTimeMillis());
      }
   }

   public void setSplashWindowBackground(boolean background) {
      if(this.splashView != null && this.splashView instanceof WebSplashView) {
         WebSplashView webSplashView = (WebSplashView)this.splashView;
         webSplashView.setBackgroundTransparent(background);
      }

   }

   public void onWindowFocusChanged(boolean hasFocus) {
      LogUtils.d("SplashViewManager", "onWindowFocusChanged: " + hasFocus);
      // Timed splashes pause on focus loss only when the user has touched, and on focus return
      // they reschedule the remaining time. Special-mode or non-showing splashes skip this, and
      // only the guide view gets the focus change.
      if(this.isSplashShowing() && (this.splashView == null || !this.splashView.isSpecialMode())) {
         if(!hasFocus) {
            if(TouchStateChecker.getInstance().hasUserTouched(false)) {
               this.onTouchPendingRemove();
            }
         } else {
            this.scheduleRemoveDelay();
            if(this.splashView != null) {
               this.splashView.onResume();
            }
         }
      } else if(this.splashView instanceof SplashGuideView) {
         ((SplashGuideView)this.splashView).onSplashFocusChanged(hasFocus);
      }

   }

   @Override
   public void onFocusChanged(boolean hasFocus) {
      this.onWindowFocusChanged(hasFocus);
   }

   // show types that are displayed in a dialog instead of a float view
   public static final boolean isInteractiveShowType(int type) {
      // Types 2, 4, 6, 8, 9 and 11 are shown in a dialog, and every other type is shown as a float
      // view.
      return type == 2 || type == 8 || type == 9 || type == 4 || type == 6 || type == 11;
   }

   public void onSplashInteractive() {
      // Calls shareImage on a web splash, which marks its page as loaded and starts its countdown.
      if(this.splashView != null && this.splashView instanceof WebSplashView) {
         ((WebSplashView)this.splashView).shareImage();
      }

   }

   @Override
   public boolean handleMessage(Message msg) {
      // Messages 1 and 2 remove the splash when there is no data or its template type may be
      // shown. Returning false leaves the message unclaimed.
      if((msg.what == 1 || msg.what == 2) && (this.splashInfo == null || SplashManagerImpl.canShowSplashType(this.splashInfo.templateType))) {
         this.removeSplashWithAnimation();
      }

      return false;
   }
}
