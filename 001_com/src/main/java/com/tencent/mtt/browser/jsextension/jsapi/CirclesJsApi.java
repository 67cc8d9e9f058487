/*
 * Exposes two circle features to page JavaScript through exec. After the scope check, exec sends
 * the call to the handler for that method. notifyFollowComplete turns the page's follow result
 * into an "@feeds_onFollow" event on the default EventEmiter and always acknowledges success.
 * startPublisher reads the post parameters and hands them to ICircleService.publish. That call's
 * callback reports the final result through callbackId, and it reports progress by calling
 * updatePublishState in the page.
 */
package com.tencent.mtt.browser.jsextension.jsapi;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.tencent.common.manifest.EventEmiter;
import com.tencent.common.manifest.EventMessage;
import com.tencent.mtt.browser.jsextension.JsHelper;
import com.tencent.mtt.browser.jsextension.facade.JsApiWebCallback;
import com.tencent.mtt.external.circle.facade.ICircleService;
import com.tencent.mtt.log.access.Logs;
import com.tencent.mtt.qbcontext.core.QBContext;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CirclesJsApi extends JsApiBase {

    JsHelper host;
    JsApiWebCallback callback;

    public CirclesJsApi(JsHelper host, JsApiWebCallback callback) {
        this.host = host;
        this.callback = callback;
        // Both methods need a scope, so exec always runs the domain check for the only two names
        // it handles.
        domainMap = new HashMap();
        domainMap.put("notifyFollowComplete",
                "circle.notifyFollowComplete");
        domainMap.put("startPublisher",
                "circle.startPublisher");
    }


    @Override
    public String exec(String method, String callbackId, JSONObject argsJson) {
        JsHelper.statJsApiCall("CirclesApi", method);

        // Unknown method names have no scope and fall through both branches, so exec returns null
        // and does nothing.
        String scope = domainMap.get(method);
        if (!TextUtils.isEmpty(scope)) {
            if (!host.checkCanJsApiVisit_QQDomain(scope)) {
                JsHelper.statJsApiCheckDomainFail("CirclesApi", method);
                return null;
            }
        }

        if ("notifyFollowComplete".equals(method)) {
            notifyFollowComplete(argsJson, callbackId);
        } else if ("startPublisher".equals(method)) {
            startPublisher(argsJson, callbackId);
        }
        return null;
    }

    /**
     * Exceptions while building or emitting the event are only logged. The success callback with a
     * null payload is sent even when the event was never emitted.
     */
    private void notifyFollowComplete(JSONObject argsJson, String callbackId) {
        try {
            // The opt getters fill in defaults for missing keys: false for "follow", an empty
            // string for "circleID", and 0 for the integers.
            boolean follow = argsJson.optBoolean("follow");
            String feedsId = argsJson.optString("circleID");
            int status = 0;
            int curFollowCount = 0;

            // When there is no circle id, the status comes from the boolean alone and the count
            // stays 0. For example, {follow:true} gives status 1 and followCount 0. When a circle
            // id is present, the page's own "status" and "followCount" are used instead.
            if (TextUtils.isEmpty(feedsId)) {
                status = follow ? 1 : 0;
            } else {
                status = argsJson.optInt("status");
                curFollowCount = argsJson.optInt("followCount");
            }


            JSONObject jsonObject = new JSONObject();
            jsonObject.put("circleID", feedsId);
            jsonObject.put("status", status);
            jsonObject.put("followCount", curFollowCount);
            jsonObject.put("follow", follow);

            EventMessage msg = new EventMessage("@feeds_onFollow", jsonObject);
            EventEmiter.getDefault().emit(msg);

        } catch (Throwable e) {
            Logs.e("CirclesApi", e);
        }

        callback.sendSuccJsCallback(callbackId, (JSONObject) null);

    }

    /**
     * All keys are read with the throwing getters, so a missing "type", "circleId", "postId",
     * "channel", "subPublishType" or "ext" aborts the whole call in the outer catch, and no
     * callback is sent.
     */
    @JavascriptInterface
    void startPublisher(final JSONObject argsJson, final String callbackId) {
        try {
            int type = argsJson.getInt("type");
            String circleId = argsJson.getString("circleId");
            String postId = argsJson.getString("postId");
            String postData = argsJson.getString("channel");

            // Each array element is cast directly to Integer. A string or a long element throws,
            // and that also aborts before publish is called.
            ArrayList<Integer> strPublishTypes = new ArrayList<>();
            JSONArray publisthTypeArray = argsJson.getJSONArray("subPublishType");
            for (int index = 0, len = publisthTypeArray.length(); index < len; index++) {
                strPublishTypes.add((Integer) publisthTypeArray.get(index));
            }

            // Every "ext" value is read back as a string, so a number such as 5 is stored as "5".
            JSONObject extJSONObj = argsJson.getJSONObject("ext");
            HashMap<String, String> ext = new HashMap();
            Iterator<String> iterator = extJSONObj.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = extJSONObj.getString(key);
                ext.put(key, value);
            }
            // The page's "channel" value is passed as the post data argument. The callbackId goes
            // both to publish and to onPublishSuc, which uses its own callbackId parameter when it
            // replies.
            QBContext.getInstance().getService(ICircleService.class).publish(type, circleId, postId, postData, strPublishTypes, ext,
                    callbackId, new ICircleService.PublishCallback() {
                        // Starts at -1 so that the first progress event is always sent. It is
                        // updated only when an event is actually sent.
                        long lastProgressTime = -1;

                        @Override
                        public void onPublishSuc(int retCode, String data, String callbackId) {
                            try {
                                JSONObject jsObj = new JSONObject();
                                jsObj.put("retCode", retCode);
                                // URLEncoder encodes a space as '+', and that '+' is rewritten to
                                // %20. For example, "a b" becomes "a%20b". Null or empty data is
                                // sent as an empty string.
                                if (!TextUtils.isEmpty(data))
                                    jsObj.put("resData", URLEncoder.encode(data, "UTF-8").replaceAll("\\+", "%20"));
                                else
                                    jsObj.put("resData", "");
                                callback.sendSuccJsCallback(callbackId, jsObj);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onProgress(PublishProgress publishProgress) {
                            long curPorgressTime = System.currentTimeMillis();
                            // throttle "publishing" updates to one per 500 ms
                            if (!(publishProgress.state == 2
                                    && (curPorgressTime - lastProgressTime < 500))) {
                                // Only state 2 is ever dropped. For example, after a send at
                                // t=800, a state-2 event at t=1000 is skipped and one at t=1300 is
                                // sent. Any other state is always sent and resets the timer.
                                lastProgressTime = curPorgressTime;
                                JSONObject obj = new JSONObject();
                                try {
                                    obj.put("circleId", publishProgress.circleId);
                                    obj.put("postId", publishProgress.postId);
                                    obj.put("progress", publishProgress.progress);
                                    obj.put("state", publishProgress.state);
                                    // The JSON text is placed inside single quotes in a
                                    // javascript: URL. The try/catch inside the script keeps a
                                    // page without updatePublishState from raising an error.
                                    String js = "javascript:try{updatePublishState('" + obj + "')}catch(e){}";
                                    host.loadUrl(js);
                                    Log.d("CirclesApi", js);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
