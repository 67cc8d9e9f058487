package com.tencent.mtt.base.stat.interfaces;

/** Records how and from which caller the browser was started (login stats). */
public interface ILoginStatListener {
    void setLoginType(int loginType);

    void saveOnExit(boolean isOnlyHaveOneWindow);

    void setUserStartTime(long startTime);

    void statCallerAppInfo(String callerAppName, int callerAppPosition, String callAction);

    default void saveExitState(boolean exitFlag) {
        saveOnExit(exitFlag);
    }

    default void setUseStart(long startTime) {
        setUserStartTime(startTime);
    }

    /** The caller channel and position as the WUP boot records them. */
    default void setChannel(String channel, int position, String action) {
        statCallerAppInfo(channel, position, action);
    }
}
