/*
 * Bridges video commands and watch-history queries from web pages to the native video player.
 * handleJsCommand parses a JSON command on the caller's thread. It then dispatches on "cmd" on the
 * main thread: "play" opens the URL in the player manager, "redirect" answers through the page
 * callback, and sniff commands can call a named page function back. History queries read records
 * from the player manager's data manager or its history cursor, and each record is rendered
 * through fillHistoryJson. callJavascript and invokeCallback build javascript: URLs that the
 * JsApiWebCallback dispatches into the page.
 */
package com.tencent.mtt.browser.video;

import android.database.Cursor;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.browser.jsextension.facade.JsApiWebCallback;
import com.tencent.mtt.browser.video.engine.H5VideoPlayerManager;
import com.tencent.mtt.browser.video.engine.VideoEpisodeLoader;
import com.tencent.mtt.browser.video.facade.IVideoJsHandler;
import com.tencent.mtt.video.browser.export.data.H5VideoHistoryInfo;
import com.tencent.mtt.video.browser.export.data.IVideoDataManager;
import com.tencent.mtt.video.browser.export.db.VideoDbUtils;
import com.tencent.mtt.video.export.H5VideoInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Pattern;

public class VideoJsBridgeHandler implements IVideoJsHandler {
    /**
     * Accepts a JavaScript identifier or a dotted path of identifiers, such as "app.onPlay" or
     * "$cb", and rejects anything with spaces, brackets or quotes, such as "alert(1)".
     * isCallbackName requires the whole string to match because the name is spliced unescaped into
     * a javascript: URL.
     */
    private static final Pattern CALLBACK_NAME =
            Pattern.compile("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");

    private static boolean isCallbackName(String name) {
        return CALLBACK_NAME.matcher(name).matches();
    }
    /**
     * Returns false only when param is not valid JSON. Everything else runs later on the main
     * thread, so true means the command was queued, not that it succeeded.
     */
    @Override
    public boolean handleJsCommand(JsApiWebCallback cb, String param, String callback, String pageUrl,
            String pageTitle) {
        JSONObject json;
        try {
            json = new JSONObject(param);
        } catch (Exception e) {
            return false;
        }

        BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
            @Override
            public void run() {

                String cmd;
                String url;
                String mimeType = null;
                String refer = null;
                String sourceRefer = null;
                String poster = null;
                String title = null;
                String videoId;

                try {
                    // A missing "cmd" key throws JSONException, and the outer catch turns that
                    // into a silent return.
                    cmd = json.getString("cmd");
                    if (null == cmd) {
                        return;
                    }

                    // A nonzero status shows a failure toast whose wording depends on "next": 1
                    // gives the next-episode text and any other value the previous-episode text.
                    // Status 0 falls through to the shared url handling below.
                    if (cmd.equals("otherSniffVideo")) {
                        int status = json.getInt("status");
                        int nextFlag = json.getInt("next");

                        if (status != 0) {
                            String s = nextFlag == 1 ? "下" : "上";
                            MttToaster.show(s + "一集加载失败", 0);
                            return;
                        }
                    } else if (cmd.equals("redirect")) {
                        // videoId must be an integer in the JSON. It is turned into text and back
                        // into an int, so 42 reaches sendCallbackWithCode as 42.
                        videoId = json.getInt("videoId") + "";
                        url = json.getString("url");

                        // poster and title are optional but are read in order. If poster is
                        // missing, the exception also skips title, which leaves both null.
                        try {
                            poster = json.getString("poster");
                            title = json.getString("title");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        cb.sendCallbackWithCode(url, Integer.parseInt(videoId), poster, title);

                        StatManager.getInstance().recordAction("ZZNV1");
                        return;
                    } else if (cmd.equals("play")) {
                        url = json.getString("url");
                        if (null == url) {
                            return;
                        }

                        // 先关闭loading提示框
                        VideoLoadingToast.getInstance().showLoading(false);

                        // The player gets the sniffed URL together with the page's URL and title,
                        // so it can relate playback to the page that asked for it.
                        H5VideoInfo info = new H5VideoInfo();
                        info.mVideoUrl = url;
                        info.mWebUrl = pageUrl;
                        info.mWebTitle = pageTitle;
                        // URLs with this scheme also get the plugin MIME type; all other URLs
                        // leave mMimeType unset.
                        if (url.startsWith("qvod://")) {
                            info.mMimeType = "application/qvod-plugin";
                        }

                        LogUtils.d("VideoSniffer", "convertFlash2Video finish");

                        H5VideoPlayerManager.getInstance().showVideo(info);

                        return;
                    }

                    // Every other command, including sniffVideoPlay and an otherSniffVideo with
                    // status 0, needs a "url" key; without one the command is dropped.
                    url = json.getString("url");
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                int cbData = 0;
                String url_cb = null;
                int curIndex = 0;
                int totalSize = 0;
                int videosrcnum = -1;
                // Fields are read in a fixed order, and the first missing key stops the rest,
                // which keep their defaults. With no "total", totalSize stays 0, videosrcnum stays
                // -1, and mimeType through title stay null. Only sniffVideoPlay reads cbData and
                // callback, so only that command can notify the page.
                try {
                    if (cmd.equals("sniffVideoPlay")) {
                        cbData = json.getInt("cbData");
                        url_cb = json.getString("callback");
                    }
                    curIndex = json.getInt("curIndex");
                    totalSize = json.getInt("total");
                    videosrcnum = json.getInt("videoId");
                    mimeType = json.getString("mimeType");
                    refer = json.getString("refer");
                    sourceRefer = json.getString("sourceRefer");
                    poster = json.getString("poster");
                    title = json.getString("title");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // 如果是嗅探播放，则增加个回调通知网页
                if (null != url) {
                    if (url.startsWith("qvod://")) {

                    }

                    // 发callback给网页
                    String callback2 = url_cb;
                    // The page is called back only when a callback name was given and it passes
                    // CALLBACK_NAME. For example, "cb.done" with cbData 3 yields
                    // javascript:cb.done({"cbData":3,"status":0}).
                    if (null != callback2 && isCallbackName(callback2)) {
                        JSONObject jo = new JSONObject();
                        try {
                            jo.put("cbData", cbData);
                            jo.put("status", 0);
                        } catch (Exception e) {
                            return;
                        }

                        cb.dispatchInit("javascript:" + callback2 + "(" + jo.toString() + ")");
                    }
                    LogUtils.d("videoReportReq", "videoId from button \n" + videosrcnum);
                    LogUtils.d("videoReportReq", "url from button \n " + refer);
                }
            }
        });

        return true;
    }

    /**
     * The request and notify hooks ignore their input.
     */
    @Override
    public void onJsRequest(String param, String callback) {

    }

    @Override
    public void onJsNotify(String param, String callback) {

    }

    /**
     * Queries are never handled here, and isEnabled below also reports false.
     */
    @Override
    public boolean handleJsQuery(String param, String callback) {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    /**
     * Returns "{}" when no last history is stored. Otherwise it writes fewer keys than
     * fillHistoryJson, and a played time of 0 is sent as -1, so 0 becomes -1 while 1500 stays
     * 1500. A JSONException keeps the keys written before it.
     */
    @Override
    public String getLastHistoryJson() {
        H5VideoHistoryInfo info = H5VideoPlayerManager.loadLastHistoryInfo();
        JSONObject json = new JSONObject();
        if (null != info) {
            try {
                json.put("title", info.mDramaInfo.mDramaName);
                json.put("totalcount", info.mCurrentEpisodeInfo.mTotalCount);
                json.put("currentsubid", info.mCurrentEpisodeInfo.mCurrentSubId);
                json.put("totaltime", info.mCurrentEpisodeInfo.mTotalTime);

                long time = (info.mCurrentEpisodeInfo.mPlayedTime == 0) ? -1 : info.mCurrentEpisodeInfo.mPlayedTime;
                json.put("playtime", time);
            } catch (JSONException f) {
                f.printStackTrace();
            }
        }

        return json.toString();
    }

    /**
     * Writes one history record into json and lets any JSONException reach the caller. For list
     * show type 2 the counts come from set numbers. Otherwise totalcount falls back to mMaxSubId
     * when mTotalCount is 0, so a total of 0 with a max sub id of 12 gives 12.
     */
    public void fillHistoryJson(JSONObject json, H5VideoHistoryInfo info) throws JSONException {
        json.put("title", info.mDramaInfo.mDramaName);

        if (info.mDramaInfo.mListItemShowType == 2) {
            json.put("totalcount", info.mCurrentEpisodeInfo.mMaxSetNum);
            json.put("currentsubid", info.mCurrentEpisodeInfo.mSetNum);
        } else {
            if (info.mCurrentEpisodeInfo.mTotalCount == 0) {
                json.put("totalcount", info.mCurrentEpisodeInfo.mMaxSubId);
            } else {
                json.put("totalcount", info.mCurrentEpisodeInfo.mTotalCount);
            }
            json.put("currentsubid", info.mCurrentEpisodeInfo.mCurrentSubId);
        }

        json.put("totaltime", info.mCurrentEpisodeInfo.mTotalTime);

        long time = (info.mCurrentEpisodeInfo.mPlayedTime == 0) ? -1 : info.mCurrentEpisodeInfo.mPlayedTime;
        json.put("playtime", time);
        json.put("videoId", info.mVisiInfo.mVideoId);

        int src = VideoDbUtils.getSrcFromDramaId(info.mDramaInfo.mDramaId);
        json.put("src", src);

        json.put("playUrl", info.mCurrentEpisodeInfo.mWebUrl);

        // An id longer than 10 characters takes the first branch unless the drama type is 3: type
        // 5 gives 6 and any other type gives 5. Otherwise show type 2 gives 3; drama type 1 gives
        // 1 for show type 0 and 2 for other show types; type 2 gives 1; type 3 gives 4; all
        // remaining types give 1. For example, an 8-character id with type 3 and show type 1 gives
        // 4.
        if (info.mVisiInfo.mVideoId.length() > 10 && info.mDramaInfo.mDramaType != 3) {
            if (info.mDramaInfo.mDramaType == 5)
                json.put("videoType", 6);
            else
                json.put("videoType", 5);
        } else {
            if (info.mDramaInfo.mListItemShowType == 2) {
                json.put("videoType", 3);
            } else if (info.mDramaInfo.mDramaType == 1) {
                if (info.mDramaInfo.mListItemShowType == 0) {
                    json.put("videoType", 1);
                } else {
                    json.put("videoType", 2);
                }
            } else if (info.mDramaInfo.mDramaType == 2) {
                json.put("videoType", 1);
            } else if (info.mDramaInfo.mDramaType == 3) {
                json.put("videoType", 4);
            } else {
                json.put("videoType", 1);
            }
        }

        // True only when the total count equals the highest sub id, as with 24 and 24. A total of
        // 0 with a max sub id of 12 gives false.
        json.put("isFinishUpdate", info.mCurrentEpisodeInfo.mTotalCount == info.mCurrentEpisodeInfo.mMaxSubId);
    }

    /**
     * Any exception while reaching the data manager returns null, while an unknown id returns
     * "{}", so callers can get two different empty results.
     */
    @Override
    public String getHistoryJsonByVideoId(String videoid) {
        H5VideoHistoryInfo info;
        try {
            IVideoDataManager manager = H5VideoPlayerManager.getInstance().getDataManager();
            info = manager.getHistoryByVideoId(videoid);
        } catch (Exception e) {
            return null;
        }

        JSONObject json = new JSONObject();
        if (null != info) {
            try {
                fillHistoryJson(json, info);
            } catch (JSONException f) {
                f.printStackTrace();
            }
        }

        return json.toString();
    }

    /**
     * Pages through the history cursor using "start" and "length" from param. The default
     * {"history":[],"total":0} is returned for invalid JSON, for an empty page, and for any
     * exception, including a missing key.
     */
    @Override
    public String getHistoryListJson(String param, String callback) {
        JSONObject resultJson = new JSONObject();
        JSONArray array = new JSONArray();

        try {
            resultJson.put("history", array);
            resultJson.put("total", 0);
        } catch (JSONException f) {
        }

        JSONObject json;
        Cursor cursor = null;

        try {
            json = new JSONObject(param);
        } catch (Exception e) {
            return resultJson.toString();
        }

        try {
            cursor = H5VideoPlayerManager.getHistoryCursor();
            int begin = json.getInt("start");
            int length = json.getInt("length");
            JSONArray historyArray = new JSONArray();
            if (null != cursor && cursor.getCount() > 0) {
                int end;
                // end is capped at the row count. With 5 rows, start 3 and length 10, rows 3 and 4
                // are read; a start at or beyond the count reads no rows.
                if (cursor.getCount() <= begin + length) {
                    end = cursor.getCount();
                } else {
                    end = begin + length;
                }

                for (int position = begin; position < end; position++) {
                    // moveToPosition fails for negative or out-of-range positions; those positions
                    // are skipped and the loop continues.
                    if (!cursor.moveToPosition(position)) {
                        continue;
                    }

                    H5VideoHistoryInfo info = VideoDbUtils.cursorToVideoHistoryInfo(cursor);
                    // Only a page that begins at row 0 records that row through
                    // setLastHistoryInfo.
                    if (position == 0) {
                        H5VideoPlayerManager.setLastHistoryInfo(info);
                    }

                    JSONObject historyJson = new JSONObject();
                    fillHistoryJson(historyJson, info);
                    // Each entry goes into the array as a JSON string, not a nested object, so the
                    // page has to parse every element again.
                    historyArray.put(historyJson.toString());
                }
            }

            if (historyArray.length() > 0) {
                resultJson = new JSONObject();
                try {
                    resultJson.put("history", historyArray);
                    if (null != cursor) {
                        // total is the full row count, not the page size: 20 rows read 10 at a
                        // time still report 20.
                        resultJson.put("total", cursor.getCount());
                    }
                } catch (JSONException f) {
                    f.printStackTrace();
                }

                LogUtils.d("HistoryDebug", "getHistory: " + resultJson);

                return resultJson.toString();
            }
        } catch (Exception e) {

        } finally {
            // The cursor is closed on every path, including the return inside the try and any
            // caught exception.
            if (null != cursor) {
                cursor.close();
            }
        }

        return resultJson.toString();
    }

    /**
     * A new loader is made for each call, so this handler keeps no episode or download state
     * between calls.
     */
    @Override
    public void parseEpisodeJson(String vid, String str) {
        VideoEpisodeLoader loader = new VideoEpisodeLoader();
        loader.parseEpisodeJson(vid, str);
    }

    @Override
    public boolean parseDownloadJson(String param) {
        VideoEpisodeLoader loader = new VideoEpisodeLoader();
        return loader.parseDownloadJson(param);
    }

    /**
     * Always returns "{}"; param is not read.
     */
    @Override
    public String getPageInfoJson(String param) {
        JSONObject json = new JSONObject();

        return json.toString();
    }

    /**
     * Does nothing when the player manager holds no last history; otherwise the record is handed
     * to the history manager for playback.
     */
    @Override
    public void playLastHistory() {
        H5VideoPlayerManager manager = H5VideoPlayerManager.getInstance();
        H5VideoHistoryInfo info = manager.getLastHistoryInfo();

        if (null != info) {
            VideoHistoryManager.getInstance().playHistory(info);
        }
    }

    /**
     * Always returns the empty host list {"host":[]}, whatever param holds.
     */
    @Override
    public String getHostListJson(String param) {
        JSONObject json = new JSONObject();
        try {
            json.put("host", new JSONArray());
        } catch (JSONException e) {
        }
        return json.toString();
    }

    /**
     * Builds javascript:methodName.call(this,args...) and dispatches it. Strings are
     * single-quoted, with backslashes escaped before quotes so the backslashes added for quotes
     * are not doubled: it's becomes 'it\'s'. Other arguments use their string form, so a
     * JSONObject appears as its JSON text and null as null. methodName is inserted as given.
     */
    public void callJavascript(JsApiWebCallback cb, String methodName, Object... args) {
        StringBuilder sb = new StringBuilder();
        sb.append("javascript:").append(methodName).append(".call(this");

        for (Object arg : args) {
            sb.append(",");
            if (arg instanceof String) {
                sb.append("'").append(((String) arg).replace("\\", "\\\\").replace("'", "\\'")).append("'");
            } else {
                sb.append(arg);
            }
        }

        sb.append(")");

        cb.dispatchInit(sb.toString());

    }

    /**
     * Wraps callback in parentheses so that an expression can serve as the call target, giving
     * javascript:(fn).call(this,{}) with an empty JSON object as the only argument. An
     * OutOfMemoryError while building the string is logged and the call is dropped.
     */
    @Override
    public void invokeCallback(JsApiWebCallback cb, String url, int videoSrc, String callback) {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("(").append(callback).append(")");

            callJavascript(cb, sb.toString(), new JSONObject());
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

}
