/*
 * Lays out a video player at the top, a comment web view beneath it and a comment-entry bar at the
 * bottom, and slides a reply panel over the page when the comment controller reports a reply url.
 * The constructor only reads the parameter bundle and builds the comment controller; views are
 * built on the first attach, and the hosting page then drives activate, deactivate and
 * destroyContent. A player already registered for the same video url is reused when found, so only
 * a player created here is released on destroy, and the player listener drops its reference when
 * another owner takes control. Skin colours are reapplied only when the current skin object
 * changes.
 */
package com.tencent.mtt.browser.video.external.comment.page;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.resources.SkinInfo;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.QBUrlUtils;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.base.webview.WebViewProxy;
import com.tencent.mtt.browser.setting.manager.SkinManager;
import com.tencent.mtt.browser.video.VideoWebView;
import com.tencent.mtt.browser.video.facade.VideoInfo;
import com.tencent.mtt.browser.video.facade.VideoPlayer;
import com.tencent.mtt.browser.video.feedsvideo.FeedsVideoCommentController;
import com.tencent.mtt.browser.video.feedsvideo.FeedsVideoUtils;
import com.tencent.mtt.browser.video.feedsvideo.data.FeedsVideoDataHelper;
import com.tencent.mtt.browser.video.feedsvideo.view.OnStringPairListener;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.browser.window.PageFrame;
import com.tencent.mtt.lightwindow.framwork.TitleBarCallback;
import com.tencent.mtt.settings.BaseSettings;
import com.tencent.mtt.uifw2.QBUIAppEngine;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;

import com.tencent.xiafan.R;

/**
 * Acts as click handler for the comment entry and the reply panel header, receives entry text and
 * reply urls from the comment controller through onEvent, and answers title bar callbacks for back
 * and enabled state.
 */
public class VideoCommentContentView extends QBRelativeLayout implements View.OnClickListener, OnStringPairListener, TitleBarCallback
{
    private final String entryUrl;
    /**
     * Read from resources once when the class loads; subtracted from the screen height when sizing
     * the reply panel.
     */
    private static final int toolbarHeight = ResourceUtils.getDimensionPixelSize(R.dimen.toolbarHeight);
    /**
     * Height of the reply panel header strip, 34 dp converted to pixels.
     */
    private static final int commentBarHeight = ResourceUtils.dip2px(34);
    private VideoWebView videoView = null;
    private QBTextView commentEntryView = null;
    private VideoPlayer videoPlayer;
    private VideoPlayer.VideoPlayerListener playerListener = null;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set only while a reply panel is open: onEvent creates it and releaseReplyView clears it, and
     * its presence decides where a comment entry click goes and whether back closes the panel.
     */
    private FeedsVideoCommentController replyController;

    private QBLinearLayout commentPanel;
    private QBLinearLayout panelHeader;
    private QBTextView panelHintView;

    private FrameLayout playerContainer;
    private FrameLayout hintLayout;
    /**
     * Set when the player is not a reused one; activate calls play once and then clears it.
     */
    private boolean pendingPlayerStart;
    /**
     * True when createPlayer had to build a player instead of finding one, so destroyContent knows
     * to release it.
     */
    private boolean playerCreatedLocally;

    private QBLinearLayout bottomBar = null;

    private FeedsVideoDataHelper feedsData;
    private FeedsVideoCommentController feedsController;
    /**
     * Guards view creation so a later attach does not build a second set of views; applySkin also
     * does nothing until this is set.
     */
    private boolean initialized = false;
    private boolean nightMode = false;

    /**
     * Last skin applied, compared by identity so applySkin skips repeated work.
     */
    private SkinInfo skin;

    private String videoUrl;
    private String commentUrl;
    private final String reuseId;
    private String videoId;
    private final String videoTitle;

    private long pendingTime = 0;

    public VideoCommentContentView(Context context, Bundle qbUrl)
    {
        super(context);
        LogUtils.d("H5WebVideoCommentContentView", "H5WebVideoCommentContentView() called with: context = [" + context + "], qbUrl = [" + qbUrl.getString("entry_url") + "]");

        // Keys come from the url parameters that VideoCommentPage.loadUrl copies into the bundle;
        // a missing key yields null.
        entryUrl = qbUrl.getString("entry_url");
        videoUrl = qbUrl.getString("videoUrl");
        commentUrl = qbUrl.getString("commentUrl");
        reuseId = qbUrl.getString("reuseId");

        videoId = qbUrl.getString("videoId");
        videoTitle = qbUrl.getString("title");

        // A comment url using the mttbrowser scheme is resolved to a loadable url before the web
        // view receives it; a null or empty url is left unchanged.
        if (!TextUtils.isEmpty(commentUrl) && commentUrl.startsWith("mttbrowser")) {
            commentUrl = QBUrlUtils.resolveMttBrowserUrl(commentUrl);
        }

        LogUtils.d("H5WebVideoCommentContentView", "ADVideoDetailContentView() mVideoUrl = " + videoUrl + ", mCommentUrl=" + commentUrl + ", originalUrl = " + qbUrl.getString("webUrl") + ", mTitle = " + videoTitle);

        // The controller is given only the video id through this VideoInfo.
        VideoInfo videoInfo = new VideoInfo();
        videoInfo.videoId = this.videoId;
        feedsData = new FeedsVideoDataHelper();
        // The controller is built with the recorded activity rather than this view's context, and
        // registering this view as its comment panel is what lets it call onEvent.
        feedsController = new FeedsVideoCommentController(ActivityHandler.getInstance().getRecordActivity(), feedsData, videoInfo);
        feedsController.setCommentPanel(this);
    }


    /**
     * Views are built on the first attach; a later attach only reapplies the skin, and only when
     * it has changed.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        initContentView(getContext());
        applySkin();
    }

    /**
     * The player container is created first because the comment web view is laid out below its id;
     * the bottom bar's id is referenced by that rule before the bar exists, which RelativeLayout
     * resolves at layout time.
     */
    private void initContentView(Context context)
    {
        LogUtils.d("H5WebVideoCommentContentView", "initContentView() called with: context = [" + context + "]");

        if (!initialized) {
            initialized = true;

            initVideoView(context);
            initCommentView(context);
            createBottomBar();
        }
    }

    private void initVideoView(Context context)
    {
        LogUtils.d("H5WebVideoCommentContentView", "initVideoView() called");
        // The listener is created once and kept, so the same instance can be added to and removed
        // from whichever player is current.
        if (this.playerListener == null) {
            this.playerListener = new VideoPlayer.VideoPlayerListener() {
                @Override
                public void onPlayerDestroyed()
                {
                    LogUtils.d("H5WebVideoCommentContentView", "onPlayerDestroyed() called");
                }


                @Override
                public void onVideoStartShowing()
                {
                    LogUtils.d("H5WebVideoCommentContentView", "onVideoStartShowing() called");
                }


                @Override
                public void onPrepared(int duration, int width, int height)
                {
                    LogUtils.d("H5WebVideoCommentContentView", "onPrepared() called with: duration = [" + duration + "], width = [" + width + "], height = [" + height + "]");
                }


                @Override
                public void onPlayed() { }


                @Override
                public void onPaused()
                {
                    LogUtils.d("H5WebVideoCommentContentView", "onPaused() called");
                }


                @Override
                public void onCompletion()
                {
                    LogUtils.d("H5WebVideoCommentContentView", "onCompletion() called");
                }


                @Override
                public void onSeekComplete(int position)
                {
                    LogUtils.d("H5WebVideoCommentContentView", "onSeekComplete() called with: pos = [" + position + "]");
                }


                @Override
                public void onError(int what, int extra)
                {
                    LogUtils.d("H5WebVideoCommentContentView", "onError() called with: what = [" + what + "], mExtraBundle = [" + extra + "]");
                }


                @Override
                public void onBufferingUpdate(int percent)
                {
                    LogUtils.d("H5WebVideoCommentContentView", "onBufferingUpdate() called with: percent = [" + percent + "]");
                }


                @Override
                public void onTimeUpdate(int position) { }


                @Override
                public void onLoseControl()
                {
                    LogUtils.d("H5WebVideoCommentContentView", "onLoseControl() called");
                    // Another owner has taken the player, so the listener is detached and the
                    // reference dropped; isEnabled then returns false and activate acquires a
                    // player again.
                    if (VideoCommentContentView.this.videoPlayer != null) {
                        VideoCommentContentView.this.videoPlayer.removePlayerListener(VideoCommentContentView.this.playerListener);
                        VideoCommentContentView.this.videoPlayer = null;
                    }
                }


                @Override
                public void onScreenModeChanged(int oldMode, int newMode)
                {
                    // the hint covers the player only in screen mode 103
                    VideoCommentContentView.this.hintLayout.setVisibility(newMode == 103 ? View.VISIBLE : View.GONE);
                }


                @Override
                public void onPlayExtraEvent(String s, Bundle bundle) {}
            };
        }


        // The container holds the player at the bottom and the hint overlay above it, both filling
        // the container.
        this.playerContainer = new FrameLayout(context);
        this.videoPlayer = createPlayer(context);
        // 16:9 player based on the screen width
        int landHeight = context.getResources().getDisplayMetrics().widthPixels * 9 / 16;
        int mPlayerWidth = -1;
        int mPlayerHeight = landHeight;
        RelativeLayout.LayoutParams playerParams = new RelativeLayout.LayoutParams(mPlayerWidth, mPlayerHeight);

        // Id 1 is the anchor of the comment web view's BELOW rule.
        int playerContainerId = 1;
        this.playerContainer.setId(playerContainerId);
        this.playerContainer.addView(this.videoPlayer, new FrameLayout.LayoutParams(-1, -1));
        createHintView();
        this.playerContainer.addView(this.hintLayout, new FrameLayout.LayoutParams(-1, -1));
        // The hint starts hidden and is shown only by a screen mode change or by activate after
        // re-creating the player.
        this.hintLayout.setVisibility(View.GONE);
        this.videoPlayer.prepare();

        // Anything other than a Boolean true, including null, counts as not reused and marks a
        // pending start so activate will call play.
        Object isReusedObj = this.videoPlayer.invokeExtra("isPlayerReused", new Bundle());
        LogUtils.d("H5WebVideoCommentContentView", "active: isReusedObj = " + isReusedObj);
        if (!(isReusedObj instanceof Boolean) || !((Boolean) isReusedObj).booleanValue()) {
            this.pendingPlayerStart = true;
        }
        this.addView(this.playerContainer, playerParams);
    }

    /**
     * Looks up a player already registered for the same video url and creates one only if none is
     * found, then configures either one in the same way: url, this view's listener, autoplay, full
     * volume, title, page url, reuse id and feature flags. Called from initVideoView and again
     * from activate after control was lost; the listener must already exist, which initVideoView
     * ensures before the first call.
     */
    private VideoPlayer createPlayer(Context context)
    {
        VideoPlayer videoPlayer = VideoPlayer.findPlayer(this.videoUrl);
        if (videoPlayer == null) {
            videoPlayer = new VideoPlayer(context);
            playerCreatedLocally = true;
        }

        boolean isTesting = false;

        videoPlayer.setVideoUrl(this.videoUrl, isTesting);
        videoPlayer.addPlayerListener(this.playerListener);
        videoPlayer.setAutoPlay(true);
        videoPlayer.setVolume(1.0f, 1.0f);
        videoPlayer.putExtra("videoTitle", this.videoTitle);
        videoPlayer.putExtra("videoPageUrl", this.entryUrl);
        videoPlayer.putExtra("reuseId", this.reuseId);

        // Flags are changed on every call, so a found player ends up configured the same as a new
        // one.
        videoPlayer.getFeatureHolder().clearFeatrueFlag(1);
        videoPlayer.getFeatureHolder().clearFeatrueFlag(4);
        videoPlayer.getFeatureHolder().addFeatureFlag(256);

        return videoPlayer;
    }

    /**
     * Builds the overlay that fills the player container with a 15 sp hint text, wrap-content
     * sized and centred (17 is Gravity.CENTER).
     */
    private void createHintView()
    {
        this.hintLayout = new FrameLayout(getContext());
        int skinColor = R.color.videoHintBackground;
        this.hintLayout.setBackgroundColor(ResourceUtils.getColor(skinColor));
        FrameLayout.LayoutParams lls = new FrameLayout.LayoutParams(-2, -2, 17);
        TextView mPlayHint = new TextView(getContext());
        mPlayHint.setText(ResourceUtils.getText(R.string.videoHint));
        mPlayHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0F);
        mPlayHint.setTextColor(ResourceUtils.getColor(R.color.videoHintText));
        this.hintLayout.addView(mPlayHint, lls);
    }

    /**
     * The main controller's web view fills the space between the player container and the bottom
     * bar.
     */
    private void initCommentView(Context context)
    {
        this.videoView = feedsController.createCommentWebView(this.commentUrl, null);

        this.videoView.setBackgroundColor(Color.WHITE);
        this.videoView.setAlphaFactor(1.0f);
        this.videoView.setDisplayMode((byte) 2);
        RelativeLayout.LayoutParams wvLp1 = new RelativeLayout.LayoutParams(-1, -1);
        // 3 is the id of the bottom bar, which is created after this view
        wvLp1.addRule(RelativeLayout.ABOVE, 3);
        wvLp1.addRule(RelativeLayout.BELOW, playerContainer.getId());
        addView(videoView, wvLp1);
    }



    /**
     * Player and web views are torn down before navigating back, so the current page leaves with
     * nothing still playing.
     */
    @Override
    public void onBackClicked()
    {
        LogUtils.d("H5WebVideoCommentContentView", "back() called");
        destroyContent();
        PageFrame page = BrowserWindowManager.getInstance().getCurrentPage();
        if (page != null) {
            page.back(false);
        }
    }

    /**
     * VideoCommentPage.canGoBack returns this value, so it turns false after onLoseControl or
     * destroyContent.
     */
    @Override
    public boolean isEnabled()
    {
        return this.videoPlayer != null;
    }


    @Override
    public void setPageListener(WebViewProxy.PageListener cm) {}

    @Override
    public String getTitle()
    {
        return null;
    }

    @Override
    public String getSubtitle()
    {
        return null;
    }

    /**
     * A click on the entry opens comment input: as a reply to the current parent comment while a
     * reply panel is open, otherwise at top level with empty ids. A click on the panel header
     * closes the panel.
     */
    @Override
    public void onClick(View v) {
        if (v == commentEntryView) {
            if (replyController != null) {
                replyController.openCommentPanel("", "", replyController.getParentCommentId());
            } else {
                feedsController.openCommentPanel("", "", "");
            }

            StatManager.getInstance().statUserBehavior("ADHF37");
        } else if (panelHeader == v) {
            hideCommentPanel();
        }
    }

    /**
     * The order matters: a lost player is acquired again first, then the player is told it is
     * active, a pending start plays once, and the skin is refreshed.
     */
    public void activate()
    {
        LogUtils.d("H5WebVideoCommentContentView", "active() called");
        if (videoView != null) {
            videoView.active();
        }

        // the player may have been taken away by onLoseControl
        if (videoPlayer == null) {
            videoPlayer = createPlayer(getContext());
            // Inserted at index 0 so the hint overlay stays on top of the player.
            playerContainer.addView(videoPlayer, 0, new FrameLayout.LayoutParams(-1, -1));
            hintLayout.setVisibility(videoPlayer.getScreenMode() == 103 ? View.VISIBLE : View.GONE);
        }

        if (videoPlayer != null) {
            videoPlayer.onActive();
        }

        // The player is non-null here because the block above replaces a missing one.
        if (this.pendingPlayerStart) {
            videoPlayer.play();
        }

        pendingPlayerStart = false;
        applySkin();
    }

    /**
     * Only pauses the comment web view through the controller and notifies the player; nothing is
     * released, so activate can resume both.
     */
    public void deactivate()
    {
        LogUtils.d("H5WebVideoCommentContentView", "deactive() called");
        if (feedsController != null) {
            feedsController.deactivateWebView();
        }

        if (videoPlayer != null) {
            videoPlayer.onDeactive();
        }
    }


    /**
     * Called from onBackClicked and from VideoCommentPage.destroy; once the player reference is
     * nulled, a later call skips the player block and only asks the controller to destroy its web
     * view again.
     */
    public void destroyContent()
    {
        LogUtils.d("H5WebVideoCommentContentView", "destroy() called");
        if (this.pendingTime > 0) {
            this.pendingTime = 0;
        }

        if (videoPlayer != null) {
            // Only a player created here is released; a found player is still destroyed and
            // detached from this view's listener.
            if (playerCreatedLocally) {
                videoPlayer.release();
            }
            videoPlayer.destroy();
            videoPlayer.removePlayerListener(playerListener);
            videoPlayer = null;
        }
        if (feedsController != null) {
            feedsController.destroyWebView();
        }
    }


    /**
     * Picks the night or day background and text colour for the entry; called when the entry is
     * created and on every skin change.
     */
    void updateTextColors() {
        if (nightMode) {
            commentEntryView.setBackgroundNormalIds(R.drawable.commentEntryNight, R.color.commentEntryBackground);
            commentEntryView.setTextColorNormalIds(R.color.entryTextNight);
        } else {
            commentEntryView.setTextColorNormalIds(R.color.entryTextDay);
            commentEntryView.setBackgroundNormalIds(R.drawable.commentEntryDay, R.color.commentEntryBackground);
        }
    }

    /**
     * The entry is a text view used as a button: its clicks reach onClick, which opens the comment
     * input.
     */
    private void createCommentEntry()
    {
        commentEntryView = new QBTextView(this.getContext(), false);
        setEntryText(ResourceUtils.getString(R.string.commentEntryHint));

        commentEntryView.setTextSize(ResourceUtils.dip2px(16));
        commentEntryView.setOnClickListener(this);

        commentEntryView.setPadding(ResourceUtils.dip2px(11), 0, 0, 0);
        commentEntryView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        updateTextColors();
    }

    /**
     * Every entry text, the default hint as well as text from onEvent, is indented by four leading
     * spaces.
     */
    private void setEntryText(String hint) {
        commentEntryView.setText("    " + hint);
    }

    /**
     * Id 3 must match the ABOVE rule set in initCommentView. The bar is toolbar height and aligned
     * to the bottom, and the entry takes all remaining width through zero width with weight 1.
     */
    private void createBottomBar() {
        bottomBar = new QBLinearLayout(getContext(), false);
        bottomBar.setId(3);
        bottomBar.setOrientation(LinearLayout.HORIZONTAL);

        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtils.getDimensionPixelSize(R.dimen.toolbarHeight));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        addView(bottomBar, layoutParams);

        LinearLayout.LayoutParams layoutParams2 =
                new LinearLayout.LayoutParams(ResourceUtils.getDimensionPixelSize(R.dimen.toolButtonWidth), ViewGroup.LayoutParams.MATCH_PARENT);
        createCommentEntry();
        LinearLayout.LayoutParams entryParams =
                new LinearLayout.LayoutParams(0, ResourceUtils.getDimensionPixelSize(R.dimen.commentEntryHeight));
        entryParams.gravity = Gravity.CENTER_VERTICAL;
        entryParams.weight = 1.0F;
        entryParams.rightMargin = ResourceUtils.getDimensionPixelSize(R.dimen.commentEntryMarginRight);
        bottomBar.addView(commentEntryView, entryParams);
        FrameLayout.LayoutParams layoutParams4 =
                new FrameLayout.LayoutParams(ResourceUtils.getDimensionPixelSize(R.dimen.toolButtonWidth), ResourceUtils.getDimensionPixelSize(R.dimen.toolbarHeight));
        layoutParams4.gravity = Gravity.CENTER_VERTICAL;
    }

    /**
     * Runs only after views exist. When the skin object changes it recolours the comment web view,
     * the reply web view if one is open, the entry and the bar; the same skin applied again does
     * nothing.
     */
    private void applySkin()
    {
        if (initialized) {
            SkinInfo newSkin = SkinManager.getInstance().getCurrentSkin();

            if (skin != newSkin) {
                skin = newSkin;

                videoView.setBackgroundColor(ResourceUtils.getColor(SkinManager.getInstance().isDefaultSkin() ? R.color.defaultSkinBackground : R.color.skinBackground));
                videoView.switchSkin();

                if (replyController != null && replyController.getWebView() != null) {
                    replyController.getWebView().setBackgroundColor(ResourceUtils.getColor(SkinManager.getInstance().isDefaultSkin() ? R.color.defaultSkinBackground : R.color.skinBackground));
                }

                updateTextColors();
                bottomBar.setBackgroundNormalIds(R.drawable.toolbarBackground, 0);
            }
        }
    }


    /**
     * Builds the black clickable strip at the top of the reply panel, holding the title and an
     * arrow; a click on it reaches onClick and hides the panel.
     */
    private void createPanelHeader() {
        panelHeader = new QBLinearLayout(getContext());
        panelHeader.setOrientation(LinearLayout.HORIZONTAL);
        panelHeader.setGravity(Gravity.CENTER);
        panelHeader.setBackgroundColor(Color.BLACK);
        panelHeader.setOnClickListener(this);
        panelHeader.setId(0x08);

        panelHintView = new QBTextView(getContext());
        panelHintView.setText(ResourceUtils.getString(R.string.commentPanelTitle));
        panelHintView.setTextSize(ResourceUtils.dip2px(11));
        panelHintView.setTextColor(ResourceUtils.getColor(R.color.commentPanelTitleText));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        panelHeader.addView(panelHintView, lp);

        QBImageView reverseImg = new QBImageView(getContext());
        reverseImg.setImageDrawable(ResourceUtils.getDrawable(R.drawable.commentPanelArrow));
        lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        lp.leftMargin = ResourceUtils.dip2px(7);
        panelHeader.addView(reverseImg, lp);
    }

    /**
     * Called by the comment controller with a reply url and entry text. The entry text is always
     * updated, but only a non-empty url opens a reply panel.
     */
    @Override
    public void onEvent(String url, String entry) {
        setEntryText(entry);

        if (!TextUtils.isEmpty(url)) {

            // Each reply panel gets its own controller with no video info, sharing the data helper
            // with the main controller.
            replyController = new FeedsVideoCommentController(getContext(), feedsData, null);

            VideoWebView webview = replyController.createCommentWebView(url, null);

            commentPanel = new QBLinearLayout(getContext());
            commentPanel.setOrientation(LinearLayout.VERTICAL);
            createPanelHeader();
            commentPanel.addView(panelHeader, new LinearLayout.LayoutParams(-1, commentBarHeight));
            webview.setBackgroundColor(ResourceUtils.getColor(SkinManager.getInstance().isDefaultSkin() ? R.color.defaultSkinBackground : R.color.skinBackground));
            webview.setAlphaFactor(1.0f);
            LinearLayout.LayoutParams lls = new LinearLayout.LayoutParams(-1, -1);
            lls.weight = 1.0f;
            commentPanel.addView(webview, lls);

            // When this view has no parent, the height stays 0, the panel is never added and the
            // slide starts at 0 so nothing moves.
            int panelHeight = 0;
            ViewParent parent = getParent();
            if (parent != null) {
                int statusBarHeight = 0;
                // without a status provider the status bar is taken as shown
                if (QBUIAppEngine.getInstance().getHostStatusProvider() != null
                        ? QBUIAppEngine.getInstance().getHostStatusProvider().isStatusBarVisible() : true) {
                    statusBarHeight = BaseSettings.getInstance().getStatusBarHeight();
                }
                // With a screen height of 1920, top bar 150, status bar 60 and toolbar 144, the
                // panel is 1920 - 150 - 60 - 144 = 1566 px tall and placed 150 px from the top.
                panelHeight = ScreenUtils.getScreenHeight() - FeedsVideoUtils.getTopBarHeight() - statusBarHeight - toolbarHeight;
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, panelHeight);
                layoutParams.topMargin = FeedsVideoUtils.getTopBarHeight();
                ((FrameLayout) parent).addView(commentPanel, layoutParams);
            }

            // The panel starts one full panel height below its place and slides up into view.
            slideIn(panelHeight, commentPanel);

        }

    }

    /**
     * Moves the view down by the given distance and animates its translation back to 0 over 300
     * ms; nothing runs when the animation ends.
     */
    private void slideIn(int distance, final View view)
    {
        view.setTranslationY(distance);

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(distance, 0f);
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = (float) animation.getAnimatedValue();
                view.setTranslationY(val);
            }
        });

        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        valueAnimator.start();
    }

    /**
     * Slides the panel down by its measured height over 300 ms. Only when the animation ends are
     * the hint text restored, the reply web view destroyed and the panel removed, so
     * replyController stays set while it runs.
     */
    private void hideCommentPanel() {

        final View view = commentPanel;
        view.setTranslationY(0f);

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, view.getHeight());
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = (float) animation.getAnimatedValue();
                view.setTranslationY(val);
            }
        });

        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setEntryText(ResourceUtils.getString(R.string.commentEntryHint));
                releaseReplyView();
                FeedsVideoUtils.removeFromParent(commentPanel);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        valueAnimator.start();
    }

    /**
     * The reply web view is detached before it is destroyed; nulling the controller sends later
     * entry clicks to the main controller and makes dismissReplyIfShowing return false.
     */
    private void releaseReplyView() {
        if (replyController != null) {
            FeedsVideoUtils.removeFromParent(replyController.getWebView());
            replyController.destroyWebView();
            replyController = null;
        }
    }

    /**
     * Returns true when a reply panel was open, so the page consumes the back press; the panel
     * itself closes later, when its animation ends.
     */
    public boolean dismissReplyIfShowing() {
        boolean dismissed = false;
        if (replyController != null) {
            hideCommentPanel();
            dismissed = true;
        }

        return dismissed;
    }
}
