package com.tencent.mtt.browser.account.usercenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import com.tencent.mtt.base.nativeframework.NativePage;
import com.tencent.mtt.base.webview.WebViewProxy;
import com.tencent.mtt.base.webview.WebViewClientAdapter;
import com.tencent.mtt.browser.window.templayer.TempLayerContainer;

/**
 * The delivery-address selection page. The web page ends the selection by going to a URL with an
 * "addressId" parameter; the id is handed to the callback (in a Bundle under "addressId") and the
 * page closes.
 */
public class LifeAddressPage extends NativePage {
    public interface AddressCallback {
        void onResult(Bundle address);
    }

    private final WebViewProxy webView;
    private AddressCallback callback;
    private String url;

    public LifeAddressPage(Context context, TempLayerContainer container) {
        super(context, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), container);
        webView = new WebViewProxy(context);
        webView.setWebViewClient(new WebViewClientAdapter() {
            @Override
            public void onPageStarted(WebViewProxy view, String pageUrl, Bitmap favicon) {
                String addressId = pageUrl == null ? null : Uri.parse(pageUrl).getQueryParameter("addressId");
                if (!TextUtils.isEmpty(addressId) && callback != null) {
                    Bundle address = new Bundle();
                    address.putString("addressId", addressId);
                    AddressCallback done = callback;
                    callback = null;
                    done.onResult(address);
                    getNativeGroup().popUpGroup();
                    return;
                }
                super.onPageStarted(view, pageUrl, favicon);
            }
        });
        addView(webView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAddressCallback(AddressCallback callback) {
        this.callback = callback;
    }

    @Override
    public void loadUrl(String url) {
        this.url = url;
        webView.loadUrl(url);
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void destroy() {
        webView.destroy();
    }
}
