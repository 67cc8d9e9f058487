/*
 * Lets a selection view read host size and set its position.
 */
package com.tencent.mtt.browser.webui;

import android.graphics.Point;

public interface SelectionHost {
	public int getHostHeight();
	public int getHostWidth();
	public void setSelectionViewPosition(Point p);
}
