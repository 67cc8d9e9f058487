package com.tencent.mtt.base.ui.edittext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.mtt.uifw2.base.ui.widget.ImageResIds;
import com.tencent.mtt.uifw2.base.ui.widget.QBSkinView;

/**
 * The app's EditText, skinnable like the QB widgets; its editor-action listener receives this
 * view.
 */
public class EditTextViewBaseNew extends EditText implements QBSkinView {

    public interface OnEditorActionListener {
        boolean onEditorAction(EditTextViewBaseNew view, int actionId, KeyEvent event);
    }

    protected final ImageResIds mQBViewResourceManager = new ImageResIds(this, true);

    public EditTextViewBaseNew(Context context) {
        super(context);
    }

    public EditTextViewBaseNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextViewBaseNew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public ImageResIds getQBViewResourceManager() {
        return mQBViewResourceManager;
    }

    public void setOnEditorActionListener(final OnEditorActionListener listener) {
        setOnEditorActionListener(listener == null ? null : new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return listener.onEditorAction(EditTextViewBaseNew.this, actionId, event);
            }
        });
    }
}
