/*
 * Draws a rating as a row of star icons from the view's top-left corner, after the inherited
 * drawing. The row holds filled stars for the whole part of the score, then at most one half star,
 * then white stars up to the total count. initRes loads the three icons. On the default skin it
 * darkens them with a semi-transparent black SRC_ATOP filter, and on other skins it clears any
 * filter; both constructors and switchSkin call it.
 */
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.browser.setting.manager.SkinManager;
import com.tencent.xiafan.R;

public class StarRatingView  extends BottomShadowView {

    
	private int mStarTotalNumber = 0;
	
	private double mScore = 0;

    private final int TOP_PADDING = 0;
    private int mMaskColor = Color.argb(0x7d, 0x00, 0x00, 0x00);
    
    private Drawable mYellowStar = null;
    private Drawable mSemiStar = null;
    private Drawable mWhiteStar = null;
    
    /**
     * Star size and gap are converted from dp once per instance; star i starts at (STAR_WIDTH +
     * STAR_BETWEEN_MARGIN) * i pixels from the left, and every star is square.
     */
    private final int STAR_BETWEEN_MARGIN = ResourceUtils.dpToPx(2);
    
    private final int STAR_WIDTH = ResourceUtils.dpToPx(12);

    public StarRatingView(Context context, boolean f) {
		super(context, f);
        initRes();
	}
	
	public StarRatingView(Context context){
		super(context);
        initRes();
	}
    
    private void initRes(){
        mYellowStar = ResourceUtils.getDrawable(R.drawable.starYellow);
        mSemiStar = ResourceUtils.getDrawable(R.drawable.starSemi);
        mWhiteStar = ResourceUtils.getDrawable(R.drawable.starWhite);

        if (SkinManager.getInstance().isDefaultSkin()) {
            if (mYellowStar != null) {
                mYellowStar.setColorFilter(mMaskColor, PorterDuff.Mode.SRC_ATOP);
            }
            if (mSemiStar != null) {
                mSemiStar.setColorFilter(mMaskColor, PorterDuff.Mode.SRC_ATOP);
            }
            if (mWhiteStar != null) {
                mWhiteStar.setColorFilter(mMaskColor, PorterDuff.Mode.SRC_ATOP);
            }
        } else {
            if (mYellowStar != null) {
                mYellowStar.clearColorFilter();
            }
            if (mSemiStar != null) {
                mSemiStar.clearColorFilter();
            }
            if (mWhiteStar != null) {
                mWhiteStar.clearColorFilter();
            }
        }        
    }
    
    @Override
    public void switchSkin() {
        super.switchSkin();
        // Fresh drawables are fetched so the filter matches the new skin; invalidate then redraws
        // with them.
        initRes();
        invalidate();
    }

    public void setStarTotalNumber(int total)
    {
    	mStarTotalNumber = total;
    }
    
    /**
     * Neither setter nor setStarInfo redraws; new values take effect at the next onDraw.
     */
    public void setStarScore(double score)
    {
    	mScore = score;
    }
    
	public void setStarInfo(int total, double score)
	{
    	mStarTotalNumber = total;
    	mScore = score;
	}
    
    @Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		//画星级
		int StarNum = (int)mScore;
		int semiNum = 0;
		// The fraction decides rounding: below 0.25 it is dropped, from 0.25 up to 0.75 it adds a
		// half star, and at 0.75 or above it adds a whole filled star. For score 3.6 and total 5:
		// three filled stars, a half star at index 3 starting at 42dp, then one white star. A
		// score of 3.8 gives four filled stars and one white.
		double tempScore = mScore - StarNum;
		if(tempScore >= 0.75)
		{
			StarNum = StarNum + 1;
		}
		else if(tempScore >= 0.25 && tempScore < 0.75)
		{
			semiNum = 1;
		}

		int i = 0;
		for(i = 0; i< StarNum; i++)
		{
			int firstleft = (STAR_WIDTH + STAR_BETWEEN_MARGIN) * i;
			int tempTop = 0;
			if(mYellowStar != null)
			{
				mYellowStar.setBounds(firstleft, tempTop,  firstleft + STAR_WIDTH, tempTop + STAR_WIDTH);
				mYellowStar.draw(canvas);
			}
		}
		
		if(semiNum > 0)
		{
			int firstleft = (STAR_WIDTH + STAR_BETWEEN_MARGIN) * i;
			int tempTop = 0;
			if(mSemiStar != null)
			{
				mSemiStar.setBounds(firstleft, tempTop,  firstleft + STAR_WIDTH, tempTop + STAR_WIDTH);
				mSemiStar.draw(canvas);
			}
			// i moves past the half star so the white loop begins after it.
			i++;
		}
		
		for(; i < mStarTotalNumber; i++)
		{
			int firstleft = (STAR_WIDTH + STAR_BETWEEN_MARGIN) * i;
			int tempTop = 0;
			if(mWhiteStar != null)
			{
				mWhiteStar.setBounds(firstleft, tempTop,  firstleft + STAR_WIDTH, tempTop + STAR_WIDTH);
				mWhiteStar.draw(canvas);
			}
		}
	}

}
