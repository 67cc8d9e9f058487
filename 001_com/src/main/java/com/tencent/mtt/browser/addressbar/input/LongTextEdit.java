/*
 * A multi-line edit field whose measured height fills the screen space left over, and is
 * recomputed when the soft keyboard shows or hides. While attached, it listens to the input-method
 * monitor. Keyboard events set keyboardState and request layout. onMeasureContent recomputes the
 * height in landscape, when the state is unknown, or when the state differs from the last portrait
 * measurement; otherwise it reuses the cached portrait size. An optional quick-action bar is shown
 * while the field has focus and dismissed on blur or detach.
 */
package com.tencent.mtt.browser.addressbar.input;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;

import com.tencent.common.utils.GdiMeasureImpl;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.ui.base.MttEditTextViewNew;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.browser.inputmethod.facade.IInputMethodStatusMonitor;
import com.tencent.mtt.qbcontext.core.QBContext;

import com.tencent.xiafan.R;

/**
 * 长文本输入内容的控件
 */
public class LongTextEdit extends MttEditTextViewNew implements IInputMethodStatusMonitor.StatusListener {

    private final byte keyboardStateUnknown = -1; // 键盘状态不明时，这样即使在键盘打开状态下重新输入文本也会刷新控件高度

    private final byte keyboardStateHidden = 0; // 键盘隐藏
    private final byte keyboardStateShown = 1; // 键盘显示
    /**
     * Lower bound for the measured height, used even when little space remains.
     */
    private int minHeight = ResourceUtils.getDimensionPixelSize(R.dimen.longTextMinHeight); // 最小高度
    private int cachedWidth = 0; // 上一次保存宽度
    private int cachedHeight = 0; // 上一次保存高度
    /**
     * Subtracted from the available height in both orientations.
     */
    private int bottomOffset = 0; // 底部预留空隙
    private Configuration configuration; // 全局配置

    private byte keyboardState = keyboardStateUnknown; // 键盘状态，默认为unknown
    /**
     * Keyboard state recorded at the last portrait measurement; a difference from keyboardState
     * forces a recompute.
     */
    private byte lastKeyboardState = keyboardStateUnknown; // 键盘状态，默认为unknown
    private InputQuickActionDialog extBar;

    public LongTextEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        configuration = ResourceUtils.getResources().getConfiguration();
        initDefaults();
    }

    public LongTextEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configuration = ResourceUtils.getResources().getConfiguration();
        initDefaults();
    }

    /**
     * 初始化默认配置
     */
    private void initDefaults() {

        // 文本内容在左上位置
        setContentGravity(Gravity.LEFT | Gravity.TOP);

        // 设置输入法选项
        setImeActionOptions(6);

        setSingleLineMode(false);

        Resources res = getResources();
        // 文本输入框内文本的默认颜色
        setContentTextColor(res.getColor(R.color.longTextColor));

        // 文本输入框内文本默认字号
        setContentTextSize((float) res.getDimensionPixelSize(R.dimen.longTextSize), 1f);

        // 设置行距
        setContentLineSpacing(0, (float) res.getDimensionPixelSize(R.dimen.lineSpacing));
    }

    @Override
    protected void onMeasureContent(int widthMeasureSpec, int heightMeasureSpec) {
        // 检测屏幕方向
        boolean isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;

        // 如果该控件还未绘制过，或者绘制过，但宽高已无效
        if (isLandscape || keyboardState == keyboardStateUnknown || keyboardState != lastKeyboardState) {
            // The layout params are cast to margin params, so the parent must supply them.
            ViewGroup.MarginLayoutParams appParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
            int cardMargin = 0;

            // 横屏或键盘未显示时，计算高度时增加margin
            if (isLandscape) {
                cardMargin = ResourceUtils.getDimensionPixelSize(R.dimen.longTextMargin);
            } else if (keyboardState != keyboardStateShown) {
                cardMargin = ResourceUtils.getDimensionPixelSize(R.dimen.longTextMargin);
            }

            // 根据可用高度计算控件高度
            int height = getAvailableHeight() - appParams.topMargin - appParams.bottomMargin - cardMargin;
            if (height <= 0) {
                // If nothing positive remains, the raw heightMeasureSpec value is used, and it is
                // then raised to at least minHeight.
                height = heightMeasureSpec;
            }

            height = Math.max(height, minHeight);
            this.setMeasuredDimension(widthMeasureSpec, height);

            // 同时保存控件宽高
            if (!isLandscape) {
                // Landscape results are never cached, so each landscape pass recomputes. A
                // portrait pass stores the size and state, so the next pass in the same state
                // reuses them.
                cachedWidth = widthMeasureSpec;
                cachedHeight = height;
                lastKeyboardState = keyboardState;
            }
        } else {
            setMeasuredDimension(cachedWidth, cachedHeight);
        }
    }

    /** The input method bar shown while this field has focus; null for none. */
    public void setExtBar(InputQuickActionDialog bar) {
        // A replaced bar is dismissed; setting the same bar again leaves it alone.
        if (extBar != null && extBar != bar) {
            extBar.dismiss();
        }
        extBar = bar;
        // A bar set while the field already has focus is shown at once.
        if (bar != null && isFocused()) {
            bar.show();
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (extBar != null) {
            if (focused) {
                extBar.show();
            } else {
                extBar.dismiss();
            }
        }
    }

    /**
     * 设置底部偏移
     */
    public void setBottomOffset(int bottomOffset) {
        this.bottomOffset = bottomOffset;
    }

    @Override
    protected void onAttachedToWindow() {
        // Registered on attach and removed on detach, so keyboard events reach the view only while
        // it is in a window.
        IInputMethodStatusMonitor inputMothodStatusMonitor = QBContext.getInstance().getService(IInputMethodStatusMonitor.class);
        if (null != inputMothodStatusMonitor) {
            inputMothodStatusMonitor.addStatusListener(this);
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The bar is dismissed on detach, so it does not outlive the field.
        if (extBar != null) {
            extBar.dismiss();
        }
        IInputMethodStatusMonitor inputMothodStatusMonitor = QBContext.getInstance().getService(IInputMethodStatusMonitor.class);
        if (null != inputMothodStatusMonitor) {
            inputMothodStatusMonitor.removeStatusListener(this);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onInputMethodShown() {
        // The new state differs from lastKeyboardState, so the layout request leads to a
        // recomputed height.
        keyboardState = keyboardStateShown;
        requestLayout();
    }

    @Override
    public void onInputMethodHidden() {
        keyboardState = keyboardStateHidden;
        requestLayout();
    }

    /*
     * 获取当前可用高度，等于屏幕可用高度-顶部状态栏高度-底部输入法高度
     */
    private int getAvailableHeight() {
        // Landscape uses the smaller screen dimension minus bottomOffset and the top bar height,
        // without the keyboard height. Portrait uses the larger dimension and also subtracts the
        // status bar and keyboard heights.
        int availableHeight; // 可用高度

        // 横屏模式
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏时不减输入法高度
            availableHeight = Math.min(GdiMeasureImpl.getScreenWidth(ContextHolder.getAppContext()), GdiMeasureImpl.getScreenHeight(ContextHolder.getAppContext())) - bottomOffset
                    - ScreenUtils.topBarHeight;

        } else {
            IInputMethodStatusMonitor inputMothodStatusMonitor = QBContext.getInstance().getService(IInputMethodStatusMonitor.class);
            int statusBarheight = 0;// 顶部状态栏高度
            int inputMethodHeight = 0; // 底部输入法高度
            // Without the monitor, both heights stay 0. For example, 2000 - 60 - 800 - 0 - 120 =
            // 1020.
            if (null != inputMothodStatusMonitor) {
                statusBarheight = inputMothodStatusMonitor.getStatusBarHeight();
                inputMethodHeight = inputMothodStatusMonitor.getInputMethodHeight();
            }
            availableHeight = Math.max(GdiMeasureImpl.getScreenWidth(ContextHolder.getAppContext()), GdiMeasureImpl.getScreenHeight(ContextHolder.getAppContext()))
                    - statusBarheight - inputMethodHeight - bottomOffset - ScreenUtils.topBarHeight;
        }
        return availableHeight;
    }

    /**
     * Size changes are ignored; the height follows only the shown and hidden events.
     */
    @Override
    public void onInputMethodSizeChanged(int i, int i1, int i2, int i3) {
    }
}
