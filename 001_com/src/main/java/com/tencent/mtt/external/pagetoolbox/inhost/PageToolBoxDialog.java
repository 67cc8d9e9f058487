package com.tencent.mtt.external.pagetoolbox.inhost;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.external.pagetoolbox.base.ToolboxDialogBase;
import com.tencent.mtt.external.pagetoolbox.facade.PageToolboxListener;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.xiafan.R;

/**
 * The toolbox menu of a page: its title and one row per tool; a tap closes the menu and tells the
 * listener the tool's id.
 */
class PageToolBoxDialog extends ToolboxDialogBase implements View.OnClickListener {
    static final int ID_FIND_IN_PAGE = 1;
    static final int ID_EYE_PROTECT = 2;
    static final int ID_NIGHT_MODE = 3;

    private final PageToolboxListener listener;

    PageToolBoxDialog(Context context, String title, PageToolboxListener listener) {
        super(context);
        this.listener = listener;
        if (!TextUtils.isEmpty(title)) {
            QBTextView titleView = new QBTextView(context);
            titleView.setText(title);
            titleView.setSingleLine();
            titleView.setGravity(Gravity.CENTER);
            contentView.addView(titleView, 0, row());
        }
        addItem(ID_FIND_IN_PAGE, R.string.toolbox_find_in_page);
        addItem(ID_EYE_PROTECT, R.string.toolbox_eye_protect);
        addItem(ID_NIGHT_MODE, R.string.toolbox_night_mode);
    }

    private LinearLayout.LayoutParams row() {
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                ResourceUtils.getDimensionPixelSize(R.dimen.fav_bar_height));
    }

    private void addItem(int id, int textId) {
        QBTextView item = new QBTextView(mContext);
        item.setId(id);
        item.setText(ResourceUtils.getString(textId));
        item.setGravity(Gravity.CENTER);
        item.setOnClickListener(this);
        contentView.addView(item, row());
    }

    @Override
    public void onClick(View view) {
        dismiss();
        if (listener != null) {
            listener.onItemClick(view.getId());
        }
    }
}
