/*
 * Shows a picker of six eye-protection colors and applies the one the user taps. loadColors builds
 * parallel lists, and buildLayout turns each index into a ColorItemView in a four-column grid,
 * marking the color stored under key_protect_eye_color. A tap runs through ColorItemView.onClick
 * into clearSelection and then onColorSelected. onColorSelected sends the color to the app engine,
 * reports a stat, and dismisses the dialog through its own handler after a short delay.
 * selectedItem is the state the views and the dialog share.
 */
package com.tencent.mtt.external.pagetoolbox.eyeprotect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.LinearLayout;

import com.tencent.mtt.base.dialog.AlertDialog2;
import com.tencent.mtt.base.dialog.BaseDialog;
import com.tencent.mtt.base.dialog.DialogTheme;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.PublicSettingManager2;
import com.tencent.mtt.browser.setting.manager.SkinManager;
import com.tencent.mtt.uifw2.base.ui.widget.QBGridLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;

import java.util.ArrayList;
import com.tencent.xiafan.R;

public class EyeProtectDialog extends BaseDialog
{
    /**
     * Index k in colorIds, labels, textColors and ringColors describes one swatch. The same index
     * is sent as arg2 and picks the stat key, so the four lists must keep the same length and
     * order.
     */
    public ArrayList<Integer> colorIds;
    int[] ringColors;
    String[] labels;
    int[] textColors;
    private QBLinearLayout container;
    // Dismisses the dialog shortly after a color was chosen
    private Handler handler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void dispatchMessage(Message msg)
        {
            switch (msg.what)
            {
            // onColorSelected posts this code; any other code is ignored.
            case 69633:
                EyeProtectDialog.this.dismiss();
                break;
            default:
                break;
            }
        }
    };
    private ColorItemView selectedItem;
    /**
     * When this is set before a tap, that selection also shows a one-off tip dialog.
     */
    public boolean needsTip = false;

    public EyeProtectDialog(Context context)
    {
        super(context);
        // loadColors has to run before buildLayout, because buildLayout indexes all four lists.
        StatManager.getInstance().report("AWHH001");
        loadColors();
        buildLayout(context);
    }

    private void loadColors()
    {
        this.colorIds = new ArrayList<>();
        this.colorIds.add(Integer.valueOf(ResourceUtils.getColor(R.color.eye_color_1)));
        this.colorIds.add(Integer.valueOf(ResourceUtils.getColor(R.color.eye_color_2)));
        this.colorIds.add(Integer.valueOf(ResourceUtils.getColor(R.color.eye_color_3)));
        this.colorIds.add(Integer.valueOf(ResourceUtils.getColor(R.color.eye_color_4)));
        this.colorIds.add(Integer.valueOf(ResourceUtils.getColor(R.color.eye_color_5)));
        this.colorIds.add(Integer.valueOf(ResourceUtils.getColor(R.color.eye_color_6)));
        this.labels = new String[] { ResourceUtils.getString(R.string.eye_color_label_1), ResourceUtils.getString(R.string.eye_color_label_2), ResourceUtils.getString(R.string.eye_color_label_3), ResourceUtils.getString(R.string.eye_color_label_4), ResourceUtils.getString(R.string.eye_color_label_5), ResourceUtils.getString(R.string.eye_color_label_6) };
        this.textColors = new int[] { ResourceUtils.getColor(R.color.eye_color_text_1), ResourceUtils.getColor(R.color.eye_color_text_2), ResourceUtils.getColor(R.color.eye_color_text_3), ResourceUtils.getColor(R.color.eye_color_text_4), ResourceUtils.getColor(R.color.eye_color_text_5), ResourceUtils.getColor(R.color.eye_color_text_6) };
        this.ringColors = new int[] { ResourceUtils.getColor(R.color.eye_color_ring_1), ResourceUtils.getColor(R.color.eye_color_ring_2), ResourceUtils.getColor(R.color.eye_color_ring_3), ResourceUtils.getColor(R.color.eye_color_ring_4), ResourceUtils.getColor(R.color.eye_color_ring_5), ResourceUtils.getColor(R.color.eye_color_ring_6) };
    }

    private void buildLayout(Context context)
    {
        this.container = new QBLinearLayout(context);
        this.container.setFocusable(false);
        this.container.setBackgroundNormalIds(0, R.color.eye_panel_background);
        addContent(this.container);
        QBGridLayout grid = new QBGridLayout(context);
        LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(-1, -2, 1.0F);
        gridParams.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.eye_color_grid_margin_vertical);
        gridParams.bottomMargin = ResourceUtils.getDimensionPixelSize(R.dimen.eye_color_grid_margin_vertical);
        gridParams.leftMargin = ResourceUtils.getDimensionPixelSize(R.dimen.eye_color_grid_margin_horizontal);
        gridParams.rightMargin = ResourceUtils.getDimensionPixelSize(R.dimen.eye_color_grid_margin_horizontal);
        int spacing = ResourceUtils.getDimensionPixelSize(R.dimen.eye_color_grid_spacing);
        grid.setLayoutParams(gridParams);
        // Four columns for six items give one full row and a second row of two.
        grid.setColumnCount(4);
        grid.setCenterAlign(true);
        grid.setHorizontalSpacing(spacing);
        grid.setVerticalSpacing(spacing);
        this.container.addView(grid);
        // Falls back to -1 when no color has been saved.
        int savedColor = PublicSettingManager2.getInstance().getInt("key_protect_eye_color", -1);
        // The loop ends through the return once k reaches the number of colors.
        for (int k = 0; ; k++)
        {
            if (k >= this.colorIds.size())
                return;
            ColorItem colorItem = new ColorItem(this.labels[k], this.textColors[k], this.ringColors[k], this.colorIds.get(k).intValue());
            ColorItemView itemView = new ColorItemView(context, this, colorItem);
            itemView.setFocusable(true);
            grid.addView(itemView);
            // A match always becomes selectedItem, but the ring is drawn only outside the default
            // skin. In the default skin the item stays unselected, so tapping it still goes
            // through onColorSelected.
            if (this.colorIds.get(k).intValue() == savedColor)
            {
                if (!SkinManager.getInstance().isDefaultSkin())
                    itemView.select();
                this.selectedItem = itemView;
            }
        }
    }

    /**
     * Deselects only the tracked item, and only when it is marked; does nothing before any item is
     * tracked.
     */
    public void clearSelection()
    {
        if (this.selectedItem == null)
            return;
        if (this.selectedItem.selected)
            this.selectedItem.deselect();
    }

    public void onColorSelected(ColorItemView itemView)
    {
        this.selectedItem = itemView;
        int color = itemView.item.colorId;
        // Hand the chosen color and its index to the app engine
        Message msg = QBContext.getInstance().getService(IFrameworkDelegate.class).getAppEngineHandler().obtainMessage(260);
        msg.arg1 = color;
        // indexOf gives the first matching position, for example 0 for the first swatch, or -1 if
        // the color is not in the list.
        msg.arg2 = this.colorIds.indexOf(Integer.valueOf(color));
        msg.sendToTarget();
        // Queues the dismissal on the main looper to run 100 ms later, after the engine message
        // has already been sent.
        this.handler.sendEmptyMessageDelayed(69633, 100L);
        reportStat(color);
        if (this.needsTip)
        {
            showTipDialog();
            // Cleared so that the tip appears once for each time needsTip is set.
            this.needsTip = false;
        }
    }

    private void reportStat(int color)
    {
        String statKey = "AWHH002";
        // Indexes 0 to 5 map to AWHH002 to AWHH007, so index 3 reports AWHH005. Any other index,
        // including -1 for an unknown color, keeps the AWHH002 default.
        switch (this.colorIds.indexOf(Integer.valueOf(color)))
        {
        case 0:
            statKey = "AWHH002";
            break;
        case 1:
            statKey = "AWHH003";
            break;
        case 2:
            statKey = "AWHH004";
            break;
        case 3:
            statKey = "AWHH005";
            break;
        case 4:
            statKey = "AWHH006";
            break;
        case 5:
            statKey = "AWHH007";
            break;
        default:
            break;
        }
        StatManager.getInstance().report(statKey);
    }

    private void showTipDialog()
    {
        // The tip is built on the dialog's own context, with its message text set on the next
        // line.
        AlertDialog2 tipDialog = new AlertDialog2(this.mContext, null, null, 1, ResourceUtils.getString(R.string.eye_protect_tip_confirm), 1, null, 1, DialogTheme.Style.WHITE_WITHOUT_HEADER, true, (byte)101, -1, null, false);
        tipDialog.setContentText(ResourceUtils.getString(R.string.eye_protect_tip_message), true);
        tipDialog.show();
    }
}
