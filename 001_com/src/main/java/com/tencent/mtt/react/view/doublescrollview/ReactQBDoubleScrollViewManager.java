/*
 * Exposes the double scroll view to React under REACT_CLASS. It creates a new instance for each
 * React view, maps the enableDoubleScroll prop onto it and handles one command.
 */
package com.tencent.mtt.react.view.doublescrollview;

import com.facebook.infer.annotation.Assertions;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

@ReactModule(name = ReactQBDoubleScrollViewManager.REACT_CLASS)
public class ReactQBDoubleScrollViewManager extends ViewGroupManager<ReactQBDoubleScrollView> {
    protected static final String REACT_CLASS = "RCTQBDoubleScrollView";

    @Override
    public String getName() {
        return REACT_CLASS;
    }


    @Override
    protected ReactQBDoubleScrollView createViewInstance(ThemedReactContext context) {
        return new ReactQBDoubleScrollView(context);
    }

    @ReactProp(name = "enableDoubleScroll")
    public void enableDoubleScroll(ReactQBDoubleScrollView reactQBDoubleScrollView, boolean bool) {
        reactQBDoubleScrollView.setEnableDoubleScroll(bool);
    }


    /**
     * Command id 1 is named scrollTo here, and receiveCommand switches on the same number, so the
     * two must change together.
     */
    @Override
    public Map<String, Integer> getCommandsMap() {
        Map<String, Integer> map = new HashMap<>();
        map.put("scrollTo", 1);
        return map;
    }
    @Override
    public void receiveCommand(
            ReactQBDoubleScrollView view,
            int commandId,
            @Nullable ReadableArray args) {
        // Throws when a command arrives without arguments; ids other than 1 are ignored.
        Assertions.assertNotNull(args);
        switch (commandId) {
            case 1:
                // float dp to pixel
                ReadableMap data = args.getMap(0);
                if (data != null) {
                    // Coordinates arrive in dp and are rounded to whole pixels. After the jump the
                    // view is marked shown, so later drags scroll it before the nested view.
                    int x = Math.round(PixelUtil.toPixelFromDIP(data.getDouble("x")));
                    int y = Math.round(PixelUtil.toPixelFromDIP(data.getDouble("y")));
                    boolean animated = data.getBoolean("animated");

                    view.scrollTo(x, y);
                    view.setHidden(false);
                }
        }
    }
}
