/*
 * Classifies launch intents for the boot path: whether they carry an external URL or search key,
 * which numeric type, source and launch mode they map to, and whether they count as a home launch.
 * It also matches launcher intent flags and groups of byte codes, checks the default home app for
 * one URL prefix, and turns on hardware acceleration for a window. Every URL, search-key and
 * origin lookup goes through the IInternalDispatchServer service obtained from QBContext.
 */
package com.tencent.mtt.boot.browser;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.view.WindowManager;

import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.utils.QBUrlUtils;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.browser.BrowserFeatureHolder;
import com.tencent.mtt.businesscenter.facade.IInternalDispatchServer;
import com.tencent.mtt.businesscenter.intent.IntentProcessor;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.BaseSettings;

public class BootIntentHelper {
    
    public static String firstBootKey = "firstboot";
    public static String bootKey = "boot";
    
    /**
     * 判断外部是否有数据,数据包含url和搜索
     * 
     * @param intent
     */
    public static final boolean hasExternalUrlOrSearch(Intent intent) {
        // A null intent, or one whose data string UrlUtils reports as a deprecated schema, gives
        // false before the dispatch service is queried; otherwise either a non-empty URL or a
        // non-empty search key gives true.
        return intent != null ? (
                ((!UrlUtils.isDeprecatedSechema(intent.getDataString()))
                        && 
                        ( (!TextUtils.isEmpty(QBContext.getInstance().getService(IInternalDispatchServer.class).getUrlFrom(intent)))
                                || (!TextUtils.isEmpty(QBContext.getInstance().getService(IInternalDispatchServer.class).getSearchKeyFrom(intent)))
                        )) ) : false;
    }
    
    /**
     * A null intent gives false. Otherwise the flags must equal 269484032 exactly, or the
     * SDK-dependent value picked below (269500416 from SDK 14 on, 273678336 before), so any extra
     * or missing bit fails the match.
     */
    public static final boolean isLauncherFlagged(Intent intent){
         boolean bLauncherFlag = false;
        if (intent != null) {
            int flags = ScreenUtils.getSdkVersion() >= 14 ? 269500416 : 273678336;
            bLauncherFlag = intent.getFlags() == 269484032 || intent.getFlags() == flags;
        }
        return bLauncherFlag;
    }
    
    /**
     * True when the code is in either group; 121 and 122 are in both groups, so they match through
     * either check.
     */
    public static final boolean isSpecialCode(byte code) {
    	return isFirstGroupCode(code) || isSecondGroupCode(code);
    }
    
	public static final boolean isFirstGroupCode(byte code) {
        return code == 9 || code == 12 || code == 38 || code == 37 || code == 121 || code == 111 || 
        		code == 123 || code == 41 || code == 42 || code == 124 || code == 45 || code == 122;
	}

    public static final boolean isSecondGroupCode(byte code) {
    	return code == 23 || code == 17 || code == 121 || code == 122;
    }
    
	public static final boolean isEighteenCode(byte code) {
		return code == 18;
	}
    	
	/**
	 * Gives true only when url starts with BIZ1 and the activity that resolves a MAIN/HOME intent
	 * belongs to the package BIZ2 and not to "android". Any Throwable, including the
	 * NullPointerException from a null resolveActivity result, is printed and turns into false.
	 */
	public static final boolean isLauncherHomeUrl(final String url) {
		try {
			if (TextUtils.isEmpty(url)) {
				return false;
			}
			final String tencentHome = BIZ1;
			if (!url.startsWith(tencentHome)) {
				return false;
			}
			final Intent home = new Intent(Intent.ACTION_MAIN);
			home.addCategory(Intent.CATEGORY_HOME);
			final ActivityInfo info = ContextHolder.getAppContext().getPackageManager().resolveActivity(home, 0).activityInfo;
			if (info != null && !TextUtils.isEmpty(info.packageName) && !info.packageName.equals("android") && (BIZ2).equals(info.packageName)) {
				return true;
			}
		} catch (final Throwable e) {
			e.printStackTrace();
		}
		return false;
	}
	private static final String BIZ1 = ("htt" + "p://" + "m." + "s" + "o" + ".c" + "om");
    private static final String BIZ2 = ("com.qi" + "ho" + "o3" + "60." + "laun" + "cher");
    
    /**
     * Defaults to 0, which is also the result for a null intent. Each fixed action maps to its own
     * type, tested in the order below, so the first matching action decides.
     */
    public static final int getIntentType(Intent it) {
    	int intentState = 0;
    	if (it != null) {
    		String action = it.getAction();
    		if ("com.tencent.QQBrowser.action.SHOWVIDEODOWNLOAD".equals(action)) {
                // The two download actions give 2 and 1 only when the flags lack bit 1048576; with
                // that bit set the type stays 0.
                if ((it.getFlags() & 1048576) != 1048576)
                    intentState = 2;
            } else if ("com.tencent.QQBrowser.action.SHOWDOWNLOAD".equals(action)) {
                if ((it.getFlags() & 1048576) != 1048576)
                    intentState = 1;
            } else if ("com.tencent.QQBrowser.action.UPDATE".equals(action)) {
    			intentState = 5;
    		} else if ("com.tencent.QQBrowser.action.SHOWFILEDIR".equals(action)) {
    			intentState = 16;
    		} else if ("com.tencent.QQBrowser.action.FASTSPREAD".equals(action)) {
    		    intentState = 17;
    		} else if ("device_logout".equals(action)) {
    		    intentState = 13;
    		} else if ("com.tencent.QQBrowser.action.DONOTHING".equals(action)) {
                intentState = 4;
            } else {
                // For any other action, a URL or search key gives 3 when the action is the VIEW
                // action and 4 otherwise. For example, a VIEW intent with a URL gives 3. Without
                // either, a Wi-Fi request per IntentProcessor gives 18, and anything else gives 0.
                if (((!TextUtils.isEmpty(QBContext.getInstance().getService(IInternalDispatchServer.class).getUrlFrom(it)))
                        || (!TextUtils.isEmpty(QBContext.getInstance().getService(IInternalDispatchServer.class).getSearchKeyFrom(it)))))
                    intentState = "com.tencent.QQBrowser.action.VIEW".equals(action) ? 3 : 4;
                else if (IntentProcessor.isWifiRequest(it))
                    intentState = 18;
                else
                    intentState = 0;
            }
    	}
    	return intentState;
    }
    
	/**
	 * Returns 0 for a null intent or one with neither URL nor search key. When a URL is present
	 * the first matching rule below wins: 2, then 3, 4, 6, and otherwise 1.
	 */
	public static int getIntentSource(Intent intent) {
	    
		if (intent != null) {
			String url = QBContext.getInstance().getService(IInternalDispatchServer.class).getUrlFrom(intent);
			// schema is taken from the URL before lowercasing, but both comparisons ignore case,
			// so that order does not change the result.
			String schema = UrlUtils.getAction(url);
		
			if (!TextUtils.isEmpty(url)) {
				// Lowercasing and trimming make the contains checks below match regardless of case
				// or surrounding spaces.
				url = url.toLowerCase().trim();
				if (url.contains("qb://ext/read")) {
					return 2;
				} else if ("voice".equalsIgnoreCase(schema) || "search".equalsIgnoreCase(schema)) { // qb://ext/search | qb://ext/voice
					return 3;
				} else {
				    if(url.contains("qb://video/myvideo")) {
                        return 4;
                    } if((QBContext.getInstance().getService(IInternalDispatchServer.class).getIntentFromWhere(intent) == 27) && !com.tencent.common.utils.UrlUtils.isWebUrl(url)) {
                        return 6;
                    } else {
                        return 1;
                    }				    
				}
				
			} else if (!TextUtils.isEmpty(QBContext.getInstance().getService(IInternalDispatchServer.class).getSearchKeyFrom(intent))) {
                return 1;
            }
		}
		
		return 0;
	}
	
	public static final boolean enableGpuWindow(final Activity act) {
		boolean ret = false;
		// Below SDK 11 nothing is changed and false is returned; when the "gpu" setting has never
		// been stored it reads as true.
		if (ScreenUtils.getSdkVersion() >= 11) {
			// When the gpu setting is on, acceleration is enabled unless the disabled-device check
			// says no; when it is off, acceleration stays off.
			if (BaseSettings.getInstance().getBoolean("gpu", true)) {
				ret = !BrowserFeatureHolder.isGpuDisabled(act);
			} else {
				ret = false;
			}
			// The window flag is set only when acceleration was chosen, so the return value tells
			// the caller whether the window got it.
			if (ret) {
				act.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
			}
		}
		return ret;
	}

	/**
	 * Sources 0, 1, 2 and 18 count as home regardless of the intent. Any other source counts only
	 * when the intent's URL equals BIZ3 exactly; source 3, for example, needs that URL.
	 */
	public static boolean isHomeIntent(int intentSource, Intent intent) {
		switch (intentSource) {
        case 0:
        case 1:
        case 2:
		case 18: 
			return true;
		default: 
			return BIZ3.equals(
					QBContext.getInstance().getService(IInternalDispatchServer.class).getUrlFrom(intent));
		}
	}
	
	private static final String BIZ3 = ("xf:" + "//" + "ho" + "me");

	/**
	 * Starts at mode 1, and the tests below run in order. Type 3 from an intent whose origin code
	 * is 124 gives 3 even if it also carries a URL, because that test comes first. A Wi-Fi request
	 * keeps 1. An external URL or search key takes the mode QBUrlUtils assigns to the URL, with -1
	 * mapped to 2. Everything else stays 1.
	 */
	public static byte getLaunchMode(int intentType, Intent intent) {
		byte launchMode = 1;
		if (intentType == 3 && intent != null && QBContext.getInstance().getService(IInternalDispatchServer.class).getIntentFromWhere(intent) == 124)
			launchMode = 3;
		else if (IntentProcessor.isWifiRequest(intent))
			launchMode = 1;
		else if (hasExternalUrlOrSearch(intent)) {
			launchMode = QBUrlUtils.getUrlLaunchMode(QBContext.getInstance().getService(IInternalDispatchServer.class).getUrlFrom(intent));
			if (launchMode == -1)
				launchMode = 2;
		} else
			launchMode = 1;
		return launchMode;
	}
}
