/*
 * Carries a URL from a native web view to the JavaScript side as a React event: the constructor
 * keeps the view tag and URL, and dispatch sends the URL under the key "url" to that view, using
 * this event's name.
 */
package com.tencent.mtt.react.view.webview.evnets;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class onShouldStartLoadWithRequest extends Event<onShouldStartLoadWithRequest> {
    String url = null;

    public onShouldStartLoadWithRequest(int viewTag, String url) {
        super(viewTag);
        this.url = url;
    }

    @Override
    public String getEventName() {
        return "onShouldStartLoadWithRequest";
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        final WritableMap event = new WritableNativeMap();
        event.putString("url", this.url);
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), event);
    }
}
