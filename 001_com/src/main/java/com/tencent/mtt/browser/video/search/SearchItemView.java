/*
 * A video card used for each search result row, adding only a context constructor to
 * VideoCardView.
 */
package com.tencent.mtt.browser.video.search;

import android.content.Context;

import com.tencent.mtt.browser.video.feedsvideo.adapter.VideoCardView;

public class SearchItemView extends VideoCardView {

    public SearchItemView(Context context) {
        super(context);
    }


}
