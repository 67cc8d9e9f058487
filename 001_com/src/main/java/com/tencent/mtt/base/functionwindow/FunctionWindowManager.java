package com.tencent.mtt.base.functionwindow;

import com.tencent.mtt.QbActivityBase;

/**
 * The function windows' view of the activity registry: the activity in front.
 */
public class FunctionWindowManager {
    private static FunctionWindowManager sInstance;

    public static synchronized FunctionWindowManager getInstance() {
        if (sInstance == null) {
            sInstance = new FunctionWindowManager();
        }
        return sInstance;
    }

    public QbActivityBase getCurrentActivity() {
        return ActivityHandler.getInstance().getCurrentActivity();
    }
}
