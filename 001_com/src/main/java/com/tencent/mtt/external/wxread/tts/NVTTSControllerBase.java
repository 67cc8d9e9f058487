package com.tencent.mtt.external.wxread.tts;

/**
 * Base of the read-aloud controls: the reading state and pausing. States: -1 idle, 0 started,
 * 1 reading, 2 paused.
 */
public abstract class NVTTSControllerBase {
    /** The page that is read: whether it is still in front, and what to do when it is not. */
    public interface ControllerListener {
        void onInterrupt();

        boolean isActive();
    }

    /** The browser page that is read aloud. */
    public interface HostCallback extends ControllerListener {
    }

    protected volatile int state = -1;

    public int getState() {
        return state;
    }

    public abstract void pause();

    public abstract void resume();
}
