package com.tencent.mtt.browser.share.export;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.common.lifecycle.ShutdownListener;
import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.account.facade.IAccountService;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.utils.PackageUtils2;
import com.tencent.mtt.browser.push.ui.NewServiceManager;
import com.tencent.mtt.browser.share.export.devicebind.DeviceGroupBindController;
import com.tencent.mtt.browser.share.export.devicebind.FastSpreadDialog;
import com.tencent.mtt.browser.share.export.devicebind.ShareNotifyCenter;
import com.tencent.mtt.browser.share.export.socialshare.QzoneShareItem;
import com.tencent.mtt.browser.share.export.socialshare.ShareManager;
import com.tencent.mtt.browser.share.facade.IDeviceBindListener;
import com.tencent.mtt.browser.share.facade.IShare;
import com.tencent.mtt.browser.share.facade.ISpreadListener;
import com.tencent.mtt.browser.share.facade.ShareMessage;
import com.tencent.mtt.browser.share.facade.ShareStateListener;
import com.tencent.mtt.browser.share.inhost.ShareHelper;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.PublicSettingManager2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import MTT.CommMsg;
import MTT.GetMbResponse;
import MTT.MbItem;
import MTT.MessageBindChange;

/**
 * The registry's share service. Social shares go to the social ShareManager (its menu or the
 * chosen item), device binding and sending to the device-group bind controller, and what bound
 * devices sent here to the ShareNotifyCenter.
 */
public class ShareImpl implements IShare, IDeviceBindListener {
    private static final ShareImpl sInstance = new ShareImpl();

    private final ArrayList<ISpreadListener> spreadListeners = new ArrayList<ISpreadListener>();
    private boolean bindListenerAdded;

    public static ShareImpl getInstance() {
        return sInstance;
    }

    private ShareImpl() {
    }

    /** The link to hand out for url: http(s) links only, else "". */
    public static String getValidShareUrl(String url) {
        if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
            return url;
        }
        return "";
    }

    private static DeviceGroupBindController bindController() {
        return com.tencent.mtt.browser.share.export.devicebind.ShareManager.getInstance().getDeviceBindController();
    }

    @Override
    public void doShare(ShareMessage message) {
        ShareManager.getInstance().share(message);
    }

    @Override
    public void doShare(Object message) {
        if (message instanceof ShareMessage) {
            doShare((ShareMessage) message);
        } else if (message instanceof Intent) {
            doShare((Intent) message);
        }
    }

    @Override
    public void doShare(Intent intent) {
        ShareManager.getInstance().shareFromIntent(intent);
    }

    @Override
    public void collectToWeChat(String title, String url) {
        ShareMessage message = new ShareMessage(0);
        message.title = title;
        message.url = url;
        message.toApp = 7;
        doShare(message);
    }

    @Override
    public boolean canShareTo(int app) {
        switch (app) {
            case 1:
            case 7:
            case 8:
                return isSupporWx();
            case 3:
                return isSupportQZone(0);
            case 4:
                return isSupportQQ();
            case 0:
            case 5:
            case 10:
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean canShareToJs(String app) {
        try {
            return canShareTo(Integer.parseInt(app));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public boolean isSupporWx() {
        return ShareHelper.getWxApi().isWXAppInstalled();
    }

    public boolean isSupportQQ() {
        return PackageUtils2.getInstalledPackageInfo("com.tencent.mobileqq", ContextHolder.getAppContext()) != null
                || PackageUtils2.getInstalledPackageInfo("com.tencent.tim", ContextHolder.getAppContext()) != null;
    }

    /** Qzone shares go through QQ or the Qzone app. */
    public boolean isSupportQZone(int fromWhere) {
        return QzoneShareItem.checkQqInstalled()
                || PackageUtils2.getInstalledPackageInfo("com.qzone", ContextHolder.getAppContext()) != null;
    }

    @Override
    public void addShareStateListener(ShareStateListener listener) {
        ShareManager.getInstance().addListener(listener);
    }

    @Override
    public void removeShareStateListener(ShareStateListener listener) {
        ShareManager.getInstance().removeListener(listener);
    }

    @Override
    public File getShareCacheDir(int type) {
        File dir = new File(new File(FileUtils.getDataDir(), "share"), String.valueOf(type));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** The stored app choices under key, newest first ("C" activity or "P" package). */
    public ArrayList<String> getPriorAppList(String key) {
        ArrayList<String> list = new ArrayList<String>();
        String stored = PublicSettingManager2.getInstance().getString(key, "");
        for (String entry : stored.split("\\|")) {
            if (entry.length() > 1) {
                list.add(entry);
            }
        }
        return list;
    }

    public void savePriorAppList(String key, String entry, int max) {
        ArrayList<String> list = getPriorAppList(key);
        list.remove(entry);
        list.add(0, entry);
        while (list.size() > max) {
            list.remove(list.size() - 1);
        }
        PublicSettingManager2.getInstance().setString(key, TextUtils.join("|", list));
    }

    /** The apps chosen before come first, in the order they were last chosen. */
    public ArrayList<ResolveInfo> reorderAppListWithPrior(ArrayList<ResolveInfo> apps, String key) {
        ArrayList<ResolveInfo> ordered = new ArrayList<ResolveInfo>();
        ArrayList<ResolveInfo> rest = new ArrayList<ResolveInfo>(apps);
        for (String entry : getPriorAppList(key)) {
            String name = entry.substring(1);
            for (ResolveInfo info : new ArrayList<ResolveInfo>(rest)) {
                boolean match = entry.startsWith("C") ? name.equals(info.activityInfo.name) : name.equals(info.activityInfo.packageName);
                if (match) {
                    ordered.add(info);
                    rest.remove(info);
                }
            }
        }
        ordered.addAll(rest);
        return ordered;
    }

    @Override
    public ShutdownListener getShutter() {
        return new ShutdownListener() {
            @Override
            public void onShutdown() {
                bindController().flushToDisk();
            }
        };
    }

    @Override
    public void deviceLogoutDialog(int msgId) {
        bindController().logoutAndNotify(msgId);
    }

    @Override
    public void handleSharePageNotify(Bundle bundle) {
        ShareNotifyCenter.getInstance().handleBundle(bundle);
    }

    /**
     * A send the browser made itself carries its packet bundle and goes out at once; another app's
     * share (its text, or the stream of an image or file) opens the fast-send menu: a bound
     * device, or the social share menu.
     */
    @Override
    public void handlerFastSpreadExtraIntent(Intent intent) {
        if (intent.getBundleExtra("bundle") != null) {
            bindController().handleShareIntent(intent);
            return;
        }
        Uri stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        ShareMessage message = new ShareMessage(0);
        message.title = intent.getStringExtra(Intent.EXTRA_SUBJECT);
        if (stream != null) {
            String type = intent.getType();
            message.shareType = type != null && type.startsWith("image/") ? 1 : 4;
            if ("file".equals(stream.getScheme())) {
                message.filePath = stream.getPath();
            } else {
                message.url = stream.toString();
            }
        } else {
            message.url = text;
        }
        if (TextUtils.isEmpty(message.title)) {
            message.title = stream != null ? stream.getLastPathSegment() : text;
        }
        Activity activity = ActivityHandler.getInstance().getRecordActivity();
        if (activity != null && (message.url != null || message.filePath != null)) {
            message.activity = activity;
            new FastSpreadDialog(activity, message).show();
        }
    }

    @Override
    public boolean handlerFsPush(CommMsg msg) {
        if (msg == null) {
            return false;
        }
        ShareNotifyCenter.getInstance().postMessage(true, msg);
        return true;
    }

    @Override
    public void checkCachePageMsgs() {
        ShareNotifyCenter.getInstance().addMessages(NewServiceManager.getInstance().getPushMessages());
    }

    @Override
    public void clearCachePageNotifyMsg(int msgId) {
        ShareNotifyCenter.getInstance().removeByType(msgId);
    }

    @Override
    public void clearTips(int msgType) {
        ShareNotifyCenter.getInstance().clearByType(msgType);
    }

    @Override
    public void addTipShowMsg(ArrayList msgs) {
        ShareNotifyCenter.getInstance().storeItems(msgs);
    }

    @Override
    public List getCurMsgList() {
        return ShareNotifyCenter.getInstance().getCurrentItems();
    }

    @Override
    public void openFSMessages(ArrayList messages, int type) {
        ShareNotifyCenter.getInstance().dispatchByType(messages, type);
    }

    @Override
    public void startDeviceBind(String url) {
        bindController().handleQrUrl(url);
    }

    @Override
    public void requestBindDevice(int module, int mode) {
        bindController().requestGroupItems(mode);
    }

    @Override
    public ArrayList<MbItem> getDeviceMbItemList(int module, String groupId) {
        return bindController().getGroupItems(groupId);
    }

    @Override
    public void updateLocalBindDeviceGroupData(int module, ArrayList<MbItem> items, int version) {
        bindController().updateGroupItems(items, QBContext.getInstance().getService(IAccountService.class).getCurrentUserName());
    }

    @Override
    public void sendRequestBindUinDevice(String guid) {
        bindController().bindUinDevice(guid);
    }

    @Override
    public void sendRequestUnbindUinDevice(String uin, byte[] targetGuid) {
        bindController().unbindUinDevice(uin, targetGuid);
    }

    @Override
    public void addSpreadListener(int module, ISpreadListener listener) {
        synchronized (spreadListeners) {
            if (!spreadListeners.contains(listener)) {
                spreadListeners.add(listener);
            }
            if (!bindListenerAdded) {
                bindListenerAdded = true;
                bindController().addListener(this);
            }
        }
    }

    @Override
    public void removeSpreadListener(ISpreadListener listener) {
        synchronized (spreadListeners) {
            spreadListeners.remove(listener);
        }
    }

    private ArrayList<ISpreadListener> spreadListeners() {
        synchronized (spreadListeners) {
            return new ArrayList<ISpreadListener>(spreadListeners);
        }
    }

    @Override
    public void onDevicesResponse(GetMbResponse response, int requestType) {
        for (ISpreadListener listener : spreadListeners()) {
            listener.onBindDeviceResponse(response, requestType);
        }
    }

    @Override
    public void onNewDevices(ArrayList<MbItem> items) {
        for (ISpreadListener listener : spreadListeners()) {
            listener.onDeviceListChanged(items);
        }
    }

    @Override
    public void onDevicesChanged(int status) {
        for (ISpreadListener listener : spreadListeners()) {
            listener.onStateChanged(status != 0);
        }
    }

    @Override
    public void onBindQrResult(boolean success) {
        for (ISpreadListener listener : spreadListeners()) {
            listener.onRequestResult(success ? 0 : -1);
        }
    }

    @Override
    public void onBindChange(MessageBindChange bindChange) {
        for (ISpreadListener listener : spreadListeners()) {
            listener.onBindChange(bindChange);
        }
    }

    @Override
    public void onDeviceUnbound(byte[] guid) {
        for (ISpreadListener listener : spreadListeners()) {
            listener.onDeviceUnbound(guid);
        }
    }

    @Override
    public void onLogout() {
        for (ISpreadListener listener : spreadListeners()) {
            listener.onDevicesCleared();
        }
    }
}
