/*
 * Shows one feeds video as a full detail page: the video card with a close button, then the author
 * bar, a web view holding the comment or recommendation page, and a bottom bar with a comment
 * hint, like and share. The video arrives either as a VideoInfo handed to the constructor or from
 * a getFeedsVideos WUP request, whose first result is converted and bound on the main thread.
 * bindVideo wires every control to the current VideoInfo and opens a duration-report session keyed
 * by sessionId, which onDestroy and reloadFeeds close. The video container may be borrowed from a
 * feed's parentContainer, and detachCard hands it back and decides whether its player survives.
 */
package com.tencent.mtt.browser.video.feedsvideo.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.common.wup.WUPTaskProxy;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.account.facade.IAccountService;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.wup.GuidManager;
import com.tencent.mtt.base.wup.RawWupRequest;
import com.tencent.mtt.browser.video.VideoWebView;
import com.tencent.mtt.browser.video.facade.VideoInfo;
import com.tencent.mtt.browser.video.feedsvideo.FeedsVideoCommentController;
import com.tencent.mtt.browser.video.feedsvideo.FeedsVideoJsExtension;
import com.tencent.mtt.browser.video.feedsvideo.FeedsVideoReporter;
import com.tencent.mtt.browser.video.feedsvideo.FeedsVideoUtils;
import com.tencent.mtt.browser.video.feedsvideo.MTT.AppFeedsRecommendedVideo;
import com.tencent.mtt.browser.video.feedsvideo.MTT.GetAppFeedsVideosReq;
import com.tencent.mtt.browser.video.feedsvideo.MTT.GetAppFeedsVideosRsp;
import com.tencent.mtt.browser.video.feedsvideo.circle.AppUserAccount;
import com.tencent.mtt.browser.video.feedsvideo.data.CircleLoginManager;
import com.tencent.mtt.browser.video.feedsvideo.data.FeedsVideoFollowManager;
import com.tencent.mtt.browser.video.feedsvideo.data.FollowInfo;
import com.tencent.mtt.browser.video.feedsvideo.data.VideoPraiseManager;
import com.tencent.mtt.browser.video.feedsvideo.page.FeedsItemView;
import com.tencent.mtt.browser.video.feedsvideo.page.VideoPageParams;
import com.tencent.mtt.browser.video.feedsvideo.userhome.VideoUserHomePage;
import com.tencent.mtt.browser.video.feedsvideo.util.VideoHelper;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.businesscenter.facade.IConfigService;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.operation.event.EventLogger;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.uifw2.base.ui.widget.BottomShadowView;
import com.tencent.mtt.uifw2.base.ui.widget.QBCheckBox;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;

import app.resources.alias.ResourceAliasesC;
import app.resources.alias.ResourceAliasesD;

import java.util.ArrayList;
import java.util.Random;
import com.tencent.xiafan.R;

public class FeedsVideoItemView extends QBLinearLayout implements FeedsItemView, OnStringListener {
    private FeedsVideoContainer videoView;
    private FeedsVideoAuthorBar authorView;
    private VideoWebView webView;
    private QBTextView commentHint;
    private QBCheckBox favoriteButton;
    private QBImageView shareButton;
    private QBFrameLayout parentContainer;

    /**
     * Chooses the target query suffix that bindVideo appends to the comment URL: recommend when
     * true, comments when false. reloadFeeds forces it back to true.
     */
    private boolean recommendMode = true;
    /**
     * Only its host is used here, as the receiver of onBackRequested when closePage runs on a page
     * that is not standalone.
     */
    private VideoPageParams listener;
    /**
     * When true, closePage posts a framework message instead of asking the host to go back, and
     * onDestroy releases the player instead of keeping it for the feed.
     */
    private boolean isStandalone = false;
    /**
     * Set by reloadFeeds; once true, onDestroy releases the player rather than handing a
     * still-playing card back to the feed.
     */
    private boolean hasRefreshed = false; // 本次播放会不会被刷新
    /**
     * Random 10-character key made fresh in each bindVideo call and passed to FeedsVideoReporter
     * to pair startDuration with endDuration.
     */
    private String sessionId;
    private QBFrameLayout cardContainer;
    /**
     * Set by onDestroy; bindVideo checks it so that a WUP response arriving after destruction does
     * not rebind views on a dead page.
     */
    private boolean released = false;

    /**
     * Reuses inputCard when one is given, so a video already playing in the feed moves into this
     * page without restarting. buildLayout has to run before bindVideo, because bindVideo reads
     * authorView, webView, commentHint and the buttons that buildLayout creates.
     */
    public FeedsVideoItemView(Context context, boolean recommendMode, VideoInfo v,
                              VideoPageParams listener, FeedsVideoContainer inputCard, QBFrameLayout parentContainer,
                              String statExtra) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);

        this.listener = listener;
        this.videoView = inputCard == null ? new FeedsVideoContainer(context) : inputCard;
        // Marks the container as shown inside the detail page; detachCard switches this back off
        // when the card returns to its parent.
        videoView.setInComment(true);
        this.parentContainer = parentContainer;
        this.recommendMode = recommendMode;
        buildLayout(context);

        // preview is false here, so bindVideo starts playback only when the container is not
        // already playing.
        bindVideo(v, false);

        videoView.setStatExtra(statExtra);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume key presses are also forwarded to the shared current player as an onKeyDownvolume
        // event carrying keycode and action; the key still goes on to super afterwards, so normal
        // handling is not blocked.
        if (FeedsVideoContainer.currentPlayer != null && event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
            Bundle b = new Bundle();
            b.putInt("keycode", keyCode);
            b.putInt("action", event.getAction());
            FeedsVideoContainer.currentPlayer.dispatchEvent("onKeyDownvolume", b);
        }

        return super.onKeyDown(keyCode, event);
    }

    public void setStandalone(boolean standalone) {
        this.isStandalone = standalone;
    }

    /**
     * Builds the page with no video yet: the views stay empty until requestFeeds answers. No
     * parentContainer is set, so onDestroy passes keepPlayer false and the player is released.
     */
    public FeedsVideoItemView(Context context, boolean recommendMode, String cursor, VideoPageParams listener) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        this.listener = listener;
        this.videoView = new FeedsVideoContainer(context);
        videoView.setInComment(true);
        this.recommendMode = recommendMode;
        buildLayout(context);
        requestFeeds(cursor);
    }

    /**
     * Asks the videoApp getFeedsVideos service for the video at cursor and binds the first result.
     * Each stage (request, WUP success, data error, data correct, WUP failure) is logged under the
     * same cursor label so one load can be followed end to end.
     */
    private void requestFeeds(final String cursor) {
        GetAppFeedsVideosReq req = new GetAppFeedsVideosReq();
        req.qua = QBContext.getInstance().getService(IConfigService.class).getQUA2_V3();
        req.guid = GuidManager.getInstance().getGuidHex();
        req.lastCursor = cursor;
        req.pageSize = 0;
        req.source = "1";
        req.qbId = QBContext.getInstance().getService(IAccountService.class).getCurrentUserQBID();
        req.needRecommend = false;
        // The account is attached only for a logged-in user; otherwise the request carries
        // whatever default the request object holds.
        if (CircleLoginManager.getInstance().isLoggedIn()) {
            req.account = new AppUserAccount(CircleLoginManager.getLoginType(), CircleLoginManager.getInstance().getCurrentAccount().getQQorWxId());
        }
        req.sortType = 1;

        EventLogger.recordEvent("DETAIL", "播放页" + cursor, "请求", "", "demo_user", 1);

        RawWupRequest request = new RawWupRequest("videoApp", "getFeedsVideos");
        request.setClassLoader(FeedsVideoItemView.class.getClassLoader());
        request.setRequestCallBack(new IWUPRequestCallBack() {
            @Override
            public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response) {
                EventLogger.recordEvent("DETAIL", "播放页" + cursor, "WUP成功", "", "demo_user", 1);

                // A missing or non-zero return code is logged with the code and ends the load,
                // leaving the page without a bound video.
                Integer code = response.getReturnCode();
                if (code == null || code != 0) {
                    EventLogger.recordEvent("DETAIL", "播放页" + cursor, "数据错误" + code, "", "demo_user", 1);
                    return;
                }

                GetAppFeedsVideosRsp rsp = (GetAppFeedsVideosRsp) response.get("rsp");
                // Any missing piece (response, extInfo or an empty video list) ends the load
                // silently, with no log entry.
                if (rsp == null || rsp.extInfo == null || rsp == null || rsp.videos == null || rsp.videos.size() <= 0) {
                    return;
                }

                ArrayList<AppFeedsRecommendedVideo> videos = rsp.videos;
                if (videos == null || videos.size() <= 0) {
                    return;
                }

                EventLogger.recordEvent("DETAIL", "播放页" + cursor, "数据正确", "", "demo_user", 1);

                // Only the first video in the list is used; any others are ignored.
                AppFeedsRecommendedVideo video = videos.get(0);

                final VideoInfo videoInfo = new VideoInfo();
                videoInfo.isLocalVideo = false;
                videoInfo.commentUrl = video.commentUrl;
                videoInfo.videoUrl = video.video.videoUrl;
                videoInfo.playCount = video.video.playCount;
                videoInfo.coverUrl = video.video.coverUrl;
                videoInfo.duration = video.video.duration;
                videoInfo.videoFormat = video.video.videoFormat;
                videoInfo.summary = video.video.summary;
                videoInfo.commentCount = video.video.commentCount;
                videoInfo.shareText = video.video.shareText;
                videoInfo.shareUrl = video.video.shareUrl;
                // The numeric id is stored as a string; bindVideo and updateLikeState parse it
                // back with Long.parseLong.
                videoInfo.videoId = String.valueOf(video.video.videoId);
                videoInfo.authorAvatar = video.video.userInfo.iconUrl;
                videoInfo.authorDesc = video.video.userInfo.desc;
                videoInfo.authorName = video.video.authorName;
                videoInfo.praiseCount = video.video.likeCount;
                videoInfo.publishTime = video.video.publishTime;
                videoInfo.authorId = video.video.userInfo.userId;
                videoInfo.authorType = video.video.userInfo.type;
                videoInfo.authorSignature = video.video.userInfo.signature;
                videoInfo.followerCount = video.video.userInfo.followerCount;
                videoInfo.title = video.video.title;
                videoInfo.reportInfo = video.reportInfo;
                videoInfo.extInfo = video.extInfo;
                videoInfo.statKey = video.video.statKey;
                videoInfo.playConfig = VideoConfigParser.parse(video.video.playConfigData);
                videoInfo.title = video.video.title;
                // bindVideo changes views, so it is posted to the main thread instead of running
                // in the network callback. preview true makes bindVideo start playback
                // unconditionally.
                BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
                    @Override
                    public void run() {
                        bindVideo(videoInfo, true);
                    }
                });
            }

            @Override
            public void onWUPTaskFail(WUPRequestBase request) {
                EventLogger.recordEvent("DETAIL", "播放页" + cursor, "WUP失败", "", "demo_user", 1);

            }
        });
        // The request object goes under the key req, matching the rsp key the success callback
        // reads back.
        request.put("req", req);
        WUPTaskProxy.send(request);
    }

    /**
     * Binds one VideoInfo to every view and control, replacing the click listeners set by any
     * earlier call. It can run more than once on the same page (the constructor and again after
     * reloadFeeds), and each run reloads the web view and adds a fresh JavaScript interface.
     */
    private void bindVideo(final VideoInfo videoInfo, final boolean preview) {
        if (released) {
            return;
        }

        // A new session starts on every bind; reloadFeeds ends the previous one before a second
        // bind can begin.
        sessionId = randomString(10);
        FeedsVideoReporter.getInstance().startDuration(sessionId, 2, videoInfo.statKey);

        // Closes this page first, then posts the opening of the author's home page, so the new
        // window opens after the close request has been issued.
        authorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage();

                if (videoInfo != null && !TextUtils.isEmpty(videoInfo.authorId)) {
                    BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
                        @Override
                        public void run() {
                            WindowRequest windowRequest = new WindowRequest(VideoUserHomePage.buildUserHomeUri(videoInfo.authorId, videoInfo.authorName, videoInfo.authorAvatar));
                            windowRequest.setAnimated(true).setOpenType(1).open();
                        }
                    });
                }
            }
        });
        authorView.avatarView.setUrl(videoInfo.authorAvatar);
        authorView.nameView.setText(videoInfo.authorName);
        // Shows the follower count followed by the word for "following", for example 12 followers
        // gives "12关注".
        authorView.descView.setText(videoInfo.followerCount + "关注");
        authorView.setFollowed(FeedsVideoFollowManager.getInstance().isFollowing(videoInfo.authorId));
        authorView.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button shows loading until a callback answers. On success the local count
                // and text change by one; on error the button returns to the state it had before
                // the tap.
                authorView.followButton.setLoading(true);
                if (FeedsVideoFollowManager.getInstance().isFollowing(videoInfo.authorId)) {
                    FeedsVideoFollowManager.getInstance().unfollowUser(videoInfo.authorId, new FeedsVideoFollowManager.FollowCallback() {
                        @Override
                        public void onFollowResult(FollowInfo info) {
                            authorView.followButton.setLoading(false);
                            // The count is changed only in this VideoInfo, so the text updates
                            // without a new request; unfollowing at 12 shows 11.
                            videoInfo.followerCount--;
                            authorView.descView.setText(videoInfo.followerCount + "关注");
                            authorView.setFollowed(false);
                        }

                        @Override
                        public void onError(int errCode, String errMsg) {
                            authorView.followButton.setLoading(false);
                            authorView.setFollowed(true);
                        }
                    });
                } else {
                    FeedsVideoFollowManager.getInstance().followUserAfterLogin(videoInfo.authorId, videoInfo.authorAvatar, videoInfo.authorName, new FeedsVideoFollowManager.FollowCallback() {
                        @Override
                        public void onFollowResult(FollowInfo info) {
                            authorView.followButton.setLoading(false);
                            videoInfo.followerCount++;
                            authorView.descView.setText(videoInfo.followerCount + "关注");
                            authorView.setFollowed(true);
                        }

                        @Override
                        public void onError(int errCode, String errMsg) {
                            authorView.followButton.setLoading(false);
                            authorView.setFollowed(false);
                        }
                    });
                }

            }
        });

        // comment
        final FeedsVideoCommentController commentController = new FeedsVideoCommentController(getContext(), null, videoInfo);
        // The controller and this view are exposed to the page script under the name reader, so
        // script calls can drive the comment panel and, through OnStringListener, close this page.
        commentController.setWebView(webView);
        webView.addJavascriptInterface(new FeedsVideoJsExtension(commentController, this),
                "reader");

        // The suffix begins with &, so commentUrl is expected to already carry a query part: a URL
        // ending in ?id=5 becomes ?id=5&target=comments when recommendMode is false.
        final String commentPageUrl = videoInfo.commentUrl + (recommendMode ? "&target=recommend" : "&target=comments");
        webView.loadUrl(commentPageUrl);

        commentHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the comment input with all three arguments empty.
                commentController.openCommentPanel("", "", "");
            }
        });

        // favorite
        updateLikeState(videoInfo);
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoPraiseManager praiseManager = VideoPraiseManager.getInstance();

                // Toggles praise for this video id: records a praise if none is stored, otherwise
                // an unpraise. The records are reported right away, then the button is redrawn.
                // videoId must parse as a long, or Long.parseLong throws.
                if (!praiseManager.isPraised(Long.parseLong(videoInfo.videoId))) {
                    praiseManager.recordPraise(Long.parseLong(videoInfo.videoId), videoInfo.authorType, videoInfo.authorId);
                } else {
                    praiseManager.recordUnpraise(Long.parseLong(videoInfo.videoId), videoInfo.authorType, videoInfo.authorId);
                }
                praiseManager.reportRecords();

                updateLikeState(videoInfo);
            }
        });

        // share
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After sharing, the event handler is given this video's ids and this view as its
                // listener, so a later command delivered through onCommand closes this page.
                VideoHelper.share(getContext(),
                        videoInfo.shareUrl,
                        videoInfo.shareText,
                        3,
                        34,
                        videoInfo.title, videoInfo.coverUrl);
                FeedsVideoItemEventHandler.getInstance().setVideoData(videoInfo.videoId, videoInfo.reportInfo, videoInfo.extInfo);
                FeedsVideoItemEventHandler.getInstance().setListener(FeedsVideoItemView.this);
            }
        });

        videoView.setPlayConfig(videoInfo.playConfig);
        videoView.setTitle(videoInfo.title);
        // The title is stored on the container but its title view is hidden in this layout.
        if (videoView.titleView != null) {
            videoView.titleView.setVisibility(View.GONE);
        }
        videoView.setVideoId(videoInfo.videoId);
        videoView.setStatParams(videoInfo.statKey);
        videoView.setVideoFormat(videoInfo.videoFormat);
        videoView.setVideoUrl(videoInfo.videoUrl, false);
        videoView.setPraiseInfo(videoInfo.videoId,  videoInfo.authorType, videoInfo.authorId);
        videoView.setInComment(true);
        videoView.coverView.setUrl(videoInfo.coverUrl);
        // A freshly loaded video (preview true) always starts; a card taken over from the feed
        // only starts when it is not already playing, so its playback is not restarted.
        if (preview || !videoView.isPlaying()) {
            videoView.startPlay(false);
        }
    }

    /**
     * Colors the like button by the stored praise state and shows the count. A local praise adds
     * one to the server count, so praiseCount 9 shows as 10 once praised. A count that formats to
     * "0" is replaced by a space, so the button shows no number.
     */
    private void updateLikeState(VideoInfo videoInfo) {
        boolean isPraised = VideoPraiseManager.getInstance().isPraised(Long.parseLong(videoInfo.videoId));
        if (isPraised) {
            favoriteButton.setImageNormalPressIds(R.drawable.praiseIcon, R.color.praisedColor, 0, 0);
            favoriteButton.setTextColorNormalPressIds(R.color.praisedColor, 0);
        } else {
            favoriteButton.setImageNormalPressIds(R.drawable.praiseIcon, R.color.iconNormalColor, 0, R.color.praisePressedColor);
            favoriteButton.setTextColorNormalPressIds(R.color.iconNormalColor, R.color.iconPressedColor);
        }

        if (isPraised) {
            String countText = VideoHelper.formatCount(videoInfo.praiseCount + 1, null);
            if (countText.equals("0")) {
                countText = " ";
            }

            favoriteButton.setText(countText);
        } else {
            String countText = VideoHelper.formatCount(videoInfo.praiseCount, null);
            if (countText.equals("0")) {
                countText = " ";
            }
            favoriteButton.setText(countText);
        }
    }

    /**
     * Builds a string of length characters, each drawn from the 62 letters and digits with a new
     * Random. Ids are not checked for uniqueness; at length 10 a repeat is very unlikely but
     * possible.
     */
    public static String randomString(int length) {
        String str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random random = new Random();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < length; i++) {
            buffer.append(str.charAt(random.nextInt(str.length())));
        }

        return buffer.toString();
    }

    private void buildLayout(Context context) {
        // parentContainer
        if (parentContainer != null) {
            // A view can have only one parent, so a borrowed card is removed from the feed
            // container before it is added to cardContainer below.
            parentContainer.removeView(videoView);
        }

        // card
        cardContainer = new QBFrameLayout(context);
        // The card row's height is set from FeedsVideoUtils.getCardWidth(), not from a height
        // value.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, FeedsVideoUtils.getCardWidth());
        addView(cardContainer, params);

        FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // Index 0 keeps the video beneath the close button, which is added to the same frame
        // afterwards.
        cardContainer.addView(videoView, 0, cardParams);

        QBImageView closeButton = new QBImageView(context);
        closeButton.setImageNormalIds(R.drawable.closeIcon);
        FrameLayout.LayoutParams closeBtnParams = new FrameLayout.LayoutParams(-2, -2);
        closeBtnParams.gravity = Gravity.TOP | Gravity.LEFT;
        closeBtnParams.setMargins(ResourceUtils.getDimensionPixelSize(ResourceAliasesD.resAliasD013), ResourceUtils.getDimensionPixelSize(ResourceAliasesD.resAliasD007), 0, 0);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage();
            }
        });
        cardContainer.addView(closeButton, closeBtnParams);

        // author
        authorView = new FeedsVideoAuthorBar(context, true);
        params = new LinearLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                ResourceUtils.getDimensionPixelSize(ResourceAliasesD.resAliasD061));
        addView(authorView, params);

        // top divider
        BottomShadowView divider = new BottomShadowView(getContext());
        // A 1-pixel solid line separating the author bar from the web view.
        divider.setBackgroundColor(0xffe1e6ef);

        params = new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 1);
        addView(divider, params);

        // web
        webView = new VideoWebView(getContext());
        webView.setDisplayMode((byte) 4);
        webView.setDisplayModeSize((byte) 4, ResourceUtils.getDimensionPixelSize(ResourceAliasesD.resAliasD057), ResourceUtils.getDimensionPixelSize(ResourceAliasesD.resAliasD057));
        webView.setContentScale(0.7f);
        webView.setFocusable(false);
        webView.addDefaultJavaScriptInterface();
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // Web-core night mode is turned on only when the web view runs on the X5 core.
        webView.setWebCoreNightModeEnabled(webView.isX5Core());
        webView.setBackgroundColor(0xffffffff);
        LayoutParams webParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // With weight 1 the web view takes all the height left after the card, author bar,
        // dividers and bottom bar are measured.
        webParams.weight = 1;
        addView(webView, webParams);

        divider = new BottomShadowView(getContext());
        divider.setBackgroundColor(0xffe1e6ef);

        params = new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 1);
        addView(divider, params);

        // like comment share
        QBLinearLayout topBar = new QBLinearLayout(context, false);
        topBar.setOrientation(HORIZONTAL);
        topBar.setBackgroundColor(0xffffffff);
        params = new LayoutParams(LayoutParams.MATCH_PARENT, ResourceUtils.getDimensionPixelOffset(ResourceAliasesD.resAliasD049));
        addView(topBar, params);

        params = new LayoutParams(LayoutParams.MATCH_PARENT, ResourceUtils.getDimensionPixelOffset(ResourceAliasesD.resAliasD033));
        params.gravity = Gravity.CENTER_VERTICAL;
        // The comment hint takes the row width left over after the fixed-width like button and the
        // wrap-content share button.
        params.weight = 1;
        params.leftMargin = ResourceUtils.getDimensionPixelOffset(ResourceAliasesD.resAliasD013);
        commentHint = new QBTextView(context, false);
        commentHint.setTextColor(0xff9b9b9b);
        commentHint.setTextSize(ResourceUtils.dpToPx(14));
        commentHint.setBackgroundDrawable(ResourceUtils.getDrawable(R.drawable.commentInputBackground));
        commentHint.setPadding(ResourceUtils.dpToPx(11), 0, 0, 0);
        commentHint.setText("期待你的神评论");
        commentHint.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        topBar.addView(commentHint, params);

        favoriteButton = new QBCheckBox(getContext());
        favoriteButton.textView.setMaxLines(1);
        favoriteButton.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        favoriteButton.setPadding(
                ResourceUtils.getDimensionPixelSize(ResourceAliasesD.resAliasD009), 0,
                ResourceUtils.getDimensionPixelSize(ResourceAliasesD.resAliasD005), 0);
        favoriteButton.setImageSize(ResourceUtils.getDimensionPixelSize(ResourceAliasesD.resAliasD021),
                ResourceUtils.getDimensionPixelSize(ResourceAliasesD.resAliasD021));
        favoriteButton.setImageTextSpacing(ResourceUtils.getDimensionPixelSize(ResourceAliasesD.resAliasD013));
        favoriteButton.setTextSize(ResourceUtils.getDimensionPixelSize(ResourceAliasesD.resAliasD003));
        params = new LayoutParams(ResourceUtils.getDimensionPixelSize(ResourceAliasesD.resAliasD065),
                LayoutParams.MATCH_PARENT);
        topBar.addView(favoriteButton, params);

        shareButton = new QBImageView(context);
        shareButton.setPadding(ResourceUtils.getDimensionPixelSize(ResourceAliasesD.resAliasD009), 0,
                ResourceUtils.getDimensionPixelSize(ResourceAliasesD.resAliasD027), 0);
        shareButton.setImageNormalPressIds(R.drawable.shareIcon, R.color.iconNormalColor, 0, R.color.iconPressedColor);
        shareButton.setImageSize(ResourceUtils.getDimensionPixelSize(ResourceAliasesD.resAliasD021),
                ResourceUtils.getDimensionPixelSize(ResourceAliasesD.resAliasD021));
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        topBar.addView(shareButton, params);
    }

    @Override
    public View asView() {
        return this;
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void onPause() {

    }

    /**
     * Ends the report session and restores the system bar color set in onResume; the context must
     * be a QbActivityBase for the cast to work. The player is kept only when the page was not
     * refreshed, not standalone and borrowed a card, so the feed gets back a card that is still
     * playing.
     */
    @Override
    public void onDestroy() {
        released = true;
        FeedsVideoReporter.getInstance().endDuration(sessionId);
        ((QbActivityBase)getContext()).getSystemBarColorManager().restore();

        detachCard(!hasRefreshed && !isStandalone && parentContainer != null);
    }

    /**
     * Moves the video container back into parentContainer when there is one, and returns whether
     * it did. Clearing parentContainer makes a second call skip the move. When keepPlayer is false
     * the player is released whether or not the card was returned.
     */
    private boolean detachCard(boolean keepPlayer) {
        boolean restoredToParent = false;
        if (parentContainer != null) {
            cardContainer.removeView(videoView);
            parentContainer.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            parentContainer = null;
            restoredToParent = true;
            videoView.setInComment(false);
        }

        if (!keepPlayer) {
            videoView.showCover(false);
            videoView.release();
        }
        return restoredToParent;
    }

    private void closePage() {
        if (isStandalone) {
            // Standalone pages send a framework message rather than asking a host to go back.
            QBContext.getInstance().getService(IFrameworkDelegate.class).handleMttMessage(5, 0, 0, null, 0L);
        } else {
            listener.host.onBackRequested(this);
        }
    }

    /**
     * Loads another video into the same page. The current session ends, and the old player is
     * released. If the old container went back to the feed it now belongs there, so a new
     * container takes slot 0 in the card. Otherwise the released container stays and is reused by
     * the next bind.
     */
    public void reloadFeeds(String cursor) {
        FeedsVideoReporter.getInstance().endDuration(sessionId);

        hasRefreshed = true;
        // Forces the recommend target, so the next comment page loads with target=recommend.
        recommendMode = true;

        boolean restored = detachCard(false);
        if (restored) {
            videoView = new FeedsVideoContainer(getContext());
            FrameLayout.LayoutParams videoParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            cardContainer.addView(videoView, 0, videoParams);
        }

        requestFeeds(cursor);
    }

    /**
     * Sets the system bar color for this page; onDestroy restores the earlier color.
     */
    @Override
    public void onResume() {
        ((QbActivityBase)getContext()).getSystemBarColorManager().setColor(ResourceUtils.getColor(ResourceAliasesC.resAliasC45));
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public boolean onBackPressed() {
        // The back press is always consumed, and closing goes through closePage.
        closePage();
        return true;
    }

    @Override
    public int getStatusBarColor() {
        return ResourceUtils.getColor(R.color.statusBarColor);
    }

    @Override
    public void onCommand(String s) {
        // Any string delivered through OnStringListener closes the page; the string itself is not
        // read.
        closePage();
    }
}
