/*
 * Shows text centred in a button-like view whose background and text colours come from a numeric
 * style preset. loadRes maps the preset to resource ids through inherited setters and then applies
 * a uniform buttonPadding. STYLE_HOLLOW_BLUE_PROGRESS is the only loading style: for it, onDraw
 * paints a foreground bar under the text whose width follows mProgress from 0 to 100. pauseLoading
 * and resumeLoading swap that foreground between a paused look and the normal one, and switchSkin
 * reloads it for the current skin and pause state.
 */
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.view.Gravity;

import com.tencent.mtt.uifw2.base.ui.util.DrawableTintUtils;
import com.tencent.xiafan.R;
import com.tencent.mtt.base.res.ResourceUtils;

public class StyledTextView extends QBTextView {

	/**
	 * The values are not grouped by kind; any id outside these, including -1, falls to the default
	 * branch of loadRes, which sets only padding.
	 */
	public static final int STYLE_WORD_BLUE = 1;
	public static final int STYLE_WORD_RED = 2;
	public static final int STYLE_WORD_WHITE = 3;
	public static final int STYLE_BG_BLUE = 13;
	public static final int STYLE_WORD_BLUE_DIALOG = 16;
	public static final int STYLE_BLUE = 4;
	public static final int STYLE_RED = 5;
	public static final int STYLE_WHITE = 6;
	public static final int STYLE_HOLLOW_BLUE = 7;
	public static final int STYLE_HOLLOW_GRAY = 8;
	public static final int STYLE_HOLLOW_YELLOW = 9;
	public static final int STYLE_HOLLOW_GREEN = 10;
	public static final int STYLE_HOLLOW_BLUE_PROGRESS = 11;
	public static final int STYLE_HOLLOW_RED = 12;
	
	/**
	 * Starts at -1, so a constructor passing -1 makes setStyle see no change and skip loadRes
	 * entirely; such a view gets no preset resources and no button padding.
	 */
	private int mStyleID = -1;
	private int mProgress = 0;
	
	protected Drawable mLoadingFg;
	/**
	 * Foreground looked up by name. switchSkin prefers it over mLoadingFgIntId, while
	 * resumeLoading uses it only when mLoadingFgIntId is 0.
	 */
	protected String mLoadingFgId = ImageResIds.NO_NAME;
	private int mLoadingFgIntId = ImageResIds.NO_ID;
	protected int mLoadingPauseFgIntId = ImageResIds.NO_ID;
	private int mLoadingFgColorIntId = ImageResIds.NO_ID;
	/**
	 * Reused on each draw instead of allocating. After the bar is drawn, it holds the padded
	 * content box.
	 */
	protected Rect mRefreshRect = new Rect();
	/**
	 * Set by pauseLoading and cleared by resumeLoading; while it is set, switchSkin restores the
	 * paused look.
	 */
	private boolean mPaused;

	public StyledTextView(Context context) {
		this(context, -1);
	}
	
	public StyledTextView(Context context, boolean f) {
		this(context, -1, f);
	}

	public StyledTextView(Context context, int styleID) {
		this(context, styleID, true);
	}
	
	public StyledTextView(Context context, int styleID, boolean f) {
		super(context, f);
		setGravity(Gravity.CENTER);
		setStyle(styleID);
	}

	public void setStyle(int styleID) {
		// Reloads only on a change, so calling it again with the same id does not reapply
		// resources that were overridden since.
		if (mStyleID != styleID) {
			mStyleID = styleID;
			loadRes();
		}
	}
	
	/**
	 * Clamped to 0..100, so -5 stores 0 and 150 stores 100. postInvalidate allows this to be
	 * called off the UI thread.
	 */
	public void setProgress(int progress) {
		if (progress < 0) {
			mProgress = 0;
		} else if (progress > 100) {
			mProgress = 100;
		} else {
			mProgress = progress;
		}
		postInvalidate();
	}
	
	public void loadRes() {
		switch (mStyleID){
			case STYLE_RED:
				setBackgroundNormalPressDisableIds(
					R.drawable.solidButtonBg, 0, 
					R.drawable.solidButtonBgPressed, 0, 
					R.drawable.solidButtonBg, 128);
				setTextColorNormalPressDisableIds(
					R.color.redButtonText, R.color.redButtonText, 
					R.color.buttonTextDisabled, 255);
				break;
			case STYLE_WHITE:
				setBackgroundNormalPressDisableIds(
					R.drawable.solidButtonBg, 0, 
					R.drawable.solidButtonBgPressed, 0, 
					R.drawable.solidButtonBg, 128);
				setTextColorNormalPressDisableIds(
					R.color.whiteButtonText, R.color.whiteButtonText, 
					R.color.buttonTextDisabled, 255);
				break;
			case STYLE_BG_BLUE:
                setBackgroundNormalPressDisableIds(
					0, R.color.blueText, 
					0, R.color.buttonPressedAccent, 
					R.drawable.solidButtonBg, 128);
                setTextColorNormalPressDisableIds(
					R.color.buttonPressedAccent, R.color.blueText, 
					R.color.buttonTextDisabled, 255);
		        break;
            case STYLE_WORD_RED:
                setBackgroundNormalPressIds(0, 0, 0, R.color.wordButtonPressedBg);
                setTextColorNormalPressDisableIds(
					R.color.redButtonText, R.color.redButtonText, 
					R.color.buttonTextDisabled, 128);
                break;
            case STYLE_WORD_WHITE:
                setBackgroundNormalPressIds(0, 0, 0, R.color.wordButtonPressedBg);
                setTextColorNormalPressDisableIds(
					R.color.wordWhiteText, R.color.wordWhiteText, 
					R.color.buttonTextDisabled, 128);
                break;
            case STYLE_WORD_BLUE:
                setBackgroundNormalPressIds(0, 0, 0, R.color.wordButtonPressedBg);
                setTextColorNormalPressDisableIds(
					R.color.blueText, R.color.blueText, 
					R.color.buttonTextDisabled, 128);
                break;
            case STYLE_WORD_BLUE_DIALOG:
                setBackgroundNormalPressIds(0, 0, 0, R.color.wordButtonPressedBg);
                setTextColorNormalPressDisableIds(
					R.color.blueText, R.color.blueText, 
					R.color.dialogButtonTextDisabled, 128);
                break;
            case STYLE_BLUE:
                setBackgroundNormalPressDisableIds(
					R.drawable.solidButtonBg, 0,
					R.drawable.solidButtonBgPressed, 0, 
					R.drawable.solidButtonBg, 128);
                setTextColorNormalPressDisableIds(
					R.color.blueText, R.color.blueText, 
					R.color.buttonTextDisabled, 255);
		        break;
		    case STYLE_HOLLOW_BLUE:
                // These hollow styles drop the named foreground and the drawable. The int ids set
                // by an earlier progress style or by setLoadingFg are kept.
                mLoadingFgId = ImageResIds.NO_NAME;
                mLoadingFg = null;
            	setBackgroundNormalPressDisableIds(
					R.drawable.hollowBlueBg, 0, 
					R.drawable.hollowBlueBgPressed, 0, 0, 128);
                setTextColorNormalPressDisableIds(
					R.color.blueText, R.color.buttonPressedAccent, 0, 128);
                setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.hollowButtonTextSize));
                break;
            case STYLE_HOLLOW_GRAY:
            	setBackgroundNormalPressDisableIds(
					R.drawable.hollowGrayBg, R.color.hollowGray, 0, 0, 0, 128);
                setTextColorNormalPressDisableIds(
					R.color.hollowGray, R.color.hollowGray, 0, 128);
                setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.hollowButtonTextSize));
                break;
            case STYLE_HOLLOW_YELLOW:
                mLoadingFgId = ImageResIds.NO_NAME;
                mLoadingFg = null;
            	setBackgroundNormalPressDisableIds(
					R.drawable.hollowYellowBg, 0, 
					R.drawable.hollowYellowBgPressed, 0, 0, 128);
                setTextColorNormalPressDisableIds(
					R.color.hollowYellowText, R.color.buttonPressedAccent, 0, 128);
                setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.hollowButtonTextSize));
                break;
            case STYLE_HOLLOW_GREEN:
                mLoadingFgId = ImageResIds.NO_NAME;
                mLoadingFg = null;
            	setBackgroundNormalPressDisableIds(
					R.drawable.hollowGreenBg, 0, 
					R.drawable.hollowGreenBgPressed, 0, 0, 128);
                setTextColorNormalPressDisableIds(
					R.color.hollowGreenText, R.color.buttonPressedAccent, 0, 128);
                setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.hollowButtonTextSize));
                break;
            case STYLE_HOLLOW_BLUE_PROGRESS:
                mLoadingFgIntId = R.drawable.hollowBlueProgressFg;
                mLoadingPauseFgIntId = R.drawable.hollowBlueProgressPausedFg;
                // Loaded with the current skinMode of the inherited resource manager; this is the
                // only preset that makes onDraw paint the bar.
                mLoadingFg = ResourceUtils.getDrawable(mLoadingFgIntId, mQBTextViewResourceManager.skinMode);
		    	setBackgroundNormalIds(R.drawable.hollowBlueBg, 0);
		    	setTextColorNormalIds(R.color.blueText);
		    	setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.hollowButtonTextSize));
		    	break;
            case STYLE_HOLLOW_RED:
                mLoadingFgId = ImageResIds.NO_NAME;
                mLoadingFg = null;
				setBackgroundNormalPressDisableIds(
					R.drawable.hollowRedBg, R.color.hollowRed, 0, 0, 0, 128);
                setTextColorNormalPressDisableIds(
					R.color.hollowRed, R.color.hollowRed, 0, 128);
				setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.hollowButtonTextSize));
				break;
            default:
		        break;
		}
		
		// Runs after every branch, including default, so any style that reaches loadRes gets equal
		// padding on all sides.
		setPadding(ResourceUtils.getDimensionPixelSize(R.dimen.buttonPadding), ResourceUtils.getDimensionPixelSize(R.dimen.buttonPadding), ResourceUtils.getDimensionPixelSize(R.dimen.buttonPadding), ResourceUtils.getDimensionPixelSize(R.dimen.buttonPadding));
	}
	
    protected void onDraw(Canvas canvas) {
    	
		// The bar is drawn before super.onDraw so the text lands on top of it. Its width is the
		// foreground's intrinsic width plus a share of the remaining inner width. For example,
		// with a width of 200, 10 px padding each side, intrinsic width 20 and progress 50, the
		// result is 20 + (200 - 20 - 20) * 0.5 = 100, spanning x 10 to 110. At progress 100 it is
		// 180, ending at x 190, the right padding edge.
		if (isLoadingStyle() && mLoadingFg != null && mProgress > 0) {
			int barWidth = mLoadingFg.getIntrinsicWidth() + 
		    		(int) ((getWidth() - mLoadingFg.getIntrinsicWidth() - getPaddingLeft() - getPaddingRight()) * (mProgress / 100f));
		    // Inside this branch isLoadingStyle() is true, so the rectangle starts at the left and
		    // top padding and stops at the bottom padding.
		    mRefreshRect.set(isLoadingStyle() ? getPaddingLeft() : 0, 
		    				 isLoadingStyle() ? getPaddingTop() : 0,
		    				 (isLoadingStyle() ? getPaddingLeft() : 0) + barWidth,
		    				 getHeight() - (isLoadingStyle() ? getPaddingBottom() : 0));
		    mLoadingFg.setBounds(mRefreshRect);
		    mLoadingFg.draw(canvas);
		    // The rectangle is reset to the full padded content area once the bar is done.
		    mRefreshRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		}
    	super.onDraw(canvas);
    }
    
    /**
     * Switches the foreground to an int id, discards any name, and tints it when a colour id is
     * given. It changes neither the style nor mPaused and does not redraw.
     */
    public void setLoadingFg(@DrawableRes int drawableId, @ColorRes int color)
    {
    	mLoadingFgIntId = drawableId;
    	mLoadingFgId = ImageResIds.NO_NAME;
    	mLoadingFgColorIntId = color;
    	mLoadingFg = ResourceUtils.getDrawable(mLoadingFgIntId, mQBTextViewResourceManager.skinMode);
    	if (mLoadingFgColorIntId != ImageResIds.NO_ID) {
    		mLoadingFg = DrawableTintUtils.tint(mLoadingFg, ResourceUtils.getColor(mLoadingFgColorIntId));
    	}    	
    }
    protected boolean isLoadingStyle() {
    	return mStyleID == STYLE_HOLLOW_BLUE_PROGRESS;
    }
    /**
     * Runs once until resumeLoading is called. It uses the dedicated paused image when one is set,
     * otherwise it tints the current drawable. colorId holds the resolved colour value, not a
     * resource id.
     */
    public void pauseLoading(){
    	if(isLoadingStyle() && mLoadingFg != null && !mPaused){
    		if (mLoadingPauseFgIntId != ImageResIds.NO_ID){
    			mLoadingFg = ResourceUtils.getDrawable(mLoadingPauseFgIntId, mQBTextViewResourceManager.skinMode);
    		} else {
        		int colorId = ResourceUtils.getColor(R.color.loadingPausedTint);
        		mLoadingFg = DrawableTintUtils.tint(mLoadingFg, colorId);
    		}
    		mPaused = true;
    	}
    }
    /**
     * Reloads from the int id when it is nonzero, reapplying any tint colour; otherwise it reloads
     * by name.
     */
    public void resumeLoading(){
    	if(isLoadingStyle() && mPaused){
    		mPaused = false;
    		if (mLoadingFgIntId != 0){
    	    	mLoadingFg = ResourceUtils.getDrawable(mLoadingFgIntId, mQBTextViewResourceManager.skinMode);
    	    	if(mLoadingFgColorIntId != 0) {
    	    		mLoadingFg = DrawableTintUtils.tint(mLoadingFg, ResourceUtils.getColor(mLoadingFgColorIntId));
    	    	}
    	    } else {
        		mLoadingFg = ResourceUtils.getDrawable(mLoadingFgId, mQBTextViewResourceManager.skinMode);
    	    } 		
    	}
    }
    
    /**
     * Runs for every style, so mLoadingFg can be reloaded even when onDraw will not use it. When
     * paused, it reloads the paused image or re-tints a freshly loaded base image. Otherwise the
     * name wins over the int id, and only the int-id path applies the tint colour.
     */
    public void switchSkin() {
    	super.switchSkin();
    	setPadding(ResourceUtils.getDimensionPixelSize(R.dimen.buttonPadding), ResourceUtils.getDimensionPixelSize(R.dimen.buttonPadding), ResourceUtils.getDimensionPixelSize(R.dimen.buttonPadding), ResourceUtils.getDimensionPixelSize(R.dimen.buttonPadding));
    	if(mPaused){
    		if (mLoadingPauseFgIntId != ImageResIds.NO_ID){
    			mLoadingFg = ResourceUtils.getDrawable(mLoadingPauseFgIntId, mQBTextViewResourceManager.skinMode);
    		} else {
        		int colorId = ResourceUtils.getColor(R.color.loadingPausedTint);
    	    	if(mLoadingFgId != ImageResIds.NO_NAME) {
    	    		mLoadingFg = ResourceUtils.getDrawable(mLoadingFgId, mQBTextViewResourceManager.skinMode);
    	    	} else {
    		    	mLoadingFg = ResourceUtils.getDrawable(mLoadingFgIntId, mQBTextViewResourceManager.skinMode);
    	    	}    			
        		mLoadingFg = DrawableTintUtils.tint(mLoadingFg, colorId);
    		}
    		return;
    	}
    	if(mLoadingFgId != ImageResIds.NO_NAME) {
    		mLoadingFg = ResourceUtils.getDrawable(mLoadingFgId, mQBTextViewResourceManager.skinMode);
    		return;
    	}
    	mLoadingFg = ResourceUtils.getDrawable(mLoadingFgIntId, mQBTextViewResourceManager.skinMode);
    	if(mLoadingFgColorIntId != ImageResIds.NO_ID) {
    		mLoadingFg = DrawableTintUtils.tint(mLoadingFg, ResourceUtils.getColor(mLoadingFgColorIntId));
    	}
    }
}
