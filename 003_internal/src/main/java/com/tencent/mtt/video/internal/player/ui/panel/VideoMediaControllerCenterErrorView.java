/*
 * Builds a transparent error panel for the video controller: a centered container holding a hidden
 * image above a row of four text tips. The second and fourth tips forward clicks to the listener
 * passed in. setErrorText fills the row and hides each tip whose string is empty, so only the
 * visible pieces read as one line. setUIBaseMode picks a text size and top gap for each UI mode
 * and applies them through resetTextParams, while setMode only records the mode and hides the
 * image when switching to 14. Progress, attach text and play mode are ignored here.
 */
package com.tencent.mtt.video.internal.player.ui.panel;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.tbs.common.resources.TBSResources;

public class VideoMediaControllerCenterErrorView extends VideoMediaControllerCenterViewBase {
	//----------------------- 错误 begin -------------------------------------------
	RelativeLayout mLoadFailedContainer;//load so Fail
	ImageView mLoadFailedQbText;
	TextView mPlayErrorTipsFirst;
	TextView mPlayErrorTipsSecond;
	TextView mPlayErrorTipsThird;
	TextView mPlayErrorTipsFour;
	//----------------------- 错误 end ---------------------------------------------
	
	private static final String TAG = "H5VideoLoadingView";
	/**
	 * Top margin, in pixels, between the image and the view it is placed below; read from the TBS
	 * resources once per instance.
	 */
	public final int mQbTextimageGap = TBSResources.getDimensionPixelSize("video_dp_7");
	private int mImageWidth = 0;
	private int mImageHeight = 0;
	
	private int mQBTextImageWidth = 0;
	private int mQBTextImageHeight = 0;

	/**
	 * Starts at 14, so constructing with mode 14 leaves setMode with nothing to do, and the image
	 * keeps its initial GONE state.
	 */
	private int mMode = 14;
	
	private Context mContext;
	
	//构造方法
	public VideoMediaControllerCenterErrorView(Context context,View.OnClickListener onclickListener, int mode) {
		super(context);
		// The listener must be stored before initUI runs, because the second and fourth tips take
		// it as their click listener while they are built.
		mOnClicklistener = onclickListener;
		mContext = context;
		initUI();
		setMode(mode);
	}

	public void initUI() {
		setBackgroundColor(Color.TRANSPARENT);
		setId(23);
		initLoadSoFailView();
	}
	
	/**
	 * Builds the view tree once. The tips are chained by id: each sits BELOW the image id 56 and
	 * RIGHT_OF the id of the tip before it (13, 14, 15). The ids set here must match those rules,
	 * or the tips overlap instead of forming a row.
	 */
	private void initLoadSoFailView() {
		mLoadFailedContainer = new RelativeLayout(mContext);
		RelativeLayout.LayoutParams loadSoFailedParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		// CENTER_IN_PARENT already centers horizontally. The container wraps its children, so the
		// whole group sits in the middle of this view.
		loadSoFailedParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadSoFailedParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mLoadFailedContainer.setLayoutParams(loadSoFailedParams);
		mLoadFailedContainer.setBackgroundColor(Color.TRANSPARENT);
		mLoadFailedContainer.setId(11);
		addView(mLoadFailedContainer);

		mLoadFailedQbText = new ImageView(mContext);
		RelativeLayout.LayoutParams loadFailQbTexParms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		loadFailQbTexParms.addRule(RelativeLayout.CENTER_HORIZONTAL);
		loadFailQbTexParms.addRule(RelativeLayout.BELOW,12);
		loadFailQbTexParms.topMargin = mQbTextimageGap;
		mLoadFailedQbText.setBackgroundColor(Color.TRANSPARENT);
		mLoadFailedQbText.setId(56);
		mLoadFailedQbText.setLayoutParams(loadFailQbTexParms);
		mLoadFailedQbText.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// Hidden from the start; nothing in this class makes it visible, and setMode(14) hides it
		// again.
		mLoadFailedQbText.setVisibility(View.GONE);
		mLoadFailedContainer.addView(mLoadFailedQbText);

		// Vertical gap between the image and the tip row; resetTextParams later overwrites it for
		// each UI mode.
		int imageTextGap = TBSResources.getDimensionPixelSize("video_dp_12");
		mPlayErrorTipsFirst = new TextView(mContext);
		RelativeLayout.LayoutParams playErrorTipsFirstParms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		playErrorTipsFirstParms.topMargin = imageTextGap;
		playErrorTipsFirstParms.addRule(RelativeLayout.BELOW,56);
		mPlayErrorTipsFirst.setLayoutParams(playErrorTipsFirstParms);
		mPlayErrorTipsFirst.setGravity(Gravity.CENTER);
		mPlayErrorTipsFirst.setBackgroundColor(Color.TRANSPARENT);
		mPlayErrorTipsFirst.setText(TBSResources.getString("video_download_so_failed_text"));
		mPlayErrorTipsFirst.setSingleLine(true);
		mPlayErrorTipsFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, loadingTextSize);
		mPlayErrorTipsFirst.setTextColor(loadingTextColor);
		mPlayErrorTipsFirst.setId(13);
		mLoadFailedContainer.addView(mPlayErrorTipsFirst);

		mPlayErrorTipsSecond = new TextView(mContext);
		RelativeLayout.LayoutParams playErrorTipsSecondParms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		playErrorTipsSecondParms.addRule(RelativeLayout.BELOW,56);
		// Placed right of the first tip with a 2 dp left margin, which gives the row its spacing.
		playErrorTipsSecondParms.addRule(RelativeLayout.RIGHT_OF,13);
		playErrorTipsSecondParms.topMargin = imageTextGap;
		playErrorTipsSecondParms.leftMargin =TBSResources.getDimensionPixelSize("video_dp_2");
		mPlayErrorTipsSecond.setLayoutParams(playErrorTipsSecondParms);
		mPlayErrorTipsSecond.setGravity(Gravity.CENTER_VERTICAL);
		mPlayErrorTipsSecond.setBackgroundColor(Color.TRANSPARENT);
		mPlayErrorTipsSecond.setText(TBSResources.getString("video_download_so_failed_retry"));
		mPlayErrorTipsSecond.setSingleLine(true);
		mPlayErrorTipsSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX, loadingTextSize);
		mPlayErrorTipsSecond.setTextColor(TBSResources.getColor("video_loading_error_tips_second_text_normal"));
		mPlayErrorTipsSecond.setId(14);
		// Focusable as well as clickable, so the retry text can also take focus during key
		// navigation.
		mPlayErrorTipsSecond.setFocusable(true);
		mPlayErrorTipsSecond.setOnClickListener(mOnClicklistener);
		mLoadFailedContainer.addView(mPlayErrorTipsSecond);
		
		mPlayErrorTipsThird = new TextView(mContext);
		RelativeLayout.LayoutParams playErrorTipsThirdParms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		playErrorTipsThirdParms.addRule(RelativeLayout.BELOW,56);
		playErrorTipsThirdParms.addRule(RelativeLayout.RIGHT_OF,14);
		playErrorTipsThirdParms.topMargin = imageTextGap;
		playErrorTipsThirdParms.leftMargin =TBSResources.getDimensionPixelSize("video_dp_2");
		mPlayErrorTipsThird.setLayoutParams(playErrorTipsThirdParms);
		mPlayErrorTipsThird.setBackgroundColor(Color.TRANSPARENT);
		mPlayErrorTipsThird.setText(TBSResources.getString("video_download_so_failed_end"));
		mPlayErrorTipsThird.setSingleLine(true);
		mPlayErrorTipsThird.setTextSize(TypedValue.COMPLEX_UNIT_PX, loadingTextSize);
		mPlayErrorTipsThird.setTextColor(loadingTextColor);
		mPlayErrorTipsThird.setId(15);
		mLoadFailedContainer.addView(mPlayErrorTipsThird);
		
		mPlayErrorTipsFour = new TextView(mContext);
		RelativeLayout.LayoutParams playErrorTipsFourParms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		playErrorTipsFourParms.addRule(RelativeLayout.BELOW,56);
		playErrorTipsFourParms.addRule(RelativeLayout.RIGHT_OF,15);
		playErrorTipsFourParms.topMargin = imageTextGap;
		playErrorTipsFourParms.leftMargin =TBSResources.getDimensionPixelSize("video_dp_2");
		mPlayErrorTipsFour.setLayoutParams(playErrorTipsFourParms);
		mPlayErrorTipsFour.setBackgroundColor(Color.TRANSPARENT);
		// Starts with the same string as the third tip; callers replace both through setErrorText.
		mPlayErrorTipsFour.setText(TBSResources.getString("video_download_so_failed_end"));
		mPlayErrorTipsFour.setSingleLine(true);
		mPlayErrorTipsFour.setTextSize(TypedValue.COMPLEX_UNIT_PX, loadingTextSize);
		mPlayErrorTipsFour.setTextColor(TBSResources.getColor("video_loading_text_normal"));
		mPlayErrorTipsFour.setId(16);
		// The fourth tip also forwards clicks, but unlike the second it is not made focusable.
		mPlayErrorTipsFour.setOnClickListener(mOnClicklistener);
		mLoadFailedContainer.addView(mPlayErrorTipsFour);	
		
	}

	@Override
	public void setMode(final int mode) {
		// Repeat calls with the current mode are ignored.
		if (mode != mMode) {
			if (mode == 14) {
				mLoadFailedQbText.setVisibility(View.GONE);
			}
			mMode = mode;
		}
	}
	
	@Override
	public int getContentWidth() {
		// Both content sizes report WRAP_CONTENT (-2), so the layout sizes the panel from its
		// children rather than from a pixel count.
		return RelativeLayout.LayoutParams.WRAP_CONTENT;
	}

	@Override
	public int getContentHeight() {
		return RelativeLayout.LayoutParams.WRAP_CONTENT;
	}

	@Override
	public void setProgress(int progress) {
	}

	@Override
	public void setAttachText(String info) {
	}

	@Override
	public void setErrorText(String first, String second, String third, String four) {
		mPlayErrorTipsFirst.setText(first);
		mPlayErrorTipsSecond.setText(second);
		mPlayErrorTipsThird.setText(third);
		mPlayErrorTipsFour.setText(four);
		
		mPlayErrorTipsFirst.setVisibility((TextUtils.isEmpty(first)) ? View.GONE : View.VISIBLE);
		mPlayErrorTipsSecond.setVisibility((TextUtils.isEmpty(second)) ? View.GONE : View.VISIBLE);
		mPlayErrorTipsThird.setVisibility((TextUtils.isEmpty(third)) ? View.GONE : View.VISIBLE);
		mPlayErrorTipsFour.setVisibility((TextUtils.isEmpty(four)) ? View.GONE : View.VISIBLE);
	}
	
	@Override
	public void setAttachTextColor(int color) {
		mPlayErrorTipsFirst.setTextColor(color);
		mPlayErrorTipsThird.setTextColor(color);
	}

	/**
	 * Does nothing here; setUIBaseMode still calls it with 1 before each text reset.
	 */
	public void resetImageParams(final float scaleFactor)
	{
	}
	
	/**
	 * Applies the same pixel size and top gap to all four tips. The gap is written into the
	 * existing LayoutParams without calling setLayoutParams, so it is picked up on the next layout
	 * pass rather than forcing one.
	 */
	public void resetTextParams(final int textSize,final int textGap)
	{
		mPlayErrorTipsFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		RelativeLayout.LayoutParams firstLayoutParams = (RelativeLayout.LayoutParams)mPlayErrorTipsFirst.getLayoutParams();
		if (firstLayoutParams != null) {
			firstLayoutParams.topMargin = textGap;
		}
		mPlayErrorTipsSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		RelativeLayout.LayoutParams secondLayoutParams = (RelativeLayout.LayoutParams)mPlayErrorTipsSecond.getLayoutParams();
		if (secondLayoutParams != null) {
			secondLayoutParams.topMargin = textGap;
		}
		mPlayErrorTipsThird.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		RelativeLayout.LayoutParams thirdLayoutParams = (RelativeLayout.LayoutParams)mPlayErrorTipsThird.getLayoutParams();
		if (thirdLayoutParams != null) {
			thirdLayoutParams.topMargin = textGap;
		}
		mPlayErrorTipsFour.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		RelativeLayout.LayoutParams fourLayoutParams = (RelativeLayout.LayoutParams)mPlayErrorTipsFour.getLayoutParams();
		if (fourLayoutParams != null) {
			fourLayoutParams.topMargin = textGap;
		}
	}
	
	@Override
	public void setUIBaseMode(final int mode) {
			switch (mode) {
			case 1:
			case 12:
				resetImageParams(1);
				resetTextParams(loadingTextSizeLight,imageTextGrapLight);
				break;
			case 3:
			case 4:
				resetImageParams(1);
				resetTextParams(loadingTextSize,imageTextGrapPage);
				break;
			case 7:
			case 10:
				resetImageParams(1);
				resetTextParams(loadingTextSize,imageTextGrap);
				break;
			case 11:
				resetImageParams(1);
				resetTextParams(loadingTextSize,imageTextGrap);
				break;
			default:
				break;
			}
	}

	@Override
	public void setPlayMode(int mediaPlayMode) {
		
	}
	
}
