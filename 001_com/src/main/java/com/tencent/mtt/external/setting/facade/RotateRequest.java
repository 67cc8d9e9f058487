package com.tencent.mtt.external.setting.facade;

/**
 * One orientation request: its code (0 = none, 3 portrait, 4 landscape, 5 keep, 6 follow system...)
 * and the level it was made at (a level 2 request is only replaced or cancelled at level 2).
 */
public class RotateRequest {
    public int mCurRequest = 0;
    public int mLevel = 0;

    public void set(int request, int level) {
        mCurRequest = request;
        mLevel = level;
    }

    public void copyFrom(RotateRequest other) {
        mCurRequest = other.mCurRequest;
        mLevel = other.mLevel;
    }

    public void reset() {
        mCurRequest = 0;
        mLevel = 0;
    }
}
