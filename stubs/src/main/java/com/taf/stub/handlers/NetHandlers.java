package com.taf.stub.handlers;

import com.taf.UniPacket;
import com.taf.stub.WupStubServer;
import com.tencent.common.utils.ByteUtils;
import com.tencent.common.utils.DesUtils;
import com.tencent.common.utils.Md5Utils;
import com.tencent.mtt.base.wup.MTT.DomainWhiteListReq;
import com.tencent.mtt.base.wup.MTT.DomainWhiteListRsp;
import com.tencent.mtt.base.wup.MTT.GuidReq;
import com.tencent.mtt.base.wup.MTT.GuidRsp;
import com.tencent.mtt.base.wup.MTT.PreferencesKeyValue;
import com.tencent.mtt.base.wup.MTT.PreferencesReq;
import com.tencent.mtt.base.wup.MTT.PreferencesRsp;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in answers for the base platform's servants: GUID, server preferences,
 * domain white lists, stats and the device profile. The GUID servant makes a GUID for a new
 * device, keeps it, and answers it with its validation (the GUID encrypted with the shared key).
 * The server keeps every request ({@link WupStubServer#received}); preferences and domain lists answer what the server holds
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
    /** The GUID made for each device (by its identity), and each GUID made. */
    private final HashMap<String, byte[]> guids = new HashMap<String, byte[]>();
    private final HashSet<String> guidsMade = new HashSet<String>();
    private final SecureRandom random = new SecureRandom();

    /**
     * The triple-DES key the server and the client share for the GUID validation: the client
     * (GuidManager.checkGuidValidation) takes a GUID only when decrypting the validation with it
     * gives the GUID back.
     */
    static final byte[] GUID_VALIDATION_KEY = new byte[24];

    /**
     * A device that sends a validation this server made keeps its GUID; otherwise the device is
     * known by its identity (QUA, IMEI, MAC, QIMEI, device info), and a new device gets a new GUID.
     */
    synchronized byte[] guidFor(GuidReq req) throws Exception {
        if (req.vValidation != null && req.vValidation.length > 0) {
            byte[] sent = DesUtils.Des3Encrypt(GUID_VALIDATION_KEY, req.vValidation, 2);
            if (sent != null && guidsMade.contains(ByteUtils.byteToHexString(sent))) {
                return sent;
            }
        }
        String device = req.sQua + "|" + req.sImei + "|" + req.sMac + "|" + req.sQimei + "|" + req.sDeviceInfo;
        byte[] guid = guids.get(device);
        if (guid == null) {
            guid = new byte[16];
            random.nextBytes(guid);
            guids.put(device, guid);
            guidsMade.add(ByteUtils.byteToHexString(guid));
        }
        return guid;
    }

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
                rsp.vGuid = guidFor(req);
                rsp.vValidation = DesUtils.Des3Encrypt(GUID_VALIDATION_KEY, rsp.vGuid, 1);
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
