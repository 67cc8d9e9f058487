package com.taf.stub.handlers;

import com.taf.UniPacket;
import com.taf.stub.WupStubServer;
import com.tencent.mtt.base.wup.MTT.DomainWhiteListReq;
import com.tencent.mtt.base.wup.MTT.DomainWhiteListRsp;
import com.tencent.mtt.base.wup.MTT.GuidReq;
import com.tencent.mtt.base.wup.MTT.GuidRsp;
import com.tencent.mtt.base.wup.MTT.PreferencesKeyValue;
import com.tencent.mtt.base.wup.MTT.PreferencesReq;
import com.tencent.mtt.base.wup.MTT.PreferencesRsp;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stand-in answers for the base platform's servants (helper "net"): GUID, server preferences,
 * domain white lists, stats and the device profile. The server keeps every request
 * ({@link WupStubServer#received}); preferences and domain lists answer what the server holds
 * (nothing until a test registers its own handler), with the md5 the client compares.
 */
public class NetHandlers implements WupStubServer.Registrar {
    @Override
    public void register(WupStubServer server) {
        server.register("CMD_GUID", "getGuid", new WupStubServer.WupHandler() {
            @Override
            public void handle(UniPacket request, UniPacket response) throws Exception {
                GuidReq req = request.get("req");
                GuidRsp rsp = new GuidRsp();
                // The GUID is made from the device identity sent; the validation is only the one the
                // client sent, so the client's GUID check decides as before.
                rsp.vGuid = md5(req.sQua + "|" + req.sImei + "|" + req.sMac + "|" + req.sQimei + "|" + req.sDeviceInfo);
                rsp.vValidation = req.vValidation;
                response.put("rsp", rsp);
            }
        });
        server.register("CMD_DOWN_PREFERENCES", "getPreferences", new WupStubServer.WupHandler() {
            @Override
            public void handle(UniPacket request, UniPacket response) throws Exception {
                PreferencesReq req = request.get("req");
                ArrayList<PreferencesKeyValue> items = new ArrayList<PreferencesKeyValue>();
                PreferencesRsp rsp = new PreferencesRsp();
                rsp.c = hex(md5(items.toString()));
                rsp.b = rsp.c.equals(req.e) ? new ArrayList<PreferencesKeyValue>() : items;
                rsp.a = (int) (System.currentTimeMillis() / 1000);
                response.put("rsp", rsp);
            }
        });
        server.register("CMD_DOMAIN_WHITE_LIST", "getDomain", new WupStubServer.WupHandler() {
            @Override
            public void handle(UniPacket request, UniPacket response) throws Exception {
                DomainWhiteListReq req = request.get("req");
                DomainWhiteListRsp rsp = new DomainWhiteListRsp();
                rsp.b = new HashMap<Integer, ArrayList<String>>();
                rsp.c = hex(md5(rsp.b.toString()));
                rsp.a = req.a;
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

    static byte[] md5(String s) throws Exception {
        return MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }
}
