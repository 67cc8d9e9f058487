/*
 * A popup dialog that hosts an H5VideoMenuView and places itself at an absolute window position.
 * The controller sets mClickPoint through setPopupPoint before calling show. show copies that
 * point and mWidth into the window attributes with top-left gravity. Enter and exit animations are
 * chosen from mAnimationStyle. Dismissing the dialog, including with the back key, also hides the
 * media controller panel.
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

import com.tencent.mtt.video.internal.player.ui.H5VideoMediaController;
import com.tencent.mtt.video.internal.player.ui.base.VideoDialogBase;
import com.tencent.tbs.common.resources.TBSResources;

import java.util.ArrayList;

public class H5VideoMenuDialog extends VideoDialogBase {
	public static final int ANIMATION_STYLE_SCALE = 0;
	public static final int ANIMATION_STYLE_RIGHT_MOVE = 1;
	private static final String TAG = "H5VideoMenuDialog";
	private H5VideoMenuView mContentView;
	/**
	 * Top-left window position; it stays at the origin until setPopupPoint is called.
	 */
	public Point mClickPoint = new Point(0, 0);
	/**
	 * Width in pixels, starting at the 138dp resource. getContentTotalWidth reports it so the
	 * controller can position the dialog before layout.
	 */
	private int mWidth = 0;
	/**
	 * Dialog type tag; -1 until the controller assigns one.
	 */
	public int mID = -1;
	public int mAnimationStyle = ANIMATION_STYLE_SCALE;
	public int mGravity = Gravity.LEFT | Gravity.TOP;


	public H5VideoMenuDialog(H5VideoMediaController mc, Context context, int selectId, ArrayList<String> strlist, ArrayList<Integer> idlist, View.OnClickListener clickListener, int screenHeight) {
		super(mc, context);
		mWidth = TBSResources.getDimensionPixelSize("video_dp_138");
		// screenHeight caps the content height, and selectId picks the item to highlight.
		mContentView = new H5VideoMenuView(context, strlist, idlist, clickListener, screenHeight, H5VideoMenuView.MENUVIEW_NO_PIC, mc);
		mContentView.setSelectItem(selectId);
		mContentView.setBackgroundDrawable(TBSResources.getDrawable("video_hint_bkg"));
		setContentView(mContentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setItemWidth(int w) {
		// Writes the current attributes as well, but show rewrites lp.width from mWidth anyway.
		ViewGroup.LayoutParams lp = getAttributes();
		lp.width = w;
		mWidth = w;
	}

	public void setPopupPoint(Point p) {
		mClickPoint = p;
	}

	@Override
	public void show() {
		WindowManager.LayoutParams lp = getAttributes();

		// With LEFT|TOP gravity, lp.x and lp.y act as offsets from the screen's top-left corner.
		lp.gravity = Gravity.LEFT | Gravity.TOP;
		lp.x = mClickPoint.x;
		lp.y = mClickPoint.y;
		lp.width = mWidth;

		super.show();
	}

	public int getContentTotalHeight() {
		return mContentView.getTotalHeight();
	}

	public int getContentTotalWidth() {
		return mWidth;
	}

	public void setSelectItem(int bt) {
		mContentView.setSelectItem(bt);
	}

	public void setAnimationStyle(int sytle) {
		mAnimationStyle = sytle;
		// Reloads both animations so a change of style takes effect on the next show and dismiss.
		setAnimation(getEnterAnimation(), getExitAnimation());
	}

	private Animation getEnterAnimation() {
		Animation a = TBSResources.getAnimation(mAnimationStyle == ANIMATION_STYLE_RIGHT_MOVE
				? "video_sub_menu_showing_enter_anim" : "video_menu_showing_enter_anim");
		// A repeat count of 0 plays the animation only once.
		a.setRepeatCount(0);
		return a;
	}

	private Animation getExitAnimation() {
		Animation a = TBSResources.getAnimation(mAnimationStyle == ANIMATION_STYLE_RIGHT_MOVE
				? "video_sub_menu_showing_exit_anim" : "video_menu_showing_exit_anim");
		a.setRepeatCount(0);
		return a;
	}

	@Override
	protected void doDismiss() {

		super.doDismiss();
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Also hides the media controller panel, so every dismiss path closes the panel together
		// with the menu.
		mMediaController.hidePanel();
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean ret = false;
		// The back key goes through dismiss, so the panel is hidden too, and returning true
		// consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dismiss();
			ret = true;
		}
		else {
			ret = super.onKey(dialog, keyCode, event);
		}

		return ret;
	}
}
