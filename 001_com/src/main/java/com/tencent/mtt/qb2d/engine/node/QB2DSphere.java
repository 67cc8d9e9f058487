package com.tencent.mtt.qb2d.engine.node;

import android.graphics.Bitmap;

/**
 * A sphere of the given radius and number of segments, textured with a bitmap (seen from inside
 * for panoramas).
 */
public class QB2DSphere extends QB2DNode {
    private final float radius;
    private final int segments;
    private Bitmap bitmap;

    public QB2DSphere(int radius, int segments) {
        this.radius = radius;
        this.segments = segments;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public float getRadius() {
        return radius;
    }

    public int getSegments() {
        return segments;
    }

    @Override
    public void release() {
        bitmap = null;
    }
}
