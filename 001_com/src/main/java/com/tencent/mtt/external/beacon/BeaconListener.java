package com.tencent.mtt.external.beacon;

/**
 * Listener notified of Beacon lifecycle events.
 */
public interface BeaconListener {
	/**
	 * called when Beacon is ready and boot upload starts.
	 */
	void onFlush();

	/**
	 * called when exit application.
	 */
	void onExit();
}
