package com.facebook.react.views.scroll;

/**
 * Stand-in for the React Native engine's scroll event kinds.
 */
public enum ScrollEventType {
    BEGIN_DRAG("topScrollBeginDrag"),
    END_DRAG("topScrollEndDrag"),
    SCROLL("topScroll"),
    MOMENTUM_BEGIN("topMomentumScrollBegin"),
    MOMENTUM_END("topMomentumScrollEnd");

    private final String jsName;

    ScrollEventType(String jsName) {
        this.jsName = jsName;
    }

    public String getJSEventName() {
        return jsName;
    }
}
