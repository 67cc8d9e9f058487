package com.tencent.mtt.uifw2.base.resource;

/** Marks the item view of a recycler row that holds a content view (RecyclerViewHost rows). */
public interface ResourceView {
}
