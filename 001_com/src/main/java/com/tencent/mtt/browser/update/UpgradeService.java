/*
 * Service entry for upgrades that passes each IUpgradeService call to UpdateChecker or
 * AutoUpgrader without logic of its own. cancelUpgrade starts the full download, installUpgrade
 * only removes the flow-control task, clearUpgradeCache starts a manual update, and isUpgrading
 * reports whether a local package is present.
 */
package com.tencent.mtt.browser.update;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ServiceImpl;
import com.tencent.mtt.base.wup.RawWupRequest;
import com.tencent.mtt.browser.update.facade.IUpgradeService;
import com.tencent.mtt.browser.update.facade.UpgradeListener;

@ServiceImpl(createMethod = CreateMethod.GET, service = IUpgradeService.class)
public class UpgradeService implements IUpgradeService {
    private static UpgradeService instance = null;

    /**
     * The outer check skips the lock once the instance exists; the inner check stops two threads
     * that both saw null from creating two instances.
     */
    public static UpgradeService getInstance() {
        if (instance == null) {
            synchronized (UpgradeService.class) {
                if (instance == null) {
                    instance = new UpgradeService();
                }
            }
        }

        return instance;
    }

    private UpgradeService() {

    }

    @Override
    public RawWupRequest queryUpgrade(int loginId) {
        return UpdateChecker.getInstance().buildLoginRequest(loginId);
    }

    @Override
    public void checkUpgrade() {
        UpdateChecker.getInstance().startDelayUpdate();
    }

    @Override
    public void startUpgrade() {
        // Does nothing beyond logging when a visible task for the update url already exists.
        AutoUpgrader.getInstance().startSilentDownload();
    }

    @Override
    public void cancelUpgrade() {
        UpdateChecker.getInstance().startFullDownload();
    }
    
	@Override
	public void installUpgrade() {
		AutoUpgrader.getInstance().disableFlowControl();
	}

    @Override
    public String getUpgradeUrl() {
        // Returns the path of the new version package as recorded by UpdateChecker.
        return UpdateChecker.getInstance().newVersionPath;
    }

    @Override
    public boolean isUpgrading() {
        return UpdateChecker.getInstance().checkLocalPackage();
    }

    @Override
    public void setUpgradeListener(UpgradeListener l) {
        UpdateChecker.getInstance().setListener(l);
    }

    @Override
    public void clearUpgradeCache() {
        UpdateChecker.getInstance().startManualUpdate();
    }
}
