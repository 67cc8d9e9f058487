/*
 * Builds one row of the download list for a single special entry: an icon, a one-line title and a
 * trailing action icon packed into an ItemContentLayout that becomes the holder's content view.
 * updateState records the action type and matches the enabled state and action icon to edit mode.
 * For state 1 it also fills the icon and title from the installed app whose package name
 * DownloadBusinessExecutor supplies. onClickItem reads the same stored action type, so updateState
 * has to run first for a click to do anything. The two edit-mode callbacks repeat the enable and
 * visibility toggling done in updateState.
 */
package com.tencent.mtt.browser.download.bt;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.common.data.filetype.DownloadFileTypeUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.QSize;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.DLMttFileUtils;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.browser.download.business.DownloadBusinessExecutor;
import com.tencent.mtt.browser.download.notification.DownloadTaskManager;
import com.tencent.mtt.browser.setting.manager.SkinManager;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ItemViewHolder;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ItemContentLayout;
import com.tencent.xiafan.R;

public class DownloadBTFileItem2 extends ItemViewHolder {

    private QBImageView iconView = null;
    private QBTextView nameView = null;
    private QBImageView actionView = null;
    ItemContentLayout container = null;

    protected Drawable icon = null;
    protected int iconWidth = 0;
    protected int iconHeight = 0;
    DownloadItemHolder itemInfo = null;

    private String taskName;
    private FrameLayout iconContainer = null;

    /**
     * Set by updateState and read by onClickItem; it stays 0 until updateState runs, and 0 matches
     * no case, so clicks before that do nothing.
     */
    private int actionType = 0;
    /**
     * Time in milliseconds of the last click seen, whether it was ignored or not; starting at 0
     * lets the first click pass the 500 ms check.
     */
    private long lastClickTime = 0;

    DownloadTaskManager downloadManager = null;

    public DownloadBTFileItem2(Context context, DownloadTaskManager manager, DownloadItemHolder info) {
        super();
        downloadManager = manager;
        itemInfo = info;
        mDefaultChangeModeAnimation = false;

        LinearLayout.LayoutParams super_item_param = new LinearLayout.LayoutParams(0, -2);

        super_item_param.weight = 1.0f;

        {
            container = new ItemContentLayout(context);
            // Only horizontal padding is set; the row gets no vertical padding here.
            container.setPadding(ResourceUtils.getDimensionPixelSize(R.dimen.itemPaddingLeft), 0, ResourceUtils.getDimensionPixelOffset(R.dimen.itemPaddingRight), 0);
        }

        {
            iconContainer = new FrameLayout(context);
            // The file-type icon size is fetched once and reused for both the left icon and the
            // trailing action icon, so the two render at the same width and height.
            QSize size = DLMttFileUtils.getDownloadFileTypeIconSize(context);
            iconWidth = size.mWidth;
            iconHeight = size.mHeight;
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(iconWidth, iconHeight);
            param.gravity = Gravity.CENTER_VERTICAL;
            param.setMargins(0, 0, ResourceUtils.getDimensionPixelSize(R.dimen.iconMargin), 0);
            iconView = new QBImageView(context);
            iconView.setUseMaskForNightMode(true);
            FrameLayout.LayoutParams param1 = new FrameLayout.LayoutParams(iconWidth, iconHeight);
            param1.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            param1.setMargins(0, 0, 0, 0);
            iconView.setLayoutParams(param1);
            iconContainer.addView(iconView);
            container.addItemView(iconContainer, param, 1);
        }
        {
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(-1, -2);
            param.setMargins(0, 0, 0, 0);
            nameView = new QBTextView(context);
            nameView.setSingleLine(true);
            // valueOf("MIDDLE") resolves to TruncateAt.MIDDLE, so a long title keeps its start and
            // end and loses characters from the middle.
            nameView.setEllipsize(TruncateAt.valueOf("MIDDLE"));
            nameView.setGravity(Gravity.LEFT);
            nameView.setTextColorNormalPressDisableIds(
                    R.color.itemTitleColor, 0, 0, 128);
            nameView.setTextSize(ResourceUtils.getTextSize(R.dimen.itemTitleTextSize));
            container.addItemView(nameView, param, 2);
        }

        {
            actionView = new QBImageView(context);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(iconWidth, iconHeight);
            param.setMargins(ResourceUtils.getDimensionPixelOffset(R.dimen.actionIconMarginLeft), 0, 0, 0);
            container.addItemView(actionView, param, 4);
            actionView.setImageNormalIntIds(R.drawable.actionIcon, R.color.actionIconMaskColor);
        }
        mContentView = container;
    }

    public void updateState(int state) {
        actionType = state;
        // Edit mode greys out the row and removes the action icon; GONE rather than INVISIBLE also
        // frees the space the icon took in the row.
        if (itemInfo.isEditMode()) {
            setEnable(false);
            nameView.setEnabled(false);
            actionView.setVisibility(View.GONE);
        } else {
            setEnable(true);
            nameView.setEnabled(true);
            actionView.setVisibility(View.VISIBLE);
        }

        switch (state) {
            case 1:
                DownloadFileTypeUtils.getFileType("filename.apk");
                try {
                    // getApplicationIcon throws when the package is not installed; the catch then
                    // skips both setTitle and setIcon, leaving the previous title and icon in
                    // place.
                    icon = downloadManager.getContext().getPackageManager().getApplicationIcon(DownloadBusinessExecutor.getDispatchMarketPackageName());
                    setTitle("高速下载任务");
                    setIcon(icon);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * The alpha is applied to the drawable before it is handed to the view, and the view is then
     * sized to the same icon dimensions used in the constructor.
     */
    public void setIcon(Drawable icon) {
        this.icon = icon;
        updateIconAlpha();
        iconView.setImageDrawable(this.icon);
        iconView.setImageSize(iconWidth, iconHeight);
    }

    public void setTitle(String title) {
        // A null or empty title falls back to the default title string, so the row never shows
        // blank text.
        if (TextUtils.isEmpty(title)) {
            taskName = ResourceUtils.getString(R.string.defaultTaskTitle);
        } else {
            taskName = title;
        }
        // The event is reported on every call, including the fallback case, not only when the
        // title changes.
        StatManager.getInstance().reportEvent("ARNX20_" + DownloadBusinessExecutor.getDispatchMarketPackageName());
        nameView.setText(taskName);
    }

    /**
     * The default skin draws the icon at half opacity (128 of 255) and any other skin draws it
     * fully opaque; the alpha is set on the drawable object itself rather than on the view.
     */
    void updateIconAlpha() {
        if (icon != null) {
            if (SkinManager.getInstance().isDefaultSkin()) {
                icon.setAlpha(128);
            } else {
                icon.setAlpha(255);
            }
        }
    }


    public void onClickItem() {
        LogUtils.d("DownloadBTFileItem", "onClickItem");
        long now = System.currentTimeMillis();
        // Ignore repeated clicks within 500 ms.
        if (now - lastClickTime <= 500) {
            // Refreshing the timestamp on an ignored click means a run of clicks each under 500 ms
            // apart stays ignored until a pause; with clicks at 0, 400 and 800 ms only the first
            // one acts.
            lastClickTime = now;
            return;
        }

        lastClickTime = now;

        switch (actionType) {
            case 1:
                try {
                    DownloadBusinessExecutor.openMarketDownloadList();
                    // The event is reported only after openMarketDownloadList returns without
                    // throwing; any Throwable from either call is printed and the click ends
                    // quietly.
                    StatManager.getInstance().reportEvent("ARNX21_" + DownloadBusinessExecutor.getDispatchMarketPackageName());

                } catch (Throwable e) {
                    e.printStackTrace();
                }

                break;
        }
    }

    @Override
    public void customEnterEditMode(boolean arg0) {
        setEnable(false);
        nameView.setEnabled(false);
        actionView.setVisibility(View.GONE);
    }

    @Override
    public void customExitEditMode() {
        setEnable(true);
        nameView.setEnabled(true);
        actionView.setVisibility(View.VISIBLE);
    }
}
