package com.tencent.mtt.uifw2.base.ui.animation;

import android.view.animation.Interpolator;

/**
 * The app's animation curves: 0 linear, 1 decelerate (ease out), 2 accelerate (ease in),
 * 3 accelerate then decelerate.
 */
public class AnimationInterpolator implements Interpolator {

    private final int type;

    public AnimationInterpolator(int type) {
        this.type = type;
    }

    @Override
    public float getInterpolation(float t) {
        switch (type) {
            case 1:
                return 1f - (1f - t) * (1f - t);
            case 2:
                return t * t;
            case 3:
                return (float) (Math.cos((t + 1) * Math.PI) / 2.0) + 0.5f;
            default:
                return t;
        }
    }
}
