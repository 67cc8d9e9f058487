package com.taf.stub.handlers;

import com.taf.UniPacket;
import com.taf.stub.WupStubServer;
import com.tencent.mtt.browser.account.MTT.EventFreq;
import com.tencent.mtt.browser.account.MTT.GetFreqReq;
import com.tencent.mtt.browser.account.MTT.GetFreqRsp;

import java.util.ArrayList;
import java.util.HashMap;

import MTT.UserBehaviourReq;
import MTT.UserBehaviourRsp;

/**
 * Stand-in answers for the user-centre points servant: a behaviour report
 * (pointsystemserver/reportUserBehaviour) is taken for its account (ret 0, kept by the server; a
 * report without an account gets ret -1), and getReportFreq answers, per asked event type, how many
 * reports a day the server allows (set by a test with {@link #allow}; 0 when not set). The freq
 * request names no account, so the allowance is the same for every account.
 * The sign-in servants (idcenter4client, h5gamecenterproxy, payment) have no handler: their
 * tokens can't be checked here, so they are never answered.
 */
public class AcctHandlers implements WupStubServer.Registrar {
    private final HashMap<Integer, Integer> allowed = new HashMap<Integer, Integer>();

    public void allow(int eventType, int timesPerDay) {
        synchronized (allowed) {
            allowed.put(eventType, timesPerDay);
        }
    }

    @Override
    public void register(WupStubServer server) {
        server.register("pointsystemserver", "reportUserBehaviour", new WupStubServer.WupHandler() {
            @Override
            public void handle(UniPacket request, UniPacket response) throws Exception {
                UserBehaviourReq req = request.get("req");
                UserBehaviourRsp rsp = new UserBehaviourRsp();
                rsp.ret = req == null || req.accountId == null || req.accountId.length() == 0 ? -1 : 0;
                response.put("rsp", rsp);
            }
        });
        server.register("pointsystemserver", "getReportFreq", new WupStubServer.WupHandler() {
            @Override
            public void handle(UniPacket request, UniPacket response) throws Exception {
                GetFreqReq req = request.get("req");
                GetFreqRsp rsp = new GetFreqRsp();
                rsp.eventFreqs = new ArrayList<EventFreq>();
                if (req != null && req.eventTypes != null) {
                    synchronized (allowed) {
                        for (Integer type : req.eventTypes) {
                            EventFreq freq = new EventFreq();
                            freq.eventType = type;
                            Integer count = allowed.get(type);
                            freq.freq = count == null ? 0 : count;
                            rsp.eventFreqs.add(freq);
                        }
                    }
                }
                response.put("rsp", rsp);
            }
        });
    }
}
