package com.tencent.mtt.base.resource;

import com.tencent.mtt.base.res.SpriteAtlas;

/**
 * Frees what the resource layer holds when memory ran out.
 */
public class OomHandler {

    public static void handle(OutOfMemoryError e) {
        SpriteAtlas.clearCache();
        System.gc();
    }
}
