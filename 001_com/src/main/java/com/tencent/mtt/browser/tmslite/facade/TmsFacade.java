package com.tencent.mtt.browser.tmslite.facade;

import android.animation.AnimatorSet;
import android.view.View;

public interface TmsFacade {
	/**
	 * sdcard可用空间小于1.5G：true；否则：false
	 */
	public boolean isSdcardSpaceLow();
	
	/**
	 * 缩放动画
	 * @param view 执行动画的view
	 * @param duration 每段动画时长
	 * @param scaleValue 缩放关键帧
	 */
	public AnimatorSet createScaleAnimator(View view, long duration, float... scaleValue);
}
