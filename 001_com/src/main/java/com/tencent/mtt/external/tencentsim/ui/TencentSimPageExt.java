/*
 * Registers as the URL page extension for addresses matching the tencentsim filter and hands
 * matching requests to a new SimContainer for their entry page. Before building, it resets the SIM
 * state when no order status has been saved.
 */
package com.tencent.mtt.external.tencentsim.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ExtensionImpl;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.nativeframework.NativeFrameParams;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.browser.window.BrowserWindow2;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.businesscenter.facade.IQBUrlPageExtension;
import com.tencent.mtt.external.tencentsim.TencentSimUtils;
import com.tencent.mtt.settings.PublicSettingManager2;

@ExtensionImpl(createMethod = CreateMethod.NEW,
        extension = IQBUrlPageExtension.class,
        filters = "xf://tencentsim*")
public class TencentSimPageExt implements IQBUrlPageExtension {
    public TencentSimPageExt() {
    }

    /**
     * Supplies no icon for these pages.
     */
    public Bitmap pageIcon(String url) {
        return null;
    }


    /**
     * Returns null unless the request URL is non-empty and its host is exactly tencentsim;
     * otherwise it returns whatever SimContainer.buildEntryPage gives, which can itself be null.
     */
    public WebPage buildContainer(Context context, WindowRequest request, BrowserWindow2 window, String requestUrl, NativeFrameParams frameParams) {

        if ((request != null) && !TextUtils.isEmpty(request.url)) {
            String host = UrlUtils.getHost(request.url);
            LogUtils.d("TencentSimPageExt", "buildContainer|urlParams.mUrl:" + request.url + "|host:" + host);
            if (TextUtils.equals("tencentsim", host)) {
                int orderStatus = PublicSettingManager2.getInstance().getPreferenceInt("key_sim_order_status", -1);
                // -1 is the default when the order status preference is absent.
                if (orderStatus == -1) {
                    // On the main thread the reset runs on the IO executor and is not awaited, so
                    // the page may be built before it finishes; on any other thread it runs inline
                    // first.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        BrowserExecutorSupplier.forIoTasks().execute(new Runnable() {
                            @Override
                            public void run() {
                                TencentSimUtils.resetState();
                            }
                        });
                    } else {
                        TencentSimUtils.resetState();
                    }
                }

                String action = UrlUtils.getAction(request.url);
                LogUtils.d("TencentSimPageExt", "buildContainer|action:" + action);

                // A bare entry with no action is counted with its own statistics event.
                if (TextUtils.isEmpty(action)) {
                    StatManager.getInstance().recordEvent("CANK03_1");
                }
                return new SimContainer(context, window).buildEntryPage(request);
            }
        }

        return null;
    }
}
