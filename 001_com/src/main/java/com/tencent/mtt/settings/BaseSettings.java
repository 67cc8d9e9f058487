/*
 * Keeps device facts and UI choices in the "basesettings" store, measuring each fact once and
 * caching it in fields and in the store so later calls and launches skip the measurement.
 * setBuildId must run first, because getLastBuild, setFirstLaunchFlag and getCpuType build their
 * keys from buildId and firstKeyPrefix. The pad or phone answer flows from isPhoneLayout through
 * getPad to isPadDevice, and padValue's sentinel 0x00FFFFFF means the store has not been read yet.
 */
package com.tencent.mtt.settings;

import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.ThreadUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.utils.CpuInfo;
import com.tencent.mtt.base.utils.ScreenUtils;

public class BaseSettings extends PreferenceStore implements SharedPreferences.OnSharedPreferenceChangeListener {
	private boolean isQQBrowserProcess = true;
	
	/**
	 * Null until setBuildId runs; after that it is "first_" plus the build id, the key holding the
	 * flag bits that setFirstLaunchFlag writes and getCpuType tests for bit 4.
	 */
	public static String firstKeyPrefix;
	
	static String buildId;
	static BaseSettings instance = null;
    private static int cachedMemory = -1;
    private static boolean padCheckDone = false;
    private static boolean isPadDevice = false;
    private static boolean smartBarEnabled = false;
    private static boolean smartBarChecked = false;
    private static int cpuTypeCache = 0;
    private static volatile boolean isX86Cpu = false;
    private static boolean cpuTypeChecked = false;
    
    private boolean pcUaChecked = false;
    private boolean pcUaMode = false;
    
    /**
     * 0x00FFFFFF means "pad" is unread; otherwise it holds what was read: 1 pad, 0 phone, -1
     * nothing stored.
     */
    private int padValue = 0x00FFFFFF;
    
    public TriState bottomBarState = TriState.UNSET;
    /**
     * Anything but UNSET overrides the stored "hide_bottom" value in isBottomHidden.
     */
    public TriState bottomBarSetting = TriState.UNSET;
    public TriState startFullscreenMode = TriState.UNSET;
    
    private BaseSettings ()
	{
    	super ("basesettings", 4);
    	
    	isQQBrowserProcess = ThreadUtils.isQQBrowserProcess(ContextHolder
				.getAppContext());
    	
    	// Change callbacks are registered only when ThreadUtils reports a different process, and
    	// there a change to "pad" resets padValue so getPad reads it again.
    	if (!isQQBrowserProcess) {
    		addChangeListener (this);
    	}
	}
    
    public static BaseSettings getInstance() 
    {
    	if (instance == null) {
    		synchronized (BaseSettings.class) {
    			if (instance == null) {
    				instance = new BaseSettings ();
    			}
    		}
    	}
    	
    	return instance;
    }
   
    /**
     * Without this call the build keys end in "null" and the first-launch key is null.
     */
    public void setBuildId(String id)
    {
    	buildId = id;
    	firstKeyPrefix = "first_" + id;
    }
    
    public String getLastBuild()
    {
    	updateLastBuild();
    	return (getString ("last_build", ""));
    }

    /**
     * Runs its body the first time each build id is seen, moving the build recorded in "c_b" into
     * "last_build" and clearing the one-time flags of older builds.
     */
    private void updateLastBuild ()
    {
		// runs once per build id
		if (getBoolean ("c_l_b_" + buildId, true)) {
			setBoolean ("c_l_b_"+buildId, false);
			String lastBuild = getString ("last_build", "");
			if (!TextUtils.isEmpty (lastBuild)) {
				remove ("c_l_b_" + lastBuild);
			}
			String currentBuild = getString ("c_b", "");
			if (TextUtils.isEmpty (currentBuild) && !TextUtils.isEmpty (lastBuild)) {
				currentBuild = lastBuild;
			}
			if (!TextUtils.isEmpty (currentBuild)) {
				// Example: with "c_b" 100, "last_build" 99 and buildId 101, the flag for 101
				// becomes false, c_l_b_99 and c_l_b_100 are removed, "last_build" becomes 100 and
				// "c_b" 101; later calls under 101 skip all of this.
				if (!String.valueOf (buildId).equals (currentBuild)) {
					setString ("last_build", currentBuild);
					remove ("c_l_b_" + currentBuild);
				}
			}
			setString ("c_b", String.valueOf (buildId));
			SharedPreferences.Editor editor = getEditor();
			if (editor != null) {
				editor.commit();
			}
		}
    }
    
    public void setFirstLaunchFlag (int flag)
    {
    	int temp = getInt (firstKeyPrefix, 0);
    	
    	// Only a changed value is written; the "first_" key of the previous build is then removed,
    	// and getLastBuild also runs updateLastBuild.
    	if (temp != flag) {
    		setInt (firstKeyPrefix, flag);
    		String lastBuild = getLastBuild ();
    		if (!TextUtils.isEmpty (lastBuild)) {
    			if (!String.valueOf(buildId).equalsIgnoreCase(lastBuild)) {
    				// different build with last time, remove that data
    				remove ("first_" + lastBuild);
    			}
            }
    	}
    }
    
    public int getMemory() 
    {
    	if (cachedMemory < 0) {
    		cachedMemory = getInt ("memory", -1);
    	}
    	
    	// Example: nothing is stored, so -1 is read; a total of 3,221,225,472 divides by 1,048,576
    	// to 3072, which is stored and later returned without measuring.
    	if (cachedMemory > 0) {
    		return cachedMemory;
    	}
    	
    	cachedMemory = (int) (ScreenUtils.getTotalMemory() / (1024 * 1024));
    	setInt ("memory", cachedMemory);
    	
    	return cachedMemory;
    }
    
    public int getPad() 
    {
    	if (padValue != 0x00FFFFFF)
    		return padValue;
    	
    	padValue = getInt ("pad", -1);
    	return padValue;
    }
    
    @Deprecated
    public boolean isPadDevice() 
    {
    	if (padCheckDone) {
    		return isPadDevice;
    	}
    	
    	// Example: a 1200 px short edge at 320 dpi gives 1200*160/320 = 600 dp, a pad; 720 px at
    	// the same dpi gives 360 dp, a phone. A zero dpi throws ArithmeticException.
    	int shortedgePixels = Math.min (ScreenUtils.getScreenWidth (), ScreenUtils.getScreenHeight());
    	int dpi = ScreenUtils.getScreenDpi ();
    	int shortedgeDps = (shortedgePixels * 160) / dpi;
    	
    	isPadDevice = (shortedgeDps >= 590);

    	// the pad value is only stored while none is saved yet
		if (isPadDevice && getPad () == -1 )
		{
			// 590-700dp is stored as pad, above 700dp as phone
			if (shortedgeDps <= 700 && shortedgeDps >= 590) {
				// A short edge of exactly 700 dp takes this branch and is stored as pad.
				setInt ("pad", 1);
				commit();
			} else if (shortedgeDps >= 700) {
				setInt ("pad", 0);
				commit();
			}
		}
        
    	// Cached for the process even when nothing was stored; refreshPadState clears it.
    	padCheckDone = true;
    	return isPadDevice;
    }
    
    /**
     * With nothing stored, runs the screen check once; if it still leaves -1, a non-pad screen
     * counts as phone.
     */
    public boolean isPhoneLayout() 
    {
    	if (padValue == 0)
    		return true;
    	else if (padValue == 1)
    		return false;
    	int p = getPad();
		if (p == -1) 
		{
			try 
			{
				isPadDevice();
				// isPadDevice may just have stored "pad", so the sentinel makes getPad read the
				// store again.
				padValue = 0x00FFFFFF;
				p = getPad();
				// Still -1 when isPadDevice stored nothing (not pad-sized, or its answer was
				// already cached); only a screen below 590 dp then counts as phone.
				if (p == -1 && !isPadDevice) {
					p = 0;
				}
			} 
			catch (Exception e) 
			{
				// An exception, such as a zero dpi, leaves p at -1, which gives pad layout.
				e.printStackTrace();
			}
		} 
		return (p == 0);
    }
    
    public boolean isPcUserAgent() {
    	// Cached per instance after the first call. It is true only when the manufacturer equals a
    	// fixed name and one of two system UA-mode properties reads "PC" in any case; an exception
    	// gives false.
    	if (pcUaChecked) {
    		return pcUaMode;
    	}
    	
    	try {
			String manufacturer = android.os.Build.MANUFACTURER;
			if (!TextUtils.isEmpty(manufacturer)
					&& manufacturer.equalsIgnoreCase("HUAWEI")) {
				String ua_v1 = ScreenUtils.getSystemProperty("ro.config.broswer.ua_mode");
				String ua_v2 = ScreenUtils.getSystemProperty("ro.config.browser.ua_mode");
				if (!TextUtils.isEmpty(ua_v1) && ua_v1.equalsIgnoreCase("PC")) {
					pcUaMode = true;
				} else if (!TextUtils.isEmpty(ua_v2)
						&& ua_v2.equalsIgnoreCase("PC")) {
					pcUaMode = true;
				} else {
					pcUaMode = false;
				}
			} else {
				pcUaMode = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			pcUaMode = false;
		}
    	
    	pcUaChecked = true;
    	
    	return pcUaMode;
    }
    
    public boolean isSmartBarEnabled() 
    {
    	if (smartBarChecked)
    		return smartBarEnabled;
    	
    	// A stored 1 or 0 wins; with none stored, ScreenUtils is asked and its answer is stored
    	// for later launches.
    	int setting = getInt ("smartbar", -1);
    	if (setting >= 0) {
    		smartBarEnabled = (setting > 0);
    	} else {
    		smartBarEnabled = ScreenUtils.hasSmartBar ();
	    	setInt ("smartbar", smartBarEnabled ? 1 : 0);
    	}
    	
    	smartBarChecked = true;
    	
    	return smartBarEnabled;
    }
    
    public int nextStatId() 
    {
    	int stat_id = getInt ("stat_id", 0);
    	// Returns the current id and stores the next one modulo 9999, so ids run from 0 to 9998
    	// and then start again at 0.
    	setInt ("stat_id", (stat_id + 1) % 9999);
    	return stat_id;
    }
    
    /*
     * the index is begining from 0
     */
    public void incrementUserInfo() 
    {
    	// The default -1 makes the first call store 0.
    	long index = getLong ("user_info", -1L);
    	setLong ("user_info", index + 1);
    }

    /*
     * 0 - default, 1 - arm, 2 - x86
     */
    public int getCpuType()
    {
    	if (cpuTypeCache != 0)
    		return cpuTypeCache;
    	
    	cpuTypeCache = getInt ("x86", 0);

        // After one run cpuTypeCache is nonzero, so the check below happens at most once per
        // process, whatever bit 4 holds.
        int settingFlag = getInt(firstKeyPrefix, 0);

        // detect again while no type is stored or flag bit 4 is not set
        if (cpuTypeCache == 0 || (settingFlag & 4) == 0) {
        	String cpuArch = getCpuArch ();
        	// A null arch string counts as not x86.
        	if (ScreenUtils.isX86Device || (cpuArch != null && (cpuArch.startsWith("x86") || cpuArch.startsWith("i686")))) {
        		setX86Mode (2);
        	} else {
        		setX86Mode (1);
        	}
        }
        
        return cpuTypeCache;
    }
    
    public String getCpuArch ()
    {
        // An empty answer from CpuInfo is stored as well, so the next call asks CpuInfo again.
        String cpuArch = getString ("key_cpu_arch", "");
        if (TextUtils.isEmpty (cpuArch)) {
        	cpuArch = CpuInfo.getInstance().getCpuArch ();
        	setString ("key_cpu_arch", cpuArch);
        }
        
        return cpuArch;
    }
    
    private void setX86Mode (int mode)
    {
    	cpuTypeCache = mode;
    	setInt ("x86", mode);
    }
    
    public boolean isX86()
    {
    	if (cpuTypeChecked) {
    		return isX86Cpu;
    	}
    	
    	isX86Cpu = (getCpuType() == 2);
    	cpuTypeChecked = true;
    	
    	return isX86Cpu;
    }

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
									String key) {
		LogUtils.d("BaseSettings", "onSharedPreferenceChanged: " + key);
		if ("pad".equals(key)) {
			padValue = 0x00FFFFFF;
		}
	}

	public enum TriState {
		UNSET, TRUE, FALSE
	}

    public boolean isBottomHidden() {
		boolean hide = true;
		switch (bottomBarSetting) {
		case TRUE:
			hide = true;
			break;
		case FALSE:
			hide = false;
			break;
		case UNSET:
			hide = getBoolean("hide_bottom", false);
			break;
		}
		return hide;
	}

	public void setBottomHidden(boolean value) {
		// "hide_bottom_pre" is brought to value first; "hide_bottom" is written only when
		// isBottomHidden disagrees, so while bottomBarSetting forces the same answer nothing is
		// stored.
		setBottomHiddenPre (value);

		if (isBottomHidden() != value) {
			setBoolean("hide_bottom", value);
		}
	}

	public void setBottomHiddenPre(boolean hidePre) {
		if (getBoolean("hide_bottom_pre", false) != hidePre) {
			setBoolean("hide_bottom_pre", hidePre);
		}
	}

	static int statusBarHeight = -1;
	static boolean statusBarSaved = false;
	public int getStatusBarHeight() {
		if (ScreenUtils.isStatusBarHidden()) {
			return 0;
		}
		
		return loadStatusBarHeight();
	}
	
	public int loadStatusBarHeight() {
		// -1 means not loaded. A stored positive height is returned without measuring and leaves
		// statusBarSaved false, so refreshStatusBarAsync measures again; otherwise the measured
		// height is stored when positive, and statusBarSaved is set either way.
		if (statusBarHeight == -1) {
			statusBarHeight = getInt("statusbar", -1);
			if (statusBarHeight > 0) {
				return statusBarHeight;
			} else {
				statusBarHeight = ScreenUtils.getStatusBarHeight();
				if (statusBarHeight > 0) {
					setInt("statusbar", statusBarHeight);
				}
				statusBarSaved = true;
				
				return statusBarHeight;
			}
		}
		
		return statusBarHeight;
	}
	
	public void refreshStatusBarAsync() {
		if (!statusBarSaved) {
			BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
				@Override
				public void doRun() {
					int temp = ScreenUtils.getStatusBarHeight();
					if (temp > 0 && temp != statusBarHeight) {
						statusBarHeight = temp;
						BaseSettings.this.setInt("statusbar", temp);
						statusBarSaved = true;
					}
				}
			});
		}
	}
	
	public void clearUiSettings() {
		remove ("hide_bottom");
		remove ("hide_bottom_pre");
		remove ("skin_v12");
		remove ("rotate");
	}

	/** A full-screen start requested by the launching intent overrides the stored choice. */
	public boolean isFullScreen() {
		if (startFullscreenMode != TriState.UNSET) {
			return startFullscreenMode == TriState.TRUE;
		}
		return getBoolean("full_screen", false);
	}

	/** Set while an image is shown full screen (FullScreenManager's request 16). */
	public void setImageFullScreenFlag(boolean fullScreen) {
		setBoolean("image_full_screen", fullScreen);
	}

	public boolean isTipsAtTop() {
		return getBoolean("tips_at_top", false);
	}

	public boolean isPadLayout() {
		return !isPhoneLayout();
	}

	/** Forgets the pad/phone answer so the next query looks at the screen again. */
	public void refreshPadState() {
		// The stored "pad" is kept, so the next getPad reads it back, while isPadDevice measures
		// the screen again.
		padCheckDone = false;
		padValue = 0x00FFFFFF;
	}

	/** The long screen edge in pixels, measured once and stored. */
	public int getScreenSize() {
		int size = getInt("screen_size", -1);
		if (size <= 0) {
			size = Math.max(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
			if (size > 0) {
				setInt("screen_size", size);
			}
		}
		return size;
	}

	public void save() {
		commit();
	}

	public void onBootFinished() {
		refreshStatusBarAsync();
	}

}
