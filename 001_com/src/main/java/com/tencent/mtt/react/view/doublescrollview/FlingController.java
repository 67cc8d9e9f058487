package com.tencent.mtt.react.view.doublescrollview;

import android.os.SystemClock;

/**
 * The fling after a drag: the finger's last vertical speed, decaying each frame. computeDistance
 * gives the finger-direction distance since the previous frame; the fling ends when it is too slow.
 */
class FlingController {
    private static final float MIN_VELOCITY = 0.05f; // px per ms
    private static final double DECAY_PER_MS = 0.997;

    boolean isFling;
    private IDoubleScroll listener;
    private int lastY;
    private long lastTime;
    private float velocity;
    private long frameTime;

    void setFlingListener(IDoubleScroll listener) {
        this.listener = listener;
    }

    /** A new finger position during the drag. */
    void setY(int y) {
        long now = SystemClock.uptimeMillis();
        if (lastTime > 0 && now > lastTime) {
            velocity = (y - lastY) / (float) (now - lastTime);
        }
        lastY = y;
        lastTime = now;
    }

    void startFling() {
        isFling = Math.abs(velocity) >= MIN_VELOCITY;
        frameTime = SystemClock.uptimeMillis();
        lastTime = 0;
        if (!isFling) {
            velocity = 0;
        }
    }

    int computeDistance() {
        long now = SystemClock.uptimeMillis();
        long dt = Math.max(1, now - frameTime);
        frameTime = now;
        int distance = Math.round(velocity * dt);
        velocity *= (float) Math.pow(DECAY_PER_MS, dt);
        if (Math.abs(velocity) < MIN_VELOCITY) {
            stop();
        }
        return distance;
    }

    void stop() {
        isFling = false;
        velocity = 0;
        lastTime = 0;
    }
}
