/*
 * Supplies host-side hooks to the WUP client: stat recording and filtering, holding responses
 * while the splash shows, the byte guid, QUA strings behind setting switches, typed settings
 * passed straight to PublicSettingManager2, and a proxy address chosen from a static override or
 * the wup_environment setting.
 */
package com.tencent.mtt.businesscenter.wup;

import android.text.TextUtils;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ExtensionImpl;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPTask;
import com.tencent.common.wup.interfaces.IWUPClientProxy;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.wup.GuidManager;
import com.tencent.mtt.boot.facade.IBootService;
import com.tencent.mtt.businesscenter.facade.IConfigService;
import com.tencent.mtt.businesscenter.facade.IHostService;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.PublicSettingManager2;

import java.util.HashMap;

@ExtensionImpl(createMethod = CreateMethod.NEW, extension = IWUPClientProxy.class)
public class WUPClientProxyImpl extends IWUPClientProxy {

	/**
	 * Static and shared by every instance; while empty, getCustomWupProxyAddress uses the
	 * wup_environment setting instead.
	 */
	private static String customProxyAddress = "";

	/**
	 * Read once in the constructor, so a change in beta state is not seen by an existing instance.
	 */
	private boolean betaVersion = false;

	public WUPClientProxyImpl()
	{
		betaVersion = QBContext.getInstance().getService(IHostService.class).isBetaVersion();
	}
	
	@Override
	public void sendStatAction(WUPRequestBase request)
	{
		try {
			WupRequestAnalyzer.recordWupEvent(request);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	@Override
	public void statFlow(WUPRequestBase request, WUPTask task)
	{
		WupRequestAnalyzer.applyFlowInfo(request,task);
	}

	@Override
	public boolean shouldPendWUPResponses()
	{
		// Returns true while the boot service reports the splash screen showing.
		return QBContext.getInstance().getService(IBootService.class).isSplashShowing();
	}

	@Override
	public void userBehaviorStatistics(String action)
	{
		if (!TextUtils.isEmpty(action)) {
			// Non-beta builds drop actions starting with BONW0 except BONW014 and BONW015: BONW003
			// is dropped, BONW014 and BONG001 are recorded. Beta builds record any non-empty
			// action.
			if (!betaVersion) {
                if (action.startsWith("BONW0") && !("BONW014".equals(action) || "BONW015".equals(action)))
                    return;
            }
            StatManager.getInstance().statUserBehavior(action);
		}

	}

	@Override
	public byte[] getByteGuid()
	{
		return GuidManager.getInstance().getGuid();
	}

	@Override
    public String getQUA(boolean bForce) {
        // QUA is off by default and returned only when the setting enables it or bForce is true.
        if (PublicSettingManager2.getInstance().getBooleanValue("key_enable_qua", false) || bForce) {
            return QBContext.getInstance().getService(IConfigService.class).getQUA();
        }
        return null;
    }
	
    @Override
    public String getQUA2_V3() {
        // QUA2_V3 is on by default and can be turned off through key_enable_qua_2.
        if (PublicSettingManager2.getInstance().getBooleanValue("key_enable_qua_2", true)) {
            return QBContext.getInstance().getService(IConfigService.class).getQUA2_V3();
        }
        return null;
    }

	@Override
	public boolean getBooleanConfiguration(String key, boolean defaultVal) {
		return PublicSettingManager2.getInstance().getBooleanValue(key, defaultVal);
	}

	@Override
	public void setBooleanConfiguration(String key, boolean value) {
		PublicSettingManager2.getInstance().setBooleanValue(key, value);
	}

	@Override
	public int getIntConfiguration(String key, int defaultVal) {
		return PublicSettingManager2.getInstance().getIntValue(key, defaultVal);
	}

	@Override
	public void setIntConfiguration(String key, int value) {
		PublicSettingManager2.getInstance().setIntValue(key, value);
	}

	@Override
	public long getLongConfiguration(String key, long defaultVal) {
		return PublicSettingManager2.getInstance().getLongValue(key, defaultVal);
	}

	@Override
	public void setLongConfiguration(String key, long value) {
		PublicSettingManager2.getInstance().setLongValue(key, value);
	}

	@Override
	public void reportStatInfo(String actionName, HashMap<String, String> valueMap) {
		StatManager.getInstance().reportStatInfo(actionName, valueMap);
	}
	
	@Override
	public String getCustomWupProxyAddress() {
		// A non-empty static override always wins over the setting.
		if (! TextUtils.isEmpty(customProxyAddress))
			return customProxyAddress;

		// wup_environment defaults to 1; values 2 and 3 each select a fixed address.
		if (PublicSettingManager2.getInstance().getIntValue("wup_environment", 1) == 2)
			return "http://203.0.113.1:18000";
		else if (PublicSettingManager2.getInstance().getIntValue("wup_environment", 1) == 3)
			return "http://203.0.113.2:8080";
		
		// Environment 1 or any other value returns null.
		return null;
	}
}
