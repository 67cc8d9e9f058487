package com.tencent.mtt.base.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.ContextHolder;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ForegroundAppDetector {

    private static final String TAG = "AppDetecto1";

    public static final byte[] echoCmdBytes = ("echo " + "CMD HAS EXECUTED!\n").getBytes();

    public static final byte[] psCmdBytes = ("ps" + "\n").getBytes();

    private Process shellProcess = null;

    private ForegroundAppDetector() {
    }

    private static ForegroundAppDetector instance;

    /**
     * Double-checked locking without volatile on instance, so the shell process held in
     * shellProcess is shared by all callers.
     */
    public static ForegroundAppDetector getInstance() {
        if (instance == null) {
            synchronized (ForegroundAppDetector.class) {
                if (instance == null) {
                    instance = new ForegroundAppDetector();
                }
            }
        }
        return instance;
    }

    public String getForegroundPackage() {
        String foreGroundPkg = "";
        // From SDK 21 onward getRunningTasks is not relied on, and the package is taken from ps
        // output and /proc instead; both paths return "" when nothing is found.
        if (ScreenUtils.getSdkVersion() > 20) {
            try {
                foreGroundPkg = findForegroundAppFromPs();
            } catch (Exception we) {
                we.printStackTrace();
            }
        } else {
            ActivityManager am = (ActivityManager) ContextHolder.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
            if (runningTasks != null && !runningTasks.isEmpty()) {
                ComponentName componentName = runningTasks.get(0).topActivity;
                if (componentName != null) {
                    foreGroundPkg = componentName.getPackageName();
                }
            }
        }

        return foreGroundPkg;
    }

    private boolean isInBackgroundCgroup(String processID) {
        String taskCgroup = "/proc/" + processID + "/cgroup";

        String cgroupInfo = readFile(taskCgroup);
        LogUtils.d(TAG, "cgroup[" + cgroupInfo + "]");

        String[] arr = cgroupInfo.split("\n");
        String info = "";
        for (String cgroup : arr) {
            // Only the cgroup line with hierarchy id 2 is checked; which controller that id
            // belongs to depends on the device.
            if (cgroup.startsWith("2:")) {
                info = cgroup;
                break;
            }
        }

        //没有Cgroup信息认为在后台
        if (TextUtils.isEmpty(info)) {
            return true;
        }

        // A process is treated as background only when that line ends with the bg_non_interactive
        // group; any other group counts as foreground.
        if (info.endsWith("bg_non_interactive")) {
            return true;
        }

        return false;
    }

    public static boolean isProcessAlive(Process p) {
        LogUtils.d(TAG, "isProcAlive");
        boolean alive = false;
        if (p != null) {
            try {
                // exitValue throws IllegalThreadStateException while the process is still running,
                // and that exception is the only path that sets alive to true.
                p.exitValue();
                LogUtils.d(TAG, "ext value : " + p.exitValue());
            } catch (IllegalThreadStateException e) {
                alive = true;
            }
        }
        return alive;
    }

    private static class ProcessEntry {

        int uid = -1;

        String user = "";

        String pid = "";

        String ppid = "";

        String name = "";
    }


    public String findForegroundAppFromPs() {
        String recentPkgName = "";
        long millis = System.currentTimeMillis();
        HashMap<String, ArrayList<ProcessEntry>> entryMap = new HashMap<String, ArrayList<ProcessEntry>>();
        String myPid = String.valueOf(android.os.Process.myPid());
        String zygotePid = "";
        String zygote64Pid = "";
        String myParentPid = "";

        ArrayList<ProcessEntry> processEntries;

        List<String> results = null;
        try {
            results = runCommand("ps");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (null == results || results.isEmpty()) {
            return recentPkgName;
        }

        boolean NEED_CHECK_TITLE = true;
        LogUtils.d(TAG, "AppDetectorNew1[" + (System.currentTimeMillis() - millis) + "]");
        for (String record : results) {
            ProcessEntry p = new ProcessEntry();
            int pos = 0;

            int begIndex = -1;
            int endIndex = -1;

            // ps returns entries in this format
            // user, process id (pid), parent process id (ppid), ..., process name
            // Ex;
            // u0_a1       3707  3683 com.tencent.qqmusic
            for (int i = 0; i < record.length(); i++) {
                // Only the first three columns (user, pid, ppid) are taken by the forward scan;
                // the name is read from the end of the line, so columns between them are skipped.
                if (pos >= 3) {
                    break;
                }

                char c = record.charAt(i);

                // Lines whose first character is not 'u' or 'U' are not split into columns, which
                // lets the "USER" title and app users such as "u0_a123" through while other owners
                // keep empty user, pid and ppid.
                if (i == 0 && (c != 'u' && c != 'U')) {
                    break;
                }

                if (begIndex == -1) {
                    if (c != ' ') {
                        begIndex = i;
                    }
                } else {
                    // A field ends at the first space after it starts, so a column at the very end
                    // of the line with no trailing space is never closed here.
                    if (c == ' ') {
                        endIndex = i;
                    }
                }

                if (begIndex != -1 && endIndex != -1) {
                    switch (pos) {
                        case 0:
                            p.user = record.substring(begIndex, endIndex);
                            begIndex = -1;
                            endIndex = -1;
                            pos++;
                            break;
                        case 1:
                            p.pid = record.substring(begIndex, endIndex);
                            begIndex = -1;
                            endIndex = -1;
                            pos++;
                            break;
                        case 2:
                            p.ppid = record.substring(begIndex, endIndex);
                            begIndex = -1;
                            endIndex = -1;
                            pos++;
                            break;
                    }
                }
            }

            // begIndex and endIndex are reused from the forward scan; they are -1 here only
            // because each closed field resets them, and an unclosed field would leave begIndex
            // set and cut the name short.
            for (int i = record.length() - 1; i >= 0; i--) {
                if (endIndex == -1) {
                    if (record.charAt(i) != ' ') {
                        endIndex = i + 1;
                    }
                } else {
                    if (record.charAt(i) == ' ') {
                        begIndex = i + 1;
                    }
                }
                if (begIndex != -1 && endIndex != -1) {
                    p.name = record.substring(begIndex, endIndex);
                    break;
                }
            }

            // Only the first line is checked; if it is not the USER/PID/PPID/NAME title, the
            // output is treated as an unknown format and an empty string is returned.
            if (NEED_CHECK_TITLE) {
                NEED_CHECK_TITLE = false;
                if (!("USER".equalsIgnoreCase(p.user)
                        && "PID".equalsIgnoreCase(p.pid)
                        && "PPID".equalsIgnoreCase(p.ppid)
                        && "NAME".equalsIgnoreCase(p.name))) {
                    // title line not match, there must something wrong
                    return recentPkgName;
                }
            }

            // collect entries
            // key is ppid
            processEntries = entryMap.get(p.ppid);
            if (null == processEntries) {
                processEntries = new ArrayList<ProcessEntry>();
            }
            processEntries.add(p);
            entryMap.put(p.ppid, processEntries);

            if (TextUtils.isEmpty(zygotePid) && "zygote".equalsIgnoreCase(p.name)) {
                zygotePid = p.pid;
            } else if (TextUtils.isEmpty(zygote64Pid) && "zygote64".equalsIgnoreCase(p.name)) {
                zygote64Pid = p.pid;
            } else if (TextUtils.isEmpty(myParentPid) && !TextUtils.isEmpty(myPid) && myPid.equalsIgnoreCase(p.pid)) {
                myParentPid = p.ppid;
            }

            LogUtils.d(TAG, record);
        }

        LogUtils.d(TAG, "AppDetectorNew2[" + (System.currentTimeMillis() - millis) + "]");
        // filter entries
        Set<String> ppids = new HashSet<String>();
        ArrayList<ProcessEntry> needFilterEntries = new ArrayList<ProcessEntry>();
        // Without a zygote line every entry becomes a candidate, and every pid goes into ppids so
        // that any process whose parent is itself listed is skipped below.
        if (TextUtils.isEmpty(zygotePid) && TextUtils.isEmpty(zygote64Pid)) {
            // if zygote and zygote64 can not be found, take all entries out
            Collection<ArrayList<ProcessEntry>> totalValues = entryMap.values();
            for (ArrayList<ProcessEntry> processEntries1 : totalValues) {
                needFilterEntries.addAll(processEntries1);
                for (ProcessEntry p : processEntries1) {
                    ppids.add(p.pid);
                }
            }
        } else {
            processEntries = entryMap.get(zygotePid);
            if (null != processEntries) {
                needFilterEntries.addAll(processEntries);
            }

            processEntries = entryMap.get(zygote64Pid);
            if (null != processEntries) {
                needFilterEntries.addAll(processEntries);
            }

        }

        // find the RecentApp
        int lowestOomScore = Integer.MAX_VALUE;
        int oomScore = lowestOomScore;
        if (!needFilterEntries.isEmpty()) {
            LogUtils.d(TAG, "AppDetectorNew3[" + (System.currentTimeMillis() - millis) + "]");

            ProcessEntry recentApp1 = null;
            for (ProcessEntry p : needFilterEntries) {
                // ppids is filled only in the no-zygote branch; in the zygote branch it stays
                // empty and only the system-name filter applies.
                if (ppids.contains(p.ppid) || isSystemProcess(p)) {
                    continue;
                }

                try {
                    String cmdline = "/proc/" + p.pid + "/oom_score";
                    // A missing or unreadable oom_score gives an empty string, which parses to 0
                    // and is then skipped by the <= 0 check.
                    oomScore = StringUtils.parseInt(readFile(cmdline).replace('\n', ' ').trim(), 0);

                    if (oomScore <= 0) {
                        LogUtils.d(TAG, "[getForegroundApp] oomscore <= 0:");
                    } else {
                        LogUtils.d(TAG, "[" + p.name + "] oomscore:" + oomScore + ", lowestOomScore:" + lowestOomScore);
                        // The lowest positive oom_score wins, but only among processes that are
                        // not in the background cgroup and whose oom_score_adj is 0 or unreadable.
                        if (oomScore < lowestOomScore && !isInBackgroundCgroup(p.pid) && !hasNonZeroOomAdj(p)) {
                            lowestOomScore = oomScore;
                            recentApp1 = p;
                            LogUtils.d(TAG, recentApp1.name + "[" + oomScore + "]");
                        }
                    }
                } catch (Throwable e) {
                }
            }

            if (null != recentApp1) {
                recentPkgName = recentApp1.name;

                // Secondary processes are named "package:suffix", so only the part before the
                // first ':' is kept, for example "com.tencent.mm:push" becomes "com.tencent.mm".
                int intIndex = recentPkgName.indexOf(':');
                if (intIndex > -1) {
                    recentPkgName = recentPkgName.substring(0, recentApp1.name.indexOf(':'));
                }
                if (!PackageUtils2.isPackageInstalled(recentPkgName, ContextHolder.getAppContext())) {
                    recentPkgName = "";
                }
                if (TextUtils.isEmpty(recentPkgName)) {
                    PackageManager pm = ContextHolder.getAppContext().getPackageManager();
                    if (null != pm) {

                        int uid;
                        if (recentApp1.uid == -1) {
                            // The app id comes from the trailing digits of the ps user; for
                            // example "u0_a123" gives 123, and adding 10000 gives uid 10123.
                            uid = parseTrailingPid(recentApp1.user);
                        } else {
                            uid = recentApp1.uid;
                        }

                        if (-1 != uid) {
                            uid = uid + 10000;
                            String[] pkgArray = pm.getPackagesForUid(uid);
                            if (null != pkgArray && pkgArray.length > 0) {
                                if (pkgArray.length == 1) {
                                    recentPkgName = pkgArray[0];
                                } else {
                                    StringBuilder pkgBuilder = new StringBuilder();
                                    pkgBuilder.append(recentPkgName);
                                    pkgBuilder.append(recentApp1.name);
                                    pkgBuilder.append("#");
                                    for (String str : pkgArray) {
                                        pkgBuilder.append(str);
                                        pkgBuilder.append(";");
                                    }
                                    recentPkgName = pkgBuilder.toString();
                                }
                            }
                        } else {
                            // If no uid can be parsed, the raw process name is returned even
                            // though it is not an installed package.
                            recentPkgName = recentApp1.name;
                        }
                    }
                }
            } else {
                recentPkgName = "";
            }

            LogUtils.d(TAG, "runningApp[" + recentPkgName + "]");
            LogUtils.d(TAG, "AppDetector[" + (System.currentTimeMillis() - millis) + "]");
        }

        return recentPkgName;
    }

    // parses the trailing digits of a ps user name such as u0_a123
    private int parseTrailingPid(String pidString) {
        int spliterIndex = -1;

        for (int i = pidString.length() - 1; i >= 0; i--) {
            char c = pidString.charAt(i);
            if (c >= '0' && c <= '9') {
                continue;
            } else {
                spliterIndex = i + 1;
                break;
            }
        }

        // -1 means the string has no non-digit character. The second test also rejects a single
        // trailing digit, so "u0_a5" gives -1 while "u0_a12" gives 12.
        if (spliterIndex == -1 || spliterIndex >= (pidString.length() - 1)) {
            return -1;
        }

        return StringUtils.parseInt(pidString.substring(spliterIndex), -1);
    }

    private boolean isSystemProcess(ProcessEntry p) {
        boolean isSystem = false;
        if (null != p && !TextUtils.isEmpty(p.name)) {
            if (p.name.contains("com.android.systemui")) {
                isSystem = true;
            } else if (p.name.startsWith("com.iqoo.secure")) {
                isSystem = true;
            } else if (p.name.equals("com.google.android.gms.persistent")) {
                isSystem = true;
            } else if (p.name.equals("com.tencent.mm:push")) {
                isSystem = true;
            }
        }

        return isSystem;
    }

    private boolean hasNonZeroOomAdj(ProcessEntry p) {
        // Missing or unreadable oom_score_adj files count as zero, and a null entry counts as
        // non-zero, so a null entry is always excluded.
        boolean isSystem = true;
        if (null != p) {
            File file = new File("/proc/" + p.pid + "/oom_score_adj");
            if (file != null && file.canRead()) {
                String oomInfo = readFile(file.getAbsolutePath());
                int oomAdj = StringUtils.parseInt(oomInfo.replace('\n', ' ').trim(), 0);
                LogUtils.d(TAG, "[getForegroundApp] oomAdj:" + oomAdj);
                if (oomAdj == 0) {
                    isSystem = false;
                }
            } else {
                isSystem = false;
            }
        }

        return isSystem;
    }

    /**
     * 读取文件内容
     *
     * @param path 文件路径
     * @return 文件内容，若文件不存在则返回空字符串
     */
    private static String readFile(String path) {
        BufferedInputStream bis = null;
        StringBuilder info = new StringBuilder();
        byte[] buff;
        try {

            final int bufferSize = 1024 * 10;
            buff = new byte[bufferSize];
            File file = new File(path);

            int readSize = 0;
            bis = new BufferedInputStream(new FileInputStream(file));
            do {
                readSize = bis.read(buff, 0, buff.length);
                // At end of file read returns -1, and new String with a length of -1 throws
                // StringIndexOutOfBoundsException, which the IOException catch does not handle; an
                // empty file therefore throws.
                info.append((new String(buff, 0, readSize)));

            } while (readSize == buff.length);
        } catch (IOException ioe) {
            // ignore
        } finally {
            try {
                if (bis != null) {
                    bis.close();
                }
            } catch (IOException e) {
            }
        }
        return info.toString();
    }

    public static Process startShell() throws Exception {
        final ProcessBuilder builder = new ProcessBuilder("sh");
        builder.redirectErrorStream(true);
        return builder.start();
    }

    private List<String> runCommand(String cmd) {
        long millis = System.currentTimeMillis();
        ArrayList<String> stdout_list = new ArrayList<String>();

        if (!isProcessAlive(shellProcess)) {
            try {
                shellProcess = null;
                shellProcess = startShell();
            } catch (Exception e6) {
                shellProcess = null;
                e6.printStackTrace();
            }
        }
        if (shellProcess != null) {

            LogUtils.d(TAG, "excuteCmd : " + cmd);
            if (!isProcessAlive(shellProcess) || TextUtils.isEmpty(cmd)) {
                LogUtils.d(TAG, "proc died?");
            }
            OutputStream os = shellProcess.getOutputStream();

            try {
                // The cmd argument is only logged and checked; the reused shell is always sent
                // "ps", followed by an echo marker that shows where the output ends.
                os.write(psCmdBytes);
                os.flush();
                os.write(echoCmdBytes);
                os.flush();
            } catch (IOException e1) {
                LogUtils.d(TAG, "IOException");
                LogUtils.e(TAG, e1);
                shellProcess.destroy();
            }

            String result = null;
            byte[] buf = new byte[1024 * 10];
            BufferedInputStream bins = new BufferedInputStream(shellProcess.getInputStream());

            int size = 0;
            boolean bread = true;
            StringBuilder str_res = new StringBuilder();
            while (bread) {
                try {
                    size = bins.read(buf, 0, buf.length);
                    // A read of -1 after the shell closes would make new String throw an unchecked
                    // exception that this catch does not handle.
                    result = (new String(buf, 0, size));
                    str_res.append(result);

                    // A read shorter than the buffer is taken as the end of the output. When the
                    // buffer is full, reading continues until the chunk ends with the marker, and
                    // a marker followed by its newline does not count as an ending.
                    if (size == buf.length) {
                        bread = !result.endsWith("CMD HAS EXECUTED!");

                    } else {
                        break;
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    break;
                }
            }
            result = str_res.toString();
            String[] arr = result.split("\n");
            for (String s : arr) {
                stdout_list.add(s);
            }
            // Only the first line equal to the marker is removed; a marker ending in "\r" or split
            // across chunks would stay in the list.
            stdout_list.remove("CMD HAS EXECUTED!");
        } else {

            BufferedReader reader = null;
            try {
                // This fallback runs cmd in a new process for each call, and any failure silently
                // returns an empty list.
                Process process = Runtime.getRuntime().exec(cmd);
                LogUtils.d(TAG, "AppDetectorNew11[" + (System.currentTimeMillis() - millis) + "]");
                reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

                String line;
                while ((line = reader.readLine()) != null) {
                    stdout_list.add(line);
                }
                LogUtils.d(TAG, "AppDetectorNew111[" + (System.currentTimeMillis() - millis) + "]");
            } catch (Exception exception) {
            }
        }
        LogUtils.d(TAG, "[MSG_GETPROCESS] stdout.size:" + stdout_list.size());
        return stdout_list;
    }


}
