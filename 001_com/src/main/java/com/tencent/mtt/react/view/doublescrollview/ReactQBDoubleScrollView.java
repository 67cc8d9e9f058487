/*
 * Stacks its children vertically and shares one vertical drag between this container and a nested
 * IDoubleScroll view attached through setDoubleScrollRespondView. Touch interception classifies
 * each gesture once, as vertical (handled here) or horizontal (left to children). Drag deltas and
 * fling steps both go through scrollByAuto. That method scrolls this view until its scrollY
 * reaches deadLine, the first child's height minus this view's height. It then marks the view
 * hidden and sends further deltas to the nested view, clamping both views at their top and at the
 * nested view's content end. Every scroll change is reported to React as a scroll event.
 */
package com.tencent.mtt.react.view.doublescrollview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.views.scroll.ScrollEvent;
import com.facebook.react.views.scroll.ScrollEventType;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.webview.WebViewProxy;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;

public class ReactQBDoubleScrollView extends QBLinearLayout implements View.OnLayoutChangeListener, IDoubleScroll {
    private static final String TAG = "ReactQBDoubleScrollView";

    private IGetViewViewHandler getWebViewListener ;

    /**
     * Drives inertial scrolling: it gets y positions during drags, is started on release and is
     * polled each frame in computeScroll.
     */
    private FlingController flingController;
    public boolean canScroll = false;
    public boolean afterDown = false;
    private boolean mEnableDoubleScroll = true;

    private int lastX = 0;
    private int lastY = 0;
    private int dx = 0;
    private int dy = 0;
    private boolean hasDownClick = false;

    private static final int IS_UNKONW_EVENT = 0;
    private static final int IS_CHILD_EVENT = 1;
    private static final int IS_PARENT_EVENT = 2;
    /**
     * Who owns the gesture is decided on the first significant move after a down, and it stays
     * fixed until the next down.
     */
    private int isChildViewEvent = IS_UNKONW_EVENT;
    /**
     * Second scroll target; scrollByAuto does nothing while this is null, and the hidden state
     * only has meaning once it is set.
     */
    private IDoubleScroll mNestDoubleScrollView;
    /**
     * Largest scrollY this view uses before handing scrolling to the nested view; 0 means not yet
     * computed, so scrollByAuto measures it lazily from the first child.
     */
    private int deadLine;
    private int contentHeight;
    /**
     * True once this view has reached deadLine, so drags move the nested view instead of this one.
     */
    private boolean isHidden = false;
    public interface IGetViewViewHandler {
        WebViewProxy getWebView();
    }
    public interface IWebViewMoveListener {
    }

    public ReactQBDoubleScrollView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        /**
         * 去除默认的顶部或者底部出现阴影部分
         */
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        flingController = new FlingController();
        flingController.setFlingListener(this);
    }

    public void setGetWebViewHandler(IGetViewViewHandler listener) {
        this.getWebViewListener = listener;
    }

    public void setEnableDoubleScroll(boolean bool) {
        mEnableDoubleScroll = bool;
    }

    public boolean isDoubleScrollEnable() {
        return mEnableDoubleScroll;
    }

    /**
     * Attaching replaces any nested view, resets deadLine so it is recomputed, and watches the
     * first child's layout so deadLine follows its size. The listener is only added if a first
     * child exists at that moment. Detaching only acts when the same instance is passed.
     */
    public void setDoubleScrollRespondView(IDoubleScroll nestDoubleScrollView, boolean attach) {
        if (nestDoubleScrollView == null) { //参数空判断
            return;
        }
        if (attach) {
            mNestDoubleScrollView = nestDoubleScrollView;
            deadLine = 0;
            View view = this.getChildAt(0);
            if (view != null) {
                view.addOnLayoutChangeListener(this);
            }
        } else {
            if (nestDoubleScrollView == mNestDoubleScrollView) {
                mNestDoubleScrollView = null;
                deadLine = 0;
                View view = this.getChildAt(0);
                if (view != null) {
                    view.removeOnLayoutChangeListener(this);
                }
            }
        }
    }

    @Override
    public void computeScroll() {
        if (flingController.isFling) {

            scrollByAuto(-flingController.computeDistance());
            invalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With double scroll disabled, children receive every event untouched.
        if (!mEnableDoubleScroll) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                isChildViewEvent = IS_UNKONW_EVENT;

                flingController.stop();
                lastX = (int) ev.getX();
                lastY = (int) ev.getY();
                afterDown = true;
                // Returning false on down lets the children receive the gesture until a move is
                // claimed here.
                return false;
            case MotionEvent.ACTION_CANCEL:
                return false;
            case MotionEvent.ACTION_MOVE:
                if (ev.getPointerCount() > 1) {
                    int pointerId = ev.getPointerId(0);
                    // dx and dy are the previous position minus the current one, so a finger
                    // moving up gives a positive dy.
                    dx = lastX - (int) ev.getX(pointerId);
                    dy = lastY - (int) ev.getY(pointerId);
                    lastX = (int) ev.getX(pointerId);
                    lastY = (int) ev.getY(pointerId);

                } else {
                    dx = lastX - (int) ev.getX();
                    dy = lastY - (int) ev.getY();
                    lastX = (int) ev.getX();
                    lastY = (int) ev.getY();
                }

                if (isChildViewEvent == IS_UNKONW_EVENT) {
                    // Moves of at most 2 px on both axes leave the gesture undecided and
                    // unclaimed.
                    if (Math.abs(dx) <= 2 && Math.abs(dy) <= 2) {
                        return false;
                    }
                    // Halving dx with integer division favours vertical: dx 5 and dy 3 give 2 <=
                    // 3, so this view claims it; dx 8 and dy 3 give 4 > 3, so the child keeps it.
                    if (Math.abs(dx) / 2 <= Math.abs(dy)) {
                        isChildViewEvent = IS_PARENT_EVENT;
                        return true;
                    }
                    isChildViewEvent = IS_CHILD_EVENT;
                    return false;
                }
                if (isChildViewEvent == IS_CHILD_EVENT) {
                    return false;
                }
                if (isChildViewEvent == IS_PARENT_EVENT) {
                    LogUtils.d(TAG, "webview active");
                }

                break;
            case MotionEvent.ACTION_UP:
                // A release is only claimed when this view owned the gesture; other actions fall
                // through to returning true.
                if (isChildViewEvent == IS_CHILD_EVENT || isChildViewEvent == IS_UNKONW_EVENT) {
                    return false;
                }
                break;
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        LogUtils.d(TAG, "motionEvent.getAction(): " + motionEvent.getActionMasked());
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                isChildViewEvent = IS_UNKONW_EVENT;

                flingController.stop();
                lastX = (int) motionEvent.getX();
                lastY = (int) motionEvent.getY();
                afterDown = true;
                break;

            case MotionEvent.ACTION_MOVE:
                if (motionEvent.getPointerCount() > 1) {
                    int pointerId = motionEvent.getPointerId(0);
                    flingController.setY((int) motionEvent.getY(pointerId));
                    dx = lastX - (int) motionEvent.getX(pointerId);
                    dy = lastY - (int) motionEvent.getY(pointerId);
                    lastX = (int) motionEvent.getX(pointerId);
                    lastY = (int) motionEvent.getY(pointerId);
                } else {
                    flingController.setY((int) motionEvent.getY());
                    dx = lastX - (int) motionEvent.getX();
                    dy = lastY - (int) motionEvent.getY();
                    lastX = (int) motionEvent.getX();
                    lastY = (int) motionEvent.getY();
                }

                // Unlike interception, no small-move threshold applies here, because this path
                // already receives the gesture.
                if (isChildViewEvent == IS_UNKONW_EVENT) {
                    if (Math.abs(dx) / 2 <= Math.abs(dy)) {
                        isChildViewEvent = IS_PARENT_EVENT;
                    } else {
                        isChildViewEvent = IS_CHILD_EVENT;
                    }
                }

                if (isChildViewEvent == IS_PARENT_EVENT) {
                    scrollByAuto(dy);

                }
                break;

            case MotionEvent.ACTION_CANCEL:
                hasDownClick = false;
                flingController.stop();
                LogUtils.d(TAG, "ACTION_CANCEL");

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // A release starts a fling unless a child owned the gesture. The invalidate
                // schedules computeScroll when scrolling already belongs to the nested view or the
                // nested view is off its top.
                if (isChildViewEvent != IS_CHILD_EVENT) {
                    flingController.startFling();

                    if (mNestDoubleScrollView != null) {
                        if (isHidden() || mNestDoubleScrollView.getNestViewScrollY() != 0) {

                            invalidate();
                        }
                    }
                }
                hasDownClick = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                return false;
            default:
                LogUtils.d(TAG, "default");
        }

        //请注意，down的时候必须要返回true,在后面消化事件 要不然其它事件都收不到了。
        return true;
    }

    /**
     * Returns a copy placed at the raw screen coordinates; the obtained event should be recycled
     * by the caller.
     */
    public MotionEvent convertEnvent2Parent(MotionEvent motionEvent) {
        MotionEvent MotionEvent = android.view.MotionEvent.obtain(motionEvent);
        MotionEvent.setLocation(motionEvent.getRawX(), motionEvent.getRawY());
        return MotionEvent;
    }

    private boolean oldHiddenState;

    /**
     * Sets the hidden state from this view's scrollY plus the pending delta. With deadLine 500, y
     * 480 and dy 30, the sum 510 reaches it and the view becomes hidden. The view is shown again
     * when the nested view is at or above zero and the delta would take it negative, which also
     * resets the nested view to its top. A change of state runs pageChanged. A nested view must be
     * attached.
     */
    private void computeHidden(int y, int dy) {
        int scrollY = mNestDoubleScrollView.getNestViewScrollY();
        oldHiddenState = isHidden;
        if (y + dy >= deadLine) { //到底的判断
            setHidden(true);
        } else if (scrollY + dy < 0 && scrollY >= 0) {
            setHidden(false);
            mNestDoubleScrollView.scrollNestViewTo(0, 0);
        }
        LogUtils.d(TAG, "isHidden : " + isHidden + " y :" + y + " webY :" + scrollY + " dy: " + dy + " deadline :" + deadLine);
        if (oldHiddenState != isHidden) {
            pageChanged();
        }
    }

    /**
     * Snaps whichever view just took over: on becoming hidden this view pins at deadLine,
     * otherwise the nested view returns to its top. The stored move delta is cleared as well.
     */
    private void pageChanged() {
        dy = 0;
        if (isHidden) {
            LogUtils.d(TAG, "native归位");

            scrollTo(0, deadLine);
        } else {//当前原生页面到顶部，归位web页面

            LogUtils.d(TAG, "web归位");
            mNestDoubleScrollView.scrollNestViewTo(0, 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Applies one vertical delta, where positive moves content up, to this view or to the nested
     * view.
     */
    private void scrollByAuto(int dy) {

        if (mNestDoubleScrollView == null) {
            return;
        }
        // deadLine is recomputed on demand whenever it is 0; this needs a first child to exist.
        if (getDeadLine() == 0) {
            setDeadLine(this.getChildAt(0).getHeight() - this.getHeight());
        }
        computeHidden(getScrollY(), dy);
        // Stops when the nested view's bottom edge would pass its content end. When this view sits
        // at deadLine, those two terms cancel: nested scrollY 150, layout height 800 and dy 100
        // give 1050, which is at or over a content height of 1000.
        if (mNestDoubleScrollView.getNestViewScrollY() + mNestDoubleScrollView.getLayoutHeight() - deadLine + getScrollY() + dy >= mNestDoubleScrollView.getRealHeight()) {
            flingController.stop();
            LogUtils.d(TAG, "scrollto: " + mNestDoubleScrollView.getRealHeight());
            // With a zero content height the end cannot be placed, so the fling stops and nothing
            // moves.
            if (mNestDoubleScrollView.getRealHeight() == 0) {
                return;
            }
            if (!isHidden()) {
                // The two getHeight terms cancel, leaving the nested content height minus its
                // layout height; a non-positive result falls back to deadLine.
                int y = mNestDoubleScrollView.getRealHeight() + getHeight() - mNestDoubleScrollView.getLayoutHeight() - getHeight();
                if (y <= 0) {
                    y = deadLine;
                }
                scrollTo(0, y);
                LogUtils.d(TAG, "nativescrollto: " + y);
            } else {
                // Moves the nested view to its last screen; a negative result falls back to
                // deadLine.
                int y = mNestDoubleScrollView.getRealHeight() - mNestDoubleScrollView.getLayoutHeight();
                if (y < 0) {
                    y = deadLine;
                }
                mNestDoubleScrollView.scrollNestViewTo(0, y);
                LogUtils.d(TAG, "webscrollto: " + y);
            }
        } else {
            // While hidden, the delta goes to the nested view, clamped so it never scrolls above
            // its top.
            if (isHidden) {
                if (mNestDoubleScrollView.getNestViewScrollY() + dy >= 0) {
                    mNestDoubleScrollView.scrollNestViewBy(0, dy);
                } else {
                    mNestDoubleScrollView.scrollNestViewTo(0, 0);
                }
            } else {
                // While shown, this view scrolls; an upward overshoot pins it at 0 and passes the
                // delta to the nested view, again clamped at its top.
                if (getScrollY() + dy >= 0) {
                    scrollBy(0, dy);
                } else {
                    scrollTo(0, 0);
                    if (mNestDoubleScrollView.getNestViewScrollY() + dy >= 0) {
                        mNestDoubleScrollView.scrollNestViewBy(0, dy);
                    } else {
                        mNestDoubleScrollView.scrollNestViewTo(0, 0);
                    }
                }
            }
        }
    }

    public int getDeadLine() {
        return deadLine;
    }

    public void setDeadLine(int h) {
        deadLine = h;
    }

    public void updateHeight(int height) {
        deadLine = height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Enlarges the height available to this layout by contentHeight and keeps the spec mode:
        // an 800 px spec with contentHeight 200 measures children against 1000.
        int height = MeasureSpec.getSize(heightMeasureSpec);
        height += contentHeight;
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int measureSpec = MeasureSpec.makeMeasureSpec(height, mode);
        super.onMeasure(widthMeasureSpec, measureSpec);
    }

    public boolean isHidden() {
        return isHidden;
    }

    public void setHidden(boolean hidden) {
        isHidden = hidden;
    }


    /**
     * A fling request goes through the same routing as a drag, so the velocity value is applied
     * once, directly as a distance.
     */
    @Override
    public void notifyNestViewToFling(int velocityX, int velocityY) {
        scrollByAuto(velocityY);
    }

    @Override
    public int getNestViewScrollY() {
        return getScrollY();
    }

    @Override
    public void scrollNestViewTo(int x, int y) {
        scrollTo(x, y);
    }

    @Override
    public void scrollNestViewBy(int x, int y) {
        scrollBy(x, y);
    }

    /**
     * Both heights report this view's own height, so as a nested view its content end equals its
     * visible height.
     */
    @Override
    public int getLayoutHeight() {
        return getHeight();
    }

    @Override
    public int getRealHeight() {
        return getHeight();
    }

    /**
     * Returns a copy with the given action, shifted from parent coordinates into this view's
     * scrolled content: y 300 in the parent, with top 100 and scrollY 50, becomes 250. The caller
     * should recycle it.
     */
    public MotionEvent convertEvent(MotionEvent event, int action) {
        MotionEvent e = android.view.MotionEvent.obtain(event);
        e.setAction(action);
        e.offsetLocation(getScrollX() - getLeft(), getScrollY() - getTop());
        return e;

    }

    public MotionEvent convertEvent(MotionEvent e) {
        return convertEvent(e, e.getAction());
    }

    /**
     * Keeps deadLine equal to the first child's height minus this view's height whenever the child
     * lays out again, and pins this view at deadLine while the nested view is scrolled. It is
     * registered only while a nested view is attached, which this method reads.
     */
    @Override
    public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
        setDeadLine(view.getHeight() - this.getHeight());
        if (getScrollY() != getDeadLine() && mNestDoubleScrollView.getNestViewScrollY() > 0) {
            scrollTo(0, getDeadLine());
        }
    }

    /**
     * Jumps to deadLine and runs computeHidden with zero delta, so the view becomes hidden and
     * pageChanged runs if it was shown; a nested view must be attached.
     */
    public void scrollToDeadLine() {
        scrollTo(0, deadLine);
        computeHidden(deadLine, 0);//强制更新hidden状态

    }

    /**
     * Reports each scroll change to React, passing this view's own size as both content and layout
     * size; the context must be a ReactContext.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        UIManagerModule uiManager = ((ReactContext)getContext()).getNativeModule(UIManagerModule.class);
        final int tag = getId();
        if (uiManager != null) {
            uiManager.getEventDispatcher().dispatchEvent(
                    ScrollEvent.obtain(
                            tag,
                            ScrollEventType.SCROLL,
                            getScrollX(),
                            getScrollY(),
                            getWidth(),
                            getHeight(),
                            getWidth(),
                            getHeight()));
        }
    }
}
