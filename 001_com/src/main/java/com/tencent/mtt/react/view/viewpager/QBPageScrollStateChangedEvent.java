package com.tencent.mtt.react.view.viewpager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * The gallery's scroll state changed: "idle", "dragging" or "settling".
 */
class QBPageScrollStateChangedEvent extends Event<QBPageScrollStateChangedEvent> {
    private final String pageScrollState;

    QBPageScrollStateChangedEvent(int viewTag, String pageScrollState) {
        super(viewTag);
        this.pageScrollState = pageScrollState;
    }

    @Override
    public String getEventName() {
        return "topPageScrollStateChanged";
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        WritableMap eventData = Arguments.createMap();
        eventData.putString("pageScrollState", pageScrollState);
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), eventData);
    }
}
