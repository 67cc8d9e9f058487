package com.tencent.mtt.external.wxread;

import android.content.Context;

import com.tencent.mtt.external.wxread.tts.TtsCallback;

/**
 * The reading settings panel shown while a browser page is read aloud.
 */
public class ReadAloudPanel extends TtsSettingPanel {
    public ReadAloudPanel(Context context) {
        super(context);
    }

    /** Speed, voice and close go to this reading engine. */
    public void bindController(TtsCallback controller) {
        setListener(controller);
    }

    public void dismiss() {
        hide();
    }
}
