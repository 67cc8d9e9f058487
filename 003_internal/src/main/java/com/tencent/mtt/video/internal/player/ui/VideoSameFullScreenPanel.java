/*
 * Overlay drawn over the page during same-layer full screen playback. It has a top bar (back,
 * cache, lite window, share, menu) and a bottom bar (rotate), built in the constructor with the
 * action buttons hidden. updateUIState, also run from onToolsBarHeightChanged, sets each button's
 * visibility from player and media controller state and toggles key focus. Clicks go through
 * onClick, which acts directly or forwards to the media controller. The drop-down menu is held in
 * mMenuView, added by showMenuView and removed by dissmissMenuView on a timer, a touch or a click.
 * setPlayer must run before updates, clicks or key events, which read mPlayerController unchecked.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.player.H5VideoPlayer;
import com.tencent.mtt.video.internal.player.ui.base.VideoImageButton;
import com.tencent.mtt.video.internal.player.ui.base.VideoTextButton;
import com.tencent.mtt.video.internal.utils.DeviceUtils;
import com.tencent.tbs.common.resources.TBSResources;
import com.tencent.tbs.common.stat.TBSStatManager;

import java.util.ArrayList;

public class VideoSameFullScreenPanel extends FrameLayout implements
        View.OnClickListener, View.OnTouchListener, IMenuContainer {

    private static final int ID_SWITCH_LITE = 1;
    public static final int MENUDIALOG_ITEM_CACHE = -64760;
    public static final int MENUDIALOG_ITEM_LITE_WND = -64761;

    protected static final int MSG_HIDE_MENU = 2;
    protected static final int MSG_HIDE_TOOLS_BAR = 1;
    private static final Integer MENUDIALOG_ITEM_SHARE = Integer.valueOf(-64759);
    private static final String MY_LIVE_VIDEO_URL = "https://live.video.example/personal?from=cp&ch=003006";
    /**
     * Read from resources once when the class loads; it is the same dimension used as the height
     * of both bars, so updateUIState treats a tools bar shorter than a full bar as portrait.
     */
    public static final int TOOLS_BAR_MIN_HEIGHT = TBSResources.getDimensionPixelSize("video_dp_69");

    private VideoImageButton mBackBtn;
    private LinearLayout mButtomBarContainer;
    private VideoTextButton mDonwloadBtn;
    /**
     * Key code of the last key-down seen by dispatchKeyEvent: 4 for the back key, or -1 after any
     * other key; a key-up exits play only while this still holds the back key.
     */
    private int mKeyDownCode;
    private VideoImageButton mLiteWndBtn;
    private VideoImageButton mMenuBtn;
    private VideoMenuAnimationView mMenuView;
    private H5VideoPlayer mPlayerController;
    private VideoTextButton mShareBtn;
    private LinearLayout mTopBarContainer;
    private VideoImageButton ratoteButton;
    /**
     * Bound to the main looper so the delayed hide messages change views on the UI thread.
     */
    Handler mHandler = null;
    H5VideoMediaController mMediaController;
    private Context mContext;

    public VideoSameFullScreenPanel(Context context,
                                    H5VideoMediaController mediaController) {
        super(context);
        this.mMediaController = mediaController;
        this.mContext = context;
        // MSG_HIDE_TOOLS_BAR detaches the top bar; MSG_HIDE_MENU has no statements of its own,
        // leaves the switch and reaches the animated menu dismiss below, while any other message
        // returns first.
        this.mHandler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    default:
                        return;
                    case MSG_HIDE_TOOLS_BAR:
                        VideoSameFullScreenPanel.this.hideToolsBar();
                        return;
                    case MSG_HIDE_MENU:
                }
                VideoSameFullScreenPanel.this.dissmissMenuView(true);
            }
        };
        // The panel's own layout and touch listener are set before the bars are added.
        initSelf();
        initChildren();
    }

    /**
     * Detaches the whole top bar, with every button in it, from the panel.
     */
    void hideToolsBar() {
        removeView(this.mTopBarContainer);
    }

    private void initChildren() {
        initTopBar();
        initButtomBar();
    }

    /**
     * Full-width horizontal row pinned to the bottom (gravity 80 is Gravity.BOTTOM, 17 is CENTER),
     * holding only the rotate button, which starts hidden.
     */
    private void initButtomBar() {
        this.mButtomBarContainer = new LinearLayout(this.mContext);
        FrameLayout.LayoutParams bottomBarLp = new FrameLayout.LayoutParams(
                -1, TBSResources.getDimensionPixelSize("video_dp_69"));
        bottomBarLp.gravity = 80;
        this.mButtomBarContainer.setLayoutParams(bottomBarLp);
        this.mButtomBarContainer.setOrientation(0);
        this.mButtomBarContainer.setGravity(17);
        this.mButtomBarContainer.setBackgroundDrawable(TBSResources
                .getDrawable("video_same_bottom_bg"));
        addView(this.mButtomBarContainer);
        this.ratoteButton = new VideoImageButton(this.mContext);
        this.ratoteButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.ratoteButton.setImageDrawable("video_rotate_protrait_btn_fg");
        this.ratoteButton.setId(65);
        int dp2 = TBSResources.getDimensionPixelSize("video_dp_2");
        int dp50 = TBSResources.getDimensionPixelSize("video_dp_50");
        LinearLayout.LayoutParams rotateBtnParams = new LinearLayout.LayoutParams(
                dp2 + dp50, dp2 + dp50);
        rotateBtnParams.gravity = 85;
        this.ratoteButton.setLayoutParams(rotateBtnParams);
        this.ratoteButton.setOnClickListener(this);
        this.ratoteButton.setVisibility(View.GONE);
        // The weighted spacer goes first and takes the free width, which pushes the rotate button
        // to the right end of the row.
        View blankView = getBlankView();
        this.mButtomBarContainer.addView(blankView);
        this.mButtomBarContainer.addView(this.ratoteButton);
    }

    private void initTopBar() {
        this.mTopBarContainer = new LinearLayout(this.mContext);
        FrameLayout.LayoutParams topBarLp = new FrameLayout.LayoutParams(
                -1, TBSResources.getDimensionPixelSize("video_dp_69"));
        this.mTopBarContainer.setLayoutParams(topBarLp);
        this.mTopBarContainer.setOrientation(0);
        this.mTopBarContainer.setBackgroundDrawable(TBSResources
                .getDrawable("video_same_top_bg"));
        addView(this.mTopBarContainer);
        this.mBackBtn = new VideoImageButton(this.mContext);
        this.mBackBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.mBackBtn.setBackgroundColor(0);
        this.mBackBtn.setImageDrawable("video_back");
        this.mBackBtn.setId(32);
        this.mBackBtn.setOnClickListener(this);
        LinearLayout.LayoutParams backBtnParams = new LinearLayout.LayoutParams(
                TBSResources.getDimensionPixelSize("video_dp_32"),
                TBSResources.getDimensionPixelSize("video_dp_40"));
        backBtnParams.topMargin = TBSResources
                .getDimensionPixelSize("video_dp_8");
        backBtnParams.leftMargin = TBSResources
                .getDimensionPixelSize("video_dp_8");
        backBtnParams.gravity = 48;
        this.mTopBarContainer.addView(this.mBackBtn, backBtnParams);
        // Spacer with weight 1 after the back button pushes the cache, lite window, share and menu
        // buttons, added in that order, to the right end of the bar.
        View blankView = getBlankView();
        this.mTopBarContainer.addView(blankView);
        addCacheButton();
        addLiteWndButton();
        addShareBtn();
        this.mMenuBtn = new VideoImageButton(this.mContext);
        this.mMenuBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.mMenuBtn.setBackgroundColor(0);
        this.mMenuBtn.setImageDrawable("video_menu_btn_fg");
        this.mMenuBtn.setId(35);
        this.mMenuBtn.setOnClickListener(this);
        int menuBtnWidth = TBSResources.getDimensionPixelSize("video_dp_50");
        LinearLayout.LayoutParams menuBtnParams = new LinearLayout.LayoutParams(
                menuBtnWidth, TBSResources.getDimensionPixelSize("video_dp_40"));
        menuBtnParams.gravity = 53;
        menuBtnParams.topMargin = TBSResources
                .getDimensionPixelSize("video_dp_8");
        // Hidden until updateMenuBtn finds that the menu has something to offer in the current
        // state.
        this.mMenuBtn.setVisibility(View.GONE);
        this.mTopBarContainer.addView(this.mMenuBtn, menuBtnParams);
    }

    /**
     * Text size is in pixels (unit 0 is COMPLEX_UNIT_PX). Id 64 has no branch of its own in
     * onClick, so a click reaches the media controller through the fallback branch, as does the
     * menu's cache item with the same id.
     */
    void addCacheButton() {
        this.mDonwloadBtn = new VideoTextButton(this.mContext);
        this.mDonwloadBtn.setBackgroundColor(0);
        this.mDonwloadBtn.setId(64);
        this.mDonwloadBtn.setText(TBSResources.getString("video_cache"));
        this.mDonwloadBtn.setTextSize(0,
                TBSResources.getDimensionPixelSize("video_dp_15"));
        this.mDonwloadBtn.setOnClickListener(this);
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
                TBSResources.getDimensionPixelSize("video_dp_46"),
                TBSResources.getDimensionPixelSize("video_dp_40"));
        btnParams.gravity = 48;
        this.mDonwloadBtn.setVisibility(View.GONE);
        btnParams.rightMargin = TBSResources
                .getDimensionPixelSize("video_dp_8");
        btnParams.topMargin = TBSResources
                .getDimensionPixelSize("video_dp_8");
        this.mTopBarContainer.addView(this.mDonwloadBtn, btnParams);
    }

    void addLiteWndButton() {
        this.mLiteWndBtn = new VideoImageButton(this.mContext);
        this.mLiteWndBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.mLiteWndBtn.setImageDrawable("video_lite_wnd");
        this.mLiteWndBtn.setBackgroundColor(0);
        // ID_SWITCH_LITE is the id onClick checks to switch to the lite window.
        this.mLiteWndBtn.setId(ID_SWITCH_LITE);
        this.mLiteWndBtn.setOnClickListener(this);
        int btnSize = TBSResources.getDimensionPixelSize("video_dp_32");
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
                btnSize, btnSize);
        btnParams.gravity = 48;
        btnParams.topMargin = TBSResources
                .getDimensionPixelSize("video_dp_12");
        this.mTopBarContainer.addView(this.mLiteWndBtn, btnParams);
        this.mLiteWndBtn.setVisibility(View.GONE);
    }

    /**
     * Id 62 dismisses the menu and forwards the click to the media controller, while the menu's
     * share item uses MENUDIALOG_ITEM_SHARE and calls doVideoShare instead.
     */
    void addShareBtn() {
        this.mShareBtn = new VideoTextButton(this.mContext);
        this.mShareBtn.setBackgroundColor(0);
        this.mShareBtn.setId(62);
        this.mShareBtn.setOnClickListener(this);
        this.mShareBtn.setTextSize(0,
                TBSResources.getDimensionPixelSize("video_dp_15"));
        this.mShareBtn.setText(TBSResources.getString("video_share"));
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
                TBSResources.getDimensionPixelSize("video_dp_46"),
                TBSResources.getDimensionPixelSize("video_dp_40"));
        btnParams.rightMargin = TBSResources
                .getDimensionPixelSize("video_dp_8");
        btnParams.topMargin = TBSResources
                .getDimensionPixelSize("video_dp_8");
        btnParams.gravity = 48;
        this.mTopBarContainer.addView(this.mShareBtn, btnParams);
        this.mShareBtn.setVisibility(View.GONE);
    }

    /**
     * Returns a transparent view with weight 1 that fills whatever width the other children of a
     * horizontal row leave; each call makes a fresh view, since a view can have only one parent.
     */
    private View getBlankView() {
        View blankView = new View(this.mContext);
        LinearLayout.LayoutParams blankViewLp = new LinearLayout.LayoutParams(
                -1, -1);
        blankViewLp.weight = 1.0F;
        blankView.setLayoutParams(blankViewLp);
        blankView.setBackgroundColor(0);
        return blankView;
    }

    /**
     * Fills its parent (-1 is MATCH_PARENT) with a transparent background, so only bars and menu
     * cover the video, and listens for its own touches to close the menu.
     */
    private void initSelf() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                -1, -1);
        setLayoutParams(layoutParams);
        setBackgroundColor(0);
        setOnTouchListener(this);
    }

    /**
     * Enabling asks for focus so back-key events reach dispatchKeyEvent, and is skipped when the
     * panel already has focus; FOCUS_AFTER_DESCENDANTS lets a focusable child take focus first.
     * Disabling clears focus so keys go elsewhere.
     */
    private void setFocusEnable(boolean enable) {
        if (enable) {
            if (!hasFocus()) {
                setFocusable(true);
                setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
                setFocusableInTouchMode(true);
                requestFocus();
            }
        } else {
            setFocusable(false);
            setFocusableInTouchMode(false);
            clearFocus();
        }
    }

    /**
     * A touch anywhere on the panel while the menu shows closes it and is consumed; with no menu
     * shown the touch is left unconsumed.
     */
    public boolean onTouch(View v, MotionEvent event) {
        if ((this.mMenuView != null) && (this.mMenuView.isShown())) {
            dissmissMenuView(true);
            return true;
        }
        return false;
    }

    /**
     * Picks the back button icon: the close icon only when the play environment returns Boolean
     * true for this misc method, and the back icon for null, false or any non-Boolean result.
     */
    public void setPlayer(H5VideoPlayer playerController) {
        this.mPlayerController = playerController;
        if (mBackBtn != null) {
            Object object = mPlayerController.getPlayEnv().invokeMiscMethod
                    ("shouldRelaceSameLayerFullScreenBackIconWithCloseIcon", null);
            boolean shouldRelaceBackIconWithCloseIcon = false;
            if (object instanceof Boolean) {
                shouldRelaceBackIconWithCloseIcon = (boolean) object;
            }
            mBackBtn.setImageDrawable(shouldRelaceBackIconWithCloseIcon ? "video_close" : "video_back");
        }
    }

    /**
     * Ids handled: 32 back, 1 lite window, 66 the menu's live video item, 35 menu, 62 top bar
     * share, MENUDIALOG_ITEM_SHARE the menu's share item; anything else, such as cache 64 or
     * rotate 65, dismisses the menu and goes to the media controller.
     */
    public void onClick(View v) {
        if (v.getId() == MENUDIALOG_ITEM_SHARE.intValue()) {
            dissmissMenuView(true);

            TBSStatManager.getInstance().userBehaviorStatistics("ADHP6");

            this.mMediaController.doVideoShare();
        } else if (v.getId() == 62) {
            dissmissMenuView(true);
            this.mMediaController.onClick(v);
        } else if (v.getId() == 32) {
            // The player gets the back press first, and play is exited only when it reports the
            // press as not handled.
            if (!this.mPlayerController.handleBackPress()) {
                this.mPlayerController.doExitPlay(false);
            }
            dissmissMenuView(true);
        } else if (v.getId() == ID_SWITCH_LITE) {
            // The statistic is logged only when DeviceUtils.isAlertWindowOpen reports true; the
            // switch and the unanimated dismiss happen either way.
            if (DeviceUtils.isAlertWindowOpen(mContext)) {
                TBSStatManager.getInstance().userBehaviorStatistics("AWSP007");
            }
            this.mMediaController.doSwitchLiteWnd();
            dissmissMenuView(false);
        } else if (v.getId() == 66) {
            // With no play environment nothing is opened, but the menu is still dismissed.
            if (this.mMediaController.getPlayEnv() != null){
                Bundle bundle = new Bundle();
                bundle.putString("url", MY_LIVE_VIDEO_URL);
                bundle.putBoolean("openWithNewWindow", true);
                Object object = this.mMediaController.getPlayEnv().invokeMiscMethod("openUrl",bundle);
                // fall back to the video host when the environment did not open the page
                if (!(object instanceof Boolean) || !((Boolean)object).booleanValue()) {
                    VideoManager.getInstance().getVideoHost().openUrl(MY_LIVE_VIDEO_URL, true);
                }
            }
            dissmissMenuView(false);
        } else if (v.getId() == 35) {
            // The menu button toggles: a visible menu closes, otherwise a new menu is built and
            // shown.
            if ((this.mMenuView != null) && (this.mMenuView.isShown())) {
                dissmissMenuView(true);
            } else {
                showMenuView();
            }
        } else {
            dissmissMenuView(true);
            this.mMediaController.onClick(v);
        }
    }

    /**
     * Back (key code 4) is tracked across down and up: the down is consumed and remembered, and
     * the up exits play. Action 1 is ACTION_UP; every key-up is consumed here whatever the key,
     * while other key-downs reset the code and pass to the superclass.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == 0) {
            switch (event.getKeyCode()) {
                default:
                    this.mKeyDownCode = -1;
                    break;
                case 4:
                    this.mKeyDownCode = 4;
                    return true;

            }
        } else if (event.getAction() == 1) {
            if (this.mKeyDownCode == 4) {
                this.mPlayerController.doExitPlay(false);
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Button visibility is recomputed only once the player is in a played state, while focus is
     * updated on every call. A fake full screen tools bar height below TOOLS_BAR_MIN_HEIGHT counts
     * as portrait, which hides the bottom bar, cache and share buttons and lets the menu button
     * offer them instead.
     */
    public void updateUIState(int playerState) {
        if (this.mPlayerController.isPlayedState()) {
            boolean isVideoPortraitMode = this.mMediaController.getFakeFullScreenToolsBarHeight() < TOOLS_BAR_MIN_HEIGHT;
            updateButtomBar(isVideoPortraitMode);
            // The rotate button follows the player's own portrait flag rather than the tools bar
            // height derived above.
            updateRotateBtn(this.mPlayerController.isVideoPortraitMode());
            updateDownloadBtn(isVideoPortraitMode);
            updateLiteWndBtn(isVideoPortraitMode);
            updateShareMenuBtn(isVideoPortraitMode);
            updateMenuBtn(isVideoPortraitMode);
        }
        // Key focus is taken only in screen mode 107, so back handling through dispatchKeyEvent is
        // active only there.
        if (this.mPlayerController.getScreenMode() == 107) {
            setFocusEnable(true);
        } else {
            setFocusEnable(false);
        }
    }

    /**
     * Share shows only in landscape and when disableShareBtn is false; in portrait sharing is
     * reached through the menu.
     */
    void updateShareMenuBtn(boolean videoPortraitMode) {
        mShareBtn.setVisibility((!videoPortraitMode) && (!disableShareBtn()) ? View.VISIBLE : View.GONE);
    }

    private boolean disableShareBtn() {
        return (this.mPlayerController.isVRMode()) || (this.mPlayerController.isX5CoreVR()) || !this.mMediaController.can(H5VideoMediaController.CAN_SHARE);
    }

    /**
     * Outside X5 core VR the menu button appears only in portrait and only if lite window,
     * download or share is available. In X5 core VR portrait is ignored and disableLiteWndBtn is
     * always true, so e.g. share allowed with download disabled still shows the button.
     */
    private void updateMenuBtn(boolean videoPortraitMode) {
        boolean showMenuBtn;
        if (!this.mPlayerController.isX5CoreVR()) {
            showMenuBtn = (videoPortraitMode) && (((!disableLiteWndBtn()) || (!disableDownload())) || (this.mMediaController
                    .can(H5VideoMediaController.CAN_SHARE)));
            this.mMenuBtn.setVisibility(showMenuBtn ? View.VISIBLE : View.GONE);
        } else {
            showMenuBtn = !(disableLiteWndBtn() && disableDownload() && (
                    !this.mMediaController.can(H5VideoMediaController.CAN_SHARE)));
            this.mMenuBtn.setVisibility(showMenuBtn ? View.VISIBLE : View.GONE);
        }
    }

    private boolean disableLiteWndBtn() {
        return (this.mPlayerController.isVRMode()) || (this.mPlayerController.isX5CoreVR()) || (!this.mPlayerController.supportLiteWnd());
    }

    /**
     * The portrait argument is not read; visibility depends only on VR state and lite window
     * support.
     */
    private void updateLiteWndBtn(boolean videoPortraitMode) {
        this.mLiteWndBtn.setVisibility(!disableLiteWndBtn() ? View.VISIBLE : View.GONE);
    }

    /**
     * Cache button shows only in landscape, when download is allowed and the player is not in X5
     * core VR.
     */
    private void updateDownloadBtn(boolean videoPortraitMode) {
        this.mDonwloadBtn.setVisibility((!videoPortraitMode) && (!disableDownload())
                && (!this.mPlayerController.isX5CoreVR()) ? View.VISIBLE : View.GONE);
    }

    /**
     * Download is disabled for live streams, videos the player cannot download, and VR mode.
     */
    private boolean disableDownload() {
        return (this.mPlayerController.isLiveStreaming()) || (!this.mPlayerController.canDownloadVideo()) || (this.mPlayerController.isVRMode());
    }

    /**
     * The live video menu item is offered only while the media controller reports a live stream.
     */
    private boolean disableMyLiveVideo() {
        return (!this.mMediaController.isLiveStreaming());
    }

    /**
     * Hidden for a tall portrait video, one whose page height exceeds VideoManager's width, and in
     * either VR mode. Example: portrait flag set, width 1080, page height 1200 hides the button;
     * page height 900 keeps it visible.
     */
    private void updateRotateBtn(boolean isVideoPortraitMode) {
        boolean tallPortrait = (isVideoPortraitMode)
                && (this.mMediaController.getPageVideoHeight() > VideoManager
                .getInstance().getWidth());
        this.ratoteButton
                .setVisibility((tallPortrait) || (this.mPlayerController.isVRMode()) || (this.mPlayerController.isX5CoreVR()) ?
                        View.GONE : View.VISIBLE);
    }

    /**
     * Shows only in landscape and outside both VR modes.
     */
    private void updateButtomBar(boolean isVideoPortraitMode) {
        this.mButtomBarContainer
                .setVisibility((!isVideoPortraitMode)
                        && !this.mPlayerController.isVRMode()
                        && !this.mPlayerController.isX5CoreVR() ? View.VISIBLE
                        : View.GONE);
    }

    /**
     * Builds a fresh menu each time so its items match the current state. Removing any pending
     * MSG_HIDE_MENU before posting restarts the 3000 ms auto-hide, so an older message cannot
     * close this menu early. Status 3 marks the menu button open; dissmissMenuView resets it to 0.
     */
    public void showMenuView() {
        this.mMenuView = createMenuView();
        addView(this.mMenuView);
        this.mMenuView.prepairAnimation(1);
        this.mMenuBtn.setBtnStatus(3);
        this.mHandler.removeMessages(MSG_HIDE_MENU);
        this.mHandler.sendEmptyMessageDelayed(MSG_HIDE_MENU, 3000L);
    }

    /**
     * items and itemIds are parallel lists, each label added with its click id at the same index,
     * in the order cache (64), share (MENUDIALOG_ITEM_SHARE), live video (66). Width is dp138
     * minus dp1, height comes from the menu view, and gravity 53 (TOP|RIGHT) hangs it at the top
     * right, dp48 down.
     */
    VideoMenuAnimationView createMenuView() {
        ArrayList items = new ArrayList();
        ArrayList itemIds = new ArrayList();
        if (!disableDownload()) {
            items.add(TBSResources.getString("video_cache"));
            itemIds.add(Integer.valueOf(64));
        }
        if (this.mMediaController.can(H5VideoMediaController.CAN_SHARE)) {
            items.add(TBSResources.getString("video_share"));
            itemIds.add(MENUDIALOG_ITEM_SHARE);
        }
        if (!disableMyLiveVideo()) {
            items.add(TBSResources.getString("video_my_live_video"));
            itemIds.add(Integer.valueOf(66));
        }
        VideoMenuAnimationView menuView = new VideoMenuAnimationView(
                this.mContext, items, itemIds, this, getHeight());
        menuView.setBackgroundDrawable(TBSResources
                .getDrawable("video_hint_bkg"));
        int menuWidth = TBSResources.getDimensionPixelSize("video_dp_138")
                - TBSResources.getDimensionPixelSize("video_dp_1");
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                menuWidth, menuView.getTotalHeight());
        lp.gravity = 53;
        lp.topMargin = TBSResources
                .getDimensionPixelSize("video_dp_48");
        lp.rightMargin = TBSResources
                .getDimensionPixelSize("video_dp_4");
        menuView.setLayoutParams(lp);
        return menuView;
    }

    /**
     * Clears mMenuView and resets the menu button even when no menu was showing, so later onTouch
     * and menu-button checks see no menu; the out animation starts only for an existing menu when
     * requested.
     */
    public void dissmissMenuView(boolean needAnimation) {
        if ((this.mMenuView != null) && (needAnimation)) {
            this.mMenuView
                    .prepairAnimation(2);
        }
        removeView(this.mMenuView);
        this.mMenuBtn.setBtnStatus(0);
        this.mMenuView = null;
    }

    /**
     * The height argument is not stored; everything is recomputed through updateUIState with the
     * player's current state.
     */
    public void onToolsBarHeightChanged(int toolsBarHeight)
    {
        updateUIState(this.mPlayerController.getPlayerState());
    }

    /**
     * Adds the menu only if it has no parent, since adding a view that already has one throws;
     * focus is dropped while it shows and restored by reqHideMenu.
     */
    @Override
    public void reqShowMenu(View menu) {
        if (menu.getParent() == null) {
            addView(menu);
        }
        setFocusEnable(false);
    }

    @Override
    public void reqHideMenu(View menu) {
        super.removeView(menu);
        setFocusEnable(true);
    }

    /**
     * Reports this panel's own height as the space menus can use.
     */
    @Override
    public int getContainerHeight() {
        return super.getHeight();
    }
}
