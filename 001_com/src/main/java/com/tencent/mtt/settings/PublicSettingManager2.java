/*
 * Provides one shared instance of the "public_settings" store, and its first creation is wrapped
 * in boot timing reports. On top of the inherited typed calls it adds cached device facts, lists
 * and sets packed into single strings, and server-pushed values under the
 * "key_preference_down_key_" prefix. It also keeps per-day flags and crash counters, day-based
 * command timeouts, and parses an upload argument string. Most of the later methods are other
 * names that pass straight to the inherited calls.
 */
package com.tencent.mtt.settings;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.debug.BootLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class PublicSettingManager2 extends PreferenceStore {

    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built
     * instance.
     */
    private static volatile PublicSettingManager2 instance = null;
    /**
     * 86,400,000 ms; isCmdTimeout multiplies it as a long, so large day counts do not overflow.
     */
    private static long dayMillis = 24 * 3600 * 1000;

    @Deprecated
    public static PublicSettingManager2 getInstanceCompat(Context context) {
        return getInstance();
    }

    public static PublicSettingManager2 getInstance() {
        if (instance == null) {
            synchronized (PublicSettingManager2.class) {
                if (instance == null) {
                    BootLogger.reportBootStart("PublicSettingManager.load");
                    instance = new PublicSettingManager2();
                    BootLogger.reportBootEnd("PublicSettingManager.load");
                }
            }
        }
        return instance;
    }

	private PublicSettingManager2() {
		super("public_settings", 4);
	}

	public boolean isSkinHotpointPending() {
		long push = getLong("key_skin_hotpoint_push_time", -1L);
		long check = getLong("key_skin_hotpoint_chick_time", -1L);
		// A push time of -1 means none was recorded. Otherwise a missing (-1) or earlier check
		// time means pending: push 5000 with check 4000 gives true, and check 5000 gives false.
		if (push >= 0 && check < push) {
			return true;
		}
		return false;
	}

	
	public boolean canShowNotificationDialog(){		
		String key = getInstance().getString("key_show_notification_guide", "");
		// The character class strips spaces, '/', '_', '&' and '|', so a model "AB 12" becomes
		// "AB12" and matches a stored entry "ab12" in any case; a match blocks the dialog for this
		// model.
		String curmodel = Build.MODEL.replaceAll("[ |\\/|\\_|\\&|\\|]", "");
		
		LogUtils.d("PublicSettingManager","canShowNotificationDialog:"+key+"-"+curmodel);
		if(key != null){
			String[] arry = key.split("\\|");    		
			for(int i=0;i<arry.length;i++)
			{
				if(StringUtils.isStringEqualsIgnoreCase(curmodel, arry[i])){
                    return false;
                }
			}
			return true;
		}
		else {
			return true;
		}
		
	}

	public boolean isIncognito() {
		return getBoolean("key_incongnito", false);
	}
	
	public void saveNotificationIds(Set<String> notificationIds){
		// Each id is followed by a comma, so {"a","b"} is stored as "a,b," in set order; a null
		// set stores "", which getNotificationIds returns as null.
		StringBuilder sb = new StringBuilder();
		if(notificationIds!=null){
			for(String item : notificationIds){
				sb.append(item);
				sb.append(",");
			}
		}
		setString("key_notification_ids", sb.toString());
		
	}

	public Set<String> getNotificationIds() {
		String idsstr = getString("key_notification_ids",null);
		if(!TextUtils.isEmpty(idsstr)){
			// split drops the trailing empty field, so "a,b," gives {a, b}; an id that contains a
			// comma comes back split in two.
			String[] array = idsstr.split(",");
			if (array != null) {
				Set<String> ids = new HashSet<String>();
				for (String item : array) {
					ids.add(item);
				}
				return ids;
			}
			
		}
		return null;
	}


	private static int lowDeviceFlag = -1;
	public boolean isLowDevice() {
		if (lowDeviceFlag == -1) {
			int flag = getInt("key_is_device_low", -1);
			if(flag == -1){
				setInt("key_is_device_low", ScreenUtils.getLowDeviceFlag() );
			}
		}
		return lowDeviceFlag == 0;
	}

	public boolean isArm7() {
		// -1 means not yet measured; the ScreenUtils answer is then stored as 1 or 0 and reused on
		// later calls and launches.
		int flag = getInt("key_qab_is_arm7", -1);
		
		boolean isArm7 = false;
		if (flag >= 0) { // cached value
			isArm7 = (flag == 1);
		} else {
			isArm7 = ScreenUtils.isArmV7();
			setInt("key_qab_is_arm7", isArm7 ? 1: 0);
		}
		
		return isArm7;
	}

	public boolean shouldUseIpList() {
		// True when "ui_iplist" has no recorded run or last ran 7 or more days ago, or when the
		// failure flag is set.
		return (isCmdTimeout("ui_iplist", 7) || getBoolean("key_wup_server_ever_failed", false));
	}

	public int nextLiveLogSeq() {
		// Starts from 0 when nothing is stored, so the first call returns 1.
		int seq = getInt("key_live_log_report_seq", 0);
		seq += 1;
		setInt("key_live_log_report_seq", seq);
		return seq;
	}

	public void saveStringList(ArrayList<String> strings, String key) {
		// Each item is followed by '|', so [a, b] is stored as "a|b|"; a null list stores "".
		if (strings == null)
			setString(key, "");
		else {
			StringBuilder sb = new StringBuilder();
			for (String item : strings) {
				sb.append(item).append("|");
			}
			setString(key, sb.toString());
		}
	}

	public ArrayList<String> getStringList(String key) {
		ArrayList<String> strings = new ArrayList<String>();
		String str = getString(key, null);
		if (str != null) {
			// split drops trailing empty fields, so "a|b|" reads back as [a, b], but "" reads back
			// as a list holding one empty string; a missing key gives an empty list.
			String[] arr = str.split("\\|");
			for (String item : arr) {
				strings.add(item);
			}
		}
		return strings;
	}

	public void setPreferenceDownValue(String key, String value) {
		setString("key_preference_down_key_" + key, value);
	}

	public String getPreferenceDownValue(String key) {
		return getString("key_preference_down_key_" + key, "");
	}

	public Integer getPreferenceDownInt(String key, int defaultValue){
		// An empty, non-numeric or space-padded value makes Integer.valueOf throw, and the default
		// is returned.
		String value = getString("key_preference_down_key_" + key, "");
		Integer result = defaultValue;
		try{
			result = Integer.valueOf(value);
		}catch (Exception e) {
		}
		return result;
	}

	
	public void saveServerGivenClCut(String cl) 
	{
		// Saves under the key that getServerGivenClCut reads.
		saveServerGivenClCut("key_server_given_cl_cut_bad", cl);
	}

	public void saveServerGivenClCut(String key, String cl)
	{
		// A null or empty value leaves what is stored unchanged.
		if ( !TextUtils.isEmpty( cl ) )
		{
			StringBuilder stringBuilder = new StringBuilder();

			// stored reversed, each character preceded by (index + 1) random digits
			for ( int i = cl.length() - 1; i >= 0; i-- )
			{
				// Example: "ab" is written as 2 random digits, 'b', 1 random digit, then 'a', a
				// 5-character string ending in 'a'.
				stringBuilder.append( StringUtils.RandomNumberString( i + 1 ) );
				stringBuilder.append( cl.charAt( i ) );
			}

			setString( key, stringBuilder.toString() );
		}
	}
	
	public String getServerGivenClCut() 
	{
		final String cl = getString( "key_server_given_cl_cut_bad", "" );
		String serverGivenCL = "";
		
		if ( !TextUtils.isEmpty( cl ) )
		{
			StringBuilder stringBuilder = new StringBuilder();
			
			// walk back from the end, skipping the growing runs of random digits
			for ( int i = cl.length() - 1, j = 1; i >= 0; i -= j )
			{
				// Example: for that 5-character string i starts at 4 and takes 'a', steps back 2
				// to index 2 and takes 'b', then steps back 3 past the start, giving "ab".
				j += 1;
				stringBuilder.append( cl.charAt( i ) );
			}
			
			serverGivenCL = stringBuilder.toString();
		}
		
		return serverGivenCL;
	}

	public boolean isCmdTimeout(String cmd, int days) {
		// A missing time reads as -1, so the difference exceeds any window and a command that
		// never ran counts as timed out; with 7 days the window is 604,800,000 ms.
		long lastTs = getLong("key_cmd_ex_t_" + cmd, -1L);
		return (System.currentTimeMillis() - lastTs >= (days*dayMillis));
	}
	
	public void setTbsInfoUploadArguments(String uploadTbsInfoArguments)
	{
		// The value splits on '|' into switch, maximum number, maximum size, time, apn and an
		// optional proxy flag; a null or empty value changes nothing.
		String[] arguments;
		if((uploadTbsInfoArguments == null) || (uploadTbsInfoArguments.length()<1)){
			return;
		}
		arguments = uploadTbsInfoArguments.split("\\|");
		// A lone "0", or a first field of "0", turns uploading off and writes the defaults 15, 20,
		// 60 and 4.
		if(uploadTbsInfoArguments.equalsIgnoreCase("0") || arguments[0].equalsIgnoreCase("0")){
			setBoolean("key_tbs_info_upload_argument_switcher", false);
			setBoolean("key_tbs_info_upload_refresh", false);
			setInt("key_tbs_info_upload_argument_max_number", 15);
			setInt("key_tbs_info_upload_argument_max_size", 20);
			setLong("key_tbs_info_upload_argument_time", 60L);
			setInt("key_tbs_info_upload_argument_apn", 4);
			setBoolean("key_tbs_info_upload_needproxy", false);
			return;
		}
		try{
			// Any other field count, or a first field other than "1", leaves the stored values as
			// they were.
			if ((arguments.length == 5) || (arguments.length == 6))
			{
				if(arguments[0].equalsIgnoreCase("1"))
				{
					setBoolean("key_tbs_info_upload_argument_switcher", true);
					setBoolean("key_tbs_info_upload_refresh", true);
					int maxNumber = Integer.parseInt(arguments[1]);
					
					// Example: "1|200|50|30|2" stores number 100 (capped), size 50, time 30, a due
					// time of now plus 1,800,000 ms and apn 2, and leaves the proxy flag alone.
					if( maxNumber > 100 ){
						maxNumber = 100;
					}
					
					setInt("key_tbs_info_upload_argument_max_number", maxNumber);
					
					int maxSize = Integer.parseInt(arguments[2]);
					
					if(maxSize > 100){
						maxSize = 100;
					}
					
					setInt("key_tbs_info_upload_argument_max_size", maxSize);
					
					int sec = Integer.parseInt(arguments[3]);
					setLong("key_tbs_info_upload_argument_time", (long) sec);
					// The fourth field is multiplied by 60,000 ms when the due time is computed.
					setLong("key_tbs_info_upload_real_time", sec*60*1000 + System.currentTimeMillis());
					
					setInt("key_tbs_info_upload_argument_apn", Integer.parseInt(arguments[4]));
					if (arguments.length == 6)
					{
						setBoolean("key_tbs_info_upload_needproxy", (Integer.parseInt(arguments[5]) == 1));
					}
					LogUtils.d("tbsInfo", "setTbsInfoUploadArguments successful");
				}
			}
		}catch(Exception ex){
			// A field that fails to parse writes the same defaults as the off case; a due time
			// written before the failure stays.
			setBoolean("key_tbs_info_upload_argument_switcher", false);
			setBoolean("key_tbs_info_upload_refresh", false);
			setInt("key_tbs_info_upload_argument_max_number", 15);
			setInt("key_tbs_info_upload_argument_max_size", 20);
			setLong("key_tbs_info_upload_argument_time", 60L);
			setInt("key_tbs_info_upload_argument_apn", 4);
			setBoolean("key_tbs_info_upload_needproxy", false);
		}
	}
	
	public void setProfileReportFrequency(String frequency){
		// A non-numeric value prints the stack trace and stores nothing.
		try{
			Long temp = Long.valueOf(frequency);
			if(temp != null){
				setLong("key_profile_report_frequency", temp.longValue());
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	
	public void markDailyFlag(String key){
		// The day string joins Date.getYear (years since 1900), getMonth (counted from 0) and
		// getDate in local time. It is only compared for equality, so it matches within one
		// calendar day, and it is written only when it changed.
		String date = getInstance().getString(key + "_day", "");
        Date now = new Date();
        @SuppressWarnings("deprecation")
		String time = (now.getYear() + "_" + now.getMonth() + "_" + now.getDate());
        if (!TextUtils.equals(date, time)) {
            setString(key + "_day", time);
        }
	}
	
	public boolean isDailyFlagToday(String key){
		String date = getInstance().getString(key + "_day", "");
        Date now = new Date();
        @SuppressWarnings("deprecation")
		String time = (now.getYear() + "_" + now.getMonth() + "_" + now.getDate());
        return TextUtils.equals(date, time);
	}

    public static void addCrashCount(String bussinessKey){
        LogUtils.d("PublicSettingManager", "addCrashCount");
        LogUtils.d("PublicSettingManager", "bussinessKey : " + bussinessKey);

        Date now = new Date();
        @SuppressWarnings("deprecation")
        String nowDate = (now.getYear() + "_" + now.getMonth() + "_" + now.getDate());

        String crashDate = getInstance().getString("key_crash_date_" + bussinessKey, "");
        LogUtils.d("PublicSettingManager", "nowDate : " + nowDate);
        LogUtils.d("PublicSettingManager", "crashDate : " + crashDate);

        // The first crash of a new day resets the count to 0 before adding one, so a count of 3
        // from an earlier day becomes 1, and later crashes that day give 2, 3 and so on.
        if(!TextUtils.equals(nowDate, crashDate)){
            getInstance().setString("key_crash_date_" + bussinessKey, nowDate);
            getInstance().setInt("key_crash_count_" + bussinessKey, 0);
        }

        int crashCount = getInstance().getInt("key_crash_count_" + bussinessKey, 0);
        crashCount += 1;
        LogUtils.d("PublicSettingManager", "count : " + crashCount);
        getInstance().setInt("key_crash_count_" + bussinessKey, crashCount);
    }

    /**
     * -1 until the first read, then 1 or 0 copying "setting_key_load_image"; setLoadImage updates
     * the field and the store together, but a write to the key by any other path is not picked up.
     */
    private int loadImageFlag = -1;

    public boolean isLoadImage() {
        if (loadImageFlag == -1) {
            loadImageFlag = getBoolean("setting_key_load_image", true) ? 1 : 0;
        }
        return loadImageFlag == 1;
    }

    /**
     * Same scheme as loadImageFlag, for "setting_key_load_wifi_image".
     */
    private int loadWifiImageFlag = -1;

    public boolean isLoadWifiImage() {
        if (loadWifiImageFlag == -1) {
            loadWifiImageFlag = getBoolean("setting_key_load_wifi_image", true) ? 1 : 0;
        }
        return loadWifiImageFlag == 1;
    }

    public void setLoadImage(boolean isLoadImage) {
        loadImageFlag = isLoadImage ? 1 : 0;
        setBoolean("setting_key_load_image", isLoadImage);
    }

    public void setLoadWifiImage(boolean isLoadImage) {
        loadWifiImageFlag = isLoadImage ? 1 : 0;
        setBoolean("setting_key_load_wifi_image", isLoadImage);
    }

	// Other names the callers use for the same store. "PreferenceDown" values are the ones the
	// server pushes (PreferenceManager), kept as text under "key_preference_down_key_" + key.

	public String getPreferenceDownValue(String key, String defaultValue) {
		return getString("key_preference_down_key_" + key, defaultValue);
	}

	public String getPreferenceDownValueOrDefault(String key, String defaultValue) {
		return getPreferenceDownValue(key, defaultValue);
	}

	/** Stores under the key as given; PreferenceManager passes it with the prefix already on. */
	public void savePreferenceDownValue(String fullKey, String value) {
		setString(fullKey, value);
	}

	public void setPreferenceDownString(String key, String value) {
		setPreferenceDownValue(key, value);
	}

	public void setPreferenceDownInt(String key, int value) {
		setPreferenceDownValue(key, String.valueOf(value));
	}

	public void setPreferenceDownLong(String key, long value) {
		setPreferenceDownValue(key, String.valueOf(value));
	}

	public void setPreferenceDownFloat(String key, float value) {
		setPreferenceDownValue(key, String.valueOf(value));
	}

	public void setPreferenceDownBoolean(String key, boolean value) {
		setPreferenceDownValue(key, String.valueOf(value));
	}

	public void setPreferenceDownFlag(String key, boolean value) {
		setPreferenceDownBoolean(key, value);
	}

	public long getPreferenceDownLong(String key, long defaultValue) {
		try {
			// An empty or non-numeric stored text throws NumberFormatException, and the default is
			// returned.
			return Long.parseLong(getPreferenceDownValue(key));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/** "true"/"1" and "false"/"0" (any case); anything else gives the default. */
	public boolean getPreferenceDownBoolean(String key, boolean defaultValue) {
		String value = getPreferenceDownValue(key);
		if ("true".equalsIgnoreCase(value) || "1".equals(value)) {
			return true;
		}
		if ("false".equalsIgnoreCase(value) || "0".equals(value)) {
			return false;
		}
		return defaultValue;
	}

	public boolean getPreferenceDownBool(String key, boolean defaultValue) {
		return getPreferenceDownBoolean(key, defaultValue);
	}

	public boolean getPreferenceDownFlag(String key, boolean defaultValue) {
		return getPreferenceDownBoolean(key, defaultValue);
	}

	/** A server switch: the pushed number, or the default. */
	public int getCloudSwitch(String key, int defaultValue) {
		return getPreferenceDownInt(key, defaultValue);
	}

	/**
	 * A missing key gives the empty string.
	 */
	public String getString(String key) {
		return getString(key, "");
	}

	/**
	 * From here on the methods are other names passing straight to the inherited getters, setters
	 * and listener calls, with nothing cached.
	 */
	public String getPreferenceValue(String key, String defaultValue) {
		return getString(key, defaultValue);
	}

	public void setPreferenceValue(String key, String value) {
		setString(key, value);
	}

	public void savePreferenceValue(String key, String value) {
		setString(key, value);
	}

	public void putString(String key, String value) {
		setString(key, value);
	}

	/** The channel the server assigned, read back by getServerGivenClCut. */
	public void setChannelId(String channelId) {
		saveServerGivenClCut(channelId);
	}

	public void setServerConfig(String config) {
		setString("key_server_config", config);
	}

	public void setServerConfigExtra(String config) {
		setString("key_server_config_extra", config);
	}

	public void putBoolean(String key, boolean value) {
		setBoolean(key, value);
	}

	public void putLong(String key, long value) {
		setLong(key, value);
	}

	public void setPreferenceInt(String key, int value) {
		setInt(key, value);
	}

	public void setStringValue(String key, String value) {
		setString(key, value);
	}

	public String getStringValue(String key, String defaultValue) {
		return getString(key, defaultValue);
	}

	public int getStoredInt(String key, int defaultValue) {
		return getInt(key, defaultValue);
	}

	public int getInteger(String key, int defaultValue) {
		return getInt(key, defaultValue);
	}

	public int getPreferenceInt(String key, int defaultValue) {
		return getInt(key, defaultValue);
	}

	public int getIntPreference(String key, int defaultValue) {
		return getInt(key, defaultValue);
	}

	public int getIntValue(String key, int defaultValue) {
		return getInt(key, defaultValue);
	}

	public void putPreferenceInt(String key, int value) {
		setInt(key, value);
	}

	public void setIntPreference(String key, int value) {
		setInt(key, value);
	}

	public void setIntValue(String key, int value) {
		setInt(key, value);
	}

	/** Stores the number itself: the reader (VideoAutoPlayAdapter) reads it with getInt. */
	public void setPreferenceBoolean(String key, int value) {
		setInt(key, value);
	}

	/**
	 * Reads with getBoolean, unlike the setPreferenceBoolean overload that takes an int.
	 */
	public boolean getPreferenceBoolean(String key, boolean defaultValue) {
		return getBoolean(key, defaultValue);
	}

	public boolean getBooleanPreference(String key, boolean defaultValue) {
		return getBoolean(key, defaultValue);
	}

	public boolean getBooleanValue(String key, boolean defaultValue) {
		return getBoolean(key, defaultValue);
	}

	public void setPreferenceBoolean(String key, boolean value) {
		setBoolean(key, value);
	}

	public void setBooleanValue(String key, boolean value) {
		setBoolean(key, value);
	}

	public void setPreferenceFlag(String key, boolean value) {
		setBoolean(key, value);
	}

	public long getPreferenceLong(String key, long defaultValue) {
		return getLong(key, defaultValue);
	}

	public long getLongValue(String key, long defaultValue) {
		return getLong(key, defaultValue);
	}

	public void setPreferenceLong(String key, long value) {
		setLong(key, value);
	}

	public void setLongValue(String key, long value) {
		setLong(key, value);
	}

	public void removeKey(String key) {
		remove(key);
	}

	public void addPreferenceListener(android.content.SharedPreferences.OnSharedPreferenceChangeListener listener) {
		// Goes through the inherited registration that BaseSettings also uses for its own change
		// callbacks.
		addChangeListener(listener);
	}

	public void removePreferenceListener(android.content.SharedPreferences.OnSharedPreferenceChangeListener listener) {
		removeChangeListener(listener);
	}

	/** True once the command's last run ("key_cmd_ex_t_" + key, set by the caller) is days old. */
	public boolean needRequest(String key, int days) {
		return isCmdTimeout(key, days);
	}

	public boolean isNotificationDialogEnabled() {
		return canShowNotificationDialog();
	}

	public boolean isImageLoadDisabled() {
		// Inverts isLoadImage, so it shares that method's cached flag.
		return !isLoadImage();
	}

	public void setImageLoadDisabled(boolean disabled) {
		// Writes through setLoadImage, so the cache and the store stay in step.
		setLoadImage(!disabled);
	}
}
