package com.tencent.mtt.browser.video.engine;

import android.content.Context;

/**
 * The environment of a player run by the video service process (the secondary engine).
 */
public class SecondaryPlayerEnv extends QBPlayerEnvBase {

    public SecondaryPlayerEnv(Context context) {
        super(context);
    }

    @Override
    public int getPlayerEnvType() {
        return 4;
    }
}
