/*
 * Wraps a paging gallery so that React Native can host it. The constructor installs a listener
 * that turns page-scroll, page-selected and scroll-state callbacks into events sent through the
 * UIManager's event dispatcher. initUI builds the inner pager with touch overrides. They tell
 * React Native when the pager claims a gesture and when that gesture ends, and
 * mHasPendingNativeGesture carries that state between the two overrides. setCurrentItemFromJs
 * raises mIsCurrentItemFromJs only for the duration of its setCurrentItem call.
 */
package com.tencent.mtt.react.view.viewpager;

import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.NativeGestureUtil;
import com.tencent.mtt.log.access.Logs;
import com.tencent.mtt.uifw2.base.ui.viewpager.QBGalleryView;
import com.tencent.mtt.uifw2.base.ui.viewpager.QBViewPager;

public class ReactQBGallery extends QBGalleryView {

    /**
     * This is true only while setCurrentItemFromJs is inside setCurrentItem, so any callback fired
     * synchronously by that call sees it set.
     */
    boolean mIsCurrentItemFromJs;

    // 有手势正在处理的标志
    boolean mHasPendingNativeGesture;

    // 以event的方式把page变化通知给JS
    private class PageChangeListener implements QBViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mPager.setFirstLayoutParameter(false);
            // Each event carries getId(), the view's React tag, which lets JS route it to this
            // gallery's handlers.
            sendEvnet(new QBPageScrollEvent(getId(), position, positionOffset));
        }

        @Override
        public void onPageSelected(int position) {
            sendEvnet(new QBPageSelectedEvent(getId(), position));
        }

        @Override
        public void onPageScrollStateChanged(int page, int pageScrollState) {
            String stringPageScrollState;
            // Converts the integer scroll state into the string JS expects: 0 becomes idle, 1
            // dragging and 2 settling. Any other value throws instead of sending an unknown state.
            switch (pageScrollState) {
                case 1:
                    stringPageScrollState = "dragging";
                    break;
                case 2:
                    stringPageScrollState = "settling";
                    break;
                case 0:
                    stringPageScrollState = "idle";
                    break;
                default:
                    throw new IllegalStateException("Unsupported pageScrollState");
            }

            sendEvnet(new QBPageScrollStateChangedEvent(getId(), stringPageScrollState));
        }
    }

    public ReactQBGallery(ReactContext reactContext) {
        super(reactContext);
        setOnPageChangeListener(new PageChangeListener());

        mIsCurrentItemFromJs = false;
        mHasPendingNativeGesture = false;
    }

    @Override
    public void initUI() {
        com.tencent.mtt.uifw2.base.ui.animation.util.AnimationViewHelper.prepare(this);
        // The pager is an anonymous subclass so that its touch handling can report to React
        // Native. Without this, JS touch handling could keep acting on a drag the pager has
        // already taken.
        mPager = new QBViewPager(getContext(), null, mQBViewResourceManager.pagerStyle) {

            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                // This runs only when the pager decides to intercept. On ACTION_DOWN it also marks
                // a pending native gesture on the parents, and notifyNativeGestureStarted is sent
                // for every intercepted event.
                if (super.onInterceptTouchEvent(ev)) {
                    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                        // The pager takes over the gesture, so tell RN a native gesture is pending
                        mHasPendingNativeGesture = true;
                        NativeGestureUtil.setChildPendingNativeGesture(this, true);
                    }
                    NativeGestureUtil.notifyNativeGestureStarted(this, ev);
                    return true;
                }
                return false;
            }

            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                if (super.onTouchEvent(ev)) {
                    // The pending flag is cleared on the first handled ACTION_UP after it was set,
                    // so the pending mark is lifted once per claimed gesture.
                    if (ev.getAction() == MotionEvent.ACTION_UP && mHasPendingNativeGesture) {
                        mHasPendingNativeGesture = false;
                        NativeGestureUtil.setChildPendingNativeGesture(this, false);
                    }
                    return true;
                } else {
                    return false;
                }
            }
        };
        mPager.setOnPageChangeListener(this);
        mPager.setOnPageReadyListener(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // The pager fills the gallery in both directions and is anchored top-left.
        super.addView(mPager, layoutParams);
    }

    /**
     * Dispatch errors, for example when the context has no UIManagerModule, are logged with the
     * event's text and swallowed, so a failed event never propagates out of a page callback.
     */
    void sendEvnet(Event event) {
        try {
            ((ReactContext)getContext())
                    .getNativeModule(UIManagerModule.class)
                    .getEventDispatcher()
                    .dispatchEvent(event);
        } catch (Throwable e) {
            Logs.e("ReactQBGallery", event.toString());
        }
    }

    /**
     * The pager's first-layout flag is turned off before the jump, as onPageScrolled also does.
     * The flag is reset right after the call.
     */
    public void setCurrentItemFromJs(int item, boolean animated) {
        mIsCurrentItemFromJs = true;
        mPager.setFirstLayoutParameter(false);
        mPager.setCurrentItem(item, animated);
        mIsCurrentItemFromJs = false;
    }

}
