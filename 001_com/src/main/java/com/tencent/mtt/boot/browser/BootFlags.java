/*
 * Keeps first-launch bit flags in a static int that is read lazily from BaseSettings under
 * firstKeyPrefix and written back through setFirstLaunchFlag. setFlag ORs bits into that cache and
 * saves right away unless setSaveDisabled(true) has held writes back. saveFlags then writes the
 * cached bits and turns saving back on.
 */
package com.tencent.mtt.boot.browser;

import com.tencent.mtt.settings.BaseSettings;

public class BootFlags {
	/**
	 * -1 means the bits have not been read from settings yet, and any negative value triggers that
	 * read.
	 */
	private static int flagBits = -1;
    private static boolean saveDisabled = false;
    
	public static boolean isFlagUnset(int flag) {        
        if (flagBits < 0) {
            flagBits = BaseSettings.getInstance().getInt(BaseSettings.firstKeyPrefix, 0);
        }
        
		return (flagBits & flag) == 0;
	}
    
    /** True when any bit of flag is set. */
    public static boolean isFlagEnabled(int flag) {
        return !isFlagUnset(flag);
    }

    /**
     * Unlike isFlagUnset, this reads settings on every call, from the key "first_" followed by
     * subKey, and caches nothing; a missing key reads as 0, so every flag counts as unset.
     */
    public static boolean isFirstTimeFlagUnset(int flag, String subKey) { 
        String key = "first_" + subKey;    
        int flags = BaseSettings.getInstance().getInt(key, 0);
        return (flags & flag) == 0;
    }
	
    public static void setFlag(int flag) {
        if (flagBits < 0)
            flagBits = BaseSettings.getInstance().getInt(BaseSettings.firstKeyPrefix, 0);
        
        flagBits |= flag;
        
        if (!saveDisabled)
        {
        	BaseSettings.getInstance().setFirstLaunchFlag(flagBits);
        }
    }
    
    public static void setSaveDisabled(boolean disabled) {
    	saveDisabled = disabled;
    }
    
    public static void saveFlags() {    
    	setSaveDisabled(false);
    	BaseSettings.getInstance().setFirstLaunchFlag(flagBits);
    }
}
