package com.tencent.mtt.qb2d.engine.data;

import android.opengl.Matrix;

/**
 * 4x4 column-major matrices (OpenGL layout) and the operations the 2D/3D engine uses on them.
 */
public class QB2DMatrix {
    /** A 4x4 matrix, identity when made. */
    public static class M4x4 {
        public final float[] mat = new float[16];

        public M4x4() {
            Matrix.setIdentityM(mat, 0);
        }

        public void copyFrom(M4x4 other) {
            System.arraycopy(other.mat, 0, mat, 0, 16);
        }
    }

    /** out = inverse of m; out is left unchanged when m cannot be inverted. */
    public static boolean invert(M4x4 out, M4x4 m) {
        return Matrix.invertM(out.mat, 0, m.mat, 0);
    }

    /** out = a * b. */
    public static void multiplyMM(M4x4 out, M4x4 a, M4x4 b) {
        float[] result = new float[16];
        Matrix.multiplyMM(result, 0, a.mat, 0, b.mat, 0);
        System.arraycopy(result, 0, out.mat, 0, 16);
    }

    /** out = m * v. */
    public static void multiplyMV(QB2DVector.V4 out, M4x4 m, QB2DVector.V4 v) {
        float[] result = new float[4];
        Matrix.multiplyMV(result, 0, m.mat, 0, v.v, 0);
        System.arraycopy(result, 0, out.v, 0, 4);
    }
}
