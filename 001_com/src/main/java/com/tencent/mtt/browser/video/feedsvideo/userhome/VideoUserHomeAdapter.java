/*
 * Drives a recycler list for one user's home page: a header row with that user's circle info and
 * follow button, rows for the user's videos, and an error or retry footer. loadData sends one
 * video-page request, and on the first round also a circle-info request and a follow-tag check,
 * all in a single multi-request. The network callbacks turn the replies into VideoInfo objects or
 * stored responses and post them to a main-looper handler, which changes the list.
 * pendingRequestCount counts requests in flight, so a further page is only asked for when it is
 * zero. isFirstLoad holds back the first refresh until every request of the first batch has
 * reported back.
 */
package com.tencent.mtt.browser.video.feedsvideo.userhome;

import MTT.CheckUserTagInfoReq;
import MTT.CheckUserTagInfoRsp;
import MTT.GetZXCircleInfoReq;
import MTT.GetZXCircleInfoRsp;
import MTT.GetZXListsReq;
import MTT.GetZXListsRsp;
import MTT.HomepageFeedsFeedback;
import MTT.HomepageFeedsItemData;
import MTT.HomepageFeedsUI54;
import MTT.HomepageFeedsWatchedInfo;
import MTT.UserTag;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.common.imagecache.ImageCacheManager;
import com.tencent.common.utils.JceStructUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.MultiWUPRequestBase;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.common.wup.WUPTaskProxy;
import com.tencent.mtt.base.account.facade.IAccountService;
import com.tencent.mtt.base.res.ResourceHelper;
import com.tencent.mtt.base.wup.GuidManager;
import com.tencent.mtt.base.wup.RawWupRequest;
import com.tencent.mtt.browser.video.facade.VideoInfo;
import com.tencent.mtt.browser.video.feedsvideo.autoplay.VideoAutoPlayAdapter;
import com.tencent.mtt.browser.video.feedsvideo.data.CircleLoginManager;
import com.tencent.mtt.browser.video.feedsvideo.data.FeedsVideoFollowManager;
import com.tencent.mtt.browser.video.feedsvideo.page.VideoPageParams;
import com.tencent.mtt.browser.video.feedsvideo.view.FeedsVideoContainer;
import com.tencent.mtt.browser.video.feedsvideo.view.FeedsVideoItemHeight;
import com.tencent.mtt.browser.video.feedsvideo.view.FeedsVideoPageItemView;
import com.tencent.mtt.browser.video.feedsvideo.view.FollowButton;
import com.tencent.mtt.browser.video.feedsvideo.view.LoadErrorView;
import com.tencent.mtt.businesscenter.facade.IConfigService;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerData;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerData.EditableRecyclerItem;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ItemViewHolder;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.RecyclerViewHost;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.xiafan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class VideoUserHomeAdapter extends VideoAutoPlayAdapter implements Handler.Callback,
        IWUPRequestCallBack, EditableRecyclerData.RecyclerItemClickListener {
    /**
     * Item type codes kept in EditableRecyclerItem.itemType and handed back as viewType; the
     * header row is added in the constructor, video rows in message 1 and the footer row in
     * message 4.
     */
    final byte viewTypeHeader = 1;
    final byte viewTypeItem = 2;
    final byte viewTypeFooter = 3;
    final byte viewTypeExtra = 4;
    AtomicLong failedRequestCounter = new AtomicLong(0);
    /**
     * circleRequestCounter at zero makes loadData add the circle and tag requests; message 4 sets
     * it back to zero when a first load fails. pendingRequestCount rises once per request sent and
     * falls once per handler message, so zero means nothing is outstanding.
     */
    AtomicLong circleRequestCounter = new AtomicLong(0);
    AtomicLong pendingRequestCount = new AtomicLong(0);
    VideoUserHomePage callback = null;
    /**
     * Set when a list reply has code -5007 or carries no items; once true, retry and scroll-to-end
     * no longer call loadData, and refreshes set loading status 6.
     */
    boolean hasNoMoreData = false;
    FollowHeaderView headerView = null;
    LoadErrorView footerView = null;
    /**
     * True while the first batch is outstanding; during that time the handler refreshes the list
     * only when the pending count reaches zero.
     */
    boolean isFirstLoad = true;
    /**
     * Replaced by the watchedInfo of each list reply and sent back as req.watchedInfo with the
     * next list request.
     */
    Map<Integer, HomepageFeedsWatchedInfo> watchedInfoMap = new WeakHashMap<Integer, HomepageFeedsWatchedInfo>();
    String userId = "";
    /**
     * Bound to the main looper with this adapter as its callback, so replies handed over from the
     * network callbacks are applied in handleMessage on the main thread.
     */
    Handler handler2 = new Handler(Looper.getMainLooper(), this);
    VideoPageParams feedsContext = null;
    EditableRecyclerItem headerDataHolder = new EditableRecyclerItem();
    final int stateIdle = 1;
    final int platformId = 2;
    final int stateError = 3;
    /**
     * circleInfo fills the user fields of video items parsed after it arrives. userTagInfo holds a
     * positive tag check that came in before circleInfo, until message 2 or a failed circle
     * request passes it on.
     */
    private GetZXCircleInfoRsp circleInfo = null;
    private CheckUserTagInfoRsp userTagInfo = null;

    /**
     * info must not be null, because its userId keys every later request. The given circle info is
     * shown at once as the header row, which is row 0 before any video is loaded.
     */
    public VideoUserHomeAdapter(RecyclerViewHost recyclerView, VideoPageParams feedsContext,
                                VideoUserHomePage callback, GetZXCircleInfoRsp info, QBTextView titleView,
                                FollowButton followButton) {
        super(recyclerView);
        this.feedsContext = feedsContext;
        this.userId = info.userId;
        setTag(this.userId);
        this.callback = callback;
        headerView = new FollowHeaderView(recyclerView.getContext(), titleView, followButton);
        footerView = new LoadErrorView(recyclerView.getContext());
        footerView.setImageTopMargin(ResourceHelper.dipToPixel(60));
        footerView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Footer retry reloads only if more data may exist and no request is pending. The
                // footer is still removed and the status reset to stateIdle in every case.
                if (!hasNoMoreData) {
                    long requestNum = pendingRequestCount.get();
                    if (requestNum == 0) {
                        loadData();
                    }
                }
                removeDatas(viewTypeFooter);
                notifyDataSetChanged();
                setLoadingStatus(stateIdle);
            }
        });
        setQBItemClickListener(this);
        headerDataHolder = new EditableRecyclerItem();
        headerDataHolder.itemHeight = ResourceHelper.getDimensionPixelSize(R.dimen.user_home_header_height);
        headerDataHolder.data = info;
        headerDataHolder.itemType = viewTypeHeader;
        this.addData(headerDataHolder);
    }

    @Override
    public void activate() {
        // Refreshes the header's follow button whenever the adapter is activated, not only after
        // the tag check reply.
        super.activate();
        headerView.refreshFollowState();
    }

    @Override
    public ItemViewHolder onCreateContentView(ViewGroup parent, int viewType) {
        // Header and footer reuse the single views built in the constructor, while each video row
        // gets a new FeedsVideoPageItemView. viewTypeExtra and any unknown type leave mContentView
        // unset.
        ItemViewHolder holder = new ItemViewHolder();
        switch (viewType) {
            case viewTypeHeader:
                holder.mContentView = headerView;
                break;
            case viewTypeItem:
                holder.mContentView = new FeedsVideoPageItemView(feedsContext,
                        feedsContext.host , 1);
                break;
            case viewTypeFooter:
                holder.mContentView = footerView;
                break;
            case viewTypeExtra:
                break;
        }
        return holder;
    }

    @Override
    public void onBindContentView(ItemViewHolder holder, int pos, int viewType) {
        super.onBindContentView(holder, pos, viewType);

        EditableRecyclerData.EditableRecyclerItem dataHolder = this.getDataHolder(pos);
        if (dataHolder != null) {
            switch (dataHolder.itemType) {
                case viewTypeHeader:
                    GetZXCircleInfoRsp info = (GetZXCircleInfoRsp) dataHolder.data;
                    // The bound view is written back into headerView, so later bindInfo and
                    // refreshFollowState calls reach the view that is actually on screen.
                    headerView = (FollowHeaderView) holder.mContentView;
                    headerView.bindInfo(info);
                    break;
                case viewTypeItem:
                    VideoInfo info1 = (VideoInfo) dataHolder.data;
                    FeedsVideoPageItemView itemView = (FeedsVideoPageItemView) holder.mContentView;
                    itemView.setVideoData(info1);
                    break;
                case viewTypeFooter:
                    break;
            }
        }

        // 缓存下一个视频cover
        if ((pos + 1) < getDataHolderList().size()) {
            // Only a following video row starts a prefetch; a footer at pos + 1 is skipped. For
            // example, binding row 3 of 6 prefetches the cover of row 4, and binding the last row
            // prefetches nothing.
            EditableRecyclerData.EditableRecyclerItem holder2 = this.getDataHolder(pos + 1);
            switch (holder2.itemType) {
                case viewTypeItem:
                    VideoInfo info2 = (VideoInfo) holder2.data;
                    ImageCacheManager.getInstance().prefetchPicture(info2.coverUrl, null);
                    break;
            }
        }
    }

    /**
     * Click, long-click, check-change and selection events take no action in this adapter;
     * onItemSelected returns false.
     */
    @Override
    public void onItemClick(View itemView, int pos, ItemViewHolder itemHolder) {

    }

    @Override
    public void onItemLongClick(View itemView, int pos, ItemViewHolder itemHolder) {

    }

    @Override
    public void onItemCheckChanged(View itemView, int pos, boolean isChecked) {

    }

    @Override
    public boolean onItemSelected(View itemView, int pos) {
        return false;
    }

    @Override
    protected void onClickRetry() {
        super.onClickRetry();
        // Same guard as the footer retry: a tap while any request is pending, or after the last
        // page, sends nothing.
        if (!hasNoMoreData) {
            long requestNum = pendingRequestCount.get();
            if (requestNum == 0) {
                setLoadingStatus(stateIdle);
                loadData();
            }
        }
    }

    @Override
    public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response) {
        // Dispatches on the type byte set in loadData: 1 is the video page, 2 the circle info, 3
        // the follow-tag check. Results are posted to handler2, so the list is changed on the main
        // looper.
        switch ((int) request.getType()) {
            case 1: {
                Object obj = response.get("rsp");
                if (obj instanceof GetZXListsRsp) {
                    GetZXListsRsp rsp = (GetZXListsRsp) obj;
                    LogUtils.d("VideoUserHomeAdapter", "GetZXListsRsp retCode : " + rsp.retCode);
                    // Code 0 is a normal page; -5007 sets hasNoMoreData, but the items it carries
                    // are still appended. Any other code is handled as a failure, which posts
                    // message 4 and skips parsing.
                    switch (rsp.retCode) {
                        case 0:
                            break;
                        case -5007:
                            hasNoMoreData = true;
                            break;
                        default:
                            this.onWUPTaskFail(request);
                            return;
                    }

                    ArrayList<VideoInfo> infoList = new ArrayList<VideoInfo>();
                    // Each item's raw uiData is parsed as HomepageFeedsUI54 to fill the stats,
                    // title, URLs, duration and tags of a new VideoInfo, which starts as not
                    // played.
                    for (HomepageFeedsItemData data : rsp.items) {
                        VideoInfo info = new VideoInfo();
                        HomepageFeedsUI54 ui = JceStructUtils.parseRawData(HomepageFeedsUI54.class,
                                data.uiData);
                        info.extraData = data.extraData;
                        info.isPlayed = false;
                        info.playCount = ui.stat.playCount;
                        info.commentCount = ui.stat.commentCount;
                        info.title = ui.video.title;
                        info.videoUrl = ui.video.videoUrl;
                        info.coverUrl = ui.video.coverUrl;
                        info.duration = ui.video.duration;
                        info.uiStyle = data.uiStyle;
                        // The vid is the part of itemId after the last underscore; for example, an
                        // itemId of a_b_123 gives 123. An itemId without an underscore is used
                        // whole.
                        String[] strings = data.itemId.split("_");
                        info.vid = strings[strings.length - 1];
                        info.likeCount = ui.stat.likeCount;
                        info.shareCount = ui.stat.shareCount;
                        info.tags = ui.tags;

                        // User fields are copied only if the circle reply has already arrived.
                        // Otherwise message 2 copies them into the rows, but only when it ends the
                        // first load.
                        if (circleInfo != null) {
                            info.userIcon = circleInfo.userIcon;
                            info.userId = circleInfo.userId;
                            info.userName = circleInfo.userName;
                            info.userDesc = circleInfo.userDesc;
                        }

                        // Feedback options are keyed by id, so a later option with the same id
                        // replaces the earlier text. A null or empty list gives an empty map.
                        HashMap<String, String> backInfo = new HashMap<String, String>();
                        if (data.feedbacks != null && !data.feedbacks.isEmpty()) {
                            for (HomepageFeedsFeedback feedback : data.feedbacks) {
                                backInfo.put(feedback.id, feedback.text);
                            }
                        }
                        info.feedbackMap = backInfo;
                        infoList.add(info);
                    }

                    // A page without items also ends paging, even when the code was 0.
                    if (infoList.isEmpty()) {
                        hasNoMoreData = true;
                    }

                    watchedInfoMap = rsp.watchedInfo;

                    handler2.sendMessage(handler2.obtainMessage(1, infoList));
                }
                break;
            }
            case 2: {
                Object obj = response.get("rsp");
                if (obj instanceof GetZXCircleInfoRsp) {
                    // Stored before posting, so pages parsed after this point and a held tag check
                    // can use the user's icon and name.
                    circleInfo = (GetZXCircleInfoRsp) obj;
                    handler2.sendMessage(handler2.obtainMessage(2, obj));
                }
                break;
            }
            case 3: {
                Object obj = response.get("rsp");
                if (obj instanceof CheckUserTagInfoRsp) {
                    CheckUserTagInfoRsp rsp = (CheckUserTagInfoRsp) obj;
                    // tagStatus maps user ids to a status. A value of 1 for this user makes the
                    // code record the user tag in FeedsVideoFollowManager with the circle's icon
                    // and name.
                    if (rsp != null && rsp.tagStatus != null) {
                        Integer isHave = rsp.tagStatus.get(this.userId);
                        if (isHave != null && isHave == 1) {
                            HashMap<String, String> param = new HashMap<String, String>();

                            // Recording the tag needs the icon and name from circleInfo. If the
                            // circle reply is not in yet, the check is held and no message is
                            // sent. Its pending count then stays raised until message 2 or a
                            // failed circle request posts message 3.
                            if (circleInfo != null) {
                                param.put("user_icon", circleInfo.userIcon);
                                param.put("user_name", circleInfo.userName);
                                FeedsVideoFollowManager.getInstance().addUserTag(
                                        CircleLoginManager.getInstance().getCurrentAccount().getQQorWxId(),
                                        this.userId, param, true);
                                handler2.sendMessage(handler2.obtainMessage(3, obj));
                            } else {
                                // finished once the circle info has arrived
                                userTagInfo = rsp;
                            }
                        } else {
                            // Any other status, and a missing map at the next else, still post
                            // message 3, so the pending count drops for this request.
                            handler2.sendMessage(handler2.obtainMessage(3, obj));
                        }
                    } else {
                        handler2.sendMessage(handler2.obtainMessage(3, obj));
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onWUPTaskFail(WUPRequestBase request) {
        // A failed circle request releases a held tag check as message 3 without recording the
        // tag, since no icon or name is known. Message 4 then accounts for the failed request
        // itself, so the count falls by two here.
        if (request.getType() == 2 && userTagInfo != null) {
            handler2.sendMessage(handler2.obtainMessage(3, userTagInfo));
            userTagInfo = null;
        }
        handler2.sendEmptyMessage(4);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                // Wraps each VideoInfo in a row whose height is measured from its title, then
                // appends the rows and drops any error footer before the count falls.
                ArrayList<VideoInfo> infoList = (ArrayList<VideoInfo>) msg.obj;
                ArrayList<EditableRecyclerItem> dataList = new ArrayList<EditableRecyclerItem>();
                for (VideoInfo info : infoList) {
                    EditableRecyclerItem itemHolder = new EditableRecyclerItem();
                    itemHolder.data = info;
                    itemHolder.itemHeight = FeedsVideoItemHeight.measureItemHeight(feedsContext.context, info.title);
                    itemHolder.itemType = viewTypeItem;
                    dataList.add(itemHolder);
                }

                this.appendData(dataList);
                removeDatas(viewTypeFooter);
                long pendingRequestCountLong = pendingRequestCount.decrementAndGet();

                // On the first load the refresh waits for the list, circle and tag replies. For
                // example, with 3 pending, a list reply first leaves 2 and shows nothing yet.
                // Later pages refresh at once.
                if (isFirstLoad) {
                    if (pendingRequestCountLong == 0) {
                        isFirstLoad = false;
                        this.notifyDataSetChanged();
                        if (hasNoMoreData) {
                            setLoadingStatus(6);
                        }
                    }
                } else {
                    this.notifyDataSetChanged();
                    if (hasNoMoreData) {
                        setLoadingStatus(6);
                    }
                }
                break;
            }
            case 2: {
                GetZXCircleInfoRsp info = (GetZXCircleInfoRsp) msg.obj;
                if (info != null) {
                    // The header row's data is replaced too, so a rebind after scrolling shows the
                    // new info, not the info passed to the constructor.
                    headerDataHolder.data = info;
                    headerView.bindInfo(info);
                }

                // A tag check that arrived before the circle info is finished here, now that icon
                // and name are known. Message 3 is posted and does its own decrement.
                if (userTagInfo != null) {
                    HashMap<String, String> param = new HashMap<String, String>();
                    param.put("user_icon", circleInfo.userIcon);
                    param.put("user_name", circleInfo.userName);
                    FeedsVideoFollowManager.getInstance().addUserTag(
                            CircleLoginManager.getInstance().getCurrentAccount().getQQorWxId(),
                            this.userId, param, true);
                    handler2.sendMessage(handler2.obtainMessage(3, userTagInfo));
                    userTagInfo = null;
                }

                long pendingRequestCountLong = pendingRequestCount.decrementAndGet();
                // When this reply ends the first batch, rows parsed before circleInfo was set get
                // the user fields copied in before the first refresh.
                if (pendingRequestCountLong == 0 && isFirstLoad) {
                    for (EditableRecyclerItem holder : getDataHolderList()) {
                        if (holder.data instanceof VideoInfo) {
                            VideoInfo info1 = (VideoInfo) holder.data;
                            info1.userId = info.userId;
                            info1.userIcon = info.userIcon;
                            info1.userName = info.userName;
                            info1.userDesc = info.userDesc;
                        }
                    }
                    isFirstLoad = false;
                    this.notifyDataSetChanged();
                    if (hasNoMoreData) {
                        setLoadingStatus(6);
                    }
                }
                break;
            }
            case 3: {
                CheckUserTagInfoRsp rsp2 = (CheckUserTagInfoRsp) msg.obj;
                if (rsp2 != null) {
                    // Any tag reply refreshes the follow button, whether the tag was recorded or
                    // not.
                    headerView.refreshFollowState();
                }

                long pendingRequestCountLong = pendingRequestCount.decrementAndGet();
                if (pendingRequestCountLong == 0 && isFirstLoad) {
                    isFirstLoad = false;
                    this.notifyDataSetChanged();
                    if (hasNoMoreData) {
                        setLoadingStatus(6);
                    }
                }
                break;
            }
            case 4: {
                // Every failure lowers the pending count. A failure during the first load ends it
                // and resets circleRequestCounter, so the next loadData asks again for circle info
                // and follow state.
                pendingRequestCount.decrementAndGet();

                if (isFirstLoad) {
                    isFirstLoad = false;
                    circleRequestCounter.set(0);
                    failedRequestCounter.set(0);
                    this.notifyDataSetChanged();
                }

                // The row count picks the status. One row, the header alone, adds a footer that
                // fills the list height less a margin and goes on into case 2, which sets status
                // 0. Three rows set status 4, and any other count leaves the status as it is.
                int datasize = getDataHolderList().size();
                switch (datasize) {
                    case 1:
                        EditableRecyclerItem holder = new EditableRecyclerItem();
                        holder.itemHeight = mParentRecyclerView.getHeight()
                                - ResourceHelper.getDimensionPixelSize(R.dimen.user_home_footer_margin);
                        holder.itemType = viewTypeFooter;
                        addData(holder);
                        notifyDataSetChanged();
                    case 2:
                        setLoadingStatus(0);
                        break;
                    case 3:
                        setLoadingStatus(4);
                        break;
                }
            }
            break;
        }
        return false;
    }

    @Override
    public void notifyLastFooterAppeared() {
        // Triggers paging: when the last footer appears, the next page is requested if more may
        // exist and nothing is pending.
        super.notifyLastFooterAppeared();
        if (!hasNoMoreData) {
            long requestNum = pendingRequestCount.get();
            if (requestNum == 0) {
                setLoadingStatus(stateIdle);
                loadData();
            }
        }
    }

    public void loadData() {
        // Always requests one video page as type 1. With circleRequestCounter at zero, it also
        // sets isFirstLoad and adds circle-info (type 2) and tag-check (type 3) requests. The
        // first batch therefore raises pendingRequestCount by 3 and later pages by 1. All requests
        // go out together in one MultiWUPRequestBase.
        String guid = GuidManager.getInstance().getGuidHex();
        String qua = QBContext.getInstance().getService(IConfigService.class).getQUA2_V3();
        ArrayList<RawWupRequest> pendingRequest = new ArrayList<RawWupRequest>();

        GetZXListsReq req = new GetZXListsReq();
        req.qbId = QBContext.getInstance().getService(IAccountService.class).getCurrentUserQBID();
        req.userId = this.userId;
        req.listType = 2;
        req.guid = guid;
        req.qua = qua;
        req.watchedInfo = this.watchedInfoMap;
        req.scene = 3;
        RawWupRequest wupRequest = new RawWupRequest("coolRead", "getZXLists");
        wupRequest.setRequestCallBack(this);
        wupRequest.setType((byte) 1);
        wupRequest.put("req", req);

        // Raised before sending, so the pending-count guards in retry and notifyLastFooterAppeared
        // refuse a second load while this one is out.
        pendingRequestCount.incrementAndGet();
        pendingRequest.add(wupRequest);

        // the first load also asks for the circle info and the follow state
        long circleCount = circleRequestCounter.get();
        if (circleCount == 0) {
            isFirstLoad = true;
            // Raised at once, so later calls send only the video page unless a failed first load
            // resets it.
            circleRequestCounter.incrementAndGet();
            GetZXCircleInfoReq req2 = new GetZXCircleInfoReq();
            req2.scene = 3;
            req2.userId = this.userId;
            req2.guid = guid;
            req2.qua = qua;
            RawWupRequest wupRequest2 = new RawWupRequest("coolRead", "getZXCircleInfo");
            wupRequest2.setRequestCallBack(this);
            wupRequest2.setType((byte) 2);
            wupRequest2.put("req", req2);

            pendingRequestCount.incrementAndGet();
            pendingRequest.add(wupRequest2);

            UserTag tag = new UserTag();
            tag.userId = this.userId;
            ArrayList<UserTag> tagList = new ArrayList<UserTag>();
            tagList.add(tag);
            CheckUserTagInfoReq req3 = new CheckUserTagInfoReq();
            req3.scene = 3;
            req3.tags = tagList;
            req3.guid = guid;
            req3.qua = qua;
            req3.qbId = QBContext.getInstance().getService(IAccountService.class).getCurrentUserQBID();
            RawWupRequest wupRequest3 = new RawWupRequest("coolRead", "checkUserTagInfo");
            wupRequest3.setRequestCallBack(this);
            wupRequest3.setType((byte) 3);
            wupRequest3.put("req", req3);

            pendingRequestCount.incrementAndGet();
            pendingRequest.add(wupRequest3);
        }

        MultiWUPRequestBase requestBase = new MultiWUPRequestBase();
        for (RawWupRequest wup : pendingRequest) {
            requestBase.addWUPRequest(wup);
        }

        WUPTaskProxy.send(requestBase);
    }

    @Override
    public void onCommand(String vid) {
        // Removes the first row whose VideoInfo vid equals the given vid, then stops and releases
        // the shared current player. A blank vid, or one not in the list, changes nothing.
        LogUtils.d("VideoUserHomeAdapter", "onFeedBackSuccess|vid:" + vid);
        if (!TextUtils.isEmpty(vid)) {
            ArrayList<EditableRecyclerItem> dataList = this.getDataHolderList();
            int deleteIndex = -1;
            if (dataList != null && !dataList.isEmpty()) {
                int len = dataList.size();
                for (int i = 0; i < len; i++) {
                    EditableRecyclerItem holder = dataList.get(i);
                    if (holder != null && holder.data instanceof VideoInfo && vid.equals(((VideoInfo) holder.data).vid)) {
                        deleteIndex = i;
                        break;
                    }
                }
            }
            if (deleteIndex != -1) {
                removeData(deleteIndex, 1);
                this.deleteItem(deleteIndex);
                if (FeedsVideoContainer.currentPlayer != null) {
                    FeedsVideoContainer.currentPlayer.stop();
                    FeedsVideoContainer.currentPlayer.release();
                }
            }
        }
    }
}
