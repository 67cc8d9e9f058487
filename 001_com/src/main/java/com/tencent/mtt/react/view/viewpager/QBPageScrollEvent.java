package com.tencent.mtt.react.view.viewpager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * The gallery scrolled: the page at the left edge and how far (0..1) it is scrolled off.
 */
class QBPageScrollEvent extends Event<QBPageScrollEvent> {
    private final int position;
    private final float offset;

    QBPageScrollEvent(int viewTag, int position, float offset) {
        super(viewTag);
        this.position = position;
        // NaN cannot travel to JS.
        this.offset = Float.isInfinite(offset) || Float.isNaN(offset) ? 0.0f : offset;
    }

    @Override
    public String getEventName() {
        return "topPageScroll";
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        WritableMap eventData = Arguments.createMap();
        eventData.putInt("position", position);
        eventData.putDouble("offset", offset);
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), eventData);
    }
}
