/*
 * Hosts the settings popup window: a fixed title row above a scrolling list of option rows, sized
 * to 36% of the media controller's width and slid in from the right. The controller supplies the
 * labels, ids, group bases and click listener, sets the position with setPopupPoint, and then
 * calls show, which writes the position and size into the window attributes before showing.
 * Selection calls pass straight through to the list view.
 */
package com.tencent.mtt.video.internal.player.ui.floatelement;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.tencent.mtt.video.internal.engine.IH5VideoMediaControllerInter;
import com.tencent.mtt.video.internal.player.ui.base.VideoDialogBase;
import com.tencent.tbs.common.resources.TBSResources;

import java.util.ArrayList;

public class H5VideoSettingDialog extends VideoDialogBase
{
	private LinearLayout mContentView;
	private H5VideoSettingView mH5VideoSettingView;
	
	public static final int ANIMATION_STYLE_SCALE = 0;
	public static final int ANIMATION_STYLE_RIGHT_MOVE = 1;	
	/**
	 * Top-left window offset used by show; it stays (0,0) until setPopupPoint is called.
	 */
	public Point mClickPoint = new Point(0, 0);	
	private int mWidth = 0;
	/**
	 * Compared by the owning controller's hideDialog; it stays -1 unless a caller sets it.
	 */
	public int mID = -1;
	public int mAnimationStyle = ANIMATION_STYLE_SCALE;
	public int mGravity = Gravity.LEFT | Gravity.TOP;
	private static final String TAG = "H5VideoSettingDialog";	

	public H5VideoSettingDialog( IH5VideoMediaControllerInter mediaController , Context context, ArrayList<String> items, ArrayList<Integer> itemIds,int [] groupFlags, View.OnClickListener listener, int screenHeight )
	{
		super(mediaController, context );
		mMediaController = mediaController;
		
		// Integer 36% of the controller width, e.g. 1280 gives 460 px; the list view computes the
		// same width on its own.
		mWidth = mediaController.getWidth() * 36 / 100;
		
		mContentView = new LinearLayout(context);
		mContentView.setOrientation(LinearLayout.VERTICAL);
		
		H5VideoSettingTextView item = new H5VideoSettingTextView(context);
		// Id 0 is the root id, which styles this row as the disabled title.
		item.setId(0);
		item.setTopBottomLineEnable(false, true);
		item.setText(TBSResources.getString("video_btn_setting"));
		
		LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, TBSResources.getDimensionPixelSize("video_dp_48"));
		
		mH5VideoSettingView = new H5VideoSettingView( context, mediaController, listener, screenHeight, items, itemIds, groupFlags );
		
		mContentView.setBackgroundDrawable(TBSResources.getDrawable("video_setting_bg"));
		
		mContentView.addView(item, itemParams);	

		mContentView.addView(mH5VideoSettingView);	
		setContentView(mContentView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));						
		
		// Both animations are attached at construction, so they apply from the first show.
		setAnimation(getEnterAnimation(), getExitAnimation());
	}	

	public void setItemWidth(int width)
	{
		// Updates the width in the window attributes and in mWidth, which show and
		// getContentTotalWidth read.
		ViewGroup.LayoutParams lp = getAttributes();
		lp.width = width;
		mWidth = width;
	}
	
	public void setPopupPoint(Point point)
	{		
		mClickPoint = point;
	}
	
	@Override
	public void show() 
	{
		WindowManager.LayoutParams lp = getAttributes();
		// Top-left gravity makes x and y offsets from the window's top-left corner, and the height
		// fills the screen.
		lp.gravity = Gravity.LEFT | Gravity.TOP;
		lp.x = mClickPoint.x;
		lp.y = mClickPoint.y;
		lp.width = mWidth;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		super.show();
	}

	public int getContentTotalWidth()
	{
		return mWidth;
	}

	public void setSelectItem( int btnId )
	{
		mH5VideoSettingView.setSelectItem(btnId);
	}
	
	public void setAnimationStyle(int sytle)
	{
		mAnimationStyle = sytle;
		setAnimation( getEnterAnimation(), getExitAnimation() );
	}

	private Animation getEnterAnimation() 
	{
		AnimationSet s = new AnimationSet(true);
		// Starts one full own-width to the right and slides into place over 300 ms, slowing toward
		// the end.
		s.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f));
		
		s.setInterpolator(new DecelerateInterpolator());
		s.setDuration(300L);
		return s;
	}

	private Animation getExitAnimation() 
	{
		AnimationSet s = new AnimationSet(true);
		// Mirror of the enter animation: slides one own-width out to the right.
		s.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				1.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f));
		s.setInterpolator(new DecelerateInterpolator());
		s.setDuration(300L);
		return s;
	}

	@Override
	protected void doDismiss() 
	{
		super.doDismiss();
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
	{
		boolean result = false;
		// The back key closes the popup and is consumed; every other key goes to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			dismiss();
			result = true;
		} 
		else 
		{
			result = super.onKey(dialog, keyCode, event);
		}
		return result;
	}
	

}
