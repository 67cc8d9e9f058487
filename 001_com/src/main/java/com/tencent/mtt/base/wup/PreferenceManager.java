/*
 * Downloads server-side preference key/value items over WUP and routes them. Items whose key
 * starts with CTRL_KEY_PREFIX go to applyCtrlInfo, which picks a value per key by the guid's first
 * hex digit, stores it and pushes it to KeyValueListeners. All other items go to the single
 * PreferenceItemListener. A caller checks shouldRequest, then calls sendRequest (or
 * createRequest), which builds a type 10 request whose callback is this singleton. The requesting
 * flag blocks a second request until onWUPTaskSuccess or onWUPTaskFail clears it. The update time
 * and md5 stored from one response are sent back on the next request.
 */
package com.tencent.mtt.base.wup;

import android.os.Handler;
import android.text.TextUtils;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.common.wup.WUPTaskProxy;
import com.tencent.mtt.base.wup.MTT.PreferencesKeyValue;
import com.tencent.mtt.base.wup.MTT.PreferencesReq;
import com.tencent.mtt.base.wup.MTT.PreferencesRsp;
import com.tencent.mtt.settings.PublicSettingManager2;

import java.util.ArrayList;
import java.util.HashMap;

public class PreferenceManager implements IWUPRequestCallBack {
    private static String	CTRL_KEY_PREFIX		= "ADR_GRAY_CTRL";
    
    private static PreferenceManager instance = new PreferenceManager();
    
    /**
     * Set by createRequest and cleared only in the type 10 branches of the two WUP callbacks, so
     * while a request is outstanding createRequest returns null and sendRequest returns false.
     */
    private boolean requesting = false; 
    
    public static PreferenceManager getInstance() {
        return instance;
    }
    
    private PreferenceManager() {
        // applyCtrlInfo posts its delayed retries to this handler, which runs on the looper
        // supplied for short tasks.
        handler = new Handler(BrowserExecutorSupplier.getLooperForRunShortTime());
    }
    
    public interface PreferenceItemListener{
        public void onPreferenceItem( PreferencesKeyValue item );
    }
    
    public interface KeyValueListener{
        public void onKeyValueChanged( String key, String value );
    }
    
    private PreferenceItemListener itemListener;
    /**
     * 注意，只能同时有1个监听
     */
    public void setItemListener(PreferenceItemListener listener){
        itemListener = listener;
    }
    
    /**
     * 由外界决定是否要发起请求
     */
    public boolean shouldRequest(){
        // Due once at least 3 days have passed since handleResponse last marked "preference" as
        // executed, or at once if it never has.
        return PreferenceTimeGate.isDue("preference",3);
    }
    
    public WUPRequestBase createRequest(Object bindObject,boolean ignoreMd5) {
        // Refuses without building anything while the previous request has not yet reached a
        // callback.
        if(requesting) return null;
        requesting = true;

        return buildPreferenceRequest(bindObject,ignoreMd5);
    }
    
    private WUPRequestBase buildPreferenceRequest(Object bindObject,boolean ignoreMd5){
        WUPRequestBase preferenceRequest = new WUPRequestBase("CMD_DOWN_PREFERENCES","getPreferences");
        preferenceRequest.setBindObject(bindObject);
        // Type 10 is the value both WUP callbacks switch on to recognise this request as theirs.
        preferenceRequest.setType((byte) 10);
        preferenceRequest.setRequestCallBack(this);
        
        PreferencesReq req = new PreferencesReq();
        // With ignoreMd5 the stored update time and md5 are replaced by -1 and an empty string, so
        // the request carries no record of earlier data; otherwise it sends what handleResponse
        // last saved.
        req.a = ignoreMd5?-1:PublicSettingManager2.getInstance().getPreferenceDownInt(
                "key_preference_update_time", -1);
        req.d = "SR=QB";
        req.e = ignoreMd5?"":PublicSettingManager2.getInstance().getPreferenceDownValueOrDefault(
                "key_preference_md5", "");
        LogUtils.d("PreferenceManager","preference go md5:"+req.e);
        LogUtils.d("PreferenceManager", "get prefernce req, time=" + req.a);    
        
        preferenceRequest.put("req", req);
        LogUtils.d("PreferenceManager", "getPreferneceRequest: time = " + req.a + ", MD5 = " + req.e + ", QUA = " + req.d);
        
        return preferenceRequest;
    }
    
    public boolean sendRequest(WupCallback listsner,Object obj){
        WUPRequestBase request = createRequest(obj, false);
        boolean bSent = false;
        
        if (request != null) {
            // The listener is only replaced when a request actually goes out, so a refused call
            // leaves the pending request's listener in place.
            resultListener = listsner;
            WUPTaskProxy.send(request);
            bSent = true;
        }
        
        return bSent;
    }
    
    private WupCallback resultListener = null;

    /**
     * A null packet or a missing "rsp" leaves the stored time, md5 and time gate untouched, so
     * shouldRequest keeps reporting due.
     */
    private void handleResponse( final WUPResponseBase packet ){
        
        if (packet != null) 
        {
            Integer result = packet.getReturnCode();
            if (result != null)
            {
                LogUtils.d("PreferenceManager","result  "+result);
            }
            else
            {
                LogUtils.d("PreferenceManager","packet.get() = null  ");
            }
            
            PreferencesRsp rsp = (PreferencesRsp) packet.get("rsp");
            LogUtils.d("PreferenceManager", "onPreferences: result = " + result );

            if(rsp!=null){
                for(PreferencesKeyValue item:rsp.b){
                    LogUtils.d("PreferenceManager", "onPreferences kv="+item.key+" "+item.value);
                    // Ctrl items are consumed here and never reach itemListener.
                    if(item.key.startsWith(CTRL_KEY_PREFIX))
                        applyCtrlInfo(item.value);
                    else{
                        if(itemListener!=null)itemListener.onPreferenceItem(item);
                    }
                }
                //save time
                int validT = rsp.a;
                // A non-positive time from the server keeps the previously stored value, which the
                // next request then sends again.
                if( validT > 0 ) {
                    PublicSettingManager2.getInstance().setPreferenceDownInt(
                            "key_preference_update_time", 
                            validT);
                }
                //save md5
                if(!TextUtils.isEmpty(rsp.c))PublicSettingManager2.getInstance().setPreferenceDownValue("key_preference_md5",
                        rsp.c);
                LogUtils.d("PreferenceManager", "onPreferences: rsp.vPreferencesKeyValue size = "+rsp.b.size() );
                LogUtils.d("PreferenceManager", "onPreferences: preference back md5:" + rsp.c  );
                LogUtils.d("PreferenceManager", "onPreferences: update prefernce time=" + validT  );
                
                //记住时间
                PreferenceTimeGate.markExecuted("preference");
            }
            LogUtils.d("PreferenceManager", "prefernece handle end");
        }
    }

    private Handler handler;
    boolean ctrlScheduled = false;
    /**
     * Parses text of the form key=from_to,value;from_to,value|key2=... and, for each key, stores
     * the value whose hex range holds the first guid hex character under
     * "key_preference_down_key_" plus the key, then notifies that key's listeners.
     */
    void applyCtrlInfo(final String ctrlInfo){
        // While the guid is not yet valid, a retry is posted for 2000 ms later; ctrlScheduled is
        // set only after a retried call has run, and from then on an invalid guid schedules
        // nothing more.
        if(!ctrlScheduled&&!GuidManager.getInstance().isGuidValid()) {
            //guid尚未生成时，2秒后重试
            handler.postDelayed(new Runnable(){
                @Override
                public void run() {
                    applyCtrlInfo(ctrlInfo);
                    ctrlScheduled = true;
                }
            }, 2000);
        }
        
        // Without a valid guid there is nothing to match ranges against, so this call gives up and
        // relies on the posted retry.
        if(!GuidManager.getInstance().isGuidValid()){
            LogUtils.d("PreferenceManager", "guid is invalidate, ignore"); 
            return;
        }
        
        if(TextUtils.isEmpty(ctrlInfo)){
            LogUtils.d("PreferenceManager", "ctrl info is empty, ignore");
            return;
        }
        
        // The pipe is escaped because split takes a regular expression; each piece is one key's
        // entry.
        String ctrlArray[] = ctrlInfo.split("\\|");
        //最顶层，一堆条目
        if(ctrlArray==null||ctrlArray.length<=0){
            LogUtils.d("PreferenceManager", "ctrl info has no ctrl info at all, ignore");
            return;
        }
        
        for (int ctrlIndex = 0; ctrlIndex < ctrlArray.length; ctrlIndex++) {
            String ctrl = ctrlArray[ctrlIndex];
            //每一条
            if(TextUtils.isEmpty(ctrl)){
                LogUtils.d("PreferenceManager", "ctrl is empty, ignore");
                continue;
            }
            String kvPart[] = ctrl.split("=");
            // An entry such as "a=b=c", or one with nothing after "=", does not split into exactly
            // two parts and is skipped.
            if(kvPart==null||kvPart.length!=2){
                LogUtils.d("PreferenceManager", "kv is invalidate, ctrl="+ctrl);
                continue;
            }
            String valueAll = kvPart[1];
            String key = kvPart[0];
            
            String valueParts[] = valueAll.split(";");
            if(valueParts==null||valueParts.length<=0){
                LogUtils.d("PreferenceManager", "valueParts is invalidate, totalValue="+valueAll);
                continue;
            }
            
            // Stays empty if no part's range matches, and the key is then skipped below.
            String value4Save = "";
            
            // Every matching part overwrites value4Save, so when ranges overlap the last matching
            // part wins.
            for (int i = 0; i < valueParts.length; i++) {
                String v = valueParts[i];
                if(TextUtils.isEmpty(v)){
                    LogUtils.d("PreferenceManager", "value part is empty, ignore");
                    continue;
                }
                String detail[] = v.split(",");
                if(detail==null||detail.length!=2){
                    LogUtils.d("PreferenceManager", "detail is invalidate, ignore");
                    continue;
                }
                
                String guaCtrl[] = detail[0].split("_");
                if(guaCtrl==null||guaCtrl.length!=2){
                    LogUtils.d("PreferenceManager", "guidCtrl is invalidate, ignore");
                    continue;
                }
                //按guid首位16进制字符判断是否落在区间内
                int enableFrom = "0123456789abcdef".indexOf(guaCtrl[0]);
                int enableTo = "0123456789abcdef".indexOf(guaCtrl[1]);
                int guidValue = "0123456789abcdef".indexOf(GuidManager.getInstance().getGuidHex().subSequence(0, 1).toString());
                // For guid hex starting "c" and entry "k=0_7,a;8_f,b": guidValue is 12, part 0_7
                // gives 0..7 and is skipped, part 8_f gives 8..15 and matches, so "b" is kept.
                if(!(enableFrom<=guidValue&&guidValue<=enableTo))continue;
                value4Save = detail[1];
            }
            if(TextUtils.isEmpty(key)||TextUtils.isEmpty(value4Save)){
                LogUtils.d("PreferenceManager", "the kv is bad: key="+key+", value="+value4Save);
                continue;
            }
            // The value is saved before listeners are notified, so a listener reading the stored
            // setting already sees it.
            LogUtils.d("PreferenceManager", "the kv is ok : key="+key+", value="+value4Save);
            //存储
            PublicSettingManager2.getInstance().savePreferenceDownValue("key_preference_down_key_" + key, value4Save);
            //通知监听者
            notifyListeners(key, value4Save);
        }
    }
    
    /**
     * Adapter for callers that send their own preference request and want only the raw items: it
     * stores no time or md5, applies no ctrl items, leaves requesting alone, and turns a null
     * packet or a missing "rsp" into onRequestFailed.
     */
    public abstract static class PreferenceCallback implements IWUPRequestCallBack{
        @Override
        public void onWUPTaskFail(WUPRequestBase request) {
            onRequestFailed(request);            
        }

        @Override
        public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase packet) {      
            
            if(packet==null){
                onRequestFailed(request);
                return;
            }
            
            Integer result = packet.getReturnCode();
            LogUtils.d("PreferenceManager","result  "+result);
            PreferencesRsp rsp = (PreferencesRsp) packet.get("rsp");
            LogUtils.d("PreferenceManager", "onPreferences: result = " + result );
            if(rsp!=null){
                onPreferencesReceived( rsp.b );
            } else{
                onRequestFailed(request);                      
            }
        }
        
        public abstract void onRequestFailed( WUPRequestBase request );
        public abstract void onPreferencesReceived( ArrayList<PreferencesKeyValue> items );
    }

    @Override
    public void onWUPTaskFail(WUPRequestBase request) {
        // Only type 10 is handled; the bind object is passed to resultListener.onResult, and
        // requesting is cleared so the next createRequest can proceed.
        switch (request.getType()) {
            case 10:
                LogUtils.d("PreferenceManager", "WUP_REQUEST_TYPE_PREFERENCE fail");
                if (resultListener != null) resultListener.onResult(request.getBindObject());
                requesting = false;
        }
    }

    @Override
    public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase packet) {
        //日志
        LogUtils.startTiming("getPreferenceReq");
        // A null packet is handled as a failure so requesting is cleared; a null request just
        // returns.
        if (request == null || packet == null) {
            if (request != null) onWUPTaskFail(request);
            return;
        }
        
        LogUtils.d("PreferenceManager", "===onWUPTaskSuccess==="+request.getType());
        switch (request.getType()) {
            case 10:
                LogUtils.d("PreferenceManager", "WUP_REQUEST_TYPE_PREFERENCE success");
                // handleResponse runs first, so storing and listener notification are done before
                // resultListener is told, and requesting is cleared last.
                handleResponse(packet);
                if (resultListener != null) resultListener.onResultWithMessage(request.getBindObject(),
                        packet.getContextFeature());
                requesting = false;
                break;
        }
        //日志
        LogUtils.printCostTime("MultiWUPRequestTimeCost", "getPreferenceReq", "getPreferenceReq");        
    }
        
    /**
     * Maps a ctrl key to the listeners notified when applyCtrlInfo stores a value for it; read and
     * changed only under listenersLock.
     */
    private HashMap<String, ArrayList<KeyValueListener>> listenersByKey = null;
    private Object listenersLock = new Object();
    
    /**
     * 处理监听,被监听者的职责是：
     * 1、通知到监听者
     * 2、剔除无效的监听者
     */
    private void notifyListeners( String key,String value  ){
        if(TextUtils.isEmpty(key)||TextUtils.isEmpty(value)){
            LogUtils.d("PreferenceManager", "handle ctrl right now, but parameter is empty, key="+key+", value="+value);
            return;
        }
        
        synchronized (listenersLock) {
            if (listenersByKey != null && listenersByKey.size() > 0) {
                //有监听者
                ArrayList<KeyValueListener> listeners = listenersByKey
                        .get(key);
                // The loop runs from the end, so removing a null entry does not shift listeners
                // still to be visited; listeners are called while the lock is held.
                if(listeners!=null&&listeners.size()>0){
                    //有该key的监听者
                    for (int listenerIndex = listeners.size() - 1; listenerIndex >= 0; listenerIndex--) {
                        KeyValueListener listener = listeners.get(listenerIndex);
                        if(listener==null){
                            //监听者实体无效
                            listeners.remove(listenerIndex);
                        }else{
                            listener.onKeyValueChanged(key, value);
                            LogUtils.d("PreferenceManager", "some nobody listen key="+key+", notify them already");
                        }
                    }
                }else{
                    LogUtils.d("PreferenceManager", "now nobody listen key="+key);
                    
                }
            }else{
                LogUtils.d("PreferenceManager", "pref is null, now nobody listen key="+key);
            }
        }
    }
}
