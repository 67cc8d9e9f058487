package com.tencent.mtt.base.functionwindow;

/**
 * Holds a flag that can be set and cleared.
 */
public class FlagHolder {
	/**
	 * Only the values 0 and 1 are ever stored.
	 */
	private byte flag = 0;

	public void setFlag() {
		flag = 1;
	}

	public void clearFlag() {
		flag = 0;
	}

	public boolean isFlagSet() {
		return flag == 1;
	}
}
