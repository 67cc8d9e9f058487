/*
 * Builds the favorites title bar as one fixed-height horizontal row containing an icon button, a
 * hidden left label, a centered title that fills the free width, and two right-hand text buttons.
 * The mode methods show only one of the two right-hand buttons at a time. The left label and both
 * right buttons send their clicks to the FavImpl singleton, which can tell them apart by view ids
 * 1, 2 and 3. The icon button sends framework message 5 instead. showDefaultMode and showAltMode
 * swap between an icon-plus-edit layout and a save-plus-done layout, and setLeftHint and
 * resetLeftText only change the left label's text. updateRightVisibility toggles the edit button
 * through the main-thread executor, and switchSkin re-reads every text color after a theme change.
 */
package com.tencent.mtt.favnew.inhost;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.mtt.base.functionwindow.FunctionWindowViews;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.react.inhost.ReactManager;
import com.tencent.mtt.uifw2.base.ui.widget.ImageResIds;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.xiafan.R;


/**
 * 收藏栏
 */
class FavBottomBar extends QBLinearLayout {
    /**
     * Shown only in default mode; showAltMode removes it with GONE so the left label takes its
     * place at the start of the row.
     */
    private final FunctionWindowViews.ButtonLayout iconButton;
    /**
     * Id 1, hidden until showAltMode; its text switches between save_fav and save_online through
     * resetLeftText and setLeftHint.
     */
    private QBTextView leftLabel;
    private QBTextView rightText;
    /**
     * Id 3 "done" button, visible only in alt mode; updateRightVisibility checks it so the edit
     * button never appears beside it.
     */
    private QBTextView rightAltText;
    private final QBTextView titleText;

    public FavBottomBar(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);

        // layout
        QBLinearLayout fl = new QBLinearLayout(context);
        fl.setOrientation(LinearLayout.HORIZONTAL);

        // The bitmap is loaded only to size the icon image to its pixel width and height; the
        // picture itself is set from the resource id further down.
        final Bitmap bitmap = ResourceUtils.getBitmap(R.drawable.E30);

        // icon button
        iconButton = new FunctionWindowViews.ButtonLayout(context);
        iconButton.setOrientation(LinearLayout.HORIZONTAL);
        iconButton.setFocusable(false);
        iconButton.setGravity(Gravity.CENTER_VERTICAL);
        iconButton.setPadding(ResourceUtils.getDimensionPixelSize(R.dimen.D023), 0, 0, 0);
        iconButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Message code 5 with zeroed arguments is passed to the framework delegate, which
                // decides what the click does.
                QBContext.getInstance().getService(IFrameworkDelegate.class).handleMttMessage(5, 0, 0, null, 0L);
            }
        });

        FunctionWindowViews.ButtonImage iconImage = new FunctionWindowViews.ButtonImage(context);

        LinearLayout.LayoutParams flp = new LinearLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
        iconImage.setScaleType(ImageView.ScaleType.FIT_XY);
        iconImage.setImageNormalPressDisableIntIds(R.drawable.E30, R.color.fav_bar_icon_normal, 0,
                R.color.C56, 0, 255);
        iconButton.addView(iconImage, flp);

        // The icon cell is D091 wide and as tall as the bar, the same size createTextView gives
        // the text buttons.
        LayoutParams lp = new LayoutParams(ResourceUtils.getDimensionPixelSize(R.dimen.D091),
                ResourceUtils.getDimensionPixelOffset(R.dimen.fav_bar_height));
        lp.gravity = Gravity.CENTER_VERTICAL;
        fl.addView(iconButton, lp);

        // left text button
        leftLabel = createTextView(context, 0, 0);
        leftLabel.setPadding(ResourceUtils.getDimensionPixelSize(R.dimen.D023), 0, 0, 0);
        leftLabel.setGravity(Gravity.LEFT);
        leftLabel.setVisibility(View.GONE);
        // Ids 1, 2 and 3 let the shared FavImpl click listener tell the three text buttons apart.
        leftLabel.setId(1);
        leftLabel.setTextColor(ResourceUtils.getColor(R.color.fav_bar_text));
        leftLabel.setOnClickListener(FavImpl.getInstance());
        fl.addView(leftLabel);

        // center text
        titleText = new FunctionWindowViews.ButtonText(context);
        titleText.setSingleLine();
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setFocusable(false);
        titleText.setText(ResourceUtils.getString(R.string.fav));
        titleText.setUseMaskForNightMode(true);

        lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Weight 1 makes the title take whatever width the fixed D091 cells leave, and the
        // single-line END ellipsis trims a title that would overflow it.
        lp.weight = 1.0f;
        titleText.setTextSize(ResourceUtils.getDimensionPixelOffset(R.dimen.fav_bar_title_text_size));
        titleText.setTextColor(ResourceUtils.getColor(R.color.fav_bar_text));
        titleText.setGravity(Gravity.CENTER);
        fl.addView(titleText, lp);

        // right text button
        rightText = createTextView(context, 0, 2);
        rightText.setPadding(0, 0, ResourceUtils.getDimensionPixelSize(R.dimen.D023), 0);
        rightText.setGravity(Gravity.RIGHT);
        rightText.setVisibility(View.VISIBLE);
        rightText.setId(2);
        rightText.setText(ResourceUtils.getString(R.string.edit));
        rightText.setTextColor(ResourceUtils.getColor(R.color.fav_bar_text));
        rightText.setOnClickListener(FavImpl.getInstance());
        fl.addView(rightText);

        // hide the right button when the feature is unavailable
        if (!ReactManager.getInstance().isAvailable()) {
            // INVISIBLE rather than GONE keeps the button's cell in the row, so the weighted title
            // keeps the same width and position.
            rightText.setVisibility(View.INVISIBLE);
        }
        // This posts a main-thread task that sets the edit button INVISIBLE when it runs, whatever
        // the availability check found. The button then stays hidden until
        // updateRightVisibility(true) or showDefaultMode. The false branch never reads
        // rightAltText, which is still unassigned at this point.
        updateRightVisibility(false);

        rightAltText = createTextView(context, 0, 2);
        rightAltText.setPadding(0, 0, ResourceUtils.getDimensionPixelSize(R.dimen.D023), 0);
        rightAltText.setGravity(Gravity.RIGHT);
        rightAltText.setVisibility(View.GONE);
        rightAltText.setId(3);
        rightAltText.setText(ResourceUtils.getString(R.string.done));
        rightAltText.setTextColor(ResourceUtils.getColor(R.color.fav_bar_text_highlight));
        rightAltText.setOnClickListener(FavImpl.getInstance());
        fl.addView(rightAltText);


        // The row gets the full width and the fixed bar height inside the vertical outer layout.
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, ResourceUtils.getDimensionPixelOffset(R.dimen.fav_bar_height));
        addView(fl, lp);
    }

    /**
     * Builds a text button D091 wide and bar-high, with END ellipsis and J030 text size. Mode 0
     * adds LEFT gravity and the tag 100 colors, mode 2 adds RIGHT gravity and the tag 101 colors,
     * and any other mode keeps plain CENTER_VERTICAL and sets no state colors.
     */
    private QBTextView createTextView(Context context, int color, int mode) {
        FunctionWindowViews.ButtonText btn = new FunctionWindowViews.ButtonText(context);
        // The button takes its drawable state from its parent, so it shows pressed or disabled
        // together with the parent.
        btn.setDuplicateParentStateEnabled(true);
        btn.setEnabled(true);
        btn.setEllipsize(TextUtils.TruncateAt.END);
        btn.setTextSize(ResourceUtils.getDimensionPixelOffset(R.dimen.J030));
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ResourceUtils.getDimensionPixelSize(R.dimen.D091),
                ResourceUtils.getDimensionPixelOffset(R.dimen.fav_bar_height));
        flp.gravity = Gravity.CENTER_VERTICAL;
        // flp is attached before the switch changes its gravity; the view holds this same object,
        // so the OR-ed gravity still reaches its params.
        btn.setLayoutParams(flp);
        switch (mode) {
            case 0:
                flp.gravity |= Gravity.LEFT;
                btn.setTextColorNormalPressDisableIds(getNormalColor((byte) 100), getPressedColor((byte) 100), R.color.fav_bar_text_disabled,
                        255);
                break;
            case 2:
                flp.gravity |= Gravity.RIGHT;
                btn.setTextColorNormalPressDisableIds(getNormalColor((byte) 101), getPressedColor((byte) 101), R.color.fav_bar_text_disabled,
                        255);
                break;
            default:
                break;
        }

        return btn;
    }

    /**
     * Maps a byte tag to a normal-state color resource: 100 gives fav_bar_text, 101 gives
     * fav_bar_text_highlight, 102 gives fav_bar_text_extra, and 0 or any other tag gives
     * ImageResIds.DEFAULT_COLOR_ID.
     */
    private int getNormalColor(byte tag) {
        int color = ImageResIds.DEFAULT_COLOR_ID;
        if (tag == 0) {
            color = ImageResIds.DEFAULT_COLOR_ID;
        } else {
            switch (tag) {
                case 100:
                    color = R.color.fav_bar_text;
                    break;
                case 101:
                    color = R.color.fav_bar_text_highlight;
                    break;
                case 102:
                    color = R.color.fav_bar_text_extra;
                    break;
                default:
                    color = ImageResIds.DEFAULT_COLOR_ID;
                    break;
            }
        }
        return color;
    }

    /**
     * Pressed-state counterpart of getNormalColor: 100 gives fav_bar_text_highlight, so a mode-0
     * button turns to the highlight color while pressed. 101 gives fav_bar_text_highlight_pressed,
     * 102 gives fav_bar_text_extra_pressed, and anything else gives DEFAULT_COLOR_ID.
     */
    private int getPressedColor(byte tag) {
        int color = ImageResIds.DEFAULT_COLOR_ID;
        if (tag == 0) {
            color = ImageResIds.DEFAULT_COLOR_ID;
        } else {
            switch (tag) {
                case 100:
                    color = R.color.fav_bar_text_highlight;
                    break;
                case 101:
                    color = R.color.fav_bar_text_highlight_pressed;
                    break;
                case 102:
                    color = R.color.fav_bar_text_extra_pressed;
                    break;
                default:
                    color = ImageResIds.DEFAULT_COLOR_ID;
                    break;
            }
        }
        return color;
    }

    /**
     * The change is posted to the main-thread executor, so any thread may call this, but the
     * visibility may not have changed when the call returns.
     */
    public void updateRightVisibility(final boolean visible) {
        BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
            public void run() {
                if (visible) {
                    // While the done button is visible (alt mode), a true request does nothing, so
                    // edit and done never show together.
                    if (rightAltText.getVisibility() != VISIBLE) {
                        rightText.setVisibility(VISIBLE);
                    }
                } else {
                    // Hiding uses INVISIBLE, which keeps the cell, so the title does not shift.
                    rightText.setVisibility(INVISIBLE);
                }
            }
        });

    }

    @Override
    public void switchSkin() {
        super.switchSkin();
        leftLabel.setTextColor(ResourceUtils.getColor(R.color.fav_bar_text));
        titleText.setTextColor(ResourceUtils.getColor(R.color.fav_bar_text));

        rightText.setTextColor(ResourceUtils.getColor(R.color.fav_bar_text));
        rightAltText.setTextColor(ResourceUtils.getColor(R.color.fav_bar_text_highlight));
        invalidate();
    }

    /**
     * Switches to the save-and-done layout: the icon and the edit button are removed with GONE,
     * and the left label (set to save_fav) and the done button are shown. It sets visibility on
     * the calling thread and does not go through the main-thread executor.
     */
    void showAltMode() {
        iconButton.setVisibility(View.GONE);
        leftLabel.setVisibility(VISIBLE);
        leftLabel.setText(ResourceUtils.getString(R.string.save_fav));
        rightText.setVisibility(GONE);
        rightAltText.setVisibility(VISIBLE);
        rightAltText.setText(ResourceUtils.getString(R.string.done));
    }

    /**
     * Restores the icon and the edit button; the edit button becomes VISIBLE here whatever the
     * availability check or updateRightVisibility set earlier. The left label's text is left
     * unchanged.
     */
    void showDefaultMode() {
        iconButton.setVisibility(View.VISIBLE);
        leftLabel.setVisibility(View.GONE);
        rightText.setVisibility(VISIBLE);
        rightAltText.setVisibility(GONE);
    }

    void setLeftHint() {
        // Neither this nor resetLeftText changes visibility, so the new text shows only while alt
        // mode has the label visible.
        leftLabel.setText(ResourceUtils.getString(R.string.save_online));
    }

    void resetLeftText() {
        leftLabel.setText(ResourceUtils.getString(R.string.save_fav));
    }
}
