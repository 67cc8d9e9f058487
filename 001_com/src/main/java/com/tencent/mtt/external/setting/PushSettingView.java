/*
 * Builds a push settings page whose global switch is stored in the multi-process setting
 * "push_global", defaulting to true, followed by a description text. refreshViews, run by the
 * constructor and by refresh(), creates the switch group, switch and title only once, and re-adds
 * the group only when it has no parent, so repeated refreshes do not duplicate views. Toggling
 * records a user-action stat, stores the value, mirrors it in pushEnabled and shows or hides
 * appListTitle and appListLayout; turning off also posts saveAppList to the main thread 200 ms
 * later. onClick toggles the global switch for id 2147483637 or the switch of any
 * PushAppSwitchView that was clicked.
 */
package com.tencent.mtt.external.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.facade.IUserActionStatServer;
import com.tencent.mtt.base.utils.permission2.PermissionUtils;
import com.tencent.mtt.browser.setting.item.SettingItemConfig;
import com.tencent.mtt.browser.setting.item.SettingItemView;
import com.tencent.mtt.external.setting.facade.SettingPage;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.MultiProcessSettingManager;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBSwitch;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.xiafan.R;

import java.io.Serializable;
import java.util.ArrayList;

final class PushSettingView extends SettingPage implements View.OnClickListener {

    /**
     * Static labels are resolved once when the class is initialized, not per instance.
     */
    final static String switchLabel = ResourceUtils.getString(R.string.push_setting_switch);
    final static String descLabel = ResourceUtils.getString(R.string.push_setting_desc);

    final static String appListLabel = ResourceUtils.getString(R.string.push_setting_app_list);
    final static String enabledLabel = ResourceUtils.getString(R.string.push_setting_enabled);

    final static String disabledLabel = ResourceUtils.getString(R.string.push_setting_disabled);

    static Bitmap iconCache = null;

    QBLinearLayout switchLayout;

    QBLinearLayout appListLayout;
    SettingItemView globalSwitch;
    QBTextView titleView;
    QBTextView appListTitle;
    int padding = 18;
    int leftMargin = ResourceUtils.getDimensionPixelOffset(R.dimen.push_setting_margin_left);

    int topMargin = ResourceUtils.getDimensionPixelOffset(R.dimen.push_setting_margin_top);
    SettingItemConfig userSettings = SettingItemConfig.getInstance();

    /**
     * Read once per instance from "push_global" (default true) and kept in step by the switch
     * listener.
     */
    boolean pushEnabled = MultiProcessSettingManager.getInstance().getBoolean("push_global", true);

    public PushSettingView(Context context) {
        super(context);

        if (!PermissionUtils.isNotificationEnabled(getContext())) {
            //未开启通知权限
        }

        refreshViews();
    }

    @Override
    public void refresh() {
        super.refresh();
        refreshViews();
    }

    void refreshViews() {
        initSwitchArea();
        setupAppList();
    }

    private void initSwitchArea() {
        // Null checks make initSwitchArea idempotent, so refresh() can call it again without
        // rebuilding the switch.
        if (switchLayout == null) {
            switchLayout = createItemGroup(0);
        }

        if (globalSwitch == null) {
            globalSwitch = new SettingItemView(getContext(), 103,
                    userSettings);
            globalSwitch.setText(switchLabel);
            // onClick matches this same id to reach the global switch.
            globalSwitch.setId(2147483637);
            globalSwitch.setOnClickListener(this);
            globalSwitch.showSwitch(true, new QBSwitch.OnSwitchListener() {
                @Override
                public void onSwitch(View buttonView, boolean isChecked) {
                    try {
                        // A different user-action stat is recorded for turning on and for turning
                        // off.
                        if (isChecked) {

                            //消息推送开启
                            QBContext.getInstance().getService(IUserActionStatServer.class).statUserAction(366);

                        } else {

                            //消息推送关闭
                            QBContext.getInstance().getService(IUserActionStatServer.class).statUserAction(367);
                        }
                        // The value is written to the multi-process store before the views change.
                        MultiProcessSettingManager.getInstance().setBoolean("push_global", isChecked);

                        pushEnabled = isChecked;

                        if (isChecked) {

                            showView(appListTitle, 200);
                            showView(appListLayout, 200);

                            refreshPushApps();
                            for (int i = 0; i < appListLayout.getChildCount(); i++) {
                            }
                        } else {
                            hideView(appListTitle, 200);
                            hideView(appListLayout, 200);
                            // saveAppList runs on the main looper after a 200 ms delay.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    saveAppList();
                                }
                            }, 200L);


                        }
                    } catch (Exception e) {
                        // Any exception in the callback is logged under a fixed tag instead of
                        // propagating from the switch event.
                        LogUtils.e("NewPushOverAllSettingView", e);
                    }

                }
            });
            globalSwitch.setSwitchOn(pushEnabled);
            switchLayout.addView(globalSwitch);
        }

        // Adds the group only when it is not attached yet, avoiding a second parent on later
        // refreshes.
        if (switchLayout.getParent() == null) {
            addView(switchLayout);
        }


        if (titleView == null) {
            titleView = new QBTextView(getContext());//title
            titleView.setTextSize(ResourceUtils.getFontSize(R.dimen.setting_desc_text_size));
            titleView.setText(descLabel);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // setMargins runs after setLayoutParams, but on the same params object, so the margins
            // still apply at layout time.
            titleView.setLayoutParams(layoutParams);
            layoutParams.setMargins(ResourceUtils.getDimensionPixelOffset(R.dimen.setting_desc_margin_left), ResourceUtils.getDimensionPixelOffset(R.dimen.setting_desc_margin_top), 0, 0);
            titleView.setGravity(Gravity.LEFT);
            titleView.setTextColor(ResourceUtils.getColor(R.color.setting_desc_text_color));
            addView(titleView);
        }
    }

    public static void refreshPushApps() {
        ArrayList<PushAppItem> defaultOpenlist = loadAppList();
        if (defaultOpenlist != null) {
            for (int i = 0; i < defaultOpenlist.size(); i++) {

                if (defaultOpenlist.get(i).enabled) {

                }
            }
        }
    }

    /**
     * Walks the children of appListLayout, keeping an entry with appId and true for each switch
     * that is on and skipping the ones that are off, then logs the list; with no layout nothing
     * happens, and every child must be a PushAppSwitchView or the cast throws.
     */
    public void saveAppList() {
        if (appListLayout != null) {
            ArrayList<PushAppItem> items = new ArrayList<PushAppItem>();
            for (int i = 0; i < this.appListLayout.getChildCount(); i++) {
                PushAppSwitchView sitem = (PushAppSwitchView) this.appListLayout
                        .getChildAt(i);
                if (sitem.isSwitchOn())
                    items.add(new PushAppItem(sitem.appId, sitem
                            .isSwitchOn()));
            }
            LogUtils.d("NewPushOverAllSettingView", "Save to PushAppList.bak:" + items);
        }
    }

    public static ArrayList<PushAppItem> loadAppList() {
        ArrayList<PushAppItem> items = null;
        return items;
    }

    void setupAppList() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == 2147483637) {
            globalSwitch.toggleSwitch();
        } else if (v instanceof PushAppSwitchView) {
            ((PushAppSwitchView) v).toggleSwitch();
        }
    }

    @Override
    public void active() {
        super.active();
    }

    @Override
    public void deactive() {
        super.deactive();
    }

    /**
     * A switch row tied to one app through appId; its onSwitch callback only logs the id and new
     * state.
     */
    public class PushAppSwitchView extends SettingItemView implements QBSwitch.OnSwitchListener {
        int appId;

        protected PushAppSwitchView() {
            super(null, 0, null);
        }

        @Override
        public void onSwitch(View buttonView, boolean isChecked) {
            LogUtils.d("NewPushOverAllSettingView", appId + ": onSwitched " + isChecked);
        }
    }

    /**
     * Serializable pair of app id and enabled flag; toString gives, for example, "{appID:5
     * switch:true }".
     */
    public static class PushAppItem implements Serializable {
        public int appId;
        public boolean enabled;

        public PushAppItem(int appId, boolean enabled) {
            this.appId = appId;
            this.enabled = enabled;
        }

        @Override
        public String toString() {
            return "{appID:" + appId + " switch:" + enabled + " }";
        }
    }

}
