/*
 * Fills a safety list row with a tip: the base class's left column gets a level icon and label,
 * and the right column built here shows a title, a subtitle and an extra line. The data
 * constructor stores the title as url, derives clickable from canClick and a URL check on the
 * title, then calls bindData. bindData maps the status code to an icon, a label string and a label
 * color, and applyContent passes everything to the individual setters. The title and extra setters
 * skip empty input, while setSubtitle falls back to a default string.
 */
package com.tencent.mtt.external.setting.safety;

import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.utils.QBUrlUtils;
import com.tencent.mtt.uifw2.base.ui.widget.ImageResIds;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.xiafan.R;


public class SafetyTipView extends SafetyItemBaseView
{
    /**
     * These fields have no initializers, so the views that createContent assigns inside the base
     * constructor are not reset afterwards.
     */
    QBTextView subtitleView;
    QBTextView titleView2;
    int type;
    QBTextView extraView;
    String url;
    boolean clickable;

    public SafetyTipView(Context context)
    {
        super(context);
    }

    public SafetyTipView(Context context, int type, String title, String subtitle, String extra, boolean canClick)
    {
        // When this returns, the base constructor has already built every view, so bindData finds
        // them non-null.
        this(context);
        url = title;
        this.type = type;
        // clickable requires both the caller's flag and a title that passes the URL check.
        clickable = canClick && QBUrlUtils.isValidUrl(url);
        bindData(type, title, subtitle, extra);
    }

    @Override
    protected void createContent()
    {
        Context context = getContext();
        // Appended after the base class's left column; the left margin separates the two.
        QBLinearLayout rightLayout = new QBLinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int leftMargin = ResourceUtils.getDimensionPixelSize(R.dimen.safety_item_content_left_margin);
        params.leftMargin = leftMargin;
        rightLayout.setLayoutParams(params);
        rightLayout.setOrientation(LinearLayout.VERTICAL);
        addView(rightLayout);

        titleView2 = new QBTextView(context);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleView2.setLayoutParams(params);
        titleView2.setTextColorNormalIds(R.color.text_primary);
        float f = ResourceUtils.getDimensionPixelSize(R.dimen.text_size_title);
        titleView2.setTextSize(f);
        titleView2.setIncludeFontPadding(false);
        rightLayout.addView(titleView2);

        // Layout params for this view and for extraView are set later by setSubtitle and setExtra,
        // each with its own top margin.
        subtitleView = new QBTextView(context);
        subtitleView.setTextColorNormalIds(R.color.text_warning);
        f = ResourceUtils.getDimensionPixelSize(R.dimen.text_size_title);
        subtitleView.setTextSize(f);
        subtitleView.setIncludeFontPadding(false);
        rightLayout.addView(subtitleView);

        extraView = new QBTextView(context);
        f = ResourceUtils.getDimensionPixelSize(R.dimen.text_size_extra);
        extraView.setTextSize(f);
        extraView.setTextColorNormalIds(R.color.text_highlight);
        extraView.setIncludeFontPadding(false);
        rightLayout.addView(extraView);
    }

    public void bindData(int status, String title, String subtitle, String time)
    {
        // Only status values 0 to 3 change the row; any other value leaves it as it was.
        if (iconView != null && titleView != null && titleView2 != null && subtitleView != null && extraView != null)
        {
            switch (status)
            {
                case 0:
                    // Status 0 shows no icon and passes no extra text, so setExtra leaves any
                    // earlier extra line in place.
                    applyContent(ImageResIds.NONE, R.string.level_normal_label, title, subtitle, null, R.color.text_secondary);
                    break;
                case 1:
                    // Statuses 1, 2 and 3 render identically: risk icon, risk label, warning color
                    // and the time as the extra line.
                    applyContent(R.drawable.safety_item_risk_icon, R.string.safety_item_risk_label, title, subtitle, time, R.color.text_warning);
                    break;
                case 2:
                    applyContent(R.drawable.safety_item_risk_icon, R.string.safety_item_risk_label, title, subtitle, time, R.color.text_warning);
                    break;
                case 3:
                    applyContent(R.drawable.safety_item_risk_icon, R.string.safety_item_risk_label, title, subtitle, time, R.color.text_warning);
                    break;
            }

        }
    }

    private void applyContent(int drawable, int titlePre, String title, String subtitle, String time, int resAliasColor)
    {
        String titlePreText = ResourceUtils.getString(titlePre);
        setIconRes(drawable);
        setTitleText(titlePreText, resAliasColor);
        setTitle(title);
        setSubtitle(subtitle);
        setExtra(time);
        // A layout pass is requested because the new texts can change the height of the lines.
        this.requestLayout();
        this.invalidate();
    }

    public void setTitle(String url)
    {
        // An empty title is ignored, keeping the previous text and url; a non-empty one also
        // replaces url.
        if (titleView2 != null && !TextUtils.isEmpty(url))
        {
            this.url = url;
            titleView2.setText(url);
        }
    }

    public void setSubtitle(String subtitle)
    {
        if (subtitleView != null)
        {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            int topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.safety_item_subtitle_top_margin);
            params.topMargin = topMargin;
            subtitleView.setLayoutParams(params);
            // An empty or null subtitle shows the default subtitle string instead.
            if (TextUtils.isEmpty(subtitle))
            {
                subtitle = ResourceUtils.getString(R.string.safety_item_default_subtitle);
            }
            subtitleView.setText(subtitle);
        }
    }

    public void setExtra(String extra)
    {
        // Empty extra text leaves the view and its layout params untouched.
        if (extraView != null && !TextUtils.isEmpty(extra))
        {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            int topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.safety_item_extra_top_margin);
            params.topMargin = topMargin;
            extraView.setLayoutParams(params);
            extraView.setText(extra);
        }
    }

}
