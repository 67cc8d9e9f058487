/*
 * Keeps the watched and liked video lists for a personal center and fills them by chaining paged
 * history requests. A refresh clears a list and fetches page 0. Each successful non-empty reply
 * requests the next page, appends its items, and then tells listeners the data loaded; an empty
 * page ends the chain. List growth, listener registration and notification run as messages on a
 * main-looper Handler, so they run on one thread in the order they were posted. The awaited page
 * numbers are guarded by the instance lock and let a callback drop replies that belong to no
 * current chain.
 */
package com.tencent.mtt.browser.video.mycenter;

import MTT.GetActionHistoryRsp;
import MTT.HistoryVideoInfo;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.common.utils.LogUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.browser.video.mycenter.model.MyCenterVideoItem;

import java.util.ArrayList;
import java.util.List;

public class MyCenterVideoListDataManager implements Handler.Callback{
    /**
     * Callbacks are invoked only from handleMessage, so they run on the main thread. onDataLoaded
     * fires once per accepted page, not once per full list.
     */
    public interface DataListener{
        public void onDataLoaded(DataType type);
        public void onDataLoadFailed(DataType type);
    }
    
    public enum DataType{
        DATA_TYPE_VIDEO_WATCHED,
        DATA_TYPE_VIDEO_LIKED
    }

    /**
     * Created lazily by getInstance; the private constructor keeps callers from making other
     * instances.
     */
    private static MyCenterVideoListDataManager sInstance = null;
    
    /**
     * Message codes for handler; each is handled by the matching case in handleMessage.
     */
    private final int MSG_ADD_LISTENER = 0x1;
    private final int MSG_REMOVE_LISTENER = 0X2;
    private final int MSG_ADD_DATA = 0x3;
    private final int MSG_REMOVE_DATA = 0X4;
    private final int MSG_NOTIFY_SUCCESS = 0X5;
    private final int MSG_NOTIFY_FAILURE = 0X6;
    
    /**
     * Bound to the main looper, so every message it handles is processed on the main thread,
     * whatever thread posted it.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), this);
    
    /**
     * Created by the first add-listener message and null until then, which the notify cases check
     * for.
     */
    private List<DataListener> listeners;
    
    /**
     * Null after a refresh until the first batch arrives. The first MSG_ADD_DATA creates the list
     * and later batches append to it.
     */
    private List<MyCenterVideoItem> watchedList;
    private List<MyCenterVideoItem> likedList;
    
    /** The page each list's chain waits for; a reply for any other page is from an earlier chain. */
    private int watchedPage;
    private int likedPage;
    
    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static MyCenterVideoListDataManager getInstance(){
        if(sInstance == null){
            sInstance = new MyCenterVideoListDataManager();
        }
        return sInstance;
    }
    
    private MyCenterVideoListDataManager(){
        
    }
    
    /**
     * Registration is deferred to the main thread, so the listener is not in the list until the
     * message is handled. Adding the same listener twice keeps one entry.
     */
    public void addListener(DataListener listener){
        Message msg = handler.obtainMessage(MSG_ADD_LISTENER);
        msg.obj = listener;
        msg.sendToTarget();
    }
    
    public void removeListener(DataListener listener){
        Message msg = handler.obtainMessage(MSG_REMOVE_LISTENER);
        msg.obj = listener;
        msg.sendToTarget();
    }
    
    /**
     * Resets the list and restarts the chain at page 0. For example, an old chain awaiting page 3
     * has its reply discarded, because 3 no longer equals watchedPage 0.
     */
    public synchronized void refreshWatchedList(){
        watchedList = null;
        watchedPage = 0;
        VideoActionManager.getInstance().fetchActionHistoryAlt(0, watchedCallback);
    }
    
    /**
     * Called from the callback with the previous page plus one; negative input is clamped to 0.
     * Recording the page before fetching lets the reply for it pass the check in the callback.
     */
    private synchronized void requestWatchedPage(int page){
        if(page < 0){
            page = 0;
        }
        watchedPage = page;
        VideoActionManager.getInstance().fetchActionHistoryAlt(page, watchedCallback);
    }
    
    /**
     * Same as refreshWatchedList for the liked list, but it uses fetchActionHistory rather than
     * fetchActionHistoryAlt.
     */
    public synchronized void refreshLikedList(){
        likedList = null;
        likedPage = 0;
        VideoActionManager.getInstance().fetchActionHistory(0, likedCallback);
    }
    
    private synchronized void requestLikedPage(int page){
        if(page < 0){
            page = 0;
        }
        likedPage = page;
        VideoActionManager.getInstance().fetchActionHistory(page, likedCallback);
    }
    
    /**
     * Returns a new ArrayList copy, so changes the caller makes do not reach the stored list.
     * Returns null when the list has not been created since the last refresh.
     */
    public List<MyCenterVideoItem> getDataList(DataType type){
        List<MyCenterVideoItem> list = null;
        switch(type){
        case DATA_TYPE_VIDEO_WATCHED:
            if(watchedList != null){
                list = new ArrayList<MyCenterVideoItem>(watchedList);
            }
            break;
        case DATA_TYPE_VIDEO_LIKED:
            if(likedList != null){
                list = new ArrayList<MyCenterVideoItem>(likedList);
            }            
            break;
        default:
            break;
        }
        
        return list;
    }
    
    /**
     * A null list is ignored. Other lists are appended later on the main thread, with the type
     * passed by its ordinal in arg1.
     */
    public void addData(List<MyCenterVideoItem> list, DataType type){
        if(list != null){
            Message msg = handler.obtainMessage(MSG_ADD_DATA);
            msg.arg1 = type.ordinal();
            msg.obj = list;
            msg.sendToTarget();
        }
    }
    
    /**
     * Removes at once on the calling thread, not through handler. Returns true when the input is
     * non-empty and the target list exists, even if none of the items were present;
     * MyCenterVideoItem equality decides what removeAll matches.
     */
    public boolean removeData(List<MyCenterVideoItem> list, DataType type){
        boolean ret = false;
        if(list != null && !list.isEmpty()){
            if(type == DataType.DATA_TYPE_VIDEO_WATCHED){
                if(watchedList != null){
                    watchedList.removeAll(list);
                    ret = true;
                }
            }else if(type == DataType.DATA_TYPE_VIDEO_LIKED){
                if(likedList != null){
                    likedList.removeAll(list);
                    ret = true;
                }
            }
        }
        
        return ret;
    }
    
    @Override
    public boolean handleMessage(Message msg) {
        boolean ret = false;
        switch (msg.what) {
        case MSG_ADD_LISTENER:{
            ret = true;
            if(msg.obj instanceof  DataListener){
                DataListener l = (DataListener) msg.obj;
                if(listeners == null){
                    listeners = new ArrayList<MyCenterVideoListDataManager.DataListener>();
                }
                if(!listeners.contains(l)){
                    listeners.add(l);
                }
            }
            break;
        }
        case MSG_REMOVE_LISTENER:{
            ret = true;
            if(listeners == null){
                break;
            }
            if(msg.obj instanceof DataListener){
                DataListener l = (DataListener) msg.obj;
                if(listeners.contains(l)){
                    listeners.remove(l);
                }
            }
            break;
        }
        case MSG_ADD_DATA:{
            ret = true;
            if(msg.obj instanceof List){
                @SuppressWarnings("unchecked")
                List<MyCenterVideoItem> list = (List<MyCenterVideoItem>) msg.obj;
                // The ordinal in arg1 picks the list; an ordinal matching neither type adds
                // nothing.
                if(msg.arg1 == DataType.DATA_TYPE_VIDEO_WATCHED.ordinal()){
                    if(watchedList == null){
                        // The first batch is copied into a new list, so the posted list itself is
                        // not kept.
                        watchedList = new ArrayList<MyCenterVideoItem>(list);
                    }else{
                        watchedList.addAll(list);
                    }
                }else if(msg.arg1 == DataType.DATA_TYPE_VIDEO_LIKED.ordinal()){
                    if(likedList == null){
                        likedList = new ArrayList<MyCenterVideoItem>(list);
                    }else{
                        likedList.addAll(list);
                    }
                }
            }
            break;
        }
        case MSG_REMOVE_DATA:{
            ret = true;
            if(msg.obj instanceof List){
                @SuppressWarnings("unchecked")
                List<MyCenterVideoItem> list = (List<MyCenterVideoItem>) msg.obj;
                if(msg.arg1 == DataType.DATA_TYPE_VIDEO_WATCHED.ordinal()){
                    // Delegates to removeData, which here runs on the main thread.
                    removeData(list, DataType.DATA_TYPE_VIDEO_WATCHED);
                }else if(msg.arg1 == DataType.DATA_TYPE_VIDEO_LIKED.ordinal()){
                    removeData(list, DataType.DATA_TYPE_VIDEO_LIKED);
                }
            }
            break;
        }
        case MSG_NOTIFY_SUCCESS:{
            ret = true;
            if(msg.arg1 == DataType.DATA_TYPE_VIDEO_WATCHED.ordinal()){
                if(listeners != null){
                    // removeListener only posts a message, so a listener that unregisters inside
                    // its callback does not change the list while this loop runs.
                    for(DataListener l : listeners){
                        l.onDataLoaded(DataType.DATA_TYPE_VIDEO_WATCHED);
                    }
                }
            }else if(msg.arg1 == DataType.DATA_TYPE_VIDEO_LIKED.ordinal()){
                if(listeners != null){
                    for(DataListener l : listeners){
                        l.onDataLoaded(DataType.DATA_TYPE_VIDEO_LIKED);
                    }
                }
            }
            break;
        }
        case MSG_NOTIFY_FAILURE:{
            ret = true;
            if(msg.arg1 == DataType.DATA_TYPE_VIDEO_WATCHED.ordinal()){
                if(listeners != null){
                    for(DataListener l : listeners){
                        l.onDataLoadFailed(DataType.DATA_TYPE_VIDEO_WATCHED);
                    }
                }
            }else if(msg.arg1 == DataType.DATA_TYPE_VIDEO_LIKED.ordinal()){
                if(listeners != null){
                    for(DataListener l : listeners){
                        l.onDataLoadFailed(DataType.DATA_TYPE_VIDEO_LIKED);
                    }
                }
            }            
            break;
        }
        default:
            break;
        }
        return ret;
    }
    
    /**
     * The page check takes the instance lock because refreshWatchedList and requestWatchedPage
     * change watchedPage under the same lock.
     */
    private IWUPRequestCallBack watchedCallback = new IWUPRequestCallBack() {
        
        @Override
        public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response) {
            synchronized(MyCenterVideoListDataManager.this){
                // Each awaited page is taken once, so another chain's reply for it is dropped.
                if(!Integer.valueOf(watchedPage).equals(request.getBindObject())){
                    return;
                }
                // -1 matches no page a request is made for, because requestWatchedPage clamps
                // negatives to 0.
                watchedPage = -1;
            }
            // Replies with a non-zero code, a null response or a null rsp, or rsp.retCode other
            // than 0, are reported to listeners as failures.
            if(response != null && response.getReturnCode() != null){
                if(response.getReturnCode() == 0){
                    LogUtils.d("MyCenterVideoListDataManager", "onWUPTaskSuccess|TASK_PULL_VIEW");
                    GetActionHistoryRsp rsp = (GetActionHistoryRsp) response.get("rsp");
                    if(rsp != null && rsp.retCode == 0){
                        ArrayList<HistoryVideoInfo> list = rsp.videoList;
                        if(list != null){
                            int count = list.size();
                            Object bindObj = request.getBindObject();
                            // a non-empty page means there may be more: request the next one
                            if(bindObj instanceof Integer){
                                if(count > 0){
                                    // Requested before this page's items are posted. For example,
                                    // a reply for page 2 with 10 items sets watchedPage to 3 and
                                    // fetches page 3; a later reply with 0 items ends the chain.
                                    requestWatchedPage(((Integer) bindObj) + 1);
                                }
                            }
                            
                            List<MyCenterVideoItem> addList = new ArrayList<MyCenterVideoItem>(count);
                            for(HistoryVideoInfo item : list){
                                // actionTime is multiplied by 1000L, so the product is a long
                                // before formatting; duration is also scaled by 1000.
                                addList.add(new MyCenterVideoItem(String.valueOf(item.videoId), item.title, item.coverUrl, MyCenterVideoItem.formatTime(item.actionTime * 1000L), MyCenterVideoItem.formatTime(item.duration * 1000)));
                            }
                            
                            // Posted before the success message on the same handler, so the items
                            // are appended by the time listeners are told.
                            addData(addList, MyCenterVideoListDataManager.DataType.DATA_TYPE_VIDEO_WATCHED);
                        }
                        
                        // Sent for every accepted reply with code 0, including one with a null
                        // video list or no items, so listeners hear of each page.
                        Message msg = handler.obtainMessage(MSG_NOTIFY_SUCCESS);
                        msg.arg1 = DataType.DATA_TYPE_VIDEO_WATCHED.ordinal();
                        msg.sendToTarget();
                        return;
                    }
                }
            }
            // Reached when an accepted reply is unusable. No next page is requested, so the chain
            // stops here.
            onWUPTaskFail(request);
        }
        
        @Override
        public void onWUPTaskFail(WUPRequestBase request) {
            LogUtils.d("MyCenterVideoListDataManager", "onWUPTaskFail|TASK_PULL_VIEW|" + request.getFailedReason());
            // Only posts a failure notice; the stored list keeps any pages already appended.
            Message msg = handler.obtainMessage(MSG_NOTIFY_FAILURE);
            msg.arg1 = DataType.DATA_TYPE_VIDEO_WATCHED.ordinal();
            msg.sendToTarget();
        }
    };
    
    /**
     * Mirrors watchedCallback for the liked list, using likedPage and requestLikedPage.
     */
    private IWUPRequestCallBack likedCallback = new IWUPRequestCallBack() {
        
        @Override
        public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response) {
            synchronized(MyCenterVideoListDataManager.this){
                // Each awaited page is taken once, so another chain's reply for it is dropped.
                if(!Integer.valueOf(likedPage).equals(request.getBindObject())){
                    return;
                }
                // Marks the page as taken with a value no request uses, so a repeated reply for it
                // fails the check.
                likedPage = -1;
            }
            if(response != null && response.getReturnCode() != null){
                if(response.getReturnCode() == 0){
                    LogUtils.d("MyCenterVideoListDataManager", "onWUPTaskSuccess|TASK_PULL_PRAISE");
                    GetActionHistoryRsp rsp = (GetActionHistoryRsp) response.get("rsp");
                    if(rsp != null && rsp.retCode == 0){
                        ArrayList<HistoryVideoInfo> list = rsp.videoList;
                        if(list != null){
                            
                            int count = list.size();
                            Object bindObj = request.getBindObject();
                            // a non-empty page means there may be more: request the next one
                            if(bindObj instanceof Integer){
                                if(count > 0){
                                    // Same chaining as the watched list: a non-empty page n asks
                                    // for page n + 1.
                                    requestLikedPage(((Integer) bindObj) + 1);
                                }
                            }
                            
                            List<MyCenterVideoItem> addList = new ArrayList<MyCenterVideoItem>(count);
                            for(HistoryVideoInfo item : list){
                                addList.add(new MyCenterVideoItem(String.valueOf(item.videoId), item.title, item.coverUrl, MyCenterVideoItem.formatTime(item.actionTime * 1000L), MyCenterVideoItem.formatTime(item.duration * 1000)));
                            }
                            
                            addData(addList, MyCenterVideoListDataManager.DataType.DATA_TYPE_VIDEO_LIKED);
                        }
                        
                        // Follows the addData post on the same handler, so listeners see this
                        // page's items already appended.
                        Message msg = handler.obtainMessage(MSG_NOTIFY_SUCCESS);
                        msg.arg1 = DataType.DATA_TYPE_VIDEO_LIKED.ordinal();
                        msg.sendToTarget();
                        return;
                    }
                }
            }
            onWUPTaskFail(request);
        }
        
        @Override
        public void onWUPTaskFail(WUPRequestBase request) {
            LogUtils.d("MyCenterVideoListDataManager", "onWUPTaskFail|TASK_PULL_PRAISE|" + request.getFailedReason());
            Message msg = handler.obtainMessage(MSG_NOTIFY_FAILURE);
            msg.arg1 = DataType.DATA_TYPE_VIDEO_LIKED.ordinal();
            msg.sendToTarget();
        }
    };
}
