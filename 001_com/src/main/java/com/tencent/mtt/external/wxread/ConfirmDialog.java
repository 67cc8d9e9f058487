/*
 * Shows a modal confirmation dialog for one DownloadTask: a title chosen from the task's state and
 * account, a size line, and two buttons side by side. The constructor builds the whole view tree
 * and fills the size line once through onProgress. It registers with DownloadManager only when the
 * task's state is 0, so that later progress events refresh the size. A button click calls the
 * matching ButtonListener method with the task key and then dismisses, and dismiss always
 * unregisters from DownloadManager. Of the DownloadListener callbacks, only onProgress does
 * anything.
 */
package com.tencent.mtt.external.wxread;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.dialog.BaseDialog;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.external.wxread.download.DownloadListener;
import com.tencent.mtt.external.wxread.download.DownloadManager;
import com.tencent.mtt.external.wxread.download.DownloadTask;
import com.tencent.mtt.uifw2.base.ui.widget.BottomShadowView;
import com.tencent.mtt.uifw2.base.ui.widget.ImageResIds;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.uifw2.base.ui.widget.StyledTextView;
import com.tencent.xiafan.R;

public class ConfirmDialog extends BaseDialog implements View.OnClickListener, DownloadListener{

	int positiveButtonId;
    int negativeButtonId;
    QBTextView messageView;

    DownloadTask data;
    ButtonListener listener;
	public ConfirmDialog(Context context, DownloadTask data,
			ButtonListener listener) {
		super(context, R.style.dialogTheme);

		this.data = data;
		this.listener = listener;		

        // A window feature has to be requested before setContentView, which Android enforces by
        // throwing, so this call comes ahead of any content being set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setWindowAnimations(0);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the window interact with the soft keyboard, and
        // ADJUST_PAN pans the window rather than resizing it when the keyboard opens.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Together with FLAG_DIM_BEHIND below, this dims whatever lies behind the dialog by half.
        lp.dimAmount = 0.5f;
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        
		// The back key can cancel the dialog but a touch outside cannot; a cancel goes through
		// dismiss() yet calls neither ButtonListener method.
		setCanceledOnTouchOutside(false);
		setCancelable(true);

        // The custom animation replaces the 0 set earlier; if applying it throws, the error is
        // swallowed and the window keeps no animation.
        try
        {
            getWindow().setWindowAnimations(R.style.windowAnimation);
        }
        catch(Throwable e)
        {   
        }
       
        //Dialog主容器
        QBRelativeLayout mainLayout = new QBRelativeLayout(getContext());
        mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mainLayout.setBackgroundIds(R.drawable.dialogBackground, 0);
        // A failure in setContentView is swallowed, so the constructor still goes on to build and
        // attach the child views.
        try
        {
            setContentView(mainLayout);
        }
        catch(Exception ioe)
        {            	
        }
        
        //标题
        final QBTextView title = new QBTextView(getContext());        
        // The fixed ids 101 to 107 let the RelativeLayout.BELOW rules refer to siblings, stacking
        // title, summary, separator and button row from top to bottom.
        title.setId(101);
        title.setFocusable(false);                 
        title.setGravity(Gravity.CENTER);        
        // Task state 0 or 1 selects the initial title. Every "PN" in the title is replaced with
        // the account; both "PN" and the account are taken literally.
        title.setText(ResourceUtils.getString(data.state <= 1 ? R.string.confirmTitleInitial : R.string.confirmTitleDefault).replace("PN",  this.data.account));
        title.setTextColorNormalIds(R.color.dialogTitleTextColor);
        title.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.dialogTextSize));
        title.setSingleLine(false);
        title.setPadding(ResourceUtils.getDimensionPixelOffset(R.dimen.dialogTitlePadding), 0, ResourceUtils.getDimensionPixelOffset(R.dimen.dialogTitlePadding), 0);
        RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        titleLp.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.dialogTitleTopMargin);
        mainLayout.addView(title, titleLp);
        
        final QBTextView summary = new QBTextView(getContext());        
        summary.setId(102);
        summary.setFocusable(false);                 
        summary.setGravity(Gravity.CENTER);        
        summary.setTextColorNormalIds(R.color.dialogSummaryTextColor);
        summary.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.dialogSummaryTextSize));
        RelativeLayout.LayoutParams summaryLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        summaryLp.addRule(RelativeLayout.BELOW, title.getId());        
        summaryLp.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.dialogSummaryTopMargin);
        summaryLp.bottomMargin = ResourceUtils.getDimensionPixelSize(R.dimen.dialogSummaryBottomMargin);
        mainLayout.addView(summary, summaryLp);
        
              
        
        BottomShadowView hSprite = createSeparator(true);
        hSprite.setId(103);
        
        // Copies the separator's own full-width, 1-pixel-high params into RelativeLayout params so
        // that the BELOW rule can be added.
        RelativeLayout.LayoutParams hSpriteLP = new RelativeLayout.LayoutParams(hSprite.getLayoutParams());
        hSpriteLP.addRule(RelativeLayout.BELOW,summary.getId());
        mainLayout.addView(hSprite, hSpriteLP);
                
        //按钮容器
        final QBLinearLayout buttonLayout = new QBLinearLayout(getContext());
        buttonLayout.setId(104);
        buttonLayout.setOrientation(QBLinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams buttonLayoutLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ResourceUtils.getDimensionPixelSize(R.dimen.dialogButtonHeight));
        buttonLayoutLp.addRule(RelativeLayout.BELOW, hSprite.getId());
        mainLayout.addView(buttonLayout, buttonLayoutLp);
        
        // The second createButton argument goes to the StyledTextView constructor; it is not the
        // layout weight, which is set separately below.
        StyledTextView resetPwdButton = createButton(ResourceUtils.getString(R.string.negativeButtonText), 3);    
        resetPwdButton.setId(105);
        resetPwdButton.setOnClickListener(this);
        LinearLayout.LayoutParams resetLp = new LinearLayout.LayoutParams(resetPwdButton.getLayoutParams());
        // Both buttons get layout weight 1 and the vertical separator gets 0, so the two buttons
        // share the row's spare width equally around a 1-pixel line.
        resetLp.weight = 1;
        buttonLayout.addView(resetPwdButton, resetLp);
        
        BottomShadowView vSprite = createSeparator(false);
        vSprite.setId(106);
        LinearLayout.LayoutParams vSpriteLP = new LinearLayout.LayoutParams(vSprite.getLayoutParams());
        vSpriteLP.weight = 0;
        buttonLayout.addView(vSprite, vSpriteLP);
        
        //取消按钮
        StyledTextView cancelButton = createButton(ResourceUtils.getString(R.string.cancelText), 1);
        cancelButton.setId(107);
        cancelButton.setOnClickListener(this);         
        LinearLayout.LayoutParams cancelLp = new LinearLayout.LayoutParams(cancelButton.getLayoutParams());
        cancelLp.weight = 1;
        buttonLayout.addView(cancelButton, cancelLp);
        
		// The button labelled from negativeButtonText becomes the negative id and triggers
		// onCancel; the button labelled from cancelText becomes the positive id and triggers
		// onConfirm.
		negativeButtonId = resetPwdButton.getId();
		positiveButtonId = cancelButton.getId();

		messageView = summary;
		// Fills the size line right away, since live updates arrive only when the listener is
		// registered below.
		onProgress(data);
		// Only a task in state 0 gets live size updates; for any other state, the size shown at
		// construction stays as it is.
		if(data.state == 0){
			DownloadManager.getInstance().addListener(this);
		}
	}
	
    /**
     * Horizontal gives a full-width, 1-pixel-high line and vertical gives a 1-pixel-wide,
     * full-height line, both colored by R.color.separatorColor with no image.
     */
    BottomShadowView createSeparator(boolean horizontal)
    {
        BottomShadowView separator = new BottomShadowView(getContext());
        separator.setFocusable(false);
        separator.setLayoutParams(new ViewGroup.LayoutParams(horizontal?ViewGroup.LayoutParams.MATCH_PARENT:1,!horizontal?ViewGroup.LayoutParams.MATCH_PARENT:1));
        separator.setBackgroundNormalIds(ImageResIds.NO_IMAGE, R.color.separatorColor);
        return separator;
    }
    
    /**
     * The button's height comes from the same dimension as the button row, so it fills the row;
     * its width wraps the text until the layout weight spreads it.
     */
    StyledTextView createButton(String text, int weight)
    {
        StyledTextView button = new StyledTextView(getContext(), weight);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.dialogTextSize));
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ResourceUtils.getDimensionPixelSize(R.dimen.dialogButtonHeight));
        button.setLayoutParams(lp); 
        button.setText(text);
        button.setFocusable(true);
        return button;
    }
    
	@Override
	public void onClick(View v) {
		// listener is used without a null check, so the dialog needs a non-null ButtonListener
		// before a button is clicked; each method receives a one-element array holding the task
		// key.
		if(v.getId() == positiveButtonId){
			listener.onConfirm(new Object[]{data.key});
		}
		if(v.getId() == negativeButtonId){
			listener.onCancel(new Object[]{data.key});
		}		
		this.dismiss();
	}	

	@Override
	public void dismiss(){	
		// Unregistering happens on every dismiss path, including back-key cancels, before the base
		// dismiss runs, whether or not the dialog was ever registered.
		DownloadManager.getInstance().removeListener(this);
		super.dismiss();
	}

	@Override
	public void onProgress(DownloadTask dl) {
		// Events for other tasks are ignored. The size is read from the dialog's own task, not
		// from dl: a size of 0 or below shows the unknown-size text after the label, and a
		// positive size shows the StringUtils size string.
		if(StringUtils.isStringEqual(dl.key, data.key)){		
			String sizeStr = data.size > 0 ? StringUtils.getSizeString(data.size) : ResourceUtils.getString(R.string.unknownSizeText);
			messageView.setText(ResourceUtils.getString(R.string.sizeLabelText) + " " + sizeStr);
		}
	}
	/**
	 * This and the remaining callbacks are empty; a change of task state never updates the title,
	 * which is set only in the constructor.
	 */
	@Override
	public void onStart(DownloadTask dl) {
	}
	@Override
	public void onPause(DownloadTask dl) {		
	}
	@Override
	public void onComplete(DownloadTask dl) {
	}
	@Override
	public void onError(DownloadTask dl) {		
	}
	@Override
	public void onRemove(DownloadTask dl) {
	}
	@Override
	public void onWait(DownloadTask dl) {
	}

	/**
	 * Callback pair for the two buttons; each receives Object[]{key} for the dialog's task.
	 */
	public interface ButtonListener{
		void onConfirm(Object[] params);
		void onCancel(Object[] params);
	}
}
