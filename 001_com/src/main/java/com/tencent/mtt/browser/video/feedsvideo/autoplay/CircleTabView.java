/*
 * Builds one tab of the circle bar: a white cell one 6.5th of the screen wide holding the circle's
 * name centred. setTabSelected switches the name's colour between normal and selected. A null
 * holder gives an empty title.
 */
package com.tencent.mtt.browser.video.feedsvideo.autoplay;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.browser.video.feedsvideo.FeedsVideoUtils;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SimpleImageTextView;
import com.tencent.xiafan.R;

public class CircleTabView extends QBRelativeLayout {

    SimpleImageTextView titleView;
    private final ProfileHolder holder;
    private QBImageView divider;

    public CircleTabView(Context context, ProfileHolder holder) {
        super(context);
        this.holder = holder;

        titleView = new SimpleImageTextView(context);
        titleView.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.tabTextSize));
        titleView.setTextColor(ResourceUtils.getColor(R.color.tabTextNormal));

        String title = "";
        if (holder != null) {
            title = holder.profile.name;
        }
        titleView.setText(title);
        // The text is measured at 16dp and the label gets 20dp of padding on each side; e.g. 100px
        // of text at density 3 gives 100 + 60 * 2 = 220px.
        int textWidth = FeedsVideoUtils.measureTextWidth(ResourceUtils.dip2px(16), title);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(textWidth + ResourceUtils.dip2px(20) * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleView.setLayoutParams(params);
        // Adding the rule after setLayoutParams still works because it changes the same params
        // object that addView receives.
        params.addRule(CENTER_IN_PARENT);

        // Id 1 anchors the underline's BELOW rule.
        titleView.setId(1);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView, params);

        // Underline below the title; created but kept hidden and not attached
        divider = new QBImageView(getContext());

        RelativeLayout.LayoutParams line = new RelativeLayout.LayoutParams(textWidth, ResourceUtils.dip2px(1));
        line.addRule(RelativeLayout.BELOW, 1);
        line.addRule(RelativeLayout.CENTER_HORIZONTAL);
        line.topMargin = ResourceUtils.dip2px(3);
        divider.setBackgroundColor(ResourceUtils.getColor(R.color.primaryText));
        divider.setVisibility(View.GONE);

        setBackgroundColor(Color.WHITE);

        // The integer cast truncates: a 1080px screen gives 166px (1080 / 6.5 = 166.15).
        int width = (int) (ScreenUtils.getScreenWidth() / 6.5f);
        setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));

    }

    /**
     * Only the text colour changes; the underline stays hidden either way.
     */
    public void setTabSelected(boolean selected) {
        if (selected) {
            titleView.setTextColor(ResourceUtils.getColor(R.color.tabTextSelected));
        } else {
            titleView.setTextColor(ResourceUtils.getColor(R.color.tabTextNormal));
        }
    }

}
