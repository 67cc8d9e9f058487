package com.taf.stub.handlers;

import MTT.AppPushCtlReq;
import MTT.AppPushCtlRsp;
import MTT.AppPushOnOffInfo;
import MTT.GetAllPushAppReq;
import MTT.GetAllPushAppRsp;
import MTT.TokenFeatureReq;
import MTT.TokenFeatureRsp;

import com.taf.UniPacket;
import com.taf.stub.WupStubServer;
import com.tencent.mtt.browser.update.model.DownFlowCtrlReq;
import com.tencent.mtt.browser.update.model.DownFlowCtrlRsp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in answers for the servants of downloads and push (helper "dl"): download flow control,
 * push switches and tokens, push statistics. Answers are built from the requests and from what
 * earlier requests stored here.
 */
public class DlHandlers implements WupStubServer.Registrar {
    /** Seconds a flow-controlled download is first told to wait. */
    public static final int FLOW_CTRL_DELAY = 60;

    /** appId -> [on switch, off switch] of each push app, as appPushCtl requests set them. */
    final Map<Integer, int[]> appSwitches = new LinkedHashMap<Integer, int[]>();
    /** The data version last handed out; every change makes a new one. */
    int dataVersion;

    @Override
    public void register(WupStubServer server) {
        // Flow control: the first request of a download type waits, a repeated one may go.
        server.register("downflowctrl", "getDownFlowCtrlInfo", new WupStubServer.WupHandler() {
            @Override
            public void handle(UniPacket request, UniPacket response) throws Exception {
                DownFlowCtrlReq req = request.get("req");
                DownFlowCtrlRsp rsp = new DownFlowCtrlRsp();
                rsp.allowed = req.flowLimit > 0;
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
        // Push statistics are only kept (WupStubServer.received).
        server.register("pushreport", "reportMsgStatus", new WupStubServer.WupHandler() {
            @Override
            public void handle(UniPacket request, UniPacket response) throws Exception {
                response.put("", 0);
            }
        });
    }

    static byte[] version(int v) {
        return new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v };
    }
}
