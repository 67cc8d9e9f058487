/*
 * Builds a horizontal bar sized from LightWindowStyle: a clickable left area holding the SIM icon,
 * a centred title, and an empty right area. Tapping the left area asks the framework delegate to
 * handle a message. The left and right areas share one set of layout params so the title stays
 * centred between them.
 */
package com.tencent.mtt.external.tencentsim.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.lightwindow.LightWindowStyle;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.uifw2.base.ui.widget.ImageResIds;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;

import app.resources.alias.ResourceAliasesC;
import app.resources.alias.ResourceAliasesE;
import com.tencent.xiafan.R;

public class SimCardView extends QBLinearLayout implements View.OnClickListener {

    /**
     * View id given to the left area; onClick uses it to tell that area's taps apart from any
     * others.
     */
    final int clickId = 1;

    public SimCardView(Context context, String title) {
        super(context, false);
        LightWindowStyle style = new LightWindowStyle();
        int horWidth = style.getWidth();
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, style.getHeight()));
        this.setGravity(Gravity.CENTER_VERTICAL);
        this.setBackgroundNormalIds(style.getBackgroundId(), ImageResIds.NONE);
        this.setOrientation(LinearLayout.HORIZONTAL);

        QBLinearLayout leftLayout = new QBLinearLayout(context, false);
        leftLayout.setId(clickId);
        // Weight 1 with the style width as its base; the same params object is reused for the
        // right area below.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(horWidth, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        leftLayout.setLayoutParams(lp);
        leftLayout.setOnClickListener(this);
        this.addView(leftLayout);

        QBImageView sim = new QBImageView(context, false);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        p.gravity = Gravity.CENTER_VERTICAL;
        p.leftMargin = style.getIconLeftMargin();
        sim.setLayoutParams(p);
        sim.setScaleType(ImageView.ScaleType.CENTER);
        int color = style.getIconColor();
        sim.setImageNormalPressDisableIntIds(
                ResourceAliasesE.resAliasE30,
                R.color.simIconColor,
                0,
                color,
                0, 255
        );
        leftLayout.addView(sim);

        QBTextView textView = new QBTextView(context, false);
        // Also weight 1, so the title takes a share of the leftover width and centres its text in
        // it.
        p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        p.gravity = Gravity.CENTER;
        textView.setLayoutParams(p);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColorNormalIds(ResourceAliasesC.resAliasC12);
        textView.setTextSize(style.getTextSize());
        // A null or empty title falls back to the default title string resource.
        if (!TextUtils.isEmpty(title)) {
            textView.setText(title);
        } else {
            textView.setText(ResourceUtils.getString(R.string.simCardTitle));
        }
        this.addView(textView);

        QBLinearLayout rightLayout = new QBLinearLayout(context, false);
        // Reusing lp gives the right area the same size as the left, which balances the row.
        rightLayout.setLayoutParams(lp);
        this.addView(rightLayout);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case clickId:
                // Forwards the tap to the framework delegate service found through QBContext; the
                // argument values are passed as they stand.
                QBContext.getInstance().getService(IFrameworkDelegate.class).handleMttMessage(5, 0, 0, null, 0);
                break;
            default:
                break;
        }
    }
}
