/*
 * Runs a conversation view. Pages of messages from the loader become adapter rows, with a time-gap
 * row before any message more than maxMsgGap after the one before it. The messages field holds the
 * list behind those rows, and userInfo holds the peer, found in the messages or in the arguments.
 * Submitted text goes to the loader and appears at once as a row in sending state; the delivery
 * callbacks find that row by timestamp, set its status and may append a notice row. Peer pushes
 * append a hint row, and onRefresh asks the loader for more, starting at the first or last row's
 * timestamp depending on mode.
 */
package com.tencent.mtt.ui.mcenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.resources.alias.ResourceAliasesC;
import app.resources.alias.ResourceAliasesD;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.MTT.DeliverMsgReq;
import com.tencent.mtt.base.MTT.FeedBackMsgReq;
import com.tencent.mtt.base.MTT.FeedBackMsgRsp;
import com.tencent.mtt.base.MTT.MCDetailMsg;
import com.tencent.mtt.base.MTT.MCMessage;
import com.tencent.mtt.base.MTT.MCPushExtData;
import com.tencent.mtt.base.MTT.MCUISendingText;
import com.tencent.mtt.base.MTT.MCUserInfo;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.QBAccountService;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.browser.db.pub.MessageRecord;
import com.tencent.mtt.browser.window.templayer.TempLayerContainer;
import com.tencent.mtt.ui.base.ChatStateManager;
import com.tencent.mtt.ui.base.ContentPage;
import com.tencent.mtt.ui.base.MessageItemCreator;
import com.tencent.mtt.ui.base.MessageItemView;
import com.tencent.mtt.ui.base.MessageTypeResolver;
import com.tencent.mtt.ui.base.ReplyView;
import com.tencent.mtt.ui.userpage.UserPage;
import com.tencent.mtt.ui.userpage.UserPageController;
import com.tencent.mtt.ui.utils.MCenterUtils;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerData;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.RecyclerViewHost;
import com.tencent.mtt.uifw2.base.ui.recyclerview.LinearLayoutManager;
import com.tencent.mtt.uifw2.base.ui.recyclerview.RecyclerView;
import com.tencent.mtt.uifw2.base.ui.widget.ImageResIds;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LetterController implements ReplyView.OnSubmitListener, LetterCallback, MCenterPageController {
    /**
     * 60000 * 5 * 1000 is 300,000,000. On the millisecond-times-1000 timestamp scale this class
     * gives its own messages, that spans five minutes. The field is public and static, so it is
     * shared by all instances.
     */
    public static int maxMsgGap = 60000 * 5 * 1000;
    /**
     * Messages behind the adapter rows, in display order, including time-gap entries added by
     * addMessages; null until the first batch arrives.
     */
    private List<MCDetailMsg> messages = null;
    private Handler handler = null;
    private LetterLoader loader = null;
    private ReplyView replyView = null;
    /**
     * The conversation peer; starts empty and is replaced from the "user_info" argument or from
     * the loaded messages.
     */
    private MCUserInfo userInfo = new MCUserInfo();
    private ContentPage page;
    private RecyclerViewHost recyclerView;
    private AccountInfo accountInfo = null;
    /**
     * Picks which end onRefresh loads from, and is passed to the user page as "action".
     */
    private int mode;
    private LetterAdapter adapter;
    private Bundle arguments;
    private boolean canReply;

    public LetterController(ContentPage page,
                            QBLinearLayout contentView,
                            RecyclerViewHost recyclerViewHost,
                            LetterAdapter adapter,
                            int mode,
                            LetterLoader loader,
                            Handler handler,
                            Bundle argument) {
        recyclerView = recyclerViewHost;
        recyclerViewHost.setBackgroundNormalIds(ImageResIds.NONE, ResourceAliasesC.resAliasC25); // 消息中心底色
        this.page = page;
        Context context = recyclerViewHost.getContext();
        this.adapter = adapter;
        this.mode = mode;
        this.handler = handler;
        this.loader = loader;
        canReply = true;
        // Replying is allowed unless the arguments say otherwise under "canReply".
        if (argument != null && argument.containsKey("canReply")) {
            canReply = argument.getBoolean("canReply");
        }
        // Without reply permission replyView stays null, which is why its uses check for null.
        if (canReply) {
            replyView = new ReplyView(context);
            setupReplyView();
            contentView.addView(replyView);
        }
        arguments = argument;
        if (arguments != null) {
            Serializable serializable = arguments.getSerializable("user_info");
            // Only an MCUserInfo stored under "user_info" replaces the empty default.
            if (serializable != null && serializable instanceof MCUserInfo) {
                userInfo = (MCUserInfo) serializable;
            }
        }

        accountInfo = QBAccountService.getInstance().getCurrentUserInfo();

        recyclerViewHost.addOnListScrollListener(new RecyclerViewHost.OnListScrollListener() {
            @Override
            public void onScrollEnd() {
            }

            @Override
            public void onScroll(int dx, int dy) {
                // Any scroll of the list collapses the reply box and hides the keyboard.
                if (replyView != null) {
                    replyView.collapse();
                    MCenterUtils.hideInputMethod(replyView);
                }
            }

            @Override
            public void onStartFling() {
            }

            @Override
            public void onDragEnd() {
            }

            @Override
            public void onStartDrag() {
            }
        });
    }

    private void setupReplyView() {
        replyView.setOnSubmitListener(this);
        replyView.setOnAnimationFinishListener(new ReplyView.OnAnimationFinishListener() {
            @Override
            public void onAnimationFinish(boolean finished) {
                // Only a finished animation scrolls. Posting through the handler runs the scroll
                // after this callback returns, and it targets the last row at that time.
                if (finished) {

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (recyclerView != null) {
                                recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                            }
                        }
                    });

                }
            }
        });
    }

    public boolean hideReplyView() {
        boolean hided = false;

        // Returns true only when an expanded reply view was collapsed here; returns false when
        // there was none or it was already collapsed.
        if (replyView != null && replyView.isExpanded()) {
            replyView.collapse();
            hided = true;
        }

        return hided;
    }


    @Override
    public void handleLoadResult(int result, List<MCDetailMsg> messages, int loadType) {

        // A null list changes nothing, not even the refresh header.
        if (null != messages) {
            // Reverses the caller's list in place before it is shown, so rows follow the reversed
            // order.
            Collections.reverse(messages);
            LinearLayoutManager layoutManager = null;
            RecyclerView.LayoutManager l = recyclerView.getLayoutManager();
            if (null != l && l instanceof LinearLayoutManager) {
                layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            }

            switch (loadType) {
                // The empty case falls through, so 100 runs the same reset as 101 and differs only
                // in the scroll check below.
                case 100: {
                }

                case 101: {
                    if (layoutManager != null) {
                        // Example: 10 messages, with no more reported by MCenterUtils, turns
                        // loading off; 11 or more messages, or more reported, keeps it on.
                        if (messages.size() < 11 && !MCenterUtils.hasMoreMessages(messages, recyclerView)) {
                            layoutManager.setHasMore(false);
                        } else {
                            layoutManager.setHasMore(true);
                        }
                    }
                    // clearData empties the rows first, which makes addMessages replace the
                    // messages field with this list instead of appending to it.
                    adapter.clearData();
                    if (messages.size() > 0) {
                        addMessages(messages);
                        adapter.notifyDataSetChanged();

                        // A type 100 load stops here when there is no linear manager or when it
                        // stacks from the end; otherwise the bottom check below runs.
                        if (loadType == 100 && (layoutManager == null || layoutManager.isStackFromEnd())) {
                            break;
                        }

                        // Posted so the check runs after the list has laid out the new rows. It
                        // scrolls to the last row only when isAtBottom reports that the last
                        // visible row ends below the list.
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isAtBottom()) {
                                    recyclerView.getLayoutManager().scrollToPosition(adapter.getItemCount() - 1);
                                }
                            }
                        });
                    }
                    break;
                }
                case 102: {
                    prependMessages(messages);
                    break;
                }
                case 112: {
                    completeRefresh();
                    break;
                }
                default:
                    break;
            }
        }
    }

    private void completeRefresh() {
        if (recyclerView != null && recyclerView.isRefreshHeaderShowing()) {
            // Only a showing refresh header is completed.
            recyclerView.compeleteRefresh(3);
        }
    }

    @Override
    public void onDataLoaded(int result, Object data, int loadType) {
        // The data object is cast to a list without a check, so loaders must hand over a list of
        // MCDetailMsg.
        onMessagesReady(result, (List) data, loadType);
    }

    public void onMessagesReady(int result, List<MCDetailMsg> messages, int loadType) {

    }

    public void prependMessages(List<MCDetailMsg> messages) {
        if (null == messages) {
            LogUtils.d("MCenterLetterController", "onMoreMsgLoad is null!");
            return;
        } else if (recyclerView != null && recyclerView.isRefreshHeaderShowing() && messages.size() == 0) {
            recyclerView.compeleteRefresh(1);
            return;
        }

        // Row count before rebuilding, used below to find where the old rows begin.
        int prevSize = adapter.getDataHolderList().size();
        adapter.clearData();

        if (this.messages != null && this.messages.size() >= 0) {
            // The older batch comes first and the current list follows, so rows are rebuilt oldest
            // first; this changes the list passed in. Time-gap entries kept in the current list
            // have no sender, so they come back as rows but never start another gap.
            messages.addAll(this.messages);
        }

        // Set before addMessages so that it sees the same list and does not add it twice.
        this.messages = messages;

        addMessages(messages);
        adapter.notifyDataSetChanged();

        if (null != recyclerView && null != adapter && null != adapter.getDataHolderList() && adapter.getDataHolderList().size() >= 1) {
            // The number of rows the older batch added, which is the index of the first row shown
            // before. For example, 20 rows before and 29 after gives 9, and the list scrolls there
            // with a small offset so the view stays put.
            int tailIndex = adapter.getItemCount() - prevSize;
            if (tailIndex > 0 && tailIndex < adapter.getItemCount()) {
                int space = ResourceUtils.getDimensionPixelSize(ResourceAliasesD.resAliasD037);
                recyclerView.getLayoutManager().scrollToPositionWithOffset(tailIndex, space);
            }
        }

    }

    @Override
    public void onTextSubmit(String text) {
        // Null or empty text is not sent.
        if (TextUtils.isEmpty(text)) {
            return;
        }

        sendText(text);

    }

    private void sendText(String text) {
        // The current time in milliseconds times 1000. The same value goes to the loader and onto
        // the local row, and the delivery callbacks find that row by this exact value.
        long l = System.currentTimeMillis() * 1000;
        loader.sendTextMessage(1, text, l);
        addSendingMessage(text, l);
    }

    private void addSendingMessage(String text, long l) {
        MCMessage msg = new MCMessage();
        msg.content = text;
        msg.timestamp = l;
        // Type 900002 with an MCUISendingText payload at status 1 marks the row as a local message
        // in sending state until a delivery callback changes its status.
        msg.type = 900002;
        MCUISendingText sending = new MCUISendingText();
        sending.text = text;
        sending.status = 1;
        msg.setData(sending);
        MCDetailMsg msg1 = new MCDetailMsg();
        msg1.sender = MCenterUtils.getCurrentUserInfo();
        msg1.direction = 3;
        msg1.message = msg;
        List<MCDetailMsg> messages = new ArrayList<MCDetailMsg>();
        messages.add(msg1);
        addMessages(messages);
        adapter.notifyDataSetChanged();
        // Scrolls only when the new row, added below where the last visible row ends, would reach
        // past the bottom of the list.
        if (isBottomVisible(msg1)) {
            recyclerView.getLayoutManager().scrollToPosition(adapter.getItemCount() - 1);

        }
    }

    private boolean isAtBottom() {
        // Without a message, this compares only where the last visible row ends.
        return isBottomVisible(null);
    }

    private boolean isBottomVisible(MCDetailMsg msg) {
        if (adapter != null && recyclerView != null && recyclerView.getLayoutManager() != null) {
            // Cast without a check, so the list must use a LinearLayoutManager.
            int lastVisiblePosition = ((LinearLayoutManager) (recyclerView.getLayoutManager())).findLastVisibleItemPosition();
            if (lastVisiblePosition >= 0 && lastVisiblePosition < adapter.getItemCount()) {
                View lastView = recyclerView.getLayoutManager().findViewByPosition(lastVisiblePosition);
                if (lastView != null) {
                    int bottom = lastView.getBottom();
                    // Bottom edge of the list's content area, excluding bottom padding.
                    int parent = recyclerView.getBottom() - recyclerView.getPaddingBottom();
                    if (null != msg) {
                        // A throwaway view of the message's type is made only to measure the
                        // message; if there is no view for that type, the answer is false.
                        MessageItemCreator adder = new MessageItemCreator();
                        MessageItemView item = adder.create(msg.message.type, recyclerView.getContext());
                        if (item == null) {
                            return false;
                        }
                        bottom += item.measureHeight(msg);
                    }
                    // Example: the last row ends at 1000, the content ends at 1200 and the new
                    // message measures 250, so 1250 > 1200 gives true; without a message, 1000
                    // gives false.
                    return bottom > parent;
                }
            }
        }
        // Also false when there is no manager, no visible row or no view for that row.
        return false;
    }

    /**
     * Appends rows for messages after the current last row. With no rows shown, messages becomes
     * the controller's list; otherwise it is appended to that list. A null list is ignored.
     */
    public void addMessages(List<MCDetailMsg> messages) {
        if (null == messages) {
            return;
        }

        // With no rows shown, the passed list replaces the field; the same list object, as passed
        // by prependMessages, is not added to itself.
        if (this.messages == null || adapter.getDataHolderList() == null || adapter.getDataHolderList().size() == 0) {
            this.messages = messages;
        } else if (this.messages != messages) {
            this.messages.addAll(messages);
        }

        // The peer found in the messages wins; otherwise the "user_info" argument is used, and
        // with neither, userInfo keeps its value.
        MCUserInfo ui = MCenterUtils.findPeerUserInfo(this.messages, MCenterUtils.getCurrentUid(), canReply);

        if (null != ui) {
            userInfo = ui;
        } else if (arguments != null && arguments.getSerializable("user_info") instanceof MCUserInfo) {
            userInfo = (MCUserInfo) arguments.getSerializable("user_info");
        }

        // Time of the last existing row, or 0 with no rows; in that case the first message with a
        // sender and a timestamp above maxMsgGap gets a gap row.
        long lastMsgTime = 0;

        if (null != adapter.getDataHolderList() && adapter.getDataHolderList().size() > 0) {
            EditableRecyclerData.EditableRecyclerItem item = adapter.getDataHolder(adapter.getDataHolderList().size() - 1);
            if (null != item && null != item.data && item.data instanceof MCenterSecondPage.DetailHolder) {
                MCenterSecondPage.DetailHolder holder = (MCenterSecondPage.DetailHolder) item.data;
                if (null != holder && null != holder.detail && null != holder.detail.message) {
                    lastMsgTime = holder.detail.message.timestamp;
                }
            }

        }

        // A copy is iterated because a time-gap entry may be inserted into this.messages, which
        // can be the same list as messages.
        List<MCDetailMsg> detailMessages = new ArrayList<MCDetailMsg>();
        detailMessages.addAll(messages);
        // Index in this.messages where the new batch starts; for example, 30 entries with 5 new
        // gives 25, and it is 0 when the whole list is new.
        int start = this.messages.size() - detailMessages.size();
        for (int i = 0; i < detailMessages.size(); i++) {

            MCDetailMsg msg = detailMessages.get(i);

            long curTime = msg.message.timestamp;

            // Example: a previous time of 1,000,000,000 and a current time of 1,400,000,000 differ
            // by 400,000,000, which is above 300,000,000, so a gap row goes first. Messages
            // without a sender never get one.
            if (curTime - lastMsgTime > maxMsgGap && null != msg.sender) {
                // 这里添加一条时间gap消息
                EditableRecyclerData.EditableRecyclerItem timeGapItem = new EditableRecyclerData.EditableRecyclerItem();
                MCenterSecondPage.DetailHolder timeGapHolder = new MCenterSecondPage.DetailHolder();
                MCDetailMsg timeGapDetailMsg = new MCDetailMsg();
                MCMessage timeGapMessage = new MCMessage();
                timeGapMessage.type = 900000;
                timeGapMessage.extData = "nothing";
                timeGapMessage.timestamp = msg.message.timestamp;
                timeGapDetailMsg.message = timeGapMessage;
                timeGapHolder.detail = timeGapDetailMsg;
                // Only the gap before the batch's first message is also stored in this.messages,
                // at start; later gaps exist only as rows.
                if (i == 0) {
                    this.messages.add(start, timeGapDetailMsg);
                }

                timeGapItem.enabled = true;
                timeGapItem.data = timeGapHolder;
                adapter.addData(timeGapItem);
            }

            EditableRecyclerData.EditableRecyclerItem item = new EditableRecyclerData.EditableRecyclerItem();
            MCenterSecondPage.DetailHolder holder = new MCenterSecondPage.DetailHolder();
            holder.detail = msg;
            item.enabled = true;
            item.data = holder;
            adapter.addData(item);

            // Each message becomes the reference for the next gap check.
            lastMsgTime = curTime;
        }

        // Marks the chat with the peer's uid as current in ChatStateManager.
        ChatStateManager.getInstance().setCurrentChat(3, userInfo.uid);

        // A title that is already set is kept; the peer's name is used only when the title is
        // empty.
        if (!TextUtils.isEmpty(userInfo.name) && TextUtils.isEmpty(page.getPageTitle())) {
            page.setPageTitle(userInfo.name);
        }
    }

    @Override
    public void onDeliverMsgFailed(final DeliverMsgReq deliverMsgReq) {
        LogUtils.d("MCenterLetterController", "onDeliverMsgFailed");
        // Failure sets status 3; refusal and success below both set 2.
        refreshSendingStatus(deliverMsgReq, 3);
    }

    @Override
    public void onDeliverMsgRefused(final DeliverMsgReq deliverMsgReq) {
        LogUtils.d("MCenterLetterController", "onDeliverMsgRefused");


        refreshSendingStatus(deliverMsgReq, 2);

        // The refusal notice row, type 900004, is added through the handler, and the list then
        // scrolls to it.
        handler.post(new Runnable() {
            @Override
            public void run() {

                EditableRecyclerData.EditableRecyclerItem item = new EditableRecyclerData.EditableRecyclerItem();
                MCenterSecondPage.DetailHolder holder = new MCenterSecondPage.DetailHolder();
                MCDetailMsg msg = new MCDetailMsg();
                MCMessage contentMsg = new MCMessage();
                contentMsg.timestamp = System.currentTimeMillis() * 1000;
                contentMsg.type = 900004;
                msg.message = contentMsg;
                holder.detail = msg;
                item.enabled = true;
                item.data = holder;

                adapter.addData(item);
                adapter.notifyDataSetChanged();

                if (recyclerView != null) {
                    recyclerView.getLayoutManager().scrollToPosition(adapter.getItemCount() - 1);
                }
            }
        });


    }

    private void refreshSendingStatus(DeliverMsgReq deliverMsgReq, int status) {
        // Each missing piece is logged and ends the call with nothing changed.
        if (deliverMsgReq == null) {
            LogUtils.d("MCenterLetterController", "refreshSendingLetterStatus: deliverMsgReq null");
            return;
        } else if (deliverMsgReq.message == null) {
            LogUtils.d("MCenterLetterController", "refreshSendingLetterStatus: deliverMsgReq null");
            return;
        } else if (adapter == null || adapter.getDataHolderList() == null) {
            LogUtils.d("MCenterLetterController", "refreshSendingLetterStatus: adapter or dataList null");
            return;
        }


        long time = deliverMsgReq.message.timestamp;
        for (EditableRecyclerData.EditableRecyclerItem dataHolder : adapter.getDataHolderList()) {
            Object o = dataHolder.data;
            if (o != null && o instanceof MCenterSecondPage.DetailHolder) {
                MCenterSecondPage.DetailHolder holder = (MCenterSecondPage.DetailHolder) o;
                if (holder.detail == null || holder.detail.message == null) {
                    LogUtils.d("MCenterLetterController", "refreshSendingLetterStatus: DetailMsg null");
                    continue;
                }
                long outTime = holder.detail.message.timestamp;

                // The first row whose timestamp equals the request's and whose resolved type, not
                // its raw type field, is 900002 gets the new status; the scan stops there.
                Integer type = MessageTypeResolver.resolve(holder.detail);

                if (outTime == time && type == 900002) {
                    ((MCUISendingText) holder.detail.message.getData(MCUISendingText.class)).status = status;
                    adapter.notifyDataSetChanged();
                    break;
                }
            } else {
                LogUtils.d("MCenterLetterController", "refreshSendingLetterStatus: data type wrong");
            }
        }

    }


    @Override
    public void onDeliverMsgSuccess(DeliverMsgReq deliverMsgReq) {


        refreshSendingStatus(deliverMsgReq, 2);

        // The success notice row, type 900005 with extData "{}", is added directly on the calling
        // thread, unlike the refusal row, and the list scrolls to it.
        EditableRecyclerData.EditableRecyclerItem item = new EditableRecyclerData.EditableRecyclerItem();
        MCenterSecondPage.DetailHolder holder = new MCenterSecondPage.DetailHolder();
        MCDetailMsg msg = new MCDetailMsg();
        MCMessage contentMsg = new MCMessage();
        contentMsg.type = 900005;
        contentMsg.timestamp = System.currentTimeMillis() * 1000;
        contentMsg.extData = "{}";
        msg.message = contentMsg;
        holder.detail = msg;
        item.enabled = true;
        item.data = holder;

        adapter.addData(item);
        adapter.notifyDataSetChanged();

        if (recyclerView != null) {

            recyclerView.getLayoutManager().scrollToPosition(adapter.getItemCount() - 1);
        }

    }

    @Override
    public void onAction(final int result) {

    }

    @Override
    public String getChatId() {
        return "";
    }

    @Override
    public void onFeedBackRsp(FeedBackMsgReq msgReq, FeedBackMsgRsp msgRsp) {
        LogUtils.d("MCenterLetterController", "onFeedBackRsp ret:" + msgRsp.result);

        // Only result 0 updates a row; other results are only logged.
        if (msgRsp.result == 0) {
            int index = 0;
            // index counts the rows passed so far and is used for notifyItemChanged. Each row's
            // data is cast to DetailHolder without a check.
            for (EditableRecyclerData.EditableRecyclerItem dataHolder : adapter.getDataHolderList()) {

                MCDetailMsg msg1 = ((MCenterSecondPage.DetailHolder) dataHolder.data).detail;

                if (msg1 == null) {
                    continue;
                }

                MCMessage msg2 = msg1.message;

                if (msg2 == null) {
                    continue;
                }

                // The first row whose feedback content and type match the request gets the
                // response's attachment and code, and the loop ends.
                if (TextUtils.equals(msgReq.content, msg2.feedbackContent) && msgReq.feedbackType == msg2.feedbackType) {
                    msg2.feedbackAttachment = msgRsp.attachment;
                    msg2.feedbackCode = msgRsp.code;
                    adapter.notifyItemChanged(index);
                    return;
                } else {
                    index++;
                }
            }
        }
    }

    /**
     * 将最后一条消息标注为失败
     */
    @Override
    public void markLastFailed() {
        // Reads the row at the last adapter position; the null checks cover a missing row.
        EditableRecyclerData.EditableRecyclerItem tailData = adapter.getDataHolder(adapter.getItemCount() - 1);
        if (null != tailData && null != tailData.data && tailData.data instanceof MCenterSecondPage.DetailHolder) {
            int type = getMsgType(tailData);
            // Only a trailing row of raw type 900001 is changed; its content becomes
            // "status_fail".
            if (type == 900001) {
                ((MCenterSecondPage.DetailHolder) tailData.data).detail.message.content = "status_fail";
                adapter.notifyItemChanged(adapter.getItemCount() - 1);
            }
        }
    }

    private int getMsgType(EditableRecyclerData.EditableRecyclerItem item) {
        // -1 when the row, its holder or its message is missing; otherwise the raw message.type,
        // not the resolved type.
        int type = -1;
        if (item != null && item.data != null && item.data instanceof MCenterSecondPage.DetailHolder) {
            MCenterSecondPage.DetailHolder holder = (MCenterSecondPage.DetailHolder) item.data;
            if (holder.detail != null && holder.detail.message != null) {
                type = holder.detail.message.type;
            }
        }
        return type;
    }

    @Override
    public void onUserInfo(MCenterSecondPage.DataChangeListener dataChangeListener) {

    }

    @Override
    public boolean onNewMessage(MessageRecord info) {
        return false;
    }

    @Override
    public boolean onPushMessage(final MCPushExtData pushExtData) {

        // 当前聊天的推送，且末尾还没有"收到新消息"提示时，追加一条
        if (null != pushExtData && !TextUtils.isEmpty(userInfo.uid)
                && TextUtils.equals(pushExtData.senderUid, userInfo.uid)
                && pushExtData.msgId != 0
                && !TextUtils.equals(pushExtData.pushType, "1")
                && !TextUtils.equals(pushExtData.pushType, "2")
                && (adapter.getDataHolderList() == null || adapter.getDataHolderList().size() <= 0
                || getMsgType(adapter.getDataHolder(adapter.getDataHolderList().size() - 1)) != 900001)) {
            // Besides coming from the current peer, the push needs a nonzero msgId and a pushType
            // other than "1" or "2". The hint row, type 900001, is added through the handler.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    EditableRecyclerData.EditableRecyclerItem item = new EditableRecyclerData.EditableRecyclerItem();
                    MCenterSecondPage.DetailHolder holder = new MCenterSecondPage.DetailHolder();
                    MCDetailMsg msg = new MCDetailMsg();
                    MCMessage contentMsg = new MCMessage();
                    contentMsg.timestamp = System.currentTimeMillis() * 1000;
                    contentMsg.type = 900001;

                    msg.message = contentMsg;
                    holder.detail = msg;
                    item.enabled = true;
                    item.data = holder;

                    adapter.addData(item);
                    adapter.notifyDataSetChanged();

                    // The second post lets the list lay out the new row first; it scrolls only
                    // when the last visible position is the final index at that time.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter != null && recyclerView != null && recyclerView.getLayoutManager() != null
                                    && recyclerView.getLayoutManager() instanceof LinearLayoutManager && ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition() == adapter.getItemCount() - 1) {
                                recyclerView.getLayoutManager().scrollToPosition(adapter.getItemCount() - 1);
                            }
                        }
                    });
                }
            });
        }

        // Always returns false, whether or not a row was added.
        return false;
    }

    @Override
    public void dismissReplyView() {
        MCenterUtils.hideInputMethod(replyView);
    }

    @Override
    public void onRefresh() {
        EditableRecyclerData.EditableRecyclerItem dataHolder = null;

        if (null != adapter.getDataHolderList() && adapter.getDataHolderList().size() > 0) {
            // Mode 3 loads from the first row's timestamp, and modes 1 and 2 from the last row's;
            // any other mode loads nothing and only logs.
            if (mode == 3) {
                dataHolder = adapter.getDataHolder(0);
            } else if (mode == 1 || mode == 2) {
                dataHolder = adapter.getDataHolder(adapter.getDataHolderList().size() - 1);
            }

            if (null != dataHolder && null != dataHolder.data && dataHolder.data instanceof MCenterSecondPage.DetailHolder) {
                MCenterSecondPage.DetailHolder detailHolder = (MCenterSecondPage.DetailHolder) dataHolder.data;
                if (detailHolder.detail != null && detailHolder.detail.message != null) {
                    if (loader != null) {
                        loader.loadMoreFrom(detailHolder.detail.message.timestamp);
                    }
                } else {
                    Log.d("MCenterLetterController", "onRefresh: mDetailMsg null");
                }
            } else {
                Log.d("MCenterLetterController", "onRefresh: dataHolder null");
            }
        } else {
            Log.d("MCenterLetterController", "onRefresh: DataHolderList null");
        }

    }

    /**
     * 查看用户首页
     */
    void showUserPage(MCenterSecondPage.DataChangeListener listener) {
        StatManager.getInstance().statUserBehavior("CFHX007");
        Bundle args = new Bundle();
        // The arguments carry mode as "action" and the peer's fields from userInfo.
        args.putInt("action", mode);
        args.putString("uid", userInfo.uid);
        args.putInt("uidtype", userInfo.uidType);
        args.putInt("usertype", userInfo.userType);
        args.putString("name", userInfo.name);
        args.putString("homePageUrl", userInfo.homePageUrl);
        args.putString("iconurl", userInfo.iconUrl);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        UserPageController messageCenterController = new UserPageController();
        TempLayerContainer nativeGroup = page.getNativeGroup();
        UserPage pageToBuild = new UserPage(
                nativeGroup.getContext(),
                lp, nativeGroup,
                messageCenterController,
                args);
        // The listener is handed to the new page, which is then added to the page's native group
        // and brought forward.
        pageToBuild.setDataChangeListener(listener);
        nativeGroup.addPage(pageToBuild);
        nativeGroup.forward();
    }

}
