/*
 * Fetches domain white lists from the server over WUP and hands them out by type.
 * requestDomainWhiteList builds a request from the stored timestamp and md5, or from blanks when
 * forced. The WUP layer then calls onWUPTaskSuccess or onWUPTaskFail. On success, each type's list
 * goes first to the listener and otherwise to DomainWhiteListManager, and then everything is saved
 * asynchronously. DomainListSaveHandler then stores the new timestamp and md5 and marks the time
 * gate. The requesting flag blocks a second request until one of the callbacks clears it.
 */
package com.tencent.mtt.base.wup;

import android.text.TextUtils;

import com.tencent.common.utils.LogUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.common.wup.WUPTaskProxy;
import com.tencent.mtt.AppInfoHolder;
import com.tencent.mtt.base.wup.MTT.DomainWhiteListReq;
import com.tencent.mtt.base.wup.MTT.DomainWhiteListRsp;
import com.tencent.mtt.settings.PublicSettingManager2;

import java.util.ArrayList;
import java.util.Map;

public class DomainWhiteListManager2 implements IWUPRequestCallBack {
    private static DomainWhiteListManager2 instance = new DomainWhiteListManager2();
    private WupCallback resultCallback = null;
    /**
     * Set by createRequest and cleared in both WUP callbacks, so only one request is outstanding
     * at a time.
     */
    private boolean requesting = false;
    private DomainListListener listener = null;

    /**
     * Runs once DomainWhiteListManager finishes saving, and persists the response's timestamp and
     * md5 only if the save succeeded.
     */
    private static class DomainListSaveHandler implements DomainWhiteListManager.SaveCallback {
        private DomainWhiteListRsp response;

        public DomainListSaveHandler(DomainWhiteListRsp rsp) {
            this.response = rsp;
        }

        @Override
        public void onSaved(boolean succ) {
            LogUtils.d("DomainListManager","DomainListSaveHandler, save complete, succ="+succ);

            if(succ && response!=null) {
                // When the response carries no lists, the stored timestamp and md5 are left as
                // they were.
                boolean flag = response.b==null || response.b.isEmpty();

                if(!flag) {
                    // save time and md5

                    if(!GuidManager.getInstance().isGuidChanged() && GuidManager.getInstance().isGuidValid()) {
                        LogUtils.d("DomainListManager","guid not changed, save timestap: "+response.a);
                        PublicSettingManager2.getInstance().setPreferenceDownInt("key_domain_time", response.a);
                    } else {
                        LogUtils.d("DomainListManager","guid changed, do not save timestap");
                    }

                    if(!TextUtils.isEmpty(response.c)) {
                        LogUtils.d("DomainListManager","typeDomainEmpty not empty, save domain md5:"+response.c);
                        PublicSettingManager2.getInstance().setPreferenceDownValue("key_domain_white_list_md5", response.c);
                    }
                } else {
                    LogUtils.d("DomainListManager","typeDomainEmpty IS empty, do not update md5 and time");
                }

                // The gate checked by isCacheValid is marked after any successful save, including
                // one with no lists.
                PreferenceTimeGate.markExecuted("domain_white_list");
                LogUtils.d("DomainListManager","domain response back,  md5:"+response.c+", timestap: "+response.a);
            } else {
                LogUtils.d("DomainListManager","fuck ,not success!!!!succ="+succ+", rsp="+response);
            }

        }
    }

    public void setListener(DomainListListener listener) {
        this.listener = listener;
    }

    public interface DomainListListener {
        /**
         * Returning true means the listener consumed the list itself, so it is not passed to
         * DomainWhiteListManager.
         */
        public boolean handleDomainList(int type, ArrayList<String> domains);
        public void onListsUpdated();
    }

    public static DomainWhiteListManager2 getInstance() {
        return instance;
    }

    private DomainWhiteListManager2()
    {
    }

    public WUPRequestBase createRequest(Object extParam, boolean bForceUpdate) {
        // Returns null while a request is outstanding, and callers must treat null as nothing to
        // send.
        if (requesting) { return null; }
        requesting = true;


        LogUtils.d("WUPRequestCallBack","send domain wup request");
        WUPRequestBase wrb = new WUPRequestBase(WUP_COMMAND, WUP_FUNCTION);
        // The request goes out under the key req, and handleResponse reads the reply back from
        // rsp.
        wrb.put("req", buildRequest(bForceUpdate));
        wrb.setRequestCallBack(this);
        // The bound object is handed back to the WupCallback on both success and failure.
        wrb.setBindObject(extParam);
        return wrb;
    }

    public boolean isCacheValid() {
        return PreferenceTimeGate.isDue("domain_white_list", 3);
    }

    public void requestDomainWhiteList(WupCallback callBack, Object obj)
    {
        // The callback is replaced even when no request is sent, so an outstanding request reports
        // to this newer callback.
        this.resultCallback = callBack;
        WUPRequestBase req = createRequest(obj, false);
        if(req!=null){
            LogUtils.d("DomainListManager", "onCmdGetDomainWhiteList BEGINS");
            WUPTaskProxy.send(req);
        }
    }

    private DomainWhiteListReq buildRequest(boolean bForceUpdate) {
        DomainWhiteListReq action = new DomainWhiteListReq();

        // Forcing sends time 0 and an empty md5 instead of the values stored by the last
        // successful save.
        action.a = bForceUpdate?0:PublicSettingManager2.getInstance().getPreferenceDownInt("key_domain_time", 0);
        action.c = GuidManager.getInstance().getGuidHex();
        action.b = AppInfoHolder.getAppInfoByID(AppInfoHolder.AppInfoID.APP_INFO_QUA);
        action.e = bForceUpdate ? "" : PublicSettingManager2.getInstance().getPreferenceDownValue("key_domain_white_list_md5", "");

        LogUtils.d("DomainListManager","domain go md5:"+action.e);
        LogUtils.d("DomainListManager","req.iDomainTime " +action.a);
        LogUtils.d("DomainListManager","req.sGUID " +action.c);
        LogUtils.d("DomainListManager","req.sQUA " + action.b);

        return action;

    }

    @Override
    public void onWUPTaskFail(WUPRequestBase wrb)	{
        // The caller's callback hears of a failure too, but only when the request object is
        // present.
        if(resultCallback !=null && wrb!=null) {
            resultCallback.onResult(wrb.getBindObject());
        }
        requesting = false;
    }

    @Override
    public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response) {
        LogUtils.startTiming("getDomainReq");
        // The lists are applied before the callback, so they are in place when the caller is
        // notified, though saving may still be running.
        handleResponse(response);
        if(resultCallback !=null && request!=null && response!=null) {
            resultCallback.onResultWithMessage(request.getBindObject(), response.getContextFeature());
        }
        requesting = false;
        LogUtils.printCostTime("MultiWUPRequestTimeCost", "getDomainReq", "getDomainReq");
    }

    public void handleResponse(WUPResponseBase response) {
        LogUtils.d("DomainListManager","handle domain list rsp begin");

        if(response != null)
        {
            DomainWhiteListRsp rspObj = null;

            Object dl = response.get("rsp");
            // Any other kind of object under rsp is treated as no response.
            rspObj = dl instanceof DomainWhiteListRsp ? (DomainWhiteListRsp) dl : null;

            if(rspObj !=null) {
                Map<Integer,ArrayList<String>> lists = rspObj.b;
                if(lists != null) {

                    for(final Map.Entry<Integer, ArrayList<String>> entry : lists.entrySet()) {
                        Integer type = entry.getKey();
                        ArrayList<String> domains = entry.getValue();

                        boolean handled = false;
                        if(listener!=null) {
                            handled = listener.handleDomainList(type, domains);
                        }

                        LogUtils.d("DomainListManager","handle domainList: type="+type+", handled="+handled+", list="+domains);

                        if(!handled) {
                            DomainWhiteListManager.getInstance().updateDomainList(type, domains);
                        }
                    } // for

                    // Reached whenever the response has a list map, even an empty one, so an empty
                    // map still saves and marks the gate.
                    DomainWhiteListManager.getInstance().saveAsync(new DomainListSaveHandler(rspObj));

                    // onListsUpdated fires right after the save starts, not after it finishes.
                    if(listener!=null) {
                        listener.onListsUpdated();
                    }

                    LogUtils.d("DomainListManager","handle domain list rsp end");
                }
            }
        }
    }



	private static final String WUP_COMMAND = "CMD_DOMAIN_WHITE_LIST";
	private static final String WUP_FUNCTION = "getDomain";

}
