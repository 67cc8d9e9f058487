/*
 * Builds a plain-text report of device, OS, memory and system-property details, then either writes
 * it to a file or hands it to the exception reporter. The constructor captures the pid, the root
 * status, the owner of the app's data directory, a timestamp and a log directory. The collect
 * methods, appendHeader, appendFooter and appendLine all append to one shared StringBuilder. flush
 * then routes the whole buffer through dump, depending on the static debugEnabled switch. Shell
 * commands run through ShellExec, and each collect method catches Throwable and writes the failure
 * into the report instead of throwing.
 */
package com.tencent.mtt.debug;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.util.Log;

import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.base.utils.CompatUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Scanner;
import java.util.regex.Pattern;

public final class DebugInfo {
    /**
     * Accumulates every section, and is never cleared. getContent, toString, writeToFile and the
     * reporter path all read the whole of it.
     */
    private final StringBuilder buffer;
    private Context context;
    private String tag;
    private String packageName;
    private String dataDir;
    private String logDir;
    private String userName;
    private String timestamp;
    private final int pid;
    private boolean rooted;

    /**
     * Global switch read by dump. When true the report is written to a local file; when false it
     * is sent to the exception reporter, if CompatUtils returns one.
     */
    public static boolean debugEnabled = false;

    // / stacktrace utils method
    public static String currentLocation() {
        // Index 0 of the new stack is currentLocation itself, so index 1 names the method that
        // called it.
        return formatLocation(new Throwable().getStackTrace(), 1);
    }

    public static String locationAt(int level) {
        // level counts frames up from locationAt: 1 is its caller, 2 the caller's caller. A level
        // past the stack depth throws ArrayIndexOutOfBoundsException.
        return formatLocation(new Throwable().getStackTrace(), level);
    }

    private static String formatLocation(StackTraceElement[] stacks, int _index) {
        // Produces a prefix such as "pkg.Cls.method (42) : ", ready to have a message appended.
        return stacks[_index].getClassName() + "." + stacks[_index].getMethodName() + " (" + stacks[_index].getLineNumber() + ") : ";
    }

    // / constructors
    public DebugInfo(Context context, String tag) {
        this.buffer = new StringBuilder();
        this.rooted = false;
        // Captured once, so the memory query and the PID line in the report refer to the same
        // process.
        this.pid = android.os.Process.myPid();
        this.init(context, tag);
    }

    private void init(Context context, String tag) {
        this.context = context;
        this.tag = tag;

        packageName = this.context.getPackageName();
        // Runs the file probes and possibly a shell command (see isDeviceRooted) on every
        // construction.
        this.rooted = isDeviceRooted();

        try {
            // On IOException dataDir stays null and the ls path below begins with "null".
            dataDir = Environment.getDataDirectory().getCanonicalPath();
        } catch (IOException e) {
            Log.d("DebugInfo", e.getMessage());
        }

        // check owner
        ShellExec.ShellResult lsResult = ShellExec.exec("/system/bin/ls", "-ld", dataDir + "/data/" + this.packageName);
        if (lsResult.exitCode == 0) {
            String loginfo = lsResult.output;
            String[] tmps = loginfo.split("\\s+");
            for (String part : tmps) {
                // Takes the first whitespace-separated token shaped like u<anything>_<lowercase
                // letters or digits>, e.g. "u0_a123". If none matches or ls fails, userName stays
                // null and the report prints "null".
                if (Pattern.matches("^u(.*)_[a-z0-9]+$", part)) {
                    this.userName = part;
                    break;
                }
            }
        }

        timestamp = new SimpleDateFormat("yyyy/MM/dd - HH:mm:ss").format(new Date());
        // The pattern stops at seconds, so milliseconds are appended separately and without zero
        // padding: 7 ms gives ".7", 789 ms gives ".789".
        timestamp += "." + Calendar.getInstance().get(Calendar.MILLISECOND);

        // Strips whitespace, '+', '/' and ':' from the timestamp and reverses it, keeping '-' and
        // '.'. For the time part "12:34:56.789" this yields "123456.789", which reversed is
        // "987.654321".
        logDir = FileUtils.getQQBrowserDir() + "/debug/"
                + new StringBuilder(timestamp.replaceAll("([\\s+]|[/:])", "")).reverse().toString();
    }

    public void appendLine(String line) {
        // Adds the newline after the line, whereas section titles and fields put theirs before.
        this.buffer.append(line + "\n");
    }

    public void appendHeader() {
        // Has no leading newline, unlike the sections, so when called first it opens the report on
        // its first line.
        this.buffer.append("### QQBrowser " + this.tag + " Info ###");
        this.buffer.append("\n" + this.timestamp);

    }

    public void appendFooter() {
        this.buffer.append("\n### End of QbDebugInfo ###");
    }

    public void collectAll() {
        // The call order fixes the order of the sections in the report.
        collectBasicInfo();
        collectJavaMemInfo();
        collectDalvikProps();
        collectNativeMemInfo();
    }

    public String getContent() {
        return this.buffer.toString();
    }

    public void flush() {
        // Because the buffer is not cleared, calling flush again resends everything collected so
        // far.
        dump();
    }

    @Override
    public String toString() {
        return this.buffer.toString();
    }

    // / writeToFile
    public void writeToFile() {
        // A mkdir failure is only logged. The PrintWriter below then throws FileNotFoundException,
        // and the method returns without writing.
        ShellExec.ShellResult ret = ShellExec.exec("/system/bin/mkdir", "-p", logDir);

        if (ret.error != null) {
            Log.e("DebugInfo", "Failed to create " + logDir + ", Error: " + ret.error);
        }

        PrintWriter pw = null;
        try {
            // The file is named after the tag inside logDir. PrintWriter truncates an existing
            // file of that name.
            pw = new PrintWriter(logDir + "/" + this.tag);
            pw.write(getContent());
        } catch (FileNotFoundException e) {
            return;
        } finally {
            if (pw != null) {
                pw.close();
            }
        }
    }

    private void dump() {
        if (debugEnabled == true) {
            writeToFile();
        } else if (null != CompatUtils.getReporter()) {
            // The reporter gets an Exception whose message is the tag, with the whole report as
            // its extra text. With debugEnabled false and no reporter, nothing is sent.
            CompatUtils.getReporter().reportException(Thread.currentThread(), new Exception(this.tag), this.buffer.toString(), null);
        }
    }

    private String sectionTitle(String s) {
        // Two newlines separate sections, and the $[...]$ marker delimits each title, e.g.
        // "\n\n$[OsInfo]$: ".
        return "\n\n$[" + s + "]$: ";
    }

    // / collectBasicInfo
    public void collectBasicInfo() {
        try {
            this.buffer.append(sectionTitle("BasicInfo"));
            this.buffer.append("\nIsRooted : " + this.rooted);
            this.buffer.append("\nPkgName  : " + this.packageName);
            this.buffer.append("\nUserName : " + this.userName);
            this.buffer.append("\nPID      : " + this.pid);

            this.buffer.append("\nDevice   : " + android.os.Build.BRAND + "|" + android.os.Build.MANUFACTURER + "|"
                    + android.os.Build.MODEL + "|" + android.os.Build.PRODUCT + "|" + android.os.Build.DISPLAY + "|"
                    + android.os.Build.BOARD + "|" + android.os.Build.DEVICE + "|" + android.os.Build.FINGERPRINT + "|"
                    + android.os.Build.HARDWARE + "|" + android.os.Build.HOST + "|" + android.os.Build.ID + "|"
                    + android.os.Build.TAGS + "|" + android.os.Build.TYPE + "|" + android.os.Build.USER + "|"
                    + android.os.Build.BOOTLOADER);
            // Build.getRadioVersion exists from API 14, Build.SERIAL from API 9, and BASE_OS,
            // PREVIEW_SDK_INT and SECURITY_PATCH from API 23, hence the guards.
            if (android.os.Build.VERSION.SDK_INT >= 14) {
                this.buffer.append("|" + android.os.Build.getRadioVersion());
            }

            if (android.os.Build.VERSION.SDK_INT >= 9) {
                this.buffer.append("|" + android.os.Build.SERIAL);
            }

            this.buffer.append(sectionTitle("OsInfo") + android.os.Build.VERSION.RELEASE + "|"
                    + android.os.Build.VERSION.SDK_INT + "|" + android.os.Build.VERSION.INCREMENTAL
                    + "|" + android.os.Build.VERSION.CODENAME);

            if (android.os.Build.VERSION.SDK_INT >= 23) {
                this.buffer.append(android.os.Build.VERSION.BASE_OS + "|" + android.os.Build.VERSION.PREVIEW_SDK_INT
                        + "|" + android.os.Build.VERSION.SECURITY_PATCH);
            }
        } catch (Throwable ex) {
            // currentLocation here names collectBasicInfo as the place that failed.
            this.buffer.append("\n$[Error]$" + DebugInfo.currentLocation() + ex.getMessage());
        }
    }

    // / collectJavaMemInfo
    public void collectJavaMemInfo() {
        try {
            this.buffer.append(sectionTitle("JavaMemInfo"));

            android.app.ActivityManager am = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
            // The query passes only this pid; an empty result array is reported instead of
            // indexing info[0].
            android.os.Debug.MemoryInfo[] info = am.getProcessMemoryInfo(new int[] { this.pid });
            if (info.length < 1) {
                this.buffer.append("\nFailed to call getProcessMemoryInfo()");
            } else {
                this.buffer
                        .append("\nmaxMemory   : " + Runtime.getRuntime().maxMemory() / (1024 * 1024) + " MB");
                this.buffer.append("\ntotalMemory : " + Runtime.getRuntime().totalMemory() / (1024 * 1024) + " MB");
                this.buffer.append("\nfreeMemory  : " + Runtime.getRuntime().freeMemory() / (1024 * 1024) + " MB");
                this.buffer.append("\ndalvikPrivateDirty : " + info[0].dalvikPrivateDirty + " KB");
                this.buffer.append("\ndalvikPss          : " + info[0].dalvikPss + " KB");
                this.buffer.append("\ndalvikSharedDirty  : " + info[0].dalvikSharedDirty + " KB");
                this.buffer.append("\nnativePrivateDirty : " + info[0].nativePrivateDirty + " KB");
                this.buffer.append("\nnativePss          : " + info[0].nativePss + " KB");
                this.buffer.append("\nnativeSharedDirty  : " + info[0].nativeSharedDirty + " KB");
                this.buffer.append("\notherPrivateDirty  : " + info[0].otherPrivateDirty + " KB");
                this.buffer.append("\notherPss           : " + info[0].otherPss + " KB");
                this.buffer.append("\notherSharedDirty   : " + info[0].otherSharedDirty + " KB");

                // ActivityManager.MemoryInfo describes device-wide memory in bytes, so its values
                // are divided by 1024 for KB. totalMem needs API 16.
                ActivityManager activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                activityManager.getMemoryInfo(mi);
                this.buffer.append(sectionTitle("JvmMemInfo"));

                if (android.os.Build.VERSION.SDK_INT >= 16) {
                    this.buffer.append("\ntotalMem  : " + mi.totalMem / 1024 + " KB");
                }

                this.buffer.append("\navailMem  : " + mi.availMem / 1024 + " KB");
                this.buffer.append("\nlowMemory : " + mi.lowMemory);
                this.buffer.append("\nthreshold : " + mi.threshold / 1024 + " KB");
            }
        } catch (Throwable ex) {
            this.buffer.append("\nFailed to gatherJavaMemInfo: " + ex.getMessage());
        }
    }

    // / collectNativeMemInfo
    public void collectNativeMemInfo() {
        try {
            this.buffer.append(sectionTitle("NativeMemInfo"));
            try {
                // A nonzero exit becomes a QbException. Its message, prefixed with the
                // collectNativeMemInfo location, is written into the report by the inner catch;
                // any other Throwable reaches the outer one.
                ShellExec.ShellResult result = ShellExec.exec("/system/bin/cat", "/proc/meminfo");

                if (result.exitCode != 0) {
                    throw new QbException("Failed to read /proc/meminfo. exit status = " + result.getExitStatus() + ". " + result.error);
                }

                this.buffer.append("\n" + result.output);
            } catch (QbException e) {
                this.buffer.append("\n" + e.getMessage());
            }
        } catch (Throwable ex) {
            this.buffer.append("\nFailed to gatherNativeMemInfo: " + ex.getMessage());
        }
    }

    // / collectDalvikProps
    public void collectDalvikProps() {
        try {
            // The title shows the equivalent shell pipeline, but the filtering is done in Java by
            // grepLines.
            this.buffer.append(sectionTitle("getprop | grep '.*dalvik.*'"));
            ShellExec.ShellResult result = ShellExec.exec("/system/bin/sh", "-c", "getprop");
            if (result.exitCode == 0) {
                // Pattern.matches must match the whole line, so ".*dalvik.*" keeps every line
                // containing "dalvik" anywhere, case-sensitively.
                this.buffer.append("\n" + grepLines(result.output, ".*dalvik.*"));
            } else {
                this.buffer.append("\nError Status = " + result.getExitStatus() + ". " + result.error);
            }
        } catch (Throwable ex) {
            this.buffer.append("\nFailed to gatherDalvikVmProperties: " + ex.getMessage());
        }
    }

    // / ---- RootChecker ----
    public static boolean isDeviceRooted() {
        boolean retval = false;

        try {
            // The || short-circuits, so the build-tag check runs first, then the file probes, and
            // the which command only if both are false. Any Throwable yields false.
            retval = hasTestKeys() || hasSuperuserApk() || hasSuWhich();
        } catch (Throwable ex) {

        }
        return retval;
    }

    private static boolean hasTestKeys() {
        String buildTags = android.os.Build.TAGS;

        // "test-keys" in Build.TAGS marks a build signed with test keys; null tags count as not
        // rooted.
        return buildTags != null && buildTags.contains("test-keys");
    }

    private static boolean hasSuperuserApk() {
        String[] paths = { "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
                "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su",
                "/data/local/su" };

        for (String path : paths) {
            // Any single existing path is enough to report the device as rooted.
            if ((new File(path)).exists()) {
                return true;
            }
        }

        return false;
    }

    private static boolean hasSuWhich() {
        try {
            // which exits 0 only when it finds su on its search path.
            return ShellExec.exec("/system/xbin/which", "su").exitCode == 0 ? true : false;
        } catch (Throwable ex) {
            return false;
        }
    }

    // / grepLines
    public String grepLines(String data, String regex) {
        // Each matching line is returned with a trailing newline; empty input or no matches gives
        // an empty string.
        StringBuilder sb = new StringBuilder();

        Scanner scanner = null;
        try {
            scanner = new Scanner(data);
            while (scanner.hasNextLine()) {
                String _line = scanner.nextLine();
                if (Pattern.matches(regex, _line)) {
                    sb.append(_line + "\n");
                }
            }
        } finally {
            if (scanner != null) {
                scanner.close();
            }
        }

        return sb.toString();
    }
}
