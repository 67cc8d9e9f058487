/*
 * Shows a card with an author bar above up to three video tiles, filled from a concern-tab result.
 * The constructor builds the header and three fixed tile slots, which are kept in parallel lists
 * indexed by slot. It also registers the view with the follow manager singleton. bindData then
 * fills slots from the data's video list, hides unused ones and wires each tile to open a comment
 * page. Header taps, follow-button taps and tag-change notifications all act on the first video's
 * circle and read the videoItems field, so bindData must run before any of them.
 */
package com.tencent.mtt.browser.video.feedsvideo.view;

import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerData;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;


import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.ui.image.AsyncImageView;
import com.tencent.mtt.browser.video.facade.VideoInfo;
import com.tencent.mtt.browser.video.feedsvideo.MTT.AppFeedsRecommendedVideo;
import com.tencent.mtt.browser.video.feedsvideo.MTT.AppRecommendedVideo;
import com.tencent.mtt.browser.video.feedsvideo.MTT.AppRecommendedVideoCircleInfo;
import com.tencent.mtt.browser.video.feedsvideo.MTT.GetConcernTabVideosItems;
import com.tencent.mtt.browser.video.feedsvideo.userhome.VideoUserHomePage;
import com.tencent.mtt.browser.video.feedsvideo.data.FeedsVideoFollowManager;
import com.tencent.mtt.browser.video.feedsvideo.data.FollowInfo;
import com.tencent.mtt.browser.video.feedsvideo.page.VideoPageParams;
import com.tencent.mtt.browser.window.UrlParams;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ScrollNotifyFrameLayout;

import java.util.ArrayList;
import com.tencent.xiafan.R;

public class ConcernVideosView extends QBLinearLayout implements FeedsVideoFollowManager.TagChangeListener
{


    private VideoPageParams presenter;
    FeedsVideoAuthorBar headerView;
    ScrollNotifyFrameLayout itemsContainer;
    /**
     * Parallel per-slot lists: index i in each list refers to the same tile, because the
     * constructor loop adds to all of them in slot order.
     */
    ArrayList<QBLinearLayout> itemLayouts = new ArrayList<QBLinearLayout>();
    ArrayList<AsyncImageView> thumbnails = new ArrayList<AsyncImageView>();
    ArrayList<QBTextView> durationViews = new ArrayList<QBTextView>();
    ArrayList<QBTextView> titleViews = new ArrayList<QBTextView>();
    /**
     * Holds the last data passed to bindData and stays null until then. Every click handler and
     * onTagChanged read it.
     */
    GetConcernTabVideosItems videoItems;


    public ConcernVideosView(Context context,VideoPageParams presenter) {
        super(context);
        setBackgroundColor(Color.WHITE);
        setOrientation(LinearLayout.VERTICAL);
        FeedsVideoFollowManager.getInstance().addTagChangeListener(this);
        this.presenter = presenter;

        headerView = new FeedsVideoAuthorBar(context,true);
        headerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the home page of the first video's circle. The tap does nothing when the
                // list is null or empty, or when the circle id is empty.
                ArrayList<AppFeedsRecommendedVideo> videos = videoItems.videos;
                if (videos != null && videos.size()>0) {


                    AppRecommendedVideo video = videos.get(0).video;
                    AppRecommendedVideoCircleInfo info = video.circleInfo;
                    String id = info.circleId;
                    if (!TextUtils.isEmpty(id)) {
                        new UrlParams(VideoUserHomePage.buildUserHomeUri(id, video.authorId, info.circleName))
                                .setAnimated(true)
                                .setWindowType(1)
                                .open();
                    }
                }
            }
        });
        addView(headerView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ResourceUtils.getDimension(R.dimen.authorBarHeight)));
        // Toggles the follow state of the first video's circle and updates the follower count on success
        headerView.followButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loading state is set before the list check and is cleared in each success
                // and error callback below.
                headerView.followButton.setLoading(true);
                ArrayList<AppFeedsRecommendedVideo> videos = videoItems.videos;
                if (videos != null && videos.size()>0) {


                    final AppRecommendedVideo video = videos.get(0).video;
                    final AppRecommendedVideoCircleInfo info = video.circleInfo;
                    // The manager's current state, not the button's look, decides whether this tap
                    // unfollows or follows.
                    if (FeedsVideoFollowManager.getInstance().isFollowing(info.circleId)) {
                        FeedsVideoFollowManager.getInstance().unfollowUser(info.circleId, new FeedsVideoFollowManager.FollowCallback() {
                            @Override
                            public void onFollowResult(FollowInfo result) {
                                headerView.followButton.setLoading(false);
                                // The count is changed locally on the circle info held in the
                                // bound data rather than fetched again, so the change lives in
                                // that data object.
                                info.memberCount--;
                                headerView.descView.setText(info.memberCount + "关注");
                                headerView.setFollowed(false);
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                headerView.followButton.setLoading(false);
                                // On failure the button goes back to the followed state it had
                                // before the tap.
                                headerView.setFollowed(true);

                            }
                        });
                    } else {
                        // Following goes through followUserAfterLogin, which also takes the circle
                        // name and the author id, unlike the unfollow call.
                        FeedsVideoFollowManager.getInstance().followUserAfterLogin(info.circleId, info.circleName, video.authorId,
                                new FeedsVideoFollowManager.FollowCallback() {
                                    @Override
                                    public void onFollowResult(FollowInfo result) {
                                        headerView.followButton.setLoading(false);
                                        info.memberCount++;
                                        headerView.descView.setText(info.memberCount + "关注");
                                        headerView.setFollowed(true);
                                    }

                                    @Override
                                    public void onError(int errorCode, String errorMsg) {
                                        headerView.followButton.setLoading(false);
                                        // On failure the button goes back to the unfollowed state
                                        // it had before the tap.
                                        headerView.setFollowed(false);
                                    }
                                });
                    }
                }

            }
        });
        itemsContainer = new ScrollNotifyFrameLayout(context);
        itemsContainer.setScrollStyle((byte)0);
        addView(itemsContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Three slots are built once and reused on every bind, so bindData can show at most three
        // videos.
        for (int i=0;i<3;i++) {
            QBLinearLayout itemLayout = new QBLinearLayout(context);
            itemLayout.setOrientation(QBLinearLayout.VERTICAL);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ResourceUtils.getDimension(R.dimen.concernItemWidth), LayoutParams.WRAP_CONTENT);
            // Slot 0 gets the edge margin on its left and slot 2 on its right. Slots 0 and 1 get
            // itemSpacing on their right, so the i<2 check never overwrites slot 2's edge margin.
            if (i==0) {
                params.leftMargin = ResourceUtils.getDimension(R.dimen.edgeMargin);
            }
            if (i==2) {
                params.rightMargin = ResourceUtils.getDimension(R.dimen.edgeMargin);
            }
            if (i<2) {
                params.rightMargin = ResourceUtils.getDimension(R.dimen.itemSpacing);
            }
            itemsContainer.addView(itemLayout, params);
            itemLayouts.add(itemLayout);

            QBFrameLayout thumbnailLayout = new QBFrameLayout(context);
            itemLayout.addView(thumbnailLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ResourceUtils.getDimension(R.dimen.thumbnailHeight)));
            // The thumbnail is added before the duration label, so the label is drawn above it in
            // the frame.
            AsyncImageView thumbnail = new AsyncImageView(context);
            thumbnailLayout.addView(thumbnail, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            thumbnails.add(thumbnail);

            QBTextView durationView = new QBTextView(context);
            durationView.setGravity(Gravity.CENTER);
            // ARGB 0x80000000 is black at about half opacity, placed over the thumbnail's
            // bottom-right corner.
            durationView.setBackgroundColor(0x80000000);
            FrameLayout.LayoutParams durationParams = new FrameLayout.LayoutParams(ResourceUtils.getDimension(R.dimen.durationLabelWidth), ResourceUtils.getDimension(R.dimen.durationLabelHeight));
            durationParams.gravity = Gravity.BOTTOM|Gravity.RIGHT;
            thumbnailLayout.addView(durationView, durationParams);
            durationViews.add(durationView);


            QBTextView titleView = new QBTextView(context);
            titleView.setMaxLines(2);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setTextSize(ResourceUtils.getDimension(R.dimen.titleTextSize));
            titleView.setTextColor(Color.BLACK);
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ResourceUtils.getDimension(R.dimen.titleHeight));
            titleParams.topMargin = ResourceUtils.getDimension(R.dimen.titleTopMargin);
            itemLayout.addView(titleView, titleParams);
            titleViews.add(titleView);
        }

    }

    public void bindData(EditableRecyclerData.EditableRecyclerItem videoDataResult) {
        // The cast assumes the item's data is a GetConcernTabVideosItems; any other type throws
        // ClassCastException. The reference is kept for the click and tag handlers.
        videoItems = (GetConcernTabVideosItems) videoDataResult.data;
        final ArrayList<AppFeedsRecommendedVideo> videos = videoItems.videos;
        // With a null or empty list nothing changes, so the view keeps whatever the previous bind
        // showed.
        if (videos != null && videos.size() > 0) {
            // Example: five videos fill slots 0 to 2. Two videos fill slots 0 and 1, and the loop
            // after this one hides slot 2.
            int minSize = Math.min(3, videos.size());
            for (int i = 0; i < minSize; i++) {
                // Visibility is set again because an earlier bind with fewer videos may have
                // hidden this slot.
                itemLayouts.get(i).setVisibility(VISIBLE);
                AppFeedsRecommendedVideo item = videos.get(i);
                final AppRecommendedVideo video = item.video;
                final AppRecommendedVideoCircleInfo info = video.circleInfo;

                // The header is rewritten on every pass, so the values left are those of the last
                // filled slot.
                headerView.avatarView.setUrl(info.circleIcon);
                headerView.nameView.setText(video.authorId);
                headerView.descView.setText(info.memberCount + "关注");
                headerView.setFollowed(FeedsVideoFollowManager.getInstance().isFollowing(info.circleId));

                final AsyncImageView thumbnail = thumbnails.get(i);
                thumbnail.setUrl(video.coverUrl);
                QBTextView durationView = durationViews.get(i);
                // The label comes from the video's definition field through formatDuration; for
                // example, 125 gives 02:05.
                durationView.setText(formatDuration(video.definition));
                QBTextView titleView = titleViews.get(i);
                titleView.setText(video.title);

                // A new object is built per slot and captured by that slot's click listener. In
                // the shown code that listener reads only its videoId.
                final VideoInfo videoInfo = new VideoInfo();
                videoInfo.autoPlay = false;
                videoInfo.feedsId = item.videoId;
                videoInfo.jumpUrl = video.jumpUrl;
                videoInfo.cdnUrl = video.cdnInfo.url;
                videoInfo.videoUrl = video.videoUrl;
                videoInfo.videoType = video.videoType;
                videoInfo.author = video.author;
                videoInfo.coverUrl = video.coverUrl;
                videoInfo.cdnBackupUrl = video.cdnInfo.backupUrl;
                videoInfo.durationText = formatDuration(video.definition);
                videoInfo.channelId = video.channelId;
                videoInfo.title = video.title;
                // Concatenating with an empty string turns the id into its decimal text.
                videoInfo.videoId = video.videoId + "";
                videoInfo.circleName = video.circleInfo.circleName;
                videoInfo.circleUrl = video.circleInfo.circleUrl;
                videoInfo.authorId = video.authorId;
                videoInfo.shareCount = video.shareCount;
                videoInfo.publishTime = video.publishTime;
                videoInfo.circleId = video.circleInfo.circleId;
                videoInfo.circleIcon = video.circleInfo.circleIcon;
                videoInfo.circleType = video.circleInfo.circleType;
                videoInfo.memberCount = video.circleInfo.memberCount;
                videoInfo.channelId = video.channelId;
                videoInfo.sessionId = video.sessionId;
                videoInfo.feedsReportInfo = item.reportInfo;
                videoInfo.extInfo = item.extInfo;
                videoInfo.reportInfo = video.reportInfo;

                // A new listener replaces the one from any earlier bind, so the tile opens the
                // video bound last.
                itemLayouts.get(i).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The comment page URL carries this slot's video id and a fixed
                        // recommFst=true flag.
                        String url  = "xf://xiafancomment?vid=" + videoInfo.videoId + "&recommFst=true";
                        new UrlParams(url)
                                .setWindowType(1)
                                .setSource((byte)0)
                                .setAnimated(true)
                                .open();

                    }
                });

            }
            // Hides the slots left without a video, from minSize up to the third slot.
            for (int j = minSize; j < 3; j++) {
                itemLayouts.get(j).setVisibility(GONE);
            }
            // The scroll position returns to the start, so a rebound view does not keep the
            // previous scroll offset.
            itemsContainer.scrollToPosition(0);
        }
    }

    // Formats a duration in seconds as mm:ss
    public static String formatDuration(long duration) {
        String timeStr = "";
        // Seconds are the remainder mod 60 and minutes the whole quotient, with no hour part.
        // Math.round leaves the integral remainder unchanged. Example: 3725 gives minute 62 and
        // second 5, so the result is 62:05.
        long second = Math.round(duration%60);
        long minute = duration/60;

        // Each part gets a leading zero when below 10. Minutes of 100 or more print with more
        // digits.
        if (minute < 10) {
            timeStr += "" + "0";
        }
        timeStr += minute +":";
        if (second < 10) {
            timeStr += "0";
        }
        timeStr += second+"";
        return timeStr;
    }

    @Override
    public void onTagChanged(String tag) {
        // The tag argument is not read. The follow state is queried again from the manager for the
        // first video's circle, the same circle the follow button acts on.
        final ArrayList<AppFeedsRecommendedVideo> videos = videoItems.videos;
        if (videos != null && videos.size() > 0) {
            AppFeedsRecommendedVideo item = videos.get(0);
            final AppRecommendedVideo video = item.video;
            final AppRecommendedVideoCircleInfo info = video.circleInfo;
            headerView.setFollowed(FeedsVideoFollowManager.getInstance().isFollowing(info.circleId));
        }
    }
}
