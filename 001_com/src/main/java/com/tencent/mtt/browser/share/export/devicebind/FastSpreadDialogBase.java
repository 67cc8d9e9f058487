/*
 * Wraps a ContentDialog instead of extending it. The constructor creates the dialog with an onStop
 * hook forwarding to onDialogStop, caps its content at the screen's maximum height, adds one
 * DialogContentView and dims the screen behind it by half. Subclasses put views into that content
 * view through addContentView and control the dialog through show, dismiss and getWindow. show
 * also tells ShareManager that a dialog is showing.
 */
package com.tencent.mtt.browser.share.export.devicebind;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.mtt.base.dialog.ContentDialog;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.xiafan.R;

public class FastSpreadDialogBase
{
	final int MAX_HEIGHT = 300;
	private final String TAG = "FastSpreadDialogBase";
	private int windowAnimations = 0;
	private ContentDialog dialog;
	DialogContentView contentView;
	private Context context;
	
	public FastSpreadDialogBase(Context context,int dialogStyle)
	{
		this.context = context;
		// The anonymous subclass calls the base Dialog.onStop first, then the overridable
		// onDialogStop.
		dialog = new ContentDialog(context){
			@Override
			protected void onStop() {
				super.onStop();
				FastSpreadDialogBase.this.onDialogStop();
			}
		};	
		dialog.setContentMaxHeight(ScreenUtils.getMaxContentHeight());

		setupContentView();
		setupWindow();
	}
	
	private void setupWindow()
	{
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		
		// A dimAmount of 0.5 takes effect with FLAG_DIM_BEHIND added next.
		lp.dimAmount = 0.5f;
		dialogWindow.setAttributes(lp);
		dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}
	
	/**
	 * The view fills the content view. A null view, or one that already has a parent, is skipped;
	 * addView would otherwise throw IllegalStateException.
	 */
	public void addContentView(View inView)
	{
		if(contentView != null && inView != null 
				&& inView.getParent() == null)
			contentView.addView(inView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	private void setupContentView()
	{
		contentView = new DialogContentView(context);
		contentView.setBackgroundDrawable(new ColorDrawable(ResourceUtils
				.getColor(R.color.dialogBackground)));
		dialog.addContent(contentView);
	}
	
	public void show()
	{
		dialog.show();
		ShareManager.getInstance().onShown();
	}
	
	public void dismiss()
	{
		dialog.dismiss();
	}
	
	public Context getContext()
	{
		return this.context;
	}
	
	public Window getWindow()
	{
		return this.dialog.getWindow();
	}

	/**
	 * Empty by default; subclasses override it to clean up when the dialog stops.
	 */
	protected void onDialogStop() { }

	public Dialog getDialog() {
		return dialog;
	}
}
