/*
 * Builds and runs the long-press context menu of a web page. buildMenu reads a hit-test result and
 * picks item ids from the hit type and the menu type given at construction, and createMenuItem
 * turns each id into a labelled entry through the dialog base class. For images it also gets a QR
 * decoder asynchronously and checks the bitmap for a QR code on a background task. On a hit, a
 * main-looper handler appends a QR item and refreshes the menu if the dialog is still open.
 * Matching plugins add entries that carry a shared Bundle, and dismiss marks the menu closed,
 * clears that Bundle and notifies either the current page or the callback, depending on the menu
 * type.
 */
package com.tencent.mtt.businesscenter.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.tencent.common.plugin.QBPluginItemInfo;
import com.tencent.common.plugin.QBPluginSystem;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.webview.LongClickListener;
import com.tencent.mtt.base.res.MttResources;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.image.AsyncImageView;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.QBUrlUtils;
import com.tencent.mtt.browser.BrowserFeatureHolder;
import com.tencent.mtt.browser.contextmenu.PopupDialog;
import com.tencent.mtt.browser.plugin.facade.IPluginService;
import com.tencent.mtt.browser.share.facade.IShare;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.browser.window.PageFrame;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.external.qrcode.facade.IQrcodeService;
import com.tencent.mtt.external.qrcode.facade.QrcodeDecoder;
import com.tencent.mtt.external.qrcode.facade.QrcodeDecoderCallback;
import com.tencent.mtt.external.setting.facade.IImgLoadService;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.uifw2.base.ui.widget.QBCheckBox;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;
import com.tencent.xiafan.R;

import java.util.ArrayList;

public class PagePopupMenu extends PopupDialog {
    final static String TAG = "QBPagePopupMenuImp";

    /**
     * Chosen by the caller. It selects which hit-result class buildMenu casts to (5 means an
     * Android WebView result), which items are added, skipped or disabled, and whom dismiss
     * notifies.
     */
    private int menuType = 0;

    /**
     * Set by dismiss and read on the main thread by handler, so a QR result that arrives after the
     * menu closed adds nothing.
     */
    boolean dismissed = false;
    /**
     * Passed to every item that buildMenu and initPluginMenu create, so it must be set before
     * buildMenu runs; dismiss nulls it.
     */
    View.OnClickListener clickListener = null;

    /**
     * Notified on dismiss only for menu types 2, 3, 4, 6 and 7.
     */
    private LongClickListener menuCallback = null;
    /**
     * Set by initPluginMenu, read by addItemIfAllowed for menu type 4, and cleared on dismiss.
     */
    private Bundle pluginBundle = null;
    /**
     * Cached after the first successful asynchronous load, so later scans on this instance skip
     * loading; written from the decoder-load callback and read by the background scan.
     */
    QrcodeDecoder qrcodeDecoder = null;
    /**
     * Records the X5 hit type; only the non-Android branch of buildMenu sets it.
     */
    private int hitType  = 0;
    /**
     * The view the menu was opened for; checked as IX5WebView or WebPage to read its URL and its
     * ad-filter decision.
     */
    private Object host;

    /** Set when a long press put the page into text selection instead of showing a menu. */
    static boolean selectionMode = false;

    public static void setSelectionMode(boolean on) {
        selectionMode = on;
    }

    /**
     * Stores host, type and callback; gravity 17 equals Gravity.CENTER.
     */
    public PagePopupMenu(Context ctx, Object o, int type, LongClickListener callback, boolean supportAd) {
        super(ctx, false, supportAd);

        host = o;
        menuType = type;
        menuCallback = callback;
        setMenuGravity(17);
    }

    public void setClickListener(View.OnClickListener listener) {
        Log.d(TAG, "setClickListener");
        clickListener = listener;
    }

    /**
     * Adds items for one hit-test result. data must be a WebView.HitTestResult when menuType is 5
     * and an IX5WebViewBase.HitTestResult otherwise, or the cast throws. Call after
     * setClickListener.
     */
    public void buildMenu(Object data) {
        Log.d(TAG, "init");

        if (5 == menuType) {
            WebView.HitTestResult result = (WebView.HitTestResult) data;
            int type = result.getType();
            // In the Android API, 5 is IMAGE_TYPE, 7 SRC_ANCHOR_TYPE and 8 SRC_IMAGE_ANCHOR_TYPE.
            // This branch handles the other hits: 0 (UNKNOWN_TYPE) gets copy text, 2 (PHONE_TYPE)
            // the phone actions, 4 (EMAIL_TYPE) the mail actions, and any other type nothing.
            if (type != 7 && type != 8 && type != 5) {
                if (type == 0) {
                    createMenuItem(700, clickListener);
                } else if (type == 2) {
                    createMenuItem(900, clickListener);
                    createMenuItem(903, clickListener);
                    createMenuItem(901, clickListener);
                    createMenuItem(902, clickListener);

                } else if (type == 4) {
                    createMenuItem(1000, clickListener);
                    createMenuItem(1001, clickListener);
                    createMenuItem(1002, clickListener);

                }
            } else if (type != 8 && type != 5) {
                createMenuItem(500, clickListener);
                createMenuItem(501, clickListener);
                createMenuItem(700, clickListener);
                createMenuItem(503, clickListener);
            } else {
                // Image hits: the image is fetched as bytes from the extra URL and scanned for a
                // QR code, loading the decoder first when none is cached yet.
                String url = result.getExtra();
                DeviceUtils.getSdkVersion();
                byte[] imageBytes = PageUtils.loadImageBytes(url);
                if (qrcodeDecoder == null) {
                    scanQrcodeBytes(imageBytes);
                } else {
                    Bitmap bmp = null;
                    if (qrcodeDecoder != null) {
                        bmp = qrcodeDecoder.bytesToBitmap(imageBytes);
                    }
                    if (bmp != null) {
                        scanInBackground(bmp);
                    }
                }
                if (!QBUrlUtils.isInternalUrl(url)) {
                    // Only image links (8) get the open items, and a data: URL gets no
                    // open-in-new-page entry; an internal URL gets neither.
                    if (type == 8) {
                        createMenuItem(500, clickListener);
                        if (url != null && !url.startsWith("data:"))
                            createMenuItem(501, clickListener);
                    }
                }
                // Save, del_img_opr and the filter item appear only while image loading is
                // enabled. filter_this also depends on the host's ad-dialog decision for the
                // active page's URL.
                if (((IImgLoadService)
                        QBContext.getInstance()
                                .getService(IImgLoadService.class))
                        .isImageLoadEnabled()) {
                    createMenuItem(600, clickListener);
                    createMenuItem(606, clickListener);
                    Log.d(TAG, "屏蔽此广告");
                    if ((host != null) && (host instanceof IX5WebView)) {
                        WebPage webPage = BrowserWindowManager.getActiveWebView();
                        if (null != webPage) {
                            Log.d("QBWebLongClick", "origin=" + webPage.getUrl());
                            if (((IX5WebView) host).shouldPopupHideAdDialog(webPage.getUrl())) {
                                createMenuItem(607, clickListener);
                            }
                        }
                    }
                }
            }
        } else {
            IX5WebViewBase.HitTestResult result = (IX5WebViewBase.HitTestResult) data;
            int type = result.getType();
            hitType = type;
            // getDeepImageData() is dereferenced here before any check, so the result must carry
            // it.
            Log.d(TAG, "QBPagePopMenu()  mPicUrl=" + result.getDeepImageData().mPicUrl + ",type=" + type);

            // Non-image hits whose deep image data has a URL are offered save and del_img_opr;
            // menu type 11 omits del_img_opr.
            if (type != 8 && type != 5 && !TextUtils.isEmpty(result.getDeepImageData().mPicUrl)) {

                StatManager.getInstance().countEvent("CACDZK_1_1");
                String url = result.getDeepImageData().mPicUrl;

                Log.d(TAG, "QBPagePopMenu()  url=" + url);
                Log.d(TAG, "QBPagePopMenu()  picBm=" + result.getDeepImageData().getBitmap());

                if (!TextUtils.isEmpty(url)) {
                    createMenuItem(600,clickListener);
                    if(menuType != 11)createMenuItem(606,clickListener);
                }
            }


            // Image hits: the URL and bitmap come from whichever data class the result holds. Only
            // the anchor form reads extra, which is later tested for a data: prefix.
            if (type == 5 || type == 8) {
                StatManager.getInstance().countEvent("CACDZK_1_1");
                Object data1 = result.getData();
                String url = null;
                Bitmap reservedBitmap = null;
                String extra = null;
                if (data1 instanceof IX5WebViewBase.HitTestResult.ImageAnchorData) {
                    url = ((IX5WebViewBase.HitTestResult.ImageAnchorData) data1).mPicUrl;
                    reservedBitmap = ((IX5WebViewBase.HitTestResult.ImageAnchorData) data1).getBitmap();
                    extra = result.getExtra();
                } else if (data1 instanceof IX5WebViewBase.HitTestResult.ImageData) {
                    url = ((IX5WebViewBase.HitTestResult.ImageData) data1).mPicUrl;
                    reservedBitmap = ((IX5WebViewBase.HitTestResult.ImageData) data1).getBitmap();
                }
                if (!QBUrlUtils.isInternalUrl(url)) {
                    // Image links outside menu types 2 and 11 get both open items. The new-page
                    // one is removed again when extra starts with data:, e.g. an extra of
                    // "data:image/png;base64,..." leaves only open in background.
                    if (type == 8 && (menuType != 2) && (menuType != 11)) {
                        createMenuItem(500, clickListener);
                        createMenuItem(501, clickListener);
                        if (!TextUtils.isEmpty(extra) && extra.startsWith("data:")) {
                            removeMenuItem(501);
                        }
                    }
                }
                // Without a usable bitmap, save is added disabled and preview is added (not in
                // type 11; disabled in type 3). With a bitmap, save is enabled and del_img_opr is
                // added except in type 11.
                if (reservedBitmap == null || reservedBitmap.isRecycled()) {
                    if (menuType != 11) {
                        createMenuItem(602, clickListener);
                    }
                    if (menuType == 3) {
                        setMenuItemEnabled(602, false);
                    }
                    createMenuItem(600, clickListener);
                    setMenuItemEnabled(600, false);
                } else {
                    createMenuItem(600, clickListener);
                    if (menuType != 11) {
                        createMenuItem(606, clickListener);
                    }
                }

                // Plugin entries are built only when at least one plugin is registered for "img".
                // The Bundle carries the image URL and the content key that initPluginMenu matches
                // against each plugin's mExt.
                if (QBContext.getInstance().getService(IPluginService.class).getPluginCount("img") >= 1) {
                    final Object tmpData = result.getData();
                    String imageUrl = null;
                    boolean getdata = true;
                    // create plugin menu item
                    if (tmpData instanceof IX5WebViewBase.HitTestResult.ImageData) {
                        imageUrl = ((IX5WebViewBase.HitTestResult.ImageData) tmpData).mPicUrl;

                    } else if (tmpData instanceof IX5WebViewBase.HitTestResult.ImageAnchorData) {
                        imageUrl = ((IX5WebViewBase.HitTestResult.ImageAnchorData) tmpData).mPicUrl;

                    } else {
                        getdata = false;
                    }
                    if (getdata) {
                        Bundle bundle = new Bundle();
                        if (url != null) {
                            bundle.putString("EventTargetUrl", imageUrl);
                        }
                        bundle.putString("plugin_content", "img");
                        setPluginBundle(bundle);
                        initPluginMenu(bundle);
                    }
                }
                // The bitmap goes to the QR scan directly when a decoder is cached, otherwise
                // after one loads. A null bitmap makes decodeQrcodeBitmap return false, so no QR
                // item appears.
                Bitmap bmp = null;
                if (qrcodeDecoder == null) {
                    scanQrcode(reservedBitmap);
                } else {
                    bmp = reservedBitmap;
                    scanInBackground(bmp);
                }
            } else if (type == 7) {
                StatManager.getInstance().countEvent("CACDZK_1_3");
                if (menuType != 2) {
                    createMenuItem(500, clickListener);
                    createMenuItem(501, clickListener);
                    createMenuItem(503, clickListener);
                }
                createMenuItem(700, clickListener);
            } else if (type == 2) {
                StatManager.getInstance().countEvent("CACDZK_1_4");
                createMenuItem(900, clickListener);
                createMenuItem(903, clickListener);
                createMenuItem(901, clickListener);
                createMenuItem(902, clickListener);

            } else if (type == 4) {
                createMenuItem(1000, clickListener);
                createMenuItem(1001, clickListener);
                createMenuItem(1002, clickListener);

            } else if (type == 0 || type == 10){
                StatManager.getInstance().countEvent("CACDZK_1_2");
                createMenuItem(700,clickListener);
                addDefaultItem();
                boolean isLocalPage = false;
                if (host != null && (host instanceof IX5WebView)) {
                    String url = ((IX5WebView) host).getUrl();
                    if (!TextUtils.isEmpty(url)
                            && (url.startsWith("file://") || QBUrlUtils.isLocalSchemeUrl(url))) {
                        isLocalPage = true;
                    }
                }
                boolean isNormalPage = menuType == 0;
                // "set as homepage" is offered only for non-local pages in mode 0
                if(!isLocalPage &&
                        isNormalPage &&
                        BrowserFeatureHolder.getInstance().isHomePageCustomizable() ){

                    createMenuItem(506,clickListener);

                }
                IShare share = QBContext.getInstance().getService(IShare.class);
                if (null != share && !isLocalPage) {
                    WebPage webPage = BrowserWindowManager.getInstance().getCurrentWebView();
                    // Share needs both the IShare service and the current page passing can(2); the
                    // stat event is counted only when the item is added.
                    if (null != webPage && webPage.can(2)) {
                        createMenuItem(811, clickListener);
                        StatManager.getInstance().countEvent("BWSCADR18");
                    }
                }
            }

            // Runs for every X5 hit type. With no active web view the method returns here, so the
            // back-home item for menu type 0 below is skipped too.
            if ((host != null) && (host instanceof IX5WebView)) {
                WebPage webPage = BrowserWindowManager.getActiveWebView();
                if(null == webPage)
                    return;
                String origin = webPage.getUrl();
                Log.d("QBPagePopupMenuImp", "origin=" + origin);
                if (((IX5WebView) host).shouldPopupHideAdDialog(webPage.getUrl())) {
                    createMenuItem(607, clickListener);
                }
            }

            // back_home_page is created after every other item of this branch.
            if (menuType == 0) {
                createMenuItem(1003, clickListener);
            }

        }
    }

    /**
     * Loads the QR decoder through the service, caches it and scans bmp once it arrives. A load
     * failure or a missing service adds no QR item, and any Throwable raised while requesting is
     * printed and swallowed.
     */
    private void scanQrcode(final Bitmap bmp) {
        try {
            IQrcodeService qrService = QBContext.getInstance().getService(IQrcodeService.class);
            if (qrService != null) {
                qrService.loadDecoder(new QrcodeDecoderCallback() {
                    @Override
                    public void onLoadFailed() {

                    }

                    @Override
                    public void onDecoderLoaded(QrcodeDecoder qrcodeDecoder) {
                        if (qrcodeDecoder != null) {
                            PagePopupMenu.this.qrcodeDecoder = qrcodeDecoder;
                            PagePopupMenu.this.scanInBackground(bmp);
                        }
                    }
                });
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as scanQrcode, but the decoder first turns the raw image bytes into a bitmap; a null
     * conversion ends the scan quietly.
     */
    private void scanQrcodeBytes(final byte[] font) {
        try {
            IQrcodeService qrService = QBContext.getInstance().getService(IQrcodeService.class);
            if (qrService != null) {
                qrService.loadDecoder(new QrcodeDecoderCallback() {
                    @Override
                    public void onLoadFailed() {

                    }

                    @Override
                    public void onDecoderLoaded(QrcodeDecoder qrcodeDecoder) {
                        if (qrcodeDecoder != null) {
                            PagePopupMenu.this.qrcodeDecoder = qrcodeDecoder;
                            Bitmap bmp = null;
                            if (PagePopupMenu.this.qrcodeDecoder != null) {
                                bmp = PagePopupMenu.this.qrcodeDecoder.bytesToBitmap(font);
                            }
                            if (bmp != null) {
                                PagePopupMenu.this.scanInBackground(bmp);
                            }
                        }
                    }
                });
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps an item id to its localized label and adds it through the base class, returning the
     * created checkbox. An id missing from the switch is still added, with desc left as
     * initialised. Several ids share a label, e.g. 501 and 505, 502 and 705, 812 and 814, 903 and
     * 1002.
     */
    public QBCheckBox createMenuItem(int id, View.OnClickListener listener) {
        Log.d(TAG, "addMenuItem");
        String desc = "";

        switch (id) {
            case 305:
                desc = MttResources.getString(R.string.select_text);
                break;
            // 图片相关
            case 500:
                desc = MttResources.getString(R.string.open_in_background);
                break;
            case 501:
                desc = MttResources.getString(R.string.open_in_new_page);
                break;
            case 502:
                desc = MttResources.getString(R.string.share);
                break;
            case 503:
                desc = MttResources.getString(R.string.copy_link);
                break;
            case 504:
                desc = MttResources.getString(R.string.copy_image_link);
                break;
            case 505:
                desc = MttResources.getString(R.string.open_in_new_page);
                break;
            case 506:
                desc = MttResources.getString(R.string.set_as_my_homepage);
                break;
            case 600:
                desc = MttResources.getString(R.string.save);
                break;
            case 601:
                desc = MttResources.getString(R.string.encoding);
                break;
            case 602:
                desc = MttResources.getString(R.string.preview);
                break;
            case 604:
                desc = MttResources.getString(R.string.set_wallpaper);
                break;
            case 605:
                desc = MttResources.getString(R.string.qrcode);
                break;

            case 606:
                desc = MttResources.getString(R.string.del_img_opr);
                break;
            case 607:
                desc = MttResources.getString(R.string.filter_this);
                break;
            case 700:
                desc = MttResources.getString(R.string.copy_text);
                break;
            case 704:
                desc = MttResources.getString(R.string.search_meaning);
                break;
            case 705:
                desc = MttResources.getString(R.string.share);
                break;
            case 706:
                desc = MttResources.getString(R.string.save_refresh);
                break;
            case 708:
                desc = MttResources.getString(R.string.share_big_pic);
                break;
            case 709:
                desc = MttResources.getString(R.string.collect);
                break;
            case 707:
                desc = MttResources.getString(R.string.reader_preview);
                break;
            case 710:
                desc = MttResources.getString(R.string.facade_call);
                break;
            case 711:
                desc = MttResources.getString(R.string.select_some_words);
                break;
            case 814:
                desc = MttResources.getString(R.string.favorite_to);
                break;
            case 815:
                desc = MttResources.getString(R.string.oneword_search);
                break;
            case 811:
                desc = MttResources.getString(R.string.share_to_others);
                break;
            case 812:
                desc = MttResources.getString(R.string.favorite_to);
                break;

            // text相关
            case 900:
                desc = MttResources.getString(R.string.call);
                break;
            case 901:
                desc = MttResources.getString(R.string.send_sms);
                break;
            case 902:
                desc = MttResources.getString(R.string.save_contact);
                break;
            case 903:
                desc = MttResources.getString(R.string.copy);
                break;
            case 1000:
                desc = MttResources.getString(R.string.send_mail);
                break;
            case 1001:
                desc = MttResources.getString(R.string.save_contact);
                break;
            case 1002:
                desc = MttResources.getString(R.string.copy);
                break;
            // 返回首页
            case 1003:
                desc = MttResources.getString(R.string.back_home_page);
        }
        return addMenuItem(id, desc, listener);
    }

    /**
     * Adds select_text for every menu type except 3, 7, 9 and 12.
     */
    private void addDefaultItem() {
        if (menuType != 3 && menuType != 7
                && menuType != 9 && menuType != 12)
            createMenuItem(305, clickListener);
    }

    /**
     * Never adds anything in menu type 3. In type 4 it adds only when the plugin bundle holds a
     * non-empty EventTargetText. In every case it also needs a host whose URL is non-empty and not
     * a local file. A host that is neither WebPage nor IX5WebView leaves url empty, so nothing is
     * added.
     */
    private void addItemIfAllowed(int id) {
        if (menuType != 3) {
            if (menuType == 4 && (pluginBundle == null || TextUtils.isEmpty(pluginBundle.getString("EventTargetText")))) {
                return;
            }
            String url = "";
            if (host != null && (host instanceof WebPage)) {
                url = ((WebPage)host).getUrl();
            } else if (host != null && (host instanceof IX5WebView)) {
                url = ((IX5WebView)host).getUrl();
            }

            if (!TextUtils.isEmpty(url)) {
                if (!FileUtils.isLocalFile(url)) {
                    createMenuItem(id, clickListener);
                }
            }
        }
    }

    /**
     * Builds a plugin entry by hand instead of through createMenuItem: tag identifies it, text is
     * its title, and custom is an icon URL used only when needDefaultIcon is set.
     */
    public void addPluginMenuItem(String tag, String text, String custom, View.OnClickListener listener, Bundle bundle,
                                  boolean needDefaultIcon) {
        Log.d(TAG, "addPluginMenuItem");
        QBCheckBox checkBox = new QBCheckBox(getContext());
        checkBox.setTag(tag);
        checkBox.setMenuText(text);
        if (needDefaultIcon) {
            AsyncImageView asyncImageView = new AsyncImageView(getContext());
            asyncImageView.setUrl(custom);
            // The icon is applied only if the view already holds a drawable right after setUrl, so
            // an image not yet loaded leaves the item without an icon.
            if (asyncImageView.getDrawable() != null) {
                checkBox.setMenuIcon(asyncImageView.getDrawable());
            }
        }
        checkBox.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        MttResources.getDimensionPixelSize(R.dimen.popup_menu_item_height)));
        checkBox.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        checkBox.setMenuTextSize(menuTextSize);
        checkBox.setMenuColors(R.color.popup_menu_item_bg, R.color.popup_menu_item_bg,
                R.color.popup_menu_item_bg, 80);
        // Icon width is reserved only when an icon was requested.
        if (needDefaultIcon) {
            checkBox.setIconWidth(MttResources.getDimension(R.dimen.popup_menu_item_ckbox_width));
        }
        checkBox.setOnClickListener(listener);
        // Every plugin item gets id 604, so the tag set above is what tells them apart.
        checkBox.setId(604);
        addMenuItemView(checkBox, 604);
    }

    /**
     * Runs the QR check off the main thread, and only on SDK 16 and above; on older devices no QR
     * item is ever offered. A positive result posts message 0 to handler, because menu views must
     * be changed on the main thread.
     */
    public void scanInBackground(final Bitmap bmp) {
        // 扫描二维码内容
        if (DeviceUtils.getSdkVersion() >= 16) {
            BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
                @Override
                public void doRun() {
                    if (decodeQrcodeBitmap(bmp)) {
                        handler.sendEmptyMessage(0);
                    }
                }
            });
        }
    }

    /**
     * Bound to the main looper; adds the QR item and refreshes the visible menu unless dismiss ran
     * first.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (!dismissed) {
                createMenuItem(605, clickListener);
                refreshMenu();
            }
        }
    };

    /**
     * Returns true only when the item filter permits 605, the bitmap is non-null and under 1000
     * pixels on both sides, a decoder is cached, and its prepared bitmap holds a QR code.
     * OutOfMemoryError and NoSuchMethodError also yield false.
     */
    boolean decodeQrcodeBitmap(final Bitmap scanBitmap) {
        if (getItemFilter() == null || getItemFilter().isAllowed(605)) {
            try {
                if (scanBitmap != null && scanBitmap.getWidth() < 1000 && scanBitmap.getHeight() < 1000) {
                    LogUtils.d(TAG,
                            "popupmenu picWidth:" + scanBitmap.getWidth() + "picHeight:" + scanBitmap.getHeight());
                    if (qrcodeDecoder != null) {
                        Bitmap execute = qrcodeDecoder.prepareBitmap(scanBitmap);
                        if (execute != null && !execute.isRecycled()) {

                            int width = execute.getWidth();
                            int height = execute.getHeight();
                            // One int per pixel: a prepared 800x600 bitmap needs 480,000 ints,
                            // about 1.9 MB, which is why OutOfMemoryError is caught below.
                            int[] pixels = new int[width * height];

                            // Stride equals width, so rows are packed with no gaps between them.
                            execute.getPixels(pixels, 0, width, 0, 0, width, height);
                            return qrcodeDecoder.hasQrcode(pixels, width, height);
                        }

                    }
                }

            } catch (OutOfMemoryError e) {
            } catch (NoSuchMethodError e) {
            }

        }

        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown");
        // The menu key closes the popup and is consumed; other keys go to the base dialog.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            dismiss();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stores bundle as the plugin bundle, then adds one item per plugin from list type 1 whose
     * mExt equals the bundle's plugin_content and that has both an icon URL and a title. Requires
     * a non-null bundle. If the list can't be read, neither plugin items nor the favorite item are
     * added.
     */
    public void initPluginMenu(Bundle bundle) {
        Log.d(TAG, "initPluginMenu");
        setPluginBundle(bundle);
        String content = bundle.getString("plugin_content");

        ArrayList<QBPluginItemInfo> pluginInfoList = null;
        try {
            pluginInfoList = QBPluginSystem.getInstance(mContext).getAllPluginList(1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        if (pluginInfoList != null) {
            for (int i = 0; i < pluginInfoList.size(); i++) {
                QBPluginItemInfo item = pluginInfoList.get(i);
                if (item != null) {
                    String ext = item.mExt;
                    if (ext != null && ext.contentEquals(content) && item.mIconUrl != null && item.mTitle != null) {
                        // The tag carries each plugin's own package name, whereas bundle is one
                        // shared object. After the loop, its plugin_url and plugin_package_name
                        // hold the last matching plugin's values.
                        String tag = "qb://addon/" + item.mPackageName;
                        bundle.putString("plugin_url", item.mUrl);
                        bundle.putString("plugin_package_name", item.mPackageName);
                        addPluginMenuItem(tag, item.mTitle, item.mIconUrl, clickListener, bundle, false);
                    }
                }
            }
            IShare share = QBContext.getInstance().getService(IShare.class);
            // favorite_to (814) needs a share service able to share to target 1, and it still
            // passes through the URL checks in addItemIfAllowed.
            if (null != share && share.canShareTo(1)) {
                addItemIfAllowed(814);
            }
        }
    }

    private void setPluginBundle(Bundle pluginBundle) {
        this.pluginBundle = pluginBundle;
    }

    public Bundle getPluginBundle() {
        return pluginBundle;
    }

    /**
     * dismissed is set before anything else, so a QR result handled later adds nothing. The plugin
     * bundle is then emptied and dropped. Menu types 0 and 1 hand back to the current page's copy
     * selection, types 2, 3, 4, 6 and 7 notify the callback instead, and other types notify
     * neither.
     */
    @Override
    public void dismiss() {
        Log.d(TAG, "dismiss");
        dismissed = true;
        super.dismiss();

        if (pluginBundle != null) {
            pluginBundle.clear();
            pluginBundle = null;
        }

        if (menuType == 0 || menuType == 1) {
            PageFrame monitor = BrowserWindowManager.getInstance().getCurrentPage();
            if (monitor != null) {
                monitor.showCopySelect();
            }
        } else if (menuType == 3 || menuType == 2 || menuType == 4
                || menuType == 6 || menuType == 7) {
            if (menuCallback != null) {
                menuCallback.onPopupMenuDismiss();
            }
        }

        // Released last; the dismissed flag keeps the handler from creating items with the
        // now-null listener.
        clickListener = null;
    }
}
