package com.taf.stub.handlers;

import com.taf.UniPacket;
import com.taf.stub.WupStubServer;
import com.tencent.mtt.favnew.inhost.MTT.AddFavReq;
import com.tencent.mtt.favnew.inhost.MTT.DelFavReq;
import com.tencent.mtt.favnew.inhost.MTT.FavInfo;
import com.tencent.mtt.favnew.inhost.MTT.GetFavReq;
import com.tencent.mtt.favnew.inhost.MTT.GetFavRsp;
import com.tencent.mtt.react.update.MTT.GetJsBundleReq;
import com.tencent.mtt.react.update.MTT.GetJsBundleRsp;
import com.tencent.mtt.react.update.MTT.JsBundleModule;
import com.tencent.mtt.react.update.MTT.JsModuleInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import qb.circle.WriteCommentNewReq;
import qb.circle.WriteCommentNewRsp;

/**
 * Stand-in answers for the JS-API part's servants:
 * <ul>
 * <li>favcenter: each account's favourites, kept in the order added; addFavorite stores one with a
 * new id and the time as list cursor, getFavoriteList answers the page after the given time,
 * delFavorite removes the given ids.</li>
 * <li>qbrnpub: getJsBundle answers the module bundles published on the server ({@link #publish},
 * by a test; none until then) newer than the versions asked about, reportRnStatus is
 * only kept.</li>
 * <li>circlenew/writeComment: stores the comment under a new id and echoes it.</li>
 * </ul>
 */
public class JsHandlers implements WupStubServer.Registrar {
    /** Module name -> its latest published bundle. */
    private final HashMap<String, JsBundleModule> bundles = new HashMap<String, JsBundleModule>();

    public synchronized void publish(JsBundleModule module) {
        bundles.put(module.name, module);
    }

    @Override
    public void register(WupStubServer server) {
        final HashMap<String, List<FavInfo>> favourites = new HashMap<String, List<FavInfo>>();
        final long[] clock = new long[1];
        server.register("favcenter", "addFavorite", new WupStubServer.WupHandler() {
            @Override
            public void handle(UniPacket request, UniPacket response) throws Exception {
                AddFavReq req = request.get("req");
                FavInfo info = new FavInfo();
                synchronized (favourites) {
                    List<FavInfo> list = listOf(favourites, req.userInfo == null ? "" : req.userInfo.accountId);
                    clock[0] = Math.max(clock[0] + 1, System.currentTimeMillis());
                    info.favId = "fav" + clock[0];
                    info.time = clock[0];
                    info.url = req.data;
                    info.title = req.title;
                    info.type = req.type;
                    info.iconUrl = req.thumbUrl;
                    info.source = req.fileExtension;
                    list.add(info);
                }
                response.put("rsp", info);
            }
        });
        server.register("favcenter", "getFavoriteList", new WupStubServer.WupHandler() {
            @Override
            public void handle(UniPacket request, UniPacket response) throws Exception {
                GetFavReq req = request.get("req");
                GetFavRsp rsp = new GetFavRsp();
                rsp.favList = new ArrayList<FavInfo>();
                synchronized (favourites) {
                    List<FavInfo> list = listOf(favourites, req.userInfo == null ? "" : req.userInfo.accountId);
                    for (FavInfo info : list) {
                        if (info.time > req.position && rsp.favList.size() < req.count) {
                            rsp.favList.add(info);
                        }
                    }
                    rsp.totalCount = list.size();
                }
                response.put("rsp", rsp);
            }
        });
        server.register("favcenter", "delFavorite", new WupStubServer.WupHandler() {
            @Override
            public void handle(UniPacket request, UniPacket response) throws Exception {
                DelFavReq req = request.get("req");
                synchronized (favourites) {
                    List<FavInfo> list = listOf(favourites, req.userInfo == null ? "" : req.userInfo.accountId);
                    for (int i = list.size() - 1; i >= 0; i--) {
                        if (req.dataList != null && req.dataList.contains(list.get(i).favId)) {
                            list.remove(i);
                        }
                    }
                }
            }
        });
        server.register("qbrnpub", "getJsBundle", new WupStubServer.WupHandler() {
            @Override
            public void handle(UniPacket request, UniPacket response) throws Exception {
                GetJsBundleReq req = request.get("stReq");
                GetJsBundleRsp rsp = new GetJsBundleRsp();
                rsp.ret = 0;
                rsp.modules = new ArrayList<JsBundleModule>();
                synchronized (JsHandlers.this) {
                    for (JsModuleInfo info : req.moduleInfos != null ? req.moduleInfos : new ArrayList<JsModuleInfo>()) {
                        JsBundleModule module = bundles.get(info.name);
                        if (module != null && module.version > info.version) {
                            rsp.modules.add(module);
                        }
                    }
                }
                response.put("stRsp", rsp);
            }
        });
        server.register("qbrnpub", "reportRnStatus", new WupStubServer.WupHandler() {
            @Override
            public void handle(UniPacket request, UniPacket response) throws Exception {
            }
        });
        final int[] commentIds = new int[1];
        server.register("circlenew", "writeComment", new WupStubServer.WupHandler() {
            @Override
            public void handle(UniPacket request, UniPacket response) throws Exception {
                WriteCommentNewReq req = request.get("req");
                WriteCommentNewRsp rsp = new WriteCommentNewRsp();
                synchronized (commentIds) {
                    rsp.commentId = req.circleId + "_" + req.pid + "_" + (++commentIds[0]);
                }
                rsp.comment = req;
                response.put("resp", rsp);
            }
        });
    }

    static List<FavInfo> listOf(HashMap<String, List<FavInfo>> favourites, String account) {
        List<FavInfo> list = favourites.get(account);
        if (list == null) {
            list = new ArrayList<FavInfo>();
            favourites.put(account, list);
        }
        return list;
    }
}
