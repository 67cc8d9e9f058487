/*
 * Handles long presses on an X5 web view. onLongClick reads the hit-test result and tells the
 * selection listener and selection controller. It then shows an ActionMenu for paste and
 * selection, enters text-selection mode, or builds a PagePopupMenu placed at the pressed point.
 * Menu clicks reach the listeners made by createMenuClickListener and createPopupMenuListener,
 * which switch on the tapped view's id to open, copy, share, save or view URLs and images, add
 * favourites, pass contact data to external dispatch, or start plugins. The open menu lives in the
 * inherited dialogHandler field, shared by the menu builders, dismissMenu, release and the click
 * listeners; requestDirectCommonData prepares a search request that item 700 reads, and plugin
 * launches finish in onPrepareFinished.
 */
package com.tencent.mtt.businesscenter.page;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.tencent.common.data.FSFileInfo;
import com.tencent.common.manifest.EventEmiter;
import com.tencent.common.manifest.EventMessage;
import com.tencent.common.plugin.QBPluginSystem;
import com.tencent.common.plugin.IQBPluginSystemCallback;
import com.tencent.common.plugin.QBPluginItemInfo;
import com.tencent.common.task.CancellationTokenSource;
import com.tencent.common.task.TaskContinuation;
import com.tencent.common.task.TaskFuture;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.SdCardInfo;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.downloadprovider.DownloadproviderHelper;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.notification.facade.INotify;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.stat.facade.IUserActionStatServer;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.task.TaskObserver;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.base.utils.QBUrlUtils;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.base.webview.LongClickListener;
import com.tencent.mtt.base.webview.WebViewProxy;
import com.tencent.mtt.base.wup.GuidManager;
import com.tencent.mtt.base.wup.RawWupRequest;
import com.tencent.mtt.browser.download.engine.DownloadInfo;
import com.tencent.mtt.browser.download.engine.DownloadTask;
import com.tencent.mtt.browser.download.facade.IBussinessDownloadService;
import com.tencent.mtt.browser.webui.SelectionController;
import com.tencent.mtt.browser.engine.selection.SelectionListener;
import com.tencent.mtt.browser.inputmethod.facade.IClipboardManager;
import com.tencent.mtt.browser.contextmenu.ActionMenu;
import com.tencent.mtt.browser.plugin.facade.model.PluginInfo;
import com.tencent.mtt.browser.share.facade.IShare;
import com.tencent.mtt.browser.share.facade.ShareMessage;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.businesscenter.facade.IConfigService;
import com.tencent.mtt.businesscenter.facade.IExternalDispatchServer;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.businesscenter.facade.IHostFileServer;
import com.tencent.mtt.businesscenter.smartbox.DirectSearchManager;
import com.tencent.mtt.copy.MTT.FingerSearchAndDirectResReq;
import com.tencent.mtt.copy.MTT.FingerSearchAndDirectResRsp;
import com.tencent.mtt.external.favnew.facade.IFavService;
import com.tencent.mtt.external.pagetoolbox.facade.IPageToolBoxService;
import com.tencent.mtt.external.reader.image.facade.IImageReaderOpen;
import com.tencent.mtt.external.reader.image.facade.ImageOpenParams;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.BaseSettings;
import com.tencent.mtt.uifw2.base.ui.widget.QBCheckBox;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.SizeHolder;
import com.tencent.mtt.uifw2.base.ui.widget.business.QBBezierAnimView;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase.HitTestResult;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;
import com.tencent.xiafan.R;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements IQBPluginSystemCallback so that case 604 can pass this handler to usePluginAsync and
 * be called back through onPrepareFinished once the plugin is prepared.
 */
public class WebLongClickHandler extends LongClickHandlerBase implements IQBPluginSystemCallback {
	/**
	 * Supplies the cancel and dismiss listeners, the share bundle and the selection controller
	 * used by the menus; it stays null for a non-X5 host and is nulled by release.
	 */
	LongClickListener menuListener = null;
	SelectionListener selectionListener;
	/**
	 * Menu kind given by the owner; in onLongClick it decides between selection mode, a popup menu
	 * or nothing, and it is forwarded to every enterSelectionMode call.
	 */
	int menuType = 0;
	/**
	 * Stays null unless the host runs the X5 core. onLongClick, showPluginPopupMenu and the popup
	 * item listener check it first, so a non-X5 host leaves the handler inert.
	 */
	IX5WebView webView = null;
	WebViewProxy webViewHost = null;
	// The plugin chosen from the menu (604), kept until the plugin system has it ready.
	String pluginTag;
	/**
	 * Copied from the plugin bundle in case 604 and put into the extras when onPrepareFinished
	 * opens the plugin window.
	 */
	int resourceType;
	/**
	 * Holds the plugin URL and target text for onPrepareFinished, which clears it after one use so
	 * a repeated callback opens nothing.
	 */
	PluginInfo pluginInfo;

	/**
	 * Only an X5-core host is stored; otherwise every field keeps its default and onLongClick
	 * returns false for each press.
	 */
	public WebLongClickHandler(WebViewProxy f, int menuType,
			LongClickListener l) {
		if (f.isX5Core()) {
			webViewHost = f;
			webView = f.getX5WebView();
			this.menuType = menuType;
			this.menuListener = l;
		}
	}

	/**
	 * The listener hears each long press and each popup item click; it may be left null.
	 */
	public void setSelectionListener(SelectionListener l) {
		selectionListener = l;
	}

	/**
	 * Returns false only when there is no X5 view or no hit-test result, letting the press fall
	 * through. Every other path consumes the press, even when no menu appears, as with menuType
	 * 13, menuType 11 with a hit type other than 8 or 5, or no recorded activity.
	 */
	@Override
	public boolean onLongClick(View arg0) {
		if (webView == null) {
			return false;
		}
		HitTestResult result = webView.getHitTestResult();
		if (result == null)
			return false;
		// The listener and the selection controller learn of the press before any menu is built,
		// so selection state is updated from the same hit result the menu uses.
		if (selectionListener != null) {
			selectionListener.onLongPress();
		}
		if (webViewHost != null) {
			SelectionController mSelectionController = webViewHost
					.getSelection();
			webViewHost.setHitReslutType(result);

			if (mSelectionController != null) {
				mSelectionController.handleHitTest(result);
			}
		}
		// The hit type picks the branch: type 9 gets the ActionMenu, and the other types are
		// judged together with menuType.
		int reselutType = result.getType();

		// 编辑框长按，弹出选择/粘贴菜单
		if (reselutType == 9) {
			// Menus need the recorded activity as their host; without one no menu appears, but the
			// press is still consumed.
			QbActivityBase activity = ActivityHandler.getInstance()
					.getRecordActivity();

			if (activity != null) {
				ActionMenu menu = new ActionMenu(activity, webView,
						createMenuClickListener(webView));

				if (menuListener != null) {
					menu.setOnCancelListener(menuListener.getOnCancelListener());
					menu.setOnDismissListener(menuListener.getOnDismissListener());
				}

				// The menu is placed at the hit point after PageUtils.toScreenLocation converts it
				// relative to the pressed view.
				menu.setPosition(PageUtils.toScreenLocation(arg0, result.getHitTestPoint()));
				// Keeping the menu in dialogHandler lets dismissMenu, release and the item
				// listeners close it later.
				dialogHandler = menu;
				menu.show();
			}
		} else if (menuType != 13) {
			// Because && binds tighter than ||, this reads as (menuType 6 and hit type 0) or
			// menuType 10; both go straight to selection mode with no menu.
			if (menuType == 6 && reselutType == 0 || menuType == 10) {
				if (webViewHost != null) {
					webViewHost.enterSelectionMode(false, menuType);
				}
				// setSelectionMode is called on the PagePopupMenu class itself, so it acts beyond
				// any single menu instance.
				PagePopupMenu.setSelectionMode(true);
			} else {
				StatManager.getInstance().stat("CACDZK_1");
				// With menuType 11 a popup appears only for hit types 8 and 5; in this branch
				// every other menu type always gets one.
				if (menuType != 11 || reselutType == 8 || reselutType == 5) {
					QbActivityBase activity = ActivityHandler.getInstance()
							.getRecordActivity();

					if (activity != null) {
						Point pt = PageUtils.toScreenLocation(arg0, result.getHitTestPoint());
						// The click listener captures this hit result and screen point, so item
						// actions apply to the element that was pressed, whatever happens in the
						// page afterwards.
						PagePopupMenu popupMenu = new PagePopupMenu(activity, webView, menuType, menuListener, true);
						popupMenu.setClickListener(createPopupMenuListener(webView, result, pt));
						if (menuListener != null) {
							popupMenu.setOnCancelListener(menuListener.getOnCancelListener());
							popupMenu.setOnDismissListener(menuListener.getOnDismissListener());
						}
						// The two timestamps around buildMenu log how long building the items from
						// the hit result takes.
						LogUtils.d("jdoe", "time step1:" + System.currentTimeMillis());
						popupMenu.buildMenu(result);
						LogUtils.d("jdoe", "time step2:" + System.currentTimeMillis());
						popupMenu.setPosition(pt);
						dialogHandler = popupMenu;
						popupMenu.show();

					}
				}
			}
		}
		return true;
	}

	/**
	 * Builds the listener for the edit-field ActionMenu: ids 2 and 4 enter selection mode with
	 * false or true as the first argument, id 32 pastes the clipboard text, and any other id only
	 * closes the menu.
	 */
	private View.OnClickListener createMenuClickListener(final IX5WebView webView) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The menu is dismissed before any action, whichever item was tapped.
				if (dialogHandler != null) {
					dialogHandler.dismiss();
				}

				switch (v.getId()) {
				// 划词
				case 2:
					// QB划词
					webViewHost.enterSelectionMode(false, menuType);
					break;

				case 4:
					webViewHost.enterSelectionMode(true, menuType);
					break;

				// 粘贴
				case 32:
					IClipboardManager cm = QBContext.getInstance().getService(IClipboardManager.class);
					if (cm != null) {
						// The paste goes to the handler's webView field, not to the webView
						// parameter captured by this listener.
						WebLongClickHandler.this.webView.pasteText(cm.getText());
					}
					break;

				default:
					break;
				}
			}
		};
	}
	
	/**
	 * Returns the click handler for PagePopupMenu items. The tapped view's id selects the action,
	 * while result and pt fix which element is acted on and where feedback bubbles start. Both
	 * onLongClick and showPluginPopupMenu build it.
	 */
	public View.OnClickListener createPopupMenuListener(final IX5WebView x5WebView, final HitTestResult result, final Point pt) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(selectionListener != null){
					selectionListener.onMenuItemClick();
				}
				Bundle bundle = null;
				// The plugin bundle is copied before the menu is dismissed and dialogHandler
				// cleared, so item handlers still have it once the menu is gone; only the copy is
				// cleared after the switch.
				if(dialogHandler != null && (dialogHandler instanceof PagePopupMenu)){
					Bundle temp = ((PagePopupMenu)dialogHandler).getPluginBundle();
					if(temp != null){
						bundle = new Bundle(temp);
					}
					dialogHandler.dismiss();
					dialogHandler = null;
				}
				
				// After release webView is null, so a late click only notifies the selection
				// listener and closes the menu.
				if (webView != null) {
					// Every item click is broadcast before its own action runs, carrying the hit
					// result. The event name ends with the item id: tapping id 600 emits
					// browser.page.popupmenu.click600.
					EventEmiter.getDefault().emit(new EventMessage("browser.page.popupmenu.click" + v.getId(), result));
					// Direct-search data from an earlier selection is dropped on every item click;
					// case 700 may set new data when its request finishes.
					DirectSearchManager.getInstance().setDirectData(null);
					switch (v.getId()) {
					case 305: {
						StatManager.getInstance().stat("CACDZK_13");
						QbActivityBase activity = ActivityHandler.getInstance().getRecordActivity();
						if (activity != null) {
							new PageMenuDialog(activity).show();
						}
						break;
					}

					case 500:
						StatManager.getInstance().stat("CACDZK_21");
						// Opens the URL chosen by getImageUrl through openLinkFromMenu, which also
						// flies a bubble from pt.
						WebLongClickHandler.openLinkFromMenu(getImageUrl(result), result, pt, (byte) 0);
						break;
						
					case 501: {
						StatManager.getInstance().stat("CACDZK_15");
						String url = getImageUrl(result);

						if (url != null) {
							// Loads the link or image URL in a window of type 2; nothing happens
							// when getImageUrl finds no URL.
							QBContext.getInstance().getService(IFrameworkDelegate.class)
                                    .doLoad(new WindowRequest(url).setWindowType(2).setFromWhere((byte) 0).setExtra((Bundle) null));
						}

						break;
					}

					// 分享
					case 502: {
						String url = x5WebView.getUrl();
						if(TextUtils.isEmpty(url)){
							url = x5WebView.getUrl();
						}
						// The shared content comes from menuListener.getShareBundle, not from url;
						// url only decides whether the share message is sent.
						if (url != null && menuListener != null) {
                            QBContext.getInstance().getService(IFrameworkDelegate.class).handleMttMessage(57, 0, 0, new ShareMessage(menuListener.getShareBundle()), 0L);
						}
						break;
					}

					// 复制链接,// 复制图片链接
					case 503:
					case 504: {
						StatManager.getInstance().stat("CACDZK_16");
						String url = null;
						// Hit type 0 copies the page URL. Any other type copies the URL from
						// getImageUrl, which prefers a valid anchor href over the picture URL.
						if(result.getType() == 0){
							url = x5WebView.getUrl();
						}else{
							url = getImageUrl(result);
						}
						if (url != null) {
							IClipboardManager clipManager = QBContext.getInstance().getService(IClipboardManager.class);
							if (clipManager != null) {
								clipManager.setText(url);
							}
							// 如果是迅雷链接，检查迅雷下载任务
							if (QBUrlUtils.isXunleiUrl(url)) {
								QBContext.getInstance().getService(IBussinessDownloadService.class).checkIsDownloadXunleiTask(url, null, null);
							}
							// The copied notification is shown even when no clipboard service was
							// found.
							QBContext.getInstance().getService(INotify.class).showCopiedNotify(url);
						}
						break;
					}

					case 505: {
						String url = getImageUrl(result);

						if (url != null) {
							QBContext.getInstance().getService(IFrameworkDelegate.class)
                                    .doLoad(new WindowRequest(url).setWindowType(2).setFromWhere((byte) 0).setExtra((Bundle) null));
						}

						break;
					}

					case 506: {
						StatManager.getInstance().stat("N114");
						StatManager.getInstance().stat("AING9");
						// Only hit types 7 and 0 open a tool box: type 7 with the URL from
						// getImageUrl, type 0 with the page title and the view. Other types only
						// record the stats.
						int type = result.getType();
						if (type == 7) {
							String url = getImageUrl(result);

							IPageToolBoxService pageToolBoxService = QBContext.getInstance().getService(IPageToolBoxService.class);
							if (pageToolBoxService != null) {
								pageToolBoxService.showLinkToolBox(url);
							}
						}else if (type == 0){
							IPageToolBoxService pageToolBoxService = QBContext.getInstance().getService(IPageToolBoxService.class);
							
							if (pageToolBoxService != null) {
								pageToolBoxService.showPageToolBox(x5WebView.getTitle(), x5WebView);
							}
						}
						break;
	                }

					// 保存图片
					case 600: {
						QBContext.getInstance().getService(IUserActionStatServer.class).addUserAction(496);
						StatManager.getInstance().stat("CACDZK_8");
						// Uses getPicUrl, which yields picture URLs only. Its result then goes
						// through UrlUtils.stripAnhcor, and a null URL, an exception or a null
						// return all end the case.
						String oriUrl = getPicUrl(result);
						if (oriUrl == null) {
							break;
						}
						String strUrl;
						try {
							strUrl = UrlUtils.stripAnhcor(oriUrl);
						} catch (Exception e) {
							e.printStackTrace();
							break;
						}
						if (strUrl == null) {
							break;
						}

						// Without an SD card the save stops with a toast before any file work.
						if (!SdCardInfo.Utils
								.hasSdcard(ContextHolder.getAppContext())) {
							MttToaster.show(R.string.mr_sdcard_not_ready,
									Toast.LENGTH_SHORT);
							break;
						}

						IHostFileServer db = QBContext.getInstance().getService(IHostFileServer.class);
						// saveImage is tried first. Only when it returns false does a web URL fall
						// back to a download, while any other URL gets an error toast.
						if (!db.saveImage(strUrl, true, true)) {
							if (UrlUtils.isWebUrl(strUrl)) {
								DownloadInfo info = new DownloadInfo();
								File file = db.generateImageFile(strUrl, false);
								info.url = strUrl;
								info.fileName = file.getName();
								info.fileFolderPath = file.getParent();
								// Bit 0x20 is OR-ed onto the flags DownloadInfo already holds, and
								// the chooser dialog is turned off so the task starts without
								// asking.
								info.flag |= 0x20;
								info.hasChooserDlg = false;
								// A downloaded task already stored for this URL is deleted first,
								// with false passed to deleteTask, before the new task is started.
								if (DownloadproviderHelper.getDownloadedTask(strUrl) != null) {
									IBussinessDownloadService downService = QBContext.getInstance().getService(IBussinessDownloadService.class);
									downService.deleteTask(DownloadproviderHelper.getDownloadedTask(strUrl).getDownloadTaskId(), false);
								}
								IBussinessDownloadService downService = QBContext.getInstance().getService(IBussinessDownloadService.class);
								// The observer is attached before the task starts, so it can
								// report the outcome of this download.
								downService.addTaskListener(strUrl, new ScanNotifyObserver());
								downService.startDownloadTask(info);

							} else {
								MttToaster.show(R.string.preview_pic_error,
										Toast.LENGTH_SHORT);
							}
						}

						break;
					}

					// 分享图片
					case 601: {
						StatManager.getInstance().stat("CACDZK_12");
						// A null picture URL becomes an empty string instead of ending the case,
						// so the later branches still run; an exception from stripAnhcor does end
						// it.
						String strUrl;
						try {
							String oriUrl = getPicUrl(result);
							if (oriUrl != null) {
								strUrl = UrlUtils.stripAnhcor(oriUrl);
							} else {
								strUrl = "";
							}
						} catch (Exception e) {
							e.printStackTrace();
							break;
						}

						if (!FileUtils.hasSDcard()) {
							MttToaster.show(R.string.mr_sdcard_err,Toast.LENGTH_SHORT);
							break;
						}

						// For a web URL, a finished download of the same URL is shared at once.
						// Otherwise the image is downloaded again and DownloadOpenObserver shares
						// it when the task completes.
						if (UrlUtils.isWebUrl(strUrl)) {

							File f = QBContext.getInstance().getService(IBussinessDownloadService.class).getCompletedTaskFile(strUrl);
							if (f != null && f.exists()) {
								ShareMessage shareMsg = new ShareMessage(1);
								shareMsg.filePath = f.getAbsolutePath();
								shareMsg.description = ResourceUtils.getString(R.string.mr_share_by_mtt);
                                QBContext.getInstance().getService(IFrameworkDelegate.class).handleMttMessage(57, 0, 0, shareMsg, 0L);
								break;
							}

							// 下载
							if (DownloadproviderHelper.getDownloadedTask(strUrl) != null) {
								IBussinessDownloadService downService = QBContext.getInstance().getService(IBussinessDownloadService.class);
								downService.deleteTask(DownloadproviderHelper.getDownloadedTask(strUrl).getDownloadTaskId(), false);
							}

							DownloadInfo info = new DownloadInfo();
							File file = QBContext.getInstance().getService(IHostFileServer.class).generateImageFile(strUrl, false);
							info.url = strUrl;
							info.fileName = file.getName();
							info.fileFolderPath = file.getParent();
							info.flag |= 0x20;
							info.hasChooserDlg = false;
							IBussinessDownloadService downService = QBContext.getInstance().getService(IBussinessDownloadService.class);
							downService.addTaskListener(strUrl, new DownloadOpenObserver());
							downService.startDownloadTask(info);

						} else if (getImageBitmap(result) != null) {
							Bitmap bitmap = getImageBitmap(result);
							IHostFileServer db = QBContext.getInstance().getService(IHostFileServer.class);
							File file = db.generateImageFile(strUrl,false);
							if (FileUtils.saveImage(file, bitmap, Bitmap.CompressFormat.PNG)) {
								String filePath = file.getAbsolutePath();
								if (!StringUtils.isEmpty(filePath)) {
									ShareMessage shareMsg = new ShareMessage(1);
									shareMsg.title = x5WebView.getTitle();
									shareMsg.thumbnail = bitmap;
									shareMsg.filePath = filePath;
									shareMsg.description = ResourceUtils.getString(R.string.mr_share_by_mtt);
                                    QBContext.getInstance().getService(IFrameworkDelegate.class).handleMttMessage(57, 0, 0, shareMsg, 0L);
								} else {
									MttToaster.show(
											R.string.mr_sdcard_err,
											Toast.LENGTH_SHORT);
								}
							}
						} else {
							MttToaster.show(R.string.mr_sdcard_err,
									Toast.LENGTH_SHORT);
						}

						break;
					}

					case 602: {
						StatManager.getInstance().stat("CACDZK_11");
						// showImage receives the raw hit-test point, not the converted screen
						// point pt.
						x5WebView.showImage(result.getHitTestPoint().x, result
								.getHitTestPoint().y);
						break;
					}

					// 插件
					case 604: {
                    	// Plugin items are QBCheckBox views whose String tag becomes the window
                    	// target passed to WindowRequest later. Any other view ends the case, and
                    	// a missing bundle returns from the listener at once.
                    	if(!(v instanceof QBCheckBox)){
                    		break;
                    	}
                    	
                    	QBCheckBox cb = (QBCheckBox)v;
                    	if(bundle == null){
                    		return;
                    	}
                    	int resourceType = bundle.getInt("ResourceType");
                    	String url = bundle.getString("plugin_url");
                    	String packageName = bundle.getString("plugin_package_name");
                    	String targetText = bundle.getString("EventTargetText");
                    
                    	Object tagObj = cb.getTag();
                    	String tag = (String) tagObj;
                    	
                    	PluginInfo pInfo = new PluginInfo();
                    	pInfo.pluginUrl = url;
                    	pInfo.eventText = targetText;
                    	
                    	// The dictionary package, compared ignoring case, opens the dictionary
                    	// directly with the target text and never goes through the plugin system;
                    	// an empty target text does nothing.
                    	if("com.tencent.qb.plugin.addondictjar".equalsIgnoreCase(packageName)){//词典插件单独启动界面
                    		StatManager.getInstance().stat("CACDZK_7");
                    		QbActivityBase activity = ActivityHandler.getInstance()
    								.getRecordActivity();
                    		if (activity != null && !TextUtils.isEmpty(targetText)) {
                    		    IPageToolBoxService server = QBContext.getInstance().getService(IPageToolBoxService.class);
                    		    if (server != null) {
                                    server.showDictionary(activity, targetText);
                                }
    						}
                    	}else{
                    		// The choice is stored before usePluginAsync because onPrepareFinished
                    		// reads it once the plugin is ready; a second plugin choice made
                    		// before then replaces it.
                    		WebLongClickHandler.this.pluginTag = tag;
                    		WebLongClickHandler.this.resourceType = resourceType;
                    		WebLongClickHandler.this.pluginInfo = pInfo;
                    		QBPluginSystem.getInstance(ContextHolder.getAppContext()).usePluginAsync(packageName, 2, WebLongClickHandler.this, WebLongClickHandler.this,null,1);
                    	}
                    	// The selection is cleared on both plugin paths, even while the plugin
                    	// call is still pending.
                    	if(menuListener != null){
                    		SelectionController c = menuListener.getSelection();
                    		if (c != null) {
                    			c.clearSelection();
                    		}
                    	}
						break;
					}

					case 606: {
						StatManager.getInstance().stat("CACDZK_9");
						String url = getPicUrl(result);
						if (!StringUtils.isEmpty(url)) {
							if (url.startsWith("file:///")) {
								ArrayList<FSFileInfo> files = new ArrayList<>();
								FSFileInfo fileInfo = new FSFileInfo();
								fileInfo.filePath = url.substring("file://".length());
								files.add(fileInfo);
								ImageOpenParams config = new ImageOpenParams();
								config.showOptions = false;
								IImageReaderOpen imageReader = QBContext.getInstance().getService(IImageReaderOpen.class);
								if (imageReader != null) {
									imageReader.openFileInfoList(files, 0, false, false, config);
								}
								break;
							}
							// Other URLs go to the image reader as a one-entry map with a null
							// bitmap, along with the page URL.
							IImageReaderOpen imageReader = QBContext.getInstance().getService(IImageReaderOpen.class);
							if (imageReader != null) {
								HashMap<String, Bitmap> images = new HashMap<>();
								images.put(url, null);
								ImageOpenParams config = new ImageOpenParams();
								config.extra = null;
								imageReader.openBitmapMap(images, 0, config, x5WebView.getUrl());
							}
						}
						break;
					}

					case 607:
						// Hides the element the user selected, acting through the handler's
						// webView field.
						WebLongClickHandler.this.webView.hideUserSelectedElement();
						StatManager.getInstance().stat("CACDZK_21");
						break;

					// 长按选择
					case 700:{
						//QB划词
						webViewHost.enterSelectionMode(false, menuType);
						
						// Selection mode starts without waiting for the search; the direct result
						// is used only if requestDirectCommonData has left a request in
						// directResultTask.
						if(directResultTask != null)
						{
							//QB 划词精准搜索
							final CancellationTokenSource cts = new CancellationTokenSource();
							
							//超过2秒则放弃精准搜索结果
							delayElapsed = false;
							TaskFuture.delay(2000L, cts.getToken()).continueWith(new TaskContinuation<Void, Object>() {

								@Override
								public Object then(TaskFuture<Void> task) throws Exception {
									delayElapsed = true;
									return null;
								}
							});
							
							//处理精准搜索回包数据
							directResultTask.continueWith(new TaskContinuation<WUPResponseBase, Object>() {

								@Override
								public Object then(TaskFuture<WUPResponseBase> task) throws Exception {
									LogUtils.d("sel","getLongPressClickListener ...");

									// A failed or null response clears the direct data. A response
									// after the two-second mark also clears it and is only logged.
									if (task.isFaulted()) {
										task.getError().printStackTrace();
										DirectSearchManager.getInstance().setDirectData(null);
										return null;
									}
									if (task.getResult() == null) {
										DirectSearchManager.getInstance().setDirectData(null);
										return null;
									}

									if (task.getResult() instanceof WUPResponseBase) {
										LogUtils.d("sel","on WupSuccess ...");
										WUPResponseBase rsp = task.getResult();
										if (rsp != null && !delayElapsed) {
											cts.cancel();
											// Only a FingerSearchAndDirectResRsp stored under key
											// rsp is stored and shown; any other payload leaves
											// the data cleared at the start of the click.
											Object data = rsp.get("rsp");
                                            FingerSearchAndDirectResRsp directMsg=null;
											if (data != null && data instanceof FingerSearchAndDirectResRsp)
                                            {
                                                directMsg=(FingerSearchAndDirectResRsp) data;
                                                DirectSearchManager.getInstance().setDirectData(directMsg);
                                                DirectSearchManager.getInstance().showDirectView();
                                            }
										} else {
											DirectSearchManager.getInstance().setDirectData(null);
											LogUtils.d("sel","delay escape ...");
										}
									}
									return null;
								}
							});
							
							StatManager.getInstance().stat("CACDZK_2");
						}
						
						break;
					}

					case 704:
						webViewHost.enterSelectionMode(false, menuType);
						break;

					// 添加到书签
					case 811: {
						StatManager.getInstance().stat("CACDZK_14");
						// Uses the current web page's URL and title as the favourite; native pages
						// get type 301, HTML pages 201, and any other page 0. With no current page
						// the listener returns and the bundle copy is not cleared.
						WebPage win = BrowserWindowManager.getInstance().getCurrentWebView();
						if (win != null) {
							StatManager.getInstance().stat("AING8");
							StatManager.getInstance().stat("AING7");
							String title = win.getPageTitle();
							String url = win.getUrl();

							int type = 0;
							if (win.isPage(WebPage.PageKind.NATIVE)) {
								type = 301;
							} else if (win.isPage(WebPage.PageKind.HTML)) {
								type = 201;
								StatManager.getInstance().stat("BWSCADR19");//双核添加收藏
							}
							QBContext.getInstance().getService(IFavService.class).addFavorite(url, title, type);
						} else {
							return;
						}
						break;
					}
	                case 812: {
						StatManager.getInstance().stat("CACDZK_14");
						// Uses getActiveWebView rather than getCurrentWebView, and passes its
						// title and URL to collectToWeChat only when the IShare service exists.
						WebPage win2 = BrowserWindowManager.getActiveWebView();
						if (win2 != null) {
							StatManager.getInstance().stat("AING8");
							StatManager.getInstance().stat("AING7");
							String title = win2.getPageTitle();
							String url = win2.getUrl();
							if (QBContext.getInstance().getService(IShare.class) != null) {
								QBContext.getInstance().getService(IShare.class)
										.collectToWeChat(title, url);
							}
						} else {
							return;
						}
						break;
					}
					case 814: {
						// Clears the selection first, then sends the bundle's target text to
						// collectToWeChat with a null URL; an empty text returns without further
						// work.
						SelectionController selectionController = null;
						if (menuListener != null) {
							selectionController = menuListener.getSelection();
						}
						if (selectionController != null) {
							selectionController.clearSelection();
						}
						String data = null;
						if (bundle != null) {
							data = bundle.getString("EventTargetText");
						}
						if (!StringUtils.isEmpty(data)) {
							if (QBContext.getInstance().getService(IShare.class) != null) {
								QBContext.getInstance().getService(IShare.class).collectToWeChat(data, null);
							}
						} else {
							return;
						}
						break;
					}
	                case 815: {
						String url = getPicUrl(result);
                        // Adds the picture URL as a favourite of type 300 with an empty title; url
                        // is whatever getPicUrl returned, including null.
                        QBContext.getInstance().getService(IFavService.class).addFavorite(url, "", 300);
	                	break;
	                }
					case 900: {
						StatManager.getInstance().stat("CACDZK_17");
						QBContext.getInstance().getService(IUserActionStatServer.class).addUserAction(503);
						// Items 900 to 903 and 1000 to 1002 all act on result.getExtra: call, SMS
						// and save contact, a copy with a toast, then mail, save email contact and
						// another copy.
						QBContext.getInstance().getService(IExternalDispatchServer.class).doCall(result.getExtra());
						break;
					}
					case 901: {
						StatManager.getInstance().stat("CACDZK_19");
						QBContext.getInstance().getService(IUserActionStatServer.class).addUserAction(504);
						QBContext.getInstance().getService(IExternalDispatchServer.class).doSendSms(result.getExtra());
						break;
					}
					case 902: {
						StatManager.getInstance().stat("CACDZK_20");
						QBContext.getInstance().getService(IUserActionStatServer.class).addUserAction(505);
						QBContext.getInstance().getService(IExternalDispatchServer.class).doSaveContact(result.getExtra());
						break;
					}
					case 903: {
						StatManager.getInstance().stat("CACDZK_18");
						QBContext.getInstance().getService(IUserActionStatServer.class).addUserAction(506);
						IClipboardManager clipManager = QBContext.getInstance().getService(IClipboardManager.class);
						if (clipManager != null) {
							clipManager.setText(result.getExtra());
							MttToaster.show(R.string.copy_tips,Toast.LENGTH_SHORT);
						}
						break;
					}
					case 1000: {
						QBContext.getInstance().getService(IUserActionStatServer.class).addUserAction(507);
						QBContext.getInstance().getService(IExternalDispatchServer.class).doMailTo(result.getExtra());
						break;
					}
					case 1001: {
						QBContext.getInstance().getService(IUserActionStatServer.class).addUserAction(508);
						QBContext.getInstance().getService(IExternalDispatchServer.class).doSaveContactEmail(result.getExtra());
						break;
					}
					case 1002: {
						QBContext.getInstance().getService(IUserActionStatServer.class).addUserAction(509);
						IClipboardManager clipManager = QBContext.getInstance().getService(IClipboardManager.class);
						if (clipManager != null) {
							clipManager.setText(result.getExtra());
							MttToaster.show(R.string.copy_tips,Toast.LENGTH_SHORT);
						}
						break;
					}
					case 1003: {
						x5WebView.doTranslateAction(0);
						break;
					}
	            
					default:
						break;
					}
					// Clearing the copy leaves the menu's own plugin bundle untouched, since the
					// Bundle copy constructor builds a separate map.
					if (bundle != null) {
						bundle.clear();
					}
				}
			}
		};
	}

	@Override
	public void dismissMenu() {
		if (dialogHandler != null) {
			dialogHandler.dismiss();
		}
	}

	@Override
	public void release() {

		menuListener = null;
		webView = null;

		if (dialogHandler != null) {
			dialogHandler.dismiss();
			dialogHandler = null;
		}
	}

	/**
	 * Picks a URL by the class of the hit data. An image inside a link gives its href unless
	 * isValidUrl rejects it, and then the picture URL. An image gives its picture URL, a link its
	 * URL and a String itself; anything else gives null.
	 */
	public String getImageUrl(HitTestResult result) {
		String imgUrl = null;
		
		Object oData = result.getData();
		if (oData instanceof HitTestResult.ImageAnchorData) {
			HitTestResult.ImageAnchorData data = (HitTestResult.ImageAnchorData) oData;
			imgUrl = data.mAHref;
			if(!QBUrlUtils.isValidUrl(imgUrl))
			{
				imgUrl = data.mPicUrl;
			}
		} else if (oData instanceof HitTestResult.ImageData) {
			HitTestResult.ImageData data = (HitTestResult.ImageData) oData;
			imgUrl = data.mPicUrl;
		} else if (oData instanceof HitTestResult.AnchorData) {
			HitTestResult.AnchorData data = (HitTestResult.AnchorData) oData;
			imgUrl = data.mAnchorUrl;
		} else if (oData instanceof String) {
			imgUrl = (String) oData;
		}

		return imgUrl;
	}
	/**
	 * Unlike getImageUrl, it returns only picture URLs and needs the data class to match the hit
	 * type: ImageAnchorData with type 8, ImageData with type 5. Any other pair falls back to
	 * getDeepImageData's picture URL when that is non-empty, and a null result returns null.
	 */
	public String getPicUrl(HitTestResult result) {

		String imgUrl = null;

		if (result == null) {
			return null;
		}

		Object oData = result.getData();
		if (oData instanceof HitTestResult.ImageAnchorData
				&& (result.getType() == 8)) {
			HitTestResult.ImageAnchorData data = (HitTestResult.ImageAnchorData) oData;
			imgUrl = data.mPicUrl;
		} else if (oData instanceof HitTestResult.ImageData
				&& (result.getType() == 5)) {
			HitTestResult.ImageData data = (HitTestResult.ImageData) oData;
			imgUrl = data.mPicUrl;
		}else {
			if (!TextUtils.isEmpty(result.getDeepImageData().mPicUrl))
				imgUrl = result.getDeepImageData().mPicUrl;
		}

		return imgUrl;
	}

	/**
	 * Returns a bitmap only for image or image-link hit data; links, strings and other data give
	 * null.
	 */
	public Bitmap getImageBitmap(HitTestResult result) {
		Bitmap imgIcon = null;

		Object oData = result.getData();
		if (oData instanceof HitTestResult.ImageAnchorData) {
			HitTestResult.ImageAnchorData data = (HitTestResult.ImageAnchorData) oData;
			imgIcon = data.getBitmap();
		} else if (oData instanceof HitTestResult.ImageData) {
			HitTestResult.ImageData data = (HitTestResult.ImageData) oData;
			imgIcon = data.getBitmap();
		}

		return imgIcon;
	}

	@Override
	public void showPluginPopupMenu(final IX5WebView webview, final HitTestResult result, final Bundle bundle) {
	    Log.d("QBWebLongClickHandler", "showPluginPopupMenu");
	    if(webView == null){
			return;
		}
	    
		if(bundle == null){
			return;
		}
		
		if(webview == null){
			return;
		}
		
		if(result == null){
			return;
		}
		
		QbActivityBase activity = ActivityHandler.getInstance().getRecordActivity();
		if(activity != null){
			Point base = PageUtils.toScreenLocation(webview.getView(), result.getHitTestPoint());
    		PagePopupMenu popupMenu = new PagePopupMenu(activity, webView, 204, this.menuListener, true);
    		popupMenu.setClickListener(createPopupMenuListener(webview, result, base));
    		if(menuListener != null){
    			popupMenu.setOnCancelListener(menuListener.getOnCancelListener());
    			popupMenu.setOnDismissListener(menuListener.getOnDismissListener());
    		}
    		// Plugin menus hold only the plugin items (no default items), carry the plugin bundle
    		// and use menu type 204, so cases such as 604 and 814 can read the bundle when an item
    		// is tapped.
    		popupMenu.initPluginMenu(bundle);
    		popupMenu.setPosition(base);
    		dialogHandler = popupMenu;
    		popupMenu.show();
   		
		}
	}

	/**
	 * Set by the two-second timer in case 700 and read by the response continuation; every tap of
	 * item 700 resets it.
	 */
	private boolean delayElapsed = false;
	
    /**
     * The pending direct-search request made by requestDirectCommonData. It is null after
     * malformed input, which makes case 700 skip the direct search, and it is not cleared after
     * case 700 reads it.
     */
    private TaskFuture<WUPResponseBase> directResultTask;

    @Override
    public void requestDirectCommonData(String dataStr) {
        LogUtils.d("sel","requestDirectCommonData ..." + dataStr);
        
        String[] strArr = dataStr.split("#");
        
        if (strArr.length != 8) {
            directResultTask = null;
            return;
        }
        
        FingerSearchAndDirectResReq req = new FingerSearchAndDirectResReq();
        try {
            req.guid = GuidManager.getInstance().getGuid();
            req.url = this.webViewHost.getUrl();
            req.title = this.webViewHost.getTitle();
            req.selectText = strArr[0];
            req.selectStart = Integer.valueOf(strArr[1]);
            req.selectEnd = Integer.valueOf(strArr[2]);
            req.selectType = Integer.valueOf(strArr[3]);
            req.contextText = strArr[4];
            req.contextStart = Integer.valueOf(strArr[5]);
            req.contextEnd = Integer.valueOf(strArr[6]);
            req.contextType = Integer.valueOf(strArr[7]);
            req.qua = QBContext.getInstance().getService(IConfigService.class).getQUA();
            req.qua2 = QBContext.getInstance().getService(IConfigService.class).getQUA2_V3();
            req.source = 7;
            req.timestamp = (int) System.currentTimeMillis();
            req.offset = 0;
            req.count = 0;
            req.extInfo = null;
            req.version = 1;
            req.node = DirectSearchManager.buildLocationParams();
            req.extra = "";
            
        } catch (Exception e) {
            e.printStackTrace();
            directResultTask = null;
            return;
        }
        
        // The request is sent at once; its future is read only when item 700 is tapped.
        RawWupRequest wupRequest = new RawWupRequest("smartboxsearch", "getFingerSearchWordAndDirectRes");
        wupRequest.put("req", req);
        
        directResultTask = TaskFuture.sendRequest(wupRequest);
    }

    
    /**
     * Opens the URL in a window of type 15, but only when it is non-empty and checkWindowLimit
     * allows it. If a point is given, a bubble then flies from it: the link title for links, or a
     * fixed label for a link with no title or for an image.
     */
    public static void openLinkFromMenu(final String url, final HitTestResult result,
			Point point, byte fromaction) {
    	if (!TextUtils.isEmpty(url)) {
    		if (BrowserWindowManager.getInstance().checkWindowLimit()) {
    			QBContext.getInstance().getService(IFrameworkDelegate.class)
						.doLoad(new WindowRequest(url).setWindowType(15).setFromWhere(fromaction).setExtra((Bundle) null));
				
				StatManager.getInstance().stat("AHNG605");
				if (null != point) {
					Object oData = result.getData();

					if (oData instanceof HitTestResult.AnchorData) {
						String title = ((HitTestResult.AnchorData) result.getData()).mAnchorTitle;

						if (!TextUtils.isEmpty(title)) {
							showTextBubble(title, point);
						} else {
							showTextBubble(ResourceUtils.getLabel(R.drawable.qb_toast_image_webpag), point);
						}
					} else if (oData instanceof HitTestResult.ImageAnchorData || oData instanceof HitTestResult.ImageData) {
						showTextBubble(ResourceUtils.getLabel(R.drawable.qb_toast_image_webpag), point);
					}
				}

    		}
    	}
	}
    
	/**
	 * Scales the bitmap down to the screen width, keeping its aspect ratio, starts it centred
	 * above the point by toast_padding, and animates it to the bubble centre. A 2000x1000 bitmap
	 * on a 1080-pixel-wide screen becomes 1080x540; only the left edge is clamped to 0.
	 */
	public static void showImageBubble(Bitmap bitmap, Point point) {
		if (bitmap == null) {
			return;
		}

		Point bubbleOrigin = getBubbleOrigin();
		SizeHolder bubbleSize = getBubbleSize();
		if (bubbleOrigin == null || bubbleSize == null) {
			return;
		}

		int bubbleLocationX = bubbleOrigin.x + bubbleSize.width / 2;
		int bubbleLocationY = bubbleOrigin.y + bubbleSize.height / 2;

		int imageWidth = bitmap.getWidth();
		int imageHeight = bitmap.getHeight();

		int screenWidth = ScreenUtils.getScreenWidth();

		if (imageWidth > screenWidth) {
			imageHeight = (int) ((float) imageHeight * screenWidth / imageWidth);
			imageWidth = screenWidth;
		}

		QBImageView imageview = new QBImageView(ContextHolder.getAppContext());
		imageview.setImageBitmap(bitmap);
		imageview.setImageSize(imageWidth, imageHeight);

		int animStartLocationX = point.x - imageWidth / 2;
		int animStartLocationY = point.y - imageHeight / 2 - ResourceUtils.getDimensionPixelSize(R.dimen.toast_padding);

		if (animStartLocationX < 0) {
			animStartLocationX = 0;
		}

		QBBezierAnimView view = new QBBezierAnimView();
		view.setAnimPoint(animStartLocationX, animStartLocationY, bubbleLocationX, bubbleLocationY);
		view.setContent(imageview);
		view.show((FrameLayout) BrowserWindowManager.getInstance().getRootView());
		view.startBezierAnim();
	}

	/**
	 * Text wider than two thirds of the target x is cut to maxWidth divided by the width of a
	 * sample string, in characters, plus "...". With a target x of 900, maxWidth is 600; if the
	 * sample measures 40 px, max is 15 and a 30-character title keeps 15. When max is 0 or exceeds
	 * the length, the whole text is kept and "..." is still added.
	 */
	public static void showTextBubble(String text, Point point) {
		if (TextUtils.isEmpty(text)) {
			return;
		}

		Point bubbleOrigin = getBubbleOrigin();
		SizeHolder bubbleSize = getBubbleSize();
		if (bubbleOrigin == null || bubbleSize == null) {
			return;
		}

		int bubbleLocationX = bubbleOrigin.x + bubbleSize.width / 2;
		int bubbleLocationY = bubbleOrigin.y + bubbleSize.height / 2;

		int textSize = ResourceUtils.getDimensionPixelSize(R.dimen.mr_text_size_nor);
		int len = StringUtils.getStringWidth(text, textSize);
		int maxWidth = bubbleLocationX * 2 / 3;
		
		if (len > maxWidth) {
			int mean = StringUtils.getStringWidth(ResourceUtils.getString(R.string.web_long_click_max_text), textSize);
			int max = maxWidth / mean;
			int textCount = text.length();
			int last = max > 0 && max <= textCount ? max : textCount;
			text = text.substring(0, last) + "...";
		}
		int animStartLocationX = point.x;
		int animStartLocationY = point.y;

		if (animStartLocationX < 0) {
			animStartLocationX = 0;
		}

		QBBezierAnimView view = new QBBezierAnimView();
		view.setAnimPoint(animStartLocationX, animStartLocationY, bubbleLocationX, bubbleLocationY);
		view.setContentText(ContextHolder.getAppContext(), text, textSize);
		view.show((FrameLayout) BrowserWindowManager.getInstance().getRootView());
		view.startBezierAnim();
	}

	/**
	 * Returns null on a phone layout, so both bubble methods then show nothing. Otherwise the
	 * target's origin is one tab_height in from the right edge at the screen's bottom, which puts
	 * the centre at (W minus half a tab, H plus half a tab).
	 */
	private static Point getBubbleOrigin() {
		Point point = null;

		if (!BaseSettings.getInstance().isPhoneLayout() && point == null) {
			int offset = ResourceUtils.getDimensionPixelSize(R.dimen.tab_height);

			point = new Point();
			point.x = ScreenUtils.getScreenWidth() - offset;
			point.y = ScreenUtils.getScreenHeight();
		}

		return point;
	}

	/**
	 * Returns a new square whose sides are tab_height pixels; the bubble methods add half of it to
	 * the origin to find the centre.
	 */
	private static SizeHolder getBubbleSize() {
		SizeHolder size = null;

		if (size == null) {
			int baseSize = ResourceUtils.getDimensionPixelSize(R.dimen.tab_height);

			size = new SizeHolder();
			size.width = baseSize;
			size.height = baseSize;
		}

		return size;
	}

	/**
	 * Shares a downloaded image when its task finishes. Both result callbacks post to the main
	 * looper, give feedback and then remove this observer, so it reacts to one outcome.
	 */
	public static class DownloadOpenObserver implements TaskObserver {

		@Override
		public void onTaskStarted(Task task) {
			// 单个任务开始下载
		}

		@Override
		public void onTaskFailed(final Task task) {
			if ((task != null) && (task instanceof DownloadTask)) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						MttToaster.show(R.string.share_image_download_failed, Toast.LENGTH_SHORT);
						QBContext.getInstance().getService(IBussinessDownloadService.class).removeTaskObserver(DownloadOpenObserver.this);
					}
				});
			}

		}

		@Override
		public void onTaskCompleted(final Task task) {

			LogUtils.d("xx", "[onTaskCompleted] task:" + task);
			if ((task != null) && (task instanceof DownloadTask)) {
				final DownloadTask downloadTask = (DownloadTask) task;
				new Handler(Looper.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						IBussinessDownloadService downService = QBContext.getInstance().getService(IBussinessDownloadService.class);
						String url = downloadTask.getTaskUrl();
						// The file is looked up by the task URL through getCompletedTaskFile; a
						// missing file shows the share-failure toast instead.
						File f = downService.getCompletedTaskFile(url);
						if (f != null && f.exists()) {
							String filePath = f.getAbsolutePath();
							ShareMessage shareMsg = new ShareMessage(1);
							shareMsg.filePath = filePath;
							shareMsg.description = ResourceUtils.getString(R.string.mr_share_by_mtt);
                            QBContext.getInstance().getService(IFrameworkDelegate.class).handleMttMessage(57, 0, 0, shareMsg, 0L);
						} else {
							MttToaster.show(R.string.share_image_failed, Toast.LENGTH_SHORT);
						}

						QBContext.getInstance().getService(IBussinessDownloadService.class).removeTaskObserver(DownloadOpenObserver.this);
					}
				});
			}

		}

		@Override
		public void onTaskProgress(Task task) {
			// 任务进度
		}

		@Override
		public void onTaskExtEvent(Task task) {
			// 任务状态变化

		}

		@Override
		public void onTaskCreated(Task task) {
			// 任务创建完成

		}
	}

	/**
	 * Attached when a saved image must be downloaded: a completed task's file goes to
	 * scanAndShowNotify, and a failed one gets an error toast. Each outcome removes the observer
	 * on the main thread.
	 */
	public static class ScanNotifyObserver implements TaskObserver {

		@Override
		public void onTaskStarted(Task task) {
			// 单个任务开始下载
		}

		@Override
		public void onTaskFailed(final Task task) {
			LogUtils.d("xx", "[onTaskFailed] task:" + task);
			if ((task != null) && (task instanceof DownloadTask)) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						MttToaster.show(R.string.preview_pic_error,
								Toast.LENGTH_SHORT);
						QBContext.getInstance().getService(IBussinessDownloadService.class).removeTaskObserver(ScanNotifyObserver.this);
					}
				});
			}

		}

		@Override
		public void onTaskCompleted(final Task task) {

			if ((task != null) && (task instanceof DownloadTask)) {
				final DownloadTask downloadTask = (DownloadTask) task;
				new Handler(Looper.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						// An empty file path skips the scan, but the observer is still removed.
						String filePath = downloadTask.getFullFilePath();
						if (!TextUtils.isEmpty(filePath)) {
							File file = new File(filePath);
							QBContext.getInstance().getService(IHostFileServer.class).scanAndShowNotify(file, true, true);
						}
						QBContext.getInstance().getService(IBussinessDownloadService.class).removeTaskObserver(ScanNotifyObserver.this);
					}
				});
			}

		}

		@Override
		public void onTaskProgress(Task task) {
			// 任务进度
		}

		@Override
		public void onTaskExtEvent(Task task) {
			// 任务状态变化

		}

		@Override
		public void onTaskCreated(Task task) {
			// 任务创建完成

		}
	}



	/** The chosen plugin is ready: it opens with the page URL and the targeted text. */
	@Override
	public void onPrepareFinished(String packageName, QBPluginItemInfo info, int result, int errorCode) {
		// Acts only when result is 0 and a plugin choice is pending; a non-zero result leaves the
		// choice in place for a later callback. Clearing both fields afterwards turns repeat calls
		// into no-ops.
		if (result != 0 || pluginTag == null || pluginInfo == null) {
			return;
		}
		Bundle extras = new Bundle();
		extras.putString("plugin_url", pluginInfo.pluginUrl);
		extras.putString("EventTargetText", pluginInfo.eventText);
		extras.putInt("ResourceType", resourceType);
		new WindowRequest(pluginTag).setExtras(extras).load();
		pluginTag = null;
		pluginInfo = null;
	}

	/**
	 * The remaining plugin callbacks are required by the interface and do nothing here.
	 */
	@Override
	public void onPrepareStart(String packageName) {
	}

	@Override
	public void onDownloadCreateed(String packageName, String url) {
	}

	@Override
	public void onDownloadStart(String packageName, int totalSize) {
	}

	@Override
	public void onDownloadProgress(String packageName, int totalSize, int curSize) {
	}

	@Override
	public void onDownloadSuccessed(String packageName, String filePath) {
	}

	@Override
	public void onNeedDownloadNotify(String packageName, boolean need) {
	}
}
