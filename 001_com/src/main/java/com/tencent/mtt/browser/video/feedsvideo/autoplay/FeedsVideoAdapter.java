/*
 * Fills the auto-play video list from the tab content's presenter and asks it for more. A refresh
 * or the last footer coming into view calls the data source. The answer comes back through
 * loadList, which builds one list item per video, records its author in userTags and clears the
 * loading flag. That flag stops load-more and retry from starting while a request is pending. The
 * adapter registers with the account service on creation, so release must be called to unregister
 * it; after a login it asks the follow manager to check the collected authors.
 */
package com.tencent.mtt.browser.video.feedsvideo.autoplay;

import MTT.UserTag;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.tencent.common.http.QueenConfig;
import com.tencent.common.imagecache.ImageCacheManager;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.account.facade.AccountUIListener;
import com.tencent.mtt.base.account.facade.IAccountService;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.browser.video.feedsvideo.MTT.AppFeedsRecommendedVideo;
import com.tencent.mtt.browser.video.feedsvideo.data.CircleLoginManager;
import com.tencent.mtt.browser.video.feedsvideo.data.FeedsVideoDataHelper;
import com.tencent.mtt.browser.video.feedsvideo.data.FeedsVideoFollowManager;
import com.tencent.mtt.browser.video.feedsvideo.h5player.FeedsVideoHolder;
import com.tencent.mtt.browser.video.feedsvideo.page.VideoPageParams;
import com.tencent.mtt.browser.video.feedsvideo.view.FeedsVideoContainer;
import com.tencent.mtt.browser.video.feedsvideo.view.FeedsVideoItemHeight;
import com.tencent.mtt.browser.video.feedsvideo.view.FeedsVideoPageItemView;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerData;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ItemViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import com.tencent.xiafan.R;


public class FeedsVideoAdapter extends VideoAutoPlayAdapter implements AccountUIListener {

    boolean loading = false;
    FeedsVideoTabContent presenter = null;
    FeedsVideoHolder reporter = null;
    /**
     * One tag per video added, cleared together with the items on a non-append load; used only as
     * a whole for the follow check after login.
     */
    ArrayList<UserTag> userTags = new ArrayList<UserTag>();
    /**
     * Set once any non-null batch arrives and never cleared here; decides whether a retry loads
     * more or refreshes.
     */
    boolean hasData = false;
    private FeedsDataSource dataSource;
    private VideoPageParams config;
    private FeedsVideoDataHelper dataStore;

    public FeedsVideoAdapter(FeedsVideoTabContent presenter) {
        super(presenter.listView);
        this.presenter = presenter;
        reporter = new FeedsVideoHolder();
        dataSource = presenter.getPresenter();
        config = presenter.getHostPage();
        dataStore = presenter.getDataSource();
        // Gives the data helper the current profile before any item view is created.
        dataStore.updateAppProfile(presenter.getCurrentProfile());
        QBContext.getInstance().getService(IAccountService.class).addUIListener(this);
    }

    @Override
    public ItemViewHolder onCreateContentView(ViewGroup parent,
                                              int contentViewType) {
        ItemViewHolder holder = new ItemViewHolder();

        // Every row uses the same item view; the profile is set when the view is created, not at
        // bind.
        final FeedsVideoPageItemView itemView = new FeedsVideoPageItemView(config, config.host, 0);

        itemView.setProfile(presenter.getCurrentProfile());

        holder.mContentView = itemView;
        return holder;
    }

    @Override
    public void onBindContentView(ItemViewHolder holder, final int index, int contentViewType) {
        LogUtils.d("H5FeedsVideoAdapter", "onBindContentView|position:" + index);
        super.onBindContentView(holder, index, contentViewType);
        EditableRecyclerData.EditableRecyclerItem item = getDataHolder(index);
        FeedsVideoPageItemView itemView = (FeedsVideoPageItemView) holder.mContentView;
        // These flags are applied again on every bind because recycled views may come from another
        // position.
        itemView.setWindowActive(true);
        itemView.setAdMode(true);
        itemView.setHolder(reporter);
        itemView.setPlayerEnabled(QueenConfig.isQueenEnable());
        // A null holder leaves the view showing its previous data.
        if (item != null) {
            itemView.setPosition(index);
            itemView.setItemData((FeedsVideoItemHeight) item.itemData);
        }
        // Prefetch the cover of the next item
        if (index + 1 < getDataHolderList().size()) {
            FeedsVideoItemHeight item2 = (FeedsVideoItemHeight) getDataHolder(index + 1).itemData;
            ImageCacheManager.getInstance().prefetchPicture(item2.video.video.coverUrl, null);
        }
    }

    /** The name of the circle this list shows; the adapter's tag unless a page knows better. */
    public String getProfileName() {
        return getTag();
    }

    @Override
    public void release() {
        super.release();
        QBContext.getInstance().getService(IAccountService.class).removeUIListener(this);
    }

    @Override
    public void startRefreshData() {
        super.startRefreshData();
        // Sets loading without checking it, so a refresh always goes out even while a load-more is
        // pending.
        loading = true;
        dataSource.refresh();
    }

    @Override
    public void notifyLastFooterAppeared() {
        LogUtils.d("H5FeedsVideoAdapter", "-----===notifyLastFooterAppeared===-----");
        super.notifyLastFooterAppeared();
        // Ignored while a request is pending; the flag is cleared only in loadList.
        if (!loading) {
            LogUtils.d("H5FeedsVideoAdapter", "-----===requestMoreVideoTagRecommender===-----");
            loading = true;
            setLoadingStatus(1);
            dataSource.loadMore();
        }
    }

    public void loadList(ArrayList<AppFeedsRecommendedVideo> data, boolean append, FeedsVideoTabContent presenter) {
        // Every answer, null or not, allows new requests again.
        loading = false;
        if (data == null) {
            // A null list is the error path: status 4 on the footer. On a refresh (append false),
            // pull-to-refresh is also re-enabled, tinted grey and completed with code 3.
            setLoadingStatus(4);
            if (!append) {
                if (!mParentRecyclerView.mEnableRefresh) {
                    mParentRecyclerView.setRefreshEnabled(true);
                }
                mParentRecyclerView.setCustomRefreshColor(0xff7d7d7d,
                        ResourceUtils.getColor(R.color.pagerBackground),
                        0xffffff);
                mParentRecyclerView.compeleteRefresh(3);
            }

            // The error view appears only when nothing was loaded before; earlier items stay on
            // screen.
            if (getDataHolderList() == null || getDataHolderList().isEmpty()) {
                presenter.showErrorView();
            }

        } else {
            hasData = true;
            // A refresh replaces everything, so items and userTags are both cleared to keep them
            // matching.
            if (!append) {
                clearData();
                userTags.clear();
            }
            LogUtils.d("H5FeedsVideoAdapter", "-----===updateData===-----");
            ArrayList<EditableRecyclerData.EditableRecyclerItem> dataList = new ArrayList<EditableRecyclerData.EditableRecyclerItem>();
            // Login state is read once for the whole batch and passed to each createHolder.
            boolean isLogin = CircleLoginManager.getInstance().isLoggedIn();
            // A non-null but empty list still sets hasData and completes the refresh with no new
            // items.
            for (AppFeedsRecommendedVideo feed : data) {
                LogUtils.d("H5FeedsVideoAdapter", "mFeedback : " + feed.extInfo.size());
                LogUtils.d("H5FeedsVideoAdapter", "mInform : " + feed.reportInfo.size());
                LogUtils.d("H5FeedsVideoAdapter", "title : " + feed.video.title);
                dataList.add(createHolder(isLogin, feed));
                UserTag tag = new UserTag();
                tag.userId = feed.video.userInfo.userId;
                tag.iconUrl = feed.video.userInfo.iconUrl;
                tag.tagId = feed.video.userInfo.userId;
                tag.userName = feed.video.userName;
                userTags.add(tag);
            }
            appendData(dataList);
            if (!mParentRecyclerView.mEnableRefresh) {
                mParentRecyclerView.setRefreshEnabled(true);
            }
            mParentRecyclerView.setCustomRefreshColor(ResourceUtils.getColor(R.color.refreshTint),
                    ResourceUtils.getColor(R.color.pagerBackground),
                    0xffffff);
            // Success completes the refresh with code 2 and the normal tint, then redraws the
            // whole list.
            mParentRecyclerView.compeleteRefresh(2);

            notifyDataSetChanged();

        }
    }

    /**
     * Builds the row model for one video and returns it wrapped with its precomputed height.
     */
    private EditableRecyclerData.EditableRecyclerItem createHolder(boolean isLogin, AppFeedsRecommendedVideo feed) {

        FeedsVideoItemHeight item = new FeedsVideoItemHeight(config.host, feed, config.context, false);


        // Keep the local follow state of the author in sync for the logged-in account
        if (isLogin) {
            // Follow state 1 records the author as followed for the current account's id, 0
            // removes that record, and any other value leaves it as it is.
            if (feed.video.userInfo.followState == 1) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("user_icon", feed.video.userInfo.iconUrl);
                map.put("user_name", feed.video.userName);
                FeedsVideoFollowManager.getInstance().addUserTag(
                        CircleLoginManager.getInstance().getCurrentAccount().getQQorWxId(),
                        feed.video.userInfo.userId, map, true);
            } else if (feed.video.userInfo.followState == 0) {
                FeedsVideoFollowManager.getInstance().removeUserTag(
                        CircleLoginManager.getInstance().getCurrentAccount().getQQorWxId(),
                        feed.video.userInfo.userId);
            }
        }
        // The height must be computed before it is copied into the holder below.
        item.computeItemHeight();
        EditableRecyclerData.EditableRecyclerItem data = new EditableRecyclerData.EditableRecyclerItem();
        data.itemData = item;
        data.itemHeight = item.itemHeight;
        return data;

    }

    @Override
    public void onCommand(String id) {
        LogUtils.d("H5FeedsVideoAdapter", "onFeedBackSuccess|vid:" + id);
        if (!TextUtils.isEmpty(id)) {
            ArrayList<EditableRecyclerData.EditableRecyclerItem> list = getDataHolderList();
            if (list == null || list.isEmpty()) {
                return;
            }

            int position = -1;
            EditableRecyclerData.EditableRecyclerItem editableRecyclerItem;

            // Linear search comparing the id with each video's id as a string; only the first
            // match is removed, e.g. id "42" matches videoId 42.
            for (int i = 0, size = list.size(); i < size; i++) {
                editableRecyclerItem = list.get(i);
                if (editableRecyclerItem != null && editableRecyclerItem.itemData instanceof FeedsVideoItemHeight) {
                    if (id.equals(String.valueOf(((FeedsVideoItemHeight) editableRecyclerItem.itemData).video.video.videoId))) {
                        position = i;
                        break;
                    }
                }
            }

            if (position != -1) {
                removeData(position, 1);
                deleteItem(position);
                // Stops and destroys whichever player is current, which need not be the removed
                // item's.
                if(FeedsVideoContainer.currentPlayer != null) {
                    FeedsVideoContainer.currentPlayer.stop();
                    FeedsVideoContainer.currentPlayer.destroy();
                }
            }
        }
    }

    @Override
    public void onLoginSuccess() {
           // Runs only when still logged in and some authors were loaded; the follow manager
           // checks them all at once.
           if (CircleLoginManager.getInstance().isLoggedIn() && !userTags.isEmpty()) {
                 FeedsVideoFollowManager.getInstance().requestCheckUserTags(userTags);
           }
    }

    /**
     * A failed login leaves the list and the tags as they are.
     */
    @Override
    public void onLoginFailed(int i, String s) {

    }

    @Override
    protected void onClickRetry() {
        if (!loading) {
            LogUtils.d("H5FeedsVideoAdapter", "-----===onClickRetry===-----");
            loading = true;
            setLoadingStatus(1);
            // With items already shown a retry continues paging; otherwise it starts over.
            if (hasData) {
                dataSource.loadMore();
            } else {
                dataSource.refresh();
            }
        }
    }

    /**
     * Adds one video at the given position and notifies just that row; its tag goes to the end of
     * userTags, so tag order need not match item order.
     */
    public void insertVideo(AppFeedsRecommendedVideo data, int position) {
        boolean isLogin = CircleLoginManager.getInstance().isLoggedIn();
        UserTag tag = new UserTag();
        tag.userId = data.video.userInfo.userId;
        tag.iconUrl = data.video.userInfo.iconUrl;
        tag.tagId = data.video.userInfo.userId;
        tag.userName = data.video.userName;
        userTags.add(tag);
        insertData(createHolder(isLogin, data), position);
        notifyItemInserted(position);
    }
}
