/*
 * Shows a one-row toolbar docked under the input field, with five equally wide buttons split by
 * thin dividers and a line drawn above them. The constructor builds the row once. After that,
 * updateButtons, setButtonsEnabled and setConfirmEnabled change the labels, visibility and
 * clickability of those same views, which they look up by id through findChildById. A click must
 * get past a 500 ms debounce and an optional ExtInputTarget interceptor; the edit button then
 * opens a LongTextEditDialog and the clipboard button opens a clipboard panel. The shared
 * menuShowing flag stops a second one of these from opening unless showPasteMenu is forced, and
 * the toolbar fades out while the clipboard panel is up.
 */
package com.tencent.mtt.browser.addressbar.input;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.tencent.mtt.base.dialog.common.BaseSkinDialog;
import com.tencent.mtt.base.res.MttResources;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.browser.engine.clipboard.ClipboardManager;
import com.tencent.mtt.browser.inputmethod.ClipboardMenuDialog;
import com.tencent.mtt.browser.inputmethod.InputMethodExtBarManager;
import com.tencent.mtt.browser.inputmethod.facade.ExtInputTarget;
import com.tencent.mtt.browser.setting.manager.SkinManager;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewCompatHelper;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewPropertyAnimation;
import com.tencent.mtt.uifw2.base.ui.widget.BottomShadowView;
import com.tencent.mtt.uifw2.base.ui.widget.ImageResIds;
import com.tencent.mtt.uifw2.base.ui.widget.QBCheckBox;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.xiafan.R;


public class InputQuickActionDialog extends BaseSkinDialog implements View.OnClickListener
{
  /**
   * Index i here matches index i in buttonContents, so the fourth id is the edit button and the
   * fifth is the clipboard button; onClick, setButtonsEnabled and setConfirmEnabled compare
   * against these literal values.
   */
  private static final int[] buttonIds = { 65537, 65538, 65539, 65540, 65541 };

  /**
   * Every entry is a String, so each button is built as a text label; updateButtons puts these
   * texts back in its default branch after mode 2 has replaced the first two.
   */
  private static final Object[] buttonContents = { ".com", ".cn", "/", MttResources.getString(R.string.quickInputEdit), MttResources.getString(R.string.quickInputClipboard) };
  /**
   * Replacement texts for the first two buttons, used only by updateButtons mode 2.
   */
  private static final String[] buttonLabels = { MttResources.getString(R.string.quickInputAltFirst), MttResources.getString(R.string.quickInputAltSecond) };

  /**
   * Only the first five entries are read, one per button, and the equal weights give each button
   * the same share of the row width.
   */
  private static final float[] buttonWeights = { 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F };

  /**
   * Divider j follows button j, and buildLayout creates only the first four, so lookups of the
   * later ids return null and callers skip them.
   */
  private static final int[] dividerIds = { 131073, 131074, 131075, 131076, 131077, 131078 };

  private QBLinearLayout contentLayout;

  private static final int buttonCount = buttonIds.length;
  private QBLinearLayout buttonLayout = null;
  /**
   * Last status applied by updateButtons; -1 means none yet, so the first call always runs.
   */
  private int selectedIndex = -1;
  /**
   * Updated on ignored clicks too, which makes the debounce measure from the latest tap.
   */
  private long lastClickTime;
  private final int clickInterval = 500;

  /**
   * Set while the clipboard panel or long-text dialog opened from here is showing; cleared only by
   * their dismiss listeners.
   */
  boolean menuShowing = false;

  /**
   * Can consume a click before onClick acts on it; it is also passed to the clipboard panel and
   * bound as the long-text dialog's input.
   */
  ExtInputTarget clickInterceptor = null;

  public InputQuickActionDialog(Context context)
  {
    super(context, R.style.inputToolbarDialog);

    // requestWindowFeature has to run before buildLayout calls setContentView, because Android
    // rejects feature requests once content is set.
    requestWindowFeature(1);
    enableShowingFilter(true);
    Window window = getWindow();
    WindowManager.LayoutParams layoutParams = window.getAttributes();
    layoutParams.gravity = 85;
    layoutParams.flags = adjustWindowFlags(layoutParams.flags);
    window.setAttributes(layoutParams);
    window.setWindowAnimations(R.style.quickInputWindowAnimation);

    // The window is sized after its content is set: full width, and the same toolbar height that
    // getPanelHeight returns.
    buildLayout();
    window.setLayout(-1, MttResources.getDimensionPixelSize(R.dimen.inputToolbarHeight));
  }

  private void buildLayout()
  {
    // contentLayout is the view whose alpha fadeOut and fadeIn change; it stacks the top line
    // above the button row.
    this.contentLayout = new QBLinearLayout(getContext());

    this.contentLayout.setOrientation(1);
    this.contentLayout.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
    this.contentLayout.setBackgroundColor(0);

    QBLinearLayout rowLayout = new QBLinearLayout(getContext());
    rowLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, MttResources.getDimensionPixelSize(R.dimen.inputToolbarHeight)));

    int i = buttonIds.length;
    // Puts a divider between neighbours but none after the last button, so five buttons give the
    // row nine children.
    for (int j = 0; j < i; j++)
    {
      rowLayout.addView(createButton(buttonIds[j], buttonContents[j], buttonWeights[j]));
      if (j < i - 1)
        rowLayout.addView(createVerticalDivider(dividerIds[j]));
    }
    this.buttonLayout = rowLayout;
    this.contentLayout.addView(createDivider());
    this.contentLayout.addView(this.buttonLayout);

    setContentView(this.contentLayout);
  }

  /**
   * A String content becomes a text label and a Drawable becomes an icon; any other type gets
   * neither. The zero base width plus weight splits the row by weight.
   */
  private QBCheckBox createButton(int id, Object content, float weight)
  {
    QBCheckBox button = new QBCheckBox(getContext());

    button.setId(id);
    if ((content instanceof String))
    {
      button.titleView.setVisibility(8);
      button.iconView.setVisibility(0);
      button.setLabelColors(R.color.quickInputText, R.color.quickInputText, ImageResIds.NONE, 102);

      button.setLabelTextSize(MttResources.getDimensionPixelSize(R.dimen.inputToolbarTextSize));
      button.setLabel((String)content);
    }
    else if ((content instanceof Drawable))
    {
      button.iconView.setVisibility(8);
      button.setIcon((Drawable)content);
      if (SkinManager.getInstance().isDefaultSkin())
        ViewCompatHelper.setAlpha(button, 0.4F);
    }

    button.setLayoutParams(new LinearLayout.LayoutParams(-2, -1, weight));

    button.setBackgroundNormalPressIntIds(0, R.color.quickInputButtonBackground, 0, R.color.quickInputButtonPressed);

    button.setOnClickListener(this);

    return button;
  }

  /**
   * A one-pixel, full-width line placed above the button row.
   */
  private View createDivider()
  {
    BottomShadowView dividerView = new BottomShadowView(getContext());

    dividerView.setLayoutParams(new LinearLayout.LayoutParams(-1, 1));
    dividerView.setBackgroundNormalPressIntIds(0, R.color.quickInputTopLine, 0, 0);
    return dividerView;
  }

  private View createVerticalDivider(int id) {
    BottomShadowView dividerView = new BottomShadowView(getContext());
    dividerView.setId(id);

    // One pixel wide, with a fixed height shorter than the row, centred vertically by the gravity
    // below.
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(1, MttResources.getDimensionPixelSize(R.dimen.quickInputDividerHeight));
    layoutParams.gravity = 16;
    dividerView.setLayoutParams(layoutParams);

    dividerView.setBackgroundNormalPressIntIds(0, R.color.quickInputDivider, 0, 0);

    return dividerView;
  }

  public int getSelectedIndex()
  {
    return this.selectedIndex;
  }

  /**
   * Searches only the direct children of the button row and returns null when no child has the id;
   * buildLayout must have run first.
   */
  public View findChildById(int id) {
    View child;
    for (int i = 0; i < this.buttonLayout.getChildCount(); i++) {
      child = this.buttonLayout.getChildAt(i);
      if (child.getId() == id)
        return child;
    }
    return null;
  }

  /**
   * Status 1 hides the first four buttons. Status 2 shows the alternative labels on the first two
   * as non-clickable text, hides "/" and keeps edit and clipboard clickable. Any other status
   * hides the edit button and restores the original labels. Repeating the current status does
   * nothing. Example: status 2 followed by 0 brings back ".com" and "/" and hides the edit button.
   */
  public void updateButtons(int status) {
    if ((this.buttonLayout == null) || (this.selectedIndex == status)) {
      return;
    }
    for (int i = 0; i < buttonCount; i++) {
      QBCheckBox button = (QBCheckBox)findChildById(buttonIds[i]);
      // A missing button ends the loop before selectedIndex is stored, so the same status is
      // applied again on the next call.
      if (button == null) {
        return;
      }
      // Label colours are reset on every button on each pass, before the changes for the chosen
      // mode.
      button.setLabelColors(R.color.quickInputText, R.color.quickInputText, ImageResIds.NONE, 102);

      // For the last button this id was never created, so divider is null and the divider steps
      // are skipped.
      View divider = findChildById(dividerIds[i]);

      // Mode 1 changes only indices 0 to 3; the clipboard button keeps whatever state the previous
      // mode left it in.
      if (status == 1) {
        if (i < 4) {
          button.setVisibility(8);
          button.setClickable(false);
          if (divider != null)
            divider.setVisibility(8);
        }
      } else if (status == 2) {
        if (i < 2) {
          button.setLabel(buttonLabels[i]);
          button.setVisibility(0);
          button.setClickable(false);
          if (divider != null)
            divider.setVisibility(0);
        } else if (i == 2) {
          button.setVisibility(8);
          button.setClickable(false);
          if (divider != null)
            divider.setVisibility(8);
        } else {
          button.setVisibility(0);
          button.setClickable(true);
          if (divider != null)
            divider.setVisibility(0);
        }
      }
      else if (i == 3) {
        button.setVisibility(8);
        button.setClickable(false);
        if (divider != null)
          divider.setVisibility(8);
      } else {
        if ((buttonContents[i] instanceof String)) {
          button.setLabel((String)buttonContents[i]);
        } else if ((buttonContents[i] instanceof Drawable)) {
          button.setIcon((Drawable)buttonContents[i]);
          if (SkinManager.getInstance().isDefaultSkin()) {
            ViewCompatHelper.setAlpha(button, 0.4F);
          }
        }

        button.setVisibility(0);
        button.setEnabled(true);
        button.setClickable(true);
        button.setFocusable(true);
        if (divider != null)
          divider.setVisibility(0);
      }
    }
    this.selectedIndex = status;
  }

  // Keeps the window from taking focus away from the input method while still receiving touches
  private int adjustWindowFlags(int flags) {
    // The mask clears bits 0x10 and 0x8000, and the ORs then set 0x8, 0x20000 and 0x40000; all
    // other incoming flags pass through unchanged.
    flags &= 0xFFFF7FEF;
    flags |= 8;
    flags |= 131072;
    flags |= 262144;
    return flags;
  }

  public void setClickInterceptor(ExtInputTarget interceptor) {
    this.clickInterceptor = interceptor;
  }

  /**
   * Either flag being true shows both ".com" and ".cn", and each is then enabled on its own.
   * Example: (true, false) leaves both visible with ".cn" disabled.
   */
  public void setButtonsEnabled(boolean firstEnabled, boolean secondEnabled)
  {
    if ((firstEnabled) || (secondEnabled)) {
      setItemVisibility(0, 65537);
      setItemVisibility(0, 65538);
    } else {
      setItemVisibility(8, 65537);
      setItemVisibility(8, 65538);
    }
    setItemEnabled(firstEnabled, 65537);
    setItemEnabled(secondEnabled, 65538);
  }

  /**
   * Disabling also removes focus and clickability. An unknown id does nothing, and a redraw is
   * posted only while the row is visible.
   */
  private void setItemEnabled(boolean enabled, int id) {
    QBCheckBox button = (QBCheckBox)findChildById(id);
    if (button != null) {
      button.setEnabled(enabled);
      button.setFocusable(enabled);
      button.setClickable(enabled);
      if (this.buttonLayout.getVisibility() == 0)
        this.buttonLayout.postInvalidate();
    }
  }

  /**
   * Same lookup and redraw rule as setItemEnabled; only visibility changes.
   */
  private void setItemVisibility(int visibility, int id)
  {
    QBCheckBox button = (QBCheckBox)findChildById(id);
    if (button != null) {
      button.setVisibility(visibility);

      if (this.buttonLayout.getVisibility() == 0)
        this.buttonLayout.postInvalidate();
    }
  }

  public void showClipboardMenu(boolean menuOption)
  {
    showPasteMenu(menuOption, false);
  }

  /**
   * force reopens the panel even while menuShowing is set. The flag is raised before the toolbar
   * fades and the panel is requested.
   */
  public void showPasteMenu(boolean menuOption, boolean force) {
    if ((this.menuShowing) && (!force))
      return;
    this.menuShowing = true;
    fadeOut(true);

    final ClipboardMenuDialog menuDialog = ClipboardManager.getInstance().showClipboardPanel(this.clickInterceptor, menuOption);
    // Only dismissing the returned panel clears menuShowing and fades the toolbar back in.
    if (menuDialog != null)

      menuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
          InputQuickActionDialog.this.menuShowing = false;
          InputQuickActionDialog.this.fadeIn(true);
        }
      });
  }

  /**
   * Hides the row through alpha only, so the window and layout stay in place. It animates over 200
   * ms when asked to, unless the global animation switch is off, in which case the change is
   * immediate.
   */
  private void fadeOut(boolean animate)
  {
    if (ScreenUtils.ANIMATION_DISABLED)
      ViewCompatHelper.setAlpha(this.contentLayout, 0.0F);
    else if (animate)
      ViewPropertyAnimation.animate(this.contentLayout).alpha(0.0F).setDuration(200L).start();
    else
      ViewCompatHelper.setAlpha(this.contentLayout, 0.0F);
  }

  void fadeIn(boolean animate)
  {
    if (ScreenUtils.ANIMATION_DISABLED)
      ViewCompatHelper.setAlpha(this.contentLayout, 1.0F);
    else if (animate)
      ViewPropertyAnimation.animate(this.contentLayout).alpha(1.0F).setDuration(200L).start();
    else
      ViewCompatHelper.setAlpha(this.contentLayout, 1.0F);
  }

  /**
   * Unlike showPasteMenu, this has no force path, so an open panel or editor blocks it.
   */
  private void showEditDialog()
  {
    if (this.menuShowing)
      return;
    this.menuShowing = true;
    final LongTextEditDialog editDialog = new LongTextEditDialog(this.mContext);
    final ExtInputTarget target = this.clickInterceptor;

    // The edit button stays hidden while the editor is open; the dismiss listener restores it.
    setConfirmEnabled(false);
    // This listener takes the place of the edit dialog's own dismiss handling, so it calls
    // editDialog.onDismiss itself to let the dialog hand back its text and reset before the target
    // is told.
    editDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
    {
      @Override
      public void onDismiss(DialogInterface dialog) {
        InputQuickActionDialog.this.menuShowing = false;
        InputQuickActionDialog.this.setConfirmEnabled(true);
        editDialog.onDismiss(dialog);
        if (target != null)
          target.onLongTextDialogDismiss(editDialog);
      }
    });
    // Binding happens before the dialog is shown, so the text and selection are already in the
    // field when it appears.
    editDialog.bindInput(target);
    editDialog.showDialog();
    InputMethodExtBarManager.getInstance().delayShowExtBar();
  }

  /**
   * Works on the edit button: disabling also hides it, and enabling shows it again.
   */
  public void setConfirmEnabled(boolean enabled) {
    QBCheckBox button = (QBCheckBox)findChildById(65540);

    if (button != null) {
      button.setEnabled(enabled);
      button.setFocusable(enabled);
      button.setClickable(enabled);
      button.setVisibility(enabled ? 0 : 8);
      if (this.buttonLayout.getVisibility() == 0)
        this.buttonLayout.postInvalidate();
    }
  }

  public int getPanelHeight()
  {
    return MttResources.getDimensionPixelSize(R.dimen.inputToolbarHeight);
  }

  /**
   * Assumes buildLayout has already set buttonLayout.
   */
  public void refreshLayout()
  {
    this.buttonLayout.requestLayout();
    this.buttonLayout.postInvalidate();
  }

  @Override
  public void onClick(View view)
  {
    long now = System.currentTimeMillis();
    // Ignore clicks that follow the previous one within 500 ms
    if (now - this.lastClickTime <= 500L)
    {
      // Because an ignored tap also refreshes the timestamp, a steady run of taps under 500 ms
      // apart is ignored after the first: taps at 0, 400 and 800 ms act only once.
      this.lastClickTime = now;
      return;
    }

    this.lastClickTime = now;

    // Hidden buttons are ignored, and an interceptor that returns true consumes the click.
    if ((view.getVisibility() != 0) || ((this.clickInterceptor != null) && (this.clickInterceptor.interceptClick(view)))) {
      return;
    }

    int id = view.getId();

    // Only the edit and clipboard ids act here; clicks on the other three buttons end at this
    // point unless the interceptor handled them.
    if (id == 65540)
      showEditDialog();
    else if (id == 65541) {
      showPasteMenu(true, false);

      StatManager.getInstance().addUserAction("N51");
    }
  }
}
