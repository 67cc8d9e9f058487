/*
 * Hosts the recording flow in a short-lived Activity. startRecordAsy stores the paths and listener
 * in static fields and launches the Activity, whose onCreate builds a ScreenRecordHelper and
 * starts it. The Activity passes permission and activity results to the helper, which finishes it
 * once starting is settled. The static fields outlive the Activity, so stopRecordAsy can still
 * reach the helper after the Activity closes.
 */
package com.tencent.mtt.screenrecorder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mtt.QbActivityBase;

public class ScreenRecorderActivity extends QbActivityBase {
    private static ScreenRecorderActivity sInstance;
    private static String sSavePath;
    private static String sMusicPath;
    private static ScreenRecordHelper sRecordHelper;
    private static ScreenRecordHelper.RecordStartListener sStartListener;

    public static boolean isRecording(){
        // True from onCreate until a stop, or until the Activity is destroyed with no session
        // flagged.
        return sInstance!=null;
    }
    public static void startRecordAsy(Activity activity, String savePath, String musicPath, ScreenRecordHelper.RecordStartListener startListener){
        if (!isRecording()){
            // onCreate reads these statics, so they must be set before startActivity.
            sStartListener = startListener;
            sSavePath = savePath;
            sMusicPath = musicPath;
            Intent intent = new Intent(activity, ScreenRecorderActivity.class);
            activity.startActivity(intent);
        }
    }
    public static void stopRecordAsy(ScreenRecordHelper.RecordStopListener stopListener){
        if (isRecording()){
            if (sRecordHelper!=null){
                sRecordHelper.stopRecording(stopListener);
            }
            // Cleared after the stop is handed over. The helper stays until the next onCreate
            // replaces it.
            sInstance=null;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInstance = this;
        sRecordHelper = new ScreenRecordHelper(this);
        sRecordHelper.startRecording(sSavePath,sMusicPath,sStartListener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (sRecordHelper!=null){
            sRecordHelper.onPermissionResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (sRecordHelper!=null){
            sRecordHelper.onProjectionResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sRecordHelper!=null){
            sRecordHelper.unbindRecordService();
            // sInstance is cleared only if this is still the current instance and no session is
            // flagged. A flagged session keeps it set after the Activity closes, so stopRecordAsy
            // still works.
            if (!sRecordHelper.isRecording() && sInstance == this){
                sInstance = null;
            }
        }
    }
}
