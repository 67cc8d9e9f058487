package com.tencent.mtt.operation.res;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import com.tencent.common.utils.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * One downloadable file of an operation task. It lives in the task's folder
 * (operation/bussiness_&lt;id&gt;/&lt;taskId&gt;); a zip (unzipFlag 1) is unpacked into folderName there.
 */
public class Res extends JceStruct {
    /** Told the result (0 for success) of processing a downloaded file. */
    public interface ProcessListener {
        void onProcess(int result);
    }

    /** Told when the resources a view waits for are loaded (0 for success). */
    public interface ResourceCallback {
        void onResLoaded(int result);
    }

    public int bussinessId = 0;
    public String taskId = "";
    public String url = "";
    public int type = 0;
    public String fileName = "";
    public String preProcessFileName = "";
    public String extraFileName = "";
    public int extraFlag = 0;
    public int flag = 0;
    public int importance = 0;
    public String md5 = "";
    public int mediaType = 0;
    public String snapshotName = "";
    public int state = 0;
    public int status = 0;
    public int unzipFlag = 0;
    public String folderName = "";
    private transient int retryCount = 0;

    /** The key of the resource's download: business, task and url. */
    public String getKey() {
        return bussinessId + "_" + taskId + "_" + url;
    }

    public String getResKey() {
        return getKey();
    }

    public File getFolder() {
        return OperationResManager.getInstance().getResFile(bussinessId, taskId);
    }

    public File getFile() {
        return new File(getFolder(), fileName);
    }

    /** The unpacked folder of a zip, else the file. */
    public String getPath() {
        if (unzipFlag == 1) {
            return new File(getFolder(), folderName).getAbsolutePath();
        }
        return getFile().getAbsolutePath();
    }

    public boolean isReady() {
        if (!getFile().exists()) {
            return false;
        }
        return unzipFlag != 1 || new File(getFolder(), folderName).isDirectory();
    }

    public boolean isSuccess() {
        return isReady();
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void delete() {
        try {
            FileUtils.delete(getFile());
            if (unzipFlag == 1) {
                FileUtils.delete(new File(getFolder(), folderName));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the downloaded file (md5 when given) and unpacks a zip, then tells the listener: 0,
     * -1 for a missing file, -2 for a wrong md5, -4 for a failed unpack.
     */
    public void setProcessListener(ProcessListener listener) {
        int result = process();
        if (result != 0) {
            retryCount++;
        }
        if (listener != null) {
            listener.onProcess(result);
        }
    }

    private int process() {
        File file = getFile();
        if (!file.exists()) {
            return -1;
        }
        if (md5 != null && md5.length() > 0 && !md5.equalsIgnoreCase(md5Of(file))) {
            return -2;
        }
        if (unzipFlag == 1 && !unzip(file, new File(getFolder(), folderName))) {
            return -4;
        }
        return 0;
    }

    private static String md5Of(File file) {
        InputStream in = null;
        try {
            MessageDigest d = MessageDigest.getInstance("MD5");
            in = new BufferedInputStream(new FileInputStream(file));
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                d.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : d.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        } finally {
            close(in);
        }
    }

    private static boolean unzip(File zip, File dir) {
        ZipInputStream in = null;
        try {
            dir.mkdirs();
            String root = dir.getCanonicalPath() + File.separator;
            in = new ZipInputStream(new FileInputStream(zip));
            ZipEntry e;
            byte[] buf = new byte[8192];
            while ((e = in.getNextEntry()) != null) {
                File out = new File(dir, e.getName());
                if (!out.getCanonicalPath().startsWith(root)) {
                    return false;
                }
                if (e.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                OutputStream os = new FileOutputStream(out);
                try {
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        os.write(buf, 0, n);
                    }
                } finally {
                    os.close();
                }
            }
            return true;
        } catch (Exception ex) {
            return false;
        } finally {
            close(in);
        }
    }

    private static void close(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(bussinessId, 0);
        out.write(taskId, 1);
        out.write(url, 2);
        out.write(type, 3);
        out.write(fileName, 4);
        out.write(preProcessFileName, 5);
        out.write(extraFileName, 6);
        out.write(extraFlag, 7);
        out.write(flag, 8);
        out.write(importance, 9);
        out.write(md5, 10);
        out.write(mediaType, 11);
        out.write(snapshotName, 12);
        out.write(state, 13);
        out.write(status, 14);
        out.write(unzipFlag, 15);
        out.write(folderName, 16);
    }

    @Override
    public void readFrom(JceInputStream in) {
        bussinessId = in.read(bussinessId, 0, false);
        taskId = in.read(taskId, 1, false);
        url = in.read(url, 2, false);
        type = in.read(type, 3, false);
        fileName = in.read(fileName, 4, false);
        preProcessFileName = in.read(preProcessFileName, 5, false);
        extraFileName = in.read(extraFileName, 6, false);
        extraFlag = in.read(extraFlag, 7, false);
        flag = in.read(flag, 8, false);
        importance = in.read(importance, 9, false);
        md5 = in.read(md5, 10, false);
        mediaType = in.read(mediaType, 11, false);
        snapshotName = in.read(snapshotName, 12, false);
        state = in.read(state, 13, false);
        status = in.read(status, 14, false);
        unzipFlag = in.read(unzipFlag, 15, false);
        folderName = in.read(folderName, 16, false);
    }
}
