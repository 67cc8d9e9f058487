/*
 * Draws one round color swatch with its label centered on top, and switches between a plain look
 * and a ringed look. Clicks go to the owning EyeProtectDialog. The dialog first clears its earlier
 * choice, then this view marks itself selected and reports back, so the earlier swatch loses its
 * ring before this one gains it.
 */
package com.tencent.mtt.external.pagetoolbox.eyeprotect;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.uifw2.base.ui.gfw.drawable.DrawableFactory;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.xiafan.R;


public class ColorItemView extends QBFrameLayout
    implements View.OnClickListener
{
    private QBImageView colorImage;
    private QBTextView nameLabel;
    private EyeProtectDialog listener;
    public ColorItem item;
    private Drawable normalDrawable;
    private Drawable selectedDrawable;
    /**
     * EyeProtectDialog.clearSelection reads this flag, and it also makes a repeated click on the
     * chosen swatch do nothing.
     */
    public boolean selected = false;
    private int itemWidth;
    private int itemHeight;

    public ColorItemView(Context context, EyeProtectDialog dialog, ColorItem item)
    {
        super(context);
        setOnClickListener(this);
        this.item = item;
        this.listener = dialog;
        loadDrawables();
        buildView(context);
    }

    /**
     * Both drawables are built once, at the item width and with the same fill from item.colorId;
     * they differ only in the ring color argument, which is the selected ring color or 0.
     */
    private void loadDrawables()
    {
        // The width must be loaded before the drawables below, because they are sized from it.
        this.itemWidth = ResourceUtils.getDimensionPixelSize(R.dimen.eye_color_item_width);
        this.itemHeight = ResourceUtils.getDimensionPixelSize(R.dimen.eye_color_item_height);
        this.selectedDrawable = DrawableFactory.getOvalRingDrawable(this.itemWidth, 3, ResourceUtils.getColor(R.color.eye_color_selected_ring), this.item.colorId);
        this.normalDrawable = DrawableFactory.getOvalRingDrawable(this.itemWidth, 3, 0, this.item.colorId);
    }

    private void buildView(Context context)
    {
        setLayoutParams(new FrameLayout.LayoutParams(this.itemWidth, this.itemHeight));
        this.colorImage = new QBImageView(context);
        // The image and the label both fill the frame (-1 is MATCH_PARENT), so the centered label
        // sits over the swatch.
        this.colorImage.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        this.colorImage.setUseMaskForNightMode(true);
        this.colorImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.colorImage.setImageDrawable(this.normalDrawable);
        addView(this.colorImage);
        this.nameLabel = new QBTextView(context);
        this.nameLabel.setUseMaskForNightMode(true);
        this.nameLabel.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        this.nameLabel.setText(this.item.label);
        this.nameLabel.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.color_label_text_size));
        this.nameLabel.setTextColor(this.item.textColor);
        this.nameLabel.setGravity(Gravity.CENTER);
        addView(this.nameLabel);
    }

    @Override
    public void onClick(View paramView)
    {
        // Ignores clicks on the swatch that is already selected, and on views created without a
        // dialog.
        if ((this.selected) || (this.listener == null))
            return;
        // The order matters: the dialog deselects its current item first, then this view takes the
        // ring, then the dialog records this view and applies the color.
        this.listener.clearSelection();
        select();
        this.listener.onColorSelected(this);
    }

    /**
     * Only the drawable and the flag change; the dialog is not told, so whoever calls this keeps
     * the dialog's selectedItem in step.
     */
    public void select()
    {
        this.selected = true;
        this.colorImage.setImageDrawable(this.selectedDrawable);
    }

    public void deselect()
    {
        this.selected = false;
        this.colorImage.setImageDrawable(this.normalDrawable);
    }
}
