package com.tencent.mtt.ui.base;

/** Told when a list's footer comes into view, so the next page can be loaded. */
public interface LoadMoreListener {
    void onLoadMore();
}
