package com.taf.stub.handlers;

import com.taf.UniPacket;
import com.taf.stub.WupStubServer;
import com.tencent.tbs.common.MTT.PlayerRecomData;
import com.tencent.tbs.common.MTT.PlayerRecommDataRsp;

import java.util.ArrayList;

/**
 * Stand-in answers for the video player internals: live playback logs are
 * acknowledged, and the player recommendation service answers the recommendations the server
 * holds (stored by a test with {@link #recommend}; none until then). Video source
 * reports (newLogProxy) are acknowledged by VidHandlers.
 */
public class VintHandlers implements WupStubServer.Registrar {
    private final ArrayList<PlayerRecomData> recommendations = new ArrayList<PlayerRecomData>();
    private String recommendUrl = "";

    /** Adds a recommendation of the player type (0 pause, 1 stop, 2 recommend...) shown showTimes times. */
    public synchronized void recommend(String url, int playerType, int showTimes) {
        PlayerRecomData data = new PlayerRecomData();
        data.ePlayerType = playerType;
        data.nShowTimes = showTimes;
        recommendations.add(data);
        recommendUrl = url;
    }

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
                synchronized (VintHandlers.this) {
                    rsp.vPlayerRecomData = new ArrayList<PlayerRecomData>(recommendations);
                    rsp.sVideoRecomUrl = recommendUrl;
                }
                response.put("rsp", rsp);
            }
        });
    }
}
