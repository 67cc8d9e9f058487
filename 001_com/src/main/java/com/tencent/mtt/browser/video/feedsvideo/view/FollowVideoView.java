/*
 * Shows the followed-videos tab: a top bar of followed tag avatars with an "all" button, a video
 * list below it, and a bottom tip bar that offers a refresh. The view drives
 * FeedsConcernVideoLoader, which calls back with refresh, load-more and tag results. Each result
 * is posted to the main-thread executor before it touches views, and applyVideoPage turns a
 * response into adapter rows. Tag changes from FeedsVideoFollowManager and user switches from the
 * account service rebuild the tag bar, the tip or the whole view. Page lifecycle calls pair
 * adapter activation with a duration report, which waits until the first response supplies report
 * parameters.
 */
package com.tencent.mtt.browser.video.feedsvideo.view;

import MTT.UserTag;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.wup.extension.WUPStatClient;
import com.tencent.mtt.base.account.facade.IAccountService;
import com.tencent.mtt.base.account.facade.UserSwitchListener;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.browser.video.feedsvideo.MTT.AppFeedsRecommendedVideo;
import com.tencent.mtt.browser.video.feedsvideo.MTT.GetConcernTabVideosItems;
import com.tencent.mtt.browser.video.feedsvideo.MTT.GetConcernTabVideosRsp;
import com.tencent.mtt.browser.video.feedsvideo.data.FeedsVideoFollowManager;
import com.tencent.mtt.browser.video.feedsvideo.data.VideoPraiseManager;
import com.tencent.mtt.browser.video.feedsvideo.FeedsVideoReporter;
import com.tencent.mtt.browser.video.feedsvideo.page.FeedsItemView;
import com.tencent.mtt.browser.video.feedsvideo.page.VideoPageParams;
import com.tencent.mtt.browser.video.feedsvideo.userhome.VideoUserHomePage;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerView;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerData;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ScrollNotifyFrameLayout;

import java.util.ArrayList;
import java.util.Map;
import com.tencent.xiafan.R;

/**
 * 关注视频tab主界面
 */

public class FollowVideoView extends QBRelativeLayout implements UserSwitchListener, FeedsItemView, FeedsVideoFollowManager.TagChangeListener, FeedsConcernVideoLoader.Callback2 {

    private EditableRecyclerView listView;
    private QBLinearLayout tagLayout;
    private ScrollNotifyFrameLayout tagContainer;
    private QBTextView allTagButton;
    private FollowVideoAdapter adapter;
    private QBFrameLayout tipLayout;
    private QBTextView tipText;
    private QBTextView goButton;
    /**
     * Fixed view id given to the tag bar, so the list's RelativeLayout.BELOW rule can place the
     * list under it.
     */
    private int tagLayoutId = 1001;
    /**
     * Public flag read by onShow: true until the first show has created the list and requested
     * tags, false afterwards.
     */
    public boolean firstShow = true;
    /**
     * Loader that fetches videos and tags; the constructor makes this view its callback, and the
     * adapter and the tip button also call it.
     */
    private FeedsConcernVideoLoader presenter = new FeedsConcernVideoLoader();
    /**
     * Set by applyVideoPage from the item types of the latest response; updateFollowTip shows the
     * tip only while it is true.
     */
    private boolean hasConcern = false;
    /**
     * Report info from the latest response; while it is null, startRecord cannot begin a duration
     * and defers through pendingStart.
     */
    private Map<String, String> reportParams = null;
    private VideoPageParams pageContext;

    /**
     * Registers for user switches with the account service and for tag changes with the follow
     * manager, then makes this view the loader's callback; onRelease removes only the user-switch
     * listener.
     */
    public FollowVideoView(VideoPageParams pageParams) {
        super(pageParams.context);
        setBackgroundColor(0xFFF2F5FA);
        QBContext.getInstance().getService(IAccountService.class).addUserSwitchListener(this);
        FeedsVideoFollowManager.getInstance().addTagChangeListener(this);
        pageContext = pageParams;
        presenter.setCallback(this);
    }

    /**
     * 获取关注视频刷新成功回调
     */
    @Override
    public void onRefreshSucceeded(final GetConcernTabVideosRsp rsp) {
        // A null response is ignored, so the list and its refresh state stay as they were.
        if (rsp != null) {
            // The body is posted to the main-thread executor because it builds and changes views.
            BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
                @Override
                public void run() {
                    // false replaces the current rows with the response instead of appending to
                    // them.
                    applyVideoPage(rsp, false);
                    if (adapter != null)
                        adapter.footerShown = true;
                }
            });
        }
    }

    /**
     * 刷新关注视频失败
     */
    @Override
    public void onRefreshFailed() {
        BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
            @Override
            public void run() {
                // Status 4 is the same one applyVideoPage sets for a nonzero retCode other than
                // -2000.
                adapter.setLoadingStatus(4);
                // A failed refresh ends with a grey tip colour, while a successful one in
                // applyVideoPage uses the success colour resource.
                listView.setCustomRefreshColor(0xFF7D7D7D, ResourceUtils.getColor(R.color.refreshTipBackground), 0xFFFFFF);
                listView.finishRefreshing(3);
                if (adapter != null)
                    adapter.footerShown = true;
            }
        });
    }

    /**
     * 加载更多关注视频成功
     */
    @Override
    public void onLoadMoreSucceeded(final GetConcernTabVideosRsp rsp) {
        if (rsp != null) {
            BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
                @Override
                public void run() {
                    // true keeps the existing rows and adds the new page after them.
                    applyVideoPage(rsp, true);
                    if (adapter != null)
                        adapter.footerShown = true;
                }
            });
        }
    }

    /**
     * 获取关注视频失败回调
     */
    @Override
    public void onLoadMoreFailed() {
        BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
            @Override
            public void run() {
                // A failed page only changes the loading status; rows already shown are kept.
                adapter.setLoadingStatus(4);
                if (adapter != null)
                    adapter.footerShown = true;
            }
        });
    }

    /**
     * 获取到标签列表成功回调
     */
    @Override
    public void onUserTagsLoaded(final ArrayList<UserTag> tags) {
        BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
            @Override
            public void run() {
                // showTags builds the tag bar on first use, so the first tag result also creates
                // the bar.
                showTags(tags);
            }
        });
    }

    /**
     * 展示标签
     */
    private void showTags(ArrayList<UserTag> tags) {

        // The tag bar is built once and reused. onUserSwitch resets tagLayout to null, so it is
        // rebuilt after a user switch.
        if (tagLayout == null) {
            tagLayout = new QBLinearLayout(getContext());
            tagLayout.setId(tagLayoutId);
            tagLayout.setOrientation(QBLinearLayout.HORIZONTAL);
            tagLayout.setBackgroundColor(0xFFF2F5FA);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ResourceUtils.getDimension(R.dimen.tagBarHeight));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            tagLayout.setLayoutParams(layoutParams);
            addView(tagLayout, 0);

            tagContainer = new ScrollNotifyFrameLayout(getContext());
            tagContainer.setScrollMode((byte) 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
            tagLayout.addView(tagContainer, params);

            allTagButton = new QBTextView(getContext());
            allTagButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The all button opens the followed-list page with animation, using open type
                    // 1.
                    String url = "xf://video/myfollow";
                    new WindowRequest(url).setNeedAnimation(true).setOpenType(1).open();
                }
            });
            allTagButton.setGravity(Gravity.CENTER);
            allTagButton.setText("全部");
            allTagButton.setTextColor(0xff000000);
            allTagButton.setTextSize(ResourceUtils.getDimension(R.dimen.allButtonTextSize));
            LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(ResourceUtils.getDimensionPixelSize(R.dimen.buttonWidth), LinearLayout.LayoutParams.MATCH_PARENT);
            tagLayout.addView(allTagButton, btnParams);
        }

        // Old avatars are dropped before each rebuild, so repeated calls do not stack duplicates.
        tagContainer.removeAllViews();

        // At most 20 avatars are shown: with 25 tags only the first 20 appear, and with none the
        // whole bar is hidden.
        int tagShownCount = Math.min(20, tags.size());
        if (tagShownCount > 0) {
            tagLayout.setVisibility(VISIBLE);
            for (int i = 0; i < tagShownCount; i++) {
                RoundedImageView tagImage = new RoundedImageView(getContext());
                tagImage.setBorderWidth(2);
                tagImage.setMaskColor(0x80DBDBDB);
                tagImage.setRadius((float) ResourceUtils.getDimensionPixelSize(R.dimen.tagImageRadius));
                FrameLayout.LayoutParams imageViewParams = new FrameLayout.LayoutParams(ResourceUtils.getDimensionPixelSize(R.dimen.tagImageSize), ResourceUtils.getDimensionPixelSize(R.dimen.tagImageSize));
                imageViewParams.gravity = Gravity.CENTER_VERTICAL;

                // The first avatar gets the edge margin on its left and the last gets it on its
                // right; inner sides get the item spacing. With a single tag, both sides get the
                // edge margin.
                if (i == 0) {
                    imageViewParams.leftMargin = ResourceUtils.getDimensionPixelSize(R.dimen.edgeMargin);
                } else {
                    imageViewParams.leftMargin = ResourceUtils.getDimensionPixelSize(R.dimen.itemSpacing);
                }

                if (i == tagShownCount - 1) {
                    imageViewParams.rightMargin = ResourceUtils.getDimensionPixelSize(R.dimen.edgeMargin);
                } else {
                    imageViewParams.rightMargin = ResourceUtils.getDimensionPixelSize(R.dimen.itemSpacing);
                }

                tagImage.setUrl(tags.get(i).iconUrl);
                // The index is copied to a final local so each click listener can look up its own
                // tag in the captured list.
                final int finalI = i;
                tagImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserTag userTag = tags.get(finalI);
                        String tagName = userTag.tagName;
                        // A tag with an empty name opens nothing; otherwise its user home page is
                        // built from its name, id and icon.
                        if (!TextUtils.isEmpty(tagName)) {
                            String userHomeUri = VideoUserHomePage.buildUserHomeUri(tagName, userTag.tagId, userTag.iconUrl);
                            new WindowRequest(userHomeUri).setNeedAnimation(true).setOpenType(1).open();
                        }
                    }
                });
                tagContainer.addView(tagImage, imageViewParams);

            }
        } else {
            tagLayout.setVisibility(GONE);
        }

    }

    /**
     * 更新关注标签提示
     */
    public void updateFollowTip() {
        // The tip bar and its two child views are built once and pinned to the bottom;
        // onUserSwitch clears tipLayout so they are rebuilt.
        if (tipLayout == null) {
            tipLayout = new QBFrameLayout(getContext());
            tipLayout.setBackgroundColor(0xffffffff);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ResourceUtils.getDimension(R.dimen.tipBarHeight));
            layoutParams.addRule(ALIGN_PARENT_BOTTOM);
            tipLayout.setLayoutParams(layoutParams);
            addView(tipLayout);

            tipText = new QBTextView(getContext());
            tipText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            tipText.setTextSize(ResourceUtils.getDimension(R.dimen.tipTextSize));
            tipText.setTextColor(0xff000000);
            FrameLayout.LayoutParams tipParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            tipParams.leftMargin = ResourceUtils.getDimensionPixelSize(R.dimen.edgeMargin);
            tipParams.rightMargin = ResourceUtils.getDimensionPixelSize(R.dimen.tipTextRightMargin);
            tipLayout.addView(tipText, tipParams);

            goButton = new QBTextView(getContext());
            goButton.setGravity(Gravity.CENTER);
            goButton.setText("去看看");
            goButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button refreshes the list (true asks the loader for a refresh), requests
                    // the tags again and hides the tip until updateFollowTip runs again.
                    presenter.requestConcernVideos(true);
                    presenter.pushUserTags();
                    tipLayout.setVisibility(GONE);
                }
            });
            goButton.setBackgroundColor(0xFFEA2845);
            goButton.setTextSize(ResourceUtils.getDimension(R.dimen.tipTextSize));
            goButton.setTextColor(0xff000000);
            FrameLayout.LayoutParams goParams = new FrameLayout.LayoutParams(ResourceUtils.getDimensionPixelSize(R.dimen.buttonWidth), ResourceUtils.getDimensionPixelSize(R.dimen.goButtonHeight));
            goParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            goParams.rightMargin = ResourceUtils.getDimensionPixelSize(R.dimen.edgeMargin);
            goButton.setTextSize(ResourceUtils.getDimension(R.dimen.goButtonTextSize));
            goButton.setTextColor(0xffffffff);
            tipLayout.addView(goButton, goParams);
        }

        // The count is the size of the follow manager's sorted tag list; it is written into the
        // tip text whether or not the tip is visible.
        int concernCount = FeedsVideoFollowManager.getInstance().getSortedUserTags().size();
        tipText.setText(String.format("已关注%s人，刷新查看内容", concernCount));

        // The tip shows only when the last response held followed-content items and at least one
        // tag is followed; for example, hasConcern true with 0 tags hides it.
        if (hasConcern && concernCount > 0) {
            tipLayout.setVisibility(VISIBLE);
        } else {
            tipLayout.setVisibility(GONE);
        }
    }

    /**
     * 初始化关注视频list
     */
    private void initListView() {
        // Created once; onUserSwitch clears listView so that a new list and adapter are made.
        if (listView == null) {
            listView = new EditableRecyclerView(getContext(), false, true) {
                @Override
                public boolean fling(int velocityX, int velocityY) {
                    // Each fling hands its velocity to the adapter before the normal fling runs.
                    adapter.setVelocityY(velocityX, velocityY);
                    return super.fling(velocityX, velocityY);
                }
            };
            listView.setDividerEnabled(true);
            listView.getDividerInfo().leftMargin = 0;
            adapter = new FollowVideoAdapter(listView, pageContext, presenter);
            // If recording began before the list existed, the new adapter is activated at once,
            // since earlier lifecycle calls skipped it while it was null.
            if (recording) {
                adapter.activate();
            }
            adapter.setLoadingStatus(1);
            listView.setAdapter(adapter);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // Index 0 puts the list first in drawing order, under the tag bar and the tip; the
            // BELOW rule on the tag bar id keeps it from overlapping the bar.
            layoutParams.addRule(RelativeLayout.BELOW, tagLayoutId);
            addView(listView, 0, layoutParams);

        }
    }

    /**
     * 应用关注视频信息，转化rsp为可用数据
     */
    private void applyVideoPage(GetConcernTabVideosRsp rsp, boolean append) {
        // Report info arrives with each response; if startRecord was deferred while recording, the
        // duration starts here.
        reportParams = rsp.reportInfo;
        if (recording && pendingStart && reportParams != null) {
            pendingStart = false;
            startRecord();
        }
        // A response can arrive before onShow has created the list, so it is created here if
        // needed.
        initListView();
        listView.setCustomRefreshColor(ResourceUtils.getColor(R.color.refreshSuccessColor), ResourceUtils.getColor(R.color.refreshTipBackground), 0xFFFFFF);
        listView.finishRefreshing(2);
        // A refresh clears the old rows first; load-more keeps them.
        if (!append) {
            adapter.clearData();
        }
        ArrayList<EditableRecyclerData.EditableRecyclerItem> list = new ArrayList<>();
        // i starts at the current row count and runs once per response item; nothing in the loop
        // touches the adapter, so i minus the row count indexes rsp.items from 0. With 10 rows and
        // 3 items, i goes from 10 to 12 and reads items 0 to 2.
        for (int i = adapter.getItemCount(); i < adapter.getItemCount() + rsp.items.size(); i++) {
            GetConcernTabVideosItems items = rsp.items.get(i - adapter.getItemCount());
            FollowVideoAdapter.FollowDataHolder holder = new FollowVideoAdapter.FollowDataHolder();
            // Item type 0 becomes row type 1 with a height measured from its first video, and type
            // 1 becomes row type 0 with the fixed feeds item height. hasConcern takes its value
            // from the last such item, so types [1, 0] leave it false. Items of any other type
            // still add a holder, with none of these fields set.
            if (items.type == 0) {
                hasConcern = false;
                holder.itemType = 1;
                ArrayList<AppFeedsRecommendedVideo> itemVideos = items.videos;
                if (itemVideos != null && itemVideos.size() > 0) {
                    AppFeedsRecommendedVideo appVideo = itemVideos.get(0);
                    // The height is measured from the first video's title. An item with no
                    // videos gets height 0.
                    holder.itemHeight = FeedsVideoItemHeight.measureItemHeightWithoutTitle(getContext(), appVideo.video.title);
                } else {
                    holder.itemHeight = 0;
                }
                holder.data = items;
            } else if (items.type == 1) {
                hasConcern = true;
                holder.itemType = 0;
                holder.itemHeight = ResourceUtils.getDimensionPixelSize(R.dimen.feedsItemHeight);
                holder.data = items;
            }
            list.add(holder);
        }
        // All new rows are added in one call after the loop, and then the retCode picks the
        // loading status.
        adapter.appendData(list);
        if (rsp.retCode == 0) {
            // 拉取成功
            adapter.setLoadingStatus(1);
        } else if (rsp.retCode == -2000) {
            // 需要登录
            adapter.setLoadingStatus(6);
        } else {
            // Any retCode other than 0 and -2000 sets status 4, the same status a failed request
            // sets.
            adapter.setLoadingStatus(4);
        }
        // One full notification covers the cleared rows, the appended rows and the status change.
        adapter.notifyDataSetChanged();
    }

    @Override
    public View getContentView() {
        return this;
    }

    @Override
    public void pauseAdapter() {
        // The adapter is null until initListView runs, so every lifecycle call checks it.
        if (adapter != null) {
            adapter.deactivate();
        }
    }

    @Override
    public void onPause() {
        // Each hide-type call ends the report duration and deactivates the adapter; onResume,
        // onShow and onPageShown do the reverse.
        stopRecord();
        if (adapter != null) {
            adapter.deactivate();
        }
    }

    @Override
    public void onResume() {
        startRecord();
        if (adapter != null) {
            adapter.activate();
        }
    }

    @Override
    public void onRelease() {
        stopRecord();
        // On release, pending praise records are reported and the stat client's fail list is saved
        // before the adapter is stopped and the user-switch listener is removed.
        VideoPraiseManager.getInstance().reportRecords();
        WUPStatClient.getDefault().saveCurrentFailList(true);
        if (adapter != null) {
            adapter.deactivate();
        }
        QBContext.getInstance().getService(IAccountService.class).removeUserSwitchListener(this);
    }

    @Override
    public void onShow() {
        startRecord();
        // The first show creates the list and requests tags; later shows only pass a traversal
        // code to the existing list.
        if (firstShow) {
            initListView();
            presenter.pushUserTags();
            firstShow = false;
        } else {
            if (listView != null)
                listView.traversal(81678469);
        }
        if (adapter != null) {
            adapter.activate();
        }
    }

    @Override
    public void onStop() {
        stopRecord();
        if (adapter != null) {
            adapter.deactivate();
        }
    }

    @Override
    public void onPageShown() {
        startRecord();
        if (adapter != null) {
            adapter.activate();
        }
    }

    @Override
    public boolean canScrollUp() {
        // Always reports that the content cannot scroll up.
        return false;
    }

    @Override
    public int getDividerColor() {
        return ResourceUtils.getColor(R.color.followDividerColor);
    }

    /**
     * 用户切换回调
     */
    @Override
    public void onUserSwitch(String newUserId, String oldUserId) {
        BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
            @Override
            public void run() {
                // A user switch discards all child views and the references to them, then builds a
                // fresh list and requests the new user's tags; the tag bar and the tip bar are
                // rebuilt the next time they are used.
                removeAllViews();
                listView = null;
                tagLayout = null;
                tipLayout = null;
                initListView();
                presenter.pushUserTags();
            }
        });
    }

    /**
     * 标签改变回调
     */
    @Override
    public void onTagChanged(String tagId) {
        // Called by the follow manager: it reads the sorted tags again, rebuilds the avatars and
        // refreshes the tip text and its visibility.
        ArrayList<UserTag> tags = FeedsVideoFollowManager.getInstance().getSortedUserTags();
        showTags(tags);
        updateFollowTip();
    }

    /**
     * Set when startRecord runs before any report info exists; applyVideoPage clears it and starts
     * the duration once info arrives while recording is still on.
     */
    boolean pendingStart = false;
    /**
     * True between a start-type and a stop-type lifecycle call; it also tells initListView whether
     * to activate a new adapter.
     */
    boolean recording = false;

    /**
     * Marks the view as recording and starts the duration under a fixed key, with type 2 and the
     * response's report info; with no report info yet, it defers instead.
     */
    private void startRecord() {
        recording = true;
        if (reportParams != null) {
            LogUtils.d("FollowView", "---===startRecord : " + "0000-关注-0000" + reportParams);
            FeedsVideoReporter.getInstance().startDuration("0000-关注-0000", 2, reportParams);
        } else {
            pendingStart = true;
        }
    }

    /**
     * Clears the recording flag and ends the duration under the same key; with no report info, no
     * duration was started, so none is ended.
     */
    private void stopRecord() {
        recording = false;
        if (reportParams != null) {
            LogUtils.d("FollowView", "===---startRecord : " + "0000-关注-0000" + reportParams);
            FeedsVideoReporter.getInstance().endDuration("0000-关注-0000");
        }
    }


}
