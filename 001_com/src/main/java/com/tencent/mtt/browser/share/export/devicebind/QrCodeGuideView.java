/*
 * Fills a ShareDialogBase dialog with a QR-code guide: a description with an action button, a
 * guide image, and two lines of guide text. showContent builds this content and registers the view
 * as the button listener, so it must run before any click arrives. onClick dispatches on the
 * clicked view's id. The ids close the guide, start a share, cancel the share flow, report "ok" to
 * it, or close through an optional callback. Each also dismisses the parent dialog when one is
 * set.
 */
package com.tencent.mtt.browser.share.export.devicebind;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;


import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.browser.setting.manager.SkinManager;
import com.tencent.mtt.browser.share.facade.ShareMessage;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewHelper;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.xiafan.R;

public class QrCodeGuideView extends ShareDialogBase implements View.OnClickListener {

	QBImageView qrImage;
	private QBLinearLayout contentLayout;
	/**
	 * Null by default, in which case id 7 only dismisses.
	 */
	private CloseCallback closeCallback = null;
	private ShareMessage shareData;
	private String description;
	
	Context context;
	
	public interface CloseCallback {
		public void onClose();
	}
	
	/**
	 * A null description falls back to the device-list title string.
	 */
	public QrCodeGuideView(Context cxt, ShareMessage shareData, String description, Dialog parent) {
		super(cxt,parent);
		context = cxt;
		this.shareData = shareData;
		if(description == null)
			this.description = ResourceUtils.getString(R.string.deviceListTitle);
		else
			this.description = description;
	}
	
	public void showContent(int nOrientation) {
		contentLayout = createContentLayout();
		
		qrImage = new QBImageView(context);
			if (!SkinManager.getInstance().isDefaultSkin()) {
				ViewHelper.setAlpha(qrImage, 0.5f);
			}else{
				ViewHelper.setAlpha(qrImage, 1.f);				
			}
		
		addDescriptionView(description,false,null,ResourceUtils.getString(R.string.qrGuideButtonText),null,null);
		// This id sends the action button's clicks to the share branch of onClick.
		actionButton.setId(3);
		
		LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ResourceUtils.getDimensionPixelSize(R.dimen.qrImageHeight));
		pm.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.qrImageTopMargin);
		pm.gravity = Gravity.CENTER;
		qrImage.setLayoutParams(pm);
		
		qrImage.setImageBitmap(ResourceUtils.getBitmap(R.drawable.qrGuideImage));
		contentLayout.addView(qrImage);
		
		// The first line takes a top margin and the second a bottom margin, so the pair sits as
		// one block below the image. A maxLines of -1 leaves the line count unlimited.
		QBTextView view1 = createTextView(ResourceUtils.getString(R.string.qrGuideDescriptionLine1),ResourceUtils.getDimensionPixelSize(R.dimen.guideTextSize),ResourceUtils.getColor(R.color.guideTextColor),-1,ResourceUtils.getDimensionPixelSize(R.dimen.guideTextTopMargin),0);
		QBTextView view2 = createTextView(ResourceUtils.getString(R.string.qrGuideDescriptionLine2),ResourceUtils.getDimensionPixelSize(R.dimen.guideTextSize),ResourceUtils.getColor(R.color.guideTextColor),-1,0,ResourceUtils.getDimensionPixelSize(R.dimen.guideTextBottomMargin));
		view1.setGravity(Gravity.CENTER);
		
		contentLayout.addView(view1);
		contentLayout.addView(view2);
		
		setButtonListener(this);
	}
	
	/**
	 * For any maxLines other than -1, setLines fixes the view at exactly that many lines, with
	 * overflow ellipsized at the end. The left and right margins share one side dimension.
	 */
	private QBTextView createTextView(String text, int textSize, int textColor, int maxLines, int topMargin, int bottomMargin) {
		QBTextView textView = new QBTextView(getContext());
		LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		textView.setGravity(Gravity.CENTER);
		pm.topMargin = topMargin;
		pm.bottomMargin = bottomMargin;
		pm.leftMargin = ResourceUtils.getDimensionPixelSize(R.dimen.guideTextSideMargin);
		pm.rightMargin = ResourceUtils.getDimensionPixelSize(R.dimen.guideTextSideMargin);
		if (maxLines != -1)
			textView.setLines(maxLines);
		textView.setEllipsize(TextUtils.TruncateAt.END);
		// The dimension is extra spacing added to each line, with the multiplier left at 1.
		textView.setLineSpacing(ResourceUtils.getDimensionPixelSize(R.dimen.guideTextLineSpacing), 1f);
		textView.setText(text);
		textView.setTextColor(textColor);
		textView.setTextSize(textSize);
		textView.setLayoutParams(pm);
		return textView;
	}
	
	@Override
	public void onClick(View v) {
		int c = v.getId();
		switch (c) {
		case 1:
		{
			if(dialog != null)
				dialog.dismiss();
			ShareManager.getInstance().closeGuide();
		}
		break;
		// Starts the share before dismissing. extras joins the two guide lines with a comma and a
		// CRLF break.
		case 3:{
				ShareManager.getInstance().startShare(shareData);
				Bundle extras = new Bundle();
				extras.putString("qrcodeDescription", ResourceUtils.getString(R.string.qrGuideDescriptionLine1) + ",\r\n" + ResourceUtils.getString(R.string.qrGuideDescriptionLine2));
				extras.putInt("bussinessType", 1);
			if(dialog != null)
			{
				dialog.dismiss();
			}
		}
		break;
		// Ids 5 and 6 end the share flow, either cancelling it or reporting "ok" with no data,
		// then dismiss.
		case 5: {
			ShareManager.getInstance().getShareFlowController().cancel();
			if(dialog != null)
				dialog.dismiss();
		}
		break;
		case 6: {
			ShareManager.getInstance().getShareFlowController().handleResult("ok",null);
			if(dialog != null)
				dialog.dismiss();
		}
		break;
		// Dismisses, then notifies closeCallback if one is set. Unlike id 1, it does not call
		// closeGuide.
		case 7:
		{
			if(dialog != null)
				dialog.dismiss();
			if(closeCallback != null){
				closeCallback.onClose();
			}
		}
		break;
		default:
			break;
		}
	}
}
