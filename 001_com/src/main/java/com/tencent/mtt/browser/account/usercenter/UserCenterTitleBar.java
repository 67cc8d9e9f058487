/*
 * Builds a title bar with a back button on the left, a centred one-line title and an optional
 * action text on the right, at a fixed height from resources. Clicking back sends a framework
 * message and hides the soft keyboard. The background follows the wallpaper-skin state both when
 * the bar is built and in switchSkin.
 */
package com.tencent.mtt.browser.account.usercenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.browser.setting.manager.SkinManager;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.xiafan.R;


public class UserCenterTitleBar extends QBRelativeLayout {
    private com.tencent.mtt.base.functionwindow.titlebar.BackContainer backButton;
    private QBTextView titleView = null;
    private QBTextView actionView = null;
    /**
     * Both sizes are in pixels, read from dimension resources once for the class and shared by
     * every instance.
     */
    private static final int textPadding = ResourceUtils.getDimensionPixelSize(R.dimen.d_9);
    private static final int endMargin = ResourceUtils.getDimensionPixelSize(R.dimen.d_11);

    public UserCenterTitleBar(Context context) {
        super(context);
        setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ResourceUtils.getDimensionPixelSize(R.dimen.sct_titlebar_height)));
        // With a wallpaper skin active no background is set, so the wallpaper shows through.
        // switchSkin clears the background to 0 in that case as well.
        if (!SkinManager.getInstance().hasWallpaperSkin) {
            setBackgroundNormalIds(0, R.color.titlebarBackground);
        }
        backButton = new com.tencent.mtt.base.functionwindow.titlebar.BackContainer(context, false);
        backButton.setOrientation(LinearLayout.HORIZONTAL);
        backButton.setFocusable(false);
        backButton.setGravity(Gravity.CENTER_VERTICAL);
        backButton.setPadding(ResourceUtils.getDimensionPixelSize(R.dimen.window_title_bar_back_or_close_btn_paddingleft), 0, 0, 0);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes message code 5 to the framework delegate first. It then hides the
                // keyboard using the button's window token, so a keyboard opened by the page does
                // not stay on screen after going back.
                QBContext.getInstance().getService(IFrameworkDelegate.class).handleMttMessage(5, 0, 0, null, 0);
                InputMethodManager imm = (InputMethodManager) backButton.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(backButton.getWindowToken(), 0);
            }

        });
        backButton.setContentDescription("UserCenterTitleBar_Back");
        com.tencent.mtt.base.functionwindow.titlebar.BackIcon backIcon = new com.tencent.mtt.base.functionwindow.titlebar.BackIcon(context);
        LinearLayout.LayoutParams backParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        backIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        int defaultForeground = R.color.titlebarIconNormal;
        backIcon.setImageNormalPressDisableIntIds(R.drawable.scanner_back_btn_n, defaultForeground, 0,
                R.color.qrcode_nav_text_n, 0, 255);
        backButton.addView(backIcon, backParams);
        // The back button is as wide as the title bar height dimension and as tall as the bar.
        LinearLayout.LayoutParams leftButtonParams = new LinearLayout.LayoutParams(ResourceUtils.getDimensionPixelSize(R.dimen.title_bar_height), LinearLayout.LayoutParams.MATCH_PARENT);
        leftButtonParams.gravity = Gravity.CENTER_VERTICAL;
        addView(backButton, leftButtonParams);
        titleView = new com.tencent.mtt.base.functionwindow.titlebar.TitleTextView(context);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setFocusable(false);
        titleView.setUseMaskForNightMode(true);
        // The title fills the whole bar, and its equal side margins (d_51) keep the centred text
        // clear of both edge controls.
        LayoutParams lparams = new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lparams.leftMargin = ResourceUtils.getDimensionPixelSize(R.dimen.d_51);
        lparams.rightMargin = ResourceUtils.getDimensionPixelSize(R.dimen.d_51);
        titleView.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.sct_titlebar_text_height));
        titleView.setTextColor(ResourceUtils.getColor(R.color.titlebarTitleText));
        titleView.setGravity(Gravity.CENTER);
        addView(titleView, lparams);
        actionView = new com.tencent.mtt.base.functionwindow.titlebar.TitleTextView(context);
        actionView.setSingleLine();
        actionView.setPadding(textPadding, textPadding, textPadding, textPadding);
        actionView.setTextColorNormalPressIds(R.color.titlebar_title, R.color.titlebar_title_press);
        actionView.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.sct_titlebar_save_height));
        actionView.setEllipsize(TextUtils.TruncateAt.END);
        actionView.setUseMaskForNightMode(true);
        LayoutParams lparams2 = new LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The action text sits at the right edge, centred vertically and inset by endMargin.
        lparams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lparams2.addRule(RelativeLayout.CENTER_VERTICAL);
        lparams2.rightMargin = endMargin;
        addView(actionView, lparams2);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Text made only of digits hides the action view. Any other text shows the view with that
     * text.
     */
    public void setActionText(String actionText) {
        if(actionView != null) {
            if (TextUtils.isDigitsOnly(actionText)) {
                actionView.setVisibility(View.GONE);
            } else {
                actionView.setVisibility(View.VISIBLE);
                actionView.setText(actionText);
            }
        }
    }

    public void setActionClickListener(View.OnClickListener listener) {
        if(actionView != null) {
            actionView.setOnClickListener(listener);
        }
    }

    /**
     * Reapplies the background and title colour for the new skin. The action text keeps the normal
     * and pressed colour ids set in the constructor and is not changed here.
     */
    @Override
    public void switchSkin() {
        super.switchSkin();
        if (!SkinManager.getInstance().hasWallpaperSkin) {
            setBackgroundNormalIds(0, R.color.titlebarBackground);
        } else {
            setBackgroundNormalIds(0, 0);
        }
        titleView.setTextColor(ResourceUtils.getColor(R.color.titlebarTitleText));
    }

}
