/*
 * Schedules message what 1 on handler after 3500 ms for the auto-hide, and dismiss sends the same
 * message at once. onStateChanged resets the exposure tracker on every call. It restarts the
 * countdown only when playback has started and the player is not dragged, disabled, paused by the
 * user or in the background. The exposure tracker is an OffsetAnimator over the container's
 * current view, and offset changes are fanned out to every OnStateListener.
 */
package com.tencent.mtt.browser.video.feedsvideo.view;

import android.os.Handler;
import android.view.View;

import com.tencent.mtt.uifw2.base.ui.container.ViewContainer;

import java.util.ArrayList;

public class FeedsVideoPlayController implements OnOffsetListener {
    private boolean disabled;
    private boolean started;
    private boolean dragging;
    private boolean pausedByUser;
    private boolean inBackground;
    private ArrayList<OnStateListener> listeners;
    private ViewContainer videoContainer;
    private OffsetAnimator exposureTracker;
    Handler handler;

    /**
     * Cancelling first means repeated calls restart the 3.5 s countdown instead of queuing several
     * hide messages.
     */
    public void scheduleAutoHide() {
        cancelAutoHide();
        handler.sendEmptyMessageDelayed(1, 3500);
    }

    public void cancelAutoHide() {
        handler.removeMessages(1);
    }

    /** Hides at once, as the auto-hide would. */
    public void dismiss() {
        cancelAutoHide();
        handler.sendEmptyMessage(1);
    }

    public void onStateChanged() {
        exposureTracker.reset();
        // The tracker reset above runs before these early returns. A hide that is already pending
        // is not removed by them.
        if (dragging || disabled) {
            return;
        }

        if (!started) return;

        if (pausedByUser) return;
        if (inBackground) return;

        scheduleAutoHide();
    }

    public void startExposureTracking() {
        // A new tracker is made only when none is animating and the current view implements
        // OnOffsetListener. It starts from the old tracker's offset so the exposed percent carries
        // over.
        if (exposureTracker.isAnimating()) return;
        View videoView = videoContainer.getCurrentView();
        if (videoView instanceof OnOffsetListener) {
            OffsetAnimator animator = new OffsetAnimator((OnOffsetListener)videoView);
            animator.setOffset(getExposedPercent());
            animator.reset();
            exposureTracker = animator;
        }
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    @Override
    public void onOffsetChanged(int percent, boolean exposed) {
        for (OnStateListener listener: listeners) {
            listener.onStateChanged(percent, exposed);
        }
    }

    public int getExposedPercent() {
        return exposureTracker.getOffset();
    }

    /**
     * Entering the background blocks rescheduling, but onStateChanged still resets the tracker.
     */
    public void onBackground() {
        inBackground = true;
        onStateChanged();
    }

    public void onForeground() {
        inBackground = false;
        onStateChanged();
    }
}
