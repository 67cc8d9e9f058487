package com.tencent.mtt.external.wxread.tts;

import java.util.List;

/**
 * What the reading engine asks of and tells the page being read.
 */
public class TtsEvents {
    public interface Listener {
        /** Called on the engine's thread; adds the next pieces of text to read (none yet: empty). */
        void onFetchNodes(List<TtsNode> nodes);

        void onNodeStart(TtsNode node);

        void onNodeFinished(TtsNode node);

        void onError(String text);

        /** Reading stopped: 0 for good, other values to resume later from the focused piece. */
        void onStop(int reason);
    }
}
