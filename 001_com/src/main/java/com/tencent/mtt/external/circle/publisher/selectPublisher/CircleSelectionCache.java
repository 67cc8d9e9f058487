package com.tencent.mtt.external.circle.publisher.selectPublisher;

/**
 * Kept by the circle selection box for the circles chosen in it.
 */
public class CircleSelectionCache {
}
