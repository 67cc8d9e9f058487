package com.tencent.mtt.external.circle.publisher.votebuilder;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ExtensionImpl;
import com.tencent.mtt.lightwindow.ILightWindowExtension;
import com.tencent.mtt.lightwindow.framwork.ILightWindowPage;
import com.tencent.mtt.lightwindow.framwork.LightWindowHost;
import com.tencent.mtt.lightwindow.framwork.TitleBarBuilder;

import java.util.ArrayList;

public class VoteWindow implements View.OnClickListener, ILightWindowPage {

	/**
	 * Extras passed with the window request; when present, voteTitle and votes prefill the editor.
	 */
	private Bundle args = null;
	private LightWindowHost lightWindow = null;
	private VoteView voteView;
	@Override
	public void onClick(View v) {
		Log.d("VoteWindow", "onClick v:" + v);
	}

	@Override
	public void onActivityStart() {
		Log.d("VoteWindow", "onActivityStart");
	}

	@Override
	public void onActivityStop() {
		Log.d("VoteWindow", "onActivityStop");
	}

	@Override
	public void onPageDetach() {
	}

	@Override
	public View createFrameView(LightWindowHost lw, TitleBarBuilder builder, Bundle args) {
		Log.d("VoteWindow", "onCreateFrameView");
		this.lightWindow = lw;
		this.args = args;
		View retView = null;
		// Without a container, no view is built and null is returned.
		if(lightWindow.getContainer() != null) {
			// Null extras open a blank editor; a non-null bundle is always read, and a missing or
			// empty voteTitle still yields a blank list inside VoteView.
			if (this.args != null) {
				String title = args.getString("voteTitle");
				ArrayList<String> votes = args.getStringArrayList("votes");
				voteView = new VoteView(lightWindow.getContainer(), lightWindow, title, votes);
				
			} else {
				voteView = new VoteView(lightWindow.getContainer(), lightWindow);
			}

			voteView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// ADJUST_RESIZE shrinks the window when the soft keyboard appears, so the weighted
			// scroll area resizes instead of being covered.
			lightWindow.getContainer().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			retView = voteView;
		}
		return retView;
	}

	@Override
	public void onBackPressed() {
		Log.d("VoteWindow", "onBackPressed");
		// Back does not close the window directly; it shows the same exit dialog as the cancel
		// button.
		voteView.clickCancel();
	}

	@Override
	public void onNewIntent(Intent intent) {
		Log.d("VoteWindow", "onNewIntent");
	}

	@Override
	public void onActivityDestroy() {
		Log.d("VoteWindow", "onActivityDestroy");
	}

	@Override
	public void onActivityResume() {
		Log.d("VoteWindow", "onActivityResume");
	}

	@Override
	public void onActivityPause() {
		Log.d("VoteWindow", "onActivityPause");
	}

	/**
	 * The filter ties this factory to the URL used in VoteBuilder's window requests.
	 */
	@ExtensionImpl(createMethod = CreateMethod.NEW,
			extension = ILightWindowExtension.class,
			filters = "qb://lightwindow/votepublisher")
	public static class WindowExtension implements ILightWindowExtension {

		@Override
		public ILightWindowPage createWindow() {
			return new VoteWindow();
		}
	}

}
