package com.tencent.mtt.external.pagetoolbox.facade;

import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.common.manifest.annotation.Service;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

/**
 * The page toolbox: tools for the page in front (find in page, eye protection, night mode) and
 * the translation of selected text. The toolbox goes away when the page changes.
 */
@Service
public interface IPageToolBoxService {
    /** The toolbox for the page in front. */
    void showToolBox();

    void showPageToolBox(String title, IX5WebView webView);

    void showLinkToolBox(String url);

    /** Translates text and shows the translation. */
    void showDictionary(QbActivityBase activity, String text);

    void toggleNightMode();

    void updateTitle(String title, IX5WebView webView);

    void onLoadUrl(WindowRequest request);

    void onPageFinished(WindowRequest request);

    void onLoadFailed();

    void dismiss();

    void resetMenu();
}
