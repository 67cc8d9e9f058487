package com.taf.stub.handlers;

import com.taf.UniPacket;
import com.taf.stub.WupStubServer;
import com.tencent.common.utils.ByteUtils;
import com.tencent.common.utils.Md5Utils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

import qb.circle.CircleDetailItem;
import qb.circle.CircleInfo;
import qb.circle.ClientFileItem;
import qb.circle.FileUploadReq;
import qb.circle.FileUploadRsp;
import qb.circle.GetUserForbiddenTypeReq;
import qb.circle.GetUserForbiddenTypeRsp;
import qb.circle.UserSession;
import qb.circle.WritePostNewReq;
import qb.circle.WritePostNewRsp;

/**
 * Stand-in answers for the circle forum servants: writing a post
 * (circlenew/writePost), the user's mute state (circle/getUserForbiddenType), chunked file upload
 * (circle/uploadFile; the whole file is then served at the URL answered) and the user's circles
 * (circle/getUserCircleList). Every call needs a session this server knows (the account's token is issued by the sign-in servers, which have no
 * stand-in, so a test registers it with {@link #addSession}), else return code -1. Muted users
 * ({@link #mute}) may not post (return code -4). Posts, files and circles are kept from the
 * requests received; the circles a user joined elsewhere a test stores with {@link #addCircle}.
 */
public class SetHandlers implements WupStubServer.Registrar {
    /** Users the server has muted. */
    private final Set<String> muted = new HashSet<String>();
    /** userId -> token of the sessions the server accepts. */
    private final HashMap<String, String> sessions = new HashMap<String, String>();

    private final HashMap<String, LinkedHashMap<String, CircleInfo>> circlesByUser = new HashMap<String, LinkedHashMap<String, CircleInfo>>();
    private final HashMap<String, ByteArrayOutputStream> uploads = new HashMap<String, ByteArrayOutputStream>();
    private int nextPostId = 1;
    private int nextFileId = 1;

    public synchronized void addSession(String userId, String token) {
        sessions.put(userId, token);
    }

    /** A circle the user has joined. */
    public synchronized void addCircle(String userId, String circleId, String circleName) {
        LinkedHashMap<String, CircleInfo> circles = circlesByUser.get(userId);
        if (circles == null) {
            circles = new LinkedHashMap<String, CircleInfo>();
            circlesByUser.put(userId, circles);
        }
        CircleInfo info = new CircleInfo();
        info.circleId = circleId;
        info.circleName = circleName;
        circles.put(circleId, info);
    }

    public synchronized void mute(String userId) {
        muted.add(userId);
    }

    synchronized boolean valid(UserSession s) {
        return s != null && s.token != null && s.token.length() > 0 && s.token.equals(sessions.get(s.userId));
    }

    synchronized boolean isMuted(String userId) {
        return muted.contains(userId);
    }

    @Override
    public void register(final WupStubServer server) {
        server.register("circlenew", "writePost", new WupStubServer.WupHandler() {
            @Override
            public void handle(UniPacket request, UniPacket response) throws Exception {
                WritePostNewReq req = request.get("req");
                WritePostNewRsp rsp = new WritePostNewRsp();
                if (!valid(req.session)) {
                    response.put("", -1);
                    rsp.message = "no session";
                } else if (isMuted(req.session.userId)) {
                    response.put("", -4);
                    rsp.message = "muted";
                } else {
                    synchronized (SetHandlers.this) {
                        rsp.postId = "post" + (nextPostId++);
                        if (req.circleId != null && req.circleId.length() > 0) {
                            LinkedHashMap<String, CircleInfo> circles = circlesByUser.get(req.session.userId);
                            if (circles == null) {
                                circles = new LinkedHashMap<String, CircleInfo>();
                                circlesByUser.put(req.session.userId, circles);
                            }
                            if (!circles.containsKey(req.circleId)) {
                                CircleInfo info = new CircleInfo();
                                info.circleId = req.circleId;
                                info.circleName = req.circleId;
                                circles.put(req.circleId, info);
                            }
                        }
                    }
                    rsp.data = "{\"postId\":\"" + rsp.postId + "\",\"circleId\":\"" + req.circleId + "\"}";
                }
                response.put("resp", rsp);
            }
        });
        server.register("circle", "getUserForbiddenType", new WupStubServer.WupHandler() {
            @Override
            public void handle(UniPacket request, UniPacket response) throws Exception {
                GetUserForbiddenTypeReq req = request.get("stReq");
                if (!valid(req.session)) {
                    response.put("", -1);
                    return;
                }
                GetUserForbiddenTypeRsp rsp = new GetUserForbiddenTypeRsp();
                rsp.forbidType = isMuted(req.session.userId) ? 1 : 0;
                rsp.message = rsp.forbidType == 0 ? "" : "muted";
                response.put("stRsp", rsp);
            }
        });
        server.register("circle", "getUserCircleList", new WupStubServer.WupHandler() {
            @Override
            public void handle(UniPacket request, UniPacket response) throws Exception {
                UserSession session = request.get("session");
                if (!valid(session)) {
                    response.put("", -1);
                    return;
                }
                ArrayList<CircleDetailItem> list = new ArrayList<CircleDetailItem>();
                synchronized (SetHandlers.this) {
                    LinkedHashMap<String, CircleInfo> circles = circlesByUser.get(session.userId);
                    if (circles != null) {
                        for (CircleInfo info : circles.values()) {
                            CircleDetailItem item = new CircleDetailItem();
                            item.circleInfo = info;
                            item.joined = true;
                            list.add(item);
                        }
                    }
                }
                response.put("circles", list);
            }
        });
        server.register("circle", "uploadFile", new WupStubServer.WupHandler() {
            @Override
            public void handle(UniPacket request, UniPacket response) throws Exception {
                FileUploadReq req = request.get("stReq");
                ClientFileItem item = req.fileItem;
                if (!valid(req.session) || item == null || item.fragment == null || item.fragment.data == null) {
                    response.put("", -1);
                    return;
                }
                if (!ByteUtils.byteToHexString(Md5Utils.getMD5(item.fragment.data)).equalsIgnoreCase(item.fragment.md5)) {
                    response.put("", -2);
                    return;
                }
                ClientFileItem info = new ClientFileItem();
                synchronized (SetHandlers.this) {
                    String fileId = item.fragment.seq == 0 ? "file" + (nextFileId++) : item.fileId;
                    ByteArrayOutputStream data = item.fragment.seq == 0 ? new ByteArrayOutputStream() : uploads.get(fileId);
                    if (data == null || data.size() != item.fragment.start) {
                        response.put("", -3);
                        return;
                    }
                    data.write(item.fragment.data);
                    uploads.put(fileId, data);
                    info.fileId = fileId;
                    info.fileToken = Md5Utils.getMD5(fileId + req.session.userId);
                    info.fileName = item.fileName;
                    if (item.fragment.seq >= item.chunkCount - 1) {
                        server.publish("/circle/file/" + fileId, data.toByteArray());
                        info.fileUrl = server.getAddress() + "/circle/file/" + fileId;
                        info.serialNo = ByteUtils.byteToHexString(Md5Utils.getMD5(data.toByteArray()));
                    }
                }
                FileUploadRsp rsp = new FileUploadRsp();
                rsp.fileInfo = info;
                response.put("stRsp", rsp);
            }
        });
    }
}
