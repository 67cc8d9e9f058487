/*
 * Base row for safety list items: a horizontal layout with padding and a card background, whose
 * left column holds an icon above a short label. The constructor calls init, which builds that
 * column and then calls the abstract createContent so a subclass can append its own content to the
 * right. Because this runs inside the superclass constructor, subclass fields are not yet
 * initialized when createContent executes, and a subclass field with an initializer would
 * overwrite what createContent assigned.
 */
package com.tencent.mtt.external.setting.safety;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.xiafan.R;


public abstract class SafetyItemBaseView extends QBLinearLayout
{
    QBImageView iconView;
    QBTextView titleView;

    public SafetyItemBaseView(Context context)
    {
        super(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(params);
        setOrientation(LinearLayout.HORIZONTAL);
        int padding = ResourceUtils.getDimensionPixelSize(R.dimen.safety_item_padding);
        setPadding(padding, padding, padding, padding);
        setBackgroundNormalIds(0, R.color.card_background);
        init();
    }

    protected void init()
    {
        createViews();
        createContent();
    }

    protected void createViews()
    {
        Context context = getContext();
        //icon部分
        QBLinearLayout leftlayout = new QBLinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        leftlayout.setLayoutParams(params);
        leftlayout.setOrientation(LinearLayout.VERTICAL);
        leftlayout.setGravity(Gravity.CENTER_HORIZONTAL);

        iconView = new QBImageView(context);
        int width = ResourceUtils.getDimensionPixelSize(R.dimen.safety_item_icon_width);
        int height = ResourceUtils.getDimensionPixelSize(R.dimen.safety_item_icon_height);
        params = new LinearLayout.LayoutParams(width, height);
        iconView.setLayoutParams(params);
        iconView.setUseMaskForNightMode(true);
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        leftlayout.addView(iconView);

        titleView = new QBTextView(context);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.safety_item_label_top_margin);
        params.topMargin = topMargin;
        titleView.setLayoutParams(params);
        float f = ResourceUtils.getDimensionPixelSize(R.dimen.text_size_label);
        titleView.setTextSize(f);
        titleView.setGravity(Gravity.CENTER);
        leftlayout.addView(titleView);

        this.addView(leftlayout);
    }

    /**
     * The resource becomes the icon's background, not its image source; the null guard covers
     * calls made before createViews has run.
     */
    protected void setIconRes(int resId)
    {
        if (iconView != null)
            iconView.setBackgroundNormalIds(resId, 0);
    }

    protected void setTitleText(String title, int color)
    {
        if (titleView != null)
        {
            // The label color comes from a resource id; both calls are skipped if createViews has
            // not run.
            titleView.setTextColorNormalIntIds(color);
            titleView.setText(title);
        }
    }

    /**
     * Called once from the constructor after the left column is added, so the views added here sit
     * to its right.
     */
    protected abstract void createContent();
}
