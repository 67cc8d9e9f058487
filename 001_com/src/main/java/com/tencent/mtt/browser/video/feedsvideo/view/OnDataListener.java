/*
 * A package-private callback that receives a string-to-string map when data is ready.
 */
package com.tencent.mtt.browser.video.feedsvideo.view;

import java.util.HashMap;

interface OnDataListener {
    void onDataReady(HashMap<String, String> data);
}
