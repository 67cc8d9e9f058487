/*
 * Service interface with one call that shows the push notification dialog.
 */
package com.tencent.mtt.browser.push.facade;

import com.tencent.common.manifest.annotation.Service;

@Service
public interface IPushNotificationDialogService {
    public void showNotificationDialog();
}
