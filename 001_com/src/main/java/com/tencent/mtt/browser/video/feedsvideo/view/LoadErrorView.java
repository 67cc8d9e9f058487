/*
 * Shows a vertical error panel: a 108 dp image, a grey single-line failure title, and a retry text
 * that works as the button. The children are stacked at the top and centered horizontally. Callers
 * can push the image down with setImageTopMargin and attach the retry action with
 * setRetryListener. The panel itself keeps no state beyond its three child views.
 */
package com.tencent.mtt.browser.video.feedsvideo.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.xiafan.R;

public class LoadErrorView extends QBLinearLayout {
    /**
     * These initializers run after super(context) returns, so getContext() is already valid here.
     */
    QBImageView imageView = new QBImageView(getContext());
    QBTextView titleView = new QBTextView(getContext());
    QBTextView retryButton = new QBTextView(getContext());

    public LoadErrorView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // 49 is Gravity.TOP (48) combined with Gravity.CENTER_HORIZONTAL (1).
        setGravity(49);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ResourceUtils.dpToPx(108), ResourceUtils.dpToPx(108));
        param.bottomMargin = ResourceUtils.dpToPx(33);
        imageView.setImageNormalIds(R.drawable.loadErrorImage);
        addView(imageView, param);

        titleView.setSingleLine();
        titleView.setTextColor(0xff9b9b9b);
        titleView.setTextSize(ResourceUtils.dpToPx(16));
        titleView.setText("数据获取失败");
        param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.bottomMargin = ResourceUtils.dpToPx(12);
        addView(titleView, param);

        retryButton.setSingleLine();
        // Normal and pressed colors come from resources; 0 is passed for the remaining two states.
        retryButton.setTextColorNormalPressDisableIds(R.color.retryTextNormal, R.color.retryTextPressed, 0, 0);
        retryButton.setText("点击重试");
        retryButton.setTextSize(ResourceUtils.dpToPx(16));

        param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.bottomMargin = ResourceUtils.dpToPx(12);
        addView(retryButton, param);

        setBackgroundColor(ResourceUtils.getColor(R.color.loadErrorBackground));
    }

    /**
     * The cast holds because the constructor added imageView with LinearLayout params. For
     * example, a margin of 40 pushes the image, title and retry text down by 40 px.
     */
    public void setImageTopMargin(int margin) {
        LinearLayout.LayoutParams layoutParams = (LayoutParams) imageView.getLayoutParams();
        layoutParams.topMargin = margin;
        imageView.setLayoutParams(layoutParams);
    }

    /**
     * The listener goes on the retry text only, so taps elsewhere on the panel do nothing.
     */
    public void setRetryListener(View.OnClickListener listener) {
        retryButton.setOnClickListener(listener);
    }
}
