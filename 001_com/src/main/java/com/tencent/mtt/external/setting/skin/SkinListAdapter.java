package com.tencent.mtt.external.setting.skin;

import android.view.ViewGroup;

import com.tencent.mtt.browser.db.pub.SkinDownloadRecord;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerData;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ItemViewHolder;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.RecyclerViewHost;

/**
 * The skin list's items: one SkinItemView per skin record.
 */
final class SkinListAdapter extends EditableRecyclerData {
    /** The list the items sit in; its mode 0 (not editing) lets items animate their marks. */
    final RecyclerViewHost mParentRecyclerView;
    private final SkinListView listView;

    SkinListAdapter(SkinListView listView, RecyclerViewHost host) {
        super(host);
        this.mParentRecyclerView = host;
        this.listView = listView;
    }

    void addSkin(SkinDownloadRecord record) {
        EditableRecyclerItem item = new EditableRecyclerItem();
        item.data = record;
        item.itemHeight = SkinLayoutSizes.itemTotalHeight;
        addData(item);
    }

    SkinDownloadRecord getSkin(int position) {
        EditableRecyclerItem item = getDataHolder(position);
        return item != null ? (SkinDownloadRecord) item.data : null;
    }

    @Override
    public ItemViewHolder onCreateContentView(ViewGroup parent, int viewType) {
        SkinItemView view = new SkinItemView(parent.getContext());
        view.skinListView = listView;
        ItemViewHolder holder = new ItemViewHolder();
        holder.mContentView = view;
        holder.setCanEnterEditmode(false);
        return holder;
    }

    @Override
    public void onBindContentView(ItemViewHolder holder, int position, int viewType) {
        SkinItemView view = (SkinItemView) holder.mContentView;
        view.setSkinInfo(getSkin(position));
        view.restoreDownloadState();
        view.refresh();
    }
}
