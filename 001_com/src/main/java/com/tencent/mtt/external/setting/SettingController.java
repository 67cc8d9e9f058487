/*
 * Drives a settings function window: it picks the settings pages to push from the window's launch
 * Bundle, builds each page by numeric id in showPage, and passes window lifecycle, back, focus and
 * skin events on to those pages. The constructor runs showInitialView, which calls showPage one or
 * more times. Each page gets a PageStyle title bar, is added to the BusinessContext, and is then
 * moved forward with or without animation. Pages 1 and 59 can instead be queued in delayedShowTask
 * and built only when onPause runs. The controller registers itself as back-stack and skin
 * listener, and passes itself as the SettingPageListener of many pages.
 */
package com.tencent.mtt.external.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.tencent.common.manifest.AppManifest;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.functionwindow.BusinessContext;
import com.tencent.mtt.base.functionwindow.BusinessController;
import com.tencent.mtt.base.functionwindow.FunctionWindowView;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.stat.facade.IUserActionStatServer;
import com.tencent.mtt.boot.facade.IBootService;
import com.tencent.mtt.browser.accessibility.facade.IAccessibilityService;
import com.tencent.mtt.browser.security.facade.ISecurityManager;
import com.tencent.mtt.browser.setting.manager.SkinChangeManager;
import com.tencent.mtt.browser.setting.skin.SkinChangeEvent;
import com.tencent.mtt.browser.setting.skin.SkinChangeListener;
import com.tencent.mtt.debug.BootReporter;
import com.tencent.mtt.external.setting.defaultbrowser.AccessibilityDefaultBrowserView;
import com.tencent.mtt.external.setting.defaultbrowser.DefaultBrowserGuidePage;
import com.tencent.mtt.external.setting.defaultbrowser.SettingStateManager;
import com.tencent.mtt.external.setting.facade.IRotateScreenManagerService;
import com.tencent.mtt.external.setting.facade.ISettingviewExtension;
import com.tencent.mtt.external.setting.facade.SettingLifecycle;
import com.tencent.mtt.external.setting.facade.SettingPage;
import com.tencent.mtt.external.setting.facade.SettingPageListener;
import com.tencent.mtt.external.setting.facade.SettingStyleConfig;
import com.tencent.mtt.external.setting.panel.CacheSettingView;
import com.tencent.mtt.external.setting.panel.PanelSettingPage;
import com.tencent.mtt.external.setting.panel.QualitySelectView;
import com.tencent.mtt.external.setting.safety.SafetyDeepDefensePage;
import com.tencent.mtt.external.setting.safety.SafetyDeepDefenseSettingView;
import com.tencent.mtt.external.setting.skin.SkinCardStoreView;
import com.tencent.mtt.external.setting.skin.SkinListView;
import com.tencent.mtt.external.setting.skin.SkinRotateScreenView;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.PublicSettingManager2;
import app.resources.alias.ResourceAliasesC;
import com.tencent.xiafan.R;

public final class SettingController implements BusinessController, BusinessContext.BackStackListener, SkinChangeListener,
        SettingPageListener {
    /**
     * Root settings page built by case 1 of showPage. It is assigned either right away or later,
     * when the queued task runs in onPause.
     */
    ContentPage contentView = null;
    /**
     * Set only by the deferred case 59 task. The immediate case 59 path builds its own
     * NotificationRepairView and does not store it here.
     */
    NotificationRepairView notifRepairView = null;
    NotificationRepairView spareView = null;
    Context context;
    BusinessContext functionWindow;
    /**
     * Holds at most one queued page-building task from case 1 or case 59 of showPage. A later
     * queue replaces an earlier one that has not run yet, and onPause runs and clears it.
     */
    private Runnable delayedShowTask = null;

    static {
        // Runs once when the class loads, before any controller exists, so these static style
        // colors are already set when the first page is built.
        SettingStyleConfig.primaryColorRes = R.color.settingPrimary;
        SettingStyleConfig.secondaryColorRes = R.color.settingSecondary;
    }

    /**
     * The back-stack listener is registered before showInitialView pushes the first pages. The
     * skin listener is added afterwards and is removed again in release.
     */
    public SettingController(Context context, BusinessContext functionWindow) {
        this.context = context;
        this.functionWindow = functionWindow;
        this.functionWindow.setBackStackListener(this);
        showInitialView();
        SkinChangeManager.getInstance().addSkinChangeListener(this);
    }

    @Override
    public String getFunctionName() {
        return "function/setting";
    }

    /**
     * Wraps the hand-off between pages in a requestRotate/cancelRotate pair with identical
     * arguments, so the rotate request is held only while the old page leaves and the new one
     * enters. The leaving page fw may be null. The entering page v is dereferenced without a
     * check, so it must not be null.
     */
    @Override
    public void onBackStackChanged(int type, FunctionWindowView fw, int id, FunctionWindowView v) {
        IRotateScreenManagerService rotateService = QBContext.getInstance().getService(IRotateScreenManagerService.class);
        if (rotateService != null) {
            rotateService.requestRotate(null, 5, 2);
        }
        // Only views that implement SettingLifecycle get the leave and enter calls; other views
        // are switched without notification.
        if (fw != null && fw.getContentView() instanceof SettingLifecycle) {
            ((SettingLifecycle) fw.getContentView()).onPageLeave();
        }
        if (v.getContentView() instanceof SettingLifecycle) {
            ((SettingLifecycle) v.getContentView()).onPageEnter();
        }

        // Cancels with the same arguments as the request above, so any request made at the start
        // of this method is matched here.
        if (rotateService != null) {
            rotateService.cancelRotate(null, 5, 2);
        }
    }

    @Override
    public void release() {
        // Only the page on top of the window is checked; a SafetyDeepDefensePage lower in the
        // stack is not removed from the security manager here.
        if (functionWindow.getCurrentPage() instanceof SafetyDeepDefensePage) {
            QBContext.getInstance().getService(ISecurityManager.class).
                    removeListener((SafetyDeepDefensePage) functionWindow.getCurrentPage());
        }
        SkinChangeManager.getInstance().removeSkinChangeListener(this);
    }

    @Override
    public void restoreState(Bundle savedState) {
        // The saved Bundle is not read. Restoration is handed to SettingStateManager only when the
        // top page is one of the two default-browser pages.
        if (functionWindow.getCurrentPage() instanceof DefaultBrowserGuidePage ||
                functionWindow.getCurrentPage() instanceof AccessibilityDefaultBrowserView) {
            SettingStateManager.getInstance().onControllerRestore(functionWindow, this);
        }
    }

    @Override
    public boolean canHandleMenu() {
        return false;
    }

    @Override
    public boolean handleBackPressed(int stage) {
        // A SettingLifecycle page on top decides whether it consumed the back press; for any other
        // page false is returned, so the press is reported as not handled here.
        if (functionWindow.getCurrentPage() instanceof SettingLifecycle) {
            return ((SettingLifecycle) functionWindow.getCurrentPage()).onBackPressed();
        } else {
            return false;
        }
    }

    /**
     * Turns the launch Bundle into a sequence of showPage calls. Bundle.getInt returns 0 for a
     * missing key, so an absent ViewID, showSecondView or showthirdview counts as not set.
     * Example: ViewID 1, showSecondView 5, showthirdview 28 and a boot main state of 0 push pages
     * 1, 5 and 28 without animation. The same Bundle with a non-zero main state pushes only page
     * 28.
     */
    private void showInitialView() {
        Bundle data = functionWindow.getData();
        // With no launch data, the root page is shown, and it is deferred until onPause.
        if (data == null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("delayed", true);
            showPage(1, bundle);
        } else {
            // ViewID must lie in 1..299. Anything else, including a missing ViewID read as 0,
            // falls back to the deferred root page at the bottom of this method.
            if (data.getInt("ViewID") >= 1 && data.getInt("ViewID") < 300) {
                // Page 59 is always deferred when it is the launch target, like the root page.
                if (data.getInt("ViewID") == 59) {
                    data.putBoolean("delayed", true);
                    showPage(59, data);
                } else {
                    int secondView = data.getInt("showSecondView");
                    int thirdView = data.getInt("showthirdview");
                    // Page 13 is stacked on top of the root page without animation, and the entry
                    // is flagged as direct in SettingStateManager before either page is built.
                    if (secondView == 13) {
                        SettingStateManager.getInstance().directEntry = true;
                        data.putBoolean("needAnimation", false);
                        showPage(1, data);
                        showPage(secondView, data);
                    } else if (secondView > 1) {
                        // Every page pushed in this branch skips the forward animation, because
                        // the same Bundle goes to each showPage call.
                        data.putBoolean("needAnimation", false);
                        // A non-zero boot main state pushes only the deepest requested page: the
                        // third if it is set, else the second. A main state of 0 builds the whole
                        // chain: ViewID, then the second page, then the third.
                        if (QBContext.getInstance().getService(IBootService.class).getMainState() != 0) {
                            if (thirdView > 1) {
                                showPage(data.getInt("showthirdview"), data);
                            } else if (secondView > 1) {
                                showPage(secondView, data);
                            }
                        } else {
                            // ViewID is at least 1 here because of the range check above, so the
                            // ViewID page forms the base of the chain.
                            if (data.getInt("ViewID") > 0) {
                                showPage(data.getInt("ViewID"), data);
                            } else {
                                showPage(1, data);
                            }
                            showPage(secondView, data);
                            if (thirdView > 1) {
                                showPage(data.getInt("showthirdview"), data);
                            }
                        }
                    } else {
                        // No second page is requested, so only the ViewID page is pushed, animated
                        // unless the Bundle says otherwise.
                        showPage(data.getInt("ViewID"), data);
                    }
                }
            } else {
                data.putBoolean("delayed", true);
                showPage(1, data);
            }
        }
    }

    @Override
    public void onSkinChanged(SkinChangeEvent event) {
        // Walks every page held by the window, not only the visible one. A view that matches more
        // than one of the types below gets each matching refresh call.
        int count = functionWindow.getPageCount();
        for (int i = 0; i < count; ++i) {
            View v = functionWindow.getPage(i);
            if (v instanceof com.tencent.mtt.uifw2.base.ui.widget.QBSkinView) {
                ((com.tencent.mtt.uifw2.base.ui.widget.QBSkinView) v).switchSkin();
            }
            if (v instanceof SkinRotateScreenView) {
                ((SkinRotateScreenView) v).refreshSkin();
            }
            if (v instanceof SkinCardStoreView) {
                ((SkinCardStoreView) v).refreshSkin();
            }
        }
    }

    @Override
    public void setFocused(boolean focused) {
        // The focused argument is not read; the top SettingLifecycle page receives onFocus on
        // every call.
        if (functionWindow.getCurrentPage() instanceof SettingLifecycle) {
            ((SettingLifecycle) functionWindow.getCurrentPage()).onFocus();
        }
    }

    @Override
    public void onActive(boolean active) {
        // This runs on every call, whatever the active argument is.
        if (functionWindow.getCurrentPage() instanceof SettingLifecycle) {
            ((SettingLifecycle) functionWindow.getCurrentPage()).onActive();
        }

        // The timing starts after the lifecycle call, so the logged cost covers only the
        // SettingStateManager check.
        long l = System.currentTimeMillis();
        if (functionWindow.getCurrentPage() instanceof DefaultBrowserGuidePage ||
                functionWindow.getCurrentPage() instanceof AccessibilityDefaultBrowserView) {
            SettingStateManager.getInstance().onControllerActive(functionWindow, this);
        }
        l = System.currentTimeMillis() - l;
        LogUtils.d("TMYACCOUNT","setting onresume costs=" + l);
    }

    @Override
    public int getTitleColor() {
        return 0;
    }

    @Override
    public void onPause() {
        BootReporter.addStage("setting", "window");
        BootReporter.report("setting");
        // Runs the deferred first page (id 1 or 59) once, when one was queued.
        if (delayedShowTask != null) {
            // The field is cleared before the task runs, so each queued task runs at most once,
            // even if run throws.
            Runnable task = delayedShowTask;
            delayedShowTask = null;
            task.run();
        }
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    /**
     * Used by most cases of showPage. It builds a title bar with no menu button, registers it
     * through setNextPageStyle, then adds the view. Each helper below sets the style before adding
     * the page, in this same order.
     */
    private FunctionWindowView.PageStyle showPageView(String titleText, final Bundle data, View view) {
        FunctionWindowView.PageStyle titleBarStyle = new FunctionWindowView.PageStyle();
        titleBarStyle.showMenuButton = false;
        titleBarStyle.title = (titleText);
        functionWindow.setNextPageStyle(titleBarStyle);
        functionWindow.addPage(view);
        return titleBarStyle;
    }

    /**
     * Like showPageView, but outside night mode it paints the title bar with the resAliasC33
     * color. In night mode the background is left unset.
     */
    private FunctionWindowView.PageStyle showPageViewWithBackground(String titleText, final Bundle data, View view) {
        FunctionWindowView.PageStyle titleBarStyle = new FunctionWindowView.PageStyle();
        titleBarStyle.showMenuButton = false;
        if(! com.tencent.mtt.browser.setting.manager.SkinManager.getInstance().isNightMode())
            titleBarStyle.background = new ColorDrawable(ResourceUtils.getColor(ResourceAliasesC.resAliasC33));
        titleBarStyle.title = (titleText);
        functionWindow.setNextPageStyle(titleBarStyle);
        functionWindow.addPage(view);
        return titleBarStyle;
    }

    /**
     * Adds a subtitle and a right-side click action on the title bar. That action opens page 28
     * with the Bundle passed to this helper, not the Bundle that showPage received.
     */
    private FunctionWindowView.PageStyle showPageViewWithSubtitle(String titleText, final Bundle data, View view) {
        FunctionWindowView.PageStyle titleBarStyle = new FunctionWindowView.PageStyle();
        titleBarStyle.showMenuButton = false;
        titleBarStyle.title = (titleText);
        titleBarStyle.backButtonStyle = 105;
        titleBarStyle.subtitleStyle = 100;
        titleBarStyle.subtitle = (ResourceUtils.getString(R.string.skinRotateScreenSubtitle));
        titleBarStyle.rightClickListener =(new View.OnClickListener() {
            // Each listener keeps its own click clock, so every title bar built here debounces on
            // its own.
            long lastClickTime = 0;
            int clickInterval = 1000;

            @Override
            public void onClick(View v) {
                long currTime = System.currentTimeMillis();
                // ignore clicks that follow the last one within clickInterval ms
                if ((currTime - lastClickTime) > clickInterval) {
                    // Only accepted clicks move lastClickTime, and it starts at 0, so the first
                    // click always passes. Example: clicks at t and t+600 ms open one page; a
                    // click at t+1100 opens another, because it is compared with t.
                    lastClickTime = currTime;
                    StatManager.getInstance().addStat("BBNPF1");
                    showPage(28, data);
                }

            }
        });
        functionWindow.setNextPageStyle(titleBarStyle);
        functionWindow.addPage(view);
        return titleBarStyle;
    }

    /**
     * Moves the window forward to the newly added page. It animates unless data holds
     * needAnimation=false; a null Bundle animates.
     */
    private void showWithAnimation(Bundle data) {
        boolean needAnim = true;
        if (data != null) needAnim = data.getBoolean("needAnimation", true);
        functionWindow.forward(needAnim, 0);
    }

    @Override
    public void showPage(int pageID, final Bundle data) {
        View view;
        switch (pageID) {
            case 1: {
                LogUtils.printCostTime("ISettingFacade", "start forward", "ISettingFacade");

                // The root page styles the current page rather than the next one, and it never
                // calls forward; this differs from most other cases.
                FunctionWindowView.PageStyle titleBarStyle = new FunctionWindowView.PageStyle();
                titleBarStyle.showMenuButton = false;
                functionWindow.setCurrentPageStyle(titleBarStyle);
                // When delayed is set, only the style is applied now. The ContentPage is created,
                // added and start-animated inside the task that onPause runs, which also records
                // the content boot stage. The task keeps a reference to this Bundle, so changes
                // made to it before the task runs are visible when it builds the page.
                if (data != null && data.getBoolean("delayed")) {
                    delayedShowTask = new Runnable() {
                        @Override
                        public void run() {
                            LogUtils.printCostTime("ISettingFacade", "forward Delay", "ISettingFacade");

                            contentView = new ContentPage(context, data, functionWindow);
                            // SettingController.this is needed because a plain this inside the
                            // Runnable would refer to the Runnable.
                            contentView.setSettingListener(SettingController.this);
                            functionWindow.addPage(contentView);
                            contentView.startShowAnimation();

                            BootReporter.addStage("setting", "content");
                            BootReporter.report("setting");
                        }
                    };
                } else {

                    // Immediate path: the page is added without its start animation and without a
                    // forward call.
                    contentView = new ContentPage(context, data, functionWindow);
                    contentView.setSettingListener(this);
                    functionWindow.addPage(contentView);
                }

                break;
            }
            case 2:
                QBContext.getInstance().getService(IUserActionStatServer.class).addUserAction(369);
                view = new ClearSettingView(context, null);
                ((ClearSettingView) view).setSettingListener(this);
                showPageView(ResourceUtils.getString(R.string.clearSettingTitle), data, view);
                showWithAnimation(data);
                break;
            case 3:
                QBContext.getInstance().getService(IUserActionStatServer.class).addUserAction(332);
                view = new RotateScreenPage(context, data);
                ((RotateScreenPage) view).setSettingListener(this);
                showPageView(ResourceUtils.getString(R.string.rotateScreenTitle), data, view);
                showWithAnimation(data);
                break;
            case 5:
                QBContext.getInstance().getService(IUserActionStatServer.class).addUserAction(373);
                view = new SkinSettingPage(context, functionWindow);
                ((SkinSettingPage) view).setSettingListener(this);
                showPageView(ResourceUtils.getString(R.string.skinSettingTitle), data, view);
                showWithAnimation(data);
                break;
            case 6: {
                QBContext.getInstance().getService(IUserActionStatServer.class).addUserAction(337);
                view = new DefaultBrowserPage(context, null);
                ((DefaultBrowserPage) view).setSettingListener(this);
                showPageView(ResourceUtils.getString(R.string.defaultBrowserTitle), data, view);
                showWithAnimation(data);
                break;
            }
            case 7:
                view = new CacheSettingView(context, data, functionWindow);
                ((CacheSettingView) view).setSettingListener(this);
                showPageView(ResourceUtils.getString(R.string.flow_section_title), data, view);
                showWithAnimation(data);
                break;
            case 9:
                QBContext.getInstance().getService(IUserActionStatServer.class).addUserAction(355);
                view = new PrivacyPage(context, null);
                ((PrivacyPage) view).setSettingListener(this);
                showPageView(ResourceUtils.getString(R.string.privacyTitle), data, view);
                showWithAnimation(data);
                break;
            case 10:
                QBContext.getInstance().getService(IUserActionStatServer.class).addUserAction(365);
                view = new PushSettingView(context);
                ((PushSettingView) view).setSettingListener(this);
                showPageView(ResourceUtils.getString(R.string.pushSettingTitle), data, view);
                showWithAnimation(data);
                break;
            case 12:
                QBContext.getInstance().getService(IUserActionStatServer.class).addUserAction(352);
                view = new UserSettingView(context);
                ((UserSettingView) view).setSettingListener(this);
                showPageView(ResourceUtils.getString(R.string.userSettingTitle), data, view);
                showWithAnimation(data);
                break;
            case 13: {
                QBContext.getInstance().getService(IUserActionStatServer.class).addUserAction(371);
                String title = ResourceUtils.getString(R.string.defaultBrowserGuideTitle);
                // The alternative title is used only when the caller's showSecondView is 100; a
                // null Bundle keeps the default title.
                if (data != null && data.getInt("showSecondView") == 100) {
                    title = ResourceUtils.getString(R.string.defaultBrowserGuideAltTitle);
                }

                IAccessibilityService service = QBContext.getInstance().getService(IAccessibilityService.class);
                // The accessibility variant is chosen only when the service exists, accessibility
                // is enabled, the stored flag is true (it reads true when unset) and the platform
                // is below Lollipop. Otherwise control falls through to the guide page below.
                if (service != null && service.isAccessibilityEnabled() && PublicSettingManager2.getInstance().getBoolean("key_accessibility_auto_set_default_browser", true) && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    view = new AccessibilityDefaultBrowserView(context);
                    ((AccessibilityDefaultBrowserView) view).setSettingListener(this);
                    showPageView(title, data, view);
                    showWithAnimation(data);
                    // Leaves the switch, so the guide page below is not built as well.
                    break;
                }

                view = new DefaultBrowserGuidePage(context, data);
                ((DefaultBrowserGuidePage) view).setSettingListener(this);
                showPageView(title, data, view);
                showWithAnimation(data);
                break;
            }
            case 16: {
                view = new ExtensionPage(context, data);
                showPageView(ResourceUtils.getString(R.string.extensionTitle), data, view);
                showWithAnimation(data);
                break;
            }
            case 17:
                view = new QualitySelectView(context);
                ((QualitySelectView) view).setSettingListener(this);
                showPageView(ResourceUtils.getString(R.string.qualitySelectTitle), data, view);
                showWithAnimation(data);
                break;
            case 21: {
                view = new PanelSettingPage(context, data);
                showPageView(ResourceUtils.getString(R.string.panelSettingTitle), data, view);
                showWithAnimation(data);
                break;
            }
            case 25: {
                view = new PermissionPage(context);
                ((PermissionPage) view).setSettingListener(this);
                showPageView(ResourceUtils.getString(R.string.permissionTitle), data, view);
                showWithAnimation(data);
                break;
            }
            case 26:
                QBContext.getInstance().getService(IUserActionStatServer.class).addUserAction(343);
                view = new WifiPage(context, data);
                showPageView(ResourceUtils.getString(R.string.wifiTitle), data, view);
                showWithAnimation(data);
                break;
            case 27:
                view = new RotateScreenSettingView(context, data);
                showPageView(ResourceUtils.getString(R.string.rotateScreenSettingTitle), data, view);
                showWithAnimation(data);
                break;
            case 28:
                view = new SkinListView(context, data, functionWindow);
                showPageView(ResourceUtils.getString(R.string.skinListTitle), data, view);
                showWithAnimation(data);
                break;
            case 29:
                view = new SkinRotateScreenView(context, data, functionWindow);
                ((SkinRotateScreenView) view).setSettingListener(this);
                // A fresh Bundle with rotateflag=true goes to the subtitle helper, so the page
                // that the title bar opens receives it instead of the caller's data. The forward
                // animation still follows the caller's data.
                Bundle bundle = new Bundle();
                bundle.putBoolean("rotateflag", true);
                showPageViewWithSubtitle(ResourceUtils.getString(R.string.skinRotateScreenTitle), bundle, view);
                showWithAnimation(data);
                break;
            case 31: {
                view = new SafetyDeepDefensePage(context, data);
                ((SafetyDeepDefensePage) view).setSettingListener(this);
                // Without data, a stat is recorded and the default title is used.
                if (data == null) {
                    StatManager.getInstance().addStat("H138");
                    showPageViewWithBackground(ResourceUtils.getString(R.string.safetyDeepDefenseTitle), data, view);
                } else {
                    // A missing enterType reads as 0 and gives the default title, and 41 selects
                    // the push title. Any other value returns before the page is added or moved
                    // forward, so nothing is shown.
                    int enterType = data.getInt("enterType");
                    switch (enterType) {
                        case 0:
                            showPageViewWithBackground(ResourceUtils.getString(R.string.safetyDeepDefenseTitle), data, view);
                            break;

                        case 41:
                            showPageViewWithBackground(ResourceUtils.getString(R.string.safetyDeepDefensePushTitle), data, view);
                            break;

                        default:
                            LogUtils.d("settingController", "unreachable - enterType error");
                            return;
                    }
                }
                showWithAnimation(data);
                break;
            }
            case 32: {
                view = new SafetyDeepDefenseSettingView(context, data, functionWindow);
                ((SafetyDeepDefenseSettingView) view).setSettingListener(this);
                showPageViewWithBackground(ResourceUtils.getString(R.string.safetyDeepDefenseSettingTitle), data, view);
                showWithAnimation(data);
                break;
            }
            case 33: {
                view = new NotificationSettingView(context, data);
                showPageView(ResourceUtils.getString(R.string.notificationSettingTitle), data, view);
                ((NotificationSettingView) view).setSettingListener(this);
                showWithAnimation(data);
                break;
            }
            case 35: {
                view = new SkinCardStoreView(context, data, functionWindow);
                ((SkinCardStoreView) view).setSettingListener(this);
                String name = ResourceUtils.getString(R.string.skinCardStoreTitle);
                // A card_store_name entry replaces the resource title even when its value is
                // empty. Only a non-empty name also sets cardStoreHash, which is that name's
                // String.hashCode.
                if (data != null && data.containsKey("card_store_name")) {
                    name = data.getString("card_store_name");
                    if (!TextUtils.isEmpty(name)) {
                        ((SkinCardStoreView) view).cardStoreHash = name.hashCode();
                    }
                }
                showPageView(name, data, view);
                showWithAnimation(data);
                break;
            }
            case 36: {
                view = new CardStorePage(context, data);
                showPageView(ResourceUtils.getString(R.string.cardStoreTitle), data, view);
                ((CardStorePage) view).setSettingListener(this);
                showWithAnimation(data);
                break;
            }
            case 39: {
                view = new ToolbarPage(context, data);
                showPageView(ResourceUtils.getString(R.string.toolbarTitle), data, view);
                ((ToolbarPage) view).setSettingListener(this);
                showWithAnimation(data);
                break;
            }
            case 41:
            case 43:
                view = new LanguagePage(context);
                showPageView(ResourceUtils.getString(R.string.languageTitle), data, view);
                showWithAnimation(data);
                break;

            case 44:
                view = new FontSizePage(context, data, functionWindow);
                ((FontSizePage) view).setSettingListener(this);
                showPageView(ResourceUtils.getString(R.string.fontSizeTitle), data, view);
                showWithAnimation(data);
                break;
            case 45:
                view = new HomePagePage(context, data, functionWindow);
                ((HomePagePage) view).setSettingListener(this);
                showPageView(ResourceUtils.getString(R.string.homePageTitle), data, view);
                showWithAnimation(data);
                break;
            case 46:
                view = new DownloadPage(context);
                ((DownloadPage) view).setSettingListener(this);
                showPageView(ResourceUtils.getString(R.string.downloadTitle), data, view);
                showWithAnimation(data);
                break;
            case 48:
                view = new PushCopyUrlSettingView(context);
                ((PushCopyUrlSettingView) view).setSettingListener(this);
                showPageView(ResourceUtils.getString(R.string.pushCopyUrlTitle), data, view);
                showWithAnimation(data);
                break;
            case 50: {
                view = new TextSizePage(context);
                ((TextSizePage) view).setSettingListener(this);
                showPageView(ResourceUtils.getString(R.string.textSizeTitle), data, view);
                showWithAnimation(data);
                break;
            }
            case 51:
                view = new MessagePage(context);
                ((MessagePage) view).setSettingListener(this);
                showPageView(ResourceUtils.getString(R.string.messageTitle), data, view);
                showWithAnimation(data);
                break;
            case 52: {
                view = new UpdatePage(context);
                ((UpdatePage) view).setSettingListener(this);
                showPageView(ResourceUtils.getString(R.string.updateTitle), data, view);
                showWithAnimation(data);
                break;
            }
            case 54: {
                // Only the first registered extension for id 54 is used. If none is registered,
                // nothing is added or moved forward. This case hands the function window to the
                // extension, while cases 55 and 56 pass null.
                ISettingviewExtension ex[] = AppManifest.getInstance().queryExtensions(ISettingviewExtension.class, 54);
                if (ex != null && ex.length > 0) {
                    SettingPage kingCardPage = ex[0].createSettingView(pageID, context, null, functionWindow);
                    kingCardPage.setSettingListener(this);

                    String title = "";
                    if (data != null) {
                        String startFrom = data.getString("startFrom");
                        if (!TextUtils.isEmpty(startFrom) && startFrom.equals("WifiMain")) {
                            title = title;
                        }
                    }
                    if (TextUtils.isEmpty(title)) {
                        title = ResourceUtils.getString(R.string.kingCardTitle);
                    }
                    showPageView(title, data, kingCardPage);
                    showWithAnimation(data);
                }
            }
            break;
            case 55: {
                // Same lookup as case 54 with id 55. A missing extension leaves the window
                // unchanged.
                ISettingviewExtension ex[] = AppManifest.getInstance().queryExtensions(ISettingviewExtension.class, 55);

                if (ex != null && ex.length > 0) {
                    SettingPage qbCoinPage = ex[0].createSettingView(pageID, context, null, null);
                    qbCoinPage.setSettingListener(this);
                    showPageView(ResourceUtils.getString(R.string.qbCoinTitle), data, qbCoinPage);
                    showWithAnimation(data);
                }
                break;
            }
            case 56: {
                // Same lookup with id 56. Only the first extension found builds the page.
                ISettingviewExtension ex[] = AppManifest.getInstance().queryExtensions(ISettingviewExtension.class, 56);

                if (ex != null && ex.length > 0) {
                    SettingPage extensionPage = ex[0].createSettingView(pageID, context, null, null);
                    extensionPage.setSettingListener(this);
                    showPageView(ResourceUtils.getString(R.string.extensionSettingTitle), data, extensionPage);
                    showWithAnimation(data);
                }
                break;
            }
            case 59: {
                LogUtils.printCostTime("ISettingFacade", "start forward", "ISettingFacade");

                // Deferred variant: the title comes from a stored setting, falling back to the
                // string resource, and is applied to the current page now. The view is built in
                // the task that onPause runs. Unlike case 1, this task records no boot stage.
                if (data != null && data.getBoolean("delayed")) {
                    FunctionWindowView.PageStyle titleBarStyle = new FunctionWindowView.PageStyle();
                    titleBarStyle.showMenuButton = false;
                    titleBarStyle.title = PublicSettingManager2.getInstance().getString("key_notif_repair_view_title", ResourceUtils.getString(R.string.notificationRepairTitle));
                    functionWindow.setCurrentPageStyle(titleBarStyle);

                    delayedShowTask = new Runnable() {
                        @Override
                        public void run() {
                            LogUtils.printCostTime("ISettingFacade", "forward Delay", "ISettingFacade");
                            // The view built by the task is stored in notifRepairView.
                            // SettingController.this is used because this would be the Runnable.
                            notifRepairView = new NotificationRepairView(context, data, functionWindow);
                            notifRepairView.setSettingListener(SettingController.this);
                            functionWindow.addPage(notifRepairView);
                            notifRepairView.startShowAnimation();
                        }
                    };
                } else {

                    // Immediate variant: it uses a normal next-page style and a forward move, and
                    // the view is not kept in notifRepairView.
                    view = new NotificationRepairView(context, data, functionWindow);
                    ((NotificationRepairView) view).setSettingListener(this);
                    showPageView(PublicSettingManager2.getInstance().getString("key_notif_repair_view_title", ResourceUtils.getString(R.string.notificationRepairTitle)), data, view);
                    showWithAnimation(data);
                }
                break;
            }
            case 60:
                view = new DobbyTtsSettingView(context);
                ((DobbyTtsSettingView) view).setSettingListener(this);
                showPageView(ResourceUtils.getString(R.string.ttsSettingTitle), data, view);
                showWithAnimation(data);
                break;
            case 61: {
                view = new ThemePage(context);
                ((ThemePage) view).setSettingListener(this);
                // The title here is a fixed literal, not a string resource, so it does not follow
                // the app's resource lookup.
                showPageView("设置", data, view);
                showWithAnimation(data);
                break;
            }
            case 62: {
                view = new AdBlockPage(context);
                ((AdBlockPage) view).setSettingListener(this);
                showPageView(ResourceUtils.getString(R.string.adBlockTitle), data, view);
                showWithAnimation(data);
                break;
            }

        }
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
