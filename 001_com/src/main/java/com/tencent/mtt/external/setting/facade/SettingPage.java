package com.tencent.mtt.external.setting.facade;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.browser.setting.item.SettingItemConfig;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBRadioGroup;
import com.tencent.mtt.uifw2.base.ui.widget.QBSingleChoiceGroup;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.xiafan.R;

/**
 * Base of a settings page: a vertical list of rows with the shared spacing and item style, the
 * page's lifecycle hooks (called through SettingLifecycle by the settings controller) and the
 * listener that opens further pages.
 */
public class SettingPage extends QBLinearLayout implements SettingLifecycle {
    protected final int payState = ResourceUtils.getDimensionPixelSize(R.dimen.setting_page_top_margin);
    protected final int pageTopMargin = payState;
    protected final int contentTopMargin = payState;
    protected final int sectionMargin = ResourceUtils.getDimensionPixelSize(R.dimen.setting_desc_margin_top);
    protected final int mItemTopMargin = sectionMargin;
    protected final int mItemBottomMargin = sectionMargin;
    protected SettingItemConfig itemStyle = SettingItemConfig.getInstance();
    protected SettingItemConfig itemConfig = itemStyle;
    protected SettingItemConfig mItemTheme = itemStyle;
    protected long mLastClickTime = 0;
    protected SettingPageListener settingListener;

    public SettingPage(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
    }

    public void setSettingListener(SettingPageListener listener) {
        settingListener = listener;
    }

    /** A grey explanatory text below a row. */
    protected QBTextView createDescriptionView() {
        QBTextView desc = new QBTextView(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int side = ResourceUtils.getDimensionPixelSize(R.dimen.setting_desc_margin_left);
        lp.setMargins(side, ResourceUtils.getDimensionPixelSize(R.dimen.setting_desc_margin_top), side, 0);
        desc.setLayoutParams(lp);
        desc.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.setting_desc_text_size));
        desc.setTextColorNormalIds(R.color.setting_desc_text_color);
        return desc;
    }

    /** A vertical group of rows; position 0 is the first group of the page (top margin). */
    protected QBLinearLayout createItemGroup(int position) {
        QBLinearLayout container = new QBLinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = position == 0 ? pageTopMargin : sectionMargin;
        container.setLayoutParams(lp);
        return container;
    }

    /** A section: 0 top, 1 middle, 2 bottom get their margins; anything else none. */
    protected QBLinearLayout createSectionLayout(int position) {
        QBLinearLayout section = new QBLinearLayout(getContext());
        section.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        if (position == 0 || position == 2) {
            lp.setMargins(0, sectionMargin, 0, 0);
        } else if (position == 1) {
            lp.setMargins(0, sectionMargin, 0, sectionMargin);
        }
        section.setLayoutParams(lp);
        return section;
    }

    /** A radio group with one item per label, below the page's top margin. */
    protected QBRadioGroup createRadioGroup(QBSingleChoiceGroup.OnItemSelectedListener listener, String... labels) {
        QBRadioGroup group = new QBRadioGroup(getContext(), listener);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = contentTopMargin;
        group.setLayoutParams(lp);
        for (String label : labels) {
            group.addItem(label);
        }
        return group;
    }

    /** Leaves a one-pixel line under a row, through which the group's background shows as a divider. */
    protected void applyDividerPadding(View row) {
        row.setPadding(0, 0, 0, 1);
    }

    /** Fades a view in over duration ms. */
    protected void showView(View v, int duration) {
        if (v == null) {
            return;
        }
        v.animate().cancel();
        if (v.getVisibility() != View.VISIBLE) {
            v.setAlpha(0f);
            v.setVisibility(View.VISIBLE);
        }
        v.animate().alpha(1f).setDuration(duration).start();
    }

    /** Fades a view out over duration ms; it keeps its place (INVISIBLE). */
    protected void hideView(final View v, int duration) {
        if (v == null) {
            return;
        }
        v.animate().cancel();
        v.animate().alpha(0f).setDuration(duration).withEndAction(new Runnable() {
            @Override
            public void run() {
                v.setVisibility(View.INVISIBLE);
            }
        }).start();
    }

    /** Fades the page in when it is added after the window was shown. */
    public void startShowAnimation() {
        setAlpha(0f);
        animate().alpha(1f).setDuration(200).start();
    }

    @Override
    public void switchSkin() {
        super.switchSkin();
        onSkinChanged();
    }

    public void onSkinChanged() {
    }

    public void active() {
    }

    public void deactive() {
    }

    public void refresh() {
    }

    public void onStart() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    public void onShow() {
    }

    public void onDismiss() {
    }

    public void onPageStart() {
    }

    public void onPageStop() {
    }

    public void onPageActive() {
    }

    public void onPageDeactive() {
    }

    /** Called when the page is left; returns true if it wants to keep the window. */
    public boolean onWindowClosing() {
        return false;
    }

    @Override
    public void onPageEnter() {
        onStart();
        onPageStart();
        onShow();
        active();
        onPageActive();
    }

    @Override
    public void onPageLeave() {
        deactive();
        onPageDeactive();
        onDismiss();
        onPageStop();
        onPause();
        onWindowClosing();
    }

    @Override
    public void onActive() {
        onResume();
    }

    @Override
    public void onFocus() {
        refresh();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
