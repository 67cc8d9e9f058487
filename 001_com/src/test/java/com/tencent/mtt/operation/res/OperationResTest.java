package com.tencent.mtt.operation.res;

import MTT.TipsMsg;

import android.content.Intent;
import android.os.Message;

import com.tencent.common.utils.Md5Utils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.browser.push.PushMessageConverter;
import com.tencent.mtt.browser.push.RawPushData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.LinkedHashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Pushed operation tips become tasks of their business, with their resources and page bindings. */
@RunWith(RobolectricTestRunner.class)
public class OperationResTest {
    static RawPushData push(int id, TipsMsg tips) {
        tips.tipsId = id;
        tips.expireSeconds = 3600;
        RawPushData raw = new RawPushData();
        raw.appId = 7;
        raw.msgId = id;
        raw.receiveTime = System.currentTimeMillis();
        raw.data = PushMessageConverter.toBytes(tips);
        return raw;
    }

    static OperationTask await(int bussinessId, String taskId) throws InterruptedException {
        OperationTask task = null;
        for (int i = 0; i < 200 && task == null; i++) {
            Thread.sleep(25);
            task = OperationResHub.getInstance().getTask(bussinessId, taskId);
        }
        return task;
    }

    @Test
    public void pushedTipsBecomeTasks() throws Exception {
        TipsMsg menu = new TipsMsg();
        menu.tipsType = 13;
        menu.pictureUrl = "http://127.0.0.1:1/menu.png";
        OperationResHub.getInstance().handlePush(2, push(501, menu));
        OperationTask task = await(2, "501");
        assertNotNull(task);
        assertTrue(task.operationRes.resMap.containsKey(Md5Utils.getMD5(menu.pictureUrl)));

        TipsMsg web = new TipsMsg();
        web.url = "http://sport.example.org/a";
        web.matchUrl = "http://sport.example.org/";
        web.matchType = 1;
        OperationResHub.getInstance().handlePush(3, push(502, web));
        assertNotNull(await(3, "502"));
        assertEquals(1, OperationResHub.getInstance().getTipsData("sport.example.org").size());
    }

    @Test
    public void modifyOfAnUnstoredTaskKeepsTheRestOfTheBatch() {
        OperationBussiness bussiness = OperationResManager.getInstance().bussinesses.get(3);
        ResponseInfo modify = new ResponseInfo();
        modify.bussinessId = 2;
        modify.taskId = "601";
        ResponseInfo add = new ResponseInfo();
        add.bussinessId = 0;
        add.taskId = "602";
        HashMap<String, ResponseInfo> batch = new LinkedHashMap<String, ResponseInfo>();
        batch.put(modify.taskId, modify);
        batch.put(add.taskId, add);
        bussiness.handleMessage(Message.obtain(null, 1, batch));
        assertNotNull(bussiness.getTask("602"));
    }

    @Test
    public void otherProcessHearsTheBrowserEventsOnAndroid14() {
        // Android 14 refuses a receiver that does not say whether other apps may reach it.
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        try {
            ContextHolder.initAppContext(RuntimeEnvironment.getApplication());
            final int[] heard = {-1};
            new SubProcessManager().addQBEventListener(new OperationEventListener() {
                public void onQBEvent(int event, String extraData) {
                    heard[0] = event;
                }
            });
            Intent intent = new Intent(OperationResHub.BROADCAST_ACTION).putExtra("key_action_type", 2).putExtra("key_qb_action", 5);
            RuntimeEnvironment.getApplication().sendBroadcast(intent.setPackage(RuntimeEnvironment.getApplication().getPackageName()));
            ShadowLooper.idleMainLooper();
            assertEquals(5, heard[0]);
        } finally {
            System.clearProperty("robolectric.validateReceiverExportFlags");
        }
    }
}
