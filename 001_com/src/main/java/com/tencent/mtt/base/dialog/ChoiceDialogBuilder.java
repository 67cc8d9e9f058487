package com.tencent.mtt.base.dialog;

import android.content.Context;
import android.view.View;

/**
 * Collects a choice dialog's title, message, choices, preselected choice and buttons.
 */
public class ChoiceDialogBuilder {

    private String title;
    private String message;
    private String[] items;
    private int selectedIndex = -1;
    private String positive;
    private int positiveStyle = AlertDialog2.BUTTON_STYLE_MAIN;
    private String negative;
    private int negativeStyle = AlertDialog2.BUTTON_STYLE_SECONDARY;
    private boolean cancelable = true;
    private View.OnClickListener listener;

    public ChoiceDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public ChoiceDialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public ChoiceDialogBuilder setItems(String[] items) {
        this.items = items;
        return this;
    }

    public ChoiceDialogBuilder setSelectedIndex(int index) {
        this.selectedIndex = index;
        return this;
    }

    public ChoiceDialogBuilder setPositiveButton(String text, int style) {
        this.positive = text;
        this.positiveStyle = style;
        return this;
    }

    public ChoiceDialogBuilder setNegativeButton(String text, int style) {
        this.negative = text;
        this.negativeStyle = style;
        return this;
    }

    public ChoiceDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public ChoiceDialogBuilder setOnButtonClickListener(View.OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    /** Over the current activity. */
    public ChoiceDialog create() {
        return create(null);
    }

    public ChoiceDialog create(Context context) {
        ChoiceDialog dialog = new ChoiceDialog(context, title, items, selectedIndex, positive, positiveStyle, negative,
                negativeStyle, cancelable);
        if (message != null) {
            dialog.setMessage(message);
        }
        dialog.setOnButtonClickListener(listener);
        return dialog;
    }
}
