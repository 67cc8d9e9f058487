/*
 * Hosts one video card: a cover view sized by the card width, a centred loading spinner that
 * starts hidden, and an optional content view attached later. setState switches the cover among
 * states 3, 1, 5 and 4, and each switch cancels any pending loader check. State 3 posts message 1
 * to a main-looper handler after 800 ms. handleMessage then shows the spinner only if the
 * OnReadyChecker reports not ready. State 5 hides the cover either at once or after a 300 ms fade,
 * and setState ignores every call while that fade runs. Z-order is managed with bringToFront, so
 * the last view raised is the one on top.
 */
package com.tencent.mtt.browser.video.feedsvideo.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.mtt.browser.video.feedsvideo.FeedsVideoUtils;
import com.tencent.mtt.uifw2.base.ui.widget.BottomShadowView;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBLoadingView;

public class FeedsVideoCardLayout extends QBFrameLayout
        implements Handler.Callback {

    private final Context context;
    private FeedsCoverView actionBar;
    private QBLoadingView loadingView;
    private String title;

    /**
     * Read only in handleMessage, where it is dereferenced without a check, so it must be set
     * before a delayed message 1 fires.
     */
    private OnReadyChecker callback;
    private ObjectAnimator animator;
    private BottomShadowView overlayView;
    private View contentView;
    /**
     * Set true when the fade starts and back to false in onAnimationEnd; while it is true,
     * setState drops every request whatever the state.
     */
    private boolean animating = false;
    /**
     * Bound to the main looper with this as callback, so message 1 is handled on the UI thread
     * even if setState is called elsewhere.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper(), this);

    public FeedsVideoCardLayout(Context context, OnClickListener listener) {
        super(context);
        this.context = context;
        actionBar = new FeedsCoverView(this.context);
        actionBar.setPlaceHolderType((byte) 3);
        actionBar.setOnClickListener(listener);
        actionBar.setId(1);
        actionBar.setFocusable(true);

        actionBar.setState((byte) 2);
        // The cover goes in first and the spinner second, so the spinner starts above it in the
        // frame; the cover's height comes from the card width.
        addView(actionBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                FeedsVideoUtils.getCardWidth()));

        loadingView = new QBLoadingView(this.context, (byte) 3, (byte) 3, (byte) 1);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        loadingView.setVisibility(View.GONE);
        addView(loadingView, params);
    }

    public void setCallback(OnReadyChecker callback) {
        this.callback = callback;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only what == 1 is handled; any other message is ignored, and returning false leaves it
        // to the Handler's own handleMessage.
        switch (msg.what) {
            case 1:
                setLoadingVisible(!callback.isReady());
                break;
        }
        return false;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Unknown state values fall through the switch and change nothing, and no value has any effect
     * while a fade is running.
     */
    public void setState(byte state, boolean animation) {
        if (!animating) {
            switch (state) {
                case 3: {
                    actionBar.setVisibility(VISIBLE);
                    actionBar.bringToFront();
                    actionBar.setState((byte) 1);
                    // Removing before sending restarts the 800 ms window on repeated state-3 calls
                    // instead of queuing several checks.
                    uiHandler.removeMessages(1);
                    // show the loading view only if playback has not started within 800 ms
                    uiHandler.sendEmptyMessageDelayed(1, 800L);
                }
                break;

                case 1: {
                    uiHandler.removeMessages(1);
                    // The stored title string is what gets passed as the image URL, so setTitle
                    // has to run before this state to show the intended image.
                    actionBar.setImageUrl(title);
                    actionBar.setVisibility(VISIBLE);
                    actionBar.bringToFront();
                    actionBar.setState((byte) 2);
                    loadingView.setVisibility(GONE);
                }
                break;

                case 5: {
                    uiHandler.removeMessages(1);
                    // If the cover is already hidden, state 5 only cancels the pending loader
                    // check.
                    if (actionBar.getVisibility() == View.VISIBLE) {
                        if (!animation) {
                            resetView();
                        } else {
                            animating = true;
                            // Fades the cover's alpha from 1 to 0 over 300 ms, then resetView
                            // hides it.
                            animator = ObjectAnimator.ofFloat(actionBar, "alpha", 1.0f, 0.0f).setDuration(300);
                            animator.addListener(new AnimatorListenerAdapter() {
                                public void onAnimationEnd(Animator animation) {
                                    resetView();
                                    // Alpha is restored after hiding so the cover is fully opaque
                                    // the next time another state makes it visible.
                                    actionBar.setAlpha(1.0f);
                                    animating = false;
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                    super.onAnimationCancel(animation);
                                    actionBar.setAlpha(1.0f);
                                }

                                @Override
                                public void onAnimationStart(Animator animation) {
                                    loadingView.setVisibility(GONE);
                                }
                            });

                            animator.start();
                        }
                    }
                }
                break;

                case 4: {
                    uiHandler.removeMessages(1);
                    actionBar.clearUrl();
                    actionBar.setVisibility(VISIBLE);
                    actionBar.bringToFront();
                    actionBar.setState((byte) 4);
                    loadingView.setVisibility(GONE);
                }
                break;
            }
        }
    }

    /**
     * Raises the content view, if any, above the cover before hiding the cover and spinner, so the
     * content is what remains on top.
     */
    public void resetView() {
        if (contentView != null) {
            contentView.bringToFront();
        }
        hideChildViews();
    }

    public void setLoadingVisible(boolean visible) {
        if (visible) {
            loadingView.bringToFront();
            loadingView.setVisibility(VISIBLE);
        } else {
            loadingView.setVisibility(GONE);
        }
    }

    private void hideChildViews() {
        actionBar.setVisibility(GONE);
        loadingView.setVisibility(GONE);
    }

    public void addContentView(View contentView, int viewType, int scanPos) {
        // The view is detached from any former parent first, because addView rejects a child that
        // already has one.
        FeedsVideoUtils.removeFromParent(contentView);
        this.contentView = contentView;
        // Types 100 and 0 are inserted at index 0, behind the cover and spinner; every other type
        // is appended on top, and the overlay, when present, is raised above it.
        if (viewType != 100 && viewType != 0) {
            LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, FeedsVideoUtils.getCardWidth());
            addView(this.contentView, mParams);
            if (overlayView != null) {
                overlayView.bringToFront();
            }
        } else {
            LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, FeedsVideoUtils.getCardWidth());
            addView(this.contentView, 0, mParams);
        }
    }

    /**
     * Detaches the view but keeps the contentView reference, so a later resetView still calls
     * bringToFront on it.
     */
    public void removeContentView() {
        if (contentView != null) {
            FeedsVideoUtils.removeFromParent(contentView);
        }
    }


}
