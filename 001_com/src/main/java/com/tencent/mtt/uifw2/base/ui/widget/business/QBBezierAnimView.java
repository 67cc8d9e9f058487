package com.tencent.mtt.uifw2.base.ui.widget.business;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;

/**
 * Flies a view (or a text) from a start point to an end point along a curve that rises above
 * both, shrinking as it goes, then removes it: the "saved to ..." bubble.
 */
public class QBBezierAnimView {

    private static final int DURATION = 600;

    private int mStartX;
    private int mStartY;
    private int mEndX;
    private int mEndY;
    private View mContent;
    private FrameLayout mRoot;

    public void setAnimPoint(int startX, int startY, int endX, int endY) {
        mStartX = startX;
        mStartY = startY;
        mEndX = endX;
        mEndY = endY;
    }

    public void setContent(View content) {
        mContent = content;
    }

    /** A text bubble of textSize pixels as the content. */
    public void setContentText(Context context, String text, int textSize) {
        QBTextView view = new QBTextView(context);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        view.setTextColor(0xffffffff);
        view.setBackgroundColor(0xcc000000);
        int pad = textSize / 2;
        view.setPadding(pad, pad / 2, pad, pad / 2);
        mContent = view;
    }

    /** Puts the content into root at the start point. */
    public void show(FrameLayout root) {
        mRoot = root;
        if (root == null || mContent == null) {
            return;
        }
        root.addView(mContent, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mContent.setX(mStartX);
        mContent.setY(mStartY);
    }

    public void startBezierAnim() {
        if (mRoot == null || mContent == null) {
            return;
        }
        final float controlX = (mStartX + mEndX) / 2f;
        final float controlY = Math.min(mStartY, mEndY) - Math.abs(mEndX - mStartX) / 3f;
        ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
        anim.setDuration(DURATION);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (Float) animation.getAnimatedValue();
                float u = 1 - t;
                mContent.setX(u * u * mStartX + 2 * u * t * controlX + t * t * mEndX);
                mContent.setY(u * u * mStartY + 2 * u * t * controlY + t * t * mEndY);
                float scale = 1 - 0.7f * t;
                mContent.setScaleX(scale);
                mContent.setScaleY(scale);
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mRoot.removeView(mContent);
            }
        });
        anim.start();
    }
}
