package com.tencent.mtt.ui.base;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.mtt.base.nativeframework.NativePage;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.browser.window.templayer.TempLayerContainer;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.xiafan.R;

/**
 * A message centre page in its temp layer: its title, centred in the title row at the top, and an
 * optional text button at the right of that row, whose tap goes to onRightButtonClick.
 */
public abstract class ContentPage extends NativePage {
    private String pageTitle;
    private QBTextView titleView;
    private QBTextView rightButton;

    public ContentPage(Context context, FrameLayout.LayoutParams params, TempLayerContainer container) {
        super(context, params, container);
    }

    @Override
    public String getPageTitle() {
        return pageTitle;
    }

    public void setPageTitle(String title) {
        pageTitle = title;
        if (titleView == null) {
            titleView = new QBTextView(getContext());
            titleView.setTextColorNormalIds(R.color.title_text);
            titleView.setGravity(Gravity.CENTER);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, ResourceUtils.getDimensionPixelSize(R.dimen.title_bar_height));
            lp.gravity = Gravity.TOP;
            addView(titleView, lp);
        }
        titleView.setText(title);
    }

    /** An empty text hides the button. */
    public void setRightButtonText(String text) {
        if (rightButton == null) {
            if (TextUtils.isEmpty(text)) {
                return;
            }
            rightButton = new QBTextView(getContext());
            rightButton.setTextColorNormalIds(R.color.title_text);
            rightButton.setGravity(Gravity.CENTER);
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRightButtonClick();
                }
            });
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-2, ResourceUtils.getDimensionPixelSize(R.dimen.title_bar_height));
            lp.gravity = Gravity.TOP | Gravity.RIGHT;
            addView(rightButton, lp);
        }
        rightButton.setText(text);
        rightButton.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /** The top right button was tapped. */
    public void onRightButtonClick() {
    }
}
