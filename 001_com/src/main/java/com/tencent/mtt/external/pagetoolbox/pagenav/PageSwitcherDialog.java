/*
 * Hosts a PageSwitcher panel. initContent builds the panel, gives it a new PageNavController bound
 * to the active page, and links it to this dialog. It also registers the panel as the dismiss
 * listener, so closing the dialog clears the page highlights.
 */
package com.tencent.mtt.external.pagetoolbox.pagenav;

import android.content.Context;

import com.tencent.mtt.external.pagetoolbox.base.ToolboxDialogBase;

public class PageSwitcherDialog extends ToolboxDialogBase
{
    public PageSwitcherDialog(Context context)
    {
        super(context);
    }

    @Override
    protected void initContent()
    {
        super.initContent();
        PageSwitcher switcher = new PageSwitcher(this.mContext);
        switcher.setController(new PageNavController());
        switcher.setDialog(this);
        setPanel(switcher);
        setOnDismissListener(switcher);
        this.contentView.addView(switcher);
    }
}
