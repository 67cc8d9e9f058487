package com.tencent.mtt.uifw2.base.ui.editablerecyclerview;

import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.uifw2.base.ui.recyclerview.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * The items of a RecyclerViewHost, kept as EditableRecyclerItems. Subclasses make each item's
 * content (onCreateContentView) and fill it (onBindContentView); the host wraps the content in an
 * EditableItemView and reports clicks to the RecyclerItemClickListener.
 */
public abstract class EditableRecyclerData extends RecyclerView.Adapter {

    /**
     * One item. Its type picks the content made for it (itemType, or mItemViewType), its height
     * fixes the row height when above 0 (itemHeight, or height / mItemHeight); the data fields
     * are the adapter's own.
     */
    public static class EditableRecyclerItem extends EditableItemData {
        public Object data;
        public Object mData;
        public Object itemData;
        public Object payItem;
        public int itemType;
        public int mItemViewType;
        public int itemHeight;
        public int height;
        public int mItemHeight;
        public int mItemWidth;
        public int padding;
        public boolean enabled = true;
        public boolean mEditable = true;

        int type() {
            return itemType != 0 ? itemType : mItemViewType;
        }

        int rowHeight() {
            return itemHeight > 0 ? itemHeight : height > 0 ? height : mItemHeight;
        }
    }

    /**
     * Told about clicks on items. Each click comes in both forms (with the content holder and with
     * the item); a listener implements the ones it uses.
     */
    public interface RecyclerItemClickListener {
        default void onItemClick(View view, int position, ItemViewHolder holder) {
        }

        default void onItemClick(View view, int position, EditableItemData item) {
        }

        default void onItemClickInEditMode(View view, int position, ItemViewHolder holder) {
        }

        default void onEditModeItemClick(View view, int position, EditableItemData item) {
        }

        default boolean onItemLongClick(View view, int position) {
            return false;
        }

        default void onItemLongClick(View view, int position, ItemViewHolder holder) {
        }

        default boolean onItemTouch(View view, int position) {
            return false;
        }

        default boolean onItemSelected(View view, int position) {
            return false;
        }

        default void onItemCheckChanged(View view, int position, boolean checked) {
        }

        default void onItemSelectChanged(View view, int position, boolean selected) {
        }

        default void onItemSwipe(View view, int position, ItemViewHolder holder) {
        }
    }

    protected final RecyclerViewHost mParentRecyclerView;
    protected ArrayList<EditableRecyclerItem> mDataHolderList = new ArrayList<EditableRecyclerItem>();
    protected RecyclerItemClickListener mItemClickListener;

    public EditableRecyclerData(RecyclerViewHost host) {
        mParentRecyclerView = host;
    }

    // ---- items

    public EditableRecyclerItem getDataHolder(int position) {
        return position >= 0 && position < mDataHolderList.size() ? mDataHolderList.get(position) : null;
    }

    public ArrayList<EditableRecyclerItem> getDataHolderList() {
        return mDataHolderList;
    }

    public void addData(EditableRecyclerItem item) {
        mDataHolderList.add(item);
    }

    public void appendData(List<EditableRecyclerItem> items) {
        mDataHolderList.addAll(items);
    }

    public void insertData(EditableRecyclerItem item, int position) {
        mDataHolderList.add(Math.max(0, Math.min(position, mDataHolderList.size())), item);
    }

    // A list taken from getDataHolderList() before the clear keeps its items, so callers can
    // rearrange it, clear the data and append it back.
    public void clearData() {
        mDataHolderList = new ArrayList<EditableRecyclerItem>();
        mCheckedPositions.clear();
    }

    @Override
    public int getItemCount() {
        return mDataHolderList.size();
    }

    @Override
    public int getItemViewType(int position) {
        EditableRecyclerItem item = getDataHolder(position);
        return item != null ? item.type() : 0;
    }

    @Override
    public int getItemHeight(int position) {
        EditableRecyclerItem item = getDataHolder(position);
        return item != null ? item.rowHeight() : 0;
    }

    /** The row at position was deleted by the user. */
    public void onItemDeleted(int position) {
        notifyDataSetChanged();
    }

    /** Removes count items from position on. */
    public void removeData(int position, int count) {
        int removed = 0;
        for (int i = 0; i < count && position >= 0 && position < mDataHolderList.size(); i++) {
            mDataHolderList.remove(position);
            removed++;
        }
        if (removed > 0) {
            TreeSet<Integer> shifted = new TreeSet<Integer>();
            for (int p : mCheckedPositions) {
                if (p < position) {
                    shifted.add(p);
                } else if (p >= position + removed) {
                    shifted.add(p - removed);
                }
            }
            mCheckedPositions.clear();
            mCheckedPositions.addAll(shifted);
        }
    }

    /** Removes every item of the given view type. */
    public void removeDatas(byte viewType) {
        for (int i = mDataHolderList.size() - 1; i >= 0; i--) {
            if (mDataHolderList.get(i).type() == viewType) {
                mDataHolderList.remove(i);
            }
        }
    }

    /** Takes the row at position off the list shown; its data is removed with removeData. */
    public void deleteItem(int position) {
        notifyDataSetChanged();
    }

    public void notifyItemInserted(int position) {
        notifyDataSetChanged();
    }

    // ---- footer loading state, in the callers' codes

    protected int mLoadingStatus;

    public void setLoadingStatus(int status) {
        mLoadingStatus = status;
    }

    // ---- items checked in edit mode

    protected final TreeSet<Integer> mCheckedPositions = new TreeSet<Integer>();

    /** The positions checked, in ascending order. */
    public ArrayList<Integer> getCurrentCheckedItemIndexs() {
        return new ArrayList<Integer>(mCheckedPositions);
    }

    public int getCheckedCount() {
        return mCheckedPositions.size();
    }

    public void checkAll() {
        for (int i = 0; i < getItemCount(); i++) {
            mCheckedPositions.add(i);
        }
        notifyDataSetChanged();
    }

    public void deCheckAll() {
        mCheckedPositions.clear();
        notifyDataSetChanged();
    }

    /** Told when the list enters (mode 1) or leaves (mode 0) edit mode. */
    public void onEnterModeStart(int mode) {
    }

    public void setQBItemClickListener(RecyclerItemClickListener listener) {
        mItemClickListener = listener;
    }

    // ---- content made by subclasses

    /** Makes the content for an item of viewType. */
    public abstract ItemViewHolder onCreateContentView(ViewGroup parent, int viewType);

    /** Fills holder's content with the item at position. */
    public void onBindContentView(ItemViewHolder holder, int position, int viewType) {
    }

    /** The content of position left the list. */
    public void onViewRecycled(ItemViewHolder holder, int position) {
    }

    // ---- host events

    /** The user pulled to refresh. */
    public void startRefreshData() {
    }

    /** The list reached its end while more can be loaded. */
    public void onLoadMore() {
    }

    /** The last item came into view. */
    public void notifyLastFooterAppeared() {
    }

    /** The user tapped "retry" after a failed load. */
    protected void onClickRetry() {
    }

    public boolean onItemLongClick(View view, int position) {
        return false;
    }

    public void switchSkin() {
        notifyDataSetChanged();
    }

    // ---- RecyclerView.Adapter

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemViewHolder content = onCreateContentView(parent, viewType);
        content.mItemViewType = viewType;
        return new RecyclerViewHost.ViewHolderWrapper(new EditableItemView(parent.getContext(), content.mContentView), content);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final RecyclerViewHost.ViewHolderWrapper wrapper = (RecyclerViewHost.ViewHolderWrapper) holder;
        onBindContentView(wrapper.mContentHolder, position, holder.getItemViewType());
        final EditableItemView row = (EditableItemView) holder.itemView;
        row.setEditMode(mParentRecyclerView.isEditMode() && wrapper.mContentHolder.mCanEnterEditMode);
        if (mParentRecyclerView.isEditMode()) {
            row.setChecked(mCheckedPositions.contains(position));
        }
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchClick(row, position, wrapper.mContentHolder);
            }
        });
        row.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                boolean handled = onItemLongClick(row, position);
                if (mItemClickListener != null) {
                    handled |= mItemClickListener.onItemLongClick(row, position);
                    mItemClickListener.onItemLongClick(row, position, wrapper.mContentHolder);
                }
                return handled;
            }
        });
    }

    void dispatchClick(EditableItemView row, int position, ItemViewHolder holder) {
        EditableRecyclerItem item = getDataHolder(position);
        if (item != null && !item.enabled) {
            return;
        }
        if (mParentRecyclerView.isEditMode()) {
            if (holder.mCanEnterEditMode) {
                row.setChecked(!row.isChecked());
                if (row.isChecked()) {
                    mCheckedPositions.add(position);
                } else {
                    mCheckedPositions.remove(position);
                }
                if (mItemClickListener != null) {
                    mItemClickListener.onItemCheckChanged(row, position, row.isChecked());
                }
            }
            if (mItemClickListener != null) {
                mItemClickListener.onItemClickInEditMode(row, position, holder);
                mItemClickListener.onEditModeItemClick(row, position, item);
            }
        } else if (mItemClickListener != null) {
            mItemClickListener.onItemClick(row, position, holder);
            mItemClickListener.onItemClick(row, position, item);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        onViewRecycled(((RecyclerViewHost.ViewHolderWrapper) holder).mContentHolder, holder.getPosition());
    }
}
