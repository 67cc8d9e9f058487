/*
 * Abstract base for browser pages built from Android views instead of web content; it implements
 * WebPage with fixed defaults or no-ops that subclasses override. A page is built inside a
 * TempLayerContainer and takes its BrowserWindow2 client from it. active() pushes the page's URL
 * and title to that client, applies any pending skin switch and resets padding, and deactive()
 * clears the active flag. Skin changes are deferred: onSkinChanged only sets a flag, and the next
 * refreshSkin acts on it. The snapshot methods record the view into a Picture or draw it into a
 * Bitmap, optionally shifted by the vertical translation and scaled according to RespectMode.
 */
package com.tencent.mtt.base.nativeframework;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.common.http.IPostDataBuf;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.webview.TaskCallback;
import com.tencent.mtt.base.webview.WebViewProxy;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.browser.setting.manager.SkinManager;
import com.tencent.mtt.browser.window.BrowserWindow2;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.browser.window.WindowPage;
import com.tencent.mtt.browser.window.share.ShareBundle;
import com.tencent.mtt.browser.window.templayer.TempLayerContainer;
import com.tencent.mtt.uifw2.base.ui.viewpager.QBViewPager;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.smtt.export.external.interfaces.IX5ScrollListener;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

import java.util.Map;
import com.tencent.xiafan.R;

public abstract class NativePage extends QBFrameLayout implements View.OnClickListener, WebPage, IX5ScrollListener
{
    private static final String TAG = "NativePage";
    /**
     * Set true by active() and false by deactive(); isActive() reports it.
     */
    protected boolean mIsActive = false;

    /**
     * Holds one of the ADDRESSBAR_SHOW_TYPE_* values; it is re-applied whenever the orientation
     * differs from mOrientation.
     */
    protected int mAddressBarShowType = 0;

    public static final int PORTRAIT_SCREEN = 3;

    public static final int ADDRESSBAR_SHOW_TYPE_NEVER = 0;
    public static final int ADDRESSBAR_SHOW_TYPE_SHOW = 1;
    public static final int ADDRESSBAR_SHOW_TYPE_LANDSCAPE_SHOW = 2;

    /**
     * Stays -1 until setRequestCode is called.
     */
    protected int mRequestCode = -1;
    /**
     * Stays null, and the code below stays 0, until a subclass calls setResult; the getters return
     * these fields as stored.
     */
    private Intent mResultIntent = null;
    private int mResultCode = 0;

    /**
     * Client that receives URL and title updates. It comes from the group in the constructor and
     * can be replaced through setWebViewClient. It may be null, so each use checks it first.
     */
    protected BrowserWindow2 mWebViewClient;

    /**
     * Last orientation for which the address-bar type was applied; onConfigurationChanged and
     * active() compare against it to detect a rotation.
     */
    private int mOrientation;
    /**
     * Extras bundle, kept as given by setExtra and not copied.
     */
    private Bundle mBundle;
    private TempLayerContainer mNativeGroup;

    /**
     * Created lazily by getContainerSceneName and then kept for the life of the page.
     */
    private String CONTAINER_ID = null;

    /**
     * Set by onSkinChanged and cleared by refreshSkin once switchSkin has run.
     */
    public boolean mPendingSwitchSkin = false;
    private boolean mHasBeenActived = false;

    /**
     * The group must be non-null because getWebViewClient is called on it straight away. The
     * params object passed in is changed in place to TOP gravity before it is applied, so a caller
     * that shares it sees the change.
     */
    protected NativePage(Context context, FrameLayout.LayoutParams params, TempLayerContainer group, int addressbar_show_type)
    {
        super(context);
        mWebViewClient = group.getWebViewClient();
        params.gravity = Gravity.TOP;

        setLayoutParams(params);

        mAddressBarShowType = addressbar_show_type;
        mNativeGroup = group;

        // Records the orientation at creation so later rotations can be detected.
        mOrientation = getResources().getConfiguration().orientation;
        setAddressBarShowType(mAddressBarShowType);

    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the type only on a real rotation; mOrientation is updated in every case so
        // the next change is measured from the current state.
        if (newConfig.orientation != mOrientation) {
            setAddressBarShowType(mAddressBarShowType);
        }
        mOrientation = newConfig.orientation;
    }

    /**
     * Stores the type. It runs at construction and again whenever the orientation is found to have
     * changed.
     */
    private void setAddressBarShowType(int type)
    {
        mAddressBarShowType = type;
        switch (mAddressBarShowType) {
            case ADDRESSBAR_SHOW_TYPE_LANDSCAPE_SHOW:
                if (isLandScape()) {
                }
                break;
            default:
                break;
        }
    }

    /**
     * Convenience constructor that defaults the address-bar type to ADDRESSBAR_SHOW_TYPE_NEVER.
     */
    public NativePage(Context context, FrameLayout.LayoutParams params, TempLayerContainer group) {
        this(context, params, group, ADDRESSBAR_SHOW_TYPE_NEVER);
    }

    /**
     * The cast is unchecked, so the caller picks T. If the group is not of that type, the
     * ClassCastException appears at the caller's assignment, not here.
     */
    @SuppressWarnings("unchecked")
    public <T extends TempLayerContainer> T getNativeGroup() {
        return (T) mNativeGroup;
    }

    @Override
    public void preActive() {
    }

    @Override
    public void preDeactive() {
    }
    
    @Deprecated
    public void animationActive() {
    	
    }
    
    @Deprecated
    public void animationDeactive() {
    	
    }

    /**
     * Subclasses must call super because this keeps mIsActive in step and brings the client, skin
     * and padding up to date. The order is flag, orientation check, client update, skin, then
     * padding.
     */
    @Override
    @CallSuper
    public void active() {
        LogUtils.d(TAG, "active:" + this);
        mIsActive = true;

        // Catches a rotation that happened while this page was not receiving
        // onConfigurationChanged, then records the new orientation.
        if (mOrientation != getResources().getConfiguration().orientation) {
            setAddressBarShowType(mAddressBarShowType);
            mOrientation = getResources().getConfiguration().orientation;
        }

            // Sends getUrl() and getPageTitle(), both null unless a subclass overrides them.
            if (mWebViewClient != null) {
                mWebViewClient.getBussinessProxy().updateCurrentUrl(this.getUrl());
                mWebViewClient.onReceivedTitle(this, getPageTitle());
            }
        if (mWebViewClient != null) {
            if (mWebViewClient != null) {
                mWebViewClient.getBussinessProxy().updateCurrentUrl(this.getUrl());
            }
            if (mWebViewClient != null) {
                mWebViewClient.onReceivedTitle(this, getPageTitle());
            }
        }

        // Applies a skin change deferred while the page was inactive, then sets padding according
        // to coverToolbar.
        refreshSkin();
        updatePadding();
    }

    public boolean hasWebView(){
        return true;
    }

    @Override
    public boolean isActive() {
        return mIsActive;
    }

    @Override
    public View getPageView() {
    	return this;
    }
    /**
     * Does no drawing work here; the switch happens on the next refreshSkin, which active() calls.
     */
    @Override
    public void onSkinChanged() {
        mPendingSwitchSkin = true;

    }

    /**
     * switchSkin runs at most once for each onSkinChanged because the flag is cleared right after
     * it.
     */
    @Override
    public void refreshSkin() {

        if (mPendingSwitchSkin) {
            switchSkin();
            mPendingSwitchSkin = false;
        }

        // The wallpaper background is set on every call, but only when a wallpaper skin is on and
        // the subclass opts in through isSupportSkinBg.
        if (SkinManager.getInstance().hasWallpaperSkin && isSupportSkinBg()) {
            setBackgroundDrawable(ResourceUtils.getDrawable(R.drawable.native_page_skin_bg));
        }
    }

    /**
     * For example, a 720x1280 view with translationY 40 and bit 2 set in Flags records a 720x1320
     * picture with the content drawn 40 pixels lower.
     */
    @Override
    public Picture snapshotVisible(int offset, int maxHeight, RespectMode respect, int Flags) {
        // flag 2: draw shifted by the current vertical translation
        boolean isDrawOffset = (Flags & 2) != 0;
        int offsetScroll = isDrawOffset ? (int) getTranslationY() : 0;

        Picture snapshot = new Picture();

        int width = getWidth();
        int height = getHeight();
        // When the view has not been laid out yet, offset is used as the width and maxHeight as
        // the height.
        if (width == 0 || height == 0) {
            width = offset;
            height = maxHeight;
        }

        // The height grows by offsetScroll so the shifted content is not clipped at the bottom.
        Canvas recordingCanvas = snapshot.beginRecording(width, height
                + offsetScroll);
        // save and restore keep the translation from leaking past the draw call.
        recordingCanvas.save();

        recordingCanvas.translate(0, offsetScroll);

        draw(recordingCanvas);
        recordingCanvas.restore();
        snapshot.endRecording();

        return snapshot;
    }

    /**
     * Drawing-cache state captured before a snapshot draw so it can be put back afterwards.
     */
    private boolean savedDrawingCache = false;

    private void saveDrawingCacheStatus() {
        savedDrawingCache = isDrawingCacheEnabled();
    }

    /**
     * The view's own saved value is applied to the children as well, whatever their earlier state
     * was.
     */
    private void restoreDrawingCacheStatus() {
        setDrawingCacheEnabled(savedDrawingCache);
        setChildrenDrawingCacheEnabled(savedDrawingCache);
    }

    /**
     * Turns drawing caches off so draw() renders live content instead of a cached bitmap. Pair it
     * with restoreForSnapshotDraw.
     */
    public void prepareForSnapshotDraw() {
        saveDrawingCacheStatus();
        this.setDrawingCacheEnabled(false);
        this.setChildrenDrawingCacheEnabled(false);
    }
    public void restoreForSnapshotDraw() {
        restoreDrawingCacheStatus();
    }

    /**
     * Does nothing when outBitmap is null. Otherwise it draws the view into the given bitmap,
     * scaled to fit as respect selects.
     */
    @Override
    public void snapshotVisibleUsingBitmap(Bitmap outBitmap, RespectMode respect,
                                           int Flags) {

        if (outBitmap != null) {
            boolean isDrawOffset = (Flags & 2) != 0;
            int offsetScroll = isDrawOffset ? (int) getTranslationY() : 0;

            int width = getWidth();
            int height = getHeight();
            int outWidth = outBitmap.getWidth();
            int outHeight = outBitmap.getHeight();

            // Scaling defaults to 1:1 when respect is null, so only the top-left part of a larger
            // view lands in the bitmap. For example, with RESPECT_WIDTH a 1080x1920 view in a
            // 540x960 bitmap gives 0.5 on both axes. RESPECT_BOTH scales each axis on its own.
            float scaleW = 1.f;
            float scaleH = 1.f;
            if (respect != null) {
                switch (respect) {
                    case RESPECT_WIDTH:
                        scaleW = scaleH = ((float) outWidth / width);
                        break;
                    case RESPECT_HEIGHT:
                        scaleW = scaleH = ((float) outHeight / height);
                        break;
                    case RESPECT_BOTH:
                        scaleW = ((float) outWidth / width);
                        scaleH = ((float) outHeight / height);
                        break;
                }
            }

            // Any Throwable from drawing is printed and swallowed, so the bitmap may be left
            // partly drawn.
            try {
                prepareForSnapshotDraw();

                Canvas bitmapCanvas = new Canvas(outBitmap);
                bitmapCanvas.scale(scaleW, scaleH);
                // The translate comes after the scale, so the offset is scaled too. At scale 0.5
                // an offset of 40 moves the content 20 bitmap pixels.
                bitmapCanvas.translate(0, offsetScroll);
                draw(bitmapCanvas);
                restoreDrawingCacheStatus();
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * A width or height of 0 means use the view's own size. The bitmap is RGB_565, so it has no
     * alpha. Returns null on OutOfMemoryError or when the resulting size is zero, so callers must
     * handle null.
     */
    @Override
    public Bitmap snapshotVisibleUsingBitmap(int width, int height, RespectMode respect, int Flags)
    {

        Bitmap bitmap;
        try{
            bitmap = Bitmap.createBitmap(width == 0 ? getWidth() : width,
                    height == 0 ? getHeight() : height, Bitmap.Config.RGB_565);
        // Errors while drawing are caught inside the bitmap overload, so only allocation failures
        // reach the catches below and turn the result into null.
        snapshotVisibleUsingBitmap(bitmap, respect, Flags);

        } catch (OutOfMemoryError e) {
            bitmap = null;
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            bitmap = null;
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * A native page draws as one view, so the whole-page snapshot is the same as the visible one.
     */
    @Override
    public Picture snapshotWholePage(int offset, int maxHeight, RespectMode respect, int Flags) {
        return snapshotVisible(offset, maxHeight, respect, Flags);
    }

    @Override
    public Bitmap snapshotWholePageUsingBitmap(int width, int height, RespectMode respect, int Flags) {
        return snapshotVisibleUsingBitmap(width, height, respect, Flags);
    }

    /**
     * Replaces the client taken from the group; NativePageBuilder uses this to hand over its
     * loading page's client.
     */
    @Override
    public void setWebViewClient(BrowserWindow2 webViewClient) {
        mWebViewClient = webViewClient;
    }

    /**
     * By default native pages have no history, so back and forward are no-ops.
     */
    @Override
    public boolean canGoBack() {
        return false;
    }

    @Override
    public boolean canGoForward() {
        return false;
    }

    @Override
    public void back(boolean mayBeEdgeSwipe) {
    }

    @Override
    public void forward() {
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    /**
     * The null title and URL defaults are what active() reports to the client unless a subclass
     * overrides them.
     */
    @Override
    public String getPageTitle() {
        return null;
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getRestoreUrl() {
        return null;
    }

    /**
     * The load entry points do nothing by default; NativePageBuilder calls loadUrl(String) on a
     * newly built page when a URL was pending.
     */
    public void loadUrl(String url, Map<String, String> map) {

    }

    public void loadUrlExt(String url, Map<String, Object> map) {

    }

    @Override
    public void loadUrl(String url) {
    }

    @Override
    public void reload() {
    }

    @Override
    public void stopLoading() {
    }

    public void postUrl(String url, IPostDataBuf postData) {
    }

    @Override
    public void pauseAudio() {
    }

    @Override
    public void playAudio() {
    }

    @Override
    public void pruneMemory() {
    }

    @Override
    public boolean isHomePage() {
        return false;
    }

    @Override
    public ShareBundle getShareBundle() {
        return null;
    }

    public boolean needsGetureBackForwardAnimation(int direction,
                                                   boolean isPressed) {
        return false;
    }

    /**
     * Subclasses must call super so isActive() stops reporting true.
     */
    @CallSuper
    @Override
    public void deactive() {
        mIsActive = false;
        LogUtils.d(TAG, "deactive:" + this);
    }

    /**
     * By default the page reports no capability for any value of what.
     */
    @Override
    public boolean can(int what) {
        return false;
    }

    /**
     * Reads the global screen state through ScreenUtils, not this view's own Configuration.
     */
    public boolean isLandScape() {
    	return ScreenUtils.isLandscape();
    }

    @Override
    public void onImageLoadConfigChanged() {
    }

    @Override
    public void onClick(View view) {
    }

	@Override
	public void onWebColorChanged() {

	}

    @Override
    public boolean onOverScroll(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        return onOverScrollInternal(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    /**
     * Returns true, meaning the event was handled, only when the client is a QBViewPager that was
     * handed the event. The client must be a ViewGroup, or the cast throws.
     */
    private boolean onOverScrollInternal(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        LogUtils.d(TAG, "deltaX:" + deltaX + "|scrollX:" + scrollX);
        if(mWebViewClient != null) {
            ViewGroup clientView = (ViewGroup) mWebViewClient;
            if(clientView instanceof QBViewPager) {
                ((QBViewPager) clientView).onOverScroll(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
                return true;
            }
        }
        return false;
    }

	@Override
	public void removeSelectionView() {
		LogUtils.d(TAG, "native page remove selection view");
	}

    @Override
    public boolean isSelectMode() {
        return false;
    }

    /**
     * Pairs with handleMenu, as needHandleBack pairs with handleBack: a subclass returns true here
     * and puts its behaviour in the matching handle method.
     */
    public boolean needHandleMenu() {
        return false;
    };


    public void handleMenu() {
    }

    public boolean needHandleBack() {
        return false;
    }

    public void handleBack() {
    }

    public WebViewProxy getQBWebView() {
        return null;
    }

    public void onSkinChangeFinished() {

    }

    public void setSkinChangeListener(TaskCallback cb) {

    }

    public void rmSkinChangeListener() {

    }

    /**
     * Defaults to false, leaving skin switching to the shared path through onSkinChanged and
     * refreshSkin.
     */
    public boolean isSwitchSkinByMyself() {
        return false;
    }
    
    public boolean useFunctionScene(){
    	return false;
    }

    /**
     * Fixed default color constant for a function scene; subclasses override it together with the
     * other scene hooks.
     */
    public int getSceneColor(){
        return 0xffcccccc;
    }

    public Drawable getSceneDrawable(){
        return null;
    }
    
    public String getSceneName(){
    	return "scene_default";
    }

    public boolean shouldTintStatusbar() {
        return true;
    }

    public void onViewShown() {

    }

    @Override
    public IX5WebView getIX5WebView() {
        return null;
    }

    @Override
    public void actionHome(byte transParam) {
    }

    @Override
    public void onTrimMemory(int level) {
    }

    /**
     * Matches only PageKind.NATIVE, so any other kind returns false.
     */
    @Override
    public boolean isPage(PageKind kind) {
        return kind == PageKind.NATIVE;
    }

    @Override
    public boolean canHandleUrl(String url) {
        return false;
    }

    @Override
    public void restoreState(String url, Bundle bundle) {

    }

    @Override
    public void clearBackForwardListFromCur() {
    }

    public boolean edgeBackforward() {
        return false;
    }

    @Override
    public boolean pageUp(boolean top) {
        return false;
    }

    @Override
    public boolean pageDown(boolean bottom) {
        return false;
    }
    
    public int getWebviewScrollY() {
        return 0;
    }
    
    public void addWrapperView(ViewGroup container, FrameLayout.LayoutParams params) {
        return;
    }

    public ViewGroup getWrapperView() {
        return null;
    }

    public String getContentUrl() {
        return null;
    }

    @Override
    public WindowPage.LaunchMode getInstType() {
        return WindowPage.LaunchMode.DEFAULT_MULTI;
    }

    /**
     * The first call stamps the current time in milliseconds, and later calls return that same
     * string.
     */
    public String getContainerSceneName() {
        if(CONTAINER_ID == null)
            CONTAINER_ID = String.valueOf(System.currentTimeMillis());
        return CONTAINER_ID;
    }
    
    @Deprecated
    public void leaveNativePageScene() {
    }
    
    @Deprecated
    public void enterNativePageScene(NativePage fromPage, boolean animate) {
    }
    
    @Deprecated
    public void leaveNativePageScene(NativePage toPage) {
    }

    /**
     * While this returns true, updatePadding clears all four paddings on every active().
     */
    public boolean coverToolbar() {
        return true;
    }

    public boolean coverAddressBar() {
        return false;
    }

    public WindowPage.SelfScope getPopType() {
        return WindowPage.SelfScope.NONE;
    }

    /**
     * Returns the bottom padding set on the view, whatever coverToolbar reports.
     */
    @Override
    public int getPaddingBottom() {
        if(!coverToolbar() && getNativeGroup() != null)
        {
        }
        return super.getPaddingBottom();
    }

    public void onResult(int requestCode, int resultCode, Intent data) {
    }
    
    @Deprecated
    public void setRequestCode(int requestCode) {
        mRequestCode = requestCode;
    }
    
    @Deprecated
    public int getRequestCode() {
        return mRequestCode;
    }
    
    /**
     * Records a result for a subclass; getResultCode and getResultIntent read it back.
     */
    protected void setResult(int resultCode, Intent data) {
        mResultCode = resultCode;
        mResultIntent = data;
    }
    
    @Deprecated
    public Intent getResultIntent() {
        return mResultIntent;
    }
    @Deprecated
    public int getResultCode() {
        return mResultCode;
    }
    
    public void setExtra(Bundle bundle) {
        mBundle = bundle;
    }
    
    public Bundle getExtra() {
        return mBundle;
    }

    public boolean onBackPressed() {
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        LogUtils.d(TAG, "onMeasure");
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        LogUtils.d(TAG, "onMeasureHeight : " + this.getMeasuredHeight());
        LogUtils.d(TAG, "onMeasuredWidth : " + this.getMeasuredWidth());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        LogUtils.d(TAG, "onLayout("+changed+")("+l+")("+t+")("+r+")("+b+")");
        super.onLayout(changed, l, t, r, b);
        LogUtils.d(TAG, "height : " + getHeight());
        LogUtils.d(TAG, "width : " + getWidth());
    }

    @Override
    protected void onAttachedToWindow() {
        LogUtils.d(TAG, "onAttachedToWindow");
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow(){
        LogUtils.d(TAG, "onDetachedFromWindow");
        super.onDetachedFromWindow();
    }

    public boolean isNeedBackAnim() {
        return true;
    }

    /**
     * Runs at the end of active(). When coverToolbar is true, all padding is reset to zero.
     */
    private void updatePadding() {
        if(!coverToolbar())
        {
            getPaddingBottom();
        }
        else
        {
            setPadding(0, 0, 0, 0);
        }
    }

    public boolean overrideSnapshot() {
        return false;
    }

    /**
     * Gates the wallpaper background that refreshSkin applies.
     */
    public boolean isSupportSkinBg() {
        return false;
    }

    public boolean needPreDraw() {
        return false;
    }

    public boolean isForcePortalScreen() {
        return true;
    }
}
