package com.tencent.mtt.video.export;

/**
 * The set of player features a host allows, as bit flags.
 */
public class FeatureSupport {
    private long mFeatureFlag = 0L;

    public boolean support(long flag) {
        return (mFeatureFlag & flag) == flag;
    }

    public void addFeatureFlag(long flag) {
        mFeatureFlag |= flag;
    }

    public void clearFeatrueFlag(long flag) {
        mFeatureFlag &= ~flag;
    }
}
