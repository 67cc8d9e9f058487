package com.tencent.mtt.external.wxread.tts;

import com.tencent.smtt.export.internal.interfaces.IX5WebView;

/**
 * Reading a browser page aloud: the page reading of the reading mode, with the text coming from
 * the page's web view (onContent) and the browser page as the host.
 */
public class ReadAloudController extends TtsReadController {
    public interface StateListener extends TtsReadController.StateListener {
    }

    public ReadAloudController(IX5WebView view, NVTTSControllerBase.HostCallback host, StateListener listener) {
        super(view, host, listener);
    }

    /** The reading engine, for the settings panel and pausing; null before start. */
    public TtsCallback getTtsController() {
        return getEngine();
    }

    /** Text of piece index from the web view (null or empty at the end of the page). */
    public void onContent(String text, int index) {
        onTextReceived(text, index);
    }

    public void release() {
        stop();
    }
}
