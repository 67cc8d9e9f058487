/*
 * Holds drawable constant states in an LRU cache of maxSize units, keyed by each state's
 * toString(). sizeOf forwards to the base QBLruCache sizing through sizeOfState. add keeps the
 * first state stored under a key, and shrink evicts every entry.
 */
package com.tencent.mtt.base.e;

import android.graphics.drawable.Drawable;

import com.tencent.common.imagecache.support.QBLruCache;
import com.tencent.common.utils.LogUtils;

public class DrawableCache {

    private QBLruCache<String, Drawable.ConstantState> cache;
    private int maxSize;

    public DrawableCache(int size) {
        this.maxSize = size;
        this.cache = new QBLruCache<String, Drawable.ConstantState>(this.maxSize) {

            @Override
            protected int sizeOf(String key, Drawable.ConstantState value) {
                return sizeOfState(key, value);
            }

            protected int sizeOfState(String key, Drawable.ConstantState value) {
                return super.sizeOf(key, value);
            }
        };
    }

    public void add(Drawable drawable) {
        if (drawable != null) {
            Drawable.ConstantState state = drawable.getConstantState();
            LogUtils.d("DrawableCache", "access: " + state);
            // A state whose string key is already cached is not stored again, and a drawable
            // without a constant state is skipped.
            if (state != null && this.cache.get(state.toString()) == null) {
                this.cache.put(state.toString(), state);
            }
        }
    }

    public void shrink() {
        LogUtils.d("DrawableCache", "shrinkCache");
        try {
            // trimToSize(0) evicts every entry; any Throwable is printed and ignored.
            this.cache.trimToSize(0);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
