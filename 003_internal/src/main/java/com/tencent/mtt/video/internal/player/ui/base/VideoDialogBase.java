/*
 * Shows a content view over a video player in one of two modes, chosen once in the constructor.
 * The first is a real Dialog window, used when the context is an Activity, the controller is
 * fullscreen and the type is TYPE_ABOVE_PANEL. The second hands a view to the media controller
 * through showAbsoluteView. Callers set the content, optionally adjust gravity, offsets and size
 * through getAttributes or setAttributes, then call show, which scales sizes and offsets by the
 * controller width over the screen width, capped at 1. dismiss either plays an exit animation or
 * posts a main-thread message, and doDismiss then removes the window or view and notifies the
 * listener, while mStatus tracks each step from GONE through SHOW to CLOSE_WAIT.
 */
package com.tencent.mtt.video.internal.player.ui.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.internal.engine.IH5VideoMediaControllerInter;
import com.tencent.mtt.video.internal.utils.DeviceUtils;
import com.tencent.tbs.common.resources.TBSResources;

/**
 * Acts as its own click, key, dismiss and animation listener, so every callback lands back in the
 * same mStatus bookkeeping.
 */
public class VideoDialogBase
        implements View.OnClickListener, DialogInterface, DialogInterface.OnDismissListener, Animation.AnimationListener, DialogInterface.OnKeyListener {

    private static final String TAG = "VideoDialogBase";

    /**
     * mMode is assigned only in the constructor; the setters, show, isShowing and doDismiss all
     * branch on it.
     */
    protected final byte MODE_DIALOG = 0;
    protected final byte MODE_VIEW = 1;

    /**
     * The only message the handler reacts to; each sender removes pending copies first, so these
     * paths keep at most one queued.
     */
    protected final int MSG_HIDE_DLG = 0;

    /**
     * Values of mStatus; prepairAnimation starts the enter animation only from GONE and the exit
     * animation only from SHOW.
     */
    protected final int GONE = 0;
    protected final int SHOW = 1;
    protected final int CLOSE_WAIT = 2;
    protected final int ANIMATION_ENTER = 3;
    protected final int ANIMATION_EXIT = 4;

    public IH5VideoMediaControllerInter mMediaController;

    private int mStatus = 0;
    private byte mMode = 0;
    private View mContentView;
    private VideoPrivateDialog mDialog;
    private FrameLayout mRootView;
    private Animation mEnterAnimation = null;
    private Animation mExitAnimation = null;
    private View mAnimationView = null;
    /**
     * Unscaled layout requested by the caller, starting as wrap content in both dimensions; show
     * and createScaleParams derive the applied layout from it and never change it.
     */
    private WindowManager.LayoutParams mParams = new WindowManager.LayoutParams(-2, -2);
    private boolean mIsImmerseMode = true;
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    private DialogInterface.OnDismissListener mListener;
    /**
     * These cached flags matter after construction: in MODE_VIEW, show, isShowing and doDismiss
     * use mConsumeTouchEventOutSide or mCanceledOnTouchOutside to decide whether the content is
     * wrapped in mRootView.
     */
    private boolean mCanceledOnTouchOutside = true;
    private boolean mConsumeTouchEventOutSide = true;
    private boolean mCancelable = true;
    private boolean mTouchable = true;
    private boolean mFocusable = true;
    /**
     * dialog类型
     */
    protected static final int TYPE_ABOVE_PANEL = 1; // 在Panel上方展示
    protected static final int TYPE_UNDER_PANEL = 2; // 在Webview之下覆盖在Panel上面展示
    private int mType = TYPE_ABOVE_PANEL;

    /**
     * When false, show keeps a scale factor of 1; createScaleParams does not read it.
     */
    private boolean mAutoAdjustSize = true;

    public VideoDialogBase(IH5VideoMediaControllerInter mediaController, Context context, int type) {
        mType = type;
        mMediaController = mediaController;

        // The fallback context goes through the same Activity check below.
        if (context == null) {
            context = mediaController.getApplicationContext();
        }

        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // If any one of the three conditions fails, MODE_VIEW is used; the full-size FrameLayout
        // root plays the part of the dialog's outside area and dismisses on click.
        if (!(context instanceof Activity) || !mediaController.isFullscreen() || mType != TYPE_ABOVE_PANEL) {
            mMode = MODE_VIEW;

            mRootView = new FrameLayout(context);
            mRootView.setOnClickListener(this);
            return;
        }

        mMode = MODE_DIALOG;
        mDialog = new VideoPrivateDialog(context);
        // Pushes the current defaults into the new dialog; later setter calls are applied only
        // while it is not showing.
        mDialog.setCancelable(mCancelable);
        mDialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);

        Window win = mDialog.getWindow();
        // A transparent, undimmed background leaves only the content view visible over the video.
        win.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
        win.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        win.setBackgroundDrawable(TBSResources.getDrawable("video_transparent"));
        win.setFlags(1024, 1024);


        // Window features must be requested before any content is set, which here happens later in
        // setContentView.
        win.requestFeature(Window.FEATURE_NO_TITLE);
        win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        win.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // Keys pressed while the dialog has focus are forwarded to the media controller through
        // onKey.
        mDialog.setOnKeyListener(this);
    }

    public VideoDialogBase(IH5VideoMediaControllerInter mediaController, Context context) {
        this(mediaController, context, TYPE_ABOVE_PANEL);
    }

    /**
     * Calls made while showing are dropped; in MODE_VIEW the flag acts through onClick and through
     * which view show attaches.
     */
    public void setCanceledOnTouchOutside(boolean cancel) {
        if (!isShowing()) {
            if (mMode == MODE_DIALOG) {
                mDialog.setCanceledOnTouchOutside(cancel);
            }
            mCanceledOnTouchOutside = cancel;
        }
    }

    /**
     * In MODE_DIALOG, clearing FLAG_NOT_TOUCH_MODAL makes the dialog take touches outside its
     * bounds; in MODE_VIEW the root's click listener does that job.
     */
    public void setConsumeTouchEventOutSide(boolean consume) {
        if (!isShowing()) {
            if (mMode == MODE_DIALOG) {
                if (consume) {
                    mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                } else {
                    mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                }
            } else {
                if (consume) {
                    mRootView.setOnClickListener(this);
                } else {
                    mRootView.setOnClickListener(null);
                }
            }
            mConsumeTouchEventOutSide = consume;
        }
    }

    public void setTouchable(boolean touchable) {
        if (!isShowing()) {
            if (mMode == MODE_DIALOG) {
                if (touchable) {
                    mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                } else {
                    mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }
            } else {
                if (touchable) {
                    mRootView.setClickable(true);
                } else {
                    mRootView.setClickable(false);
                }
            }
            mTouchable = touchable;
        }
    }

    /**
     * Besides the window flag, mFocusable decides whether VideoPrivateDialog.show applies its
     * temporary flag around super.show.
     */
    public void setFocusable(boolean focusable) {
        if (!isShowing()) {
            if (mMode == MODE_DIALOG) {
                if (focusable) {
                    mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                } else {
                    mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                }
            } else {
                if (focusable) {
                    mRootView.setFocusable(true);
                } else {
                    mRootView.setFocusable(false);
                }
            }
            mFocusable = focusable;
        }
    }

    @Override
    public void onClick(View v) {
        // Only a click on the full-size root counts as an outside tap; clicks that land inside the
        // content view are not routed here.
        if ((v == mRootView)) {
            if (mCanceledOnTouchOutside) {
                dismiss();
            }
        }
    }

    /**
     * params must be non-null, and only its width and height are copied, so gravity and offsets
     * still come from getAttributes or setAttributes; in MODE_VIEW the view is only stored until
     * show attaches it.
     */
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (mMode == MODE_DIALOG) {
            mDialog.setContentView(view, params);
        }
        mParams.width = params.width;
        mParams.height = params.height;
        this.mContentView = view;
    }

    /**
     * Does nothing if already showing; mContentView is used without a null check, so
     * setContentView must come first.
     */
    public void show() {
        if (!isShowing()) {
            mScreenWidth = mWindowManager.getDefaultDisplay().getWidth();
            mScreenHeight = mWindowManager.getDefaultDisplay().getHeight();
            float scalefactor = 1;
            if (mAutoAdjustSize) {
                // Float division: a 540 px controller on a 1080 px screen gives 0.5, while 1200 on
                // 1080 gives 1.11, capped to 1.
                scalefactor = (float) mMediaController.getWidth() / mScreenWidth;
                scalefactor = Math.min(1, scalefactor);
            }
            LogUtils.d(TAG, "scalefactor:" + scalefactor + " panelwidth " + mMediaController.getWidth() + " screenWidth " + mScreenWidth);
            // Below 1 the view is drawn scaled as well as given the smaller layout box computed
            // next.
            if (scalefactor < 1) {
                ViewCompat.setScaleX(this.mContentView, scalefactor);
                ViewCompat.setScaleY(this.mContentView, scalefactor);
            }
            this.mContentView.setVisibility(View.VISIBLE);

            if (mMode == MODE_DIALOG) {
                // Edits the window's attribute object in place right before showing.
                WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
                // Negative sizes are match or wrap constants and pass through; a width of 300 at
                // factor 0.5 gives 150, and at 0.333 gives ceil(99.9) = 100.
                params.width = mParams.width >= 0 ? (int) Math.ceil(mParams.width * scalefactor) : mParams.width;
                params.height = mParams.height >= 0 ? (int) Math.ceil(mParams.height * scalefactor) : mParams.height;
                params.x = (int) Math.ceil(mParams.x * scalefactor);
                params.y = (int) Math.ceil(mParams.y * scalefactor);
                params.gravity = mParams.gravity;
                mDialog.show();
            } else {
                // With outside handling, the content goes inside the full-size root and the root
                // goes to the controller; otherwise the content goes to the controller alone.
                if (mConsumeTouchEventOutSide || mCanceledOnTouchOutside) {
                    FrameLayout.LayoutParams pars = new FrameLayout.LayoutParams(mParams);
                    pars.width = mParams.width >= 0 ? (int) Math.ceil(mParams.width * scalefactor) : mParams.width;
                    pars.height = mParams.height >= 0 ? (int) Math.ceil(mParams.height * scalefactor) : mParams.height;
                    pars.gravity = mParams.gravity;
                    // FrameLayout has no x or y, so the offset becomes a margin on the anchored
                    // side: x = 20 with RIGHT gravity at 0.5 gives rightMargin 10, any other
                    // horizontal gravity gives leftMargin 10.
                    int horizontalGravity = pars.gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
                    int verticalGravity = pars.gravity & Gravity.VERTICAL_GRAVITY_MASK;
                    if (horizontalGravity == Gravity.RIGHT) {
                        pars.rightMargin = (int) Math.ceil(mParams.x * scalefactor);
                    } else {
                        pars.leftMargin = (int) Math.ceil(mParams.x * scalefactor);
                    }
                    if (verticalGravity == Gravity.BOTTOM) {
                        pars.bottomMargin = (int) Math.ceil(mParams.y * scalefactor);
                    } else {
                        pars.topMargin = (int) Math.ceil(mParams.y * scalefactor);
                    }

                    // Android rejects adding a view that already has a parent, which is why
                    // doDismiss takes the content out of the root again.
                    mRootView.addView(this.mContentView, pars);
                    // The root fills the controller's area so taps beside the content reach
                    // onClick.
                    FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(-1, -1);
                    // TYPE_UNDER_PANEL shows the root with layer argument 1, other types with
                    // layer argument 0.
                    if (mType == TYPE_UNDER_PANEL) {
                        mMediaController.showAbsoluteView(mRootView, p, 1);
                    } else {
                        mMediaController.showAbsoluteView(mRootView, p, 0);
                    }
                } else {
                    // Without the root, the content itself is laid out, and the scaled
                    // horizontalMargin and verticalMargin fill the side opposite the x and y
                    // offset.
                    FrameLayout.LayoutParams pars = new FrameLayout.LayoutParams(mParams);
                    pars.width = mParams.width >= 0 ? (int) Math.ceil(mParams.width * scalefactor) : mParams.width;
                    pars.height = mParams.height >= 0 ? (int) Math.ceil(mParams.height * scalefactor) : mParams.height;
                    pars.gravity = mParams.gravity;
                    int horizontalGravity = pars.gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
                    int verticalGravity = pars.gravity & Gravity.VERTICAL_GRAVITY_MASK;
                    if (horizontalGravity == Gravity.RIGHT) {
                        pars.rightMargin = (int) Math.ceil(mParams.x * scalefactor);
                        pars.leftMargin = (int) Math.ceil(mParams.horizontalMargin * scalefactor);
                    } else {
                        pars.rightMargin = (int) Math.ceil(mParams.horizontalMargin * scalefactor);
                        pars.leftMargin = (int) Math.ceil(mParams.x * scalefactor);
                    }
                    if (verticalGravity == Gravity.BOTTOM) {
                        pars.bottomMargin = (int) Math.ceil(mParams.y * scalefactor);
                        pars.topMargin = (int) Math.ceil(mParams.verticalMargin * scalefactor);
                    } else {
                        pars.bottomMargin = (int) Math.ceil(mParams.verticalMargin * scalefactor);
                        pars.topMargin = (int) Math.ceil(mParams.y * scalefactor);
                    }

                    if (mType == TYPE_UNDER_PANEL) {
                        mMediaController.showAbsoluteView(this.mContentView, pars, 1);
                    } else {
                        mMediaController.showAbsoluteView(this.mContentView, pars, 0);
                    }
                }
            }

            // Without an enter animation the status goes straight to SHOW; with one it stays
            // ANIMATION_ENTER until onAnimationEnd.
            if (mEnterAnimation != null) {
                prepairAnimation(ANIMATION_ENTER);
            } else {
                mStatus = SHOW;
            }

            LogUtils.d(TAG, "show");
        }
    }

    /**
     * The exit animation plays on mAnimationView if one is set, else on the content view.
     */
    public void dismiss() {
        View animView = mAnimationView;
        if (mAnimationView == null) {
            animView = mContentView;
        }
        // Animation is tried only on a visible view that has been laid out with a nonzero height;
        // otherwise removal is posted at once.
        if ((animView != null) && (animView.getVisibility() == View.VISIBLE) && (animView.getHeight() > 0)) {
            if (mExitAnimation != null) {
                prepairAnimation(ANIMATION_EXIT);
            } else {
                // Posting instead of calling doDismiss directly defers removal to the main looper
                // after this call returns.
                mHandler.removeMessages(MSG_HIDE_DLG);
                mHandler.sendEmptyMessage(MSG_HIDE_DLG);
                mStatus = CLOSE_WAIT;
            }
        } else {
            mHandler.removeMessages(MSG_HIDE_DLG);
            mHandler.sendEmptyMessage(MSG_HIDE_DLG);
            mStatus = CLOSE_WAIT;
        }
        LogUtils.d(TAG, "dismiss");
    }

    /**
     * Runs from the handler; removal mirrors the branch taken in show, detaching the root before
     * taking the content out of it so a later show can add it again.
     */
    protected void doDismiss() {
        if (mMode == MODE_DIALOG) {
            // realDismiss bypasses the overridden Dialog.dismiss, which would route back into
            // dismiss.
            mDialog.realDismiss();
        } else if (mConsumeTouchEventOutSide || mCanceledOnTouchOutside) {
            mMediaController.dismissAbsoluteView(this.mRootView);
            this.mRootView.removeView(this.mContentView);
        } else {
            mMediaController.dismissAbsoluteView(this.mContentView);
        }
        if (mListener != null) {
            mListener.onDismiss(this);
        }
        // Resetting to GONE lets the enter animation run again on the next show.
        mStatus = GONE;
        LogUtils.d(TAG, "doDismiss");
    }

    /**
     * Set in the constructor; show and createScaleParams read the display width from it.
     */
    WindowManager mWindowManager;

    /**
     * Returns the live mParams rather than a copy, so edits made to it are read by the next show.
     */
    public WindowManager.LayoutParams getAttributes() {
        return mParams;
    }

    /**
     * Copies attr into mParams and applies a scaled layout immediately; in MODE_VIEW mContentView
     * must already be set.
     */
    public void setAttributes(WindowManager.LayoutParams attr) {
        mParams.copyFrom(attr);
        ViewGroup.LayoutParams params = createScaleParams(mParams);
        if (mMode == MODE_DIALOG) {
            mDialog.getWindow().setAttributes((WindowManager.LayoutParams) params);
        } else {
            this.mContentView.setLayoutParams(params);
        }

    }

    /**
     * In MODE_VIEW, showing means the attached view has a parent; the setters refuse changes while
     * showing, which keeps this condition equal to the one show used.
     */
    public boolean isShowing() {
        boolean isShowing = true;
        if (mMode == MODE_DIALOG) {
            isShowing = mDialog.isShowing();
        } else {
            if (mConsumeTouchEventOutSide || mCanceledOnTouchOutside) {
                if (mRootView.getParent() == null) {
                    isShowing = false;
                }
            } else {
                if (this.mContentView.getParent() == null) {
                    isShowing = false;
                }
            }
        }
        return isShowing;
    }

    public void cancel() {
    }

    /**
     * Forwards to dismiss so the same animated or posted path is taken.
     */
    public void onDismiss(DialogInterface dialog) {
        dismiss();
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener l) {
        this.mListener = l;
    }

    /**
     * Read only by VideoPrivateDialog.show.
     */
    public void setIsImmerseMode(boolean isAdapterMode) {
        this.mIsImmerseMode = isAdapterMode;
    }

    /**
     * Animates mAnimationView or else the content; the status guards keep an animation from
     * restarting, and this object is set as listener so onAnimationEnd advances mStatus.
     */
    private void prepairAnimation(int status) {
        View animView = this.mAnimationView;
        if (this.mAnimationView == null) {
            animView = this.mContentView;
        }
        Animation animation = null;
        if (status == ANIMATION_ENTER) {
            if (mStatus == GONE) {
                animation = mEnterAnimation;
                animation.setAnimationListener(this);
                mStatus = ANIMATION_ENTER;
                // Clears any animation still attached before starting the new one.
                animView.clearAnimation();
                animView.setAnimation(animation);
                animView.startAnimation(animation);
                LogUtils.d(TAG, "ANIMATION_ENTER");
            }
        } else if (status == ANIMATION_EXIT) {
            if (mStatus == SHOW) {
                animation = mExitAnimation;
                animation.setAnimationListener(this);
                mStatus = ANIMATION_EXIT;
                animView.clearAnimation();
                animView.setAnimation(animation);
                animView.startAnimation(animation);
                LogUtils.d(TAG, "ANIMATION_EXIT");
            }
        }
    }

    public void setAnimationView(View animationView) {
        this.mAnimationView = animationView;
    }

    /**
     * Either may be null: no enter animation means show goes straight to SHOW, no exit animation
     * means dismiss posts removal at once.
     */
    public void setAnimation(Animation enterAnimation, Animation exitAnimation) {
        mEnterAnimation = enterAnimation;
        mExitAnimation = exitAnimation;
    }

    public void onAnimationStart(Animation animation) {
        LogUtils.d(TAG, "onAnimationStart");
    }

    /**
     * After the exit animation, the content is hidden until the posted doDismiss removes it; show
     * makes it visible again.
     */
    public void onAnimationEnd(Animation animation) {
        if (mStatus == ANIMATION_EXIT) {
            mHandler.removeMessages(MSG_HIDE_DLG);
            mHandler.sendEmptyMessage(MSG_HIDE_DLG);
            this.mContentView.setVisibility(View.INVISIBLE);
            mStatus = CLOSE_WAIT;
        } else if (mStatus == ANIMATION_ENTER) {
            mStatus = SHOW;
        }
        LogUtils.d(TAG, "onAnimationEnd");
    }

    public void onAnimationRepeat(Animation animation) {
        LogUtils.d(TAG, "onAnimationRepeat");
    }

    /**
     * The controller's return value tells the dialog whether the key was consumed.
     */
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return mMediaController.onKey(this.mContentView, keyCode, event);
    }

    /**
     * Scales whenever the controller is not fullscreen and uses 1 in fullscreen; in MODE_DIALOG it
     * returns the window's own attribute object edited in place, and both MODE_VIEW branches turn
     * x and y into margins on the anchored side.
     */
    private ViewGroup.LayoutParams createScaleParams(WindowManager.LayoutParams originPars) {
        ViewGroup.LayoutParams params = null;

        float scalefactor = 1;
        if (!mMediaController.isFullscreen()) {
            int screenWidth = mWindowManager.getDefaultDisplay().getWidth();
            scalefactor = (float) mMediaController.getWidth() / screenWidth;
            scalefactor = Math.min(1, scalefactor);
            LogUtils.d(TAG, "panelwidth " + mMediaController.getWidth() + " screenWidth " + screenWidth);
        }
        LogUtils.d(TAG, "scalefactor:" + scalefactor);

        if (mMode == MODE_DIALOG) {
            WindowManager.LayoutParams pars = mDialog.getWindow().getAttributes();
            pars.width = mParams.width >= 0 ? (int) Math.ceil(mParams.width * scalefactor) : mParams.width;
            pars.height = mParams.height >= 0 ? (int) Math.ceil(mParams.height * scalefactor) : mParams.height;
            pars.x = (int) Math.ceil(mParams.x * scalefactor);
            pars.y = (int) Math.ceil(mParams.y * scalefactor);
            pars.gravity = mParams.gravity;
            return pars;
        } else {
            if (mConsumeTouchEventOutSide || mCanceledOnTouchOutside) {
                FrameLayout.LayoutParams pars = new FrameLayout.LayoutParams(mParams);
                pars.width = mParams.width >= 0 ? (int) Math.ceil(mParams.width * scalefactor) : mParams.width;
                pars.height = mParams.height >= 0 ? (int) Math.ceil(mParams.height * scalefactor) : mParams.height;
                pars.gravity = mParams.gravity;
                int horizontalGravity = pars.gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
                int verticalGravity = pars.gravity & Gravity.VERTICAL_GRAVITY_MASK;
                if (horizontalGravity == Gravity.RIGHT) {
                    pars.rightMargin = (int) Math.ceil(mParams.x * scalefactor);
                } else {
                    pars.leftMargin = (int) Math.ceil(mParams.x * scalefactor);
                }
                if (verticalGravity == Gravity.BOTTOM) {
                    pars.bottomMargin = (int) Math.ceil(mParams.y * scalefactor);
                } else {
                    pars.topMargin = (int) Math.ceil(mParams.y * scalefactor);
                }
                return pars;
            } else {

                FrameLayout.LayoutParams pars = new FrameLayout.LayoutParams(mParams);
                pars.width = mParams.width >= 0 ? (int) Math.ceil(mParams.width * scalefactor) : mParams.width;
                pars.height = mParams.height >= 0 ? (int) Math.ceil(mParams.height * scalefactor) : mParams.height;
                pars.gravity = mParams.gravity;
                int horizontalGravity = pars.gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
                int verticalGravity = pars.gravity & Gravity.VERTICAL_GRAVITY_MASK;
                if (horizontalGravity == Gravity.RIGHT) {
                    pars.rightMargin = (int) Math.ceil(mParams.x * scalefactor);
                } else {
                    pars.leftMargin = (int) Math.ceil(mParams.x * scalefactor);
                }
                if (verticalGravity == Gravity.BOTTOM) {
                    pars.bottomMargin = (int) Math.ceil(mParams.y * scalefactor);
                } else {
                    pars.topMargin = (int) Math.ceil(mParams.y * scalefactor);
                }
                return pars;
            }
        }
    }

    /**
     * Bound to the main looper so doDismiss touches views on the UI thread even when dismiss is
     * called from another thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            if (msg.what == MSG_HIDE_DLG) {
                doDismiss();
            }
        }
    };

    /**
     * A Dialog whose dismiss routes back through the outer dismiss, including calls the Dialog
     * makes itself; realDismiss is the only path that closes the window.
     */
    private class VideoPrivateDialog
            extends Dialog {
        public VideoPrivateDialog(Context context) {
            super(context);
        }

        public void show() {
            try {
                // With an enter animation set, the window animation is cleared so only the view
                // animation plays.
                if (mEnterAnimation != null) {
                    getWindow().setWindowAnimations(0);
                }
                // In immerse mode a flag is set just for the duration of super.show when
                // focusable, and the system UI visibility is set before the window appears on SDK
                // 19 and later.
                if (mIsImmerseMode) {
                    if (mFocusable) {
                        getWindow().setFlags(8, 8);
                    }
                    if (DeviceUtils.getSdkVersion() >= 19) {
                        int newVis = 5894;
                        getWindow().getDecorView().setSystemUiVisibility(newVis);
                    }
                }
                super.show();
                if (mIsImmerseMode && mFocusable) {
                    getWindow().clearFlags(8);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        public void dismiss() {
            // Redirecting here makes Dialog-initiated closes play the exit animation and go
            // through doDismiss.
            VideoDialogBase.this.dismiss();
        }

        public void realDismiss() {
            try {
                super.dismiss();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Affects only show; setAttributes scales through createScaleParams regardless of this flag.
     */
    public void setAutoAdjustSize(boolean autoAdjustSize) {
        mAutoAdjustSize = autoAdjustSize;
    }
}
