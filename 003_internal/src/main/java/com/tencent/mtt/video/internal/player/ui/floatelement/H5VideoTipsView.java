/*
 * Builds a floating tip panel for the video player that stacks a thumbnail image, a "played /
 * total" time row and a thin non-clickable progress bar, top to bottom. The constructor sizes
 * everything from TBSResources dimensions and shrinks height, text and padding when not full
 * screen. Callers use reset to choose which of the time row and bar is shown for a tip type, then
 * push updates through updateTextTip, which moves the bar for types 0 to 2 and refreshes the image
 * and both time strings.
 */
package com.tencent.mtt.video.internal.player.ui.floatelement;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.internal.player.ui.base.VideoSeekBar;
import com.tencent.tbs.common.resources.TBSResources;

import java.util.HashMap;

public class H5VideoTipsView extends LinearLayout {
	
	private TextView mPlayText;
	private TextView mTotalText;
	private LinearLayout timeLayout;
	private VideoSeekBar mLiteSeekBar;
	/**
	 * Added first, so it sits above the time row and the seek bar in the vertical layout.
	 */
	private ImageView mImage; 
	private int mTextSize;
	private int mPadding;
	/**
	 * Hash of the last drawable name passed to setTipsImage; -1 until the first call, so the first
	 * image is always loaded.
	 */
	private int mImageId = -1;
	/**
	 * Tip type fixed at construction; getMesureWidth uses it to decide how to build the text it
	 * measures.
	 */
	private int mCurrentType = -1;
	private Context mContext;
	
	/**
	 * Cache of measured pixel widths keyed by text length, filled by getMesureWidth.
	 */
	private HashMap<Integer,Integer> mWidthMap = new HashMap<Integer,Integer>();
	private int mMesureWidth = -1;
	private int mMesureHeight = -1;
	
	public H5VideoTipsView(Context context,int type,boolean isFullScreen) {
		super(context);
		mContext = context;
		mCurrentType = type;
		
		// 初始化数据
		mMesureHeight = TBSResources.getDimensionPixelSize("video_dp_63");
		mTextSize = TBSResources.getDimensionPixelSize("video_dp_12");
		mPadding = TBSResources.getDimensionPixelSize("video_dp_16");
		// 小屏处理，高度和字体缩小20%，边距缩小30%
		if (!isFullScreen) {
			mMesureHeight *= 0.8;
			mTextSize *= 0.8;
			mPadding *= 0.7;
		}
		
		// 背景，无论何时都一样
		setBackgroundDrawable(TBSResources.getDrawable("video_hint_bkg"));
		setOrientation(LinearLayout.VERTICAL);
		
		// 缩略图，无论何时都需要显示
		mImage = new ImageView(context);
		mImage.setScaleType(ScaleType.CENTER_INSIDE);
		LinearLayout.LayoutParams imageParams = new LayoutParams(
        		LayoutParams.MATCH_PARENT,
        		LayoutParams.WRAP_CONTENT
        );
		imageParams.topMargin = TBSResources.getDimensionPixelSize("video_dp_14");
		addView(mImage,imageParams);
		
		// 时间布局
		timeLayout = new LinearLayout(context);
		timeLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams timeParms = new LinearLayout.LayoutParams(
        		LayoutParams.MATCH_PARENT, 
        		LayoutParams.WRAP_CONTENT
        );
		// Gap between the thumbnail and the time row; reset rewrites this margin for types 0 to 2.
		timeParms.topMargin = TBSResources.getDimensionPixelSize("video_dp_4");
		
		// 已经播放的时间
		mPlayText = new TextView(context);
		mPlayText.setText("00:00");
		LinearLayout.LayoutParams textParms = new LinearLayout.LayoutParams(
        		LayoutParams.MATCH_PARENT, 
        		LayoutParams.WRAP_CONTENT
        );
		// With weight 1 on both outer texts and right/left gravity, the separator stays centred
		// and the two times hug it from either side.
		textParms.weight = 1;
		mPlayText.setLayoutParams(textParms);
		mPlayText.setTextSize(TypedValue.COMPLEX_UNIT_PX,mTextSize);
		mPlayText.setTextColor(TBSResources.getColor("video_menu_text_color"));
		mPlayText.setSingleLine();
		mPlayText.setGravity(Gravity.RIGHT);
		timeLayout.addView(mPlayText);
		
		// 分隔符
		TextView text = new TextView(context);
		text.setText(" / ");
		// The separator and total time share this colour, while the played time uses the resource
		// colour.
		text.setTextColor(Color.parseColor("#7fffffff"));
		LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
        		LayoutParams.WRAP_CONTENT,
        		LayoutParams.WRAP_CONTENT
        );
		text.setLayoutParams(parms);
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX,mTextSize);
		text.setSingleLine();
		text.setGravity(Gravity.CENTER);
		timeLayout.addView(text);
		
		// 总的播放时间
		mTotalText = new TextView(context);
		mTotalText.setText("00:00");
		mTotalText.setTextColor(Color.parseColor("#7fffffff"));
		LinearLayout.LayoutParams textParms2 = new LinearLayout.LayoutParams(
        		LayoutParams.MATCH_PARENT, 
        		LayoutParams.WRAP_CONTENT
        );
		textParms2.weight = 1;
		mTotalText.setLayoutParams(textParms);
		mTotalText.setTextSize(TypedValue.COMPLEX_UNIT_PX,mTextSize);
		mTotalText.setSingleLine();
		mTotalText.setGravity(Gravity.LEFT);
		timeLayout.addView(mTotalText);
		addView(timeLayout,timeParms);
		
		// 进度条
		mLiteSeekBar = createSeekBar();
		LinearLayout.LayoutParams seekBarParams = new LinearLayout.LayoutParams(
        		LayoutParams.MATCH_PARENT, 
        		LayoutParams.WRAP_CONTENT
        );
		seekBarParams.leftMargin = TBSResources.getDimensionPixelSize("video_dp_16");
		seekBarParams.rightMargin = TBSResources.getDimensionPixelSize("video_dp_16");
		seekBarParams.topMargin = TBSResources.getDimensionPixelSize("video_dp_12");
		addView(mLiteSeekBar,seekBarParams);
	}
	
	/**
	 * Only types 0, 1 and 2 move the bar; for any other type the bar keeps its old progress, while
	 * the image and texts are updated in every case.
	 */
	protected void updateTextTip(String playtime, String totaltime, String imageId,int progress,int type) {
		switch (type) {
		case 0	:
			// Progress is on the 0..100 scale set by createSeekBar.
			this.mLiteSeekBar.setProgress(progress);
			break;
		case 1	:
			this.mLiteSeekBar.setProgress(progress);
			break;
		case 2	:
			this.mLiteSeekBar.setProgress(progress);
			break;
		default:
			break;
		}
		setTipsImage(imageId);
		setTipsText(playtime, totaltime);
	}
	
	/**
	 * The id must be non-null because its hashCode is read; the drawable is reloaded only when
	 * that hash differs from the last one, so repeated calls with the same name skip the resource
	 * lookup.
	 */
	public void setTipsImage(String id) {
		int ids = id.hashCode();
		if (ids != mImageId) {
			this.mImage.setImageDrawable(TBSResources.getDrawable(id));
			mImageId = ids;
		}
	}
	
	public void setTipsText(String playtime, String totaltime) {
		try {
			this.mPlayText.setText(playtime);
			this.mTotalText.setText(totaltime);
		} catch (Exception ex) {
			
		}
	}
	
	/**
	 * Caches by length, so "12:34" and "59:59" share one entry: each becomes "00:00", is measured
	 * once with the played-time paint, rounded up with ceil and stored under key 5.
	 */
	private int getMesureWidth(String text) {
		int width;
		if (mWidthMap.containsKey(text.length())) {
			width = mWidthMap.get(text.length());
		}
		else{
			String mesureText = null;
			switch (mCurrentType) {
			case 0		:
				// Replacing each digit with 0 makes the width depend only on the text's shape, not
				// on which digits it holds.
				mesureText = text.replaceAll("\\d", "0");
				break;
			case 1		:
				mesureText = text.replaceAll("\\d", "0");
				break;
			case 2		:
				mesureText = text.replaceAll("\\d", "0");
				break;
			case 3	:
				mesureText = text.replaceAll("\\d", "0");
				break;
			default:
				break;
			}
			LogUtils.d("riceTips","mesureText"+mesureText);
			width = (int) Math.ceil(mPlayText.getPaint().measureText(mesureText));
			mWidthMap.put(text.length(), width);
		}
		return width;
	}
	
	/**
	 * Min and max height are set to the same resource so the bar is drawn as a fixed thin line; it
	 * is not clickable, so it only displays progress.
	 */
	private VideoSeekBar createSeekBar() {
		VideoSeekBar seekBar = new VideoSeekBar(mContext);
		seekBar.setMinHeight(TBSResources.getDimensionPixelSize("video_dp_1_5"));
		seekBar.setMaxHeight(TBSResources.getDimensionPixelSize("video_dp_1_5"));
		seekBar.setClickable(false);
		seekBar.setMax(100);
		LayerDrawable progressDrawable = createProgressDrawable();
		seekBar.setProgressDrawable(progressDrawable);
		return seekBar;
	}
	
	/**
	 * Three layers bottom to top: full-width track, secondary progress and main progress, each a
	 * ColorDrawable clipped from the left edge.
	 */
	private LayerDrawable createProgressDrawable() {
        int backgroundColor = Color.parseColor("#1fffffff");
    	int secondaryProgressColor = Color.parseColor("#4fffffff");
    	int progressColor = Color.parseColor("#ffffffff");
	
        ClipDrawable bg = new ClipDrawable(new ColorDrawable(backgroundColor), Gravity.LEFT,ClipDrawable.HORIZONTAL);
        ClipDrawable cache = new ClipDrawable(new ColorDrawable(secondaryProgressColor), Gravity.LEFT,ClipDrawable.HORIZONTAL);
        ClipDrawable progress = new ClipDrawable(new ColorDrawable(progressColor), Gravity.LEFT,ClipDrawable.HORIZONTAL);
        Drawable[] layers = new Drawable[]{bg,cache,progress};
        // ClipDrawable levels run 0 to 10000; level 10000 shows the whole track, which no progress
        // id drives.
        bg.setLevel(10*1000);
        LayerDrawable progressDrawable = new LayerDrawable(layers);
        // These ids let the ProgressBar find the layers whose clip levels it sets from progress
        // and secondary progress.
        progressDrawable.setId(0, android.R.id.background);
        progressDrawable.setId(1, android.R.id.secondaryProgress);
        progressDrawable.setId(2, android.R.id.progress);
        return progressDrawable;
	}
	
	/**
	 * Types 0 to 2 show the bar and hide the time row; type 3 does the reverse. Unknown types
	 * change nothing.
	 */
	public void reset(int type) {
		switch (type) {
		case 0	:
			this.mLiteSeekBar.setVisibility(VISIBLE);
			// The cast is valid because timeLayout was added to this LinearLayout with
			// LinearLayout.LayoutParams.
			LinearLayout.LayoutParams params = (LayoutParams) this.timeLayout.getLayoutParams();
			params.topMargin = TBSResources.getDimensionPixelSize("video_dp_4");
			timeLayout.setLayoutParams(params);
			this.timeLayout.setVisibility(View.GONE);
			break;
		case 1	:
			this.mLiteSeekBar.setVisibility(VISIBLE);
			LinearLayout.LayoutParams params1 = (LayoutParams) this.timeLayout.getLayoutParams();
			params1.topMargin = TBSResources.getDimensionPixelSize("video_dp_4");
			timeLayout.setLayoutParams(params1);
			this.timeLayout.setVisibility(View.GONE);
			break;
		case 2	:
			this.mLiteSeekBar.setVisibility(VISIBLE);
			LinearLayout.LayoutParams params2 = (LayoutParams) this.timeLayout.getLayoutParams();
			params2.topMargin = TBSResources.getDimensionPixelSize("video_dp_4");
			timeLayout.setLayoutParams(params2);
			this.timeLayout.setVisibility(View.GONE);
			break;
		case 3	:
			this.mLiteSeekBar.setVisibility(View.GONE);
			this.timeLayout.setVisibility(VISIBLE);
			LinearLayout.LayoutParams params3 = (LayoutParams) this.timeLayout.getLayoutParams();
			// This bottom margin stays set if reset is later called with types 0 to 2, which only
			// rewrite the top margin.
			params3.bottomMargin = TBSResources.getDimensionPixelSize("video_dp_1");
			timeLayout.setLayoutParams(params3);
			break;
		default:
			break;
		}
	}
	
	
}
