package com.tencent.mtt.browser.video.feedsvideo.page;

import android.view.View;

/**
 * A page of the feeds window (home list, detail, user home, followed users). The pages name
 * their lifecycle callbacks differently; each call the window makes (activate, deactivate,
 * destroy, start, stop, pause, resume, handleBack, getSceneColor, getView...) passes down to
 * whichever of its names a page implements, and does nothing for a page that has none of them.
 */
public interface FeedsItemView {

    default View getView() {
        return getContentView();
    }

    default View getContentView() {
        return getExtraView();
    }

    default View getExtraView() {
        return asView();
    }

    default View asView() {
        return null;
    }

    default void activate() {
        active();
    }

    default void active() {
        onActive();
    }

    default void onActive() {
        onShow();
    }

    default void onShow() {
    }

    default void deactivate() {
        deActive();
    }

    default void deActive() {
        deactive();
    }

    default void deactive() {
        onDeActive();
    }

    default void onDeActive() {
        onHide();
    }

    default void onHide() {
        pauseAdapter();
    }

    default void pauseAdapter() {
    }

    default void destroy() {
        onDestroy();
    }

    default void onDestroy() {
        onRelease();
    }

    default void onRelease() {
        onDetach();
    }

    default void onDetach() {
    }

    default void start() {
        onStart();
    }

    default void onStart() {
    }

    default void stop() {
        onStop();
    }

    default void onStop() {
    }

    default void pause() {
        onPause();
    }

    default void onPause() {
    }

    default void resume() {
        onResume();
    }

    default void onResume() {
    }

    default void onWindowActive() {
        onPageShown();
    }

    default void onPageShown() {
    }

    default void onWindowDeActive() {
    }

    default boolean handleBack() {
        return handleBackPressed();
    }

    default boolean handleBackPressed() {
        return onBackPressed();
    }

    default boolean onBackPressed() {
        return false;
    }

    default int getSceneColor() {
        return getPageColor();
    }

    default int getPageColor() {
        return getStatusBarColor();
    }

    default int getStatusBarColor() {
        return 0;
    }

    /** The kind of page, as the page itself numbers it; -1 when it has none. */
    default int getType() {
        return getPageType();
    }

    default int getPageType() {
        return -1;
    }

    default boolean canScrollUp() {
        return false;
    }

    default int getDividerColor() {
        return getSceneColor();
    }

    default int getPreferredHeight() {
        return getDefaultHeight();
    }

    default int getDefaultHeight() {
        return 0;
    }
}
