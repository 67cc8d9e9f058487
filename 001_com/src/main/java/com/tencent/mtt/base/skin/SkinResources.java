package com.tencent.mtt.base.skin;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * The resources of a skin package, beside the app's own resources.
 */
public class SkinResources extends Resources {

    final Resources baseResources;

    public SkinResources(AssetManager assets, DisplayMetrics metrics, Configuration config, Resources baseResources) {
        super(assets, metrics, config);
        this.baseResources = baseResources;
    }
}
