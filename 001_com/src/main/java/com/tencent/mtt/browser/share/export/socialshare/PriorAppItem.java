package com.tencent.mtt.browser.share.export.socialshare;

import android.graphics.Bitmap;

import com.tencent.mtt.browser.share.export.ShareImpl;

import java.util.ArrayList;

/** Shares again to the app chosen last time from the app list. */
public class PriorAppItem extends ShareItemBase {
    @Override
    public String getName() {
        ArrayList<String> prior = ShareImpl.getInstance().getPriorAppList("key_last_share_app_names");
        return prior.isEmpty() ? "" : prior.get(0).substring(1);
    }

    @Override
    public Bitmap getIcon() {
        return null;
    }

    @Override
    public int getAppType() {
        return 5;
    }

    @Override
    public void share() {
        super.share();
        performShare();
    }

    @Override
    protected void shareContent(int type, String title, String url, Bitmap image, String imagePath, Bitmap thumb, Bitmap icon, byte[] data) {
        ArrayList<String> prior = ShareImpl.getInstance().getPriorAppList("key_last_share_app_names");
        String entry = prior.isEmpty() ? "" : prior.get(0);
        String name = entry.length() > 1 ? entry.substring(1) : null;
        String packageName = null;
        String activityName = null;
        if (entry.startsWith("P")) {
            packageName = name;
        } else if (entry.startsWith("C") && name != null && name.lastIndexOf('.') > 0) {
            activityName = name;
        }
        if (activityName != null) {
            new ShareAppHelper(ShareAppHelper.context()).share(type, title, url, imagePath, resolvePackage(activityName), activityName);
        } else {
            new ShareAppHelper(ShareAppHelper.context()).share(type, title, url, imagePath, packageName, null);
        }
        ShareManager.getInstance().notifyShareFinished(0, getAppType());
    }

    private static String resolvePackage(String activityName) {
        for (android.content.pm.ResolveInfo info : new ShareAppHelper(ShareAppHelper.context()).getShareApps(false)) {
            if (activityName.equals(info.activityInfo.name)) {
                return info.activityInfo.packageName;
            }
        }
        return null;
    }
}
