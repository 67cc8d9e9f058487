package com.tencent.mtt.picker;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A dialog with the picker a subclass builds (createContentView) and a confirm button.
 */
public abstract class PickerDialog extends Dialog {
    protected final Activity activity;
    protected int textColor = 0xff000000;
    protected int backColor = 0;

    public PickerDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setBackColor(int color) {
        backColor = color;
    }

    protected WheelView createWheelView() {
        return new WheelView(activity);
    }

    protected abstract View createContentView();

    /** The user confirmed the choice; the dialog closes. */
    protected void onConfirm() {
        dismiss();
    }

    @Override
    public void show() {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.addView(createContentView());
        Button ok = new Button(activity);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
            }
        });
        root.addView(ok);
        setContentView(root);
        super.show();
    }
}
