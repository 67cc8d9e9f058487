/*
 * Registers the gallery with React Native as RCTQBGallery and maps JS props, commands and children
 * onto it. The currentPage prop and both setPage commands drive snapToScreen, while scrollEnabled
 * goes straight to the inner pager. Child management is redirected to the gallery's page list, so
 * each React child becomes a page. needsCustomLayoutForChildren returns true, which leaves the
 * layout of those pages to the pager. The event constants translate the names topPageScroll,
 * topPageScrollStateChanged and topPageSelected into the onPageScroll, onPageScrollStateChanged
 * and onPageSelected props.
 */
package com.tencent.mtt.react.view.viewpager;

import android.view.View;
import android.view.ViewGroup;

import com.facebook.infer.annotation.Assertions;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.views.view.ReactViewGroup;

import java.util.Map;

import javax.annotation.Nullable;

@ReactModule(name = ReactQBGalleryManager.REACT_CLASS)
public class ReactQBGalleryManager extends ViewGroupManager<ReactQBGallery> {
    protected static final String REACT_CLASS = "RCTQBGallery";

    /**
     * These ids are published by getCommandsMap and matched in receiveCommand.
     */
    public static final int COMMAND_SET_PAGE = 1;
    public static final int COMMAND_SET_PAGE_WITHOUT_ANIMATION = 2;

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected ReactQBGallery createViewInstance(ThemedReactContext context) {
        return new ReactQBGallery(context);
    }

    /**
     * Because defaultBoolean is true, removing the prop in JS re-enables scrolling instead of
     * keeping the last value.
     */
    @ReactProp(name = "scrollEnabled", defaultBoolean = true)
    public void setScrollEnabled(ReactQBGallery view, boolean value) {
        view.mPager.setScrollEnabled(value);
    }

    @ReactProp(name = "currentPage")
    public void setCurrentPage(ReactQBGallery view, int page) {
        view.snapToScreen(page);
    }

    @Override
    public boolean needsCustomLayoutForChildren() {
        // Returning true stops React Native from positioning the pages itself, so the pager lays
        // them out.
        return true;
    }

    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        return MapBuilder.of(
                "topPageScroll",
                MapBuilder.of("registrationName", "onPageScroll"),
                "topPageScrollStateChanged",
                MapBuilder.of("registrationName", "onPageScrollStateChanged"),
                "topPageSelected",
                MapBuilder.of("registrationName", "onPageSelected"));
    }

    @Override
    public Map<String, Integer> getCommandsMap() {
        return MapBuilder.of(
                "setPage",
                COMMAND_SET_PAGE,
                "setPageWithoutAnimation",
                COMMAND_SET_PAGE_WITHOUT_ANIMATION);
    }

    @Override
    public void receiveCommand(
            ReactQBGallery pager, int commandId, @Nullable ReadableArray args) {
        Assertions.assertNotNull(pager);
        // args must be non-null, and the page index is read from position 0, so an empty array
        // makes getInt fail.
        Assertions.assertNotNull(args);
        switch (commandId) {
            case COMMAND_SET_PAGE:
                pager.snapToScreen(args.getInt(0));
                break;
            case COMMAND_SET_PAGE_WITHOUT_ANIMATION:
                // This is handled exactly like COMMAND_SET_PAGE, because both pass only the page
                // index to snapToScreen.
                pager.snapToScreen(args.getInt(0));
                break;
            default:
                throw new IllegalArgumentException(String.format(
                        "Unsupported command %d received by %s.",
                        commandId,
                        getClass().getSimpleName()));
        }
    }

    @Override
    public void addView(final ReactQBGallery gallery, View child, int index) {
        // React's child index is used directly as the page position.
        gallery.addPage(child, index);

        // Only ReactViewGroup pages get the one-time relayout, and any other child type is added
        // as a page with no listener. setOnHierarchyChangeListener also replaces any listener the
        // child already had.
        if (child instanceof ReactViewGroup) {
            // 页面第一次添加子View时重新measure和layout一次pager，之后移除监听
            final ReactViewGroup reactViewGroup = (ReactViewGroup)child;
            reactViewGroup.setOnHierarchyChangeListener(
                    new ViewGroup.OnHierarchyChangeListener() {
                        @Override
                        public void onChildViewAdded(View parent, View child) {
                            // Measures the pager again at its current size, with EXACTLY specs,
                            // and then lays it out at its current bounds. This forces the pages to
                            // be arranged again without resizing the pager. For example, a
                            // 1080×600 pager is measured once more at exactly 1080×600.
                            gallery.mPager.measure(
                                    View.MeasureSpec.makeMeasureSpec(
                                            gallery.mPager.getMeasuredWidth(),
                                            View.MeasureSpec.EXACTLY),
                                    View.MeasureSpec.makeMeasureSpec(
                                            gallery.mPager.getMeasuredHeight(),
                                            View.MeasureSpec.EXACTLY));
                            gallery.mPager.layout(
                                    gallery.mPager.getLeft(),
                                    gallery.mPager.getTop(),
                                    gallery.mPager.getRight(),
                                    gallery.mPager.getBottom());
                            // Detaching the listener here means only the first child added to this
                            // page triggers the relayout.
                            reactViewGroup.setOnHierarchyChangeListener(null);
                        }

                        @Override
                        public void onChildViewRemoved(View parent, View child) {}
                    });
        }
    }

    @Override
    public int getChildCount(ReactQBGallery gallery) {
        // React reads children through this method, getChildAt and removeViewAt, so counts and
        // indexes refer to pages. They do not refer to the gallery's own view children, which
        // include the pager.
        return gallery.getPageCount();
    }

    @Override
    public View getChildAt(ReactQBGallery gallery, int index) {
        return gallery.getPageAt(index);
    }

    @Override
    public void removeViewAt(ReactQBGallery gallery, int index) {
        gallery.removePage(index);
    }

    @ReactProp(name = "indicatorInfo")
    public void setIndicator(ReactQBGallery view, ReadableMap indicatorInfo) {
        // Indicator is on unless enableIndicator is given; a null map leaves it on.
        if (indicatorInfo != null && indicatorInfo.hasKey("enableIndicator")) {
            view.setIndicatorEnabled(indicatorInfo.getBoolean("enableIndicator"));
        } else {
            view.setIndicatorEnabled(true);
        }
    }
}
