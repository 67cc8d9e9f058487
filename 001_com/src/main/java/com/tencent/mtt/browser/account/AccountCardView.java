package com.tencent.mtt.browser.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A login choice: an avatar or logo with a title and, for a known account, its id. The active
 * card is fully opaque, the others dimmed.
 */
public class AccountCardView extends LinearLayout {
    private final ImageView avatar;
    private final GradientDrawable background = new GradientDrawable();

    public AccountCardView(Context context, Bitmap avatarBitmap, String title, String accountId) {
        this(context, avatarBitmap == null ? null : new BitmapDrawable(context.getResources(), avatarBitmap), title, accountId);
    }

    public AccountCardView(Context context, Drawable avatarDrawable, String title, String accountId) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackgroundDrawable(background);
        avatar = new ImageView(context);
        avatar.setImageDrawable(avatarDrawable);
        addView(avatar);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        addView(titleView);
        if (accountId != null) {
            TextView idView = new TextView(context);
            idView.setText(accountId);
            addView(idView);
        }
    }

    public void setAvatarSize(int width, int height) {
        avatar.setLayoutParams(new LinearLayout.LayoutParams(width, height));
    }

    public void setCornerRadius(int radius) {
        background.setCornerRadius(radius);
    }

    public void setActive(boolean active) {
        setAlpha(active ? 1f : 0.5f);
    }
}
