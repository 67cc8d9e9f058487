/*
 * Native page that shows a circle post in a web view, with a load-progress toolbar on top and a
 * comment controller beside it. The constructor reads "url", "circleid", "postid" and "channel"
 * from params. It builds the web view and toolbar, starts loading, creates the comment controller
 * and registers for font-size changes; destroy removes that registration. Web view callbacks drive
 * the PageLoadState shared with the toolbar: state 0 when a load starts, 1 when it finishes or
 * progress reaches 100. A posted comment is handed back to the page through a javascript call.
 */
package com.tencent.mtt.external.circle.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.nativeframework.NativePage;
import com.tencent.mtt.base.webview.QBWebViewClientExtension;
import com.tencent.mtt.base.webview.QBWebChromeClient;
import com.tencent.mtt.base.webview.QBWebChromeClientExtension;
import com.tencent.mtt.base.webview.QBWebViewClient;
import com.tencent.mtt.base.webview.WebViewProxy;
import com.tencent.mtt.browser.bar.progress.loading.PageLoadState;
import com.tencent.mtt.browser.bar.progress.loading.PageToolBar;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.browser.window.PageFrame;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.browser.window.share.ShareBundle;
import com.tencent.mtt.browser.window.templayer.TempLayerContainer;
import com.tencent.mtt.comment.facade.ICommentController;
import com.tencent.mtt.comment.facade.CommentPostListener;
import com.tencent.mtt.comment.facade.ICommentService;
import com.tencent.mtt.external.circle.CircleConstants;
import com.tencent.mtt.external.circle.presenter.js.CirclePostJsExtension;
import com.tencent.mtt.external.setting.facade.IFontSizeListener;
import com.tencent.mtt.external.setting.facade.IFontSizeService;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.uifw2.base.ui.viewpager.QBViewPager;
import com.tencent.smtt.export.external.interfaces.IX5ScrollListener;

import java.util.HashMap;

/**
 * Native wrapper for circle post
 */
public class CirclePostPage extends NativePage implements CommentPostListener, IFontSizeListener
{
	
	/**
	 * Set by addWrapperView, which moves the web view inside this group.
	 */
	ViewGroup wrapperView;
	private WebViewProxy mWebView;
	/**
	 * Scroller of the browser page that is current at construction, kept only if it is a
	 * QBViewPager; web view over-scrolls are forwarded to it.
	 */
	protected QBViewPager mViewPager;
	private boolean mFirstLoadPending = true;
	protected PageToolBar mToolBar;
	/**
	 * The same object is handed to the toolbar through setLoadState, so every setState call here
	 * updates what the toolbar shows.
	 */
	protected PageLoadState pageState = new PageLoadState();


	/**
	 * May be null if the comment service returns no controller, so every use checks it first.
	 */
	protected ICommentController mService;

	/**
	 * Taken from params "url" and loaded into the web view. The url field is the constructor
	 * argument, returned by getUrl and put in the share bundle, while getContentUrl reports the
	 * web view's current address.
	 */
	private String mInitialUrl;

	protected String mPageTitle;
	private String url;

	private HashMap<String,String> params;

	/**
	 * params must be non-null, since it is read here and again in setupComment.
	 */
	public CirclePostPage(Context context, TempLayerContainer tempLayerContainer, String url, HashMap<String,String> params)
	{
		// -1 is MATCH_PARENT for both width and height.
		super(context, new FrameLayout.LayoutParams(-1, -1), tempLayerContainer, 2);

		this.url = url;
		this.params = params;
		mInitialUrl = params.get("url");

		setupWebView();
		setupComment();

	    //set fontsize listener
	      QBContext.getInstance().getService(IFontSizeService.class).addListener(this);
	}

	private void setupWebView()
	{
		mWebView = new WebViewProxy(getActiveContext());
		mWebView.setWebChromeClientExtension( new QBWebChromeClientExtension(mWebView, 10,new QBWebViewClientExtension(mWebView)) );
		mWebView.refreshEyeShieldMode();

		FrameLayout.LayoutParams webParams = new FrameLayout.LayoutParams(-1, -1);
		webParams.gravity = Gravity.TOP | Gravity.LEFT;

        mWebView.addDefaultJavaScriptInterface();
		// The JS bridge receives this page, so script calls can reach its public methods such as
		// openComment and updateCommentCount.
		mWebView.addJavascriptInterface(new CirclePostJsExtension(this), CircleConstants.name);

		final String ua = mWebView.getSettings().getUserAgentString();
		// The suffix lets loaded pages see " CirclePost" at the end of the user agent.
		mWebView.getSettings().setUserAgentString( ua + " CirclePost");

		mWebView.setWebChromeClient(new QBWebChromeClient()
		{
			@Override
			public void onReceivedTitle(WebViewProxy webviewproxy, String pageTitle)
			{
				// Stored for getPageTitle and the share bundle, then passed to mWebViewClient when
				// one is set.
				mPageTitle = pageTitle;
				super.onReceivedTitle(webviewproxy, pageTitle);
				if(mWebViewClient != null) {
					mWebViewClient.onReceivedTitle(CirclePostPage.this, pageTitle);
				}
			}

			@Override
			public void onProgressChanged(WebViewProxy webviewproxy, int progress)
			{
				super.onProgressChanged(webviewproxy, progress);
				// Reaching 100 percent sets the same finished state as onPageFinished, so
				// whichever callback comes first completes the toolbar.
				if (progress >= 100) {
					if (mFirstLoadPending) {
						mFirstLoadPending = false;
					}
					if (pageState.getState() != 1) {
						pageState.setState((byte) 1);
					}
				}
			}
		});

		mWebView.setWebChromeClientExtension(new QBWebChromeClientExtension(mWebView, 0,new QBWebViewClientExtension(mWebView)));
		
		//get parent viewPager
	      final PageFrame page = BrowserWindowManager.getInstance().getCurrentPage();
	       if ( page != null && page.getWebPageScroller() != null && page.getWebPageScroller() instanceof QBViewPager )
	       {
	           mViewPager = (QBViewPager) page.getWebPageScroller();
	       }
		
		  mWebView.setX5WebViewOnScrollListener(new IX5ScrollListener(){
			  @Override
			    public boolean onOverScroll(int xValue, int yValue, int oldX, int oldY, int rangeX, int range, int deltaX, int maxDelta, boolean isTouchEvent)
			    {
				  // With no pager the over-scroll is reported as not consumed.
				  return mViewPager == null ? false :  mViewPager.onOverScroll(xValue, yValue, oldX, oldY, rangeX, range, deltaX, maxDelta, isTouchEvent);
			    }
		  });
		mWebView.setWebViewClient(new QBWebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebViewProxy webview, String url)
			{
				// If the web view already shows a non-empty URL that differs from the target, the
				// link is dispatched as a new window request and true stops this web view from
				// loading it. The first load, where the current URL is empty, and reloads of the
				// same URL stay in place.
				if(webview != null && !TextUtils.isEmpty(webview.getUrl()) && !webview.getUrl().equals(url)) {
		    		// open links that leave the current page as a new window request
		    		new WindowRequest(url).setLoadType(1).setFromWhere((byte) 61).dispatch();
		    		return true;
		    	}
				return false;
			}
			@Override
			public void onPageStarted(WebViewProxy webview, String url, Bitmap favicon) {
				super.onPageStarted(webview, url, favicon);
				 if (pageState.getState() != 0) {
	                    pageState.setState((byte) 0);
	                }
			}
			@Override
			public void onPageFinished(WebViewProxy webview, String url) {

                if (pageState.getState() != 1) {
                    pageState.setState((byte) 1);
                }
			}
		});

		// The web view is added before the toolbar, so the toolbar, added later to the same frame,
		// is drawn over its top edge.
		addView(mWebView, webParams);

		mToolBar = new PageToolBar(getContext());
		int toolbarHeight = mToolBar.getBarHeight();
		FrameLayout.LayoutParams toolbarParams = new FrameLayout.LayoutParams(-1, toolbarHeight);
		toolbarParams.gravity = Gravity.TOP | Gravity.LEFT;
		mToolBar.setLayoutParams(toolbarParams);
		mToolBar.setLoadState( this.pageState );
		addView( mToolBar );

		// Marks the page as loading before loadUrl, so the toolbar shows progress from the start.
		if (pageState.getState() != 0) {
            pageState.setState((byte) 0);
        }		
		mWebView.loadUrl(mInitialUrl);
	}

	@Override
	public void active() {
		// Activation is forwarded to the comment controller and the web view; deactive mirrors
		// this.
		super.active();
		Log.d("CirclePostPage" , "active");
		if(mService != null)
	        mService.active();
		if(mWebView != null) {
			mWebView.active();
		}
	}
	
	@Override
	public void switchSkin() {
		if(mWebView != null) {
			mWebView.switchSkin();
		}
		super.switchSkin();
	}

	@Override
	public void deactive() {
		super.deactive();
		Log.d("CirclePostPage" , "deactive");
		if(mService != null)
	        mService.deactive();
		if(mWebView != null) {
			mWebView.deactive();
		}
	}

	private void setupComment()
	{
		String circleId = params.get("circleid");
		String feedId = params.get("postid");
		String clientKey = params.get("channel");

		// The controller is keyed by the circle, post and channel values from params; any of them
		// may be null if absent.
		mService = QBContext.getInstance().getService(ICommentService.class).createCommentController(getContext(), circleId, feedId, clientKey, 0);

		if(mService != null)
			mService.setCommentCallback(this);
	}
	

	@Override
	public String getPageTitle() {
		return mPageTitle;
	}


	@Override
	public boolean can(int op) {
		// Returns true only for the listed operation codes; every other code is refused.
		switch (op) 
		{
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 7:
		case 8:
		case 9:
        case 11:
			return true;
		}
		return false;
	}

	@Override
	public ShareBundle getShareBundle() {
		ShareBundle bundle = new ShareBundle();
		// The title is null until the web view has reported one.
		bundle.setTitle(getPageTitle()).setUrl(getUrl());
		bundle.setShareType(0);
		return bundle;
	}

	@Override
	public WebViewProxy getQBWebView() {
		return mWebView;
	}

	@Override
	public void destroy() {
		QBContext.getInstance().getService(IFontSizeService.class).removeListener(this);
		mWebView.destroy();
	}

	@Override
	public void onFontSizeChanged(boolean force, int oldsize, int newSize)
	{
		if ( mWebView != null ) mWebView.setFontSize(force,oldsize,newSize);
	}
	


	@Override
	public void reload() {
		mWebView.reload();
	}

	@Override
	public String getUrl() {
		return url;
	}


	@Override
	public void onClick(View v) {
		
	}

	/**
	 * Falls back from the current activity to the recorded activity to the application context, so
	 * a context is found even with no activity on screen.
	 */
	private static Context getActiveContext() {
		Context context = ActivityHandler.getInstance().getCurrentActivity();
		if(context == null) {
			context = ActivityHandler.getInstance().getRecordActivity();
		}
		if(context == null) {
			context = ContextHolder.getAppContext();
		}
		return context;
	}

	/**
	 * Does nothing when there is no comment controller; otherwise the dialog is shown on the main
	 * thread, because callers may be on another thread.
	 */
	public void openComment( final String keyWord , final String circleId, final String postId)
	{
		if( mService != null )
			BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable()
			{
				@Override
				public void run()
				{
					boolean isUp = false;
					mService.showCommentDialog(postId, circleId, keyWord, isUp, true);
				}
			});
	}

	@Override
	public void onCommentResult(int resultCode, String jasonStr , String commentText, String postId, String resultMsg)
	{
		Log.d( "CirclePostPage" ,  "onCommitResult resultCode:"+resultCode+ " commentText:"+ commentText + " resultMsg:" + resultMsg + " pid:" + postId);
	}

	@Override
	public void onCancel() {
		
	}
	public void updateCommentCount(final int commentCount) {
	    	BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable()
			{
				@Override
				public void run()
				{
					// Worked cases: 9999 gives "9999"; 12345 gives 1.2345, cut to "1.2"; 123456
					// gives 12.3456, cut to "12"; 10000 gives "1.0". Counts of 0 or less leave the
					// text empty.
					if(commentCount > 0) {
						String text = "";
						if(commentCount < 10000) {
							text = String.valueOf(commentCount);
						} else {
							// counts of ten thousand and more are shown in units of \u4e07
							float count = commentCount / 10000.f;
							if(count < 10) {
								text = String.valueOf(count).substring(0, 3);
							} else {
								text = String.valueOf(count).substring(0, 2);
							}
							text += "\u4e07";
						}
					}
				}
			});
	}

	@Override
	public void onCommitClick(boolean precise) {

	}

    @Override
    public void onWebColorChanged()
    {
        if( mWebView != null ) mWebView.refreshEyeShieldMode();
    }

	@Override
	public void onEmojiToggled(boolean precise) {

	}

	@Override
	public View getPageView() {
		return mWebView;
	}

	@Override
	public int getWebviewScrollY() {
		return mWebView.getWebViewScrollY();
	}

	@Override
	public void addWrapperView(ViewGroup wp , FrameLayout.LayoutParams params)
	{
		// The wrapper takes the web view's place in its parent at the same index, using the web
		// view's old layout params, and the web view then fills the wrapper. If the web view has
		// no ViewGroup parent, only the field is set.
		wrapperView = wp;
		
		ViewParent qbParent = mWebView.getParent();
		ViewGroup.LayoutParams qblp = mWebView.getLayoutParams();
		
	    if( qbParent instanceof ViewGroup )
	    {
	        int i = ((ViewGroup)qbParent).indexOfChild(mWebView);
	        ((ViewGroup)qbParent).removeView(mWebView);
	        ((ViewGroup)qbParent).addView(wrapperView, i, qblp);
	        wrapperView.addView(mWebView, new ViewGroup.LayoutParams(-1, -1));
	    }
	}

	@Override
	public ViewGroup getWrapperView() {
		return wrapperView;
	}

    @Override
    public String getContentUrl()
    {
        return mWebView.getUrl();
    }
	@Override
	public void onPostResult(final CommentPostListener.Result comment)
	{
		// A null result is ignored. Otherwise the script runs on the view's thread via post.
		if( comment != null){
			this.post(new Runnable()
			{
				@Override
				public void run()
				{
					if (mWebView != null) {
						try {
							// commentInfo is inserted as raw script text, so it must be a valid JS
							// expression such as a JSON object. The try/catch keeps a missing page
							// handler from raising a script error.
							String commemtJs = "javascript:try{window.x5TweetSuccess(" + comment.commentInfo + ")}catch(e){}";
							mWebView.loadUrl(commemtJs);
							Log.d("CirclePostPage" , "mCommentJs:" + commemtJs+ " jasonStr:" + comment.commentInfo);
						} catch (Exception e){ e.printStackTrace(); }
					}
				}
			});
		}
	}
	
}
