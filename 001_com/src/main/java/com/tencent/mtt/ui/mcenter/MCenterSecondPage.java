/*
 * Hosts a second-level message-center page that shows one list of detail messages in a mode read
 * from the "action" argument: modes 1 and 2 are lists with an overlay empty view, and mode 3 is a
 * letter conversation with a reply view. The constructor builds the hint bar, the recycler list
 * and the empty view, picks a controller for the mode, applies per-mode title and styling through
 * loadPage, then feeds in any result the presenter already holds. Later results arrive through
 * onMessagesReady, which hands them to the controller and toggles the empty view. Changes to the
 * latest message, or a cleared history, are reported to an outside DataChangeListener through the
 * shared pendingArgs bundle.
 */
package com.tencent.mtt.ui.mcenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.resources.alias.ResourceAliasesC;
import app.resources.alias.ResourceAliasesD;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.ScreenChangeCallback;
import com.tencent.mtt.base.MTT.DeliverMsgReq;
import com.tencent.mtt.base.MTT.FeedBackMsgReq;
import com.tencent.mtt.base.MTT.FeedBackMsgRsp;
import com.tencent.mtt.base.MTT.GetMCListDetailRsp;
import com.tencent.mtt.base.MTT.MCDetailMsg;
import com.tencent.mtt.base.MTT.MCPushExtData;
import com.tencent.mtt.base.MTT.MCUserInfo;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.QBAccountService;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.browser.window.FullScreenManager;
import com.tencent.mtt.browser.window.WindowPage;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.browser.window.templayer.TempLayerContainer;
import com.tencent.mtt.external.setting.facade.IRotateScreenManagerService;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.ui.base.BaseContentView;
import com.tencent.mtt.ui.base.BasePage;
import com.tencent.mtt.ui.base.ItemFactory;
import com.tencent.mtt.ui.base.PageCallback;
import com.tencent.mtt.ui.base.PushDispatcher;
import com.tencent.mtt.ui.util.DetailCache;
import com.tencent.mtt.ui.messagecenter.MessageCenterView;
import com.tencent.mtt.uifw2.base.resource.QBContextWrapper;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerData;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerView;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ItemViewHolder;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.RecyclerViewHost;
import com.tencent.mtt.uifw2.base.ui.recyclerview.RecyclerLayoutManager;
import com.tencent.mtt.uifw2.base.ui.widget.ImageResIds;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;

import java.util.ArrayList;
import java.util.List;
import com.tencent.xiafan.R;

/**
 * Acts as the presenter's callback (set in the constructor), the adapter's callback and item click
 * listener, and a screen-change listener that stays registered with the rotation service until
 * destroy.
 */
public class MCenterSecondPage extends BasePage<List<MCDetailMsg>, MessageListPresenter> implements ScreenChangeCallback, PageCallback, LetterCallback, EditableRecyclerData.RecyclerItemClickListener
{
  private RecyclerViewHost listView = null;
  private LetterAdapter adapter = null;
  /**
   * Set by the first loadPage call, so later calls return at once and title and list styling are
   * applied only once per page.
   */
  private boolean initialized = false;

  private AccountInfo userInfo = null;
  /**
   * Stays -1 until the constructor reads "action"; onMessagesReady may overwrite it with the mode
   * of incoming results.
   */
  private int mode = -1;
  private MCenterPageController controller = null;
  private String userName = null;
  /**
   * Stored by onPushMsg and kept until results with option 101 arrive, when clearPendingPush
   * re-dispatches it with a zero count.
   */
  private MCPushExtData pendingPushData = null;
  private QBTextView emptyView = null;
  private DataChangeListener dataListener = null;

  /**
   * One bundle is reused for every dataListener call, so the timestamp and content from an earlier
   * update stay in it when a later update only changes key_need_reindex.
   */
  private final Bundle pendingArgs = new Bundle();
  private final Bundle args;

  /**
   * Handed to the letter controller's user page; only key_has_clear_history equal to 1 empties the
   * list and cache and then tells dataListener, with key_need_reindex false.
   */
  private final DataChangeListener clearHistoryListener = new DataChangeListener() {

    @Override
    public void onDataUpdated(Bundle data) {
      if (data == null  || !(data.containsKey("key_has_clear_history")))
        return;
      int update = data.getInt("key_has_clear_history");
      if (update != 1) {
        return;
      }
      reloadFromCache();
      pendingArgs.putBoolean("key_need_reindex", false);
      if (dataListener != null) {
        dataListener.onDataUpdated(pendingArgs);
      }
    }
  };

  /**
   * Given to MCenterListController so it can bring back the empty state in list modes.
   */
  private final ContentResetListener resetListener = new ContentResetListener() {
    @Override
    public void onContentReset() {
      refreshEmptyState();
    }
  };

  /**
   * Full-screen request state saved in active and re-requested in deactive; 0 means there is
   * nothing to restore.
   */
  private int savedOrientation = 0;
  private MessageCenterView refreshHintView;

  public MCenterSecondPage(Context context, FrameLayout.LayoutParams params, TempLayerContainer container, MessageListPresenter presenter, Bundle args)
  {
    super(context, params, container, presenter, args);
    presenter.setCallback(this);
    this.args  = args;
    // Paired with removeScreenChangeListener in destroy.
    QBContext.getInstance().getService(IRotateScreenManagerService.class).addScreenChangeListener(this);
    this.userInfo = QBAccountService.getInstance().getCurrentUserInfo();

    // Read before any view is built, because updateEmptyView, initController and loadPage all
    // branch on it.
    this.mode = args.getInt("action");

    QBLinearLayout contentView = new QBLinearLayout(context);
    FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    // The empty view gets the same top margin, so it covers exactly the area of the hint bar and
    // list.
    params3.topMargin = ResourceUtils.getDimensionPixelSize(ResourceAliasesD.resAliasD049);
    contentView.setOrientation(LinearLayout.VERTICAL);

    refreshHintView = new MessageCenterView(context);

    // The hint's click handler reads listView only when clicked, so it can be wired before the
    // list exists.
    initRefreshHint();
    LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    this.listView = new EditableRecyclerView(new QBContextWrapper(context), true, true, false);
    initList(context);
    // Height 0 with weight 1 lets the list take all the vertical space the hint bar leaves.
    LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(-1, 0);
    params1.weight = 1F;

    emptyView = new QBTextView(context,false);
    updateEmptyView();

    FrameLayout.LayoutParams emptyViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    emptyViewParams.topMargin = ResourceUtils.getDimensionPixelSize(ResourceAliasesD.resAliasD049);

    contentView.addView(refreshHintView, params2);
    contentView.addView(listView, params1);
    addView(contentView, params3);
    // Added after contentView so that, when visible, it draws over the list.
    addView(emptyView, emptyViewParams);

    // The controller has to exist before applyInitialData passes it the presenter's result;
    // otherwise that result would be dropped.
    initController(contentView, args);
    restoreUserName(args);
    applyInitialData(presenter, args);
  }

  /**
   * Any mode other than 1, including 3, gets the likes text; the view starts hidden and only the
   * list-mode branches ever show it.
   */
  private void updateEmptyView() {
    if (mode == 1) {
      emptyView.setText("暂无评论");
    }else{
      emptyView.setText("暂无赞");
    }
    emptyView.setBackgroundNormalIds(ImageResIds.BG_DEFAULT, ResourceAliasesC.resAliasC26);
    emptyView.setGravity(Gravity.CENTER);
    emptyView.setTextColorNormalIds(ResourceAliasesC.resAliasC03);
    emptyView.setTextSize(ResourceUtils.getDimensionPixelSize(ResourceAliasesD.resAliasD171));
    emptyView.setVisibility(View.GONE);
  }

  /**
   * Example: a null response or an empty msgs list in mode 1 shows the empty view with an empty
   * action text; a response with three messages goes to the controller with option 100, hides the
   * empty view and sets the action_clear text.
   */
  private void applyInitialData(MessageListPresenter presenter, Bundle args)
  {
    GetMCListDetailRsp rsp = (GetMCListDetailRsp) presenter.getDetailData(args);
    if ((rsp == null) || (rsp.msgs == null) || (rsp.msgs.size() <= 0))
    {
      if(mode == 1 || mode == 2) {
        emptyView.setVisibility(View.VISIBLE);
        showEmptyText("");
      }

      return;
    }

    if (this.controller != null)
      this.controller.handleLoadResult(this.mode, rsp.msgs, 100);
    if(mode == 1 || mode == 2) {
      emptyView.setVisibility(View.GONE);
      showEmptyText(ResourceUtils.getString(R.string.action_clear));
    }
  }

  /**
   * The nickname from the serialized user_info becomes the mode-3 title; a missing or empty
   * nickname leaves userName null.
   */
  private void restoreUserName(Bundle args)
  {
    MCUserInfo pageInfo = (MCUserInfo)args.getSerializable("user_info");
    if ((pageInfo != null) && (!TextUtils.isEmpty(pageInfo.nickName))) {
      this.userName = pageInfo.nickName;
    }
    loadPage(this.mode, this.userName);
  }

  /**
   * Only modes 1, 2 and 3 get a controller; for any other action value it stays null. Mode 3 runs
   * initInputMode before the LetterController is built.
   */
  private void initController(QBLinearLayout contentView, Bundle args)
  {
    if (this.controller != null)
      return;
    if (this.mode == 3)
    {
      initInputMode();
      this.controller = new LetterController(this, contentView, this.listView, this.adapter, this.mode, this.presenter, this.handler, args);
    }else if(this.mode == 1 || this.mode == 2){
      showEmptyText(ResourceUtils.getString(R.string.action_clear));
      this.controller = new MCenterListController(this.listView, this.adapter, this.mode, this.presenter, refreshHintView, resetListener);
      this.adapter.setListMode(true);
    }
  }

  /**
   * Pull-to-refresh starts off; loadPage turns it on for mode 3, and list modes enable it only
   * after the hint bar is tapped.
   */
  private void initList(Context context) {
    this.listView.setRefreshType(ResourceAliasesC.resAliasC06);
    this.listView.setRefreshEnabled(false);
    this.adapter = new LetterAdapter(this.listView, new ItemFactory(), this.presenter);
    this.adapter.setCallback(this);
    this.listView.setAdapter(this.adapter);
    this.adapter.setQBItemClickListener(this);
    RecyclerLayoutManager rlp = new RecyclerLayoutManager(context);
    this.listView.setLayoutManager(rlp);
  }

  private void initRefreshHint() {
    // A tap hides the hint, enables refresh with hint colors, shows the refresh header and asks
    // the presenter to load from 0.
    this.refreshHintView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v) {
        MCenterSecondPage.this.refreshHintView.setVisibility(View.GONE);

        MCenterSecondPage.this.listView.setRefreshEnabled(true);
        MCenterSecondPage.this.listView.setCustomRefreshColor(ResourceUtils.getColor(ResourceAliasesC.resAliasC06),
          ResourceUtils.getColor(ResourceAliasesC.resAliasC26), ResourceUtils.getColor(ResourceAliasesC.resAliasC26));
        MCenterSecondPage.this.listView.startRefresh(true);
        MCenterSecondPage.this.presenter.loadMoreFrom(0L);
      }
    });
    this.refreshHintView.setVisibility(View.GONE);
  }

  /**
   * Paging only applies to list controllers; letter mode ignores it.
   */
  @Override
  public void onLoadMore()
  {
    if(controller instanceof MCenterListController){
      ((MCenterListController)controller).onLoadMore();
    }
  }

  /**
   * A null list only ends a visible refresh header. Otherwise the controller gets the batch first,
   * and the empty view is decided afterwards from both the batch size and the adapter's total, so
   * an empty batch after earlier data keeps the list shown.
   */
  @Override
  public void onMessagesReady(int mode, List<MCDetailMsg> messages, int option)
  {
    if (messages == null)
    {
      LogUtils.d("MCenterSecondPage", "onMeesageLoad object is null");
      if ((this.listView == null) || (!this.listView.isRefreshHeaderShowing()))
        return;
      this.listView.compeleteRefresh(3);
    } else {
      this.mode = mode;
      this.controller.handleLoadResult(mode, messages, option);
      if (messages.size() > 0)
      {
        if(this.emptyView != null)  this.emptyView.setVisibility(View.GONE);
        // With option 101 the reported message is the last one in letter mode and the first in
        // list modes; e.g. [a, b, c] reports c in mode 3 and a in modes 1 and 2.
        if (option == 101)
        {
          if (mode == 3)
          {
            pushDetailToHistory(messages.get(messages.size() - 1));
          }
          else if(mode == 2 || mode == 1) {
            pushDetailToHistory(messages.get(0));
          }

          clearPendingPush();
        }
      }
      if(mode == 2 || mode == 1) {
        if(messages.size() <= 0 && adapter.getItemCount() == 0){
          emptyView.setVisibility(View.VISIBLE);
          showEmptyText("");
        }else {
          emptyView.setVisibility(View.GONE);
          showEmptyText(ResourceUtils.getString(R.string.action_clear));
        }
      }
    }
  }

  /**
   * Re-dispatches the stored push with a zero count, then drops it so it is sent only once.
   */
  private void clearPendingPush() {
    if (this.pendingPushData != null) {
      this.pendingPushData.msgCount = 0;
      PushDispatcher.getInstance().dispatch(this.pendingPushData);
      this.pendingPushData = null;
    }
  }

  /**
   * Empties the adapter, ends any refresh, shows the list-mode empty state, and overwrites this
   * user's cached detail file with an empty message list so a later cache load finds nothing.
   */
  private void reloadFromCache() {
    this.adapter.clearData();
    this.adapter.notifyDataSetChanged();
    this.listView.compeleteRefresh(1);
    if(this.mode == 1 || this.mode == 2) {
      showEmptyText("");
      emptyView.setVisibility(View.VISIBLE);
    }
    if(this.args != null) {
      MCUserInfo pageInfo = (MCUserInfo) this.args.getSerializable("user_info");
      if (pageInfo != null) {
        String fileName = DetailCache.getCachePath(pageInfo.accountId, pageInfo.accountType, this.mode, "mc_detail.dat");
        ArrayList<MCDetailMsg> list = new ArrayList<>();
        DetailCache.writeCache(fileName, new GetMCListDetailRsp(0, list));
      }
    }
  }

  private void refreshEmptyState(){
    if(this.mode == 1 || this.mode == 2) {
      showEmptyText("");
      emptyView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Only messages whose DetailCache content is non-empty are reported; the bundle then carries the
   * timestamp, the content and key_need_reindex true.
   */
  private void pushDetailToHistory(MCDetailMsg detail) {
    if ((this.pendingArgs == null) || (detail == null) || (detail.msgInfo == null))
      return;
    String content = DetailCache.getContent(detail);
    if (!TextUtils.isEmpty(content)) {
      this.pendingArgs.putLong("key_time_stamp", detail.msgInfo.timeStamp);
      this.pendingArgs.putString("key_content", content);
      this.pendingArgs.putBoolean("key_need_reindex", true);
      if (this.dataListener != null)
        this.dataListener.onDataUpdated(this.pendingArgs);
    }
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // keep the newest item visible when the view shrinks (e.g. soft keyboard shown)
    if ((h >= oldh) || (this.handler == null))
      return;
    // Posted rather than run directly, so the scroll runs after the current size change has been
    // handled.
    this.handler.post(new Runnable()
    {
      @Override
      public void run() {
        if (MCenterSecondPage.this.listView == null)
          return;
        MCenterSecondPage.this.listView.scrollToPosition(MCenterSecondPage.this.adapter.getItemCount() - 1);
      }
    });
  }

  /**
   * Mode 3 gets the user name as title and refresh on; modes 1 and 2 get a fixed title, dividers,
   * refresh off, loading status 100 and item backgrounds.
   */
  private void loadPage(int mode, String user) {
    if (this.initialized) {
      return;
    }
    this.mode = mode;
    this.initialized = true;

    if(mode == 3) {
      setPageTitle(user);
      this.listView.setRefreshEnabled(true);
      this.adapter.setListMode(false);
      this.listView.setCustomRefreshColor(ResourceUtils.getColor(ResourceAliasesC.resAliasC06),
        ResourceUtils.getColor(ResourceAliasesC.resAliasC25), ResourceUtils.getColor(ResourceAliasesC.resAliasC26));
    }
    else if (mode == 1) {
      setPageTitle(ResourceUtils.getString(R.string.title_comments));
      applyDividerStyle();
      this.listView.setRefreshEnabled(false);
      this.adapter.setLoadingStatus(100);
      this.adapter.setItemBackground(true, ResourceAliasesC.resAliasC06);
    }
    else if (mode == 2){
      setPageTitle(ResourceUtils.getString(R.string.title_likes));
      applyDividerStyle();
      this.listView.setRefreshEnabled(false);
      this.adapter.setLoadingStatus(100);
      this.adapter.setItemBackground(true, ResourceAliasesC.resAliasC06);
    }
  }

  /**
   * Reapplies skin colors: dividers only in list modes, refresh colors in every mode, and then all
   * items are rebound.
   */
  @Override
  public void switchSkin() {
    super.switchSkin();
    if (this.mode == 1) {
      applyDividerStyle();
    }
    if(this.mode == 2){
      applyDividerStyle();
    }
    this.listView.setCustomRefreshColor(ResourceUtils.getColor(ResourceAliasesC.resAliasC06),
      ResourceUtils.getColor(ResourceAliasesC.resAliasC25), ResourceUtils.getColor(ResourceAliasesC.resAliasC26));
    this.adapter.notifyDataSetChanged();
  }

  private void applyDividerStyle() {
    RecyclerViewHost.DividerInfo dividerInfo = new RecyclerViewHost.DividerInfo();

    dividerInfo.color = ResourceUtils.getColor(ResourceAliasesC.resAliasC28);
    dividerInfo.height = ResourceUtils.getDimensionPixelSize(ResourceAliasesD.resAliasD021);
    this.listView.setDividerInfo(dividerInfo);
  }

  /**
   * Pairs a content view with the detail message it shows.
   */
  public static class DetailHolder
  {
    BaseContentView view;
    MCDetailMsg detail;

    public DetailHolder()
    {
    }
  }

  @Override
  public void onItemClickInEditMode(View view, int layoutPosition, ItemViewHolder holder)
  {

  }

  /**
   * Records a statistic for each list mode, then opens the clicked item's URL in a new window if
   * the adapter has data at that position.
   */
  @Override
  public void onItemClick(View view, int pos, ItemViewHolder holder) {
    if(this.mode == 1){
      StatManager.getInstance().statUserBehavior("CFHX005");
    }else if(this.mode == 2){
      StatManager.getInstance().statUserBehavior("CFHX006");
    }

    Object obj = this.adapter.getDataHolder(pos);

    if (obj != null) {
      // Relies on every item's content view being a BaseContentView.
      BaseContentView contentView =  (BaseContentView) (holder.mContentView);
      WindowRequest request = new WindowRequest(contentView.getUrl());
      request.setWindowType(1).setFromWhere((byte)0).setNewWindow(true).load();
    }
  }

  @Override
  public void onItemCheckChanged(View view, int positio, boolean selected)
  {
  }

  @Override
  public boolean onItemLongClick(View view, int position)
  {
    return false;
  }

  /**
   * In letter mode a back press first closes an open reply view; only if hideReplyView returns
   * false does the page handle back normally.
   */
  @Override
  public boolean onBackPressed()
  {
    if ((this.controller == null) || (!(this.controller instanceof LetterController))) {
      return super.onBackPressed();
    }
    return (((LetterController)this.controller).hideReplyView()) || (super.onBackPressed());
  }

  /**
   * Callable only while the controller is a LetterController, i.e. in mode 3; the delivery and
   * feedback callbacks below share this precondition.
   */
  @Override
  public void showUserPage()
  {
    LetterController letterController = (LetterController)this.controller;
    letterController.showUserPage(clearHistoryListener);
  }

  @Override
  public void destroy()
  {
    super.destroy();
    QBContext.getInstance().getService(IRotateScreenManagerService.class).removeScreenChangeListener(this);
  }

  /**
   * Pushes with no count are ignored. A valid push is stored before the controller is asked, so it
   * is kept for clearPendingPush even when the controller declines it and false is returned.
   */
  @Override
  public boolean onPushMsg(MCPushExtData pushData)
  {
    if ((pushData == null) || (pushData.msgCount <= 0)) {
      return false;
    }
    this.pendingPushData = pushData;
    if ((this.controller == null) || (!(this.controller.onPushMessage(pushData)))) {
      return false;
    }

    return true;
  }

  @Override
  public String getPageUrl()
  {
    return getUrl();
  }

  /**
   * Switches the activity window's soft input mode while the page is shown; when the reported
   * orientation is 1, it saves any active full-screen request and cancels it so deactive can
   * restore it.
   */
  @Override
  public void active() {
    super.active();
    BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
      @Override
      public void doRun() {
      }
    });
    ActivityHandler.getInstance().getCurrentActivity().getWindow().setSoftInputMode(16);
    FullScreenManager fullScreenManager = FullScreenManager.getInstance();
    if (fullScreenManager != null) {
      int orientation = ActivityHandler.getInstance().getCurrentActivity().getResources().getConfiguration().orientation;
      LogUtils.d("MCenterSecondPage", " active oritation :" + orientation);
      if (orientation == 1) {
        this.savedOrientation = fullScreenManager.getRequestState(null);
        if (this.savedOrientation != 0)
          fullScreenManager.cancelRequest(null, this.savedOrientation);
      }
    }
  }

  /**
   * Sets the window's soft input mode to a different value, closes any reply view, and re-requests
   * full screen only if active saved a non-zero state.
   */
  @Override
  public void deactive()
  {
    super.deactive();
    ActivityHandler.getInstance().getCurrentActivity().getWindow().setSoftInputMode(34);
    if (this.controller != null) {
      this.controller.dismissReplyView();
    }
    if (this.savedOrientation == 0) {
      return;
    }
    FullScreenManager.getInstance().requestFullScreen(null, this.savedOrientation);
  }

  @Override
  public void onDeliverMsgFailed(DeliverMsgReq req) { ((LetterController)this.controller).onDeliverMsgFailed(req); }

  @Override
  public void onDeliverMsgRefused(DeliverMsgReq req) {
    ((LetterController)this.controller).onDeliverMsgRefused(req);
  }

  @Override
  public void onFeedBackRsp(FeedBackMsgReq req, FeedBackMsgRsp resp) {
    ((LetterController)this.controller).onFeedBackRsp(req, resp);
  }

  /**
   * Forwards to whichever controller type is active; with no controller nothing happens.
   */
  @Override
  public void markLastFailed()
  {
    if(this.controller instanceof LetterController){
      ((LetterController)(this.controller)).markLastFailed();
    }else if(this.controller instanceof MCenterListController){
      ((MCenterListController)this.controller).markLastFailed();
    }
  }

  @Override
  public void onDeliverMsgSuccess(DeliverMsgReq req) { ((LetterController)this.controller).onDeliverMsgSuccess(req);
  }

  @Override
  public boolean handleMessage(Message msg)
  {
    return false;
  }

  /**
   * Actions apply only to list controllers; in letter mode they are ignored.
   */
  @Override
  public void onAction(int action) {
    if ((this.controller != null)&&(this.controller instanceof MCenterListController))
    {
      ((MCenterListController)this.controller).onAction(action);
    }
  }

  @Override
  public void onRefresh() {
    if (this.controller != null)
      this.controller.onRefresh();
  }

  /**
   * Lets the adapter recompute its span count for the new screen type; skipped if the adapter is
   * not yet built.
   */
  @Override
  public void onScreenChange(Activity activity, int newType)
  {
    if (this.adapter == null) {
      return;
    }
    this.adapter.setSpanCount(activity, newType);
  }

  /**
   * List modes use fixed titles; mode 3 returns the nickname, which may be null.
   */
  @Override
  public String getPageTitle() {
    if(mode == 1){
      return ResourceUtils.getString(R.string.title_comments);
    }else if(mode == 2) {
      return ResourceUtils.getString(R.string.title_likes);
    }

    return this.userName;
  }

  @Override
  public WindowPage.LaunchMode getInstType()
  {
    return WindowPage.LaunchMode.SIGLE_TYPE_IN_GLOBAL;
  }

  @Override
  public boolean coverToolbar()
  {
    return true;
  }

  /**
   * Keeps the listener for pendingArgs updates and also forwards it to the controller when one
   * exists.
   */
  public void setDataChangeListener(DataChangeListener listener) {
    this.dataListener = listener;
    if(this.controller != null)
      this.controller.onUserInfo(listener);
  }

  /**
   * Receives the pendingArgs bundle whenever the latest message changes or history is cleared.
   */
  public static abstract interface DataChangeListener { abstract void onDataUpdated(Bundle data); }

  /**
   * Called by the list controller when its content is reset, so the page can show the empty state
   * again.
   */
  public static abstract interface ContentResetListener{
    abstract void onContentReset();
  }
}
