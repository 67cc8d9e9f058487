/*
 * Hosts one function page inside a fragment. On attach it styles the activity window and installs
 * the title resource provider. On create it builds a FunctionController for the window chrome and
 * asks registered IFuncwindowExtension objects for a BusinessController matching windowName.
 * Lifecycle, key, result and layout events are then forwarded to the current business controller,
 * which sits on top of windowStack while functionNameStack holds the matching names. A back key
 * goes first to the business controller, then steps the FunctionController back one page, and at
 * the root page closes the window through finishWindowWithAnimation.
 */
package com.tencent.mtt.base.functionwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.UiThread;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.common.manifest.AppManifest;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.ActivityBase;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.WindowExtension;
import com.tencent.mtt.base.ui.layout.LayoutRefreshManager;
import com.tencent.mtt.base.utils.ActivityUtils;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.browser.BrowserFragment;
import com.tencent.mtt.browser.setting.manager.SkinChangeManager;
import com.tencent.mtt.browser.setting.manager.SkinManager;
import com.tencent.mtt.browser.setting.skin.SkinChangeEvent;
import com.tencent.mtt.browser.setting.skin.SkinChangeListener;
import com.tencent.mtt.browser.window.BaseFragment;
import com.tencent.mtt.browser.window.FullScreenManager;
import com.tencent.mtt.external.setting.facade.ScreenChangeListener;
import com.tencent.mtt.log.access.Logs;
import com.tencent.mtt.app.state.AppTerminator;
import com.tencent.mtt.screen.mode.ModeChangeHandler;
import com.tencent.mtt.settings.BaseSettings;

import java.util.ArrayList;
import java.util.List;
import com.tencent.xiafan.R;

public class FunctionWindow extends BaseFragment implements AppTerminator.AppRegistry,
		WindowController, SkinChangeListener, ScreenChangeListener {

	/**
	 * Created in initControllers and null until then, so the key, skin and back paths test it
	 * before use.
	 */
	private FunctionController controller;
	/**
	 * Activity flags from the WindowExtension, read at attach time and handed back to it in
	 * finishWindowWithAnimation; stays 0 when no extension is registered.
	 */
	private int extensionCode;
	/**
	 * The active business page: after createBusinessController or onBackPressed it is the last
	 * entry of windowStack. It may be null when no extension created one.
	 */
	private BusinessController businessController;

	/**
	 * Parallel stacks: index i of functionNameStack is the name the controller at index i was
	 * created for. Both are pushed in createBusinessController and popped together in
	 * onBackPressed.
	 */
	List<BusinessController> windowStack = new ArrayList<BusinessController>();
	List<String> functionNameStack = new ArrayList<String>();

	@Override
	public void onAttachActivity(ActivityBase activity) {
		// Installed before the controllers are built, because FunctionWindowView reads its
		// backgrounds and colours through FunctionWindowConfig.
		FunctionWindowConfig
				.setProvider(new DefaultResourceProvider());
		SkinManager.getInstance();
		// Both listener registrations are undone in onDestroy.
		SkinChangeManager.getInstance().addListener(this);
		AppTerminator.getInstance().addListener(this);

		LogUtils.d("FunctionFragment", "preInit");

		// Window styling applies only when the hosting activity has the FUNCTION UI type; other UI
		// types keep their own window settings.
		if (((QbActivityBase) activity).getUIType() == QbActivityBase.UiType.FUNCTION) {

			Window window = activity.getWindow();

			if (BaseSettings.getInstance().isPhoneLayout()) {
				window.setBackgroundDrawableResource(R.color.functionWindowBackground);
			}

			window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
			// The hardware acceleration flag is set only on API level 11 and above.
			if (ScreenUtils.getSdkVersion() >= 11) {
				window.setFlags(
						WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
						WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
			}

			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

		    // carry the full-screen state over from the activity below
		    if (ActivityHandler.getInstance().getRecordCount() >= 2)
		    {
		      // getRecordCount() - 2 is the activity just below the top one; with a count of 3
		      // that is index 1.
		      Activity activityInStack = ActivityHandler.getInstance().getActivityAt(ActivityHandler.getInstance().getRecordCount() - 2);
		      if (activityInStack != null) {
		        FullScreenManager.getInstance().syncFullScreenFlag(activityInStack.getWindow(), activity.getWindow());
		      }
		    }
		}
		// Reset first so that, with no extension registered, a re-attach does not keep an old
		// value.
		extensionCode = 0;
		WindowExtension extension = AppManifest.getInstance().queryExtension(
				WindowExtension.class, null);
		if (extension != null) {
			extensionCode = extension.getActivityFlags(activity);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtils.d("performance test", "FunctionWindow onCreate start");
		// The intent is checked before super.onCreate runs.
		ActivityUtils.checkIntent(getIntent());
		super.onCreate(savedInstanceState);
		initControllers(getActivity());
		LogUtils.d("performance test", "FunctionWindow onCreate end");
	}

	private void initControllers(Activity activity) {
		long start_time = System.currentTimeMillis();
		// The FunctionController must exist before createBusinessController, because the
		// BusinessContext handed to extensions wraps it.
		controller = new FunctionController(activity,
				this, animationEnabled);
		WindowExtension extension = AppManifest.getInstance().queryExtension(
				WindowExtension.class, null);
		if (extension != null) {
			extension.addFunctionWindow(this);
		}
		setRootView(controller.getContainerView());
		LogUtils.d(
				"performance test",
				"FunctionWindow create functionwindow costs "
						+ (System.currentTimeMillis() - start_time));
		start_time = System.currentTimeMillis();
		// Extras are null when the fragment has no intent; updateLayout runs only after the
		// business page exists.
		businessController = createBusinessController(activity, windowName,
				getIntent() == null ? null : getIntent().getExtras());
		controller.updateLayout();
		LogUtils.d(
				"performance test",
				"FunctionWindow create business controller costs "
						+ (System.currentTimeMillis() - start_time));
	}

	private BusinessController createBusinessController(
			Context context, String function, Bundle args) {
		// When context is null this returns null without touching either stack.
		BusinessController container = null;
		if (context != null) {
			BusinessContext ctx = new BusinessContext(controller,
					context, this);
			ctx.setExtras(args);
			// Extensions registered under this function name are asked in turn; the first non-null
			// controller wins and later ones are not asked.
			IFuncwindowExtension[] extensions = AppManifest.getInstance()
					.queryExtensions(IFuncwindowExtension.class, function);
			for (IFuncwindowExtension e : extensions) {
				container = e.createController(context, function, ctx);
				if (container != null)
					break;
			}
			// Pushed even when every extension returned null, so each call with a context grows
			// both stacks and onBackPressed can pop back to a null entry.
			windowStack.add(container);
			functionNameStack.add(function);
			return container;
		}
		return container;
	}

	@Override
	public void onPrepare(Bundle extras) {
		super.onPrepare(extras);
		if (businessController != null) {
			// The prepare extras are handed to the business page as its saved state.
			businessController.restoreState(extras);
		}
	}

	@Override
	public void activate(boolean onlyMe) {
		super.activate(onlyMe);
		LogUtils.d("performance test", "FunctionWindow active start");
		SkinManager.getInstance().onSkinsReady();
		// The system bar colour is applied before the business page is activated; deactivate
		// undoes it through resetSystemBarColor.
		updateSystemBarColor();
		if (businessController != null) {
			businessController.onActive(onlyMe);
		}
		WindowExtension extension = AppManifest.getInstance().queryExtension(
				WindowExtension.class, null);
		if (extension != null) {
			extension.onWindowActive(onlyMe, businessController);
		}
		LogUtils.d("performance test", "FunctionWindow active end");
	}

	@Override
	public void deactivate(boolean nextFragment) {
		super.deactivate(nextFragment);
		if (businessController != null) {
			// The business page receives nextFragment as its focus flag.
			businessController.setFocused(nextFragment);
		}
		WindowExtension extension = AppManifest.getInstance().queryExtension(
				WindowExtension.class, null);
		if (extension != null) {
			extension.onWindowDeactive(nextFragment, businessController);
		}
		// resetSystemBarColor uses isBackIntercepted to decide what to clear, so it must get the
		// same full-screen answer that updateSystemBarColor got in activate.
		resetSystemBarColor();
	}

	@Override
	public void onWindowShow() {
		super.onWindowShow();
		if (businessController != null) {
			businessController.onPause();
		}
		if (controller != null && controller.getTitleBar() != null) {
			controller.getTitleBar().updateState(-1, 0, 2);
		}
	}

	@Override
	public void onDestroy() {
		LogUtils.d("FunctionFragment", "onDestroy");
		// Any Throwable during cleanup is swallowed so that super.onDestroy always runs.
		try {
			SkinChangeManager.getInstance().removeListener(this);
			AppTerminator.getInstance().removeListener(this);
			if (businessController != null) {
				businessController.release();
			}
			if (controller != null) {
				WindowExtension extension = AppManifest.getInstance()
						.queryExtension(WindowExtension.class, null);
				if (extension != null) {
					extension.removeFunctionWindow(this);
				}
			}
		} catch (Throwable t) {
		}
		super.onDestroy();
	}

	// the back key is handled when it is released
	boolean backPending = false;

	/**
	 * backPending is set when KEYCODE_BACK is pressed and cleared on its release. A release with
	 * no recorded press goes to the superclass instead.
	 */
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		// Search is consumed with no action. Menu reaches the superclass only when the business
		// page accepts menus and is otherwise consumed. Back is deferred until its release.
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (businessController != null
					&& businessController.canHandleMenu()) {
				handled = super.onKeyPressed(keyCode, event);
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			backPending = true;
		} else {
			handled = super.onKeyPressed(keyCode, event);
		}
		return handled;
	}

	@Override
	public boolean onKeyReleased(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && backPending) {
			backPending = false;
			// The release runs the back flow through onKeyDown, which always reports the key as
			// handled.
			handled = onKeyDown(1);
		} else {
			handled = super.onKeyReleased(keyCode, event);
		}
		return handled;
	}

	@Override
	public void onSkinChanged(SkinChangeEvent event) {
		if (controller != null) {
			controller.refreshSkin();
		}
	}

	@Override
	@UiThread
	public boolean isBackAllowed() {
		// Returns true after stepping back one inner page. Returns false at the root page, where
		// the window is finished instead, or when there is no controller.
		boolean ret = true;
		if (controller != null) {
			if (!controller.isAtRootPage()) {
				controller.backToPreviousPage(true, 0, false);
			} else {
				// At the root page the window closes through finishWindow with result code -2 and
				// no intent, and nothing is launched.
				onActivityResult(
						-2, null);
				ret = false;
			}
		} else {
			return false;
		}
		return ret;
	}

	@UiThread
	public void finishWindow(int resCode, Intent intent, boolean launchIntent) {
		finishWindowWithAnimation(resCode, intent, launchIntent, true);
	}

	@UiThread
	public void finishWindowWithAnimation(int resCode, Intent intent,
			boolean launchIntent, boolean anim) {
		// Nothing happens if the fragment is no longer attached to a base activity.
		QbActivityBase activity = (QbActivityBase) getBaseActivity();
		if (activity != null) {
			WindowExtension extension = AppManifest.getInstance()
					.queryExtension(WindowExtension.class, null);
			if (extension != null) {
				extension.onWindowFinish(activity, extensionCode);
			}
			// If the activity has an earlier fragment, going back to it replaces finishing.
			// Otherwise the activity ends, unless its current fragment is a BrowserFragment, in
			// which case nothing further is done.
			if (activity.canBack())
				activity.back(true);
			else if (!(activity.getCurFragment() instanceof BrowserFragment)) {
				// An activity started for a result gets resCode and intent. Otherwise, when
				// launchIntent is true, the intent is started before finishing.
				if (activity.getCallingActivity() != null) {
					activity.setResult(resCode, intent);
					activity.finish();
				} else if (launchIntent) {
					activity.startActivity(intent);
					activity.finish();
				} else {
					activity.finish();
				}
				// With animation off, the same transition resource is used for both enter and
				// exit. finishWindow always passes true, so only direct callers reach this branch.
				if (!anim) {
					activity.overridePendingTransition(R.anim.functionWindowTransition,
							R.anim.functionWindowTransition);
				}
				// The window is removed from AppWindowController only on the finishing branch, not
				// when back(true) was taken.
				AppWindowController.getInstance().removeWindow(this);
			}
		}
	}

	/**
	 * onActivityResult, closeWindow and finish all close the window the same way, with
	 * launchIntent false.
	 */
	@Override
	@UiThread
	public void onActivityResult(int resCode, Intent intent) {
		finishWindow(resCode, intent, false);
	}

	@Override
	public void closeWindow(int resCode, Intent intent) {
		finishWindow(resCode, intent, false);
	}

	@Override
	public void finish(int resCode, Intent intent) {
		finishWindow(resCode, intent, false);
	}

	@Override
	public boolean onKeyDown(int keyCode) {
		Logs.d("UserAction1", "[response] back", true);
		// Back is ignored while the controller animates. The business page gets the first chance
		// to consume it, and only an unhandled key reaches isBackAllowed.
		if (controller != null && !controller.isAnimating()) {
			if (businessController == null
					|| !businessController.handleBackPressed(keyCode)) {
				isBackAllowed();
			}
		}
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result goes to the business page first, then to ActivityHandler for dispatch.
		super.onActivityResult(requestCode, resultCode, data);
		if (businessController != null) {
			businessController.handleActivityResult(requestCode, resultCode,
					data);
		}
		ActivityHandler.getInstance().dispatchActivityResult(requestCode,
				resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Pops only when another page lies underneath; with a single entry the call does nothing.
		// For example, stacks of size 2 lose index 1, and the controller and windowName at index 0
		// become current again.
		if (windowStack.size() > 1) {
			if (businessController != null) {
				// The leaving page is unfocused and released before it is dropped.
				businessController.setFocused(false);
				businessController.release();
			}
			windowStack.remove(windowStack.size() - 1);
			businessController = windowStack.get(windowStack.size() - 1);
			functionNameStack.remove(functionNameStack.size() - 1);
			windowName = functionNameStack.get(functionNameStack.size() - 1);
			if (businessController != null) {
				businessController.onActive(false);
			}
		}
	}

	@Override
	public boolean isBackIntercepted() {
		// The business page's full-screen flag decides whether back is intercepted and which
		// system bar colour mode is used.
		if (businessController != null) {
			return businessController.isFullScreen();
		}
		return false;
	}

	public void updateSystemBarColor() {
		QbActivityBase activity = (QbActivityBase) getBaseActivity();
		if (activity != null) {
			// A full-screen business page tints the system bar with its title colour; otherwise
			// the default colour is applied.
			if (isBackIntercepted()) {
				if (activity.getSystemBarColorManager() != null) {
					if (businessController != null)
						activity.getSystemBarColorManager().applyCustomColor(
								businessController.getTitleColor());
					else
						activity.getSystemBarColorManager().applyCustomColor(0);
				}
			} else {
				if (activity.getSystemBarColorManager() != null) {
					activity.getSystemBarColorManager().applyDefaultColor();
				}
			}
		}
	}

	private void resetSystemBarColor() {
		QbActivityBase activity = (QbActivityBase) getBaseActivity();
		if (activity != null) {
			if (isBackIntercepted()) {
				if (activity.getSystemBarColorManager() != null) {
					activity.getSystemBarColorManager().clearCustomColor();
				}
			} else {
				if (activity.getSystemBarColorManager() != null) {
					activity.getSystemBarColorManager().clearDefaultColor();
				}
			}
		}
	}

	/**
	 * While this stays false, isDismissible follows the phone-layout setting.
	 */
	private boolean skinOverridden = false;

	@Override
	public boolean isDismissible() {
		if (skinOverridden)
			return false;
		return BaseSettings.getInstance().isPhoneLayout();
	}

	@Override
	public boolean isFullScreen() {
		// A wallpaper skin counts as full screen, which FunctionWindowView renders with a
		// transparent root background.
		return SkinManager.getInstance().hasWallpaperSkin;
	}

	@Override
	public int getWindowType() {
		// The value is the status bar height only when the current activity tints its status bar,
		// and 0 otherwise.
		QbActivityBase activity = ActivityHandler.getInstance()
				.getCurrentActivity();
		if (activity != null && activity.isStatusbarTinted())
			return BaseSettings.getInstance().getStatusBarHeight();
		return 0;
	}

	@Override
	public void onScreenChange(Activity activity, int orientation) {
		controller.updateLayout();
	}

	public void refreshLayout(boolean notifyBusiness, boolean horChanged) {
		int screenWidth = ScreenUtils.getScreenWidth();
		int contentHeight = 0;
		boolean fullScreen = !FullScreenManager
				.isStatusBarVisible(
						getActivity() == null ? null : getActivity()
								.getWindow());
		if (fullScreen) {
			contentHeight = ScreenUtils.getScreenHeight();
		} else {
			contentHeight = ScreenUtils.getScreenHeight()
					- BaseSettings.getInstance().getStatusBarHeight();
		}
		// Only a business page that implements ModeChangeHandler is told about the change, and
		// only when notifyBusiness is true. onModeChanged passes true, while zone and size changes
		// pass false.
		if (businessController instanceof ModeChangeHandler) {
			ModeChangeHandler eventListener = (ModeChangeHandler) businessController;
			if (notifyBusiness && eventListener != null) {
				eventListener.onScreenModeChanged(horChanged);
			}
		}
		// The layout is refreshed after the business page has reacted.
		if (controller != null)
			controller.updateLayout();
		LayoutRefreshManager.getInstance().refresh(getActivity());
	}

	@Override
	public void onZoneChanged() {
		refreshLayout(false, false);
	}

	@Override
	public void onSizeChanged() {
		refreshLayout(false, false);
	}

	@Override
	public void onModeChanged(boolean horChanged) {
		refreshLayout(true, horChanged);
	}

	@Override
	protected boolean isFrontWindowShowNeeded() {
		// The front window is needed only when the layout is not the phone layout.
		return !BaseSettings.getInstance().isPhoneLayout();
	}
}
