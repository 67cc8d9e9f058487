/*
 * Adapts a MttEditTextViewNew edit view to the input-method ext bar by forwarding text, selection
 * and IME-action queries to it, and joins InputMethodExtBarManager as both status listener and
 * input target. Most methods need setEditView to have been called first; with no view, queries
 * return null, 0 or false and edits are dropped. register and setActive(true) make this object the
 * manager's target and listener, while unregister and setActive(false) take it out again. Bar
 * clicks arrive through onExtBarClick or interceptClick and end in handleExtBarClick, which
 * inserts a button label into the view.
 */
package com.tencent.mtt.browser.inputmethod;

import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.View;

import com.tencent.mtt.base.event.ui.UiEvent;
import com.tencent.mtt.base.ui.base.IEditTextHelper;
import com.tencent.mtt.base.ui.base.MttEditTextViewNew;
import com.tencent.mtt.browser.addressbar.input.LongTextEditDialog;
import com.tencent.mtt.browser.inputmethod.facade.IInputMethodStatusMonitor;
import com.tencent.mtt.browser.inputmethod.facade.IInputMethodTarget;
import com.tencent.mtt.uifw2.base.ui.widget.QBCheckBox;

public class EditTextInputTarget implements IEditTextHelper, IInputMethodStatusMonitor.InputMethodStatusListener,
        IInputMethodTarget {

    private MttEditTextViewNew editView;
    /**
     * Reported through isInputLocked, which the manager passes to the bar's confirm setting when
     * this object becomes the target.
     */
    private boolean readOnly = false;
    /**
     * Returned as the target type, input source and ext bar type; the manager uses it as the bar
     * size and turns on button styling when it is 2.
     */
    int targetType = 1;

    public EditTextInputTarget() {
        // The default constructor uses mode 1.
        this(1);
    }
    
    public EditTextInputTarget(int mode) {
        targetType = mode;
    }

    @Override
    public void insertText(String text) {
        if (editView != null) {
            editView.insertText(text);
        }
    }

    @Override
    public void scrollEditIfNeeded(boolean poss) {
        if (poss && editView != null) {
            editView.scrollEditDelayed(50);
        }
    }

    @Override
    public String getText() {
        Editable editable = null;
        if (editView != null) {
            editable = editView.getEditable(); 
        }
        // Null when there is no view or the view has no editable.
        return (editable != null ? editable.toString() : null);
    }
    
    @Override
    public void setEditText(CharSequence text) {
        if (editView != null) {
            editView.setEditText(text);
            if (null != text) {
                // The selection carried by the given text is copied onto the view. Any exception
                // from applying the range is printed and swallowed, so the text change itself
                // still stands.
                int start = Selection.getSelectionStart(text);
                int end = Selection.getSelectionEnd(text);
                
                try 
                {
                    editView.setSelectionRange(start, end);
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean isSearchAction() {
        // Compares the view's IME action with a fixed code; with no view getImeAction gives 0, so
        // this is false.
        return ((getImeAction() == 524417));
    }

    @Override
    public boolean isSecure() {
        return false;
    }

    @Override
    public boolean isTextSelectable() {
        return false;
    }

    @Override
    public boolean isInputLocked() {
        return readOnly;
    }
    
    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public boolean supportsCompletion() {
        return false;
    }

    @Override
    public boolean isNextAction() {
        return (getImeAction() == 3);
    }

    public int getImeAction() {
        return (editView != null ? editView.getImeAction() : 0);
    }

    @Override
    public int getSelectionStart() {
        return (editView != null ? editView.getSelectionStart() : 0);
    }

    @Override
    public int getSelectionEnd() {
        return (editView != null ? editView.getSelectionEnd() : 0);
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    public int getTargetType() {
        return targetType;
    }

    @Override
    public void onInputMethodShow() {
        // Only a focused view in a focused window claims the bar. When several targets listen for
        // the keyboard, only the one the user is typing in becomes the manager's target.
        if (editView != null && isEditable() && editView.isFocused() && editView.hasWindowFocus()) {
            InputMethodExtBarManager.getInstance().setInputTarget(this, false);
        }
    }

    @Override
    public void onInputMethodHide() {
    }

    @Override
    public void onExtBarLayout(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        
    }
    
    protected boolean handleExtBarClick(View view) {
        if (editView != null) {
            int id = view.getId();
            if (id == 65537
                    || id == 65538
                    || id == 65539) {
                String label_text = "";
                if (view instanceof QBCheckBox) {
                    QBCheckBox btn = (QBCheckBox) view;
                    label_text = btn.textView.getText().toString();
                }
                if (id == 65537 || id == 65538) {
                    Editable editable = editView.getEditable();
                    String text = null;
                    
                    if (null != editable) {
                        text = editable.toString();
                    }
                    
                    if (text != null && text.toLowerCase().endsWith(".")) {
                        label_text = label_text.replace(".", "");
                    }
                }
                editView.insertText(label_text);

                return true;
            } else if (id == 65541) {
                if (InputMethodExtBarManager.getInstance().getExtBar() != null) {
                    InputMethodExtBarManager.getInstance().getExtBar().showPasteMenu(true, true);
                    return true;
                }
            } 
        }
        
        return false;
    }
    
    @Override
    public boolean onExtBarClick(View view) {
        return handleExtBarClick(view);
    }

    @Override
    public void onUiEvent(UiEvent event) {
        if (editView != null) {
            editView.handleUiEvent();
        }
    }

    @Override
    public void unregister() {
        // The listener is removed first, then the target is cleared, and then reset detaches the
        // manager from its view and drops the target.
        InputMethodExtBarManager.getInstance().removeStatusListener(this);
        InputMethodExtBarManager.getInstance().setInputTarget(null, false);
        InputMethodExtBarManager.getInstance().reset();
    }

    @Override
    public void register() {
        InputMethodExtBarManager.getInstance().addStatusListener(this);
        InputMethodExtBarManager.getInstance().setInputTarget(this, false);
    }

    @Override
    public void setActive(boolean active) {
        InputMethodExtBarManager im = InputMethodExtBarManager.getInstance();
        if (active) {
            im.setInputTarget(this, false);
            im.addStatusListener(this);
        } else {
            im.removeStatusListener(this);
            // The view decides whether the bar survives. Passing true as the read-only flag makes
            // the manager skip disabling the bar for the null target.
            im.setInputTarget(null, editView != null ? editView.shouldKeepExtBar() : false);
        }
    }

    @Override
    public void setEditView(MttEditTextViewNew textEditView) {
        editView = textEditView;
    }

    // ---- InputTarget / ExtInputTarget: the long-text dialog and the bar's click interceptor

    @Override
    public boolean isPasswordInput() {
        // isSecure always returns false, so this is always false and shouldSaveInput is always
        // true.
        return isSecure();
    }

    @Override
    public boolean isPhoneInput() {
        // Only the class bits of the input type are compared, so phone variations still count.
        return editView != null
                && (editView.getInputType() & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_PHONE;
    }

    @Override
    public String getInputText() {
        return getText();
    }

    @Override
    public void onTextEdited(CharSequence text) {
        // Text edited in the long-text dialog is written back, selection included, through
        // setEditText.
        setEditText(text);
    }

    @Override
    public boolean shouldSaveInput() {
        return !isSecure();
    }

    @Override
    public int getInputSource() {
        return targetType;
    }

    @Override
    public boolean interceptClick(View view) {
        return onExtBarClick(view);
    }

    @Override
    public void onLongTextDialogDismiss(LongTextEditDialog dialog) {
        scrollEditIfNeeded(true);
    }

    @Override
    public int getExtBarType() {
        return targetType;
    }
}
