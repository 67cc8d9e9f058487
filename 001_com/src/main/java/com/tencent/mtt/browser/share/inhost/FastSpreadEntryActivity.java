/*
 * Forwards share requests that other apps send through the system share action to the main browser
 * activity under an internal action, then closes itself, so this screen never stays on its own.
 */
package com.tencent.mtt.browser.share.inhost;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.utils.ActivityUtils;

public class FastSpreadEntryActivity extends QbActivityBase {

	/*
	 *  这里只用于处理其他应用带入的分享请求，将其转换成qb内部的action，并启动qb主界面
	 */
	protected void onCreate(Bundle savedInstanceState) {
		// 检查外部intent
		ActivityUtils.checkIntent(getIntent());
		super.onCreate(savedInstanceState);
		
		//只处理系统分享的请求
		Intent intent = getIntent();		
		// Only ACTION_SEND is forwarded; any other intent is finished without launching anything.
		if(getIntent()!=null && Intent.ACTION_SEND.equals(getIntent().getAction())){
			// Reusing the received intent keeps its extras, so the shared content reaches the main
			// activity with the new action and target class.
			intent.setAction("com.tencent.QQBrowser.action.FASTSPREAD");
			intent.setClassName(getPackageName(), "com.tencent.mtt.MainActivity");
			super.startActivity(intent);	
		}
		super.finish();
	}
	
	/*
	 * 本页面只做转发，进入后台时直接关闭
	 */
	protected void onPause(){
		super.onPause();
		// The activity only relays, so it is closed once it goes to the background.
		super.finish();
	}
}
