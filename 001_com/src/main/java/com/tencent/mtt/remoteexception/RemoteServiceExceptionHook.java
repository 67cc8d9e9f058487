/*
 * Intercepts the SCHEDULE_CRASH message of ActivityThread's main handler, so that the message is
 * dropped and counted instead of processed. installHook reaches the mH handler through reflection
 * and reads the SCHEDULE_CRASH constant. It then replaces Handler.mCallback with a
 * ScheduleCrashCallback that wraps any callback already installed. It returns true only when
 * reading the field back shows the replacement took. Three stat events record the install attempt,
 * a successful install and each caught message.
 */
package com.tencent.mtt.remoteexception;

import android.os.Handler;
import android.os.Message;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.stat.StatManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class RemoteServiceExceptionHook {

	private static final String STAT_INIT = "BONEXP00_RSEC_INIT";
	private static final String STAT_WORK = "BONEXP00_RSEC_WORK";
	private static final String STAT_CATCH = "BONEXP00_RSEC_CATCH";

	// Replaces ActivityThread.mH's callback so that SCHEDULE_CRASH messages are swallowed
	public static boolean installHook() {
		LogUtils.d("RemoteServiceExceptionC", "init");
		reportStat(STAT_INIT);

		// Stays false on every null branch, and any Throwable from the reflection chain also
		// resets it to false.
		boolean hasGot = false;
		try {
			Class<?> class_ActivityThread = Class.forName("android.app.ActivityThread");
			int WHAT_SCHEDULE_CRASH = -1;
			Field field_SCHEDULE_CRASH = null;
			if (class_ActivityThread == null) {
				LogUtils.d("RemoteServiceExceptionC", "init failed. class_ActivityThread == null");
			} else {
				// currentActivityThread is public and static, so it is found with getMethod and
				// invoked with a null receiver.
				Method method_currentActivityThread = class_ActivityThread.getMethod("currentActivityThread");
				if (method_currentActivityThread == null) {
					LogUtils.d("RemoteServiceExceptionC", "init failed. method_currentActivityThread == null");
				} else {
					Object object_sCurrentActivityThread = method_currentActivityThread.invoke(null);
					if (object_sCurrentActivityThread == null) {
						LogUtils.d("RemoteServiceExceptionC", "init failed. object_sCurrentActivityThread == null");
					} else {
						// getHandler is looked up as declared and made accessible before invoking,
						// since getMethod finds only public methods.
						Method method_getHandler = class_ActivityThread.getDeclaredMethod("getHandler");
						method_getHandler.setAccessible(true);
						Object object_mH = method_getHandler.invoke(object_sCurrentActivityThread);

						if (object_mH == null) {
							LogUtils.d("RemoteServiceExceptionC", "init failed. object_mH == null");
						} else {
							// getField finds only public fields. The value is read statically with
							// get(null).
							field_SCHEDULE_CRASH = object_mH.getClass().getField("SCHEDULE_CRASH");
							if (field_SCHEDULE_CRASH == null) {
								LogUtils.d("RemoteServiceExceptionC", "init failed. field_SCHEDULE_CRASH == null");
							} else {
								Object sch = field_SCHEDULE_CRASH.get(null);
								if (sch == null) {
									LogUtils.d("RemoteServiceExceptionC", "init failed. field_SCHEDULE_CRASH == null");
								} else {
									// Unboxes the Integer; a value of another type throws
									// ClassCastException, which the outer catch turns into false.
									WHAT_SCHEDULE_CRASH = (Integer) sch;
									// mCallback is Handler's own callback field.
									// Handler.dispatchMessage consults it first and skips
									// handleMessage when it returns true.
									Field field_Handler_mCallback = Handler.class.getDeclaredField("mCallback");
									if (field_Handler_mCallback == null) {
										LogUtils.d("RemoteServiceExceptionC", "init failed. field_Handler_mCallback == null");
									} else {
										field_Handler_mCallback.setAccessible(true);
										Object tmpCB = field_Handler_mCallback.get(object_mH);
										Handler.Callback ORIGINAL_HANDLER_CALLBACK = tmpCB == null ? null : (Handler.Callback) tmpCB;
										LogUtils.d("RemoteServiceExceptionC", String.format("init got. WHAT_SCHEDULE_CRASH:%s ORIGINAL_HANDLER_CALLBACK:%s", WHAT_SCHEDULE_CRASH, ORIGINAL_HANDLER_CALLBACK));
										// Any callback already installed is kept inside the
										// wrapper, so its behaviour is preserved for all other
										// messages.
										ScheduleCrashCallback my = new ScheduleCrashCallback(ORIGINAL_HANDLER_CALLBACK, WHAT_SCHEDULE_CRASH);
										field_Handler_mCallback.set(object_mH, my);
										LogUtils.d("RemoteServiceExceptionC", "init set.");
										// Reading the field back confirms the write; only then is
										// success reported.
										if (field_Handler_mCallback.get(object_mH) == my) {
											LogUtils.d("RemoteServiceExceptionC", "init check OK");
											hasGot = true;
											reportStat(STAT_WORK);
										}

									}

								}
							}
						}
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			hasGot = false;
		}

		return hasGot;
	}

	/**
	 * Stat failures are swallowed, so neither installHook nor the callback can throw because of
	 * reporting.
	 */
	private static void reportStat(String statCatch2) {
		try {
			StatManager.getInstance().reportEvent(statCatch2);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	static class ScheduleCrashCallback implements Handler.Callback {
		private Handler.Callback originalCallback;
		private int whatScheduleCrash;

		public ScheduleCrashCallback(Handler.Callback originalCallback, int whatScheduleCrash) {
			this.originalCallback = originalCallback;
			this.whatScheduleCrash = whatScheduleCrash;
		}

		@Override
		public boolean handleMessage(Message msg) {
			// Returning true marks the message consumed, so mH's own handleMessage never processes
			// SCHEDULE_CRASH.
			if (msg != null && whatScheduleCrash == msg.what) {
				reportStat(STAT_CATCH);
				return true;
			}

			// Other messages go to the wrapped callback. With none, false lets the handler's
			// normal handleMessage run.
			if (null != originalCallback) {
				return originalCallback.handleMessage(msg);
			}
			return false;
		}

	}
}
