/*
 * Builds an overlay for an H5 video player with a centred play button and a top-right lite-window
 * button, each added or removed by updateUIState according to the player's state and abilities.
 * onClick routes clicks by view id to the player or to the H5VideoMediaController. setPlayer and
 * setH5VideoMediaController must therefore be called before the panel is used. The constructor
 * fills the shared static size fields from dimension resources.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.tencent.mtt.video.internal.player.H5VideoPlayer;
import com.tencent.mtt.video.internal.player.ui.base.VideoImageButton;
import com.tencent.mtt.video.internal.utils.CommonUtils;
import com.tencent.tbs.common.resources.TBSResources;

/**
 * 播放按钮
 * 
 */
public class VideoInlinePanel extends FrameLayout implements View.OnClickListener{
	
	static final float HIDE_POPORTION = (float)2.5;
	
	static final float ALPHA_1_0 = (float)1.0;
	static final float ALPHA_0_5 = (float)0.6;
	private static final int ID_BTN_PLAY = 5;
	private static final int ALPHA_DURATION = 160;
	private static final int ANIMA_DURATION = 90;
	private static final int MSG_HIDE_CONTROLS = 1;//隐藏全部控制区域

	Handler mHandler = null;

	/**
	 * These size fields are static, so each panel's constructor overwrites them from resources and
	 * every instance reads the latest values.
	 */
	public static int FUNCS_BTN_WITDH = 150;//功能控件的宽度
	public static int FUNCS_BTN_HEIGHT = 120;//功能控件的高度
	public static int EXPAND_BTN_HEIGHT = 0;//收起的高度
	public static int EXPAND_BTN_WIDTH = 0;//收起的宽度
	public static int FUNCS_CONTAINER_HEIGHT = 0;//容器的高度

	static final int FUNCS_BTNS_COUNTS = 3;//功能按钮个数
	
	public static final int ID_FULL_SCREEN = 2;
	private static final int ID_DROP_DOWN = 1;
	public static final int ID_LITE_WND = 4;
	public static final int ID_DOWNLOAD = 3;

	protected String TAG = "VideoInlinePanel";
	H5VideoPlayer mPlayer;
	private ImageButton mTriggerPlayBtn;
	private VideoImageButton mLiteWndBtn;
	private AnimationSet mPullOutAnimation;
	private AnimationSet mBackInAnimation;
	private Context mContext;
	private ImageButton mPullOutBtn;
	private H5VideoMediaController mH5VideoMediaController;

	/**
	 * 构造函数 
	 */
	public VideoInlinePanel(final Context context) {
		super(context);
		mHandler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case MSG_HIDE_CONTROLS:
						break;
				}
			}
		};
		this.mContext = context;
		FUNCS_BTN_WITDH = TBSResources.getDimensionPixelSize("video_dp_45");
		FUNCS_BTN_HEIGHT = TBSResources.getDimensionPixelSize("video_dp_37");
		EXPAND_BTN_HEIGHT = TBSResources.getDimensionPixelSize("video_dp_37");
		EXPAND_BTN_WIDTH = TBSResources.getDimensionPixelSize("video_dp_46");
		// Tall enough for FUNCS_BTNS_COUNTS buttons stacked; e.g. a 111 px button height gives 333
		// px.
		FUNCS_CONTAINER_HEIGHT = FUNCS_BTN_HEIGHT * FUNCS_BTNS_COUNTS;
		
		initContent();
		setBackgroundColor(Color.TRANSPARENT);
	}

	public void setPlayer(final H5VideoPlayer player) {
		this.mPlayer = player;
	}

	/**
	 * 初始化控件
	 */
	void initContent() {
		initTriggerPlayBtn();

		mLiteWndBtn = new VideoImageButton(mContext);
		mLiteWndBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		mLiteWndBtn.setImageDrawable(TBSResources.getDrawable("video_lite_wnd"));
		mLiteWndBtn.setOnClickListener(this);
		mLiteWndBtn.setId(ID_LITE_WND);

		// The button is square: its content width plus the video_dp_11 dimension as padding on
		// each side; e.g. 48 px of content and 22 px of padding give 92 px.
		int w = mLiteWndBtn.getContentWidth() + TBSResources.getDimensionPixelSize("video_dp_11") * 2;
		LayoutParams lpSmallWnd = new LayoutParams(w,w);
		// Pins the button to the panel's top-right corner.
		lpSmallWnd.gravity = Gravity.RIGHT | Gravity.TOP;
		mLiteWndBtn.setLayoutParams(lpSmallWnd);
	}

	/**
	 * Only creates and configures the play button; updateUIState adds it to the panel when the
	 * player state is 0.
	 */
	public void initTriggerPlayBtn() {
		mTriggerPlayBtn = new ImageButton(mContext);
		LayoutParams lpPlay = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lpPlay.gravity = Gravity.CENTER;
		mTriggerPlayBtn.setLayoutParams(lpPlay);
		mTriggerPlayBtn.setId(ID_BTN_PLAY);
		mTriggerPlayBtn.setImageDrawable(TBSResources.getDrawable("video_mid_play_fullscreen"));
		mTriggerPlayBtn.setOnClickListener(this);
		mTriggerPlayBtn.setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * 展开按钮
	 */
	void showFuncsBtns() {
		//直接隐藏收起按钮
		removeView(mPullOutBtn);
		return;
	}

	/**
	 * 控制栏+
	 */
	void addCtrl(final ViewGroup parent, final View v) {
		// Skips views that already have a parent, since addView throws for such a view; this lets
		// updateUIState call it on every state update.
		if (v != null && v.getParent() == null && parent != null) {
			parent.addView(v);
		}
	}

	@Override
	public void onClick(final View v) {
		// Each click pushes the hide-controls message back to 5000 ms from now.
		mHandler.removeMessages(MSG_HIDE_CONTROLS);
		mHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, 5 * 1000);
		switch (v.getId()) {
			case ID_FULL_SCREEN:
				mPlayer.switchScreen(mPlayer.getDefaultFullscreenMode());
				break;
			case ID_DROP_DOWN:
				mPullOutBtn.startAnimation(mPullOutAnimation);
				break;
			case ID_DOWNLOAD:
				mH5VideoMediaController.requestDonwload();
				break;
			case ID_LITE_WND:
				mH5VideoMediaController.doSwitchLiteWnd();
				break;
			case ID_BTN_PLAY: {
				mPlayer.setTriggerMode(2);
				mPlayer.dispatchPlay(1);
				break;
			}
		}
	}

	public void setH5VideoMediaController(final H5VideoMediaController mH5VideoMediaController) {
		this.mH5VideoMediaController = mH5VideoMediaController;
	}

	public void updateUIState(final int playerState) {
		switch (playerState) {
			case 0:
				// State 0 shows the play button and any other state removes it; removeView on a
				// view that is not a child does nothing.
				addCtrl(this, mTriggerPlayBtn);
				break;
			default:
				removeView(mTriggerPlayBtn);
				break;
		}
		// The lite-window button needs both player support for lite mode and a page URL that
		// CommonUtils does not exclude; otherwise it is removed.
		if (mPlayer.canLiteModePlay() && !CommonUtils.isDisableShowLiteInPage(mPlayer.getWebUrl())) {
			addCtrl(this, mLiteWndBtn);
		} else {
			removeView(mLiteWndBtn);
		}

	}
}
