/*
 * Records the screen as a bound service. The binder hands the service object to its caller, which
 * sets the screen size and a MediaProjection before calling startRecording. While recording, the
 * projection mirrors the screen onto a VirtualDisplay that draws into the MediaRecorder's input
 * surface, and the result goes to a temporary file next to the final path. After stopRecording,
 * muxTracks merges that video with a separate audio file into one MP4 at the final path and
 * deletes the temporary file. The recording flag makes start and stop each act only once per
 * session.
 */
package com.tencent.mtt.screenrecorder;

import android.app.Service;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Binder;
import android.os.HandlerThread;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public class RecordService extends Service {

    private MediaProjection projection;
    private MediaRecorder recorder;
    private VirtualDisplay virtualDisplay;
    /**
     * The 720x1080 default is used only if setScreenParams is never called.
     */
    private int width = 720;
    private int height = 1080;
    /**
     * Stays 0 until setScreenParams supplies the real density.
     */
    private int densityDpi;
    private String videoPath;
    private String audioPath;
    private String tempVideoPath;
    /**
     * Set only after the recorder has started and cleared before it stops, so isRecording reflects
     * the recorder state.
     */
    private boolean recording;

    @Override
    public IBinder onBind(Intent intent) {
        // The video path extra must be present, because replace and new File below dereference it.
        videoPath = intent.getStringExtra("RECORD_VIDEO_SAVE_PATH");
        audioPath = intent.getStringExtra("RECORD_AUDIO_SAVE_PATH");
        // For example, "dir/123.mp4" becomes "dir/123_temp.mp4". Every ".mp4" in the path is
        // replaced, not only the suffix.
        tempVideoPath = videoPath.replace(".mp4","_temp.mp4");
        File videoFile = new File(videoPath);
        File parentFile = videoFile.getParentFile();
        // mkdir creates only the last directory level, so this works only when the grandparent
        // already exists.
        if (!parentFile.exists()) {
            parentFile.mkdir();
        }
        return new RecordBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        new HandlerThread("service_thread", android.os.Process.THREAD_PRIORITY_BACKGROUND).start();
        recording = false;
        // One recorder serves every session of this service instance. stopRecording resets it so
        // prepareRecorder can configure it again.
        recorder = new MediaRecorder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * @param projection 传入的onActivityResult中获取的。
     */
    public void setMediaProjection(MediaProjection projection) {
        this.projection = projection;
    }

    public boolean isRecording() {
        return recording;
    }

    public void setScreenParams(int width, int height, int densityDpi) {
        this.width = width;
        this.height = height;
        this.densityDpi = densityDpi;
    }

    //开启录制
    public boolean startRecording() throws Throwable{
        // setMediaProjection must come first. A missing projection or a running session returns
        // false instead of throwing.
        if (projection == null || recording) return false;
        // prepare must run before createVirtualDisplay, because MediaRecorder hands out its
        // SURFACE input only after prepare. The recorder starts only once the display draws into
        // that surface.
        prepareRecorder();
        createVirtualDisplay();
        recorder.start();
        recording = true;
        return true;
    }

    //停止录制
    public boolean stopRecording() {
        if (recording) {
            recording = false;
            // stop finalizes the temporary file, and reset returns the recorder to its idle state
            // for the next prepareRecorder.
            recorder.stop();
            recorder.reset();
            virtualDisplay.release();
            // The projection cannot be reused after stop, so a new one must be set before the next
            // startRecording.
            projection.stop();
            return true;
        }
        return false;
    }


    private void createVirtualDisplay() {
        // The display uses the same width and height as the recorder's video size. No callback or
        // handler is passed.
        virtualDisplay = projection.createVirtualDisplay("MainScreen", width, height, densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, null);
    }

    /**
     * The setters run in the order MediaRecorder's state machine requires: sources, then output
     * format, then file, size and encoders.
     */
    private void prepareRecorder() {
        //设置音频输入--选择待录制的音频源
        recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);

        //通过这个设置视频输入,选择待录屏的视频源
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);

        //设置输出格式
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);

        //设置录制的视频存储位置
        recorder.setOutputFile(this.tempVideoPath);

        //设置录制的视频大小，记得要和前面的VirtualDisplay的大小设置一些
        recorder.setVideoSize(width, height);

        //设置视频编码
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

        //设置音频编码
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        //设置码率--最终生成的视频文件大小，就靠它了。设置太高没用，太低了视频又显示不清楚。数字越小，视频文件越小。
        recorder.setVideoEncodingBitRate(360 * 1280);

        //设置帧率-- 1秒画面有多少帧
        recorder.setVideoFrameRate(30);

        // On failure the recorder is reset and the error is rethrown, so startRecording exits
        // before any virtual display is created.
        try {
            recorder.prepare();
        } catch (IOException ioException) {
            ioException.printStackTrace();
            recorder.reset();
            throw new IllegalStateException(ioException);
        }
    }

    /*
        混流，合成音频和视频文件
     */
    public String muxTracks() throws Throwable {
        // Only track 0 of each input is used. The first track of the temporary video is taken as
        // video, and the first track of the audio file as audio.
        String output = videoPath;
        MediaExtractor video = new MediaExtractor();
        video.setDataSource(tempVideoPath);

        MediaExtractor audio = new MediaExtractor();
        audio.setDataSource(audioPath);

        // Both tracks are added before muxer.start, which MediaMuxer requires.
        MediaMuxer muxer = new MediaMuxer(output,
                MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

        video.selectTrack(0);
        MediaFormat videoFormat = video.getTrackFormat(0);
        int videoTrack = muxer.addTrack(videoFormat);

        audio.selectTrack(0);
        MediaFormat audioFormat = audio.getTrackFormat(0);
        int audioTrack = muxer.addTrack(audioFormat);

        boolean sawEOS = false;
        int frameCount = 0;
        // Each sample is read into a 262,144-byte direct buffer starting at byte 100, and the same
        // offset is passed to the muxer.
        int offset = 100;
        int sampleSize = 256 * 1024;
        ByteBuffer videoBuf = ByteBuffer.allocateDirect(sampleSize);
        ByteBuffer audioBuf = ByteBuffer.allocateDirect(sampleSize);
        MediaCodec.BufferInfo videoBufferInfo = new MediaCodec.BufferInfo();
        MediaCodec.BufferInfo audioBufferInfo = new MediaCodec.BufferInfo();


        video.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        audio.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);

        muxer.start();

        // Copies video samples in order until readSampleData returns a negative size at end of
        // stream. The end branch does not touch presentationTimeUs, so it keeps the time of the
        // last video sample written, which bounds the audio loop.
        while (!sawEOS) {
            videoBufferInfo.offset = offset;
            videoBufferInfo.size = video.readSampleData(videoBuf, offset);

            if (videoBufferInfo.size < 0 || audioBufferInfo.size < 0) {
                sawEOS = true;
                videoBufferInfo.size = 0;

            } else {
                videoBufferInfo.presentationTimeUs = video.getSampleTime();
                videoBufferInfo.flags = video.getSampleFlags();
                muxer.writeSampleData(videoTrack, videoBuf, videoBufferInfo);
                video.advance();
                frameCount++;
            }
        }

        boolean sawEOS2 = false;
        int frameCount2 = 0;
        // 音频只写到视频最后一帧的时间为止
        while (!sawEOS2 && audioBufferInfo.presentationTimeUs < videoBufferInfo.presentationTimeUs) {
            frameCount2++;

            audioBufferInfo.offset = offset;
            audioBufferInfo.size = audio.readSampleData(audioBuf, offset);

            if (videoBufferInfo.size < 0 || audioBufferInfo.size < 0) {
                sawEOS2 = true;
                audioBufferInfo.size = 0;
            } else {
                audioBufferInfo.presentationTimeUs = audio.getSampleTime();
                audioBufferInfo.flags = audio.getSampleFlags();
                muxer.writeSampleData(audioTrack, audioBuf, audioBufferInfo);
                audio.advance();
            }
        }

        // stop writes the MP4 trailer. The temporary file is deleted only if every earlier step
        // succeeded; an exception leaves it on disk.
        muxer.stop();
        muxer.release();

        File file = new File(tempVideoPath);
        file.delete();
        return output;
    }

    /**
     * Returns the service object itself, so callers must be in the same process.
     */
    public class RecordBinder extends Binder {
        public RecordService getService() {
            return RecordService.this;
        }
    }
}
