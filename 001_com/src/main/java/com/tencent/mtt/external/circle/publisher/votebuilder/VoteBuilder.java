package com.tencent.mtt.external.circle.publisher.votebuilder;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.tencent.common.manifest.EventEmiter;
import com.tencent.common.manifest.EventMessage;
import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.EventReceiver;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.qbcontext.core.QBContext;

import java.util.ArrayList;

public class VoteBuilder {
	public static class VoteInfo {
		public String title;
		public ArrayList<String> votes;
	}
	/**
	 * Caller set through setListener; it may stay null, in which case a result still ends the
	 * registration but is delivered to no one.
	 */
	private OnVoteListener linstener;
	public VoteBuilder() {
		// Registration happens in the constructor, so every instance gets the first vote result
		// confirmed after it is built. The name must match the event VoteView emits on confirm.
		EventEmiter.getDefault().register("@circle_vote_result", this);
	}
	public void setListener(OnVoteListener lis) {
		linstener = lis;
	}

	public void openPublisher(VoteInfo info) {
		QbActivityBase activity = ActivityHandler.getInstance().getRecordActivity();
		// Nothing is opened when no activity is recorded.
		if(activity != null) {
			Bundle args = new Bundle();
			// The keys voteTitle and votes are the ones VoteWindow.createFrameView reads back to
			// prefill the editor.
			args.putString("voteTitle", info.title);
			args.putStringArrayList("votes", info.votes);
			WindowRequest req = new WindowRequest("qb://lightwindow/votepublisher").setOpenType(1).setExtras(args);
			QBContext.getInstance().getService(IFrameworkDelegate.class).doLoad(req);
		}
	}

	@EventReceiver(createMethod = CreateMethod.NONE, eventName = "@circle_vote_result")
	public void handleVoteResult(EventMessage msg) {
		Log.d("VoteBuilder", "handleVoteResult");
		// Messages whose arg is not a PendingRequest are ignored and leave the registration in
		// place.
		if (msg.arg != null && (msg.arg instanceof PendingRequest)) {
			PendingRequest request = (PendingRequest) msg.arg;
			// Unregistering here means a later confirm, for example from a second opened editor,
			// no longer reaches this instance.
			EventEmiter.getDefault().unregister("@circle_vote_result", this);
			if (linstener != null) {
				linstener.onVoteSubmit(request.getTitle(), request.getOptions());
			}
		}
	}

	public View createVoteView(VoteInfo info) {
		QbActivityBase activity = ActivityHandler.getInstance().getRecordActivity();
		return new ShareItem(activity, info.title, info.votes);
	}

	public void openBlankPublisher() {
		QbActivityBase activity = ActivityHandler.getInstance().getRecordActivity();
		if(activity != null) {
			WindowRequest req = new WindowRequest("qb://lightwindow/votepublisher").setOpenType(1);
			QBContext.getInstance().getService(IFrameworkDelegate.class).doLoad(req);
		}
	}

	public interface OnVoteListener {
		void onVoteSubmit(String title, ArrayList<String> options);
	}
}
