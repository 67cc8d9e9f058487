/*
 * Adds enter and exit animations to an H5VideoMenuView through a four-state machine. GONE goes to
 * ENTER, ENTER goes to SHOW when its animation ends, SHOW goes to EXIT, and EXIT goes back to GONE
 * with the view made invisible. prepairAnimation starts each transition and onAnimationEnd
 * completes it.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;

import com.tencent.mtt.video.internal.player.ui.floatelement.H5VideoMenuView;
import com.tencent.tbs.common.resources.TBSResources;

import java.util.ArrayList;

public class VideoMenuAnimationView extends H5VideoMenuView implements
    Animation.AnimationListener {
  public static final int ANIMATION_ENTER = 1;
  public static final int ANIMATION_EXIT = 2;
  public static final int ANIMATION_MENU_SHOW = 3;
  public static final int ANIMATION_MENU_GONE = 4;
  /**
   * Starts as gone, so the first accepted request is an enter.
   */
  private int mStatus = ANIMATION_MENU_GONE;
  private Animation mEnterAnimation = null;
  private Animation mExitAnimation = null;

  public VideoMenuAnimationView(Context context, ArrayList<String> displayItems,
      ArrayList<Integer> mSelectedPositions, View.OnClickListener listener,
      int position) {
    super(context, displayItems, mSelectedPositions, listener, position,
        H5VideoMenuView.MENUVIEW_NO_PIC, null);
    initAnimation();
  }

  private void initAnimation() {
    mEnterAnimation = TBSResources.getAnimation("video_clarity_showing_enter_anim");
    // Plays the enter animation once.
    mEnterAnimation.setRepeatCount(0);
    mExitAnimation = TBSResources.getAnimation("video_clarity_showing_exit_anim");
  }

  @Override
  public void onAnimationStart(Animation animation) {
  }

  @Override
  public void onAnimationEnd(Animation animation) {
    if (mStatus == ANIMATION_EXIT) {
      setVisibility(View.INVISIBLE);
      mStatus = ANIMATION_MENU_GONE;
    } else if (mStatus == ANIMATION_ENTER) {
      mStatus = ANIMATION_MENU_SHOW;
    }
  }

  @Override
  public void onAnimationRepeat(Animation animation) {

  }

  public void prepairAnimation(int status) {
    Animation anim = null;
    if (status == ANIMATION_ENTER) {
      // Enter is accepted only from GONE and exit only from SHOW, so a request made while an
      // animation runs, or one for the current state, is ignored.
      if (mStatus == ANIMATION_MENU_GONE) {
        anim = mEnterAnimation;
        anim.setAnimationListener(this);
        mStatus = ANIMATION_ENTER;
        // Clears any previous animation before attaching the new one; this object is the listener
        // so onAnimationEnd can advance mStatus.
        clearAnimation();
        setAnimation(anim);
        startAnimation(anim);
      }
    } else if (status == ANIMATION_EXIT) {
      if (mStatus == ANIMATION_MENU_SHOW) {
        anim = mExitAnimation;
        anim.setAnimationListener(this);
        mStatus = ANIMATION_EXIT;
        clearAnimation();
        setAnimation(anim);
        startAnimation(anim);
      }
    }

  }
}
