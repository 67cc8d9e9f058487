/*
 * Starts the browser push service in one of two ways, chosen by the activation type. A daemon
 * activation starts the service at once with the daemon action, on a background thread. An SDK
 * activation checks canActivePush on a background thread and records a stat. It then uses the
 * static activePushDone flag so that only the first SDK activation in the process schedules
 * anything. That one sets an RTC alarm 30 to 59 seconds ahead, or after a delay taken from
 * settings, through scheduleActivePush.
 */
package com.tencent.mtt.sdk;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.browser.push.facade.IServiceManager;
import com.tencent.mtt.settings.PublicSettingManager2;
import com.tencent.mtt.qbcontext.core.QBContext;

import java.util.Random;

public class SdkActivePush {

	public static final int TYPE_ACTIVATED_BY_SDK = 0;
	public static final int TYPE_ACTIVATED_BY_DAEMON = 1;

	private static final String TAG = "SDKActivePush";
	
	/**
	 * Holds the last PendingIntent handed to AlarmManager and is replaced on each schedule.
	 */
	static PendingIntent activePushIntent = null;

	/**
	 * Set by the first SDK activation that passes canActivePush; nothing in this class resets it.
	 */
	public static boolean activePushDone = false;

	public static void scheduleActivePush(Context context, long ts) {
		try {
			Intent intent = new Intent(context, QBContext.getInstance().getService(IServiceManager.class).getPushServiceClass());
			intent.setAction("com.tencent.mtt.service.ACTION_PUSH_ACTIVATED_BY_SDK");

			// FLAG_CANCEL_CURRENT cancels any matching earlier PendingIntent, so only the newest
			// scheduled alarm can fire.
			activePushIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager m_am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// RTC treats ts as wall-clock milliseconds and does not wake a sleeping device.
			m_am.set(AlarmManager.RTC, ts, activePushIntent);
		} catch (Exception e) {
		}
	}
	
	public static void doActivePush(final Context context, int type) {	
		if (context == null) {
			return;
		}
		Log.d(TAG, "doActivePush : TYPE_ACTIVATED_BY_DAEMON");
		if (type == TYPE_ACTIVATED_BY_DAEMON) {

			try {
				Log.d(TAG, "onStartCommand delay: " + 0);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                    	try {
		                    Intent daemonPush = new Intent("com.tencent.mtt.service.ACTION_PUSH_ACTIVATED_BY_DAEMON");
		                    daemonPush.setClass(context.getApplicationContext(), 
		                    QBContext.getInstance().getService(IServiceManager.class).getPushServiceClass());
		                    // The application context starts the service, so the start does not
		                    // depend on the caller's context.
		                    context.getApplicationContext().startService(daemonPush);
                    	}
                        catch (Exception e) {
                        }
                    }
                }).start();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (type == TYPE_ACTIVATED_BY_SDK) {
			try {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // When the push is not allowed, this returns before recording a stat or
                        // setting the flag.
                        if(!QBContext.getInstance().getService(IServiceManager.class).canActivePush())
                        	return;
                        	
						StatManager.getInstance().recordStat("BKN10");

						// ready to active push.
						if (activePushDone == false) {
							activePushDone = true;
						} else {
							// A repeated SDK activation records BKN12 and schedules nothing.
							StatManager.getInstance().recordStat("BKN12");
							
							// already exist one active push
							return;
						}
						
						// 30 - 60 in second
						int min = 30, max = 60, delayInsecond = ((new Random()).nextInt(max - min) + min);
						
						// get delay time from settings.
						int defValue = delayInsecond;
						// A stored setting overrides the random delay, which serves only as the
						// default.
						delayInsecond = PublicSettingManager2.getInstance().getInt("key_tbs_push_restart_delaytime", defValue);
						
						// For example, a 45 second delay gives an alarm at the current time plus
						// 45000 ms.
						long ts = System.currentTimeMillis() + (delayInsecond * 1000);
						scheduleActivePush(context, ts);
						
                        Log.d(TAG, "onStartCommand delayInsecond: " + delayInsecond);
                    }
                }).start();
			} catch (Exception e) {
				e.printStackTrace();
			}		
		}
	}
}
