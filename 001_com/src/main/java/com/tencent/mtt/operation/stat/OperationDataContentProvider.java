package com.tencent.mtt.operation.stat;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;

import com.taf.JceUtil;
import com.tencent.common.utils.SerializeUtils;
import com.tencent.mtt.operation.event.EventRecorder;
import com.tencent.mtt.operation.res.OperationResHub;
import com.tencent.mtt.operation.res.OperationTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Lets the other processes reach the browser process's operation data: "/operation" (task
 * queries and changes; the projection carries the operation and its arguments), "/log" (event
 * records) and "/stat" (operation stats).
 */
public class OperationDataContentProvider extends ContentProvider {
    public static final String AUTHORITY = "com.tencent.mtt.operation.provider";

    @Override
    public boolean onCreate() {
        return true;
    }

    private static int parse(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return def;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!"/operation".equals(uri.getPath()) || projection == null || projection.length < 2) {
            return null;
        }
        OperationResHub hub = OperationResHub.getInstance();
        int op = parse(projection[0], -1);
        MatrixCursor cursor = new MatrixCursor(new String[]{"data"});
        switch (op) {
            case 1:
                hub.onQBEvent(parse(projection[1], -1), projection.length > 2 ? projection[2] : null);
                break;
            case 2: {
                OperationTask task = projection.length > 2 ? hub.getTask(parse(projection[1], -1), projection[2]) : null;
                if (task != null) {
                    cursor.addRow(new Object[]{JceUtil.jce2Bytes(task)});
                }
                break;
            }
            case 3: {
                HashMap<String, OperationTask> tasks = hub.getAllTask(parse(projection[1], -1));
                if (tasks != null) {
                    for (OperationTask task : tasks.values()) {
                        cursor.addRow(new Object[]{JceUtil.jce2Bytes(task)});
                    }
                }
                break;
            }
            case 4:
                if (selectionArgs != null) {
                    hub.deleteTasks(parse(projection[1], -1), new ArrayList<String>(Arrays.asList(selectionArgs)));
                }
                break;
            case 5:
                if (selectionArgs != null && projection.length > 2) {
                    hub.disableTasks(parse(projection[1], -1), new ArrayList<String>(Arrays.asList(selectionArgs)),
                            Boolean.parseBoolean(projection[2]));
                }
                break;
            case 6:
                hub.loadRes(parse(projection[1], -1));
                break;
            case 7:
                hub.reqConfig(parse(projection[1], -1));
                break;
            default:
                return null;
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (values == null) {
            return null;
        }
        String path = uri.getPath();
        if ("/operation".equals(path)) {
            Integer op = values.getAsInteger("key_op_type");
            if (op != null && op == 8) {
                Serializable data = (Serializable) SerializeUtils.deserialize(values.getAsByteArray("key_raw_data"));
                if (data != null) {
                    OperationResHub.getInstance().handlePushMsg(values.getAsInteger("key_bid"), data);
                }
            }
        } else if ("/log".equals(path)) {
            EventRecorder.record(values.getAsString("0"), values.getAsString("1"), values.getAsString("2"),
                    values.getAsString("3"), values.getAsString("4"), values.getAsInteger("5"), values.getAsInteger("6"));
        } else if ("/stat".equals(path)) {
            Integer what = values.getAsInteger("key_msg_what");
            OperationStatManager stat = OperationStatManager.getInstance();
            if (what != null && stat != null) {
                Bundle data = new Bundle();
                for (String key : values.keySet()) {
                    Object v = values.get(key);
                    if (v instanceof Integer) {
                        data.putInt(key, (Integer) v);
                    } else if (v instanceof String) {
                        data.putString(key, (String) v);
                    } else if (v instanceof Boolean) {
                        data.putBoolean(key, (Boolean) v);
                    }
                }
                Message msg = stat.handler.obtainMessage(what);
                msg.setData(data);
                msg.sendToTarget();
            }
        }
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
