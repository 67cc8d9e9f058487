package com.tencent.mtt.base.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.xiafan.R;

/**
 * A menu at the bottom of the screen: a title, the items, and an optional button below them
 * (such as "cancel"). Tapping an item tells the OnMenuItemClickListener its index.
 */
public class MenuDialog extends BaseDialog {

    /** The menu's views: title, itemContainer holding the items, and the button. */
    public static class MenuView extends QBLinearLayout {
        public final QBTextView titleView;
        public final QBLinearLayout itemContainer;
        private final QBTextView buttonView;
        private int itemTextColor = 0xff222222;
        private int itemTextSize;
        private boolean showDivider;

        MenuView(Context context) {
            super(context);
            setOrientation(LinearLayout.VERTICAL);
            setBackgroundColor(ResourceUtils.getColor(R.color.ui_dialog_background));
            int height = ResourceUtils.getDimensionPixelSize(R.dimen.ui_dialog_button_height);
            itemTextSize = ResourceUtils.getDimensionPixelSize(R.dimen.ui_dialog_message_text_size);
            titleView = new QBTextView(context);
            titleView.setGravity(Gravity.CENTER);
            titleView.setVisibility(View.GONE);
            addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            itemContainer = new QBLinearLayout(context);
            itemContainer.setOrientation(LinearLayout.VERTICAL);
            addView(itemContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            buttonView = new QBTextView(context);
            buttonView.setGravity(Gravity.CENTER);
            buttonView.setVisibility(View.GONE);
            addView(buttonView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }

        public void setTitleHeight(int height) {
            titleView.getLayoutParams().height = height;
            titleView.requestLayout();
        }

        public void setItemTextColor(int color) {
            itemTextColor = color;
            for (int i = 0; i < itemContainer.getChildCount(); i++) {
                View item = itemContainer.getChildAt(i);
                if (item instanceof QBTextView) {
                    ((QBTextView) item).setTextColor(color);
                }
            }
        }

        /** In pixels. */
        public void setItemTextSize(int size) {
            itemTextSize = size;
            for (int i = 0; i < itemContainer.getChildCount(); i++) {
                View item = itemContainer.getChildAt(i);
                if (item instanceof QBTextView) {
                    ((QBTextView) item).setTextSize(size);
                }
            }
        }

        /** A line between the items. */
        public void setShowDivider(boolean show) {
            showDivider = show;
            itemContainer.setShowDividers(show ? LinearLayout.SHOW_DIVIDER_MIDDLE : LinearLayout.SHOW_DIVIDER_NONE);
            itemContainer.setDividerDrawable(show ? new ColorDrawable(ResourceUtils.getColor(R.color.ui_dialog_divider)) {
                @Override
                public int getIntrinsicHeight() {
                    return 1;
                }
            } : null);
        }

        public QBTextView getButtonView() {
            return buttonView;
        }
    }

    private final MenuView mMenuView;
    private OnMenuItemClickListener mItemClickListener;
    private View.OnClickListener mButtonClickListener;

    public MenuDialog(Context context) {
        super(context);
        mMenuView = new MenuView(getContext());
        setContentView(mMenuView);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
        mMenuView.getButtonView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mButtonClickListener != null) {
                    mButtonClickListener.onClick(v);
                }
            }
        });
    }

    public MenuView getMenuView() {
        return mMenuView;
    }

    @Override
    public void setTitle(CharSequence title) {
        mMenuView.titleView.setText(title);
        mMenuView.titleView.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public void setItems(String[] items) {
        mMenuView.itemContainer.removeAllViews();
        int height = ResourceUtils.getDimensionPixelSize(R.dimen.ui_dialog_button_height);
        for (int i = 0; items != null && i < items.length; i++) {
            final int index = i;
            QBTextView item = new QBTextView(getContext());
            item.setText(items[i]);
            item.setGravity(Gravity.CENTER);
            item.setTextColor(mMenuView.itemTextColor);
            item.setTextSize(mMenuView.itemTextSize);
            item.setBackgroundNormalPressIds(0, 0, 0, R.color.ui_dialog_button_pressed);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClickListener != null) {
                        mItemClickListener.onItemClick(index);
                    }
                }
            });
            mMenuView.itemContainer.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        mMenuView.setShowDivider(mMenuView.showDivider);
    }

    public MenuDialog setOnItemClickListener(OnMenuItemClickListener listener) {
        mItemClickListener = listener;
        return this;
    }

    /** The button under the items, with text and an optional icon on its left. */
    public void setButton(String text, Drawable icon) {
        QBTextView button = mMenuView.getButtonView();
        button.setText(text);
        button.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        button.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    public void setButtonHeight(int height) {
        mMenuView.getButtonView().getLayoutParams().height = height;
        mMenuView.getButtonView().requestLayout();
    }

    public void setOnButtonClickListener(View.OnClickListener listener) {
        mButtonClickListener = listener;
    }

    public void showMenu() {
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        show();
    }

    public void dismissMenu() {
        dismiss();
    }

    public boolean isMenuShowing() {
        return isShowing();
    }
}
