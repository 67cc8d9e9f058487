package com.tencent.mtt.base.e;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

/**
 * 皮肤基类: a skin's key, path and mode, and the drawables it has handed out by id.
 */
public abstract class SkinBase {

    protected final Context context;
    protected final PathResolver pathResolver;
    protected String key;
    protected String path;
    protected int mode;
    protected boolean loaded;
    private final SparseArray<Drawable.ConstantState> loadedStates = new SparseArray<Drawable.ConstantState>();

    public SkinBase(Context context, PathResolver pathResolver) {
        this.context = context;
        this.pathResolver = pathResolver;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setPath(String path) {
        this.path = pathResolver != null ? pathResolver.resolve(path) : path;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public abstract Bitmap getBitmap(int id, BitmapFactory.Options opts);

    public abstract Bitmap getBitmap(int id, BitmapFactory.Options opts, boolean isNight);

    public abstract int getColor(int id, boolean isNight);

    public abstract Drawable getDrawable(int id, boolean isNight);

    /** The drawable for id, remembered so that later calls get a copy of it. */
    protected Drawable loadDrawable(int id) {
        Drawable drawable = getDrawable(id, mode == 1);
        if (drawable != null && drawable.getConstantState() != null) {
            loadedStates.put(id, drawable.getConstantState());
        }
        return drawable;
    }

    /** A new drawable from the one loaded earlier for id, or null. */
    protected Drawable getCachedDrawable(int id) {
        Drawable.ConstantState state = loadedStates.get(id);
        return state != null ? state.newDrawable() : null;
    }

    public void release() {
        loadedStates.clear();
        loaded = false;
    }
}
