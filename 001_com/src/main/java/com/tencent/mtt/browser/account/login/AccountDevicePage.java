package com.tencent.mtt.browser.account.login;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.base.nativeframework.NativePage;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.browser.window.templayer.TempLayerContainer;
import com.tencent.xiafan.R;

import java.util.ArrayList;

import MTT.MbItem;

/**
 * qb://accountdevice: the devices bound to the signed-in account, one row each with an unbind
 * button (the row carries its MbItem as tag, as BindDeviceController.unbindDevice reads it).
 */
public class AccountDevicePage extends NativePage implements View.OnClickListener {
    private final AccountCenterTitleBar titleBar;
    private final LinearLayout list;
    private final BindDeviceController controller = new BindDeviceController();

    public AccountDevicePage(Context context, TempLayerContainer container) {
        super(context, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), container);
        titleBar = new AccountCenterTitleBar(context);
        titleBar.setTitle(ResourceUtils.getString(R.string.acct_bound_devices));
        addView(titleBar);
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.titleBarHeight);
        addView(list, params);
    }

    private void showDevices() {
        list.removeAllViews();
        ArrayList<MbItem> devices = controller.getDeviceList();
        if (devices == null || devices.isEmpty()) {
            TextView empty = new TextView(getContext());
            empty.setText(ResourceUtils.getString(R.string.acct_no_devices));
            list.addView(empty);
            return;
        }
        for (MbItem item : devices) {
            LinearLayout row = new LinearLayout(getContext());
            row.setTag(item);
            TextView name = new TextView(getContext());
            name.setText(item.deviceName);
            row.addView(name, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            Button unbind = new Button(getContext());
            unbind.setText(ResourceUtils.getString(R.string.acct_unbind));
            unbind.setOnClickListener(this);
            row.addView(unbind);
            list.addView(row);
        }
    }

    @Override
    public void onClick(View v) {
        controller.unbindDevice(v);
        showDevices();
    }

    @Override
    public void active() {
        super.active();
        controller.refreshDeviceList();
        showDevices();
    }

    @Override
    public void destroy() {
        controller.destroy();
    }

    @Override
    public boolean coverToolbar() {
        return true;
    }

    @Override
    public String getUrl() {
        return "qb://accountdevice";
    }

    @Override
    public String getPageTitle() {
        return ResourceUtils.getString(R.string.acct_bound_devices);
    }
}
