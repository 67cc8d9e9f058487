package com.tencent.mtt.external.pagetoolbox.base;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.xiafan.R;

/**
 * A toolbox dialog at the bottom of the screen holding one panel; subclasses fill contentView in
 * initContent.
 */
public class ToolboxDialogBase extends Dialog {
    protected Context mContext;
    protected QBLinearLayout contentView;
    private ToolboxPanelBase panel;

    public ToolboxDialogBase(Context context) {
        super(context);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initContent();
        setContentView(contentView);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    protected void initContent() {
        contentView = new QBLinearLayout(mContext);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setBackgroundNormalIds(0, R.color.eye_panel_background);
    }

    public void setPanel(ToolboxPanelBase panel) {
        this.panel = panel;
    }

    public ToolboxPanelBase getPanel() {
        return panel;
    }
}
