package com.tencent.mtt.base.stat.facade;

import com.tencent.common.manifest.annotation.Service;

/**
 * Keeps the user's recent actions (action ids, key presses) for crash and ANR reports. The
 * several add/stat/report names all record one action id.
 */
@Service
public interface IUserActionStatServer {
    void addUserAction(int actionId);

    void addKeyAction(int keyCode);

    String getCrashTag();

    void setCrashTag(String tag);

    void setAnrStack(String stack);

    String getUserActions(boolean withActions, boolean withKeys, boolean withStates);

    default void userActionStat(int actionId) {
        addUserAction(actionId);
    }

    default void statUserAction(int actionId) {
        addUserAction(actionId);
    }

    default void reportAction(int actionId) {
        addUserAction(actionId);
    }
}
