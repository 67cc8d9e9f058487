package com.tencent.mtt.browser.video.feedsvideo.page;

import android.os.Bundle;

/**
 * The container that feeds item views run inside; it supplies their arguments and takes pushed
 * pages.
 */
public interface FeedsVideoHost {
    
    Bundle getArguments();

    boolean canInterceptBack();

    VideoPageParams getPageParams();

    /**
     * Mirrors View.overScrollBy, so hosts can handle over-scroll passed up from the pages.
     */
    boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
            int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
            boolean isTouchEvent);
    
    void pushPage(FeedsItemView itemView);
    void onTitleClicked(FeedsItemView itemView);

}
