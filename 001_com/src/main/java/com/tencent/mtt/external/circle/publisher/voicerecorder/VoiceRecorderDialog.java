package com.tencent.mtt.external.circle.publisher.voicerecorder;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.common.manifest.EventEmiter;
import com.tencent.common.manifest.EventMessage;
import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.EventReceiver;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;

/**
 * Records a voice note for a post: one button starts and stops the recording (it also stops by
 * itself after five minutes), one plays it back, one discards it and one hands the file to the
 * publisher ("@circle_publisher_voice_result" with its path).
 */
public class VoiceRecorderDialog extends Dialog implements VoiceRecorder.RecorderListener, View.OnClickListener {
    final VoiceRecorder recorder = new VoiceRecorder();
    final QBTextView recordButton;
    final QBTextView playButton;
    final QBTextView discardButton;
    final QBTextView useButton;

    public VoiceRecorderDialog(Context context) {
        super(context);
        recorder.setListener(this);
        QBLinearLayout column = new QBLinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        recordButton = button(column, "录音");
        playButton = button(column, "播放");
        discardButton = button(column, "重录");
        useButton = button(column, "使用");
        setContentView(column);
        updateButtons();
        EventEmiter.getDefault().register("@circle_voice_time_end", this);
    }

    private QBTextView button(QBLinearLayout parent, String text) {
        QBTextView b = new QBTextView(getContext());
        b.setText(text);
        b.setOnClickListener(this);
        parent.addView(b);
        return b;
    }

    void updateButtons() {
        int state = recorder.getState();
        recordButton.setText(state == 1 ? "停止" : "录音");
        playButton.setEnabled(state == 2 || state == 3);
        discardButton.setEnabled(state == 2 || state == 3);
        useButton.setEnabled(state == 2 || state == 3);
    }

    @Override
    public void onClick(View v) {
        if (v == recordButton) {
            if (recorder.getState() == 1) {
                recorder.stopRecord();
            } else {
                recorder.startRecord();
            }
        } else if (v == playButton) {
            if (recorder.getState() == 3) {
                recorder.stopPlay();
            } else {
                recorder.playAudio();
            }
        } else if (v == discardButton) {
            recorder.discardRecord();
        } else if (v == useButton) {
            recorder.stopPlay();
            EventEmiter.getDefault().emit(new EventMessage("@circle_publisher_voice_result", (Object) recorder.getFilePath()));
            dismiss();
        }
        updateButtons();
    }

    /** The five minutes are up: the recording was stopped. */
    @EventReceiver(createMethod = CreateMethod.NONE, eventName = "@circle_voice_time_end")
    public void handleRecordTimeEnd(EventMessage msg) {
        updateButtons();
    }

    @Override
    public void dismiss() {
        EventEmiter.getDefault().unregister("@circle_voice_time_end", this);
        recorder.stopRecord();
        recorder.stopPlay();
        super.dismiss();
    }

    @Override
    public void onRecordStart() {
        updateButtons();
    }

    @Override
    public void onRecordStop() {
        updateButtons();
    }

    @Override
    public void onRecordFail() {
        updateButtons();
    }

    @Override
    public void onPlayStart(int duration) {
        updateButtons();
    }

    @Override
    public void onPlayStop() {
        updateButtons();
    }
}
