package com.tencent.mtt.external.circle.publisher.extension;

import android.database.Cursor;
import android.os.Bundle;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ServiceImpl;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.external.circle.facade.DayPedometerBean;
import com.tencent.mtt.external.circle.facade.ICircleService;
import com.tencent.mtt.external.circle.publisher.CircleServiceRegistry;
import com.tencent.mtt.qbcontext.core.QBContext;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * The circle service: a publish opens the publisher window (qb://lightwindow/circlepublisher)
 * with the post's options, and what the window reports goes back to the caller's callback.
 */
@ServiceImpl(service = ICircleService.class, createMethod = CreateMethod.GET)
public class CircleService implements ICircleService {
    public static final String PUBLISHER_URL = "qb://lightwindow/circlepublisher";
    private static CircleService instance;

    public static synchronized CircleService getInstance() {
        if (instance == null) {
            instance = new CircleService();
        }
        return instance;
    }

    @Override
    public void publish(int type, final String circleId, final String postId, String channel, ArrayList<Integer> subTypes,
                        HashMap<String, String> ext, final String callbackId, final PublishCallback callback) {
        int serviceId = CircleServiceRegistry.addListener(new PublishListener() {
            @Override
            public void onPublishSuc(int retCode, String data, String requestId) {
                if (callback != null) {
                    callback.onPublishSuc(retCode, data, callbackId);
                }
            }

            @Override
            public void onProgress(ProgressInfo info) {
                if (callback != null) {
                    PublishCallback.PublishProgress progress = new PublishCallback.PublishProgress();
                    progress.circleId = circleId;
                    progress.postId = postId;
                    progress.state = info.current >= info.total ? 3 : 2;
                    progress.progress = info.total > 0 ? info.current * 100 / info.total : 0;
                    callback.onProgress(progress);
                }
            }
        });
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("circleId", circleId);
        args.putString("postId", postId);
        args.putString("channel", channel);
        args.putIntegerArrayList("selectedIds", subTypes != null ? subTypes : new ArrayList<Integer>());
        args.putSerializable("ext", ext != null ? ext : new HashMap<String, String>());
        args.putString("requestId", callbackId);
        args.putInt("serviceId", serviceId);
        WindowRequest request = new WindowRequest(PUBLISHER_URL).setLoadType(1).setExtras(args);
        IFrameworkDelegate delegate = QBContext.getInstance().getService(IFrameworkDelegate.class);
        if (delegate != null) {
            delegate.doLoad(request);
        }
    }

    @Override
    public ICircleService getImpl() {
        return this;
    }

    @Override
    public long getDayBeginTime(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    @Override
    public DayPedometerBean readDayPedometer(Cursor cursor) {
        int timeColumn = cursor.getColumnIndex("key_time_stamp");
        int stepsColumn = cursor.getColumnIndex("steps");
        if (timeColumn < 0 || stepsColumn < 0) {
            return null;
        }
        DayPedometerBean bean = new DayPedometerBean();
        bean.timestamp = cursor.getLong(timeColumn);
        bean.stepBase = cursor.getInt(stepsColumn);
        bean.date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(bean.timestamp));
        return bean;
    }
}
