package com.tencent.mtt.base.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * The app's own look ("lsjd"), from its resources.
 */
public class DefaultSkin extends Skin {

    public DefaultSkin(Context context) {
        super(context);
        setName("lsjd");
        setType(0);
    }

    @Override
    public boolean isValid() {
        return true;
    }

    /** The default look has no preview picture of its own. */
    @Override
    public Drawable getPreview() {
        return null;
    }
}
