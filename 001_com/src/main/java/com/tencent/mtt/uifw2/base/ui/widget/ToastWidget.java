/*
 * Shows one shared toast as its own window, holding either a shared text view or a caller-supplied
 * view. Almost all state is static, so every instance drives the same view, layout params,
 * attached flag and timing. Constructing an instance resets that state, and show() posts a message
 * to a main-looper handler. onShow measures the view, wraps it in a new LinearLayout, adds it with
 * a short scale animation and schedules a hide when a duration is set. onHide fades the wrapper
 * out before removing it, while dismiss removes it at once.
 */
package com.tencent.mtt.uifw2.base.ui.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.base.utils.ToastCompat;
import com.tencent.mtt.uifw2.QBUIAppEngine;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.xiafan.R;

/**
 * Toast控件
 *
 */
public class ToastWidget {
        
    /**
     * -1 means no automatic hide. 0 and 1 mean short and long and become 2000 and 4000 ms in
     * onShow. Any value above 1 is a delay in milliseconds.
     */
    static int sDuration = -1;

    /**
     * The padding belongs to each instance but is applied only when the shared text view is first
     * created.
     */
    final int mPaddingH = ResourceUtils.dp2px(12.0f);
    final int mPaddingV = ResourceUtils.dp2px(9.0f);

    public static final int sOneDp = ResourceUtils.dp2px(1.0f);

    public static int marginBottom;

    /** The toast's background, set once by the app before the first toast. */
    public static int sBackgroundResId = R.drawable.toastBackground;

    /**
     * Created once and reused by every toast. createView resets its text and click listener, along
     * with the focus flag.
     */
    static QBTextView sTextView;

    static WindowManager.LayoutParams sLayoutParams;
    /**
     * Set by ToastWidget(View); when non-null it is shown and hidden instead of sTextView.
     */
    static View sPendingView;
    /**
     * When true, onShow clears FLAG_NOT_TOUCHABLE so the toast window receives touches, which
     * click listeners need. createView resets it to false and setOnClickListener sets it.
     */
    static boolean sNotFocusable = false;

    /**
     * Set true in onShow even when adding the window failed, and set false in onHide. dismiss
     * clears it only when it actually removed an attached window.
     */
    static boolean sShowing = false;

    /**
     * Message 0 shows the toast. Message 1 hides it with the WindowManager carried in obj, or
     * through hide(), which fetches one, when obj is null.
     */
    static Handler sHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    onShow();
                    break;

                case 1:
                    if (msg.obj != null)
                    {
                        onHide((WindowManager) msg.obj);
                    }
                    else
                    {
                        hide();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Holds a view passed while another toast was showing. show() promotes it only if nothing is
     * showing at that time.
     */
    View mNextView;

    public static boolean dismiss()
    {
        if (sTextView == null && sPendingView == null) {
            return false;
        }
        else
        {
            // The custom view wins over the text view, as in onShow and onHide.
            View view = sTextView;
            if (sPendingView != null) {
                view = sPendingView;
            }
            ViewGroup parent = null;
            try {
                WindowManager wm = (WindowManager) QBUIAppEngine.getInstance()
                        .getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

                // Returns true only when an attached window was removed. With no attached window
                // nothing changes and the result is false.
                if (sAttached) {
                    parent = (ViewGroup) view.getParent();
                    // On API 25 and above the wrapper is removed synchronously.
                    if (Build.VERSION.SDK_INT >= 25)
                    {
                        wm.removeViewImmediate(parent);
                    }
                    else
                    {
                        wm.removeView(parent);
                    }
                    // Detaching the view from the old wrapper lets onShow add it to a new wrapper
                    // later.
                    parent.removeView(view);
                    sAttached = false;
                    sShowing = false;
                    return true;
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }

        }
        return false;
    }

    public ToastWidget(String leftText, String rightText, int duration) {
        this();
        setDuration(duration);
        setColoredText(leftText, rightText);
    }

    public ToastWidget(View view) {
        // While a toast is showing, the view is only queued. Otherwise the shared params are
        // rebuilt, both views are detached from any old wrapper, and the view becomes the pending
        // one.
        if (isShowing()) {
            mNextView = view;
        }
        else {
            initLayoutParams();

            removeFromParent(sPendingView);
            removeFromParent(sTextView);
            sPendingView = view;
        }
    }

    public ToastWidget() {
        createView();
        // setPosition must come after createView, because the initLayoutParams call inside it
        // replaces sLayoutParams and would discard any gravity and offsets set earlier.
        setPosition(Gravity.BOTTOM, 0, MttToaster.getBottomMargin());
    }
    public void setNotFocusable(boolean bNo)
    {
        sNotFocusable = bNo;
    }

    private static void removeFromParent(View view) {
        if (view != null && view.getParent() != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    void createView() {
        initLayoutParams();

        if (sTextView == null) {
            sTextView = new QBTextView(QBUIAppEngine.getInstance().getApplicationContext());
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            sTextView.setLayoutParams(flp);
            sTextView.setBackgroundNormalPressIds(sBackgroundResId, 0, 0, 0);
            sTextView.setPadding(mPaddingH, mPaddingV, mPaddingH, mPaddingV);
            sTextView.setUseMaskForNightMode(true);
            sTextView.setTextSize(ResourceUtils.dp2px(14.0f));
        }

        // An attached custom-view toast is removed before the shared text view takes over.
        if (sAttached && sPendingView != null) {
            dismiss();
        }
        removeFromParent(sPendingView);

        sPendingView = null;
        sTextView.setText(null);
        sNotFocusable = false;
        //cancel the last time click listener
        sTextView.setOnClickListener(null);
    }

    public void setNightMode(boolean bNight) {
        sTextView.setUseMaskForNightMode(bNight);
    }

    public void setText(String text) {
        setColoredText(text, "");
    }


    public void setTextResId(int nStrId) {
        setColoredText(ResourceUtils.getString(nStrId), "");
    }

    void setColoredText(String left, String right) {
        // Left "Saved " and right "Undo" give "Saved Undo", with the normal color on 0..6 and the
        // highlight on 6..10. Left "Hi " alone gives "Hi", and start is clamped from 3 to 2.
        String text = (left + right).trim();
        SpannableStringBuilder style = new SpannableStringBuilder(text);
        int end = text == null ? 0 : text.length();
        // trimming may make the text shorter than the left part
        int start = left == null ? 0 : Math.min(left.length(), end);
        style.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(R.color.toastTextColor)), 0, start,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The highlight is applied only when right has text, so setText and setTextResId render in
        // a single color.
        if (!TextUtils.isEmpty(right)) {
            style.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(R.color.toastHighlightColor)),
                    start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (sTextView != null) {
            sTextView.setText(style);
        }
    }

    private void initLayoutParams()
    {
        sLayoutParams = new WindowManager.LayoutParams();
        // Each call builds a whole new params object with a fresh Binder token. Gravity, offsets,
        // size and touch flags set before the call are lost.
        sLayoutParams.token = new Binder();

        // Above API 18 the window type is TYPE_TOAST; on older versions it is set from a literal
        // value.
        if (Build.VERSION.SDK_INT > 18) {
            sLayoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            sLayoutParams.type = 3001;
        }
        sLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        sLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The window is neither focusable nor touch-modal, so touches outside it go to the windows
        // behind it.
        sLayoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        sLayoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        sLayoutParams.format = PixelFormat.TRANSPARENT;
    }

    /**
     * 设置显示位置。
     *
     * @param gravity 重力
     * @param xOffSet X轴向的偏移
     * @param yOffSet Y轴向的偏移
     */
    public void setPosition(int gravity, int xOffSet, int yOffSet) {
        setGravity(gravity);
        setOffsetX(xOffSet);
        setOffsetY(yOffSet);
    }

    void setGravity(int gravity) {
        if (sLayoutParams != null) sLayoutParams.gravity = gravity;
    }


    void setOffsetY(int offsetY) {
        if (sLayoutParams != null) sLayoutParams.y = offsetY;
    }

    void setOffsetX(int offsetX) {
        if (sLayoutParams != null) sLayoutParams.x = offsetX;
    }
    static boolean sAttached = false;

    public void show() {
        if (mNextView == null) {
            // With no queued view, any pending hide is dropped before show is posted, so an
            // earlier toast's timer cannot remove this one. onShow then schedules its own hide.
            sHandler.removeMessages(1);
                sHandler.sendEmptyMessage(0);
        }
        else if (!isShowing()) {
            initLayoutParams();
            removeFromParent(sPendingView);
            removeFromParent(sTextView);

            sPendingView = mNextView;
            mNextView = null;

            sHandler.sendEmptyMessage(0);
        }
    }
    
    public void setOnClickListener(View.OnClickListener clickListener) {
        if (sTextView != null) {
        	setNotFocusable(true);
            sTextView.setOnClickListener(clickListener);
        }
    }

    /** The toast's action (its right-hand text) is the toast itself: these set its click listener. */
    public void setOnButtonClickListener(View.OnClickListener clickListener) {
        setOnClickListener(clickListener);
    }

    public void setButtonClickListener(View.OnClickListener clickListener) {
        setOnClickListener(clickListener);
    }

    public void setOnActionClickListener(View.OnClickListener clickListener) {
        setOnClickListener(clickListener);
    }

    public static void setDuration(int duration) {
        // Negative values leave the previous duration unchanged.
        if (duration > 1) {
            sDuration = duration;
        } else if (duration == 0) {
            // short
            sDuration = 0;
        } else if (duration == 1) {
            // long
            sDuration = 1;
        }
    }
    public static void  onShow(){
        LogUtils.t("Notificationbar", "onShow 1");
        if (sTextView == null && sPendingView == null)
        {
            LogUtils.t("Notificationbar", "onShow 2");
            return;
        }

        View view = sTextView;
        if(sPendingView!=null){
            view = sPendingView;
        }

        WindowManager wm = null;
        try {
            wm = (WindowManager) QBUIAppEngine.getInstance()
                    .getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

            // The touchable flag is set or cleared on every show because the layout params are
            // shared between toasts.
            if (sNotFocusable){
                sLayoutParams.flags &=
                        ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            }else{
                sLayoutParams.flags |=
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            }

            // A window still attached from an earlier show is removed before the new wrapper is
            // added.
            if (sAttached) {
                LogUtils.t("Notificationbar", "onShow 3");
                ViewGroup parent = (ViewGroup)view.getParent();
                if(Build.VERSION.SDK_INT >= 25){
                    wm.removeViewImmediate(parent);
                }else{
                    wm.removeView(parent);
                }
                parent.removeView(view);
                sAttached = false;
            }

            LinearLayout layout = new LinearLayout(QBUIAppEngine.getInstance().getApplicationContext());
            // The view is measured at no more than the screen size. The window is then made 2.5%
            // larger so the 1.025 scale-up fits: a 200 x 40 px view gives a 205 x 41 window.
            view.measure(
                    View.MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenWidth(),
                            View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenHeight(),
                            View.MeasureSpec.AT_MOST));


            sLayoutParams.width = (int) (view.getMeasuredWidth()*1.025f);
            sLayoutParams.height = (int) (view.getMeasuredHeight()*1.025f);
            removeFromParent(view);
            layout.addView(view);
            layout.setGravity(Gravity.CENTER);
            ToastCompat.addWindowView(wm, layout, sLayoutParams);

            // The view grows from 0.9 to 1.025 scale in 100 ms. The listener then starts the
            // second animation, which settles it from 1.025 to 1 in another 100 ms. Both
            // animations scale around the view's center.
            ScaleAnimation scale = new ScaleAnimation(0.9f, 1.025f, 0.9f, 1.025f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scale.setDuration(100);
            // initialize reads the parent's size, and that parent exists because the view was just
            // added to the wrapper.
            scale.initialize(view.getWidth(), view.getHeight(), ((ViewGroup)view.getParent()).getWidth(), ((ViewGroup)view.getParent()).getHeight());
            scale.setInterpolator(new DecelerateInterpolator(1.0f));

            ScaleAnimation scale2 = new ScaleAnimation(1.025f, 1f, 1.025f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scale2.setDuration(100);
            scale2.initialize(view.getWidth(), view.getHeight(), ((ViewGroup)view.getParent()).getWidth(), ((ViewGroup)view.getParent()).getHeight());
            scale2.setInterpolator(new DecelerateInterpolator(1.0f));

            final ScaleAnimation finalScale = scale2;
            final View finalView = view;
            scale.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    finalView.startAnimation(finalScale);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            view.startAnimation(scale);
            // An exception above skips this line and leaves sAttached false. sShowing is still
            // set, and the hide is still scheduled.
            sAttached = true;
        } catch (Exception e) {
            LogUtils.t("Notificationbar", "onShow 4 e="+e.toString());
            e.printStackTrace();
        }

        sShowing = true;
        // Mapping 0 to 2000 and 1 to 4000 overwrites sDuration, so later toasts keep that
        // millisecond value until setDuration changes it.
        if (sDuration > -1) {
            if (sDuration == 0) {
                sDuration = 2000;
            } else if (sDuration == 1) {
                sDuration = 4000;
            }
            LogUtils.t("Notificationbar", "onShow 5 duration="+sDuration);
            Message msg = sHandler.obtainMessage(1);
            // wm is null if fetching it failed. The handler then falls back to hide(), which
            // fetches a WindowManager itself.
            msg.obj = wm;

            sHandler.sendMessageDelayed(msg, sDuration);
        }
    }

    public static void hide() {
        onHide((WindowManager)null);
    }

    /**
     * Fades the current wrapper out and removes it when the fade ends. It uses manager2 when given
     * and otherwise the application's WindowManager.
     */
    public static void onHide(final WindowManager manager2) {
        LogUtils.t("Notificationbar", "onHide 1");
        if (sTextView == null && sPendingView == null )
        {
            LogUtils.t("Notificationbar", "onHide 2");
            return;
        }
        View view;
        if(sPendingView != null){
            view = sPendingView;
        }else{
            view = sTextView;
        }
        try {
            if (sAttached)
            {
                LogUtils.t("Notificationbar", "onHide 3");

            ViewGroup parent2 = null;
            try {
                parent2 = (ViewGroup) view.getParent();
                if(parent2 != null){
                    // The wrapper's alpha goes from 1 to 0 over 200 ms, and the window is removed
                    // only when that animation ends.
                    ObjectAnimator oa = ObjectAnimator.ofFloat(parent2, "alpha", new float[]{1.0f, 0.0f}).setDuration(200);

                    final ViewGroup finalParent = parent2;
                    final View finalView = view;
                    oa.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (manager2 != null)
                            {
                                LogUtils.t("Notificationbar", "onHide 5");
                                if(finalParent != null){
                                    try{
                                        manager2.removeView(finalParent);
                                    }catch (Throwable t){
                                        t.printStackTrace();
                                    }
                                    finalParent.removeView(finalView);
                                }
                            }
                            else
                            {
                                LogUtils.t("Notificationbar", "onHide 6");
                                if(finalParent !=null ){
                                    try{
                                        WindowManager wm = (WindowManager) QBUIAppEngine.getInstance()
                                                .getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                                        wm.removeView(finalParent);
                                    }catch (Throwable t){
                                        t.printStackTrace();
                                    }
                                    finalParent.removeView(finalView);
                                }
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    oa.start();
                }
                // These are cleared at once, before the fade ends, so a show posted during the
                // fade adds a new wrapper instead of removing this one.
                sAttached = false;
                sPendingView = null;
            } catch (Exception e) {
                LogUtils.t("Notificationbar", "onHide 4 e="+e.toString());
                e.printStackTrace();
            }

        }
        } catch (Exception e)
        {
            LogUtils.t("Notificationbar", "onHide 7 e="+e.toString());
            e.printStackTrace();
        }
        // sShowing is cleared even when no window was attached or the removal failed.
        sShowing = false;
    }

    public static boolean isShowing() {
        return sShowing;
    }
}
