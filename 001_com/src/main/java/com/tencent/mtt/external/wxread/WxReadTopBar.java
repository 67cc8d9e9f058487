/*
 * Builds a title bar made of two stacked rows. The upper frame holds back and home buttons on the
 * left, a centred two-line title, and a more button on the right. The lower row is an
 * IndicatorBarView, and the upper row's height is titleHeight minus the indicator height, so
 * together they fill titleHeight. The more button opens a PopupDialog with three options. The
 * first logs and closes; the second and third close and then forward the tapped view to the
 * constructor's listener with id 102 or 101. An IndicatorBarController is wired to the indicator
 * at value 100 and mode 0, and setMode changes that mode later.
 */
package com.tencent.mtt.external.wxread;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.browser.bar.indicator.widget.IndicatorBarController;
import com.tencent.mtt.browser.bar.indicator.widget.IndicatorBarView;
import com.tencent.mtt.browser.contextmenu.PopupDialog;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.xiafan.R;

public class WxReadTopBar extends QBLinearLayout {
    /**
     * Full bar height, shared between the title row and the indicator row.
     */
    static int titleHeight = ResourceUtils.getDimensionPixelSize(R.dimen.titleBarHeight);
    IndicatorBarView contentView;
    QBImageView backButton;
    QBImageView homeButton;
    QBImageView moreButton;
    IndicatorBarController controller;

    public WxReadTopBar(Context context, boolean showToolBar, final View.OnClickListener listener) {
        super(context, false);
        setBackgroundNormalIds(R.drawable.titleBarBackground, 0);
        setOrientation(VERTICAL);

        // Created before the title row because its indicator height sizes that row. For example, a
        // 48 px bar with a 3 px indicator gives a 45 px title row.
        contentView = new IndicatorBarView(getContext());
        QBFrameLayout title = new QBFrameLayout(context);
        addView(title, new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                titleHeight - contentView.getIndicatorHeight()));

        backButton = new QBImageView(context, false);
        backButton.setFocusable(true);
        backButton.setImageNormalPressIntIds(R.drawable.backIcon, 0,
                0, R.color.pressedColor);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Back and home both sit at the left edge; home is pushed right by homeButtonMargin, and
        // their inner and outer paddings mirror each other.
        params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        backButton.setPadding(ResourceUtils.getDimensionPixelSize(R.dimen.iconPaddingOuter), 0,
                ResourceUtils.getDimensionPixelSize(R.dimen.iconPaddingInner),
                0);
        title.addView(backButton, params);

        homeButton = new QBImageView(context, false);
        homeButton.setFocusable(true);
        homeButton.setImageNormalPressIntIds(R.drawable.homeIcon, 0,
                0, R.color.pressedColor);
        params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        homeButton.setPadding(ResourceUtils.getDimensionPixelSize(R.dimen.iconPaddingInner), 0,
                ResourceUtils.getDimensionPixelSize(R.dimen.iconPaddingOuter), 0);
        params.leftMargin = ResourceUtils.getDimensionPixelSize(R.dimen.homeButtonMargin);
        title.addView(homeButton, params);

        // The centred column wraps its content and is layered over the buttons in the same frame.
        QBLinearLayout linearLayout = new QBLinearLayout(context, false);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        linearLayout.setLayoutParams(params);
        title.addView(linearLayout);

        QBTextView text1 = new QBTextView(context, false);
        text1.setText("下饭视频");
        text1.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.largeTextSize));
        text1.setSingleLine();
        text1.setTextColorNormalIds(R.color.titleTextColor);
        // Single-line text that is too long loses its middle, keeping the start and end visible.
        text1.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params1.gravity = Gravity.CENTER;
        text1.setLayoutParams(params1);
        linearLayout.addView(text1);

        QBTextView text2 = new QBTextView(context, false);
        text2.setText("微信阅读器");
        text2.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.smallTextSize));
        text2.setSingleLine();
        text2.setTextColorNormalIds(R.color.titleTextColor);
        text2.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params2.gravity = Gravity.CENTER;
        text2.setLayoutParams(params2);
        linearLayout.addView(text2);

        moreButton = new QBImageView(context, false);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is built on each tap, and its items appear in the order they are
                // added.
                final PopupDialog popDlg = new PopupDialog(getContext());

                popDlg.addItem(
                        0,
                        ResourceUtils.getString(R.string.popupFirstOption),
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                StatManager.getInstance().statUserAction("BVWX09");
                                // This option only logs and closes; it never calls the listener.
                                popDlg.dismiss();
                            }
                        });

                popDlg.addItem(0, ResourceUtils.getString(R.string.popupSecondOption),
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                popDlg.dismiss();
                                if (listener != null) {
                                    // The id is set on the tapped popup item, not on moreButton,
                                    // so the listener sees 102 for this option and 101 for the
                                    // next.
                                    v.setId(102);
                                    listener.onClick(v);
                                }
                            }
                        });
                popDlg.addItem(0, ResourceUtils.getString(R.string.popupThirdOption),
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                popDlg.dismiss();
                                if (listener != null) {
                                    v.setId(101);
                                    listener.onClick(v);
                                    // Unlike the first option, this stat is logged only when a
                                    // listener exists.
                                    StatManager.getInstance().statUserAction("BZYD004");
                                }
                            }
                        });

                popDlg.setItemWidth(200);
                // The dialog is anchored at the screen's right edge, near the bottom of the bar.
                // For example, a 48 px bar with an 8 px offset puts the point at y = 40.
                int off = titleHeight - ResourceUtils.getDimensionPixelSize(R.dimen.popupOffsetY);
                popDlg.setShowPoint(new Point(ScreenUtils.getScreenWidth(), off));
                popDlg.show();
            }
        });
        moreButton.setFocusable(true);
        moreButton.setImageNormalPressIntIds(R.drawable.moreIcon, 0,
                0, R.color.pressedColor);
        params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        moreButton.setPadding(0, 0, ResourceUtils.getDimensionPixelSize(R.dimen.iconPaddingOuter), 0);
        title.addView(moreButton, params);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                contentView.getIndicatorHeight(), 1.0f);
        addView(contentView, lp);
        // GONE removes the indicator row from layout, so the bar shrinks to the title row's
        // height.
        if (!showToolBar) {
            contentView.setVisibility(GONE);
        }

        // The controller and view are linked both ways, through attachView and setController,
        // before the starting mode is applied.
        controller = new IndicatorBarController();
        controller.attachView(contentView);
        controller.setValue(100, false);
        contentView.setController(controller);
        controller.setMode((byte) 0);
    }

    /**
     * Delegates straight to the controller, replacing the mode 0 set at construction.
     */
    public void setMode(byte mode) {
        controller.setMode(mode);
    }

    public void setHomeButtonVisible(boolean visible){
        if(visible){
            homeButton.setVisibility(VISIBLE);
        }else{
            // GONE rather than INVISIBLE, though back and more keep their own gravity-based
            // positions in the frame either way.
            homeButton.setVisibility(GONE);
        }
    }
}
