package com.tencent.mtt.uifw2.base.ui.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.tencent.mtt.uifw2.base.ui.widget.ImageResIds;
import com.tencent.mtt.uifw2.base.ui.widget.QBSkinView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Pages side by side, one screen wide, that the user drags or flings between. The adapter makes
 * the current page and one on each side. A horizontal drag starts when checkStartDrag and then
 * onStartDrag agree; over a child that can scroll itself it starts only from the edges
 * (isGutterDrag). Listeners hear the scroll offset, the selected page and the scroll state
 * (SCROLL_STATE_*); a PageTransform is told each page's position (-1 left, 0 centred, 1 right).
 */
public class QBViewPager extends ViewGroup implements QBSkinView {

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int oldState, int newState);
    }

    public static class SimpleOnPageChangeListener implements OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int oldState, int newState) {
        }
    }

    public interface PageTransform {
        void transformPage(View page, float position);
    }

    /** Told when a page has come to rest as the current one. */
    public interface OnPageReadyListener {
        void onPageReady(int position);
    }

    /** Told the selected page, and whether a scroll (rather than a jump) brought it. */
    public interface PageSelectedListener {
        void onPageSelected(boolean pageScrolled, int position);
    }

    private static class ItemInfo {
        Object object;
        int position;
    }

    private static final int EDGE_DP = 24;
    private static final int MIN_FLING_DP = 400;

    protected final ImageResIds mQBViewResourceManager = new ImageResIds(this, true);
    /** The distance a finger moves before it counts as a drag. */
    protected int mTouchSlop;
    /** false lets subclasses start a drag below the slop. */
    protected boolean checkTouchSlop = true;

    private QBPagerAdapter mAdapter;
    private final ArrayList<ItemInfo> mItems = new ArrayList<ItemInfo>();
    private int mCurItem;
    private OnPageChangeListener mOnPageChangeListener;
    private PageSelectedListener mPageSelectedListener;
    private OnPageReadyListener mOnPageReadyListener;
    private boolean mFirstLayout = true;
    private boolean mScrollEnabled = true;
    private PageTransform mPageTransform;
    private boolean mReverseDrawingOrder;
    private final Scroller mScroller;
    private int mFlingDuration = 350;
    private int mAutoScrollDuration = -1;
    private boolean mFlingLikeGallery;
    protected int mScrollState = SCROLL_STATE_IDLE;
    private final int mEdgeSize;
    private final int mMinFlingVelocity;

    private boolean mDragging;
    private boolean mDragRefused;
    private boolean mPageScrolled;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private VelocityTracker mVelocityTracker;

    public QBViewPager(Context context) {
        this(context, null);
    }

    public QBViewPager(Context context, boolean isSecondaryHome) {
        this(context, null);
    }

    public QBViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context, new DecelerateInterpolator());
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = context.getResources().getDisplayMetrics().density;
        mEdgeSize = (int) (EDGE_DP * density);
        mMinFlingVelocity = (int) (MIN_FLING_DP * density);
        setChildrenDrawingOrderEnabled(true);
    }

    /** pagerStyle: the look of a gallery pager; the pager itself draws no chrome. */
    public QBViewPager(Context context, AttributeSet attrs, int pagerStyle) {
        this(context, attrs);
    }

    @Override
    public ImageResIds getQBViewResourceManager() {
        return mQBViewResourceManager;
    }

    // ---- adapter and pages

    public void setAdapter(QBPagerAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.setPager(null);
            for (ItemInfo ii : mItems) {
                mAdapter.destroyItem(this, ii.position, ii.object);
            }
            mItems.clear();
            scrollTo(0, 0);
        }
        mAdapter = adapter;
        mCurItem = 0;
        if (adapter != null) {
            adapter.setPager(this);
            populate();
        }
        requestLayout();
    }

    public QBPagerAdapter getAdapter() {
        return mAdapter;
    }

    void dataSetChanged() {
        int count = mAdapter.getCount();
        int newCurItem = mCurItem;
        for (int i = mItems.size() - 1; i >= 0; i--) {
            ItemInfo ii = mItems.get(i);
            int newPos = mAdapter.getItemPosition(ii.object);
            if (newPos == QBPagerAdapter.POSITION_UNCHANGED) {
                continue;
            }
            if (newPos == QBPagerAdapter.POSITION_NONE) {
                mItems.remove(i);
                mAdapter.destroyItem(this, ii.position, ii.object);
                if (mCurItem == ii.position) {
                    newCurItem = Math.max(0, Math.min(mCurItem, count - 1));
                }
            } else if (newPos != ii.position) {
                if (ii.position == mCurItem) {
                    newCurItem = newPos;
                }
                ii.position = newPos;
            }
        }
        mCurItem = Math.max(0, Math.min(newCurItem, count - 1));
        populate();
        requestLayout();
        scrollTo(mCurItem * getPageWidth(), 0);
    }

    /** Makes the pages around the current one and drops the others. */
    private void populate() {
        if (mAdapter == null) {
            return;
        }
        int count = mAdapter.getCount();
        int first = Math.max(0, mCurItem - 1);
        int last = Math.min(count - 1, mCurItem + 1);
        for (int i = mItems.size() - 1; i >= 0; i--) {
            ItemInfo ii = mItems.get(i);
            if (ii.position < first || ii.position > last) {
                mItems.remove(i);
                mAdapter.destroyItem(this, ii.position, ii.object);
            }
        }
        for (int pos = first; pos <= last; pos++) {
            if (infoForPosition(pos) == null) {
                ItemInfo ii = new ItemInfo();
                ii.position = pos;
                ii.object = mAdapter.instantiateItem(this, pos);
                mItems.add(ii);
            }
        }
    }

    private ItemInfo infoForPosition(int position) {
        for (ItemInfo ii : mItems) {
            if (ii.position == position) {
                return ii;
            }
        }
        return null;
    }

    private ItemInfo infoForChild(View child) {
        for (ItemInfo ii : mItems) {
            if (mAdapter.isViewFromObject(child, ii.object)) {
                return ii;
            }
        }
        return null;
    }

    /** The adapter's object for position while its page exists, else null. */
    public Object childByPosition(int position) {
        ItemInfo ii = infoForPosition(position);
        return ii != null ? ii.object : null;
    }

    public Object getCurrentItemView() {
        return childByPosition(mCurItem);
    }

    // ---- current item

    public int getCurrentItem() {
        return mCurItem;
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, false);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        setCurrentItem(item, smoothScroll, mAutoScrollDuration > 0 ? mAutoScrollDuration : mFlingDuration);
    }

    /** Moves to item, scrolling over duration ms when smoothScroll. */
    public void setCurrentItem(int item, boolean smoothScroll, int duration) {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return;
        }
        item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
        boolean changed = item != mCurItem;
        mCurItem = item;
        populate();
        int destX = item * getPageWidth();
        if (smoothScroll && getPageWidth() > 0 && !mFirstLayout) {
            int startX = getScrollX();
            mScroller.startScroll(startX, 0, destX - startX, 0, duration > 0 ? duration : mFlingDuration);
            setScrollState(SCROLL_STATE_SETTLING);
            postInvalidateOnAnimation();
        } else {
            mScroller.abortAnimation();
            scrollTo(destX, 0);
            // A jump settles at once: listeners hear the page selected, then at rest.
            if (changed) {
                dispatchSelected(smoothScroll);
                changed = false;
            }
            setScrollState(SCROLL_STATE_SETTLING);
            setScrollState(SCROLL_STATE_IDLE);
            pageReady();
        }
        if (changed) {
            dispatchSelected(smoothScroll);
        }
    }

    private void dispatchSelected(boolean scrolled) {
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageSelected(mCurItem);
        }
        if (mPageSelectedListener != null) {
            mPageSelectedListener.onPageSelected(scrolled, mCurItem);
        }
    }

    // ---- settings

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    public void setPageSelectedListener(PageSelectedListener listener) {
        mPageSelectedListener = listener;
    }

    public void setOnPageReadyListener(OnPageReadyListener listener) {
        mOnPageReadyListener = listener;
    }

    /** true while the pager has not been laid out for its pages yet: moves then jump, not scroll. */
    public void setFirstLayoutParameter(boolean firstLayout) {
        mFirstLayout = firstLayout;
    }

    /** reverseDrawingOrder draws the later pages below the earlier ones. */
    public void setPageTransformer(boolean reverseDrawingOrder, PageTransform transform) {
        mReverseDrawingOrder = reverseDrawingOrder;
        mPageTransform = transform;
        invalidate();
    }

    /** false drops the page transform, leaving a plain slide. */
    public void enableDefaultPageTransformer(boolean enable) {
        if (!enable) {
            setPageTransformer(false, null);
        }
    }

    /** false: the user cannot drag between pages (setCurrentItem still moves). */
    public void setScrollEnabled(boolean enabled) {
        mScrollEnabled = enabled;
    }

    /** A fling may pass several pages, as far as its speed carries it. */
    public void setFlingLikeGallery(boolean likeGallery) {
        mFlingLikeGallery = likeGallery;
    }

    /** How long a fling or settle takes, in ms. */
    public void setFlingDuration(int duration) {
        mFlingDuration = duration;
    }

    /** How long setCurrentItem(item, true) scrolls, in ms. */
    public void setAutoScrollCustomDuration(int duration) {
        mAutoScrollDuration = duration;
    }

    public int getScrollState() {
        return mScrollState;
    }

    private void setScrollState(int state) {
        if (mScrollState != state) {
            int old = mScrollState;
            mScrollState = state;
            if (mOnPageChangeListener != null) {
                mOnPageChangeListener.onPageScrollStateChanged(old, state);
            }
        }
    }

    // ---- layout

    private int getPageWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidth = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(childWidth, childHeight);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int pageWidth = r - l - getPaddingLeft() - getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ItemInfo ii = mAdapter != null ? infoForChild(child) : null;
            if (ii == null || child.getVisibility() == GONE) {
                continue;
            }
            int left = getPaddingLeft() + ii.position * pageWidth;
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
        if (mScroller.isFinished() && !mDragging && !mPageScrolled) {
            scrollTo(mCurItem * pageWidth, 0);
        }
        if (pageWidth > 0) {
            mFirstLayout = false;
        }
        transformPages();
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int index) {
        if (mAdapter == null) {
            return index;
        }
        ArrayList<View> children = new ArrayList<View>(childCount);
        for (int i = 0; i < childCount; i++) {
            children.add(getChildAt(i));
        }
        Collections.sort(children, new Comparator<View>() {
            @Override
            public int compare(View a, View b) {
                ItemInfo ia = infoForChild(a);
                ItemInfo ib = infoForChild(b);
                int pa = ia != null ? ia.position : -1;
                int pb = ib != null ? ib.position : -1;
                return mReverseDrawingOrder ? pb - pa : pa - pb;
            }
        });
        return indexOfChild(children.get(index));
    }

    // ---- scrolling

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int pageWidth = getPageWidth();
        if (pageWidth > 0 && mOnPageChangeListener != null) {
            int position = Math.max(0, l / pageWidth);
            int offsetPixels = l - position * pageWidth;
            mOnPageChangeListener.onPageScrolled(position, (float) offsetPixels / pageWidth, offsetPixels);
        }
        transformPages();
    }

    private void transformPages() {
        int pageWidth = getPageWidth();
        if (mPageTransform == null || pageWidth <= 0) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            mPageTransform.transformPage(child, (float) (child.getLeft() - getPaddingLeft() - getScrollX()) / pageWidth);
        }
    }

    @Override
    public void computeScroll() {
        if (!mScroller.isFinished() && mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidateOnAnimation();
            return;
        }
        if (mScrollState == SCROLL_STATE_SETTLING) {
            populate();
            requestLayout();
            setScrollState(SCROLL_STATE_IDLE);
            pageReady();
        }
    }

    private void pageReady() {
        if (mOnPageReadyListener != null) {
            mOnPageReadyListener.onPageReady(mCurItem);
        }
    }

    /** Settles on the page nearest to the scroll position, or the next one for a fast fling. */
    private void settle(int velocity) {
        int pageWidth = getPageWidth();
        if (pageWidth <= 0 || mAdapter == null) {
            return;
        }
        float exact = (float) getScrollX() / pageWidth;
        int target;
        if (Math.abs(velocity) > mMinFlingVelocity) {
            int pages = mFlingLikeGallery ? Math.max(1, Math.abs(velocity) / (mMinFlingVelocity * 4)) : 1;
            target = velocity < 0 ? (int) Math.floor(exact) + pages : (int) Math.ceil(exact) - pages;
            target = Math.max(mCurItem - pages, Math.min(mCurItem + pages, target));
        } else {
            target = Math.round(exact);
        }
        target = Math.max(0, Math.min(mAdapter.getCount() - 1, target));
        boolean changed = target != mCurItem;
        mCurItem = target;
        populate();
        mScroller.startScroll(getScrollX(), 0, target * pageWidth - getScrollX(), 0, mFlingDuration);
        setScrollState(SCROLL_STATE_SETTLING);
        postInvalidateOnAnimation();
        if (changed) {
            dispatchSelected(true);
        }
    }

    /** Scrolls by dx while dragging, kept within the pages next to the current one. */
    private void dragBy(float dx) {
        int pageWidth = getPageWidth();
        int min = Math.max(0, mCurItem - 1) * pageWidth;
        int max = Math.min(mAdapter.getCount() - 1, mCurItem + 1) * pageWidth;
        int x = (int) Math.max(min, Math.min(max, getScrollX() + dx));
        scrollTo(x, 0);
    }

    // ---- touch

    /** Whether a drag may start: mostly horizontal, past the slop, and not over a scrolling child. */
    protected boolean checkStartDrag(float dx, float dy, float curX, float lastX, boolean isRightSide, boolean canScroll) {
        return !canScroll && dx > dy && (!checkTouchSlop || dx > mTouchSlop);
    }

    /** Called once a drag toward the next (goForward) or previous page begins; false cancels it. */
    protected boolean onStartDrag(boolean goForward) {
        return true;
    }

    /** Whether (x, y) lies in the edge strip where a drag is the pager's even over a scrolling child. */
    protected boolean isGutterDrag(float x, float y) {
        return x < mEdgeSize || x > getWidth() - mEdgeSize;
    }

    private boolean canChildScroll(View v, int direction, float x, float y) {
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                float cx = x + v.getScrollX() - child.getLeft();
                float cy = y + v.getScrollY() - child.getTop();
                if (cx >= 0 && cx < child.getWidth() && cy >= 0 && cy < child.getHeight()
                        && (child.canScrollHorizontally(direction) || canChildScroll(child, direction, cx, cy))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether a child under the touch-down point can scroll the way a drag of dx goes. */
    protected boolean checkChildCanScroll(int dx, int dy, int deltaRaw) {
        return canChildScroll(this, dx < 0 ? 1 : -1, mDownX, mDownY);
    }

    /** true while the pager is neither dragged nor settling. */
    public boolean isIdle() {
        return mScrollState == SCROLL_STATE_IDLE;
    }

    private boolean tryStartDrag(MotionEvent ev) {
        float x = ev.getX();
        float dx = x - mDownX;
        float dy = ev.getY() - mDownY;
        if (!mScrollEnabled || mDragRefused || mAdapter == null || Math.abs(dx) < 1) {
            return false;
        }
        boolean goForward = dx < 0;
        boolean canScroll = !isGutterDrag(mDownX, mDownY) && checkChildCanScroll((int) dx, (int) dy, (int) (x - mLastX));
        if (!checkStartDrag(Math.abs(dx), Math.abs(dy), x, mLastX, mDownX > getWidth() / 2, canScroll)) {
            if (Math.abs(dy) > mTouchSlop) {
                mDragRefused = true;
            }
            return false;
        }
        if ((goForward && mCurItem >= mAdapter.getCount() - 1) || (!goForward && mCurItem <= 0)
                || !onStartDrag(goForward)) {
            mDragRefused = true;
            return false;
        }
        mDragging = true;
        mLastX = x;
        mScroller.abortAnimation();
        setScrollState(SCROLL_STATE_DRAGGING);
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                mDragRefused = false;
                trackVelocity(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev);
                if (!mDragging) {
                    tryStartDrag(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endTouch();
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return false;
        }
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                mDragRefused = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && !tryStartDrag(ev)) {
                    return true;
                }
                dragBy(mLastX - ev.getX());
                mLastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mVelocityTracker.computeCurrentVelocity(1000);
                    settle((int) mVelocityTracker.getXVelocity());
                }
                endTouch();
                return true;
            default:
                return true;
        }
    }

    private void trackVelocity(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    private void endTouch() {
        mDragging = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    // ---- over-scroll handed up by a page

    /**
     * A page's content scrolled past its edge by deltaX: the pager follows as if dragged. Returns
     * whether the pager took the scroll.
     */
    public boolean onOverScroll(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                             int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        if (!isTouchEvent || mAdapter == null || deltaX == 0 || getPageWidth() <= 0) {
            return false;
        }
        if (!mPageScrolled) {
            if (!onStartDrag(deltaX > 0)) {
                return false;
            }
            mPageScrolled = true;
            setScrollState(SCROLL_STATE_DRAGGING);
        }
        dragBy(deltaX);
        return true;
    }

    /** The over-scroll ended: settle on the nearest page. */
    public void onOverScrollSuccess() {
        if (mPageScrolled) {
            mPageScrolled = false;
            settle(0);
        }
    }
}
