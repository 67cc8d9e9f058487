package com.tencent.mtt.base.ui.base;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodManager;

import com.tencent.mtt.base.ui.edittext.EditTextViewBaseNew;

/**
 * The app's text input. Besides EditText it reports every text change to one TextChangeListener,
 * inserts text at the selection, and lets subclasses size themselves in onMeasureContent. It
 * shows the soft keyboard when it gains focus unless autoShowInputMethod is false.
 */
public class MttEditTextViewNew extends EditTextViewBaseNew {

    public interface TextChangeListener {
        void onTextChanged(CharSequence text);
    }

    public boolean autoShowInputMethod = true;

    private TextChangeListener mTextChangeListener;
    private EditTextCallback mEditTextCallback;

    public MttEditTextViewNew(Context context) {
        super(context);
        init();
    }

    public MttEditTextViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MttEditTextViewNew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mTextChangeListener != null) {
                    mTextChangeListener.onTextChanged(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setTextChangeListener(TextChangeListener listener) {
        mTextChangeListener = listener;
    }

    public void setEditTextCallback(EditTextCallback callback) {
        mEditTextCallback = callback;
    }

    public EditTextCallback getEditTextCallback() {
        return mEditTextCallback;
    }

    // ---- measuring

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        onMeasureContent(widthMeasureSpec, heightMeasureSpec);
    }

    /** Measures the view; subclasses may size it themselves. */
    protected void onMeasureContent(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    // ---- text

    public Editable getEditable() {
        return getText();
    }

    public String getInputText() {
        return getText().toString();
    }

    public void setInputText(CharSequence text) {
        setText(text);
        setSelection(length());
    }

    public void setEditText(CharSequence text) {
        setText(text);
    }

    /** Replaces the selection (or inserts at the cursor) with text. */
    public void insertText(String text) {
        Editable editable = getText();
        int start = Math.max(0, Math.min(getSelectionStart(), getSelectionEnd()));
        int end = Math.max(0, Math.max(getSelectionStart(), getSelectionEnd()));
        editable.replace(start, end, text);
    }

    public void setSelectionRange(int start, int end) {
        Selection.setSelection(getText(), start, end);
    }

    /** Brings the cursor into view after delayMs. */
    public void scrollEditDelayed(int delayMs) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                bringPointIntoView(Math.max(0, getSelectionEnd()));
            }
        }, delayMs);
    }

    /** A UI event (scroll, page switch) ends a text selection at its end. */
    public void handleUiEvent() {
        if (getSelectionStart() != getSelectionEnd()) {
            setSelection(getSelectionEnd());
        }
    }

    /** Whether the input method bar should stay while this view is deactivated: while focused. */
    public boolean shouldKeepExtBar() {
        return isFocused();
    }

    // ---- look

    public void setInputHint(CharSequence hint) {
        setHint(hint);
    }

    public void setHintColor(int color) {
        setHintTextColor(color);
    }

    public void setInputTextColor(int color) {
        setTextColor(color);
    }

    public void setContentTextColor(int color) {
        setTextColor(color);
    }

    public void setTextGravity(int gravity) {
        setGravity(gravity);
    }

    public void setContentGravity(int gravity) {
        setGravity(gravity);
    }

    /** size in pixels, scaled by scale. */
    public void setContentTextSize(float size, float scale) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size * scale);
    }

    /** Extra space between lines: add plus extraPx pixels. */
    public void setContentLineSpacing(float add, float extraPx) {
        setLineSpacing(add + extraPx, 1f);
    }

    public void setSingleLineMode(boolean singleLine) {
        setSingleLine(singleLine);
    }

    public void setImeActionOptions(int options) {
        setImeOptions(options);
    }

    /** The ime options as set (action and flags). */
    public int getImeAction() {
        return getImeOptions();
    }

    public void setEditEnabled(boolean enabled) {
        setEnabled(enabled);
        setFocusable(enabled);
        setFocusableInTouchMode(enabled);
    }

    public void setPasswordMode() {
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    // ---- keyboard

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused && autoShowInputMethod) {
            showInputMethod();
        }
    }

    public void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    public void showInputMethod() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(this, 0);
        }
    }
}
