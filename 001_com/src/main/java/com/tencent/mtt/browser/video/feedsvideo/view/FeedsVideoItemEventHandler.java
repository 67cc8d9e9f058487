/*
 * Holds, in one lazily created shared instance, the data of a single video item: its id, its
 * report reasons and its uninterested reasons. It also holds one result listener. The "tip_video"
 * and "uninterested_video" events open a report or feedback sender for that item and pass this
 * handler as the callback. onCommand forwards the sender's result to the listener and then clears
 * every field. So setVideoData and setListener must be called again before each new event.
 */
package com.tencent.mtt.browser.video.feedsvideo.view;

import android.text.TextUtils;

import com.tencent.common.manifest.EventMessage;
import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.EventReceiver;
import com.tencent.common.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class FeedsVideoItemEventHandler implements OnStringListener {
    private Map<String, String> tipReasons;
    private Map<String, String> uninterestedReasons;
    private String itemId;
    private static FeedsVideoItemEventHandler instance=null;
    private OnStringListener listener;
    private FeedsVideoItemEventHandler(){

    }

    /**
     * Double-checked creation, so only the first caller constructs the instance.
     */
    public static FeedsVideoItemEventHandler getInstance(){
        if (instance==null){
            synchronized (FeedsVideoItemEventHandler.class){
                if (instance==null){
                    instance=new FeedsVideoItemEventHandler();
                }
            }
        }
        return instance;
    }

    /**
     * The maps are kept by reference, not copied, until onCommand drops them.
     */
    public void setVideoData(String itemId, Map<String, String> tipReasons, Map<String, String> uninterestedReasons){
        this.itemId=itemId;
        this.tipReasons=tipReasons;
        this.uninterestedReasons=uninterestedReasons;
    }

    public void setListener(OnStringListener listener){
        this.listener=listener;
    }

    @EventReceiver(eventName = "tip_video", createMethod = CreateMethod.GET)
    public void tipVideo(EventMessage e) {
        LogUtils.d("kestrel-FeedsVideoItemEventHandler","tipVideo");
        // A report sender is shown only with a non-empty itemId and at least one tip reason;
        // otherwise the event is ignored.
        if (!TextUtils.isEmpty(itemId)&&tipReasons!=null&&!tipReasons.isEmpty()){
            ReportInformSender sender=new ReportInformSender();
            sender.show(itemId,tipReasons,this);
        }
    }

    @EventReceiver(eventName = "uninterested_video", createMethod = CreateMethod.GET)
    public void uninterestedVideo(EventMessage e){
        LogUtils.d("kestrel-FeedsVideoItemEventHandler","uninterestedVideo");
        // Any missing piece, whether an empty itemId or no reasons, falls through to the default
        // three reasons keyed "1" to "3". The sender can therefore get an empty or null itemId,
        // for example after onCommand has reset it to "".
        if (!TextUtils.isEmpty(itemId)&&uninterestedReasons!=null&&!uninterestedReasons.isEmpty()){
            ReportFeedbackSender sender=new ReportFeedbackSender();
            sender.show(itemId,uninterestedReasons,this);
        }else {
            // Default reasons when none were supplied with the video data
            Map map = new HashMap();
            map.put("1", "重复");
            map.put("2", "内容质量差");
            map.put("3", "无法播放");
            ReportFeedbackSender sender=new ReportFeedbackSender();
            sender.show(itemId,map,this);

        }
    }

    /**
     * Clears the state even when no listener was set, so a second result for the same item reaches
     * no one.
     */
    @Override
    public void onCommand(String result) {
        if (listener!=null){
            listener.onCommand(result);
        }
        itemId="";
        tipReasons=null;
        uninterestedReasons=null;
        listener=null;
    }
}
