package com.tencent.mtt.video.browser.export.player.ui;

import android.content.Context;

/**
 * A feature a control panel offers (menu, settings, cache, favorite, DLNA...). request starts it
 * for the given data, cancel stops what it shows, destory frees it.
 */
public abstract class VideoMediaAbilityControllerBase {
    protected Context mContext;

    public VideoMediaAbilityControllerBase(Context context, IH5VideoMediaController controller) {
        mContext = context;
    }

    public void request(Object bindData) {
    }

    public void cancel() {
    }

    public void destory() {
    }

    public void onConfigrationChanged(int orientation) {
    }

    /** Whether the feature can be offered now. */
    public boolean can() {
        return true;
    }
}
