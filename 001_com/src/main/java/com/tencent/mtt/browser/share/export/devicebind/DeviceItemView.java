package com.tencent.mtt.browser.share.export.devicebind;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.xiafan.R;

import MTT.MbItem;

/** One row of the fast-send device list: a bound device (its icon and name), or a labelled action. */
public class DeviceItemView extends LinearLayout {
    private final ImageView icon;
    private final TextView name;
    private MbItem item;

    public DeviceItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        icon = new ImageView(context);
        name = new TextView(context);
        addView(icon);
        addView(name);
    }

    public void setItem(MbItem item) {
        this.item = item;
        name.setText(item == null ? "" : item.deviceName);
        icon.setImageBitmap(ResourceUtils.getBitmap(R.drawable.device_item_icon));
    }

    public MbItem getItem() {
        return item;
    }

    /** The kind of device row: the item's type (1: this account's own device), -1 for an action row. */
    public int getItemType() {
        return item == null ? -1 : item.type;
    }

    public void setContent(String text, Bitmap image) {
        name.setText(text);
        icon.setImageBitmap(image);
    }
}
