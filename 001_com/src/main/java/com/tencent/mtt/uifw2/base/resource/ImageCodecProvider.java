package com.tencent.mtt.uifw2.base.resource;

/** Gives the UI engine its image codec. */
public interface ImageCodecProvider {

    ImageCodec getImageCodec();
}
