package com.tencent.mtt.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ExtensionImpl;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.MTT.MCUserInfo;
import com.tencent.mtt.base.nativeframework.NativeFrameParams;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.browser.window.BrowserWindow2;
import com.tencent.mtt.businesscenter.facade.IQBUrlPageExtension;
import com.tencent.mtt.ui.base.BasePageContainer;
import com.tencent.mtt.ui.mcenter.LetterPage;
import com.tencent.mtt.ui.messagecenter.MessageCenterPage;
import com.tencent.mtt.ui.msgcenter.UserSettingPage;
import com.tencent.mtt.ui.msgcenter.TestPage;
import com.tencent.mtt.ui.systemmsg.SystemPage;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

@ExtensionImpl(createMethod = CreateMethod.GET, extension = IQBUrlPageExtension.class ,filters = {"qb://newmessagecenter*"})
public class UserMessageExtension implements IQBUrlPageExtension
{
	// These hold the most recently built home and letter pages; each matching call replaces them.
	private BasePageContainer messagePage = null;
	private BasePageContainer userInfoPage = null;
	private BasePageContainer fallbackPage = null;
	
	private UserMessageExtension()
	{
	}
	
	public static UserMessageExtension getInstance()
	{
		return InstanceHolder.instance;
	}
	
	private static class InstanceHolder
	{
		public static UserMessageExtension instance = new UserMessageExtension();
	}
	
	@Override
	public Bitmap pageIcon(String url)
	{
		return null;
	}

	@Override
	public WebPage buildContainer(Context ctx, WindowRequest wr, BrowserWindow2 ctrl, String url,NativeFrameParams params)
	{
		WebPage page = null;
		
		// This is set to 1 for comment, 2 for like and 3 for letter before it goes into the Bundle
		// as action.
		int type = 0;
		
		String action = UrlUtils.getAction(url);
		
		// Parameters are looked up by name; an absent key gives null, which the TextUtils checks
		// below treat as empty.
		HashMap<String, String> param = UrlUtils.getUrlParam(url);
		
		/**
		 * qb://newmessagecenter..(消息中心首页)
		 * qb://newmessagecenter/letter?uid=&uidtype=&guid=&name=&iconurl=&qua=&homePageUrl=&canReply=
		 * qb://newmessagecenter/comment?name=
		 * qb://newmessagecenter/like?name=
		 * qb://newmessagecenter/setting?uid=&uidtype=&name=&homePageUrl=&iconurl=&action=
		 */
		
		if(TextUtils.equals(action, "letter") || TextUtils.equals(action, "comment")|| TextUtils.equals(action, "like"))
		{
			Bundle args = new Bundle();
			MCUserInfo userInfo = new MCUserInfo();
			if(TextUtils.equals(action, "comment")){
				type = 1;
			}else if(TextUtils.equals(action, "like")){
				type = 2;
			}else if(TextUtils.equals(action, "letter")){
				type = 3;
				String uid = param.get("uid");
				String uidType =  param.get("uidtype");
				// A letter needs both uid and uidtype; without either one, the method logs them
				// and returns null instead of a page.
				if(TextUtils.isEmpty(uid) || TextUtils.isEmpty(uidType)){
					LogUtils.d("MCenterExtension", "open message center failed cause uid :"+uid +" uidType:"+uidType);
					return null;
				}
				// uidtype must be numeric: uidtype=2 sets uidType to 2, while a non-numeric value
				// makes parseInt throw NumberFormatException.
				userInfo.uidType = Integer.parseInt(uidType);
				userInfo.uid = uid;
				userInfo.guid = param.get("guid");
				
				String icon = param.get("iconurl");
				String qua = param.get("qua");
				String homePageUrl = param.get("homePageUrl");

				// iconurl, qua and homePageUrl are URL-decoded as UTF-8; empty or absent ones
				// leave those MCUserInfo fields untouched.
				try {
					if (!TextUtils.isEmpty(icon)) {
						userInfo.iconUrl = URLDecoder.decode(icon, "UTF-8");
					}

					if (!TextUtils.isEmpty(qua)) {
						userInfo.qua = URLDecoder.decode(qua, "UTF-8");
					}

					if (!TextUtils.isEmpty(homePageUrl)) {
						userInfo.homePageUrl = URLDecoder.decode(homePageUrl, "UTF-8");
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				boolean canReplay = true;
				
				try {
					// Boolean.parseBoolean gives true only for "true" in any letter case, so
					// canReply=yes yields false, while an absent or empty value keeps the default
					// true.
					if(!TextUtils.isEmpty(param.get("canReply")))
						canReplay = Boolean.parseBoolean(param.get("canReply"));
				} catch (ClassCastException e) {
					
					e.printStackTrace();
				}
				args.putBoolean("canReply", canReplay);
				
			}
			// This runs for all three actions, so comment and like pages also get the name
			// parameter, which may be null.
			userInfo.name = param.get("name");
			
			args.putSerializable("user_info", userInfo);
			args.putInt("action", type);
			userInfoPage = new LetterPage(ctx, args, ctrl);
			page = userInfoPage.buildEntryPage(wr);
		}else if (TextUtils.equals(action, "setting")) {
			String uid = param.get("uid");// 用户id
			String uidType =  param.get("uidtype");//用户id类型
			String type2 = param.get("action");//设置action
			String name = param.get("name");//nick name
			String homePageUrl = param.get("homePageUrl");//个人首页连接
			String iconurl = param.get("iconurl");// icon地址
			
			 // setting needs uid, uidtype and homePageUrl; name and iconurl may be absent.
			 if(TextUtils.isEmpty(uid) || TextUtils.isEmpty(uidType)||TextUtils.isEmpty(homePageUrl)){
				return null;
			 }
			
			Bundle bundle = new Bundle();
			// The action parameter is parsed without an emptiness check, so, like uidtype, it must
			// be a decimal integer.
			bundle.putInt("action", Integer.parseInt(type2));
			bundle.putString("uid", uid);
			bundle.putInt("uidtype", Integer.parseInt(uidType));
			bundle.putString("name", name);
			
			try {
				bundle.putString("homePageUrl", URLDecoder.decode(homePageUrl, "UTF-8"));
				// A missing iconurl is left out of the bundle instead of being decoded.
				if (!TextUtils.isEmpty(iconurl)) {
					bundle.putString("iconurl", URLDecoder.decode(iconurl, "UTF-8"));
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			page = new UserSettingPage(ctx, bundle, ctrl).buildEntryPage(wr);
		} else if (TextUtils.equals(action, "test")) {
			page = new TestPage(ctx, null, ctrl).buildEntryPage(wr);
		}else if (TextUtils.equals(action, "system")) {
			page = new SystemPage(ctx, null, ctrl).buildEntryPage(wr);
		}else {
			/**
			 * qb://newmessagecenter(消息中心首页)
			 * 从消息页面会带上from参数,表示从那个页面过来的,可以用于统计
			 */
			String src = param.get("_mc_from");
			// A _mc_from of exactly "3" records the CFHX001 user action before the page is built.
			if(TextUtils.equals(src, String.valueOf(3))){
				StatManager.getInstance().statUserAction("CFHX001");
			}
			
			Bundle args = new Bundle();
			// Digit-only sources are passed on as ints, so _mc_from=3 gives 3; an absent, empty or
			// non-digit value such as abc falls back to 1.
			if (!TextUtils.isEmpty(src) && TextUtils.isDigitsOnly(src)) {
				int from = Integer.parseInt(src);
				args.putInt("_mc_from", from);
			}else {
				args.putInt("_mc_from", 1);
			}
			
			messagePage = new MessageCenterPage(ctx, args, ctrl);
			((MessageCenterPage)messagePage).setArguments(args);
			page = messagePage.buildEntryPage(wr);
		}
		return page;
	}
}
