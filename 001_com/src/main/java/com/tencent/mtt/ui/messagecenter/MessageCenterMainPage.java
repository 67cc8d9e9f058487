/*
 * Runs the message center's main list page: a vertical container holds a login banner, a refresh
 * tip and a recycler list of PreviewInfo rows. Rows come from the presenter's cached list, both at
 * construction and after login, and from onDataLoaded. Each rebuild first puts a type 4 system
 * row, read from the system message database, at index 0 when the database or a saved setting
 * calls for it. Clicking a row opens an MCenterSecondPage or a SystemMsgPage with this page as its
 * listener, and onDataUpdated then edits the row at selectedIndex and rewrites the preview cache
 * file. pushDataMap holds pending push data and decides whether the refresh tip shows, while login
 * success is passed through the handler as message 1001 to handleMessage.
 */
package com.tencent.mtt.ui.messagecenter;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.MainThread;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.MTT.GetMCListRsp;
import com.tencent.mtt.base.MTT.MCPushExtData;
import com.tencent.mtt.base.MTT.MCUserInfo;
import com.tencent.mtt.base.MTT.PreviewInfo;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.QBAccountService;
import com.tencent.mtt.base.account.facade.AccountUIListener;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.browser.contextmenu.PopupDialog;
import com.tencent.mtt.browser.db.DbMaster;
import com.tencent.mtt.browser.db.pub.McSystemMessageBean;
import com.tencent.mtt.browser.db.pub.McSystemMessageBeanDao;
import com.tencent.mtt.browser.window.WindowPage;
import com.tencent.mtt.browser.window.templayer.TempLayerContainer;
import com.tencent.mtt.common.dao.query.QueryCondition;
import com.tencent.mtt.push.NewMessageCenterImp;
import com.tencent.mtt.settings.PublicSettingManager2;
import com.tencent.mtt.ui.base.MessageCenterBasePage;
import com.tencent.mtt.ui.mcenter.MCenterSecondPage;
import com.tencent.mtt.ui.systemmsg.SystemMsgPage;
import com.tencent.mtt.ui.tips.LoginPromptView;
import com.tencent.mtt.ui.tips.LoginTipView;
import com.tencent.mtt.ui.utils.MessageCenterUtils;
import com.tencent.mtt.uifw2.base.resource.QBContextWrapper;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerData;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ItemViewHolder;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.RecyclerViewHost;
import com.tencent.mtt.uifw2.base.ui.recyclerview.QBLinearLayoutManager;
import com.tencent.mtt.uifw2.base.ui.widget.ImageResIds;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.support.util.collection.CompatArrayMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import com.tencent.xiafan.R;

/**
 * 描述：消息中心主页
 */
public class MessageCenterMainPage extends MessageCenterBasePage<List<PreviewInfo>, MessageCenterPresenter>
        implements AccountUIListener, MCenterSecondPage.DataChangeListener, EditableRecyclerData.RecyclerItemClickListener {
    /**
     * Null-checked in onDataLoaded and in its delayed runnable, which return or skip when it is
     * missing.
     */
    private RecyclerViewHost recyclerView = null;
    private EditableRecyclerData adapter = null;
    /**
     * Pending pushes: types 1 and 2 are keyed by the push's type string and type 3 by userId. An
     * entry goes away when its row is clicked or when a later push reports msgCount 0. A non-empty
     * map keeps refreshTipView visible.
     */
    private Map<String, MCPushExtData> pushDataMap = new CompatArrayMap<String, MCPushExtData>();
    /**
     * Read from "_mc_from" in initFromBundle; the value 2 also sets the inherited callback flag.
     */
    private int fromType = 0;
    /**
     * The constructor's bundle, kept so handleMessage can pass it to loadCachedList again after
     * login.
     */
    private Bundle bundle = null;
    /**
     * Full-page login prompt, added to the page itself rather than to container. showLoginPrompt
     * creates it on first use, and it is hidden once data loads, a system message arrives or login
     * succeeds.
     */
    private LoginPromptView systemMsgTipView = null;
    /**
     * Login banner inside container, created by the first updateLoginTip call.
     */
    private LoginTipView loginTipView = null;
    /**
     * Holds the row that showSystemMessage created the last time it had to insert a new system row
     * rather than update row 0.
     */
    private EditableRecyclerData.EditableRecyclerItem systemMsgHolder = null;
    private QBLinearLayout container = null;
    /**
     * Starts at 0 until a row is clicked. onDataUpdated checks it against the adapter's item count
     * before using it.
     */
    private int selectedIndex;

    public MessageCenterMainPage(Context context, FrameLayout.LayoutParams params,
                                 TempLayerContainer layerContainer, MessageCenterPresenter presenter,
                                 final Bundle bundle) {
        super(context, params, layerContainer, presenter, bundle);
        setTitleText(ResourceUtils.getString(com.tencent.xiafan.R.string.message_center_title));
        setSubTitleText("");
        this.bundle = bundle;

        container = new QBLinearLayout(context);
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // The top margin is applied through containerParams when container is added to the page
        // below.
        containerParams.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.page_top_margin);
        container.setOrientation(LinearLayout.VERTICAL);

        // Needs container to exist, because updateLoginTip adds loginTipView to it. It runs before
        // refreshTipView and the list are added, so the banner sits first in the column.
        boolean isNeedLogin = updateLoginTip(context);

        refreshTipView = new MessageCenterView(context);
        refreshTipView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshFromServer();
            }
        });
        container.addView(refreshTipView, new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        // Starts hidden. onPushReceived shows it while pushDataMap is non-empty, and a tap calls
        // refreshFromServer.
        refreshTipView.setVisibility(View.GONE);

        recyclerView = new RecyclerViewHost(new QBContextWrapper(context), true, true, false);
        recyclerView.setBackgroundNormalIds(ImageResIds.LIST_BACKGROUND, com.tencent.xiafan.R.color.list_background_color);
        recyclerView.setLayoutManager(new QBLinearLayoutManager(context));
        applyDividerStyle();
        adapter = new MessageCenterListAdapter(recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.setRefreshType(R.color.refresh_main_color);
        // Pull-to-refresh stays off except during refreshFromServer; onDataLoaded turns it off
        // again afterwards.
        recyclerView.setRefreshEnabled(false);
        adapter.setQBItemClickListener(this);
        // The list is emptied before loadSystemMessages so any system row it inserts lands at
        // index 0 of an empty list.
        adapter.clearData();

        // true makes the system row's badge the database's unread count instead of 0.
        loadSystemMessages(true);
        adapter.notifyDataSetChanged();

        // A cached list is shown at once; the type and h arguments are not read by onDataLoaded.
        // isNeedLogin is forced true so the full-page login prompt is not laid over cached rows.
        GetMCListRsp previewInfo = presenter.loadCachedList(bundle);
        if (previewInfo != null) {
            onDataLoaded(0, previewInfo.previews, 100);
            isNeedLogin = true;
        }

        container.addView(recyclerView, new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        addView(container, containerParams);
        MessageCenterUtils.init(getContext());

        // The full-page prompt appears only when the user is logged out, the banner was not shown
        // and no cached list was found.
        if (!QBAccountService.getInstance().getCurrentUserInfo().isLogined()
            && !isNeedLogin) {
            showLoginPrompt(context);
        }

        // Paired with removeUIListener in destroy.
        QBAccountService.getInstance().addUIListener(this);
    }

    /**
     * Hides the tip, turns on the spinner and asks the presenter for a fresh list. onDataLoaded
     * later ends the refresh animation with a success or failure message.
     */
    private void refreshFromServer() {
        refreshTipView.setVisibility(View.GONE);
        recyclerView.setRefreshEnabled(true);
        recyclerView.setCustomRefreshColor(ResourceUtils.getColor(R.color.refresh_main_color),
                ResourceUtils.getColor(R.color.refresh_sub_color), ResourceUtils.getColor(R.color.refresh_sub_color));
        recyclerView.startRefresh(true);
        presenter.requestMessageList();
    }

    /**
     * bundle must not be null, since getInt is called on it directly. An absent "_mc_from" reads
     * as 0.
     */
    public void initFromBundle(Bundle bundle) {
        this.extras = bundle;
        fromType = bundle.getInt("_mc_from");
        if (fromType == 2) callback = true;

        LogUtils.d("MCenterMainPage", "open from :" + fromType);
    }

    /**
     * Passes every row's PreviewInfo, including a type 4 system row if present, to
     * presenter.deletePreview. The adapter's rows are not removed here.
     */
    @Override
    public void clearAllMessages() {
        super.clearAllMessages();

        int itemCount = adapter.getItemCount();
        for (int i = 0; i < itemCount; i++) {
            EditableRecyclerData.EditableRecyclerItem dataHolder = adapter.getDataHolder(i);
            PreviewInfo previewInfo = (PreviewInfo) dataHolder.data;

            presenter.deletePreview(previewInfo);
        }
    }

    @Override
    public void switchSkin() {
        super.switchSkin();
        // The divider color is a theme color, so it is reapplied and the list redrawn after a skin
        // change.
        applyDividerStyle();
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds a fresh DividerInfo from the current theme color and dimension; both the constructor
     * and switchSkin call it.
     */
    private void applyDividerStyle() {
        RecyclerViewHost.DividerInfo dividerInfo = new RecyclerViewHost.DividerInfo();
        dividerInfo.color = ResourceUtils.getThemeColor(R.color.list_divider_color);
        dividerInfo.height = ResourceUtils.getDimensionPixelSize(R.dimen.list_divider_height);
        recyclerView.setDividerInfo(dividerInfo);
    }

    @Override
    @MainThread
    public void onDataLoaded(int type, List<PreviewInfo> data, int h) {
        // Returns early when the views are missing, so a late call after teardown does nothing.
        if (refreshTipView == null || recyclerView == null)
            return;

        // A visible tip means pull-to-refresh was enabled for this load, so both are switched off
        // together.
        if (refreshTipView.getVisibility() == View.VISIBLE) {
            refreshTipView.setVisibility(View.GONE);
            recyclerView.setRefreshEnabled(false);
        }

        // null data means the load failed. The failure text is shown, but the existing rows are
        // kept because the rebuild below is skipped.
        if (data != null) {
            recyclerView.compeleteRefresh(2, "更新成功", true, 1000);
        } else {
            recyclerView.compeleteRefresh(3, "刷新失败，请重试", true, 1000);
        }
        // Runs 200 ms after the 1000 ms completion message, so pull-to-refresh is disabled once
        // that message has had its time.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null != recyclerView) {
                    recyclerView.setRefreshEnabled(false);
                }
            }
        }, 1200);

        if (data != null) {
            // Rebuilds from scratch, with the system row first (if any) and then one row per
            // PreviewInfo in server order.
            adapter.clearData();
            loadSystemMessages(true);
            for (PreviewInfo pInfo : data) {
                EditableRecyclerData.EditableRecyclerItem holder = new EditableRecyclerData.EditableRecyclerItem();
                holder.height = ResourceUtils.getDimensionPixelSize(R.dimen.list_item_height);
                holder.enabled = true;
                holder.data = pInfo;
                RecyclerViewHost.DividerInfo dividerInfo = new RecyclerViewHost.DividerInfo();
                dividerInfo.color = ResourceUtils.getThemeColor(R.color.list_divider_color);
                dividerInfo.height = ResourceUtils.getDimensionPixelSize(R.dimen.list_divider_height);
                adapter.addData(holder);
            }
            adapter.notifyDataSetChanged();
            refreshTipView.setVisibility(View.GONE);
        }

        // Any data result, even a failed one, hides the full-page login prompt.
        if (null != systemMsgTipView) {
            systemMsgTipView.setVisibility(View.GONE);
        }
    }

    @Override
    public void active() {
        super.active();
        // notifyOthers(0) runs on a background thread each time the page becomes active.
        BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
            @Override
            public void doRun() {
                NewMessageCenterImp.getInstance().notifyOthers(0);
            }
        });
    }

    @Override
    public void onItemClickInEditMode(View view, int itemIndex, ItemViewHolder holder) {
        LogUtils.d("MCenterMainPage", "onItemClickInEditMode ");
    }

    @Override
    public void onItemClick(View view, int itemIndex, ItemViewHolder holder) {
        LogUtils.d("MCenterMainPage", "onItemClick ");
        // The holder's data is cast to PreviewInfo without a check, so every row must carry a
        // PreviewInfo.
        final EditableRecyclerData.EditableRecyclerItem item = adapter.getDataHolder(itemIndex);
        if (null != item) {
            final PreviewInfo previewInfo = (PreviewInfo) item.data;

            boolean isSystemMsg = false;
            Bundle bundle = new Bundle();
            MCUserInfo userInfo = new MCUserInfo();
            // Only type 3 passes user identity and canReply to the next page. Its pushDataMap key
            // is userId, the same key onPushReceived uses for type 3.
            if (previewInfo.type == 3) {
                userInfo.userId = previewInfo.userId;
                userInfo.accountId = previewInfo.accountId;
                userInfo.avatarUrl = previewInfo.avatarUrl;
                bundle.putBoolean("canReply", previewInfo.canReply);
                bundle.putInt("action", 3);

                pushDataMap.remove(previewInfo.userId);

                StatManager.getInstance().reportEvent("CFHX004");
            } else if (previewInfo.type == 2) {
                bundle.putInt("action", 2);

                // Types 1 and 2 remove the key String.valueOf(type), such as "2". This matches
                // onPushReceived only when the push's type string is that same decimal text.
                pushDataMap.remove(String.valueOf(previewInfo.type));

                StatManager.getInstance().reportEvent("CFHX003");
            } else if (previewInfo.type == 1) {
                bundle.putInt("action", 1);

                pushDataMap.remove(String.valueOf(previewInfo.type));

                StatManager.getInstance().reportEvent("CFHX002");
            } else if (previewInfo.type == 4) {
                // 系统消息页面
                previewInfo.unreadCount = 0;//系统消息未读数在这里清空
                adapter.notifyDataSetChanged();
                isSystemMsg = true;
            }

            // Types 1 to 3, and any other type, open an MCenterSecondPage. Only type 4 opens
            // SystemMsgPage.
            if (!isSystemMsg) {
                userInfo.name = previewInfo.name;
                bundle.putSerializable("user_info", userInfo);

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                com.tencent.mtt.ui.mcenter.MessageCenterPresenter presenter = new com.tencent.mtt.ui.mcenter.MessageCenterPresenter();
                MCenterSecondPage chatUi = new MCenterSecondPage(getContext(),
                        params, getNativeGroup(), presenter, bundle);
                chatUi.setDataChangeListener(this);
                this.getNativeGroup().addPage(chatUi);
                getNativeGroup().forward();
            } else {
                StatManager.getInstance().reportEvent("CFHX021");
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                SystemMsgPage dialogPage = new SystemMsgPage(getContext(),
                        params, getNativeGroup());
                dialogPage.setListener(this);
                this.getNativeGroup().addPage(dialogPage);
                getNativeGroup().forward();
            }
            // Once no pushes remain pending, the refresh tip is hidden.
            if (pushDataMap.size() == 0) {
                refreshTipView.setVisibility(View.GONE);
            }
            // Remembered so onDataUpdated can update the row that was opened. Rows inserted or
            // removed in between will shift this index.
            selectedIndex = itemIndex;
        }
    }

    @Override
    public void onItemCheckChanged(View view, int itemIndex, boolean isChecked) {
        LogUtils.d("MCenterMainPage", "onCheckedChanged ");
    }

    /**
     * Type 1, 2 and 4 rows return false with no menu. Any other type gets a one-item delete menu
     * and returns true.
     */
    @Override
    public boolean onItemLongClick(View view, int itemIndex) {
        LogUtils.d("MCenterMainPage", "onItemLongClick ");
        EditableRecyclerData.EditableRecyclerItem dataHolder = adapter.getDataHolder(itemIndex);
        final PreviewInfo previewInfo = (PreviewInfo) dataHolder.data;
        if (previewInfo.type == 1 || previewInfo.type == 2
                || previewInfo.type == 4) {
            return false;
        }

        final PopupDialog dialog = new PopupDialog(getContext());

        dialog.addMenuItem(0, ResourceUtils.getString(R.string.menu_delete),
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Deletion goes through the presenter; this handler does not remove the
                        // row itself.
                        presenter.deletePreview(previewInfo);
                        dialog.dismiss();
                    }
                });

        Rect rect = new Rect();
        View parent = view;
        parent.getGlobalVisibleRect(rect);
        // The menu is 200 wide and anchored at the screen's right edge, with its y set to the
        // pressed row's top plus a fixed offset.
        dialog.setMenuWidth(200);
        dialog.setShowPoint(new Point(ScreenUtils.getScreenWidth(),
                rect.top + ResourceUtils.getDimensionPixelSize(R.dimen.popup_menu_offset_y)));
        dialog.show();

        return true;
    }

    @Override
    @MainThread
    public boolean onSystemMessageReceived(McSystemMessageBean systemMessage) {
        // A non-null message updates or inserts the system row with the database badge and hides
        // the login prompt. The return value is whether this page is active; a null message
        // returns false.
        if (systemMessage != null) {
            showSystemMessage(systemMessage, true);
            if (null != systemMsgTipView) {
                systemMsgTipView.setVisibility(View.GONE);
            }
            return isActive();
        } else {
            return false;
        }
    }

    private void showSystemMessage(McSystemMessageBean systemMessage, boolean needReadDb) {
        McSystemMessageBeanDao systemMessageDao = DbMaster.getPublicDao(McSystemMessageBeanDao.class);
        // Counts stored system messages whose State equals 1. The count is cast to int before it
        // becomes the badge.
        long unreadMsgCount = systemMessageDao.queryBuilder().where(McSystemMessageBeanDao.Properties.State
                .eq(Integer.valueOf(1)), new QueryCondition[0]).count();
        // If row 0 already holds a type 4 PreviewInfo, it is updated in place as the system row.
        // Otherwise a new type 4 row is inserted at index 0. With needReadDb false the badge is
        // set to 0.
        EditableRecyclerData.EditableRecyclerItem holder = adapter.getDataHolder(0);
        if (holder != null && holder.data instanceof PreviewInfo && ((PreviewInfo) holder.data).type == 4) {
            PreviewInfo info = (PreviewInfo) holder.data;
            info.content = systemMessage.content;
            info.name = ResourceUtils.getString(com.tencent.xiafan.R.string.system_message_title);
            info.unreadCount = needReadDb ? (int) unreadMsgCount : 0;
        } else {
            systemMsgHolder = new EditableRecyclerData.EditableRecyclerItem();
            systemMsgHolder.height = ResourceUtils.getDimensionPixelSize(R.dimen.list_item_height);
            systemMsgHolder.enabled = true;
            PreviewInfo pInfo = new PreviewInfo();
            pInfo.canReply = false;
            pInfo.type = 4;
            pInfo.content = systemMessage.content;
            pInfo.name = ResourceUtils.getString(com.tencent.xiafan.R.string.system_message_title);
            pInfo.unreadCount = needReadDb ? (int) unreadMsgCount : 0;
            systemMsgHolder.data = pInfo;
            adapter.insertData(systemMsgHolder, 0);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns true for any non-null push, whichever branch runs, and false only for null.
     */
    @Override
    public boolean onPushReceived(MCPushExtData data) {
        boolean push2MsgCenterImmediatly = false;

        if (data != null) {
            int type = 0;
            try {
                // A type that is not a number logs the exception and leaves type at 0. The map is
                // then left unchanged, but the tip visibility is still brought in line with the
                // map's size.
                type = Integer.valueOf(data.type);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // Example: a type "3" push for user "u" with msgCount 2 stores the key "u", so the
            // size becomes 1 and the tip is posted visible. A later push for "u" with msgCount 0
            // removes it, the size drops to 0 and the tip is posted gone.
            if (data.msgCount > 0) {
                if (type == 1 || type == 2) {
                    pushDataMap.put(data.type, data);
                } else if (type == 3) {
                    pushDataMap.put(data.userId, data);
                }
            } else {
                if (type == 1 || type == 2) {
                    pushDataMap.remove(data.type);
                } else {
                    if (type == 3) {
                        pushDataMap.remove(data.userId);
                    }
                }
            }

            if (pushDataMap.size() == 0) {
                if (refreshTipView.getVisibility() != View.GONE) {
                    // Visibility changes go through the handler rather than being set directly,
                    // and only when the current state differs.
                    handler.post(new Runnable() {
                               @Override
                               public void run() {
                                   refreshTipView.setVisibility(View.GONE);
                               }
                           });
                }
                push2MsgCenterImmediatly = true;
            } else {
                if (refreshTipView.getVisibility() != View.VISIBLE) {
                    handler.post(new Runnable() {
                               @Override
                               public void run() {
                                   refreshTipView.setVisibility(View.VISIBLE);
                               }
                           });
                }
                push2MsgCenterImmediatly = true;
            }
        }

        return push2MsgCenterImmediatly;
    }

    /**
     * Built in the constructor; a tap on it calls refreshFromServer.
     */
    private MessageCenterView refreshTipView;

    @Override
    public String getPageUrl() {
        return getUrl();
    }

    /**
     * Returns and zeroes the unread count of the first matching row, redraws that row and rewrites
     * the cache. For type 3 the row's userId must also equal info. Example: type 2 with a type 2
     * row holding 5 returns 5 and leaves the row at 0. It returns 0 when the adapter is null or
     * nothing matches.
     */
    public int takeUnreadCount(int type, String info) {
        if (adapter == null) {
            return 0;
        }

        int tcount;
        int itemCount = adapter.getItemCount();
        for (int i = 0; i < itemCount; i++) {
            EditableRecyclerData.EditableRecyclerItem dataHolder = adapter.getDataHolder(i);
            PreviewInfo previewInfo = (PreviewInfo) dataHolder.data;

            // A type 3 row with another userId is skipped, and the loop goes on to later rows.
            if (type == 3 && previewInfo.type == 3) {
                if (TextUtils.equals(previewInfo.userId, info)) {
                    tcount = previewInfo.unreadCount;
                    previewInfo.unreadCount = 0;
                    adapter.notifyItemChanged(i);
                    saveMcListCache();

                    return tcount;
                }
            } else if (type == previewInfo.type) {
                tcount = previewInfo.unreadCount;
                previewInfo.unreadCount = 0;
                adapter.notifyItemChanged(i);
                saveMcListCache();

                return tcount;
            }
        }
        return 0;
    }

    /**
     * Takes a snapshot of the rows on the calling thread, then writes it on a background thread.
     * Type 4 rows are left out because loadSystemMessages re-adds the system row from the
     * database. message carries the stored "mc_preview_md5" value, or "" if none is stored.
     */
    private void saveMcListCache() {
        final GetMCListRsp rsp = new GetMCListRsp();
        rsp.result = 0;
        String pMd5 = PublicSettingManager2.getInstance().getString("mc_preview_md5", "");
        rsp.message = pMd5;
        ArrayList<PreviewInfo> list = new ArrayList<PreviewInfo>();
        List<EditableRecyclerData.EditableRecyclerItem> holderList = adapter.getDataHolderList();
        if (holderList != null && holderList.size() > 0) {
            for (EditableRecyclerData.EditableRecyclerItem holder : holderList) {
                PreviewInfo tmpInfo = (PreviewInfo) holder.data;
                if (tmpInfo.type != 4) {
                    list.add(tmpInfo);
                }
            }
        }
        rsp.previews = list;
        BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
            @Override
            public void doRun() {
                MessageCenterUtils.saveObject(MessageCenterUtils.getCacheDir() + "mc_previewinfo.dat", rsp);
            }
        });
    }

    @Override
    public String getPageTitle() {
        return ResourceUtils.getString(com.tencent.xiafan.R.string.message_center_title);
    }

    @Override
    public WindowPage.LaunchMode getInstType() {
        return WindowPage.LaunchMode.SIGLE_TYPE_IN_GLOBAL;
    }

    /**
     * The range check on selectedIndex guards every branch, including the system-message ones that
     * do not use it. The keys are tested in order, and the first one that matches decides the
     * action.
     */
    @Override
    public void onDataUpdated(Bundle bundle) {
        if (bundle == null || selectedIndex < 0 || selectedIndex >= adapter.getItemCount()) {
            return;
        }
        // Only an explicit false for "key_need_reindex" blanks the selected row; a missing key
        // falls through to the later checks.
        if (bundle.containsKey("key_need_reindex") && !bundle.getBoolean("key_need_reindex")) {
            clearCurrentItemContent();
        } else if (bundle.getBoolean("key_clear_system_msg", false)) {
            //清空系统消息
            EditableRecyclerData.EditableRecyclerItem itemHolder = adapter.getDataHolder(0);
            // Row 0 is cleared only when it is the system row, but the list is redrawn either way.
            if (itemHolder != null && itemHolder.data instanceof PreviewInfo) {
                PreviewInfo info = (PreviewInfo)itemHolder.data;
                if (info.type == 4) {
                    info.content = "";
                    info.unreadCount = 0;
                }
                adapter.notifyDataSetChanged();
            }
        } else if (bundle.getBoolean("key_system_msg_receiver", false)) {
            //收到系统消息推送
            loadSystemMessages(false);
            adapter.notifyDataSetChanged();
            refreshTipView.setVisibility(View.GONE);
        } else {
            updateCurrentItemContent(bundle);
        }
    }

    /**
     * Blanks the preview text of the opened row and saves the whole list to the cache file.
     */
    private void clearCurrentItemContent() {
        EditableRecyclerData.EditableRecyclerItem itemHolder = adapter.getDataHolder(selectedIndex);
        if (itemHolder != null && itemHolder.data != null && itemHolder.data instanceof PreviewInfo) {
            ((PreviewInfo)adapter.getDataHolder(selectedIndex).data).content = "";
            adapter.notifyDataSetChanged();
            saveListToCache(adapter.getDataHolderList());
        }
    }

    /**
     * Needs a positive "key_time_stamp" and non-empty "key_content". The row changes only when the
     * timestamp differs from the stored one, so a repeated report neither rewrites nor reorders
     * it. Rows other than type 3 are updated in place.
     */
    private void  updateCurrentItemContent(Bundle bundle) {
        long timeStamp = bundle.getLong("key_time_stamp");
        String content = bundle.getString("key_content");
        if (timeStamp <= 0 || TextUtils.isEmpty(content)) {
            return;
        }
        EditableRecyclerData.EditableRecyclerItem itemHolder = adapter.getDataHolder(selectedIndex);
        if (itemHolder != null && itemHolder.data != null && itemHolder.data instanceof PreviewInfo) {
            PreviewInfo info = (PreviewInfo)adapter.getDataHolder(selectedIndex).data;
            if (info.timeStamp != timeStamp) {
                info.timeStamp = timeStamp;
                info.content = content;
                ArrayList<EditableRecyclerData.EditableRecyclerItem> list = adapter.getDataHolderList();
                // A chat with a new message is taken out and reinserted just before the first
                // remaining type 3 row, so it leads the chat rows while the type 1, 2 and 4 rows
                // above it keep their places. For example, with rows [sys, 1, 2, A, B, C] where C
                // is opened, the result is [sys, 1, 2, C, A, B]. If no other type 3 row is left,
                // the removed row is put back at its old place.
                if (info.type == 3) {
                    list.remove(selectedIndex);
                    boolean reinserted = false;
                    for (int i = 0; i < list.size(); i++) {
                        Object tmpObj = list.get(i).data;
                        if (tmpObj != null && tmpObj instanceof PreviewInfo) {
                            PreviewInfo tmpInfo = (PreviewInfo)tmpObj;
                            if (tmpInfo.type == 3) {
                                EditableRecyclerData.EditableRecyclerItem friendHolder = new EditableRecyclerData.EditableRecyclerItem();
                                friendHolder.height = ResourceUtils.getDimensionPixelSize(R.dimen.list_item_height);
                                friendHolder.enabled = true;
                                friendHolder.data = info;
                                list.add(i, friendHolder);
                                adapter.clearData();
                                adapter.appendData(list);
                                reinserted = true;
                                break;
                            }
                        }
                    }
                    if (!reinserted) {
                        // Puts the original holder back at its old index, so the order is
                        // unchanged.
                        list.add(selectedIndex, itemHolder);
                        adapter.clearData();
                        adapter.appendData(list);
                    }
                }

                adapter.notifyDataSetChanged();
                saveListToCache(list);
            }

        }
    }

    /**
     * Writes the same cache file as saveMcListCache, but from the given list instead of reading
     * the adapter. It also drops type 4 rows and does the write on a background thread.
     */
    private void saveListToCache(List<EditableRecyclerData.EditableRecyclerItem> list) {
        final GetMCListRsp rsp = new GetMCListRsp();
        rsp.result = 0;
        String pMd5 = PublicSettingManager2.getInstance().getString("mc_preview_md5", "");
        rsp.message = pMd5;
        ArrayList<PreviewInfo> previewInfos = new ArrayList<PreviewInfo>();
        if (list != null && list.size() > 0) {
            for (EditableRecyclerData.EditableRecyclerItem holder : list) {
                PreviewInfo tmpInfo = (PreviewInfo) holder.data;
                if (tmpInfo.type != 4) {
                    previewInfos.add((PreviewInfo) holder.data);
                }
            }
        }
        rsp.previews = previewInfos;
        BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
            @Override
            public void doRun() {
                MessageCenterUtils.saveObject(MessageCenterUtils.getCacheDir() + "mc_previewinfo.dat", rsp);
            }
        });
    }

    @Override
    public void destroy() {
        super.destroy();
        QBAccountService.getInstance().removeUIListener(this);
    }

    /**
     * Message 1001 comes from onLoginSuccess. When logged in, it shows the cached list, requests a
     * fresh one and hides both login views; otherwise it shows the banner or, failing that, the
     * full-page prompt. It returns false in every case.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1001) {
            if (QBAccountService.getInstance().getCurrentUserInfo().isLogined()) {
                if (presenter != null) {
                    GetMCListRsp previewInfo = presenter.loadCachedList(bundle);
                    if (previewInfo != null) {
                        onDataLoaded(0, previewInfo.previews, 100);
                    }
                    presenter.requestMessageList();
                }

                if (null != systemMsgTipView) {
                    systemMsgTipView.setVisibility(View.GONE);
                }
                if (null != loginTipView) {
                    loginTipView.setVisibility(View.GONE);
                }
            } else {
                if (!updateLoginTip(getContext())) {
                    showLoginPrompt(getContext());
                }
            }
        }

        return false;
    }

    @Override
    public void onLoginSuccess() {
        handler.sendEmptyMessage(1001);
    }

    @Override
    public void onLoginFailed(int i, String s) {

    }

    /**
     * Creates the banner on first call. It shows the banner and returns true only when the user is
     * logged out and "mc_system_msg_showed" is set; otherwise it hides the banner and returns
     * false.
     */
    private boolean updateLoginTip(Context context) {
        boolean isNeedLogin = false;

        AccountInfo info = QBAccountService.getInstance().getCurrentUserInfo();

        if (null == loginTipView) {
            loginTipView = new LoginTipView(context);
            container.addView(loginTipView);
        }

        if (!info.isLogined() && (PublicSettingManager2.getInstance().getBoolean("mc_system_msg_showed", false))) { // 设置过消息中心系统消息,但又未登录
            loginTipView.setVisibility(View.VISIBLE);
            isNeedLogin = true;
        } else {
            loginTipView.setVisibility(View.GONE);
        }

        return isNeedLogin;
    }

    /**
     * Does nothing when the user is logged in. The first call adds the prompt over the whole page,
     * and later calls just make it visible again.
     */
    private void showLoginPrompt(Context context) {
        if (!QBAccountService.getInstance().getCurrentUserInfo().isLogined()) {
            if (null == systemMsgTipView) {
                systemMsgTipView = new LoginPromptView(context);
                //用户未登录时,显示登录提示
                LinearLayout.LayoutParams tipPromptParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT);
                addView(systemMsgTipView, tipPromptParams);
            } else {
                systemMsgTipView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reads only the newest system message by Time. If there is none but "mc_system_msg_showed" is
     * set, an empty McSystemMessageBean is passed instead, so the system row still appears. With
     * neither, no system row is added.
     */
    private void loadSystemMessages(boolean needReadDb) {
        McSystemMessageBeanDao systemMessageDao = DbMaster.getPublicDao(McSystemMessageBeanDao.class);
        List<McSystemMessageBean> systemMessages = systemMessageDao.queryBuilder()
                .orderDesc(McSystemMessageBeanDao.Properties.Time).limit(1).list();
        if ((systemMessages != null && systemMessages.size() != 0)
                || (PublicSettingManager2.getInstance().getBoolean("mc_system_msg_showed", false))) {
            if (systemMessages != null && systemMessages.size() != 0) {
                showSystemMessage(systemMessages.get(0), needReadDb);
            } else {
                showSystemMessage(new McSystemMessageBean(), needReadDb);
            }
        }
    }
}
