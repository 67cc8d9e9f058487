/*
 * Wraps a feed video item in a frame that shows a cover with duration, play count and an optional
 * title, and swaps in a VideoPlayer when playback starts. startPlay runs the network and
 * mobile-data checks, then startPlayInternal posts messages to a main-looper Handler whose
 * handleMessage attaches or reuses a player, configures it from the values stored by the setters
 * and starts it. A static weak reference marks the container that last started playing, so a new
 * start takes over or releases that container's player. Player callbacks update the overlays and
 * the control panel and are passed on to the listeners registered with addPlayerListener.
 */
package com.tencent.mtt.browser.video.feedsvideo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.tencent.common.http.Apn;
import com.tencent.common.http.QueenConfig;
import com.tencent.common.imagecache.ImageCacheManager;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.base.dialog.DialogBuilder;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.ui.image.AsyncImageView;
import com.tencent.mtt.browser.video.facade.VideoPlayer;
import com.tencent.mtt.browser.video.feedsvideo.FeedsVideoReporter;
import com.tencent.mtt.browser.video.feedsvideo.MTT.AppFeedsRecommendedVideo;
import com.tencent.mtt.browser.video.mycenter.VideoActionManager;
import com.tencent.mtt.external.tencentsim.facade.ITencentSimService;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.uifw2.base.ui.widget.BottomShadowView;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLoadingView;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import app.resources.alias.ResourceAliasesD;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import com.tencent.xiafan.R;

public class FeedsVideoContainer extends QBFrameLayout implements Handler.Callback, IWUPRequestCallBack,
        VideoPlayer.VideoPlayerListener {
    private final int rightMargin = ResourceUtils.getDimensionPixelSize(ResourceAliasesD.resAliasD013);
    private final int freeFlowHeight = ResourceUtils.getDimensionPixelSize(ResourceAliasesD.resAliasD017);
    private final int bottomMargin = ResourceUtils.dipToPx(35.0f);
    private final int freeFlowWidth = ResourceUtils.getDimensionPixelSize(ResourceAliasesD.resAliasD057);
    private final int textSize = ResourceUtils.getDimensionPixelSize(ResourceAliasesD.resAliasD174);
    public QBLoadingView loadingView;
    public QBImageView playIcon;
    VideoPlayer player;
    public QBTextView durationView;
    public QBTextView playCountView;
    public QBTextView titleView;
    public QBTextView freeFlowView;
    public AsyncImageView coverView;
    public BottomShadowView bottomShadow;
    private String videoUrl = "";
    private String recordUrl = "";
    private String recordTitle = "";
    private String recordCover = "";
    private boolean autoPlay = false;
    /**
     * Player callbacks are forwarded to every listener in this set; being a HashSet, adding the
     * same listener twice has no effect and the call order is unspecified.
     */
    HashSet<VideoPlayer.VideoPlayerListener> playerListeners = new HashSet<VideoPlayer.VideoPlayerListener>();
    private boolean muted = false;
    private boolean playing = false;
    private String title = "";
    private String pageUrl = "";
    /**
     * Notified in startPlayInternal before playback is queued; this is an ArrayList, so a listener
     * added twice is called twice.
     */
    private ArrayList<ContainerListener> containerListeners = new ArrayList<ContainerListener>();
    private boolean completed = false;
    private String statFrom = "";
    private String statExtra = "";
    /**
     * Player taken over from the previously active container in startPlay; handleMessage uses it
     * instead of creating a new VideoPlayer and then clears it.
     */
    private VideoPlayer pendingPlayer = null;
    private boolean inComment = false;
    /**
     * True while the cover overlay is shown; setFreeFlowVisible reads it so that call can only
     * show the badge over the cover.
     */
    private boolean showingCover = false;
    private Map<String, String> statParams;
    private String videoId = "";
    private int videoFormat = 0;
    private Object playConfig = null;
    private String praiseVideoId = "";
    private String authorType = "";
    private String authorId = "";
    FeedsVideoCardView controlPanel = new FeedsVideoCardView(getContext(), this);
    /**
     * Copied from the active container in startPlay and updated in onScreenModeChanged;
     * updatePanelParent switches on it, and under the starting value 101 the panel lives inside
     * this container.
     */
    int screenMode = 101;
    /**
     * Weak so that a container no longer in use can still be collected; set in handleMessage when
     * a player starts, and read by startPlay and handleMessage to hand over or release that
     * container's player.
     */
    static WeakReference<FeedsVideoContainer> activeContainer = null;
    public Handler handler = null;
    /**
     * Shared by all containers; set whenever a container starts its player in handleMessage or
     * receives onPlayed.
     */
    public static VideoPlayer currentPlayer = null;
    /**
     * Static, so once it is set the mobile-data tip is not shown again by any container in the
     * process.
     */
    public static boolean mobileTipShown = false;


    /**
     * Returns -1 when no player is attached, unlike getDuration, which returns 0 in that case.
     */
    public int getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : -1;
    }

    /**
     * Receives the smooth flag given to startPlayInternal, before the play message is posted.
     */
    public interface ContainerListener {
        void onPlayRequested(boolean autoPlay);
    }

    public void onReady() {
    }

    public void addContainerListener(ContainerListener listener) {
        containerListeners.add(listener);
    }

    /**
     * The handler is bound to the main looper, so every message posted by startPlayInternal and
     * releasePlayer is handled on the UI thread after the current call returns.
     */
    public FeedsVideoContainer(Context context) {
        super(context);
        handler = new Handler(Looper.getMainLooper(), this);
        initViews();
    }

    /**
     * Adds child views in z-order: cover, optional title, bottom shadow, play icon, loading view,
     * duration, play count, free-flow badge, then the control panel; the player is later inserted
     * at index 0 beneath all of them. A click on the cover starts playback with smooth false, so
     * the network checks and the click exposure report apply.
     */
    private void initViews() {
        showingCover = true;
        setBackgroundColor(0xff000000);

        // Each URL set on the cover is also prefetched into the image cache.
        coverView = new AsyncImageView(getContext()) {
            @Override
            public void setUrl(String url) {
                super.setUrl(url);
                ImageCacheManager.getInstance().prefetchPicture(url, null);
            }
        };
        coverView.setPlaceHolderDrawable(new ColorDrawable(0xFFE1E6EF));
        coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPlay(false);
            }
        });

        LayoutParams coverLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(coverView, coverLp);

        // The title overlay is created only when text layout is off; otherwise titleView stays
        // null, which is why every later use checks it.
        if (!FeedsVideoItemHeight.isTextLayoutEnabled()) {

            titleView = new QBTextView(getContext());
            titleView.setLineSpacing(ResourceUtils.getDimensionPixelSize(ResourceAliasesD.resAliasD004), 1.0f);
            titleView.setShadowLayer(1.0f, 1, 1, 0xff000000);
            GradientDrawable titleBg = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
                    0xB2000000, 0x004F4F4F
            });

            // setBackground needs API 16, so older versions fall back to setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < 16) {
                titleView.setBackgroundDrawable(titleBg);
            } else {
                titleView.setBackground(titleBg);
            }
            titleView.setPadding(ResourceUtils.getDimensionPixelSize(ResourceAliasesD.resAliasD013),
                    ResourceUtils.getDimensionPixelSize(ResourceAliasesD.resAliasD013),
                    ResourceUtils.getDimensionPixelSize(ResourceAliasesD.resAliasD013), 0);
            titleView.setMaxLines(2);
            titleView.getPaint().setFakeBoldText(true);
            titleView.setGravity(Gravity.TOP | Gravity.LEFT);
            titleView.setTextSize(ResourceUtils.getDimensionPixelSize(ResourceAliasesD.resAliasD019));
            titleView.setTextColor(0xffffffff);

            titleView.setEllipsize(TextUtils.TruncateAt.END);

            LayoutParams titleLp = new LayoutParams(LayoutParams.MATCH_PARENT, ResourceUtils.getDimensionPixelSize(ResourceAliasesD.resAliasD101));
            titleLp.gravity = Gravity.TOP | Gravity.LEFT;
            addView(titleView, titleLp);
        }

        bottomShadow = new BottomShadowView(getContext());
        LayoutParams shadowLp = new LayoutParams(LayoutParams.MATCH_PARENT, ResourceUtils.getDimensionPixelOffset(ResourceAliasesD.resAliasD081));
        shadowLp.gravity = Gravity.BOTTOM;
        GradientDrawable bottomShadowBg = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
                0x004F4F4F, 0x80000000
        });
        if (Build.VERSION.SDK_INT < 16) {
            bottomShadow.setBackgroundDrawable(bottomShadowBg);
        } else {
            bottomShadow.setBackground(bottomShadowBg);
        }
        addView(bottomShadow, shadowLp);

        playIcon = new QBImageView(getContext());
        playIcon.setImageNormalIds(R.drawable.videoPlayIcon);
        LayoutParams playLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        playLp.gravity = Gravity.CENTER;
        addView(playIcon, playLp);

        loadingView = new QBLoadingView(getContext(), (byte) 3, (byte) 3, (byte) 1);

        LayoutParams loadingLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        loadingLp.gravity = Gravity.CENTER;

        addView(loadingView, loadingLp);
        // Hidden until handleMessage starts a player while the cover is still visible.
        loadingView.setVisibility(GONE);

        durationView = new QBTextView(getContext());
        durationView.setShadowLayer(1.0f, 1, 1, 0xff000000);
        durationView.setTextColor(0xffffffff);
        durationView.setTextSize(textSize);
        durationView.setGravity(Gravity.CENTER);

        LayoutParams durationLp =
                new LayoutParams(ResourceUtils.getDimensionPixelOffset(ResourceAliasesD.resAliasD045), ResourceUtils.getDimensionPixelOffset(ResourceAliasesD.resAliasD021));
        durationLp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        durationLp.rightMargin = ResourceUtils.getDimensionPixelOffset(ResourceAliasesD.resAliasD009);
        durationLp.bottomMargin = ResourceUtils.getDimensionPixelOffset(ResourceAliasesD.resAliasD009);
        addView(durationView, durationLp);

        playCountView = new QBTextView(getContext());
        playCountView.setShadowLayer(1.0f, 1, 1, 0xff000000);
        playCountView.setTextColor(0xffffffff);
        playCountView.setTextSize(textSize);
        playCountView.setPadding(ResourceUtils.getDimensionPixelOffset(ResourceAliasesD.resAliasD009), 0, ResourceUtils.getDimensionPixelOffset(ResourceAliasesD.resAliasD009), 0);
        playCountView.setGravity(Gravity.CENTER);

        LayoutParams playCountLp =
                new LayoutParams(LayoutParams.WRAP_CONTENT, ResourceUtils.getDimensionPixelOffset(ResourceAliasesD.resAliasD021));
        playCountLp.gravity = Gravity.LEFT | Gravity.BOTTOM;
        playCountLp.leftMargin = ResourceUtils.getDimensionPixelOffset(ResourceAliasesD.resAliasD009);
        playCountLp.bottomMargin = ResourceUtils.getDimensionPixelOffset(ResourceAliasesD.resAliasD009);
        addView(playCountView, playCountLp);

        // Draws a 2 px white rectangle around the badge text by stroking its four edges after the
        // children are drawn.
        freeFlowView = new QBTextView(getContext()) {
            final int strokeWidth = 2;

            Paint linePaint = new Paint();
            {
                linePaint.setColor(Color.WHITE);
                linePaint.setStrokeWidth(strokeWidth);
                linePaint.setAntiAlias(true);
            }

            @Override
            protected void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);
                canvas.drawLine(0, 0, getWidth(), 0, linePaint);
                canvas.drawLine(0, 0, 0, getHeight(), linePaint);
                canvas.drawLine(getWidth(), 0, getWidth(), getHeight(), linePaint);
                canvas.drawLine(0, getHeight(), getWidth(), getHeight(), linePaint);
            }
        };
        LayoutParams freeFlowLp = new LayoutParams(freeFlowWidth, freeFlowHeight);
        freeFlowLp.gravity = Gravity.END | Gravity.BOTTOM;
        freeFlowLp.rightMargin = rightMargin;
        freeFlowLp.bottomMargin = bottomMargin;
        freeFlowView.setLayoutParams(freeFlowLp);
        freeFlowView.setShadowLayer(1.0f, 1, 1, 0xff000000);
        freeFlowView.setGravity(Gravity.CENTER);
        freeFlowView.setTextColor(0xffffffff);
        freeFlowView.setTextSize(textSize);
        freeFlowView.setText("王卡免流");
        freeFlowView.setIncludeFontPadding(false);
        // The badge is shown only when QueenConfig enables it; showCover applies the same check
        // when the cover returns.
        if (!QueenConfig.isQueenEnable()) {
            freeFlowView.setVisibility(View.GONE);
        }
        addView(freeFlowView);

        // With screenMode at 101 and no player yet, this puts the panel inside this container; it
        // stays hidden until onCompletion.
        updatePanelParent();
        controlPanel.setVisibility(GONE);
    }

    /**
     * Returning to the cover also rewinds and pauses any attached player through showCover.
     */
    public void hidePanel() {
        if (controlPanel.getVisibility() == View.VISIBLE) {
            showCover(true);
            controlPanel.setVisibility(GONE);
        }
    }

    /**
     * Sends the flag to an attached player right away; handleMessage sends it again when a player
     * is attached later, and showCover reads it to keep the title hidden in comment view.
     */
    public void setInComment(boolean value) {
        inComment = value;
        if (player != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("inComment", inComment ? 1 : 0);
            player.callExtraMethod("setInComment", bundle);
        }
    }

    public void showRecommendedVideo(AppFeedsRecommendedVideo video) {
        controlPanel.setTitleVideo(video);
    }

    public void removeRecommendedVideo(AppFeedsRecommendedVideo video) {
        controlPanel.setBoundVideo(video);
    }

    /**
     * When another container is active, its player is detached and queued here as pending, so
     * playback continues on the same player instance, and its screen mode is copied so the panel
     * is placed the same way. If this container is itself the active one, its own player is
     * detached and reused. A smooth start skips both the network-unavailable dialog and the
     * mobile-data tip.
     */
    public void startPlay(boolean smooth) {
        if (activeContainer != null) {
            FeedsVideoContainer active = activeContainer.get();
            if (active != null) {
                VideoPlayer player = active.detachPlayer();
                this.setPendingPlayer(player);

                this.screenMode = active.screenMode;
                updatePanelParent();
            }
        }
        controlPanel.setVisibility(GONE);
        LogUtils.d("ealay-VideoContainer", "start|" + smooth);
        // Without a network, a non-smooth start only shows a dialog and stops there; playing is
        // left unchanged.
        if (!smooth && !Apn.isNetworkAvailable()) {
            new DialogBuilder().setMessage("网络不可用")
                    .setPositiveButton(ResourceUtils.getString(R.string.appSigData), 3).create().show();
        } else {
            boolean needMobileTip = false;

            // The tip is needed only on a mobile connection when the SIM service is missing or
            // reports no SIM available, and only while mobileTipShown is still false.
            if (!smooth && !mobileTipShown) {

                NetworkInfo networkInfo = Apn.getActiveNetworkInfo(false);
                if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    ITencentSimService tencentSimService = QBContext.getInstance().getService(ITencentSimService.class);
                    if (tencentSimService == null || !tencentSimService.isSimAvailable()) {
                        needMobileTip = true;
                    }
                }
            }

            if (needMobileTip) {
                // Set before the dialog is shown, so the tip is not shown again even if the user
                // cancels it.
                mobileTipShown = true;
                // 使用移动网络时先弹框提示流量消耗
                new DialogBuilder().setTitle("流量提醒")
                        .setMessage("未连接WiFi，播放视频将使用手机流量")
                        .setPositiveButton("继续播放", 1)
                        .setNegativeButton(ResourceUtils.getString(R.string.appSigData), 3)
                        .setButtonClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Only a click on the view with id 100 starts playback; the start
                                // is non-smooth, so the click exposure report is sent.
                                if (v.getId() == 100) {
                                    startPlayInternal(false);
                                }
                            }
                        }).create().show();
            } else {
                startPlayInternal(smooth);
            }
        }
    }

    /**
     * playing is set before posting so that handleMessage can tell whether the start is still
     * wanted. A showCover or release between posting and handling clears it, and the queued start
     * then does nothing.
     */
    private void startPlayInternal(boolean smooth) {
        for (ContainerListener listener : containerListeners) {
            listener.onPlayRequested(smooth);
        }

        playing = true;

        Message msg = handler.obtainMessage(1);
        msg.arg1 = smooth ? 1 : 0;
        handler.sendMessage(msg);

        // For a click the watch record is sent right away. For a smooth start it is delayed 4000
        // ms with arg1 set to 1, and handleMessage drops it if setRecordInfo has changed recordUrl
        // in the meantime.
        if (!TextUtils.isEmpty(recordUrl)) {
            Message recordMsg = handler.obtainMessage(4);
            recordMsg.obj = new Object[] {
                recordUrl, recordTitle, recordCover
            };

            if (smooth) {
                recordMsg.arg1 = 1;
                handler.sendMessageDelayed(recordMsg, 4 * 1000l);
            } else {
                recordMsg.sendToTarget();
            }
        }
    }

    /**
     * Always clears playing and the loading spinner. With show true the overlays return (the title
     * only when not in comment view), and the player is rewound to 0 and paused. With show false
     * the player is only paused and the overlays stay as they are.
     */
    public void showCover(boolean show) {
        playing = false;
        loadingView.stopLoading();
        loadingView.setVisibility(GONE);

        if (show) {
            showingCover = true;
            playIcon.setVisibility(View.VISIBLE);
            coverView.setVisibility(View.VISIBLE);
            durationView.setVisibility(View.VISIBLE);
            bottomShadow.setVisibility(View.VISIBLE);
            playCountView.setVisibility(View.VISIBLE);
            if (QueenConfig.isQueenEnable()) {
                freeFlowView.setVisibility(View.VISIBLE);
            }
            if (titleView != null && !inComment) {
                titleView.setVisibility(View.VISIBLE);
            }
            if (player != null) {
                player.seekTo(0);
                player.pause();
            }
        } else {
            if (player != null) {
                player.pause();
            }
        }
    }

    public void release() {
        releasePlayer(false);
    }

    /**
     * Leaves the player alone unless it is still attached to a parent view. In that case the
     * player is taken out of the view tree and stops sending callbacks to this container before it
     * is released. With delay true the release is posted 1000 ms later as message 3, which
     * handleMessage carries out.
     */
    private void releasePlayer(boolean delay) {
        playing = false;
        controlPanel.setVisibility(GONE);

        if (player != null) {
            ViewParent viewParent = player.getParent();
            if (viewParent != null) {
                showCover(true);

                ((ViewGroup) viewParent).removeView(player);
                player.removeListener(FeedsVideoContainer.this);
                final VideoPlayer fPlayer = player;

                // Drops any release already queued on this handler, so at most one delayed release
                // is pending per container.
                handler.removeMessages(3);
                if (delay) {
                    // 延时1000ms后释放播放器
                    Message msg = handler.obtainMessage(3, fPlayer);
                    handler.sendMessageDelayed(msg, 1000);
                } else {
                    fPlayer.release();
                }

                // Cleared even when the release is delayed, so the next start creates or takes
                // over another player instead of touching this one.
                player = null;
            }
        }
    }

    public void addPlayerListener(VideoPlayer.VideoPlayerListener listener) {
        playerListeners.add(listener);
    }

    /**
     * Message 1 starts playback, 3 releases the player passed in obj, and 4 reports a watched
     * record. Any other what returns false, so the Handler falls back to its own handling.
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean result = true;
        switch (msg.what) {
            case 1: {
                // Skipped when playing was cleared after startPlayInternal posted the message.
                if (playing) {
                    if (activeContainer != null) {
                        FeedsVideoContainer container = activeContainer.get();
                        // If startPlay has already detached that container's player, its player is
                        // null, and this call only hides its panel and clears its playing flag.
                        if (container != null && container != this) {
                            container.releasePlayer(true);
                        }
                    }

                    // A player is configured only when it is first attached here. When an already
                    // attached player is reused, the extra strings are not sent again, so later
                    // values reach it only through the setters that forward directly to the
                    // player.
                    if (player == null) {
                        if (pendingPlayer == null) {
                            player = new VideoPlayer(getContext());
                        } else {
                            player = pendingPlayer;
                            pendingPlayer = null;
                        }

                        LogUtils.d("VideoContainer", player + " : NEW");
                        player.setExtraString("isFeedsVideo", "true");
                        player.setExtraString("isFeedsVideosMode", "true");

                        player.setExtraString("videoTitle", title);
                        player.setExtraString("videoPageUrl", pageUrl);
                        player.setExtraString("videoid", videoId);
                        player.setExtraString("videoFormat", String.valueOf(videoFormat));
                        if (playConfig != null) {
                            player.setExtraString("playConfig", playConfig.toString());
                        }
                        player.setExtraString("praiseVideoId", praiseVideoId);
                        player.setExtraString("authorType", authorType);
                        player.setExtraString("authorId", authorId);
                        player.addListener(this);
                        player.setMute(muted);

                        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                        // Index 0 keeps the player beneath the cover and the other overlays until
                        // onVideoStartShowing hides them.
                        this.addView(player, 0, lp);
                    }

                    // The spinner replaces the play icon only while the cover is on screen.
                    if (coverView.getVisibility() == View.VISIBLE) {
                        playIcon.setVisibility(GONE);
                        loadingView.setVisibility(View.VISIBLE);
                        loadingView.startLoading();
                    }

                    player.setVideoUrl(videoUrl, autoPlay);
                    player.play();

                    // Only non-smooth starts, which have arg1 0, report a click exposure; a null
                    // statFrom is reported as the text null.
                    if (msg.arg1 == 0) {
                        FeedsVideoReporter.getInstance().reportExposure(statParams, "click", "" + statFrom, statExtra);
                    }

                    Bundle bundle = new Bundle();
                    bundle.putInt("hasTitle", FeedsVideoItemHeight.isTextLayoutEnabled() ? 1 : 0);

                    player.callExtraMethod("setHasTitle", bundle);

                    Bundle bundle2 = new Bundle();
                    bundle2.putInt("inComment", inComment ? 1 : 0);

                    player.callExtraMethod("setInComment", bundle2);

                    Bundle bundle3 = new Bundle();
                    bundle3.putInt("tensim", QueenConfig.isQueenEnable() ? 1 : 0);
                    player.callExtraMethod("setTenSim", bundle3);

                    // Recording this container as active lets the next startPlay on another
                    // container take over this player.
                    activeContainer = new WeakReference<FeedsVideoContainer>(FeedsVideoContainer.this);
                    playing = true;
                    currentPlayer = player;
                }
                break;
            }
            // Releases a player queued by releasePlayer with a delay; an obj that is not a player
            // is ignored.
            case 3: {
                if (msg.obj instanceof VideoPlayer) {
                    VideoPlayer player = (VideoPlayer) msg.obj;

                    LogUtils.d("VideoContainer", player + " : RELEASE");
                    player.release();
                }
                break;
            }
            case 4: {
                if (msg.obj instanceof Object[]) {
                    Object[] data = (Object[]) msg.obj;
                    // Expects exactly url, title and cover, in the order startPlayInternal builds
                    // them; an array of any other length is ignored.
                    if (data.length == 3) {
                        String url = (String) data[0];
                        // Only delayed reports carry arg1 1; an immediate report is sent even if
                        // recordUrl has changed since.
                        if (msg.arg1 == 1 && !url.equals(recordUrl)) {
                            // 延时上报时地址已变化，不再上报
                            break;
                        }

                        String title = (String) data[1];
                        String cover = (String) data[2];

                        // Each list holds one entry, so the record goes out as a single url with
                        // its click time, title and cover.
                        ArrayList<String> urls = new ArrayList<String>(1);
                        urls.add(url);
                        long clickTime = System.currentTimeMillis();
                        ArrayList<Long> times = new ArrayList<Long>(1);
                        times.add(clickTime);
                        ArrayList<String> titles = new ArrayList<String>(1);
                        titles.add(title);
                        ArrayList<String> covers = new ArrayList<String>(1);
                        covers.add(cover);
                        VideoActionManager.getInstance().reportWatched(urls, times, titles, covers,
                                FeedsVideoContainer.this);
                    }
                }
                break;
            }
            default:
                result = false;
                break;
        }
        return result;
    }

    @Override
    public void onPlayerDestroyed() {
        for (VideoPlayer.VideoPlayerListener listener : playerListeners) {
            listener.onPlayerDestroyed();
        }
    }

    /**
     * Hides every overlay to reveal the player, then forwards the event.
     */
    @Override
    public void onVideoStartShowing() {
        showingCover = false;

        loadingView.stopLoading();
        loadingView.setVisibility(GONE);
        playIcon.setVisibility(GONE);
        coverView.setVisibility(GONE);
        durationView.setVisibility(GONE);
        bottomShadow.setVisibility(GONE);
        playCountView.setVisibility(GONE);
        freeFlowView.setVisibility(GONE);

        if (titleView != null) {
            titleView.setVisibility(GONE);
        }
        for (VideoPlayer.VideoPlayerListener listener : playerListeners) {
            listener.onVideoStartShowing();
        }
    }

    @Override
    public void onPrepared(int duration, int videoWidth, int videoHeight) {
        for (VideoPlayer.VideoPlayerListener listener : playerListeners) {
            listener.onPrepared(duration, videoWidth, videoHeight);
        }
    }

    /**
     * Clears completed so that isCompleted turns false once playback resumes, and publishes this
     * container's player as currentPlayer.
     */
    @Override
    public void onPlayed() {
        playing = true;
        completed = false;
        for (VideoPlayer.VideoPlayerListener listener : playerListeners) {
            listener.onPlayed();
        }
        currentPlayer = player;
    }

    @Override
    public void onPaused() {
        playing = false;
        completed = false;
        for (VideoPlayer.VideoPlayerListener listener : playerListeners) {
            listener.onPaused();
        }
    }

    /**
     * Rewinds to 0 and shows the control panel, first re-parenting it for the current screen mode
     * so it sits in the right container.
     */
    @Override
    public void onCompletion() {
        playing = false;
        completed = true;
        for (VideoPlayer.VideoPlayerListener listener : playerListeners) {
            listener.onCompletion();
        }
        if (player != null) {
            player.seekTo(0);
        }
        updatePanelParent();
        controlPanel.setVisibility(VISIBLE);
    }

    @Override
    public void onSeekComplete(int deltaTime) {
        for (VideoPlayer.VideoPlayerListener listener : playerListeners) {
            listener.onSeekComplete(deltaTime);
        }
    }

    /**
     * Only clears playing; the cover and spinner stay as they are, and the listeners decide what
     * to show.
     */
    @Override
    public void onError(int percentage, int extra) {
        playing = false;
        for (VideoPlayer.VideoPlayerListener listener : playerListeners) {
            listener.onError(percentage, extra);
        }
    }

    @Override
    public void onBufferingUpdate(int what) {
        for (VideoPlayer.VideoPlayerListener listener : playerListeners) {
            listener.onBufferingUpdate(what);
        }
    }

    @Override
    public void onTimeUpdate(int current) {
        for (VideoPlayer.VideoPlayerListener listener : playerListeners) {
            listener.onTimeUpdate(current);
        }
    }

    @Override
    public void onLoseControl() {
        for (VideoPlayer.VideoPlayerListener listener : playerListeners) {
            listener.onLoseControl();
        }
    }

    /**
     * The mode is stored before re-parenting, because updatePanelParent places the panel by
     * screenMode.
     */
    @Override
    public void onScreenModeChanged(int oldMode, int newMode) {
        this.screenMode = newMode;

        updatePanelParent();

        for (VideoPlayer.VideoPlayerListener listener : playerListeners) {
            listener.onScreenModeChanged(oldMode, newMode);
        }
    }

    /**
     * Detaches the panel from its current parent first, because a view can have only one parent
     * and addView would throw otherwise. Mode 101 places it here over the full frame; 102 and 104
     * put it into the view the player returns from getPannelView, tagged noremove. If there is no
     * player or no such view, the panel is left detached but its layout mode is still applied; any
     * other mode leaves it detached with no layout change.
     */
    private void updatePanelParent() {
        ViewParent parent = controlPanel.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(controlPanel);
        }
        switch (screenMode) {
            case 101:
                this.addView(controlPanel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                controlPanel.applyLayoutMode(1);
                break;

            case 102: {
                ViewGroup container = null;
                if (player != null) {
                    container = (ViewGroup) player.callExtraMethod("getPannelView", new Bundle());
                    if (container != null) {
                        controlPanel.setTag("noremove");
                        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                        controlPanel.setLayoutParams(lp);
                        container.addView(controlPanel);
                    }
                }

                controlPanel.applyLayoutMode(2);
                break;
            }
            case 104: {
                ViewGroup container = null;
                if (player != null) {
                    container = (ViewGroup) player.callExtraMethod("getPannelView", new Bundle());
                    if (container != null) {
                        controlPanel.setTag("noremove");
                        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                        controlPanel.setLayoutParams(lp);

                        container.addView(controlPanel);
                    }
                }

                controlPanel.applyLayoutMode(3);
                break;
            }
        }
    }

    @Override
    public void onPlayExtraEvent(String msg, Bundle data) {
        for (VideoPlayer.VideoPlayerListener listener : playerListeners) {
            listener.onPlayExtraEvent(msg, data);
        }
    }

    /**
     * Also clears completed and hides the panel. An attached player gets the new URL at once;
     * otherwise handleMessage passes it on at the next start.
     */
    public void setVideoUrl(String videoUrl, boolean autoPlay) {
        completed = false;
        this.videoUrl = videoUrl;
        this.autoPlay = autoPlay;
        if (player != null) {
            player.setVideoUrl(this.videoUrl, this.autoPlay);
        }
        controlPanel.setVisibility(GONE);
    }

    public void setDurationText(String text) {
        this.durationView.setText(text);
    }

    /**
     * Counts above 100,000,000 are shown in 亿 and counts above 10,000 in 万, with one decimal. For
     * example, 123456789 gives 1.2亿观看 and 25000 gives 2.5万观看. Both limits are exclusive, so 10000
     * shows as 10000观看 and 100000000 as 10000.0万观看.
     */
    public void setPlayCount(int count) {
        DecimalFormat format = new DecimalFormat("#.0");
        if (count > 100000000) {
            this.playCountView.setText(format.format(count / 100000000f) + "亿" + "观看");
        } else if (count > 10000) {
            this.playCountView.setText(format.format(count / 10000f) + "万" + "观看");
        } else {
            this.playCountView.setText(count + "观看");
        }
    }

    /**
     * The stored title is passed to a player only when handleMessage first attaches one; the
     * overlay text is updated at once.
     */
    public void setTitle(String title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(this.title);
        }
    }

    public void setStatFrom(String statFrom) {
        this.statFrom = statFrom;
    }

    public void setStatParams(Map<String, String> statParams) {
        this.statParams = statParams;
    }

    public int getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    /**
     * This and the setters below that only store a field take effect when handleMessage next
     * attaches and configures a player, or, for statFrom and statExtra, when it sends the click
     * exposure report.
     */
    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setVideoFormat(int videoFormat) {
        this.videoFormat = videoFormat;
    }

    public void setPlayConfig(Object playConfig) {
        this.playConfig = playConfig;
    }

    public void setPraiseInfo(String videoId, String authorType, String authorId) {
        this.praiseVideoId = videoId;
        this.authorType = authorType;
        this.authorId = authorId;
    }

    public void setStatExtra(String statExtra) {
        this.statExtra = statExtra;
    }

    public void setPageUrl(String url) {
        this.pageUrl = url;
    }

    /**
     * An empty or null recordUrl turns off the watched report in startPlayInternal.
     */
    public void setRecordInfo(String recordUrl, String recordTitle, String recordCover) {
        this.recordUrl = recordUrl;
        this.recordTitle = recordTitle;
        this.recordCover = recordCover;
    }

    /**
     * Stored for the next player and applied at once to an attached one.
     */
    public void setMuted(boolean muted) {
        this.muted = muted;
        if (player != null) {
            player.setMute(this.muted);
        }
    }

    /**
     * Showing the badge takes effect only while the cover is visible; otherwise the call hides it.
     */
    public void setFreeFlowVisible(boolean show) {
        if (freeFlowView != null) {
            if (show) {
                if (showingCover) {
                    freeFlowView.setVisibility(VISIBLE);
                } else {
                    freeFlowView.setVisibility(GONE);
                }
            } else {
                freeFlowView.setVisibility(GONE);
            }
        }
    }

    /**
     * Reflects the last start request or player callback, not a query to the player.
     */
    public boolean isPlaying() {
        return playing;
    }

    public boolean isCompleted() {
        return completed;
    }

    /**
     * This container is passed as the last argument of reportWatched; on success the callback logs
     * and checks for a zero return code.
     */
    @Override
    public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response) {
        LogUtils.d("VideoContainer", "onWUPTaskSuccess");
        if (response != null) {
            Integer code = response.getReturnCode();
            if (code != null && code.intValue() == 0) {
                request.getType();
            }
        }
    }

    @Override
    public void onWUPTaskFail(WUPRequestBase request) {
        LogUtils.d("VideoContainer", "onWUPTaskFail");
    }

    /**
     * Rewinds and pauses the player through showCover before handing it over, then removes it from
     * the view tree and from this container's callbacks. The panel is taken out only when it sits
     * in another view, such as the player's panel view; when it is a child of this container it
     * stays. Returns null when no player is attached.
     */
    public VideoPlayer detachPlayer() {
        showCover(true);

        VideoPlayer player = this.player;
        this.player = null;
        if (player != null) {
            player.removeListener(this);
            ViewParent playerParent = player.getParent();
            if (playerParent instanceof ViewGroup) {
                ((ViewGroup) playerParent).removeView(player);
            }
        }

        ViewParent panelParent = controlPanel.getParent();
        if (panelParent instanceof ViewGroup && panelParent != this) {
            ((ViewGroup) panelParent).removeView(controlPanel);
        }

        return player;
    }

    /**
     * The pending player is used by the next start message instead of a new one; it is not
     * attached or configured until then.
     */
    public void setPendingPlayer(VideoPlayer player) {
        this.pendingPlayer = player;
    }
}
