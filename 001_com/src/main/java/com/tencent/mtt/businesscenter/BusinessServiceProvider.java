package com.tencent.mtt.businesscenter;

import com.tencent.common.manifest.AppManifest;
import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.mtt.qbcontext.core.QBContext;

/**
 * Supplies the business services that the manifests do not bind one by one: each service
 * interface is served by the class named beside it, made as the registry makes a GET binding.
 */
public class BusinessServiceProvider implements QBContext.IServiceProvider {
    private static final String[][] SERVICES = {
            {"com.tencent.mtt.browser.intent.facade.IShortcutInstallerService", "com.tencent.mtt.browser.intent.ShortcutInstaller"},
            {"com.tencent.mtt.browser.file.facade.IFileOpenManager", "com.tencent.mtt.browser.file.FileOpenManager"},
            {"com.tencent.mtt.browser.notification.facade.INotificationService", "com.tencent.mtt.browser.notification.NotificationService"},
            {"com.tencent.mtt.external.reader.image.facade.IImageReaderOpen", "com.tencent.mtt.external.reader.image.ImageReaderOpener"},
            {"com.tencent.mtt.browser.file.facade.IFileManagerinhost", "com.tencent.mtt.browser.file.FileManagerInHost"},
            {"com.tencent.mtt.browser.file.facade.IFilePageParamFactory", "com.tencent.mtt.browser.file.FilePageParamFactory"},
            {"com.tencent.mtt.browser.file.facade.IFileManagerOpenParamFactory", "com.tencent.mtt.browser.file.FileManagerOpenParamFactory"},
            {"com.tencent.mtt.browser.file.facade.IFileThumbnailLoader", "com.tencent.mtt.browser.file.FileThumbnailLoader"},
            {"com.tencent.mtt.browser.file.facade.ISdcardService", "com.tencent.mtt.browser.file.SdcardService"},
            {"com.tencent.mtt.browser.file.facade.IFileService", "com.tencent.mtt.browser.file.FileService"},
            {"com.tencent.mtt.browser.file.facade.IWeiyunOffLineNotifier", "com.tencent.mtt.browser.file.WeiyunOffLineNotifier"},
            {"com.tencent.mtt.browser.file.facade.IFileManager", "com.tencent.mtt.browser.file.FileManager"},
            {"com.tencent.mtt.external.reader.facade.IReaderSdkService", "com.tencent.mtt.external.reader.ReaderSdkService"},
            {"com.tencent.mtt.external.reader.facade.IMttTiffCheckLazyLoadService", "com.tencent.mtt.external.reader.MttTiffCheckLazyLoadService"},
            {"com.tencent.mtt.external.qrcode.facade.IQrcodeService", "com.tencent.mtt.external.qrcode.QrcodeService"},
            {"com.tencent.mtt.external.gameplayer.facade.IQBGameFrameworkService", "com.tencent.mtt.external.gameplayer.QBGameFrameworkService"},
            {"com.tencent.mtt.browser.hotword.facade.IHotwordService", "com.tencent.mtt.browser.hotword.HotwordService"},
            {"com.tencent.mtt.browser.desktop.facade.IFrequentVisitDataManager", "com.tencent.mtt.browser.desktop.FrequentVisitDataManager"},
            {"com.tencent.mtt.external.read.facade.IReadService", "com.tencent.mtt.external.read.ReadService"},
            {"com.tencent.mtt.browser.homepage.facade.IHomePageService", "com.tencent.mtt.browser.homepage.HomePageService"},
            {"com.tencent.mtt.browser.homepage.facade.IPointDataService", "com.tencent.mtt.browser.homepage.PointDataService"},
            {"com.tencent.mtt.browser.audiofm.facade.IAudioFmService", "com.tencent.mtt.browser.audiofm.AudioFmService"},
            {"com.tencent.mtt.external.ar.facade.IArService", "com.tencent.mtt.external.ar.ARPluginService"},
            {"com.tencent.mtt.browser.accessibility.facade.IAccessibilityService", "com.tencent.mtt.browser.accessibility.AccessibilityService"},
    };

    @Override
    public <T> T getService(Class<T> service) {
        for (String[] binding : SERVICES) {
            if (binding[0].equals(service.getName())) {
                Object impl = AppManifest.getInstance().getInstance(binding[1], CreateMethod.GET);
                return service.isInstance(impl) ? service.cast(impl) : null;
            }
        }
        return null;
    }
}
