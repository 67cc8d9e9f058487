/*
 * Shows a web form in a VideoWebView that can pick images for file inputs and is opened with an
 * encoded device and user report. initView installs a WebChromeClient whose file chooser launches
 * an image picker on the current activity and routes the result back through an ActivityHandler
 * listener. It then collects account, version, device, network, time and guid values into a query
 * string. That string is URL-encoded, passed through FeedsVideoCrypto and Base64, and appended to
 * the loaded address. destroy unregisters the result listener and destroys the web view.
 */
package com.tencent.mtt.browser.video.feedsvideo.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.tencent.common.http.Apn;
import com.tencent.common.utils.MttLoader;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.facade.IAccountService;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.base.wup.GuidManager;
import com.tencent.mtt.browser.video.VideoWebView;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;

import java.net.URLEncoder;

public class FeedsWebPanel extends QBFrameLayout implements WebPageControl {

    /**
     * Created once in initView; the WebPageControl methods forward to it and do nothing if it is
     * null.
     */
    private VideoWebView webView;
    /**
     * The listener registered with ActivityHandler for chooser results, or null; replaced on each
     * chooser request and removed on destroy.
     */
    private ActivityHandler.ActivityResultListener chooserResultListener;

    public FeedsWebPanel(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        webView = new VideoWebView(context);
        webView.getSysWebView().setWebChromeClient(new WebChromeClient() {

            // For Android 5.0+
            @Override
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {
                // Kept until a result arrives; each request is answered by exactly one
                // onReceiveValue call, after which the field is cleared.
                fileUploadCallbackLollipop = filePathCallback;
                openFileChooserImplForAndroid5();
                // The previous listener is removed before a new one is registered, so only one
                // listener is active at a time.
                if (chooserResultListener != null) {
                    ActivityHandler.getInstance().removeActivityResultListener(chooserResultListener);
                }
                chooserResultListener = new ActivityHandler.ActivityResultListener() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
                        // The picker is started with request code 0, which this constant matches;
                        // results for other codes are ignored.
                        if (requestCode == FILE_CHOOSER_RESULT_CODE){
                            // A cancelled or failed pick answers null, so the web page sees no
                            // file selected.
                            if (resultCode != Activity.RESULT_OK){
                                if (fileUploadCallbackLollipop != null) {
                                    fileUploadCallbackLollipop.onReceiveValue(null);
                                    fileUploadCallbackLollipop = null;
                                }
                                return;
                            }

                            // A successful result with no data also answers null; otherwise the
                            // single picked Uri is wrapped in a one-element array.
                            Uri result = intent == null ? null : intent.getData();

                            if (fileUploadCallbackLollipop != null) {
                                fileUploadCallbackLollipop.onReceiveValue(result == null ? null : new Uri[]{result});
                                fileUploadCallbackLollipop = null;
                            }
                        }
                    }
                };
                ActivityHandler.getInstance().addActivityResultListener(chooserResultListener);
                // Returning true tells the WebView this client shows the chooser itself.
                return true;

            }
            private final static int FILE_CHOOSER_RESULT_CODE = 0;
            private ValueCallback<Uri[]> fileUploadCallbackLollipop;

            private void openFileChooserImplForAndroid5() {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                // createChooser wraps the image intent so the user picks an app; the result comes
                // back through the listener registered above, not from this call.
                ActivityHandler.getInstance().getCurrentRecord().getActivity().startActivityForResult(Intent.createChooser(intent, "图片选择"),0);
            }


        });
        addView(webView);
        String url;
        String custom = null;
        String data = "";
        IAccountService service = QBContext.getInstance().getService(IAccountService.class);
        AccountInfo userInfo = service.getCurrentUserInfo();
        // Logged-in accounts send the qq field or openid depending on account type; otherwise a
        // fixed literal is sent.
        String userId = userInfo.isLogined() ? (userInfo.isQQAccount() ? userInfo.qq : userInfo.openid) : "未登录";
        MttLoader.BrowserInfo browserInfo = MttLoader.getBrowserInfo(context);
        // An empty version is sent when browser info or its version name is missing.
        String version = (browserInfo != null && !TextUtils.isEmpty(browserInfo.versionName)) ? browserInfo.versionName : "";
        String deviceType = ScreenUtils.getModel();
        String os = "Android-" + ScreenUtils.getOsVersion();
        int networkType = Apn.getApnType();
        String net;
        // Apn types 1, 2 and 4 map to net "4", "2" and "1"; any other type sends "0".
        if (networkType == 1) {
            net = "4";
        } else if (networkType == 2) {
            net = "2";
        } else if (networkType == 4) {
            net = "1";
        } else {
            net = "0";
        }
        String brand = ScreenUtils.getBrand();
        // Milliseconds since the epoch, as text.
        String timestamp = System.currentTimeMillis() + "";
        String deviceId = GuidManager.getInstance().getGuidHex();

        // 设置请求参数
        String params = "userid=" + userId +
                "&version=" + version +
                "&hardware=" + deviceType +
                "&os=" + os +
                "&net=" + net +
                "&brand=" + brand +
                "&timestamp=" + timestamp +
                "&deviceId="+deviceId;
        // The query string is URL-encoded and its UTF-8 bytes go with the embedded key to
        // FeedsVideoCrypto, then to Base64. Any exception leaves data as "", so the page still
        // loads with an empty data parameter.
        try {
            //Rsa加密
            String encrypt = URLEncoder.encode(params,"UTF-8");
            byte[] encryptByte = encrypt.getBytes("UTF-8");
            String pubKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAl5F+DE9wIaPBO8W+MjfhJlxle7EMe2YXT+nIGvkut6U170atObZzEERCbj8H4MiCwq7/6js0uF0x8lNdl8iHuRYwDERE+VAseF6HkPynwSWW/rV+Em/zizGrPzsylFPEJ1CWl3HthQcdAFuhB1p9dsgUl5oUdgwwNtq0kqoUHCQ7hXHJIEfZBqSl/9Kqsu9L0bze9aLedxUThx7KlnJn0wCYd68BMxfIiUC+S5BlLZ2ecZbkZxcuyoZddglctr3eN5WMQ00b4JSEQzVGjtQ1x2mRUQkUNCpCAu56I5n9jLrIjj1r0uWlcI9KTllz6jhmay4dOrUOQTfhpAlM5uUgewIDAQAB";
            byte[] publicKeyByte = FeedsVideoCrypto.decryptWithPublicKey(encryptByte, pubKey);
            //base64加密
            data = FeedsVideoCrypto.encodeBase64(publicKeyByte);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //获得拼接成功的url
        boolean b = TextUtils.isEmpty(custom);
        // custom is never assigned, so isEmpty is true and the address without a custom parameter
        // is loaded.
        if (b) {
            url = "https://h5.aisee.qq.com/index?appId=YOUR_APP_ID&pid=2&data=" + data;
            webView.loadUrl(url);
        } else {
            url = "https://h5.aisee.qq.com/index?appId=YOUR_APP_ID&pid=2&custom=" + custom +"&data=" + data;
            webView.loadUrl(url);
        }
    }

    @Override
    public void destroy() {
        // Unregistering here stops ActivityHandler from keeping this panel's listener after
        // destroy.
        if (chooserResultListener != null) {
            ActivityHandler.getInstance().removeActivityResultListener(chooserResultListener);
            chooserResultListener = null;
        }
        if (webView != null){
            webView.destroy();
        }
    }

    @Override
    public boolean canGoBack() {
        if (webView != null){
            return webView.canGoBack();
        }
        return false;
    }

    @Override
    public void goBack() {
        if (webView != null){
            webView.goBack();
        }
    }
}
