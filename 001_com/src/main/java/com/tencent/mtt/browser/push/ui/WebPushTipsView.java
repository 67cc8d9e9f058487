/*
 * Shows a push tip as a WebView overlay on top of the browser window. The static show() drops tips
 * that fail the display conditions and hides any tip already on screen. It then builds a new view
 * and calls showTips, which loads the tip content into the WebView. When the page finishes
 * loading, the handler gets MSG_SHOW and realShow attaches the view to the float layer or the
 * window container and animates it in. realHide animates the tip out and posts MSG_REAL_HIDE,
 * which detaches the view, destroys the WebView, unregisters the listeners and notifies the
 * IWebPushTipsListener; sCurrentTips holds the one live tip.
 */
package com.tencent.mtt.browser.push.ui;

import MTT.ClickEvent;
import MTT.HtmlPushEvent;
import MTT.TipsMsg;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.taf.JceUtil;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.webview.WebViewProxy;
import com.tencent.mtt.base.webview.WebViewClientProxy;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.browser.BrowserFeatureHolder;
import com.tencent.mtt.browser.homepage.facade.IHomePage;
import com.tencent.mtt.browser.push.facade.IWebPushTipsListener;
import com.tencent.mtt.browser.setting.manager.SkinListenerManager;
import com.tencent.mtt.browser.setting.manager.SkinManager;
import com.tencent.mtt.browser.setting.skin.SkinChangeEvent;
import com.tencent.mtt.browser.setting.skin.SkinChangeListener;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.browser.window.FloatViewManager;
import com.tencent.mtt.browser.window.FullScreenManager;
import com.tencent.mtt.browser.window.PageFrame;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.browser.window.WindowEventListener;
import com.tencent.mtt.external.cooperate.facade.ICooperateService;
import com.tencent.mtt.external.setting.facade.IRotateScreenManagerService;
import com.tencent.mtt.operation.stat.OperationStatManager;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.BaseSettings;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimationBuilder;
import com.tencent.mtt.uifw2.base.ui.widget.ImageResIds;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.xiafan.R;

import java.util.ArrayList;

/**
 * Implements Handler.Callback so the handler field passes the three MSG_ codes back into
 * handleMessage on the thread that created the view; the window and skin listener interfaces let
 * the tip follow page and theme changes.
 */
public final class WebPushTipsView extends FrameLayout implements Handler.Callback, View.OnClickListener, SkinChangeListener, WindowEventListener {
	/**
	 * onPageFinished sends MSG_SHOW, realShow schedules MSG_TIMEOUT_HIDE after validSeconds, and
	 * realHide sends MSG_REAL_HIDE once the view is gone or its hide animation has ended.
	 */
	private final int MSG_SHOW = 1;
	private final int MSG_TIMEOUT_HIDE = 2;
	private final int MSG_REAL_HIDE = 3;

	private final String TAG="WebPushTipsView";
	/**
	 * Static reference to the tip currently alive. show() hides the previous tip before replacing
	 * it, and realHide clears this field only while it still points at that instance.
	 */
	static WebPushTipsView sCurrentTips = null;

	PushTipInfo tipsData;
	private TipsMsg tipsMsg;
	private ImageView bgImage;
	private int imageHeight;
	private QBImageView maskView;
	private QBImageView closeButton;
	WebViewProxy webView;
	/**
	 * realShow sets this to true when canShow refuses display and to false when display is
	 * allowed.
	 */
	private boolean isCached = false;
	/**
	 * Holds the result of isDefaultSkin taken in showTips; onSkinChanged compares against it so it
	 * only reacts to an actual change.
	 */
	private boolean isNightMode;
	/**
	 * Host of the current page, recorded by realShow for opType 17 tips; it becomes an empty
	 * string when getHost returns null.
	 */
	private String tipsHost = null;
	/**
	 * Pixel size parsed from the viewport meta tag in showTips for opType 17 tips; it stays 0 for
	 * every other tip.
	 */
	private int contentWidth = 0;
	private int contentHeight = 0;
	
	/**
	 * Slot index passed to computePosition (0 to 14), or -1 for the full-screen branch of
	 * updatePosition. The default 3 is the left edge, vertically centred. scale is the last scale
	 * applied by updatePosition.
	 */
	private int position = 3;
	private float scale = 1.0f;
	
	private IWebPushTipsListener listener = null;
	
	public WebPushTipsView(Context context, PushTipInfo tipsData,TipsMsg tipsMsg) {
		super(context);
		
		this.tipsData = tipsData;
		this.tipsMsg = tipsMsg;
		
		// The background strip is built only when tips are not placed at the top and opType is not
		// 17. Its intrinsic height becomes imageHeight, which offsets the WebView's top margin and
		// is added to the height limit in onMeasure. When it is skipped, imageHeight stays 0 and
		// bgImage stays null.
		if (!BaseSettings.getInstance().isTipsAtTop() && tipsData.clickEvent.opType != 17) {
			BitmapDrawable tipsBg = (BitmapDrawable)ResourceUtils.getDrawable(R.drawable.tips_top_background);
			if (null != tipsBg) {
				tipsBg.setTileModeY(Shader.TileMode.REPEAT);
			}
			imageHeight = (tipsBg == null ? 0 : tipsBg.getIntrinsicHeight());
			
			bgImage = new ImageView(context);
			bgImage.setScaleType(ImageView.ScaleType.FIT_XY);
			bgImage.setImageDrawable(tipsBg);
		}
		
		// Type 1 tips get a WebView 84% of the screen width, the same width updateLayoutParams
		// gives the float view; a 1080 px screen gives (int)907.2 = 907 px.
		if (tipsData.type == 1) {
			webView = new WebViewProxy(context, false, null, (int) (ScreenUtils.getScreenWidth() * 0.84), 0);
		} else {
			webView = new WebViewProxy(context);
		}
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(false);
		// From API 11 the WebView is transparent so the strip and the page show through; older
		// versions get an opaque light grey instead.
		if (ScreenUtils.getSdkVersion() >= 11)
			webView.setBackgroundColor(0);
		else
			webView.setBackgroundColor(0xFFDDE0E6);
		
		
		if (tipsData.clickEvent.opType == 17)
			webView.setWebCoreNightModeEnabled(false);
		else
			webView.setWebCoreNightModeEnabled(true);

		// opType 17 tips on X5 get a software layer, the default JavaScript interface, day mode in
		// the settings extension, and scroll bars turned off on both the proxy and the inner X5
		// view.
		if (tipsData.clickEvent.opType == 17
			&& BrowserFeatureHolder.getInstance().isX5Enabled()) {
			if (ScreenUtils.getSdkVersion() >= 11) 
				webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			webView.addDefaultJavaScriptInterface();
			if ( webView.getSettingsExtension()!= null ) {
			webView.getSettingsExtension().setDayOrNight(true);
			if (ScreenUtils.getSdkVersion() >= 11)
					webView.setBackgroundColor(0);
				
				else
					webView.setBackgroundColor(0xFFDDE0E6);
			}
			if (webView.getX5WebView() != null) {
				webView.getX5WebView().setVerticalScrollBarEnabled(false);
				webView.getX5WebView().setHorizontalScrollBarEnabled(false);
			} 

			webView.setVerticalScrollBarEnabled(false);
			webView.setHorizontalScrollBarEnabled(false);
			webView.getSettings().setJavaScriptEnabled(true);
		}
		// The client intercepts every non-empty navigation. The tip is hidden at once, and the
		// actual action runs 200 ms later on this view's message queue. Returning true stops the
		// WebView from loading the URL itself.
		webView.setWebViewClient(new WebViewClientProxy() {
			@Override
			public boolean shouldOverrideUrlLoading(WebViewProxy view, final String url) {
				// An empty URL returns false, so the WebView handles it and the tip stays up.
				if (TextUtils.isEmpty(url)){
					return false;
				}

				WebPushTipsView.this.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (url.startsWith("qb://evt")) {
							String action = UrlUtils.getAction(url);
							if (action != null) {
								String[] eventIds = TextUtils.split(action, "-");

								ArrayList<ClickEvent> installEvents = new ArrayList<ClickEvent>();
								for (String id : eventIds) {
									ClickEvent event = tipsData.findClickEvent(id);
									if (event == null) {
										LogUtils.d(TAG, "Event not found: " + id);
										continue;
									}
									
									// Events with opType 9 or 2 are collected for install
									// handling; every other event is dispatched immediately
									// through handleClickEvent.
									switch(event.opType) {
									case 9:
									case 2:
										installEvents.add(event);
										break;
									default:
										PushUtils.handleClickEvent(tipsData.findClickEvent(id), null);
										break;
									}
								}
								
								// The install toast is shown once if at least one install event is
								// handled successfully, however many succeed.
								if (!installEvents.isEmpty()) {
									boolean success = false;
									for (ClickEvent e : installEvents) {
										if (PushUtils.handleInstallWebAppEvent(e, null, false)) {
											success = true;
										}
									}

									if (success) {
										MttToaster.show(R.string.tips_install_toast, 0);
									}
								}
								// The report joins all ids from the URL with commas, so "3-7" is
								// reported as "3,7", including ids that were not found.
								PushServiceManager.getInstance().sendReportText(tipsData.appId, tipsData.msgId, TextUtils.join(",", eventIds));
							}
						} else {
							// Any other URL is opened in the browser, and the report is sent with
							// null text.
							PushUtils.openUrl(url);
							PushServiceManager.getInstance().sendReportText(tipsData.appId, tipsData.msgId, null);
						}
					}
				}, 200L);
				// The listener is notified and the tip hidden synchronously, before the delayed
				// runnable above has run.
				if (WebPushTipsView.this.listener != null) {
					WebPushTipsView.this.listener.onClicked();
				}
				realHide();
				
				return true;
			}

			@Override
			public void onPageFinished(WebViewProxy view, String url) {
				LogUtils.d(TAG, "onPageFinished appId:" + tipsData.appId + "msgId:" + tipsData.msgId + ".");
				if (tipsData.clickEvent.opType == 17) {
					handler.sendEmptyMessageDelayed(MSG_SHOW, 0);					
				} else {
					LogUtils.d(TAG, "onPageFinished,will try show after 3s. appId:" + tipsData.appId + "msgId:" + tipsData.msgId + ".");
					handler.sendEmptyMessageDelayed(MSG_SHOW, 3 * 1000);					
				}
			}
		});
		
		// Without X5, the WebView on API 11 and later also draws in a software layer.
		if (ScreenUtils.getSdkVersion() >= 11) {
			if (!BrowserFeatureHolder.getInstance().isX5Enabled()) {
				webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		}
		
		// The WebView fills the width and wraps its height, or fills the parent for opType 17. Its
		// top margin of imageHeight places it just below the background strip.
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		if (tipsData.clickEvent.opType == 17)
			layoutParams.height = LayoutParams.MATCH_PARENT;
		layoutParams.topMargin = imageHeight;
		addView(webView, layoutParams);

		// The strip is added after the WebView so it is drawn above it at the top, imageHeight
		// pixels tall.
		if (bgImage != null) {
			LayoutParams imageParams = new LayoutParams(LayoutParams.MATCH_PARENT,imageHeight);
			addView(bgImage,  imageParams);
		}

		// Close button in the top right corner
		int buttonWidth = ResourceUtils.getDimensionPixelSize(R.dimen.tips_close_button_width);
		int buttonHeight = ResourceUtils.getDimensionPixelSize(R.dimen.tips_close_button_height);
		int marginTop = ResourceUtils.getDimensionPixelSize(R.dimen.tips_close_button_margin_top);
		int marginRight = ResourceUtils.getDimensionPixelSize(R.dimen.tips_close_button_margin_right);
		LayoutParams buttonLayout = new LayoutParams(buttonWidth,buttonHeight,Gravity.RIGHT|Gravity.TOP);
		buttonLayout.topMargin = marginTop;
		buttonLayout.rightMargin = marginRight;
		
		// The close button is always created and given its click listener, but it is only added to
		// the layout when opType is not 17.
		closeButton = new QBImageView(context);
		
		if (this.tipsData.clickEvent.opType != 17)
			addView(closeButton, buttonLayout);
		closeButton.setImageNormalPressIds(R.drawable.tips_close, ImageResIds.DEFAULT_MASK,R.drawable.tips_close, ImageResIds.DEFAULT_MASK);
		
		closeButton.setOnClickListener(this);

		// Registered for skin changes here; the registration is removed while handling
		// MSG_REAL_HIDE.
		SkinListenerManager.getInstance().addListener(this);
	}
	
	
	/**
	 * Drops the tip with a stat when opType is 17 and the SDK is 11 or lower, no feature holder
	 * exists yet, or X5 is disabled. It also drops the tip when shouldBlockTips returns true.
	 * Otherwise it replaces any current tip and starts loading the new one.
	 */
	public static void show(Context context, PushTipInfo tipInfo, TipsMsg tipsMsg) {
		if ( (tipInfo.clickEvent.opType == 17 && ( ScreenUtils.getSdkVersion() <= 11 || BrowserFeatureHolder.peekInstance() == null || !BrowserFeatureHolder.getInstance().isX5Enabled())) || ScreenUtils.shouldBlockTips() ) {
			OperationStatManager.sendStat(2,tipInfo.appId + "_" + tipInfo.msgId,-1,49,5);
			LogUtils.d("WebPushTipsView", "Tips Message appId:" + tipInfo.appId + "msgId:" + tipsMsg.msgId + " drop for show conditions.");
			return ;
		}
		// The old tip's realHide clears sCurrentTips because it still points at it, and the
		// assignment below then installs the new tip.
		if (sCurrentTips != null) {
			sCurrentTips.realHide();
		}
		sCurrentTips = new WebPushTipsView(context, tipInfo, tipsMsg);
		OperationStatManager.sendStat(2,tipInfo.appId + "_" + tipInfo.msgId,-1,51,0);
		sCurrentTips.showTips(tipInfo);				
	}
	
	/**
	 * With position -1 the view is stretched over the screen and shown after a short delay. For
	 * any other position, the target comes from computePosition, is corrected for scaling about
	 * the view centre, and is animated over duration ms.
	 */
	public void updatePosition(float scale, int position, int duration, int xDelta, int yDelta, Runnable endAction) {
		if (position == -1) {
			this.position = position;
			this.scale = scale;
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)getLayoutParams();
			if (params == null)
				params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 
						FrameLayout.LayoutParams.MATCH_PARENT);
			else {
				// Each side uses MATCH_PARENT while the content is smaller than the screen, and
				// the content's own pixel size once it is at least as large.
				if (contentWidth < ScreenUtils.getScreenWidth())
					params.width = FrameLayout.LayoutParams.MATCH_PARENT;
				else 
					params.width = contentWidth;
				if (contentHeight < ScreenUtils.getScreenHeight())
					params.height = FrameLayout.LayoutParams.MATCH_PARENT;
				else
					params.height = contentHeight;
			}
			// Translation is reset and the view kept invisible while the new layout is applied,
			// then made visible again 200 ms later; bringToFront raises it above its siblings.
			setTranslationY(0);
			setTranslationX(0);
			setVisibility(View.INVISIBLE);
			bringToFront();
			setLayoutParams(params);
			postDelayed(new Runnable() {
				public void run() {
					setVisibility(View.VISIBLE);					
				}
			}, 200);
			return;
		}
		this.position  = position;
		this.scale = scale;
		Point src = computePosition(position);
		// Scaling uses the default pivot at the view centre, so each edge of the scaled box moves
		// by half of (scaled size minus content size) from the unscaled edge.
		int width = (int) (contentWidth * scale);
		int height = (int) (contentHeight * scale);
		float x = src.x;
		float y = src.y;
		
		int screenWidth = ScreenUtils.getScreenWidth();
		int screenHeight = ScreenUtils.getScreenHeight();
		
		// When the status bar is drawn, its height is taken from the usable screen height, the
		// same way computePosition does it.
		if (FullScreenManager.getInstance().shouldDrawStatusBar(null)) {
			screenHeight -= BaseSettings.getInstance().getStatusBarHeight();
		}
		
		// When shrinking, the half difference is negative, so an edge-pinned view is shifted to
		// keep its scaled edge on the screen edge. With contentWidth 400 and scale 0.5, width is
		// 200 and x goes from 0 to -100, so the scaled box spans 0 to 200.
		if (scale < 1) {
			if (x == 0)
				x = (width - contentWidth) / 2;
			if (y == 0)
				y = (height - contentHeight) / 2;
			if (x == (screenWidth - contentWidth))
				x -= (width - contentWidth)/2;
			if (y == (screenHeight - contentHeight))
				y -= (height - contentHeight) / 2;
		} else {
			if (x - (width - contentWidth) / 2 < 0)
				x = (width - contentWidth) / 2;
			if (y - (height - contentHeight) / 2 < 0)
				y = (height - contentHeight) / 2;
			if (x + width - (width - contentWidth) / 2 > screenWidth)
				x = screenWidth - (width - (width - contentWidth)/2);
			if (y + height - (height - contentHeight) / 2 > screenHeight)
				y = screenHeight - (height - (height - contentHeight)/2);
		}
		
		// Scale and translation are animated together with deceleration; endAction may be null.
		ViewAnimationBuilder.animate(this).scaleX(scale).scaleY(scale).translationX(x).translationY(y)
				.setDuration(duration).withEndAction(endAction)
				.setInterpolator(new DecelerateInterpolator()).start();
			
	}
	
	/**
	 * Maps a slot to the unscaled top-left corner. Slots 0 to 2 are the top row (left, centre,
	 * right), 3 and 4 are the middle edges, 5 to 7 the bottom row and 8 the centre. Slots 9 and 10
	 * are centred at 30% and 70% height, and 11 to 14 are the left and right edges at 30% and 70%.
	 * Any other value gives (0,0). On a 1080x1920 screen with 400x300 content, slot 9 gives
	 * (540-200, 576-150) = (340, 426).
	 */
	private Point computePosition(int position) {
		Point src;
		int width = contentWidth; 
		int height = contentHeight;
		int screenWidth = ScreenUtils.getScreenWidth();
		int screenHeight = ScreenUtils.getScreenHeight();

		if (FullScreenManager.getInstance().shouldDrawStatusBar(null)) {
			screenHeight -= BaseSettings.getInstance().getStatusBarHeight();
		}
		
		switch (position) {
		case 0:
			src = new Point(0, 0);
			break;
		case 1:
			src = new Point(screenWidth / 2 - width / 2, 0);
			break;
		case 2:
			src = new Point(screenWidth - width, 0);
			break;
		case 3:
			src = new Point(0, screenHeight / 2 - height / 2);
			break;
		case 4:
			src = new Point(screenWidth - width, screenHeight / 2 - height / 2);
			break;
		case 5:
			src = new Point(0, screenHeight - height);
			break;
		case 6:
			src = new Point(screenWidth / 2 - width / 2, screenHeight - height);
			break;
		case 7:
			src = new Point(screenWidth - width, screenHeight - height);
			break;
		case 8: 
			src = new Point(screenWidth / 2 - width / 2, screenHeight / 2 - height / 2);
			break;
		case 9: 
			src = new Point(screenWidth / 2 - width / 2, screenHeight * 3 / 10 - height / 2);
			break;
		case 10:
			src = new Point(screenWidth / 2 - width / 2, screenHeight * 7 / 10 - height / 2);
			break;
		case 11:
			src = new Point(0, screenHeight * 3 / 10 - height / 2);
			break;
		case 12:
			src = new Point(screenWidth - width, screenHeight * 3 / 10 - height / 2);
			break;
		case 13:
			src = new Point(0, screenHeight * 7 / 10 - height / 2);
			break;
		case 14:
			src = new Point(screenWidth - width, screenHeight * 7 / 10 - height / 2);
			break;
		default:
			src = new Point(0, 0);  
		}
		return src;
	}
	
	/**
	 * Works out the content string, parses the viewport size for opType 17, and loads the content
	 * into the WebView. It sets isShowing and, for offline tips, ties the tip to the current page
	 * through window events.
	 */
	public void showTips(PushTipInfo tipsData) {
		LogUtils.d("WebPushTipsView","showTips appId:" + tipsData.appId + "msgId:" + tipsData.msgId + ".");
		if (tipsData == null) {
			listener = null;
			return ;
		}
		
		this.tipsData = tipsData;
		isNightMode = SkinManager.getInstance().isDefaultSkin();

		String tipsString = tipsData.text;
		boolean isHtml = false;
		// For opType 17, eventData is decoded as an HtmlPushEvent whose content replaces text.
		// Event type 2 sets isHtml, and that makes the later branch call loadUrl instead of
		// loading the string as markup.
		if (tipsData.clickEvent.opType == 17) {
			try {
				if (tipsData.clickEvent.eventData != null) {
					HtmlPushEvent event = JceUtil.parseRawData(HtmlPushEvent.class, tipsData.clickEvent.eventData);
					isHtml = (event.type == 2 ? true : false);
					tipsString = event.content;
				}
				
				// Read the content size from the viewport meta tag
				int tag = tipsString.indexOf("<meta name=\"viewport\"");
				String size  = tipsString.substring(tag,tipsString.indexOf(">",tag));
				int start = size.indexOf("width=") + "width=".length();
				int end = size.indexOf(",",start) > 0 ? size.indexOf(",", start) : size.indexOf("\"", start);
				contentWidth = (int)(Integer.parseInt(size.substring(start,end)) * getResources().getDisplayMetrics().density);
				start = size.indexOf("height=") + "height=".length();
				end = size.indexOf(",",start) > 0 ? size.indexOf(",", start) : size.indexOf("\"", start);
				contentHeight = (int)(Integer.parseInt(size.substring(start,end)) * getResources().getDisplayMetrics().density);
				LogUtils.d("WebPushTipsView", "meta size: " + contentWidth + " " + contentHeight);
			} catch (Exception e) {
				OperationStatManager.sendStat(2, tipsData.appId + "_" + tipsData.msgId,-1,52,5);
				ICooperateService webpushService = QBContext.getInstance().getService(ICooperateService.class);
				if(webpushService!=null)
					webpushService.reportException(Thread.currentThread(), new Exception("PushNotificationException52", e), "", null);
				e.printStackTrace();
				LogUtils.d("WebPushTipsView", "showTips error appId:" + tipsData.appId + "msgId:" + tipsData.msgId + ".");
				listener = null;
				return ;
			}
		}
		
		// Empty content sends a stat and hides the tip instead of loading.
		if (StringUtils.isEmpty(tipsString)) {
			OperationStatManager.sendStat(2, tipsData.appId + "_" + tipsData.msgId,-1,53,5);
			realHide(); // hide tips
			return;
		}
		
		try {
			// isShowing becomes true only if the load call does not throw; realShow checks it
			// before attaching the view.
			if (isHtml) {
				if (tipsData.appId != 0) {
					StatManager.getInstance().userBehaviorStatistics("AWNWF51_FS-TIPS-SHOW");
					OperationStatManager.sendStat(2,tipsData.appId + "_" + tipsData.msgId,-1,54,4);
				}
				webView.loadUrl(tipsString);
			} else {
				if (tipsData.appId != 0) {
					OperationStatManager.sendStat(2, tipsData.appId  + "_" + tipsData.msgId,-1,55,4);
					StatManager.getInstance().userBehaviorStatistics("AWNWF51_FS-TIPS-SHOW");
				}
				webView.loadDataWithBaseURL(null, tipsString, "text/html", "utf-8", null);
			}
			isShowing = true;
		} catch (Exception e) {
			OperationStatManager.sendStat(2,tipsData.appId + "_" + tipsData.msgId,-1,253,5);
			ICooperateService service = QBContext.getInstance().getService(ICooperateService.class);
			if (service!=null) {
				service.reportException(Thread.currentThread(),new Exception("PushNotificationException253",e),"",null);
			}
		}

		// Offline tips listen for window events and remember the business proxy id of the current
		// page; proxyId stays 0 if there is no current page.
		if (tipsData.isOffline) {
			BrowserWindowManager wm = BrowserWindowManager.getInstance();
			wm.addListener(this);
			PageFrame currentPage = wm.getCurrentPage();
			if (currentPage != null) {
				proxyId = currentPage.getBussinessProxy().getId();
			}
		}
	}

	@Override
	public void onClick(View v) {
		realHide();
		PushServiceManager.getInstance().sendReportWithExtra(tipsData.appId, tipsData.msgId, 4, 1);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (tipsData.clickEvent.opType != 17) {
			int height = (int) (tipsData.priority * getResources().getDisplayMetrics().density);
			if (height > 0) {
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(height + imageHeight, MeasureSpec.AT_MOST);
			} 
		}
		LogUtils.d(TAG, "onMeasure: " + widthMeasureSpec  + " " + heightMeasureSpec +" " + tipsData.priority + " " +imageHeight);
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		LogUtils.d(TAG, "webview height=" + webView.getMeasuredHeight());
		LogUtils.d(TAG, "webview width=" + webView.getMeasuredWidth());
		
		LogUtils.d(TAG, "tips height=" + getMeasuredHeight());
		LogUtils.d(TAG, "tips width=" + getMeasuredWidth());
	}
	
	/**
	 * Returns false without a current page, and false when the page state is 8. States 4 and 5
	 * need a home page that is present and active. Any other state allows display.
	 */
	boolean canShow() {
		PageFrame pageFrame = BrowserWindowManager.getInstance()
				.getCurrentPage();
		if (pageFrame == null) {
			return false;
		}
		IHomePage page = (IHomePage) pageFrame.getHomePageInWindow();
		if (pageFrame.getPageState() == 5 && page == null) {
			return false;
		}

		if (pageFrame.getPageState() == 4) {
			if (page == null)
				return false;
			if (!page.isActive())
				return false;
		} else if (pageFrame.getPageState() == 8) {
			return false;
		}

		if (pageFrame.getPageState() == 5 && !page.isActive())
			return false;

		return true;
	}

	/**
	 * Runs on MSG_SHOW. The canShow gate comes first, then isShowing, which realHide clears so a
	 * tip hidden during the load delay is never attached. After that it attaches the view by tip
	 * kind, then schedules the timeout, the rotation request and the report.
	 */
	void realShow() {
		LogUtils.d(TAG,"realShow appId:" + tipsData.appId + "msgId:" + tipsData.msgId + ".");
		if (!canShow()) {  
			LogUtils.d(TAG, "webpushtipsview cached." + "appId:" + tipsData.appId + "msgId:" +tipsData.msgId + ".");
			isCached = true;
			return;
		} else {
			LogUtils.d(TAG, "webpushtipsview showing cached webview." + "appId:" + tipsData.appId + "msgId:" +tipsData.msgId + ".");
			isCached = false;
		}
		
		if (!isShowing) {
			LogUtils.d(TAG, "Already be hidden; ignore" + "appId:" + tipsData.appId + "msgId:" +tipsData.msgId + ".");
			return;
		}
		
		
		// Short tips: center the close button vertically
		if (tipsData.clickEvent.opType != 17 
				&& ((tipsData.priority >0 && tipsData.priority < 60)
				|| BaseSettings.getInstance().isTipsAtTop())) {

			LayoutParams buttonLayout = (LayoutParams)closeButton.getLayoutParams();
			buttonLayout.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			buttonLayout.topMargin = 0;

		}

		// Type 1 tips sit above a dark mask that consumes every touch and key event, so the page
		// behind cannot be used. Errors while adding the mask or the float view are ignored.
		if (tipsData.type == 1) {
			maskView = new QBImageView(getContext()) {
				@Override
				public boolean dispatchTouchEvent(MotionEvent ev) {
					return true;
				}

				@Override
				public boolean dispatchKeyEvent(KeyEvent event) {
					return true;
				}
			};
			// Alpha 0xD0 is 208 out of 255, about 82% opaque black.
			ColorDrawable drawablea = new ColorDrawable(0xD0000000);
			maskView.setBackgroundDrawable(drawablea);
			try {				
				FloatViewManager.getInstance().addMaskView(maskView);
				FloatViewManager.getInstance().addFloatView(this, updateLayoutParams());
			} catch (Exception e) {
				;
			}
		} else if (tipsData.clickEvent.opType == 17) {
			try {				
				WebPage page = BrowserWindowManager.getInstance()
						.getCurrentWebView();
				if (page != null) {
					tipsHost = UrlUtils.getHost(page.getUrl());
					if (tipsHost == null) {
						tipsHost = "";
					}
					LogUtils.d(TAG, "showing on mTipsMsg.sTipsHost: " + tipsHost);
				}
				this.setVisibility(View.VISIBLE);
				LogUtils.d(TAG, "addMainAdditionalView*************");
				BrowserWindowManager.getInstance().addViewToContainer(this,updateLayoutParams());
			} catch (Exception e) {
				;
			}
		} else {
			try {
				BrowserWindowManager.getInstance().addViewToContainer(this,updateLayoutParams());
			} catch (Exception e) {
				;
			}
			int height = 0;
			if (tipsData.priority > 0) {
				height = (int) (tipsData.priority * getResources().getDisplayMetrics().density);					
			} else {				
				height = ResourceUtils.getDimensionPixelSize(R.dimen.tips_default_height);
			}
			
			if (BaseSettings.getInstance().isTipsAtTop()) {
				height = (-height);
			} 

			TranslateAnimation anim = new TranslateAnimation(0, 0, height, 0);
			anim.setDuration(200);
			if (bgImage != null) {
				bgImage.startAnimation(anim);
			}
			webView.startAnimation(anim);
			closeButton.startAnimation(anim);
			
		}
		
		// Non-persistent tips are hidden after validSeconds * 1000 ms; realHide removes this
		// message if the tip closes first.
		if (!tipsData.isPersistent) {
			handler.sendEmptyMessageDelayed(MSG_TIMEOUT_HIDE, tipsData.validSeconds * 1000);
			LogUtils.d(TAG, "send MSG_TIMEOUT_HIDE after: " + tipsData.validSeconds + "s.");
		}

		// The rotation request is paired with the cancelRotate call in realHide, which uses the
		// same arguments.
		IRotateScreenManagerService rotateservice = QBContext.getInstance().getService(IRotateScreenManagerService.class);
		if (rotateservice != null) {
			rotateservice.requestRotate(null, 3, 2);
		}
		
		PushServiceManager.getInstance().sendReport(tipsData.appId, tipsData.msgId, 11);		
	}

	/**
	 * Reuses the current layout params, or creates full-width wrap-content ones. The branches are
	 * checked in order: top-placed normal tips, then type 1 (centred at 84% width), then opType 17
	 * (exact content size at top-left), then all others at the bottom. A relayout is requested
	 * only when a margin actually changes.
	 */
	private LayoutParams updateLayoutParams() {
		LayoutParams params = (LayoutParams)getLayoutParams();
		if (params == null) {
			params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}

		if (BaseSettings.getInstance().isTipsAtTop() && tipsData.type != 1 && tipsData.clickEvent.opType != 17) {
			params.gravity = Gravity.TOP;
			if (params.topMargin != 0) {
				params.topMargin = 0;
				requestLayout();
			}
		}
		else if (tipsData.type == 1) {
			params.gravity = Gravity.CENTER;
			params.width = (int) (ScreenUtils.getScreenWidth() * 0.84);
		}
 		else if (tipsData.clickEvent.opType == 17) {
			params.width = contentWidth;
			params.height = contentHeight;
			params.gravity = Gravity.TOP | Gravity.LEFT;
			LogUtils.d("WebPushTipsView", "width: " + contentWidth + "  height: " + contentHeight);
			// Applies the stored scale and position straight away, with a duration of 0 and no end
			// action.
			updatePosition(scale, position, 0, 1, 1, null);
			requestLayout();
		}else {
			params.gravity = Gravity.BOTTOM;
			if (params.bottomMargin != 0) {
				params.setMargins(0, 0, 0, 0);
				requestLayout();
			}
		}
		
		return params;
	}
	
	
	/**
	 * True after a successful load in showTips and false once realHide runs.
	 */
	private boolean isShowing;
	/**
	 * Handler(Callback) binds to the looper of the thread constructing the view, so all three
	 * messages are handled there.
	 */
	private Handler handler = new Handler(this);
	boolean isClosing = false;
	/**
	 * Cancels the pending timeout and clears isShowing. It then animates normal tips out, or hides
	 * type 1 and opType 17 tips at once. The actual teardown waits for MSG_REAL_HIDE.
	 */
	void realHide() {
		LogUtils.d(TAG, "realHide");
		handler.removeMessages(MSG_TIMEOUT_HIDE);
		
		isShowing = false;
		
		if (tipsData.type != 1 && tipsData.clickEvent.opType != 17) {
			// The slide-out distance is the current height: downward normally, upward when tips
			// are at the top. The animation's end hides the view and posts the teardown.
			int height = getHeight();
			if (BaseSettings.getInstance().isTipsAtTop()) {
			    height = (-height);
			}			
			
			TranslateAnimation anim = new TranslateAnimation(0, 0, 0, height);
			anim.setDuration(200);
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					setVisibility(View.GONE);
					handler.sendEmptyMessage(MSG_REAL_HIDE);
				}
			});
			if (bgImage != null) {
				bgImage.startAnimation(anim);
			}
			webView.startAnimation(anim);
			closeButton.startAnimation(anim);
			
		} else {
			setVisibility(View.GONE);
			handler.sendEmptyMessage(MSG_REAL_HIDE);
		}
		
		IRotateScreenManagerService rotateservice = QBContext.getInstance().getService(IRotateScreenManagerService.class);
		if (rotateservice != null) {
			rotateservice.cancelRotate(null, 3, 2);
		}
		
		// The static field is cleared only when it still points at this tip, so hiding an older
		// tip cannot drop a newer one.
		if (sCurrentTips == this) {
			sCurrentTips = null;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		boolean handled = true;
		switch (msg.what) {
		case MSG_SHOW: {
			realShow();	
			if (listener != null) {
				listener.onShown();
			}

		}
		break;
		case MSG_TIMEOUT_HIDE:
			realHide();
			PushServiceManager.getInstance().sendReportWithExtra(tipsData.appId,tipsData.msgId, 6, 1);
			break;
		case MSG_REAL_HIDE: {
			if (tipsData.type == 1) {
				FloatViewManager.getInstance().removeFloatView();
				FloatViewManager.getInstance().removeMaskView();
			} else if (tipsData.clickEvent.opType == 17) {
				BrowserWindowManager.getInstance().removeViewFromContainer(this);
			} else {
				BrowserWindowManager.getInstance().removeViewFromContainer(this);
			}

			SkinListenerManager.getInstance().removeListener(this);

			// After this the WebView must not be loaded again, so each instance serves a single
			// tip.
			webView.destroy();

			if (tipsData.isOffline) {
				BrowserWindowManager.getInstance().removeListener(this);
			}

			if (listener != null) {
				LogUtils.d(TAG, "Notify onClosed.");
				
				listener.onClosed();
			
				listener = null;
			}

		}
		break;
		default:
			handled = false;
		}
		return handled;
	}

	/**
	 * Business proxy id of the page an offline tip belongs to, set in showTips.
	 */
	private int proxyId;

	@Override
	public void onPageAdded(PageFrame frame, boolean doActivate) {
	}

	@Override
	public void onPageRemoved(PageFrame frame) {
		if (proxyId == frame.getBussinessProxy().getId()) {
			realHide();
		}
	}

	@Override
	public void onPageActivated(PageFrame frame) {
		if (proxyId == frame.getBussinessProxy().getId()) {
			this.setVisibility(View.VISIBLE);
		} else {
			this.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSkinChanged(SkinChangeEvent event) {
		boolean nightMode = SkinManager.getInstance().isDefaultSkin();
		if (isNightMode != nightMode) {
			isNightMode = nightMode;
			if (webView.getSettingsExtension() != null)
				webView.getSettingsExtension().setDayOrNight(true);
			LogUtils.d("WebPushTipsView","onSkinChanged");
			if (ScreenUtils.getSdkVersion() >= 11)
				webView.setBackgroundColor(0);
			else
				webView.setBackgroundColor(0xFFDDE0E6);
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		int containerheight = b - t;
		if (tipsData.priority < containerheight) {
			t += (containerheight - tipsData.priority) / 2;
			b -= (containerheight - tipsData.priority) / 2;
	    }
		super.onLayout(changed, l, t, r, b);
	}
}
