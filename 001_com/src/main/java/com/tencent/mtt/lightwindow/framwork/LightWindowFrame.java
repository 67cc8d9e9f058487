package com.tencent.mtt.lightwindow.framwork;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The frame of a light window: a title bar (left button, title, right button or action view) over
 * the content.
 */
public class LightWindowFrame {
    protected final Context mContext;
    protected final Bundle mArgs;
    protected ILightWindowStyle mStyle;
    protected View.OnClickListener mClickListener;

    public LinearLayout titleBar;
    public TextView titleView;
    public ImageView iconView;
    protected ImageView leftButton;
    protected ImageView rightButton;
    protected FrameLayout actionContainer;
    protected FrameLayout contentContainer;
    protected LinearLayout rootView;

    public LightWindowFrame(Context context, Bundle args) {
        mContext = context;
        mArgs = args;
        rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.VERTICAL);
        titleBar = new LinearLayout(context);
        titleBar.setOrientation(LinearLayout.HORIZONTAL);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        leftButton = new ImageView(context);
        iconView = leftButton;
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        rightButton = new ImageView(context);
        actionContainer = new FrameLayout(context);
        actionContainer.addView(rightButton);
        titleBar.addView(leftButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        titleBar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        titleBar.addView(actionContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        contentContainer = new FrameLayout(context);
        rootView.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rootView.addView(contentContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        rightButton.setVisibility(View.GONE);
    }

    protected int color(int colorId) {
        try {
            return mContext.getResources().getColor(colorId);
        } catch (Exception e) {
            return 0xff000000;
        }
    }

    public LightWindowFrame setStyle(ILightWindowStyle style) {
        mStyle = style;
        if (style != null) {
            titleBar.setBackgroundColor(style.getBarColor(true));
            int h = style.getBarHeight();
            if (h > 0) {
                titleBar.getLayoutParams().height = h;
            }
            if (style.getTitleTextSize() > 0) {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getTitleTextSize());
            }
            titleView.setTextColor(color(style.getTextColorId()));
            if (style.getBackIconId() != 0) {
                leftButton.setImageResource(style.getBackIconId());
            }
        }
        return this;
    }

    public LightWindowFrame setTitle(String title, int colorId) {
        titleView.setText(title);
        titleView.setTextColor(color(colorId));
        return this;
    }

    public LightWindowFrame setLeftButtonImage(int resId) {
        leftButton.setImageResource(resId);
        leftButton.setVisibility(View.VISIBLE);
        return this;
    }

    public LightWindowFrame setRightButtonImage(int resId) {
        rightButton.setImageResource(resId);
        rightButton.setVisibility(View.VISIBLE);
        return this;
    }

    /** A view of the caller's own in place of the right button. */
    public LightWindowFrame setActionView(View view) {
        actionContainer.removeAllViews();
        if (view != null) {
            actionContainer.addView(view);
        }
        return this;
    }

    /** Clicks on the caller's action view (setActionView). */
    public LightWindowFrame setActionClickListener(View.OnClickListener listener) {
        for (int i = 0; i < actionContainer.getChildCount(); i++) {
            actionContainer.getChildAt(i).setOnClickListener(listener);
        }
        return this;
    }

    public LightWindowFrame setBackButtonVisible(boolean visible) {
        leftButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public LightWindowFrame setButtonClickListener(View.OnClickListener listener) {
        mClickListener = listener;
        leftButton.setOnClickListener(listener);
        rightButton.setOnClickListener(listener);
        return this;
    }

    public LightWindowFrame setContentView(View view) {
        contentContainer.removeAllViews();
        if (view != null) {
            contentContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return this;
    }

    public void setRightButtonVisible(boolean visible) {
        rightButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public View getTitleView() {
        return titleView;
    }

    public View getLeftButton() {
        return leftButton;
    }

    public View getRightButton() {
        return rightButton;
    }

    public View getView() {
        return rootView;
    }
}
