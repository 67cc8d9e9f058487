/*
 * Shows a modal warning dialog for one URL and acts on the user's choice: leave the page, continue
 * to it, or open security settings through the icon. The constructor reads the security app's
 * install status into installed and installState, then buildLayout creates every view once.
 * updateLayout later re-reads the status and resizes, re-skins and re-texts those same views, so
 * buildLayout must run first. show registers for screen-change events and dismiss unregisters;
 * each change calls updateLayout with the landscape flag flipped. onClick dispatches on the ids 0,
 * 1 and 2 given to the icon and the two buttons.
 */
package com.tencent.mtt.browser.security;

import com.tencent.mtt.browser.security.facade.state.InstallState;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.common.utils.GdiMeasureImpl;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.dialog.BaseDialog;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.browser.security.facade.SafetySettingKeys;
import com.tencent.mtt.browser.security.facade.SecurityCheckResult;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.browser.window.PageFrame;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.external.setting.facade.IRotateScreenManagerService;
import com.tencent.mtt.external.setting.facade.ScreenChangeListener;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.BaseSettings;
import com.tencent.mtt.uifw2.base.ui.widget.BottomShadowView;
import com.tencent.mtt.uifw2.base.ui.widget.ImageResIds;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.uifw2.base.ui.widget.SkinCheckBox2;
import com.tencent.mtt.uifw2.base.ui.widget.StyledTextView;
import com.tencent.xiafan.R;


public class SecurityConfirmDialog extends BaseDialog
		implements android.view.View.OnClickListener, ScreenChangeListener {
	Context context;
	String url;
	/**
	 * Window whose page is reloaded when the user continues; when null, continuing only closes the
	 * dialog.
	 */
	PageFrame browserWindow;
	/**
	 * Chooses the landscape or portrait top margins; onScreenChange flips it instead of querying
	 * the screen again.
	 */
	boolean landscape;

	QBLinearLayout rootLayout;

	QBImageView iconView;
	/**
	 * Matches the literal id set on the icon in buildLayout and handled as case 0 in onClick.
	 */
	final int iconId = 0;

	QBTextView messageView;
	QBLinearLayout checkRow;
	SkinCheckBox2 checkBox;
	QBTextView checkLabel;
	/**
	 * Initial state applied to the check box by buildLayout and updateLayout; onClick reads the
	 * box itself, not this field.
	 */
	boolean checked;
	/**
	 * Same pairing for the leave (1) and continue (2) buttons.
	 */
	final int leftButtonId = 1;
	final int rightButtonId = 2;

	/**
	 * Stays 0 until the app has been seen installed; the UNINSTALL branches never reset it, so
	 * after a later uninstall it keeps 2, 3 or 4 and updateLayout shows the removed label instead
	 * of the not-installed one.
	 */
	int installState = 0;
	/**
	 * True for every status except UNINSTALL; it decides whether the message gets the installed
	 * suffix and whether the check row is shown.
	 */
	boolean installed;

	int iconWidth;
	int iconHeight;
	int sideMargin;
	/**
	 * Fraction of the screen the dialog spans: 0.5 with phone layout, 0.84 otherwise.
	 */
	float widthRatio;

	BottomShadowView topDivider;
	QBLinearLayout buttonRow;
	StyledTextView leftButton;
	BottomShadowView buttonDivider;
	StyledTextView rightButton;

	public SecurityConfirmDialog(Context context,
			PageFrame window, String url, boolean isSecurityAppOk) {
		super(context);

		this.context = context;
		this.browserWindow = window;
		this.url = url;
		this.checked = false;
		// UNINSTALL sets only installed, so installState is still 0 here and buildLayout picks the
		// not-installed label.
		switch (SafetyInstallHelper.getSecurityAppStatus()) {
		case UNINSTALL:
			this.installed = false;
			break;
		case INSTALL_OFF:
			this.installState = 2;
			this.installed = true;
			break;
		case INSTALL_ON:
			this.installState = 3;
			this.installed = true;
			break;
		case INSTALL_UNKNOWN:
			this.installState = 4;
			this.installed = true;
			break;
		}
		this.landscape = ScreenUtils.isLandscape();

		iconWidth = ResourceUtils.getDimensionPixelSize(R.dimen.security_dialog_icon_width);
		iconHeight = ResourceUtils.getDimensionPixelSize(R.dimen.security_dialog_icon_height);
		sideMargin = ResourceUtils.getDimensionPixelSize(R.dimen.security_dialog_side_margin);
		widthRatio = BaseSettings.getInstance().isPhoneLayout() ? 0.5F : 0.84F;

		// Feature 1 is FEATURE_NO_TITLE, and the transparent ColorDrawable leaves only
		// rootLayout's background visible; with cancel and outside touches disabled, the buttons
		// and back key are the only ways out.
		requestWindowFeature(1);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		setCanceledOnTouchOutside(false);
		setCancelable(false);

		buildLayout();
	}

	/**
	 * Builds the tree top to bottom in a vertical rootLayout: icon, message, optional check row,
	 * divider, then a row of two half-width buttons split by a 1 px divider. updateLayout reuses
	 * every view stored here.
	 */
	void buildLayout() {
		Context appContext = ContextHolder.getAppContext();
		int dialogWidth = 0;
		// Width is widthRatio of the screen height in landscape and of the width otherwise; e.g.
		// ratio 0.84 on an 800 px side gives 672 px, and each button gets 672 >> 1 = 336 px.
		if (ScreenUtils.isLandscape())
			dialogWidth = (int) (widthRatio * GdiMeasureImpl
					.getScreenHeight(appContext));
		else {
			dialogWidth = (int) (widthRatio * GdiMeasureImpl
					.getScreenWidth(appContext));
		}

		this.rootLayout = new QBLinearLayout(this.context);
		LinearLayout.LayoutParams rootLayoutParams = new LinearLayout.LayoutParams(
				dialogWidth, -2);
		this.rootLayout.setLayoutParams(rootLayoutParams);
		this.rootLayout.setBackgroundNormalIds(ImageResIds.NONE,
				R.color.dialog_background_color);
		// Orientation 1 is LinearLayout.VERTICAL; the -2 height above is WRAP_CONTENT.
		this.rootLayout.setOrientation(1);

		this.iconView = new QBImageView(this.context);
		LinearLayout.LayoutParams iconViewParams = new LinearLayout.LayoutParams(
				this.iconWidth, this.iconHeight);
		if (this.landscape)
			iconViewParams.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.security_dialog_icon_top_margin_landscape);
		else
			iconViewParams.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.security_dialog_icon_top_margin);
		// Gravity 1 is CENTER_HORIZONTAL.
		iconViewParams.gravity = 1;
		this.iconView.setLayoutParams(iconViewParams);
		this.iconView.setImageNormalIntIds(R.drawable.security_dialog_icon);
		// Id 0 sends icon taps to case 0 of onClick.
		this.iconView.setId(0);
		this.iconView.setOnClickListener(this);
		this.rootLayout.addView(this.iconView);

		this.messageView = new QBTextView(this.context);
		LinearLayout.LayoutParams messageViewParams = new LinearLayout.LayoutParams(
				-1, -2);
		messageViewParams.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.security_dialog_message_top_margin);
		messageViewParams.leftMargin = this.sideMargin;
		messageViewParams.rightMargin = this.sideMargin;
		this.messageView.setLayoutParams(messageViewParams);
		// Gravity 19 is CENTER_VERTICAL | LEFT (16 | 3).
		this.messageView.setGravity(19);
		this.messageView.setTextColorNormalIds(R.color.dialog_text_color);
		this.messageView.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.dialog_message));
		// When the app is installed, the base message is followed by the installed-suffix string.
		if (!this.installed)
			this.messageView.setText(ResourceUtils.getString(R.string.security_dialog_message));
		else
			this.messageView
					.setText(ResourceUtils.getString(R.string.security_dialog_message) + ResourceUtils
							.getString(R.string.security_dialog_message_app_installed));
		this.rootLayout.addView(this.messageView);

		this.checkRow = new QBLinearLayout(this.context);
		LinearLayout.LayoutParams checkRowParams = new LinearLayout.LayoutParams(
				dialogWidth, -2);
		if (this.landscape)
			checkRowParams.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.security_dialog_check_row_top_margin_landscape);
		else
			checkRowParams.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.security_dialog_check_row_top_margin);
		this.checkRow.setLayoutParams(checkRowParams);
		this.checkRow.setOrientation(0);
		this.rootLayout.addView(this.checkRow);
		this.checkBox = new SkinCheckBox2(this.context);
		LinearLayout.LayoutParams checkBoxParams = new LinearLayout.LayoutParams(
				-2, -2);
		checkBoxParams.leftMargin = this.sideMargin;
		checkBoxParams.rightMargin = ResourceUtils.getDimensionPixelSize(R.dimen.security_dialog_check_box_right_margin);
		checkBoxParams.gravity = 19;
		this.checkBox.setLayoutParams(checkBoxParams);
		this.checkBox.setChecked(this.checked);
		this.checkBox.setFocusable(true);
		this.checkRow.addView(this.checkBox);

		this.checkLabel = new QBTextView(this.context);
		LinearLayout.LayoutParams checkLabelParams = new LinearLayout.LayoutParams(
				-2, -2);
		checkLabelParams.rightMargin = this.sideMargin;
		checkLabelParams.gravity = 19;
		this.checkLabel.setLayoutParams(checkLabelParams);
		this.checkLabel.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.dialog_message));
		this.checkLabel.setTextColorNormalIds(R.color.dialog_text_color);
		this.checkRow.addView(this.checkLabel);
		// The check row shows only when the app is absent; installState separates a first absence
		// (0) from one after the app was seen installed. Visibility 8 is View.GONE.
		if (!this.installed)
			if (this.installState == 0)
				this.checkLabel.setText(ResourceUtils.getString(R.string.security_dialog_check_label_not_installed));
			else
				this.checkLabel.setText(ResourceUtils.getString(R.string.security_dialog_check_label_removed));
		else {
			this.checkRow.setVisibility(8);
			this.checkBox.setVisibility(8);
			this.checkLabel.setVisibility(8);
		}

		this.topDivider = new BottomShadowView(this.context);
		LinearLayout.LayoutParams topDividerParams = new LinearLayout.LayoutParams(
				-1, 1);
		topDividerParams.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.security_dialog_divider_top_margin);
		this.topDivider.setLayoutParams(topDividerParams);
		this.topDivider.setBackgroundNormalIds(ImageResIds.NONE,
				R.color.dialog_divider_color);
		this.rootLayout.addView(this.topDivider);

		this.buttonRow = new QBLinearLayout(this.context);
		int buttonRowHeight = ResourceUtils.getDimensionPixelSize(R.dimen.dialog_button_height);
		LinearLayout.LayoutParams buttonRowParams = new LinearLayout.LayoutParams(
				dialogWidth, buttonRowHeight);
		this.buttonRow.setLayoutParams(buttonRowParams);
		this.buttonRow.setOrientation(0);
		this.rootLayout.addView(this.buttonRow);

		// Leave button, id 1; back press runs the same action.
		this.leftButton = new StyledTextView(this.context, 4);
		LinearLayout.LayoutParams leftButtonParams = new LinearLayout.LayoutParams(
				dialogWidth >> 1, -1);
		this.leftButton.setLayoutParams(leftButtonParams);
		this.leftButton.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.dialog_button_text_size));
		this.leftButton.setText(ResourceUtils
				.getString(R.string.security_dialog_leave));
		this.leftButton.setFocusable(true);
		this.leftButton.setId(1);
		this.leftButton.setOnClickListener(this);
		this.buttonRow.addView(this.leftButton);

		this.buttonDivider = new BottomShadowView(this.context);
		LinearLayout.LayoutParams buttonDividerParams = new LinearLayout.LayoutParams(
				1, -1);
		this.buttonDivider.setLayoutParams(buttonDividerParams);
		this.buttonDivider.setBackgroundNormalIds(ImageResIds.NONE,
				R.color.dialog_divider_color);
		this.buttonRow.addView(this.buttonDivider);

		// Continue button, id 2.
		this.rightButton = new StyledTextView(this.context, 6);
		LinearLayout.LayoutParams rightButtonParams = new LinearLayout.LayoutParams(
				dialogWidth >> 1, -1);
		this.rightButton.setLayoutParams(rightButtonParams);
		this.rightButton.setTextSize(ResourceUtils
				.getDimensionPixelSize(R.dimen.dialog_button_text_size));
		this.rightButton.setText(ResourceUtils
				.getString(R.string.security_dialog_continue));
		this.rightButton.setFocusable(true);
		this.rightButton.setId(2);
		this.rightButton.setOnClickListener(this);
		this.buttonRow.addView(this.rightButton);

		setContentView(this.rootLayout);
	}

	/**
	 * Re-reads the install status and refreshes the views from buildLayout in place. Width still
	 * follows ScreenUtils.isLandscape(), while top margins follow the landscape argument.
	 */
	public void updateLayout(boolean landscape) {
		int dialogWidth = 0;

		switch (SafetyInstallHelper.getSecurityAppStatus()) {
		case UNINSTALL:
			this.installed = false;
			break;
		case INSTALL_OFF:
			this.installState = 2;
			this.installed = true;
			break;
		case INSTALL_ON:
			this.installState = 3;
			this.installed = true;
			break;
		case INSTALL_UNKNOWN:
			this.installState = 4;
			this.installed = true;
			break;
		}

		this.landscape = landscape;

		if (ScreenUtils.isLandscape())
			dialogWidth = (int) (widthRatio * GdiMeasureImpl
					.getScreenHeight(ContextHolder.getAppContext()));
		else
			dialogWidth = (int) (widthRatio * GdiMeasureImpl
					.getScreenWidth(ContextHolder.getAppContext()));
		// Writes the new width into the existing params objects rather than replacing them.
		this.rootLayout.getLayoutParams().width = dialogWidth;
		this.rootLayout.setBackgroundNormalIds(ImageResIds.NONE,
				R.color.security_dialog_background_color);

		this.iconView.setImageNormalIntIds(R.drawable.security_dialog_icon);
		this.messageView.setTextColorNormalIds(R.color.dialog_text_color);
		// Visibility is set in both branches, so the check row reappears (0 is VISIBLE) if the app
		// was removed while the dialog was open, and hides (8, GONE) if it was installed.
		if (!this.installed) {
			this.messageView.setText(ResourceUtils.getString(R.string.security_dialog_message));
			LinearLayout.LayoutParams checkRowParams = new LinearLayout.LayoutParams(
					dialogWidth, -2);
			if (landscape)
				checkRowParams.topMargin = (ResourceUtils
						.getDimensionPixelSize(R.dimen.security_dialog_check_row_top_margin_landscape));
			else
				checkRowParams.topMargin = (ResourceUtils
						.getDimensionPixelSize(R.dimen.security_dialog_check_row_top_margin));
			this.checkRow.setLayoutParams(checkRowParams);
			// Resets the box to the checked field.
			this.checkBox.setChecked(this.checked);
			this.checkBox.switchSkin();
			this.checkLabel.setTextColorNormalIds(R.color.dialog_text_color);
			if (this.installState == 0)
				this.checkLabel.setText(ResourceUtils
						.getString(R.string.security_dialog_check_label_not_installed));
			else
				this.checkLabel.setText(ResourceUtils
						.getString(R.string.security_dialog_check_label_removed));
			this.checkRow.setVisibility(0);
			this.checkBox.setVisibility(0);
			this.checkLabel.setVisibility(0);
		} else {
			this.messageView.setText(ResourceUtils.getString(R.string.security_dialog_message) + ResourceUtils
					.getString(R.string.security_dialog_message_app_installed));
			this.checkRow.setVisibility(8);
			this.checkBox.setVisibility(8);
			this.checkLabel.setVisibility(8);
		}

		this.topDivider.switchSkin();
		this.buttonRow.getLayoutParams().width = dialogWidth;
		// Each half is dialogWidth >> 1, e.g. 673 px gives 336 px per button plus the 1 px
		// divider.
		this.leftButton.getLayoutParams().width = dialogWidth >> 1;
		this.leftButton.loadRes();
		this.buttonDivider.switchSkin();
		this.rightButton.getLayoutParams().width = (dialogWidth >> 1);
		this.rightButton.loadRes();
	}

	/**
	 * Back acts exactly as the leave button, including its stats and history removal.
	 */
	@Override
	public void onBackPressed() {
		onClick(this.leftButton);
	}

	@Override
	public void show() {
		super.show();

		// Follows rotation only when the service is available; without it the dialog keeps its
		// first layout.
		IRotateScreenManagerService service = QBContext.getInstance()
				.getService(IRotateScreenManagerService.class);
		if (service != null) {
			service.addScreenChangeListener(this);
		}

		// The stat is recorded only when the app is present in some state.
		if (SafetyInstallHelper.getSecurityAppStatus() != InstallState.UNINSTALL) {
			StatManager.getInstance().statUserBehavior("BVADS116");
		}
	}

	@Override
	public void dismiss() {
		// Unregisters before the base dismiss so the service no longer calls updateLayout on a
		// closed dialog; every onClick branch ends here.
		IRotateScreenManagerService service = QBContext.getInstance()
				.getService(IRotateScreenManagerService.class);
		if (service != null) {
			service.removeScreenChangeListener(this);
		}

		super.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case 0:
			// Icon: opens settings for the URL's saved level only when one was saved; the dialog
			// closes either way.
			SecurityCheckResult result = MttSecurityManager.getInstance()
					.getSavedSecurityLevel(this.url);
			if (result != null) {
				StatManager.getInstance().statUserBehavior("AWNA203");
				SafetyInstallHelper.openSecuritySetting(result.level, this.url);
			}
			dismiss();
			break;
		case 1:
			StatManager.getInstance();
			// Leave: the check-box stat is sent only when the box was shown (app absent). The URL
			// is then dropped from the current page's history, and message 5 goes to the framework
			// delegate before closing.
			if ((!this.installed)
					&& (this.checkBox.getVisibility() == View.VISIBLE))
				if (this.checkBox.isChecked())
					StatManager.getInstance().statUserBehavior("BVADS117");
				else {
					StatManager.getInstance().statUserBehavior("BVADS118");
				}
			BrowserWindowManager.getInstance().getCurrentPage()
					.removeHistoryItemByUrl(this.url);
			QBContext.getInstance().getService(IFrameworkDelegate.class)
					.handleMttMessage(5, 0, 0, null, 0L);
			dismiss();
			break;
		case 2:
			// Continue: stores the URL's host in TipPopupManager and sends the same check-box stat
			// as leave.
			TipPopupManager.getInstance().pageUrl = UrlUtils
					.getHost(this.url);
			if ((!this.installed)
					&& (this.checkBox.getVisibility() == View.VISIBLE))
				if (this.checkBox.isChecked())
					StatManager.getInstance().statUserBehavior("BVADS117");
				else {
					StatManager.getInstance().statUserBehavior("BVADS118");
				}
			// Reloads only when a window exists, its core mode is not -1, and a saved level exists
			// for the URL; otherwise continue just closes.
			if ((this.browserWindow != null)
					&& (this.browserWindow.coreMode() != -1)
					&& (MttSecurityManager.getInstance().getSavedSecurityLevel(
							this.url) != null)) {
				// Mode 0 steps back first with internalBack(false); other modes remove the URL
				// from the current page's history. Either way the load is posted 100 ms later on a
				// Handler bound to this thread's looper, so it runs after this handler and dismiss
				// have returned.
				if (this.browserWindow.coreMode() == 0) {
					this.browserWindow.internalBack(false);
					new Handler().postDelayed(new Runnable() {
						public void run() {
							SecurityConfirmDialog.this.browserWindow.loadUrl(
									SecurityConfirmDialog.this.url, (byte) 0);
						}
					}, 100L);
				} else {
					BrowserWindowManager.getInstance().getCurrentPage()
							.removeHistoryItemByUrl(this.url);
					new Handler().postDelayed(new Runnable() {
						public void run() {
							SecurityConfirmDialog.this.browserWindow.loadUrl(
									SecurityConfirmDialog.this.url, (byte) 0);
						}
					}, 100L);
				}
			}
			dismiss();
			break;
		}
	}

	@Override
	public void onScreenChange(Activity activity, int screenState) {
		// screenState is ignored and the stored flag is inverted on every event, so two events in
		// a row restore the starting margins.
		updateLayout(!this.landscape);
	}
}
