package com.tencent.mtt.uifw2.base.ui.recyclerview;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

/**
 * A linear smooth scroller: it scrolls until the target item is fully shown, aligned by the snap
 * preference (-1 start, 1 end, 0 the least scroll), at a speed of 25 ms per inch. The one-letter
 * names are the ones the app's subclasses use: a(View, r, q.a) target found, a(q.a) interim
 * target, a(int) direction to a position, b(View, int) / a(View, int) the dx / dy to show a view,
 * c() the horizontal snap preference, b(int) / c(int) the time to decelerate / scroll over a
 * distance.
 */
public abstract class d extends RecyclerView.q {

    public static final int SNAP_TO_START = -1;
    public static final int SNAP_TO_END = 1;
    public static final int SNAP_TO_ANY = 0;

    private static final float MS_PER_INCH = 25f;

    /** Interpolators for interim (linear) and final (decelerating) moves. */
    protected final LinearInterpolator e = new LinearInterpolator();
    protected final DecelerateInterpolator f = new DecelerateInterpolator();
    /** The direction toward the target, and the interim distances still to go. */
    protected PointF g;
    protected int h;
    protected int i;

    private final float mMsPerPx;

    public d(Context context) {
        mMsPerPx = MS_PER_INCH / context.getResources().getDisplayMetrics().densityDpi;
    }

    /** The direction to position: (0, 1) down, (0, -1) up and so on; null when unknown. */
    public abstract PointF a(int targetPosition);

    @Override
    protected void a(View targetView, RecyclerView.r state, RecyclerView.q.a action) {
        int dx = b(targetView, c());
        int dy = a(targetView, d());
        int distance = (int) Math.sqrt(dx * dx + dy * dy);
        int time = b(distance);
        if (time > 0) {
            action.a(-dx, -dy, time, f);
        }
    }

    @Override
    protected void a(RecyclerView.q.a action) {
        PointF vector = a(i());
        if (vector == null || (vector.x == 0 && vector.y == 0)) {
            int target = i();
            f();
            f(target);
            return;
        }
        a(vector);
        g = vector;
        h = (int) (vector.x * 10000);
        i = (int) (vector.y * 10000);
        action.a((int) (h * 1.2f), (int) (i * 1.2f), (int) (c(10000) * 1.2f), e);
    }

    /** Makes vector one unit long. */
    protected void a(PointF vector) {
        double len = Math.sqrt(vector.x * vector.x + vector.y * vector.y);
        if (len > 0) {
            vector.x /= len;
            vector.y /= len;
        }
    }

    /** Time to scroll dx pixels at the scroller's speed. */
    protected int c(int dx) {
        return (int) Math.ceil(Math.abs(dx) * mMsPerPx);
    }

    /** Time to scroll dx pixels and slow to a stop. */
    protected int b(int dx) {
        return (int) Math.ceil(c(dx) / .3356);
    }

    /** The horizontal snap preference: toward the side the target lies on. */
    protected int c() {
        return g == null || g.x == 0 ? SNAP_TO_ANY : g.x > 0 ? SNAP_TO_END : SNAP_TO_START;
    }

    /** The vertical snap preference: toward the side the target lies on. */
    protected int d() {
        return g == null || g.y == 0 ? SNAP_TO_ANY : g.y > 0 ? SNAP_TO_END : SNAP_TO_START;
    }

    /** The scroll (negated) that brings a view spanning [viewStart, viewEnd] into [boxStart, boxEnd]. */
    public int a(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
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
    public int a(View view, int snapPreference) {
        RecyclerView rv = mRecyclerView;
        if (rv == null) {
            return 0;
        }
        int top = view.getTop() - rv.getScrollY();
        return a(top, top + view.getHeight(), rv.getPaddingTop(), rv.getHeight() - rv.getPaddingBottom(), snapPreference);
    }

    /** The horizontal move (negated scroll) that shows view. */
    public int b(View view, int snapPreference) {
        RecyclerView rv = mRecyclerView;
        if (rv == null) {
            return 0;
        }
        int left = view.getLeft() - rv.getScrollX();
        return a(left, left + view.getWidth(), rv.getPaddingLeft(), rv.getWidth() - rv.getPaddingRight(), snapPreference);
    }
}
