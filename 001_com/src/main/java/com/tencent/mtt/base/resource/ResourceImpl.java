package com.tencent.mtt.base.resource;

/**
 * The resources of one display mode, day or night, handed to the UI engine.
 */
public class ResourceImpl {

    public final boolean dayMode;

    public ResourceImpl(boolean dayMode) {
        this.dayMode = dayMode;
    }
}
