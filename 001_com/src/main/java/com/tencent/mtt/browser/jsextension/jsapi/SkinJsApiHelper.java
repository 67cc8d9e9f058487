/*
 * Implements the skin operations behind the skin JS API as static methods working against the
 * SkinManager singleton and the business download service. A download registers a
 * SkinDownloadRecord with SkinManager before starting a download task. Progress queries combine
 * the live task, failure and completion records and the installed skins into one integer code.
 * Lists go back to JavaScript as names joined by '&', and errors while reading JSON parameters are
 * caught and printed rather than thrown to the page.
 */
package com.tencent.mtt.browser.jsextension.jsapi;

import android.text.TextUtils;

import com.tencent.common.http.Apn;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.SdCardInfo;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.browser.db.pub.SkinDownloadRecord;
import com.tencent.mtt.browser.download.engine.DownloadInfo;
import com.tencent.mtt.browser.download.engine.DownloadTask;
import com.tencent.mtt.browser.download.facade.IBussinessDownloadService;
import com.tencent.mtt.browser.setting.manager.SkinManager;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.xiafan.R;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

class SkinJsApiHelper {
    SkinJsApiHelper() {
    }

    /**
     * Expects string fields url, skinname, skinsize, skindes and skinpicurl; a missing field or a
     * non-string value throws inside the try and the call ends with nothing done. Without network
     * it only shows a toast.
     */
    public static void jsCallDownloadSkin(JSONObject params) {
        if (!Apn.isNetworkConnected()) {
            MttToaster.show(ResourceUtils.getString(R.string.network_not_connected), 0);
            return;
        }
        LogUtils.d("SkinJsApiHelper", "params:" + params);
        try {
            String skinurl = (String) params.get("url");
            String skinname = (String) params.get("skinname");
            String skinsize = (String) params.get("skinsize");
            String des = (String) params.get("skindes");
            String skinpic = (String) params.get("skinpicurl");
            // The report extra stays empty unless both cardid and cardname are present and
            // non-empty, giving e.g. "cardext&12&News" for cardid "12" and cardname "News".
            String rpt_ext = "";
            if (params.has("cardid") && params.has("cardname")) {
                String cardId = (String) params.get("cardid");
                String cardName = (String) params.get("cardname");
                if (!TextUtils.isEmpty(cardId) && !TextUtils.isEmpty(cardName)) {
                    rpt_ext = "cardext&" + cardId + "&" + cardName;
                }
            }
            SkinManager sm = SkinManager.getInstance();
            int skinCount = sm.getSkinCount();
            SkinDownloadRecord skin = new SkinDownloadRecord(null, Integer.valueOf(skinCount), skinname, skinurl, des, 5, 0, rpt_ext, sm.getSkinFileName(skinpic), 4, 12, new Date(), new Date(), skinsize, "0", "", skinpic, skinurl, 1, 0);
            // When SkinManager already reports the skin as installed, nothing is added, downloaded
            // or counted.
            boolean notInstall = !sm.isSkinInstalled(skin);
            if (notInstall) {
                sm.addSkinInfo(skin);
                DownloadInfo info = new DownloadInfo();
                info.url = skinurl;
                // A non-numeric skinsize throws here and is caught below, after addSkinInfo has
                // run and before any task starts.
                info.fileSize = Long.parseLong(skinsize);
                info.skinName = skinname;
                info.needNotification = false;
                info.flag |= 32;
                info.hasChooserDlg = false;
                info.isPluginTask = true;
                QBContext.getInstance().getService(IBussinessDownloadService.class).startDownloadTask(info);
                // The requested skin becomes the manager's current skin name as soon as its
                // download is queued.
                SkinManager.getInstance().currentSkinName = skinname;
                StatManager.getInstance().statUserAction("H137_" + skinname);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins non-empty installed skin names with '&', e.g. ["blue", "", "red"] gives "blue&red"; a
     * null or empty list gives "".
     */
    public static String jsCallgetDownloadedSkinList() {
        List<String> skinNames = SkinManager.getInstance().getInstalledSkinNames();
        if (skinNames != null && skinNames.size() != 0) {
            StringBuilder skinlist = new StringBuilder();
            for (String name : skinNames) {
                if (!TextUtils.isEmpty(name)) {
                    skinlist.append(name).append("&");
                }
            }
            // Drops the '&' left after the last appended name.
            skinlist.setLength(skinlist.length() - 1);
            LogUtils.d("SkinJsApiHelper", "list:" + skinlist);
            return skinlist.toString();
        }
        return "";
    }

    /**
     * Acts only when skinname equals a non-empty installed name; a null installed-name list counts
     * as a match. If that skin is already current (compared ignoring case), only a toast is shown.
     */
    public static void jsCallUseSkin(JSONObject params) {
        boolean isSkinExists;
        boolean found = false;
        LogUtils.d("SkinJsApiHelper", "jsCallUseSkin params:" + params);
        String skinName = null;
        try {
            skinName = (String) params.get("skinname");
            LogUtils.d("SkinJsApiHelper", "skinName:" + skinName);
            List<String> skinNames = SkinManager.getInstance().getInstalledSkinNames();
            if (skinNames != null) {
                Iterator<String> it = skinNames.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    String name = it.next();
                    if (!TextUtils.isEmpty(name) && name.equals(skinName)) {
                        found = true;
                        break;
                    }
                }
            } else {
                found = true;
            }
            isSkinExists = found;
        } catch (Exception e) {
            e.printStackTrace();
            isSkinExists = false;
        }
        if (isSkinExists) {
            String currentSkinName = SkinManager.getInstance().getCurrentSkinName();
            if (!TextUtils.isEmpty(currentSkinName) && currentSkinName.equalsIgnoreCase(skinName)) {
                MttToaster.show(ResourceUtils.getString(R.string.skin_already_in_use), 0);
            } else {
                SkinManager.getInstance().removeSkin(skinName);
            }
        }
    }

    /**
     * Collects preset skin names whose download task has status 1 or 2, joined by '&'; names with
     * no task are skipped.
     */
    public static String jsCallgetDownloadingSkinList() {
        DownloadTask task;
        List<String> usingSkinNames = SkinManager.getInstance().getPresetSkinNames();
        StringBuilder skinlist = new StringBuilder();
        if (usingSkinNames != null && usingSkinNames.size() > 0) {
            for (String name : usingSkinNames) {
                if (!TextUtils.isEmpty(name) && (task = QBContext.getInstance().getService(IBussinessDownloadService.class).getSkinTask(name)) != null && (task.getStatus() == 2 || task.getStatus() == 1)) {
                    skinlist.append(name).append("&");
                }
            }
        }
        // With nothing collected this returns "" before trimming, so the trailing-'&' removal only
        // runs on a non-empty builder.
        if (skinlist.length() == 0) {
            return "";
        }
        skinlist.setLength(skinlist.length() - 1);
        LogUtils.d("SkinJsApiHelper", "list:" + skinlist);
        return skinlist.toString();
    }

    /**
     * Returns -3 without network or SD card, and -1 for a missing skinname or a skin nobody knows.
     * Returns -2 for a failed task, the task's own progress while a task exists, and 100 once the
     * skin is completed or known to SkinManager.
     */
    public static int jsCallGetSkinDownloadProgress(JSONObject params) {
        if (!Apn.isNetworkConnected() || !SdCardInfo.Utils.hasSdcard(ContextHolder.getAppContext())) {
            return -3;
        }
        String skinName = null;
        try {
            skinName = (String) params.get("skinname");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(skinName)) {
            return -1;
        }
        // Example: "blue" with a live task at 40 returns 40. With no task and no failure or
        // completion record, it returns 100 if SkinManager has the skin, else -1.
        DownloadTask task = QBContext.getInstance().getService(IBussinessDownloadService.class).getSkinTask(skinName);
        if (task != null) {
            // Status 5 is reported as -2, the same code as a recorded failure.
            if (task.getStatus() == 5) {
                return -2;
            }
            LogUtils.d("SkinJsApiHelper", "skinName download progress:" + task.getProgress());
            return task.getProgress();
        } else if (QBContext.getInstance().getService(IBussinessDownloadService.class).hasSkinTaskFailed(skinName)) {
            return -2;
        } else {
            // The completion record is checked before SkinManager, so a finished download reports
            // 100 even if SkinManager has no skin of that name.
            if (QBContext.getInstance().getService(IBussinessDownloadService.class).hasTaskCompleted(skinName)) {
                LogUtils.d("SkinJsApiHelper", "skinName download complete");
                return 100;
            } else if (!SkinManager.getInstance().hasSkinNamed(skinName)) {
                return -1;
            } else {
                LogUtils.d("SkinJsApiHelper", "has skin");
                return 100;
            }
        }
    }
}
