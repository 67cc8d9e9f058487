/*
 * Shows the comment input layout as a full-size dialog anchored to the bottom of the window. The
 * soft keyboard resizes the window while the dialog is shown and pans it after dismissal. show
 * focuses the input and applies the skin colors before showing, and gaining window focus asks the
 * layout to raise the keyboard after a delay.
 */
package com.tencent.mtt.comment;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.tencent.mtt.browser.setting.manager.SkinManager;
import com.tencent.xiafan.R;

public class CommentDialog extends Dialog {

	public CommentExpressionLayout contentView;
	
	public CommentDialog(Context context){
		super(context, R.style.CommentDialogStyle);
		
		// If anything here throws, contentView may stay null. CommentController checks for that
		// before use, but the other methods here dereference it directly.
		try{
		Window window = getWindow();
		
		window.setGravity(Gravity.BOTTOM);

		contentView = new CommentExpressionLayout(getContext(),this);
		setContentView(contentView);

		WindowManager.LayoutParams windowAttrs = window.getAttributes();
		
		windowAttrs.width = WindowManager.LayoutParams.MATCH_PARENT;
		windowAttrs.height = WindowManager.LayoutParams.MATCH_PARENT;

		// Clearing FLAG_FULLSCREEN keeps the status bar visible while the dialog is up.
		windowAttrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);

		window.setAttributes(windowAttrs);   
		
		View decorView = window.getDecorView();
		decorView.setPadding(0, 0, 0, 0);
		
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	    
		decorView.setLayoutParams(flp);
		}
		catch(Throwable e)
	    {
		   e.printStackTrace();
	    }
	}
	
	
	
	
	@Override
	public void dismiss() {
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		contentView.hidePanels();
		
		super.dismiss();
	}
	
	public void setInputText(String hint) {
		contentView.inputEditText.setInputHint((CharSequence) hint);
	}
	
	public void clearInput() {
		contentView.inputEditText.setInputText((CharSequence) "");
	}
	
	/**
	 * Hides the topic bar and clears its entry, so a later getEntry returns null and no topic
	 * image is sent.
	 */
	public void hideEmoticonPanel() {
		contentView.topicBar.setVisibility(View.GONE);
		contentView.topicBar.setEntry((ExpressionItem.ExpressionStickerItem) null);
	}


	@Override
	public void show() {
		try{
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		contentView.focusInput();
		
		applySkin();
		
		super.show();
		}
		catch(Throwable e)
	    {
		   e.printStackTrace();
	    }
	}



	public void applySkin()
	{
		
		contentView.switchSkin();
		contentView.emojiGrid.switchSkin();
		
		// A non-default skin gets the light palette and the default skin gets the dark one.
		if(!SkinManager.getInstance().isDefaultSkin())
		{
			contentView.inputEditText.setBackgroundColor(0xFFFFFFFF);
			contentView.inputEditText.setHintColor(0xFFAAAAAA);
			contentView.inputEditText.setInputTextColor(0xFF242424);
		}
		else
		{
			contentView.inputEditText.setBackgroundColor(0xFF23282C);
			contentView.inputEditText.setHintColor(0xFF42464D);
			contentView.inputEditText.setInputTextColor(0xFF686D74);
			
		}

	}




	@Override
	//当前dialog得到焦点的时候，显示输入法
	public void onWindowFocusChanged(boolean hasFocus) {
		Log.d("CommentDialog", "onWindowFocusChanged:"+hasFocus);
		super.onWindowFocusChanged(hasFocus);
		
		if (hasFocus) {
			contentView.showKeyboardDelayed();
			
		}
		
	}
	
}
