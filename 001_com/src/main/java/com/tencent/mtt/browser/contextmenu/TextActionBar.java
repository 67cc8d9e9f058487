/*
 * Builds a bar holding one horizontal row of checkbox buttons, one for each supported bit set in a
 * flags mask. rebuildForFlags clears the buttons and adds them in a fixed order. Each addButton
 * measures its label and adds the button's width to contentWidth. layoutButtons then attaches the
 * buttons and sizes the row from that sum, and the bar copies the row size to itself.
 * updatePasteState enables or disables the button with id 32 from the clipboard state.
 * setHighlighted swaps the row background.
 */
package com.tencent.mtt.browser.contextmenu;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.uifw2.QBUIAppEngine;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBCheckBox;
import com.tencent.mtt.uifw2.base.ui.widget.BottomShadowView;
import com.tencent.mtt.uifw2.base.ui.widget.ImageResIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import com.tencent.xiafan.R;
import com.tencent.mtt.base.res.ResourceUtils;

/**
 * 文本操作条菜单
 */

public class TextActionBar extends QBLinearLayout {
    /**
     * One listener is given to every button. Each button's id is its flag bit, so the listener can
     * tell them apart by id.
     */
    private View.OnClickListener clickListener;
    private QBLinearLayout itemRow;
    private int itemPadding = 0;
    private int textSize = 0;
    /**
     * Running total of button widths in pixels. clearButtons resets it; layoutButtons then adds
     * divider widths and the row's 24dp side padding.
     */
    private int contentWidth = 0;
    private int rowHeight = 0;
    private int smallPadding;
    private int extraWidth;
    private int dividerWidth;
    /**
     * Maps a flag id to its index in buttons, so updatePasteState can find button 32 without a
     * search.
     */
    private HashMap<Integer, Integer> indexById = new HashMap<Integer, Integer>();
    private List<QBCheckBox> buttons = new ArrayList<QBCheckBox>();
    /**
     * When true, bit 2 in the flags produces no button.
     */
    public boolean skipFlag2 = false;
    private boolean highlighted;
    private static final String labelFlag1 = ResourceUtils.getString(R.string.text_action_flag_1);
    private static final String labelFlag256 = ResourceUtils.getString(R.string.text_action_flag_256);
    private static final String labelFlag1024 = ResourceUtils.getString(R.string.text_action_flag_1024);
    private static final String labelFlag64 = ResourceUtils.getString(R.string.text_action_flag_64);
    private static final String labelFlag16 = ResourceUtils.getString(R.string.text_action_flag_16);
    private static final String labelFlag32 = ResourceUtils.getString(R.string.text_action_flag_32);
    private static final String labelFlag8 = ResourceUtils.getString(R.string.text_action_flag_8);
    private static final String unusedLabel = ResourceUtils.getString(R.string.text_action_extra);
    private static final String labelFlag2 = ResourceUtils.getString(R.string.text_action_flag_2);
    private static final String labelFlag4 = ResourceUtils.getString(R.string.text_action_flag_4);
    private static final String labelFlag512 = ResourceUtils.getString(R.string.text_action_flag_512);
    private static final String labelFlag2048 = ResourceUtils.getString(R.string.text_action_flag_2048);
    private boolean dividersEnabled = false;

    /**
     * Sizes must be set before setup. At this point there are no buttons yet, so the row gets no
     * layout params until the first rebuildForFlags.
     */
    public TextActionBar(Context context, View.OnClickListener l) {
        super(context);
        clickListener = l;
        initSizes();
        setup(l);
    }

    private void initSizes() {
        itemPadding = ResourceUtils.dpToPx(32f);
        rowHeight = ResourceUtils.dpToPx(64f);
        textSize = ResourceUtils.dpToPx(16f);
        smallPadding = ResourceUtils.dpToPx(2f);
        extraWidth = ResourceUtils.dpToPx(11f);
        dividerWidth = ResourceUtils.dpToPx(0.5f);
    }

    public void setup(View.OnClickListener l) {
        setOrientation(QBLinearLayout.VERTICAL);
        createRow(l);
        addView(itemRow);
    }

    /**
     * Returns the width set by layoutButtons: the button widths plus divider widths and 24dp.
     */
    public int getRowWidth() {
        return itemRow.getLayoutParams().width;
    }

    public int getRowHeight() {
        return itemRow.getLayoutParams().height;
    }

    private void createRow(View.OnClickListener l) {
        itemRow = new QBLinearLayout(getContext());
        itemRow.setOrientation(QBLinearLayout.HORIZONTAL);
        itemRow.setBackgroundNormalPressIntIds(R.drawable.action_bar_bg, 0, 0);
        itemRow.setPadding(ResourceUtils.dpToPx(12f), ResourceUtils.dpToPx(8f), ResourceUtils.dpToPx(12f), ResourceUtils.dpToPx(8f));
        itemRow.setGravity(Gravity.CENTER);

        layoutButtons();
    }

    private void layoutButtons() {
        // When there are no buttons, this empties the row and returns early; a row laid out before
        // gets width 0. getRowWidth can then read params that were never set when there are no buttons.
        itemRow.removeAllViews();
        if (buttons == null || buttons.size() < 1) {
            if (itemRow.getLayoutParams() != null) {
                itemRow.getLayoutParams().width = contentWidth;
            }
            return;
        }
        setDividersEnabled(false);
        int buttonCount = buttons.size();
        for (int index = 0; index < buttonCount; index++) {
            QBCheckBox button = buttons.get(index);
            button.setBackgroundNormalPressIntIds(0, R.color.menu_item_bg, 0, R.color.menu_item_bg_pressed);
            itemRow.addView(button);

            // A divider goes only between two buttons, never after the last one.
            if (index != buttonCount - 1 && buttonCount != 1 && dividersEnabled) {
                //添加分隔线
                BottomShadowView divider = createDivider();
                itemRow.addView(divider);
            }

        }
        if (buttonCount > 1)
            contentWidth += dividerWidth * (buttonCount - 1);
        // The 24dp matches the row's 12dp left and right padding. Example: buttons of 104 and
        // 120px give 224px plus 24dp, plus one divider width.
        contentWidth = contentWidth + ResourceUtils.dpToPx(24f);

        // Every row gets a fixed 64dp height, whatever the label size.
        itemRow.setLayoutParams(new LinearLayout.LayoutParams(contentWidth, rowHeight));
    }

    private void setDividersEnabled(boolean enabled) {
        dividersEnabled = enabled;
    }

    private BottomShadowView createDivider() {
        BottomShadowView divider = new BottomShadowView(getContext());
        LinearLayout.LayoutParams dlp = new LinearLayout.LayoutParams(dividerWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        divider.setLayoutParams(dlp);
        divider.setBackgroundNormalIds(ImageResIds.NONE, R.color.menu_divider);
        return divider;
    }


    /**
     * Width is the measured label width plus 32dp, plus 11dp more when the icon is shown. Example
     * at density 2: a 40px label gives 40 + 64 = 104px. The index is recorded before adding, so it
     * equals the button's position in the list.
     */
    private void addButton(int id, String label, boolean isUrl) {
        int width = StringUtils.getStringWidth(label, textSize);
        QBCheckBox button = new QBCheckBox(getContext(), 2);
        button.setId(id);
        button.setTextColorIds(R.color.action_button_text, R.color.action_button_text, 0, 80);
        button.setLabelTextSize(textSize);
        button.setLabelText(label);
        button.setOnClickListener(clickListener);
        LinearLayout.LayoutParams lp;
        if (!isUrl) {
            lp = new LinearLayout.LayoutParams(width + itemPadding, LinearLayout.LayoutParams.MATCH_PARENT);
        } else {
            lp = new LinearLayout.LayoutParams(width + itemPadding + extraWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            button.setIconId(R.drawable.action_button_icon);
            button.setIconTextGap(smallPadding);
        }
        lp.gravity = Gravity.CENTER;
        button.setLayoutParams(lp);

        indexById.put(id, buttons.size());
        buttons.add(button);
        contentWidth += button.getLayoutParams().width;
    }

    /**
     * Acts only when force is true and a button with id 32 exists. That button is enabled only if
     * a clipboard manager exists and reports text.
     */
    public void updatePasteState(boolean force) {
        if (force && indexById.containsKey(32)) {
            Integer position = indexById.get(32);
            QBCheckBox button = buttons.get(position);
            if (button != null) {
                if (QBUIAppEngine.getInstance().getClipboardManager() != null
                        && QBUIAppEngine.getInstance().getClipboardManager().hasText()) {
                    button.setEnabled(true);
                } else {
                    button.setEnabled(false);
                }
            }
        }
    }

    /**
     * The button order is fixed here, not by bit value. Example: flags 33 (1 | 32) gives the
     * button for bit 1 first, then the one for bit 32. A rebuild with no matching bits leaves an
     * empty row.
     */
    public void rebuildForFlags(int flags) {
        clearButtons();

        if ((flags & 1) > 0) {
            addButton(1, labelFlag1, false);
        }

        if ((flags & 256) > 0) {
            addButton(256, labelFlag256, false);
        }

        if ((flags & 1024) > 0) {
            addButton(1024, labelFlag1024, false);
        }

        if ((flags & 64) > 0) {
            String label = labelFlag64;
            addButton(64, label, false);
        }

        if ((flags & 512) > 0) {
            addButton(512, labelFlag512, false);
        }


        if ((flags & 16) > 0) {
            addButton(16, labelFlag16, false);
        }

        if ((flags & 32) > 0) {
            addButton(32, labelFlag32, false);
        }

        if (!skipFlag2 && (flags & 2) > 0) {
            addButton(2, labelFlag2, false);
        }

        if ((flags & 4) > 0) {
            addButton(4, labelFlag4, false);
        }

        if ((flags & 8) > 0) {
            addButton(8, labelFlag8, false);
        }

        if ((flags & 2048) > 0) {
            addButton(2048, labelFlag2048, false);
        }

        layoutButtons();

        // force re-layout
        if (getParent() != null && getParent() instanceof ViewGroup) {
            getLayoutParams().width = getRowWidth();
            getLayoutParams().height = getRowHeight();
            ((ViewGroup) getParent()).updateViewLayout(this, getLayoutParams());
        }

    }


    /**
     * contentWidth must be reset too, or widths from the previous build would add up. The old
     * button views leave the row in layoutButtons.
     */
    private void clearButtons() {
        indexById.clear();
        buttons.clear();
        contentWidth = 0;
    }

    /**
     * Only the row background changes; the buttons keep their own pressed colours.
     */
    public void setHighlighted(boolean pressed) {
        highlighted = pressed;
        if (highlighted)
            itemRow.setBackgroundNormalPressIntIds(R.drawable.action_bar_bg_pressed, 0, 0);
        else
            itemRow.setBackgroundNormalPressIntIds(R.drawable.action_bar_bg, 0, 0);
    }
}
