/*
 * Draws the bottom bar shown under a dynamic web page: a tip text that fills the free width and an
 * action button on the right. The button is created non-clickable. The light window turns it on
 * through setButtonClickable after a page finishes loading. A click then opens the page toolbox
 * service for the X5 web view of the web window set through setWebWindow.
 */
package com.tencent.mtt.dynamic;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.common.utils.GdiMeasureImpl;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.external.pagetoolbox.facade.IPageToolBoxService;
import com.tencent.mtt.lightwindow.LightWebWindow;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.uifw2.base.ui.widget.StyledTextView;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;
import com.tencent.xiafan.R;


public class DynamicToolbar extends QBLinearLayout implements View.OnClickListener
{
    /**
     * Used as the left margin of the tip text and as both side margins of the action button.
     */
    private static final int sidePadding = ResourceUtils.getDimensionPixelSize(R.dimen.toolbarSideMargin);
    private final int buttonWidth= ResourceUtils.getDimensionPixelSize(R.dimen.toolbarButtonWidth);
    private final int buttonHeight= ResourceUtils.getDimensionPixelSize(R.dimen.toolbarButtonHeight);
    private final int innerPadding = ResourceUtils.getDimensionPixelSize(R.dimen.toolbarSideMargin);
    private final int textSize= ResourceUtils.getDimensionPixelSize(R.dimen.toolbarTextSize);
    private final int toolbarHeight = ResourceUtils.getDimensionPixelSize(R.dimen.toolbarHeight);
    private StyledTextView actionButton = null;
    private QBTextView titleView = null;
    private QBImageView iconView = null;
    private LightWebWindow webWindow = null;
 
    /**
     * Must be called before the action button can be clicked, because onClick reads this field
     * without a null check.
     */
    public void setWebWindow(LightWebWindow webWindow){
        this.webWindow = webWindow;
    }
    public DynamicToolbar(Context context)
    {
        super(context);
        initViews();
    }

    /**
     * The tip text has weight 1.0, so it takes all width left after the fixed-size button. Its
     * text wraps to at most two lines and is cut with an ellipsis at the end.
     */
    private void initViews(){
        //set toolbar background
        this.setBackgroundDrawable(ResourceUtils.getDrawable(R.drawable.toolbarBackground));
        //add message textview
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT,1.0f);
        titleView = new QBTextView(this.getContext());
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setTextSize(textSize);
        titleView.setTextColorNormalPressIds(R.color.toolbarTextNormal, R.color.toolbarTextPressed);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setMaxLines(2);
        titleView.setText(ResourceUtils.getString(R.string.toolbarTip));
        llp.leftMargin = sidePadding;
        titleView.setLayoutParams(llp);
        this.addView(titleView);
        
        //add action button
        actionButton = new StyledTextView(getContext(), 7);
        LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(buttonWidth,buttonHeight);
        llp2.leftMargin = sidePadding;
        llp2.rightMargin = llp2.leftMargin;
        llp2.gravity = Gravity.CENTER_VERTICAL;
        actionButton.setLayoutParams(llp2);
        actionButton.setText(ResourceUtils.getString(R.string.toolbarButtonText));
        actionButton.setOnClickListener(this);
        // The button starts non-clickable, so no toolbox can open before a page has loaded.
        actionButton.setClickable(false);
        this.addView(actionButton);
        
    }
    
    /**
     * Width is the smaller screen side. On a 1080x1920 screen the bar is 1080 px wide in either
     * orientation: full width in portrait, centered at the bottom in landscape.
     */
    public ViewGroup.LayoutParams  createLayoutParams(){
        int width = Math.min(GdiMeasureImpl.getScreenWidth(getContext()), GdiMeasureImpl.getScreenHeight(getContext()));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width,toolbarHeight);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        return params;
    }
    
    /**
     * Opens the toolbox only when the web view, its X5 view and the service are all present;
     * otherwise the click is ignored. The stat is recorded only when the toolbox is shown.
     */
    @Override
    public void onClick(View v)
    {
        if(actionButton  == v){
            IPageToolBoxService service = QBContext.getInstance().getService(IPageToolBoxService.class);
            if(webWindow.webView != null){
                IX5WebView webView = webWindow.webView.getX5WebView();
                if(service != null && webView != null){
                    StatManager.getInstance().statUserAction("BWPSADR2");
                    service.showPageToolBox(webView.getTitle(), webView);
                }
            }
        }
    }
    
    public void setButtonClickable(boolean clickable){
        this.actionButton.setClickable(clickable);
    }

}
