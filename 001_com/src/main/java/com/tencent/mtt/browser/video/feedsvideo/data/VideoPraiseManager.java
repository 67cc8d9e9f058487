/*
 * Tracks video likes in memory and reports them to the server along two separate paths. addPraise
 * remembers liked ids and raises local counts, and sendPraiseRequest sends the queued ids in one
 * setVideoPraise request. recordPraise and recordUnpraise keep "time|stub|regInfo" entries in
 * concurrent maps. reportRecords turns those entries into parallel lists for VideoActionManager.
 * When a reply of type 13 or 14 succeeds, onWUPTaskSuccess removes the acknowledged keys on the
 * main thread.
 */
package com.tencent.mtt.browser.video.feedsvideo.data;

import android.text.TextUtils;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.common.wup.WUPTaskProxy;
import com.tencent.mtt.base.wup.GuidManager;
import com.tencent.mtt.base.wup.RawWupRequest;
import com.tencent.mtt.browser.video.feedsvideo.MTT.SetVideoPraiseReq;
import com.tencent.mtt.browser.video.mycenter.VideoActionManager;
import com.tencent.mtt.businesscenter.facade.IConfigService;
import com.tencent.mtt.qbcontext.core.QBContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 点赞。
 * 点赞数量的处理。
 */
public class VideoPraiseManager implements IWUPRequestCallBack {

    private static VideoPraiseManager instance = null;
    /**
     * Every id liked in this process, duplicates included, and read by containsPraiseId.
     */
    ArrayList<Long> praiseIds = new ArrayList();
    /**
     * Ids liked but not yet sent. sendPraiseRequest empties it.
     */
    ArrayList<Long> pendingPraiseIds = new ArrayList();
    /**
     * Locally raised like counts, keyed by video id.
     */
    HashMap<Long, Integer> praiseCounts = new HashMap();
    /**
     * Likes waiting to be reported. An entry leaves when a report succeeds or the video is
     * unliked.
     */
    ConcurrentHashMap<String, String> praiseUploads = new ConcurrentHashMap();
    /**
     * Current liked state read by isPraised. Reports do not clear it, and only recordUnpraise
     * removes from it.
     */
    ConcurrentHashMap<String, String> praisedRecords = new ConcurrentHashMap();
    /**
     * Unlikes waiting to be reported. An entry leaves when the same video is liked again or a
     * report succeeds.
     */
    ConcurrentHashMap<String, String> unpraisedRecords = new ConcurrentHashMap();

    public static synchronized VideoPraiseManager getInstance() {
        if (instance == null) {
            instance = new VideoPraiseManager();
        }
        return instance;
    }

    /**
     * 点赞。<br/>
     * 保存List，等待上报。
     *
     * @param id           视频 id
     * @param initialCount 初始点赞数
     */
    public void addPraise(long id, int initialCount) {
        // Neither list checks for duplicates, so liking an id twice adds it twice to each.
        praiseIds.add(id);
        pendingPraiseIds.add(id);
        // 优先使用内存里面的
        int count = getPraiseCount(id, initialCount);
        // 内存里面的加一
        praiseCounts.put(id, count + 1);
    }

    /** 上报点赞记录 */
    public void sendPraiseRequest() {
        // Nothing is sent while the queue is empty.
        if (pendingPraiseIds.size() != 0) {
            Map<Long, Integer> praiseList = new HashMap<Long, Integer>();
            for (int i = 0; i < pendingPraiseIds.size(); i++) {
                // Each id maps to 1 and duplicates collapse, so two addPraise calls for id 42 send
                // {42=1}.
                praiseList.put(pendingPraiseIds.get(i), Integer.valueOf(1));
            }
            // The queue is cleared before sending, and onWUPTaskFail does nothing, so ids from a
            // failed request are not sent again.
            pendingPraiseIds.clear();
            SetVideoPraiseReq req = new SetVideoPraiseReq();
            req.source = 5;
            req.qua = QBContext.getInstance().getService(IConfigService.class).getQUA();
            req.guid = GuidManager.getInstance().getGuidHex();
            req.praiseMap = praiseList;

            RawWupRequest request = new RawWupRequest("videocenter", "setVideoPraise");
            request.setClassLoader(FeedsVideoDataHelper.class.getClassLoader());
            // This request has type 3, so its reply falls through to the default branch of
            // onWUPTaskSuccess.
            request.setRequestCallBack(this);
            request.setType((byte) 3);
            request.put("req", req);
            WUPTaskProxy.send(request);
        }
    }

    public boolean isPraised(long vid) {
        return this.praisedRecords.containsKey(String.valueOf(vid));
    }

    /**
     * Drops the liked state and any pending like upload, then queues the unlike. A null stub or
     * regInfo becomes empty, so the stored value always has three fields.
     */
    public void recordUnpraise(long fakevid, String stub, String regInfo) {
        String key = String.valueOf(fakevid);
        if (this.praisedRecords.containsKey(key)) {
            this.praisedRecords.remove(key);
        }
        if (this.praiseUploads.containsKey(key)) {
            this.praiseUploads.remove(key);
        }
        long time = System.currentTimeMillis();
        if (stub == null) {
            stub = "";
        }
        if (regInfo == null) {
            regInfo = "";
        }
        // For example, fakevid 42 at time t with stub null and regInfo "r" stores "t||r" under
        // "42".
        this.unpraisedRecords.put(key, time + "|" + stub + "|" + regInfo);
    }

    public void recordPraise(long vid, String stub, String regInfo) {
        String videoId = String.valueOf(vid);
        if (this.unpraisedRecords.containsKey(videoId)) {
            this.unpraisedRecords.remove(videoId);
        }
        long time = System.currentTimeMillis();
        if (stub == null) {
            stub = "";
        }
        if (regInfo == null) {
            regInfo = "";
        }
        // The same value goes into the liked state and the upload queue, and a pending unlike for
        // the video was cancelled above.
        this.praisedRecords.put(videoId, time + "|" + stub + "|" + regInfo);
        this.praiseUploads.put(videoId, time + "|" + stub + "|" + regInfo);
    }

    /**
     * 上报 点赞 记录。
     */
    public void reportRecords() {
        // 有点赞的才上传点赞的。
        if (!this.praiseUploads.isEmpty()) {
            // Reports a snapshot copy, so entries added during reporting wait for the next call.
            // The live map loses entries only when a success reply names them.
            HashMap<String, String> praise = new HashMap<String, String>(this.praiseUploads);
            Set<String> ks = praise.keySet();
            int size = ks.size();
            LogUtils.d("mbrown-H5FeedsVideoPraiseManager", "reportPraiseOrUnPraiseRecord|praise size:" + size);
            ArrayList<String> vids = new ArrayList<String>(size);
            ArrayList<Long> times = new ArrayList<Long>(size);
            ArrayList<String> stubs = new ArrayList<String>(size);
            ArrayList<String> infos = new ArrayList<String>(size);
            for (String k : ks) {
                if (!TextUtils.isEmpty(k)) {
                    String v = praise.get(k);
                    if (v != null) {
                        // The limit -1 keeps empty trailing fields, so "t||" still splits into 3
                        // parts. Values without exactly three fields are skipped.
                        String[] split = v.split("\\|", -1);
                        if (split.length == 3) {
                            Long t = Long.valueOf(split[0]);
                            String s = split[1];
                            String i = split[2];
                            vids.add(k);
                            times.add(t);
                            stubs.add(s);
                            infos.add(i);
                        }
                    }
                }
            }
            // The four lists are aligned by index, with one entry per video.
            VideoActionManager.getInstance().reportPraised(vids, times, stubs, infos, this);
        }
        // Unlikes are reported on their own, even when no likes are waiting.
        if (!this.unpraisedRecords.isEmpty()) {
            HashMap<String, String> unpraised = new HashMap(this.unpraisedRecords);
            Set<String> ks = unpraised.keySet();
            int size = ks.size();
            LogUtils.d("mbrown-H5FeedsVideoPraiseManager", "reportPraiseOrUnPraiseRecord|unpraise size:" + size);
            ArrayList<String> vids = new ArrayList<String>(size);
            ArrayList<Long> times = new ArrayList<Long>(size);
            ArrayList<String> stubs = new ArrayList<String>(size);
            ArrayList<String> infos = new ArrayList<String>(size);
            for (String k : ks) {
                if (!TextUtils.isEmpty(k)) {
                    String v = unpraised.get(k);
                    if (v != null) {
                        String[] split = v.split("\\|", -1);
                        if (split.length == 3) {
                            Long t = Long.valueOf(split[0]);
                            String s = split[1];
                            String i = split[2];
                            vids.add(k);
                            times.add(t);
                            stubs.add(s);
                            infos.add(i);
                        }
                    }
                }
            }
            VideoActionManager.getInstance().reportUnpraised(vids, times, stubs, infos, this);
        }
    }

    @Override
    public void onWUPTaskSuccess(WUPRequestBase request, final WUPResponseBase response) {
        // A null reply, or a missing or nonzero return code, leaves every record in place for the
        // next reportRecords.
        if (response == null) {
            return;
        }

        Integer ret = response.getReturnCode();
        if (ret == null || ret.intValue() != 0) {
            return;
        }

        // Type 13 clears acknowledged likes and type 14 clears acknowledged unlikes. The bound
        // object must be an ArrayList of video id strings, or nothing is removed.
        switch (request.getType()) {
            case 13:
                // 移除已上报的点赞记录
                final Object bind1 = request.getBindObject();
                if (bind1 instanceof ArrayList) {
                    BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<String> keys = (ArrayList<String>) bind1;
                            for (String vid : keys) {
                                VideoPraiseManager.this.praiseUploads.remove(vid);
                            }
                        }
                    });
                }
                break;
            case 14:
                // 移除已上报的取消点赞记录
                final Object bindObject = request.getBindObject();
                if (bindObject instanceof ArrayList) {
                    BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<String> keys = (ArrayList<String>) bindObject;
                            for (String vid : keys) {
                                VideoPraiseManager.this.unpraisedRecords.remove(vid);
                            }
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Failed reports leave their records queued, so the next reportRecords sends them again.
     */
    @Override
    public void onWUPTaskFail(WUPRequestBase request) {
    }

    /**
     * A linear search of a list that grows with every like.
     */
    public boolean containsPraiseId(Long id) {
        return praiseIds.contains(id);
    }

    /**
     * Returns the larger of the stored and initial counts. With 10 stored, initialCount 12 gives
     * 12, and addPraise would then store 13.
     */
    public int getPraiseCount(Long id, int initialCount) {
        int count = initialCount;
        // 优先使用内存里面的
        Integer memCount = this.praiseCounts.get(id);
        if (memCount != null && memCount.intValue() > count) {
            count = memCount.intValue();
        }
        return count;
    }

}
