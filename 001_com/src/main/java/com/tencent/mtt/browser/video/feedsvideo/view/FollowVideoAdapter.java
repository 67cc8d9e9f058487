/*
 * Feeds the follow tab's recycler list with auto-play turned on. Content type 0 binds a
 * ConcernVideosView to the whole data item. Type 1 fills a FeedsVideoPageItemView from the first
 * video in the item's GetConcernTabVideosItems. Pages are requested from FeedsConcernVideoLoader
 * with true when the list is empty or being refreshed, and false when more items are appended
 * after the footer appears or a retry is clicked. onCommand removes the item holding a given video
 * id and stops the current shared player.
 */
package com.tencent.mtt.browser.video.feedsvideo.view;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.browser.video.feedsvideo.MTT.AppFeedsRecommendedVideo;
import com.tencent.mtt.browser.video.feedsvideo.MTT.GetConcernTabVideosItems;
import com.tencent.mtt.browser.video.feedsvideo.autoplay.VideoAutoPlayAdapter;
import com.tencent.mtt.browser.video.feedsvideo.page.VideoPageParams;
import com.tencent.mtt.browser.video.facade.VideoInfo;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerData;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerView;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ItemViewHolder;

import java.util.ArrayList;

public class FollowVideoAdapter extends VideoAutoPlayAdapter implements OnStringListener {

    private boolean firstLoad = true;
    /**
     * Lets one footer appearance start a request and then closes the gate; until something sets it
     * true again, later footer appearances request nothing.
     */
    public boolean footerShown = true;
    private VideoPageParams feedbackHelper;
    private FeedsConcernVideoLoader loadingController;


    public static class FollowContentHolder extends ItemViewHolder {
        @Override
        public void inTraversals(int tag, int obj) {
            super.inTraversals(tag, obj);
            // Only for that specific traversal tag, and only when the holder shows a
            // FeedsVideoPageItemView, is the like state refreshed.
            if (tag == 81678469 && mContentView instanceof FeedsVideoPageItemView) {
                FeedsVideoPageItemView view = (FeedsVideoPageItemView) mContentView;
                view.updateLikeState();
            }
        }
    }

    public static class FollowDataHolder extends EditableRecyclerData.EditableRecyclerItem {
        boolean hasLoaded = false;
    }


    public FollowVideoAdapter(EditableRecyclerView rv, VideoPageParams feedbackHelper, FeedsConcernVideoLoader controller) {
        super(rv);
        autoPlayEnabled = true;
        this.feedbackHelper = feedbackHelper;
        loadingController = controller;
        this.setTag("follow_recomm");
    }

    @Override
    public void startRefreshData() {
        super.startRefreshData();
        // Refresh always requests from the start (true) and also pushes the user's tags.
        loadingController.requestConcernVideos(true);
        loadingController.pushUserTags();
    }

    @Override
    public ItemViewHolder onCreateContentView(ViewGroup parent, int contentType) {
        FollowContentHolder holder = new FollowContentHolder();
        // A content type other than 0 or 1 leaves mContentView null.
        switch (contentType) {
            case 0:
                holder.mContentView = new ConcernVideosView(parent.getContext(), feedbackHelper);
                break;
            case 1:
                holder.mContentView = new FeedsVideoPageItemView(feedbackHelper, feedbackHelper.host, 2);
                break;
        }

        return holder;
    }

    @Override
    public void onBindContentView(final ItemViewHolder holder,
                                  int position,
                                  int type) {


        super.onBindContentView(holder, position, type);
        EditableRecyclerData.EditableRecyclerItem dataHolder = getDataHolder(position);

        if (dataHolder != null) {

            // Every data item is assumed to be a FollowDataHolder; any other item type fails this
            // cast.
            final FollowDataHolder dh = (FollowDataHolder) dataHolder;

            if (holder.mContentView instanceof ConcernVideosView) {
                ConcernVideosView view = (ConcernVideosView) holder.mContentView;
                view.bindData(dh);
            } else if (holder.mContentView instanceof FeedsVideoPageItemView) {
                FeedsVideoPageItemView view = (FeedsVideoPageItemView) holder.mContentView;
                VideoInfo info = new VideoInfo();
                GetConcernTabVideosItems concernItems = (GetConcernTabVideosItems) dh.data;

                ArrayList<AppFeedsRecommendedVideo> videos = concernItems.videos;
                // When the item has no videos, the view still receives an empty VideoInfo.
                if (null != videos && videos.size() > 0) {
                    AppFeedsRecommendedVideo video = videos.get(0);
                    info.autoPlay = false;
                    info.reportData = video.reportInfo;
                    // video.video and its userInfo are dereferenced without checks and
                    // must be non-null.
                    info.webUrl = video.video.webUrl;
                    info.sourceName = video.video.source;
                    info.posterUrl = video.video.coverUrl;
                    info.videoUrl = video.video.videoUrl;
                    info.pageUrl = video.video.pageUrl;
                    info.playUrl = video.video.playUrl;
                    info.sourceIcon = video.video.sourceIcon;
                    info.durationText = ConcernVideosView.formatDuration(video.video.duration);
                    info.playCount = video.video.playCount;

                    info.title = video.video.title;
                    // The id is stored as a string, which is the same form onCommand compares
                    // against.
                    info.videoId = String.valueOf(video.video.videoId);
                    info.authorName = video.video.userName;
                    info.authorIcon = video.video.userInfo.iconUrl;

                    info.likeCount = video.video.likeCount;
                    info.commentCount = video.video.commentCount;
                    info.shareUrl = video.video.shareUrl;
                    info.authorId = video.video.userInfo.userId;
                    info.authorDesc = video.video.userInfo.desc;
                    info.authorType = video.video.userInfo.type;
                    // The author counts as followed only when followState equals 1 exactly.
                    info.authorFollowed = video.video.userInfo.followState == 1;
                    info.playCount = video.video.playCount;
                    info.extraInfo = video.video.extraInfo;
                    info.feedbackItems = video.feedbackItems;
                    info.commentItems = video.commentItems;
                    info.tags = video.video.tags;

                    info.category = video.video.category;
                }

                view.setVideoData(info);
            }
        }

    }


    @Override
    public void notifyLastFooterAppeared() {
        super.notifyLastFooterAppeared();
        // Loads only while the loading status is 1 and the footer gate is open; an empty list asks
        // for a fresh load, otherwise the next page is appended.
        if (mLoadingStatus == 1 && footerShown) {
            footerShown = false;
            if (getDataHolderList().size() == 0) {
                loadingController.requestConcernVideos(true);
            } else {
                loadingController.requestConcernVideos(false);
            }
        }
    }

    @Override
    public void onCommand(String vid) {
        // Scans every item, so the work grows with the number of list items times their videos.
        LogUtils.d("FollowAdapter", "onFeedBackSuccess|vid:" + vid);
        if (!TextUtils.isEmpty(vid)) {
            ArrayList<EditableRecyclerData.EditableRecyclerItem> items = getDataHolderList();
            if (null != items && !items.isEmpty()) {
                int count = items.size();
                int pos = -1;
                for (int i = 0; i < count; i++) {
                    EditableRecyclerData.EditableRecyclerItem item = items.get(i);
                    if (null != item && item.data instanceof GetConcernTabVideosItems) {
                        GetConcernTabVideosItems obj = (GetConcernTabVideosItems) item.data;
                        ArrayList<AppFeedsRecommendedVideo> videos = obj.videos;
                        if (null != videos && !videos.isEmpty()) {
                            for (AppFeedsRecommendedVideo video : videos) {
                                if (vid.equals(String.valueOf(video.video.videoId))) {
                                    pos = i;
                                    // This break leaves only the inner video loop; the scan goes
                                    // on, so pos ends at the last matching item, e.g. matches at 2
                                    // and 5 give 5.
                                    break;
                                }
                            }
                        }
                    }
                }
                if (pos != -1) {
                    // Exactly one item is removed, from both the data and the view.
                    removeData(pos, 1);
                    deleteItem(pos);
                    // The shared current player is stopped and reset whatever video it is playing,
                    // not only the removed one.
                    if (null != FeedsVideoContainer.currentPlayer) {
                        FeedsVideoContainer.currentPlayer.stopPlay();
                        FeedsVideoContainer.currentPlayer.resetPlayer();
                    }
                }
            }

        }
    }

    @Override
    protected void onClickRetry() {
        // The status is set to 1 before the request, matching the condition
        // notifyLastFooterAppeared checks.
        setLoadingStatus(1);
        if (getDataHolderList().size() == 0) {
            loadingController.requestConcernVideos(true);
        } else {
            loadingController.requestConcernVideos(false);
        }
        super.onClickRetry();
    }
}
