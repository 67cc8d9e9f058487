/*
 * Supplies the rows of a conversation list. Each row wraps a message holder, and this code works
 * out the row's view type and pixel height and caches both on the row item. getItemViewType
 * resolves and stores the type, onCreateContentView builds a view for that type through the
 * factory, and onBindContentView binds the message to it. getItemHeight measures a row with a view
 * of the matching type and gives the current last row an extra refreshOffset, which it takes back
 * once another row follows. setSpanCount sets forceRelayout so that every height is measured again
 * on the next pass.
 */
package com.tencent.mtt.ui.mcenter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import app.resources.alias.ResourceAliasesD;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.MTT.MCDetailMsg;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.QBAccountService;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.ui.base.MCenterBaseAdapter;
import com.tencent.mtt.ui.base.MessageItemFactory;
import com.tencent.mtt.ui.base.MessageItemView;
import com.tencent.mtt.ui.base.MessageTypeResolver;
import com.tencent.mtt.ui.utils.MCenterUtils;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerData;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ItemViewHolder;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.RecyclerViewHost;

public class LetterAdapter extends MCenterBaseAdapter {

    private Context context = null;
    private AccountInfo accountInfo = null;
    private MessageItemFactory itemFactory = null;
    /**
     * A row height equal to this value is taken as not yet measured, so getItemHeight measures
     * that row again.
     */
    private int defaultItemHeight = ResourceUtils.getDimensionPixelSize(ResourceAliasesD.resAliasD110);
    private SparseArray<MessageItemView> itemViewCache = null;
    /**
     * Extra height given to the last row; lastHeaderHolder records which row carries it.
     */
    private int refreshOffset = ResourceUtils.getDimensionPixelSize(ResourceAliasesD.resAliasD018);
    private LetterLoader loader = null;
    /**
     * The row that currently carries refreshOffset, or null when none does.
     */
    private EditableRecyclerData.EditableRecyclerItem lastHeaderHolder = null;
    private int spanCount = 0;
    /**
     * Set by setSpanCount; while true every row is measured again, and it is cleared once the last
     * row is measured.
     */
    private boolean forceRelayout = false;


    public LetterAdapter(RecyclerViewHost hostView, MessageItemFactory factory, LetterLoader loader) {
        super(hostView);
        context = hostView.getContext();
        itemFactory = factory;
        itemViewCache = new SparseArray<MessageItemView>();
        this.loader = loader;
        // Two spans in landscape and one otherwise; setSpanCount changes this later.
        spanCount = ScreenUtils.isLandscape() ? 2 : 1;
        accountInfo = QBAccountService.getInstance().getCurrentUserInfo();
    }

    @Override
    public int getItemViewType(int index) {
        EditableRecyclerData.EditableRecyclerItem holder = getDataHolder(index);

        if (null == holder) {
            // -1 when no row exists at the index.
            return -1;
        }
        // A nonzero itemType has already been resolved, so it is reused instead of being resolved
        // again.
        if (holder.itemType != 0) {
            return holder.itemType;
        }

        MCenterSecondPage.DetailHolder detailHolder = (MCenterSecondPage.DetailHolder) holder.data;
        MCDetailMsg msg = detailHolder.detail;

        // Messages sent by the current user whose type is not 1 and is at most 900000 all get type
        // 900003; every other message takes the type chosen by MessageTypeResolver. The result is
        // stored on the row, so later calls return it directly.
        if (msg.message.type != 1 && msg.message.type <= 900000 && msg.sender != null && TextUtils.equals(msg.sender.uid, MCenterUtils.getCurrentUid())) {
            holder.itemType = 900003;
        } else {
            holder.itemType = MessageTypeResolver.resolve(msg);
        }

        return holder.itemType;
    }

    @Override
    public ItemViewHolder onCreateContentView(ViewGroup parent, int viewType) {

        ItemViewHolder holder = new ItemViewHolder();

        // The factory result is used as the row's View, so each type the factory creates must be a
        // View.
        holder.mContentView = (View) itemFactory.create(viewType, context, loader);

        return holder;
    }

    @Override
    public void onBindContentView(ItemViewHolder holder, int position, int realPosition) {
        // The base class binding runs first; then the message in the row's holder is bound to its
        // item view.
        super.onBindContentView(holder, position, realPosition);

        EditableRecyclerData.EditableRecyclerItem dataItem = getDataHolder(position);
        MCenterSecondPage.DetailHolder detailHolder = (MCenterSecondPage.DetailHolder) dataItem.data;

        ((MessageItemView) (holder.mContentView)).bindData(detailHolder.detail);
    }

    @Override
    public int getItemHeight(int index) {
        EditableRecyclerData.EditableRecyclerItem holder = getDataHolder(index);

        int h = 0;

        if (holder == null) {
            return 0;
        }

        // 末尾消息的高度额外加了refreshOffset，不再是末尾时减掉
        if (lastHeaderHolder != null && holder == lastHeaderHolder && index != getItemCount() - 1) {
            lastHeaderHolder = null;
            holder.itemHeight -= refreshOffset;
        }

        // Measured heights are returned as stored unless forceRelayout asks for a new pass.
        if (holder.itemHeight != defaultItemHeight && !forceRelayout) {
            return holder.itemHeight;
        } else if (holder.data != null) {

            int newHeight = 0;
            // Measuring the last row ends a forced relayout, so later calls use the stored heights
            // again.
            if (index == getItemCount() - 1) {
                forceRelayout = false;
            }

            int type = getItemViewType(index);

            // A view of this type from itemViewCache is reused if present; otherwise a new one is
            // made to measure with.
            MessageItemView itemView = itemViewCache.get(type);

            if (itemView == null) {
                itemView = itemFactory.create(type, context, loader);
                LogUtils.d("MCenterSecondAdapter", "getItemHeight index:" + index + "  itemType:" + type + "  create item!");
            }

            MCenterSecondPage.DetailHolder detailHolder = (MCenterSecondPage.DetailHolder) holder.data;
            // The measuring view is kept on the holder.
            detailHolder.view = itemView;
            // The last row gets refreshOffset added and becomes lastHeaderHolder, unless its type
            // is 2 or 3, which are measured without the offset.
            if (index == getItemCount() - 1 && type != 3 && type != 2) {
                newHeight = itemView.measureHeight(detailHolder.detail) + refreshOffset;

                holder.itemHeight = newHeight;
                lastHeaderHolder = holder;
            } else {
                newHeight = itemView.measureHeight(detailHolder.detail);
                holder.itemHeight = newHeight;
            }

            // A row with null data leaves h at 0.
            h = newHeight;
        }

        return h;
    }

    public void setSpanCount(Activity activity, int count) {
        // Only a real change forces all heights to be measured again; passing the same count
        // leaves the stored heights in use.
        if (count != spanCount) {
            forceRelayout = true;
            notifyDataSetChanged();
        }
        spanCount = count;
    }
}
