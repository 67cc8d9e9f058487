package com.taf.stub.handlers;

import MTT.JoinIPInfo;
import MTT.RouteIPListReq;
import MTT.RouteIPListRsp;
import MTT.UpgradeReq;
import MTT.UpgradeRsp;

import com.taf.UniPacket;
import com.taf.stub.WupStubServer;

import java.util.ArrayList;

/**
 * Stand-in answers for the browser's own servants (helper "web"). proxyip/getIPListByRouter
 * answers each list type asked for with this server's own address, so every list the client keeps
 * points back at this machine; the network description is the one the client sent.
 * upgrade/upgrade (once a release is stored) answers the release when its version is newer than
 * the client's (PPVN in its QUA), else "no update".
 */
public class WebHandlers implements WupStubServer.Registrar {
    private WupStubServer server;
    private String releaseVersion;
    private UpgradeRsp release;

    /** Stores the latest release of the app: its version and what the server says of it. */
    public synchronized void release(String version, UpgradeRsp rsp) {
        if (release == null) {
            server.register("upgrade", "upgrade", new WupStubServer.WupHandler() {
                @Override
                public void handle(UniPacket request, UniPacket response) throws Exception {
                    UpgradeReq req = request.get("upgradeReq");
                    String qua = req.userBase == null ? "" : "&" + req.userBase.qua + "&";
                    int at = qua.indexOf("&PPVN=");
                    String client = at < 0 ? "" : qua.substring(at + 6, qua.indexOf('&', at + 6));
                    synchronized (WebHandlers.this) {
                        response.put("upgradeRsp", newer(releaseVersion, client) ? release : new UpgradeRsp());
                    }
                }
            });
        }
        releaseVersion = version;
        release = rsp;
    }

    /** Dotted versions compared part by part as numbers; a missing part counts as 0. */
    static boolean newer(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && x[i].matches("\\d+") ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && y[i].matches("\\d+") ? Long.parseLong(y[i]) : 0;
            if (p != q) {
                return p > q;
            }
        }
        return false;
    }

    @Override
    public void register(final WupStubServer server) {
        this.server = server;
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
