/*
 * A find-in-page panel with a hint, a counter shown as current/total, and previous and next
 * buttons. Typed text reaches selectPage, which asks the PageNavController to search. The
 * controller answers through onPageUpdated, which stores the counts and refreshes the label and
 * buttons. Button clicks call controller.navigate, which moves the highlight and calls back
 * onNavigate, so turnPage steps the counter here. setController must be called before any click,
 * search or dismiss, because controller is used without checks.
 */
package com.tencent.mtt.external.pagetoolbox.pagenav;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.ui.base.SearchEditBox;
import com.tencent.mtt.browser.setting.manager.SkinManager;
import com.tencent.mtt.external.pagetoolbox.base.ToolboxPanelBase;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.xiafan.R;


public class PageSwitcher extends ToolboxPanelBase implements PageNavController.PageNavListener, PageNavController.PageCountListener
{
    /**
     * -1 means no search has run yet and shows an empty label; otherwise this is the one-based
     * match index.
     */
    public int currentPage = -1;
    public int pageCount;

    private PageNavController controller;
    private QBImageView iconView;
    private QBTextView pageLabel;
    private QBImageView prevButton;
    private QBImageView nextButton;
    private int prevMargin;
    private int nextMargin;
    private int buttonWidth;

    public PageSwitcher(Context context)
    {
        super(context);
    }

    public void setController(PageNavController controller)
    {
        this.controller = controller;
        this.controller.setCountListener(this);
        this.controller.setNavListener(this);
    }

    @Override
    protected void initDimens()
    {
        super.initDimens();
        // addPrevButton and addNextButton read these sizes, so initDimens must run before
        // initButtons.
        this.prevMargin = ResourceUtils.getDimension(R.dimen.nav_button_margin);
        this.nextMargin = ResourceUtils.getDimension(R.dimen.nav_button_margin);
        this.buttonWidth = ResourceUtils.getDimension(R.dimen.nav_button_width);
    }

    @Override
    protected void initButtons()
    {
        super.initButtons();
        addPrevButton();
        addNextButton();
    }

    @Override
    protected void initViews()
    {
        super.initViews();
        addIconView();
        setDefaultText();
        addPageLabel();
    }

    private void addIconView()
    {
        this.iconView = new QBImageView(this.mContext);
        this.iconView.setImageDrawable(ResourceUtils.getDrawable(37037554));
        // Half alpha (127 of 255) on the default skin and full alpha otherwise; switchSkin repeats
        // the same rule.
        if (SkinManager.getInstance().isDefaultSkin())
            this.iconView.setAlpha(127);
        else
            this.iconView.setAlpha(255);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(-2, -2);
        iconParams.leftMargin = this.itemMargin;
        iconParams.rightMargin = this.itemMargin;
        this.iconView.setLayoutParams(iconParams);
        this.iconView.setClickable(false);
        this.contentLayout.addView(this.iconView);
    }

    @Override
    protected void setDefaultText()
    {
        super.setDefaultText();
        this.titleView.setHintText(R.string.page_search_hint);
    }

    private void addPageLabel()
    {
        this.pageLabel = new QBTextView(this.mContext);
        this.pageLabel.setClickable(false);
        this.pageLabel.setGravity(Gravity.CENTER);
        this.pageLabel.setPadding(0, 0, ResourceUtils.getDimensionPixelSize(R.dimen.page_label_padding_right), 0);
        this.pageLabel.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.page_label_text_size));
        this.pageLabel.setTextColor(ResourceUtils.getColor(R.color.page_label_text));
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(-2, ResourceUtils.getDimensionPixelSize(R.dimen.page_label_height));
        labelParams.rightMargin = ResourceUtils.getDimensionPixelSize(R.dimen.page_label_margin_right);
        this.pageLabel.setLayoutParams(labelParams);
        this.contentLayout.addView(this.pageLabel);
    }

    private void addPrevButton()
    {
        this.prevButton = new QBImageView(this.mContext);
        this.prevButton.setImageNormalPressDisableIntIds(R.drawable.page_nav_prev, R.color.nav_button_tint, 0, R.color.nav_button_pressed_tint, 0, 127);
        LinearLayout.LayoutParams prevParams = new LinearLayout.LayoutParams(this.buttonWidth, -2);
        prevParams.rightMargin = this.prevMargin;
        this.prevButton.setLayoutParams(prevParams);
        this.prevButton.setOnClickListener(this);
        // The button stays unclickable until a search finds more than one match and updateButtons
        // turns it on.
        this.prevButton.setClickable(false);
        addView(this.prevButton);
    }

    private void addNextButton()
    {
        this.nextButton = new QBImageView(this.mContext);
        this.nextButton.setImageNormalPressDisableIntIds(R.drawable.page_nav_next, R.color.nav_button_tint, 0, R.color.nav_button_pressed_tint, 0, 127);
        LinearLayout.LayoutParams nextParams = new LinearLayout.LayoutParams(this.buttonWidth, -2);
        nextParams.rightMargin = this.nextMargin;
        this.nextButton.setLayoutParams(nextParams);
        this.nextButton.setOnClickListener(this);
        // Starts disabled for the same reason as the previous button.
        this.nextButton.setClickable(false);
        addView(this.nextButton);
    }

    private void refresh()
    {
        updateLabel();
        updateButtons();
    }

    private void updateLabel()
    {
        String label;
        // For example, currentPage 2 and pageCount 7 give "2/7". A search with no hits arrives as
        // page 0 of 0, so the label reads "0/0" in the empty-result color.
        if (this.currentPage == -1)
            label = "";
        else
            label = this.currentPage + "/" + this.pageCount;
        this.pageLabel.setText(label);
        if (this.pageCount == 0)
            this.pageLabel.setTextColor(ResourceUtils.getColor(R.color.page_label_text_empty));
        else
            this.pageLabel.setTextColor(ResourceUtils.getColor(R.color.page_label_text));
    }

    private void updateButtons()
    {
        // With a single match there is nowhere to move, so both buttons need at least two matches.
        this.nextButton.setClickable(this.pageCount > 1);
        this.prevButton.setClickable(this.pageCount > 1);
    }

    @Override
    public void switchSkin()
    {
        super.switchSkin();
        if (SkinManager.getInstance().isDefaultSkin())
            this.iconView.setAlpha(127);
        else
            this.iconView.setAlpha(255);
    }

    @Override
    public void onClick(View view)
    {
        super.onClick(view);
        // super.onClick runs first for the base panel's own views; only the two arrow buttons step
        // through matches.
        if (view == this.prevButton)
            this.controller.navigate(false);
        else if (view == this.nextButton)
            this.controller.navigate(true);
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        // Clears the page highlights first, then resets the text, counters and buttons before the
        // base class finishes the dismissal; note currentPage becomes 0 here, not -1.
        this.controller.close();
        this.titleView.setText("");
        this.currentPage = 0;
        this.pageCount = 0;
        this.nextButton.setClickable(false);
        this.prevButton.setClickable(false);
        super.onDismiss(dialog);
    }

    @Override
    public void selectPage(SearchEditBox box, String text)
    {
        // When a page is bound, the controller calls back onPageUpdated before returning;
        // otherwise nothing happens.
        this.controller.selectPage(text);
    }

    @Override
    public void onPageUpdated(int pageCount, int currentPage)
    {
        this.pageCount = pageCount;
        this.currentPage = currentPage;
        refresh();
    }

    @Override
    public void onNavigate(boolean forward)
    {
        // The controller has already moved the highlight, so only the counter follows here, then
        // the inherited afterPageTurn hook runs.
        turnPage(forward);
        afterPageTurn();
    }

    public void turnPage(boolean forward)
    {
        // Steps by one and wraps around: with pageCount 5, going forward from 5 gives 6 and
        // becomes 1, and going back from 1 gives 0 and becomes 5.
        if (forward)
            this.currentPage = (1 + this.currentPage);
        else
            this.currentPage = (-1 + this.currentPage);
        // Wrap around at both ends
        if (this.currentPage > this.pageCount)
            this.currentPage = 1;
        else if (this.currentPage < 1)
            this.currentPage = this.pageCount;
        refresh();
    }
}
