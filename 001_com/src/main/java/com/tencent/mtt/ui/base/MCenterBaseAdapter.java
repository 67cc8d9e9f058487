package com.tencent.mtt.ui.base;

import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerData;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ItemViewHolder;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.RecyclerViewHost;
import com.tencent.mtt.uifw2.base.ui.widget.QBSkinView;

/**
 * The adapter of a message list page. In list mode (comments, likes) the list pages on at its end;
 * otherwise (a letter) older messages come with pull-to-refresh. Both go to the page callback.
 */
public abstract class MCenterBaseAdapter extends EditableRecyclerData {
    protected PageCallback callback;
    protected boolean listMode;
    private boolean itemBackground;
    private int itemBackgroundColor;

    public MCenterBaseAdapter(RecyclerViewHost host) {
        super(host);
    }

    public void setCallback(PageCallback callback) {
        this.callback = callback;
    }

    public void setListMode(boolean listMode) {
        this.listMode = listMode;
    }

    /** Rows show colorId as their background while pressed, when enabled. */
    public void setItemBackground(boolean enabled, int colorId) {
        itemBackground = enabled;
        itemBackgroundColor = colorId;
    }

    @Override
    public void onBindContentView(ItemViewHolder holder, int position, int viewType) {
        if (itemBackground && holder.mContentView != null) {
            ((QBSkinView) holder.mContentView).setBackgroundNormalPressIds(0, 0, 0, itemBackgroundColor);
        }
    }

    @Override
    public void onLoadMore() {
        if (listMode && callback != null) {
            callback.onLoadMore();
        }
    }

    @Override
    public void startRefreshData() {
        if (!listMode && callback != null) {
            callback.onRefresh();
        }
    }
}
