package com.tencent.mtt.external.ar;

import android.content.Context;

import com.tencent.mtt.external.ar.facade.IAREngine;
import com.tencent.mtt.external.ar.facade.IAREngineLoadCallback;
import com.tencent.mtt.external.ar.facade.IAREngineLoader;
import com.tencent.mtt.external.ar.facade.IArService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the AR plugin (recognition/SLAM engine loaded as a separate package). The plugin
 * is always loaded; its engine has no camera or recognition: calls that need them fail through
 * the page's callback, the rest (subscriptions, release) are kept or acknowledged. The page's AR
 * activity settings are kept as given.
 */
public class ARPluginService implements IArService {
    private static ARPluginService instance;

    private JSONObject snapPic;
    private JSONObject activityPageInfo;
    private String externalUrl;

    public static synchronized ARPluginService getInstance() {
        if (instance == null) {
            instance = new ARPluginService();
        }
        return instance;
    }

    @Override
    public IAREngine getAREngine(Context context, IAREngine.EngineCallback callback) {
        return new Engine(callback);
    }

    @Override
    public void starAREngine(Object params, IAREngineLoadCallback callback) {
        callback.doLoadAREngineSuccess(new IAREngineLoader() {
            @Override
            public IAREngine createAREngine(Context context, IAREngine.EngineCallback engineCallback) {
                return new Engine(engineCallback);
            }
        });
    }

    @Override
    public synchronized void setARSnapPic(JSONObject args) {
        snapPic = args;
    }

    @Override
    public synchronized void setARActivityPageInfo(JSONObject args) {
        activityPageInfo = args;
    }

    @Override
    public synchronized void openExternalURL(String url) {
        externalUrl = url;
    }

    public synchronized JSONObject getARSnapPic() {
        return snapPic;
    }

    public synchronized JSONObject getARActivityPageInfo() {
        return activityPageInfo;
    }

    public synchronized String getExternalURL() {
        return externalUrl;
    }

    /** An engine without camera or recognition. */
    static class Engine implements IAREngine {
        private final EngineCallback callback;
        private boolean engineStatusSubscribed;
        private boolean uploadSubscribed;
        private boolean released;

        Engine(EngineCallback callback) {
            this.callback = callback;
        }

        private void fail(String callbackId) {
            JSONObject data = new JSONObject();
            try {
                data.put("retcode", -1);
                data.put("msg", "no AR camera");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callback.CallbackAction(2, callbackId, data);
        }

        private void succeed(String callbackId) {
            callback.CallbackAction(1, callbackId, new JSONObject());
        }

        @Override
        public void initAREngine(JSONObject args, String callbackId) {
            fail(callbackId);
        }

        @Override
        public void initAREngineNew(JSONObject args, String callbackId) {
            fail(callbackId);
        }

        @Override
        public void registerARRecognitionTarget(JSONObject args, String callbackId) {
            fail(callbackId);
        }

        @Override
        public void addARMarkerWithURL(JSONObject args, String callbackId) {
            fail(callbackId);
        }

        @Override
        public void removeARMarker(JSONObject args, String callbackId) {
            fail(callbackId);
        }

        @Override
        public void cleanARMarker(JSONObject args, String callbackId) {
            succeed(callbackId);
        }

        @Override
        public void subscribeRecognition(JSONObject args, String callbackId) {
            fail(callbackId);
        }

        @Override
        public String getARCameraStatus(JSONObject args, String callbackId) {
            return "0";
        }

        @Override
        public void setEngineStatusSubscribed(boolean subscribed) {
            engineStatusSubscribed = subscribed;
        }

        @Override
        public void setUploadSubscribed(boolean subscribed) {
            uploadSubscribed = subscribed;
        }

        @Override
        public void faceRecognition(JSONObject args, String callbackId) {
            fail(callbackId);
        }

        @Override
        public void subscribeFaceDetected(JSONObject args, String callbackId) {
            fail(callbackId);
        }

        @Override
        public void getFrameFeaturesPoints(JSONObject args, String callbackId) {
            fail(callbackId);
        }

        @Override
        public void removeFeaturePointsListener(JSONObject args, String callbackId) {
            succeed(callbackId);
        }

        @Override
        public void onSlamResultUpdated(JSONObject args, String callbackId) {
            fail(callbackId);
        }

        @Override
        public String getARSlamInfo(JSONObject args, String callbackId) {
            return "";
        }

        @Override
        public void setClickedMatrix(JSONObject args, String callbackId) {
            fail(callbackId);
        }

        @Override
        public void setPlanInfoEnable(JSONObject args, String callbackId) {
            fail(callbackId);
        }

        @Override
        public void releaseAREngine(JSONObject args, String callbackId) {
            released = true;
            succeed(callbackId);
        }

        @Override
        public void deActive() {
        }

        @Override
        public void destroy() {
            released = true;
        }
    }
}
