/*
 * Builds a settings page that shows whether the app's notification permission and a stored
 * high-power (background protection) flag are on, and sends the user to device settings screens to
 * turn each one on. updateViews creates the logo, content text, two setting rows and their hints
 * on its first call, and on later calls only refreshes text, colors and enabled state; the
 * constructor, onResume and onSkinChanged all call it. The highPowerEnabled field is set when the
 * user leaves for the high-power screen, and onResume reads it to ask once, in a dialog, whether
 * protection was turned on. The answer is kept in MultiProcessSettingManager, and behavior events
 * are tagged with a device prefix.
 */
package com.tencent.mtt.external.setting;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.dialog.AlertDialog2;
import com.tencent.mtt.base.dialog.DialogBuilder;
import com.tencent.mtt.base.dialog.GuideDialogWithImage;
import com.tencent.mtt.base.functionwindow.BusinessContext;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.base.utils.permission2.PermissionUtils;
import com.tencent.mtt.browser.setting.item.SettingItemView;
import com.tencent.mtt.external.setting.facade.SettingPage;
import com.tencent.mtt.settings.MultiProcessSettingManager;
import com.tencent.mtt.settings.PublicSettingManager2;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.xiafan.R;

final class NotificationRepairView extends SettingPage implements View.OnClickListener {
    /**
     * Index 0 is the notification guide image, 1 the high-power guide image and 2 a background
     * image; showGuideDialog reads the background from VIVO_GUIDE_IMAGES[2] for both device types.
     */
    private static final String[] VIVO_GUIDE_IMAGES = new String[]{"vivo_notif_guide_dlg_content.png", "vivo_highpower_guide_dlg_content.png", "notificationrepair_guide_dlg_bg.png"};
    private static final String[] OPPO_GUIDE_IMAGES = new String[]{"oppo_notif_guide_dlg_content.png", "oppo_highpower_guide_dlg_content.png", "notificationrepair_guide_dlg_bg.png"};
    /**
     * Index 0 is the notification guide animation and 1 the high-power one, matching the image
     * arrays.
     */
    private static final String[] VIVO_GUIDE_GIFS = new String[]{"http://res.cdn.example/push_sys/push/vivo_notification_guide_dlg_gif.gif", "http://res.cdn.example/push_sys/push/vivo_highpower_guide_dlg_gif.gif"};
    private static final String[] OPPO_GUIDE_GIFS = new String[]{"http://res.cdn.example/push_sys/push/oppo_notification_guide_dlg_gif.gif", "http://res.cdn.example/push_sys/push/oppo_highpower_guide_dlg_gif.gif"};
    /**
     * These colors and strings are static, so they are resolved once when the class is initialized
     * and reused on every refresh, including after a skin change.
     */
    private static final int INACTIVE_COLOR = ResourceUtils.getColor(R.color.status_off_text);
    private static final int ACTIVE_COLOR = ResourceUtils.getColor(R.color.notif_repair_status_on_color);
    private static final String ACTIVE_SUMMARY = ResourceUtils.getString(R.string.notif_repair_status_on);
    private static final String INACTIVE_SUMMARY = ResourceUtils.getString(R.string.notif_repair_status_off);
    private QBImageView logoView;
    private QBTextView contentView;
    private SettingItemView notifItem;
    private QBTextView notifHintView;
    private SettingItemView highPowerItem;
    private QBTextView highPowerHintView;
    /**
     * Starts from the stored flag; it is set to true when the user heads to the high-power
     * settings screen, so the next onResume can ask whether protection was enabled.
     */
    private boolean highPowerEnabled = MultiProcessSettingManager.getInstance().getBoolean("is_highpower_consumption_enabled", false);

    public NotificationRepairView(Context context, Bundle bundle, BusinessContext businessContext) {
        // updateViews runs right away, so all rows exist before any click or resume.
        super(context);
        updateViews();
        setBehaviorStatistics("_0");
    }

    @Override
    public boolean onWindowClosing() {
        // On close, event "_13" is recorded if notifications are allowed and "_23" if the stored
        // high-power flag is true; both can fire.
        if (PermissionUtils.isNotificationEnabled(getContext())) {
            setBehaviorStatistics("_13");
        }
        if (MultiProcessSettingManager.getInstance().getBoolean("is_highpower_consumption_enabled", false)) {
            setBehaviorStatistics("_23");
        }
        return super.onWindowClosing();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateViews();
        // The prompt appears only if it has never been shown (a persisted flag) and this page
        // believes the user went to the high-power screen.
        if (!MultiProcessSettingManager.getInstance().getBoolean("is_highpower_consumption_dialog_show", false) && this.highPowerEnabled) {
            // The dialog is posted 300 ms after resume rather than shown inline.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The shown flag is saved before the dialog is built, so even a dismissed
                    // dialog is never offered again.
                    MultiProcessSettingManager.getInstance().setBoolean("is_highpower_consumption_dialog_show", true);
                    // Buttons read "already enabled" and "not enabled"; the message asks whether
                    // background protection has been turned on.
                    final AlertDialog2 dialog = new DialogBuilder().setPositiveButtonText("已开启").setNegativeButtonText("未开启").create();
                    dialog.setMessage("后台保护是否已经开启？");
                    dialog.setButtonClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            switch (view.getId()) {
                                // Id 100 stores true and 101 stores false; each branch then
                                // refreshes the rows so the high-power summary and enabled state
                                // match the answer. Other ids leave the dialog open.
                                case 100:
                                    MultiProcessSettingManager.getInstance().setBoolean("is_highpower_consumption_enabled", true);
                                    NotificationRepairView.this.highPowerEnabled = true;
                                    NotificationRepairView.this.updateViews();
                                    dialog.dismiss();
                                    return;
                                case 101:
                                    MultiProcessSettingManager.getInstance().setBoolean("is_highpower_consumption_enabled", false);
                                    NotificationRepairView.this.highPowerEnabled = false;
                                    NotificationRepairView.this.updateViews();
                                    dialog.dismiss();
                                    return;
                                default:
                                    return;
                            }
                        }
                    });
                    dialog.show();
                }
            }, 300);
        }
    }

    @Override
    public void onSkinChanged() {
        super.onSkinChanged();
        updateViews();
    }

    /**
     * Each view is created only while its field is null, and addView order fixes the on-screen
     * order: logo, content text, notification row, its hint, high-power row, its hint.
     */
    void updateViews() {
        if (this.logoView == null) {
            this.logoView = new QBImageView(getContext(), true);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ResourceUtils.getDimensionPixelSize(R.dimen.logo_size), ResourceUtils.getDimensionPixelSize(R.dimen.logo_size));
            layoutParams.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.logo_top_margin);
            this.logoView.setLayoutParams(layoutParams);
            this.logoView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Because hasResource returns false, the packaged drawable is what gets set here.
            if (hasResource("notificationrepair_view_logo.png")) {
                this.logoView.setImageBitmap(BitmapFactory.decodeStream(null));
            } else {
                this.logoView.setImageNormalIntIds(R.drawable.notif_repair_logo);
            }
            this.logoView.setUseMaskForNightMode(true);
            addView(this.logoView);
        }
        if (this.contentView == null) {
            int padding;
            this.contentView = new QBTextView(getContext());
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
            FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(-1, -2);
            padding = ResourceUtils.getDimensionPixelOffset(R.dimen.notif_repair_margin_horizontal);
            layoutParams2.setMargins(padding, 0, padding, 0);
            this.contentView.setLayoutParams(layoutParams2);
            this.contentView.setGravity(Gravity.CENTER);
            this.contentView.setPadding(0, ResourceUtils.getDimensionPixelOffset(R.dimen.content_vertical_padding), 0, ResourceUtils.getDimensionPixelOffset(R.dimen.content_vertical_padding));
            this.contentView.setTextSize(ResourceUtils.getDimensionPixelOffset(R.dimen.content_text_size));
            this.contentView.setTextColorNormalIds(R.color.primary_text);
            this.contentView.setTypeface(Typeface.DEFAULT_BOLD);
            // All three cases read the same key, so a stored value overrides the text in every
            // state and only the fallback differs. Example: notifications on and flag false fails
            // the && test, passes the || test, and falls back to the partly-enabled string; both
            // on falls back to an empty string.
            if (PermissionUtils.isNotificationEnabled(getContext()) && MultiProcessSettingManager.getInstance().getBoolean("is_highpower_consumption_enabled", false)) {
                this.contentView.setText(PublicSettingManager2.getInstance().getStringValue("key_notif_repair_view_content", ""));
            } else if (PermissionUtils.isNotificationEnabled(getContext()) || MultiProcessSettingManager.getInstance().getBoolean("is_highpower_consumption_enabled", false)) {
                this.contentView.setText(PublicSettingManager2.getInstance().getStringValue("key_notif_repair_view_content", ResourceUtils.getString(R.string.notif_repair_content_partly_enabled)));
            } else {
                this.contentView.setText(PublicSettingManager2.getInstance().getStringValue("key_notif_repair_view_content", ResourceUtils.getString(R.string.notif_repair_content_none_enabled)));
            }
            addView(this.contentView);
        } else if (PermissionUtils.isNotificationEnabled(getContext()) && MultiProcessSettingManager.getInstance().getBoolean("is_highpower_consumption_enabled", false)) {
            this.contentView.setText(PublicSettingManager2.getInstance().getStringValue("key_notif_repair_view_content", ""));
        } else if (PermissionUtils.isNotificationEnabled(getContext()) || MultiProcessSettingManager.getInstance().getBoolean("is_highpower_consumption_enabled", false)) {
            this.contentView.setText(PublicSettingManager2.getInstance().getStringValue("key_notif_repair_view_content", ResourceUtils.getString(R.string.notif_repair_content_partly_enabled)));
        } else {
            this.contentView.setText(PublicSettingManager2.getInstance().getStringValue("key_notif_repair_view_content", ResourceUtils.getString(R.string.notif_repair_content_none_enabled)));
        }
        if (this.notifItem == null) {
            LinearLayout.LayoutParams layoutParams3;
            int padding2;
            // Id 0 is what onClick matches to open the notification settings.
            this.notifItem = new SettingItemView(getContext(), 100, this.itemStyle);
            this.notifItem.setId(0);
            this.notifItem.setOnClickListener(this);
            this.notifItem.setText(PublicSettingManager2.getInstance().getStringValue("key_notif_repair_view_setitem_1_main", ResourceUtils.getString(R.string.notif_repair_item_notification_title)));
            // Once notifications are allowed the row shows the active summary and is disabled, so
            // it no longer reacts to clicks; otherwise it stays clickable.
            if (PermissionUtils.isNotificationEnabled(getContext())) {
                this.notifItem.setTextWithColor(ACTIVE_SUMMARY, ACTIVE_COLOR);
                this.notifItem.setEnabled(false);
            } else {
                this.notifItem.setTextWithColor(INACTIVE_SUMMARY, INACTIVE_COLOR);
                this.notifItem.setEnabled(true);
            }
            addView(this.notifItem);
            this.notifHintView = new QBTextView(getContext());
            this.notifHintView.setTextSize(ResourceUtils.getDimension(R.dimen.hint_text_size));
            this.notifHintView.setText(PublicSettingManager2.getInstance().getStringValue("key_notif_repair_view_setitem_1_second", ResourceUtils.getString(R.string.notif_repair_item_notification_desc)));
            layoutParams3 = new LinearLayout.LayoutParams(-1, -2);
            this.notifHintView.setLayoutParams(layoutParams3);
            padding2 = ResourceUtils.getDimensionPixelOffset(R.dimen.notif_repair_margin_horizontal);
            int verticalMargin = ResourceUtils.getDimensionPixelOffset(R.dimen.notif_repair_hint_margin_vertical);
            // Only left, top and bottom margins are set; the hint is left-aligned under the row.
            layoutParams3.setMargins(padding2, verticalMargin, 0, verticalMargin);
            this.notifHintView.setGravity(Gravity.LEFT);
            this.notifHintView.setTextColor(ResourceUtils.getColor(R.color.secondary_text));
            addView(this.notifHintView);
        } else if (PermissionUtils.isNotificationEnabled(getContext())) {
            this.notifItem.setTextWithColor(ACTIVE_SUMMARY, ACTIVE_COLOR);
            this.notifItem.setEnabled(false);
        } else {
            this.notifItem.setTextWithColor(INACTIVE_SUMMARY, INACTIVE_COLOR);
            this.notifItem.setEnabled(true);
        }
        if (this.highPowerItem == null) {
            // Id 1 is what onClick matches to open the high-power settings.
            this.highPowerItem = new SettingItemView(getContext(), 102, this.itemStyle);
            this.highPowerItem.setId(1);
            this.highPowerItem.setOnClickListener(this);
            this.highPowerItem.setText(PublicSettingManager2.getInstance().getStringValue("key_notif_repair_view_setitem_2_main", ResourceUtils.getString(R.string.notif_repair_item_highpower_title)));
            // The row's state follows the stored flag, not the highPowerEnabled field.
            if (MultiProcessSettingManager.getInstance().getBoolean("is_highpower_consumption_enabled", false)) {
                this.highPowerItem.setTextWithColor(ACTIVE_SUMMARY, ACTIVE_COLOR);
                this.highPowerItem.setEnabled(false);
            } else {
                this.highPowerItem.setTextWithColor(INACTIVE_SUMMARY, INACTIVE_COLOR);
                this.highPowerItem.setEnabled(true);
            }
            addView(this.highPowerItem);
            this.highPowerHintView = new QBTextView(getContext());
            this.highPowerHintView.setTextSize(ResourceUtils.getDimension(R.dimen.hint_text_size));
            this.highPowerHintView.setText(PublicSettingManager2.getInstance().getStringValue("key_notif_repair_view_setitem_2_second", ResourceUtils.getString(R.string.notif_repair_item_highpower_desc)));
            LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(-1, -2);
            this.highPowerHintView.setLayoutParams(layoutParams4);
            // The high-power hint gets a top margin but no bottom margin, as it is the last view
            // added.
            layoutParams4.setMargins(ResourceUtils.getDimensionPixelOffset(R.dimen.notif_repair_margin_horizontal), ResourceUtils.getDimensionPixelOffset(R.dimen.notif_repair_hint_margin_vertical), 0, 0);
            this.highPowerHintView.setGravity(Gravity.LEFT);
            this.highPowerHintView.setTextColor(ResourceUtils.getColor(R.color.secondary_text));
            addView(this.highPowerHintView);
            return;
        } else if (MultiProcessSettingManager.getInstance().getBoolean("is_highpower_consumption_enabled", false)) {
            this.highPowerItem.setTextWithColor(ACTIVE_SUMMARY, ACTIVE_COLOR);
            this.highPowerItem.setEnabled(false);
            return;
        } else {
            this.highPowerItem.setTextWithColor(INACTIVE_SUMMARY, INACTIVE_COLOR);
            this.highPowerItem.setEnabled(true);
            return;
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks within 300 ms of the last accepted click are ignored. Example: a click at 1000 ms
        // is accepted, one at 1200 ms is dropped (200 ms gap), and one at 1350 ms is accepted
        // because it is compared with 1000.
        boolean isNotification = true;
        long currentTime = System.currentTimeMillis();
        if (currentTime - this.mLastClickTime > 300) {
            this.mLastClickTime = currentTime;
            switch (view.getId()) {
                case 0:
                    setBehaviorStatistics("_11");
                    // The guide dialog is used only if every image of one device set exists; with
                    // hasResource returning false the check fails and the row goes straight to the
                    // settings screen.
                    if (!(allResourcesExist(VIVO_GUIDE_IMAGES) || allResourcesExist(OPPO_GUIDE_IMAGES))) {
                        isNotification = false;
                    }
                    if (isNotification) {
                        showGuideDialog(getContext(), true);
                    } else {
                        turnToDetailPage(getContext(), true);
                    }
                    LogUtils.d("MainNotificationRepairView", "点击通知开关SettingItem");
                    return;
                case 1:
                    setBehaviorStatistics("_21");
                    if (!(allResourcesExist(VIVO_GUIDE_IMAGES) || allResourcesExist(OPPO_GUIDE_IMAGES))) {
                        isNotification = false;
                    }
                    if (isNotification) {
                        showGuideDialog(getContext(), false);
                    } else {
                        turnToDetailPage(getContext(), false);
                        // Marks the high-power visit so the next onResume can ask whether it was
                        // enabled.
                        this.highPowerEnabled = true;
                    }
                    LogUtils.d("MainNotificationRepairView", "点击高耗电SettingItem");
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Prefix "CB706" when ScreenUtils.isOppo is set, else "CB906" when ScreenUtils.isVivo is set;
     * the isOppo check comes first. Example: "_11" with isOppo becomes "CB706_11". On other
     * devices, or with a null type, nothing is recorded.
     */
    private void setBehaviorStatistics(String type) {
        String suffix = null;
        if (ScreenUtils.isOppo) {
            suffix = "CB706";
        } else if (ScreenUtils.isVivo) {
            suffix = "CB906";
        }
        if (suffix != null && type != null) {
            StatManager.getInstance().statBehavior(suffix + type);
            LogUtils.d("MainNotificationRepairView", "setBehaviorStatistics:" + suffix + type);
        }
    }

    /**
     * Returns true for an empty array and false at the first missing name.
     */
    private boolean allResourcesExist(String[] fileNames) {
        for (String fileName : fileNames) {
            if (!hasResource(fileName)) {
                return false;
            }
        }
        return true;
    }

    // Always reports the resource as missing.
    private boolean hasResource(String fileName) {
        return false;
    }

    /**
     * Picks the guide image and animation by device flag and target (index 0 for notifications, 1
     * for high-power); on devices with neither flag both stay null.
     */
    private void showGuideDialog(final Context context, final boolean isNotificationSetting) {
        String guideImage;
        String guideGif;
        boolean isOppoHighPower = false;
        if (ScreenUtils.isOppo) {
            if (isNotificationSetting) {
                guideImage = OPPO_GUIDE_IMAGES[0];
            } else {
                guideImage = OPPO_GUIDE_IMAGES[1];
            }
            if (isNotificationSetting) {
                guideGif = OPPO_GUIDE_GIFS[0];
            } else {
                guideGif = OPPO_GUIDE_GIFS[1];
            }
        } else if (ScreenUtils.isVivo) {
            if (isNotificationSetting) {
                guideImage = VIVO_GUIDE_IMAGES[0];
            } else {
                guideImage = VIVO_GUIDE_IMAGES[1];
            }
            if (isNotificationSetting) {
                guideGif = VIVO_GUIDE_GIFS[0];
            } else {
                guideGif = VIVO_GUIDE_GIFS[1];
            }
        } else {
            guideImage = null;
            guideGif = null;
        }
        String content;
        // Notification guides share one text; high-power guides use a separate text when isOppo is
        // set, and that case also passes isOppoHighPower as true to the dialog.
        if (isNotificationSetting) {
            content = ResourceUtils.getString(R.string.notif_repair_guide_notification);
        } else if (ScreenUtils.isOppo) {
            content = ResourceUtils.getString(R.string.notif_repair_guide_highpower_oppo);
            isOppoHighPower = true;
        } else {
            content = ResourceUtils.getString(R.string.notif_repair_guide_highpower);
        }
        LogUtils.d("MainNotificationRepairView", "showGuideDialog:" + guideImage + "|" + guideGif + "|" + content);
        final GuideDialogWithImage guideDialog = new DialogBuilder().setTitle("立即设置", 13).createGuideDialog(context, VIVO_GUIDE_IMAGES[2], guideImage, content, guideGif, isOppoHighPower);
        guideDialog.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Id 105 records "_12" or "_22", marks a high-power visit for the onResume prompt,
                // and opens the settings screen; any other id only closes the dialog.
                switch (view.getId()) {
                    case 105:
                        NotificationRepairView.this.setBehaviorStatistics(isNotificationSetting ? "_12" : "_22");
                        if (!isNotificationSetting) {
                            NotificationRepairView.this.highPowerEnabled = true;
                        }
                        NotificationRepairView.this.turnToDetailPage(context, isNotificationSetting);
                        LogUtils.d("MainNotificationRepairView", "showGuideDialog:turnToNotificationDetailPage");
                        guideDialog.dismiss();
                        break;
                    default:
                        break;
                }
                guideDialog.dismiss();
            }
        });
        guideDialog.show();
        LogUtils.d("MainNotificationRepairView", "显示引导对话框");
    }

    /**
     * Opens a device-specific settings screen for this package; when neither device flag is set,
     * nothing is started.
     */
    private void turnToDetailPage(Context context, boolean isNotificationSetting) {
        Intent intent;
        try {
            if (ScreenUtils.isOppo) {
                intent = new Intent();
                if (isNotificationSetting) {
                    // Explicit components for the notification manager and the background power
                    // settings screens.
                    intent.setComponent(new ComponentName("com.coloros.notificationmanager", "com.coloros.notificationmanager.AppDetailPreferenceActivity"));
                } else {
                    intent.setComponent(new ComponentName("com.coloros.oppoguardelf", "com.coloros.powermanager.fuelgaue.PowerAppsBgSetting"));
                }
                // The high-power screen on devices flagged isOppoNewPowerGuard or
                // isOppoNewerPowerGuard reads extras named "pkgName" and "title"; every other case
                // here uses "pkg_name" and "app_name".
                if (!(ScreenUtils.isOppoNewPowerGuard || ScreenUtils.isOppoNewerPowerGuard) || isNotificationSetting) {
                    intent.putExtra("pkg_name", context.getPackageName());
                    intent.putExtra("app_name", "示例应用");
                } else {
                    intent.putExtra("pkgName", context.getPackageName());
                    intent.putExtra("title", "示例应用");
                }
                intent.putExtra("class_name", "com.tencent.mtt.SplashActivity");
                // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, which startActivity requires when
                // the context is not an Activity.
                intent.setFlags(268435456);
                context.startActivity(intent);
                LogUtils.d("MainNotificationRepairView", "turnToNotificationDetailPage:" + intent.toString());
            } else if (ScreenUtils.isVivo) {
                if (isNotificationSetting) {
                    // For notifications this branch uses the standard app-details settings action
                    // with a "package:" URI for this app.
                    intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                    intent.setFlags(268435456);
                    context.startActivity(intent);
                    LogUtils.d("MainNotificationRepairView", "turnToNotificationDetailPage:" + intent.toString());
                } else {
                    intent = new Intent();
                    // High-power uses an explicit power-manager activity with the same package,
                    // app name and class extras as above.
                    intent.setComponent(new ComponentName("com.vivo.abe", "com.vivo.applicationbehaviorengine.ui.ExcessivePowerManagerActivity"));
                    intent.putExtra("pkg_name", context.getPackageName());
                    intent.putExtra("app_name", "示例应用");
                    intent.putExtra("class_name", "com.tencent.mtt.SplashActivity");
                    intent.setFlags(268435456);
                    context.startActivity(intent);
                    LogUtils.d("MainNotificationRepairView", "turnToNotificationDetailPage:" + intent.toString());
                }
            }
        } catch (Exception e) {
            LogUtils.e("MainNotificationRepairView", "turnToNotificationDetailPage:" + e.toString());
            intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            context.startActivity(intent);
            LogUtils.d("MainNotificationRepairView", "turnToNotificationDetailPage:" + intent.toString());
        }
    }
}
