/*
 * Gives web page scripts access to the recorder. Each method takes a callback id and JSON
 * parameters and answers through CallbackAction, with code 1 on success paths and 2 on failure
 * paths. startRecord builds an output path inside the base file directory and launches
 * ScreenRecorderActivity, and stopRecord stops it and returns the path with a thumbnail.
 * previewRecord and deleteRecord act on lastOutputPath, which is set only when a stop result
 * arrives.
 */
package com.tencent.mtt.screenrecorder;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.utils.UrlDataLoader;
import com.tencent.mtt.browser.jsextension.jsapi.JsAREngineExtension;
import com.tencent.mtt.browser.video.facade.IVideoService;
import com.tencent.mtt.qbcontext.core.QBContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ScreenRecorderJsHandler {
    /**
     * Null until the first stop callback. Shared by preview and delete.
     */
    private static String lastOutputPath;

    public static void startRecord(final String callbackId, JSONObject json, final JsAREngineExtension testName) {
        File baseDir = FileUtils.getQQBrowserDir();
        // savedUrl is joined to the base directory with no separator, so it should start with one.
        // The default gives "<base>/ScreenRecorder/<millis>.mp4".
        String outputPath = baseDir.getAbsolutePath()
                + json.optString("savedUrl", "/ScreenRecorder") + "/" + System.currentTimeMillis() + ".mp4";
        // Rejects savedUrl values that resolve outside the base directory, such as "/../x". No
        // recording starts in that case.
        if (!isInsideDir(baseDir, outputPath)) {
            JSONObject data = new JSONObject();
            try {
                data.put("err", "invalid savedUrl");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            testName.CallbackAction(2, callbackId, data);
            return;
        }
        // A missing musicUrl yields an empty string, not null.
        String musicUrl = json.optString("musicUrl");
        ScreenRecordHelper.RecordStartListener startListener = new ScreenRecordHelper.RecordStartListener() {
            @Override
            public void onRecordStarted() {
                JSONObject data = new JSONObject();
                try {
                    data.put("outputFilePath", outputPath);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                testName.CallbackAction(1, callbackId, data);
                LogUtils.d("RecorderListener", "onRecordStarted");
            }

            @Override
            public void onRecordFailed(String err) {
                JSONObject data = new JSONObject();
                try {
                    data.put("err", err);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                testName.CallbackAction(2, callbackId, data);
                LogUtils.d("RecorderListener", "onRecordStarted");
            }
        };
        // If a recording is already running, startRecordAsy does nothing and this listener is
        // never called.
        ScreenRecorderActivity.startRecordAsy(ActivityHandler.getInstance().getRecordActivity(), outputPath, musicUrl, startListener);
    }

    public static void stopRecord(final String callbackId, JSONObject json, final JsAREngineExtension testName) {
        ScreenRecordHelper.RecordStopListener listener = new ScreenRecordHelper.RecordStopListener() {
            @Override
            public void onRecordEnd(String outputPath) {
                lastOutputPath = outputPath;
                JSONObject data = new JSONObject();
                try {
                    data.put("outputFilePath", outputPath);

                    // The thumbnail is added only when the video service exists. Any exception
                    // while building data is printed, and success is still reported with whatever
                    // was filled in.
                    IVideoService videoService = QBContext.getInstance().getService(IVideoService.class);
                    if (videoService != null) {
                        Bitmap bitmap = videoService.getVideoThumbnail(lastOutputPath);
                        data.put("image", encodeThumbnail(bitmap));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                testName.CallbackAction(1, callbackId, data);
                LogUtils.d("RecorderListener", "onRecordEnd");
            }

            @Override
            public void onRecordError(String outputPath, String err) {
                lastOutputPath = outputPath;
                JSONObject data = new JSONObject();
                try {
                    data.put("outputFilePath", outputPath);
                    data.put("err", err);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                testName.CallbackAction(2, callbackId, data);
            }
        };
        // If nothing is recording, stopRecordAsy does nothing and no callback is sent.
        ScreenRecorderActivity.stopRecordAsy(listener);
    }

    public static void previewRecord(final String callbackId, final JSONObject json, final JsAREngineExtension testName) {
        // Playback runs on the main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // An explicit video_path takes precedence over the last recorded path.
                String videoUrl = json.optString("video_path", lastOutputPath);

                Bundle args = new Bundle();
                args.putInt("screenMode", 104);
                File file = new File(videoUrl);
                QBContext.getInstance().getService(IVideoService.class).playVideo(file, null, null, args);
            }
        });
    }

    public static void deleteRecord(JSONObject params, String callbackId, JsAREngineExtension testName) {
        try {
            // Before any stop result, lastOutputPath is null, so new File throws. The catch then
            // swallows it and sends no callback.
            File file = new File(lastOutputPath);
            boolean success = file.delete();
            if (success) {
                testName.CallbackAction(1, callbackId, null);
            } else {
                testName.CallbackAction(2, callbackId, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean isInsideDir(File baseDir, String path) {
        try {
            String base = baseDir.getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The separator is appended so a sibling such as "/base2/x" does not count as inside
            // "/base".
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private static String encodeThumbnail(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Compressed to JPEG at quality 60, then encoded as a string for the JSON field "image".
        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);
        return UrlDataLoader.encodeToString(stream.toByteArray(), 2);
    }
}
