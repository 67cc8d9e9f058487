/*
 * Shows an ad video player, at a height of 9/16 of the screen width, above a web page that fills
 * the rest of a vertical layout. The constructor reads the entry, video, web and title strings and
 * a JSON array of report URLs from the bundle, then builds the player and the web view. One
 * listener, shared by every player this view creates, adds up the milliseconds played between
 * onPlayed and onPaused, marks completion and posts a replay, and drops the player when it loses
 * control. active() rebuilds a dropped player. destroy() closes any open play span, sends the
 * stats to each report URL, then releases the player and the web view.
 */
package com.tencent.mtt.browser.video.external.ad.detail;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.utils.QBUrlUtils;
import com.tencent.mtt.base.webview.WebViewProxy;
import com.tencent.mtt.browser.video.facade.VideoPlayer;
import com.tencent.mtt.browser.video.feedsvideo.utils.ReportUtils;
import com.tencent.mtt.lightwindow.framwork.TitleBarCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import com.tencent.xiafan.R;

public class AdVideoDetailContentView extends LinearLayout implements TitleBarCallback {
    private final String entryUrl;
    private String videoUrl;
    private String webUrl;
    private final String title;
    /**
     * Stays null unless reportUrl parses to a non-empty JSON array; empty entries are skipped, so
     * the list can also end up empty.
     */
    private ArrayList<String> reportUrls;

    private VideoPlayer player;
    private FrameLayout tipLayout;
    private FrameLayout playerContainer;
    private WebViewProxy webView;
    /**
     * Set only when createPlayer builds a new player instead of reusing one found for the video
     * URL; destroy() destroys the player only when this is set.
     */
    private boolean ownsPlayer;
    private VideoPlayer.VideoPlayerListener playerListener = null;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * While true, completion posts a replay; nothing in this class sets it false.
     */
    private boolean finishOnComplete = true;
    /**
     * Sent as ef in the report once any completion has happened; never reset.
     */
    private boolean completed = false;
    /**
     * Total milliseconds of wall-clock play, summed over spans that are closed by onPaused or
     * destroy().
     */
    private long playDuration = 0;
    /**
     * Wall-clock start of the open play span, or 0 when no span is open.
     */
    private long playStartTime = 0;

    public AdVideoDetailContentView(Context context, Bundle bundle) {
        super(context);
        setOrientation(VERTICAL);
        LogUtils.d("ADVideoDetailContentView", "ADVideoDetailContentView() called with: context = [" + context + "], qbUrl = [" + bundle.getString("entry_url") + "]");

        this.entryUrl = bundle.getString("entry_url");
        videoUrl = bundle.getString("videoUrl");
        webUrl = bundle.getString("webUrl");
        title = bundle.getString("title");
        String reportUrl = bundle.getString("reportUrl");

        // The bundle must carry webUrl: a missing key gives null and this call throws. URLs with
        // the mttbrowser prefix are resolved through QBUrlUtils before loading.
        if (webUrl.startsWith("mttbrowser")) {
            webUrl = QBUrlUtils.resolveMttBrowserUrl(webUrl);
        }

        LogUtils.d("ADVideoDetailContentView", "ADVideoDetailContentView() mVideoUrl = " + videoUrl + ", mWebUrl=" + webUrl + ", originalUrl = " + bundle.getString("webUrl") +
                ", mReportUrl= " + reportUrl + ", mTitle = " + title);

        // Example: "[\"a\",\"\",\"b\"]" gives [a, b], "[]" leaves reportUrls null, and malformed
        // JSON is only logged, which also leaves it null.
        if (!TextUtils.isEmpty(reportUrl)) {
            try {
                JSONArray reports = new JSONArray(reportUrl);
                int cnt = reports.length();
                if (cnt > 0) {
                    reportUrls = new ArrayList<>();
                    for (int i = 0; i < cnt; i++) {
                        String item = reports.optString(i, "");
                        if (!TextUtils.isEmpty(item)) {
                            reportUrls.add(item);
                        }
                    }
                }
                LogUtils.d("ADVideoDetailContentView", "ADVideoDetailContentView() mReportUrls = " + reportUrls);
            } catch (JSONException e) {
                LogUtils.d("ADVideoDetailContentView", "ADVideoDetailContentView() json parse error = " + e);
            }
        }

        initContentView(context);
    }

    private void initContentView(Context context) {
        LogUtils.d("ADVideoDetailContentView", "initContentView() called with: context = [" + context + "]");
        initVideoView(context);
        initWebView(context);
    }

    private void initVideoView(Context context) {
        LogUtils.d("ADVideoDetailContentView", "initVideoView() called");
        // Built once so the same instance can be passed to removeListener on every player it was
        // added to.
        if (playerListener == null) {
            playerListener = new VideoPlayer.VideoPlayerListener() {
                @Override
                public void onPlayerDestroyed() {
                    LogUtils.d("ADVideoDetailContentView", "onPlayerDestroyed() called");
                }

                @Override
                public void onVideoStartShowing() {
                    LogUtils.d("ADVideoDetailContentView", "onVideoStartShowing() called");
                }

                @Override
                public void onPrepared(int duration, int width, int height) {
                    LogUtils.d("ADVideoDetailContentView", "onPrepared() called with: duration = [" + duration + "], width = [" + width + "], height = [" + height + "]");
                }

                @Override
                public void onPlayed() {
                    LogUtils.d("ADVideoDetailContentView", "onPlayed() called");
                    playStartTime = System.currentTimeMillis();
                }

                @Override
                public void onPaused() {
                    LogUtils.d("ADVideoDetailContentView", "onPaused() called");
                    // The guard makes a pause with no open span add nothing; play at 1000 and
                    // pause at 4000 adds 3000.
                    if (playStartTime > 0) {
                        playDuration += (System.currentTimeMillis() - playStartTime);
                        playStartTime = 0;
                    }
                }

                @Override
                public void onCompletion() {
                    LogUtils.d("ADVideoDetailContentView", "onCompletion() called");
                    completed = true;
                    if (finishOnComplete) {
                        // The replay is posted to the main looper instead of being called from
                        // inside the completion callback.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (player != null) {
                                    player.play();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onSeekComplete(int pos) {
                    LogUtils.d("ADVideoDetailContentView", "onSeekComplete() called with: pos = [" + pos + "]");
                }

                @Override
                public void onError(int what, int mExtraBundle) {
                    LogUtils.d("ADVideoDetailContentView", "onError() called with: what = [" + what + "], mExtraBundle = [" + mExtraBundle + "]");
                }

                @Override
                public void onBufferingUpdate(int percent) {
                    LogUtils.d("ADVideoDetailContentView", "onBufferingUpdate() called with: percent = [" + percent + "]");
                }

                @Override
                public void onTimeUpdate(int curPosition) {
                }

                @Override
                public void onLoseControl() {
                    LogUtils.d("ADVideoDetailContentView", "onLoseControl() called");
                    // Dropping the reference makes active() create or find a player again, and
                    // makes reportStat skip reporting while it stays null.
                    if (player != null) {
                        player.removeListener(playerListener);
                        player = null;
                    }
                }

                @Override
                public void onScreenModeChanged(int from, int to) {
                    // The tip overlay shows only in screen mode 103, the same mode the start-up
                    // code switches away from.
                    tipLayout.setVisibility(to == 103 ? VISIBLE : GONE);
                }

                @Override
                public void onPlayExtraEvent(String s, Bundle bundle) {
                }
            };
        }

        playerContainer = new FrameLayout(context);
        player = createPlayer(context);
        // Integer arithmetic: a width of 1080 gives 9720 / 16 = 607.
        int height = context.getResources().getDisplayMetrics().widthPixels * 9 / 16;
        LinearLayout.LayoutParams video_params = new LinearLayout.LayoutParams(-1, height);
        // The tip layout is added after the player so it draws on top of it; it starts hidden.
        playerContainer.addView(player, new FrameLayout.LayoutParams(-1, -1));
        initTipView();
        playerContainer.addView(tipLayout, new FrameLayout.LayoutParams(-1, -1));
        tipLayout.setVisibility(GONE);
        addView(playerContainer, video_params);

        // Posted so playback starts after the current main-thread work. A reused player still in
        // mode 103 is switched to 101.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (player != null) {
                    player.play();
                    if (player.getScreenMode() == 103) {
                        player.switchScreen(101);
                    }
                }
            }
        });
    }

    private VideoPlayer createPlayer(Context context) {
        // Only a newly built player marks ownsPlayer; a player found for the same URL is shared
        // and is not destroyed later.
        VideoPlayer p = VideoPlayer.findPlayer(videoUrl);
        if (p == null) {
            p = new VideoPlayer(context);
            ownsPlayer = true;
        }

        p.setVideoUrl(videoUrl, false);
        // playerListener must already be set; initVideoView assigns it before the first call.
        p.addListener(playerListener);
        p.setAutoPlay(true);
        p.setVolume(1.0f, 1.0f);
        p.putExtra("videoTitle", title);
        p.putExtra("videoPageUrl", entryUrl);
        p.getVideoProxy().clearFeatrueFlag(1L);
        p.getVideoProxy().clearFeatrueFlag(4L);
        return p;
    }

    private void initTipView() {
        tipLayout = new FrameLayout(getContext());
        tipLayout.setBackgroundColor(ResourceUtils.getColor(R.color.videoTipBackground));

        // WRAP_CONTENT in both directions, centered inside the overlay.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER);
        TextView textView = new TextView(getContext());
        textView.setText(ResourceUtils.getString(R.string.videoTip));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        textView.setTextColor(ResourceUtils.getColor(R.color.videoTipText));
        tipLayout.addView(textView, params);
    }

    private void initWebView(Context context) {
        webView = new WebViewProxy(context);
        webView.addDefaultJavaScriptInterface();
        // Height 0 with weight 1, so the web view takes all the height left under the player
        // container.
        LinearLayout.LayoutParams web_params = new LinearLayout.LayoutParams(-1, 0, 1);
        addView(webView, web_params);
        webView.loadUrl(webUrl);
    }

    @Override
    public void onBackClicked() {
        LogUtils.d("ADVideoDetailContentView", "back() called");
        // Steps back through the web view's history; it pairs with isEnabled, which reports
        // whether a step is possible.
        webView.goBack();
    }

    @Override
    public void setPageListener(WebViewProxy.PageListener listener) {

    }

    @Override
    public boolean isEnabled() {
        // Reports enabled only while the web view has a history entry to go back to.
        return webView.canGoBack();
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    /**
     * Sends nothing unless there are report URLs and a player is still held, because the clamp
     * needs the player's duration.
     */
    private void reportStat() {
        LogUtils.d("ADVideoDetailContentView", "reportStat() called");
        // et 为累计播放时长（不超过视频时长），ef 表示是否播完（0或1）

        if (reportUrls != null && player != null) {
            int duration = player.getDuration();

            // et is clamped only when the duration is positive. playDuration 35000 and duration
            // 30000 give et 30000, while duration 0 leaves et at playDuration.
            String json = String.format("{\"bt\":\"0\",\"bf\":\"1\",\"et\":\"%d\",\"ef\":\"%d\"}",
                    playDuration > duration && duration > 0 ? duration : playDuration,
                    completed ? 1 : 0);
            try {
                // Encoded so the JSON can sit as one query value; if encoding throws, the raw JSON
                // is sent.
                json = URLEncoder.encode(json, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            for (String reportUrl : reportUrls) {
                // The report URL is joined with "&", so each one is expected to carry a query
                // string already.
                ReportUtils.asyncReportAdvWithUrl(reportUrl + "&video=" + json);
            }
        }
    }

    /**
     * Must not be called after destroy(), because webView is null then.
     */
    public void active() {
        LogUtils.d("ADVideoDetailContentView", "active() called");
        webView.active();
        // The player is null only after onLoseControl; the new one is inserted at index 0 so the
        // tip overlay stays above it, and the overlay is matched to the current screen mode.
        if (player == null) {
            player = createPlayer(getContext());
            playerContainer.addView(player, 0, new FrameLayout.LayoutParams(-1, -1));
            tipLayout.setVisibility(player.getScreenMode() == 103 ? VISIBLE : GONE);
        }
        player.play();
    }

    /**
     * Only the web view is deactivated; the player is left as it is.
     */
    public void deactive() {
        LogUtils.d("ADVideoDetailContentView", "deactive() called");
        webView.deactive();
    }

    public void destroy() {
        LogUtils.d("ADVideoDetailContentView", "destroy() called");
        // Closes the open span first so the last stretch of play is counted in the report.
        if (playStartTime > 0) {
            playDuration += (System.currentTimeMillis() - playStartTime);
            playStartTime = 0;
        }
        // Runs before the player is released, since reportStat reads its duration.
        reportStat();
        if (player != null) {
            // An owned player is destroyed; every held player is detached and loses this listener.
            if (ownsPlayer) {
                player.destroy();
            }
            player.detach();
            player.removeListener(playerListener);
        }
        player = null;
        removeView(webView);
        webView.destroy();
        webView = null;
    }
}
