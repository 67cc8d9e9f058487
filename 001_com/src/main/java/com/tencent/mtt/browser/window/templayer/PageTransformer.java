/*
 * Positions the pages of a QBViewPager during swipes and draws an extra layer over home pages
 * while they move. transformPage resets scale and vertical offset, gives a page leaving to the
 * left a counter-offset so it trails the swipe, and records whether the page is off its rest
 * position. drawPage then uses that flag and the canvas supplied through setCanvas to paint the
 * browser window's temp layer over a visible home page. drawLayers clears the stored canvas and
 * asks the mask helper to draw, so setCanvas must be called again before the next drawPage.
 */
package com.tencent.mtt.browser.window.templayer;

import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.base.nativeframework.ActivityPageHolder;
import com.tencent.mtt.base.nativeframework.NativePage;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.browser.window.BrowserWindow;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.uifw2.base.ui.viewpager.QBViewPager;

public class PageTransformer implements QBViewPager.PageTransform {
    protected QBViewPager viewPager;
    /**
     * Only pages whose child index lies within [minIndex, maxIndex] get the sideways offset; the
     * defaults admit every index.
     */
    protected int minIndex = Integer.MIN_VALUE;
    protected int maxIndex = Integer.MAX_VALUE;

    /**
     * This is the share of the swipe distance that a left-leaving page visibly travels. With 0.35,
     * the page is pushed back by 65% of its nominal shift.
     */
    protected float offsetRatio = 0.35f;

    /**
     * Set while a toolbar-covering page sits strictly between -1 and 1 at a position other than 0,
     * and held until a later page lands on a whole-number position.
     */
    private boolean transitioning = false;

    private PageMaskHelper layerHelper = null;

    /**
     * Overwritten on every transformPage call, so it reflects the last page transformed.
     */
    private boolean moving;

    public PageTransformer(QBViewPager viewPager) {
        this.viewPager = viewPager;
        layerHelper = new PageMaskHelper();
    }

    @Override
    public void transformPage(View page, float position) {
        BrowserWindow mainPage = BrowserWindowManager.getInstance().getBrowserWindow();
        if (null != mainPage) {
            NewPageFrame npf = (NewPageFrame) mainPage.getCurrentPage();

            // Scale and vertical translation are reset on each transform, so any values another
            // effect left on the page are undone.
            if (page.getScaleX() != 1.0f || page.getScaleY() != 1.0f) {
                page.setScaleX(1f);
                page.setScaleY(1f);
            }

            if (page.getTranslationY() != 0) {
                page.setTranslationY(0);
            }

            moving = position != 0;
            int width = viewPager.getWidth();
            // For example, with width 1000 and position -0.5, offset = (0.35 - 1) * -0.5 * 1000 =
            // 325. The page trails right by 325 pixels and appears to move at 35% of the swipe.
            float offset = (offsetRatio - 1) * position * width;
            
            boolean pageCoverToolbar = false;
            if(page instanceof NativePage) {
                pageCoverToolbar = ((NativePage)page).coverToolbar();
            } else if(page instanceof ActivityPageHolder) {
                pageCoverToolbar = ((ActivityPageHolder)page).isCoverToolbar();
            }
            
            if (pageCoverToolbar &&
                    position <= 1 && position >= -1) { //这个native页面是toolbar盖住的时机
                transitioning = position > -1 && position != 0 && position < 1;
            } else if (transitioning) {
                // While a transition is pending, a page at or left of the current slot brings the
                // pager to the front. The flag clears once position is a whole number such as 0 or
                // -1.
                if (position >= -1 && position <= 0) {
                    viewPager.bringToFront();
                }
                transitioning = (int) position != position;
            } else if ((isHomePageLayer(page) && position < 1 && position > 0) || //home页面的暂态
                       !isHomePageLayer(page) && !(page instanceof NativePage) &&
                       position < 0 && position > -1) {//其他native页面
            }

            // Pages at rest, to the right, or fully off to the left get no horizontal offset; only
            // pages strictly between -1 and 0 receive it.
            if (position >= 0 || position <= -1) {
                page.setTranslationX(0);
            } else {
                int index = viewPager.indexOfChild(page);
                if (index <= maxIndex && index >= minIndex) {
                    page.setTranslationX(offset);
                }
            }
        }
    }

    void reset() {
    }

    public void drawPage(View child) {
        // Nothing is drawn when the last transform saw no movement.
        if (!moving) return;
        if (child != null && (child.getVisibility() == View.VISIBLE || child.getAnimation() != null)) {
            final int scrollX = viewPager.getScrollX();

            int left = child.getLeft();

            // Only children that overlap the visible span, from one child width left of scrollX to
            // one screen width right of it, are considered.
            if (left >= scrollX - child.getWidth() && left <= scrollX + ScreenUtils.getScreenWidth()) {
                if (!isHomePage(child)) return;
                if (canvas != null) {
                    // The canvas state is saved before the translate and clip so they can be
                    // undone with restoreToCount.
                    final int sc = canvas.save();
                    final float offsetX = left + child.getTranslationX();
                    canvas.translate(offsetX, 0);
                    View currentView = resolveCurrentView(child);
                    if (currentView != null) {
                        // The clip height leaves out the current view's bottom padding, so the
                        // layer is not drawn over that padded strip.
                        int height = currentView.getHeight() - currentView.getPaddingBottom();
                        canvas.clipRect(0, 0, child.getWidth(), height);
                        BrowserWindow mainPage = BrowserWindowManager.getInstance().getBrowserWindow();
                        mainPage.getTempLayer().drawLayer(canvas);
                        canvas.restoreToCount(sc);
                    }
                }
            }
        }
    }

    private boolean isHomePageLayer(View child) {
        // A child counts as a home-page layer when it, its first child, or the real page behind a
        // TempLayerPlaceHolder first child reports isHomePage.
        if (child instanceof WebPage && ((WebPage) child).isHomePage()) {
            return true;
        } else if (child instanceof ViewGroup) {
            View realPageHolder = ((ViewGroup) child).getChildAt(0);
            if (realPageHolder instanceof WebPage && ((WebPage) realPageHolder).isHomePage())
                return true;
            else if (realPageHolder instanceof TempLayerPlaceHolder)
                if (((TempLayerPlaceHolder) realPageHolder).getRealPage() != null &&
                        ((TempLayerPlaceHolder) realPageHolder).getRealPage().isHomePage())
                    return true;
        }
        
        return false;
    }

    private View resolveCurrentView(View child) {
        View result = child;
        if (child instanceof QBViewPager) {
            // For a nested pager, the clip size comes from its current item instead of the pager
            // itself.
            result = (View) ((QBViewPager) child).getCurrentItemView();
        }
        return result;
    }

    private boolean isHomePage(View page) {
        return page instanceof WebPage && ((WebPage) page).isHomePage();
    }

    private Canvas canvas;

    public void setCanvas(Canvas canvas) {
        this.canvas = canvas;
    }

    public void drawLayers(Canvas canvas) {
        this.canvas = null;
        layerHelper.drawMask(viewPager, canvas);
    }
}
