/*
 * Builds the WUP request that asks the "qbrnpub" server's "getJsBundle" function for React bundle
 * updates, and handles the reply. A request covers either every local bundle folder with a
 * recorded version or one named bundle. The same object is registered as both the network-detect
 * callback and the result callback, so every reply comes back here. A usable reply sends each
 * listed module to a DiffUpdate or FullUpdate task, and all those tasks share the listener stored
 * by buildSingleRequest.
 */
package com.tencent.mtt.react.update;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.common.wup.INetworkDetectCallback;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.base.wup.RawWupRequest;
import com.tencent.mtt.log.access.Logs;
import com.tencent.mtt.react.update.MTT.GetJsBundleReq;
import com.tencent.mtt.react.update.MTT.GetJsBundleRsp;
import com.tencent.mtt.react.update.MTT.JsBundleModule;
import com.tencent.mtt.react.update.MTT.JsModuleInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class BundleUpdateRequest
        implements INetworkDetectCallback, IWUPRequestCallBack
{
    /**
     * Set only by buildSingleRequest. For a request from buildAllRequest it stays null, so
     * failures are only logged and tasks are started with a null listener.
     */
    UpdateListener listener = null;

    public WUPRequestBase buildAllRequest()
    {
        ArrayList<JsModuleInfo> infos = new ArrayList<>();
        // listFiles returns null when the directory is missing or unreadable, hence the check
        // below.
        File[] bundles = ReactBundleUtils.getBundlesDir().listFiles();
        if(bundles != null)
        {
            for(File folder : bundles)
            {
                // -1 marks a folder with no version in ReactConfig, and such folders are left out
                // of the request. For example, a folder "home" with stored version 12 is cached as
                // "12" and sent as JsModuleInfo("home", 12, 0).
                int version = ReactConfig.getInstance().getVersion(folder.getName(), -1);
                if(version != -1)
                {
                    BundleVersionCache.getInstance().putVersion(folder.getName(), version + "");
                    JsModuleInfo module = new JsModuleInfo(folder.getName(), version, 0);
                    infos.add(module);
                }
            }
        }

        RawWupRequest bundleRequest = buildBundleRequest(infos);
        JsBundleModule dataModel = new JsBundleModule();
        dataModel.name = "wup";
        // Reports code "100" under the module name "wup" each time a request is built, before it
        // is sent.
        ReactReportManager.getInstance().reportUpdate(null,dataModel,"100");
        Log.d("ReactUpdateProcess","buildUpdateRequst");
        return bundleRequest;
    }

    private RawWupRequest buildBundleRequest(ArrayList<JsModuleInfo> infos)
    {
        GetJsBundleReq req = new GetJsBundleReq();
        req.moduleInfos = infos;
        req.clientId = "0000";
        req.sdkVersion = "2.5";
        RawWupRequest wupRequest = new RawWupRequest("qbrnpub", "getJsBundle");
        wupRequest.put("stReq", req);
        // Both callbacks point at this object, so onDetectResult, onWUPTaskSuccess and
        // onWUPTaskFail all run on it.
        wupRequest.setNetworkDetectCallback(this);
        wupRequest.setRequestCallBack(this);
        return wupRequest;
    }

    public WUPRequestBase buildSingleRequest(String bundleName, UpdateListener listener)
    {
        ArrayList<JsModuleInfo> infos = new ArrayList<>();
        // The named bundle is sent with version 0, whatever version is installed.
        JsModuleInfo module = new JsModuleInfo(bundleName, 0, 1);
        infos.add(module);
        RawWupRequest wupRequest = buildBundleRequest(infos);
        // Replaces any earlier listener. The stored listener is the one used both for failures and
        // for the tasks started from the reply.
        this.listener = listener;
        JsBundleModule dataModel = new JsBundleModule();
        dataModel.name = "wup";
        ReactReportManager.getInstance().reportUpdate(null,dataModel,"100");

        Log.d("ReactUpdateProcess", "buildUpdateRequst");
        return wupRequest;
    }

    void processDownload(JsBundleModule model)
    {
        // A diff package is chosen only when it exists and has a non-empty URL. Otherwise the full
        // package is downloaded, even when diffPkg is present with an empty URL.
        if(model.diffPkg != null && !TextUtils.isEmpty(model.diffPkg.url))
        {
            Log.d("ReactUpdateProcess",model.name + " processdownload: diff");
            new DiffUpdate(model).start(listener);
        }
        else
        {
            Log.d("ReactUpdateProcess",model.name + " processdownload: total");
            new FullUpdate(model).start(listener);
        }
    }

    private void handleResponse(WUPRequestBase request, WUPResponseBase response)
    {
        Logs.d("ReactUpdateProcess","react update onWUPTaskSuccess");
        GetJsBundleRsp rsp = (GetJsBundleRsp) response.get("stRsp");
        // The reply is used only if it is present, ret is 0 and it lists at least one module.
        // Anything else is reported as a single failure.
        if (rsp != null && rsp.ret == 0 && rsp.modules.size() >= 1)
        {
            for (JsBundleModule module : rsp.modules){
                processDownload(module);
            }
        }
        else
        {
            if(listener != null){
                listener.onFailure();
            }
        }
    }

    @Override
    public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response) {
        handleResponse(request,response);
    }

    @Override
    public void onWUPTaskFail(WUPRequestBase request) {
        Logs.d("ReactUpdateProcess"," react update onWUPTaskFail");
        if(listener != null){
            listener.onFailure();
        }
    }

    @Override
    public void onDetectResult(WUPRequestBase request, boolean isSuc)
    {
        JsBundleModule dataModel = new JsBundleModule();
        dataModel.name = "wup";
        // A failed detection reports code "101". A successful one reports "102", together with the
        // request's failure reason and error code as extra data.
        if(!isSuc)
        {
            ReactReportManager.getInstance().reportUpdate(null,dataModel,"101");
        }
        else
        {
            HashMap<String,String> extraData = new HashMap<>();
            extraData.put("extraData",String.valueOf(request.getFailedReason()));
            extraData.put("errorCode",request.getErrorCode() + "");
            ReactReportManager.getInstance().reportUpdateWithExtra(null,dataModel,"102",extraData);
        }
    }
}
