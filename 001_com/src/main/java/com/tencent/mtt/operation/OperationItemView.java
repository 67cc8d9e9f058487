package com.tencent.mtt.operation;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of the operation debug panel: a title coloured by the record type, and a body (text or a
 * view) that a tap on the title shows or hides.
 */
public class OperationItemView extends LinearLayout {
    private final TextView titleView;
    private final TextView textView;
    private View content;
    private boolean expanded = true;

    public OperationItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        titleView = new TextView(context);
        textView = new TextView(context);
        textView.setTextIsSelectable(true);
        addView(titleView);
        addView(textView);
        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSwitch();
            }
        });
    }

    /** type -999 is a header; 1 an error (red), 2 a warning (orange), others plain. */
    public void setTextWithColor(String text, int type) {
        titleView.setText(text);
        int color = type == -999 ? Color.BLUE : type == 1 ? Color.RED : type == 2 ? 0xffff8800 : Color.BLACK;
        titleView.setTextColor(color);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setContent(View view) {
        if (content != null) {
            removeView(content);
        }
        content = view;
        if (view != null) {
            addView(view);
            view.setVisibility(expanded ? VISIBLE : GONE);
        }
    }

    public void toggleSwitch() {
        expanded = !expanded;
        textView.setVisibility(expanded ? VISIBLE : GONE);
        if (content != null) {
            content.setVisibility(expanded ? VISIBLE : GONE);
        }
    }

    public boolean isExpanded() {
        return expanded;
    }
}
