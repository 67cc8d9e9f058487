package com.taf.stub.handlers;

import MTT.BrokerSecurityRequest;
import MTT.BrokerSecurityResponse;
import MTT.JoinIPInfo;
import MTT.RouteIPListReq;
import MTT.SoftAnalyseInfo;
import MTT.RouteIPListRsp;
import MTT.UpgradeReq;
import MTT.UpgradeRsp;

import com.taf.UniPacket;
import com.taf.stub.WupStubServer;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stand-in answers for the browser's own servants. proxyip/getIPListByRouter
 * answers each list type asked for from the lists the stand-in holds: the WUP proxy, WUP socket
 * and WUP push lists (1, 7, 11) are this server's own address, the push socket list (10) the push
 * stand-in's (the setting "push.server" it sets when it starts). A type the stand-in holds no list
 * for is left out, so the client keeps its own; the network description is the one the client sent.
 * upgrade/upgrade answers the release stored when its version is newer than the client's (PPVN in
 * its QUA), else "no update" (the empty answer), as it does while no release is stored.
 * Security/doSecurityReqest answers the level held for the URL asked about (a page, check type 0,
 * or a download, types 1, 2 and 5): the level a test marked for that URL or its host with
 * {@link #markSecurity}, else 0 (unknown), as the client reads levels (-1 blocked, 1-3 risky, 4 safe).
 * Every answer carries the file analysis record the client decodes from it, holding that level
 * (the stand-in analyses no file: its other values stay 0, "unknown").
 */
public class WebHandlers implements WupStubServer.Registrar {
    private WupStubServer server;
    private String releaseVersion;
    private UpgradeRsp release;
    /** The security level marked for a URL or a host. */
    private final HashMap<String, Integer> securityLevels = new HashMap<String, Integer>();
    /** The life the stand-in gives its lists, in hours. */
    static final int LIST_HOURS = 8;

    /** The list the stand-in holds for a type, or null. */
    JoinIPInfo heldList(int type) {
        String address = null;
        if (type == 1 || type == 7 || type == 11) {
            address = server.getAddress().substring("http://".length());
        } else if (type == 10) {
            address = System.getProperty("push.server");
        }
        if (address == null) {
            return null;
        }
        JoinIPInfo info = new JoinIPInfo();
        info.type = type;
        info.ipList = new ArrayList<String>();
        info.ipList.add(address);
        info.expireHours = LIST_HOURS;
        return info;
    }

    /** Stores the latest release of the app: its version and what the server says of it. */
    public synchronized void release(String version, UpgradeRsp rsp) {
        releaseVersion = version;
        release = rsp;
    }

    /** Marks a URL, or every URL of a host, with the level the security servant answers for it. */
    public synchronized void markSecurity(String urlOrHost, int level) {
        securityLevels.put(urlOrHost, level);
    }

    /** The level marked for the URL itself, else for its host; 0 (unknown) when neither is marked. */
    synchronized int securityLevel(String url) {
        Integer level = securityLevels.get(url);
        if (level == null) {
            try {
                level = securityLevels.get(new URI(url).getHost());
            } catch (Exception e) {
                // not a URL: nothing is held for it
            }
        }
        return level == null ? 0 : level.intValue();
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
                if (req.typeList != null) {
                    for (Integer type : req.typeList) {
                        JoinIPInfo info = heldList(type.intValue());
                        if (info != null) {
                            rsp.ipInfoList.add(info);
                        }
                    }
                }
                response.put("rsp", rsp);
            }
        });
        server.register("upgrade", "upgrade", new WupStubServer.WupHandler() {
            @Override
            public void handle(UniPacket request, UniPacket response) throws Exception {
                UpgradeReq req = request.get("upgradeReq");
                String qua = req.userBase == null ? "" : "&" + req.userBase.qua + "&";
                int at = qua.indexOf("&PPVN=");
                String client = at < 0 ? "" : qua.substring(at + 6, qua.indexOf('&', at + 6));
                synchronized (WebHandlers.this) {
                    response.put("upgradeRsp", release != null && newer(releaseVersion, client) ? release : new UpgradeRsp());
                }
            }
        });
        server.register("Security", "doSecurityReqest", new WupStubServer.WupHandler() {
            @Override
            public void handle(UniPacket request, UniPacket response) throws Exception {
                BrokerSecurityRequest req = request.get("stReq");
                BrokerSecurityResponse rsp = new BrokerSecurityResponse();
                rsp.level = securityLevel(req.url);
                SoftAnalyseInfo info = new SoftAnalyseInfo();
                info.level = rsp.level;
                rsp.infoBytes = info.toByteArray("UTF-8");
                response.put("stResp", rsp);
            }
        });
    }
}
