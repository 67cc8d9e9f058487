package com.taf.stub.handlers;

import MTT.AppPushCtlReq;
import MTT.AppPushCtlRsp;
import MTT.AppPushOnOffInfo;
import MTT.GetAllPushAppReq;
import MTT.GetAllPushAppRsp;
import MTT.TokenFeatureReq;
import MTT.TokenFeatureRsp;

import com.taf.UniPacket;
import com.tencent.mtt.base.MTT.ClearMsgReq;
import com.tencent.mtt.base.MTT.ClearMsgRsp;
import com.tencent.mtt.base.MTT.DeliverMsgReq;
import com.tencent.mtt.base.MTT.DeliverMsgRsp;
import com.tencent.mtt.base.MTT.FeedBackMsgReq;
import com.tencent.mtt.base.MTT.FeedBackMsgRsp;
import com.tencent.mtt.base.MTT.GetMCListDetailReq;
import com.tencent.mtt.base.MTT.GetMCListDetailRsp;
import com.tencent.mtt.base.MTT.GetMCListReq;
import com.tencent.mtt.base.MTT.GetMCListRsp;
import com.tencent.mtt.base.MTT.MCDetailMsg;
import com.tencent.mtt.base.MTT.MCMessage;
import com.tencent.mtt.base.MTT.MCUserInfo;
import com.tencent.mtt.base.MTT.PreviewInfo;
import com.tencent.mtt.base.MTT.SignMsgReq;
import com.tencent.mtt.base.MTT.SignMsgRsp;
import com.taf.stub.WupStubServer;
import com.tencent.mtt.browser.update.model.DownFlowCtrlReq;
import com.tencent.mtt.browser.update.model.DownFlowCtrlRsp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in answers for the servants of downloads and push: download flow control,
 * push switches and tokens, push statistics, and the message centre (msgcenterservice): letters,
 * comments (type 1) and likes (type 2) delivered to a user, listed, read and cleared. Answers are
 * built from the requests and from what earlier requests or a test stored here. A message centre
 * request from a user the server doesn't know as signed in is refused with -1101 (not signed in):
 * the requests carry no token and sign-in has no stand-in, so a test registers the user's id with
 * {@link #signIn}.
 */
public class DlHandlers implements WupStubServer.Registrar {
    /** Seconds a flow-controlled download is first told to wait. */
    public static final int FLOW_CTRL_DELAY = 60;

    /** The flow-controlled downloads (url|referer of the request) told to wait and not yet let go. */
    final HashSet<String> flowWaiting = new HashSet<String>();
    /** appId -> [on switch, off switch] of each push app, as appPushCtl requests set them. */
    final Map<Integer, int[]> appSwitches = new LinkedHashMap<Integer, int[]>();
    /** The data version last handed out; every change makes a new one. */
    int dataVersion;

    /** A message delivered to the message centre. */
    static class Stored {
        int type;
        MCUserInfo from;
        MCUserInfo to;
        MCMessage message;
        boolean read;
    }

    /** Every message delivered, oldest first. */
    final ArrayList<Stored> messages = new ArrayList<Stored>();
    long nextMsgId = 1;
    /** Ids of the users signed in to the message centre. */
    final HashSet<String> users = new HashSet<String>();

    public void signIn(String uid) {
        synchronized (users) {
            users.add(uid);
        }
    }

    boolean signedIn(String uid) {
        synchronized (users) {
            return !isEmpty(uid) && users.contains(uid);
        }
    }

    /** Stores a message as delivered by fromUid to toUid. */
    public void deliver(int type, String fromUid, String toUid, String content) {
        Stored m = new Stored();
        m.type = type;
        m.from = new MCUserInfo();
        m.from.uid = fromUid;
        m.from.name = fromUid;
        m.to = new MCUserInfo();
        m.to.uid = toUid;
        m.message = new MCMessage();
        m.message.content = content;
        store(m);
    }

    void store(Stored m) {
        synchronized (messages) {
            m.message.msgId = nextMsgId++;
            if (m.message.timestamp == 0) {
                m.message.timestamp = System.currentTimeMillis() * 1000;
            }
            messages.add(m);
        }
    }

    @Override
    public void register(WupStubServer server) {
        // Flow control: the first request of a download (its type and package) waits, a repeated
        // one may go; the server remembers which it told to wait, and forgets one that went.
        server.register("downflowctrl", "getDownFlowCtrlInfo", new WupStubServer.WupHandler() {
            @Override
            public void handle(UniPacket request, UniPacket response) throws Exception {
                DownFlowCtrlReq req = request.get("req");
                DownFlowCtrlRsp rsp = new DownFlowCtrlRsp();
                String key = req.url + "|" + req.referer;
                synchronized (flowWaiting) {
                    rsp.allowed = flowWaiting.remove(key);
                    if (!rsp.allowed) {
                        flowWaiting.add(key);
                    }
                }
                rsp.interval = rsp.allowed ? 0 : FLOW_CTRL_DELAY;
                response.put("rsp", rsp);
            }
        });
        // A push switch change is stored and answered with the new data version.
        server.register("appinfo", "doAppPushCtlEx", new WupStubServer.WupHandler() {
            @Override
            public void handle(UniPacket request, UniPacket response) throws Exception {
                AppPushCtlReq req = request.get("req");
                AppPushCtlRsp rsp = new AppPushCtlRsp();
                synchronized (appSwitches) {
                    appSwitches.put(req.appId, new int[] { req.flag, req.offFlag });
                    rsp.dataVer = version(++dataVersion);
                }
                rsp.rtnCode = 0;
                response.put("rsp", rsp);
            }
        });
        // All push switches stored so far.
        server.register("appinfo", "getAllPushApp", new WupStubServer.WupHandler() {
            @Override
            public void handle(UniPacket request, UniPacket response) throws Exception {
                GetAllPushAppReq req = request.get("req");
                GetAllPushAppRsp rsp = new GetAllPushAppRsp();
                rsp.apps = new ArrayList<AppPushOnOffInfo>();
                synchronized (appSwitches) {
                    for (Map.Entry<Integer, int[]> e : appSwitches.entrySet()) {
                        AppPushOnOffInfo info = new AppPushOnOffInfo();
                        info.appId = e.getKey();
                        info.code = e.getValue()[0];
                        info.offCode = e.getValue()[1];
                        rsp.apps.add(info);
                    }
                    rsp.dataVer = version(dataVersion);
                }
                response.put("rsp", rsp);
            }
        });
        // A token feature is accepted for the URL it names; the app's switch is what was stored.
        server.register("appinfo", "doTokenFeature", new WupStubServer.WupHandler() {
            @Override
            public void handle(UniPacket request, UniPacket response) throws Exception {
                TokenFeatureReq req = request.get("req");
                TokenFeatureRsp rsp = new TokenFeatureRsp();
                rsp.rtnCode = 0;
                rsp.url = req.url;
                rsp.appId = req.businessId;
                synchronized (appSwitches) {
                    int[] sw = appSwitches.get(req.businessId);
                    rsp.onOff = (byte) (sw != null ? sw[0] : 0);
                    rsp.dataVer = version(dataVersion);
                }
                response.put("rsp", rsp);
            }
        });
        server.register("msgcenterservice", "deliverMsg4Client", new WupStubServer.WupHandler() {
            @Override
            public void handle(UniPacket request, UniPacket response) throws Exception {
                DeliverMsgReq req = request.get("req");
                DeliverMsgRsp rsp = new DeliverMsgRsp();
                MCUserInfo from = req.sender != null ? req.sender.userInfo : null;
                MCUserInfo to = req.receiver != null ? req.receiver.userInfo : null;
                if (from == null || !signedIn(from.uid)) {
                    rsp.result = -1101;
                } else if (to == null || isEmpty(to.uid) || req.message == null) {
                    rsp.result = -1500;
                } else {
                    Stored m = new Stored();
                    m.type = req.type;
                    m.from = from;
                    m.to = to;
                    m.message = req.message;
                    store(m);
                }
                response.put("rsp", rsp);
            }
        });
        // A page of one list of the user, newest first: its comments or likes, or the letters
        // exchanged with the peer (when named) older than sinceTime (when set).
        server.register("msgcenterservice", "getMCListDetail4Client", new WupStubServer.WupHandler() {
            @Override
            public void handle(UniPacket request, UniPacket response) throws Exception {
                GetMCListDetailReq req = request.get("req");
                GetMCListDetailRsp rsp = new GetMCListDetailRsp(0, new ArrayList<MCDetailMsg>());
                String me = req.userInfo != null ? req.userInfo.uid : null;
                if (!signedIn(me)) {
                    rsp.result = -1101;
                } else {
                    synchronized (messages) {
                        for (int i = messages.size() - 1; i >= 0 && rsp.msgs.size() < Math.max(1, req.pageSize); i--) {
                            Stored m = messages.get(i);
                            if (m.type == req.type && mine(m, me, req.peerUserName, req.peerOriginId)
                                    && (req.sinceTime <= 0 || m.message.timestamp < req.sinceTime)) {
                                MCDetailMsg detail = new MCDetailMsg();
                                detail.message = m.message;
                                detail.sender = m.from;
                                detail.direction = me.equals(m.from.uid) ? 1 : 2;
                                rsp.msgs.add(detail);
                            }
                        }
                    }
                }
                response.put("rsp", rsp);
            }
        });
        // The user's conversations: one preview per kind (comments, likes) and per letter peer.
        server.register("msgcenterservice", "getMCList4Client", new WupStubServer.WupHandler() {
            @Override
            public void handle(UniPacket request, UniPacket response) throws Exception {
                GetMCListReq req = request.get("req");
                GetMCListRsp rsp = new GetMCListRsp();
                rsp.previews = new ArrayList<PreviewInfo>();
                String me = req.userInfo != null ? req.userInfo.uid : null;
                if (!signedIn(me)) {
                    rsp.result = -1101;
                } else {
                    LinkedHashMap<String, PreviewInfo> byKey = new LinkedHashMap<String, PreviewInfo>();
                    synchronized (messages) {
                        for (Stored m : messages) {
                            if (!mine(m, me, null, null)) {
                                continue;
                            }
                            MCUserInfo peer = me.equals(m.from.uid) ? m.to : m.from;
                            String key = m.type == 3 ? "3/" + peer.uid : String.valueOf(m.type);
                            PreviewInfo p = byKey.remove(key);
                            if (p == null) {
                                p = new PreviewInfo();
                                p.type = m.type;
                                if (m.type == 3) {
                                    p.userId = peer.uid;
                                    p.name = peer.name;
                                    p.avatarUrl = peer.iconUrl;
                                    p.canReply = true;
                                }
                            }
                            p.content = m.message.content;
                            p.timeStamp = m.message.timestamp;
                            if (!m.read && !me.equals(m.from.uid)) {
                                p.unreadCount++;
                            }
                            byKey.put(key, p);
                        }
                    }
                    rsp.previews.addAll(byKey.values());
                    java.util.Collections.reverse(rsp.previews);
                    rsp.message = String.valueOf(rsp.previews.hashCode());
                }
                response.put("rsp", rsp);
            }
        });
        // Signing marks the user's messages of the list read.
        server.register("msgcenterservice", "signMsg4Client", new WupStubServer.WupHandler() {
            @Override
            public void handle(UniPacket request, UniPacket response) throws Exception {
                SignMsgReq req = request.get("req");
                SignMsgRsp rsp = new SignMsgRsp();
                String me = req.userInfo != null ? req.userInfo.uid : null;
                if (!signedIn(me)) {
                    rsp.ret = -1101;
                } else {
                    synchronized (messages) {
                        for (Stored m : messages) {
                            if (m.type == req.action && me.equals(m.to.uid) && m.message.msgId <= req.msgId) {
                                m.read = true;
                            }
                        }
                    }
                }
                response.put("rsp", rsp);
            }
        });
        // Clearing removes the user's messages of a kind (for letters, those with the peer in extra).
        server.register("msgcenterservice", "clearMsg4Client", new WupStubServer.WupHandler() {
            @Override
            public void handle(UniPacket request, UniPacket response) throws Exception {
                ClearMsgReq req = request.get("req");
                ClearMsgRsp rsp = new ClearMsgRsp();
                String me = req.userInfo != null ? req.userInfo.uid : null;
                if (!signedIn(me)) {
                    rsp.result = -1101;
                } else {
                    String peer = req.type == 3 && !isEmpty(req.extra) ? req.extra : null;
                    synchronized (messages) {
                        for (java.util.Iterator<Stored> it = messages.iterator(); it.hasNext(); ) {
                            Stored m = it.next();
                            if (m.type == req.type && mine(m, me, null, null)
                                    && (peer == null || peer.equals(m.from.uid) || peer.equals(m.to.uid))) {
                                it.remove();
                            }
                        }
                    }
                }
                response.put("rsp", rsp);
            }
        });
        // Feedback is taken as it is; its code is the number of feedbacks taken so far.
        server.register("msgcenterservice", "feedBackMsg", new WupStubServer.WupHandler() {
            @Override
            public void handle(UniPacket request, UniPacket response) throws Exception {
                FeedBackMsgReq req = request.get("req");
                FeedBackMsgRsp rsp = new FeedBackMsgRsp();
                rsp.attachment = req.attachment;
                synchronized (messages) {
                    rsp.code = ++feedbacks;
                }
                response.put("rsp", rsp);
            }
        });
        // Push statistics are only kept (WupStubServer.received).
        server.register("pushreport", "reportMsgStatus", new WupStubServer.WupHandler() {
            @Override
            public void handle(UniPacket request, UniPacket response) throws Exception {
                response.put("", 0);
            }
        });
    }

    int feedbacks;

    static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** A message to or from me; with a peer named (user name or origin id), only those with them. */
    static boolean mine(Stored m, String me, String peerName, String peerOrigin) {
        if (!me.equals(m.to.uid) && !me.equals(m.from.uid)) {
            return false;
        }
        if (isEmpty(peerName) && isEmpty(peerOrigin)) {
            return true;
        }
        MCUserInfo peer = me.equals(m.from.uid) ? m.to : m.from;
        return (!isEmpty(peerName) && peerName.equals(peer.userName)) || (!isEmpty(peerOrigin) && peerOrigin.equals(peer.originId));
    }

    static byte[] version(int v) {
        return new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v };
    }
}
