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
 * Stand-in answers for the user-centre points servant (helper "acct"): a behaviour report
 * (pointsystemserver/reportUserBehaviour) is counted for its account (ret 0; a report without an
 * account gets ret -1), and getReportFreq answers how often each asked event type was reported.
 * The sign-in servants (idcenter4client, h5gamecenterproxy, payment) have no handler: their
 * tokens can't be checked here, so they are never answered.
 */
public class AcctHandlers implements WupStubServer.Registrar {
    private final HashMap<Integer, Integer> reports = new HashMap<Integer, Integer>();

    @Override
    public void register(WupStubServer server) {
        server.register("pointsystemserver", "reportUserBehaviour", new WupStubServer.WupHandler() {
            @Override
            public void handle(UniPacket request, UniPacket response) throws Exception {
                UserBehaviourReq req = request.get("req");
                UserBehaviourRsp rsp = new UserBehaviourRsp();
                if (req == null || req.accountId == null || req.accountId.length() == 0) {
                    rsp.ret = -1;
                } else {
                    synchronized (reports) {
                        Integer count = reports.get(req.behaviourType);
                        reports.put(req.behaviourType, count == null ? 1 : count + 1);
                    }
                    rsp.ret = 0;
                }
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
                    synchronized (reports) {
                        for (Integer type : req.eventTypes) {
                            EventFreq freq = new EventFreq();
                            freq.eventType = type;
                            Integer count = reports.get(type);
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
