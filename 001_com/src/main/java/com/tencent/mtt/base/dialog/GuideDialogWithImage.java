package com.tencent.mtt.base.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.xiafan.R;

import java.io.InputStream;

/**
 * A guide: an image from the assets over a background image, a text, and one button with id
 * ID_CONFIRM. tall gives the image twice the usual height.
 */
public class GuideDialogWithImage extends AlertDialog2 {

    public static final int ID_CONFIRM = 105;

    public GuideDialogWithImage(Context context, String bgAsset, String imageAsset, String content,
                                String buttonText, boolean tall) {
        super(context, null, null, null);
        QBImageView image = new QBImageView(getContext());
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setImageBitmap(loadAsset(imageAsset));
        Bitmap bg = loadAsset(bgAsset);
        if (bg != null) {
            image.setBackgroundDrawable(new BitmapDrawable(getContext().getResources(), bg));
        }
        int height = ResourceUtils.dpToPx(tall ? 240 : 120);
        setMessage(content);
        mContentLayout.addView(image, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

        QBTextView button = new QBTextView(getContext());
        button.setId(ID_CONFIRM);
        button.setText(buttonText);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.ui_dialog_button_text_size));
        button.setTextColor(ResourceUtils.getColor(R.color.ui_dialog_button_text));
        button.setOnClickListener(this);
        mButtonLayout.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        mButtonLayout.setVisibility(android.view.View.VISIBLE);
        mButtonDivider.setVisibility(android.view.View.VISIBLE);
    }

    private Bitmap loadAsset(String name) {
        if (name == null) {
            return null;
        }
        try {
            InputStream in = getContext().getAssets().open(name);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
