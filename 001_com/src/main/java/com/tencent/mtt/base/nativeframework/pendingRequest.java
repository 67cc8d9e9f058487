package com.tencent.mtt.base.nativeframework;

import java.util.HashMap;

/** The request a loading page stands in for (a NativePageBuilder), until the real page is ready. */
public interface pendingRequest {
    HashMap<String, String> getExtraParams();

    String resolveUrl(String url);

    default void onAnimationFinished() {
    }
}
