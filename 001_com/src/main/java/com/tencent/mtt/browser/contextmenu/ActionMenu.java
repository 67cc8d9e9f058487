package com.tencent.mtt.browser.contextmenu;

import android.view.View;

import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;
import com.tencent.xiafan.R;

/**
 * The long-press menu of an edit field: select text (2), select all (4) and paste (32). The click
 * listener gets the item view, whose id is the action.
 */
public class ActionMenu extends PopupDialog {
    public ActionMenu(QbActivityBase activity, IX5WebView webView, View.OnClickListener listener) {
        super(activity, true, false);
        addMenuItem(2, ResourceUtils.getString(R.string.select_text), listener);
        addMenuItem(4, ResourceUtils.getString(R.string.select_all), listener);
        addMenuItem(32, ResourceUtils.getString(R.string.paste_text), listener);
    }
}
