package com.taf.stub.handlers;

import com.taf.UniPacket;
import com.taf.stub.WupStubServer;
import com.tencent.tbs.common.MTT.PlayerRecomData;
import com.tencent.tbs.common.MTT.PlayerRecommDataRsp;

import java.util.ArrayList;

/**
 * Stand-in answers for the video player internals (helper "vint"): live playback logs are
 * acknowledged, and the player recommendation service knows no recommendations of its own, so
 * players show none. Video source reports (newLogProxy) are acknowledged by VidHandlers.
 */
public class VintHandlers implements WupStubServer.Registrar {
    @Override
    public void register(WupStubServer server) {
        server.register("circleLiveStat", "reportPlayerLogInfo", new WupStubServer.WupHandler() {
            @Override
            public void handle(UniPacket request, UniPacket response) throws Exception {
                response.put("", 0);
            }
        });
        server.register("videorecom", "getPlayerRecomData", new WupStubServer.WupHandler() {
            @Override
            public void handle(UniPacket request, UniPacket response) throws Exception {
                PlayerRecommDataRsp rsp = new PlayerRecommDataRsp();
                rsp.vPlayerRecomData = new ArrayList<PlayerRecomData>();
                response.put("rsp", rsp);
            }
        });
    }
}
