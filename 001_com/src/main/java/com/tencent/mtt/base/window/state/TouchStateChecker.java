package com.tencent.mtt.base.window.state;

/** Whether the user has touched the screen since it was last reset. */
public class TouchStateChecker {
    private static final TouchStateChecker sInstance = new TouchStateChecker();
    private volatile boolean touched = false;

    public static TouchStateChecker getInstance() {
        return sInstance;
    }

    public void onUserTouch() {
        touched = true;
    }

    /** Whether a touch happened; reset clears the state for the next check. */
    public boolean hasUserTouched(boolean reset) {
        boolean t = touched;
        if (reset) {
            touched = false;
        }
        return t;
    }
}
