package com.tencent.mtt.browser.video.facade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A feeds video as the feeds pages, the detail page and the player hand it to each other.
 */
public class VideoInfo {
    public String videoId = null;
    public String vid = null;
    public String videoIdStr = null;
    public String feedsId = null;
    public String title = null;
    public String videoTitle = null;
    public String summary = null;
    public String author = null;
    public String coverUrl = null;
    public String imageUrl = null;
    public String posterUrl = null;
    public String videoUrl = null;
    public String playUrl = null;
    public String barePlayUrl = null;
    public String cdnUrl = null;
    public String cdnBackupUrl = null;
    public String host = null;
    public int timeoutMs = 0;
    public String webUrl = null;
    public String pageUrl = null;
    public String jumpUrl = null;
    public String commentUrl = null;
    public String reportUrl = null;
    public String shareUrl = null;
    public String shareText = null;
    public int shareNum = 0;
    public int duration = 0;
    public String durationText = null;
    public String extraInfo = null;
    public int videoType = 0;
    public int videoFormat = 0;
    public int uiStyle = 0;
    public int category = 0;
    public int channelId = 0;
    public String sessionId = null;
    public int sniffTime = 0;
    public int position = 0;
    public int publishTime = 0;
    public int playCount = 0;
    public int commentCount = 0;
    public int likeCount = 0;
    public int shareCount = 0;
    public int praiseCount = 0;
    public String tags = null;
    public Map<String, String> statKey = null;
    public Object playConfig = null;
    public boolean isLive = false;
    public boolean isLocalVideo = false;
    public boolean isPlayed = false;
    public boolean autoPlay = false;
    public boolean exposed = false;
    public boolean needFullscreenReport = false;

    public String userId = null;
    public String userName = null;
    public String userIcon = null;
    public String userDesc = null;
    public String userIconUrl = null;
    public String userClickUrl = null;
    public String userTitle = null;
    public int followedState = -1;

    public String authorId = null;
    public String authorName = null;
    public String authorIcon = null;
    public String authorAvatar = null;
    public String authorDesc = null;
    public String authorSignature = null;
    public String authorType = null;
    public boolean authorFollowed = false;
    public int followerCount = 0;

    public String circleId = null;
    public String circleName = null;
    public String circleUrl = null;
    public String circleIcon = null;
    public int circleType = 0;
    public int memberCount = 0;

    public String sourceName = null;
    public String sourceIcon = null;

    public boolean hasAd = false;
    public VideoAdInfo adInfo = null;

    public Map<String, String> reportInfo = null;
    public Map<String, String> feedsReportInfo = null;
    public Map<String, String> extInfo = null;
    public Map<String, String> extraData = null;
    public Map<String, String> reportData = null;
    public HashMap<String, Object> extras = null;
    public HashMap<String, String> feedbackMap = null;
    public ArrayList<String> feedbackItems = null;
    public ArrayList<String> commentItems = null;
}
