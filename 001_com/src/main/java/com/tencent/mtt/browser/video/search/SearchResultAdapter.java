/*
 * Feeds search results to an editable recycler list: each row is a SearchItemView filled from a
 * MyCenterVideoItem payload, and a tap opens that video's comment page in a new window. The
 * adapter registers itself as its own item click listener, so clicks arrive in the callbacks
 * below. Edit-mode clicks, check changes and long presses do nothing.
 */
package com.tencent.mtt.browser.video.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.browser.video.mycenter.videolist.MyCenterVideoItem;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerData;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ItemViewHolder;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.RecyclerViewHost;

public class SearchResultAdapter extends EditableRecyclerData implements EditableRecyclerData.RecyclerItemClickListener {

    public SearchResultAdapter(RecyclerViewHost host) {
        super(host);
        setQBItemClickListener(this);
    }

    @Override
    public ItemViewHolder onCreateContentView(ViewGroup parent, int viewType) {
        // Every view type gets the same card view.
        Context context = parent.getContext();
        ItemViewHolder h = new ItemViewHolder();
        h.mContentView = new SearchItemView(context);
        return h;
    }

    @Override
    public void onBindContentView(ItemViewHolder holder, int position, int itemType) {
        EditableRecyclerItem dataHolder = getDataHolder(position);
        if (null == dataHolder) {
            return;
        }
        // Payloads are expected to be MyCenterVideoItem here. publishTime is shown in the card's
        // duration slot.
        MyCenterVideoItem videoItem = (MyCenterVideoItem) dataHolder.payItem;
        SearchItemView videoCard = (SearchItemView) holder.mContentView;
        videoCard.coverImage.setUrl(videoItem.coverUrl);
        videoCard.titleView.setText(videoItem.title);
        videoCard.authorView.setText(videoItem.channel);
        videoCard.durationView.setText(videoItem.publishTime);
    }


    @Override
    public void onItemClickInEditMode(View v, int pos, ItemViewHolder h) {

    }

    @Override
    public void onItemClick(View v, int pos, ItemViewHolder h) {
        EditableRecyclerItem dataHolder = getDataHolder(pos);
        // Missing holders, other payload types and empty ids are ignored.
        if (dataHolder == null || !(dataHolder.payItem instanceof MyCenterVideoItem)) {
            return;
        }
        MyCenterVideoItem videoItem = (MyCenterVideoItem) dataHolder.payItem;
        String vid = videoItem.vid;
        if (TextUtils.isEmpty(vid)) {
            return;
        }
        // Builds the comment page address from the video id and opens it in a new window.
        new WindowRequest("xf://xiafancomment?vid=" + vid).setOpenType(1).setSource((byte) 0).setNewWindow(true).open();
    }

    @Override
    public void onItemCheckChanged(View v, int pos, boolean isMove) {

    }

    @Override
    public boolean onItemLongClick(View v, int pos) {
        // Returning false leaves the long press unconsumed.
        return false;
    }

}
