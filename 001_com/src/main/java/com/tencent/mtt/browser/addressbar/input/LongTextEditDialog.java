/*
 * Full-screen editor dialog for long input. bindInput copies the text, selection and an input type
 * from an InputTarget into a LongTextEdit. When the dialog closes, the edited text goes back
 * through onTextEdited unless the discard button was pressed, and the dialog then unbinds and
 * clears itself. While the text changes, non-password input may be saved to the clipboard manager.
 * Construction order matters: setupWindow replaces mContext before initViews inflates the layout
 * with it.
 */
package com.tencent.mtt.browser.addressbar.input;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.dialog.common.BaseSkinDialog;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.res.MttResources;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.browser.inputmethod.facade.ExtInputTarget;
import com.tencent.mtt.browser.inputmethod.facade.IClipboardManager;
import com.tencent.mtt.browser.inputmethod.facade.IInputMethodExtService;
import com.tencent.mtt.browser.inputmethod.facade.InputTarget;
import com.tencent.mtt.browser.window.FullScreenManager;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.uifw2.base.ui.widget.ImageResIds;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.xiafan.R;


public class LongTextEditDialog extends BaseSkinDialog
  implements DialogInterface.OnDismissListener, TextWatcher, View.OnClickListener
{
  private QBRelativeLayout rootLayout;
  private QBRelativeLayout editContainer;
  private LongTextEdit editText;
  private QBRelativeLayout bottomContainer;
  private QBTextView discardButton;
  private QBTextView confirmButton;
  private QBLinearLayout buttonRow;
  private QBTextView hintView;
  /**
   * Resolved once per dialog instance and used for both toolbar buttons.
   */
  private final int buttonTextSize = MttResources.getDimensionPixelSize(R.dimen.dialogButtonTextSize);

  private final int hintTextSize = MttResources.getDimensionPixelSize(R.dimen.dialogTitleTextSize);

  /**
   * True only after discard is tapped. onStart resets it, so a reused dialog delivers text again.
   */
  private boolean discarded = false;

  /**
   * Supplies the initial text and receives the result; null when unbound.
   */
  private InputTarget inputTarget = null;

  public LongTextEditDialog(Context context) {
    super(context, R.style.payInfo);
    setupWindow();
    initViews();
  }

  public void showDialog()
  {
    super.show();
    // Layout and full-screen flags are applied after show so they take effect on the window as it
    // is displayed; FLAG_FULLSCREEN hides the status bar.
    getWindow().setLayout(-1, -1);
    if (!FullScreenManager.shouldDrawStatusBar((Window) null))
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    else
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
  }

  @Override
  protected void onStart()
  {
    // Clears the discard choice from any earlier showing of this instance.
    super.onStart();
    this.discarded = false;
  }

  @Override
  public void onSkinChanged()
  {
    super.onSkinChanged();
    this.rootLayout.switchSkin();

    // The editor colours are set as resolved values rather than skin ids, so they must be applied
    // again on every skin change.
    this.editText.setContentTextColor(MttResources.getColor(R.color.editorTextColor));
    this.editText.setHintColor(MttResources.getColor(R.color.secondaryTextColor));
  }

  private void setupWindow()
  {
    // Must come before initViews calls setContentView.
    requestWindowFeature(1);
    // The layout is later inflated with this replaced mContext, so setupWindow has to run before
    // initViews.
    this.mContext = ActivityHandler.getInstance().getRecordActivity();
    Window window = getWindow();
    // SOFT_INPUT_STATE_VISIBLE set here is overwritten by the SOFT_INPUT_ADJUST_RESIZE call
    // below; only the resize mode is kept.
    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    window.setWindowAnimations(R.style.longTextWindowAnimation);
    // FLAG_DIM_BEHIND dims the content behind the dialog.
    window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    // Touching outside closes the dialog without setting discarded, so that close still delivers
    // the text.
    setCanceledOnTouchOutside(true);
    WindowManager.LayoutParams layoutParams = window.getAttributes();
    layoutParams.gravity = 48;
    window.setAttributes(layoutParams);
  }

  private void initViews() {
    setContentView(LayoutInflater.from(this.mContext).inflate(R.layout.longTextEditDialog, null));
    this.rootLayout = ((QBRelativeLayout)findViewById(R.id.longTextRoot));
    this.rootLayout.setBackgroundSkinIds(ImageResIds.NONE, R.color.longTextRootBackground);

    this.bottomContainer = ((QBRelativeLayout)findViewById(R.id.longTextToolbar));

    // Toolbar row, left to right: discard button, title and confirm button.
    this.buttonRow = new QBLinearLayout(getContext());
    this.buttonRow.setOrientation(0);
    this.buttonRow.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
    this.buttonRow.setBackgroundNormalIds(ImageResIds.NONE, R.color.longTextToolbarBackground);

    this.bottomContainer.addView(this.buttonRow);

    String confirmText = MttResources.getString(R.string.longTextConfirm);
    String discardText = MttResources.getString(R.string.longTextDiscard);
    String titleText = MttResources.getString(R.string.longTextTitle);
    int margin = MttResources.getDimensionPixelSize(R.dimen.dialogButtonMargin);

    this.discardButton = new QBTextView(getContext());
    this.discardButton.setGravity(17);
    this.discardButton.setText(discardText);
    this.discardButton.setTextSize(this.buttonTextSize);

    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -1);
    layoutParams.leftMargin = margin;
    this.discardButton.setLayoutParams(layoutParams);
    this.discardButton.setTextColorNormalPressIds(R.color.secondaryTextColor, R.color.accentTextColor);

    this.discardButton.setOnClickListener(this);
    this.buttonRow.addView(this.discardButton);

    this.hintView = new QBTextView(getContext());
    this.hintView.setGravity(17);
    this.hintView.setTextColorNormalIds(R.color.secondaryTextColor);
    this.hintView.setTextSize(this.hintTextSize);
    this.hintView.setText(titleText);

    // Zero-margin full width with weight 1 lets the title take whatever space the two wrap-content
    // buttons leave.
    layoutParams = new LinearLayout.LayoutParams(-1, -1, 1.0F);
    this.hintView.setLayoutParams(layoutParams);
    this.buttonRow.addView(this.hintView);

    this.confirmButton = new QBTextView(getContext());
    this.confirmButton.setText(confirmText);
    this.confirmButton.setGravity(17);
    this.confirmButton.setTextSize(this.buttonTextSize);
    layoutParams = new LinearLayout.LayoutParams(-2, -1);
    layoutParams.rightMargin = margin;
    this.confirmButton.setLayoutParams(layoutParams);
    this.confirmButton.setTextColorNormalPressIds(R.color.accentTextColor, R.color.accentPressedTextColor);

    this.confirmButton.setOnClickListener(this);
    this.buttonRow.addView(this.confirmButton);

    this.editContainer = ((QBRelativeLayout)findViewById(R.id.longTextEditContainer));

    this.editContainer.setBackgroundSkinIds(ImageResIds.NONE, R.color.editorBackgroundColor);
    this.editText = ((LongTextEdit)findViewById(R.id.longTextEdit));
    this.editText.setContentTextColor(MttResources.getColor(R.color.editorTextColor));

    this.editText.setInputHint((CharSequence) MttResources.getString(R.string.longTextEditHint));
    this.editText.setHintColor(MttResources.getColor(R.color.secondaryTextColor));
    this.editText.addTextChangedListener(this);

    this.editText.setFocusable(true);
    this.editText.setFocusableInTouchMode(true);
    this.editText.requestFocus();

    // The soft keyboard is requested only once the dialog is showing, and only on SDK 8 or later;
    // older versions register no listener.
    if (ScreenUtils.getSdkVersion() >= 8) {
      setOnShowListener(new DialogInterface.OnShowListener() {
        @Override
        public void onShow(DialogInterface dialog) {
          LogUtils.d("LongTextEditBoxDialog", "OnShowListener onShow");
          ((InputMethodManager)LongTextEditDialog.this.editText.getContext().getSystemService("input_method")).showSoftInput(LongTextEditDialog.this.editText, 0);
        }
      });
    }

    // Computed after setContentView, because it looks up the toolbar in the inflated layout.
    this.editText.setBottomOffset(computeBottomOffset());
  }

  /**
   * A null target only clears the binding, which resetState relies on. The password check comes
   * first, so a target that reports both password and phone gets the password value.
   */
  public void bindInput(InputTarget target)
  {
    this.inputTarget = target;
    if (target != null) {
      if (target.isPasswordInput()) {
        setMaxLength(655489);
      } else if (target.isPhoneInput())
        setMaxLength(131075);
      else {
        setMaxLength(655361);
      }

      // setEditText puts the cursor at the end; the target's selection then replaces it only if
      // both ends are known.
      setEditText(target.getInputText());

      int selectionStart = target.getSelectionStart();
      int selectionEnd = target.getSelectionEnd();

      if ((selectionStart != -1) && (selectionEnd != -1)) {
        this.editText.setSelectionRange(selectionStart, selectionEnd);
      }
      // Only an ExtInputTarget sets the extension bar, and it is null when the service is
      // unavailable.
      if ((target instanceof ExtInputTarget))
      {
        IInputMethodExtService extService = QBContext.getInstance().getService(IInputMethodExtService.class);
        this.editText.setExtBar(extService != null ? extService.createExtBar(((ExtInputTarget)target).getExtBarType()) : null);
      }
    }
  }

  /**
   * Null text changes only the field; a failure in setSelection is printed, and the text stays in
   * place.
   */
  private void setEditText(CharSequence text)
  {
    this.editText.setEditText(text);
    if (text != null) {
      try {
        this.editText.setSelection(text.length());
      } catch (Exception exception) {
        exception.printStackTrace();
      }
    }
  }

  /** Despite its name, the value is the field's input type (text, phone or password, multi-line). */
  public void setMaxLength(int value) {
    this.editText.setInputType(value);
  }

  /**
   * Any close other than through the discard button delivers the current text, and the dialog
   * always resets afterwards.
   */
  @Override
  public void onDismiss(DialogInterface dialog) {
    if (!this.discarded) {
      if (this.inputTarget != null)
        this.inputTarget.onTextEdited(this.editText.getInputText());
    }
    resetState();
  }

  /**
   * The target is cleared before the field is emptied, so if emptying fires afterTextChanged, that
   * method returns early and saves nothing.
   */
  private void resetState() {
    bindInput(null);
    this.editText.setEditText((CharSequence) null);
    this.rootLayout.setBackgroundSkinIds(ImageResIds.NONE, ImageResIds.NONE);
  }

  @Override
  public void onClick(View view) {
    // Both buttons close the dialog, but only discard sets the flag, so confirm delivers the text
    // through onDismiss.
    if (view == this.discardButton) {
      this.discarded = true;
    }
    dismiss();
  }

  /**
   * Toolbar height plus its top and bottom margins plus twice the toolbar margin dimension.
   * Example: 48 + 0 + 0 + 2×8 = 64. Returns -1 when the toolbar is absent.
   */
  private int computeBottomOffset() {
    View toolbar = findViewById(R.id.longTextToolbar);
    if (toolbar == null) {
      return -1;
    }
    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)toolbar.getLayoutParams();

    int i = layoutParams.height + layoutParams.topMargin;
    return i + layoutParams.bottomMargin + (MttResources.getDimensionPixelSize(R.dimen.longTextToolbarMargin) << 1);
  }

  @Override
  public void beforeTextChanged(CharSequence text, int start, int count, int after)
  {
  }

  @Override
  public void onTextChanged(CharSequence text, int start, int before, int count)
  {
  }

  @Override
  public void afterTextChanged(Editable editable)
  {
    // Password input is never saved, and nothing happens while unbound.
    if ((this.inputTarget == null) || (this.inputTarget.isPasswordInput())) {
      return;
    }

    if (editable == null) {
      return;
    }
    if (this.inputTarget.shouldSaveInput())
    {
      // Runs on every edit and saves the trimmed text together with the target's source; "  abc "
      // is saved as "abc".
      QBContext.getInstance().getService(IClipboardManager.class).saveInputText(editable.toString().trim(), this.inputTarget.getInputSource());
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // When super does not handle key code 4, the dialog dismisses itself and consumes the key;
    // discarded stays false, so this close delivers the text.
    boolean handled = super.onKeyDown(keyCode, event);
    if ((!handled) && (keyCode == 4)) {
      dismiss();
      return true;
    }

    return handled;
  }
}
