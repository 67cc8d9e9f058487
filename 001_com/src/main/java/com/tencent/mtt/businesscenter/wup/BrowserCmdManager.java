package com.tencent.mtt.businesscenter.wup;

import MTT.CmdMsg;

import android.os.Bundle;

import com.taf.JceInputStream;
import com.tencent.common.manifest.AppManifest;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.businesscenter.facade.IBrowserCmdExtension;
import com.tencent.mtt.qbcontext.interfaces.wup.IBrowserCmdService;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs the commands the server sends (a CmdMsg: a name and Jce-coded string parameters) through
 * the IBrowserCmdExtension registered for the name; a command answered by its handler (a Bundle
 * with "command" and the handler's result) is reported back.
 */
public class BrowserCmdManager implements IBrowserCmdService {
    private static BrowserCmdManager instance;

    public static synchronized BrowserCmdManager getInstance() {
        if (instance == null) {
            instance = new BrowserCmdManager();
        }
        return instance;
    }

    @Override
    public void postCmd(Object cmd) {
        postCmd(cmd, null);
    }

    @Override
    public void postCmd(Object cmd, String extra) {
        if (cmd instanceof CmdMsg) {
            runCmd((CmdMsg) cmd, extra);
        } else if (cmd instanceof Bundle) {
            Bundle answer = (Bundle) cmd;
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("command", String.valueOf(answer.get("command")));
            params.put("result", extra == null ? "" : extra);
            StatManager.getInstance().statEvent("MTT_BROWSER_CMD_DONE", params);
        }
    }

    @Override
    public boolean sendCmd(int appId, int msgId, String cmdParam, CmdMsg cmdMsg) {
        return cmdMsg != null && runCmd(cmdMsg, cmdParam);
    }

    /** True when a handler took the command and none failed. */
    public boolean runCmd(CmdMsg msg, Object ext) {
        IBrowserCmdExtension[] handlers = AppManifest.getInstance().queryExtensions(IBrowserCmdExtension.class, msg.command);
        if (handlers == null || handlers.length == 0) {
            return false;
        }
        IBrowserCmdExtension.CmdData data = new IBrowserCmdExtension.CmdData(msg.command, decodeParams(msg.params));
        boolean ok = true;
        for (IBrowserCmdExtension handler : handlers) {
            Boolean result = handler.receiveBrowserCmd(msg.command, data, ext);
            ok &= !Boolean.FALSE.equals(result);
        }
        return ok;
    }

    static Map<String, String> decodeParams(byte[] params) {
        if (params == null || params.length == 0) {
            return new HashMap<String, String>();
        }
        JceInputStream in = new JceInputStream(params);
        in.setServerEncoding("UTF-8");
        HashMap<String, String> proto = new HashMap<String, String>();
        proto.put("", "");
        HashMap<String, String> map = in.readMap(proto, 0, false);
        return map == null ? new HashMap<String, String>() : map;
    }
}
