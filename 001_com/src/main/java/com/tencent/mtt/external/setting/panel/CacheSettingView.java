/*
 * Builds a settings page with a proxy toggle, an image-quality entry, a summary line for the
 * last-clear date and saved traffic, a section for flow mode and fit-to-screen, and an entry that
 * opens a security app or a fallback window. The proxy, summary and mode controls are built only
 * when isX5Enabled is true and mobileQQMode is false. The constructor builds every view at once,
 * loads traffic figures on an IO thread and posts the summary text back to the main thread.
 * Toggling the proxy saves the flag to UserSettingManager, notifies BrowserWindowManager and
 * slides the views below the switch by offsetY. refreshSettings reloads the stored values into
 * whichever widgets exist, and all clicks pass through one debounce check and are routed by view
 * id.
 */
package com.tencent.mtt.external.setting.panel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.common.http.QueenConfig;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.res.MttResources;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.browser.BrowserFeatureHolder;
import com.tencent.mtt.browser.engine.flow.data.FlowDataManager;
import com.tencent.mtt.browser.security.facade.ISecurityManager;
import com.tencent.mtt.browser.security.facade.state.InstallState;
import com.tencent.mtt.browser.setting.item.SettingItemConfig;
import com.tencent.mtt.browser.setting.item.SettingItemView;
import com.tencent.mtt.browser.setting.manager.UserSettingManager;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.external.setting.base.SaveFlowInfo;
import com.tencent.mtt.external.setting.facade.SettingPage;
import com.tencent.mtt.external.setting.facade.SettingPageListener;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.uifw2.base.ui.animation.compat.QBViewHelper;
import com.tencent.mtt.uifw2.base.ui.animation.compat.QBViewPropertyAnimator;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.uifw2.base.ui.widget.QBSwitch;
import com.tencent.mtt.base.functionwindow.BusinessContext;
import com.tencent.mtt.base.dialog.DialogBuilder;
import com.tencent.mtt.base.dialog.AlertDialog2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import com.tencent.xiafan.R;


public class CacheSettingView extends SettingPage implements View.OnClickListener
{
    /**
     * Shortest gap, in milliseconds, between two clicks that onClick accepts; a click that comes
     * sooner is dropped.
     */
    final long clickInterval = 300L;
    SettingItemView modeButton;
    SettingItemView fitScreenSwitch;
    /**
     * Holds the stored X5 proxy flag; it is set when the section is built and updated in each
     * branch of the proxy switch listener.
     */
    boolean proxyEnabled;
    /**
     * Read from the "isMobileQQMode" argument. When it is true the proxy section is never built,
     * so the fields for its views stay null.
     */
    boolean mobileQQMode;
    BusinessContext window;
    Bundle args;
    /**
     * cacheSize through cacheUnit are filled by loadCacheInfo on an IO thread; until then the
     * summary shows "0" followed by the default unit string.
     */
    long cacheSize = 0;
    long cacheCount = 0;
    SettingPageListener listener;
    String cacheSizeText = "0";
    String cacheUnit = MttResources.getString(R.string.flow_default_unit);
    SettingItemView qualityButton;
    SettingItemView proxySwitch;
    QBLinearLayout qualityGroup;
    QBTextView tipText;
    QBLinearLayout clearGroup;

    int cacheLevel = 0;

    /**
     * Time in epoch milliseconds shown in the summary line, persisted under
     * "mKey4SuperFlowLastClearTime".
     */
    long lastClearTime = 0;

    QBTextView dateText;

    /**
     * Distance the views below the proxy switch move when the quality item hides or shows. The
     * initial offset and both animations use this one value, so their relative shifts cancel out.
     */
    int offsetY = MttResources.getDimen(R.dimen.flow_items_offset);

    QBLinearLayout proxyGroup;

    private SettingItemConfig switchFactory = SettingItemConfig.getInstance();

    public CacheSettingView(Context context, final Bundle argments, BusinessContext windowContext)
    {
        super(context);
        args = argments;
        if (args != null)
        {
            mobileQQMode = args.getBoolean("isMobileQQMode", false);
        }

        this.window = windowContext;

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // A stored 0 means the value was never set. The current time is stored instead, so the
        // summary has a date to show from the first visit on.
        lastClearTime = UserSettingManager.getInstance().getLong("mKey4SuperFlowLastClearTime", 0L);
        if (lastClearTime == 0)
        {
            lastClearTime = System.currentTimeMillis();
            UserSettingManager.getInstance().setLong("mKey4SuperFlowLastClearTime", lastClearTime);
        }

        // The sections are built before the background load starts, so refreshDateText later finds
        // dateText already created whenever the proxy section exists.
        updateProxyVisibility();

        // The flow data is read off the main thread. refreshDateText then posts its text update to
        // the main thread, so it runs only after the five cache fields are set.
        BrowserExecutorSupplier.forIoTasks().execute(new Runnable()
        {
            @Override
            public void run()
            {
                loadCacheInfo();
                refreshDateText();
            }

        });

    }

    @Override
    public void setSettingListener(SettingPageListener inviewListener)
    {
        listener = inviewListener;
    }

    /**
     * Builds both sections. If the proxy section was built but the stored flag is off, it puts the
     * layout straight into the hidden state with no animation: the quality item is transparent and
     * disabled, and the four views below it are moved up by offsetY. This matches the end state of
     * hideItemsAnimated, so a later showItemsAnimated brings them back to translation 0.
     */
    void updateProxyVisibility()
    {
        addProxySection(this);
        addClearSection(this);

        if (BrowserFeatureHolder.getInstance().isX5Enabled() && !mobileQQMode)
        {
            if (!UserSettingManager.getInstance().getBoolean("mKey4EnableX5Proxy", true))
            {
                if (qualityButton != null)
                {
                    qualityButton.setEnabled(false);
                    QBViewHelper.setAlpha(qualityButton, 0.0f);
                }
                if (dateText != null)
                    dateText.setTranslationY(-offsetY);
                if (qualityGroup != null)
                    qualityGroup.setTranslationY(-offsetY);
                if (clearGroup != null)
                    clearGroup.setTranslationY(-offsetY);
                if (tipText != null)
                    tipText.setTranslationY(-offsetY);
            }
        }
    }

    /**
     * Formats lastClearTime with the date-pattern resource in the CHINA locale and puts size text
     * plus unit into the saved-amount format. For example, "12.5" and "MB" become "12.5MB". The
     * update is posted to the main thread because this is called from the IO task.
     */
    void refreshDateText()
    {
        BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable()
        {

            @Override
            public void run()
            {
                SimpleDateFormat sdf = new SimpleDateFormat(MttResources.getString(R.string.flow_clear_date_format), Locale.CHINA);
                String timeText = sdf.format(new Date(lastClearTime));
                String savedText = String.format(MttResources.getString(R.string.flow_saved_format), cacheSizeText + cacheUnit);
                // the date text only exists when the proxy section was built
                if (dateText != null)
                {
                    dateText.setText(timeText + savedText);
                }
            }

        });
    }

    /**
     * Copies count, size, level, size text and unit from a SaveFlowInfo built from
     * FlowDataManager's current data. It is called only from the constructor's IO task.
     */
    void loadCacheInfo()
    {
        // 初始化流量统计信息
        SaveFlowInfo cacheInfo = SaveFlowInfo.create(FlowDataManager.getInstance().getFlowData());
        cacheCount = cacheInfo.count;
        cacheSize = cacheInfo.size;
        cacheLevel = cacheInfo.level;
        cacheSizeText = cacheInfo.sizeText;
        cacheUnit = cacheInfo.unit;
    }

    /**
     * The order of the addView calls sets the order on screen: header, proxyGroup (proxy switch,
     * quality), dateText, then qualityGroup (flow mode, fit screen). The fields assigned here are
     * the ones that updateProxyVisibility, the animations and refreshSettings check for null.
     */
    void addProxySection(ViewGroup parent)
    {
        Context context = getContext();

        if (BrowserFeatureHolder.getInstance().isX5Enabled() && !mobileQQMode)
        {
            int itemVPadding = MttResources.getDimen(R.dimen.d_11);
            int itemTopPadding = MttResources.getDimen(R.dimen.d_17);
            int itemLeftPadding = MttResources.getDimen(R.dimen.d_25);

            QBTextView header = new QBTextView(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = itemLeftPadding;

            header.setLayoutParams(lp);
            header.setPadding(0, itemTopPadding, 0, itemVPadding);
            header.setTextColorNormalIds(R.color.theme_common_color_c2);
            header.setTextSize(MttResources.getDimen(R.dimen.d_21));
            header.setText(MttResources.getString(R.string.flow_section_title));
            
            parent.addView(header);

            // Position 3 falls into the last branch of createSectionLayout, so this group gets no
            // margins.
            proxyGroup = createSectionLayout(3);
            parent.addView(proxyGroup);

            /**
             * 设置--省流量--代理开关
             */
            proxyEnabled = UserSettingManager.getInstance().getBoolean("mKey4EnableX5Proxy", true);
            // Id 933 makes a click on the row call toggleSwitch through onClick.
            proxySwitch = new SettingItemView(getContext(), 100, switchFactory);
            proxySwitch.setId(933);
            proxySwitch.showSwitch(true, new QBSwitch.OnSwitchListener(){

                public void onSwitch(View v, boolean isOn)
                {
                    // When turning off with QueenConfig enabled, the switch is forced back on and
                    // a confirmation dialog decides. Otherwise the off state is applied at once.
                    if (!isOn)
                    {
                        if (QueenConfig.isQueenEnable())
                        {
                            proxySwitch.setSwitchOn(true);
                            AlertDialog2 dialog = new DialogBuilder().setTitle((String) null)
                                    .setPositiveButton(MttResources.getString(R.string.flow_proxy_close), 2)
                                    .setNegativeButton(MttResources.getString(R.string.dialog_cancel), 3).create();
                            dialog.setOnButtonClickListener(new View.OnClickListener()
                            {

                                @Override
                                public void onClick(View v)
                                {
                                    // Only a click on a view whose id is 100 applies the off
                                    // state. Any other button leaves the switch on, as set above.
                                    if (v.getId() == 100)
                                    {
                                        proxySwitch.setSwitchOn(false);
                                        UserSettingManager.getInstance().setEnableX5Proxy(false);
                                        BrowserWindowManager.getInstance().postX5ProxyChanged(false);
                                        proxyEnabled = false;
                                        hideItemsAnimated();
                                    }
                                }
                            });
                            dialog.setMessage("关闭云加速后，部分网页将不能享受王卡免流量服务，确定关闭？");
                            dialog.show();
                        }
                        else
                        {
                            // Same four steps as the confirmed branch: save the flag, notify the
                            // windows, record it in proxyEnabled and animate the quality item
                            // away.
                            UserSettingManager.getInstance().setEnableX5Proxy(false);
                            BrowserWindowManager.getInstance().postX5ProxyChanged(false);
                            proxyEnabled = false;
                            hideItemsAnimated();
                        }
                    }
                    else
                    {
                        // Turning on saves and broadcasts true, then slides the hidden items back
                        // down through showItemsAnimated.
                        UserSettingManager.getInstance().setEnableX5Proxy(true);
                        BrowserWindowManager.getInstance().postX5ProxyChanged(true);
                        proxyEnabled = true;
                        showItemsAnimated();
                    }
                }

            });
            // The initial state uses the same key and default (true) that updateProxyVisibility
            // checks, so the switch and the hidden/shown layout start out consistent.
            proxySwitch.setSwitchOn(UserSettingManager.getInstance().getBoolean("mKey4EnableX5Proxy", true));
            proxySwitch.setText(MttResources.getString(R.string.flow_proxy_switch));
            proxySwitch.setOnClickListener(this);

            proxyGroup.addView(proxySwitch);
            qualityButton = new SettingItemView(context, 101, switchFactory);
            // Id 17 sends clicks to showPage(17) in onClick.
            qualityButton.setId(17);
            qualityButton.setText(MttResources.getString(R.string.image_quality_title));
            qualityButton.setTruncatedSubText(getQualityText());
            qualityButton.setOnClickListener(this);

            proxyGroup.addView(qualityButton);

            dateText = new QBTextView(context);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            param.leftMargin = itemLeftPadding;
            dateText.setLayoutParams(param);
            dateText.setPadding(0, itemVPadding, 0, 0);
            dateText.setTextColorNormalIds(R.color.theme_common_color_c2);
            dateText.setTextSize(MttResources.getDimen(R.dimen.d_21));

            // This first summary uses the cache fields as they are at build time. refreshDateText
            // replaces the text once the background load finishes.
            SimpleDateFormat sdf = new SimpleDateFormat(MttResources.getString(R.string.flow_clear_date_format), Locale.CHINA);
            String timeText = sdf.format(new Date(lastClearTime));

            String savedText = String.format(MttResources.getString(R.string.flow_saved_format), cacheSizeText + cacheUnit);
            dateText.setText(timeText + savedText);

            parent.addView(dateText);

            // Position 2 gives this group a top margin only.
            qualityGroup = createSectionLayout(2);
            parent.addView(qualityGroup);

            modeButton = new SettingItemView(context, 101, switchFactory);
            modeButton.setId(931);
            modeButton.setText(MttResources.getString(R.string.flow_mode_title));
            if (UserSettingManager.getInstance().isFlowModeEnabled())
            {
                modeButton.setTruncatedSubText(MttResources.getString(R.string.flow_mode_on));
            }
            else
            {
                modeButton.setTruncatedSubText(MttResources.getString(R.string.flow_mode_off));
            }
            modeButton.setOnClickListener(this);

            qualityGroup.addView(modeButton);

            // Id 932 makes a click on the row toggle this switch through onClick.
            fitScreenSwitch = new SettingItemView(context, 101, switchFactory);
            fitScreenSwitch.setId(932);
            fitScreenSwitch.showSwitch(true, new QBSwitch.OnSwitchListener()
            {

                @Override
                public void onSwitch(View v, boolean isOn)
                {
                    // Saves the value and notifies the windows, then refreshSettings reloads every
                    // row so each shows its stored value.
                    UserSettingManager.getInstance().setFitScreen(isOn);
                    BrowserWindowManager.getInstance().postMobilePublishingChanged(isOn);
                    refreshSettings();

                    if (args != null)
                    {
                        // The stat event fires only when the page was opened with a "button"
                        // argument of 43 and the switch is turned on. A missing key makes getInt
                        // return 0, so no event.
                        int button = args.getInt("button");
                        if (button == 43 && isOn == true)
                            StatManager.getInstance().statEvent("N353");
                    }
                }

            });
            fitScreenSwitch.setSwitchOn(UserSettingManager.getInstance().getBoolean("Key4FitScreen", false));
            fitScreenSwitch.setText(MttResources.getString(R.string.fit_screen_title));
            fitScreenSwitch.setOnClickListener(this);

            qualityGroup.addView(fitScreenSwitch);
        }
    }

    /**
     * Returns a vertical layout that draws a one-pixel line along its top and bottom edges in the
     * current divider colour. Margins come from the inherited sectionMargin by position: 0 and 2
     * get a top margin only, 1 gets top and bottom, and any other value gets none.
     */
    @Override
    protected QBLinearLayout createSectionLayout(int position)
    {
        QBLinearLayout retLayout = new QBLinearLayout(getContext())
        {

            private int dividerColor = MttResources.getColor(R.color.divider);
            private Paint paint = new Paint();

            public void switchSkin()
            {
                super.switchSkin();
                dividerColor = MttResources.getColor(R.color.divider);
                postInvalidate();
            }

            public void dispatchDraw(Canvas canvas)
            {
                super.dispatchDraw(canvas);
                // The divider colour is read again on every draw, so a skin change shows even if
                // switchSkin is not called.
                dividerColor = MttResources.getColor(R.color.divider);
                RectF r = new RectF();
                paint.setColor(dividerColor);
                r.set(0, getHeight() - 1, getWidth(), getHeight());
                canvas.drawRect(r, paint);
                r.set(0, 0, getWidth(), 1);
                canvas.drawRect(r, paint);
            }

        };

        retLayout.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins set after setLayoutParams still apply, because retLayout holds this same params
        // object.
        retLayout.setLayoutParams(lp);

        if (position == 0)
        { // top
            lp.setMargins(0, sectionMargin, 0, 0);
        }
        else if (position == 1)
        { // middle
            lp.setMargins(0, sectionMargin, 0, sectionMargin);
        }
        else if (position == 2)
        { // bottom
            lp.setMargins(0, sectionMargin, 0, 0);
        }
        else
        { // single
            lp.setMargins(0, 0, 0, 0);
        }
        return retLayout;
    }

    /**
     * Each of the two parts is created only while its field is null, so repeated calls add
     * nothing. clearGroup holds one entry with id 935, which onClick routes to the security
     * launch, and tipText is added after it as the last view.
     */
    void addClearSection(ViewGroup parent)
    {
        if (clearGroup == null)
        {
            clearGroup = createSectionLayout(2);
            SettingItemView sec = new SettingItemView(getContext(), 103, switchFactory);
            sec.setId(935);
            sec.setOnClickListener(this);
            sec.setText(MttResources.getString(R.string.security_entry_title));
            clearGroup.addView(sec);

            parent.addView(clearGroup);
        }

        if (tipText == null)
        {
            tipText = new QBTextView(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = MttResources.getDimen(R.dimen.tip_horizontal_margin);
            lp.rightMargin = lp.leftMargin;
            lp.topMargin = MttResources.getDimen(R.dimen.tip_top_margin);
            lp.bottomMargin = MttResources.getDimen(R.dimen.tip_bottom_margin);
            tipText.setLayoutParams(lp);
            tipText.setGravity(Gravity.LEFT | Gravity.TOP);
            tipText.setIncludeFontPadding(false);
            tipText.setTextColorNormalIntIds(R.color.theme_common_color_c2);
            tipText.setTextSize(MttResources.getDimen(R.dimen.d_21));
            tipText.setText(MttResources.getString(R.string.flow_tip));
            parent.addView(tipText);
        }
    }

    /**
     * Undoes hideItemsAnimated. From 0 to 256 ms the four views slide down by offsetY, and from
     * 256 to 384 ms the quality item fades in. The switch is disabled at the start and turned back
     * on only in the fade's end action, so a toggle cannot start another relative shift while one
     * is running.
     */
    protected void showItemsAnimated()
    {
        if (proxySwitch != null)
        {
            proxySwitch.setEnabled(false);

            if (tipText != null)
                QBViewPropertyAnimator.animate(tipText).setDuration(256).translationYBy(offsetY).start();
            if (clearGroup != null)
                QBViewPropertyAnimator.animate(clearGroup).setDuration(256).translationYBy(offsetY).start();
            if (qualityGroup != null)
                QBViewPropertyAnimator.animate(qualityGroup).setDuration(256).translationYBy(offsetY).start();
            if (dateText != null)
                QBViewPropertyAnimator.animate(dateText).setDuration(256).translationYBy(offsetY).start();

            if (qualityButton != null)
            {
                QBViewPropertyAnimator.animate(qualityButton).setDuration(128).alpha(1).setStartDelay(256).withEndAction(new Runnable()
                {
                    public void run()
                    {
                        qualityButton.setEnabled(true);
                        proxySwitch.setEnabled(true);
                    }
                }).start();
            }
        }
    }

    /**
     * From 0 to 128 ms the disabled quality item fades out. From 128 to 384 ms the four views
     * slide up by offsetY, and the switch is turned back on when tipText's slide ends.
     * translationYBy is relative, so each hide must be matched by one show to bring the views back
     * to their starting positions.
     */
    protected void hideItemsAnimated()
    {
        if (proxySwitch != null)
        {
            proxySwitch.setEnabled(false);
            if (qualityButton != null)
            {
                qualityButton.setEnabled(false);
                QBViewPropertyAnimator.animate(qualityButton).setDuration(128).alpha(0).start();
            }

            if (dateText != null)
                QBViewPropertyAnimator.animate(dateText).setDuration(256).translationYBy(-offsetY).setStartDelay(128).start();

            if (qualityGroup != null)
                QBViewPropertyAnimator.animate(qualityGroup).setDuration(256).translationYBy(-offsetY).setStartDelay(128).start();

            if (clearGroup != null)
                QBViewPropertyAnimator.animate(clearGroup).setDuration(256).translationYBy(-offsetY).setStartDelay(128).start();

            if (tipText != null)
                QBViewPropertyAnimator.animate(tipText).setDuration(256).translationYBy(-offsetY).setStartDelay(128).withEndAction(new Runnable()
                {
                    public void run()
                    {
                        proxySwitch.setEnabled(true);
                    }
                }).start();
        }
    }

    /**
     * Static, so it changes only stored settings and broadcasts, not any view. It sets image
     * quality to 1, ad blocking on, proxy on, fit screen off, and the X5 proxy to whether X5 is
     * enabled, posting each change. postX5ProxyChanged is sent twice, and the second call carries
     * the isX5Enabled value. Last come the reserved message and SettingPanelHelper.resetDefaults.
     */
    public static void resetSettings()
    {
        UserSettingManager.getInstance().setInt("KeyImageQualityOption", 1);
        BrowserWindowManager.getInstance().postImageQualityChanged(1);
        BrowserWindowManager.getInstance().postAdBlockChanged(true);

        UserSettingManager.getInstance().setEnableProxy(true);
        BrowserWindowManager.getInstance().postX5ProxyChanged(true);

        UserSettingManager.getInstance().setFitScreen(false);
        BrowserWindowManager.getInstance().postMobilePublishingChanged(false);

        UserSettingManager.getInstance().setEnableX5Proxy(BrowserFeatureHolder.getInstance().isX5Enabled());
        BrowserWindowManager.getInstance().postX5ProxyChanged(BrowserFeatureHolder.getInstance().isX5Enabled());

        BrowserWindowManager.getInstance().postReservedMessage();

        SettingPanelHelper.resetDefaults();
    }

    @Override
    public void onPause()
    {}

    @Override
    public void onStart()
    {
        // Both onStart and onResume reload the stored values, so the rows show changes made while
        // the page was not showing.
        refreshSettings();
    }

    @Override
    public boolean onBackPressed()
    {
        return false;
    }

    @Override
    public void onResume()
    {
        refreshSettings();
    }

    @Override
    public void onDestroy()
    {}
    /**
     * One timestamp shared by every row in onClick; it is updated only when a click is accepted.
     */
    long lastClickTime = 0;

    @Override
    public void onClick(View v)
    {
        long current = System.currentTimeMillis();
        // Example: clicks at 1000 and 1200 ms. The second is dropped because 200 < 300, and
        // lastClickTime stays 1000, so a click at 1350 passes (350 ms).
        if (current - lastClickTime < clickInterval)
        {
            return;
        }
        
        lastClickTime = current;

        switch (v.getId())
        {
            case 931:
                // This case and case 17 need listener to have been set through setSettingListener.
                listener.showPage(21, null);
                break;

            case 932:

                // A click on the row does the same as tapping the switch itself; the proxy row
                // does the same in case 933.
                fitScreenSwitch.toggleSwitch();

                break;
            case 933:

                proxySwitch.toggleSwitch();

                break;

            case 17:
                listener.showPage(17, null);
                break;
            case 935:
                
                StatManager.getInstance().statEvent("ALNJS1");
                
                
                // Any install state other than UNINSTALL launches the app through
                // ISecurityManager. UNINSTALL instead opens "function/tmsappclose" in a new window
                // through IFrameworkDelegate.
                if (QBContext.getInstance().getService(ISecurityManager.class).getInstallState() != InstallState.UNINSTALL)// 安装
                {
                    QBContext.getInstance().getService(ISecurityManager.class).launchSecurityApp(ContextHolder.getAppContext(), 9633793);
                }
                else
                {// 卸载
                    WindowRequest windowRequest = new WindowRequest("function/tmsappclose")
                            .setParentType(2).setExtras((Bundle) null).setNewWindow(true);
                    QBContext.getInstance().getService(IFrameworkDelegate.class).doLoad(windowRequest);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Maps stored option 0, 1 or 2 to its label, with 1 as the default when unset. Any other
     * stored value returns "".
     */
    String getQualityText()
    {
        String text = "";

        if (UserSettingManager.getInstance().getInt("KeyImageQualityOption", 1) == 0)
        {
            text = MttResources.getString(R.string.image_quality_0);
        }
        else if (UserSettingManager.getInstance().getInt("KeyImageQualityOption", 1) == 1)
        {
            text = MttResources.getString(R.string.image_quality_1);
        }
        else if (UserSettingManager.getInstance().getInt("KeyImageQualityOption", 1) == 2)
        {
            text = MttResources.getString(R.string.image_quality_2);
        }

        return text;
    }

    /**
     * Updates only widgets that exist, so it also works when mobileQQMode is true or X5 is off and
     * only the clear section was built. The keys and defaults match the ones the builders used.
     */
    public void refreshSettings()
    {
        if (UserSettingManager.getInstance() != null)
        {
            if (proxySwitch != null)
                proxySwitch.setSwitchOn(UserSettingManager.getInstance().getBoolean("mKey4EnableX5Proxy", true));
            if (qualityButton != null)
                qualityButton.setTruncatedSubText(this.getQualityText());
            if (fitScreenSwitch != null)
                fitScreenSwitch.setSwitchOn(UserSettingManager.getInstance().getBoolean("Key4FitScreen", false));

            if (modeButton != null)
            {
                if (UserSettingManager.getInstance().isFlowModeEnabled())
                {
                    modeButton.setTruncatedSubText(MttResources.getString(R.string.flow_mode_on));
                }
                else
                {
                    modeButton.setTruncatedSubText(MttResources.getString(R.string.flow_mode_off));
                }
            }
        }
    }
}
