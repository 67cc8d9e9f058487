/*
 * Builds a settings page that turns the notification-bar feature on or off and lets the user pick
 * one of two content types, shown as image check boxes with a selected mark. Its state lives in
 * PublicSettingManager: "key_notification_show" is the on/off flag, defaulting to the inverse of
 * IConfigService.notificationDefClose(), and "key_notification_type" holds 0 for the hotword
 * option or 1 for the push option. initViews reads both keys to set the switch, reveal a mark and
 * decide whether the options are visible. The switch listener and onClick write these keys, show
 * or hide the description and options, and ask INotificationService and INotify to enable, clear
 * or cancel notifications.
 */
package com.tencent.mtt.external.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.notification.facade.INotify;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.browser.notification.facade.INotificationService;
import com.tencent.mtt.browser.setting.item.SettingItemConfig;
import com.tencent.mtt.browser.setting.item.SettingItemView;
import com.tencent.mtt.browser.setting.manager.SkinManager;
import com.tencent.mtt.businesscenter.facade.IConfigService;
import com.tencent.mtt.external.setting.facade.SettingPage;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.PublicSettingManager;
import com.tencent.mtt.settings.PublicSettingManager2;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewHelper;
import com.tencent.mtt.uifw2.base.ui.widget.QBCheckBox;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBSwitch;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.xiafan.R;

final class NotificationSettingView extends SettingPage implements View.OnClickListener {
    /**
     * The two option check boxes; their ids 1 and 2 pick the branch taken in onClick.
     */
    QBCheckBox hotwordItem;
    QBCheckBox pushItem;

    /**
     * Selected marks, each anchored to the bottom-right of its option's frame; initViews makes at
     * most one of them visible, and each option tap swaps the pair.
     */
    QBImageView hotwordIcon;
    QBImageView pushIcon;

    QBTextView descText;
    /**
     * Master switch row; its id 0 makes a tap anywhere on the row reach onClick, which flips the
     * switch and so fires its OnSwitchListener.
     */
    SettingItemView notifySwitch = null;
    /**
     * Holds both option frames and the spacer; hidden and shown together with descText whenever
     * the master switch changes.
     */
    QBLinearLayout contentLayout;
    /**
     * Empty focusable spacer placed between the hotword frame and the push frame.
     */
    QBRelativeLayout blankLayout;

    int notifyCode = 0;

    int spacing = ResourceUtils.getDimensionPixelSize(R.dimen.notification_setting_spacing);

    Context context;

    PublicSettingManager2 prefs;

    /**
     * Keeps the context for the child layouts made in initViews, and builds the whole view tree at
     * once, so every shown state comes from the settings as they are at construction.
     */
    public NotificationSettingView(Context context, Bundle param) {
        super(context);

        this.context = context;

        this.prefs = PublicSettingManager2.getInstance();

        initViews();
    }

    void initViews() {
        notifySwitch = new SettingItemView(getContext(), 100, SettingItemConfig
                .getInstance());
        notifySwitch.showSwitch(true, new QBSwitch.OnSwitchListener() {
            @Override
            public void onSwitch(View buttonView, boolean isChecked) {
                // Stores the new state first, so later option taps in onClick, which check
                // "key_notification_show", see it.
                PublicSettingManager.getInstance().setBoolean("key_notification_show", isChecked);

                // 开启或关闭都显示运营位
                PublicSettingManager.getInstance().setBoolean("key_notification_operation", true);
                // Turning on reveals the description and options, then re-enables notifications
                // through INotificationService.
                if (isChecked) {
                    showView(descText, 200);
                    showView(contentLayout, 200);

                    QBContext.getInstance().getService(INotificationService.class).setNotificationEnabled(ContextHolder.getAppContext(), true);
                } else {
                    // 如果上次选的本地热词，还要取消注册
                    if (PublicSettingManager.getInstance().getInt("key_notification_type", 0) == 0)
                        PublicSettingManager.getInstance().setBoolean("key_notification_hotword_register", false);

                    hideView(descText, 200);
                    hideView(contentLayout, 200);
                    // Clears posted notifications and also cancels the one with id 0x53 through
                    // INotify.
                    QBContext.getInstance().getService(INotificationService.class).clearNotifications();
                    QBContext.getInstance().getService(INotify.class).cancelNotification(ContextHolder.getAppContext(), 0x53);
                }

            }
        });

        // Uses the stored flag, or when none is stored, on unless the config service reports
        // notifications closed by default; for example a true notificationDefClose() and no stored
        // value start the switch off, and the check near the end of initViews then hides the
        // options.
        notifySwitch.setSwitchOn(PublicSettingManager.getInstance().getBoolean("key_notification_show", !QBContext.getInstance().getService(
                IConfigService.class).notificationDefClose()));

        notifySwitch.setText(ResourceUtils.getString(R.string.setting_notification_switch));
        // Id 0 sends row clicks to the first case in onClick.
        notifySwitch.setId(0);
        notifySwitch.setOnClickListener(this);
        // pageTopMargin comes from SettingPage and spaces the switch from the top of the page.
        notifySwitch.setMargins(0, pageTopMargin, 0, 0);
        addView(notifySwitch);

        descText = new QBTextView(getContext());
        descText.setGravity(Gravity.BOTTOM);
        descText.setTextColor(ResourceUtils.getColor(R.color.setting_desc_text_color));
        descText.setTextSize(ResourceUtils.getDimensionPixelOffset(R.dimen.setting_desc_text_size));
        descText.setText(ResourceUtils.getString(R.string.setting_notification_desc));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Description margins come from dimension resources, placing the text between the switch
        // and the option group.
        params.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.notification_desc_margin_top);
        params.bottomMargin = ResourceUtils.getDimensionPixelSize(R.dimen.notification_desc_margin_bottom);
        params.leftMargin = ResourceUtils.getDimensionPixelSize(R.dimen.notification_desc_margin_left);
        this.addView(descText, params);

        hotwordItem = new QBCheckBox(getContext(), 2);
        // Id 1 sends taps on this option to the hotword branch of onClick.
        hotwordItem.setOnClickListener(this);
        hotwordItem.setId(1);
        hotwordItem.setText(ResourceUtils.getString(R.string.setting_notification_hotword));
        hotwordItem.setTextColorId(R.color.notification_option_text_color);
        hotwordItem.setTextSize(ResourceUtils.getDimensionPixelOffset(R.dimen.option_text_size));
        hotwordItem.setTextPadding(ResourceUtils.getDimensionPixelOffset(R.dimen.option_text_padding));
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Right and bottom margins inset the check box inside its frame, the same corner where the
        // selected mark is anchored.
        params1.setMargins(0, 0, ResourceUtils.getDimensionPixelSize(R.dimen.notification_option_margin), ResourceUtils.getDimensionPixelSize(R.dimen.notification_option_margin));
        hotwordItem.setLayoutParams(params1);
        hotwordItem.setFocusable(true);
        // With a wallpaper skin the option image is paired with the wallpaper mask color;
        // otherwise that slot is 0.
        if (SkinManager.getInstance().hasWallpaperSkin) {

            hotwordItem.setImageIds(R.drawable.notification_hotword_image, R.color.wallpaper_mask_color, 0, 0);

        } else {

            hotwordItem.setImageIds(R.drawable.notification_hotword_image, 0, 0, 0);

        }

        // Gives the label a fixed width with right-aligned text so both options lay out alike; the
        // cast requires textView to carry LinearLayout.LayoutParams, otherwise it throws
        // ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) hotwordItem.textView.getLayoutParams();
        layoutParams.width = ResourceUtils.getDimensionPixelOffset(R.dimen.notification_option_text_width);
        hotwordItem.textView.setGravity(Gravity.RIGHT);
        hotwordItem.textView.setLayoutParams(layoutParams);

        // On the default skin the option is drawn at half opacity; other skins show it fully
        // opaque.
        if (SkinManager.getInstance().isDefaultSkin()) {
            ViewHelper.setAlpha(hotwordItem, 0.5f);
        } else {
            ViewHelper.setAlpha(hotwordItem, 1);
        }

        // 消息推送
        pushItem = new QBCheckBox(getContext(), 2);
        // The push option gets the same setup as the hotword option, but with id 2 so onClick
        // routes it to the push branch.
        pushItem.setId(2);
        pushItem.setText(ResourceUtils.getString(R.string.setting_notification_push));
        pushItem.setTextColorId(R.color.notification_option_text_color);
        pushItem.setTextSize(ResourceUtils.getDimensionPixelOffset(R.dimen.option_text_size));
        pushItem.setTextPadding(ResourceUtils.getDimensionPixelOffset(R.dimen.option_text_padding));
        pushItem.setOnClickListener(this);
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params2.setMargins(0, 0, ResourceUtils.getDimensionPixelSize(R.dimen.notification_option_margin), ResourceUtils.getDimensionPixelSize(R.dimen.notification_option_margin));
        pushItem.setLayoutParams(params2);
        pushItem.setFocusable(true);

        if (SkinManager.getInstance().hasWallpaperSkin) {

            pushItem.setImageIds(R.drawable.notification_push_image, R.color.wallpaper_mask_color, 0, 0);

        } else {

            pushItem.setImageIds(R.drawable.notification_push_image, 0, 0, 0);

        }

        layoutParams = (LinearLayout.LayoutParams) pushItem.textView.getLayoutParams();
        layoutParams.width = ResourceUtils.getDimensionPixelOffset(R.dimen.notification_option_text_width);
        pushItem.textView.setGravity(Gravity.RIGHT);
        pushItem.textView.setLayoutParams(layoutParams);

        if (SkinManager.getInstance().isDefaultSkin()) {
            ViewHelper.setAlpha(pushItem, 0.5f);
        } else {
            ViewHelper.setAlpha(pushItem, 1);
        }
        // createItemGroup comes from SettingPage; the group's background is then set from the
        // settings group color.
        contentLayout = createItemGroup(3);
        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
        contentLayout.setLayoutParams(layoutParams2);
        contentLayout.setBackgroundNormalPressIntIds(0, R.color.setting_group_background, 0, 0);

        blankLayout = new QBRelativeLayout(context);
        blankLayout.setFocusable(true);
        LinearLayout.LayoutParams blankLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The spacer's bottom margin separates it from the push frame that follows.
        blankLayoutParams.bottomMargin = ResourceUtils.getDimensionPixelSize(R.dimen.notification_option_spacing);

        QBFrameLayout hotwordLayout = new QBFrameLayout(context);
        hotwordLayout.addView(hotwordItem);

        LinearLayout.LayoutParams hotwordLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The hotword frame is centered with spacing above and below, while the push frame only
        // gets spacing below, so the group has even gaps.
        hotwordLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        hotwordLayoutParams.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.notification_option_spacing);
        hotwordLayoutParams.bottomMargin = ResourceUtils.getDimensionPixelSize(R.dimen.notification_option_spacing);

        // init icon resources
        int iconSize = ResourceUtils.getDimensionPixelOffset(R.dimen.selected_icon_size);
        // Both marks use the same selected_mark drawable at a fixed square size read from
        // selected_icon_size.
        hotwordIcon = new QBImageView(context);
        hotwordIcon.setImageNormalPressDisableIntIds(R.drawable.selected_mark, 0, 0, 0, 0, 255);
        android.widget.FrameLayout.LayoutParams lp = new android.widget.FrameLayout.LayoutParams(iconSize, iconSize);
        // Right|bottom gravity in the FrameLayout lays the mark over the lower-right corner of the
        // check box.
        lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        hotwordIcon.setLayoutParams(lp);
        hotwordIcon.setScaleType(ScaleType.FIT_CENTER);
        hotwordLayout.addView(hotwordIcon);

        QBFrameLayout pushLayout = new QBFrameLayout(context);
        pushLayout.addView(pushItem);

        LinearLayout.LayoutParams pushLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        pushLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        pushLayoutParams.bottomMargin = ResourceUtils.getDimensionPixelSize(R.dimen.notification_option_spacing);
        pushIcon = new QBImageView(context);
        pushIcon.setImageNormalPressDisableIntIds(R.drawable.selected_mark, 0, 0, 0, 0, 255);
        lp = new android.widget.FrameLayout.LayoutParams(iconSize, iconSize);
        lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        pushIcon.setLayoutParams(lp);
        pushIcon.setScaleType(ScaleType.FIT_CENTER);
        pushLayout.addView(pushIcon);

        // These are the params passed when the push frame is added to the group: centered
        // horizontally with bottom spacing.
        LinearLayout.LayoutParams leftLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        leftLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        leftLayoutParams.bottomMargin = ResourceUtils.getDimensionPixelSize(R.dimen.notification_option_spacing);

        // Both marks start hidden and the stored type decides which to reveal: 0 shows hotword, 1
        // shows push, while 2, 3 and 4 are rewritten to 0 and show hotword, with 3 also clearing
        // "key_notification_show_hot"; for example a stored 4 becomes 0 with the hotword mark
        // visible, and any other value leaves both marks hidden and the setting untouched.
        hotwordIcon.setVisibility(View.INVISIBLE);
        pushIcon.setVisibility(View.INVISIBLE);
        int index = PublicSettingManager.getInstance().getInt("key_notification_type", 0);
        if (index == 0) {
            hotwordIcon.setVisibility(View.VISIBLE);
        } else if (index == 1) {
            pushIcon.setVisibility(View.VISIBLE);
        } else if (index == 2) {
            PublicSettingManager.getInstance().setInt("key_notification_type", 0);
            hotwordIcon.setVisibility(View.VISIBLE);
        } else if (index == 3) {
            PublicSettingManager.getInstance().setBoolean("key_notification_show_hot", false);
            PublicSettingManager.getInstance().setInt("key_notification_type", 0);
            hotwordIcon.setVisibility(View.VISIBLE);
        } else if (index == 4) {
            PublicSettingManager.getInstance().setInt("key_notification_type", 0);
            hotwordIcon.setVisibility(View.VISIBLE);
        }

        // Children are added in this order: hotword frame, spacer, push frame.
        contentLayout.addView(hotwordLayout, hotwordLayoutParams);
        contentLayout.addView(blankLayout, blankLayoutParams);
        contentLayout.addView(pushLayout, leftLayoutParams);

        // Uses the same default expression as the switch so both agree; INVISIBLE keeps the hidden
        // views' space, so the layout does not shift when they are shown again.
        if (!PublicSettingManager.getInstance().getBoolean("key_notification_show",
                !QBContext.getInstance().getService(IConfigService.class).notificationDefClose())) {
            //通知栏提醒关闭状态下，这两个控件不显示
            descText.setVisibility(View.INVISIBLE);
            contentLayout.setVisibility(View.INVISIBLE);
        }

        // Added after descText so the options appear below the description.
        addView(contentLayout);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view ids set in initViews: 0 for the switch row, 1 and 2 for the
        // options.
        int id = v.getId();
        switch (id) {

            case 0:
                // Toggling goes through the switch so the OnSwitchListener handles persistence and
                // service calls in one place.
                notifySwitch.toggleSwitch();
                break;
            case 1://hot word
                // Option taps only act while notifications are on, and only when the stored type
                // differs from the tapped one, so tapping the already selected option does
                // nothing.
                if (PublicSettingManager.getInstance().getBoolean("key_notification_show",
                        !QBContext.getInstance().getService(IConfigService.class).notificationDefClose())) {
                    if (PublicSettingManager.getInstance().getInt("key_notification_type", 0) != 0) {

                        // Existing notifications are cleared and id 0x53 cancelled before the type
                        // changes, then the new type is stored, marks swapped and notifications
                        // re-enabled.
                        QBContext.getInstance().getService(INotificationService.class).clearNotifications();
                        QBContext.getInstance().getService(INotify.class).cancelNotification(
                                ContextHolder.getAppContext(), 0x53);

                        PublicSettingManager.getInstance().setBoolean("key_notification_show_hot", false);
                        PublicSettingManager.getInstance().setInt("key_notification_type", 0);
                        showView(hotwordIcon, 50);
                        hideView(pushIcon, 50);

                        QBContext.getInstance().getService(INotificationService.class)
                                .setNotificationEnabled(ContextHolder.getAppContext(), true);
                    }
                }
                break;
            case 2://push
                if (PublicSettingManager.getInstance().getBoolean("key_notification_show",
                        !QBContext.getInstance().getService(IConfigService.class).notificationDefClose())) {
                    // Guard for the push option: skipped when type is already 1.
                    if (PublicSettingManager.getInstance().getInt("key_notification_type", 0) != 1) {

                        // register or unregister
                        if (PublicSettingManager.getInstance().getInt("key_notification_type", 0) == 0) {
                            PublicSettingManager.getInstance().setBoolean("key_notification_hotword_register", false);
                        }

                        QBContext.getInstance().getService(INotificationService.class).clearNotifications();
                        QBContext.getInstance().getService(INotify.class).cancelNotification(
                                ContextHolder.getAppContext(), 0x53);

                        PublicSettingManager.getInstance().setBoolean("key_notification_show_hot", false);
                        PublicSettingManager.getInstance().setInt("key_notification_type", 1);

                        showView(pushIcon, 50);
                        hideView(hotwordIcon, 50);

                        QBContext.getInstance().getService(INotificationService.class)
                                .setNotificationEnabled(ContextHolder.getAppContext(), true);


                    }
                }
                break;


            default:
                break;
        }
    }
}
