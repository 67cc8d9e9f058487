package com.tencent.mtt.external.pagetoolbox.inhost;

import android.app.Dialog;
import android.content.Context;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ServiceImpl;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.browser.setting.manager.SkinManager;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.external.pagetoolbox.eyeprotect.EyeProtectDialog;
import com.tencent.mtt.external.pagetoolbox.facade.IPageToolBoxService;
import com.tencent.mtt.external.pagetoolbox.facade.PageToolboxListener;
import com.tencent.mtt.external.pagetoolbox.pagenav.PageSwitcherDialog;
import com.tencent.mtt.external.pagetoolbox.translate.TranslateTask;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

/**
 * The page toolbox service. Its menu offers find in page, eye protection and night mode for the
 * page in front; one toolbox dialog is open at a time and it closes when the page changes.
 * Selected text is translated by a TranslateTask.
 */
@ServiceImpl(createMethod = CreateMethod.GET, service = IPageToolBoxService.class)
public class PageToolBoxService implements IPageToolBoxService, PageToolboxListener {
    static final String DEFAULT_SKIN = "lsjd";
    static final String NIGHT_SKIN = "night_mode";

    private static PageToolBoxService instance;

    private Dialog current;
    private String pageTitle;

    public static synchronized PageToolBoxService getInstance() {
        if (instance == null) {
            instance = new PageToolBoxService();
        }
        return instance;
    }

    private Context activity() {
        return ActivityHandler.getInstance().getRecordActivity();
    }

    private void show(Dialog dialog) {
        dismiss();
        current = dialog;
        dialog.show();
    }

    @Override
    public void showToolBox() {
        WebPage page = BrowserWindowManager.getActiveWebView();
        showPageToolBox(page != null ? page.getPageTitle() : pageTitle, null);
    }

    @Override
    public void showPageToolBox(String title, IX5WebView webView) {
        Context context = activity();
        if (context != null) {
            show(new PageToolBoxDialog(context, title, this));
        }
    }

    @Override
    public void showLinkToolBox(String url) {
        showPageToolBox(url, null);
    }

    @Override
    public void onItemClick(int id) {
        Context context = activity();
        if (context == null) {
            return;
        }
        switch (id) {
            case PageToolBoxDialog.ID_FIND_IN_PAGE:
                show(new PageSwitcherDialog(context));
                break;
            case PageToolBoxDialog.ID_EYE_PROTECT:
                show(new EyeProtectDialog(context));
                break;
            case PageToolBoxDialog.ID_NIGHT_MODE:
                toggleNightMode();
                break;
            default:
                break;
        }
    }

    @Override
    public void showDictionary(QbActivityBase activity, String text) {
        BrowserExecutorSupplier.forIoTasks().execute(new TranslateTask(activity, text, this));
    }

    @Override
    public void toggleNightMode() {
        SkinManager skins = SkinManager.getInstance();
        skins.switchSkin(skins.isNightMode() ? DEFAULT_SKIN : NIGHT_SKIN);
    }

    @Override
    public void updateTitle(String title, IX5WebView webView) {
        pageTitle = title;
    }

    @Override
    public void onLoadUrl(WindowRequest request) {
        dismiss();
    }

    @Override
    public void onPageFinished(WindowRequest request) {
    }

    @Override
    public void onLoadFailed() {
        dismiss();
    }

    @Override
    public void dismiss() {
        Dialog dialog = current;
        current = null;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void resetMenu() {
        pageTitle = null;
    }
}
