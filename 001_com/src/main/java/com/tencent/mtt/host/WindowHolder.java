/*
 * Holds one Dialog and one Activity in static fields; both start as null.
 */
package com.tencent.mtt.host;

import android.app.Activity;
import android.app.Dialog;

public class WindowHolder {
	public static Dialog dialog = null;
	public static Activity activity = null;
}
