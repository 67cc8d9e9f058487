/*
 * Builds an overlay panel for a video with three parts: a top bar holding a back button and a
 * title, a central row with three share buttons and a replay button, and a bottom card showing
 * another video's cover, title and play count. The constructor builds the whole view tree once and
 * then calls applyLayoutMode(2). Later applyLayoutMode calls resize, re-margin, show or hide and
 * reorder those same children for modes 1, 2 and 3, without rebuilding them. setTitleVideo
 * supplies the video used for the top title and for sharing, and setBoundVideo fills the bottom
 * card. Every clickable child routes through onClick by its view id, which either calls
 * VideoHelper.share, calls back into the FeedsVideoContainer listener, or sends an action to the
 * static current player.
 */
package com.tencent.mtt.browser.video.feedsvideo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.ui.image.AsyncImageView;
import com.tencent.mtt.browser.video.feedsvideo.MTT.AppFeedsRecommendedVideo;
import com.tencent.mtt.browser.video.feedsvideo.util.VideoHelper;
import com.tencent.mtt.browser.video.facade.VideoPlayer;
import com.tencent.mtt.uifw2.base.ui.widget.BottomShadowView;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.xiafan.R;

/**
 * 分享页
 */
public class FeedsVideoCardView extends QBLinearLayout implements OnClickListener{
	/**
	 * Image view that paints a filled circle behind its own image. It is used for the share and
	 * replay buttons.
	 */
	public class CircleMaskImageView extends QBImageView {
		Paint fillPaint = new Paint();
		/**
		 * ARGB colour for the circle. It is set on fillPaint at every draw, so changing this field
		 * takes effect on the next onDraw.
		 */
		int   fillColor = 0x19ffffff;
		
		public CircleMaskImageView(Context context) {
			super(context);	
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			
			// The radius is the smaller half-dimension, so the circle always fits inside the view.
			// For example, a 156x156 px icon gives a centre of (78, 78) and a radius of 78,
			// touching all four edges. On a non-square view it touches only the shorter sides.
			int centerX = getWidth()/2;
			int centerY = getHeight()/2;
			fillPaint.setColor(fillColor);
			canvas.drawCircle(centerX, centerY, Math.min(centerX, centerY), fillPaint);
			
			// The circle is drawn before super.onDraw, so the image is painted on top of it.
			// Swapping the order would hide the image under the fill.
			super.onDraw(canvas);
		}
	}
	
	/**
	 * These field initializers run after the implicit super(context) call, so getContext() is
	 * already valid here. All children exist before the constructor body starts adding them.
	 */
	QBImageView backButton = new QBImageView(getContext());
	QBTextView titleView = new QBTextView(getContext());
	QBLinearLayout topBar = new QBLinearLayout(getContext());
	QBLinearLayout contentRow = new QBLinearLayout(getContext());

	/**
	 * Share buttons; their ids 1, 2 and 3 select the matching branch in onClick.
	 */
	QBImageView shareIcon1 = new CircleMaskImageView(getContext());
	QBImageView shareIcon2 = new CircleMaskImageView(getContext());
	QBImageView shareIcon3 = new CircleMaskImageView(getContext());
	
	BottomShadowView shareDivider = new BottomShadowView(getContext());	
	QBLinearLayout shareIconRow = new QBLinearLayout(getContext());
	QBTextView shareLabel = new QBTextView(getContext());
	QBLinearLayout shareColumn = new QBLinearLayout(getContext());
	
	QBImageView replayIcon = new CircleMaskImageView(getContext());
	QBTextView  replayLabel = new QBTextView(getContext());
	QBLinearLayout replayColumn = new QBLinearLayout(getContext());

	
	AsyncImageView coverImage = new AsyncImageView(getContext());
	QBImageView playIcon = new QBImageView(getContext());
	QBFrameLayout coverContainer = new QBFrameLayout(getContext());
	QBTextView videoTitle = new QBTextView(getContext());

	QBTextView playCountText = new QBTextView(getContext());
	QBLinearLayout infoColumn = new QBLinearLayout(getContext());
	
	/**
	 * Horizontal card whose dispatchDraw adds a 1 px outline over its children.
	 */
	QBLinearLayout videoCard = new QBLinearLayout(getContext()) {
		int strokeColor = 0x33ffffff;
		Paint strokePaint = new Paint();	
		
		@Override
		public void dispatchDraw(Canvas canvas) {
			// The children draw first and the outline last, so the border stays visible above the
			// cover image.
			super.dispatchDraw(canvas);
			strokePaint.setStyle(Paint.Style.STROKE);
			strokePaint.setColor(strokeColor);
			// The rectangle ends at width-1 and height-1 so the default 1 px stroke lands on the
			// last pixel row and column instead of past the bounds. The card's 1 px padding keeps
			// the children off that border.
			canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, strokePaint);
			
		}
	};
	
	/**
	 * Default icon side and gap in pixels, computed once at construction. Modes 2 and 3 restore
	 * these values; mode 1 replaces the size with 40 dp.
	 */
	int iconSize = ResourceUtils.dpToPx(52);
	int iconMargin = ResourceUtils.dpToPx(32);
	/**
	 * Receives the replay, ready and cover callbacks from onClick, which dereferences it without a
	 * check, so clicks on those views require a non-null listener.
	 */
	FeedsVideoContainer listener = null;
	
	public FeedsVideoCardView(Context context, FeedsVideoContainer _listener) {
		super(context);
		setBackgroundColor(0xe5000000);
		setOrientation(VERTICAL);

		listener = _listener;
		// This padding is the same one mode 2 sets. The applyLayoutMode(2) call at the end of the
		// constructor re-applies it anyway.
		setPadding(ResourceUtils.dpToPx(16), ResourceUtils.dpToPx(12),  ResourceUtils.dpToPx(16),  ResourceUtils.dpToPx(20));
		
		int backSize = ResourceUtils.dpToPx(28);
		// The top bar has a fixed height equal to the back button size. The back button uses
		// MATCH_PARENT height, so it becomes a backSize square.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, backSize);
		topBar.setOrientation(LinearLayout.HORIZONTAL);
		topBar.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		addView(topBar, lp);
		
		backButton.setId(8);
		backButton.setOnClickListener(this);
		backButton.setImageNormalIds(R.drawable.backIcon, R.color.backIconColor);	
		lp = new LinearLayout.LayoutParams(backSize, LayoutParams.MATCH_PARENT);
		topBar.addView(backButton,lp);		
		
		// The placeholder text shown here is replaced by setTitleVideo.
		titleView.setTextSize(ResourceUtils.dpToPx(17));
		titleView.setText("测试文字测试文字测试文字测试文字测试文字测试文字测试文字测试文字测试文字");
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		titleView.setSingleLine();
		titleView.setIncludeFontPadding(false);
		titleView.setEllipsize(TruncateAt.END);
		lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Weight 1 lets the title take all the width left after the back button, and the end
		// ellipsis cuts any overflow.
		lp.weight = 1;
		topBar.addView(titleView, lp);
		
		lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// In this vertical root, weight 1 gives contentRow all the height between topBar and
		// videoCard, and its centre gravity keeps the buttons in the middle of that space.
		lp.weight = 1;
		contentRow.setOrientation(LinearLayout.HORIZONTAL);
		contentRow.setGravity(Gravity.CENTER);
		addView(contentRow, lp);
		
		
		
		
		shareColumn.setOrientation(LinearLayout.VERTICAL);
		contentRow.addView(shareColumn, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		
		shareIconRow.setOrientation(LinearLayout.HORIZONTAL);
		shareIconRow.setGravity(Gravity.CENTER_VERTICAL);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		shareColumn.addView(shareIconRow, lp);
		
		//share icons
		
		shareIcon1.setImageNormalIds(R.drawable.shareIconFirst);
		shareIcon1.setScaleType(ImageView.ScaleType.FIT_XY);		
		shareIcon1.setId(1);
		shareIcon1.setOnClickListener(this);
		
		// Each share icon, including the third, gets iconMargin on its right. The third icon's
		// margin is the gap before the divider, and mode 3 sets it to 0 once the divider is
		// hidden.
		lp = new LayoutParams(iconSize, iconSize);
		lp.rightMargin = iconMargin;
		shareIconRow.addView(shareIcon1, lp);	
		

		shareIcon2.setImageNormalIds(R.drawable.shareIconSecond);
		shareIcon2.setScaleType(ImageView.ScaleType.FIT_XY);		
		shareIcon2.setId(2);
		shareIcon2.setOnClickListener(this);		
		lp = new LayoutParams(iconSize, iconSize);
		lp.rightMargin = iconMargin;
		shareIconRow.addView(shareIcon2, lp);
		
		shareIcon3.setImageNormalIds(R.drawable.shareIconThird);
		shareIcon3.setScaleType(ImageView.ScaleType.FIT_XY);
		shareIcon3.setId(3);
		shareIcon3.setOnClickListener(this);		
		lp = new LayoutParams(iconSize, iconSize);
		lp.rightMargin = iconMargin;
		shareIconRow.addView(shareIcon3, lp);
		
		

		// Thin vertical rule after the share icons. Modes 1 and 2 show it and mode 3 hides it.
		lp = new LinearLayout.LayoutParams(ResourceUtils.dpToPx(1), ResourceUtils.dpToPx(37));
		shareDivider.setBackgroundColor(0x66ffffff);
		shareIconRow.addView(shareDivider, lp);
		
		shareLabel.setTextSize(ResourceUtils.dpToPx(15));
		shareLabel.setText("分享到");
		
		shareLabel.setTextColor(0xff9b9b9b);
		shareLabel.setGravity(Gravity.CENTER);
		shareLabel.setIncludeFontPadding(false);
		// The label reuses id 3, so onClick treats a tap on the share label exactly like a tap on
		// the third share icon.
		shareLabel.setId(3);
		shareLabel.setOnClickListener(this);		
		lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT); 
		lp.topMargin = ResourceUtils.dpToPx(12);
		// The right margin mirrors the icon row's trailing margin, so the centred label lines up
		// under the icons rather than under the gap.
		lp.rightMargin = iconMargin; 		
		shareColumn.addView(shareLabel, lp);
		
		
		
		replayColumn.setOrientation(LinearLayout.VERTICAL);
		contentRow.addView(replayColumn, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		
		replayIcon.setImageNormalIds(R.drawable.replayIcon);
		
		replayIcon.setId(9);
		replayIcon.setOnClickListener(this);		
		lp = new LayoutParams(iconSize, iconSize);
		// The left margin is the spacing between the share group and the replay group while they
		// sit side by side. Mode 3 sets it to 0 when the groups are stacked vertically.
		lp.leftMargin = iconMargin;
		replayColumn.addView(replayIcon, lp);
		
		
		replayLabel.setTextSize(ResourceUtils.dpToPx(15));
		replayLabel.setText("重播");
		replayLabel.setGravity(Gravity.CENTER_HORIZONTAL);		
		replayLabel.setTextColor(0xff9b9b9b);		
		replayLabel.setIncludeFontPadding(false);
		// Both the label (id 4) and the icon (id 9) reach the same replay branch in onClick.
		replayLabel.setId(4);
		replayLabel.setOnClickListener(this);		
		lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.topMargin = ResourceUtils.dpToPx(12);
		lp.leftMargin = iconMargin;
		replayColumn.addView(replayLabel, lp);
		
		videoCard.setOrientation(LinearLayout.HORIZONTAL);
		// One pixel of padding on each side keeps the cover and info column inside the outline
		// drawn by dispatchDraw.
		videoCard.setPadding(1, 1, 1, 1);
		videoCard.setId(10);
		videoCard.setOnClickListener(this);
		lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ResourceUtils.dpToPx(84));
		addView(videoCard, lp);
		
		coverContainer.setId(5);
		coverContainer.setOnClickListener(this);
		// The cover area is 148 dp wide in modes 1 and 2 and 98 dp in mode 3. Its right margin,
		// set in applyLayoutMode, separates it from the text column.
		lp = new LayoutParams(ResourceUtils.dpToPx(148), LayoutParams.MATCH_PARENT);
		videoCard.addView(coverContainer, lp);
		
		// The solid placeholder fills the cover area until setUrl's image arrives.
		coverImage.setPlaceHolderDrawable(new ColorDrawable(0xffe1e6ef));
		
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		flp.gravity = Gravity.CENTER;
		coverContainer.addView(coverImage, flp);
		
		playIcon.setImageNormalIds(R.drawable.playIcon);
		playIcon.setScaleType(ImageView.ScaleType.FIT_XY);
		flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		flp.gravity = Gravity.CENTER;
		// Both FrameLayout children are centred, and the play icon is added second, so it draws
		// over the cover image.
		coverContainer.addView(playIcon, flp);
		
		infoColumn.setOrientation(LinearLayout.VERTICAL);
		infoColumn.setGravity(Gravity.CENTER);
		lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Weight 1 gives the text column whatever width the cover container leaves in the card.
		lp.weight = 1;
		videoCard.addView(infoColumn, lp);
		
		
		videoTitle.setTextSize(ResourceUtils.dpToPx(17));
		videoTitle.setIncludeFontPadding(false);
		videoTitle.setMaxLines(1);
		videoTitle.setEllipsize(TruncateAt.END);
		
		videoTitle.setText("测试文字测试文字测试文字测试文字测试文字测试文字测试文字测试文字测试文字测试文字");
		videoTitle.setId(6);
		videoTitle.setOnClickListener(this);
		
		lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.bottomMargin = ResourceUtils.dpToPx(8);
		infoColumn.addView(videoTitle, lp);
		
		
		playCountText.setIncludeFontPadding(false);
		playCountText.setSingleLine();
		playCountText.setTextColor(0xff9b9b9b);
		playCountText.setTextSize(ResourceUtils.dpToPx(16));
		playCountText.setEllipsize(TruncateAt.END);
		// The sample count here is replaced by setBoundVideo.
		playCountText.setText("9999万次观看");
		
		playCountText.setId(7);
		playCountText.setOnClickListener(this);
		lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		infoColumn.addView(playCountText, lp);	
		
		// Applies the default mode. Because boundVideo is still null at this point, videoCard
		// starts out GONE.
		applyLayoutMode(2);
		
		// Consumes clicks on the card background so they don't reach views underneath.
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}

			
		});
	}
	
	/**
	 * Video whose title fills the top bar and whose fields are shared by the three share actions.
	 * When it is null, or its video is null, the share taps do nothing.
	 */
	AppFeedsRecommendedVideo titleVideo = null;
	public void setTitleVideo(AppFeedsRecommendedVideo _titleVideo) {
		titleVideo = _titleVideo;
		
		// A null item or a null nested video clears the title text instead of leaving the previous
		// title visible.
		if (titleVideo != null && titleVideo.video != null) {
			titleView.setText(titleVideo.video.title);
		}
		else {
			titleView.setText("");
		}
	}
	
	/**
	 * Video shown in the bottom card. applyLayoutMode reads whether it is null to decide the
	 * card's visibility.
	 */
	AppFeedsRecommendedVideo boundVideo = null;
	/**
	 * When passed null, this keeps the previous cover, title and count, and it never changes
	 * videoCard's visibility. To show the card, call this before applyLayoutMode with mode 2 or 3.
	 */
	public void setBoundVideo(AppFeedsRecommendedVideo _boundVideo) {
		boundVideo = _boundVideo;
		
		if (boundVideo != null) {
			// A non-null item must carry a non-null video here, because video is dereferenced
			// without a check.
			coverImage.setUrl(boundVideo.video.coverUrl);
			videoTitle.setText(boundVideo.video.title);
			// The play count is formatted by VideoHelper.formatCount with the same suffix the
			// constructor's sample text ends in.
			playCountText.setText(VideoHelper.formatCount(boundVideo.video.playCount, "观看"));
		}
	}
	
	
	/**
	 * Re-lays out the existing children for mode 1, 2 or 3, and any other value changes nothing.
	 * Each branch sets the same group of properties, except that mode 1 leaves coverContainer's
	 * right margin at whatever the last mode set. The LayoutParams objects are edited in place,
	 * and the removeView and addView at the end of each branch request a new layout pass.
	 */
	public void applyLayoutMode(int mode) {
		switch(mode) {
		// Mode 3 has a larger bottom padding, no divider, zeroed side margins and a smaller 56 dp
		// card. It stacks the two groups vertically at the bottom, with the share column raised by
		// a 62 dp margin and the replay column by 44 dp.
		case 3:
				setPadding(ResourceUtils.dpToPx(16), ResourceUtils.dpToPx(12),  ResourceUtils.dpToPx(16),  ResourceUtils.dpToPx(36));
				shareDivider.setVisibility(View.GONE);
				contentRow.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
				shareLabel.setTextSize(ResourceUtils.dpToPx(15));
				replayLabel.setTextSize(ResourceUtils.dpToPx(15));
				
				((LinearLayout.LayoutParams)shareIcon3.getLayoutParams()).width = iconSize;
				((LinearLayout.LayoutParams)shareIcon3.getLayoutParams()).height = iconSize;				
				((LinearLayout.LayoutParams)shareIcon2.getLayoutParams()).width = iconSize;
				((LinearLayout.LayoutParams)shareIcon2.getLayoutParams()).height = iconSize;				
				((LinearLayout.LayoutParams)shareIcon1.getLayoutParams()).width = iconSize;
				((LinearLayout.LayoutParams)shareIcon1.getLayoutParams()).height = iconSize;
				((LinearLayout.LayoutParams)replayIcon.getLayoutParams()).width = iconSize;
				((LinearLayout.LayoutParams)replayIcon.getLayoutParams()).height = iconSize;
				
				((LinearLayout.LayoutParams)coverContainer.getLayoutParams()).rightMargin = ResourceUtils.dpToPx(8);
				
				((LinearLayout.LayoutParams)shareColumn.getLayoutParams()).bottomMargin = ResourceUtils.dpToPx(62);
				((LinearLayout.LayoutParams)replayColumn.getLayoutParams()).bottomMargin = ResourceUtils.dpToPx(44);
				
				((LinearLayout.LayoutParams)shareIcon3.getLayoutParams()).rightMargin = 0;
				((LinearLayout.LayoutParams)shareLabel.getLayoutParams()).rightMargin = 0; 
				((LinearLayout.LayoutParams)replayLabel.getLayoutParams()).leftMargin = 0;
				((LinearLayout.LayoutParams)replayIcon.getLayoutParams()).leftMargin = 0;
				
				((LinearLayout.LayoutParams)videoCard.getLayoutParams()).height = ResourceUtils.dpToPx(56);
				((LinearLayout.LayoutParams)coverContainer.getLayoutParams()).width = ResourceUtils.dpToPx(98);
				
				topBar.setVisibility(View.VISIBLE);
				
				// The card is shown only when setBoundVideo already supplied a video.
				if (boundVideo != null)
					videoCard.setVisibility(View.VISIBLE);
				else
					videoCard.setVisibility(View.GONE);
				
				
				// Moving replayColumn to index 0 puts replay above share in the vertical stack.
				// Mode 1 or 2 later moves shareColumn back to index 0, restoring the order share,
				// replay.
				contentRow.setOrientation(VERTICAL);
				contentRow.removeView(replayColumn);
				contentRow.addView(replayColumn, 0);
			break;
			// Mode 2 is the constructor's default: a horizontal row with the divider shown, 52 dp
			// icons with iconMargin spacing, and an 84 dp card.
			case 2:
				setPadding(ResourceUtils.dpToPx(16), ResourceUtils.dpToPx(12),  ResourceUtils.dpToPx(16),  ResourceUtils.dpToPx(20));
				shareDivider.setVisibility(View.VISIBLE);
				contentRow.setGravity(Gravity.CENTER);
				shareLabel.setTextSize(ResourceUtils.dpToPx(15));
				replayLabel.setTextSize(ResourceUtils.dpToPx(15));
				
				((LinearLayout.LayoutParams)shareIcon3.getLayoutParams()).width = iconSize;
				((LinearLayout.LayoutParams)shareIcon3.getLayoutParams()).height = iconSize;				
				((LinearLayout.LayoutParams)shareIcon2.getLayoutParams()).width = iconSize;
				((LinearLayout.LayoutParams)shareIcon2.getLayoutParams()).height = iconSize;				
				((LinearLayout.LayoutParams)shareIcon1.getLayoutParams()).width = iconSize;
				((LinearLayout.LayoutParams)shareIcon1.getLayoutParams()).height = iconSize;
				((LinearLayout.LayoutParams)replayIcon.getLayoutParams()).width = iconSize;
				((LinearLayout.LayoutParams)replayIcon.getLayoutParams()).height = iconSize;
				
				((LinearLayout.LayoutParams)coverContainer.getLayoutParams()).rightMargin = ResourceUtils.dpToPx(16);
				
				((LinearLayout.LayoutParams)shareColumn.getLayoutParams()).bottomMargin = 0;
				((LinearLayout.LayoutParams)replayColumn.getLayoutParams()).bottomMargin = 0;
				
				((LinearLayout.LayoutParams)shareIcon3.getLayoutParams()).rightMargin = iconMargin;
				((LinearLayout.LayoutParams)shareLabel.getLayoutParams()).rightMargin = iconMargin; 
				((LinearLayout.LayoutParams)replayLabel.getLayoutParams()).leftMargin = iconMargin;
				((LinearLayout.LayoutParams)replayIcon.getLayoutParams()).leftMargin = iconMargin;
				
				((LinearLayout.LayoutParams)videoCard.getLayoutParams()).height = ResourceUtils.dpToPx(84);
				((LinearLayout.LayoutParams)coverContainer.getLayoutParams()).width = ResourceUtils.dpToPx(148);
				
				topBar.setVisibility(View.VISIBLE);
				
				if (boundVideo != null)
					videoCard.setVisibility(View.VISIBLE);
				else
					videoCard.setVisibility(View.GONE);
				
				contentRow.setOrientation(HORIZONTAL);
				
				// This undoes mode 3's reordering. If the current order is replay, share, removing
				// shareColumn and re-adding it at 0 gives share, replay. If share is already
				// first, the order does not change.
				contentRow.removeView(shareColumn);
				contentRow.addView(shareColumn, 0);
			break;
			// Mode 1 is a compact variant with 40 dp icons and 14 dp labels, and with both the top
			// bar and the video card hidden whatever boundVideo holds.
			case 1:
				setPadding(ResourceUtils.dpToPx(16), ResourceUtils.dpToPx(12),  ResourceUtils.dpToPx(16),  ResourceUtils.dpToPx(20));
				shareDivider.setVisibility(View.VISIBLE);
				contentRow.setGravity(Gravity.CENTER);
				shareLabel.setTextSize(ResourceUtils.dpToPx(14));
				replayLabel.setTextSize(ResourceUtils.dpToPx(14));
				
				((LinearLayout.LayoutParams)shareIcon3.getLayoutParams()).width = ResourceUtils.dpToPx(40);
				((LinearLayout.LayoutParams)shareIcon3.getLayoutParams()).height = ResourceUtils.dpToPx(40);				
				((LinearLayout.LayoutParams)shareIcon2.getLayoutParams()).width = ResourceUtils.dpToPx(40);
				((LinearLayout.LayoutParams)shareIcon2.getLayoutParams()).height = ResourceUtils.dpToPx(40);				
				((LinearLayout.LayoutParams)shareIcon1.getLayoutParams()).width = ResourceUtils.dpToPx(40);
				((LinearLayout.LayoutParams)shareIcon1.getLayoutParams()).height = ResourceUtils.dpToPx(40);
				((LinearLayout.LayoutParams)replayIcon.getLayoutParams()).width = ResourceUtils.dpToPx(40);
				((LinearLayout.LayoutParams)replayIcon.getLayoutParams()).height = ResourceUtils.dpToPx(40);
				
				((LinearLayout.LayoutParams)shareColumn.getLayoutParams()).bottomMargin = 0;
				((LinearLayout.LayoutParams)replayColumn.getLayoutParams()).bottomMargin = 0;
				
				((LinearLayout.LayoutParams)shareIcon3.getLayoutParams()).rightMargin = iconMargin;
				((LinearLayout.LayoutParams)shareLabel.getLayoutParams()).rightMargin = iconMargin; 
				((LinearLayout.LayoutParams)replayLabel.getLayoutParams()).leftMargin = iconMargin;
				((LinearLayout.LayoutParams)replayIcon.getLayoutParams()).leftMargin = iconMargin;
				
				((LinearLayout.LayoutParams)videoCard.getLayoutParams()).height = ResourceUtils.dpToPx(84);
				((LinearLayout.LayoutParams)coverContainer.getLayoutParams()).width = ResourceUtils.dpToPx(148);
				
				topBar.setVisibility(View.GONE);
				videoCard.setVisibility(View.GONE);
				
				contentRow.setOrientation(HORIZONTAL);
				
				contentRow.removeView(shareColumn);
				contentRow.addView(shareColumn, 0);
				
				
				break;
		}

	}

	/**
	 * Dispatches by view id. Ids 1, 2 and 3 share titleVideo through VideoHelper with a different
	 * final argument each. Ids 4 and 9 replay the video. Id 8 forwards an action to the current
	 * player. Ids 5, 6, 7 and 10 notify the listener that the card was chosen.
	 */
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		// The last argument is the only one that differs between the three share branches (4, 8
		// and 1). The cover URL is read from the listener's coverView, so the listener must be
		// non-null.
		case 3: {
			if (titleVideo != null && titleVideo.video != null) 
				VideoHelper.share(getContext(),
	                titleVideo.video.title, titleVideo.video.videoUrl,3, 0x20, titleVideo.video.tags,
	                listener.coverView.getUrl(), 4);
			
			break;
		}
		case 2: {
			if (titleVideo != null && titleVideo.video != null) 
				VideoHelper.share(getContext(),
	                titleVideo.video.title, titleVideo.video.videoUrl,3, 0x20, titleVideo.video.tags,
	                listener.coverView.getUrl(), 8);
			
			break;
		}
		case 1: {
			if (titleVideo != null && titleVideo.video != null) 
				VideoHelper.share(getContext(),
	                titleVideo.video.title, titleVideo.video.videoUrl,3, 0x20, titleVideo.video.tags,
	                listener.coverView.getUrl(), 1);
			
			break;
		}
		// The cover is shown first and playback restarted second, both through the container
		// listener.
		case 4:
		case 9:
			listener.showCover(true);
			listener.startPlay(false);
			break;
		case 8:  //back
			// The player comes from a static field on FeedsVideoContainer, so this view acts on
			// whichever player is current at tap time. If none is set, the tap does nothing.
			VideoPlayer player = FeedsVideoContainer.currentPlayer;
			if (player != null) {
				player.handleAction(101);
			}
			break;
		// The cover, the title, the play count and the card background all lead to the same
		// listener callback, so a tap anywhere on the card behaves the same.
		case 5:
		case 6:
		case 7:
		case 10:
			listener.onReady();
			break;
		}
	
	}
}
