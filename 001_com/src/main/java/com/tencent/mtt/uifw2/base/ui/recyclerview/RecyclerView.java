package com.tencent.mtt.uifw2.base.ui.recyclerview;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.OverScroller;

import com.tencent.mtt.uifw2.base.ui.widget.ImageResIds;
import com.tencent.mtt.uifw2.base.ui.widget.QBSkinView;

import java.util.ArrayList;
import java.util.List;

/**
 * A scrolling list of the adapter's items, then its footer views, one after another down the view (or across it for a
 * horizontal layout manager). As in a real recycler, only the items the list shows get a view, made
 * and bound by the adapter in order as the list is laid out or scrolled (all of them while the list
 * has no size yet); the list scrolls by touch, fling, scrollToPosition and smooth scrollers.
 */
public class RecyclerView extends ViewGroup implements QBSkinView {

    public static final int VERTICAL = 1;
    public static final int HORIZONTAL = 0;
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    /** Lays the items out: VERTICAL or HORIZONTAL, optionally from the end. */
    public abstract static class LayoutManager {
        protected int mOrientation = VERTICAL;
        protected boolean mStackFromEnd;
        protected RecyclerView mRecyclerView;

        public int getOrientation() {
            return mOrientation;
        }

        public void scrollToPosition(int position) {
            if (mRecyclerView != null) {
                mRecyclerView.scrollToPosition(position);
            }
        }

        /** Puts the item at position offset pixels from the start edge. */
        public void scrollToPositionWithOffset(int position, int offset) {
            if (mRecyclerView != null) {
                mRecyclerView.scrollToPosition(position, offset);
            }
        }

        public View findViewByPosition(int position) {
            return mRecyclerView != null ? mRecyclerView.findViewByPosition(position) : null;
        }
    }

    /** The layout params of an item view, with its view holder. */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public ViewHolder mViewHolder;

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    /** A view holder: the item view and the position it shows. */
    public abstract static class ViewHolder {
        public final View itemView;
        int mPosition = -1;
        int mViewType;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public int getPosition() {
            return mPosition;
        }

        public int getItemViewType() {
            return mViewType;
        }
    }

    /** The scroll state handed to smooth scrollers. */
    public static class State {
    }

    /** Told as the list scrolls. */
    public interface OnScrollListener {
        void onScrolled(int dx, int dy);

        void onScrollStateChanged(int oldState, int newState);
    }

    /** Supplies the items. */
    public abstract static class Adapter {
        RecyclerView mRecyclerView;

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public abstract ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(ViewHolder holder, int position);

        /** The item's height (width when horizontal) in pixels, or 0 to measure its view. */
        public int getItemHeight(int position) {
            return 0;
        }

        public void onViewRecycled(ViewHolder holder) {
        }

        /** Views the list shows after the items (none unless a subclass gives them), each with its height or 0 to measure it. */
        public int getCustomFooterViewCount() {
            return 0;
        }

        public int getCustomFooterViewHeight(int position) {
            return 0;
        }

        public View getCustomFooterView(int position) {
            return null;
        }

        public void onViewDetachedFromWindow(ViewHolder holder) {
        }

        public void notifyDataSetChanged() {
            if (mRecyclerView != null) {
                mRecyclerView.rebuild();
            }
        }

        public void notifyItemChanged(int position) {
            if (mRecyclerView != null) {
                mRecyclerView.rebind(position);
            }
        }
    }

    /**
     * A smooth scroll to a target position. onTargetFound is called with the target's view and
     * fills the action with the scroll to make.
     */
    public abstract static class SmoothScroller {

        /** The scroll to make: dx, dy over duration ms with an interpolator. */
        public static class Action {
            int dx;
            int dy;
            int duration;
            Interpolator interpolator;
            boolean changed;

            public void update(int dx, int dy, int duration, Interpolator interpolator) {
                this.dx = dx;
                this.dy = dy;
                this.duration = duration;
                this.interpolator = interpolator;
                this.changed = true;
            }
        }

        RecyclerView mRecyclerView;
        private int mTargetPosition = -1;
        private boolean mRunning;

        /** Sets how the scroll goes once the target view is there. */
        protected abstract void onTargetFound(View targetView, State state, Action action);

        /** Sets a scroll toward a target that has no view yet. */
        protected abstract void updateActionForInterimTarget(Action action);

        public void setTargetPosition(int position) {
            mTargetPosition = position;
        }

        /** The target position. */
        public int getTargetPosition() {
            return mTargetPosition;
        }

        public boolean isRunning() {
            return mRunning;
        }

        /** Stops the scroll. */
        protected void stop() {
            mRunning = false;
            if (mRecyclerView != null) {
                mRecyclerView.mScroller.forceFinished(true);
            }
        }

        /** Jumps straight to position. */
        protected void instantScrollToPosition(int position) {
            if (mRecyclerView != null) {
                mRecyclerView.scrollToPosition(position, 0);
            }
        }

        void start(RecyclerView rv) {
            mRecyclerView = rv;
            mRunning = true;
            Action action = new Action();
            View target = rv.findViewByPosition(mTargetPosition);
            if (target != null) {
                onTargetFound(target, new State(), action);
            } else {
                updateActionForInterimTarget(action);
            }
            if (mRunning && action.changed) {
                rv.smoothScrollBy(action.dx, action.dy, action.duration);
            }
            mRunning = false;
        }
    }

    protected final ImageResIds mQBViewResourceManager = new ImageResIds(this, true);
    protected Adapter mAdapter;
    protected LayoutManager mLayoutManager;
    final OverScroller mScroller;
    private final List<OnScrollListener> mScrollListeners = new ArrayList<OnScrollListener>();
    private OnScrollListener mSetScrollListener;
    private int mScrollState = SCROLL_STATE_IDLE;
    private int mContentLength;
    /** Items laid out by the last layout. */
    private int mLaidOutCount;
    /** The across spec of the last measure, -1 before the first; and the length the list shows. */
    private int mAcrossSpec = -1;
    private int mViewport;
    private final int mTouchSlop;
    private boolean mDragging;
    private float mDownX;
    private float mDownY;
    private float mLastPos;
    private VelocityTracker mVelocityTracker;

    public RecyclerView(Context context) {
        super(context);
        mScroller = new OverScroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setLayoutManager(new LinearLayoutManager(context));
    }

    @Override
    public ImageResIds getQBViewResourceManager() {
        return mQBViewResourceManager;
    }

    // ---- adapter and layout manager

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.mRecyclerView = null;
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.mRecyclerView = this;
        }
        rebuild();
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        mLayoutManager = layoutManager;
        layoutManager.mRecyclerView = this;
        requestLayout();
    }

    public LayoutManager getLayoutManager() {
        return mLayoutManager;
    }

    private boolean isVertical() {
        return mLayoutManager.getOrientation() != HORIZONTAL;
    }

    /** Drops every item view and makes the ones the list shows again from the adapter. */
    protected void rebuild() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            ViewHolder holder = holderOf(getChildAt(i));
            removeViewAt(i);
            if (holder != null && mAdapter != null) {
                mAdapter.onViewDetachedFromWindow(holder);
                mAdapter.onViewRecycled(holder);
            }
        }
        mContentLength = 0;
        fill((isVertical() ? getScrollY() : getScrollX()) + mViewport, -1);
        requestLayout();
        invalidate();
    }

    /**
     * Makes and binds the views of the next items in order, then the adapter's footer views, until
     * they reach end pixels along the list and include position upTo (every one while the list was
     * never measured).
     */
    private void fill(int end, int upTo) {
        while (mAdapter != null && getChildCount() < mAdapter.getItemCount() + mAdapter.getCustomFooterViewCount()
                && (mAcrossSpec == -1 || mContentLength < end || getChildCount() <= upTo)) {
            int pos = getChildCount();
            ViewHolder holder = null;
            View view;
            if (pos >= mAdapter.getItemCount()) {
                view = mAdapter.getCustomFooterView(pos - mAdapter.getItemCount());
            } else {
                int type = mAdapter.getItemViewType(pos);
                holder = mAdapter.onCreateViewHolder(this, type);
                holder.mPosition = pos;
                holder.mViewType = type;
                mAdapter.onBindViewHolder(holder, pos);
                view = holder.itemView;
            }
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lp.mViewHolder = holder;
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            addViewInLayout(view, pos, lp, true);
            if (mAcrossSpec != -1) {
                mContentLength += measureItem(view, pos);
            }
        }
    }

    /** Measures the item view at position; returns its length along the list. */
    private int measureItem(View child, int position) {
        if (child.getVisibility() == GONE) {
            return 0;
        }
        int items = mAdapter != null ? mAdapter.getItemCount() : 0;
        int fixed = position < items ? mAdapter.getItemHeight(position)
                : mAdapter != null ? mAdapter.getCustomFooterViewHeight(position - items) : 0;
        int alongSpec = fixed > 0 ? MeasureSpec.makeMeasureSpec(fixed, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        if (isVertical()) {
            child.measure(mAcrossSpec, alongSpec);
            return child.getMeasuredHeight();
        }
        child.measure(alongSpec, mAcrossSpec);
        return child.getMeasuredWidth();
    }

    void rebind(int position) {
        View child = findViewByPosition(position);
        if (child != null && mAdapter != null) {
            mAdapter.onBindViewHolder(holderOf(child), position);
            requestLayout();
        }
    }

    private static ViewHolder holderOf(View child) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        return lp instanceof LayoutParams ? ((LayoutParams) lp).mViewHolder : null;
    }

    /** The view of the item at position, or null. */
    public View findViewByPosition(int position) {
        return position >= 0 && position < getChildCount() ? getChildAt(position) : null;
    }

    // ---- measuring and layout

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        boolean vertical = isVertical();
        int across = (vertical ? width - getPaddingLeft() - getPaddingRight() : height - getPaddingTop() - getPaddingBottom());
        mAcrossSpec = MeasureSpec.makeMeasureSpec(Math.max(0, across), MeasureSpec.EXACTLY);
        int total = 0;
        for (int i = 0; i < getChildCount(); i++) {
            total += measureItem(getChildAt(i), i);
        }
        mContentLength = total;
        // Unbounded along the list, it shows every item.
        int alongSpec = vertical ? heightMeasureSpec : widthMeasureSpec;
        mViewport = MeasureSpec.getMode(alongSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE / 2
                : (vertical ? height - getPaddingTop() - getPaddingBottom() : width - getPaddingLeft() - getPaddingRight());
        fill((vertical ? getScrollY() : getScrollX()) + mViewport, -1);
        total = mContentLength;
        if (vertical && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            height = resolveSize(total + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        } else if (!vertical && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            width = resolveSize(total + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean vertical = isVertical();
        int pos = vertical ? getPaddingTop() : getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (vertical) {
                child.layout(getPaddingLeft(), pos, getPaddingLeft() + child.getMeasuredWidth(), pos + child.getMeasuredHeight());
                pos += child.getMeasuredHeight();
            } else {
                child.layout(pos, getPaddingTop(), pos + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
                pos += child.getMeasuredWidth();
            }
        }
        clampScroll();
        // As the platform's list does, a layout that changes the items shown reports a scroll of 0, 0.
        if (getChildCount() != mLaidOutCount) {
            mLaidOutCount = getChildCount();
            onScrolled(0, 0);
            for (OnScrollListener listener : new ArrayList<OnScrollListener>(mScrollListeners)) {
                listener.onScrolled(0, 0);
            }
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    // ---- scrolling

    private int maxScroll() {
        int visible = isVertical() ? getHeight() - getPaddingTop() - getPaddingBottom()
                : getWidth() - getPaddingLeft() - getPaddingRight();
        return Math.max(0, mContentLength - visible);
    }

    private void clampScroll() {
        int max = maxScroll();
        if (isVertical()) {
            if (getScrollY() > max) {
                scrollTo(0, max);
            }
        } else if (getScrollX() > max) {
            scrollTo(max, 0);
        }
    }

    /** How far the list is scrolled down, in pixels. */
    public int getOffsetY() {
        return getScrollY();
    }

    @Override
    public void scrollBy(int dx, int dy) {
        int count = getChildCount();
        fill((isVertical() ? getScrollY() + dy : getScrollX() + dx) + mViewport, -1);
        if (getChildCount() != count) {
            requestLayout();
        }
        int max = maxScroll();
        if (isVertical()) {
            scrollTo(0, Math.max(0, Math.min(max, getScrollY() + dy)));
        } else {
            scrollTo(Math.max(0, Math.min(max, getScrollX() + dx)), 0);
        }
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        onScrolled(x - oldX, y - oldY);
        for (OnScrollListener listener : new ArrayList<OnScrollListener>(mScrollListeners)) {
            listener.onScrolled(x - oldX, y - oldY);
        }
    }

    /** Called after the list scrolled by dx, dy; subclasses override it. */
    public void onScrolled(int dx, int dy) {
    }

    /** Puts the item at position offset pixels below (right of) the top (left) edge. */
    public void scrollToPosition(int position, int offset) {
        fill(0, position);
        if (findViewByPosition(position) == null) {
            return;
        }
        mScroller.forceFinished(true);
        // Where onLayout puts the item: the lengths of the items before it added up.
        int start = 0;
        for (int i = 0; i < position; i++) {
            View c = getChildAt(i);
            if (c.getVisibility() != GONE) {
                start += isVertical() ? c.getMeasuredHeight() : c.getMeasuredWidth();
            }
        }
        requestLayout();
        if (isVertical()) {
            scrollBy(0, start - offset - getScrollY());
        } else {
            scrollBy(start - offset - getScrollX(), 0);
        }
    }

    public void scrollToPosition(int position) {
        scrollToPosition(position, 0);
    }

    public void smoothScrollToPosition(int position, SmoothScroller scroller) {
        scroller.setTargetPosition(position);
        scroller.start(this);
    }

    public void smoothScrollBy(int dx, int dy, int duration) {
        mScroller.forceFinished(true);
        mScroller.startScroll(getScrollX(), getScrollY(), isVertical() ? 0 : dx, isVertical() ? dy : 0,
                duration > 0 ? duration : 250);
        setScrollState(SCROLL_STATE_SETTLING);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollBy(mScroller.getCurrX() - getScrollX(), mScroller.getCurrY() - getScrollY());
            postInvalidateOnAnimation();
        } else if (mScrollState == SCROLL_STATE_SETTLING) {
            setScrollState(SCROLL_STATE_IDLE);
        }
    }

    public void addOnScrollListener(OnScrollListener listener) {
        if (!mScrollListeners.contains(listener)) {
            mScrollListeners.add(listener);
        }
    }

    /** As the platform's list: replaces the listener set before; the listeners added stay. */
    public void setOnScrollListener(OnScrollListener listener) {
        mScrollListeners.remove(mSetScrollListener);
        mSetScrollListener = listener;
        if (listener != null && !mScrollListeners.contains(listener)) {
            mScrollListeners.add(listener);
        }
    }

    public int getScrollState() {
        return mScrollState;
    }

    protected void setScrollState(int state) {
        if (mScrollState != state) {
            int old = mScrollState;
            mScrollState = state;
            for (OnScrollListener listener : new ArrayList<OnScrollListener>(mScrollListeners)) {
                listener.onScrollStateChanged(old, state);
            }
        }
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return isVertical() && (direction < 0 ? getScrollY() > 0 : getScrollY() < maxScroll());
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return !isVertical() && (direction < 0 ? getScrollX() > 0 : getScrollX() < maxScroll());
    }

    // ---- touch

    private float along(MotionEvent ev) {
        return isVertical() ? ev.getY() : ev.getX();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mLastPos = along(ev);
                mDragging = !mScroller.isFinished();
                mScroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float d = isVertical() ? Math.abs(ev.getY() - mDownY) : Math.abs(ev.getX() - mDownX);
                float other = isVertical() ? Math.abs(ev.getX() - mDownX) : Math.abs(ev.getY() - mDownY);
                if (!mDragging && d > mTouchSlop && d > other) {
                    mDragging = true;
                    mLastPos = along(ev);
                    setScrollState(SCROLL_STATE_DRAGGING);
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastPos = along(ev);
                mScroller.forceFinished(true);
                return true;
            case MotionEvent.ACTION_MOVE: {
                float pos = along(ev);
                int delta = (int) (mLastPos - pos);
                if (!mDragging && Math.abs(delta) > mTouchSlop) {
                    mDragging = true;
                    setScrollState(SCROLL_STATE_DRAGGING);
                }
                if (mDragging) {
                    scrollBy(delta, delta);
                    mLastPos = pos;
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mVelocityTracker.computeCurrentVelocity(1000);
                    fling((int) -mVelocityTracker.getXVelocity(), (int) -mVelocityTracker.getYVelocity());
                }
                mDragging = false;
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                return true;
            default:
                return true;
        }
    }

    /** Flings the list at the given velocity (px/s) along its axis. */
    public boolean fling(int velocityX, int velocityY) {
        int v = isVertical() ? velocityY : velocityX;
        // Fill the items the fling will reach before bounding it by the content length.
        mScroller.fling(0, isVertical() ? getScrollY() : getScrollX(), 0, v, 0, 0, 0, Integer.MAX_VALUE / 2);
        fill(mScroller.getFinalY() + mViewport, -1);
        requestLayout();
        int max = maxScroll();
        if (isVertical()) {
            mScroller.fling(0, getScrollY(), 0, v, 0, 0, 0, max);
        } else {
            mScroller.fling(getScrollX(), 0, v, 0, 0, max, 0, 0);
        }
        setScrollState(SCROLL_STATE_SETTLING);
        postInvalidateOnAnimation();
        return true;
    }

    /** The unit vector toward position from the first item shown: down (right) or up (left). */
    PointF directionTo(int position) {
        View child = findViewByPosition(position);
        int here = isVertical() ? getScrollY() : getScrollX();
        int there = child == null ? here : (isVertical() ? child.getTop() : child.getLeft());
        float sign = there < here ? -1f : 1f;
        return isVertical() ? new PointF(0, sign) : new PointF(sign, 0);
    }
}
