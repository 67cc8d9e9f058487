/*
 * Builds and shows the three dialogs of a casting session for the owning H5VideoDlnaController: a
 * device menu, a one-button tip, and a searching spinner with a cancel button. The controller
 * calls showDeviceList, showTip or showLoading. Each dialog's buttons call back into the
 * controller, either to cast to the chosen device or to schedule release of the casting module and
 * resume playback. The mTipShowing and mLoadingShowing flags stop those two dialogs from being
 * stacked, and with the menu's own state they answer isShowing. dismiss closes whatever is open
 * without calling back into the controller.
 */
package com.tencent.mtt.browser.video.external.dlna;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.dialog.AlertDialog2;
import com.tencent.mtt.base.dialog.DialogBuilder;
import com.tencent.mtt.base.dialog.MenuDialog;
import com.tencent.mtt.base.dialog.MenuDialogBuilder;
import com.tencent.mtt.base.dialog.OnMenuItemClickListener;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.uifw2.base.ui.widget.QBLoadingView;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.xiafan.R;


public class DlnaDeviceView {
	
	public H5VideoDlnaController mController = null;
	public MenuDialog mDeviceMenu = null;
	public AlertDialog2 mTipDialog = null;
	public AlertDialog2 mLoadingDialog = null;
	/**
	 * Set before the tip dialog is built and cleared when it is closed or cannot be created. While
	 * true, showTip does nothing, and dismiss relies on mTipDialog being non-null.
	 */
	boolean mTipShowing = false;
	boolean mLoadingShowing = false;
	/**
	 * Hold the spinner and its wrapper only while the loading dialog is up; every close path stops
	 * the spinner, empties the views and nulls both fields.
	 */
	QBRelativeLayout mLoadingContainer = null;
	QBLoadingView mLoadingView = null;
	private Context mContext = null;
	
	public DlnaDeviceView( Context context, H5VideoDlnaController controller ){
		mContext = context;
		mController = controller;
	}
	
	/**
	 * Builds a fresh menu on each call and replaces mDeviceMenu. Item positions are zero-based and
	 * follow the order of the controller's device list. A local video URL gets a two-line title
	 * instead of the plain select-device title.
	 */
	void showDeviceList(String deviceNameList[]) {
		final String dlnaDeviceString = ResourceUtils.getString(R.string.dlnaSelectDevice);
		final String localFileString = ResourceUtils.getString(R.string.dlnaLocalFileTitle);
		MenuDialogBuilder menuBuilder = new MenuDialogBuilder();
		if (FileUtils.isLocalFile(mController.getCurrentVideoUrl())) {
			menuBuilder.setTitle(localFileString);
		} else {
			menuBuilder.setTitle(dlnaDeviceString);
		}
		menuBuilder.setItems(deviceNameList);
		menuBuilder.setCancelable(false);
		menuBuilder.setMenuType((byte) 101);
		LogUtils.d("DlnaDeviceView", "item whole len = "+deviceNameList.length);
		mDeviceMenu = menuBuilder.create();
		if(mDeviceMenu.getMenuView()!= null){
			mDeviceMenu.getMenuView().setTitleHeight(ResourceUtils.getDimensionPixelSize(R.dimen.menuTitleHeight));
			mDeviceMenu.getMenuView().setItemTextColor(ResourceUtils.getColor(R.color.dialogText));
			mDeviceMenu.getMenuView().setItemTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.dialogTextSize));
			mDeviceMenu.getMenuView().setShowDivider(true);
			if(mDeviceMenu.getMenuView().itemContainer != null){
				LogUtils.d("DlnaDeviceView", "meet only one device,need set min height");
				// With one or two devices the item container is held to at least that many item
				// heights, e.g. 2 devices give twice menuItemHeight; longer lists keep their
				// natural height.
				int minHeight = ResourceUtils.getDimensionPixelSize(R.dimen.menuItemHeight) * deviceNameList.length;
				if(deviceNameList.length == 1 || deviceNameList.length == 2)
					mDeviceMenu.getMenuView().itemContainer.setMinimumHeight(minHeight);
			}
		}
		if (FileUtils.isLocalFile(mController.getCurrentVideoUrl())) {
			SpannableStringBuilder builder = new SpannableStringBuilder(
					localFileString);
			final int len = localFileString.length();
			// 标题第二行使用单独的颜色和字号
			final int start = localFileString.indexOf('\n') + 1;
			LogUtils.d("DlnaDeviceView", "start = "+start+"end = "+len);
			builder.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(R.color.secondaryText)), start,
					len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			builder.setSpan(new AbsoluteSizeSpan(ResourceUtils.getDimensionPixelSize(R.dimen.subTitleTextSize)), start,
					len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.setSpan(new StyleSpan(Typeface.NORMAL), start,
					len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			LogUtils.d("DlnaDeviceView", "len = "+builder.length());
			mDeviceMenu.setTitle(builder.subSequence(0, builder.length()));
		}

		mDeviceMenu
				.setOnItemClickListener(new OnMenuItemClickListener() {

					@Override
					public void onItemClick(int which) {
						LogUtils.d("DlnaDeviceView", "dlna play item = "+which);
						mDeviceMenu.dismissMenu();
						// Menu positions start at 0 but dlnaPlay takes 1-based device numbers, so
						// tapping the first row sends 1, which the controller maps back to
						// mDeviceList.get(0).
						mController.dlnaPlay(which + 1, 3);
						mController.resumePlay();
					}
				});

		// 动作类型按钮
		mDeviceMenu.setButton(ResourceUtils.getString(R.string.cancel), null);

		mDeviceMenu.setButtonHeight(ResourceUtils.getDimensionPixelSize(R.dimen.menuItemHeight));

		if (mDeviceMenu.getMenuView() != null && mDeviceMenu.getMenuView().getButtonView() != null) {
			mDeviceMenu.getMenuView().getButtonView().setTextColor(ResourceUtils.getColor(R.color.dialogText));
			mDeviceMenu.getMenuView().getButtonView().setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.dialogTextSize));
		}

		mDeviceMenu.setOnButtonClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mDeviceMenu.dismissMenu();
				// Cancelling keeps the module alive for 300000 ms (five minutes), so a search
				// started in that window takes the controller's reuse path. Playback is then
				// restored if it was running before the search.
				mController.releaseDlnaDelayed(1000 * 300);
				mController.resumePlay();
			}
		});
		mDeviceMenu.showMenu();
	}

	/**
	 * Shows message in a title-less dialog with one confirm button; a second call while a tip is
	 * up is ignored.
	 */
	void showTip(String message) {
		if (mTipShowing == false) {
			mTipShowing = true;
			DialogBuilder tipDialogBuilder = new DialogBuilder();
			final int id = 100;
			tipDialogBuilder.setPositiveButton(ResourceUtils.getString(R.string.ok), 1);
			mTipDialog = tipDialogBuilder.create();
			if(mTipDialog != null){
				mTipDialog.setTitleVisible(false);
				mTipDialog.setMessage(message, ResourceUtils.getColor(R.color.dialogText),
						ResourceUtils.getDimension(R.dimen.tipTextSize));
				mTipDialog.setOnButtonClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
						// Only a click on a view whose id is 100 closes the tip. That path clears
						// the flag, schedules the five-minute release and resumes playback.
						switch (v.getId()) {
						case id:
							mTipShowing = false;
							mTipDialog.dismiss();
							mController.releaseDlnaDelayed(1000 * 300);
							mController.resumePlay();
							break;
	
						default:
							break;
						}
	
					}
				});
				mTipDialog.show();
			} else {
				mTipShowing = false;
				mController.releaseDlnaDelayed(1000 * 300);
				mController.resumePlay();
			}
		}
	}

	/**
	 * Wraps a spinner with the searching text in a centred layout and uses it as the custom view
	 * of a dialog with a cancel button. Calls made while it is already up do nothing.
	 */
	void showLoading() {
		if (mLoadingShowing == false) {
			mLoadingShowing = true;
			mLoadingView = new QBLoadingView(mContext);
			mLoadingView.setLoadingTextSize(ResourceUtils.getDimension(R.dimen.loadingTextSize));
			mLoadingView.setLoadingTextColor(ResourceUtils.getColor(R.color.dialogText));
			mLoadingView.setLoadingText(ResourceUtils.getString(R.string.dlnaSearching));
			mLoadingView.setLoadingTextMargin(ResourceUtils.getDimensionPixelSize(R.dimen.loadingTextMargin));
			mLoadingView.setClickable(false);
			mLoadingView.startLoading();
			mLoadingContainer = new QBRelativeLayout(mContext);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			mLoadingContainer.addView(mLoadingView, params);
			
			DialogBuilder customDialogBuilder = new DialogBuilder();
			final int id = 101;
			customDialogBuilder.setNegativeButton(ResourceUtils.getString(R.string.cancel), 3);
			mLoadingDialog = customDialogBuilder.create();
			if(mLoadingDialog != null){
				mLoadingDialog.setCustomView(mLoadingContainer);
				if(mLoadingDialog.getNegativeButton() != null){
					mLoadingDialog.getNegativeButton().setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.dialogTextSize));
				}
	
				mLoadingDialog.setOnButtonClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
						// A click on a view with id 101 tears the dialog down the same way dismiss
						// does, then schedules release and resumes playback.
						switch (v.getId()) {
						case id:
							mLoadingShowing = false;
							mLoadingDialog.dismiss();
							if(mLoadingContainer != null) {
								mLoadingContainer.removeAllViews();
								mLoadingContainer = null;
							}
							if(mLoadingView != null) {
								mLoadingView.stopLoading();
								mLoadingView.removeAllViews();
								mLoadingView = null;
							}
							mController.releaseDlnaDelayed(1000 * 300);
							mController.resumePlay();
							break;
	
						default:
							break;
						}
	
					}
				});
				mLoadingDialog.show();
			} else {
				// With no dialog the views are dropped again and release and resume run at once,
				// as in showTip.
				mLoadingShowing = false;
				if(mLoadingContainer != null) {
					mLoadingContainer.removeAllViews();
					mLoadingContainer = null;
				}
				if(mLoadingView != null) {
					mLoadingView.stopLoading();
					mLoadingView.removeAllViews();
					mLoadingView = null;
				}
				mController.releaseDlnaDelayed(1000 * 300);
				mController.resumePlay();
			}
			
		}
	}
	
	public boolean isDeviceMenuShowing(){
		return mDeviceMenu != null && mDeviceMenu.isMenuShowing();
	}
	
	/**
	 * True while any of the three dialogs is up; the tip and loading states come from the flags,
	 * not from the dialogs themselves.
	 */
	public boolean isShowing(){
		return (mDeviceMenu != null && mDeviceMenu.isMenuShowing()) || mTipShowing || mLoadingShowing;
	}
	
	/**
	 * Unlike the button handlers, this schedules no release and resumes nothing. The controller
	 * follows it with its own next step, such as showing a new list or tearing the session down.
	 */
	public void dismiss(){
		if(mDeviceMenu != null && mDeviceMenu.isMenuShowing()){
			mDeviceMenu.dismissMenu();
		}
		if (mTipShowing == true ) {
			mTipShowing = false;
			mTipDialog.dismiss();
		}
		if(mLoadingShowing == true){
			mLoadingShowing = false;
			mLoadingDialog.dismiss();
			if(mLoadingContainer != null) {
				mLoadingContainer.removeAllViews();
				mLoadingContainer = null;
			}
			if(mLoadingView != null) {
				mLoadingView.stopLoading();
				mLoadingView.removeAllViews();
				mLoadingView = null;
			}
		}
	}
}
