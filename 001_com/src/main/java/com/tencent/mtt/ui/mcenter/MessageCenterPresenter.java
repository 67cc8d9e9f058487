/*
 * Runs a message-center conversation screen. It reads a cached first page of messages from disk
 * and sends list, delivery, sign, feedback and clear requests through WUPTaskProxy. It turns the
 * replies into calls on a LetterCallback. Each request is tagged with a type byte: 101 first page,
 * 102 next page, 103 deliver, 104 sign, 113 feedback and 114 clear. onWUPTaskSuccess and
 * onWUPTaskFail use that tag and the reply class to choose a handler, then post results to
 * uiHandler, so callback methods run on the main thread. loadDetail should run first, since it
 * sets the action and peer userInfo that list, deliver, sign and clear requests read.
 */
package com.tencent.mtt.ui.mcenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.taf.JceStruct;
import com.taf.JceUtil;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.common.wup.WUPTaskProxy;
import com.tencent.mtt.base.MTT.ClearMsgReq;
import com.tencent.mtt.base.MTT.ClearMsgRsp;
import com.tencent.mtt.base.MTT.DeliverMsgReq;
import com.tencent.mtt.base.MTT.DeliverMsgRsp;
import com.tencent.mtt.base.MTT.FeedBackMsgReq;
import com.tencent.mtt.base.MTT.FeedBackMsgRsp;
import com.tencent.mtt.base.MTT.GetMCListDetailReq;
import com.tencent.mtt.base.MTT.GetMCListDetailRsp;
import com.tencent.mtt.base.MTT.MCDetailMsg;
import com.tencent.mtt.base.MTT.MCMessage;
import com.tencent.mtt.base.MTT.MCMessageUI1;
import com.tencent.mtt.base.MTT.MCReceiver;
import com.tencent.mtt.base.MTT.MCSender;
import com.tencent.mtt.base.MTT.MCTextComponent;
import com.tencent.mtt.base.MTT.MCUserInfo;
import com.tencent.mtt.base.MTT.SignMsgReq;
import com.tencent.mtt.base.MTT.SignMsgRsp;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.QBAccountService;
import com.tencent.mtt.base.account.facade.IAccountService;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.base.utils.WifiUtils;
import com.tencent.mtt.base.wup.RawWupRequest;
import com.tencent.mtt.browser.account.service.IAccountTokenRefreshListener;
import com.tencent.mtt.log.access.Logs;
import com.tencent.mtt.push.NewMessageCenterImp;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.ui.util.DetailCache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every RawWupRequest here is built with this as its listener, and uiHandler uses this as its
 * callback, so both the network and UI sides of each request come back into this class.
 */
public class MessageCenterPresenter implements Handler.Callback, IWUPRequestCallBack, MessageListPresenter {
    private Handler uiHandler = null;
    /**
     * Action read from the loadDetail extras. It is sent as the type of list, deliver and clear
     * requests and as the action of sign requests, and the value 3 changes which role id the cache
     * path uses.
     */
    private int action = 0;
    /**
     * handleMessage calls this without a null check, so setCallback must run before any reply is
     * posted.
     */
    private LetterCallback callback;
    private int requestFlag = 0;
    /**
     * Peer of the conversation, set by loadDetail. Outgoing requests use it as the receiver and as
     * the peer name and origin id.
     */
    private MCUserInfo userInfo = null;
    private AccountInfo accountInfo = null;
    /**
     * Counts token refresh attempts. refreshTokenAndRetry only increments it, so at most one
     * refresh is tried over this presenter's life.
     */
    private int refreshRetryCount = 0;

    public MessageCenterPresenter() {
        // Bound to the main looper with this as callback, so every posted result is handled by
        // handleMessage on the main thread.
        uiHandler = new Handler(Looper.getMainLooper(), this);
        accountInfo = QBAccountService.getInstance().getCurrentUserInfo();
    }

    @Override
    public void setCallback(LetterCallback callback) {
        this.callback = callback;
    }

    @Override
    public JceStruct getDetailData(Bundle extras) {
        return loadDetail(extras);
    }

    public GetMCListDetailRsp loadDetail(Bundle args) {
        if (args == null) {
            return null;
        }

        // These extras set the state that later requests depend on. A missing user_info leaves
        // userInfo null, which requestDetailList and signMessage then dereference.
        action = args.getInt("action");
        userInfo = (MCUserInfo) args.getSerializable("user_info");

        String originId = "";
        String userName = "";
        if (userInfo != null) {
            originId = userInfo.originId;
            userName = userInfo.userName;
        }

        // For action 3 the cache path's role id is the peer's origin id; otherwise it is the
        // signed-in user's. saveDetailCache repeats this rule so reads and writes hit the same
        // file.
        String roleId = originId;
        if (action != 3) {
            roleId = DetailCache.getCurrentUser().originId;
        }

        String dirPath = DetailCache.getCachePath(userName, roleId, action, "mc_detail.dat");
        // Returns the first page last written by saveDetailCache, or null when nothing is read.
        GetMCListDetailRsp detail = DetailCache.readCache(dirPath, GetMCListDetailRsp.class);
        if (detail != null) {
            //如果本地用户信息有保存，则用最新的
            MCUserInfo user = DetailCache.findUserInfo(detail.msgs, DetailCache.getCurrentUserId());
            if (user != null) {
                userInfo = user;
            }
        }

        return detail;
    }

    @Override
    public void refreshList() {
        // A refresh always asks for the newest page: type 101 with sinceTime 0.
        requestDetailList((byte) 101, action, 0);
    }

    @Override
    public void loadMoreFrom(long tag) {
        // A tag of 0 means there is no anchor, so it falls back to a first-page request. Any other
        // tag becomes sinceTime of a 102 request; for example, loadMoreFrom(1700) sends sinceTime
        // 1700 with pageSize 20.
        if (tag == 0) {
            requestDetailList((byte) 101, action, 0);
        } else {
            requestDetailList((byte) 102, action, tag);
        }
    }

    @Override
    public void sendTextMessage(int roleId, String msg, long randomFlag) {
        // Builds {"type":1,"content":[{"message":msg}]}. If a JSONException stops this midway, the
        // partly filled object is still delivered.
        JSONObject json = new JSONObject();
        try {
            json.put("type", 1);

            JSONArray array = new JSONArray();
            JSONObject text = new JSONObject();
            text.put("message", msg);
            array.put(0, text);

            json.put("content", array);

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        sendDeliverMsg(json, msg, randomFlag);
    }

    /**
     * randomFlag becomes the message's msgId, and the whole DeliverMsgReq returns in msg.obj of
     * the 65537, 65538 and 65539 results, so the caller can match a result to the message it sent.
     */
    public void sendDeliverMsg(JSONObject mesage, String formatMsg, long randomFlag) {
        if (mesage == null)
            return;
        DeliverMsgReq req = new DeliverMsgReq();
        req.type = action;

        MCSender sender = new MCSender();
        sender.userInfo = DetailCache.getCurrentUser();
        req.sender = sender;

        MCReceiver receiver = new MCReceiver();
        receiver.userInfo = userInfo;
        req.receiver = receiver;

        MCMessage text = new MCMessage();
        text.msgId = randomFlag;
        text.content = mesage.toString();
        text.formatText = formatMsg;

        MCTextComponent component = new MCTextComponent();
        component.text = formatMsg;
        ArrayList<MCTextComponent> componentList = new ArrayList<MCTextComponent>();
        componentList.add(component);

        MCMessageUI1 ui = new MCMessageUI1();
        ui.textComponents = componentList;
        // uiType 1 is paired with uiData holding a Jce-encoded MCMessageUI1, whose single text
        // component repeats formatMsg.
        text.uiType = 1;
        text.uiData = JceUtil.jce2Bytes(ui);
        req.message = text;

        RawWupRequest wupRequest = new RawWupRequest("msgcenterservice", "deliverMsg4Client", this);
        wupRequest.putRequestParam("req", req);
        ClassLoader loader = QBAccountService.getInstance().getAccountClassLoader();
        wupRequest.setClassLoader(loader);
        // Type 103 marks a delivery, so sendDeliverResult routes its failures to the delivery
        // callbacks rather than to list handling.
        wupRequest.setType((byte) 103);
        WUPTaskProxy.send(wupRequest);
    }

    @Override
    public void sendFeedback(FeedBackMsgReq req) {
        // A null request is dropped without any result. onFeedbackRsp reads the sent request back
        // from the params, so the callback gets both the request and the reply.
        if (req != null) {
            RawWupRequest wupRequest = new RawWupRequest("msgcenterservice", "feedBackMsg", this);
            wupRequest.putRequestParam("req", req);
            wupRequest.setType((byte) 113);
            WUPTaskProxy.send(wupRequest);
        }
    }

    @Override
    public void clearHistory() {
        ClearMsgReq req = new ClearMsgReq();
        req.userInfo = DetailCache.getCurrentUser();
        req.type = action;
        RawWupRequest wupRequest = new RawWupRequest("msgcenterservice", "clearMsg4Client", this);
        wupRequest.putRequestParam("req", req);
        ClassLoader loader = QBAccountService.getInstance().getAccountClassLoader();
        wupRequest.setClassLoader(loader);
        // Type 114 sends both the reply and a transport failure to case 114 of handleMessage. arg1
        // holds the server result, or -1 on failure.
        wupRequest.setType((byte) 114);
        WUPTaskProxy.send(wupRequest);
    }

    private void signMessage(MCDetailMsg msg) {
        // Only a reply entry that has both a message and a body is signed.
        if (msg == null || msg.message == null || msg.body == null) {
            return;
        }

        SignMsgReq signMsgReq = new SignMsgReq();
        signMsgReq.action = this.action;
        signMsgReq.userInfo = DetailCache.getCurrentUser();
        signMsgReq.msgId = msg.message.msgId;
        // Reads the peer from userInfo. onDetailRsp calls this only when userInfo is non-null.
        signMsgReq.peerUserName = this.userInfo.userName;
        signMsgReq.peerOriginId = this.userInfo.originId;
        RawWupRequest wupRequest = new RawWupRequest("msgcenterservice", "signMsg4Client", this);
        wupRequest.putRequestParam("req", signMsgReq);
        wupRequest.setType((byte) 104);
        WUPTaskProxy.send(wupRequest);
    }

    /**
     * type is stored on the request and read back by the reply handlers; msgId is sent as
     * sinceTime. The page size is fixed at 20, and the peer comes from userInfo, which must
     * already be set.
     */
    private void requestDetailList(byte type, int action, long msgId) {
        RawWupRequest wupRequest = new RawWupRequest("msgcenterservice", "getMCListDetail4Client", this);
        GetMCListDetailReq req = new GetMCListDetailReq();
        req.type = action;
        req.sinceTime = msgId;
        req.pageSize = 20;
        req.userInfo = DetailCache.getCurrentUser();

        req.peerUserName = this.userInfo.userName;
        req.peerOriginId = this.userInfo.originId;

        wupRequest.putRequestParam("req", req);
        ClassLoader loader = QBAccountService.getInstance().getAccountClassLoader();
        wupRequest.setClassLoader(loader);
        wupRequest.setType(type);
        WUPTaskProxy.send(wupRequest);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg == null) {
            return false;
        }

        // 111 is a failed first page. 112, a failed next page, falls to default along with
        // successful 101 and 102 pages, so onMessagesReady receives the list (possibly null or
        // empty) and the what code that tells them apart.
        switch (msg.what) {
            case 111:
                callback.markLastFailed();
                break;

            case 114:
                callback.onAction(msg.arg1);
                break;

            case 113:

                Bundle bundle = msg.getData();
                if (bundle != null) {
                    Object requestObj = bundle.get("FeedBackMsgReq");
                    Object responseObj = bundle.get("FeedBackMsgRsp");
                    if (requestObj != null && responseObj != null) {
                        callback.onFeedBackRsp((FeedBackMsgReq) requestObj, (FeedBackMsgRsp) responseObj);
                    }
                }

                break;

            case 65537:
                if (msg.obj instanceof DeliverMsgReq) {
                    callback.onDeliverMsgFailed((DeliverMsgReq) msg.obj);
                }
                break;

            case 65538:
                if (msg.obj instanceof DeliverMsgReq) {
                    callback.onDeliverMsgRefused((DeliverMsgReq) msg.obj);
                }
                break;

            case 65539:
                if (msg.obj instanceof DeliverMsgReq) {
                    callback.onDeliverMsgSuccess((DeliverMsgReq) msg.obj);
                }
                break;

            default:
                try {
                    // A non-List obj throws ClassCastException, which is only printed. A null obj
                    // passes through to the callback.
                    callback.onMessagesReady(action, (List) msg.obj, msg.what);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
                break;
        }

        // Returning false lets Handler.handleMessage run as well, which does nothing for the plain
        // Handler built here.
        return false;
    }

    @Override
    public void onWUPTaskSuccess(WUPRequestBase wupRequestBase, WUPResponseBase response) {
        if (wupRequestBase == null || response == null) {
            LogUtils.d("MCenterSecontPresenter", "onWUPTaskSuccess result :" + null);
            return;
        }

        // The reply is read with this class's loader, whatever loader was set on the request. The
        // reply's class then chooses the handler.
        Object rspObj = response.get("rsp", this.getClass().getClassLoader());
        if (rspObj == null) {
            LogUtils.d("MCenterSecontPresenter", "getMCListReq return obj is null!");
            return;
        }

        if (rspObj instanceof DeliverMsgRsp) {
            DeliverMsgRsp rsp = (DeliverMsgRsp) rspObj;
            onDeliverRsp(wupRequestBase, rsp);

        } else if (rspObj instanceof GetMCListDetailRsp) {
            onDetailRsp(wupRequestBase, (GetMCListDetailRsp) rspObj);

        } else if (rspObj instanceof SignMsgRsp) {
            onSignRsp((SignMsgRsp) rspObj);

        } else if (rspObj instanceof FeedBackMsgRsp) {
            FeedBackMsgRsp rsp = (FeedBackMsgRsp) rspObj;
            onFeedbackRsp(wupRequestBase, rsp);

        } else if (rspObj instanceof ClearMsgRsp) {

            onClearHistoryRsp((ClearMsgRsp) rspObj);
        }
    }

    private void onClearHistoryRsp(ClearMsgRsp rsp) {
        LogUtils.d("MCenterSecontPresenter", "onWUPTaskSuccess: Clear History iRet : " + rsp.result);
        Message msg = uiHandler.obtainMessage(114);
        msg.arg1 = rsp.result;
        msg.sendToTarget();
    }

    private void onFeedbackRsp(WUPRequestBase wupRequestBase, FeedBackMsgRsp rsp) {
        if (rsp.result == 0) {
            // Request params are kept as parallel name and value lists, so the position of "req"
            // among the names finds the sent request. break skips the loop update, so index still
            // points at the match; with names ["req"], index is 0.
            ArrayList valueList = wupRequestBase.getRequestParams();
            int index = 0;
            FeedBackMsgReq req = null;
            for (Iterator<String> iterator = wupRequestBase.getRequestParamNames().iterator(); iterator.hasNext(); index++) {
                String key = iterator.next();

                if (TextUtils.equals("req", key)) {
                    req = (FeedBackMsgReq) valueList.get(index);
                    break;
                }
            }

            Message msg = uiHandler.obtainMessage(113);
            Bundle bundle = new Bundle();
            bundle.putSerializable("FeedBackMsgRsp", rsp);
            bundle.putSerializable("FeedBackMsgReq", req);
            msg.setData(bundle);
            msg.sendToTarget();
        } else if (rsp.result == -1101) {
            refreshTokenAndRetry(wupRequestBase);
        }
    }

    private void onSignRsp(SignMsgRsp rsp) {
        // Only a successful sign result is forwarded; other results are dropped.
        if (rsp.ret == 0) {
            NewMessageCenterImp.getInstance().handleSignResult(rsp.signResult);
        }
    }

    private void onDetailRsp(WUPRequestBase wupRequestBase, GetMCListDetailRsp rsp) {
        // userInfo is required because saveDetailCache builds the cache path from it.
        if (wupRequestBase != null && rsp != null && userInfo != null) {
            LogUtils.d("MCenterSecontPresenter", "handleGetMcListDetail return ret is :" + rsp.result);

            Message msg = null;

            // Success posts with what equal to the request type, 101 or 102. A failed 101 becomes
            // 111 and a failed 102 becomes 112. A -1101 leaves msg null, so only the retry
            // happens. Failures of any other type return here, which is how sign and feedback
            // transport failures end.
            if (rsp.result == 0) {
                msg = uiHandler.obtainMessage(wupRequestBase.getType());
            } else if (rsp.result == -1101) {
                refreshTokenAndRetry(wupRequestBase);
            } else {

                if (wupRequestBase.getType() == 101) {
                    msg = uiHandler.obtainMessage(111);
                } else if (wupRequestBase.getType() == 102) {
                    msg = uiHandler.obtainMessage(112);
                } else {
                    return;
                }
            }

            if (msg == null) {
                return;
            }
            msg.arg1 = rsp.result;

            ArrayList<MCDetailMsg> detailList = rsp.msgs;
            if (detailList != null && detailList.size() > 0) {

                // The first message of every non-empty first-page reply is signed, whatever the
                // result.
                if (wupRequestBase.getType() == 101) {
                    signMessage(detailList.get(0));
                }

                // Only a successful first page replaces the disk cache, so later pages are not
                // cached. The list is copied before writing.
                if (rsp.result == 0 && wupRequestBase.getType() == 101) {
                    ArrayList<MCDetailMsg> list = new ArrayList<MCDetailMsg>();
                    list.addAll(rsp.msgs);
                    saveDetailCache(list, rsp.result);
                }

                msg.obj = rsp.msgs;
                msg.sendToTarget();
            } else {
                // An empty or missing list writes an empty cache only for a successful first page,
                // and obj may be null.
                if (rsp.result == 0 && wupRequestBase.getType() == 101) {
                    saveDetailCache(new ArrayList<MCDetailMsg>(), rsp.result);
                }
                msg.obj = rsp.msgs;
                msg.sendToTarget();
                LogUtils.d("MCenterSecontPresenter", "handleGetMcListDetail size is :" + null);
            }
        } else {
            LogUtils.d("MCenterSecontPresenter", "handleGetMcListDetail return wupRequestBase or rspObject or userinfo null");
        }
    }

    private void saveDetailCache(ArrayList<MCDetailMsg> detailList, int iRet) {
        // Must follow the same path rule as loadDetail, or the next loadDetail reads a different
        // file.
        String originId = userInfo.originId;
        String roleId = originId;
        if (action != 3) {
            roleId = DetailCache.getCurrentUser().originId;
        }

        String dirPath = DetailCache.getCachePath(userInfo.userName, roleId, action, "mc_detail.dat");
        GetMCListDetailRsp rsp = new GetMCListDetailRsp(iRet, detailList);
        DetailCache.writeCache(dirPath, rsp);
    }

    private void refreshTokenAndRetry(WUPRequestBase base) {
        // After the first attempt, any later -1101 is only logged and the request is not resent.
        if (refreshRetryCount > 0) {
            Logs.d("MCenterSecontPresenter", "please not retry refresh token!!!");
            return;
        }

        refreshRetryCount++;

        AccountInfo info = QBAccountService.getInstance().getCurrentUserInfo();
        IAccountService service = QBContext.getInstance().getService(IAccountService.class);
        service.refreshToken(info,
                new IAccountTokenRefreshListener() {
                    @Override
                    public void onRefreshToken(AccountInfo arg0, int arg1) throws RemoteException {
                        Logs.d("MCenterSecontPresenter", "onRefreshToken ret:" + arg1);
                        // Only refresh code 0 resends the same request object. Any other code
                        // posts nothing, so the callback gets no failure result.
                        if (arg1 == 0) {
                            WUPTaskProxy.send(base);
                        }
                    }

                    @Override
                    public IBinder asBinder() {
                        return null;
                    }
                });
    }

    private void onDeliverRsp(WUPRequestBase base, DeliverMsgRsp rsp) {
        LogUtils.d("MCenterSecontPresenter", "handleDeliverRsp return ret is :" + rsp.result);

        // A delivered message triggers a first-page refresh rather than a direct success callback,
        // so the new list arrives as a 101 result.
        if (rsp.result == 0) {
            requestDetailList((byte) 101, action, 0);

        } else if (rsp.result == -1101) {
            refreshTokenAndRetry(base);
        } else {
            Message messageRet = null;
            // -1500 is reported as refused and -1601 through onDeliverMsgSuccess. Any other code
            // is a failure, with the result carried in arg1.
            if (rsp.result == -1500) {
                messageRet = uiHandler.obtainMessage(65538);
            } else if (rsp.result == -1601) {
                messageRet = uiHandler.obtainMessage(65539);
            } else {
                messageRet = uiHandler.obtainMessage(65537);
                messageRet.arg1 = rsp.result;
            }

            sendDeliverResult(messageRet, base);
        }
    }

    @Override
    public void onWUPTaskFail(WUPRequestBase wupRequestBase) {
        Message msg = null;
        // A failed clear reports -1 through case 114. Every other failure shows a toast and goes
        // through sendDeliverResult, which yields 111 or 112 for list pages and 65537 for
        // deliveries.
        if (wupRequestBase != null && wupRequestBase.getType() == 114) {
            msg = uiHandler.obtainMessage(114);
            msg.arg1 = -1;
            msg.sendToTarget();
        } else {
            if (!WifiUtils.isNetworkAvailable()) {
                MttToaster.show("网络异常，请稍后重试", 0);
            } else {
                MttToaster.show("刷新失败，请稍后重试", 0);
            }

            LogUtils.d("MCenterSecontPresenter", "getMCListReq failed!");

            msg = uiHandler.obtainMessage(65537);
            sendDeliverResult(msg, wupRequestBase);
        }
    }

    private void sendDeliverResult(Message msg, WUPRequestBase base) {
        // Non-delivery requests become a synthetic -1 list reply: a 101 or 102 yields 111 or 112
        // with an empty list, and the message passed in is not sent.
        if (base.getType() != 103) {
            onDetailRsp(base, new GetMCListDetailRsp(-1, new ArrayList<MCDetailMsg>()));
            return;
        }

        DeliverMsgReq req = null;

        // Uses the same parallel name and value lookup as onFeedbackRsp. req stays null if no
        // "req" name exists or its value is not a DeliverMsgReq, and handleMessage then skips the
        // callback.
        ArrayList<String> keys = base.getRequestParamNames();
        ArrayList<Object> values = base.getRequestParams();
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            if (TextUtils.equals(key, "req")) {
                try {
                    req = (DeliverMsgReq) values.get(i);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }

                break;
            }
        }

        //给外层发送结果
        msg.obj = req;
        msg.sendToTarget();
    }
}
