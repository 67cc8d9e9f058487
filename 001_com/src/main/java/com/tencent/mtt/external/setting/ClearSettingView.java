/*
 * Builds a settings page of checkable items, one per kind of browsing data, plus a clear button
 * and a tip text, and clears the selected kinds once the user confirms. Each item's state lives in
 * a UserSettingManager boolean key. onCheckedChanged writes that key, and refreshClearButton
 * enables the button only while at least one key is true. The button opens a confirmation dialog
 * whose confirming button runs clearData, which reads the same keys on an IO thread and clears
 * each selected kind. Every key is read with the same default in addItems, refreshClearButton and
 * clearData, so a changed default must be changed in all three places.
 */
package com.tencent.mtt.external.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.tencent.common.imagecache.ImageCacheManager;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.dialog.DialogBuilder;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.stat.facade.IUserActionStatServer;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.browser.BrowserFeatureHolder;
import com.tencent.mtt.browser.homepage.facade.IHomePageService;
import com.tencent.mtt.browser.setting.item.SettingItemConfig;
import com.tencent.mtt.browser.setting.item.SettingItemView;
import com.tencent.mtt.browser.setting.manager.UserSettingManager;
import com.tencent.mtt.browser.video.facade.IVideoService;
import com.tencent.mtt.businesscenter.facade.IHostService;
import com.tencent.mtt.external.read.facade.IReadService;
import com.tencent.mtt.external.setting.facade.SettingPage;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.BaseSettings;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;

import app.resources.alias.ResourceAliasesC;
import app.resources.alias.ResourceAliasesD;
import com.tencent.xiafan.R;

/**
 * The view ids set in addItems are also the cases in onClick: small ids for the checkable items
 * (for example 0 for clear history and 9 for the novel item) and 100 for the clear button. A new
 * item needs an id not yet taken and a matching case.
 */
final class ClearSettingView extends SettingPage implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Item views are created by addItems and stay null until then; geolocationItem stays null for
     * good when geolocation is not supported.
     */
    SettingItemView clearHistoryItem;
    SettingItemView browsingHistoryItem;
    SettingItemView passwordItem;
    SettingItemView bufferItem;
    SettingItemView cookieItem;
    SettingItemView offenVisitedItem;
    SettingItemView clearDataItem;
    SettingItemView geolocationItem;
    SettingItemView videoRecordItem;
    SettingItemView novelTmpItem;
    QBTextView tipView;

    /**
     * Read once in the constructor. It decides whether the geolocation item is added, and whether
     * its key is counted by refreshClearButton and acted on by clearData.
     */
    boolean geolocationSupported = false;
    private SettingItemConfig itemConfig = SettingItemConfig.getInstance();

    public ClearSettingView(Context context, Bundle bundle) {
        super(context);
        // Must be set before addItems runs, because addItems reads it to choose the novel item's
        // style and to decide whether to add the geolocation item.
        this.geolocationSupported = BrowserFeatureHolder.getInstance().isGeolocationSupported();
        addItems(context);
    }

    /**
     * Creates and adds the views in display order, and each null check keeps an existing view from
     * being added twice. Each checkable item takes its first checked state from its stored key.
     * For example, clear history starts checked when its key was never stored because its default
     * is true, while passwords starts unchecked with default false.
     */
    private void addItems(final Context context) {

        if (clearHistoryItem == null) {

            clearHistoryItem = new SettingItemView(getContext(), 102, 100, itemConfig);
            // The listener is attached before setChecked. If setChecked notifies it,
            // onCheckedChanged stores the value just read, so the stored setting does not change.
            clearHistoryItem.setOnCheckedChangeListener(this);
            clearHistoryItem.setChecked(UserSettingManager.getInstance().getBoolean("mKey4clearHistoryChecked", true));
            clearHistoryItem.setId(0);
            clearHistoryItem.setOnClickListener(this);
            clearHistoryItem.setText(ResourceUtils.getString(R.string.settingClearHistory));
            // Only this first item and the clear button get a payState top margin.
            clearHistoryItem.setMargins(0, payState, 0, 0);
            addView(clearHistoryItem);
        }

        if (browsingHistoryItem == null) {
            browsingHistoryItem = new SettingItemView(getContext(), 102, 101, itemConfig);
            browsingHistoryItem.setOnCheckedChangeListener(this);
            browsingHistoryItem.setChecked(UserSettingManager.getInstance().getBoolean("mKey4browsingHistoryChecked", true));
            browsingHistoryItem.setId(1);
            browsingHistoryItem.setOnClickListener(this);
            browsingHistoryItem.setText(ResourceUtils.getString(R.string.settingClearBrowsingHistory));
            addView(browsingHistoryItem);
        }

        if (offenVisitedItem == null) {
            offenVisitedItem = new SettingItemView(getContext(), 102, 101, itemConfig);
            offenVisitedItem.setOnCheckedChangeListener(this);
            offenVisitedItem.setChecked(UserSettingManager.getInstance().getBoolean("mKey4offenvisitedChecked", false));
            offenVisitedItem.setId(6);
            offenVisitedItem.setOnClickListener(this);
            offenVisitedItem.setText(ResourceUtils.getString(R.string.settingClearOftenVisited));
            addView(offenVisitedItem);
        }

        if (passwordItem == null) {
            passwordItem = new SettingItemView(getContext(), 102, 101, itemConfig);
            passwordItem.setOnCheckedChangeListener(this);
            passwordItem.setChecked(UserSettingManager.getInstance().getBoolean("mKey4passwordChecked", false));
            passwordItem.setId(2);
            passwordItem.setOnClickListener(this);
            passwordItem.setText(ResourceUtils.getString(R.string.settingClearPasswords));
            addView(passwordItem);
        }

        if (bufferItem == null) {

            bufferItem = new SettingItemView(getContext(), 102, 101, itemConfig);
            bufferItem.setOnCheckedChangeListener(this);
            bufferItem.setChecked(UserSettingManager.getInstance().getBoolean("mKey4bufferChecked", true));
            bufferItem.setId(3);
            bufferItem.setOnClickListener(this);
            bufferItem.setText(ResourceUtils.getString(R.string.settingClearCache));
            addView(bufferItem);
        }

        if (cookieItem == null) {
            cookieItem = new SettingItemView(getContext(), 102, 101, itemConfig);
            cookieItem.setOnCheckedChangeListener(this);
            cookieItem.setChecked(UserSettingManager.getInstance().getBoolean("mKey4cookieChecked", false));
            cookieItem.setId(4);
            cookieItem.setOnClickListener(this);
            cookieItem.setText(ResourceUtils.getString(R.string.settingClearCookies));
            addView(cookieItem);
        }

        if (videoRecordItem == null) {

            videoRecordItem = new SettingItemView(getContext(), 102, 101, itemConfig);
            videoRecordItem.setOnCheckedChangeListener(this);
            videoRecordItem.setChecked(UserSettingManager.getInstance().getBoolean("mKey4videoRecordChecked", false));
            videoRecordItem.setId(8);
            videoRecordItem.setOnClickListener(this);
            videoRecordItem.setText(ResourceUtils.getString(R.string.settingClearVideoRecords));
            addView(videoRecordItem);
        }

        if (novelTmpItem == null) {
            // The novel item is the last of the group unless the geolocation item follows it
            novelTmpItem = new SettingItemView(getContext(), 102, geolocationSupported ? 101 : 102, itemConfig);
            novelTmpItem.setOnCheckedChangeListener(this);
            novelTmpItem.setChecked(UserSettingManager.getInstance().getBoolean("mKey4novelTmpChecked", false));
            novelTmpItem.setId(9);
            novelTmpItem.setOnClickListener(this);
            novelTmpItem.setText(ResourceUtils.getString(R.string.settingClearNovelTemp));
            addView(novelTmpItem);
        }

        // The geolocation item is added only when supported; otherwise its field stays null and
        // its key is ignored everywhere else on this page.
        if (geolocationSupported) {
            if (geolocationItem == null) {
                geolocationItem = new SettingItemView(getContext(), 102, 102, itemConfig);
                geolocationItem.setOnCheckedChangeListener(this);
                geolocationItem.setChecked(UserSettingManager.getInstance().getBoolean("mKey4GeolocationPermissionChecked", false));
                geolocationItem.setId(7);
                geolocationItem.setOnClickListener(this);
                geolocationItem.setText(ResourceUtils.getString(R.string.settingClearGeolocation));
                addView(geolocationItem);
            }
        }

        // The clear button gets no checked-change listener; its id 100 sends clicks to the
        // confirmation branch of onClick.
        if (clearDataItem == null) {
            clearDataItem = new SettingItemView(getContext(), 101, 103, itemConfig);
            clearDataItem.setId(100);
            clearDataItem.setOnClickListener(this);

            // Separate normal and disabled colors let the text follow the enabled state that
            // refreshClearButton sets.
            clearDataItem.contentView.normalColorId = ResourceAliasesC.resAliasC07;
            clearDataItem.contentView.disabledColorId = ResourceAliasesC.resAliasC04;
            clearDataItem.contentView.textColor = ResourceUtils.getColor(ResourceAliasesC.resAliasC07);
            // Called only once clearDataItem is assigned, since refreshClearButton does nothing
            // while the button is null. The items above were created without a refresh because the
            // button did not exist yet.
            refreshClearButton();
            clearDataItem.setText(ResourceUtils.getString(R.string.settingClearButton));
            clearDataItem.setMargins(0, payState, 0, 0);
            addView(clearDataItem);
        }

        if (tipView == null) {
            tipView = new QBTextView(getContext());
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -2);
            // The tip gets the same horizontal margin on both sides and payState below it.
            lp.setMargins(ResourceUtils.getDimensionPixelSize(R.dimen.settingTipHorizontalMargin), ResourceUtils.getDimensionPixelSize(R.dimen.settingTipTopMargin), ResourceUtils.getDimensionPixelSize(R.dimen.settingTipHorizontalMargin), payState);
            tipView.setLayoutParams(lp);
            tipView.setGravity(Gravity.LEFT);
            tipView.setTextSize(ResourceUtils.getDimension(ResourceAliasesD.resAliasD157));
            tipView.setTextColor(ResourceUtils.getColor(ResourceAliasesC.resAliasC36));
            tipView.setText(ResourceUtils.getString(R.string.settingClearTip));
            addView(tipView);
        }
    }

    /**
     * Enables the clear button when any stored key is true and disables it otherwise; it reads the
     * stored settings, not the checkbox views. The non-short-circuit | reads every key but gives
     * the same result as ||. For example, with every key false except cookies, enable is true;
     * with all keys false, the button is disabled.
     */
    private void refreshClearButton() {
        if (clearDataItem != null) {
            boolean enable = UserSettingManager.getInstance().getBoolean("mKey4clearHistoryChecked", true)
                    | UserSettingManager.getInstance().getBoolean("mKey4browsingHistoryChecked", true)
                    | UserSettingManager.getInstance().getBoolean("mKey4passwordChecked", false)
                    | UserSettingManager.getInstance().getBoolean("mKey4bufferChecked", true)
                    | UserSettingManager.getInstance().getBoolean("mKey4cookieChecked", false)
                    | UserSettingManager.getInstance().getBoolean("mKey4offenvisitedChecked", false)
                    | UserSettingManager.getInstance().getBoolean("mKey4videoRecordChecked", false)
                    | UserSettingManager.getInstance().getBoolean("mKey4novelTmpChecked", false);

            // The geolocation key only counts when the item exists, so a stored true cannot keep
            // the button enabled on a page without that item.
            if (geolocationSupported) {
                enable |= UserSettingManager.getInstance().getBoolean("mKey4GeolocationPermissionChecked", false);
            }
            clearDataItem.setEnabled(enable);
        }
    }

    /**
     * Dispatches on the view id set in addItems. For the items, flipping the checkbox is what
     * stores the new value, through onCheckedChanged. refreshClearButton reads the stored keys
     * afterwards, so the button follows that write.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case 100: {
                // The click is reported before the dialog is shown, so it counts even if the user
                // then cancels.
                QBContext.getInstance().getService(IUserActionStatServer.class).reportAction(370);
                DialogBuilder builder = new DialogBuilder();
                String message = ResourceUtils.getString(R.string.settingClearConfirmMessage);
                builder.setTitle(null);
                builder.setMessage(message, 2);
                builder.setNegativeButtonText(ResourceUtils.getString(R.string.cancelText));
                builder.setPositiveButtonText(ResourceUtils.getString(R.string.settingClearConfirm));
                // Only a dialog button whose id is 100 starts clearing; a click on any other
                // button does nothing here.
                builder.setButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case 100: {
                                clearData();
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                    }
                });
                // Nothing is cleared until the confirming button is pressed.
                builder.create().show();
                break;
            }
            case 0: {
                clearHistoryItem.setChecked(!clearHistoryItem.isChecked());
                refreshClearButton();
                break;
            }
            case 1: {
                browsingHistoryItem.setChecked(!browsingHistoryItem.isChecked());
                refreshClearButton();
                break;
            }
            case 2: {
                passwordItem.setChecked(!passwordItem.isChecked());
                refreshClearButton();
                break;
            }
            case 3: {
                bufferItem.setChecked(!bufferItem.isChecked());
                refreshClearButton();
                break;
            }
            case 4: {
                cookieItem.setChecked(!cookieItem.isChecked());
                refreshClearButton();
                break;
            }
            case 6: {
                offenVisitedItem.setChecked(!offenVisitedItem.isChecked());
                refreshClearButton();
                break;
            }
            // Only reachable when geolocation is supported, since the item with id 7 is otherwise
            // never added.
            case 7: {
                geolocationItem.setChecked(!geolocationItem.isChecked());
                refreshClearButton();
                break;
            }
            case 8: {
                videoRecordItem.setChecked(!videoRecordItem.isChecked());
                refreshClearButton();
                break;
            }
            case 9: {
                novelTmpItem.setChecked(!novelTmpItem.isChecked());
                refreshClearButton();
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Posts the clearing to the IO executor and returns at once. The task reads each stored key
     * again rather than the checkboxes. Most kinds are wrapped in their own try, so one failing
     * clear does not stop the next. cleared records whether anything succeeded and decides the
     * toast. For example, if only passwords is selected and clearPasswords throws, cleared stays
     * false and no toast appears.
     */
    void clearData() {
        BrowserExecutorSupplier.postForIoTasks(new BrowserExecutorSupplier.BackgroundRunable() {
            @Override
            public void doRun() {

                boolean cleared = false;
                try {
                    if (UserSettingManager.getInstance().getBoolean("mKey4clearHistoryChecked", true)) {
                        try {
                            BrowserFeatureHolder.getInstance().clearHistory();
                            cleared = true;
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }

                    // The browsing history key clears the records held by FileRecordManager.
                    if (UserSettingManager.getInstance().getBoolean("mKey4browsingHistoryChecked", true)) {
                        try {
                            com.tencent.mtt.browser.file.FileRecordManager.getInstance().clearRecords();
                            cleared = true;
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }

                    // Selecting this kind is enough on its own to make the completion toast
                    // appear.
                    if (UserSettingManager.getInstance().getBoolean("mKey4offenvisitedChecked", false)) {
                        cleared = true;
                    }

                    if (UserSettingManager.getInstance().getBoolean("mKey4passwordChecked", false)) {
                        try {
                            BrowserFeatureHolder.getInstance().clearPasswords();
                            cleared = true;
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }

                    // All cache clears share one try, so an exception skips the rest of this block
                    // and leaves cleared unset by it. The video service may be absent, hence the
                    // null check. The home page cache is cleared only when the layout is not the
                    // phone layout.
                    if (UserSettingManager.getInstance().getBoolean("mKey4bufferChecked", true)) {
                        try {
                            ImageCacheManager.getInstance().clearAllCachesL2();
                            BrowserFeatureHolder.getInstance().clearCache();
                            BrowserFeatureHolder.getInstance().clearWebViewCache();
                            QBContext.getInstance().getService(IHostService.class).clearShowWifiLoginHistory();
                            com.tencent.mtt.external.setting.cache.CacheManager.getInstance().clearCache();

                            IVideoService videoService = QBContext.getInstance().getService(IVideoService.class);
                            if (videoService != null) {
                                videoService.clearCache();
                            }
                            if (!BaseSettings.getInstance().isPhoneLayout()) {
                                QBContext.getInstance().getService(IHomePageService.class).clearCache((byte) 2);
                            }
                            QBContext.getInstance().getService(IReadService.class).clearCache();

                            cleared = true;
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }

                    // cleared is set right after the browser cookies are cleared, so it stays true
                    // even if the home page cookie clear then throws.
                    if (UserSettingManager.getInstance().getBoolean("mKey4cookieChecked", false)) {
                        try {
                            BrowserFeatureHolder.getInstance().clearCookies();
                            cleared = true;

                            QBContext.getInstance().getService(IHomePageService.class).clearCookies();
                            cleared = true;
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }

                    // Checked only when supported, matching refreshClearButton, so a stored true
                    // is ignored when the item is not shown.
                    if (geolocationSupported) {
                        if (UserSettingManager.getInstance().getBoolean("mKey4GeolocationPermissionChecked", false)) {
                            try {
                                BrowserFeatureHolder.getInstance().clearGeolocationPermissions();
                                cleared = true;

                                StatManager.getInstance().statUserAction("AWNL105");
                                cleared = true;
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }
                    }

                    // This block has no try of its own, so an exception here goes to the outer
                    // catch, which skips the toast even if earlier kinds were cleared. It clears
                    // the same FileRecordManager records as the browsing history key, then clears
                    // the video play history when the service is present.
                    if (UserSettingManager.getInstance().getBoolean("mKey4videoRecordChecked", false)) {
                        com.tencent.mtt.browser.file.FileRecordManager.getInstance().clearRecords();
                        cleared = true;
                        IVideoService videoService = QBContext.getInstance().getService(IVideoService.class);
                        if (videoService != null) {
                            videoService.clearPlayHistory();
                        }
                    }

                    if (UserSettingManager.getInstance().getBoolean("mKey4novelTmpChecked", false)) {}

                    // The toast appears when at least one kind set cleared.
                    if (cleared) {
                        MttToaster.show(ResourceUtils.getString(R.string.settingClearDone), Toast.LENGTH_SHORT);
                    }

                } catch (Exception exception) {
                    LogUtils.e("ClearSettingView", exception);
                }
            }
        });
    }

    /**
     * Finds which item changed by comparing the button's parent with each item view, so each
     * item's button must sit directly inside its SettingItemView. A button matching no item stores
     * nothing, but the clear button is still refreshed.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if (buttonView.getParent() == clearHistoryItem) {
            UserSettingManager.getInstance().setBoolean("mKey4clearHistoryChecked", isChecked);
        } else if (buttonView.getParent() == browsingHistoryItem) {
            UserSettingManager.getInstance().setBoolean("mKey4browsingHistoryChecked", isChecked);
        } else if (buttonView.getParent() == passwordItem) {
            UserSettingManager.getInstance().setBoolean("mKey4passwordChecked", isChecked);
        } else if (buttonView.getParent() == bufferItem) {
            UserSettingManager.getInstance().setBoolean("mKey4bufferChecked", isChecked);
        } else if (buttonView.getParent() == cookieItem) {
            UserSettingManager.getInstance().setBoolean("mKey4cookieChecked", isChecked);
        } else if (buttonView.getParent() == geolocationItem) {
            UserSettingManager.getInstance().setBoolean("mKey4GeolocationPermissionChecked", isChecked);
        } else if (buttonView.getParent() == offenVisitedItem) {
            UserSettingManager.getInstance().setBoolean("mKey4offenvisitedChecked", isChecked);
        } else if (buttonView.getParent() == videoRecordItem) {
            UserSettingManager.getInstance().setBoolean("mKey4videoRecordChecked", isChecked);
        } else if (buttonView.getParent() == novelTmpItem) {
            UserSettingManager.getInstance().setBoolean("mKey4novelTmpChecked", isChecked);
        }
        refreshClearButton();
    }
}
