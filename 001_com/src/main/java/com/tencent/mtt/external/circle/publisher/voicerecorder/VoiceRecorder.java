/*
 * Records microphone audio into one fixed file in the app data directory and plays it back, with a
 * single integer state shared by recording and playback. Starting a recording or playback first
 * stops whatever is active, so the class holds at most one MediaRecorder and one MediaPlayer at a
 * time. The recorder's info and error callbacks and an activity-pause event received through
 * EventEmiter all route into stopRecord or stopPlay. Every state change is reported to an optional
 * RecorderListener.
 */
package com.tencent.mtt.external.circle.publisher.voicerecorder;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;

import com.tencent.common.manifest.EventEmiter;
import com.tencent.common.manifest.EventMessage;
import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.EventReceiver;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.ui.MttToaster;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class VoiceRecorder implements MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener {

    /**
     * Ends with the separator so a file name can be appended directly, as getFilePath and the
     * record and play methods do.
     */
    static final String dataDirPath = FileUtils.getDataDir().getAbsolutePath() + File.separator;
    private MediaRecorder recorder;
    private MediaPlayer player;
    private String fileName = "circleAudio1.mp3";
    int state = 0; // 0:空; 1:录音; 2: 录音停止; 3: 正在播放
    RecorderListener listener;
    /**
     * Set only by onInfo and cleared only by discardRecord; playAudio reads it to report a fixed
     * five-minute duration.
     */
    private boolean maxDurationReached = false; // 录音达到5分钟

    public String getFilePath() {
        return dataDirPath + fileName;
    }

    public int getState() {
        return state;
    }

    /**
     * Registration lets handleActivityPause receive the named pause event for this instance.
     */
    public VoiceRecorder() {
        EventEmiter.getDefault().register("@circle_publisher_activty_pause", this);
    }

    /**
     * Returns true even when prepare or start throws; failure is reported only through state 0 and
     * onRecordFail.
     */
    public boolean startRecord() {
        stopRecord();
        stopPlay();
        fileName = "circleAudio1.mp3";
        String dataFilePath = dataDirPath + fileName;
        File file = new File(dataFilePath);
        // Deleting the previous file means a new recording never appends to or mixes with an older
        // one.
        if (file.exists()) {
            file.delete();
        }
        recorder         = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        Log.d("VoiceRecorder", "[startRecord] dataFilePath:" + dataFilePath);
        recorder.setOutputFile(dataFilePath);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // Caps of 10485760 bytes and 300000 ms; reaching either makes the recorder call onInfo,
        // which stops recording.
        recorder.setMaxFileSize(10 * 1024 * 1024);
        recorder.setMaxDuration(5 * 60 * 1000);
        recorder.setOnInfoListener(this);
        recorder.setOnErrorListener(this);
        try {
            recorder.prepare();
            recorder.start();
            state = 1;
            if (listener != null) {
                listener.onRecordStart();
            }
        } catch (Exception e) {
            LogUtils.d("VoiceRecorder", "[startRecord] prepare() failed");
            MttToaster.show("初始化录音设备失败！", 1);
            state = 0;
            if (listener != null) {
                listener.onRecordFail();
            }
            // Releasing and nulling here means a later stopRecord finds no recorder and does
            // nothing.
            recorder.release();
            recorder = null;
        }
        return true;
    }

    /**
     * A recorder that was in state 1 moves to 2, so the file counts as playable; any other state
     * falls to 0. onRecordStop fires only when a recorder existed, on both the normal and the
     * failing path.
     */
    public void stopRecord() {
        LogUtils.d("VoiceRecorder", "[stopRecord]");
        try {
            if (recorder != null) {
                recorder.stop();
                recorder.release();
                if (state == 1) { // 录音
                    state = 2;
                    if (listener != null) {
                        listener.onRecordStop();
                    }
                } else {
                    state = 0;
                    if (listener != null) {
                        listener.onRecordStop();
                    }
                }
            }
        } catch (Exception e) {
            // MediaRecorder.stop throws when no valid data was captured; state drops to 0 so the
            // recording is treated as absent.
            LogUtils.d("VoiceRecorder", "[stopRecord] failed");
            recorder.release();
            state = 0;
            if (listener != null) {
                listener.onRecordStop();
            }
        }
        recorder = null;
    }

    /**
     * Resets to state 0 and reports onRecordFail whether or not anything was recording; the file
     * on disk is left until the next startRecord deletes it.
     */
    public void discardRecord() {
        stopPlay();
        maxDurationReached = false;
        // As in stopRecord, an exception from stop() here is caught so the release and the state
        // reset below still run.
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (Exception e) {
                LogUtils.d("VoiceRecorder", "[discardRecord] stop failed");
            }
            recorder.release();
            recorder = null;
        }
        state = 0;
        if (listener != null) {
            listener.onRecordFail();
        }
    }

    public void playAudio() {
        LogUtils.d("VoiceRecorder", "[playAudio]");
        FileInputStream fis = null;
        try {
            stopRecord();
            stopPlay();
            if (player == null) {
                player = new MediaPlayer();
            }
            String dataFilePath = dataDirPath + fileName;
            File file = new File(dataFilePath);
            // If the file is missing, this constructor throws and the catch below sets state 2 and
            // reports onPlayStop.
            fis = new FileInputStream(file);
            if (file.exists()){
                // The stream is closed in finally only after prepare has run on this descriptor.
                player.setDataSource(fis.getFD());
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.setVolume(1.0f, 1.0f);
                player.prepare();;
                int duration = player.getDuration();
                // getDuration gives milliseconds; a recording cut at the cap is reported as
                // exactly 300000.
                if (maxDurationReached) {
                    duration = 5 * 60 * 1000;
                }
                player.start();
                state = 3;
                if (listener != null) {
                    listener.onPlayStart(duration);
                }
                // On natural completion the player is released and nulled, so a following stopPlay
                // sends no second onPlayStop.
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                        player = null;
                        state = 2;
                        if (listener != null) {
                            listener.onPlayStop();
                        }
                    }
                });
            }
        } catch (Exception e) {
            LogUtils.d("VoiceRecorder", "[playAudio] failed");
            // Any failure, including a missing file or a prepare error, still returns state 2
            // rather than 0.
            state = 2;
            if (listener != null) {
                listener.onPlayStop();
            }
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    public void stopPlay() {
        LogUtils.d("VoiceRecorder", "[stopPlay]");
        // With no player nothing happens and the listener is not called, so it is harmless to call
        // before every record or play.
        if (player != null) {
            player.release();
            player = null;
            state = 2;
            if (listener != null) {
                listener.onPlayStop();
            }
        }
    }

    @EventReceiver(createMethod = CreateMethod.NONE, eventName = "@circle_publisher_activty_pause")
    public void handleActivityPause(EventMessage event) {
        // States 0 and 2 hold no active device, so nothing is stopped.
        if (state == 1) { // 录音
            stopRecord();
        } else if (state == 3) { // 播放
            stopPlay();
        }
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        // Any other info code is ignored and recording continues.
        switch (what) {
            case MediaRecorder.MEDIA_RECORDER_INFO_UNKNOWN:
                LogUtils.d("VoiceRecorder", "[onInfo] MediaRecorder.MEDIA_RECORDER_INFO_UNKNOWN");
                stopRecord();
                 break;
            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
                LogUtils.d("VoiceRecorder", "[onInfo] MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED");
                // stopRecord turns state 1 into 2 first, so the capped recording stays playable;
                // the flag is then set for playAudio.
                stopRecord();
                EventEmiter.getDefault().emit(new EventMessage("@circle_voice_time_end", ""));
                MttToaster.show("录音时间最长5分钟哦！", 1);
                maxDurationReached = true;
                break;
            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
                LogUtils.d("VoiceRecorder", "[onInfo] MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED");
                stopRecord();
                MttToaster.show("[onInfo]MEDIA_RECORDER MAX_FILESIZE_REACHED！", 1);
                break;
        }
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        // Both handled errors end recording through the same stopRecord path; other codes are
        // ignored.
        switch (what) {
            case MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN:
                LogUtils.d("VoiceRecorder", "[onError] MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN");
                stopRecord();
                MttToaster.show("[onError] MEDIA_RECORDER_ERROR_UNKNOWN！", 1);
                break;
            case MediaRecorder.MEDIA_ERROR_SERVER_DIED:
                LogUtils.d("VoiceRecorder", "[onError] MediaRecorder.MEDIA_ERROR_SERVER_DIED");
                stopRecord();
                MttToaster.show("[onError] MEDIA_ERROR_SERVER_DIED！", 1);
                break;
        }
    }

    public void setListener(RecorderListener listener) {
        this.listener = listener;
    }

    /**
     * onRecordStop covers both clean and failed stops, onRecordFail covers start failure and
     * discard, and onPlayStart receives the duration in milliseconds.
     */
    interface RecorderListener {
        void onRecordStart();
        void onRecordStop();
        void onRecordFail();
        void onPlayStart(int duration);
        void onPlayStop();
    }
}
