package com.tencent.mtt.base.wup;

import com.taf.JceUtil;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.wup.MTT.GuidRsp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads the GUID the web engine keeps for itself (a Jce GuidRsp in the engine's data dir,
 * "app_tbs/share/guid.dat"), the GUID source tried when none of the app's own stores holds one.
 */
class TbsGuidLoader {
    private GuidRsp guidRsp;
    private int guidSource = -1;

    void init() {
        File file = new File(ContextHolder.getAppContext().getDir("tbs", 0).getParentFile(), "app_tbs/share/guid.dat");
        if (!file.isFile() || file.length() == 0 || file.length() > 1024) {
            return;
        }
        byte[] data = new byte[(int) file.length()];
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            if (in.read(data) == data.length) {
                guidRsp = JceUtil.parseRawData(GuidRsp.class, data);
                guidSource = guidRsp != null ? 0 : -1;
            }
        } catch (IOException e) {
            guidRsp = null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing read is lost
                }
            }
        }
    }

    GuidRsp getGuidRsp() {
        return guidRsp;
    }

    /** Which engine store the GUID came from (0), or -1 when none was read. */
    int getGuidSource() {
        return guidSource;
    }
}
