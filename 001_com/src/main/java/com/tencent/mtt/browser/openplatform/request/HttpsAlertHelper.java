/*
 * Shows a one-button, non-cancelable alert for an HTTPS task and hands the task to a
 * ConfirmCallback when the button is pressed. createListener supplies a callback that forwards the
 * task to its listener's onRequestError, so an SSL error ends as an ordinary request error once
 * the user acknowledges it. showDialog builds the dialog directly on the main thread, or posts
 * itself there from any other thread.
 */
package com.tencent.mtt.browser.openplatform.request;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.tencent.mtt.base.dialog.AlertDialog2;
import com.tencent.mtt.base.dialog.DialogBuilder;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.xiafan.R;

public class HttpsAlertHelper
{
	public interface ConfirmCallback
	{
		public void onConfirm(HttpsTask task);
	}
	
	public static ConfirmCallback createListener()
	{
		ConfirmCallback listener = new ConfirmCallback()
		{
			@Override
			public void onConfirm(HttpsTask task)
			{
				HttpsTaskListener listener = task.getListener();
				if (listener != null)
				{
					listener.onRequestError(task);
				}
			}
		};
		return listener;
	}
	
	public static boolean isMainThread()
	{
		try
		{
			// True only when the calling thread's looper is the main looper; a thread without a
			// looper gets null from myLooper and so false.
			if (Looper.getMainLooper() == Looper.myLooper())
				return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	public static void showDialog(final Context context, final HttpsTask task, final ConfirmCallback callback)
	{
		// Any null argument or a non-Activity context makes the call a silent no-op.
		if (context == null || !(context instanceof Activity) || task == null || callback == null)
		{
			return;
		}

		final Runnable showAlert = new Runnable()
		{
			@Override
			public void run()
			{
				int msgId = R.string.https_alert_message;
				int buttonTextId = R.string.https_alert_confirm;

				String buttonText = ResourceUtils.getString(buttonTextId);
				String msg = ResourceUtils.getString(msgId);

				DialogBuilder builder = new DialogBuilder();
				builder.setMessage(msg);
				builder.setTitle((String) null);
				builder.addButton(buttonText, 3);
				builder.setCancelable(false);

				View.OnClickListener btnClicked = new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Only a click whose view id is 101 invokes the callback; any other id is
						// ignored.
						if (v.getId() == 101)
						{
							callback.onConfirm(task);
						}
					}
				};
				builder.setOnClickListener(btnClicked);

				AlertDialog2 dialog = builder.create(context);
				if (dialog != null)
				{
					dialog.show();
				}
			}
		};
		if (isMainThread())
		{
			showAlert.run();
		}
		else
		{
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(showAlert);
		}

	}
}
