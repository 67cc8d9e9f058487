/*
 * Records microphone audio for the page into one of two files in the app data directory, switching
 * between them on each recording, and plays the latest one back. Stopping a recording stores the
 * file's MD5 so that isFileSafety can later check the file is unchanged. Starting a recording or a
 * playback first stops both. Progress reaches the page through javascript:onStartRecord(),
 * onStopRecord(), onStartPlayAudio() and onStopPlayAudio(), loaded through the JsHelper host.
 */
package com.tencent.mtt.browser.jsextension.bridge;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.Md5Utils;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.browser.jsextension.JsHelper;

import java.io.File;

public class JsVoiceRecorder implements MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener {

    static final String dataDirPath = FileUtils.getDataDir().getAbsolutePath() + File.separator;

    private MediaRecorder recorder;
    private MediaPlayer player;
    private String fileName = "JsAudio1.mp3";
    private JsHelper host;
    /**
     * Null until a recording has been stopped; empty if the file was missing at that point.
     */
    String fileMd5;

    public JsVoiceRecorder(JsHelper host) {
        this.host = host;
    }

    public String getCurrentFileName() {
        return fileName;
    }

    /**
     * fileName starts as JsAudio1.mp3, so the first recording writes JsAudio2.mp3, the second
     * JsAudio1.mp3, and so on; getCurrentFileName and playAudio refer to the most recent one. It
     * returns true whether or not the recorder started.
     */
    public boolean startRecord() {
        // Stops any running recorder, which stores its MD5, and any player first, so at most one
        // of each is held.
        stopRecord();
        stopPlay();

        // 两个文件名交替使用
        if (fileName.equals("JsAudio1.mp3"))
            fileName = "JsAudio2.mp3";
        else
            fileName = "JsAudio1.mp3";
        String dataFilePath = dataDirPath + fileName;
        File dataFile = new File(dataFilePath);
        if (dataFile.exists())
            dataFile.delete();

        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        Log.d("JsVoiceRecorder", "[startRecord] dataFilePath:" + dataFilePath);
        recorder.setOutputFile(dataFilePath);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setMaxFileSize(3 * 1024 * 1024);// 最大3M
        recorder.setMaxDuration(60 * 1000);// 最大1分钟
        // Reaching either limit arrives in onInfo, which stops the recording and notifies the
        // page.
        recorder.setOnInfoListener(this);
        recorder.setOnErrorListener(this);

        // If prepare or start throws, a toast is shown and the page gets no onStartRecord; the
        // recorder stays assigned until the next stopRecord.
        try {
            recorder.prepare();
            recorder.start();

            if (host != null) {
                host.loadUrl("javascript:onStartRecord()");
            }
        }
        catch (Exception e) {
            LogUtils.d("JsVoiceRecorder", "[startRecord] prepare() failed");

            MttToaster.show("初始化录音设备失败！", Toast.LENGTH_LONG);
        }

        return true;
    }

    public void stopRecord() {
        LogUtils.d("JsVoiceRecorder", "[stopRecord]");

        try {
            if (recorder != null) {
                // release runs in finally so the recorder is freed even when stop throws, which
                // MediaRecorder does when nothing valid was recorded. In that case storeFileMd5 is
                // skipped and fileMd5 keeps its earlier value.
                try {
                    recorder.stop();
                } finally {
                    recorder.release();
                }
                storeFileMd5();
            }
        }
        catch (Exception e) {
            LogUtils.d("JsVoiceRecorder", "[stopRecord] failed");
        }

        recorder = null;
    }

    public void storeFileMd5() {
        String dataFilePath = dataDirPath + fileName;
        File dataFile = new File(dataFilePath);
        if (dataFile.exists())
            fileMd5 = Md5Utils.getMD5(dataFile);
        else
            fileMd5 = "";
    }

    /**
     * True only when the current file exists, an MD5 was stored and the file's MD5 still equals
     * it; a missing file or a null or empty stored MD5 gives false.
     */
    public boolean isFileSafety() {
        boolean safety = false;
        String dataFilePath = dataDirPath + fileName;
        File dataFile = new File(dataFilePath);
        if (dataFile.exists() && !TextUtils.isEmpty(fileMd5)) {
            String currentFileMd5 = Md5Utils.getMD5(dataFile);
            safety = fileMd5.equals(currentFileMd5);
        }
        return safety;
    }

    public void playAudio() {
        LogUtils.d("JsVoiceRecorder", "[playAudio]");

        try {
            // Stopping the recording first completes the file and its MD5 before the file is read
            // for playback.
            stopRecord();

            stopPlay();

            if (player == null)
                player = new MediaPlayer();

            String dataFilePath = dataDirPath + fileName;
            File dataFile = new File(dataFilePath);
            // When the file does not exist nothing plays and the page is not notified.
            if (dataFile.exists()) {
                player.setDataSource(dataFilePath);
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.setVolume(0.5f, 0.5f);
                player.prepare();
                player.start();

                // On completion the player releases itself and clears the field, so a later
                // stopPlay neither releases it twice nor sends a second onStopPlayAudio.
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                        player = null;
                        if (host != null) {
                            host.loadUrl("javascript:onStopPlayAudio()");
                        }
                    }

                });

                if (host != null) {
                    host.loadUrl("javascript:onStartPlayAudio()");
                }
            }
        }
        catch (Exception e) {
            LogUtils.d("JsVoiceRecorder", "[playAudio] failed");
        }
    }

    public void stopPlay() {
        LogUtils.d("JsVoiceRecorder", "[stopPlay]");

        // Sends onStopPlayAudio only when a player existed, so repeated calls notify the page
        // once.
        if (player != null) {
            player.release();

            player = null;

            if (host != null) {
                host.loadUrl("javascript:onStopPlayAudio()");
            }
        }
    }

    @Override
    public void onInfo(MediaRecorder mr, int arg1, int arg2) {
        // Each handled code stops the recording and sends onStopRecord; the duration and file-size
        // cases also show a toast, and other codes are ignored.
        switch (arg1) {
            case MediaRecorder.MEDIA_RECORDER_INFO_UNKNOWN:
                LogUtils.d("JsVoiceRecorder", "[onInfo] MediaRecorder.MEDIA_RECORDER_INFO_UNKNOWN");
                stopRecord();
                if (host != null) {
                    host.loadUrl("javascript:onStopRecord()");
                }
                break;
            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
                LogUtils.d("JsVoiceRecorder", "[onInfo] MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED");
                stopRecord();
                MttToaster.show("录音时间最长1分钟哦！", Toast.LENGTH_LONG);
                if (host != null) {
                    host.loadUrl("javascript:onStopRecord()");
                }
                break;
            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
                LogUtils.d("JsVoiceRecorder", "[onInfo] MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED");
                stopRecord();
                MttToaster.show("[onInfo]MEDIA_RECORDER MAX_FILESIZE_REACHED！", Toast.LENGTH_LONG);
                if (host != null) {
                    host.loadUrl("javascript:onStopRecord()");
                }
                break;
        }
    }

    @Override
    public void onError(MediaRecorder mr, int arg1, int arg2) {
        // Both handled codes stop the recording, show a toast and send onStopRecord; other codes
        // are ignored.
        switch (arg1) {
            case MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN:
                LogUtils.d("JsVoiceRecorder", "[onError] MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN");
                stopRecord();
                MttToaster.show("[onError] MEDIA_RECORDER_ERROR_UNKNOWN！", Toast.LENGTH_LONG);
                if (host != null) {
                    host.loadUrl("javascript:onStopRecord()");
                }
                break;
            case MediaRecorder.MEDIA_ERROR_SERVER_DIED:
                LogUtils.d("JsVoiceRecorder", "[onError] MediaRecorder.MEDIA_ERROR_SERVER_DIED");
                stopRecord();
                MttToaster.show("[onError] MEDIA_ERROR_SERVER_DIED！", Toast.LENGTH_LONG);
                if (host != null) {
                    host.loadUrl("javascript:onStopRecord()");
                }
                break;
        }
    }

}
