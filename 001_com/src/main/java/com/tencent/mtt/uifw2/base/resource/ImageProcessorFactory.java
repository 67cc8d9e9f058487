package com.tencent.mtt.uifw2.base.resource;

/** Gives the UI engine its image processor. */
public interface ImageProcessorFactory {

    ImageProcessor getImageProcessor();
}
