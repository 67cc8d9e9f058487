package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.tencent.mtt.base.res.ResourceUtils;

/**
 * A spinning progress indicator with an optional text beside (horizontal) or below it. The three
 * bytes are the spinner size (1 small, 2 medium, 3 large), its colour scheme (kept, drawn with the
 * platform colours) and the layout (2 horizontal, other values vertical).
 */
public class QBLoadingView extends QBLinearLayout {

    private final ProgressBar mSpinner;
    private QBTextView mTextView;
    private String mText;
    private int mProgress = -1;

    public QBLoadingView(Context context) {
        this(context, (byte) 2, (byte) 1, (byte) 1, true);
    }

    public QBLoadingView(Context context, byte size, byte color, byte layout) {
        this(context, size, color, layout, true);
    }

    public QBLoadingView(Context context, byte size, byte color, byte layout, boolean isSecondaryHome) {
        super(context, isSecondaryHome);
        setOrientation(layout == 2 ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        mSpinner = new ProgressBar(context);
        mSpinner.setIndeterminate(true);
        int px = ResourceUtils.dpToPx(size == 1 ? 16 : size == 3 ? 40 : 28);
        addView(mSpinner, new LinearLayout.LayoutParams(px, px));
    }

    /** The spinner's width and height in pixels; the third value (its stroke) is not used. */
    public void setLoadingSize(int width, int height, int stroke) {
        ViewGroup.LayoutParams lp = mSpinner.getLayoutParams();
        lp.width = width;
        lp.height = height;
        mSpinner.setLayoutParams(lp);
    }

    private QBTextView textView() {
        if (mTextView == null) {
            mTextView = new QBTextView(getContext());
            mTextView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            int gap = ResourceUtils.dpToPx(8);
            if (getOrientation() == LinearLayout.HORIZONTAL) {
                lp.leftMargin = gap;
            } else {
                lp.topMargin = gap;
            }
            addView(mTextView, lp);
        }
        return mTextView;
    }

    public void setLoadingText(String text) {
        textView();
        mText = text;
        showText();
    }

    private void showText() {
        if (mText != null) {
            textView().setText(mProgress >= 0 ? mText + " " + mProgress + "%" : mText);
        }
    }

    /** The spinner colour, a colour value. */
    public void setLoadingColor(int color) {
        mSpinner.setIndeterminateTintList(ColorStateList.valueOf(color));
    }

    public void setCustomColor(int color) {
        setLoadingColor(color);
    }

    /** In pixels. */
    public void setLoadingTextSize(int px) {
        textView().setTextSize(px);
    }

    public void setLoadingTextColor(int color) {
        textView().setTextColor(color);
    }

    /** The gap between spinner and text. */
    public void setLoadingTextMargin(int gap) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) textView().getLayoutParams();
        if (getOrientation() == LinearLayout.HORIZONTAL) {
            lp.leftMargin = gap;
        } else {
            lp.topMargin = gap;
        }
        mTextView.setLayoutParams(lp);
    }

    /** The spinner colour, a colour resource. */
    public void setColorId(int colorId) {
        setLoadingColor(ResourceUtils.getColor(colorId));
    }

    public QBTextView getTextView() {
        return textView();
    }

    /** 0..100, shown after the text when one is set; a negative value hides it. */
    public void setProgress(int progress) {
        mProgress = progress;
        showText();
    }

    public int getProgress() {
        return mProgress;
    }

    public void startLoading() {
        mSpinner.setVisibility(View.VISIBLE);
    }

    public void stopLoading() {
        mSpinner.setVisibility(View.INVISIBLE);
    }
}
