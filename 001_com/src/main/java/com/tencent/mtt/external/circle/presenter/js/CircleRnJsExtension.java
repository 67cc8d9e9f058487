/*
 * Turns each JavaScript call into one JSON message string and hands it to a CircleRnWebView
 * through onMessage. Each message has a "func" key naming the call and an "options" object, plus
 * callback-name keys for the two methods that take them. No method acts on its arguments itself:
 * the web view's onMessage decides what happens. If the arguments fail to parse, or no web view is
 * set, nothing is sent and the caller is not told.
 */
package com.tencent.mtt.external.circle.presenter.js;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.tencent.mtt.external.circle.page.CircleRnWebView;
import com.tencent.mtt.log.access.Logs;

import org.json.JSONObject;

public class CircleRnJsExtension {

    private static final String TAG = "CircleRNJsApi";

    /**
     * Receiver of every message; while it is null, messages are built but thrown away.
     */
    protected CircleRnWebView mWebView = null;

    public CircleRnJsExtension(CircleRnWebView mWebView) {
        this.mWebView = mWebView;
    }

    @JavascriptInterface
    public void openInternalPage(String json){
        Log.d(TAG, "openInternalPage : " + json);
        try {
            JSONObject jsonObject1 = new JSONObject();
            jsonObject1.put("func","openInternalPage");
            // json must be the text of a JSON object; null or malformed input throws, the catch
            // below runs and nothing is sent. For example, {"qbUrl":"x"} becomes
            // {"func":"openInternalPage","options":{"qbUrl":"x"}}.
            jsonObject1.put("options",new JSONObject(json));

            if(mWebView != null){
                mWebView.onMessage(jsonObject1.toString());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     *页面通知显示发表按钮
     */
    @JavascriptInterface
    public void showPublishEntry(String params, String callBack) {
        Log.d(TAG, "showPublishEntry");
        Logs.d("CircleReport","页面通知显示发表按钮 params:" + params +" function:" + callBack);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("func","showPublishEntry");
            jsonObject.put("options",new JSONObject(params));
            // The callback name is stored under "callback"; with org.json, putting a null value
            // removes the key, so a null callBack leaves it out of the message.
            jsonObject.put("callback",callBack);
            if(mWebView != null){
                mWebView.onMessage(jsonObject.toString());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     *页面更新关注状态
     */
    @JavascriptInterface
    public void updateFollowState(String json){

        Log.d(TAG, "updateFollowState");
        try {
            JSONObject jsonObject1 = new JSONObject();
            jsonObject1.put("func","updateFollowState");
            // Same shape as openInternalPage: the page's JSON is nested whole under "options",
            // without any checking of its fields.
            jsonObject1.put("options",new JSONObject(json));
            if(mWebView != null){
                mWebView.onMessage(jsonObject1.toString());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    @JavascriptInterface
    public void hideNativeFrame() {
        Logs.d(TAG,"hideNativeFrame");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("func","hideNativeFrame");
            // Calls that take no arguments still send an empty "options" object, so the receiver
            // always finds that key.
            jsonObject.put("options",new JSONObject());
            if(mWebView != null){
                mWebView.onMessage(jsonObject.toString());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }


    @JavascriptInterface
    public void showNativeFrame(){
        Logs.d(TAG,"showNativeFrame");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("func","showNativeFrame");
            jsonObject.put("options",new JSONObject());
            if(mWebView != null){
                mWebView.onMessage(jsonObject.toString());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Same empty-options shape, under func "setPageViewportTop".
     */
    @JavascriptInterface
    public void setPageViewportTop() {
        Logs.d(TAG, "setPageViewportTop");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("func","setPageViewportTop");
            jsonObject.put("options",new JSONObject());
            if(mWebView != null){
                mWebView.onMessage(jsonObject.toString());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Same empty-options shape, under func "hiddenCheckInView".
     */
    @JavascriptInterface
    public void hiddenCheckInView(){
        Log.d(TAG,"hiddenCheckInView");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("func","hiddenCheckInView");
            jsonObject.put("options",new JSONObject());
            if(mWebView != null){
                mWebView.onMessage(jsonObject.toString());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取签到请求状态
     */
    @JavascriptInterface
    public void getCheckInRsq(String sucessFunction,String errorFunction){
        Log.d(TAG,"getCheckInRsq sucessFunction:"+sucessFunction);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("func","getCheckInRsq");
            jsonObject.put("options",new JSONObject());
            // Here the two callback names go under "succCallBack" and "errCallBack", not the
            // single "callback" key used by showPublishEntry, so the receiver must read these keys
            // for this func.
            jsonObject.put("succCallBack",sucessFunction);
            jsonObject.put("errCallBack",errorFunction);
            if(mWebView != null){
                mWebView.onMessage(jsonObject.toString());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }


}
