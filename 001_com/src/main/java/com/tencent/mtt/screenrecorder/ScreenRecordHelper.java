/*
 * Runs one screen-recording session from a host Activity. startRecording stores the paths and the
 * listener, asks for each runtime permission in turn, then asks for screen-capture consent. On
 * approval it binds RecordService, whose connection callback configures the service and starts it.
 * The Activity must pass its permission and activity results to onPermissionResult and
 * onProjectionResult, or the chain stalls. stopRecording stops the service and, on an IO thread,
 * muxes the video with the music file before reporting to the stop listener.
 */
package com.tencent.mtt.screenrecorder;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.tencent.common.threadpool.BrowserExecutorSupplier;

public class ScreenRecordHelper {
    /**
     * Set as soon as a start is requested, before any permission is granted, so repeated starts
     * are ignored. Cleared on denial and on stop.
     */
    private boolean recording = false;
    private Activity activity;
    /**
     * Checked in this order. The array index doubles as the request code.
     */
    private String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    private MediaProjectionManager projectionManager;
    private MediaProjection mediaProjection;
    private RecordService recordService;
    private String outputPath;
    private String musicPath;
    private RecordStartListener startListener;
    private RecordStopListener stopListener;
    /**
     * Tracks whether bindService was called, so unbindService runs at most once per bind.
     */
    private boolean bound = false;

    public ScreenRecordHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * The requestCode is the index of the single permission requested, so only grantResults[0]
     * matters. A grant for code 0 moves on to index 1; a denial reports a failure and closes the
     * Activity.
     */
    public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            requestPermission(requestCode + 1);
        } else {
            Toast.makeText(activity, "权限缺一不可，重启再来！", Toast.LENGTH_LONG).show();
            recording = false;
            if (startListener != null) {
                startListener.onRecordFailed("permission denied");
            }
            activity.finish();
        }
    }

    public void onProjectionResult(int requestCode, int resultCode, Intent data) {
        // 101 is the request code used in requestProjection. Other request codes fall through both
        // branches untouched.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            //通过授权，创建 MediaProjection 实例
            mediaProjection = projectionManager.getMediaProjection(resultCode, data);

            Intent serviceIntent = new Intent(activity, RecordService.class);
            if (this.outputPath !=null){
                serviceIntent.putExtra("RECORD_VIDEO_SAVE_PATH", this.outputPath);
            }
            if (this.musicPath !=null){
                serviceIntent.putExtra("RECORD_AUDIO_SAVE_PATH", this.musicPath);
            }
            // BIND_AUTO_CREATE creates the service if needed. Setup continues later in
            // onServiceConnected.
            activity.bindService(serviceIntent, serviceConnection, Service.BIND_AUTO_CREATE);
            bound = true;
        } else if (requestCode == 101) {
            recording = false;
            if (startListener != null) {
                startListener.onRecordFailed("projection denied");
            }
            activity.finish();
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Uses the default display's pixels and density, so the virtual display matches the
            // real screen.
            try {
                //初始化RecordService
                DisplayMetrics metrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                RecordService.RecordBinder binder = (RecordService.RecordBinder) service;
                recordService = binder.getService();
                recordService.setScreenParams(metrics.widthPixels, metrics.heightPixels, metrics.densityDpi);
                recordService.setMediaProjection(mediaProjection);

                // onRecordStarted follows whenever this call returns, whatever boolean it returns.
                // Only a thrown error reaches onRecordFailed.
                recordService.startRecording();
                if (startListener != null) {
                    startListener.onRecordStarted();
                }
            } catch (Throwable throwable) {
                if (startListener!=null){
                    startListener.onRecordFailed(throwable.getMessage());
                }
            }
            // Closes the host Activity once the start attempt is over, whether it succeeded or
            // not.
            activity.finish();
        }
    };

    public boolean isRecording() {
        return recording;
    }

    public void unbindRecordService(){
        if (bound) {
            activity.unbindService(serviceConnection);
            bound = false;
        }
    }

    /**
     * Ignored while a session is flagged, so the first caller's paths and listener stay in place.
     */
    public void startRecording(String outputPath, String musicPath,RecordStartListener startListener) {
        if (!recording) {
            recording = true;
            this.outputPath = outputPath;
            this.musicPath = musicPath;
            this.startListener = startListener;
            checkPermissions();
        }
    }

    /**
     * Stores the listener first so every branch can report to it. When no session is flagged, or
     * the service is missing or idle, onRecordEnd gets outputPath at once. Only a live service
     * takes the mux path.
     */
    public synchronized void stopRecording(final RecordStopListener listener) {
        this.stopListener = listener;
        if (recording) {
            recording = false;
            if (recordService != null && recordService.isRecording()){
                recordService.stopRecording();
                // The callbacks below run on the IO thread, not on the caller's thread.
                BrowserExecutorSupplier.postForIoTasks(new BrowserExecutorSupplier.BackgroundRunable() {
                    @Override
                    public void doRun() {
                        // Without a music path nothing is muxed, and "no music" is reported with
                        // the path passed to startRecording.
                        if (musicPath!=null){
                            try {
                                String outPath = recordService.muxTracks();
                                if (stopListener!=null){
                                    stopListener.onRecordEnd(outPath);
                                }
                            } catch (Throwable throwable) {
                                if (stopListener!=null){
                                    stopListener.onRecordError(outputPath,"mux fail");
                                }
                                throwable.printStackTrace();
                            }
                        }else {
                            if (stopListener!=null){
                                stopListener.onRecordError(outputPath,"no music");
                            }
                        }
                    }
                });
            }else{
                if (this.stopListener!=null){
                    stopListener.onRecordEnd(outputPath);
                }
            }

        } else {
            if (stopListener!=null){
                stopListener.onRecordEnd(outputPath);
            }
        }
    }

    private void checkPermissions() {
        requestPermission(0);
    }

    /**
     * Walks the list recursively. Granted permissions are skipped, the first missing one is
     * requested with its index as the code, and the walk resumes in onPermissionResult. For
     * example, if only CAMERA is missing, code 1 is requested and a grant resumes at index 2. At
     * index 3, or below API 23, it moves to the projection step.
     */
    private void requestPermission(int index) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && index < permissions.length) {
            String permission = permissions[index];
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[]{permission}, index);
            } else {
                requestPermission(index + 1);
            }
        } else {
            requestProjection();
        }
    }

    private void requestProjection() {
        try {
            // Its errors go to the start listener, but this path does not close the Activity.
            projectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            Intent captureIntent = projectionManager.createScreenCaptureIntent();
            activity.startActivityForResult(captureIntent, 101);
        } catch (Throwable throwable) {
            if (startListener!=null){
                startListener.onRecordFailed(throwable.getMessage());
            }
            throwable.printStackTrace();
        }
    }

    /**
     * Receives the outcome of the start chain.
     */
    public interface RecordStartListener {
        void onRecordStarted();
        void onRecordFailed(String err);
    }
    /**
     * Receives the final file path, or an error together with the intended output path.
     */
    public interface RecordStopListener {
        void onRecordEnd(String outputPath);
        void onRecordError(String outputPath,String err);
    }
}
