/*
 * Supplies the rows of the system message list. Every row uses one view type, is built as a
 * SystemMsgItemView, and is bound to the McSystemMessageBean in the row's
 * SystemMsgPage.SystemMsgItem. Row heights are measured with one reusable off-screen item view and
 * stored in each data holder's itemHeight, so later height queries can return the stored value
 * without measuring again.
 */
package com.tencent.mtt.ui.systemmsg;

import android.content.Context;
import android.view.ViewGroup;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.ui.base.BaseMsgItemView;
import com.tencent.mtt.ui.base.MsgRecyclerAdapter;
import com.tencent.mtt.ui.views.SystemMsgItemView;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerData;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ItemViewHolder;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.RecyclerViewHost;
import com.tencent.xiafan.R;


public class SystemMsgAdapter extends MsgRecyclerAdapter
{
  /**
   * Reference height: getItemHeight measures again any holder whose itemHeight still equals this
   * value.
   */
  private int defaultItemHeight = ResourceUtils.getDimension(R.dimen.msg_item_default_height);
  
  private int lastPosition = 0;
  private boolean heightDirty = false;
  private Context context = null;
  
  /**
   * Created on the first measurement and then reused for every row, so measuring never builds a
   * view per row.
   */
  private BaseMsgItemView measureView = null;
  
  public SystemMsgAdapter(RecyclerViewHost recyclerViewHost)
  {
    super(recyclerViewHost);
    context = recyclerViewHost.getContext();
  }
  
  @Override
  public int getItemViewType(int position)
  {
    // All rows share this single view type, so any recycled holder can be bound to any position.
    return 60000;
  }
  
  @Override
  public ItemViewHolder onCreateContentView(ViewGroup parent, int viewType)
  {
    ItemViewHolder holder = new ItemViewHolder();
    holder.mContentView = new SystemMsgItemView(parent.getContext());
    return holder;
  }
  
  @Override
  public void onBindContentView(ItemViewHolder holder, int position, int viewType)
  {
    super.onBindContentView(holder, position, viewType);
    
    EditableRecyclerData.EditableRecyclerItem dataHolder = getDataHolder(position);
    
    // The cast relies on every holder's data being a SystemMsgItem, which holds for every row
    // SystemMsgPage adds.
    SystemMsgPage.SystemMsgItem item = (SystemMsgPage.SystemMsgItem)dataHolder.data;
    ((BaseMsgItemView)holder.mContentView).bindMessage(item.message);
  }
  
  @Override
  public int getItemHeight(int position)
  {
    // Stays 0 when no holder exists at the position, or when the holder still needs measuring but
    // has no data.
    int height = 0;
    
    EditableRecyclerData.EditableRecyclerItem dataHolder = getDataHolder(position);
    if (dataHolder != null)
    {
      // Measure the item while its height is still the default one
      if ((dataHolder.itemHeight != defaultItemHeight) && (!heightDirty))
      {
        height = dataHolder.itemHeight;
      }
      else if (dataHolder.data != null)
      {
        if (measureView == null) {
          measureView = new SystemMsgItemView(context);
        }
        SystemMsgPage.SystemMsgItem item = (SystemMsgPage.SystemMsgItem)dataHolder.data;
        // The measured height is written back into the holder, so the next call for this position
        // takes the first branch unless the result equals the default height.
        dataHolder.itemHeight = measureView.measureHeight(item.message);
        height = dataHolder.itemHeight;
      }
    }
    return height;
  }
}
