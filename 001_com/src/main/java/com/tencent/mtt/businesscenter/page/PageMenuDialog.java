package com.tencent.mtt.businesscenter.page;

import android.app.Activity;
import android.view.View;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.browser.contextmenu.PopupDialog;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.browser.window.PageFrame;
import com.tencent.xiafan.R;

/** The text menu of the current page: "select text" starts copy-select on the page. */
public class PageMenuDialog extends PopupDialog {
    public PageMenuDialog(Activity activity) {
        super(activity);
        addMenuItem(305, ResourceUtils.getString(R.string.select_text), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                PageFrame page = BrowserWindowManager.getInstance().getCurrentPage();
                if (page != null) {
                    page.enterSelectionMode();
                }
            }
        });
    }
}
