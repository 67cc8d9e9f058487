package com.tencent.mtt.portal.feedback;

import android.os.Bundle;

import com.facebook.react.bridge.Callback;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.react.inhost.ReactEventHandler;

/** The RN page's "openFeedBack" event: opens the feedback page (the "url" argument, or the registry's qb://usercenter/feedback). */
public class FeedbackEventHandler implements ReactEventHandler {
    public static final String DEFAULT_URL = "qb://usercenter/feedback";

    @Override
    public void handleEvent(Bundle args, Callback callback) {
        String url = args != null ? args.getString("url") : null;
        new WindowRequest(url != null && url.length() > 0 ? url : DEFAULT_URL).setOpenType(1).open();
    }
}
