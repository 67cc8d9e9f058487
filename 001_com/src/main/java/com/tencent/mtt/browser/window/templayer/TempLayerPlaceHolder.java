/*
 * Holds a page slot as a FrameLayout until a real WebPage is needed, and can paint a bitmap
 * snapshot of that page as its background. It is built from a URL, an existing page or an extras
 * bundle, and getRealPage creates the real page lazily on first use. The WebPage methods it
 * implements do nothing and return false or null, except getUrl, which defers to the real page's
 * URL when one is set. Callers must go through getRealPage for real page behaviour.
 */
package com.tencent.mtt.browser.window.templayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.common.imagecache.ImageCacheManager;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.browser.window.BrowserWindow2;
import com.tencent.mtt.browser.window.WindowPage;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.browser.window.share.ShareBundle;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

import java.util.HashMap;

public class TempLayerPlaceHolder extends FrameLayout implements WebPage
{
    private NewPageFrame pageFrame;
    private String url;
    /**
     * Loaded only into a page built by the page factory, right after creation, and only when
     * non-empty.
     */
    private String preloadUrl;
    private Bundle extraBundle;
    private WebPage realPage;
    /**
     * Bitmap borrowed from the image cache's generic pool; clearSnapshot gives it back.
     */
    private Bitmap snapshot = null;

    public TempLayerPlaceHolder(Context context, NewPageFrame pageFrame, String url)
    {
        super(context);
        this.pageFrame = pageFrame;
    	this.url = url;
    }

    public TempLayerPlaceHolder(Context context, NewPageFrame pageFrame, WebPage webView)
    {
        super(context);
        this.pageFrame = pageFrame;
    	this.realPage = webView;
    }
    
    public TempLayerPlaceHolder(Context context, NewPageFrame pageFrame, Bundle extraBundle)
    {
        super(context);
        this.pageFrame = pageFrame;
    	this.extraBundle = extraBundle;
    }
    
    /**
     * Unlike getRealPage, this never creates a page.
     */
    public boolean hasRealPage()
    {
    	return realPage != null;
    }
    
    public void setPreloadUrl(String url)
    {
    	preloadUrl = url;
    }
    
    public WebPage getRealPage()
    {
        if (realPage == null)
        {
            if (url != null && (url.startsWith("qb://") || url.startsWith("xf://")) && pageFrame != null)
            {
                realPage = pageFrame.mPageFactory.createPage(getContext(), url, pageFrame, pageFrame);
                // A null result is reported as a debug stat event and leaves realPage null, so the
                // next call tries the factory again.
                if(realPage == null)
                {
                	HashMap<String, String> map = new HashMap<String, String>();
                	map.put("type", "getNativePageNull");
                	map.put("key1", url);
                    StatManager.getInstance().reportEvent("MTT_DEV_DEBUG_ACTION",map);
                }
                if (realPage != null)
                {
                	LogUtils.d("PageFramePlace", "getWebView -- url:"+url+"  mWebView:"+realPage+"  mPreLoadingUrl:"+preloadUrl);
                    // The first home page created fills the frame's empty homepage slot; an
                    // existing one is kept.
                    if (realPage.isHomePage() && pageFrame.mHomepage == null)
                    {
                        pageFrame.mHomepage = realPage;
                    }

                    if (!TextUtils.isEmpty(preloadUrl))
                    {
                    	realPage.loadUrl(preloadUrl);
                    }

                }
            } else
            {
                realPage = new TempLayerWebPage(getContext(), pageFrame);
            }
        }
        return realPage;
    }
    
    public Bundle getExtraBundle()
    {
    	return extraBundle;
    }
    
    public void showSnapshot()
    {
        // Nothing happens while a snapshot is already held, so call clearSnapshot first to refresh
        // it.
        if (snapshot == null)
        {
            try {
                LogUtils.w("PagePlaceHolder", "PagePlaceHolder.showSnapshot but snapshot exists, it should be cleared");
                // The bitmap matches the real page's current size; a real page that is not a View
                // gets no bitmap.
                if (snapshot == null && realPage instanceof View) {
                    snapshot = ImageCacheManager.getInstance().getFactory().mConfig.getPoolFactory().getGenerticBitmapPool().get(
                            ((View) realPage).getWidth(),
                            ((View) realPage).getHeight());
                }
                if (snapshot != null) {
                    // A non-null snapshot here means realPage is already a View, so getRealPage
                    // only returns it and creates nothing.
                    getRealPage().snapshotVisibleUsingBitmap(
                            snapshot,
                            WebPage.RespectMode.RESPECT_WIDTH,
                            1);
                }
            }catch (OutOfMemoryError error)
            {
                // Returns any bitmap already taken to the pool and clears the background before
                // giving up.
                clearSnapshot();
                return;
            }
            BitmapDrawable bd = new BitmapDrawable(getResources(), snapshot);
            setBackgroundDrawable(bd);
        }
    }
    
    public void clearSnapshot()
    {
        if (snapshot != null)
        {
            // The background is cleared before the bitmap goes back to the pool, so the view stops
            // drawing it first.
            setBackgroundDrawable(null);
            ImageCacheManager.getInstance().getFactory().mConfig.getPoolFactory().getGenerticBitmapPool().release(snapshot);
            snapshot = null;
        }
    }

	/**
	 * Like the other stubs below, apart from getUrl, navigation and lifecycle calls are not passed
	 * on to realPage.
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
	public void back(boolean useAnim) {
	}

	@Override
	public void forward() {
	}

	@Override
	public void preActive() {
	}

	@Override
	public void preDeactive() {
	}

	@Override
	public void active() {
	}

	@Override
	public void deactive() {
	}

	@Override
	public boolean isActive() {
		return false;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {

	}

	@Override
	public void destroy() {

	}

	@Override
	public String getPageTitle() {
		return null;
	}

	@Override
	public String getUrl() {
        // An empty real-page URL falls back to the stored one, which is null for the page and
        // bundle constructors.
        if (realPage != null && !TextUtils.isEmpty(realPage.getUrl()))
        {
            return realPage.getUrl();
        } else
        {
            return url;
        }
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

	@Override
	public View getPageView() {
		// Returns null rather than this view or the real page's view.
		return null;
	}

	@Override
	public boolean isPage(WebPage.PageKind kind) {
		return false;
	}

	@Override
	public void restoreState(String url, Bundle extra) {
	}

	@Override
	public void clearBackForwardListFromCur() {
	}

	@Override
	public boolean can(int mode) {
		return false;
	}

	@Override
	public void setWebViewClient(BrowserWindow2 mWindowClient) {
	}

	@Override
	public String getRestoreUrl() {
		return null;
	}

	@Override
	public boolean pageDown(boolean top) {
		return false;
	}

	@Override
	public boolean pageUp(boolean top) {
		return false;
	}

	@Override
	public boolean isHomePage() {
		// Reports false even when the real page is the home page.
		return false;
	}

	@Override
	public ShareBundle getShareBundle() {
		return null;
	}

	@Override
	public void onSkinChanged() {
		
	}

	@Override
	public void refreshSkin() {
		
	}

	@Override
	public void onImageLoadConfigChanged() {
		
	}

	@Override
	public void onWebColorChanged() 
	{
		
	}
	
    @Override
    public void removeSelectionView() 
    {	
	}

	@Override
	public boolean isSelectMode() {
		return false;
	}

    @Override
    public void actionHome(byte action) {
        
    }

    @Override
    public void onTrimMemory(int level) 
    {
        
    }

    @Override
    public void pruneMemory() {
        
    }

    @Override
    public Picture snapshotVisible(int width, int height, WebPage.RespectMode mode, int flags) {
        return null;
    }

    @Override
    public Bitmap snapshotVisibleUsingBitmap(int width, int height, WebPage.RespectMode mode, int flags) {
        return null;
    }

    @Override
    public Picture snapshotWholePage(int width, int height, WebPage.RespectMode mode, int flags) {
        return null;
    }

    @Override
    public Bitmap snapshotWholePageUsingBitmap(int width, int height, WebPage.RespectMode mode, int flags) {
        return null;
    }

    @Override
    public void snapshotVisibleUsingBitmap(Bitmap bitmap, WebPage.RespectMode mode, int flags) {
        
    }

    @Override
    public void pauseAudio() {
        
    }

    @Override
    public void playAudio() {
        
    }

    @Override
    public boolean canHandleUrl(String mTo) {
        return false;
    }

    @Override
    public IX5WebView getIX5WebView() {
        return null;
    }

    @Override
    public WindowPage.LaunchMode getInstType() {
        return null;
    }
}
