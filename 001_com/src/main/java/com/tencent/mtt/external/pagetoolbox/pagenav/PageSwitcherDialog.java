package com.tencent.mtt.external.pagetoolbox.pagenav;

import android.content.Context;

import com.tencent.mtt.external.pagetoolbox.base.ToolboxDialogBase;

public class PageSwitcherDialog extends ToolboxDialogBase
{
    public PageSwitcherDialog(Context paramContext)
    {
        super(paramContext);
    }

    @Override
    protected void initContent()
    {
        super.initContent();
        PageSwitcher localPageSwitcher = new PageSwitcher(this.mContext);
        // The controller binds to whichever web page is active at this moment.
        localPageSwitcher.setController(new PageNavController());
        localPageSwitcher.setDialog(this);
        setPanel(localPageSwitcher);
        // Dismissing the dialog runs the panel's onDismiss, which clears the matches.
        setOnDismissListener(localPageSwitcher);
        this.contentView.addView(localPageSwitcher);
    }
}
