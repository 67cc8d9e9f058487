package com.tencent.mtt.comment;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;

import java.util.ArrayList;

/**
 * The tab row of the expression panel. After new tabs are set nothing is selected yet (state 2)
 * and the listener is asked to pick one; a selected tab gives state 1; no tabs, state 0.
 */
public class TabBar extends QBLinearLayout implements View.OnClickListener {
    public static final int STATE_EMPTY = 0;
    public static final int STATE_SELECTED = 1;
    public static final int STATE_NEW_TABS = 2;

    /** Hears tab changes. */
    public interface TabBarListener {
        void onTabChanged();

        void onTabSelected(int index, TabItem selectedTab);
    }

    private final ArrayList<TabItem> tabs = new ArrayList<TabItem>();
    private final ArrayList<QBImageView> tabViews = new ArrayList<QBImageView>();
    private TabBarListener listener;
    private int selectedIndex = -1;
    private int state = STATE_EMPTY;

    public TabBar(Context context) {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setListener(TabBarListener listener) {
        this.listener = listener;
    }

    public void setTabs(ArrayList<TabItem> items) {
        tabs.clear();
        tabViews.clear();
        removeAllViews();
        selectedIndex = -1;
        int size = CommentExpressionLayout.listHeight;
        for (TabItem item : items) {
            QBImageView view = new QBImageView(getContext());
            view.setImageNormalIntIds(item.getIconResId());
            view.setOnClickListener(this);
            tabs.add(item);
            tabViews.add(view);
            addView(view, new LinearLayout.LayoutParams(size, LayoutParams.MATCH_PARENT));
        }
        state = tabs.isEmpty() ? STATE_EMPTY : STATE_NEW_TABS;
        if (listener != null) {
            listener.onTabChanged();
        }
    }

    public int getState() {
        return state;
    }

    public TabItem getSelectedTab() {
        return selectedIndex >= 0 && selectedIndex < tabs.size() ? tabs.get(selectedIndex) : null;
    }

    public void selectTab(int index) {
        if (index < 0 || index >= tabs.size()) {
            return;
        }
        selectedIndex = index;
        state = STATE_SELECTED;
        for (int i = 0; i < tabViews.size(); i++) {
            tabViews.get(i).setSelected(i == index);
        }
        if (listener != null) {
            listener.onTabSelected(index, tabs.get(index));
        }
    }

    @Override
    public void onClick(View v) {
        selectTab(tabViews.indexOf(v));
    }
}
