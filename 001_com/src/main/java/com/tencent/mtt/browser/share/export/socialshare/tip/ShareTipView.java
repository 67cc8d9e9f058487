package com.tencent.mtt.browser.share.export.socialshare.tip;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.xiafan.R;

/** A float view that tells that the share was sent after signing in with QQ; a tap removes it. */
public class ShareTipView extends FrameLayout implements View.OnClickListener {
    public ShareTipView(Activity activity) {
        super(activity);
        setBackgroundColor(0x99000000);
        TextView text = new TextView(activity);
        text.setText(ResourceUtils.getString(R.string.share_to_others));
        text.setTextColor(0xFFFFFFFF);
        addView(text, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
