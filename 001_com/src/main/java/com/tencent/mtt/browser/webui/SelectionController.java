/*
 * Contract for managing text selection on an X5 web view. It is bound to a web view, reports
 * selection offsets, reacts to hit tests, and shows, hides or clears the selection inside a frame
 * container.
 */
package com.tencent.mtt.browser.webui;

import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.smtt.export.external.interfaces.ISelectionInterface;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

public interface SelectionController extends ISelectionInterface
{
	public void clearSelection();
	
	public int getSelectionStart();
	
	public int getSelectionEnd();
	
	public void handleHitTest(IX5WebViewBase.HitTestResult result);
	
	public QBFrameLayout getContainer();
	
	public void showSelection();
	
	public void hideSelection();

    public void setWebView(IX5WebView webView);
	public IX5WebView getWebView();
}
