/*
 * Defines the shared string keys, category labels, action names and upload-source codes used
 * across the logging access layer, plus one lookup that turns an upload-source code into a short
 * label. Other classes use these constants instead of repeating the literals, so a changed value
 * here changes every record or upload that uses it.
 */
package com.tencent.mtt.log.access;

public class LogConstant {
    /**
     * Field names for the project, SDK version, app version and time entries of a record.
     */
    public static final String PROJECT = "project";
    public static final String SDK_V = "sdk_version";
    public static final String VERSION = "version";
    public static final String TIME = "time";
    public static final String KEY_MODULE = "module";
    /**
     * Keys under which error-code and event entries store their parts; the code type key takes one
     * of the CODE_TYPE values below.
     */
    public static final String KEY_CODE = "code";
    public static final String KEY_FT_NAME = "ft_name";
    public static final String KEY_ERROR_CODE = "error_code";
    public static final String KEY_CODE_TYPE = "code_type";
    public static final String KEY_EVENT_TYPE = "event_type";
    public static final String KEY_EVENT_RESULT = "event_result";
    /**
     * The three top-level code types; performance entries are further split by the
     * CODE_TYPE_PERFORMANCE_* labels.
     */
    public static final String CODE_TYPE_NORMAL = "Normal";
    public static final String CODE_TYPE_ERROR = "Error";
    public static final String CODE_TYPE_PERFORMANCE = "Performance";
    /**
     * CODE_UNKNOW, FT_NAME_UNKNOW, MODULE_UNKNOW and CODE_TYPE_UNKNOW all hold the same "Unknown"
     * text, so a reader of a record cannot tell from the value alone which field fell back.
     */
    public static final String CODE_UNKNOW = "Unknown";
    public static final String FT_NAME_UNKNOW = "Unknown";
    public static final String MODULE_UNKNOW = "Unknown";
    /**
     * Kept as a String, not a number, so it can be stored in the same string maps as the other
     * codes.
     */
    public static final String PERFORMANCE_DEFAULT_KEY_CODE = "101";
    public static final String CODE_TYPE_PERFORMANCE_FPS = "Fps";
    public static final String CODE_TYPE_PERFORMANCE_FPS_VALUE = "FpsSequence";
    public static final String CODE_TYPE_PERFORMANCE_CPU = "Cpu";
    public static final String CODE_TYPE_PERFORMANCE_MEMORY = "Memory";
    public static final String CODE_TYPE_PERFORMANCE_SPEED = "Speed";
    public static final String CODE_TYPE_PERFORMANCE_IO = "Io";
    public static final String CODE_TYPE_PERFORMANCE_NETFLOW = "Netflow";
    public static final String CODE_VALUE = "performance_value";
    public static final String FT_NAME_PERFORMANCE = "performance";
    public static final String CODE_TYPE_UNKNOW = "Unknown";
    public static final String PROPERTIES_INFO_TAG = "Properties";
    public static final String PERFORMANCE_SCENE_DEFAULT = "default";
    /**
     * Same text as the tag that Logs.onAppStart and Logs.onAppStop write their foreground and
     * background lines under.
     */
    public static final String TAG_FOR_STATE_CHANGE = "StateChange";

    public static final String ALICEBO = "alicebo";
    public static final String BBSID = "bbsid";
    public static final String FILE_NAME = "filename";
    public static final String GUID = "guid";
    public static final String LOG_FILTER = "filter";

    /**
     * Upload-source codes run from 0 to 9 with no gaps. Each one is passed as the source argument
     * of the upload methods and has a matching label in getCmdSourceString.
     */
    public final static int UPLOAD_FROM_START               = 0x00;
    public final static int UPLOAD_FROM_SAVED_PREFERRENCE   = 0x01;
    public final static int UPLOAD_FROM_ERROR               = 0x02;
    public final static int UPLOAD_FROM_CLICK_LOG           = 0x03;
    public final static int UPLOAD_FROM_PUSH                = 0x04;
    public final static int UPLOAD_FROM_EXIT                = 0x05;
    public final static int UPLOAD_FROM_BBS                 = 0x06;
    public final static int UPLOAD_FROM_DEV                 = 0x07;
    public final static int UPLOAD_FROM_FPS                 = 0x08;
    public final static int UPLOAD_FROM_EVENT               = 0x09;

    /**
     * ACTION_RESPONSE and ACTION_BEHAVIOR match the bracketed prefixes written by
     * Logs.printUserActionValue and Logs.printUserBehavior.
     */
    public static final String ACTION_RESPONSE = "response";
    public static final String ACTION_BEHAVIOR = "behavior";
    public static final String ACTION_NAVIGATE = "navigate";
    public static final String ACTION_SHOW = "show";
    public static final String ACTION_CLICK = "click";
    public static final String ACTION_LONG_CLICK = "longClick";
    public static final String ACTION_PRESS = "press";
    public static final String ACTION_DRAG = "drag";
    public static final String ACTION_SETTEXT = "setText";
    public static final String ACTION_ROTATE = "rotate";

    public static final String LOG_VERSION = "1.2";

    /**
     * Maps an upload-source code to its label, for example UPLOAD_FROM_PUSH (4) gives "push" and
     * UPLOAD_FROM_SAVED_PREFERRENCE (1) gives "savedCommand". The switch matches by value, so the
     * order of the FPS and EVENT cases does not matter. Any value outside 0..9, such as 10 or -1,
     * matches no case and returns the empty string, never null.
     */
    public static String getCmdSourceString(int source) {
        String sourceStr = "";
        switch (source) {
            case UPLOAD_FROM_START:
                sourceStr = "start";
                break;
            case UPLOAD_FROM_SAVED_PREFERRENCE:
                sourceStr = "savedCommand";
                break;
            case UPLOAD_FROM_ERROR:
                sourceStr = "error";
                break;
            case UPLOAD_FROM_CLICK_LOG:
                sourceStr = "click";
                break;
            case UPLOAD_FROM_PUSH:
                sourceStr = "push";
                break;
            case UPLOAD_FROM_EXIT:
                sourceStr = "exit";
                break;
            case UPLOAD_FROM_BBS:
                sourceStr = "bbs";
                break;
            case UPLOAD_FROM_DEV:
                sourceStr = "dev";
                break;
            case UPLOAD_FROM_EVENT:
                sourceStr = "event";
                break;
            case UPLOAD_FROM_FPS:
                sourceStr = "fps";
                break;
        }

        return sourceStr;
    }

}
