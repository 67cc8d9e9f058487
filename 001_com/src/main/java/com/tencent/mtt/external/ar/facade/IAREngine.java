package com.tencent.mtt.external.ar.facade;

import org.json.JSONObject;

/**
 * The AR engine of one page. Each call takes the page's arguments and callback id; answers come
 * back through the engine callback.
 */
public interface IAREngine {
    /** The page side of the engine. */
    interface EngineCallback {
        /** 1 success, 2 failure (values a JSONObject), 3 event named by the id (values a String). */
        void CallbackAction(int action, String callbackId, Object values);

        void CallbackResult(byte[] frameData, String name, float[] values, float[] extraValues, int flag);

        boolean isActive();
    }

    void initAREngine(JSONObject args, String callbackId);

    void initAREngineNew(JSONObject args, String callbackId);

    void registerARRecognitionTarget(JSONObject args, String callbackId);

    void addARMarkerWithURL(JSONObject args, String callbackId);

    void removeARMarker(JSONObject args, String callbackId);

    void cleanARMarker(JSONObject args, String callbackId);

    void subscribeRecognition(JSONObject args, String callbackId);

    String getARCameraStatus(JSONObject args, String callbackId);

    void setEngineStatusSubscribed(boolean subscribed);

    void setUploadSubscribed(boolean subscribed);

    void faceRecognition(JSONObject args, String callbackId);

    void subscribeFaceDetected(JSONObject args, String callbackId);

    void getFrameFeaturesPoints(JSONObject args, String callbackId);

    void removeFeaturePointsListener(JSONObject args, String callbackId);

    void onSlamResultUpdated(JSONObject args, String callbackId);

    String getARSlamInfo(JSONObject args, String callbackId);

    void setClickedMatrix(JSONObject args, String callbackId);

    void setPlanInfoEnable(JSONObject args, String callbackId);

    void releaseAREngine(JSONObject args, String callbackId);

    void deActive();

    void destroy();
}
