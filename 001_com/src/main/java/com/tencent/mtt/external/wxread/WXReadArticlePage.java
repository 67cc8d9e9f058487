package com.tencent.mtt.external.wxread;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.nativeframework.NativePage;
import com.tencent.mtt.base.webview.QBWebChromeClient;
import com.tencent.mtt.base.webview.QBWebViewClient;
import com.tencent.mtt.base.webview.WebViewProxy;
import com.tencent.mtt.browser.db.pub.WXReadHistoryData;
import com.tencent.mtt.browser.setting.manager.UserSettingManager;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.external.setting.facade.IFontSizeService;
import com.tencent.mtt.external.wxread.tts.NVTTSControllerBase;
import com.tencent.mtt.external.wxread.tts.TtsReadController;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;

/**
 * Reading mode of a WeChat article (qb://wxread/article/?originalurl=...): the article in a web
 * view between the reading top bar and menu bar, the reading settings panel (text size, page
 * colour, brightness), reading aloud with its settings panel, and the reading history (each
 * article read is kept, newest first).
 */
public class WXReadArticlePage extends NativePage implements View.OnClickListener, TtsReadController.StateListener,
        NVTTSControllerBase.ControllerListener {
    static final int ID_MENU = 3;
    static final int ID_ACTION = 5;
    static final int ID_READ_ALOUD = 101;
    static final int ID_RELOAD = 102;
    static final int ID_FONT_SMALLER = 0x01;
    static final int ID_FONT_LARGER = 0x02;

    private final String pageUrl;
    private final String articleUrl;
    private final WebViewProxy webView;
    private final WxReadTopBar topBar;
    private final ReadSettingPanel settingPanel;
    private final TtsSettingPanel ttsPanel;
    private TtsReadController ttsController;
    private String title;
    private boolean active = false;

    public WXReadArticlePage(Context context, WindowRequest request, WXReadContainer container) {
        super(context, new FrameLayout.LayoutParams(-1, -1), container);
        pageUrl = request != null ? request.url : null;
        articleUrl = originalUrlOf(pageUrl);

        QBLinearLayout column = new QBLinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        addView(column, new FrameLayout.LayoutParams(-1, -1));

        topBar = new WxReadTopBar(context, true, this);
        topBar.backButton.setOnClickListener(this);
        topBar.homeButton.setOnClickListener(this);
        column.addView(topBar, new LinearLayout.LayoutParams(-1, -2));

        webView = new WebViewProxy(context);
        webView.setWebViewClient(new QBWebViewClient() {
            @Override
            public void onPageFinished(WebViewProxy view, String url) {
                super.onPageFinished(view, url);
                saveHistory();
            }
        });
        webView.setWebChromeClient(new QBWebChromeClient() {
            @Override
            public void onReceivedTitle(WebViewProxy view, String pageTitle) {
                super.onReceivedTitle(view, pageTitle);
                title = pageTitle;
            }
        });
        column.addView(webView, new LinearLayout.LayoutParams(-1, 0, 1f));

        column.addView(new WxReadMenuView(context, this), new LinearLayout.LayoutParams(-1, WxReadMenuView.titleHeight));

        settingPanel = new ReadSettingPanel(context, this);
        settingPanel.setVisibility(GONE);
        FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(-1, -2);
        panelParams.gravity = Gravity.BOTTOM;
        addView(settingPanel, panelParams);

        ttsPanel = new TtsSettingPanel(context);
        ttsPanel.hide();
        addView(ttsPanel, new FrameLayout.LayoutParams(panelParams));

        applyTextSize();
        if (!TextUtils.isEmpty(articleUrl)) {
            webView.loadUrl(articleUrl);
        }
    }

    /** The article's own address, from the "originalurl" parameter of the reading mode url. */
    static String originalUrlOf(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return Uri.parse(url).getQueryParameter("originalurl");
    }

    void saveHistory() {
        WXReadHistoryData data = new WXReadHistoryData();
        data.url = articleUrl;
        data.title = !TextUtils.isEmpty(title) ? title : articleUrl;
        WXReadHistoryManager.getInstance().saveOrUpdate(data);
    }

    private void applyTextSize() {
        int size = UserSettingManager.getInstance().getInt(WXReadPrefKeys.fontSizeKey, 3);
        IFontSizeService service = QBContext.getInstance().getService(IFontSizeService.class);
        int defaultSize = service != null ? service.getFontSize() : 3;
        webView.setFontSize(true, size, defaultSize);
    }

    /** Starts reading the article aloud, or stops it when it is being read. */
    void toggleReadAloud() {
        if (ttsController != null) {
            ttsController.stop();
            ttsController = null;
            ttsPanel.hide();
            return;
        }
        ttsController = new TtsReadController(webView.getX5WebView(), this, this);
        ttsController.start(getContext());
        ttsPanel.setListener(ttsController.getEngine());
    }

    /** Text of piece index of the article, from the web view, while it is read aloud. */
    public void onTtsText(String text, int index) {
        if (ttsController != null) {
            ttsController.onTextReceived(text, index);
        }
    }

    @Override
    public void onStateChanged(int state) {
        if (state == -1) {
            post(new Runnable() {
                @Override
                public void run() {
                    ttsPanel.hide();
                    ttsController = null;
                }
            });
        } else if (state == 3) {
            post(new Runnable() {
                @Override
                public void run() {
                    ttsPanel.show();
                }
            });
        }
    }

    @Override
    public void onInterrupt() {
        if (ttsController != null && ttsController.getEngine() != null) {
            ttsController.getEngine().pause();
        }
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public void onClick(View v) {
        if (v == topBar.backButton || v == topBar.homeButton) {
            if (getNativeGroup() != null) {
                ((WXReadContainer) getNativeGroup()).back();
            }
            return;
        }
        int id = v.getId();
        if (id == ID_MENU) {
            settingPanel.setVisibility(settingPanel.getVisibility() == VISIBLE ? GONE : VISIBLE);
        } else if (id == ID_ACTION || id == ID_READ_ALOUD) {
            toggleReadAloud();
        } else if (id == ID_RELOAD) {
            webView.reload();
        } else if (id == ID_FONT_SMALLER || id == ID_FONT_LARGER) {
            int size = UserSettingManager.getInstance().getInt(WXReadPrefKeys.fontSizeKey, 3);
            size = Math.max(1, Math.min(5, size + (id == ID_FONT_LARGER ? 1 : -1)));
            UserSettingManager.getInstance().setInt(WXReadPrefKeys.fontSizeKey, size);
            applyTextSize();
        } else if (id >= 20 && id <= 25) {
            UserSettingManager.getInstance().setInt(WXReadPrefKeys.eyeProtectColorKey, id);
            webView.setBackgroundColor(ResourceUtils.getColor(THEME_COLORS[id - 20]));
        }
    }

    private static final int[] THEME_COLORS = {com.tencent.xiafan.R.color.theme0, com.tencent.xiafan.R.color.theme1,
            com.tencent.xiafan.R.color.theme2, com.tencent.xiafan.R.color.theme3, com.tencent.xiafan.R.color.theme4,
            com.tencent.xiafan.R.color.theme5};

    @Override
    public void active() {
        super.active();
        active = true;
        ReadSettingPanel.applyBrightness(true);
        webView.active();
    }

    @Override
    public void deactive() {
        super.deactive();
        active = false;
        ReadSettingPanel.applyBrightness(false);
        webView.deactive();
    }

    @Override
    public String getPageTitle() {
        return title;
    }

    @Override
    public String getUrl() {
        return pageUrl;
    }

    @Override
    public WebViewProxy getQBWebView() {
        return webView;
    }

    @Override
    public void reload() {
        webView.reload();
    }

    @Override
    public void destroy() {
        if (ttsController != null) {
            ttsController.stop();
            ttsController = null;
        }
        webView.destroy();
    }
}
