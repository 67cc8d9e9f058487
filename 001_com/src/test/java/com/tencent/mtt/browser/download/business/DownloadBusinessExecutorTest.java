package com.tencent.mtt.browser.download.business;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.browser.download.engine.DownloadInfo;
import com.tencent.mtt.settings.PublicSettingManager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An APK download handed to the installed app market starts the market from the application context. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DownloadBusinessExecutorTest {
    @Test
    public void dispatchToAnInstalledMarketStartsIt() {
        Application app = RuntimeEnvironment.getApplication();
        ContextHolder.initAppContext(app);
        PackageInfo market = new PackageInfo();
        market.packageName = "com.tencent.android.qqdownloader";
        market.versionCode = 5202000;
        market.versionName = "5.2.0";
        shadowOf(app.getPackageManager()).installPackage(market);
        PublicSettingManager2.getInstance().setStringValue("DSIPATCHTO", market.packageName);

        DownloadInfo info = new DownloadInfo();
        info.url = "http://files.example/game.apk";
        info.fileName = "game.apk";
        info.mDownloadPkgName = "com.example.game";
        info.mMarketPkgName = market.packageName;
        assertTrue(DownloadBusinessExecutor.dispatchToMarket(info));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertTrue(started.getDataString().startsWith("tmast://download?pname=com.example.game"));
    }
}
