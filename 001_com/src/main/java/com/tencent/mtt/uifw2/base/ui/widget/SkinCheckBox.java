/*
 * Shows a checkbox whose check image is a four-entry StateListDrawable covering checked or
 * unchecked combined with enabled or disabled. Each image is loaded through ResourceUtils with the
 * skinMode of resourceManager. updateDrawables builds the list, installs it and records the size
 * of the unchecked image. The constructor and switchSkin both call it, so a skin change rebuilds
 * every image. The three draw overrides drop RuntimeExceptions raised while drawing, and
 * requestLayout can skip one request when resourceManager asks for it.
 */
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimationHelper;
import com.tencent.xiafan.R;
import com.tencent.mtt.base.res.ResourceUtils;

public class SkinCheckBox extends QBSimpleCheckBoxBase implements QBSkinView {

	/**
	 * Intrinsic size of the unchecked enabled image, filled in by updateDrawables. It stays -2
	 * until that image loads, and a rebuild whose image comes back null leaves it unchanged.
	 */
	protected int imageWidth = -2;
	protected int imageHeight = -2;

	protected ImageResIds resourceManager;
	
	public String normalImageName = ImageResIds.NO_NAME;
	public String checkedImageName = ImageResIds.NO_NAME;	
	public String disabledImageName = ImageResIds.NO_NAME;
	public String checkedDisabledImageName = ImageResIds.NO_NAME;
	
	/**
	 * For each state, a nonzero id wins over the matching name; set an id to 0 to have
	 * updateDrawables look the image up by that name instead.
	 */
	public int normalImageId = R.drawable.checkboxUnchecked;
	public int checkedImageId = R.drawable.checkboxChecked;	
	public int disabledImageId = R.drawable.checkboxUnchecked;
	public int checkedDisabledImageId = R.drawable.checkboxChecked;
	
    /**
     * Images are requested scaled to this size only when both values differ from -1; if either is
     * -1, the images keep their natural size.
     */
    protected int targetWidth = -1;
    protected int targetHeight = -1;

	public SkinCheckBox(Context context, boolean f)
	{
		super(context);
		// Must be created before updateDrawables, which reads its skinMode for every lookup.
		resourceManager = new ImageResIds(this, f);
		ViewAnimationHelper.prepare(this);
        updateDrawables();
		
	}

    @Override
    public void setChecked(boolean checked)
    {
        super.setChecked(checked);
    }
	
    public void updateDrawables()
    {
        StateListDrawable states = new StateListDrawable() {

            // Alpha is reset to 255 on each state change, then set to 128 when the new state set
            // lacks state_enabled, so the disabled images are drawn at reduced opacity as well. A
            // null or empty state set keeps 255. The negative attribute in the pattern matches
            // when that state is absent.
            protected boolean onStateChange(int[] states) {
                setAlpha(255);
                if (null != states && states.length > 0) {
                    if (StateSet.stateSetMatches(new int[] { -android.R.attr.state_enabled }, states)) {
                        setAlpha(128);
                    }
                }
                return super.onStateChange(states);
            }
        };
        
        Drawable normalDraw = null;
        if(targetWidth != -1 && targetHeight != -1)
        {
            if (normalImageId == 0) {
                normalDraw = ResourceUtils.getSizedDrawable(normalImageName, targetWidth, targetHeight, resourceManager.skinMode);
            } else {
                normalDraw = ResourceUtils.getSizedDrawable(normalImageId, targetWidth, targetHeight, resourceManager.skinMode);
            }
        }
        else
        {
            if (normalImageId == 0) {
                normalDraw = ResourceUtils.getDrawable(normalImageName, resourceManager.skinMode);
            } else {
                normalDraw = ResourceUtils.getDrawable(normalImageId, resourceManager.skinMode);
            }
        }

        // Each entry names both the checked and the enabled attribute, positively or negatively,
        // so the four entries are disjoint and together cover every combination of the two.
        states.addState(new int[] { -android.R.attr.state_checked, android.R.attr.state_enabled }, normalDraw);

        Drawable checkedDraw = null;
        if(targetWidth != -1 && targetHeight != -1)
        {
            if (checkedImageId == 0) {
                checkedDraw = ResourceUtils.getSizedDrawable(checkedImageName, targetWidth, targetHeight, resourceManager.skinMode);
            } else {
                checkedDraw = ResourceUtils.getSizedDrawable(checkedImageId, targetWidth, targetHeight, resourceManager.skinMode);
            }
        }
        else
        {
            if (checkedImageId == 0) {
                checkedDraw = ResourceUtils.getDrawable(checkedImageName, resourceManager.skinMode);
            } else {
                checkedDraw = ResourceUtils.getDrawable(checkedImageId, resourceManager.skinMode);
            }
        }

        states.addState(new int[] { android.R.attr.state_checked, android.R.attr.state_enabled }, checkedDraw);

        Drawable disableDraw = null;
        
        if(targetWidth != -1 && targetHeight != -1)
        {
            if (disabledImageId == 0) {
                disableDraw = ResourceUtils.getSizedDrawable(disabledImageName, targetWidth,targetHeight, resourceManager.skinMode);
            } else {
                disableDraw = ResourceUtils.getSizedDrawable(disabledImageId, targetWidth,targetHeight, resourceManager.skinMode);
            }
        }
        else
        {
            if (disabledImageId == 0) {
                disableDraw = ResourceUtils.getDrawable(disabledImageName, resourceManager.skinMode);
            } else {
                disableDraw = ResourceUtils.getDrawable(disabledImageId, resourceManager.skinMode);
            }
        }

        states.addState(new int[] { -android.R.attr.state_checked, -android.R.attr.state_enabled }, disableDraw);
        
        Drawable checkedDisableDraw = null;
        if(targetWidth != -1 && targetHeight != -1)
        {
            if (checkedDisabledImageId == 0) {
                checkedDisableDraw = ResourceUtils.getSizedDrawable(checkedDisabledImageName, targetWidth,targetHeight, resourceManager.skinMode);
            } else {
                checkedDisableDraw = ResourceUtils.getSizedDrawable(checkedDisabledImageId, targetWidth,targetHeight, resourceManager.skinMode);
            }
        }
        else
        {
            if (checkedDisabledImageId == 0) {
                checkedDisableDraw = ResourceUtils.getDrawable(checkedDisabledImageName, resourceManager.skinMode);
            } else {
                checkedDisableDraw = ResourceUtils.getDrawable(checkedDisabledImageId, resourceManager.skinMode);
            }
        }

        states.addState(new int[] { android.R.attr.state_checked, -android.R.attr.state_enabled }, checkedDisableDraw);

        setCheckDrawable(states);

        // Padding is cleared on every rebuild, including the one after a skin switch.
        setPadding(0, 0, 0, 0);

        // Only the unchecked enabled image sets the reported size; the other three images can
        // differ without changing it.
        if(normalDraw != null)
        {
            imageWidth = normalDraw.getIntrinsicWidth();
            imageHeight = normalDraw.getIntrinsicHeight();
        }

    }
	
    public int getImageWidth()
	{
		return imageWidth;
	}
	
	public int getImageHeight()
	{
			return imageHeight;
	}
	
	@Override
	public void switchSkin()
	{
		// Rebuilding the whole list picks up the current skinMode for all four images.
		updateDrawables();
		
	}

    @Override
    public ImageResIds getQBViewResourceManager() {
        return null;
    }

    @Override
    public void draw(Canvas canvas) {
        // IllegalArgumentException and any other RuntimeException from drawing are swallowed, so
        // the frame draws partly or not at all instead of throwing; dispatchDraw and onDraw below
        // do the same.
        try {
            super.draw(canvas);
        } catch (IllegalArgumentException e) {

        }
        catch (RuntimeException e){

        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            super.dispatchDraw(canvas);
        }
        catch (IllegalArgumentException e) {

        }
        catch (RuntimeException e){

        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        }
        catch (IllegalArgumentException e) {

        }
        catch (RuntimeException e){

        }
    }

    @Override
    public void requestLayout() {
        // the resource manager may ask to swallow a single layout request
        if(resourceManager!=null &&resourceManager.ignoreNextLayout){
            // Clearing the flag means exactly one request is skipped; the next call reaches
            // super.requestLayout.
            resourceManager.ignoreNextLayout = false;
        }
        else{
            super.requestLayout();
        }
    }

}
