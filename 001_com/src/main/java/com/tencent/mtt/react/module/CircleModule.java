/*
 * Connects React Native script with ICircleService and the app event bus. launchCirclePublisher
 * parses a JSON argument string and starts a publish, and a ReactOpenCPCallbackImpl tied to the
 * caller's callback ID sends "publishProgress" and "publishFinish" device events back to script.
 * Follow changes reach script as "circleFollow" events along two paths: script reports one itself
 * through notifyFollowComplete, or receivedFollowMessage forwards one from the bus after
 * addCircleListener has registered this module for "@feeds_onFollow". removeCircleListener undoes
 * that registration, so add and remove calls should be paired.
 */
package com.tencent.mtt.react.module;

import android.text.TextUtils;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.tencent.common.manifest.EventEmiter;
import com.tencent.common.manifest.EventMessage;
import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.EventReceiver;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.external.circle.facade.ICircleService;
import com.tencent.mtt.log.access.Logs;
import com.tencent.mtt.qbcontext.core.QBContext;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

@ReactModule(name = "CircleModule")
public class CircleModule extends ReactContextBaseJavaModule {

    protected static final String REACT_CLASS = "CircleModule";

    private static final String CIRCLE_FOLLOW_ID = "circleID";

    private static final String CIRCLE_FOLLOW_STATUS = "status";

    private static final String CIRCLE_FOLLOW_FOLLOWCOUNT = "followCount";

    private static final String EVENT_CIRCLE_FOLLOW = "circleFollow";

    private static final String EVENT_PUBLISH_PROGRESS = "publishProgress";

    private static final String EVENT_PUBLISH_FINISH = "publishFinish";

    private static final String CIRCLE_ARGUMENTS = "args";

    /**
     * Read from the options and written into every publish event, so script can match each event
     * to the call that started it.
     */
    private static final String CIRCLE_CALLBACK_ID = "_ReactCallbackId";


    public CircleModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @ReactMethod
    public void launchCirclePublisher(ReadableMap options) {

        // A missing or empty callback ID or args string logs and returns without starting a
        // publish.
        String callbackId = !options.hasKey(CIRCLE_CALLBACK_ID) ? "" : options.getString(CIRCLE_CALLBACK_ID);
        if (TextUtils.isEmpty(callbackId)) {
            LogUtils.d(REACT_CLASS, "openCirclePublisher: callbackId is null");
            return;
        }
        String params = !options.hasKey(CIRCLE_ARGUMENTS) ? "" : options.getString(CIRCLE_ARGUMENTS);
        if (TextUtils.isEmpty(params)) {
            LogUtils.d(REACT_CLASS, "openCirclePublisher: args is empty");
            return;
        }
        try {
            // args must be a JSON object string; the opt getters give 0 or "" for absent fields,
            // so {"type":1,"circleId":"c"} yields type 1, circleId "c" and empty postId and
            // channel.
            JSONObject argsObject = new JSONObject(params);
            int type = argsObject.optInt("type");
            String circleId = argsObject.optString("circleId");
            String postId = argsObject.optString("postId");
            String channel = argsObject.optString("channel");

            String callbackFun = argsObject.optString("callbackFun");
            ArrayList<Integer> subTypes = new ArrayList<Integer>();
            JSONArray typeArray = argsObject.optJSONArray("subPublishType");
            if (typeArray != null) {
                for (int i = 0 ; i < typeArray.length(); i++) {
                    // getInt throws on an entry it cannot read as an int, which aborts the whole
                    // publish through the catch below.
                    subTypes.add(typeArray.getInt(i));
                }
            }

            HashMap<String, String> ext = new HashMap<>();
            JSONObject extObject = argsObject.optJSONObject("ext");
            if (extObject != null) {
                Iterator<String> iterator = extObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // The "ext" object is flattened into a String-to-String map, one entry per
                    // key.
                    ext.put(key, extObject.getString(key));
                }
            }

            // A fresh callback object is made for each publish, holding that call's callback ID
            // and the React context.
            ReactOpenCPCallbackImpl publishCallback = new ReactOpenCPCallbackImpl(callbackId, this.getReactApplicationContext());
            QBContext.getInstance().getService(ICircleService.class).publish(type, circleId, postId, channel,
                    subTypes, ext, callbackFun, publishCallback);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void notifyFollowComplete(ReadableMap options, Promise promise) {
        try {
            ReactApplicationContext ctx = this.getReactApplicationContext();

            // With a null context or null options nothing is emitted, but the promise still
            // resolves with "".
            if (ctx != null && options != null) {
                WritableMap eventDetails = new WritableNativeMap();
                eventDetails.putString(CIRCLE_FOLLOW_ID, options.getString(CIRCLE_FOLLOW_ID));
                eventDetails.putInt(CIRCLE_FOLLOW_STATUS, options.getInt(CIRCLE_FOLLOW_STATUS));
                eventDetails.putInt(CIRCLE_FOLLOW_FOLLOWCOUNT, options.getInt(CIRCLE_FOLLOW_FOLLOWCOUNT));
                LogUtils.d(REACT_CLASS, "notifyFollowComplete" + options.toString());

                ctx.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit(EVENT_CIRCLE_FOLLOW, eventDetails);
            }
            promise.resolve("");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    @ReactMethod
    public void addCircleListener(String eventName, Promise promise) {
        LogUtils.d(REACT_CLASS, "addListener"+eventName);
        // Only "circleFollow", compared ignoring case, registers on the bus; other names resolve
        // without effect.
        if (EVENT_CIRCLE_FOLLOW.equalsIgnoreCase(eventName)) {
            EventEmiter.getDefault().register("@feeds_onFollow", this);
        }
        promise.resolve("");
    }

    @ReactMethod
    public void removeCircleListener(String eventName, Promise promise) {
        LogUtils.d(REACT_CLASS, "removeListener"+eventName);
        if (EVENT_CIRCLE_FOLLOW.equalsIgnoreCase(eventName)) {
            EventEmiter.getDefault().unregister("@feeds_onFollow", this);
        }
        promise.resolve("");
    }


    @EventReceiver(eventName = "@feeds_onFollow", createMethod = CreateMethod.NONE)
    public void receivedFollowMessage(EventMessage msg) {
        try {
            JSONObject obj = (JSONObject) msg.arg;
            ReactApplicationContext ctx = this.getReactApplicationContext();
            if (ctx != null && obj != null) {
                WritableMap eventDetails = new WritableNativeMap();
                eventDetails.putString(CIRCLE_FOLLOW_ID, obj.getString(CIRCLE_FOLLOW_ID));
                eventDetails.putInt(CIRCLE_FOLLOW_STATUS, obj.getInt(CIRCLE_FOLLOW_STATUS));
                eventDetails.putInt(CIRCLE_FOLLOW_FOLLOWCOUNT, obj.getInt(CIRCLE_FOLLOW_FOLLOWCOUNT));
                LogUtils.d(REACT_CLASS, "notifyFollowComplete" + obj.toString());
                ctx.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("circleFollow", eventDetails);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static class ReactOpenCPCallbackImpl implements ICircleService.PublishCallback {

        private String mCallbackId;
        private ReactContext mReactContext;
        /**
         * Time in ms of the last emitted progress event; it starts at -1 so the first event always
         * passes the throttle.
         */
        private long mLastNotify;

        public ReactOpenCPCallbackImpl(String callbackId, ReactContext reactContext) {
            mCallbackId = callbackId;
            mLastNotify  = -1;
            mReactContext = reactContext;
        }

        @Override
        public void onPublishSuc(int eventType, String futureId, String callbackFun) {
            if (mReactContext == null) {
                return;
            }

            WritableMap writableMap = new WritableNativeMap();
            try {
                writableMap.putString(CIRCLE_CALLBACK_ID, mCallbackId);
                writableMap.putInt("code", eventType);
                // futureId is URL-encoded as UTF-8 and each "+" is replaced with "%20", so "a b"
                // is sent as "a%20b".
                writableMap.putString("data", URLEncoder.encode(futureId, "UTF-8").replaceAll("\\+", "%20"));
                writableMap.putString("callbackFun", callbackFun);

                mReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit(EVENT_PUBLISH_FINISH, writableMap);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onProgress(ICircleService.PublishCallback.PublishProgress progress) {
            if (mReactContext == null) {
                return;
            }

            long now = System.currentTimeMillis();
            // throttle state 2 updates to at most one per 100 ms
            if (progress.state == 2 &&
                    now - mLastNotify < 100) {
                return;
            }
            // Every emitted event, of any state, restarts the 100 ms window: with emits at 1000
            // and 1050 ms, a state-2 update at 1080 ms is dropped and one at 1160 ms is sent.
            mLastNotify = now;

            try {
                WritableMap writableMap = new WritableNativeMap();

                writableMap.putString(CIRCLE_CALLBACK_ID, mCallbackId);
                writableMap.putString("circleId", progress.circleId);
                writableMap.putString("postId", progress.postId);
                writableMap.putInt("state", progress.state);
                writableMap.putInt("progress", progress.progress);

                mReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit(EVENT_PUBLISH_PROGRESS, writableMap);
            }
            catch (Exception e) {
                Logs.e(REACT_CLASS, e);
            }
        }
    }
}
