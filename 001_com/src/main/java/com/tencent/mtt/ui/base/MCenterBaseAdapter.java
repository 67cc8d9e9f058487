package com.tencent.mtt.ui.base;

import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerData;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ItemViewHolder;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.RecyclerViewHost;
import com.tencent.mtt.uifw2.base.ui.widget.QBSkinView;
import com.tencent.xiafan.R;

/**
 * The adapter of a message list page. In list mode (comments, likes) the list pages on at its end;
 * otherwise (a letter) older messages come with pull-to-refresh. Both go to the page callback.
 */
public abstract class MCenterBaseAdapter extends EditableRecyclerData {
    protected PageCallback callback;
    protected boolean listMode;
    private boolean itemBackground;

    public MCenterBaseAdapter(RecyclerViewHost host) {
        super(host);
    }

    public void setCallback(PageCallback callback) {
        this.callback = callback;
    }

    public void setListMode(boolean listMode) {
        this.listMode = listMode;
    }

    /**
     * When enabled, rows show a light tint while pressed. colorId (the page's accent, a text colour)
     * is not drawn under the rows' text: it would hide it.
     */
    public void setItemBackground(boolean enabled, int colorId) {
        itemBackground = enabled;
    }

    @Override
    public void onBindContentView(ItemViewHolder holder, int position, int viewType) {
        if (itemBackground && holder.mContentView != null) {
            ((QBSkinView) holder.mContentView).setBackgroundNormalPressIds(0, 0, 0, R.color.mcenter_item_pressed);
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
