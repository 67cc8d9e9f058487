package com.tencent.mtt.qb2d.engine.node;

import android.opengl.Matrix;

/**
 * A node of the engine's scene with its model matrix.
 */
public class QB2DNode {
    protected final float[] modelMatrix = new float[16];

    public QB2DNode() {
        Matrix.setIdentityM(modelMatrix, 0);
    }

    public void makeIdentity() {
        Matrix.setIdentityM(modelMatrix, 0);
    }

    /** Rotates about the Y axis (radians), applied before the current transform. */
    public void applyRotateYLeft(float angle) {
        applyLeft(angle, 0, 1, 0);
    }

    /** Rotates about the X axis (radians), applied before the current transform. */
    public void applyRotateXLeft(float angle) {
        applyLeft(angle, 1, 0, 0);
    }

    private void applyLeft(float angle, float x, float y, float z) {
        float[] rotation = new float[16];
        Matrix.setRotateM(rotation, 0, (float) Math.toDegrees(angle), x, y, z);
        float[] result = new float[16];
        Matrix.multiplyMM(result, 0, rotation, 0, modelMatrix, 0);
        System.arraycopy(result, 0, modelMatrix, 0, 16);
    }

    public float[] getModelMatrix() {
        return modelMatrix;
    }

    public void release() {
    }
}
