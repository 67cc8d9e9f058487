/*
 * Bridges page JavaScript to the browser's download service. exec first runs an access check on
 * each named call, then dispatches it to the start, pause, status, subscribe, install and
 * batch-info handlers. The inner DownloadController builds a DownloadInfo from the JSON parameters
 * and starts it through IBussinessDownloadService. It also turns task-observer and listener
 * callbacks into handler messages whose String[] payload becomes an "ondownloadstatuschange"
 * event. A package broadcast receiver reports installs to the callback id held in the static
 * pendingCallbackId, which startDownloadFile sets. The constructor registers the receiver and the
 * task listener, and destroy unregisters them together with the observer and the handler.
 */
package com.tencent.mtt.browser.jsextension.jsapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.downloadprovider.DownloadproviderHelper;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.task.TaskObserver;
import com.tencent.mtt.base.utils.QBUrlUtils;
import com.tencent.mtt.browser.download.engine.DownloadInfo;
import com.tencent.mtt.browser.download.engine.DownloadTask;
import com.tencent.mtt.browser.download.facade.IBussinessDownloadService;
import com.tencent.mtt.browser.jsextension.JsHelper;
import com.tencent.mtt.external.gameplayer.facade.IQBGameFrameworkService;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.tbs.common.download.BaseDownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsDownloadApi extends JsApiBase
{
    /**
     * Shared with the inner classes: used for access checks, firing page events and sending
     * success callbacks.
     */
    protected JsHelper apiBridge;
    private String prefix = "";
    /**
     * The single controller that every call is delegated to; it holds the handler and the
     * listeners it registers.
     */
    private DownloadController controller = null;
    String tag = "";
    private DownloadStatusReceiver packageReceiver = null;
    /**
     * Static, so the value is shared by every JsDownloadApi instance. Each startDownloadFile call
     * overwrites it, and the package-added receiver sends its install result to whichever id was
     * stored last.
     */
    static String pendingCallbackId = null;
    /**
     * Maps a JS call name to the prefixed name passed to the name-based check. Names that are not
     * keys here pass isVisitAllowed unconditionally; getDownloadInfo, for example, does its own
     * per-URL filtering instead.
     */
    private HashMap<String, String> apiNameMap = null;
    /**
     * Captured once when the class loads and used to register and unregister the package receiver.
     */
    private static Context appContext = ContextHolder.getAppContext();

    public JsDownloadApi(JsHelper helper)
    {
        this.apiBridge = helper;
        this.prefix = "qb.download";

        // The field initializer is null, so this check passes on construction and a controller is
        // always created here.
        if(null == this.controller)
            this.controller = new DownloadController();

        // The receiver only acts on ACTION_PACKAGE_ADDED, although removal and install actions are
        // also registered.
        packageReceiver = new DownloadStatusReceiver();
        IntentFilter packageFilter = new  IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction("android.intent.action.PACKAGE_INSTALL");
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a "package:" data URI, and an IntentFilter with no data scheme
        // will not match intents that carry data, so this line is needed for any of the actions to
        // arrive.
        packageFilter.addDataScheme("package");
        if (appContext != null){
            appContext.registerReceiver(packageReceiver, packageFilter);
        }

        apiNameMap = new HashMap<String,String>();
        // The JS name "startDownloadAndInstall" is checked under the name prefix +
        // ".startDownload", not under its own name.
        apiNameMap.put("startDownloadAndInstall", this.prefix + ".startDownload");
        apiNameMap.put("getDownloadStatus", this.prefix + ".getDownloadStatus");
        apiNameMap.put("isFileDownloaded", this.prefix + ".isFileDownloaded");
        apiNameMap.put("getDownloadFileTotalSize", this.prefix + ".getDownloadFileTotalSize");
        apiNameMap.put("installApp", this.prefix + ".installApp");
        apiNameMap.put("pauseDownload", this.prefix + ".pauseDownload");
        apiNameMap.put("subscribeChanged", this.prefix + ".subscribeChanged");
    }

    /**
     * Returns true for names missing from apiNameMap. subscribeChanged is always checked by name
     * whatever the policy. Other names are checked by name when checkPolicy is 1 and by the page
     * URL's domain otherwise; for example, installApp with checkpolicy 0 is decided by
     * checkUrlCanDownloadDomain(url).
     */
    private boolean isVisitAllowed(String apiName, int checkPolicy, String url)
    {
        String fullName = apiNameMap.get(apiName);
        if(TextUtils.isEmpty(fullName))
            return true;
        
        if (apiName.equals("subscribeChanged")) {
            return this.apiBridge.checkCanJsApiVisit_QQDomain(apiNameMap.get(apiName));
        }
        
        // checkpolicy 为1 ，按API名称检查
        if (checkPolicy == 1) {
            return this.apiBridge.checkCanJsApiVisit_QQDomain(apiNameMap.get(apiName));
        }
        //为0时，用domain的方式检查
        else {
            return this.apiBridge.checkUrlCanDownloadDomain(url);
        }
    }

    @Override
    public String exec(String jsApiName, String cbId, JSONObject param) {
        String rlt = null;
        String url = null;
        int checkPolicy = 1;//为1时，按API名称检查，为0时，按domain检查
        try {
            checkPolicy = param.getInt("checkpolicy");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        
        try {
            url = (String)param.get("url");
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        JsHelper.statJsApiCall("jsDownload", jsApiName);
        boolean visitAllowed = isVisitAllowed(jsApiName, checkPolicy, url);
        if(!visitAllowed)
            JsHelper.statJsApiCheckDomainFail("jsDownload", jsApiName);
        else
        {
            if("startDownloadAndInstall".equals(jsApiName))
                rlt = this.startDownload(cbId, param);
    
            else if("getDownloadStatus".equals(jsApiName))
                rlt = this.getDownloadStatus(cbId, param);
    
            else if("subscribeChanged".equals(jsApiName))
                rlt = this.subscribeChanged(param);
    
            else if("installApp".equals(jsApiName))
                rlt = this.installApp(cbId, param);
    
            else if ("pauseDownload".equals(jsApiName))
                rlt = this.pauseDownload(param);
    
            else if("getDownloadInfo".equals(jsApiName))
                this.getDownloadInfo(cbId, param);
        }

        return rlt;
    }


    @JavascriptInterface
    public String startDownload(String cbId, JSONObject params)
    {
        Log.d("jsDownload", "[jsapi] startDownload");

        if(null != params)
            this.controller.startDownloadFile(params, cbId);

        return null;
    }

    @JavascriptInterface
    public String pauseDownload(JSONObject params)
    {
        Log.d("jsDownload", "[jsapi] startDownload");

        if(null != params)
            this.controller.pauseDownloadTask(params);

        return null;
    }

    /**
     * Runs on the handler's looper thread, after handleMessage has replaced the numeric status[2]
     * with a status name. Entries are put as strings, so a progress message yields for example
     * {"url":"…","status":"TASK_STATUS_PROGRESS","downedsize":"512","totalsize":"1024"}. A null
     * array or an empty URL produces no event.
     */
    void notifyDownloadStatus(String[] status)
    {
        // [status]
        // 0 - package
        // 1 - target url
        // 2 - task status
        // 3 - task download size
        // 4 - task download total size
        if(null != status)
            Log.d("jsDownload", "[jsapi] notifyJSDownloadStatus: " + status[0] + ", " + status[1] + ", " + status[2] + ", " + status[3]);

        if(null == status)
            return;

        if(TextUtils.isEmpty(status[1]))
            return;

        JSONObject retObj = new JSONObject();
        try {
            retObj.put("url", status[1]);
            retObj.put("status", status[2]);
            retObj.put("downedsize", status[3]);
            retObj.put("totalsize", status[4]);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        String retJson = retObj.toString();

        this.apiBridge.fireEvent("ondownloadstatuschange", retJson);
    }

    /**
     * json = {"urllist":'[{"url":"http://www.test.example/a"},{"url":"http://www.test.example/b"}]'}
     * @param cbId
     * @param paramsJson
     */
    @JavascriptInterface
    public void getDownloadInfo(String cbId, JSONObject paramsJson)
    {
        if(null == paramsJson)
            return;

        int checkPolicy = 1;  //为1时，按API名称检查，为0时，表示用domain方式检查
        try {
            checkPolicy = paramsJson.getInt("checkpolicy");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        
        ArrayList<String> list = new ArrayList<String>();
        try {
            String s = (String)paramsJson.get("urllist");
            JSONArray array = new JSONArray(s);

            for(int index=0;index<array.length();index++)
            {
                JSONObject obj = array.getJSONObject(index);
                list.add(obj.optString("url"));
            }
        }
        catch (Exception e) 
        {
            return;
        }
        
        Iterator<String> iterator = list.iterator();
        while (iterator.hasNext()) {
            String url = iterator.next();
            boolean visitAllowed = false;
            if (checkPolicy == 1) {
                // With policy 1, every URL gets the same name-based answer, so either all of them
                // remain or none do.
                visitAllowed = this.apiBridge.checkCanJsApiVisit_QQDomain(apiNameMap.get("getDownloadInfo"));
            }
            else {
                visitAllowed = this.apiBridge.checkUrlCanDownloadDomain(url);
            }
            if (!visitAllowed) {
                iterator.remove();
            }
        }

        this.controller.notifyTaskStatuses(cbId, list);
    }

    /**
     * Receives download-service callbacks (TaskObserver, the downloaded-task listener and a
     * confirm observer) and forwards each one as a Message. The message's what is the status code
     * and its obj is a five-slot array: package, URL, status, downloaded size, total size. All
     * delivery goes through the handler, so once releaseHandler has nulled it, further callbacks
     * are dropped.
     */
    public class DownloadController implements TaskObserver
    {
        Handler handler = null;
        DownloadInfo.DownloadTaskConfirmObserver confirmObserver = null;
        BaseDownloadManager.OnDownloadedTaskListener taskListener = null;

        public DownloadController()
        {
            this.createHandler();

            // Cancelling before the task exists is reported as code 102, which handleMessage maps
            // to TASK_STATUS_FILE_ADD_FAILED with both sizes 0.
            this.confirmObserver = new DownloadInfo.DownloadTaskConfirmObserver(){
                public void onTaskCreated(DownloadTask newTask){}
                public void onTaskCancelled(DownloadInfo newTask)
                {
                    if(!TextUtils.isEmpty(newTask.url))
                        DownloadController.this.sendStatusMessage(newTask.url, (byte) 102, 0, 0);
                }
            };

            this.taskListener = new BaseDownloadManager.OnDownloadedTaskListener(){
                public void notifyTaskPrepareStart(DownloadTask taskinfo) {}
                public void notifyTaskLength(DownloadTask taskinfo, long curSize, long totalSize) {}
                public void notifyTaskDeleted(DownloadInfo taskInfo)
                {
                    Log.d("jsDownload", "[download controller] notifyTaskDeleted");

                    if(null == taskInfo)
                        return;

                    if(TextUtils.isEmpty(taskInfo.url))
                        return;

                    // Code 100 becomes TASK_STATUS_FILE_HAS_DELETED, with sizes 0 because the
                    // DownloadInfo carries no progress.
                    DownloadController.this.sendStatusMessage(taskInfo.url, (byte) 100, 0, 0);
                }
                public void notifyTaskCanceled(String url) {
                    if(!TextUtils.isEmpty(url))
                    {
                        // The task is looked up again by URL. If none is found,
                        // sendTaskStatusMessage returns without posting, so the page gets no
                        // event; otherwise code 101 maps to TASK_STATUS_CANCELED.
                        DownloadTask task = DownloadproviderHelper.getDownloadTask(url);
                        DownloadController.this.sendTaskStatusMessage(task, (byte) 101);
                    }
                }
            };

            // The listener is registered as soon as the controller is built. The TaskObserver
            // itself is registered only when the page subscribes through subscribeChanged.
            IBussinessDownloadService manager = QBContext.getInstance().getService(IBussinessDownloadService.class);
            manager.addDownloadedTaskListener(this.taskListener);
        }

        private void unregisterTaskListener()
        {
            IBussinessDownloadService manager = QBContext.getInstance().getService(IBussinessDownloadService.class);
            manager.removeDownloadedTaskListener(this.taskListener);
        }

        void registerTaskObserver()
        {
            IBussinessDownloadService manager = QBContext.getInstance().getService(IBussinessDownloadService.class);
            manager.addTaskObserver(this);
        }

        void unregisterTaskObserver()
        {
            IBussinessDownloadService manager = QBContext.getInstance().getService(IBussinessDownloadService.class);
            manager.removeTaskObserver(this);
        }

        /**
         * The handler runs on the looper supplied for short tasks, so notifyDownloadStatus and
         * fireEvent execute on that thread, not on the caller's. msg.what picks the name; a code
         * that is not listed, such as -1 or 7, keeps "TASK_STATUS_NONE". For example, what 2 turns
         * status[2] from "2" into "TASK_STATUS_PROGRESS".
         */
        private void createHandler()
        {
            if(null == this.handler)
            {
                this.handler = new Handler(BrowserExecutorSupplier.getLooperForRunShortTime()){
                    @Override
                    @JavascriptInterface
                    public void handleMessage(Message msg)
                    {
                        if(null == msg.obj)
                            return;

                        String[] status = (String[])msg.obj;
                        String strStatus = "TASK_STATUS_NONE";

                        switch(msg.what)
                        {
                        case 0:
                            strStatus = "TASK_STATUS_CREATED";
                            break;
                        case 1:
                            strStatus = "TASK_STATUS_STARTED";
                            break;
                        case 2:
                            strStatus = "TASK_STATUS_PROGRESS";
                            break;
                        case 3:
                            strStatus = "TASK_STATUS_COMPLETED";
                            break;
                        case 4:
                            strStatus = "TASK_STATUS_TIMEOUT";
                            break;
                        case 5:
                            strStatus = "TASK_STATUS_FAILED";
                            break;
                        case 6:
                            strStatus = "TASK_STATUS_CANCELED";
                            break;
                        case 100:
                            strStatus = "TASK_STATUS_FILE_HAS_DELETED";
                            break;
                        case 101:
                            strStatus = "TASK_STATUS_CANCELED";
                            break;
                        case 102:
                            strStatus = "TASK_STATUS_FILE_ADD_FAILED";
                            break;

                        default:
                            break;
                        }

                        status[2] = strStatus;
                        notifyDownloadStatus(status);
                    }
                };
            }
        }

        /**
         * The field is nulled before the queue is cleared, so sendStatusMessage and
         * sendTaskStatusMessage stop posting. Only queued messages with the listed what codes are
         * removed.
         */
        void releaseHandler()
        {
            if(null != this.handler)
            {
                Handler h = this.handler;
                this.handler = null;

                h.removeMessages(0);
                h.removeMessages(1);
                h.removeMessages(2);
                h.removeMessages(6);
                h.removeMessages(5);
                h.removeMessages(4);
                h.removeMessages(100);
            }
        }

        /**
         * Most keys are read with get plus a String cast. A missing key, or a value of another
         * JSON type such as boolean true, throws, and the default declared above is kept; a
         * missing "url" aborts the whole call. The h5 game branch may take over and return early.
         * Otherwise the values are copied into a new DownloadInfo, pendingCallbackId is set, and
         * one of two service start methods is called unless needvpninstall is "true".
         */
        void startDownloadFile(JSONObject paramsJson, String cbId)
        {
            Log.d("jsDownload", "[download controller] downloadFile");

            String url = null;
            String fileName = null;
            String strSize = null;
            String qqMarketDownload = "false";
            String onWifiDownload = "false";
            String iconUrl = null;
            String needNotifyWifiDownload = "false";
            ArrayList<String> retryUrls = new ArrayList<String>();
            JSONObject extJson = null;
            String needAutoInstall = "true";
            String needVpnInstall = "false";
            String filePath = "";
            String schema = "";
            byte fromWhere = 0;

            String needDialog = "true";
            String needNotification = "true";
            String hideDownload = "false";
            String pkgName = "";
            String reportString = "";
            String fromChannel = "";
            try {
                url = (String) paramsJson.get("url");
            }
            catch (Exception e) {
                e.printStackTrace();
                return;
            }

            try {
                reportString = (String)paramsJson.get("reportstring");
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            try {
                fromChannel = (String)paramsJson.get("fromchannel");
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            //字段retryUrls下为多个重定向的url
            try {
                String s = (String)paramsJson.get("retryUrls");
                JSONArray array = new JSONArray(s);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    retryUrls.add(obj.optString("retryUrl"));
                }
            }
            catch (Exception e)
            {
                try
                {
                    e.printStackTrace();
                }
                catch (Exception e2)
                {
                    e2.printStackTrace();
                }
            }

            try {
                needDialog = (String)paramsJson.get("needdialog");
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            try {
                needNotification = (String)paramsJson.get("neednotification");
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            try {
                hideDownload = (String)paramsJson.get("hidedownload");
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            try {
                pkgName = (String)paramsJson.get("pkgName");
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            // 如果是H5游戏类型的下载
            try {
            	// When "h5gameclient" is "true" in any case, the game service is offered the
            	// download first. If it reports it handled it, the method returns before
            	// pendingCallbackId is set. If it does not, or it throws, the normal download path
            	// continues.
            	if (paramsJson.has("h5gameclient") && "true".equalsIgnoreCase(paramsJson.getString("h5gameclient"))) {
            		String h5gameid = "";
            		if (paramsJson.has("h5gameid")) {
            			try {
            				h5gameid = paramsJson.getString("h5gameid");
            			} catch (Exception e) {
            				e.printStackTrace();
            			}
            		}
            		boolean isHide = "true".equalsIgnoreCase(hideDownload);
            		boolean handled = QBContext.getInstance().getService(IQBGameFrameworkService.class).handleDownload(url, h5gameid, isHide);
            		if (handled) {
            			return;
            		}
            	}
            } catch (Exception e) {
            	e.printStackTrace();
            }

            try {
                qqMarketDownload = (String)paramsJson.get("qqmarketdownload");
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            try {
                onWifiDownload = (String)paramsJson.get("onWifiDownload");
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            try {
                fileName = (String)paramsJson.get("filename");
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Concatenation turns a numeric JSON value into text, so both 1024 and "1024" give
                // "1024". The value must parse as a long further down; when the key is absent,
                // strSize stays null and fileSize becomes 0.
                strSize = paramsJson.get("filesize") + "";
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            // optString returns "" for absent keys, so needAutoInstall loses its "true" default.
            // That is harmless, because the checks below only react to an explicit "false".
            String needToast = paramsJson.optString("needtoast");
            needAutoInstall = paramsJson.optString("needautoinstall");
            needVpnInstall = paramsJson.optString("needvpninstall");
            filePath = paramsJson.optString("filepath");

            try {
                iconUrl = (String)paramsJson.get("iconurl");
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            try {
                needNotifyWifiDownload = (String)paramsJson.get("needNotifyWifiDownload");
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            try {
                extJson = paramsJson.getJSONObject("ext");
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            
            try {
                schema = (String)paramsJson.get("schema");
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // The int is narrowed to a byte, so values outside -128..127 wrap; for example,
                // 300 becomes 300 - 256 = 44.
                fromWhere = (byte)paramsJson.getInt("fromwhere");
            }
            catch (Throwable e) {
                e.printStackTrace();
            }

            String packageMd5 = "";
            try {
                packageMd5 = (String)paramsJson.get("packageMd5");
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            LogUtils.d("jsDownload", "url:" + url + ",fileName:" + fileName);

            DownloadInfo newTaskInfo = new DownloadInfo();
            newTaskInfo.url = url;
            newTaskInfo.fileName = fileName;
            if(!TextUtils.isEmpty(iconUrl)){
                newTaskInfo.mIconUrl = iconUrl;
            }
            // Long.parseLong rejects a fractional value such as "12.5", and this call is not
            // inside a try block.
            if(null != strSize)
                newTaskInfo.fileSize = Long.parseLong(strSize);
            else
                newTaskInfo.fileSize = 0;

            if(null != needNotification)
                if(needNotification.equalsIgnoreCase("false"))
                    newTaskInfo.needNotification = false;

            // Each true-valued option ORs its own bit into flag (0x20, 0x10 and 0x80000000 below),
            // so several options can combine.
            if(null != hideDownload)
                if(hideDownload.equalsIgnoreCase("true"))
                    newTaskInfo.flag |= 0x20;

            if(null != qqMarketDownload)
                if(qqMarketDownload.equalsIgnoreCase("true"))
                    newTaskInfo.flag |= 0x10;

            // needdialog and onWifiDownload are compared case-sensitively, unlike the other
            // switches; "FALSE" or "TRUE" here leaves the field unchanged.
            if(null != needDialog)
                if(needDialog.equals("false"))
                    newTaskInfo.hasChooserDlg = false;

            if(null != onWifiDownload)
                if(onWifiDownload.equals("true"))
                    newTaskInfo.flag |= 0x80000000;

            if(null != needToast)
                if(needToast.equalsIgnoreCase("false"))
                    newTaskInfo.hasToast = false;

            if(null != needAutoInstall)
                if(needAutoInstall.equalsIgnoreCase("false"))
                    newTaskInfo.autoInstall = false;

            if(!TextUtils.isEmpty(filePath))
                newTaskInfo.fileFolderPath = filePath;

            if(!TextUtils.isEmpty(reportString))
                newTaskInfo.mReportString = reportString;

            if(!TextUtils.isEmpty(pkgName)){
                newTaskInfo.mDownloadPkgName = pkgName;
                newTaskInfo.mMarketPkgName = pkgName;
            }

            if(!TextUtils.isEmpty(fromChannel))
                newTaskInfo.mFromChannel = fromChannel;

            newTaskInfo.retryUrls = retryUrls;
            newTaskInfo.fromWhere = fromWhere;

            // 一开始就做检查处理
            try {
                boolean needVpnInstallFlag = needVpnInstall != null && needVpnInstall.equalsIgnoreCase("true");
                checkExt(newTaskInfo, extJson, needVpnInstallFlag, packageMd5);
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
            
            // Stored even when the VPN-install flag skips the download, so a later package-added
            // broadcast still reports to this callback.
            pendingCallbackId = cbId;

            // A missing needNotifyWifiDownload keeps its "false" default, so it behaves like any
            // value other than "true" and goes to startDownloadTask. Only "true" uses the Wi-Fi
            // reserve path, and that path gets an observer whose callbacks do nothing.
            if(null != needNotifyWifiDownload)
            {
                if(needNotifyWifiDownload.equalsIgnoreCase("true"))
                {
                    newTaskInfo.observer = new DownloadInfo.DownloadTaskConfirmObserver(){
                        public void onTaskCreated(DownloadTask newTask){}
                        public void onTaskCancelled(DownloadInfo newTask)
                        {
                        }
                    };
                    //如果是vpn安装，则不进行下载.
                    if (!(needVpnInstall != null && needVpnInstall.equalsIgnoreCase("true"))) {
                    	QBContext.getInstance().getService(IBussinessDownloadService.class).startWifiReserveDownload(newTaskInfo, schema);
                    }
                }
                else
                {
                    //如果是vpn安装，则不进行下载.
                    if (!(needVpnInstall != null && needVpnInstall.equalsIgnoreCase("true"))) {
                    	QBContext.getInstance().getService(IBussinessDownloadService.class).startDownloadTask(newTaskInfo, schema);
                    }
                }
            }
            else
            {
                //如果是vpn安装，则不进行下载.
                if (!(needVpnInstall != null && needVpnInstall.equalsIgnoreCase("true"))) {
                	QBContext.getInstance().getService(IBussinessDownloadService.class).startDownloadTask(newTaskInfo, schema);
                }
            }
        }

        /**
         * A missing "url" returns at once, and an unknown URL finds no task and does nothing.
         * Otherwise the task is marked paused by the user before it is cancelled by its id.
         */
        void pauseDownloadTask(JSONObject paramsJson)
        {
            String url = null;
            try {
                url = (String)paramsJson.get("url");
            }
            catch (Exception e) {
                e.printStackTrace();
                return;
            }

            DownloadTask taskInfo = DownloadproviderHelper.getDownloadTask(url);
            if(null != taskInfo)
            {
                taskInfo.setPausedByUser(true, true);
                QBContext.getInstance().getService(IBussinessDownloadService.class).cancelTask(taskInfo.getDownloadTaskId());
            }
        }

        /**
         * The database and file checks run on the I/O executor, and the callback is posted to the
         * main thread. For each URL, an unfinished task is tried first, then a downloaded one,
         * whose file must still exist to count as completed. URLs with neither kind of task get an
         * empty status and are skipped through continue. The callback is always sent as
         * {"res":[…]}, even when the array is empty.
         */
        void notifyTaskStatuses(final String cbId, final ArrayList<String> urls)
        {
            BrowserExecutorSupplier.forIoTasks().execute(new Runnable() {
                @Override
                @JavascriptInterface
                public void run() {

                    JSONArray array = new JSONArray();
                    JSONObject json = new JSONObject();

                    for(String url : urls)
                    {
                        String strStatus = "";
                        String strDownloadedSize = "0";
                        String strTotalSize = "0";

                        DownloadTask taskInfo = DownloadproviderHelper.getNotCompletedDownloadTask(url);
                        if(null == taskInfo)
                        {
                            // 去已下载的DB中找
                            taskInfo = DownloadproviderHelper.getDownloadedTask(url);
                            if (taskInfo != null) {
                                strTotalSize = String.valueOf(taskInfo.getTotalSize());
                                strDownloadedSize = String.valueOf(taskInfo.getDownloadedSize());

                                // 是否是有效的下载
                                File f = QBContext.getInstance().getService(IBussinessDownloadService.class).getDownloadFileByTask(taskInfo);
                                if (f != null && f.exists()) {
                                    strStatus = "TASK_STATUS_COMPLETED";
                                } else {
                                    strStatus = "TASK_STATUS_FILE_HAS_DELETED";
                                }
                            }
                        }
                        else
                        {
                            strTotalSize = String.valueOf(taskInfo.getTotalSize());
                            strDownloadedSize = String.valueOf(taskInfo.getDownloadedSize());
                            strStatus = taskStatusToString(taskInfo);
                        }

                        JSONObject obj = null;
                        try
                        {

                            if(TextUtils.isEmpty(strStatus))
                                continue;

                            obj = new JSONObject();
                            obj.put("status", strStatus);
                            obj.put("downedsize", strDownloadedSize);
                            obj.put("totalsize", strTotalSize);
                            obj.put("url", url);

                            array.put(obj);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    try {

                        json.put("res", array);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
                        @JavascriptInterface
                        @Override
                        public void run() {
                            JsDownloadApi.this.apiBridge.sendSuccJsCallback(cbId, json);
                        }
                    });
                }
            });

        }

        /**
         * Uses the same lookup order as notifyTaskStatuses, but runs synchronously on the caller's
         * thread and returns "TASK_STATUS_NONE" rather than skipping a URL that has no task.
         */
        String getTaskStatus(String url)
        {
            String strStatus = "TASK_STATUS_NONE";

            DownloadTask taskInfo = DownloadproviderHelper.getNotCompletedDownloadTask(url);
            if(null == taskInfo)
            {
                // 去已下载的DB中找
                taskInfo = DownloadproviderHelper.getDownloadedTask(url);
                if (taskInfo != null) {
                    // 是否是有效的下载
                    File f = QBContext.getInstance().getService(IBussinessDownloadService.class).getDownloadFileByTask(taskInfo);
                    if (f != null && f.exists()) {
                        strStatus = "TASK_STATUS_COMPLETED";
                    } else {
                        strStatus = "TASK_STATUS_FILE_HAS_DELETED";
                    }
                }
            }
            else
            {
                strStatus = taskStatusToString(taskInfo);
            }

            return strStatus;
        }

        /**
         * Every observer callback forwards the task's current getStatus() as the message code. The
         * status name is therefore taken from the task at that moment, not from which callback
         * fired.
         */
        @Override
        public void onTaskCreated(Task task) {

            Log.d("jsDownload", "[download controller] onTaskCreated");
            if(task instanceof DownloadTask){
                DownloadTask t = (DownloadTask)task;
                Log.d("jsDownload", "[download controller] onTaskCreated: " + t.getTaskUrl() + ", status: " + t.mStatus);
                this.sendTaskStatusMessage(t, t.getStatus());
            }
        }

        @Override
        public void onTaskStarted(Task task) {

            Log.d("jsDownload", "[download controller] onTaskStarted");
            if(task instanceof DownloadTask){
                DownloadTask t = (DownloadTask)task;
                Log.d("jsDownload", "[download controller] onTaskStarted: " + t.getTaskUrl() + ", status: " + t.mStatus);
                this.sendTaskStatusMessage(t, t.getStatus());
            }
        }

        @Override
        public void onTaskProgress(Task task) {

            if(task instanceof DownloadTask){
                DownloadTask t = (DownloadTask)task;
                t.getTaskUrl();
                this.sendTaskStatusMessage(t, t.getStatus());
            }
        }

        @Override
        public void onTaskExtEvent(Task task) {}

        @Override
        public void onTaskCompleted(Task task) {

            Log.d("jsDownload", "[download controller] onTaskCompleted");
            if(task instanceof DownloadTask)
            {
                DownloadTask t = (DownloadTask)task;
                Log.d("jsDownload", "[download controller] onTaskCompleted: " + t.getTaskUrl() + ", status: " + t.mStatus);
                sendTaskStatusMessage(t, t.getStatus());
            }
        }

        @JavascriptInterface
        @Override
        public void onTaskFailed(Task task) {

            Log.d("jsDownload", "[download controller] onTaskFailed");
            if(task instanceof DownloadTask)
            {
                DownloadTask t = (DownloadTask)task;
                Log.d("jsDownload", "[download controller] onTaskFailed: " + t.getTaskUrl() + ", status: " + t.mStatus);
                this.sendTaskStatusMessage(t, t.getStatus());
            }
        }

        /**
         * Slot 0 (the package) is null because only a URL is known. Slot 2 holds the numeric code
         * only until handleMessage overwrites it with a name.
         */
        void sendStatusMessage(String url, byte status, long size, long totalSize)
        {
            if(null == this.handler)
                    return;

            String[] strStatus = new String[5];
            strStatus[0] = null;
            strStatus[1] = url;
            strStatus[2] = Byte.toString(status);
            strStatus[3] = Long.toString(size);
            strStatus[4] = Long.toString(totalSize);

            Message msg = this.handler.obtainMessage(status);
            msg.obj = strStatus;
            msg.sendToTarget();
        }

        /**
         * The byte status becomes msg.what without change, so a status of -1 arrives as -1 and
         * maps to "TASK_STATUS_NONE" in handleMessage. Sizes come from the task at the moment the
         * message is built.
         */
        void sendTaskStatusMessage(DownloadTask task, byte status)
        {
            if(null == task || null == this.handler)
                return;
            
            String[] strStatus = new String[5];
            strStatus[0] = task.getPackageName();
            strStatus[1] = task.getTaskUrl();
            strStatus[2] = Integer.toString(status);
            strStatus[3] = Long.toString(task.getDownloadedSize());
            strStatus[4] = Long.toString(task.getTotalSize());

            Message msg = this.handler.obtainMessage(status);
            msg.obj = strStatus;
            msg.sendToTarget();
        }
    }

    /**
     * This mapping differs from handleMessage's: status 11 also means canceled, status 7 gives
     * "TASK_STATUS_DELETED", and any unlisted status gives "fail". A null task gives
     * "TASK_STATUS_NONE".
     */
    protected String taskStatusToString(DownloadTask taskInfo)
    {
        String status = "TASK_STATUS_NONE";

        if(null != taskInfo)
        {
            switch(taskInfo.getStatus())
            {
                case 0:
                    status = "TASK_STATUS_CREATED";
                    break;
                case 1:
                    status = "TASK_STATUS_STARTED";
                    break;
                case 2:
                    status = "TASK_STATUS_PROGRESS";
                    break;
                case 3:
                    status = "TASK_STATUS_COMPLETED";
                    break;
                case 4:
                    status = "TASK_STATUS_TIMEOUT";
                    break;
                case 5:
                    status = "TASK_STATUS_FAILED";
                    break;
                case 6:
                case 11:
                    status = "TASK_STATUS_CANCELED";
                    break;
                case -1:
                    status = "TASK_STATUS_NONE";
                    break;
                case 7:
                    status = "TASK_STATUS_DELETED";
                    break;

                default:
                    status = "fail";
                    break;
            }
        }

        return status;
    }

    @Override
    public void destroy() {

        if(null != this.controller)
        {
            this.controller.unregisterTaskObserver();
            this.controller.releaseHandler();
            this.controller.unregisterTaskListener();
        }

        try{
            if(null != appContext && null != packageReceiver)
                appContext.unregisterReceiver(this.packageReceiver);
        }catch(Exception e){}
    }

    /**
     * A positive "numHandlers" starts the TaskObserver callbacks; 0, a negative number or a
     * missing key (optInt gives 0) stops them.
     */
    public String subscribeChanged(JSONObject paramJson)
    {
        Log.d("jsDownload", "[jsapi] subscribeChanged");

        if(null != paramJson)
        {
            int handlers = paramJson.optInt("numHandlers");
            if(handlers > 0)
                this.controller.registerTaskObserver();
            else
                this.controller.unregisterTaskObserver();
        }

        return null;
    }

    /**
     * Returns the status name directly as exec's result, not through a callback. It returns null
     * when params is null or "url" is missing or not a string.
     */
    public String getDownloadStatus(String strCallbackId, JSONObject params)
    {
        String status = null;
        if(null == params)
            return status;

        String url = null;
        try {
            url = (String)params.get("url");
        }
        catch (Exception e) {
            return status;
        }

        status = this.controller.getTaskStatus(url);
        return status;
    }

    /**
     * Reacts to any package being added on the device, not only the one downloaded here.
     * getDataString yields the "package:" URI, so the callback value looks like
     * "install:package:com.example.app".
     */
    class DownloadStatusReceiver extends BroadcastReceiver {

        @JavascriptInterface
        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent == null||intent.getAction() == null){  
                return;  
            }
            if(intent.getAction().equals(android.content.Intent.ACTION_PACKAGE_ADDED))
            {  
                String packageName = intent.getDataString();
                
                if(null != JsDownloadApi.pendingCallbackId)
                    JsDownloadApi.this.notifyInstallCallback(pendingCallbackId, "install" + ":" + packageName);
            }  
        }
    }

    @JavascriptInterface
    public String installApp(String strCallbackId, JSONObject params)
    {
        if(null == params)
            return "-1";

        String url = null;
        try {
            url = (String)params.get("url");
        }
        catch (Exception e) {
            return "-1";
        }

        if(null == url || TextUtils.isEmpty(url))
            return "-1";
        
        // is vpn install type
        boolean isVpnInstallType = false;
		String needVpnStr = params.optString("needvpninstall");
    	if (needVpnStr != null && needVpnStr.equalsIgnoreCase("true")) {
    		isVpnInstallType = true;
		}
        
        try {
        	if (params.has("h5gameid")) {
				String h5GameId = params.getString("h5gameid");
				LogUtils.d("jsDownload", "installApp... h5gameid: " + h5GameId);
				IQBGameFrameworkService service = QBContext.getInstance().getService(IQBGameFrameworkService.class);
				service.notifyInstall(h5GameId);
			}
        } catch (Exception e) {
        	e.printStackTrace();
        }
        
        url = QBUrlUtils.normalizeUrl(url);

        Log.d("jsDownload", "[jsapi] installApp:" + strCallbackId + ", url: " + url);
        if(!TextUtils.isEmpty(url))
            checkDownloadedFile(url, strCallbackId, isVpnInstallType);

        return "-1";
    }


    /**
     * Tries the downloaded task by URL, then by its original URL. It returns "0" only when a task
     * is found and its file exists on disk; any exception gives "-1".
     */
    private static String checkDownloadedFile(String url, String cbId, boolean isVpnInstallType) {
        if (url == null || (url != null && TextUtils.isEmpty(url))) {
            return "-1";
        }

        String installID = "-1";
        try {
            DownloadTask downloadTask = DownloadproviderHelper.getDownloadedTask(url);
            if (null == downloadTask) {
                String u = url;
                downloadTask = DownloadproviderHelper.getDownloadedTaskByOriginalUrl(u);
            }

            if (null != downloadTask) {
                File file = QBContext.getInstance().getService(IBussinessDownloadService.class).getDownloadFileByTask(downloadTask);
                if (null != file && file.exists()) {
                    String taskId = "" + downloadTask.getDownloadTaskId();
                    installID = "0";
                }else{
                    installID = "-1";
                }
            }else{
                installID = "-1";
            }
        }catch(Exception e){
            e.printStackTrace();
            installID = "-1";
        }

        return installID;
    }

    /**
     * Wraps the result as {"ret": value} and sends it as a success callback for the given id.
     */
    void notifyInstallCallback(String callbackId, String ret)
    {
        JSONObject json = new JSONObject();
        
        Log.d("jsDownload", "[jsapi] notifyJSInstallSucc callback: " + callbackId + ", ret: " + ret);
        
        try {
            json.put("ret", ret);
        } catch (Exception e) {

            return;
        }
        
        this.apiBridge.sendSuccJsCallback(callbackId, json);
    }
    
    /**
     * Returns at once if either argument is null. Each of the four keys is read in its own try
     * block, so a missing or mistyped one does not stop the others from being read.
     */
    public void checkExt(DownloadInfo downloadInfo, JSONObject extJSON, boolean needVpnInstallFlag, String packageMd5){
    	if (downloadInfo == null || extJSON == null) {
    		return;
    	}
    	try {
			extJSON.getString("current_id");
		} catch (Throwable e1) {
			e1.printStackTrace();
		}
    	try {
    		extJSON.getInt("location_id");
    	} catch (Throwable e2) {
    		e2.printStackTrace();
    	}
    	try {
    		extJSON.getInt("reportflag");
    	} catch (Throwable e3) {
    		e3.printStackTrace();
    	}
    	try {
    		extJSON.getString("channel_id");
    	} catch (Throwable e4) {
    		e4.printStackTrace();
    	}
    }
}
