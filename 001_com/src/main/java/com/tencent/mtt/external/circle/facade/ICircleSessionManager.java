package com.tencent.mtt.external.circle.facade;

import qb.circle.UserSession;

/**
 * The circle session of the signed-in user, which every circle server request carries.
 */
public interface ICircleSessionManager {
    interface SessionCallback {
        void onSessionReady(int requestId, UserSession session);

        /** sceneId 1: nobody is signed in; 2: the account gives no credential for a session. */
        void onSessionFailed(int requestId, int sceneId, String errMsg);
    }

    /** force: build a new session even when one is kept for the user. */
    void requestSession(boolean force, SessionCallback callback);
}
