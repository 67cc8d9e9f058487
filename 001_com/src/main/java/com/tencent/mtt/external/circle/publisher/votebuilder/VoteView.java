/*
 * Builds the full-screen vote editor shown inside a light window. It has a header bar with cancel,
 * title and confirm buttons, a one-pixel shadow, and a scrolling area holding a VoteOptionList and
 * a hint label. Confirm starts disabled and is switched through setConfirmEnabled. Pressing
 * confirm ends editing, closes the window and emits the list's PendingRequest on
 * @circle_vote_result, the event VoteBuilder listens for. Pressing cancel, or calling clickCancel
 * from the back key, first asks in a dialog whether to leave.
 */
package com.tencent.mtt.external.circle.publisher.votebuilder;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.common.manifest.EventEmiter;
import com.tencent.common.manifest.EventMessage;
import com.tencent.mtt.base.dialog.CommonDialog;
import com.tencent.mtt.base.dialog.DialogBuilder;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.external.circle.publisher.CirclePublisher;
import com.tencent.mtt.lightwindow.framwork.LightWindowHost;
import com.tencent.mtt.uifw2.base.ui.widget.QBCheckBox;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.uifw2.base.ui.widget.BottomShadowView;
import com.tencent.mtt.uifw2.base.ui.widget.ScrollNotifyFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ImageResIds;
import app.resources.alias.ResourceAliasesC;

import java.util.ArrayList;
import com.tencent.xiafan.R;

public class VoteView extends QBLinearLayout implements View.OnClickListener {
	private VoteOptionList optionList;
	private ScrollNotifyFrameLayout contentContainer;
	protected QBFrameLayout headerLayout;
	protected QBTextView cancelButton;
	protected QBTextView confirmButton;
	private QBCheckBox hintView;
	/**
	 * Host that owns the window; closeWindow on it is how both the exit and the confirm paths
	 * dismiss the editor.
	 */
	private LightWindowHost lightWindow;

	public VoteView(Context context, LightWindowHost lw, String voteTitle, ArrayList<String> options) {
		super(context, false);
		lightWindow = lw;
		initViews(voteTitle, options);		
	}
	
	/**
	 * Blank editor: passes an empty title, so initViews takes its no-prefill branch.
	 */
	public VoteView(Context context, LightWindowHost lw) {
		super(context, false);
		lightWindow = lw;
        initViews("", null);
	}

	private void initViews(String voteTitle, ArrayList<String> options) {
    	setOrientation(LinearLayout.VERTICAL);
		setBackgroundNormalIds(ImageResIds.NONE, ResourceAliasesC.resAliasC30);
		headerLayout = new QBFrameLayout(getContext());
		// -1 is MATCH_PARENT and -2 WRAP_CONTENT throughout; the header is full width and 48dp
		// high.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, ResourceUtils.dip2px(48));
		headerLayout.setBackgroundNormalIds(ImageResIds.NONE, ResourceAliasesC.resAliasC26);
		headerLayout.setLayoutParams(params);

		addView(headerLayout);
		
		cancelButton = new QBTextView (getContext(), false);
		cancelButton.setGravity(Gravity.CENTER);
		cancelButton.setTextColorNormalPressIds(ResourceAliasesC.resAliasC01, R.color.pressedTextColor);
		cancelButton.setTextSize(ResourceUtils.dip2px(16));
		cancelButton.setText("取消");
		cancelButton.setOnClickListener(this);
		FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(-2, -1);
		lParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		lParams.leftMargin = ResourceUtils.dip2px(16);
		headerLayout.addView(cancelButton, lParams);
		
		QBTextView titleView = new QBTextView(getContext(), false);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextColorNormalIds(ResourceAliasesC.resAliasC01);
		titleView.setTextSize(ResourceUtils.dip2px(18));
		titleView.setText("投票");
		lParams = new FrameLayout.LayoutParams(-2, -1);
		lParams.gravity = Gravity.CENTER;
		headerLayout.addView(titleView, lParams);
		
		confirmButton = new QBTextView(getContext(), false);
		confirmButton.setGravity(Gravity.CENTER);
		confirmButton.setTextColorNormalPressDisableIds(ResourceAliasesC.resAliasC08, R.color.pressedConfirmTextColor, ImageResIds.NONE, 80);
		confirmButton.setTextSize(ResourceUtils.dip2px(16));
		confirmButton.setText("确认");
		confirmButton.setOnClickListener(this);
		// Disabled until setConfirmEnabled(true) is called, so a freshly opened editor cannot be
		// confirmed straight away.
		confirmButton.setEnabled(false);
		lParams = new FrameLayout.LayoutParams(-2, -1);
		lParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		lParams.rightMargin = ResourceUtils.dip2px(16);
		headerLayout.addView(confirmButton, lParams);
		
		
		BottomShadowView bottomShadow = new BottomShadowView(getContext(), false);
		bottomShadow.setBackgroundNormalIds(ImageResIds.NONE, ResourceAliasesC.resAliasC32);
		addView(bottomShadow, new LinearLayout.LayoutParams(-1, 1));
		
		contentContainer = new ScrollNotifyFrameLayout(getContext());
		// Weight 1 with a MATCH_PARENT height lets the scroll area take all the height left below
		// the header and the shadow.
		params = new LinearLayout.LayoutParams(-1, -1, 1.0f);
		contentContainer.setScrollbarEnabled(false);
		contentContainer.setOverScrollEnabled(false);
		addView(contentContainer, params);
		
		QBLinearLayout containerView = new QBLinearLayout(getContext());
		
		ViewGroup.LayoutParams lParamsC = new ViewGroup.LayoutParams(-1, -2);
		containerView.setOrientation(LinearLayout.VERTICAL);
		contentContainer.addView(containerView, lParamsC);
		
		optionList = null;
		// The title alone decides prefill: with an empty or null title the options are ignored, so
		// title "" with options [a, b] still gives a blank list.
		if (TextUtils.isEmpty(voteTitle)) {
			optionList = new VoteOptionList(getContext(), lightWindow, this);
		} else {
			optionList = new VoteOptionList(getContext(), lightWindow, this, voteTitle, options);
		}
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(-1, -2);
		params1.topMargin = ResourceUtils.dip2px(16);
		params1.leftMargin = ResourceUtils.dip2px(16);
		params1.rightMargin = ResourceUtils.dip2px(16);
		containerView.addView(optionList, params1);
		
		// Shown as a hint label; this class never reads its checked state.
		hintView = new QBCheckBox(getContext(), 1, false);
		hintView.setLabelColorIds(ResourceAliasesC.resAliasC04, 0);
		hintView.setLabelSize(ResourceUtils.dip2px(12));
		hintView.setLabelText("选项必须达到两项以上才能发布投票");
		params1 = new LinearLayout.LayoutParams(-2, -2);
		params1.topMargin = ResourceUtils.dip2px(12);
		params1.bottomMargin = ResourceUtils.dip2px(32);
		params1.gravity = Gravity.LEFT;
		params1.leftMargin = ResourceUtils.dip2px(16);
		containerView.addView(hintView, params1);
	}
	
	/**
	 * Lets VoteWindow route the back key through the same confirmation dialog as the cancel
	 * button.
	 */
	public void clickCancel() {
		this.onClick(cancelButton);
	}

	@Override
	public void onClick(View v) {
		if (v == cancelButton) {
			// Exit closes the whole light window, while the dialog's own cancel only dismisses the
			// dialog and keeps editing.
			DialogBuilder build = new DialogBuilder();
			build.setPositiveButton("退出", 1);
			build.setNegativeButton("取消", 3);
			final CommonDialog dialog = build.create(getContext());
		    View.OnClickListener listener = new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// 100 is the exit button, 101 the cancel button
					switch (v.getId()) {
					case 100:
						lightWindow.closeWindow();
						dialog.dismiss();
						break;
					case 101:
						dialog.dismiss();
						break;
					}
				}		    	
		    };
		    dialog.setOnButtonClickListener(listener);
		    dialog.setMessage("退出投票编辑");
		    dialog.show();
		} else if(v == confirmButton) {
			// finishEditing runs before getRequest, so the request is read only after editing has
			// ended; the window is closed before the result is emitted.
			optionList.finishEditing();
			lightWindow.closeWindow();
			PendingRequest req = optionList.getRequest();
			// The event name must match the one VoteBuilder registers for, or the result reaches
			// no listener.
			EventEmiter.getDefault().emit(new EventMessage("@circle_vote_result", req));
			// Counts one confirm in user-behaviour stats after the result has been sent.
			StatManager.getInstance().statUserBehavior(CirclePublisher.STAT_VOTE_CONFIRM);
		}
		
	}

	/**
	 * Public switch for the confirm button, which is how it becomes enabled after initViews
	 * disables it.
	 */
	public void setConfirmEnabled(boolean isEnabled) {
		confirmButton.setEnabled(isEnabled);
	}

}
