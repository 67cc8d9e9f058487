/*
 * A checkbox whose button image is rebuilt from skin resources. updateDrawable loads one drawable
 * for each combination of checked and enabled and wraps them in a StateListDrawable that lowers
 * alpha when disabled. It then installs that drawable as the button. It runs at construction and
 * on each switchSkin, so changes to the public id and name fields show only after one of those
 * calls. The ImageResIds helper supplies the secondary-home flag for every lookup, can take over
 * animations and can skip one layout request.
 */
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.widget.CheckBox;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.uifw2.base.ui.animation.support.ViewAnimSupport;
import com.tencent.xiafan.R;

public class SkinCheckBox2 extends CheckBox implements QBSkinView {

    /**
     * Set from the unchecked-normal drawable after each updateDrawable, and left at WRAP_CONTENT
     * when that drawable is null.
     */
    protected int mIntrinsicWidth = LayoutParams.WRAP_CONTENT; // the drawable intrinsic width (bounds)
    protected int mIntrinsicHeight = LayoutParams.WRAP_CONTENT; // the drawable intrinsic height (bounds)

    /**
     * A name is used only for the state whose matching id field is 0.
     */
    public String mUncheckedNormalName = ImageResIds.DEFAULT_RES_NAME;
    public String mCheckedNormalName = ImageResIds.DEFAULT_RES_NAME;

    public String mUncheckedDisabledName = ImageResIds.DEFAULT_RES_NAME;
    public String mCheckedDisabledName = ImageResIds.DEFAULT_RES_NAME;

    public int mUncheckedNormalId = R.drawable.checkboxOff;
    public int mCheckedNormalId = R.drawable.checkboxOn;

    public int mUncheckedDisabledId = R.drawable.checkboxOff;
    public int mCheckedDisabledId = R.drawable.checkboxOn;

    /**
     * Drawables are loaded at a fixed size only when both mWidth and mHeight differ from
     * MATCH_PARENT. As initialized they are both MATCH_PARENT, so the unsized lookups run.
     */
    protected int mWidth = LayoutParams.MATCH_PARENT;

    protected int mHeight = LayoutParams.MATCH_PARENT;

    protected ImageResIds mResourceManager;

    public SkinCheckBox2(Context context,boolean isSecondaryHome) {
        super(context);
        // The resource manager must exist before updateDrawable runs, because every lookup there
        // reads its isSecondaryHome flag.
        mResourceManager = new ImageResIds(this,isSecondaryHome);
        ViewAnimSupport.prepare(this);


        setGravity(Gravity.CENTER);
        updateDrawable();
    }

    public SkinCheckBox2(Context context) {
        this(context,true);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
    }

    @Override
    public void switchSkin() {
        updateDrawable();
    }

    public void updateDrawable() {
        // Alpha is reset to 255 on every state change. It drops to 128 when a non-empty state set
        // lacks state_enabled, so a disabled box draws at about half opacity whichever image is
        // chosen. A null or empty state set keeps full alpha.
        StateListDrawable stateListDrawable = new StateListDrawable() {
            @Override
            protected boolean onStateChange(int[] stateSet) {
                setAlpha(255);
                if (stateSet != null && stateSet.length > 0){
                    if (StateSet.stateSetMatches(new int[]{-android.R.attr.state_enabled}, stateSet)){
                        setAlpha(128);
                    }
                }
                return super.onStateChange(stateSet);
            }
        };
        //not checked
        Drawable uncheckedNormalDrawable = null;
        // In each of the four blocks, id 0 selects the lookup by name and any other id is loaded
        // directly.
        if(mWidth != LayoutParams.MATCH_PARENT && mHeight != LayoutParams.MATCH_PARENT){
            if(mUncheckedNormalId == 0){
                uncheckedNormalDrawable = ResourceUtils.getSizedDrawable(mUncheckedNormalName,mWidth,mHeight,mResourceManager.isSecondaryHome);
            } else{
                uncheckedNormalDrawable = ResourceUtils.getSizedDrawable(mUncheckedNormalId,mWidth,mHeight,mResourceManager.isSecondaryHome);
            }
        }else{
            if(mUncheckedNormalId == 0){
                uncheckedNormalDrawable = ResourceUtils.getDrawable(mUncheckedNormalName,mResourceManager.isSecondaryHome);
            }else{
                uncheckedNormalDrawable = ResourceUtils.getDrawable(mUncheckedNormalId,mResourceManager.isSecondaryHome);
            }
        }
        // Each of the four state specs fixes both checked and enabled, so every combination of the
        // two matches exactly one entry.
        stateListDrawable.addState(new int[]{-android.R.attr.state_checked, android.R.attr.state_enabled}, uncheckedNormalDrawable);

        //checked
        Drawable checkedNormalDrawable = null;
        if(mWidth != LayoutParams.MATCH_PARENT && mHeight != LayoutParams.MATCH_PARENT){
            if(mCheckedNormalId == 0){
                checkedNormalDrawable = ResourceUtils.getSizedDrawable(mCheckedNormalName,mWidth,mHeight,mResourceManager.isSecondaryHome);
            }else{
                checkedNormalDrawable = ResourceUtils.getSizedDrawable(mCheckedNormalId,mWidth,mHeight,mResourceManager.isSecondaryHome);
            }
        }else{
            if(mCheckedNormalId == 0){
                checkedNormalDrawable = ResourceUtils.getDrawable(mCheckedNormalName,mResourceManager.isSecondaryHome);
            }else{
                checkedNormalDrawable = ResourceUtils.getDrawable(mCheckedNormalId,mResourceManager.isSecondaryHome);
            }
        }
        stateListDrawable.addState(new int[]{android.R.attr.state_checked, android.R.attr.state_enabled}, checkedNormalDrawable);

        //disable uncheck
        Drawable uncheckedDisabledDrawable = null;

        if(mWidth != LayoutParams.MATCH_PARENT && mHeight != LayoutParams.MATCH_PARENT){
            if(mUncheckedDisabledId == 0){
                uncheckedDisabledDrawable = ResourceUtils.getSizedDrawable(mUncheckedDisabledName,mWidth, mHeight,mResourceManager.isSecondaryHome);
            }else{
                uncheckedDisabledDrawable = ResourceUtils.getSizedDrawable(mUncheckedDisabledId,mWidth, mHeight,mResourceManager.isSecondaryHome);
            }
        }else{
            if(mUncheckedDisabledId == 0){
                uncheckedDisabledDrawable = ResourceUtils.getDrawable(mUncheckedDisabledName,mResourceManager.isSecondaryHome);
            }else{
                uncheckedDisabledDrawable = ResourceUtils.getDrawable(mUncheckedDisabledId,mResourceManager.isSecondaryHome);
            }
        }
        stateListDrawable.addState(new int[]{-android.R.attr.state_checked,-android.R.attr.state_enabled}, uncheckedDisabledDrawable);

        //disable checked
        Drawable checkedDisabledDrawable = null;
        if(mWidth != LayoutParams.MATCH_PARENT && mHeight != LayoutParams.MATCH_PARENT){
            if(mCheckedDisabledId == 0){
                checkedDisabledDrawable = ResourceUtils.getSizedDrawable(mCheckedDisabledName,mWidth, mHeight,mResourceManager.isSecondaryHome);
            }else{
                checkedDisabledDrawable = ResourceUtils.getSizedDrawable(mCheckedDisabledId,mWidth, mHeight,mResourceManager.isSecondaryHome);
            }
        }else{
            if(mCheckedDisabledId == 0){
                checkedDisabledDrawable = ResourceUtils.getDrawable(mCheckedDisabledName,mResourceManager.isSecondaryHome);
            }else{
                checkedDisabledDrawable = ResourceUtils.getDrawable(mCheckedDisabledId,mResourceManager.isSecondaryHome);
            }
        }
        stateListDrawable.addState(new int[]{android.R.attr.state_checked,-android.R.attr.state_enabled}, checkedDisabledDrawable);

        setButtonDrawable(stateListDrawable);
        setPadding(0, 0, 0, 0);
        // Only the unchecked-normal image determines the size reported by getDrawableWidth and
        // getDrawableHeight.
        if (uncheckedNormalDrawable != null){
            mIntrinsicWidth = uncheckedNormalDrawable.getIntrinsicWidth();
            mIntrinsicHeight = uncheckedNormalDrawable.getIntrinsicHeight();
        }
    }

    public int getDrawableWidth(){
        return mIntrinsicWidth;
    }

    public int getDrawableHeight(){
        return mIntrinsicHeight;
    }

    public void setSize(int width,int height){
    }

	@Override
	public ImageResIds getQBViewResourceManager() {
		return null;
	}

    @Override
    public void setAnimation(Animation animation) {
        // When the resource manager takes the animation, it is never passed to the view.
        if (!mResourceManager.interceptAnimation(animation))
            super.setAnimation(animation);
    }

    @Override
    public void draw(Canvas canvas) {
        // IllegalArgumentException and any other RuntimeException are caught and dropped. A
        // failing draw therefore leaves this frame's content undrawn rather than propagating out
        // of the draw pass. dispatchDraw and onDraw below do the same.
        try {
            super.draw(canvas);
        } catch (IllegalArgumentException e) {
        } catch (RuntimeException e) {
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            super.dispatchDraw(canvas);
        } catch (IllegalArgumentException e) {
        } catch (RuntimeException e) {
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (IllegalArgumentException e) {
        } catch (RuntimeException e) {
        }
    }

    @Override
    public void requestLayout() {
        // mResourceManager stays null until the constructor body assigns it, so layout requests
        // made while the superclass is being constructed pass straight through. A set
        // skipRequestLayout flag swallows exactly one request and is then cleared.
        if (mResourceManager != null && mResourceManager.skipRequestLayout) {
            mResourceManager.skipRequestLayout = false;
            return;
        }
        super.requestLayout();
    }
}
