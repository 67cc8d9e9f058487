package com.tencent.mtt.base.ui.base;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;

/**
 * A one-line input box: a row holding inputView, the MttEditTextViewNew that takes the text.
 */
public class SearchEditBox extends QBLinearLayout {

    public final MttEditTextViewNew inputView;

    public SearchEditBox(Context context) {
        this(context, true);
    }

    public SearchEditBox(Context context, boolean isSecondaryHome) {
        super(context, isSecondaryHome);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        inputView = new MttEditTextViewNew(context);
        inputView.setSingleLine(true);
        inputView.setBackgroundDrawable(null);
        addView(inputView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    public MttEditTextViewNew getEditText() {
        return inputView;
    }

    public String getInputText() {
        return inputView.getInputText();
    }

    public void setInputText(String text) {
        inputView.setInputText(text);
    }

    public void setText(String text) {
        inputView.setInputText(text);
    }

    public void setHint(String hint) {
        inputView.setHint(hint);
    }

    public void setHintText(int hintId) {
        inputView.setHint(hintId);
    }

    /** In pixels. */
    public void setHintTextSize(float size) {
        inputView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /** In pixels. */
    public void setInputTextSize(int size) {
        inputView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setTextColor(int color) {
        inputView.setTextColor(color);
    }

    public void setInputTextColor(int color) {
        inputView.setTextColor(color);
    }

    public void setHintTextColor(int color) {
        inputView.setHintTextColor(color);
    }

    public void setInputPadding(int left, int top, int right, int bottom) {
        inputView.setPadding(left, top, right, bottom);
    }

    public void setInputType(int type) {
        inputView.setInputType(type);
    }

    public void setImeOptions(int options) {
        inputView.setImeOptions(options);
    }

    public void setSingleLine(boolean singleLine) {
        inputView.setSingleLine(singleLine);
    }

    public void setSingleLineMode(boolean singleLine) {
        inputView.setSingleLine(singleLine);
    }

    public void setPasswordMode() {
        inputView.setPasswordMode();
    }

    public void setEditable(boolean editable) {
        inputView.setEditEnabled(editable);
    }

    public void requestInputFocus() {
        inputView.requestFocus();
    }

    public void requestEditFocus() {
        inputView.requestFocus();
    }

    public void showSoftInput() {
        inputView.showInputMethod();
    }

    public void showInputMethod() {
        inputView.showInputMethod();
    }
}
