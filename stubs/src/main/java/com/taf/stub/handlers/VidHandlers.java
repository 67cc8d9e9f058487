package com.taf.stub.handlers;

import MTT.AddUserTagInfoReq;
import MTT.AddUserTagInfoRsp;
import MTT.CheckUserTagInfoReq;
import MTT.CheckUserTagInfoRsp;
import MTT.DeleteUserTagInfoReq;
import MTT.DeleteUserTagInfoRsp;
import MTT.GetActionHistoryReq;
import MTT.GetActionHistoryRsp;
import MTT.GetUserTagInfoReq;
import MTT.GetUserTagInfoRsp;
import MTT.HistoryVideoInfo;
import MTT.ReportActionItem;
import MTT.ReportActionReq;
import MTT.UserTag;

import com.taf.UniPacket;
import com.taf.stub.WupStubServer;
import com.tencent.mtt.browser.video.feedsvideo.MTT.AppCommentInfo;
import com.tencent.mtt.browser.video.feedsvideo.MTT.AppFeedsRecommendedVideo;
import com.tencent.mtt.browser.video.feedsvideo.MTT.AppProfile;
import com.tencent.mtt.browser.video.feedsvideo.MTT.AppRecommendedVideo;
import com.tencent.mtt.browser.video.feedsvideo.MTT.AppRecommendedVideoCDNInfo;
import com.tencent.mtt.browser.video.feedsvideo.MTT.AppRecommendedVideoCircleInfo;
import com.tencent.mtt.browser.video.feedsvideo.MTT.AppVideoUserInfo;
import com.tencent.mtt.browser.video.feedsvideo.MTT.GetAppFeedsVideosReq;
import com.tencent.mtt.browser.video.feedsvideo.MTT.GetAppFeedsVideosRsp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in answers for the video servants (helper "vid"). Followed user tags (coolRead) and the
 * user-centre history (videoAppPersonal) are what earlier requests of the same user wrote; the
 * feeds (videoApp.getFeedsVideos) page through the videos a test stored with {@link #publish}
 * (none until then); reports are acknowledged. Sign-in (circle.login) has no answer, so it fails
 * as before.
 */
public class VidHandlers implements WupStubServer.Registrar {
    private final ArrayList<AppFeedsRecommendedVideo> feeds = new ArrayList<AppFeedsRecommendedVideo>();

    /** Puts a video at the end of the feeds, by the author of that user id and name. */
    public synchronized void publish(long videoId, String title, String videoUrl, String userId, String userName) {
        AppFeedsRecommendedVideo feed = new AppFeedsRecommendedVideo();
        feed.video = new AppRecommendedVideo();
        feed.video.videoId = videoId;
        feed.video.title = title;
        feed.video.videoUrl = videoUrl;
        feed.videoId = String.valueOf(videoId);
        feed.comments = new ArrayList<AppCommentInfo>();
        // The client reads the feedback/inform item maps and the author of every video.
        feed.extInfo = new HashMap<String, String>();
        feed.reportInfo = new HashMap<String, String>();
        feed.video.userInfo = new AppVideoUserInfo();
        feed.video.userInfo.userId = userId;
        feed.video.userName = userName;
        feed.video.authorId = userName;
        // The author's circle, the one the follow button follows.
        feed.video.circleInfo = new AppRecommendedVideoCircleInfo();
        feed.video.circleInfo.circleId = userId;
        // Where the client fetches the video from; the link expires in an hour (seconds).
        java.net.URI uri = java.net.URI.create(videoUrl);
        feed.video.cdnInfo = new AppRecommendedVideoCDNInfo();
        feed.video.cdnInfo.host = uri.getHost();
        feed.video.cdnInfo.path = uri.getRawPath();
        feed.video.cdnInfo.url = videoUrl;
        feed.video.cdnInfo.expireTime = 3600;
        feeds.add(feed);
    }

    @Override
    public void register(final WupStubServer server) {
        server.register("coolRead", "addUserTagInfo", new WupStubServer.WupHandler() {
            @Override
            public void handle(UniPacket request, UniPacket response) throws Exception {
                AddUserTagInfoReq req = request.get("req");
                AddUserTagInfoRsp rsp = new AddUserTagInfoRsp();
                rsp.userNums = followerCounts(server, req.userTags);
                response.put("rsp", rsp);
            }
        });
        server.register("coolRead", "deleteUserTagInfo", new WupStubServer.WupHandler() {
            @Override
            public void handle(UniPacket request, UniPacket response) throws Exception {
                DeleteUserTagInfoReq req = request.get("req");
                DeleteUserTagInfoRsp rsp = new DeleteUserTagInfoRsp();
                rsp.userNums = followerCounts(server, req.userTags);
                response.put("rsp", rsp);
            }
        });
        server.register("coolRead", "getUserTagInfo", new WupStubServer.WupHandler() {
            @Override
            public void handle(UniPacket request, UniPacket response) throws Exception {
                GetUserTagInfoReq req = request.get("req");
                GetUserTagInfoRsp rsp = new GetUserTagInfoRsp();
                rsp.userTags = new ArrayList<UserTag>(followedTags(server, user(req.qbId, req.guid)).values());
                response.put("rsp", rsp);
            }
        });
        server.register("coolRead", "checkUserTagInfo", new WupStubServer.WupHandler() {
            @Override
            public void handle(UniPacket request, UniPacket response) throws Exception {
                CheckUserTagInfoReq req = request.get("req");
                Map<String, UserTag> followed = followedTags(server, user(req.qbId, req.guid));
                CheckUserTagInfoRsp rsp = new CheckUserTagInfoRsp();
                rsp.tagStatus = new HashMap<String, Integer>();
                List<UserTag> asked = req.tags != null ? req.tags : req.userTags;
                if (asked != null) {
                    for (UserTag tag : asked) {
                        String id = tag.tagId != null && !tag.tagId.isEmpty() ? tag.tagId : tag.userId;
                        rsp.tagStatus.put(id, followed.containsKey(id) ? 1 : 0);
                    }
                }
                response.put("rsp", rsp);
            }
        });
        server.register("videoAppPersonal", "reportAction", new WupStubServer.WupHandler() {
            @Override
            public void handle(UniPacket request, UniPacket response) throws Exception {
                response.put("", 0);
            }
        });
        server.register("videoAppPersonal", "getActionHistory", new WupStubServer.WupHandler() {
            @Override
            public void handle(UniPacket request, UniPacket response) throws Exception {
                GetActionHistoryReq req = request.get("req");
                String user = user(req.qbId, req.guid);
                LinkedHashMap<Long, ReportActionItem> latest = new LinkedHashMap<Long, ReportActionItem>();
                for (UniPacket p : server.received("videoAppPersonal", "reportAction")) {
                    ReportActionReq report = p.get("req");
                    if (report.actionType != req.actionType || !user.equals(user(report.qbId, report.guid))
                            || report.items == null) {
                        continue;
                    }
                    for (ReportActionItem item : report.items) {
                        latest.remove(item.videoId);
                        latest.put(item.videoId, item);
                    }
                }
                GetActionHistoryRsp rsp = new GetActionHistoryRsp();
                rsp.videoList = new ArrayList<HistoryVideoInfo>();
                for (ReportActionItem item : latest.values()) {
                    HistoryVideoInfo info = new HistoryVideoInfo();
                    info.videoId = item.videoId;
                    info.actionTime = (int) item.time;
                    info.title = item.extInfo1;
                    info.coverUrl = item.extInfo2;
                    rsp.videoList.add(info);
                }
                // newest action first
                java.util.Collections.sort(rsp.videoList, new java.util.Comparator<HistoryVideoInfo>() {
                    @Override
                    public int compare(HistoryVideoInfo a, HistoryVideoInfo b) {
                        return a.actionTime == b.actionTime ? 0 : (a.actionTime > b.actionTime ? -1 : 1);
                    }
                });
                response.put("rsp", rsp);
            }
        });
        server.register("videoApp", "getFeedsVideos", new WupStubServer.WupHandler() {
            @Override
            public void handle(UniPacket request, UniPacket response) throws Exception {
                // The stored videos after the cursor: pageSize of them (10 when unset). A load-more
                // page (flags 1) continues from the cursor this server put in the extras of its last
                // answer, which the client sends back as reportParams.
                GetAppFeedsVideosReq req = request.get("req");
                String cursor = req.flags == 1 && req.reportParams != null ? req.reportParams.get("cursor") : req.lastCursor;
                int count = req.pageSize > 0 ? Math.min(req.pageSize, 20) : 10;
                GetAppFeedsVideosRsp rsp = new GetAppFeedsVideosRsp();
                rsp.videos = new ArrayList<AppFeedsRecommendedVideo>();
                synchronized (VidHandlers.this) {
                    int from = 0;
                    for (int i = 0; i < feeds.size(); i++) {
                        if (feeds.get(i).videoId.equals(cursor)) {
                            from = i + 1;
                        }
                    }
                    int to = Math.min(from + count, feeds.size());
                    for (AppFeedsRecommendedVideo feed : feeds.subList(from, to)) {
                        // The author's circle counts the users following the author now.
                        UserTag author = new UserTag();
                        author.tagId = feed.video.circleInfo.circleId;
                        feed.video.circleInfo.memberCount = followerCounts(server, java.util.Collections.singletonList(author)).get(author.tagId);
                        rsp.videos.add(feed);
                    }
                    rsp.extInfo = new HashMap<String, String>();
                    rsp.extInfo.put("cursor", to > 0 ? feeds.get(to - 1).videoId : "");
                    rsp.hasMore = to < feeds.size() ? 1 : 0;
                }
                rsp.profile = req.profile != null ? req.profile : new AppProfile();
                response.put("rsp", rsp);
            }
        });
        WupStubServer.WupHandler ack = new WupStubServer.WupHandler() {
            @Override
            public void handle(UniPacket request, UniPacket response) throws Exception {
                response.put("", 0);
            }
        };
        server.register("videotagrecommender", "*", ack);
        server.register("videocenter", "setVideoPraise", ack);
        server.register("livestat", "reportRecommendPlay", ack);
        server.register("newLogProxy", "*", ack);
    }

    static String user(String qbId, String guid) {
        return qbId != null && !qbId.isEmpty() ? "qb:" + qbId : "guid:" + guid;
    }

    /** The tags the user follows after all add and delete requests so far, by tag id. */
    static Map<String, UserTag> followedTags(WupStubServer server, String user) {
        LinkedHashMap<String, UserTag> followed = new LinkedHashMap<String, UserTag>();
        for (UniPacket p : server.received("coolRead", null)) {
            if ("addUserTagInfo".equals(p.getFuncName())) {
                AddUserTagInfoReq req = p.get("req");
                if (user.equals(user(req.qbId, req.guid)) && req.userTags != null) {
                    for (UserTag tag : req.userTags) {
                        followed.put(tag.tagId, tag);
                    }
                }
            } else if ("deleteUserTagInfo".equals(p.getFuncName())) {
                DeleteUserTagInfoReq req = p.get("req");
                if (user.equals(user(req.qbId, req.guid)) && req.userTags != null) {
                    for (UserTag tag : req.userTags) {
                        followed.remove(tag.tagId);
                    }
                }
            }
        }
        return followed;
    }

    /** How many users follow each of the tags now. */
    static Map<String, Integer> followerCounts(WupStubServer server, List<UserTag> tags) {
        HashMap<String, HashMap<String, Boolean>> followers = new HashMap<String, HashMap<String, Boolean>>();
        for (UniPacket p : server.received("coolRead", null)) {
            boolean add = "addUserTagInfo".equals(p.getFuncName());
            if (!add && !"deleteUserTagInfo".equals(p.getFuncName())) {
                continue;
            }
            String user;
            ArrayList<UserTag> changed;
            if (add) {
                AddUserTagInfoReq req = p.get("req");
                user = user(req.qbId, req.guid);
                changed = req.userTags;
            } else {
                DeleteUserTagInfoReq req = p.get("req");
                user = user(req.qbId, req.guid);
                changed = req.userTags;
            }
            if (changed == null) {
                continue;
            }
            for (UserTag tag : changed) {
                HashMap<String, Boolean> users = followers.get(tag.tagId);
                if (users == null) {
                    users = new HashMap<String, Boolean>();
                    followers.put(tag.tagId, users);
                }
                if (add) {
                    users.put(user, Boolean.TRUE);
                } else {
                    users.remove(user);
                }
            }
        }
        HashMap<String, Integer> counts = new HashMap<String, Integer>();
        if (tags != null) {
            for (UserTag tag : tags) {
                HashMap<String, Boolean> users = followers.get(tag.tagId);
                counts.put(tag.tagId, users != null ? users.size() : 0);
            }
        }
        return counts;
    }
}
