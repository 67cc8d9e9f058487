package com.tencent.mtt.base.ui.image;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;

/**
 * A picture with a caption: imageView and textView, which the caller may replace and add, the
 * picture above the text (style 3) or beside it (other styles).
 */
public class ImageTextLayout extends QBLinearLayout {

    public static final int STYLE_VERTICAL = 3;

    public AsyncImageView imageView;
    public QBTextView textView;

    public ImageTextLayout(Context context, int style) {
        super(context);
        setOrientation(style == STYLE_VERTICAL ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        imageView = new AsyncImageView(context);
        textView = new QBTextView(context);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    /** In pixels. */
    public void setTextSize(float size) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /** Whether the caption shows. */
    public void setTextEnabled(boolean enabled) {
        textView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }
}
