/*
 * Builds the video personal-center page: a gradient header that shows either the signed-in user's
 * avatar and nickname or a login prompt with a QQ button (plus a WeChat button when WeChat is
 * installed), followed by entries for watched videos, liked videos and settings. The constructor
 * registers the page as an account UI listener, records the current login state, builds the views,
 * and then attaches result listeners to the two list adapters so each entry's subtitle follows its
 * list's data. Data loading happens once through initDataIfNeed, triggered by whichever comes
 * first of active() or the delayed task started in onStart, and is re-armed by onLoginSuccess;
 * later activations call refreshData instead. Account and adapter callbacks post their view
 * changes to the main thread, and destroy detaches every listener the page attached.
 */
package com.tencent.mtt.browser.video.mycenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.common.task.TaskContinuation;
import com.tencent.common.task.TaskFuture;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.facade.AccountUIListener;
import com.tencent.mtt.base.account.facade.IAccountService;
import com.tencent.mtt.base.nativeframework.NativePage;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.utils.PackageUtils2;
import com.tencent.mtt.browser.setting.item.SettingItemConfig;
import com.tencent.mtt.browser.setting.item.SettingItemView;
import com.tencent.mtt.browser.video.feedsvideo.adapter.BaseVideoListAdapter;
import com.tencent.mtt.browser.video.mycenter.model.MyCenterVideoItem;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.browser.window.templayer.TempLayerContainer;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.PublicSettingManager2;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerView;
import com.tencent.mtt.uifw2.base.ui.recyclerview.QBLinearLayoutManager;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ScrollNotifyFrameLayout;


import java.util.List;
import com.tencent.xiafan.R;

/**
 * Native page that is also an account UI listener, so login results arrive through onLoginSuccess
 * and onLoginFailed for as long as the registration made in the constructor lasts.
 */
public class MyCenterNativePage extends NativePage implements AccountUIListener {
    /**
     * View ids given to clickable children with setId; onClick dispatches on these values, so each
     * must stay distinct from the others.
     */
    private final int settingsViewId = 1;
    private final int watchedViewId = 2;
    private final int likedViewId = 3;
    
    private final int qqLoginViewId = 4;
    private final int wechatLoginViewId = 5;
    private final int headerViewId = 6;
    
    /**
     * Header views: userInfoLayout and loginPromptLayout sit in the same header with the same
     * height, and updateLoginViewVisibility shows exactly one of them.
     */
    private QBLinearLayout headerLayout;
    private QBLinearLayout userInfoLayout;
    private QBImageView avatarImage;
    private QBTextView nicknameText;
    private QBLinearLayout loginPromptLayout;
    private QBImageView qqLoginButton;
    /**
     * Only created when WeChat is installed, so this field can stay null for the page's whole
     * life.
     */
    private QBImageView wechatLoginButton;
    
    /**
     * Adapters for the two horizontal lists; they are created in initViews, and the constructor
     * attaches result listeners to them only after that call.
     */
    private WatchedVideoTab watchedAdapter;
    private LikedVideoTab likedAdapter;
    private EditableRecyclerView watchedRecyclerView;
    private EditableRecyclerView likedRecyclerView;
    /**
     * Holds the login state read in the constructor and is used only to pick the first header
     * layout; later changes go through refreshAccountState, which asks the account service
     * directly.
     */
    private boolean loggedIn;
    /**
     * Guards registration so destroy removes the account listener only when it was added.
     */
    private boolean listenerRegistered;
    private SettingItemView watchedEntry;
    private SettingItemView likedEntry;
    /**
     * One-shot flag for initDataIfNeed: it starts true so the first trigger loads data, it is
     * cleared on that load, and onLoginSuccess sets it again to reload for the new account.
     */
    private boolean needsDataInit = true;
    /**
     * Shared paint for the one-pixel dividers drawn under the watched and liked entries.
     */
    private Paint dividerPaint;
    /**
     * Pixel sizes are resolved from dimension resources once per page instance, when the fields
     * are initialised.
     */
    private final int smallGap = ResourceUtils.getDimensionPixelSize(R.dimen.small_gap);
    private final int largeGap = ResourceUtils.getDimensionPixelSize(R.dimen.large_gap);
    private final int dividerInset = ResourceUtils.getDimensionPixelSize(R.dimen.divider_inset);
    private final int iconLeftMargin = ResourceUtils.getDimensionPixelSize(R.dimen.icon_left_margin);
    private final int titleRowHeight = ResourceUtils.getDimensionPixelSize(R.dimen.title_row_height);
    private final int rowPaddingVertical = ResourceUtils.getDimensionPixelSize(R.dimen.row_padding_vertical);
    private final int headerIconSize = ResourceUtils.getDimensionPixelSize(R.dimen.header_icon_size);
    private final int loginPromptHeight = ResourceUtils.getDimensionPixelSize(R.dimen.login_prompt_height);
    private final int avatarBaseSize = ResourceUtils.getDimensionPixelSize(R.dimen.avatar_size);
    private final int userRowHeight = ResourceUtils.getDimensionPixelSize(R.dimen.user_row_height);
    private final int arrowRightMargin = ResourceUtils.getDimensionPixelSize(R.dimen.arrow_right_margin);
    private final int settingsRowHeight = ResourceUtils.getDimensionPixelSize(R.dimen.settings_row_height);
    private final int subtitleTextSize = ResourceUtils.getDimensionPixelSize(R.dimen.subtitle_text_size);
    private final int titleTextSize = ResourceUtils.getDimensionPixelSize(R.dimen.title_text_size);
    /**
     * Aliases: the avatar uses the avatar dimension and the login buttons reuse the header icon
     * size, so changing those resources resizes these views too.
     */
    private final int avatarSize = avatarBaseSize;
    private final int loginButtonSize = headerIconSize;

    /**
     * Registers for account events first, then reads the login state, so initViews can show the
     * right header at once; the adapter listeners are attached last because the adapters only
     * exist after initViews.
     */
    public MyCenterNativePage(Context context, FrameLayout.LayoutParams params, TempLayerContainer layer) {
        super(context, params, layer);

        if (!listenerRegistered) {
            QBContext.getInstance().getService(IAccountService.class).addUIListener(this);
            listenerRegistered = true;
        }

        // A missing account or a signed-out account leaves loggedIn false, which makes the header
        // show the login prompt.
        AccountInfo accountInfo = QBContext.getInstance().getService(IAccountService.class).getCurrentUserInfo();
        if (accountInfo != null && accountInfo.isLogined()) {
            loggedIn = true;
        }

        initViews(context);

        if (watchedAdapter != null) {
            // Mirrors the watched list's results in its entry subtitle: a non-empty list shows
            // "全部", an empty one clears the text, and a refresh that starts with no cached data
            // shows the fetch-failed text.
            watchedAdapter.setResultListener(new BaseVideoListAdapter.ResultListener() {
                @Override
                public void onDataSizeChanged(final int count) {
                    if (watchedEntry != null) {
                        // The view update is posted to the main thread whichever thread invokes
                        // the callback; count is final so the posted Runnable can read it.
                        BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
                            @Override
                            public void run() {
                                if (count > 0) {
                                    watchedEntry.setTruncatedSubText("全部");
                                } else {
                                    watchedEntry.setTruncatedSubText("");
                                }
                            }
                        });
                    }
                }

                @Override
                public void onRefreshStart() {
                    // Reads the cached watched list from the shared data manager; only when it is
                    // null or empty is the failure text shown, so a refresh over existing data
                    // keeps the current subtitle.
                    if (watchedEntry != null) {
                        List<MyCenterVideoItem> items =
                                MyCenterVideoListDataManager.getInstance().getDataList(MyCenterVideoListDataManager.DataType.DATA_TYPE_VIDEO_WATCHED);

                        if ((items == null) || (items.isEmpty())) {
                            BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
                                @Override
                                public void run() {
                                    watchedEntry.setTruncatedSubText("数据获取失败");
                                }
                            });
                        }
                    }
                }
            });
        }

        if (likedAdapter != null) {
            // Same wiring as the watched adapter, applied to the liked list, its entry and the
            // liked data type.
            likedAdapter.setResultListener(new BaseVideoListAdapter.ResultListener() {
                @Override
                public void onDataSizeChanged(final int count) {
                    if (likedEntry != null) {
                        BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
                            @Override
                            public void run() {
                                if (count > 0) {
                                    likedEntry.setTruncatedSubText("全部");
                                } else {
                                    likedEntry.setTruncatedSubText("");
                                }
                            }
                        });
                    }
                }

                @Override
                public void onRefreshStart() {
                    if (likedEntry != null) {
                        List<MyCenterVideoItem> items =
                                MyCenterVideoListDataManager.getInstance().getDataList(MyCenterVideoListDataManager.DataType.DATA_TYPE_VIDEO_LIKED);

                        if ((items == null) || (items.isEmpty())) {
                            BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
                                @Override
                                public void run() {
                                    likedEntry.setTruncatedSubText("数据获取失败");
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds the whole view tree in order: root column, header (back icon, user info, login
     * prompt), then a weighted frame holding the list entries, their hidden lists and the settings
     * entry. updateLoginState runs in the middle, as soon as the header views it touches exist.
     */
    private void initViews(Context context) {
        QBLinearLayout rootLayout = new QBLinearLayout(context);
        // Root fills the page (-1 is MATCH_PARENT) and stacks children vertically.
        rootLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        rootLayout.setOrientation(1);
        rootLayout.setBackgroundColor(-854534);
        addView(rootLayout);

        headerLayout = new QBLinearLayout(context);
        // The header is full width and wraps its content (-2 is WRAP_CONTENT), so its height comes
        // from the back icon plus whichever of the user-info or login rows is visible.
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(-1, -2);
        headerLayout.setLayoutParams(headerParams);
        headerLayout.setOrientation(1);

        // Two-colour gradient drawn from bottom-right to top-left behind the whole header.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BR_TL, new int[]{-2284462, -775109});
        headerLayout.setBackgroundDrawable(gradientDrawable);
        rootLayout.addView(headerLayout);

        // Back icon in the header's top-left, offset by the large gap from the left and the small
        // gap from the top; its click is routed to the framework delegate in onClick.
        QBImageView previewBackIcon = new QBImageView(context);
        previewBackIcon.setId(headerViewId);
        LinearLayout.LayoutParams previewBackParams = new LinearLayout.LayoutParams(headerIconSize, headerIconSize);
        previewBackParams.setMargins(largeGap, smallGap, 0, 0);
        previewBackIcon.setLayoutParams(previewBackParams);
        previewBackIcon.setScaleType(ImageView.ScaleType.CENTER);
        previewBackIcon.setImageNormalIds(R.drawable.header_back);
        previewBackIcon.setOnClickListener(this);
        headerLayout.addView(previewBackIcon);

        // Column with the centred avatar over the nickname; it is hidden while signed out.
        userInfoLayout = new QBLinearLayout(context);
        LinearLayout.LayoutParams userInfoParams = new LinearLayout.LayoutParams(-1, userRowHeight);
        userInfoLayout.setLayoutParams(userInfoParams);
        userInfoLayout.setOrientation(1);
        headerLayout.addView(userInfoLayout);

        avatarImage = new QBImageView(context);
        LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(avatarSize, avatarSize);
        avatarParams.gravity = 1;
        avatarImage.setLayoutParams(avatarParams);
        avatarImage.setScaleType(ImageView.ScaleType.CENTER);
        avatarImage.setImageNormalIds(R.drawable.default_avatar);
        userInfoLayout.addView(avatarImage);

        nicknameText = new QBTextView(context);
        LinearLayout.LayoutParams nicknameParams = new LinearLayout.LayoutParams(-2, titleRowHeight);
        nicknameParams.topMargin = largeGap;
        nicknameParams.gravity = 1;
        nicknameText.setLayoutParams(nicknameParams);
        nicknameText.setGravity(17);
        nicknameText.setTextSize(titleTextSize);
        nicknameText.setTextColorNormalIds(R.color.common_light);
        userInfoLayout.addView(nicknameText);

        // Horizontal row with the prompt text on the left and the login buttons on the right,
        // vertically centred, with titleRowHeight as horizontal padding and rowPaddingVertical
        // above and below.
        loginPromptLayout = new QBLinearLayout(context);
        LinearLayout.LayoutParams loginParams = new LinearLayout.LayoutParams(-1, userRowHeight);
        loginPromptLayout.setLayoutParams(loginParams);
        loginPromptLayout.setOrientation(0);
        loginPromptLayout.setGravity(16);
        loginPromptLayout.setPadding(titleRowHeight, rowPaddingVertical, titleRowHeight, rowPaddingVertical);
        headerLayout.addView(loginPromptLayout);

        QBLinearLayout promptLayout = loginPromptLayout;
        initLoginPrompt(context, promptLayout);
        // Must run after avatarImage, nicknameText and both header rows exist, since it fills the
        // avatar and nickname and toggles the rows' visibility.
        updateLoginState(loggedIn);

        ScrollNotifyFrameLayout scrollFrame = new ScrollNotifyFrameLayout(context);
        // Zero height with weight 1 makes this frame take all vertical space left under the
        // header.
        scrollFrame.setLayoutParams(new LinearLayout.LayoutParams(-1, 0, 1.0F));
        rootLayout.addView(scrollFrame);

        // One LayoutParams instance is shared by both lists, so changing it for one list changes
        // it for the other as well.
        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(-1, settingsRowHeight);

        dividerPaint = new Paint();
        dividerPaint.setColor(ResourceUtils.getColor(R.color.divider));
        dividerPaint.setAntiAlias(true);

        // Entry view that draws a one-pixel line along its bottom edge, inset by dividerInset on
        // both sides; for example, with width 1080 and inset 48 the rectangle runs from x 48 to x
        // 1032 and from y height-1 to y height.
        watchedEntry = new SettingItemView(context, 103, SettingItemConfig.getInstance()) {
            @Override
            public void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);
                canvas.drawRect(dividerInset, getHeight() - 1, getWidth() - dividerInset, getHeight(), dividerPaint);
            }
        };
        watchedEntry.setId(watchedViewId);
        watchedEntry.setMargins(0, 0, 0, 0);
        watchedEntry.setText("观看记录");
        watchedEntry.setOnClickListener(this);
        scrollFrame.addView(watchedEntry);

        // Each scroll callback asks the adapter for more items while hasMore() is true, so the
        // adapter's hasMore alone decides when paging stops.
        watchedRecyclerView = new EditableRecyclerView(context) {
            @Override
            public void onScrolled(int dx, int dy) {
                super.onScrolled(dx, dy);
                LogUtils.d("MyCenterNativePage", "onScrolled|dx:" + dx + "|dy:" + dy);
                if ((watchedAdapter != null) && (watchedAdapter.hasMore())) {
                    watchedAdapter.onLoadMore();
                }
            }
        };
        QBLinearLayoutManager watchedLayoutManager = new QBLinearLayoutManager(context, 0, false);
        watchedRecyclerView.setLayoutManager(watchedLayoutManager);
        watchedRecyclerView.setLayoutParams(listParams);
        watchedRecyclerView.setBackgroundNormalIds(0, R.color.common_light);
        watchedRecyclerView.setDividerEnabled(false);
        watchedRecyclerView.setSwipeDeleteEnabled(false);
        watchedRecyclerView.setDragEnabled(false);
        watchedRecyclerView.setHasSuspentedItem(false);
        watchedRecyclerView.setScrollbarEnabled(false);
        watchedRecyclerView.setFastScrollerEnabled(false);
        // The adapter is built around its RecyclerView and then attached to it; the list starts
        // hidden.
        watchedAdapter = new WatchedVideoTab(watchedRecyclerView);
        watchedRecyclerView.setAdapter(watchedAdapter);
        watchedRecyclerView.setVisibility(View.GONE);
        scrollFrame.addView(watchedRecyclerView);

        likedEntry = new SettingItemView(context, 103, SettingItemConfig.getInstance()) {
            @Override
            public void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);
                canvas.drawRect(dividerInset, getHeight() - 1, getWidth() - dividerInset, getHeight(), dividerPaint);
            }
        };
        likedEntry.setId(likedViewId);
        // A top margin of largeGap separates the liked entry from the watched block, while the
        // watched entry has no margins.
        likedEntry.setMargins(0, largeGap, 0, 0);
        likedEntry.setText("赞过的视频");
        likedEntry.setOnClickListener(this);
        scrollFrame.addView(likedEntry);

        likedRecyclerView = new EditableRecyclerView(context) {
            @Override
            public void onScrolled(int dx, int dy) {
                super.onScrolled(dx, dy);
                LogUtils.d("MyCenterNativePage", "onScrolled|dx:" + dx + "|dy:" + dy);
                if ((likedAdapter != null) && (likedAdapter.hasMore())) {
                    likedAdapter.onLoadMore();
                }
            }
        };
        QBLinearLayoutManager likedLayoutManager = new QBLinearLayoutManager(context, 0, false);
        likedRecyclerView.setLayoutManager(likedLayoutManager);
        likedRecyclerView.setLayoutParams(listParams);
        likedRecyclerView.setBackgroundNormalIds(0, R.color.common_light);
        likedRecyclerView.setDividerEnabled(false);
        likedRecyclerView.setSwipeDeleteEnabled(false);
        likedRecyclerView.setDragEnabled(false);
        likedRecyclerView.setHasSuspentedItem(false);
        likedRecyclerView.setScrollbarEnabled(false);
        likedRecyclerView.setFastScrollerEnabled(false);
        likedAdapter = new LikedVideoTab(likedRecyclerView);
        likedRecyclerView.setAdapter(likedAdapter);
        likedRecyclerView.setVisibility(View.GONE);
        scrollFrame.addView(likedRecyclerView);

        // Settings entry that draws an arrow bitmap near its right edge after the normal content;
        // the bitmap is decoded once per entry instance and skipped if null or recycled.
        SettingItemView versionCheckEntry = new SettingItemView(context, 103, SettingItemConfig.getInstance()) {
            Paint arrowPaint = new Paint();
            Bitmap arrowBitmap = BitmapFactory.decodeResource(ResourceUtils.getResources(), R.drawable.item_arrow);

            @Override
            public void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);
                if ((arrowBitmap != null) && (!arrowBitmap.isRecycled())) {
                    int bitmapHeight = arrowBitmap.getHeight();
                    // Shift binds looser than subtraction, so the y offset is (height -
                    // bitmapHeight) / 2, which centres the arrow; for height 120 and a 40-pixel
                    // bitmap the arrow is drawn at y 40, and at x width - arrowRightMargin.
                    canvas.drawBitmap(arrowBitmap, getWidth() - arrowRightMargin, getHeight() - bitmapHeight >> 1, arrowPaint);
                }
            }
        };

        // Mark the entry while a new version exists that has not been seen in settings yet.
        if ((!PublicSettingManager2.getInstance().getBoolean("key_is_new_version", false)) ||
            (PublicSettingManager2.getInstance().getString("key_new_version_md5", "").equals(PublicSettingManager2.getInstance().getString("key_new_version_md5_setting", "")))) {
            // The right icon is decided only here, while the page is built, so after onClick
            // copies the version key the mark disappears when the page is next created, not on the
            // current page.
            versionCheckEntry.setRightIcon(false, "");
        } else {
            versionCheckEntry.setRightIcon(true, "");
        }

        versionCheckEntry.setId(settingsViewId);
        // largeGap above and below sets the settings entry apart from the lists and from the
        // bottom.
        versionCheckEntry.setMargins(0, largeGap, 0, largeGap);
        versionCheckEntry.setText("设置");
        versionCheckEntry.setOnClickListener(this);
        scrollFrame.addView(versionCheckEntry);
    }

    /**
     * Fills the login row: a weighted text column with title and subtitle takes the spare width,
     * followed by the WeChat button when that app is installed and then the QQ button, both at
     * loginButtonSize and spaced by iconLeftMargin.
     */
    private void initLoginPrompt(Context context, QBLinearLayout parent) {
        QBLinearLayout promptTextLayout = new QBLinearLayout(context);
        // Weight 1 lets the text column take all width the buttons leave free, which pushes the
        // buttons to the right end of the row.
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(-2, loginPromptHeight, 1.0F);
        promptTextLayout.setLayoutParams(textLayoutParams);
        promptTextLayout.setOrientation(1);
        promptTextLayout.setGravity(8388611);
        parent.addView(promptTextLayout);

        QBTextView promptTitle = new QBTextView(context);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-2, titleRowHeight);
        promptTitle.setLayoutParams(titleParams);
        promptTitle.setGravity(8388627);
        promptTitle.setTextSize(titleTextSize);
        promptTitle.setTextColorNormalIds(R.color.common_light);
        promptTitle.setText("登录下饭视频");
        promptTextLayout.addView(promptTitle);

        QBTextView promptSubtitle = new QBTextView(context);
        LinearLayout.LayoutParams subtitleParams = new LinearLayout.LayoutParams(-2, iconLeftMargin);
        subtitleParams.topMargin = smallGap;
        promptSubtitle.setLayoutParams(subtitleParams);
        promptSubtitle.setGravity(8388627);
        promptSubtitle.setTextSize(subtitleTextSize);
        promptSubtitle.setTextColorNormalIds(R.color.common_light);
        promptSubtitle.setText("关注你喜欢的账号，收藏你喜欢的视频");
        promptTextLayout.addView(promptSubtitle);

        // The WeChat login button is only offered when WeChat is installed.
        if (PackageUtils2.getPackageInfo("com.tencent.mm", ContextHolder.getAppContext()) != null) {
            // Created and added before the QQ button, so when present it sits to the left of QQ.
            wechatLoginButton = new QBImageView(context, false);
            wechatLoginButton.setId(wechatLoginViewId);
            LinearLayout.LayoutParams wechatParams = new LinearLayout.LayoutParams(loginButtonSize, loginButtonSize);
            wechatParams.leftMargin = iconLeftMargin;
            wechatLoginButton.setLayoutParams(wechatParams);
            wechatLoginButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            wechatLoginButton.setImageNormalIds(R.drawable.login_wechat, 0);
            wechatLoginButton.setUseMaskForNightMode(true);
            wechatLoginButton.setOnClickListener(this);
            parent.addView(wechatLoginButton);
        }

        // The QQ button is added in every case and ends up as the last view in the row.
        qqLoginButton = new QBImageView(context, false);
        qqLoginButton.setId(qqLoginViewId);
        LinearLayout.LayoutParams qqParams = new LinearLayout.LayoutParams(loginButtonSize, loginButtonSize);
        qqParams.leftMargin = iconLeftMargin;
        qqLoginButton.setLayoutParams(qqParams);
        qqLoginButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        qqLoginButton.setImageNormalIds(R.drawable.login_qq, 0);
        qqLoginButton.setUseMaskForNightMode(true);
        qqLoginButton.setOnClickListener(this);
        parent.addView(qqLoginButton);
    }

    /**
     * Shows the user-info column when signed in and the login prompt otherwise; null checks let it
     * run before either view exists.
     */
    private void updateLoginViewVisibility(boolean isLoggedIn) {
        if (userInfoLayout != null) {
            userInfoLayout.setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);
        }
        if (loginPromptLayout != null) {
            loginPromptLayout.setVisibility(!isLoggedIn ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * When signed in, loads the account's large icon at avatar size, adds a border and shows it,
     * then sets the nickname and swaps the header rows; when signed out it only swaps the rows,
     * leaving the last avatar and nickname in place on the hidden column.
     */
    private void updateLoginState(boolean isLoggedIn) {
        if (isLoggedIn) {
            if (avatarImage != null) {
                IAccountService accountService = QBContext.getInstance().getService(IAccountService.class);
                Bitmap avatarBitmap = null;
                if (accountService != null) {
                    // The bitmap is requested at avatarSize in both dimensions so it matches the
                    // avatar view.
                    Bitmap rawAvatar = accountService.getCurrentUserBigIcon(false, avatarSize, avatarSize, 0);
                    avatarBitmap = accountService.creatIconWithBorder(rawAvatar, 0);
                }
                // A null or recycled result keeps whatever image the avatar already shows, which
                // starts as the default avatar.
                if ((avatarBitmap != null) && (!avatarBitmap.isRecycled())) {
                    avatarImage.setImageBitmap(avatarBitmap);
                }
            }
            updateNickname();
            updateLoginViewVisibility(true);
        } else {
            updateLoginViewVisibility(false);
        }
    }

    /**
     * Called from the login-success callback; it re-reads the account from the service on the main
     * thread instead of trusting the callback, so the header reflects the current account state
     * when the task runs.
     */
    private void refreshAccountState() {
        final IAccountService accountService = QBContext.getInstance().getService(IAccountService.class);
        if (accountService != null) {
            // Posting to the main thread keeps the header view updates off whatever thread
            // delivered the login callback.
            BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
                @Override
                public void run() {
                    if (accountService != null) {
                        AccountInfo accountInfo = accountService.getCurrentUserInfo();
                        if ((accountInfo != null) && (accountInfo.isLogined())) {
                            updateLoginState(true);
                            updateNickname();
                        } else {
                            updateLoginState(false);
                        }
                    }
                }
            });
        }
    }

    /**
     * Sets the nickname text from the current account; without a service or a signed-in account it
     * returns and keeps the previous text.
     */
    private void updateNickname() {
        IAccountService accountService = QBContext.getInstance().getService(IAccountService.class);
        if (accountService == null) {
            return;
        }
        AccountInfo accountInfo = accountService.getCurrentUserInfo();
        if ((accountInfo != null) && (accountInfo.isLogined())) {
            nicknameText.setText(accountInfo.nickName);
        }
    }

    /**
     * Performs the one-shot data load: clears the flag first so a second trigger becomes a no-op,
     * empties both adapters, then asks each to post its data. Returns true only when it did the
     * load, which lets active() skip its refresh on that pass.
     */
    private boolean initDataIfNeed() {
        boolean dataInitialized = false;
        LogUtils.d("MyCenterNativePage", "initDataIfNeed|" + needsDataInit);
        if (needsDataInit) {
            needsDataInit = false;
            // Both lists are cleared before new data is requested, so items from a previous
            // account do not remain after a reload started by onLoginSuccess.
            watchedAdapter.clearData();
            likedAdapter.clearData();
            watchedAdapter.postReceiveData();
            likedAdapter.postReceiveData();
            dataInitialized = true;
        }
        return dataInitialized;
    }

    /**
     * Asks both adapters to refresh their lists; active() uses this on every activation after the
     * first load.
     */
    private void refreshData() {
        watchedAdapter.refreshWatchedVideos();
        likedAdapter.refreshLikedVideos();
    }

    @Override
    public void active() {
        LogUtils.d("trace-MyCenterNativePage", "active");
        super.active();
        if (!initDataIfNeed()) {
            refreshData();
        }
    }

    @Override
    public boolean coverToolbar() {
        return true;
    }

    @Override
    public void destroy() {
        if (listenerRegistered) {
            QBContext.getInstance().getService(IAccountService.class).removeUIListener(this);
            listenerRegistered = false;
        }
        if (watchedAdapter != null) {
            watchedAdapter.setResultListener(null);
            watchedAdapter.unregisterListener();
        }
        if (likedAdapter != null) {
            likedAdapter.setResultListener(null);
            likedAdapter.unregisterListener();
        }
    }

    @Override
    public int getSceneColor() {
        return ResourceUtils.getColor(R.color.scene_background);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == settingsViewId) {
            // Remember the current version so the settings entry is no longer marked.
            PublicSettingManager2.getInstance().setString("key_new_version_md5_setting", PublicSettingManager2.getInstance().getString("key_new_version_md5", ""));

            WindowRequest request = new WindowRequest("qb://usercenter/setting");
            request.setWindowType(1).setFromWhere((byte) 0).setNeedAnimation(true).open();

        } else if (viewId == watchedViewId) {
            WindowRequest request = new WindowRequest("qb://usercenter/videoWatched");
            request.setWindowType(1).setFromWhere((byte) 0).setNeedAnimation(true).open();

        } else if (viewId == likedViewId) {
            WindowRequest request = new WindowRequest("qb://usercenter/videoLiked");
            request.setWindowType(1).setFromWhere((byte) 0).setNeedAnimation(true).open();

        } else if (viewId == qqLoginViewId) {
            // Both login buttons pass the same bundle (source code and a request for a result
            // toast); the outcome comes back through onLoginSuccess or onLoginFailed.
            Bundle bundle = new Bundle();
            bundle.putInt("key_from_where", 27);
            bundle.putBoolean("LOGIN_CUSTOM_NEED_TOAST", true);
            QBContext.getInstance().getService(IAccountService.class).doQuickLoginQQ(bundle);

        } else if (viewId == wechatLoginViewId) {
            Bundle bundle = new Bundle();
            bundle.putInt("key_from_where", 27);
            bundle.putBoolean("LOGIN_CUSTOM_NEED_TOAST", true);
            QBContext.getInstance().getService(IAccountService.class).doQuickLoginWechat(bundle);

        } else if (viewId == headerViewId) {
            // The header back icon forwards a framework message through the delegate service.
            QBContext.getInstance().getService(IFrameworkDelegate.class).handleMttMessage(5, 0, 0, null, 0L);
        }
    }

    @Override
    public void onStart() {
        LogUtils.d("trace-MyCenterNativePage", "onStart");
        super.onStart();
        TaskFuture.delay(1000L).continueWith(new TaskContinuation() {
            @Override
            public Object then(TaskFuture future) throws Exception {
                return initDataAfterDelay(future);
            }

            public Void initDataAfterDelay(TaskFuture<Void> task) throws Exception {
                initDataIfNeed();
                return null;
            }
        }, 6);
    }

    @Override
    public void onLoginSuccess() {
        LogUtils.d("trace-MyCenterNativePage", "onLoginSuccess");
        refreshAccountState();
        BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
            @Override
            public void run() {
                // Setting the flag just before the call forces initDataIfNeed to clear and reload
                // even when data was loaded earlier.
                needsDataInit = true;
                initDataIfNeed();
            }
        });
    }

    @Override
    public void onLoginFailed(int errorCode, String errorMsg) {
        LogUtils.d("trace-MyCenterNativePage", "onLoginFailed|" + errorCode + "|" + errorMsg);
    }
}
