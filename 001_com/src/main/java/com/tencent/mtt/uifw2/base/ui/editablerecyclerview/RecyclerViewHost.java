package com.tencent.mtt.uifw2.base.ui.editablerecyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.uifw2.base.ui.recyclerview.LinearLayoutManager;
import com.tencent.mtt.uifw2.base.ui.recyclerview.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's list: a RecyclerView of EditableRecyclerData items with dividers, pull-to-refresh
 * (a pull down at the top starts startRefreshData; compeleteRefresh ends it, optionally showing a
 * message for a while), loading more at the end (onLoadMore, while the layout manager has more)
 * and scroll listeners. It can enter edit mode (a check box on each editable row) and shows a
 * water mark (picture and text) while it has no items.
 */
public class RecyclerViewHost extends RecyclerView {

    /** The item view holder the list keeps: the row view and the adapter's content holder. */
    public static class ViewHolderWrapper extends RecyclerView.ViewHolder {
        public final ItemViewHolder mContentHolder;

        public ViewHolderWrapper(View itemView, ItemViewHolder contentHolder) {
            super(itemView);
            mContentHolder = contentHolder;
        }
    }

    /** How the dividers between items look: colour value, height and side margins in pixels. */
    public static class DividerInfo {
        public int color;
        public int height = 1;
        public int leftMargin;
        public int rightMargin;
    }

    public interface ScrollListener {
        void onScroll(int dx, int dy);

        void onScrollEnd();

        void onStartDrag();

        void onDragEnd();

        void onStartFling();
    }

    public interface OnListScrollListener extends ScrollListener {
    }

    /** 0 normal, 1 edit mode (see EditableRecyclerView). */
    public int mMode;

    public boolean mEnableRefresh;
    protected boolean mLoadMoreEnabled;
    private boolean mRefreshing;
    private String mRefreshMessage;
    private int mRefreshType;
    private int mRefreshTextColor = 0xff7d7d7d;
    private int mRefreshBackgroundColor = 0xfff4f4f4;
    private boolean mLoadingMore;
    private boolean mDividerEnabled;
    private final DividerInfo mDividerInfo = new DividerInfo();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mNeedWaterMark;
    private Drawable mWaterMark;
    private String mWaterMarkText;
    private int mWaterMarkTop;
    private int mWaterMarkBitmapColor;
    private int mWaterMarkTextColor = 0xff999999;
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<ScrollListener> mListScrollListeners = new ArrayList<ScrollListener>();
    private final int mRefreshDistance;
    private final int mHeaderHeight;
    private float mPullStartY = -1;

    public RecyclerViewHost(Context context) {
        this(context, false, false, false);
    }

    public RecyclerViewHost(Context context, boolean refreshEnabled, boolean loadMoreEnabled) {
        this(context, refreshEnabled, loadMoreEnabled, false);
    }

    /** editable: the list may enter edit mode (see EditableRecyclerView). */
    public RecyclerViewHost(Context context, boolean refreshEnabled, boolean loadMoreEnabled, boolean editable) {
        super(context);
        mEnableRefresh = refreshEnabled;
        mLoadMoreEnabled = loadMoreEnabled;
        mRefreshDistance = ResourceUtils.dpToPx(64);
        mHeaderHeight = ResourceUtils.dpToPx(40);
        setWillNotDraw(false);
        super.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(int dx, int dy) {
                for (ScrollListener l : new ArrayList<ScrollListener>(mListScrollListeners)) {
                    l.onScroll(dx, dy);
                }
                checkEnd();
            }

            @Override
            public void onScrollStateChanged(int oldState, int newState) {
                if (newState == SCROLL_STATE_IDLE) {
                    for (ScrollListener l : new ArrayList<ScrollListener>(mListScrollListeners)) {
                        l.onScrollEnd();
                    }
                }
            }
        });
    }

    // ---- edit mode

    public void enterEditMode() {
        mMode = 1;
        if (mAdapter instanceof EditableRecyclerData) {
            ((EditableRecyclerData) mAdapter).onEnterModeStart(mMode);
        }
        rebuild();
    }

    public void exitEditMode() {
        mMode = 0;
        if (mAdapter instanceof EditableRecyclerData) {
            ((EditableRecyclerData) mAdapter).onEnterModeStart(mMode);
        }
        rebuild();
    }

    /**
     * Swipe-to-delete, drag-to-reorder and a pinned header row: this list offers none of them, so
     * callers turning them off need nothing done.
     */
    public void setSwipeDeleteEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setHasSuspentedItem(boolean has) {
    }

    public void setFastScrollerEnabled(boolean enabled) {
        setVerticalScrollBarEnabled(enabled);
    }

    /** Binds every row again with the adapter's current data (code names the reason). */
    public void traversal(int code) {
        for (int i = 0; i < getChildCount(); i++) {
            ViewGroup.LayoutParams lp = getChildAt(i).getLayoutParams();
            if (lp instanceof LayoutParams && ((LayoutParams) lp).mViewHolder instanceof ViewHolderWrapper) {
                ViewHolderWrapper holder = (ViewHolderWrapper) ((LayoutParams) lp).mViewHolder;
                holder.mContentHolder.inTraversals(code, holder.getPosition());
            }
        }
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getItemCount(); i++) {
                mAdapter.notifyItemChanged(i);
            }
        }
    }

    // ---- water mark

    public void setNeedWaterMark(boolean need) {
        mNeedWaterMark = need;
        invalidate();
    }

    public void setWaterMark(Bitmap bitmap, String text) {
        setWaterMark(bitmap != null ? new BitmapDrawable(getResources(), bitmap) : null, text);
    }

    public void setWaterMark(Drawable drawable, String text) {
        mWaterMark = drawable;
        mWaterMarkText = text;
        mNeedWaterMark = true;
        invalidate();
    }

    public void setWaterMarkTopStartPadding(int top) {
        mWaterMarkTop = top;
        invalidate();
    }

    public void setUserDefineWaterMarkBitmapColorId(int colorId) {
        mWaterMarkBitmapColor = ResourceUtils.getColor(colorId);
        invalidate();
    }

    public void setUserDefineWaterMarkStringColorId(int colorId) {
        mWaterMarkTextColor = ResourceUtils.getColor(colorId);
        invalidate();
    }

    boolean isEditMode() {
        return mMode == 1;
    }

    public void addOnListScrollListener(ScrollListener listener) {
        if (!mListScrollListeners.contains(listener)) {
            mListScrollListeners.add(listener);
        }
    }

    public void setScrollbarEnabled(boolean enabled) {
        setVerticalScrollBarEnabled(enabled);
        setHorizontalScrollBarEnabled(enabled);
    }

    // ---- dividers

    public void setDividerEnabled(boolean enabled) {
        mDividerEnabled = enabled;
        invalidate();
    }

    public void setDividerInfo(DividerInfo info) {
        mDividerInfo.color = info.color;
        mDividerInfo.height = info.height;
        mDividerInfo.leftMargin = info.leftMargin;
        mDividerInfo.rightMargin = info.rightMargin;
        invalidate();
    }

    public DividerInfo getDividerInfo() {
        return mDividerInfo;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mDividerEnabled) {
            mPaint.setColor(mDividerInfo.color);
            for (int i = 0; i < getChildCount() - 1; i++) {
                View child = getChildAt(i);
                canvas.drawRect(child.getLeft() + mDividerInfo.leftMargin, child.getBottom() - mDividerInfo.height,
                        child.getRight() - mDividerInfo.rightMargin, child.getBottom(), mPaint);
            }
        }
        if (isRefreshHeaderShowing()) {
            int top = getScrollY();
            mPaint.setColor(mRefreshBackgroundColor);
            canvas.drawRect(getScrollX(), top, getScrollX() + getWidth(), top + mHeaderHeight, mPaint);
            if (mRefreshMessage != null) {
                mPaint.setColor(mRefreshTextColor);
                mPaint.setTextSize(ResourceUtils.dpToPx(13));
                float w = mPaint.measureText(mRefreshMessage);
                canvas.drawText(mRefreshMessage, getScrollX() + (getWidth() - w) / 2, top + mHeaderHeight * 0.65f, mPaint);
            }
        }
        if (mNeedWaterMark && (mAdapter == null || mAdapter.getItemCount() == 0)) {
            drawWaterMark(canvas);
        }
    }

    private void drawWaterMark(Canvas canvas) {
        int y = mWaterMarkTop > 0 ? mWaterMarkTop : getHeight() / 3;
        if (mWaterMark != null) {
            int w = mWaterMark.getIntrinsicWidth();
            int h = mWaterMark.getIntrinsicHeight();
            int left = (getWidth() - w) / 2;
            mWaterMark.setBounds(left, y, left + w, y + h);
            if (mWaterMarkBitmapColor != 0) {
                mWaterMark.setColorFilter(mWaterMarkBitmapColor, android.graphics.PorterDuff.Mode.SRC_ATOP);
            }
            mWaterMark.draw(canvas);
            y += h + ResourceUtils.dpToPx(12);
        }
        if (mWaterMarkText != null) {
            mTextPaint.setColor(mWaterMarkTextColor);
            mTextPaint.setTextSize(ResourceUtils.dpToPx(14));
            float w = mTextPaint.measureText(mWaterMarkText);
            canvas.drawText(mWaterMarkText, (getWidth() - w) / 2, y - mTextPaint.ascent(), mTextPaint);
        }
    }

    // ---- refresh

    public void setRefreshEnabled(boolean enabled) {
        mEnableRefresh = enabled;
    }

    /** The look of the refresh header (a colour resource id or style number); kept for the caller. */
    public void setRefreshType(int type) {
        mRefreshType = type;
    }

    /** The refresh header's text and background colours (colour values); the third is unused. */
    public void setCustomRefreshColor(int textColor, int backgroundColor, int extraColor) {
        mRefreshTextColor = textColor;
        mRefreshBackgroundColor = backgroundColor;
    }

    /** Shows the refresh header (only while refresh is enabled); notifyAdapter also asks the adapter for fresh data. */
    public void startRefresh(boolean notifyAdapter) {
        mRefreshing = mEnableRefresh;
        mRefreshMessage = null;
        scrollTo(0, 0);
        invalidate();
        if (notifyAdapter && mAdapter instanceof EditableRecyclerData) {
            ((EditableRecyclerData) mAdapter).startRefreshData();
        }
    }

    /** Shows the refresh header without asking the adapter for data. */
    public void startRefreshWithOnlyAnimation(boolean show) {
        startRefresh(false);
    }

    public boolean isRefreshHeaderShowing() {
        return mRefreshing || mRefreshMessage != null;
    }

    /** Ends the refresh; result is the outcome code of the load. */
    public void compeleteRefresh(int result) {
        compeleteRefresh(result, null, false, 0);
    }

    /** Ends the refresh, showing message for delayMs when showMessage. */
    public void compeleteRefresh(int result, String message, boolean showMessage, int delayMs) {
        mRefreshing = false;
        mLoadingMore = false;
        if (showMessage && message != null) {
            mRefreshMessage = message;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRefreshMessage = null;
                    invalidate();
                }
            }, delayMs);
        }
        invalidate();
    }

    public void finishRefreshing(int result) {
        compeleteRefresh(result);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mEnableRefresh && !mRefreshing) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                mPullStartY = getScrollY() == 0 ? ev.getY() : -1;
            } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && mPullStartY >= 0) {
                if (getScrollY() == 0 && ev.getY() - mPullStartY > mRefreshDistance) {
                    startRefresh(true);
                }
                mPullStartY = -1;
            }
        }
        return super.onTouchEvent(ev);
    }

    // ---- loading more

    private void checkEnd() {
        if (getChildCount() == 0 || canScrollVertically(1) || canScrollHorizontally(1)) {
            return;
        }
        if (mAdapter instanceof EditableRecyclerData) {
            EditableRecyclerData data = (EditableRecyclerData) mAdapter;
            data.notifyLastFooterAppeared();
            boolean more = !(mLayoutManager instanceof LinearLayoutManager) || ((LinearLayoutManager) mLayoutManager).hasMore();
            if (mLoadMoreEnabled && more && !mLoadingMore) {
                mLoadingMore = true;
                data.onLoadMore();
            }
        }
    }

    @Override
    protected void rebuild() {
        mLoadingMore = false;
        super.rebuild();
    }
}
