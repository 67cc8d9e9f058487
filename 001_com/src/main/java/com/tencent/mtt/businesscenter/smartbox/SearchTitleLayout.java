/*
 * Lays out a title view and a content view side by side, with no input box. The title is a plain
 * QBTextView for the light theme and a SearchTitleTextView otherwise. onMeasure measures the
 * content first at its requested size. It then measures the title and narrows it to the width left
 * over, so the content is never squeezed. The height is taken as given when exact; otherwise it is
 * the taller of the two children.
 */
package com.tencent.mtt.businesscenter.smartbox;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.xiafan.R;


/**
 * 放文字的布局（没有输入框）
 */
public class SearchTitleLayout extends QBLinearLayout {
    /**
     * Typed as View because its concrete class depends on the theme; setTitle branches on that
     * class.
     */
    public View titleView;
    public SearchTitleContentView contentView;
    private Context context;
    
    public SearchTitleLayout(Context context, boolean islightTheme) {
        super(context);
        this.context = context;
        setOrientation(HORIZONTAL);
        initViews(islightTheme);
    }
    
    /**
     * Both children are added with the same LayoutParams object, so changing one child's params
     * also changes the other's.
     */
    private void initViews(boolean islightTheme)
    {
        if (islightTheme)
        {
            QBTextView imageTextView = new QBTextView(context);
            imageTextView.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.search_title_text_size));
            imageTextView.setTextColorNormalIntIds(R.color.search_title_text_color);
            imageTextView.setEllipsize(TextUtils.TruncateAt.END);
            imageTextView.setSingleLine(true);
            titleView = imageTextView;
        }
        else
        {
            titleView = new SearchTitleTextView(context);
        }
        
        LinearLayout.LayoutParams memoParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        memoParams.gravity = Gravity.CENTER_VERTICAL;
        addView(titleView, memoParams);

        contentView = new SearchTitleContentView(context);
        addView(contentView, memoParams);
    }
    
    
    /**
     * 设置显示文字标题
     * @param title
     */
    public void setTitle(String title)
    {
        if (titleView instanceof QBTextView)
        {
            ((QBTextView) titleView).setText(title);
        }
        else if (titleView instanceof SearchTitleTextView){
            ((SearchTitleTextView) titleView).setText(title);
        }
        // The accessibility description is a fixed label, not the title text itself.
        titleView.setContentDescription("SearchTitleLabelView");
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The custom measuring runs only when both children exist and are not GONE; otherwise the
        // normal LinearLayout measuring applies.
        if (titleView == null || contentView == null || titleView.getVisibility() == View.GONE || contentView.getVisibility() == View.GONE)
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        else
        {
            int selfWidth = MeasureSpec.getSize(widthMeasureSpec);
            int selfHeight = MeasureSpec.getSize(heightMeasureSpec);
            int mode = MeasureSpec.getMode(heightMeasureSpec);
            int selfInnerWidth = selfWidth - getPaddingLeft() - getPaddingRight();
            
            // A positive declared size is used exactly. WRAP_CONTENT allows up to the full width;
            // MATCH_PARENT takes the full width exactly.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentView.getLayoutParams();
            if (params.width > 0)
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY);
            else
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(selfWidth, (params.width == LayoutParams.WRAP_CONTENT) ? MeasureSpec.AT_MOST : MeasureSpec.EXACTLY);
            if (params.height > 0)
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
            else
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(selfWidth, (params.height == LayoutParams.WRAP_CONTENT) ? MeasureSpec.AT_MOST : MeasureSpec.EXACTLY);
            contentView.measure(widthMeasureSpec, heightMeasureSpec);
            
            int contentWidth = contentView.getMeasuredWidth();
            int contentHeight = contentView.getMeasuredHeight();
            
            
            params = (LinearLayout.LayoutParams) titleView.getLayoutParams();
            if (params.width > 0)
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY);
            else
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(selfWidth, (params.width == LayoutParams.WRAP_CONTENT) ? MeasureSpec.AT_MOST : MeasureSpec.EXACTLY);
            if (params.height > 0)
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
            else
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(selfWidth, (params.height == LayoutParams.WRAP_CONTENT) ? MeasureSpec.AT_MOST : MeasureSpec.EXACTLY);
            titleView.measure(widthMeasureSpec, heightMeasureSpec);
            
            // The title may use only the inner width minus the content width. Example: width 400
            // with 10 px padding on each side gives an inner width of 380. With content at 100, a
            // title measured at 320 is re-measured at exactly 280.
            if (titleView.getMeasuredWidth() > selfInnerWidth - contentWidth)
            {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(selfInnerWidth - contentWidth, MeasureSpec.EXACTLY);
                titleView.measure(widthMeasureSpec, heightMeasureSpec);
            }
            
            int titleHeight = titleView.getMeasuredHeight();

            // The width always equals the spec size, even under AT_MOST.
            if (mode == MeasureSpec.EXACTLY)
                super.setMeasuredDimension(selfWidth, selfHeight);
            else
                super.setMeasuredDimension(selfWidth, Math.max(titleHeight, contentHeight));
        }
    }
}
