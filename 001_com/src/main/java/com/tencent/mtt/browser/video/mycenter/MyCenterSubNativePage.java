/*
 * Hosts one of six sub-pages of a personal center inside a native page, chosen by an integer type
 * passed to the constructor. Types 1 and 2 show a video list directly. Types 3 to 6 wrap a
 * settings, feedback, upgrade or about view in a light window frame whose title bar has a close
 * button. When the content is a WebPageControl it is kept in subPage, and back navigation, the
 * back check and destroy are forwarded to it; otherwise back handling falls back to NativePage.
 */
package com.tencent.mtt.browser.video.mycenter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.nativeframework.NativePage;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.browser.video.feedsvideo.page.AboutView;
import com.tencent.mtt.browser.video.feedsvideo.page.FeedsWebPanel;
import com.tencent.mtt.browser.video.feedsvideo.page.SettingsView;
import com.tencent.mtt.browser.video.feedsvideo.page.UpgradeHintView;
import com.tencent.mtt.browser.video.feedsvideo.page.WebPageControl;
import com.tencent.mtt.browser.video.feedsvideo.adapter.VideoListPage;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.browser.window.templayer.TempLayerContainer;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.lightwindow.LightWindowStyle;
import com.tencent.mtt.lightwindow.framwork.LightWindowFrame;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.xiafan.R;

public class MyCenterSubNativePage extends NativePage{

    /**
     * Set only for types 1, 2 and 4. It stays null for the other types, so back handling then goes
     * to the base page.
     */
    private WebPageControl subPage = null;
    /**
     * Close button of the title bar; onClick compares the clicked view with it by identity. Null
     * for the list types, which have no title bar.
     */
    private View actionView;

    public MyCenterSubNativePage(Context context, WindowRequest wr, FrameLayout.LayoutParams params,
            TempLayerContainer dad, int subPageType) {
        super(context, params, dad);
        View contentView = null;
        // A type outside 1 to 6 matches no case and leaves the page with no child view and subPage
        // null.
        switch(subPageType){
        case 1: // watched videos
            LogUtils.d("ealay-MyCenterSubNativePage", "MyCenterSubNativePage|SUB_PAGE_TYPE_VIDEO_WATCHED");
            VideoListPage watchedPage = new VideoListPage(context, 1);
            subPage = watchedPage;
            contentView = watchedPage.getView();
            actionView = null;
            // List pages are added bare, without a light window frame or title bar.
            this.addView(contentView);
            break;
        case 2: // liked videos
            LogUtils.d("ealay-MyCenterSubNativePage", "MyCenterSubNativePage|SUB_PAGE_TYPE_VIDEO_LIKED");
            VideoListPage likedPage = new VideoListPage(context, 2);
            subPage = likedPage;
            contentView = likedPage.getView();
            actionView = null;
            this.addView(contentView);
            break;
        case 3: // settings
            LogUtils.d("ealay-MyCenterSubNativePage", "MyCenterSubNativePage|SUB_PAGE_TYPE_SETTING");
            SettingsView settingsView = new SettingsView(context, this);
            LightWindowFrame lightWindow = new LightWindowFrame(context, null);
            // Also sets actionView to the new close button, so clicks on it reach onClick.
            initTitleBar(lightWindow, context, "设置");
            lightWindow.setContentView(settingsView);
            this.addView(lightWindow.getView());
            break;
        case 4: // feedback
            FeedsWebPanel feedbackView = new FeedsWebPanel(context);
            subPage = feedbackView;
            lightWindow = new LightWindowFrame(context, null);
            initTitleBar(lightWindow, context, "反馈");
            lightWindow.setContentView(feedbackView);
            this.addView(lightWindow.getView());
            break;
        case 5: // check update
            // The upgrade view receives the extras of the window request, so wr must not be null
            // for this type.
            Bundle bundle = wr.getExtras();
            UpgradeHintView upgradeWindow = new UpgradeHintView(context, bundle);
            lightWindow = new LightWindowFrame(context, null);
            initTitleBar(lightWindow, context, "升级");
            lightWindow.setContentView(upgradeWindow);
            this.addView(lightWindow.getView());
            break;
        case 6: // about
            AboutView aboutView = new AboutView(context);
            lightWindow = new LightWindowFrame(context, null);
            // The title appends the app name string resource to a fixed prefix.
            initTitleBar(lightWindow, context, "关于" + ResourceUtils.getString(R.string.appName));
            lightWindow.setContentView(aboutView);
            this.addView(lightWindow.getView());
            break;
        }
        
    }

    /**
     * Each call replaces actionView with a fresh button. The page itself is cast to
     * View.OnClickListener for the action click, so it must be one.
     */
    private void initTitleBar(LightWindowFrame lightWindow, Context context, String title){
        LightWindowStyle style = new LightWindowStyle();
        QBImageView imageView = new QBImageView(context, false);
        int d = ResourceUtils.getDimensionPixelSize(R.dimen.titleButtonSize);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(d, d));
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setImageNormalPressIntIds(R.drawable.close, R.color.titleColor, 0,
                R.color.pressedColor);
        lightWindow.setStyle(style).setActionView((View)imageView).setTitle(title, R.color.titleColor)
                .setActionClickListener((View.OnClickListener) this).setBackButtonVisible(false);
        actionView = imageView;
    }
    
    @Override
    public void back(boolean isKeyBack) {
        LogUtils.d("MyCenterSubNativePage", "back|isKeyBack:" + isKeyBack);
        // Goes back inside the sub-page when one exists; the base back is not called in that case.
        if(subPage != null){
            subPage.goBack();
        }else{
            super.back(isKeyBack);
        }
    }

    @Override
    public boolean canGoBack() {
        LogUtils.d("MyCenterSubNativePage", "canGoBack");
        // Uses the same routing as back, so the object asked whether it can go back is the one
        // that later handles the back call.
        if(subPage != null){
            return subPage.canGoBack();
        }else{
            return super.canGoBack();
        }
    }

    @Override
    public boolean coverToolbar() {
        return true;
    }

    @Override
    public void destroy() {
        // Clears subPage after destroying it, so a second destroy does nothing and later back
        // calls go to the base page.
        if(subPage != null){
            subPage.destroy();
            subPage = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the close button reacts. It passes message code 5 with zero arguments to the
        // framework delegate.
        if(v == actionView){
            IFrameworkDelegate frameworkDelegate = QBContext.getInstance().getService(IFrameworkDelegate.class);
            frameworkDelegate.handleMttMessage(5, 0, 0, null, 0L);
        }
    }
}
