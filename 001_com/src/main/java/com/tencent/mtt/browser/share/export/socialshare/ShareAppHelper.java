package com.tencent.mtt.browser.share.export.socialshare;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.browser.share.export.ShareImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The apps that take a shared text (ACTION_SEND): lists them (Tencent apps apart) and sends a
 * share to one of them, or to the system chooser when no app is named.
 */
public class ShareAppHelper {
    private final Context context;
    private ArrayList<ResolveInfo> apps;
    private final ArrayList<ResolveInfo> tencentApps = new ArrayList<ResolveInfo>();

    public ShareAppHelper(Context context) {
        this.context = context != null ? context : ContextHolder.getAppContext();
    }

    static Context context() {
        return ContextHolder.getAppContext();
    }

    public ArrayList<ResolveInfo> getShareApps(boolean withPrior) {
        if (apps == null) {
            reloadApps();
        }
        return apps;
    }

    public void reloadApps() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        apps = new ArrayList<ResolveInfo>();
        tencentApps.clear();
        for (ResolveInfo info : found) {
            if (info.activityInfo == null || context.getPackageName().equals(info.activityInfo.packageName)) {
                continue;
            }
            apps.add(info);
            if (info.activityInfo.packageName.startsWith("com.tencent.")) {
                tencentApps.add(info);
            }
        }
    }

    public ArrayList<ResolveInfo> getTencentApps() {
        return tencentApps;
    }

    public boolean hasPriorApps() {
        return !ShareImpl.getInstance().getPriorAppList("key_last_share_app_names").isEmpty();
    }

    /** Sends the share; with no package, the system chooser asks for the app. */
    public void share(int type, String title, String url, String imagePath, String packageName, String activityName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileUtils.getFileExt(imagePath));
            intent.setType(mime == null ? "*/*" : mime.startsWith("image/") ? "image/*" : mime);
            intent.putExtra(Intent.EXTRA_STREAM, ShareFileProvider.uriFor(context, new File(imagePath)));
        } else {
            intent.setType("text/plain");
        }
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        String text = TextUtils.isEmpty(title) ? url : (TextUtils.isEmpty(url) ? title : title + " " + url);
        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(activityName)) {
            intent.setClassName(packageName, activityName);
        } else if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        } else {
            intent = Intent.createChooser(intent, title);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
