/*
 * Builds and drives the video player's control overlay as a FrameLayout whose children change with
 * the UI base mode: setUIBaseMode removes every child, adds the top bar, bottom bar, corner
 * buttons and background that the new mode needs, then re-attaches the centre loading view, the
 * floating views and a child tagged noremove. Showing and hiding run through enterStatus, a small
 * state machine over mUIStatus with animated and lock sub-states; onAnimationEnd and
 * clearChildrenAnimation move an animated state to its final one. Status objects from the player
 * arrive through the listener callbacks and go to the bars or the centre view, depending on the
 * current mode. While an advertising view is attached, mTvkAdvView is non-null and the visibility
 * helpers keep the panel controls hidden.
 */
package com.tencent.mtt.video.internal.player.ui.panel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.video.internal.engine.VideoSettingManager;
import com.tencent.mtt.video.internal.player.ui.ITvkAdvContainer;
import com.tencent.mtt.video.internal.player.ui.base.VideoImageButton;
import com.tencent.mtt.video.internal.player.ui.base.VideoSeekBar;
import com.tencent.mtt.video.internal.player.ui.base.VideoTextButton;
import com.tencent.tbs.common.resources.TBSResources;
import com.tencent.tbs.common.stat.TBSStatManager;

import java.util.ArrayList;

/**
 * 视频播放器播控面板容器类<br>
 * 本类负责管理底部的操作按钮，进度条及显示在中央的控件管理。<br>
 * 不同的播放模式下，将会调整子view的排列方式，增加或者删除子view。<br>
 * 响应的逻辑将会转发到对应的子view，由子view完成操作<br>
 * **/
@SuppressWarnings("RtlHardcoded")
public class VideoMediaControllerView extends FrameLayout implements View.OnClickListener,
                                                                    Animation.AnimationListener,
                                                                    VideoMediaControllerStatusBtn.IBtnStatusChangedListener,
                                                                    VideoMediaControllerStatusProgress.IProgressStatusChangedListener,
                                                                    VideoSeekBar.OnSeekBarChangeListener,
                                                                    VideoMediaControllerStatusLoading.ILoadingStatusChangedListener,
                                                                    ITvkAdvContainer {

    private static final String TAG = "VideoMediaControllerView";

    /**
     * Called back from enterStatus and enterLockStatus. onPanelShow and onPanelHide fire whenever
     * enterStatus is asked for the shown or hidden state while in a different state, even when no
     * transition branch runs (for example a show request during a hide animation). The feeds pair
     * fire only from the feeds-mode branches, and the show one only when the pause view is
     * actually put up.
     */
    public interface IMediaControllerViewListener {
        /**
         * 面板显示事件
         **/
        void onPanelShow();

        /**
         * 面板隐藏事件
         **/
        void onPanelHide();

        /**
         * 面板在小屏的底部时，显示事件
         **/
        void onFeedsPanelShow();

        /**
         * 面板在小屏的底部时，隐藏事件
         **/
        void onFeedsPanelHide();

        /**
         * 上下标题栏锁定事件，锁定的时候相关控制按钮不响应隐藏显示
         **/
        void onPanelLock();

        /**
         * 上下标题栏解锁定事件，按钮能够隐藏显示而且显示的所有按钮能响应
         **/
        void onPanelUnlock();
    }

    /**
     * 单点显示界面，底部显示状态栏，点击后界面消失
     **/
    private static final int STATUS_UI_SHOW_NORMAL = 0;
    /**
     * 单点消失界面，所有状态栏消失，单点后将触发显示动作
     **/
    private static final int STATUS_UI_HIDE_NORMAL = 1;
    /**
     * 显示状态栏的过程当中为正在动画中，动画完成进入显示状态栏状态
     **/
    private static final int STATUS_UI_SHOW_ANIM   = 2;
    /**
     * 隐藏状态栏过程当中，界面进入动画过程，隐藏完成之后将进入隐藏状态栏状态
     **/
    private static final int STATUS_UI_HIDE_ANIM   = 3;
    /**
     * 锁定状态栏过程当中，界面进入动画过程，锁定完成之后将进入锁定状态栏状态
     **/
    private static final int STATUS_UI_LOCKED_ANIM = 4;
    /**
     * 解除锁定状态栏过程当中，动画执行完成之后将进入显示状态栏状态
     **/
    private static final int STATUS_UI_UNLOCKED_ANIM = 5;
    /**
     * 当前状态栏处于被锁定状态
     **/
    private static final int STATUS_LOCK_LOCKED    = 1;
    /**
     * 当前状态栏没有被锁定状态
     **/
    private static final int STATUS_LOCK_UNLOCKED  = 0;

    /**
     * Values accepted by setUIBaseMode. A value with no case in its switch still removes every
     * child and adds nothing back except the loading, floating and noremove views.
     * MODE_UI_BASE_NOTHING is the starting value, so the first call with any other mode always
     * rebuilds the children.
     */
    public static final int MODE_UI_BASE_LITEWINDOW = 1;
    public static final int MODE_UI_BASE_DLNA       = 2;
    public static final int MODE_UI_BASE_PAGE       = 3;
    public static final int MODE_UI_BASE_PAGE_FEEDS = 4;
    public static final int MODE_UI_BASE_PAGE_PAUSE = 5;
    public static final int MODE_UI_BASE_LIGHT_PAGE = 6;
    public static final int MODE_UI_BASE_INIT_PAGE = 7;
    public static final int MODE_UI_BASE_INIT_FULLSCREEN = 8;
    public static final int MODE_UI_BASE_NOTHING = 9;
    public static final int MODE_UI_BASE_FULLSCREEN_LAND = 10;
    public static final int MODE_UI_BASE_FULLSCREEN_PORTAL = 11;
    public static final int MODE_UI_BASE_WIDE_LITE  = 12;

    /**
     * Forwarded unchanged by setContentMode to the bottom bar; this class does not read them
     * itself.
     */
    public static final int MODE_CONTENT_NORMAL = 100;
    public static final int MODE_CONTENT_LIVE = 101;
    public static final int MODE_CONTENT_FEEDS_TITLE = 102;

    /**
     * Placement codes for showAbsoluteView: ABOVE appends the view and brings it to the front,
     * UNDER inserts it at the bottom of the child stack, one slot above the loading view when that
     * view sits at index 0. Any other value is ignored.
     */
    public static final int SHOW_TYPE_ABOVE_PANEL = 0;
    public static final int SHOW_TYPE_UNDER_PANEL = 1;

    /**
     * Starts hidden and is written only inside enterStatus, whose guards decide which transitions
     * are allowed, so every show, hide or lock change must go through it rather than setting views
     * directly.
     */
    private int mUIStatus              = STATUS_UI_HIDE_NORMAL;
    /**
     * Changed only by enterLockStatus. Read by isLocked, by the fullscreen show branches, which
     * set the bar background only while unlocked, and by dispatchKeyEvent, which turns a back-key
     * release into a tap while locked.
     */
    private int mLockStatus            = STATUS_LOCK_UNLOCKED;
    /**
     * Assigned at the very end of setUIBaseMode, after the children for the new mode are added.
     * enterStatus, the status callbacks and the touch handlers all branch on it to decide which
     * children receive an update.
     */
    private int mUIBaseMode            = MODE_UI_BASE_NOTHING;
    /**
     * -1 until the first setLoadingMode; afterwards the last value passed to it, stored even when
     * that value matched none of its branches. The feeds show branch reads it to decide whether
     * the pause view may appear.
     */
    private int mLoadingMode           = -1;
    /**
     * -1 means no play mode is known. setLoadingMode resets it to -1 for loading and error states,
     * and onLoadingStatusChanged stores status.playMode only when that is not -1. The feeds show
     * and hide branches and the light-page setup act only when it holds a real value.
     */
    private int mPlayMode              = -1;

    /**
     * Read only by the feeds branch of enterStatus, which shows the feeds title when this is true
     * and the title view exists.
     */
    public  boolean isFeedsVideosMode       = false;
    private IMediaControllerViewListener mListener;

    protected Context  mContext;

    /**
     * Replaced by each show or hide slide in the two fullscreen modes; both sets report to this
     * view's onAnimationEnd.
     */
    AnimationSet mTopBarAnimation;
    AnimationSet mBottomBarAnimation;
    Handler mHandler     = null;

    /**
     * Created lazily by addBottomBar and addTopBar and kept across mode changes, so their
     * listeners, title and player mode survive setUIBaseMode. Many branches below use them without
     * a null check and depend on the current mode having created them.
     */
    VideoMediaControllerBottomBar mBottomBarContainer;
    public VideoMediaControllerTopbar mTopBarContainer;
    VideoImageButton mLiteWndBtn;
    VideoImageButton mVRGlassBtn;
    VideoImageButton mFullscreenBtn;
    TextView mFeedsVideoTitle;
    VideoTextButton mFeedsVideoAdvBtn;
    VideoImageButton mCloseBtn;
    VideoImageButton mScaleBtn;

    /**
     * Loaded lazily by the add…Background helpers and null until the matching mode has been
     * entered once. enterStatus sets them as they are, so a still-null drawable simply clears the
     * background.
     */
    Drawable         mWideLiteModeBg;
    Drawable         mFullscreenModeBg;
    Drawable         mFeedsModeBg;

    /**
     * Cached so that a top bar or feeds title created later, or recreated after a mode change, can
     * be given the last title set.
     */
    private String   mTitle;
    private String   mScondTitle;

    /**
     * mLoadingStatus holds the last loading percent and attach text that onLoadingStatusChanged
     * pushed to the centre view, used to compare against incoming values.
     */
    VideoMediaControllerStatusProgress mProgressStatus;
    VideoMediaControllerStatusLoading mLoadingStatus;

    /**
     * Static values resolved from resources when the class is first initialised, so the resource
     * lookup must work at that moment; mHorPadding is the same value as mBtnPadding.
     */
    public static final int mBtnPadding = TBSResources.getDimensionPixelSize("video_dp_16");
    public static final int mHorPadding = mBtnPadding;
    public static final int mBtnPaddingLight = TBSResources.getDimensionPixelSize("video_dp_6");
    public static final int mBtnPaddingPage = TBSResources.getDimensionPixelSize("video_dp_12");
    public static final int mBarBgColor    = TBSResources.getColor("video_bar_bg");
    public static final int mPageBaseScaleWidth    = TBSResources.getColor("video_bar_bg");
    public static final int mPageBaseScaleHeight    = TBSResources.getColor("video_bar_bg");
    /**
     * Length in milliseconds of each slide animation started by prepairBarShowAnimation and
     * prepairBarHideAnimation.
     */
    public static final int ANIMA_DURATION         = 100;
    public static boolean animation_on_off   = false;
    private int              mPlayerMode;

    /**
     * Values for setLoadingMode. Ten to twelve coincide with MODE_UI_BASE_FULLSCREEN_LAND,
     * MODE_UI_BASE_FULLSCREEN_PORTAL and MODE_UI_BASE_WIDE_LITE, so a loading mode passed to
     * setUIBaseMode, or the reverse, would be read as the other family without any error.
     */
    public static final int MODE_LOADING_GONE = 10;
    public static final int MODE_LOADING_LOADING_NORMAL = 11;
    public static final int MODE_LOADING_LOADING_QBLOGO = 12;
    public static final int MODE_LOADING_PAUSE = 13;
    public static final int MODE_LOADING_ERROR_NORMAL = 14;
    public static final int MODE_LOADING_ERROR_QBLOGO = 15;

    /**
     * Play-mode values carried in status.playMode; setUIBaseMode checks for MODE_PAUSE_VIEW_PLAY
     * when entering the light page mode to remove the centre view.
     */
    public static final int MODE_PAUSE_VIEW_PLAY = 16;
    public static final int MODE_PAUSE_VIEW_PAUSE = 17;

    /**
     * Views placed by showAbsoluteView. setUIBaseMode uses these lists to re-add the views after
     * it removes every child, and dismissAbsoluteView drops entries, so a view shown through
     * showAbsoluteView survives mode changes until it is dismissed.
     */
    ArrayList<View> mFloatViewsUnderPanel     = new ArrayList<View>();
    ArrayList<View> mFloatViewsAbovePanel     = new ArrayList<View>();
    /**
     * The centre view: loading, error or pause, swapped by setLoadingMode, which reuses the
     * current instance only when its id matches the requested kind. It is kept at the bottom of
     * the child stack, or one above while an advertising view is shown, so the panel controls draw
     * over it.
     */
    VideoMediaControllerCenterViewBase mLoadingView;
    VideoMediaControllerStatusBtn mBtnStatus;

    /**
     * Stored here instead of being handed to View, so the framework never calls them directly;
     * they act only as fallbacks in onTouchEvent and dispatchKeyEvent after the children and super
     * have declined an event.
     */
    private View.OnTouchListener mOnTouchListener;
    private View.OnKeyListener                   mOnKeyListener;
    private View.OnClickListener                 mItemOnClickListener;
    private View.OnTouchListener mOnDispatchTouchListener;
    private VideoSeekBar.OnSeekBarChangeListener mSeekBarChangeListener;

    /**
     * Set by destroy and read only by onFocusChanged and its posted task, to stop focus from being
     * requested again after teardown.
     */
    private boolean mIsDestroyed = false;

    /**
     * Creates only the status holders; no child view exists until setUIBaseMode or one of the add
     * methods runs. The mute listener is held until addBottomBar creates the bottom bar and passes
     * it on.
     */
    public VideoMediaControllerView(Context context, VideoMediaControllerBottomBar.OnMuteListener onMuteListener) {
        super(context);
        mContext = context;
        mProgressStatus = new VideoMediaControllerStatusProgress();
        mLoadingStatus = new VideoMediaControllerStatusLoading();
        mOnMuteListener = onMuteListener;
    }

    /**
     * Does nothing until a mode that creates the bottom bar has been entered.
     */
    public void refreshMuteBtn() {
        if (mBottomBarContainer != null) {
            mBottomBarContainer.refreshMuteBtn();
        }
    }

    /**
     * 显示或隐藏顶部状态栏，在创建和显示顶部状态栏的时候调整相关子view的相对位置<br>
     * **/
    public void addTopBar() {
        // Created once; on that first creation the cached title and second title are replayed into
        // the new bar, since setVideoTitle may have run before any bar existed.
        if( mTopBarContainer == null ) {
            mTopBarContainer = new VideoMediaControllerTopbar(mContext,this);
            mTopBarContainer.setAnimationListener(this);
            setVideoTitle(mTitle, mScondTitle);
        }

        // Starts with the panel's current visibility, so a bar added while the panel is hidden,
        // animating or covered by an advertising view starts GONE and waits for enterStatus.
        mTopBarContainer.setVisibility(getCurrentTempVisiblity());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, TBSResources.getDimensionPixelSize("video_dp_100"));
        params.gravity = Gravity.TOP|Gravity.LEFT;
        // Unlike addBottomBar there is no parent check here; addView rejects a child that already
        // has a parent, so this relies on the children having been removed first, as setUIBaseMode
        // does. The close, fullscreen, scale, lite-window, VR, feeds-title and advertising adders
        // below share this precondition.
        addView(mTopBarContainer, params);
    }

    /**
     * 创建和显示底部所有控件，不同模式下将会有对应的调整<br>
     * **/
    public void addBottomBar() {
        // Created once with this view as its animation listener and seek-bar listener, so its
        // slide ends and seek events come back here; the player mode and mute listener are handed
        // over at creation and later updates go through setPlayerMode.
        if( mBottomBarContainer == null ) {
            mBottomBarContainer = new VideoMediaControllerBottomBar(mContext,this);
            mBottomBarContainer.setAnimationListener(this);
            mBottomBarContainer.setSeekBarChangeListener(this);
            mBottomBarContainer.setPlayerMode(mPlayerMode);
            mBottomBarContainer.setOnMuteListener(mOnMuteListener);
        }

        mBottomBarContainer.setVisibility(getCurrentTempVisiblity());
        // The parent check lets reqHideTvkAdv call this again to restore the bar without removing
        // it first.
        if( mBottomBarContainer.getParent() == null ) {
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mBottomBarContainer.getContentHeight() );
            params.gravity = Gravity.BOTTOM|Gravity.LEFT;
            addView(mBottomBarContainer, params);
        }
    }

    /**
     * 创建关闭按钮，在轻量模式并且界面显示的时候显示<br>
     * **/
    public void addCloseBtn(int newUIBaseMode) {
        // Created once with its click routed to onClick, which passes it to the item click
        // listener subject to getCanNotifyListener.
        if( mCloseBtn == null ) {
            mCloseBtn = new VideoImageButton(mContext);
            mCloseBtn.setImageDrawable("video_small_window_close");
            mCloseBtn.setOnClickListener(this);
            mCloseBtn.setId(44);
        }

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP|Gravity.LEFT;

        // In the light page mode the close button is always visible and uses padding on its right
        // and bottom edges; in other modes it follows the panel visibility and is placed by
        // margins instead.
        if (newUIBaseMode == MODE_UI_BASE_LIGHT_PAGE) {
            mCloseBtn.setTempVisibility(VISIBLE);
            mCloseBtn.setImageDrawable("video_small_window_close_lite");
            mCloseBtn.setPadding(0,0,TBSResources.getDimensionPixelSize("video_dp_8"), TBSResources.getDimensionPixelSize("video_dp_8"));
        }
        else {
            mCloseBtn.setImageDrawable("video_small_window_close");
            mCloseBtn.setTempVisibility(getCurrentTempVisiblity());
            params.topMargin = TBSResources.getDimensionPixelSize("video_dp_11");
            params.leftMargin = TBSResources.getDimensionPixelSize("video_dp_12");
        }
        addView( mCloseBtn, params );

    }

    /**
     * 创建横屏切换按钮，在轻量模式并且界面显示的时候显示<br>
     * **/
    public void addFullscreenBtn() {
        if( mFullscreenBtn == null ) {
            mFullscreenBtn = new VideoImageButton(mContext);
            mFullscreenBtn.setImageDrawable("video_small_tofullscreen_lite");
            mFullscreenBtn.setOnClickListener(this);
            mFullscreenBtn.setId(49);
        }

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP|Gravity.RIGHT;
        // Padding on the left and bottom edges, mirroring the close button in the opposite top
        // corner.
        mFullscreenBtn.setPadding(TBSResources.getDimensionPixelSize("video_dp_8"),0,0,TBSResources.getDimensionPixelSize("video_dp_8"));
        addView( mFullscreenBtn, params );

    }

    /**
     * 放大提示图标，在轻量模式并且界面显示的时候显示<br>
     * **/
    public void addScaleBtn() {
        if( mScaleBtn == null ) {
            mScaleBtn = new VideoImageButton(mContext);
            mScaleBtn.setImageDrawable("video_zoom_hint");
            // Not clickable, not touchable and given no listener, so it only shows an image; its
            // box is sized to the image content.
            mScaleBtn.setClickable(false);
            mScaleBtn.setTouchable(false);
        }

        LayoutParams params = new LayoutParams(mScaleBtn.getContentWidth(),mScaleBtn.getContentHeight());
        params.gravity = Gravity.BOTTOM|Gravity.RIGHT;
        addView( mScaleBtn, params );

    }

    /**
     * 创建视频窗播放按钮<br>
     * **/
    private void addLiteWndBtn() {
        // Created once with a fixed image; its visibility is driven by enterStatus and its enabled
        // look by onBtnStatusChanged.
        if( mLiteWndBtn == null ) {
            mLiteWndBtn = new VideoImageButton(mContext);
            mLiteWndBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            mLiteWndBtn.setNormalImageDrawable(TBSResources.getDrawable("video_lite_wnd"), true);
            mLiteWndBtn.setOnClickListener(this);
            mLiteWndBtn.setId(47);
        }

        mLiteWndBtn.setTempVisibility(getCurrentTempVisiblity());

        // The box is the image size plus video_dp_11 on each side; for a 48px image with
        // video_dp_11 resolving to 22px, it is 48 + 44 = 92px wide, with the image centred inside
        // by CENTER_INSIDE.
        LayoutParams params = new LayoutParams(mLiteWndBtn.getContentWidth() + TBSResources.getDimensionPixelSize("video_dp_11") * 2,mLiteWndBtn.getContentHeight() + TBSResources.getDimensionPixelSize("video_dp_11") * 2);
        params.gravity = Gravity.TOP|Gravity.RIGHT;
        addView( mLiteWndBtn, params );

    }

    /**
     * 创建VR眼镜按钮<br>
     * **/
    private void addVRGlassBtn() {
        // No image is set here; its appearance comes from setBtnStatus in onBtnStatusChanged. Same
        // size rule as the lite-window button.
        if( mVRGlassBtn == null ) {
            mVRGlassBtn = new VideoImageButton(mContext);
            mVRGlassBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            mVRGlassBtn.setOnClickListener(this);
            mVRGlassBtn.setId(67);
        }

        mVRGlassBtn.setTempVisibility(getCurrentTempVisiblity());

        LayoutParams params = new LayoutParams(mVRGlassBtn.getContentWidth() + TBSResources.getDimensionPixelSize("video_dp_11") * 2,mVRGlassBtn.getContentHeight() + TBSResources.getDimensionPixelSize("video_dp_11") * 2);
        params.gravity = Gravity.TOP|Gravity.RIGHT;
        addView( mVRGlassBtn, params );

    }

    /** 创建Feeds中视频标题Title **/
    private void addFeedVideoTitle() {
        // Created once with the cached title; later titles arrive through setVideoTitle, and
        // resetPanel clears it.
        if (mFeedsVideoTitle == null) {
            mFeedsVideoTitle = new TextView(mContext);
            mFeedsVideoTitle.setBackgroundDrawable(TBSResources.getDrawable("feedsvideotitle"));
            mFeedsVideoTitle.setText(mTitle);
            mFeedsVideoTitle.setClickable(false);
        }

        // Reset to GONE on every add; the feeds show branch displays it only when
        // isFeedsVideosMode is set, and showFeedsVideotitle and hideFeedsVideotitle toggle it
        // directly.
        mFeedsVideoTitle.setVisibility(GONE);
        mFeedsVideoTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, TBSResources.getDimensionPixelSize("video_dp_14"));
        mFeedsVideoTitle.setTextColor(Color.parseColor("#E5FFFFFF"));
        mFeedsVideoTitle.setLineSpacing(TBSResources.getDimensionPixelSize("video_dp_4"), 1.0f);
        // At most two lines, with overflow cut from the middle of the text, so both ends of a long
        // title stay readable.
        mFeedsVideoTitle.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        mFeedsVideoTitle.setMaxLines(2);
        mFeedsVideoTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        mFeedsVideoTitle.setPadding(TBSResources.getDimensionPixelSize("video_dp_16"), TBSResources.getDimensionPixelSize("video_dp_10"), TBSResources.getDimensionPixelSize("video_dp_16"), TBSResources.getDimensionPixelSize("video_dp_10"));

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP|Gravity.LEFT;
        addView( mFeedsVideoTitle, params );
    }

    /** 创建Feeds中视频的广告Icon **/
    public void addFeedsVideoAdvBtn() {
        if (mFeedsVideoAdvBtn == null) {
            mFeedsVideoAdvBtn = new VideoTextButton(mContext);
            mFeedsVideoAdvBtn.setClickable(false);
        }

        // Text and GONE are reset on every add. The feeds show branch later makes it visible,
        // while the feeds hide branch sets it INVISIBLE rather than GONE, so it keeps its layout
        // slot.
        mFeedsVideoAdvBtn.setText("广告");
        mFeedsVideoAdvBtn.setVisibility(GONE);

        LayoutParams params = new LayoutParams(TBSResources.getDimensionPixelSize("video_dp_32"),TBSResources.getDimensionPixelSize("video_dp_20"));
        params.rightMargin = TBSResources.getDimensionPixelSize("video_dp_16");
        params.topMargin = TBSResources.getDimensionPixelSize("video_dp_12");
        params.gravity = Gravity.TOP|Gravity.RIGHT;
        addView( mFeedsVideoAdvBtn, params );
    }

    /**
     * 小屏的面板背景色<br>
     * **/
    private void addBarBackground() {
        // Loads the drawable once, then applies it only while the panel is shown; when hidden, the
        // drawable is just cached and the show branch of enterStatus applies it later. The feeds
        // and fullscreen helpers below follow the same rule.
        if( mWideLiteModeBg == null ) {
            mWideLiteModeBg = TBSResources.getDrawable( "video_view_bg" );
        }

        if( getCurrentTempVisiblity() == VISIBLE ) {
            setBackgroundDrawable(mWideLiteModeBg);
        }
    }

    /**
     * 小屏Feeds面板背景色<br>
     * **/
    private void addFeedsBarBackground() {
        if( mFeedsModeBg == null ) {
            mFeedsModeBg = TBSResources.getDrawable( "video_view_feeds_bg" );
        }

        if( getCurrentTempVisiblity() == VISIBLE ) {
            setBackgroundDrawable(mFeedsModeBg);
        }
    }

    /**
     * 全屏或者竖屏模式下面板的背景色<br>
     * **/
    private void addFullscreenBarBackground() {
        if( mFullscreenModeBg == null ) {
            mFullscreenModeBg = TBSResources.getDrawable("video_fullscreen_view_bg");
        }

        if( getCurrentTempVisiblity() == VISIBLE ) {
            setBackgroundDrawable(mFullscreenModeBg);
        }
    }

    /**
     * 触发显示面板的动作<br>
     * 轻量页面模式下不处理<br>
     * **/
    public void showBar( boolean anim ) {
        // The anim argument is not read: outside the light page mode the call goes straight to the
        // final shown state through enterStatus, so no slide animation starts from here.
        if( mUIBaseMode == MODE_UI_BASE_LIGHT_PAGE ) {
        }
        else {
            enterStatus(STATUS_UI_SHOW_NORMAL);

        }

    }

    /**
     * 触发隐藏面板的动作，轻量页面模式下不处理<br>
     * **/
    public void hideBar( boolean anim ) {

        // As in showBar, anim is ignored and the panel goes straight to the final hidden state;
        // the light page mode is left unchanged.
        if( mUIBaseMode == MODE_UI_BASE_LIGHT_PAGE ) {
        }
        else {
            enterStatus(STATUS_UI_HIDE_NORMAL);
        }
    }

    /**
     * 设置当前播放器的整体模式<br>
     * 根据不同的模式添加相应的控件按钮和调整子view的位置<br>
     * **/
    public void setUIBaseMode(int mode) {

        // A request for the current mode returns at once, so repeating the mode cannot force the
        // children to be rebuilt.
        if( mUIBaseMode != mode ) {

            // Settles any running show, hide or lock animation while mUIBaseMode still names the
            // old mode, because enterStatus picks its branch by mode and must act on the old
            // children before they are removed.
            clearChildrenAnimation();

            boolean isLoadingAttachView = false;
            boolean hasFloatView = false;
            // Recorded before the children are removed, because afterwards getParent returns null
            // and the loading view would look as if it had never been shown.
            if( mLoadingView != null && mLoadingView.getParent() != null ) {
                isLoadingAttachView = true;
            }

            if( !mFloatViewsAbovePanel.isEmpty() || !mFloatViewsUnderPanel.isEmpty() ) {
                hasFloatView = true;
            }

            View noremove = null;
            // If several children carry the noremove tag, only the last one found is kept and
            // re-added; it is re-added after everything else, so it ends up on top of the stack.
            for(int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                if( view.getTag() != null && view.getTag().equals("noremove") ) {
                    noremove = view;
                }
            }

            // Detaches every child without asking for a layout pass; the bars and buttons stay in
            // their fields and the add helpers below put back those the new mode needs.
            removeAllViewsInLayout();

            // The background is cleared for every mode; the add…Background helpers set it again
            // only if the panel is currently shown.
            setBackgroundDrawable(null);
            switch( mode ) {
                case MODE_UI_BASE_PAGE:
                {
                    // When settings report a title, the page modes do not add the top bar, so it
                    // may be absent from the view even though the field may hold one from an
                    // earlier fullscreen mode.
                    if (!VideoSettingManager.getInstance().hasTitle()) {
                        addTopBar();
                    }
                    addBottomBar();
                    addLiteWndBtn();
                    addVRGlassBtn();
                    // Safe to dereference here because addBottomBar just created the bar if it did
                    // not exist; the bar uses the mode to arrange its own children.
                    mBottomBarContainer.setUIBaseMode(mode);
                    addBarBackground();
                    setFocusEnable(false);
                }
                break;
                case MODE_UI_BASE_PAGE_FEEDS:
                {
                    if (!VideoSettingManager.getInstance().hasTitle()) {
                        addTopBar();
                    }
                    addLiteWndBtn();
                    addFeedsVideoAdvBtn();
                    addBottomBar();

                    // Feeds mode shows the bottom bar immediately, unless an advertising view is
                    // attached, rather than waiting for the panel to be shown.
                    setBottomBarVisible();

                    mBottomBarContainer.setUIBaseMode(mode);
                    if (mTopBarContainer != null) {
                        mTopBarContainer.setUIBaseMode(mode);
                    }
                    addFeedsBarBackground();
                    setFocusEnable(false);
                }
                break;
                case MODE_UI_BASE_PAGE_PAUSE:
                {
                    if (!VideoSettingManager.getInstance().hasTitle()) {
                        addTopBar();
                    }
                    addBottomBar();
                    addLiteWndBtn();
                    addVRGlassBtn();
                    mBottomBarContainer.setUIBaseMode(mode);
                    setFocusEnable(false);
                }
                break;
                case MODE_UI_BASE_FULLSCREEN_LAND:
                {
                    // Both fullscreen modes add the top bar regardless of the title setting, so
                    // enterStatus, enterLockStatus and onBtnStatusChanged can use mTopBarContainer
                    // without a null check in these modes.
                    addTopBar();
                    addBottomBar();

                    mBottomBarContainer.setUIBaseMode(mode);
                    mTopBarContainer.setUIBaseMode(mode);
                    addFullscreenBarBackground();
                    // Fullscreen modes take focus so key events reach dispatchKeyEvent; other
                    // modes give it up.
                    setFocusEnable(true);
                }
                break;
                case MODE_UI_BASE_FULLSCREEN_PORTAL:
                {

                    addTopBar();
                    addBottomBar();
                    addFullscreenBarBackground();

                    mBottomBarContainer.setUIBaseMode(mode);
                    mTopBarContainer.setUIBaseMode(mode);
                    setFocusEnable(true);
                }
                break;
                case MODE_UI_BASE_INIT_PAGE:
                {
                    setFocusEnable( false );
                }
                break;
                case MODE_UI_BASE_INIT_FULLSCREEN:
                {
                    setFocusEnable( true );
                }
                break;
                case MODE_UI_BASE_NOTHING:
                {
                    // Leaving to the nothing mode drops the loading view from the children even if
                    // it was showing; the field still refers to it.
                    isLoadingAttachView = false;
                    setFocusEnable( false );
                }
                break;
                case MODE_UI_BASE_LIGHT_PAGE:
                {
                    addCloseBtn(MODE_UI_BASE_LIGHT_PAGE);

                    addFullscreenBtn();

                    addScaleBtn();

                    setFocusEnable(false);

                    // With a known play state of playing, a GONE loading status is pushed through
                    // onLoadingStatusChanged, which removes the centre view and nulls
                    // mLoadingView; the re-attach step below then finds no loading view and adds
                    // nothing.
                    if (mPlayMode == MODE_PAUSE_VIEW_PLAY) {
                        VideoMediaControllerStatusLoading mLoadingStatusData = new VideoMediaControllerStatusLoading();
                        mLoadingStatusData.loadingMode = MODE_LOADING_GONE;
                        onLoadingStatusChanged(mLoadingStatusData);
                    }
                }
                break;
                case MODE_UI_BASE_WIDE_LITE:
                {
                    // In the wide lite mode the close button follows the panel visibility and uses
                    // margins, as for any mode other than the light page.
                    addCloseBtn(MODE_UI_BASE_WIDE_LITE);
                    setFocusEnable(false);
                    addLiteWndBtn();
                    addVRGlassBtn();
                    addBottomBar();

                    addBarBackground();
                    mBottomBarContainer.setUIBaseMode(mode);
                }
                break;
                default:
                {

                }
                break;
            }

            // The loading view returns at index 0, behind all the panel controls, or at index 1
            // while the TVK advertising view is shown (index 0 if no child exists yet), so that it
            // stays above whatever sits at 0.
            if( isLoadingAttachView && mLoadingView != null) {
                // Given the new mode directly, because mUIBaseMode is only updated further down.
                mLoadingView.setUIBaseMode(mode);

                if( isTvkAdvShow() ) {//TVK_ADV
                    addView(mLoadingView, Math.min(1, getChildCount()));
                }
                else {
                    addView(mLoadingView, 0);
                }
            }

            if( hasFloatView ) {
                // Views kept above the panel are appended in list order and each brought to the
                // front, so the last one in the list ends up on top.
                for( View v : mFloatViewsAbovePanel ) {
                    if( v != null ) {
                        addView(v);
                        v.bringToFront();
                    }
                }

                // Each under-panel view is inserted at the same index, so their order on screen is
                // the reverse of the list: with no loading view, [a, b] ends with b at index 0 and
                // a at index 1; with the loading view first, the result is loading, b, a.
                View firstView = getChildAt(0);
                if( firstView != null && mLoadingView != null && firstView == mLoadingView ) {
                    for( View v : mFloatViewsUnderPanel ) {
                        if( v != null ) {
                            addView(v, 1);
                        }
                    }
                }
                else {
                    for( View v : mFloatViewsUnderPanel ) {
                        if( v != null ) {
                            addView(v, 0);
                        }
                    }
                }
            }

            // Set only after the rebuild, so anything above that reads mUIBaseMode, such as
            // setLoadingMode reached through onLoadingStatusChanged, still sees the previous mode.
            mUIBaseMode = mode;
			
			/*
			 * 进入普通页面模式但是页面锁屏状态下，需要主动调用解锁操作进行处理
			 */
            if( mode == MODE_UI_BASE_PAGE && mLockStatus == STATUS_LOCK_LOCKED ) {
                enterLockStatus(STATUS_LOCK_UNLOCKED);
            }

            // Re-added last with its own layout params, above every control added for the new
            // mode.
            if( noremove != null ) {
                addView(noremove);
            }

        }
    }

    /**
     * Shows the bottom bar and refreshes its mute state unless an advertising view is attached;
     * the bar must already exist.
     */
    private void setBottomBarVisible() {
        if (!isTvkAdvShow()) {
            mBottomBarContainer.setVisibility(VISIBLE);
            mBottomBarContainer.refreshMuteBtnState();
        }
    }

    /**
     * Shows the lite-window button unless an advertising view is attached; the button must already
     * exist.
     */
    private void setLiteWndBtnVisible() {
        if (!isTvkAdvShow()) {
            mLiteWndBtn.setTempVisibility(VISIBLE);
        }
    }

    public void setContentMode(int mode) {
        // Only the modes that create the bottom bar forward the value; in any other mode it is
        // dropped and not stored, so entering a bar mode later does not replay it.
        if( mUIBaseMode == MODE_UI_BASE_FULLSCREEN_LAND
                || mUIBaseMode == MODE_UI_BASE_FULLSCREEN_PORTAL
                || mUIBaseMode == MODE_UI_BASE_WIDE_LITE
                || mUIBaseMode == MODE_UI_BASE_PAGE
                || mUIBaseMode == MODE_UI_BASE_PAGE_FEEDS ) {
            mBottomBarContainer.setContentMode(mode);
        }
    }

    /**
     * 根据具体的加载或者错误类型调整中央显示的view以及相应的属性<br>
     * **/
    public boolean setLoadingMode(int mode) {
        LogUtils.d("videodebug","setLoadingMode"+mode);
        // GONE removes and forgets the centre view; the background is cleared only while the panel
        // is hidden, so a shown panel keeps its bar background.
        if( mode == MODE_LOADING_GONE ) {
            removeView(mLoadingView);
            mLoadingView = null;
            if( !isBarShown() ) {
                setBackgroundDrawable(null);
            }
        }
        else if( mode == MODE_LOADING_LOADING_NORMAL || mode == MODE_LOADING_LOADING_QBLOGO ) {
            // 22 是加载view的id
            if( mLoadingView == null || mLoadingView.getId() != 22 ) {
                // A new loading view is created when there is none or the current one is an error
                // or pause view; otherwise the existing one only switches between the normal and
                // logo variants through setMode.
                removeView(mLoadingView);
                mLoadingView = new VideoMediaControllerCenterLoadingView( mContext, mode );
            }
            else {
                mLoadingView.setMode(mode);
            }

            // A usage statistic is recorded each time the logo variant is requested, including
            // repeated calls with the same mode.
            if (mode == MODE_LOADING_LOADING_QBLOGO) {
                TBSStatManager.getInstance().userBehaviorStatistics("ZZNV1");
            }
            // Clearing the play mode stops the feeds show branch from putting up the pause view
            // until a new play mode arrives through onLoadingStatusChanged.
            mPlayMode = -1;

        }
        else if( mode == MODE_LOADING_PAUSE ) {
            // The pause mode always builds a new pause view, replacing whatever centre view
            // existed, even another pause view.
            removeView(mLoadingView);
            mLoadingView = new VideoMediaControllerCenterPauseView( mContext, this );
        }
        else if( mode == MODE_LOADING_ERROR_NORMAL || mode == MODE_LOADING_ERROR_QBLOGO ) {
            // 23 是错误view的id
            if( mLoadingView == null || mLoadingView.getId() != 23 ) {
                removeView(mLoadingView);
                mLoadingView = new VideoMediaControllerCenterErrorView( mContext, this, mode );
            }
            else {
                mLoadingView.setMode(mode);
            }

            if (mode == MODE_LOADING_ERROR_QBLOGO) {
                TBSStatManager.getInstance().userBehaviorStatistics("ZZNV1");
            }
            mPlayMode = -1;
            // Unlike GONE, the error state clears the background even while the panel is shown.
            setBackgroundDrawable(null);
        }

        // Shared attach step: a newly created view is added centred at its content size, while one
        // already attached only receives the current UI mode. A mode value matching no branch
        // above reaches only this step.
        if( mLoadingView != null ) {
            mLoadingView.setUIBaseMode(mUIBaseMode);
            if( mLoadingView.getParent() == null ) {
                LayoutParams params = new LayoutParams(mLoadingView.getContentWidth(),mLoadingView.getContentHeight());
                params.gravity = Gravity.CENTER;
                if( isTvkAdvShow() ) {//TVK_ADV
                    addView(mLoadingView, 1, params );
                }
                else {
                    addView(mLoadingView, 0, params );
                }
            }
        }

        // Recorded for every call, whichever branch ran, and the method reports true on every
        // path.
        mLoadingMode = mode;
        return true;
    }

    /**
     * 对面板锁定动作的响应操作。<br>
     * 不同模式下锁定动作具体表现有所差异，均由对应子view实现<br>
     * **/
    private void enterLockStatus(int lockStatus) {

        // Requests for the current lock state are ignored. Both bars are used without a null
        // check, so the current mode must have created them. Unlocking restores the fullscreen
        // background only if the panel is shown, because addFullscreenBarBackground checks
        // visibility, while locking always clears it.
        if( lockStatus != mLockStatus ) {
            switch( lockStatus ) {
                case STATUS_LOCK_UNLOCKED:
                {
                    mTopBarContainer.setLockStatus(false);

                    mBottomBarContainer.setLockStatus(false);

                    addFullscreenBarBackground();
                    if (mListener != null) {
                        mListener.onPanelUnlock();
                    }
                }
                break;

                case STATUS_LOCK_LOCKED:
                {
                    mTopBarContainer.setLockStatus(true);

                    mBottomBarContainer.setLockStatus(true);

                    setBackgroundDrawable(null);
                    if (mListener != null) {
                        mListener.onPanelLock();
                    }
                }
                break;
            }
            mLockStatus = lockStatus;
        }
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
    }

    @Override
    public void removeAllViewsInLayout() {
        super.removeAllViewsInLayout();
    }

    /**
     * 面板的状态流转<br>
     *
     * 针对不同的模式有对应的子view完成具体的响应操作<br>
     * **/
    private void enterStatus(int uiStatus) {
        // A request for the current state is ignored. The shown and hidden states are entered from
        // their own animated state or from the opposite resting state; the animated states are
        // entered only from a resting state, as the guards below check.
        if( mUIStatus != uiStatus ) {
            switch( uiStatus ) {
                case STATUS_UI_SHOW_NORMAL:
                {
                    // The visible effect is applied per mode only when coming from the hidden
                    // state or the show animation; the lock animation states take the branches
                    // further down.
                    if( mUIStatus == STATUS_UI_SHOW_ANIM || mUIStatus == STATUS_UI_HIDE_NORMAL) {
                        if( mUIBaseMode == MODE_UI_BASE_FULLSCREEN_LAND ) {
                            mTopBarContainer.setVisibility(VISIBLE);

                            // With a title from settings, the top bar is still shown in
                            // fullscreen, but the system status bar and back control are not
                            // brought up.
                            if (!VideoSettingManager.getInstance().hasTitle()) {
                                mTopBarContainer.showSystemStatusBar();
                                mTopBarContainer.showBack();
                            }
                            setBottomBarVisible();
                            // Fullscreen show always ensures a centre view: if none exists, a
                            // pause view is created and attached so the play and pause control
                            // appears together with the bars.
                            if( mLoadingView == null ) {
                                mLoadingView = new VideoMediaControllerCenterPauseView(mContext, this);
                            }

                            if( mLoadingView != null ) {

                                mLoadingView.setVisibility(View.VISIBLE);
                                mLoadingView.setUIBaseMode(mUIBaseMode);
                                mLoadingView.setPlayMode(mPlayMode);
                                if (mLoadingView.getParent() == null) {
                                    LayoutParams params = new LayoutParams(mLoadingView.getContentWidth(), mLoadingView.getContentHeight());
                                    params.gravity = Gravity.CENTER;
                                    if (isTvkAdvShow()) {//TVK_ADV
                                        addView(mLoadingView, 1, params);
                                    } else {
                                        addView(mLoadingView, 0, params);
                                    }
                                }
                            }

                            // The bar background is applied only while unlocked; a locked panel
                            // keeps no background.
                            if( mLockStatus == STATUS_LOCK_UNLOCKED ) {
                                setBackgroundDrawable(mFullscreenModeBg);
                            }

                        }
                        else if ( mUIBaseMode == MODE_UI_BASE_FULLSCREEN_PORTAL) {
                            mTopBarContainer.setVisibility(VISIBLE);

                            if (!VideoSettingManager.getInstance().hasTitle()) {
                                mTopBarContainer.showSystemStatusBar();
                                mTopBarContainer.showBack();
                            }
                            setBottomBarVisible();

                            if( mLockStatus == STATUS_LOCK_UNLOCKED ) {
                                setBackgroundDrawable(mFullscreenModeBg);
                            }

                            if( mLoadingView == null ) {
                                mLoadingView = new VideoMediaControllerCenterPauseView(mContext, this);
                            }

                            if( mLoadingView != null ) {

                                mLoadingView.setVisibility(View.VISIBLE);
                                mLoadingView.setUIBaseMode(mUIBaseMode);
                                mLoadingView.setPlayMode(mPlayMode);
                                if (mLoadingView.getParent() == null) {
                                    LayoutParams params = new LayoutParams(mLoadingView.getContentWidth(), mLoadingView.getContentHeight());
                                    params.gravity = Gravity.CENTER;
                                    if (isTvkAdvShow()) {//TVK_ADV
                                        addView(mLoadingView, 1, params);
                                    } else {
                                        addView(mLoadingView, 0, params);
                                    }
                                }
                            }
                        }
                        else if( mUIBaseMode == MODE_UI_BASE_PAGE ) {
                            setLiteWndBtnVisible();
                            setBackgroundDrawable(mWideLiteModeBg);
                            setBottomBarVisible();
                            if( mVRGlassBtn != null ) {

                                mVRGlassBtn.setTempVisibility(VISIBLE);
                            }
                        }
                        else if( mUIBaseMode == MODE_UI_BASE_PAGE_FEEDS ) {
                            VideoMediaControllerStatusLoading mLoadingStatusData = new VideoMediaControllerStatusLoading();
                            // The pause view is shown only when a play mode is known and no
                            // loading or error view is active. For example, with mPlayMode 17 and
                            // mLoadingMode GONE, a PAUSE status is pushed, setLoadingMode creates
                            // the pause view, and it then receives play mode 17. Otherwise only
                            // the lite-window button is shown.
                            if( mPlayMode != -1 &&
                                    (mLoadingMode == MODE_LOADING_GONE || mLoadingMode == MODE_LOADING_PAUSE)	) {
                                mLoadingStatusData.loadingMode = MODE_LOADING_PAUSE;
                                onLoadingStatusChanged(mLoadingStatusData);

                                mLoadingView.setPlayMode(mPlayMode);

                                setBackgroundDrawable(mFeedsModeBg);
                                if (isFeedsVideosMode && mFeedsVideoTitle != null) {
                                    mFeedsVideoTitle.setVisibility(VISIBLE);
                                }

                                // The advertising button exists here because entering the feeds
                                // mode added it.
                                mFeedsVideoAdvBtn.setTempVisibility(VISIBLE);

                                // The feeds top bar is shown without the system status bar or back
                                // control, and only when settings report neither a title nor the
                                // comment state.
                                if (!VideoSettingManager.getInstance().hasTitle() && !VideoSettingManager.getInstance().inComment()) {
                                    mTopBarContainer.setVisibility(VISIBLE);
                                    mTopBarContainer.hideSystemStatusBar();
                                    mTopBarContainer.hideBack();
                                }
                                setBottomBarVisible();
                                mBottomBarContainer.updateFeedsLiteSeekBar(mUIBaseMode, true, true);
                                if (mListener != null) {
                                    mListener.onFeedsPanelShow();
                                }
                            }
                            setLiteWndBtnVisible();
                        }
                        else if( mUIBaseMode == MODE_UI_BASE_LIGHT_PAGE ) {
                            mCloseBtn.setTempVisibility(VISIBLE);

                            mFullscreenBtn.setTempVisibility(VISIBLE);

                            mScaleBtn.setTempVisibility(VISIBLE);
                        }
                        else if( mUIBaseMode == MODE_UI_BASE_WIDE_LITE ) {

                            setBackgroundDrawable(mWideLiteModeBg);
                            mCloseBtn.setTempVisibility(VISIBLE);
                            setBottomBarVisible();
                            setLiteWndBtnVisible();
                            if( mVRGlassBtn != null ) {
                                mVRGlassBtn.setTempVisibility(VISIBLE);
                            }
                        }
                        // The new state is recorded only when one of the allowed source states
                        // matched, so a show request during a hide animation leaves mUIStatus
                        // unchanged.
                        mUIStatus = uiStatus;
                    }
                    else if( mUIStatus == STATUS_UI_LOCKED_ANIM ) {
                        enterLockStatus(STATUS_LOCK_LOCKED);
                        mUIStatus = uiStatus;
                    }
                    else if( mUIStatus == STATUS_UI_UNLOCKED_ANIM ) {
                        enterLockStatus(STATUS_LOCK_UNLOCKED);
                        mUIStatus = uiStatus;
                    }

                    // Fires whenever this case runs, including from the hide animation, where
                    // nothing above changed.
                    if (mListener != null) {
                        mListener.onPanelShow();
                    }
                }
                break;

                case STATUS_UI_HIDE_NORMAL:
                {
                    // Hiding is applied from the hide animation or from the shown state; from the
                    // show animation only the listener below is notified.
                    if( mUIStatus == STATUS_UI_HIDE_ANIM || mUIStatus == STATUS_UI_SHOW_NORMAL) {
                        if( mUIBaseMode == MODE_UI_BASE_FULLSCREEN_LAND ) {

                            setBackgroundDrawable(null);

                            mTopBarContainer.setVisibility(View.GONE);

                            mBottomBarContainer.setVisibility(View.GONE);
                            if( mLoadingView != null ) {
                                mLoadingView.setVisibility(View.GONE);
                            }
                        }
                        else if( mUIBaseMode == MODE_UI_BASE_FULLSCREEN_PORTAL ) {
                            setBackgroundDrawable(null);

                            mTopBarContainer.setVisibility(View.GONE);

                            mBottomBarContainer.setVisibility(View.GONE);
                            if( mLoadingView != null ) {
                                mLoadingView.setVisibility(View.GONE);
                            }
                        }
                        else if( mUIBaseMode == MODE_UI_BASE_PAGE ) {
                            setBackgroundDrawable(null);
                            if (!VideoSettingManager.getInstance().hasTitle()) {
                                mTopBarContainer.setVisibility(View.GONE);
                            }

                            mBottomBarContainer.setVisibility(View.GONE);
                            mLiteWndBtn.setTempVisibility(View.GONE);
                            if( mVRGlassBtn != null ) {
                                mVRGlassBtn.setTempVisibility(View.GONE);
                            }
                            if( mLoadingView != null ) {
                                mLoadingView.setVisibility(View.GONE);
                            }

                        }
                        else if( mUIBaseMode == MODE_UI_BASE_PAGE_FEEDS ) {
                            VideoMediaControllerStatusLoading mLoadingStatusData = new VideoMediaControllerStatusLoading();
                            // With a known play mode, a GONE status removes the centre view
                            // through onLoadingStatusChanged, so the pause view disappears with
                            // the bars.
                            if( mPlayMode != -1) {
                                mLoadingStatusData.loadingMode = MODE_LOADING_GONE;
                                onLoadingStatusChanged(mLoadingStatusData);
                            }
                            setBackgroundDrawable(null);
                            if (!VideoSettingManager.getInstance().hasTitle()) {
                                mTopBarContainer.setVisibility(View.GONE);
                            }

                            mBottomBarContainer.setVisibility(View.GONE);
                            // Passes false where the show branch passes true for the same mode.
                            mBottomBarContainer.updateFeedsLiteSeekBar(mUIBaseMode, false, true);
                            if (mListener != null) {
                                mListener.onFeedsPanelHide();
                            }

                            if (mFeedsVideoTitle != null) {
                                mFeedsVideoTitle.setVisibility(GONE);
                            }

                            mLiteWndBtn.setTempVisibility(View.GONE);
                            mFeedsVideoAdvBtn.setVisibility(INVISIBLE);
                        }
                        else if( mUIBaseMode == MODE_UI_BASE_LIGHT_PAGE ) {
                            mCloseBtn.setTempVisibility(View.GONE);
                            mFullscreenBtn.setTempVisibility(View.GONE);
                            mScaleBtn.setTempVisibility(View.GONE);

                        }
                        else if( mUIBaseMode == MODE_UI_BASE_WIDE_LITE ) {
                            setBackgroundDrawable(null);
                            mCloseBtn.setTempVisibility(View.GONE);
                            mBottomBarContainer.setVisibility(View.GONE);
                            mLiteWndBtn.setVisibility(GONE);
                            if( mVRGlassBtn != null ) {
                                mVRGlassBtn.setVisibility(GONE);
                            }
                            if( mLoadingView != null ) {
                                mLoadingView.setVisibility(View.GONE);
                            }
                        }

                        mUIStatus = uiStatus;
                    }

                    // As with onPanelShow, this fires whenever this case runs, even when the guard
                    // above skipped the hide.
                    if (mListener != null) {
                        mListener.onPanelHide();
                    }
                }
                break;

                case STATUS_UI_SHOW_ANIM:
                {
                    // The show animation can start only from the hidden state;
                    // prepairBarShowAnimation moves the bars only in the two fullscreen modes.
                    if( mUIStatus == STATUS_UI_HIDE_NORMAL ) {
                        prepairBarShowAnimation();
                        mUIStatus = uiStatus;
                    }

                }
                break;

                case STATUS_UI_HIDE_ANIM:
                {
                    // The hide animation can start only from the shown state.
                    if( mUIStatus == STATUS_UI_SHOW_NORMAL ) {
                        prepairBarHideAnimation();
                        mUIStatus = uiStatus;
                    }
                }
                break;

                case STATUS_UI_LOCKED_ANIM:
                {
                    // Locking and unlocking are animated only from the shown state; the bars run
                    // their own animations and report the end back through onAnimationEnd, since
                    // both were given this view as listener.
                    if( mUIStatus == STATUS_UI_SHOW_NORMAL ) {
                        prepairBarLockAnimation();
                        mUIStatus = uiStatus;
                    }
                }
                break;

                case STATUS_UI_UNLOCKED_ANIM:
                {
                    if( mUIStatus == STATUS_UI_SHOW_NORMAL ) {
                        prepairBarUnlockAnimation();
                        mUIStatus = uiStatus;
                    }
                }

            }
        }
    }

    /**
     * 准备面板显示时候动画<br>
     * 针对全屏或者竖屏模式会有上下panel的显示动画<br>
     * **/
    private void prepairBarShowAnimation() {
        // The top bar slides in from one of its own heights above (-1 to 0) and the bottom bar
        // from one height below (1 to 0) over ANIMA_DURATION. Both sets report to onAnimationEnd:
        // the first end moves to the shown state and the second finds no animated state and does
        // nothing.
        if( mUIBaseMode == MODE_UI_BASE_FULLSCREEN_LAND ) {
            mTopBarContainer.setVisibility(VISIBLE);
            setBottomBarVisible();

            mTopBarAnimation = new AnimationSet(true);
            mTopBarAnimation.addAnimation(
                    new TranslateAnimation(
                            TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0,
                            TranslateAnimation.RELATIVE_TO_SELF, -1, TranslateAnimation.RELATIVE_TO_SELF, 0 )
            );
            mTopBarAnimation.setDuration(ANIMA_DURATION);
            mTopBarAnimation.setAnimationListener(this);
            mTopBarContainer.startAnimation(mTopBarAnimation);

            mBottomBarAnimation = new AnimationSet(true);
            mBottomBarAnimation.addAnimation(
                    new TranslateAnimation(
                            TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0,
                            TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0 )
            );
            mBottomBarAnimation.setDuration(ANIMA_DURATION);
            mBottomBarAnimation.setAnimationListener(this);
            mBottomBarContainer.startAnimation(mBottomBarAnimation);
        }

        if ( mUIBaseMode == MODE_UI_BASE_FULLSCREEN_PORTAL ) {
            mTopBarContainer.setVisibility(VISIBLE);
            setBottomBarVisible();

            mTopBarAnimation = new AnimationSet(true);
            mTopBarAnimation.addAnimation(
                    new TranslateAnimation(
                            TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0,
                            TranslateAnimation.RELATIVE_TO_SELF, -1, TranslateAnimation.RELATIVE_TO_SELF, 0 )
            );
            mTopBarAnimation.setDuration(ANIMA_DURATION);
            mTopBarAnimation.setAnimationListener(this);
            mTopBarContainer.startAnimation(mTopBarAnimation);

            mBottomBarAnimation = new AnimationSet(true);
            mBottomBarAnimation.addAnimation(
                    new TranslateAnimation(
                            TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0,
                            TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0 )
            );
            mBottomBarAnimation.setDuration(ANIMA_DURATION);
            mBottomBarAnimation.setAnimationListener(this);
            mBottomBarContainer.startAnimation(mBottomBarAnimation);

        }
    }

    /**
     * 准备面板隐藏时候动画<br>
     * 针对全屏或者竖屏模式会有上下panel的隐藏动画<br>
     * **/
    private void prepairBarHideAnimation() {
        // The reverse slides, 0 to -1 for the top and 0 to 1 for the bottom. The bars stay visible
        // during the slide and are set GONE only when onAnimationEnd leads to the hidden state.
        if( mUIBaseMode == MODE_UI_BASE_FULLSCREEN_LAND ) {
            mTopBarAnimation = new AnimationSet(true);
            mTopBarAnimation.addAnimation(
                    new TranslateAnimation(
                            TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0,
                            TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1 )
            );
            mTopBarAnimation.setDuration(ANIMA_DURATION);
            mTopBarAnimation.setAnimationListener(this);
            mTopBarContainer.startAnimation(mTopBarAnimation);

            mBottomBarAnimation = new AnimationSet(true);
            mBottomBarAnimation.addAnimation(
                    new TranslateAnimation(
                            TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0,
                            TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1 )
            );
            mBottomBarAnimation.setDuration(ANIMA_DURATION);
            mBottomBarAnimation.setAnimationListener(this);
            mBottomBarContainer.startAnimation(mBottomBarAnimation);
        }
        else if( mUIBaseMode == MODE_UI_BASE_FULLSCREEN_PORTAL ) {
            mTopBarAnimation = new AnimationSet(true);
            mTopBarAnimation.addAnimation(
                    new TranslateAnimation(
                            TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0,
                            TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1 )
            );
            mTopBarAnimation.setDuration(ANIMA_DURATION);
            mTopBarAnimation.setAnimationListener(this);
            mTopBarContainer.startAnimation(mTopBarAnimation);

            mBottomBarAnimation = new AnimationSet(true);
            mBottomBarAnimation.addAnimation(
                    new TranslateAnimation(
                            TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0,
                            TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1 )
            );
            mBottomBarAnimation.setDuration(ANIMA_DURATION);
            mBottomBarAnimation.setAnimationListener(this);
            mBottomBarContainer.startAnimation(mBottomBarAnimation);
        }
    }

    /**
     * 准备面板锁定动画<br>
     * **/
    private void prepairBarLockAnimation() {
        mTopBarContainer.prepairBarLockAnimation();
        mBottomBarContainer.prepairBarLockAnimation();
    }

    /**
     * 准备面板解锁动画<br>
     * **/
    private void prepairBarUnlockAnimation() {
        mTopBarContainer.prepairBarUnLockAnimation();

        mBottomBarContainer.prepairBarUnLockAnimation();
    }

    @Override
    public void onAnimationEnd(Animation animation) {


        // Does not check which animation ended; each animated state is mapped to its final one.
        // Lock and unlock animations both resolve to the shown state, whose branch then applies
        // the lock change.
        if( mUIStatus == STATUS_UI_HIDE_ANIM ) {
            enterStatus(STATUS_UI_HIDE_NORMAL);
        }
        else if( mUIStatus == STATUS_UI_SHOW_ANIM ) {
            enterStatus(STATUS_UI_SHOW_NORMAL);
        }
        else if( mUIStatus == STATUS_UI_LOCKED_ANIM ) {
            enterStatus(STATUS_UI_SHOW_NORMAL);
        }
        else if( mUIStatus == STATUS_UI_UNLOCKED_ANIM ) {
            enterStatus(STATUS_UI_SHOW_NORMAL);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {


    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onClick(View arg0) {
        // Clicks pass to the item click listener only when getCanNotifyListener allows the view's
        // id in the current panel state.
        if( getCanNotifyListener(arg0) ) {
            if( mItemOnClickListener != null ) {
                mItemOnClickListener.onClick(arg0);
            }
        }
    }

    /**
     * 按钮状态的响应操作<br>
     * 区分模式调用相应的按钮响应操作
     * **/
    @Override
    public void onBtnStatusChanged(VideoMediaControllerStatusBtn status) {
        // The fullscreen modes forward to both bars, the page and feeds modes update the corner
        // buttons and the bottom bar, and the wide lite mode updates only the bottom bar; every
        // other mode ignores the status.
        if( mUIBaseMode == MODE_UI_BASE_FULLSCREEN_LAND ) {
            mTopBarContainer.onBtnStatusChanged(status);
            mBottomBarContainer.onBtnStatusChanged(status);
        }
        else if( mUIBaseMode == MODE_UI_BASE_FULLSCREEN_PORTAL ) {
            mTopBarContainer.onBtnStatusChanged(status);
            mBottomBarContainer.onBtnStatusChanged(status);
        }
        else if( mUIBaseMode == MODE_UI_BASE_PAGE ) {
            mLiteWndBtn.setBtnStatus(status.litewndBtnStatus);

            if( mVRGlassBtn != null ) {
                // vrglassBtnStatus 0 or 3 becomes button status 0 and any other value becomes 1;
                // for example 2 gives 1. The feeds branch below uses the same rule.
                if( status.vrglassBtnStatus != 3
                        && status.vrglassBtnStatus != 0 ) {
                    mVRGlassBtn.setBtnStatus(1);
                }
                else {
                    mVRGlassBtn.setBtnStatus(0);
                }
            }

            mBottomBarContainer.onBtnStatusChanged(status);
        }
        else if( mUIBaseMode == MODE_UI_BASE_PAGE_FEEDS) {
            mLiteWndBtn.setBtnStatus(status.litewndBtnStatus);
            if( mVRGlassBtn != null ) {
                if( status.vrglassBtnStatus != 3
                        && status.vrglassBtnStatus != 0 ) {
                    mVRGlassBtn.setBtnStatus(1);
                }
                else {
                    mVRGlassBtn.setBtnStatus(0);
                }
            }
            mFeedsVideoAdvBtn.setBtnStatus(status.feedsAdvBtn);
            mBottomBarContainer.onBtnStatusChanged(status);
        }
        else if( mUIBaseMode == MODE_UI_BASE_WIDE_LITE ) {
            mBottomBarContainer.onBtnStatusChanged(status);
        }
    }

    @Override
    public void onProgressStatusChanged(VideoMediaControllerStatusProgress status) {
        // Progress is forwarded only in the modes that create the bottom bar, matching
        // setContentMode.
        if( mUIBaseMode == MODE_UI_BASE_FULLSCREEN_LAND
                || mUIBaseMode == MODE_UI_BASE_FULLSCREEN_PORTAL
                || mUIBaseMode == MODE_UI_BASE_WIDE_LITE
                || mUIBaseMode == MODE_UI_BASE_PAGE
                || mUIBaseMode == MODE_UI_BASE_PAGE_FEEDS ) {
            mBottomBarContainer.onProgressStatusChanged(status);
        }
    }

    /**
     * 加载或者错误状态的响应操作<br>
     * 页面暂停模式下不处理<br>
     * **/
    @Override
    public void onLoadingStatusChanged(VideoMediaControllerStatusLoading status) {
        LogUtils.d(TAG, "onLoadingStatusChanged "+status.loadingMode+" "+status.attachText + " " + status.loadingPercent +"mUIBaseMode"+mUIBaseMode);
        // The page pause mode ignores the status entirely, including its play mode, so mPlayMode
        // stays as it was.
        if( mUIBaseMode != MODE_UI_BASE_PAGE_PAUSE ) {


            // setLoadingMode returns true on every path, so the progress and attach text below are
            // pushed on each call and mLoadingStatus only records the latest values.
            boolean isChanged = setLoadingMode(status.loadingMode);


            if( mLoadingView != null ) {
                //进度赋值
                if( isChanged || mLoadingStatus.loadingPercent != status.loadingPercent ) {
                    // Written to the centre view before the cached copy is updated.
                    mLoadingView.setProgress(status.loadingPercent);
                    mLoadingStatus.loadingPercent = status.loadingPercent;
                }

                //附加文字赋值
                if( isChanged || StringUtils.compareString(mLoadingStatus.attachText, status.attachText) != 0 ) {
                    mLoadingView.setAttachText(status.attachText);
                    mLoadingStatus.attachText = status.attachText;
                }

                //error赋值
                mLoadingView.setErrorText(
                        status.errorTipsFirst,
                        status.errorTipsSecond,
                        status.errorTipsThird,
                        status.errorTipsFourth
                );
                // The error texts are set on each call whatever the view kind; a playMode of -1
                // means no change and is neither sent to the view nor stored.
                if( status.playMode != -1 ) {
                    mLoadingView.setPlayMode(status.playMode);
                }
            }
            if( status.playMode != -1 ) {
                mPlayMode = status.playMode;
            }

        }
    }

    /**
     * 显示在主view之上的操作接口<br>
     * 可以添加上下两个view，根据显示类型来决定显示位置<br>
     * **/
    public void showAbsoluteView( View view, LayoutParams params, int showType ) {

        // A view that already has a parent, or an unknown showType, is ignored and not added to
        // either list.
        if( view != null && view.getParent() == null ) {
            switch( showType ) {
                case SHOW_TYPE_ABOVE_PANEL:
                {
                    addView(view, params);
                    view.bringToFront();
                    mFloatViewsAbovePanel.add(view);

                }
                break;

                case SHOW_TYPE_UNDER_PANEL:
                {
                    View firstView = getChildAt(0);
                    // Index 1 when the loading view sits first, so the loading view stays lowest
                    // and the new view goes just above it.
                    if( firstView != null && mLoadingView != null && firstView == mLoadingView ) {
                        addView(view, 1, params);
                    }
                    else {
                        addView(view, 0, params);
                    }

                    mFloatViewsUnderPanel.add(view);
                }
                break;
            }
        }
    }

    /**
     * 显示在主view之上的view的移除接口<br>
     * 仅移除此前已经加入了view列表之中的view<br>
     * **/
    public void dismissAbsoluteView(View view) {

        // Only views listed by showAbsoluteView and currently attached here are removed; a listed
        // view with another parent stays in the lists and is re-added on the next mode change.
        if( mFloatViewsAbovePanel.contains(view) || mFloatViewsUnderPanel.contains(view) ) {
            if( view.getParent() == this ) {
                removeView(view);
                mFloatViewsAbovePanel.remove(view);
                mFloatViewsUnderPanel.remove(view);
            }
        }
    }

    /**
     * 获取dlna按钮的显示位置<br>
     * 目前总是返回空的矩形<br>
     * **/
    public Rect getDLNABtnRect() {
        Rect globalRect = new Rect(0,0,0,0);

        return globalRect;
    }

    /**
     * 设置当前的电池状态<br>
     * true 设置成功<br>
     * false 设置失败<br>
     * **/
    public boolean setBatteryStatus(final int level, final boolean isCharging) {
        // Returns false when the top bar has not been created yet; the level is not cached, so the
        // caller has to send it again later.
        if( mTopBarContainer != null ) {
            mTopBarContainer.setBatteryStatus(level,isCharging);
            return true;
        }
        return false;
    }

    /**
     * 设置当前网络状态<br>
     * true 设置成功<br>
     * false 设置失败<br>
     * **/
    public boolean setNetWorkSymbol(final Drawable drawable) {
        // Same rule as setBatteryStatus: false and nothing cached while there is no top bar.
        if( mTopBarContainer != null ) {
            mTopBarContainer.setNetWorkSymbol(drawable);
            return true;
        }
        return false;
    }


    /**
     * 判断是否处于锁定状态<br>
     * **/
    public boolean isLocked() {
        if( mLockStatus == STATUS_LOCK_LOCKED ) {
            return true;
        }
        return false;
    }

    /**
     * 单点时切换面板的显示和隐藏<br>
     * 仅在全屏、竖屏、页面、宽小屏和feeds模式下处理<br>
     * **/
    public void onSingleTapUp() {
        // Toggles only between the resting states, so a tap during an animation does nothing; the
        // light page, init and nothing modes ignore taps.
        if( mUIBaseMode == MODE_UI_BASE_FULLSCREEN_LAND
                || mUIBaseMode == MODE_UI_BASE_FULLSCREEN_PORTAL
                || mUIBaseMode == MODE_UI_BASE_PAGE
                || mUIBaseMode == MODE_UI_BASE_WIDE_LITE
                || mUIBaseMode == MODE_UI_BASE_PAGE_FEEDS ) {
            if( mUIStatus == STATUS_UI_HIDE_NORMAL ) {
                showBar(true);
            }
            else if( mUIStatus == STATUS_UI_SHOW_NORMAL ) {
                hideBar(true);
            }
        }
    }

    /**
     * 判断面板是否处于显示或者正在显示动画的状态<br>
     * **/
    public boolean isBarShown() {

        // Counts the show animation as shown; setLoadingMode uses this to keep the background when
        // it removes the centre view.
        return mUIStatus == STATUS_UI_SHOW_NORMAL || mUIStatus == STATUS_UI_SHOW_ANIM;
    }

    /**
     * 设置响应按钮单击动作的监听器<br>
     * **/
    public void setItemOnClickListener( View.OnClickListener l ) {
        mItemOnClickListener = l;
    }

    /**
     * 设置控制面板的监听器<br>
     * **/
    public void setSeekBarChangeListener( VideoSeekBar.OnSeekBarChangeListener l ) {
        mSeekBarChangeListener = l;
    }

    /**
     * 调用者传递的面板开关的监听器<br>
     * **/
    public void setMediaControllerViewListener( IMediaControllerViewListener l ) {
        mListener = l;
    }

    /**
     * VideoMediaControllerBottomBar中的进度回调到此函数<br>
     * 通知上层seekbar的进度改变<br>
     * **/
    @Override
    public void onProgressChanged(VideoSeekBar seekBar, int progress, boolean fromUser) {
        // The bottom bar reports seek events here because addBottomBar set this view as its
        // listener; they are passed on only if a listener was set.
        if (mSeekBarChangeListener != null) {
            mSeekBarChangeListener.onProgressChanged(seekBar, progress, fromUser);
        }
    }

    /**
     * VideoMediaControllerBottomBar中的进度回调到此函数<br>
     * 通知上层seekbar开始拖动<br>
     * **/
    @Override
    public void onStartTrackingTouch(VideoSeekBar seekBar) {
        if (mSeekBarChangeListener != null) {
            mSeekBarChangeListener.onStartTrackingTouch(seekBar);
        }
    }

    /**
     * VideoMediaControllerBottomBar中的进度回调到此函数<br>
     * 通知上层seekbar停止拖动<br>
     * **/
    @Override
    public void onStopTrackingTouch(VideoSeekBar seekBar) {
        if ( mSeekBarChangeListener != null ) {
            mSeekBarChangeListener.onStopTrackingTouch(seekBar);
        }
    }

    /**
     * 设置页面模式中的播放器标题<br>
     * **/
    public void setVideoTitle( String title, String secondTitle ) {

        // Updates whichever title views exist and caches both strings, so a top bar or feeds title
        // created later starts with them.
        LogUtils.d("videodebug","setVideoTitle:"+title);
        if( mTopBarContainer != null ) {
            mTopBarContainer.setTitle(title, secondTitle);
        }
        if (mFeedsVideoTitle != null) {
            mFeedsVideoTitle.setText(title);
        }

        mTitle = title;
        mScondTitle = secondTitle;
    }

    /**
     * 设置TouchListener，以便在onTouch事件或者上层如果响应的强则及时返回<br>
     * **/
    @Override
    public void setOnTouchListener(OnTouchListener l) {
        // super is not called, so the framework never invokes the listener itself; onTouchEvent
        // offers it only the events this view and super did not consume.
        mOnTouchListener = l;
    }

    /**
     * Offered every event first by dispatchTouchEvent; its return value is not read.
     */
    public void setOnDispatchTouchListener(OnTouchListener l) {
        mOnDispatchTouchListener = l;
    }

    /**
     * 设置KeyListener，以便在onKey事件或者上层如果响应的强则及时返回<br>
     * **/
    @Override
    public void setOnKeyListener(OnKeyListener l) {
        mOnKeyListener = l;
    }

    /**
     * onTouchEvent事件处理<br>
     * 初始化模式下不把未消费的触摸事件转给TouchListener<br>
     * **/
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consume = false;
        // Otherwise super handles the event first, and the stored touch listener gets only what
        // super declined, and never in the two init modes.
        if( mUIStatus == STATUS_UI_SHOW_NORMAL && mUIStatus == STATUS_UI_HIDE_NORMAL ) {

        }
        else {
            consume = super.onTouchEvent(event);

            if( mUIBaseMode != MODE_UI_BASE_INIT_PAGE && mUIBaseMode != MODE_UI_BASE_INIT_FULLSCREEN ) {
                LogUtils.d(TAG,"dispatchTouchEvent "+event.getAction()+" consume");
                if( !consume && mOnTouchListener != null ) {
                    consume = mOnTouchListener.onTouch(this, event);
                }
            }
        }
        return consume;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = false;
        // The dispatch listener sees each event before the children; an exception from child
        // dispatch is caught and the event is reported as not consumed.
        if (mOnDispatchTouchListener != null) {
            mOnDispatchTouchListener.onTouch(this, ev);
        }
        try {
            ret = super.dispatchTouchEvent(ev);
        } catch (Exception e) {

        }

        return ret;
    }

    /**
     * 立即结束正在执行的动画<br>
     * 并直接进入动画对应的最终状态<br>
     * **/
    public void clearChildrenAnimation() {

        // Cancels a running slide (cleared only in the landscape fullscreen mode) and jumps to the
        // state it was heading for. From a lock or unlock animation the result is always shown and
        // unlocked: the shown state first applies the pending lock, and the explicit unlock then
        // undoes it.
        if( mUIStatus == STATUS_UI_HIDE_ANIM || mUIStatus == STATUS_UI_SHOW_ANIM ) {

            if( mUIBaseMode == MODE_UI_BASE_FULLSCREEN_LAND ) {
                mTopBarContainer.clearAnimation();

                mBottomBarContainer.clearAnimation();
            }

            if( mUIStatus == STATUS_UI_HIDE_ANIM ) {
                enterStatus(STATUS_UI_HIDE_NORMAL);
            }
            else if( mUIStatus == STATUS_UI_SHOW_ANIM ) {
                enterStatus(STATUS_UI_SHOW_NORMAL);
            }
        }
        else if( mUIStatus == STATUS_UI_LOCKED_ANIM || mUIStatus == STATUS_UI_UNLOCKED_ANIM ) {
            if( mUIBaseMode == MODE_UI_BASE_FULLSCREEN_LAND ) {
                mTopBarContainer.clearAnimation();
                mBottomBarContainer.clearAnimation();
            }

            enterStatus(STATUS_UI_SHOW_NORMAL);
            enterLockStatus(STATUS_LOCK_UNLOCKED);
        }
    }

    /**
     * 硬件按键的整体处理流程<br>
     * 锁定状态下抬起返回键等同于单点操作<br>
     * 其他未消费的按键交给KeyListener处理<br>
     * **/
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Children get the key first; only an unconsumed key reaches the lock handling and then
        // the stored key listener.
        boolean consume = super.dispatchKeyEvent(event);

        LogUtils.d("videodebug","dispatchKeyEvent:"+event.getKeyCode());

        if( !consume ) {
            if( mLockStatus == STATUS_LOCK_LOCKED ) {
                // While locked, releasing back toggles the panel like a tap and is consumed; the
                // matching press is not consumed here and goes on to the key listener.
                if( event.getKeyCode() == KeyEvent.KEYCODE_BACK ) {
                    if( event.getAction() == KeyEvent.ACTION_UP ) {
                        onSingleTapUp();
                        consume = true;
                    }
                }

            }

            if( !consume && mOnKeyListener != null ) {
                consume = mOnKeyListener.onKey(this, event.getKeyCode(), event);
            }
        }



        return consume;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction,
                                  Rect previouslyFocusedRect) {
        // In fullscreen modes lost focus is asked for again on the main thread; the posted task
        // checks the conditions a second time because the view may have been destroyed, detached,
        // hidden or refocused before it runs.
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // 全屏模式下失去焦点后，在主线程重新获取焦点
        if (!gainFocus && isFullScreenMode() && !mIsDestroyed && getParent() != null) {
            Handler mHander = new Handler(Looper.getMainLooper());
            mHander.post(new Runnable() {
                @Override
                public void run() {
                    if (!hasFocus() && isFullScreenMode() && !mIsDestroyed && getParent() != null && isShown()) {
                        setFocusEnable(true);
                    }

                }
            });
        }

    }

    /**
     * Includes the init fullscreen mode, so focus is also reclaimed before the landscape or
     * portrait panel is built.
     */
    boolean isFullScreenMode() {
        return  mUIBaseMode == MODE_UI_BASE_FULLSCREEN_LAND || mUIBaseMode == MODE_UI_BASE_FULLSCREEN_PORTAL
            || mUIBaseMode == MODE_UI_BASE_INIT_FULLSCREEN;
    }

    /**
     * 设置是否需要获取焦点，播放器的快捷键相关功能发生变化<br>
     * **/
    private void setFocusEnable( boolean enable ) {
        LogUtils.d(TAG,"onFocusChanged,hasRealFocus:"+hasFocus()+",enable:"+enable);
        // Enabling does nothing when focus is already held; otherwise the view becomes focusable,
        // lets descendants take focus first, and requests it, with any throwable from requestFocus
        // ignored. Disabling makes it unfocusable and clears focus.
        if( enable ) {
            if(!hasFocus()) {
                setFocusable(true);
                setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                setFocusableInTouchMode(true);

                try {
                    requestFocus();
                } catch (Throwable t) {
                }

            }
        }
        else {
            this.setFocusable(false);
            this.setFocusableInTouchMode(false);
            clearFocus();
        }
    }

    private boolean getCanNotifyListener(View v) {
        // While the panel is not fully shown, clicks from views with ids 30, 31, 35 or 38 are
        // dropped; every other id passes in any state.
        if( mUIStatus != STATUS_UI_SHOW_NORMAL ) {
            switch( v.getId() ) {
                case 30:
                case 31:
                case 35:
                case 38:
                {
                    return false;
                }
            }
        }

        return true;
    }

    int getCurrentTempVisiblity() {
        // VISIBLE only when no advertising view is attached and the panel is fully shown; the show
        // animation state also gives GONE.
        if( !isTvkAdvShow() && mUIStatus == STATUS_UI_SHOW_NORMAL ) {
            return VISIBLE;
        }
        else {
            return GONE;
        }
    }

    /**
     * Both heights are 0 before the matching bar exists.
     */
    public int getTopBarHeight() {
        return mTopBarContainer != null ? mTopBarContainer.getUnlockHeight() : 0;
    }

    public int getBottomBarHeight() {
        return mBottomBarContainer != null ? mBottomBarContainer.getToolbarHeight() : 0;
    }

    @Override
    public void dispatchWindowVisibilityChanged(int visibility) {

        super.dispatchWindowVisibilityChanged(visibility);
    }

    //Feeds相关
    public void resetPanel() {
        // Removes the centre view, hides the bottom bar and advertising button, and clears the
        // feeds title; the cached title is cleared only when the feeds title view exists.
        LogUtils.d("videodebug","resetPanel");
        if( mLoadingView != null ) {
            setLoadingMode(MODE_LOADING_GONE);
        }
        if (mBottomBarContainer != null) {
            mBottomBarContainer.setVisibility(GONE);
        }
        if (mFeedsVideoTitle != null) {
            mTitle = "";
            mFeedsVideoTitle.setText("");
            mFeedsVideoTitle.setVisibility(GONE);
        }
        if (mFeedsVideoAdvBtn != null) {
            mFeedsVideoAdvBtn.setVisibility(GONE);
        }
    }

    public void destroy() {
        // Only sets the flag read by onFocusChanged; views and listeners are left in place.
        mIsDestroyed = true;
    }

    public void showFeedsVideotitle() {
        if (mFeedsVideoTitle != null) {
            mFeedsVideoTitle.setVisibility(VISIBLE);
        }
    }

    public void hideFeedsVideotitle() {
        if (mFeedsVideoTitle != null) {
            mFeedsVideoTitle.setVisibility(GONE);
        }
    }

    public void setFeedsVideosMode(boolean mode) {
        isFeedsVideosMode = mode;
    }

    private VideoMediaControllerBottomBar.OnMuteListener mOnMuteListener;



    /**
     * Cached so a bottom bar created later by addBottomBar receives it as well.
     */
    public void setPlayerMode(int playerMode) {
        mPlayerMode = playerMode;
        if (mBottomBarContainer != null) {
            mBottomBarContainer.setPlayerMode(mPlayerMode);
        }
    }


    private View mTvkAdvView;
    @Override
    public void reqShowTvkAdv(View v) {
        if( v != null ) {
            // The advertising view is added full size through showAbsoluteView with
            // SHOW_TYPE_UNDER_PANEL, so it sits in the under-panel list and survives mode changes
            // until reqHideTvkAdv.
            if( v.getParent() == null ) {
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                showAbsoluteView(v, params, 1);
                // Recorded only when the view was newly attached; passing one that already has a
                // parent hides the controls below but does not mark an advertisement as shown.
                mTvkAdvView = v;

            }
            if( mBottomBarContainer != null ) {
                mBottomBarContainer.setVisibility(GONE);
            }
            if( mTopBarContainer != null ) {
                mTopBarContainer.setVisibility(GONE);
            }

            if( mLiteWndBtn != null ) {
                mLiteWndBtn.setVisibility(GONE);
            }
        }
    }

    private boolean isTvkAdvShow() {
        return mTvkAdvView != null;
    }

    @Override
    public void reqHideTvkAdv(View v) {
        if( v != null ) {
            // Acts only on an attached view: clearing mTvkAdvView first lets the visibility
            // helpers show controls again, and dismissAbsoluteView removes the view only if it is
            // listed and attached here.
            if( v.getParent() != null )  {
                mTvkAdvView = null;
                dismissAbsoluteView(v);
                if (mUIBaseMode == MODE_UI_BASE_PAGE_FEEDS){
                    // In the feeds mode the bottom bar is restored right away, because
                    // reqShowTvkAdv hid it and no panel state change would bring it back.
                    addBottomBar();
                    setBottomBarVisible();
                    mBottomBarContainer.updateFeedsLiteSeekBar(mUIBaseMode);
                }
            }
        }
    }

}
