package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.tencent.mtt.base.res.ResourceUtils;

/**
 * A TextView whose background and text colours are given as resource ids (see QBSkinView,
 * ImageResIds). setTextSize(int) takes pixels.
 */
public class QBTextView extends TextView implements QBSkinView {

    protected ImageResIds mQBTextViewResourceManager;

    public QBTextView(Context context) {
        this(context, true);
    }

    public QBTextView(Context context, boolean isSecondaryHome) {
        super(context);
        mQBTextViewResourceManager = new ImageResIds(this, isSecondaryHome);
    }

    public QBTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mQBTextViewResourceManager = new ImageResIds(this, true);
    }

    @Override
    public ImageResIds getQBViewResourceManager() {
        return mQBTextViewResourceManager;
    }

    public void setTextSize(int px) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    public void setTextColorNormalIds(int color) {
        mQBTextViewResourceManager.setTextColorIds(color, 0, 0, 255);
    }

    public void setTextColorNormalIntIds(int color) {
        setTextColorNormalIds(color);
    }

    public void setTextColorNormalPressIds(int color, int pressColor) {
        mQBTextViewResourceManager.setTextColorIds(color, pressColor, 0, 255);
    }

    public void setTextColorNormalPressIntIds(int color, int pressColor) {
        setTextColorNormalPressIds(color, pressColor);
    }

    public void setTextColorNormalPressDisableIds(int color, int pressColor, int disabledColor, int disabledAlpha) {
        mQBTextViewResourceManager.setTextColorIds(color, pressColor, disabledColor, disabledAlpha);
    }

    public void setTextColorNormalPressDisableIntIds(int color, int pressColor, int disabledColor, int disabledAlpha) {
        setTextColorNormalPressDisableIds(color, pressColor, disabledColor, disabledAlpha);
    }

    /** Draws the last occurrence of part in the current text in colorId. */
    public void highLight(String part, int colorId) {
        CharSequence text = getText();
        if (part == null || part.length() == 0 || text == null) {
            return;
        }
        int start = text.toString().lastIndexOf(part);
        if (start < 0) {
            return;
        }
        SpannableString span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(colorId)), start, start + part.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(span);
    }

    public void hightLight(String part, int colorId) {
        highLight(part, colorId);
    }
}
