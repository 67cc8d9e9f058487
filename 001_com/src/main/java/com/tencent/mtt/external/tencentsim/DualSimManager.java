/*
 * Lazily creates one wrapper around the dual-SIM SDK, initializing the SDK and its manager once,
 * and forwards phone-number fetches and order checks to that manager.
 */
package com.tencent.mtt.external.tencentsim;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.ContextHolder;

import dualsim.common.CheckOrderCallback;
import dualsim.common.PhoneNumberCallback;
import dualsim.common.TmsDualConfig;
import dualsim.common.TmsKingCardManager;

import tmsdk.common.TMDUALSDKContext;

public class DualSimManager {
    private static DualSimManager instance;
    private TmsKingCardManager kingCardManager;

    /**
     * Any Throwable during setup is caught and leaves kingCardManager null, after which both
     * public calls return without ever invoking the callback.
     */
    private DualSimManager() {
        try {
            initSdk();
            kingCardManager = TmsKingCardManager.getInstance();
            TmsDualConfig config = new TmsDualConfig();
            config.phoneNumberSucInterval = 0;
            config.phoneNumberFailInterval = 0;
            config.kingCardCheckInterval = 0;
            kingCardManager.setConfig(config);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized, so concurrent first calls create only one instance and run SDK init once.
     */
    public static synchronized DualSimManager getInstance() {
        if (instance == null) {
            instance = new DualSimManager();
        }

        return instance;
    }

    private void initSdk() {
        // Logging is switched off before init, and the init duration in milliseconds is logged
        // afterwards.
        TMDUALSDKContext.setTMSDKLogEnable(false);
        long start = System.currentTimeMillis();
        TMDUALSDKContext.init(ContextHolder.getAppContext(), null);
        LogUtils.d("DualSdk",  "registDualSdk|elapsed:" + (System.currentTimeMillis() - start));
    }

    public void fetchPhoneNumber(PhoneNumberCallback callback) {
        if (kingCardManager != null) {
            kingCardManager.fetchPhoneNumber(callback);
        }
    }

    public void checkOrder(String phoneNum, CheckOrderCallback callback) {
        if (kingCardManager != null) {
            kingCardManager.checkOrder(ContextHolder.getAppContext(), phoneNum, "<PROVIDER_ID>", "<KING_CARD_APP_KEY>", callback);
        }
    }
}
