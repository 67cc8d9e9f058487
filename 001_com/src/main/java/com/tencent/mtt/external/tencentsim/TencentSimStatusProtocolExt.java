/*
 * Reports two SIM status codes, read from preferences, as a map for the status protocol.
 */
package com.tencent.mtt.external.tencentsim;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ExtensionImpl;
import com.tencent.mtt.businesscenter.facade.IStatusProtocolExtension;
import com.tencent.mtt.settings.PublicSettingManager2;

import java.util.HashMap;
import java.util.Map;

@ExtensionImpl(extension = IStatusProtocolExtension.class, createMethod = CreateMethod.NEW)
public class TencentSimStatusProtocolExt implements IStatusProtocolExtension {
    @Override
    public Map<String, Object> getStatus() {

        Map<String, Object> status = new HashMap<String, Object>();
        // CANK01 maps the skip-IMSI-check flag: 1 gives 2, 0 gives 1, and any other value,
        // including the -1 default, gives 3.
        int skipImsiCheck = PublicSettingManager2.getInstance().getPreferenceDownInt("key_sim_skip_imsi_check", -1);
        if (skipImsiCheck == 1) {
            status.put("CANK01", 2);
        } else if (skipImsiCheck == 0) {
            status.put("CANK01", 1);
        } else {
            status.put("CANK01", 3);
        }

        // CANK02 maps the order status: 0 gives 3, 2 gives 2, 1 gives 4, and anything else, such
        // as an unset -1, gives 1.
        int orderStatus = PublicSettingManager2.getInstance().getInt("key_sim_order_status", -1);
        if (orderStatus == 0) {
            status.put("CANK02", 3);
        } else if (orderStatus == 2) {
            status.put("CANK02", 2);
        } else if (orderStatus == 1) {
            status.put("CANK02", 4);
        } else {
            status.put("CANK02", 1);
        }

        return status;
    }
}
