package com.tencent.mtt.external.circle.publisher.selectPublisher;

import android.view.ViewGroup;

import com.tencent.common.manifest.EventMessage;
import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.EventReceiver;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerData;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ItemViewHolder;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.RecyclerViewHost;

import java.util.List;

/**
 * The circle strip: one ScrollItem per circle.
 */
public class SelectPublisherAdapter extends EditableRecyclerData {
    public SelectPublisherAdapter(RecyclerViewHost host) {
        super(host);
    }

    public void setItems(List<CircleItemData> items) {
        clearData();
        for (CircleItemData item : items) {
            EditableRecyclerItem holder = new EditableRecyclerItem();
            holder.data = item;
            addData(holder);
        }
    }

    @Override
    public ItemViewHolder onCreateContentView(ViewGroup parent, int viewType) {
        ItemViewHolder holder = new ItemViewHolder();
        holder.mContentView = new ScrollItem(parent.getContext());
        holder.setCanEnterEditmode(false);
        return holder;
    }

    @Override
    public void onBindContentView(ItemViewHolder holder, int position, int viewType) {
        ((ScrollItem) holder.mContentView).bind((CircleItemData) getDataHolder(position).data);
    }

    /** Another tile was selected (its id in the event): the strip is redrawn. */
    @EventReceiver(createMethod = CreateMethod.NONE, eventName = "@circle_scrollitem_broadcast")
    public void handleOtherData(EventMessage event) {
        notifyDataSetChanged();
    }
}
