/*
 * Shares the current message to one target app. show() first checks that one of two packages is
 * installed, then records statistics and, when a setting asks for it, logs the user in through
 * IAccountService before it calls startShare(). Both login callbacks store the outcome in
 * loginResult and continue the share either way. doShare either sends a local image straight to
 * the app's activity or builds a Bundle of request parameters and starts QQShareActivity with it.
 * An observer registered in the constructor reads loginResult when the share finishes, posts
 * statistics and possibly a float tip, then resets the field and unregisters itself.
 */
package com.tencent.mtt.browser.share.export.socialshare;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.account.facade.AccountUIListener;
import com.tencent.mtt.base.account.facade.IAccountService;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.stat.facade.IUserActionStatServer;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.base.utils.PackageUtils2;
import com.tencent.mtt.browser.share.export.ShareImpl;
import com.tencent.mtt.browser.share.export.socialshare.qqshare.QQShareActivity;
import com.tencent.mtt.browser.share.export.socialshare.tip.ShareTipView;
import com.tencent.mtt.browser.share.facade.ShareEventObserver;
import com.tencent.mtt.browser.window.FloatViewManager;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.PublicSettingManager2;
import com.tencent.smtt.image.gif.GifDrawable;
import com.tencent.xiafan.R;

import java.io.File;

public class QQShareItem extends BaseShareItem implements AccountUIListener {
	
	/**
	 * Each instance registers one observer, which removes itself after its first onShareFinished,
	 * so an instance reacts to only one completion.
	 */
	public QQShareItem()
	{
		ShareEventObserver listener = new ShareEventObserver() {
			
			@Override
			public void onShareInfoUpdated() {				
			}
			
			@Override
			public void onShareFinished(int result, int errorCode)
			{
				// A result of 0 after a successful login (loginResult 1) may show the tip and
				// posts "CCSH02_0", and after a failed login (2) it posts "CCSH02_2"; with no
				// login (0), or any non-zero result, nothing is posted.
				if(result == 0)
				{
					if(loginResult == 1)
					{
						Activity context = getShareMessage().activity == null ? ActivityHandler.getInstance().getRecordActivity(): getShareMessage().activity;
						if(context == null)
						{
							return;
						}
						if (canShowFloatTip(context)) {
							ShareTipView view = new ShareTipView(context);
							FloatViewManager.getInstance().addFloatView(view,
									new FrameLayout.LayoutParams(
											FrameLayout.LayoutParams.MATCH_PARENT,
											FrameLayout.LayoutParams.MATCH_PARENT));
						}
						StatManager.getInstance().statEvent("CCSH02".concat("_").concat(String.valueOf(0)));
					}
					else if(loginResult == 2)
					{
						StatManager.getInstance().statEvent("CCSH02".concat("_").concat(String.valueOf(2)));
					}
				}
				// The reset runs for every result, so the next share starts with no stale login
				// state.
				loginResult = 0;
				ShareManager.getInstance().removeListener(this);
			}
		};
		ShareManager.getInstance().addListener(listener);
	}

	@Override
	public String getLabel() {
		return "QQ";
	};

	@Override
	public Bitmap getIcon() {
		return ResourceUtils.getBitmap(R.drawable.share_qq);

	};

	/**
	 * Returns true when the service or the user info is missing, so the share goes ahead without a
	 * login.
	 */
	public boolean isLoggedIn()
	{
		IAccountService accountService = QBContext
				.getInstance().getService(IAccountService.class);
		if (null != accountService)
		{
			if (null != accountService.getCurrentUserInfo())
			{
				return accountService.getCurrentUserInfo().isLogined();
			}
		}
		LogUtils.d("QQItem", "get AccoutService Fail");
		return true;
	}
	
	/**
	 * Registers this as a UI listener before the quick login; each login callback removes it
	 * again.
	 */
	public void login()
	{
		Bundle accountOpearationBundle = new Bundle();
		accountOpearationBundle.putInt("key_from_where", 30);
		accountOpearationBundle.putBoolean("LOGIN_CUSTOM_NEED_TOAST", false);
		QBContext.getInstance().getService(IAccountService.class).addUIListener(this);
		QBContext.getInstance().getService(IAccountService.class).doQuickLoginQQ(accountOpearationBundle);
	}
	
	@Override
	public void onLoginFailed(int errorCode, String strMessage)
	{
		LogUtils.d("QQItem", "onLoginFailed : " + strMessage);
		loginResult = 2;
		// The share still goes ahead after a failed login; only the statistics differ.
		startShare();
		QBContext.getInstance().getService(IAccountService.class).removeUIListener(this);
	}
    
	@Override
	public void onLoginSuccess()
	{
		loginResult = 1;
		startShare();
		QBContext.getInstance().getService(IAccountService.class).removeUIListener(this);
	}
	
	/**
	 * Holds 0 when no login was tried, 1 after a login succeeded and 2 after it failed; set by the
	 * login callbacks and read by the constructor's observer.
	 */
	private int loginResult = 0;
	@Override
	public void show() {
		// Either of the two packages counts as installed; when neither is present, only a toast
		// with the label is shown.
		boolean installQQ = PackageUtils2.getInstalledPackageInfo("com.tencent.mobileqq", ContextHolder.getAppContext()) != null;
        //是否安装了TIM
		boolean installQQHD = PackageUtils2.getInstalledPackageInfo("com.tencent.tim", ContextHolder.getAppContext()) != null;	
		//判断无可以分享的QQ的App
		if(!installQQ && !installQQHD){
			String tips = String.format(ResourceUtils.getString(R.string.share_app_not_installed), this.getLabel()); 			
			MttToaster.show(tips,Toast.LENGTH_SHORT);	
		}
		else
		{
			QBContext.getInstance().getService(IUserActionStatServer.class).userActionStat(269);
			if(getShareMessage().fromWhere == 13)
				StatManager.getInstance().statEvent("AWNJ109");
			super.show();
			// The setting defaults to "1" when unset, so the login check is on by default; any
			// other value skips it.
			if (android.text.TextUtils.equals(PublicSettingManager2.getInstance().getString("LOGINB4SHARE","1"), "1"))
			{
				if (!isLoggedIn())
				{
					// 登陆
					login();
			        // Returns here because startShare() is called from the login callback instead.
			        return;
				}
			}
			startShare();
		}
	}

	@Override
	public String getTypeCode() {
		return String.valueOf(3);
	}

	@Override
	public boolean handleIntent(Intent intent) {
		return false;
	}
	
	@Override
	protected void sendImages(String[] filePaths) {
		super.sendImages(filePaths);
		try
		{
			shareIntent.setClassName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
			shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ContextHolder.getAppContext().startActivity(shareIntent);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}	

	@Override
	public int getShareType() {
		return 4;
	}

	@Override
	protected void doShare(int type, String title, String url,
			Bitmap bitmap, String imagePath,Bitmap thumbImg, Bitmap largeImg, byte[] binArray) {
		// Prefers the message's activity; when there is none, the method returns without sharing
		// or reporting a result.
		Activity context = getShareMessage().activity == null ? ActivityHandler.getInstance().getRecordActivity(): getShareMessage().activity;
		if(context == null )
			return;
		
		// Type 4 sends only the local image path, and every other type builds a request Bundle.
		if(type == 4)
		{
			
			sendImages(new String[]{getShareMessage().localImagePath});
			
		}
		else
		{
			url = ShareImpl.getValidShareUrl(url);
			String shareTitle = getShareMessage().title;
			
			Bundle params = new Bundle();
			// Starts as 1 and is changed to 5 below when the share should be sent as an image
			// only.
			params.putInt("req_type", 1);
			params.putString("appName", "" + ResourceUtils.getString(R.string.app_name));
			params.putString("title", "" + shareTitle);
			String summary = getShareMessage().description;
			
			// The summary is added only when it differs from the title; a null title omits it.
			if (shareTitle!=null && !shareTitle.equals(summary)){
				params.putString("summary", "" + summary);
			}

			boolean isGif = false;
			try {
				// Any failure, including a null imagePath, leaves isGif false.
				isGif = GifDrawable.isGif(new File(imagePath));
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (!isGif) {
				params.putString("targetUrl", "" + url);
			}
			
			// A remote imageUrl is preferred unless shareFrom is 1 or the image is a GIF;
			// otherwise the local path is used, so a local GIF gets imageLocalUrl and req_type 5.
			if (!TextUtils.isEmpty(getShareMessage().imageUrl) && getShareMessage().shareFrom != 1 && !isGif) {
				params.putString("imageUrl", "" + getShareMessage().imageUrl);
			}
			else if(!StringUtils.isEmpty(imagePath))
			{
				params.putString("imageLocalUrl", "" +imagePath);
				// 无链接或GIF图片时按图片类型分享
				if (TextUtils.isEmpty(url) || isGif) {
					params.putInt("req_type", 5);
				}
			}

			Activity act = ActivityHandler.getInstance().getRecordActivity();
			
			// Without a recorded activity, the share is reported to ShareManager as finished with
			// -2 and 4 instead of being started.
			if (act == null)
			{
				ShareManager.getInstance().notifyShareFinished(-2, 4);
			}
			else
			{
				Intent intent = new Intent(act, QQShareActivity.class);
				intent.putExtras(params);
				// Passes getShareType(), which is 4, and the message's fromWhere as extras
				// alongside the Bundle.
				intent.putExtra("key_to_app", getShareType());
				intent.putExtra("key_from_where", getShareMessage() == null ? -1 :getShareMessage().fromWhere);
				act.startActivity(intent);
			}
		}
	}
	
}
