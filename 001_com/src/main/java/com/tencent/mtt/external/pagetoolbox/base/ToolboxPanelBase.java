package com.tencent.mtt.external.pagetoolbox.base;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.ui.base.SearchEditBox;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.xiafan.R;

/**
 * A toolbox panel: a content row holding a search box, followed by the panel's buttons. Typing in
 * the box calls selectPage with the text. Subclasses add their views and buttons in initViews and
 * initButtons; the panel closes with its dialog.
 */
public class ToolboxPanelBase extends QBLinearLayout implements View.OnClickListener, DialogInterface.OnDismissListener {
    protected Context mContext;
    protected int itemMargin;
    protected QBLinearLayout contentLayout;
    protected SearchEditBox titleView;
    protected ToolboxDialogBase dialog;

    public ToolboxPanelBase(Context context) {
        super(context);
        mContext = context;
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        initDimens();
        initViews();
        initButtons();
        // Joined after the views are made, so the default text a panel sets there goes to no page.
        titleView.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectPage(titleView, s.toString());
            }
        });
    }

    protected void initDimens() {
        itemMargin = ResourceUtils.getDimensionPixelSize(R.dimen.nav_button_margin);
    }

    protected void initViews() {
        contentLayout = new QBLinearLayout(mContext);
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.setGravity(Gravity.CENTER_VERTICAL);
        addView(contentLayout, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        titleView = new SearchEditBox(mContext);
        contentLayout.addView(titleView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    protected void initButtons() {
    }

    protected void setDefaultText() {
        titleView.setText("");
    }

    public void setDialog(ToolboxDialogBase dialog) {
        this.dialog = dialog;
    }

    /** The search box text changed. */
    public void selectPage(SearchEditBox box, String text) {
    }

    /** Runs after the panel moved to another match. */
    protected void afterPageTurn() {
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }
}
