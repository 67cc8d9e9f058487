/*
 * Supplies the rows of the followed-user list. When the list footer comes into view it asks
 * FeedsVideoFollowManager for the user tags, turns the sorted tags into fixed-height rows drawn by
 * UserTagItemView, and opens a user's home page when a row is tapped. The loaded and loading flags
 * allow only one request in flight and stop further requests after a success. A failure clears
 * loading, so the next footer appearance or a retry can ask again.
 */
package com.tencent.mtt.browser.video.feedsvideo.usertag;

import MTT.UserTag;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.browser.video.feedsvideo.data.FeedsVideoFollowManager;
import com.tencent.mtt.browser.video.feedsvideo.userhome.VideoUserHomePage;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ItemViewHolder;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerData;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.RecyclerViewHost;

import java.util.ArrayList;
import java.util.Iterator;
import com.tencent.xiafan.R;

public class UserTagAdapter extends EditableRecyclerData implements IWUPRequestCallBack, FeedsVideoFollowManager.UserTagsCallback, EditableRecyclerData.RecyclerItemClickListener {

    UserTagWindow owner = null;
    /**
     * loaded becomes true only in onTagsLoaded. loading is true from the start of a request until
     * its success or error callback.
     */
    boolean loaded = false;
    private boolean loading = false;

    public UserTagAdapter(RecyclerViewHost recyclerViewHost, UserTagWindow owner) {
        super(recyclerViewHost);
        this.owner = owner;

        // The adapter handles clicks on its own rows.
        setQBItemClickListener(this);
    }

    @Override
    public ItemViewHolder onCreateContentView(ViewGroup parent, int position) {
        ItemViewHolder holder = new ItemViewHolder();
        holder.mContentView = new UserTagItemView(parent.getContext());
        return holder;
    }

    @Override
    public void onBindContentView(ItemViewHolder holder, int position, int index) {
        super.onBindContentView(holder, position, index);


        EditableRecyclerItem item = getDataHolder(position);


        if (item != null) {
            // Every item created in onTagsLoaded carries a UserTag as its payItem.
            UserTag tag = (UserTag)item.payItem;

            UserTagItemView itemView = (UserTagItemView) holder.mContentView;
            itemView.avatarView.setUrl(tag.iconUrl);
            itemView.nameView.setText(tag.name);

            // An empty or null description hides the line completely, so a reused row never keeps
            // showing a previous tag's text.
            if (TextUtils.isEmpty(tag.desc)) {
                itemView.descView.setVisibility(View.GONE);
            } else {
                itemView.descView.setVisibility(View.VISIBLE);
                itemView.descView.setText(tag.desc);
            }


        }
    }

    @Override
    public void onItemLongClick(View v, int position, ItemViewHolder holder) {

    }

    @Override
    public void onItemClick(View v, int position, ItemViewHolder holder) {
        EditableRecyclerItem item = getDataHolder(position);
        if (item != null) {
            UserTag userTag = (UserTag)item.payItem;
            // The home page is opened from a URI built from the tag's id, name and icon, with open
            // type 1 and animation.
            String uri = VideoUserHomePage.buildUserHomeUri(userTag.userId, userTag.name, userTag.iconUrl);
            WindowRequest request = new WindowRequest(uri);
            request.setOpenType(1).setAnimated(true).open();
        }
    }

    @Override
    public void onItemCheckChanged(View v, int position, boolean isChecked) {

    }

    @Override
    public boolean onItemTouch(View v, int position) {
        return false;
    }

    @Override
    protected void onClickRetry() {
        // After the base retry handling, a new footer notification starts another request, since
        // onError has already cleared loading.
        super.onClickRetry();
        notifyLastFooterAppeared();
    }

    @Override
    public void onWUPTaskSuccess(WUPRequestBase base, WUPResponseBase wupResponseBase) {

    }

    @Override
    public void onWUPTaskFail(WUPRequestBase base) {

    }

    @Override
    public void onTagsLoaded(ArrayList<UserTag> userTags) {
        // The argument is not used. Rows come from the manager's sorted list, and every tag gets
        // the same height from the userTagItemHeight dimension.
        ArrayList<UserTag> list = FeedsVideoFollowManager.getInstance().getSortedUserTags();
        ArrayList<EditableRecyclerItem> dataList = new ArrayList();
        Iterator<UserTag> it = list.iterator();
        while (it.hasNext()) {
            UserTag tag = it.next();
            EditableRecyclerItem holder = new EditableRecyclerItem();
            holder.payItem = tag;
            holder.itemHeight = ResourceUtils.getDimensionPixelOffset(R.dimen.userTagItemHeight);
            dataList.add(holder);
        }

        appendData(dataList);
        notifyDataSetChanged();

        // Setting loaded here sends every later footer appearance down the status 6 path instead
        // of requesting again.
        setLoadingStatus(2);
        loading = false;
        loaded = true;
    }

    @Override
    public void onError(int i, String s) {
        loading = false;
        // Clearing loading before setting status 4 lets the next footer appearance or retry send a
        // fresh request.
        setLoadingStatus(4);
    }

    @Override
    public void notifyLastFooterAppeared() {
        // There are three cases. With nothing loaded and no request running, it sets status 1 and
        // starts a request with this adapter as the callback. With a request already running, it
        // does nothing more. After a success, it only sets status 6.
        super.notifyLastFooterAppeared();
        if (!loaded && !loading) {
            loading = true;
            setLoadingStatus(1);

            FeedsVideoFollowManager.getInstance().requestUserTags(this);
        } else if (loaded) {
            setLoadingStatus(6);
        }

    }


}
