/*
 * Shows the stored system messages, read from the McSystemMessageBeanDao table newest first in
 * pages of ten, with a clear-all button and an empty-state label. The constructor builds the list,
 * its SystemMsgAdapter and its divider, and then loads the first page. onLoadMore appends the next
 * ten messages older than the last row, and onSystemMessageReceive inserts an arriving message at
 * the top. Clearing deletes the whole table after a confirmation dialog, and deactive changes
 * every message with state 1 to state 0 on a background thread. An optional listener is sent a
 * Bundle flag when a message arrives, when the page becomes active, or when the list is cleared.
 */
package com.tencent.mtt.ui.systemmsg;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.dialog.AlertDialog2;
import com.tencent.mtt.base.dialog.DialogBuilder;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.browser.db.DbMaster;
import com.tencent.mtt.browser.db.pub.McSystemMessageBean;
import com.tencent.mtt.browser.db.pub.McSystemMessageBeanDao;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.browser.window.templayer.TempLayerContainer;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.common.dao.Property;
import com.tencent.mtt.common.dao.query.QueryCondition;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.ui.base.BasePage;
import com.tencent.mtt.ui.base.LoadMoreListener;
import com.tencent.mtt.ui.mcenter.MCenterSecondPage;
import com.tencent.mtt.ui.utils.MsgTypeUtils;
import com.tencent.mtt.uifw2.QBUIAppEngine;
import com.tencent.mtt.uifw2.base.resource.QBContextWrapper;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerData;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerView;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ItemViewHolder;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.RecyclerViewHost;
import com.tencent.mtt.uifw2.base.ui.recyclerview.QBLinearLayoutManager;
import com.tencent.mtt.uifw2.base.ui.widget.ImageResIds;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;

import java.util.List;
import com.tencent.xiafan.R;


public class SystemMsgPage
  extends BasePage
  implements LoadMoreListener, EditableRecyclerData.RecyclerItemClickListener
{
  private RecyclerViewHost recyclerView = null;
  private SystemMsgAdapter adapter = null;
  private QBTextView emptyView = null;
  /**
   * Set through setListener after construction; each notification checks it for null, so the page
   * also works without one.
   */
  private MCenterSecondPage.DataChangeListener listener = null;
  
  public SystemMsgPage(Context context, FrameLayout.LayoutParams params, TempLayerContainer container)
  {
    super(context, params, container, null, null);
    setPageTitle(ResourceUtils.getString(R.string.system_msg_title));
    // The label is set before loading and blanked again if the first load finds nothing.
    setRightButtonText("清空");
    
    QBLinearLayout layout = new QBLinearLayout(context);
    FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    params1.topMargin = ResourceUtils.getDimension(R.dimen.content_top_margin);
    
    layout.setOrientation(LinearLayout.VERTICAL);
    recyclerView = new EditableRecyclerView(new QBContextWrapper(context), true, true, false);
    recyclerView.setBackgroundNormalIds(ImageResIds.LIST_BACKGROUND, R.color.list_background_color);
    // Must run before loadRecentMessages and the adapter calls below, because it creates the
    // adapter they use.
    initRecyclerView(context);
    
    // Width -1 is MATCH_PARENT; zero height with weight 1 lets the list fill the space left in the
    // vertical layout.
    LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(-1, 0);
    params2.weight = 1.0F;
    
    addView(layout, params1);
    layout.addView(recyclerView, params2);
    
    setupDivider();
    // With no stored messages, the clear label is blanked and the empty label is shown in place of
    // rows.
    if (!loadRecentMessages())
    {
      setRightButtonText("");
      showEmptyView(true);
    }
    // The footer and the load-more listener are set whether or not the first load found any
    // messages.
    adapter.setLoadingStatus(100);
    adapter.setFooterBackground(true, R.color.refresh_color);
    
    adapter.setLoadMoreListener(this);
  }
  
  private void initRecyclerView(Context context)
  {
    recyclerView.setRefreshType(R.color.refresh_color);
    recyclerView.setRefreshEnabled(false);
    
    adapter = new SystemMsgAdapter(recyclerView);
    recyclerView.setAdapter(adapter);
    adapter.setQBItemClickListener(this);
    
    QBLinearLayoutManager layoutManager = new QBLinearLayoutManager(context);
    recyclerView.setLayoutManager(layoutManager);
  }
  
  /**
   * Replaces the adapter's rows with the ten newest messages by time and reports whether any were
   * found; when none are found, the existing rows and label stay as they are.
   */
  private boolean loadRecentMessages()
  {
    boolean hasMessages = false;
    
    List<McSystemMessageBean> list = DbMaster.getPublicDao(McSystemMessageBeanDao.class).queryBuilder().orderDesc(new Property[] {McSystemMessageBeanDao.Properties.Time }).limit(10).list();
    if ((list != null) && (list.size() > 0))
    {
      // Clearing first stops a reload from duplicating rows that are already shown.
      adapter.clearData();
      for (McSystemMessageBean message : list)
      {
        EditableRecyclerData.EditableRecyclerItem holder = new EditableRecyclerData.EditableRecyclerItem();
        SystemMsgItem item = new SystemMsgItem();
        item.message = message;
        holder.enabled = true;
        holder.data = item;
        adapter.addData(holder);
      }
      setRightButtonText("清空");
      
      adapter.notifyDataSetChanged();
      
      hasMessages = true;
    }
    return hasMessages;
  }
  
  @Override
  public boolean handleMessage(Message msg)
  {
    return false;
  }
  
  @Override
  public void onEvent(int nType, Object connParam, int var)
  {}
  
  private void setupDivider()
  {
    RecyclerViewHost.DividerInfo divider = new RecyclerViewHost.DividerInfo();
    
    divider.color = ResourceUtils.getColor(R.color.divider_color);
    divider.height = ResourceUtils.getDimension(R.dimen.divider_height);
    
    recyclerView.setDividerInfo(divider);
  }
  
  @Override
  public void onRightButtonClick()
  {
    // The confirmation dialog is offered only while the list holds rows.
    if (adapter.getDataHolderList().size() > 0)
    {
      DialogBuilder builder = new DialogBuilder();
      builder.setPositiveButton(ResourceUtils.getString(R.string.dialog_confirm), 2);
      builder.setNegativeButton(ResourceUtils.getString(R.string.dialog_cancel), 3);
      
      AlertDialog2 dialog = builder.create();
      dialog.setMessage(ResourceUtils.getString(R.string.clear_system_msg_prompt));
      dialog.setButtonClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          // Only a click on the view with id 100 clears the list; id 101 only records a statistic,
          // and any other id does nothing.
          if (v.getId() == 100)
          {
            StatManager.getInstance().statUserBehavior("CFHX020_1");
            // Deletes every stored system message, not only the rows loaded so far, then empties
            // the adapter to match.
            DbMaster.getPublicDao(McSystemMessageBeanDao.class).deleteAll();
            
            adapter.clearData();
            adapter.notifyDataSetChanged();
            
            showEmptyView(true);
            
            if (listener != null)
            {
              Bundle bundle = new Bundle();
              bundle.putBoolean("key_clear_system_msg", true);
              
              listener.onDataUpdated(bundle);
            }
            setRightButtonText("");
            adapter.setLoadingStatus(0);
          }
          else if (v.getId() == 101)
          {
            StatManager.getInstance().statUserBehavior("CFHX020_0");
          }
        }
      });
      dialog.show();
    }
  }
  
  @Override
  public String getPageTag()
  {
    return null;
  }
  
  @Override
  public void onLoadMore()
  {
    boolean hasMore = false;
    
    // The last row serves as the cursor. If its time is T, the query returns up to ten messages
    // with time below T, newest first. When there is no holder there, or it holds no
    // SystemMsgItem, nothing is loaded and the end footer is shown.
    EditableRecyclerData.EditableRecyclerItem dataHolder = adapter.getDataHolder(adapter.getItemCount() - 1);
    if ((dataHolder != null) && ((dataHolder.data instanceof SystemMsgItem)))
    {
      SystemMsgItem item = (SystemMsgItem)dataHolder.data;
      if (item.message != null)
      {
        // Next page: messages older than the last one shown
        List<McSystemMessageBean> list = DbMaster.getPublicDao(McSystemMessageBeanDao.class).queryBuilder().where(McSystemMessageBeanDao.Properties.Time.lt(item.message.time), new QueryCondition[0]).orderDesc(new Property[] { McSystemMessageBeanDao.Properties.Time }).limit(10).list();
        for (McSystemMessageBean message : list)
        {
          EditableRecyclerData.EditableRecyclerItem holder = new EditableRecyclerData.EditableRecyclerItem();
          SystemMsgItem newItem = new SystemMsgItem();
          newItem.message = message;
          holder.enabled = true;
          holder.data = newItem;
          adapter.addData(holder);
        }
        // Only an empty page ends paging, so a final page of fewer than ten still reports more,
        // and one further call is needed to reach the footer.
        hasMore = list.size() > 0;
        
        adapter.notifyDataSetChanged();
      }
    }
    if (hasMore)
    {
      adapter.setLoadingStatus(2);
    }
    else
    {
      // The footer colour follows the day or night mode in force when the end is reached.
      if (!QBUIAppEngine.sIsDayMode) {
        adapter.setFooterBackground(true, R.color.footer_night_color);
      } else {
        adapter.setFooterBackground(true, R.color.footer_day_color);
      }
      adapter.setFooterStatus(100, "没有更多内容");
    }
  }
  
  @Override
  public void active()
  {
    super.active();
    // Notifies the listener that the page was opened, using the same key as a newly received
    // message.
    if (listener != null)
    {
      Bundle bundle = new Bundle();
      bundle.putBoolean("key_system_msg_receiver", true);
      
      listener.onDataUpdated(bundle);
    }
  }
  
  @Override
  public void deactive()
  {
    super.deactive();
    // Runs off the UI thread after the page is left, so the messages that had state 1 are stored
    // as state 0.
    BrowserExecutorSupplier.backgroundTaskExecutor().execute(new Runnable()
    {
      @Override
      public void run()
      {
        List<McSystemMessageBean> list = DbMaster.getPublicDao(McSystemMessageBeanDao.class).queryBuilder().where(McSystemMessageBeanDao.Properties.State.eq(Integer.valueOf(1)), new QueryCondition[0]).list();
        
        // When no message has state 1, no update is written.
        if (list.size() > 0)
        {
          for (McSystemMessageBean message : list) {
            message.state = 0;
          }
          DbMaster.getPublicDao(McSystemMessageBeanDao.class).updateInTx(list);
        }
      }
    });
  }
  
  @Override
  public void onItemClickInEditMode(View view, int position, ItemViewHolder holder) {}
  
  @Override
  public void onItemClick(View view, int position, ItemViewHolder holder)
  {
    EditableRecyclerData.EditableRecyclerItem dataHolder = adapter.getDataHolder(position);
    // Missing holders, and holders with other data, are ignored; otherwise the message's url is
    // opened and a statistic keyed by its type is recorded.
    if ((dataHolder != null) && ((dataHolder.data instanceof SystemMsgItem)))
    {
      SystemMsgItem item = (SystemMsgItem)dataHolder.data;
      
      StatManager.getInstance().statUserBehavior("CFHX019_" + MsgTypeUtils.toStatCode(item.message.type.intValue()));
      
      QBContext.getInstance().getService(IFrameworkDelegate.class).doLoad(new WindowRequest(item.message.url).setOpenType(1).setNeedAnimation(true).setFromWhere((byte)126));
    }
  }
  
  @Override
  public void onItemCheckChanged(View view, int position, boolean accept) {}
  
  @Override
  public boolean onItemLongClick(View view, int position)
  {
    return false;
  }
  
  @Override
  public boolean onSystemMessageReceive(McSystemMessageBean message)
  {
    boolean received = false;
    
    LogUtils.d("SystemMsgPage", "onSystemMessageReceive but is not active");
    
    EditableRecyclerData.EditableRecyclerItem holder = new EditableRecyclerData.EditableRecyclerItem();
    SystemMsgItem item = new SystemMsgItem();
    
    item.message = message;
    holder.enabled = true;
    holder.data = item;
    
    // New messages go to index 0, so the list stays newest first, in the same order as the
    // queries.
    adapter.insertData(holder, 0);
    adapter.notifyDataSetChanged();
    
    // Hiding the empty label and restoring the title and clear label undoes what an empty load or
    // a clear left behind.
    showEmptyView(false);
    setPageTitle(ResourceUtils.getString(R.string.system_msg_title));
    setRightButtonText("清空");
    
    if (listener != null)
    {
      Bundle bundle = new Bundle();
      bundle.putBoolean("key_system_msg_receiver", true);
      
      listener.onDataUpdated(bundle);
    }
    // The row is added whether or not the page is active; the return value is true only while the
    // page is active.
    if (!mIsActive) {
      LogUtils.d("SystemMsgPage", "onSystemMessageReceive but is not active");
    } else {
      received = true;
    }
    return received;
  }
  
  @Override
  public void destroy() {}
  
  public void setListener(MCenterSecondPage.DataChangeListener listener)
  {
    this.listener = listener;
  }
  
  /**
   * The label is created and added over the page the first time it is shown, and after that only
   * toggled between VISIBLE and GONE; hiding it before it exists does nothing.
   */
  private void showEmptyView(boolean show)
  {
    if (show)
    {
      if (emptyView == null)
      {
        emptyView = new QBTextView(getContext(), false);
        emptyView.setText("暂无系统消息");
        emptyView.setTextSize(ResourceUtils.getDimension(R.dimen.empty_tip_text_size));
        emptyView.setTextColorNormalIds(R.color.empty_tip_text_color);
        
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        
        addView(emptyView, params);
      }
      else
      {
        emptyView.setVisibility(View.VISIBLE);
      }
    }
    else if (emptyView != null) {
      emptyView.setVisibility(View.GONE);
    }
  }
  
  /**
   * Row payload stored in each adapter holder's data; the adapter casts to it when binding and
   * measuring.
   */
  public static class SystemMsgItem
  {
    McSystemMessageBean message;
  }
}
