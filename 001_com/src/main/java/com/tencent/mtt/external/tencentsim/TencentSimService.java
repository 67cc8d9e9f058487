/*
 * Owns the process-wide SIM service: it registers TencentSimReceiver, starts automatic
 * identification in the main browser process, and answers whether the SIM is available from a
 * cached order status. The cache starts at -2, and whenever it is -2 the next isSimAvailable call
 * reloads it from preferences. The receiver sets -2 again after the order is reset, so callers see
 * fresh values after network changes.
 */
package com.tencent.mtt.external.tencentsim;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ServiceImpl;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.ThreadUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.external.tencentsim.facade.ITencentSimService;
import com.tencent.mtt.settings.PublicSettingManager2;

@ServiceImpl(createMethod = CreateMethod.GET,
        service = ITencentSimService.class)
public class TencentSimService implements ITencentSimService {
    private static TencentSimService instance;
    // -2 means the status has not been loaded from the preferences yet
    private int cachedOrderStatus = -2;
    private TencentSimReceiver receiver;
    private boolean receiverRegistered;

    private volatile boolean initialized = false;

    public static TencentSimService getInstance() {
        if (instance != null) {
            return instance;
        }

        synchronized (TencentSimService.class) {
            if (instance == null) {
                instance = new TencentSimService();
            }
        }
        return instance;
    }

    /**
     * On first construction, a last check source other than 0, including the -1 default when
     * unset, clears the verify flag.
     */
    private TencentSimService() {
        int lastCheckType = PublicSettingManager2.getInstance().getInt("key_sim_last_check_by", -1);
        if (lastCheckType != 0) {
            PublicSettingManager2.getInstance().setInt("key_sim_last_check_by_verify", 0);
        }
    }

    /**
     * The receiver is registered before the support and process checks, so it listens in every
     * process that calls start, while identification runs only in the supported main process on an
     * IO thread.
     */
    public void start() {

        registerReceiver2();

        if (!TencentSimUtils.isSupported()) {
            return;
        }

        if (!ThreadUtils.isQQBrowserProcess(ContextHolder.getAppContext())) {
            return;
        }

        BrowserExecutorSupplier.forIoTasks().execute(new Runnable() {
            @Override
            public void run() {
                TencentSimUtils.autoIdentify(true);
            }
        });
    }

    private void registerReceiver2() {
        if (receiver == null) {
            receiver = new TencentSimReceiver();
        }

        // receiverRegistered is set only after registration succeeds, so a failed attempt is
        // retried on the next start and a later call never registers twice.
        if (!receiverRegistered) {
            try {
                ContextHolder.getAppContext().registerReceiver(receiver, receiver.getIntentFilter());
                receiverRegistered = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setCachedOrderStatus(int cachedOrderStatus) {
        this.cachedOrderStatus = cachedOrderStatus;
    }

    public int getCachedOrderStatus() {
        return cachedOrderStatus;
    }

    @Override
    public boolean isSimAvailable() {
        // Stored values other than 0, 1 or 2 become -1; for example a stored 2 stays 2 and returns
        // true, while a stored 7 becomes -1 and returns false. The CANK23 stat fires only on a
        // reload that finds 1 or 2.
        if (cachedOrderStatus == -2) {
            int orderStatus = PublicSettingManager2.getInstance().getInt("key_sim_order_status", -1);
            if (orderStatus == 0) {
                orderStatus = 0;
            } else if (orderStatus == 1) {
                orderStatus = 1;
            } else if (orderStatus == 2) {
                orderStatus = 2;
            } else {
                orderStatus = -1;
            }

            cachedOrderStatus = orderStatus;
            LogUtils.d("TencentSimService", "isTencentSimUser|reset cachedOrderStatus:" + cachedOrderStatus);

            if (cachedOrderStatus == 1 || cachedOrderStatus == 2) {
                StatManager.getInstance().statEvent("CANK23");
            }
        }

        if (cachedOrderStatus == 1
                || cachedOrderStatus == 2) {
            return true;
        }

        return false;
    }
}
