/*
 * Supplies the list of live videos shown by a WebViewListVideoView, and fetches more entries and
 * per-item operation info over WUP. The list starts with one item built from the constructor's
 * URL. loadMore sends the last item's qbUrl in a "getNextLive" request, and onItemSelected sends
 * the chosen item's qbUrl in a "getLivePlayOpInfo" request. Both requests use this object as their
 * callback, and onWUPTaskSuccess tells them apart by the type byte set on each request. Parsed
 * results are handed to the main looper, where new items are appended without duplicates and the
 * DataListener is told about list changes or op info.
 */
package com.tencent.mtt.browser.video.external.poster;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.common.utils.UrlUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.common.wup.WUPTaskProxy;
import com.tencent.mtt.base.wup.RawWupRequest;
import com.tencent.mtt.browser.video.external.MTT.Live.GetLivePlayOpInfoReq;
import com.tencent.mtt.browser.video.external.MTT.Live.GetLivePlayOpInfoResp;
import com.tencent.mtt.browser.video.external.MTT.Live.GetNextLiveReq;
import com.tencent.mtt.browser.video.external.MTT.Live.GetNextLiveResp;
import com.tencent.mtt.settings.PublicSettingManager2;

import java.util.ArrayList;
import java.util.Map;

public class LiveVideoDataProvider implements IWUPRequestCallBack, WebViewListVideoView.DataSource2 {

    /**
     * Static switch read only by the constructor; when true, the list is filled with thirty fixed
     * test entries instead of the given URL.
     */
    static private boolean useTestData = false;

    /**
     * Backing list for getItemCount and getEntry, in display order; appends happen on the main
     * thread (addItem asserts it, and handleNextLiveResponse posts its appends there), while
     * loadTestData replaces the list wholesale.
     */
    private ArrayList<LiveVideoItem> items = new ArrayList<LiveVideoDataProvider.LiveVideoItem>();
    /**
     * Set through setDataListener and may be null; every notification checks for null before
     * calling it.
     */
    private WebViewListVideoView.DataListener listener;

    /**
     * Keeps the original qbUrl next to the view's video info, so entries can be matched by it for
     * deduplication, paging and op-info requests.
     */
    private class LiveVideoItem extends WebViewListVideoView.VideoInfo {
        public String qbUrl;
    }

    @Override
    public WebViewListVideoView.VideoInfo getItemInfo(int index) {
        return getEntry(index);
    }

    /**
     * With an empty url, parseQBUrl yields null and the list starts empty; loadMore then sends
     * nothing and the view has no entries.
     */
    public LiveVideoDataProvider(String url) {
        if (useTestData) {
            loadTestData();
        } else {
            addItem(url, getDefaultPoster());
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0..getItemCount()-1, as ArrayList.get
     * does, so callers must stay in range.
     */
    public LiveVideoItem getEntry(int index) {
        return items.get(index);
    }

    @Override
    public void loadMore() {
        // getLastQBUrl returns "" for an empty list, which this check treats like a missing URL,
        // so no request is sent until the list has at least one item.
        String lastQBURL = getLastQBUrl();
        if (TextUtils.isEmpty(lastQBURL)) {
            Log.e("LiveVideoDataProvider", "LiveVideoDataProvider.requestMoreLiveData: lastQBURL empty ");
            return;
        }

        Log.d("LiveVideoDataProvider", "LiveVideoDataProvider.requestMoreData() called lastQBURL = " + lastQBURL);

        final GetNextLiveReq req = new GetNextLiveReq();
        req.qbUrl = lastQBURL;

        final RawWupRequest wupRequest = new RawWupRequest("live", "getNextLive");
        wupRequest.setClassLoader(LiveVideoDataProvider.class.getClassLoader());
        wupRequest.setRequestCallBack(this);
        // Type 1 marks a next-live request; onWUPTaskSuccess switches on this byte to route the
        // response to handleNextLiveResponse.
        wupRequest.setType((byte) 1);
        wupRequest.put("req", req);
        WUPTaskProxy.send(wupRequest);
    }

    @Override
    public void onItemSelected(int index) {
        // The chosen item's qbUrl is sent as webUrl, and handleOpInfoResponse later reads it back
        // from the request to label the resulting op info.
        final String webUrl = getEntry(index).qbUrl;
        if (TextUtils.isEmpty(webUrl)) {
            Log.e("LiveVideoDataProvider", "LiveVideoDataProvider.requestOpInfo: webUrl empty ");
            return;
        }

        Log.d("LiveVideoDataProvider", "LiveVideoDataProvider.requestOpInfo() called webUrl = " + webUrl + ", index = " + index);

        final GetLivePlayOpInfoReq req = new GetLivePlayOpInfoReq();
        req.webUrl = webUrl;
        req.guid = com.tencent.mtt.base.wup.GuidManager.getInstance().getGuidHex();
        final RawWupRequest wupRequest = new RawWupRequest("live", "getLivePlayOpInfo");
        wupRequest.setClassLoader(LiveVideoDataProvider.class.getClassLoader());
        wupRequest.setRequestCallBack(this);
        // Type 2 routes the response to handleOpInfoResponse.
        wupRequest.setType((byte) 2);
        wupRequest.put("req", req);
        WUPTaskProxy.send(wupRequest);
    }

    @Override
    public void setDataListener(WebViewListVideoView.DataListener listener) {
        this.listener = listener;
    }

    @Override
    public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response) {
        Log.d("LiveVideoDataProvider", "onWUPTaskSuccess() called with: request = [" + request + "], response = [" + response + "]");
        if (request == null || response == null) {
            return;
        }

        // Responses with a null or non-zero return code are dropped here without any listener
        // callback, just as failures are in onWUPTaskFail.
        Integer retCode = response.getReturnCode();
        if (retCode == null || retCode != 0) {
            return;
        }

        // Any type byte other than 1 or 2 falls through the switch and is ignored.
        switch (request.getType()) {
            case 1:
                handleNextLiveResponse(response);
                break;
            case 2:
                handleOpInfoResponse(request, response);
                break;
        }
    }

    /**
     * webUrl is recovered from the request rather than the response: when the first request
     * parameter is a GetLivePlayOpInfoReq its webUrl is used, otherwise opInfo.qbUrl stays null.
     */
    private void handleOpInfoResponse(WUPRequestBase request, WUPResponseBase response) {
        String webUrl = null;
        ArrayList<Object> reqParams = request.getRequestParams();
        if (reqParams != null && reqParams.size() > 0) {
            if (reqParams.get(0) instanceof GetLivePlayOpInfoReq) {
                webUrl = ((GetLivePlayOpInfoReq)reqParams.get(0)).webUrl;
            }
        }

        Log.d("LiveVideoDataProvider", "LiveVideoDataProvider.doGetLivePlayOpInfo() called with: response = [" + response + "]");
        final GetLivePlayOpInfoResp rsp;
        Object obj = response.get("resp");
        Log.d("LiveVideoDataProvider", "LiveVideoDataProvider.doGetLivePlayOpInfo() called with: rspObj = [" + obj + "]");
        if (obj == null || !(obj instanceof GetLivePlayOpInfoResp)) {
            rsp = null;
        } else {
            rsp = (GetLivePlayOpInfoResp)obj;
        }

        if (rsp == null) {
            Log.e("LiveVideoDataProvider", "LiveVideoDataProvider.doGetLivePlayOpInfo(mttin) null rsp");
            return;
        }

        final WebViewListVideoView.LiveOpInfo opInfo = new WebViewListVideoView.LiveOpInfo();
        opInfo.qbUrl = webUrl;
        opInfo.opText = rsp.opText;
        opInfo.opImageUrl = rsp.opImageUrl;
        opInfo.opWidth = rsp.opWidth;
        opInfo.opHeight = rsp.opHeight;
        opInfo.opType = rsp.opType;

        // The listener is called on the main looper, whatever thread delivered the response; a
        // fresh Handler is created for each response.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onOpInfoGet(opInfo);
                }
            }
        });
    }

    @Override
    public void onWUPTaskFail(WUPRequestBase wupRequestBase) {
        Log.d("LiveVideoDataProvider", "LiveVideoDataProvider.onWUPTaskFail() called with: wupRequestBase = [" + wupRequestBase + "]");
    }

    /**
     * Looks up the setting "key_live_video_default_poster", passing the built-in URL as the
     * fallback value.
     */
    private String getDefaultPoster() {
        String ret = "http://res.cdn.example/ipadvedio/js/live_video_default_poster.jpg";
        ret = PublicSettingManager2.getInstance().getPreferenceDownValue("key_live_video_default_poster", ret);
        return ret;
    }

    /**
     * Builds 30 entries from one fixed qbUrl, alternating two posters by i % 2 (even i takes the
     * first), and replaces items outright.
     */
    private void loadTestData() {
        final ArrayList<LiveVideoItem> testList = new ArrayList<LiveVideoItem>();
        final String [] posters = new String [] {
                "http://res.cdn.example/ipadvedio/snifftest/live_video_default_poster1.jpg",
                "http://res.cdn.example/ipadvedio/snifftest/live_video_default_poster2.jpg"
        };
        for (int i = 0; i < 30; i++) {
            final String qbUrl = "qb://video/feedsvideo/live?pageUrl=https://live.example/h5/index.html?roomid=33763812&_bid=2336&_wv=16778245&from=singlemessage";
            LiveVideoItem item = parseQBUrl(qbUrl, posters[i % 2]);
            testList.add(item);
        }
        items = testList;
    }

    /**
     * Does nothing while no listener is set; otherwise calls onDataChanged on the calling thread.
     */
    private void notifyDataSetChanged() {
        Log.d("LiveVideoDataProvider", "LiveVideoDataProvider.notifityDataSetChanged() called with: ");
        if (listener != null) {
            listener.onDataChanged();
        }
    }

    private void handleNextLiveResponse(WUPResponseBase response) {
        Log.d("LiveVideoDataProvider", "LiveVideoDataProvider.doGetNextLiveCompeleted() called with: response = [" + response + "]");
        Object obj = response.get("resp");
        Log.d("LiveVideoDataProvider", "LiveVideoDataProvider.doGetNextLiveCompeleted() called with: rspObj = [" + obj + "]");

        final GetNextLiveResp rsp;
        if (obj == null || !(obj instanceof GetNextLiveResp)) {
            rsp = null;
        } else {
            rsp = (GetNextLiveResp)obj;
        }

        if (rsp == null) {
            Log.e("LiveVideoDataProvider", "LiveVideoDataProvider.doGetNextLiveCompeleted(mttin) null rsp");
            return;
        }

        // Parsing runs on the callback's thread; only the merge into items is posted to the main
        // looper.
        final ArrayList<LiveVideoItem> newItems = new ArrayList<LiveVideoItem>();

        final String defaultPoster = getDefaultPoster();

        // Empty URLs make parseQBUrl return null and are skipped.
        for (String qbUrl : rsp.qbUrls) {
            LiveVideoItem item = parseQBUrl(qbUrl, defaultPoster);
            if (item != null) {
                newItems.add(item);
            }
        }

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Example: items hold A and B and the response lists A, C, C; A is skipped, the
                // first C is appended, the second C now matches it and is skipped, and
                // onDataChanged fires once. If nothing new arrives, no notification is sent.
                boolean changed = false;
                for (LiveVideoItem item : newItems) {
                    if (!containsItem(item)) {
                        items.add(item);
                        changed = true;
                    }
                }
                newItems.clear();
                if (changed) {
                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Appends the parsed item on the main thread; an empty qbUrl adds nothing.
     */
    private void addItem(String qbUrl, String defaultPoster) {
        assert Looper.getMainLooper() ==  Looper.myLooper();
        LiveVideoItem item = parseQBUrl(qbUrl, defaultPoster);
        if (item != null) {
            items.add(item);
        }
    }

    /**
     * Returns null only for an empty qbUrl. pageUrl and posterUrl come from the query parameters;
     * pageUrl is null when absent and posterUrl falls back to defaultPoster. The full qbUrl is
     * stored as both videoUrl and qbUrl.
     */
    private LiveVideoItem parseQBUrl(String qbUrl, String defaultPoster) {
        Log.d("LiveVideoDataProvider", "parseQBURL() called with: qbUrl = [" + qbUrl + "], defaultPoster = [" + defaultPoster + "]");
        LiveVideoItem item = null;

        if (TextUtils.isEmpty(qbUrl)) {
            return null;
        }

        Map<String, String> params = UrlUtils.getUrlParam(qbUrl);
        String pageUrl = params.get("pageUrl");
        String posterUrl = params.get("posterUrl");

        item = new LiveVideoItem();
        item.pageUrl = pageUrl;
        item.posterUrl = TextUtils.isEmpty(posterUrl) ? defaultPoster : posterUrl;
        // The page URL is also stored as the item's referer.
        item.referer = pageUrl;
        item.videoUrl = qbUrl;
        item.qbUrl = qbUrl;

        return item;
    }

    /**
     * Returns "" and logs when the list is empty, otherwise the last item's qbUrl, which loadMore
     * sends as the request's qbUrl.
     */
    private String getLastQBUrl() {
        String ret = "";
        LiveVideoItem lastItem = getItemCount() > 0 ? getEntry(getItemCount() - 1) : null;
        if (lastItem != null) {
            ret = lastItem.qbUrl;
        } else {
            Log.e("LiveVideoDataProvider", "LiveVideoDataProvider.getLastQBURL nil");
        }

        return ret;
    }

    /**
     * Linear scan comparing qbUrl strings with equals; every stored item has a non-empty qbUrl
     * because parseQBUrl rejects empty ones.
     */
    private boolean containsItem(LiveVideoItem item) {
        for (LiveVideoItem exist : items) {
            if (exist.qbUrl.equals(item.qbUrl)) {
                return true;
            }
        }
        return false;
    }

}
