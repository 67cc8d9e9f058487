package com.tencent.mtt.base.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.xiafan.R;

/** An item of a grid menu: an icon over its name, known by its id. */
public class GridMenuItem extends LinearLayout {
    public final int id;
    public final QBImageView iconView;
    public final TextView textView;

    public GridMenuItem(Context context, int id, String name, Bitmap icon) {
        super(context);
        this.id = id;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        iconView = new QBImageView(context);
        if (icon != null) {
            iconView.setImageBitmap(icon);
        }
        textView = new TextView(context);
        textView.setText(name);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(ResourceUtils.getColor(R.color.menu_item_text));
        addView(iconView);
        addView(textView);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.4f);
    }
}
