package com.tencent.mtt.react.view.viewpager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * The gallery settled on a page.
 */
class QBPageSelectedEvent extends Event<QBPageSelectedEvent> {
    private final int position;

    QBPageSelectedEvent(int viewTag, int position) {
        super(viewTag);
        this.position = position;
    }

    @Override
    public String getEventName() {
        return "topPageSelected";
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        WritableMap eventData = Arguments.createMap();
        eventData.putInt("position", position);
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), eventData);
    }
}
