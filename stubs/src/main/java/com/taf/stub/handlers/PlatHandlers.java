package com.taf.stub.handlers;

import MTT.GetMbResponse;
import MTT.Group;
import MTT.MbItem;
import MTT.SetBindInfoReq;

import com.taf.UniPacket;
import com.taf.stub.WupStubServer;
import com.tencent.common.plugin.PluginItem;
import com.tencent.common.plugin.PluginListRsp;
import com.tencent.common.utils.ByteUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Stand-in answers for the platform servants:
 * <ul>
 * <li>plugin/getPluginList: the plugins the server offers, stored by a test or the start with
 * {@link #offerPlugin} (none until then).</li>
 * <li>bindrelation/setBindInfo: a device binds (operation 1) or unbinds (2) another device by its
 * GUID, the one its bind-QR URL holds (bind mode 2); the binding holds both ways. Account
 * binding (mode 1) is refused (the server knows no signed-in account), and so is a device
 * without a GUID (all zeros).</li>
 * <li>transporter/getMbItems: the devices bound to the asking device (by its GUID), as the
 * QR-bound group, each with the name it last sent.</li>
 * </ul>
 */
public class PlatHandlers implements WupStubServer.Registrar {
    /** setBindInfo's answer for a request the server does not take. */
    static final int BIND_REFUSED = 1;

    private final LinkedHashMap<String, PluginItem> plugins = new LinkedHashMap<String, PluginItem>();

    /** Offers a plugin: its package, title, the extension it opens, where to get it, its icon. */
    public synchronized void offerPlugin(String packageName, String title, String ext, String url, String iconUrl) {
        PluginItem item = new PluginItem();
        item.packageName = packageName;
        item.title = title;
        item.ext = ext;
        item.url = url;
        item.iconUrl = iconUrl;
        plugins.put(packageName, item);
    }

    @Override
    public void register(final WupStubServer server) {
        server.register("plugin", "getPluginList", new WupStubServer.WupHandler() {
            @Override
            public void handle(UniPacket request, UniPacket response) throws Exception {
                PluginListRsp rsp = new PluginListRsp();
                synchronized (PlatHandlers.this) {
                    rsp.plugins = new ArrayList<PluginItem>(plugins.values());
                }
                response.put("rsp", rsp);
            }
        });
        server.register("bindrelation", "setBindInfo", new WupStubServer.WupHandler() {
            @Override
            public void handle(UniPacket request, UniPacket response) throws Exception {
                SetBindInfoReq req = request.get("stReq");
                if (!qrBinding(req)) {
                    response.put("", BIND_REFUSED);
                }
            }
        });
        server.register("transporter", "getMbItems", new WupStubServer.WupHandler() {
            @Override
            public void handle(UniPacket request, UniPacket response) throws Exception {
                MTT.GetMbRequest req = request.get("stReq");
                String me = req.userBase != null ? hex(req.userBase.guid) : "";
                Group group = new Group();
                group.groupId = "qr_group";
                group.groupType = 2;
                group.items = new ArrayList<MbItem>();
                for (String guid : boundTo(server, me)) {
                    MbItem item = new MbItem();
                    item.guid = ByteUtils.hexStringToByte(guid);
                    item.id = item.guid;
                    item.bindMode = 2;
                    item.deviceName = lastName(server, guid);
                    group.items.add(item);
                }
                GetMbResponse rsp = new GetMbResponse();
                rsp.groups = new ArrayList<Group>();
                rsp.groups.add(group);
                response.put("stRsp", rsp);
            }
        });
    }

    /** A device GUID as lower-case hex; "" for none or an all-zero one (a device without a GUID). */
    static String hex(byte[] guid) {
        return guid == null || ByteUtils.isAllZeroBytes(guid) ? "" : ByteUtils.byteToHexString(guid).toLowerCase();
    }

    /** A QR bind or unbind between two devices that have GUIDs. */
    static boolean qrBinding(SetBindInfoReq req) {
        String from = req.userBase != null ? hex(req.userBase.guid) : "";
        String other = req.guid != null ? hex(ByteUtils.hexStringToByte(req.guid)) : "";
        return req.bindMode == 2 && (req.operation == 1 || req.operation == 2) && !from.isEmpty() && !other.isEmpty()
                && !from.equals(other);
    }

    /** The GUIDs the device is bound to after all QR bind and unbind requests so far, in bind order. */
    static List<String> boundTo(WupStubServer server, String device) {
        LinkedHashMap<String, Boolean> bound = new LinkedHashMap<String, Boolean>();
        for (UniPacket p : server.received("bindrelation", "setBindInfo")) {
            SetBindInfoReq req = p.get("stReq");
            if (!qrBinding(req)) {
                continue;
            }
            String from = hex(req.userBase.guid);
            String other = req.guid.toLowerCase();
            String peer = device.equals(from) ? other : (device.equals(other) ? from : null);
            if (peer == null) {
                continue;
            }
            if (req.operation == 1) {
                bound.put(peer, Boolean.TRUE);
            } else if (req.operation == 2) {
                bound.remove(peer);
            }
        }
        return new ArrayList<String>(bound.keySet());
    }

    /** The device name the device last sent with a bind or device-list request ("" if none). */
    static String lastName(WupStubServer server, String device) {
        String name = "";
        for (UniPacket p : server.received("bindrelation", "setBindInfo")) {
            SetBindInfoReq req = p.get("stReq");
            if (req.userBase != null && device.equals(hex(req.userBase.guid)) && req.deviceName != null) {
                name = req.deviceName;
            }
        }
        for (UniPacket p : server.received("transporter", "getMbItems")) {
            MTT.GetMbRequest req = p.get("stReq");
            if (req.userBase != null && device.equals(hex(req.userBase.guid)) && req.deviceName != null) {
                name = req.deviceName;
            }
        }
        return name;
    }
}
