/*
 * Maps a module's service facades, extension points and event handlers to implementation classes,
 * all written as string data. The class implements ModuleManifest and keeps no state. Each of its
 * three methods builds and returns a new array of descriptors whenever it is called, so the order
 * in which they are called has no effect. Every type is named by its fully qualified name, with
 * '$' marking a nested type, and handler methods are named by plain strings. The compiler checks
 * none of these, so renaming or moving a referenced class or method leaves a stale entry here.
 */
package com.tencent.xiafan.manifest;

import com.tencent.common.manifest.EventReceiverImpl;
import com.tencent.common.manifest.Implementation;
import com.tencent.common.manifest.ModuleManifest;
import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.Manifest;

/**
 * Apart from implementing ModuleManifest, this annotation is the class's only marker. The class
 * declares no fields, so everything it reports comes from the literals in the three methods below.
 */
@Manifest

public class M50528Manifest implements ModuleManifest{

    /**
     * The explicit public no-argument constructor has an empty body. The semicolon after the
     * braces is an empty member declaration, which Java permits and which has no effect.
     */
    public M50528Manifest( ){};

    /**
     * Lists single-implementation services: each descriptor pairs one facade interface with one
     * implementing class, and no interface name occurs twice in this array. One implementation
     * class may stand behind several interfaces, so a change to such a class affects every facade
     * it is listed for.
     */
    @Override
    public Implementation[] serviceImpl() {
        // Each entry is (interface name, CreateMethod, implementation name), and only GET and NEW
        // appear. Six entries use NEW: IWebUrlSnapshotService, IWXReadService, ILogService,
        // IQBBarService, IVideoService and SharpP$ISharpDecorder; every other entry uses GET.
        // Seven consecutive facades name HostService, and IStatisticsModuleService and
        // IUserActionStatServer both name StatisticsWrapperService. QueenConfig$IQueenInfoProvider
        // also appears in extensionImpl with the same class and GET, so moving
        // QueenInfoProviderImpl means editing both arrays.
        return new Implementation[]{new Implementation("com.tencent.mtt.comment.facade.ICommentService", CreateMethod.GET, "com.tencent.mtt.comment.inhost.CommentService"),
                new Implementation("com.tencent.mtt.browser.dynamic.IDynamicWindowService", CreateMethod.GET, "com.tencent.mtt.dynamic.DynamicWindowService"),
                new Implementation("com.tencent.common.http.QueenConfig$IQueenInfoProvider", CreateMethod.GET, "com.tencent.mtt.businesscenter.config.QueenInfoProviderImpl"),
                new Implementation("com.tencent.mtt.businesscenter.facade.IExternalDispatchServer", CreateMethod.GET, "com.tencent.mtt.businesscenter.HostService"),
                new Implementation("com.tencent.mtt.businesscenter.facade.IHostService", CreateMethod.GET, "com.tencent.mtt.businesscenter.HostService"),
                new Implementation("com.tencent.mtt.businesscenter.facade.IFrameworkDelegate", CreateMethod.GET, "com.tencent.mtt.businesscenter.HostService"),
                new Implementation("com.tencent.mtt.businesscenter.facade.IInternalDispatchServer", CreateMethod.GET, "com.tencent.mtt.businesscenter.HostService"),
                new Implementation("com.tencent.mtt.businesscenter.facade.IHostFileServer", CreateMethod.GET, "com.tencent.mtt.businesscenter.HostService"),
                new Implementation("com.tencent.mtt.businesscenter.facade.IConfigService", CreateMethod.GET, "com.tencent.mtt.businesscenter.HostService"),
                new Implementation("com.tencent.mtt.businesscenter.facade.IInjectServer", CreateMethod.GET, "com.tencent.mtt.businesscenter.HostService"),
                new Implementation("com.tencent.mtt.qbcontext.interfaces.wup.IBrowserCmdService", CreateMethod.GET, "com.tencent.mtt.businesscenter.wup.BrowserCmdManager"),
                new Implementation("com.tencent.mtt.qbcontext.interfaces.wup.IDomainListService", CreateMethod.GET, "com.tencent.mtt.businesscenter.wup.QBDomainListService"),
                new Implementation("com.tencent.mtt.qbcontext.interfaces.webview.IWebUrlSnapshotService", CreateMethod.NEW, "com.tencent.mtt.businesscenter.page.QBWebUrlSnapshotHelper"),
                new Implementation("com.tencent.mtt.multidextest.ITestInterface", CreateMethod.GET, "com.tencent.mtt.multidextest.ITestInterface3Impl"),
                new Implementation("com.tencent.mtt.multidextest.ITestInterface2", CreateMethod.GET, "com.tencent.mtt.multidextest.ITestInterface2Impl"),
                new Implementation("com.tencent.mtt.base.account.facade.INewMessageCenter", CreateMethod.GET, "com.tencent.mtt.push.NewMessageCenterImp"),
                new Implementation("com.tencent.mtt.boot.browser.splash.facade.ISplashManager", CreateMethod.GET, "com.tencent.mtt.boot.browser.splash.SplashManager"),
                new Implementation("com.tencent.mtt.boot.facade.IBootService", CreateMethod.GET, "com.tencent.mtt.boot.BootServiceImpl"),
                new Implementation("com.tencent.mtt.external.favnew.facade.IFavService", CreateMethod.GET, "com.tencent.mtt.favnew.inhost.FavImpl"),
                new Implementation("com.tencent.mtt.external.circle.facade.ICircleSessionManager", CreateMethod.GET, "com.tencent.mtt.external.circle.implement.CircleSessionManager"),
                new Implementation("com.tencent.mtt.external.circle.publisher.ICirclePublisherService", CreateMethod.GET, "com.tencent.mtt.external.circle.implement.CirclePublisherService"),
                new Implementation("com.tencent.mtt.external.circle.facade.ICircleService", CreateMethod.GET, "com.tencent.mtt.external.circle.publisher.extension.CircleService"),
                new Implementation("com.tencent.mtt.external.setting.facade.IImgLoadService", CreateMethod.GET, "com.tencent.mtt.external.setting.inhost.ImageLoadManager"),
                new Implementation("com.tencent.mtt.external.setting.facade.ISettingService", CreateMethod.GET, "com.tencent.mtt.external.setting.inhost.SettingProxy"),
                new Implementation("com.tencent.mtt.external.setting.facade.IBusinessSettingService", CreateMethod.GET, "com.tencent.mtt.external.setting.inhost.BusinessSettingManager"),
                new Implementation("com.tencent.mtt.external.setting.facade.IRotateScreenManagerService", CreateMethod.GET, "com.tencent.mtt.external.setting.inhost.RotateScreenManager"),
                new Implementation("com.tencent.mtt.external.setting.facade.IFontSizeService", CreateMethod.GET, "com.tencent.mtt.external.setting.inhost.FontSizeManager"),
                new Implementation("com.tencent.mtt.external.tencentsim.facade.ITencentSimService", CreateMethod.GET, "com.tencent.mtt.external.tencentsim.TencentSimService"),
                new Implementation("com.tencent.mtt.external.cooperate.facade.ICooperateService", CreateMethod.GET, "com.tencent.mtt.external.cooperate.CooperateImpl"),
                new Implementation("com.tencent.mtt.businesscenter.facade.IWXReadService", CreateMethod.NEW, "com.tencent.mtt.external.wxread.WXReadServiceImp"),
                new Implementation("com.tencent.mtt.external.pagetoolbox.facade.IPageToolBoxService", CreateMethod.GET, "com.tencent.mtt.external.pagetoolbox.inhost.PageToolBoxService"),
                new Implementation("com.tencent.mtt.logcontroller.facade.ILogService", CreateMethod.NEW, "com.tencent.mtt.logcontroller.inhost.LogService"),
                new Implementation("com.tencent.mtt.browser.download.facade.IBussinessDownloadService", CreateMethod.GET, "com.tencent.mtt.browser.download.DownloadService"),
                new Implementation("com.tencent.mtt.browser.inputmethod.facade.IClipboardManager", CreateMethod.GET, "com.tencent.mtt.browser.engine.clipboard.ClipboardManager"),
                new Implementation("com.tencent.mtt.browser.engine.recover.facade.IRecover", CreateMethod.GET, "com.tencent.mtt.browser.engine.recover.RecoverManager"),
                new Implementation("com.tencent.mtt.browser.security.facade.ISecurityManager", CreateMethod.GET, "com.tencent.mtt.browser.security.SecurityManager"),
                new Implementation("com.tencent.mtt.browser.qbbar.facade.IQBBarService", CreateMethod.NEW, "com.tencent.mtt.browser.qbbar.QBbarManager"),
                new Implementation("com.tencent.mtt.browser.inputmethod.facade.IInputMethodExtService", CreateMethod.GET, "com.tencent.mtt.browser.inputmethod.InputMethodExtService"),
                new Implementation("com.tencent.mtt.browser.jsextension.facade.IJsapiManager", CreateMethod.GET, "com.tencent.mtt.browser.jsextension.JsapiManager"),
                new Implementation("com.tencent.mtt.browser.memstat.facade.IMemoryUsageStatService", CreateMethod.GET, "com.tencent.mtt.browser.memstat.MemoryUsageStat"),
                new Implementation("com.tencent.mtt.browser.video.facade.IVideoService", CreateMethod.NEW, "com.tencent.mtt.browser.video.VideoService"),
                new Implementation("com.tencent.mtt.browser.update.facade.IUpgradeService", CreateMethod.GET, "com.tencent.mtt.browser.update.UpgradeService"),
                new Implementation("com.tencent.mtt.browser.openplatform.facade.IOpenPlatformService", CreateMethod.GET, "com.tencent.mtt.browser.openplatform.OpenPlatformService"),
                new Implementation("com.tencent.mtt.browser.share.facade.IShare", CreateMethod.GET, "com.tencent.mtt.browser.share.export.ShareImpl"),
                new Implementation("com.tencent.mtt.browser.tmslite.facade.ITmsService", CreateMethod.GET, "com.tencent.mtt.browser.tmslite.inhost.TmsServiceImpl"),
                new Implementation("com.tencent.mtt.browser.plugin.facade.IPluginService", CreateMethod.GET, "com.tencent.mtt.browser.plugin.inhost.PluginServiceImpl"),
                new Implementation("com.tencent.mtt.base.wup.facade.IWUPBusiness", CreateMethod.GET, "com.tencent.mtt.base.wup.WUPBusinessImpl"),
                new Implementation("com.tencent.mtt.base.account.facade.IAccountService", CreateMethod.GET, "com.tencent.mtt.base.account.QBAccountService"),
                new Implementation("com.tencent.mtt.base.stat.facade.IStatisticsModuleService", CreateMethod.GET, "com.tencent.mtt.base.stat.StatisticsWrapperService"),
                new Implementation("com.tencent.mtt.base.stat.facade.IUserActionStatServer", CreateMethod.GET, "com.tencent.mtt.base.stat.StatisticsWrapperService"),
                new Implementation("com.tencent.mtt.base.notification.facade.INotify", CreateMethod.GET, "com.tencent.mtt.base.notification.NotifyHelper"),
                new Implementation("com.tencent.mtt.base.notification.facade.IMessageBubbleService", CreateMethod.GET, "com.tencent.mtt.base.notification.MessageBubbleHelper"),
                new Implementation("com.tencent.mtt.base.image.SharpP$ISharpDecorder", CreateMethod.NEW, "com.tencent.common.imagecache.imagepipeline.bitmaps.QBSharpPDecoder")};
    }

    /**
     * Lists extension points. Unlike serviceImpl, one interface may appear many times with
     * different implementations; IQBUrlPageExtension, IDaoExtension, ILightWindowExtension and
     * IFuncwindowExtension all recur. Each descriptor takes two string arrays after the three
     * fields used in serviceImpl. Some classes here also appear in serviceImpl under a different
     * interface, such as SettingProxy, ImageLoadManager, ClipboardManager, TmsServiceImpl,
     * QBAccountService and VideoService.
     */
    @Override
    public Implementation[] extensionImpl() {
        return new Implementation[]{new Implementation("com.tencent.mtt.businesscenter.facade.IBrowserCmdExtension", CreateMethod.GET, "com.tencent.mtt.patch.QBPatchAccess", new String[0], new String[]{"QBPATCH"}),
                new Implementation("com.tencent.mtt.lightwindow.ILightWindowExtension", CreateMethod.NEW, "com.tencent.mtt.dynamic.DynamicLightWindow$WindowExtension", new String[]{"qb\\:\\/\\/lightwindow\\/dynamic"}, new String[0]),
                new Implementation("com.tencent.mtt.external.tencentsim.facade.ITencentSimExtension", CreateMethod.GET, "com.tencent.mtt.businesscenter.config.TencentSimExtensionImpl", new String[0], new String[0]),
                new Implementation("com.tencent.mtt.AppInfoHolder$IAppInfoProvider", CreateMethod.NEW, "com.tencent.mtt.businesscenter.config.QBAppInfoProvider", new String[0], new String[0]),
                new Implementation("com.tencent.common.http.QueenConfig$IQueenInfoProvider", CreateMethod.GET, "com.tencent.mtt.businesscenter.config.QueenInfoProviderImpl", new String[0], new String[0]),
                new Implementation("com.tencent.common.http.NetworkConfig$INetworkConfig", CreateMethod.NEW, "com.tencent.mtt.businesscenter.config.NetworkConfigImpl", new String[0], new String[0]),
                new Implementation("com.tencent.mtt.qbcontext.core.QBContext$IServiceProvider", CreateMethod.NEW, "com.tencent.mtt.businesscenter.BusinessServiceProvider", new String[0], new String[0]),
                new Implementation("com.tencent.mtt.webviewextension.WebExtension", CreateMethod.GET, "com.tencent.mtt.businesscenter.HostService", new String[0], new String[0]),
                new Implementation("com.tencent.mtt.common.dao.IDBEnv", CreateMethod.NEW, "com.tencent.mtt.businesscenter.db.DBEnvImpl", new String[0], new String[0]),
                new Implementation("com.tencent.downloadprovider.DownloadproviderHelper$GetPublicDB", CreateMethod.NEW, "com.tencent.mtt.businesscenter.GetPublicDBImpl", new String[0], new String[0]),
                new Implementation("com.tencent.common.plugin.QBPluginSystem$IQBPluginServiceProvider", CreateMethod.NEW, "com.tencent.mtt.businesscenter.QBPluginServiceProviderImpl", new String[0], new String[0]),
                new Implementation("com.tencent.common.wup.interfaces.IWUPClientProxy", CreateMethod.NEW, "com.tencent.mtt.businesscenter.wup.WUPClientProxyImpl", new String[0], new String[0]),
                new Implementation("com.tencent.mtt.base.utils.QBUrlUtils$IQBUrlUtilHelper", CreateMethod.NEW, "com.tencent.mtt.businesscenter.wup.QBUrlUtilHelperImpl", new String[0], new String[0]),
                new Implementation("com.tencent.common.http.RequesterFactory$ICookieManagerFactory", CreateMethod.NEW, "com.tencent.mtt.businesscenter.CookieManagerFactoryImpl", new String[0], new String[0]),
                new Implementation("com.tencent.mtt.WindowExtension", CreateMethod.GET, "com.tencent.mtt.businesscenter.window.WindowExtensionImp", new String[0], new String[0]),
                new Implementation("com.tencent.mtt.businesscenter.facade.IUrlDispatherExtension", CreateMethod.NEW, "com.tencent.mtt.fastcrash.FastNativeCrashTestAssist", new String[]{"qb\\:\\/\\/fastcrash\\/.*"}, new String[0]),
                new Implementation("com.tencent.mtt.businesscenter.facade.IQBUrlPageExtension", CreateMethod.NEW, "com.tencent.mtt.react.update.ReactUpdateDev", new String[]{"qb\\:\\/\\/react.*"}, new String[0]),
                new Implementation("com.tencent.mtt.base.functionwindow.IFuncwindowExtension", CreateMethod.NEW, "com.tencent.mtt.react.debug.ReactDebugFuncwindowExt", new String[]{"function\\/reactdebugwindow"}, new String[0]),
                new Implementation("com.tencent.mtt.businesscenter.facade.IQBUrlPageExtension", CreateMethod.NEW, "com.tencent.mtt.react.view.waterfall.WaterfallTestAssist$PageExt", new String[]{"qb\\:\\/\\/waterfall\\/.*"}, new String[0]),
                new Implementation("com.tencent.mtt.businesscenter.facade.IBrowserCmdExtension", CreateMethod.NEW, "com.tencent.mtt.push.MessageCmdReceiver", new String[]{"CMD\\_DEL\\_MC\\_SYSMSG"}, new String[0]),
                new Implementation("com.tencent.mtt.businesscenter.facade.IBrowserCmdExtension", CreateMethod.NEW, "com.tencent.mtt.boot.browser.splash.SplashCmdReceiver", new String[]{"CMD\\_DOWN\\_SPLASH","CMD\\_DEL\\_SPLASH"}, new String[0]),
                new Implementation("com.tencent.mtt.operation.res.IBussinessHandler", CreateMethod.NEW, "com.tencent.mtt.boot.browser.splash.SplashResHandler", new String[0], new String[0]),
                new Implementation("com.tencent.mtt.browser.feeds.facade.IFeedsParamExtension", CreateMethod.GET, "com.tencent.mtt.boot.browser.splash.GetSelects79", new String[]{"1"}, new String[0]),
                new Implementation("com.tencent.mtt.businesscenter.facade.IQBUrlPageExtension", CreateMethod.NEW, "com.tencent.mtt.favnew.inhost.FavNewPageExt", new String[]{"qb\\:\\/\\/favnew.*"}, new String[0]),
                new Implementation("com.tencent.mtt.browser.db.IDaoExtension", CreateMethod.NEW, "com.tencent.mtt.favnew.base.db.FavNewUserDaoExt", new String[]{"user"}, new String[0]),
                new Implementation("com.tencent.mtt.businesscenter.facade.IQBUrlPageExtension", CreateMethod.NEW, "com.tencent.mtt.external.circle.extension.CirclePageExt", new String[]{"qb\\:\\/\\/ext\\/circle.*"}, new String[0]),
                new Implementation("com.tencent.mtt.lightwindow.ILightWindowExtension", CreateMethod.NEW, "com.tencent.mtt.external.circle.publisher.votebuilder.VoteWindow$WindowExtension", new String[]{"qb\\:\\/\\/lightwindow\\/votepublisher"}, new String[0]),
                new Implementation("com.tencent.mtt.browser.db.IDaoExtension", CreateMethod.NEW, "com.tencent.mtt.external.circle.publisher.db.CirclePublicDaoExt", new String[]{"public"}, new String[0]),
                new Implementation("com.tencent.mtt.browser.db.IDaoExtension", CreateMethod.NEW, "com.tencent.mtt.external.circle.publisher.db.CirclePublisherDaoExt", new String[]{"user"}, new String[0]),
                new Implementation("com.tencent.mtt.lightwindow.ILightWindowExtension", CreateMethod.NEW, "com.tencent.mtt.external.circle.publisher.lbs.LbsWindows$WindowExtension", new String[]{"qb\\:\\/\\/lightwindow\\/lbspublisher"}, new String[0]),
                new Implementation("com.tencent.mtt.businesscenter.facade.IExtQBUrlProcessExtension", CreateMethod.NEW, "com.tencent.mtt.external.circle.publisher.CPExtQBUrlProcesserExt", new String[]{"publishcircle"}, new String[0]),
                new Implementation("com.tencent.mtt.lightwindow.ILightWindowExtension", CreateMethod.NEW, "com.tencent.mtt.external.circle.publisher.selectPublisher.MoreCircleWindow$WindowExtension", new String[]{"qb\\:\\/\\/lightwindow\\/morepublisher"}, new String[0]),
                new Implementation("com.tencent.mtt.lightwindow.ILightWindowExtension", CreateMethod.NEW, "com.tencent.mtt.external.circle.publisher.selectPublisher.SelectCircleWindow$WindowExtension", new String[]{"qb\\:\\/\\/lightwindow\\/selectcirclepublisher"}, new String[0]),
                new Implementation("com.tencent.mtt.lightwindow.ILightWindowExtension", CreateMethod.NEW, "com.tencent.mtt.external.circle.publisher.CirclePublisherWindow$WindowExtension", new String[]{"qb\\:\\/\\/lightwindow\\/circlepublisher"}, new String[0]),
                new Implementation("com.tencent.mtt.lightwindow.ILightWindowExtension", CreateMethod.NEW, "com.tencent.mtt.external.circle.publisher.topicEditor.TopicWindow$WindowExtension", new String[]{"qb\\:\\/\\/lightwindow\\/topicpublishser"}, new String[0]),
                new Implementation("com.tencent.common.imagecache.ImageCacheModuleConfig", CreateMethod.GET, "com.tencent.mtt.external.setting.inhost.ImageLoadManager", new String[0], new String[0]),
                new Implementation("com.tencent.mtt.base.functionwindow.IFuncwindowExtension", CreateMethod.GET, "com.tencent.mtt.external.setting.inhost.SettingProxy", new String[]{"function\\/setting"}, new String[0]),
                new Implementation("com.tencent.mtt.businesscenter.facade.IQBUrlProcessExtension", CreateMethod.NEW, "com.tencent.mtt.external.setting.SettingQBUrlExt", new String[]{"setting.*"}, new String[0]),
                new Implementation("com.tencent.mtt.businesscenter.facade.IQBUrlPageExtension", CreateMethod.NEW, "com.tencent.mtt.external.tencentsim.ui.TencentSimPageExt", new String[]{"qb\\:\\/\\/tencentsim.*"}, new String[0]),
                new Implementation("com.tencent.mtt.businesscenter.facade.IStatusProtocolExtension", CreateMethod.NEW, "com.tencent.mtt.external.tencentsim.TencentSimStatusProtocolExt", new String[0], new String[0]),
                new Implementation("com.tencent.mtt.businesscenter.facade.IQBUrlPageExtension", CreateMethod.NEW, "com.tencent.mtt.external.wxread.WXReadExt", new String[]{"qb\\:\\/\\/wxread.*"}, new String[0]),
                new Implementation("com.tencent.mtt.base.utils.UtilsModuleConfig", CreateMethod.NEW, "com.tencent.mtt.external.rqd.QBUtilsModuleConfig", new String[0], new String[0]),
                new Implementation("com.tencent.mtt.browser.db.IDaoExtension", CreateMethod.NEW, "com.tencent.mtt.qbwebview.MetricsDaoExt", new String[]{"public"}, new String[0]),
                new Implementation("com.tencent.mtt.browser.db.IDaoExtension", CreateMethod.NEW, "com.tencent.mtt.weixinhelp.db.WXBrowseHistoryDaoExt", new String[]{"public"}, new String[0]),
                new Implementation("com.tencent.mtt.businesscenter.facade.IQBUrlPageExtension", CreateMethod.NEW, "com.tencent.mtt.weixinhelp.WeixinHelpExt", new String[]{"qb\\:\\/\\/wxhelper.*"}, new String[0]),
                new Implementation("com.tencent.mtt.businesscenter.facade.IUrlDispatherExtension", CreateMethod.NEW, "com.tencent.mtt.operation.OperationUrlProcessor", new String[]{"qb\\:\\/\\/info.*"}, new String[0]),
                new Implementation("com.tencent.mtt.WindowComponentExtension", CreateMethod.GET, "com.tencent.mtt.WindowComponentExtensionImp", new String[0], new String[0]),
                new Implementation("com.tencent.mtt.businesscenter.facade.IQBUrlPageExtension", CreateMethod.NEW, "com.tencent.mtt.lightpage.LightPageExt", new String[]{"mttbrowser\\:\\/\\/url\\=.*"}, new String[0]),
                new Implementation("com.tencent.mtt.base.functionwindow.IFuncwindowExtension", CreateMethod.NEW, "com.tencent.mtt.browser.download.DownloadFuncWindowExt", new String[]{"function\\/download", "function\\/downloadtbs", "function\\/videodownload", "function\\/taskdetail", "function\\/file"}, new String[0]),
                new Implementation("com.tencent.mtt.businesscenter.facade.IFuncCallExtension", CreateMethod.NEW, "com.tencent.mtt.browser.download.business.DownloadFuncCallExt", new String[]{"xf\\:\\/\\/home.*"}, new String[0]),
                new Implementation("com.tencent.mtt.businesscenter.facade.IIntentCallExtension", CreateMethod.NEW, "com.tencent.mtt.browser.download.business.DownloadIntentcallExt", new String[0], new String[0]),
                new Implementation("com.tencent.mtt.businesscenter.facade.IQBUrlProcessExtension", CreateMethod.NEW, "com.tencent.mtt.browser.download.DownloadQBUrlExt", new String[]{"download.*"}, new String[0]),
                new Implementation("com.tencent.mtt.qbcontext.interfaces.window.PageMiscCallbackExtension", CreateMethod.GET, "com.tencent.mtt.browser.engine.clipboard.ClipboardManager", new String[]{"contextMenuActionPaste"}, new String[0]),
                new Implementation("com.tencent.mtt.businesscenter.facade.IQBUrlProcessExtension", CreateMethod.GET, "com.tencent.mtt.browser.security.MttSecurityManager", new String[]{"rubbishclean.*"}, new String[0]),
                new Implementation("com.tencent.mtt.browser.db.IDaoExtension", CreateMethod.NEW, "com.tencent.mtt.browser.security.SecurityPubDbExt", new String[]{"public"}, new String[0]),
                new Implementation("com.tencent.mtt.browser.db.IDaoExtension", CreateMethod.NEW, "com.tencent.mtt.browser.db.MCSystemMessageDaoExt", new String[]{"public"}, new String[0]),
                new Implementation("com.tencent.mtt.browser.db.IDaoExtension", CreateMethod.NEW, "com.tencent.mtt.browser.db.pub.WXReadEx", new String[]{"public"}, new String[0]),
                new Implementation("com.tencent.mtt.qbcontext.core.QBContext$IServiceProvider", CreateMethod.NEW, "com.tencent.mtt.browser.inputmethod.InputMethodServiceProvider", new String[0], new String[0]),
                new Implementation("com.tencent.mtt.businesscenter.facade.IQBUrlPageExtension", CreateMethod.GET, "com.tencent.mtt.browser.account.usercenter.realname.ui.RealNameExtension", new String[]{"qb\\:\\/\\/realname.*"}, new String[0]),
                new Implementation("com.tencent.mtt.businesscenter.facade.IQBUrlPageExtension", CreateMethod.GET, "com.tencent.mtt.browser.account.usercenter.UserCenterSubExtension", new String[]{"qb\\:\\/\\/usercentersub.*"}, new String[0]),
                new Implementation("com.tencent.mtt.businesscenter.facade.IQBUrlPageExtension", CreateMethod.GET, "com.tencent.mtt.browser.account.login.AccountCenterExtension", new String[]{"qb\\:\\/\\/accountcenter"}, new String[0]),
                new Implementation("com.tencent.mtt.businesscenter.facade.IQBUrlPageExtension", CreateMethod.GET, "com.tencent.mtt.browser.account.login.AccountDeviceExtension", new String[]{"qb\\:\\/\\/accountdevice"}, new String[0]),
                new Implementation("com.tencent.mtt.businesscenter.facade.IIntentCallExtension", CreateMethod.NEW, "com.tencent.mtt.browser.account.login.AccountCallIntentExt", new String[0], new String[0]),
                new Implementation("com.tencent.mtt.businesscenter.facade.IQBUrlProcessExtension", CreateMethod.GET, "com.tencent.mtt.browser.account.login.UserLoginController", new String[]{"account.*", "personal.*"}, new String[0]),
                new Implementation("com.tencent.mtt.browser.setting.manager.UserSettingManager$IUserSettingManagerHelper", CreateMethod.NEW, "com.tencent.mtt.browser.account.UserSettingManagerHelperImpl", new String[0], new String[0]),
                new Implementation("com.tencent.mtt.businesscenter.facade.PageVideoExtension", CreateMethod.NEW, "com.tencent.mtt.browser.video.engine.H5PageVideoExtension", new String[0], new String[0]),
                new Implementation("com.tencent.mtt.base.account.facade.IUserServiceExtension", CreateMethod.NEW, "com.tencent.mtt.browser.video.VideoServiceExtension", new String[]{"1002"}, new String[0]),
                new Implementation("com.tencent.mtt.businesscenter.facade.IQBUrlPageExtension", CreateMethod.GET, "com.tencent.mtt.browser.video.mycenter.MyCenterExtension", new String[]{"qb\\:\\/\\/usercenter.*"}, new String[0]),
                new Implementation("com.tencent.mtt.businesscenter.facade.IQBUrlPageExtension", CreateMethod.GET, "com.tencent.mtt.browser.video.mycenter.XiafanDetailExtension", new String[]{"xf\\:\\/\\/xiafancomment.*", "xf\\:\\/\\/video\\/newplay.*"}, new String[0]),
                new Implementation("com.tencent.mtt.businesscenter.facade.IQBUrlPageExtension", CreateMethod.GET, "com.tencent.mtt.browser.video.search.SearchExtension", new String[]{"xf\\:\\/\\/search.*"}, new String[0]),
                new Implementation("com.tencent.mtt.base.wup.facade.IPushCallbackExtension", CreateMethod.GET, "com.tencent.mtt.browser.video.VideoPushCallBackExtImpl", new String[0], new String[0]),
                new Implementation("com.tencent.mtt.base.stat.facade.IUserActionStateStringExtension", CreateMethod.NEW, "com.tencent.mtt.browser.video.VideoUserActionStateProvider", new String[0], new String[0]),
                new Implementation("com.tencent.mtt.businesscenter.facade.IQBUrlProcessExtension", CreateMethod.NEW, "com.tencent.mtt.browser.video.VideQBUrlExt", new String[]{"video"}, new String[0]),
                new Implementation("com.tencent.mtt.businesscenter.facade.IIntentCallExtension", CreateMethod.NEW, "com.tencent.mtt.browser.video.VideoIntentCallExt", new String[0], new String[0]),
                new Implementation("com.tencent.mtt.base.functionwindow.IFuncwindowExtension", CreateMethod.NEW, "com.tencent.mtt.browser.video.feedsvideoinhost.FeedsVideoService", new String[]{"function\\/feedsvideo"}, new String[0]),
                new Implementation("com.tencent.mtt.businesscenter.facade.IQBUrlPageExtension", CreateMethod.NEW, "com.tencent.mtt.browser.video.VideoPageExt", new String[]{"qb\\:\\/\\/video\\/aroundvideo.*", "xf\\:\\/\\/home.*", "qb\\:\\/\\/video\\/feedsvideo.*", "qb\\:\\/\\/video\\/advideodetail.*", "qb\\:\\/\\/video\\/h5comment.*", "xf\\:\\/\\/video\\/userhome.*", "xf\\:\\/\\/video\\/myfollow.*"}, new String[0]),
                new Implementation("com.tencent.mtt.base.functionwindow.IFuncwindowExtension", CreateMethod.NEW, "com.tencent.mtt.browser.video.VideoService", new String[]{"function\\/video", "function\\/episodedownload"}, new String[0]),
                new Implementation("com.tencent.mtt.base.wup.facade.IPreferenceReceiver", CreateMethod.GET, "com.tencent.mtt.browser.video.VideoPreferenceReceiver", new String[]{"ANDROID\\_VIDEO\\_BARRAGE"}, new String[0]),
                new Implementation("com.tencent.mtt.businesscenter.facade.IUrlDispatherExtension", CreateMethod.NEW, "com.tencent.mtt.browser.video.VideoUrlDispatherExt", new String[]{"rtsp\\:\\/\\/.*", "rtmp\\:\\/\\/.*", "mms\\:\\/\\/.*", "mmst\\:\\/\\/.*"}, new String[0]),
                new Implementation("com.tencent.mtt.businesscenter.facade.IQBUrlPageExtension", CreateMethod.GET, "com.tencent.mtt.browser.openplatform.view.OpenPlatMonthH5Extension", new String[]{"qb\\:\\/\\/rechargeh5.*"}, new String[0]),
                new Implementation("com.tencent.mtt.base.functionwindow.IFuncwindowExtension", CreateMethod.GET, "com.tencent.mtt.browser.tmslite.inhost.TmsServiceImpl", new String[]{"function\\/tmsrubbishclean","function\\/tmsappclose"}, new String[0]),
                new Implementation("com.tencent.mtt.businesscenter.facade.IUrlDispatherExtension", CreateMethod.NEW, "com.tencent.mtt.debug.QBSharpPTestAssist", new String[]{"qb\\:\\/\\/sharpp\\/.*"}, new String[0]),
                new Implementation("com.tencent.mtt.businesscenter.facade.IQBUrlPageExtension", CreateMethod.GET, "com.tencent.mtt.base.UserMessageExtension", new String[]{"qb\\:\\/\\/newmessagecenter.*"}, new String[0]),
                new Implementation("com.tencent.mtt.base.functionwindow.IFuncwindowExtension", CreateMethod.GET, "com.tencent.mtt.base.account.QBAccountService", new String[]{"function\\/account", "function\\/usercenter", "function\\/auth"}, new String[0]),
                new Implementation("com.tencent.mtt.businesscenter.facade.IStatusProtocolExtension", CreateMethod.NEW, "com.tencent.mtt.base.account.AccountStatusProtolExt", new String[0], new String[0]),
                new Implementation("com.tencent.mtt.base.stat.interfaces.ReporterFactory$IExtraReportProvider", CreateMethod.GET, "com.tencent.mtt.base.stat.BrowserStatProxy", new String[0], new String[0]),
                new Implementation("com.tencent.mtt.businesscenter.facade.IQBUrlPageExtension", CreateMethod.GET, "com.tencent.mtt.base.FriendCenterExtension", new String[]{"qb\\:\\/\\/friendcenter.*"}, new String[0]),
                new Implementation("com.tencent.mtt.businesscenter.facade.IQBUrlPageExtension", CreateMethod.NEW, "com.tencent.mtt.portal.RNNativeContainerBuilder", new String[]{"qb\\:\\/\\/ext\\/rn.*"}, new String[0])};
    }

    /**
     * Lists event subscriptions; each names an event string, the receiving class and the method to
     * call on it. Several events have more than one receiver. browser.video.editor.exit goes to
     * VideoShowContainer, ImagePicker and CirclePublisher, account_logout goes to three native
     * containers, and browser.activity.close.funcwindow goes to three classes. Because handler
     * names are plain strings, renaming a handler method leaves its entry naming a method that no
     * longer exists.
     */
    @Override
    public EventReceiverImpl[] eventReceivers() {
        // Arguments are (event name, receiver class, CreateMethod, int, handler method name,
        // thread tag). Every entry passes the same int, 1073741823. Every entry passes EMITER as
        // the tag except ActivityPageHolder$ActivityPageManager, which passes MAINTHREAD. Besides
        // GET, this array uses NONE for many UI classes and QUERY for only H5VideoPlayerManager
        // and FloatViewManager. Event names are exact strings. The three
        // browser.browserservice.onstart entries append an action name straight onto that prefix
        // with no separator, as in onstartcom.tencent.mtt.ACTION_GET_SPLASH, and each of them
        // calls a method named onBrowserServiceStart.
        return new EventReceiverImpl[]{new EventReceiverImpl("browser.business.sniffer.on_page_finished", "com.tencent.mtt.external.sniffer.SnifferEngine", CreateMethod.GET, 1073741823, "onPageFinished", "EMITER"),
                new EventReceiverImpl("browser.business.sniffer.on_back_or_forward_changed", "com.tencent.mtt.external.sniffer.SnifferEngine", CreateMethod.GET, 1073741823, "onBackOrForwardChanged", "EMITER"),
                new EventReceiverImpl(".browser.push.service.PushRespProcessor.CmdMsg.CMD_COMMON_TEST", "com.tencent.mtt.patch.QBPatchAccess", CreateMethod.GET, 1073741823, "onPushCmdCommonTest", "EMITER"),
                new EventReceiverImpl("IWUPBusiness.EVENT_BOOT_LOGIN", "com.tencent.mtt.patch.QBPatchAccess", CreateMethod.GET, 1073741823, "onWupBootLogin", "EMITER"),
                new EventReceiverImpl("com.tencent.mtt.patch.QBTinkerManager.EVENT_TEN_SECONDS", "com.tencent.mtt.patch.QBPatchAccess", CreateMethod.GET, 1073741823, "onStartTenSeconds", "EMITER"),
                new EventReceiverImpl("com.tencent.mtt.patch.QBTinkerManager.EVENT_PRELOAD", "com.tencent.mtt.patch.QBPatchAccess", CreateMethod.GET, 1073741823, "onPreloadEvent", "EMITER"),
                new EventReceiverImpl("browser.business.task.runbackgound", "com.tencent.mtt.businesscenter.wup.WUPManager", CreateMethod.GET, 1073741823, "onBackgroundTaskInvoke", "EMITER"),
                new EventReceiverImpl("notify_bubble_closed", "com.tencent.mtt.businesscenter.page.DefaultWebViewClientExtension", CreateMethod.NONE, 1073741823, "onTranslateBubbleClosed", "EMITER"),
                new EventReceiverImpl("new_landmark", "com.tencent.mtt.react.module.LocationModule", CreateMethod.NONE, 1073741823, "handleSelectedName", "EMITER"),
                new EventReceiverImpl("@feeds_onFollow", "com.tencent.mtt.react.module.CircleModule", CreateMethod.NONE, 1073741823, "receivedFollowMessage", "EMITER"),
                new EventReceiverImpl("browser.browserservice.onstartcom.tencent.mtt.ACTION_GET_SPLASH", "com.tencent.mtt.boot.browser.splash.SplashManager", CreateMethod.GET, 1073741823, "onBrowserServiceStart", "EMITER"),
                new EventReceiverImpl("startViewFav", "com.tencent.mtt.favnew.inhost.FavImpl", CreateMethod.GET, 1073741823, "startViewFav", "EMITER"),
                new EventReceiverImpl("@circle_vote_result", "com.tencent.mtt.external.circle.publisher.votebuilder.VoteBuilder", CreateMethod.NONE, 1073741823, "handleVoteResult", "EMITER"),
                new EventReceiverImpl("browser.video.editor.deleteVideo", "com.tencent.mtt.external.circle.publisher.imagePicker.VideoShowContainer", CreateMethod.NONE, 1073741823, "onDeleteVideoSuccess", "EMITER"),
                new EventReceiverImpl("browser.video.editor.exit", "com.tencent.mtt.external.circle.publisher.imagePicker.VideoShowContainer", CreateMethod.NONE, 1073741823, "onEditorExit", "EMITER"),
                new EventReceiverImpl("browser.video.editor.createVideo", "com.tencent.mtt.external.circle.publisher.imagePicker.ImagePicker", CreateMethod.NONE, 1073741823, "onGetImageSuccess", "EMITER"),
                new EventReceiverImpl("browser.video.editor.exit", "com.tencent.mtt.external.circle.publisher.imagePicker.ImagePicker", CreateMethod.NONE, 1073741823, "onEditorExit", "EMITER"),
                new EventReceiverImpl("browser.video.editor.videoMission", "com.tencent.mtt.external.circle.publisher.imagePicker.ImagePicker", CreateMethod.NONE, 1073741823, "onCreateVideoSuccess", "EMITER"),
                new EventReceiverImpl("@circle_scrollitem_broadcast", "com.tencent.mtt.external.circle.publisher.selectPublisher.SelectPublisherAdapter", CreateMethod.NONE, 1073741823, "handleOtherData", "EMITER"),
                new EventReceiverImpl("@circle_webjs_result", "com.tencent.mtt.external.circle.publisher.selectPublisher.SelectPublishBox", CreateMethod.NONE, 1073741823, "handleWebJSCallback", "EMITER"),
                new EventReceiverImpl("@scrollitem_selected_cirlce", "com.tencent.mtt.external.circle.publisher.selectPublisher.SelectPublishBox", CreateMethod.NONE, 1073741823, "handleItemSelected", "EMITER"),
                new EventReceiverImpl("@circle_morecirclewindow_closed", "com.tencent.mtt.external.circle.publisher.selectPublisher.SelectPublishBox", CreateMethod.NONE, 1073741823, "handleWindowClose", "EMITER"),
                new EventReceiverImpl("@circle_scrollitem_broadcast", "com.tencent.mtt.external.circle.publisher.selectPublisher.ScrollItem", CreateMethod.NONE, 1073741823, "handleOtherItems", "EMITER"),
                new EventReceiverImpl("@close_circle_morecirclewindow", "com.tencent.mtt.external.circle.publisher.selectPublisher.MoreCircleWindow", CreateMethod.NONE, 1073741823, "closeWindow", "EMITER"),
                new EventReceiverImpl("@circle_webjs_result", "com.tencent.mtt.external.circle.publisher.selectPublisher.MoreCircleWindow", CreateMethod.NONE, 1073741823, "handleWebJSCallback", "EMITER"),
                new EventReceiverImpl("@circle_selected_cirlce", "com.tencent.mtt.external.circle.publisher.CircleBasePublisher", CreateMethod.NONE, 1073741823, "handleCirlceSelected", "EMITER"),
                new EventReceiverImpl("@cirlcle_post_publisher_keyboard_changed", "com.tencent.mtt.external.circle.publisher.CircleBasePublisher", CreateMethod.NONE, 1073741823, "handleKeyBoardChanged", "EMITER"),
                new EventReceiverImpl("@circle_topic_result", "com.tencent.mtt.external.circle.publisher.topicEditor.TopicBuidler", CreateMethod.NONE, 1073741823, "handleTopicResult", "EMITER"),
                new EventReceiverImpl("browser.video.editor.exit", "com.tencent.mtt.external.circle.publisher.CirclePublisher", CreateMethod.NONE, 1073741823, "onEditorExit", "EMITER"),
                new EventReceiverImpl("browser.video.editor.createVideo", "com.tencent.mtt.external.circle.publisher.CirclePublisher", CreateMethod.NONE, 1073741823, "onCreateImageSuccess", "EMITER"),
                new EventReceiverImpl("browser.video.editor.videoMission", "com.tencent.mtt.external.circle.publisher.CirclePublisher", CreateMethod.NONE, 1073741823, "onCreateVideoSuccess", "EMITER"),
                new EventReceiverImpl("@circle_selected_cirlce", "com.tencent.mtt.external.circle.publisher.CirclePublisherContainer", CreateMethod.NONE, 1073741823, "handleSelectedName", "EMITER"),
                new EventReceiverImpl("@circle_select_lbs", "com.tencent.mtt.external.circle.publisher.CirclePublisherContainer", CreateMethod.NONE, 1073741823, "handleSelectedLbs", "EMITER"),
                new EventReceiverImpl("@circle_publisher_activty_pause", "com.tencent.mtt.external.circle.publisher.voicerecorder.VoiceRecorder", CreateMethod.NONE, 1073741823, "handleActivityPause", "EMITER"),
                new EventReceiverImpl("@circle_voice_time_end", "com.tencent.mtt.external.circle.publisher.voicerecorder.VoiceRecorderDialog", CreateMethod.NONE, 1073741823, "handleRecordTimeEnd", "EMITER"),
                new EventReceiverImpl("com.tencent.mtt.external.rqd.RQDManager.handleCatchException", "com.tencent.mtt.external.rqd.RQDManager", CreateMethod.GET, 1073741823, "handleCatchException", "EMITER"),
                new EventReceiverImpl("account_logout", "com.tencent.mtt.ui.base.FriendCenterBaseNativeContainer", CreateMethod.NONE, 1073741823, "handleSelectedName", "EMITER"),
                new EventReceiverImpl("browser.browserservice.onstartcom.tencent.mtt.ACTION_GO_ON_DOWNLOAD", "com.tencent.mtt.browser.download.DownloadService", CreateMethod.GET, 1073741823, "onBrowserServiceStart", "EMITER"),
                new EventReceiverImpl("account_logout", "com.tencent.mtt.browser.account.login.AccountDeviceNativeContainer", CreateMethod.NONE, 1073741823, "handleSelectedName", "EMITER"),
                new EventReceiverImpl("account_logout", "com.tencent.mtt.browser.account.login.AccountCenterNativeContainer", CreateMethod.NONE, 1073741823, "handleSelectedName", "EMITER"),
                new EventReceiverImpl("browser.browserservice.onstartcom.tencent.mtt.ACTION_CLICK_VIDEO_NOTIFICATION", "com.tencent.mtt.browser.video.engine.H5VideoPlayerManager", CreateMethod.QUERY, 1073741823, "onBrowserServiceStart", "EMITER"),
                new EventReceiverImpl("browser.dialog.show.fullscreen", "com.tencent.mtt.browser.video.engine.QBPlayerEnvBase", CreateMethod.NONE, 1073741823, "onFullScreenDialogShow", "EMITER"),
                new EventReceiverImpl("browser.dialog.dismiss.fullscreen", "com.tencent.mtt.browser.video.engine.QBPlayerEnvBase", CreateMethod.NONE, 1073741823, "onFullScreenDialogDismiss", "EMITER"),
                new EventReceiverImpl("event_bussiness_proxy_open_url", "com.tencent.mtt.browser.video.PageLoadVideoObserver", CreateMethod.GET, 1073741823, "onPageLoadUrl", "EMITER"),
                new EventReceiverImpl("tip_video", "com.tencent.mtt.browser.video.feedsvideo.view.FeedsVideoItemEventHandler", CreateMethod.GET, 1073741823, "tipVideo", "EMITER"),
                new EventReceiverImpl("uninterested_video", "com.tencent.mtt.browser.video.feedsvideo.view.FeedsVideoItemEventHandler", CreateMethod.GET, 1073741823, "uninterestedVideo", "EMITER"),
                new EventReceiverImpl("browser.activity.close.funcwindow", "com.tencent.mtt.browser.window.FloatViewManager", CreateMethod.QUERY, 1073741823, "onCloseFuncWindow", "EMITER"),
                new EventReceiverImpl("browser.activity.close.funcwindow", "com.tencent.mtt.base.nativeframework.ActivityPageHolder$ActivityPageManager", CreateMethod.GET, 1073741823, "onOpenUrlInMain", "MAINTHREAD"),
                new EventReceiverImpl("com.tencent.mtt.base.stat.UserBehaviorStatistics", "com.tencent.mtt.base.stat.StatManager", CreateMethod.GET, 1073741823, "userBehaviorStatistics", "EMITER"),
                new EventReceiverImpl("com.tencent.mtt.base.stat.StatManager.statWithBeacon", "com.tencent.mtt.base.stat.StatManager", CreateMethod.GET, 1073741823, "statWithBeacon", "EMITER"),
                new EventReceiverImpl("browser.activity.close.funcwindow", "com.tencent.mtt.base.functionwindow.AppWindowController", CreateMethod.GET, 1073741823, "onCloseFuncWindow", "EMITER"),
                new EventReceiverImpl("event_bussiness_proxy_open_url", "com.tencent.mtt.base.notification.NotifyHelper", CreateMethod.GET, 1073741823, "onPageLoadUrl", "EMITER")};
    }
}
