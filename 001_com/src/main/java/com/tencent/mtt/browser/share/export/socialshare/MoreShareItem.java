/*
 * Offers a "more" share entry whose dialog lists the custom share items first and then the system
 * apps returned by ShareAppHelper, with icons taken from a static cache keyed by app label. show()
 * records statistics, calls the base show(), then showAppDialog(). A pick runs handleAppClick,
 * which does one of three things: passes the message to a custom item, hands two specific packages
 * to QQShareItem or WxFriendShareItem, or stores the chosen package and activity and calls
 * startShare(). doShare launches the share with those stored names and closes the dialog, and
 * getTypeCode maps the stored package to a statistics code. Dialog indices below priorCount are
 * custom items, and each higher index maps to shareApps at index minus priorCount.
 */
package com.tencent.mtt.browser.share.export.socialshare;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.dialog.OnAppItemClickListener;
import com.tencent.mtt.base.dialog.ShareAppDialog;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.stat.facade.IUserActionStatServer;
import com.tencent.mtt.browser.share.export.ShareImpl;
import com.tencent.mtt.browser.share.facade.ShareMessage;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.xiafan.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MoreShareItem extends BaseShareItem implements OnAppItemClickListener {
	
	@Override
	public String getLabel() {
		return "更多";
	};

	@Override
	public Bitmap getIcon() {
		return ResourceUtils.getBitmap(R.drawable.share_more);

	};

	public boolean isEnabled() {
		return true;
	};

	public void reset() {
	}
	
	/**
	 * Built from the application context in the constructor; supplies, reloads and filters the
	 * list of share apps.
	 */
	private ShareAppHelper shareAppHelper ;
	
    /**
     * The positions in this list equal the dialog indices below priorCount, so its order must
     * match the order in which items were added to the dialog.
     */
    private ArrayList<ShareItem> customItems = new ArrayList<ShareItem>();
	
	/**
	 * Holds the reordered list from the last showAppDialog; it stays null until a list is loaded,
	 * and while it is null handleAppClick ignores every click.
	 */
	private ArrayList<ResolveInfo> shareApps;
	public void addCustomItem(ShareItem item) {
		customItems.add(item);
	}
	
	public MoreShareItem() {
		shareAppHelper = new ShareAppHelper(ContextHolder.getAppContext());
	}
	
	/**
	 * Replaced on each showAppDialog; handleAppClick and doShare dismiss it, so they rely on a
	 * dialog having been shown.
	 */
	ShareAppDialog dialog;
	private String lastPackageName = "";
	private String lastActivityName = "";
	
	@Override
	public void show() {
		QBContext.getInstance().getService(IUserActionStatServer.class).userActionStat(272);
		if(getShareMessage().fromWhere == 13)
			StatManager.getInstance().statEvent("AWNJ112");
		super.show();
		showAppDialog();
	}
	/**
	 * Static, so every instance shares it; apps with the same label share one cached icon.
	 */
	private static HashMap<String, Bitmap> iconCache = new HashMap<String, Bitmap>();
	/**
	 * Passed to getShareApps and gates PriorAppItem; this class never changes it from false.
	 */
	private boolean priorEnabled = false;
	/**
	 * Counts the leading custom entries and is the boundary between custom and app indices.
	 */
	private int priorCount = 0;
	private int customCount = 0;
	protected void showAppDialog() {
		// Prefers the recorded activity and falls back to the current one; with neither, no dialog
		// is shown.
		Context context = ActivityHandler.getInstance().getRecordActivity() != null ? ActivityHandler.getInstance().getRecordActivity() : ActivityHandler.getInstance().getCurrentActivity();
		if(context != null) {
			ShareMessage msg = getShareMessage();
			// For these message kinds the helper reloads its app list before it is read.
			if(msg != null && (msg.type == 10 || msg.fromWhere == 3 
					|| msg.fromWhere == 7)) {
				shareAppHelper.reloadApps();
			}		
			shareApps = shareAppHelper.getShareApps(priorEnabled);
			if(shareApps == null)
				return;
			String[] appNames;	
			Bitmap[] appIcons;
			
			// 按优先级 排列三方分享列表
			shareApps = ShareImpl.getInstance().reorderAppListWithPrior(shareApps,"key_last_share_app_names");	
			
			if(priorEnabled && shareAppHelper.hasPriorApps()) {
				PriorAppItem priorAppItem = new PriorAppItem();
				addCustomItem(priorAppItem);
			}
			// The arrays hold custom entries followed by apps; with 1 custom item and 5 apps there
			// are 6 slots, and the apps fill slots 1 to 5.
			priorCount = customItems.size();
			appNames = new String[shareApps.size() + priorCount];
			appIcons = new Bitmap[shareApps.size() + priorCount];
			customCount = 0;
			for(ShareItem item : customItems) {
				appNames[customCount] = item.getLabel();
				appIcons[customCount] = item.getIcon();
				customCount++;
			}
			
			// The size of the cache selects a branch. If it equals the list size, every label is
			// assumed cached and is read without loading, so a missing key yields a null icon.
			if(iconCache.size() == shareApps.size()) {
				for (int i = 0; i < shareApps.size(); i++) {
					ResolveInfo resolveInfo = shareApps.get(i);
					appNames[priorCount +i] = resolveInfo.loadLabel(context.getPackageManager()).toString();
					appIcons[priorCount +i] = iconCache.get(appNames[priorCount +i]);
				}
			}
			else if(iconCache.size() < shareApps.size()){
				for (int i = 0; i < shareApps.size(); i++) {
					ResolveInfo resolveInfo = shareApps.get(i);
					String key =  resolveInfo.loadLabel(context.getPackageManager()).toString();
					// An empty label leaves both the name and the icon slot null.
					if (!TextUtils.isEmpty(key) ) {
						Bitmap b = iconCache.get(key); 
						if (b== null) {
							Drawable icon =	resolveInfo.activityInfo.loadIcon(context.getPackageManager());
							// Only icons that are BitmapDrawable are cached; other icons leave a
							// null bitmap for that entry.
							if(icon instanceof BitmapDrawable) {
								b = ((BitmapDrawable)icon).getBitmap();
								iconCache.put(key, b);
							}
						}
						appNames[priorCount +i] = key;
						appIcons[priorCount +i] = b;
					}
				}
			}
			else if(iconCache.size() > shareApps.size()) {
				//清理缓存，只保留当前列表中应用的图标
				ArrayList<String> keysList = new ArrayList<String>();
				ArrayList<Bitmap> valueList = new ArrayList<Bitmap>();
				for (int i = 0; i < shareApps.size(); i++) {
					ResolveInfo resolveInfo = shareApps.get(i);
					String key =  resolveInfo.loadLabel(context.getPackageManager()).toString();
					if(!TextUtils.isEmpty(key)) {
						keysList.add(key);
						Bitmap b = iconCache.get(key);
						valueList.add(b);
						appNames[priorCount +i] = key;
						appIcons[priorCount +i] = b;
					}
				}
				// Rebuilds the cache with only the current labels; a cache of 8 with 5 listed apps
				// keeps at most 5 entries, and labels never cached are stored with null values,
				// which still count toward the size check.
				iconCache.clear();
				for(int i=0;i<keysList.size();i++) {
					iconCache.put(keysList.get(i), valueList.get(i));
				}				
			
			}
			
			dialog = new ShareAppDialog( context );
			dialog.setTitleText(ResourceUtils.getString(R.string.share_to));
			for(int i = 0; i < appNames.length; i++)
			{
				// Items are added in array order, so the clicked index matches the array slot.
				dialog.addItem(new BitmapDrawable(appIcons[i]), appNames[i], ResourceUtils.getDimensionPixelSize(R.dimen.share_icon_size), ResourceUtils.getDimensionPixelSize(R.dimen.share_icon_size));
				dialog.setOnItemClickListener(this);
			}
			
			dialog.show();
		}
	}

	@Override
	protected void doShare(int type, String title, String url,
			Bitmap bitmap, String imagePath, Bitmap thumbImg, Bitmap largeImg, byte[] binArray) {
		// Uses the package and activity stored by the last app pick, and the context of the
		// dialog.
		new ShareAppHelper(dialog.getContext()).share(type, title, url, imagePath, lastPackageName, lastActivityName);
		dialog.dismiss();	
	}

	@Override
	public boolean handleIntent(Intent intent) {
		return false;
	}

	@Override
	public int getShareType() {
		return 5;
	}

	@Override
	public void onItemClick(int index) {
		handleAppClick(index);
	}
	
	/**
	 * Maps a dialog index to its source; with priorCount 1, index 3 reads shareApps.get(2).
	 */
	void handleAppClick(int index) {
		if(shareApps != null){
			if(index < priorCount) 
			{
				ShareItem shareItem = customItems.get(index);
				shareItem.setShareMessage(getShareMessage());				
				shareItem.show();	
				dialog.dismiss();
				return;
			}
			
			try
			{
				
				ResolveInfo resolveInfo = shareApps.get(index - priorCount);
				if(resolveInfo == null) return;
				if(shareAppHelper != null) {
					// Only apps in the helper's separate app list whose package contains one of
					// these two names are routed to their dedicated share items.
					if(shareAppHelper.getTencentApps()!= null && shareAppHelper.getTencentApps().contains(resolveInfo)) {
						if(resolveInfo.activityInfo.packageName.contains("com.tencent.mm")) {
							WxFriendShareItem shareItem = new WxFriendShareItem();
							shareItem.setShareMessage(getShareMessage());				
							shareItem.show();
							//分享完了记得dismiss一下
							dialog.dismiss();
							return;
						}
						if(resolveInfo.activityInfo.packageName.contains("com.tencent.mobileqq")) {
							QQShareItem shareItem = new QQShareItem();
							shareItem.setShareMessage(getShareMessage());				
							shareItem.show();
							//分享完了记得dismiss一下
							dialog.dismiss();
							return;
						}

					}
				}
				
				lastPackageName = resolveInfo.activityInfo.packageName;
				lastActivityName = resolveInfo.activityInfo.name;				
				// Saves "C" plus the activity name, or "P" plus the package name when that name is
				// null, under the same key that showAppDialog uses for reordering.
				ShareImpl.getInstance().savePriorAppList("key_last_share_app_names",lastActivityName == null ? "P" + lastPackageName : "C" + lastActivityName,5);				
				startShare();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			dialog.dismiss();
			
		}
	}
	
	@Override
	public String getTypeCode() {
		// Known packages map to fixed codes; any other package yields its last dot segment, so
		// "org.example.app" gives "app", and a name that ends in a dot gives an empty segment and
		// then "0".
		String result ="";
		if(lastPackageName.equals("com.android.mms")){
			result = String.valueOf( 5);
		}
		else if(lastPackageName.equals("com.tencent.WBlog")){
			result = String.valueOf( 1);
		}
		else if(lastPackageName.equals("com.sina.weibo")){
			result = String.valueOf( 2);
		}
		else if(lastPackageName.equals("com.tencent.qq")){
			result = String.valueOf( 3);
		}
		else if(lastPackageName.equals("com.android.email")){
			result = String.valueOf( 4);
		}
		else if(lastPackageName.equals("com.kaixin001.activity")){
			result = String.valueOf( 8);
		}
		else if(lastPackageName.equals("com.tencent.mm")){
			result = String.valueOf( 9);
		}
		else if(lastPackageName.equals("com.qzone")){
			result = String.valueOf( 6);
		}
		else if(lastPackageName.equals("com.renren.mobile.android")){
			result = String.valueOf( 7);
		}
		else if(lastPackageName.equals("com.meilishuo")){
			result = String.valueOf( 11);
		}
		else if(lastPackageName.equals("com.mogujie")){
			result = String.valueOf( 10);
		}
		else{
			result = lastPackageName.substring(lastPackageName.lastIndexOf(".")+1);
			if(StringUtils.isEmpty(result))
				result = String.valueOf( 0);
		}

		return result;
		
	}
}
