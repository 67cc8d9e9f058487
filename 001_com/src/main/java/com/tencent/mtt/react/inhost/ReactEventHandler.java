package com.tencent.mtt.react.inhost;

import android.os.Bundle;

import com.facebook.react.bridge.Callback;

/**
 * Handles one UI event a React page sends to the host; the callback answers the page.
 */
public interface ReactEventHandler {
    void handleEvent(Bundle args, Callback callback);
}
