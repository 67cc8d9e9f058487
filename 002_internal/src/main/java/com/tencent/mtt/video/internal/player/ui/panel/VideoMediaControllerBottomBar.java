/*
 * Builds and drives a video player's bottom control bar as a FrameLayout that can hold three
 * alternative rows: a fullscreen toolbar built in the constructor, and a lite row and a feeds row
 * built the first time setUIBaseMode switches to their modes. setUIBaseMode picks which row and
 * which extra views are visible and sizes them, and updateContentMode then swaps the progress
 * views for a live-streaming label when the content mode is not normal. Progress arrives through
 * onProgressStatusChanged and button states through onBtnStatusChanged, and both are routed to the
 * views of the current mode only. Seek bar and animation events are forwarded to listeners set by
 * the caller, and the three mute buttons share the mute level stored in VideoSettingManager and
 * resync one another on each click.
 */
package com.tencent.mtt.video.internal.player.ui.panel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.internal.engine.VideoSettingManager;
import com.tencent.mtt.video.internal.player.ui.base.VideoButtonResourceCreater;
import com.tencent.mtt.video.internal.player.ui.base.VideoImageButton;
import com.tencent.mtt.video.internal.player.ui.base.VideoSeekBar;
import com.tencent.mtt.video.internal.player.ui.base.VideoTextButton;
import com.tencent.mtt.video.internal.player.ui.base.ViewCompat;
import com.tencent.tbs.common.resources.TBSResources;

import java.util.ArrayList;

public class VideoMediaControllerBottomBar extends FrameLayout implements
		VideoSeekBar.OnSeekBarChangeListener, Animation.AnimationListener,
		VideoMediaControllerStatusBtn.IBtnStatusChangedListener,
		VideoMediaControllerStatusProgress.IProgressStatusChangedListener {

	/**
	 * Drag state kept in mSeekBarStatus: DRAG holds from onStartTrackingTouch until
	 * onStopTrackingTouch, and while it holds onProgressStatusChanged does not move the seek bar
	 * thumbs, so playback updates do not fight the user's finger.
	 */
	private static final int STATUS_SEEKBAR_NORMAL = 0;
	private static final int STATUS_SEEKBAR_DRAG = 1;
	/*------------------- controlbar data -----------------------------------*/
	private final int mHeight = TBSResources.getDimensionPixelSize("video_dp_50");
	private final int mHeightPage = TBSResources.getDimensionPixelSize("video_dp_63");
	private final int mHeightPortait = TBSResources.getDimensionPixelSize("video_dp_73");
	/**
	 * Height given to the feeds seek bar and used in the toolbar-height and lock-animation
	 * formulas; mSeekbarMaxHeight below is the drawn track thickness and also the height of the
	 * thin fullscreen bar.
	 */
	private final int mSeekBarHeight = TBSResources.getDimensionPixelSize("video_dp_25");
    public final int mSeekbarMaxHeight  = TBSResources.getDimensionPixelSize("video_dp_1_5");

    /**
     * Room added on each side of a button's drawable to get its slot width in landscape
     * fullscreen; portrait uses mPortraiBtnPadding for the mute and full buttons and
     * mBtnPaddingPortrait for the rotate button.
     */
    public final int mBtnPadding 		= TBSResources.getDimensionPixelSize("video_dp_18");
    public final int mPortraiBtnPadding = TBSResources.getDimensionPixelSize("video_dp_11");
    public final int mBtnPaddingPortrait = TBSResources.getDimensionPixelSize("video_dp_16");
    public final int mHorPadding 		= mBtnPadding;
    public final int mHorPaddingPortrait= mBtnPaddingPortrait;
    public final int mHorPaddingPage	= TBSResources.getDimensionPixelSize("video_dp_16");
    /**
     * Toolbar height leaves out half of the extra space the seek bar's touch height adds over its
     * thin track; e.g. with mHeight 150, mSeekBarHeight 75 and mSeekbarMaxHeight 5 the result is
     * 150 - 70 / 2 = 115, using integer division.
     */
    private final int mToolbarHeight	= (mHeight - (mSeekBarHeight - mSeekbarMaxHeight)/2);
    private final int mToolbarHeightPage	= (mHeightPage - (mSeekBarHeight - mSeekbarMaxHeight)/2);
    private final int mToolbarHeightPortait	= (mHeightPortait - (mSeekBarHeight - mSeekbarMaxHeight)/2);
    public final int mLiteToolbarBtmMargin = TBSResources.getDimensionPixelSize("video_dp_11");

    public final int mPlayTimeMargin	= TBSResources.getDimensionPixelSize("video_dp_16");
    public final int mPlayTimeMarginPortrait = TBSResources.getDimensionPixelSize("video_dp_8");
    
	public final int mPlayTimeTextSizeFullscreen = TBSResources.getDimensionPixelSize("video_dp_15");
	public final int mPlayTimeTextSizePortait = TBSResources.getDimensionPixelSize("video_dp_11");
	public final int mPlayTimeTextSizePage = TBSResources.getDimensionPixelSize("video_dp_11");
	/**
	 * Live label text, shared by the fullscreen label and the lite row's label.
	 */
	private final String mLiveText = TBSResources.getString("video_livestreaming");
	/*------------------- controlbar data -----------------------------------*/
	Context mContext;
	/**
	 * Receives clicks of the bar's image buttons, each carrying the view id set where it is built;
	 * the two download buttons share id 30 and the two small fullscreen buttons share id 49.
	 */
	private OnClickListener mOnClickListener;
	/**
	 * Receives the lock and unlock animation events that this view gets as its own listener; may
	 * stay null.
	 */
	private Animation.AnimationListener mAnimationListener;

	/*------------------- Container -----------------------------------*/
	LinearLayout mToolbarContainer;
	/**
	 * The lite and feeds rows stay null until setUIBaseMode first enters their modes, so code that
	 * can run outside those modes checks them for null.
	 */
	LinearLayout mLiteBtmContainer;
	LinearLayout mFeedsBtmContainer;
	/*------------------- LineBtn -----------------------------------*/
	VideoImageButton mNutFullBtn; /* full */
	VideoMuteButton mMuteBtn;
	VideoMuteButton mFeedsMuteBtn;
	VideoMuteButton mFeedsIndMuteBtn;
	TextView mLiveTxt; /* 直播中Txt */
	TextView mLiteLiveTxt; /* 直播中Txt */
	VideoImageButton mQBLogoBtn; /* QB logo */

	VideoImageButton mDownloadBtn; /* download */
	VideoTextButton blankText;
	
	VideoRotateButton mRotateBtn; /* Rotate btn for DoFullScreen2 */

	/*------------------- LineBtn -----------------------------------*/

	/*------------------- LinePlayTimeTxt -----------------------------------*/
	VideoTextButton mLitePlayTimeTxt;
	/**
	 * Holds the character count of the text last put in mLitePlayTimeTxt, not a pixel width;
	 * onProgressStatusChanged re-measures the view only when the count changes. It starts at 5,
	 * the length of mMesureText.
	 */
	int mLitePlayTimeTxtWidth;
    /**
     * Placeholder time shown before the first progress update and measured to give the time labels
     * their first width.
     */
    private final String mMesureText = "88:88";
    private int mMesureWidth = -1;
    VideoTextButton mFeedsPlayTimeTxt;
    int mFeedsPlayTimeTxtWidth;
    VideoTextButton mFeedsTotalTimeTxt;
    int mFeedsTotalTimeTxtWidth;
    TextView mPlayedTimeTxt;    /* 已播放时间 */
	TextView mPlayTimeTxt;   	/* 总时间  */
	
	/*------------------- LinePlayTimeTxt -----------------------------------*/

	/*------------------- LineSeekBar -----------------------------------*/
	VideoSeekBar mLiteSeekBar;
	VideoSeekBar mSeekBar;
	VideoSeekBar mFeedsSeekBar;
	VideoSeekBar mFeedsLiteSeekBar;
	VideoSeekBar mFullSreenLiteSeekBar;
	/*------------------- LineSeekBar -----------------------------------*/

	VideoPlayButton mLitePlayBtn;
	VideoImageButton mLiteDownloadBtn;
	private VideoImageButton mLiteFullScreenBtn;
	private VideoImageButton mFullScreenBtn;
	
	/**
	 * Fullscreen toolbar buttons whose slot widths getBtnTotalWidth adds up: mute, full, QB logo,
	 * download and rotate.
	 */
	private ArrayList<View> mBtnList = new ArrayList<View>();
	/**
	 * -1 matches no mode constant, so the first setUIBaseMode call always runs its full setup.
	 */
	private int mUIBaseMode = -1;
	private int mSeekBarStatus = STATUS_SEEKBAR_NORMAL;
	private VideoSeekBar.OnSeekBarChangeListener mSeekBarChangeListener;

	private AnimationSet mToolbarAnimation;

	// 100: progress is shown with the seek bar, otherwise the live text is shown
	private int mContentMode = VideoMediaControllerView.MODE_CONTENT_NORMAL;

	private boolean mIsLocked = false;
	private OnMuteListener mOnMuteListener;
	private int mPlayerMode;
	/**
	 * Last tools-bar visibility passed to updateFeedsLiteSeekBar; setUIBaseMode replays it when
	 * entering feeds mode.
	 */
	private boolean mIsToolsBarShow = false;
	
	/*------------------- public -----------------------------------*/
	public VideoMediaControllerBottomBar(Context context, OnClickListener listener) {
		// initToolbar runs first so the fullscreen toolbar and the thin lock bar exist before any
		// setter can be called. The background gradient goes from fully transparent at the top to
		// half-opaque black at the bottom; setBackground only exists from API 16, so older devices
		// use setBackgroundDrawable.
		super(context);
		mContext = context;
		mOnClickListener = listener;

		initToolbar();
		int TOP_COLOR = 0x004F4F4F;
		GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { TOP_COLOR, 0x80000000 });
		if (Build.VERSION.SDK_INT < 16) {
			setBackgroundDrawable(drawable);
		} else {
			setBackground(drawable);
		}
	}

	public void setOnMuteListener(OnMuteListener listener) {
		mOnMuteListener = listener;
	}

	public void setLockStatus(boolean isLocked) {
		// Re-applies the fixed content height, then shows the thin fullscreen seek bar only while
		// locked; that bar keeps receiving progress in both fullscreen modes, so it is current
		// when it appears. The height step is skipped while the view has no layout params yet.
		mIsLocked = isLocked;
		ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
		if (layoutParams != null) {
			layoutParams.height = getContentHeight();
			this.setLayoutParams(layoutParams);
		}
		if (isLocked) {
			mFullSreenLiteSeekBar.setVisibility(View.VISIBLE);
		} else {
			mFullSreenLiteSeekBar.setVisibility(View.GONE);
		}
	}

	public void setAnimationListener(Animation.AnimationListener listener) {
		mAnimationListener = listener;
	}

	public void refreshMuteBtnState() {
		// Re-reads the stored mute level into each mute button that has been built; each
		// initStatus also reports the level to mOnMuteListener when one is set.
		if (mFeedsIndMuteBtn != null) {
			mFeedsIndMuteBtn.initStatus();
		}
		if (mFeedsMuteBtn != null) {
			mFeedsMuteBtn.initStatus();
		}
		if (mMuteBtn != null) {
			mMuteBtn.initStatus();
		}
	}

	public void refreshMuteBtn() {
		// Forces both channels to level 1 before re-reading, so every built mute button shows
		// state 100001 and reports setMute(1, 1).
		VideoSettingManager.getInstance().setMuteLeft(1f);
		VideoSettingManager.getInstance().setMuteRight(1f);
		if (mFeedsIndMuteBtn != null) {
			mFeedsIndMuteBtn.initStatus();
		}
		if (mFeedsMuteBtn != null) {
			mFeedsMuteBtn.initStatus();
		}
		if (mMuteBtn != null) {
			mMuteBtn.initStatus();
		}
	}

	public void prepairBarLockAnimation() {
		// Slides the whole bar down by (mHeight - mSeekBarHeight) / mHeight of its own height in
		// 100 ms; e.g. with mHeight 150 and mSeekBarHeight 75 that is 0.5, half the bar. This view
		// is the animation listener and passes the events on to mAnimationListener.
		mToolbarAnimation = new AnimationSet(true);
		TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				(float) (mHeight - mSeekBarHeight) / mHeight);
		mToolbarAnimation.addAnimation(ta);
		mToolbarAnimation.setDuration(100);
		mToolbarAnimation.setAnimationListener(this);
		startAnimation(mToolbarAnimation);
	}

	public void prepairBarUnLockAnimation() {
		// Reverse of prepairBarLockAnimation: starts at the same downward fraction of the bar's
		// height and moves back to zero offset in 100 ms.
		mToolbarAnimation = new AnimationSet(true);
		TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, (float) (mHeight - mSeekBarHeight) / mHeight,
				Animation.RELATIVE_TO_SELF, 0.0f);
		mToolbarAnimation.addAnimation(ta);
		mToolbarAnimation.setDuration(100);
		mToolbarAnimation.setAnimationListener(this);
		startAnimation(mToolbarAnimation);
	}

	/*------------------- private -----------------------------------*/
	private VideoSeekBar createSeekBar() {
		// Full seek bar used in the fullscreen and feeds rows: track pinned to mSeekbarMaxHeight,
		// the state thumb and the red progress layers. This view is its change listener, so
		// touches reach the tracking callbacks below, which forward them.
		VideoSeekBar seekBar = new VideoSeekBar(mContext);
		seekBar.setOnSeekBarChangeListener(this);
		seekBar.setMinHeight(mSeekbarMaxHeight);
		seekBar.setMaxHeight(mSeekbarMaxHeight);
		seekBar.setClickable(true);
		// Progress runs from 0 to 1000; ProgressBar maps it onto the 0 to 10000 drawable level, so
		// progress 250 clips the progress layer to its left quarter.
		seekBar.setMax(1000);

		Drawable thumb = VideoButtonResourceCreater.createStateDrawable(
				"video_control_lite", "video_control_lite");
		seekBar.setThumbOffset(0);
		seekBar.setThumb(thumb);

		LayerDrawable ld = createProgressDrawable();
		seekBar.setProgressDrawable(ld);
		return seekBar;
	}

	private VideoSeekBar createliteSeekBar() {
		// Same as createSeekBar except that the track is pinned to the video_dp_2 dimension; the
		// lite row uses it.
		VideoSeekBar seekBar = new VideoSeekBar(mContext);
		seekBar.setOnSeekBarChangeListener(this);
		seekBar.setMinHeight(TBSResources.getDimensionPixelSize("video_dp_2"));
		seekBar.setMaxHeight(TBSResources.getDimensionPixelSize("video_dp_2"));
		seekBar.setClickable(true);
		seekBar.setMax(1000);

		Drawable thumb = VideoButtonResourceCreater.createStateDrawable(
				"video_control_lite", "video_control_lite");
		seekBar.setThumbOffset(0);
		seekBar.setThumb(thumb);

		LayerDrawable ld = createProgressDrawable();
		seekBar.setProgressDrawable(ld);
		return seekBar;
	}

	private VideoSeekBar createFeedsLiteSeekBar() {

		// Thin bar with grey layers and no thumb set here; the fullscreen and feeds thin bars add
		// their own thumb after creating it.
		VideoSeekBar seekBar = new VideoSeekBar(mContext);
		seekBar.setOnSeekBarChangeListener(this);
		seekBar.setMinHeight(mSeekbarMaxHeight);
		seekBar.setMaxHeight(mSeekbarMaxHeight);
		seekBar.setClickable(true);
		seekBar.setMax(1000);

		LayerDrawable ld = createFeedsLiteProgressDrawable();
		seekBar.setProgressDrawable(ld);
		return seekBar;
	}
	
	private void initToolbar() {
		// Builds the fullscreen row left to right: mute, live label, played time, seek bar, total
		// time, full, QB logo, download, spacer and rotate. Each image button's slot width is its
		// drawable's intrinsic width plus padding, so the drawable has to be set before that width
		// is taken.
		mToolbarContainer = new LinearLayout(mContext);	
		/*---------------   mute ----------------------------*/		
		mMuteBtn = new VideoMuteButton(mContext, "video_mute_wide", "video_not_mute_wide");
		mMuteBtn.setScaleType(ScaleType.CENTER_INSIDE);
		mMuteBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the stored level, then makes the two feeds mute buttons re-read it so
				// all three show the same state.
				mMuteBtn.changeStatus();
				if (mFeedsMuteBtn != null) {
					mFeedsMuteBtn.initStatus();
				}
				if (mFeedsIndMuteBtn != null) {
					mFeedsIndMuteBtn.initStatus();
				}
			}
		});
		// Slot width is the intrinsic drawable width plus mBtnPadding on each side; e.g. a 40 px
		// icon with 20 px padding gets 80 px. The height follows the toolbar.
		int padding = mMuteBtn.getContentWidth() + mBtnPadding * 2;
		LinearLayout.LayoutParams btnLayout = new LinearLayout.LayoutParams(padding, LayoutParams.MATCH_PARENT);
		mMuteBtn.setLayoutParams(btnLayout);
		mToolbarContainer.addView(mMuteBtn);
		mBtnList.add(mMuteBtn);		
		/*---------------    mute   end -------------------------------*/

		/*---------------  live text   ----------------------*/
		mLiveTxt = new VideoTextButton(mContext);	
		// The live label starts GONE; updateContentMode shows it in place of the progress views
		// when the content mode is not MODE_CONTENT_NORMAL.
		mLiveTxt.setClickable(false);
		mLiveTxt.setBackgroundColor(Color.TRANSPARENT);
		mLiveTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mPlayTimeTextSizeFullscreen);
		mLiveTxt.setTextColor(Color.parseColor("#99ffffff"));
		mLiveTxt.setMinimumWidth(0);
		mLiveTxt.setSingleLine();
		mLiveTxt.setEllipsize(TruncateAt.END);
		mLiveTxt.setText(mLiveText);
		mLiveTxt.setVisibility(View.GONE);
	   	LinearLayout.LayoutParams btnLayoutPlaytime = new LinearLayout.LayoutParams(
	   			LinearLayout.LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	   	btnLayoutPlaytime.setMargins(TBSResources.getDimensionPixelSize("video_dp_16"), 0, TBSResources.getDimensionPixelSize("video_dp_16"), 0);
	   	mToolbarContainer.addView(mLiveTxt, btnLayoutPlaytime);
	   	/*---------------   live text end   ----------------------*/

		/*---------------   play time played   ----------------------*/
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		// Played-time label with a fixed width of the video_dp_42 dimension, starting with the
		// placeholder; onProgressStatusChanged only replaces the text of the two fullscreen time
		// labels and never resizes them.
		mPlayedTimeTxt = new VideoTextButton(mContext);	
		mPlayedTimeTxt.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		mPlayedTimeTxt.setClickable(false);
		mPlayedTimeTxt.setBackgroundColor(Color.TRANSPARENT);
		mPlayedTimeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mPlayTimeTextSizeFullscreen);
		mPlayedTimeTxt.setTextColor(Color.parseColor("#ffffffff"));
		mPlayedTimeTxt.setMinimumWidth(0);
		mPlayedTimeTxt.setSingleLine();
		mPlayedTimeTxt.setEllipsize(TruncateAt.END);
		mPlayedTimeTxt.setText(mMesureText);
		Math.round(mPlayedTimeTxt.getPaint().measureText("88:88"));
		LinearLayout.LayoutParams btnLayoutPlaytime1 = new LinearLayout.LayoutParams(
				TBSResources.getDimensionPixelSize("video_dp_42"), LayoutParams.MATCH_PARENT);
		btnLayoutPlaytime1.setMargins(0, 0, 0, 0);
		mToolbarContainer.addView(mPlayedTimeTxt, btnLayoutPlaytime1);
		/*---------------   seek bar    ----------------------*/
		mSeekBar = createSeekBar();
		// The fullscreen seek bar gets view id 1000; weight 1 below makes it take the width the
		// fixed-width items leave, and setUIBaseMode resets its padding for each orientation.
		mSeekBar.setId(1000);
		LinearLayout.LayoutParams btnLayout1 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mSeekBar.setPadding(TBSResources.getDimensionPixelSize("video_dp_8"), 0, TBSResources.getDimensionPixelSize("video_dp_12"), 0);
		btnLayout1.weight = 1;
		mToolbarContainer.addView(mSeekBar, btnLayout1);
		/*---------------   seek bar  end   ----------------------*/

		/*---------------   play time total   ----------------------*/

		mPlayTimeTxt = new VideoTextButton(mContext);	
		mPlayTimeTxt.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		mPlayTimeTxt.setClickable(false);
		mPlayTimeTxt.setBackgroundColor(Color.TRANSPARENT);
		mPlayTimeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mPlayTimeTextSizeFullscreen);
		mPlayTimeTxt.setTextColor(Color.parseColor("#ffffffff"));
		mPlayTimeTxt.setMinimumWidth(0);
		mPlayTimeTxt.setSingleLine();
		mPlayTimeTxt.setEllipsize(TruncateAt.END);
		mPlayTimeTxt.setText(mMesureText);
		LinearLayout.LayoutParams btnLayoutPlaytime2 = new LinearLayout.LayoutParams(
				TBSResources.getDimensionPixelSize("video_dp_42"), LayoutParams.MATCH_PARENT);
		btnLayoutPlaytime2.setMargins(0, 0, 0, 0);
		mToolbarContainer.addView(mPlayTimeTxt, btnLayoutPlaytime2);
		/*---------------   play time    ----------------------*/
		/*----------------	全屏按钮	  ---------------------*/
		mNutFullBtn = new VideoImageButton(mContext);
		// Full button, id 32; its slot width follows the same drawable-plus-padding rule as the
		// mute button.
		mNutFullBtn.setScaleType(ScaleType.CENTER_INSIDE);
		mNutFullBtn.setImageDrawable(TBSResources.getDrawable("video_nul_full_wide"));
		mNutFullBtn.setId(32);
		mNutFullBtn.setOnClickListener(mOnClickListener);
		padding = mNutFullBtn.getContentWidth() + mBtnPadding * 2;
		LinearLayout.LayoutParams btnLayout2 = new LinearLayout.LayoutParams(padding, LayoutParams.MATCH_PARENT);
		mToolbarContainer.addView(mNutFullBtn, btnLayout2);
		mBtnList.add(mNutFullBtn);

		/*----------------	QBlogo按钮	  ---------------------*/
		mQBLogoBtn = new VideoImageButton(mContext);
		// Logo button, id 50; setUIBaseMode shows it only in landscape fullscreen.
		mQBLogoBtn.setScaleType(ScaleType.CENTER_INSIDE);
		mQBLogoBtn.setImageDrawable("video_bottombar_icon_qb");
		mQBLogoBtn.setId(50);
		mQBLogoBtn.setOnClickListener(mOnClickListener);
		padding = mQBLogoBtn.getContentWidth() + mBtnPadding * 2;
		LinearLayout.LayoutParams btnLayout3 = new LinearLayout.LayoutParams(padding, LayoutParams.MATCH_PARENT);
		mToolbarContainer.addView(mQBLogoBtn, btnLayout3);
		mBtnList.add(mQBLogoBtn);
		/*---------------	QBlogo end	 ---------------------*/
		/*----------------	download按钮	  ---------------------*/
		mDownloadBtn = new VideoImageButton(mContext);
		// Download button, id 30, is narrower than the others: one mBtnPadding in total instead of
		// one per side, plus video_dp_8 margins outside it. Portrait fullscreen replaces those
		// margins.
		mDownloadBtn.setScaleType(ScaleType.CENTER_INSIDE);
		mDownloadBtn.setImageDrawable("video_do_cache_foreground_normal");
		mDownloadBtn.setOnClickListener(mOnClickListener);
		mDownloadBtn.setId(30);
		padding = mDownloadBtn.getContentWidth() + mBtnPadding * 1;
		btnLayout = new LinearLayout.LayoutParams(padding, LayoutParams.MATCH_PARENT);
		btnLayout.setMargins(TBSResources.getDimensionPixelSize("video_dp_8"), 0, TBSResources.getDimensionPixelSize("video_dp_8"), 0);
		mToolbarContainer.addView(mDownloadBtn, btnLayout);
		mBtnList.add(mDownloadBtn);
		/*---------------	download end	 ---------------------*/
		/*---------------   blank text     ----------------------*/
	   	blankText = new VideoTextButton(mContext);	
	   	// Empty spacer with a fixed width of the video_dp_10 dimension; both fullscreen modes hide
	   	// it.
	   	blankText.setBackgroundColor(Color.TRANSPARENT);
	   	blankText.setSingleLine();
		blankText.setEllipsize(TruncateAt.END);
	   	LinearLayout.LayoutParams btnLayoutblank = new LinearLayout.LayoutParams(
	   			TBSResources.getDimensionPixelSize("video_dp_10"), LayoutParams.MATCH_PARENT);
	   	mToolbarContainer.addView(blankText, btnLayoutblank);
	   	/*---------------   blank text end ----------------------*/
	   	/*----------------	rotate按钮	  -------------------*/
		mRotateBtn = new VideoRotateButton(mContext);
		// Rotate button, id 63; its constructor puts it in portrait state 10001, and fullscreen
		// modes show it only when getRotateBtnVisiblity allows.
		mRotateBtn.setOnClickListener(mOnClickListener);
		mRotateBtn.setId(63);
		padding = mRotateBtn.getContentWidth() + mBtnPadding * 2;
		LinearLayout.LayoutParams btnLayout4 = new LinearLayout.LayoutParams(padding, LayoutParams.MATCH_PARENT);
		mToolbarContainer.addView(mRotateBtn, btnLayout4);
		mBtnList.add(mRotateBtn);
		/*-------------------  end rotate---------------------*/

		int p = mHorPadding - mBtnPadding;

		// The toolbar sits at the bottom-left of the frame at mHeight tall; portrait fullscreen
		// later shrinks it and pushes it down with a top margin.
		LayoutParams tLayout = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, mHeight);
		
		tLayout.gravity = Gravity.LEFT | Gravity.BOTTOM;
		addView(mToolbarContainer, tLayout);

       	// Thin fullscreen progress line along the bottom edge, mSeekbarMaxHeight tall and added
       	// after the toolbar so it draws over it; it stays GONE until setLockStatus(true).
       	mFullSreenLiteSeekBar = createFeedsLiteSeekBar();
        mFullSreenLiteSeekBar.setThumbVisible(View.VISIBLE);
        mFullSreenLiteSeekBar.setThumb(TBSResources.getDrawable("feeds_video_lite_seek_bar_icon"));        
	    LayoutParams fullscreenLiteParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, mSeekbarMaxHeight);
	    fullscreenLiteParams.gravity = Gravity.BOTTOM;
	    addView(mFullSreenLiteSeekBar, fullscreenLiteParams);
	    mFullSreenLiteSeekBar.setVisibility(View.GONE);
	}

	private LayerDrawable createProgressDrawable() {
		// The three layers carry the ProgressBar ids for background, secondary progress and
		// progress. The background level is set to the full 10000 so it is never clipped, while
		// the seek bar clips the other two from the left by their levels. The secondary colour is
		// fully transparent, so buffered progress shows no colour on these bars.
		int bg_color = Color.parseColor("#80000000");
		int sd_color = Color.parseColor("#00000000");
		int pg_color = Color.parseColor("#ffEA2845");

		ClipDrawable d1 = new ClipDrawable(new ColorDrawable(bg_color), Gravity.LEFT, ClipDrawable.HORIZONTAL);
		ClipDrawable d2 = new ClipDrawable(new ColorDrawable(sd_color), Gravity.LEFT, ClipDrawable.HORIZONTAL);
		ClipDrawable d3 = new ClipDrawable(new ColorDrawable(pg_color), Gravity.LEFT, ClipDrawable.HORIZONTAL);

		Drawable[] da = new Drawable[] { d1, d2, d3 };

		d1.setLevel(10000);

		LayerDrawable ld = new LayerDrawable(da);
		ld.setId(0, android.R.id.background);
		ld.setId(1, android.R.id.secondaryProgress);
		ld.setId(2, android.R.id.progress);
		return ld;
	}

	private LayerDrawable createFeedsLiteProgressDrawable() {
		// Same layer layout as createProgressDrawable but in greys, with a translucent secondary
		// layer so buffered progress is visible on the thin bars.
		int bg_color = Color.parseColor("#7F343434");
		int sd_color = Color.parseColor("#408f8f8f");
		int pg_color = Color.parseColor("#ff93928F");

		ClipDrawable d1 = new ClipDrawable(new ColorDrawable(bg_color), Gravity.LEFT, ClipDrawable.HORIZONTAL);
		ClipDrawable d2 = new ClipDrawable(new ColorDrawable(sd_color), Gravity.LEFT, ClipDrawable.HORIZONTAL);
		ClipDrawable d3 = new ClipDrawable(new ColorDrawable(pg_color), Gravity.LEFT, ClipDrawable.HORIZONTAL);

		Drawable[] da = new Drawable[] { d1, d2, d3 };

		d1.setLevel(10000);

		LayerDrawable ld = new LayerDrawable(da);
		ld.setId(0, android.R.id.background);
		ld.setId(1, android.R.id.secondaryProgress);
		ld.setId(2, android.R.id.progress);
		return ld;
	}

	@Override
	public void onProgressChanged(VideoSeekBar seekBar, int progress, boolean fromUser) {
		// Every seek bar built here reports to this class; progress changes pass straight on to
		// the caller's listener when one is set.
		if (mSeekBarChangeListener != null) {
			mSeekBarChangeListener.onProgressChanged(seekBar, progress, fromUser);
		}
	}

	@Override
	public void onStartTrackingTouch(VideoSeekBar seekBar) {
		// The drag flag is set before forwarding, so progress pushes that the listener's handling
		// may cause are already ignored.
		mSeekBarStatus = STATUS_SEEKBAR_DRAG;
		if (mSeekBarChangeListener != null) {
			mSeekBarChangeListener.onStartTrackingTouch(seekBar);
		}
	}

	@Override
	public void onStopTrackingTouch(VideoSeekBar seekBar) {
		// Forwards first and clears the drag flag afterwards, so progress that arrives while the
		// listener handles the release still does not move the thumb.
		if (mSeekBarChangeListener != null) {
			mSeekBarChangeListener.onStopTrackingTouch(seekBar);
		}
		mSeekBarStatus = STATUS_SEEKBAR_NORMAL;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Lock and unlock animation events pass through unchanged to mAnimationListener when one
		// is set; the repeat and start callbacks below do the same.
		if (mAnimationListener != null) {
			mAnimationListener.onAnimationEnd(animation);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		if (mAnimationListener != null) {
			mAnimationListener.onAnimationRepeat(animation);
		}

	}

	@Override
	public void onAnimationStart(Animation animation) {
		if (mAnimationListener != null) {
			mAnimationListener.onAnimationStart(animation);
		}
	}

	@Override
	public void onBtnStatusChanged(VideoMediaControllerStatusBtn btnStatus) {
		// Applies button states only to the row of the current mode, and both fullscreen
		// orientations apply the same three states. The lite and feeds views used here exist
		// whenever their modes are current, because setUIBaseMode builds them before storing the
		// mode; for -1 nothing happens.
		if (mUIBaseMode == VideoMediaControllerView.MODE_UI_BASE_FULLSCREEN_LAND) {
			mDownloadBtn.setBtnStatus(btnStatus.downloadBtnStatus);
			mSeekBar.setThumbBtnStatus(btnStatus.seekbarBtnStatus);
			mQBLogoBtn.setBtnStatus(btnStatus.qblogoBtnStatus);

		} else if (mUIBaseMode == VideoMediaControllerView.MODE_UI_BASE_FULLSCREEN_PORTAL) {
			mDownloadBtn.setBtnStatus(btnStatus.downloadBtnStatus);
			mSeekBar.setThumbBtnStatus(btnStatus.seekbarBtnStatus);
			mQBLogoBtn.setBtnStatus(btnStatus.qblogoBtnStatus);
		} else if (mUIBaseMode == VideoMediaControllerView.MODE_UI_BASE_PAGE || mUIBaseMode == VideoMediaControllerView.MODE_UI_BASE_WIDE_LITE) {
			mLitePlayBtn.setBtnStatus(btnStatus.playBtnStatus);
			mLiteDownloadBtn.setBtnStatus(btnStatus.downloadBtnStatus);
			mLiteSeekBar.setThumbBtnStatus(btnStatus.seekbarBtnStatus);
			if (mLiteFullScreenBtn != null) {
				mLiteFullScreenBtn.setBtnStatus(btnStatus.fullscreenBtnStatus);
			}
		} else if (mUIBaseMode == VideoMediaControllerView.MODE_UI_BASE_PAGE_FEEDS) {
			mFeedsPlayTimeTxt.setBtnStatus(btnStatus.playTimeStatus);
			mFeedsTotalTimeTxt.setBtnStatus(btnStatus.playTimeStatus);
			mFeedsSeekBar.setThumbBtnStatus(btnStatus.seekbarBtnStatus);
			if (mFullScreenBtn != null) {
				mFullScreenBtn.setBtnStatus(btnStatus.fullscreenBtnStatus);
			}
		}
	}

	int getRotateBtnVisiblity(int defVisibility) {
		// Returns the requested visibility only when the player mode is 2 and GONE for any other
		// value, so the rotate button stays hidden unless setPlayerMode(2) was called.
		if (mPlayerMode == 2) {
			return defVisibility;
		} else {
			return View.GONE;
		}
	}

	public void setUIBaseMode(int mode) {
		// Does nothing when the mode is unchanged. The branches edit layout params in place
		// without calling setLayoutParams and rely on the requestLayout after them to apply the
		// change. mUIBaseMode is assigned before updateContentMode, which reads it to choose the
		// views it touches.
		if (mUIBaseMode != mode) {
			ViewGroup.LayoutParams layoutParams;
			LogUtils.d("VideoMediaControllerBottomBar", "setUIBaseMode " + mode);
			if (mode == VideoMediaControllerView.MODE_UI_BASE_FULLSCREEN_LAND) {
				// full screen, landscape
				mToolbarContainer.setVisibility(View.VISIBLE);
				// Landscape fullscreen: full toolbar at mHeight with logo, wide paddings and the
				// rotate button in landscape state 10000; every lite and feeds view that has been
				// built is hidden.
				this.blankText.setVisibility(View.GONE);
				this.mQBLogoBtn.setTempVisibility(View.VISIBLE);
				mRotateBtn.setTempVisibility(getRotateBtnVisiblity(View.VISIBLE));
				mSeekBar.setVisibility(View.VISIBLE);

				mNutFullBtn.setLeftRightPadding(mBtnPadding, mBtnPadding);
				mMuteBtn.setLeftRightPadding(mBtnPadding, mBtnPadding);

				mSeekBar.setPadding(TBSResources.getDimensionPixelSize("video_dp_8"), 0, TBSResources.getDimensionPixelSize("video_dp_12"), 0);
				mDownloadBtn.setLeftRightPadding(TBSResources.getDimensionPixelSize("video_dp_8"), TBSResources.getDimensionPixelSize("video_dp_8"));
				mRotateBtn.setLeftRightPadding(mBtnPadding, mBtnPadding);

				mRotateBtn.setBtnStatus(10000);
				if (mLiteBtmContainer != null) {
					mLiteBtmContainer.setVisibility(View.GONE);
				}
				if (mFeedsBtmContainer != null) {
					mFeedsBtmContainer.setVisibility(View.GONE);
				}
				if (mFeedsLiteSeekBar != null) {
					mFeedsLiteSeekBar.setVisibility(View.GONE);
				}
				if (mFeedsIndMuteBtn != null) {
					mFeedsIndMuteBtn.setVisibility(View.GONE);
				}
				// Both time labels get the landscape text size and are made visible again, since a
				// live content mode may have left them INVISIBLE; updateContentMode at the end
				// hides them again if the content is still live.
				mPlayedTimeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, TBSResources.getDimensionPixelSize("video_dp_15"));
				mPlayedTimeTxt.setVisibility(View.VISIBLE);
				mPlayTimeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, TBSResources.getDimensionPixelSize("video_dp_15"));
				mPlayTimeTxt.setVisibility(View.VISIBLE);

				LayoutParams toolLayoutParams = (LayoutParams) mToolbarContainer.getLayoutParams();
				if (toolLayoutParams != null) {
					toolLayoutParams.height = mHeight;
				}

				layoutParams = getLayoutParams();
				if (layoutParams != null) {
					layoutParams.height = getContentHeight(mode);
				}

			} else if (mode == VideoMediaControllerView.MODE_UI_BASE_FULLSCREEN_PORTAL) {
				// full screen, portrait
				ViewCompat.setScaleX(this.mDownloadBtn, 1f);
				// Portrait fullscreen: download button at scale 1, logo hidden, narrower button
				// paddings and seek bar insets, rotate button in portrait state 10001.
				ViewCompat.setScaleY(this.mDownloadBtn, 1f);
				mSeekBar.setVisibility(View.VISIBLE);
				blankText.setVisibility(View.GONE);

				mToolbarContainer.setVisibility(View.VISIBLE);
				this.mQBLogoBtn.setTempVisibility(View.GONE);
				mRotateBtn.setTempVisibility(getRotateBtnVisiblity(View.VISIBLE));

				mNutFullBtn.setLeftRightPadding(mPortraiBtnPadding, mPortraiBtnPadding);
				mMuteBtn.setLeftRightPadding(mPortraiBtnPadding, mPortraiBtnPadding);

				mSeekBar.setPadding(TBSResources.getDimensionPixelSize("video_dp_2"), 0, TBSResources.getDimensionPixelSize("video_dp_6"), 0);

				mDownloadBtn.setLeftRightPadding(TBSResources.getDimensionPixelSize("video_dp_4"),TBSResources.getDimensionPixelSize("video_dp_4"));
				// The download button's left margin becomes the video_dp_7 dimension and its other
				// margins 0.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mDownloadBtn.getLayoutParams();
				if (params != null) {
					params.setMargins(TBSResources.getDimensionPixelSize("video_dp_7"), 0, 0, 0);
				}
				mRotateBtn.setLeftRightPadding(mBtnPaddingPortrait, mBtnPaddingPortrait);
				mRotateBtn.setBtnStatus(10001);
				if (mLiteBtmContainer != null) {
					mLiteBtmContainer.setVisibility(View.GONE);
				}
				if (mFeedsBtmContainer != null) {
					mFeedsBtmContainer.setVisibility(View.GONE);
				}
				if (mFeedsLiteSeekBar != null) {
					mFeedsLiteSeekBar.setVisibility(View.GONE);
				}
				if (mFeedsIndMuteBtn != null) {
					mFeedsIndMuteBtn.setVisibility(View.GONE);
				}

				LayoutParams toolLayoutParams = (LayoutParams) mToolbarContainer.getLayoutParams();
				if (toolLayoutParams != null) {
					// The portrait toolbar is mToolbarHeightPortait tall and pushed down by
					// mHeightPortait - mToolbarHeightPortait, which equals (mSeekBarHeight -
					// mSeekbarMaxHeight) / 2; e.g. with 75 and 5 that is a 35 px top margin.
					toolLayoutParams.height = mToolbarHeightPortait;
					toolLayoutParams.topMargin = mHeightPortait - mToolbarHeightPortait;
				}
				layoutParams = getLayoutParams();
				if (layoutParams != null) {
					layoutParams.height = getContentHeight(mode);
				}
			} else if (mode == VideoMediaControllerView.MODE_UI_BASE_PAGE || mode == VideoMediaControllerView.MODE_UI_BASE_WIDE_LITE) {
				// in-page lite bar
				mRotateBtn.setTempVisibility(View.GONE);
				// In-page lite mode: the fullscreen toolbar and every built feeds view are hidden,
				// the lite row is built on first use and then shown.
				layoutParams = getLayoutParams();
				if (layoutParams != null) {
					layoutParams.height = getContentHeight(mode);
				}
				mSeekBar.setVisibility(View.GONE);
				mToolbarContainer.setVisibility(View.GONE);
				if (mFeedsBtmContainer != null) {
					mFeedsBtmContainer.setVisibility(View.GONE);
				}
				if (mFeedsLiteSeekBar != null) {
					mFeedsLiteSeekBar.setVisibility(View.GONE);
				}
				if (mFeedsIndMuteBtn != null) {
					mFeedsIndMuteBtn.setVisibility(View.GONE);
				}
				initLiteBtmBarIfNeed();
				mRotateBtn.setTempVisibility(View.GONE);
				mLiteBtmContainer.setVisibility(View.VISIBLE);
			}
			else if (mode == VideoMediaControllerView.MODE_UI_BASE_PAGE_FEEDS) {
				// feeds bar
				layoutParams = getLayoutParams();
				// Feeds mode: the fullscreen and lite rows are hidden and the feeds views are
				// built on first use; whether the feeds row or the thin bar shows is decided
				// afterwards by updateFeedsLiteSeekBar.
				if (layoutParams != null) {
					layoutParams.height = getContentHeight(mode);
				}
				mSeekBar.setVisibility(View.GONE);
				mToolbarContainer.setVisibility(View.GONE);
				if (mLiteBtmContainer != null) {
					mLiteBtmContainer.setVisibility(View.GONE);
				}
				initFeedsBtmBarIfNeed();
				mRotateBtn.setTempVisibility(View.GONE);
			}

			requestLayout();
			invalidate();
			mUIBaseMode = mode;
			// Replays the last tools-bar state so the feeds row and thin bar match it in the new
			// mode; outside feeds mode this only stores the flag again.
			updateFeedsLiteSeekBar(mUIBaseMode, mIsToolsBarShow);
			updateContentMode();
		}
	}

	private void initLiteBtmBarIfNeed() {
		// Builds the lite row once, left to right: play button, live label, seek bar, time text,
		// download and fullscreen, and docks it at the bottom of the frame. Later calls do
		// nothing.
		if (mLiteBtmContainer == null) {
			mLiteBtmContainer = new LinearLayout(mContext);
			mLiteBtmContainer.setGravity(Gravity.CENTER_VERTICAL);
			mLitePlayBtn = new VideoPlayButton(mContext, "video_lite_play_wide", "video_lite_pause_wide");
			// Play button, id 34; its image follows btnStatus.playBtnStatus in onBtnStatusChanged.
			mLitePlayBtn.setId(34);
			mLitePlayBtn.setOnClickListener(mOnClickListener);
			LinearLayout.LayoutParams btnLayout = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				mLitePlayBtn.setPadding(TBSResources.getDimensionPixelSize("video_dp_12"), TBSResources.getDimensionPixelSize("video_dp_13"),
						TBSResources.getDimensionPixelSize("video_dp_12"), TBSResources.getDimensionPixelSize("video_dp_13"));

			mLiteBtmContainer.addView(mLitePlayBtn, btnLayout);

			int color = TBSResources.getColor("video_bottom_text_time_normal");
			WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

		   	mLiteLiveTxt = new VideoTextButton(mContext);	
		   	mLiteLiveTxt.setClickable(false);
		   	mLiteLiveTxt.setBackgroundColor(Color.TRANSPARENT);
		   	mLiteLiveTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mPlayTimeTextSizeFullscreen);
		   	mLiteLiveTxt.setTextColor(Color.parseColor("#99ffffff"));
		   	mLiteLiveTxt.setMinimumWidth(0);
		   	mLiteLiveTxt.setSingleLine();
		   	mLiteLiveTxt.setEllipsize(TruncateAt.END);
			mLiteLiveTxt.setText(mLiveText);
			mLiteLiveTxt.setVisibility(View.GONE);
		   	LinearLayout.LayoutParams btnLayoutLiveTxt = new LinearLayout.LayoutParams(
		   			LinearLayout.LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		   	btnLayoutLiveTxt.setMargins(TBSResources.getDimensionPixelSize("video_dp_16"), 0, TBSResources.getDimensionPixelSize("video_dp_16"), 0);
		   	mLiteBtmContainer.addView(mLiteLiveTxt, btnLayoutLiveTxt);

			// The lite seek bar starts from a base width of 55% of the display width, and weight 1
			// then lets it grow or shrink by whatever space the other items leave.
			mLiteSeekBar = createliteSeekBar();
			LinearLayout.LayoutParams btnLayout1 = new LinearLayout.LayoutParams(
					(int) (wm.getDefaultDisplay().getWidth() * 0.55), LayoutParams.MATCH_PARENT);

			btnLayout1.setMargins(TBSResources.getDimensionPixelSize("video_dp_2"), 0, TBSResources.getDimensionPixelSize("video_dp_2"), 0);
			btnLayout1.weight = 1;
			mLiteBtmContainer.addView(mLiteSeekBar, btnLayout1);

			mLitePlayTimeTxt = new VideoTextButton(mContext);	
			mLitePlayTimeTxt.setClickable(false);
			mLitePlayTimeTxt.setBackgroundColor(Color.TRANSPARENT);
			mLitePlayTimeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, TBSResources.getDimensionPixelSize("video_dp_10"));
			mLitePlayTimeTxt.setTextColor(Color.parseColor("#ffffffff"));
			mLitePlayTimeTxt.setMinimumWidth(0);
			mLitePlayTimeTxt.setSingleLine();
			mLitePlayTimeTxt.setEllipsize(TruncateAt.END);
			mLitePlayTimeTxt.setText(mMesureText);
			// Records the placeholder's 5 characters, so the first progress text of another length
			// triggers a re-measure; until then the label is as wide as the measured placeholder,
			// truncated to whole pixels.
			mLitePlayTimeTxtWidth = mMesureText.length();
			LinearLayout.LayoutParams btnLayoutPlaytime1 = new LinearLayout.LayoutParams(
					(int) mLitePlayTimeTxt.getPaint().measureText(mMesureText), LayoutParams.WRAP_CONTENT);

			btnLayoutPlaytime1.setMargins(TBSResources.getDimensionPixelSize("video_dp_6"), 0, 0, 0);
			mLiteBtmContainer.addView(mLitePlayTimeTxt, btnLayoutPlaytime1);
			/*-------------------------------------*/
			mLiteDownloadBtn = new VideoImageButton(mContext);
			// Lite download button, reusing id 30 of the fullscreen download button.
			mLiteDownloadBtn.setImageDrawable("video_cache_lite");
			mLiteDownloadBtn.setOnClickListener(mOnClickListener);
			mLiteDownloadBtn.setId(30);
			LinearLayout.LayoutParams btnLayout2 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				mLiteDownloadBtn.setPadding(TBSResources.getDimensionPixelSize("video_dp_16"), TBSResources.getDimensionPixelSize("video_dp_13"),
						TBSResources.getDimensionPixelSize("video_dp_2"), TBSResources.getDimensionPixelSize("video_dp_13"));
			mLiteBtmContainer.addView(mLiteDownloadBtn, btnLayout2);
			/*-------------------------------------*/
			mLiteFullScreenBtn = new VideoImageButton(mContext);
			// Small fullscreen button, id 49, pinned to the right of the row.
			mLiteFullScreenBtn.setImageDrawable("video_small_tofullscreen");
			mLiteFullScreenBtn.setId(49);
			mLiteFullScreenBtn.setOnClickListener(mOnClickListener);
			LinearLayout.LayoutParams btnLayout5 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
				mLiteFullScreenBtn.setPadding(TBSResources.getDimensionPixelSize("video_dp_14"), TBSResources.getDimensionPixelSize("video_dp_13"),
						TBSResources.getDimensionPixelSize("video_dp_12"), TBSResources.getDimensionPixelSize("video_dp_13"));
			btnLayout5.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			mLiteBtmContainer.addView(mLiteFullScreenBtn, btnLayout5);

			// The lite row wraps its content height and sits at the bottom of the frame, in the
			// same area as the fullscreen toolbar, which setUIBaseMode hides in this mode.
			LayoutParams btmParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			btmParams.gravity = Gravity.BOTTOM;
			addView(mLiteBtmContainer, btmParams);
		}
	}
	
	private void initFeedsBtmBarIfNeed() {
		// Builds the feeds views once: a bottom row of mute, played time, seek bar, total time and
		// fullscreen that starts GONE, then a mute indicator and a thin progress bar placed
		// directly in the frame, so their visibility does not depend on the row.
		if (mFeedsBtmContainer == null) {
			int textMargin = TBSResources.getDimensionPixelSize("video_dp_10");
			mFeedsBtmContainer = new LinearLayout(mContext);
			mFeedsBtmContainer.setGravity(Gravity.CENTER_VERTICAL);
			mFeedsMuteBtn = new VideoMuteButton(mContext, "video_feeds_mute_wide", "video_feeds_not_mute_wide");
			mFeedsMuteBtn.setScaleType(ScaleType.CENTER_INSIDE);
			mFeedsMuteBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same toggle-and-resync as the fullscreen mute button, starting from this
					// button.
					mFeedsMuteBtn.changeStatus();
					if (mMuteBtn != null) {
						mMuteBtn.initStatus();
					}
					if (mFeedsIndMuteBtn != null) {
						mFeedsIndMuteBtn.initStatus();
					}
				}
			});
			// Slot size is the drawable's intrinsic width and height, each plus twice the
			// video_dp_13 dimension.
			LinearLayout.LayoutParams feedsLayout = new LinearLayout.LayoutParams(
					(int) (mFeedsMuteBtn.getContentWidth() + TBSResources.getDimensionPixelSize("video_dp_13") * 2),
					(int) (mFeedsMuteBtn.getContentHeight() + TBSResources.getDimensionPixelSize("video_dp_13") * 2));
			feedsLayout.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			mFeedsMuteBtn.setLayoutParams(feedsLayout);
			mFeedsBtmContainer.addView(mFeedsMuteBtn);

			int color = TBSResources.getColor("video_menu_text_color");
			textMargin = TBSResources.getDimensionPixelSize("video_dp_10");
			mFeedsPlayTimeTxt = new VideoTextButton(mContext);	
			mFeedsPlayTimeTxt.setClickable(false);
			mFeedsPlayTimeTxt.setText("88:88");
			// Both feeds time labels start with the 5-character placeholder and a width of its
			// measured size plus 1 px; onProgressStatusChanged re-measures only once the text
			// length differs from 5.
			mFeedsPlayTimeTxtWidth = mMesureText.length();
			mFeedsPlayTimeTxt.setBackgroundColor(Color.TRANSPARENT);
			mFeedsPlayTimeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, TBSResources.getDimensionPixelSize("video_dp_11"));
			mFeedsPlayTimeTxt.setTextColor(color);
			mFeedsPlayTimeTxt.setMinimumWidth(0);
			mFeedsPlayTimeTxt.setSingleLine();
			mFeedsPlayTimeTxt.setEllipsize(TruncateAt.END);

			WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			LinearLayout.LayoutParams textLayout = new LinearLayout.LayoutParams(
					(int) mFeedsPlayTimeTxt.getPaint().measureText(mMesureText) + 1, LayoutParams.WRAP_CONTENT);
			mFeedsBtmContainer.addView(mFeedsPlayTimeTxt, textLayout);

			// The feeds seek bar comes from createSeekBar, so it has the fullscreen bar's thumb
			// and colours, with mSeekBarHeight as its height and 55% of the display width as its
			// base width before weighting.
			mFeedsSeekBar = createSeekBar();
			LinearLayout.LayoutParams btnLayout1 = new LinearLayout.LayoutParams(
					(int) (wm.getDefaultDisplay().getWidth() * 0.55), mSeekBarHeight);

			btnLayout1.setMargins(textMargin, 0, 0, 0);
			btnLayout1.weight = 1;
			mFeedsBtmContainer.addView(mFeedsSeekBar, btnLayout1);

			mFeedsTotalTimeTxt = new VideoTextButton(mContext);	
			mFeedsTotalTimeTxt.setClickable(false);
			mFeedsTotalTimeTxt.setText("88:88");
			mFeedsTotalTimeTxtWidth = mMesureText.length();
			mFeedsTotalTimeTxt.setBackgroundColor(Color.TRANSPARENT);
			mFeedsTotalTimeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, TBSResources.getDimensionPixelSize("video_dp_11"));
			mFeedsTotalTimeTxt.setTextColor(color);
			mFeedsTotalTimeTxt.setMinimumWidth(0);
			mFeedsTotalTimeTxt.setSingleLine();
			mFeedsTotalTimeTxt.setEllipsize(TruncateAt.END);

			LinearLayout.LayoutParams textLayout1 = new LinearLayout.LayoutParams(
					(int) mFeedsTotalTimeTxt.getPaint().measureText(mMesureText) + 1, LayoutParams.WRAP_CONTENT);
			textLayout1.setMargins(textMargin, 0, 0, 0);
			textLayout1.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			mFeedsBtmContainer.addView(mFeedsTotalTimeTxt, textLayout1);

			mFullScreenBtn = new VideoImageButton(mContext);
			mFullScreenBtn.setScaleType(ScaleType.CENTER_INSIDE);
			mFullScreenBtn.setImageDrawable("video_small_tofullscreen");
			// Small fullscreen button, id 49 like the lite one, sized like the feeds mute button
			// and aligned right.
			mFullScreenBtn.setId(49);
			mFullScreenBtn.setOnClickListener(mOnClickListener);
			LinearLayout.LayoutParams btnLayout5 = new LinearLayout.LayoutParams(
					(int) (mFullScreenBtn.getContentWidth() + TBSResources.getDimensionPixelSize("video_dp_13") * 2),
					(int) (mFullScreenBtn.getContentHeight() + TBSResources.getDimensionPixelSize("video_dp_13") * 2));
			btnLayout5.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			mFeedsBtmContainer.addView(mFullScreenBtn, btnLayout5);

			LayoutParams btmParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			btmParams.gravity = Gravity.BOTTOM;
			// The row is added GONE; updateFeedsLiteSeekBar shows it only while the tools bar is
			// shown.
			mFeedsBtmContainer.setVisibility(View.GONE);
			addView(mFeedsBtmContainer, btmParams);

			// Mute indicator floating at the bottom-left of the frame, outside the row.
			mFeedsIndMuteBtn = new VideoMuteButton(mContext, "video_feeds_mute_wide", "video_feeds_not_mute_wide");
			mFeedsIndMuteBtn.setScaleType(ScaleType.CENTER_INSIDE);
			mFeedsIndMuteBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The check runs before the toggle: if both levels are 0 now, this click
					// unmutes, and the indicator is hidden 2 seconds later on the main looper. A
					// click that mutes leaves it visible.
					if (VideoSettingManager.getInstance().getMuteLeft() == 0
							&& VideoSettingManager.getInstance().getMuteRight() == 0) {
						Handler mainHandler = new Handler(Looper.getMainLooper());
						mainHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								mFeedsIndMuteBtn.setVisibility(View.GONE);
							}
						}, 2000);
					}

					mFeedsIndMuteBtn.changeStatus();
					if (mFeedsMuteBtn != null) {
						mFeedsMuteBtn.initStatus();
					}
					if (mMuteBtn != null) {
						mMuteBtn.initStatus();
					}
				}
			});
			// Initial visibility: shown only while both stored levels are 0.
			if (VideoSettingManager.getInstance().getMuteLeft() == 0
					&& VideoSettingManager.getInstance().getMuteRight() == 0) {
				mFeedsIndMuteBtn.setVisibility(View.VISIBLE);
			} else {
				mFeedsIndMuteBtn.setVisibility(View.GONE);
			}
			FrameLayout.LayoutParams feedsIndLayout = new FrameLayout.LayoutParams(
					(int) (mFeedsIndMuteBtn.getContentWidth() + TBSResources.getDimensionPixelSize("video_dp_13") * 2),
					(int) (mFeedsIndMuteBtn.getContentHeight() + TBSResources.getDimensionPixelSize("video_dp_13") * 2));
			feedsIndLayout.gravity = Gravity.LEFT | Gravity.BOTTOM;
			mFeedsIndMuteBtn.setLayoutParams(feedsIndLayout);
			addView(mFeedsIndMuteBtn);

			// Thin feeds progress line at the frame's bottom edge, added last so it draws above
			// earlier children, and visible at first.
			mFeedsLiteSeekBar = createFeedsLiteSeekBar();
			mFeedsLiteSeekBar.setThumbVisible(View.VISIBLE);
			mFeedsLiteSeekBar.setThumb(TBSResources.getDrawable("feeds_video_lite_seek_bar_icon"));
			mFeedsLiteSeekBar.setVisibility(View.VISIBLE);
			// This local height shadows the field of the same name: the video_dp_5 dimension
			// divided by 3 with integer division, e.g. 14 px gives 4 px.
			int mSeekBarHeight = TBSResources.getDimensionPixelSize("video_dp_5") / 3;
			LayoutParams seekBatParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, mSeekBarHeight);
			seekBatParams.gravity = Gravity.BOTTOM;
			addView(mFeedsLiteSeekBar, seekBatParams);
		}
	}


	@Override
	public void onProgressStatusChanged(VideoMediaControllerStatusProgress progress) {
		// Does nothing unless the content mode is MODE_CONTENT_NORMAL, since other content modes
		// show the live label instead. The three flags split the current mode into lite,
		// fullscreen and feeds; -1 matches none, so nothing is updated.
		if (mContentMode == VideoMediaControllerView.MODE_CONTENT_NORMAL) {
			boolean isKeyForward = mUIBaseMode == VideoMediaControllerView.MODE_UI_BASE_PAGE || mUIBaseMode == VideoMediaControllerView.MODE_UI_BASE_WIDE_LITE;
			boolean isLock = mUIBaseMode == VideoMediaControllerView.MODE_UI_BASE_FULLSCREEN_LAND || mUIBaseMode == VideoMediaControllerView.MODE_UI_BASE_FULLSCREEN_PORTAL;
			boolean isFeeds = mUIBaseMode == VideoMediaControllerView.MODE_UI_BASE_PAGE_FEEDS;

			// Thumb positions are only pushed while no drag is in progress; buffered progress and
			// time text below are updated even during a drag.
			if (mSeekBarStatus == STATUS_SEEKBAR_NORMAL) {
				if (isKeyForward) {
					mLiteSeekBar.setProgress(progress.progress);
				} else if (isLock) {
					mSeekBar.setProgress(progress.progress);
					mFullSreenLiteSeekBar.setProgress(progress.progress);
				} else if (isFeeds) {
					mFeedsSeekBar.setProgress(progress.progress);
				}
			}
			if (isKeyForward) {
				// The lite text is played and total time joined by " / ". Its width is
				// recalculated only when the character count changes, and by length class: 19, 16
				// or 13 characters measure a template of 8s with the same shape, so the width
				// stays put as the digits change; any other length measures the text itself plus 6
				// px. E.g. "01:02 / 10:00" has 13 characters and gets the width of "88:88 /
				// 88:88".
				String text = progress.playTime + " / " + progress.totalTime;
				if (mLitePlayTimeTxtWidth != text.length()) {
					ViewGroup.LayoutParams txtparams = mLitePlayTimeTxt.getLayoutParams();
					if (txtparams != null) {
						if ("00:00:00 / 00:00:00".length() == text.length()) {
							txtparams.width = Math.round(mLitePlayTimeTxt.getPaint().measureText(
									"88:88:88 / 88:88:88"));
						} else if ("00:00 / 00:00:00".length() == text.length()) {
							txtparams.width = Math.round(mLitePlayTimeTxt.getPaint().measureText(
									"88:88 / 88:88:88"));
						} else if ("00:00 / 00:00".length() == text.length()) {
							txtparams.width = Math.round(mLitePlayTimeTxt.getPaint().measureText(
									"88:88 / 88:88"));
						} else {
							txtparams.width = Math.round(mLitePlayTimeTxt.getPaint().measureText(text) + 6);
						}
						mLitePlayTimeTxt.setLayoutParams(txtparams);
					}
				}
				mLiteSeekBar.setSecondaryProgress(progress.secondProgress);
				mLitePlayTimeTxt.setText(text);
				// Stores the new length so the next update skips re-measuring unless it changes.
				mLitePlayTimeTxtWidth = text.length();
			} else if (isLock) {
				// The fullscreen time labels keep their fixed widths; only their text and the
				// buffered progress of the seek bar and the thin lock bar change.
				mSeekBar.setSecondaryProgress(progress.secondProgress);
				mFullSreenLiteSeekBar.setSecondaryProgress(progress.secondProgress);
				mPlayedTimeTxt.setText(progress.playTime);
				mPlayTimeTxt.setText(progress.totalTime);
			} else if (isFeeds) {
				// Played and total labels are sized independently by the same rule as the lite
				// text: 8 characters measure "88:88:88", 5 characters "88:88", other lengths the
				// text plus 6 px. Because both start at length 5, a time such as "03:15" keeps the
				// first width.
				String playedText = progress.playTime;
				ViewGroup.LayoutParams feedsParams = null;
				if (mFeedsPlayTimeTxtWidth != playedText.length()) {
					feedsParams = mFeedsPlayTimeTxt.getLayoutParams();
					if (feedsParams != null) {
						if ("00:00:00".length() == playedText.length()) {
							feedsParams.width = Math
									.round(mFeedsPlayTimeTxt.getPaint().measureText("88:88:88"));
						} else if ("00:00".length() == playedText.length()) {
							feedsParams.width = Math
									.round(mFeedsPlayTimeTxt.getPaint().measureText("88:88"));
						} else {
							feedsParams.width = Math.round(mFeedsPlayTimeTxt.getPaint().measureText(playedText) + 6);
						}
						mFeedsPlayTimeTxt.setLayoutParams(feedsParams);
					}
				}

				String totalText = progress.totalTime;
				if (mFeedsTotalTimeTxtWidth != totalText.length()) {
					feedsParams = mFeedsTotalTimeTxt.getLayoutParams();
					if (feedsParams != null) {
						if ("00:00:00".length() == totalText.length()) {
							feedsParams.width = Math
									.round(mFeedsTotalTimeTxt.getPaint().measureText("88:88:88"));
						} else if ("00:00".length() == totalText.length()) {
							feedsParams.width = Math
									.round(mFeedsTotalTimeTxt.getPaint().measureText("88:88"));
						} else {
							feedsParams.width = Math.round(mFeedsTotalTimeTxt.getPaint().measureText(totalText) + 6);
						}
						mFeedsTotalTimeTxt.setLayoutParams(feedsParams);
					}
				}
				mFeedsPlayTimeTxt.setText(progress.playTime);
				mFeedsPlayTimeTxtWidth = playedText.length();
				mFeedsTotalTimeTxt.setText(progress.totalTime);
				mFeedsTotalTimeTxtWidth = totalText.length();
				mFeedsSeekBar.setSecondaryProgress(progress.secondProgress);
				// The thin feeds bar follows progress on every update, drag or not.
				mFeedsLiteSeekBar.setProgress(progress.progress);
				mFeedsLiteSeekBar.setSecondaryProgress(progress.secondProgress);
			}
		}
	}

	public int getContentHeight() {
		// Height given to the bar's own layout params; the private overload returns the
		// video_dp_80 dimension for every mode.
		return getContentHeight(mUIBaseMode);
	}

	private int getContentHeight(int mode) {
		return TBSResources.getDimensionPixelSize("video_dp_80");
	}

	public int getToolbarHeight() {
		// In page, wide-lite and feeds modes, once the lite row exists, returns its laid-out
		// height plus mLiteToolbarBtmMargin; getHeight is 0 until that row has been laid out.
		// Otherwise returns the landscape toolbar height mToolbarHeight.
		if ((mUIBaseMode == VideoMediaControllerView.MODE_UI_BASE_PAGE
				|| mUIBaseMode == VideoMediaControllerView.MODE_UI_BASE_WIDE_LITE
				|| mUIBaseMode == VideoMediaControllerView.MODE_UI_BASE_PAGE_FEEDS) && mLiteBtmContainer != null) {
			return mLiteBtmContainer.getHeight() + mLiteToolbarBtmMargin;
		}
		return mToolbarHeight;
	}

	public void setSeekBarChangeListener(VideoSeekBar.OnSeekBarChangeListener listener) {
		mSeekBarChangeListener = listener;
	}

	public void updateFeedsLiteSeekBar(int mode, boolean isToolsBarShow) {
		updateFeedsLiteSeekBar(mode, isToolsBarShow, false);
	}

	public void updateFeedsLiteSeekBar(int mode, boolean isToolsBarShow, boolean isClick) {
		// Stores the tools-bar flag in every mode but changes views only in feeds mode once the
		// feeds views are built. Shown: the full feeds row replaces the thin bar and the
		// indicator. Hidden: the thin bar returns; while muted the indicator stays visible,
		// otherwise it is shown and hidden again after 2 seconds, unless the call came from a
		// click, in which case it is hidden at once.
		mIsToolsBarShow = isToolsBarShow;
		if (mFeedsLiteSeekBar != null && mode == VideoMediaControllerView.MODE_UI_BASE_PAGE_FEEDS) {
			if (mIsToolsBarShow) {
				mFeedsBtmContainer.setVisibility(View.VISIBLE);
				mFeedsLiteSeekBar.setVisibility(View.GONE);
				if (mFeedsIndMuteBtn != null) {
					mFeedsIndMuteBtn.setVisibility(View.GONE);
				}
			} else {
				mFeedsBtmContainer.setVisibility(View.GONE);
				mFeedsLiteSeekBar.setVisibility(View.VISIBLE);
				if (VideoSettingManager.getInstance().getMuteLeft() == 0
						&& VideoSettingManager.getInstance().getMuteRight() == 0) {
					if (mFeedsIndMuteBtn != null) {
						mFeedsIndMuteBtn.setVisibility(View.VISIBLE);
					}
				} else {
					if (mFeedsIndMuteBtn != null) {
						if (!isClick) {
							mFeedsIndMuteBtn.setVisibility(View.VISIBLE);
							// Hides the indicator again 2000 ms later through a handler on the
							// main looper.
							Handler mainHandler = new Handler(Looper.getMainLooper());
							mainHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									mFeedsIndMuteBtn.setVisibility(View.GONE);
								}
							}, 2000);
						} else {
							mFeedsIndMuteBtn.setVisibility(View.GONE);
						}
					}
				}
			}
		}
	}

	public void updateFeedsLiteSeekBar(int mode) {
		// Replays the stored tools-bar flag for the given mode.
		updateFeedsLiteSeekBar(mode, mIsToolsBarShow);
	}

	public void setContentMode(int mode) {
		// Only a changed mode triggers updateContentMode.
		if (mode != mContentMode) {
			mContentMode = mode;
			updateContentMode();
		}
	}

	private void updateContentMode() {
		// Lite modes: normal content shows the seek bar and time, other content shows the live
		// label, with the seek bar INVISIBLE so it keeps its space and the time GONE. Fullscreen
		// modes: other content makes the seek bar and both times INVISIBLE, keeping their space,
		// and shows the live label. Feeds mode and -1 are left untouched.
		if (mUIBaseMode == VideoMediaControllerView.MODE_UI_BASE_PAGE
				|| mUIBaseMode == VideoMediaControllerView.MODE_UI_BASE_WIDE_LITE) {
			if (mContentMode == VideoMediaControllerView.MODE_CONTENT_NORMAL) {
				mLiteSeekBar.setVisibility(View.VISIBLE);
				mLitePlayTimeTxt.setVisibility(View.VISIBLE);
				mLiteLiveTxt.setVisibility(View.GONE);
			} else {
				mLiteSeekBar.setVisibility(View.INVISIBLE);
				mLitePlayTimeTxt.setVisibility(View.GONE);
				mLiteLiveTxt.setVisibility(View.VISIBLE);
			}
		} else {
			if (mUIBaseMode == VideoMediaControllerView.MODE_UI_BASE_FULLSCREEN_LAND
					|| mUIBaseMode == VideoMediaControllerView.MODE_UI_BASE_FULLSCREEN_PORTAL) {
				// Normal content shows the seek bar and hides the live label in both orientations.
				if (mContentMode == VideoMediaControllerView.MODE_CONTENT_NORMAL) {
					mSeekBar.setVisibility(View.VISIBLE);
					if (mUIBaseMode == VideoMediaControllerView.MODE_UI_BASE_FULLSCREEN_LAND) {
					   	 mLiveTxt.setVisibility(View.GONE);
					}else if(mUIBaseMode == VideoMediaControllerView.MODE_UI_BASE_FULLSCREEN_PORTAL){
						 mLiveTxt.setVisibility(View.GONE);
					}
				} else {
					mSeekBar.setVisibility(View.INVISIBLE);
					mPlayedTimeTxt.setVisibility(View.INVISIBLE);
					mPlayTimeTxt.setVisibility(View.INVISIBLE);
					mLiveTxt.setVisibility(View.VISIBLE);
					
				}
			}
		}
	}

	private int getBtnTotalWidth() {
		// Sums layout width plus left and right padding of each VISIBLE button in mBtnList; GONE
		// or INVISIBLE buttons and buttons without layout params add nothing.
		int total = 0;
		for (View btn : mBtnList) {
			if (btn.getVisibility() == View.VISIBLE) {
				ViewGroup.LayoutParams layoutParams = btn.getLayoutParams();
				if (layoutParams != null) {
					total += layoutParams.width + btn.getPaddingLeft() + btn.getPaddingRight();
				}
			}
		}
		return total;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setPlayerMode(int playerMode) {
		// Read by getRotateBtnVisiblity the next time setUIBaseMode enters a fullscreen mode;
		// setting it alone does not update the rotate button.
		mPlayerMode = playerMode;
	}

	/**
	 * Image button with two states, 100000 and 100001, that mirrors the mute level kept in
	 * VideoSettingManager and reports each state it shows to mOnMuteListener. Drawables are loaded
	 * by resource name on first use and cached.
	 */
	private class VideoMuteButton extends ImageView {
		private String mMuteImgId;
		private String mNotMuteImgId;
		private Drawable mMuteDrawable = null;
		private Drawable mNotMuteDrawable = null;

		public VideoMuteButton(Context context, String muteImgId, String notMuteImgId) {
			super(context);
			mMuteImgId = muteImgId;
			mNotMuteImgId = notMuteImgId;
			this.initStatus();
		}

		// 100000: volume off, 100001: volume on
		public void setBtnStatus(int status) {
			// State 100000 shows the not-mute drawable and reports setMute(0, 0); 100001 shows the
			// mute drawable and reports setMute(1, 1). Each call reports, even when the state has
			// not changed, and any other value is ignored.
			switch (status) {
			case 100000: {
				if (mNotMuteDrawable == null) {
					mNotMuteDrawable = TBSResources.getDrawable(mNotMuteImgId);
				}
				this.setAlpha(255);
				this.setImageDrawable(mNotMuteDrawable);
				this.setClickable(true);
				if (mOnMuteListener != null) {
					mOnMuteListener.setMute(0, 0);
				}
				break;
			}
			case 100001: {
				if (mMuteDrawable == null) {
					mMuteDrawable = TBSResources.getDrawable(mMuteImgId);
				}
				this.setAlpha(255);
				this.setImageDrawable(mMuteDrawable);
				this.setClickable(true);
				if (mOnMuteListener != null) {
					mOnMuteListener.setMute(1, 1);
				}
				break;
			}

			default:
				break;
			}
		}

		public void initStatus() {
			// Picks 100000 when the stored level reads 0 and 100001 otherwise, without writing the
			// level. The constructor calls it, so the drawable is set before the bar reads the
			// button's intrinsic width.
			if (VideoSettingManager.getInstance().getMuteLeft() == 0
					&& VideoSettingManager.getInstance().getMuteLeft() == 0) {
				setBtnStatus(100000);
			} else {
				setBtnStatus(100001);
			}
		}

		public void changeStatus() {
			// Writes the opposite level to both channels, 1 after a reading of 0 and 0 otherwise,
			// then shows the matching state; the other mute buttons are resynced by the click
			// handlers, not here.
			if (VideoSettingManager.getInstance().getMuteLeft() == 0
					&& VideoSettingManager.getInstance().getMuteLeft() == 0) {
				VideoSettingManager.getInstance().setMuteLeft(1);
				VideoSettingManager.getInstance().setMuteRight(1);
				setBtnStatus(100001);
			} else {
				VideoSettingManager.getInstance().setMuteLeft(0);
				VideoSettingManager.getInstance().setMuteRight(0);
				setBtnStatus(100000);
			}
		}

		public int getContentWidth() {
			// Intrinsic size of the current drawable, or 0 when there is none; the bar uses it to
			// size button slots.
			Drawable drawable = getDrawable();
			if (drawable != null) {
				return drawable.getIntrinsicWidth();
			}
			return 0;
		}

		public int getContentHeight() {
			Drawable drawable = getDrawable();
			if (drawable != null) {
				return drawable.getIntrinsicHeight();
			}
			return 0;
		}

		public void setLeftRightPadding(int left, int right) {
			// Sets no padding: it changes the layout width to drawable width + left + right, which
			// applies on the next layout pass. Does nothing while the button has no layout params.
			ViewGroup.LayoutParams params = this.getLayoutParams();
			if (params != null) {
				params.width = getContentWidth() + left + right;
			}
		}
	}

	private class VideoRotateButton extends VideoImageButton {
		/**
		 * Rotate button whose states 10000 and 10001 swap between the landscape and portrait
		 * drawables; the portrait one is loaded in the constructor and the landscape one when
		 * first requested.
		 */
		private Drawable mLandDrawable = null;
		private Drawable mPortraitDrawable = null;

		public VideoRotateButton(Context context) {
			super(context);
			this.setBtnStatus(10001);
		}

		// 10000: landscape, 10001: portrait
		@Override
		public boolean setBtnStatus(int status) {
			// Only a status different from the inherited mStatus does anything: the drawable is
			// set and also stored as mNormalDrawable, then the parent's setBtnStatus runs and its
			// result is returned. A repeated status returns false without touching the view.
			boolean ret = false;
			if (status != this.mStatus) {
				switch (status) {
				case 10000: {
					if (mLandDrawable == null) {
						mLandDrawable = TBSResources
								.getDrawable("video_rotate_land_btn_fg");
					}
					this.setAlpha(255);
					this.setImageDrawable(mLandDrawable);
					mNormalDrawable = mLandDrawable;
					this.setClickable(true);
					this.setBtnStatusVisibility(View.VISIBLE);
					break;
				}
				case 10001: {
					if (mPortraitDrawable == null) {
						mPortraitDrawable = TBSResources
								.getDrawable("video_rotate_protrait_btn_fg");
					}
					mNormalDrawable = mPortraitDrawable;
					this.setAlpha(255);
					this.setImageDrawable(mPortraitDrawable);
					this.setClickable(true);
					this.setBtnStatusVisibility(View.VISIBLE);
					break;
				}
				default:
					break;
				}
				ret = super.setBtnStatus(status);
			}
			return ret;
		}
	}

	/**
	 * Play/pause image button with states 1000 and 1001; the play image is set by name in the
	 * constructor and both drawables are cached on first use.
	 */
	private class VideoPlayButton extends VideoImageButton {
		private String mPlayImgId;
		private String mPauseImgId;
		private Drawable mPauseDrawable = null;
		private Drawable mPlayDrawable = null;

		public VideoPlayButton(Context context, String playImgId, String pauseImgId) {
			super(context);
			mPlayImgId = playImgId;
			mPauseImgId = pauseImgId;
			this.setImageDrawable(mPlayImgId);
		}

		// 1000: play, 1001: pause
		@Override
		public boolean setBtnStatus(int status) {
			// Same pattern as the rotate button: a repeated state returns false, a new state swaps
			// and stores the normal drawable before the parent's setBtnStatus runs.
			boolean ret = false;
			if (status != this.mStatus) {
				switch (status) {
				case 1000: {
					if (mPlayDrawable == null) {
						mPlayDrawable = TBSResources.getDrawable(mPlayImgId);
					}
					mNormalDrawable = mPlayDrawable;
					this.setAlpha(255);
					this.setImageDrawable(mPlayDrawable);
					this.setClickable(true);
					this.setBtnStatusVisibility(View.VISIBLE);
					break;
				}
				case 1001: {
					if (mPauseDrawable == null) {
						mPauseDrawable = TBSResources.getDrawable(mPauseImgId);
					}
					this.setAlpha(255);
					this.setImageDrawable(mPauseDrawable);
					mNormalDrawable = mPauseDrawable;
					this.setClickable(true);
					this.setBtnStatusVisibility(View.VISIBLE);
					break;
				}
				default:
					break;
				}
				ret = super.setBtnStatus(status);
			}
			return ret;
		}

	}

	/**
	 * Receives the channel levels whenever a mute button shows a state: 0, 0 for 100000 and 1, 1
	 * for 100001.
	 */
	public interface OnMuteListener {
		void setMute(float left, float right);
	}
}
