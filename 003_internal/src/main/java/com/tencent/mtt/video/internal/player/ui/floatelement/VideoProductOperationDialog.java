/*
 * Shows a web page from an IVideoWebViewProxy in a dialog over the video player, sized from the
 * media controller's dimensions and a type string. The constructor stores its inputs and calls
 * initUI, which first runs updateDialogSize to compute the size, anchor, window margins and
 * touchable bounds, then builds the container, web view, hidden error views and optional close
 * button, and finally loads the URL. onConfirationChanged reruns updateDialogSize when the
 * orientation changes, and that pushes the new values into the container, its touch filter and the
 * window or web view. Clicks go to the base class and then to an optional listener, and dismissal
 * destroys the proxy.
 */
package com.tencent.mtt.video.internal.player.ui.floatelement;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.common.utils.GdiMeasureImpl;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.browser.export.player.IVideoWebViewProxy;
import com.tencent.mtt.video.internal.player.ui.H5VideoMediaController;
import com.tencent.mtt.video.internal.player.ui.H5VideoProductOperationController;
import com.tencent.mtt.video.internal.player.ui.base.VideoDialogBase;
import com.tencent.mtt.video.internal.player.ui.base.VideoImageButton;
import com.tencent.mtt.video.internal.utils.DeviceUtils;
import com.tencent.tbs.common.resources.TBSResources;

public class VideoProductOperationDialog extends VideoDialogBase {

	private static final String TAG = "VideoProductOperationDialog";
	private Context mContext;
	H5VideoProductOperationController mProductController;
	private IVideoWebViewProxy mDialogProxy = null;
	View mWebview = null;
	private String mUrl = "";
	/**
	 * The type string picks the sizing branch, the container class, whether a close button is
	 * added and the show type passed to the base class.
	 */
	String mCurrentType = "";
	private int mWidth = -1;
	private int mHeight = -1;
	private int mAnchorTopY = -1;
	int mScreenWidth;
	int mScreenHeight;
	/**
	 * Starts undefined, so the first sizing uses the controller's width and height as they are
	 * instead of swapping them to match an orientation.
	 */
	private int mOrientation = Configuration.ORIENTATION_UNDEFINED;
	private View.OnClickListener mItemClickListener = null;
	private int mMarginBottom;
	private int mMarginLeft;
	private int mMarginRight;
	private int mMarginTop;
	H5VideoMediaController mMediaControllerInstance = null;
	/**
	 * Touchable bounds in pixels relative to the container's top-left corner, computed by
	 * updateDialogSize before the container exists so the constructor of the touch-filtering
	 * container can read them.
	 */
	private int touchableX0;
	private int touchableY0;
	private int touchableX1;
	private int touchableY1;
	/**
	 * Height is width multiplied by this, and width is height divided by it.
	 */
	private static final float DIALOG_WIDTH_TO_HEIGHT_FACTOR = 0.56f;

	/**
	 * View ids set on clickable children, so a listener given to setItemClickListener can tell the
	 * middle error text from the close button.
	 */
	public static final int IDC_ERROR_TEXT_MIDDLE = 11;
	public static final int IDC_CLOSE_BTN = 12;

	// error
	LinearLayout mErrorTextContainer;

	View mErrorBg;

	/**
	 * Container that passes a touch to its children only when it falls inside a rectangle; any
	 * other touch is reported as unhandled, so the web view never sees it.
	 */
	private class PartAreaTouchableFrameLayout extends FrameLayout {

		private int x0;
		private int y0;
		private int x1;
		private int y1;

		public PartAreaTouchableFrameLayout(Context context, int touchableRawX0, int touchableRawY0, int touchableRawX1, int touchableRawY1) {
			super(context);
			x0 = touchableRawX0;
			y0 = touchableRawY0;
			x1 = touchableRawX1;
			y1 = touchableRawY1;
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			LogUtils.d(TAG, "husky - Touch On: " + ev.getRawX() + " - " + ev.getRawY());
			if (inArea(ev.getRawX(), ev.getRawY())) {
				LogUtils.d(TAG,"husky - In Area");
				return super.dispatchTouchEvent(ev);
			} else {
				LogUtils.d(TAG,"husky - Out of Area");
				return false;
			}
		}

		/**
		 * Called when the dialog is resized, so the filter keeps matching the bounds computed for
		 * the current orientation.
		 */
		public void updateArea(int touchableRawX0, int touchableRawY0, int touchableRawX1, int touchableRawY1) {
			x0 = touchableRawX0;
			y0 = touchableRawY0;
			x1 = touchableRawX1;
			y1 = touchableRawY1;
		}

		/**
		 * The raw screen coordinates are shifted by the container's position on screen, so
		 * they can be compared with bounds measured from the container's top-left corner. The
		 * check is strict, so a touch exactly on an edge counts as outside.
		 */
		private boolean inArea(float x, float y) {
			// Before the container is assigned the coordinates are compared unshifted.
			if (mWebContainer != null) {
				int[] location = new int[2];
				mWebContainer.getLocationOnScreen(location);
				x -= location[0];
				y -= location[1];
			}
			return x0 < x && y0 < y && x1 > x && y1 > y;
		}
	}

	FrameLayout mWebContainer;

	public VideoProductOperationDialog(H5VideoMediaController h5VideoMediaController, H5VideoProductOperationController productController, Context context, final IVideoWebViewProxy dialogProxy, String type, String url) {
		super(h5VideoMediaController, context, getDiaolgShowType(type));
		this.mContext = context;
		this.mDialogProxy = dialogProxy;
		this.mUrl = url;
		this.mCurrentType = type;
        this.mProductController = productController;
		this.mMediaControllerInstance = h5VideoMediaController;
		initUI();
	}

	/**
	 * 初始化dialog布局
	 */
	private void initUI() {
		updateDialogSize();
		setAutoAdjustSize(false);

		FrameLayout.LayoutParams layoutParams = null;
		// An in-page stop dialog outside fullscreen fills its parent; every other case uses the
		// computed size.
		if (!mMediaController.isFullscreen() && "PLAYER_STOP_IN_PAGE".equals(mCurrentType)) {
			layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		} else {
			layoutParams = new FrameLayout.LayoutParams(mWidth, mHeight);
		}
		// Pause types use a plain container that takes every touch; all other types use the
		// filtered container with the bounds computed above.
		if ("PLAYER_PAUSE".equals(mCurrentType) || "PLAYER_PAUSE_IN_PAGE".equals(mCurrentType)) {
			// 不做点击穿透
			mWebContainer = new FrameLayout(mContext);
		} else {
			// 做点击穿透
			mWebContainer = new PartAreaTouchableFrameLayout(mContext, touchableX0, touchableY0, touchableX1, touchableY1);
		}

		FrameLayout.LayoutParams webviewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		// The container and the error background share one colour so the error layer covers the
		// page without a visible edge.
		mWebContainer.setBackgroundColor(TBSResources.getColor("video_recomm_bg"));
		mWebview = mDialogProxy.getView();
		mWebview.setBackgroundColor(Color.TRANSPARENT);
		mWebContainer.addView(mWebview,webviewLayoutParams);
		
		mErrorBg = new View(mContext);
		android.widget.FrameLayout.LayoutParams errorBgParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		mErrorBg.setBackgroundColor(TBSResources.getColor("video_recomm_bg"));
		// The error background and error text start hidden and are shown together by
		// setErrorContainerVisible.
		mErrorBg.setVisibility(View.GONE);
		mWebContainer.addView(mErrorBg,errorBgParams);
		

		mErrorTextContainer = new LinearLayout(mContext);
		TextView errorText = null;
		TextView errorText2 = null;
		TextView errorText3 = null;

		errorText = new TextView(mContext);
		//防止设置字体大小的时候系统再次乘一个字体缩放值，这里强制使用px设置字体大小，从而确保显示跟设计上的一致
		errorText.setTextSize(TypedValue.COMPLEX_UNIT_PX,TBSResources.getDimensionPixelSize("video_dp_12"));
		errorText.setTextColor(TBSResources.getColor("video_recomm_error"));

		errorText2 = new TextView(mContext);
		errorText2.setTextColor(TBSResources.getColor("video_recomm_error_remen"));
		errorText2.setTextSize(TypedValue.COMPLEX_UNIT_PX,TBSResources.getDimensionPixelSize("video_dp_12"));
		// Only the middle text is clickable, and its clicks reach onClick through this dialog.
		errorText2.setOnClickListener(this);
		errorText2.setId(IDC_ERROR_TEXT_MIDDLE);

		errorText3 = new TextView(mContext);
		errorText3.setTextSize(TypedValue.COMPLEX_UNIT_PX,TBSResources.getDimensionPixelSize("video_dp_12"));
		errorText3.setTextColor(TBSResources.getColor("video_recomm_error"));

		LinearLayout.LayoutParams errorTextLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		errorText.setText(TBSResources.getString("video_recomm_error_tips_prefix"));
		errorText2.setText(TBSResources.getString("video_recomm_error_tips_middle"));
		errorText3.setText(TBSResources.getString("video_recomm_error_tips_surfix"));
		mErrorTextContainer.addView(errorText, errorTextLayoutParams);
		mErrorTextContainer.addView(errorText2, errorTextLayoutParams);
		mErrorTextContainer.addView(errorText3, errorTextLayoutParams);
		mErrorTextContainer.setVisibility(View.GONE);
		FrameLayout.LayoutParams errorTextContainerLayoutParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		errorTextContainerLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		mWebContainer.addView(mErrorTextContainer,errorTextContainerLayoutParams);

		// close button
		if (!"PLAYER_RECOMM".equals(mCurrentType) && !"PLAYER_STOP".equals(mCurrentType)) {
			VideoImageButton ibClose = new VideoImageButton(mContext);
			ibClose.setImageDrawable("video_op_close");
			ibClose.setOnClickListener(this);
			ibClose.setId(IDC_CLOSE_BTN);
			FrameLayout.LayoutParams ibCloseParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			ibCloseParams.gravity = Gravity.RIGHT | Gravity.TOP;
			mWebContainer.addView(ibClose,ibCloseParams);
		}
		setContentView(mWebContainer, layoutParams);
		
		WindowManager.LayoutParams windowLayoutParams = getAttributes();
		windowLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		// Outside fullscreen, except for the in-page stop type, the window fills the screen and is
		// positioned by the margins from updateDialogSize; otherwise only its top offset is set
		// from the anchor.
		if (!mMediaController.isFullscreen() && !"PLAYER_STOP_IN_PAGE".equals(mCurrentType)) {
			windowLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
			windowLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
			windowLayoutParams.x = mMarginLeft;
			windowLayoutParams.y = mMarginTop;
			windowLayoutParams.horizontalMargin = mMarginRight;
			windowLayoutParams.verticalMargin = mMarginBottom;
		} else {
			windowLayoutParams.y = mAnchorTopY;
		}
		setConsumeTouchEventOutSide(false);
		setCanceledOnTouchOutside(false);
		// The web view is laid out at the computed size before loading, since the dialog has not
		// been shown yet.
		mWebview.layout(0, 0, mWidth, mHeight);
		mDialogProxy.loadUrl(mUrl);
		LogUtils.d(TAG, "load recomm url " + mUrl);
	}

	/**
	 * 设置加载动画显示状态
	 */
	public void setLoadingContainerVisible(int visibility) {
		if (visibility == View.VISIBLE) {
			RotateAnimation ra = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			ra.setDuration(700);
			ra.setRepeatMode(Animation.RESTART);
			ra.setRepeatCount(Animation.INFINITE);
			ra.setInterpolator(new LinearInterpolator());
		}
	}

	/**
	 * 设置加载错误提示显示状态
	 */
	public void setErrorContainerVisible(int visibility) {
		mErrorTextContainer.setVisibility(visibility);
		mErrorBg.setVisibility(visibility);
	}

	public String getCurrentType() {
		return mCurrentType;
	}

	public void setItemClickListener(View.OnClickListener listener) {
		mItemClickListener = listener;
	}

	/**
	 * The base class handles the click first, then the listener registered through
	 * setItemClickListener, if any.
	 */
	@Override
	public void onClick(View view) {
		super.onClick(view);
		if (mItemClickListener != null) {
			mItemClickListener.onClick(view);
		}
	}

	/**
	 * Returns false so key events are not consumed here and fall through to default dialog
	 * handling.
	 */
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	protected void doDismiss() {
		LogUtils.d(TAG, "doDismiss");
		super.doDismiss();		
		mDialogProxy.destroy();
	}

	/**
	 * Resizes only when the orientation really changes; repeated calls with the same value do
	 * nothing.
	 */
	public void onConfirationChanged(int newOrientation) {
		if (mOrientation != newOrientation) {
			mOrientation = newOrientation;
			updateDialogSize();
		}
	}

	/**
	 * 计算dialog显示位置以及宽高
	 */
	private void updateDialogSize() {
		int screenMinSide = GdiMeasureImpl.getScreenWidth(mContext);
		int screenMaxSide = GdiMeasureImpl.getScreenHeight(mContext);
		// The shorter screen side is stored as width and the longer as height, whatever the
		// current rotation.
		mScreenWidth = Math.min(screenMinSide, screenMaxSide);
		mScreenHeight = Math.max(screenMinSide, screenMaxSide);

		H5VideoMediaController h5VideoMediaController = (H5VideoMediaController)mMediaController;
		final int DIALOG_MARGIN_IN_TITLE_OR_BOTTOM_DP = TBSResources.getDimensionPixelSize("video_dp_5");
		// content 距离CONTROLLER TITLE的距离
		final int DIALOG_MARGIN_FROM_TITLE = DIALOG_MARGIN_IN_TITLE_OR_BOTTOM_DP;
		final int DIALOG_MARGIN_FROM_WINDOW = TBSResources.getDimensionPixelSize("video_dp_20"); // recomm信息距离dialog view边缘的距离

		int actualTopHeight = DIALOG_MARGIN_FROM_TITLE;
		int actualBottomHeight;
		// 横屏的游戏内容长宽比是640:700，竖屏的游戏内容长宽比是640:576，因此要将游戏内容放在一个区域内，使该区域和具体的游戏比例匹配
		// 根据游戏将游戏内容中点击穿透有效区域计算出来，其余区域不能作为游戏操作。目前限定区域放大20%
		final double scale = 1.2; // 放大20%

		// In fullscreen the top offset includes the controller's top bar and the bottom reserve
		// adds two small margins to the bottom bar; otherwise the top uses the window margin and
		// the bottom reserve subtracts two small margins from the bottom bar.
		if (h5VideoMediaController.isFullscreen()) {
			actualTopHeight += h5VideoMediaController.getTopBarHeight();
			actualBottomHeight = h5VideoMediaController.getBottomBarHeight() + DIALOG_MARGIN_IN_TITLE_OR_BOTTOM_DP * 2;
		} else {
			actualTopHeight += DIALOG_MARGIN_FROM_WINDOW;
			actualBottomHeight = h5VideoMediaController.getBottomBarHeight() - 2 * DIALOG_MARGIN_IN_TITLE_OR_BOTTOM_DP;
		}
		int actualWidth;
		int actualHeight;
		// Portrait forces width to the shorter controller side and landscape to the longer one, so
		// the result matches the new orientation even if the controller has not been resized yet.
		if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
			actualWidth = Math.min(mMediaController.getWidth(),mMediaController.getHeight());
			actualHeight = Math.max(mMediaController.getWidth(),mMediaController.getHeight());
		} else if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			actualWidth = Math.max(mMediaController.getWidth(),mMediaController.getHeight());
			actualHeight = Math.min(mMediaController.getWidth(),mMediaController.getHeight());
		} else {
			actualWidth = mMediaController.getWidth();
			actualHeight = mMediaController.getHeight();
		}

		// 全屏暂停推荐宽高计算
		if ("PLAYER_PAUSE".equals(mCurrentType) || "PLAYER_PAUSE_IN_PAGE".equals(mCurrentType)) {
			mHeight = actualHeight - actualBottomHeight - actualTopHeight;

			// 全屏左右到边间隔保持在DIALOG_MARGIN_FROM_WINDOW以上
			mWidth = actualWidth - 2 * DIALOG_MARGIN_FROM_WINDOW;

			// Whichever side is too long for the ratio shrinks. Free area 1880 by 900 gives
			// round(900 / 0.56) = 1607, under 1880, so width becomes 1607; free area 1040 by 1700
			// gives 3036, over 1040, so height becomes round(1040 * 0.56) = 582.
			int tempWidth = Math.round(mHeight / DIALOG_WIDTH_TO_HEIGHT_FACTOR);
			if (tempWidth < mWidth) {
				mWidth = tempWidth;
			} else {
				mHeight = Math.round(mWidth * DIALOG_WIDTH_TO_HEIGHT_FACTOR);
			}
			if (DeviceUtils.isRealPad(mContext)) { // 修正大屏平板上的返回键推荐显示大小
				WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
				// The factor is 600 divided by the shorter display side in density-independent
				// units: a 1600-pixel side at 320 dpi is 800 units, giving 0.75, so both sides
				// scale to three quarters.
				float factor = 600.0f / (Math.min(wm.getDefaultDisplay().getWidth(),
						wm.getDefaultDisplay().getHeight()) * 160 / DeviceUtils.getDensityDpi(mContext));
				// Compound assignment truncates the scaled float back to an int.
				mWidth *= factor;
				mHeight *= factor;
			}

			// In landscape the dialog is centred between the top and bottom reserves; in portrait
			// it is centred on the full height.
			if (actualWidth > actualHeight) { //横向
				mAnchorTopY = actualTopHeight + (actualHeight - actualTopHeight - actualBottomHeight - mHeight) / 2;
			} else {
				mAnchorTopY = (actualHeight - mHeight) / 2;
			}
		} else {
			mWidth = actualWidth;
			mHeight = actualHeight;
			mAnchorTopY = 0;
			// Outside fullscreen the whole dialog is touchable.
			if (!mMediaController.isFullscreen()) {
				touchableX0 = 0;
				touchableX1 = mWidth;
				touchableY0 = 0;
				touchableY1 = mHeight;
			} else {
				// In fullscreen the touchable band is centred and enlarged by 1.2. Portrait 1080
				// by 1920: (int)(1080 / 640 * 576) = 972, times 1.2 is 1166, so Y runs 377 to
				// 1543. Landscape 1920 by 1080: (int)(1080 / 640 * 700) = 1181, times 1.2 is 1417,
				// so X runs 251 to 1668.
				if (mWidth < mHeight) {
					touchableX0 = 0;
					touchableX1 = mWidth;
					int gameHeight = (int)(mWidth / 640.0 * 576.0);
					gameHeight = (int)(gameHeight * scale);
					touchableY0 = (mHeight - gameHeight) / 2;
					touchableY1 = touchableY0 + gameHeight;
				} else {
					touchableY0 = 0;
					touchableY1 = mHeight;
					int gameWidth = (int)(mHeight / 640.0 * 700.0);
					gameWidth = (int)(gameWidth * scale);
					touchableX0 = (mWidth - gameWidth) / 2;
					touchableX1 = touchableX0 + gameWidth;
				}
			}
		}

		// 通过改变margin来确定点击穿透有效区域
		if (!mMediaController.isFullscreen() && !"PLAYER_STOP_IN_PAGE".equals(mCurrentType)) {
			mMarginBottom = actualBottomHeight;
			mMarginTop = actualTopHeight;
			mMarginLeft = (actualWidth - mWidth) / 2;
			// 左右margin不能低于最小尺寸
			int minMargin = actualWidth / 8;
			if (mMarginLeft < minMargin) { // 保持左右最小margin
				mMarginLeft = minMargin; 
				mWidth = actualWidth - 2 * mMarginLeft;
				mHeight = (int)(mWidth * DIALOG_WIDTH_TO_HEIGHT_FACTOR);
				int rightTopMargin = (actualHeight - actualTopHeight - actualBottomHeight - mHeight) / 2;
				mMarginBottom = actualBottomHeight + rightTopMargin;
				mMarginTop = actualTopHeight + rightTopMargin;
			}
			mMarginRight = mMarginLeft;
		}
		// On the first call from initUI the container and web view do not exist yet, so these
		// updates apply only to later resizes.
		if (mWebContainer != null) {
			ViewGroup.LayoutParams layoutParams = mWebContainer.getLayoutParams();
			if (layoutParams != null) {
				layoutParams.width = mWidth;
				layoutParams.height = mHeight;
			}
			if (mWebContainer instanceof PartAreaTouchableFrameLayout) {
				((PartAreaTouchableFrameLayout)mWebContainer).updateArea(touchableX0, touchableY0, touchableX1, touchableY1);
			}
		}

		// A showing dialog is resized through its window attributes; one not yet shown only has
		// its web view laid out again.
		if (isShowing()) {
			WindowManager.LayoutParams attr = getAttributes();
			attr.width = mWidth;
			attr.height = mHeight;
			attr.y = mAnchorTopY;
			setAttributes(attr); // update size
		} else if (mWebview != null) {
			mWebview.layout(0, 0, mWidth, mHeight);
		}
	}

	/**
	 * Static because the constructor calls it before any instance field is set; recommendation and
	 * stop types map to 2 and every other type, null included, maps to 1.
	 */
	public static int getDiaolgShowType(String type) {
		if ("PLAYER_RECOMM".equals(type) || "PLAYER_STOP".equals(type)) {
			return 2;
		} else {
			return 1;
		}
	}
}
