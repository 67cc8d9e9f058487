package com.tencent.mtt.businesscenter.facade;

import java.util.Map;

/** Registry extension (filtered by command name) that runs a command pushed by the server. */
public interface IBrowserCmdExtension {
    interface Callback {
        void onCmdResult(String action, Boolean result);
    }

    /** A pushed command: its name and parameters. */
    class CmdData {
        public String action;
        public Map<String, String> params;

        public CmdData(String action, Map<String, String> params) {
            this.action = action;
            this.params = params;
        }

        public Map<String, String> getParams() {
            return params;
        }
    }

    void setCallback(Callback listener);

    Boolean receiveBrowserCmd(String action, CmdData data, Object ext);
}
