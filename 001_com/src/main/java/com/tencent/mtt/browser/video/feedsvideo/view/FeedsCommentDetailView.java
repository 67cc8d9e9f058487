/*
 * Builds and drives a video detail page: a video card header at the top, a comment web view that
 * fills the middle, and a bottom action bar with a replay button and a comment entry box. It also
 * serves as the feed item for an `H5FeedsVideoPlayer`, answering its queries from `videoInfo` and
 * `extras` and turning player state into header states. Child views are built once, lazily, by
 * `initViews()` from `onAttachedToWindow()` or `onResume()`, and `attachHeader()` then moves the
 * header to index 0. `onEvent()` opens a second comment web view in the parent `FrameLayout` and
 * slides it up with `animateCommentIn()`; `animateCommentOut()` slides it down and releases
 * `commentPanel`. The `ownsPlayer` flag decides whether `release()` destroys the player, whether
 * click reports are flushed, and where `commentBar` is placed.
 */
package com.tencent.mtt.browser.video.feedsvideo.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.image.AsyncImageView;
import com.tencent.mtt.browser.share.facade.ShareManager;
import com.tencent.mtt.browser.video.VideoWebView;
import com.tencent.mtt.browser.video.facade.VideoInfo;
import com.tencent.mtt.browser.video.feedsvideo.FeedsVideoCommentController;
import com.tencent.mtt.browser.video.feedsvideo.FeedsVideoPlayer;
import com.tencent.mtt.browser.video.feedsvideo.FeedsVideoUtils;
import com.tencent.mtt.browser.video.feedsvideo.data.FeedsVideoDataHelper;
import com.tencent.mtt.browser.video.feedsvideo.page.FeedsVideoHost;
import com.tencent.mtt.browser.video.feedsvideo.h5player.H5FeedsVideoPlayer;
import com.tencent.mtt.browser.video.feedsvideo.utils.ReportUtils;
import com.tencent.mtt.settings.BaseSettings;
import com.tencent.mtt.uifw2.QBUIAppEngine;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.xiafan.R;

/**
 * 展示H5视频的评论页
 *
 */
public class FeedsCommentDetailView extends QBLinearLayout implements View.OnClickListener, FeedsVideoPlayer, OnStringPairListener, OnReadyChecker
{

	/**
	 * Height of the bottom action bar; it is also subtracted from the screen height when the ad
	 * view and comment overlays are sized.
	 */
	private static final int barHeight = com.tencent.mtt.base.res.ResourceUtils
			.getDimensionPixelSize(R.dimen.feeds_bar_height);

	/**
	 * 34dp converted to pixels: the height of `commentBar`, and the extra offset below the card
	 * for the comment web view in `onEvent()` when the player is borrowed.
	 */
	private static final int commentBarHeight = ResourceUtils.dip2px(34);

	/**
	 * 是不是有自己的播放器，用来判断视频播放状态
	 */
	private boolean ownsPlayer;

	private ShareManager shareManager = null;

	/**
	 * Only stores collaborators and reads `advDetailUrl` from `extras`; no child views are created
	 * until `initViews()`. `feedPanel` is bound to this view and is the controller for the main
	 * comment list.
	 */
	public FeedsCommentDetailView(Context c, VideoInfo info,
			FeedsVideoPlayer listener,
			FeedsVideoHost scrollHandler, FeedsVideoDataHelper dataManager, Bundle extras)
	{
		super(c);
		this.context = c;
		this.listener = listener;
		this.videoInfo = info;
		this.scrollHandler = scrollHandler;
		this.dataManager = dataManager;
		this.feedPanel = new FeedsVideoCommentController(context, dataManager, this.videoInfo);
		feedPanel.setCommentPanel(this);
		this.extras = extras;

		if (extras != null)
		{
			this.advDetailUrl = this.extras.getString("advDetailUrl", null);
		}

		if (this.listener != null)
		{
			// The header may be borrowed from the listener's own detail view; `attachHeader()`
			// later removes it from that old parent before adding it here.
			headerView = listener.getDetailView();
		}
	}

	private FeedsVideoCardLayout headerView;
	/**
	 * Guards `initViews()` so that calling it from both `onAttachedToWindow()` and `onResume()`
	 * builds the views only once.
	 */
	private boolean initialized = false;
	private H5FeedsVideoPlayer player;
	private View.OnClickListener clickListener = null;
	private QBImageView actionIcon;

	private QBLinearLayout actionBar = null;
	private Context context;

	private String advDetailUrl;

	/**
	 * Set only when `advDetailUrl` is non-empty. It is added over this view in the parent
	 * `FrameLayout`, and `release()` destroys its web view even after `hideDetailView()` has
	 * detached it.
	 */
	AdvDetailView detailView = null;

	/**
	 * Controller for the secondary comment panel opened by `onEvent()`; null whenever no such
	 * panel is open. `closeCommentIfOpen()` and `onClick()` depend on that null test.
	 */
	private FeedsVideoCommentController commentPanel;
	private final FeedsVideoCommentController feedPanel;
	private QBTextView commentEntryText;
	private QBTextView commentBarText;
	private QBLinearLayout commentBar;
	private QBLinearLayout commentContainer;
	private QBTextView hintView;
	private View commentView;
	private AsyncImageView overlayView;

	private final Bundle extras;
	private final FeedsVideoDataHelper dataManager;
	private VideoInfo videoInfo;
	private FeedsVideoHost scrollHandler;
	private FeedsVideoPlayer listener;

	/**
	 * Starts true, is cleared by `onPause()` and set again by `onVisible()`; `isForeground()` and
	 * the posted reload in `onCompletion()` read it.
	 */
	private boolean resumed = true;

	/**
	 * 初始化页面，主要包括内容view和action bar
	 */
	private void initViews()
	{
		// The steps below set the child order to commentBar (only with a borrowed player), comment
		// web view, action bar; the header is inserted above them later.
		if (initialized == false)
		{
			initialized = true;
			setOrientation(LinearLayout.VERTICAL);

			// 没有外部传入的FeedsVideoCardLayout时新建一个
			if (headerView == null)
			{
				headerView = new FeedsVideoCardLayout(context, this);
				headerView.setId(R.id.video_detail_preview);
				headerView.setTitle(videoInfo.title);
			}

			// 创建播放器
			if (player == null)
			{
				// With no player given through `setPlayer()`, this view creates one and owns it.
				// Ownership gates `destroy()` in `release()` and the report flush in `onPause()`,
				// matching the `collectClickedVideo` call here.
				player = new H5FeedsVideoPlayer();
				ownsPlayer = true;
				dataManager.collectClickedVideo(this.videoInfo.reportUrl, true);
			} else
			{
				player.setFeedItem(this);
			}

			createCommentBar();
			// With a borrowed player, the replay/back bar sits inline above the comment list. With
			// an owned player it is only shown inside `commentContainer` when `onEvent()` opens a
			// panel.
			if (ownsPlayer == false)
			{
				LinearLayout.LayoutParams commentBarParams = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, commentBarHeight);
				addView(commentBar, commentBarParams);
			}

			// 创建下面的feeds列表
			VideoWebView wv = feedPanel.createCommentWebView(this.videoInfo.commentUrl, new FeedsVideoOverScrollListener.OverScrollCallback()
			{
				@Override
				public void onScrollLimitReached()
				{
					// 触发重播按钮的点击
					clickListener.onClick(actionIcon);
					StatManager.getInstance().reportAction("AWSP097");
				}

				@Override
				public boolean handleOverScroll(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
						int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent)
				{
					return scrollHandler.onOverScroll(deltaX, deltaY,
							scrollX, scrollY, scrollRangeX, scrollRangeY,
							maxOverScrollX, maxOverScrollY, isTouchEvent);
				}
			});
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			// Height MATCH_PARENT with weight 1 lets the web view take whatever height the header
			// and bars leave over.
			layoutParams.weight = 1;
			addView(wv, layoutParams);

			// Added after the web view so it ends up as the bottom child. `createActionBar()`
			// passes the current `clickListener` to the play button, so `setClickListener()` must
			// come before this.
			createActionBar();

			// 创建adv页
			if (!TextUtils.isEmpty(advDetailUrl))
			{
				detailView = new AdvDetailView(getContext(), extras);
				// The parent is cast to `FrameLayout`, so this view must sit in one. If there is
				// no parent yet, the ad view is created but never added.
				ViewParent parent = getParent();
				if (parent != null)
				{
					int statusHeight = 0;
					// Status bar height counts only when there is no host status provider or the
					// status bar is visible.
					if (QBUIAppEngine.getInstance().getHostStatusProvider() == null ||
							QBUIAppEngine.getInstance().getHostStatusProvider().isStatusBarVisible())
					{
						statusHeight = BaseSettings.getInstance().getStatusBarHeight();
					}
					// Fills the area from the card's bottom to the top of the action bar. Example:
					// screen 1920, card 1080, status 60, bar 120 gives a height of 660 with a top
					// margin of 1080.
					int height = com.tencent.mtt.base.utils.ScreenUtils.getScreenHeight() - FeedsVideoUtils.getCardWidth() - statusHeight - barHeight;
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							height);
					params.topMargin = FeedsVideoUtils.getCardWidth();
					FrameLayout frameLayout = (FrameLayout) parent;
					frameLayout.addView(detailView, params);
				}
			}
		}
	}

	/**
	 * 创建评论bar
	 */
	private void createCommentBar()
	{
		// The label on this bar chooses the action in `onClick()`: the play-again text replays,
		// and the back text (set after the slide-in animation) closes the panel.
		commentBar = new QBLinearLayout(context);
		commentBar.setOrientation(LinearLayout.HORIZONTAL);
		commentBar.setGravity(Gravity.CENTER);
		commentBar.setBackgroundColor(Color.WHITE);
		commentBar.setOnClickListener(FeedsCommentDetailView.this);
		commentBar.setId(R.id.comment_entry);

		commentBarText = new QBTextView(context);
		commentBarText.setText(ResourceUtils.getString(R.string.feeds_play_again));
		commentBarText.setTextSize(ResourceUtils.dip2px(11));
		commentBarText.setTextColor(Color.BLACK);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		commentBar.addView(commentBarText, textParams);

		QBImageView imageView = new QBImageView(context);
		imageView.setImageDrawable(ResourceUtils.getDrawable(R.drawable.feeds_reload));
		LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		imageViewParams.leftMargin = ResourceUtils.dip2px(7);
		commentBar.addView(imageView, imageViewParams);
	}

	/**
	 * 开始播放时更新内容
	 */
	private void updatePlayerState()
	{
		// Rebinds the player to this item, forbids fullscreen, keeps audio unless the host is
		// muted, then loads. Called from `onResume()` and from a `fullscreen_btn` click, so
		// `player` must already exist.
		player.setFeedItem(this);
		player.setFullscreenAllowed(false);
		player.setKeepAudio(!scrollHandler.isMuted());
		player.load();
	}


	/**
	 * 把headerView加到最上面
	 */
	private void attachHeader()
	{
		// Skips work when the header is already a child, so repeated calls from attach and resume
		// are harmless. Index 0 puts it above all other children.
		if (headerView != null && headerView.getParent() != this)
		{
			// 先把headerView从老的父容器里先移除, headerView是外部传进来的, 这个对象也是可能重用的
			FeedsVideoUtils.removeFromParent(headerView);

			LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, FeedsVideoUtils.getCardWidth());
			addView(headerView, 0, l);
			headerView.setCallback(this);
		}
	}

	/**
	 * 创建底部的action bar，包含播放按钮和评论输入框
	 */
	private void createActionBar()
	{
		// Play button on the left, comment entry filling the rest. The button receives
		// `clickListener` as it is at creation time.
		actionBar = new QBLinearLayout(context, false);
		actionBar.setOrientation(LinearLayout.HORIZONTAL);
		actionBar.setBackgroundColor(Color.WHITE);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, barHeight);
		addView(actionBar, params);

		actionIcon = FeedsVideoUtils.createPlayButton(getContext(), clickListener);
		FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(
				com.tencent.mtt.base.res.ResourceUtils.getDimensionPixelSize(R.dimen.feeds_play_icon_width),
				com.tencent.mtt.base.res.ResourceUtils.getDimensionPixelSize(R.dimen.feeds_bar_height));
		actionIcon.setId(R.id.replay);
		iconParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
		actionBar.addView(actionIcon, iconParams);

		createCommentButton();

		// Width 0 with weight 1 lets the entry box stretch over all the width the play icon
		// leaves.
		LinearLayout.LayoutParams rightTextParam = new LinearLayout.LayoutParams(0,
				com.tencent.mtt.base.res.ResourceUtils.getDimensionPixelSize(R.dimen.feeds_comment_entry_height));
		rightTextParam.gravity = Gravity.CENTER_VERTICAL;
		rightTextParam.weight = 1;
		rightTextParam.rightMargin = com.tencent.mtt.base.res.ResourceUtils.getDimensionPixelSize(R.dimen.feeds_comment_entry_margin_right);
		actionBar.addView(commentEntryText, rightTextParam);

		if (!scrollHandler.isMuted())
		{
		}
	}

	/**
	 * 创建评论输入框
	 */
	private void createCommentButton()
	{
		// Tapping the entry box leads to `onClick()`, which opens a comment input through
		// whichever controller is active.
		commentEntryText = new QBTextView(context, false);
		commentEntryText.setTextColor(ResourceUtils.getColor(R.color.feedsvideo_detail_comment_text_color)
		);
		commentEntryText.setTextSize(ResourceUtils.dip2px(14));
		commentEntryText.setBackgroundDrawable(ResourceUtils.getDrawable(R.drawable.comment_input_bg));
		commentEntryText.setPadding(ResourceUtils.dip2px(11), 0, 0, 0);
		commentEntryText.setText(ResourceUtils.getString(R.string.feeds_detail_comment_box));
		commentEntryText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		commentEntryText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// Replays by forwarding the replay icon to `clickListener` when the label reads
		// play-again. Otherwise the secondary panel is open, because `animateCommentIn()` changed
		// the label to back, so it slides the panel out.
		if (v == commentBar)
		{
			if (TextUtils.equals(commentBarText.getText(), ResourceUtils.getString(R.string.feeds_play_again)))
			{
				clickListener.onClick(actionIcon);
			} else
			{
				animateCommentOut();
			}
		}

		if (v != overlayView && v != hintView)
		{
			if (v == commentEntryText)
			{
				// Removes the ad view first so it does not cover the input. The secondary panel,
				// when open, gets its parent comment id; otherwise the main `feedPanel` opens with
				// empty arguments.
				hideDetailView();
				if (commentPanel != null)
				{
					commentPanel.openCommentPanel("", "", commentPanel.getParentCommentId());
				} else
				{
					feedPanel.openCommentPanel("", "", "");
				}
				StatManager.getInstance().reportAction("ADHF37");
			}

			// A `fullscreen_btn` click reloads the player through `updatePlayerState()`, which
			// also turns fullscreen off again.
			switch (v.getId())
			{
				case R.id.fullscreen_btn:
					updatePlayerState();
					break;
				default:
					break;
			}
		} else
		{
			FeedsVideoUtils.openFeedsUrl(videoInfo.jumpUrl);
			StatManager.getInstance().reportAction("ADHP27");
		}
	}

	/**
	 * Detaches the ad view only while it is shown. The `detailView` reference is kept so
	 * `release()` can still destroy its web view.
	 */
	private void hideDetailView()
	{
		if (detailView != null && detailView.isShown())
		{
			FeedsVideoUtils.removeFromParent(detailView);
		}
	}


	/**
	 * 从summary中解析视频id，取"_"之后的部分
	 *
	 * @return 为空或解析失败返回0
	 */
	private long getVideoId()
	{
		// Parses the id from the text after the first underscore of `summary`. Examples:
		// "abc_12345" gives 12345; "a_b_7" keeps "b_7" and falls back to 0; "987" with no
		// underscore gives 987; an empty summary gives 0.
		String id = videoInfo.summary;
		if (TextUtils.isEmpty(id))
		{
			return 0;
		}

		if (id.contains("_"))
		{
			id = id.substring(id.indexOf("_") + 1);
		}
		return StringUtils.parseLong(id, 0);
	}


	/**
	 * Places the player's view inside the header card; a null view is ignored.
	 */
	@Override
	public void attachView(View view, int w, int h)
	{
		if (view != null)
		{
			headerView.addContentView(view, w, h);
		}
	}

	@Override
	public void stop()
	{
		// Takes the player's view back out of the header card.
		headerView.removeContentView();
	}

	@Override
	public String getVid()
	{
		return this.videoInfo.vid;
	}

	@Override
	public String getTitle()
	{
		return this.videoInfo.title;
	}

	/**
	 * Falls back to the data manager's cover for this vid when `videoInfo` has no cover URL.
	 */
	@Override
	public String getCoverUrl()
	{
		String url = this.videoInfo.coverUrl;
		if (TextUtils.isEmpty(url))
			url = dataManager.getCoverUrl(getVid());

		return url;
	}

	@Override
	public String getPlayUrl()
	{
		return this.videoInfo.playUrl;
	}

	@Override
	public String getAuthor()
	{
		return videoInfo.author;
	}

	@Override
	public String getSummary()
	{
		return this.videoInfo.summary;
	}

	@Override
	public int getDuration()
	{
		return this.videoInfo.duration;
	}

	@Override
	public int getPosition()
	{
		return this.videoInfo.position;
	}

	@Override
	public void showControls()
	{
		// Maps player status to a header state byte: play mode 103 gives 4; prepared and showing
		// gives 5; prepared and not paused gives 3; anything else stays 1.
		byte state = 1;
		if (player.getPlayMode() == 103)
		{
			state = 4;
		} else if (player.isPrepared())
		{
			if (player.isShowing())
			{
				state = 5;
			} else if (player.isPaused() == false)
			{
				state = 3;
			}
		}

		headerView.setState(state, false);
	}

	@Override
	public boolean isVideoPlaying()
	{
		return true;
	}

	@Override
	public boolean isPaused()
	{
		return true;
	}

	@Override
	public void pause()
	{
	}

	@Override
	public void onFullScreenMode(boolean fullscreen)
	{
		LogUtils.d("H5FeedsCommentDetailView", String.format("onFullScreenMode fullscreen = %b", fullscreen));

		// Reports only when entering fullscreen and when the video asks for it, using the id
		// parsed by `getVideoId()`.
		if (fullscreen && videoInfo != null && videoInfo.needFullscreenReport)
		{
			ReportUtils.reportFeedsVideoFullScreen(context, 1, getVideoId(), videoInfo.reportUrl);
		}
	}

	@Override
	public void onCompletion()
	{
		// 播放完毕且有广告页URL时重新加载播放器
		post(new Runnable()
		{
			@Override
			public void run()
			{
				if (resumed && !TextUtils.isEmpty(advDetailUrl) && player != null)
				{
					player.load();
				}
			}
		});
	}

	@Override
	public void resume()
	{
	}

	@Override
	public FeedsVideoCardLayout getDetailView()
	{
		return headerView;
	}

	@Override
	public void setPlayState(byte state)
	{

	}

	@Override
	protected void onAttachedToWindow()
	{
		// `initViews()` must run before `attachHeader()` because it creates the header when none
		// was borrowed. Running here also means `getParent()` is set, so the ad view can be added.
		super.onAttachedToWindow();
		initViews();
		attachHeader();
	}

	@Override
	public String getExtraUrl()
	{
		return null;
	}


	@Override
	public boolean isForeground()
	{
		return resumed;
	}

	@Override
	public void setCoverVisible(boolean visible)
	{
		// Without the cover the player's view is raised above it and the spinner.
		if (!visible)
		{
			headerView.resetView();
		}
	}

	@Override
	public void onVideoBuffered()
	{
		headerView.setLoadingVisible(false);
	}

	@Override
	public void onVideoEvent()
	{
		showControls();
	}

	@Override
	public String getPageUrl()
	{
		return videoInfo.pageUrl;
	}

	@Override
	public int getVideoType()
	{
		return videoInfo.videoType;
	}

	@Override
	public String getNextUrl()
	{
		return videoInfo.jumpUrl;
	}

	@Override
	public String getAdvGroupId()
	{
		// The ad group id comes only from `extras`; it is null when there are no extras or no such
		// key.
		return extras != null ? extras.getString("advGroupId", null) : null;
	}

	@Override
	public String getCdnUrl()
	{
		return videoInfo.cdnUrl;
	}

	@Override
	public int getSniffTime()
	{
		return videoInfo.sniffTime;
	}

	/**
	 * Must be called before `initViews()` for the player to count as borrowed. Once views are
	 * built, `ownsPlayer` does not change.
	 */
	public void setPlayer(H5FeedsVideoPlayer player)
	{
		this.player = player;
	}

	/**
	 * 释放播放器和评论页资源
	 */
	public void release()
	{
		// An owned player is destroyed only outside play mode 103. Both web views and any open
		// secondary panel are then freed.
		if (ownsPlayer 
				&& player != null 
				&& player.getPlayMode() != 103)
		{
			player.destroy();
		}

		if (feedPanel != null)
		{
			feedPanel.destroyWebView();
		}

		if (detailView != null)
		{
			detailView.destroyWebView();
		}

		releaseCommentPanel();
	}

	public void setClickListener(View.OnClickListener clickListener)
	{
		this.clickListener = clickListener;
	}

	public void pauseComment()
	{
		if (feedPanel != null)
		{
			feedPanel.deactivateWebView();
		}
	}

	public void onPause()
	{
		// Pauses and releases the player unless it is in play mode 103. Queued click reports are
		// flushed only for an owned player, mirroring where they were collected in `initViews()`.
		if (player != null &&
				player.getPlayMode() != 103
				)
		{
			player.pause();
			player.release();
		}

		if (ownsPlayer)
		{
			dataManager.flushClickedVideoReports();
		}

		resumed = false;
	}

	public void onResume()
	{
		// Order matters: the views must exist before `attachHeader()`, and `updatePlayerState()`
		// needs the player that `initViews()` guarantees; the controls are refreshed only after
		// the reload.
		if (feedPanel != null)
		{
			feedPanel.activateWebView();
		}

		initViews();
		attachHeader();
		updatePlayerState();
		showControls();
		if (detailView != null)
		{
			detailView.refreshTheme();
		}
	}

	public void onStop()
	{
		if (feedPanel != null)
		{
			feedPanel.deactivateWebView();
		}
	}

	public void resumeComment()
	{
		if (feedPanel != null)
		{
			feedPanel.activateWebView();
		}
	}

	public void onVisible()
	{
		// Resumes playback and marks the page as foreground again, undoing the flag cleared in
		// `onPause()`.
		if (player != null)
		{
			player.resume();
		}
		resumed = true;
	}

	@Override
	public boolean isReady()
	{
		// Ready only when the player is neither showing nor in play mode 103. It needs a non-null
		// `player`, so `initViews()` or `setPlayer()` must come first.
		return (player.isShowing() == false && player.getPlayMode() != 103);
	}

	@Override
	public String getReportUrl()
	{
		return videoInfo.reportUrl;
	}

	@Override
	public String getShareUrl()
	{
		return null;
	}

	public boolean closeCommentIfOpen()
	{
		// Returns true as soon as the slide-out starts. The panel is actually released later, in
		// the animation's end callback.
		boolean close = false;
		if (commentPanel != null)
		{
			animateCommentOut();
			close = true;
		}

		return close;
	}

	@Override
	public void onEvent(String eventType, String arg)
	{
		// `arg` is shown in the entry box even when `eventType` is empty. A non-empty `eventType`
		// is the URL loaded into the new comment web view.
		commentEntryText.setText(arg);

		if (TextUtils.isEmpty(eventType))
		{
			return;
		}
		// A second event while a panel is open releases the previous one before replacing
		// commentPanel.
		if (commentPanel != null)
		{
			releaseCommentPanel();
			FeedsVideoUtils.removeFromParent(commentView);
		}
		commentPanel = new FeedsVideoCommentController(context, dataManager, videoInfo);
		VideoWebView wv = commentPanel.createCommentWebView(eventType,
				new FeedsVideoOverScrollListener.OverScrollCallback()
				{

					@Override
					public void onScrollLimitReached()
					{
						LogUtils.d("createCommentWebView", "onScrollToTop....");
						animateCommentOut();
					}

					@Override
					public boolean handleOverScroll(int deltaX, int deltaY, int scrollX, int scrollY,
							int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
							boolean isTouchEvent)
					{
						return scrollHandler.onOverScroll(deltaX, deltaY,
								scrollX, scrollY, scrollRangeX, scrollRangeY,
								maxOverScrollX, maxOverScrollY, isTouchEvent);
					}
				});
		int height = 0;
		int statusHeight = 0;
		// Borrowed player: `commentBar` is already inline, so the web view goes into the parent
		// frame below the card plus the bar. Example: 1920 − 1080 − 60 − 120 − 102 = 558, with a
		// top margin of 1182.
		if (ownsPlayer == false)
		{
			ViewParent parent = getParent();
			if (parent != null)
			{
				if (QBUIAppEngine.getInstance().getHostStatusProvider() == null ||
						QBUIAppEngine.getInstance().getHostStatusProvider().isStatusBarVisible())
				{
					statusHeight = BaseSettings.getInstance().getStatusBarHeight();
				}
				height = com.tencent.mtt.base.utils.ScreenUtils.getScreenHeight() -
						FeedsVideoUtils.getCardWidth() - statusHeight - barHeight - commentBarHeight;
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						height);
				params.topMargin = FeedsVideoUtils.getCardWidth() + commentBarHeight;
				FrameLayout frameLayout = (FrameLayout) parent;
				frameLayout.addView(wv, params);
			}
			// Assigned even when there is no parent. In that case the height is 0 and the view
			// animates without ever being on screen.
			commentView = wv;
			animateCommentIn(height, commentView);
		} else
		{
			// Owned player: `commentBar` is moved out of any current parent into a new container
			// above the web view. The container fills from the card's bottom to the top of the
			// action bar.
			commentContainer = new QBLinearLayout(getContext());
			commentContainer.setOrientation(LinearLayout.VERTICAL);
			FeedsVideoUtils.removeFromParent(commentBar);
			commentContainer.addView(commentBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					commentBarHeight));

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			params.weight = 1;
			commentContainer.addView(wv, params);

			ViewParent parent = getParent();
			if (parent != null)
			{
				if (QBUIAppEngine.getInstance().getHostStatusProvider() == null ||
						QBUIAppEngine.getInstance().getHostStatusProvider().isStatusBarVisible())
				{
					statusHeight = BaseSettings.getInstance().getStatusBarHeight();
				}
				height = com.tencent.mtt.base.utils.ScreenUtils.getScreenHeight() - FeedsVideoUtils.getCardWidth()
						- statusHeight - barHeight;
				FrameLayout.LayoutParams commentParentParams = new FrameLayout.LayoutParams(
						LayoutParams.MATCH_PARENT,
						height);
				commentParentParams.topMargin = FeedsVideoUtils.getCardWidth();
				FrameLayout frameLayout = (FrameLayout) parent;
				frameLayout.addView(commentContainer, commentParentParams);
			}

			commentView = commentContainer;
			animateCommentIn(height, commentView);
		}
	}

	private void animateCommentIn(final int commentHeight, final View commentView)
	{
		// Starts one full height below its place and slides up to 0 over 300 ms. At the end the
		// bar label switches to back, so the next tap on `commentBar` closes the panel.
		commentView.setTranslationY(commentHeight);
		ValueAnimator animator = ValueAnimator.ofFloat(commentHeight, 0);
		animator.setDuration(300);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				float value = (float) animation.getAnimatedValue();
				commentView.setTranslationY(value);
			}
		});

		animator.addListener(new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator animation)
			{

			}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				if (commentBarText != null)
				{
					commentBarText.setText(ResourceUtils.getString(R.string.feeds_back));
				}
			}

			@Override
			public void onAnimationCancel(Animator animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animator animation)
			{

			}
		});
		animator.start();
	}

	private void animateCommentOut()
	{
		// Slides down by the view's current height over 300 ms. Because `commentView` is set only
		// by `onEvent()`, this must not run before a panel has been opened.
		commentView.setTranslationY(0);
		ValueAnimator animator = ValueAnimator.ofFloat(0, commentView.getHeight());
		animator.setDuration(300);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				float value = (float) animation.getAnimatedValue();
				commentView.setTranslationY(value);
			}
		});

		animator.addListener(new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator animation)
			{

			}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				// Restores both labels. With an owned player `commentBar` is detached so
				// `onEvent()` can re-add it to a fresh container; with a borrowed player it stays
				// inline.
				commentBarText.setText(ResourceUtils.getString(R.string.feeds_play_again));
				commentEntryText.setText(ResourceUtils.getString(R.string.feeds_detail_comment_box));
				if (ownsPlayer)
				{
					FeedsVideoUtils.removeFromParent(commentBar);
				}
				releaseCommentPanel();
				FeedsVideoUtils.removeFromParent(commentView);
			}

			@Override
			public void onAnimationCancel(Animator animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animator animation)
			{

			}
		});
		animator.start();
	}

	private void releaseCommentPanel()
	{
		// Detaches and destroys the panel's web view and nulls the field, so
		// `closeCommentIfOpen()` returns false afterwards and `onClick()` falls back to
		// `feedPanel`.
		if (commentPanel != null)
		{
			FeedsVideoUtils.removeFromParent(commentPanel.getWebView());
			commentPanel.destroyWebView();
			commentPanel = null;
		}
	}
}
