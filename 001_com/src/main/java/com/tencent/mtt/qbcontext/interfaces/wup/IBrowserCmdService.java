package com.tencent.mtt.qbcontext.interfaces.wup;

import MTT.CmdMsg;

import com.tencent.common.manifest.annotation.Service;

/** Hands browser commands (from the server or a push) to the command extensions. */
@Service
public interface IBrowserCmdService {
    void postCmd(Object cmd);

    void postCmd(Object cmd, String extra);

    /**
     * Runs a pushed command (push appId/msgId, its parameter string); true when it was handled.
     * By default the command is posted and counts as handled.
     */
    default boolean sendCmd(int appId, int msgId, String cmdParam, CmdMsg cmdMsg) {
        postCmd(cmdMsg, cmdParam);
        return true;
    }
}
