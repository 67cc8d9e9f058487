package com.taf.stub.handlers;

import MTT.JoinIPInfo;
import MTT.RouteIPListReq;
import MTT.RouteIPListRsp;

import com.taf.UniPacket;
import com.taf.stub.WupStubServer;

import java.util.ArrayList;

/**
 * Stand-in answers for the browser's own servants (helper "web"). proxyip/getIPListByRouter
 * answers each list type asked for with this server's own address, so every list the client keeps
 * points back at this machine; the network description is the one the client sent.
 */
public class WebHandlers implements WupStubServer.Registrar {
    @Override
    public void register(final WupStubServer server) {
        server.register("proxyip", "getIPListByRouter", new WupStubServer.WupHandler() {
            @Override
            public void handle(UniPacket request, UniPacket response) throws Exception {
                RouteIPListReq req = request.get("req");
                RouteIPListRsp rsp = new RouteIPListRsp();
                rsp.connectType = req.connectType;
                rsp.connectExtraInfo = req.connectExtraInfo;
                rsp.mccMnc = req.mccMnc;
                rsp.connectTypeName = req.connectTypeName;
                rsp.netInfo = req.connectType + req.connectExtraInfo + req.mccMnc + req.connectTypeName;
                rsp.ipInfoList = new ArrayList<JoinIPInfo>();
                String self = server.getAddress().substring("http://".length());
                if (req.typeList != null) {
                    for (Integer type : req.typeList) {
                        JoinIPInfo info = new JoinIPInfo();
                        info.type = type.intValue();
                        info.ipList = new ArrayList<String>();
                        info.ipList.add(self);
                        info.expireHours = 8;
                        rsp.ipInfoList.add(info);
                    }
                }
                response.put("rsp", rsp);
            }
        });
    }
}
