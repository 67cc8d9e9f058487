package com.tencent.mtt.uifw2.base.ui.editablerecyclerview;

import android.view.View;

/**
 * An item's content view as the adapter makes it, and whether it may be edited.
 */
public class ItemViewHolder {

    public View mContentView;
    public int mItemViewType;
    boolean mCanEnterEditMode = true;
    boolean mCanSwipeDelete = true;
    /** false: the item changes edit mode without the default animation. */
    public boolean mDefaultChangeModeAnimation = true;

    /** false keeps the item out of edit mode (no check box, not selectable). */
    public void setCanEnterEditmode(boolean can) {
        mCanEnterEditMode = can;
    }

    /** false keeps the item from being deleted by a swipe. */
    public void setCanSwipeDelete(boolean can) {
        mCanSwipeDelete = can;
    }

    /** Told when the list traverses its rows (RecyclerViewHost.traversal); code names the reason. */
    public void inTraversals(int code, int position) {
    }

    /** Enables or disables the item's content view. */
    public void setEnable(boolean enable) {
        if (mContentView != null) {
            mContentView.setEnabled(enable);
        }
    }

    /** The list entered edit mode. */
    public void onEnterEditMode() {
        customEnterEditMode(mDefaultChangeModeAnimation);
    }

    /** The list left edit mode. */
    public void onExitEditMode() {
        customExitEditMode();
    }

    /** The item's own changes on entering edit mode. */
    public void customEnterEditMode(boolean animated) {
    }

    /** The item's own changes on leaving edit mode. */
    public void customExitEditMode() {
    }
}
