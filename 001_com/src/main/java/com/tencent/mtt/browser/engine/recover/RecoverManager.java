/*
 * Saves the browser's open pages to a folder in the data directory so that they can be reopened
 * after the app is killed, and reopens them on the next start. At startup, init calls initDataDir
 * to check the "markKilled" marker and set restoreState.state, then loadRestoreData to read and
 * delete the "commonData" file. While the app runs, saveWindowState writes one file per window and
 * saveCommonAbnormalData rewrites commonData on background tasks. readRecoveryData loads the page
 * files into restoreState once and then deletes them, and doRecover reopens the windows on the
 * main thread. onExitApp either writes commonData at once or clears the folder.
 */
package com.tencent.mtt.browser.engine.recover;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceSynchronizedPool;
import com.tencent.common.callback.BaseCallback;
import com.tencent.common.manifest.AppManifest;
import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ServiceImpl;
import com.tencent.common.task.TaskRunner;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.notification.facade.INotify;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.base.utils.QBUrlUtils;
import com.tencent.mtt.boot.facade.IBootService;
import com.tencent.mtt.browser.BrowserFeatureHolder;
import com.tencent.mtt.browser.engine.recover.facade.AbnormalPageData;
import com.tencent.mtt.browser.engine.recover.facade.IRecover;
import com.tencent.mtt.browser.engine.recover.facade.RecoverExtension;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.browser.window.BrowserWindow2;
import com.tencent.mtt.browser.window.PageFrame;
import com.tencent.mtt.external.cooperate.facade.ICooperateService;
import com.tencent.mtt.qbcontext.core.QBContext;


import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import com.tencent.xiafan.R;

/**
 * Implements BaseCallback so that registerToCooperate can add this instance to the cooperate
 * service and the boot sequence can call load.
 */
@ServiceImpl(service = IRecover.class, createMethod = CreateMethod.GET)
public class RecoverManager implements IRecover, BaseCallback {
    /**
     * Holds one page file per saved window, named by window id, plus "commonData" and the
     * "markKilled" marker.
     */
    public static final String ABNORMAL_DIR = FileUtils.getDataDir() + "/abnormal";

    /**
     * Created lazily by getInstance with double-checked locking.
     */
    private static RecoverManager s_instance = null;
    private Handler mainHandler;
    /**
     * The previous session as read at startup. Its state is tested against 1001 by isAbnormalExit,
     * against 1002 by isRecovering, and against 1000 by hasRecoverData.
     */
    RecoverState restoreState = new RecoverState();
    /**
     * The current session. Its index and position become the first two values of commonData. When
     * its state is 1000, the commonData write turns recovery off in the boot service.
     */
    RecoverState saveState = new RecoverState();
    /**
     * First int of commonData. readAbnormalPages compares it with page file names to choose
     * restoreState.index.
     */
    private int selectedFileId = -1;
    /**
     * Second int of commonData, copied into restoreState.position when the pages are read.
     */
    private int savedPosition = 0;
    boolean dataLoaded = false;
    boolean cleaning = false;
    /**
     * Third value of commonData. It makes needNotifyRecover true and makes doRecover reopen every
     * saved window, not only the selected one.
     */
    boolean needsRecover = false;

    /**
     * 如果当前页是可恢复的,这里存当前页的url的hashcode
     */
    int restoreUrlHash = 0;
    /**
     * Once set, hasRecoverData, isRecovering and isAbnormalExit all return false.
     */
    boolean recoverCancelled = false;
    /**
     * Set by init. Data age is measured as startTime minus the modification time of commonData.
     */
    long startTime = 0;
    /**
     * Data younger than this is restored by needRecover. Data from this age up to 12 hours is
     * offered through the tip in checkRecoverNotify.
     */
    long recoverIntervalMs = 60 * 60 * 1000;//1小时

    public static RecoverManager getInstance() {
        if (s_instance == null) {
            synchronized (RecoverManager.class) {
                if (s_instance == null)
                    s_instance = new RecoverManager();
            }
        }
        return s_instance;
    }

    private Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }

        return mainHandler;
    }

    /**
     * Starts the clock that needRecover and needNotifyRecover measure the data's age against.
     * When the previous exit was abnormal, the saved pages are dropped and recovery is cancelled
     * instead of being loaded.
     */
    public void init(Intent intent, boolean isAbnormalExit) {
        LogUtils.startTiming("RecoverManager.init");
        startTime = System.currentTimeMillis();
        // Runs before the check because it also resets saveState and sets restoreState.state to
        // 1001 when the marker is absent.
        initDataDir();
        // Nothing is loaded once cancelRecover has run (a start with a URL, a splash that cancels).
        if (!recoverCancelled
                && QBContext.getInstance().getService(IBootService.class).isRecoverEnable()) {
            // This flag comes from the caller, not from the marker. clearAbnormalData(true)
            // removes the page files and commonData, keeps markKilled, and turns the boot
            // service's recover flag off.
            if (isAbnormalExit) {
                cancelRecover();
                clearAbnormalData(true);
            } else {
                loadRestoreData();
            }
            LogUtils.printCostTime("RecoverManager", "init", "RecoverManager.init");
        } else {
            LogUtils.d("RecoverManager", ">>> initStatus canceled!");
            LogUtils.printCostTime("RecoverManager", "initStatus", "RecoverManager.init");
        }
    }

    /**
     * Resets the values read from commonData, makes sure the folder exists, and sets
     * restoreState.state to 1001 when markKilled is absent and the folder already existed with
     * recovery enabled. In that case it then recreates the marker.
     */
    void initDataDir() {
        // The current session starts at 1002, not 1000, so a later commonData write leaves
        // recovery enabled.
        saveState.state = 1002;
        selectedFileId = -1;
        savedPosition = 0;

        //检查状态目录是否正常
        File dir = new File(ABNORMAL_DIR);
        boolean needsMake = false;

        // A plain file at the folder's path is deleted so that mkdirs can create the folder. A
        // freshly made folder holds no pages, so needsMake also blocks the 1001 state below.
        if (dir.isFile()) {
            dir.delete();
            needsMake = true;
        } else if (!dir.exists()) {
            needsMake = true;
        }

        if (needsMake) {
            try {
                dir.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //检查上次是否意外退出
        File markKilled = new File(ABNORMAL_DIR, "markKilled");
        boolean abnormalExit = markKilled.exists();
        if (!abnormalExit) {
            if (!needsMake && QBContext.getInstance().getService(IBootService.class).isRecoverEnable()) {
                restoreState.state = 1001;
            }

            // The marker is created on a TaskRunner task. The existence check is repeated because
            // the task runs later.
            TaskRunner.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    File markKilled = new File(ABNORMAL_DIR, "markKilled");
                    if (!markKilled.exists()) {
                        try {
                            markKilled.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Reads commonData in the order saveCommonAbnormalData writes it: index, position, the
     * needsRecover flag, then the fresh-install flag, which lands in restoreState.reported.
     */
    void loadRestoreData() {
        LogUtils.startTiming("RecoverManager.loadRestoreData");

        File dir = new File(ABNORMAL_DIR);
        File commonDataFile = new File(ABNORMAL_DIR, "commonData");

        if (dir.isFile()) {
            dir.delete();
        }

        if (!dir.exists()) {
            dir.mkdirs();
        } else if (commonDataFile.exists()) {
            // This modification time is the timestamp that needRecover and needNotifyRecover
            // compare with startTime.
            restoreState.timestamp = commonDataFile.lastModified();
            // A 1001 set by initDataDir is kept. Otherwise finding commonData means state 1002.
            if (restoreState.state != 1001) {
                restoreState.state = 1002;
            }

            DataInputStream dis = null;
            try {
                dis = new DataInputStream(FileUtils.openInputStream(commonDataFile));
                selectedFileId = dis.readInt();
                savedPosition = dis.readInt();
                needsRecover = dis.readBoolean();
                restoreState.reported = dis.readBoolean();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (dis != null) {
                    try {
                        dis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Deleted after reading, so each commonData is read at most once. Later saves write a
            // new one.
            commonDataFile.delete();
            // When the folder is now empty (no page files and no marker), state 1000 makes
            // hasRecoverData false.
            String[] list = new File(ABNORMAL_DIR).list();
            if (list == null || list.length <= 0) {
                //标记为干净退出
                restoreState.state = 1000;
            }
        }

        LogUtils.printCostTime("BOOTING", "RecoverManager.loadRestoreData", "RecoverManager.loadRestoreData");
    }

    @Override
    public void cancelRecover() {
        LogUtils.d("RecoverManager", "cancelRecover...");
        recoverCancelled = true;
    }

    // Drops the saved state when it is not going to be recovered, as a plain launch does. State
    // that checkRecoverNotify will still offer (1 to 12 hours old) is kept for its tip.
    public void discardRecover() {
        if (needNotifyRecover()) {
            return;
        }
        cancelRecover();
        clearAbnormalData(true);
    }

    /**
     * Saves only the current page of curWin, and only when getRestoreUrl returns a non-empty url.
     * Otherwise nothing is written.
     */
    @Override
    public void saveWindowState(BrowserWindow2 curWin) {
        if (curWin == null) {
            return;
        }

        WebPage ws = curWin.getCurrentWebView();
        if (null != ws) {
            AbnormalPageData page = new AbnormalPageData();
            String url = ws.getRestoreUrl();
            if (!TextUtils.isEmpty(url)) {
                String title = ws.getPageTitle();

                page.url = url;
                // A null or blank title is replaced by the R.string.payInfo resource.
                page.title = (title == null || "".equals(title.trim())) ? ResourceUtils.getString(R.string.payInfo) : title;
                curWin.storeState(page.state);
                // The window id is used as the file name, so each window has a single file that
                // the next save replaces.
                page.id = String.valueOf(curWin.getBussinessProxy().getWindowId());
                saveAbnormalPage(page);
                saveCommonAbnormalData(true);
            }
        }
    }

    /**
     * Writes the file as an int length, the Jce-encoded bytes, and an int check tag.
     * readAbnormalPages expects exactly this layout.
     */
    private void saveAbnormalPage(final AbnormalPageData data) {
        Runnable saveTask = new Runnable() {
            @Override
            public void run() {
                // cleaning is set by onExitApp before clearing. Checking it here stops a queued
                // save from recreating a page file after the clear.
                if (cleaning || null == data || null == ABNORMAL_DIR)
                    return;

                DataOutputStream dos = null;
                try {
                    JceOutputStream encode = JceSynchronizedPool.getInstance().acquireout();
                    encode.setServerEncoding("UTF-8");
                    data.writeTo(encode);
                    byte[] buffer = encode.toByteArray();

                    File file = new File(ABNORMAL_DIR, data.id);
                    // The old file is deleted and recreated so that the new content replaces it
                    // completely.
                    if (file.exists()) {
                        file.delete();
                    }

                    file.createNewFile();
                    dos = new DataOutputStream(FileUtils.openOutputStream(file));
                    dos.writeInt(buffer.length);
                    dos.write(buffer);

                    //用于校验读取数据的合法性
                    dos.writeInt(0xDEADC0DE);

                    JceSynchronizedPool.getInstance().releaseOut(encode);
                } catch (OutOfMemoryError oef) {
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    if (dos != null) {
                        try {
                            dos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };

        TaskRunner.getInstance().execute(saveTask);
    }

    /**
     * Writes commonData only when index or position changes and the current page frame holds more
     * than the home page. For example, calling (3, 0) after (3, 0) writes nothing.
     */
    @Override
    public void updateWindowIndex(int index, int position) {
        boolean changed = false;

        if (index != saveState.index) {
            saveState.index = index;
            changed = true;
        }

        if (position != saveState.position) {
            saveState.position = position;
            changed = true;
        }

        if (changed) {
            PageFrame page = BrowserWindowManager.getInstance().getCurrentPage();
            if ((page != null) && !page.containsOnlyHomePage()) {
                saveCommonAbnormalData(true);
            }
        }
    }

    /**
     * Rewrites commonData from saveState and the current page. With async true the write runs on
     * TaskRunner.
     */
    private void saveCommonAbnormalData(final boolean async) {
        LogUtils.d("RecoverManager", "saveCommonAbnormalData...");

        // Calls from other threads are re-posted to the main thread, so the current web view is
        // always read there.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    saveCommonAbnormalData(async);
                }
            });
            return;
        }

        WebPage ws = BrowserWindowManager.getInstance().getCurrentWebView();
        final String restoreUrl = (ws == null) ? null : ws.getRestoreUrl();

        Runnable taskRunnable = new Runnable() {
            @Override
            public void run() {
                LogUtils.d("RecoverManager", "do saveCommonAbnormalData start");
                // The first write of a session loads the previous session's page files into
                // restoreState. readRecoveryData then deletes them before the new file is written.
                if (!dataLoaded)
                    readRecoveryData();
                DataOutputStream dos = null;
                File file = new File(ABNORMAL_DIR, "commonData");
                try {
                    if (file.exists()) {
                        file.delete();
                    }

                    file.createNewFile();
                    dos = new DataOutputStream(FileUtils.openOutputStream(file));
                    dos.writeInt(saveState.index);
                    dos.writeInt(saveState.position);
                    // True only when the session started in state 1001 and the current page's url
                    // has the same hash as the url doRecover opened. A restoreUrlHash of 0 means
                    // doRecover opened no page.
                    dos.writeBoolean(null != restoreUrl
                            && restoreState.state == 1001
                            && restoreUrlHash != 0
                            && restoreUrlHash == restoreUrl.hashCode());
                    dos.writeBoolean(QBUrlUtils.isFreshInstallHomePage(restoreUrl));

                    //记录写入数据时的状态为干净退出,那么下次启动是不恢复
                    QBContext.getInstance().getService(IBootService.class).setRecoverEnable(saveState.state != 1000);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (dos != null) {
                        try {
                            dos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                LogUtils.d("RecoverManager", "do saveCommonAbnormalData end");
            }
        };

        // With async false the write happens on the calling thread, as onExitApp needs so the
        // file exists before the process ends.
        if (async) {
            TaskRunner.getInstance().execute(taskRunnable);
        } else {
            taskRunnable.run();
        }
    }

    /**
     * Deletes the page file of the given window id. A missing file is ignored.
     */
    @Override
    public void removeAbnormalPage(int selectedId) {
        if (ABNORMAL_DIR == null) {
            return;
        }

        File file = new File(ABNORMAL_DIR, String.valueOf(selectedId));
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Runs doRecover on a background executor, then calls the RecoverExtension, if one is
     * registered.
     */
    @Override
    public void recover(byte sourceInfo) {

        LogUtils.d("RecoverManager", "recover...");
        final byte type = sourceInfo;
        BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
            @Override
            public void doRun() {
                doRecover(type);
                // 用来做异常恢复处理
                RecoverExtension extension = AppManifest.getInstance().queryExtension(RecoverExtension.class, null);
                if (extension != null) {
                    extension.onRecover();
                }
            }
        });
    }

    /**
     * Deletes every file in the folder except markKilled, and also keeps commonData unless
     * clearAll is true. If the folder is missing, the listing is null and nothing is deleted.
     */
    @Override
    public void clearAbnormalData(boolean clearAll) {
        File[] files = new File(ABNORMAL_DIR).listFiles();
        String filename;
        if (null != files && files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                filename = files[i].getName();
                if (!clearAll && filename.equals("commonData")) {
                    continue;
                }

                if (filename.equals("markKilled")) {
                    continue;
                }

                files[i].delete();
            }
        }

        if (clearAll) {
            QBContext.getInstance().getService(IBootService.class).setRecoverEnable(false);
        }
    }

    /**
     * Reads the pages on the calling thread, then posts the window opening to the main thread.
     */
    public void doRecover(final byte type) {
        LogUtils.d("RecoverManager", "doRecover...");

        if (!dataLoaded) {
            readRecoveryData();
        }

        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                ArrayList<AbnormalPageData> contents = restoreState.pages;
                int size = contents.size();
                int selectedId = restoreState.index;
                int positionId = restoreState.position;

                // selectedId must index into the page list. An empty list only ensures that a
                // default page exists.
                if ((selectedId < size) && (size > 0)) {
                    // An out-of-range position falls back to 0. For example, 3 pages with position
                    // 5 give ps = 0.
                    int ps = (positionId >= 0 && positionId < size) ? positionId : 0;
                    AbnormalPageData info = contents.get(selectedId);
                    Bundle state = info.state;
                    byte windowStyle;
                    // Compares whether the saved "dataVersion" is 2 with the current window style
                    // flag. When they agree, the saved Bundle is dropped and style 25 is used;
                    // otherwise the Bundle is passed with style 19.
                    boolean dataTypeEqualWndStyle = (state.getInt("dataVersion") == 2) == BrowserFeatureHolder.getInstance().isNewWindowStyle();
                    if (dataTypeEqualWndStyle) {
                        windowStyle = 25;
                        state = null;
                    } else {
                        windowStyle = 19;
                    }

                    new WindowRequest(info.url).setOpenType(1).setWindowStyle(windowStyle).setExtra(state).open();

                    // Kept so that saveCommonAbnormalData can tell whether the user is still on
                    // this restored url.
                    restoreUrlHash = info.url.hashCode();
                    boolean freshInstallHomepage = QBUrlUtils.isFreshInstallHomePage(info.url);

                    // With type 1 or needsRecover, every other saved window is opened with open
                    // type 15 and the current index is set to ps. Otherwise only the selected page
                    // returns.
                    if ((type == 1) || needsRecover) {
                        for (int i = 0; i < size; i++) {
                            info = contents.get(i);
                            if (i != selectedId) {
                                state = info.state;
                                if (dataTypeEqualWndStyle) {
                                    state = null;
                                }
                                new WindowRequest(info.url).setOpenType(15).setWindowStyle(windowStyle).setExtra(state).open();
                            }
                        }

                        BrowserWindowManager.getInstance().setCurrentIndex(ps);
                    }

                    if (BrowserWindowManager.getInstance().getCurrentPage() == null) {
                        BrowserWindowManager.getInstance().createDefaultPage();
                    }

                    // A toast appears only when the restored page is the fresh-install home page
                    // and the recovery was not type 1.
                    if (freshInstallHomepage && (type != 1)) {
                        MttToaster.show(ResourceUtils.getString(R.string.recoverHomePageTip), 0);
                    }
                } else {
                    if (BrowserWindowManager.getInstance().getCurrentPage() == null) {
                        BrowserWindowManager.getInstance().createDefaultPage();
                    }
                }
            }
        });
    }

    /**
     * True for state 1001 unless needsRecover is set, or for state 1002 with data less than an
     * hour old. For example, data 30 minutes old gives true, and data 2 hours old gives false.
     */
    @Override
    public boolean needRecover() {
        return (isAbnormalExit() && !needsRecover) ||
                (isRecovering() && (startTime - restoreState.timestamp < recoverIntervalMs));
    }

    // 检测是否有数据可以恢复
    public boolean hasRecoverData() {
        return !recoverCancelled && restoreState.state != 1000;
    }

    public boolean isRecovering() {
        return !recoverCancelled && restoreState.state == 1002;
    }

    public boolean isAbnormalExit() {
        return !recoverCancelled && restoreState.state == 1001;
    }

    /**
     * True for state 1002 when the data is at least one hour but less than twelve hours old and
     * the reported flag is false (3 hours old gives true), or whenever needsRecover is set.
     */
    private boolean needNotifyRecover() {
        return (isRecovering() &&
                (startTime - restoreState.timestamp < 12 * 60 * 60 * 1000) &&
                (startTime - restoreState.timestamp >= recoverIntervalMs)
                && !restoreState.reported) || needsRecover;
    }

    /**
     * Loads the pages first. If no page has a url, readRecoveryData sets state 1000, and no tip is
     * shown.
     */
    public void checkRecoverNotify() {
        if (!dataLoaded) {
            readRecoveryData();
        }

        PageFrame page = BrowserWindowManager.getInstance().getCurrentPage();
        // The tip is shown only when a page frame exists and has no pending dialog. It is
        // prepared, then shown for 5000 ms.
        if (needNotifyRecover() && page != null && page.getBussinessProxy().getPendingDialog() == null) {
            //尝试检测并提醒异常恢复
            QBContext.getInstance().getService(INotify.class).prepareRecoverTip();
            QBContext.getInstance().getService(INotify.class).showRecoverTip(5000L);
        }
    }

    /**
     * Reads page files in sorted path order, which is name order, so "10" sorts before "2". The
     * first file with a bad length, a read error or a wrong tag stops the loop, and the pages read
     * before it are kept.
     */
    private void readAbnormalPages(RecoverState state) throws IOException {
        DataInputStream inStream = null;
        byte[] buffer = null;
        int encodeLength = 0;
        int checkTag = 0;

        if (ABNORMAL_DIR == null) {
            return;
        }

        File file;
        File[] files = new File(ABNORMAL_DIR).listFiles();
        String filename;
        if (null != files && files.length > 0) {
            Arrays.sort(files);
            ArrayList<AbnormalPageData> contents = state.pages;
            state.position = savedPosition;
            for (int i = 0; i < files.length; i++) {
                filename = files[i].getName();
                if (filename.equals("commonData")) {
                    continue;
                }

                if (filename.equals("markKilled")) {
                    continue;
                }

                try {
                    inStream = new DataInputStream(FileUtils.openInputStream(files[i]));

                    encodeLength = inStream.readInt();

                    // A length of zero or less, or one larger than the whole file, cannot be
                    // valid, so reading stops there.
                    if (encodeLength <= 0 || encodeLength > files[i].length()) {
                        break;
                    }

                    // The buffer is reused and zeroed when it is large enough, and grown
                    // otherwise.
                    if (null != buffer && buffer.length >= encodeLength) {
                        Arrays.fill(buffer, (byte) 0);
                    } else {
                        buffer = new byte[encodeLength];
                    }

                    inStream.read(buffer, 0, encodeLength);
                    checkTag = inStream.readInt();
                } catch (IOException e) {
                    e.printStackTrace();
                    break;
                } finally {
                    if (null != inStream) {
                        try {
                            inStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (checkTag != 0xDEADC0DE) {
                    break;
                }

                JceInputStream wup = new JceInputStream(buffer);
                wup.setServerEncoding("utf8");
                AbnormalPageData page = new AbnormalPageData();
                page.readFrom(wup);
                contents.add(page);
                file = files[i];
                // The page whose file name equals selectedFileId becomes the selected index.
                if (file.getName().equals(String.valueOf(selectedFileId))) {
                    state.index = contents.size() - 1;
                }
            }

            // index starts at 1001, so when no file matched (for example with 3 pages), it falls
            // back to 0.
            if (state.index >= contents.size()) {
                state.index = 0;
            }
        }
    }

    /**
     * Runs once per process because dataLoaded is set before reading. It returns whether any page
     * has a non-empty url.
     */
    boolean readRecoveryData() {
        if (dataLoaded) {
            return true;
        }
        dataLoaded = true;

        try {
            readAbnormalPages(restoreState);
        } catch (Exception e) {
            LogUtils.d("RecoverManager", "readRecoveryData read failed");
        } catch (OutOfMemoryError eof) {
            LogUtils.d("RecoverManager", "readRecoveryData oom");
        } finally {
            // Page files are deleted even when reading failed. commonData and markKilled are kept.
            clearAbnormalData(false);
        }

        ArrayList<AbnormalPageData> pages = restoreState.pages;
        boolean rtn = false;
        for (AbnormalPageData page : pages) {
            if (!TextUtils.isEmpty(page.url)) {
                rtn = true;
                break;
            }
        }

        // No usable url means state 1000, so hasRecoverData, isRecovering and isAbnormalExit all
        // return false.
        if (!rtn) {
            restoreState.state = 1000;
        }

        return rtn;
    }

    /**
     * With shut type 1 and no PNR restart, the state is marked 1001 and commonData is written
     * synchronously. Any other exit deletes all saved data.
     */
    public void onExitApp() {
        if ((QBContext.getInstance().getService(IBootService.class).getShutType() == 1) &&
                !QBContext.getInstance().getService(IBootService.class).isPnrRestart()) {
            saveState.state = 1001;
            saveCommonAbnormalData(false);
        } else {
            // Set before the clear task is queued, so page saves still waiting in the queue return
            // without writing.
            cleaning = true;
            TaskRunner.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    clearAbnormalData(true);
                }
            });
        }
    }

    /** As a boot loader: once the browser is up, offers to restore the pages of an abnormal exit. */
    @Override
    public void load() {
        checkRecoverNotify();
    }

    public BaseCallback asBaseCallback() {
        return this;
    }

    /**
     * With the marker gone, initDataDir sets state 1001 at the next start, provided the folder
     * exists and recovery is enabled.
     */
    @Override
    public void deleteKilledMark() {
        File _markKilled = new File(ABNORMAL_DIR, "markKilled");
        _markKilled.delete();
    }

    @Override
    public void registerToCooperate() {
        ICooperateService service = QBContext.getInstance().getService(ICooperateService.class);
        service.addCallback(this);
    }
}
