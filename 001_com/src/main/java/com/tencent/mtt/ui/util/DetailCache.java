package com.tencent.mtt.ui.util;

import android.text.TextUtils;

import com.taf.JceStruct;
import com.taf.JceUtil;
import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.base.MTT.GetMCListDetailRsp;
import com.tencent.mtt.base.MTT.MCDetailMsg;
import com.tencent.mtt.base.MTT.MCUserInfo;
import com.tencent.mtt.ui.utils.MCenterUtils;
import com.tencent.mtt.ui.utils.MessageCenterUtils;

import java.io.File;
import java.nio.ByteBuffer;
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
        ByteBuffer data = FileUtils.read(f);
        return data != null ? JceUtil.parseRawData(cls, data.array()) : null;
    }

    public static boolean writeCache(String path, GetMCListDetailRsp rsp) {
        return MessageCenterUtils.saveObject(path, rsp);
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
