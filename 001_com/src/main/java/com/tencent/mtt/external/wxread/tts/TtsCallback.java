package com.tencent.mtt.external.wxread.tts;

import android.content.Context;

import com.tencent.bttssdk.Synthesizer;
import com.tencent.mtt.browser.setting.manager.UserSettingManager;
import com.tencent.mtt.external.wxread.WXReadPrefKeys;

import java.util.ArrayList;
import java.util.List;

/**
 * The reading engine of a page: on its own thread it asks the page for the next pieces of text,
 * has the speech engine speak them one by one and tells the page which piece is read. It also
 * takes the reading settings (speed, voice, close) from the settings panel. When the page leaves
 * the front between two pieces, its host is told (it pauses reading).
 */
public class TtsCallback extends NVTTSControllerBase implements Synthesizer.SynthesizerListener {
    private final Context context;
    private ControllerListener host;
    private TtsEvents.Listener events;
    private Synthesizer synthesizer;
    private volatile boolean running = false;
    private final Object speakLock = new Object();
    private long speakingId = 0;

    public TtsCallback(Context context) {
        this.context = context;
    }

    public void init(ControllerListener host, TtsEvents.Listener events) {
        this.host = host;
        this.events = events;
        if (Synthesizer.initialize(context, context.getFilesDir().getPath()) == 0) {
            synthesizer = Synthesizer.getInstance();
            synthesizer.setSynthesizerListener(this);
            synthesizer.setSpeed(UserSettingManager.getInstance().getInt(WXReadPrefKeys.voiceSpeedRankKey, 3));
            synthesizer.setModel(UserSettingManager.getInstance().getInt(WXReadPrefKeys.voiceTypeKey, 0));
        }
    }

    public void start() {
        if (running || events == null) {
            return;
        }
        if (synthesizer == null) {
            events.onError("tts unavailable");
            return;
        }
        running = true;
        state = 0;
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                read();
            }
        }, "tts-reader");
        reader.setDaemon(true);
        reader.start();
    }

    private void read() {
        while (running) {
            List<TtsNode> nodes = new ArrayList<TtsNode>();
            events.onFetchNodes(nodes);
            if (nodes.isEmpty()) {
                sleep(50);
                continue;
            }
            for (TtsNode node : nodes) {
                if (!running) {
                    return;
                }
                if (host != null && !host.isActive()) {
                    host.onInterrupt();
                }
                events.onNodeStart(node);
                state = state == 2 ? 2 : 1;
                if (!speak(node.text)) {
                    return;
                }
                events.onNodeFinished(node);
            }
        }
    }

    /** Speaks the text and waits for its end; false when reading stopped meanwhile. */
    private boolean speak(String text) {
        synchronized (speakLock) {
            speakingId = synthesizer.speak(text, 0);
            while (running && speakingId != 0) {
                try {
                    speakLock.wait(100);
                } catch (InterruptedException e) {
                    return false;
                }
            }
        }
        return running;
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
        }
    }

    /** Stops reading; the page is told with the reason (0 for good). */
    public void stop(int reason) {
        boolean wasRunning = running;
        running = false;
        state = -1;
        if (synthesizer != null) {
            synthesizer.stop();
        }
        synchronized (speakLock) {
            speakingId = 0;
            speakLock.notifyAll();
        }
        if (wasRunning && events != null) {
            events.onStop(reason);
        }
    }

    public void release() {
        if (synthesizer != null) {
            synthesizer.setSynthesizerListener(null);
        }
        synthesizer = null;
    }

    @Override
    public void pause() {
        if (synthesizer != null && running) {
            synthesizer.pause();
            state = 2;
        }
    }

    @Override
    public void resume() {
        if (synthesizer != null && running) {
            synthesizer.resume();
            state = 1;
        }
    }

    /** From the settings panel: speed step 0 (slow) to 4 (fast). */
    public void onSpeedChanged(int speedIndex) {
        if (synthesizer != null) {
            synthesizer.setSpeed(speedIndex);
        }
    }

    /** From the settings panel: the first or the second voice. */
    public void onVoiceTypeChanged(boolean firstVoice) {
        if (synthesizer != null) {
            synthesizer.setModel(firstVoice ? 0 : 1);
        }
    }

    /** From the settings panel: reading is closed. */
    public void onClose(int reason) {
        stop(reason);
    }

    @Override
    public void onSpeakStart(long speakId) {
    }

    @Override
    public void onSpeakProgressChanged(long speakId, int progress) {
    }

    @Override
    public void onSpeakStatusChanged(long speakId, int status) {
        if (status == Synthesizer.STATUS_STOPPED) {
            onSpeakEnd(speakId);
        }
    }

    @Override
    public void onSpeakEnd(long speakId) {
        synchronized (speakLock) {
            if (speakId == speakingId) {
                speakingId = 0;
                speakLock.notifyAll();
            }
        }
    }

    @Override
    public void onSpeakError(long speakId, int error) {
        onSpeakEnd(speakId);
    }
}
