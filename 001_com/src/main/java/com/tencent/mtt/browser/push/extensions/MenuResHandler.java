/*
 * Turns a menu-operation push into the ResponseInfo map that the operation resource framework
 * consumes. convertPushMsg first adds a placeholder entry (bussinessId 1) for every task already
 * held under resource type 2. It then converts the push to a TipsMsg and adds an entry
 * (bussinessId 0) that carries one picture resource and an expiry time. If the push's task id
 * matches an existing task, that entry is marked 2 and replaces the placeholder. Input that is not
 * RawPushData returns null.
 */
package com.tencent.mtt.browser.push.extensions;

import MTT.TipsMsg;

import android.text.TextUtils;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ExtensionImpl;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.Md5Utils;
import com.tencent.mtt.browser.push.RawPushData;
import com.tencent.mtt.browser.push.PushMessageConverter;
import com.tencent.mtt.operation.event.EventLogger;
import com.tencent.mtt.operation.res.IBussinessHandler;
import com.tencent.mtt.operation.res.OperationTask;
import com.tencent.mtt.operation.res.Res;
import com.tencent.mtt.operation.res.OperationBusinessHandler;
import com.tencent.mtt.operation.res.OperationResHub;
import com.tencent.mtt.operation.res.ResponseInfo;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 菜单运营数据
 */
@ExtensionImpl(extension = IBussinessHandler.class, createMethod = CreateMethod.NEW)
public class MenuResHandler extends OperationBusinessHandler {
    @Override
    public int getResType() {
        return 2;
    }

    @Override
    public int getSourceType() {
        return 1;
    }

    @Override
    public HashMap<String, ResponseInfo> convertPushMsg(Serializable raw) {
        LogUtils.d("MenuResHandler", "covertPushMsgToResInfo");
        if (raw instanceof RawPushData) {
            HashMap<String, ResponseInfo> infoHashMap = new HashMap<>();
            // 标记已有的菜单任务
            HashMap<String, OperationTask> hashMap = OperationResHub.getInstance().getTasksByType(2);
            if (hashMap != null && !hashMap.isEmpty()) {
                for (OperationTask task : hashMap.values()) {
                    ResponseInfo info = new ResponseInfo();
                    info.bussinessId = 1;
                    info.taskId = task.getTaskId();
                    infoHashMap.put(info.taskId,info);
                }
            }

            TipsMsg msg = PushMessageConverter.toTipsMsg((RawPushData) raw);
            LogUtils.d("MenuResHandler", msg.getDescription());
            EventLogger.recordEventLegacy("MenuTips",
                    String.valueOf(msg.tipsId), "收到菜单运营配置", msg.getDescription(), "menu_ops", 2);

            ResponseInfo info = new ResponseInfo();
            info.bussinessId = 0;
            info.taskId = String.valueOf(msg.tipsId);
            info.pushData = raw;

            Res res = new Res();
            res.status = 1;
            res.url = msg.pictureUrl;
            // The resource map is keyed by the MD5 of the picture URL, so each push carries
            // exactly one resource.
            res.md5 = Md5Utils.getMD5(msg.pictureUrl);
            // GIF pictures get status 3, media type 2 and a snapshot name made of the MD5 plus
            // _snapshot; every other picture keeps status 1.
            if (isGifFile(msg.pictureUrl)) {
                res.status = 3;
                res.mediaType = 2;
                res.snapshotName = res.md5 + "_snapshot";
            }
            HashMap<String,Res> map = new HashMap<>();
            map.put(res.md5,res);
            info.resMap = map;

            // Boxing validSeconds as Long makes the multiplication by 1000 run in long arithmetic;
            // for example, 86400 seconds gives an expiry 86,400,000 ms after now.
            info.invalidTime = System.currentTimeMillis() + Long.valueOf(msg.validSeconds) * 1000;
            LogUtils.d("MenuResHandler", info.toString());
            // A matching key means the push updates an existing task, and the put below then
            // overwrites that task's placeholder entry.
            if (infoHashMap.containsKey(info.taskId)) {
                info.bussinessId = 2;
            }
            infoHashMap.put(info.taskId,info);
            return infoHashMap;
        }
        return null;
    }

    /**
     * True only when the extension reported by FileUtils.getFileExt equals gif, ignoring case;
     * null or empty paths return false before any lookup.
     */
    public static boolean isGifFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        final String gifFileSuffix = "gif";

        String extension = FileUtils.getFileExt(filePath);
        if (gifFileSuffix.equalsIgnoreCase(extension)) {
            return true;
        }
        return false;
    }
}
