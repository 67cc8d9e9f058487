package com.tencent.mtt.base.resource;

import com.tencent.mtt.base.res.SpriteAtlas;

import java.util.Map;

/**
 * Image ids drawn as a region of a larger image: {image, x, y, width, height}. The same table as
 * SpriteAtlas, so ResourceUtils.getDrawable serves them.
 */
public class ImageRegions {

    public static final Map<Integer, int[]> regions = SpriteAtlas.regions;
}
