/*
 * Starts BrowserSdkService with the "ACTIVE_PUSH" action and records the "CB1" event. It does this
 * only when no PushRemoteService instance exists and push is enabled.
 */
package com.tencent.mtt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.browser.push.external.helper.PushExternalHelper;
import com.tencent.mtt.browser.push.service.PushRemoteService;
import com.tencent.mtt.sdk.BrowserSdkService;

public class Push2ServiceActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LogUtils.d("Push2ServiceActivity", "Push2ServiceActivity onCreate");
		
		if(PushRemoteService.getInstance() == null && PushExternalHelper.isPushEnabled())
		{
			Intent intent = new Intent(this, BrowserSdkService.class);
			intent.setAction("com.tencent.mtt.ACTION_ACTIVE_PUSH");
			startService(intent);
			StatManager.getInstance().recordEvent("CB1");
		}
		// Always finishes right away, so the activity shows no screen whether or not the service
		// was started.
		finish();
	}
}
