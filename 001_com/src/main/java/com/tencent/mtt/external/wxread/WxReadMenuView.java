/*
 * Builds a bottom bar of four items that share its width: history, action, menu, and a text-only
 * entry for opening in Weixin. History opens the history page in a new window and clears a
 * first-run badge kept in user settings. Action and menu hand their clicks to the listener given
 * to the constructor. The last item launches the window component extension when one is
 * registered. The view registers itself with BrowserWindowManager while attached and removes
 * itself on detach.
 */
package com.tencent.mtt.external.wxread;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.common.manifest.AppManifest;
import com.tencent.mtt.WindowComponentExtension;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.browser.setting.manager.UserSettingManager;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.browser.window.PageFrame;
import com.tencent.mtt.browser.window.WindowEventListener;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.uifw2.base.ui.widget.QBCheckBox;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.xiafan.R;

public class WxReadMenuView extends QBLinearLayout implements WindowEventListener {
    /**
     * Resolved once when the class loads; the history badge padding and offsets below are
     * multiples of it.
     */
    private static int itemSpacing = ResourceUtils.getDimensionPixelOffset(R.dimen.spacingUnit);
    static int titleHeight = ResourceUtils.getDimensionPixelSize(R.dimen.titleBarHeight);

    private QBCheckBox historyItem;
    private QBCheckBox actionItem;
    private QBCheckBox menuItem;

    /**
     * The listener may be null, in which case the action and menu items do nothing beyond their
     * own logging.
     */
    public WxReadMenuView(Context context, final View.OnClickListener listener) {
        super(context, false);
        setBackgroundNormalIds(R.drawable.bottomBarBackground, 0);

        //浏览历史
        historyItem = new QBCheckBox(context, 3, false);
        // The ids 4, 5 and 3 let a shared listener tell the items apart, since action and menu
        // pass their own views to it.
        historyItem.setId(4);
        historyItem.imageView.setImageNormalPressIntIds(R.drawable.historyIcon, 0, 0,
                R.color.pressedColor);
        historyItem.textView.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.smallTextSize));
        historyItem.textView.setTextColorNormalPressIds(R.color.itemTextColor, R.color.pressedColor);
        historyItem.textView.setText(R.string.historyLabel);
        // the top-right badge stays until the history page has been opened once
        if(UserSettingManager.getInstance().getBoolean(WXReadPrefKeys.freshStartKey, true)){
            historyItem.imageView.setPadding(itemSpacing*10, 0, itemSpacing*10, 0);
            historyItem.imageView.setNeedtopRightIcon(true, null, itemSpacing*3, itemSpacing*11);
        }
        historyItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is cleared only while it is still true, so later clicks open the page
                // without writing the setting again.
                new WindowRequest("qb://wxread/history/").setNewWindow(true).dispatch();
                if (UserSettingManager.getInstance().getBoolean(WXReadPrefKeys.freshStartKey, true)) {
                    UserSettingManager.getInstance().setBoolean(WXReadPrefKeys.freshStartKey, false);
                    historyItem.imageView.setNeedTopRightIcon(false);
                }
                StatManager.getInstance().statUserAction("BVWX04");
            }

        });
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        params.weight = 1;
        // Each item uses weight 1, so the four children split the bar evenly.
        addView(historyItem, params);

        actionItem = new QBCheckBox(context, 3, false);
        actionItem.imageView.setImageNormalPressIntIds(R.drawable.actionIcon, 0, 0,
                R.color.pressedColor);
        actionItem.textView.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.smallTextSize));
        actionItem.textView.setTextColorNormalPressIds(R.color.itemTextColor, R.color.pressedColor);
        actionItem.textView.setText(R.string.actionLabel);
        actionItem.setId(5);

        actionItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The action view is forwarded so the listener sees id 5; the stat is logged even
                // when there is no listener.
                if (listener != null)
                    listener.onClick(actionItem);
                StatManager.getInstance().statUserAction("BVWX05");
            }

        });
        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        params.weight = 1;
        addView(actionItem, params);

        menuItem = new QBCheckBox(context, 3, false);
        // The menu hands its clicks straight to the listener, so no stat is logged for it, and
        // with a null listener it has no click handler at all.
        if (listener != null) {
            menuItem.setOnClickListener(listener);
        }
        menuItem.setId(3);
        menuItem.imageView.setImageNormalPressIntIds(R.drawable.menuIcon, 0, 0,
                R.color.pressedColor);
        menuItem.textView.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.smallTextSize));
        menuItem.textView.setTextColorNormalPressIds(R.color.itemTextColor, R.color.pressedColor);
        menuItem.textView.setText(R.string.menuLabel);

        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        params.weight = 1;
        addView(menuItem, params);

        // This item has a label but no icon, wrapped in a vertical layout that takes the click.
        QBTextView openInWeixin = new QBTextView(context);
        openInWeixin.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.smallTextSize));
        openInWeixin.setGravity(Gravity.CENTER);
        openInWeixin.setTextColorNormalPressIds(R.color.itemTextColor, R.color.pressedColor);
        openInWeixin.setText(R.string.openInWeixinLabel);

        QBLinearLayout item = new QBLinearLayout(context);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The lookup can return null when no implementation is registered; the click is
                // then only logged.
                WindowComponentExtension ext = AppManifest.getInstance().queryExtension(WindowComponentExtension.class, null);
                if (ext != null)
                    ext.launch();
                StatManager.getInstance().statUserAction("BVWX07");

            }
        });
        item.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                ResourceUtils.getDimensionPixelOffset(R.dimen.itemHeight));
        layout.topMargin = ResourceUtils.getDimensionPixelOffset(R.dimen.itemTopMargin);
        layout.gravity = Gravity.CENTER_HORIZONTAL;
        // The label fills the wrapper's width so its centred gravity centres the text.
        item.addView(openInWeixin, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        params.weight = 1;
        addView(item, params);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while on screen, paired with the removal in onDetachedFromWindow.
        BrowserWindowManager.getInstance().addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removed before the superclass detaches, so the manager stops reaching this view once it
        // leaves the window, and each reattach registers it again.
        BrowserWindowManager.getInstance().removeListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onPageAdded(PageFrame page, boolean changed) {

    }

    @Override
    public void onPageActivated(PageFrame page) {

    }

    @Override
    public void onPageRemoved(PageFrame frame) {

    }
}
