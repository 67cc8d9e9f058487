package com.tencent.mtt.ui.util;

import android.text.TextUtils;

import com.taf.JceStruct;
import com.taf.JceUtil;
import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.base.MTT.GetMCListDetailRsp;
import com.tencent.mtt.base.MTT.MCDetailMsg;
import com.tencent.mtt.base.MTT.MCUserInfo;
import com.tencent.mtt.ui.utils.MCenterUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * The message centre's cache of conversation details: one Jce file per account, role and page
 * kind under the app's files, read before the server answers.
 */
public class DetailCache {
    public static MCUserInfo getCurrentUser() {
        return MCenterUtils.getCurrentUserInfo();
    }

    public static String getCurrentUserId() {
        return MCenterUtils.getCurrentUid();
    }

    /** files/mcenter/<account>_<role>_<action>/<name>; the folder is made when missing. */
    public static String getCachePath(String account, Object role, int action, String name) {
        File dir = new File(FileUtils.getDataDir(), "mcenter" + File.separator
                + (TextUtils.isEmpty(account) ? "guest" : account) + "_" + role + "_" + action);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, name).getAbsolutePath();
    }

    public static <T extends JceStruct> T readCache(String path, Class<T> cls) {
        File f = new File(path);
        if (!f.exists()) {
            return null;
        }
        byte[] data = new byte[(int) f.length()];
        FileInputStream in = null;
        try {
            in = new FileInputStream(f);
            int n = 0;
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
            return JceUtil.parseRawData(cls, data);
        } catch (IOException e) {
            return null;
        } finally {
            FileUtils.closeQuietly(in);
        }
    }

    public static boolean writeCache(String path, GetMCListDetailRsp rsp) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            out.write(JceUtil.jce2Bytes(rsp));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            FileUtils.closeQuietly(out);
        }
    }

    /** The sender among the messages whose uid is the given one. */
    public static MCUserInfo findUserInfo(List<MCDetailMsg> msgs, String uid) {
        if (msgs != null && uid != null) {
            for (MCDetailMsg m : msgs) {
                if (m != null && m.sender != null && uid.equals(m.sender.uid)) {
                    return m.sender;
                }
            }
        }
        return null;
    }

    /** The text a message shows: its content, else its summary. */
    public static String getContent(MCDetailMsg detail) {
        if (detail == null || detail.message == null) {
            return "";
        }
        return !TextUtils.isEmpty(detail.message.content) ? detail.message.content : detail.message.summary;
    }
}
