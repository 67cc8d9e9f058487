package com.tencent.mtt.qbcontext.interfaces.wup;

import com.tencent.common.manifest.annotation.Service;

/** Hands browser commands (from the server or a push) to the command extensions. */
@Service
public interface IBrowserCmdService {
    void postCmd(Object cmd);

    void postCmd(Object cmd, String extra);
}
