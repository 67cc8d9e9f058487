/*
 * A translucent top bar for a video player's controller. It stacks a full-width status strip
 * (battery, network icon, clock) over a horizontal row holding a back button and a title of up to
 * two lines. The UI base mode decides which of these parts show, and the lock state hides the row.
 * Both feed getContentHeight, which setLockStatus writes back into the parent's layout height. The
 * clock is refreshed each time the bar or its window becomes visible, and fade animations on the
 * row report to an optional outside listener.
 */
package com.tencent.mtt.video.internal.player.ui.panel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.internal.engine.VideoSettingManager;
import com.tencent.mtt.video.internal.player.ui.base.VideoImageButton;
import com.tencent.mtt.video.internal.player.ui.base.VideoTextButton;
import com.tencent.tbs.common.resources.TBSResources;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoMediaControllerTopbar extends RelativeLayout implements
		Animation.AnimationListener, VideoMediaControllerStatusBtn.IBtnStatusChangedListener {
	/**
	 * Id of the status strip; the button row's BELOW rule points at it, so it must differ from
	 * other child ids such as the back button's 32.
	 */
	final private int SYS_ID = 1001;
	private AnimationSet mTopBarBtnAnimation;
	private Animation.AnimationListener mAnimationListener;
	public final int mSystemHeight = TBSResources.getDimensionPixelSize("video_dp_16");
	public final int mHeight = TBSResources.getDimensionPixelSize("video_dp_50");
	/**
	 * Title row height is the full bar minus the status strip, e.g. 50dp − 16dp = 34dp in
	 * landscape; the portrait variant below gives 56dp − 16dp = 40dp.
	 */
	public final int mTitleBarHeight = mHeight - mSystemHeight;

	public final int mHeightPortait = TBSResources.getDimensionPixelSize("video_dp_56");
	public final int mTitleBarHeightPortait = mHeightPortait - mSystemHeight;

	public final int mBtnPadding = TBSResources.getDimensionPixelSize("video_dp_16");
	public final int mBtnPaddingPortrait =  TBSResources.getDimensionPixelSize("video_dp_16");

	public final int mHorPadding = mBtnPadding;
	public final int mHorPaddingPortrait = mBtnPaddingPortrait;

	Context mContext;

	VideoMediaControllerSystemStatusView mSystemStatusView;
	LinearLayout mTopBarBtnContainer;

	VideoImageButton mBackBtn;

	TextView mTitle;
	VideoTextButton mRecommendBtn;

	View.OnClickListener mClickListener;
	/**
	 * Formats 24-hour hours and minutes, e.g. a time of 9:05 pm yields "21:05".
	 */
	SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm");

	public VideoMediaControllerTopbar(Context context, View.OnClickListener clickListener) {
		super(context);
		mContext = context;
		mClickListener = clickListener;

		// The gradient runs from semi-opaque black at the top to a colour with zero alpha at the
		// bottom, so the bar fades into the video.
		GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
				0xB2000000, 0x4f4f4f });

		// setBackground exists only from API 16 (Jelly Bean); older devices need the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			setBackgroundDrawable(gradient);
		} else {
			setBackground(gradient);
		}

		initSystemStatusBar();
		initBtnContainer();
	}

	/**
	 * Each animation callback is passed on to the listener from setAnimationListener; with none
	 * set, callbacks are dropped.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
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
	public void onBtnStatusChanged(VideoMediaControllerStatusBtn btnView) {
	}

	/**
	 * mIsLocked must be set before getContentHeight runs, since locking shrinks the height to the
	 * status strip alone. If the view has no layout params yet, only the row visibility changes.
	 */
	public void setLockStatus(boolean isLock) {
		mIsLocked = isLock;
		mTopBarBtnContainer.setVisibility(isLock ? View.GONE : View.VISIBLE);

		//setlock的时候更新一下状态条真实高度
		ViewGroup.LayoutParams clp = getLayoutParams();
		if (clp != null) {
			clp.height = getContentHeight();
			setLayoutParams(clp);
		}
	}

	public void setAnimationListener(Animation.AnimationListener l) {
		mAnimationListener = l;
	}

	/**
	 * Fades the row from opaque to transparent over 100 ms; the fade alone does not hide it, which
	 * is left to setLockStatus. This view is the animation listener, so the callbacks reach
	 * mAnimationListener.
	 */
	public void prepairBarLockAnimation() {
		mTopBarBtnAnimation = new AnimationSet(true);
		AlphaAnimation animation = new AlphaAnimation(1f, 0f);
		mTopBarBtnAnimation.addAnimation(animation);

		mTopBarBtnAnimation.setDuration(100);
		mTopBarBtnAnimation.setAnimationListener(this);

		mTopBarBtnContainer.startAnimation(mTopBarBtnAnimation);
	}

	/**
	 * Mirror of the lock fade: the row goes from transparent to opaque over 100 ms.
	 */
	public void prepairBarUnLockAnimation() {
		mTopBarBtnAnimation = new AnimationSet(true);
		AlphaAnimation animation = new AlphaAnimation(0f, 1f);
		mTopBarBtnAnimation.addAnimation(animation);

		mTopBarBtnAnimation.setDuration(100);
		mTopBarBtnAnimation.setAnimationListener(this);

		mTopBarBtnContainer.startAnimation(mTopBarBtnAnimation);
	}

	/**
	 * The strip is full width, fixed at mSystemHeight and pinned to the top. It starts at battery
	 * 50, not charging, with the current time and a wifi icon until setBatteryStatus and
	 * setNetWorkSymbol replace them.
	 */
	private void initSystemStatusBar() {
		mSystemStatusView = new VideoMediaControllerSystemStatusView(mContext);
		mSystemStatusView.setId(SYS_ID);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, mSystemHeight);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		this.addView(mSystemStatusView, params);

		mSystemStatusView.setBattaryLevel(50, false);
		updateSystemTime();
		mSystemStatusView.setNetworkDrawable(TBSResources.getDrawable("video_network_wifi"));
	}

	public void showSystemStatusBar() {
		if (mSystemStatusView != null) {
			mSystemStatusView.setVisibility(View.VISIBLE);
		}
	}

	public void hideSystemStatusBar() {
		if (mSystemStatusView != null) {
			mSystemStatusView.setVisibility(View.GONE);
		}
	}

	/**
	 * With the back button shown the row drops its padding; hideBack instead pads left, top and
	 * right by 12dp. mBackBtn is created in the constructor, so the null checks only matter before
	 * that.
	 */
	public void showBack() {
		if (mBackBtn != null) {
			mBackBtn.setVisibility(View.VISIBLE);
			mTopBarBtnContainer.setPadding(0, 0, 0, 0);
		}
	}

	public void hideBack() {
		if (mBackBtn != null) {
			mBackBtn.setVisibility(View.GONE);
			mTopBarBtnContainer.setPadding(TBSResources.getDimensionPixelSize("video_dp_12"), TBSResources.getDimensionPixelSize("video_dp_12"), TBSResources.getDimensionPixelSize("video_dp_12"), 0);
		}
	}

	private void initBtnContainer() {
		mTopBarBtnContainer = new LinearLayout(mContext);
		mTopBarBtnContainer.setOrientation(LinearLayout.HORIZONTAL);

		{
			mBackBtn = new VideoImageButton(mContext);
			mBackBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			mBackBtn.setImageDrawable("video_back");
			mBackBtn.setOnClickListener(mClickListener);
			mBackBtn.setId(32);
			// Button width is its content width plus 10dp on each side; height wraps its content.
			LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
					mBackBtn.getContentWidth() + TBSResources.getDimensionPixelSize("video_dp_10") * 2, LinearLayout.LayoutParams.WRAP_CONTENT);
			btnParams.gravity = Gravity.CENTER_VERTICAL;
			mTopBarBtnContainer.addView(mBackBtn, btnParams);
		}

		{
			// The title takes all remaining row width through weight 1, wraps to at most two lines
			// and ends with an ellipsis; text size is given in pixels.
			int textSize = TBSResources.getDimensionPixelSize("video_dp_18");
			mTitle = new TextView(mContext);
            mTitle.setLineSpacing(TBSResources.getDimensionPixelSize("video_dp_3"), 1);
			mTitle.setShadowLayer(1, 1, 1, Color.BLACK);
			mTitle.setGravity(Gravity.LEFT);
			mTitle.getPaint().setFakeBoldText(true);
			mTitle.setMaxLines(2);
			mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) textSize);
			mTitle.setTextColor(Color.parseColor("#ffffffff"));
			mTitle.setEllipsize(TextUtils.TruncateAt.END);
			mTitle.setGravity(Gravity.LEFT);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_VERTICAL;
			params.weight = 1;
			mTopBarBtnContainer.addView(mTitle, params);
		}

		// The row sits directly below the status strip and wraps its content height.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, SYS_ID);

		this.addView(mTopBarBtnContainer, params);
	}

	public int getContentHeight() {
		return getContentHeight(mUIBaseMode);
	}

	/**
	 * Mode 11 gives the portrait height; any other value, including the initial −1, gives the
	 * landscape height. Lock overrides both: e.g. mode 11 unlocked gives 56dp, locked gives 16dp.
	 */
	public int getContentHeight(int orientation) {
		int height;
		if (orientation == 11) {
			height = mHeightPortait;
		} else {
			height = mHeight;
		}
		if (mIsLocked) {
			height = mSystemHeight;
		}
		return height;
	}

	/**
	 * Same choice as getContentHeight but ignores the lock, giving the height the bar returns to
	 * after unlocking.
	 */
	public int getUnlockHeight() {
		if (mUIBaseMode == 11) {
			return mHeightPortait;
		} else {
			return mHeight;
		}
	}

	/**
	 * The status strip always exists after construction, so no null check is needed here or in
	 * setNetWorkSymbol.
	 */
	public void setBatteryStatus(int level, boolean isCharging) {
		mSystemStatusView.setBattaryLevel(level, isCharging);
	}

	public void setNetWorkSymbol(Drawable d) {
		mSystemStatusView.setNetworkDrawable(d);
	}

	public void setTitle(String title, String archorTitle) {
		mTitle.setText(title);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {

		LogUtils.d("NNNN", "onWindowVisibilityChanged = " + visibility);
		// The clock does not tick by itself; it is refreshed whenever the window becomes visible.
		if (visibility == VISIBLE) {
			updateSystemTime();
		}
		super.onWindowVisibilityChanged(visibility);
	}

	private void updateSystemTime() {
		mSystemStatusView.setTimeText(getCurrentTimeStr());
	}

	@Override
	public void setVisibility(int visibility) {
		// Refreshes only on a change to VISIBLE, so repeated calls with VISIBLE do not reformat
		// the time.
		if (visibility == VISIBLE && visibility != getVisibility()) {
			updateSystemTime();
		}
		super.setVisibility(visibility);
	}

	private String getCurrentTimeStr() {
		return mTimeFormat.format(new Date(System.currentTimeMillis()));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}


	/**
	 * −1 means no mode has been set yet; height methods treat it as landscape.
	 */
	private int mUIBaseMode = -1;
	public void setUIBaseMode(int baseMode) {
		// Views change only when the mode differs, and never when a title is configured. Modes 10
		// and 11 show the back button and status strip. Mode 4 hides both, and hides the whole bar
		// when inComment is true. Any other mode changes nothing but is still stored.
		if (mUIBaseMode != baseMode)
		{
			if(VideoSettingManager.getInstance().hasTitle())
			{
				//带标题时不隐藏系统状态栏和Title区域
			}
			else
			{
				if (baseMode == 10) {
					showBack();
					showSystemStatusBar();
				} else if (baseMode == 11) {
					showBack();
					showSystemStatusBar();
				} else if (baseMode == 4) {
					hideBack();
					hideSystemStatusBar();
					if(VideoSettingManager.getInstance().inComment())
					{
						this.setVisibility(View.GONE);
					}
				}
			}
		}
		mUIBaseMode = baseMode;
	}

	/**
	 * Set only by setLockStatus; while true, getContentHeight returns just the status strip
	 * height.
	 */
	private boolean mIsLocked = false;
}
