/*
 * Persists flow-control tasks as a one-line JSON array in a single file under the public files
 * directory. Every call reads the whole file, and every write rewrites all of it, with nothing
 * cached. Objects returned by loadTasks and findTask are therefore fresh copies, and edits to them
 * count only after updateTask. updateTask matches entries by exact type, and removeTasks by any
 * shared bit.
 */
package com.tencent.mtt.browser.download.business;

import android.text.TextUtils;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlowCtrlTaskStore {
    public FlowCtrlTaskStore() {
    }

    // Updates the stored task of the same type, or appends the task if none exists.
    public static void updateTask(DownloadStatusInfo info) {

        ArrayList<DownloadStatusInfo> tasks = loadTasks();

        Iterator<DownloadStatusInfo> itr = tasks.iterator();
        boolean exists = false;
        while (itr.hasNext()) {
            DownloadStatusInfo existingInfo = itr.next();
            // A matching entry takes over the count, due time and executed flag; the given object
            // itself is added only when no entry has that type.
            if (existingInfo.type == info.type) {
                exists = true;
                existingInfo.flowCtrlNum = info.flowCtrlNum;
                existingInfo.timeToExecute = info.timeToExecute;
                existingInfo.hasBeenExecuted = info.hasBeenExecuted;
                break;
            }
        }

        if (!exists)
            tasks.add(info);

        JSONArray jsArray = new JSONArray();
        for (DownloadStatusInfo info2 : tasks) {
            JSONObject tmp_js = FlowCtrlTaskStore.taskToJson(info2);
            jsArray.put(tmp_js);
        }

        String content = jsArray.toString();
        LogUtils.d("ZHUPGRADE", "updateFlowCtrlTask : " + content);
        saveToFile(getTasksFile(), content);
    }

    /**
     * Only the first line is read, and org.json writes the array without line breaks. An empty
     * file gives an empty list. Any exception stops parsing and returns what was parsed so far,
     * possibly nothing.
     */
    public static ArrayList<DownloadStatusInfo> loadTasks() {

        ArrayList<DownloadStatusInfo> tasks = new ArrayList<DownloadStatusInfo>();

        File file = getTasksFile();
        FileInputStream fis = null;
        BufferedReader reader = null;
        try {
            fis = new FileInputStream(file);
            reader = new BufferedReader(new InputStreamReader(fis));

            String strJson = reader.readLine();
            if (!TextUtils.isEmpty(strJson)) {
                JSONArray js_array = new JSONArray(strJson);

                for (int i = 0; i < js_array.length(); i++) {
                    tasks.add(FlowCtrlTaskStore.jsonToTask(js_array.getJSONObject(i)));
                }

            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return tasks;
    }

    /**
     * Removing with 5 deletes entries of type 1 and type 4; removing with 0 deletes none. The file
     * is rewritten even if nothing matched.
     */
    public static void removeTasks(byte type) {

        ArrayList<DownloadStatusInfo> tasks = loadTasks();
        //delete tasks whose type shares a bit with the given type.
        Iterator<DownloadStatusInfo> itr = tasks.iterator();

        while (itr.hasNext()) {
            DownloadStatusInfo info = itr.next();
            if ((info.type & type) != 0) {
                itr.remove();
            }
        }

        JSONArray jsArray = new JSONArray();
        for (DownloadStatusInfo info2 : tasks) {
            JSONObject tmp_js = FlowCtrlTaskStore.taskToJson(info2);
            jsArray.put(tmp_js);
        }

        String content = jsArray.toString();
        LogUtils.d("ZHUPGRADE", "removeFlowCtrlTasks : " + content);
        saveToFile(getTasksFile(), content);

    }

    /**
     * These key spellings must match jsonToTask exactly; the method returns null on JSONException.
     */
    public static JSONObject taskToJson(DownloadStatusInfo info) {
        JSONObject jsb = null;

        try {
            jsb = new JSONObject();
            jsb.put("TIME_TO_EXCUTE", info.timeToExecute);
            jsb.put("FLOW_CTRL_NUM", info.flowCtrlNum);
            jsb.put("TYPE", info.type);
            jsb.put("HAS_BEEN_EXCUTED", info.hasBeenExecuted);
        } catch (JSONException e) {
            jsb = null;
        }
        return jsb;
    }

    public static DownloadStatusInfo jsonToTask(JSONObject js) {
        DownloadStatusInfo info = new DownloadStatusInfo();

        // TYPE is stored as a number and read back through its string form; text Byte.decode
        // cannot parse throws, and loadTasks catches it. Missing numeric or boolean keys read as 0
        // or false.
        info.type = Byte.decode(js.optString("TYPE"));
        info.flowCtrlNum = js.optInt("FLOW_CTRL_NUM");
        info.timeToExecute = js.optLong("TIME_TO_EXCUTE");
        info.hasBeenExecuted = js.optBoolean("HAS_BEEN_EXCUTED");

        return info;
    }

    private static File getTasksDir() {
        File file = new File(FileUtils.getPublicFilesDir(), "flowctrlTasks");
        if (!file.exists())
            file.mkdirs();
        return file;
    }


    /**
     * Creates the directory and file when absent, so readers normally find a file; a creation
     * failure is only printed. It returns a new File for the same path.
     */
    public static File getTasksFile() {

        File file = new File(getTasksDir(), "flowctrlTasks.json");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        return new File(getTasksDir(), "flowctrlTasks.json");
    }

    /**
     * Save the data as UTF-8 to the file provided.
     *
     * @param file The file to save data.
     * @param data The string of data to save.
     * @return true if success, false if the file is null or an exception or error occurred.
     */
    public static boolean saveToFile(File file, String data) {
        // Callers in this class ignore the result.
        boolean bRet = false;

        if (file != null) {
            try {
                FileUtils.save(file, data.getBytes("UTF-8"));
                bRet = true;
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError oom) {
            }
        }

        return bRet;
    }

    /**
     * Matches the first entry with exactly this type, so a mask such as 5 finds only an entry
     * stored as 5.
     */
    public static DownloadStatusInfo findTask(byte type) {

        ArrayList<DownloadStatusInfo> tasks = loadTasks();
        Iterator<DownloadStatusInfo> itr = tasks.iterator();

        while (itr.hasNext()) {
            DownloadStatusInfo currTask = itr.next();
            if (currTask.type == type) {
                return currTask;
            }
        }

        return null;
    }
}
