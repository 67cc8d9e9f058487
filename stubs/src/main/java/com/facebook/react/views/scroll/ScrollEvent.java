package com.facebook.react.views.scroll;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * Stand-in for the React Native engine's scroll event: offsets and sizes in DIP, as JS reads them.
 */
public class ScrollEvent extends Event<ScrollEvent> {
    private int scrollX;
    private int scrollY;
    private int contentWidth;
    private int contentHeight;
    private int scrollViewWidth;
    private int scrollViewHeight;
    private ScrollEventType scrollEventType;

    public static ScrollEvent obtain(int viewTag, ScrollEventType scrollEventType, int scrollX, int scrollY,
                                     int contentWidth, int contentHeight, int scrollViewWidth, int scrollViewHeight) {
        ScrollEvent event = new ScrollEvent();
        event.init(viewTag);
        event.scrollEventType = scrollEventType;
        event.scrollX = scrollX;
        event.scrollY = scrollY;
        event.contentWidth = contentWidth;
        event.contentHeight = contentHeight;
        event.scrollViewWidth = scrollViewWidth;
        event.scrollViewHeight = scrollViewHeight;
        return event;
    }

    @Override
    public String getEventName() {
        return scrollEventType.getJSEventName();
    }

    @Override
    public boolean canCoalesce() {
        return scrollEventType == ScrollEventType.SCROLL;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), serializeEventData());
    }

    private WritableMap serializeEventData() {
        WritableMap contentInset = Arguments.createMap();
        contentInset.putDouble("top", 0);
        contentInset.putDouble("bottom", 0);
        contentInset.putDouble("left", 0);
        contentInset.putDouble("right", 0);

        WritableMap contentOffset = Arguments.createMap();
        contentOffset.putDouble("x", PixelUtil.toDIPFromPixel(scrollX));
        contentOffset.putDouble("y", PixelUtil.toDIPFromPixel(scrollY));

        WritableMap contentSize = Arguments.createMap();
        contentSize.putDouble("width", PixelUtil.toDIPFromPixel(contentWidth));
        contentSize.putDouble("height", PixelUtil.toDIPFromPixel(contentHeight));

        WritableMap layoutMeasurement = Arguments.createMap();
        layoutMeasurement.putDouble("width", PixelUtil.toDIPFromPixel(scrollViewWidth));
        layoutMeasurement.putDouble("height", PixelUtil.toDIPFromPixel(scrollViewHeight));

        WritableMap event = Arguments.createMap();
        event.putMap("contentInset", contentInset);
        event.putMap("contentOffset", contentOffset);
        event.putMap("contentSize", contentSize);
        event.putMap("layoutMeasurement", layoutMeasurement);
        event.putInt("target", getViewTag());
        return event;
    }
}
