package com.tencent.mtt.qb2d.engine;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.tencent.mtt.qb2d.engine.node.QB2DWorld;

/**
 * The engine of a GL view: viewport, perspective projection and the scene (world). Each frame
 * clears the viewport; this build's engine keeps the scene and camera but draws no textured
 * geometry.
 */
public class QB2DEngine {
    private final QB2DWorld world = new QB2DWorld();
    private final float[] projection = new float[16];
    private int viewportWidth;
    private int viewportHeight;
    private float time;

    private QB2DEngine() {
        Matrix.setIdentityM(projection, 0);
    }

    public static QB2DEngine create() {
        return new QB2DEngine();
    }

    public void setViewportSize(int width, int height) {
        viewportWidth = width;
        viewportHeight = height;
        GLES20.glViewport(0, 0, width, height);
    }

    /** fovy in radians. */
    public void setPerspectiveMatrix(float fovy, float aspect, float near, float far) {
        Matrix.perspectiveM(projection, 0, (float) Math.toDegrees(fovy), aspect, near, far);
    }

    public float[] getProjectionMatrix() {
        return projection;
    }

    public QB2DWorld getWorld() {
        return world;
    }

    /** Advances the scene by dt seconds and draws one frame. */
    public void pumpOnce(float dt) {
        time += dt;
        GLES20.glViewport(0, 0, viewportWidth, viewportHeight);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    }

    public void releaseAllObjects() {
        world.removeAll();
    }
}
