/*
 * Shows a switch bound to UserSettingManager's setting switch, plus an example image and a tip
 * text. Toggling records one of two user-action stats, stores the new value, then sends message 19
 * to IFrameworkDelegate. A tap on the switch row (id 0) flips the switch through onClick, which
 * fires the same listener. The example image is tinted with the wallpaper mask color under a
 * wallpaper skin and dimmed on the default skin.
 */
package com.tencent.mtt.external.setting;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.facade.IUserActionStatServer;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.browser.setting.item.SettingItemConfig;
import com.tencent.mtt.browser.setting.item.SettingItemView;
import com.tencent.mtt.browser.setting.manager.SkinManager;
import com.tencent.mtt.browser.setting.manager.UserSettingManager;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.external.setting.facade.SettingPage;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewHelper;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBSwitch;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.xiafan.R;

final class UserSettingView extends SettingPage implements View.OnClickListener {

    private SettingItemView switchView;
    private QBImageView m_imageView;

    public UserSettingView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        switchView = new SettingItemView(context, 100, 100, SettingItemConfig
                .getInstance());
        switchView.setId(0);
        switchView.showSwitch(true, new QBSwitch.OnSwitchListener() {
            @Override
            public void onSwitch(View buttonView, boolean isChecked) {
                if (isChecked) {
                    QBContext.getInstance().getService(IUserActionStatServer.class).statUserAction(353);
                } else {
                    QBContext.getInstance().getService(IUserActionStatServer.class).statUserAction(354);
                }

                // The value is saved before the framework message is sent.
                UserSettingManager.getInstance().setSettingSwitch(isChecked);
                QBContext.getInstance().getService(IFrameworkDelegate.class).handleMttMessage(19, 0, 0, null, 0L);
            }
        });
        // The initial state comes from UserSettingManager, so the switch matches the stored value
        // whenever the page is built.
        switchView.setSwitchOn(UserSettingManager.getInstance().getSettingSwitch());
        switchView.setText(ResourceUtils.getString(R.string.setting_user_switch));
        switchView.setOnClickListener(this);
        // pageTopMargin comes from SettingPage and spaces the switch from the top of the page.
        switchView.setMargins(0, pageTopMargin, 0, 0);
        addView(switchView);

        m_imageView = new QBImageView(context);
        m_imageView.setScaleType(ImageView.ScaleType.CENTER);
        if (SkinManager.getInstance().hasWallpaperSkin) {
            try {
                // With a wallpaper skin the bitmap is tinted and its target density set to the
                // screen's, so it is scaled like a resource drawable.
                BitmapDrawable drawable = new BitmapDrawable(BitmapUtils.tintBitmap(
                        ResourceUtils.getBitmap(R.drawable.setting_example_image), ResourceUtils.getColor(R.color.wallpaper_mask_color)));
                drawable.setTargetDensity(ResourceUtils.getDensityDpi());
                m_imageView.setImageDrawable(drawable);
            } catch (OutOfMemoryError e) {

            }
        } else {
            m_imageView.setImageDrawable(ResourceUtils.getDrawable(R.drawable.setting_example_image));
        }

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, ResourceUtils.getDimensionPixelSize(R.dimen.setting_example_image_height));
        lp.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.setting_desc_margin_top);
        m_imageView.setLayoutParams(lp);

        float alpha = 1;
        // The default skin uses alpha 128/255, about 0.5; any other skin uses 1.
        if (SkinManager.getInstance().isDefaultSkin()) {
            alpha = (float) 128 / 255;
        } else {
            alpha = 1;
        }
        ViewHelper.setAlpha(m_imageView, alpha);
        // createDescriptionView comes from SettingPage and gives the tip the page's shared
        // description style.
        QBTextView exampleTxt = createDescriptionView();
        exampleTxt.setText(ResourceUtils.getString(R.string.setting_example_image_tip));
        addView(exampleTxt);
    }

    @Override
    public void onClick(View v) {
        // Only id 0, the switch row, is handled; other ids are ignored.
        switch (v.getId()) {
            case 0: {
                switchView.toggleSwitch();
                break;
            }
            default:
                break;
        }
    }
}
