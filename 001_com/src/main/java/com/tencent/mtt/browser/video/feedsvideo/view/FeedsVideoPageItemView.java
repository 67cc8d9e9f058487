/*
 * Shows one video card in a feed list and drives its inline player. The constructor builds the
 * card top to bottom: an optional author bar, the title row, a player container sized to the card
 * width, an action bar (follow area plus like, comment and share cells), a shadow, a divider and a
 * description line. setVideoData or setItemData fills the shared `video` model and then refreshes
 * the text views and the FeedsVideoContainer; the bound VideoAutoPlayAdapter starts, advances and
 * scrolls the card, and it must be bound before data, because applyVideoData reads
 * adapter.getTag(). Clicks open a detail page that takes over this card's player, or they share,
 * like, follow, or open tag and user pages. Once playback passes 80 percent, one recommendation
 * request is sent and the result is inserted after this card's position; the
 * `ext_key_has_recommend` flag in extraData stops repeat requests.
 */
package com.tencent.mtt.browser.video.feedsvideo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.common.http.QueenConfig;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.common.wup.WUPTaskProxy;
import com.tencent.mtt.base.account.facade.IAccountService;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.base.wup.GuidManager;
import com.tencent.mtt.base.wup.RawWupRequest;
import com.tencent.mtt.browser.share.facade.IShare;
import com.tencent.mtt.browser.share.facade.ShareStateListener;
import com.tencent.mtt.browser.video.facade.VideoAdInfo;
import com.tencent.mtt.browser.video.facade.VideoInfo;
import com.tencent.mtt.browser.video.facade.VideoPlayer;
import com.tencent.mtt.browser.video.feedsvideo.FeedsVideoPlayer;
import com.tencent.mtt.browser.video.feedsvideo.FeedsVideoReporter;
import com.tencent.mtt.browser.video.feedsvideo.FeedsVideoUtils;
import com.tencent.mtt.browser.video.feedsvideo.MTT.AppFeedsRecommendedVideo;
import com.tencent.mtt.browser.video.feedsvideo.MTT.AppProfile;
import com.tencent.mtt.browser.video.feedsvideo.MTT.AppRecommendedVideo;
import com.tencent.mtt.browser.video.feedsvideo.MTT.AppRecommendedVideoCDNInfo;
import com.tencent.mtt.browser.video.feedsvideo.MTT.AppRecommendedVideoCircleInfo;
import com.tencent.mtt.browser.video.feedsvideo.MTT.AppTag;
import com.tencent.mtt.browser.video.feedsvideo.MTT.GetAppFeedsVideosReq;
import com.tencent.mtt.browser.video.feedsvideo.MTT.GetAppFeedsVideosRsp;
import com.tencent.mtt.browser.video.feedsvideo.autoplay.FeedsVideoAdapter;
import com.tencent.mtt.browser.video.feedsvideo.autoplay.VideoAutoPlayAdapter;
import com.tencent.mtt.browser.video.feedsvideo.circle.AppUserAccount;
import com.tencent.mtt.browser.video.feedsvideo.data.CircleLoginManager;
import com.tencent.mtt.browser.video.feedsvideo.data.FeedsVideoDataHelper;
import com.tencent.mtt.browser.video.feedsvideo.data.FeedsVideoFollowManager;
import com.tencent.mtt.browser.video.feedsvideo.data.FollowInfo;
import com.tencent.mtt.browser.video.feedsvideo.data.RecordCounter;
import com.tencent.mtt.browser.video.feedsvideo.data.VideoPraiseManager;
import com.tencent.mtt.browser.video.feedsvideo.h5player.FeedsVideoHolder;
import com.tencent.mtt.browser.video.feedsvideo.page.FeedsVideoHost;
import com.tencent.mtt.browser.video.feedsvideo.page.VideoPageParams;
import com.tencent.mtt.browser.video.feedsvideo.userhome.VideoUserHomePage;
import com.tencent.mtt.browser.video.feedsvideo.utils.ReportUtils;
import com.tencent.mtt.browser.video.feedsvideo.util.VideoHelper;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.businesscenter.facade.IConfigService;
import com.tencent.mtt.operation.event.EventLogger;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.uifw2.base.ui.widget.BottomShadowView;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SimpleImageTextView;
import com.tencent.mtt.uifw2.base.ui.widget.business.BusinessTextView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import com.tencent.xiafan.R;


/**
 * Plays several roles at once: click listener for every child given an id, callback for the
 * recommendation request, listener of the container's player, playable target of the auto-play
 * adapter, listener for follow-state changes, container listener, receiver of scroll offsets that
 * drive the dark mask, and ready checker.
 */
public class FeedsVideoPageItemView extends QBLinearLayout implements View.OnClickListener, IWUPRequestCallBack, VideoPlayer.VideoPlayerListener,
        VideoAutoPlayAdapter.PlayableView, FeedsVideoPlayer, FeedsVideoFollowManager.UserTagListener, FeedsVideoContainer.ContainerListener,
        OnOffsetListener, OnReadyChecker {
    /**
     * Vertical holder of the action bar, placed below the player; refreshLayoutParams replaces its
     * layout params with fresh ones from createContentLayoutParams.
     */
    private QBLinearLayout contentLayout;
    /**
     * Frame that hosts the player; it is also what getItemView returns, and it is handed to the
     * detail page together with the player.
     */
    private QBFrameLayout playerContainer = null;
    private boolean isPaused = false;
    /**
     * Card index in the adapter's list, set by setPosition; it stays -1 until then and is used for
     * scheduled plays and as the base index for inserting a recommendation.
     */
    private int playPosition = -1;
    /**
     * Main-looper handler that handles message what 2 only while the window is active and the card
     * is unlocked; a nonzero arg1 becomes the boolean passed to showNextForce.
     */
    Handler handler = null;

    /**
     * Set only by setPlaying; while it is false, dispatchDraw paints the mask and isPaused reports
     * true.
     */
    private boolean playing = false;

    /**
     * Guards initContent so the child views are built once, even if it is called again.
     */
    private boolean initialized = false;

    /**
     * Layout dimensions are read from resources once, when the class loads, and are shared by
     * every card.
     */
    public static final int sideMargin = ResourceUtils.getDimensionPixelSize(R.dimen.spacingNormal);
    public static final int topMarginDefault = ResourceUtils.getDimensionPixelSize(R.dimen.spacingLarge);
    public static final int topMarginCompact = ResourceUtils.getDimensionPixelSize(R.dimen.spacingNormal);
    public static final int bottomMargin = ResourceUtils.getDimensionPixelSize(R.dimen.spacingNormal);
    private static final int textRowHeight = ResourceUtils.getDimensionPixelSize(R.dimen.countTextHeight);
    public static final int titleTextSize = ResourceUtils.getDimensionPixelSize(R.dimen.titleTextSize);
    /**
     * Amount added to or removed from this card's own layout height when updateFollowArea shows or
     * hides the follow row.
     */
    public static final int collapsedHeightDelta = ResourceUtils.getDimensionPixelSize(R.dimen.followRowHeight);
    public static final int smallMargin = ResourceUtils.getDimensionPixelSize(R.dimen.spacingNormal);
    public static final int padding = ResourceUtils.getDimensionPixelSize(R.dimen.itemPadding);
    public static final int gapSmall = ResourceUtils.getDimensionPixelSize(R.dimen.spacingLarge);

    public static final int actionIconSize = ResourceUtils.getDimensionPixelSize(R.dimen.actionIconSize);
    public static final int rowHeight = ResourceUtils.getDimensionPixelSize(R.dimen.actionRowHeight);
    public static final int actionWidth = ResourceUtils.getDimensionPixelSize(R.dimen.actionAreaWidth);
    /**
     * Combined size of the action icon and the row height.
     */
    public static final int rowTotalSize = actionIconSize + rowHeight;

    public static final int avatarSize = ResourceUtils.getDimensionPixelSize(R.dimen.avatarSize);
    public static final int avatarTextMargin = ResourceUtils.getDimensionPixelSize(R.dimen.spacingNormal);
    public static final int subTextSize = ResourceUtils.getDimensionPixelSize(R.dimen.subTextSize);
    private static final int smallIconSize = ResourceUtils.dpToPx(18);
    private static final int buttonTextSize = ResourceUtils.getDimensionPixelSize(R.dimen.followTextSize);
    public static final int extraSpacing = ResourceUtils.getDimensionPixelSize(R.dimen.extraSpacing);
    private static final int listLeftMargin = ResourceUtils.getDimensionPixelSize(R.dimen.spacingLarge);
    private static final int titleTextColor = ResourceUtils.getColor(R.color.titleText);

    private BusinessTextView primaryTextView;
    private BusinessTextView secondaryTextView;
    private QBLinearLayout followRow;
    private RoundedImageView followAvatar;
    private SimpleImageTextView followNameView;
    private FollowButton followButton;
    private QBLinearLayout footerRow;

    private QBLinearLayout actionRow;

    private QBImageView likeIcon;

    private SimpleImageTextView likeCountView;

    private SimpleImageTextView commentCountView;
    FeedsVideoAuthorBar headerView;
    private FeedsVideoContainer player;
    private SimpleImageTextView titleView;
    private int viewType;
    private AppProfile profile;
    private QBLinearLayout titleRow;
    private FeedsVideoMenuController playState;
    /**
     * Extras map of the bound data, held by reference, so the recommendation flag written here is
     * stored in the data's own map and stays with that data when a card is rebound to it; when the
     * data has no map, onTimeUpdate creates a local one.
     */
    HashMap<String, Object> extraData = null;

    /**
     * At most one of itemData and videoData is set, because each setter clears both before storing
     * its own.
     */
    private FeedsVideoItemHeight itemData;
    /**
     * Bound VideoInfo; its `exposed` flag makes startPlay report exposure only once per data
     * object.
     */
    private VideoInfo videoData;

    /**
     * Mask opacity as given by onOffsetChanged; dispatchDraw clamps it to the range 0 to 255.
     */
    private int maskAlpha;
    private Paint maskPaint = new Paint();
    private Rect maskRect = new Rect();
    /**
     * Read by the message handler and returned by isForeground; setWindowActive updates it.
     */
    private boolean isWindowActive = true;

    private boolean isVisibleToUser = true;

    /**
     * Duration text override; when it is empty, buildPlayParams formats the video's duration
     * instead.
     */
    private String extraInfo = "";

    /**
     * Kept in a field so onShareFinished can remove the exact listener instance it was registered
     * as.
     */
    private ShareStateListener shareListener;
    private final FeedsVideoHost feedsProvider;

    /**
     * Model read by every getter, click handler and play-parameter builder; setVideoData builds a
     * new one, while setItemData uses the item's own instance, so follow counts changed later are
     * written into that item.
     */
    public AppFeedsRecommendedVideo video;

    private VideoAutoPlayAdapter adapter;

    /**
     * Set by onScreenModeChanged for modes 102, 104 and 105; while it is true, onCompletion
     * schedules no further play; setItemData clears it.
     */
    private boolean isPausedByScreen = false;
    private boolean isScrolled = false;
    /**
     * Set when a click opens the detail page, so the next onLeave keeps the cover as it is;
     * onLeave then clears it.
     */
    private boolean isNavigating = false;

    private Bundle extras;
    private int recommendCount;
    private Context context;
    private boolean isAd = false;
    VideoPageParams pageParams = null;
    /**
     * While true, clicks are ignored, handler messages do nothing and the mask is drawn even
     * during playback.
     */
    private boolean isLocked;
    private boolean isDisplayed = false;

    /**
     * Order matters: initContent creates playerContainer, contentLayout and footerRow, which
     * initPlayer, refreshLayoutParams and addFollowRowToFooter then use.
     */
    public FeedsVideoPageItemView(VideoPageParams params, FeedsVideoHost provider, int viewType) {
        super(params.context);
        pageParams = params;
        this.viewType = viewType;
        this.feedsProvider = provider;
        context = params.context;
        if (this.viewType == 0) {
            // Only type-0 cards register, so only they get onUserTagChanged to refresh the follow
            // button.
            FeedsVideoFollowManager.getInstance().addUserTagListener(this);
        }
        LogUtils.d("H5FeedsVideoPageItemView", "---===H5FeedsVideoPageItemView===---");
        initContent();
        initPlayer();
        refreshLayoutParams();
        addFollowRowToFooter();
        // Handler bound to the main looper, so handleMessage runs on the UI thread whatever thread
        // posts to it.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 2:
                    LogUtils.d("tracer-H5FeedsVideoPageItemView", "handleMessage|MSG_SHOW_NEXT|mIsWindowActive:" + FeedsVideoPageItemView.this.isWindowActive);
                    if (FeedsVideoPageItemView.this.isWindowActive && !FeedsVideoPageItemView.this.isLocked) {
                        if (msg.arg1 != 0)
                            FeedsVideoPageItemView.this.showNextForce(true);
                        else
                            FeedsVideoPageItemView.this.showNextForce(false);
                    }
                    break;
                }
            }
        };
    }

    public void setProfile(AppProfile p) {
        profile = p;
    }

    void showNextForce(boolean isFreeFlow) {
        if (isWindowActive && (playState == null || !playState.isShowing())) {
            LogUtils.d("tracer-H5FeedsVideoPageItemView", "showNextForce|forcePlay:" + isFreeFlow);
        }

    }

    /**
     * Children are appended in vertical order: the author bar (type 2 only), the title row, the
     * player container, the content area with its shadow and divider, and then the description.
     */
    private void initContent() {
        LogUtils.d("H5FeedsVideoPageItemView", "---===initContent===---");
        if (!initialized) {
            initialized = true;
            setWillNotDraw(false);
            this.setOrientation(QBLinearLayout.VERTICAL);
            this.setBackgroundColor(0xFFFFFFFF);
            if (viewType == 1) {
                QBLinearLayout lay = new QBLinearLayout(getContext());
                LinearLayout.LayoutParams fllp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                fllp.topMargin = ResourceUtils.getDimensionPixelOffset(R.dimen.followTextSize);
                fllp.leftMargin = ResourceUtils.getDimensionPixelOffset(R.dimen.followTextSize);
                initFollowRow(lay);
            } else if (viewType == 2) {
                // The author bar uses id 37, the same id as the follow name, so a click on it
                // takes the user-home branch of onClick.
                headerView = new FeedsVideoAuthorBar(getContext(), false);
                headerView.setId(37);
                headerView.setOnClickListener(this);
                headerView.setOrientation(QBLinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        ResourceUtils.getDimensionPixelOffset(R.dimen.authorBarHeight));
                addView(headerView, lp);
            }
            initTitleRow();
            initPlayerContainer();
            initContentViews();
            initDescriptionViews();
        }
    }

    /**
     * The row is created every time, but it is added to the card only when the text layout is
     * enabled; updateTitle checks the same switch before touching it.
     */
    private void initTitleRow() {
        titleRow = new QBLinearLayout(context);
        titleRow.setOrientation(QBLinearLayout.HORIZONTAL);
        titleRow.setGravity(Gravity.CENTER_VERTICAL);

        titleView = new SimpleImageTextView(context);
        titleView.setId(18);
        titleView.setOnClickListener(this);
        titleView.setTextSize(titleTextSize);
        titleView.setTextColor(titleTextColor);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setMaxLines(2);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        // Zero width with weight 1 makes the title fill whatever width the row has left after its
        // margins.
        LinearLayout.LayoutParams ltlp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        ltlp.weight = 1;
        ltlp.leftMargin = ResourceUtils.getDimensionPixelSize(R.dimen.spacingLarge);
        ltlp.rightMargin = ResourceUtils.getDimensionPixelSize(R.dimen.spacingLarge);
        titleRow.addView(titleView, ltlp);

        // Top margin depends on the card type: compact for type 1, default for type 0, and none
        // for type 2; updateTitle repeats the same rule.
        LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(-1, -2);
        if (viewType == 1) {
            tlp.topMargin = topMarginCompact;
        } else if (viewType == 0) {
            tlp.topMargin = topMarginDefault;
        }
        tlp.bottomMargin = bottomMargin;
        if (FeedsVideoItemHeight.isTextLayoutEnabled()) {
            addView(titleRow, tlp);
        }
    }

    /**
     * The parent check stops followRow from being added a second time, which Android rejects for a
     * view that already has a parent; in simple mode there is no followRow, so nothing happens.
     */
    void addFollowRowToFooter() {
        if (followRow != null && followRow.getParent() == null) {
            LinearLayout.LayoutParams flp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            flp.gravity = Gravity.CENTER_VERTICAL;
            footerRow.addView(followRow, flp);
        }
    }

    private void initPlayerContainer() {
        playerContainer = new QBFrameLayout(context);
        // Height equals the card width, so the player area is as tall as the card is wide.
        LinearLayout.LayoutParams rlp0 = new LinearLayout.LayoutParams(-1, FeedsVideoUtils.getCardWidth());
        addView(playerContainer, rlp0);
    }

    /**
     * The content area takes id 23, so a tap anywhere in it reaches onClick; the shadow below it
     * has weight 1 and takes up any spare height, and the divider is one pixel tall.
     */
    public void initContentViews() {
        contentLayout = new QBLinearLayout(context);
        contentLayout.setOrientation(QBLinearLayout.VERTICAL);
        contentLayout.setOnClickListener(this);
        contentLayout.setId(23);
        contentLayout.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams rlp1 = createContentLayoutParams();
        addView(contentLayout, rlp1);

        initActionBar(contentLayout);
        BottomShadowView bottomShadow = new BottomShadowView(getContext());

        LinearLayout.LayoutParams bslp = new LinearLayout.LayoutParams(-1, -1);
        bslp.weight = 1;
        addView(bottomShadow, bslp);
        BottomShadowView divider = new BottomShadowView(getContext());
        divider.setBackgroundColor(ResourceUtils.getColor(R.color.divider));
        LinearLayout.LayoutParams dlp = new LinearLayout.LayoutParams(-1, 1);
        addView(divider, dlp);
    }

    /**
     * Returns a new params object on each call, so refreshLayoutParams never shares an instance
     * between calls.
     */
    private LinearLayout.LayoutParams createContentLayoutParams() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = listLeftMargin;
        return lp;
    }

    /**
     * Builds footerRow and, outside simple mode, the follow widgets: avatar, name and follow
     * button. In simple mode those widgets stay null, and the code that uses them checks for that.
     * footerRow is attached to the given layout only for type-0 cards.
     */
    private void initFollowRow(LinearLayout contentLayout) {
        footerRow = new QBLinearLayout(context);
        footerRow.setOrientation(HORIZONTAL);
        footerRow.setGravity(Gravity.CENTER_VERTICAL);
        if (!feedsProvider.isSimpleMode()) {
            followRow = new QBLinearLayout(context);
            followRow.setId(9);
            followRow.setOnClickListener(this);
            followAvatar = new RoundedImageView(context);
            followAvatar.setRoundMode(2);
            followAvatar.setMaskColor(0x80DBDBDB);
            // A radius of half the size turns the square avatar into a circle.
            followAvatar.setRadius((float) (avatarSize / 2));
            followAvatar.setId(36);
            followAvatar.setOnClickListener(this);
            LinearLayout.LayoutParams followAvatar_LP = new LinearLayout.LayoutParams(avatarSize, avatarSize);
            followAvatar_LP.gravity = Gravity.CENTER_VERTICAL;
            followRow.addView(followAvatar, followAvatar_LP);
            followNameView = new SimpleImageTextView(context);
            followNameView.setPadding(0, ResourceUtils.getDimensionPixelSize(R.dimen.followNamePaddingTop), 0, 0);
            followNameView.setText("京东热卖");
            followNameView.setSingleLine(true);
            followNameView.setId(37);
            followNameView.setOnClickListener(this);
            followNameView.setTextSize(subTextSize);
            followNameView.setTextColor(titleTextColor);
            followNameView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams followNameView_LP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            followNameView_LP.gravity = Gravity.CENTER_VERTICAL;
            followNameView_LP.weight = 1;
            followNameView_LP.leftMargin = avatarTextMargin;
            followRow.addView(followNameView, followNameView_LP);
            followButton = new FollowButton(context);
            followButton.setId(38);
            followButton.resetClickTime();
            followButton.setPadding(ResourceUtils.getDimensionPixelOffset(R.dimen.followButtonPadding), 3,
                    ResourceUtils.getDimensionPixelOffset(R.dimen.followButtonPadding), 2);
            followButton.setOnClickListener(this);
            followButton.getLabel().setSingleLine();
            followButton.getLabel().setText("关注");
            followButton.setBorderColor(ResourceUtils.getColor(R.color.followBorder));
            followButton.getLabel().setIncludeFontPadding(false);
            followButton.getLabel().setTextSize(0, buttonTextSize);
            followButton.getLabel().setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            LinearLayout.LayoutParams followButton_LP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            followButton_LP.gravity = Gravity.CENTER_VERTICAL;
            followButton_LP.leftMargin = ResourceUtils.getDimensionPixelSize(R.dimen.followButtonMargin);

            // The wrapper gets id 22, and onClick forwards its clicks to followButton, so the
            // wider wrapper acts as the button's touch area.
            QBFrameLayout followBtnLayout = new QBFrameLayout(getContext());
            followBtnLayout.setId(22);
            followBtnLayout.setOnClickListener(this);
            FrameLayout.LayoutParams fblp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, subTextSize + 5);
            followBtnLayout.addView(followButton, fblp);
            followRow.addView(followBtnLayout, followButton_LP);
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        if (viewType == 0)
            contentLayout.addView(footerRow, lp);
    }

    /**
     * Builds the action bar (id 21, which opens the detail page). Its left part is the follow
     * footer for type 0, or an empty weighted spacer for types 1 and 2. Its right part is
     * actionRow, a fixed-width block holding the like, comment and share cells.
     */
    private void initActionBar(QBLinearLayout contentLayout) {
        QBLinearLayout actionBar = new QBLinearLayout(getContext());
        actionBar.setOnClickListener(this);
        actionBar.setId(21);
        actionBar.setOrientation(QBLinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams actionBar_LParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, rowHeight);

        contentLayout.addView(actionBar, actionBar_LParams);

        if (viewType == 0) {
            initFollowRow(((LinearLayout) actionBar));
        } else if (viewType == 1 || viewType == 2) {
            QBLinearLayout lay = new QBLinearLayout(context);
            lay.setOrientation(QBLinearLayout.HORIZONTAL);
            lay.setGravity(Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(-1, -1);
            llp.weight = 1;
            actionBar.addView(lay, llp);
        }

        actionRow = new QBLinearLayout(context);
        actionRow.setOrientation(QBLinearLayout.HORIZONTAL);
        actionRow.setGravity(Gravity.CENTER_VERTICAL);
        // A fixed width of actionWidth; the like and comment cells share it by weight after the
        // share cell takes its wrapped width.
        LinearLayout.LayoutParams alp = new LinearLayout.LayoutParams(actionWidth, rowHeight);
        actionRow.setPadding(0, 0, 0, 0);
        actionBar.addView(actionRow, alp);

        // like
        QBLinearLayout llikeRow = new QBLinearLayout(context);
        llikeRow.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(-1, -1);
        lllp.weight = 1;
        llikeRow.setId(2);
        llikeRow.setOnClickListener(this);
        // A left padding of 4 dp is used for all three cells.
        int offset = ResourceUtils.dpToPx(4);
        llikeRow.setPadding(offset, 0, 0, 0);
        QBFrameLayout likeBtnContainer = new QBFrameLayout(getContext());
        FrameLayout.LayoutParams likeBtnContainerLp = new FrameLayout.LayoutParams(-2, -1);
        likeBtnContainerLp.gravity = Gravity.LEFT;
        likeBtnContainer.addView(llikeRow, likeBtnContainerLp);
        actionRow.addView(likeBtnContainer, lllp);

        likeIcon = new QBImageView(context);
        LinearLayout.LayoutParams likeIcon_LParams = new LinearLayout.LayoutParams(ResourceUtils.getDimensionPixelSize(R.dimen.iconSize),
                ResourceUtils.getDimensionPixelSize(R.dimen.iconSize));
        likeIcon_LParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        // The icon does not take clicks and copies its parent's pressed state, so a tap on the
        // like row (id 2) tints the icon while onClick handles it.
        likeIcon.setClickable(false);
        likeIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        likeIcon.setDuplicateParentStateEnabled(true);
        likeIcon.setImageNormalPressIds(R.drawable.iconLike, R.color.iconNormal, 0, R.color.iconPressed);
        llikeRow.addView(likeIcon, likeIcon_LParams);

        likeCountView = new SimpleImageTextView(context);
        likeCountView.setText("");
        likeCountView.setMaxLines(1);
        // Long counts are cut in the middle, so both ends of the number stay visible.
        likeCountView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        likeCountView.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.spacingLarge));
        likeCountView.setTextColorNormalPressIds(R.color.iconNormal, R.color.textPressed);
        likeCountView.setGravity(Gravity.CENTER_VERTICAL);
        likeCountView.setClickable(false);
        likeCountView.setDuplicateParentStateEnabled(true);
        LinearLayout.LayoutParams likeCountView_LParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, textRowHeight);
        likeCountView_LParams.leftMargin = ResourceUtils.getDimensionPixelSize(R.dimen.likeCountMargin);
        llikeRow.addView(likeCountView, likeCountView_LParams);

        // comment
        QBLinearLayout commentViewParent = new QBLinearLayout(context);
        commentViewParent.setOrientation(QBLinearLayout.HORIZONTAL);
        commentViewParent.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -1);
        commentViewParent.setPadding(offset, 0, 0, 0);
        lp.weight = 1;
        lp.leftMargin = 0;
        commentViewParent.setId(3);
        commentViewParent.setOnClickListener(this);
        QBFrameLayout commentBtnContainer = new QBFrameLayout(getContext());

        FrameLayout.LayoutParams commentBtnContainerLp = new FrameLayout.LayoutParams(-2, -1);
        commentBtnContainerLp.gravity = Gravity.LEFT;
        commentBtnContainer.addView(commentViewParent, commentBtnContainerLp);
        actionRow.addView(commentBtnContainer, lp);

        // share
        QBLinearLayout shareViewParent = new QBLinearLayout(context);
        shareViewParent.setGravity(Gravity.CENTER);
        shareViewParent.setOrientation(QBLinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lpshare = new LinearLayout.LayoutParams(-2, -1);
        shareViewParent.setId(5);
        shareViewParent.setOnClickListener(this);
        shareViewParent.setPadding(offset, 0, ResourceUtils.getDimensionPixelSize(R.dimen.sharePaddingRight), 0);
        QBFrameLayout shareBtnContainer = new QBFrameLayout(getContext());

        FrameLayout.LayoutParams shareBtnContainerLp = new FrameLayout.LayoutParams(-2, -1);
        shareBtnContainerLp.gravity = Gravity.RIGHT;
        shareBtnContainer.addView(shareViewParent, shareBtnContainerLp);
        actionRow.addView(shareBtnContainer, lpshare);

        QBImageView shareIcon = new QBImageView(context);
        LinearLayout.LayoutParams shareIcon_LParams = new LinearLayout.LayoutParams(ResourceUtils.getDimensionPixelSize(R.dimen.iconSize),
                ResourceUtils.getDimensionPixelSize(R.dimen.iconSize));
        shareIcon.setDuplicateParentStateEnabled(true);
        shareIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        shareIcon.setImageNormalPressIds(R.drawable.iconShare, R.color.iconNormal, 0, R.color.iconPressed);
        shareIcon_LParams.gravity = Gravity.CENTER;
        shareViewParent.addView(shareIcon, shareIcon_LParams);

        QBImageView commentIcon = new QBImageView(context);
        LinearLayout.LayoutParams commentIcon_LParams = new LinearLayout.LayoutParams(ResourceUtils.getDimensionPixelSize(R.dimen.iconSize),
                ResourceUtils.getDimensionPixelSize(R.dimen.iconSize));
        commentIcon.setDuplicateParentStateEnabled(true);
        commentIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        commentIcon.setImageNormalPressIds(R.drawable.iconComment, R.color.iconNormal, 0, R.color.iconPressed);
        commentIcon_LParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        commentViewParent.addView(commentIcon, commentIcon_LParams);

        commentCountView = new SimpleImageTextView(context);
        commentCountView.setText("");
        commentCountView.setMaxLines(1);
        commentCountView.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.spacingLarge));
        commentCountView.setTextColorNormalPressIds(R.color.iconNormal, R.color.textPressed);
        commentCountView.setGravity(Gravity.CENTER_VERTICAL);
        commentCountView.setDuplicateParentStateEnabled(true);
        LinearLayout.LayoutParams commentCountView_LParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, textRowHeight);
        commentCountView_LParams.leftMargin = ResourceUtils.getDimensionPixelSize(R.dimen.commentCountMargin);
        commentViewParent.addView(commentCountView, commentCountView_LParams);
    }

    /**
     * Creates both description views, with their own text sizes; only secondaryTextView is
     * appended to the card here, and updateCommentCount hides both on every bind.
     */
    private void initDescriptionViews() {
        // description (Primary)
        primaryTextView = new BusinessTextView(context);
        primaryTextView.setId(6);
        primaryTextView.setOnClickListener(this);
        primaryTextView.setBackgroundColor(0);
        primaryTextView.setPadding(0, 0, 0, 0);
        primaryTextView.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.descriptionTextSize));
        primaryTextView.setTextColor(ResourceUtils.getColor(R.color.titleText));
        primaryTextView.setMaxLines(2);
        primaryTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        primaryTextView.setLineSpacing(ResourceUtils.getDimensionPixelSize(R.dimen.lineSpacing), 1.0f);
        LinearLayout.LayoutParams mTvLpPrimaryDescription = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mTvLpPrimaryDescription.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.spacingNormal);
        mTvLpPrimaryDescription.leftMargin = sideMargin;
        mTvLpPrimaryDescription.rightMargin = sideMargin;
        // description (Secondary)
        secondaryTextView = new BusinessTextView(context);
        secondaryTextView.setId(7);
        secondaryTextView.setOnClickListener(this);
        secondaryTextView.setBackgroundColor(0);
        secondaryTextView.setPadding(0, 0, 0, 0);
        secondaryTextView.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.subTextSize));
        secondaryTextView.setTextColor(ResourceUtils.getColor(R.color.titleText));
        secondaryTextView.setMaxLines(2);
        secondaryTextView.setGravity(Gravity.LEFT);
        secondaryTextView.setLineSpacing(ResourceUtils.getDimensionPixelSize(R.dimen.lineSpacing), 1.0f);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = sideMargin;
        lp.leftMargin = sideMargin;
        lp.rightMargin = sideMargin;
        addView(secondaryTextView, lp);
    }

    /**
     * Passing the same object again does nothing. Otherwise both bindings and extras are cleared,
     * so only one data source is active at a time. The VideoInfo fields are then copied into a new
     * AppFeedsRecommendedVideo, the inverse of buildPlayParams. Unlike setItemData, this path
     * leaves isPausedByScreen unchanged.
     */
    public void setVideoData(VideoInfo data) {
        if (this.videoData == data) {
            return;
        }
        videoData = null;
        this.itemData = null;
        extraData = null;

        if (data == null) {
            updatePlayer();
            return;
        }
        extraData = data.extras;

        this.videoData = data;

        extraInfo = "";

        // A new model is built for each bind, so onWUPTaskSuccess can tell replies meant for this
        // bind by reference even when the video id repeats.
        video = new AppFeedsRecommendedVideo();
        video.video = new AppRecommendedVideo();
        video.video.cdnInfo = new AppRecommendedVideoCDNInfo();
        video.video.circleInfo = new AppRecommendedVideoCircleInfo();
        video.videoId = data.videoId;
        video.video.channelId = data.channelId;
        video.video.jumpUrl = data.jumpUrl;
        video.video.cdnInfo.host = data.host;
        video.video.videoUrl = data.videoUrl;
        video.video.videoType = data.videoType;
        video.video.author = data.author;
        video.video.coverUrl = data.coverUrl;
        video.video.cdnInfo.timeoutMs = data.timeoutMs;
        video.video.title = data.title;
        video.video.videoId = StringUtils.parseInt(data.videoIdStr, 0);
        video.video.circleInfo.circleName = data.circleName;
        video.video.circleInfo.circleUrl = data.circleUrl;
        video.video.authorId = data.authorId;
        video.video.likeCount = data.likeCount;
        video.video.circleInfo.circleId = data.circleId;
        video.video.circleInfo.circleIcon = data.circleIcon;
        video.video.commentCount = data.commentCount;
        video.video.circleInfo.circleType = data.circleType;
        video.video.circleInfo.memberCount = data.memberCount;
        video.video.sessionId = data.sessionId;
        video.reportInfo = data.feedsReportInfo;
        video.extInfo = data.extInfo;
        video.video.reportInfo = data.reportInfo;
        extraInfo = data.extraInfo;

        // These refreshes all read `video`, so it has to be fully filled first; updatePlayer runs
        // last so the container gets parameters built from the finished model.
        updateTitle();
        updateFollowArea();
        updateLikeState();
        updateCommentCount();
        player.coverView.setUrl(video.video.coverUrl);
        player.showRecommendedVideo(video);
        setFollowVisibility();
        updatePlayer();
    }

    /**
     * Same steps as setVideoData, but it uses the item's own model instead of copying, and it
     * clears isPausedByScreen so a reused card can auto-advance again.
     */
    public void setItemData(FeedsVideoItemHeight data) {
        if (this.itemData == data) {
            return;
        }
        videoData = null;
        this.itemData = null;
        extraData = null;

        if (data == null) {
            updatePlayer();
            return;
        }
        extraData = data.extras;

        this.itemData = data;

        isPausedByScreen = false;

        extraInfo = "";

        video = data.video;
        updateTitle();
        updateFollowArea();
        updateLikeState();
        updateCommentCount();
        player.coverView.setUrl(video.video.coverUrl);
        player.showRecommendedVideo(this.itemData.video);
        setFollowVisibility();
        updatePlayer();
    }

    /**
     * Hides the button but keeps its space for type-1 cards and for videos with no circle id.
     * Otherwise it ends the loading state and sets the label and border color from the follow
     * manager's current state, so the button matches the manager after any follow result.
     */
    private void setFollowVisibility() {
        if (followButton != null) {
            if (viewType == 1 || TextUtils.isEmpty(video.video.circleInfo.circleId)) {
                followButton.setVisibility(INVISIBLE);
            } else {
                followButton.setVisibility(View.VISIBLE);
                followButton.setLoading(false);
                if (FeedsVideoFollowManager.getInstance().isFollowing(video.video.circleInfo.circleId)) {
                    followButton.getLabel().setText("已关注");
                    followButton.resetClickTime();
                    followButton.setBorderColor(ResourceUtils.getColor(R.color.followedBorder));
                    followButton.getLabel().setTextSize(0, buttonTextSize);
                } else {
                    followButton.getLabel().setText("关注");
                    followButton.resetClickTime();
                    followButton.setBorderColor(ResourceUtils.getColor(R.color.followBorder));
                    followButton.getLabel().setTextSize(0, buttonTextSize);
                }
                followNameView.setText(buildFollowName());
            }
        }
    }

    private void initPlayer() {
        if (player == null) {
            // The container subclass calls the adapter when it is ready, so the adapter must be
            // bound before the container becomes ready.
            player = new FeedsVideoContainer(context) {
                @Override
                public void onReady() {
                    FeedsVideoPageItemView.this.adapter.playNext(FeedsVideoPageItemView.this.playPosition, true);
                }
            };
            player.addContainerListener(this);
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(-1, -1);
            playerContainer.addView(player, flp);

            // This view listens to the container's player, so the container calls back into it.
            player.addPlayerListener(this);
        }
    }

    /**
     * Rebuilds the title row's params with the same type-based margins as initTitleRow each time
     * the title changes.
     */
    public void updateTitle() {
        if (FeedsVideoItemHeight.isTextLayoutEnabled()) {
            titleView.setText(video.video.title);
            LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(-1, -2);
            if (viewType == 1) {
                tlp.topMargin = topMarginCompact;
            } else if (viewType == 0) {
                tlp.topMargin = topMarginDefault;
            }
            tlp.bottomMargin = bottomMargin;
            titleRow.setLayoutParams(tlp);
        }
    }

    public void refreshLayoutParams() {
        contentLayout.setLayoutParams(createContentLayoutParams());
    }

    /**
     * Three cases. A type-2 card fills its author bar with the circle icon, the author id and the
     * member count plus its suffix. Outside simple mode, when both author id and circle name are
     * present, the follow row is shown and its data filled in. Otherwise the row is hidden and
     * recommendCount is reset.
     */
    private void updateFollowArea() {
        if (headerView != null) {
            headerView.avatarView.setUrl(video.video.circleInfo.circleIcon);
            headerView.nameView.setText(video.video.authorId);
            headerView.descView.setText(video.video.circleInfo.memberCount + "关注");
        } else if (!feedsProvider.isSimpleMode() && video.video.authorId != null && video.video.circleInfo.circleName != null) {
            // The height changes only when visibility actually flips, so repeated binds don't
            // stack. The row starts out visible, so with a height of 600 and a delta of 40, a
            // first bind without an author gives 560, and a later bind with one gives 600 again.
            if (followRow != null && followRow.getVisibility() != View.VISIBLE) {
                followRow.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams lp = getLayoutParams();
                if (lp != null) {
                    lp.height += collapsedHeightDelta;
                    setLayoutParams(lp);
                }
            }
            followAvatar.setUrl(video.video.circleInfo.circleIcon);
            followNameView.setText(buildFollowName());
            // Pushes this video's member count into the shared follow manager, so other cards for
            // the same circle can read it.
            FeedsVideoFollowManager.getInstance().setTagUserNum(video.video.circleInfo.circleId, video.video.circleInfo.memberCount);
        } else {
            if (followRow != null && followRow.getVisibility() == View.VISIBLE) {
                followRow.setVisibility(View.GONE);
                ViewGroup.LayoutParams lp = getLayoutParams();
                if (lp != null) {
                    lp.height -= collapsedHeightDelta;
                    setLayoutParams(lp);
                }
            }
            recommendCount = 0;
        }
    }

    /**
     * Width budget for the name: the screen width minus the avatar and its margin, the action
     * block, the list margin, three button-text widths for the follow button, and 5 dp. For
     * example 1080 - 120 - 360 - 48 - 108 - 15 gives 429 px, and the author id is cut in the
     * middle to fit.
     */
    private String buildFollowName() {
        int maxWidth = ScreenUtils.getScreenWidth() - (avatarSize + avatarTextMargin) - actionWidth - (listLeftMargin)
                - buttonTextSize * 3 - ResourceUtils.dpToPx(5);
        return StringUtils.getWrapString(video.video.authorId, followNameView.getTextSize(), maxWidth,
                TextUtils.TruncateAt.MIDDLE);
    }

    /**
     * A liked video gets the pressed tint and shows likeCount plus one. With likeCount 9, a liked
     * video shows the formatted 10 and an unliked one shows 9; an unliked video with a count of 0
     * shows blank text.
     */
    public void updateLikeState() {
        boolean liked = VideoPraiseManager.getInstance().isPraised(video.video.videoId);
        if (liked) {
            likeIcon.setImageNormalPressIds(R.drawable.iconLike, R.color.iconPressed, 0, 0);
            likeCountView.setTextColor(ResourceUtils.getColor(R.color.iconPressed));
        } else {
            likeIcon.setImageNormalPressIds(R.drawable.iconLike, R.color.iconNormal, 0, R.color.iconPressed);
            likeCountView.setTextColorNormalPressIds(R.color.iconNormal, R.color.textPressed);
        }
        if (liked) {
            likeCountView.setText(VideoHelper.formatCount(video.video.likeCount + 1, null));
        } else if (video.video.likeCount == 0) {
            likeCountView.setText("");
        } else {
            likeCountView.setText(VideoHelper.formatCount(video.video.likeCount, null));
        }
    }

    @Override
    public void onClick(View view) {
        // While locked, every click is swallowed, including like, share and follow.
        if (isLocked) {
            return;
        }
        switch (view.getId()) {
        case 3:
        case 6:
        case 7:
        case 20:
        // Ids 3 (comment), 6 and 7 (descriptions), 21 (action bar) and 20 open the detail page.
        // The card is scrolled into view first, then a FeedsVideoItemView is built from the
        // current play parameters and handed this card's player and container. isNavigating lets
        // the following onLeave keep the cover as it is.
        case 21: { // actionbar
            extras = null;
            isNavigating = true;
            prepareForPlay();
            StatManager.getInstance().statEvent("ADHF33");
            adapter.scrollIntoView(this, true);
            FeedsVideoItemView view2 = new FeedsVideoItemView(getContext(), false, buildPlayParams(), pageParams, player, playerContainer,
                    adapter.getTag());
            pageParams.host.addPage(view2);
            break;
        }
        // A title click opens the same page, with true instead of false as the second constructor
        // argument.
        case 18: {
            extras = null;
            isNavigating = true;
            prepareForPlay();
            StatManager.getInstance().statEvent("ADHF33");
            adapter.scrollIntoView(this, true);
            FeedsVideoItemView detailView = new FeedsVideoItemView(getContext(), true, buildPlayParams(), pageParams, player, playerContainer,
                    adapter.getTag());
            pageParams.host.addPage(detailView);
            break;
        }
        case 4:
            StatManager.getInstance().statEvent("ADHF34");
            break;
        // The listener is registered before the share starts, so the finish callback can reach it;
        // it removes itself when called. A result of 0 increments the share record, sends a stat
        // and reports ad action 9. The share call takes 33 when the video has no extInfo and 32
        // when it has one, and the event handler is then given this video's ids and the adapter.
        case 5:
            if (QBContext.getInstance().getService(IShare.class) != null) {
                shareListener = new ShareStateListener() {
                    @Override
                    public void onShareInfoUpdated() {
                    }

                    @Override
                    public void onShareFinished(int errCode, int platformId) {
                        LogUtils.d("onShareFinished", "code = " + errCode);
                        QBContext.getInstance().getService(IShare.class).removeShareStateListener(shareListener);
                        if (errCode == 0) {
                            RecordCounter.getInstance().increment(Long.valueOf(video.video.videoId), video.video.rank);
                            StatManager.getInstance().statEvent("ADHP30");
                            reportAdStats(9);
                        }
                    }
                };
                QBContext.getInstance().getService(IShare.class).addShareStateListener(shareListener);
            }
            if (video.extInfo == null) {
                VideoHelper.share(context, video.video.title, video.video.sessionId, 3, 33,
                        video.video.channelId, player.coverView.getUrl());
            } else {
                VideoHelper.share(context, video.video.title, video.video.sessionId, 3, 32,
                        video.video.channelId, player.coverView.getUrl());
            }
            FeedsVideoItemEventHandler.getInstance().setVideoData(String.valueOf(video.video.videoId), video.reportInfo, video.extInfo);
            FeedsVideoItemEventHandler.getInstance().setListener(adapter);
            StatManager.getInstance().statEvent("ADHF35");
            break;
        // The button shows loading at once; the follow-result callbacks call setFollowVisibility,
        // which ends it.
        case 38:// follow
            followButton.setLoading(true);
            if (FeedsVideoFollowManager.getInstance().isFollowing(video.video.circleInfo.circleId))
                unfollowWithLogin();
            else
                followWithLogin();
            break;
        case 33:// user tag
            Object tag = view.getTag();
            if (tag instanceof AppTag) {
                AppTag tagInfo = (AppTag) tag;
                StatManager.getInstance().statEvent("AWSP084");
                String tabId = null;
                VideoPageParams feedsTabView = feedsProvider.getPageData();
                if (feedsTabView != null && !TextUtils.isEmpty(feedsTabView.tabId))
                    tabId = feedsTabView.tabId;
                String url = "qb://video/feedsvideo?tagId=" + tagInfo.tagName;
                if (!TextUtils.isEmpty(tabId))
                    url += "&tabid=" + tabId;
                FeedsVideoUtils.openFeedsUrl(url);
            }
            break;
        case 22:
            followButton.onClick(followButton);
            break;
        // The first tap on a video registers it with the praise manager at its base count, and
        // only then sends the stat and ad action 15. Every tap records a praise or an unpraise
        // depending on the manager's current state, reports the records, and redraws the like
        // cell.
        case 2:
            if (video != null) {
                VideoPraiseManager praiseManager = VideoPraiseManager.getInstance();
                if (!praiseManager.containsPraiseId(Long.valueOf(video.video.videoId))) {
                    praiseManager.addPraise(video.video.videoId, video.video.likeCount);
                    StatManager.getInstance().statEvent("ADHF32");
                    reportAdStats(15);
                }

                if (!praiseManager.isPraised(video.video.videoId)) {
                    praiseManager.recordPraise(video.video.videoId, video.video.circleInfo.circleIcon, video.video.circleInfo.circleId);
                } else {
                    praiseManager.recordUnpraise(video.video.videoId, video.video.circleInfo.circleIcon, video.video.circleInfo.circleId);
                }
                praiseManager.reportRecords();
                updateLikeState();
            }
            break;
            case 9:// followRow;
                StatManager.getInstance().statEvent("ADHP26");
                openVideoDetail();
                break;
            // The avatar, the name and the type-2 author bar (all id 37 or 36) open the author's
            // home page, but only when the video has a circle id.
            case 36:// followAvatar
            case 37:// followName;
                if (!TextUtils.isEmpty(video.video.circleInfo.circleId)) {
                    String url = VideoUserHomePage.buildUserHomeUri(video.video.circleInfo.circleId, video.video.authorId,
                            video.video.circleInfo.circleName);
                    new WindowRequest(url).setFrom((byte) 1).load();
                }
                break;

            default:
                break;

        }
    }

    private void prepareForPlay() {
    }

    @Override
    public void attachView(View view, int viewWidth, int viewHeight) {
    }

    @Override
    public void stop() {
    }

    /**
     * These getters read fields of `video` and return null, 0, -1 or an empty string when no video
     * is bound.
     */
    @Override
    public String getVid() {
        return video != null ? video.video.coverUrl : null;
    }

    @Override
    public String getPlayUrl() {
        return video != null ? video.video.cdnInfo.host : null;
    }

    @Override
    public int getPosition() {
        return video != null ? video.video.cdnInfo.timeoutMs : 0;
    }

    @Override
    public String getTitle() {
        return video != null ? video.video.videoUrl : null;
    }

    @Override
    public String getCoverUrl() {
        String jumpUrl = null;
        if (video != null) {
            jumpUrl = video.video.jumpUrl;
        }
        if (TextUtils.isEmpty(jumpUrl)) {

        }
        return jumpUrl;
    }

    @Override
    public String getAuthor() {
        return video != null ? video.video.title : null;
    }

    @Override
    public String getSummary() {
        return video != null ? String.valueOf(video.video.videoId) : "";
    }

    @Override
    public String getShareUrl() {

        return video.source;
    }

    @Override
    public int getDuration() {
        return video != null ? video.video.videoType : -1;
    }

    /**
     * A forced update is ignored while the mask is fully clear. With maskAlpha at 0,
     * setMaskAlpha(120, true) leaves it at 0, while setMaskAlpha(120, false) sets 120.
     * postInvalidate lets the call come from any thread.
     */
    public void setMaskAlpha(int maskAlpha, boolean force) {
        if (force && this.maskAlpha == 0) {
            return;
        }
        this.maskAlpha = maskAlpha;
        postInvalidate();
    }

    /**
     * Children are drawn first, so the mask sits on top of them. The alpha is clamped, so 300
     * becomes 255 and -5 becomes 0. The black rectangle covers the whole card unless it is
     * playing, has a player and is unlocked.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        canvas.save();
        int alpha = Math.max(0, Math.min(255, maskAlpha));
        maskPaint.setColor(Color.argb(alpha, 0, 0, 0));
        maskRect.set(0, 0, getWidth(), getHeight());

        if (!playing || player == null || isLocked) {
            canvas.drawRect(maskRect, maskPaint);
        }
        canvas.restore();

    }

    @Override
    public void pause() {
    }

    @Override
    public void onFullScreenMode(boolean fullscreen) {

        LogUtils.d("H5FeedsVideoPageItemView", String.format("onFullScreenMode fullscreen = %b", fullscreen));
        // Reports only on entering fullscreen, and only for auto-play videos.
        if (fullscreen && video != null && video.video != null && video.video.autoPlay) {
            ReportUtils.reportFeedsVideoFullScreen(context, 0, video.video.videoId, video.video.author);
        }
    }

    @Override
    public void onPlayerDestroyed() {
    }

    @Override
    public void onVideoStartShowing() {
    }

    @Override
    public void onPrepared(int duration, int width, int height) {
    }

    @Override
    public void onPlayed() {
    }

    @Override
    public void onPaused() {
    }

    /**
     * Unless a screen mode has paused it, completion asks the adapter to schedule play for this
     * position with a 3000 ms argument.
     */
    @Override
    public void onCompletion() {
        if (adapter != null && !isPausedByScreen)
            adapter.schedulePlay(playPosition, 3000L);
    }

    @Override
    public void onSeekComplete(int mediaPlayerId) {
    }

    @Override
    public void onError(int err, int errType) {
    }

    @Override
    public void onBufferingUpdate(int perent) {
    }

    /**
     * Decides on each progress tick whether to ask for a recommendation. It does so only when none
     * is pending for this data, the adapter is active and is a FeedsVideoAdapter, and more than 80
     * percent has played. With a duration of 100000, 85000 qualifies and 80000 does not. A
     * duration of 0 makes a positive position divide to infinity, which also qualifies.
     */
    @Override
    public void onTimeUpdate(int position) {
        LogUtils.d("H5FeedsVideoPageItemView", "onTimeUpdate : " + position);
        boolean hasRecommend = false;
        if (extraData != null && extraData.containsKey("ext_key_has_recommend"))
            hasRecommend = (Boolean) extraData.get("ext_key_has_recommend");
        LogUtils.d("H5FeedsVideoPageItemView", "hasRecommed : " + hasRecommend);
        LogUtils.d("H5FeedsVideoPageItemView", "adapter isActived : " + adapter.isActive());
        if (!hasRecommend && adapter.isActive()) {
            int duration = player.getDuration();
            LogUtils.d("H5FeedsVideoPageItemView", "duration : " + duration);
            float percent = (float) position / duration;
            LogUtils.d("H5FeedsVideoPageItemView", "percent : " + percent);
            // once most of the video has played, ask for one recommended video to insert after this item
            if (percent > 0.8 && (adapter instanceof FeedsVideoAdapter)) {
                // The flag is set before sending, because ticks keep arriving while the request is
                // pending; every failure path clears it, so a later tick can try again.
                if (extraData == null) {
                    extraData = new HashMap<String, Object>();
                }
                extraData.put("ext_key_has_recommend", true);
                LogUtils.d("H5FeedsVideoPageItemView", "sendReq : GetAppFeedsVideosReq");
                RawWupRequest reqTask = new RawWupRequest("videoApp", "getFeedsVideos");
                EventLogger.recordEventWithLevel("ListRecommend", video.video.title, "sendReq : ", "", "devuser", 1, 2);
                reqTask.setClassLoader(FeedsVideoDataHelper.class.getClassLoader());
                reqTask.setRequestCallBack(this);
                reqTask.put("req", buildRecommendRequest());
                // Binding the current model lets the callbacks drop replies once the card has been
                // rebound to other data.
                reqTask.setBindObject(video);
                // A request that cannot be queued goes straight to the failure handler, which
                // clears the flag.
                if (!WUPTaskProxy.send(reqTask)) {
                    onWUPTaskFail(reqTask);
                }
            }
        }
    }

    @Override
    public void onLoseControl() {
    }

    @Override
    public void onScreenModeChanged(int modeFrom, int modeTo) {
        LogUtils.d("H5FeedsVideoPageItemView", "onScreenModeChanged : " + modeFrom + "-->" + modeTo);
        // Mode 101 clears the screen pause and, if playback had completed, schedules play with -1.
        // Modes 102, 104 and 105 block auto-advance in onCompletion.
        switch (modeTo) {

        case 101:
            isPausedByScreen = false;
            if (player.isCompleted())
                adapter.schedulePlay(getPlayPosition(), -1L);
            break;

        case 102:
        case 104:
        case 105:
            isPausedByScreen = true;
            break;
        }
    }

    @Override
    public void onPlayExtraEvent(String info, Bundle data) {

    }

    @Override
    public void resume() {
        if (playing) {
        }
    }

    @Override
    public String getExtraUrl() {
        return null;
    }

    /**
     * A count of 0 shows blank text instead of a zero. Both description views are hidden here on
     * every bind.
     */
    private void updateCommentCount() {
        int commentCount = video.video.commentCount;
        if (commentCount == 0) {
            commentCountView.setText("");
        } else {
            commentCountView.setText(VideoHelper.formatCount(commentCount, null));
        }

        primaryTextView.setVisibility(GONE);
        secondaryTextView.setVisibility(GONE);
    }

    @Override
    public FeedsVideoCardLayout getDetailView() {
        return null;
    }

    public void openVideoDetail() {
        String url = (video.video == null || video.video.adInfo == null) ? null : video.video.circleInfo.circleUrl;
        FeedsVideoUtils.openFeedsUrl(url);
    }

    @Override
    public void setPlayState(byte state) {
        // Only marks the card as scrolled; the state value is not used.
        isScrolled = true;
    }

    @Override
    public int getPlayPosition() {
        return playPosition;
    }

    @Override
    public void reset() {
        // Releases the shared container's player; prepare only hides the control panel.
        player.release();
    }

    @Override
    public void prepare() {
        player.hidePanel();
    }

    /**
     * Reports exposure once per data object, then sets the free-flow control from QueenConfig.
     */
    @Override
    public void startPlay() {
        boolean isExp = false;
        if (videoData != null) {
            isExp = videoData.exposed;
        }
        // Read as (!isExp && itemData != null) ? !itemData.exposed : !isExp. With VideoInfo bound,
        // the test is whether it is not yet exposed. With an item bound, isExp is false, so the
        // item's own flag decides. With neither bound, the result is true.
        if (!isExp && itemData != null ? !itemData.exposed : !isExp) {
            LogUtils.d("onExposure", "vid" + "[" + video.video.videoId + "]" + "tid[" + adapter.getTag() + "]" + "ReportInfo[" + video.video.reportInfo + "]");
            FeedsVideoReporter.getInstance().reportExposure(video.video.reportInfo, "expose", "" + video.video.videoId, adapter.getTag());
            if (videoData != null)
                videoData.exposed = true;
            if (itemData != null)
                itemData.exposed = true;
        }
        setPlayerEnabled(QueenConfig.isQueenEnable());
    }

    @Override

    public void setPosition(int position) {
        this.playPosition = position;
    }

    @Override
    public void bindAdapter(VideoAutoPlayAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Rebuilds a VideoInfo from `video`, mirroring the copy in setVideoData, and needs a bound
     * video. Ad data is attached only for auto-play videos whose adInfo has click URLs or track
     * info; click URLs are added into the new object's list.
     */
    public VideoInfo buildPlayParams() {
        VideoInfo data = new VideoInfo();

        data.isLive = false;
        data.videoId = video.videoId;
        data.jumpUrl = video.video.jumpUrl;
        data.host = video.video.cdnInfo.host;
        data.videoUrl = video.video.videoUrl;
        data.videoType = video.video.videoType;
        data.author = video.video.author;
        data.coverUrl = video.video.coverUrl;
        data.timeoutMs = video.video.cdnInfo.timeoutMs;
        // Falls back to the formatted duration when no duration text was supplied.
        data.extraInfo = TextUtils.isEmpty(extraInfo) ? ConcernVideosView.formatDuration(video.video.duration) : extraInfo;

        data.channelId = video.video.channelId;
        data.title = video.video.title;
        data.videoIdStr = String.valueOf(video.video.videoId);
        data.circleName = video.video.circleInfo.circleName;
        data.circleUrl = video.video.circleInfo.circleUrl;
        data.authorId = video.video.authorId;
        data.likeCount = video.video.likeCount;
        data.circleId = video.video.circleInfo.circleId;
        data.circleIcon = video.video.circleInfo.circleIcon;
        data.circleType = video.video.circleInfo.circleType;
        data.memberCount = video.video.circleInfo.memberCount;
        data.sessionId = video.video.sessionId;
        data.feedsReportInfo = video.reportInfo;
        data.extInfo = video.extInfo;

        data.reportInfo = video.video.reportInfo;

        if (video.video.autoPlay && video.video.adInfo != null && (video.video.adInfo.clickUrls != null || video.video.adInfo.trackInfo != null)) {
            data.hasAd = true;
            data.adInfo = new VideoAdInfo();
            if (video.video.adInfo.clickUrls != null)
                data.adInfo.clickUrls.addAll(video.video.adInfo.clickUrls);
            data.adInfo.trackInfo = video.video.adInfo.trackInfo;
        }
        return data;
    }

    /**
     * Called at the end of both data setters and by showControls; it always passes true.
     */
    @Override
    public void updatePlayer() {
        applyVideoData(true);
    }

    @Override
    public void showControls() {
        updatePlayer();
    }

    /**
     * Resets the overlay, with loading stopped and hidden and the play icon, shadow, duration,
     * play count, title and cover shown. It then pushes the rebuilt parameters into the container
     * and mutes it; adapter.getTag() requires a bound adapter.
     */
    private void applyVideoData(boolean autoPlay) {
        VideoInfo videoInfo = buildPlayParams();

        player.loadingView.stopLoading();
        player.loadingView.setVisibility(View.GONE);
        player.playIcon.setVisibility(View.VISIBLE);
        player.bottomShadow.setVisibility(View.VISIBLE);
        player.durationView.setVisibility(View.VISIBLE);
        player.playCountView.setVisibility(View.VISIBLE);

        if (player.titleView != null)
            player.titleView.setVisibility(View.VISIBLE);
        player.coverView.setVisibility(View.VISIBLE);

        player.coverView.setUrl(videoInfo.coverUrl);
        player.setVideoUrl(videoInfo.jumpUrl, false);
        player.setTitle(videoInfo.title);
        player.setStatFrom(videoInfo.videoIdStr);
        player.setStatParams(videoInfo.reportInfo);
        player.setStatExtra(adapter.getTag());
        player.setPageUrl(videoInfo.author);
        player.setDurationText(videoInfo.extraInfo);
        player.setPlayCount(videoInfo.channelId);
        player.setRecordInfo(videoInfo.videoIdStr, videoInfo.circleIcon, videoInfo.circleId);
        player.setMuted(true);
    }

    @Override
    public boolean isPlayingState() {
        return playing;
    }

    @Override
    public boolean isForeground() {
        return isWindowActive;
    }

    /**
     * Ready means a player exists and is not currently playing.
     */
    @Override
    public boolean isReady() {
        return player != null && !player.isPlaying();
    }

    @Override
    public boolean isPaused() {
        return !playing;
    }

    @Override
    public void setCoverVisible(boolean visible) {
        player.showCover(visible);
    }

    @Override
    public void onVideoBuffered() {
        player.loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onVideoEvent() {
    }

    @Override
    public String getPageUrl() {
        return video != null ? video.video.pageUrl : null;
    }

    @Override
    public int getVideoType() {
        return video != null ? video.video.videoType : 0;
    }

    @Override
    public String getNextUrl() {
        return video != null ? video.video.jumpUrl : null;
    }

    @Override
    public String getAdvGroupId() {
        return (video == null || video.video.adInfo == null) ? null : video.video.adInfo.adId;
    }

    @Override
    public String getCdnUrl() {
        return (video == null || video.video.cdnInfo == null) ? null : video.video.cdnInfo.url;
    }

    @Override
    public int getSniffTime() {
        return (video == null || video.video.cdnInfo == null) ? 0 : video.video.cdnInfo.timeoutMs;
    }

    public void setHolder(final FeedsVideoHolder holder) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);

    }

    /**
     * When already logged in it follows at once; otherwise it asks for login and follows on
     * success. On login failure it shows a toast and posts setFollowVisibility to the main thread,
     * which takes the button out of its loading state.
     */
    private void followWithLogin() {
        StatManager.getInstance().statEvent("AWSP002");
        if (CircleLoginManager.getInstance().isLoggedIn()) {
            followAuthor();
        } else {
            CircleLoginManager.getInstance().requestLogin(new CircleLoginManager.LoginCallback() {
                @Override
                public void onSuccess() {
                    followAuthor();
                }

                @Override
                public void onFail() {
                    MttToaster.show("登陆失败, 请重试", 2000);
                    BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
                        @Override
                        public void run() {
                            setFollowVisibility();
                        }
                    });
                }
            });
        }
    }

    /**
     * Same login gate as followWithLogin, but it unfollows on success; on failure it only shows a
     * toast.
     */
    private void unfollowWithLogin() {
        if (CircleLoginManager.getInstance().isLoggedIn()) {
            unfollowAuthor();
        } else {
            CircleLoginManager.getInstance().requestLogin(new CircleLoginManager.LoginCallback() {
                @Override
                public void onSuccess() {
                    unfollowAuthor();
                }

                @Override
                public void onFail() {
                    MttToaster.show("登陆失败, 请重试", 2000);
                }
            });
        }
    }

    /**
     * On success the member count goes up by one (41 becomes 42) and the circle type is set to the
     * returned uid. The new count is pushed to the follow manager, so other cards for the same
     * circle see it, and the button is refreshed. On error it shows the message and refreshes the
     * button.
     */
    private void followAuthor() {
        FeedsVideoFollowManager.getInstance().followUser(video.video.circleInfo.circleId, video.video.circleInfo.circleName, video.video.authorId,
                new FeedsVideoFollowManager.FollowCallback() {
                    @Override
                    public void onFollowResult(FollowInfo followUserInfo) {
                        video.video.circleInfo.memberCount++;
                        video.video.circleInfo.circleType = followUserInfo.getUid();
                        FeedsVideoFollowManager.getInstance().setTagUserNum(video.video.circleInfo.circleId, video.video.circleInfo.memberCount);
                        setFollowVisibility();
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        MttToaster.show(errorMsg, 2000);
                        setFollowVisibility();
                    }
                });
    }

    /**
     * Mirror of followAuthor, but it lowers the member count by one (42 becomes 41).
     */
    private void unfollowAuthor() {
        FeedsVideoFollowManager.getInstance().unfollowUser(video.video.circleInfo.circleId, new FeedsVideoFollowManager.FollowCallback() {
            @Override
            public void onFollowResult(FollowInfo followUserInfo) {
                video.video.circleInfo.memberCount--;
                video.video.circleInfo.circleType = followUserInfo.getUid();
                FeedsVideoFollowManager.getInstance().setTagUserNum(video.video.circleInfo.circleId, video.video.circleInfo.memberCount);
                setFollowVisibility();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                MttToaster.show(errorMsg, 2000);
                setFollowVisibility();
            }
        });
    }

    /**
     * Read by the message handler and by isForeground.
     */
    public void setWindowActive(boolean active) {
        isWindowActive = active;
    }

    /**
     * Does nothing before initPlayer has created the container.
     */
    public void setPlayerEnabled(boolean enabled) {
        if (player != null) {
            player.setFreeFlowVisible(enabled);
        }
    }

    /**
     * Returns early when no video is bound or when the event is for another circle; otherwise it
     * refreshes the button, so every card for that circle shows the same follow state.
     */
    @Override
    public void onUserTagChanged(String tagId, String circleId, int userNum) {
        if (video == null || video.video == null || video.video.circleInfo == null)
            return;
        if (!TextUtils.equals(video.video.circleInfo.circleId, circleId)) {
            return;
        }
        setFollowVisibility();
    }

    /**
     * Only auto-play videos with track info report. Each URL in the list stored under key 25 gets
     * "&acttype=" plus the action type, so ".../t?a=1" with type 9 becomes ".../t?a=1&acttype=9",
     * and is reported asynchronously.
     */
    private void reportAdStats(int actType) {
        if (video.video.autoPlay && video.video.adInfo != null && video.video.adInfo.trackInfo != null) {
            LogUtils.d("H5FeedsVideoPageItemView", "reportToADStatUrls() called with: actionType = [" + actType + "], mStatUrl.size = " + video.video.adInfo.trackInfo.size());
            List<String> list = video.video.adInfo.trackInfo.get(25);
            if (list != null) {
                Iterator<String> iterator = list.iterator();
                while (iterator.hasNext()) {
                    String url = iterator.next();
                    url = url + "&acttype=" + actType;
                    ReportUtils.asyncReportAdvWithUrl(url);
                }
            }
        }
    }

    @Override
    public boolean isBlocked() {
        return false;
    }

    @Override
    public String getReportUrl() {
        String url = video != null ? "qb://video/feedsvideo/comment?videoId=" + video.video.videoId + "&videoUrl=" + video.video.jumpUrl
                + "&commentUrl=" + video.video.commentUrl : null;
        LogUtils.d("tracer-H5FeedsVideoPageItemView", "getWebPageUrl|" + url);
        return url;
    }

    public void setAdMode(boolean istrue) {
        isAd = istrue;
    }

    /**
     * The changed flag becomes the force argument, so a forced offset cannot darken a card whose
     * mask is clear.
     */
    @Override
    public void onOffsetChanged(int percent, boolean changed) {
        setMaskAlpha(percent, changed);
    }

    @Override
    public int getItemTopFraction() {
        // Returns the player container's top in this card's coordinates, in pixels.
        return playerContainer.getTop();
    }

    @Override
    public View getItemView() {
        // Returns the player container rather than the whole card.
        return playerContainer;
    }

    @Override
    public void setPlaying(boolean playing) {
        // Both calls start the player (the flag only picks a smooth start), so the item is playing.
        this.playing = true;
        // Redraws so dispatchDraw stops painting the mask now that the card counts as playing.
        postInvalidate();
        player.startPlay(playing);
    }

    @Override
    public void onLeave() {
        // Shows no cover after a normal leave; after a detail-page click the cover is left as it
        // is once.
        if (!isNavigating) {
            player.showCover(false);
        }
        isNavigating = false;
    }

    @Override
    public boolean isVideoPlaying() {
        return player.isPlaying();
    }

    @Override
    public void onPlayRequested(boolean immediately) {
        // A request that is not immediate scrolls the card fully into view first.
        isDisplayed = false;
        if (!immediately) {
            adapter.scrollIntoView(this, false);
        }
    }

    /**
     * Asks for one video after the current one: lastCursor is the current video id as a string,
     * pageSize is 1 and refresh is true. The profile is the one set by setProfile and may be null;
     * the account is attached only when the user is logged in.
     */
    private GetAppFeedsVideosReq buildRecommendRequest() {
        GetAppFeedsVideosReq req = new GetAppFeedsVideosReq();
        req.sessionId = QBContext.getInstance().getService(IConfigService.class).getQUA2_V3();
        req.channelId = GuidManager.getInstance().getGuidHex();
        req.tabId = FeedsVideoDataHelper.getNetworkType();
        req.lastCursor = "" + video.video.videoId;
        req.pageSize = 1;
        req.scene = QBContext.getInstance().getService(IAccountService.class).getCurrentUserQBID();

        req.source = "1";
        req.refresh = true;
        req.profile = profile;
        if (CircleLoginManager.getInstance().isLoggedIn()) {
            req.account = new AppUserAccount(CircleLoginManager.getLoginType(), CircleLoginManager.getInstance().getCurrentAccount().getQQorWxId());
        }
        return req;
    }

    @Override
    public void onWUPTaskSuccess(WUPRequestBase reqTask, WUPResponseBase rspTask) {
        LogUtils.d("H5FeedsVideoPageItemView", "onWUPTaskSuccess");
        // Each early failure below logs the event and clears the flag, so a later progress tick
        // can request again.
        if (reqTask == null || rspTask == null) {
            EventLogger.recordEvent("ListRecommend", video.video.title, "onWUPTaskSuccess[unknown1] : ", "", "devuser", -1);
            if (extraData != null)
                extraData.put("ext_key_has_recommend", false);
            return;
        }
        // The bound model is compared by reference, so a reply that arrives after a rebind is
        // dropped and leaves the new data's flag untouched.
        if (reqTask.getBindObject() != video)
            return;
        Integer retCode = rspTask.getReturnCode();
        LogUtils.d("H5FeedsVideoPageItemView", "onWUPTaskSuccess:" + retCode);
        if (retCode == null) {
            EventLogger.recordEvent("ListRecommend", video.video.title, "onWUPTaskSuccess[unknown2] : ", "", "devuser", -1);
            if (extraData != null)
                extraData.put("ext_key_has_recommend", false);
            return;
        }
        if (retCode != 0) {
            EventLogger.recordEvent("ListRecommend", video.video.title, "onWUPTaskSuccess[" + retCode + "] : ", "", "devuser", -1);
            if (extraData != null)
                extraData.put("ext_key_has_recommend", false);
            return;
        }
        EventLogger.recordEvent("ListRecommend", video.video.title, "onWUPTaskSuccess[" + retCode + "] : ", "", "devuser", 1);
        LogUtils.d("xxx", "onFeedsVideoDataComplete,doGetFeedsVideosComplete");
        Object rspdata = rspTask.get("rsp");
        // A missing or wrongly typed reply, or an empty list, returns with the flag still set, so
        // this data object makes no further request.
        if (rspdata == null || !(rspdata instanceof GetAppFeedsVideosRsp))
            return;
        final GetAppFeedsVideosRsp rsp = (GetAppFeedsVideosRsp) rspdata;
        LogUtils.d("xxx", "onFeedsVideoDataComplete,vFeedsRecommendedVideo :" + rsp.videos.size());
        if (rsp.videos.isEmpty()) {
            return;
        }
        final AppFeedsRecommendedVideo recommendedVideo = rsp.videos.get(0);
        // The insert runs on the main thread and only if the video is still playing. The
        // recommendation is first removed from the player's display and then inserted right after
        // this card, so position 4 inserts at 5. The cast relies on onTimeUpdate sending the
        // request only when the adapter is a FeedsVideoAdapter.
        BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
            @Override
            public void run() {
                if (isVideoPlaying()) {
                    player.removeRecommendedVideo(recommendedVideo);
                    ((FeedsVideoAdapter) adapter).insertVideo(recommendedVideo, getPlayPosition() + 1);
                    EventLogger.recordEvent("ListRecommend", video.video.title, "insertData", "", "devuser", 1);
                } else {
                    // Playback has stopped, so the flag is cleared and a later playback of this
                    // data can request again.
                    if (extraData != null)
                        extraData.put("ext_key_has_recommend", false);
                    EventLogger.recordEvent("ListRecommend", video.video.title, "not playing", "", "devuser", -1);
                }
            }
        });
    }

    @Override
    public void onWUPTaskFail(WUPRequestBase reqTask) {
        // Only failures for the current binding clear the flag.
        if (reqTask.getBindObject() == video) {
            EventLogger.recordEvent("ListRecommend", video.video.title, "onWUPTaskFail[unknown] : ", "", "devuser", -1);
            if (extraData != null)
                extraData.put("ext_key_has_recommend", false);
        }
    }

}
