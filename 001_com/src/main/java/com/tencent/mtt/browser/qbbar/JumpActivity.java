/*
 * Shows a two-button dialog with the tip text passed in the "strJumpTips" extra and turns the
 * user's choice into an app-wide broadcast. Button id 100 sends the jump_result_ok action and id
 * 101 the jump_result_cancel action. QBbarManager.onBroadcastReceiver maps these to handler
 * messages 4 and 5. Dismissing the dialog finishes the activity without sending anything.
 */
package com.tencent.mtt.browser.qbbar;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.dialog.AlertDialog2;
import com.tencent.mtt.base.dialog.BaseDialog;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.xiafan.R;


public class JumpActivity extends Activity implements OnDismissListener, OnClickListener
{
	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent starterIntent = getIntent();
		String strJumpTips = starterIntent.getStringExtra("strJumpTips");
		AlertDialog2 dialog = new AlertDialog2(this, null, ResourceUtils.getString(R.string.positiveButtonText),
				1, ResourceUtils.getString(R.string.negativeButtonText), 3, null,
				0, BaseDialog.Style.WHITE_WITHOUT_HEADER, true, (byte) 101, -1, null, false);
		dialog.setContentText(strJumpTips);
		dialog.setButtonClickListener(this);
		dialog.setOnDismissListener(this);
		dialog.show();
		StatManager.getInstance().reportEvent("AWND206");
	}

	@Override
	public void onClick(View button)
	{
		LogUtils.d("JumpActivity", "[onClick] button.getId():" + button.getId());
		Intent btnClickIntent = null;
		switch (button.getId())
		{
		case 100: // ok button
			btnClickIntent = new Intent("com.tencent.mtt.action.jump_result_ok");
			StatManager.getInstance().reportEvent("AWND207");
			break;
		case 101: // cancel button
			btnClickIntent = new Intent("com.tencent.mtt.action.jump_result_cancel");
			break;
		// Any other id sends nothing and leaves the activity open until the dialog is dismissed.
		default:
			break;
		}
		if (null != btnClickIntent)
		{
			// The second argument is a receiver permission, so only receivers that hold it get the
			// result. The activity then finishes.
			ContextHolder.getAppContext().sendBroadcast(btnClickIntent, "com.tencent.mtt.broadcast");
			finish();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		finish();
	}
}
