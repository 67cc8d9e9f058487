package com.tencent.mtt.ui.mcenter;

import android.text.TextUtils;
import android.view.View;

import com.tencent.mtt.base.MTT.MCDetailMsg;
import com.tencent.mtt.base.MTT.MCPushExtData;
import com.tencent.mtt.browser.db.pub.MessageRecord;
import com.tencent.mtt.ui.messagecenter.MessageCenterView;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerData;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.RecyclerViewHost;

import java.util.List;

/**
 * The comment (mode 1) and like (mode 2) lists: newest first, older pages appended at the end, a
 * push of the list's kind shows the refresh hint, and a cleared history empties the list.
 */
public class MCenterListController implements MCenterPageController {
    private final RecyclerViewHost listView;
    private final LetterAdapter adapter;
    private final int mode;
    private final MessageListPresenter loader;
    private final MessageCenterView refreshHintView;
    private final MCenterSecondPage.ContentResetListener resetListener;

    public MCenterListController(RecyclerViewHost listView, LetterAdapter adapter, int mode, MessageListPresenter loader,
                                 MessageCenterView refreshHintView, MCenterSecondPage.ContentResetListener resetListener) {
        this.listView = listView;
        this.adapter = adapter;
        this.mode = mode;
        this.loader = loader;
        this.refreshHintView = refreshHintView;
        this.resetListener = resetListener;
    }

    @Override
    public void handleLoadResult(int mode, List<MCDetailMsg> messages, int loadType) {
        if (loadType == 112 || messages == null) {
            return;
        }
        if (loadType != 102) {
            adapter.clearData();
            if (listView.isRefreshHeaderShowing()) {
                listView.compeleteRefresh(2);
            }
        }
        for (MCDetailMsg msg : messages) {
            EditableRecyclerData.EditableRecyclerItem item = new EditableRecyclerData.EditableRecyclerItem();
            MCenterSecondPage.DetailHolder holder = new MCenterSecondPage.DetailHolder();
            holder.detail = msg;
            item.enabled = true;
            item.data = holder;
            adapter.addData(item);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDataLoaded(int result, Object data, int loadType) {
        handleLoadResult(result, (List<MCDetailMsg>) data, loadType);
    }

    /** The end of the list came into view: the page older than its last message. */
    public void onLoadMore() {
        int count = adapter.getItemCount();
        EditableRecyclerData.EditableRecyclerItem item = count > 0 ? adapter.getDataHolder(count - 1) : null;
        if (item != null && item.data instanceof MCenterSecondPage.DetailHolder) {
            MCDetailMsg detail = ((MCenterSecondPage.DetailHolder) item.data).detail;
            if (detail != null && detail.message != null) {
                loader.loadMoreFrom(detail.message.timestamp);
            }
        }
    }

    public void markLastFailed() {
        if (listView.isRefreshHeaderShowing()) {
            listView.compeleteRefresh(3);
        }
    }

    /** The clear request's result: 0 empties the list. */
    public void onAction(int result) {
        if (result == 0) {
            adapter.clearData();
            adapter.notifyDataSetChanged();
            if (resetListener != null) {
                resetListener.onContentReset();
            }
        }
    }

    @Override
    public boolean onPushMessage(MCPushExtData pushData) {
        if (pushData == null || pushData.msgCount <= 0 || !TextUtils.equals(pushData.type, String.valueOf(mode))) {
            return false;
        }
        refreshHintView.setVisibility(View.VISIBLE);
        return true;
    }

    @Override
    public boolean onNewMessage(MessageRecord record) {
        return false;
    }

    @Override
    public void dismissReplyView() {
    }

    @Override
    public void onRefresh() {
        loader.refreshList();
    }

    @Override
    public void onUserInfo(MCenterSecondPage.DataChangeListener listener) {
    }

    @Override
    public String getChatId() {
        return String.valueOf(mode);
    }
}
