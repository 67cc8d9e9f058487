/*
 * Shrinks pager pages toward a fixed mask point while a mask region is set, and otherwise undoes
 * that scaling and falls back to the base transform. A region counts only with at least two
 * entries whose first two are positive. With one set, pages at position 0 or more are scaled,
 * pivoted through the current page's proxy and shifted toward the region point. Pages in [-1, 0)
 * get a translation of -position × width, and lower positions take the base path.
 */
package com.tencent.mtt.browser.window.templayer;

import android.graphics.Canvas;
import android.view.View;

import com.tencent.mtt.browser.window.BrowserWindow;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.uifw2.base.ui.viewpager.QBViewPager;

public class TempLayerPageTransformer extends PageTransformer {

	private boolean hasMaskRegion = false;
	private int[] maskRegion;
	private boolean slideEnabled = true;

    public TempLayerPageTransformer(QBViewPager vp) {
		super(vp);
	}

	@Override
	public void transformPage(View page, float position) {
		
		if(hasMaskRegion && position >= -1){
				
			int viewWidth = viewPager.getWidth();
			int viewHeight = viewPager.getHeight();

			float fTranslateX = 0;
			float fTranslateY = 0;

            if(position < 0) // [-1,0)
            {
            	fTranslateX = -position * viewWidth;	            	
            }
            else if(position >=0 )  //[0,+Infinity]
            {
                float newTranslationX = 0 + -position * viewWidth;

                float scale = 1;
                if (slideEnabled == true) {
                	// Scale at position 0 is 1 either way. At 0.5 the curve gives 1.325 - 0.4375 +
                	// 0.1 = 0.9875, against 0.5 for the linear form, and at 1 the curve ends at
                	// 0.1.
                	scale = (1 - position) * 2.65f - 1.75f * (1 - position) * (1 - position) + 0.1f;
                } else {
                	scale = 1 - position;
                }
                
                page.setScaleX(scale);
                page.setScaleY(scale);
                
                BrowserWindow window = BrowserWindowManager.getInstance().getBrowserWindow();
                if (window != null) {
	                NewPageFrame f = (NewPageFrame) window.getCurrentPage();	
	                if (f != null) {
	                	f.getBussinessProxy().setPivot(page, scale, scale);
	                }
                }

                // With width 1000, position 0.5 and scale 0.5: -500, minus 250 for the centering
                // term, plus maskRegion[0] × 0.5 (200 for a region x of 400), gives -550.
                float newTranslationX_2 = -(viewWidth - viewWidth * scale) / 2 + newTranslationX;
                float newTranslationY = -(viewHeight - viewHeight * scale) / 2 + 0;
                //mask的offset再加上偏移量
                newTranslationX_2 = (maskRegion[0]) * (1 - scale) + newTranslationX_2;	   
                newTranslationY = (maskRegion[1]) * (1 - scale) + newTranslationY;	   
                
                fTranslateX = newTranslationX_2;
                fTranslateY = newTranslationY;
            }

            page.setTranslationX(fTranslateX);
            page.setTranslationY(fTranslateY);
            
		}
		else
		{
	        float fScaleX = page.getScaleX();
	        float fScaleY = page.getScaleY();
	        if ((fScaleX != 1.0f) || (fScaleY != 1.0f) )
	        {
	            page.setScaleX(1.0f);
	            page.setScaleY(1.0f);
	        }
	        
            float fTy = page.getTranslationY();
            if (fTy != 0)
            {
                page.setTranslationY(0);
            }
		
			super.transformPage(page, position);
		}
	}
	
    @Override
    public void drawLayers(Canvas canvas)
    {
    	// Base layers are drawn only when no mask region is set.
    	if(hasMaskRegion == false)
    		super.drawLayers(canvas);
    }
	
	public void setMaskRegion(int[] maskRegion, boolean slideEnabled) {
		// Keeps the caller's array itself, but hasMaskRegion is computed once here, so later
		// writes to the array move the target without switching the mode.
		this.maskRegion = maskRegion;
		this.slideEnabled = slideEnabled;
		hasMaskRegion = (this.maskRegion!=null && this.maskRegion.length>1 && this.maskRegion[0]>0 &&this.maskRegion[1]>0);
	}
}
