package com.tencent.common.wup.extension;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.common.wup.WUPTaskProxy;
import com.tencent.mtt.ContextHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Sends stat reports at once. Reports that fail are kept; saveCurrentFailList() writes them to a
 * file, and the next send first retries what the file holds.
 */
public class WUPStatClient implements IWUPRequestCallBack {
    static final String FAIL_FILE = "wup_stat_fail.dat";
    private static final WUPStatClient DEFAULT = new WUPStatClient();

    private final ArrayList<byte[]> failed = new ArrayList<byte[]>();

    public static WUPStatClient getDefault() {
        return DEFAULT;
    }

    public void sendRealTime(WUPStatRequest request) {
        for (byte[] packet : loadSavedFailList()) {
            WUPStatRequest retry = new WUPStatRequest(request.getServerName(), request.getFuncName());
            retry.setPostData(packet);
            retry.setRequestCallBack(this);
            if (!WUPTaskProxy.send(retry)) {
                onWUPTaskFail(retry);
            }
        }
        request.setRequestCallBack(this);
        if (!WUPTaskProxy.send(request)) {
            onWUPTaskFail(request);
        }
    }

    @Override
    public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response) {
    }

    @Override
    public void onWUPTaskFail(WUPRequestBase request) {
        try {
            byte[] packet = request.getPostData();
            synchronized (failed) {
                failed.add(packet);
            }
        } catch (RuntimeException e) {
            // a report that can't be encoded can't be retried either
        }
    }

    private static File failFile() {
        return new File(ContextHolder.getAppContext().getFilesDir(), FAIL_FILE);
    }

    /** Writes the failed reports (with those already saved) to the file; clear empties the memory list. */
    public void saveCurrentFailList(boolean clear) {
        ArrayList<byte[]> all = loadSavedFailList();
        synchronized (failed) {
            all.addAll(failed);
            if (clear) {
                failed.clear();
            }
        }
        if (all.isEmpty()) {
            return;
        }
        JceOutputStream out = new JceOutputStream();
        out.write(all, 0);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(failFile());
            fos.write(out.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** The saved reports, removing the file. */
    synchronized ArrayList<byte[]> loadSavedFailList() {
        ArrayList<byte[]> out = new ArrayList<byte[]>();
        File file = failFile();
        if (!file.isFile()) {
            return out;
        }
        byte[] data = new byte[(int) file.length()];
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            if (in.read(data) == data.length) {
                ArrayList<byte[]> proto = new ArrayList<byte[]>();
                proto.add(new byte[0]);
                ArrayList<byte[]> read = new JceInputStream(data).readList(proto, 0, false);
                if (read != null) {
                    out.addAll(read);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            file.delete();
        }
        return out;
    }
}
