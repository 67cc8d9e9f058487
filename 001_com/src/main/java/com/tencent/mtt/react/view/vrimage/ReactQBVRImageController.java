package com.tencent.mtt.react.view.vrimage;

import java.util.HashSet;

/**
 * The VR image URLs being downloaded, shared by all VR image views so one URL is fetched once.
 */
public class ReactQBVRImageController {
    private static ReactQBVRImageController instance;

    private final HashSet<String> requesting = new HashSet<String>();

    public static synchronized ReactQBVRImageController getInstance() {
        if (instance == null) {
            instance = new ReactQBVRImageController();
        }
        return instance;
    }

    public synchronized boolean isRequesting(String url) {
        return url != null && requesting.contains(url);
    }

    public synchronized void setRequesting(String url, boolean isRequesting) {
        if (url == null) {
            return;
        }
        if (isRequesting) {
            requesting.add(url);
        } else {
            requesting.remove(url);
        }
    }
}
