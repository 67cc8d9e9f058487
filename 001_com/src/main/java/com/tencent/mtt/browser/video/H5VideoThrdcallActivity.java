/*
 * Entry activity for third-party video calls. It checks the launching intent, makes sure the
 * permissions from PermissionUtils.getPermissionRequest(4) are held, then passes the intent's
 * third-call info to VideoReportHelper and closes. On runtime-permission devices with permissions
 * missing, onCreate registers a listener and returns. The hand-off then happens in the grant
 * callback, while cancelling kills the whole process.
 */
package com.tencent.mtt.browser.video;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.common.utils.permission.PermissionRequestInfo;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.utils.ActivityUtils;
import com.tencent.mtt.base.utils.permission2.PermissionManager;
import com.tencent.mtt.base.utils.permission2.PermissionUtils;
import com.tencent.mtt.browser.setting.manager.SkinManager;
import com.tencent.mtt.browser.video.engine.H5VideoPlayerManager;
import com.tencent.mtt.browser.video.report.VideoReportHelper;

public class H5VideoThrdcallActivity extends QbActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityUtils.checkIntent(getIntent());
        super.onCreate(savedInstanceState);
        if (PermissionManager.isRuntimePermissionSupported()) {
            permissionRequest = PermissionUtils.getPermissionRequest(4);
            boolean hasPermission = mPermissionManager.hasAllPermissions(permissionRequest);
            if (!hasPermission) {
                PermissionRequestInfo.PermissionListener permissionListener = new PermissionRequestInfo.PermissionListener() {
                    // bGrantedAll is not consulted, so playback also proceeds when the grant is
                    // partial.
                    @Override
                    public void onPermissionRequestGranted(boolean bGrantedAll) {
                        playFromIntent();
                        finish();
                    }

                    @Override
                    public void onPermissionRevokeCanceled() {
                        // Unregisters the pending check, finishes, and then kills the app's own
                        // process.
                        if (permissionRequest != null) {
                            unRegisterPermissionCheck(permissionRequest);
                        }
                        H5VideoThrdcallActivity.this.finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                };
                registerPermissionCheck(permissionRequest, permissionListener);
                // Returning here defers playFromIntent to the listener; without this return, the
                // video would start before the permissions are granted.
                return;
            }
        }
        playFromIntent();
    }

    private PermissionRequestInfo permissionRequest;

    private void playFromIntent() {

        // Disables skinning and sets a static flag on H5VideoPlayerManager to use the secondary
        // engine; this class never resets that flag.
        SkinManager.getInstance().setSkinDisabled(true);
        H5VideoPlayerManager.useSecondaryEngine = true;
        final Intent intent = getIntent();
        VideoReportHelper.handleThirdCall(VideoReportHelper.getThirdCallInfo(intent));
        finish();
    }

}
