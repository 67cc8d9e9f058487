/*
 * A bottom sheet that holds either a web recharge page or the native price list. The constructor
 * reads linkurl from the JSON. When a recharge URL can be found there, it loads that URL in a web
 * view with a spinner. Otherwise it adds an OpenPlatformRechargeView with side margins and starts
 * a PaymentRecharge request with the dialog as the callback. The dialog forwards onSuccess and
 * onFailure to that view, whose handler binds the prices. On either path it reports a recharge
 * event and sets the content.
 */
package com.tencent.mtt.browser.openplatform.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.LinearLayout;

import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.dialog.QBBottomSheetDialog;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.webview.QBWebChromeClientExtension;
import com.tencent.mtt.base.webview.QBWebSettings;
import com.tencent.mtt.base.webview.QBWebViewClient;
import com.tencent.mtt.base.webview.WebViewProxy;
import com.tencent.mtt.browser.openplatform.MTT.PaymentCreateSigRsp;
import com.tencent.mtt.browser.openplatform.facade.RechargeDialogResult;
import com.tencent.mtt.browser.openplatform.stat.PayStatReporter;
import com.tencent.mtt.browser.openplatform.recharge.PaymentRecharge;
import com.tencent.mtt.browser.openplatform.utils.OpenPlatUtils;
import com.tencent.mtt.browser.setting.manager.SkinManager;
import com.tencent.mtt.external.setting.facade.IImgLoadService;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBLoadingView;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebSettingsExtension;


import org.json.JSONObject;
import com.tencent.xiafan.R;

public class RechargeDialog extends QBBottomSheetDialog implements View.OnClickListener, PaymentRecharge.RechargeCallback
{
    /**
     * Set only on the native path and null for the web page, which is why onStop and the
     * forwarding methods check it first.
     */
    private OpenPlatformRechargeView rechargeView;
    /**
     * Set only in addWebView; the web client callbacks are its only readers.
     */
    private QBLoadingView loadingView;

    public RechargeDialog(final Context context, final JSONObject jsonObject, ValueCallback<RechargeDialogResult> callback)
    {
        super(context);
        int side = ResourceUtils.getDimensionPixelSize(R.dimen.rechargeSideMargin);
        QBLinearLayout content = new QBLinearLayout(context);
        content.setBackgroundNormalIds(0, R.color.rechargeSheetBackground);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        content.setLayoutParams(params);

        // Both paths use this fixed height, and only the side margins differ between them.
        LinearLayout.LayoutParams payParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, OpenPlatformRechargeView.itemHeight);
        payParams.bottomMargin = 0;
        payParams.topMargin = 0;

        // Stays true unless a recharge URL is found and loaded; true selects the native price
        // list.
        boolean finished = true;
        // optString returns an empty string when the key is missing, and isEmpty treats that like
        // having no link.
        String linkUrl = jsonObject.optString("linkurl");
        if (!TextUtils.isEmpty(linkUrl))
        {
            payParams.leftMargin = 0;
            payParams.rightMargin = 0;

            String rechareUrl = OpenPlatUtils.findRechargeUrl(linkUrl);
            if (!TextUtils.isEmpty(rechareUrl))
            {
                // When the flag is 1, a sandbox=1 query parameter is added before the page loads.
                if (OpenPlatUtils.getSandboxFlag() == 1)
                    rechareUrl = UrlUtils.addParamsToUrl(rechareUrl, "sandbox=1");
                LogUtils.d("OpenPlatBottomSheet", "openPlatform recharge sheet url:" + rechareUrl);
                addWebView(context, content, payParams, rechareUrl);
                finished = false;
            }
        }

        // No usable recharge page: fall back to the native price list
        if (finished)
        {
            payParams.leftMargin = side;
            payParams.rightMargin = side;
            addRechargeView(context, content, payParams, callback);

            // Started after addRechargeView, so the forwarded callbacks find rechargeView already
            // set.
            new PaymentRecharge().startRecharge(this);
        }

        // Reported on both the web path and the native path.
        PayStatReporter.reportRechargeEvent(3, "YOUR_APP_ID", 52, "");
        addContent(content);
    }

    private void addRechargeView(final Context context, final QBLinearLayout content,
                                 LinearLayout.LayoutParams payParams, ValueCallback<RechargeDialogResult> callback)
    {
        rechargeView = new OpenPlatformRechargeView(context, callback);
        // 2 is the view's loadedState, which shows its spinner until prices arrive.
        rechargeView.setState(2);
        // Tile taps reach this dialog's onClick after the view has handled the payment.
        rechargeView.setOnItemClickListener(this);
        content.addView(rechargeView, payParams);
    }

    private void addWebView(final Context context, final QBLinearLayout content,
                            LinearLayout.LayoutParams payParams, String rechareUrl)
    {
        QBFrameLayout container = new QBFrameLayout(context);
        final WebViewProxy webview = new WebViewProxy(context);
        webview.setWebViewFocusable(false);
        webview.setWebViewType(2);
        webview.setWebCoreNightModeEnabled(true);
        // Returning true consumes long presses, so no further long-click handling runs on the
        // page.
        webview.getView().setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                return true;
            }
        });
        webview.mCanVerticalScroll = false;
        // The page background is black on the default skin and a resource color on other skins;
        // setDayOrNight below follows the same check.
        if (SkinManager.getInstance().isDefaultSkin())
            webview.getView().setBackgroundColor(0xFF000000);
        else
            webview.getView().setBackgroundColor(ResourceUtils.getColor(R.color.rechargeWebViewBackground));
        webview.setWebViewClient(new QBWebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebViewProxy webView, String url)
            {
                LogUtils.d("OpenPlatBottomSheet", "shouldOverrideUrlLoading :" + url);
                // Returning false lets the web view load every navigated URL itself.
                return false;
            }

            @Override
            public void onPageStarted(WebViewProxy webView, String url, Bitmap bitmap)
            {
                LogUtils.d("OpenPlatBottomSheet", "onPageStarted :" + url);
                super.onPageStarted(webView, url, bitmap);
            }

            @Override
            public void onPageFinished(WebViewProxy webView, String url)
            {
                LogUtils.d("OpenPlatBottomSheet", "onPageFinished :" + url);
                // The spinner is hidden on both finish and error, so it does not stay up after a
                // failed load.
                loadingView.setVisibility(View.GONE);
                super.onPageFinished(webView, url);
            }

            @Override
            public void onReceivedError(WebViewProxy webView, int errorCode, String description, String failingUrl)
            {
                loadingView.setVisibility(View.GONE);
                LogUtils.d("OpenPlatBottomSheet", "onReceivedError errorCode:" + errorCode + " description:" + description + " failingUrl:" + failingUrl);
            }
        });

        QBWebSettings settings = webview.getSettings();
        IX5WebSettingsExtension extension = webview.getSettingsExtension();
        if (extension != null)
        {
            extension.setDayOrNight(!SkinManager.getInstance().isDefaultSkin());
        }
        IImgLoadService imgLoadService = QBContext.getInstance().getService(IImgLoadService.class);

        // Image loading and image quality follow the service's settings when the service exists;
        // otherwise the web view's defaults stay in place.
        if (imgLoadService != null)
        {
            settings.setImageLoadEnabled(imgLoadService.isImageLoadEnabled());
            settings.setImageQuality(imgLoadService.getImageQuality());
        }
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        webview.getView().setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                return true;
            }
        });

        webview.addDefaultJavaScriptInterface();
        webview.setWebChromeClientExtension(new QBWebChromeClientExtension(webview, 2, null));

        container.addView(webview);
        webview.loadUrl(rechareUrl);

        // Added after the web view, so the spinner is drawn centred above the page until a finish
        // or error callback hides it.
        loadingView = new QBLoadingView(getContext(), (byte)2, (byte)3, (byte)2);
        android.widget.FrameLayout.LayoutParams loadingParams = new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        loadingParams.gravity = Gravity.CENTER;
        container.addView(loadingView, loadingParams);

        content.addView(container, payParams);
    }

    @Override
    protected void onStop()
    {
        if (rechargeView != null)
        {
            rechargeView.clear();
        }
        super.onStop();
    }

    @Override
    public void onClick(View view)
    {

    }

    @Override
    public void onSuccess(PaymentCreateSigRsp rsp)
    {
        if (rechargeView != null)
            rechargeView.onSuccess(rsp);
    }

    @Override
    public void onFailure(int errorCode)
    {
        if (rechargeView != null)
        {
            rechargeView.onFailure(errorCode);
            rechargeView.setClickable(false);
        }
    }
}
