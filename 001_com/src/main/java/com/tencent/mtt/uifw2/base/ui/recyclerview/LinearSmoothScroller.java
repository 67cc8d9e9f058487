package com.tencent.mtt.uifw2.base.ui.recyclerview;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

/**
 * A linear smooth scroller: it scrolls until the target item is fully shown, aligned by the snap
 * preference (-1 start, 1 end, 0 the least scroll), at a speed of 25 ms per inch.
 */
public abstract class LinearSmoothScroller extends RecyclerView.SmoothScroller {

    public static final int SNAP_TO_START = -1;
    public static final int SNAP_TO_END = 1;
    public static final int SNAP_TO_ANY = 0;

    private static final float MS_PER_INCH = 25f;

    /** Interpolators for interim (linear) and final (decelerating) moves. */
    protected final LinearInterpolator mLinearInterpolator = new LinearInterpolator();
    protected final DecelerateInterpolator mDecelerateInterpolator = new DecelerateInterpolator();
    /** The direction toward the target, and the interim distances still to go. */
    protected PointF mTargetVector;
    protected int mInterimTargetDx;
    protected int mInterimTargetDy;

    private final float mMsPerPx;

    public LinearSmoothScroller(Context context) {
        mMsPerPx = MS_PER_INCH / context.getResources().getDisplayMetrics().densityDpi;
    }

    /** The direction to position: (0, 1) down, (0, -1) up and so on; null when unknown. */
    public abstract PointF computeScrollVectorForPosition(int targetPosition);

    @Override
    protected void onTargetFound(View targetView, RecyclerView.State state, RecyclerView.SmoothScroller.Action action) {
        int dx = calculateDxToMakeVisible(targetView, getHorizontalSnapPreference());
        int dy = calculateDyToMakeVisible(targetView, getVerticalSnapPreference());
        int distance = (int) Math.sqrt(dx * dx + dy * dy);
        int time = calculateTimeForDeceleration(distance);
        if (time > 0) {
            action.update(-dx, -dy, time, mDecelerateInterpolator);
        }
    }

    @Override
    protected void updateActionForInterimTarget(RecyclerView.SmoothScroller.Action action) {
        PointF vector = computeScrollVectorForPosition(getTargetPosition());
        if (vector == null || (vector.x == 0 && vector.y == 0)) {
            int target = getTargetPosition();
            stop();
            instantScrollToPosition(target);
            return;
        }
        normalize(vector);
        mTargetVector = vector;
        mInterimTargetDx = (int) (vector.x * 10000);
        mInterimTargetDy = (int) (vector.y * 10000);
        action.update((int) (mInterimTargetDx * 1.2f), (int) (mInterimTargetDy * 1.2f),
                (int) (calculateTimeForScrolling(10000) * 1.2f), mLinearInterpolator);
    }

    /** Makes vector one unit long. */
    protected void normalize(PointF vector) {
        double len = Math.sqrt(vector.x * vector.x + vector.y * vector.y);
        if (len > 0) {
            vector.x /= len;
            vector.y /= len;
        }
    }

    /** Time to scroll dx pixels at the scroller's speed. */
    protected int calculateTimeForScrolling(int dx) {
        return (int) Math.ceil(Math.abs(dx) * mMsPerPx);
    }

    /** Time to scroll dx pixels and slow to a stop. */
    protected int calculateTimeForDeceleration(int dx) {
        return (int) Math.ceil(calculateTimeForScrolling(dx) / .3356);
    }

    /** The horizontal snap preference: toward the side the target lies on. */
    protected int getHorizontalSnapPreference() {
        return mTargetVector == null || mTargetVector.x == 0 ? SNAP_TO_ANY : mTargetVector.x > 0 ? SNAP_TO_END : SNAP_TO_START;
    }

    /** The vertical snap preference: toward the side the target lies on. */
    protected int getVerticalSnapPreference() {
        return mTargetVector == null || mTargetVector.y == 0 ? SNAP_TO_ANY : mTargetVector.y > 0 ? SNAP_TO_END : SNAP_TO_START;
    }

    /** The scroll (negated) that brings a view spanning [viewStart, viewEnd] into [boxStart, boxEnd]. */
    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
        switch (snapPreference) {
            case SNAP_TO_START:
                return boxStart - viewStart;
            case SNAP_TO_END:
                return boxEnd - viewEnd;
            default:
                int dtStart = boxStart - viewStart;
                if (dtStart > 0) {
                    return dtStart;
                }
                int dtEnd = boxEnd - viewEnd;
                return dtEnd < 0 ? dtEnd : 0;
        }
    }

    /** The vertical move (negated scroll) that shows view. */
    public int calculateDyToMakeVisible(View view, int snapPreference) {
        RecyclerView rv = mRecyclerView;
        if (rv == null) {
            return 0;
        }
        int top = view.getTop() - rv.getScrollY();
        return calculateDtToFit(top, top + view.getHeight(), rv.getPaddingTop(), rv.getHeight() - rv.getPaddingBottom(), snapPreference);
    }

    /** The horizontal move (negated scroll) that shows view. */
    public int calculateDxToMakeVisible(View view, int snapPreference) {
        RecyclerView rv = mRecyclerView;
        if (rv == null) {
            return 0;
        }
        int left = view.getLeft() - rv.getScrollX();
        return calculateDtToFit(left, left + view.getWidth(), rv.getPaddingLeft(), rv.getWidth() - rv.getPaddingRight(), snapPreference);
    }
}
