/*
 * Shows heads-up notifications for copied or pushed links and opens the link in the browser when
 * the user taps one. handleTbsTips reads the action type, URL and texts from an intent and checks
 * two settings. It then hands the notification to the INotify service together with a callback.
 * The single lastUrl field blocks a repeat of the same URL until a callback clears it. Only the
 * tbs_tips path also checks the host against a domain list, which is loaded and compiled into a
 * matcher on first use and then cached.
 */
package com.tencent.mtt.browser.push.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.UrlRuleMatcher;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.notification.facade.IHeadsUpCallback;
import com.tencent.mtt.base.notification.facade.INotify;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.wup.DomainWhiteListManager;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.PublicSettingManager2;
import com.tencent.mtt.settings.MultiProcessSettingManager;


import java.util.ArrayList;
import java.util.Locale;
import com.tencent.xiafan.R;

public class TbsTipsProcessor implements IHeadsUpCallback {
	/**
	 * Created lazily by getInstance, but the constructor is public, so other instances with their
	 * own lastUrl can also exist.
	 */
	static TbsTipsProcessor instance = null;
	private Context context = null;
	public int pendingCount = 0;
	public boolean enabled = false;
	public boolean autoDismiss = false;
	public boolean isDisabled = false;
	public boolean visible = true;
	public String pendingUrl = null;
	/**
	 * Filled on the first isInBlackList call and never reloaded, so later changes to domain list
	 * 100 are not seen by this instance.
	 */
	private ArrayList<String> blackList = null;
	private UrlRuleMatcher matcher = null;

	public static TbsTipsProcessor getInstance(){
		if(instance == null){
			instance = new TbsTipsProcessor();
		}
		return instance;
	}

	public TbsTipsProcessor(){
		// The application context is kept for the lifetime of the instance and is used both for
		// loading drawables and for startActivity.
		context = ContextHolder.getAppContext();
	}

	/**
	 * A null action type, or any value other than the two handled below, is ignored without
	 * logging. Both branches need push_copy_url_enable (default true) and a URLCopy value of 2 or
	 * 3 (default 3), so a delivered value of 1 hides every tip.
	 */
	public void handleTbsTips(Intent intent){
		LogUtils.d("TBSTipsProcessor", "processTBSTips intent: " + intent);
		String actionTypeStr =  intent.getStringExtra("extra_action_type");
		if(actionTypeStr != null ){
			if("taobao_link".equals(actionTypeStr)){
				boolean allowShow = MultiProcessSettingManager.getInstance().getBoolean("push_copy_url_enable", true);
				if(allowShow){
					int showType = PublicSettingManager2.getInstance().getPreferenceDownInt("URLCopy", 3);
					if(showType == 2 || showType == 3){
						String urlStr =  intent.getStringExtra("extra_url");
						if(urlStr != null && !TextUtils.isEmpty(urlStr)){
							LogUtils.d("TBSTipsProcessor", "tbs tips taobao_link url: " + urlStr);

							// lastUrl is set only after a heads-up is shown and cleared only by a
							// callback, so the same URL arriving twice in a row while the first
							// heads-up is still up is dropped.
							if(lastUrl != null && lastUrl.equals(urlStr)){
								LogUtils.d("TBSTipsProcessor", "duplicate url:" + urlStr);
							}else{
								Drawable iconBg = context.getResources().getDrawable(R.drawable.tipsIconBg);
								Drawable notifIcon = context.getResources().getDrawable(R.drawable.tipsNotifIcon);
								// Passes this object as the callback, so a click is handled by
								// onClicked below and opens with the fixed PosID 10001. The copied
								// URL serves both as the key and as the body text.
								QBContext.getInstance().getService(INotify.class).showHeadsUp(urlStr,iconBg,notifIcon,
										ResourceUtils.getString(R.string.copyUrlTipsTitle), urlStr, null, this, INotify.HeadsUpType.HEADSUP_DURING_AUTO_DISMISS, 2);

								lastUrl = urlStr;
								StatManager.getInstance().reportEvent("AWNN101");
							}
						}
					}

				}
			}else if("tbs_tips".equals(actionTypeStr)){
				boolean allowShow = MultiProcessSettingManager.getInstance().getBoolean("push_copy_url_enable", true);
				if(allowShow){
					int showType = PublicSettingManager2.getInstance().getPreferenceDownInt("URLCopy", 3);
					if(showType == 2 || showType == 3){
						final String urlStr =  intent.getStringExtra("extra_url");
						String contentStr =  intent.getStringExtra("extra_content");
						String titleStr =  intent.getStringExtra("extra_title");
						// Only -1 switches to the permanent type; 0 (the default) and every other
						// value keep the auto-dismiss type.
						int dismissTime =  intent.getIntExtra("extra_dismiss_time",0);
						final String statKey = intent.getStringExtra("extra_stat_key");

						// All three extras are required, and this check runs before the domain
						// lookup, so an empty title skips isInBlackList entirely.
						if(TextUtils.isEmpty(urlStr) || TextUtils.isEmpty(contentStr) || TextUtils.isEmpty(titleStr)){
							LogUtils.d("TBSTipsProcessor","headsup will not show because extra_url or extra_content or extra_title is empty.");
							return;
						}
						if(isInBlackList(urlStr)){
							LogUtils.d("TBSTipsProcessor","headsup will not show because url in QBSecurityBlackList.");
							return;
						}
						INotify.HeadsUpType showType2 = INotify.HeadsUpType.HEADSUP_DURING_AUTO_DISMISS;
						if(dismissTime == -1){
							showType2 = INotify.HeadsUpType.HEADSUP_DURING_PERMANENT;
						}
						LogUtils.d("TBSTipsProcessor", "tbs tips url: " + urlStr);

						// This shares lastUrl with the taobao_link branch, so a tbs_tips URL equal
						// to a still-pending taobao_link URL is also dropped.
						if(lastUrl != null && lastUrl.equals(urlStr)){
							LogUtils.d("TBSTipsProcessor", "duplicate url:" + urlStr);
						}else{
							Drawable iconBg = context.getResources().getDrawable(R.drawable.tipsIconBg);
							Drawable notifIcon =  context.getResources().getDrawable(R.drawable.tipsNotifIcon);
							QBContext.getInstance().getService(INotify.class).showHeadsUp(urlStr, iconBg, notifIcon,
									titleStr, contentStr, null, new IHeadsUpCallback() {
										@Override
										public void onClosed(String url) {
											lastUrl = null;
											StatManager.getInstance().reportEvent("AWNN113_" +  statKey);
										}

										@Override
										public void onClicked(String url) {
											lastUrl = null;
											openUrlWithPosId(url, statKey);
											StatManager.getInstance().reportEvent("AWNN112_" +  statKey);
										}

										@Override
										public void onDismissed(String url) {
											lastUrl = null;
										}
									}, showType2, 2);
							lastUrl = urlStr;
							StatManager.getInstance().reportEvent("AWNN111_" +  statKey);
						}
					}
				}
			}

		}
	}

	/**
	 * Holds the URL of the heads-up currently shown, or null when none is pending; the same field
	 * serves both action types and every callback.
	 */
	String lastUrl = null;

    @Override
    public void onDismissed(String url) {
				lastUrl = null;
    }

    @Override
    public void onClosed(String url) {
				lastUrl = null;
        StatManager.getInstance().reportEvent("AWNN103");
    }

    @Override
    public void onClicked(String url) {
        Log.d("TBSTipsProcessor", "onClick:" + url);
				lastUrl = null;
        openUrl(url);
        StatManager.getInstance().reportEvent("AWNN102");
    }

	/**
	 * Returns false for an empty URL or a URL with no host. Only the host is matched, so the path
	 * and query never affect the result.
	 */
	public boolean isInBlackList (String inUrl){
        LogUtils.d("TBSTipsProcessor", "inQBSecurityBlackList ---->>>>>");
        boolean inBlackList = false;
        if(TextUtils.isEmpty(inUrl)){
            return inBlackList;
        }
	
		String hostName = UrlUtils.getHost(inUrl);
		if(TextUtils.isEmpty(hostName)){
			return false;
		}
        // The host is lowercased with a fixed locale so that locale-specific case rules, such as
        // the Turkish dotless i, cannot change the host before matching.
        String host = hostName.toLowerCase(Locale.ENGLISH);
		if (blackList == null) {
			blackList = DomainWhiteListManager.getInstance().getDomainList(100);
			LogUtils.d("TBSTipsProcessor", "mQBSecurityBlackList size = " + blackList.size() );

            for (int i = 0; i < blackList.size(); i++) {
                LogUtils.d("TBSTipsProcessor", "host：  " + blackList.get(i));
            }
        }

        // The matcher is built once from the list as it was cached at that moment, and it is
        // reused for all later calls.
        if(matcher == null)
		{
			LogUtils.d("TBSTipsProcessor", "StringMatcher ---->>>>>");
            matcher = new UrlRuleMatcher();
            matcher.addPatterns(blackList);

            LogUtils.d("TBSTipsProcessor", "StringMatcher ----<<<<<");

        }
        LogUtils.d("TBSTipsProcessor", "Matching ---->>>>> host: " + host);
        inBlackList = matcher.matches(host);
        LogUtils.d("TBSTipsProcessor", "Matching ----<<<<<");


        LogUtils.d("TBSTipsProcessor", "inQBSecurityBlackList ----<<<<<<<<<<<");
        return inBlackList;

	}

    private void openUrl(String url) {
        Log.d("TBSTipsProcessor","doGoToURL:" + url);
        try {

            StringBuilder builder = new StringBuilder();
            builder.append("mttbrowser://").append("url").append("=").append(url);
            builder.append(",").append("product").append("=").append("TBS");
            builder.append(",").append("packagename").append("=").append("com.tencent.mm");
            builder.append(",").append("from").append("=").append("WE_CHAT");
            builder.append(",").append("version").append("=").append("1.3");
            LogUtils.d("TBSTipsProcessor", "openUrlInQQBrowserWithReport--StringBuilder = " + builder.toString());
            Uri parsedUri = Uri.parse(builder.toString());
            Intent intent = new Intent("com.tencent.QQBrowser.action.VIEW_IN_VALID_WND",parsedUri);
            intent.setPackage("com.tencent.xiafan");
            intent.putExtra("login_type", 36);
            intent.putExtra("ChannelID", "headsup");
            intent.putExtra("PosID", "10001");
            // NEW_TASK is required because startActivity is called on the application context
            // rather than on an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Same URI and intent as openUrl, except that PosID is "100" followed by posId; for example, a
	 * statKey of "5" gives "1005".
	 */
	void openUrlWithPosId(String url, String posId) {
		Log.d("TBSTipsProcessor","doGoToURL:" + url + "posId: " + posId);
		try {

			StringBuilder builder = new StringBuilder();
			builder.append("mttbrowser://").append("url").append("=").append(url);
			builder.append(",").append("product").append("=").append("TBS");
			builder.append(",").append("packagename").append("=").append("com.tencent.mm");
			builder.append(",").append("from").append("=").append("WE_CHAT");
			builder.append(",").append("version").append("=").append("1.3");
			LogUtils.d("TBSTipsProcessor", "openUrlInQQBrowserWithReport--StringBuilder = " + builder.toString());
			Uri parsedUri = Uri.parse(builder.toString());
			Intent intent = new Intent("com.tencent.QQBrowser.action.VIEW_IN_VALID_WND",parsedUri);
			intent.setPackage("com.tencent.xiafan");
			intent.putExtra("login_type", 36);
			intent.putExtra("ChannelID", "headsup");
			intent.putExtra("PosID","100" + posId);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
