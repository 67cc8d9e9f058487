/*
 * Builds and shows a popup that tells the user whether the current page is safe, a shop or
 * dangerous, with text, a tappable link, an action button and a close icon added to the base
 * class's contentLayout. The text and button come from the page type, a stored settings flag and
 * the security app's install state. refresh re-derives them on every show, so install changes
 * since construction are picked up. Showing registers the popup for screen-rotation and skin
 * callbacks, and dismiss unregisters them. Taps on the link, button or close icon record stats,
 * may start security-app actions, and always dismiss the popup.
 */
package com.tencent.mtt.browser.security;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.browser.security.facade.state.InstallState;
import com.tencent.mtt.browser.setting.manager.SkinManager;
import com.tencent.mtt.browser.setting.skin.SkinChangeEvent;
import com.tencent.mtt.browser.setting.skin.SkinChangeListener;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.external.setting.facade.IRotateScreenManagerService;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.PublicSettingManager2;
import com.tencent.mtt.uifw2.base.ui.widget.ImageResIds;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.StyledTextView;
import app.resources.alias.ResourceAliasesC;
import app.resources.alias.ResourceAliasesE;
import com.tencent.xiafan.R;

class SafetyTipPopup extends BasePopupWindow implements SkinChangeListener
{
    /**
     * Selects the text, link color, stat codes and button behaviour. The two danger types differ
     * in which install states get the installed wording, and in whether an uninstalled app opens
     * the settings flow on a button tap.
     */
    public static enum PageType {
        SAFE_PAGE,
        SHOP_PAGE,
        DANGER_PAGE_DEFAULT,
        DANGER_PAGE_PERVASIVE,
    }

    /**
     * Built in initActionButton; its text and visibility are set by updateActionButton.
     */
    StyledTextView actionButton;
    /**
     * Set to 2 when the security app is installed but off and 3 when installed and on; other
     * states leave the previous value, which starts at 0.
     */
    int actionType = 0;
    TipPopupManager tipManager;
    /**
     * Set by show from the page type: 1 for safe, 2 for either danger type, 4 for shop.
     */
    int tipLevel = 1;
    /**
     * Set on each action-button tap: 5 for safe, 10 for shop, 6 for either danger type.
     */
    int clickType = 5;
    /**
     * Suffix of the link-tap stat name, so a danger page records AWNA202.
     */
    int statCode = 201;
    PageType pageType;

    /**
     * The base constructor receives level and appid. description must be stored before
     * buildContent runs, because buildDescription reads the field to render the text.
     */
    public SafetyTipPopup(Context context, PageType pageType, int level, String description, String appid)
    {
        super(context, level, appid);
        this.pageType = pageType;
        this.tipManager = TipPopupManager.getInstance();
        this.description = description;
        buildContent();
    }

    /**
     * Raw description as given by the caller. bindDescription substitutes defaults only in its
     * local copy, so this stays unchanged and refresh can re-derive the text from it.
     */
    private String description;
    private QBImageView closeIcon;
    /**
     * Anchor of the last successful show, reused by reshow; null until then.
     */
    private View anchorView;

    @Override
    protected void buildContent()
    {
        // Children are added in this order: text, then button, then close icon.
        buildDescription();
        contentLayout.addView(textView);
        initActionButton();
        contentLayout.addView(actionButton);
        initCloseIcon();
        contentLayout.addView(closeIcon);
    }

    private void buildDescription()
    {
        initTextView();
        bindDescription(description);
    }

    /**
     * Chooses the full tip text and the substring to turn into a link, then sets the text view.
     * The parameter shadows the field, so the defaults assigned below never reach
     * this.description.
     */
    private void bindDescription(String description)
    {
        String tipText = null;

        // A value of 0, the default, selects texts that depend on the security app's install
        // state. Any other value selects fixed texts, and in that case updateActionButton hides
        // the button.
        int useOldStyle = PublicSettingManager2.getInstance().getInt("key_safety_tip_desc_type", 0);

        if (useOldStyle == 0)
        {
            switch (pageType)
            {
            case DANGER_PAGE_DEFAULT:
                InstallState installstatus = SafetyInstallHelper.getSecurityAppStatus();

                // UNINSTALL and INSTALL_UNKNOWN share the uninstalled wording here, unlike the
                // pervasive case below, where an unknown state gets the installed wording.
                if (installstatus == InstallState.UNINSTALL || installstatus == InstallState.INSTALL_UNKNOWN)
                {
                    // A caller description becomes the start of the text and is also the link, so
                    // the link begins at index 0. Without one, a stock sentence is used and a
                    // stock link phrase is looked up inside it.
                    if (!TextUtils.isEmpty(description))
                    {
                        tipText = description + ResourceUtils.getString(R.string.safety_tip_danger_suffix_uninstalled);
                    }
                    else
                    {
                        tipText = ResourceUtils.getString(R.string.safety_tip_danger_desc_uninstalled);
                        description = ResourceUtils.getString(R.string.safety_tip_danger_link);
                    }
                }
                else if (!TextUtils.isEmpty(description))
                {
                    tipText = description + ResourceUtils.getString(R.string.safety_tip_danger_suffix_installed);
                }
                else
                {
                    tipText = ResourceUtils.getString(R.string.safety_tip_danger_desc_installed);
                    description = ResourceUtils.getString(R.string.safety_tip_danger_link);
                }

                break;
            case SAFE_PAGE:
                InstallState installstatus2 = SafetyInstallHelper.getSecurityAppStatus();

                switch (installstatus2)
                {
                case UNINSTALL:
                    tipText = ResourceUtils.getString(R.string.safety_tip_safe_desc_uninstalled);
                    break;
                case INSTALL_OFF:
                case INSTALL_ON:
                case INSTALL_UNKNOWN:
                    tipText = ResourceUtils.getString(R.string.safety_tip_safe_desc_installed);
                    break;
                }

                // The safe page always links the stock safe phrase, whatever the caller passed in.
                description = ResourceUtils.getString(R.string.safety_tip_safe_link);
                break;
            case DANGER_PAGE_PERVASIVE:
                InstallState installstatus1 = SafetyInstallHelper.getSecurityAppStatus();

                if (installstatus1 == InstallState.UNINSTALL)
                {
                    if (!TextUtils.isEmpty(description))
                    {
                        tipText = description + ResourceUtils.getString(R.string.safety_tip_pervasive_suffix_uninstalled);
                    }
                    else
                    {
                        tipText = ResourceUtils.getString(R.string.safety_tip_pervasive_desc_uninstalled);
                        description = ResourceUtils.getString(R.string.safety_tip_danger_link);
                    }
                }
                else if (installstatus1 == InstallState.INSTALL_UNKNOWN)
                {
                    if (!TextUtils.isEmpty(description))
                    {
                        tipText = description + ResourceUtils.getString(R.string.safety_tip_danger_suffix_installed);
                    }
                    else
                    {
                        tipText = ResourceUtils.getString(R.string.safety_tip_danger_desc_installed);
                        description = ResourceUtils.getString(R.string.safety_tip_danger_link);
                    }
                }
                else if (!TextUtils.isEmpty(description))
                {
                    tipText = description + ResourceUtils.getString(R.string.safety_tip_pervasive_suffix_installed);
                }
                else
                {
                    tipText = ResourceUtils.getString(R.string.safety_tip_pervasive_desc_installed);
                    description = ResourceUtils.getString(R.string.safety_tip_danger_link);
                }

                break;
            case SHOP_PAGE:
                tipText = ResourceUtils.getString(R.string.safety_tip_shop_desc);
                // A null link makes the text plain, with no clickable span.
                description = null;
                break;
            }
        }
        else
        {
            switch (pageType)
            {
            case DANGER_PAGE_DEFAULT:
            case DANGER_PAGE_PERVASIVE:
                if (!TextUtils.isEmpty(description))
                {
                    tipText = description + ResourceUtils.getString(R.string.safety_tip_danger_suffix_uninstalled);
                }
                else
                {
                    tipText = ResourceUtils.getString(R.string.safety_tip_danger_desc_uninstalled);
                    description = ResourceUtils.getString(R.string.safety_tip_danger_link);
                }

                break;
            case SAFE_PAGE:
                tipText = ResourceUtils.getString(R.string.safety_tip_safe_desc_alt);
                description = ResourceUtils.getString(R.string.safety_tip_safe_link);
                break;
            // Shop pages fall here: tipText stays null, so the text view keeps whatever it showed
            // before.
            default:
                description = null;
                break;
            }
        }

        if (!TextUtils.isEmpty(tipText))
        {
            if (!TextUtils.isEmpty(description))
            {
                final SpannableStringBuilder builder = new SpannableStringBuilder(tipText);
                // The span covers the first occurrence of the link text. Example: description
                // "Fake bank" (9 chars) plus a suffix gives index 0 and end 9.
                final int index = tipText.indexOf(description);
                int end = index + description.length();
                // Tapping the link records the page's stat, runs the app action for the current
                // level and url, then closes the tip.
                builder.setSpan(new ClickableSpan()
                        {
                            @Override
                            public void onClick(View widget)
                            {
                                switch (pageType)
                                {
                                    case SAFE_PAGE:
                                        statCode = 201;
                                        break;
                                    case SHOP_PAGE:
                                        statCode = 204;
                                        break;
                                    case DANGER_PAGE_DEFAULT:
                                    case DANGER_PAGE_PERVASIVE:
                                        statCode = 202;
                                        break;
                                }

                                StatManager.getInstance().recordUserAction("AWNA" + statCode);
                                // level and url are the outer fields read at tap time, so a later
                                // updateTip changes what an already built span opens.
                                SafetyInstallHelper.openSecuritySetting(level, url);
                                dismiss();
                            }

                            @Override
                            public void updateDrawState(TextPaint paint)
                            {
                                // Safe and shop pages draw the link in one color alias and both
                                // danger types in another; every type gets the same background and
                                // no underline.
                                boolean safeColor = pageType != PageType.SAFE_PAGE && pageType != PageType.SHOP_PAGE ? false : true;

                                paint.bgColor = ResourceUtils.getColor(R.color.safety_tip_link_background);
                                paint.linkColor = safeColor ? ResourceUtils.getColor(ResourceAliasesC.resAliasC08) : ResourceUtils.getColor(ResourceAliasesC.resAliasC07);
                                paint.setColor(paint.linkColor);
                                paint.setUnderlineText(false);
                            }
                        }
                        , index, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                textView.setText(builder);

                // A VerifyError here is only logged. The text is already set, so the tip still
                // shows, but the link may not respond to taps.
                try
                {
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                }
                catch (VerifyError e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                textView.setText(tipText);
            }

        }
    }

    /**
     * Sizes and places the button, attaches the action listener and sets its first text through
     * updateActionButton.
     */
    private void initActionButton()
    {
        StyledTextView button = new StyledTextView(context, 7);
        actionButton = button;
        int width = ResourceUtils.getDimension(R.dimen.safety_tip_button_width);
        int height = ResourceUtils.getDimension(R.dimen.safety_tip_button_height);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        // 16 is Gravity.CENTER_VERTICAL.
        params.gravity = 16;
        params.rightMargin = ResourceUtils.getDimension(R.dimen.safety_tip_button_margin_right);
        actionButton.setLayoutParams(params);
        actionButton.setFocusable(true);
        actionButton.setClickable(true);
        actionButton.setOnClickListener(new ActionClickListener());
        updateActionButton();
    }

    /**
     * Runs on construction and on every refresh, so the button text follows the current install
     * state.
     */
    private void updateActionButton()
    {
        boolean hideButton = PublicSettingManager2.getInstance().getInt("key_safety_tip_desc_type", 0) != 0;
        if (hideButton)
            actionButton.setVisibility(View.GONE);
        else
        {
            InstallState installStatus = SafetyInstallHelper.getSecurityAppStatus();

            // Only the default danger page has an UNINSTALL label. On the other types, an
            // uninstalled app leaves the text from an earlier call, or none.
            switch (pageType)
            {
            case DANGER_PAGE_DEFAULT:
                switch (installStatus)
                {
                case UNINSTALL:
                    actionButton.setText(ResourceUtils.getString(R.string.safety_tip_button_uninstalled));
                    break;
                case INSTALL_OFF:
                    actionType = 2;
                    actionButton.setText(ResourceUtils.getString(R.string.safety_tip_button_installed));
                    break;
                case INSTALL_ON:
                    actionType = 3;
                    actionButton.setText(ResourceUtils.getString(R.string.safety_tip_button_installed));
                    break;
                case INSTALL_UNKNOWN:
                    actionButton.setText(ResourceUtils.getString(R.string.safety_tip_button_installed));
                    break;
                }

                break;
            case SAFE_PAGE:
            case DANGER_PAGE_PERVASIVE:
            case SHOP_PAGE:
                switch (installStatus)
                {
                case INSTALL_OFF:
                    actionType = 2;
                    actionButton.setText(ResourceUtils.getString(R.string.safety_tip_button_installed));
                    break;
                case INSTALL_ON:
                    actionType = 3;
                    actionButton.setText(ResourceUtils.getString(R.string.safety_tip_button_installed));
                    break;
                case INSTALL_UNKNOWN:
                    actionButton.setText(ResourceUtils.getString(R.string.safety_tip_button_installed));
                    break;
                }
            }

        }
    }

    /**
     * Records a stat chosen by level and install state, then does the install-dependent action on
     * a background thread and closes the tip.
     */
    class ActionClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {

            switch (pageType)
            {
            case SAFE_PAGE:
                clickType = 5;
                break;
            case SHOP_PAGE:
                clickType = 10;
                break;
            case DANGER_PAGE_DEFAULT:
            case DANGER_PAGE_PERVASIVE:
                clickType = 6;
            }

            // Read on the UI thread for the stat. The background task reads the status again, so
            // the stat and the action can see different states if it changes in between.
            InstallState installStatus = SafetyInstallHelper.getSecurityAppStatus();

            // level values other than 1 to 4 record no stat but still run the action below.
            switch (level)
            {
            case 1:
                if (installStatus == InstallState.UNINSTALL)
                    StatManager.getInstance().recordUserAction("BVADS109");
                else
                    StatManager.getInstance().recordUserAction("BVADS107");

                break;
            case 2:
            case 3:
                if (installStatus == InstallState.UNINSTALL)
                    StatManager.getInstance().recordUserAction("BVADS104");
                else
                    StatManager.getInstance().recordUserAction("BVADS102");

                break;
            case 4:
                if (installStatus == InstallState.UNINSTALL)
                    StatManager.getInstance().recordUserAction("BVADS114");
                else
                    StatManager.getInstance().recordUserAction("BVADS112");

                break;
            }

            // The security-app calls run off the UI thread; dismiss below does not wait for them.
            BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable()
            {
                @Override
                public void doRun()
                {
                    InstallState currentStatus = SafetyInstallHelper.getSecurityAppStatus();
                    switch (currentStatus)
                    {
                    // Only the default danger page opens the settings flow when the app is absent;
                    // other types do nothing in this state.
                    case UNINSTALL:
                        if (pageType == PageType.DANGER_PAGE_DEFAULT)
                            SafetyInstallHelper.openSecuritySetting(level, url);
                        break;
                    case INSTALL_OFF:
                        SafetyInstallHelper.startSecurityService(ContextHolder.getAppContext(), true);
                        break;
                    case INSTALL_ON:
                        SafetyInstallHelper.launchSecurityApp(ContextHolder.getAppContext(), 8716289);
                        break;
                    case INSTALL_UNKNOWN:
                        if (ScreenUtils.isSpecialDevice())
                            SafetyInstallHelper.launchSecurityApp(ContextHolder.getAppContext(), 8716289);
                        else
                            SafetyInstallHelper.launchSecurityApp(ContextHolder.getAppContext(), 8716289);
                        break;
                    }
                }
            });

            dismiss();
        }
    }

    /**
     * Close button icon
     */
    private void initCloseIcon()
    {
        closeIcon = new QBImageView(context);

        // The square hit area uses safety_tip_close_size, and the smaller image inside it uses
        // safety_tip_close_image_size.
        int width = ResourceUtils.getDimension(R.dimen.safety_tip_close_size);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width);
        layoutParams.rightMargin = ResourceUtils.getDimension(R.dimen.safety_tip_close_margin_right);
        layoutParams.gravity = 16;
        closeIcon.setLayoutParams(layoutParams);

        int params = ResourceUtils.getDimension(R.dimen.safety_tip_close_image_size);
        closeIcon.setImageSize(params, params);
        // The same resource alias is passed for the normal and pressed images, each with the
        // default mask.
        closeIcon.setImageNormalPressIds(ResourceAliasesE.resAliasE48, ImageResIds.DEFAULT_MASK, ResourceAliasesE.resAliasE48, ImageResIds.DEFAULT_MASK);
        closeIcon.setUseMaskForNightMode(true);
        closeIcon.setFocusable(true);
        closeIcon.setClickable(true);

        closeIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Dismiss comes first, so the popup is already closed before the host lookup below
                // runs.
                dismiss();

                // Closing a danger tip with a non-empty url stops tips for that host; url is
                // passed to getHost as a URL.
                if (!TextUtils.isEmpty(url) && (pageType == PageType.DANGER_PAGE_DEFAULT || pageType == PageType.DANGER_PAGE_PERVASIVE))
                    tipManager.addIgnoredHost(UrlUtils.getHost(url));
            }
        });
    }

    /**
     * Replaces all shown data and rebuilds text and button; level and url take the action URL
     * type and the action URL.
     */
    public void updateTip(PageType pageType, int actionUrlType, String description, String actionUrl)
    {
        this.pageType = pageType;
        this.level = actionUrlType;
        this.description = description;
        this.url = actionUrl;
        // Rebuilds from the new raw description; show also refreshes before displaying.
        bindDescription(this.description);
        updateActionButton();
    }

    /**
     * Re-derives the text and button from the stored fields and the current install state without
     * changing those fields; called at the start of every show.
     */
    public void refresh()
    {
        bindDescription(this.description);
        updateActionButton();
    }

    public void reshow()
    {
        // Dismiss unregisters the listeners and show registers them again. With no earlier
        // successful show, the anchor passed here is null.
        this.dismiss();
        show(this.anchorView);
    }

    public PageType getPageType()
    {
        return pageType;
    }

    @Override
    public boolean show(View anchorView)
    {
        // Shows only when there is no active page or it is not the home page, and TipPopupManager
        // does not suppress this tip. Returns true only after the base show succeeds and update()
        // does not throw.
        WebPage webPage = BrowserWindowManager.getActiveWebView();

        if ((webPage == null || !webPage.isHomePage()) && !TipPopupManager.getInstance().isSuppressed(this))
        {
            refresh();

            if (super.show(anchorView))
            {
                setFocusable(true);
                try
                {
                    // An exception from update() is logged, and the method returns false before
                    // stats and listeners are set up.
                    update();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    return false;
                }

                switch (pageType)
                {
                case SAFE_PAGE:
                    tipLevel = 1;
                    break;
                case SHOP_PAGE:
                    tipLevel = 4;
                    break;
                case DANGER_PAGE_DEFAULT:
                case DANGER_PAGE_PERVASIVE:
                    tipLevel = 2;
                    break;
                }

                InstallState installStatus = SafetyInstallHelper.getSecurityAppStatus();
                // Here true means the settings value is nonzero, the case in which bindDescription
                // uses fixed texts and the button is hidden.
                boolean useOldStyle = PublicSettingManager2.getInstance().getInt("key_safety_tip_desc_type", 0) != 0;

                // The display stat depends on level (1, then 2 or 3, then 4) and then on the style
                // and install state; other level values record none.
                switch (level)
                {
                case 1:
                    if (useOldStyle)
                    {
                        StatManager.getInstance().recordUserAction("BVADS110");
                    }
                    else if (installStatus == InstallState.UNINSTALL)
                    {
                        StatManager.getInstance().recordUserAction("BVADS108");
                    }
                    else
                    {
                        StatManager.getInstance().recordUserAction("BVADS106");
                    }

                    break;
                case 2:
                case 3:
                    if (useOldStyle)
                    {
                        StatManager.getInstance().recordUserAction("BVADS105");
                    }
                    else if (installStatus == InstallState.UNINSTALL)
                    {
                        StatManager.getInstance().recordUserAction("BVADS103");
                    }
                    else
                    {
                        StatManager.getInstance().recordUserAction("BVADS101");
                    }

                    break;
                case 4:
                    if (useOldStyle)
                    {
                        StatManager.getInstance().recordUserAction("BVADS115");
                    }
                    else if (installStatus == InstallState.UNINSTALL)
                    {
                        StatManager.getInstance().recordUserAction("BVADS113");
                    }
                    else
                    {
                        StatManager.getInstance().recordUserAction("BVADS111");
                    }

                    break;
                }

                // Stored only on success, so reshow reuses the anchor that actually showed the
                // popup.
                this.anchorView = anchorView;
                IRotateScreenManagerService iRotateScreenManagerService = QBContext.getInstance().getService(IRotateScreenManagerService.class);
                if (iRotateScreenManagerService != null)
                {
                    // Registrations made here are undone in dismiss.
                    iRotateScreenManagerService.addScreenChangeListener(this);
                }
                SkinManager.getInstance().addSkinChangeListener(this);
                return true;
            }
        }

        return false;
    }

    @Override
    public void dismiss()
    {
        // Listeners are removed after the base dismiss, whether or not the popup was showing.
        super.dismiss();

        IRotateScreenManagerService rotateService = QBContext.getInstance().getService(IRotateScreenManagerService.class);
        if (rotateService != null)
            rotateService.removeScreenChangeListener(this);

        SkinManager.getInstance().removeSkinChangeListener(this);
    }

    @Override
    public void onScreenChange(Activity screenChange, int orientation)
    {
        // Only a visible tip reacts. dismiss unregisters this listener, and the message, with what
        // set to 6 and this popup as obj, reaches TipPopupManager's main handler after 500 ms.
        if (isShowing())
        {
            dismiss();

            Message message = Message.obtain();
            message.what = 6;
            message.obj = this;
            tipManager.mainHandler.sendMessageDelayed(message, 500L);
        }
    }

    @Override
    public void onSkinChanged(SkinChangeEvent event)
    {
        // Delegates to the base class's refreshNightMode; the text and button are not re-derived
        // here.
        refreshNightMode();
    }
}
