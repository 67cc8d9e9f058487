/*
 * Shows a panel that reports whether a security app is installed and switched on, drawing a ring
 * icon, a title, an action button and a description from the install state that ISecurityManager
 * returns. The constructor picks a panel height and scale from the screen shape, builds the views
 * and renders the current state once. While the page is active it is registered as a
 * SecurityAppListener, so install and removal callbacks, like refresh, re-run updateView. Clicking
 * the button launches the app or records a stat, depending on the state, and may set
 * pendingInstall, which changes how an unknown state is drawn.
 */
package com.tencent.mtt.external.setting.safety;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.common.utils.GdiMeasureImpl;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.functionwindow.BusinessContext;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.browser.security.facade.ISecurityManager;
import com.tencent.mtt.browser.security.facade.state.InstallState;
import com.tencent.mtt.browser.setting.item.SettingItemConfig;
import com.tencent.mtt.browser.setting.item.SettingItemView;
import com.tencent.mtt.external.setting.facade.SettingPage;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.uifw2.base.ui.gfw.drawable.DrawableFactory;
import com.tencent.mtt.uifw2.base.ui.widget.ImageResIds;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.xiafan.R;


/**
 * Listens to the install state of the third party security app and refreshes the panel according to it.
 */
public final class SafetyDeepDefenseSettingView extends SettingPage implements View.OnClickListener, com.tencent.mtt.browser.security.facade.SecurityAppListener
{
    /**
     * Set to true by onClick when the user asks to turn protection on from the off or unknown
     * state, and never reset to false after construction; while true, updateView draws
     * INSTALL_UNKNOWN as on.
     */
    public boolean pendingInstall;
    BusinessContext page;
    SettingItemView actionButton;
    QBTextView descView;
    final int spacing = 4;
    QBImageView iconView;
    QBTextView titleView;
    /**
     * Multiplier for the icon size, the icon top margin, the title top margin and the title text
     * size; the button and the description are not scaled.
     */
    float scale;
    int panelHeight;
    QBLinearLayout container;

    public SafetyDeepDefenseSettingView(Context context, Bundle data, BusinessContext page)
    {
        super(context);
        int swidth = GdiMeasureImpl.getScreenWidth(ContextHolder.getAppContext());
        int sheight = GdiMeasureImpl.getScreenHeight(ContextHolder.getAppContext());
        // True unless the short side divided by the long side, times 10000 and truncated, equals
        // 5625, which is a 9:16 screen such as 1080x1920 (0.5625); a 720x1440 screen gives 5000,
        // so it is true, and a non-positive width or height gives false.
        boolean portLand = (swidth > 0 && sheight > 0) ? (((int) (((swidth >= sheight) ? ((float) sheight / swidth) : ((float) swidth / sheight)) * (float) 10000)) != 5625) : false;
        if (!portLand)
        {
            // On a 9:16 screen, or when the screen size is not known, the panel uses its dimension
            // resource unscaled.
            panelHeight = ResourceUtils.getDimensionPixelSize(R.dimen.deep_defense_panel_height);
            scale = 1f;
        } else
        {
            // Other shapes size the panel to 38.75% of the longer side and scale the children to
            // match: a 1440 px side gives 558 px, and a 500 px resource would then give a scale of
            // 1.116.
            panelHeight = (int) ((float) Math.max(swidth, sheight) * 0.3875f);
            scale = panelHeight / (float) ResourceUtils.getDimensionPixelSize(R.dimen.deep_defense_panel_height);
        }
        pendingInstall = false;
        this.page = page;
        // Field initializers such as iconSize = -1 and the handler have already run at this point,
        // so initViews can overwrite iconSize and rely on it.
        initViews();
    }

    public void initViews()
    {
        Context context = getContext();
        container = new QBLinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, panelHeight);
        container.setLayoutParams(params);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER_HORIZONTAL);
        container.setBackgroundNormalIds(ImageResIds.NONE, R.color.card_background);
        addView(container);

        iconView = new QBImageView(context);
        // Assigning iconSize here is what lets getRingDrawable build drawables; the updateView
        // call at the end of this method depends on it.
        iconSize = (int) (ResourceUtils.getDimensionPixelSize(R.dimen.deep_defense_icon_size)*scale);
        params = new LinearLayout.LayoutParams(iconSize, iconSize);
        int topMargin = (int) (ResourceUtils.getDimensionPixelSize(R.dimen.deep_defense_icon_top_margin)*scale);
        params.topMargin = topMargin;
        iconView.setLayoutParams(params);
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        iconView.setUseMaskForNightMode(true);
        container.addView(iconView);

        titleView = new QBTextView(context);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        topMargin = (int) (ResourceUtils.getDimensionPixelSize(R.dimen.deep_defense_title_top_margin)*scale);
        params.topMargin=topMargin;
        titleView.setLayoutParams(params);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        titleView.setIncludeFontPadding(false);
        float f= ResourceUtils.getDimensionPixelSize(R.dimen.text_size_title);
        titleView.setTextSize(f*scale);
        container.addView(titleView);

        // Id 1 is the value onClick checks to recognize this button.
        actionButton = new SettingItemView(context, 101, 103, SettingItemConfig.getInstance());
        actionButton.setId(1);
        int height = ResourceUtils.getDimensionPixelSize(R.dimen.deep_defense_button_height);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.deep_defense_button_top_margin);
        params.topMargin = topMargin;
        actionButton.setLayoutParams(params);
        actionButton.setGravity(Gravity.CENTER);
        actionButton.setEnabled(true);
        actionButton.setClickable(true);
        actionButton.setFocusable(true);
        actionButton.setOnClickListener(this);
        // The button and the description are added to the page itself, below the fixed-height
        // container rather than inside it.
        addView(actionButton);

        descView = new QBTextView(context);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int leftMargin = ResourceUtils.getDimensionPixelSize(R.dimen.deep_defense_desc_side_margin);
        int rightMargin = leftMargin;
        topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.deep_defense_desc_top_margin);
        params.leftMargin = leftMargin;
        params.rightMargin = rightMargin;
        params.topMargin = topMargin;
        descView.setLayoutParams(params);
        descView.setGravity(Gravity.TOP | Gravity.LEFT);
        descView.setIncludeFontPadding(false);
        descView.setTextColorNormalIntIds(R.color.text_secondary);
        f= ResourceUtils.getDimensionPixelSize(R.dimen.text_size_desc);
        descView.setTextSize(f);
        addView(descView);

        updateView();
    }

    // 1：禁用按钮；2：关闭当前页
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg)
        {
            // Runs on the main thread. Message 1 disables the button and shows the disabled text;
            // updateView later changes only the text, so the button stays disabled. Message 2 goes
            // back only when a page context was supplied.
            switch (msg.what)
            {
                case 0x0001:
                    actionButton.setEnabled(false);
                    actionButton.setClickable(false);
                    actionButton.setFocusable(false);
                    String text= ResourceUtils.getString(R.string.deep_defense_button_disabled);
                    actionButton.setText(text);
                    break;
                case 0x0002:
                    // 移除当前页
                    if(page!=null) {
                        LogUtils.d("SafetyDeepDefenseSettingView", "下载结束，移出当前页，回到前一页");
                        page.back();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void refresh()
    {
        updateView();
    }

    /**
     * 根据安全软件的安装状态刷新界面；未安装和状态未知时总是刷新，其余状态仅在变化时刷新
     */
    public void updateView()
    {
        // All four views must exist; calls that arrive before initViews has assigned them do
        // nothing.
        if (iconView != null && titleView != null && actionButton != null && descView != null)
        {
            InstallState newState = QBContext.getInstance().getService(ISecurityManager.class).getInstallState();
            // lastState starts as null, so the first call always renders; a repeated INSTALL_ON or
            // INSTALL_OFF is skipped.
            if (newState == InstallState.UNINSTALL || newState == InstallState.INSTALL_UNKNOWN || newState != lastState)
            {
                switch (newState)
                {
                    // Button text is not set for this state, so it keeps whatever text an earlier
                    // state left.
                    case UNINSTALL:
                        iconView.setImageDrawable(getRingDrawable(false));
                        titleView.setTextColorNormalIntIds(R.color.text_warning);
                        String titleText = ResourceUtils.getString(R.string.deep_defense_title_off);
                        titleView.setText(titleText);
                        String descStr = ResourceUtils.getString(R.string.deep_defense_desc_uninstalled);
                        descView.setText(descStr);
                        break;
                    case INSTALL_OFF:
                        iconView.setImageDrawable(getRingDrawable(false));
                        titleView.setTextColorNormalIntIds(R.color.text_warning);
                        titleText = ResourceUtils.getString(R.string.deep_defense_title_off);
                        titleView.setText(titleText);
                        String btnStr = ResourceUtils.getString(R.string.deep_defense_button_off);
                        actionButton.setText(btnStr);
                        descStr = ResourceUtils.getString(R.string.deep_defense_desc_off);
                        descView.setText(descStr);
                        break;
                    case INSTALL_UNKNOWN:
                        // 点击开启之后状态仍未知时，按已开启显示
                        if (!pendingInstall)
                        {
                            iconView.setImageDrawable(getRingDrawable(false));
                            titleView.setTextColorNormalIntIds(R.color.text_warning);
                            titleText = ResourceUtils.getString(R.string.deep_defense_title_off);
                            titleView.setText(titleText);
                            btnStr = ResourceUtils.getString(R.string.deep_defense_button_off);
                            actionButton.setText(btnStr);
                            descStr = ResourceUtils.getString(R.string.deep_defense_desc_off);
                            descView.setText(descStr);
                            break;
                        }
                    // Reached directly or by falling through from INSTALL_UNKNOWN when
                    // pendingInstall is true.
                    case INSTALL_ON:
                        iconView.setImageDrawable(getRingDrawable(true));
                        titleView.setTextColorNormalIntIds(R.color.text_highlight);
                        titleText = ResourceUtils.getString(R.string.deep_defense_title_on);
                        titleView.setText(titleText);
                        btnStr = ResourceUtils.getString(R.string.deep_defense_button_on);
                        actionButton.setText(btnStr);
                        descStr = ResourceUtils.getString(R.string.deep_defense_desc_on);
                        descView.setText(descStr);
                        break;
                    default:
                        break;

                }
                // Stored only after rendering; it is the value the next call compares against.
                lastState = newState;
            }
        }
    }
    InstallState lastState;
    /**
     * Each is built on first use and then reused; the icon size does not change after initViews,
     * so the cache is never rebuilt.
     */
    private LayerDrawable onDrawable,offDrawable;
    /**
     * 图标尺寸，-1表示尚未初始化
     */
    private int iconSize = -1;
    private Drawable getRingDrawable(boolean isOn)
    {
        // Before initViews sets the size there is nothing to draw, and setImageDrawable then
        // receives null.
        if (iconSize == -1)
            return null;
        Drawable backgroudDrawable, iconDrawable;
        // Example: iconSize 200 gives scanRadius 100 and strokeWidth 25; an 80x80 icon gives
        // startX = startY = (200 - 80) / 2 = 60, centering it.
        int scanRadius = iconSize >> 1;
        int strokeWidth = (Math.round(scanRadius * 0.25f));
        iconDrawable = ResourceUtils.getDrawable(R.drawable.deep_defense_icon);
        int startX = 0;
        int startY = 0;
        if (iconDrawable != null)
        {
            startX = (iconSize - iconDrawable.getIntrinsicWidth()) >> 1;
            startY = (iconSize - iconDrawable.getIntrinsicHeight()) >> 1;
        }
        if (isOn)
        {
            if (onDrawable == null)
            {
                backgroudDrawable = DrawableFactory.getOvalRingDrawable(scanRadius, ResourceUtils.getDimensionPixelSize(R.dimen.deep_defense_ring_width), 0x3375e53e);
                Drawable ringDrawable = DrawableFactory.getOvalRingDrawable(scanRadius, strokeWidth, 0, ResourceUtils.getColor(R.color.deep_defense_ring_on));
                // The two rings form one drawable that becomes layer 0 of an outer LayerDrawable,
                // so setLayerInset(1, ...) insets only the icon layer; without an icon the
                // two-ring drawable is used alone.
                onDrawable = new LayerDrawable(new Drawable[]
                        {backgroudDrawable, ringDrawable});
                if(iconDrawable != null)
                {
                    onDrawable = new LayerDrawable(new Drawable[]
                            {onDrawable, iconDrawable});
                    onDrawable.setLayerInset(1, startX, startY, startX, startY);
                }
            }
            return onDrawable;
        } else
        {
            if (offDrawable == null)
            {
                // Same layering as the on case, with the off colors.
                backgroudDrawable = DrawableFactory.getOvalRingDrawable(scanRadius, ResourceUtils.getDimensionPixelSize(R.dimen.deep_defense_ring_width), 0x33f44837);
                Drawable ringDrawable = DrawableFactory.getOvalRingDrawable(scanRadius, strokeWidth, 0, ResourceUtils.getColor(R.color.deep_defense_ring_off));
                offDrawable = new LayerDrawable(new Drawable[]
                        {backgroudDrawable, ringDrawable});
                if(iconDrawable != null)
                {
                    offDrawable = new LayerDrawable(new Drawable[]
                            {offDrawable, iconDrawable});
                    offDrawable.setLayerInset(1, startX, startY, startX, startY);
                }
            }
            return offDrawable;
        }
    }

    @Override
    public void active()
    {
        // The view is refreshed before listening, so changes made while the page was inactive are
        // shown. Listener registration is paired with removal in deactive.
        updateView();
        LogUtils.d("SafetyDeepDefenseSettingView", "active() 添加监听器");
        QBContext.getInstance().getService(ISecurityManager.class).addListener(this);
    }

    @Override
    public void deactive()
    {
        LogUtils.d("SafetyDeepDefenseSettingView", "deActive() 移除监听器");
        QBContext.getInstance().getService(ISecurityManager.class).removeListener(this);
    }

    @Override
    public void onClick(View view)
    {
        int viewId = view.getId();
        if (viewId == 1)
        {
            // The state is read fresh rather than taken from lastState, so the action matches the
            // service's current answer even if the panel was not redrawn.
            InstallState state = QBContext.getInstance().getService(ISecurityManager.class).getInstallState();
            switch (state)
            {
                case INSTALL_ON:
                    StatManager.getInstance().addStat("N459");
                    QBContext.getInstance().getService(ISecurityManager.class).launchSecurityApp(ContextHolder.getAppContext(), 8716289);
                    break;
                case INSTALL_OFF:
                case INSTALL_UNKNOWN:
                    StatManager.getInstance().addStat("H144");
                    QBContext.getInstance().getService(ISecurityManager.class).launchSecurityApp(ContextHolder.getAppContext(), 7798785);
                    // Makes the next updateView treat an unknown state as on, since the app was
                    // just launched to enable protection.
                    pendingInstall = true;
                    break;
                case UNINSTALL:
                    // With no app installed, the click only records a stat and launches nothing.
                    StatManager.getInstance().addStat("H143");
                    break;
            }
        }
    }

    @Override
    public void onSecurityAppAdded()
    {
        LogUtils.d("SafetyDeepDefenseSettingView", "qqpimsecure is added");
        // If the new state is on or off and equals lastState, nothing is redrawn.
        updateView();
    }

    @Override
    public void onSecurityAppRemoved()
    {
        LogUtils.d("SafetyDeepDefenseSettingView", "qqpimsecure removed");
        // UNINSTALL always redraws, so a removal is shown even when lastState already matches.
        updateView();
    }
}
