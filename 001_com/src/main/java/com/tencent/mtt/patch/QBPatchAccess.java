package com.tencent.mtt.patch;

import android.net.Uri;

import com.tencent.common.callback.BaseCallback;
import com.tencent.common.manifest.EventMessage;
import com.tencent.mtt.base.wup.RawWupRequest;
import com.tencent.mtt.businesscenter.facade.IBrowserCmdExtension;

/**
 * The app's entry to hot patching: a boot loader, a browser-command extension, the receiver of the
 * patch events and the handler of "qb://patch/enable|disable" URLs. A loaded patch counts as
 * failed from preload until the app has run ten seconds; PatchUtils keeps the count.
 */
public class QBPatchAccess implements BaseCallback, IBrowserCmdExtension {
	private static final QBPatchAccess sInstance = new QBPatchAccess();
	private final PatchAgent mAgent = new PatchAgent();

	public static QBPatchAccess getInstance() {
		return sInstance;
	}

	/** Builds the hot-fix query that the boot WUP batch carries. */
	public static class PatchAgent {
		/**
		 * There is none to send: the patch loader here is a stand-in that loads no patch, and the
		 * app starts with hot patching off (Tinker flags 0).
		 */
		public RawWupRequest start(int type) {
			return null;
		}
	}

	public PatchAgent getPatchAgent() {
		return mAgent;
	}

	@Override
	public void load() {
		if (PatchUtils.isPatchLoadable()) {
			PatchUtils.setFastCheckEnabled(true);
		}
	}

	/** "qb://patch/disable" turns the loaded patch off, "qb://patch/enable" on again. */
	public void processPatchUrl(String url) {
		if (url == null || AppHolder.tinkerApplication == null) {
			return;
		}
		String action = Uri.parse(url).getLastPathSegment();
		if ("disable".equals(action)) {
			PatchUtils.setCurrentPathEnabled(false, "url");
		} else if ("enable".equals(action)) {
			PatchUtils.setCurrentPathEnabled(true, "url");
		}
	}

	@Override
	public void setCallback(Callback listener) {
	}

	@Override
	public Boolean receiveBrowserCmd(String action, CmdData data, Object ext) {
		return Boolean.FALSE;
	}

	public void onPreloadEvent(EventMessage message) {
		if (PatchUtils.isPatchLoadable()) {
			PatchUtils.updateFailCount(true);
		}
	}

	public void onStartTenSeconds(EventMessage message) {
		if (AppHolder.tinkerApplication != null && PatchUtils.getFailCount() > 0) {
			PatchUtils.updateFailCount(false);
		}
	}
}
