package com.tencent.common.utils;

import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

/** String helpers: null-safe tests, number parsing with defaults, sizes as text, text measuring. */
public class StringUtils {
    private static final Random sRandom = new Random();

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isStringEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isStringEqualsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /** Like compareTo, with null before any text. */
    public static int compareString(String a, String b) {
        if (a == null) {
            return b == null ? 0 : -1;
        }
        return b == null ? 1 : a.compareTo(b);
    }

    public static boolean isNumeric(String s) {
        if (isEmpty(s)) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static int parseInt(String s, int defValue) {
        try {
            return s == null ? defValue : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public static long parseLong(String s, long defValue) {
        try {
            return s == null ? defValue : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public static byte parseByte(String s, byte defValue) {
        try {
            return s == null ? defValue : Byte.parseByte(s.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    /** The numbers of a comma-separated list; items that are not numbers are left out. */
    public static ArrayList<Integer> parseInts(String s) {
        ArrayList<Integer> list = new ArrayList<Integer>();
        if (!isEmpty(s)) {
            for (String item : s.split(",")) {
                try {
                    list.add(Integer.parseInt(item.trim()));
                } catch (NumberFormatException e) {
                    // not a number: skipped
                }
            }
        }
        return list;
    }

    public static String intsToString(ArrayList<Integer> ints) {
        StringBuilder sb = new StringBuilder();
        if (ints != null) {
            for (Integer i : ints) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(i);
            }
        }
        return sb.toString();
    }

    public static String RandomNumberString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append((char) ('0' + sRandom.nextInt(10)));
        }
        return sb.toString();
    }

    /** The longest head of s whose width is at most maxWidth, where a character past ASCII is 2 wide. */
    public static String trunc(String s, int maxWidth) {
        if (s == null) {
            return null;
        }
        int width = 0;
        for (int i = 0; i < s.length(); i++) {
            width += s.charAt(i) < 0x80 ? 1 : 2;
            if (width > maxWidth) {
                return s.substring(0, i);
            }
        }
        return s;
    }

    /** The text a URL is looked up by: trimmed and in lower case. */
    public static String convertString(String s) {
        return s == null ? null : s.trim().toLowerCase(Locale.US);
    }

    public static String getExceptionTrace(Throwable e) {
        if (e == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    // ---- sizes

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /** The size in the largest unit that keeps it at 1 or more, with that many decimals. */
    public static String getSizeStringByPrecision(long size, int precision) {
        if (size < 0) {
            size = 0;
        }
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        if (unit == 0) {
            return size + UNITS[0];
        }
        return String.format(Locale.US, "%." + precision + "f", value) + UNITS[unit];
    }

    public static String getSizeString(long size) {
        return getSizeStringByPrecision(size, 1);
    }

    public static String getFileSizeString(long size) {
        return getSizeStringByPrecision(size, 2);
    }

    public static String getDownloadSizeString(long size) {
        return getSizeStringByPrecision(size, 2);
    }

    public static String getSkinSizeString(long size) {
        return getSizeStringByPrecision(size, 1);
    }

    public static String getSaveFlowSizeString(long size) {
        return getSizeStringByPrecision(size, 1);
    }

    /** Bytes per second as text, e.g. "1.5MB/s". */
    public static String getSpeedString(float bytesPerSecond, int precision) {
        return getSizeStringByPrecision((long) bytesPerSecond, precision) + "/s";
    }

    public static String getSpeedString(int bytesPerSecond) {
        return getSpeedString(bytesPerSecond, 1);
    }

    // ---- measuring

    private static TextPaint paint(float textSize) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        return paint;
    }

    public static int getStringWidth(String s, int textSize) {
        return s == null ? 0 : (int) Math.ceil(paint(textSize).measureText(s));
    }

    public static int getStringHeight(int textSize) {
        Paint.FontMetrics fm = paint(textSize).getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    /** The text cut with an ellipsis where needed to fit maxWidth. */
    public static String getWrapString(String s, float textSize, int maxWidth, TextUtils.TruncateAt where) {
        if (s == null) {
            return "";
        }
        return TextUtils.ellipsize(s, paint(textSize), maxWidth, where).toString();
    }
}
