package com.taf.stub.handlers;

import MTT.AddUserTagInfoReq;
import MTT.AddUserTagInfoRsp;
import MTT.CheckUserTagInfoReq;
import MTT.CheckUserTagInfoRsp;
import MTT.DeleteUserTagInfoReq;
import MTT.DeleteUserTagInfoRsp;
import MTT.GetActionHistoryReq;
import MTT.GetActionHistoryRsp;
import MTT.GetZXCircleInfoReq;
import MTT.GetZXCircleInfoRsp;
import MTT.GetZXListsReq;
import MTT.GetZXListsRsp;
import MTT.HomepageFeedsItemData;
import MTT.HomepageFeedsStat;
import MTT.HomepageFeedsUI54;
import MTT.HomepageFeedsVideo;
import MTT.HomepageFeedsWatchedInfo;
import MTT.GetUserTagInfoReq;
import MTT.GetUserTagInfoRsp;
import MTT.HistoryVideoInfo;
import MTT.ReportActionItem;
import MTT.ReportActionReq;
import MTT.UserTag;

import com.taf.JceOutputStream;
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
import com.tencent.mtt.browser.video.search.MTT.OneRes;
import com.tencent.mtt.browser.video.search.MTT.ReqStruct;
import com.tencent.mtt.browser.video.search.MTT.ResStruct;
import com.tencent.mtt.browser.video.search.MTT.SearchHotTagsRsp;
import com.tencent.mtt.browser.video.search.ShortVideoRecall.SearchReq;
import com.tencent.mtt.browser.video.search.ShortVideoRecall.SearchRetStatus;
import com.tencent.mtt.browser.video.search.ShortVideoRecall.SearchRsp;
import com.tencent.mtt.browser.video.search.ShortVideoRecall.SearchRspItem;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in answers for the video servants. Followed user tags (coolRead) and the
 * user-centre history (videoAppPersonal) are what earlier requests of the same user wrote; the
 * feeds (videoApp.getFeedsVideos) page through the videos a test stored with {@link #publish}
 * (none until then); reports are acknowledged. Search (hot words, suggestions, results) matches
 * the titles of the stored videos; a user's home (coolRead getZXCircleInfo / getZXLists) shows
 * the author of that user id and the videos they published. Sign-in (circle.login) has no
 * answer, so it fails as before.
 */
public class VidHandlers implements WupStubServer.Registrar {
    private final ArrayList<AppFeedsRecommendedVideo> feeds = new ArrayList<AppFeedsRecommendedVideo>();
    private WupStubServer server;
    /** Videos of a user's home page answered at once. */
    static final int USER_HOME_PAGE = 10;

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
        feed.video.authorName = userName;
        feed.video.authorId = userName;
        feed.video.publishTime = (int) (System.currentTimeMillis() / 1000);
        // Without a cover of its own, the video's picture is taken from the video itself.
        feed.video.coverUrl = videoUrl;
        // The video's comment page, on this server.
        feed.commentUrl = server.getAddress() + "/comment?vid=" + videoId;
        feed.video.commentUrl = feed.commentUrl;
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
        this.server = server;
        server.registerPage("/comment", new WupStubServer.PageHandler() {
            @Override
            public String page(Map<String, String> query) {
                return commentPage(query.get("vid"));
            }
        });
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
                // A video's detail page (sort type 1) asks from the video its cursor names.
                GetAppFeedsVideosReq req = request.get("req");
                String cursor = req.flags == 1 && req.reportParams != null ? req.reportParams.get("cursor") : req.lastCursor;
                boolean fromCursor = req.sortType == 1 && req.flags != 1;
                int count = req.pageSize > 0 ? Math.min(req.pageSize, 20) : 10;
                GetAppFeedsVideosRsp rsp = new GetAppFeedsVideosRsp();
                rsp.videos = new ArrayList<AppFeedsRecommendedVideo>();
                synchronized (VidHandlers.this) {
                    int from = 0;
                    for (int i = 0; i < feeds.size(); i++) {
                        if (feeds.get(i).videoId.equals(cursor)) {
                            from = fromCursor ? i : i + 1;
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
        server.register("videoApp", "getSearchHotTags", new WupStubServer.WupHandler() {
            @Override
            public void handle(UniPacket request, UniPacket response) throws Exception {
                // The titles of the newest videos.
                SearchHotTagsRsp rsp = new SearchHotTagsRsp();
                rsp.tags = new ArrayList<String>();
                synchronized (VidHandlers.this) {
                    for (int i = feeds.size() - 1; i >= 0 && rsp.tags.size() < 10; i--) {
                        rsp.tags.add(feeds.get(i).video.title);
                    }
                }
                response.put("rsp", rsp);
            }
        });
        server.register("svsmart", "get_hint", new WupStubServer.WupHandler() {
            @Override
            public void handle(UniPacket request, UniPacket response) throws Exception {
                ReqStruct req = request.get("req");
                ResStruct res = new ResStruct();
                res.results = new ArrayList<OneRes>();
                for (AppFeedsRecommendedVideo feed : matching(req.query)) {
                    OneRes one = new OneRes();
                    one.resultId = feed.video.videoId;
                    one.title = feed.video.title;
                    one.imageUrl = feed.video.coverUrl;
                    res.results.add(one);
                }
                response.put("res_list", res);
            }
        });
        server.register("svsearch", "verticalSearch", new WupStubServer.WupHandler() {
            @Override
            public void handle(UniPacket request, UniPacket response) throws Exception {
                // Each found video as the search page reads it: its id is the last of three
                // "_"-separated parts of the title, the rest is a JSON object in the URL.
                SearchReq req = request.get("stReq");
                SearchRsp rsp = new SearchRsp();
                rsp.status = new SearchRetStatus();
                rsp.items = new ArrayList<SearchRspItem>();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                for (AppFeedsRecommendedVideo feed : matching(req.word != null ? req.word.keyword : null)) {
                    JSONObject json = new JSONObject();
                    json.put("name", feed.video.title);
                    json.put("icon", feed.video.coverUrl);
                    json.put("click", String.valueOf(feed.video.playCount));
                    json.put("create_time", format.format(new Date(feed.video.publishTime * 1000L)));
                    json.put("run_time", feed.video.duration);
                    SearchRspItem item = new SearchRspItem();
                    item.title = "shortvideo_video_" + feed.video.videoId;
                    item.url = json.toString();
                    rsp.items.add(item);
                }
                rsp.total = rsp.items.size();
                response.put("stRsp", rsp);
            }
        });
        server.register("coolRead", "getZXCircleInfo", new WupStubServer.WupHandler() {
            @Override
            public void handle(UniPacket request, UniPacket response) throws Exception {
                GetZXCircleInfoReq req = request.get("req");
                GetZXCircleInfoRsp rsp = new GetZXCircleInfoRsp();
                rsp.userId = req.userId;
                for (AppFeedsRecommendedVideo feed : publishedBy(req.userId)) {
                    rsp.userName = feed.video.userName;
                    rsp.videoCount++;
                    rsp.likeCount += feed.video.likeCount;
                }
                UserTag user = new UserTag();
                user.tagId = req.userId;
                rsp.fansCount = followerCounts(server, java.util.Collections.singletonList(user)).get(req.userId);
                response.put("rsp", rsp);
            }
        });
        server.register("coolRead", "getZXLists", new WupStubServer.WupHandler() {
            @Override
            public void handle(UniPacket request, UniPacket response) throws Exception {
                // The user's videos, newest first, a page at a time; the page reached goes back in
                // the watched info, which the client sends with its next request.
                GetZXListsReq req = request.get("req");
                HomepageFeedsWatchedInfo watched = req.watchedInfo != null ? req.watchedInfo.get(req.listType) : null;
                int page = watched != null ? watched.page : 0;
                ArrayList<AppFeedsRecommendedVideo> videos = publishedBy(req.userId);
                java.util.Collections.reverse(videos);
                int from = Math.min(page * USER_HOME_PAGE, videos.size());
                int to = Math.min(from + USER_HOME_PAGE, videos.size());
                GetZXListsRsp rsp = new GetZXListsRsp();
                rsp.items = new ArrayList<HomepageFeedsItemData>();
                for (AppFeedsRecommendedVideo feed : videos.subList(from, to)) {
                    HomepageFeedsUI54 ui = new HomepageFeedsUI54();
                    ui.video = new HomepageFeedsVideo();
                    ui.video.title = feed.video.title;
                    ui.video.videoUrl = feed.video.videoUrl;
                    ui.video.coverUrl = feed.video.coverUrl;
                    ui.video.duration = feed.video.duration;
                    ui.stat = new HomepageFeedsStat();
                    ui.stat.playCount = feed.video.playCount;
                    ui.stat.commentCount = feed.video.commentCount;
                    ui.stat.likeCount = feed.video.likeCount;
                    ui.stat.shareCount = feed.video.shareCount;
                    JceOutputStream out = new JceOutputStream();
                    out.setServerEncoding("UTF-8");
                    ui.writeTo(out);
                    HomepageFeedsItemData data = new HomepageFeedsItemData();
                    data.itemId = "video_" + feed.video.videoId;
                    data.uiStyle = 54;
                    data.uiData = out.toByteArray();
                    data.extraData = new HashMap<String, String>();
                    rsp.items.add(data);
                }
                rsp.retCode = to < videos.size() ? 0 : -5007;
                HomepageFeedsWatchedInfo next = new HomepageFeedsWatchedInfo();
                next.page = page + 1;
                next.cursor = to > from ? String.valueOf(videos.get(to - 1).video.videoId) : "";
                rsp.watchedInfo = new HashMap<Integer, HomepageFeedsWatchedInfo>();
                rsp.watchedInfo.put(req.listType, next);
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

    /**
     * A video's comment page: its title, author and comments, newest first; a comment the user
     * posts is added at the top when the app hands it over (window.x5TweetSuccess). Null for a
     * video the server does not hold.
     */
    synchronized String commentPage(String vid) {
        for (AppFeedsRecommendedVideo feed : feeds) {
            if (feed.videoId.equals(vid)) {
                StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
                        .append(escape(feed.video.title)).append("</title><script>")
                        .append("function x5TweetSuccess(c){var li=document.createElement('li');")
                        .append("li.textContent=(c.nickName||'')+': '+(c.content||'');")
                        .append("var ul=document.getElementById('comments');ul.insertBefore(li,ul.firstChild);}")
                        .append("</script></head><body><h3>").append(escape(feed.video.title)).append("</h3><p>")
                        .append(escape(feed.video.authorName)).append("</p><ul id=\"comments\">");
                for (int i = feed.comments.size() - 1; i >= 0; i--) {
                    AppCommentInfo c = feed.comments.get(i);
                    html.append("<li>").append(escape(c.nickName)).append(": ").append(escape(c.content)).append("</li>");
                }
                return html.append("</ul></body></html>").toString();
            }
        }
        return null;
    }

    static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The stored videos whose title holds the words (ignoring case); none for an empty query. */
    synchronized ArrayList<AppFeedsRecommendedVideo> matching(String query) {
        ArrayList<AppFeedsRecommendedVideo> found = new ArrayList<AppFeedsRecommendedVideo>();
        String q = query != null ? query.trim().toLowerCase() : "";
        if (!q.isEmpty()) {
            for (AppFeedsRecommendedVideo feed : feeds) {
                if (feed.video.title != null && feed.video.title.toLowerCase().contains(q)) {
                    found.add(feed);
                }
            }
        }
        return found;
    }

    /** The stored videos of the user id, oldest first. */
    synchronized ArrayList<AppFeedsRecommendedVideo> publishedBy(String userId) {
        ArrayList<AppFeedsRecommendedVideo> found = new ArrayList<AppFeedsRecommendedVideo>();
        for (AppFeedsRecommendedVideo feed : feeds) {
            if (feed.video.userInfo.userId.equals(userId)) {
                found.add(feed);
            }
        }
        return found;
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
