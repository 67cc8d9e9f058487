package com.tencent.mtt.base.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.tencent.mtt.base.resources.SkinInfo;

/**
 * A skin the browser can wear: the built-in look (DefaultSkin) or a skin package or wallpaper
 * (FileSkin).
 */
public abstract class Skin extends SkinInfo {

    protected final Context context;

    protected Skin(Context context) {
        this.context = context;
    }

    /** The skin package's path, or null when it has none. */
    public String getFilePath() {
        return null;
    }

    /** Whether the skin can be worn: its files are there. */
    public abstract boolean isValid();

    /** A picture of the skin for the skin list, or null. */
    public abstract Drawable getPreview();
}
