package com.tencent.mtt.qb2d.engine.data;

/**
 * Vectors of the 2D/3D engine.
 */
public class QB2DVector {
    /** A homogeneous 4-vector (x, y, z, w). */
    public static class V4 {
        public final float[] v = new float[4];

        public void set(float x, float y, float z, float w) {
            v[0] = x;
            v[1] = y;
            v[2] = z;
            v[3] = w;
        }
    }
}
