package com.taf.stub.handlers;

import com.taf.UniPacket;
import com.taf.stub.WupStubServer;
import com.tencent.common.utils.Md5Utils;
import com.tencent.mtt.base.wup.MTT.DomainWhiteListReq;
import com.tencent.mtt.base.wup.MTT.DomainWhiteListRsp;
import com.tencent.mtt.base.wup.MTT.GuidReq;
import com.tencent.mtt.base.wup.MTT.GuidRsp;
import com.tencent.mtt.base.wup.MTT.PreferencesKeyValue;
import com.tencent.mtt.base.wup.MTT.PreferencesReq;
import com.tencent.mtt.base.wup.MTT.PreferencesRsp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in answers for the base platform's servants (helper "net"): GUID, server preferences,
 * domain white lists, stats and the device profile. The server keeps every request
 * ({@link WupStubServer#received}); preferences and domain lists answer what the server holds
 * (stored by a test with {@link #putPreference} / {@link #putDomains}; until then they have no
 * handler), with the md5 the client compares: a client that sends the current md5 gets nothing new.
 */
public class NetHandlers implements WupStubServer.Registrar {
    private WupStubServer server;
    private final LinkedHashMap<String, String> preferences = new LinkedHashMap<String, String>();
    private final HashMap<Integer, ArrayList<String>> domains = new HashMap<Integer, ArrayList<String>>();
    /** Seconds of the last change of each. */
    private int preferencesTime;
    private int domainsTime;

    public synchronized void putPreference(String key, String value) {
        if (preferences.isEmpty()) {
            server.register("CMD_DOWN_PREFERENCES", "getPreferences", new WupStubServer.WupHandler() {
                @Override
                public void handle(UniPacket request, UniPacket response) throws Exception {
                    PreferencesReq req = request.get("req");
                    PreferencesRsp rsp = new PreferencesRsp();
                    rsp.b = new ArrayList<PreferencesKeyValue>();
                    synchronized (NetHandlers.this) {
                        rsp.c = Md5Utils.getMD5(preferences.toString());
                        rsp.a = preferencesTime;
                        if (!rsp.c.equals(req.e)) {
                            for (Map.Entry<String, String> e : preferences.entrySet()) {
                                PreferencesKeyValue kv = new PreferencesKeyValue();
                                kv.key = e.getKey();
                                kv.value = e.getValue();
                                rsp.b.add(kv);
                            }
                        }
                    }
                    response.put("rsp", rsp);
                }
            });
        }
        preferences.put(key, value);
        preferencesTime = (int) (System.currentTimeMillis() / 1000);
    }

    public synchronized void putDomains(int type, List<String> list) {
        if (domains.isEmpty()) {
            server.register("CMD_DOMAIN_WHITE_LIST", "getDomain", new WupStubServer.WupHandler() {
                @Override
                public void handle(UniPacket request, UniPacket response) throws Exception {
                    DomainWhiteListReq req = request.get("req");
                    DomainWhiteListRsp rsp = new DomainWhiteListRsp();
                    rsp.b = new HashMap<Integer, ArrayList<String>>();
                    synchronized (NetHandlers.this) {
                        rsp.c = Md5Utils.getMD5(domains.toString());
                        rsp.a = domainsTime;
                        if (!rsp.c.equals(req.e)) {
                            rsp.b.putAll(domains);
                        }
                    }
                    response.put("rsp", rsp);
                }
            });
        }
        domains.put(type, new ArrayList<String>(list));
        domainsTime = (int) (System.currentTimeMillis() / 1000);
    }

    @Override
    public void register(WupStubServer server) {
        this.server = server;
        server.register("CMD_GUID", "getGuid", new WupStubServer.WupHandler() {
            @Override
            public void handle(UniPacket request, UniPacket response) throws Exception {
                GuidReq req = request.get("req");
                GuidRsp rsp = new GuidRsp();
                // The GUID is made from the device identity sent; the validation is only the one the
                // client sent, so the client's GUID check decides as before.
                rsp.vGuid = Md5Utils.getMD5((req.sQua + "|" + req.sImei + "|" + req.sMac + "|" + req.sQimei + "|" + req.sDeviceInfo).getBytes("UTF-8"));
                rsp.vValidation = req.vValidation;
                response.put("rsp", rsp);
            }
        });
        WupStubServer.WupHandler keep = new WupStubServer.WupHandler() {
            @Override
            public void handle(UniPacket request, UniPacket response) {
                // kept by the server; the answer is the return code alone
            }
        };
        server.register("stat", "stat", keep);
        server.register("profileInfo", "profileInfo", keep);
    }
}
