/*
 * Tracks whether the device is on an open Wi-Fi network that has not been recorded before, and
 * re-checks on every connectivity-change broadcast. The record is the file ".open_wifi_info.dat"
 * in the browser directory. It holds concatenated "encodedSsid=1&" or "encodedSsid=0&" entries,
 * appended by saveWifiOpenState. Reads are cached by the file's last-modified time, writes run on
 * a background thread, and clearInfo wipes both the cache and the file.
 */
package com.tencent.mtt.businesscenter.intent;

import android.content.Intent;
import android.text.TextUtils;

import com.tencent.common.http.Apn;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.WifiUtils;
import com.tencent.mtt.browser.engine.AppBroadcastObserver;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;

//检测Wifi网络状态
public class WifiNetworkDetector implements AppBroadcastObserver {
    private static WifiNetworkDetector instance = null;
    private static String openWifiKey = "AndroidOpenWifiCallQqsecure";
    /**
     * Read directly by other classes in the package; each detection resets it before deciding.
     */
    boolean isOpenWifi = false;
    boolean enabled = true;
    /**
     * Holds the file text from the last successful read, and cachedModified holds the timestamp it
     * was read at. A timestamp of 0 means nothing has been cached.
     */
    private String cachedInfo = "";
    private long cachedModified = 0;
    private ArrayList<String> pendingList = null;

    private WifiNetworkDetector() {
    }

    /**
     * Double-checked locking creates the single instance on the first call.
     */
    public static WifiNetworkDetector getInstance() {
        if (instance == null) {
            synchronized (WifiNetworkDetector.class) {
                if (instance == null) {
                    instance = new WifiNetworkDetector();
                }
            }
        }
        return instance;
    }

    private void detectWifi() {
        // Resetting first means that leaving Wi-Fi or having no SSID leaves the flag false.
        this.isOpenWifi = false;
        LogUtils.d("NetworkDetector", "detectWifi: " + this.isOpenWifi);
        boolean isWifi = Apn.isWifiMode();
        try {
            if (isWifi) {
                String his = readOpenWifiInfo();
                String cur = WifiUtils.getSsid(ContextHolder.getAppContext());
                if (!TextUtils.isEmpty(cur)) {
                    boolean open = WifiUtils.isOpenNetwork(ContextHolder.getAppContext());
                    LogUtils.d("MyWiFi", "his:" + his + " cur:" + cur + " open=" + open);
                    if (open) {
                        StatManager.getInstance().statEvent("N399");
                    }
                    if (open) {
                        this.isOpenWifi = true;
                        // Any existing entry for this encoded SSID, whether it is =1 or =0,
                        // cancels the flag. The trailing "=" keeps the match on the whole stored
                        // name rather than on the start of a longer one.
                        if (his != null && his.contains(UrlUtils.encode(cur) + "=")) {
                            this.isOpenWifi = false;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onBroadcastReceiver(Intent intent) {
        // Other broadcast actions are ignored; leaving Wi-Fi clears the flag without reading the
        // file.
        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
            if (Apn.isWifiMode()) {
                detectWifi();
                return;
            }
            this.isOpenWifi = false;
            LogUtils.d("NetworkDetector", "onBroadcastReceiver: " + this.isOpenWifi);
        }
    }

    public void saveWifiOpenState(boolean open) {
        try {
            String wifiSsid = UrlUtils.encode(WifiUtils.getSsid(ContextHolder.getAppContext()));
            String info = readOpenWifiInfo();
            // Appends without removing earlier entries. For example, history "a=1&" with SSID "b"
            // and open true becomes "a=1&b=1&".
            writeInfoFile(open ? info + wifiSsid + "=1&" : info + wifiSsid + "=0&");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    String readOpenWifiInfo() {
        String info = null;
        // Returns null when the file is absent, and the cached text when the timestamp is
        // unchanged.
        File target = new File(FileUtils.getQQBrowserDir(), ".open_wifi_info.dat");
        if (target.exists()) {
            info = this.cachedInfo;
            long modified = target.lastModified();
            // If the read fails or returns null, the cache and timestamp stay as they were, and
            // the old cached text is returned.
            if (this.cachedModified != modified) {
                try {
                    ByteBuffer bytes = FileUtils.read(target);
                    if (bytes != null) {
                        // The buffer's position is used as the count of valid bytes.
                        info = new String(bytes.array(), 0, bytes.position(), "UTF-8");
                        this.cachedModified = modified;
                        this.cachedInfo = info;
                    }
                    // The buffer goes back to FileUtils once its bytes have been copied into the
                    // string.
                    FileUtils.getInstance().releaseByteBuffer(bytes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return info;
    }

    void writeInfoFile(final String info) {
        if (info != null) {
            // The write is asynchronous, so a read made right after this call may still see the
            // old file contents.
            BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
                @Override
                public void doRun() {
                    if (!TextUtils.isEmpty(info)) {
                        File target = new File(FileUtils.getQQBrowserDir(), ".open_wifi_info.dat");
                        if (target.exists()) {
                            // Deleting first means the new text replaces the file rather than
                            // being added to it.
                            target.delete();
                        }
                        try {
                            FileUtils.save(target, info.getBytes("UTF-8"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    public void clearInfo() {
        this.cachedInfo = "";
        // Setting the timestamp to 0 makes the next read reload if the file is written again.
        this.cachedModified = 0;
        File target = new File(FileUtils.getQQBrowserDir(), ".open_wifi_info.dat");
        if (target.exists()) {
            target.delete();
        }
    }
}
