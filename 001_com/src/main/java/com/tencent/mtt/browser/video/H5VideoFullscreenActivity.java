/*
 * Full-screen activity with no title bar. On create it sets the fullscreen and keep-screen-on
 * window flags.
 */
package com.tencent.mtt.browser.video;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.QbActivityBase;

public class H5VideoFullscreenActivity extends QbActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d("hchen", "H5VideoFullscreenActivity onCreate");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keep-screen-on stops the display from turning off while this activity is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

}
