/*
 * Title bar for the account center: a horizontal row of a back button, a single-line title and an
 * empty view as wide as the back button. The spacer balances the back button, so the weighted
 * title's centered text lands at the middle of the bar. Colors come from skin resource ids.
 * switchSkin reapplies them and clears the bar background ids when a wallpaper skin is active.
 */
package com.tencent.mtt.browser.account.login;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.mtt.base.functionwindow.titlebar.BackContainer;
import com.tencent.mtt.base.functionwindow.titlebar.BackIcon;
import com.tencent.mtt.base.functionwindow.titlebar.TitleTextView;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.browser.setting.manager.SkinManager;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.xiafan.R;

public class AccountCenterTitleBar extends QBLinearLayout {
    private BackContainer backContainer;
    private QBTextView titleView;

    public AccountCenterTitleBar(Context context) {
        super(context);

        // The height uses the same titleBarHeight dimension that AccountCenterPage uses as the
        // body's top margin, so the body starts where the bar ends.
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ResourceUtils.getDimensionPixelSize(R.dimen.titleBarHeight)));
        int mInitSkinRes = R.color.titleBarBackground;
        setBackgroundNormalIds(0, mInitSkinRes);

        backContainer = new BackContainer(context, false);
        backContainer.setOrientation(LinearLayout.HORIZONTAL);
        backContainer.setFocusable(false);
        backContainer.setGravity(Gravity.CENTER_VERTICAL);
        backContainer.setPadding(ResourceUtils.getDimensionPixelSize(R.dimen.backButtonPaddingLeft), 0, 0, 0);
        backContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back handling is left to the framework: the click only forwards message 5
                // through IFrameworkDelegate.
                QBContext.getInstance().getService(IFrameworkDelegate.class).handleMttMessage(5, 0, 0, null, 0L);
            }
        });
        BackIcon backIcon = new BackIcon(context);

        LinearLayout.LayoutParams backIconParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        backIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        int textSkinResId = R.color.backIconTint;
        backIcon.setImageNormalPressDisableIntIds(R.drawable.backIcon, textSkinResId, 0,
            R.color.backIconPressedBackground, 0, 255);
        backContainer.addView(backIcon, backIconParam);

        // A fixed width from backButtonWidth, reused for the spacer at the end, keeps both sides
        // of the title equal.
        LinearLayout.LayoutParams button1Param = new LinearLayout.LayoutParams(ResourceUtils.getDimensionPixelSize(R.dimen.backButtonWidth), LayoutParams.MATCH_PARENT);
        button1Param.gravity = Gravity.CENTER_VERTICAL;
        addView(backContainer, button1Param);

        titleView = new TitleTextView(context);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setFocusable(false);
        titleView.setUseMaskForNightMode(true);

        // Width 0 with weight 1 gives the title all the space left between the two fixed-width
        // views.
        LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        textParam.gravity = Gravity.CENTER_HORIZONTAL;
        titleView.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.titleTextSize));
        int resId = R.color.titleText;
        titleView.setTextColorNormalIds(resId);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView, textParam);

        // Empty spacer; without it the title's center would shift right by half the back button's
        // width.
        View view = new View(context);
        LinearLayout.LayoutParams buttonParam = new LinearLayout.LayoutParams(ResourceUtils.getDimensionPixelSize(R.dimen.backButtonWidth), LayoutParams.MATCH_PARENT);
        addView(view, buttonParam);
    }

    /**
     * Only the text changes; long titles are cut with an ellipsis at the end.
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void switchSkin() {
        super.switchSkin();
        // With a wallpaper skin both background ids are set to 0 instead of the title bar color;
        // otherwise the normal title bar color is restored.
        if (!SkinManager.getInstance().hasWallpaperSkin) {
            int mInitSkinRes = R.color.titleBarBackground;
            setBackgroundNormalIds(0, mInitSkinRes);
        } else {
            setBackgroundNormalIds(0, 0);
        }

        // The title color is set again so it follows the new skin.
        int resId = R.color.titleText;
        titleView.setTextColorNormalIds(resId);
    }
}
