/*
 * Holds a vertical offset and animates it back to zero. setOffset stores a value, and reset starts
 * a 300 ms animation from that value down to 0. Each frame writes the new value into the field and
 * passes it to the listener with isAnimating set to true. isAnimating reports whether that return
 * animation is running.
 */
package com.tencent.mtt.browser.video.feedsvideo.view;

import android.animation.Animator;
import android.animation.ValueAnimator;

public class OffsetAnimator {

    private int offset = 0;
    private int duration = 200;

    /** 动画 */
    private ValueAnimator showAnimator;
    private ValueAnimator hideAnimator;
    OnOffsetListener listener = null;

    public OffsetAnimator(OnOffsetListener listener) {
        this.listener = listener;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    private void startHideAnimation() {
        if (showAnimator!=null && showAnimator.isRunning()) {
            showAnimator.cancel();
        }
        // Nothing happens when the offset is already 0, and a running return animation is not
        // restarted, so repeated reset calls keep the first one.
        if (offset == 0 || (hideAnimator!=null && hideAnimator.isRunning())) {
            return;
        }

        // For example, offset 120 gives frames such as 120, 60 and 0, each one stored so that
        // getOffset follows the animation.
        hideAnimator = ValueAnimator.ofInt(offset, 0);
        hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                offset = value;
                listener.onOffsetChanged(value, true);
            }
        });
        hideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing the reference at the end lets isAnimating return false and lets the
                // next reset build a fresh animator.
                hideAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        hideAnimator.setDuration(300);
        hideAnimator.start();
    }

    public void reset() {
        duration = 200;
        startHideAnimation();
    }

    public int getOffset() {
        return offset;
    }

    public boolean isAnimating() {
        return hideAnimator!=null && hideAnimator.isRunning();
    }
}
