package com.tencent.mtt.browser.video.feedsvideo.page;

import android.os.Bundle;

/**
 * The container that feeds item views run inside; it supplies their arguments and takes pushed
 * pages.
 */
public interface FeedsVideoHost {
    
    Bundle getArguments();

    boolean isThirdCall();

    VideoPageParams getPageData();

    /**
     * Mirrors View.overScrollBy, so hosts can handle over-scroll passed up from the pages.
     */
    boolean onOverScroll(int deltaX, int deltaY, int scrollX, int scrollY,
            int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
            boolean isTouchEvent);
    
    void addPage(FeedsItemView itemView);

    /** The page asks to be closed (back, its close button or its title). */
    void onBackRequested(FeedsItemView itemView);

    /** A host without a simplified layout shows the full item. */
    default boolean isSimpleMode() {
        return false;
    }

    /** A host that keeps no mute state plays with sound. */
    default boolean isMuted() {
        return false;
    }

}
