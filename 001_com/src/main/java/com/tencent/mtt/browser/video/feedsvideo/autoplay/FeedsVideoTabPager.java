/*
 * Tab host for the feeds pages. It sets up the indicator, the tab height and its own
 * page-selection listener, and can add a one-pixel divider. It tells a play controller when a
 * touch is in progress and when it ends. Pager scroll and selection callbacks go to the base class
 * first and then to an optional extra listener. onStateChanged stores a state value as alpha and
 * requests a redraw.
 */
package com.tencent.mtt.browser.video.feedsvideo.autoplay;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.browser.video.feedsvideo.FeedsVideoUtils;
import com.tencent.mtt.browser.video.feedsvideo.view.FeedsVideoPlayController;
import com.tencent.mtt.browser.video.feedsvideo.view.OnStateListener;
import com.tencent.mtt.uifw2.base.ui.viewpager.QBViewPager;
import com.tencent.mtt.uifw2.base.ui.viewpager.TabHostView;
import com.tencent.mtt.uifw2.base.ui.widget.BottomShadowView;
import com.tencent.xiafan.R;

public class FeedsVideoTabPager extends TabHostView implements OnStateListener, QBViewPager.PageSelectedListener{

    private Paint paint = new Paint();
    private Rect rect = new Rect();
    private FeedsVideoPlayController touchListener;
    private int alpha = 0;
    private BottomShadowView indicator;

    public FeedsVideoTabPager(Context context) {
        super(context);
    }

    public void setupPager(){
        setIndicatorHeight(ResourceUtils.getDimension(2));
        setIndicatorColorIds(0, R.color.tab_indicator);
        setIndicatorEnabled(true);
        setTabHeight(ResourceUtils.getDimension(40));
        getPager().enableDefaultPageTransformer(false);
        FeedsVideoUtils.measureTextWidth(ResourceUtils.getDimension(16), "国国国国");
        // Makes this object receive the pager's onPageSelected(boolean, int) callback.
        getPager().setPageSelectedListener(this);
    }

    public void setupIndicator() {
        indicator = new BottomShadowView(getContext());
        LinearLayout.LayoutParams fl = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        indicator.setBackgroundNormalIds(0, R.color.tab_divider);
        // Inserted at index 1, right after the tab bar at child 0, as a full-width line one pixel
        // high.
        addView(indicator, 1, fl);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Up and cancel report foreground. Every other action, including down and move, reports
        // background. The event is then dispatched normally either way.
        if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
            if(touchListener!=null){
                touchListener.onForeground();
            }
        } else {
            if(touchListener!=null){
                touchListener.onBackground();
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onStateChanged(int state, boolean isFreeze) {
        // While frozen, alpha changes only when it is non-zero; otherwise, only when it is below
        // 255. For example, frozen with alpha 0, or unfrozen with alpha 255, leaves the value and
        // the drawing untouched.
        if(isFreeze){
            if(alpha != 0){
                alpha = state;
                postInvalidate();
            }
        } else {
            if(alpha<255){
                alpha = state;
                postInvalidate();
            }
        }
    }

    private QBViewPager.OnPageChangeListener pageChangeListener;

    /** Also told of the page changes the tab host follows. */
    public void setPageChangeListener(QBViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The base class handles each callback first, so the tab indicator is updated before the
        // extra listener hears of it.
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int oldState, int newState) {
        super.onPageScrollStateChanged(oldState, newState);
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(oldState, newState);
        }
    }

    /** The page shown now, as the adapter made it. */
    public Object getCurrentPageView() {
        return getPager().getCurrentItemView();
    }

    public void setCurrentPage(int position) {
        getPager().setCurrentItem(position);
    }

    /** The bar the tabs sit in, above the pages. */
    public View getTabBar() {
        // Child 0 is the tab bar; setupIndicator puts its divider at index 1.
        return getChildAt(0);
    }

    @Override
    public void onPageSelected(boolean pageScrolled, int position) {
        if(touchListener!=null){
            touchListener.onStateChanged();
        }
    }
}
