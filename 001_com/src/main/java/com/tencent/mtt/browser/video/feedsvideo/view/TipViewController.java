/*
 * Shows a tip overlay near the end of playback. refresh polls once a second by sending itself
 * handler message 1 while the player is playing and getCurrentPosition() equals 101. It shows the
 * tip when at most 3000 ms remain, progress allows it and the player is not in full screen, and
 * hides it otherwise. The first show builds the tip views and attaches them to the container. Each
 * transition to visible starts exposure tracking, asks the listener to reload, and plays a
 * slide-in fade that chains into a short slide back.
 */
package com.tencent.mtt.browser.video.feedsvideo.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.browser.video.feedsvideo.h5player.FeedsVideoHolder;
import com.tencent.mtt.uifw2.base.ui.progress.ProgressModel;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.xiafan.R;


public class TipViewController {
    /**
     * When this is null, canShowTip returns false and the tip never shows.
     */
    private ProgressModel progress;
    Handler handler;
    ViewGroup container;
    Context context;
    FeedsVideoHolder playerInfo;
    Reloadable listener;
    private QBTextView tipView;
    private QBLinearLayout tipContainer;
    private FrameLayout.LayoutParams tipLayoutParams;
    private ValueAnimator showAnimator;
    private ValueAnimator hideAnimator;
    private FeedsVideoPlayController controller;

    public void stop() {
        hideTip();
        // Removing pending message 1 ends the once-per-second refresh loop.
        handler.removeMessages(1);
    }

    public void refresh() {
        if (playerInfo.isPlaying() && playerInfo.getCurrentPosition() == 101) {
            // For example, a 60000 ms duration at position 57500 leaves 2500 ms, inside the 3000
            // ms window, so the tip shows if the other checks pass; at position 50000 it hides.
            if ((playerInfo.getDuration()-playerInfo.getPosition()) <= 3000 && canShowTip() && !playerInfo.isInFullScreen()) {
                showTip();
            } else {
                hideTip();
            }
            // check again in a second
            handler.sendEmptyMessageDelayed(1, 1000);
        } else {
            stop();
        }
    }

    private void hideTip() {
        // Only a tip that is currently shown is changed, so hiding before the tip exists does
        // nothing.
        if (tipContainer != null && tipContainer.isShown()) {
            cancelAnimations();
            tipContainer.setVisibility(View.GONE);
        }
    }

    private void cancelAnimations() {
        if (showAnimator != null) {
            showAnimator.cancel();
        }
        if (hideAnimator != null) {
            hideAnimator.cancel();
        }
        showAnimator = null;
    }


    private void showTip() {
        // The tip views and their layout params are built once and reused on every later show.
        if (tipView == null) {
            tipView = new QBTextView(context);
            tipView.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.tipTextSize));
            tipView.setTextColor(Color.WHITE);
            tipView.setGravity(Gravity.CENTER);
            tipView.setBackgroundResource(R.drawable.tipBackground);
            tipView.setText(ResourceUtils.getString(R.string.tipText));
            int tipHeight = ResourceUtils.getDimensionPixelSize(R.dimen.tipHeight);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, tipHeight);
            param.gravity = Gravity.CENTER;
            tipContainer = new QBLinearLayout(context);
            tipContainer.setBackgroundColor(Color.TRANSPARENT);
            tipContainer.addView(tipView, param);
            // The container is as tall as the tip plus padding and sits at bottom centre, raised
            // by tipBottomMargin.
            tipLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, tipHeight + ResourceUtils.getDimensionPixelSize(R.dimen.tipContainerPadding));
            tipLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
            tipLayoutParams.bottomMargin = ResourceUtils.getDimensionPixelSize(R.dimen.tipBottomMargin);
        }
        // onTipShown runs only when the tip goes from absent or hidden to visible, so refreshes
        // while it is already shown do not restart tracking, reload or animation.
        if (tipContainer.getParent() == null) {
            container.addView(tipContainer, tipLayoutParams);
            onTipShown();
        } else if (tipContainer.getVisibility() != View.VISIBLE){
            tipContainer.setVisibility(View.VISIBLE);
            onTipShown();
        }
    }

    private void onTipShown() {
        if (controller != null) {
            controller.startExposureTracking();
        }
        if(listener != null) {
            listener.reload();
        }
        startFadeIn();
    }

    private void startFadeIn() {
        final int fromOffsetY = ResourceUtils.getDimensionPixelSize(R.dimen.tipFadeInOffset);
        final int offsetY = ResourceUtils.getDimensionPixelSize(R.dimen.tipOffset);
        final int totalPixel = 0+fromOffsetY;
        // The value goes from tipFadeInOffset down to 0, and the translation is the value minus
        // tipOffset, so the tip slides up to rest tipOffset above its layout position.
        showAnimator = ValueAnimator.ofFloat(fromOffsetY, 0);
        showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float value = (float) animation.getAnimatedValue();
                tipView.setTranslationY(value-offsetY);
                // Alpha rises from 0 to 1 as the value falls; with a 40px start, a value of 40
                // gives 0, 20 gives 0.5 and 0 gives 1.
                float alpha = (1-value/totalPixel);
                LogUtils.d("onAnimationUpdate", "alpha = " +alpha);
                tipView.setAlpha((alpha<1) ? alpha: 1);
            }
        });
        showAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                LogUtils.d("onAnimationUpdate", "onAnimationEnd");
                // When the fade-in ends, it leads straight into the fade-out movement.
                startFadeOut();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        showAnimator.setDuration(400);
        showAnimator.start();
    }

    private void startFadeOut() {
        final int fromOffsetY = ResourceUtils.getDimensionPixelSize(R.dimen.tipOffset);
        final int offsetY = ResourceUtils.getDimensionPixelSize(R.dimen.tipOffset);
        hideAnimator = new ValueAnimator();
        // Moves the translation from -tipOffset back to 0 over 100 ms; alpha stays at 1, so the
        // tip remains visible afterwards.
        hideAnimator = ValueAnimator.ofFloat(0, fromOffsetY);
        hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float value = (float) animation.getAnimatedValue();
                tipView.setTranslationY(value-offsetY);
            }
        });
        hideAnimator.setDuration(100);
        hideAnimator.start();

    }

    boolean canShowTip() {
        // For example, with max 100 the tip may show up to progress 98; at 99 or 100 it does not.
        return progress!=null && progress.getProgress()<(progress.getMax()-1);

    }
}
