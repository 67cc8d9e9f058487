package com.tencent.mtt.base;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ExtensionImpl;
import com.tencent.mtt.base.nativeframework.NativeFrameParams;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.browser.window.BrowserWindow2;
import com.tencent.mtt.businesscenter.facade.IQBUrlPageExtension;
import com.tencent.mtt.ui.messagecenter.FriendCenterPage;

@ExtensionImpl(createMethod = CreateMethod.GET, extension = IQBUrlPageExtension.class ,filters = {"qb://friendcenter*"})
public class FriendCenterExtension implements IQBUrlPageExtension
{
	private static class InstanceHolder
	{
		public static FriendCenterExtension instance = new FriendCenterExtension();
	}
	
	public static FriendCenterExtension getInstance()
	{
		return InstanceHolder.instance;
	}
	
	private FriendCenterExtension()
	{
	}
	
	@Override
	public Bitmap pageIcon(String url)
	{
		return null;
	}

	@Override
    public WebPage buildContainer(Context ctx, WindowRequest wr,BrowserWindow2 ctrl, String url,NativeFrameParams params)
	{
		// The url and params arguments are not read, so every matching address yields the same
		// kind of page.
		return new FriendCenterPage(ctx, ctrl).buildEntryPage(wr);
	}
}
