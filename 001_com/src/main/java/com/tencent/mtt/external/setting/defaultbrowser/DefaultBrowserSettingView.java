/*
 * Builds a settings page about the default browser, with a button to make this browser the default
 * and a button to open the current default's app details so its default can be cleared. The
 * constructor picks one of three layouts. A bundle value of 100, or a default package other than
 * the checked one, gives a text hint with a clear button. A default equal to the checked package
 * gives a banner with a clear button. An empty default package gives a guide image with a
 * set-default button. Clicks are routed by view id, and DefaultBrowserManager.needRestore is
 * raised on the set-default click and cleared when a tracked activity resumes while the page is
 * shown.
 */
package com.tencent.mtt.external.setting.defaultbrowser;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.functionwindow.ActivityHandler.ActivityEvent;
import com.tencent.mtt.base.functionwindow.ActivityHandler.ActivityStateListener;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.stat.facade.IUserActionStatServer;
import com.tencent.mtt.base.utils.BitmapTintUtils;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.browser.BrowserFeatureHolder;
import com.tencent.mtt.browser.setting.item.SettingItemView;
import com.tencent.mtt.browser.setting.manager.SkinManager;
import com.tencent.mtt.external.setting.facade.IRotateScreenManagerService;
import com.tencent.mtt.external.setting.facade.SettingPage;
import com.tencent.mtt.external.setting.inhost.DefaultBrowserManager;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewHelper;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.xiafan.R;


/**
 * Acts as click handler for its own buttons and as an activity state listener, registered only
 * between onShow and onDismiss.
 */
public class DefaultBrowserSettingView extends SettingPage implements View.OnClickListener, ActivityStateListener {

    private QBTextView mTitleView;
    private QBTextView mSummaryView;
    /**
     * Holds the type passed to createItem (or 1 from addAppHintItem). createItem reuses it as the
     * button's view id, which onClick switches on. It stays -1 when addTextItem is the only
     * builder run.
     */
    private int mItemType = -1;
    /**
     * Group that holds the image and text views; it is created by createItem or addAppHintItem and
     * never by addTextItem.
     */
    private QBLinearLayout mContainer;

    public DefaultBrowserSettingView(Context context, Bundle bundle) {
        super(context);
        // Clears any pending restore flag so a fresh page starts with no outstanding set-default
        // request.
        DefaultBrowserManager.needRestore = false;
        int curPage = 0;
        if (bundle != null) {
            // Bundle.getInt returns 0 when the key is absent, so a missing key falls through to
            // setupItems.
            curPage = bundle.getInt("showSecondView");
        }
        // 100 skips the package lookup and shows the hint that another browser is the default.
        if (100 == curPage) {
            addTextItem(ResourceUtils.getString(R.string.other_browser_default_hint), 2);
        } else {
            setupItems();
        }
    }

    /**
     * Chooses the layout from the default browser package. A package equal to the checked string
     * gives the already-default banner, any other non-empty package gives the other-browser hint,
     * and an empty one gives a set-default guide.
     */
    private void setupItems() {
        String appToLaunch = BrowserFeatureHolder.getInstance().getDefaultBrowserPackage();
        if (!TextUtils.isEmpty(appToLaunch)) {
            if (appToLaunch.equalsIgnoreCase("com.tencent.xiafan")) {
                addAppHintItem();
            } else {
                addTextItem(ResourceUtils.getString(R.string.other_browser_default_hint), 2);
            }
        } else {
            // Tablets are checked first, so a tablet on SDK 17 or later still gets the tablet
            // image and the plain title and summary.
            if (ScreenUtils.isTablet()) {
                createItem(ResourceUtils.getBitmap(R.drawable.default_browser_guide_tablet), ResourceUtils.getString(R.string.set_default_title), ResourceUtils.getString(R.string.set_default_summary), 0);
            } else if (ScreenUtils.getSdkVersion() > 16) {
                createItem(ResourceUtils.getBitmap(R.drawable.default_browser_guide_v17), ResourceUtils.getString(R.string.set_default_title_v17), ResourceUtils.getString(R.string.set_default_summary_v17), 0);
            } else {
                createItem(ResourceUtils.getBitmap(R.drawable.default_browser_guide), ResourceUtils.getString(R.string.set_default_title), ResourceUtils.getString(R.string.set_default_summary), 0);
            }
        }
    }

    /**
     * Builds a guide block (image, title, optional summary) plus a full-width button whose id
     * equals type. The margins depend on type: type 0 pads the text so the block reaches
     * guide_item_height, and other types use the alternate image margins.
     */
    private void createItem(Bitmap image, String title, String summary, int type) {
        mItemType = type;
        mContainer = createItemGroup(0);
        mContainer.setBackgroundNormalPressIntIds(0, R.color.item_pressed_bg, 0, 0);
        BitmapDrawable drawable = null;
        QBImageView image1 = null;
        LinearLayout.LayoutParams image1lp = null, title1lp, summary1lp;
        int height = 0;
        // A null image falls back to the banner, so drawable is never null past this chain.
        if (image == null) {
            drawable = new BitmapDrawable(ResourceUtils.getBitmap(R.drawable.default_browser_banner));
            drawable.setTargetDensity(ResourceUtils.getDensityDpi());
        } else if (SkinManager.getInstance().hasWallpaperSkin){
            drawable = new BitmapDrawable(BitmapTintUtils.applyTint(image, ResourceUtils.getColor(R.color.wallpaper_tint)));
            drawable.setTargetDensity(ResourceUtils.getDensityDpi());
        } else {
            drawable = new BitmapDrawable(image);
            drawable.setTargetDensity(ResourceUtils.getDensityDpi());
        }

        // The action button draws a one-pixel divider along its top and bottom edges after its
        // content is drawn.
        QBTextView item = new QBTextView(getContext()) {

            @Override
            protected void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);
                // divider lines at the bottom and top edges
                RectF rectf = new RectF();
                Paint paint = new Paint();
                paint.setColor(ResourceUtils.getColor(R.color.divider_line));
                rectf.set(0, getHeight() - 1, getWidth(), getHeight());
                canvas.drawRect(rectf, paint);
                rectf.set(0, 0, getWidth(), 1);
                canvas.drawRect(rectf, paint);
            }

        };

        if (drawable != null) {
            image1 = new QBImageView(getContext());
            image1.setImageDrawable(drawable);
            // The image is drawn at half opacity on the default skin and fully opaque on any other
            // skin.
            ViewHelper.setAlpha(image1, SkinManager.getInstance().isDefaultSkin() ? 0.5f : 1);
            height = drawable.getIntrinsicHeight();
            image1lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
            LogUtils.d("DefaultBrowserSettingView", "createItem() height: " + height);
        }
        title1lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        summary1lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        mTitleView = new QBTextView(getContext());
        mTitleView.setTextColor(ResourceUtils.getColor(R.color.setting_text));
        mTitleView.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.setting_text_size));
        mTitleView.setText(title);
        mTitleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        mSummaryView = new QBTextView(getContext());
        mSummaryView.setTextColor(ResourceUtils.getColor(R.color.setting_text));
        mSummaryView.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.setting_text_size));
        mSummaryView.setText(summary);
        mSummaryView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        if (mItemType == 0) {
            int margin = 0;
            if (image1 != null) {
                image1lp.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.guide_image_margin);
                image1lp.bottomMargin = ResourceUtils.getDimensionPixelSize(R.dimen.guide_image_margin);
                // The bottom margin fills the block up to guide_item_height. For example, with
                // item height 200, title top margin 20, image height 120 and image margin 10, the
                // margin is 200 - 20 - 120 - 10 = 50. It can go negative if the image is taller
                // than the space left.
                margin = ResourceUtils.getDimensionPixelSize(R.dimen.guide_item_height) - ResourceUtils.getDimensionPixelSize(R.dimen.guide_title_top_margin) - drawable.getIntrinsicHeight() - ResourceUtils.getDimensionPixelSize(R.dimen.guide_image_margin);
                title1lp.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.guide_title_top_margin);
            }

            // The filler margin goes under the last text view shown: the title when there is no
            // summary, otherwise the summary.
            if (summary == null) {
                title1lp.bottomMargin = margin;
            } else {
                summary1lp.bottomMargin = margin;
            }
            item.setText(ResourceUtils.getString(R.string.set_default_browser));
        } else {
            int margin = 0;
            if (image1 != null) {
                image1lp.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.guide_image_top_margin_alt);
                image1lp.bottomMargin = ResourceUtils.getDimensionPixelSize(R.dimen.guide_image_margin);
                margin = ResourceUtils.getDimensionPixelSize(R.dimen.guide_item_height) - ResourceUtils.getDimensionPixelSize(R.dimen.guide_title_top_margin_alt) - drawable.getIntrinsicHeight() - ResourceUtils.getDimensionPixelSize(R.dimen.guide_image_top_margin_alt);
            }
            // Type 2 labels the button for clearing another browser's default, and any other
            // non-zero type uses the generic clear label.
            if (mItemType == 2) {
                item.setText(ResourceUtils.getString(R.string.clear_other_default));
            } else {
                item.setText(ResourceUtils.getString(R.string.clear_default));
            }
            if (summary == null) {
                title1lp.bottomMargin = ResourceUtils.getDimensionPixelSize(R.dimen.guide_image_margin);
            }
        }

        if (image1 != null) {
            image1.setLayoutParams(image1lp);
            mContainer.addView(image1);
        }

        QBLinearLayout container = new QBLinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        // Non-zero types inset the text column by an eighth of the image width on each side, e.g.
        // a 400-pixel-wide image gives 50-pixel side margins.
        if (mItemType != 0) {
            params.rightMargin = drawable.getIntrinsicWidth() / 8;
            params.leftMargin = drawable.getIntrinsicWidth() / 8;
        }
        mContainer.addView(container, params);

        mTitleView.setLayoutParams(title1lp);
        container.addView(mTitleView);

        mSummaryView.setLayoutParams(summary1lp);
        // The summary view is configured for every type but only added to the layout for type 0.
        if (mItemType == 0) {
            container.addView(mSummaryView);
        }

        addView(mContainer);

        // The id doubles as the action selector in onClick: 0 opens the chooser, and 2 opens app
        // details.
        item.setId(mItemType);
        item.setOnClickListener(this);
        item.setGravity(Gravity.CENTER);
        item.setTextColorNormalIds(R.color.button_text);
        item.setBackgroundNormalPressIntIds(0, R.color.item_pressed_bg, 0, 0);
        item.setFocusable(true);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ResourceUtils.getDimensionPixelOffset(R.dimen.setting_button_height));
        lp.topMargin = mItemTopMargin;
        lp.bottomMargin = mItemBottomMargin;
        item.setLayoutParams(lp);
        addView(item);
    }

    /**
     * Adds a clear-default button with id 3 and puts the given text below it as a description. The
     * type argument does not affect what is built.
     */
    private void addTextItem(String title, int type) {
        SettingItemView item2 = new SettingItemView(getContext(), 103, mItemTheme);
        item2.setId(3);
        item2.setText(ResourceUtils.getString(R.string.clear_default));
        item2.setOnClickListener(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ResourceUtils.getDimensionPixelOffset(R.dimen.setting_button_height));
        params.topMargin = mItemTopMargin;
        addView(item2, params);

        QBTextView item1 = createDescriptionView();
        item1.setText(title);
        addView(item1);
    }

    /**
     * Shows the already-default banner and message, then a clear-default button with id 3.
     * mItemType is set to 1 here, but no view gets that id.
     */
    private void addAppHintItem() {
        mItemType = 1;
        Drawable drawable = ResourceUtils.getDrawable(R.drawable.default_browser_banner);
        mContainer = createItemGroup(0);
        mContainer.setBackgroundNormalPressIntIds(0, R.color.item_pressed_bg, 0, 0);

        if (drawable != null) {
            QBImageView image = new QBImageView(getContext());
            image.setImageDrawable(drawable);
            ViewHelper.setAlpha(image, SkinManager.getInstance().isDefaultSkin() ? 0.5f : 1);
            // Height follows the drawable's intrinsic height so the banner is not stretched
            // vertically.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, drawable.getIntrinsicHeight());
            lp.topMargin = ResourceUtils.getDimensionPixelOffset(R.dimen.hint_image_top_margin);
            image.setLayoutParams(lp);
            mContainer.addView(image);
        }

        QBTextView title = new QBTextView(getContext());
        title.setTextColorNormalIds(R.color.setting_text);
        title.setTextSize(ResourceUtils.getDimensionPixelOffset(R.dimen.setting_text_size));
        title.setText(ResourceUtils.getString(R.string.already_default_hint));
        title.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.hint_text_top_margin);
        lp.bottomMargin = ResourceUtils.getDimensionPixelSize(R.dimen.hint_text_bottom_margin);
        mContainer.addView(title, lp);

        addView(mContainer);

        SettingItemView item2 = new SettingItemView(getContext(), 103, mItemTheme);
        item2.setId(3);
        item2.setText(ResourceUtils.getString(R.string.clear_default));
        item2.setOnClickListener(this);
        FrameLayout.LayoutParams llp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ResourceUtils.getDimensionPixelOffset(R.dimen.setting_button_height));
        llp.topMargin = mItemTopMargin;
        llp.bottomMargin = mItemBottomMargin;
        addView(item2, llp);
    }

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        // ignore clicks that follow the previous one within 300 ms
        if (currentTime - mLastClickTime > 300) {
            mLastClickTime = currentTime;
            switch (v.getId()) {
                case 0:
                    QBContext.getInstance().getService(IUserActionStatServer.class).statUserAction(372);
                    // Raised before the chooser opens; onActivityState lowers it again on the next
                    // activity resume while this page is listening.
                    DefaultBrowserManager.needRestore = true;
                    if (DefaultBrowserManager.needRestore) {
                        IRotateScreenManagerService service = QBContext.getInstance().getService(IRotateScreenManagerService.class);
                        if (service != null) {
                            // The rotation request is skipped when the service is not registered.
                            service.requestRotate(null, 5, 2);
                        }

                    }
                    openDefaultBrowserSettings();
                    StatManager.getInstance().statUserBehavior("AWNM4");
                    break;
                case 2:
                // Both ids open the details screen of whatever package is the current default, not
                // of this app.
                case 3:
                    openAppDetails();
                    break;
            }
        }
    }

    /**
     * Looks up the current default browser package and, when it is non-empty, opens its system app
     * details screen. An uninstalled package makes getApplicationInfo throw NameNotFoundException,
     * so the details screen is not opened. A missing settings screen is caught as
     * ActivityNotFoundException.
     */
    private void openAppDetails() {
        String appToLaunch = BrowserFeatureHolder.getInstance().getDefaultBrowserPackage();
        if (!TextUtils.isEmpty(appToLaunch)) {
            Activity activity = ActivityHandler.getInstance().getRecordActivity();
            PackageManager packageManager = activity.getPackageManager();
            try {
                ApplicationInfo app = packageManager.getApplicationInfo(appToLaunch, 0);
                if (app != null) {
                    // The application label is only logged; it does not affect which screen opens.
                    Log.d("DefaultBrowserSettingView", "component name:" + packageManager.getApplicationLabel(app));
                }
                openAppDetailsSettings(activity, appToLaunch);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds an intent for the app details screen of packageName. SDK 9 and above use the public
     * details action with a package: URI. Older versions target the settings component directly
     * and pass the package as an extra whose key depends on the version. The intent is started
     * from the recorded activity, and the context argument is not used.
     */
    public static void openAppDetailsSettings(Context context, String packageName) {
        Intent intent = new Intent();
        String pkgName = "com.android.settings.ApplicationPkgName";
        if (ScreenUtils.getSdkVersion() >= 9) {
            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", packageName, null));
        } else {
            if (ScreenUtils.getSdkVersion() == 8) {
                // SDK 8 expects the "pkg" extra key, and earlier versions keep the default key set
                // above.
                pkgName = "pkg";
            }
            intent.setAction("android.intent.action.VIEW");
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra(pkgName, packageName);
        }
        // NO_HISTORY keeps the settings screen off the back stack once the user leaves it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        Activity activity = ActivityHandler.getInstance().getRecordActivity();
        if (activity != null) {
            activity.startActivity(intent);
        }
    }

    /**
     * Sends a browsable VIEW intent for a resource URL straight to the system resolver activity,
     * so the user gets a chooser instead of the current default opening the link. The URL resource
     * and resolver class depend on a feature flag and on the ROM check.
     */
    private void openDefaultBrowserSettings() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        if (BrowserFeatureHolder.getInstance().usePrimaryDefaultBrowserUrl()) {
            intent.setData(Uri.parse(ResourceUtils.getString(R.string.default_browser_url)));
        } else {
            intent.setData(Uri.parse(ResourceUtils.getString(R.string.default_browser_url_alt)));
        }

        if (ScreenUtils.isTencentRom()) {
            intent.setComponent(new ComponentName("android", "com.tencent.qrom.app.TencentResolverActivity"));
        } else {
            intent.setComponent(new ComponentName("android", "com.android.internal.app.ResolverActivity"));
        }
        // Extra passed along to the resolver with the set_default_browser request.
        intent.putExtra("set_default_browser", true);

        try {
            // Throwable is caught so a missing resolver component on some ROMs is logged instead
            // of crashing the page.
            ActivityHandler.getInstance().getCurrentActivity().startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onShow() {
        super.onShow();
        // Listening starts only while the page is shown; onDismiss removes the listener, so
        // resumes after dismissal leave needRestore untouched.
        ActivityHandler.getInstance().addActivityStateListener(this);
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        ActivityHandler.getInstance().removeActivityStateListener(this);
    }

    @Override
    public void onActivityState(QbActivityBase activity, ActivityEvent event) {
        // Only resume events matter here; returning to an activity after the chooser clears the
        // pending restore request.
        if (event == ActivityEvent.onResume) {
            DefaultBrowserManager.needRestore = false;
        }
    }
}
