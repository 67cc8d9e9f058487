package com.tencent.mtt.external.setting;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;
import android.view.View;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.external.setting.facade.SettingPage;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.xiafan.R;

/**
 * Permissions page (id 25): whether storage, location, camera and microphone are granted; a row
 * opens the system's page for this app, where they are changed.
 */
final class PermissionPage extends SettingPage implements View.OnClickListener {
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    public PermissionPage(Context context) {
        super(context);
        QBLinearLayout group = createItemGroup(0);
        addView(group);
        String[] names = ResourceUtils.getStringArray(R.array.settingPermissionNames);
        for (int i = 0; i < PERMISSIONS.length; i++) {
            boolean granted = context.checkPermission(PERMISSIONS[i], Process.myPid(), Process.myUid())
                    == PackageManager.PERMISSION_GRANTED;
            SettingRows.link(group, i + 1, names[i], ResourceUtils.getString(
                    granted ? R.string.permissionGranted : R.string.permissionDenied), this);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getContext().getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }
}
