/*
 * Hosts a native page as its own Android activity while presenting it to the browser's window
 * stack as a WebPage. onCreate builds a BrowserWindowManager for this activity, installs its root
 * view as the content view, and later adds an ActivityPageHolder to the browser's current
 * NewPageFrame so the activity sits in that frame's page stack. A url from the launching intent,
 * or from an intent inherited from a detached or pending holder, is reopened through
 * WindowRequest; without one the activity finishes itself. Most WebPage queries are forwarded to
 * the manager's current web view and fall back to defaults once releaseFramework has nulled
 * windowManager. Finishing goes through finishWithAnim, whose holder pending flag lets the
 * teardown run once, and subclasses adjust behaviour through hooks such as readArguments,
 * createWindowParams, createKeyHandler and onFinishing.
 */
package com.tencent.mtt.base.nativeframework;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.tencent.common.http.IPostDataBuf;
import com.tencent.common.manifest.AppManifest;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.SystemBarColorManager;
import com.tencent.mtt.base.dialog.controller.ActivityDialogController;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.resource.ResourceImpl;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.browser.setting.skin.SkinChangeListener;
import com.tencent.mtt.base.webview.WebViewProxy;
import com.tencent.mtt.browser.BrowserFragmentController;
import com.tencent.mtt.browser.multiwindow.libblur;
import com.tencent.mtt.browser.window.BrowserWindow;
import com.tencent.mtt.browser.window.BrowserWindow2;
import com.tencent.mtt.browser.window.BrowserWindowListener;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.browser.window.FullScreenManager;
import com.tencent.mtt.browser.window.PageFrame;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.browser.window.WindowPage;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.browser.window.share.ShareBundle;
import com.tencent.mtt.browser.window.templayer.NewPageFrame;
import com.tencent.mtt.settings.BaseSettings;
import com.tencent.mtt.uifw2.QBUIAppEngine;
import com.tencent.mtt.uifw2.base.resource.ImageProcessor;
import com.tencent.mtt.uifw2.base.resource.ImageProcessorFactory;
import com.tencent.mtt.webviewextension.WebExtension;
import com.tencent.smtt.export.external.interfaces.IX5ScrollListener;
import com.tencent.smtt.export.external.libwebp;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;
import com.tencent.xiafan.R;

import java.util.Map;

public abstract class ActivityPage extends QbActivityBase implements android.view.View.OnClickListener, WebPage, IX5ScrollListener
{
	/**
	 * Address-bar show modes; addressBarShowType holds one of these and is passed back into
	 * applyOrientation whenever the orientation changes.
	 */
	public static final int ADDRESSBAR_SHOW_TYPE_NEVER = 0;
	public static final int ADDRESSBAR_SHOW_TYPE_SHOW = 1;
	public static final int ADDRESSBAR_SHOW_TYPE_LANDSCAPE_SHOW = 2;
	/**
	 * Set by onSkinChanged and cleared by refreshSkin, so a skin switch that arrives while the
	 * page is inactive is applied on the next active().
	 */
	public boolean mPendingSwitchSkin = false;

	protected boolean pageActive = false;
	protected int addressBarShowType = ADDRESSBAR_SHOW_TYPE_LANDSCAPE_SHOW;
	protected ViewGroup contentContainer = null;
	/**
	 * The WebPage entry that represents this activity inside the browser's page frame; its intent,
	 * pending and detached fields carry state between onCreate, onDestroy and finishWithAnim.
	 */
	private ActivityPageHolder pageHolder = null;

	// 当前页面的窗口id
	private int windowId = 0;

	// 标识浏览器是来自多窗口
	public static final String IS_FROM_MULTI_WINDOW = "IS_FROM_MULTI_WINDOW";

	// 浏览器多窗口id
	public static final String MULTI_WINDOW_ID = "MULTI_WINDOW_ID";

	/**
	 * Created for this activity in initFramework and set to null by releaseFramework, after which
	 * every method that checks it returns its default result.
	 */
	BrowserWindowManager windowManager;
	/**
	 * Optional input interceptor from createKeyHandler; while it is null, all key and touch events
	 * take the activity's default path.
	 */
	BrowserFragmentController keyHandler;

	Class<?> pageClass;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d("ActivityPage", "onCreate start");

        // Must be requested before setContentView, which runs further down once initFramework has
        // built the root view.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();

        // The hardware-acceleration flag is set only on API 11 and above.
        if (ScreenUtils.getSdkVersion() >= 11) {
            window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
		
		// Keeps the soft keyboard hidden on entry and resizes the window when it does appear.
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		ScreenUtils.initActivity(this);
        if (BaseSettings.getInstance().isBottomHidden()) {
            FullScreenManager.getInstance().requestFullScreen(getWindow(), 16);
        }

		readArguments(savedInstanceState);

		// Window id requested through the create_window_id extra, 0 when the extra or the intent
		// is absent; it is handed to openPageAt inside initFramework.
		int windowId = 0;
		Intent intent = getIntent();
		if (intent != null) {
			windowId = intent.getIntExtra("create_window_id", 0);
		}

        // Has to run before the content view is set, because it creates windowManager and ensures
        // its root view exists.
        initFramework(windowId);
		if (windowManager != null) {
			setContentView(windowManager.getRootView());
			contentContainer = windowManager.getRootView();
		}

		// Reads back the id of whichever page frame is current after initFramework, which can
		// differ from the requested id logged below.
		this.windowId = getWindowId();

		LogUtils.d("ActivityPage", "ActivityPage windowId:" + windowId
                + "  mCurrentWindowId:" + this.windowId);

		pageHolder = new ActivityPageHolder(this);
		// Looks in the application-context manager's current frame; a holder left there detached
		// or pending gives its intent to this new holder and is popped from a NewPageFrame without
		// animation.
		PageFrame frame = BrowserWindowManager.getInstance(
                ContextHolder.getAppContext())
				.getCurrentPage();

		if (frame != null) {
			WebPage page = frame.getCurrentWebView();
			if (page instanceof ActivityPageHolder) {
				ActivityPageHolder pHolder = (ActivityPageHolder) page;
				if (pHolder.detached || pHolder.pending) {
					pageHolder.intent = pHolder.intent;
					// remove ActivityPageHolder
					if (frame instanceof NewPageFrame) {
						((NewPageFrame) frame).popUpWebview(page, false);
					}
				}
			}
		}

		// from holder
		final boolean isFromHolder = (pageHolder.intent != null);

		// Resolves the url: the activity's own intent wins when it carries one, otherwise the
		// holder's intent is tried. For example, an intent without url plus an inherited intent
		// with one ends up opening the inherited url; the chosen intent is stored back into
		// pageHolder.
		String url = null;
		if (intent == null) {
            intent = pageHolder.intent;
        }
		if (intent != null) {
			url = intent.getStringExtra("url");
			if (TextUtils.isEmpty(url)) {
				intent = pageHolder.intent;
				if (intent != null) {
                    url = intent.getStringExtra("url");
                }
			}
			pageHolder.intent = intent;
		}

		// With no url there is nothing to show, so finish runs on a posted runnable instead of
		// inside onCreate.
		if (TextUtils.isEmpty(url)) {
            contentContainer.post(new Runnable() {
                @Override
                public void run() {
                    ActivityPage.this.finish();
                }
            });
		} else {
			// After 200 ms the holder is added to the current frame and shown, unless a finish
			// (pending) or destroy (detached) has happened in the meantime.
			contentContainer.postDelayed(new Runnable() {
				@Override
				public void run() {

					PageFrame frame = BrowserWindowManager.getInstance(
                            ActivityHandler
							.getInstance().getCurrentActivity())
							.getCurrentPage();
					if (frame instanceof NewPageFrame && !pageHolder.pending
							&& !pageHolder.detached) {
						((NewPageFrame) frame).addPageAndShow(pageHolder);

					}
				}
			}, 200);
			// An intent inherited from an old holder is opened on a posted runnable; a fresh
			// intent is opened synchronously.
			if (isFromHolder) {
				contentContainer.post(new Runnable() {
					@Override
					public void run() {
						ActivityPage.this.openUrlFromIntent();
					}
				});
			} else {
				openUrlFromIntent();
			}
		}
	}

	/**
	 * Hook for subclasses, called before the framework is built; does nothing by default.
	 */
	protected void readArguments(Bundle savedInstanceState) {

	}

	/**
	 * Skips the superclass call and writes nothing to outState, so no view state is kept for
	 * recreation.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * Opens the holder intent's url with its extra bundle as a window request tagged with
	 * ActivityPage as the page class; does nothing when the intent or url is missing.
	 */
	private void openUrlFromIntent() {
		Intent intent = pageHolder.intent;
		if (intent != null) {

			String url = intent.getStringExtra("url");
			Bundle extra = intent.getBundleExtra("extra");
			if (!TextUtils.isEmpty(url)) {

				new WindowRequest(url).setWindowType(1)
						.setFromWhere((byte) 0).setExtra(extra).setPageClass(ActivityPage.class)
						.open(ActivityPage.this);
			}
		}
	}

	// 标识多窗口恢复
	@Override
	protected void onDestroy() {
		super.onDestroy();

		Bundle bundle = null;

		// Writes this page's window id and the multi-window flag into the extra bundle read from
		// the holder's intent, the same bundle openUrlFromIntent passes along as the request
		// extra.
		if (pageHolder.intent != null) {
			bundle = pageHolder.intent.getBundleExtra("extra");

			LogUtils.d("ActivityPage",
                    "onDestroy -------------- mCurrentWindowId:" + windowId);

            if (bundle != null) {
                bundle.putInt(ActivityPage.MULTI_WINDOW_ID, windowId);
				bundle.putBoolean(ActivityPage.IS_FROM_MULTI_WINDOW, true);
			}
		}

		// Marks the holder detached; a later onCreate that finds it in the frame takes over its
		// intent and removes it.
		pageHolder.detach();

		// Runs the finish path only when finishWithAnim has not already, so the framework is also
		// released for an activity destroyed without finishing.
		if (!pageHolder.pending) {
			finish();
		}
	}

	/**
	 * Separates the first onResume, which activates the frame, from later ones, which restart
	 * page-time statistics.
	 */
	private boolean firstResume = true;

	@Override
	protected void onResume() {
		super.onResume();
		if (firstResume) {
			firstResume = false;
			if (windowManager != null) {
				// Only on the first resume: the current frame is activated here instead of on
				// every return to the foreground.
				PageFrame frame = windowManager.getCurrentPage();
				if (frame != null)
					frame.active();
			}
		} else {
			if (windowManager != null) {
				WebPage page = windowManager.getCurrentWebView();
				statPageTime(page, true);
			}
		}
	}

    @Override
	protected void onPause() {
		super.onPause();
		// Uses the no-argument manager lookup rather than windowManager, which may already be null
		// after releaseFramework.
		WebPage page = BrowserWindowManager.getInstance().getCurrentWebView();
		statPageTime(page, false);
	}

	/**
	 * Reports the page's active or inactive transition to the WebExtension found through
	 * AppManifest; nothing happens when the page is null or no extension is registered.
	 */
	protected void statPageTime(WebPage page, boolean active) {
		if (page != null) {
			WebExtension webExtension = AppManifest
					.getInstance().queryExtension(WebExtension.class, null);
			if (webExtension != null)
				webExtension.statNativePageTime(page, active);
		}
	}

	/**
	 * Subclasses that override this must call it, since it creates windowManager, opens the first
	 * page and sets keyHandler.
	 */
	@CallSuper
	protected void initFramework(int windowId) {
		LogUtils.d("ActivityPage", "initFramework start");
		windowManager = BrowserWindowManager.getInstance(this);

		// Listener comes from the createWindowParams hook and is null unless a subclass supplies
		// one.
		BrowserWindowListener params = createWindowParams();
		windowManager.setListener(params);
		windowManager.ensureRootView(this);

        QBUIAppEngine ins = QBUIAppEngine.getInstance();
		// UI-engine setup runs only while the engine has no application context, so just the first
		// page to get here installs the image processor, resources and activity adapter.
		if (ins.getApplicationContext() == null) {
            ins.setApplicationContext(ContextHolder.getAppContext(),
                    new ImageProcessorFactory() {
						ImageProcessor imageProcessor;
						
						@Override
						public ImageProcessor getImageProcessor() {
							// The processor is created on first request and reused; it forwards
							// blur to libblur and WebP decoding to libwebp.
							if (imageProcessor == null) {
								imageProcessor = new ImageProcessor() {
									
									@Override
									public void blur(Bitmap source, int radius) {
										libblur.getInstance().blur(source, radius);
										
									}

									@Override
									public int[] decodeWebp(byte[] data, int[] rawSize,
											int[] realSize) {
										return libwebp.getInstance(ContextHolder.getAppContext()).
												decodeBase(data, rawSize, realSize);
									}
								};
							}
							return imageProcessor;
						}
					});
            QBUIAppEngine.setResourceImpls(new ResourceImpl(true), new ResourceImpl(false));

            ins.setActivityHandlerAdapter(new QBUIAppEngine.ActivityHandlerAdapter() {

                @Override
				public Activity getRecordActivity() {
                    return ActivityHandler.getInstance().getRecordActivity();
                }

				@Override
                public ActivityDialogController getRecordController(Activity activity) {
                    return ActivityHandler.getInstance().getRecordController(activity);
                }

                @Override
                public Activity getCurrentActivity() {
                    return ActivityHandler.getInstance().getCurrentActivity();
                }

				// Looks up the current activity's manager on each call, because this adapter is
				// shared by every later page and outlives the page that set it.
				@Override
				public void closeWindow(int windowId) {
                    BrowserWindowManager manager = BrowserWindowManager.getInstance(
                            ActivityHandler.getInstance().getCurrentActivity());
                    if (manager != null) {
                        manager.closeWindow(windowId);
                    }
                }
            });
		}

		// Opens the page at the requested window id; once it reports done, the callback stops all
		// loading on the manager if it has not been released yet.
		windowManager.openPageAt(true, (byte) 0,
                new BrowserWindow.Callback2() {
                    @Override
                    public void onDone() {
                        if (windowManager != null) {
                            windowManager.stopAll();
                        }
                    }
                }, windowId);

		// Built last, after the page exists, so a subclass's handler can rely on windowManager
		// being set.
		keyHandler = createKeyHandler();

		LogUtils.d("ActivityPage", "initFramework finish");
	}

	protected BrowserWindowListener createWindowParams() {
		return null;
	}

    /**
     * Defaults removePages to true, so finish() both pops the holder and finishes the activity.
     */
    public void finishWithAnim(boolean withAnimation) {
        finishWithAnim(withAnimation, true);
    }

	/**
	 * Finish path shared by finish(), onDestroy and callers wanting an exit animation.
	 */
	public void finishWithAnim(boolean withAnimation, boolean removePages) {
		LogUtils.d("ActivityPage",
                "finish with anim:" + withAnimation + "   removeStack:"
                        + removePages + "  stack:"
                        + Log.getStackTraceString(new Throwable()));

		// Called on every invocation, before the pending guard, so the hook may run more than once
		// for one page.
		onFinishing(withAnimation, removePages);

		// The pending flag makes the rest run once: popping the holder, finishing, choosing
		// transitions and releasing the framework.
		if (!pageHolder.pending) {
			pageHolder.pending = true;

			PageFrame frame = BrowserWindowManager.getInstance(
                    ActivityHandler.getInstance().getCurrentActivity())
					.getCurrentPage();

			if (removePages) {
				// With removePages the holder is removed from the current frame with animation;
				// without it the holder is left in the stack.
				if (frame instanceof NewPageFrame) {
					((NewPageFrame) frame).popUpWebview(pageHolder, true);
				}
			}

			// Calls the superclass finish directly because the overridden finish() would loop back
			// into this method.
			super.finish();

			// With animation the page exits with anim_page_exit, otherwise both transitions are
			// anim_none.
			if (withAnimation) {
				overridePendingTransition(R.anim.anim_none, R.anim.anim_page_exit);
			} else {
				overridePendingTransition(R.anim.anim_none, R.anim.anim_none);
			}

			releaseFramework(withAnimation);

			LogUtils.d("ActivityPage", "onKeyDown activity finish");
		}
	}

	protected void onFinishing(boolean withAnimation, boolean removePages) {

	}

	/**
	 * Schedules teardown on the root view and drops windowManager at once, so methods that check
	 * it stop forwarding even before the delayed release runs.
	 */
	private void releaseFramework(boolean withAnimation) {
		if (windowManager != null) {
			// Delay is 450 ms with animation and 1 ms without; the runnable looks the manager up
			// again because the field is already null by then.
			windowManager.getRootView().postDelayed(new Runnable() {

				@Override
				public void run() {
					BrowserWindowManager manager = BrowserWindowManager
							.getInstance(ActivityPage.this);
					manager.getCurrentPage().deActive();
					manager.destroy();
					ActivityHandler.getInstance().unregister(
                            ActivityPage.this);
				}
			}, withAnimation ? 450L : 1L);
			windowManager = null;
		}
	}

	/**
	 * Routes every plain finish() through finishWithAnim without animation and with holder
	 * removal, so the pending guard and framework release always apply.
	 */
	@Override
	@CallSuper
	public void finish() {
		finishWithAnim(false);
	}

	/**
	 * WebPage teardown releases the framework using the 450 ms animated delay but does not finish
	 * the activity.
	 */
	@Override
	public void destroy() {
		releaseFramework(true);
	}

	protected BrowserFragmentController createKeyHandler() {
		return null;
	}

	/**
	 * keyHandler gets the event first; the activity's default handling runs only when there is no
	 * handler or it does not consume the key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		LogUtils.d("ActivityPage", "onKeyDown keyCode=" + keyCode);
		if (keyHandler == null || !keyHandler.onKeyDown(keyCode, event)) {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyHandler == null || !keyHandler.onKeyUp(keyCode, event)) {
			return super.onKeyUp(keyCode, event);
		}
		return true;
	}

    /**
     * 处理事件分发
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A handler that consumes the event short-circuits dispatch, so neither the activity nor
        // its views see it.
        if (keyHandler != null && keyHandler.dispatchKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if(keyHandler!= null &&keyHandler.dispatchTouchEvent(event))
		{
			return true;
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Fixed scope for popping this page, which includes the page itself.
	 */
	public final WindowPage.SelfScope getPopType() {
		return WindowPage.SelfScope.INCLUDE_SELF;
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Starts at 0, so the first configuration change or activation always counts as an orientation
	 * change.
	 */
	private int lastOrientation;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplies the address-bar show type only when the orientation differs from the last
		// recorded one; the new orientation is then recorded either way.
		if (newConfig.orientation != lastOrientation) {
			applyOrientation(addressBarShowType);
		}
		lastOrientation = newConfig.orientation;
	}

	/**
	 * Stores the given show type; both callers pass in the current addressBarShowType.
	 */
	private void applyOrientation(int showType) {
		addressBarShowType = showType;
		switch (addressBarShowType) {
            case ADDRESSBAR_SHOW_TYPE_LANDSCAPE_SHOW: {
                if (isLandScape()) {
                }
            }
            break;
            default:
            break;
        }
	}

	public void animationActive() {
	}

	public void animationDeactive() {
	}

	@Override
	public void preDeactive() {
	}

    /**
     * Clears the active flag and forwards deactivation to the current web view of this activity's
     * manager.
     */
    @Override
    public void deactive() {
        pageActive = false;
        WebPage page = BrowserWindowManager.getInstance(this).getCurrentWebView();
        if (page != null) {
            page.deactive();
        }
        LogUtils.d("ActivityPage", "deactive:");
    }

	@Override
	public void preActive() {
	}

	@Override
	public void active() {
		LogUtils.d("ActivityPage", "active:");
		pageActive = true;

		// Catches orientation changes that happened while the page was inactive and records the
		// new orientation.
		if (lastOrientation != getResources().getConfiguration().orientation) {
			applyOrientation(addressBarShowType);
			lastOrientation = getResources().getConfiguration().orientation;
		}
		// Pushes this page's url and the activity title to the window client, when one has been
		// set via setWebViewClient.
		if (webViewClient != null) {
            webViewClient.getBussinessProxy().setCurrentUrl(getUrl());
            webViewClient.onReceivedTitle(this, (String) getTitle());
        }

		// Applies a skin change deferred by onSkinChanged before the inner page is activated.
		refreshSkin();

		WebPage page = BrowserWindowManager.getInstance(this).getCurrentWebView();
		if (page != null) {
			page.active();
		}
	}

	public boolean hasWebView() {
		return true;
	}

	@Override
	public boolean isActive() {
		return pageActive;
	}

	@Override
	public void onSkinChanged() {
		mPendingSwitchSkin = true;
	}

	@Override
	public void refreshSkin() {
		// The flag is cleared even when windowManager is null, so a pending skin change is dropped
		// after release.
		if (mPendingSwitchSkin) {
			if (windowManager != null)
				windowManager.refreshSkin();
			mPendingSwitchSkin = false;
		}
	}

	/**
	 * Snapshot is taken from the manager's current web view; null when the manager is released or
	 * has no current page.
	 */
	@Override
	public Picture snapshotVisible(int width, int height,
                                   RespectMode respectMode, int scale) {
		if (windowManager != null) {
			WebPage page = windowManager.getCurrentWebView();
			if (page != null) {
				return page.snapshotVisible(width, height, respectMode, scale);
			}
		}
		return null;
	}

	/**
	 * Turns off the decor view's drawing cache before a snapshot draw; restoreForSnapshotDraw
	 * turns it back on.
	 */
	public void prepareForSnapshotDraw() {
		View rootView = getWindow().getDecorView();
		if (rootView != null)
			rootView.setDrawingCacheEnabled(false);
	}

	public void restoreForSnapshotDraw() {
		View rootView = getWindow().getDecorView();
		if (rootView != null)
			rootView.setDrawingCacheEnabled(true);
	}

	@Override
	public void snapshotVisibleUsingBitmap(Bitmap bitmap,
                                           RespectMode respectMode, int scale) {
		if (windowManager != null) {
			PageFrame frame = windowManager.getCurrentPage();
			// Always passes RESPECT_WIDTH to the frame, whatever respectMode the caller gave.
			if (frame != null)
				frame.snapshotVisibleUsingBitmap(bitmap,
                        RespectMode.RESPECT_WIDTH, scale, null, true);
		}
	}

	@Override
	public Bitmap snapshotVisibleUsingBitmap(int width, int height,
                                             RespectMode respectMode, int scale) {
		if (windowManager != null) {
			WebPage page = windowManager.getCurrentWebView();
			if (page != null) {
				return page.snapshotVisibleUsingBitmap(width, height,
                        respectMode, scale);
			}
		}
		return null;
	}

	/**
	 * Only the visible area is captured, so the whole-page variants return the same result as
	 * snapshotVisible.
	 */
	@Override
	public Picture snapshotWholePage(int width, int height,
                                     RespectMode respectMode, int scale) {
		return snapshotVisible(width, height, respectMode, scale);
	}

	@Override
	public Bitmap snapshotWholePageUsingBitmap(int width, int height,
                                               RespectMode respectMode, int scale) {
		return snapshotVisibleUsingBitmap(width, height, respectMode, scale);
	}

	public boolean edgeBackforward() {
		return true;
	}

	@Override
	public boolean pageUp(boolean bottom) {
		return false;
	}

	@Override
	public boolean pageDown(boolean bottom) {
		return false;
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

	/**
	 * Client set through setWebViewClient; active() uses it to report url and title.
	 */
	protected BrowserWindow2 webViewClient;

	@Override
	public void setWebViewClient(BrowserWindow2 client) {
		webViewClient = client;
	}

	@Override
	public boolean canGoBack() {
		return false;
	}

	@Override
	public boolean canGoForward() {
		return false;
	}

	@Override
	public void back(boolean front) {
	}

	@Override
	public void forward() {
	}

	@Override
	public void onStart() {
		super.onStart();
		if (windowManager != null) {
			PageFrame frame = windowManager.getCurrentPage();
			// Forwards activity start to the current frame so it can resume its pages.
			if (frame != null)
				frame.onStart();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (windowManager != null) {
			PageFrame frame = windowManager.getCurrentPage();
			// Forwards activity stop to the current frame, always with false.
			if (frame != null)
				frame.onStop(false);
		}
	}

	@Override
	public String getUrl() {
		if (windowManager != null) {
			WebPage page = windowManager.getCurrentWebView();
			if (page != null) {
				return page.getUrl();
			}
		}
		return null;
	}

	@Override
	public View getPageView() {
		if (windowManager != null) {
            WebPage page = windowManager.getCurrentWebView();
            if (page != null) {
                // Returns the current page itself when it is a View, otherwise asks it for its
                // page view.
                if (page instanceof View) {
                    return (View) page;
                } else {
                    return page.getPageView();
                }
            }
        }
		return null;
	}

	@Override
	public String getRestoreUrl() {
		return null;
	}

	public void postUrl(String url, IPostDataBuf postData) {
	}

	@Override
	public boolean isHomePage() {
		return false;
	}

	@Override
	public ShareBundle getShareBundle() {
		return null;
	}

	public boolean needsGetureBackForwardAnimation(int gesequence,
			boolean isTriggeredByQB) {
		return false;
	}

	@Override
	public void onImageLoadConfigChanged() {
	}

	@Override
	public void onWebColorChanged() {
	}

	@Override
    public void removeSelectionView() {
        LogUtils.d("ActivityPage", "native page remove selection view");
    }

	public boolean coverToolbar() {
		if (windowManager != null) {
            WebPage page = windowManager.getCurrentWebView();
            // Native pages and nested ActivityPageHolders can cover the toolbar; any other page
            // type answers false.
            if (page instanceof NativePage) {
                return ((NativePage) page).coverToolbar();
            } else if (page instanceof ActivityPageHolder) {
                return ((ActivityPageHolder) page).isCoverToolbar();
            }
        }
		return false;
	}

	public boolean coverAddressBar() {
		if (windowManager != null) {
            WebPage page = windowManager.getCurrentWebView();
            // Only a NativePage can report covering the address bar; every other page, including a
            // holder, answers false.
            if (page instanceof NativePage) {
                return ((NativePage) page).coverAddressBar();
            }
        }
		return false;
	}

	@Override
	public boolean isSelectMode() {
		return false;
	}

	@Override
	public boolean can(int what) {
		return false;
	}

	public void loadUrl(String s, Map<String, String> params) {

	}
	
	@Override
    public void pauseAudio() {
        
    }
	
	@Override
    public void playAudio() {
        
    }
	
	public boolean needHandleMenu(){
	    return false;
	}

	public void handleMenu(){
	}

	public boolean needHandleBack(){
		
	    return false;
	}

    public boolean isLandScape() {
        return ScreenUtils.isLandscape();
    }

    public WebViewProxy getQBWebView() {
        return null;
    }

    public void onSkinChangeFinished() {

    }
    
    @Override
    public boolean onOverScroll(int scrollX, int scrollY, int clampedX, int clampedY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        return false;
    }

	public void setSkinChangeListener(SkinChangeListener skinChangeListener) {
		
	}

	public void rmSkinChangeListener() {
		
	}

	public boolean isSwitchSkinByMyself() {
		return false;
	}

	public boolean useFunctionScene() {
		return false;
	}

	public int getSceneColor() {
		// Default scene colour, an opaque light grey in ARGB form.
		return 0xffcccccc;
	}

	public Drawable getSceneDrawable() {
		return null;
	}

	public String getSceneName() {
		return "scene_default";
	}

	public boolean shouldTintStatusbar() {
		return true;
	}

	@Override
	public IX5WebView getIX5WebView() {
		return null;
	}

	@Override
	public void actionHome(byte eHomeType) {
	}

	@Override
	public void onTrimMemory(int level) {
	}

	@Override
	public void pruneMemory() {
	}

	@Override
	public boolean isPage(PageKind pageKind) {
		// Reports this page as native and nothing else.
		if (pageKind == PageKind.NATIVE)
			return true;
		return false;
	}

	@Override
	public boolean canHandleUrl(String url) {
		return false;
	}

	@Override
	public void restoreState(String url, Bundle savedState) {
	}

	@Override
	public void clearBackForwardListFromCur() {
	}

	public int getPaddingBottom() {
		if (windowManager != null) {
			WebPage page = windowManager.getCurrentWebView();
			// Uses the current page's bottom padding only when it is a View; otherwise 0.
			if (page instanceof View) {
				return ((View) page).getPaddingBottom();
			}
		}
		return 0;
	}

	public int getWebviewScrollY() {
		return 0;
	}
	
	public void addWrapperView(ViewGroup wrappedView, FrameLayout.LayoutParams params) {
	}

	public ViewGroup getWrapperView(){
		return null;
	}

	public String getContentUrl() {
		return null;
	}

	@Override
	public WindowPage.LaunchMode getInstType() {
		return WindowPage.LaunchMode.DEFAULT_MULTI;
	}
	
	private String containerSceneName = null;
	
	/**
	 * Created once from the current time and then fixed, so every scene this page enters shares
	 * one container name.
	 */
	public String getContainerSceneName() {
		if (containerSceneName == null) {
			containerSceneName = String.valueOf(System.currentTimeMillis());
		}
		return containerSceneName;
	}
	
	/**
	 * Does nothing for a null page or when ActivityHandler has no current activity; clearStack is
	 * only logged.
	 */
	public void enterNativePageScene(ActivityPage nativePage, boolean clearStack) {
		if (nativePage == null)
			return;
		QbActivityBase activity = ActivityHandler.getInstance().getCurrentActivity();
		if (activity == null)
			return;
		LogUtils.d("ActivityPage", "enterNativePageScene(" + nativePage + ", " + clearStack + ") +++++++");
		SystemBarColorManager systemBarManager = activity.getSystemBarColorManager();
		if (systemBarManager != null) {
			// Pages using the function scene enter it with argument 0; others enter a named scene
			// with their own colour, drawable and status-bar tint setting.
			if (nativePage.useFunctionScene()) {
				systemBarManager.enterFunctionScene(0);
			} else {
				systemBarManager.enterScene(nativePage.getSceneName(), getContainerSceneName(), false, 
						nativePage.getSceneColor(), nativePage.getSceneDrawable(), nativePage.shouldTintStatusbar());
			}
		}
		LogUtils.d("ActivityPage", "enterNativePageScene(" + nativePage + ", " + clearStack + ") -------");
	}
	
	@Override
	public String getPageTitle() {
		if (windowManager != null) {
            WebPage page = windowManager.getCurrentWebView();
            if (page != null) {
                return page.getPageTitle();
            }
        }
		return null;
	}

	public int getWindowId() {
		// Reads the frame of the manager belonging to the activity ActivityHandler reports as
		// current, falling back to WINDOW_ID_BASE when there is no frame or business proxy.
		PageFrame frame = BrowserWindowManager.getInstance(ActivityHandler.getInstance()
                .getCurrentActivity()).getCurrentPage();
		int windowId = BrowserWindowManager.WINDOW_ID_BASE;
		if (frame != null && frame.getBussinessProxy() != null) {
            windowId = frame.getBussinessProxy().getWindowId();
        }
		return windowId;
	}

    protected void setPageClass(Class<?> pageClass) {
        this.pageClass = pageClass;
    }
}
